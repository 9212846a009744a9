package tangram.swing.table.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse on a table: Ctrl+click toggles the row's select mark. TngTablePanel handles the double
 * click.
 */
public class TngTableMouseAdapter extends MouseAdapter
{
    private TngTable table;

    public TngTableMouseAdapter(TngTable table)
    {
        this.table = table;
    }

    public void mousePressed(MouseEvent e)
    {
        if (! e.isControlDown())
            return;
        int row = table.rowAtPoint(e.getPoint());
        if (row < 0)
            return;
        table.setRowSelectionInterval(row, row);
        table.markRowSelect();
    }
}
