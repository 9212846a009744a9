/*
 * Edits the SELECT, INSERT, UPDATE and DELETE object grants that one grantee (name) holds on
 * tables or views in other schemas. setData fixes the grantee and object type. doBeforeShow
 * relabels the dialog's custom button and title and builds the table panel, whose model lists
 * objects from DBA_TABLES or DBA_VIEWS. doAfterShow loads the grantee's current grants from
 * DBA_TAB_PRIVS into the rows list. Each Row keeps a loaded flag and an actual flag per privilege.
 * Cell, row and header clicks change only the actual flags, and getChangedValues mirrors them into
 * the displayed cells. On save, differences between loaded and actual flags become GRANT and
 * REVOKE statements, which are either executed or only displayed.
 */
package bellavo.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;

import bellavo.App;
import bellavo.AppResources;
import bellavo.library.GrantObjectInterface;
import bellavo.library.Row;
import bellavo.toolbar.ToolbarGrantObject;

import tangram.filter.TngFilterSet;
import tangram.filter.item.TngFilterItemCombo;
import tangram.filter.item.TngFilterItemString;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngOrderNamed;
import tangram.swing.TngSwing;
import tangram.swing.TngWaiter;
import tangram.swing.component.button.TngButton;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnSql;
import tangram.swing.table.component.TngTablePanelSql;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.component.TngTableSql;
import tangram.swing.table.component.TngTableToolbar;
import tangram.swing.table.model.TngTableModelSql;
import tangram.swing.table.visualizer.TngTableVisualizerBoolean;

public class PanelGrantObject extends TngPanel implements GrantObjectInterface
{

    // =========================================================================
    // constants
    // =========================================================================
    // Model - type of object
    /**
     * typ objektu Tabuľka
     */
    public final static int TYPE_TABLE = 0;
    /**
     * A type value other than TYPE_TABLE or TYPE_VIEW gets no title, no name-column header and no
     * filter label or order, but the model still queries DBA_VIEWS for it.
     */
    public final static int TYPE_VIEW = 1;
    // Model - index of column
    /**
     * index stĺpca Vlastník schémy
     */
    public final static int IDX_OWNER = 0;
    /**
     * IDX_SELECT through IDX_DELETE are consecutive, so c - IDX_SELECT maps a column to its
     * PRIVILEGIES entry: column 2 maps to SELECT and column 5 maps to DELETE.
     */
    public final static int IDX_NAME = 1;
    public final static int IDX_SELECT = 2;
    public final static int IDX_INSERT = 3;
    public final static int IDX_UPDATE = 4;
    public final static int IDX_DELETE = 5;
    public final static int PRIVS_MOVE = -2;
    // =========================================================================
    // Variables
    // =========================================================================
    // App + resource + user = static
    protected final static App app = App.getApp();
    /**
     * Shared by all instances; the connection field below is taken from these resources when each
     * panel is created.
     */
    protected final static AppResources appResources = app.getResources();
    // data charakterizujúce grant
    /**
     * dáta: typ objektu našpecifikovaného
     */
    private int type;
    /**
     * dáta: meno roly/užívateľa na ktorom sa robia grant-y
     */
    private String name;
    /**
     * Pripojenie k databáze
     */
    private TngConnection conn = appResources.getConn();
    // Tabuľakový panel
    private TngTablePanelSql jTablePanel = new TableObjectChooserPanel();
    private BorderLayout borderLayout1 = new BorderLayout();

    // =========================================================================
    // Constructor
    // =========================================================================
    /**
     * Konštruktor
     */
    public PanelGrantObject()
    {
        try {
            jbInit();
        }
        catch (Exception e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri zobrazovaní dialógu"), e);
        }
    }

    // =========================================================================
    // Inicializácia, datové plnenie
    // =========================================================================

    /**
     * Nastavenie dát
     *
     * @param type typ objektu na ktorom sa bude editovať
     * @param name mane roly/užívateľa
     */
    public void setData(int type, String name)
    {
        // Call this before doBeforeShow. The title, the choice between tables and views, the
        // filters, the main SQL filter and the grantee in the generated statements all read these
        // two fields.
        this.type = type;
        this.name = name;
    }

