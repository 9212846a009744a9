/*
 * Picks a file to save: the chooser offers files only, not directories.
 */
package tangram.swing.component.field;

import javax.swing.JFileChooser;

import tangram.swing.component.TngFileChooser;

/**
 * Field of a file to save.
 */
public class TngFieldFileSave extends TngFieldFile {

	public TngFieldFileSave() {
	}

	@Override
	protected int showFileChooser(TngFileChooser chooser) {
		// Set on every call, since the passed chooser may carry another mode.
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		return chooser.showSaveDialog(this);
	}
}
