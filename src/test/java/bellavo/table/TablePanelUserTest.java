/*
 * Tests the users table panel end to end on a visible Swing frame, against the database that
 * TablePanelRoleTest.start prepares. start adds two users with role TNG_A and gives ANNA extra
 * privileges, TNGSYS rows, a row in APP.TNGUSERS and the profile TNG_P. It then shows the panel
 * and waits for the first load. Each test acts through a toolbar button, a popup menu or
 * doToolbarButtonAction, fills the dialog that opens, confirms it, and checks both the table model
 * and the data dictionary. All tests share the static conn and panel, so users, marks and filters
 * left by one test are seen by the others.
 */
package bellavo.table;

import static bellavo.table.TablePanelRoleTest.boxes;
import static bellavo.table.TablePanelRoleTest.button;
import static bellavo.table.TablePanelRoleTest.click;
import static bellavo.table.TablePanelRoleTest.dialog;
import static bellavo.table.TablePanelRoleTest.find;
import static bellavo.table.TablePanelRoleTest.menuItem;
import static bellavo.table.TablePanelRoleTest.ok;
import static bellavo.table.TablePanelRoleTest.onEdt;
import static bellavo.table.TablePanelRoleTest.showSql;
import static bellavo.table.TablePanelRoleTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bellavo.form.FormUser;
import bellavo.library.swing.CheckBoxNode;
import bellavo.library.swing.CheckBoxTree;
import bellavo.panel.PanelExportObject;
import bellavo.panel.PanelGrantObject;
import bellavo.panel.PanelGrantPrivs;
import bellavo.panel.PanelPassword;
import bellavo.panel.PanelProfileChange;
import bellavo.panel.PanelSchema;
import bellavo.panel.PanelUserTngaccess;
import bellavo.panel.PanelUserTnglicence;
import tangram.exception.TngExceptionSql;
import tangram.library.TngConnection;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngList;
import tangram.swing.component.TngRadioButton;
import tangram.swing.component.field.TngFieldPassword;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngPanelBrowserParams;
import tangram.swing.table.model.TngTableModelSql;

/**
 * The jobs of the Users screen, through its toolbar and dialogs (runs under a display). The roles
 * screen's test gives the data (roles TNG_A, TNG_B, schema APP with TNGUSERS and ITEMS) and answers
 * the message boxes.
 */
class TablePanelUserTest {

  /**
   * Taken from TablePanelRoleTest once its start has run; used for setup statements and for the
   * checks done through rows.
   */
  static TngConnection conn;
  /**
   * One panel serves every test; it is built and shown on the event thread in start.
   */
  static TablePanelUser panel;

