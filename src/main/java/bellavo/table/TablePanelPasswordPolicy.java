/*
 * Lists the password-verification functions owned by SYS whose names start with
 * VERIFY_FUNCTION_TNG_, with a second column naming the profiles that use each one. Before every
 * reload, tableRefresh deletes TNGSYS.tngdata rows with key PasswordPolicy whose loginname no
 * longer matches such a function, then lets the parent reload. Rows load asynchronously: for each
 * row that has a name, getRowValuesAsync calls getAsync, which queries dba_profiles and fills the
 * profiles column. Deleting a row drops the function, then resets PASSWORD_VERIFY_FUNCTION to
 * DEFAULT on each profile that still names it.
 */
package bellavo.table;

import java.util.Vector;

import bellavo.App;
import bellavo.AppResources;
import bellavo.form.FormPasswordPolicy;
import bellavo.toolbar.ToolbarPasswordPolicy;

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

public class TablePanelPasswordPolicy extends TngTablePanelSqlForm {

  /**
   * Static, so every instance of this panel shares one application object and its resources; conn
   * below is taken from them when the panel is built.
   */
  protected static final App         app          = App.getApp();
  protected static final AppResources appResources = app.getResources();

  /**
   * One connection serves the tngdata cleanup, the row model, the profile lookup and row deletion.
   */
  private TngConnection conn = appResources.getConn();

  // Indexy do pola values riadku tabuľky:
  // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
  public static final int IDX_NAME                   =0;
  /**
   * This column has no SQL source; getGrantedProfiles fills it after the row loads.
   */
  public static final int IDX_PROFILES               =1;  

