/*
 * Lists database logins from TNGSYS.TNGLOGINS, outer-joined to ALL_USERS, as a Swing table panel
 * with a filter set, a single sort order, a user toolbar and a FormUser edit form. modelInitialize
 * defines fifteen columns indexed by the IDX_ constants. The first ten map to SQL expressions.
 * Status, profile, password expiry, table count and roles are filled per row by getAsync, and only
 * when the row has a login name. Each refresh first synchronizes the login list through the system
 * schema and then reloads. Erasing a row asks for confirmation through TablePanelUtils, then drops
 * the database user with cascade and notifies the system schema.
 */
package bellavo.table;

import java.awt.Color;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.SwingConstants;

import bellavo.App;
import bellavo.AppResources;
import bellavo.form.FormUser;
import bellavo.library.TngSchemaSysImpl;
import bellavo.toolbar.ToolbarUser;

import tangram.filter.TngFilterSet;
import tangram.filter.item.TngFilterItemCombo;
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

public class TablePanelUser extends TngTablePanelSqlForm {
	protected static final App app=App.getApp();
	protected static final AppResources appResources=app.getResources();
	
	/**
	 * One connection serves the model, the erase step and every per-row lookup query below.
	 */
	private TngConnection conn=appResources.getConn();
	
	/**
	 * Positions both in the column array built by modelInitialize and in each row's values array,
	 * so the two must stay in step.
	 */
	public static final int IDX_ID=0;
	public static final int IDX_LOGINNAME=1;
	public static final int IDX_FULLNAME=2;
	public static final int IDX_WORKPLACE=3;
	public static final int IDX_PHONE=4;
	public static final int IDX_EMAIL=5;
	public static final int IDX_SMTP_USER=6;
	public static final int IDX_WORK=7;
	public static final int IDX_SCHEMAS=8;
	public static final int IDX_LICENCE=9;
	public static final int IDX_STATUS=10;
	public static final int IDX_PROFILE=11;
	public static final int IDX_EXPIRATION=12;
	public static final int IDX_TABLES=13;
	public static final int IDX_ROLES=14;
	/**
	 * Taken once when the panel is constructed, so a password that expires while the panel stays
	 * open is not turned red.
	 */
	private Date now=new Date();
	
	public TablePanelUser() {
		try {
			jbInit();
			
		}
		catch(Exception e) {
			// Construction errors are shown rather than thrown, so the panel still exists, only
			// without its title.
			TngSwing.exceptionShow(e);
		}
	}
	
	private void jbInit() throws Exception {
		this.setTitle(Nat.x("Zoznam používateľov"));
	}
	
	
	/**
	 * synchronizuje sa aj zoznam používateľov Tnglogins pri refreshe tabuľky.
	 */
	@Override
	public void tableRefresh() {
		TngSchemaSysImpl tngSysSchema=appResources.getTngSysSchema();
		try {
			tngSysSchema.synchronizeTnglogins();
		}
		catch(Exception e) {
			// A failed synchronization is only reported; the reload below still runs on whatever
			// login list is stored.
			TngSwing.exceptionShow(Nat.x("Chyba pri synchronizácii používateľov"),e);
		}
		super.tableRefresh();
	}


