package tangram.swing.table.model;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import tangram.exception.TngException;
import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableRow;

/**
 * Model of a TngTable. A cell's value is the column object (TngTableColumn) with renderValue set.
 * <p>
 * A descendant prepares the data in prepareData() and sets countRows. Rows are made when first
 * needed: getRowValues(r) fills them at once and, with setAsyncLoad(true), getRowValuesAsync(r)
 * fills further values in a second thread, after which the row is repainted.
 * <p>
 * Rows keep their position from one refresh to the next, so the marks (select and delete) are the
 * rows' positions.
 */
public abstract class TngTableModel extends AbstractTableModel
{
    /** Number of rows; prepareData sets it. */
    protected int countRows;

    protected TngTableColumn[] columns = new TngTableColumn[0];

    private boolean asyncLoad = false;
    private boolean markUnorderedColumn = true;

    // vytvorene riadky podla polohy
    private final Map<Integer, TngTableRow> rows = new HashMap<Integer, TngTableRow>();
    // riadky cakajuce na getRowValuesAsync
    private final Set<TngTableRow> asyncPending = new HashSet<TngTableRow>();
    private final TreeSet<Integer> marksSelect = new TreeSet<Integer>();
    private final TreeSet<Integer> marksDelete = new TreeSet<Integer>();
    // zvysuje sa pri refresh a close: neskoro dokoncene asynchronne nacitania sa zahodia
    private volatile int generation = 0;
    private ExecutorService asyncExecutor;

    //-------------------------------------------------------------------------
    // hooks

    /** Prepare the data and set countRows. */
    protected abstract void prepareData() throws Exception;

    /** Fill the row's values; called once per row, when the row is first needed. */
    protected void getRowValues(TngTableRow r) {
    }

    /** Fill further values of the row in the second thread (with setAsyncLoad(true)). */
    protected void getRowValuesAsync(TngTableRow r) {
    }

    /** Erase the record of the row (DELETE, DROP...); the base cannot erase. */
    protected void doEraseRow(TngTableRow r) throws Exception {
        throw new TngException(Nat.x("Zmazanie záznamu nie je podporované"));
    }

    //-------------------------------------------------------------------------
    // nastavenia

    public void setAsyncLoad(boolean asyncLoad) {
        this.asyncLoad = asyncLoad;
    }

    public TngTableColumn[] getColumns() {
        return columns;
    }

    public void setColumns(TngTableColumn[] columns) {
        this.columns = columns;
        fireTableStructureChanged();
    }

    /** false: the header does not grey out the columns that cannot be ordered */
    public void setMarkUnorderedColumn(boolean markUnorderedColumn) {
        this.markUnorderedColumn = markUnorderedColumn;
    }

    public boolean isMarkUnorderedColumn() {
        return markUnorderedColumn;
    }

    //-------------------------------------------------------------------------
    // TableModel

    public int getRowCount() {
        return countRows;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int column) {
        return columns[column].title;
    }

    public Class<?> getColumnClass(int column) {
        return TngTableColumn.class;
    }

