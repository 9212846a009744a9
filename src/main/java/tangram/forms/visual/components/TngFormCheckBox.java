package tangram.forms.visual.components;

import javax.swing.JComponent;

import tangram.forms.struct.TngFormObjectCheckBox;
import tangram.forms.visual.TngFormComponent;
import tangram.swing.component.TngCheckBox;

/**
 * Check box of a form; the value is the on state of the PDF field when checked, else "Off".
 */
public class TngFormCheckBox extends TngFormComponent {

	private TngCheckBox checkBox = new TngCheckBox();

	public TngFormCheckBox() {
		checkBox.setOpaque(false);
	}

	@Override
	public JComponent getComponent() {
		return checkBox;
	}

	@Override
	public void setValue(String value) {
		checkBox.setSelected(value != null && value.equals(getExport()));
	}

	@Override
	public String getValue() {
		return checkBox.isSelected() ? getExport() : "Off";
	}

	private String getExport() {
		return ((TngFormObjectCheckBox) getFormObject()).getExport();
	}
}
