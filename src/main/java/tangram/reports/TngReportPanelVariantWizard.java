/*
 * Manages the stored report variants in a dialog panel: a single-selection list backed by
 * mdVariants, with buttons to reorder (top, up, down, bottom, A-Z, Z-A), rename an entry through
 * TngReportPanelVariantForm, and delete one. setData must come first: it stores the parent, loads
 * the parent's variant list into the model and selects the active variant, whose name is kept in
 * actVariantName. doSave makes the selected entry active. getVariants returns the edited list in
 * display order, and readVariant writes the active entry to parent.params.variant. Renaming the
 * active entry keeps actVariantName in step, because variants are matched by name.
 */
package tangram.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.component.TngLabel;
import tangram.swing.component.TngList;
import tangram.swing.component.button.TngButton;
import tangram.swing.container.TngScrollPane;
import tangram.swing.icon.TngIcon;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;

/**
 * Klasa TngReportPanelVariantWizard
 */
public class TngReportPanelVariantWizard extends TngPanel {
	
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngScrollPane jScrollPane2 = new TngScrollPane();
    private TngList jVariants = new TngList();
    private JPanel jPanel1 = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JPanel jPanel2 = new JPanel();
    private TngButton jTop = new TngButton();
    private TngButton jUp = new TngButton();
    private TngButton jDown = new TngButton();
    private TngButton jBottom = new TngButton();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private TngButton jEdit = new TngButton();
    private TngButton jDelete = new TngButton();
    private TngButton jAZ = new TngButton();
    private TngButton jZA = new TngButton();

    /**
     * Holds the active variant's name, which is matched against list entries by name. variantEdit
     * updates it when the active entry is renamed, and doSave replaces it with the selected
     * entry's name.
     */
    private String actVariantName;
	
  	/**
  	 * Set by setData. readVariant dereferences it, so setData must run before readVariant.
  	 */
  	private TngReportPanelFilter parent;

    // -------------------------------------------------------------------------
  	
  	/**
  	 * Konstruktor 
  	 */
    public TngReportPanelVariantWizard() {
        // inicializácia komponentu
        try {
        	jbInit();
        } catch(Exception ex) {
        	// Initialization errors are only logged; the panel is still built.
        	TngUtilities.exceptionLog(ex);
        }
    }
    
    /**
     * Must be called before the panel is shown and before doSave or readVariant, since both rely
     * on actVariantName and the model filled here.
     */
    public void setData(TngReportPanelFilter parent) {
    	this.parent = parent;
        
    	actVariantName = parent.params.variant.name;
    	// setVariants selects index 0 first. The next call then moves the selection to the active
    	// variant.
    	setVariants(parent.getPanelVariant().getVariants());
    	
    	// A negative index from the lookup is clamped to 0 by selectAndScroll, so the first entry
    	// is selected instead.
    	this.selectAndScroll(jVariants, TngReportVariant.getVariantIndexByName(parent.getPanelVariant().getVariants(), actVariantName));
    }
    
    /**
     * @param errors
     */
	public void doValidate(TngValidationError errors) {
    	// An empty list, for example after every variant was deleted, is reported as a validation
    	// error on the list.
    	if (mdVariants.size() == 0) {
    		errors.addError(jVariants, Nat.x("Nezvolili ste žiadne uložené parametre"));
    	}
    }
    
    /**
     * @return
     * @throws Exception
     */
    public boolean doSave() throws Exception {  
    	// The selected variant becomes the active one that readVariant hands to the parent; with no
    	// selection the active one stays.
    	if (jVariants.getSelectedValue() != null)
    		actVariantName = ((TngReportVariant)jVariants.getSelectedValue()).name;
    	return true;
    }
    
    /**
     * @return
     * @throws Exception
     */
    public boolean doCancel() throws Exception {  
    	return true;
    }
    
    /**
     * Searches the list by name without stopping early, so if several entries share the active
     * name, the last one wins. If none matches, for example after the active entry was deleted and
     * nothing was selected, parent.params.variant stays unchanged.
     */
    public void readVariant() {
    	for (int i = 0; i < mdVariants.size(); i++) {
            TngReportVariant v = (TngReportVariant)mdVariants.get(i);
            if (v.name.equals(actVariantName)) {
            	parent.params.variant = v;
            }
    	}
    }
    
