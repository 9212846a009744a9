/*
 * Exercises TngPanelFormUni through its string fields and TngPanelFormAuto through DochForm, each
 * on a fresh database holding the CIS_MJ and DOCH tables. A form is prepared with setData for an
 * operation and a key, doSave writes the row, and getId then gives the condition that selects the
 * saved row. A timer started once for the class answers every message box with OK and cancels any
 * other TngDlg. It records each message, or "error", in boxes so the tests can assert on them.
 */
package tangram.swing.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tangram.dm.buffer.eko.Doch;
import tangram.library.TngConnection;
import tangram.swing.TngValidationError;
import tangram.swing.component.field.TngFieldString;

/** The record forms: a code-list item (TngPanelFormUni) and a DOCH row (TngPanelFormAuto). */
class TngPanelFormUniTest {

  /**
   * Copy-on-write because the timer adds on the event thread while the test thread reads and
   * clears the list.
   */
  static final List<String> boxes = new CopyOnWriteArrayList<String>();
  private TngConnection conn;

  @BeforeAll
  static void answerMessages() {
    new Timer(100, e -> {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
          JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
          boxes.add(String.valueOf(pane.getMessage()));
          pane.setValue(JOptionPane.OK_OPTION);
        } else if (w.isShowing() && w instanceof TngDlg) {
          // Any other open TngDlg is taken as an error dialog; it is recorded and cancelled.
          boxes.add("error");
          ((TngDlg) w).buttonCancelAction();
        }
      }
    }).start();
  }

  @BeforeEach
  void open() throws Exception {
    conn = new TngConnection("jdbc:standin:oracle:mem:formuni" + System.nanoTime(), "SYSTEM", "manager");
    conn.connect();
    conn.exec("CREATE TABLE CIS_MJ (XX VARCHAR2(10) PRIMARY KEY, NAZOV VARCHAR2(100))");
    conn.exec("CREATE TABLE DOCH (XX VARCHAR2(32) PRIMARY KEY, SABLONA VARCHAR2(30))");
    conn.exec("INSERT INTO CIS_MJ VALUES ('KS', 'kus')");
    conn.exec("INSERT INTO DOCH VALUES ('D1', 'vzor')");
  }

  @Test
  void newCodeListItemAndEditOfItsName() throws Exception {
    TngPanelFormUni form = uni();
    // OP_INSERT with a null key opens an empty form for a new item.
    assertTrue(form.setData(TngPanelForm.OP_INSERT, new String[] {null}));
    TngFieldString[] fields = fields(form);
    fields[0].setString("KS");
    TngValidationError errors = new TngValidationError();
    TngPanel.validateAll(form, errors);
    // With a code but no name, the name field is the only error, so the name is required.
    assertEquals(1, errors.size());
    assertSame(fields[1], errors.getComponent(0));

    fields[1].setString("kus 2");
    boxes.clear();
    // Code KS already exists, so doSave shows the message and returns false.
    assertFalse(form.doSave());
    assertEquals("[Záznam s kódom KS už existuje]", boxes.toString());
    fields[0].setString("M");
    assertTrue(form.doSave());
    // getId is the table-qualified key condition of the row just inserted.
    assertEquals("CIS_MJ.XX='M'", form.getId());

    TngPanelFormUni edit = uni();
    // OP_EDIT with key M reloads the row saved above.
    assertTrue(edit.setData(TngPanelForm.OP_EDIT, new String[] {"M"}));
    assertEquals("kus 2", fields(edit)[1].getString());
    fields(edit)[1].setString("meter");
    assertTrue(edit.doSave());
    assertEquals("meter", conn.queryObject("SELECT NAZOV FROM CIS_MJ WHERE XX='M'"));
  }

  @Test
  void documentTemplateEditAndCopy() throws Exception {
    DochForm form = new DochForm();
    assertTrue(form.setData(TngPanelForm.OP_EDIT, new String[] {"D1"}));
    // setData has filled sablona from the SABLONA column through fillGui.
    assertEquals("vzor", form.sablona);
    form.sablona = "vzor2";
    // The saved value reaches the table, so doSave takes sablona back into the record through
    // fillRecord.
    assertTrue(form.doSave());
    assertEquals("DOCH.XX='D1'", form.getId());
    assertEquals("vzor2", conn.queryObject("SELECT SABLONA FROM DOCH WHERE XX='D1'"));

    DochForm copy = new DochForm();
    // OP_COPY loads D1 and saves it under another key: there are now two vzor2 rows, and the new
    // id does not name D1.
    assertTrue(copy.setData(TngPanelForm.OP_COPY, new String[] {"D1"}));
    assertTrue(copy.doSave());
    assertEquals(2, conn.queryInt("SELECT COUNT(*) FROM DOCH WHERE SABLONA='vzor2'"));
    assertFalse(copy.getId().contains("'D1'"));

    boxes.clear();
    // A key with no row makes setData show the message and return false.
    assertFalse(new DochForm().setData(TngPanelForm.OP_EDIT, new String[] {"NONE"}));
    assertEquals("[Záznam bol medzičasom zmenený alebo zmazaný]", boxes.toString());
  }

  private TngPanelFormUni uni() {
    TngPanelFormUni form = new TngPanelFormUni();
    form.setData(conn, "CIS_MJ", new Point(10, 100));
    return form;
  }

  /**
   * Collects the form's direct TngFieldString children in component order; the tests use index 0
   * as the code and 1 as the name.
   */
  private static TngFieldString[] fields(TngPanelFormUni form) {
    List<TngFieldString> fields = new ArrayList<>();
    for (Component c : form.getComponents()) {
      if (c instanceof TngFieldString) {
        fields.add((TngFieldString) c);
      }
    }
    return fields.toArray(new TngFieldString[0]);
  }

  /** The smallest form of a DOCH row: its template only. */
  class DochForm extends TngPanelFormAuto<Doch> {
    /**
     * Takes the place of a control: fillGui and fillRecord copy it from and to record.sablona.
     */
    String sablona;

    @Override
    protected TngConnection createConn() {
      // Returns the test's own connection, so the form sees the rows inserted in open.
      return TngPanelFormUniTest.this.conn;
    }

    @Override
    protected Doch createRecord() {
      return new Doch();
    }

    @Override
    protected void fillGui() {
      sablona = record.sablona.getValue();
    }

    @Override
    protected void fillRecord() {
      record.sablona.setValue(sablona);
      record.sablona.propertyChange(null);
    }
  }
}