    /**
     * Inicializácia
     */
    private void jbInit() throws Exception
    {
        this.setSize(new Dimension(640, 400));
        this.setLayout(borderLayout1);
        // The table panel is created as a field initializer, before setData has run. Its model,
        // filter and order setup read type and name when those initialize methods run, so they
        // must run only after setData.
        this.add(jTablePanel, BorderLayout.CENTER);
    }

    /**
     * Prípravné procesy pred zobrazením
     */
    @Override
    public boolean doBeforeShow()
    {
        // The button text and the title are set first, then explode builds the table panel using
        // the current type and name.
        changeCustomButton();
        resolveTitle();
        jTablePanel.explode();
        return true;
    }

    /**
     * Prípravné procesy po zobrazovaní
     */
    @Override
    public void doAfterShow()
    {
        // Grants are loaded after the dialog is visible, and only then is the table refreshed.
        // getChangedValues looks up each displayed object in rows, so a refresh before createRows
        // would show every privilege cell empty.
        createRows();
        tableF2correct();
        // table refresh
        jTablePanel.tableRefresh();
    }

    /**
     * Korekcia F2 na klávesnici voči tabuľtke - F2 nie pre editáciu
     */
    private void tableF2correct()
    {
        // F2 runs the dialog's OK action instead of starting cell editing. Consuming the event
        // keeps the table from handling the key as well. The cast expects the top-level ancestor
        // to be a TngDlg.
        jTablePanel.getTable().addKeyListener(
                new KeyAdapter() {

                    @Override
                    public void keyPressed(KeyEvent e)
                    {
                        if (e.getKeyCode() == KeyEvent.VK_F2) {
                            ((TngDlg) getTopLevelAncestor()).buttonOkAction();
                            e.consume();
                        }
                    }
                });
    }

    @Override
    public void dispose()
    {
        // Closes the SQL model only if one was built. createRows already closes its own statement
        // in its finally block.
        TngTableModelSql model = jTablePanel.getTableModel();
        if (model != null) {
            model.close();
        }
    }

    @Override
    public int getPrivsMove()
    {
        return IDX_SELECT;
    }

    // =========================================================================
    // control of dialog
    // =========================================================================
    /**
     * Príprava titulkoveho panelu okna
     */
    private void resolveTitle()
    {
        // Other type values leave the title unchanged.
        if (PanelGrantObject.TYPE_TABLE == type) {
            dlgTitleSet(Nat.x("Tabuľkové práva používateľa/roly %1", name));
        } else if (PanelGrantObject.TYPE_VIEW == type) {
            dlgTitleSet(Nat.x("Pohľadové práva používateľa/roly %1", name));
        }

    }

    /**
     * Zmena vlastného tlačidla okna na zobrazenie SQL
     */
    private void changeCustomButton()
    {

        // If the parent dialog or its custom button is missing, nothing is relabelled. doSave
        // tells a custom-button press from a normal save through isDlgCustomAction.
        TngDlg parentDlg = this.getPanelDlgParent();
        if (null == parentDlg)
            return;
        TngButton bCustom = parentDlg.getCustomButton();
        if (null == bCustom)
            return;
        bCustom.setText(Nat.x("Zobraziť SQL"));
        bCustom.setToolTipText(Nat.x("Zobraziť SQL"));
    }

    /**
     * Klik myši nad riadkom - celý riadok príznak Select
     */
    @Override
    public void clickRowPrivMultiple()
    {
        TngTableSql table = jTablePanel.getTable();
        TngTableModelSql model = table.getTableModel();
        // Walks the marked rows and converts each mark index to a model row index with
        // getTabularRow before granting all four privileges on that row.
        Iterator<Integer> iter = model.getIteratorMarkSelect();
        while (iter.hasNext()) {
            int ir = iter.next();
            int rowId = model.getTabularRow(ir);
            clickRowPriv(rowId);
        }

    }

