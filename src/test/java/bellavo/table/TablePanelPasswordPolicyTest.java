/*
 * Drives the Password policies screen against a live database, through its toolbar buttons and its
 * form. Setup stores parameters for a function that does not exist and creates a verify function
 * used by a profile, then shows the panel. The tests check the refresh, then create, edit, copy
 * and delete a policy. Refusals are read from the shared boxes list, and saved parameters from the
 * TNGSYS.TNGDATA table. The tests share one panel, so rows made by one test can be seen by the
 * others.
 */
package bellavo.table;

import static bellavo.table.TablePanelProfileTest.createFunction;
import static bellavo.table.TablePanelProfileTest.rowOf;
import static bellavo.table.TablePanelProfileTest.select;
import static bellavo.table.TablePanelProfileTest.value;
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
import bellavo.form.FormPasswordPolicy;
import tangram.library.TngConnection;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldString;

/**
 * The jobs of the Password policies screen, driven through its toolbar and form (runs under a display).
 */
class TablePanelPasswordPolicyTest {

  static TngConnection conn;
  static TablePanelPasswordPolicy panel;

  @BeforeAll
  static void start() throws Exception {
    conn = App.getApp().getResources().getConn();
    // Parameters for a function that is never created, which the first refresh is expected to
    // remove.
    conn.exec("insert into TNGSYS.TNGDATA values ('VERIFY_FUNCTION_TNG_GONE','*','PasswordPolicy','MIN_LENGTH=1')");
    createFunction("VERIFY_FUNCTION_TNG_OLD");
    // A profile using the function, so its row lists USES_OLD in column 1.
    conn.exec("CREATE PROFILE \"USES_OLD\" LIMIT PASSWORD_VERIFY_FUNCTION VERIFY_FUNCTION_TNG_OLD");
    onEdt(() -> panel = new TablePanelPasswordPolicy());
    show(panel);
    answerDialogs();
  }

  /**
   * String.valueOf turns a missing row into "null", which is how the purge is checked.
   */
  static String parameters(String function) throws Exception {
    return String.valueOf(conn.queryObject("select value from TNGSYS.TNGDATA where key='PasswordPolicy' AND loginname='" + function + "'"));
  }

  /** Opens the form of the toolbar button, sets the name and the given fields (minimal length, digits, upper case...). */
  static FormPasswordPolicy form(String toolTip, String name, String... counts) throws Exception {
    click(button(panel, toolTip));
    FormPasswordPolicy form = dialog(FormPasswordPolicy.class);
    List<TngFieldString> fields = find(form, TngFieldString.class);
    onEdt(() -> {
      fields.get(0).setText(name);
      for (int i = 0; i < counts.length; i++) {
        fields.get(i + 1).setText(counts[i]);
      }
    });
    return form;
  }

  @Test
  void refreshPurgesParametersOfMissingFunctionsAndListsProfilesOfEachPolicy() throws Exception {
    assertEquals("[USES_OLD]  ", value(panel, "VERIFY_FUNCTION_TNG_OLD", 1));
    assertEquals("null", parameters("VERIFY_FUNCTION_TNG_GONE"));
  }

