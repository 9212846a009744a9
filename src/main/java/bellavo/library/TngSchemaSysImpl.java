package bellavo.library;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import bellavo.buffer.Tngaccess;
import bellavo.buffer.Tnglicence;
import bellavo.buffer.Tnglogins;
import bellavo.buffer.Tngschemas;

import tangram.library.Nat;
import tangram.library.TngConnection;

/**
 * Evidencia informacneho systemu v scheme TNGSYS: prihlasovacie mena (TNGLOGINS) zosuladene
 * s pouzivatelmi databazy, zaznamy zmazaneho pouzivatela, licencovane moduly.
 */
public class TngSchemaSysImpl {

  /** moduly licencie projektu EKO (kod, popis) v poradi zobrazenia */
  public static final Map<String, String> LICENCE_EKO = licences(
      "EOS", Nat.x("Evidencia osôb"),
      "EKO", Nat.x("Ekonomika"),
      "SKL", Nat.x("Sklad"),
      "FIN", Nat.x("Financie"),
      "FAP", Nat.x("Fakturácia"),
      "POS", Nat.x("Pokladňa"),
      "OBJ", Nat.x("Objednávky"),
      "KAL", Nat.x("Kalkulácie"),
      "ASE", Nat.x("Evidencia majetku"),
      "PED", Nat.x("Personalistika a mzdy"),
      "EDI", Nat.x("Elektronická výmena údajov"));
  /** moduly licencie projektu EDS */
  public static final Map<String, String> LICENCE_EDS = licences(
      "EDS", Nat.x("Elektronický dochádzkový systém"));

  private final TngConnection conn;

  public TngSchemaSysImpl(TngConnection conn) {
    this.conn = conn;
  }

  private static Map<String, String> licences(String... codesAndTexts) {
    Map<String, String> map = new LinkedHashMap<String, String>();
    for (int i = 0; i < codesAndTexts.length; i += 2) {
      map.put(codesAndTexts[i], codesAndTexts[i + 1]);
    }
    return Collections.unmodifiableMap(map);
  }

  /**
   * Adds to TNGLOGINS every database user it lacks: as a system user (S) when its default tablespace
   * is SYSTEM or SYSAUX or it is TNGSYS, else as another user (0). Logins without a database user
   * stay. Commits.
   */
  public void synchronizeTnglogins() throws Exception {
    PreparedStatement st = conn.prepareStatement("select username, case when default_tablespace in ('SYSTEM','SYSAUX')"
        + " or username='TNGSYS' then 'S' else '0' end from dba_users"
        + " where username not in (select loginname from TNGSYS.tnglogins) order by username");
    try {
      ResultSet rs = st.executeQuery();
      while (rs.next()) {
        Tnglogins login = new Tnglogins();
        login.loginname = rs.getString(1);
        login.work = rs.getString(2);
        login.insert(conn);
      }
    } finally {
      conn.close(st);
    }
    conn.commit();
  }

  /**
   * Removes the bookkeeping of a dropped user: its login, schema accesses and licences, and when it
   * was a schema, its row in TNGSCHEMAS and the accesses of others to it. Commits.
   * @param user meno zmazaneho pouzivatela
   */
  public void afterDrop(String user) throws Exception {
    new Tnglogins().deleteOneByPrimaryKey(conn, user);
    new Tngaccess().deleteOneByPrimaryKey(conn, user);
    new Tnglicence().deleteOneByPrimaryKey(conn, user);
    new Tngschemas().deleteOneByPrimaryKey(conn, user);
    PreparedStatement st = conn.prepareStatement("delete from TNGSYS.tngaccess where schema=?");
    try {
      st.setString(1, user);
      st.executeUpdate();
    } finally {
      conn.close(st);
    }
    conn.commit();
  }
}
