package tangram.forms;

import tangram.dm.buffer.eko.Docr;
import tangram.dm.buffer.eko.ext.DochExt;
import tangram.library.TngConnection;

/**
 * Načítanie/uloženie dát formulára z/do tabuľky Docr
 *
 */
public class TngFormDataAccessorDoch implements TngFormDataAccessor {
  
  private TngConnection conn;
  
  private DochExt dochExt;

  /**
   * Must be called before any other method; until then both fields are null.
   */
  public void setData(TngConnection conn, DochExt dochExt) {
    this.conn = conn;
    this.dochExt = dochExt;
  }

  public TngConnection getConnection() {
    return conn;
  }
  
  public DochExt getDochExt() {
    return dochExt;
  }
  
  @Override
  public boolean loadData() throws Exception {
    return true; // dáta sú už poskytnuté cez setData
  }

  @Override
  public boolean saveData() throws Exception {
    // saveDocr commits on conn.
    dochExt.saveDocr(conn);
    return true;
  }

  @Override
  public String getValue(String key) {
    Docr docr = null;    
    try {
      // A DB failure is passed on to the caller, so it is not taken for a missing value.
      docr = dochExt.getDocr(conn, key);
    }
    catch (Exception e) {
      
      // chyba sa posiela volajucemu (getValue nema throws)
      
      throw new IllegalStateException(e);
    }
    return docr == null ? null : docr.hodnota.getValue();
  }

  @Override
  public void setValue(String key, String value) {
    // Changes only the DochExt cache; nothing reaches the DB until saveData.
    dochExt.addDocr(key, value);
  }
}