  @BeforeAll
  static void start() throws Exception {
    // This must run first, because conn is read from TablePanelRoleTest only after its start has
    // opened it and created the roles and schema used below.
    TablePanelRoleTest.start();
    conn = TablePanelRoleTest.conn;
    for (String user : new String[] {"ANNA", "BORIS"}) {
      // Names are double-quoted, so each user is created with the exact upper-case name that rowOf
      // later looks for.
      conn.exec("CREATE USER \"" + user + "\" IDENTIFIED BY \"pw\"");
      conn.exec("GRANT \"TNG_A\" TO \"" + user + "\"");
    }
    conn.exec("GRANT CREATE VIEW TO \"ANNA\"");
    conn.exec("GRANT SELECT ON \"APP\".\"ITEMS\" TO \"ANNA\"");
    // Only ANNA is registered here. BORIS is left for the panel's refresh to register.
    conn.exec("INSERT INTO TNGSYS.TNGLOGINS(LOGINNAME, FULLNAME, WORK) VALUES ('ANNA', 'Anna', 'T')");
    conn.exec("INSERT INTO TNGSYS.TNGSCHEMAS VALUES ('APP', 'Aplikácia', 'EKO')");
    conn.exec("INSERT INTO TNGSYS.TNGACCESS VALUES ('ANNA', 'APP')");
    conn.exec("INSERT INTO TNGSYS.TNGLICENCE VALUES ('ANNA', 'SKL')");
    // TNGUSERS has a single column at this point, so row 1 is inserted first; once LOGINNAME is
    // added, that row has no login. FERO in row 3 has no database user, which the schema-import
    // test relies on.
    conn.exec("INSERT INTO APP.TNGUSERS VALUES (1)");
    conn.exec("ALTER TABLE APP.TNGUSERS ADD LOGINNAME VARCHAR2(30)");
    conn.exec("INSERT INTO APP.TNGUSERS VALUES (2, 'ANNA'), (3, 'FERO')");
    // Copies every limit row of DEFAULT under the name TNG_P, so TNG_P exists with the same limits
    // and can be picked in the profile combos.
    conn.exec("INSERT INTO STANDIN.PROFILES SELECT 'TNG_P', RESOURCE_NAME, RESOURCE_TYPE, LIMIT FROM STANDIN.PROFILES WHERE PROFILE='DEFAULT'");
    // Puts BORIS's last password change 400 days back, so the first test can assert that his
    // expiration date is already past.
    conn.exec("UPDATE STANDIN.USERS SET PASSWORD_CHANGED=SYSDATE-400 WHERE USERNAME='BORIS'");
    conn.commit();
    // Components are built and shown on the event thread. The refresh does not finish inside this
    // block, which is why a waitFor follows.
    onEdt(() -> {
      JFrame frame = new JFrame();
      panel = new TablePanelUser();
      panel.explode();
      frame.add(panel);
      frame.setSize(1200, 500);
      frame.setVisible(true);
      panel.tableRefresh();
    });
    // The wait covers both the row and the roles column, because the check expects a moment when
    // the row is present but its roles value is still null.
    waitFor(() -> rowOf("BORIS") >= 0 && value("BORIS", TablePanelUser.IDX_ROLES) != null);
  }

  /**
   * Column 1 of a model row holds the login. Rows flagged as deleted are skipped, so a dropped
   * user still in the model counts as absent. Returns -1 when nothing matches.
   */
  static int rowOf(String login) {
    TngTableModelSql m = panel.getTableModel();
    for (int r = 0; r < m.getRowCount(); r++) {
      if (login.equals(m.getRow(r).values[1]) && !m.getRow(r).isDeleted()) {
        return r;
      }
    }
    return -1;
  }

  /**
   * Callers must make sure the login is listed: rowOf gives -1 otherwise, and that -1 is passed
   * straight to getRow.
   */
  static Object value(String login, int column) {
    return panel.getTableModel().getRow(rowOf(login)).values[column];
  }

  /**
   * Uses the same readiness test as start, but keyed on ANNA, who is always seeded.
   */
  static void refresh() throws Exception {
    onEdt(() -> panel.tableRefresh());
    waitFor(() -> rowOf("ANNA") >= 0 && value("ANNA", TablePanelUser.IDX_ROLES) != null);
  }

  static void select(String login) throws Exception {
    // Waits first, because a refresh may still be loading the row.
    waitFor(() -> rowOf(login) >= 0);
    onEdt(() -> panel.getTable().setRowSelectionInterval(rowOf(login), rowOf(login)));
  }

  static void mark(String... logins) throws Exception {
    // Toolbar action 10 runs before any marking, as it also does at the start of the export test.
    // Each login is then selected and marked one at a time.
    onEdt(() -> panel.doToolbarButtonAction(10));
    for (String login : logins) {
      select(login);
      onEdt(() -> panel.getTable().markRowSelect());
    }
  }

  static String rows(String sql) throws Exception {
    // The result list is compared as its toString, for example "[ANNA, BORIS]".
    return conn.queryRows(sql).toString();
  }

  /** Opens the dialog of the toolbar button and waits for its panel. */
  static <T extends TngPanel> T open(String toolTip, Class<T> type) throws Exception {
    click(button(panel, toolTip));
    return dialog(type);
  }