	@Override
	public TngTableModelSql modelInitialize() {
		TngTableModelSql model=new TngTableModelSql() {
			@Override
			protected int findSqlKeyColumn() {
				// The login name is the row key, matching what getRowIndexValues returns for the
				// selected row.
				return IDX_LOGINNAME;
			}
			@Override
			protected void getRowValuesAsync(TngTableRow r) {
				super.getRowValuesAsync(r);
				// Rows without a login name skip the extra queries and keep those five columns
				// empty.
				if (r.values[IDX_LOGINNAME]!=null) {
					getAsync(r);
				}
			}
			@Override
			public void eraseRow(int row,Iterator constraints) throws Exception {
				TngTableRow r=getRow(row);
				Object owner=r.values[IDX_LOGINNAME];
				// canBeErased returns false for TNGSYS, on a declined confirmation or on a query
				// error, and in each case the row is left alone.
				if (TablePanelUtils.canBeErased(conn,owner)) {
					super.eraseRow(row,constraints);
				}
			}
			@Override
			protected void doEraseRow(TngTableRow r) throws Exception {
				// The waiter is stopped in the finally block even when the drop or afterDrop
				// throws; the exception still reaches the caller.
				TngWaiter.start(TablePanelUser.this);
				try {
					// Cascade also removes everything the user owns, which is why canBeErased
					// warns with the owner's table count first.
					conn.exec("drop user \""+r.values[IDX_LOGINNAME]+"\" cascade");
					TngSchemaSysImpl tngSysSchema=appResources.getTngSysSchema();
					tngSysSchema.afterDrop(r.values[IDX_LOGINNAME].toString());
				}
				finally {
					TngWaiter.stop(TablePanelUser.this);
				}
			}
		};

		TngTableColumn[] c=new TngTableColumn[15];
		c[IDX_ID]=new TngTableColumnSql(Nat.nox("ID"),"ALL_USERS.USER_ID");
		c[IDX_LOGINNAME]=new TngTableColumnSql(Nat.x("Používateľ"),"TNGLOGINS.LOGINNAME");
		c[IDX_FULLNAME]=new TngTableColumnSql(Nat.x("Meno"),"TNGLOGINS.FULLNAME");
		c[IDX_WORKPLACE]=new TngTableColumnSql(Nat.x("Pracovisko"),"TNGLOGINS.WORKPLACE");
		c[IDX_PHONE]=new TngTableColumnSql(Nat.x("Telefón"),"TNGLOGINS.PHONE");
		c[IDX_EMAIL]=new TngTableColumnSql(Nat.x("E-mail"),"TNGLOGINS.EMAIL");
		c[IDX_SMTP_USER]=new TngTableColumnSql(Nat.x("SMTP používateľ"),"TNGLOGINS.SMTP_USER");
		c[IDX_WORK]=new TngTableColumnSql(Nat.x("Typ účtu"),"TNGLOGINS.WORK") {
			@Override
			public void prepareRender() {
				super.prepareRender();
				if (renderString != null) {
					// A stored "T" renders as "T-" followed by the translated label; any code
					// other than T, S or 0 is shown unchanged.
					if ("T".equals(renderString)) {
						renderString = renderString +"-"+ Nat.x("používateľ Tangramu");
	                }
					else if ("S".equals(renderString)) {
						renderString = renderString +"-"+ Nat.x("systémový používateľ");
	                }
					else if ("0".equals(renderString)) {
						renderString = renderString +"-"+ Nat.x("iný používateľ");
	                }
				}
			}
		};
		// Schema and licence lists are computed per login by package functions inside the query,
		// and the filter reuses the same expressions.
		c[IDX_SCHEMAS]=new TngTableColumnSql(Nat.x("Prístupy k schémam"),"schemas","TNGSYS.tngsyspkg.list_schemas(TNGLOGINS.LOGINNAME)",new TngTableVisualizer());
		c[IDX_LICENCE]=new TngTableColumnSql(Nat.x("Pridelené licencie"),"licences","TNGSYS.tngsyspkg.list_licences(TNGLOGINS.LOGINNAME)",new TngTableVisualizer());
		c[IDX_STATUS]=new TngTableColumn(Nat.x("Stav"));
		c[IDX_PROFILE]=new TngTableColumn(Nat.x("Profil"));
		c[IDX_EXPIRATION]=new TngTableColumn(Nat.x("Platnosť hesla"),new TngTableVisualizerDate()) {
			@Override
			public void prepareRender() {
				super.prepareRender();
				if (renderString!=null) {
					// A parsed date before the construction-time now turns the cell red; a later
					// or unparseable date turns it black.
					Date d=TngUtilities.strToDate(renderString.toString());
					if (d!=null && d.before(now)) {
						foregroundColor=Color.RED;
					}
					else {
						foregroundColor=Color.BLACK;
					}
				}
			}
		};
		c[IDX_TABLES]=new TngTableColumn(Nat.x("Tabuľky"),new TngTableVisualizer(SwingConstants.CENTER));
		c[IDX_ROLES]=new TngTableColumn(Nat.x("Roly"));
		model.setConnection(conn);
		model.setColumns(c);
		model.setSqlTables("TNGSYS.TNGLOGINS,ALL_USERS");
		// The Oracle (+) marker keeps TNGLOGINS rows that have no matching database user; their ID
		// cell then stays empty.
		model.setSqlFilterJoin("TNGSYS.TNGLOGINS.LOGINNAME=ALL_USERS.USERNAME(+)");
		model.setSqlOrder("TNGSYS.TNGLOGINS.LOGINNAME ASC");
		model.setAsyncLoad(true);
		return model;
	}

