/*
 * Lets the user name a report variant in a single text field. setData clones the given variant
 * into the form. doBeforeShow copies its name into the field unless it is the predefined variant's
 * name. doValidate rejects that reserved name, and doSave writes the entered name onto the copy,
 * which the caller reads back with getVariant. The wizard follows this order: setData, then
 * TngDlg.runModal, which drives the dialog methods, then getVariant.
 */
package tangram.reports;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngPanel;

/**
 * Klasa TngReportPanelVariantForm
 */
public class TngReportPanelVariantForm extends TngPanel {
	
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel jLabel1 = new TngLabel();
    private TngFieldString jName = new TngFieldString();
    
	// -------------------------------------------------------------------------

	/**
	 * Konstruktor 
	 */
	public TngReportPanelVariantForm() {
		try {
		    jbInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Nastavu dáta pred otvorením dialógu
	 */
	@Override
	public boolean doBeforeShow() {
		// The predefined variant's name is reserved, so it is not offered in the field for reuse.
		if (!TngReportPanelFilter.PREDEFINED_VARIANT.equals(variant.name)) {
			jName.setString(variant.name);
		}
		return true;
	}
	
	/**
	 * Validácia dialógu
	 */
	@Override
	public void doValidate(TngValidationError errors) {
        // String.equals makes this an exact, case-sensitive match, so only the reserved name
        // itself is rejected.
        if (jName.getStringDef("").equals(TngReportPanelFilter.PREDEFINED_VARIANT)) {
            errors.addError(jName, Nat.x("Nepovolený názov uložených parametrov"));
        }
	}
	
	/**
	 * Spracuje záznam
	 * @throws Exception v prípade zlyhania)
	 */
	@Override
	public boolean doSave() throws Exception {
	    // Only the name changes; every other setting of the cloned variant stays as setData copied
	    // it.
	    variant.name = jName.getString();
	    return true;
	}  
	
	/**
	 * Starts as a fresh variant, so doBeforeShow and getVariant have an object even when setData
	 * was never called or was passed null.
	 */
	private TngReportVariant variant = new TngReportVariant();
	
    // -------------------------------------------------------------------------

	/**
	 * Nastaví dáta formulára
	 * @param variant
	 */
	public void setData(TngReportVariant variant) {
		// A null argument leaves the current variant (the default one, or one set earlier) in
		// place.
		if (variant == null) {
			return;
		}
		try {
			// The form works on a copy, so the caller's variant is not changed by the dialog.
			this.variant = (TngReportVariant)variant.clone();
		}	
		catch (CloneNotSupportedException ex) {
			// If cloning fails, the error is shown and the form keeps its previous variant, which
			// getVariant then returns.
			TngSwing.exceptionShow(ex);
		}
	}
	
	/**
	 * @return variant
	 */
	public TngReportVariant getVariant() {
		return variant;
	}

	/**
	 * Komponent
	 * @throws java.lang.Exception
	 */
	private void jbInit() throws Exception {
		this.setSize(new Dimension(365, 43));
        this.setTitle(Nat.x("Uložiť parametre"));
        this.setLayout(gridBagLayout1);
        // jLabel1
        jLabel1.setText(Nat.x("Názov"));
        // jName
        jName.setValueCanNull(false);
        
        this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
        // Only the field's column has weight, and it fills horizontally, so the name field
        // stretches with the dialog. The label keeps its preferred size and stays right-aligned
        // against the field.
        this.add(jName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));

        setOptimalHeight();
	}
	
	// -------------------------------------------------------------------------

}
