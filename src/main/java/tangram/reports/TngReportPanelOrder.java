/*
 * Panel for a report's grouping and sort settings. It belongs to a TngReportPanelFilter and reads
 * its option lists from parent.orders and parent.groups. Its settings pass through the shared
 * parent.params object. The parent must have those arrays set before initialize() runs, because
 * initialize fills the sort combo and builds up to three group-by combos. The group-by combos do
 * not exist before that point. readParams copies the GUI state into parent.params, and writeParams
 * pushes parent.params back into the GUI. Group-by values travel as one comma-separated string of
 * order keys.
 */
package tangram.reports;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;

import tangram.library.Nat;
import tangram.library.TngOrderNamed;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.TngCheckBox;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngPanel;

/**
 * <p> Title: TngReportPanelOrder </p>
 *
 * <p> Description: Zobrazuje nastavenia zoskupení a usporiadania zostavy
 */

////////////////////////////////////////////////////////////////////////////////

public class TngReportPanelOrder extends TngPanel
{
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabel1 = new TngLabel();
    private TngComboBox jOrders = new TngComboBox();
    private TngCheckBox jOrderReverse = new TngCheckBox();
    private TngLabel jLabel2 = new TngLabel();
    private TngFieldString jNote = new TngFieldString();
    private TngLabel jLabel3 = new TngLabel();
    
    /** Parent form */
    private TngReportPanelFilter parent;

    public TngReportPanelOrder(TngReportPanelFilter parent)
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
        // Without any sort options both sort controls are disabled. readParams then stores null
        // for orderBy and false for the reverse flag.
        if (parent.orders!=null && parent.orders.length!=0)
            for (TngOrderNamed o : parent.orders)
                jOrders.addItem(o);
        else
        {
            jOrders.setEnabled(false);
            jOrderReverse.setEnabled(false);
        }
        
