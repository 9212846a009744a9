package tangram.filter.visualizer;

import javax.swing.JComponent;

/**
 * Editor of a filter item's value in the filter panel.
 * @param <T> type of the item's value
 */
public abstract class TngFilterVisualizer<T> {

  /** @return component that edits the value */
  public abstract JComponent getComponent();

  /** @return value in the component, null when empty */
  public abstract T getValue();

  public abstract void setValue(T value);

  public abstract void setEditable(boolean editable);
}
