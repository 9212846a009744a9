package bellavo.library;

import java.util.HashSet;
import java.util.Set;

/**
 * Object privileges (SELECT, INSERT, UPDATE, DELETE) of one grantee on one table or view: the
 * privileges loaded from the database and the actual ones as the user has set them.
 */
public class Row {

  /** vlastnik objektu */
  public String owner;
  /** nazov tabulky/pohladu */
  public String table;
  /** rola/pouzivatel, ktoremu su prava pridelene (null ak je dany panelom) */
  public String grantee;

  private final Set<String> loadedPrivs = new HashSet<String>();
  private final Set<String> actualPrivs = new HashSet<String>();

  public Row(String owner, String table) {
    this(owner, table, null);
  }

  public Row(String owner, String table, String grantee) {
    this.owner = owner;
    this.table = table;
    this.grantee = grantee;
  }

  /** privilegium nacitane z databazy */
  public void setLoadedPriv(String priv) {
    loadedPrivs.add(priv);
  }

  public boolean getLoadedPriv(String priv) {
    return loadedPrivs.contains(priv);
  }

  /** nastavi aktualne privilegium */
  public void setActualPriv(String priv) {
    setActualPriv(priv, true);
  }

  public void setActualPriv(String priv, boolean flag) {
    if (flag) {
      actualPrivs.add(priv);
    } else {
      actualPrivs.remove(priv);
    }
  }

  /** prepne aktualne privilegium */
  public void changeActualPriv(String priv) {
    setActualPriv(priv, !getActualPriv(priv));
  }

  public boolean getActualPriv(String priv) {
    return actualPrivs.contains(priv);
  }
}