        // Without groups the array is empty rather than null, so writeParamGroupBy's loop does
        // nothing, and the subtotal label is hidden.
        int groupsCount = parent.groups==null ? 0 : parent.groups.length;
        if (parent.groups==null || groupsCount==0)
        {
            groupBys = new TngComboBox[0];
            jLabel3.setVisible(false);
        }
        else
        {
            int pc = 0;
            // At most three combos are made, for example 5 groups give 3 combos and 2 groups give
            // 2. They occupy grid rows 0..2, which jbInit leaves free above the sort row 3.
            int combosCount = Math.min(3, groupsCount);
            groupBys = new TngComboBox[combosCount];
            for(int i=0; i<combosCount; i++)
                createCombobox(pc++);
        }
    }

    /**
     * Each combo starts with a blank item at index 0, meaning no grouping at this level, followed
     * by every group in parent.groups. The combo is placed at grid row pc and stored at
     * groupBys[pc], so pc must be below groupBys.length.
     */
    private void createCombobox(int pc)
    {
        TngComboBox combo = new TngComboBox();
        combo.addItem("");
        for (TngOrderNamed o : parent.groups)
            combo.addItem(o);
        combo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {   resolveGroupByDuplicate(e); }
        });
        add(combo, new GridBagConstraints(1, pc, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        groupBys[pc] = combo;
    }
    
    /**
     * Keeps one group from being chosen in two combos. Choosing a non-blank item resets every
     * other combo showing an equal item to the blank entry. That reset fires the other combo's
     * listener, which stops at the index-0 check, so nothing cascades.
     */
    private void resolveGroupByDuplicate(ActionEvent e)
    {
        TngComboBox source = (TngComboBox)e.getSource();
        if (source.getSelectedIndex()==0)
            return;
            
        for (TngComboBox cb : groupBys)
        {
            if (source!=cb && source.getSelectedItem().equals(cb.getSelectedItem()))
            {
                cb.setSelectedIndex(0);
            }
        }
    }
    
    private void jbInit() throws Exception
    {
        this.setSize(new Dimension(492, 130));
        this.setBorder(BorderFactory.createTitledBorder(""));
        this.setLayout(gridBagLayout1);
        jLabel1.setText(Nat.x("Usporiada\u0165 pod\u013ea"));
        jOrderReverse.setText(Nat.x("Prevr\u00e1ti\u0165 poradie"));
        jLabel2.setText(Nat.x("Pozn\u00e1mka"));
        jLabel3.setText(Nat.x("Medzis\u00fa\u010dty"));
        // Rows 3 and 4 hold the sort and note rows, and rows 0..2 are kept for the group-by combos
        // added later.
        this.add(jLabel1, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        this.add(jOrders, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jOrderReverse, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 3, 3), 0, 0));
        this.add(jLabel2, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
        this.add(jNote, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jLabel3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        
        TngSwing.setOptimalHeight(this);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Serializácia parametrov
    // ak sa niekde volá readParams, znamená to, že sa
    // aktuálny stav GUI zapíše do parametrov.
    ////////////////////////////////////////////////////////////////////////////////

    public void readParams()
    {
        parent.params.note       = jNote.getStringDef("");
        parent.params.orderBy    = readParamOrderBy();
        // A reverse checkbox left selected while disabled is not reported as reversed.
        parent.params.orderByReversed = jOrderReverse.isEnabled() && jOrderReverse.isSelected();
        parent.params.groupBy    = readParamGroupBy();
    }

    private String readParamOrderBy()
    {
        // A disabled sort combo means no sort options were given, so no order key is produced.
        if (!jOrders.isEnabled())
            return null;
        
        return ((TngOrderNamed)jOrders.getSelectedItem()).getOrder();
    }

    /** combos for grouping */
    private TngComboBox[] groupBys;

    /**
     * Joins the order keys of the non-blank combos in combo order, comma-separated, then strCutEnd
     * removes the trailing comma. For example, selections "a", blank, "b" build "a,b," and give
     * "a,b". All blank, or no combos, gives null.
     */
    private String readParamGroupBy()
    {
        if (groupBys==null || groupBys.length==0)
            return null;
        
        String groupByParam = "";
        for (TngComboBox groupByCombo : groupBys)
        {
            if (groupByCombo.getSelectedIndex()==0)
                continue;

            TngOrderNamed orderNamed = (TngOrderNamed)groupByCombo.getSelectedItem();
            groupByParam += orderNamed.getOrder()+",";
        }

        if (groupByParam.length()==0)
            groupByParam = null;
        else
            groupByParam = TngUtilities.strCutEnd(groupByParam, 1);
        
        return groupByParam;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Zápis parametrov do GUI
    // ak sa niekde volá writeParams, znamená to, že sa nastavia
    // hodnoty premennej parent.params do príslušných GUI prvkov tohto panelu.
    ////////////////////////////////////////////////////////////////////////////////
    public void writeParams()
    {
        jNote.setString(parent.params.note);
        writeParamOrderBy();
        writeParamGroupBy();
    }

    private void writeParamOrderBy()
    {
        if (!jOrders.isEnabled())
            return ;

        // The sort combo holds parent.orders in array order, so the index returned by find over
        // that array selects the same entry. A key that is not found or out of range selects the
        // first option.
        int index = TngOrderNamed.find(parent.orders, parent.params.orderBy);
        if (index<0 || index>jOrders.getItemCount()-1)
            index = 0;

        jOrders.setSelectedIndex(index);
        jOrderReverse.setSelected(parent.params.orderByReversed);
    }

    /**
     * Token i of the stored string goes to combo i. A combo with no token, or whose token matches
     * no item, is set to blank. Because readParamGroupBy skips blank combos, "a,b" read from
     * combos 0 and 2 is written back into combos 0 and 1.
     */
    private void writeParamGroupBy()
    {
        String[] groupByParams = TngUtilities.strTokenizeOrNull(parent.params.groupBy, ',');
        
        for (int i=0; i<groupBys.length; i++)
        {
            int index = 0;
            TngComboBox groupByCombo = groupBys[i];
    		
    	    if (groupByParams!=null && groupByParams.length > i)
    	    {
        		String groupByParam = groupByParams[i].trim();
        		// The search starts at 1 to skip the blank string item, which is not a
        		// TngOrderNamed. The token is trimmed first, so "a, b" still matches.
        		for (int j=1; j<groupByCombo.getItemCount(); j++)
        		{
        			TngOrderNamed o = (TngOrderNamed)groupByCombo.getItemAt(j);
        			if (o.getOrder().equals(groupByParam))
        			    index = j;
        		}
    	    }
    	    
    		groupByCombo.setSelectedIndex(index);
        }
    }
}
