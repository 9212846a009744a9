/*
 * Multi-line text field of a form that passes its string value to and from a TngFieldArea
 * unchanged in both directions.
 */
package tangram.forms.visual.components;

import javax.swing.JComponent;

import tangram.forms.visual.TngFormComponent;
import tangram.swing.component.field.TngFieldArea;

/**
 * Multi-line text field of a form.
 */
public class TngFormFieldArea extends TngFormComponent {

	private TngFieldArea field = new TngFieldArea();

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
