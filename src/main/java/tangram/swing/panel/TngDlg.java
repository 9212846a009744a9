package tangram.swing.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.component.button.TngButton;

/**
 * Modálny dialóg pre zobrazenie panela {@link TngPanel} s tlačidlami OK, Zrušiť a vlastnou akciou.
 * <p>
 * Buttons are given as a bit mask: {@link #BUTTON_OK}, {@link #BUTTON_CANCEL}, {@link #BUTTON_CUSTOM}.
 * OK and the custom button validate the panel tree and save it (the save action tells the panels
 * which button was pressed, see {@link TngPanel#isDlgCustomAction()}); Cancel and closing the
 * window cancel it. Without a mask the custom button is offered only to a {@link TngPanelForm} and to
 * a panel that takes it by {@link #getCustomButton()} before it is shown.
 */
public class TngDlg extends JDialog
{
   /** Tlačidlo OK. */
   public static final int BUTTON_OK     = 1;
   /** Tlačidlo Zrušiť / Zavrieť. */
   public static final int BUTTON_CANCEL = 2;
   /** Tlačidlo vlastnej akcie. */
   public static final int BUTTON_CUSTOM = 4;
   /** Tlačidlo vlastnej akcie, iba ak ho panel používa. */
   private static final int BUTTON_CUSTOM_IF_USED = 8;

   /** Save action of the OK button. */
   static final int ACTION_OK     = 1;
   /** Save action of the custom button. */
   static final int ACTION_CUSTOM = 2;

   private TngPanel  panel;
   private TngButton buttonOk     = null;
   private TngButton buttonCancel = null;
   private TngButton buttonCustom = null;
   private int       saveAction   = ACTION_OK;
   private boolean   saved        = false; //vlastna akcia nieco ulozila
   private boolean   result       = false; //navratova hodnota runModal
   private boolean   customTaken  = false; //panel si vzal vlastne tlacidlo

   ///////////////////////////////////////////////////////////////////////////////
   // KONSTRUKTORY
   ///////////////////////////////////////////////////////////////////////////////

   private TngDlg(TngPanel panel, int buttons)
   {
      super(TngSwing.mainWindow, true);
      this.panel = panel;
      try
      {
         jbInit(buttons);
      }
      catch(Exception e)
      {
         TngSwing.exceptionShow(e);
      }
   }

   private void jbInit(int buttons) throws Exception
   {
      setTitle(panel.getTitle());
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter()
      {
         public void windowOpened(WindowEvent e)
         {TngPanel.afterShowAll(panel);}

         public void windowClosing(WindowEvent e)
         {buttonCancelAction();}
      });

      JPanel content = new JPanel(new BorderLayout(0, 5));
      content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      setContentPane(content);

      //velkost podla panela
      Dimension size = panel.getSize();
      if(size.width > 0 && size.height > 0 && !panel.isPreferredSizeSet())
         panel.setPreferredSize(size);
      content.add(panel, BorderLayout.CENTER);

