/*
 * Lets the user pick tables from a ZIP file and import them into the current schema, either adding
 * to or overwriting existing records. Every change of the file field reloads the table from the
 * ZIP, and each `XmlTable` read is retargeted to `schemaInfo.schema`, so `setData` must run first.
 * `doAfterShow` reads the schema's regular table names into `schemaTables`, which `getRowValues`
 * uses to gray out tables missing from the schema. `doSave` gathers the marked rows' `XmlTable`
 * objects and runs `XmlTableImportZip.importTables` in a cancelable progress worker. The overwrite
 * flag passed to it comes from the mode combo box.
 */
package bellavo.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;

import bellavo.App;
import bellavo.AppResources;
import bellavo.data.SchemaInfo;

import tangram.exception.TngExceptionSql;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngSqlUtilities;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngFileChooser;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;
import tangram.swing.component.field.TngFieldFileOpen;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngProgressableWorker;
import tangram.swing.table.component.TngTable;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTablePanel;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.component.TngTableToolbar;
import tangram.swing.table.model.TngTableModel;
import tangram.swing.table.visualizer.TngTableVisualizerQuantity;
import tangram.swing.valuable.TngValueAdapter;
import tangram.swing.valuable.TngValueEvent;
import tangram.xml.XmlTable;
import tangram.xml.XmlTableImportListenerImpl;
import tangram.xml.XmlTableImportZip;

public class PanelXmlImportSchema extends TngPanel {
	protected static final App app = App.getApp();
	protected static final AppResources appResources = app.getResources();

	private TngConnection conn = appResources.getConn();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabel1 = new TngLabel();
	private TngLabel jLabel2 = new TngLabel();
	/**
	 * Mode selector: index 0 adds records and index 1 overwrites them; `doSave` tests for index 1.
	 */
	private TngComboBox jRezim = new TngComboBox();
	private TngFieldFileOpen jFileZip = new TngFieldFileOpen();
	private TableXmlImport jTablePanel = new TableXmlImport();
	private SchemaInfo schemaInfo;
	/**
	 * Names of the schema's regular tables, refilled by `doAfterShow` and checked per row by
	 * `getRowValues`.
	 */
	private Set<String> schemaTables = new HashSet<String>();

	private static final int IDX_NAME = 0;
	private static final int IDX_COUNT = 1;
	private static final int COLUMNS = 2;
	
	private static final int COL_COUNT_WIDTH = 70;
	

	public PanelXmlImportSchema() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setData(SchemaInfo schemaInfo) {
		this.schemaInfo = schemaInfo;
		
		setTitle(Nat.x("Import tabuliek do schémy %1", schemaInfo.schema));
	}


