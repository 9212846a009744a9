/*
 * Checks the object-privileges overview against a live database, with three roles, a schema
 * holding two tables and a view, and one existing SELECT grant. Each test opens the panel in a
 * modal dialog on a worker thread and picks the schema and the object in its two combo boxes. It
 * then toggles grant cells, shows the generated SQL and confirms with OK, and compares the SQL and
 * the database's grants. A Swing timer started once in setup catches every SQL listing dialog,
 * stores its text in the shared list and closes the dialog, so showSqlAndOk can wait for the list
 * to grow.
 */
package bellavo.panel;

import static bellavo.table.TablePanelRoleTest.find;
import static bellavo.table.TablePanelRoleTest.onEdt;
import static bellavo.table.TablePanelRoleTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bellavo.App;
import tangram.library.TngConnection;
import tangram.swing.component.TngComboBox;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanelText;
import tangram.swing.table.component.TngTableSql;

/**
 * The object-privileges overview: roles' grants on one table or view (runs under a display:
 * xvfb-run -a). A timer records and closes the SQL listings.
 */
class PanelGrantObjectReverseTest {

  /**
   * Written by the timer on the event thread and read by the test thread, so a copy-on-write list
   * keeps both sides consistent.
   */
  static final List<String> texts = new CopyOnWriteArrayList<String>();
  static TngConnection conn;

