/*
 * Shows a titled strip with two buttons that pass variant handling back to the owning
 * TngReportPanelFilter: "Spravovať..." calls parent.variantWizard() and "Uložiť..." calls
 * parent.variantSave(). The panel keeps no variant state of its own.
 */
package tangram.reports;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.component.button.TngButton;
import tangram.swing.panel.TngPanel;

/**
 * Klasa TngReportPanelVariantCtrl
 */
public class TngReportPanelVariantCtrl extends TngPanel {
	
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngButton jButton1 = new TngButton();
    private TngButton jButton2 = new TngButton();
	private TngReportPanelFilter parent;
	
	// -------------------------------------------------------------------------
	
	/**
	 * Konstruktor 
	 */
	public TngReportPanelVariantCtrl(TngReportPanelFilter parent) {
		// The button listeners read this field only when clicked, so a null parent shows up as a
		// NullPointerException on a click and not here.
		this.parent = parent;
		try {
			jbInit();
		} catch(Exception ex) {
			// If initialization fails, the stack trace is only printed and the panel is still
			// constructed, possibly without its buttons.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Inicializuje komponent
	 */
	private void jbInit() throws Exception {
		setSize(new Dimension(650, 74));
        setTitle(Nat.x("Správca uložených parametrov"));
        setLayout(gridBagLayout1);

        // jZmenit
        jButton1.setText(Nat.x("Spravovať..."));
        jButton1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	parent.variantWizard();
                }
            });
        // jUlozit
        jButton2.setText(Nat.x("Uložiť..."));
        jButton2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	parent.variantSave();
                }
            });
        setOpaque(false);
        
        // jButton2 (save) sits in column 0 and jButton1 (manage) in column 1, so save is shown
        // first. Weight 1.0 gives column 1 the spare width, and WEST anchoring keeps the manage
        // button next to save.
        add(jButton1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        add(jButton2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        
        // The height is computed here, after both buttons are added, so it can account for them.
        TngSwing.setOptimalHeight(this);
	}
	
	// -------------------------------------------------------------------------

}