  @Test
  void newPolicyRefusesTakenAndBadNamesThenIsCreatedEditedAndCopied() throws Exception {
    int n = boxes.size();
    FormPasswordPolicy form = form("Pridať záznam", "OLD");
    assertEquals("VERIFY_FUNCTION_TNG_", find(form, TngLabel.class).get(1).getText());
    // Each name is refused with one box in turn. The wait thresholds n, n + 1 and n + 2 expect the
    // first, second and third box.
    for (String name : new String[] {"OLD", "A-B", "NEW"}) {
      onEdt(() -> find(form, TngFieldString.class).get(0).setText(name));
      if (name.equals("NEW")) {
        // Only NEW gets a negative count, so its name passes and the value check gives the third
        // message.
        onEdt(() -> find(form, TngFieldString.class).get(2).setText("-1"));
      }
      ok(form);
      waitFor(() -> boxes.size() > n + (name.equals("OLD") ? 0 : name.equals("A-B") ? 1 : 2));
    }
    assertEquals(List.of("Pravidlo so zadaným názvom už existuje", "Názov pravidla môže obsahovať len písmená A-Z, číslice a _",
        "Hodnota nesmie byť záporná"), boxes.subList(n, n + 3));
    onEdt(() -> {
      // Field 2 is set to 0, which leaves the digit check out of the SQL and stores MIN_DIGITS=0,
      // and field 3 requires two upper-case letters.
      find(form, TngFieldString.class).get(2).setText("0");
      find(form, TngFieldString.class).get(3).setText("2");
    });
    String sql = showSql(form);
    assertTrue(sql.startsWith("CREATE OR REPLACE FUNCTION \"SYS\".\"VERIFY_FUNCTION_TNG_NEW\"\n"
        + "(username VARCHAR2, password VARCHAR2, old_password VARCHAR2)\nRETURN BOOLEAN IS\n"), sql);
    // Field 1 was never set, and the generated length check uses 8.
    assertTrue(sql.contains("IF NVL(LENGTH(password), 0) < 8 THEN") && sql.contains("IF n_upper < 2 THEN")
        && !sql.contains("IF n_digit") && sql.endsWith("  RETURN TRUE;\nEND;"), sql);
    ok(form);
    // A new function is used by no profile, so its profile column is empty.
    assertEquals("", value(panel, "VERIFY_FUNCTION_TNG_NEW", 1));
    assertTrue(parameters("VERIFY_FUNCTION_TNG_NEW").contains("MIN_DIGITS=0\nMIN_UPPER=2\n"));

    select(panel, "VERIFY_FUNCTION_TNG_NEW");
    // Editing keeps the name read-only, loads the stored upper-case count and changes only the
    // minimal length to 12.
    FormPasswordPolicy edit = form("Upraviť záznam", "NEW", "12");
    assertFalse(find(edit, TngFieldString.class).get(0).isEnabled());
    assertEquals("2", find(edit, TngFieldString.class).get(3).getText());
    ok(edit);
    // Parameters are stored asynchronously, so the test waits for the new length to appear.
    waitFor(() -> parameters("VERIFY_FUNCTION_TNG_NEW").startsWith("MIN_LENGTH=12\n"));

    select(panel, "VERIFY_FUNCTION_TNG_NEW");
    // A copy left with the source's name is refused with a prompt for a new name; the copy then
    // succeeds under NEW2.
    FormPasswordPolicy copy = form("Kopírovať záznam", "NEW");
    ok(copy);
    waitFor(() -> boxes.contains("Zadajte nový názov pravidla"));
    onEdt(() -> find(copy, TngFieldString.class).get(0).setText("NEW2"));
    ok(copy);
    assertEquals("", value(panel, "VERIFY_FUNCTION_TNG_NEW2", 1));
    // The copy carries the same parameter text as its source.
    assertEquals(parameters("VERIFY_FUNCTION_TNG_NEW"), parameters("VERIFY_FUNCTION_TNG_NEW2"));
  }

  @Test
  void deleteDropsTheFunctionAndResetsItsProfilesToDefault() throws Exception {
    createFunction("VERIFY_FUNCTION_TNG_DEL");
    conn.exec("CREATE PROFILE \"USES_DEL\" LIMIT PASSWORD_VERIFY_FUNCTION VERIFY_FUNCTION_TNG_DEL");
    onEdt(() -> panel.tableRefresh());
    assertEquals("[USES_DEL]  ", value(panel, "VERIFY_FUNCTION_TNG_DEL", 1));
    select(panel, "VERIFY_FUNCTION_TNG_DEL");
    // Toolbar action 4 deletes the selected policy. The row stays in the model, marked as deleted.
    onEdt(() -> panel.doToolbarButtonAction(4));
    waitFor(() -> panel.getTableModel().getRow(rowOf(panel, "VERIFY_FUNCTION_TNG_DEL")).isDeleted());
    assertTrue(conn.queryRows("select OBJECT_NAME from ALL_OBJECTS where OBJECT_NAME='VERIFY_FUNCTION_TNG_DEL'").isEmpty());
    // The profile that used the dropped function is reset to DEFAULT instead of being left
    // pointing at it.
    assertEquals("DEFAULT", conn.queryObject("select limit from dba_profiles where profile='USES_DEL' AND resource_name='PASSWORD_VERIFY_FUNCTION'"));
  }
}
