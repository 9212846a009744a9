/*
 * Lets a dialog user tick SELECT, INSERT, UPDATE and DELETE grants on one table or view for every
 * database role, then apply the changes or show them as SQL. After the panel is shown, every such
 * grant in the database is read from dba_tab_privs into an in-memory list of Row entries that keep
 * the loaded state and the edited state. Picking a schema fills the table combo from DBA_TABLES or
 * DBA_VIEWS. Picking a table shows a grid of roles from DBA_ROLES whose check cells are computed
 * from that list. Clicks change only the edited state, and saving diffs it against the loaded
 * state into GRANT and REVOKE statements. setData must be called before showing, because the type
 * chooses titles and queries.
 */
package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JTable;

import bellavo.App;
import bellavo.AppResources;
import bellavo.buffer.Tngschemas;
import bellavo.library.GrantObjectInterface;
import bellavo.library.Row;
import bellavo.toolbar.ToolbarGrantObject;

import tangram.filter.TngFilterSet;
import tangram.filter.item.TngFilterItemString;
import tangram.library.Nat;
import tangram.library.TngBuffer;
import tangram.library.TngConnection;
import tangram.library.TngOrderNamed;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.TngWaiter;
import tangram.swing.component.TngComboBox;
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

public class PanelGrantObjectReverse extends TngPanel implements GrantObjectInterface {
    /**
     * Values for setData. The ternaries treat any value other than TYPE_TABLE as a view.
     */
    public static final int TYPE_TABLE = 0;
    public static final int TYPE_VIEW = 1;
    /**
     * Column indexes of the role grid. The privilege columns 1..4 map to PRIVILEGIES through
     * c-IDX_SELECT, e.g. column 3 (UPD) gives index 2, "UPDATE".
     */
    public static final int IDX_NAME = 0;
    public static final int IDX_SELECT = 1;
    public static final int IDX_INSERT = 2;
    public static final int IDX_UPDATE = 3;
    public static final int IDX_DELETE = 4;
    
    public static final int PRIVS_MOVE = -1;
    
