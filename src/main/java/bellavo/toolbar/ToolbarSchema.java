/*
 * Adds schema-management actions to an SQL table toolbar for a table of schemas. Upgrade and
 * repair read the selected row's code, project and version into a SchemaRow, run a converter
 * dialog, refresh that row and show the collected differences. A popup menu behind the
 * data-management button exports the marked schemas in a cancelable background worker, or opens
 * table export and import dialogs for the selected row. The connection is read once at
 * construction, and panelConverter carries the last converter from convert() back to
 * schemaConvert().
 */
package bellavo.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import bellavo.App;
import bellavo.AppResources;
import bellavo.data.SchemaInfo;
import bellavo.library.SchemaRow;
import bellavo.panel.PanelConverter;
import bellavo.panel.PanelDifferencesAll;
import bellavo.panel.PanelXmlExportSchema;
import bellavo.panel.PanelXmlExportTable;
import bellavo.panel.PanelXmlImportSchema;
import bellavo.table.TablePanelSchema;

import tangram.dm.Difference;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.button.TngButton;
import tangram.swing.component.button.TngButtonToolbar;
import tangram.swing.container.TngMenuItem;
import tangram.swing.container.TngPopupMenu;
import tangram.swing.icon.TngIcon;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngProgressableWorker;
import tangram.swing.table.component.TngTablePanelSql;
import tangram.swing.table.component.TngTableSql;
import tangram.swing.table.component.TngTableToolbarSql;
import tangram.swing.table.model.TngTableModelSql;
import tangram.xml.XmlTableExportZip;

