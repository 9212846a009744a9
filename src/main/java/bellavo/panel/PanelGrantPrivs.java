/*
 * Lets the user move roles or system privileges between an "available" list and a "granted" list
 * for one user or role, and turns those moves into pending GRANT and REVOKE statements. setData
 * must come first, because doBeforeShow reads the type and name to set the title and labels and to
 * load both list models from database dictionary views through conn. The buttons and double-clicks
 * move items between the two models and call updateQueries, so the models and the queries list
 * change together. doSave then either shows the queued SQL (the dialog's custom button) or runs it
 * statement by statement.
 */
package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import bellavo.App;
import bellavo.AppResources;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.TngWaiter;
import tangram.swing.component.TngLabel;
import tangram.swing.component.TngList;
import tangram.swing.component.button.TngButton;
import tangram.swing.container.TngScrollPane;
import tangram.swing.icon.TngIcon;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;

/**
 * Built once by the constructor; it holds the shared state for one grantee: the type, the name,
 * both list models and the pending statements.
 */
public class PanelGrantPrivs extends TngPanel
{

	// Type of grant
	public static final int TYPE_ROLE = 0;
	public static final int TYPE_SYS  = 1;

	// Globals
	protected static final App          app          = App.getApp();
	protected static final AppResources appResources = app.getResources();

	// Locals
	private       int              type;
	private       String           name;
	/**
	 * Taken once when the panel is created; every list query and every saved statement goes
	 * through this connection.
	 */
	private       TngConnection    conn         = appResources.getConn();
	private       DefaultListModel mdList1      = new DefaultListModel();
	private       DefaultListModel mdList2      = new DefaultListModel();
	/**
	 * Pending statements in the order the user moved items, after opposite pairs cancel out;
	 * doCustom only reads the list, and doSave1 drains it.
	 */
	private final ArrayList<String> queries = new ArrayList<String>();
	private TngButton       jRevoke    = new TngButton();
	private TngButton       jRevokeAll = new TngButton();
	private TngButton       jGrant     = new TngButton();
	private TngButton       jGrantAll  = new TngButton();
	private JPanel          jPanel3    = new JPanel();
	private TngScrollPane   jScrollPane1;
	private TngScrollPane   jScrollPane2;
	private TngList    jList1 = new TngList();
	private TngList    jList2 = new TngList();
	private TngLabel   jLabel1;
	private TngLabel   jLabel2;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();

	// Modes of SQL generator
	private static final int QUERY_OP_GRANT = 1;
	/**
	 * Tells updateQueries which statement of the GRANT/REVOKE pair to add and which to look for
	 * and cancel.
	 */
	private static final int QUERY_OP_REVOKE = 2;


	/**
	 * Creates a new instance of PanelGrantPrivs
	 */
	public PanelGrantPrivs()
	{
		// A failure here is shown to the user instead of thrown, so the panel can still be created
		// with only part of its layout built.
		try {
			jbInit();
		} catch (Exception e) {
			TngSwing.exceptionShow(Nat.x("Chyba pri zobrazovaní dialógu"), e);
		}
	}

