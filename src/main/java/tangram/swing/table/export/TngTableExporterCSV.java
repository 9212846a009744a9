/*
 * Writes one semicolon-separated line per table row to the chosen file, with no header line. The
 * buffered writer is opened in processBefore and closed in processAfter. Text columns are wrapped
 * in double quotes, with any inner double quotes doubled.
 */
package tangram.swing.table.export;

import java.io.BufferedWriter;
import java.io.FileWriter;

import tangram.library.TngUtilities;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnType;

public class TngTableExporterCSV extends TngTableExporter {
    
    private StringBuilder data = new StringBuilder();
    private BufferedWriter fileWriter;
    
    @Override
    protected void processBefore() throws Exception {
        fileWriter = new BufferedWriter(new FileWriter(this.getFile()));
    }
    
    @Override
    protected void processTableRowValues(String[] transformedTableRowValues) throws Exception {
        // The buffer is reused for every row, so it is cleared first. There is no separator after
        // the last value.
        data.setLength(0);
        for (int col = 0; col < transformedTableRowValues.length; col++) {
            String value = transformedTableRowValues[col];
            data.append(value);
            if (col != transformedTableRowValues.length - 1) {
                data.append(";");
            }
        }
        fileWrite(data.toString());
    }
    
    @Override
    protected String transformTableRowValue(TngTableColumn tableColumn, String tableRowValue) throws Exception {
        // Empty values become an empty field without quotes, even in text columns. For example,
        // the text He said "hi" is written as "He said ""hi""". Values of other types are written
        // as rendered.
        if (TngUtilities.isEmpty(tableRowValue)) {
            return "";
        } else {
            if (tableColumn.type == TngTableColumnType.STRING) {
                tableRowValue = "\"" + tableRowValue.replace("\"", "\"\"") + "\"";
            }
            return tableRowValue;
        }
    }
    
    @Override
    protected void processAfter() throws Exception {
        if (fileWriter != null) {
            fileWriter.close();
        }
    }
    
    private void fileWrite(String text) throws Exception {
        // newLine writes the platform line separator, so line endings depend on the system running
        // the export.
        fileWriter.append(text);
        fileWriter.newLine();
    }
    
}
