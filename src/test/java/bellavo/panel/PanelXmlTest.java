/*
 * Exports the chosen tables of schema A to a zip file, then imports them into schema B, through
 * the export and import panels. The panels run their show hooks directly without a dialog. A Swing
 * timer answers each message box with its first option one tick after it first appears, and
 * records the message. The import first adds rows, where a duplicate key raises an error that the
 * answer skips, and then overwrites. The test compares the rows of the two schemas after each
 * step.
 */
package bellavo.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bellavo.App;
import bellavo.data.SchemaInfo;
import tangram.library.TngConnection;
import tangram.swing.TngValidationError;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.field.TngFieldFile;
import tangram.swing.table.component.TngTablePanel;
import tangram.swing.table.model.TngTableModel;
import tangram.xml.XmlTableZipTest;

/**
 * Export of chosen tables of a schema and their import into another schema, through the dialog
 * panels of the Schemas screen (runs under a display). Message boxes get their first option.
 */
class PanelXmlTest
{
  /**
   * Messages of answered boxes, appended on the event thread and read by the test thread.
   */
  static final List<String> boxes = new CopyOnWriteArrayList<String>();
  /** Boxes seen once: a box is answered a tick later, after the value reset of its componentShown. */
  static final Set<JOptionPane> seen = ConcurrentHashMap.newKeySet();
  static TngConnection conn;
  @TempDir
  static File dir;

  @BeforeAll
  static void start() throws Exception
  {
    conn = App.getApp().getResources().getConn();
    // Creates the schemas this test reads: A with DOCH (three rows) and VERZIE (one row), and B
    // with DOCH but no VERZIE.
    XmlTableZipTest.createSchemas(conn);
    new Timer(100, e -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane pane
            && !seen.add(pane))
        {
          boxes.add(String.valueOf(pane.getMessage()));
          // A box with custom options gets the first one, and a plain box gets OK.
          pane.setValue(pane.getOptions() == null ? JOptionPane.OK_OPTION : pane.getOptions()[0]);
        }
    }).start();
  }

  /**
   * Schema description passed to both panels. Only the schema name differs between export and
   * import.
   */
  static SchemaInfo info(String schema)
  {
    SchemaInfo info = new SchemaInfo();
    info.schema = schema;
    info.template = "EKO";
    info.version = "1.05";
    return info;
  }

  /**
   * Depth-first search that returns the first component of the type, or null when there is none.
   */
  static <T> T find(Container c, Class<T> type)
  {
    for (Component child : c.getComponents())
    {
      if (type.isInstance(child))
        return type.cast(child);
      T found = child instanceof Container ? find((Container)child, type) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  /**
   * Polls up to 100 times at 50 ms intervals, about five seconds, then asserts once more so that a
   * timeout fails the test.
   */
  static void waitFor(Callable<Boolean> condition) throws Exception
  {
    for (int i = 0; i < 100 && !condition.call(); i++)
      Thread.sleep(50);
    assertTrue(condition.call());
  }

  static List<String> rows(String table) throws Exception
  {
    // Oracle treats NULL as empty in ||, so a row with no DATUM ends in a trailing space, as in "1
    // iný ".
    return conn.queryRows("SELECT XX || ' ' || NAZOV || ' ' || DATUM FROM " + table + " ORDER BY XX");
  }

  @Test
  void exportChosenTablesThenImportThemIntoAnotherSchema() throws Exception
  {
    // Export tabuliek: the schema's tables with their row counts, none marked is refused
    PanelXmlExportTable export = new PanelXmlExportTable();
    export.setData(info("A"));
    // Runs the panel's show hooks on the event thread, because the panel is used without a dialog.
    SwingUtilities.invokeAndWait(() -> {export.doBeforeShow(); export.doAfterShow();});
    TngTableModel model = find(export, TngTablePanel.class).getTableModel();
    // The row counts fill in after the rows themselves, so the test waits until the second row has
    // its count.
    waitFor(() -> model.getRowCount() == 2 && model.getRow(1).values[1] != null);
    assertEquals("[DOCH, 3]", List.of(model.getRow(0).values).toString());
    assertEquals("[VERZIE, 1]", List.of(model.getRow(1).values).toString());
    TngValidationError errors = new TngValidationError();
    // With no table marked, validation reports exactly one error.
    export.doValidate(errors);
    assertEquals(1, errors.size());
    model.setRowMarkSelect(0);
    model.setRowMarkSelect(1);
    File zip = new File(dir, "a.zip");
    find(export, TngFieldFile.class).setFile(zip);
    // doSave returns false even though the export succeeded, which the success box below confirms.
    assertFalse(export.doSave());
    assertTrue(boxes.get(boxes.size() - 1).contains("prebehol úspešne"), boxes.toString());
    try (ZipFile z = new ZipFile(zip))
    {
      // One zip entry per exported table.
      assertEquals(2, z.size());
    }

    // Import tabuliek into B: VERZIE is grey (B lacks it); adding breaks the key of row 1, the
    // answer skips it; overwriting replaces the rows
    PanelXmlImportSchema imp = new PanelXmlImportSchema();
    imp.setData(info("B"));
    // Setting the file on the event thread lists the zip's tables for import.
    SwingUtilities.invokeAndWait(() -> {imp.doBeforeShow(); imp.doAfterShow(); find(imp, TngFieldFile.class).setFile(zip);});
    TngTableModel imported = find(imp, TngTablePanel.class).getTableModel();
    waitFor(() -> imported.getRowCount() == 2);
    assertEquals("[DOCH, 3]", List.of(imported.getRow(0).values).toString());
    assertEquals(null, imported.getRow(0).foregroundColor);
    // VERZIE is greyed because schema B has no such table.
    assertEquals(Color.GRAY, imported.getRow(1).foregroundColor);
    imported.setRowMarkSelect(0);
    int n = boxes.size();
    // In adding mode, the first box reports the unique key violation ORA-00001. Its first option
    // skips that row, and the second box reports success.
    assertTrue(imp.doSave());
    assertTrue(boxes.get(n).contains("ORA-00001"), boxes.toString());
    assertTrue(boxes.get(n + 1).contains("prebehol úspešne"), boxes.toString());
    List<String> a = rows("A.DOCH");
    // B keeps its own row 1 and takes rows 2 and 3 from A.
    assertEquals(List.of("1 iný ", a.get(1), a.get(2)), rows("B.DOCH"));
    // Index 1 of the mode combo box is overwriting, after which B's DOCH matches A's exactly.
    find(imp, TngComboBox.class).setSelectedIndex(1);
    assertTrue(imp.doSave());
    assertEquals(rows("A.DOCH"), rows("B.DOCH"));
  }
}
