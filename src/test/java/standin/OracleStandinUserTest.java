// Tests of the stand-in's user statements and outer join (jdbc:standin:oracle:).
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
 * Every test logs in through url and checks results with rows, or with error for statements that
 * must fail.
 */
class OracleStandinUserTest {

  private final String url = "jdbc:standin:oracle:mem:" + UUID.randomUUID();

  /**
   * A row with two or more columns comes out as its first two values joined by a slash, for
   * example "[OPEN/DEFAULT]".
   */
  private static String rows(Connection c, String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      while (rs.next())
        rows.add(rs.getString(1) + (rs.getMetaData().getColumnCount() > 1 ? "/" + rs.getString(2) : ""));
    }
    return rows.toString();
  }

  private static void exec(Connection c, String sql) throws SQLException {
    try (Statement st = c.createStatement()) {
      st.execute(sql);
    }
  }

  /**
   * Fails the test if the statement succeeds; otherwise returns the error code.
   */
  private static int error(Connection c, String sql) {
    return assertThrows(SQLException.class, () -> exec(c, sql)).getErrorCode();
  }

  @Test
  void createAlterAndDropUser() throws SQLException {
    try (Connection c = DriverManager.getConnection(url, "SYSTEM", "manager")) {
      exec(c, "CREATE USER \"U1\"\nPROFILE \"DEFAULT\" IDENTIFIED BY \"Pw1\"\nDEFAULT TABLESPACE \"USERS\"\nTEMPORARY TABLESPACE \"TEMP\"\n"
          + "ACCOUNT UNLOCK\nQUOTA UNLIMITED ON \"USERS\"");
      exec(c, "CREATE TABLE U1.T(ID INT)");
      // This grant on U1's table gives the later cascade drop a privilege row owned by U1 to
      // remove.
      exec(c, "GRANT SELECT ON U1.T TO SYSTEM");
      assertEquals("[OPEN/DEFAULT]", rows(c, "SELECT ACCOUNT_STATUS, PROFILE FROM DBA_USERS WHERE USERNAME='U1'"));
      // An UNLIMITED quota is shown as -1.
      assertEquals("[-1]", rows(c, "SELECT MAX_BYTES FROM DBA_TS_QUOTAS WHERE USERNAME='U1'"));
      // Four refusals, each checked by its code: a user named DBA, an unknown profile, an unknown
      // tablespace and an unknown user.
      assertEquals(1920, error(c, "CREATE USER \"DBA\" IDENTIFIED BY \"x\""));
      assertEquals(2380, error(c, "ALTER USER \"U1\" PROFILE \"NONE\""));
      assertEquals(959, error(c, "ALTER USER \"U1\" DEFAULT TABLESPACE \"NONE\""));
      assertEquals(1918, error(c, "ALTER USER \"NOBODY\" ACCOUNT LOCK"));

      // QUOTA 0 removes the USERS quota row, leaving only SYSTEM with 10M, that is 10 × 1024 ×
      // 1024 = 10485760 bytes.
      exec(c, "ALTER USER \"U1\"\nPROFILE \"DEFAULT\" \nDEFAULT TABLESPACE \"SYSTEM\"\nACCOUNT LOCK\nQUOTA 0 ON \"USERS\"\nQUOTA 10M ON \"SYSTEM\"");
      assertEquals("[LOCKED/SYSTEM]", rows(c, "SELECT ACCOUNT_STATUS, DEFAULT_TABLESPACE FROM DBA_USERS WHERE USERNAME='U1'"));
      assertEquals("[SYSTEM/10485760]", rows(c, "SELECT TABLESPACE_NAME, CAST(MAX_BYTES AS BIGINT) FROM DBA_TS_QUOTAS WHERE USERNAME='U1'"));
      exec(c, "ALTER USER \"U1\" PASSWORD EXPIRE");
      // Expiring a locked account reports both states.
      assertEquals("[EXPIRED & LOCKED]", rows(c, "SELECT ACCOUNT_STATUS FROM DBA_USERS WHERE USERNAME='U1'"));
    }
    // While the account is expired and locked, the login is refused with 28000 even with the right
    // password.
    assertEquals(28000, assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "U1", "Pw1")).getErrorCode());
    try (Connection c = DriverManager.getConnection(url, "SYSTEM", "manager")) {
      exec(c, "ALTER USER \"U1\" ACCOUNT UNLOCK");
      // The unlock plus a new password return the status to OPEN.
      exec(c, "ALTER USER \"U1\"IDENTIFIED BY \"Pw2\"");
      assertEquals("[OPEN]", rows(c, "SELECT ACCOUNT_STATUS FROM DBA_USERS WHERE USERNAME='U1'"));
    }
    try (Connection c = DriverManager.getConnection(url, "U1", "Pw2")) {
      // As U1, the unqualified name T resolves to U1's own empty table.
      assertEquals("[U1/0]", rows(c, "SELECT USER, COUNT(*) FROM T"));
    }
    try (Connection c = DriverManager.getConnection(url, "SYSTEM", "manager")) {
      // The cascade drop clears the user, its tables, the grants on its objects and its quotas. A
      // second drop fails with 1918.
      exec(c, "drop user \"U1\" cascade");
      assertEquals("[]", rows(c, "SELECT USERNAME FROM ALL_USERS WHERE USERNAME='U1' UNION ALL SELECT OWNER FROM ALL_TABLES WHERE OWNER='U1'"
          + " UNION ALL SELECT OWNER FROM DBA_TAB_PRIVS WHERE OWNER='U1' UNION ALL SELECT USERNAME FROM DBA_TS_QUOTAS WHERE USERNAME='U1'"));
      assertEquals(1918, error(c, "drop user \"U1\" cascade"));
    }
  }

  @Test
  void outerJoinKeepsRowsWithoutPartner() throws SQLException {
    try (Connection c = DriverManager.getConnection(url, "SYSTEM", "manager")) {
      exec(c, "INSERT INTO TNGSYS.TNGLOGINS(LOGINNAME) VALUES ('SYS'), ('NOUSER')");
      // The (+) on the ALL_USERS side keeps NOUSER, which has no partner, with a null USER_ID. SYS
      // matches with USER_ID 0.
      assertEquals("[NOUSER/null, SYS/0]", rows(c, "SELECT TNGLOGINS.LOGINNAME, ALL_USERS.USER_ID FROM TNGSYS.TNGLOGINS,ALL_USERS"
          + " WHERE TNGSYS.TNGLOGINS.LOGINNAME=ALL_USERS.USERNAME(+) ORDER BY TNGSYS.TNGLOGINS.LOGINNAME ASC"));
      // The IS NULL test applies after the outer join, so only logins without a database user
      // remain.
      assertEquals("[NOUSER/null]", rows(c, "SELECT TNGLOGINS.LOGINNAME, ALL_USERS.USER_ID FROM TNGSYS.TNGLOGINS,ALL_USERS"
          + " WHERE TNGSYS.TNGLOGINS.LOGINNAME=ALL_USERS.USERNAME(+) AND (ALL_USERS.USER_ID IS NULL)"));
    }
  }
}
