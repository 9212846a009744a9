/*
 * String filter item that treats an empty string as null both when saving and when loading, so ""
 * never counts as a value. Its condition and description come from TngFilter helpers, which get
 * the name or label, the value and ignoreCase.
 */
package tangram.filter.item;

import tangram.filter.TngFilter;
import tangram.filter.visualizer.TngFilterVisualizer;
import tangram.filter.visualizer.TngFilterVisualizerString;

/**
 * Filter item of a string; * and ? in the value are wildcards (LIKE).
 */
public class TngFilterItemString extends TngFilterItem<String> {

  /**
   * @param ignoreCase true = compare in upper case
   */
  public TngFilterItemString(String name, String label, boolean ignoreCase) {
    super(name, label, ignoreCase, false);
  }

  @Override
  public String valueToString(String value) {
    // Only "" becomes null; text of spaces passes unchanged. valueFromString reuses this method,
    // so a saved empty value reads back as no value.
    if (value != null && value.length() == 0) { return null; }
    return value;
  }

  @Override
  public String valueFromString(String value) throws Exception {
    return valueToString(value);
  }

  @Override
  public String createFilterExpression() {
    return TngFilter.filterXstring(name, value, ignoreCase);
  }

  @Override
  public String createFilterDescription() {
    return TngFilter.filterDescriptionString(label, value, ignoreCase);
  }

  @Override
  public TngFilterVisualizer createFilterVisualizer() {
    return new TngFilterVisualizerString();
  }
}
