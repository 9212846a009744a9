/*
 * Drives the viewer for the sample form vzor, for document D1, on the Swing event thread. The
 * steps are: fill fields, check the computed field and focus order, page and zoom, save to DOCR,
 * open again, and export the filled PDF. open() builds the frame and stores the viewer;
 * component() finds fields in it by name; onEdt and waitFor keep every Swing access on the event
 * thread.
 */
package tangram.forms.visual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;

import tangram.dm.buffer.eko.ext.DochExt;
import tangram.forms.TngFormDataAccessorDoch;
import tangram.forms.TngFormPdfOperator;
import tangram.forms.TngForms;
import tangram.interfaces.TngProgressable;
import tangram.library.TngConnection;

/**
 * The sample form D1 on screen (runs under a display): typing, the computed field, tab order,
 * paging and zoom, save to DOCR, opening it again and the export of the filled PDF.
 */
class TngFormViewerTest {

  /**
   * Set by open() on the event thread and read by component(); each call to open replaces it with
   * the new viewer.
   */
  private TngFormViewer viewer;

  @Test
  void fillSaveOpenAgainAndExport(@TempDir File dir) throws Exception {
    TngConnection conn = new TngConnection("jdbc:standin:oracle:mem:form" + System.nanoTime(), "SYSTEM", "manager");
    conn.connect();
    conn.exec("CREATE TABLE DOCH (XX VARCHAR2(32) PRIMARY KEY, SABLONA VARCHAR2(30))");
    conn.exec("CREATE TABLE DOCR (XX VARCHAR2(32) PRIMARY KEY, XH VARCHAR2(32), KLUC VARCHAR2(30), HODNOTA VARCHAR2(2000))");
    // The header row names the template vzor, which the viewer loads for D1.
    conn.exec("INSERT INTO DOCH VALUES ('D1', 'vzor')");
    open(conn);
    // invokeAndWait runs the block on the event thread and waits, so an assertion error there
    // makes the test fail.
    onEdt(() -> {
      assertEquals(2, viewer.formPanel.getPageCount());
      component("meno").setValue("Ján O'Neil");
      component("pocet").setValue("4");
      // the computed field follows its input and is left out of the tab order
      assertEquals("50.0", component("suma").getValue());
      // The script computed suma as 4 × 12.5 = 50.0. The field is disabled, so focus moves from
      // pocet straight to platca.
      assertFalse(component("suma").getComponent().isEnabled());
      assertSame(component("platca").getComponent(),
          viewer.formPanel.getFocusTraversalPolicy().getComponentAfter(viewer.formPanel, component("pocet").getComponent()));
      component("platca").setValue("Yes");
      // Page index 1 is the last of two pages, so the next-page button turns disabled.
      viewer.jPageNext.doClick();
      assertEquals(1, viewer.formPanel.getPageIndex());
      assertFalse(viewer.jPageNext.isEnabled());
      component("doprava").setValue("K");
      component("platba").setValue("karta");
      assertEquals("karta", component("platba").getValue());
      // Fit original shows the page at 100 %, and Home goes back to the first page; layout runs
      // later, hence waitFor.
      viewer.jFitOriginal.doClick();
      viewer.jHome.doClick();
    });
    // the fields lie over the page image at the zoom: 300 points wide at 100 %
    waitFor(() -> component("meno").getComponent().getWidth() == 300);
    // At fit-width the zoom is panel width / 595, so the 300-point field becomes 300 × width / 595
    // pixels, in integer division as the check computes it.
    onEdt(() -> viewer.jFitWidth.doClick());
    waitFor(() -> component("meno").getComponent().getWidth() == 300 * viewer.formPanel.getWidth() / 595);
    // One DOCR row is saved for each of the six fields: meno, pocet, suma, platca, doprava and
    // platba.
    assertTrue(viewer.formData.saveData());
    assertEquals(6, conn.queryInt("SELECT COUNT(*) FROM DOCR WHERE XH='D1'"));

    // A new DochExt and viewer must show the saved values, including those on the second page.
    DochExt again = open(conn);
    onEdt(() -> {
      assertEquals("Ján O'Neil", component("meno").getValue());
      assertEquals("50.0", component("suma").getValue());
      assertEquals("Yes", component("platca").getValue());
      viewer.jEnd.doClick();
      assertEquals("K", component("doprava").getValue());
    });

    File pdf = new File(dir, "D1.pdf");
    // Export fills the template's original PDF with the document's values; the progress callbacks
    // do nothing.
    TngFormPdfOperator.load(TngForms.loadOriginal("vzor"), pdf, again, conn, new TngProgressable() {
      public void setProgressMax(int max) {}
      public void setProgressValue(int value) {}
      public void addProgressValue(int value) {}
      public void setProgressStatus(String status) {}
    });
    AcroFields fields = new PdfReader(pdf.getAbsolutePath()).getAcroFields();
    // Every field keeps in the PDF the text or export value that was entered: the name with its
    // quote, the computed 50.0, the ticked box, the combo key and the chosen radio button.
    assertEquals("Ján O'Neil|4|50.0|Yes|K|karta", fields.getField("meno") + "|" + fields.getField("pocet") + "|" + fields.getField("suma") + "|"
        + fields.getField("platca") + "|" + fields.getField("doprava") + "|" + fields.getField("platba"));
    conn.close();
  }

  private DochExt open(TngConnection conn) throws Exception {
    DochExt doch = new DochExt();
    // The DOCH row must exist; it is read into the buffer that the accessor serves to the viewer.
    assertTrue(doch.selectByPrimaryKeys(conn, new Object[] {"D1"}));
    TngFormDataAccessorDoch accessor = new TngFormDataAccessorDoch();
    accessor.setData(conn, doch);
    onEdt(() -> {
      try {
        JFrame frame = TngFormViewer.createViewerAsFrame(TngForms.loadStruct("vzor"), accessor);
        // The frame's content pane holds the viewer as its first component.
        viewer = (TngFormViewer) frame.getContentPane().getComponent(0);
        frame.setSize(900, 700);
        frame.setVisible(true);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return doch;
  }

  /**
   * Searches the fields of every page by object name; a missing name fails the test with that
   * name.
   */
  private TngFormComponent component(String name) {
    for (TngFormComponent c : viewer.formPanel.getFormComponents()) {
      if (c.getFormObject().getName().equals(name)) {
        return c;
      }
    }
    throw new AssertionError(name);
  }

  private static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * Polls up to 100 times at 50 ms, about five seconds, reading the condition on the event thread
   * each time; the one-element array lets the lambda pass the result back.
   */
  private void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
    boolean[] ok = {false};
    for (int i = 0; i < 100 && !ok[0]; i++) {
      Thread.sleep(50);
      onEdt(() -> ok[0] = condition.getAsBoolean());
    }
    assertTrue(ok[0]);
  }
}
