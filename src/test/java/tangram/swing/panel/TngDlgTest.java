/*
 * Drives TngDlg's modal flow with FlowPanel, whose validate, save and cancel hooks are switched by
 * flags. It checks when OK, the custom button and Cancel close the dialog and what runModal
 * returns. runModal runs off the event thread inside a CompletableFuture, and open polls until the
 * dialog shows. Buttons are then pressed with invokeAndWait, so each press finishes before the
 * asserts run. A Swing timer started before each test disposes message boxes and cancels exception
 * dialogs, counting them in closedBoxes; the last tests need no open dialog.
 */
package tangram.swing.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tangram.exception.TngException;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;

/** Runs under a display (xvfb-run -a). */
class TngDlgTest
{
  /** Panel whose hooks are switched by the test. */
  static class FlowPanel extends TngPanel
  {
    /**
     * These are volatile because the test thread sets them while the hooks read them on the event
     * thread.
     */
    volatile boolean invalid, markSaved, allowCancel, failSave;
    /**
     * Counts saves that returned; a save that throws adds nothing.
     */
    final AtomicInteger saves = new AtomicInteger();

    FlowPanel() { setSize(200, 100); setTitle("Test"); }

    @Override public void doValidate(TngValidationError errors)
    { if(invalid) errors.addError(this, "Chyba"); }

    @Override public boolean doSave() throws Exception
    {
      if(failSave) throw new TngException("Zlyhalo");
      saves.incrementAndGet();
      // Only a save reached through the custom button may mark the dialog saved, which is what
      // lets that button close it.
      if(isDlgCustomAction() && markSaved) getPanelDlgParent().setSaved();
      return true;
    }

    /**
     * Cancel closes the dialog only when this returns true.
     */
    @Override public boolean doCancel() { return allowCancel; }
  }

  /** Closes the message boxes and exception dialogs that the dialog opens, and counts them. */
  private final AtomicInteger closedBoxes = new AtomicInteger();
  private Timer closer;

  @BeforeEach
  void startCloser()
  {
    // The timer fires on the event thread every 100 ms. Windows whose first child is a JOptionPane
    // are disposed, a TngDlg showing a TngPanelException is cancelled, and each counts as one
    // closed box.
    closer = new Timer(100, e -> {
      for(Window w : Window.getWindows())
      {
        if(!w.isShowing() || !(w instanceof JDialog)) continue;
        JDialog d = (JDialog)w;
        if(d.getContentPane().getComponentCount() > 0 && d.getContentPane().getComponent(0) instanceof JOptionPane)
        { d.dispose(); closedBoxes.incrementAndGet(); }
        else if(d instanceof TngDlg && d.getContentPane().getComponent(0) instanceof TngPanelException)
        { ((TngDlg)d).buttonCancelAction(); closedBoxes.incrementAndGet(); }
      }
    });
    closer.start();
  }

  @AfterEach
  void stopCloser() { closer.stop(); }

  private static CompletableFuture<Boolean> open(FlowPanel p, int buttons) throws Exception
  {
    // runModal blocks until the dialog closes, so it runs on a pool thread and its boolean becomes
    // the future's value.
    CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(() -> TngDlg.runModal(p, buttons));
    // Polls up to 100 times at 50 ms, about 5 seconds, and reads Swing state on the event thread.
    // If the dialog never shows, the future is returned anyway and the later asserts fail.
    for(int i = 0; i < 100 && !onEdt(() -> p.getPanelDlgParent() != null && p.getPanelDlgParent().isShowing()); i++)
      Thread.sleep(50);
    return result;
  }

  private static boolean onEdt(java.util.function.BooleanSupplier s) throws Exception
  {
    // A one-element array carries the result out of the lambda, which cannot assign a local
    // variable.
    boolean[] r = {false};
    SwingUtilities.invokeAndWait(() -> r[0] = s.getAsBoolean());
    return r[0];
  }

  private static boolean isOpen(FlowPanel p) throws Exception
  {
    return onEdt(() -> p.getPanelDlgParent() != null && p.getPanelDlgParent().isShowing());
  }

