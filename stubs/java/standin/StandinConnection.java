// Stand-in for the Oracle JDBC driver's connection, used only through "jdbc:standin:oracle:": wraps an H2
// connection and its statements so that they behave as Oracle's for the statements the program issues.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Proxy handler of a connection and of the statements it creates: Oracle statements that H2 does not
 * run are carried out by {@link StandinStatements}, closing the connection commits (as Oracle does),
 * and H2's unique violation becomes ORA-00001. Everything else goes to H2 unchanged.
 */
final class StandinConnection implements InvocationHandler {

  /** H2 error code of a unique index or primary key violation. */
  private static final int H2_DUPLICATE_KEY = 23505;
  /** Index name in H2's message, e.g. "PUBLIC.UK_X ON PUBLIC.T(A)" or "PRIMARY KEY ON PUBLIC.T(A)". */
  private static final Pattern INDEX = Pattern.compile("\"(.+?) ON ([^(\\s]+)");

  private final Object target;
  private final Connection connection;

  private StandinConnection(Object target, Connection connection) {
    this.target = target;
    this.connection = connection;
  }

  static Connection wrap(Connection c) {
    return (Connection) proxy(Connection.class, c, c);
  }

  private static Object proxy(Class<?> type, Object target, Connection c) {
    return Proxy.newProxyInstance(StandinConnection.class.getClassLoader(), new Class<?>[] { type }, new StandinConnection(target, c));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    try {
      if (target == connection && method.getName().equals("close") && !connection.isClosed() && !connection.getAutoCommit())
        connection.commit();
      if (args != null && args.length > 0 && args[0] instanceof String sql && sql.contains("(+)")) {
        args = args.clone();
        args[0] = StandinStatements.outerJoin(sql);
      }
      if (target instanceof Statement && method.getName().startsWith("execute") && args != null && args[0] instanceof String sql
          && StandinStatements.run(connection, sql)) {
        // carried out by the stand-in, which commits as Oracle DDL does; the statement is left with no result
        args = args.clone();
        args[0] = "COMMIT";
      }
      Object result = method.invoke(target, args);
      // createStatement, prepareStatement, prepareCall
      if (result instanceof Statement && method.getReturnType().isInterface())
        return proxy(method.getReturnType(), result, connection);
      return result;
    } catch (InvocationTargetException e) {
      throw oracle(e.getCause());
    } catch (SQLException e) {
      throw oracle(e);
    }
  }

  /** Gives H2's unique violation Oracle's code 1 and text; other errors stay as they are. */
  private static Throwable oracle(Throwable e) {
    if (!(e instanceof SQLException s) || s.getErrorCode() != H2_DUPLICATE_KEY)
      return e;
    Matcher m = INDEX.matcher(s.getMessage());
    String name = !m.find() ? "?" : m.group(1).contains(" ") ? m.group(2) : m.group(1);
    return new SQLIntegrityConstraintViolationException("ORA-00001: unique constraint (" + name + ") violated", "23000", 1, s);
  }
}
