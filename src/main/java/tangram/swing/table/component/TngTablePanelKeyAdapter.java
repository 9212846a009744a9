package tangram.swing.table.component;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys of the table panel's toolbar buttons: Insert insert, Enter edit (select in the selectable
 * mode), Ctrl+Insert copy, Delete delete, Ctrl+Delete mark for deletion, F5 refresh, F7 order and
 * filter, F9 export, Esc cancel or close the window. A hidden or disabled button ignores its key.
 */
public class TngTablePanelKeyAdapter extends KeyAdapter
{
    private TngTablePanel panel;

    public TngTablePanelKeyAdapter(TngTablePanel panel)
    {
        this.panel = panel;
    }

    public void keyPressed(KeyEvent e)
    {
        boolean ctrl = e.isControlDown();
        // klavesy s Alt, Shift a F-klavesy s Ctrl patria inym akciam (napr. tlacidlam potomka)
        if (e.isAltDown() || e.isShiftDown() || e.isMetaDown())
            return;
        int id;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_INSERT: id = ctrl ? 3 : 1; break;
            case KeyEvent.VK_ENTER: id = ctrl ? 0 : panel.isSelectableMode() ? 12 : 2; break;
            case KeyEvent.VK_DELETE: id = ctrl ? 5 : 4; break;
            case KeyEvent.VK_F5: id = ctrl ? 0 : 6; break;
            case KeyEvent.VK_F7: id = ctrl ? 0 : 7; break;
            case KeyEvent.VK_F9: id = ctrl ? 0 : 8; break;
            case KeyEvent.VK_ESCAPE: id = ctrl ? 0 : panel.isSelectableMode() ? 13 : 11; break;
            default: return;
        }
        if (id != 0 && panel.doToolbarButtonAction(id))
            e.consume();
    }
}
