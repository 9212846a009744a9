package tangram.library;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Licencia projektu podľa licenčného kľúča.
 * <p>
 * Licenčný kľúč je jeden riadok v tvare <code>údaje|podpis</code>:
 * <ul>
 * <li>údaje sú polia oddelené znakom ';': <code>PROJEKT;ID;PRÍSTUPOVÝ KÓD;VERZIA;DÁTUM;polia projektu</code>,
 * kde PROJEKT je EKO alebo EDS, ID je ID databázy (createDatabaseId), VERZIA je celé číslo
 * (0 = neobmedzene) a DÁTUM je vo formáte yyyyMMdd (prázdny = neobmedzene);
 * polia projektu EKO: <code>EOS;EKO;SKL;RS;FIN;FAP;POS;OBJ;KAL;ASE;PED;EDI</code> (počty, RS 0/1),
 * polia projektu EDS: <code>KARTY;DVERE;EDS</code> (počty);</li>
 * <li>podpis je podpis Ed25519 údajov (UTF-8) v Base64, ktorý vydáva vydavateľ licencií svojím
 * súkromným kľúčom; tu sa overuje len verejným kľúčom {@link #PUBLIC_KEY}.</li>
 * </ul>
 * Súbor s licenciami (ID.lic) obsahuje kľúče po jednom na riadok.
 */
public abstract class TngLicence2
{
  /** Verejný kľúč vydavateľa licencií (Ed25519, X.509 v Base64). */
  private static final String PUBLIC_KEY = "MCowBQYDK2VwAyEAz4qhnNypgbb3XjqBpuFtKI5syCvhzO3bvCC93uo7OAU=";

  /** Počet spoločných polí údajov kľúča. */
  protected static final int FIELDS_COMMON = 5;

  public String id;
  public String access;
  /** Verzia do, 0 = neobmedzene. */
  public int version;
  /** Dátum do, null = neobmedzene. */
  public Date date;

  private String error = Nat.x("Licencia nie je zaregistrovaná");

  /** @return projekt licencie (EKO, EDS) */
  protected abstract String getProject();

  /**
   * Prevezme polia projektu.
   * @param fields všetky polia údajov kľúča
   */
  protected abstract void setFields(String[] fields);

  /**
   * @param conn spojenie
   * @return ID databázy z V$DATABASE
   */
  public static String createDatabaseId(TngConnection conn) throws Exception
  {
    return String.valueOf(((Number)conn.queryObject("select dbid from v$database")).longValue());
  }

  /**
   * @param content obsah súboru s licenciami
   * @return neprázdne riadky obsahu (kľúče)
   */
  public static String[] splitKeys(String content)
  {
    return TngUtilities.strTokenizeNotNull(content, '\n');
  }

  /**
   * @param key licenčný kľúč
   * @return true, ak podpis kľúča platí pre jeho údaje
   */
  public static boolean verifyKey(String key)
  {
    try
    {
      int i = key.lastIndexOf('|');
      PublicKey publicKey = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
      Signature signature = Signature.getInstance("Ed25519");
      signature.initVerify(publicKey);
      signature.update(key.substring(0, i).getBytes(StandardCharsets.UTF_8));
      return signature.verify(Base64.getDecoder().decode(key.substring(i + 1).trim()));
    }
    catch(Exception e)
    {
      return false;
    }
  }

  /** @return projekt, pre ktorý je kľúč určený */
  public static String getProjectFromKey(String key)
  {
    return getFields(key)[0];
  }

  /** @return ID databázy, pre ktorú je kľúč určený */
  public static String getIdFromKey(String key)
  {
    String[] fields = getFields(key);
    return fields.length > 1 ? fields[1] : "";
  }

  /** @return polia údajov kľúča */
  private static String[] getFields(String key)
  {
    int i = key.lastIndexOf('|');
    return (i < 0 ? key : key.substring(0, i)).split(";", -1);
  }

  /**
   * Nastaví licenciu podľa kľúča; chybu kľúča vráti potom getError().
   * @param key licenčný kľúč
   */
  public void setKey(String key)
  {
    error = Nat.x("Licenčný kľúč je chybný");
    if(!verifyKey(key))
      return;
    String[] fields = getFields(key);
    if(!getProject().equals(fields[0]))
    {
      error = Nat.x("Licenčný kľúč je určený pre projekt %1", fields[0]);
      return;
    }
    try
    {
      id = fields[1];
      access = fields[2];
      version = Integer.parseInt(fields[3]);
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
      format.setLenient(false);
      date = TngUtilities.isEmpty(fields[4]) ? null : format.parse(fields[4]);
      setFields(fields);
      error = null;
    }
    catch(Exception e)
    {
      TngUtilities.exceptionLog(e);
    }
  }

  /** @return chyba licencie alebo null pre platný kľúč */
  public String getError()
  {
    return error;
  }
}
