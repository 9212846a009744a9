package tangram.swing.table.component;

/**
 * Toolbar of a table panel over SQL; a descendant adds its buttons in createUserButtons.
 */
public abstract class TngTableToolbarSql extends TngTableToolbar
{
    /** @return table panel of the toolbar */
    public TngTablePanelSql getTablePanel()
    {
        return (TngTablePanelSql) super.getTablePanel();
    }

    /** Add the buttons of the toolbar here (addUserButton); called once. */
    public abstract void createUserButtons();
}