    /**
     * Builds a new list in the current display order, so moves and sorts are reflected in it. The
     * elements are the same objects held by the model.
     */
    public ArrayList<TngReportVariant> getVariants() {
        ArrayList<TngReportVariant> variants = new ArrayList<>();
        for (int i = 0; i < mdVariants.size(); i++) {
            variants.add((TngReportVariant)mdVariants.get(i));
        }
        return variants;
    }
    
    // -------------------------------------------------------------------------
    
    /**
     * Komponent
     * @throws java.lang.Exception
     */
    private void jbInit() throws Exception {
        setSize(new Dimension(635, 453));
        setLayout(gridBagLayout1);
        setSize(new Dimension(330, 280));
        setSize(new Dimension(353, 252));
        setTitle(Nat.x("Uložené parametre"));
        // jScrollPane2
        jScrollPane2.setPreferredSize(new Dimension(200, 130));
        // Only a double click reaches variantEdit; jVariants_mouseClicked filters on the click
        // count.
        jVariants.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    jVariants_mouseClicked(e);
                }
            });
        // jPanel1
        jPanel1.setLayout(gridBagLayout2);
        // jPanel2
        jPanel2.setLayout(gridBagLayout3);
        // jTop
        jTop.setMargin(new Insets(0, 0, 0, 0));
        jTop.setToolTipText(Nat.x("Na začiatok"));
        jTop.setText(Nat.nox("M"));
        // A non-focusable button does not take keyboard focus when clicked, so focus stays where
        // it was, for example on the list.
        jTop.setFocusable(false);
        jTop.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jTop_actionPerformed(e);
                }
            });
        // jUp
        jUp.setMargin(new Insets(0, 0, 0, 0));
        jUp.setToolTipText(Nat.x("Posunúť hore"));
        jUp.setText(Nat.nox("M"));
        jUp.setFocusable(false);
        jUp.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jUp_actionPerformed(e);
                }
            });
        // jDown
        jDown.setMargin(new Insets(0, 0, 0, 0));
        jDown.setToolTipText(Nat.x("Posunúť dole"));
        jDown.setText(Nat.nox("M"));
        jDown.setFocusable(false);
        jDown.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jDown_actionPerformed(e);
                }
            });
        // jBottom
        jBottom.setMargin(new Insets(0, 0, 0, 0));
        jBottom.setToolTipText(Nat.x("Na koniec"));
        jBottom.setText(Nat.nox("M"));
        jBottom.setFocusable(false);
        jBottom.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jBottom_actionPerformed(e);
                }
            });
        // jEdit
        jEdit.setMargin(new Insets(0, 0, 0, 0));
        jEdit.setToolTipText(Nat.x("Upraviť"));
        jEdit.setText(Nat.nox("M"));
        jEdit.setFocusable(false);
        jEdit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    variantEdit();
                }
            });
        // jDelete
        jDelete.setMargin(new Insets(0, 0, 0, 0));
        jDelete.setToolTipText(Nat.x("Vymazať"));
        jDelete.setText(Nat.nox("M"));
        jDelete.setFocusable(false);
        jDelete.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    variantDelete();
                }
            });
        // jAZ
        jAZ.setMargin(new Insets(0, 0, 0, 0));
        jAZ.setToolTipText(Nat.x("Usporiadať podľa abecedy vzostupne"));
        jAZ.setText(Nat.nox("A-Z"));
        jAZ.setFocusable(false);
        jAZ.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    sort(true);
                }
            });
        // jZA
        jZA.setMargin(new Insets(0, 0, 0, 0));
        jZA.setToolTipText(Nat.x("Usporiadať podľa abecedy zostupne"));
        jZA.setText(Nat.nox("Z-A"));
        jZA.setFocusable(false);
        jZA.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    sort(false);
                }
            });
        
        // The list is placed in the scroll pane's viewport, so long variant lists scroll instead
        // of growing the dialog.
        jScrollPane2.getViewport().add(jVariants, null);

        // The list takes column 1 with weight in both directions, so it absorbs all resizing. The
        // button column 2 keeps its preferred size.
        add(jScrollPane2, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));
        
        // tlačidlá na presúvanie položiek zoznamu
        jPanel2.add(jTop, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel2.add(jUp, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel2.add(jDown, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel2.add(jBottom, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // jAZ, jZA
        jPanel2.add(jAZ, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel2.add(jZA, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // jEdit, jDelete
        jPanel2.add(jEdit, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        jPanel2.add(jDelete, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        add(jPanel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));
        
        // navozuje ikony k jednotlivuym tlacidlam
        changeButton(jTop, "arrow_top.png");
        changeButton(jUp, "arrow_up.png");
        changeButton(jDown, "arrow_down.png");
        changeButton(jBottom, "arrow_bottom.png");
        changeButton(jEdit, "wizard.png");
        changeButton(jDelete, "cancel.png");
        
        jVariants.setCellRenderer(new MyCellRenderer());
        // Single selection makes the minimum and maximum selection index equal, so each shift
        // moves exactly one entry.
        jVariants.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
    
	/**
	 * 
	 * @param c
	 * @param icon
	 */
    private void changeButton(TngButton c, String icon) {
        c.setIcon(TngIcon.getIcon(icon));
        // Clearing the text leaves only the icon on the button.
        c.setText(null);
    }
    
    // -------------------------------------------------------------------------
    
    private DefaultListModel mdVariants = new DefaultListModel<>();
    
    /**
     * 
     * @param variants
     */
    private void setVariants(ArrayList<TngReportVariant> variants) {
        // The same model instance is set each time and then cleared, so repeated setData calls
        // replace the entries instead of appending to them. A null or empty list leaves the model
        // empty.
        jVariants.setModel(mdVariants);
        
        mdVariants.clear();
            
        // naplní modely
        if (!((variants == null) || (variants.size() == 0))) {
            for (TngReportVariant v : variants) {
                mdVariants.addElement(v);
            }
        }
    
        // označenie prvého záznamu
        selectAndScroll(jVariants, 0);
    }
    
    /**
     * Shift oznacenych poloziek nahor
     * @param shift
     */
    private void orderShiftSelectedUp(int shift) {
        // A shift of 0 does nothing. Any negative shift means "move to the top" and is resolved
        // below.
        if (shift == 0) {
            return;
        }
        
        int first = jVariants.getMinSelectionIndex();
        int last = jVariants.getMaxSelectionIndex();
        // Nothing happens when there is no selection, or when the first selected entry is already
        // at the top.
        if ((first < 0) || (last < 0)) {
            return;
        }
        if (first == 0) {
            return;
        }
        
        if (shift < 0) {
            // Shifting by first puts the first selected entry at index 0. Example: first = 3 gives
            // shift 3, so the entry moves from 3 to 0.
            shift = first;
        }
        
        // Example: entries [A,B,C,D,E] with D (index 3) selected and shift 1. D moves to index 2,
        // giving [A,B,D,C,E], and index 2 is selected.
        for (int i = first; i <= last; i++) {
            if (jVariants.isSelectedIndex(i)) {
                moveElement(mdVariants, i, i - shift);
                // The moved entry is selected explicitly at its new index, so it stays selected
                // after being removed and reinserted.
                jVariants.addSelectionInterval(i - shift, i - shift);
            }
        }
        
        // This scrolls to one row above the moved block, so the row above stays in view. Example:
        // first = 3 and shift = 1 move the entry to 2 and show row 1; the result is clamped at 0.
        int v = first - shift - 1;
        if (v < 0) {
            v = 0;
        }
        
        jVariants.ensureIndexIsVisible(v);
    }

    /**
     * Shift oznacenych poloziek nadol
     * @param shift
     */
    private void orderShiftSelectedDown(int shift) {
        if (shift == 0) {
            return;
        }
        
        int first = jVariants.getMinSelectionIndex();
        int last = jVariants.getMaxSelectionIndex();
        // Nothing happens when there is no selection, or when the last selected entry is already
        // at the end.
        if ((first < 0) || (last < 0)) {
            return;
        }
        if (last == mdVariants.getSize() - 1) {
            return;
        }
        
        if (shift < 0) {
            // This moves the last selected entry to the end. Example: size 5 and last = 2 give
            // shift 2, so the entry goes from 2 to 4.
            shift = mdVariants.getSize() - last - 1;
        }
        
        // Walks from the last index down, mirroring the upward case. Example: size 5, entry at 2
        // and shift 1 move it to 3 and select index 3.
        for (int i = last; i >= first; i--) {
            if (jVariants.isSelectedIndex(i)) {
                moveElement(mdVariants, i, i + shift);
                jVariants.addSelectionInterval(i + shift, i + shift);
            }
        }
        
        // The row below the moved entry is scrolled into view, clamped to the last index. Example:
        // size 5 and last = 2 give v = 4 for a one-step move. Moving to the bottom gives shift 2
        // and v = 5, which is clamped to 4.
        int v = last + shift + 1;
        if (v >= mdVariants.getSize()) {
            v = mdVariants.getSize() - 1;
        }
        
        jVariants.ensureIndexIsVisible(v);
    }
    
    /**
     * @param m DefaultListModel
     * @param from int
     * @param to int
     */
    private void moveElement(DefaultListModel m, int from, int to) {
        // Moves are ignored for a null model, for equal indices, or when either index falls
        // outside 0 to size-1. The target is checked against the size before removal, so the
        // furthest target is the last position.
        if ((m == null) || (from == to)) {
            return;
        }
        if ((from < 0) || (to < 0) || (from >= m.getSize()) || (to >= m.getSize())) {
            return;
        }
        
        // Removing first shifts later entries down by one, so inserting at to leaves the element
        // exactly at index to in both directions. Example: [A,B,C,D] with from 1 and to 3 becomes
        // [A,C,D] and then [A,C,D,B].
        Object o = m.getElementAt(from);
        m.removeElementAt(from);
        m.insertElementAt(o, to);
    }
    
    /**
     * @param list
     * @param index
     */
    private void selectAndScroll(TngList list, int index) {
        // Negative indices become 0. Indices past the end are not clamped here; JList then leaves
        // the selection unchanged.
        if (index <= 0) {
            index = 0;
        }
        
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }
    
    private void variantEdit() {
    	// Editing needs a non-empty list and a selected entry; otherwise the call does nothing.
    	if (mdVariants.size() == 0 || jVariants.getSelectedIndex() < 0) {
            return;
        }
    	
    	TngReportPanelVariantForm form = new TngReportPanelVariantForm();
    	
        int index  = jVariants.getSelectedIndex();
        TngReportVariant o = (TngReportVariant)mdVariants.getElementAt(index);
        // The form edits a clone, so the list entry is untouched unless the dialog is confirmed.
        form.setData(o);
        
        // Checked before the dialog opens, because the rename changes the name that the active
        // variant is tracked by.
        boolean isActVariant = actVariantName.equals(o.name);
        // The model entry is replaced only when runModal returns true; otherwise the original
        // entry stays.
        if (TngDlg.runModal(form)) {
            TngReportVariant editVariant = form.getVariant();
        	// Replacing at the same index keeps the entry's position in the list order.
        	mdVariants.set(index, editVariant);
            selectAndScroll(jVariants, index);
            if (isActVariant) {
                // Without this step, renaming the active variant would leave actVariantName
                // pointing at the old name, and readVariant would find nothing.
                actVariantName = editVariant.name;
            }
        }
    }
    
    private void variantDelete() {
        if (mdVariants.size() == 0 || jVariants.getSelectedIndex() < 0) {
            return;
        }
        
        int index = jVariants.getSelectedIndex();
        TngReportVariant o = (TngReportVariant)mdVariants.getElementAt(index);
        
        // The entry is removed only when msgAsk returns true. Afterwards the first entry is
        // selected, if one remains, so doSave would make it active unless the user picks another.
        // Deleting the active entry leaves actVariantName naming a variant that is no longer in
        // the list.
        if (TngSwing.msgAsk(Nat.x("Naozaj si želáte vymazať uložené parametre '%1'?", o.name))) {
            mdVariants.removeElementAt(index);
            selectAndScroll(jVariants, 0);
        }
    }
    
    /**
     * Radi polozky v zozname podla abecedy
     * @param asc
     */
    private void sort(boolean asc) {
    	// Lists with zero or one entry are already in order.
    	if (mdVariants.size() <= 1) {
            return;
        }
        
        // Entries are copied into an array, sorted there, and written back with setElementAt,
        // which keeps the model size and each list position.
        int numItems = mdVariants.getSize();
        TngReportVariant[] variantsArray = new TngReportVariant[numItems];
        
        for (int i = 0; i < numItems; i++) {
        	variantsArray[i] = (TngReportVariant)mdVariants.getElementAt(i);
        }
        
        // Collator.getInstance() compares names using the default locale's collation rules, not
        // raw character codes.
        sortArray(Collator.getInstance(), variantsArray, asc);
        
        for (int i = 0; i < numItems; i++) {
        	mdVariants.setElementAt(variantsArray[i], i);
        }
    }
    
    /**
     * @param collator java.text.Collator
     * @param variantsArray []
     * @param asc boolean
     */
    private void sortArray(Collator collator, TngReportVariant[] variantsArray, boolean asc) {
        // Exchange sort: for each position i, every later entry that should come first is swapped
        // into i. After the inner loop, i holds the smallest remaining name (ascending) or the
        // largest (descending). Example, ascending [c,a,b]: at i=0, c>a swaps to [a,c,b]; at i=1,
        // c>b swaps to [a,b,c].
        for (int i = 0; i < variantsArray.length; i++) {
            for (int j = i + 1; j < variantsArray.length; j++) {
                int compare;
                if (asc) {
                    compare = collator.compare(variantsArray[i].name, variantsArray[j].name);
                } else {
                    // Descending order swaps the arguments, so the same test compare > 0 moves
                    // larger names forward.
                    compare = collator.compare(variantsArray[j].name, variantsArray[i].name);
                }
                if (compare > 0) {
                	TngReportVariant tmp = variantsArray[i];
                    variantsArray[i] = variantsArray[j];
                    variantsArray[j] = tmp;
                }
            }
        }
    }

    // -------------------------------------------------------------------------

    private void jVariants_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            variantEdit();
        }
    }

    /**
     * Top and bottom pass -1, which the shift methods turn into the distance to the list end. Up
     * and down pass 1 for a single step.
     */
    private void jTop_actionPerformed(ActionEvent e) {
        orderShiftSelectedUp(-1);
    }

    private void jUp_actionPerformed(ActionEvent e) {
        orderShiftSelectedUp(1);
    }

    private void jDown_actionPerformed(ActionEvent e) {
        orderShiftSelectedDown(1);
    }

    private void jBottom_actionPerformed(ActionEvent e) {
        orderShiftSelectedDown(-1);
    }
    
    // -------------------------------------------------------------------------
    
    public static Color oddDefaultRowColor = java.awt.Color.decode("#DDDDDD"); // sivastý

	/**
	 * A single label instance is reconfigured and returned for every cell, so each property is set
	 * on every call rather than carried over from the previous cell.
	 */
	class MyCellRenderer extends TngLabel implements ListCellRenderer {
		private Color oddRowColor;

	    public MyCellRenderer() {
	        // The shared static color is read when the renderer is created. Assigning
	        // oddDefaultRowColor later does not affect renderers that already exist.
	        this(TngReportPanelVariantWizard.oddDefaultRowColor);
	    }

		public MyCellRenderer(Color oddRowColorInit) {
			oddRowColor = oddRowColorInit;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		    // Every list value must be a TngReportVariant and the list a TngList; any other type
		    // throws a ClassCastException.
		    TngReportVariant o = (TngReportVariant)value;
		    this.setText(o.name);
		    this.setHorizontalAlignment(TngLabel.LEFT);
		    TngList tList = (TngList) list;

	        this.setForeground(tList.getForeground());
	        
	        // A selected row always uses the list's selection background, whatever its position.
	        if (isSelected) {
	        	this.setBackground(tList.getSelectionBackground());
	        }
	        else {
	            Color bcolor = tList.getBackground();
	            // (index & 1) == 0 holds for indices 0, 2, 4 and so on, so the first, third, fifth
	            // rows get oddRowColor. A null oddRowColor turns off striping.
	            if (oddRowColor != null && ((index & 1) == 0)) {
	                bcolor = oddRowColor;
	            }
	            this.setBackground(bcolor);
	        }
	        
	        this.setEnabled(tList.isEnabled());
	        this.setFont(tList.getFont());
	        this.setBorder(new EmptyBorder(0, 4, 0, 2));
	        // The label is made opaque so the background color set above is actually painted.
	        this.setOpaque(true);
	        return this;
		}
	}

}
