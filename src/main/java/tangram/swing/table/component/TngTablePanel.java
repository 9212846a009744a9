/*
 * Wraps a TngTable in a panel with a toolbar above it and a scroll pane that has a custom
 * viewport, a row header and a top-left corner component. The constructor builds none of this:
 * explode() must be called afterwards, and it fills the table, model, row header, toolbar, filter
 * set and order set from overridable factory methods before laying them out and registering
 * listeners. Action hooks such as insert, edit, copy, delete, export, filter and exit are
 * protected methods, several of them empty by default. Selection changes write a "row/count"
 * position into the toolbar, and a double-click is routed through doToolbarButtonAction to a
 * toolbar button by id.
 */
package tangram.swing.table.component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import tangram.exception.TngException;
import tangram.filter.TngFilterSet;
import tangram.library.Nat;
import tangram.library.TngOrderNamed;
import tangram.swing.TngSwing;
import tangram.swing.component.button.TngButton;
import tangram.swing.container.TngScrollPane;
import tangram.swing.mdi.TngMdiChild;
import tangram.swing.mdi.TngMdiMain;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngPanelFilter;
import tangram.swing.table.export.TngTableExportPanel;
import tangram.swing.table.export.TngTableExporter;
import tangram.swing.table.model.TngTableModel;

public class TngTablePanel extends TngPanel
{
    /**
     * jbInit later replaces this scroll pane's viewport with jViewPort before it puts the table
     * into it.
     */
    private TngScrollPane jScrollPane = new TngScrollPane();
    private BorderLayout borderLayout1 = new BorderLayout();
    private TngTableViewport jViewPort = new TngTableViewport();

    // cornerButton nad list/form tabulkuje
    // ma nastavenu k sebe tabulku a preto ju musim zatial deklarovat tu
    private TngTablePanelCorner cornerSelectAll = new TngTablePanelCorner();

    /**
     * These four fields stay null until explode() assigns them; filterSet may stay null for good,
     * because the default filterInitialize returns null.
     */
    protected TngTableToolbar jPanelToolbar;
    protected TngTable jTable;
    protected TngFilterSet filterSet;
    protected TngOrderNamed orderSet[];

    //-------------------------------------------------------------------------

    public TngTablePanel() {
        // Builds nothing, so before explode() runs, getTable() returns null and getTableModel()
        // returns null as well.
        super();
    }

