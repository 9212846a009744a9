/*
 * Drives the Roles screen end to end against a live database. The static setup creates a few
 * roles, grants and two APP tables, shows a TablePanelRole in a main frame, and starts a Swing
 * timer that answers dialogs as they appear. Tests select rows and press toolbar buttons or menu
 * items, wait for the dialog panel that opens, and fill it on the event thread. They read its SQL
 * listing through the custom button, confirm it, and then check the data dictionary. The schema
 * tests reuse the static helpers, the start method, the timer and the boxes list, and each test
 * here works on roles with names of its own.
 */
package bellavo.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bellavo.App;
import bellavo.form.FormRole;
import bellavo.panel.PanelExportObject;
import bellavo.panel.PanelGrantObject;
import bellavo.panel.PanelGrantPrivs;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.component.TngCheckBox;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngList;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngPanelBrowserParams;
import tangram.swing.panel.TngPanelException;
import tangram.swing.panel.TngPanelText;
import tangram.swing.table.component.TngTablePanel;
import tangram.swing.table.component.TngTableSql;
import tangram.swing.table.export.TngTableExportPanel;
import tangram.swing.table.export.TngTableExportType;
import tangram.swing.table.model.TngTableModelSql;

/**
 * The jobs of the Roles screen, driven through its toolbar buttons and dialogs (runs under a
 * display: xvfb-run -a). Message boxes are answered with their first option, SQL listings and
 * file choosers are handled by a timer.
 */
public class TablePanelRoleTest {

  /**
   * Collects the message of each JOptionPane and the first text of each exception panel that the
   * timer closes. A test takes the size before an action, waits for the list to grow, and reads
   * the entry at the old size. The list is copy-on-write because the timer appends on the event
   * thread while the test thread reads.
   */
  static final List<String> boxes = new CopyOnWriteArrayList<String>();
  /**
   * Collects the texts of the SQL listing dialogs that the timer closes; showSql reads from here.
   */
  static final List<String> texts = new CopyOnWriteArrayList<String>();
  /**
   * Volatile because the test thread sets it and the timer reads it on the event thread when a
   * file chooser opens.
   */
  static volatile File chooseFile;
  static TngConnection conn;
  static TablePanelRole panel;

  @BeforeAll
  static void start() throws Exception {
    conn = App.getApp().getResources().getConn();
    // TNG_A is granted to TNG_B, so the grantee column of TNG_A reads [TNG_B]. OTHER is given to
    // TNG_A, and TNG_A also holds one system privilege and one table privilege, so the copy test
    // can see each kind carried over or left out.
    conn.exec("CREATE ROLE \"TNG_A\" NOT IDENTIFIED");
    conn.exec("CREATE ROLE \"TNG_B\" NOT IDENTIFIED");
    conn.exec("CREATE ROLE \"OTHER\" NOT IDENTIFIED");
    conn.exec("GRANT \"TNG_A\" TO \"TNG_B\"");
    conn.exec("GRANT \"OTHER\" TO \"TNG_A\"");
    conn.exec("GRANT CREATE SESSION TO \"TNG_A\"");
    conn.exec("GRANT SELECT ON \"TNGSYS\".\"TNGLOGINS\" TO \"TNG_A\"");
    // The two APP tables are the only rows left in the object privilege dialog once its owner
    // filter is set to APP.
    conn.exec("CREATE SCHEMA APP");
    conn.exec("CREATE TABLE APP.TNGUSERS(ID INT)");
    conn.exec("CREATE TABLE APP.ITEMS(ID INT)");
    onEdt(() -> panel = new TablePanelRole());
    show(panel);
    answerDialogs();
    // Waits for both the TNG_A row and its grantee column, so no test reads a row whose second
    // value is still null.
    waitFor(() -> rowOf("TNG_A") >= 0 && panel.getTableModel().getRow(rowOf("TNG_A")).values[1] != null);
  }

