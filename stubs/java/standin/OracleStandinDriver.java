// Stand-in for the Oracle Database server and its JDBC driver: a JDBC driver on H2 (MODE=Oracle),
// used only through URLs "jdbc:standin:oracle:<H2 database part>", e.g. "jdbc:standin:oracle:mem:test1"
// or "jdbc:standin:oracle:file:./target/standin/db". The real Oracle driver is never replaced.
//
// Seed users of a new database (user / password): SYS / change_on_install, SYSTEM / manager, TNGSYS / tngsys.
package standin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver of the Oracle stand-in. Every stand-in user is also an H2 user (admin rights, internal
 * password) so that USER is the logged-in user; the Oracle password is checked against the stand-in's
 * own table STANDIN.USERS.
 */
public class OracleStandinDriver implements Driver {

  public static final String PREFIX = "jdbc:standin:oracle:";
  /** H2 account that seeds the database and checks logins. */
  static final String ADMIN = "STANDIN";
  /** Password of every H2 account; the Oracle passwords are in STANDIN.USERS. */
  static final String INTERNAL_PASSWORD = "standin-internal";

  /** H2's own driver, called directly. */
  private static final Driver H2 = new org.h2.Driver();

  static {
    try {
      DriverManager.registerDriver(new OracleStandinDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    // DB_CLOSE_DELAY=-1: the database lives while the JVM does, as a server would
    String h2 = "jdbc:h2:" + url.substring(PREFIX.length())
        + ";MODE=Oracle;DB_CLOSE_DELAY=-1;IGNORE_CATALOGS=TRUE;NON_KEYWORDS=KEY,VALUE";
    String user = info.getProperty("user", "");
    // Oracle: a user name is upper case unless quoted
    user = user.startsWith("\"") && user.endsWith("\"") && user.length() > 1 ? user.substring(1, user.length() - 1) : user.toUpperCase();
    String password = info.getProperty("password", "");
    boolean hasSchema;
    synchronized (OracleStandinDriver.class) {
      try (Connection admin = h2(h2, ADMIN)) {
        if (!StandinStatements.exists(admin, "SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME=?", "STANDIN"))
          StandinSeed.seed(admin);
        if (!StandinStatements.exists(admin, "SELECT 1 FROM STANDIN.USERS WHERE USERNAME=? AND PASSWORD=?", user, password))
          throw StandinStatements.ora(1017, "invalid username/password; logon denied");
        if (StandinStatements.exists(admin, "SELECT 1 FROM STANDIN.USERS WHERE USERNAME=? AND ACCOUNT_STATUS LIKE '%LOCKED'", user))
          throw StandinStatements.ora(28000, "the account is locked");
        hasSchema = StandinStatements.exists(admin, "SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME=?", user);
      }
    }
    Connection c = h2(h2, user);
    try (Statement st = c.createStatement()) {
      // the dictionary views are in SYS: found from any schema, as Oracle's public synonyms
      st.execute("SET SCHEMA_SEARCH_PATH SYS");
    }
    if (hasSchema)
      c.setSchema(user);
    c.setAutoCommit(false);
    return StandinConnection.wrap(c);
  }

  private static Connection h2(String url, String user) throws SQLException {
    Properties p = new Properties();
    p.setProperty("user", user);
    p.setProperty("password", INTERNAL_PASSWORD);
    return H2.connect(url, p);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
