package bellavo.buffer;

import tangram.library.TngBuffer;

/**
 * Riadok tabuľky TNGSYS.TNGLICENCE: licencia modulu pridelená prihlasovaciemu menu.
 */
public class Tnglicence extends TngBuffer
{
  public String loginname;
  public String licence;

  @Override
  public String getTableName()
  {
    return "TNGSYS.TNGLICENCE";
  }

  @Override
  protected String getPrimaryKey()
  {
    return "loginname";
  }
}
