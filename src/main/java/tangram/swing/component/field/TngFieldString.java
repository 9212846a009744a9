package tangram.swing.component.field;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import tangram.interfaces.TngCheckable;
import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.component.button.TngButton;
import tangram.swing.valuable.TngValueEvent;
import tangram.swing.valuable.TngValueListener;
import tangram.swing.valuable.TngValueWizardEvent;

/**
 * Text field of the application.
 * <ul>
 * <li>setValueCanNull(false) makes the value required: check() then fails on an empty value, the
 * field is marked by TngSwing.colorNotCanNull;</li>
 * <li>setValueFormat and setValueSize shape the typed text (values set by setString are kept as
 * they are);</li>
 * <li>setValueWizard(true) shows a wizard button inside the field;</li>
 * <li>value listeners get valueChangedEvery on every change (typed or by setString) and valueWizard
 * from the wizard button.</li>
 * </ul>
 */
public class TngFieldString extends JTextField implements TngCheckable {

	/** Formát hodnoty: bez úpravy. */
	public static final int FORMAT_NONE = 0;
	/** Formát hodnoty: veľké písmená (kódy schém, mená rolí). */
	public static final int FORMAT_UPPER = 1;
	/** Formát hodnoty: kód, veľké písmená bez medzier. */
	public static final int FORMAT_CODE = 3;

	/** Šírka tlačidla wizardu. */
	private static final int WIZARD_WIDTH = 22;

	private boolean valueCanNull = true;
	private int valueFormat = FORMAT_NONE;
	private int valueSize = 0;
	private TngButton wizardButton = null;
	/** Hodnota sa nastavuje z kódu (setString). */
	private boolean settingString = false;