  @BeforeAll
  static void start() throws Exception {
    conn = App.getApp().getResources().getConn();
    conn.exec("CREATE ROLE \"TNG_GR1\" NOT IDENTIFIED");
    conn.exec("CREATE ROLE \"TNG_GR2\" NOT IDENTIFIED");
    // This role lacks the TNG_ prefix, and the table test expects it not to be listed.
    conn.exec("CREATE ROLE \"GR_OTHER\" NOT IDENTIFIED");
    conn.exec("CREATE SCHEMA GRO");
    conn.exec("CREATE TABLE GRO.ITEMS(ID INT)");
    conn.exec("CREATE TABLE GRO.PARTS(ID INT)");
    conn.exec("CREATE VIEW GRO.V_ITEMS AS SELECT ID FROM GRO.ITEMS");
    conn.exec("INSERT INTO TNGSYS.TNGSCHEMAS(SCHEMA, NAME, PROJECT) VALUES ('GRO', 'Sklad', 'EKO')");
    // This is the only grant made before the tests, so TNG_GR1 starts with SELECT on ITEMS and
    // TNG_GR2 with nothing.
    conn.exec("GRANT SELECT ON \"GRO\".\"ITEMS\" TO \"TNG_GR1\"");
    // Every 100 ms the timer records the text fields of any showing dialog whose content is a text
    // panel, then cancels that dialog.
    new Timer(100, e -> {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof TngDlg && ((JDialog) w).getContentPane().getComponent(0) instanceof TngPanelText) {
          find((Container) w, JTextComponent.class).forEach(t -> texts.add(t.getText()));
          ((TngDlg) w).buttonCancelAction();
        }
      }
    }).start();
  }

  /** Opens the overview of one object; returns its grid. */
  static TngTableSql open(PanelGrantObjectReverse p, int type, String object) throws Exception {
    // Selects the object kind (table or view) before the dialog opens.
    p.setData(type);
    // runModal blocks until the dialog closes, so it runs on a pool thread and leaves the test
    // free to drive the panel.
    CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(() -> TngDlg.runModal(p, 7));
    waitFor(() -> p.getPanelDlgParent() != null && p.getPanelDlgParent().isShowing());
    List<TngComboBox> combos = find(p, TngComboBox.class);
    // The first combo box holds the schema and the second the object. The second is filled only
    // after the schema is chosen, which is why the order matters.
    onEdt(() -> combos.get(0).setSelectedItem("GRO"));
    onEdt(() -> combos.get(1).setSelectedItem(object));
    TngTableSql table = find(p, TngTableSql.class).get(0);
    // TNG_GR2 holds no grant, so its row appearing shows that the full role list has loaded, not
    // only the roles with grants.
    waitFor(() -> table.isShowing() && rowOf(table, "TNG_GR2") >= 0);
    return table;
  }

  /**
   * Looks up the role in column 0 and returns -1 when it is absent, which the tests use to prove a
   * role is hidden.
   */
  static int rowOf(TngTableSql table, String role) {
    for (int i = 0; i < table.getRowCount(); i++) {
      if (role.equals(table.getTableModel().getRow(i).values[0])) {
        return i;
      }
    }
    return -1;
  }

  static void clickCell(TngTableSql table, String role, int column) {
    // Selects the cell first, because the click event carries no cell of its own and the panel
    // toggles the selected one.
    table.changeSelection(rowOf(table, role), column, false, false);
    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
  }

  static String showSqlAndOk(PanelGrantObjectReverse p) throws Exception {
    // Snapshot of the list size, so the text returned is the one this call produced and not an
    // earlier listing.
    int n = texts.size();
    // The dialog's custom button shows the SQL; the timer records it and closes it.
    onEdt(() -> p.getPanelDlgParent().getCustomButton().doClick());
    waitFor(() -> texts.size() > n);
    // OK runs the statements, and the wait for the panel to hide ensures they have finished before
    // the database is queried.
    onEdt(() -> p.getPanelDlgParent().buttonOkAction());
    waitFor(() -> !p.isShowing());
    return texts.get(n);
  }

  @Test
  void grantsOfRolesOnATableAreShownToggledAndRun() throws Exception {
    PanelGrantObjectReverse p = new PanelGrantObjectReverse();
    TngTableSql table = open(p, PanelGrantObjectReverse.TYPE_TABLE, "ITEMS");
    onEdt(() -> {
      assertEquals(-1, rowOf(table, "GR_OTHER"));
      // Column 1 is SELECT: "1" marks a granted privilege and null marks one not granted.
      assertEquals("1", table.getTableModel().getRow(rowOf(table, "TNG_GR1")).values[1]);
      assertEquals(null, table.getTableModel().getRow(rowOf(table, "TNG_GR2")).values[1]);
      // Clicking TNG_GR1's SELECT cell turns it off, which becomes the REVOKE below. Marking both
      // rows and then clicking the header of column 2 grants INSERT to every marked row.
      clickCell(table, "TNG_GR1", 1);
      table.getTableModel().changeRowMarkSelect(rowOf(table, "TNG_GR1"));
      table.getTableModel().changeRowMarkSelect(rowOf(table, "TNG_GR2"));
      table.getTableModel().columnClicked(null, table, 2);
    });
    assertEquals("REVOKE SELECT ON \"GRO\".\"ITEMS\" FROM \"TNG_GR1\";\n"
        + "GRANT INSERT ON \"GRO\".\"ITEMS\" TO \"TNG_GR1\";\n"
        + "GRANT INSERT ON \"GRO\".\"ITEMS\" TO \"TNG_GR2\";\n", showSqlAndOk(p));
    // After running, TNG_GR1 keeps only INSERT, and TNG_GR2 has INSERT. The roles without grants
    // do not appear.
    assertEquals("[TNG_GR1 INSERT, TNG_GR2 INSERT]", conn.queryRows("select grantee||' '||privilege from dba_tab_privs"
        + " where owner='GRO' AND table_name='ITEMS' order by grantee").toString());
  }

  @Test
  void grantsOfRolesOnAViewAreShownToggledAndRun() throws Exception {
    PanelGrantObjectReverse p = new PanelGrantObjectReverse();
    TngTableSql table = open(p, PanelGrantObjectReverse.TYPE_VIEW, "V_ITEMS");
    // On the view, column 4 is DELETE for TNG_GR2, which yields a single GRANT statement.
    onEdt(() -> clickCell(table, "TNG_GR2", 4));
    assertEquals("GRANT DELETE ON \"GRO\".\"V_ITEMS\" TO \"TNG_GR2\";\n", showSqlAndOk(p));
    assertEquals("[TNG_GR2 DELETE]", conn.queryRows("select grantee||' '||privilege from dba_tab_privs"
        + " where owner='GRO' AND table_name='V_ITEMS'").toString());
  }
}
