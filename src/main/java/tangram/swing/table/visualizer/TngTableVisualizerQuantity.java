package tangram.swing.table.visualizer;

import javax.swing.SwingConstants;

import tangram.swing.table.component.TngTableColumnType;

/**
 * Quantity (e.g. a count of records), aligned right.
 */
public class TngTableVisualizerQuantity extends TngTableVisualizer {

  public TngTableVisualizerQuantity() {
    super(SwingConstants.RIGHT);
  }

  @Override
  public TngTableColumnType getType() {
    return TngTableColumnType.DECIMAL;
  }
}
