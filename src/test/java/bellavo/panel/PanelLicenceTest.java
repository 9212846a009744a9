/*
 * Drives the Licences screen against a live database. It checks that the screen shows this
 * database's ID and an unregistered state, and that an invented key read from a file is refused.
 * It also checks that the chosen folder is remembered and that an unreachable web source gives an
 * error. A Swing timer started in setup answers each file chooser with the file in chooseFile, or
 * cancels it when that is null. It records every error dialog as "title: text" and every message
 * box, then closes them. The tests read the last recorded entry or wait for the list to grow.
 */
package bellavo.panel;

import static bellavo.table.TablePanelRoleTest.find;
import static bellavo.table.TablePanelRoleTest.onEdt;
import static bellavo.table.TablePanelRoleTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bellavo.App;
import tangram.library.TngConnection;
import tangram.library.TngLicence2;
import tangram.swing.component.field.TngFieldArea;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanelException;

/**
 * The jobs of the Licences screen (runs under a display: xvfb-run -a). A timer answers the file
 * chooser and records the error dialogs and message boxes.
 */
class PanelLicenceTest {

  /**
   * Filled on the event thread by the timer and read by the test thread, hence the copy-on-write
   * list.
   */
  static final List<String> shown = new CopyOnWriteArrayList<String>();
  /**
   * Null means the next file chooser is cancelled. Otherwise the chooser is pointed at this file
   * and approved.
   */
  static volatile File chooseFile;
  /**
   * The last file chooser the timer saw, kept so the test can inspect its filter and current
   * folder after it closes.
   */
  static volatile JFileChooser chooser;
  static TngConnection conn;

  @BeforeAll
  static void start() {
    conn = App.getApp().getResources().getConn();
    new Timer(100, e -> {
      for (Window w : Window.getWindows()) {
        if (!w.isShowing() || !(w instanceof JDialog)) {
          continue;
        }
        // Only the first child of the content pane is inspected, which is where these dialogs hold
        // their chooser, error panel or option pane.
        Component content = ((JDialog) w).getContentPane().getComponent(0);
        if (content instanceof JFileChooser) {
          chooser = (JFileChooser) content;
          if (chooseFile == null) {
            chooser.cancelSelection();
          } else {
            chooser.setSelectedFile(chooseFile);
            chooser.approveSelection();
          }
        } else if (content instanceof TngPanelException) {
          // The error text is taken from the first text area of the error panel, prefixed with the
          // dialog title.
          shown.add(((JDialog) w).getTitle() + ": " + find((Container) content, TngFieldArea.class).get(0).getText());
          ((TngDlg) w).buttonCancelAction();
        } else if (content instanceof JOptionPane) {
          shown.add(String.valueOf(((JOptionPane) content).getMessage()));
          ((JOptionPane) content).setValue(JOptionPane.OK_OPTION);
        }
      }
    }).start();
  }

  static PanelLicence open() throws Exception {
    PanelLicence p = new PanelLicence();
    // Runs the blocking modal dialog on a pool thread; the wait below returns once it is on
    // screen.
    CompletableFuture.supplyAsync(() -> TngDlg.runModal(p, TngDlg.BUTTON_CANCEL));
    waitFor(() -> p.getPanelDlgParent() != null && p.getPanelDlgParent().isShowing());
    return p;
  }

  /**
   * Clicks every button whose text starts with the prefix, on the event thread. If none matches,
   * nothing happens.
   */
  static void click(PanelLicence p, String text) throws Exception {
    for (AbstractButton b : find(p, AbstractButton.class)) {
      if (b.getText().startsWith(text)) {
        onEdt(b::doClick);
      }
    }
  }

  @Test
  void showsIdAndStateAndRefusesAMadeUpKeyFromFile(@TempDir File dir) throws Exception {
    // The ID is computed by the library from the connection, and the screen must show the same
    // value in a read-only field.
    String id = TngLicence2.createDatabaseId(conn);
    PanelLicence p = open();
    TngFieldString idField = find(p, TngFieldString.class).get(0);
    assertEquals(id, idField.getText());
    assertFalse(idField.isEditable());
    List<String> labels = new ArrayList<String>();
    find(p, JLabel.class).forEach(l -> labels.add(l.getText()));
    // Two labels carry the unregistered state, and the label list is printed if the count differs.
    assertEquals(2, labels.stream().filter("Licencia nie je zaregistrovaná"::equals).count(), labels.toString());

    // a file holding a made-up key for this ID: refused, nothing stored, the folder is remembered
    chooseFile = new File(dir, id + ".LIC");
    // Writes a licence line for this ID with a made-up signature after the bar, under the file
    // name that the chooser filter expects.
    Files.writeString(chooseFile.toPath(), "\nEKO;" + id + ";A;0;;1;1;1;0;1;1;1;1;1;1;1;1|"
        + Base64.getEncoder().encodeToString(new byte[64]) + "\n");
    click(p, "Aktualizovať zo súboru");
    assertEquals("Chyba pri aktualizácii licencií: Licenčný kľúč je chybný", shown.get(shown.size() - 1));
    // The filter accepts this ID's file with the upper-case extension and also accepts folders,
    // but rejects a name with extra characters.
    assertTrue(chooser.getFileFilter().accept(chooseFile));
    assertTrue(chooser.getFileFilter().accept(dir));
    assertFalse(chooser.getFileFilter().accept(new File(dir, id + "1.lic")));
    // A refused key stores nothing, but the folder it came from is saved for all users and
    // projects.
    assertEquals(0, conn.queryInt("select count(*) from TNGSYS.TNGDATA where key='LicenceKey'"));
    assertEquals(dir.getPath(), conn.queryObject("select value from TNGSYS.TNGDATA where key='LicenceSourceDir' AND loginname='*' AND project='*'"));
    onEdt(() -> p.getPanelDlgParent().buttonCancelAction());

    // next time the chooser opens in that folder
    PanelLicence next = open();
    // With no file set, the timer cancels the chooser, so the remembered folder can be read
    // without a second import.
    chooseFile = null;
    int n = shown.size();
    click(next, "Aktualizovať zo súboru");
    assertEquals(dir, chooser.getCurrentDirectory());
    // Cancelling the chooser shows no message.
    assertEquals(n, shown.size());

    // the web source cannot be reached from here: its file is not found
    click(next, "Aktualizovať z www");
    // The web update reports its failure asynchronously, so the test waits for a new entry.
    waitFor(() -> shown.size() > n);
    assertTrue(shown.get(n).startsWith("Chyba pri aktualizácii licencií: ") && shown.get(n).contains("www.vendor.example")
        && shown.get(n).contains("nebol nájdený"), shown.get(n));
    onEdt(() -> next.getPanelDlgParent().buttonCancelAction());
  }
}