    protected static final App app = App.getApp();
    protected static final AppResources appResources = app.getResources();
    /**
     * Picks the dialog title, the border text and whether DBA_TABLES or DBA_VIEWS is queried. It
     * is read in doBeforeShow and in populateTableComboBox.
     */
    private int type;
    private TngConnection conn = appResources.getConn();
    private TngTablePanelSql jTablePanel = new TableRoleChooserPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel jPanel1 = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JPanel jPanel2 = new JPanel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private TngComboBox jSchema = new TngComboBox();
    private TngComboBox jTable = new TngComboBox();
    /**
     * Set only by refreshTablePanel, and only when both combos have a selection. Every click
     * handler and getChangedValues look up Row entries by this schema and table pair.
     */
    private String actualSchema;
    private String actualTable;
    

    
    /**
     * Errors while building the layout are shown to the user rather than thrown, so construction
     * always completes.
     */
    public PanelGrantObjectReverse() {
        try {
            jbInit();
        }
        catch (Exception e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri zobrazovaní dialógu"), e);
        }
    }
    public void setData(int type) {
        this.type = type;
        
    }
    /**
     * Schema combo on the left, with the table combo taking the spare width to its right. The role
     * grid fills all remaining space below.
     */
    private void jbInit() throws Exception {
        this.setSize(new Dimension(640, 400));
        this.setLayout(gridBagLayout1);
        jPanel1.setLayout(gridBagLayout2);
        jPanel2.setLayout(gridBagLayout3);
        jPanel1.add(jSchema,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(jTable,
                     new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
        jPanel2.add(jTablePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.BOTH,
                                             new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                            , GridBagConstraints.NORTH,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(0, 0, 0, 0), 0, 0));
        jSchema.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                jSchema_itemStateChanged(e);
            }
        });
        jTable.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                jTable_itemStateChanged(e);
            }
        });
        // The grid stays hidden until refreshTablePanel sees both a schema and a table selected.
        jTablePanel.setVisible(false);
        jPanel2.setBorder(BorderFactory.createTitledBorder(Nat.x("Nastavenie práv")));
    }

   

	/**
	 * The title depends on type, so setData has to run before this.
	 */
	@Override
	public boolean doBeforeShow() {
        changeCustomButton();
        resolveTitle();
        jTablePanel.explode();
        return true;
    }

    @Override
    public void doAfterShow() {
        // Grants are loaded before the schema combo is filled. That way, once a table is picked,
        // getChangedValues already finds its existing privileges.
        createRows();
        createSchemaComboBox();
        tableF2correct();
    }
    
    /**
     * The cast requires the panel's top-level ancestor to be a TngDlg.
     */
    private void tableF2correct() {
    	jTablePanel.getTable().addKeyListener(new KeyAdapter() {
    	    @Override
    		public void keyPressed(KeyEvent e) {
    			// F2 in the table confirms the dialog
    			if(e.getKeyCode()==KeyEvent.VK_F2) {
    				((TngDlg)getTopLevelAncestor()).buttonOkAction();
    				// Consuming the event stops JTable's own F2 handling, which would start
    				// editing a cell.
    				e.consume();
    			}
    		}
    	});
    }

    /**
     * Releases the grid's SQL model when the panel is disposed. A model that was never created is
     * skipped.
     */
    @Override
    public void dispose() {
    	TngTableModelSql model=jTablePanel.getTableModel();
    	if(model!=null) {
    		model.close();
    	}
    }

     /**
      * Returns the index of the first privilege column, 1.
      */
     public int getPrivsMove() {
        return IDX_SELECT;
    }

    /**
     * Relabels the dialog's custom button so it shows SQL. doSave sends that button's action to
     * doCustom. Without a parent dialog or custom button nothing changes.
     */
    private void changeCustomButton() {
        TngDlg parentDlg = getPanelDlgParent();
        if(parentDlg==null) {
            return;
        }
        TngButton bCustom = parentDlg.getCustomButton();
        if(bCustom==null) {
            return;
        }
        bCustom.setText(Nat.x("Zobraziť SQL"));
        bCustom.setToolTipText(Nat.x("Zobraziť SQL"));
    }
    private void resolveTitle() {
        dlgTitleSet(type==TYPE_TABLE?Nat.x("Tabuľkové práva rolí"):Nat.x("Pohľadové práva rolí"));
        jPanel1.setBorder(BorderFactory.createTitledBorder(type==TYPE_TABLE?Nat.x("Výber tabuľky"):Nat.x("Výber pohľadu")));
    }

    /**
     * Applies the whole-row toggle to each marked row. Marked indexes are converted to model rows
     * with getTabularRow first.
     */
    @Override
    public void clickRowPrivMultiple() {
    	TngTableSql table=jTablePanel.getTable();
    	TngTableModelSql model=table.getTableModel();
    	Iterator<Integer> iter=model.getIteratorMarkSelect();
    	while(iter.hasNext()) {
        	int ir=iter.next();
            int rowId=model.getTabularRow(ir);
            this.clickRowPriv(rowId);
        }
    }
    
    /**
     * Turns all four privileges on for the role, unless it already holds all four, in which case
     * all are cleared. Example: holding SELECT and INSERT gives heldPrivs=2 < 4, so all four are
     * granted. A role with no Row yet gets a new entry and always a grant.
     */
    private void clickRowPriv(int r) {
        TngTableSql table=jTablePanel.getTable();
        TngTableModelSql model=table.getTableModel();
        TngTableRow tableRow=model.getRow(r);
        String grantee=tableRow.values[IDX_NAME].toString();
        String owner=actualSchema;
        String tableName=actualTable;
        Row row=findRow(owner, tableName, grantee);
        boolean grant=true;
        if(row==null) {
            row=new Row(owner,tableName,grantee);
            rows.add(row);
        }
        else {
        	int heldPrivs=0;
        	for(int i=0;i<PRIVILEGIES.length;i++) {
                if(row.getActualPriv(PRIVILEGIES[i])) {
                    heldPrivs++;
                }
            }
        	if(heldPrivs==PRIVILEGIES.length) {
                grant=false;
            }
        }
        for(int i=0;i<PRIVILEGIES.length;i++) {
            row.setActualPriv(PRIVILEGIES[i],grant);
        }
        // Rewrites the row's privilege cells from the updated Row and repaints that one row.
        getChangedValues(tableRow);
        model.fireTableRowsUpdated(r, r);
    }
    
    /**
     * r is a model row and c a grid column, which must be in IDX_SELECT..IDX_DELETE.
     */
    protected void clickCellPriv(int r,int c) {
        this.clickCellPriv(r, c,false,false);
    }
    protected void clickCellPriv(int r,int c,boolean multi,boolean multiFlag) {
        TngTableSql table=jTablePanel.getTable();
        TngTableModelSql model=table.getTableModel();
        TngTableRow tableRow=model.getRow(r);
        String grantee=tableRow.values[IDX_NAME].toString();
        String owner=actualSchema;
        String tableName=actualTable;
        Row row=findRow(owner, tableName, grantee);
        // A role with no Row yet gets the clicked privilege set, via the same one-argument
        // setActualPriv that createRows uses.
        if(row==null) {
            row=new Row(owner,tableName,grantee);
            rows.add(row);
            row.setActualPriv(PRIVILEGIES[c-IDX_SELECT]);
        }
        else {
        	// For a column click (multi), the explicit flag makes every marked row end up in the
        	// same state. A single click passes the privilege to changeActualPriv instead.
        	if(multi) {
                row.setActualPriv(PRIVILEGIES[c-IDX_SELECT], multiFlag);
            }
        	else {
                row.changeActualPriv(PRIVILEGIES[c-IDX_SELECT]);
            }
        }
        
        getChangedValues(tableRow);
        model.fireTableCellUpdated(r, c);
    }
    
    /**
     * Works in two passes over the marked rows. The first pass decides the target: grant if any
     * marked role lacks the privilege or has no Row, otherwise revoke. Example: three marked roles
     * with two holding SELECT means all three get SELECT; if all three hold it, all lose it. With
     * nothing marked, nothing changes.
     */
    public void clickColPriv(int column) {
        TngTableSql table=jTablePanel.getTable();
        TngTableModelSql model=table.getTableModel();
        try {
            TngWaiter.start(this);
            Iterator<Integer> iter=model.getIteratorMarkSelect();
            boolean grant=false;
            while(iter.hasNext()) {
                int ir=iter.next();
                int rowId=model.getTabularRow(ir);
                TngTableRow tableRow=model.getRow(rowId);
                String grantee=tableRow.values[IDX_NAME].toString();
                String owner=actualSchema;
                String tableName=actualTable;
                Row row=findRow(owner, tableName, grantee);
                if(row==null) {
                    grant=true;
                    break;
                }
                else if(row.getActualPriv(PRIVILEGIES[column-IDX_SELECT])==false) {
                    grant=true;
                    break;
                }
            }
            // A fresh iterator is needed because the first pass consumed or broke out of the
            // previous one.
            iter=model.getIteratorMarkSelect();
            while(iter.hasNext()) {
                int ir=iter.next();
                int rowId=model.getTabularRow(ir);
                this.clickCellPriv(rowId, column, true, grant);
            }
            
        } finally {
            TngWaiter.stop(this);
        }
    }
    
    /**
     * A cell gets "1" when the privilege is held and null otherwise, for the boolean visualizer. A
     * role without a Row shows all four unchecked. The passed row is changed in place and
     * returned.
     */
    public TngTableRow getChangedValues(TngTableRow row) {
        Row r=findRow(actualSchema, actualTable, row.values[IDX_NAME].toString());
        row.values[IDX_SELECT]=(r!=null && r.getActualPriv(PRIVILEGIES[0])==true?"1":null);
        row.values[IDX_INSERT]=(r!=null && r.getActualPriv(PRIVILEGIES[1])==true?"1":null);
        row.values[IDX_UPDATE]=(r!=null && r.getActualPriv(PRIVILEGIES[2])==true?"1":null);
        row.values[IDX_DELETE]=(r!=null && r.getActualPriv(PRIVILEGIES[3])==true?"1":null);
        
        return row;
    }
    

    

   
    
    /**
     * One entry per owner, table and grantee across the whole database, holding both loaded and
     * edited states. findRow keeps it free of duplicates because every add happens after a failed
     * lookup.
     */
    private ArrayList<Row> rows=new ArrayList<Row>();
    /**
     * The order must match the grid columns IDX_SELECT..IDX_DELETE, because indexes are computed
     * as column minus IDX_SELECT.
     */
    private final static String[] PRIVILEGIES=new String[] {"SELECT","INSERT","UPDATE","DELETE"};
   
    /**
     * Cleared first so that showing the panel again does not mix old and new state. Each result
     * line adds one privilege to its Row as both loaded and actual, so untouched roles produce no
     * SQL. On error, a message is shown and the rows read so far stay.
     */
    private void createRows() {
        this.rows.clear();
        String query="select grantee,owner,table_name,privilege from dba_tab_privs where privilege in ('SELECT','INSERT','UPDATE','DELETE')";
        Statement st=null;
        ResultSet res=null;
        String grantee=null;
        String owner=null;
        String tableName=null;
        String priv=null;
        try {
            st=conn.execStatement(st, query);
            res=st.getResultSet();
            while(res.next()) {
                grantee=res.getString(1);
                owner=res.getString(2);
                tableName=res.getString(3);
                priv=res.getString(4);
                Row r=findRow(owner, tableName, grantee);
                if(r==null) {
                    r=new Row(owner,tableName,grantee);
                    this.rows.add(r);
                }
                r.setLoadedPriv(priv);
                r.setActualPriv(priv);
            }
        }
        catch(Exception e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri načítaní práv používateľa/roly"), e);
            return;
        }
        finally {
            // The statement is closed on both success and failure.
            conn.close(st);
        }
    }
    /**
     * Schemas are read through TngBuffer in name order. A load error leaves the combo empty.
     */
    private void createSchemaComboBox() {
        DefaultComboBoxModel schemaModel = new DefaultComboBoxModel();
        try {
            TngWaiter.start(this);
            List<Tngschemas> tngschemas=TngBuffer.loadAll(conn,new Tngschemas(),"", " ORDER BY schema");
            for(Tngschemas tngschema:tngschemas) {
                schemaModel.addElement(tngschema.schema);
            }
        }
        catch(Exception e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri načítaní zoznamu schém"), e);
        }
        finally {
            TngWaiter.stop(this);
        }
        jSchema.setModel(schemaModel);
        // No schema starts selected, so no table list or grid appears until the user picks one.
        jSchema.setSelectedIndex(-1);
    }

    /**
     * Only SELECTED events are handled. The DESELECTED event for the previous item is ignored, so
     * tables load once per change.
     */
    private void jSchema_itemStateChanged(ItemEvent itemEvent) {
        if(itemEvent.getStateChange()!=java.awt.event.ItemEvent.SELECTED) {
            return;
        }
        Object schema = jSchema.getSelectedItem();
        populateTableComboBox(schema);
    }

    /**
     * Rebuilds the table list for the schema and tries to keep the previous table name. If that
     * name is selected again, the table listener refreshes the grid for the new schema. If the
     * selection ends up null, refreshTablePanel is called directly and hides the grid. A null
     * schema or a query error gives an empty list.
     */
    private void populateTableComboBox(Object schema) {
        Object selectedTable=jTable.getSelectedItem();
        DefaultComboBoxModel tableModel = new DefaultComboBoxModel();
        if(schema!=null) {
            Statement st=null;
            ResultSet res=null;
            try {
                TngWaiter.start(this);
                // quotes in the schema name are doubled so the literal stays intact
                String query="select "+(type==TYPE_TABLE?"TABLE_NAME":"VIEW_NAME")+" from "+(type==TYPE_TABLE?"DBA_TABLES":"DBA_VIEWS")+" where OWNER='"+schema.toString().replace("'", "''")+"' order by "+(type==TYPE_TABLE?"TABLE_NAME":"VIEW_NAME");
                st=conn.execStatement(st, query);
                res=st.getResultSet();
                while(res.next()) {
                    String name=res.getString(1);
                    tableModel.addElement(name);
                }
            }
            catch(Exception e) {
                TngSwing.exceptionShow(Nat.x("Chyba pri načítaní zoznamu %1",(type==TYPE_TABLE?Nat.x("tabuliek"):Nat.x("pohľadov"))), e);
            }
            finally {
                TngWaiter.stop(this);
                conn.close(st);
            }
        }
        jTable.setModel(tableModel);
        jTable.setSelectedIndex(-1);
        if(selectedTable!=null) {
            jTable.setSelectedItem(selectedTable.toString());
        }
        if(jTable.getSelectedItem()==null) {
            refreshTablePanel();
        }
    }
    
    /**
     * Linear, case-sensitive search using equals. It returns null when the role has no grant
     * recorded on that object.
     */
    private Row findRow(String owner,String table,String grantee) {
        for(Row r:rows) {
            if(r.owner.equals(owner) && r.table.equals(table) && r.grantee.equals(grantee)) {
                return r;
            }
        }
        return null;
    }
    /**
     * Both the OK action and the custom "show SQL" action arrive here. isDlgCustomAction tells
     * them apart.
     */
    public boolean doSave() {
        if(isDlgCustomAction()) {
            return doCustom();
        }
        else {
            return doSave1();
        }
    }

    /**
     * Joins the pending statements, each ended by ";\n", and shows them as text. It always returns
     * false, so showing SQL never counts as a save.
     */
    private boolean doCustom() {
        ArrayList<String> queries=getSqlQuery();
        StringBuilder queryStr=new StringBuilder();
        for(String query:queries) {
            queryStr.append(query + ";\n");
        }
        TngSwing.textShow(Nat.x("SQL príkaz"),queryStr.toString());
        return false;
    }

    /**
     * Runs the statements in list order. A failure stops the rest and returns false, and
     * statements already run are not undone here.
     */
    private boolean doSave1() {
        try {
            TngWaiter.start(this);
            ArrayList<String> queries=getSqlQuery();
            for(String query:queries) {
                conn.exec(query);
            }
            return true;
        }
        catch(Exception e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri ukladaní práv používateľa/roly"), e);
            return false;
        }
        finally {
            TngWaiter.stop(this);
        }
    }

    /**
     * Compares loaded and actual state per privilege. Example: loaded SELECT, actual SELECT+UPDATE
     * gives one GRANT UPDATE, while loaded INSERT with actual none gives one REVOKE INSERT. Names
     * are wrapped in double quotes, so they are used exactly as read from the dictionary.
     */
    private ArrayList<String> getSqlQuery() {
        ArrayList<String > q=new ArrayList<String>();
        for(Row row:rows) {
            for(int i=0;i<PRIVILEGIES.length;i++) {
                boolean loadedPriv=row.getLoadedPriv(PRIVILEGIES[i]);
                boolean actualPriv=row.getActualPriv(PRIVILEGIES[i]);
                if(loadedPriv!=actualPriv) {
                    if(loadedPriv==true && actualPriv==false) {
                        q.add("REVOKE "+PRIVILEGIES[i]+" ON \""+row.owner+"\".\""+row.table+"\" FROM \""+row.grantee+"\"");
                    }
                    else if(loadedPriv==false && actualPriv==true) {
                        q.add("GRANT "+PRIVILEGIES[i]+" ON \""+row.owner+"\".\""+row.table+"\" TO \""+row.grantee+"\"");
                    }
                }
            }
        }
        return q;
    }
    private void jTable_itemStateChanged(ItemEvent itemEvent) {
        if(itemEvent.getStateChange()!=java.awt.event.ItemEvent.SELECTED) {
            return;
        }
        refreshTablePanel();
    }
    /**
     * Stores the current schema and table for the click handlers, then reloads the roles. If
     * either combo is empty, the grid is only hidden and actualSchema and actualTable keep their
     * last values.
     */
    private void refreshTablePanel() {
        Object schema = jSchema.getSelectedItem();
        Object table = jTable.getSelectedItem();
        if(schema==null || table==null) {
            jTablePanel.setVisible(false);
        }
        else {
            actualSchema=schema.toString();
            actualTable=table.toString();
            jTablePanel.setVisible(true);
            jTablePanel.tableRefresh();
        }
    }
    
    /**
     * Role grid whose only SQL column is the role name. The four check columns are filled from the
     * in-memory rows.
     */
    public class TableRoleChooserPanel extends TngTablePanelSql  {
		public TableRoleChooserPanel() {
            super();
        }
        @Override
        public TngTableSql tableInitialize() {
            final TngTableSql table=new TngTableSql();
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int c=table.getSelectedColumn();
                    int r=table.getSelectedRow();
                    // Clicks outside the four privilege columns, or with no selected row, are
                    // ignored.
                    if(c<IDX_SELECT||c>IDX_DELETE||r<0||r>table.getRowCount()) {
                        return;
                    }
                    clickCellPriv(r,c);
                }
            });
            return table;
        }
        @Override
        public TngTableModelSql modelInitialize() {
            TngTableModelSql model=new TngTableModelSql() {
                // After the SQL values are read, the privilege cells are overwritten from the
                // in-memory rows. Each refresh therefore shows unsaved edits.
                protected void getRowValues(TngTableRow row) {
                    super.getRowValues(row);
                    row= getChangedValues(row);
                }
                @Override
                public void columnClicked(MouseEvent evt, JTable table, int column) {
                    // A header click on a privilege column toggles that privilege for all marked
                    // rows. Other headers keep the default behaviour.
                    if(column>=IDX_SELECT && column<=IDX_DELETE) {
                        clickColPriv(column);
                    }
                    else {
                        super.columnClicked(evt, table, column);
                    }
                }
            };
            model.setMarkUnorderedColumn(false);
            // Only ROLE comes from DBA_ROLES. Columns 1..4 are never read from SQL and are always
            // set by getChangedValues.
            TngTableColumn[] c=new TngTableColumn[5];
            c[IDX_NAME]=new TngTableColumnSql(Nat.x("Názov roly"), "ROLE");
            c[IDX_SELECT]=new TngTableColumn("SEL", new TngTableVisualizerBoolean());
            c[IDX_INSERT]=new TngTableColumn("INS", new TngTableVisualizerBoolean());
            c[IDX_UPDATE]=new TngTableColumn("UPD", new TngTableVisualizerBoolean());
            c[IDX_DELETE]=new TngTableColumn("DEL", new TngTableVisualizerBoolean());
            model.setConnection(conn);
            model.setColumns(c);
            model.setSqlTables("DBA_ROLES");
            model.setSqlOrder("ROLE ASC");
            return model;
        }
        @Override
        protected TngTableToolbar toolbarInitialize() {
            return new ToolbarGrantObject(PanelGrantObjectReverse.this);
        }
        
        
        /**
         * When the application has a role prefix, the name filter defaults to that prefix followed
         * by "*". The expression is applied to the model at once, so the first load is already
         * filtered.
         */
        public TngFilterSet filterInitialize() {
            TngFilterSet f=new TngFilterSet();
            f.setLabel(Nat.x("Roly - filter"));
            TngFilterItemString roleNameFilterItem=new TngFilterItemString("ROLE",Nat.x("Názov roly"),false);
            if(!TngUtilities.isEmpty(appResources.getRolePrefix())) {
                roleNameFilterItem.setValue(appResources.getRolePrefix()+"*");
            }
            f.add(roleNameFilterItem);
            this.getTableModel().setSqlFilterExt(f.createFilterExpression());
            return f;
        }
        @Override
        protected TngOrderNamed[] orderInitialize() {
            TngOrderNamed[] orderSet=new TngOrderNamed[1];
            orderSet[0]=new TngOrderNamed(Nat.x("Názov roly"), "ROLE");
            return orderSet;
        }
    }
}
