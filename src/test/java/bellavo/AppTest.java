/*
 * Tests the main window's jobs end to end, starting the application once through App.main with the
 * settings file named by a system property and waiting until the main window shows. A Swing timer
 * answers every visible option pane with its first option and records its message in boxes, so a
 * test can count and inspect the messages its steps produced. Helpers poll conditions on the event
 * thread, search component trees, and open panels as modal dialogs from another thread so the test
 * thread stays free to drive them.
 */
package bellavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bellavo.panel.PanelPasswordTngSys;
import tangram.exception.TngExceptionSql;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.component.field.TngFieldPassword;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngPanelText;

/** The jobs of the main window, from the program's start (runs under a display: xvfb-run -a). */
class AppTest
{
  /** Messages of the message boxes answered with their first option (OK, Áno). */
  static final List<String> boxes = new CopyOnWriteArrayList<String>();

  @BeforeAll
  static void start() throws Exception
  {
    App.main(new String[] {System.getProperty(App.SETTINGS_PROPERTY)});
    waitFor(() -> TngSwing.mainWindow != null && TngSwing.mainWindow.isShowing());
    // Every 100 ms on the event thread, any showing JDialog whose first content component is a
    // JOptionPane gets its message recorded and its value set: OK_OPTION when the pane has
    // standard buttons (getOptions is null), otherwise its first custom option.
    new Timer(100, e -> {
      for(Window w : Window.getWindows())
        if(w.isShowing() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
        {
          JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
          boxes.add(String.valueOf(pane.getMessage()));
          pane.setValue(pane.getOptions() == null ? JOptionPane.OK_OPTION : pane.getOptions()[0]);
        }
    }).start();
  }

  /**
   * Polls up to 100 times with 50 ms pauses, about five seconds, evaluating the condition on the
   * event thread via invokeAndWait; a checked exception from the condition is rethrown wrapped,
   * and a condition never met fails the test.
   */
  static void waitFor(Callable<Boolean> condition) throws Exception
  {
    boolean[] ok = {false};
    for(int i = 0; i < 100 && !ok[0]; i++)
    {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(() -> { try { ok[0] = condition.call(); } catch(Exception e) { throw new RuntimeException(e); } });
    }
    assertTrue(ok[0]);
  }

  static void onEdt(Runnable r) throws Exception
  {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * Depth-first search that adds every match and still descends into matched containers; the same
   * list is returned so calls can be chained.
   */
  static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found)
  {
    for(Component child : c.getComponents())
    {
      if(type.isInstance(child))
        found.add(type.cast(child));
      if(child instanceof Container)
        find((Container)child, type, found);
    }
    return found;
  }

  static CompletableFuture<Boolean> open(TngPanel p) throws Exception
  {
    // runModal blocks until the dialog closes, so it runs on a pool thread and its boolean result
    // arrives through the future; waiting for the parent dialog to show keeps the test from
    // touching components too early.
    CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(() -> TngDlg.runModal(p));
    waitFor(() -> p.getPanelDlgParent() != null && p.getPanelDlgParent().isShowing());
    return result;
  }

  @Test
  void mainWindowOffersTheScreens() throws Exception
  {
    List<String> items = new ArrayList<String>();
    onEdt(() -> {
      for(int i = 0; i < TngSwing.mainWindow.getJMenuBar().getMenuCount(); i++)
      {
        JMenu m = TngSwing.mainWindow.getJMenuBar().getMenu(i);
        for(int j = 0; j < m.getItemCount(); j++)
          items.add(m.getItem(j).getText());
      }
    });
    // containsAll only requires these items to exist in some menu, in any order; the full list is
    // the failure message.
    assertTrue(items.containsAll(List.of("Roly", "Objektové práva", "Licencie", "Heslo TNGSYS", "O programe")), items.toString());
  }

  @Test
  void aboutShowsApplicationLibraryAndParameters() throws Exception
  {
    TngPanel about = App.getApp().createAbout();
    CompletableFuture<Boolean> result = open(about);
    StringBuilder labels = new StringBuilder();
    onEdt(() -> find(about, javax.swing.JLabel.class, new ArrayList<>()).forEach(l -> labels.append(l.getText())));
    assertTrue(labels.toString().contains("Bellavo v. 1.0<br>"), labels.toString());
    assertTrue(labels.toString().contains("Tangram v. "), labels.toString());

    // invokeLater rather than onEdt, so the test thread is not held if the click stays inside a
    // modal dialog while the text dialog opens.
    SwingUtilities.invokeLater(() -> about.getPanelDlgParent().getCustomButton().doClick());
    TngDlg[] textDlg = {null};
    waitFor(() -> {
      for(Window w : Window.getWindows())
        if(w.isShowing() && w instanceof TngDlg && ((TngDlg)w).getContentPane().getComponent(0) instanceof TngPanelText)
          textDlg[0] = (TngDlg)w;
      return textDlg[0] != null;
    });
    StringBuilder text = new StringBuilder();
    onEdt(() -> find(textDlg[0], JTextComponent.class, new ArrayList<>()).forEach(t -> text.append(t.getText())));
    assertTrue(text.toString().contains("súbor s nastaveniami"), text.toString());
    assertTrue(text.toString().contains(" - " + System.getProperty(App.SETTINGS_PROPERTY)), text.toString());
    onEdt(() -> textDlg[0].buttonCancelAction());
    onEdt(() -> about.getPanelDlgParent().buttonCancelAction());
    // Closing with cancel must make runModal return false within five seconds.
    assertFalse(result.get(5, TimeUnit.SECONDS));
  }

  @Test
  void tngsysPasswordIsCheckedThenChanged() throws Exception
  {
    TngConnection conn = App.getApp().getResources().getConn();
    PanelPasswordTngSys p = new PanelPasswordTngSys();
    p.setData(conn);
    CompletableFuture<Boolean> result = open(p);
    TngFieldPassword field = find(p, TngFieldPassword.class, new ArrayList<>()).get(0);
    // Counts are taken relative to this base, because boxes also holds messages from earlier
    // tests.
    int base = boxes.size();

    // The first click with an empty field must raise one message; the second, with a quote in the
    // password, must raise the "nesmie obsahovať znak" message and leave the dialog open.
    onEdt(() -> p.getPanelDlgParent().getCustomButton().doClick());
    waitFor(() -> boxes.size() == base + 1);
    onEdt(() -> field.setText("a\"b"));
    onEdt(() -> p.getPanelDlgParent().getCustomButton().doClick());
    waitFor(() -> boxes.size() == base + 2);
    assertTrue(boxes.get(base + 1).contains("nesmie obsahovať znak"), boxes.toString());
    assertFalse(result.isDone());

    onEdt(() -> field.setText("noveHeslo"));
    onEdt(() -> p.getPanelDlgParent().getCustomButton().doClick());
    // A valid password closes the dialog with true after exactly one more message, the
    // confirmation.
    assertTrue(result.get(5, TimeUnit.SECONDS));
    assertEquals(base + 3, boxes.size()); // the confirmation

    // A copy of the connection logs in as TNGSYS with the new password, and the old password
    // "tngsys" must then be refused with TngExceptionSql.
    TngConnection tngsys = TngConnection.copy(conn);
    tngsys.setUser("TNGSYS");
    tngsys.setPassword("noveHeslo");
    tngsys.connect();
    assertEquals("TNGSYS", tngsys.queryObject("SELECT USER FROM DUAL"));
    tngsys.close();
    tngsys.setPassword("tngsys");
    assertThrows(TngExceptionSql.class, tngsys::connect);
  }
}
