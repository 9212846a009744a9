package tangram.swing.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import tangram.library.Nat;
import tangram.library.TngOrderNamed;
import tangram.swing.TngSwing;
import tangram.swing.component.TngCheckBox;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngLabel;

/**
 * Choice of one of the named orders, also reversed. The choice is taken on confirmation (doSave).
 */
public class TngPanelOrder extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabel1 = new TngLabel();
  private TngComboBox jOrders = new TngComboBox();
  private TngCheckBox jOrderReverse = new TngCheckBox();

  private TngOrderNamed[] orders = new TngOrderNamed[0];
  // zvolene usporiadanie (ORDER BY)
  private String order;

  public TngPanelOrder()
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

  private void jbInit() throws Exception
  {
    this.setSize(new Dimension(360, 70));
    this.setLayout(gridBagLayout1);
    this.setTitle(Nat.x("Usporiadanie"));
    jLabel1.setText(Nat.x("Usporiadať podľa"));
    jLabel1.setLabelFor(jOrders);
    jOrderReverse.setText(Nat.x("Zostupne"));
    this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    this.add(jOrders, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    this.add(jOrderReverse, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * @param orders named orders offered
   * @param order present ORDER BY; it selects the named order it equals, or that order reversed
   */
  public void setData(TngOrderNamed[] orders, String order)
  {
    this.orders = (orders == null) ? new TngOrderNamed[0] : orders;
    this.order = order;
    jOrders.removeAllItems();
    for(TngOrderNamed o : this.orders)
      jOrders.addItem(o);
    jOrders.setSelectedIndex(-1);
    jOrderReverse.setSelected(false);
    for(int i = 0; i < this.orders.length; i++)
    {
      String named = normalize(this.orders[i].getOrder());
      if(named.equals(normalize(order)))
      {
        jOrders.setSelectedIndex(i);
        break;
      }
      if(normalize(reverse(this.orders[i].getOrder())).equals(normalize(order)))
      {
        jOrders.setSelectedIndex(i);
        jOrderReverse.setSelected(true);
        break;
      }
    }
    boolean enabled = this.orders.length != 0;
    jOrders.setEnabled(enabled);
    jOrderReverse.setEnabled(enabled);
  }

  /** @return chosen ORDER BY, or the one given to setData while nothing else was chosen */
  public String getOrder()
  {
    return order;
  }

  /**
   * @return name of the chosen order (", zostupne" when reversed), the ORDER BY itself when it is
   *         not a named order, "" when there is none
   */
  public String getOrderDescription()
  {
    int i = jOrders.getSelectedIndex();
    if(i < 0)
      return (order == null) ? "" : order;
    String description = orders[i].getName();
    if(jOrderReverse.isSelected())
      description += ", " + Nat.x("zostupne");
    return description;
  }

  public boolean doSave()
  {
    int i = jOrders.getSelectedIndex();
    if(i >= 0)
    {
      String o = orders[i].getOrder();
      order = jOrderReverse.isSelected() ? reverse(o) : o;
    }
    return true;
  }

  /** A cancelled dialog leaves the choice as it was. */
  public boolean doCancel()
  {
    setData(orders, order);
    return true;
  }

  /**
   * Reverses every item of an ORDER BY list: "A,B DESC" gives "A DESC,B ASC".
   */
  static String reverse(String order)
  {
    if(order == null)
      return null;
    StringBuilder sb = new StringBuilder();
    for(String item : order.split(","))
    {
      String s = item.trim();
      String upper = s.toUpperCase();
      if(upper.endsWith(" DESC"))
        s = s.substring(0, s.length() - 5).trim() + " ASC";
      else if(upper.endsWith(" ASC"))
        s = s.substring(0, s.length() - 4).trim() + " DESC";
      else
        s = s + " DESC";
      if(sb.length() > 0)
        sb.append(',');
      sb.append(s);
    }
    return sb.toString();
  }

  /** ORDER BY list in upper case without spaces around commas and without the default ASC. */
  private static String normalize(String order)
  {
    if(order == null)
      return "";
    StringBuilder sb = new StringBuilder();
    for(String item : order.split(","))
    {
      String s = item.trim().replaceAll("\\s+", " ").toUpperCase();
      if(s.endsWith(" ASC"))
        s = s.substring(0, s.length() - 4);
      if(sb.length() > 0)
        sb.append(',');
      sb.append(s);
    }
    return sb.toString();
  }
}
