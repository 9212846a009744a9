package tangram.library;

import java.awt.Desktop;
import java.net.URI;

/**
 * Otvorenie adresy v systémovom prehliadači.
 */
public final class TngBrowser
{
  private TngBrowser()
  {
  }

  /**
   * Otvorí adresu v systémovom prehliadači; chybu len zapíše do logu.
   * @param url adresa
   */
  public static void displayURL(String url)
  {
    try
    {
      Desktop.getDesktop().browse(new URI(url));
    }
    catch(Exception e)
    {
      TngUtilities.exceptionLog(e);
    }
  }
}
