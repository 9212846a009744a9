package tangram.filter;

import java.util.ArrayList;
import java.util.List;

import tangram.filter.item.TngFilterItem;
import tangram.library.TngParams;
import tangram.library.TngUtilities;

/**
 * Set of filter items; the conditions of the items with a value are joined by AND.
 */
public class TngFilterSet {

  private String label;
  private List<TngFilterItem<?>> items = new ArrayList<TngFilterItem<?>>();

  /** @param label title of the filter (shown in the filter panel) */
  public void setLabel(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public void add(TngFilterItem<?> item) {
    items.add(item);
  }

  public int size() {
    return items.size();
  }

  public TngFilterItem<?> get(int i) {
    return items.get(i);
  }

  /** Clears the values of all items. */
  public void reset() {
    for (TngFilterItem<?> item : items)
      item.reset();
  }

  /**
   * @return the conditions of the items with a value, each in parentheses, joined by AND; null
   *         when no item filters
   */
  public String createFilterExpression() {
    StringBuilder sb = new StringBuilder();
    for (TngFilterItem<?> item : items) {
      String e = item.createFilterExpression();
      if (e == null)
        continue;
      if (sb.length() > 0)
        sb.append(" AND ");
      sb.append('(').append(e).append(')');
    }
    return sb.length() == 0 ? null : sb.toString();
  }

  /** @return the descriptions of the items with a value joined by ", "; null when no item filters */
  public String createFilterDescription() {
    StringBuilder sb = new StringBuilder();
    for (TngFilterItem<?> item : items) {
      String d = item.createFilterDescription();
      if (d == null)
        continue;
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(d);
    }
    return sb.length() == 0 ? null : sb.toString();
  }

  /** Stores the values of the items in params, by item name (an item with no value is left out). */
  public void save(TngParams params) {
    for (TngFilterItem<?> item : items)
      save(item, params);
  }

  private static <T> void save(TngFilterItem<T> item, TngParams params) {
    params.setString(item.getName(), item.valueToString(item.getValue()));
  }

  /** Sets the items stored in params to their stored values; the other items keep theirs. */
  public void load(TngParams params) {
    for (TngFilterItem<?> item : items)
      load(item, params);
  }

  private static <T> void load(TngFilterItem<T> item, TngParams params) {
    String value = params.getString(item.getName());
    if (value == null)
      return;
    try {
      item.setValue(item.valueFromString(value));
    } catch (Exception e) {
      // neplatna ulozena hodnota: polozka ostane bez hodnoty
      TngUtilities.exceptionLog(e);
      item.reset();
    }
  }
}