    /**
     * Klik myši nad riadkom, nastaví všetky práva
     *
     * @param r
     */
    private void clickRowPriv(int r)
    {

        TngTableSql table = jTablePanel.getTable();
        TngTableModelSql model = table.getTableModel();

        TngTableRow tableRow = model.getRow(r);

        String owner = tableRow.values[IDX_OWNER].toString();
        String tableName = tableRow.values[IDX_NAME].toString();

        Row row = findRow(owner, tableName);
        // grant is fixed at true, so a row click sets every actual flag and never revokes. A Row
        // is created first if the object had no loaded grants.
        boolean grant = true;
        if (null == row) {
            row = new Row(owner, tableName);
            rows.add(row);
        }
        // zmeň flags
        for (int i = 0; i < PRIVILEGIES.length; i++) {
            row.setActualPriv(PRIVILEGIES[i], grant);
        }

        // The cached table row's privilege cells are rewritten before the update event, so the
        // repaint shows the new flags.
        getChangedValues(tableRow);

        model.fireTableRowsUpdated(r, r);
    }

    /**
     * Klik myši nad bunečkou po 1 zmene
     *
     * @param c
     * @param r
     */
    protected void clickCellPriv(int r, int c)
    {
        // The single-click path with multi false, so an existing Row goes through
        // changeActualPriv.
        clickCellPriv(r, c, false, false);
    }

    /**
     * Klik myši nad bunečkou aj po multiselect zmene
     *
     * @param c
     * @param r
     * @param multi true ak je zmena multiselect
     * @param multiFlag príznak multiselect zmeny
     */
    protected void clickCellPriv(int r, int c, boolean multi, boolean multiFlag)
    {
        TngTableSql table = jTablePanel.getTable();
        TngTableModelSql model = table.getTableModel();

        TngTableRow tableRow = model.getRow(r);

        String owner = tableRow.values[IDX_OWNER].toString();
        String tableName = tableRow.values[IDX_NAME].toString();

        // A missing Row means the object had no grants, so a new Row is created and the clicked
        // privilege is set on it. During a header click (multi) the flag is set to multiFlag;
        // otherwise changeActualPriv is applied. For example, column 3 (INS) gives PRIVILEGIES[3 -
        // 2], which is INSERT.
        Row row = findRow(owner, tableName);
        if (null == row) {
            row = new Row(owner, tableName);
            rows.add(row);
            row.setActualPriv(PRIVILEGIES[c - IDX_SELECT]);
        } else if (multi) {
            row.setActualPriv(PRIVILEGIES[c - IDX_SELECT], multiFlag);
        } else {
            row.changeActualPriv(PRIVILEGIES[c - IDX_SELECT]);
        }

        getChangedValues(tableRow);

        model.fireTableCellUpdated(r, c);
    }

    /**
     * Akcia na kliknutie na hlavičku tabuľky
     *
     * @param column
     */
    @Override
    public void clickColPriv(int column)
    {
        TngTableSql table = jTablePanel.getTable();
        TngTableModelSql model = table.getTableModel();
        try {
            TngWaiter.start(this);
            // The first pass decides the target. grant turns true as soon as one marked row has no
            // Row or lacks the privilege. Marked SEL values 1,1,0 therefore all become 1, while
            // 1,1,1 all become 0.
            Iterator<Integer> iter = model.getIteratorMarkSelect();
            // zisti či "všetky" majú "1"
            boolean grant = false;
            while (iter.hasNext()) {
                int ir = iter.next();
                int rowId = model.getTabularRow(ir);
                TngTableRow tableRow = model.getRow(rowId);
                String owner = tableRow.values[IDX_OWNER].toString();
                String tableName = tableRow.values[IDX_NAME].toString();
                Row row = findRow(owner, tableName);
                if (null == row) {
                    grant = true;
                    break;
                } // if
                if (!row.getActualPriv(PRIVILEGIES[column - IDX_SELECT])) {
                    grant = true;
                    break;
                }
            }
            // zmeň hodnoty
            iter = model.getIteratorMarkSelect();
            while (iter.hasNext()) {
                int ir = iter.next();
                int rowId = model.getTabularRow(ir);
                clickCellPriv(rowId, column, true, grant);
            } // while
        }
        finally {
            // The waiter is stopped in finally so that an exception in a click does not leave it
            // running.
            TngWaiter.stop(this);
        }
    }

