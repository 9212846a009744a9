package tangram.swing.mdi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JFrame;

import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngPanelMdiChildActivation;

/**
 * Hlavné MDI okno aplikácie: plocha s oknami {@link TngMdiChild}.
 */
public class TngMdiMain extends JFrame
{
  /** Posun každého ďalšieho nového okna. */
  private static final int CASCADE = 24;

  private JDesktopPane desktop = new JDesktopPane();

  public TngMdiMain()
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

  private void jbInit() throws Exception
  {
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(desktop, BorderLayout.CENTER);
  }

  /**
   * Metóda vráti aktívne okno.
   * @return aktívne okno, alebo null ak žiadne nie je
   */
  public JInternalFrame getActiveChild()
  {
    return desktop.getSelectedFrame();
  }

  /**
   * Metóda zatvorí okno plochy; null nerobí nič.
   * @param child - zatvárané okno
   */
  public void closeChild(JInternalFrame child)
  {
    if(child == null)
      return;
    if(child instanceof TngMdiChild)
      ((TngMdiChild)child).close();
    else
      child.dispose();
  }

  /**
   * Metóda otvorí panel v novom okne plochy. Ak je okno s rovnakým nadpisom už otvorené,
   * opýta sa, či ho aktivovať alebo vytvoriť nové.
   * @param panel - panel okna (nadpis okna = TngPanel.getTitle())
   * @return otvorené alebo aktivované okno; null ak sa nič neotvorilo (zrušenie otázky,
   *         alebo doBeforeShow panela vrátil false)
   */
  public TngMdiChild openChild(TngPanel panel)
  {
    String title = panel.getTitle();
    TngMdiChild open = findChild(title);
    if(open != null)
    {
      TngPanelMdiChildActivation activation = new TngPanelMdiChildActivation();
      activation.setData(title);
      if(!TngDlg.runModal(activation))
        return null;
      if(activation.isActivationSet())
      {
        activateChild(open);
        return open;
      }
    }

    // the panel's own size (its jbInit), before the window lays it out
    Dimension size = panel.getSize();
    TngMdiChild child = new TngMdiChild();
    child.setTitle(title);
    child.getContentPane().add(panel, BorderLayout.CENTER);
    // on the desktop the components take their real preferred sizes (look and feel, fonts)
    desktop.add(child);
    if(size.width > 0 && size.height > 0 && !panel.isPreferredSizeSet())
    {
      Dimension preferred = panel.getPreferredSize();
      panel.setPreferredSize(new Dimension(Math.max(size.width, preferred.width), Math.max(size.height, preferred.height)));
    }
    // doBeforeShow runs with the panel already inside its window
    if(!TngPanel.beforeShowAll(panel))
    {
      desktop.remove(child);
      return null;
    }
    child.pack();

    //kaskadovite umiestnenie, okno v ramci plochy
    int n = desktop.getAllFrames().length - 1;
    Dimension area = desktop.getSize();
    Dimension childSize = child.getSize();
    if(area.width > 0 && area.height > 0)
    {
      childSize.width = Math.min(childSize.width, area.width);
      childSize.height = Math.min(childSize.height, area.height);
      child.setSize(childSize);
      int x = (n * CASCADE) % Math.max(1, area.width - childSize.width + 1);
      int y = (n * CASCADE) % Math.max(1, area.height - childSize.height + 1);
      child.setLocation(x, y);
    }

    child.setVisible(true);
    activateChild(child);
    TngPanel.afterShowAll(panel);
    return child;
  }

  private TngMdiChild findChild(String title)
  {
    JInternalFrame[] frames = desktop.getAllFrames();
    for(int i = 0; i < frames.length; i++)
    {
      if(frames[i] instanceof TngMdiChild && frames[i].isVisible()
         && (title == null ? frames[i].getTitle() == null : title.equals(frames[i].getTitle())))
        return (TngMdiChild)frames[i];
    }
    return null;
  }

  private void activateChild(JInternalFrame child)
  {
    try
    {
      if(child.isIcon())
        child.setIcon(false);
      child.moveToFront();
      child.setSelected(true);
    }
    catch(PropertyVetoException e)
    {
      TngUtilities.exceptionLog(e);
    }
  }
}
