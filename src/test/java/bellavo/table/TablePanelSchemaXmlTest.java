/*
 * Exports schemas made from the sample data model through the popup of the "Správa údajov" toolbar
 * button. Setup runs the schema test's start and creates XA and XB at the newest version. The test
 * first exports with nothing marked and expects the warning box, then marks both schemas and
 * expects one zip each in the export directory.
 */
package bellavo.table;

import static bellavo.table.TablePanelRoleTest.boxes;
import static bellavo.table.TablePanelRoleTest.button;
import static bellavo.table.TablePanelRoleTest.dialog;
import static bellavo.table.TablePanelRoleTest.ok;
import static bellavo.table.TablePanelRoleTest.onEdt;
import static bellavo.table.TablePanelRoleTest.waitFor;
import static bellavo.table.TablePanelSchemaTest.create;
import static bellavo.table.TablePanelSchemaTest.panel;
import static bellavo.table.TablePanelSchemaTest.rowOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bellavo.App;
import bellavo.panel.PanelXmlExportSchema;

/**
 * Export of schemas made from the sample data model, from the popup "Správa údajov" of the Schemas
 * screen (runs under a display). The roles screen's test answers the message boxes.
 */
class TablePanelSchemaXmlTest {

  @BeforeAll
  static void start() throws Exception {
    TablePanelSchemaTest.start();
    create("XA", 0);
    create("XB", 0);
  }

  /** Opens the popup of the toolbar button and chooses the item, without waiting for its dialog. */
  static void popup(String item) throws Exception {
    // The mouse press opens the popup, which is then the first element of the menu selection path.
    // The popup is hidden before the item is clicked, and the click goes through invokeLater so
    // the item's dialog does not hold up this event-thread task.
    AbstractButton b = button(panel, "Správa údajov");
    onEdt(() -> {
      b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
      JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
      menu.setVisible(false);
      for (Component c : menu.getComponents())
        if (item.equals(((JMenuItem) c).getText()))
          SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
    });
  }

  @Test
  void exportOfMarkedSchemasWritesAZipOfEachIntoTheExportDirectory() throws Exception {
    File dir = new File(App.getApp().getResources().getDirExport()).getAbsoluteFile();
    // Old zips are removed so the checks below see files written by this export.
    new File(dir, "XA.zip").delete();
    new File(dir, "XB.zip").delete();
    int n = boxes.size();
    popup("Export schém");
    waitFor(() -> boxes.size() > n);
    assertEquals("Neoznačili ste žiadne záznamy", boxes.get(n));

    onEdt(() -> {
      panel.getTableModel().setRowMarkSelect(rowOf("XA"));
      panel.getTableModel().setRowMarkSelect(rowOf("XB"));
    });
    popup("Export schém");
    PanelXmlExportSchema export = dialog(PanelXmlExportSchema.class);
    // This export dialog has no custom button, so it offers no SQL listing.
    assertNull(export.getPanelDlgParent().getCustomButton());
    assertEquals(dir, export.getExportDir().getAbsoluteFile());
    ok(export);
    waitFor(() -> boxes.size() > n + 1);
    assertTrue(boxes.get(n + 1).contains("prebehol úspešne"), boxes.toString());
    for (String schema : new String[] {"XA", "XB"})
      try (ZipFile zip = new ZipFile(new File(dir, schema + ".zip"))) {
        assertTrue(zip.getEntry("VERZIE.XML") != null && zip.getEntry("TNGUSERS.XML") != null);
      }
  }
}
