/*
 * Fills the code-list report through TngReportViewerCis and compares the printed texts. It also
 * drives the filter panel's variant wizard, the variant form and a warning box through the
 * event-thread helpers of TablePanelRoleTest. schema creates and fills the tables used here and by
 * TngReportVariantOperatorTest, and texts flattens a filled print into its text elements. Dialogs
 * are modal, so they are started with invokeLater, which leaves the test thread free to find the
 * window and press its buttons. The wizard tests start from viewerWithDefault, which stores a
 * variant and its user default before the viewer is built.
 */
package tangram.reports;

import static bellavo.table.TablePanelRoleTest.button;
import static bellavo.table.TablePanelRoleTest.click;
import static bellavo.table.TablePanelRoleTest.dialog;
import static bellavo.table.TablePanelRoleTest.find;
import static bellavo.table.TablePanelRoleTest.ok;
import static bellavo.table.TablePanelRoleTest.onEdt;
import static bellavo.table.TablePanelRoleTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import tangram.filter.TngFilterSet;
import tangram.library.TngConnection;
import tangram.library.TngOrderNamed;
import tangram.library.TngParams;
import tangram.swing.component.TngList;
import tangram.swing.component.field.TngFieldString;

/** The code-list report filled through its viewer on a schema with TNGVAR (reports/cis_opis.jasper of the build). */
class TngReportViewerCisTest {

    /**
     * The rows are inserted in this order, yet the unfiltered report lists them sorted by code:
     * AT, DE, FR, HU, SK.
     */
    static final String[][] ROWS = {{"SK", "Slovensko"}, {"AT", "Rakúsko"}, {"HU", "Maďarsko"}, {"DE", "Nemecko"}, {"FR", "Francúzsko"}};

    private TngConnection conn;

    /** A fresh stand-in with the schema TNGSYS holding TNGVAR (as the sample data model) and the code list CIS_KRAJINY. */
    static TngConnection schema(String name) throws Exception {
        // System.nanoTime makes each call's URL distinct, so every test gets its own database.
        TngConnection conn = new TngConnection("jdbc:standin:oracle:mem:" + name + System.nanoTime(), "TNGSYS", "tngsys");
        conn.connect();
        conn.exec("CREATE TABLE TNGVAR (KLUC VARCHAR2(200) NOT NULL, HODNOTA CLOB, UZIVATEL VARCHAR2(30))");
        conn.exec("CREATE TABLE CIS_KRAJINY (XX VARCHAR2(10) PRIMARY KEY, NAZOV VARCHAR2(100))");
        for (String[] r : ROWS)
            conn.exec("INSERT INTO CIS_KRAJINY VALUES ('" + r[0] + "', '" + r[1] + "')");
        conn.commit();
        return conn;
    }

    /**
     * Only JRPrintText elements are kept, page by page in element order, so the result can be
     * compared with a List.of of strings.
     */
    static List<String> texts(JasperPrint print) {
        List<String> texts = new ArrayList<String>();
        for (Object page : print.getPages())
            for (Object e : ((JRPrintPage) page).getElements())
                if (e instanceof JRPrintText)
                    texts.add(((JRPrintText) e).getText());
        return texts;
    }

    @BeforeEach
    void open() throws Exception {
        conn = schema("cis");
    }

    @AfterEach
    void close() {
        conn.close();
    }

    /** No filter: every row by code, the description as TABLE. */
    @Test
    void fillsAllRowsWithTheTableDescription() throws Exception {
        TngReportViewerCis viewer = new TngReportViewerCis(false);
        viewer.setData(conn, "CIS_KRAJINY", "Číselník krajín");
        // doBeforeShow fills the report after setData and leaves the result in jasperPrint for
        // texts to read.
        assertTrue(viewer.doBeforeShow());
        // The expected texts are the title, an empty description because there is no filter, the
        // two column headers, the rows by code and the page footer.
        assertEquals(List.of("Číselník krajín", "", "Kód", "Názov", "AT", "Rakúsko", "DE", "Nemecko", "FR", "Francúzsko", "HU", "Maďarsko",
                "SK", "Slovensko", "Strana 1"), texts(viewer.jasperPrint));
    }

    /** A viewer of the code list whose user's default is the saved variant "S a" (filter NAZOV *a*). */
    private TngReportViewerCis viewerWithDefault() throws Exception {
        TngReportVariant v = new TngReportVariant();
        v.name = "S a";
        v.reportFileName = "cis_opis.jasper";
        v.copies = 2;
        v.orderBy = "NAZOV";
        v.orderByReversed = true;
        v.where = new TngParams();
        v.where.setString("NAZOV", "*a*");
        v.note = "pozn";
        TngReportVariantOperatorParams operator = new TngReportVariantOperatorParams(conn);
        ArrayList<TngReportVariant> variants = new ArrayList<TngReportVariant>(List.of(v));
        // The prefix cis_opis is the report file's name without its extension. Saving the variant
        // and making it the user's default before the viewer exists is what lets doBeforeShow pick
        // it up.
        operator.save("cis_opis", variants);
        operator.saveUserDefault("cis_opis", "S a");

        TngReportViewerCis viewer = new TngReportViewerCis(false);
        viewer.setData(conn, "CIS_KRAJINY", "Krajiny");
        assertTrue(viewer.doBeforeShow());
        return viewer;
    }

