/*
 * Runs a filtered Jasper report over a table with a code and a name column. setData supplies the
 * connection, table name and description. The base class's doBeforeShow then calls the setParams,
 * setOrders, setWheres and setParamsMap hooks here. Each generation calls generateJRDataSource,
 * which builds one SQL table model, applies the current where and order expressions, refreshes it
 * and wraps its rows so fields "Kod" and "Nazov" read columns 0 and 1. The model is kept across
 * generations and closed on cancel.
 */
package tangram.reports;

import java.io.File;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRField;

import tangram.filter.item.TngFilterItemString;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngOrderNamed;
import tangram.library.TngUtilities;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnSql;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.model.TngTableModelSql;

public class TngReportViewerCis extends TngReportViewerFiltered {

	/**
	 * Set by setData and read by the hooks and the table model, so setData must run before the
	 * viewer is shown.
	 */
	protected TngConnection conn;
	protected String tableName;
	protected String tableDesc;

	/**
	 * Null until the first generation, then reused; getDebugInfo and closeTableModel check for
	 * null.
	 */
	private TngTableModelSql tableModel;

	public TngReportViewerCis() {
		this(false);
	}

	public TngReportViewerCis(boolean filterOnShow) {
		super(filterOnShow);
	}

	@Override
	public boolean doCancel() throws Exception {
		// Closes the SQL model only if a report was generated; returns true in every case.
		closeTableModel();
		return true;
	} // cancel

	/**
	 * Call before the viewer is shown: the set* hooks, the table model, the mail subject and the
	 * debug info read these values.
	 */
	public void setData(TngConnection conn, String tableName, String tableDesc) {
		this.conn = conn;
		this.tableName = tableName;
		this.tableDesc = tableDesc;
	} // setData

	private void generateTableModel() {
		// Returning early keeps the same model, so the connection, columns and table are set once;
		// filter and order are overwritten on every generation.
		if (tableModel != null) return;
		tableModel = new TngTableModelSql();
		tableModel.setConnection(conn);
		TngTableColumn[] c = new TngTableColumn[2];
		// Column "xx" is index 0 and "nazov" index 1; getFieldValue below depends on this order.
		c[0] = new TngTableColumnSql(Nat.x("Kód"), "xx");
		c[1] = new TngTableColumnSql(Nat.x("Názov"), "nazov");
		tableModel.setColumns(c);
		tableModel.setSqlTables(tableName);
		// Only initial values: generateJRDataSource replaces the filter and order from params
		// before each refresh.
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

		// On a failed refresh null is returned and passed on to fillReport as the data source.
		if (!tableModel.refreshSafe()) return null;
		return new JRDataSource() {
			// The row count is taken once when the source is created.
			int count = tableModel.getRowCount();
			int rowIndex = -1;
			TngTableRow row = null;

			public boolean next() {
				// rowIndex starts at -1, so with count 3 next() returns true for rows 0, 1 and 2
				// and false on the fourth call.
				rowIndex++;
				if (rowIndex >= count) return false;
				row = tableModel.getRow(rowIndex);
				return true;
			}

	    public Object getFieldValue(JRField jrField) {
				// Matching is case-sensitive; any other field name yields null.
				if (jrField.getName().equals("Kod")) {
					return row.values[0];
				}
				else if (jrField.getName().equals("Nazov")) {
					return row.values[1];
				}
				return null;
			}
		};
	} // generateJRDataSource

  @Override
  protected void buttonMailPressed() {
		if (!isJasperEmpty()) {
			// Subject example: tableDesc "Units" and tableName "unit" give "Units (UNIT)"; nothing
			// is sent while no report exists.
			sendMail(null, tableDesc + " (" + tableName.toUpperCase() + ")", Nat.x("Viď príloha"), null, null);
    }
	}

	@Override
	protected void setWheres() {
		wheres.setLabel(tableDesc + " - " + Nat.x("filter"));
		// The filter names XX and NAZOV refer to the same SQL columns as the model's "xx" and
		// "nazov".
		wheres.add(new TngFilterItemString("XX", Nat.x("Kód"), false));
		wheres.add(new TngFilterItemString("NAZOV", Nat.x("Názov"), false));
	} // setWheres

	@Override
	protected void setOrders() {
		// Replaces the empty array that jasperOrders created before calling this hook.
		orders = new TngOrderNamed[2];
		orders[0] = new TngOrderNamed("A) " + Nat.x("Kód"), "XX");
		orders[1] = new TngOrderNamed("B) " + Nat.x("Názov"), "NAZOV");
	} // setOrders

	@Override
	protected void setParams() {
		// Reads conn, so this hook also needs setData to have run first.
		params.variantOperator = new TngReportVariantOperatorParams(conn);
		params.prefix = "cis_opis";
		params.variantControlEnabled = true;
		params.defaultReportFile = new TngReportFile(new File("reports/cis_opis.jasper"));
	} // setParams

	@Override
	protected void setParamsMap() {
		paramsMap.put("TABLE", tableDesc);

		// Joins params.note and params.whereDescription with ", "; jasperCreate rebuilds the map
		// before each fill, so the text follows the latest filter.
		paramsMap.put("POZNAMKA", TngUtilities.strExt(params.note, ", ", params.whereDescription));
	} // setParamsMap

	@Override
	public String getDebugInfo() {
		// pred prvym generovanim model este neexistuje
		return tableModel == null ? null : tableModel.getInfo();
	} // getDebugInfo

}
