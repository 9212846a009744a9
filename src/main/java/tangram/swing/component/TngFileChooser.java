package tangram.swing.component;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * JFileChooser of the application.
 */
public class TngFileChooser extends JFileChooser {

	public TngFileChooser() {
	}

	/**
	 * Adds a choosable filter of files by extension (case is ignored) and selects it.
	 * @param description description of the filter, e.g. "PDF súbory"
	 * @param extension extension without the dot, e.g. "pdf"
	 */
	public void addFileFilterExtension(String description, String extension) {
		addChoosableFileFilter(new FileNameExtensionFilter(description + " (*." + extension.toLowerCase() + ")", extension));
	}
}
