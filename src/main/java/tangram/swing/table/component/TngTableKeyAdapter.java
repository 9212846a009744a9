package tangram.swing.table.component;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys of a table (JTable's own keys are off): arrows, PgUp/PgDn, Home/End (also with Ctrl) move
 * between rows, Left/Right scroll by a column, Space toggles the row's select mark and moves on,
 * Ctrl+A / Ctrl+Shift+A mark / unmark all, Ctrl+I shows the details.
 */
public class TngTableKeyAdapter extends KeyAdapter
{
    private TngTable table;

    public TngTableKeyAdapter(TngTable table)
    {
        this.table = table;
    }

    public void keyPressed(KeyEvent e)
    {
        boolean ctrl = e.isControlDown();
        boolean shift = e.isShiftDown();
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP: table.toPrevRow(); break;
            case KeyEvent.VK_DOWN: table.toNextRow(); break;
            case KeyEvent.VK_PAGE_UP: table.toPrevPage(); break;
            case KeyEvent.VK_PAGE_DOWN: table.toNextPage(); break;
            case KeyEvent.VK_HOME: table.toFirstRow(); break;
            case KeyEvent.VK_END: table.toLastRow(); break;
            case KeyEvent.VK_LEFT: table.scrollLeft(); break;
            case KeyEvent.VK_RIGHT: table.scrollRight(); break;
            case KeyEvent.VK_SPACE:
                table.markRowSelect();
                table.toNextRow();
                break;
            case KeyEvent.VK_A:
                if (! ctrl)
                    return;
                if (shift)
                    table.unmarkRowSelectAll();
                else
                    table.markRowSelectAll();
                break;
            case KeyEvent.VK_I:
                if (! ctrl)
                    return;
                table.showDetails();
                break;
            default:
                return;
        }
        e.consume();
    }
}