  /** Opens the dialog of an item of the roles and privileges menu. */
  static <T extends TngPanel> T openPrivs(String item, Class<T> type) throws Exception {
    AbstractButton privs = button(panel, "Editovať roly a práva používateľa");
    // A press is dispatched at (5,5) on the button instead of a click. The menu item is then
    // awaited, because it only exists once the menu has been shown.
    onEdt(() -> privs.dispatchEvent(new MouseEvent(privs, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
    waitFor(() -> menuItem(item) != null);
    click(menuItem(item));
    return dialog(type);
  }

  static void okAndWait(TngPanel p) throws Exception {
    ok(p);
    // Returns only once the dialog has closed, so later assertions run after its action.
    waitFor(() -> !p.isShowing());
  }

  // ---------------------------------------------------------------------------------------------

  @Test
  void listsLoginsWithAccountDataAndFiltersByLoginAndType() throws Exception {
    // refresh registered the database users: SYS as a system user, BORIS as another user
    assertEquals("[S, 0]", rows("select work from TNGSYS.tnglogins where loginname in ('SYS','BORIS') order by loginname desc"));
    assertEquals("APP", value("ANNA", TablePanelUser.IDX_SCHEMAS));
    assertEquals("SKL", value("ANNA", TablePanelUser.IDX_LICENCE));
    assertEquals("OPEN", value("ANNA", TablePanelUser.IDX_STATUS));
    assertEquals("DEFAULT", value("ANNA", TablePanelUser.IDX_PROFILE));
    // Each role is shown in brackets followed by two spaces; with a second role it reads "[TNG_A]
    // [TNG_B]  ", as checked later.
    assertEquals("[TNG_A]  ", value("ANNA", TablePanelUser.IDX_ROLES));
    assertTrue(((java.util.Date) value("BORIS", TablePanelUser.IDX_EXPIRATION)).before(new java.util.Date()));

    click(button(panel, "Usporiadanie a výberová podmienka"));
    TngPanelBrowserParams params = dialog(TngPanelBrowserParams.class);
    onEdt(() -> {
      // order, ID, login...
      find(params, TngFieldString.class).get(2).setText("S*");
      find(params, TngComboBox.class).get(0).setSelectedIndex(2);
    });
    okAndWait(params);
    // With login pattern S* and the combo at index 2, exactly two rows remain: SYS at row 0 and
    // SYSTEM at row 1.
    waitFor(() -> panel.getTableModel().getRowCount() == 2);
    assertEquals(0, rowOf("SYS"));
    assertEquals(1, rowOf("SYSTEM"));
    // Clears the external filter and reloads, so the tests that follow see every login again.
    onEdt(() -> panel.getTableModel().setSqlFilterExt(null));
    refresh();
  }

  @Test
  void newUserRefusesEmptyPasswordAndTakenNameThenCreatesTheUser() throws Exception {
    FormUser form = open("Pridať záznam", FormUser.class);
    List<TngFieldString> fields = find(form, TngFieldString.class);
    List<TngFieldPassword> passwords = find(form, TngFieldPassword.class);
    // Four failing attempts, each with its expected message: an empty password, a name already
    // held by the role TNG_A, a password containing a quote, and two passwords that differ.
    String[][] tries = {{"NOVY", "", "", "Hodnota musí byť zadaná"}, {"TNG_A", "x", "x", "Používateľ alebo rola so zadaným menom už existuje"},
        {"NOVY", "x\"y", "x\"y", "Heslo nesmie obsahovať znak úvodzovky"}, {"NOVY", "x", "y", "Heslá sa nezhodujú"}};
    for (String[] t : tries) {
      // n is taken before the attempt, so boxes.get(n) is the box raised by this attempt. The form
      // must still be showing afterwards.
      int n = boxes.size();
      onEdt(() -> {
        fields.get(0).setText(t[0]);
        passwords.get(0).setText(t[1]);
        passwords.get(1).setText(t[2]);
      });
      ok(form);
      waitFor(() -> boxes.size() > n);
      assertTrue(form.isShowing() && boxes.get(n).contains(t[3]), boxes.toString());
    }
    onEdt(() -> {
      // The last attempt left "x" and "y". Setting the confirmation to "x" makes the two passwords
      // match.
      passwords.get(1).setText("x");
      fields.get(1).setText("Nový Používateľ");
      find(form, TngComboBox.class).get(0).setSelectedItem("TNG_P");
    });
    // showSql only reads the statement the form would run; the user is created when okAndWait
    // confirms the form.
    assertTrue(showSql(form).startsWith("CREATE USER \"NOVY\" IDENTIFIED BY \"x\"\nDEFAULT TABLESPACE \"USERS\""));
    okAndWait(form);
    waitFor(() -> rowOf("NOVY") >= 0);
    assertEquals("[TNG_P]", rows("select profile from dba_users where username='NOVY'"));
    assertEquals("[Nový Používateľ]", rows("select fullname from TNGSYS.tnglogins where loginname='NOVY'"));
    // CONNECT is the only role the new user ends up with.
    assertEquals("[CONNECT]", rows("select granted_role from dba_role_privs where grantee='NOVY'"));
  }

  @Test
  void editChangesFullNameProfileAndLock() throws Exception {
    // Created directly in the database, so refresh is needed before the panel lists EDO.
    conn.exec("CREATE USER \"EDO\" IDENTIFIED BY \"pw\"");
    refresh();
    select("EDO");
    FormUser form = open("Upraviť záznam", FormUser.class);
    onEdt(() -> {
      find(form, TngFieldString.class).get(1).setText("Edo Editovaný");
      find(form, TngComboBox.class).get(0).setSelectedItem("TNG_P");
      find(form, TngRadioButton.class).stream().filter(r -> r.getText().equals("uzamknutý")).findFirst().get().setSelected(true);
    });
    okAndWait(form);
    // One query checks both the lock and the new profile TNG_P.
    assertEquals("[LOCKED]", rows("select account_status from dba_users where username='EDO' and profile='TNG_P'"));
    assertEquals("[Edo Editovaný]", rows("select fullname from TNGSYS.tnglogins where loginname='EDO'"));
    waitFor(() -> "LOCKED".equals(value("EDO", TablePanelUser.IDX_STATUS)));
  }

  @Test
  void copyCopiesRolesPrivilegesAccessesAndLicences() throws Exception {
    select("ANNA");
    FormUser form = open("Kopírovať záznam", FormUser.class);
    onEdt(() -> {
      // The new name and both passwords are the only fields set. Everything else, including the
      // full name Anna, comes from the selected ANNA.
      find(form, TngFieldString.class).get(0).setText("KOPIA");
      find(form, TngFieldPassword.class).forEach(p -> p.setText("pw"));
    });
    okAndWait(form);
    waitFor(() -> rowOf("KOPIA") >= 0);
    // CONNECT appears alongside TNG_A, and the other assertions cover the rest of what start gave
    // ANNA.
    assertEquals("[CONNECT, TNG_A]", rows("select granted_role from dba_role_privs where grantee='KOPIA' order by 1"));
    assertEquals("[CREATE VIEW]", rows("select privilege from dba_sys_privs where grantee='KOPIA'"));
    assertEquals("[ITEMS]", rows("select table_name from dba_tab_privs where grantee='KOPIA'"));
    assertEquals("[APP]", rows("select schema from TNGSYS.tngaccess where loginname='KOPIA'"));
    assertEquals("[SKL]", rows("select licence from TNGSYS.tnglicence where loginname='KOPIA'"));
    assertEquals("[Anna]", rows("select fullname from TNGSYS.tnglogins where loginname='KOPIA'"));
  }

  @Test
  void deleteRefusesTngsysAndDropsAnotherUserWithItsRows() throws Exception {
    conn.exec("CREATE USER \"ZMAZ\" IDENTIFIED BY \"pw\"");
    // The table and the access row give the drop something to remove besides the user.
    conn.exec("CREATE TABLE ZMAZ.T(ID INT)");
    conn.exec("INSERT INTO TNGSYS.TNGACCESS VALUES ('ZMAZ', 'APP')");
    refresh();
    int n = boxes.size();
    select("TNGSYS");
    onEdt(() -> panel.doToolbarButtonAction(4));
    // Boxes are read at offsets from n: the refusal for TNGSYS at n+1 and the table warning for
    // ZMAZ at n+3. This expects each delete attempt to raise two boxes.
    assertTrue(boxes.get(n + 1).contains("Zmazanie schémy TNGSYS nie je povolené"), boxes.toString());
    select("ZMAZ");
    onEdt(() -> panel.doToolbarButtonAction(4));
    assertTrue(boxes.get(n + 3).contains("existujú tabuľky (1)"), boxes.toString());
    assertEquals("[]", rows("select username from dba_users where username='ZMAZ'"));
    assertEquals("[]", rows("select table_name from all_tables where owner='ZMAZ'"));
    // Both TNGSYS tables are checked in one query; an empty result means no row for ZMAZ is left
    // in either.
    assertEquals("[]", rows("select loginname from TNGSYS.tnglogins where loginname='ZMAZ'"
        + " union all select loginname from TNGSYS.tngaccess where loginname='ZMAZ'"));
  }

  @Test
  void passwordChangeRefusesAQuoteAndTheNewPasswordLogsIn() throws Exception {
    select("BORIS");
    PanelPassword p = open("Zmena hesla", PanelPassword.class);
    // The second password field of the dialog is the one filled here.
    TngFieldPassword field = find(p, TngFieldPassword.class).get(1);
    int n = boxes.size();
    onEdt(() -> field.setText("a\"b"));
    ok(p);
    waitFor(() -> boxes.size() > n);
    assertTrue(boxes.get(n).contains("Nové heslo nesmie obsahovať znak úvodzovky"));
    onEdt(() -> field.setText("Nove1"));
    okAndWait(p);
    // A separate connection proves the change in the database: the old password pw is refused and
    // Nove1 logs in as BORIS.
    TngConnection boris = TngConnection.copy(conn);
    boris.setUser("BORIS");
    boris.setPassword("pw");
    assertThrows(TngExceptionSql.class, boris::connect);
    boris.setPassword("Nove1");
    boris.connect();
    assertEquals("BORIS", boris.queryObject("select user from dual"));
    boris.close();
  }

  @Test
  void profileChangeOfMarkedUsers() throws Exception {
    mark("ANNA", "BORIS");
    PanelProfileChange p = open("Hromadná zmena profilu používateľov", PanelProfileChange.class);
    onEdt(() -> find(p, TngComboBox.class).get(0).setSelectedItem("TNG_P"));
    okAndWait(p);
    assertEquals("[ANNA, BORIS]", rows("select username from dba_users where profile='TNG_P' and username in ('ANNA','BORIS') order by 1"));
    waitFor(() -> "TNG_P".equals(value("BORIS", TablePanelUser.IDX_PROFILE)));
    // ANNA's profile is reset so the first test's DEFAULT check holds whatever order the tests run
    // in. BORIS keeps TNG_P.
    conn.exec("ALTER USER \"ANNA\" PROFILE \"DEFAULT\"");
  }

  @Test
  void schemaAccessesAndLicencesOfMarkedUsersShowInTheList() throws Exception {
    conn.exec("CREATE USER \"U1\" IDENTIFIED BY \"pw\"");
    conn.exec("CREATE USER \"U2\" IDENTIFIED BY \"pw\"");
    refresh();
    String[][] checks = {{"Prístupy k schémam", "EKO", "APP"}, {"Pridelené licencie", "FIN", "EDS"}};
    for (String[] check : checks) {
      mark("U1", "U2");
      // The expected node text picks the dialog type: EKO goes with the schema access panel,
      // otherwise the licence panel.
      Class<? extends TngPanel> type = check[1].equals("EKO") ? PanelUserTngaccess.class : PanelUserTnglicence.class;
      TngPanel p = open(check[0], type);
      CheckBoxTree tree = find(p, CheckBoxTree.class).get(0);
      List<CheckBoxNode> nodes = new ArrayList<CheckBoxNode>();
      // walk collects the tree's nodes into the list, and every node whose text matches either
      // name is checked.
      CheckBoxTree.walk(tree.getModel(), tree.getModel().getRoot(), nodes);
      nodes.stream().filter(c -> c.getText().equals(check[1]) || c.getText().equals(check[2])).forEach(c -> c.setSelected(true));
      okAndWait(p);
    }
    // The list shows U2's schemas as *EKO,APP. U1's licences read EDS,FIN even though they were
    // named in the order FIN, EDS.
    waitFor(() -> "*EKO,APP".equals(value("U2", TablePanelUser.IDX_SCHEMAS)) && "EDS,FIN".equals(value("U1", TablePanelUser.IDX_LICENCE)));
  }

  @Test
  void usersFromASchemaAreRegistered() throws Exception {
    PanelSchema p = open("Načítanie používateľských mien zo schémy", PanelSchema.class);
    // The combo is loaded after the dialog opens; the wait expects exactly one schema in it.
    waitFor(() -> find(p, TngComboBox.class).get(0).getItemCount() == 1);
    onEdt(() -> find(p, TngComboBox.class).get(0).setSelectedItem("APP"));
    okAndWait(p);
    waitFor(() -> rowOf("FERO") >= 0);
    // FERO has no database user, so the ID column stays null while the login is registered with
    // WORK 'T'.
    assertEquals(null, value("FERO", TablePanelUser.IDX_ID));
    assertEquals("[T]", rows("select work from TNGSYS.tnglogins where loginname='FERO'"));
  }

  @Test
  void rolesSystemTableAndViewPrivilegesOfAUser() throws Exception {
    // The view gives the view-privilege dialog an object to grant on.
    conn.exec("CREATE VIEW APP.V AS SELECT ID FROM APP.ITEMS");
    select("BORIS");
    String[][] grants = {{"Editovať roly používateľa", "TNG_B"}, {"Editovať systémové práva používateľa", "CREATE VIEW"}};
    for (String[] grant : grants) {
      PanelGrantPrivs p = openPrivs(grant[0], PanelGrantPrivs.class);
      // Each pass moves one item from the list with the add button: role TNG_B first, then the
      // system privilege CREATE VIEW.
      onEdt(() -> find(p, TngList.class).get(0).setSelectedValue(grant[1], true));
      onEdt(() -> button(p, "Pridať").doClick());
      okAndWait(p);
    }
    waitFor(() -> "[TNG_A]  [TNG_B]  ".equals(value("BORIS", TablePanelUser.IDX_ROLES)));
    assertEquals("[CREATE VIEW]", rows("select privilege from dba_sys_privs where grantee='BORIS'"));
    for (String item : new String[] {"Editovať tabuľkové práva používateľa", "Editovať pohľadové práva používateľa"}) {
      PanelGrantObject p = openPrivs(item, PanelGrantObject.class);
      // All rows are marked and SELECT is toggled on them, first for tables and then for views.
      // That yields SELECT on ITEMS, TNGUSERS and the view V.
      onEdt(() -> button(p, "Označiť všetky riadky").doClick());
      onEdt(() -> button(p, "Označiť/odznačiť právo SELECT").doClick());
      okAndWait(p);
    }
    assertEquals("[ITEMS, TNGUSERS, V]", rows("select table_name from dba_tab_privs where grantee='BORIS' and owner='APP' order by 1"));
  }

  @Test
  void exportsMarkedUsersAsStatementsThatRecreateThem(@TempDir File dir) throws Exception {
    onEdt(() -> panel.doToolbarButtonAction(10));
    int n = boxes.size();
    onEdt(button(panel, "Export používateľov do súboru")::doClick);
    // Exporting with nothing marked must only raise a box, read at n, with no dialog opened.
    assertEquals("Neoznačili ste žiadne záznamy", boxes.get(n));

    mark("ANNA", "BORIS");
    PanelExportObject p = open("Export používateľov do súboru", PanelExportObject.class);
    File file = new File(dir, "users.sql");
    onEdt(() -> find(p, TngFieldString.class).get(0).setText(file.getPath()));
    okAndWait(p);
    // Waits both for the file and for a further box after the first one.
    waitFor(() -> file.exists() && boxes.size() > n + 1);
    List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    // The export writes each user's password as the user name and marks it expired. Grants are
    // written one per line, each ending with a semicolon.
    assertTrue(lines.get(0).startsWith("CREATE USER \"ANNA\" IDENTIFIED BY \"ANNA\" PASSWORD EXPIRE DEFAULT TABLESPACE \"USERS\""), lines.toString());
    assertTrue(lines.contains("GRANT SELECT ON \"APP\".\"ITEMS\" TO \"ANNA\";") && lines.contains("GRANT \"TNG_A\" TO \"BORIS\";"), lines.toString());
  }
}
