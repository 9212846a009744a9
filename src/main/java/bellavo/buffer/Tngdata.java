package bellavo.buffer;

import tangram.library.TngBuffer;
import tangram.library.TngConnection;

/**
 * Riadok tabuľky TNGSYS.TNGDATA: hodnota parametra pod kľúčom pre prihlasovacie meno a projekt
 * ("*" = pre všetky; pravidlá pre heslá majú namiesto mena názov svojej funkcie).
 */
public class Tngdata extends TngBuffer
{
  public String loginname;
  public String project;
  public String key;
  public String value;

  @Override
  public String getTableName()
  {
    return "TNGSYS.TNGDATA";
  }

  @Override
  protected String getPrimaryKey()
  {
    return "loginname";
  }

  /**
   * Načíta riadok podľa prihlasovacieho mena, projektu a kľúča.
   * @return false ak taký riadok nie je (polia ostanú nezmenené)
   */
  public boolean loadByMultiple(TngConnection conn, String loginname, String project, String key) throws Exception
  {
    return load(conn, "WHERE loginname=? AND project=? AND key=?", loginname, project, key);
  }
}
