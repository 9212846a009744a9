package tangram.dm.buffer.eko.ext;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tangram.dm.buffer.eko.Doch;
import tangram.dm.buffer.eko.Docr;
import tangram.interfaces.TngProgressable;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;

/**
 * Doch spolu s bufframi Docr
 */
public class DochExt extends Doch {

  /*
   * Udaje, ktore nemaju priamo mapovanie v DB tabulke
   * Ukladaju sa ako samostatne polozky Docr
   * Reprezentovane rozsirenym buffrom DochExt
   */

  // DOCR - buffer value pairs
  /** Key is stored key inserted into {@link Docr#kluc} */
  private Map<String, Docr> docrCache = new HashMap<>();
  /** Keys removed by {@link #removeDocr}; saveDocr deletes their DB rows */
  private Set<String> docrRemoved = new HashSet<>();
  
  public DochExt() {
    super();
  }
  
  /**
   * Updates the cached entry in place when the key is already cached, otherwise caches a new Docr
   * for it. Nothing is written to the DB until saveDocr.
   */
  public void addDocr(String kluc, String hodnota) {    
    // pridaj do cache ak sa uz nenachadza, inak update polozky
    Docr docr = getDocrCached(kluc);
    if(docr != null) {
      docr.hodnota.setValue(hodnota);
    }
    else {
      docr = new Docr();
      docr.kluc.setValue(kluc);
      docr.hodnota.setValue(hodnota);
      addDocrCached(kluc, docr);
    }
  }
  
  public void removeDocr(String kluc) {
    removeDocrCached(kluc);
    // riadok v DB sa zmaze az pri saveDocr
    docrRemoved.add(kluc);
  }

  public void clearDocr() {
    clearDocrCache();
  }
  
  /**
   * Cascade save
   * WARNING commit na DB connexii
   */
  public void saveDocr(TngConnection conn) throws Exception {
    saveDocrWithWorker(conn, null);
  }
  
  /**
   * Save with progress operation
   * Cascade save
   * WARNING commit na DB connexii
   * @param worker - je nastaveny max a progres
   */
  public void saveDocrWithWorker(TngConnection conn, TngProgressable worker) throws Exception {
    
    // nastav xx pre Docr položky ak nie je naplnene
    // xh (FK) nastav vzdy na xx hlavicky
    for(Docr docr : docrCache.values()) {
      // An id is assigned only when empty, so an entry keeps the same xx across repeated saves.
      if(TngUtilities.isEmpty(docr.xx.getValue())) {
        docr.xx.setValue(TngConnection.getNewXx());
      }
      // xh is always overwritten with the header xx, so the header xx must be set before saving.
      docr.xh.setValue(xx.getValue());
    }
    
    // zmaz z DB riadky odobratych poloziek (pred insertom, aby znova pridana polozka zostala)
    for(String kluc : docrRemoved) {
      Docr docr = new Docr();
      PreparedStatement ps = conn.prepareStatement("DELETE FROM " + docr.getTableName() +
          " WHERE " + docr.xh.getFullName() + "=? AND " + docr.kluc.getFullName() + "=?");
      try {
        ps.setString(1, xx.getValue());
        ps.setString(2, kluc);
        ps.executeUpdate();
      }
      finally {
        ps.close();
      }
    }
    
    // progres sa posuva vo for loop po update DB
    if(worker != null) { 
      worker.setProgressMax(docrCache.size()); 
    }
    
    for(Docr docr : docrCache.values()) {
      
      // The delete followed by the insert below acts as an upsert keyed by xh and kluc. With an
      // empty kluc nothing is deleted and the row is only inserted.
      if(!TngUtilities.isEmpty(docr.xh.getValue()) && !TngUtilities.isEmpty(docr.kluc.getValue())) {
        
        // takto je 1 polozka unikatna
        // xh je klucom ktory prepaja 2 tabulky
        docr.delete(conn
            , " WHERE " + docr.xh.getFullName() + "='" + docr.xh.getValue() + "'" +
              " AND "   + docr.kluc.getFullName() + "='" + sqlEscape(docr.kluc.getValue()) + "'");
      }
      
      // pred insertom treba vyvolat change ak chce zapisat do DB prave zadane atributy
      docr.xx.propertyChange(null);
      docr.xh.propertyChange(null);
      docr.kluc.propertyChange(null);
      docr.hodnota.propertyChange(null);
      
      // Every cached entry is re-inserted on each save, whether it changed or not.
      docr.insert(conn);
      
      if(worker != null) { 
        worker.addProgressValue(1); 
      }
    }
    
    // One commit for all entries; it also commits anything else pending on conn.
    conn.commit();
    docrRemoved.clear();
  }
  
  /**
   * Nacitaj hodnotu DOCR
   * Ak je v cache tak vrat z cache
   * Ak nie je v cache tak sa pokus nacitat z DB a vrat
   */
  public Docr getDocr(TngConnection conn, String kluc) throws Exception {
    // najdi DOCR v cache
    
    Docr docr = getDocrCached(kluc);
    if(docr != null) {
      return docr;
    }
    
    // ak nie je v cache tak vytvor novu polozku Docr v pamati
    // hodnotu sa pokusa aj nacitat z DB
    // a vrat nacitanu polozku
    docr = new Docr();
    docr.kluc.setValue(kluc);
    // When no row matches, the Docr still holds just kluc and is cached anyway, so the DB is not
    // queried again for that key.
    docr.select(conn,
        " WHERE " + docr.xh.getFullName()  + "='" + xx.getValue() + "'" +
          " AND " + docr.kluc.getFullName() + "='" + sqlEscape(docr.kluc.getValue()) + "'");
    
    // nastav dalsi raz do cache a vrat
    addDocrCached(kluc, docr);
    return docr;
  }
  
  // zdvoj apostrofy v hodnote vkladanej do SQL retazca
  private static String sqlEscape(String value) {
    // null passes through unchanged; O'Neil becomes O''Neil.
    return value == null ? null : value.replace("'", "''");
  }
  
  private void addDocrCached(String kluc, Docr docr) {
    docrCache.put(kluc, docr);
  }
  
  private void removeDocrCached(String kluc) {
    docrCache.remove(kluc);
  }
  
  /**
   * Cache lookup only, never touches the DB; an unknown key gives null.
   */
  public Docr getDocrCached(String kluc) {
    return docrCache.get(kluc);
  }
  
  private void clearDocrCache() {
    docrCache.clear();
  }
}
