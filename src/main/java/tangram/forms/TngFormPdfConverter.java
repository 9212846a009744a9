/*
 * Reads a PDF file with iText and builds a TngForm of pages that hold positioned form objects.
 * Each PDF page gets a TngFormPage with its rotated size, filled from the AcroFields of a classic
 * form, keeping only fields whose first widget lies on that page. Text fields, combo boxes with
 * their options, check boxes and radio buttons are converted, and other field types are skipped.
 * Coordinates are flipped from PDF's bottom-up origin to top-down.
 */
package tangram.forms;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.XfaForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tangram.exception.TngException;
import tangram.forms.struct.TngForm;
import tangram.forms.struct.TngFormObject;
import tangram.forms.struct.TngFormObjectCheckBox;
import tangram.forms.struct.TngFormObjectComboBox;
import tangram.forms.struct.TngFormObjectField;
import tangram.forms.struct.TngFormObjectRadioButton;
import tangram.forms.struct.TngFormPage;
import tangram.library.Nat;

/**
 * Konverter formulara v pdf subore
 *
 */
public class TngFormPdfConverter {

  /**
   * The protected constructor limits creation to this package and subclasses.
   */
  protected TngFormPdfConverter() {
  }

  /**
   * Z pdf suboru vytiahne formularovu strukturu
   * pdf je bud klasicky formularovy model alebo XFA
   * @param file - pdf subor so vstupnym formularom
   */
  public TngForm convert(File file) throws Exception {

    TngForm form = new TngForm();
    
    PdfReader pdfReader = null;
    try {
      
      pdfReader = new PdfReader(file.getAbsolutePath());
      
      int numberOfPages = pdfReader.getNumberOfPages();
      // The loop index is 0-based while iText numbers pages from 1, hence i + 1 below and the - 1
      // when fields are matched to a page.
      for(int i = 0; i < numberOfPages; i++) {
        
        TngFormPage formPage = new TngFormPage();
        formPage.setPageIndex(i);
        
        // sirka a vyska stranky
        Rectangle pageSizeWithRotation = pdfReader.getPageSizeWithRotation(i + 1);
        formPage.setWidth(pageSizeWithRotation.getWidth());
        formPage.setHeight(pageSizeWithRotation.getHeight());
        
        // itemy
        AcroFields acroFields = pdfReader.getAcroFields();
        // AcroFields and XFA presence belong to the whole document, so every page takes the same
        // branch.
        XfaForm xfa = acroFields.getXfa();
        if(xfa.isXfaPresent()) { structFromXfa(formPage, xfa); }
        else { structFromAcrofield(formPage, acroFields); }
        
        form.addPage(formPage);
      }
    }
    finally {
      if(pdfReader != null) {
        // Closing in finally releases the file even when reading a page throws.
        pdfReader.close();
      }
    }
    
    return form;
  }

  private void structFromXfa(TngFormPage formPage, XfaForm xfaForm) throws Exception {
    
    throw new TngException(Nat.x("Načítanie štruktúry formulára z PDF-XFA nie je implementované"));
  }
  
  private void structFromAcrofield(TngFormPage formPage, AcroFields acroFields) throws Exception {
    
    // zoznam prvkov formulara
    Map<String, AcroFields.Item> fields = acroFields.getFields();
    
    // for each item
    for(Map.Entry<String, AcroFields.Item> field : fields.entrySet()) {
      
      String name = field.getKey();
      AcroFields.Item item = field.getValue();
      // The merged dictionary of the first widget supplies the rectangle used for position and
      // size.
      PdfDictionary pdfDictionary = item.getMerged(0);
      
      // preskoc prvky z inych stran
      // berie sa prva instancia prvku (index 0)
      int page = item.getPage(0) - 1;
      // A field is added only on its own page's pass, e.g. a widget on PDF page 2 gives page 1 and
      // is added when the loop index is 1.
      if(page != formPage.getPageIndex()) { continue; }
      
      // typ - len textove polia, comboboxy, checkboxy a radio buttony
      int pdfType = acroFields.getFieldType(name);
      
      // vyrobenie prvku
      TngFormObject formObject = null;
      if(pdfType == AcroFields.FIELD_TYPE_TEXT) {
        formObject = new TngFormObjectField();
      }
      else if(pdfType == AcroFields.FIELD_TYPE_COMBO) {
        formObject = new TngFormObjectComboBox();
        
        // nastav options
        String[] optionsDisplay = acroFields.getListOptionDisplay(name);
        String[] optionsExport = acroFields.getListOptionExport(name);
        
        List<TngFormObjectComboBox.Option> options = new ArrayList<TngFormObjectComboBox.Option>();
        
        // Display texts and export values are paired by index, and if either array is null the
        // combo gets an empty option list.
        if(optionsDisplay != null && optionsExport != null) {
          for(int i = 0; i < optionsDisplay.length; i++) {
            TngFormObjectComboBox.Option option = new TngFormObjectComboBox.Option();
            option.setDisplay(optionsDisplay[i]);
            option.setExport(optionsExport[i]);
            options.add(option);
          }
        }
        
        ((TngFormObjectComboBox)formObject).setOptions(options);
        
      }
      else if(pdfType == AcroFields.FIELD_TYPE_CHECKBOX) {
        formObject = new TngFormObjectCheckBox();
      }
      else if(pdfType == AcroFields.FIELD_TYPE_RADIOBUTTON) {
        formObject = new TngFormObjectRadioButton();
      }
      
      // preskoc nepodporovaný prvok
      if(formObject == null) { continue; } 
      
      formObject.setName(name);
      formObject.setDescription(name);
      formObject.setTabOrder(item.getTabOrder(0));
      
      // pdf pozicia
      PdfArray pdfArrayRect = pdfDictionary.getAsArray(PdfName.RECT);
      // Normalizing orders the corners, so width, height and edges come out consistent whatever
      // order the PDF stored.
      Rectangle itemRec = PdfReader.getNormalizedRectangle(pdfArrayRect);
      
      // TngForm point 2D
      formObject.setX(itemRec.getLeft());
      // PDF y grows upward from the bottom, while here y grows downward from the top; e.g. a page
      // height of 842 and a field top of 800 give y = 42.
      formObject.setY(formPage.getHeight() - itemRec.getTop());
      formObject.setWidth(itemRec.getWidth());
      formObject.setHeight(itemRec.getHeight());
      
      formPage.addObject(formObject);
    }
  }
  
}
