/*
 * File field whose chooser accepts only directories; TngFieldFile.selectFile shows it and sets the
 * approved directory.
 */
package tangram.swing.component.field;

import javax.swing.JFileChooser;

import tangram.library.Nat;
import tangram.swing.component.TngFileChooser;

/**
 * Field of a directory.
 */
public class TngFieldDirectory extends TngFieldFile {

	public TngFieldDirectory() {
	}

	@Override
	protected int showFileChooser(TngFileChooser chooser) {
		// Set on every call because getFileChooser keeps and reuses one chooser.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return chooser.showDialog(this, Nat.x("Vybrať"));
	}
}
