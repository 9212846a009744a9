package tangram.swing.table.visualizer;

import java.math.BigDecimal;

import javax.swing.SwingConstants;

import tangram.swing.table.component.TngTableColumnType;

/**
 * How a table cell's value is shown: its text and alignment. The base shows the value as text.
 */
public class TngTableVisualizer {

  // zarovnanie textu v bunke (SwingConstants)
  protected int alignment;

  /** Text aligned left. */
  public TngTableVisualizer() {
    this(SwingConstants.LEFT);
  }

  /**
   * @param alignment horizontal alignment, SwingConstants.LEFT/CENTER/RIGHT
   */
  public TngTableVisualizer(int alignment) {
    this.alignment = alignment;
  }

  public int getAlignment() {
    return alignment;
  }

  /** @return type of the values for exports */
  public TngTableColumnType getType() {
    return TngTableColumnType.STRING;
  }

  /** @return text of the value, null for null; decimal numbers without exponent */
  public String render(Object value) {
    if (value instanceof BigDecimal)
      return ((BigDecimal) value).toPlainString();
    return (value == null) ? null : value.toString();
  }
}
