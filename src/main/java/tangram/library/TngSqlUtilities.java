package tangram.library;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import tangram.exception.TngExceptionSql;

/**
 * Pomocné dotazy do slovníka databázy (Oracle).
 */
public final class TngSqlUtilities
{
  private static final String SQL_REGULAR_TABLES = "SELECT TABLE_NAME FROM ALL_TABLES WHERE OWNER=?"
      + " AND TEMPORARY='N' AND SECONDARY='N' AND NESTED='NO' AND DROPPED='NO' ORDER BY TABLE_NAME";

  private TngSqlUtilities()
  {
  }

  /**
   * Pridá do zoznamu mená obyčajných tabuliek schémy (bez dočasných, vnorených, sekundárnych
   * a tabuliek v koši), zoradené podľa mena.
   * @param schema schéma
   * @param tables zoznam, do ktorého sa mená pridajú
   */
  public static void readRegularTables(TngConnection conn, String schema, List<String> tables) throws TngExceptionSql
  {
    PreparedStatement ps = conn.prepareStatement(SQL_REGULAR_TABLES);
    try
    {
      ps.setString(1, schema);
      ResultSet rs = ps.executeQuery();
      while(rs.next())
        tables.add(rs.getString(1));
    }
    catch(SQLException e)
    {
      throw new TngExceptionSql(e, SQL_REGULAR_TABLES);
    }
    finally
    {
      conn.close(ps);
    }
  }
}
