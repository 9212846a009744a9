package tangram.swing.table.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class TngTableTest {

    /** TngTable drops the look and feel's keys for itself only, not for every JTable (e.g. of a file chooser). */
    @Test
    void otherTablesKeepTheirKeys() {
        KeyStroke down = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
        new TngTable();
        assertEquals(null, new TngTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(down));
        assertEquals("selectNextRow", new JTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(down));
    }

    /** A refresh (all rows changed) reaches the row header, which then takes the new row count. */
    @Test
    void rowHeaderFollowsARefresh() {
        TngTable table = new TngTable();
        DefaultTableModel model = new DefaultTableModel(1, 1);
        table.setModel(model);
        TngTableRowHeader header = new TngTableRowHeader(table);
        int[] events = {0};
        header.getModel().addTableModelListener(e -> events[0]++);
        model.fireTableDataChanged();
        assertEquals(1, events[0]);
    }
}
