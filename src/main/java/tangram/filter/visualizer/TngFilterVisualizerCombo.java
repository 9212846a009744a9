package tangram.filter.visualizer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import tangram.swing.component.TngComboBox;

/**
 * Editor of a filter item chosen from a list. The value is the map's key (as a string), the map's
 * value is shown. The entry with the null key means "no condition".
 */
public class TngFilterVisualizerCombo extends TngFilterVisualizer<String> {

  private TngComboBox combo = new TngComboBox();
  private List<Object> keys = new ArrayList<Object>();

  /**
   * @param values keys with the texts shown
   * @param useKeys false: the key itself is shown (key and text are the same object)
   */
  public TngFilterVisualizerCombo(LinkedHashMap<Object, Object> values, boolean useKeys) {
    for (Map.Entry<Object, Object> e : values.entrySet()) {
      keys.add(e.getKey());
      Object shown = useKeys ? e.getValue() : e.getKey();
      combo.addItem(shown == null ? "" : shown.toString());
    }
  }

  @Override
  public JComponent getComponent() {
    return combo;
  }

  @Override
  public String getValue() {
    int i = combo.getSelectedIndex();
    if (i < 0 || keys.get(i) == null) { return null; }
    return keys.get(i).toString();
  }

  @Override
  public void setValue(String value) {
    for (int i = 0; i < keys.size(); i++) {
      Object key = keys.get(i);
      if (value == null ? key == null : key != null && value.equals(key.toString())) {
        combo.setSelectedIndex(i);
        return;
      }
    }
    // hodnota nie je v zozname: nic nie je vybrate
    combo.setSelectedIndex(-1);
  }

  @Override
  public void setEditable(boolean editable) {
    combo.setEnabled(editable);
  }
}
