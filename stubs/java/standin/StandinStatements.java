// Stand-in for the Oracle Database server, used only through "jdbc:standin:oracle:": the Oracle statements
// that H2 does not run (users, passwords, roles, grants, profiles, functions, the (+) outer join), carried out on
// the stand-in's own tables. A function is kept as an object with its source; its PL/SQL is not run.
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Oracle statements carried out by the stand-in. As Oracle DDL, each commits what was pending before it;
 * the caller commits after it, a failed one is rolled back.
 */
final class StandinStatements {

  /** An Oracle name, quoted (case kept) or not (upper-cased). */
  private static final String NAME = "(\"[^\"]+\"|[\\w$#]+)";
  private static final Pattern ALTER_PASSWORD = Pattern.compile("\\s*ALTER\\s+USER\\s+" + NAME + "\\s*IDENTIFIED\\s+BY\\s+" + NAME + "\\s*",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern CREATE_ROLE = Pattern.compile("\\s*CREATE\\s+ROLE\\s+" + NAME + "(?:\\s+NOT\\s+IDENTIFIED)?\\s*", Pattern.CASE_INSENSITIVE);
  private static final Pattern DROP_ROLE = Pattern.compile("\\s*DROP\\s+ROLE\\s+" + NAME + "\\s*", Pattern.CASE_INSENSITIVE);
  /** GRANT|REVOKE privileges ON owner.object TO|FROM grantee. */
  private static final Pattern OBJECT_GRANT = Pattern.compile("\\s*(GRANT|REVOKE)\\s+([\\w\\s,]+?)\\s+ON\\s+" + NAME + "\\s*\\.\\s*" + NAME
      + "\\s+(?:TO|FROM)\\s+" + NAME + "\\s*", Pattern.CASE_INSENSITIVE);
  /** GRANT|REVOKE role or system privilege TO|FROM grantee. */
  private static final Pattern GRANT = Pattern.compile("\\s*(GRANT|REVOKE)\\s+(\"[^\"]+\"|[\\w\\s]+?)\\s+(?:TO|FROM)\\s+" + NAME + "\\s*",
      Pattern.CASE_INSENSITIVE);

  /** CREATE|ALTER PROFILE name LIMIT resource value ... */
  private static final Pattern PROFILE = Pattern.compile("\\s*(CREATE|ALTER)\\s+PROFILE\\s+" + NAME + "\\s+LIMIT((?:\\s+\\w+\\s+(?:\"[^\"]+\"|[\\w$#./]+))+)\\s*",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern LIMIT = Pattern.compile("(\\w+)\\s+(\"[^\"]+\"|[\\w$#./]+)");
  private static final Pattern DROP_PROFILE = Pattern.compile("\\s*DROP\\s+PROFILE\\s+" + NAME + "(\\s+CASCADE)?\\s*", Pattern.CASE_INSENSITIVE);
  /** CREATE [OR REPLACE] FUNCTION owner.name(...) ...: kept with its source, not run. */
  private static final Pattern CREATE_FUNCTION = Pattern.compile("\\s*CREATE\\s+(OR\\s+REPLACE\\s+)?FUNCTION\\s+" + NAME + "\\s*\\.\\s*" + NAME + "[\\s(].*",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern DROP_FUNCTION = Pattern.compile("\\s*DROP\\s+FUNCTION\\s+" + NAME + "\\s*\\.\\s*" + NAME + "\\s*", Pattern.CASE_INSENSITIVE);
  /** One clause of CREATE USER / ALTER USER, in any order. */
  private static final String USER_CLAUSE = "(IDENTIFIED\\s+BY|PROFILE|DEFAULT\\s+TABLESPACE|TEMPORARY\\s+TABLESPACE)\\s+" + NAME
      + "|ACCOUNT\\s+(LOCK|UNLOCK)|(PASSWORD\\s+EXPIRE)|QUOTA\\s+(UNLIMITED|\\d+[KMG]?)\\s+ON\\s+" + NAME;
  private static final Pattern USER = Pattern.compile("\\s*(CREATE|ALTER)\\s+USER\\s+" + NAME + "((?:\\s*(?:" + USER_CLAUSE + "))+)\\s*",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern USER_CLAUSES = Pattern.compile("\\s*(?:" + USER_CLAUSE + ")", Pattern.CASE_INSENSITIVE);
  private static final Pattern DROP_USER = Pattern.compile("\\s*DROP\\s+USER\\s+" + NAME + "\\s+CASCADE\\s*", Pattern.CASE_INSENSITIVE);
  /** Oracle's outer join in a WHERE clause: a=t.c(+) where t is in the FROM list. */
  private static final Pattern OUTER_JOIN = Pattern.compile("([\\w$#.\"]+)\\s*=\\s*([\\w$#.\"]+)\\.([\\w$#\"]+)\\s*\\(\\+\\)");
  private static final Pattern FROM_WHERE = Pattern.compile("\\bFROM\\s+(.+?)\\s+WHERE\\b", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private StandinStatements() {
  }

  /**
   * The statement with an outer join a=t.c(+) written for H2: the table t leaves the FROM list and
   * is LEFT JOINed ON a=t.c, the condition becomes 1=1. Other statements are returned unchanged.
   */
  static String outerJoin(String sql) {
    Matcher j = OUTER_JOIN.matcher(sql);
    Matcher f = FROM_WHERE.matcher(sql);
    if (!j.find() || !f.find() || f.end() > j.start())
      return sql;
    String table = j.group(2).substring(j.group(2).lastIndexOf('.') + 1);
    List<String> tables = new ArrayList<>(Arrays.asList(f.group(1).split("\\s*,\\s*")));
    for (String t : tables) {
      if (t.matches("(?is)(.*[.\\s])?" + Pattern.quote(table))) {
        tables.remove(t);
        return sql.substring(0, f.start(1)) + String.join(",", tables) + " LEFT JOIN " + t + " ON " + j.group(1) + "=" + j.group(2) + "."
            + j.group(3) + sql.substring(f.end(1), j.start()) + "1=1" + sql.substring(j.end());
      }
    }
    return sql;
  }

  /** Carries out sql when it is one of the statements kept by the stand-in; false when H2 is to run it. */
  static boolean run(Connection c, String sql) throws SQLException {
    for (Pattern p : new Pattern[] { ALTER_PASSWORD, CREATE_ROLE, DROP_ROLE, OBJECT_GRANT, GRANT, PROFILE, DROP_PROFILE, CREATE_FUNCTION,
        DROP_FUNCTION, USER, DROP_USER }) {
      Matcher m = p.matcher(sql);
      if (m.matches()) {
        // as Oracle DDL: what was pending is committed even when the statement fails
        c.commit();
        try {
          carryOut(c, p, m);
        } catch (SQLException e) {
          c.rollback();
          throw e;
        }
        return true;
      }
    }
    return false;
  }

  private static void carryOut(Connection c, Pattern p, Matcher m) throws SQLException {
    if (p == USER) {
      user(c, m.group(1).equalsIgnoreCase("CREATE"), name(m.group(2)), m.group(3));
    } else if (p == DROP_USER) {
      String user = name(m.group(1));
      if (update(c, "DELETE FROM STANDIN.USERS WHERE USERNAME=?", user) == 0)
        throw ora(1918, "user '" + user + "' does not exist");
      update(c, "DELETE FROM STANDIN.ROLE_PRIVS WHERE GRANTEE=?", user);
      update(c, "DELETE FROM STANDIN.SYS_PRIVS WHERE GRANTEE=?", user);
      update(c, "DELETE FROM STANDIN.TAB_PRIVS WHERE GRANTEE=? OR OWNER=?", user, user);
      update(c, "DELETE FROM STANDIN.TS_QUOTAS WHERE USERNAME=?", user);
      // the schema with its objects, then the H2 account (H2 DDL commits)
      h2(c, "DROP SCHEMA IF EXISTS " + quote(user) + " CASCADE");
      h2(c, "DROP USER IF EXISTS " + quote(user));
    } else if (p == ALTER_PASSWORD) {
      // Oracle keeps a password's case, quoted or not
      String password = m.group(2).startsWith("\"") ? m.group(2).substring(1, m.group(2).length() - 1) : m.group(2);
      if (update(c, "UPDATE STANDIN.USERS SET PASSWORD=?, PASSWORD_CHANGED=SYSDATE, ACCOUNT_STATUS=REPLACE(REPLACE(ACCOUNT_STATUS,"
          + "'EXPIRED & ',''),'EXPIRED','OPEN') WHERE USERNAME=?", password, name(m.group(1))) == 0)
        throw ora(1918, "user '" + name(m.group(1)) + "' does not exist");
    } else if (p == CREATE_ROLE) {
      String role = name(m.group(1));
      if (isGrantee(c, role))
        throw ora(1921, "role name '" + role + "' conflicts with another user or role name");
      update(c, "INSERT INTO STANDIN.ROLES VALUES (?)", role);
    } else if (p == DROP_ROLE) {
      String role = name(m.group(1));
      if (update(c, "DELETE FROM STANDIN.ROLES WHERE ROLE=?", role) == 0)
        throw ora(1919, "role '" + role + "' does not exist");
      update(c, "DELETE FROM STANDIN.ROLE_PRIVS WHERE GRANTEE=? OR GRANTED_ROLE=?", role, role);
      update(c, "DELETE FROM STANDIN.SYS_PRIVS WHERE GRANTEE=?", role);
      update(c, "DELETE FROM STANDIN.TAB_PRIVS WHERE GRANTEE=?", role);
    } else if (p == OBJECT_GRANT) {
      String owner = name(m.group(3)), table = name(m.group(4)), grantee = grantee(c, m.group(5));
      if (!exists(c, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=? AND TABLE_NAME=?", owner, table))
        throw ora(942, "table or view does not exist");
      boolean grant = m.group(1).equalsIgnoreCase("GRANT");
      for (String privilege : m.group(2).trim().toUpperCase().split("\\s*,\\s*")) {
        if (grant)
          update(c, "MERGE INTO STANDIN.TAB_PRIVS KEY(GRANTEE, OWNER, TABLE_NAME, PRIVILEGE) VALUES (?,?,?,?)", grantee, owner, table, privilege);
        else if (update(c, "DELETE FROM STANDIN.TAB_PRIVS WHERE GRANTEE=? AND OWNER=? AND TABLE_NAME=? AND PRIVILEGE=?", grantee, owner, table,
            privilege) == 0)
          throw ora(1927, "cannot REVOKE privileges you did not grant");
      }
    } else if (p == PROFILE) {
      String profile = name(m.group(2));
      boolean create = m.group(1).equalsIgnoreCase("CREATE"), exists = exists(c, "SELECT 1 FROM STANDIN.PROFILES WHERE PROFILE=?", profile);
      if (create && exists)
        throw ora(2379, "profile " + profile + " already exists");
      if (!create && !exists)
        throw ora(2380, "profile " + profile + " does not exist");
      // a new profile takes DEFAULT for each resource it does not name
      if (create)
        update(c, "INSERT INTO STANDIN.PROFILES SELECT ?, RESOURCE_NAME, RESOURCE_TYPE, 'DEFAULT' FROM STANDIN.PROFILES WHERE PROFILE='DEFAULT'", profile);
      for (Matcher limit = LIMIT.matcher(m.group(3)); limit.find();) {
        String resource = limit.group(1).toUpperCase(), value = name(limit.group(2));
        if (resource.equals("PASSWORD_VERIFY_FUNCTION") && !value.equals("NULL") && !value.equals("DEFAULT")
            && !exists(c, "SELECT 1 FROM STANDIN.FUNCTIONS WHERE OWNER='SYS' AND OBJECT_NAME=?", value))
          throw ora(7443, "function " + value + " not found");
        if (update(c, "UPDATE STANDIN.PROFILES SET LIMIT=? WHERE PROFILE=? AND RESOURCE_NAME=?", value, profile, resource) == 0)
          throw ora(2376, "invalid or redundant resource");
      }
    } else if (p == DROP_PROFILE) {
      String profile = name(m.group(1));
      if (profile.equals("DEFAULT"))
        throw ora(2381, "cannot drop PUBLIC_DEFAULT profile");
      if (!exists(c, "SELECT 1 FROM STANDIN.PROFILES WHERE PROFILE=?", profile))
        throw ora(2380, "profile " + profile + " does not exist");
      if (m.group(2) == null && exists(c, "SELECT 1 FROM STANDIN.USERS WHERE PROFILE=?", profile))
        throw ora(2382, "profile " + profile + " has users assigned, cannot drop without CASCADE");
      // CASCADE: the users of the profile fall back to DEFAULT
      update(c, "UPDATE STANDIN.USERS SET PROFILE='DEFAULT' WHERE PROFILE=?", profile);
      update(c, "DELETE FROM STANDIN.PROFILES WHERE PROFILE=?", profile);
    } else if (p == CREATE_FUNCTION) {
      String owner = name(m.group(2)), function = name(m.group(3));
      if (m.group(1) == null && exists(c, "SELECT 1 FROM SYS.ALL_OBJECTS WHERE OWNER=? AND OBJECT_NAME=?", owner, function))
        throw ora(955, "name is already used by an existing object");
      update(c, "MERGE INTO STANDIN.FUNCTIONS(OWNER, OBJECT_NAME, SOURCE) KEY(OWNER, OBJECT_NAME) VALUES (?,?,?)", owner, function, m.group());
    } else if (p == DROP_FUNCTION) {
      if (update(c, "DELETE FROM STANDIN.FUNCTIONS WHERE OWNER=? AND OBJECT_NAME=?", name(m.group(1)), name(m.group(2))) == 0)
        throw ora(4043, "object " + name(m.group(2)) + " does not exist");
    } else {
      boolean quoted = m.group(2).startsWith("\"");
      String what = quoted ? name(m.group(2)) : m.group(2).trim().replaceAll("\\s+", " ").toUpperCase();
      String grantee = grantee(c, m.group(3));
      boolean grant = m.group(1).equalsIgnoreCase("GRANT");
      if (!quoted && exists(c, "SELECT 1 FROM SYS.SYSTEM_PRIVILEGE_MAP WHERE NAME=?", what)) {
        if (grant)
          update(c, "MERGE INTO STANDIN.SYS_PRIVS KEY(GRANTEE, PRIVILEGE) VALUES (?,?)", grantee, what);
        else if (update(c, "DELETE FROM STANDIN.SYS_PRIVS WHERE GRANTEE=? AND PRIVILEGE=?", grantee, what) == 0)
          throw ora(1952, "system privileges not granted to '" + grantee + "'");
      } else {
        if (!exists(c, "SELECT 1 FROM STANDIN.ROLES WHERE ROLE=?", what))
          throw ora(1919, "role '" + what + "' does not exist");
        if (grant)
          update(c, "MERGE INTO STANDIN.ROLE_PRIVS KEY(GRANTEE, GRANTED_ROLE) VALUES (?,?)", grantee, what);
        else if (update(c, "DELETE FROM STANDIN.ROLE_PRIVS WHERE GRANTEE=? AND GRANTED_ROLE=?", grantee, what) == 0)
          throw ora(1951, "ROLE '" + what + "' not granted to '" + grantee + "'");
      }
    }
  }

  /**
   * CREATE USER (a new user with its H2 account and schema) or ALTER USER: every clause is checked
   * before anything is changed, then carried out in order.
   */
  private static void user(Connection c, boolean create, String user, String clauses) throws SQLException {
    boolean exists = exists(c, "SELECT 1 FROM STANDIN.USERS WHERE USERNAME=?", user);
    if (create && isGrantee(c, user))
      throw ora(1920, "user name '" + user + "' conflicts with another user or role name");
    if (!create && !exists)
      throw ora(1918, "user '" + user + "' does not exist");
    List<String[]> list = new ArrayList<>();
    String password = null;
    Matcher m = USER_CLAUSES.matcher(clauses);
    while (m.find()) {
      // {clause, value}: IDENTIFIED BY, PROFILE, DEFAULT/TEMPORARY TABLESPACE, LOCK/UNLOCK, EXPIRE, quota ON tablespace
      String[] clause = m.group(1) != null ? new String[] { m.group(1).toUpperCase().replaceAll("\\s+", " "), m.group(2) }
          : m.group(3) != null ? new String[] { m.group(3).toUpperCase(), null }
          : m.group(4) != null ? new String[] { "EXPIRE", null } : new String[] { m.group(5).toUpperCase(), m.group(6) };
      if (clause[0].equals("IDENTIFIED BY"))
        password = clause[1].startsWith("\"") ? clause[1].substring(1, clause[1].length() - 1) : clause[1];
      else if (clause[0].equals("PROFILE") && !exists(c, "SELECT 1 FROM STANDIN.PROFILES WHERE PROFILE=?", name(clause[1])))
        throw ora(2380, "profile " + name(clause[1]) + " does not exist");
      else if (clause[1] != null && !clause[0].equals("PROFILE")
          && !exists(c, "SELECT 1 FROM STANDIN.TABLESPACES WHERE TABLESPACE_NAME=?", name(clause[1])))
        throw ora(959, "tablespace '" + name(clause[1]) + "' does not exist");
      list.add(clause);
    }
    if (create) {
      if (password == null)
        throw ora(922, "missing or invalid option");
      update(c, "INSERT INTO STANDIN.USERS(USERNAME, PASSWORD) VALUES (?,?)", user, password);
      h2(c, "CREATE USER " + quote(user) + " PASSWORD '" + OracleStandinDriver.INTERNAL_PASSWORD + "' ADMIN");
      h2(c, "CREATE SCHEMA " + quote(user) + " AUTHORIZATION " + quote(user));
    }
    for (String[] clause : list) {
      String value = clause[1] == null ? null : name(clause[1]);
      switch (clause[0]) {
        case "IDENTIFIED BY" -> update(c, "UPDATE STANDIN.USERS SET PASSWORD=?, PASSWORD_CHANGED=SYSDATE,"
            + " ACCOUNT_STATUS=CASE WHEN ACCOUNT_STATUS LIKE '%LOCKED' THEN 'LOCKED' ELSE 'OPEN' END WHERE USERNAME=?", password, user);
        case "PROFILE" -> update(c, "UPDATE STANDIN.USERS SET PROFILE=? WHERE USERNAME=?", value, user);
        case "DEFAULT TABLESPACE" -> update(c, "UPDATE STANDIN.USERS SET DEFAULT_TABLESPACE=? WHERE USERNAME=?", value, user);
        case "TEMPORARY TABLESPACE" -> update(c, "UPDATE STANDIN.USERS SET TEMPORARY_TABLESPACE=? WHERE USERNAME=?", value, user);
        case "LOCK" -> update(c, "UPDATE STANDIN.USERS SET ACCOUNT_STATUS=CASE WHEN ACCOUNT_STATUS LIKE 'EXPIRED%'"
            + " THEN 'EXPIRED & LOCKED' ELSE 'LOCKED' END WHERE USERNAME=?", user);
        case "UNLOCK" -> update(c, "UPDATE STANDIN.USERS SET ACCOUNT_STATUS=CASE WHEN ACCOUNT_STATUS LIKE 'EXPIRED%'"
            + " THEN 'EXPIRED' ELSE 'OPEN' END WHERE USERNAME=?", user);
        case "EXPIRE" -> update(c, "UPDATE STANDIN.USERS SET ACCOUNT_STATUS=CASE WHEN ACCOUNT_STATUS LIKE '%LOCKED'"
            + " THEN 'EXPIRED & LOCKED' ELSE 'EXPIRED' END WHERE USERNAME=?", user);
        // QUOTA 0 removes the quota, UNLIMITED is -1 in DBA_TS_QUOTAS
        case "0" -> update(c, "DELETE FROM STANDIN.TS_QUOTAS WHERE USERNAME=? AND TABLESPACE_NAME=?", user, value);
        default -> update(c, "MERGE INTO STANDIN.TS_QUOTAS(USERNAME, TABLESPACE_NAME, MAX_BYTES) KEY(USERNAME, TABLESPACE_NAME) VALUES (?,?,?)", user, value,
            clause[0].equals("UNLIMITED") ? "-1" : String.valueOf(bytes(clause[0])));
      }
    }
  }

  /** Bytes of a quota: 10M = 10485760. */
  private static long bytes(String size) {
    int unit = "KMG".indexOf(size.charAt(size.length() - 1)) + 1;
    return Long.parseLong(unit == 0 ? size : size.substring(0, size.length() - 1)) << (10 * unit);
  }

  /** Runs an H2 statement. */
  private static void h2(Connection c, String sql) throws SQLException {
    try (Statement st = c.createStatement()) {
      st.execute(sql);
    }
  }

  /** An H2 identifier in double quotes. */
  private static String quote(String name) {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  /** Oracle's error: text "ORA-nnnnn: text", error code nnnnn. */
  static SQLException ora(int code, String text) {
    return new SQLException(String.format("ORA-%05d: %s", code, text), "42000", code);
  }

  static boolean exists(Connection c, String sql, String... values) throws SQLException {
    try (PreparedStatement ps = prepare(c, sql, values); ResultSet rs = ps.executeQuery()) {
      return rs.next();
    }
  }

  private static int update(Connection c, String sql, String... values) throws SQLException {
    try (PreparedStatement ps = prepare(c, sql, values)) {
      return ps.executeUpdate();
    }
  }

  private static PreparedStatement prepare(Connection c, String sql, String... values) throws SQLException {
    PreparedStatement ps = c.prepareStatement(sql);
    for (int i = 0; i < values.length; i++)
      ps.setString(i + 1, values[i]);
    return ps;
  }

  /** Name as Oracle keeps it: quoted as written, unquoted in upper case. */
  private static String name(String s) {
    return s.startsWith("\"") ? s.substring(1, s.length() - 1) : s.toUpperCase();
  }

  private static boolean isGrantee(Connection c, String name) throws SQLException {
    return exists(c, "SELECT 1 FROM STANDIN.USERS WHERE USERNAME=? UNION ALL SELECT 1 FROM STANDIN.ROLES WHERE ROLE=?", name, name);
  }

  /** The grantee's name; a user, a role or PUBLIC, else ORA-01917. */
  private static String grantee(Connection c, String s) throws SQLException {
    String grantee = name(s);
    if (!grantee.equals("PUBLIC") && !isGrantee(c, grantee))
      throw ora(1917, "user or role '" + grantee + "' does not exist");
    return grantee;
  }
}
