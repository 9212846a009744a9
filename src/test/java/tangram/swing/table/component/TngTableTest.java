package tangram.swing.table.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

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
}
