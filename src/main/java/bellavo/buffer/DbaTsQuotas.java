package bellavo.buffer;

import java.math.BigDecimal;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/**
 * Riadok pohľadu DBA_TS_QUOTAS: kvóta používateľa na tabuľkovom priestore (MAX_BYTES -1 = neobmedzená).
 */
public class DbaTsQuotas extends TngBuffer
{
  public BigDecimal maxBytes;

  @Override
  public String getTableName()
  {
    return "DBA_TS_QUOTAS";
  }

  @Override
  protected String getPrimaryKey()
  {
    return "username";
  }

  /**
   * Načíta kvótu používateľa na tabuľkovom priestore.
   * @return false ak používateľ na ňom kvótu nemá
   */
  public boolean loadByTablespace(TngConnection conn, String user, String tablespace) throws Exception
  {
    return load(conn, "WHERE username=? AND tablespace_name=?", user, tablespace);
  }

  /** @return true pre neobmedzenú kvótu */
  public boolean isUnlimited()
  {
    return maxBytes != null && maxBytes.signum() < 0;
  }
}
