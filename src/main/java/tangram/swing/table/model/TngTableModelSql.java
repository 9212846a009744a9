package tangram.swing.table.model;

import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import tangram.exception.TngException;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.table.component.TngTable;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnSql;
import tangram.swing.table.component.TngTableColumnType;
import tangram.swing.table.component.TngTableRow;

/**
 * Table model over a SELECT:
 * <pre>SELECT &lt;TngTableColumnSql columns&gt; FROM &lt;tables&gt;
 *   WHERE (&lt;main&gt;) AND &lt;join&gt; AND (&lt;ext&gt;) GROUP BY &lt;group&gt; ORDER BY &lt;order&gt;</pre>
 * Empty parts are left out. The values of the SQL columns are read on refresh; a descendant fills
 * the other columns in getRowValues / getRowValuesAsync.
 */
public class TngTableModelSql extends TngTableModel
{
    private TngConnection conn;
    private String sqlTables;
    private String sqlFilterMain;
    private String sqlFilterJoin;
    private String sqlFilterExt;
    private String sqlGroup;
    private String sqlOrder;

    // hodnoty stlpcov SQL po riadkoch (v poradi stlpcov SQL)
    private List<Object[]> data = new ArrayList<Object[]>();

    //-------------------------------------------------------------------------

    public void setConnection(TngConnection conn) {
        this.conn = conn;
    }

    /** @param sqlTables FROM list */
    public void setSqlTables(String sqlTables) {
        this.sqlTables = sqlTables;
    }

    /** @param sqlFilterMain fixed condition of the data set */
    public void setSqlFilterMain(String sqlFilterMain) {
        this.sqlFilterMain = sqlFilterMain;
    }

    /** @param sqlFilterJoin join condition of the tables */
    public void setSqlFilterJoin(String sqlFilterJoin) {
        this.sqlFilterJoin = sqlFilterJoin;
    }

    /** @param sqlFilterExt condition of the user's filter, null = none */
    public void setSqlFilterExt(String sqlFilterExt) {
        this.sqlFilterExt = sqlFilterExt;
    }

    /** @param sqlGroup GROUP BY list */
    public void setSqlGroup(String sqlGroup) {
        this.sqlGroup = sqlGroup;
    }

    /** @param sqlOrder ORDER BY list */
    public void setSqlOrder(String sqlOrder) {
        this.sqlOrder = sqlOrder;
    }

    public String getSqlOrder() {
        return sqlOrder;
    }

    //-------------------------------------------------------------------------
    // SELECT

    /** @return the SELECT of the rows shown */
    public String getSqlSelect() {
        return createSqlSelect(null);
    }

