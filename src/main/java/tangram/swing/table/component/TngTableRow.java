package tangram.swing.table.component;

import java.awt.Color;

/**
 * Row of a table: the values in the order of the model's columns.
 */
public class TngTableRow {

  /** Values of the row, one per column. */
  public Object[] values;
  /** Position of the row in the loaded data (from 0). */
  public int irow;
  /** The row's record was erased (the row stays shown). */
  public boolean deleted;
  /** Text colour of the row, null = the table's. */
  public Color foregroundColor;

  /**
   * @param irow position of the row in the loaded data
   * @param columnCount number of columns of the model
   */
  public TngTableRow(int irow, int columnCount) {
    this.irow = irow;
    this.values = new Object[columnCount];
  }

  public boolean isDeleted() {
    return deleted;
  }
}
