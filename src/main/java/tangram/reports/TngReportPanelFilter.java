package tangram.reports;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import tangram.filter.TngFilterSet;
import tangram.library.Nat;
import tangram.library.TngOrderNamed;
import tangram.library.TngParams;
import tangram.library.TngSqlOrder;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;

/**
 * Panel, ktory dovoluje vyplnit si zopar poli, ktore su
 * specifickymi pre nastavenie tlaceboveho reportu
 */
public class TngReportPanelFilter extends TngPanel {
    // Zastupny nazov pre predefinovanu variantu
    public static final String PREDEFINED_VARIANT = Nat.x("<preddefinovaný>");
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    // Panely, ktore obsahuju dielciu cast parametrov
    private TngReportPanelVariant jPanelVariant = new TngReportPanelVariant(this);
    private TngReportPanelPrinter jPanelPrinter = new TngReportPanelPrinter(this);
    private TngReportPanelOrder jPanelOrder = new TngReportPanelOrder(this);
    private TngReportPanelWhere jPanelWhere = new TngReportPanelWhere(this);
    private TngReportPanelVariantCtrl jPanelVariantCtrl = new TngReportPanelVariantCtrl(this);

    // Nastavene parametre v panely
    public TngReportParams params;
    public TngOrderNamed[] orders;
    public TngOrderNamed[] groups;
    public TngFilterSet wheres;

    public TngReportPanelFilter() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metoda, ktora je volana pri nastavovani parametrov do
     * tohoto filtra, metoda nastavi parametre a obnovi zvysok
     * stranok
     */
    public boolean isLoading = false;
    /**
     * The data is stored before the subpanels are filled; each subpanel was built with a reference
     * to this panel.
     */
    public void setData(TngReportParams params, TngOrderNamed[] orders, TngOrderNamed[] groups, TngFilterSet wheres) {
        this.params = params;
        this.orders = orders;
        this.groups = groups;
        this.wheres = wheres;

        // While isLoading is set, variantChanged returns early as the subpanels are filled.
        isLoading = true;
        try {
            // Naplni nastavenia z na panely
            jPanelVariant.initialize();
            jPanelVariant.writeParams();

            jPanelPrinter.initialize();
            jPanelPrinter.writeParams();
            jPanelOrder.initialize();
            jPanelOrder.writeParams();
            jPanelWhere.initialize();
            jPanelWhere.writeParams();
        }
        finally {
            // The flag is cleared even if a subpanel throws. firstRun runs after this, so a
            // variantChanged raised by its writeParams is not suppressed.
            isLoading = false;
        }

        // FirstRun
        firstRun();

        // Nastavi widitelnost controlu variantov a zmeni velkost komponenty
        jPanelVariantCtrl.setVisible(params.variantControlEnabled);
        TngSwing.setOptimalHeight(this);
    }

    /**
     * Zavola sa iba raz az po spusteni formulara pre parametre,
     * synchronizuje variant podla minuleho prihlasenia, nastavi
     * variantu podla uzivatela na FirstRun variant, potom zrusi
     * FirstRun mod zakazdym synchronizacia naplni panel a index bude
     * ukazovat na posledne nastavenu variantu
     */
    private void firstRun() {
        // params.firstRun is cleared below, so this happens once per params object. A saved name
        // that matches no variant keeps the current one.
        if (params.firstRun) {
            // Nastavi variant z posledneho prihlasenia ako aktualny
            TngReportVariant toSelect = TngReportVariant.getVariantByName(jPanelVariant.getVariants(), loadUserVariant());
            if (toSelect != null) {
                params.variant = toSelect;
            }

            // Vypne firstRun mod
            params.firstRun = false;

            // Naplni panel
            jPanelVariant.writeParams();
        }
    }

    /**
     * Pokial sa panel otvori znova, nacita hodnoty controlov na panely
     * do parametrov
     */
    public void doAfterShow() {
        // Reopening the panel pulls the current control values back into params.
        super.doAfterShow();
        readAllParams();
    }

    /**
     * Nacita parametre zo vsetkych controlov do modelu
     */
    private void readAllParams() {
        // Nacita vsetky parametre z jednotlivych podpanelov
        jPanelVariant.readParams();
        jPanelPrinter.readParams();
        jPanelOrder.readParams();
        jPanelWhere.readParams();
    }

    /**
     * Inicializuje sa vnutorne komponenty tohoto panela
     */
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setSize(new Dimension(660, 54));

        // Prida panely do layoutu
        this.add(jPanelVariant, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jPanelPrinter, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jPanelOrder, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jPanelWhere, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanelVariantCtrl, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        this.setTitle(Nat.x("Výberová podmienka"));
    }

    /**
     * Vrati panel s parametrom pre variant
     */
    public TngReportPanelVariant getPanelVariant() {
        return jPanelVariant;
    }

    /**
     * Vrati panel s parametrom pre printer
     */
    public TngReportPanelPrinter getPanelPrinter() {
        return jPanelPrinter;
    }

    /**
     * Vrati panel s parametrom pre orderby -> group by
     */
    public TngReportPanelOrder getPanelOrders() {
        return jPanelOrder;
    }