public class ToolbarSchema
extends TngTableToolbarSql {

  protected final static App app = App.getApp();
  protected final static AppResources appResources = app.getResources();

  /**
   * Taken from the application resources when the toolbar is built; only the schema export worker
   * uses it.
   */
  private TngConnection conn;

  /**
   * Filled by jbInit and shown only by the data-management button's mouse listener.
   */
  private TngPopupMenu popup = new TngPopupMenu();
  private TngMenuItem menuItemExportSchema = new TngMenuItem();
  private TngMenuItem menuItemExportTables = new TngMenuItem();
  private TngMenuItem menuItemImportTables = new TngMenuItem();

  /**
   * Replaced on every convert() call and read right after it in schemaConvert, so it always refers
   * to the converter dialog that just closed.
   */
  private PanelConverter panelConverter;

  /**
   * A failure in jbInit is only printed, so the toolbar is still created, possibly with an
   * incomplete popup menu.
   */
  public ToolbarSchema() {
    this.conn = appResources.getConn();
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Menu items are added in this order, which is the order they appear in the popup.
   */
  private void jbInit() throws Exception {
    menuItemExportSchema.setText(Nat.x("Export schém"));
    menuItemExportSchema.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportSchemas();
      }
    });
    popup.add(menuItemExportSchema);

    menuItemExportTables.setText(Nat.x("Export tabuliek"));
    menuItemExportTables.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportTables();
      }
    });
    popup.add(menuItemExportTables);

    menuItemImportTables.setText(Nat.x("Import tabuliek"));
    menuItemImportTables.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        importTables();
      }
    });
    popup.add(menuItemImportTables);
  }

  /**
   * Buttons appear in the order added; the last two pass an extra argument of 12 to addUserButton.
   */
  @Override
  public void createUserButtons() {
    addUserButton(createUserButtonUpgrade());
    addUserButton(createUserButtonRepair());
    addUserButton(createUserButtonExport(),12);
    addUserButton(createUserButtonPassword(),12);
  }

  /**
   * The keyboard shortcut reuses the click listener and is registered for the focused window, so
   * Ctrl+F7 works while any component of the window has focus.
   */
  private TngButton createUserButtonUpgrade() {
    TngButtonToolbar button = new TngButtonToolbar();
    button.setToolTipText(Nat.x("Upgradovať schému") + " <Ctrl+F7>");
    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A new SchemaRow is built on each invocation, so nothing from a previous run is carried
        // into the next conversion.
        SchemaRow schemaRow = new SchemaRow("UPGRADE");
        schemaConvert(schemaRow);
      }
    };
    button.addActionListener(actionListener);
    button.registerKeyboardAction(actionListener,KeyStroke.getKeyStroke(KeyEvent.VK_F7,KeyEvent.CTRL_MASK),JComponent.WHEN_IN_FOCUSED_WINDOW);
    button.setIcon(TngIcon.getIcon("toolbar/upgrade.png"));
    return button;
  }

  private TngButton createUserButtonRepair() {
    TngButtonToolbar button = new TngButtonToolbar();
    button.setToolTipText(Nat.x("Opraviť schému") + " <Ctrl+F8>");
    ActionListener repairListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SchemaRow schemaRow = new SchemaRow("REPAIR");
        schemaConvert(schemaRow);
      }
    };
    button.addActionListener(repairListener);
    button.registerKeyboardAction(repairListener,KeyStroke.getKeyStroke(KeyEvent.VK_F8,KeyEvent.CTRL_MASK),JComponent.WHEN_IN_FOCUSED_WINDOW);
    button.setIcon(TngIcon.getIcon("toolbar/repair.png"));
    return button;
  }

  private TngButton createUserButtonExport() {
    TngButtonToolbar button = new TngButtonToolbar();
    button.setToolTipText(Nat.x("Správa údajov"));
    // The popup opens at the cursor on both press and release; with no action listener, keyboard
    // activation of this button opens nothing.
    button.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
      public void mouseReleased(MouseEvent e) {
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    });
    button.setIcon(TngIcon.getIcon("toolbar/access.png"));
    return button;
  }

  private TngButton createUserButtonPassword() {
    TngButtonToolbar button = new TngButtonToolbar();
    button.setToolTipText(Nat.x("Zmena hesla"));
    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        passwordChange();
      }
    };
    button.addActionListener(actionListener);
    button.setIcon(TngIcon.getIcon("toolbar/password.png"));
    return button;
  }

  //
  // Upgrade, repair schémy.
  //

  private void schemaConvert(SchemaRow schemaRow) {
    // Without a selected row the action does nothing and gives no warning.
    if (!isRowSelected()) return;
    
    TngTablePanelSql tablePanel = getTablePanel();
    TngTableSql table = tablePanel.getTable();
    TngTableModelSql model = table.getTableModel();

    // Each step that fails or is cancelled ends the action before the row is refreshed, so the
    // table is reloaded only after a confirmed conversion.
    if (!readSchemaRow(schemaRow))
      return;

    if (!convert(schemaRow))
      return;

    // The selected row is reloaded through a filter built from its index, so the table shows the
    // schema's state after conversion.
    int selRow = getSelectedRowIndex();
    String editId = model.createSqlFilterRow(selRow);
    model.updateRow(selRow,editId);

    ArrayList<Difference> diffs = null;
    if (panelConverter != null)
      diffs = panelConverter.getDifferencesAll();
    
    // The differences dialog is shown after every confirmed conversion, whatever the list holds.
    PanelDifferencesAll panelDiffs = new PanelDifferencesAll();
    panelDiffs.setData(diffs);
    TngDlg.runModal(panelDiffs,TngDlg.BUTTON_OK);
  }

  /**
   * Checks run in order code, project, then version; the first missing value shows its warning and
   * returns false before any field of schemaRow is written.
   */
  private boolean readSchemaRow(SchemaRow schemaRow) {
    TngTablePanelSql tablePanel = getTablePanel();
    TngTableSql table = tablePanel.getTable();
    TngTableModelSql tableModel = table.getTableModel();

    String schemaName = getSelectedRowValue(TablePanelSchema.IDX_CODE);
    // editId is computed only so a row with no filter can be rejected along with a missing code.
    String editId = tableModel.createSqlFilterRow(getSelectedRowIndex());
    if (schemaName == null || editId == null) {
      TngSwing.msgWarning(Nat.x("Zvolený záznam neobsahuje názov schémy"));
      return false;
    }

    String schemaType = getSelectedRowValue(TablePanelSchema.IDX_PROJECT);
    if (schemaType == null) {
      TngSwing.msgWarning(Nat.x("Zvolený záznam neobsahuje typ schémy"));
      return false;
    }

    Object schemaVersion = getSelectedRowValue(TablePanelSchema.IDX_VERSION);
    // The version cell goes through its string form, so a missing or non-numeric value becomes
    // null and triggers the warning; a cell holding "3.2" gives BigDecimal 3.2.
    BigDecimal version = TngUtilities.stringToNumber(schemaVersion == null ? null : schemaVersion.toString());
    if (version == null) {
      TngSwing.msgWarning(Nat.x("Zvolený záznam neobsahuje verziu schémy"));
      return false;
    }

    // Connection fields and dmVersionTo are set to null explicitly; only schema, dm directory,
    // starting version and project come from the row.
    schemaRow.database = null;
    schemaRow.user = null;
    schemaRow.password = null;
    schemaRow.schema = schemaName.toString();
    schemaRow.dmDir = appResources.getDirDm();
    schemaRow.dmVersionFrom = version;
    schemaRow.dmVersionTo = null;
    schemaRow.dmVersionProject = schemaType.toString();

    return true;
  }

  /**
   * Returns the modal dialog's result; false stops schemaConvert before the refresh and
   * differences dialog.
   */
  private boolean convert(SchemaRow schemaRow) {
    panelConverter = new PanelConverter();
    panelConverter.setData(schemaRow,false);
    return TngDlg.runModal(panelConverter);
  }

  private void passwordChange() {
    // The shared helper is told which column holds the schema code of the selected row.
    ToolbarUtils.passwordChange(this,TablePanelSchema.IDX_CODE);
  }

  private void exportSchemas() {
    TngTablePanelSql tablePanel = getTablePanel();
    TngTableSql table = tablePanel.getTable();
    TngTableModelSql model = table.getTableModel();

    // Works on marked rows rather than the selected one, and refuses to start when none are
    // marked.
    if (model.getCountMarkSelect() == 0) {
      TngSwing.msgWarning(Nat.x("Neoznačili ste žiadne záznamy"));
      return;
    }

    PanelXmlExportSchema panel = new PanelXmlExportSchema();
    if (!TngDlg.runModal(panel))
      return;

    // Captured as final so the worker's compute method can use it.
    final File exportDir = panel.getExportDir();
    try {
      TngProgressableWorker worker = new TngProgressableWorker(Nat.x("Export schém")) {
        public void compute() throws Exception {
          // Each marked index is mapped through getTabularRow to the row index that getObject
          // expects.
          Iterator<Integer> iter = model.getIteratorMarkSelect();
          while(iter.hasNext()) {
            int ir = iter.next();
            int row = model.getTabularRow(ir);
            Object schema = model.getObject(row,TablePanelSchema.IDX_CODE);
            Object template = model.getObject(row,TablePanelSchema.IDX_PROJECT);
            Object version = model.getObject(row,TablePanelSchema.IDX_VERSION);
            // Rows with no code are skipped; a missing project or version is passed on as null
            // rather than skipping the row.
            if (schema == null) continue;
            // The worker itself is passed as the last argument so the export can report through
            // it.
            XmlTableExportZip.exportSchema(conn,schema.toString(),
                                           template == null ? null : template.toString(),
                                           version == null ? null : version.toString(),
                                           exportDir,this);
          }
          // Reached only after the loop finishes without an exception, and names the target
          // directory.
          TngSwing.msgOK(Nat.x("Export schém do adresára %1 prebehol úspešne",exportDir));
        } // compute
      };
      // Lets the user cancel the export from the progress display.
      worker.setProgressCancelable(true);
      worker.start();
    } catch (Exception e) {
      TngUtilities.errorLog(Nat.nox("Chyba pri exporte schém do adresára %1:",exportDir) + "\n" + e);
      TngSwing.exceptionShow(Nat.x("Chyba pri exporte schém do adresára %1",exportDir),e);
    }
  }

  private void exportTables() {
    SchemaInfo schemaInfo = getSchemaInfo();
    // Only the schema code is required; project and version may be empty and are passed to the
    // dialog as they are.
    if (TngUtilities.isEmpty(schemaInfo.schema)) {
      TngSwing.msgWarning(Nat.x("Zvolený záznam neobsahuje názov schémy"));
      return;
    }

    PanelXmlExportTable panel = new PanelXmlExportTable();
    panel.setData(schemaInfo);
    TngDlg.runModal(panel);
  }

  private void importTables() {
    SchemaInfo schemaInfo = getSchemaInfo();
    // Uses the same check as exportTables, so import is blocked only by a missing schema code.
    if (TngUtilities.isEmpty(schemaInfo.schema)) {
      TngSwing.msgWarning(Nat.x("Zvolený záznam neobsahuje názov schémy"));
      return;
    }

    PanelXmlImportSchema panel = new PanelXmlImportSchema();
    panel.setData(schemaInfo);
    TngDlg.runModal(panel);
  }

  /**
   * Reads the code, project and version columns of the selected row without validating them;
   * callers decide which values are required.
   */
  private SchemaInfo getSchemaInfo() {
    SchemaInfo schemaInfo = new SchemaInfo();

    schemaInfo.schema = getSelectedRowValue(TablePanelSchema.IDX_CODE);
    schemaInfo.template = getSelectedRowValue(TablePanelSchema.IDX_PROJECT);
    schemaInfo.version = getSelectedRowValue(TablePanelSchema.IDX_VERSION);

    return schemaInfo;
  }

}
