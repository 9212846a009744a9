/*
 * Shows java.util.Date cell values centred, formatted by TngUtilities.dateToStr, and marks the
 * column as DATE for exports.
 */
package tangram.swing.table.visualizer;

import java.util.Date;

import javax.swing.SwingConstants;

import tangram.library.TngUtilities;
import tangram.swing.table.component.TngTableColumnType;

/**
 * Date in the application's format (TngUtilities.dateToStr); strToDate reads the text back.
 */
public class TngTableVisualizerDate extends TngTableVisualizer {

  public TngTableVisualizerDate() {
    super(SwingConstants.CENTER);
  }

  @Override
  public TngTableColumnType getType() {
    return TngTableColumnType.DATE;
  }

  @Override
  public String render(Object value) {
    if (value instanceof Date)
      return TngUtilities.dateToStr((Date) value);
    // Any other value, null included, takes the base rendering: a BigDecimal as plain text, null
    // as null, anything else by toString().
    return super.render(value);
  }
}
