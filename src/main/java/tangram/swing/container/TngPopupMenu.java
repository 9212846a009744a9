/*
 * Popup menu passed to TngSwing.setVariantSize as soon as it is built.
 */
package tangram.swing.container;

import javax.swing.JPopupMenu;

import tangram.swing.TngSwing;

/**
 * JPopupMenu of the application.
 */
public class TngPopupMenu extends JPopupMenu {

	public TngPopupMenu() {
		TngSwing.setVariantSize(this);
	}
}
