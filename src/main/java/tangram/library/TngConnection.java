package tangram.library;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.Vector;

import tangram.exception.TngExceptionSql;

/**
 * Spojenie s databázou (Oracle) cez JDBC. Automatické potvrdzovanie je vypnuté: exec ani zápisy
 * nepotvrdzujú, potvrdzuje commit() (a v Oracle každý príkaz DDL).
 * Metódy sú synchronizované, lebo tabuľky načítavajú riadky aj v druhom vlákne.
 * Metódy query...Wet chyby nehlásia a vracajú null.
 */
public class TngConnection
{
  private String url;
  private String user;
  private String password;
  private String schema;
  private Connection connection;

  /**
   * Vytvorí nepripojené spojenie.
   * @param url adresa JDBC
   * @param user používateľ
   * @param password heslo
   */
  public TngConnection(String url, String user, String password)
  {
    this.url = url;
    this.user = user;
    this.password = password;
  }

  /**
   * @param c spojenie
   * @return nepripojená kópia spojenia s rovnakými parametrami
   */
  public static TngConnection copy(TngConnection c)
  {
    TngConnection copy = new TngConnection(c.url, c.user, c.password);
    copy.schema = c.schema;
    return copy;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  /** @param schema aktuálna schéma po pripojení */
  public void setSchema(String schema)
  {
    this.schema = schema;
  }

  /**
   * Otvorí spojenie s databázou.
   * @throws TngExceptionSql chyba prihlásenia
   */
  public synchronized void connect() throws TngExceptionSql
  {
    try
    {
      connection = DriverManager.getConnection(url, user, password);
      connection.setAutoCommit(false);
      if(schema != null)
        connection.setSchema(schema);
    }
    catch(SQLException e)
    {
      throw new TngExceptionSql(e, null);
    }
  }

  /** Zatvorí spojenie; chybu len zapíše do logu. */
  public synchronized void close()
  {
    try
    {
      if(connection != null)
        connection.close();
    }
    catch(SQLException e)
    {
      TngUtilities.exceptionLog(e);
    }
    connection = null;
  }

  /**
   * Zatvorí príkaz aj s jeho výsledkom; null sa ignoruje.
   * @param st príkaz
   */
  public void close(Statement st)
  {
    try
    {
      if(st != null)
        st.close();
    }
    catch(SQLException e)
    {
      TngUtilities.exceptionLog(e);
    }
  }

  public synchronized void commit() throws TngExceptionSql
  {
    try
    {
      connection.commit();
    }
    catch(SQLException e)
    {
      throw new TngExceptionSql(e, "COMMIT");
    }
  }

  /** Odvolá transakciu; chybu len zapíše do logu. */
  public synchronized void rollback()
  {
    try
    {
      connection.rollback();
    }
    catch(SQLException e)
    {
      TngUtilities.exceptionLog(e);
    }
  }

  /**
   * @param e chyba
   * @return true pre porušenie jedinečnosti kľúča (ORA-00001)
   */
  public static boolean isUniqueViolation(SQLException e)
  {
    return e.getErrorCode() == 1;
  }

  /**
   * @return nový jedinečný kľúč riadku (stĺpec XX), 32 šestnástkových znakov ako SYS_GUID v Oracle
   */
  public static String getNewXx()
  {
    return UUID.randomUUID().toString().replace("-", "").toUpperCase();
  }

//-----------------------------------------------------------------------------
// PRIKAZY
//-----------------------------------------------------------------------------

  /**
   * Vykoná jeden príkaz; nepotvrdzuje.
   * @param sql príkaz
   * @throws TngExceptionSql chyba príkazu
   */
  public synchronized void exec(String sql) throws TngExceptionSql
  {
    close(execStatement(null, sql));
  }

  /**
   * Vykoná príkaz; výsledok (ak je) je v getResultSet() vráteného príkazu.
   * @param st príkaz na opätovné použitie alebo null
   * @param sql príkaz SQL
   * @return vykonaný príkaz
   * @throws TngExceptionSql chyba príkazu
   */
  public synchronized Statement execStatement(Statement st, String sql) throws TngExceptionSql
  {
    try
    {
      if(st == null)
        st = connection.createStatement();
      st.execute(sql);
      return st;
    }
    catch(SQLException e)
    {
      close(st);
      throw new TngExceptionSql(e, sql);
    }
  }

  public synchronized PreparedStatement prepareStatement(String sql) throws TngExceptionSql
  {
    try
    {
      return connection.prepareStatement(sql);
    }
    catch(SQLException e)
    {
      throw new TngExceptionSql(e, sql);
    }
  }

//-----------------------------------------------------------------------------
// DOTAZY
//-----------------------------------------------------------------------------

  /** @return prvý stĺpec prvého riadku, null ak riadok nie je */
  public synchronized Object queryObject(String sql) throws TngExceptionSql
  {
    Object[] row = queryObjects(sql);
    return row == null ? null : row[0];
  }

  /** @return prvý stĺpec prvého riadku, null ak riadok nie je alebo pri chybe */
  public synchronized Object queryObjectWet(String sql)
  {
    Object[] row = queryObjectsWet(sql);
    return row == null ? null : row[0];
  }

  /** @return všetky stĺpce prvého riadku, null ak riadok nie je */
  public synchronized Object[] queryObjects(String sql) throws TngExceptionSql
  {
    Statement st = null;
    try
    {
      st = execStatement(null, sql);
      ResultSet rs = st.getResultSet();
      if(!rs.next())
        return null;
      Object[] row = new Object[rs.getMetaData().getColumnCount()];
      for(int i = 0; i < row.length; i++)
      {
        row[i] = rs.getObject(i + 1);
        if(row[i] instanceof Clob) //CLOB ako text
          row[i] = rs.getString(i + 1);
      }
      return row;
    }
    catch(SQLException e)
    {
      throw e instanceof TngExceptionSql ? (TngExceptionSql)e : new TngExceptionSql(e, sql);
    }
    finally
    {
      close(st);
    }
  }

  /** @return všetky stĺpce prvého riadku, null ak riadok nie je alebo pri chybe */
  public synchronized Object[] queryObjectsWet(String sql)
  {
    try
    {
      return queryObjects(sql);
    }
    catch(TngExceptionSql e)
    {
      TngUtilities.exceptionLog(e);
      return null;
    }
  }

  /** @return prvý stĺpec všetkých riadkov ako reťazce; prázdny zoznam, ak riadky nie sú */
  public synchronized Vector<String> queryRows(String sql) throws TngExceptionSql
  {
    Statement st = null;
    try
    {
      st = execStatement(null, sql);
      ResultSet rs = st.getResultSet();
      Vector<String> rows = new Vector<String>();
      while(rs.next())
        rows.add(rs.getString(1));
      return rows;
    }
    catch(SQLException e)
    {
      throw e instanceof TngExceptionSql ? (TngExceptionSql)e : new TngExceptionSql(e, sql);
    }
    finally
    {
      close(st);
    }
  }

  /** @return celé číslo z prvého stĺpca prvého riadku, 0 ak riadok nie je */
  public synchronized int queryInt(String sql) throws TngExceptionSql
  {
    Object o = queryObject(sql);
    return o == null ? 0 : ((Number)o).intValue();
  }
}
