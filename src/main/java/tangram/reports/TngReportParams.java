package tangram.reports;

import tangram.library.TngParams;

/**
 * Parametre pre report
 */
public class TngReportParams {

    // editcia vo vstupnom formulari
    public boolean firstRun = true; // specialny priznak pre prve spustenie vstupneho formularu
    /**
     * Off unless the caller enables the saved-parameters controls.
     */
    public boolean variantControlEnabled = false;

    // operacie s parametrami
    public TngReportVariantOperator variantOperator;
    
    public String prefix;
    
    // -----------------------------------
    // extra parametre rozsirujuce zakladne parametre
    
    public TngReportFile defaultReportFile;
    /**
     * The default run prints one copy. copies itself starts at 0 until it is set.
     */
    public int defaultCopies = 1;
    public String defaultOrderBy;
    public String defaultGroupBy;
    public TngParams defaultWhere;
    public String defaultNote;
    
    /**
     * This is the active saved variant, which the variant wizard replaces by name.
     */
    public TngReportVariant variant; // nastavenia variantu 
    
    // -----------------------------------
    
    // zakladne parametre
    
    public TngReportFile reportFile; // definicia reportu
    public int copies; // pocet kopii
    public String orderBy; // zoradenie
    public boolean orderByReversed;
    public String groupBy; // zoskupenie
    /**
     * A null where means no stored filter; the where panel then resets all filters.
     */
    public TngParams where; // filter
    public String note; // poznamka
    
    public String whereExpression;
    public String whereDescription;
    
    public String orderByExpression;

}