    /**
     * @param id condition of one record (as createSqlFilterRow makes it), or null
     * @return the SELECT; with an id it selects that record by the main and join condition only,
     *         so that a record just saved is found also when the user's filter would hide it
     */
    protected String createSqlSelect(String id) {
        StringBuilder sql = new StringBuilder("SELECT ");
        boolean first = true;
        for (TngTableColumn c : columns) {
            if (! (c instanceof TngTableColumnSql))
                continue;
            if (! first)
                sql.append(',');
            sql.append(((TngTableColumnSql) c).getSqlSelectItem());
            first = false;
        }
        sql.append(" FROM ").append(sqlTables);

        List<String> where = new ArrayList<String>();
        if (! isEmpty(sqlFilterMain))
            where.add("(" + sqlFilterMain + ")");
        // spojenie tabuliek bez zatvoriek, aby ostal tvar a=b(+)
        if (! isEmpty(sqlFilterJoin))
            where.add(sqlFilterJoin);
        String filter = (id == null) ? sqlFilterExt : id;
        if (! isEmpty(filter))
            where.add("(" + filter + ")");
        if (! where.isEmpty())
            sql.append(" WHERE ").append(String.join(" AND ", where));

        if (! isEmpty(sqlGroup))
            sql.append(" GROUP BY ").append(sqlGroup);
        if (! isEmpty(sqlOrder))
            sql.append(" ORDER BY ").append(sqlOrder);
        return sql.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Run the SELECT and read the values of the SQL columns of all its rows. Numeric SQL columns
     * shown as text become DECIMAL (for the exports).
     */
    private List<Object[]> load(String sql) throws SQLException {
        List<Object[]> result = new ArrayList<Object[]>();
        // spojenie sa zamkne na cely cas citania, aby ho medzitym nepouzilo druhe vlakno
        synchronized(conn) {
            Statement st = null;
            try {
                st = conn.execStatement(null, sql);
                ResultSet rs = st.getResultSet();
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount();
                int k = 0;
                for (TngTableColumn c : columns) {
                    if (! (c instanceof TngTableColumnSql))
                        continue;
                    k++;
                    if (k <= n && c.type == TngTableColumnType.STRING && isNumeric(md.getColumnType(k)))
                        c.type = TngTableColumnType.DECIMAL;
                }
                while (rs.next()) {
                    Object[] values = new Object[n];
                    for (int i = 0; i < n; i++)
                        values[i] = rs.getObject(i + 1);
                    result.add(values);
                }
            }
            finally {
                conn.close(st);
            }
        }
        return result;
    }

    private static boolean isNumeric(int sqlType) {
        switch (sqlType) {
            case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.BIGINT:
            case Types.SMALLINT: case Types.TINYINT: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                return true;
            default:
                return false;
        }
    }

    //-------------------------------------------------------------------------

    protected void prepareData() throws Exception {
        data = load(getSqlSelect());
        countRows = data.size();
    }

    /** Copy the SQL values of the row into the SQL columns. */
    protected void getRowValues(TngTableRow r) {
        Object[] values = data.get(r.irow);
        int k = 0;
        for (int c = 0; c < columns.length; c++)
            if (columns[c] instanceof TngTableColumnSql)
                r.values[c] = values[k++];
    }

    //-------------------------------------------------------------------------
    // riadok podla kluca

    /** @return index of the column that identifies a record (a TngTableColumnSql) */
    protected int findSqlKeyColumn() {
        return 0;
    }

    /**
     * @return condition of the row's record, e.g. {@code TNGSYS.TNGSCHEMAS.SCHEMA='X'}, or null when
     *         there is no such row, it was erased or its key is empty
     */
    public String createSqlFilterRow(int row) {
        if (row < 0 || row >= getRowCount())
            return null;
        int keyColumn = findSqlKeyColumn();
        if (! (columns[keyColumn] instanceof TngTableColumnSql))
            return null;
        TngTableRow r = getRow(row);
        Object key = r.values[keyColumn];
        if (r.deleted || key == null)
            return null;
        return ((TngTableColumnSql) columns[keyColumn]).sqlName + "='" + key.toString().replace("'", "''") + "'";
    }

    /**
     * Add the rows of the record saved under the condition id at the end of the table.
     * Without an id the table is reloaded.
     */
    public void insertRow(String id) {
        if (id == null) {
            refreshSafe();
            return;
        }
        int first;
        int last;
        try {
            List<Object[]> found = load(createSqlSelect(id));
            if (found.isEmpty())
                return;
            synchronized(this) {
                first = countRows;
                data.addAll(found);
                countRows = data.size();
                last = countRows - 1;
            }
        }
        catch (SQLException e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri načítaní záznamu"), e);
            return;
        }
        fireTableRowsInserted(first, last);
    }

    /**
     * Reload the row from its record saved under the condition id (null = the row's own key).
     * A record no longer found leaves the row shown as deleted.
     */
    public void updateRow(int row, String id) {
        if (id == null)
            id = createSqlFilterRow(row);
        if (id == null || row < 0 || row >= getRowCount()) {
            refreshSafe();
            return;
        }
        try {
            List<Object[]> found = load(createSqlSelect(id));
            if (found.isEmpty()) {
                getRow(row).deleted = true;
            }
            else {
                synchronized(this) {
                    data.set(row, found.get(0));
                    forgetRow(row);
                }
            }
        }
        catch (SQLException e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri načítaní záznamu"), e);
            return;
        }
        fireTableRowsUpdated(row, row);
    }

    /**
     * DELETE of the row's record from the tables (one table, by the key column), committed.
     * Descendants erase otherwise (DROP...).
     */
    protected void doEraseRow(TngTableRow r) throws Exception {
        String filter = createSqlFilterRow(r.irow);
        if (filter == null)
            throw new TngException(Nat.x("Záznam nemožno identifikovať"));
        conn.exec("DELETE FROM " + sqlTables + " WHERE " + filter);
        conn.commit();
    }

    //-------------------------------------------------------------------------
    // usporiadanie

    public boolean isColumnOrderable(int column) {
        return columns[column].canOrdered && columns[column] instanceof TngTableColumnSql;
    }

    public int getColumnOrder(int column) {
        if (! (columns[column] instanceof TngTableColumnSql) || sqlOrder == null)
            return 0;
        String name = ((TngTableColumnSql) columns[column]).getSqlOrderName();
        String order = sqlOrder.trim().replaceAll("\\s+", " ");
        if (order.equalsIgnoreCase(name) || order.equalsIgnoreCase(name + " ASC"))
            return 1;
        if (order.equalsIgnoreCase(name + " DESC"))
            return -1;
        return 0;
    }

    /**
     * Order by the clicked column, ascending; a second click on it orders descending. The table
     * is reloaded.
     */
    public void columnClicked(MouseEvent e, JTable table, int column) {
        if (! isColumnOrderable(column))
            return;
        String name = ((TngTableColumnSql) columns[column]).getSqlOrderName();
        setSqlOrder(name + ((getColumnOrder(column) == 1) ? " DESC" : " ASC"));
        if (table instanceof TngTable)
            ((TngTable) table).refreshAndReset();
        else
            refreshSafe();
    }

    //-------------------------------------------------------------------------

    public String getInfo() {
        return getSqlSelect() + "\n\n" + super.getInfo();
    }
}
