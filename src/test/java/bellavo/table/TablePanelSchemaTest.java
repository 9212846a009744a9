/*
 * Drives the Schemas screen with the sample data model. Setup reuses the roles test's start for
 * the database, the dialog timer and the boxes list, adds a user OLD with one table and two
 * TNGSCHEMAS rows, and shows a TablePanelSchema. Helpers select a schema and open a toolbar
 * dialog, fill FormSchema by component index, create schemas from a chosen model version, and run
 * upgrade or repair, returning the listed differences. Tests compare the grid columns, read
 * through the panel's IDX_ constants, with the data dictionary and the TNGSYS tables.
 */
package bellavo.table;

import static bellavo.table.TablePanelRoleTest.boxes;
import static bellavo.table.TablePanelRoleTest.button;
import static bellavo.table.TablePanelRoleTest.click;
import static bellavo.table.TablePanelRoleTest.dialog;
import static bellavo.table.TablePanelRoleTest.find;
import static bellavo.table.TablePanelRoleTest.ok;
import static bellavo.table.TablePanelRoleTest.onEdt;
import static bellavo.table.TablePanelRoleTest.showSql;
import static bellavo.table.TablePanelRoleTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bellavo.form.FormSchema;
import bellavo.panel.PanelConverter;
import bellavo.panel.PanelDifferencesAll;
import bellavo.panel.PanelPassword;
import tangram.library.TngConnection;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngRadioButton;
import tangram.swing.component.field.TngFieldPassword;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngPanelBrowserParams;
import tangram.swing.table.component.TngTable;
import tangram.swing.table.model.TngTableModel;
import tangram.swing.table.model.TngTableModelSql;

/**
 * The jobs of the Schemas screen with the sample data model (target/dm/eko.dm of the build), through
 * its toolbar and dialogs (runs under a display). The roles screen's test answers the message boxes.
 */
class TablePanelSchemaTest {

  static TngConnection conn;
  static TablePanelSchema panel;

  @BeforeAll
  static void start() throws Exception {
    TablePanelRoleTest.start();
    conn = TablePanelRoleTest.conn;
    conn.exec("CREATE USER \"OLD\" IDENTIFIED BY \"pw\"");
    conn.exec("CREATE TABLE OLD.TNGUSERS(LOGINNAME VARCHAR2(30))");
    // GONE has no database user and is expected to stay off the list. The TNGSYS row gives the
    // delete test a schema whose deletion is refused.
    conn.exec("INSERT INTO TNGSYS.TNGSCHEMAS VALUES ('GONE', 'Bez používateľa', 'EKO'), ('TNGSYS', 'Evidencia', 'TNG')");
    conn.commit();
    onEdt(() -> {
      JFrame frame = new JFrame();
      panel = new TablePanelSchema();
      panel.explode();
      frame.add(panel);
      frame.setSize(1000, 500);
      frame.setVisible(true);
      panel.tableRefresh();
    });
    // OLD exists only as a database user, so its row shows that users without a TNGSCHEMAS row are
    // listed.
    waitFor(() -> rowOf("OLD") >= 0);
  }

  /**
   * Unlike the roles version, this skips rows marked deleted, so a deleted schema reads as absent.
   */
  static int rowOf(String schema) {
    TngTableModelSql m = panel.getTableModel();
    for (int r = 0; r < m.getRowCount(); r++)
      if (schema.equals(m.getRow(r).values[TablePanelSchema.IDX_CODE]) && !m.getRow(r).isDeleted())
        return r;
    return -1;
  }

  static String value(String schema, int column) {
    // String.valueOf turns a null cell into the text "null".
    return String.valueOf(panel.getTableModel().getRow(rowOf(schema)).values[column]);
  }

  static void select(String schema) throws Exception {
    waitFor(() -> rowOf(schema) >= 0);
    onEdt(() -> panel.getTable().setRowSelectionInterval(rowOf(schema), rowOf(schema)));
  }

  /** Opens the dialog of the toolbar button for the schema. */
  static <T extends TngPanel> T open(String schema, String toolTip, Class<T> type) throws Exception {
    select(schema);
    click(button(panel, toolTip));
    return dialog(type);
  }

  static String rows(String sql) throws Exception {
    // Returns the rows as list text, for example "[DBA, TNG_A]".
    return conn.queryRows(sql).toString();
  }

  /** Fills the open form: code, passwords, name, version index (newest first), unlocked. */
  static void fill(FormSchema form, String code, String password, String confirmation, int version) throws Exception {
    // The version box is the fourth combo box and fills after the form opens, so it is waited on.
    // Index 0 is the newest version, 1.01, and index 1 is 1.00. Radio button 1 unlocks the
    // account, while radio button 0 locks it, as in the edit test.
    waitFor(() -> find(form, TngComboBox.class).get(3).getItemCount() == 2);
    onEdt(() -> {
      find(form, TngFieldString.class).get(0).setText(code);
      find(form, TngFieldString.class).get(1).setText("Schéma " + code);
      find(form, TngFieldPassword.class).get(0).setText(password);
      find(form, TngFieldPassword.class).get(1).setText(confirmation);
      find(form, TngComboBox.class).get(3).setSelectedIndex(version);
      find(form, TngRadioButton.class).get(1).setSelected(true);
    });
  }

