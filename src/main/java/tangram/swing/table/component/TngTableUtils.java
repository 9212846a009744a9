package tangram.swing.table.component;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Helpers of TngTable: column widths by content, moving between rows and columns.
 */
public final class TngTableUtils
{
    /** Rows per page while the table is not shown yet. */
    private static final int DEFAULT_PAGE_ROWS = 30;
    /** Room in a cell besides its text. */
    private static final int CELL_MARGIN = 8;

    private TngTableUtils() {
    }

    //-------------------------------------------------------------------------
    // sirky stlpcov

    /** Size the columns by all rows and the header. */
    public static void tableAutoresizeAll(TngTable table, boolean canShrink) {
        tableAutoresize(table, canShrink, true, 0, table.getRowCount() - 1);
    }

    /** Size the columns by the visible rows and the header. */
    public static void tableAutoresizeVisible(TngTable table, boolean canShrink) {
        tableAutoresize(table, canShrink, true, getVisibleFirstRows(table), getVisibleLastRows(table));
    }

    /** tableAutoresizeVisible after the pending events (e.g. once the table is laid out). */
    public static void tableAutoresizeVisibleLater(final TngTable table, final boolean canShrink) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tableAutoresizeVisible(table, canShrink);
            }
        });
    }

    /**
     * Set each column's width to its widest cell of the rows firstRow..lastRow (and of its header
     * when withHeader). Without canShrink a column only grows.
     */
    public static void tableAutoresize(TngTable table, boolean canShrink, boolean withHeader, int firstRow, int lastRow) {
        int spacing = table.getIntercellSpacing().width;
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            int width = 0;
            if (withHeader && table.getTableHeader() != null) {
                TableCellRenderer renderer = column.getHeaderRenderer();
                if (renderer == null)
                    renderer = table.getTableHeader().getDefaultRenderer();
                Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
                width = c.getPreferredSize().width;
            }
            for (int row = Math.max(0, firstRow); row <= lastRow && row < table.getRowCount(); row++) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            width += spacing + CELL_MARGIN;
            if (! canShrink)
                width = Math.max(width, column.getPreferredWidth());
            if (width != column.getPreferredWidth())
                column.setPreferredWidth(width);
        }
    }

    //-------------------------------------------------------------------------
    // viditelne riadky

    /** @return first row in the visible area, 0 when the table is not shown yet */
    public static int getVisibleFirstRows(TngTable table) {
        Rectangle r = table.getVisibleRect();
        int row = table.rowAtPoint(r.getLocation());
        return Math.max(0, row);
    }

    /** @return last row in the visible area (or of the first page when the table is not shown yet) */
    public static int getVisibleLastRows(TngTable table) {
        Rectangle r = table.getVisibleRect();
        int last = table.getRowCount() - 1;
        if (r.height <= 0)
            return Math.min(last, DEFAULT_PAGE_ROWS - 1);
        int row = table.rowAtPoint(new java.awt.Point(r.x, r.y + r.height - 1));
        return (row < 0) ? last : row;
    }

    /** @return number of whole rows the visible area holds (at least 1) */
    public static int getVisibleRows(TngTable table) {
        int height = table.getVisibleRect().height;
        if (height <= 0)
            return DEFAULT_PAGE_ROWS;
        return Math.max(1, height / table.getRowHeight());
    }

    //-------------------------------------------------------------------------
    // pohyb po riadkoch

    public static void toFirstRow(TngTable table) {
        toRow(table, 0);
    }

    public static void toLastRow(TngTable table) {
        toRow(table, table.getRowCount() - 1);
    }

    /** Select the row (bounded to the table) and scroll it into view. */
    public static void toRow(TngTable table, int row) {
        int count = table.getRowCount();
        if (count == 0)
            return;
        row = Math.max(0, Math.min(row, count - 1));
        table.setRowSelectionInterval(row, row);
        scrollToRow(table, row);
    }

    public static void toPrevRow(TngTable table) {
        toRow(table, table.getSelectedRow() - 1);
    }

    public static void toNextRow(TngTable table) {
        toRow(table, table.getSelectedRow() + 1);
    }

    /** One page up: the selection moves by the number of visible rows. */
    public static void toPrevPage(TngTable table) {
        int row = Math.max(0, table.getSelectedRow());
        scrollPrevPage(table);
        toRow(table, row - getVisibleRows(table));
    }

    /** One page down: the selection moves by the number of visible rows. */
    public static void toNextPage(TngTable table) {
        int row = Math.max(0, table.getSelectedRow());
        scrollNextPage(table);
        toRow(table, row + getVisibleRows(table));
    }

    /**
     * Scroll one page up, the selection stays.
     * @return false when already at the top
     */
    public static boolean scrollPrevPage(TngTable table) {
        Rectangle r = table.getVisibleRect();
        if (r.y <= 0)
            return false;
        r.y = Math.max(0, r.y - getVisibleRows(table) * table.getRowHeight());
        table.scrollRectToVisible(r);
        return true;
    }

    /**
     * Scroll one page down, the selection stays.
     * @return false when already at the bottom
     */
    public static boolean scrollNextPage(TngTable table) {
        Rectangle r = table.getVisibleRect();
        int bottom = table.getHeight() - r.height;
        if (r.y >= bottom)
            return false;
        r.y = Math.min(bottom, r.y + getVisibleRows(table) * table.getRowHeight());
        table.scrollRectToVisible(r);
        return true;
    }

    /** Scroll the row into view, keeping the horizontal position. */
    public static void scrollToRow(TngTable table, int row) {
        Rectangle visible = table.getVisibleRect();
        Rectangle cell = table.getCellRect(row, 0, true);
        cell.x = visible.x;
        cell.width = Math.max(1, visible.width);
        table.scrollRectToVisible(cell);
    }

    public static void scrollToRowAndColumn(TngTable table, int row, int column) {
        table.scrollRectToVisible(table.getCellRect(row, column, true));
    }

    //-------------------------------------------------------------------------
    // posun po stlpcoch

    /** The column after the last fully visible one goes to the left edge of the view. */
    public static void scrollRight(TngTable table) {
        Rectangle visible = table.getVisibleRect();
        int right = visible.x + visible.width;
        int col = table.columnAtPoint(new java.awt.Point(right - 1, visible.y));
        if (col < 0)
            return;
        Rectangle cell = table.getCellRect(0, col, true);
        if (cell.x + cell.width <= right)
            col++;
        if (col >= table.getColumnCount())
            return;
        int x = Math.min(table.getCellRect(0, col, true).x, table.getWidth() - visible.width);
        table.scrollRectToVisible(new Rectangle(Math.max(0, x), visible.y, visible.width, visible.height));
    }

    /** The column before the first fully visible one goes to the right edge of the view. */
    public static void scrollLeft(TngTable table) {
        Rectangle visible = table.getVisibleRect();
        int col = table.columnAtPoint(visible.getLocation());
        if (col < 0)
            return;
        Rectangle cell = table.getCellRect(0, col, true);
        if (cell.x >= visible.x)
            col--;
        if (col < 0)
            return;
        cell = table.getCellRect(0, col, true);
        int x = Math.max(0, cell.x + cell.width - visible.width);
        table.scrollRectToVisible(new Rectangle(x, visible.y, visible.width, visible.height));
    }
}