  // ---------------------------------------------------------------------------------------------

  /** Answers message boxes with their first option, file choosers with chooseFile and keeps SQL listings. */
  static void answerDialogs() {
    // A Swing timer fires on the event thread, and it keeps firing while a modal dialog runs its
    // own event loop. For this reason a button that opens a message box can be pressed with
    // invokeAndWait: the call returns after the timer has answered the box.
    new Timer(100, e -> {
      for (Window w : Window.getWindows()) {
        if (!w.isShowing() || !(w instanceof JDialog)) {
          continue;
        }
        // The first child of the content pane is taken as the dialog's panel and its class decides
        // how the dialog is answered.
        Component content = ((JDialog) w).getContentPane().getComponent(0);
        if (content instanceof JOptionPane) {
          JOptionPane pane = (JOptionPane) content;
          boxes.add(String.valueOf(pane.getMessage()));
          // A plain message has no custom options and gets OK_OPTION. A box with options gets
          // whatever its first option is.
          pane.setValue(pane.getOptions() == null ? JOptionPane.OK_OPTION : pane.getOptions()[0]);
        } else if (content instanceof JFileChooser) {
          JFileChooser chooser = (JFileChooser) content;
          chooser.setSelectedFile(chooseFile);
          chooser.approveSelection();
        } else if (content instanceof TngPanelException) {
          // Only the first text component is recorded, then the dialog is closed through its
          // cancel action.
          boxes.add(find((Container) content, JTextComponent.class).get(0).getText());
          ((TngDlg) w).buttonCancelAction();
        } else if (content instanceof TngPanelText) {
          find((Container) content, JTextComponent.class).forEach(t -> texts.add(t.getText()));
          ((TngDlg) w).buttonCancelAction();
        }
      }
    }).start();
  }

  /** Shows the panel, loaded, in a frame that is the main window. */
  static void show(TngTablePanel p) throws Exception {
    // Explode, add, show and only then refresh the table, all in one event-thread task, so the
    // first load runs on a panel that is already on screen.
    onEdt(() -> {
      JFrame frame = new JFrame();
      TngSwing.mainWindow = frame;
      p.explode();
      frame.add(p);
      frame.setSize(900, 500);
      frame.setVisible(true);
      p.tableRefresh();
    });
  }

  /**
   * Polls up to 100 times with a 50 ms sleep, about five seconds, and evaluates the condition on
   * the event thread so it sees the Swing models between events. An exception from the condition
   * comes back out of invokeAndWait and fails the wait at once instead of being retried. The
   * one-element array lets the lambda write the result.
   */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    boolean[] ok = {false};
    for (int i = 0; i < 100 && !ok[0]; i++) {
      Thread.sleep(50);
      onEdt(() -> {
        try {
          ok[0] = condition.call();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
    }
    assertTrue(ok[0]);
  }

  public static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * Depth-first search that places a parent before its own children, in component order. Tests
   * rely on this fixed order when they pick a control by index, such as the fourth combo box of a
   * form.
   */
  public static <T extends Component> List<T> find(Container c, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        found.addAll(find((Container) child, type));
      }
    }
    return found;
  }

  /** Presses the button without waiting for the dialog it opens. */
  public static void click(AbstractButton b) {
    // invokeLater lets the test thread go on while the modal dialog opened by the button blocks
    // the event thread's task. The test then finds that dialog with dialog().
    SwingUtilities.invokeLater(b::doClick);
  }

  /** The button whose tooltip is the text, with or without its shortcut. */
  public static AbstractButton button(Container c, String toolTip) {
    for (AbstractButton b : find(c, AbstractButton.class)) {
      String t = b.getToolTipText();
      // Matches the exact tooltip, or the tooltip followed by a space and "<". For example,
      // "Pridať záznam" also finds a button whose tooltip continues with " <" and a shortcut.
      if (toolTip.equals(t) || t != null && t.startsWith(toolTip + " <")) {
        return b;
      }
    }
    // Fails with the tooltip as the message when no button matches.
    throw new AssertionError(toolTip);
  }