    /** The user's default variant, stored in TNGVAR, sets the filter and the reversed order of a new viewer. */
    @Test
    void newViewerStartsWithTheUsersDefaultVariant() throws Exception {
        TngReportViewerCis viewer = viewerWithDefault();
        assertEquals("S a", viewer.getParams().variant.name);
        assertEquals(2, viewer.getParams().copies);
        List<String> texts = texts(viewer.jasperPrint);
        // Only Rakúsko, Maďarsko and Francúzsko contain an "a", and the reversed NAZOV order puts
        // them R, M, F. The description line joins the note and the filter text with a comma, and
        // the copies come from the variant.
        assertEquals(List.of("Krajiny", "pozn, Názov: *a*", "Kód", "Názov", "AT", "Rakúsko", "HU", "Maďarsko", "FR", "Francúzsko", "Strana 1"),
                texts);
    }

    /** A variant renamed in the variants wizard keeps its filter. */
    @Test
    void variantRenamedInTheWizardKeepsItsFilter() throws Exception {
        TngReportViewerCis viewer = viewerWithDefault();
        // invokeLater keeps the modal wizard from blocking the test thread.
        SwingUtilities.invokeLater(viewer.jPanelFilter::variantWizard);
        TngReportPanelVariantWizard wizard = dialog(TngReportPanelVariantWizard.class);
        click(button(wizard, "Upraviť"));
        TngReportPanelVariantForm form = dialog(TngReportPanelVariantForm.class);
        // The form's first string field holds the variant name; nothing else is changed.
        onEdt(() -> find(form, TngFieldString.class).get(0).setText("S s a"));
        ok(form);
        waitFor(() -> !form.isShowing());
        // The rename is read from TNGVAR only after the wizard has closed with OK; the cancel test
        // shows that OK of the form alone does not keep it.
        ok(wizard);
        waitFor(() -> !wizard.isShowing());
        ArrayList<TngReportVariant> loaded = new ArrayList<TngReportVariant>();
        new TngReportVariantOperatorParams(conn).load("cis_opis", loaded);
        // The renamed variant still has the filter and copies of S a.
        assertEquals(List.of("S s a", "*a*", 2), List.of(loaded.get(0).name, loaded.get(0).where.getString("NAZOV"), loaded.get(0).copies));
    }

    /** Cancel of the wizard keeps the stored variants; OK with no row selected keeps the active variant. */
    @Test
    void wizardCancelKeepsTheVariantsAndOkNeedsNoSelectedRow() throws Exception {
        TngReportViewerCis viewer = viewerWithDefault();
        SwingUtilities.invokeLater(viewer.jPanelFilter::variantWizard);
        TngReportPanelVariantWizard wizard = dialog(TngReportPanelVariantWizard.class);
        click(button(wizard, "Upraviť"));
        TngReportPanelVariantForm form = dialog(TngReportPanelVariantForm.class);
        onEdt(() -> find(form, TngFieldString.class).get(0).setText("Iné"));
        ok(form);
        waitFor(() -> !form.isShowing());
        // Cancelling the wizard drops the rename, even though the form was confirmed with OK.
        onEdt(() -> wizard.getPanelDlgParent().buttonCancelAction());
        waitFor(() -> !wizard.isShowing());
        ArrayList<TngReportVariant> loaded = new ArrayList<TngReportVariant>();
        new TngReportVariantOperatorParams(conn).load("cis_opis", loaded);
        assertEquals("S a", loaded.get(0).name);

        SwingUtilities.invokeLater(viewer.jPanelFilter::variantWizard);
        TngReportPanelVariantWizard second = dialog(TngReportPanelVariantWizard.class);
        // With no row selected, OK of the wizard must leave the viewer's active variant as it was.
        onEdt(() -> find(second, TngList.class).get(0).clearSelection());
        click(second.getPanelDlgParent().getOkButton());
        waitFor(() -> !second.isShowing());
        assertEquals("S a", viewer.getParams().variant.name);
    }

    /** "Set as default" with no variant chosen warns and stores nothing. */
    @Test
    void defaultWithNoVariantChosenWarns() throws Exception {
        TngReportParams params = new TngReportParams();
        params.firstRun = false;
        params.prefix = "cis_opis";
        params.variantOperator = new TngReportVariantOperatorParams(conn);
        TngReportPanelFilter filter = new TngReportPanelFilter();
        // No variant is chosen, and there are no orders or filter items, so saveUserVariant has
        // nothing to store.
        filter.setData(params, new TngOrderNamed[0], new TngOrderNamed[0], new TngFilterSet());
        SwingUtilities.invokeLater(filter::saveUserVariant);
        JOptionPane[] box = {null};
        // The warning box is modal, so it is searched for among the open windows until it appears.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                    box[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
            return box[0] != null;
        });
        assertEquals("Nezvolili ste žiadne uložené parametre", box[0].getMessage());
        // Setting the pane's value closes the dialog that holds it.
        onEdt(() -> box[0].setValue(JOptionPane.OK_OPTION));
        waitFor(() -> !box[0].isShowing());
        // Nothing was stored: the user default is still null.
        assertNull(params.variantOperator.loadUserDefault("cis_opis"));
    }
}
