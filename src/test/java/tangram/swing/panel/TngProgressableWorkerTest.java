package tangram.swing.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tangram.exception.TngException;

/** Runs under a display (xvfb-run -a). */
class TngProgressableWorkerTest
{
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
        result = "hotovo";
      }
    };
    slow.start(); // off the EDT
    assertEquals("hotovo", slow.result);

    TngException failure = new TngException("Zlyhalo");
    TngProgressableWorker failing = new TngProgressableWorker("Test")
    {
      @Override public void compute() throws Exception { Thread.sleep(100); throw failure; }
    };
    Exception[] thrown = {null};
    SwingUtilities.invokeAndWait(() -> {
      thrown[0] = assertThrows(TngException.class, failing::start); // on the EDT
    });
    assertSame(failure, thrown[0]);
  }
}
