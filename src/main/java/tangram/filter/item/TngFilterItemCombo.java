/*
 * Defines a string-valued filter item whose value is a key into an ordered map of choices, which
 * also feeds its combo visualizer. An empty string is normalized to null both ways. A value
 * missing from the map yields no filter expression.
 */
package tangram.filter.item;

import java.util.LinkedHashMap;

import tangram.filter.TngFilter;
import tangram.filter.visualizer.TngFilterVisualizer;
import tangram.filter.visualizer.TngFilterVisualizerCombo;

/**
 * Polozka filtra = combo box
 * Value je klucem values mapy z ktorej je hodnota ziskavana
 *
 */
public class TngFilterItemCombo extends TngFilterItem<String> {
  
  /**
   * Keys are the stored filter values and map values are the texts shown, in insertion order.
   */
  private LinkedHashMap<Object, Object> values; // map of values
  private boolean useKeys = true;

  public TngFilterItemCombo(String name, String label, LinkedHashMap<Object, Object> values) {
    super(name, label, false, false);
    this.values = values;
    useKeys = true;
  }
  
  /**
   * Each element becomes both key and shown text, e.g. {"A","B"} gives A→A and B→B, and useKeys is
   * false for the visualizer.
   */
  public TngFilterItemCombo(String name, String label, Object[] values) {
    super(name, label, false, false);
    this.values = new LinkedHashMap<>();
    for(Object val : values) { this.values.put(val, val); }
    useKeys = false;
  }

  public LinkedHashMap<Object, Object> getValues() {
    return values;
  }


  @Override
  public String valueToString(String value) {
    if(value != null && value.length() == 0) { return null; }
    return value;
  }

  @Override
  public String valueFromString(String value) throws Exception {
    if(value != null && value.length() == 0) { return null; }
    return value;
  }

  @Override
  public String createFilterExpression() {
    if(value == null) { return null; }
    // A value that is not among the keys gives no expression instead of filtering on an unknown
    // key.
    if(values.get(value) == null) { return null; }
    return name + "='" + value.replace("'", "''") + "'";
  }

  @Override
  public String createFilterDescription() {
    // label with the text shown for the value, e.g. "Typ účtu: iba používatelia Tangramu"
    Object shown = (value == null) ? null : values.get(value);
    return TngFilter.filterDescriptionString(label, shown == null ? null : shown.toString(), false);
  }
  
  @Override
  public TngFilterVisualizer createFilterVisualizer() {
    return new TngFilterVisualizerCombo(values, useKeys);
  }
    
}
