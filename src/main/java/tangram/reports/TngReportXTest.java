/*
 * Extends the filtered viewer with only a connection: it builds and refreshes the same two-column
 * SQL model with the chosen where and order expressions, but its data source returns no rows. A
 * filled report therefore holds only parameters. The model is created on the first generation and
 * closed on cancel.
 */
package tangram.reports;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRField;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnSql;
import tangram.swing.table.model.TngTableModelSql;

public class TngReportXTest extends TngReportViewerFiltered {

	protected TngConnection conn;

	/**
	 * Null until the first generation, then reused; getDebugInfo and closeTableModel check for
	 * null.
	 */
	private TngTableModelSql tableModel;

	public TngReportXTest() {
		this(false);
	}

	public TngReportXTest(boolean filterOnShow) {
		super(filterOnShow);
	}

	@Override
	public boolean doCancel() throws Exception {
		closeTableModel();
		return true;
	} // cancel

	public void setData(TngConnection conn) {
		this.conn = conn;
	} // setData

	private void generateTableModel() {
		// Later calls keep the existing model and only change its filter and order.
		if (tableModel != null) return;
		tableModel = new TngTableModelSql();
		tableModel.setConnection(conn);
		TngTableColumn[] c = new TngTableColumn[2];
		c[0] = new TngTableColumnSql(Nat.x("Kód"), "xx");
		c[1] = new TngTableColumnSql(Nat.x("Názov"), "nazov");
		tableModel.setColumns(c);
		tableModel.setSqlFilterMain("");
		tableModel.setSqlOrder("xx");
	} // generateTableModel

	private void closeTableModel() {
		if (tableModel != null) {
			tableModel.close();
		}
	} // closeTableModel

	@Override
	protected JRDataSource generateJRDataSource() {
		generateTableModel();

		tableModel.setSqlFilterMain(params.whereExpression);
		tableModel.setSqlOrder(params.orderByExpression);

		// On a failed refresh null is returned as the data source.
		if (!tableModel.refreshSafe()) return null;
		return new JRDataSource() {
			public boolean next() {
				// Ends at once, so the report gets no detail rows even when the query returns
				// rows.
				return false;
			}
	    public Object getFieldValue(JRField jrField) {
				// Never reached for rows, since next() is always false.
				return null;
			}
		};
	} // generateJRDataSource

	@Override
	public String getDebugInfo() {
		// pred prvym generovanim model este neexistuje
		return tableModel == null ? null : tableModel.getInfo();
	} // getDebugInfo

}
