/*
 * Lists database profiles from DBA_PROFILES, one row per profile, and adds each profile's
 * PASSWORD_LIFE_TIME and PASSWORD_VERIFY_FUNCTION limits. Rows load asynchronously: when a row has
 * a name, getRowValuesAsync calls getAsync, which runs getLimits to fill the two limit columns.
 * Deleting a row drops the profile with CASCADE, inside a waiter that is always stopped.
 * FormProfile is the edit form, and both the filter and the sort order work on the PROFILE column.
 */
package bellavo.table;

import bellavo.App;
import bellavo.AppResources;
import bellavo.form.FormProfile;
import bellavo.toolbar.ToolbarProfile;

import tangram.filter.TngFilterSet;
import tangram.filter.item.TngFilterItemString;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngOrderNamed;
import tangram.swing.TngSwing;
import tangram.swing.TngWaiter;
import tangram.swing.panel.TngPanelForm;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnSql;
import tangram.swing.table.component.TngTablePanelSqlForm;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.component.TngTableToolbar;
import tangram.swing.table.model.TngTableModelSql;

public class TablePanelProfile extends TngTablePanelSqlForm {
  
  /**
   * Static, so all instances share the application object and its resources; conn is taken from
   * them per panel.
   */
  protected static final App         app          = App.getApp();
  protected static final AppResources appResources = app.getResources();

  /**
   * Connection used by the model, by the limit queries and by row deletion.
   */
  private TngConnection conn = appResources.getConn();

  // Indexy do pola values riadku tabuľky:
  // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
  public static final int IDX_NAME                   =0;
  /**
   * Both limit columns have no SQL source; getLimits fills them after the row loads.
   */
  public static final int IDX_PASSWORD_LIFE_TIME     =1;
  public static final int IDX_PASSWORD_VERIFY_FUNCTION =2;
  
  /**
   * An error from jbInit is shown rather than thrown, so construction still finishes.
   */
  public TablePanelProfile(){
   
    try {
      jbInit();
    } catch (Exception e){
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception{
    setTitle(Nat.x("Zoznam profilov"));
  }

  public TngTableModelSql modelInitialize(){
    // Vytvorenie pomocného bloku v procedurálnom kóde
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    TngTableModelSql model = new TngTableModelSql(){
      // Base values load first; the limit queries need the profile name, so rows with a null name
      // are skipped.
      protected void getRowValuesAsync(TngTableRow r){
        // Volám nadrobnú metódu:
        // ^^^^^^^^^^^^^^^^^^^^^^
        super.getRowValuesAsync(r);
        // Ak je definovaná hodnota v stĺpci s poľom values[0]
        // tak ešte urobím aj asynchrónne čítanie:
        // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
        if (r.values[IDX_NAME]!=null){
          TablePanelProfile.this.getAsync(r);
        }
      }
      // Zmaž riadok:
      // ^^^^^^^^^^^^
      protected void doEraseRow(TngTableRow r) throws Exception{
        // The finally block stops the waiter even if the drop throws.
        TngWaiter.start(TablePanelProfile.this);
        try{
          // CASCADE lets a profile still assigned to users be dropped; Oracle gives those users
          // the DEFAULT profile.
          conn.exec("drop profile \""+r.values[IDX_NAME]+"\" cascade");
        }finally{
          TngWaiter.stop(TablePanelProfile.this);
        }
      }
    };
    // Potom pokračujem v procedurálnom kóde.
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    TngTableColumn c[] = new TngTableColumn [3];
    // Only this column is read by the select; the others are filled asynchronously.
    c[IDX_NAME] = new TngTableColumnSql (Nat.nox("Názov profilu"),"PROFILE");
    c[IDX_PASSWORD_LIFE_TIME] = new TngTableColumn(Nat.x("Platnosť hesla"));
    c[IDX_PASSWORD_VERIFY_FUNCTION] = new TngTableColumn(Nat.x("Pravidlo pre overenie hesla"));
    model.setConnection(conn);
    model.setColumns(c);
    model.setSqlTables("DBA_PROFILES");
    model.setSqlOrder("PROFILE ASC");
    // DBA_PROFILES holds one row per profile and resource, so grouping by PROFILE reduces the list
    // to one row per profile.
    model.setSqlGroup("PROFILE");
    // Na koniec nastavím prácu s asynchrónnym čítaním:
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    model.setAsyncLoad(true);
    return model;
  }

  protected TngTableToolbar toolbarInitialize(){
    return new ToolbarProfile();
  }

  public TngFilterSet filterInitialize(){
    TngFilterSet f = new TngFilterSet();
    f.setLabel(Nat.x("Profily - filter"));
    f.add(new TngFilterItemString("PROFILE",Nat.x("Názov profilu"),false));
    // Hands the filter expression to the model as soon as the filter set is built.
    getTableModel().setSqlFilterExt(f.createFilterExpression());
    return f;
  }

  protected TngOrderNamed[] orderInitialize(){
    TngOrderNamed[] orderSet=new TngOrderNamed[1];
    orderSet[0] = new TngOrderNamed(Nat.x("Názov profilu"),"PROFILE");
    return orderSet;
  }

  protected TngPanelForm createPanelForm(){
    return new FormProfile();
  }

  /**
   * The key of the selected row is the profile name, read from the name column as text.
   */
  public String[] getRowIndexValues() {
    int row=getTable().getSelectedRow();
    String key=getTable().getColumnValueAsString(row,IDX_NAME);
    return new String[]{key};
  }

  private void getAsync(TngTableRow r){
    // Zisti platnosť hesla a pravidlo pre overenie hesla:
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    getLimits(r);
  }

  /**
   * Runs one single-value query per resource, each keyed by the escaped profile name.
   */
  private void getLimits(TngTableRow r ){
  
  Object limitPasswordLifeTime = conn.queryObjectWet("select limit from dba_profiles where profile='"+
    sqlLiteral(r.values[IDX_NAME])+"' AND resource_name='PASSWORD_LIFE_TIME'");
  // A null result stays null; any other value, such as a number or UNLIMITED, is stored as its
  // text.
  r.values[IDX_PASSWORD_LIFE_TIME] = limitPasswordLifeTime==null ? limitPasswordLifeTime: limitPasswordLifeTime.toString();
  //Pravidlo pre heslo......................
	Object limitPasswordVerifyFunction = conn.queryObjectWet("select limit from dba_profiles where profile='"+
		    sqlLiteral(r.values[IDX_NAME])+"' AND resource_name='PASSWORD_VERIFY_FUNCTION'");
  // Converted the same way as the life time, so a profile without this limit row shows an empty
  // cell.
  r.values[IDX_PASSWORD_VERIFY_FUNCTION]=limitPasswordVerifyFunction==null ? limitPasswordVerifyFunction: limitPasswordVerifyFunction.toString();
  }

  /**
   * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'X becomes O''X;
   * null becomes the text null.
   */
  private static String sqlLiteral(Object value){
    return String.valueOf(value).replace("'", "''");
  }
}