	public TngFieldString() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		TngSwing.setVariantSize(this);
		((AbstractDocument) getDocument()).setDocumentFilter(new ValueFilter());
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}

			private void changed() {
				// setString ohlási zmenu raz, až po nastavení celého textu
				if (!settingString) {
					fireValueChangedEvery();
				}
			}
		});
	}

	/**
	 * Checks the value.
	 * @return null when the value is valid, else the message for the user
	 */
	@Override
	public String check() {
		if (!valueCanNull && getText().trim().length() == 0) {
			return messageRequired(this);
		}
		return null;
	}

	/**
	 * @param valueCanNull false = the value is required
	 */
	public void setValueCanNull(boolean valueCanNull) {
		this.valueCanNull = valueCanNull;
		markValueCanNull(this, valueCanNull, "TextField.background");
	}

	/**
	 * @param valueFormat format of typed text: FORMAT_NONE, FORMAT_UPPER, FORMAT_CODE
	 */
	public void setValueFormat(int valueFormat) {
		this.valueFormat = valueFormat;
	}

	/**
	 * Sets the maximal length of the value, and the field's width to it (setColumns may narrow it after).
	 * @param valueSize maximal length of the value, 0 = unlimited
	 */
	public void setValueSize(int valueSize) {
		this.valueSize = valueSize;
		setColumns(valueSize);
	}

	/**
	 * Shows or hides the wizard button at the right end of the field.
	 * @param valueWizard true = show
	 */
	public void setValueWizard(boolean valueWizard) {
		if (valueWizard == (wizardButton != null)) {
			return;
		}
		Insets m = getMargin();
		if (m == null) {
			m = new Insets(0, 0, 0, 0);
		}
		if (valueWizard) {
			wizardButton = new TngButton();
			wizardButton.setText(Nat.nox("..."));
			wizardButton.setToolTipText(Nat.x("Výber hodnoty"));
			wizardButton.setMargin(new Insets(0, 0, 0, 0));
			wizardButton.setFocusable(false);
			wizardButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					fireValueWizard();
				}
			});
			add(wizardButton);
			// tlačidlo leží v pravom okraji, text pod neho nesiaha
			setMargin(new Insets(m.top, m.left, m.bottom, m.right + WIZARD_WIDTH));
		} else {
			remove(wizardButton);
			wizardButton = null;
			setMargin(new Insets(m.top, m.left, m.bottom, Math.max(m.right - WIZARD_WIDTH, 0)));
		}
		revalidate();
		repaint();
	}

	@Override
	public void doLayout() {
		super.doLayout();
		if (wizardButton != null) {
			Insets i = getInsets();
			wizardButton.setBounds(getWidth() - i.right, i.top, WIZARD_WIDTH, getHeight() - i.top - i.bottom);
		}
	}

	/**
	 * @param l listener of the value
	 */
	public void addValueListener(TngValueListener l) {
		listenerList.add(TngValueListener.class, l);
	}

	/**
	 * @return the value, "" when empty
	 */
	public String getString() {
		return getText();
	}

	/**
	 * @param def value for an empty field
	 * @return the value, or def when the field is empty
	 */
	public String getStringDef(String def) {
		String s = getText();
		return s.trim().length() == 0 ? def : s;
	}

	/**
	 * Sets the value (null = empty) and fires valueChangedEvery.
	 * @param value value
	 */
	public void setString(String value) {
		settingString = true;
		try {
			setText(value == null ? "" : value);
		} finally {
			settingString = false;
		}
		fireValueChangedEvery();
	}

	/**
	 * Shapes typed text by the value format; descendants may restrict it further.
	 * @param text typed or pasted text
	 * @return text to insert
	 */
	protected String valueFilter(String text) {
		switch (valueFormat) {
		case FORMAT_UPPER:
			return text.toUpperCase();
		case FORMAT_CODE:
			return text.replaceAll("\\s", "").toUpperCase();
		default:
			return text;
		}
	}

	/**
	 * Own handling of the wizard, called when no listener consumed the wizard event. Empty here.
	 */
	protected void valueWizardDefault() {
	}

	/**
	 * Notifies the listeners of a change of the value.
	 */
	protected void fireValueChangedEvery() {
		TngValueEvent e = new TngValueEvent(this);
		for (TngValueListener l : listenerList.getListeners(TngValueListener.class)) {
			l.valueChangedEvery(e);
		}
	}

	/**
	 * Notifies the listeners of the wizard; runs the own handling unless consumed.
	 */
	protected void fireValueWizard() {
		TngValueWizardEvent e = new TngValueWizardEvent(this);
		for (TngValueListener l : listenerList.getListeners(TngValueListener.class)) {
			l.valueWizard(e);
		}
		if (!e.isConsumed()) {
			valueWizardDefault();
		}
	}

	/**
	 * Message about an empty required field; names the field when it has a name (TngValueController
	 * gives fields the text of their label).
	 * @param c field
	 * @return message for the user
	 */
	static String messageRequired(Component c) {
		if (c.getName() != null && c.getName().length() != 0) {
			return Nat.x("Položka '%1' musí byť vyplnená", c.getName());
		}
		return Nat.x("Hodnota musí byť zadaná");
	}

	/**
	 * Marks a required field by TngSwing.colorNotCanNull, or gives back the background of the look
	 * and feel.
	 * @param c field
	 * @param valueCanNull false = required
	 * @param backgroundKey UIManager key of the background of the field
	 */
	static void markValueCanNull(JComponent c, boolean valueCanNull, String backgroundKey) {
		if (!valueCanNull) {
			c.setBackground(TngSwing.colorNotCanNull);
		} else if (c.getBackground() == TngSwing.colorNotCanNull) {
			c.setBackground(UIManager.getColor(backgroundKey));
		}
	}

	/**
	 * Applies the value format and the maximal length to typed text.
	 */
	private class ValueFilter extends DocumentFilter {

		@Override
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
			replace(fb, offset, 0, text, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			String s = text;
			if (s != null && !settingString) {
				s = valueFilter(s);
				if (valueSize > 0) {
					int free = Math.max(valueSize - (fb.getDocument().getLength() - length), 0);
					if (s.length() > free) {
						s = s.substring(0, free);
						Toolkit.getDefaultToolkit().beep();
					}
				}
			}
			fb.replace(offset, length, s, attrs);
		}
	}
}
