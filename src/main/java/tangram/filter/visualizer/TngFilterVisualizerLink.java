/*
 * Wraps a SQL link field as a filter item's editor, switching it into filter mode on construction
 * and mapping its text to and from the filter value.
 */
package tangram.filter.visualizer;

import javax.swing.JComponent;

import tangram.swing.component.field.TngFieldLinkSql;

/**
 * Wrapper okolo field reprezentucioceho komponentu filter itemu
 *
 */
public class TngFilterVisualizerLink extends TngFilterVisualizer<String> {
  
  // field komponent reprezentujuci link
  private TngFieldLinkSql field;

  
  public TngFilterVisualizerLink(TngFieldLinkSql field) {
    this.field = field;
    field.setFilterLink(true);
  }
  
  
  @Override
  public JComponent getComponent() {
    return field;
  }

  @Override
  public String getValue() {
    String s = field.getText();
    // Empty text is reported as null, so the item sees no value.
    if(s.length() == 0) { return null; }
    return s;
  }

  @Override
  public void setValue(String value) {
    field.setString(value);
  }

  @Override
  public void setEditable(boolean editable) {
    field.setEnabled(editable);
  }

}
