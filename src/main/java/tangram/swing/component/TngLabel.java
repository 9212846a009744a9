package tangram.swing.component;

import javax.swing.JLabel;

import tangram.interfaces.TngMnemonicable;
import tangram.library.TngMnemonicController;
import tangram.swing.TngSwing;

/**
 * JLabel of the application; its text may carry a mnemonic resolved by TngMnemonicController.
 */
public class TngLabel extends JLabel implements TngMnemonicable {

	public TngLabel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		TngSwing.setVariantSize(this);
	}

	/**
	 * Sets the text and resolves its mnemonic.
	 * @param text text of the label
	 */
	@Override
	public void setText(String text) {
		super.setText(text);
		setMnemonicText(text);
	}

	/**
	 * @return the text as the mnemonic controller derives it from the stored text
	 */
	@Override
	public String getText() {
		return getMnemonicText();
	}

	// TngMnemonicable

	@Override
	public void setMnemonicText(String text) {
		TngMnemonicController.setText(this, text);
	}

	@Override
	public String getMnemonicText() {
		// super.getText(): getText() volá túto metódu
		return TngMnemonicController.getText(super.getText());
	}

	@Override
	public String getTextToResolve() {
		// nastavený mnemonic sa už nerieši
		if (getDisplayedMnemonic() > 0) {
			return null;
		}
		return getText();
	}
}
