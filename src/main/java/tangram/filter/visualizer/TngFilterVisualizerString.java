/*
 * Editor of a string filter item that passes values straight to and from a TngFieldString.
 * getValue hands null to getStringDef, and setEditable switches editing of the field.
 */
package tangram.filter.visualizer;

import javax.swing.JComponent;

import tangram.swing.component.field.TngFieldString;

/**
 * Editor of a string filter item: a text field.
 */
public class TngFilterVisualizerString extends TngFilterVisualizer<String> {

  private TngFieldString field = new TngFieldString();

  @Override
  public JComponent getComponent() {
    return field;
  }

  @Override
  public String getValue() {
    return field.getStringDef(null);
  }

  @Override
  public void setValue(String value) {
    field.setString(value);
  }

  @Override
  public void setEditable(boolean editable) {
    field.setEditable(editable);
  }
}
