package tangram.swing.table.component;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Viewport of a TngTable: after a scroll and after rows are updated (e.g. by the asynchronous
 * load) it widens the columns to the visible rows.
 */
public class TngTableViewport extends JViewport
{
    private TableModel listenedModel;
    // autoresize uz caka v rade udalosti
    private boolean resizePending = false;

    private TableModelListener modelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() != TableModelEvent.HEADER_ROW)
                autoresizeLater();
        }
    };

    public TngTableViewport()
    {
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                autoresizeLater();
            }
        });
    }

    /** The area outside the table has the table's background. */
    protected void paintComponent(Graphics g)
    {
        Component view = getView();
        g.setColor(view != null ? view.getBackground() : getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    private void autoresizeLater()
    {
        if (! (getView() instanceof TngTable) || resizePending)
            return;
        final TngTable table = (TngTable) getView();
        // model sa moze vymenit, listener ide vzdy na aktualny
        if (listenedModel != table.getModel()) {
            if (listenedModel != null)
                listenedModel.removeTableModelListener(modelListener);
            listenedModel = table.getModel();
            listenedModel.addTableModelListener(modelListener);
        }
        resizePending = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                resizePending = false;
                table.tableAutoresizeVisible(false);
            }
        });
    }
}