  @Test
  void okValidatesThenSavesAndCloses() throws Exception
  {
    FlowPanel p = new FlowPanel();
    p.invalid = true;
    // Mask 7 includes the custom button; mask 3, used by the later tests, gives OK without a
    // custom button, as buttonMaskAndRefusedShow checks.
    CompletableFuture<Boolean> result = open(p, 7);
    // The error box is modal, so invokeAndWait returns only after the timer has closed it. By then
    // closedBoxes is 1, the dialog is still open and doSave was never called.
    SwingUtilities.invokeAndWait(() -> p.getPanelDlgParent().buttonOkAction());
    assertTrue(isOpen(p));
    assertEquals(0, p.saves.get());
    assertEquals(1, closedBoxes.get());

    p.invalid = false;
    p.failSave = true; // the exception is shown and the dialog stays
    SwingUtilities.invokeAndWait(() -> p.getPanelDlgParent().buttonOkAction());
    assertTrue(isOpen(p));
    // The second closed box is the exception dialog for the failed save.
    assertEquals(2, closedBoxes.get());

    p.failSave = false;
    SwingUtilities.invokeAndWait(() -> p.getPanelDlgParent().buttonOkAction());
    // A valid OK with a successful save closes the dialog with true. saves is 1 because the failed
    // save did not count.
    assertTrue(result.get(5, TimeUnit.SECONDS));
    assertEquals(1, p.saves.get());
  }

  @Test
  void customClosesOnlyAfterSetSaved() throws Exception
  {
    FlowPanel p = new FlowPanel();
    CompletableFuture<Boolean> result = open(p, 7);
    // Without setSaved, a save through the custom button leaves the dialog open.
    SwingUtilities.invokeAndWait(() -> p.getPanelDlgParent().getCustomButton().doClick());
    assertTrue(isOpen(p));
    assertEquals(2, p.getPanelDlgParent().getSaveAction());

    p.markSaved = true;
    SwingUtilities.invokeAndWait(() -> p.getPanelDlgParent().getCustomButton().doClick());
    assertTrue(result.get(5, TimeUnit.SECONDS));
    // Both custom presses saved, hence 2.
    assertEquals(2, p.saves.get());
  }

  @Test
  void cancelAsksThePanelAndReturnsFalse() throws Exception
  {
    FlowPanel p = new FlowPanel();
    CompletableFuture<Boolean> result = open(p, 3);
    // doCancel returns false, so the dialog stays open.
    SwingUtilities.invokeAndWait(() -> p.getPanelDlgParent().buttonCancelAction());
    assertTrue(isOpen(p));

    p.allowCancel = true;
    SwingUtilities.invokeAndWait(() -> p.getPanelDlgParent().buttonCancelAction());
    // An allowed cancel closes the dialog with false and without a save.
    assertFalse(result.get(5, TimeUnit.SECONDS));
    assertEquals(0, p.saves.get());
  }

  @Test
  void buttonMaskAndRefusedShow()
  {
    TngDlg[] seen = new TngDlg[1];
    TngPanel p = new TngPanel()
    {
      // Returning false here stops the show, so runModal returns false at once; the dialog and its
      // buttons already exist by then.
      @Override public boolean doBeforeShow() { seen[0] = getPanelDlgParent(); return false; }
    };
    assertFalse(TngDlg.runModal(p, 3));
    assertNotNull(seen[0].getOkButton());
    assertNull(seen[0].getCustomButton());
    assertFalse(seen[0].isShowing());
  }

  @Test
  void joinedPanelsLieOneBelowAnother()
  {
    FlowPanel a = new FlowPanel(), b = new FlowPanel();
    // The two 200 by 100 panels are stacked in one column at their own size, so b starts at y 100.
    TngPanel joined = TngPanel.joinComponentsGrid(new TngPanel[] {a, b});
    joined.setSize(joined.getPreferredSize());
    joined.doLayout();
    assertEquals(new Rectangle(0, 0, 200, 100), a.getBounds());
    assertEquals(new Rectangle(0, 100, 200, 100), b.getBounds());
  }

  @Test
  void fittingFontFitsTheWidth()
  {
    Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
    String text = "Zoznam používateľov";
    for(int width = 20; width <= 400; width += 20)
    {
      // For each width from 20 to 400 in steps of 20, the fitted font must have a positive size
      // and the text must fit within that width.
      Font fit = TngSwing.calcMaxFittingFont(g, new Font(Font.DIALOG, Font.PLAIN, 12), text, width, 1000);
      assertTrue(fit.getSize2D() > 0 && g.getFontMetrics(fit).stringWidth(text) <= width, width + ": " + fit.getSize2D());
    }
    g.dispose();
  }
}