      //tlacidla
      JPanel buttonBar = new JPanel(new BorderLayout());
      JPanel buttonsRight = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
      if((buttons & (BUTTON_CUSTOM | BUTTON_CUSTOM_IF_USED)) != 0)
      {
         buttonCustom = new TngButton();
         buttonCustom.setText(Nat.x("Zobraziť SQL"));
         // Panels that need keyboard access to it call setFocusable(true) themselves.
         buttonCustom.setFocusable(false);
         buttonCustom.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {buttonCustomAction();}
         });
         JPanel buttonsLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
         buttonsLeft.add(buttonCustom);
         buttonBar.add(buttonsLeft, BorderLayout.WEST);
      }
      if((buttons & BUTTON_OK) != 0)
      {
         buttonOk = new TngButton();
         buttonOk.setText(Nat.x("OK"));
         buttonOk.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {buttonOkAction();}
         });
         buttonsRight.add(buttonOk);
      }
      if((buttons & BUTTON_CANCEL) != 0)
      {
         buttonCancel = new TngButton();
         // bez OK sa dialog iba zatvara
         buttonCancel.setText(buttonOk == null ? Nat.x("Zavrieť") : Nat.x("Zrušiť"));
         buttonCancel.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {buttonCancelAction();}
         });
         buttonsRight.add(buttonCancel);
      }
      buttonBar.add(buttonsRight, BorderLayout.EAST);
      content.add(buttonBar, BorderLayout.SOUTH);

      //ESC = Zrusit
      getRootPane().registerKeyboardAction(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {buttonCancelAction();}
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
   }

   ///////////////////////////////////////////////////////////////////////////////
   // SPUSTENIE
   ///////////////////////////////////////////////////////////////////////////////

   /**
    * Zobrazí panel v modálnom dialógu s tlačidlami OK, Zrušiť a vlastnou akciou, ak ju panel používa.
    * @param panel - zobrazovaný panel
    * @return true - používateľ údaje potvrdil a uložil
    */
   public static boolean runModal(TngPanel panel)
   {
      return runModal(panel, BUTTON_OK | BUTTON_CANCEL | BUTTON_CUSTOM_IF_USED);
   }

   /**
    * Zobrazí panel v modálnom dialógu so zadanými tlačidlami. Called off the event dispatch thread,
    * the dialog runs on it and the caller waits.
    * @param panel - zobrazovaný panel
    * @param buttons - maska tlačidiel: 1 OK, 2 Zrušiť, 4 vlastná akcia
    * @return true - používateľ údaje potvrdil a uložil (vlastná akcia iba po setSaved())
    */
   public static boolean runModal(final TngPanel panel, final int buttons)
   {
      if(!SwingUtilities.isEventDispatchThread())
      {
         final boolean[] ret = {false};
         try
         {
            SwingUtilities.invokeAndWait(new Runnable()
            {
               public void run()
               {ret[0] = runModal(panel, buttons);}
            });
         }
         catch(InterruptedException e)
         {
            Thread.currentThread().interrupt();
         }
         catch(InvocationTargetException e)
         {
            TngUtilities.exceptionLog(e.getCause());
         }
         return ret[0];
      }

      TngDlg dlg = new TngDlg(panel, buttons);
      return dlg.execute(buttons);
   }

   private boolean execute(int buttons)
   {
      // doBeforeShow runs with the panel already inside the dialog, so panels can reach it
      // through getPanelDlgParent (buttons, title).
      if(!TngPanel.beforeShowAll(panel))
      {
         dispose();
         return false;
      }
      if((buttons & BUTTON_CUSTOM_IF_USED) != 0 && !customTaken && !(panel instanceof TngPanelForm))
      {
         buttonCustom.getParent().remove(buttonCustom);
         buttonCustom = null;
      }
      pack();
      TngSwing.windowCenter(this);
      setVisible(true); //modalne - caka na zatvorenie
      return result;
   }

   ///////////////////////////////////////////////////////////////////////////////
   // TLACIDLA
   ///////////////////////////////////////////////////////////////////////////////

   /**
    * Metóda vráti tlačidlo OK.
    * @return tlačidlo, alebo null ak ho dialóg nemá
    */
   public TngButton getOkButton()
   {
      return buttonOk;
   }

   /**
    * Metóda vráti tlačidlo vlastnej akcie.
    * @return tlačidlo, alebo null ak ho dialóg nemá
    */
   public TngButton getCustomButton()
   {
      customTaken = true;
      return buttonCustom;
   }

   /**
    * Metóda vráti akciu, ktorou sa ukladá.
    * @return 1 = OK, 2 = vlastná akcia dialógu
    */
   public int getSaveAction()
   {
      return saveAction;
   }

   /**
    * Vlastná akcia niečo uložila: dialóg sa po nej zatvorí a runModal vráti true.
    */
   public void setSaved()
   {
      saved = true;
   }

   /**
    * Akcia tlačidla OK: kontrola a uloženie panela, pri úspechu zatvorenie dialógu.
    */
   public void buttonOkAction()
   {
      if(save(ACTION_OK))
         close(true);
   }

   /**
    * Akcia vlastného tlačidla: kontrola a uloženie panela; dialóg sa zatvorí iba po setSaved().
    */
   private void buttonCustomAction()
   {
      if(save(ACTION_CUSTOM) && saved)
         close(true);
   }

   /**
    * Akcia tlačidla Zrušiť: zatvorí dialóg, ak to panely dovolia.
    */
   public void buttonCancelAction()
   {
      try
      {
         if(!TngPanel.cancelAll(panel))
            return;
      }
      catch(Exception e)
      {
         // A failing cancel is shown but never keeps the dialog open.
         TngSwing.exceptionShow(e);
      }
      close(false);
   }

   private boolean save(int action)
   {
      saveAction = action;
      TngValidationError errors = new TngValidationError();
      TngPanel.validateAll(panel, errors);
      if(errors.size() > 0)
      {
         TngSwing.msgNovalid(errors.getError(0), errors.getComponent(0));
         return false;
      }
      try
      {
         return TngPanel.saveAll(panel);
      }
      catch(Exception e)
      {
         TngSwing.exceptionShow(e);
         return false;
      }
   }

   private void close(boolean result)
   {
      this.result = result;
      setVisible(false);
      dispose();
   }
}
