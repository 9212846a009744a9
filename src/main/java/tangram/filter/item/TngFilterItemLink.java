/*
 * Defines a string-valued filter item backed by a SQL link field. It builds its expression and
 * description with TngFilter helpers and hands the same field to each visualizer it creates.
 */
package tangram.filter.item;

import tangram.filter.TngFilter;
import tangram.filter.visualizer.TngFilterVisualizer;
import tangram.filter.visualizer.TngFilterVisualizerLink;
import tangram.swing.component.field.TngFieldLinkSql;

/**
 * Polozka filtra = link sql field
 */
public class TngFilterItemLink extends TngFilterItem<String> {
  
  // field referencovy komponent
  protected TngFieldLinkSql field;

  /**
   * Every visualizer created later wraps this one field, so the item and its visualizers share a
   * single component.
   */
  public TngFilterItemLink(String name, String label, TngFieldLinkSql field) {
    super(name, label, false, false);
    this.field = field;
  }


  @Override
  public String valueToString(String value) {
    // An empty string becomes null, so a cleared field counts as no value.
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
    return TngFilter.filterXstring(name, value, false);
  }

  @Override
  public String createFilterDescription() {
    return TngFilter.filterDescriptionString(label, value, false);
  }

  @Override
  public TngFilterVisualizer createFilterVisualizer() {
    return new TngFilterVisualizerLink(field);
  }
  
}
