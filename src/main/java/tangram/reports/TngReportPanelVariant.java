/*
 * Panel that lists saved parameter variants for a report and tracks which one is selected.
 * populateVariants rebuilds the combo. The first entry is always a predefined variant built from
 * parent.params default values, followed by whatever parent.params.variantOperator loads for the
 * report prefix. A change of selection is forwarded to parent.variantChanged(). The button asks
 * the parent to save a user variant. readParams and writeParams move the selected variant between
 * the combo and parent.params.variant.
 */
package tangram.reports;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;

import tangram.library.Nat;
import tangram.library.TngParams;
import tangram.swing.TngSwing;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;
import tangram.swing.panel.TngPanel;

/**
 * <p>Title: TngReportPanelVariant</p>
 *
 * <p>Description: Zobrazuje uložené varianty zostavy</p>
 */
////////////////////////////////////////////////////////////////////////////////

public class TngReportPanelVariant extends TngPanel
{
    private TngLabel       jLabel1              = new TngLabel();
    private GridBagLayout  gridBagLayout1       = new GridBagLayout();
    private TngComboBox    jVariants            = new TngComboBox();
    private TngButton      jButton2             = new TngButton();
    
    /** Parent form */
    private TngReportPanelFilter parent;
    
    public TngReportPanelVariant(TngReportPanelFilter parent)
    {
        this.parent = parent;
        
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void initialize()
    {
        populateVariants();
    }
    
    
    /**
     * Holds only the loaded variants, never the predefined one, which is kept separately in
     * defVariant.
     */
    private ArrayList<TngReportVariant> variants = new ArrayList<TngReportVariant>();
    
    public ArrayList<TngReportVariant> getVariants()
    {
        return variants;
    }
    

    ////////////////////////////////////////////////////////////////////////////////
    // Serializácia parametrov
    // ak sa niekde volá readParams, znamená to, že sa
    // aktuálny stav GUI zapíše do parametrov.
    ////////////////////////////////////////////////////////////////////////////////
    public void readParams()
    {
        parent.params.variant = (TngReportVariant)jVariants.getSelectedItem();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Zápis parametrov do GUI
    // ak sa niekde volá writeParams, znamená to, že sa nastavia
    // hodnoty premennej parent.params do príslušných GUI prvkov tohto panelu.
    ////////////////////////////////////////////////////////////////////////////////
    public void writeParams()
    {
        // The stored variant is selected only if it equals one of the loaded variants. Otherwise,
        // including when it is null, the predefined variant is selected.
        TngReportVariant toSelect = defVariant;
        
        if (parent.params.variant!=null)
        {
            // over, či zvolená varianta existuje medzi načítanými variantmi
            for (TngReportVariant v : variants)
            {
                if (v.equals(parent.params.variant))
                    toSelect = parent.params.variant;
            }
        }
        
        jVariants.setSelectedItem(toSelect);
    }

    public void populateVariants()
    {
        // The combo is disabled while it is cleared and refilled, because its action listener
        // ignores events while it is disabled. This keeps the rebuild from firing
        // parent.variantChanged(). It is re-enabled only after all items are added.
        jVariants.setEnabled(false);
        jVariants.removeAllItems();
        variants.clear();
        // Without an operator no saved variants are loaded, and only the predefined entry appears.
        if (parent.params.variantOperator!=null)
            parent.params.variantOperator.load(parent.params.prefix, variants);
        
        // The predefined variant is built once and reused on later calls. Later changes to the
        // parent.params defaults therefore do not show in it.
        if (defVariant==null)
            defVariant = createPredefinedVariant();
        jVariants.addItem(defVariant);
        
        for (TngReportVariant v : variants)
            jVariants.addItem(v);
        jVariants.setEnabled(true);
    }

    private TngReportVariant defVariant = null;
    
    /**
     * Copies the parent.params default* fields into a new variant named PREDEFINED_VARIANT. The
     * default report file contributes only its file name.
     */
    private TngReportVariant createPredefinedVariant()
    {
        TngReportVariant defVariant = new TngReportVariant();
        defVariant.copies = parent.params.defaultCopies;
        defVariant.name = TngReportPanelFilter.PREDEFINED_VARIANT;
        defVariant.reportFileName = (parent.params.defaultReportFile==null ? null : parent.params.defaultReportFile.getFileName());
        defVariant.groupBy = parent.params.defaultGroupBy;
        defVariant.note = parent.params.defaultNote;
        defVariant.orderBy = parent.params.defaultOrderBy;
        
        try
        {
            // The where parameters are a clone, not the shared defaultWhere object. A clone
            // failure is printed and leaves where unset.
            if (parent.params.defaultWhere!=null)
                defVariant.where = (TngParams)parent.params.defaultWhere.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return defVariant;
    }
    
    private void jbInit() throws Exception
    {
        this.setSize(new Dimension(650, 74));
        this.setTitle(Nat.x("Ulo\u017een\u00e9 varianty"));
        this.setLayout(gridBagLayout1);
        this.setOpaque(false);
        this.setBorder(BorderFactory.createTitledBorder(""));
        jLabel1.setText(Nat.x("Ulo\u017een\u00e9 parametre"));
        jButton2.setText(Nat.x("Nastavi\u0165 ako predvolen\u00e9..."));
        jButton2.addActionListener(new ActionListener()
                                       { public void actionPerformed(ActionEvent e)
                                      { parent.saveUserVariant(); }
        });
        // Forwards the change only while the combo is enabled, which populateVariants uses to
        // suppress events during a rebuild.
        jVariants.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (jVariants.isEnabled())
                    variantChanged();
            }
        });
        this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jVariants, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jButton2, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        
        TngSwing.setOptimalHeight(this);
    }

    private void variantChanged()
    {
        parent.variantChanged();
    }
}
