/*
 * Asks whether an already open window should be brought forward or a new one created. setData puts
 * the window title into a read-only text area. doBeforeShow renames the parent dialog's custom
 * button to activate and its OK button to create new. doSave records which of those two buttons
 * closed the dialog, and the caller reads the choice from isActivationSet.
 */
package tangram.swing.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.SwingConstants;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;
import tangram.swing.component.field.TngFieldArea;
import tangram.swing.container.TngScrollPane;

/**
 * Panel, ktory sa opyta, ci aktivovat uz otvorene okno alebo vytvorit nove.
 */
public class TngPanelMdiChildActivation extends TngPanel
{
  private GridBagLayout     gridBagLayout1 = new GridBagLayout();
  private TngLabel          jLabel1        = new TngLabel();
  private TngScrollPane     jScrollPane1   = new TngScrollPane();
  private TngFieldArea        jTextArea1     = new TngFieldArea();
  /**
   * Stays true until doSave runs, so the default answer is to activate.
   */
  private boolean isActivationSet = true;

  public TngPanelMdiChildActivation()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Replaces the placeholder text set in jbInit, so call it after construction.
   */
  public void setData(String title)
  {
    jTextArea1.setString(Nat.x("Okno '%1' je už otvorené", title));
  }

  @Override
  public boolean doBeforeShow()
  {
    // Without a parent dialog there are no buttons to rename, and the panel refuses to be shown.
    TngDlg parent = getPanelDlgParent();
    if(parent == null) return false;

    TngButton customButton = parent.getCustomButton();
          customButton.setText(Nat.x("Aktivovať"));
          customButton.setFocusable(true);
    TngButton       okButton = parent.getOkButton();
          okButton.setText(Nat.x("Vytvoriť nové"));

    return true;
  }

  private void jbInit() throws Exception
  {
          setTitle(Nat.x("Pozor"));

          setSize(new Dimension(371, 71));
          setLayout(gridBagLayout1);

          jTextArea1.setString(Nat.nox("Okno je už otvorené"));
    jTextArea1.setEditable(false);
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jTextArea1.setRows(4);

          jLabel1.setText(Nat.x("Želáte si ho aktivovať alebo chcete vytvoriť nové okno?"));
          jLabel1.setHorizontalAlignment(SwingConstants.LEFT);

          // The question sits in row 2 across both columns, below the scroll pane in row 0, which
          // takes all spare space.
          add(jLabel1, new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    jScrollPane1.getViewport().add(jTextArea1, null);
    add(jScrollPane1, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));

			 TngSwing.setOptimalHeight(this);
  }

  public boolean isActivationSet()
  {
    return isActivationSet;
  }

  @Override
  public boolean doSave()
  {
    // True when the custom (activate) button triggered the save, false when OK (create new) did.
    isActivationSet = isDlgCustomAction();
    getPanelDlgParent().setSaved();
    return true;
  }

}
