package tangram.swing.table.visualizer;

import javax.swing.SwingConstants;

import tangram.swing.table.component.TngTableColumnType;

/**
 * Flag: true ("1", "A" or Boolean.TRUE) is shown as a tick, anything else as an empty cell.
 */
public class TngTableVisualizerBoolean extends TngTableVisualizer {

  public TngTableVisualizerBoolean() {
    super(SwingConstants.CENTER);
  }

  @Override
  public TngTableColumnType getType() {
    return TngTableColumnType.BOOLEAN;
  }

  /** @return true for "1", "A" and Boolean.TRUE; null and anything else is false */
  public static boolean isTrue(Object value) {
    return Boolean.TRUE.equals(value) || "1".equals(value) || "A".equals(value);
  }

  @Override
  public String render(Object value) {
    return isTrue(value) ? "\u2713" : "";
  }
}
