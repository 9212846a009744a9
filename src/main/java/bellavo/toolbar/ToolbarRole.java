/*
 * Builds the toolbar for a role table. Five user buttons with icons open role-related dialogs or
 * run export and import, and a popup menu reached from one of them offers table or view
 * privileges. Each editing action reads the role name from the selected row at
 * TablePanelRole.IDX_NAME, returns silently when it is empty, and hands the name to a
 * PanelGrantPrivs or PanelGrantObject shown through TngDlg.runModal. Export works instead on the
 * marked rows and writes their names to a file chosen in a PanelExportObject dialog. Import runs
 * ImportRole and refreshes the table when it reports success. Ctrl+F7, F9, F10 and F11 are bound;
 * the popup button has no shortcut.
 */
package bellavo.toolbar;

/**
 * Klasa definuje TOOLBar s tlacidlami vo vytvaranom dokumente
 */
public
class ToolbarRole
extends tangram.swing.table.component.TngTableToolbarSql
{
  //***************************************************************************
  private tangram.swing.container.TngPopupMenu popup = new tangram.swing.container.TngPopupMenu();
  /**
   * Both menu items, like the popup, are created with the object. They only get their text and
   * listeners and are added to the popup in jbInit, so the popup stays incomplete if jbInit fails.
   */
  private tangram.swing.container.TngMenuItem menuItemTablePrivs = new tangram.swing.container.TngMenuItem();
  private tangram.swing.container.TngMenuItem menuItemViewPrivs = new tangram.swing.container.TngMenuItem();

  //***************************************************************************
  public ToolbarRole()
  {
      // Exceptions from jbInit are printed and swallowed, so construction still succeeds even if
      // the popup was not fully built.
      try       {
                jbInit();
                }
      catch(Exception e) {
                e.printStackTrace();
                }

  }//ToolbarRole
  //***************************************************************************
  private void jbInit() throws Exception
  {
      // The popup lists its items in the order of the add calls: table privileges first, view
      // privileges second.
      menuItemTablePrivs.setText( tangram.library.Nat.x("Editovať tabuľkové práva roly") );
      menuItemTablePrivs.addActionListener(new java.awt.event.ActionListener()
                                                {
                                                  public void actionPerformed(java.awt.event.ActionEvent e)
                                                  {
                                                      editTablePrivs();
                                                  }
                                                });
      popup.add(menuItemTablePrivs);

      menuItemViewPrivs.setText( tangram.library.Nat.x("Editovať pohľadové práva roly") );
      menuItemViewPrivs.addActionListener(new java.awt.event.ActionListener()
                                                {
                                                  public void actionPerformed(java.awt.event.ActionEvent e)
                                                  {
                                                      editViewPrivs();
                                                  }
                                                });
      popup.add(menuItemViewPrivs);

  }//jbInit
  //***************************************************************************
  @Override
  public void createUserButtons()
  {
      // Only the system-privilege, export and import buttons use the two-argument addUserButton
      // with 12; the first two use the one-argument form.
      super.addUserButton( createUserButtonEditRole()    );
      super.addUserButton( createUserButtonEditObjectPrivs() );
      super.addUserButton( createUserButtonEditSystemPrivs(), 12 );
      super.addUserButton( createUserButtonExportRole(), 12 );
      super.addUserButton( createUserButtonImportRole(), 12 );

  }//createUserButtons
  //***************************************************************************
  private tangram.swing.component.button.TngButton createUserButtonEditRole()
  {
    // Unlike the grant toolbar, these buttons are created directly, with no fixed size and no
    // text. An icon and the tooltip are their only labels.
    tangram.swing.component.button.TngButtonToolbar button = new tangram.swing.component.button.TngButtonToolbar();
                                                       button.setToolTipText(tangram.library.Nat.x("Editovať roly roly")+" <Ctrl+F7>");
    java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener()
                                                       {
                                                         public void actionPerformed(java.awt.event.ActionEvent e)
                                                         {
                                                           editRole();
                                                         }
                                                       };

                                                       button.addActionListener( actionListener );
                                                       button.registerKeyboardAction( actionListener,
                                                                                      javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F7,
                                                                                      java.awt.event.InputEvent.CTRL_MASK),
                                                                                      javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );

{ //#BUTTON ICON
  // The icon is loaded by resource path through TngIcon after the listener and shortcut are in
  // place.
  button.setIcon(tangram.swing.icon.TngIcon.getIcon("toolbar/edit_roles.png"));
}
                                                       
    return button;

  }//createUserButtonEditRole
  //***************************************************************************
  private tangram.swing.component.button.TngButton createUserButtonEditObjectPrivs()
  {
    tangram.swing.component.button.TngButtonToolbar button = new tangram.swing.component.button.TngButtonToolbar();
                                       button.setToolTipText(tangram.library.Nat.x("Editovať objektové práva roly"));
    // This button gets no action listener and no shortcut. Pressing and releasing the mouse each
    // show the popup at the pointer position relative to the button, so the menu appears on press
    // and is shown again at the release point.
    button.addMouseListener(new java.awt.event.MouseAdapter() 
    {
      public void mousePressed(java.awt.event.MouseEvent e) { popup.show(e.getComponent(), e.getX(), e.getY()); }
      public void mouseReleased(java.awt.event.MouseEvent e){ popup.show(e.getComponent(), e.getX(), e.getY()); }
    });

{ //#BUTTON ICON
  button.setIcon(tangram.swing.icon.TngIcon.getIcon("toolbar/edit_op.png"));
}

    return button;

  }//createUserButtonEditObjectPrivs
  //***************************************************************************
  private tangram.swing.component.button.TngButton createUserButtonEditSystemPrivs()
  {
    tangram.swing.component.button.TngButtonToolbar button = new tangram.swing.component.button.TngButtonToolbar();
                                                // Ctrl+F8 is skipped in this toolbar because the
                                                // object-privilege button in between has no
                                                // shortcut.
                                                button.setToolTipText(tangram.library.Nat.x("Editovať systémové práva roly")+" <Ctrl+F9>");
    java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener()
                                                       {
                                                         public void actionPerformed(java.awt.event.ActionEvent e)
                                                         {
                                                           editSysPrivs();
                                                         }
                                                       };
                                                button.addActionListener( actionListener );
                                                button.registerKeyboardAction( actionListener,
                                                                               javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F9,
                                                                               java.awt.event.InputEvent.CTRL_MASK),
                                                                               javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );

