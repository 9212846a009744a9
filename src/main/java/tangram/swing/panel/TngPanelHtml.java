/*
 * Shows HTML read-only in a scrolling editor pane that fills the panel. The constructor builds the
 * layout once through jbInit and shows any failure through TngSwing.exceptionShow instead of
 * throwing it. setData then replaces the shown text and goes back to its start.
 */
package tangram.swing.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JEditorPane;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.container.TngScrollPane;

/**
 * Panel na zobrazenie HTML textu iba na čítanie. Nadpis sa nastavuje cez setTitle.
 */
public class TngPanelHtml extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngScrollPane jScrollPane1   = new TngScrollPane();
  private JEditorPane   jEditorPane1   = new JEditorPane();

  public TngPanelHtml()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Metóda nastaví zobrazovaný HTML text.
   * @param html - HTML text
   */
  public void setData(String html)
  {
    jEditorPane1.setText(html);
    // Putting the caret at 0 keeps the view at the beginning of the new text.
    jEditorPane1.setCaretPosition(0);
  }

  private void jbInit() throws Exception
  {
    setSize(new Dimension(600, 400));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Text"));

    // The content type is set before any setText, so later text is parsed as HTML rather than
    // shown as plain markup.
    jEditorPane1.setContentType("text/html");
    jEditorPane1.setEditable(false);
    jScrollPane1.getViewport().add(jEditorPane1, null);
    add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }
}
