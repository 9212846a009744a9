package tangram.filter.item;

import tangram.filter.visualizer.TngFilterVisualizer;

/**
 * Filter item: one SQL column or expression with a label for the user and a value.
 * An empty value (null) means the item does not filter.
 * @param <T> type of the value
 */
public abstract class TngFilterItem<T> {

  // stlpec alebo vyraz SQL
  protected String name;
  // popis pre pouzivatela
  protected String label;
  // hodnota filtra, null = bez podmienky
  protected T value;
  // retazce sa porovnavaju bez ohladu na velkost pisma
  protected boolean ignoreCase;
  // hodnotu nemoze pouzivatel menit
  protected boolean readOnly;

  /**
   * @param name SQL column or expression the condition is put on
   * @param label text shown to the user
   * @param ignoreCase strings are compared in upper case
   * @param readOnly the filter panel shows the value but does not let it be changed
   */
  protected TngFilterItem(String name, String label, boolean ignoreCase, boolean readOnly) {
    this.name = name;
    this.label = label;
    this.ignoreCase = ignoreCase;
    this.readOnly = readOnly;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public T getValue() {
    return value;
  }

  public void setValue(T value) {
    this.value = value;
  }

  /** Clears the value, so the item no longer filters. */
  public void reset() {
    value = null;
  }

  /** @return value as text for saving, null when empty */
  public abstract String valueToString(T value);

  /** @return value read from saved text, null when empty */
  public abstract T valueFromString(String value) throws Exception;

  /** @return SQL condition of this item, or null when it does not filter */
  public abstract String createFilterExpression();

  /** @return text "label: value" for the user, or null when it does not filter */
  public abstract String createFilterDescription();

  /** @return editor of the value for the filter panel */
  public abstract TngFilterVisualizer createFilterVisualizer();
}