    /**
     * Pouzi v potomkoch.
     */
    public void explode()
    {
        // Any exception thrown here is shown to the user, and the remaining steps are skipped,
        // which can leave the later fields null.
        try {
            // The default rowHeaderInitialize builds the header from jTable, so jTable must be
            // assigned before that call.
            jTable = tableInitialize(); // musi to byt pred initializeModel
            jTable.setModel(modelInitialize());

            // TableModel sa musi nastavit skor ako rowHeader
            jTable.setRowHeader(rowHeaderInitialize());

            // The toolbar has to exist before jbInit adds it to the layout and before a selection
            // change calls setPosition on it.
            jPanelToolbar = toolbarInitialize();
            filterSet = filterInitialize();
            orderSet = orderInitialize();
            // jbInit reads jTable.getRowHeader() and jPanelToolbar, so it has to run after both
            // have been created.
            jbInit();
            listenerInit();

            jPanelToolbar.setTablePanel(this);
        } catch(Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    //-------------------------------------------------------------------------

    /** je vybratelna */
    protected boolean selectableMode = false;

    /**
     * Chooses the double-click action: with the flag set, a double-click presses toolbar button
     * 12; without it, button 2.
     */
    public void setSelectableMode(boolean selectableMode) {
        this.selectableMode = selectableMode;
    }

    public boolean isSelectableMode() {
        return selectableMode;
    }

    //-------------------------------------------------------------------------

    /** initialize table. Redefine in models */
    protected TngTable tableInitialize() {
        return new TngTable();
    }

    /** vrat tabulku */
    public TngTable getTable() {
        return jTable;
    }

    //-------------------------------------------------------------------------

    /** vytvor rowHeada tabulky */
    protected TngTableRowHeader rowHeaderInitialize() {
        return new TngTableRowHeader(jTable);
    }

    //-------------------------------------------------------------------------

    /** vytvor AbstractTableModel tabulky */
    protected TngTableModel modelInitialize() {
        // The default model's prepareData sets countRows to 0, so the table shows no rows until a
        // subclass supplies a model of its own.
        return new TngTableModel() {
            protected void prepareData() {
                countRows = 0;
            }
        };
    }

    /** vrat model tabulky */
    public TngTableModel getTableModel() {
        // This null check keeps the method usable before explode() has created the table.
        TngTable table = getTable();
        return (table == null) ? null : table.getTableModel();
    }

    //-------------------------------------------------------------------------

    /**
     * Vytvor toolbarik okna.
     */
    protected TngTableToolbar toolbarInitialize() {
        return new TngTableToolbar();
    }

    //-------------------------------------------------------------------------

    /** vytvor tabu filtrovaciu potrubku */
    protected TngFilterSet filterInitialize()
    {
        // Null means "no filter", and getFilter then returns null.
        return null;
    }

    //-------------------------------------------------------------------------

    /** vytvor tabu order filtrov potrubku */
    protected TngOrderNamed[] orderInitialize()
    {
        // Returns an empty array rather than null, so orderSet is non-null after explode() even
        // when there are no orders.
        return new TngOrderNamed[0];
    }

    //-------------------------------------------------------------------------

    /** vrat string s nastavenymi filtrami */
    protected String getFilter()
    {
        // defaultne nemam filtrov
        if (filterSet == null)
            return null;
        // The filter text is built entirely by the filter set.
        return filterSet.createFilterExpression();
    }

    //-------------------------------------------------------------------------

    /** vykonaj refresh tabulky */
    public void tableRefresh() {
        // refreshAndReset reloads the model, scrolls to the top, selects the first row, resizes
        // the visible columns and asks for focus, all inside a TngWaiter start/stop pair.
        jTable.refreshAndReset();
    }

    //-------------------------------------------------------------------------

    /** zobraz poziciu vybraneho riadka */
    protected void rowSelectionChanged()
    {
        // Count comes from the model, and the row index is zero-based, hence the +1 below.
        int count = jTable.getTableModel().getRowCount();

        int row = jTable.getSelectedRow();

        // Selected index 4 with 20 rows gives "5/20"; with no selection getSelectedRow is -1,
        // which gives "0/20".
        jPanelToolbar.setPosition((row + 1) + "/" + count);
    }

    //-------------------------------------------------------------------------

    /** pre zadany rowInsex naplnaj params - nacitaj zaznam */
    protected void tableRowValues(TngTableRow r) {}

    //-------------------------------------------------------------------------

    /** pridaj zaznam */
    protected void tableInsert() {
    }

    //-------------------------------------------------------------------------

    /** edituj zaznam */
    protected void tableEdit() {
    }

    //-------------------------------------------------------------------------

    /** kopiruj zaznam */
    protected void tableCopy() {
    }

    //-------------------------------------------------------------------------

    /** vymaz zaznam alebo zaznamy */
    protected void tableDelete()
    {
        // TngTable.deleteMarkedRows asks once and erases the selected row when nothing is marked;
        // when rows are marked, it asks twice and erases all of the marked rows.
        getTable().deleteMarkedRows();
    }

    //-------------------------------------------------------------------------

    /** export tabulky do suboru */
    protected void tableFile()
    {
        TngTableExportPanel writerPanel = new TngTableExportPanel();
        // If the export dialog is not confirmed, the method returns without exporting anything.
        if (! TngDlg.runModal(writerPanel))
            return;

        TngTableExporter tableExporter = writerPanel.getExporter();
        try {
            // The exporter reads this panel's table model.
            tableExporter.setTableModel(getTableModel());
            tableExporter.export();
            TngSwing.msgOK((Nat.x("Export údajov do súboru prebehol úspešne")));
        }
        catch (TngException e) {
            // A TngException is shown as a plain warning with its message, while any other
            // exception goes to the full exception display.
            TngSwing.msgWarning(e.getMessage());
        }
        catch (Exception e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri exporte údajov do súboru"), e);
        }
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    /** akcia tlacitka Ok */
    protected void tableOk()
    {
        // Delegates to the inherited dialog OK action.
        dlgOkAction();
    }

    //-------------------------------------------------------------------------

    /** akcia tlacitka Cancel */
    protected void tableCancel()
    {
        // Delegates to the inherited dialog cancel action.
        dlgCancelAction();
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    /** akcia tlacitka Exit */
    protected void tableExit()
    {
        // ak je tabulka v MDI okne, zatvori sa aktivne dieta

        Container topLevelAncestor = getTopLevelAncestor();
        // Does something only when the panel's top-level ancestor is a TngMdiMain; in any other
        // window this method has no effect.
        if (topLevelAncestor instanceof TngMdiMain)
        {
            TngMdiMain mdiMain = (TngMdiMain) topLevelAncestor;
            // Works on the main window's currently active child frame.
            JInternalFrame child = mdiMain.getActiveChild();
            // A TngMdiChild closes itself; any other frame is closed by the main window.
            if (child instanceof TngMdiChild)
            {
                ((TngMdiChild) child).close();
            }
            else
                mdiMain.closeChild(child);
        }
    }

    //-------------------------------------------------------------------------

    public boolean openFilter() {
        // Returning false by default means tableFilter never refreshes unless a subclass overrides
        // this method.
        TngSwing.msgWarning(Nat.x("Operácia usporiadania a filtrovania nie je dostupná"));
        return false; // false = Order nevyvolany
    }

    protected TngPanelFilter createPanelFilter() {
        return null;
    }

    /**
     * Otvori order panel a po uspesnom otvoreni tabulku opat zrefreshne
     * Defaultnou akciou je, ze tato metoda nefunguje a nic nevyvolava.
     */
    protected void tableFilter()
    {
        // The table is refreshed only when openFilter reports true.
        if (openFilter())
            tableRefresh();
    }

    //-------------------------------------------------------------------------

    /** zaregistruj listenery tabulky */
    protected void listenerInit() {

        // definovanie daklavesnice
        jTable.addKeyListener(
                new TngTablePanelKeyAdapter(this)
        );

        // pre akcie ktore sa vola pri zmene ozn.riadka tab
        jTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener()
                {
                	public void valueChanged(ListSelectionEvent e) {
                        // Intermediate events fired during a drag are skipped, so the position
                        // text is updated once for each finished change.
                        if (!e.getValueIsAdjusting())
                            rowSelectionChanged();
                	}
                }
        );

        // zaregistruj k table listener ktory spusti akciu tlacidla pri dvojkliku
        jTable.addMouseListener(
                new MouseAdapter()
                {
                    public void mouseClicked(MouseEvent e)
                    {
                        // Only double-clicks are acted on, and doToolbarButtonAction skips a
                        // button that is hidden or disabled.
                        if (e.getClickCount() == 2)
                        {
                            // double click:
                            if (isSelectableMode())
                                doToolbarButtonAction(12);
                            else
                                doToolbarButtonAction(2);
                        }
                    }
                }
        );
    }

    //-------------------------------------------------------------------------

    /** initialize table panel */
    private void jbInit() throws Exception
    {
        // The custom viewport has to be installed before setViewportView, so that the table is
        // placed inside jViewPort.
        jScrollPane.setViewport(jViewPort);

        jScrollPane.setViewportView(jTable);
        // The row header was attached to the table during explode() and is shown in the scroll
        // pane's row-header area.
        jScrollPane.setRowHeaderView(jTable.getRowHeader());

        // The corner component receives the table before it is placed in the upper-left corner.
        cornerSelectAll.setTable(jTable);
        jScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, cornerSelectAll);

        setLayout(borderLayout1);
        // This fixed size is a starting value that setOptimalSize at the end of jbInit may change.
        setSize(new Dimension(1039, 300));
        jScrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        add(jPanelToolbar, BorderLayout.NORTH);
        add(jScrollPane, BorderLayout.CENTER);

        setFocusable(false);   // aby zachytoval focus tabulky a nie samotny panel

        // Keyboard focus belongs to the table, where the key listener from listenerInit is
        // registered.
        jTable.setFocusable(true);

        TngSwing.setOptimalSize(this);
    }

    //-------------------------------------------------------------------------

    public void doAfterShow()
    {
        // The toolbar settles its close button only after the panel has been shown.
        jPanelToolbar.resolveCloseButton();
    }

    //-------------------------------------------------------------------------

    /**
     * Urob akciu toolbarovho buttona. Metoda je pouzivana na navxalovanie
     * na dane tlacidla.
     * @param actionId  identifikator tlacidla
     * @return vrati true ak sa vykonava akcione tlacidlo
     */
    public boolean doToolbarButtonAction(int actionId)
    {
        // An unknown id produces a warning and a false result.
        TngButton b = jPanelToolbar.getButton(actionId);
        if (b == null)
        {
            TngSwing.msgWarning(Nat.x("Operácia nad nedefinovaným tlačidlom %1", actionId));
            return false;
        }
        // A hidden or disabled button returns false without any warning.
        if (!b.isVisible() || !b.isEnabled())
            return false;
        // doClick fires the button's action listeners, so the toolbar's action for this id runs.
        b.doClick();
        return true;
    }

    //-------------------------------------------------------------------------

    /** request focus na tabulke */
    public void requestTableFocus()
    {
        // Focus goes to the table itself, since the panel is not focusable.
        jTable.requestFocusInWindow();
    }

    //-------------------------------------------------------------------------
}