{ //#BUTTON ICON
  button.setIcon(tangram.swing.icon.TngIcon.getIcon("toolbar/edit_sp.png"));
}
  
    return button;

  }//createUserButtonEditSystemPrivs
  //***************************************************************************
  private tangram.swing.component.button.TngButton createUserButtonExportRole()
  {
    tangram.swing.component.button.TngButtonToolbar button = new tangram.swing.component.button.TngButtonToolbar();
                                                button.setToolTipText(tangram.library.Nat.x("Export rolí do súboru")+" <Ctrl+F10>");
    java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener()
                                                       {
                                                         public void actionPerformed(java.awt.event.ActionEvent e)
                                                         {
                                                           exportRole();
                                                         }
                                                       };
                                                button.addActionListener( actionListener );
                                                button.registerKeyboardAction( actionListener,
                                                                               javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F10,
                                                                               java.awt.event.InputEvent.CTRL_MASK),
                                                                               javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );
{ //#BUTTON ICON
  button.setIcon(tangram.swing.icon.TngIcon.getIcon("toolbar/export.png"));
}
    return button;

  }//createUserButtonExportRole
  //***************************************************************************
  private tangram.swing.component.button.TngButton createUserButtonImportRole()
  {
      tangram.swing.component.button.TngButtonToolbar button = new tangram.swing.component.button.TngButtonToolbar();
                                                button.setToolTipText(tangram.library.Nat.x("Import roly zo súboru")+" <Ctrl+F11>");
    java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener()
                                                       {
                                                         public void actionPerformed(java.awt.event.ActionEvent e)
                                                         {
                                                           importRole();
                                                         }
                                                       };
                                                button.addActionListener( actionListener );
                                                button.registerKeyboardAction( actionListener,
                                                                               javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F11,
                                                                               java.awt.event.InputEvent.CTRL_MASK),
                                                                               javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );
{ //#BUTTON ICON
  button.setIcon(tangram.swing.icon.TngIcon.getIcon("toolbar/import.png"));
}
    return button;

  }//createUserButtonImportRole
  //***************************************************************************
  // Zobrazi dialog s rolami pridelenymi vybranej roly
  private void editRole()
  {
    // The panel is fetched to reach its table model, which is needed both to build the row key and
    // to reload the row after the dialog.
    tangram.swing.table.component.TngTablePanelSql tablePanel = getTablePanel();
    String selectedValue = getSelectedRowValue(bellavo.table.TablePanelRole.IDX_NAME); // Nazov roly
    // When isEmpty reports the name empty, the method ends before any key is built or dialog is
    // opened.
    if(tangram.library.TngUtilities.isEmpty(selectedValue)) { return; }

    tangram.swing.table.model.TngTableModelSql model = tablePanel.getTableModel();
    //1.vytvorim kluc vybraneho zaznamu
    int selRow = getSelectedRowIndex();
    // The SQL filter for the selected row is built before the dialog opens. The same row index and
    // filter are then used to reload just that row once the dialog is confirmed.
    String editId = model.createSqlFilterRow(selRow);

    bellavo.panel.PanelGrantPrivs roleChooser = new bellavo.panel.PanelGrantPrivs();
                      roleChooser.setData(bellavo.panel.PanelGrantPrivs.TYPE_ROLE,selectedValue);
    // Only a true result from runModal reloads the row; otherwise the table is left as it was. The
    // 7 is passed through unchanged.
    if(tangram.swing.panel.TngDlg.runModal(roleChooser, 7)) 
    { //pri potvrdeni obnovim vybrany riadok
      model.updateRow(selRow,editId);
    }

  }//editRole
  //***************************************************************************
  // Zobrazi dialog s tabulkovymi pravami
  private void editTablePrivs()
  {
    String selectedValue = getSelectedRowValue(bellavo.table.TablePanelRole.IDX_NAME); // Nazov roly
    if(tangram.library.TngUtilities.isEmpty(selectedValue)) { return; }

    bellavo.panel.PanelGrantObject objectChooser = new bellavo.panel.PanelGrantObject();
                      // Differs from editViewPrivs only in the first argument to setData, 0 here
                      // and 1 there. The runModal result is ignored, so nothing in the role table
                      // is refreshed afterwards.
                      objectChooser.setData(0,selectedValue);
                      tangram.swing.panel.TngDlg.runModal(objectChooser, 7);

  }//editTablePrivs
  //***************************************************************************
  // Zobrazi dialog s pohladovymi pravami
  private void editViewPrivs()
  {
    String selectedValue = getSelectedRowValue(bellavo.table.TablePanelRole.IDX_NAME); // Nazov roly
    if(tangram.library.TngUtilities.isEmpty(selectedValue)) { return; }

    bellavo.panel.PanelGrantObject objectChooser = new bellavo.panel.PanelGrantObject();
                      // Same flow as editTablePrivs with 1 as the first setData argument.
                      objectChooser.setData(1,selectedValue);
                      tangram.swing.panel.TngDlg.runModal(objectChooser, 7);

  }//editViewPrivs
  //***************************************************************************
  // Zobrazi dialog so systemovymi pravami
  private void editSysPrivs()
  {
    String selectedValue = getSelectedRowValue(bellavo.table.TablePanelRole.IDX_NAME); // Nazov roly
    if(tangram.library.TngUtilities.isEmpty(selectedValue)) { return; }

    bellavo.panel.PanelGrantPrivs systemChooser = new bellavo.panel.PanelGrantPrivs();
                      // Uses the same PanelGrantPrivs as editRole but with TYPE_SYS, and unlike
                      // editRole does not reload the row after the dialog closes.
                      systemChooser.setData(bellavo.panel.PanelGrantPrivs.TYPE_SYS,selectedValue);
                      tangram.swing.panel.TngDlg.runModal(systemChooser, 7);

  }//editSysPrivs
  //***************************************************************************
  // Export roli do suboru
  private void exportRole()
  {
    tangram.swing.table.component.TngTablePanelSql tablePanel = getTablePanel();
    tangram.swing.table.component.TngTableSql table = tablePanel.getTable();
    tangram.swing.table.model.TngTableModelSql model = table.getTableModel();
    //1.kontrola ci bol vybrany aspon 1 zaznam
    if(model.getCountMarkSelect() == 0) 
    { 
      // With no marked rows the user is warned and nothing else happens. The marking, not the
      // current selection, decides what is exported.
      tangram.swing.TngSwing.msgWarning( tangram.library.Nat.x("Neoznačili ste žiadne záznamy") ); 
      return; 
    }
    //2.otvorim dialog pre zadanie nazvu suboru / umiestnenia
    bellavo.panel.PanelExportObject p = new bellavo.panel.PanelExportObject();
    // A cancelled file dialog ends the export before any names are collected or any file is
    // touched.
    if(!tangram.swing.panel.TngDlg.runModal(p)) { return; }
    //3.zostavenie zoznamu roli z oznacenych zaznamov
    java.util.Iterator<Integer> iter = model.getIteratorMarkSelect();
    // The names are collected in the order the iterator returns the marked indices.
    java.util.List<String> roleNames = new java.util.ArrayList<String>(); // Nazvy roli na zapisanie do suboru
    while(iter.hasNext())
    {
      // Nazov roly musi byt v 1.stlpci
      int ir = iter.next(), row = model.getTabularRow(ir);
      // Each marked index is first mapped through getTabularRow, and the name is read from that
      // row and converted with toString.
      Object roleName = model.getObject(row, bellavo.table.TablePanelRole.IDX_NAME);
      roleNames.add( roleName.toString() );
    }
    // The file is taken from the dialog only after the dialog was confirmed.
    java.io.File exportFile = p.getExportFile();
    
    //4.exportujem role do suboru
    try
    {
      // The waiter is started inside try and stopped in finally, so it is cleared whether the
      // export succeeds or throws.
      tangram.swing.TngWaiter.start(this);

      bellavo.function.ExportObject export = new bellavo.function.ExportObject();
                                          // The export receives the file, the ROLE object type and
                                          // the collected names. Any exception from setData or
                                          // execute skips the success message and goes to the
                                          // catch below.
                                          export.setData(exportFile, bellavo.data.OracleObject.OracleType.ROLE, roleNames);
                                          export.execute();

      tangram.swing.TngSwing.msgOK(tangram.library.Nat.x("Export rolí do súboru %1 prebehol úspešne",exportFile));

    }
    catch(java.lang.Exception e)
    {
      // A failure is both written to the error log and shown to the user with the exception, after
      // which the method returns normally.
      tangram.library.TngUtilities.errorLog(tangram.library.Nat.nox("Chyba pri exporte rolí do súboru %1:",exportFile) + "\n" + e);
      tangram.swing.TngSwing.exceptionShow(tangram.library.Nat.x("Chyba pri exporte rolí do súboru %1",exportFile), e);
    }
    finally
    {
      tangram.swing.TngWaiter.stop(this);
    }

  }//exportRole
  //***************************************************************************
  // Import roly zo suboru
  private void importRole()
  {
    // Only the table is needed, so that it can be refreshed after a successful import.
    tangram.swing.table.component.TngTablePanelSql tablePanel = getTablePanel();
    tangram.swing.table.component.TngTableSql table = tablePanel.getTable();

    try
    {
      // The waiter runs for the whole import and is stopped in finally even when ImportRole
      // throws.
      tangram.swing.TngWaiter.start(this);

      bellavo.function.ImportRole importR = new bellavo.function.ImportRole();
                               // There is no catch here: an exception from ImportRole stops the
                               // waiter and then propagates out of the listener. A false result
                               // leaves the table as it was.
                               if(importR.execute())
                               {
                                 //Ked import prebehol bez chyby: refresh tab
                                 table.refreshAndReset();
                              }      
    }
    finally
    {
      tangram.swing.TngWaiter.stop(this);
    }
    
  }//importRole
  //***************************************************************************

}//ToolbarRole
