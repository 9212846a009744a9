/*
 * Combo box of a form, filled in initialize with the option texts of its TngFormObjectComboBox.
 * List index and export value are mapped both ways through the same option list, so the box's
 * items stay in option order. No selection is index -1 in the box and "" as the value.
 */
package tangram.forms.visual.components;

import java.util.List;

import javax.swing.JComponent;

import tangram.forms.struct.TngFormObjectComboBox;
import tangram.forms.visual.TngFormComponent;
import tangram.swing.component.TngComboBox;

/**
 * Combo box of a form; it shows the options' texts, the value is the chosen option's export value.
 */
public class TngFormComboBox extends TngFormComponent {

	private TngComboBox comboBox = new TngComboBox();

	@Override
	@SuppressWarnings("unchecked")
	protected void initialize() {
		super.initialize();
		for (TngFormObjectComboBox.Option option : getOptions()) {
			comboBox.addItem(option.getDisplay());
		}
		// Starts with nothing chosen, so a blank form does not show the first option as picked.
		comboBox.setSelectedIndex(-1);
	}

	@Override
	public JComponent getComponent() {
		return comboBox;
	}

	@Override
	public void setValue(String value) {
		// neznama hodnota = nic nevybrane
		int index = -1;
		// The loop does not break, so when export values repeat, the last matching option is
		// selected.
		for (int i = 0; i < getOptions().size(); i++) {
			if (getOptions().get(i).getExport().equals(value)) {
				index = i;
			}
		}
		comboBox.setSelectedIndex(index);
	}

	@Override
	public String getValue() {
		int index = comboBox.getSelectedIndex();
		return index < 0 ? "" : getOptions().get(index).getExport();
	}

	private List<TngFormObjectComboBox.Option> getOptions() {
		return ((TngFormObjectComboBox) getFormObject()).getOptions();
	}
}
