/*
 * Lists the schemas recorded in TNGSYS.TNGSCHEMAS, outer-joined to ALL_USERS for the user id. For
 * each row, version, author, creation date and table count are filled asynchronously. Before every
 * reload, tableRefresh has the TNGSYS schema object synchronize tngschemas; an error there is
 * shown and the reload still runs. The row key is the schema code. Deletion happens only after
 * TablePanelUtils.canBeErased approves it; it then drops the database user with CASCADE and
 * reports the drop to afterDrop.
 */
package bellavo.table;

import java.math.BigDecimal;
import java.util.Iterator;

import javax.swing.SwingConstants;

import bellavo.App;
import bellavo.AppResources;
import bellavo.form.FormSchema;
import bellavo.library.TngSchemaSysImpl;
import bellavo.toolbar.ToolbarSchema;

import tangram.filter.TngFilterSet;
import tangram.filter.item.TngFilterItemInteger;
import tangram.filter.item.TngFilterItemString;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngOrderNamed;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.TngWaiter;
import tangram.swing.panel.TngPanelForm;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnSql;
import tangram.swing.table.component.TngTablePanelSqlForm;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.component.TngTableToolbar;
import tangram.swing.table.model.TngTableModelSql;
import tangram.swing.table.visualizer.TngTableVisualizer;
import tangram.swing.table.visualizer.TngTableVisualizerDate;

public class TablePanelSchema extends TngTablePanelSqlForm {

  /**
   * Static, so all instances share the application object and its resources; conn is taken from
   * them per panel.
   */
  protected static final App         app          = App.getApp();
  protected static final AppResources appResources = app.getResources();

  /**
   * Connection used by the model, by the version and table-count lookups and by row deletion.
   */
  private TngConnection conn = appResources.getConn();

  // Indexy do pola values riadku tabuľky:
  // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
  public static final int IDX_ID                     =0;
  public static final int IDX_CODE                   =1;
  public static final int IDX_NAME                   =2;
  public static final int IDX_PROJECT                =3;
  /**
   * Columns from this index on have no SQL source; getAsync fills them after the row loads.
   */
  public static final int IDX_VERSION                =4;
  public static final int IDX_XO                     =5;
  public static final int IDX_XD                     =6;
  public static final int IDX_TABLES                 =7;