    /**
     * Vrati panel s parametrom pre where
     */
    public TngReportPanelWhere getPanelFilter() {
        return jPanelWhere;
    }

    /**
     * Zavola sa pri zmene controlov reportVariant, je potrebne nahladno
     * updatenut vsetky komponenty, ktore su v tomto panele
     */
    public void variantChanged() {
        if (isLoading) return;

        // Nacita hodnoty do params objektu
        jPanelVariant.readParams();

        // Nastavi potrebne parametre podla zvoleneho variantu
        if (params.variant != null) {
            // getReportByName falls back to the first report file when the variant's file name is
            // not found, and gives null when there are no files.
            params.reportFile = TngReportFile.getReportByName(jPanelPrinter.getReportFiles(), params.variant.reportFileName);
            params.copies = params.variant.copies;
            params.note = params.variant.note;
            params.orderBy = params.variant.orderBy;
            params.orderByReversed = params.variant.orderByReversed;
            params.groupBy = params.variant.groupBy;

            // The variant's where object is shared, not copied, while variantFill stores a clone.
            params.where = params.variant.where;
        }

        // Naplni jednotlive panely noveho stavu vstupnych dat
        jPanelPrinter.writeParams();
        jPanelOrder.writeParams();
        jPanelWhere.writeParams();
    }

    /**
     * Zavola sa pri stlaceni tlacidla Save, potrebne je ulozit vscetky parametre
     */
    public boolean variantSave() {
        // Controls are read first so the checks below see current values.
        readAllParams();

        // Pokial nie je mozne ulozit variant, ukonci
        if (!variantCanSave()) return false;

        // Vytvori variant a zisti, ci sa ma pridat novy alebo zmenit stary
        int[] replaceVariantIndex = { -1 };
        TngReportVariant newVariant = variantCreateNew(replaceVariantIndex);
        // null means the form was cancelled or the user declined to replace an existing variant.
        if (newVariant == null) return false;

        // Pridaj novy/nahradz stary
        ArrayList<TngReportVariant> allVariants = jPanelVariant.getVariants();
        // After adding or replacing, the whole list is saved, not only this variant.
        if (replaceVariantIndex[0] == -1) {
            allVariants.add(newVariant);
        }
        else {
            allVariants.set(replaceVariantIndex[0], newVariant);
        }

        // Ukladaj vsetky varianty
        variantSaveAll(allVariants);

        // Nastav novy variant ako aktualny a naplni
        params.variant = newVariant;
        // The list is rebuilt before writeParams so the new variant can be selected in it.
        jPanelVariant.populateVariants();
        jPanelVariant.writeParams();

        return true;
    }

    /**
     * Zisti podmienku, ci je mozne ulozit variant
     */
    private boolean variantCanSave() {
        // variantSaveAll needs variantOperator. These checks also guarantee that reportFile is set
        // for variantFill.
        if (params.variantOperator == null) {
            TngSwing.msgWarning(Nat.x("Nebol definovaný spôsob ukladania parametrov"));
            return false;
        }
        if (params.reportFile == null) {
            TngSwing.msgWarning(Nat.x("Najprv si musíte zvoliť tlačovú zostavu"));
            return false;
        }
        // One copy or more is accepted.
        if (params.copies <= 0) {
            TngSwing.msgWarning(Nat.x("Počet kópií musí byť väčší ako 1"));
            return false;
        }
        return true;
    }

    /**
     * Vytvori novy variant podla parametrov, takisto aj rozhodne, ci sa ma novy variant
     * pouzit ako jeho novy variant, alebo nahradit jeho stary variant, alebo zrusit
     * ukladanie variantu
     */
    private TngReportVariant variantCreateNew(int[] index) {
        // Vytvori variant
        TngReportPanelVariantForm form = new TngReportPanelVariantForm();
        form.setData(params.variant);
        if (!TngDlg.runModal(form)) return null;

        TngReportVariant newVariant = form.getVariant();

        // Skontroluje, ci sa nachadza taky script v variantovi, ak sa nachadza, zepta sa,
        // ci chce uzivatel zmenit ulozeny variant za nsie novovypocitane parametre
        if (!variantNewExists(newVariant, index)) return null;

        // Naplni do variantu parametre
        variantFill(newVariant);

        return newVariant;
    }

    /**
     * Skontroluje, ci sa nachadza taky script v variantovi, ak sa nachadza, zepta sa,
     * ci chce uzivatel zmenit ulozeny variant za nsie novovypocitane parametre, ak
     * uz existuje taky variant a nechce ho uzivatel zmenit, vrati false pre ukoncenie
     * ukladania parametrov
     */
    private boolean variantNewExists(TngReportVariant variant, int[] index) {
        // Prebehne vsetky ulozene varianty a ak ich naxisuje, tak vypise spravu
        // s otazkou, ci ma teda nahradit
        ArrayList<TngReportVariant> allVariants = jPanelVariant.getVariants();
        for (int i = 0; i < allVariants.size(); i++) {
            TngReportVariant v = allVariants.get(i);
            // Names are compared case-sensitively, and only the first match is offered for
            // replacement.
            if (v.name.equals(variant.name)) {
                // Naslo, zisti u uzivatela sposob riesenia
                if (!TngSwing.msgAsk(Nat.x("Uložené parametre s týmto názvom existujú, želáte si ich nahradiť?")))
                    return false;

                index[0] = i;
                break;
            }
        }

        return true;
    }

