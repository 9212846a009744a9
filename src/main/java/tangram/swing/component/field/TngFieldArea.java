package tangram.swing.component.field;

import javax.swing.JTextArea;

import tangram.interfaces.TngCheckable;
import tangram.swing.TngSwing;

/**
 * Text area of the application.
 */
public class TngFieldArea extends JTextArea implements TngCheckable {

	private boolean valueCanNull = true;

	public TngFieldArea() {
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
	 * @return null when the value is valid, else the message for the user
	 */
	@Override
	public String check() {
		if (!valueCanNull && getText().trim().length() == 0) {
			return TngFieldString.messageRequired(this);
		}
		return null;
	}

	/**
	 * @param valueCanNull false = the value is required
	 */
	public void setValueCanNull(boolean valueCanNull) {
		this.valueCanNull = valueCanNull;
		TngFieldString.markValueCanNull(this, valueCanNull, "TextArea.background");
	}

	/**
	 * @return the text, "" when empty
	 */
	public String getString() {
		return getText();
	}

	/**
	 * Sets the text (null = empty) and shows it from its beginning.
	 * @param value text
	 */
	public void setString(String value) {
		setText(value == null ? "" : value);
		setCaretPosition(0);
	}
}
