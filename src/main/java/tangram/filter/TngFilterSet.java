package tangram.filter;

import java.util.ArrayList;
import java.util.List;

import tangram.filter.item.TngFilterItem;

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
}
