package tangram.swing.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import tangram.interfaces.TngCheckable;
import tangram.library.Nat;
import tangram.library.TngMnemonicController;
import tangram.library.TngUtilities;
import tangram.library.TngValueController;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;

/**
 * Základná panelová komponenta [Swing].
 */
public class TngPanel extends JPanel
{
   /**
    * Construction never fails outwardly: an exception from jbInit is shown through
    * TngSwing.exceptionShow and the panel is still returned.
    */
   public TngPanel createClone() { return null; }

///////////////////////////////////////////////////////////////////////////////

   private String title;       //pomenovanie panela
   private boolean autoMnemonic; //true=automaticke nastavenie akceleratorov

   ///////////////////////////////////////////////////////////////////////////////
   // KONSTRUKTORY
   ///////////////////////////////////////////////////////////////////////////////

   public TngPanel()
   {
      try
      {
         jbInit();
      }
      catch(Exception e)
      {
         TngSwing.exceptionShow(e);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////
   // ZMENA / NAVRAT HODNOT ATRIBUTOV
   ///////////////////////////////////////////////////////////////////////////////

   /**
    * Metóda nastaví nadpis.
    * @param title - reťazec
    */
   public void setTitle(String title)
   {
      this.title = title;
   }

   /**
    * Metóda vráti nadpis.
    * @return reťazec
    */
   public String getTitle()
   {
      return title;
   }

   //-----

   /**
    * Metóda vráti true ak ide o automatické nastavovanie akcelerátorov.
    * @return true - ide o automatické nastavovanie akcelerátorov
    */
   public boolean isAutoMnemonic()
   {return autoMnemonic;}

   /**
    * Metóda nastaví automatické nastavovanie akcelerátorov podľa zadania.
    * @param autoMnemonic - true ak ide o automatické nastavovanie akcelerátorov
    */
   public void setAutoMnemonic(boolean autoMnemonic)
   {
      this.autoMnemonic = autoMnemonic;
   }

   ///////////////////////////////////////////////////////////////////////////////
   // NASTAVOVACIE METODY (OVERWRITE)
   ///////////////////////////////////////////////////////////////////////////////

   /**
    * Metóda vykoná požadované akcie pred tým ako sa komponent zobrazí v dialógu.
    * @return true - akcie sa úspešne vykonali
    */
   public boolean doBeforeShow()
   {
      return true;
   }

   //-----

   /**
    * Metóda vykoná požadované akcie hneď po zobrazení komponentu v dialógu.
    */
   public void doAfterShow()
   {
   }

   //-----

   /**
    * Metóda určí či pri inicializačnom ukladaní dôjde aj k uloženiu samotného panela.
    * @return true - k uloženiu základného panela pri inicializačnom ukladaní dôjde
    */
   public boolean doInitSaveTopPanel()
   {
      return true;
   }

   //-----

   /**
    * Metóda uloží údaje komponentu. Descendenty ju môžu predefinovať.
    * @return <b>true</b> = dáta úspešne uložené
    */
   public boolean doSave() throws Exception
   {
      return true;
   }

   //-----

   /**
    * Metóda vykoná požadované akcie v prípade prerušenia činností formulára.
    * @return true - akcie sa vykonali úspešne
    */
   public boolean doCancel() throws Exception
   {
      return true;
   }

   //-----

   /**
    * Metóda prevedie validáciu objektu a nájdené chyby pridá do zadaného zoznamu.
    * Descendenty ju môžu predefinovať.
    * @param errors - zoznam chýb
    */
   public void doValidate(TngValidationError errors)
   {
   }

   ///////////////////////////////////////////////////////////////////////////////
   // info pre debugger
   ///////////////////////////////////////////////////////////////////////////////

   /**
    * Metóda vráti informácie o komponente pre potreby debuggera.
    * @return potrebná informácia
    */
   public String getDebugInfo()
   {
      return null;
   }

   ///////////////////////////////////////////////////////////////////////////////
   // spoločné statické metódy
   ///////////////////////////////////////////////////////////////////////////////

   /**
    * Metóda kontroluje súlad hodnôt začínajúc od predaného kontajnera.
    * @param container - kontajner, kt. sa má skontrolovať
    * @param errors - zoznam, do ktorého sa pridávajú nájdené chyby
    *<p>
   * <b>Prechádza celý podstrom kontajnera</b>
    */
   public static void validateAll(Container container, TngValidationError errors)
   {
      if(container == null)
         return;

      Component[] component = container.getComponents();
      for(int i = 0; i < component.length; i++)
      {
         Component c = component[i];
         if(c instanceof Container)
            validateAll((Container)c, errors);
         else
            validateComponent(c, errors);
      }
      //ak bol kontainer to po urekurzivani skusi kontrolu nad kontainerom
      validateComponent(container, errors);
   }

   private static void validateComponent(Component component, TngValidationError errors)
   {
      // A component that is both TngCheckable and TngPanel is checked only through check(); its
      // doValidate is never called from here. A null result from check() means no error.
      if(component instanceof TngCheckable)
      {
         TngCheckable val = (TngCheckable)component;
         String error = val.check();
         if(error!=null)
            errors.addError(component, error);
      }
      else
      if(component instanceof TngPanel)
      { //ziska errory z panela
         TngPanel pan = (TngPanel)component;
         pan.doValidate(errors);
      }
   }

   //-----

   public static boolean saveAll(Container container) throws Exception
   {
      if(container == null)
         return true;

      Component[] component = container.getComponents();
      for(int i = 0; i < component.length; i++)
      {
         Component c = component[i];
         if(c instanceof Container && !saveAll((Container)c))
            return false;
      }

      if(container instanceof TngPanel && !((TngPanel)container).doSave())
         return false;

      return true;
   }

   //-----

   public static boolean cancelAll(Container container) throws Exception
   {
      if(container == null)
         return true;

      Component[] components = container.getComponents();
      for(int i = 0; i < components.length; i++)
      {
         Component c = components[i];
         if(c instanceof Container && !cancelAll((Container)c))
            return false;
      }
      if(container instanceof TngPanel && !((TngPanel)container).doCancel())
         return false;

      return true;
   }

   //-----

   /**
    * Metóda vykonáva všetky metódy doBeforeShow() podľa zadaného kontajnera a to počínajúc
    *   posledným prvkom v strome komponentov až po samotný kontajner.
    * @param container - kontajner podstromu, kt. sa prechádza
    * @return true = metódy doBeforeShow() sa vykonali úspešne
    *         <p>
   *         <b>Prechádza celý podstrom kontajnera</b>
    */
   public static boolean beforeShowAll(Container container)
   {
      Component[] components = container.getComponents();
      for(int i = 0; i < components.length; i++)
      {
         Component c = components[i];
         if(c instanceof Container && !beforeShowAll((Container)c))
            return false;
      }
      if(container instanceof TngPanel)
      {
         if(!((TngPanel)container).doBeforeShow())
         {
            return false;
         }

         // Value labels and, when enabled, mnemonics are set up only after this panel's
         // doBeforeShow succeeded, and after all its descendants are done.
         TngValueController.valueLabelForContainer(container);
         if(((TngPanel)container).isAutoMnemonic())
            TngMnemonicController.mnemonicContainer(container);
      }
      return true;
   }

   //-----

   /**
    * Metóda vykonáva všetky metódy doAfterShow() po zobrazení dialógu, a to podľa
    * hierarchie počínajúc od posledného prvku v strome komponentov až po samotný kontajner.
    * @param container - kontajner komponentov, kt. sa prechádza
    * <p>
   *  <b>Metóda prechádza celý podstrom kontajnera</b>
    */
   public static void afterShowAll(Container container)
   {
      Component[] components = container.getComponents();
      for(int i = 0; i < components.length; i++)
      {
         Component c = components[i];
         if(c instanceof Container)
            afterShowAll((Container)c);
      }
      if(container instanceof TngPanel)
         ((TngPanel)container).doAfterShow();
   }

   //-----

   /**
    * Metóda pridá textový reťazec s informáciou pre debugger do <b>HTML reťazca</b>.
    * @param container - kontajner komponentov, kt. sa prechádza
    * @param infoBuilder - reťazec, do ktorého sa pripisujú údaje
    * <p>
   *  <b>Metóda prechádza celý podstrom kontajnera</b>
    */
   public static void debugInfoAll(Container container, StringBuilder infoBuilder)
   {
      if(container == null)
         return;

      debugInfoComponent(container, infoBuilder);

      Component[] component = container.getComponents();
      for(int i = 0; i < component.length; i++)
      {
         Component c = component[i];
         if(c instanceof Container)
            debugInfoAll((Container)c, infoBuilder);
         else
            debugInfoComponent(c, infoBuilder);
      }
   }

   private static void debugInfoComponent(Component component, StringBuilder infoBuilder)
   {
      if(component instanceof TngPanel)
      {
         // The rule goes between entries only, so the first panel's block has no leading
         // separator.
         if(infoBuilder.length() != 0)
         {
            infoBuilder.append("<hr>");
         }
         TngPanel pan = (TngPanel)component;
         String packageName = TngUtilities.getPackageName(pan);
         String className = TngUtilities.getClassName(pan);
         infoBuilder.append("<b>"+Nat.x("Balík")+":</b> "+(packageName==null?"---":packageName));
         infoBuilder.append("\n<b>"+Nat.x("Trieda")+":</b> "+(className==null?"---":className));
         String info = pan.getDebugInfo();
         if(info != null && info.length()!=0)
            infoBuilder.append("\n<b>"+Nat.x("Info")+":</b>\n"+info);
      }
   }

   ///////////////////////////////////////////////////////////////////////////////
   // pridane staticke komponenty
   ///////////////////////////////////////////////////////////////////////////////

   /**
    * Metóda spája pole panelov do jedného spoločného kontajnera. Každý panel v poli dostane
    *  rámček s nadpisom podľa <i>TngPanel.getTitle()</i>.
    * @param panels - pole panelov
    * @return nový komponent - zložený z jednotlivých komponentov
    */
   public static TngPanel joinComponentsGrid(TngPanel[] panels)
   {
      if(panels == null)
         return null;

      TngPanel panel = new TngPanel();
      // panely v mriezke pod sebou, zakladny TngPanel nema layout
      panel.setLayout(new GridLayout(0, 1));
      for(int i=0; i<panels.length; i++)
      {
         TngPanel p = panels[i];
         if(p != null)
         {
            p.setBorder(BorderFactory.createTitledBorder(p.getTitle()));
            panel.add(p);
         }
      }
      return panel;
   }

   ///////////////////////////////////////////////////////////////////////////////
   // nastavovacie pomocne utility
   ///////////////////////////////////////////////////////////////////////////////

   /**
    * Metóda zabezpečí povolenie editácie komponentov pripojených v kontajnere.
    * @param container - kontajner komponentov
    * @param enabled - true = povolenie editácie
    */
   public static void enableContent(Container container, boolean enabled)
   {
      Component[] component = container.getComponents();
      for(int i = 0; i < component.length; i++)
      {
         Component c = component[i];
         if(c instanceof Container)
            enableContent((Container)c, enabled);
         else
            c.setEnabled(enabled);
      }
      container.setEnabled(enabled);//ved sa nastavuje aj kontajner
   }

   /**
    * Metóda nastaví optimálnu výšku panela.
    */
   public void setOptimalHeight()
   {
      TngSwing.setOptimalHeight(this);
   }

   /**
    * Metóda nastaví optimálny rozmer panela.
    */
   public void setOptimalSize()
   {
      TngSwing.setOptimalSize(this);
   }

   //-----

   private void jbInit() throws Exception
   {
      TngSwing.setVariantSize(this);
      // The base panel uses absolute positioning, so every panel built with this constructor
      // starts with no layout manager. Subclasses that want a managed layout set their own in
      // their jbInit.
      setLayout(null);
   }

   /**
    * Zrusenie komponenty, v rezime navrhu sa dispose() nevola.
    */
   public void removeNotify()
   {
      super.removeNotify();
      if(!TngSwing.designMode)
         dispose();
   }

   /**
    * Metóda uvoľní prostriedky panela. Descendenty ju môžu predefinovať.
    */
   public void dispose()
   {
   }

   ///////////////////////////
   //OVLADANIE PRIAMO PARENTA
   ///////////////////////////

   /**
    * Metóda určuje či je panel umiestnený v dialógu {@link TngDlg}.
    * @return <b>true</b> == najvyšší predok panela je dialóg
    */
   public boolean isPanelDlgParent()
   {
      return getTopLevelAncestor() instanceof TngDlg;
   }

   //-----

   /**
    * Metóda vracia nadradený dialóg {@link TngDlg}.
    * @return dialóg panela, alebo <b>null</b> ak panel nie je v dialógu
    */
   public TngDlg getPanelDlgParent()
   {
      if(!isPanelDlgParent())
         return null;

      return (TngDlg)getTopLevelAncestor();
   }

   //-----

   public boolean isDlgCustomAction()
   {
      // ACTION_OK is the value used when the panel has no TngDlg ancestor, so that case always gives
      // false.
      int saveAction = TngDlg.ACTION_OK;
      TngDlg dlg = getPanelDlgParent();
      if(dlg != null)
         saveAction = dlg.getSaveAction();
      return (saveAction == TngDlg.ACTION_CUSTOM); //vlastna akcia dialogu
   }

   //-----

   public boolean dlgOkAction()
   {
      TngDlg dlg = getPanelDlgParent();
      if(dlg == null)
         return false;
      dlg.buttonOkAction();
      return true;
   }

   //-----

   public boolean dlgCancelAction()
   {
      TngDlg dlg = getPanelDlgParent();
      if(dlg == null)
         return false;
      dlg.buttonCancelAction();
      return true;
   }

   //-----

   public boolean dlgTitleSet(String title)
   {
      TngDlg dlg = getPanelDlgParent();
      if(dlg == null)
         return false;
      dlg.setTitle(title);
      return true;
   }
}
