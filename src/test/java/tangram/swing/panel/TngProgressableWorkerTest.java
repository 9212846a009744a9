package tangram.swing.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tangram.exception.TngException;

/** Runs under a display (xvfb-run -a). */
class TngProgressableWorkerTest
{
  /** compute starts only once its dialog is open, so a message box of compute is not blocked by it */
  static boolean dialogShown()
  {
    for (Window w : Window.getWindows())
      if (w.isShowing() && w instanceof Dialog d && "Test".equals(d.getTitle()))
        return true;
    return false;
  }

  @Test
  void workerStartWaitsForComputeAndRethrows() throws Exception
  {
    TngProgressableWorker slow = new TngProgressableWorker("Test")
    {
      @Override public void compute() throws Exception
      {
        setProgressMax(2);
        Thread.sleep(300);
        addProgressValue(2);
        result = dialogShown() ? "hotovo" : "bez dialógu";
      }
    };
    slow.start(); // off the EDT
    assertEquals("hotovo", slow.result);

    TngException failure = new TngException("Zlyhalo");
    TngProgressableWorker failing = new TngProgressableWorker("Test")
    {
      @Override public void compute() throws Exception { throw dialogShown() ? failure : new TngException("bez dialógu"); }
    };
    Exception[] thrown = {null};
    SwingUtilities.invokeAndWait(() -> {
      thrown[0] = assertThrows(TngException.class, failing::start); // on the EDT
    });
    assertSame(failure, thrown[0]);
  }
}
