/*
 * Shared base for the Swing widgets that stand for form objects, holding the form object each
 * widget is built from. createFromFormObject picks a concrete subclass from the object's type,
 * attaches the object and initializes the widget. The owning panel then calls translate on every
 * paint to place the widget on the page. scriptLeft and scriptRight set up script behaviour, and
 * all components share one flag that stops script runs from nesting.
 */
package tangram.forms.visual;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import tangram.forms.TngFormScriptOperator;
import tangram.forms.struct.TngFormObject;
import tangram.forms.struct.TngFormObjectCheckBox;
import tangram.forms.struct.TngFormObjectComboBox;
import tangram.forms.struct.TngFormObjectField;
import tangram.forms.struct.TngFormObjectFieldType;
import tangram.forms.struct.TngFormObjectRadioButton;
import tangram.forms.struct.TngFormScript;
import tangram.forms.visual.components.TngFormCheckBox;
import tangram.forms.visual.components.TngFormComboBox;
import tangram.forms.visual.components.TngFormFieldArea;
import tangram.forms.visual.components.TngFormFieldDate;
import tangram.forms.visual.components.TngFormFieldDecimal;
import tangram.forms.visual.components.TngFormFieldInteger;
import tangram.forms.visual.components.TngFormFieldString;
import tangram.forms.visual.components.TngFormRadioButton;
import tangram.library.TngUtilities;

public abstract class TngFormComponent {

	private TngFormObject formObject;

	protected TngFormComponent() {
	}

	/**
	 * Must run only after setFormObject, because the tooltip is built from the form object's
	 * description and name.
	 */
	protected void initialize() {
		getComponent().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		getComponent().setToolTipText(TngUtilities.strExt(getFormObject().getDescription(), "", "(" + getFormObject().getName() + ")"));
	}

	public void setFormObject(TngFormObject formObject) {
		this.formObject = formObject;
	}

	public TngFormObject getFormObject() {
		return formObject;
	}

	/**
	 * Runs on every panel paint, so the font is derived again only when the bounds really changed;
	 * this avoids a setFont call, and the relayout it can cause, on each repaint.
	 */
	public void translate(int workPlaceX, int workPlaceY, double workPlaceFactor) {
		if (translateComponent(workPlaceX, workPlaceY, workPlaceFactor))
			translateFont();
	}

	// pokud vrátí true má být ještě zavolána metoda translateFont
	protected boolean translateComponent(int workPlaceX, int workPlaceY, double workPlaceFactor) {
		Rectangle newBounds = getTranslatedRectangle(workPlaceX, workPlaceY, workPlaceFactor);
		if (newBounds.equals(getComponent().getBounds()))
			return false; // nezměnilo se
		getComponent().setBounds(newBounds);
		return true;
	}

	/**
	 * Scales page coordinates by the zoom and shifts them by the horizontal offset of the work
	 * place. The casts truncate, so x = 10 at zoom 1.5 with workPlaceX 100 gives 115, and a width
	 * of 33 at zoom 1.5 (49.5) gives 49.
	 */
	protected Rectangle getTranslatedRectangle(int workPlaceX, int workPlaceY, double workPlaceFactor) {
		double x = workPlaceX + (formObject.getX() * workPlaceFactor);
		double y = workPlaceY + (formObject.getY() * workPlaceFactor);
		double width = formObject.getWidth() * workPlaceFactor;
		double height = formObject.getHeight() * workPlaceFactor;

		return new Rectangle((int) x, (int) y, (int) width, (int) height);
	}

	/**
	 * The 6-point floor keeps tiny fields readable: a component 10 pixels high would get 5 and is
	 * raised to 6.
	 */
	protected void translateFont() {
		// velikost písma podle výšky komponenty (pole 20 bodů při zoomu 200% má písmo 20 pixelů)
		getComponent().setFont(getComponent().getFont().deriveFont(Math.max(getComponent().getHeight() / 2f, 6f)));
	}

	protected void translateFont(String text) {
	}

	public abstract JComponent getComponent();

	public abstract void setValue(String value);
	public abstract String getValue();

	/**
	 * Disabling the component also removes it from the tab order, because the focus policy's
	 * setData skips disabled components.
	 */
	public void scriptLeft() {
		getComponent().setEnabled(false);
	}

	/**
	 * Only text components get a listener; for any other component this method does nothing. Every
	 * insert, remove or attribute change re-runs all of the form's scripts.
	 */
	public void scriptRight(final List<TngFormScript> formScripts, final List<TngFormComponent> formComponents) {
		// zmena textu vstupu prepocita skripty formulara
		if (getComponent() instanceof JTextComponent)
			((JTextComponent) getComponent()).getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}

				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}

				public void changedUpdate(DocumentEvent e) {
					// vysledok skriptu, ktory je vstupom ineho, skripty znova nespusta
					if (scriptRunning)
						return;
					scriptRunning = true;
					try {
						TngFormScriptOperator.execute(formScripts, formComponents);
					} finally {
						// Resetting in finally keeps the flag from staying set after a script
						// throws, which would otherwise block all later runs.
						scriptRunning = false;
					}
				}
			});
	}

	/**
	 * Static, so one flag covers every component at once: while any script run is in progress,
	 * edits to any text component are ignored.
	 */
	private static boolean scriptRunning;

	// PUBLIC INTERFACE METHODS - STATIC
	public static TngFormComponent createFromFormObject(TngFormObject formObject) {
		// Returns null for an object type it does not handle, or for a field whose type matches
		// none of the five branches. Callers must skip such objects.
		TngFormComponent formComponent = null;
		if (formObject instanceof TngFormObjectField)
			formComponent = createFromFormObjectField((TngFormObjectField) formObject);
		else if (formObject instanceof TngFormObjectComboBox)
			formComponent = createFromFormObjectComboBox((TngFormObjectComboBox) formObject);
		else if (formObject instanceof TngFormObjectCheckBox)
			formComponent = createFromFormObjectCheckBox((TngFormObjectCheckBox) formObject);
		else if (formObject instanceof TngFormObjectRadioButton)
			formComponent = createFromFormObjectRadioButton((TngFormObjectRadioButton) formObject);
		if (formComponent != null) {
			// The form object is attached before initialize, which reads it.
			formComponent.setFormObject(formObject);
			formComponent.initialize();
		}
		return formComponent;
	}

	// PRIVATE STATIC METHODS
	private static TngFormComponent createFromFormObjectField(TngFormObjectField formObject) {
		TngFormComponent formComponent = null;
		if (TngFormObjectFieldType.AREA.equals(formObject.getType()))
			formComponent = new TngFormFieldArea();
		else if (TngFormObjectFieldType.DATE.equals(formObject.getType()))
			formComponent = new TngFormFieldDate();
		else if (TngFormObjectFieldType.DECIMAL.equals(formObject.getType()))
			formComponent = new TngFormFieldDecimal();
		else if (TngFormObjectFieldType.INTEGER.equals(formObject.getType()))
			formComponent = new TngFormFieldInteger();
		else if (TngFormObjectFieldType.STRING.equals(formObject.getType()))
			formComponent = new TngFormFieldString();
		return formComponent;
	}

	private static TngFormComponent createFromFormObjectComboBox(TngFormObjectComboBox formObject) {
		return new TngFormComboBox();
	}

	private static TngFormComponent createFromFormObjectCheckBox(TngFormObjectCheckBox formObject) {
		return new TngFormCheckBox();
	}

	private static TngFormComponent createFromFormObjectRadioButton(TngFormObjectRadioButton formObject) {
		return new TngFormRadioButton();
	}

}
