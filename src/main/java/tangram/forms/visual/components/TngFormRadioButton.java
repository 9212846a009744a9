/*
 * Radio group of a form. initialize creates one TngRadioButton for each PDF button, in a shared
 * ButtonGroup and panel, and keeps index i of radioButtons matched to index i of the form object's
 * buttons. getTranslatedRectangle sizes the panel to the union of all scaled button rectangles.
 * translateComponent then places each radio button relative to the panel's origin. The value is
 * the chosen button's on state, or "Off" when none is chosen.
 */
package tangram.forms.visual.components;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

import tangram.forms.struct.TngFormObjectRadioButton;
import tangram.forms.visual.TngFormComponent;
import tangram.swing.component.TngRadioButton;

/**
 * Radio group of a form: one radio button at each button of the PDF group, together in a
 * transparent panel over the rectangle of all of them. The value is the on state of the chosen
 * button, else "Off".
 */
public class TngFormRadioButton extends TngFormComponent {

	private JPanel panel = new JPanel(null);
	private ButtonGroup buttonGroup = new ButtonGroup();
	private List<TngRadioButton> radioButtons = new ArrayList<>();

	public TngFormRadioButton() {
		panel.setOpaque(false);
		// poradie prechodu pozna iba panel, tlacidla sa volia mysou
		panel.setFocusable(true);
	}

	@Override
	protected void initialize() {
		// Radio buttons are created before super.initialize runs, so radioButtons is already
		// filled for the inherited setup.
		for (int i = 0; i < getButtons().size(); i++) {
			TngRadioButton radioButton = new TngRadioButton();
			radioButton.setOpaque(false);
			radioButton.setFocusable(false);
			buttonGroup.add(radioButton);
			radioButtons.add(radioButton);
			panel.add(radioButton);
		}
		super.initialize();
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	public void setValue(String value) {
		// A ButtonGroup ignores setSelected(false), so clearSelection is what leaves every button
		// unselected when value matches no on state.
		buttonGroup.clearSelection();
		for (int i = 0; i < getButtons().size(); i++) {
			radioButtons.get(i).setSelected(getButtons().get(i).getExport().equals(value));
		}
	}

	@Override
	public String getValue() {
		// The ButtonGroup lets at most one button be selected, so the first match is the only one.
		for (int i = 0; i < getButtons().size(); i++) {
			if (radioButtons.get(i).isSelected()) {
				return getButtons().get(i).getExport();
			}
		}
		return "Off";
	}

	// skupina zabera obdlznik vsetkych tlacidiel
	@Override
	protected Rectangle getTranslatedRectangle(int workPlaceX, int workPlaceY, double workPlaceFactor) {
		Rectangle bounds = null;
		for (TngFormObjectRadioButton.Button button : getButtons()) {
			Rectangle rectangle = getButtonRectangle(button, workPlaceX, workPlaceY, workPlaceFactor);
			bounds = (bounds == null) ? rectangle : bounds.union(rectangle);
		}
		// A group with no buttons falls back to the rectangle of the object itself.
		return (bounds == null) ? super.getTranslatedRectangle(workPlaceX, workPlaceY, workPlaceFactor) : bounds;
	}

	@Override
	protected boolean translateComponent(int workPlaceX, int workPlaceY, double workPlaceFactor) {
		if (!super.translateComponent(workPlaceX, workPlaceY, workPlaceFactor))
			return false;
		// tlacidla su v suradniciach panela
		for (int i = 0; i < getButtons().size(); i++) {
			Rectangle rectangle = getButtonRectangle(getButtons().get(i), workPlaceX, workPlaceY, workPlaceFactor);
			// Example: with the panel at (160, 40) and a button at (175, 55) on the work place,
			// the button's bounds inside the panel start at (15, 15).
			rectangle.translate(-panel.getX(), -panel.getY());
			radioButtons.get(i).setBounds(rectangle);
		}
		return true;
	}

	private Rectangle getButtonRectangle(TngFormObjectRadioButton.Button button, int workPlaceX, int workPlaceY, double workPlaceFactor) {
		// Example: button x 100, factor 1.5 and workPlaceX 10 give 10 + 150 = 160. The int casts
		// truncate any fraction.
		return new Rectangle((int) (workPlaceX + button.getX() * workPlaceFactor), (int) (workPlaceY + button.getY() * workPlaceFactor),
				(int) (button.getWidth() * workPlaceFactor), (int) (button.getHeight() * workPlaceFactor));
	}

	private List<TngFormObjectRadioButton.Button> getButtons() {
		return ((TngFormObjectRadioButton) getFormObject()).getButtons();
	}
}