	private void jbInit() throws Exception {
		setSize(new Dimension(529, 506));
		setLayout(gridBagLayout1);
		setTitle(Nat.x("Import tabuliek"));
		jLabel1.setText(Nat.x("Zdrojový súbor"));
		jLabel1.setLabelFor(jFileZip);
		jLabel2.setText(Nat.x("Režim"));
		jFileZip.setValueCanNull(false);
		jFileZip.fileFilterAddExtension("ZIP súbory", "ZIP");
		// Each value change re-reads the chosen ZIP through `prepareData`.
		jFileZip.addValueListener(new TngValueAdapter() {
			@Override
			public void valueChangedEvery(TngValueEvent e) {
				jTablePanel.tableRefresh();
			}
		});
		
		// The order of these entries matters, because `doSave` passes `getSelectedIndex() == 1` as
		// the overwrite flag.
		jRezim.setModel(new DefaultComboBoxModel<String>(new String[] { Nat.x("pridať záznamy"), Nat.x("prepísať záznamy") }));

		// Mode sits in row 0, the file in row 1, and the table spans both grid columns in row 2
		// with all the extra space.
		this.add(jLabel1,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jFileZip,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
		this.add(jTablePanel,
				new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jLabel2,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		this.add(jRezim,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
	}

	@Override
	public boolean doBeforeShow() {
		File exportDir = new File(appResources.getDirExport());
		TngFileChooser fChooser = jFileZip.getFileChooser();
		fChooser.setDialogTitle(Nat.x("Zdrojový adresár"));
		// The chooser starts in the same export directory the export panel writes to.
		jFileZip.setDefaultDirectory(exportDir);
		jTablePanel.explode();
		return true;
	}

	@Override
	public void doAfterShow() {
		jTablePanel.tableRefresh();

		// read regular schema tables
		try {
			List<String> schemaTablesList = new ArrayList<String>();
			// The set is replaced only after the read succeeds; on an SQL error the previous names
			// stay and the error is shown.
			TngSqlUtilities.readRegularTables(conn, schemaInfo.schema, schemaTablesList);
			schemaTables.clear();
			schemaTables.addAll(schemaTablesList);
		}
		catch (TngExceptionSql e) {
			TngSwing.exceptionShow(e);
		}
	}

	@Override
	public void doValidate(TngValidationError errors) {
		// At least one table row must be marked before importing.
		if (jTablePanel.getTableModel().getCountMarkSelect() <= 0) {
			errors.addError(jTablePanel.getTable(), Nat.x("Nezvolili ste žiadne tabuľky"));
		}
	}

	@Override
	public boolean doSave() {
		final File fileZip = jFileZip.getFileDef(null);
		
		try {
			TngProgressableWorker w = new TngProgressableWorker(Nat.x("Import tabuliek")) {
		    	@Override
		    	public void compute() throws Exception {
					List<XmlTable> xmlTables = new ArrayList<XmlTable>();

					// iterate through checked rows and import checked tables
					TngTableModel model = jTablePanel.getTableModel();
					Iterator<Integer> iter = model.getIteratorMarkSelect();
					while (iter.hasNext()) {
						int ir = iter.next().intValue();
						int row = model.getTabularRow(ir);
						
						Object tableName = model.getObject(row, IDX_NAME);
						if (tableName == null) {
							continue;
						}

						// The model row indexes `tablesDatas` directly, because rows are built
						// from that list in order.
						xmlTables.add(jTablePanel.tablesDatas.get(row));
					}
	
					// Arguments are the ZIP, the chosen tables, the overwrite flag, the
					// connection, a fresh listener, and the worker itself for progress.
					XmlTableImportZip.importTables(fileZip, xmlTables, jRezim.getSelectedIndex() == 1, conn, new XmlTableImportListenerImpl(), this);
	
						TngSwing.msgOK(Nat.x("Import tabuliek do schémy %1 zo súboru %2 prebehol úspešne", schemaInfo.schema, fileZip));		    		
					}
		    };
			w.setProgressCancelable(true);
			w.start();
			
			// True as soon as the worker is started; false only when creating or starting it
			// throws.
			return true;
		}
		catch (Exception e) {
			TngUtilities.errorLog(Nat.nox("Chyba pri importe tabuliek do schémy %1 zo súboru %2:", schemaInfo.schema, fileZip) + "\n" + e);
			TngSwing.exceptionShow(Nat.x("Chyba pri importe tabuliek do schémy %1 zo súboru %2", schemaInfo.schema, fileZip), e);
		}
		return false;
	}

	
	public class TableXmlImport extends TngTablePanel {
		private List<XmlTable> tablesDatas = new ArrayList<XmlTable>();

		@Override
		protected TngTable tableInitialize() {
			TngTable table = new TngTable() {
				@Override
				public void refreshAndReset() {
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
					// With no file chosen, the list stays empty and the table shows no rows.
					tablesDatas.clear();
					
					File fileZip = jFileZip.getFileDef(null);
					if (fileZip != null) {
						XmlTableImportZip.getXmlTables(fileZip, tablesDatas);
					}
					
					// correct internal schema information, embedded double quotes are doubled
					for (XmlTable tableDatas : tablesDatas) {
						tableDatas.schema = schemaInfo.schema;
						tableDatas.sqlTable = "\"" + String.valueOf(tableDatas.schema).replace("\"", "\"\"") + "\"" + "." + "\"" + String.valueOf(tableDatas.name).replace("\"", "\"\"") + "\"";  
					}

					this.countRows = tablesDatas.size();
				}

				@Override
				protected void getRowValues(TngTableRow r) {
					super.getRowValues(r);
					
					r.values[IDX_NAME] = tablesDatas.get(r.irow).name;
					// The count comes from the ZIP's `rows` value, so no database query or
					// asynchronous load is needed here.
					r.values[IDX_COUNT] = (tablesDatas.get(r.irow).rows);

					// highlight missing tables in gray
					if (!schemaTables.contains(r.values[IDX_NAME])) {
						r.foregroundColor = Color.GRAY;
					}
				}
			};

			TngTableColumn[] c = new TngTableColumn[COLUMNS];
			c[IDX_NAME] = new TngTableColumn(Nat.x("Názov tabuľky"), "TABLE_NAME");
			c[IDX_COUNT] = new TngTableColumn(Nat.x("Záznamy"), new TngTableVisualizerQuantity());

			model.setColumns(c);
			return model;
		}
	
		@Override
		protected TngTableToolbar toolbarInitialize() {
			TngTableToolbar toolbar = new TngTableToolbar();
	
			// hide/disable unused buttons
			int[] disabledButtons = { 1, 2, 3, 7, 4, 5, 8, 11 };
			for (int disabledButton : disabledButtons) {
				TngButton button = toolbar.getButton(disabledButton);
				button.setEnabled(false);
				button.setVisible(false);
			}
	
			return toolbar;
		}
	}
}
