package bellavo.form;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import bellavo.buffer.Tngaccess;
import bellavo.buffer.Tnglicence;

import tangram.exception.TngExceptionAbort;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.TngComboBox;

public class FormUtils {

  /**
   * zdvojenie apostrofov, aby sa hodnota dala bezpecne vlozit do SQL retazca
   * @param value hodnota
   * @return upravena hodnota, null ostava null
   */
  private static String sqlText(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * kopirovanie rol priradenych povodnemu objektu novemu objektu
   * @param connection pripojenie k databaze
   * @param origObjectName meno povodneho objektu - user/rola
   * @param newObjectName meno noveho objektu - user/rola
   * @throws Exception
   */
  public static void copyRoles(TngConnection connection, String origObjectName, String newObjectName) throws Exception {
    Statement st=null;
    ResultSet rs=null;
    List<String> queries=new ArrayList<>();
    try {
      // The source name goes into a string literal, so its apostrophes are doubled. The new name
      // goes into a double-quoted identifier. The granted role names read back from the dictionary
      // are inserted as they are.
      st = connection.execStatement(st, "select granted_role from dba_role_privs where grantee='" + sqlText(origObjectName) + "'");
      rs = st.getResultSet();
      while (rs.next()) {
        // All rows are read into the list before any GRANT runs. If there are no rows, nothing is
        // executed.
        queries.add("GRANT " + rs.getString(1) + " TO \"" + newObjectName+"\"");
      }

      // vykonam pripravene prikazy
      executeQueries(connection, queries);
    }
    catch(Exception e) {
      // Every failure, including an abort chosen in executeQueries, is rethrown as a plain
      // Exception. The cause is kept only as text in the message.
      throw new Exception(Nat.x("Chyba pri kopírovaní rolí:")+"\n"+e);
    }
    finally {
      // The statement is closed whether the copy succeeds or fails.
      connection.close(st);
    }
  }

  /**
   * kopirovanie objektovych prav (SELECT, INSERT, UPDATE, DELETE) - prava sa priraduju priamo novemu objektu
   * @param connection pripojenie k databaze
   * @param origObjectName povodny objekt - user/rola
   * @param newObjectName novy objekt - user/rola
   * @throws Exception
   */
  public static void copyObjects(TngConnection connection, String origObjectName, String newObjectName) throws Exception {
    Statement st=null;
    ResultSet rs=null;
    List<String> queries=new ArrayList<>();
    try {
      // Only SELECT, INSERT, UPDATE and DELETE grants are copied. Any other object privilege of
      // the source is left out.
      st = connection.execStatement(st, "select privilege, owner, table_name from dba_tab_privs "
              + "where grantee='" + sqlText(origObjectName) +"' and privilege in ('SELECT','INSERT','UPDATE','DELETE')");
      rs = st.getResultSet();
      while (rs.next()) {
        // Each grant targets "owner"."table_name" as stored in the dictionary, for example "SCOTT"."EMP".
        queries.add("GRANT " + rs.getString(1) + " ON \"" + rs.getString(2)+"\".\""+rs.getString(3) + "\" TO \"" + newObjectName+"\"");
      }

      // vykonam pripravene prikazy
      executeQueries(connection, queries);
    }
    catch(Exception e) {
      throw new Exception(Nat.x("Chyba pri kopírovaní objektových práv:")+"\n"+e);
    }
    finally {
      connection.close(st);
    }
  }

  /**
   * kopirovanie systemovych prav - prava sa priraduju priamo novemu objektu
   * @param connection pripojenie k databaze
   * @param origObjectName povodny objekt - user/rola
   * @param newObjectName novy objekt - user/rola
   * @throws Exception
   */
  public static void copySystems(TngConnection connection, String origObjectName, String newObjectName) throws Exception {
    Statement st=null;
    ResultSet rs=null;
    List<String> queries=new ArrayList<>();
    try {
      // Copies every system privilege listed for the source, one GRANT per row.
      st = connection.execStatement(st, "select privilege from dba_sys_privs where grantee='" + sqlText(origObjectName) + "'");
      rs = st.getResultSet();
      while (rs.next()) {
        queries.add("GRANT " + rs.getString(1) + " TO \"" + newObjectName+"\"");
      }

      // vykonam pripravene prikazy
      executeQueries(connection, queries);
    }
    catch(Exception e) {
      throw new Exception(Nat.x("Chyba pri kopírovaní systémových práv:")+"\n"+e);
    }
    finally {
      connection.close(st);
    }
  }

  /**
   * metoda vytiahne schemy usera a priradi ich novemu useroviu
   * @param connection pripojenie k databaze
   * @param origObjectName povodny objekt - meno usera
   * @param newObjectName novy objekt - meno usera
   * @throws Exception
   */
  public static void copyAccesses(TngConnection connection, String origObjectName, String newObjectName) throws Exception {
    Tngaccess tngaccess=new Tngaccess();
    // INSERT ... SELECT adds one row for the new login per row of the source login. If the source
    // has no rows, nothing is added.
    connection.exec("insert into "+tngaccess.getTableName()+" (loginname,schema) (select '" + sqlText(newObjectName) + "',"+
            "schema from "+tngaccess.getTableName()+" where loginname='"+sqlText(origObjectName)+"')");
  }

  /**
   * metoda vytiahne licencie usera a priradi ich novemu useroviu
   * @param connection pripojenie k databaze
   * @param origObjectName povodny objekt - meno usera
   * @param newObjectName novy objekt - meno usera
   * @throws Exception
   */
  public static void copyLicence(TngConnection connection, String origObjectName, String newObjectName) throws Exception {
    Tnglicence tngLicence=new Tnglicence();
    connection.exec("insert into "+tngLicence.getTableName()+" (loginname,licence) (select '" + sqlText(newObjectName) + "',"+
            "licence from "+tngLicence.getTableName()+" where loginname='"+sqlText(origObjectName)+"')");
  }

  /**
   * metoda vykona dany zoznam prikazov; pri chybe sa opyta, ci pokracovat
   * @param connection pripojenie k databaze
   * @param queries zoznam prikazov
   * @throws Exception
   */
  public static void executeQueries(TngConnection connection, List<String> queries) throws Exception {
    // Statements run one by one and are not undone here. After a failure the user chooses either
    // to go on with the next statement or to stop with TngExceptionAbort. In that case earlier
    // statements stay in effect. An empty list does nothing.
    for (String query:queries) {
      try {
        connection.exec(query);
      }
      catch(Exception e) {
        TngSwing.exceptionShow(Nat.x("Chyba pri vykonávaní príkazu"), e);
        if (!TngSwing.msgAsk(Nat.x("Želáte si pokračovať v operácii?"))) {
          throw new TngExceptionAbort();
        }
      }
    }
  }


  /**
   * zobrazi zoznam SQL prikazov
   * @param queries zoznam prikazov, null ak funkcia nie je podporovana
   */
  public static void showQueries(List<String> queries) {
    // null means the function is unsupported. An empty list instead shows an empty text.
    if (queries == null) {
      TngSwing.msgWarning(Nat.x("Funkcia nepodporovaná"));
      return;
    }
    StringBuilder sql=new StringBuilder();
    for (String query:queries) {
      // Each statement ends with ";" and a newline, so two statements A and B show as "A;\nB;\n".
      sql.append(query+";\n");
    }
    TngSwing.textShow(Nat.x("SQL príkaz"), sql.toString());
  }



  /**
   * metoda slúži na kontrolu validity predvoleného tabuľkového priestoru.
   * Tabuľkový priestor nemusí byť unikátny. Len musí byť zadaný a musí v databáze existovať
   * @param tablespace
   * @return true ak tabuľkový priestor je OK, false inac
   */
  public static boolean checkPermanentTablespace(TngConnection connection, TngComboBox tablespace) {
    return checkTablespace(connection, tablespace, Nat.x("Predvolený"));
   }

  /**
   * metoda slúži na kontrolu validity dočasného tabuľkového priestoru.
   * Tabuľkový priestor nemusí byť unikátny. Len musí byť zadaný a musí v databáze existovať
   * @param tablespace
   * @return true ak tabuľkový priestor je OK, false inac
   */
  public static boolean checkTemporaryTablespace(TngConnection connection, TngComboBox tablespace) {
    return checkTablespace(connection, tablespace, "Temporary");
   }


  /**
   * @param tablespace
   * @return true ak tabuľkový priestor je OK, false inac
   */
  public static boolean checkTablespace(TngConnection connection, TngComboBox tablespace, String type) {
    String tablespaceName=tablespace.getText();

    // je zadana hodnota
    if (TngUtilities.isEmpty(tablespaceName)) {
      TngSwing.msgNovalid(Nat.x("Nezvolili ste %1 tabuľkový priestor", type), tablespace);
      return false;
    }
    else {
      // tabulkovy priestor musi existovat
      Object obj=connection.queryObjectWet("select tablespace_name from dba_tablespaces where tablespace_name='"+sqlText(tablespaceName)+"'");
      // A null result is taken to mean that no tablespace with this exact name exists.
      if (obj == null) {
        TngSwing.msgNovalid(Nat.x("%1 tabuľkový priestor '%2' neexistuje", type, tablespaceName), tablespace);
        return false;
      }

    }
    return true;
  }


  /**
   * metoda slúži na kontrolu validity profilu - musí byť zadaný a musí existovať. Nemusí byť unikátny aby bol validný
   * @param profile kontrolovaný profil
   * @return true ak profil je OK, false inac
   */
  public static boolean checkProfile(TngConnection connection, TngComboBox profile) {
    String profileText=profile.getText();

    // je zadana hodnota
    if (TngUtilities.isEmpty(profileText)) {
      TngSwing.msgNovalid(Nat.x("Nezvolili ste profil"), profile);
      return false;
    }
    else {
      // profil musi existovat
      Object obj=connection.queryObjectWet("select profile from dba_profiles where profile='"+sqlText(profileText)+"'");
      if (obj == null) {
        TngSwing.msgNovalid(Nat.x("Profil '%1' neexistuje", profileText), profile);
        return false;
      }

    }
    return true;
  }

  /**
   * funkcia kontroluje, ci uz neexistuje user alebo rola s rovnakym nazvom
   * @param connection konektor
   * @param objectName meno objektu
   * @return true ak je meno unikatne, false inac
   */
  public static boolean isObjectUnique(TngConnection connection,String objectName) {
    // existuje user s tymto menom
    Object obj=connection.queryObjectWet("select username from dba_users where username='"+sqlText(objectName)+"'");
    // Oracle users and roles share one namespace, so a name must be free in both views. The
    // comparison is exact, so "sales" does not match "SALES".
    if (obj!=null) {
      return false;
    }
    // existuje rola s tymto menom
    obj=connection.queryObjectWet("select role from dba_roles where role='"+sqlText(objectName)+"'");
    return obj==null;
  }

  /**
   * funkcia kontroluje, ci uz neexistuje profil s rovnakym nazvom
   * @param connection konektor
   * @param objectName meno objektu
   * @return true ak je meno unikatne, false inac
   */
  public static boolean isProfileUnique(TngConnection connection,String objectName) {
    Object obj=connection.queryObjectWet("select profile from dba_profiles where profile='"+sqlText(objectName)+"'");
    return obj==null;
  }

  /**
   * funkcia kontroluje, ci uz v scheme SYS neexistuje funkcia s rovnakym nazvom
   * @param connection konektor
   * @param objectName meno objektu
   * @return true ak je meno unikatne, false inac
   */
  public static boolean isVerifyPasswordFunctionUnique(TngConnection connection,String objectName) {
    // Only functions owned by SYS are checked. ALL_OBJECTS lists only objects visible to the
    // connected user.
    Object obj=connection.queryObjectWet("select OBJECT_NAME from ALL_OBJECTS where OWNER='SYS'"
            +" AND OBJECT_TYPE='FUNCTION' AND OBJECT_NAME='"+sqlText(objectName)+"'");
    return obj==null;
  }

  /**
   * vyberie zoznam trvalych tabulkovych priestorov v db
   * @param connection spojenie
   * @return list tabulkovych priestorov
   */
  public static Vector<String> getPermanentTablespaces(TngConnection connection) {
    return getTablespaces(connection, "PERMANENT");
  }

  /**
   * vyberie zoznam docasnych tabulkovych priestorov v db
   * @param connection spojenie
   * @return list tabulkovych priestorov
   */
  public static Vector<String> getTemporaryTablespaces(TngConnection connection) {
    return getTablespaces(connection, "TEMPORARY");
  }


  /**
   * vyberie zoznam tabulkovych priestorov v db podla zadaného typu
   * @param connection spojenie
   * @param contents typ obsahu tabulkoveho priestoru (stlpec contents)
   * @return list tabulkovych priestorov
   */
  public static Vector<String> getTablespaces(TngConnection connection, String contents) {
    Vector<String> tablespaces=null;
    try {
      String query="select TABLESPACE_NAME from DBA_TABLESPACES "
              +"where contents='"+contents+"' order by TABLESPACE_NAME";
      tablespaces = connection.queryRows(query);
    }
    catch(Exception e) {
      TngSwing.exceptionShow(e);
    }
    // On a failed query the error is shown and null is returned, so callers get null rather than
    // an empty list.
    return tablespaces;
  }

  /**
   * vyberie zoznam profilov v db
   * @param connection spojenie
   * @return list profilov
   */
  public static Vector<String> getProfiles(TngConnection connection) {
    Vector<String> profiles=null;
    try {
      // DBA_PROFILES has one row per resource of each profile. DISTINCT reduces this to one entry
      // per profile name.
      String query="select distinct(PROFILE) from DBA_PROFILES order by PROFILE";
      profiles = connection.queryRows(query);
    }
    catch(Exception e) {
      TngSwing.exceptionShow(e);
    }
    return profiles;
  }

}