	@Override
	protected TngTableToolbar toolbarInitialize() {
		return new ToolbarUser();
	}
	
	@Override
	public TngFilterSet filterInitialize() {
		TngFilterSet f=new TngFilterSet();
		f.setLabel(Nat.x("Používatelia - filter"));

		f.add(new TngFilterItemInteger("ALL_USERS.USER_ID",Nat.x("ID používateľa")));
		f.add(new TngFilterItemString("TNGLOGINS.LOGINNAME",Nat.x("Používateľ"),false));
		f.add(new TngFilterItemString("TNGLOGINS.FULLNAME",Nat.x("Meno"),false));
		f.add(new TngFilterItemString("TNGLOGINS.WORKPLACE",Nat.x("Pracovisko"),false));
		f.add(new TngFilterItemString("TNGLOGINS.PHONE",Nat.x("Telefón"),false));
		f.add(new TngFilterItemString("TNGLOGINS.EMAIL",Nat.x("E-mail"),false));
		f.add(new TngFilterItemString("TNGLOGINS.SMTP_USER",Nat.x("SMTP používateľ"),false));
		LinkedHashMap values=new LinkedHashMap();
		// The null key with an empty label gives the combo an empty choice ahead of the three
		// account-type codes.
		values.put(null,"");
		values.put("T",Nat.x("iba používatelia Tangramu"));
		values.put("S",Nat.x("iba systémoví používatelia"));
		values.put("0",Nat.x("iba iní používatelia"));
		TngFilterItemCombo comb=new TngFilterItemCombo("TNGLOGINS.WORK",Nat.x("Typ účtu"),values);
		f.add(comb);
		f.add(new TngFilterItemString("TNGSYS.tngsyspkg.list_schemas(TNGLOGINS.LOGINNAME)",Nat.x("Prístupy k schémam"),false));
		f.add(new TngFilterItemString("TNGSYS.tngsyspkg.list_licences(TNGLOGINS.LOGINNAME)",Nat.x("Pridelené licencie"),false));
		// The model's extra filter clause is set from this set's current expression, so the two
		// start out consistent.
		getTableModel().setSqlFilterExt(f.createFilterExpression());
		return f;
	}
	
	@Override
	protected TngOrderNamed[] orderInitialize() {
		TngOrderNamed[] orderSet=new TngOrderNamed[1];
		orderSet[0]=new TngOrderNamed(Nat.x("Používateľ"),"TNGLOGINS.LOGINNAME");
		return orderSet;
	}
	
	@Override
    protected TngPanelForm createPanelForm() {
		return new FormUser();
    }

	/**
	 * returns '[loginName]'.
	 */
	@Override
	public String[] getRowIndexValues() {
		int row = getTable().getSelectedRow();
		String key = getTable().getColumnValueAsString(row,IDX_LOGINNAME);
		return new String[] {key};
	}
	
	private void getAsync(TngTableRow r) {
		//stav,expiration,profil
		getStatusAndExpirationAndProfile(r);
		//tabulky
		r.values[IDX_TABLES]=TablePanelUtils.getTablesCount(conn,r.values[IDX_LOGINNAME]);
		//pridelene roly
		getGrantedRoles(r);
	}

	private void getStatusAndExpirationAndProfile(TngTableRow r) {
		// Single quotes in the login are doubled for the string literal. If there is no result, or
		// the result does not hold exactly three values, the three columns keep what they had.
		Object[]c=conn.queryObjectsWet("select account_status,expiry_date,profile from dba_users where username='"+String.valueOf(r.values[IDX_LOGINNAME]).replace("'","''")+"'");
		if (c==null || c.length!=3) return;
		r.values[IDX_STATUS]=c[0];
		r.values[IDX_EXPIRATION]=c[1];
		r.values[IDX_PROFILE]=c[2];
	}
	
	private void getGrantedRoles(TngTableRow r) {
		StringBuilder roles=new StringBuilder();
		try {
			// Roles come in alphabetical order, each bracketed and followed by two spaces, e.g.
			// "[CONNECT]  [RESOURCE]  ". No grants gives an empty string, and a failed query
			// appends "???" after any roles already collected.
			Vector data=conn.queryRows("select granted_role FROM dba_role_privs where grantee='"+String.valueOf(r.values[IDX_LOGINNAME]).replace("'","''")+"' order by granted_role");
			for (Object d:data) {
				roles.append("["+d+"]  ");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			roles.append("???");
		}
		r.values[IDX_ROLES]=roles.toString();
	}

}
