package tangram.swing.table.component;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.TngWaiter;
import tangram.swing.table.model.TngTableModel;
import tangram.swing.table.renderer.TngTableRendererCell;

public class TngTable extends JTable
{
    public TngTable()
    {
        super();
        try {
            jbInit();
        } catch(Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    private void jbInit() throws Exception
    {
        /*
         * nastavenie fontu komponenty
         * musi byt na zaciatku - pred pouzitim premenne size
         */
        TngSwing.setVariantSize(this);

        // vizualne vlastnosti komponenty
        setShowHorizontalLines(true);
        setShowVerticalLines(true);
        setShowGrid(false);

        // Column widths stay as set and do not shrink to fit; they are sized by the
        // tableAutoresize methods.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // rezim znacenia riadkov
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // pre stpecek tabulky pouzivat moju trieda - TngTableColumn
        setDefaultRenderer(TngTableColumn.class, new TngTableRendererCell());

        // The new column model must be set before the header is built, so that the header shares
        // it.
        setColumnModel(new DefaultTableColumnModel());
        // nastavenie headra
        setTableHeader(new TngTableHeader(getColumnModel()));

        // ja pouzivam vlastne klavesove zbiernice, takze deaktivujeme defaultne Java zbiernice
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).setParent(null);

        // zaregistruj adapter pre klavesy
        addKeyListener(new TngTableKeyAdapter(this));
        // zaregistruj adapter pre buttony mysi
        addMouseListener(
                new TngTableMouseAdapter(this)
        );

        addFocusListener(
                new FocusListener()
                {
                    // Repaints on focus change so that cells drawn differently with and without
                    // focus are redrawn.
                    public void focusGained(FocusEvent e) {
                        repaint();
                    }
                    public void focusLost(FocusEvent e) {
                        repaint();
                    }
                }
        );

        // odstavit default tooltips
        ToolTipManager.sharedInstance().unregisterComponent(this);
        ToolTipManager.sharedInstance().unregisterComponent(getTableHeader());
    }

    //-------------------------------------------------------------------------
    /** vrat AbstractTableModel tabulky */
    public TngTableModel getTableModel() {
        // Throws ClassCastException if the model is not a TngTableModel; every model access in
        // this class goes through here.
        return ((TngTableModel) getModel());
    }

    //-------------------------------------------------------------------------

    public void setRowHeight(int rowHeight) {
        // JTable's own constructor already calls setRowHeight, before rowHeader has been assigned,
        // so the row header can be null here. When it is present, it gets the same height so its
        // rows stay lined up with the table rows.
        super.setRowHeight(rowHeight);

        TngTableRowHeader rowHeader = getRowHeader();
        if (rowHeader != null)
            rowHeader.setRowHeight(rowHeight);
    }

    //-------------------------------------------------------------------------

    /* moze byt tabulka vyberatelna ? */
    protected boolean rowMarkable = true;
    /** moze byt tabulka vyberatelna ? */
    public boolean isRowMarkable() {
        return rowMarkable;
    }
    /** nastav vyberatelnost tabulky */
    public void setRowMarkable(boolean markable) {
        rowMarkable = markable;
    }

    //-------------------------------------------------------------------------

    protected TngTableRowHeader rowHeader = null;

    /** nastav rowHeader-a tabulky */
    public void setRowHeader(TngTableRowHeader rowHeader) {
        this.rowHeader = rowHeader;
    }

    /** vrat rowHeader tabulky */
    public TngTableRowHeader getRowHeader() {
        return rowHeader;
    }

    /** vykresli rowHeader tabulky */
    private void repaintRowHeader() {
        if (getRowHeader() != null)
            getRowHeader().repaint();
    }

    //-------------------------------------------------------------------------

    /** vrat hodnotu vybraneho riadka v danom stlpci ako string */
    public String getSelectedColumnValueAsString(int column)
    {
        return getColumnValueAsString(getSelectedRow(), column);
    }

    /** vrat hodnotu daneho riadka v danom stlpci ako string */
    public String getColumnValueAsString(int row, int column)
    {
        // -1 means no selected row. Deleted rows and null cells also give null. Column must be a
        // valid index into the row's values.
        if (row < 0)
            return null;
        TngTableRow r = getTableModel().getRow(row);
        if (r.deleted)
            return null;
        Object o = r.values[column];
        if (o == null)
            return null;
        return o.toString();
    }

    //-------------------------------------------------------------------------

    /** pomocna metoda - zobraz popis akcie */
    protected void showDetails() {
        TngSwing.textShow("Podrobnosti", getTableModel().getInfo());
    }

    /** pomocna metoda - oznac vsetky riadky */
    protected void markRowSelectAll()
    {
        // ak nie je vyberatelnost povolena tak sa nic neoznaci
        if (! isRowMarkable())
            return;

        // Marks go only to rows the table currently reports. Does nothing when marking is
        // disabled.
        int count = getRowCount();
        for (int r = 0; r < count; r++)
            getTableModel().setRowMarkSelect(r);
    }

    /** pomocna metoda - odznac vsetky riadky */
    protected void unmarkRowSelectAll()
    {
        // ak nie je vyberatelnost povolena tak sa nic neoznaci
        if (! isRowMarkable())
            return;

        int count = getRowCount();
        for (int r = 0; r < count; r++)
            getTableModel().clearRowMarkSelect(r, 0);
    }

    //-------------------------------------------------------------------------

    /** reimplementacia metody listenera ked su zmenene data v TableModeli
        @param e sprava o zmene riadkov v TableModeli
    */
    public void tableChanged(TableModelEvent e)
    {
        // The super call runs before the null check because JTable treats a null event as a full
        // change; the code below needs the event's type and rows.
        super.tableChanged(e);
        if (e == null)
            return;

        // AbstractTableModel.getType() (int)
        int type = e.getType();
        // AbstractTableModel.getFirstRow() (int)
        int firstRow = e.getFirstRow();

        // Only INSERT and UPDATE are handled; DELETE events get nothing beyond the super call.
        switch (type) {
            case TableModelEvent.INSERT:
                // Brings the first inserted row into view.
                toRow(e.getFirstRow());
                break;
            case TableModelEvent.UPDATE:
                // pri zmene riadkov sa musi prekreslit aj rowHeader
                if (firstRow != -1)
                    repaintRowHeader();
                break;
        }
    }

    //-------------------------------------------------------------------------

    /** realizacia akcie Oznacit riadok na vybratie */
    public void markRowSelect()
    {
        // ak nie je vyberatelnost povolena tak sa nic neoznaci
        if (! isRowMarkable())
            return;

        // index vybraneho riadka
        int r = getSelectedRow();
        if (r == -1)
            return;

        // Re-selects the row in case the model's change notification cleared the selection.
        getTableModel().changeRowMarkSelect(r);
        setRowSelectionInterval(r, r);
    }

    //-------------------------------------------------------------------------

    /** realizacia akcie Oznacit riadok na vymazanie */
    public void markRowDelete()
    {
        // index riadka markovaneho na zmazanie
        int r = getSelectedRow();
        if (r == -1)
            return;

        getTableModel().changeRowMarkDelete(r);
        setRowSelectionInterval(r, r);
    }

    //-------------------------------------------------------------------------

    /** vymaz oznacene riadky */
    public void deleteMarkedRows()
    {
        // With no rows marked, deletes the selected row after one confirmation. With marked rows
        // it asks twice, and the second question shows the count. Erase failures are shown, not
        // thrown.
        if (getTableModel().getCountMarkDelete() == 0)
        {
            // index riadka markovaneho na zmazanie
            int r = getSelectedRow();
            if (r == -1)
                return;

            try
            {
                if (TngSwing.msgAsk(Nat.x("Naozaj si želáte zmazať aktuálny riadok?")))
                    getTableModel().eraseRow(r);
            }
            catch (Exception er) {
                TngSwing.exceptionShow(Nat.x("Zmazanie záznamu"), er);
            }
            return;
        }

        try
        {
            int count = getTableModel().getCountMarkDelete();
            if (
                    TngSwing.msgAsk(Nat.x("Naozaj si želáte zmazať označené riadky?")) &&
                    TngSwing.msgAsk(
                            (Nat.x("Počet riadkov označených na zmazanie: %1", count)) + "\n\n" +
                            Nat.x("Naozaj si želáte zmazať označené riadky?")
                    )
            ) getTableModel().eraseMarkedRows();
        }
        catch (Exception er) {
            TngSwing.exceptionShow(Nat.x("Zmazanie záznamu"), er);
        }
    }

    //-------------------------------------------------------------------------

    /** vykonaj refresh tabulky a reset parametrov tabulky tj. zobrazenie zo zaciatku tabulky */
    public void refreshAndReset()
    {
        try {
            // stop runs in finally, so the wait indicator ends even if the refresh throws.
            TngWaiter.start(this);
            getTableModel().refreshSafe();
            // Scrolls after the refresh so that it works on the new row set. Autoresize comes
            // after toFirstRow, so it measures the first page of rows.
            scrollRectToVisible(new Rectangle(0, 0, 1, 1));    // todle scrolne na vrch tabulky
            toFirstRow();
            tableAutoresizeVisible(true);
            requestFocusInWindow();
        }
        finally {
            TngWaiter.stop(this);
        }
    }

    //-------------------------------------------------------------------------

    /**
     * Vyhlada hodnotu v stlpci a nastavi na nu vyber tabulky.
     * @param column     index stlpca
     * @param value      hodnota
     * @return true po uspesnom najdeni a nastaveni hodnoty inak false
     */
    public boolean findSingle(int column, String value)
    {
        int findRow = find(column, value);
        if (findRow >= 0)
        {
            setRowSelectionInterval(findRow, findRow);
            // toto nastavi focus trochu inam - je to lepsie
            changeSelection(findRow, column, false, true);

            // Scrolls to column 0, which puts the view back at the left edge, not at the searched
            // column.
            scrollToRowAndColumn(findRow, 0);
            return true;
        }
        return false;
    }

    /**
     * Najde prislusny riadok s danou hodnotou.
     * @param column     index stlpca
     * @param value      hodnota
     * @return index findRow alebo -1
     */
    public int find(int column, String value)
    {
        // Linear scan that returns the first row whose renderValue text equals value exactly. The
        // cell must hold a TngTableColumn.
        if (value == null)
            return -1;

        for (int i = 0; i < getRowCount(); i++)
        {
            Object val = ((TngTableColumn) getTableModel().getValueAt(i, column)).renderValue;
            if ((val != null) && val.toString().equals(value))
            {
                return i;
            }
        }
        return -1;
    }

    //-------------------------------------------------------------------------

    /** reimplementacia de-aloknutia JTable komponenty */
    public void removeNotify()
    {
        // close() runs every time the table leaves a displayable hierarchy, including when it is
        // only moved between containers.
        super.removeNotify();

        getTableModel().close();
    }

    //-------------------------------------------------------------------------

    public void tableAutoresizeAll(boolean canShrink) {
        TngTableUtils.tableAutoresizeAll(this, canShrink);
    }

    public void tableAutoresizeVisible(boolean canShrink) {
        TngTableUtils.tableAutoresizeVisible(this, canShrink);
    }

    public void tableAutoresizeVisibleLater(boolean canShrink) {
        TngTableUtils.tableAutoresizeVisibleLater(this, canShrink);
    }

    public void tableAutoresize(boolean canShrink, boolean withHeader, int firstRow, int lastRow) {
        TngTableUtils.tableAutoresize(this, canShrink, withHeader, firstRow, lastRow);
    }

    //-------------------------------------------------------------------------

    /** vrat index prveho viditelneho riadku tabulky */
    public int getVisibleFirstRows()
    {
        return TngTableUtils.getVisibleFirstRows(this);
    }
    public int getVisibleLastRows()
    {
        return TngTableUtils.getVisibleLastRows(this);
    }
    public int getVisibleRows()
    {
        return TngTableUtils.getVisibleRows(this);
    }

    //-------------------------------------------------------------------------

    /**
     * Zobraz prvý riadok
     *
     * (uvedie prvý viditeľný do viditeľnej oblasti
     * a zároveň zobrazí aj prvý riadok)
     */
    public void toFirstRow() {
        TngTableUtils.toFirstRow(this);
    }

    /**
     * Zobraz posledný riadok
     *
     * (uvedie posledný viditeľný do viditeľnej oblasti
     * a zároveň zobrazí aj posledný riadok)
     */
    public void toLastRow() {
        TngTableUtils.toLastRow(this);
    }

    //-------------------------------------------------------------------------

    /** uved aj nacitanie do view */
    public void toRow(int row) {
        TngTableUtils.toRow(this, row);
    }

    //-------------------------------------------------------------------------

    /**
     * Zobraz predchádzajúci/predošlý riadok
     * (uvedie predchádzajúci/predošlý viditeľný do viditeľnej oblasti
     * a zároveň zobrazí aj predchádzajúci/predošlý riadok)
     */
    public void toPrevRow() {
        TngTableUtils.toPrevRow(this);
    }

    /**
     * Zobraz ďalší riadok
     * (uvedie ďalší viditeľný do viditeľnej oblasti
     * a zároveň zobrazí aj ďalší riadok)
     */
    public void toNextRow() {
        TngTableUtils.toNextRow(this);
    }

    //-------------------------------------------------------------------------

    /** vykresli stlpec nasledujuci za posledne zobrazeny stlpec v scrollpane na poziciu zacaiatku scrollPane */
    public void scrollRight() {
        TngTableUtils.scrollRight(this);
    }

    /** vykresli stlpec predchadzajuci pred prvy zobrazeny stlpec v scrollpane na poziciu konca scrollPane */
    public void scrollLeft() {
        TngTableUtils.scrollLeft(this);
    }

    //-------------------------------------------------------------------------

    /** pocitaj prvy viditelny riadok ako prvy riadok daneho okna a najdi mu predchadzajuci cely cistopis do okna ala PgUp */
    public void toPrevPage() {
        TngTableUtils.toPrevPage(this);
    }

    /** pocitaj posledny viditelny riadok ako posledny riadok daneho okna a najdi mu nasledujuci cely cistopis do okna ala PgDn */
    public void toNextPage() {
        TngTableUtils.toNextPage(this);
    }

    /** pocitaj prvy viditelny riadok ako prvy riadok daneho okna a
        posun o predchadzajuci cely cistopis
        rerturn -> ak je true mozem odoist do strany, ak je false som na kraji
    */
    public boolean scrollPrevPage() {
        return TngTableUtils.scrollPrevPage(this);
    }

    public boolean scrollNextPage() {
        return TngTableUtils.scrollNextPage(this);
    }

    //-------------------------------------------------------------------------

    /** zrol tabulku, aby sa zobrazil dany riadok */
    public void scrollToRow(int row) {
        TngTableUtils.scrollToRow(this, row);
    }

    /** zrol tabulku, aby sa zobrazila dana bunka podla riadka */
    public void scrollToRowAndColumn(int row, int column) {
        TngTableUtils.scrollToRowAndColumn(this, row, column);
    }
}
