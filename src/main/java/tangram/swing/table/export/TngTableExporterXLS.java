/*
 * Writes the table into a spreadsheet through TngXlsWorkbook, using raw cell values rather than
 * rendered text. processBefore hands the workbook the file and column titles and creates the first
 * sheet with a header. processTableRows is overridden to write each row's values into cells by
 * type, starting a new sheet when the current one fills. processAfter auto-sizes the columns and
 * writes the workbook. Because rows are written directly here, the base class's render, transform
 * and processTableRowValues steps are not used.
 */
package tangram.swing.table.export;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import tangram.library.TngXlsWorkbook;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableRow;

public class TngTableExporterXLS extends TngTableExporter {
    
    private TngXlsWorkbook workbook = new TngXlsWorkbook();
    /**
     * sheetNumber is pre-incremented, so the first sheet is number 1. rowNumber counts the data
     * rows written to the current sheet.
     */
    private int sheetNumber = 0;
    private int rowNumber = 0;
    private Sheet sheet;
    
    @Override
    protected void processBefore() throws Exception {
        TngTableColumn[] tableColumns = getTableColumns();
        String[] tableColumnsNames = new String[tableColumns.length];
        int colCount = tableColumns.length;
        for (int col = 0; col < colCount; col++) {
            tableColumnsNames[col] = tableColumns[col].title;
        }
        workbook.setData(this.getFile(), tableColumnsNames);
        sheet = workbook.createSheetWithHeader(++sheetNumber);
    }
    
    @Override
    protected void processTableRows() throws Exception {
        int rowsCount = getTableRowCount();
        progressMax(rowsCount);
        for (int row = 0; row < rowsCount; row++) {
            progressActual(row + 1);
            // in non-SXSSF mode a new sheet is started after 32766 data rows; row 0 holds the header
            if (!workbook.isSXSSF() && rowNumber == 32766) {
                sheet = workbook.createSheetWithHeader(++sheetNumber);
                rowNumber = 0;
            }
            TngTableRow tableRow = getTableModel().getRow(row);
            // The +1 offset leaves row 0 for the header. In non-SXSSF mode, table row 32767
            // therefore starts sheet 2 and lands in its row 1.
            Row sheetRow = sheet.createRow(rowNumber + 1);
            // Cells follow the row's own value count rather than the column count.
            for (int col = 0; col < tableRow.values.length; col++) {
                Cell cell = sheetRow.createCell(col);
                workbook.setCellValueByType(cell, tableRow.values[col]);
            }
            rowNumber++;
        }
    }
    
    @Override
    protected void processAfter() throws Exception {
        workbook.autoSizeSheetsColumns();
        workbook.write();
    }

}
