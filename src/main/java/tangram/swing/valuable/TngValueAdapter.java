package tangram.swing.valuable;

/**
 * Empty implementation of TngValueListener; override only the needed callbacks.
 */
public abstract class TngValueAdapter implements TngValueListener {

	@Override
	public void valueChangedEvery(TngValueEvent e) {
	}

	@Override
	public void valueWizard(TngValueWizardEvent e) {
	}
}
