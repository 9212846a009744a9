package tangram.library;

/**
 * Položka číselníka: kód (primárny kľúč XX) a názov. Tabuľku číselníka dáva potomok v getTableName().
 */
public class TngBufferUni extends TngBuffer
{
  public String xx;
  public String nazov;

  @Override
  public String getTableName()
  {
    throw new UnsupportedOperationException(Nat.x("Položka číselníka nemá určenú tabuľku"));
  }

  @Override
  protected String getPrimaryKey()
  {
    return "xx";
  }
}
