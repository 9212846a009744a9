package bellavo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import bellavo.library.TngSchemaSysImpl;

import tangram.library.TngConnection;

/**
 * Nastavenia aplikácie zo súboru (Java properties) a spojenie správcu s databázou.
 * Kľúče: url, user, password (spojenie JDBC), rolePrefix, dirDm, dirExport.
 */
public class AppResources
{
  private final Properties settings = new Properties();
  private final TngConnection conn;
  private final TngSchemaSysImpl tngSysSchema;

  /**
   * Načíta nastavenia; spojenie sa otvorí až metódou connect().
   * @param settingsFile súbor s nastaveniami
   * @throws IOException súbor nemožno prečítať
   */
  public AppResources(String settingsFile) throws IOException
  {
    try(InputStream in = new FileInputStream(settingsFile))
    {
      settings.load(in);
    }
    conn = new TngConnection(settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"));
    tngSysSchema = new TngSchemaSysImpl(conn);
  }

  /** @return spojenie správcu s databázou */
  public TngConnection getConn()
  {
    return conn;
  }

  /** @return evidencia informačného systému v schéme TNGSYS (cez spojenie správcu) */
  public TngSchemaSysImpl getTngSysSchema()
  {
    return tngSysSchema;
  }

  /** @return predpona názvov rolí, môže byť null */
  public String getRolePrefix()
  {
    return settings.getProperty("rolePrefix");
  }

  /** @return adresár súborov dátového modelu (*.dm) */
  public String getDirDm()
  {
    return settings.getProperty("dirDm");
  }

  /** @return predvolený adresár exportu a importu */
  public String getDirExport()
  {
    return settings.getProperty("dirExport");
  }
}
