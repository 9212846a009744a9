package tangram.swing.component.field;

import tangram.library.Nat;

/**
 * Field of an integer: typing accepts digits and the minus sign.
 */
public class TngFieldInteger extends TngFieldString {

	public TngFieldInteger() {
		setHorizontalAlignment(RIGHT);
	}

	@Override
	protected String valueFilter(String text) {
		return text.replaceAll("[^0-9-]", "");
	}

	/**
	 * @return null when the value is empty (and allowed) or an integer, else the message
	 */
	@Override
	public String check() {
		String error = super.check();
		if (error == null && getText().trim().length() != 0 && parse() == null) {
			error = Nat.x("Hodnota musí byť celé číslo");
		}
		return error;
	}

	/**
	 * @param def value for an empty field or a value that is not an integer
	 * @return the value
	 */
	public int getIntegerDef(int def) {
		Integer value = parse();
		return value == null ? def : value.intValue();
	}

	/**
	 * @param value value
	 */
	public void setInteger(int value) {
		setString(Integer.toString(value));
	}

	/**
	 * @return the value, null when empty or not an integer
	 */
	private Integer parse() {
		try {
			return Integer.valueOf(getText().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
