/*
 * Base class for table exporters: it holds the target file and table model and runs a fixed export
 * sequence on a TngProgressableWorker. export starts the worker, whose compute calls exportInner:
 * processBefore, then processTableRows, then processAfter, and processFinally whether or not a
 * step failed. For each row, the cell values are rendered to text through their columns, rewritten
 * by transformTableRowValue and passed to processTableRowValues. Every hook here does nothing, so
 * each format overrides only the steps it needs. setFile and setTableModel must be called before
 * export.
 */
package tangram.swing.table.export;

import java.awt.Dimension;
import java.io.File;
import java.math.BigDecimal;

import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.swing.panel.TngProgressableWorker;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.model.TngTableModel;

public class TngTableExporter {
    
    /**
     * Set only by export. The progress helpers dereference it, so calling exportInner or the hooks
     * without going through export would hit a null worker.
     */
    private TngProgressableWorker worker;
    
    private File file;
    private TngTableModel tableModel;
    
    public void setFile(File file) {
        this.file = file;
    }
    
    public File getFile() {
        return file;
    }
    
    public void setTableModel(TngTableModel tableModel) {
        this.tableModel = tableModel;
    }
    
    public TngTableModel getTableModel() {
        return tableModel;
    }
    
    protected int getTableRowCount() {
        return getTableModel().getRowCount();
    }
    
    protected TngTableColumn[] getTableColumns() {
        return getTableModel().getColumns();
    }
    
    /**
     * A new worker is created on each call, and the export itself runs inside its compute method.
     */
    public void export() throws Exception {
        worker = new TngProgressableWorker(Nat.x("Prebieha export údajov, čakajte, prosím...")) {
            
            @Override
            public void compute() throws Exception {
                exportInner();
            }
            
        };
        worker.start();
    }
    
    protected void exportInner() throws Exception {
        try {
            progressDesc(Nat.x("Príprava zápisu údajov"));
            processBefore();
            progressDesc(Nat.x("Zápis údajov"));
            processTableRows();
            progressDesc(Nat.x("Ukončovanie zápisu údajov"));
            processAfter();
        } finally {
            progressDesc(Nat.x("Finalizácia exportu"));
            processFinally();
        }
    }
    
    protected void processBefore() throws Exception {
    }
    
    protected void processAfter() throws Exception {
    }
    
    protected void processFinally() throws Exception {
    }
    
    /**
     * The progress maximum is the row count and the progress value is one-based, so the last row
     * reaches the maximum. For example, 3 rows report 1, 2 and 3 against a maximum of 3.
     */
    protected void processTableRows() throws Exception {
        int rowsCount = getTableRowCount();
        progressMax(rowsCount);
        for (int row = 0; row < rowsCount; row++) {
            progressActual(row + 1);
            TngTableRow tableRow = getTableModel().getRow(row);
            String[] renderedTableRowValues = getRenderedTableRowValues(tableRow);
            String[] transformedTableRowValues = transformTableRowValues(renderedTableRowValues);
            processTableRowValues(transformedTableRowValues);
        }
    }
    
    /**
     * The column count comes from the column array, and tableRow.values is read at the same
     * indexes. Each row must therefore hold at least as many values as there are columns.
     */
    protected String[] getRenderedTableRowValues(TngTableRow tableRow) throws Exception {
        TngTableColumn[] tableColumns = getTableColumns();
        int colCount = tableColumns.length;
        String[] renderedTableRowValues = new String[colCount];
        Object[] tableRowValues = tableRow.values;
        for (int col = 0; col < colCount; col++) {
            renderedTableRowValues[col] = getRenderedTableRowColumnValue(col, tableRowValues[col]);
        }
        return renderedTableRowValues;
    }
    
    /**
     * This default renders tableRowValue through the column and returns its renderString.
     * Subclasses may use tableRowValue directly, as the DBF exporter does for booleans.
     */
    protected String getRenderedTableRowColumnValue(int tableColumnIndex, Object tableRowValue) throws Exception {
        TngTableColumn tableColumn = getTableColumns()[tableColumnIndex];
        // Rendering works through shared state on the column object: renderValue is set,
        // prepareRender fills renderString, and only then is renderString read. Reversing these
        // steps would return the text of the previous cell.
        tableColumn.renderValue = tableRowValue;
        tableColumn.prepareRender();
        return tableColumn.renderString;
    }
    
