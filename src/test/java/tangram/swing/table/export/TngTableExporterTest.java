/*
 * Checks that each TngTableExportType writes a model's shown values into its own file format.
 * model(columns, data) builds an in-memory TngTableModel whose prepareData and getRowValues read
 * from a fixed array. export sends that model through the type's exporter into a file under the
 * temporary directory. The CSV, TDF and DBF tests read the written text or bytes back and compare
 * them with the rendered values, including a decorated column and visualized numbers, dates and
 * flags. The XLS and XLSX tests open the workbook and compare typed cells.
 */
package tangram.swing.table.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import tangram.library.TngUtilities;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.model.TngTableModel;
import tangram.swing.table.visualizer.TngTableVisualizerBoolean;
import tangram.swing.table.visualizer.TngTableVisualizerDate;
import tangram.swing.table.visualizer.TngTableVisualizerQuantity;

/** Runs under a display (xvfb-run -a): export() shows its progress dialog. */
class TngTableExporterTest {

    /**
     * A date with no time part, so the date cell of a workbook can be compared to the millisecond.
     */
    private static final Timestamp DATE = Timestamp.valueOf("2024-01-31 00:00:00");
    /**
     * The expected texts are built with dateToStr, so no test depends on a fixed date format.
     */
    private static final String SHOWN_DATE = TngUtilities.dateToStr(DATE);

    @TempDir
    Path dir;

    /** Grid as TablePanelUser builds it: a text column, a decorated code column, a quantity, a date, a flag. */
    private static TngTableModel model() {
        TngTableColumn[] c = new TngTableColumn[5];
        c[0] = new TngTableColumn("Názov");
        // Only the value T gets the suffix, so row 1 shows the 21-character text "T-používateľ
        // Tangramu" (1+1+10+1+8), while the null of row 2 stays empty; this length is what the TDF
        // and DBF widths are checked against.
        c[1] = new TngTableColumn("Typ účtu") {
            @Override
            public void prepareRender() {
                super.prepareRender();
                if ("T".equals(renderString)) {
                    renderString = renderString + "-používateľ Tangramu";
                }
            }
        };
        c[2] = new TngTableColumn("Suma", new TngTableVisualizerQuantity());
        c[3] = new TngTableColumn("Dátum", new TngTableVisualizerDate());
        c[4] = new TngTableColumn("Áno", new TngTableVisualizerBoolean());
        // Row 2 puts null in every column except the text, so each format's output for empty
        // values is checked as well.
        return model(c, new Object[][] {
            {"čaj, káva", "T", new BigDecimal("-120.5"), DATE, "A"},
            {"voda", null, new BigDecimal("7.25"), null, null}});
    }

    private static TngTableModel model(TngTableColumn[] columns, Object[][] data) {
        TngTableModel model = new TngTableModel() {
            @Override
            protected void prepareData() {
                // The row count comes from the array; getRowValues copies r.values.length entries,
                // so each data row must be at least as long as the column list, or arraycopy
                // throws.
                countRows = data.length;
            }

            @Override
            protected void getRowValues(TngTableRow r) {
                System.arraycopy(data[r.irow], 0, r.values, 0, r.values.length);
            }
        };
        model.setColumns(columns);
        // Loads the rows before the exporter reads the model.
        model.refreshSafe();
        return model;
    }

    private File export(TngTableExportType type, TngTableModel model) throws Exception {
        TngTableExporter exporter = type.getExporter();
        // The file extension comes from the type, and the tests read back the path that getFile
        // returns.
        exporter.setFile(dir.resolve("grid." + type.getExtension()).toFile());
        exporter.setTableModel(model);
        exporter.export();
        return exporter.getFile();
    }

    @Test
    void csvHoldsTheShownValuesOfEveryRow() throws Exception {
        // Texts are quoted, while numbers and dates are not; fields are split by semicolons, nulls
        // stay empty and the flag A is shown as a check mark. The file is read with the default
        // charset, the same one the export is expected to use.
        List<String> lines = Files.readAllLines(export(TngTableExportType.CSV, model()).toPath(), Charset.defaultCharset());
        assertEquals(List.of(
            "\"čaj, káva\";\"T-používateľ Tangramu\";-120.5;" + SHOWN_DATE + ";\u2713",
            "\"voda\";;7.25;;"), lines);
    }

    @Test
    void csvDoublesAQuoteInsideAText() throws Exception {
        // A quote inside a text is doubled, and a semicolon inside the quoted text needs no
        // escape.
        TngTableModel model = model(new TngTableColumn[] {new TngTableColumn("Meno"), new TngTableColumn("Pracovisko")},
            new Object[][] {{"Ján \"Jano\" Novák", "Sklad; 2. poschodie"}});
        List<String> lines = Files.readAllLines(export(TngTableExportType.CSV, model).toPath(), Charset.defaultCharset());
        assertEquals(List.of("\"Ján \"\"Jano\"\" Novák\";\"Sklad; 2. poschodie\""), lines);
    }

