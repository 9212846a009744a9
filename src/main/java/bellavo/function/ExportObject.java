package bellavo.function;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import bellavo.App;
import bellavo.AppResources;
import bellavo.data.OracleObject;

import tangram.library.Nat;
import tangram.library.TngConnection;

/**
 * Writes an SQL script that recreates the named objects with the roles, system privileges and
 * object privileges (SELECT, INSERT, UPDATE, DELETE) granted to them. One statement per line,
 * each ended by ";". ImportRole runs such a script.
 */
public class ExportObject {

  protected static final App app = App.getApp();
  protected static final AppResources appResources = app.getResources();

  private TngConnection conn = appResources.getConn();

  private File file;
  private OracleObject.OracleType type;
  private List<String> names;

  /**
   * @param file cielovy subor
   * @param type typ exportovanych objektov
   * @param names mena exportovanych objektov
   */
  public void setData(File file, OracleObject.OracleType type, List<String> names) {
    this.file = file;
    this.type = type;
    this.names = names;
  }

  /**
   * Zapise skript do suboru. Najprv sa vytvoria vsetky objekty, potom nasleduju granty, aby
   * rola pridelena inej exportovanej role uz existovala.
   * @throws Exception
   */
  public void execute() throws Exception {
    List<String> queries = new ArrayList<String>();
    for (String name : names) {
      queries.add(createQuery(name));
    }
    for (String name : names) {
      String grantee = " TO \"" + sqlIdentifier(name) + "\"";
      // roly
      for (String[] r : query("select granted_role from dba_role_privs where grantee=? order by granted_role", name)) {
        queries.add("GRANT \"" + sqlIdentifier(r[0]) + "\"" + grantee);
      }
      // systemove prava
      for (String[] r : query("select privilege from dba_sys_privs where grantee=? order by privilege", name)) {
        queries.add("GRANT " + r[0] + grantee);
      }
      // objektove prava
      for (String[] r : query("select privilege,owner,table_name from dba_tab_privs where grantee=?"
              + " and privilege in ('SELECT','INSERT','UPDATE','DELETE') order by owner,table_name,privilege", name)) {
        queries.add("GRANT " + r[0] + " ON \"" + sqlIdentifier(r[1]) + "\".\"" + sqlIdentifier(r[2]) + "\"" + grantee);
      }
    }
    // adresar exportu nemusi este existovat
    file.getAbsoluteFile().getParentFile().mkdirs();
    try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
      for (String query : queries) {
        out.print(query + ";\n");
      }
    }
  }

  /**
   * prikaz na vytvorenie objektu; heslo pouzivatela sa neda precitat, preto je jeho meno a pri
   * prvom prihlaseni sa musi zmenit
   */
  private String createQuery(String name) throws Exception {
    return switch (type) {
      case ROLE -> "CREATE ROLE \"" + sqlIdentifier(name) + "\" NOT IDENTIFIED";
      case USER -> {
        List<String[]> users = query("select default_tablespace,temporary_tablespace,profile from dba_users where username=?", name);
        if (users.isEmpty()) {
          throw new Exception(Nat.x("Používateľ %1 v databáze neexistuje", name));
        }
        String[] u = users.get(0);
        yield "CREATE USER \"" + sqlIdentifier(name) + "\" IDENTIFIED BY \"" + sqlIdentifier(name) + "\" PASSWORD EXPIRE"
            + " DEFAULT TABLESPACE \"" + sqlIdentifier(u[0]) + "\" TEMPORARY TABLESPACE \"" + sqlIdentifier(u[1])
            + "\" PROFILE \"" + sqlIdentifier(u[2]) + "\"";
      }
    };
  }

  /**
   * riadky dotazu s jednym parametrom
   */
  private List<String[]> query(String sql, String param) throws Exception {
    List<String[]> rows = new ArrayList<String[]>();
    PreparedStatement st = null;
    try {
      st = conn.prepareStatement(sql);
      st.setString(1, param);
      ResultSet rs = st.executeQuery();
      int n = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        String[] row = new String[n];
        for (int i = 0; i < n; i++) {
          row[i] = rs.getString(i + 1);
        }
        rows.add(row);
      }
    } finally {
      conn.close(st);
    }
    return rows;
  }

  /**
   * zdvojenie uvodzoviek pre identifikator v uvodzovkach
   */
  private static String sqlIdentifier(String s) {
    return s.replace("\"", "\"\"");
  }
}
