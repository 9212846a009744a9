/*
 * Checks the differences list by loading two differences, one dropped column and one new table,
 * into the panel and reading its table model and the clipboard. It also checks the single
 * placeholder row that an empty load leaves.
 */
package bellavo.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import tangram.dm.Difference;
import tangram.swing.TngSwing;
import tangram.swing.component.button.TngButton;
import tangram.swing.table.component.TngTable;
import tangram.swing.table.model.TngTableModel;

/** Runs under a display (xvfb-run -a). */
class PanelDifferencesAllTest {

  /**
   * Builds a bare difference that carries only the action code, the object name and the SQL that
   * the panel shows and copies.
   */
  static Difference difference(int action, String object, String sql) {
    Difference d = new Difference();
    d.action = action;
    d.object = object;
    d.infoText = sql;
    return d;
  }

  @Test
  void rowsSortedByTextRemovalsRedCopiedToClipboard() throws Exception {
    PanelDifferencesAll panel = new PanelDifferencesAll();
    // The new table goes in first, so the asserted order below comes from the panel and not from
    // the input.
    panel.setData(new ArrayList<Difference>(List.of(difference(Difference.CREATE_TABLE, "B", "CREATE TABLE \"B\" (\"X\" DATE)"),
        difference(Difference.DROP_COLUMN, "A.X", "ALTER TABLE \"A\" DROP COLUMN \"X\""))));
    TngTable table = (TngTable) TngSwing.getAllComponents(panel).stream().filter(c -> c instanceof TngTable).findFirst().get();
    TngTableModel model = table.getTableModel();
    // a second load asks for the same rows again
    model.refresh();
    // The drop row comes first, in the same order as the clipboard, where the ALTER statement
    // precedes the CREATE statement.
    assertEquals("Zrušený stĺpec A.X", model.getObject(0, 0));
    assertEquals("Pridaná tabuľka B", model.getObject(1, 0));
    // Only the removal gets a foreground colour; the added table keeps the default one.
    assertEquals(new Color(200, 0, 0), model.getRow(0).foregroundColor);
    assertNull(model.getRow(1).foregroundColor);

    ((TngButton) TngSwing.getAllComponents(panel).stream().filter(c -> c instanceof TngButton).findFirst().get()).doClick();
    // Each statement ends with CR LF, including the last one, so two differences give two
    // terminated lines.
    assertEquals("ALTER TABLE \"A\" DROP COLUMN \"X\"\r\nCREATE TABLE \"B\" (\"X\" DATE)\r\n",
        Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

    // A null list empties the grid down to one placeholder row that reads "no changes".
    panel.setData(null);
    assertEquals(1, table.getTableModel().getRowCount());
    assertEquals("žiadne zmeny", table.getTableModel().getObject(0, 0));
  }
}