    /** @return the column object carrying the cell's value in renderValue */
    public Object getValueAt(int row, int column) {
        TngTableColumn c = columns[column];
        c.renderValue = getRow(row).values[column];
        return c;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    //-------------------------------------------------------------------------
    // riadky

    /**
     * @param row row index of the table
     * @return the row; created and filled on first use
     */
    public TngTableRow getRow(int row) {
        TngTableRow r;
        boolean created = false;
        synchronized(this) {
            r = rows.get(row);
            if (r == null) {
                r = new TngTableRow(row, columns.length);
                getRowValues(r);
                rows.put(row, r);
                created = true;
                if (asyncLoad)
                    asyncPending.add(r);
            }
        }
        if (asyncLoad) {
            if (! SwingUtilities.isEventDispatchThread())
                // mimo EDT (napr. export) sa riadok doplni hned, aby bol uplny
                loadAsync(r, generation);
            else if (created)
                queueAsync(r);
        }
        return r;
    }

    /** @return value of the cell */
    public Object getObject(int row, int column) {
        return getRow(row).values[column];
    }

    /** Forget the row; it is made again when next needed. */
    protected synchronized void forgetRow(int row) {
        TngTableRow r = rows.remove(row);
        if (r != null)
            asyncPending.remove(r);
    }

    private synchronized ExecutorService getAsyncExecutor() {
        if (asyncExecutor == null)
            asyncExecutor = Executors.newSingleThreadExecutor(task -> {
                Thread t = new Thread(task, "TngTableModel async");
                t.setDaemon(true);
                return t;
            });
        return asyncExecutor;
    }

    private void queueAsync(final TngTableRow r) {
        final int gen = generation;
        getAsyncExecutor().execute(() -> loadAsync(r, gen));
    }

    private void loadAsync(final TngTableRow r, final int gen) {
        synchronized(r) {
            synchronized(this) {
                if (gen != generation || ! asyncPending.remove(r))
                    return;
            }
            try {
                getRowValuesAsync(r);
            }
            catch (RuntimeException e) {
                // chyba jedneho riadka neprerusi nacitanie dalsich
                TngUtilities.exceptionLog(e);
            }
        }
        SwingUtilities.invokeLater(() -> {
            if (gen == generation && r.irow < countRows)
                fireTableRowsUpdated(r.irow, r.irow);
        });
    }

    //-------------------------------------------------------------------------
    // refresh a close

    /**
     * Reload the data: rows and marks are dropped, prepareData runs.
     */
    public void refresh() throws Exception {
        synchronized(this) {
            generation++;
            rows.clear();
            asyncPending.clear();
            marksSelect.clear();
            marksDelete.clear();
            countRows = 0;
        }
        prepareData();
        fireTableDataChanged();
    }

    /**
     * Refresh; an error is shown and leaves the table empty.
     * @return true when the data were loaded
     */
    public boolean refreshSafe() {
        try {
            refresh();
            return true;
        }
        catch (Exception e) {
            countRows = 0;
            fireTableDataChanged();
            TngSwing.exceptionShow(Nat.x("Chyba pri načítaní údajov tabuľky"), e);
            return false;
        }
    }

    /**
     * Stop the pending background loads; may be called repeatedly. Rows still waiting for them
     * are loaded again when next needed.
     */
    public void close() {
        ExecutorService executor;
        synchronized(this) {
            generation++;
            for (TngTableRow r : asyncPending)
                rows.remove(r.irow);
            asyncPending.clear();
            executor = asyncExecutor;
            asyncExecutor = null;
        }
        // shutdown (nie shutdownNow): prerusenie vlakna pocas dotazu by mohlo poskodit spojenie
        if (executor != null)
            executor.shutdown();
    }

    /** Add the record saved under the condition id; the base reloads everything. */
    public void insertRow(String id) {
        refreshSafe();
    }

    /** Reload the row after its record was saved under the condition id; the base reloads everything. */
    public void updateRow(int row, String id) {
        refreshSafe();
    }

    //-------------------------------------------------------------------------
    // usporiadanie

    /** Header click on the model column; the base does not order. */
    public void columnClicked(MouseEvent e, JTable table, int column) {
    }

    /** @return true when the rows can be ordered by the column */
    public boolean isColumnOrderable(int column) {
        return false;
    }

    /** @return 1 ordered ascending by the column, -1 descending, 0 not ordered by it */
    public int getColumnOrder(int column) {
        return 0;
    }

    //-------------------------------------------------------------------------
    // znacky

    public synchronized boolean isRowMarkSelect(int row) {
        return marksSelect.contains(row);
    }

    public synchronized boolean isRowMarkDelete(int row) {
        return marksDelete.contains(row);
    }

    public void setRowMarkSelect(int row) {
        synchronized(this) {
            marksSelect.add(row);
        }
        fireTableRowsUpdated(row, row);
    }

    /**
     * Clear the select mark of the row and of the moreRows rows after it.
     */
    public void clearRowMarkSelect(int row, int moreRows) {
        synchronized(this) {
            for (int r = row; r <= row + moreRows; r++)
                marksSelect.remove(r);
        }
        fireTableRowsUpdated(row, row + moreRows);
    }

    public void changeRowMarkSelect(int row) {
        synchronized(this) {
            if (! marksSelect.remove(row))
                marksSelect.add(row);
        }
        fireTableRowsUpdated(row, row);
    }

    /** Toggle the delete mark; an erased row cannot be marked. */
    public void changeRowMarkDelete(int row) {
        boolean deleted = getRow(row).deleted;
        synchronized(this) {
            if (! marksDelete.remove(row) && ! deleted)
                marksDelete.add(row);
        }
        fireTableRowsUpdated(row, row);
    }

    public synchronized int getCountMarkSelect() {
        return marksSelect.size();
    }

    public synchronized int getCountMarkDelete() {
        return marksDelete.size();
    }

    /** @return the select marks in ascending order (a copy); map each by getTabularRow */
    public synchronized Iterator<Integer> getIteratorMarkSelect() {
        return new ArrayList<Integer>(marksSelect).iterator();
    }

    /** @return row index of the table for a mark; rows keep their position, so it is the mark itself */
    public int getTabularRow(int mark) {
        return mark;
    }

    //-------------------------------------------------------------------------
    // mazanie

    /** Erase the row's record. */
    public void eraseRow(int row) throws Exception {
        eraseRow(row, null);
    }

    /**
     * Erase the row's record by doEraseRow; the row stays shown as deleted and loses its marks.
     * An erased row is left alone.
     * @param markIterator iterator over the delete marks that yielded this row (eraseMarkedRows),
     *        through which the mark is removed; null otherwise
     */
    public void eraseRow(int row, Iterator markIterator) throws Exception {
        TngTableRow r = getRow(row);
        if (r.deleted)
            return;
        doEraseRow(r);
        synchronized(this) {
            r.deleted = true;
            if (markIterator != null)
                markIterator.remove();
            marksDelete.remove(row);
            marksSelect.remove(row);
        }
        fireTableRowsUpdated(row, row);
    }

    /**
     * Erase the records of all rows marked for deletion, in row order. The first error stops it;
     * the rows erased so far stay erased.
     */
    public void eraseMarkedRows() throws Exception {
        Iterator<Integer> it = marksDelete.iterator();
        while (it.hasNext())
            eraseRow(it.next(), it);
    }

    //-------------------------------------------------------------------------

    /** @return description of the model for "Podrobnosti" */
    public String getInfo() {
        return Nat.x("Počet riadkov: %1", countRows) + "\n"
                + Nat.x("Počet označených riadkov: %1", getCountMarkSelect()) + "\n"
                + Nat.x("Počet riadkov označených na zmazanie: %1", getCountMarkDelete());
    }
}
