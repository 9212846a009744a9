/*
 * Builds the toolbar for a privilege-assignment panel. It hides a fixed set of the inherited
 * standard buttons and adds five fixed-size text buttons: SEL, INS, UPD, DEL and ALL. Each of them
 * also has a shortcut from Ctrl+F7 to Ctrl+F11. Every user button forwards its click to the
 * GrantObjectInterface given to the constructor. The four privilege buttons call clickColPriv with
 * getPrivsMove() plus a fixed offset from 0 to 3, and ALL calls clickRowPrivMultiple. The panel is
 * held for the toolbar's lifetime and read only when a button fires.
 */
package bellavo.toolbar;

/**
 * Klasa definuje TOOLBar s tlacidlami vo vytvaranom dokumente
 */
public
class ToolbarGrantObject
extends tangram.swing.table.component.TngTableToolbarSql
{
    /** Panel pridelenie objektov */
    private bellavo.library.GrantObjectInterface grantObject;

  //***************************************************************************
  public ToolbarGrantObject(bellavo.library.GrantObjectInterface panel)
  {
      // The panel is stored before anything else. The listeners built later read this field only
      // when clicked, so a null argument surfaces only as a NullPointerException on the first
      // click or shortcut.
      grantObject = panel;
      // Any exception from jbInit is printed and swallowed, so the toolbar is still constructed,
      // possibly with some standard buttons left visible.
      try       {
                jbInit();
                }
      catch(Exception e) {
                e.printStackTrace();
                }

  }//ToolbarGrantObject
  //***************************************************************************
  private void jbInit() throws Exception
  {
      // standardne tlacidla, ktore sa v tomto toolbare skryju
      int[] disabledButtons = { 1, 2, 3, 4, 5, 8, 11 };
      // Each listed index is looked up through getButton and the button is both disabled and
      // hidden, so it does not react even if something later makes it visible again.
      for (int disabledButton : disabledButtons) {
          tangram.swing.component.button.TngButton button = getButton(disabledButton);
          button.setEnabled(false);
          button.setVisible(false);
      }

  }//jbInit
  //***************************************************************************
  @Override
  public void createUserButtons()
  {
      // SEL, INS and UPD use the one-argument addUserButton, while DEL and ALL pass the extra
      // argument 12 to the two-argument form.
      super.addUserButton( createUserButtonSelect()    );
      super.addUserButton( createUserButtonInsert()    );
      super.addUserButton( createUserButtonUpdate()    );
      super.addUserButton( createUserButtonDelete(), 12 );
      super.addUserButton( createUserButtonAll(), 12    );

  }//createUserButtons
  //***************************************************************************
  /** Vrati tlacidlo s prednastavenou velkostou potrebnu pre vsetky user-tlacidla */
  private tangram.swing.component.button.TngButtonToolbar createTngButtonBig()
  {
    tangram.swing.component.button.TngButtonToolbar button;
    // The user buttons are created through this helper rather than directly, so all five share the
    // same size settings.
    button = new tangram.swing.component.button.TngButtonToolbar();

    // One 55 by 32 dimension is applied as the current, minimum, maximum and preferred size.
    // Layout managers that honour any of these keep every user button the same size whatever the
    // length of its text.
    java.awt.Dimension dim = new java.awt.Dimension(55,32);
    button.setSize( dim );
    button.setMinimumSize( dim );
    button.setMaximumSize( dim );
    button.setPreferredSize( dim );

    return button;

  }
  //***************************************************************************
  private tangram.swing.component.button.TngButton createUserButtonSelect()
  {
    tangram.swing.component.button.TngButtonToolbar button = createTngButtonBig();
                                                       // The label goes through Nat.nox and the tooltip
                                                       // through Nat.x. The shortcut hint is appended after
                                                       // the Nat.x call, so it is not part of the string
                                                       // handed to it.
                                                       button.setText(tangram.library.Nat.nox("SEL"));
                                                       button.setToolTipText(tangram.library.Nat.x("Označiť/odznačiť právo SELECT")+" <Ctrl+F7>");
    java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener()
                                                       {
                                                         public void actionPerformed(java.awt.event.ActionEvent e)
                                                         {
                                                           // SEL uses offset 0. For example, if getPrivsMove()
                                                           // returns 4, SEL passes 4, INS 5, UPD 6 and DEL 7 to
                                                           // clickColPriv. The offset is read on every click,
                                                           // so a change in the panel applies to the next
                                                           // press.
                                                           grantObject.clickColPriv( grantObject.getPrivsMove() );
                                                         }
                                                       };

                                                       button.addActionListener( actionListener );
                                                       // WHEN_IN_FOCUSED_WINDOW makes Ctrl+F7 run the same
                                                       // listener whenever the window holding this button
                                                       // has focus, not only when the button is focused.
                                                       // The shortcut and the click therefore take an
                                                       // identical path.
                                                       button.registerKeyboardAction( actionListener,
                                                                                      javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F7,
                                                                                      java.awt.event.InputEvent.CTRL_MASK),
                                                                                      javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );
    return button;
    
  }//createUserButtonSelect
  //***************************************************************************
  private tangram.swing.component.button.TngButton createUserButtonInsert()
  {
    tangram.swing.component.button.TngButtonToolbar button = createTngButtonBig();
                                                       button.setText(tangram.library.Nat.nox("INS"));
                                                       button.setToolTipText(tangram.library.Nat.x("Označiť/odznačiť právo INSERT")+" <Ctrl+F8>");
    java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener()
                                                       {
                                                         public void actionPerformed(java.awt.event.ActionEvent e)
                                                         {
                                                           // Same pattern as SEL with offset 1 and the Ctrl+F8
                                                           // shortcut.
                                                           grantObject.clickColPriv( grantObject.getPrivsMove() + 1 );
                                                         }
                                                       };

                                                       button.addActionListener( actionListener );
                                                       // Ctrl+F8 is registered on this button in the same
                                                       // focused-window scope as the others, so the four
                                                       // privilege shortcuts are active together.
                                                       button.registerKeyboardAction( actionListener,
                                                                                      javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F8,
                                                                                      java.awt.event.InputEvent.CTRL_MASK),
                                                                                      javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );
    return button;
    
  }//createUserButtonInsert
  //***************************************************************************
  private tangram.swing.component.button.TngButton createUserButtonUpdate()
  {
    tangram.swing.component.button.TngButtonToolbar button = createTngButtonBig();
                                                button.setText(tangram.library.Nat.nox("UPD"));
                                                button.setToolTipText(tangram.library.Nat.x("Označiť/odznačiť právo UPDATE")+" <Ctrl+F9>");
    java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener()
                                                       {
                                                         public void actionPerformed(java.awt.event.ActionEvent e)
                                                         {
                                                           // Offset 2 from getPrivsMove(), reached by click or
                                                           // Ctrl+F9.
                                                           grantObject.clickColPriv( grantObject.getPrivsMove() + 2 );
                                                         }
                                                       };

                                                       button.addActionListener( actionListener );
                                                       button.registerKeyboardAction( actionListener,
                                                                                      javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F9,
                                                                                      java.awt.event.InputEvent.CTRL_MASK),
                                                                                      javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );
    return button;

  }//createUserButtonUpdate
  //***************************************************************************
  private tangram.swing.component.button.TngButton createUserButtonDelete()
  {
    tangram.swing.component.button.TngButtonToolbar button = createTngButtonBig();
                                                button.setText(tangram.library.Nat.nox("DEL"));
                                                button.setToolTipText(tangram.library.Nat.x("Označiť/odznačiť právo DELETE")+" <Ctrl+F10>");
    java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener()
                                                       {
                                                         public void actionPerformed(java.awt.event.ActionEvent e)
                                                         {
                                                           // Offset 3 from getPrivsMove(), reached by click or
                                                           // Ctrl+F10. This is the highest offset any button
                                                           // uses.
                                                           grantObject.clickColPriv( grantObject.getPrivsMove() + 3 );
                                                         }
                                                       };
                                                       button.addActionListener( actionListener );
                                                       button.registerKeyboardAction( actionListener,
                                                                                      javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F10,
                                                                                      java.awt.event.InputEvent.CTRL_MASK),
                                                                                      javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );
    return button;

  }//createUserButtonDelete
  //***************************************************************************
  private tangram.swing.component.button.TngButton createUserButtonAll()
  {
    tangram.swing.component.button.TngButtonToolbar button = createTngButtonBig();
                                                button.setText(tangram.library.Nat.nox("ALL"));
                                                button.setToolTipText(tangram.library.Nat.x("Označiť/odznačiť všetky práva")+" <Ctrl+F11>");
    java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener()
                                                       {
                                                         public void actionPerformed(java.awt.event.ActionEvent e)
                                                         {
                                                           // ALL uses no offset: it calls clickRowPrivMultiple
                                                           // on the panel instead of clickColPriv, so its
                                                           // effect is decided entirely by the panel.
                                                           grantObject.clickRowPrivMultiple();
                                                         }
                                                       };
                                                       button.addActionListener( actionListener );
                                                       // Ctrl+F11 completes the run of shortcuts from F7
                                                       // through F11, one per user button in the order they
                                                       // are added.
                                                       button.registerKeyboardAction( actionListener,
                                                                                      javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F11,
                                                                                      java.awt.event.InputEvent.CTRL_MASK),
                                                                                      javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );
    return button;

  }//createUserButtonAll
  //***************************************************************************

}//ToolbarGrantObject
