package bellavo.buffer;

import tangram.library.TngBuffer;

/**
 * Riadok tabuľky TNGSYS.TNGACCESS: prístup prihlasovacieho mena ku schéme (alebo "*"+projekt).
 */
public class Tngaccess extends TngBuffer
{
  public String loginname;
  public String schema;

  @Override
  public String getTableName()
  {
    return "TNGSYS.TNGACCESS";
  }

  @Override
  protected String getPrimaryKey()
  {
    return "loginname";
  }
}
