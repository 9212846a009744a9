package bellavo.buffer;

import tangram.library.TngBuffer;

/**
 * Riadok tabuľky TNGSYS.TNGLOGINS: prihlasovacie meno s údajmi o používateľovi a typom účtu
 * (WORK: T používateľ Tangramu, S systémový používateľ, 0 iný používateľ).
 */
public class Tnglogins extends TngBuffer
{
  public String loginname;
  public String fullname;
  public String workplace;
  public String phone;
  public String email;
  public String smtp_user;
  public String work;

  @Override
  public String getTableName()
  {
    return "TNGSYS.TNGLOGINS";
  }

  @Override
  protected String getPrimaryKey()
  {
    return "loginname";
  }
}
