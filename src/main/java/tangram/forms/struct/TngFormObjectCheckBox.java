package tangram.forms.struct;

/**
 * Check box of a form; its value is the on state of the PDF field or "Off".
 */
public class TngFormObjectCheckBox extends TngFormObject {

	private String export;

	/**
	 * @return name of the on state of the PDF check box
	 */
	public String getExport() {
		return export;
	}

	public void setExport(String export) {
		this.export = export;
	}
}