    // =========================================================================
    // controller table model
    // =========================================================================
    /**
     * Prechod dát do tabuľky
     *
     * @param row
     * @return
     */
    public TngTableRow getChangedValues(TngTableRow row)
    {
        // A granted privilege is stored as the string "1" and anything else as null. A table row
        // with no matching Row gets four nulls. PRIVILEGIES[0..3] must stay aligned with
        // IDX_SELECT..IDX_DELETE.
        Row r = findRow(row.values[IDX_OWNER].toString(), row.values[IDX_NAME].toString());
        row.values[IDX_SELECT] = (null != r && r.getActualPriv(PRIVILEGIES[0])) ? "1" : null;
        row.values[IDX_INSERT] = (null != r && r.getActualPriv(PRIVILEGIES[1])) ? "1" : null;
        row.values[IDX_UPDATE] = (null != r && r.getActualPriv(PRIVILEGIES[2])) ? "1" : null;
        row.values[IDX_DELETE] = (null != r && r.getActualPriv(PRIVILEGIES[3])) ? "1" : null;
        return row;
    }

    // =========================================================================
    // excution methods
    // =========================================================================
    private ArrayList<Row> rows = new ArrayList<Row>();
    /**
     * The order sets the column mapping: index i belongs to column IDX_SELECT + i. It also matches
     * the privilege IN list in the createRows query.
     */
    private static final String PRIVILEGIES[] = {"SELECT", "INSERT", "UPDATE", "DELETE"};

    /**
     * Zdvojenie apostrofov pre SQL literál
     */
    private static String sqlLiteral(String s)
    {
        // Doubles single quotes so the value can sit inside '...' in the query text; for example
        // O'B becomes O''B. Null stays null and would be concatenated as the word null.
        return null == s ? null : s.replace("'", "''");
    }

    /**
     * Zdvojenie úvodzoviek pre SQL identifikátor v úvodzovkách
     */
    private static String sqlIdentifier(String s)
    {
        // Doubles double quotes for use inside a quoted identifier; for example A"B becomes A""B.
        // Quoting also keeps the exact case of the owner, table and grantee names.
        return null == s ? null : s.replace("\"", "\"\"");
    }

    /**
     * Vytvorenie riadkov nastavení práv rôl
     */
    private void createRows()
    {
        // rows is cleared first so each load starts from the database state; any clicks not yet
        // saved are dropped.
        rows.clear();
        // select
        String query = "select owner,table_name,privilege from dba_tab_privs where grantee='"
                + sqlLiteral(this.name)
                + "' AND privilege in ('SELECT','INSERT','UPDATE','DELETE')";
        Statement st = null;
        ResultSet res = null;
        String owner = null;
        String tableName = null;
        String priv = null;
        try {

            // The statement returned by execStatement is closed in finally through conn.close(st),
            // whether reading succeeds or fails.
            st = conn.execStatement(st, query);
            res = st.getResultSet();
            while (res.next()) {
                // take
                owner = res.getString(1);
                tableName = res.getString(2);
                priv = res.getString(3);
                // Grants arrive as one privilege per result row, so several result rows for the
                // same owner and table merge into one Row.
                Row r = findRow(owner, tableName);
                if (null == r) {
                    r = new Row(owner, tableName);
                    rows.add(r);
                }
                    // set
                r.setLoadedPriv(priv);
                // Setting both the loaded and the actual flag means an untouched object produces
                // no statement in getSqlQuery right after loading.
                r.setActualPriv(priv);
            }
        }
        catch (Exception e) {
            // On failure the rows read so far are kept and shown, and the error is reported in a
            // dialog.
            TngSwing.exceptionShow(Nat.x("Chyba pri načítaní práv používateľa/roly"), e);
        }
        finally {
            conn.close(st);
        }
    }

