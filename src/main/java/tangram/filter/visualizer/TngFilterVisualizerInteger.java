package tangram.filter.visualizer;

import javax.swing.JComponent;

import tangram.swing.component.field.TngFieldInteger;

/**
 * Editor of an integer filter item; the field itself reports text that is not a number (check).
 */
public class TngFilterVisualizerInteger extends TngFilterVisualizer<Long> {

  private TngFieldInteger field = new TngFieldInteger();

  @Override
  public JComponent getComponent() {
    return field;
  }

  @Override
  public Long getValue() {
    String s = field.getText().trim();
    try {
      return s.length() == 0 ? null : Long.valueOf(s);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  public void setValue(Long value) {
    field.setString(value == null ? null : value.toString());
  }

  @Override
  public void setEditable(boolean editable) {
    field.setEditable(editable);
  }
}
