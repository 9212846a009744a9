/*
 * Draws a one-column table beside a TngTable, with one row for each of its rows. Each row shows
 * its 1-based number and the select, delete and erased marks kept by the table's model. The header
 * model asks the table for its row count on every call, so it only has to be told when that count
 * may change. The listener on the table's current model does this, and it moves to the new model
 * whenever the table's "model" property changes. Pressing a header row selects that row in the
 * table, calls markRowSelect and gives the table the focus.
 */
package tangram.swing.table.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import tangram.swing.TngSwing;
import tangram.swing.table.model.TngTableModel;

/**
 * Row header of a table (on the left): the row number and its marks - marked for selection (tick
 * and colour), marked for deletion (red), erased (grey). A click toggles the row's select mark.
 */
public class TngTableRowHeader extends JTable
{
    private TngTable table;
    /**
     * The model the listener is attached to now, kept so listenModel can detach from it before
     * attaching to a replacement model.
     */
    private TableModel listenedModel;

    // model hlavicky: jeden stlpec, toľko riadkov ako tabulka
    private AbstractTableModel headerModel = new AbstractTableModel() {
        public int getRowCount() {
            return table.getRowCount();
        }
        public int getColumnCount() {
            return 1;
        }
        public Object getValueAt(int row, int column) {
            // The value is only the row index; MarkRenderer builds its text from the row argument
            // instead.
            return row;
        }
    };

    private TableModelListener tableListener = new TableModelListener() {
        // A plain row update keeps the row count, so a repaint refreshes the marks; inserts,
        // deletes, header changes and full data changes refire the header model so its row count
        // is read again.
        public void tableChanged(TableModelEvent e) {
            // fireTableDataChanged is an UPDATE of all rows (last row MAX_VALUE): the count may change
            if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() != TableModelEvent.HEADER_ROW
                    && e.getLastRow() != Integer.MAX_VALUE)
                repaint();
            else
                headerModel.fireTableDataChanged();
        }
    };

    public TngTableRowHeader(TngTable table)
    {
        this.table = table;
        setModel(headerModel);
        listenModel();
        table.addPropertyChangeListener("model", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                listenModel();
            }
        });
        try {
            jbInit();
        } catch(Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    private void jbInit() throws Exception
    {
        TngSwing.setVariantSize(this);
        setRowHeight(table.getRowHeight());
        setFocusable(false);
        setRowSelectionAllowed(false);
        setShowGrid(false);
        // No horizontal spacing, but the table's vertical spacing, so with the same row height
        // each header row lines up with its table row.
        setIntercellSpacing(new Dimension(0, table.getIntercellSpacing().height));
        setDefaultRenderer(Object.class, new MarkRenderer());
        setBackground(UIManager.getColor("TableHeader.background"));
        // Room for a tick, a space and five digits plus 8 pixels, so numbers up to 99999 fit next
        // to the mark.
        int width = getFontMetrics(getFont()).stringWidth("\u2713 00000") + 8;
        setPreferredScrollableViewportSize(new Dimension(width, 0));
        getColumnModel().getColumn(0).setPreferredWidth(width);

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (row < 0)
                    return;
                // The row becomes the table's selection before markRowSelect is called; the focus
                // then goes back to the table, since this header is not focusable.
                table.setRowSelectionInterval(row, row);
                table.markRowSelect();
                table.requestFocusInWindow();
            }
        });
    }

    private void listenModel()
    {
        if (listenedModel != null)
            listenedModel.removeTableModelListener(tableListener);
        listenedModel = table.getModel();
        listenedModel.addTableModelListener(tableListener);
        headerModel.fireTableDataChanged();
    }

    /** Renderer of a row number with its marks. */
    private class MarkRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Selected and focus are passed as false so the JTable selection look never shows; the
            // background is set below from the marks instead.
            super.getTableCellRendererComponent(t, value, false, false, row, column);
            setHorizontalAlignment(SwingConstants.RIGHT);
            boolean select = false;
            boolean delete = false;
            boolean deleted = false;
            // Only a TngTableModel has marks; with another model the cell shows just the number in
            // the table's colours.
            if (table.getModel() instanceof TngTableModel) {
                TngTableModel model = table.getTableModel();
                select = model.isRowMarkSelect(row);
                delete = model.isRowMarkDelete(row);
                deleted = model.getRow(row).deleted;
            }
            // For example, index 4 marked for selection reads as a tick followed by 5.
            setText((select ? "\u2713 " : "") + (row + 1));
            Color background = t.getBackground();
            // When a row is marked both ways, the delete colour wins.
            if (delete)
                background = TngSwing.colorErrorMark;
            else if (select)
                background = TngSwing.themeLight;
            setBackground(background);
            setForeground(deleted ? Color.GRAY : t.getForeground());
            return this;
        }
    }
}