    /**
     * Nájdi riadok
     *
     * @param owner vlastník objektu
     * @param table názov objektu
     * @return
     */
    private Row findRow(String owner, String table)
    {
        for (Row r : rows) {
            // A linear search with exact, case-sensitive matching on owner and table name. It runs
            // for each result row and each displayed row, so the cost grows with the number of
            // objects that have grants.
            if (r.owner.equals(owner) && r.table.equals(table)) {
                return r;
            }
        }
        return null;
    }

    // =========================================================================
    // Save
    // =========================================================================
    /**
     * Normálne uloženie
     *
     * @return
     */
    @Override
    public boolean doSave()
    {
        // The custom button leads to doCustom, which only displays the SQL; OK leads to doSave1,
        // which executes it.
        if (isDlgCustomAction()) {
            return doCustom();
        } else {
            return doSave1();
        }
    }

    /**
     * Zobrazenie SQL príkazov bez uloženia
     *
     * @return
     */
    private boolean doCustom()
    {
        // Statements are joined with ";\n". Returning false reports that nothing was saved, so the
        // changes stay pending in rows.
        ArrayList<String> queries = getSqlQuery();
        // build a create "query"
        StringBuilder queryStr = new StringBuilder();
        for (String query : queries) {
            queryStr.append(query + ";\n");
        }
        TngSwing.textShow(Nat.x("SQL príkaz"), queryStr.toString());
        return false;
    }

    /**
     * Normálne uloženie
     *
     * @return
     */
    private boolean doSave1()
    {
        try {
            try {
                // Statements run one by one, in rows order and then privilege order. If one fails,
                // the error is shown and false is returned; statements already executed are not
                // undone here, and rows is not reloaded.
                TngWaiter.start(this);
                ArrayList<String> queries = getSqlQuery();
                for (String query : queries) {
                    conn.exec(query);
                }
                return true;
            }
            catch (Exception e) {
                TngSwing.exceptionShow(Nat.x("Chyba pri ukladaní práv používateľa/roly"), e);
                return false;
            }
        }
        finally {
            TngWaiter.stop(this);
        }
    }

    /**
     * SQL príkazy na zmeny na základe načítaných a aktuálnych práv
     *
     * @return
     */
    private ArrayList<String> getSqlQuery()
    {
        // Emits a statement only where a Row's loaded and actual flags differ. Example: loaded
        // SELECT, actual SELECT and UPDATE on A.T for grantee R gives the single line GRANT UPDATE
        // ON "A"."T" TO "R".
        ArrayList<String> q = new ArrayList<String>();
        for (Row row : rows) {
            for (int i = 0; i < PRIVILEGIES.length; i++) {
                boolean loadedPriv = row.getLoadedPriv(PRIVILEGIES[i]);
                boolean actualPriv = row.getActualPriv(PRIVILEGIES[i]);
                if (loadedPriv != actualPriv) {
                    // Loaded but no longer actual gives REVOKE ... FROM. The else branch covers
                    // actual but not loaded and gives GRANT ... TO.
                    if (loadedPriv && !actualPriv) {
                        // rusím GRANT-y
                        q.add("REVOKE " + PRIVILEGIES[i] + " ON \""
                                + sqlIdentifier(row.owner)
                                + "\".\""
                                + sqlIdentifier(row.table)
                                + "\" FROM \""
                                + sqlIdentifier(name)
                                + '"');
                    } // sledovať pridávanie práv
                    else if (!loadedPriv && actualPriv) {
                        // pridať GRANT-y
                        q.add("GRANT " + PRIVILEGIES[i] + " ON \""
                                + sqlIdentifier(row.owner)
                                + "\".\""
                                + sqlIdentifier(row.table)
                                + "\" TO \""
                                + sqlIdentifier(name)
                                + '"');
                    }
                }
            }
        }
        return q;
    }

    // =========================================================================
    // jTablePanel - TngTablePanelSql
    // =========================================================================
    /**
     * Tabuľkový panel na výber referencovaných objektov.
     */
    public class TableObjectChooserPanel extends TngTablePanelSql
    {

