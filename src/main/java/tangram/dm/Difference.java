package tangram.dm;

import tangram.library.Nat;

/**
 * Jedna zmena schémy vykonaná pri upgrade alebo oprave: akcia, objekt, ktorého sa týka, a príkaz
 * DDL, ktorý ju vykonal (infoText). Akcie DROP_TABLE a DROP_COLUMN niečo odstraňujú.
 */
public class Difference
{
  public static final int CREATE_TABLE = 1;
  public static final int DROP_TABLE   = 2;
  public static final int ADD_COLUMN   = 3;
  public static final int DROP_COLUMN  = 4;

  /** akcia, 0 = len text */
  public int action;
  /** tabuľka alebo tabuľka.stĺpec */
  public String object;
  /** vykonaný príkaz DDL, pri akcii 0 ľubovoľný text */
  public String infoText;

  /**
   * Text pre zoznam zmien: akcia s objektom, pri akcii 0 samotný infoText.
   */
  @Override
  public String toString()
  {
    switch(action)
    {
      case CREATE_TABLE: return Nat.x("Pridaná tabuľka %1", object);
      case DROP_TABLE:   return Nat.x("Zrušená tabuľka %1", object);
      case ADD_COLUMN:   return Nat.x("Pridaný stĺpec %1", object);
      case DROP_COLUMN:  return Nat.x("Zrušený stĺpec %1", object);
      default:           return infoText;
    }
  }
}
