package tangram.swing.panel;

import tangram.exception.TngExceptionSql;

/**
 * Panel s chybou databázy: správa, SQL príkaz, pri ktorom nastala, a zásobník.
 */
public class TngPanelExceptionSql extends TngPanelException
{
  public TngPanelExceptionSql()
  {
  }

  /**
   * Metóda nastaví zobrazovanú chybu databázy.
   * @param title - nadpis, null = "Chyba"
   * @param e - výnimka s SQL príkazom
   */
  public void setData(String title, TngExceptionSql e)
  {
    setData(title, e, e.getSql());
  }
}
