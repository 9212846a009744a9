/*
 * Menu item passed to TngSwing.setVariantSize as soon as it is built.
 */
package tangram.swing.container;

import javax.swing.JMenuItem;

import tangram.swing.TngSwing;

/**
 * JMenuItem of the application.
 */
public class TngMenuItem extends JMenuItem {

	public TngMenuItem() {
		TngSwing.setVariantSize(this);
	}
}
