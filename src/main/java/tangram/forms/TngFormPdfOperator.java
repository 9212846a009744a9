/*
 * Fills PDF form templates with values stored as Docr rows of a DochExt and writes the result to a
 * file. exportFinalPdf asks for a target path and runs a progress worker that loads the template
 * named by sablona, calls load, and opens the output. load wraps a reader over the template in a
 * stamper that writes to the target, and loadData then fills either the XFA datasets or the
 * AcroFields. Closing the stamper adds a recalculation script, compresses the output and writes
 * it. The fill methods set the worker's progress maximum and advance its value.
 */
package tangram.forms;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.XfaForm;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

import tangram.dm.buffer.eko.Docr;
import tangram.dm.buffer.eko.ext.DochExt;
import tangram.exception.TngException;
import tangram.forms.struct.TngForm;
import tangram.forms.struct.TngFormObject;
import tangram.interfaces.TngProgressable;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.TngFileChooser;
import tangram.swing.panel.TngProgressableWorker;

/**
 * Konverter formulara
 *
 */
public class TngFormPdfOperator {

  /**
   * Temp pdf subor ktory sa automaticky vymaze pri shutdown-e
   */
  public static File createTempPdf() throws Exception {

    // temp na vystup
    File tmpFile = File.createTempFile("Doc_", ".pdf");
    // The file is removed when the JVM exits, so callers must be done with it before shutdown.
    tmpFile.deleteOnExit();
    
    return tmpFile;
  }
  
  /**
   * PdfReader zo vstupneho streamu
   */
  public static PdfReader createPdfReader(InputStream sourcePdf) throws Exception {
    
    return new PdfReader(sourcePdf);
  }
  
  /**
   * PdfReader s ciastocnym citanim pdf suboru
   */
  public static PdfReader createPdfReaderPartial(File sourcePdf) throws Exception {
    
    // The third argument makes iText read the file partially, loading objects on demand.
    return new PdfReader(sourcePdf.getAbsolutePath(), null, true);
  }
  
  public static void closeStamperSafe(PdfStamper pdfStamper) throws Exception {
    try {
      if(pdfStamper != null) {
        // Document-level JavaScript recalculates the form's calculated fields when the PDF opens,
        // so they reflect the stamped values.
        pdfStamper.addJavaScript("this.calculateNow();");
        pdfStamper.setFullCompression();
        pdfStamper.close();
      }
    }
    // zatvorenie zapise subor: chyba zapisu (plny disk) ide volajucemu, export nesmie hlasit uspech
    catch(Exception e) { throw e; }
  }
  
