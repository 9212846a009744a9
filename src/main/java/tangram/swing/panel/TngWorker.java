package tangram.swing.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;

/**
 * Úloha na pozadí s modálnym čakacím dialógom.
 * <p>
 * start() runs compute() on a background thread while a modal dialog keeps the GUI responsive,
 * waits until compute() has finished, closes the dialog and rethrows compute()'s exception.
 * It may be called on the event dispatch thread or off it.
 */
public abstract class TngWorker
{
  private String  message;          //sprava v dialogu (HTML)
  private JDialog dialog   = null;  //len na EDT
  private boolean finished = false; //len na EDT

  /**
   * @param message - správa zobrazená v čakacom dialógu (môže byť HTML)
   */
  public TngWorker(String message)
  {
    this.message = message;
  }

  /**
   * Výpočet, ktorý beží na pozadí.
   */
  public abstract void compute() throws Exception;

  /**
   * Spustí výpočet a počká na jeho koniec.
   * @throws Exception - výnimka z compute()
   */
  public void start() throws Exception
  {
    final Throwable[] failure = {null};
    // vypocet zacne az po otvoreni dialogu: modalny dialog otvoreny neskor by blokoval dialogy vypoctu (napr. TngSwing.msgOK)
    final CountDownLatch opened = new CountDownLatch(1);
    Runnable job = new Runnable()
    {
      public void run()
      {
        try
        {
          opened.await();
          compute();
        }
        catch(Throwable e)
        {
          failure[0] = e;
        }
        finally
        {
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {closeDialog();}
          });
        }
      }
    };

    if(SwingUtilities.isEventDispatchThread())
    {
      finished = false;
      Thread thread = new Thread(job, getClass().getName());
      thread.start();
      // The dialog's own event loop runs until the job closes it.
      showDialog(opened);
      thread.join();
    }
    else
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {finished = false;}
      });
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {showDialog(opened);}
      });
      job.run();
      // The close was queued after the show: once this runs, the dialog is gone.
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {}
      });
    }

    if(failure[0] instanceof Exception)
      throw (Exception)failure[0];
    if(failure[0] instanceof Error)
      throw (Error)failure[0];
  }

  /**
   * Vytvorí obsah čakacieho dialógu (volá sa na EDT).
   * @return obsah dialógu
   */
  protected JComponent createContent()
  {
    TngLabel label = new TngLabel();
    label.setText(message);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    JPanel content = new JPanel(new BorderLayout());
    content.add(label, BorderLayout.CENTER);
    return content;
  }

  /**
   * @return nadpis čakacieho dialógu
   */
  protected String getDialogTitle()
  {
    return TngUtilities.application;
  }

  private void showDialog(final CountDownLatch opened)
  {
    if(finished)
      return;
    dialog = new JDialog(TngSwing.mainWindow, getDialogTitle(), true);
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {opened.countDown();}
    });
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    JComponent content = createContent();
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    dialog.setContentPane(content);
    dialog.pack();
    Dimension size = dialog.getSize();
    dialog.setSize(Math.max(size.width, 320), size.height);
    TngSwing.windowCenter(dialog);
    dialog.setVisible(true);
  }

  private void closeDialog()
  {
    finished = true;
    if(dialog != null)
    {
      dialog.setVisible(false);
      dialog.dispose();
      dialog = null;
    }
  }
}
