/*
 * Tests the select and delete marks of TngTableModel on a six-row model. The anonymous model names
 * its rows r0 to r5, skips eraseRow for r3 without notice, fails doEraseRow for r5 and records
 * each name it erases. The constructor sets the single column and refreshes the rows. The tests
 * check that marks toggle, iterate in row order and are dropped by refresh, and that
 * eraseMarkedRows keeps the veto and stops at the first error.
 */
package tangram.swing.table.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableRow;

class TngTableModelTest {

    /** rows 0..5 named "r0".."r5"; row 3 is vetoed as TablePanelUser vetoes TNGSYS, row 5 fails */
    private final List<Object> erased = new ArrayList<Object>();
    private final TngTableModel model = new TngTableModel() {
        @Override
        protected void prepareData() {
            countRows = 6;
        }

        @Override
        protected void getRowValues(TngTableRow r) {
            r.values[0] = "r" + r.irow;
        }

        @Override
        public void eraseRow(int row, Iterator markIterator) throws Exception {
            // The veto comes before super, so r3 is neither erased, deleted nor unmarked.
            if (! "r3".equals(getRow(row).values[0]))
                super.eraseRow(row, markIterator);
        }

        @Override
        protected void doEraseRow(TngTableRow r) throws Exception {
            if ("r5".equals(r.values[0]))
                throw new Exception("drop failed");
            erased.add(r.values[0]);
        }
    };

    /**
     * JUnit makes a new instance for each test, so every test starts with fresh rows and no marks.
     */
    TngTableModelTest() throws Exception {
        model.setColumns(new TngTableColumn[] {new TngTableColumn("Názov")});
        model.refresh();
    }

    @Test
    void marksToggleAndMapToRowsUntilRefresh() throws Exception {
        // Row 4 is toggled on, row 1 set, and row 2 toggled twice, which turns it off again; the
        // iterator then gives r1 and r4 in row order, and the clear leaves one mark.
        model.changeRowMarkSelect(4);
        model.setRowMarkSelect(1);
        model.changeRowMarkSelect(2);
        model.changeRowMarkSelect(2);
        List<Object> marked = new ArrayList<Object>();
        for (Iterator<Integer> it = model.getIteratorMarkSelect(); it.hasNext(); )
            marked.add(model.getObject(model.getTabularRow(it.next()), 0));
        assertEquals(List.of("r1", "r4"), marked);
        model.clearRowMarkSelect(1, 0);
        assertEquals(1, model.getCountMarkSelect());

        // After erasing row 0, toggling its delete mark leaves no delete marks at all.
        model.changeRowMarkDelete(0);
        model.eraseRow(0);
        model.changeRowMarkDelete(0);
        assertEquals(0, model.getCountMarkDelete());

        model.refresh();
        assertEquals(0, model.getCountMarkSelect());
        assertFalse(model.getRow(0).isDeleted());
    }

    @Test
    void erasingMarkedRowsRespectsTheVetoAndStopsAtTheFirstError() throws Exception {
        model.eraseRow(1);
        assertTrue(model.getRow(1).isDeleted());
        // A second erase of a row already deleted does not call doEraseRow again, so r1 is
        // recorded once.
        model.eraseRow(1);
        assertEquals(List.of("r1"), erased);

        // Rows 2 to 4 are marked for deletion and row 2 also selected. Rows 2 and 4 are erased,
        // the vetoed r3 keeps its delete mark, and the select marks are cleared.
        for (int r : new int[] {2, 3, 4})
            model.changeRowMarkDelete(r);
        model.setRowMarkSelect(2);
        model.eraseMarkedRows();
        assertEquals(List.of("r1", "r2", "r4"), erased);
        assertTrue(model.isRowMarkDelete(3));
        assertFalse(model.getRow(3).isDeleted());
        assertEquals(1, model.getCountMarkDelete());
        assertEquals(0, model.getCountMarkSelect());

        // This leaves rows 0 and 5 marked. r0 is erased before r5 throws, after which r5 is
        // neither deleted nor unmarked.
        model.changeRowMarkDelete(3);
        model.changeRowMarkDelete(5);
        model.changeRowMarkDelete(0);
        assertThrows(Exception.class, model::eraseMarkedRows);
        assertTrue(model.getRow(0).isDeleted());
        assertFalse(model.getRow(5).isDeleted());
        assertTrue(model.isRowMarkDelete(5));
    }
}
