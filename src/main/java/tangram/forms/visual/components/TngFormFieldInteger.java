package tangram.forms.visual.components;

import tangram.swing.component.field.TngFieldInteger;

/**
 * Integer field of a form; typing accepts digits and the minus sign.
 */
public class TngFormFieldInteger extends TngFormFieldString {

	public TngFormFieldInteger() {
		super(new TngFieldInteger());
	}
}
