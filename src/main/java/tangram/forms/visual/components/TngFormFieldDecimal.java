package tangram.forms.visual.components;

import java.math.BigDecimal;

import javax.swing.JTextField;

import tangram.library.TngUtilities;
import tangram.swing.component.field.TngFieldString;

/**
 * Decimal field of a form; a number is given back with a decimal point, as scripts write it.
 */
public class TngFormFieldDecimal extends TngFormFieldString {

	public TngFormFieldDecimal() {
		super(new TngFieldString());
		((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
	}

	@Override
	public String getValue() {
		// necislo sa vrati tak, ako je napisane
		BigDecimal number = TngUtilities.stringToNumber(super.getValue());
		return number == null ? super.getValue() : number.toPlainString();
	}
}
