package bellavo.buffer;

import tangram.library.TngBuffer;

/**
 * Riadok tabuľky TNGSYS.TNGSCHEMAS: schéma informačného systému, jej názov a projekt ("???" neznámy).
 */
public class Tngschemas extends TngBuffer
{
  public String schema;
  public String name;
  public String project;

  @Override
  public String getTableName()
  {
    return "TNGSYS.TNGSCHEMAS";
  }

  @Override
  protected String getPrimaryKey()
  {
    return "schema";
  }
}
