package tangram.library;

/**
 * Národné texty. Zdrojové texty sú slovenské; tabuľka prekladov neexistuje, preto sa vracia
 * zdrojový text s doplnenými parametrami %1, %2, ...
 */
public final class Nat
{
  private Nat()
  {
  }

  /**
   * Preloží text a doplní parametre.
   * @param text text s parametrami %1..%n
   * @param args hodnoty parametrov (%1 = args[0])
   * @return výsledný text
   */
  public static String x(String text, Object... args)
  {
    return nox(text, args);
  }

  /**
   * Doplní parametre do textu bez prekladu.
   * @param text text s parametrami %1..%n
   * @param args hodnoty parametrov (%1 = args[0])
   * @return výsledný text
   */
  public static String nox(String text, Object... args)
  {
    if(text == null || args == null || args.length == 0)
      return text;
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while(i < text.length())
    {
      char c = text.charAt(i);
      int j = i + 1;
      while(c == '%' && j < text.length() && Character.isDigit(text.charAt(j)))
        j++;
      int index = j > i + 1 ? Integer.parseInt(text.substring(i + 1, j)) - 1 : -1;
      if(index >= 0 && index < args.length)
      {
        sb.append(String.valueOf(args[index]));
        i = j;
      }
      else
      {
        sb.append(c);
        i++;
      }
    }
    return sb.toString();
  }
}