    /**
     * Naplni do variantu parametre
     */
    private void variantFill(TngReportVariant variant) {
        // Naplni paramatre
        variant.copies = params.copies;
        variant.reportFileName = params.reportFile.getFileName();
        variant.note = params.note;
        variant.orderBy = params.orderBy;
        variant.orderByReversed = params.orderByReversed;
        variant.groupBy = params.groupBy;
        // Naplni podmienkova
        try {
            // The clone keeps later edits to params.where out of the saved variant. If cloning
            // fails, where keeps the value from the form.
            variant.where = (TngParams) params.where.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zavola sa pri stlaceni tlacidla Manager, je potrebne zavolat wizard
     * a pockat, kym sa wizard/user vyberie, ci sa ma zapisat alebo nie
     */
    public void variantWizard() {
        // Najprv aktualizuj parametre variantu z controlov
        jPanelVariant.readParams();

        // Zavolaj dialog a cakaj pokial uzivatel stlaci Save alebo Cancel
        // a na zaklade toho vie variant ci zapisat alebo nie
        TngReportPanelVariantWizard wizard = new TngReportPanelVariantWizard();
        wizard.setData(this);
        // Zrusenie dialogu necha ulozene varianty bez zmeny
        if (!TngDlg.runModal(wizard)) return;

        // Aktualizuj variant zo wizardu
        wizard.readVariant();

        // Zapisuj variant
        variantSaveAll(wizard.getVariants());

        // Nacitaj controly znova
        jPanelVariant.populateVariants();
        jPanelVariant.writeParams();
    }

    /**
     * Ulozi vsetky varianty v prenesenej premennej
     */
    private void variantSaveAll(ArrayList<TngReportVariant> toSave) {
        // Variants are stored under params.prefix, and variantOperator must not be null.
        params.variantOperator.save(params.prefix, toSave);
    }

    /**
     * Metoda procesne overuje hodnoty parametrov
     */
    public void doValidate(TngValidationError errors) {
        validateParams(errors);
    }

    /**
     * Overi udaje, ktore zadal uzivatel pred zobrazenim dialogu pre podnastavenie
     * where klauzuly
     */
    public boolean validateParams(TngValidationError errors) {
        // Controls are read first. wheres must already have been set by setData.
        readAllParams();

        if (params.reportFile == null) {
            errors.addError(null, Nat.x("Najprv si musíte zvoliť tlačovú zostavu"));
            return false;
        }
        if (params.copies <= 0) {
            errors.addError(null, Nat.x("Počet kópií musí byť väčší ako 1"));
            return false;
        }

        // Vytvori kratky popis where parametrov
        params.whereExpression = wheres.createFilterExpression();
        params.whereDescription = wheres.createFilterDescription();

        // Vytvori vyraz pre order by
        params.orderByExpression = getOrderByExpression();

        return true;
    }

    /**
     * Vrati orderby; pri orderByReversed s obratenym smerom triedenia
     * stlpcov
     */
    private String getOrderByExpression() {
        // With no order this gives an empty string. The reversed flag flips each column's
        // direction, so an ascending column becomes descending and the other way round.
        if (params.orderBy == null) return "";
        if (!params.orderByReversed) return params.orderBy;

        // Obrati smer triedenia kazdeho stlpca
        TngSqlOrder[] orders = TngSqlOrder.analyzeOrder(params.orderBy);
        for (TngSqlOrder o : orders) o.asc = !o.asc;
        return TngSqlOrder.syntetizeOrder(orders);
    }

    /**
     * Ulozenie parametrov nie je potrebne, vrati true
     */
    public boolean doSave() throws Exception {
        // Nothing is saved here; variants are stored through variantOperator.
        return true;
    }

    /**
     * Nastavi aktualny variant ako predvoleny variant uzivatela
     */
    public void saveUserVariant() {
        if (params.variantOperator == null) {
            TngSwing.msgWarning(Nat.x("Nebol definovaný spôsob ukladania parametrov"));
            return;
        }
        if (params.variant == null) {
            TngSwing.msgWarning(Nat.x("Nezvolili ste žiadne uložené parametre"));
            return;
        }

        if (TngSwing.msgAsk(Nat.x("Naozaj si želáte nastaviť aktuálne uložené parametre ako predvolené?"))) {
            // params.variant must be set here; its name is stored as the user's default.
            params.variantOperator.saveUserDefault(params.prefix, params.variant.name);
        }
    }

    /**
     * Nacita meno predvoleneho variantu uzivatela,
     * ak sa take neziskalo, vrati null
     */
    private String loadUserVariant() {
        if (params.variantOperator == null) return null;

        String variantName = params.variantOperator.loadUserDefault(params.prefix);
        // An empty name counts as no saved default.
        if (variantName == null || variantName.length() == 0)
            return null;
        else
            return variantName;
    }

}