  /** Waits for the open dialog of a panel of the type. */
  public static <T extends TngPanel> T dialog(Class<T> type) throws Exception {
    // The list fills only on the poll that finds a match, because the wait stops as soon as it is
    // non-empty. Its first entry comes from the earliest showing TngDlg in Window.getWindows()
    // order.
    List<T> found = new ArrayList<T>();
    waitFor(() -> {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof TngDlg) {
          found.addAll(find(((TngDlg) w).getContentPane(), type));
        }
      }
      return !found.isEmpty();
    });
    return found.get(0);
  }

  public static void ok(TngPanel p) throws Exception {
    // Runs the OK action with invokeAndWait, so the call returns only after any message box that
    // the action opens has been answered by the timer.
    onEdt(() -> p.getPanelDlgParent().buttonOkAction());
  }

  /** Shows the SQL of the dialog and returns the listing. */
  static String showSql(TngPanel p) throws Exception {
    // Records the listing count before pressing the dialog's custom button. The timer copies the
    // listing's texts and closes it, and the entry at the recorded index is the listing's first
    // text.
    int n = texts.size();
    onEdt(() -> p.getPanelDlgParent().getCustomButton().doClick());
    waitFor(() -> texts.size() > n);
    return texts.get(n);
  }

  /**
   * Matches the role name in column 0 and returns -1 when it is absent. Rows marked deleted still
   * match, so the delete test can find the row it removed.
   */
  static int rowOf(String role) {
    TngTableModelSql m = panel.getTableModel();
    for (int r = 0; r < m.getRowCount(); r++) {
      if (role.equals(m.getRow(r).values[0])) {
        return r;
      }
    }
    return -1;
  }

  static void select(String role) throws Exception {
    waitFor(() -> rowOf(role) >= 0);
    // The index is looked up again on the event thread, at the moment the selection is made.
    onEdt(() -> panel.getTable().setRowSelectionInterval(rowOf(role), rowOf(role)));
  }

  static Vector<String> rows(String sql) throws Exception {
    return conn.queryRows(sql);
  }

  // ---------------------------------------------------------------------------------------------

  @Test
  void listsPrefixedRolesWithTheirGrantees() throws Exception {
    // OTHER lacks the TNG_ prefix of the other roles and is not listed, although TNG_A holds it.
    assertEquals(-1, rowOf("OTHER"));
    // The grantee text includes the two trailing spaces.
    assertEquals("[TNG_B]  ", panel.getTableModel().getRow(rowOf("TNG_A")).values[1]);
  }

  @Test
  void deletesTheSelectedRole() throws Exception {
    conn.exec("CREATE ROLE \"TNG_DEL\" NOT IDENTIFIED");
    onEdt(() -> panel.tableRefresh());
    select("TNG_DEL");
    // Action index 4 deletes the selected row. invokeAndWait returns after the timer has answered
    // any box, so the dictionary is checked right away, and the row then stays in the model marked
    // deleted.
    onEdt(() -> panel.doToolbarButtonAction(4));
    assertTrue(rows("select role from dba_roles where role='TNG_DEL'").isEmpty());
    waitFor(() -> panel.getTableModel().getRow(rowOf("TNG_DEL")).isDeleted());
  }

  @Test
  void newRoleRefusesEmptyAndTakenNamesThenCreatesTheRole() throws Exception {
    click(button(panel, "Pridať záznam"));
    FormRole form = dialog(FormRole.class);
    TngFieldString name = find(form, TngFieldString.class).get(0);
    // A new role starts with the TNG_ prefix, and the listing for that bare prefix begins with
    // CREATE ROLE and a GRANT of EXECUTE ANY PROCEDURE.
    assertEquals("TNG_", name.getText());
    assertTrue(showSql(form).startsWith("CREATE ROLE \"TNG_\" NOT IDENTIFIED;\nGRANT EXECUTE ANY PROCEDURE TO \"TNG_\";\n"));

    int n = boxes.size();
    // Each refused name leaves the form open. Because ok() waits for the box to be answered, the
    // three passes add entries n, n+1 and n+2, and the last one is the refusal of the existing
    // TNG_A.
    for (String taken : new String[] {"", "SYSTEM", "TNG_A"}) {
      onEdt(() -> name.setText(taken));
      ok(form);
      waitFor(() -> boxes.size() > n);
      assertTrue(form.isShowing());
    }
    assertTrue(boxes.get(n + 2).contains("Používateľ alebo rola so zadaným menom už existuje"), boxes.toString());

    onEdt(() -> name.setText("TNG_NEW"));
    ok(form);
    waitFor(() -> rowOf("TNG_NEW") >= 0);
    // The created role also holds CONNECT and CREATE TABLE, which the start of the listing does
    // not show.
    assertEquals(List.of("CONNECT"), rows("select granted_role from dba_role_privs where grantee='TNG_NEW'"));
    assertEquals(List.of("CREATE TABLE", "EXECUTE ANY PROCEDURE"),
        rows("select privilege from dba_sys_privs where grantee='TNG_NEW' order by privilege"));
  }

  @Test
  void copiesARoleWithOrWithoutItsPrivileges() throws Exception {
    // Entry 0 is the source. Pass 1 copies it with every check box on, and pass 2 copies it with
    // all of them off.
    String[] copies = {"TNG_A", "TNG_COPY", "TNG_BARE"};
    for (int i = 1; i < copies.length; i++) {
      select("TNG_A");
      click(button(panel, "Kopírovať záznam"));
      FormRole form = dialog(FormRole.class);
      TngFieldString name = find(form, TngFieldString.class).get(0);
      assertEquals("TNG_A", name.getText());
      boolean all = i == 1;
      String copy = copies[i];
      onEdt(() -> {
        name.setText(copy);
        find(form, TngCheckBox.class).forEach(c -> c.setSelected(all));
      });
      ok(form);
      waitFor(() -> rowOf(copy) >= 0);
    }
    // Both copies get CONNECT. Only the full copy also gets OTHER, CREATE SESSION and the
    // TNGLOGINS table privilege from TNG_A.
    assertEquals("[CONNECT, OTHER]",
        rows("select granted_role from dba_role_privs where grantee='TNG_COPY' order by granted_role").toString());
    assertEquals("[CONNECT]", rows("select granted_role from dba_role_privs where grantee='TNG_BARE'").toString());
    assertEquals("[CREATE SESSION, CREATE TABLE, EXECUTE ANY PROCEDURE]",
        rows("select privilege from dba_sys_privs where grantee='TNG_COPY' order by privilege").toString());
    assertEquals("[TNGLOGINS]", rows("select table_name from dba_tab_privs where grantee='TNG_COPY'").toString());
    assertEquals("[CREATE TABLE, EXECUTE ANY PROCEDURE]",
        rows("select privilege from dba_sys_privs where grantee='TNG_BARE' order by privilege").toString());
    assertTrue(rows("select table_name from dba_tab_privs where grantee='TNG_BARE'").isEmpty());
  }

  @Test
  void grantsAndRevokesRolesOfARole() throws Exception {
    conn.exec("CREATE ROLE \"TNG_R\" NOT IDENTIFIED");
    conn.exec("GRANT \"RESOURCE\" TO \"TNG_R\"");
    onEdt(() -> panel.tableRefresh());
    select("TNG_R");
    click(button(panel, "Editovať roly roly"));
    PanelGrantPrivs p = dialog(PanelGrantPrivs.class);
    // List 0 holds the roles that can be added, and list 1 holds those already granted to TNG_R.
    List<TngList> lists = find(p, TngList.class);
    onEdt(() -> lists.get(0).setSelectedValue("OTHER", true));
    onEdt(() -> button(p, "Pridať").doClick());
    onEdt(() -> lists.get(1).setSelectedValue("RESOURCE", true));
    onEdt(() -> button(p, "Odobrať").doClick());
    // The listing shows grants before revokes.
    assertEquals("GRANT \"OTHER\" TO \"TNG_R\";\nREVOKE \"RESOURCE\" FROM \"TNG_R\";\n", showSql(p));
    ok(p);
    waitFor(() -> !p.isShowing());
    assertEquals(List.of("OTHER"), rows("select granted_role from dba_role_privs where grantee='TNG_R'"));
  }

  @Test
  void saveAfterAFailedStatementSendsOnlyTheStatementsNotYetRun() throws Exception {
    conn.exec("CREATE ROLE \"TNG_F\" NOT IDENTIFIED");
    // TNG_GONE is moved into the granted list and then dropped before saving, so its GRANT fails
    // while the earlier REVOKE of RESOURCE goes through.
    conn.exec("CREATE ROLE \"TNG_GONE\" NOT IDENTIFIED");
    conn.exec("GRANT \"RESOURCE\" TO \"TNG_F\"");
    onEdt(() -> panel.tableRefresh());
    select("TNG_F");
    click(button(panel, "Editovať roly roly"));
    PanelGrantPrivs p = dialog(PanelGrantPrivs.class);
    List<TngList> lists = find(p, TngList.class);
    onEdt(() -> lists.get(1).setSelectedValue("RESOURCE", true));
    onEdt(() -> button(p, "Odobrať").doClick());
    onEdt(() -> lists.get(0).setSelectedValue("TNG_GONE", true));
    onEdt(() -> button(p, "Pridať").doClick());
    conn.exec("DROP ROLE \"TNG_GONE\"");
    int n = boxes.size();
    // invokeLater keeps the test thread free to wait for the error box while the dialog stays
    // open.
    SwingUtilities.invokeLater(() -> p.getPanelDlgParent().buttonOkAction());
    waitFor(() -> boxes.size() > n);
    // The box text carries the database error code of the failed grant.
    assertTrue(boxes.get(n).contains("ORA-01919"));
    conn.exec("CREATE ROLE \"TNG_GONE\" NOT IDENTIFIED");
    // With the role recreated, the second OK has to leave only TNG_GONE granted.
    ok(p);
    waitFor(() -> !p.isShowing());
    assertEquals(List.of("TNG_GONE"), rows("select granted_role from dba_role_privs where grantee='TNG_F'"));
  }

  @Test
  void grantsAndRevokesSystemPrivilegesOfARoleAndOppositeMovesCancelOut() throws Exception {
    conn.exec("CREATE ROLE \"TNG_SYS\" NOT IDENTIFIED");
    onEdt(() -> panel.tableRefresh());
    // Pass 0 opens the dialog and saves CREATE VIEW. Pass 1 reopens it, and "remove all" then
    // revokes only the one privilege held.
    for (int pass = 0; pass < 2; pass++) {
      select("TNG_SYS");
      click(button(panel, "Editovať systémové práva roly"));
      PanelGrantPrivs p = dialog(PanelGrantPrivs.class);
      if (pass == 0) {
        onEdt(() -> button(p, "Pridať všetko").doClick());
        // Adding everything gives one listing line per row of system_privilege_map. Removing
        // everything again cancels all those moves, and the listing becomes empty.
        assertEquals(rows("select name from system_privilege_map").size(), showSql(p).split("\n").length);
        onEdt(() -> button(p, "Odobrať všetko").doClick());
        assertEquals("", showSql(p));
        onEdt(() -> find(p, TngList.class).get(0).setSelectedValue("CREATE VIEW", true));
        onEdt(() -> button(p, "Pridať").doClick());
        assertEquals("GRANT CREATE VIEW TO \"TNG_SYS\";\n", showSql(p));
      } else {
        onEdt(() -> button(p, "Odobrať všetko").doClick());
        assertEquals("REVOKE CREATE VIEW FROM \"TNG_SYS\";\n", showSql(p));
      }
      ok(p);
      waitFor(() -> !p.isShowing());
      assertEquals(pass == 0 ? List.of("CREATE VIEW") : List.of(),
          rows("select privilege from dba_sys_privs where grantee='TNG_SYS'"));
    }
  }

  @Test
  void editsTablePrivilegesOfARole() throws Exception {
    select("TNG_B");
    AbstractButton objectPrivs = button(panel, "Editovať objektové práva roly");
    // A mouse press on this button opens its popup, and the item is then chosen by its text.
    onEdt(() -> objectPrivs.dispatchEvent(new MouseEvent(objectPrivs, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
    waitFor(() -> menuItem("Editovať tabuľkové práva roly") != null);
    click(menuItem("Editovať tabuľkové práva roly"));
    PanelGrantObject p = dialog(PanelGrantObject.class);
    TngTableSql table = find(p, TngTableSql.class).get(0);
    // More than two rows before filtering, so reaching exactly two afterwards shows that the owner
    // filter took effect.
    waitFor(() -> table.getRowCount() > 2);

    // filter: owner APP
    click(button(p, "Usporiadanie a výberová podmienka"));
    TngPanelBrowserParams params = dialog(TngPanelBrowserParams.class);
    onEdt(() -> find(params, TngComboBox.class).get(0).setSelectedItem("APP"));
    ok(params);
    // Row 1 holding TNGUSERS puts APP.ITEMS at row 0.
    waitFor(() -> table.getRowCount() == 2 && "TNGUSERS".equals(table.getTableModel().getRow(1).values[1]));

    // cell SEL of APP.ITEMS, header INS and the DEL and ALL buttons on both marked rows
    onEdt(() -> {
      // Selecting column 2 of row 0 and clicking toggles SELECT on ITEMS. Marking both rows lets
      // the INSERT header click and the DELETE button act on each of them, which gives the five
      // listed grants ordered by table.
      table.changeSelection(0, 2, false, false);
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
      table.getTableModel().changeRowMarkSelect(0);
      table.getTableModel().changeRowMarkSelect(1);
      table.getTableModel().columnClicked(null, table, 3);
      button(p, "Označiť/odznačiť právo DELETE").doClick();
    });
    assertEquals("GRANT SELECT ON \"APP\".\"ITEMS\" TO \"TNG_B\";\n"
        + "GRANT INSERT ON \"APP\".\"ITEMS\" TO \"TNG_B\";\n"
        + "GRANT DELETE ON \"APP\".\"ITEMS\" TO \"TNG_B\";\n"
        + "GRANT INSERT ON \"APP\".\"TNGUSERS\" TO \"TNG_B\";\n"
        + "GRANT DELETE ON \"APP\".\"TNGUSERS\" TO \"TNG_B\";\n", showSql(p));
    // The all-privileges button then leaves each of the two tables with four privileges, the eight
    // rows checked below.
    onEdt(() -> button(p, "Označiť/odznačiť všetky práva").doClick());
    ok(p);
    waitFor(() -> !p.isShowing());
    assertEquals("[DELETE, INSERT, SELECT, UPDATE, DELETE, INSERT, SELECT, UPDATE]",
        rows("select privilege from dba_tab_privs where grantee='TNG_B' order by table_name, privilege").toString());
  }

  /**
   * Returns null when no showing item has the text, so waitFor can keep polling.
   */
  static JMenuItem menuItem(String text) {
    for (Window w : Window.getWindows()) {
      for (JMenuItem m : find(w, JMenuItem.class)) {
        if (m.isShowing() && text.equals(m.getText())) {
          return m;
        }
      }
    }
    return null;
  }

  @Test
  void exportsMarkedRolesAndImportsThemBack(@TempDir File dir) throws Exception {
    AbstractButton export = button(panel, "Export rolí do súboru");
    onEdt(() -> panel.doToolbarButtonAction(10));
    int n = boxes.size();
    // With nothing marked, export only shows the warning box. invokeAndWait returns after the
    // timer answers it, so the entry can be read without waiting.
    onEdt(export::doClick);
    assertEquals("Neoznačili ste žiadne záznamy", boxes.get(n));

    conn.exec("CREATE ROLE \"TNG_X1\" NOT IDENTIFIED");
    conn.exec("CREATE ROLE \"TNG_X2\" NOT IDENTIFIED");
    conn.exec("GRANT \"TNG_X2\" TO \"TNG_X1\"");
    conn.exec("GRANT CREATE SESSION TO \"TNG_X1\"");
    conn.exec("GRANT UPDATE ON \"APP\".\"ITEMS\" TO \"TNG_X2\"");
    onEdt(() -> panel.tableRefresh());
    // The export covers the rows marked here, each selected first and then marked.
    for (String role : new String[] {"TNG_X1", "TNG_X2"}) {
      select(role);
      onEdt(() -> panel.getTable().markRowSelect());
    }
    click(export);
    PanelExportObject p = dialog(PanelExportObject.class);
    TngFieldString field = find(p, TngFieldString.class).get(0);
    // The proposed file lies in the export directory and is named export_ followed by fourteen
    // digits and .sql.
    File proposed = new File(field.getText());
    assertEquals(new File(App.getApp().getResources().getDirExport()).getAbsoluteFile(), proposed.getAbsoluteFile().getParentFile());
    assertTrue(proposed.getName().matches("export_\\d{14}\\.sql"), proposed.getName());
    File file = new File(dir, "roles.sql");
    onEdt(() -> field.setText(file.getPath()));
    ok(p);
    waitFor(() -> boxes.size() > n + 1);
    assertTrue(boxes.get(n + 1).startsWith("Export rolí do súboru"), boxes.toString());
    // Five lines, as many as the two roles and three grants set up for them above.
    assertEquals(5, Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).size());

    conn.exec("DROP ROLE \"TNG_X1\"");
    conn.exec("DROP ROLE \"TNG_X2\"");
    // Set before the import so the timer hands this file to the chooser.
    chooseFile = file;
    onEdt(button(panel, "Import roly zo súboru")::doClick);
    // The import is done once TNG_X1 is listed in a row that is not marked deleted.
    waitFor(() -> rowOf("TNG_X1") >= 0 && !panel.getTableModel().getRow(rowOf("TNG_X1")).isDeleted());
    assertEquals(List.of("TNG_X2"), rows("select granted_role from dba_role_privs where grantee='TNG_X1'"));
    assertEquals(List.of("CREATE SESSION"), rows("select privilege from dba_sys_privs where grantee='TNG_X1'"));
    assertEquals(List.of("UPDATE"), rows("select privilege from dba_tab_privs where grantee='TNG_X2' and table_name='ITEMS'"));
  }

  @Test
  void exportsTheGridToAFile(@TempDir File dir) throws Exception {
    click(button(panel, "Export do súboru"));
    TngTableExportPanel p = dialog(TngTableExportPanel.class);
    File file = new File(dir, "roles.csv");
    onEdt(() -> {
      // The first combo box picks the CSV type and the first text field takes the target path.
      find(p, TngComboBox.class).get(0).setSelectedItem(TngTableExportType.CSV);
      find(p, TngFieldString.class).get(0).setText(file.getPath());
    });
    int n = boxes.size();
    ok(p);
    waitFor(() -> boxes.size() > n);
    String csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // The CSV holds the grid as listed: TNG_A with its grantee text, and no OTHER.
    assertTrue(csv.contains("TNG_A") && csv.contains("[TNG_B]") && !csv.contains("OTHER"), csv);
  }
}

