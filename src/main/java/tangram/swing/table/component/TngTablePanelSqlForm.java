package tangram.swing.table.component;

/**
 * Table panel over SQL with a record form: insert, edit, copy and delete of a record
 * (TngTablePanelForm, through TngTablePanelSql); the model loads the saved record by the form's id
 * (insertRow/updateRow). A descendant gives the form in createPanelForm and the record's key in
 * getRowIndexValues.
 */
public class TngTablePanelSqlForm extends TngTablePanelSql
{
}
