/*
 * Lists roles from DBA_ROLES and, for each row, the grantees of that role read asynchronously from
 * dba_role_privs. When a role prefix is configured, the role-name filter starts out holding that
 * prefix followed by '*'. Deleting a row drops the role inside a waiter. FormRole is returned for
 * insert and for copy.
 */
package bellavo.table;

import java.util.Vector;

import bellavo.App;
import bellavo.AppResources;
import bellavo.form.FormRole;
import bellavo.toolbar.ToolbarRole;

import tangram.filter.TngFilterSet;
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

public class TablePanelRole extends TngTablePanelSqlForm {

  /**
   * Static, so all instances share the application object and its resources; conn is taken from
   * them per panel.
   */
  protected static final App         app          = App.getApp();
  protected static final AppResources appResources = app.getResources();

  /**
   * Connection used by the model, by the grantee lookup and by row deletion.
   */
  private TngConnection conn = appResources.getConn();

  // Indexy do pola values riadku tabuľky:
  // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
  public static final int IDX_NAME                   =0;
  /**
   * This column has no SQL source; getGrantedUsers fills it after the row loads.
   */
  public static final int IDX_GRANTED                =1;

  /**
   * An error from jbInit is shown rather than thrown, so construction still finishes.
   */
  public TablePanelRole(){
    try {
      jbInit();
    } catch (Exception e){
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception{
    setTitle(Nat.x("Zoznam rolí"));
  }

  public TngTableModelSql modelInitialize(){
    // Vytvorenie pomocného bloku v procedurálnom kóde
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    TngTableModelSql model = new TngTableModelSql(){
      // Base values load first; the grantee lookup needs the role name, so rows with a null name
      // are skipped.
      protected void getRowValuesAsync(TngTableRow r){
        // Volám nadrobnú metódu:
        // ^^^^^^^^^^^^^^^^^^^^^^
        super.getRowValuesAsync(r);
        // Ak je definovaná hodnota v stĺpci s poľom values[0]
        // tak ešte urobím aj asynchrónne čítanie:
        // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
        if (r.values[IDX_NAME]!=null){
          TablePanelRole.this.getAsync(r);
        }
      }
      // Zmaž riadok:
      // ^^^^^^^^^^^^
      protected void doEraseRow(TngTableRow r) throws Exception{
        // The finally block stops the waiter even if the drop throws.
        TngWaiter.start(TablePanelRole.this);
        try{
          // The role name is double-quoted so its exact case is used.
          conn.exec("drop role \""+r.values[IDX_NAME]+"\"");
        }finally{
          TngWaiter.stop(TablePanelRole.this);
        }
      }
    };
    // Potom pokračujem v procedurálnom kóde.
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    TngTableColumn c[] = new TngTableColumn [2];
    c[IDX_NAME] = new TngTableColumnSql (Nat.nox("Názov roly"),"ROLE");
    // Created without an SQL column, so the select only returns ROLE.
    c[IDX_GRANTED] = new TngTableColumn(Nat.x("Používatelia s pridelenou rolou"));
    model.setConnection(conn);
    model.setColumns(c);
    model.setSqlTables("DBA_ROLES");
    model.setSqlOrder("ROLE ASC");
    // Na koniec nastavím prácu s asynchrónnym čítaním:
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    model.setAsyncLoad(true);
    return model;
  }

  protected TngTableToolbar toolbarInitialize(){
    return new ToolbarRole();
  }

  public TngFilterSet filterInitialize(){
    TngFilterSet f = new TngFilterSet();
    f.setLabel(Nat.x("Roly - filter"));
    TngFilterItemString roleNameFilterItem=
      new TngFilterItemString("ROLE",Nat.x("Názov roly"),false);
    // With a prefix such as APP_, the name item starts with APP_*; with an empty prefix it is left
    // unset.
    if (!TngUtilities.isEmpty(appResources.getRolePrefix())){
      roleNameFilterItem.setValue(appResources.getRolePrefix()+"*");
    }
    f.add(roleNameFilterItem);
    // The expression is built after the preset, so the model's filter already includes the prefix
    // value.
    getTableModel().setSqlFilterExt(f.createFilterExpression());
    return f;
  }

  protected TngOrderNamed[] orderInitialize(){
    TngOrderNamed[] orderSet=new TngOrderNamed[1];
    orderSet[0] = new TngOrderNamed(Nat.x("Názov roly"),"ROLE");
    return orderSet;
  }

  /**
   * Insert and copy both open a new FormRole.
   */
  protected TngPanelForm createPanelFormInsert(){
    return new FormRole();
  }

  protected TngPanelForm createPanelFormCopy(){
    return new FormRole();
  }

  /**
   * The key of the selected row is the role name, read from the name column as text.
   */
  public String[] getRowIndexValues() {
    int row=getTable().getSelectedRow();
    String key=getTable().getColumnValueAsString(row,IDX_NAME);
    return new String[]{key};
  }

  private void getAsync(TngTableRow r){
    // Zisti používateľov s pridelenou rolou:
    // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    getGrantedUsers(r);
  }

  /**
   * Grantees are ordered by name and joined as '[NAME]  ' pieces: grantees A and B give '[A]  [B]
   * '. With none the column gets an empty string; on a query error it gets '???' after the stack
   * trace.
   */
  private void getGrantedUsers(TngTableRow r){
    StringBuilder users = new StringBuilder();
    try{
    	Vector data=conn.queryRows("select grantee from dba_role_privs where granted_role='"+
        sqlLiteral(r.values[IDX_NAME])+"' order by grantee");
      for(Object d:data){
        users.append("["+d+"]  ");
      }
    }catch (Exception e){
      e.printStackTrace();
      users.append("???");
    }
    r.values[IDX_GRANTED]=users.toString();
  }

  /**
   * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'X becomes O''X;
   * null becomes the text null.
   */
  private static String sqlLiteral(Object value){
    return String.valueOf(value).replace("'", "''");
  }
}
