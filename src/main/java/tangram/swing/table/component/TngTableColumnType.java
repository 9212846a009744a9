package tangram.swing.table.component;

/**
 * Type of the values of a table column (for the exports).
 */
public enum TngTableColumnType {
  STRING,
  DECIMAL,
  DATE,
  DATETIME,
  BOOLEAN;

  /** @return true for numeric types */
  public boolean isNumeric() {
    return this == DECIMAL;
  }
}