  /**
   * Vyplni sourcePdf datami z dochExt a zapise do targetPdf
   */
  public static void load(InputStream sourcePdf, File targetPdf, DochExt dochExt, TngConnection conn, TngProgressable worker) throws Exception {

    // stamper PDF vystup
    PdfStamper pdfStamper  = null;    
    
    // The stamper opens in append mode ('\0' keeps the source version, true appends), so the
    // original content stays and the filled values are added as an incremental update.
    try {
      
      // reader nastroje
      PdfReader pdfReader = createPdfReader(sourcePdf);
      
      // stamper nastroje
      pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(targetPdf), '\0', true);
      
      // nakopiruj data do targetPdf
      loadData(pdfStamper, dochExt, conn, worker);
    }
    finally {
      // A stamper that has been created is closed and written even if filling throws.
      closeStamperSafe(pdfStamper);
    }
  }
  
  /**
   * Nakopiruj data do pdf, ktory zapisuje pdfStamper
   */
  private static void loadData(PdfStamper pdfStamper, DochExt dochExt, TngConnection conn, TngProgressable worker) throws Exception {
    
    // itemy
    AcroFields acroFields = pdfStamper.getAcroFields();
    XfaForm xfa = acroFields.getXfa();
    // XFA forms are driven by the stored template structure, and classic forms directly by the
    // Docr rows.
    if(xfa.isXfaPresent()) { loadDataXfa(xfa, dochExt, conn, worker); }
    else { loadDataAcrofields(acroFields, dochExt, conn, worker); }
  }
  
  private static void loadDataXfa(XfaForm xfaForm, DochExt dochExt, TngConnection conn, TngProgressable worker) throws Exception {
    
    // hodnoty z DOCR zapisat do atributov xfa datasetu
    
    TngForm form = TngForms.loadStruct(dochExt.sablona.getValue());
    // These objects come from the form structure saved for the template, not from the PDF, and
    // they set both the progress range and the names looked up.
    List<TngFormObject> formObjects = form.getObjects();
    
    worker.setProgressMax(formObjects.size());
    
    for(TngFormObject formObject : formObjects) {
      
      worker.addProgressValue(1);
      
      // path v tvare a.b => data[0].a[0].b[0]
      String path = formObject.getPath();
      
      if(!TngUtilities.isEmpty(path)) {
        // Appending [0] to each segment addresses only the first occurrence of every repeated
        // node.
        path = path.replace(".", "[0].");
        path = "data[0]." + path + "[0]";
      }
      
      String attr = formObject.getName();
      
      Node node = xfaForm.getDatasetsNode();
      // The SOM name map of the datasets is rebuilt for each form object.
      XfaForm.Xml2SomDatasets som = new XfaForm.Xml2SomDatasets(node);
      
      Iterator<Map.Entry<String, Node>> iterator = som.getName2Node().entrySet().iterator();
      
      while(iterator.hasNext()) {
        
        Map.Entry<String, Node> entry = iterator.next();
        
        String key = entry.getKey();
        
        if(key.equals(path)) {

          Node value = entry.getValue();

          // Within the matched node, only an attribute whose local name equals the object's name
          // is replaced, using the Docr value under that same key from getDocr's cache or the
          // database.
          for(int i = 0; i < value.getAttributes().getLength(); i++) {
            Node item = value.getAttributes().item(i);
            if(attr.equals(item.getLocalName())) {
              item.setTextContent(dochExt.getDocr(conn, attr).hodnota.getValue());
            }
          }
        }
      }
    }
    
    // Marking the XFA as changed makes the stamper write the modified datasets back on close.
    xfaForm.setChanged(true);    // nastav zmenu
  }

  private static void loadDataAcrofields(AcroFields acroFields, DochExt dochExt, TngConnection conn, TngProgressable worker) throws Exception {
    
    // nastavenie hodnot
    Set<String> fields = acroFields.getFields().keySet();
    
    ResultSet rs = null;
    Statement st = null;
    
    try {
      
      Docr bufferDocr = new Docr();
      // The progress maximum counts all Docr rows of this document, the same rows the query below
      // iterates.
      int count = bufferDocr.count(conn, " WHERE " + bufferDocr.xh.getFullName() + "='" + dochExt.xx.getValue() + "'");

      worker.setProgressMax(count);
            
      String query = "SELECT " + bufferDocr.kluc.getFullName() + "," + bufferDocr.hodnota.getFullName() +
          " FROM " + bufferDocr.getTableName() +
          " WHERE " + bufferDocr.xh.getFullName() + "='" + dochExt.xx.getValue() + "'" +
         " ORDER BY " + bufferDocr.xh.getFullName();
      
      st = conn.execStatement(st, query);
      rs = st.getResultSet();
      
      while(rs.next()) {

        worker.addProgressValue(1);
        
        String k = rs.getString(1);
        String v = rs.getString(2);

        // Rows whose key is not a field of this PDF, or whose value is empty, are skipped but
        // still advance the progress.
        if(!fields.contains(k) || TngUtilities.isEmpty(v)) { continue; }
        
        acroFields.setField(k, v);
      }
    }
    finally {
      // The result set is not closed separately, because closing its statement closes it as well.
      conn.close(st);
    }
  }

  /**
   * Export pdf s vyplnenym formularom
   */
  public static void exportFinalPdf(final TngConnection conn, final DochExt dochExt) throws Exception {
    
    // vytvor subor
    TngFileChooser fileChooser = new TngFileChooser();
    fileChooser.setDialogTitle(Nat.x("Umiestnenie súboru"));
    fileChooser.setAcceptAllFileFilterUsed(true);
    fileChooser.setFileSelectionMode(TngFileChooser.FILES_ONLY);
    fileChooser.addFileFilterExtension("PDF súbory", "pdf");
    if(fileChooser.showDialog(TngSwing.mainWindow, Nat.x("Uložiť")) != TngFileChooser.APPROVE_OPTION) { return; }
    
    String fileName = fileChooser.getSelectedFile().getAbsolutePath();
    // A missing .pdf suffix is appended, e.g. report becomes report.pdf.
    if (!fileName.endsWith(".pdf")){ fileName += ".pdf"; }
    
    final File targetPdf = new File(fileName);
    
    // operation
    TngProgressableWorker worker = new TngProgressableWorker(Nat.x("Export dokumentu")) {
      
      @Override
      public void compute() throws Exception {

        // operacia
        setProgressStatus(Nat.x("Export PDF súboru"));
        // The template is found by the document's sablona, the same name that loadDataXfa uses for
        // the structure.
        InputStream sourcePdf = TngForms.loadOriginal(dochExt.sablona.getValue());
        TngFormPdfOperator.load(sourcePdf, targetPdf, dochExt, conn, this);
        
        // otvor desktop aplikaciu
        Desktop.getDesktop().open(targetPdf);
      }
    };

    // Exceptions from start are shown as a plain error message when they are TngException, and in
    // the full exception dialog otherwise.
    try {
      
    // spusti operaciu
      worker.start();
    }
    catch (TngException e) {
      TngSwing.msgError(e.getMessage());
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

}
