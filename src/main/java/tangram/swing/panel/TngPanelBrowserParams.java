/*
 * Builds a panel with an order field above a scrolling filter panel, used as the
 * selection-condition page of a dialog. The order field's wizard opens the order panel as a modal
 * dialog and then redisplays its description. doBeforeShow turns the parent dialog's custom button
 * into a clear-condition button. When that custom action triggers doSave, the filter set is reset
 * and false is returned so the dialog stays open. The order panel must be non-null because jbInit
 * reads its description, while the filter panel may be null.
 */
package tangram.swing.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import tangram.filter.TngFilterSet;
import tangram.library.Nat;
import tangram.library.TngScroll;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.container.TngScrollPane;
import tangram.swing.icon.TngIcon;
import tangram.swing.valuable.TngValueAdapter;
import tangram.swing.valuable.TngValueWizardEvent;

public class TngPanelBrowserParams extends TngPanel
{
  private TngPanelOrder order;       //musi byt non null
  private TngPanelFilter filter;

///////////////////////////////////////////////////////////////////////////////

  private TngScrollPane filterScrollPane1 = new TngScrollPane();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel orderPanel = new JPanel();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private TngLabel orderLabel = new TngLabel();
  private TngFieldString orderField = new TngFieldString();

  ///////////////////////////////////////////////////////////////////////////////
  // KONSTRUKTORY
  ///////////////////////////////////////////////////////////////////////////////

  public TngPanelBrowserParams(TngPanelOrder order, TngPanelFilter filter)
  {
    // Both fields are assigned before jbInit, which reads them to fill the scroll pane and the
    // order field.
    this.order = order;
    this.filter = filter;
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      TngSwing.exceptionShow(e);
    }
  }

///////////////////////////////////////////////////////////////////////////////

  private void jbInit() throws Exception
  {
    this.setSize(new Dimension(400, 400));
    this.setMinimumSize(new Dimension(400, 0));
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("Výberová podmienka"));

    filterScrollPane1.setViewportBorder(BorderFactory.createEmptyBorder(6, 3, 6, 1));
    // The vertical scroll bar is always shown.
    filterScrollPane1.setVerticalScrollBarPolicy(filterScrollPane1.VERTICAL_SCROLLBAR_ALWAYS);
    orderPanel.setLayout(gridBagLayout2);
    orderPanel.setPreferredSize(new Dimension(0, 30));
    orderLabel.setText(Nat.x("Usporiadanie"));
    orderField.setValueWizard(true);
    orderField.addValueListener(new TngValueAdapter()
    {
      // Pressing the order field's wizard opens the order dialog instead of any default wizard
      // handling.
      public void valueWizard(TngValueWizardEvent e)
      {
        e.consume();
        orderButton_actionPerformed();
      }
    });
    orderPanel.add(orderLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    orderPanel.add(orderField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    this.add(orderPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    this.add(filterScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // With a null filter the scroll pane is still added but stays empty.
    if(filter != null)
      filterScrollPane1.getViewport().add(filter, null);

  //init values
    orderField.setString(order.getOrderDescription());

  //registracia scrollovania
    TngScroll.scrollRegister(filterScrollPane1);

  //optimise panel
    TngSwing.setOptimalSize(this);
  }

///////////////////////////////////////////////////////////////////////////////

  public boolean doBeforeShow()
  {
    // Expects the panel to sit in a TngDlg that offers a custom button, since neither the dialog
    // nor the button is checked for null here.
    TngDlg parent = getPanelDlgParent();
    TngButton button = parent.getCustomButton();
    button.setText(Nat.x("Vymazať podmienku"));
    button.setToolTipText(Nat.x("Vymazať výberovú podmienky <F8>"));
    button.setIcon(TngIcon.getIcon("toolbar/clear.png"));
    return true;
  }

///////////////////////////////////////////////////////////////////////////////

  private void orderButton_actionPerformed()
  {
    // The description is refreshed only when the modal order dialog returns true; otherwise the
    // field keeps its previous text.
    if(!TngDlg.runModal(order))
      return;

  //display data
    orderField.setString(order.getOrderDescription());
  }

  /**
   * Pri vlastnej akcii dialógu vymaže výberovú podmienku a dialóg ponechá otvorený.
   * @return boolean - true ak sa dialóg môže zatvoriť
   */
  public boolean doSave()
  {
    // isDlgCustomAction is true only when the parent dialog's save action is ACTION_CUSTOM; any
    // other save action lets the dialog close.
    if(isDlgCustomAction())
    {
      return doCustom();
    }
    return true;
  }

///////////////////////////////////////////////////////////////////////////////

  //vymaze vyberovu podmienku, dialog ostane otvoreny
  private boolean doCustom()
  {
    // Without a filter panel there is nothing to clear, but false is still returned.
    if(filter != null)
    {
      TngFilterSet filterSet = filter.getFilterSet();
      filterSet.reset();
      // The visualizers are refreshed after the reset so the panel shows the cleared values.
      filter.refreshVizualizers();
    }
    return false;
  }
}
