package tangram.library;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Spreadsheet file written through Apache POI: a file ending in .xlsx is written as a streamed
 * SXSSF workbook, any other as an .xls (HSSF) workbook. Every sheet starts with a bold header row.
 */
public class TngXlsWorkbook {

    private File file;
    private String[] columnTitles;
    private Workbook workbook;
    private CellStyle styleHeader;
    private CellStyle styleDate;
    private List<Sheet> sheets = new ArrayList<Sheet>();

    public TngXlsWorkbook() {
    }

    /**
     * Sets the target file and the header titles and creates an empty workbook for the file type.
     */
    public void setData(File file, String[] columnTitles) {
        this.file = file;
        this.columnTitles = columnTitles;
        this.sheets.clear();
        // format podla pripony suboru
        workbook = file.getName().toLowerCase().endsWith(".xlsx") ? new SXSSFWorkbook() : new HSSFWorkbook();
        // styly len raz, xls ich pozna obmedzeny pocet
        Font fontBold = workbook.createFont();
        fontBold.setBold(true);
        styleHeader = workbook.createCellStyle();
        styleHeader.setFont(fontBold);
        styleDate = workbook.createCellStyle();
        styleDate.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("d.m.yyyy"));
    }

    public boolean isSXSSF() {
        return workbook instanceof SXSSFWorkbook;
    }

    /**
     * Adds the sheet "Hárok n" (n counted from 1) with the column titles in row 0.
     */
    public Sheet createSheetWithHeader(int sheetNumber) {
        Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(Nat.x("Hárok %1", sheetNumber)));
        if (sheet instanceof SXSSFSheet) {
            // riadky sa priebezne zapisuju na disk, sirky stlpcov treba sledovat od zaciatku
            ((SXSSFSheet)sheet).trackAllColumnsForAutoSizing();
        }
        Row row = sheet.createRow(0);
        for (int col = 0; col < columnTitles.length; col++) {
            Cell cell = row.createCell(col);
            cell.setCellValue(columnTitles[col]);
            cell.setCellStyle(styleHeader);
        }
        sheet.createFreezePane(0, 1);
        sheets.add(sheet);
        return sheet;
    }

    /**
     * Numbers as numbers, dates with a date format, booleans as booleans, anything else as text
     * (cut to the cell limit); null leaves the cell blank.
     */
    public void setCellValueByType(Cell cell, Object value) {
        if (value == null) {
            cell.setBlank();
        } else if (value instanceof Number) {
            cell.setCellValue(((Number)value).doubleValue());
        } else if (value instanceof Date) {
            cell.setCellValue((Date)value);
            cell.setCellStyle(styleDate);
        } else if (value instanceof Boolean) {
            cell.setCellValue(((Boolean)value).booleanValue());
        } else {
            cell.setCellValue(TngUtilities.strLeft(value.toString(), SpreadsheetVersion.EXCEL2007.getMaxTextLength()));
        }
    }

    public void autoSizeSheetsColumns() {
        for (Sheet sheet : sheets) {
            for (int col = 0; col < columnTitles.length; col++) {
                sheet.autoSizeColumn(col);
            }
        }
    }

    /**
     * Writes the workbook to the file and releases it (SXSSF also deletes its temporary files).
     */
    public void write() throws Exception {
        try (OutputStream os = new FileOutputStream(file)) {
            workbook.write(os);
        } finally {
            if (isSXSSF()) {
                ((SXSSFWorkbook)workbook).dispose();
            }
            workbook.close();
        }
    }

}
