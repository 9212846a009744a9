package tangram.swing.valuable;

import java.util.EventListener;

/**
 * Listener of the value of a field (see TngFieldString.addValueListener).
 */
public interface TngValueListener extends EventListener {

	/**
	 * Called on every change of the value, typed or set from code.
	 * @param e event
	 */
	void valueChangedEvery(TngValueEvent e);

	/**
	 * Called when the wizard of the field is invoked. A consumed event suppresses the field's own
	 * wizard handling.
	 * @param e event
	 */
	void valueWizard(TngValueWizardEvent e);
}
