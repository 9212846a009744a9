/*
 * Tests TngForms on the sample template vzor and the rules of form scripts. The first test checks
 * the loaded pages, objects, options and script marks against the template. The second runs
 * TngFormScriptOperator on bare fields, first initialize to mark targets and inputs, then execute
 * to compute. The third checks that a filled PDF fails when its output cannot be written.
 */
package tangram.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import tangram.dm.buffer.eko.ext.DochExt;
import tangram.forms.struct.TngForm;
import tangram.forms.struct.TngFormObject;
import tangram.forms.struct.TngFormObjectCheckBox;
import tangram.forms.struct.TngFormObjectComboBox;
import tangram.forms.struct.TngFormObjectField;
import tangram.forms.struct.TngFormObjectFieldType;
import tangram.forms.struct.TngFormObjectRadioButton;
import tangram.forms.struct.TngFormScript;
import tangram.forms.visual.TngFormComponent;
import tangram.interfaces.TngProgressable;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;

/** The structure of the sample template forms/vzor and the rules of the form scripts. */
class TngFormsTest {

  @Test
  void structureOfTheSampleTemplate() throws Exception {
    TngForm form = TngForms.loadStruct("vzor");
    assertEquals("vzor", form.getName());
    assertEquals(2, form.getPages().size());
    // 595 by 842 points is A4; pages are counted from zero, so page 1 is the second page.
    assertEquals(595f, form.getPage(1).getWidth());
    assertEquals(842f, form.getPage(1).getHeight());
    assertEquals(1, form.getPage(1).getPageIndex());

    List<TngFormObject> page1 = form.getPage(0).getObjects();
    assertEquals("[meno, pocet, suma, platca]", names(page1));
    TngFormObject meno = page1.get(0);
    assertEquals(TngFormObjectFieldType.STRING, ((TngFormObjectField) meno).getType());
    // top-left origin: PDF rectangle 150,740 - 450,760 on a page 842 high
    assertEquals("150.0 82.0 300.0 20.0", meno.getX() + " " + meno.getY() + " " + meno.getWidth() + " " + meno.getHeight());
    // The y of 82 comes from 842 - 760, because the origin is at the top left; the width is 450 -
    // 150 = 300. The check box exports "Yes" when it is ticked.
    assertEquals("Yes", ((TngFormObjectCheckBox) page1.get(3)).getExport());

    TngFormObjectComboBox doprava = (TngFormObjectComboBox) form.getPage(1).getObjects().get(0);
    List<String> options = new ArrayList<>();
    doprava.getOptions().forEach(o -> options.add(o.getDisplay() + "=" + o.getExport()));
    assertEquals("[Osobne=O, Kuriér=K, Pošta=P]", options.toString());
    TngFormObjectRadioButton platba = (TngFormObjectRadioButton) form.getPage(1).getObjects().get(1);
    List<String> buttons = new ArrayList<>();
    platba.getButtons().forEach(b -> buttons.add(b.getExport() + "@" + b.getY()));
    // Each radio button keeps its own export value and position; the buttons lie 24 points apart.
    assertEquals("[hotovost@126.0, karta@150.0, prevod@174.0]", buttons.toString());

    // the script {suma} = {pocet} * 12.5 marks its target and its input
    assertEquals(1, form.getScripts().size());
    // The template has one script; its target suma (index 2) is marked left and its input pocet
    // (index 1) is marked right.
    assertTrue(page1.get(2).isScriptLeft());
    assertTrue(page1.get(1).isScriptRight());
    assertFalse(meno.isScriptLeft() || meno.isScriptRight());

    // The page image is twice the page size in points: 1190 = 2 × 595 and 1684 = 2 × 842.
    BufferedImage page = TngForms.loadPage("vzor", 2);
    assertEquals(1190, page.getWidth());
    assertEquals(1684, page.getHeight());
  }

