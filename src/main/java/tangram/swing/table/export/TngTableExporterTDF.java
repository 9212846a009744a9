/*
 * Writes comma-separated rows preceded by a header block whose lines each start with a semicolon.
 * The first header line lists the column names, and it is followed by one line per column giving
 * its name, type and size. processBefore opens the file, derives the columns from the table and
 * its data, and writes this header. Rows follow one per line, with commas inside values replaced
 * by spaces so that a value cannot split into two fields. processAfter closes the writer.
 */
package tangram.swing.table.export;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import tangram.library.TngUtilities;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnType;

public class TngTableExporterTDF extends TngTableExporter {

    private StringBuilder data = new StringBuilder();
    private BufferedWriter fileWriter;
    private List<TdfColumn> tdfColumns = new ArrayList<TngTableExporterTDF.TdfColumn>();
    
    @Override
    protected void processBefore() throws Exception {
        fileWriter = new BufferedWriter(new FileWriter(this.getFile()));
        loadTdfColumns();
        writeTdfHeader();
    }
    
    @Override
    protected void processTableRowValues(String[] transformedTableRowValues) throws Exception {
        data.setLength(0);
        for (int col = 0; col < transformedTableRowValues.length; col++) {
            String value = transformedTableRowValues[col];
            data.append(value);
            if (col != transformedTableRowValues.length - 1) {
                data.append(",");
            }
        }
        fileWrite(data.toString());
    }
    
    @Override
    protected String transformTableRowValue(TngTableColumn tableColumn, String tableRowValue) throws Exception {
        if (TngUtilities.isEmpty(tableRowValue)) {
            return "";
        } else {
            // For example, "1,5" is written as "1 5". Values are never quoted, and empty values
            // stay empty.
            return tableRowValue.replace(',', ' ');
        }
    }
    
    @Override
    protected void processAfter() throws Exception {
        if (fileWriter != null) {
            fileWriter.close();
        }
    }
    
    private void loadTdfColumns() throws Exception {
        tdfColumns.clear();
        TngTableColumn[] tableColumns = getTableColumns();
        int colCount = tableColumns.length;
        for (int col = 0; col < colCount; col++) {
            TdfColumn tdfColumn = new TdfColumn();
            tdfColumn.resolveColumn(tableColumns[col]);
            tdfColumns.add(tdfColumn);
        }
    }
    
    private void writeTdfHeader() throws Exception {
        int colCount = tdfColumns.size();
        data.setLength(0);
        // The first header line looks like ";NAME,PRICE", using the same names as the per-column
        // lines below.
        data.append(";");
        for (int col = 0; col < colCount; col++) {
            TdfColumn tdfColumn = tdfColumns.get(col);
            data.append(tdfColumn.getName());
            if (col != colCount - 1) {
                data.append(",");
            }
        }
        fileWrite(data.toString());
        // Each column gets its own line: a semicolon, the name padded to 30 characters, the type
        // word padded to 15, then the size text.
        for (int col = 0; col < colCount; col++) {
            TdfColumn tdfColumn = tdfColumns.get(col);
            data.setLength(0);
            data.append(";");
            data.append(TngUtilities.strPadLeft(tdfColumn.getName(), 30, ' '));
            data.append(TngUtilities.strPadLeft(tdfColumn.getTypeAsString(), 15, ' '));
            data.append(tdfColumn.getPrecisionScaleAsString());            
            fileWrite(data.toString());
        }
    }
    
    private void fileWrite(String text) throws Exception {
        fileWriter.append(text);
        fileWriter.newLine();
    }
    
    private class TdfColumn extends TngTableExporterColumn {
        
        @Override
        protected void resolveName() {
            // The title is upper-cased, cut to 19 characters and has its spaces turned into
            // underscores, so "Unit price" becomes "UNIT_PRICE".
            name = tableColumn.title.toUpperCase();
            name = TngUtilities.strLeft(name, 19);
            name = name.replace(' ', '_');
        }

        @Override
        protected void resolveDimension() {
            Dimension dim = resolveDimensionByModel(tableColumn);
            precision = dim.width;
            scale = dim.height;
        }
        
        /**
         * Any type other than DECIMAL, DATE or DATETIME, booleans included, is described as
         * "Char".
         */
        private String getTypeAsString() {
            String typeAsString = "Char";
            if (tableColumn.type == TngTableColumnType.DECIMAL) {
                typeAsString = "Number";
            } else if (tableColumn.type == TngTableColumnType.DATE) {
                typeAsString = "Date";
            } else if (tableColumn.type == TngTableColumnType.DATETIME) {
                typeAsString = "Stamp";
            }
            return typeAsString;
        }
        
        private String getPrecisionScaleAsString() {
            // A precision or scale of zero or less is passed to strExt as null.
            String precision = (getPrecision() <= 0) ? null : String.valueOf(getPrecision());
            String scale = (getScale() <= 0) ? null : String.valueOf(getScale());
            return TngUtilities.strExt(precision, ",", scale);
        }
        
    }
    
}
