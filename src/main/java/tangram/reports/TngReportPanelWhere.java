/*
 * Hosts a TngPanelFilter built from the parent's filter definitions (parent.wheres) and moves the
 * filter values between it and parent.params.where. The panel starts hidden and becomes visible
 * only when initialize finds at least one definition. readParams and writeParams return at once
 * while it is hidden, so a report without filter definitions never touches params.where.
 * readParams puts a freshly filled TngParams into params.where; writeParams resets the filter set,
 * loads params.where when present, and refreshes the display.
 */
package tangram.reports;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;

import tangram.library.TngParams;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngPanelFilter;

/**
 * Klasa TngReportPanelWhere
 */
public class TngReportPanelWhere extends TngPanel {
	
    private TngReportPanelFilter parent;
    
    private TngPanelFilter panelWheres = new TngPanelFilter();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    
	// -------------------------------------------------------------------------

	/**
	 * Konstruktor 
	 */
	public TngReportPanelWhere(TngReportPanelFilter parent) {
        this.parent = parent;
		try {
		    jbInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
    /**
     * Inicializuje komponent
     */
    public void initialize() {
        // With null or empty definitions the method returns early, so the panel stays hidden and
        // both read and write stay inactive.
        if ((parent.wheres == null) || (parent.wheres.size() == 0)) {
            return;
        }
        
        // The filter set is handed to panelWheres before populate is called on it.
        panelWheres.setFilterSet(parent.wheres);
        panelWheres.populate();
        
        add(panelWheres, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        TngSwing.setOptimalHeight(this);
        // Becoming visible here is what enables readParams and writeParams, since both test
        // isVisible().
        setVisible(true);
    }
    
	/**
	 * Komponent
	 * @throws java.lang.Exception
	 */
	private void jbInit() throws Exception {
		this.setSize(new Dimension(650, 74));
        this.setBorder(BorderFactory.createTitledBorder(""));
        this.setLayout(gridBagLayout1);
        
        // Starts hidden; visibility then serves as the flag telling whether any filters are in
        // use.
        this.setVisible(false);
	}
	
    /**
     * Precita parametre report
     */
    public void readParams() {
        if (!this.isVisible()) {
            return;
        }
        // Each read replaces params.where with a new TngParams object rather than reusing the
        // previous one.
        parent.params.where = new TngParams();
        panelWheres.save();
        panelWheres.getFilterSet().save(parent.params.where);
    }
    
    /**
     * Zapise parametre do komponentca
     */
    public void writeParams() {
        if (!this.isVisible()) {
            return;
        }
        // The filter set is reset even when params.where is null, so a null where leaves the
        // filters in their reset state rather than keeping earlier values.
        panelWheres.getFilterSet().reset();
        if (parent.params.where != null) {
            panelWheres.getFilterSet().load(parent.params.where);
        }
        panelWheres.refreshVizualizers();        
	}
	
	// -------------------------------------------------------------------------

}
