package tangram.swing.table.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;
import tangram.swing.component.button.TngButtonToolbar;
import tangram.swing.icon.TngIcon;
import tangram.swing.mdi.TngMdiMain;

/**
 * Toolbar of a table panel with the standard buttons:
 * 1 insert, 2 edit, 3 copy, 4 delete, 5 mark for deletion, 6 refresh, 7 order and filter,
 * 8 export to a file, 9 mark all, 10 unmark all, 11 close the window, 12 select, 13 cancel
 * (12 and 13 only in the selectable mode). The descendant's buttons (createUserButtons) follow,
 * the row position is on the right.
 */
public class TngTableToolbar extends JPanel
{
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jPosition = new TngLabel();

    private Map<Integer, TngButton> buttons = new HashMap<Integer, TngButton>();
    // dalsi volny stlpec mriezky pre tlacidlo
    private int nextGridX = 0;

    private TngTablePanel tablePanel;

    public TngTableToolbar()
    {
        try {
            jbInit();
        } catch(Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    private void jbInit() throws Exception
    {
        setLayout(gridBagLayout1);
        createButton(1, "toolbar/insert.png", Nat.x("Pridať záznam") + " <Insert>", 0);
        createButton(2, "toolbar/edit.png", Nat.x("Upraviť záznam") + " <Enter>", 0);
        createButton(3, "toolbar/copy.png", Nat.x("Kopírovať záznam") + " <Ctrl+Insert>", 0);
        createButton(4, "toolbar/delete.png", Nat.x("Zmazať záznam alebo označené záznamy") + " <Delete>", 0);
        createButton(5, "toolbar/delete_mark.png", Nat.x("Označiť riadok na zmazanie") + " <Ctrl+Delete>", 0);
        createButton(6, "toolbar/refresh.png", Nat.x("Obnoviť") + " <F5>", 12);
        createButton(7, "toolbar/filter.png", Nat.x("Usporiadanie a výberová podmienka") + " <F7>", 0);
        createButton(8, "toolbar/file.png", Nat.x("Export do súboru") + " <F9>", 0);
        createButton(9, "toolbar/mark_all.png", Nat.x("Označiť všetky riadky") + " <Ctrl+A>", 12);
        createButton(10, "toolbar/unmark_all.png", Nat.x("Odznačiť všetky riadky") + " <Ctrl+Shift+A>", 0);
        createButton(11, "toolbar/exit.png", Nat.x("Zavrieť okno") + " <Esc>", 12);
        createButton(12, "toolbar/ok.png", Nat.x("Vybrať") + " <Enter>", 12);
        createButton(13, "toolbar/cancel.png", Nat.x("Zrušiť") + " <Esc>", 0);
        getButton(12).setVisible(false);
        getButton(13).setVisible(false);

        // poloha riadka vpravo, medzi nou a tlacidlami volne miesto
        add(jPosition, new GridBagConstraints(1000, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 12, 0, 6), 0, 0));
    }

    private void createButton(final int id, String icon, String toolTip, int gap)
    {
        TngButtonToolbar button = new TngButtonToolbar();
        button.setIcon(TngIcon.getIcon(icon));
        button.setToolTipText(toolTip);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonAction(id);
            }
        });
        buttons.put(id, button);
        addUserButton(button, gap);
    }

    /** Action of a standard button on the table panel. */
    private void buttonAction(int id)
    {
        if (tablePanel == null)
            return;
        TngTable table = tablePanel.getTable();
        switch (id) {
            case 1: tablePanel.tableInsert(); break;
            case 2: tablePanel.tableEdit(); break;
            case 3: tablePanel.tableCopy(); break;
            case 4: tablePanel.tableDelete(); break;
            case 5: table.markRowDelete(); break;
            case 6: tablePanel.tableRefresh(); break;
            case 7: tablePanel.tableFilter(); break;
            case 8: tablePanel.tableFile(); break;
            case 9: table.markRowSelectAll(); break;
            case 10: table.unmarkRowSelectAll(); break;
            case 11: tablePanel.tableExit(); break;
            case 12: tablePanel.tableOk(); break;
            case 13: tablePanel.tableCancel(); break;
        }
    }

    //-------------------------------------------------------------------------

    /** @return the standard button with the id (1-13), null for another id */
    public TngButton getButton(int id)
    {
        return buttons.get(id);
    }

    /**
     * Joins the toolbar to its panel; the first call also adds the buttons of createUserButtons.
     */
    public void setTablePanel(TngTablePanel tablePanel)
    {
        boolean first = (this.tablePanel == null);
        this.tablePanel = tablePanel;
        if (first)
            createUserButtons();
    }

    public TngTablePanel getTablePanel()
    {
        return tablePanel;
    }

    /** @param position text of the row position, e.g. "4/10" */
    public void setPosition(String position)
    {
        jPosition.setText(position);
    }

    /**
     * The exit button only in a window of the MDI main window; select and cancel only in the
     * selectable mode of the panel.
     */
    public void resolveCloseButton()
    {
        if (! (getTopLevelAncestor() instanceof TngMdiMain))
            getButton(11).setVisible(false);
        if (tablePanel != null && tablePanel.isSelectableMode()) {
            getButton(12).setVisible(true);
            getButton(13).setVisible(true);
        }
    }

    //-------------------------------------------------------------------------

    /** Add the buttons of a descendant here (addUserButton). */
    public void createUserButtons()
    {
    }

    /** Add a button after the others. */
    public void addUserButton(TngButton button)
    {
        addUserButton(button, 0);
    }

    /**
     * Add a button after the others.
     * @param gap space before the button in pixels (separates groups of buttons)
     */
    public void addUserButton(TngButton button, int gap)
    {
        add(button, new GridBagConstraints(nextGridX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, gap, 1, 0), 0, 0));
        revalidate();
    }

    //-------------------------------------------------------------------------

    /** @return value of the column in the selected row as text, null when none */
    public String getSelectedRowValue(int column)
    {
        return tablePanel.getTable().getSelectedColumnValueAsString(column);
    }

    /** @return index of the selected row, -1 when none */
    public int getSelectedRowIndex()
    {
        return tablePanel.getTable().getSelectedRow();
    }

    /** @return true when a row is selected; otherwise warns and returns false */
    public boolean isRowSelected()
    {
        if (getSelectedRowIndex() >= 0)
            return true;
        TngSwing.msgWarning(Nat.x("Nebol zvolený žiaden riadok tabuľky"));
        return false;
    }
}
