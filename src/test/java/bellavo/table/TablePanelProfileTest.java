/*
 * Drives the Profiles screen against a live database, through its toolbar buttons and its form.
 * Setup creates a verify function and four profiles, shows the panel and starts the dialog
 * answering. Each test then lists, creates, edits, copies or deletes one of these profiles. The
 * helpers here for the key row, cell values, selection and verify functions are also used by the
 * password policy tests. Results are read back from the grid and from dba_profiles.
 */
package bellavo.table;

import static bellavo.table.TablePanelRoleTest.answerDialogs;
import static bellavo.table.TablePanelRoleTest.boxes;
import static bellavo.table.TablePanelRoleTest.button;
import static bellavo.table.TablePanelRoleTest.click;
import static bellavo.table.TablePanelRoleTest.dialog;
import static bellavo.table.TablePanelRoleTest.find;
import static bellavo.table.TablePanelRoleTest.ok;
import static bellavo.table.TablePanelRoleTest.onEdt;
import static bellavo.table.TablePanelRoleTest.show;
import static bellavo.table.TablePanelRoleTest.showSql;
import static bellavo.table.TablePanelRoleTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bellavo.App;
import bellavo.form.FormProfile;
import tangram.library.TngConnection;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.table.component.TngTablePanel;
import tangram.swing.table.model.TngTableModel;

/**
 * The jobs of the Profiles screen, driven through its toolbar and form (runs under a display).
 */
class TablePanelProfileTest {

  static TngConnection conn;
  static TablePanelProfile panel;

  @BeforeAll
  static void start() throws Exception {
    conn = App.getApp().getResources().getConn();
    createFunction("VERIFY_FUNCTION_TNG_X");
    // One profile for each test: APP is listed, SRC is copied, GONE is deleted and EDITED is
    // changed.
    conn.exec("CREATE PROFILE \"APP\" LIMIT PASSWORD_LIFE_TIME 90");
    conn.exec("CREATE PROFILE \"SRC\" LIMIT FAILED_LOGIN_ATTEMPTS 3 PASSWORD_LIFE_TIME 45 PASSWORD_VERIFY_FUNCTION VERIFY_FUNCTION_TNG_X");
    conn.exec("CREATE PROFILE \"GONE\" LIMIT IDLE_TIME 10");
    conn.exec("CREATE PROFILE \"EDITED\" LIMIT PASSWORD_LIFE_TIME 20");
    onEdt(() -> panel = new TablePanelProfile());
    show(panel);
    answerDialogs();
  }

  /** A password verify function of SYS. */
  static void createFunction(String name) throws Exception {
    // The function always returns TRUE and exists only so that profiles and policies can refer to
    // it.
    App.getApp().getResources().getConn().exec("CREATE OR REPLACE FUNCTION \"SYS\".\"" + name + "\"(username VARCHAR2, password VARCHAR2, old_password VARCHAR2)"
        + " RETURN BOOLEAN IS BEGIN RETURN TRUE; END;");
  }

  /** Row of the key in column 0, -1 when none. */
  static int rowOf(TngTablePanel p, String key) {
    // Returns the row whose column 0 equals the key, or -1 when there is none.
    TngTableModel m = p.getTableModel();
    for (int r = 0; r < m.getRowCount(); r++) {
      if (key.equals(m.getRow(r).values[0])) {
        return r;
      }
    }
    return -1;
  }

  /** The column of the key's row once the row and its asynchronous values are there. */
  static Object value(TngTablePanel p, String key, int column) throws Exception {
    // The last column fills in after the row appears, so the test waits for both before reading
    // any column.
    waitFor(() -> rowOf(p, key) >= 0 && p.getTableModel().getRow(rowOf(p, key)).values[p.getTableModel().getColumnCount() - 1] != null);
    return p.getTableModel().getRow(rowOf(p, key)).values[column];
  }

  static void select(TngTablePanel p, String key) throws Exception {
    // Waits for the row, then selects it on the event thread so that the toolbar actions use it.
    waitFor(() -> rowOf(p, key) >= 0);
    onEdt(() -> p.getTable().setRowSelectionInterval(rowOf(p, key), rowOf(p, key)));
  }

  static String limit(String profile, String resource) throws Exception {
    // Reads one limit from dba_profiles. A missing profile or resource gives "null".
    return String.valueOf(conn.queryObject("select limit from dba_profiles where profile='" + profile + "' AND resource_name='" + resource + "'"));
  }

  /** Opens the form of the toolbar button, sets name, password life time and verify function and presses OK. */
  static FormProfile form(String toolTip, String name, String lifeTime, String function) throws Exception {
    // Combo box 0 holds the password life time, typed through its editor. Combo box 1 holds the
    // verify function. Unlike the password policy helper, this one also presses OK.
    click(button(panel, toolTip));
    FormProfile form = dialog(FormProfile.class);
    List<TngComboBox> combos = find(form, TngComboBox.class);
    onEdt(() -> {
      find(form, TngFieldString.class).get(0).setText(name);
      combos.get(0).getEditor().setItem(lifeTime);
      combos.get(1).setSelectedItem(function);
    });
    ok(form);
    return form;
  }

