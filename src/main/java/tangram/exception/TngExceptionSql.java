package tangram.exception;

import java.sql.SQLException;

/**
 * Chyba databázy s príkazom SQL, pri ktorom nastala.
 * Správa, stav a kód chyby sú prevzaté z pôvodnej výnimky (napr. "ORA-00001: ...").
 */
public class TngExceptionSql extends SQLException
{
  private final String sql;

  public TngExceptionSql(SQLException cause, String sql)
  {
    super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), cause);
    this.sql = sql;
  }

  /** @return príkaz SQL, pri ktorom chyba nastala (môže byť null) */
  public String getSql()
  {
    return sql;
  }
}
