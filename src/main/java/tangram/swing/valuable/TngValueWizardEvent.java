package tangram.swing.valuable;

/**
 * Event of the wizard of a field. A listener that handles the wizard itself consumes it.
 */
public class TngValueWizardEvent extends TngValueEvent {

	private boolean consumed = false;

	public TngValueWizardEvent(Object source) {
		super(source);
	}

	/**
	 * Marks the event as handled; the field then skips its own wizard handling.
	 */
	public void consume() {
		consumed = true;
	}

	/**
	 * @return true if a listener has handled the event
	 */
	public boolean isConsumed() {
		return consumed;
	}
}