  static void create(String code, int version) throws Exception {
    click(button(panel, "Pridať záznam"));
    FormSchema form = dialog(FormSchema.class);
    fill(form, code, "pw", "pw", version);
    ok(form);
    // Also waits for the version column, so later reads of that cell do not see null.
    waitFor(() -> rowOf(code) >= 0 && panel.getTableModel().getRow(rowOf(code)).values[TablePanelSchema.IDX_VERSION] != null);
  }

  /** Upgrade or repair of the selected schema: the dialog, then the listed differences. */
  static List<String> convert(String toolTip, String schema) throws Exception {
    // OK on the converter opens the list of differences. Column 0 of each row is collected before
    // that dialog is closed.
    PanelConverter converter = open(schema, toolTip, PanelConverter.class);
    ok(converter);
    PanelDifferencesAll differences = dialog(PanelDifferencesAll.class);
    TngTableModel m = find(differences, TngTable.class).get(0).getTableModel();
    List<String> list = new ArrayList<String>();
    for (int r = 0; r < m.getRowCount(); r++)
      list.add(String.valueOf(m.getObject(r, 0)));
    ok(differences);
    waitFor(() -> !differences.isShowing());
    return list;
  }

  // ---------------------------------------------------------------------------------------------

  @Test
  void listsSchemasSynchronizedWithTheUsersAndFiltersByCodeAndType() throws Exception {
    // OLD has no TNGSCHEMAS row, so its project reads "???", and its one table gives a table count
    // of 1.
    assertEquals("???", value("OLD", TablePanelSchema.IDX_PROJECT));
    assertEquals(-1, rowOf("GONE"));
    assertEquals("1", value("OLD", TablePanelSchema.IDX_TABLES));
    // Version index 1 builds the 1.00 model, with five tables, and the XO column holds the
    // schema's own code.
    create("LIST1", 1);
    assertEquals("1.00", value("LIST1", TablePanelSchema.IDX_VERSION));
    assertEquals("LIST1", value("LIST1", TablePanelSchema.IDX_XO));
    assertEquals("5", value("LIST1", TablePanelSchema.IDX_TABLES));
    assertEquals(rows("select user_id from all_users where username='LIST1'"), "[" + value("LIST1", TablePanelSchema.IDX_ID) + "]");

    click(button(panel, "Usporiadanie a výberová podmienka"));
    TngPanelBrowserParams params = dialog(TngPanelBrowserParams.class);
    onEdt(() -> {
      // order, ID, code, name, type
      find(params, TngFieldString.class).get(2).setText("LIST*");
      find(params, TngFieldString.class).get(4).setText("EKO");
    });
    ok(params);
    waitFor(() -> panel.getTableModel().getRowCount() == 1 && rowOf("LIST1") == 0);
    // Clears the extra filter so later tests see every schema again.
    onEdt(() -> panel.getTableModel().setSqlFilterExt(null));
    onEdt(() -> panel.tableRefresh());
  }

  @Test
  void newSchemaFromTheSampleDataModelRefusesDifferentPasswordsAndARoleName() throws Exception {
    click(button(panel, "Pridať záznam"));
    FormSchema form = dialog(FormSchema.class);
    // The data model path in the third text field is filled in while the form loads.
    waitFor(() -> find(form, TngFieldString.class).get(2).getText().endsWith("eko.dm"));
    assertEquals("1.01", String.valueOf(find(form, TngComboBox.class).get(3).getItemAt(0)));
    // Each try gives a code, a password, a confirmation and the expected box text. The second try
    // reuses the existing role name TNG_A.
    String[][] tries = {{"NEW1", "a", "b", "Heslá sa nezhodujú"}, {"TNG_A", "a", "a", "Používateľ alebo rola so zadaným kódom už existuje"}};
    for (String[] t : tries) {
      int n = boxes.size();
      fill(form, t[0], t[1], t[2], 1);
      ok(form);
      waitFor(() -> boxes.size() > n);
      assertTrue(form.isShowing() && boxes.get(n).contains(t[3]), boxes.toString());
    }
    fill(form, "NEW1", "pw", "pw", 1);
    assertTrue(showSql(form).startsWith("CREATE USER \"NEW1\"\nPROFILE \"DEFAULT\" IDENTIFIED BY \"pw\"\n"));
    ok(form);
    waitFor(() -> rowOf("NEW1") >= 0);
    // Version 1.00 gives five tables, a VERZIE row of 1.00, TNGSCHEMAS and TNGLOGINS rows, and the
    // DBA role.
    assertEquals("[CIS_KRAJINY, DOCH, TNGUSERS, TNGVAR, VERZIE]", rows("select table_name from all_tables where owner='NEW1' order by 1"));
    assertEquals("[1.00]", rows("select verzia from NEW1.verzie"));
    assertEquals("[NEW1/Schéma NEW1/EKO]", rows("select schema||'/'||name||'/'||project from TNGSYS.tngschemas where schema='NEW1'"));
    assertEquals("[Správca schémy NEW1/T]", rows("select fullname||'/'||work from TNGSYS.tnglogins where loginname='NEW1'"));
    assertEquals("[DBA]", rows("select granted_role from dba_role_privs where grantee='NEW1'"));
  }

