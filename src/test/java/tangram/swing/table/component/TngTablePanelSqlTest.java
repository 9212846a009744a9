/*
 * Drives a TngTablePanelSql over an in-memory table of four roles through its filter dialog. Setup
 * gives the panel a model, a filter set with one string item and an order list, then explodes and
 * refreshes it on the event thread. The filter dialog is modal, so the call that opens it blocks
 * the event thread until the dialog closes. For that reason each test arms answerDialog before
 * that call, and a second thread finds the showing TngDlg and fills or cancels it. The roleItem
 * field is shared with the panel, so the test can read the filter value once the dialog has
 * closed.
 */
package tangram.swing.table.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import tangram.filter.TngFilterSet;
import tangram.filter.item.TngFilterItemString;
import tangram.library.TngConnection;
import tangram.library.TngOrderNamed;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngDlg;
import tangram.swing.table.model.TngTableModelSql;

/** Runs under a display (xvfb-run -a): the filter dialog is shown and answered from a second thread. */
class TngTablePanelSqlTest {

    private TngConnection conn;
    /**
     * Kept as a field rather than built inside filterInitialize, so the test can check its value
     * after a cancelled dialog.
     */
    private TngFilterItemString roleItem = new TngFilterItemString("ROLE", "Rola", false);
    private TngTablePanelSql panel;

    @BeforeEach
    void open() throws Exception {
        // System.nanoTime makes the database name differ on each setup, so CREATE TABLE R never
        // meets a table left by another test.
        conn = new TngConnection("jdbc:standin:oracle:mem:panel" + System.nanoTime(), "SYSTEM", "manager");
        conn.connect();
        conn.exec("CREATE TABLE R (ROLE VARCHAR2(30))");
        // The test expects the pattern TNG_* to keep only TNG_A and TNG_B, so TNGX and OTHER must
        // drop out.
        for (String role : new String[] {"TNG_B", "TNG_A", "TNGX", "OTHER"})
            conn.exec("INSERT INTO R VALUES ('" + role + "')");
        conn.commit();
        // built as the bellavo table panels build theirs
        panel = new TngTablePanelSql() {
            public TngTableModelSql modelInitialize() {
                TngTableModelSql model = new TngTableModelSql();
                model.setConnection(conn);
                model.setColumns(new TngTableColumn[] {new TngTableColumnSql("Rola", "ROLE")});
                model.setSqlTables("R");
                model.setSqlOrder("ROLE ASC");
                return model;
            }
            public TngFilterSet filterInitialize() {
                TngFilterSet f = new TngFilterSet();
                f.setLabel("Roly - filter");
                f.add(roleItem);
                // The expression is put into the model here, so the first tableRefresh already
                // applies the item; the test expects all four rows at that point.
                getTableModel().setSqlFilterExt(f.createFilterExpression());
                return f;
            }
            protected TngOrderNamed[] orderInitialize() {
                return new TngOrderNamed[] {new TngOrderNamed("Rola", "ROLE")};
            }
        };
        // Both calls touch Swing components, so they run on the event thread, and invokeAndWait
        // keeps any test from starting before the rows are loaded.
        SwingUtilities.invokeAndWait(() -> {
            panel.explode();
            panel.tableRefresh();
        });
    }

    @AfterEach
    void close() {
        conn.close();
    }

    @Test
    @Timeout(60)
    void filterButtonNarrowsTheRowsAndACancelledClearKeepsTheFilter() throws Exception {
        assertEquals(4, panel.getTableModel().getRowCount());
        // Armed before the toolbar call, which does not return while the modal dialog is open;
        // index 1 is the ROLE field, because fields lists the order field first.
        answerDialog(d -> {
            fields(d).get(1).setString("TNG_*");
            d.buttonOkAction();
        });
        // The test uses button 7 to open the filter; after OK it expects the two TNG_ rows in ROLE
        // ASC order, TNG_A first.
        SwingUtilities.invokeAndWait(() -> panel.doToolbarButtonAction(7));
        assertEquals(2, panel.getTableModel().getRowCount());
        assertEquals("TNG_A", panel.getTableModel().getObject(0, 0));

        // The custom button clears the filter, as the test name says, and the dialog is then
        // cancelled; openFilter returning false and roleItem still holding TNG_* show that the
        // cancel discards the clear.
        answerDialog(d -> {
            d.getCustomButton().doClick();
            d.buttonCancelAction();
        });
        boolean[] confirmed = {true};
        SwingUtilities.invokeAndWait(() -> confirmed[0] = panel.openFilter());
        assertFalse(confirmed[0]);
        assertEquals("TNG_*", roleItem.getValue());
    }

    /** Waits in a second thread for the dialog and answers it on the event thread. */
    private static void answerDialog(Consumer<TngDlg> answer) {
        // Polls up to 200 times, 50 ms apart, which is about ten seconds, then gives up without a
        // word; the test's 60 s timeout then catches a dialog that never showed.
        new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof TngDlg && w.isShowing()) {
                        // Posted with invokeLater because Swing components must be touched on the
                        // event thread; the open modal dialog keeps that thread dispatching events
                        // while the opening call waits.
                        SwingUtilities.invokeLater(() -> answer.accept((TngDlg) w));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    /** text fields of the dialog: the order field first, then the filter fields */
    private static List<TngFieldString> fields(Container c) {
        List<TngFieldString> out = new ArrayList<TngFieldString>();
        // A depth-first walk in component order, so the list follows the dialog's component tree;
        // a TngFieldString is added first and then also searched as a Container.
        for (Component x : c.getComponents()) {
            if (x instanceof TngFieldString)
                out.add((TngFieldString) x);
            if (x instanceof Container)
                out.addAll(fields((Container) x));
        }
        return out;
    }
}
