/*
 * Tests TngTableModelSql against an in-memory table R that holds four roles numbered 1 to 4 in
 * insert order. The model under test has two SQL columns and a third plain column. Its
 * getRowValuesAsync fills the plain column after the SQL values and records the thread it ran on.
 * The tests check how getSqlSelect joins its parts, how rows are keyed by their first column and
 * reloaded, inserted, marked deleted or erased, how header clicks change the ORDER BY, and how
 * asynchronous loading repaints a single row.
 */
package tangram.swing.table.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tangram.filter.item.TngFilterItemString;
import tangram.library.TngConnection;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnSql;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.visualizer.TngTableVisualizer;

class TngTableModelSqlTest {

    private TngConnection conn;
    /**
     * Volatile because the loading thread writes it and the test thread reads it.
     */
    private volatile String asyncThread;
    private TngTableModelSql model;

    @BeforeEach
    void open() throws Exception {
        conn = new TngConnection("jdbc:standin:oracle:mem:model" + System.nanoTime(), "SYSTEM", "manager");
        conn.connect();
        conn.exec("CREATE TABLE R (ROLE VARCHAR2(30), N NUMBER)");
        // O'X is inserted with its quote doubled, and later its row key must escape the quote the
        // same way, as ROLE='O''X'.
        String[] roles = {"TNG_B", "TNG_A", "TNGX", "O'X"};
        for (int i = 0; i < roles.length; i++)
            conn.exec("INSERT INTO R VALUES ('" + roles[i].replace("'", "''") + "', " + (i + 1) + ")");
        conn.commit();
        // as TablePanelRole: an SQL key column and a column filled in the second thread
        model = new TngTableModelSql() {
            @Override
            protected void getRowValuesAsync(TngTableRow r) {
                super.getRowValuesAsync(r);
                asyncThread = Thread.currentThread().getName();
                // Index 2 is the plain column; its value is built from column 0, so the test can
                // tell that it belongs to the same row.
                r.values[2] = "async " + r.values[0];
            }
        };
        model.setConnection(conn);
        model.setColumns(new TngTableColumn[] {
            new TngTableColumnSql("Rola", "ROLE"), new TngTableColumnSql("Číslo", "N"), new TngTableColumn("Iné")});
        model.setSqlTables("R");
        model.setSqlOrder("ROLE ASC");
    }

    @AfterEach
    void close() {
        model.close();
        conn.close();
    }

    @Test
    void selectHasTheSqlColumnsAndTheNonEmptyParts() {
        // No connection is needed, because only the statement text is built. Only
        // TngTableColumnSql columns enter the SELECT, so the plain Stav column is left out. The
        // third column is written as its expression followed by its alias.
        TngTableModelSql m = new TngTableModelSql();
        m.setColumns(new TngTableColumn[] {
            new TngTableColumnSql("ID", "ALL_USERS.USER_ID"), new TngTableColumn("Stav"),
            new TngTableColumnSql("Schémy", "schemas", "PKG.LIST(T.LOGIN)", new TngTableVisualizer())});
        m.setSqlTables("T,ALL_USERS");
        // An empty main filter is left out, so WHERE holds only the join.
        m.setSqlFilterMain("");
        m.setSqlFilterJoin("T.LOGIN=ALL_USERS.USERNAME(+)");
        assertEquals("SELECT ALL_USERS.USER_ID,PKG.LIST(T.LOGIN) schemas FROM T,ALL_USERS WHERE T.LOGIN=ALL_USERS.USERNAME(+)",
                m.getSqlSelect());
        // The main filter gets its own parentheses, so its OR cannot bind with the AND of the
        // join; the extra filter is wrapped once more.
        m.setSqlFilterMain("A=1 OR B=1");
        m.setSqlFilterExt("(T.LOGIN='X')");
        m.setSqlGroup("ALL_USERS.USER_ID");
        m.setSqlOrder("ALL_USERS.USER_ID ASC");
        assertEquals("SELECT ALL_USERS.USER_ID,PKG.LIST(T.LOGIN) schemas FROM T,ALL_USERS"
                + " WHERE (A=1 OR B=1) AND T.LOGIN=ALL_USERS.USERNAME(+) AND ((T.LOGIN='X'))"
                + " GROUP BY ALL_USERS.USER_ID ORDER BY ALL_USERS.USER_ID ASC", m.getSqlSelect());
        // a record by its key: the user's filter does not hide a record just saved
        assertEquals("SELECT ALL_USERS.USER_ID,PKG.LIST(T.LOGIN) schemas FROM T,ALL_USERS"
                + " WHERE (A=1 OR B=1) AND T.LOGIN=ALL_USERS.USERNAME(+) AND (ALL_USERS.USER_ID='7')"
                + " GROUP BY ALL_USERS.USER_ID ORDER BY ALL_USERS.USER_ID ASC", m.createSqlSelect("ALL_USERS.USER_ID='7'"));
    }

