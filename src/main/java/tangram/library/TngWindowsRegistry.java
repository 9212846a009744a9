package tangram.library;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reading of the Windows registry (through the system's "reg query").
 */
public final class TngWindowsRegistry
{
  // HKEY_CURRENT_USER a HKEY_LOCAL_MACHINE podla cisel z Windows API
  private static final int HKEY_CURRENT_USER = 0x80000001;
  private static final int HKEY_LOCAL_MACHINE = 0x80000002;

  private TngWindowsRegistry()
  {
  }

  /**
   * @param hkey root key, HKEY_CURRENT_USER (0x80000001) or HKEY_LOCAL_MACHINE (0x80000002)
   * @param key path of the key under the root
   * @param valueName name of a REG_SZ value
   * @return the value, null when it is not there
   */
  public static String getKeySz(int hkey, String key, String valueName) throws Exception
  {
    String root = (hkey == HKEY_LOCAL_MACHINE) ? "HKLM" : (hkey == HKEY_CURRENT_USER) ? "HKCU" : null;
    if (root == null)
      throw new IllegalArgumentException(Nat.x("Nepodporovaný koreň registra: %1", Integer.toHexString(hkey)));
    Process process = new ProcessBuilder("reg", "query", root + "\\" + key, "/v", valueName).redirectErrorStream(true).start();
    String value = null;
    try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream())))
    {
      // riadok hodnoty: "    <meno>    REG_SZ    <hodnota>"
      for (String line = in.readLine(); line != null; line = in.readLine())
      {
        int i = line.indexOf("REG_SZ");
        if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase(valueName))
          value = line.substring(i + "REG_SZ".length()).trim();
      }
    }
    process.waitFor();
    return value;
  }
}
