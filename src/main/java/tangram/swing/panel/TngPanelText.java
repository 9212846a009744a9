/*
 * Shows plain text read-only in a monospaced text area inside a scroll pane that fills the panel.
 * The constructor builds the layout once through jbInit and shows any failure through
 * TngSwing.exceptionShow rather than throwing it. setData replaces the text and moves back to its
 * start.
 */
package tangram.swing.panel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.component.field.TngFieldArea;
import tangram.swing.container.TngScrollPane;

/**
 * Panel na zobrazenie textu iba na čítanie. Nadpis sa nastavuje cez setTitle.
 */
public class TngPanelText extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngScrollPane jScrollPane1   = new TngScrollPane();
  private TngFieldArea  jTextArea1     = new TngFieldArea();

  public TngPanelText()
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
   * Metóda nastaví zobrazovaný text.
   * @param text - text
   */
  public void setData(String text)
  {
    jTextArea1.setString(text);
    // The caret at 0 keeps the view on the first line of the new text.
    jTextArea1.setCaretPosition(0);
  }

  private void jbInit() throws Exception
  {
    setSize(new Dimension(600, 400));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Text"));

    jTextArea1.setEditable(false);
    // neproporcionalne pismo - zobrazuju sa aj SQL prikazy
    jTextArea1.setFont(new Font(Font.MONOSPACED, Font.PLAIN, jTextArea1.getFont().getSize()));
    jScrollPane1.getViewport().add(jTextArea1, null);
    // Weights of 1 with BOTH fill let the scroll pane take all the panel's space, starting from
    // the 600 x 400 set above.
    add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }
}
