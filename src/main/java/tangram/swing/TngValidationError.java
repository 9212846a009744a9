package tangram.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of validation errors, each a message with the component it belongs to
 * (the component may be null).
 */
public class TngValidationError {

	private final List<Component> components = new ArrayList<Component>();
	private final List<String> errors = new ArrayList<String>();

	public TngValidationError() {
	}

	/**
	 * Adds an error.
	 * @param c component with the wrong value, focused when the error is shown; may be null
	 * @param msg message for the user
	 */
	public void addError(Component c, String msg) {
		components.add(c);
		errors.add(msg);
	}

	/**
	 * @param index index of the error
	 * @return message of the error
	 */
	public String getError(int index) {
		return errors.get(index);
	}

	/**
	 * @param index index of the error
	 * @return component of the error, may be null
	 */
	public Component getComponent(int index) {
		return components.get(index);
	}

	/**
	 * @return number of errors
	 */
	public int size() {
		return errors.size();
	}
}