  @Test
  void listsEachProfileWithPasswordLifeTimeAndVerifyFunction() throws Exception {
    assertEquals("90", value(panel, "APP", 1));
    assertEquals("DEFAULT", value(panel, "APP", 2));
    // The built-in DEFAULT profile is listed too, with its own life time.
    assertEquals("180", value(panel, "DEFAULT", 1));
    assertEquals("VERIFY_FUNCTION_TNG_X", value(panel, "SRC", 2));
  }

  @Test
  void newProfileRefusesATakenNameAndABadLifeTimeThenIsCreated() throws Exception {
    int n = boxes.size();
    // APP already exists, so the first OK is refused with one box.
    FormProfile form = form("Pridať záznam", "APP", "30", "VERIFY_FUNCTION_TNG_X");
    waitFor(() -> boxes.size() > n);
    // The function list starts with DEFAULT and NULL, followed by the SYS verify functions.
    assertEquals("[DEFAULT, NULL, VERIFY_FUNCTION_TNG_X]", itemsOf(find(form, TngComboBox.class).get(1)));
    onEdt(() -> {
      find(form, TngFieldString.class).get(0).setText("NEW");
      // A word that is neither a number of days, UNLIMITED nor DEFAULT is refused with the second
      // box.
      find(form, TngComboBox.class).get(0).getEditor().setItem("often");
    });
    ok(form);
    waitFor(() -> boxes.size() > n + 1);
    assertEquals(List.of("Profil so zadaným názvom už existuje", "Platnosť hesla je počet dní, UNLIMITED alebo DEFAULT"), boxes.subList(n, n + 2));
    onEdt(() -> find(form, TngComboBox.class).get(0).getEditor().setItem("30"));
    // The SQL lists only the two limits the form sets, so every other limit of the new profile
    // stays DEFAULT.
    assertEquals("CREATE PROFILE \"NEW\" LIMIT\nPASSWORD_LIFE_TIME 30\nPASSWORD_VERIFY_FUNCTION VERIFY_FUNCTION_TNG_X;\n", showSql(form));
    ok(form);
    assertEquals("30", value(panel, "NEW", 1));
    assertEquals("VERIFY_FUNCTION_TNG_X", value(panel, "NEW", 2));
    assertEquals("DEFAULT", limit("NEW", "IDLE_TIME"));
  }

  /**
   * Formats the items as "[a, b, c]" to compare them with one string.
   */
  static String itemsOf(TngComboBox c) {
    StringBuilder items = new StringBuilder();
    for (int i = 0; i < c.getItemCount(); i++) {
      items.append(i == 0 ? "[" : ", ").append(c.getItemAt(i));
    }
    return items.append("]").toString();
  }

  @Test
  void editsTheLimitsOfAProfile() throws Exception {
    select(panel, "EDITED");
    FormProfile form = form("Upraviť záznam", "EDITED", "UNLIMITED", "VERIFY_FUNCTION_TNG_X");
    // In edit mode the name field is disabled.
    assertFalse(find(form, TngFieldString.class).get(0).isEnabled());
    // The new life time reaches the grid asynchronously, so the test waits for it.
    waitFor(() -> "UNLIMITED".equals(panel.getTableModel().getRow(rowOf(panel, "EDITED")).values[1]));
    assertEquals("VERIFY_FUNCTION_TNG_X", value(panel, "EDITED", 2));
  }

  @Test
  void copiesAProfileWithTheLimitsOfItsSource() throws Exception {
    select(panel, "SRC");
    int n = boxes.size();
    // Copying with the source's name asks for a new name before anything is created.
    FormProfile form = form("Kopírovať záznam", "SRC", "45", "VERIFY_FUNCTION_TNG_X");
    waitFor(() -> boxes.size() > n);
    assertEquals("Zadajte nový názov profilu", boxes.get(n));
    onEdt(() -> find(form, TngFieldString.class).get(0).setText("SRC_COPY"));
    ok(form);
    assertEquals("45", value(panel, "SRC_COPY", 1));
    assertEquals("VERIFY_FUNCTION_TNG_X", value(panel, "SRC_COPY", 2));
    // The copy also takes limits the form does not show, such as the three failed login attempts,
    // while IDLE_TIME stays DEFAULT as in the source.
    assertEquals("3", limit("SRC_COPY", "FAILED_LOGIN_ATTEMPTS"));
    assertEquals("DEFAULT", limit("SRC_COPY", "IDLE_TIME"));
  }

  @Test
  void deletesAProfileAfterTheQuestion() throws Exception {
    select(panel, "GONE");
    // Toolbar action 4 deletes the profile. The database check right after relies on the drop
    // having finished when the action returns, while the grid row is only marked as deleted.
    onEdt(() -> panel.doToolbarButtonAction(4));
    assertTrue(conn.queryRows("select profile from dba_profiles where profile='GONE'").isEmpty());
    waitFor(() -> panel.getTableModel().getRow(rowOf(panel, "GONE")).isDeleted());
  }
}
