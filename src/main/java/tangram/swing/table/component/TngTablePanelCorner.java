package tangram.swing.table.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tangram.library.Nat;
import tangram.swing.component.button.TngButton;

/**
 * Button in the upper left corner of a table: marks all rows, or unmarks them when all are marked.
 */
public class TngTablePanelCorner extends TngButton
{
    private TngTable table;

    public TngTablePanelCorner()
    {
        setFocusable(false);
        setToolTipText(Nat.x("Označiť / odznačiť všetky riadky"));
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                markAll();
            }
        });
    }

    public void setTable(TngTable table)
    {
        this.table = table;
    }

    private void markAll()
    {
        if (table == null)
            return;
        if (table.getTableModel().getCountMarkSelect() < table.getRowCount())
            table.markRowSelectAll();
        else
            table.unmarkRowSelectAll();
    }
}
