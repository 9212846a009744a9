package tangram.swing.panel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import tangram.TngLibInfo;
import tangram.library.Nat;
import tangram.library.TngBrowser;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;
import tangram.swing.icon.TngIcon;

/**
 * Panelová komponenta s údajmi o používanej verzii programu.
 */
public class TngPanelAbout extends TngPanel
{

///////////////////////////////////////////////////////////////////////////////

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabel1 = new TngLabel();
  private JSeparator jSeparator1 = new JSeparator();
  private TngButton jButton1 = new TngButton();
  private TngLabel jLabel2 = new TngLabel();
  private TngLabel jLabel3 = new TngLabel();

  public TngPanelAbout()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      // Construction errors are only printed, and the panel is still returned.
      e.printStackTrace();
    }
  }

///////////////////////////////////////////////////////////////////////////////
// INFO
///////////////////////////////////////////////////////////////////////////////

  /**
   * Metóda vráti reťazec s informáciou o dostupných argumentoch programu.
   * Descendenty ju môžu predefinovať.
   * @return  reťazec - informácia o dostupných argumentoch programu
   */
  protected String getAppArguments()
  {
    StringBuilder argsString = new StringBuilder();
    argsString.append(" - "+Nat.x("Žiadne parametre")+"\n");
    return argsString.toString();
  }

  /**
   * Metóda vráti informáciu o aplikácii, ktorá sa zobrazí pred údajmi o knižnici.
   * @return reťazec - informácia o aplikácii
   */
  protected String getAppInfo()
  {
    return "";
  }

///////////////////////////////////////////////////////////////////////////////
// NASTAVENIA
///////////////////////////////////////////////////////////////////////////////

  /**
   * Metóda vykonáva akcie aplikácie pred zobrazením komponentu na obrazovke.
   * @return true - akcie sa vykonali úspešne
   */
  public boolean doBeforeShow()
  {
    // The custom button is relabelled on every show. The method always returns true, so it never
    // blocks showing.
    changeCustomButton();
    return true;
  }

///////////////////////////////////////////////////////////////////////////////
// Ukladanie
///////////////////////////////////////////////////////////////////////////////

  /**
   * Pri vlastnej akcii dialógu zobrazí parametre aplikácie a dialóg ponechá otvorený.
   * @return boolean - true ak sa dialóg môže zatvoriť
   */
  public boolean doSave()
  {
    // The custom action shows the parameters and returns false, which keeps the dialog open. Any
    // other save returns true, so the dialog may close.
    if(isDlgCustomAction())
      return doCustom();
    else
      return true;
  }