  /**
   * An error from jbInit is shown rather than thrown, so construction still finishes.
   */
  public TablePanelSchema(){
    try {
      jbInit();
    } catch (Exception e){
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception{
    setTitle(Nat.x("Zoznam schém"));
  }

  /**
   * The synchronization error is shown but not rethrown, so super.tableRefresh runs either way.
   */
  public void tableRefresh(){
    TngSchemaSysImpl tngSysSchema= appResources.getTngSysSchema();
    try{
      // Zosúlaď tngschemas s all_users:
      tngSysSchema.synchronizeTngschemas();
    }catch (Exception e){
      TngSwing.exceptionShow(Nat.x("Chyba pri synchronizácii schém"),e);
    }
    // Volám rodičovskú metódu:
    // ^^^^^^^^^^^^^^^^^^^^^^^^
    super.tableRefresh();
  }

  public TngTableModelSql modelInitialize(){
    // Vytvorenie pomocného bloku v procedurálnom kóde
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    TngTableModelSql model = new TngTableModelSql(){
      // Kľúčom riadku je kód schémy:
      protected int findSqlKeyColumn(){
        // The key is the schema code, not column 0, which holds the outer-joined user id and can
        // be null.
        return IDX_CODE;
      }
      protected void getRowValuesAsync(TngTableRow r){
        // Volám nadrobnú metódu:
        // ^^^^^^^^^^^^^^^^^^^^^^
        super.getRowValuesAsync(r);
        // Ak je definovaná hodnota v stĺpci s poľom values[1]
        // tak ešte urobím aj asynchrónne čítanie:
        // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
        if (r.values[IDX_CODE]!=null){
          // Both lookups need the schema code, so rows without one are skipped.
          TablePanelSchema.this.getAsync(r);
        }
      }
      // Zmaž riadok len ak schému možno zmazať:
      // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
      public void eraseRow(int row, Iterator iter) throws Exception{
        // When canBeErased returns false, super.eraseRow is skipped, so doEraseRow never runs for
        // that row and nothing is reported here.
        TngTableRow r = getRow(row);
        Object owner  = r.values[IDX_CODE];
        if(TablePanelUtils.canBeErased(conn,owner)){
          super.eraseRow(row,iter);
        }
      }
      // Zmaž riadok:
      // ^^^^^^^^^^^^
      protected void doEraseRow(TngTableRow r) throws Exception{
        TngWaiter.start(TablePanelSchema.this);
        try{
          // CASCADE drops the user together with every object in its schema.
          conn.exec("drop user \""+r.values[IDX_CODE]+"\" cascade");
          TngSchemaSysImpl tngSysSchema= appResources.getTngSysSchema();
          // Reached only if the drop did not throw, so afterDrop is told only about users that
          // were actually dropped.
          tngSysSchema.afterDrop(r.values[IDX_CODE].toString());
        }finally{
          TngWaiter.stop(TablePanelSchema.this);
        }
      }
    };
    // Potom pokračujem v procedurálnom kóde.
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    TngTableColumn c[] = new TngTableColumn [8];
    // Only the SQL columns are selected; version, author, date and table count are left for
    // getAsync.
    c[IDX_ID]      = new TngTableColumnSql (Nat.x("PČ."),"ALL_USERS.USER_ID");
    c[IDX_CODE]    = new TngTableColumnSql (Nat.x("Kód schémy"),"TNGSYS.TNGSCHEMAS.SCHEMA");
    c[IDX_NAME]    = new TngTableColumnSql (Nat.x("Názov schémy"),"TNGSYS.TNGSCHEMAS.NAME");
    c[IDX_PROJECT] = new TngTableColumnSql (Nat.x("Projekt"),"TNGSYS.TNGSCHEMAS.PROJECT",
      new TngTableVisualizer(SwingConstants.CENTER));
    c[IDX_VERSION] = new TngTableColumn    (Nat.x("Verzia schémy"),
      new TngTableVisualizer(SwingConstants.CENTER));
    c[IDX_XO]      = new TngTableColumn    (Nat.x("Vytvoril"),
      new TngTableVisualizer(SwingConstants.LEFT));
    c[IDX_XD]      = new TngTableColumn    (Nat.x("Vytvorená"),
      new TngTableVisualizerDate());
    c[IDX_TABLES]  = new TngTableColumn    (Nat.x("Tabuľky"),
      new TngTableVisualizer(SwingConstants.CENTER));
    model.setConnection(conn);
    model.setColumns(c);
    // The (+) marks ALL_USERS as the optional side, so schemas without a database user are still
    // listed.
    model.setSqlTables("TNGSYS.TNGSCHEMAS,ALL_USERS");
    model.setSqlFilterJoin("TNGSYS.TNGSCHEMAS.SCHEMA=ALL_USERS.USERNAME(+)");
    model.setSqlOrder("TNGSYS.TNGSCHEMAS.SCHEMA ASC");
    // Na koniec nastavím prácu s asynchrónnym čítaním:
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    model.setAsyncLoad(true);
    return model;
  }

  protected TngTableToolbar toolbarInitialize(){
    return new ToolbarSchema();
  }

  public TngFilterSet filterInitialize(){
    TngFilterSet f = new TngFilterSet();
    f.setLabel(Nat.x("Schémy - filter"));
    f.add(new TngFilterItemInteger("ALL_USERS.USER_ID"      ,Nat.x("ID schémy")));
    f.add(new TngFilterItemString ("TNGSYS.TNGSCHEMAS.SCHEMA",Nat.x("Kód schémy"),false));
    f.add(new TngFilterItemString ("TNGSYS.TNGSCHEMAS.NAME"  ,Nat.x("Názov schémy"),false));
    f.add(new TngFilterItemString ("TNGSYS.TNGSCHEMAS.PROJECT"  ,Nat.x("Projekt"),false));
    // Hands the combined expression of all four filter items to the model as soon as the set is
    // built.
    getTableModel().setSqlFilterExt(f.createFilterExpression());
    return f;
  }

  protected TngOrderNamed[] orderInitialize(){
    TngOrderNamed[] orderSet=new TngOrderNamed[1];
    orderSet[0] = new TngOrderNamed(Nat.x("Kód schémy"),"TNGSYS.TNGSCHEMAS.SCHEMA");
    return orderSet;
  }

  protected TngPanelForm createPanelForm(){
    return new FormSchema();
  }

  /**
   * The selected row is identified by its schema code, matching the key column chosen in
   * findSqlKeyColumn.
   */
  public String[] getRowIndexValues() {
    int row=getTable().getSelectedRow();
    String key=getTable().getColumnValueAsString(row,IDX_CODE);
    return new String[]{key};
  }

  /**
   * Version details load first, then the table count is read through TablePanelUtils with the
   * schema code.
   */
  private void getAsync(TngTableRow row){
    // Zisti verziu schémy:
    // ^^^^^^^^^^^^^^^^^^^^
    getVersion(row);
    // Zisti počet tabuliek v príslušnej schéme:
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    row.values[IDX_TABLES]=TablePanelUtils.getTablesCount(conn,row.values[IDX_CODE]);
  }

  /**
   * Reads the schema's own verzie table, sorted by verzia descending so the highest version comes
   * first. A query error is only logged; data then stays null and the three columns are left
   * untouched.
   */
  private void getVersion(TngTableRow row){
    Object data[]=null;
    try{
    	data=conn.queryObjects("SELECT verzia,xo,xd FROM \""+row.values[IDX_CODE]+
        "\".verzie WHERE verzia IS NOT NULL ORDER BY verzia DESC");
    }catch (Exception e){
      TngUtilities.exceptionLog(e);
    }
    if (data!=null){
      // A null first value passes null to stringToNumber instead of the text null.
      BigDecimal version=TngUtilities.stringToNumber(
        data[0]==null ? null : data[0].toString());
      // Truncates to two decimals: 1.2345 becomes 123.45, then 123, then 1.23 with scale 2, and
      // 3.5 becomes 3.50.
      row.values[IDX_VERSION]=version==null ? null :
        new BigDecimal(version.movePointRight(2).toBigInteger(),2);
      // The author and creation date are copied as returned, without conversion.
      row.values[IDX_XO]=data[1];
      row.values[IDX_XD]=data[2];
    }
  }
}
