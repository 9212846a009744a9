/*
 * Picks a file to open: the chooser offers files only, not directories.
 */
package tangram.swing.component.field;

import javax.swing.JFileChooser;

import tangram.swing.component.TngFileChooser;

/**
 * Field of a file to open.
 */
public class TngFieldFileOpen extends TngFieldFile {

	public TngFieldFileOpen() {
	}

	@Override
	protected int showFileChooser(TngFileChooser chooser) {
		// Set on every call, since the passed chooser may carry another mode.
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		return chooser.showOpenDialog(this);
	}
}
