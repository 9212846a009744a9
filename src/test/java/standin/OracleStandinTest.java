// Tests of the stand-in for the Oracle Database server and its JDBC driver (jdbc:standin:oracle:).
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Every test opens its connections through url as SYSTEM or another user and checks the results
 * through rows or the error code of an expected SQLException.
 */
class OracleStandinTest {

  /**
   * A random UUID is drawn for each test instance, so no two test instances use the same url.
   */
  private final String url = "jdbc:standin:oracle:mem:" + UUID.randomUUID();

  /**
   * Collects column 1 of every row as a string.
   */
  private static List<String> rows(Connection c, String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      while (rs.next())
        rows.add(rs.getString(1));
    }
    return rows;
  }

  private static void exec(Connection c, String sql) throws SQLException {
    try (Statement st = c.createStatement()) {
      st.execute(sql);
    }
  }

  @Test
  void loginChecksPasswordAndSetsUser() throws SQLException {
    // A wrong password gives code 1017 and a message with that prefix. Logging in with lower-case
    // system then reports SYSTEM as USER.
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "system", "wrong"));
    assertEquals(1017, e.getErrorCode());
    assertTrue(e.getMessage().startsWith("ORA-01017: invalid username/password; logon denied"));
    try (Connection c = DriverManager.getConnection(url, "system", "manager")) {
      assertEquals(List.of("SYSTEM"), rows(c, "SELECT USER FROM DUAL"));
    }
  }

  @Test
  void alterUserIdentifiedByChangesLogin() throws SQLException {
    try (Connection c = DriverManager.getConnection(url, "SYSTEM", "manager")) {
      // The quoted name runs straight into IDENTIFIED with no space, and the statement is still
      // accepted.
      exec(c, "ALTER USER \"TNGSYS\"IDENTIFIED BY \"Nove1\"");
    }
    // After the change, the old password tngsys is refused with the same code as any wrong
    // password.
    assertEquals(1017, assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "TNGSYS", "tngsys")).getErrorCode());
    try (Connection c = DriverManager.getConnection(url, "TNGSYS", "Nove1")) {
      assertEquals(List.of("TNGSYS"), rows(c, "SELECT USER FROM DUAL"));
    }
  }

  @Test
  void transactionsAsOracle() throws SQLException {
    try (Connection c = DriverManager.getConnection(url, "SYSTEM", "manager")) {
      exec(c, "INSERT INTO TNGSYS.TNGACCESS VALUES ('A','S1')");
      // Undoes S1, the only uncommitted row at that point.
      c.rollback();
      exec(c, "INSERT INTO TNGSYS.TNGACCESS VALUES ('A','S2')");
      exec(c, "CREATE TABLE T1(A INT)");
      exec(c, "INSERT INTO TNGSYS.TNGACCESS VALUES ('A','S3')");
      c.rollback();
      exec(c, "INSERT INTO TNGSYS.TNGACCESS VALUES ('A','S4')");
      exec(c, "CREATE ROLE \"R0\" NOT IDENTIFIED");
      exec(c, "INSERT INTO TNGSYS.TNGACCESS VALUES ('A','S5')");
      // Inserting S5 a second time fails on the unique constraint. The first S5 of the same
      // transaction stays pending, and the existing note says it is kept on close.
      SQLException e = assertThrows(SQLException.class, () -> exec(c, "INSERT INTO TNGSYS.TNGACCESS VALUES ('A','S5')"));
      assertEquals(1, e.getErrorCode());
      assertTrue(e.getMessage().startsWith("ORA-00001: unique constraint"));
    }
    try (Connection c = DriverManager.getConnection(url, "SYSTEM", "manager")) {
      // S2 and S4 by the DDL after them, S5 by the close
      assertEquals(List.of("S2", "S4", "S5"), rows(c, "SELECT SCHEMA FROM TNGSYS.TNGACCESS ORDER BY SCHEMA"));
      // list_schemas joins A's schemas with commas, in the order S2,S4,S5.
      assertEquals(List.of("S2,S4,S5"), rows(c, "SELECT TNGSYS.tngsyspkg.list_schemas('A') FROM DUAL"));
    }
  }

  @Test
  void rolesAndGrantsKeptInDictionary() throws SQLException {
    try (Connection c = DriverManager.getConnection(url, "SYSTEM", "manager")) {
      exec(c, "CREATE ROLE \"R1\" NOT IDENTIFIED");
      exec(c, "CREATE ROLE \"R2\" NOT IDENTIFIED");
      // Creating a role that already exists is refused with code 1921.
      assertEquals(1921, assertThrows(SQLException.class, () -> exec(c, "CREATE ROLE \"R1\" NOT IDENTIFIED")).getErrorCode());
      exec(c, "GRANT \"R1\" TO \"R2\"");
      exec(c, "GRANT CONNECT TO \"R2\"");
      exec(c, "GRANT EXECUTE ANY PROCEDURE TO \"R2\"");
      exec(c, "GRANT SELECT ON \"TNGSYS\".\"TNGDATA\" TO \"R2\"");
      // The owner and table may be quoted or not; both grants land on TNGSYS.TNGDATA.
      exec(c, "GRANT DELETE ON TNGSYS.TNGDATA TO \"R2\"");
      // A grant to an unknown grantee fails with 1917, and a grant of an unknown role fails with
      // 1919.
      assertEquals(1917, assertThrows(SQLException.class, () -> exec(c, "GRANT CONNECT TO \"NOBODY\"")).getErrorCode());
      assertEquals(1919, assertThrows(SQLException.class, () -> exec(c, "GRANT \"NONE\" TO \"R2\"")).getErrorCode());
      assertEquals(List.of("CONNECT", "R1"), rows(c, "select granted_role FROM dba_role_privs where grantee='R2' order by granted_role"));
      assertEquals(List.of("EXECUTE ANY PROCEDURE"), rows(c, "select privilege from dba_sys_privs where grantee='R2'"));
      assertEquals(List.of("DELETE", "SELECT"), rows(c, "select privilege from dba_tab_privs where grantee='R2' and owner='TNGSYS' order by 1"));

      exec(c, "REVOKE DELETE ON \"TNGSYS\".\"TNGDATA\" FROM \"R2\"");
      exec(c, "REVOKE EXECUTE ANY PROCEDURE FROM \"R2\"");
      // Dropping R1 also removes it from R2's granted roles, which then list only CONNECT. A
      // second drop fails with 1919.
      exec(c, "drop role \"R1\"");
      assertEquals(1919, assertThrows(SQLException.class, () -> exec(c, "drop role \"R1\"")).getErrorCode());
      // The pattern 'R_' matches role names of two characters starting with R.
      assertEquals(List.of("R2"), rows(c, "select role from dba_roles where role like 'R_' order by role"));
      assertEquals(List.of("CONNECT"), rows(c, "select granted_role FROM dba_role_privs where grantee='R2'"));
      assertEquals(List.of(), rows(c, "select privilege from dba_sys_privs where grantee='R2'"));
      assertEquals(List.of("SELECT"), rows(c, "select privilege from dba_tab_privs where grantee='R2'"));
    }
  }

  @Test
  void profilesAndFunctionsKeptInDictionary() throws SQLException {
    try (Connection c = DriverManager.getConnection(url, "SYSTEM", "manager")) {
      String function = "CREATE FUNCTION \"SYS\".\"F1\"(username VARCHAR2) RETURN BOOLEAN IS\nBEGIN\n  RETURN TRUE;\nEND;";
      // The profile names F1 before F1 exists, so it is refused with 7443.
      assertEquals(7443, assertThrows(SQLException.class, () -> exec(c, "CREATE PROFILE \"P1\" LIMIT PASSWORD_VERIFY_FUNCTION F1")).getErrorCode());
      exec(c, function);
      // A second plain CREATE of F1 fails with 955; CREATE OR REPLACE is then accepted.
      assertEquals(955, assertThrows(SQLException.class, () -> exec(c, function)).getErrorCode());
      exec(c, function.replace("CREATE", "CREATE OR REPLACE"));
      exec(c, "CREATE PROFILE \"P1\" LIMIT\nPASSWORD_LIFE_TIME 30 PASSWORD_VERIFY_FUNCTION F1");
      // The next three statements are refused: creating P1 again (2379), an unknown resource SPEED
      // (2376), and altering the unknown profile P2 (2380).
      assertEquals(2379, assertThrows(SQLException.class, () -> exec(c, "CREATE PROFILE \"P1\" LIMIT IDLE_TIME 5")).getErrorCode());
      assertEquals(2376, assertThrows(SQLException.class, () -> exec(c, "ALTER PROFILE \"P1\" LIMIT SPEED 5")).getErrorCode());
      assertEquals(2380, assertThrows(SQLException.class, () -> exec(c, "alter profile \"P2\" LIMIT IDLE_TIME 5")).getErrorCode());
      exec(c, "alter profile \"P1\" LIMIT PASSWORD_VERIFY_FUNCTION DEFAULT idle_time unlimited");
      // Sorted by resource name descending, the rows run PASSWORD_VERIFY_FUNCTION,
      // PASSWORD_LIFE_TIME, IDLE_TIME, CPU_PER_CALL, giving DEFAULT, 30, UNLIMITED, DEFAULT.
      // CPU_PER_CALL was never set, and unlimited is stored in upper case.
      assertEquals(List.of("DEFAULT", "30", "UNLIMITED", "DEFAULT"), rows(c, "select limit from dba_profiles where profile='P1' and resource_name in"
          + " ('PASSWORD_LIFE_TIME','PASSWORD_VERIFY_FUNCTION','IDLE_TIME','CPU_PER_CALL') order by resource_name desc"));
      assertEquals(List.of("F1"), rows(c, "select object_name from all_objects where owner='SYS' and object_type='FUNCTION'"));
      exec(c, "drop function \"SYS\".\"F1\"");
      assertEquals(4043, assertThrows(SQLException.class, () -> exec(c, "drop function \"SYS\".\"F1\"")).getErrorCode());
      // DEFAULT cannot be dropped, even with cascade.
      assertEquals(2381, assertThrows(SQLException.class, () -> exec(c, "drop profile \"DEFAULT\" cascade")).getErrorCode());
      exec(c, "CREATE USER \"U1\" PROFILE \"P1\" IDENTIFIED BY \"u1\"");
      // Dropping P1 with cascade moves its user U1 back to DEFAULT.
      exec(c, "drop profile \"P1\" cascade");
      assertEquals(List.of(), rows(c, "select profile from dba_profiles where profile='P1'"));
      assertEquals(List.of("DEFAULT"), rows(c, "select profile from dba_users where username='U1'"));
    }
  }
}
