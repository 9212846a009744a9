/*
 * Integer filter item whose Long value is saved as decimal text and read back trimmed, with blank
 * text meaning no value. A non-null value gives the SQL condition name=value, and a
 * TngFilterVisualizerInteger edits it.
 */
package tangram.filter.item;

import tangram.filter.TngFilter;
import tangram.filter.visualizer.TngFilterVisualizer;
import tangram.filter.visualizer.TngFilterVisualizerInteger;

/**
 * Filter item of an integer, condition name=value.
 */
public class TngFilterItemInteger extends TngFilterItem<Long> {

  public TngFilterItemInteger(String name, String label) {
    super(name, label, false, false);
  }

  @Override
  public String valueToString(Long value) {
    return value == null ? null : value.toString();
  }

  @Override
  public Long valueFromString(String value) throws Exception {
    // Blank or whitespace-only text gives null, so the item does not filter. Other non-numeric
    // text makes Long.valueOf throw, and TngFilterSet.load catches that by resetting the item.
    if (value == null || value.trim().length() == 0) { return null; }
    return Long.valueOf(value.trim());
  }

  @Override
  public String createFilterExpression() {
    if (value == null) { return null; }
    // No quoting is needed for a Long: name "ID" with value 42 gives ID=42.
    return name + "=" + value;
  }

  @Override
  public String createFilterDescription() {
    return TngFilter.filterDescriptionString(label, valueToString(value), false);
  }

  @Override
  public TngFilterVisualizer createFilterVisualizer() {
    return new TngFilterVisualizerInteger();
  }
}
