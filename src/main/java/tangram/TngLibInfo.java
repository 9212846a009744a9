package tangram;

/**
 * Údaje o knižnici tangram pre okno "O programe".
 */
public final class TngLibInfo
{
  private TngLibInfo()
  {
  }

  /** @return názov knižnice */
  public static String getName()
  {
    return "Tangram";
  }

  /** @return verzia knižnice */
  public static String getVersion()
  {
    return "4.0";
  }

  /** @return označenie zostavy knižnice */
  public static String getBuild()
  {
    return "2026.12";
  }
}