        /**
         * Inicializácia tabuľky
         *
         * @return tabuľka
         */
        @Override
        public TngTableSql tableInitialize()
        {
            TngTableSql table = new TngTableSql();
            table.addMouseListener(
                    new MouseAdapter() {

                        @Override
                        public void mouseClicked(MouseEvent e)
                        {
                            // The click uses the selected cell rather than the click point. Clicks
                            // on the owner and name columns are ignored.
                            int c = table.getSelectedColumn();
                            int r = table.getSelectedRow();
                            if (c < IDX_SELECT || c > IDX_DELETE)
                                return;
                            if (r < 0 || r > table.getRowCount())
                                return;
                            clickCellPriv(r, c);
                        }
                    });
            return table;
        }

        /**
         * Inicializácia modelu
         *
         * @return
         */
        @Override
        public TngTableModelSql modelInitialize()
        {
            TngTableModelSql model
                    = new TngTableModelSql() {


                        /**
                         * Nastavenie hodnôt
                         *
                         * @param row riadok na ktorom sa bude pracovať
                         */
                        @Override
                        protected void getRowValues(TngTableRow row)
                        {
                            // super fills owner and name from the SQL query, then the privilege
                            // cells are overwritten from rows. getChangedValues edits the same
                            // object, so the reassignment has no further effect.
                            super.getRowValues(row);
                            row = PanelGrantObject.this.getChangedValues(row);
                        }

                        /**
                         * Extension of model action on click column action
                         *
                         * @param evt
                         * @param table column order is not column
                         */
                        @Override
                        public void columnClicked(MouseEvent evt, JTable table, int column)
                        {
                            // Owner and name headers keep the model's default click behaviour. A
                            // privilege header instead sets or clears that privilege across the
                            // marked rows.
                            if (column < IDX_SELECT || column > IDX_DELETE) {
                                super.columnClicked(evt, table, column);
                                return;
                            } else {
                                PanelGrantObject.this.clickColPriv(column);
                            }
                        }

                    };
            model.setMarkUnorderedColumn(false);

            // Six columns: owner and name come from SQL, and the four privilege columns are filled
            // on the client from rows.
            TngTableColumn c[] = new TngTableColumn[6];
            c[IDX_OWNER] = new TngTableColumnSql(Nat.x("Vlastník schémy"), "OWNER");
            if (PanelGrantObject.TYPE_TABLE == PanelGrantObject.this.type) {
                c[IDX_NAME] = new TngTableColumnSql(Nat.x("Názov tabuľky"), "TABLE_NAME");
            } else if (PanelGrantObject.TYPE_VIEW == PanelGrantObject.this.type) {
                c[IDX_NAME] = new TngTableColumnSql(Nat.x("Názov pohľadu"), "VIEW_NAME");
            }
            c[IDX_SELECT] = new TngTableColumn("SEL", new TngTableVisualizerBoolean());
            c[IDX_INSERT] = new TngTableColumn("INS", new TngTableVisualizerBoolean());
            c[IDX_UPDATE] = new TngTableColumn("UPD", new TngTableVisualizerBoolean());
            c[IDX_DELETE] = new TngTableColumn("DEL", new TngTableVisualizerBoolean());

            model.setConnection(PanelGrantObject.this.conn);

            model.setColumns(c);

            // Any type other than TYPE_TABLE reads DBA_VIEWS.
            model.setSqlTables(PanelGrantObject.TYPE_TABLE == PanelGrantObject.this.type ? "DBA_TABLES" : "DBA_VIEWS");
            // Lists objects in schemas that own a table named TNGUSERS, plus schema TNGSYS for
            // tables only, and excludes objects the grantee owns. With name R and tables, the text
            // reads (OWNER IN (...) OR OWNER='TNGSYS') AND OWNER!='R'.
            model.setSqlFilterMain(
                    "(OWNER IN (SELECT OWNER FROM DBA_TABLES WHERE TABLE_NAME='TNGUSERS')"
                    + (PanelGrantObject.TYPE_TABLE == PanelGrantObject.this.type ? " OR OWNER='TNGSYS'" : "")
                    + ") AND OWNER!='" + sqlLiteral(PanelGrantObject.this.name) + '\''
            );
            // A fixed sort by owner, then by object name.
            model.setSqlOrder(PanelGrantObject.TYPE_TABLE == PanelGrantObject.this.type
                    ? "OWNER ASC,TABLE_NAME ASC"
                    : "OWNER ASC,VIEW_NAME ASC");
            return model;
        }

