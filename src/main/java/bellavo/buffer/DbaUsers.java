package bellavo.buffer;

import tangram.library.TngBuffer;

/**
 * Riadok pohľadu DBA_USERS: stav účtu, profil a tabuľkové priestory databázového používateľa.
 */
public class DbaUsers extends TngBuffer
{
  public String accountStatus;
  public String profile;
  public String defaultTablespace;
  public String temporaryTablespace;

  @Override
  public String getTableName()
  {
    return "DBA_USERS";
  }

  @Override
  protected String getPrimaryKey()
  {
    return "username";
  }

  /** @return true pre uzamknutý účet (LOCKED, LOCKED(TIMED), EXPIRED &amp; LOCKED...) */
  public boolean isLocked()
  {
    return accountStatus != null && accountStatus.contains("LOCKED");
  }
}