    @Test
    void tdfDescribesColumnsWideEnoughForTheirValues() throws Exception {
        List<String> lines = Files.readAllLines(export(TngTableExportType.TDF, model()).toPath(), Charset.defaultCharset());
        assertEquals(";NÁZOV,TYP_ÚČTU,SUMA,DÁTUM,ÁNO", lines.get(0));
        assertTrue(lines.get(2).matches(";\\s+TYP_ÚČTU\\s+Char21"), lines.get(2));
        assertTrue(lines.get(3).matches(";\\s+SUMA\\s+Number5,2"), lines.get(3));
        assertTrue(lines.get(4).matches(";\\s+DÁTUM\\s+Date" + SHOWN_DATE.length()), lines.get(4));
        assertEquals(List.of("čaj  káva,T-používateľ Tangramu,-120.5," + SHOWN_DATE + ",\u2713", "voda,,7.25,,"),
            lines.subList(6, 8));
    }

    @ParameterizedTest
    @EnumSource(names = {"XLS", "XLSX"})
    void workbookHoldsHeaderAndTypedRowValues(TngTableExportType type) throws Exception {
        // Both formats give one sheet with the titles in row 0 and data in rows 1 and 2. The
        // amount is a numeric cell and the date a date cell with the same millis. The flag keeps
        // its raw value A rather than the check mark, and the null date is a blank cell.
        try (Workbook wb = WorkbookFactory.create(export(type, model()))) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals(1, wb.getNumberOfSheets());
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("Názov", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("Áno", sheet.getRow(0).getCell(4).getStringCellValue());
            Row row = sheet.getRow(1);
            assertEquals("čaj, káva", row.getCell(0).getStringCellValue());
            assertEquals(-120.5, row.getCell(2).getNumericCellValue());
            assertEquals(DATE.getTime(), row.getCell(3).getDateCellValue().getTime());
            assertEquals("A", row.getCell(4).getStringCellValue());
            assertEquals(7.25, sheet.getRow(2).getCell(2).getNumericCellValue());
            assertEquals(CellType.BLANK, sheet.getRow(2).getCell(3).getCellType());
        }
    }

    @Test
    void xlsStartsANewSheetPastItsRowLimit() throws Exception {
        // There are 32767 data rows plus a header. In XLS the first sheet ends at row index 32766,
        // that is the header and the values 0 to 32765. The last value, 32766, then starts a
        // second sheet that repeats the header. XLSX holds all rows in one sheet, with a last row
        // of 32767.
        Object[][] data = new Object[32767][];
        for (int i = 0; i < data.length; i++) {
            data[i] = new Object[] {i};
        }
        TngTableModel model = model(new TngTableColumn[] {new TngTableColumn("Č")}, data);
        try (Workbook xls = WorkbookFactory.create(export(TngTableExportType.XLS, model));
                Workbook xlsx = WorkbookFactory.create(export(TngTableExportType.XLSX, model))) {
            assertEquals(2, xls.getNumberOfSheets());
            assertEquals(32766, xls.getSheetAt(0).getLastRowNum());
            assertEquals("Č", xls.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
            assertEquals(32766.0, xls.getSheetAt(1).getRow(1).getCell(0).getNumericCellValue());
            assertEquals(1, xlsx.getNumberOfSheets());
            assertEquals(32767, xlsx.getSheetAt(0).getLastRowNum());
        }
    }

    @Test
    void dbfHoldsFieldsWideEnoughAndTheShownValues() throws Exception {
        byte[] b = Files.readAllBytes(export(TngTableExportType.DBF, model()).toPath());
        // The header fields are read little-endian. Offset 4 holds the record count, 2. The header
        // length is 32 + 5 * 32 + 1 = 193: the main header, one 32-byte descriptor per column and
        // a terminating 0x0D. The record length is 1 + 9 + 21 + 8 + 8 + 1 = 48, where the leading
        // 1 is the space that opens each record.
        ByteBuffer header = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x03, b[0]);
        assertEquals(2, header.getInt(4));
        assertEquals(32 + 5 * 32 + 1, header.getShort(8));
        assertEquals(1 + 9 + 21 + 8 + 8 + 1, header.getShort(10));
        assertEquals((byte)0xC8, b[29]);
        Charset cp1250 = Charset.forName("Windows-1250");
        // Each descriptor holds its name in 11 bytes, padded with zeros, then the type letter at
        // +11, the length at +16 and the decimals at +17. Width 9 fits "čaj, káva" and 21 fits the
        // decorated text.
        String[] descriptors = {"NÁZOV C 9 0", "TYP ÚČTU C 21 0", "SUMA N 8 2", "DÁTUM D 8 0", "ÁNO L 1 0"};
        for (int f = 0; f < descriptors.length; f++) {
            int at = 32 + 32 * f;
            String name = new String(b, at, 11, cp1250).replace("\0", "");
            assertEquals(descriptors[f], name + " " + (char)b[at + 11] + " " + b[at + 16] + " " + b[at + 17]);
        }
        assertEquals(0x0D, b[32 + 5 * 32]);
        // Texts are padded on the right and numbers on the left to 8 characters with two decimals,
        // so -120.5 becomes " -120.50". The date is written as digits and the flag as T. In row 2
        // the nulls become spaces, and the null flag becomes F.
        assertEquals(" čaj, kávaT-používateľ Tangramu -120.5020240131T"
            + " voda     " + " ".repeat(21) + "    7.25" + " ".repeat(8) + "F",
            new String(b, 32 + 5 * 32 + 1, 2 * 48, cp1250));
        // The file ends right after the two 48-byte records, with the 0x1A end mark.
        assertEquals(b.length, 32 + 5 * 32 + 1 + 2 * 48 + 1);
        assertEquals(0x1A, b[b.length - 1]);
    }

}
