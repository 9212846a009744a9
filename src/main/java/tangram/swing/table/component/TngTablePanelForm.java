/*
 * Adds record-form handling to the table panel: insert, edit and copy each obtain a TngPanelForm,
 * load it with an operation code and key values, run it as a modal dialog, and then tell the model
 * to insert or update a row with the form's id. The default createPanelForm returns null, so each
 * of these operations stops with a "not allowed" warning, and edit and copy also stop at the
 * default getRowIndexValues. Delete checks the selection and the row's deleted flag before it
 * falls back to the base panel's deletion.
 */
package tangram.swing.table.component;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanelForm;

public class TngTablePanelForm extends TngTablePanel
{
    public void tableInsert()
    {
        // A null form means the warning has already been shown by createPanelFormInsert.
        TngPanelForm panelForm = createPanelFormInsert();
        if (panelForm == null)
            return;

        // 1 = pridanie zaznamu
        if (! panelForm.setData(TngPanelForm.OP_INSERT, new String[] { null }))
            return;

        // Cancelling the dialog leaves the model untouched.
        if (! TngDlg.runModal(panelForm))
            return;

        // The model adds a row for the id that the form reports after saving.
        getTableModel().insertRow(panelForm.getId());
    }

    //---------------------------------------------------------------------

    public void tableEdit()
    {
        TngPanelForm panelForm = createPanelFormEdit();
        if (panelForm == null)
            return;

        int row = getTable().getSelectedRow();
        // isRowSelected has already warned the user when the index is -1 or past the end of the
        // model.
        if (! isRowSelected(row))
            return;

        // The default implementation warns and returns an empty array, so the edit stops here
        // unless this method is overridden.
        String[] rowIdx = getRowIndexValues();
        if ((rowIdx == null) || (rowIdx.length == 0))
            return;

        // 2 = uprava zaznamu
        if (! panelForm.setData(TngPanelForm.OP_EDIT, rowIdx))
            return;

        if (! TngDlg.runModal(panelForm))
            return;

        // Updates the row index captured before the dialog opened, using the id returned by the
        // form.
        getTableModel().updateRow(row, panelForm.getId());
    }

    //---------------------------------------------------------------------

    public void tableCopy()
    {
        TngPanelForm panelForm = createPanelFormCopy();
        if (panelForm == null)
            return;

        int row = getTable().getSelectedRow();
        if (! isRowSelected(row))
            return;

        String[] rowIdx = getRowIndexValues();
        if ((rowIdx == null) || (rowIdx.length == 0))
            return;

        // 3 = kopirovanie zaznamu
        if (! panelForm.setData(TngPanelForm.OP_COPY, rowIdx))
            return;

        if (! TngDlg.runModal(panelForm))
            return;

        // A copy ends as a newly inserted row; the source row is not updated.
        getTableModel().insertRow(panelForm.getId());
    }

    //---------------------------------------------------------------------

    public void tableDelete()
    {
        int r = getTable().getSelectedRow();
        int markedDelete = getTableModel().getCountMarkDelete();
        // isRowSelected, and with it its warning, is reached only when nothing is marked for
        // deletion, because && short-circuits.
        if ((markedDelete == 0) && (! isRowSelected(r)))
            return;

        if (markedDelete == 0)
        {
            // Only the single-row path checks this flag; marked rows pass straight to the base
            // deletion.
            TngTableRow row = getTableModel().getRow(r);
            if (row.isDeleted())
            {
                TngSwing.msgWarning(Nat.x("Záznam bol medzičasom zmenený alebo zmazaný"));
                return;
            }
        }
        // The base panel delegates to TngTable.deleteMarkedRows, which asks for confirmation
        // itself.
        super.tableDelete();
    }

    //---------------------------------------------------------------------
    //---------------------------------------------------------------------
    //---------------------------------------------------------------------

    protected TngPanelForm createPanelFormInsert()
    {
        // Insert, edit and copy all share createPanelForm and differ only in the warning shown
        // when it returns null.
        TngPanelForm panelForm = createPanelForm();
        if (panelForm == null)
            TngSwing.msgWarning(Nat.x("Pridávanie záznamov nie je povolené"));
        return panelForm;
    }

    protected TngPanelForm createPanelFormEdit()
    {
        TngPanelForm panelForm = createPanelForm();
        if (panelForm == null)
            TngSwing.msgWarning(Nat.x("Úprava záznamov nie je povolená"));
        return panelForm;
    }

    protected TngPanelForm createPanelFormCopy()
    {
        TngPanelForm panelForm = createPanelForm();
        if (panelForm == null)
            TngSwing.msgWarning(Nat.x("Kopírovanie záznamov nie je povolené"));
        return panelForm;
    }

    //---------------------------------------------------------------------
    //---------------------------------------------------------------------
    //---------------------------------------------------------------------

    protected TngPanelForm createPanelForm() {
        // Null here makes insert, edit and copy refuse to run.
        return null;
    }

    /** vrati aktualny index zadaneho riadka v tabulke, alebo null, ak sa neda zistit */
    protected String[] getRowIndexValues() {
        // Warns and returns an empty array, which callers treat the same way as null.
        TngSwing.msgWarning(Nat.x("Záznam bol medzičasom zmenený alebo zmazaný"));
        return new String[] {};
    }

    /** je vybraný aktuálny riadok v tabulke ? */
    protected boolean isRowSelected(int row)
    {
        // With 10 rows, index 9 passes, while index 10 or -1 produces the warning and a false
        // result.
        if ((row >= 0) && (row < getTableModel().getRowCount()))
            return true;
        TngSwing.msgWarning(Nat.x("Nebol zvolený žiaden riadok tabuľky"));
        return false;
    }

    //---------------------------------------------------------------------
}
