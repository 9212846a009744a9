package bellavo.toolbar;

/**
 * Klasa definuje TOOLBar s tlacidlami vo vytvaranom dokumente
 */
public
class ToolbarProfile
extends tangram.swing.table.component.TngTableToolbarSql
{
  //***************************************************************************
  public ToolbarProfile() {}
  //***************************************************************************
  @Override
  public void createUserButtons()
  {
  }//createUserButtons
  //***************************************************************************

}//ToolbarProfile
