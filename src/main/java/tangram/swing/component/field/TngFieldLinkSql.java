package tangram.swing.component.field;

/**
 * Field of a code that links to an SQL code list; used by filter items (TngFilterItemLink).
 */
public class TngFieldLinkSql extends TngFieldString {

	public TngFieldLinkSql() {
	}

	/**
	 * Switches the field to a filter: there an empty value means "no condition", so it is never
	 * required.
	 * @param filterLink true = the field serves a filter
	 */
	public void setFilterLink(boolean filterLink) {
		if (filterLink) {
			setValueCanNull(true);
		}
	}
}
