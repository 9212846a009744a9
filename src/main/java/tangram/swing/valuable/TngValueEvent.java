package tangram.swing.valuable;

import java.util.EventObject;

/**
 * Event about the value of a field; the source is the field.
 */
public class TngValueEvent extends EventObject {

	public TngValueEvent(Object source) {
		super(source);
	}
}