    protected String[] transformTableRowValues(String[] tableRowValues) throws Exception {
        TngTableColumn[] tableColumns = getTableColumns();
        int colCount = tableColumns.length;
        String[] transformedTableRowValues = new String[colCount];
        // The output array is sized by the column count, but the loop follows the input length.
        // With the default rendering these two are equal.
        for (int col = 0; col < tableRowValues.length; col++) {
            TngTableColumn tableColumn = tableColumns[col];
            transformedTableRowValues[col] = transformTableRowValue(tableColumn, tableRowValues[col]);
        }
        return transformedTableRowValues;
    }
    
    protected String transformTableRowValue(TngTableColumn tableColumn, String tableRowValue) throws Exception {
        return tableRowValue;
    }
    
    protected void processTableRowValues(String[] transformedTableRowValues) throws Exception {
    }
    
    protected void progressDesc(String progressDesc) {
        this.worker.setProgressStatus(progressDesc);
    }
    
    protected void progressMax(int progressMax) {
        this.worker.setProgressMax(progressMax);
    }
    
    protected void progressActual(int progressActual) {
        this.worker.setProgressValue(progressActual);
    }
    
    /**
     * For numbers height is the largest fractional digit count and width the largest integer digit
     * count plus height; for text width is the largest text length. Columns not found by name give
     * 0x0. The numeric test uses the passed column's type.
     */
    protected Dimension resolveDimensionByModel(TngTableColumn tableColumn) {
        Dimension dim = new Dimension(0, 0);
        // The column is looked up by name in this exporter's own column array, while the numeric
        // test below uses the type of the column passed in.
        int columnIndex = TngTableColumn.findByName(getTableColumns(), tableColumn.name);
        if (columnIndex == -1) {
            return dim;
        }
        if (tableColumn.type.isNumeric()) {
            return resolveDimensionByModelNumeric(columnIndex);
        } else {
            return resolveDimensionByModelNonNumeric(columnIndex);
        }
    }
    
    /**
     * Each non-null, non-empty value is parsed from its toString, and trailing zeros are stripped
     * so that 1.50 counts as scale 1. For example, -120.5 gives precision 4 and scale 1, which is
     * 3 integer digits; 7.25 gives 1 integer digit and scale 2. The result is width 3, height 2,
     * and finally width 5. The sign is not counted.
     */
    private Dimension resolveDimensionByModelNumeric(int columnIndex) {
        Dimension dim = new Dimension(0, 0);
        TngTableModel tableModel = getTableModel();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Object value = tableModel.getObject(i, columnIndex);
            if (value != null) {
                String valueStr = value.toString();
                if (!TngUtilities.isEmpty(valueStr)) {
                    BigDecimal valueDecimal = TngUtilities.stringToNumber(valueStr);
                    if (valueDecimal != null) {
                        BigDecimal valueDecimalNoZero = valueDecimal.stripTrailingZeros();
                        int precision = valueDecimalNoZero.precision();
                        int scale = valueDecimalNoZero.scale();
                        // stripTrailingZeros can produce a negative scale. For example, 1200
                        // becomes unscaled value 12 with scale -2 and precision 2. This branch
                        // turns that into precision 4 and scale 0, so it counts as 4 integer
                        // digits.
                        if (scale < 0) {
                            precision = precision - scale;
                            scale = 0;
                        }
                        if (precision - scale > dim.width) {
                            dim.width = precision - scale;
                        }
                        if (scale > dim.height) {
                            dim.height = scale;
                        }
                    }
                }
            }
        }
        // Until this line the width holds only integer digits; adding the largest scale makes it
        // the total digit count.
        dim.width += dim.height;
        return dim;
    }
    
    /**
     * Only width is set, to the longest non-empty rendered text; height stays 0.
     */
    private Dimension resolveDimensionByModelNonNumeric(int columnIndex) {
        Dimension dim = new Dimension(0, 0);
        TngTableModel tableModel = getTableModel();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Object value = tableModel.getObject(i, columnIndex);
            if (value != null) {
                // Lengths are measured on the rendered text, as the exporters write it, not on the
                // raw value. This reuses the same shared render state on the column as the row
                // export does.
                TngTableColumn tableColumn = getTableColumns()[columnIndex];
                tableColumn.renderValue = value;
                tableColumn.prepareRender();
                String valueStr = tableColumn.renderString;
                if (!TngUtilities.isEmpty(valueStr)) {
                    int valueStrLen = valueStr.length();
                    if (valueStrLen > dim.width) {
                        dim.width = valueStrLen;
                    }
                }
            }
        }
        return dim;
    }
    
}
