/*
 * Checks report building blocks that need no database. It covers slash-path parameters and their
 * copies, saving and loading filter values by item name, and splitting and rebuilding SQL order
 * clauses. It also checks how the filter panel turns its controls into where and order
 * expressions, and how report files are looked up by prefix. Each test builds its own objects, so
 * no state is shared between tests.
 */
package tangram.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import tangram.filter.TngFilterSet;
import tangram.filter.item.TngFilterItemInteger;
import tangram.filter.item.TngFilterItemString;
import tangram.library.TngOrderNamed;
import tangram.library.TngParams;
import tangram.library.TngSqlOrder;
import tangram.swing.TngValidationError;

/** The rules the report jobs rest on: parameters, the filter's where and order, the report file list. */
class TngReportRulesTest {

    @Test
    void paramsKeepPathsSubParamsAndDeepCopies() throws Exception {
        TngParams p = new TngParams("root");
        // The node returned by getSubParams stays attached to p, so a value set through it can be
        // read back by the full path "vars/1/name".
        p.getSubParams("vars/1").setString("name", "A");
        p.setInt("vars/1/copies", 2);
        p.setBoolean("vars/1/rev", true);
        assertEquals("A", p.getString("vars/1/name"));
        assertEquals(2, p.getInt("vars/1/copies", 1));
        // vars/2 was never written, so the supplied default 1 comes back.
        assertEquals(1, p.getInt("vars/2/copies", 1));
        assertTrue(p.getBoolean("vars/1/rev", false));
        // A path that names a node has no string value, and neither does a path through a node
        // that does not exist.
        assertNull(p.getString("vars/1"));
        assertNull(p.getString("none/x"));

        TngParams where = new TngParams();
        where.setString("NAZOV", "*a*");
        // setSubParams keeps its own copy: the later change of where to "changed" never reaches p,
        // which is why p still reads "*a*" below.
        p.setSubParams("vars/1/where", where);
        where.setString("NAZOV", "changed");
        // getSubParamsAsNew hands back a detached copy. Setting its only key to null removes that
        // key, leaving zero entries, and p is not touched.
        TngParams copy = p.getSubParamsAsNew("vars/1/where");
        copy.setString("NAZOV", null);
        assertEquals("*a*", p.getString("vars/1/where/NAZOV"));
        assertEquals(0, copy.getParams().size());

        // The clone is deep: writing a nested value through the clone leaves p's value as it was.
        TngParams clone = (TngParams) p.clone();
        clone.setString("vars/1/where/NAZOV", "x");
        assertEquals("*a*", p.getString("vars/1/where/NAZOV"));
        // Setting a sub-node or a string to null removes that entry. Of name, copies, rev and
        // where under vars/1, only copies and rev are left, hence 2.
        p.setSubParams("vars/1/where", null);
        p.setString("vars/1/name", null);
        assertEquals(2, p.getSubParams("vars/1").getParams().size());
    }

    @Test
    void filterSetStoresItsValuesByItemName() throws Exception {
        TngFilterSet set = new TngFilterSet();
        TngFilterItemString name = new TngFilterItemString("NAZOV", "Názov", false);
        TngFilterItemInteger id = new TngFilterItemInteger("ID", "ID");
        set.add(name);
        set.add(id);
        name.setValue("*a*");
        id.setValue(id.valueFromString("7"));
        TngParams p = new TngParams();
        // save writes one entry per item, keyed by the item's name, so two items give two entries.
        set.save(p);
        assertEquals(2, p.getParams().size());
        set.reset();
        // "x" is not a valid integer, so after load the integer item is null while the string item
        // gets "*a*" back.
        p.setString("ID", "x");
        set.load(p);
        assertEquals("*a*", name.getValue());
        assertNull(id.getValue());
    }

    @Test
    void sqlOrderIsSplitAndReversedColumnByColumn() {
        // Commas inside parentheses do not split, so NVL(B,0) stays one column. The lower-case
        // "desc" is recognised, and C, which has no direction word, counts as ascending, since it
        // comes back as DESC after the flip.
        TngSqlOrder[] o = TngSqlOrder.analyzeOrder("A ASC, NVL(B,0) desc,C");
        assertEquals(3, o.length);
        assertEquals("NVL(B,0)", o[1].sqlName);
        assertFalse(o[1].asc);
        for (TngSqlOrder x : o)
            x.asc = !x.asc;
        // Each column is written with an upper-case direction, and columns are joined by a comma
        // with no space.
        assertEquals("A DESC,NVL(B,0) ASC,C DESC", TngSqlOrder.syntetizeOrder(o));
        // A null clause gives an empty array, not null.
        assertEquals(0, TngSqlOrder.analyzeOrder(null).length);
    }

    /** The dialog's where and order expressions, from the values written into its controls. */
    @Test
    void filterDialogBuildsTheWhereAndTheReversedOrder() {
        TngReportParams params = new TngReportParams();
        // no variant chosen on the first run: the controls show these values
        params.firstRun = false;
        params.prefix = "cis_opis";
        params.reportFile = new TngReportFile(new File("reports/cis_opis.jasper"));
        params.copies = 1;
        params.orderBy = "NAZOV";
        params.orderByReversed = true;
        params.where = new TngParams();
        params.where.setString("NAZOV", "*a*");
        TngFilterSet wheres = new TngFilterSet();
        wheres.add(new TngFilterItemString("XX", "Kód", false));
        wheres.add(new TngFilterItemString("NAZOV", "Názov", false));
        TngOrderNamed[] orders = {new TngOrderNamed("A", "XX"), new TngOrderNamed("B", "NAZOV")};
        TngReportPanelFilter filter = new TngReportPanelFilter();
        // setData puts params into the controls, and validateParams writes the built expressions
        // back into the same params object.
        filter.setData(params, orders, new TngOrderNamed[0], wheres);
        assertTrue(filter.validateParams(new TngValidationError()));
        // The star pattern becomes LIKE with % in place of *, a backslash escape, and surrounding
        // parentheses.
        assertEquals("(NAZOV LIKE '%a%' ESCAPE '\\')", params.whereExpression);
        assertEquals("Názov: *a*", params.whereDescription);
        // orderBy NAZOV with orderByReversed true yields NAZOV DESC.
        assertEquals("NAZOV DESC", params.orderByExpression);
        assertEquals("*a*", params.where.getString("NAZOV"));
    }

    @Test
    void reportFilesAreTheJasperFilesWithThePrefix() {
        // The prefix matches regardless of case: "CIS_" finds cis_opis.jasper.
        TngReportFile[] files = TngReportFile.getFiles("CIS_");
        assertEquals(1, files.length);
        assertEquals("cis_opis.jasper", files[0].getFileName());
        assertEquals("Číselník", files[0].toString());
        // A prefix that no report file starts with gives an empty array, but an empty prefix gives
        // null.
        assertEquals(0, TngReportFile.getFiles("cis_opis.jrxml").length);
        assertNull(TngReportFile.getFiles(""));
        // When no file has the given name, the result is files[0].
        assertEquals(files[0], TngReportFile.getReportByName(files, "iná.jasper"));
    }
}
