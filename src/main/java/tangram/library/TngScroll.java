package tangram.library;

import javax.swing.JScrollPane;

/**
 * Scrolling of scroll panes.
 */
public final class TngScroll {

  /** Pixels per step of the mouse wheel and of the scroll bar arrows. */
  private static final int UNIT_INCREMENT = 16;

  private TngScroll() {
  }

  /**
   * Registers the scroll steps of the pane, so that the wheel and the arrows move its content by
   * about a line of text rather than by a pixel.
   */
  public static void scrollRegister(JScrollPane scrollPane) {
    scrollPane.getVerticalScrollBar().setUnitIncrement(UNIT_INCREMENT);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(UNIT_INCREMENT);
  }
}