  /**
   * An error from jbInit is shown to the user rather than thrown, so the panel is still created.
   */
  public TablePanelPasswordPolicy(){
    try {
      jbInit();
    } catch (Exception e){
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception{
    setTitle(Nat.x("Zoznam pravidiel pre heslá"));
  }

  /**
   * The cleanup error is shown but not rethrown, so super.tableRefresh runs whether or not the
   * delete succeeded.
   */
  public void tableRefresh(){
    try{
      // Zmaž záznamy v tngdata pre pravidlá, ktorých funkcia už neexistuje:
      // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
      conn.exec("delete from TNGSYS.tngdata where key='PasswordPolicy' "+
          "AND loginname not in(select OBJECT_NAME from ALL_OBJECTS "+
      "where OWNER='SYS' AND OBJECT_TYPE='FUNCTION' AND OBJECT_NAME like 'VERIFY_FUNCTION_TNG_%')");
      // The delete is committed here, before the parent reloads the rows.
      conn.commit();
    }catch (Exception e){
      TngSwing.exceptionShow(Nat.x("Chyba pri synchronizácii pravidiel pre heslá"),e);
    }
    // Volám rodičovskú metódu:
    // ^^^^^^^^^^^^^^^^^^^^^^^^
    super.tableRefresh();
  }

  public TngTableModelSql modelInitialize(){
    // Vytvorenie pomocného bloku v procedurálnom kóde
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    TngTableModelSql model = new TngTableModelSql(){
      // Base values load first; the profile lookup needs the name, so a row whose name is null is
      // skipped.
      protected void getRowValuesAsync(TngTableRow r){
        // Volám nadrobnú metódu:
        // ^^^^^^^^^^^^^^^^^^^^^^
        super.getRowValuesAsync(r);
        // Ak je definovaná hodnota v stĺpci s poľom values[0]
        // tak ešte urobím aj asynchrónne čítanie:
        // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
        if (r.values[IDX_NAME]!=null){
          TablePanelPasswordPolicy.this.getAsync(r);
        }
      }
      // Zmaž riadok:
      // ^^^^^^^^^^^^
      protected void doEraseRow(TngTableRow r) throws Exception{
        // The finally block stops the waiter even when the drop or a profile reset throws.
        TngWaiter.start(TablePanelPasswordPolicy.this);       
        try{
          // The name is double-quoted so its exact case is used, and the function is looked up in
          // the SYS schema.
          conn.exec("drop function \""+"SYS"+"\"."+"\""+
              r.values[IDX_NAME]+"\"");
          // Potom pridelené profily zbavujem privelegovania PASSWORD_VERIFY_FUNCTION........
          Vector data=conn.queryRows("select profile from dba_profiles where limit='"+
              sqlLiteral(r.values[IDX_NAME])+"' AND resource_name='PASSWORD_VERIFY_FUNCTION'");
          // Each profile found in dba_profiles is reset to the DEFAULT verify function; when none
          // are found the loop does nothing.
          for (Object d:data) {
            conn.exec("alter profile \""+d+"\" LIMIT PASSWORD_VERIFY_FUNCTION DEFAULT");
          }

        }finally{
          TngWaiter.stop(TablePanelPasswordPolicy.this);
        }
      }
    };
    // Potom pokračujem v procedurálnom kóde.
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    TngTableColumn c[] = new TngTableColumn [2];
    c[IDX_NAME] = new TngTableColumnSql (Nat.nox("Názov"),"OBJECT_NAME");
    // Created without an SQL column, so the select only returns OBJECT_NAME.
    c[IDX_PROFILES] = new TngTableColumn(Nat.x("Profily"));
    model.setConnection(conn);
    model.setColumns(c);
    model.setSqlTables("ALL_OBJECTS");
    model.setSqlOrder("OBJECT_NAME ASC");
    // Uses the same name pattern as the cleanup in tableRefresh, so listed functions and kept
    // tngdata entries match.
    model.setSqlFilterMain("OWNER='SYS' AND OBJECT_TYPE = 'FUNCTION' AND OBJECT_NAME like 'VERIFY_FUNCTION_TNG_%'");
    // Na koniec nastavím prácu s asynchrónnym čítaním:
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    model.setAsyncLoad(true);
    return model;
  }

  protected TngTableToolbar toolbarInitialize(){
    return new ToolbarPasswordPolicy();
  }

  public TngFilterSet filterInitialize(){
    TngFilterSet f = new TngFilterSet();
    f.setLabel(Nat.x("Pravidlá pre heslá - filter"));
    f.add(new TngFilterItemString("OBJECT_NAME",Nat.x("Názov"),false));
    // The filter expression is handed to the model as soon as the filter set is built.
    getTableModel().setSqlFilterExt(f.createFilterExpression());
    return f;
  }

  protected TngOrderNamed[] orderInitialize(){
    TngOrderNamed[] orderSet=new TngOrderNamed[1];
    orderSet[0] = new TngOrderNamed(Nat.x("Názov"),"OBJECT_NAME");
    return orderSet;
  }

  protected TngPanelForm createPanelForm(){
    return new FormPasswordPolicy();
  }

  /**
   * The key of the selected row is its function name, read from the name column as text.
   */
  public String[] getRowIndexValues() {
    int row=getTable().getSelectedRow();
    String key=getTable().getColumnValueAsString(row,IDX_NAME);
    return new String[]{key};
  }

  private void getAsync(TngTableRow r){
    // Zisti pridelené profily:
    // ^^^^^^^^^^^^^^^^^^^^^^^^
    getGrantedProfiles(r);
  }

  /**
   * Profiles are joined as '[NAME]  ' pieces: profiles A and B give '[A]  [B]  '. With no profiles
   * the column gets an empty string; on a query error it gets '???' after the stack trace.
   */
  private void getGrantedProfiles(TngTableRow row){
    StringBuilder profiles = new StringBuilder();
    try{
    	Vector data=conn.queryRows("select profile from dba_profiles where limit='"+
        sqlLiteral(row.values[IDX_NAME])+"' AND resource_name='PASSWORD_VERIFY_FUNCTION'");
      for(Object d:data){
        profiles.append("["+d+"]  ");
      }
    }catch (Exception e){
      e.printStackTrace();
      profiles.append("???");
    }
    row.values[IDX_PROFILES]=profiles.toString();
  }

  /**
   * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'X becomes O''X;
   * a null value becomes the text null.
   */
  private static String sqlLiteral(Object value){
    return String.valueOf(value).replace("'", "''");
  }
  
}
