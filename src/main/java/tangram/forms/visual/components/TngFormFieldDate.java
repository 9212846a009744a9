package tangram.forms.visual.components;

import java.util.Date;

import tangram.library.TngUtilities;

/**
 * Date field of a form; a date is given back in the application's format.
 */
public class TngFormFieldDate extends TngFormFieldString {

	@Override
	public String getValue() {
		// nedatum sa vrati tak, ako je napisany
		Date date = TngUtilities.strToDate(super.getValue());
		return date == null ? super.getValue() : TngUtilities.dateToStr(date);
	}
}
