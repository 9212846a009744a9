package bellavo.toolbar;

/**
 * Klasa definuje TOOLBar s tlacidlami vo vytvaranom dokumente
 */
public
class ToolbarPasswordPolicy
extends tangram.swing.table.component.TngTableToolbarSql
{

  //***************************************************************************
  public ToolbarPasswordPolicy() {}
  //***************************************************************************
  @Override
  public void createUserButtons()
  {
  }//createUserButtons
  //***************************************************************************

}//ToolbarPasswordPolicy
