package tangram.swing.component.field;

import javax.swing.JPasswordField;

import tangram.interfaces.TngCheckable;
import tangram.swing.TngSwing;

/**
 * Password field of the application.
 */
public class TngFieldPassword extends JPasswordField implements TngCheckable {

	private boolean valueCanNull = true;

	public TngFieldPassword() {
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
		if (!valueCanNull && getPassword().length == 0) {
			return TngFieldString.messageRequired(this);
		}
		return null;
	}

	/**
	 * @param valueCanNull false = the password is required
	 */
	public void setValueCanNull(boolean valueCanNull) {
		this.valueCanNull = valueCanNull;
		TngFieldString.markValueCanNull(this, valueCanNull, "PasswordField.background");
	}

	/**
	 * @return the password, "" when empty (never null)
	 */
	public String getPsswd() {
		return new String(getPassword());
	}

	/**
	 * @param def value for an empty field
	 * @return the password, or def when the field is empty
	 */
	public String getPsswdDef(String def) {
		String s = getPsswd();
		return s.length() == 0 ? def : s;
	}
}
