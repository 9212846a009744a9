/*
 * Button sized by TngSwing.setVariantSize when constructed; a setup exception is printed, not
 * thrown, so construction still succeeds.
 */
package tangram.swing.component.button;

import javax.swing.JButton;

import tangram.swing.TngSwing;

/**
 * JButton of the application.
 */
public class TngButton extends JButton {

	public TngButton() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		TngSwing.setVariantSize(this);
	}
}
