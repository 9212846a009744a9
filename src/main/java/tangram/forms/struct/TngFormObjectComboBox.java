package tangram.forms.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Combo box of a form with its options.
 */
public class TngFormObjectComboBox extends TngFormObject {

	private List<Option> options = new ArrayList<>();

	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	/**
	 * Option: the text shown and the value stored (export value).
	 */
	public static class Option {

		private String display;
		private String export;

		public String getDisplay() {
			return display;
		}

		public void setDisplay(String display) {
			this.display = display;
		}

		public String getExport() {
			return export;
		}

		public void setExport(String export) {
			this.export = export;
		}
	}
}