        /**
         * Vytvor toolbar
         *
         * @return
         */
        @Override
        protected TngTableToolbar toolbarInitialize()
        {
            // The toolbar receives this panel, so its actions can call the GrantObjectInterface
            // methods, such as clickRowPrivMultiple.
            return new ToolbarGrantObject(PanelGrantObject.this);
        }

        /**
         * Vytvor filter
         *
         * @return
         */
        @Override
        public TngFilterSet filterInitialize()
        {
            TngFilterSet f = new TngFilterSet();
            if (PanelGrantObject.TYPE_TABLE == PanelGrantObject.this.type) {
                f.setLabel(Nat.x("Tabuľkové práva - filter"));
            } else if (PanelGrantObject.TYPE_VIEW == PanelGrantObject.this.type) {
                f.setLabel(Nat.x("Pohľadové práva - filter"));
            }
            // zber
            Vector sch = new Vector();
            // The schema list mirrors the main filter's owner set, grouped and sorted. Note that
            // the TNGSYS test sits inside the dba_tables query here.
            String query = "select owner from dba_tables where (table_name='TNGUSERS'"
                    + (PanelGrantObject.TYPE_TABLE == PanelGrantObject.this.type ? " OR OWNER='TNGSYS'" : "")
                    + ") AND owner!='" + sqlLiteral(PanelGrantObject.this.name)
                    + "' group by owner order by owner";
            try {
                sch = PanelGrantObject.this.conn.queryRows(query);
                // A leading null gives the combo an empty choice. If the query fails, sch stays an
                // empty Vector without that entry.
                sch.add(0, null);
            }
            catch (Exception e) {
                TngSwing.exceptionShow(Nat.x("Chyba pri načítavaní dostupných schém"), e);
            }
            f.add(
                    new TngFilterItemCombo(
                    "OWNER",
                            Nat.x("Schéma"),
                            sch.toArray(new Object[sch.size()])
                    )
            );
            if (PanelGrantObject.TYPE_TABLE == PanelGrantObject.this.type) {
                f.add(
                        new TngFilterItemString(
                                "TABLE_NAME",
                                Nat.x("Názov tabuľky"),
                                false
                        )
                );
            } else if (PanelGrantObject.TYPE_VIEW == PanelGrantObject.this.type) {
                f.add(
                        new TngFilterItemString(
                                "VIEW_NAME",
                                Nat.x("Názov pohľadu"),
                                false
                        )
                );
            }
            // nastavenie modelu
            this.getTableModel().setSqlFilterExt(f.createFilterExpression());
            return f;
        }

        /**
         * Poriadok
         *
         * @return
         */
        @Override
        protected TngOrderNamed[] orderInitialize()
        {
            // A single named order matching setSqlOrder in modelInitialize. Other type values
            // leave orderSet[0] null.
            TngOrderNamed orderSet[] = new TngOrderNamed[1];
            if (PanelGrantObject.TYPE_TABLE == PanelGrantObject.this.type) {
                orderSet[0] = new TngOrderNamed(Nat.x("Vlastník schémy, názov tabuľky"), "OWNER ASC,TABLE_NAME ASC");
            } else if (PanelGrantObject.TYPE_VIEW == PanelGrantObject.this.type) {
                orderSet[0] = new TngOrderNamed(Nat.x("Vlastník schémy, názov pohľadu"), "OWNER ASC,VIEW_NAME ASC");
            }
            return orderSet;
        }
    }
}
