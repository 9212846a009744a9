package tangram.forms;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import tangram.forms.struct.TngForm;
import tangram.forms.struct.TngFormObject;
import tangram.forms.struct.TngFormObjectCheckBox;
import tangram.forms.struct.TngFormObjectRadioButton;
import tangram.forms.struct.TngFormPage;
import tangram.forms.struct.TngFormScript;
import tangram.library.TngUtilities;

/**
 * Form templates in the folder "forms" of the working directory: &lt;template&gt;.pdf is the
 * original AcroForm, &lt;template&gt;.txt beside it (if any) holds the form's scripts, one
 * "{a} = ..." expression a line.
 */
public class TngForms {

	/**
	 * Structure of the template: pages and fields from its PDF, the on states of check boxes and
	 * radio buttons, and its scripts, with the objects they name marked.
	 * @param sablona template id (DOCH.SABLONA); it is also the form's name
	 */
	public static TngForm loadStruct(String sablona) throws Exception {
		File pdf = getFile(sablona, "pdf");
		TngForm form = new TngFormPdfConverter().convert(pdf);
		form.setName(sablona);
		loadStates(pdf, form);

		File txt = getFile(sablona, "txt");
		if (txt.exists()) {
			for (String line : Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8)) {
				if (!TngUtilities.isEmpty(line.trim()))
					form.getScripts().add(new TngFormScript(line.trim()));
			}
		}
		TngFormScriptOperator.initialize(form.getScripts(), form.getObjects());
		return form;
	}

	/**
	 * @return the original (blank) PDF of the template
	 */
	public static InputStream loadOriginal(String sablona) throws Exception {
		return new FileInputStream(getFile(sablona, "pdf"));
	}

	/**
	 * Image of a page of the template at twice its size in points.
	 * @param pageNumber 1-based
	 */
	public static BufferedImage loadPage(String formName, int pageNumber) throws Exception {
		try (PDDocument document = Loader.loadPDF(getFile(formName, "pdf"))) {
			return new PDFRenderer(document).renderImage(pageNumber - 1, 2);
		}
	}

	private static File getFile(String sablona, String extension) {
		return new File("forms", sablona + "." + extension);
	}

	// stavy zaskrtavacich poli a tlacidiel skupin, konverter ich necita
	private static void loadStates(File pdf, TngForm form) throws Exception {
		PdfReader pdfReader = new PdfReader(pdf.getAbsolutePath());
		try {
			AcroFields acroFields = pdfReader.getAcroFields();
			for (TngFormPage page : form.getPages()) {
				for (TngFormObject object : page.getObjects()) {
					AcroFields.Item item = acroFields.getFieldItem(object.getName());
					if (object instanceof TngFormObjectCheckBox) {
						((TngFormObjectCheckBox) object).setExport(getOnState(item.getWidget(0)));
					}
					else if (object instanceof TngFormObjectRadioButton) {
						for (int i = 0; i < item.size(); i++) {
							// y od horneho okraja stranky ako v konverteri
							Rectangle rect = PdfReader.getNormalizedRectangle(item.getWidget(i).getAsArray(PdfName.RECT));
							((TngFormObjectRadioButton) object).getButtons().add(new TngFormObjectRadioButton.Button(getOnState(item.getWidget(i)),
									rect.getLeft(), page.getHeight() - rect.getTop(), rect.getWidth(), rect.getHeight()));
						}
					}
				}
			}
		}
		finally {
			pdfReader.close();
		}
	}

	private static String getOnState(PdfDictionary widget) {
		for (PdfName state : widget.getAsDict(PdfName.AP).getAsDict(PdfName.N).getKeys()) {
			if (!PdfName.OFF.equals(state))
				return PdfName.decodeName(state.toString());
		}
		return null;
	}
}
