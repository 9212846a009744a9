/*
 * Scroll pane passed to TngSwing.setVariantSize as soon as it is built.
 */
package tangram.swing.container;

import javax.swing.JScrollPane;

import tangram.swing.TngSwing;

/**
 * JScrollPane of the application.
 */
public class TngScrollPane extends JScrollPane {

	public TngScrollPane() {
		TngSwing.setVariantSize(this);
	}
}