  @Test
  void scriptsSkipInvalidOnesAndComputeFromTokens() {
    List<TngFormObject> objects = new ArrayList<>();
    List<TngFormComponent> components = new ArrayList<>();
    // Each field name gets a form object, for initialize, and a component made from it, for
    // execute, in the same order.
    for (String name : new String[] {"a", "b", "c", "d"}) {
      TngFormObjectField object = new TngFormObjectField();
      object.setName(name);
      objects.add(object);
      components.add(TngFormComponent.createFromFormObject(object));
    }
    List<TngFormScript> scripts = new ArrayList<>();
    // "{a}" has no '=' and "{x} {y} = 1" names fields that do not exist; both should be skipped.
    // "{A}" matches field a, so field names match regardless of case.
    for (String s : new String[] {"{a}", "{x} {y} = 1", "{A} = {b} * {c} + {b}", "{d} = {a} / 2"}) {
      scripts.add(new TngFormScript(s));
    }
    TngFormScriptOperator.initialize(scripts, objects);
    String marks = "";
    for (TngFormObject o : objects) {
      marks += o.getName() + ":" + o.isScriptLeft() + "/" + o.isScriptRight() + " ";
    }
    // a is both a target and an input of the last script; d is only a target.
    assertEquals("a:true/true b:false/true c:false/true d:true/false ", marks);

    components.get(1).setValue("3");
    // A decimal comma is read as a decimal point.
    components.get(2).setValue("2,5");
    TngFormScriptOperator.execute(scripts, components);
    // a = 3 × 2.5 + 3 = 10.5. Scripts run in list order, so d = 10.5 / 2 = 5.25.
    assertNumber("10.5", components.get(0).getValue());
    // a later script sees the result of an earlier one
    assertNumber("5.25", components.get(3).getValue());
    // a value that is not a number counts as 0
    components.get(2).setValue("x");
    // c = "x" counts as 0, so a = 3 × 0 + 3 = 3.
    TngFormScriptOperator.execute(scripts, components);
    assertNumber("3", components.get(0).getValue());
  }

  @Test
  void filledPdfThatCannotBeWrittenFails() throws Exception {
    TngConnection conn = new TngConnection("jdbc:standin:oracle:mem:pdf" + System.nanoTime(), "SYSTEM", "manager");
    conn.connect();
    // load reads the document's values from DOCR, so the table must exist even though it is empty.
    conn.exec("CREATE TABLE DOCR (XX VARCHAR2(32) PRIMARY KEY, XH VARCHAR2(32), KLUC VARCHAR2(30), HODNOTA VARCHAR2(2000))");
    // a small PDF stays in the stamper's buffer until it is closed; /dev/full is a full disk
    ByteArrayOutputStream pdf = new ByteArrayOutputStream();
    // Builds a one-page PDF in memory, to use as the template.
    Document document = new Document();
    PdfWriter.getInstance(document, pdf);
    document.open();
    document.add(new Paragraph("x"));
    document.close();
    DochExt doch = new DochExt();
    doch.xx.setValue("D1");
    TngProgressable progress = new TngProgressable() {
      public void setProgressMax(int max) {}
      public void setProgressValue(int value) {}
      public void addProgressValue(int value) {}
      public void setProgressStatus(String status) {}
    };
    // Writing to /dev/full only fails when the output is flushed at close, so load must pass that
    // error on rather than return.
    assertThrows(Exception.class, () -> TngFormPdfOperator.load(new ByteArrayInputStream(pdf.toByteArray()), new File("/dev/full"), doch, conn, progress));
    conn.close();
  }

  /**
   * compareTo ignores scale, so 10.5 and 10.50 are equal here.
   */
  private static void assertNumber(String expected, String actual) {
    assertEquals(0, new BigDecimal(expected).compareTo(TngUtilities.stringToNumber(actual)), actual);
  }

  private static String names(List<TngFormObject> objects) {
    List<String> names = new ArrayList<>();
    objects.forEach(o -> names.add(o.getName()));
    return names.toString();
  }
}