    @Test
    void filteredRowsAreKeyedAndReloadedOneByOne() throws Exception {
        // The test expects TNG_* to keep only TNG_A and TNG_B, sorted ROLE ASC.
        TngFilterItemString role = new TngFilterItemString("ROLE", "Rola", false);
        role.setValue("TNG_*");
        model.setSqlFilterExt(role.createFilterExpression());
        assertTrue(model.refreshSafe());
        assertEquals(2, model.getRowCount());
        assertEquals("TNG_A", model.getObject(0, 0));
        // The key is built from the first SQL column and the row's value; index 2 is past the two
        // rows, so the result is null.
        assertEquals("ROLE='TNG_B'", model.createSqlFilterRow(1));
        assertNull(model.createSqlFilterRow(2));

        // These changes bypass the model. updateRow reloads row 1 by its key, so N becomes 10.
        // insertRow appends NEW at index 2, although NEW does not match the filter. Reloading the
        // deleted TNG_A finds nothing, which marks row 0 deleted and leaves it without a key.
        conn.exec("UPDATE R SET N = 10 WHERE ROLE = 'TNG_B'");
        conn.exec("INSERT INTO R VALUES ('NEW', 5)");
        conn.exec("DELETE FROM R WHERE ROLE = 'TNG_A'");
        model.updateRow(1, model.createSqlFilterRow(1));
        assertEquals(10, ((Number) model.getObject(1, 1)).intValue());
        model.insertRow("ROLE='NEW'");
        assertEquals(3, model.getRowCount());
        assertEquals("NEW", model.getObject(2, 0));
        model.updateRow(0, "ROLE='TNG_A'");
        assertTrue(model.getRow(0).isDeleted());
        assertNull(model.createSqlFilterRow(0));

        // Without the filter the rows come back in ROLE ASC order: NEW, then O'X, so index 1 is
        // O'X, whose key has its quote doubled; eraseRow deletes it from the database.
        model.setSqlFilterExt(null);
        model.refresh();
        assertEquals("ROLE='O''X'", model.createSqlFilterRow(1));
        model.eraseRow(1);
        assertEquals(0, conn.queryInt("SELECT COUNT(*) FROM R WHERE ROLE = 'O''X'"));
    }

    @Test
    void headerClickOrdersByTheSqlColumnUpAndDown() throws Exception {
        model.refresh();
        // Clicks on column 1 sort by its SQL name N, first ASC, which puts TNG_B (N = 1) first,
        // then DESC, which puts O'X (N = 4) first. Neither a click on the plain column 2 nor one
        // on column 0 with canOrdered false changes the order.
        model.columnClicked(null, null, 1);
        assertEquals("N ASC", model.getSqlOrder());
        assertEquals("TNG_B", model.getObject(0, 0));
        model.columnClicked(null, null, 1);
        assertEquals("N DESC", model.getSqlOrder());
        assertEquals("O'X", model.getObject(0, 0));
        model.columnClicked(null, null, 2);
        model.getColumns()[0].canOrdered = false;
        model.columnClicked(null, null, 0);
        assertEquals("N DESC", model.getSqlOrder());
    }

    @Test
    void asyncValuesAreLoadedInTheSecondThreadAndTheRowRepainted() throws Exception {
        model.setAsyncLoad(true);
        model.refresh();
        // The listener is registered after refresh, so only events that follow the row's load
        // count. getValueAt on the event thread starts the load of row 1, and its UPDATE event for
        // that row releases the latch.
        CountDownLatch updated = new CountDownLatch(1);
        model.addTableModelListener(e -> {
            if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == 1)
                updated.countDown();
        });
        SwingUtilities.invokeAndWait(() -> model.getValueAt(1, 0));
        assertTrue(updated.await(10, TimeUnit.SECONDS));
        assertEquals("async " + model.getObject(1, 0), model.getObject(1, 2));
        // The values must have been filled on a thread other than the event thread.
        assertTrue(asyncThread != null && ! asyncThread.startsWith("AWT-EventQueue"));
    }
}
