package tangram.swing.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CancellationException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import tangram.exception.TngExceptionAbort;
import tangram.interfaces.TngProgressable;
import tangram.library.Nat;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;

/**
 * Úloha na pozadí s modálnym dialógom priebehu (stav, priebeh, voliteľne tlačidlo Prerušiť).
 * <p>
 * The progress setters may be called from compute() on the background thread; they pass the
 * values to the dialog on the event dispatch thread. Once the user has pressed Prerušiť, every
 * progress setter throws an unchecked {@link CancellationException}, and start() then throws
 * {@link TngExceptionAbort}.
 */
public abstract class TngProgressableWorker extends TngWorker implements TngProgressable
{
  /** Výsledok výpočtu, nastavuje compute(). */
  public Object result = null;

  private String title;

  //stav priebehu - zapisuje vypocet, cita EDT
  private int     progressMax    = 0;
  private int     progressValue  = 0;
  private String  progressStatus = "";
  private boolean cancelable     = false;
  private boolean refreshPending = false;
  private volatile boolean canceled = false;

  //komponenty dialogu - len na EDT
  private TngLabel     jStatus   = null;
  private JProgressBar jProgress = null;
  private TngButton    jCancel   = null;

  /**
   * @param title - nadpis dialógu priebehu
   */
  public TngProgressableWorker(String title)
  {
    super(null);
    this.title = title;
  }

  /**
   * Spustí výpočet a počká na jeho koniec.
   * @throws TngExceptionAbort - používateľ výpočet prerušil
   * @throws Exception - výnimka z compute()
   */
  @Override
  public void start() throws Exception
  {
    canceled = false;
    try
    {
      super.start();
    }
    catch(Exception e)
    {
      // the cancellation may come wrapped by the code between compute() and the setter
      for(Throwable t = e; t != null; t = t.getCause())
        if(t instanceof CancellationException && canceled)
          throw new TngExceptionAbort(Nat.x("Operácia bola prerušená"));
      throw e;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // TngProgressable
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * Zobrazí alebo skryje tlačidlo Prerušiť.
   * @param cancelable - true = výpočet sa dá prerušiť
   */
  public void setProgressCancelable(boolean cancelable)
  {
    synchronized(this)
    {
      this.cancelable = cancelable;
    }
    refresh();
  }

  /**
   * Nastaví počet krokov a vynuluje priebeh; 0 = neurčitý priebeh.
   */
  public void setProgressMax(int max)
  {
    checkCanceled();
    synchronized(this)
    {
      progressMax = max;
      progressValue = 0;
    }
    refresh();
  }

  public void setProgressValue(int value)
  {
    checkCanceled();
    synchronized(this)
    {
      progressValue = value;
    }
    refresh();
  }

  public void addProgressValue(int value)
  {
    checkCanceled();
    synchronized(this)
    {
      progressValue += value;
    }
    refresh();
  }

  public void setProgressStatus(String status)
  {
    checkCanceled();
    synchronized(this)
    {
      progressStatus = status == null ? "" : status;
    }
    refresh();
  }

  private void checkCanceled()
  {
    if(canceled)
      throw new CancellationException(Nat.x("Operácia bola prerušená"));
  }

  ///////////////////////////////////////////////////////////////////////////////
  // DIALOG
  ///////////////////////////////////////////////////////////////////////////////

  @Override
  protected String getDialogTitle()
  {
    return title;
  }

  @Override
  protected JComponent createContent()
  {
    JPanel content = new JPanel(new GridBagLayout());
    jStatus = new TngLabel();
    jProgress = new JProgressBar();
    jProgress.setPreferredSize(new Dimension(360, jProgress.getPreferredSize().height));
    jCancel = new TngButton();
    jCancel.setText(Nat.x("Prerušiť"));
    jCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {cancel();}
    });
    content.add(jStatus, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    content.add(jProgress, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    content.add(jCancel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
    refreshComponents();
    return content;
  }

  private void cancel()
  {
    canceled = true;
    jCancel.setEnabled(false);
    jStatus.setText(Nat.x("Prerušuje sa..."));
  }

  private void refresh()
  {
    synchronized(this)
    {
      if(refreshPending)
        return;
      refreshPending = true;
    }
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {refreshComponents();}
    });
  }

  private void refreshComponents()
  {
    int max, value;
    String status;
    boolean showCancel;
    synchronized(this)
    {
      refreshPending = false;
      max = progressMax;
      value = progressValue;
      status = progressStatus;
      showCancel = cancelable;
    }
    if(jProgress == null || canceled)
      return;
    // prazdny text by zmensil vysku labelu
    jStatus.setText(status.length() == 0 ? " " : status);
    jProgress.setIndeterminate(max <= 0);
    jProgress.setStringPainted(max > 0);
    if(max > 0)
    {
      jProgress.setMaximum(max);
      jProgress.setValue(Math.min(value, max));
    }
    jCancel.setVisible(showCancel);
  }
}
