package tangram.swing.table.component;

import tangram.swing.table.model.TngTableModelSql;

/**
 * Table with a TngTableModelSql model.
 */
public class TngTableSql extends TngTable
{
    /** @return model of the table */
    public TngTableModelSql getTableModel() {
        return (TngTableModelSql) getModel();
    }
}
