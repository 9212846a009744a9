package tangram.library;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Všeobecné pomocné metódy knižnice: parametre aplikácie, log, reťazce, dátumy a čísla.
 */
public final class TngUtilities
{
  /** Názov aplikácie (titulok hlásení). */
  public static String application = "";
  /** Argumenty aplikácie; po initialize nie sú null. */
  public static String[] applicationArgs = new String[0];

  /** Formát dátumu aplikácie. */
  private static final String DATE_FORMAT = "dd.MM.yyyy";

  private TngUtilities()
  {
  }

  /**
   * Uloží názov a argumenty aplikácie.
   * @param application názov aplikácie
   * @param args argumenty príkazového riadku
   */
  public static void initialize(String application, String[] args)
  {
    TngUtilities.application = application;
    TngUtilities.applicationArgs = args == null ? new String[0] : args;
  }

  /**
   * Hodnota argumentu aplikácie zadaného ako "meno" alebo "meno=hodnota".
   * @param arg meno argumentu
   * @param def hodnota, keď argument nie je zadaný
   * @return "" pre argument bez hodnoty, jeho hodnotu, inak def
   */
  public static String getArgumentString(String arg, String def)
  {
    for(String a : applicationArgs)
    {
      if(a.equals(arg))
        return "";
      if(a.startsWith(arg + "="))
        return a.substring(arg.length() + 1);
    }
    return def;
  }

//-----------------------------------------------------------------------------
// LOG
//-----------------------------------------------------------------------------

  /** Zapíše chybový riadok do logu aplikácie. */
  public static void errorLog(String text)
  {
    System.err.println(dateTimeToStr(new Date(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")) + " " + application + ": " + text);
  }

  /** Zapíše výnimku so zásobníkom do logu aplikácie. */
  public static void exceptionLog(Throwable e)
  {
    errorLog(exceptionText(e));
  }

  /** @return text výnimky so zásobníkom */
  public static String exceptionText(Throwable e)
  {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /** @return jednoduchý názov triedy objektu, "---" pre null */
  public static String getClassName(Object o)
  {
    return o == null ? "---" : o.getClass().getSimpleName();
  }

  /** @return balík triedy objektu, "---" pre null */
  public static String getPackageName(Object o)
  {
    return o == null ? "---" : o.getClass().getPackageName();
  }

//-----------------------------------------------------------------------------
// RETAZCE
//-----------------------------------------------------------------------------

  /** @return true pre null alebo prázdny reťazec */
  public static boolean isEmpty(String s)
  {
    return s == null || s.length() == 0;
  }

  /** Uloží text do systémovej schránky. */
  public static void setClipboard(String text)
  {
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
  }

  /** @return reťazec bez posledných n znakov */
  public static String strCutEnd(String s, int n)
  {
    return s.length() <= n ? "" : s.substring(0, s.length() - n);
  }

  /**
   * Spojí dva reťazce oddeľovačom; oddeľovač len ak sú oba neprázdne, null časti sa vynechajú.
   */
  public static String strExt(String a, String sep, String b)
  {
    if(isEmpty(a))
      return b == null ? "" : b;
    if(isEmpty(b))
      return a;
    return a + sep + b;
  }

  /** @return najviac prvých n znakov reťazca */
  public static String strLeft(String s, int n)
  {
    return s.length() <= n ? s : s.substring(0, n);
  }

  /** @return reťazec doplnený zľava znakom c na dĺžku len */
  public static String strPadLeft(String s, int len, char c)
  {
    StringBuilder sb = new StringBuilder();
    for(int i = s.length(); i < len; i++)
      sb.append(c);
    return sb.append(s).toString();
  }

  /** @return časti reťazca oddelené znakom sep; nikdy null */
  public static String[] strTokenizeNotNull(String s, char sep)
  {
    String[] tokens = strTokenizeOrNull(s, sep);
    return tokens == null ? new String[0] : tokens;
  }

  /** @return neprázdne časti reťazca oddelené znakom sep; null pre null alebo prázdny reťazec */
  public static String[] strTokenizeOrNull(String s, char sep)
  {
    if(isEmpty(s))
      return null;
    List<String> tokens = new ArrayList<String>();
    for(String t : s.split(java.util.regex.Pattern.quote(String.valueOf(sep))))
      if(t.trim().length() > 0)
        tokens.add(t.trim());
    return tokens.toArray(new String[0]);
  }

//-----------------------------------------------------------------------------
// DATUMY A CISLA
//-----------------------------------------------------------------------------

  /** @return dátum vo formáte f */
  public static String dateTimeToStr(Date d, SimpleDateFormat f)
  {
    return f.format(d);
  }

  /** @return dátum vo formáte aplikácie, "" pre null */
  public static String dateToStr(Date d)
  {
    return d == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(d);
  }

  /** @return dátum z reťazca vo formáte aplikácie, null ak ho nemožno prečítať */
  public static Date strToDate(String s)
  {
    if(isEmpty(s))
      return null;
    try
    {
      SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
      f.setLenient(false);
      return f.parse(s.trim());
    }
    catch(ParseException e)
    {
      return null;
    }
  }

  /** @return číslo z reťazca (aj s desatinnou čiarkou), null pre null alebo nečíselný reťazec */
  public static BigDecimal stringToNumber(String s)
  {
    if(isEmpty(s))
      return null;
    try
    {
      return new BigDecimal(s.trim().replace(" ", "").replace(',', '.'));
    }
    catch(NumberFormatException e)
    {
      return null;
    }
  }

  /** @return b, alebo nula pre null */
  public static BigDecimal numberOrZero(BigDecimal b)
  {
    return b == null ? BigDecimal.ZERO : b;
  }
}
