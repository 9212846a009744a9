/*
 * Shows a throwable's message, an optional SQL statement and its stack trace in three read-only
 * text areas stacked in one grid column. setData fills the areas and shows the SQL row only when
 * it gets a statement. Inside a TngDlg, doBeforeShow claims and relabels the dialog's custom
 * button. doSave reacts only to that button: it copies the texts to the clipboard and fails on
 * purpose, so the dialog stays open.
 */
package tangram.swing.panel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.PrintWriter;
import java.io.StringWriter;

import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;
import tangram.swing.component.field.TngFieldArea;
import tangram.swing.container.TngScrollPane;

/**
 * Panel so správou výnimky a jej zásobníkom. The dialog's custom button copies the whole text to
 * the clipboard.
 */
public class TngPanelException extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel      jLabelMessage  = new TngLabel();
  private TngScrollPane jScrollMessage = new TngScrollPane();
  private TngFieldArea  jMessage       = new TngFieldArea();
  private TngLabel      jLabelSql      = new TngLabel();
  private TngScrollPane jScrollSql     = new TngScrollPane();
  private TngFieldArea  jSql           = new TngFieldArea();
  private TngLabel      jLabelStack    = new TngLabel();
  private TngScrollPane jScrollStack   = new TngScrollPane();
  private TngFieldArea  jStack         = new TngFieldArea();

  public TngPanelException()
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
   * Metóda nastaví zobrazovanú výnimku.
   * @param title - nadpis, null = "Chyba"
   * @param e - výnimka
   */
  public void setData(String title, Throwable e)
  {
    setData(title, e, null);
  }

  /**
   * Metóda nastaví zobrazovanú výnimku a SQL príkaz, pri ktorom nastala.
   * @param title - nadpis, null = "Chyba"
   * @param e - výnimka
   * @param sql - SQL príkaz, null alebo prázdny = bez SQL
   */
  protected void setData(String title, Throwable e, String sql)
  {
    setTitle(title == null ? Nat.x("Chyba") : title);

    // Without a message the area falls back to toString, which still names the exception class.
    String message = e.getMessage();
    jMessage.setString(message == null ? e.toString() : message);
    // Moves the caret back to the start so the scroll pane shows the first line of the text.
    jMessage.setCaretPosition(0);

    // The label and the scroll pane are toggled together so the whole row drops out of the GridBag
    // layout.
    boolean hasSql = !TngUtilities.isEmpty(sql);
    jLabelSql.setVisible(hasSql);
    jScrollSql.setVisible(hasSql);
    // Cleared when hidden, so a statement from an earlier setData call cannot linger in the area.
    jSql.setString(hasSql ? sql : "");
    jSql.setCaretPosition(0);

    // printStackTrace writes into the StringWriter, so the whole trace becomes one string.
    StringWriter stack = new StringWriter();
    e.printStackTrace(new PrintWriter(stack));
    jStack.setString(stack.toString());
    jStack.setCaretPosition(0);
  }

  @Override
  public boolean doBeforeShow()
  {
    // Calling getCustomButton marks the button as taken; without that call, TngDlg.execute removes
    // the button from the default dialog. A null parent means there is no dialog button to
    // relabel.
    TngDlg parent = getPanelDlgParent();
    if(parent != null && parent.getCustomButton() != null)
    {
      // The second call returns the same button as the check above.
      TngButton bCustom = parent.getCustomButton();
      bCustom.setText(Nat.x("Kopírovať"));
      bCustom.setToolTipText(Nat.x("Kopírovať text chyby do schránky"));
    }
    return true;
  }

  /**
   * Vlastná akcia dialógu skopíruje text chyby do schránky, dialóg ostane otvorený.
   */
  @Override
  public boolean doSave()
  {
    // OK has nothing to store here, so it succeeds and the dialog closes.
    if(!isDlgCustomAction())
      return true;

    StringBuilder text = new StringBuilder();
    text.append(getTitle()).append("\n").append(jMessage.getString()).append("\n");
    // The SQL is copied only when its row is visible, that is, when setData got a statement.
    if(jScrollSql.isVisible())
      text.append("\n").append(jSql.getString()).append("\n");
    text.append("\n").append(jStack.getString());
    TngUtilities.setClipboard(text.toString());
    // Returning false makes the save fail, so TngDlg leaves the dialog open after the copy.
    return false;
  }

  private void jbInit() throws Exception
  {
    // TngDlg and TngMdiMain turn this size into the preferred size when none has been set.
    setSize(new Dimension(640, 420));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Chyba"));

    jLabelMessage.setText(Nat.x("Správa"));
    jLabelSql.setText(Nat.x("SQL príkaz"));
    jLabelStack.setText(Nat.x("Podrobnosti"));

    jMessage.setEditable(false);
    jMessage.setLineWrap(true);
    jMessage.setWrapStyleWord(true);
    jMessage.setRows(3);
    jSql.setEditable(false);
    jSql.setLineWrap(true);
    jSql.setRows(3);
    jStack.setEditable(false);
    // A monospaced font keeps stack frames and SQL aligned, at the size of the area's current
    // font.
    Font mono = new Font(Font.MONOSPACED, Font.PLAIN, jStack.getFont().getSize());
    jSql.setFont(mono);
    jStack.setFont(mono);

    jScrollMessage.getViewport().add(jMessage, null);
    jScrollSql.getViewport().add(jSql, null);
    jScrollStack.getViewport().add(jStack, null);
    // The SQL row stays hidden until setData supplies a statement.
    jLabelSql.setVisible(false);
    jScrollSql.setVisible(false);

    add(jLabelMessage, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    // Row weights 0.3, 0.3 and 1 share extra height, so with all rows shown, 160 spare pixels give
    // 30 to the message, 30 to the SQL and 100 to the stack.
    add(jScrollMessage, new GridBagConstraints(0, 1, 1, 1, 1, 0.3, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    add(jLabelSql, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    add(jScrollSql, new GridBagConstraints(0, 3, 1, 1, 1, 0.3, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    add(jLabelStack, new GridBagConstraints(0, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    add(jScrollStack, new GridBagConstraints(0, 5, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }
}
