package bellavo;

/**
 * Názov a verzia aplikácie pre okno "O programe".
 */
public class AppInfo
{
  public String getName()
  {
    return "Bellavo";
  }

  public String getVersion()
  {
    return "1.0";
  }
}
