package tangram.swing.table.export;

import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableColumnType;

/**
 * One table column as a file format sees it: the format-specific name and the precision and scale
 * of its values. Subclasses decide how the name and the dimension are resolved.
 */
public abstract class TngTableExporterColumn {

    protected TngTableColumn tableColumn;
    protected String name;
    protected TngTableColumnType type;
    protected int precision;
    protected int scale;

    /**
     * Takes the column and its type, then resolves the name and the dimension.
     */
    public void resolveColumn(TngTableColumn tableColumn) {
        this.tableColumn = tableColumn;
        this.type = tableColumn.type;
        resolveName();
        resolveDimension();
    }

    protected abstract void resolveName();

    protected abstract void resolveDimension();

    public String getName() {
        return name;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

}
