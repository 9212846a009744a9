package tangram.swing.table.component;

import java.util.ArrayList;
import java.util.List;

import tangram.filter.item.TngFilterItem;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanelBrowserParams;
import tangram.swing.panel.TngPanelFilter;
import tangram.swing.panel.TngPanelOrder;
import tangram.swing.table.model.TngTableModelSql;

/**
 * Table panel over SQL (TngTableSql, TngTableModelSql). The order and filter button opens
 * TngPanelBrowserParams; the model takes the confirmed filter and order.
 * Insert, edit, copy and delete of a record come from TngTablePanelForm.
 */
public class TngTablePanelSql extends TngTablePanelForm
{
    public TngTablePanelSql() {
        super();
    }

    /** @return new table of the panel */
    protected TngTableSql tableInitialize() {
        return new TngTableSql();
    }

    /** @return table of the panel */
    public TngTableSql getTable() {
        return (TngTableSql) super.getTable();
    }

    /** @return new model of the table */
    protected TngTableModelSql modelInitialize() {
        return new TngTableModelSql();
    }

    /** @return model of the table */
    public TngTableModelSql getTableModel() {
        return (TngTableModelSql) super.getTableModel();
    }

    //-------------------------------------------------------------------------

    /** @return panel of the filter set, null when the panel has no filter */
    protected TngPanelFilter createPanelFilter() {
        if (filterSet == null)
            return null;
        TngPanelFilter panelFilter = new TngPanelFilter();
        panelFilter.setFilterSet(filterSet);
        panelFilter.populate();
        return panelFilter;
    }

    /**
     * Opens the order and filter dialog. When confirmed, the model gets the filter and the order
     * (tableFilter then reloads the table); when cancelled, the filter stays as it was.
     * @return true when confirmed
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public boolean openFilter() {
        TngTableModelSql model = getTableModel();
        TngPanelFilter panelFilter = createPanelFilter();
        TngPanelOrder panelOrder = new TngPanelOrder();
        panelOrder.setData(orderSet, model.getSqlOrder());

        // hodnoty filtra pre pripad zrusenia (tlacidlo "Vymazať podmienku" ich meni hned)
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; filterSet != null && i < filterSet.size(); i++)
            values.add(filterSet.get(i).getValue());

        if (! TngDlg.runModal(new TngPanelBrowserParams(panelOrder, panelFilter))) {
            for (int i = 0; i < values.size(); i++)
                ((TngFilterItem) filterSet.get(i)).setValue(values.get(i));
            return false;
        }
        if (panelFilter != null) {
            panelFilter.save();
            model.setSqlFilterExt(getFilter());
        }
        model.setSqlOrder(panelOrder.getOrder());
        getTable().getTableHeader().repaint();
        return true;
    }
}
