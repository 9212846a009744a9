package tangram.library;

/**
 * Základ vyrovnávacích pamätí riadkov databázových tabuliek: verejné polia potomka sú stĺpce
 * tabuľky getTableName().
 */
public abstract class TngBuffer
{
  /** @return meno tabuľky aj so schémou */
  public abstract String getTableName();
}
