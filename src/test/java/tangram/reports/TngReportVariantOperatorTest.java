/*
 * Round-trips report variants and the per-user default through three variant operators. Each run
 * uses a fresh database built by TngReportViewerCisTest.schema, and the connection is closed after
 * each test. Each operator gets its own prefix, so their rows can be told apart in the one TNGVAR
 * table. The closing queries then tell the three storage layouts apart.
 */
package tangram.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tangram.library.TngConnection;
import tangram.library.TngParams;

/** Each operator reads back the variants and the user's default it stored in TNGVAR. */
class TngReportVariantOperatorTest {

    private TngConnection conn;

    @BeforeEach
    void open() throws Exception {
        conn = TngReportViewerCisTest.schema("var");
    }

    @AfterEach
    void close() {
        conn.close();
    }

    /**
     * A null where gives a plain variant: ascending order, no group, no filter and no note.
     * Otherwise the variant is reversed, grouped by XX, filtered on NAZOV and XX, and has a note.
     * This way both null and filled optional fields go through each operator.
     */
    private static TngReportVariant variant(String name, String where) {
        TngReportVariant v = new TngReportVariant();
        v.name = name;
        v.reportFileName = "cis_opis.jasper";
        v.copies = 3;
        v.orderBy = "NAZOV";
        v.orderByReversed = where != null;
        v.groupBy = where == null ? null : "XX";
        if (where != null) {
            v.where = new TngParams();
            v.where.setString("NAZOV", where);
            v.where.setString("XX", "S*");
        }
        v.note = where == null ? null : "pozn {1}";
        return v;
    }

    /**
     * The prefix labels the assertion message, so a failing operator can be told apart. The user
     * default must be null before any save, and of two saveUserDefault calls the later one wins.
     */
    private void roundTrip(TngReportVariantOperator operator, String prefix) throws Exception {
        ArrayList<TngReportVariant> saved = new ArrayList<TngReportVariant>(List.of(variant("Všetky", null), variant("S a", "*a*")));
        assertTrue(operator.save(prefix, saved));
        // an older list is replaced
        assertTrue(operator.save(prefix, saved));
        ArrayList<TngReportVariant> loaded = new ArrayList<TngReportVariant>();
        assertTrue(operator.load(prefix, loaded));
        assertEquals(2, loaded.size());
        for (int i = 0; i < 2; i++) {
            TngReportVariant a = saved.get(i), b = loaded.get(i);
            // The always-filled fields are compared as one list, so a failure shows them together.
            assertEquals(List.of(a.name, a.reportFileName, a.copies, a.orderBy, a.orderByReversed),
                    List.of(b.name, b.reportFileName, b.copies, b.orderBy, b.orderByReversed), prefix);
            // groupBy and note are null in the first variant, and List.of rejects null elements,
            // so these two are compared one by one.
            assertEquals(a.groupBy, b.groupBy);
            assertEquals(a.note, b.note);
        }
        assertEquals("*a*", loaded.get(1).where.getString("NAZOV"));
        assertEquals("S*", loaded.get(1).where.getString("XX"));

        assertNull(operator.loadUserDefault(prefix));
        operator.saveUserDefault(prefix, "Všetky");
        operator.saveUserDefault(prefix, "S a");
        assertEquals("S a", operator.loadUserDefault(prefix));
    }

    @Test
    void everyOperatorReadsBackWhatItWrote() throws Exception {
        roundTrip(new TngReportVariantOperatorParams(conn), "p");
        roundTrip(new TngReportVariantOperatorSerialize(conn), "s");
        roundTrip(new TngReportVariantOperatorString(conn), "t");
        // the parameters are rows of the user; the other operators keep one row per report
        assertEquals(0, conn.queryInt("SELECT COUNT(*) FROM TNGVAR WHERE KLUC LIKE 'Report\\_Variant\\_p/%' ESCAPE '\\' AND UZIVATEL<>'TNGSYS'"));
        // The params operator stores each leaf under Report_Variant_ plus the prefix and path,
        // with variants numbered from 1, so the second variant's name sits at vars/2/name.
        assertEquals("S a", conn.queryObject("SELECT HODNOTA FROM TNGVAR WHERE KLUC='Report_Variant_p/vars/2/name'"));
        // The serialize operator keeps its whole list in one row, even after the second save.
        assertEquals(1, conn.queryInt("SELECT COUNT(*) FROM TNGVAR WHERE KLUC='Report_Variant_s'"));
        // Each of the three operators loaded its default back, and there are only three default
        // rows in all, so each prefix has one row and the second saveUserDefault replaced the
        // first.
        assertEquals(3, conn.queryInt("SELECT COUNT(*) FROM TNGVAR WHERE KLUC LIKE 'Report\\_Variant\\_Default\\_%' ESCAPE '\\' AND UZIVATEL='TNGSYS'"));
    }
}
