package tangram.swing.component.field;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import tangram.swing.component.TngFileChooser;

/**
 * Field of a file: the path is chosen by the chooser of the wizard button (or set by setFile);
 * it is not typed. Descendants show the chooser for opening, saving or a directory.
 */
public abstract class TngFieldFile extends TngFieldString {

	private TngFileChooser fileChooser;

	public TngFieldFile() {
		// cesta sa vyberá dialógom, písaním by sa hodnota menila po znakoch
		setEditable(false);
		setValueWizard(true);
	}

	/**
	 * Shows the chooser.
	 * @param chooser chooser of the field
	 * @return JFileChooser.APPROVE_OPTION when a file was chosen
	 */
	protected abstract int showFileChooser(TngFileChooser chooser);

	/**
	 * @return the chooser of the field (to set its title etc.)
	 */
	public TngFileChooser getFileChooser() {
		if (fileChooser == null) {
			fileChooser = new TngFileChooser();
		}
		return fileChooser;
	}

	/**
	 * @param dir directory where the chooser starts
	 */
	public void setDefaultDirectory(File dir) {
		getFileChooser().setCurrentDirectory(dir);
	}

	/**
	 * Sets the file (null = empty) and fires valueChangedEvery.
	 * @param file file
	 */
	public void setFile(File file) {
		setString(file == null ? "" : file.getAbsolutePath());
	}

	/**
	 * @return the file, null when the field is empty
	 */
	public File getFile() {
		return getFileDef(null);
	}

	/**
	 * @param def value for an empty field
	 * @return the file, or def when the field is empty
	 */
	public File getFileDef(File def) {
		String path = getStringDef(null);
		return path == null ? def : new File(path);
	}

	/**
	 * Adds a filter by extension (case is ignored) to the chooser and selects it.
	 * @param description description of the files
	 * @param extension extension without the dot
	 */
	public void fileFilterAddExtension(String description, String extension) {
		getFileChooser().addFileFilterExtension(description, extension);
	}

	/**
	 * Removes the added filters.
	 */
	public void fileFilterReset() {
		getFileChooser().resetChoosableFileFilters();
	}

	/**
	 * Sets the only filter of the chooser.
	 * @param filter filter
	 */
	public void fileFilterSet(FileFilter filter) {
		fileFilterReset();
		getFileChooser().addChoosableFileFilter(filter);
	}

	/**
	 * Lets the user choose the file and sets it.
	 */
	protected void selectFile() {
		TngFileChooser chooser = getFileChooser();
		File file = getFile();
		if (file != null) {
			chooser.setSelectedFile(file);
		}
		if (showFileChooser(chooser) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			setFile(chooser.getSelectedFile());
		}
	}

	@Override
	protected void valueWizardDefault() {
		selectFile();
	}
}
