package tangram.swing.table.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import tangram.swing.table.model.TngTableModel;

/**
 * Header of a TngTable. A click on a column goes to the model (columnClicked), which orders by it.
 * The title of the column the rows are ordered by has an arrow; columns that cannot be ordered by
 * are grey (unless the model turns that off by setMarkUnorderedColumn(false)).
 */
public class TngTableHeader extends JTableHeader
{
    public TngTableHeader(TableColumnModel columnModel)
    {
        super(columnModel);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (! SwingUtilities.isLeftMouseButton(e) || ! (getTable() instanceof TngTable))
                    return;
                int viewColumn = columnAtPoint(e.getPoint());
                if (viewColumn < 0)
                    return;
                TngTable table = (TngTable) getTable();
                table.getTableModel().columnClicked(e, table, table.convertColumnIndexToModel(viewColumn));
            }
        });
    }

    protected TableCellRenderer createDefaultRenderer()
    {
        final TableCellRenderer renderer = super.createDefaultRenderer();
        return new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (table instanceof TngTable && table.getModel() instanceof TngTableModel && c instanceof JLabel) {
                    TngTableModel model = ((TngTable) table).getTableModel();
                    int modelColumn = table.convertColumnIndexToModel(column);
                    int order = model.getColumnOrder(modelColumn);
                    if (order != 0)
                        ((JLabel) c).setText(value + (order > 0 ? " \u25B2" : " \u25BC"));
                    if (model.isMarkUnorderedColumn() && ! model.isColumnOrderable(modelColumn))
                        c.setForeground(Color.GRAY);
                }
                return c;
            }
        };
    }
}