	/**
	 * Both values are read later by doBeforeShow, so call this first; a type other than TYPE_ROLE
	 * or TYPE_SYS leaves the title unchanged and both lists empty.
	 */
	public void setData(int type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public boolean doBeforeShow()
	{
		changeCustomButton();
		resolveTitleAndLabels();
		fillListModels();
		selectAndScroll(jList1, 0);
		selectAndScroll(jList2, 0);

		return true;
	}

	/**
	 * Lays the panel out as three grid columns: available list in column 0, the button strip in
	 * column 1 and the granted list in column 2, with only the two lists taking extra width.
	 */
	private void jbInit() throws Exception
	{
		jScrollPane1 = new TngScrollPane();
		jScrollPane2 = new TngScrollPane();
		jLabel1 = new TngLabel();
		jLabel2 = new TngLabel();
		this.setLayout(gridBagLayout3);
		this.setSize(new Dimension(759, 388));
		jPanel3.setLayout(gridBagLayout1);
		jRevoke.setToolTipText(Nat.x("Odobrať"));
		jRevoke.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						revokeOne();
					}
				});
		jRevoke.setText("M");
		jRevokeAll.setToolTipText(Nat.x("Odobrať všetko"));
		jRevokeAll.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						revokeAll();
					}
				});
		jRevokeAll.setText("M");
		jGrant.setToolTipText(Nat.x("Pridať"));
		jGrant.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						grantOne();
					}
				});
		jGrant.setText("M");
		jGrantAll.setToolTipText(Nat.x("Pridať všetko"));
		jGrantAll.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						grantAll();
					}
				});
		jGrantAll.setText("M");
		jScrollPane1.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jScrollPane2.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jScrollPane1.getViewport().add(jList1, null);
		jScrollPane2.getViewport().add(jList2, null);
		jScrollPane1.setPreferredSize(new Dimension(200, 130));
		jScrollPane2.setPreferredSize(new Dimension(200, 130));
		jLabel1.setText(Nat.nox("Dostupné práva"));
		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel1.setLabelFor(jList1);
		jLabel2.setText(Nat.nox("Pridelené práva"));
		jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel2.setLabelFor(jList2);
		// Top to bottom the strip holds revoke all, revoke, grant and grant all, so the arrow
		// icons set below point toward the list each button fills.
		jPanel3.add(
				jRevokeAll,
				new GridBagConstraints(
						0,
						0,
						1,
						1,
						0.0,
						0.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0),
						0,
						0));
		jPanel3.add(
				jRevoke,
				new GridBagConstraints(
						0,
						1,
						1,
						1,
						0.0,
						0.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0),
						0,
						0));
		jPanel3.add(
				jGrant,
				new GridBagConstraints(
						0,
						2,
						1,
						1,
						0.0,
						0.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0),
						0,
						0));
		jPanel3.add(
				jGrantAll,
				new GridBagConstraints(
						0,
						3,
						1,
						1,
						0.0,
						0.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0),
						0,
						0));
		this.add(
				jLabel1,
				new GridBagConstraints(
						0,
						0,
						1,
						1,
						0.0,
						0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0),
						0,
						0));
		this.add(
				jScrollPane1,
				new GridBagConstraints(
						0,
						1,
						1,
						1,
						1.0,
						1.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0),
						0,
						0));
		this.add(
				jLabel2,
				new GridBagConstraints(
						2,
						0,
						1,
						1,
						0.0,
						0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0),
						0,
						0));
		this.add(
				jScrollPane2,
				new GridBagConstraints(
						2,
						1,
						1,
						1,
						1.0,
						1.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0),
						0,
						0));
		// Weight 1.0 only on the vertical axis, so the strip stretches to the lists' height but
		// keeps its own width.
		this.add(
				jPanel3,
				new GridBagConstraints(
						1,
						1,
						1,
						1,
						0.0,
						1.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.VERTICAL,
						new Insets(0, 0, 0, 0),
						0,
						0));
		// changeButton clears the "M" text set above, so these buttons show only their icons.
		changeButton(jRevoke, "shift_left.png");
		changeButton(jRevokeAll, "shift_begin.png");
		changeButton(jGrant, "shift_right.png");
		changeButton(jGrantAll, "shift_end.png");

		// Naplním holé listy
		jList1.setModel(mdList1);
		jList2.setModel(mdList2);


		// Nastavím listenery
		jList1.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2) {
					grantOne();
				}
			}
		});
		jList2.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2) {
					revokeOne();
				}
			}
		});
	}

	private void changeButton(TngButton button, String icon)
	{
		button.setIcon(TngIcon.getIcon(icon));
		button.setText(null);
	}

	/**
	 * Replaces the generic label texts set in jbInit with role or system-privilege wording, and
	 * puts the grantee name into the dialog title.
	 */
	private void resolveTitleAndLabels()
	{
		if (type == TYPE_ROLE) {
			// Typ role
			dlgTitleSet(Nat.x("Roly používateľa/roly %1", name));
			jLabel1.setText(Nat.x("Dostupné roly"));
			jLabel2.setText(Nat.x("Pridelené roly"));
		} else if (type == TYPE_SYS) {
			// Typ systémové práva
			dlgTitleSet(Nat.x("Systémové práva používateľa/roly %1", name));
			jLabel1.setText(Nat.x("Dostupné systémové práva"));
			jLabel2.setText(Nat.x("Pridelené systémové práva"));
		}
	}

	/**
	 * Relabels the parent dialog's custom button as the SQL preview; when the panel has no parent
	 * dialog, or the dialog has no custom button, nothing changes.
	 */
	private void changeCustomButton()
	{
		TngDlg parentDlg = getPanelDlgParent();
		if (parentDlg == null) {
			return;
		}

		// Prerobím captiony dialóg
		TngButton bCustom = parentDlg.getCustomButton();
		if (bCustom == null) {
			return;
		}

		bCustom.setText(Nat.x("Zobraziť SQL"));
		bCustom.setToolTipText(Nat.x("Zobraziť SQL"));
	}

	/**
	 * doCustom always returns false; doSave1 returns true only when every queued statement ran.
	 */
	public boolean doSave()
	{
		if (isDlgCustomAction()) {
			return doCustom();
		} else {
			return doSave1();
		}
	}

	private boolean doCustom()
	{

		// Each statement gets ";\n", so two queued moves show as two terminated lines; an empty
		// queue shows empty text.
		StringBuilder querySql = new StringBuilder();
		for (String query : queries) {
			querySql.append(query+";\n");
		}
		TngSwing.textShow(Nat.x("SQL príkaz"), querySql.toString());

		return false;
	}

	private boolean doSave1()
	{
		try {
			// The waiter is stopped in the finally block, so it ends even when a statement throws.
			TngWaiter.start(this);
			// Statements run in the order the user made the moves and stop at the first failure.
			// Each statement sent leaves the queue, so a save after a failure sends only the rest.
			while (!queries.isEmpty()) {
				conn.exec(queries.get(0));
				queries.remove(0);
			}
		} catch (Exception e) {
			TngSwing.exceptionShow(
					Nat.x("Chyba pri ukladaní práv používateľa/roly"),
					e);
			return false;
		} finally {
			TngWaiter.stop(this);
		}

		return true;
	}

	/**
	 * Each "available" query is the full list minus the grantee's current grants, taken by a
	 * subquery. For roles, names starting with GLOBAL are left out of both lists; system
	 * privileges have no such filter.
	 */
	protected void fillListModels()
	{
		// Meno vložené do SQL literálu
		String quotedName = sqlLiteral(name);
		if (type == TYPE_ROLE) {
			// Roly
			fillListModel(mdList1, "select role from dba_roles"+
					" where role not like 'GLOBAL%' AND role not in (select granted_role from dba_role_privs where grantee='"+quotedName+"')"+
					" order by role asc");
			fillListModel(mdList2, "select granted_role from dba_role_privs"+
					" where granted_role not like 'GLOBAL%' AND grantee='"+quotedName+"'"+
					" order by granted_role asc");
		} else if ( type == TYPE_SYS ) {
			// Systémové práva
			fillListModel(mdList1, "select name from system_privilege_map"+
				" where name not in (select privilege from dba_sys_privs where grantee='"+quotedName+"')"+
				" order by name asc");
			fillListModel(mdList2, "select privilege from dba_sys_privs"+
				" where grantee='"+quotedName+"'"+
				" order by privilege asc");
		}

	}

	// Zdvojí apostrofy, aby hodnota nemohla ukončiť SQL literál
	private static String sqlLiteral(String value)
	{
		// For example, O'NEIL becomes O''NEIL. Null stays null, and string concatenation then puts
		// the text null into the query.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Clearing first keeps a reload from duplicating rows. If queryRows throws, the error is
	 * shown, not rethrown, and the model keeps whatever rows were added before the failure. The
	 * move methods cast elements to String, so each row object must be a String.
	 */
	protected void fillListModel(DefaultListModel listModel, final String query)
	{
		listModel.clear();
		Vector datas = null;

		try {
			datas = conn.queryRows(query);
			for (Object data : datas) {
				listModel.addElement(data);
			}
		} catch (Exception e) {
			TngSwing.exceptionShow(
					Nat.x("Chyba pri načítavaní práv používateľa/roly"),
					e);
		}
	}

	private void grantOne()
	{
		// Both are -1 when nothing is selected, so the check below makes a click with no selection
		// do nothing.
		int minIndex = jList1.getMinSelectionIndex();
		int maxIndex = jList1.getMaxSelectionIndex();

		if (minIndex < 0 || maxIndex < 0) {
			return;
		}

		String item;
		// Najprv kopírujem
		for (int i=minIndex;i<=maxIndex;i++) {
			if (jList1.isSelectedIndex(i)) {
				item = (String)mdList1.getElementAt(i);
				mdList2.addElement(item);
				updateQueries(QUERY_OP_GRANT, item);
			}
		}

		// Potom odstraňujem
		for (int i=maxIndex;i>=minIndex;i--) {
			if (jList1.isSelectedIndex(i)) {
				mdList1.removeElementAt(i);
			}
		}

		//  Ešte vyberiem poslednú
		selectAndScroll(jList2, mdList2.getSize()-1);
		selectAndScroll(jList1, Math.min(minIndex, mdList1.getSize()-1));
	}

	private void grantAll()
	{
		// Export listu
		String item;
		// Walking from the end lets removeElementAt run inside the loop without shifting rows
		// still to be visited. As a result, the target gets the items in reverse order (A, B, C
		// are appended as C, B, A), and no selection is changed.
		for (int i=mdList1.getSize()-1;i>=0;i--) {
			item = (String)mdList1.getElementAt(i);
			mdList2.addElement(item);
			mdList1.removeElementAt(i);
			updateQueries(QUERY_OP_GRANT, item);
		}
	}

	private void revokeOne()
	{
		int minIndex = jList2.getMinSelectionIndex();
		int maxIndex = jList2.getMaxSelectionIndex();

		if (minIndex < 0 || maxIndex < 0) {
			return;
		}

		String item;
		// Najprv kopírujem
		for (int i=minIndex;i<=maxIndex;i++) {
			if (jList2.isSelectedIndex(i)) {
				item = (String)mdList2.getElementAt(i);
				mdList1.addElement(item);
				updateQueries(QUERY_OP_REVOKE, item);
			}
		}
		// Potom odstraňujem
		for (int i=maxIndex;i>=minIndex;i--) {
			if (jList2.isSelectedIndex(i)) {
				mdList2.removeElementAt(i);
			}
		}

		//  Ešte vyberiem poslednú
		selectAndScroll(jList1, mdList1.getSize()-1);
		selectAndScroll(jList2, Math.min(minIndex, mdList2.getSize()-1));
	}

	private void revokeAll()
	{
		// Export listu
		String item;
		// Same backward walk as grantAll, so revoked items reach the available list in reverse
		// order.
		for (int i=mdList2.getSize()-1;i>=0;i--) {
			item = (String)mdList2.getElementAt(i);
			updateQueries(QUERY_OP_REVOKE, item);
			mdList1.addElement(item);
			mdList2.removeElementAt(i);
		}   
	}

	private void selectAndScroll(JList list, int index)
	{
		list.setSelectedIndex(index);
		list.ensureIndexIsVisible(index);
	}

	/**
	 * Role names are wrapped in double quotes and system privileges are left bare, while the
	 * grantee is always quoted. Moving role DBA for grantee APP gives GRANT "DBA" TO "APP"; a
	 * system privilege gives GRANT CREATE SESSION TO "APP".
	 */
	private void updateQueries(int queryOp, String privName)
	{
		// Ak je to rola
		privName = ( type == TYPE_ROLE ) ? '"'+privName+'"':privName;

		String queryFind = "REVOKE "+privName+" FROM \""+name+"\"";
		String queryAdd  = "GRANT "+privName+" TO \""+name+"\"";

		// For a revoke the pair swaps: the statement added is the REVOKE, and the one looked for
		// and cancelled is the matching GRANT.
		if (queryOp == QUERY_OP_REVOKE) {
			// Nastavím operáciu naopak
			queryFind = "GRANT "+privName+" TO \""+name+"\"";
			queryAdd  = "REVOKE "+privName+" FROM \""+name+"\"";
		}

		// Each move either adds a statement or cancels its opposite. Granting then revoking
		// CONNECT for a role adds GRANT "CONNECT" TO "name" and then removes it, leaving the list
		// unchanged. So queries only ever holds the net change from what the database holds.
		int pos = findQueryPosition(queryFind);
		if (pos == -1) {
			// Nenašiel som taký query, pridám ho
			queries.add(queryAdd);
		} else {
			// Našiel som taký query, zmažem ho
			queries.remove(pos);
		}
	}

	/**
	 * Returns the index of the first statement that matches without regard to case, or -1 when
	 * none matches; updateQueries cancels only that one entry.
	 */
	private int findQueryPosition(String query)
	{
		for (int i=0;i<queries.size();i++) {
			if (queries.get(i).equalsIgnoreCase(query)) {
				return i;
			}
		}

		return -1;
	}

}