  @Test
  void editsNameAndLockThenCopiesWithRolesAndPrivileges() throws Exception {
    create("ED1", 0);
    conn.exec("GRANT \"TNG_A\" TO \"ED1\"");
    conn.exec("GRANT CREATE VIEW TO \"ED1\"");
    FormSchema edit = open("ED1", "Upraviť záznam", FormSchema.class);
    onEdt(() -> {
      find(edit, TngFieldString.class).get(1).setText("Upravená");
      // Radio button 0 locks the account, as the dictionary check below shows.
      find(edit, TngRadioButton.class).get(0).setSelected(true);
    });
    ok(edit);
    waitFor(() -> "Upravená".equals(value("ED1", TablePanelSchema.IDX_NAME)));
    assertEquals("[LOCKED]", rows("select account_status from dba_users where username='ED1'"));

    FormSchema copy = open("ED1", "Kopírovať záznam", FormSchema.class);
    // The copy is built at version index 0, 1.01, and takes over the source's granted role and
    // system privilege on top of DBA.
    fill(copy, "ED2", "pw", "pw", 0);
    ok(copy);
    waitFor(() -> rowOf("ED2") >= 0);
    assertEquals("[DBA, TNG_A]", rows("select granted_role from dba_role_privs where grantee='ED2' order by 1"));
    assertEquals("[CREATE VIEW]", rows("select privilege from dba_sys_privs where grantee='ED2'"));
    assertEquals("[1.01]", rows("select verzia from ED2.verzie"));
  }

  @Test
  void upgradeListsTheAddedTableAndColumnAndRepairBringsBackADroppedColumn() throws Exception {
    create("UP1", 1);
    PanelConverter shown = open("UP1", "Upgradovať schému", PanelConverter.class);
    // The 1.00 to 1.01 upgrade listing starts with the new DOCH column and then the new DOCR
    // table. Cancelling here leaves the schema as it was for the real upgrade below.
    assertTrue(showSql(shown).startsWith("ALTER TABLE \"DOCH\" ADD (\"SABLONA\" VARCHAR2(100));\nCREATE TABLE \"DOCR\" ("));
    onEdt(() -> shown.getPanelDlgParent().buttonCancelAction());
    waitFor(() -> !shown.isShowing());
    assertEquals(List.of("Pridaný stĺpec DOCH.SABLONA", "Pridaná tabuľka DOCR"), convert("Upgradovať schému", "UP1"));
    waitFor(() -> "1.01".equals(value("UP1", TablePanelSchema.IDX_VERSION)));
    // After the upgrade the XO column reads SYSTEM instead of the schema code.
    assertEquals("SYSTEM", value("UP1", TablePanelSchema.IDX_XO));
    conn.exec("ALTER TABLE UP1.CIS_KRAJINY DROP COLUMN NAZOV");
    // Repair restores the dropped column, and a second repair finds nothing more to change.
    assertEquals(List.of("Pridaný stĺpec CIS_KRAJINY.NAZOV"), convert("Opraviť schému", "UP1"));
    assertEquals(List.of("žiadne zmeny"), convert("Opraviť schému", "UP1"));
    assertEquals("[1.00, 1.01]", rows("select verzia from UP1.verzie order by 1"));
  }

  @Test
  void changesThePasswordAndDeletesASchemaButNotTngsys() throws Exception {
    create("DEL1", 0);
    PanelPassword p = open("DEL1", "Zmena hesla", PanelPassword.class);
    // The second password field takes the new password.
    onEdt(() -> find(p, TngFieldPassword.class).get(1).setText("nove"));
    ok(p);
    waitFor(() -> !p.isShowing());
    // Connecting as DEL1 with the new password shows that the change was made.
    TngConnection schema = TngConnection.copy(conn);
    schema.setUser("DEL1");
    schema.setPassword("nove");
    schema.connect();
    schema.close();

    select("TNGSYS");
    int n = boxes.size();
    onEdt(() -> panel.doToolbarButtonAction(4));
    // Checks the whole tail of the list, since the refusal box need not be the only one added.
    assertTrue(boxes.subList(n, boxes.size()).contains("Zmazanie schémy TNGSYS nie je povolené!"), boxes.toString());
    select("DEL1");
    onEdt(() -> panel.doToolbarButtonAction(4));
    // Deletion removes the user, its tables, and its TNGSCHEMAS and TNGLOGINS rows.
    assertEquals("[]", rows("select username from all_users where username='DEL1'"));
    assertEquals("[]", rows("select owner from all_tables where owner='DEL1'"));
    assertEquals("[]", rows("select schema from TNGSYS.tngschemas where schema='DEL1' union all "
        + "select loginname from TNGSYS.tnglogins where loginname='DEL1'"));
  }
}
