package tangram.dm;

import java.math.BigDecimal;

/**
 * Verzia šablóny dátového modelu, napr. "1.01". Porovnáva sa ako číslo (1.0 = 1.00), lebo tabuľka
 * VERZIE schémy ju drží ako číslo; toString vracia text, z ktorého vznikla.
 */
public class Version implements Comparable<Version>
{
  private final String text;
  private final BigDecimal number;

  /**
   * @param text verzia ako desatinné číslo
   * @throws NumberFormatException text nie je číslo
   */
  public Version(String text)
  {
    this.text = text;
    this.number = new BigDecimal(text.trim());
  }

  /** @return verzia ako číslo */
  public BigDecimal getNumber()
  {
    return number;
  }

  @Override
  public int compareTo(Version version)
  {
    return number.compareTo(version.number);
  }

  @Override
  public String toString()
  {
    return text;
  }
}
