/*
 * Lets the user choose tables of one schema and export them into a ZIP file. `setData` must run
 * before the table loads, because `prepareData`, the title and the `doSave` messages all read
 * `schemaInfo`. `doBeforeShow` points the file chooser at the export directory, and `doAfterShow`
 * refreshes the table. Refreshing fills `tablesDatas` with one `XmlTable` per row, and each row's
 * record count is then fetched with a separate asynchronous `count(*)` query. `doSave` collects
 * the `XmlTable` of each marked row and hands them to `XmlTableExportZip.exportTables` inside a
 * cancelable progress worker.
 */
package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

import bellavo.App;
import bellavo.AppResources;
import bellavo.data.SchemaInfo;

import tangram.exception.TngExceptionSql;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.component.TngFileChooser;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;
import tangram.swing.component.field.TngFieldFileSave;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngProgressableWorker;
import tangram.swing.table.component.TngTable;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTablePanel;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.component.TngTableToolbar;
import tangram.swing.table.model.TngTableModel;
import tangram.swing.table.visualizer.TngTableVisualizerQuantity;
import tangram.xml.XmlTable;
import tangram.xml.XmlTableExportZip;

public class PanelXmlExportTable extends TngPanel {
	protected static final App app = App.getApp();
	protected static final AppResources appResources = app.getResources();

	/**
	 * One connection serves the table listing, the per-row count queries and the export itself.
	 */
	private TngConnection conn = appResources.getConn();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabel1 = new TngLabel();
	private TngFieldFileSave jZipFile = new TngFieldFileSave();
	private TableXmlExport jTablePanel = new TableXmlExport();
	/**
	 * Null until `setData` is called.
	 */
	private SchemaInfo schemaInfo;

	/**
	 * Positions in each row's `values` array and in the column array built by `modelInitialize`;
	 * `COLUMNS` sizes that array.
	 */
	private static final int IDX_NAME = 0;
	private static final int IDX_COUNT = 1;
	private static final int COLUMNS = 2;
	
	/**
	 * Fixed pixel width for the record-count column.
	 */
	private static final int COL_COUNT_WIDTH = 70;
	
	
	public PanelXmlExportTable() {
		super();
		// A layout failure is printed rather than thrown, so the panel is still constructed.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setData(SchemaInfo schemaInfo) {
		this.schemaInfo = schemaInfo;
		
		setTitle(Nat.x("Export tabuliek schémy %1", schemaInfo.schema));
	}