///////////////////////////////////////////////////////////////////////////////

  private void jbInit() throws Exception
  {
    this.setSize(new Dimension(302, 340));
    this.setLayout(gridBagLayout1);

  //zakladne
    setTitle(Nat.x("O programe %1", TngUtilities.application));

   //informacia o verzii
    jLabel1.setText(Nat.nox("<html><center>"+getAppInfo()+TngLibInfo.getName()+" v. "+TngLibInfo.getVersion()+"<br>build "+TngLibInfo.getBuild()+"<br>(verzia Javy: "+System.getProperty("java.version")+")</center></html>"));
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setFont(new Font(Nat.nox("Dialog"), Font.BOLD, 16));

  //ikonka
    jButton1.setIcon(TngIcon.getIcon("tangram_logo.png"));
    jButton1.setPreferredSize(new Dimension(100, 101));
    jButton1.setContentAreaFilled(false);
    jButton1.setToolTipText(Nat.x("Zobraziť stránku www.example-soft.example"));
    jButton1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {displayUrl();}
    });
    jButton1.addMouseListener(new MouseAdapter() {
      // The hand cursor is set on the whole panel, not only on the button, while the pointer is
      // over the icon.
      public void mouseEntered(MouseEvent e)
      {TngPanelAbout.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));}
      public void mouseExited(MouseEvent e)
      {TngPanelAbout.this.setCursor(Cursor.getDefaultCursor());}
    });

  //AKTIVNY LINK na web
    final int year = Calendar.getInstance().get(Calendar.YEAR);
    jLabel2.setText(Nat.nox("<html><center>Copyright © 1997-%1 Example Soft a.s.<br><br>Hlavná 1, 000 00 Mesto<br>tel.: 000/0000000, 000/0000001<br>email: info@example-soft.example<br><a href=\"http://www.example-soft.example\">www.example-soft.example</a></center></html>",year));
    jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel2.setVerticalAlignment(SwingConstants.TOP);
    // A JLabel does not follow HTML links by itself, so a click anywhere on the label opens the
    // page.
    jLabel2.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {displayUrl();}
    });
    jLabel2.setToolTipText(Nat.x("Zobraziť stránku www.example-soft.example"));

  //nazov
    jLabel3.setText(Nat.nox("EXAMPLE SOFT"));
    jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel3.setFont(new Font(Nat.nox("Dialog"), Font.PLAIN, 25));

    // Rows follow gridy, not the order of add calls: icon 0, name 1, version 2, separator 3,
    // contact 4. Only row 4 has weighty 1, so it takes any extra height and stays anchored at the
    // top.
    this.add(jLabel1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
    this.add(jSeparator1, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
    this.add(jButton1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jLabel2, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // Runs last, so the height is computed from all the components added above.
    TngSwing.setOptimalHeight(this);
  }

///////////////////////////////////////////////////////////////////////////////

  /**
   * Metóda zabezpečí zobrazenie stránky spoločnosti v internete.
   */
  private void displayUrl()
  {
    TngBrowser.displayURL(Nat.nox("http://www.example-soft.example"));
  }

  //-----

  /**
   * Metóda nastaví vlastnosti pre nastaviteľné tlačidlo.
   * <b>Metóda je neverejna</b>
   */
  private void changeCustomButton()
  {
    TngDlg parentDlg = getPanelDlgParent();
    // There is nothing to relabel when the panel is not in a TngDlg or the dialog has no custom
    // button.
    if(parentDlg == null)
      return;

    TngButton bCustom = parentDlg.getCustomButton();
    if(bCustom == null)
      return;

    bCustom.setText(Nat.x("Parametre aplikácie"));
    bCustom.setToolTipText(Nat.x("Zobraziť parametre aplikácie"));
  }

  //-----

  /**
   * Metóda vykonáva akcie pre nastaviteľné tlacidlo.
   * <b>Metóda je neverejna</b>
   * @return false - dialóg sa nezatvorí
   */
  private boolean doCustom()
  {
  //priprava textov
    String appArguments = Nat.x("Dostupné parametre:")+"\n"+getAppArguments();
    String usedArguments = Nat.x("Použité argumenty:")+"\n"+getUsedAppArguments();

  //zobraz okno
    TngSwing.textShow(Nat.x("Parametre aplikácie"), TngUtilities.strExt(appArguments, "\n", usedArguments));

    return false;
  }

  //-----

  /**
   * Metóda vracia zoznam použitých argumentov programu.
   * @return reťazec - získaná informácia o použitých argumentoch programu
   */
  private String getUsedAppArguments()
  {
    StringBuilder argsString = new StringBuilder();
    // applicationArgs must be non-null; an empty array gives an empty string. Arguments for which
    // getArgumentString returns null are left out. An empty value prints only the argument. Any
    // other value is appended after a dash: "a" with value "5" gives " - a-5".
    for(int i=0; i<TngUtilities.applicationArgs.length; i++)
    {
      String arg = TngUtilities.applicationArgs[i];
      String argString = TngUtilities.getArgumentString(arg, null);
      if(argString != null) //null if argument neexistuje
        argsString.append(" - "+arg+(argString.equals("")?"":"-"+argString)+"\n");
    }
    return argsString.toString();
  }
}
