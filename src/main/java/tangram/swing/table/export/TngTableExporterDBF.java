/*
 * Builds a DBF table from the model with TngDbfWriter and writes it to the chosen file at the end.
 * processBefore derives one DbfColumn per table column, sized from the data, then sets up the
 * writer's record count and field list. Each row is then converted to typed values and added as a
 * record. processAfter writes the result to a FileOutputStream on the file. dbfColumns shares its
 * indexes with the table's columns, and rendering, conversion and field creation all rely on that.
 */
package tangram.swing.table.export;

import java.awt.Dimension;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import tangram.dbf.TngDbfField;
import tangram.dbf.TngDbfFieldBoolean;
import tangram.dbf.TngDbfFieldDate;
import tangram.dbf.TngDbfFieldNumber;
import tangram.dbf.TngDbfFieldString;
import tangram.dbf.TngDbfWriter;
import tangram.library.TngUtilities;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnType;

public class TngTableExporterDBF extends TngTableExporter {

    /**
     * Filled in processBefore. getRenderedTableRowColumnValue reads it, so it must be loaded
     * before any row is rendered, which the base class's step order ensures.
     */
    private List<DbfColumn> dbfColumns = new ArrayList<TngTableExporterDBF.DbfColumn>();
    private TngDbfWriter dbfWriter;
    
    @Override
    protected void processBefore() throws Exception {
        loadDbfColumns();
        createDbfWriter();
    }
    
    @Override
    protected void processTableRowValues(String[] transformedTableRowValues) throws Exception {
        // The record is sized by the number of DBF columns, and each value is converted by the
        // column at the same index.
        Object[] recordValues = new Object[dbfColumns.size()];
        for (int col = 0; col < transformedTableRowValues.length; col++) {
            String value = transformedTableRowValues[col];
            DbfColumn dbfColumn = dbfColumns.get(col);
            recordValues[col] = dbfColumn.resolveValue(value);
        }
        dbfWriter.addRecord(recordValues);
    }
    
    @Override
    protected String getRenderedTableRowColumnValue(int tableColumnIndex, Object tableRowValue) throws Exception {
        // Boolean columns skip the column renderer. A raw value of "A" gives "TRUE", and anything
        // else, including null or empty, gives "FALSE". resolveValue later turns this text into a
        // Boolean through Boolean.valueOf.
        if (dbfColumns.get(tableColumnIndex).type != TngTableColumnType.BOOLEAN) {
            return super.getRenderedTableRowColumnValue(tableColumnIndex, tableRowValue);
        } else {
            return (tableRowValue == null || TngUtilities.isEmpty(tableRowValue.toString())) 
                ? "FALSE" : ("A".equals(tableRowValue.toString())) ? "TRUE" : "FALSE";
        }
    }
    
    @Override
    protected void processAfter() throws Exception {
        dbfWriter.write(new FileOutputStream(this.getFile()));
    }
    
    private void loadDbfColumns() throws Exception {
        dbfColumns.clear();
        TngTableColumn[] tableColumns = getTableColumns();
        int colCount = tableColumns.length;
        for (int col = 0; col < colCount; col++) {
            DbfColumn dbfColumn = new DbfColumn();
            dbfColumn.resolveColumn(tableColumns[col]);
            dbfColumns.add(dbfColumn);
        }
    }
    

    private void createDbfWriter() throws Exception {
        dbfWriter = new TngDbfWriter();
        dbfWriter.setCharactersetName("Windows-1250");
        // The header's record count is taken from the row count before any record is added.
        dbfWriter.getHeader().setNumberOfRecords(getTableRowCount());
        TngDbfField[] fields = new TngDbfField[dbfColumns.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = dbfColumns.get(i).resolveField();
        }
        dbfWriter.setFields(fields);
    }
    
    private class DbfColumn extends TngTableExporterColumn {
        
        @Override
        protected void resolveName() {
            // The title is upper-cased and cut to 10 characters, so "Order number" becomes "ORDER
            // NUMB". Titles that share their first 10 characters end up with the same field name.
            name = tableColumn.title.toUpperCase();
            name = TngUtilities.strLeft(name, 10);
        }

        @Override
        protected void resolveDimension() {
            // Precision is the total digit count (for text, the longest rendered length) and scale
            // is the largest number of decimal places, both computed from the model's data.
            Dimension dim = resolveDimensionByModel(tableColumn);
            precision = dim.width;
            scale = dim.height;
        }
        
        /**
         * The field kind follows the column type: BOOLEAN, DECIMAL and DATE get their own field
         * classes, and every other type becomes a text field.
         */
        private TngDbfField resolveField() {
            if (type == TngTableColumnType.BOOLEAN) {
                return new TngDbfFieldBoolean(name, false);
            } else if (type == TngTableColumnType.DECIMAL) {
                // Without data, numbers default to width 8, scale 0 and strings to length 255.
                // Example: values -120.5 and 7.25 give precision 3+2=5 and scale 2; the length
                // adds the sign and, with decimals, the point and a leading zero: N(8,2).
                return new TngDbfFieldNumber(name, (precision <= 0) ? 8 : precision + ((scale <= 0) ? 1 : 3), (scale <= 0) ? 0 : scale, new Double("0"));
            } else if (type == TngTableColumnType.DATE) {
                return new TngDbfFieldDate(name, null);
            } else {
                // A text field's length is the longest rendered value in the column, or 255 when
                // no value is non-empty.
                return new TngDbfFieldString(name, (precision <= 0) ? 255 : precision, "");
            }
        }
        
        /**
         * A null value stays null for every type. Decimals are converted through BigDecimal to
         * Double, so digits beyond double precision can be lost. Dates are parsed back from the
         * rendered text.
         */
        private Object resolveValue(String value) {
            if (value == null) {
                return null;
            }
            if (type == TngTableColumnType.BOOLEAN) {
                return Boolean.valueOf(value);
            } else if (type == TngTableColumnType.DECIMAL) {
                BigDecimal valueDecimal = TngUtilities.stringToNumber(value);
                valueDecimal = TngUtilities.numberOrZero(valueDecimal);
                return new Double(valueDecimal.doubleValue());
            } else if (tableColumn.type == TngTableColumnType.DATE) {
                return TngUtilities.strToDate(value);
            } else {
                return value;
            }
        }
        
    }
    
}