	/**
	 * The label and file field share row 0; the table spans both grid columns in row 1 and takes
	 * all extra space through its 1.0 weights.
	 */
	private void jbInit() throws Exception {
		setSize(new Dimension(529, 506));
		setLayout(gridBagLayout1);
		setTitle(Nat.x("Export tabuliek"));
		jLabel1.setText(Nat.x("Cieľový súbor"));
		jLabel1.setLabelFor(jZipFile);
		jZipFile.setValueCanNull(false);
		jZipFile.fileFilterAddExtension("ZIP súbory", "ZIP");

		this.add(jLabel1,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jZipFile,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jTablePanel,
				new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public boolean doBeforeShow() {
		File exportDir = new File(appResources.getDirExport());
		TngFileChooser fChooser = jZipFile.getFileChooser();
		fChooser.setDialogTitle(Nat.x("Cieľový adresár"));
		jZipFile.setDefaultDirectory(exportDir);
		jTablePanel.explode();
		return true;
	}

	@Override
	public void doAfterShow() {
		jTablePanel.tableRefresh();
	}

	@Override
	public void doValidate(TngValidationError errors) {
		// At least one table row must be marked before saving.
		if (jTablePanel.getTableModel().getCountMarkSelect() <= 0) {
			errors.addError(jTablePanel.getTable(), Nat.x("Nezvolili ste žiadne tabuľky"));
		}
	}

	@Override
	public boolean doSave() {
		final File fileZip = jZipFile.getFileDef(null);
		
		try {
			// Inside `compute`, `this` is the worker rather than the panel, and it is passed to
			// `exportTables` as its progress argument.
			TngProgressableWorker w = new TngProgressableWorker(Nat.x("Export tabuliek")) {
		    	@Override
		    	public void compute() throws Exception {					
					List<XmlTable> xmlTables = new ArrayList<XmlTable>();

					// iterate through the rows and export checked tables
					TngTableModel model = jTablePanel.getTableModel();
					Iterator<Integer> iter = model.getIteratorMarkSelect();
					while (iter.hasNext()) {
						int ir = iter.next().intValue();
						// The converted row indexes `tablesDatas` directly, because `prepareData`
						// sets `countRows` to the list size and `getRowValues` reads the list at
						// `r.irow`.
						int row = model.getTabularRow(ir);
						
						Object tableName = model.getObject(row, IDX_NAME);
						if (tableName == null) {
							continue;
						}

						xmlTables.add(jTablePanel.tablesDatas.get(row));
					}
					
					XmlTableExportZip.exportTables(xmlTables, conn, fileZip, this);
	
					// Reached only when `exportTables` returns without throwing.
					TngSwing.msgOK(Nat.x("Export tabuliek schémy %1 do súboru %2 prebehol úspešne", schemaInfo.schema, fileZip));
		    	}
		    };
			w.setProgressCancelable(true);
			w.start();
		}
		catch (Exception e) {
			// Handles exceptions raised while creating or starting the worker, logging them and
			// showing them to the user.
			TngUtilities.errorLog(Nat.nox("Chyba pri exporte tabuliek schémy %1 do súboru %2:", schemaInfo.schema, fileZip) + "\n" + e);
			TngSwing.exceptionShow(Nat.x("Chyba pri exporte tabuliek schémy %1 do súboru %2", schemaInfo.schema, fileZip), e);
		}
		return false;
	}


	/**
	 * Lists the schema's tables; `tablesDatas` keeps row order and is read by the outer `doSave`.
	 */
	public class TableXmlExport extends TngTablePanel {
		private List<XmlTable> tablesDatas = new ArrayList<XmlTable>();

		@Override
		protected TngTable tableInitialize() {
			TngTable table = new TngTable() {
				@Override
				public void refreshAndReset() {
					// The count column's width is reapplied after every reset, while
					// `AUTO_RESIZE_ALL_COLUMNS` lets the name column take the remaining width.
					super.refreshAndReset();
					
					// keep the count column at a fixed width
					this.getColumnModel().getColumn(IDX_COUNT).setMinWidth(COL_COUNT_WIDTH);
					this.getColumnModel().getColumn(IDX_COUNT).setMaxWidth(COL_COUNT_WIDTH);
					this.getColumnModel().getColumn(IDX_COUNT).setPreferredWidth(COL_COUNT_WIDTH);
				}
			};
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			return table;
		}

		@Override
		public TngTableModel modelInitialize() {
			TngTableModel model = new TngTableModel() {
				@Override
				protected void prepareData() throws Exception {
					// The list is cleared first, so if reading throws, the table shows no rows.
					tablesDatas.clear();

					// read xml tables
					XmlTableExportZip.getSchemaXmlTables(conn, schemaInfo.schema, schemaInfo.template, schemaInfo.version, tablesDatas);
					
					this.countRows = tablesDatas.size();
				}

				@Override
				protected void getRowValues(TngTableRow r) {
					super.getRowValues(r);
					// Only the name is filled here; the count is filled by `getAsync`.
					r.values[IDX_NAME] = tablesDatas.get(r.irow).name;
				}

				@Override
				protected void getRowValuesAsync(TngTableRow r) {
					super.getRowValuesAsync(r);

					// get count value asynchronously
					getAsync(r);
				}
			};

			TngTableColumn[] c = new TngTableColumn[COLUMNS];
			c[IDX_NAME] = new TngTableColumn(Nat.x("Názov tabuľky"), "TABLE_NAME");
			c[IDX_COUNT] = new TngTableColumn(Nat.x("Záznamy"), new TngTableVisualizerQuantity());

			// Asynchronous loading makes the model call `getRowValuesAsync`, which fills the count
			// column.
			model.setAsyncLoad(true);
			model.setColumns(c);
			return model;
		}

		@Override
		protected TngTableToolbar toolbarInitialize() {
			TngTableToolbar toolbar = new TngTableToolbar();
	
			// hide/disable unused buttons
			int[] disabledButtons = { 1, 2, 3, 7, 4, 5, 8, 11 };
			// Each listed toolbar button is both disabled and hidden.
			for (int disabledButton : disabledButtons) {
				TngButton button = toolbar.getButton(disabledButton);
				button.setEnabled(false);
				button.setVisible(false);
			}
	
			return toolbar;
		}

		/**
		 * Counts one table's rows, leaving the count empty when the name is null or the query
		 * fails (the failure is logged). Quoting turns schema `my"s` and table `T` into
		 * `"my""s"."T"`.
		 */
		private void getAsync(TngTableRow r) {
			if (r.values[IDX_NAME] != null) {
				try {
					// quoted identifiers, embedded double quotes are doubled
					r.values[IDX_COUNT] =
						conn.queryInt("select count(*) from " + "\"" + String.valueOf(schemaInfo.schema).replace("\"", "\"\"") + "\"" + "." + "\"" + String.valueOf(r.values[IDX_NAME]).replace("\"", "\"\"") + "\"");
				}
				catch (TngExceptionSql e) {
					TngUtilities.exceptionLog(e);
				}
			}
		}
	}
}
