/*
 * Text field of a form whose value is the field's string. Subclasses pass their own TngFieldString
 * subtype to the protected constructor, as TngFormFieldInteger does, or override getValue to
 * reformat the text, as the date and decimal fields do.
 */
package tangram.forms.visual.components;

import javax.swing.JComponent;

import tangram.forms.visual.TngFormComponent;
import tangram.swing.component.field.TngFieldString;

/**
 * Text field of a form; the value is the text.
 */
public class TngFormFieldString extends TngFormComponent {

	private TngFieldString field;

	public TngFormFieldString() {
		this(new TngFieldString());
	}

	/**
	 * The public constructor passes a plain TngFieldString here; every other method works on
	 * whatever field was given.
	 */
	protected TngFormFieldString(TngFieldString field) {
		this.field = field;
	}

	@Override
	public JComponent getComponent() {
		return field;
	}

	@Override
	public void setValue(String value) {
		field.setString(value);
	}

	@Override
	public String getValue() {
		return field.getString();
	}
}
