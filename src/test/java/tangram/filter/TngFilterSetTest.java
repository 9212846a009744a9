/*
 * Tests the SQL conditions and the text descriptions that the filter items and TngFilterSet build.
 * Only items that hold a value take part. The set joins their conditions with AND and their
 * label-and-value pairs with commas, and it gives null when no item has a value.
 */
package tangram.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

import tangram.filter.item.TngFilterItemCombo;
import tangram.filter.item.TngFilterItemInteger;
import tangram.filter.item.TngFilterItemString;

class TngFilterSetTest {

    @Test
    void stringConditionIsEqualityOrLikeWithTheUsersPercentAndUnderscoreKept() {
        // A quote in the value is doubled.
        assertEquals("ROLE='O''X'", TngFilter.filterXstring("ROLE", "O'X", false));
        // The user's * becomes %, and the user's own _ is escaped with a backslash so it matches
        // only an underscore.
        assertEquals("ROLE LIKE 'TNG\\_%' ESCAPE '\\'", TngFilter.filterXstring("ROLE", "TNG_*", false));
        // With the last argument true, both sides are compared in upper case: ? becomes _ and a
        // literal % is escaped.
        assertEquals("UPPER(ROLE) LIKE 'A_\\%' ESCAPE '\\'", TngFilter.filterXstring("ROLE", "a?%", true));
        // An empty or null value gives no condition at all.
        assertNull(TngFilter.filterXstring("ROLE", "", false));
        assertNull(TngFilter.filterXstring("ROLE", null, false));
    }

    /** The set as TablePanelUser builds it: integer, strings, a combo with a null key first. */
    @Test
    void setJoinsTheItemsWithAValueAndDescribesThemByLabel() throws Exception {
        TngFilterSet f = new TngFilterSet();
        TngFilterItemInteger id = new TngFilterItemInteger("ALL_USERS.USER_ID", "ID");
        TngFilterItemString login = new TngFilterItemString("TNGLOGINS.LOGINNAME", "Používateľ", false);
        TngFilterItemString name = new TngFilterItemString("TNGLOGINS.FULLNAME", "Meno", false);
        LinkedHashMap<Object, Object> values = new LinkedHashMap<Object, Object>();
        values.put(null, "");
        values.put("T", "iba používatelia Tangramu");
        TngFilterItemCombo work = new TngFilterItemCombo("TNGLOGINS.WORK", "Typ účtu", values);
        f.add(id);
        f.add(login);
        f.add(name);
        f.add(work);
        // With no item set, both the expression and the description are null, not empty strings.
        assertNull(f.createFilterExpression());
        assertNull(f.createFilterDescription());

        // valueFromString trims the text before parsing it as an integer.
        id.setValue(id.valueFromString(" 5 "));
        login.setValue("AB*");
        work.setValue("T");
        // The name item has no value and is left out; every other condition is wrapped in
        // parentheses, in the order the items were added.
        assertEquals("(ALL_USERS.USER_ID=5) AND (TNGLOGINS.LOGINNAME LIKE 'AB%' ESCAPE '\\') AND (TNGLOGINS.WORK='T')",
                f.createFilterExpression());
        // The combo is described by its display text, not by its key "T".
        assertEquals("ID: 5, Používateľ: AB*, Typ účtu: iba používatelia Tangramu", f.createFilterDescription());

        // reset clears every item, so the expression goes back to null.
        f.reset();
        assertNull(f.createFilterExpression());
        assertNull(id.valueFromString(""));
    }

    /** The combo as the grant panels build it, from owner names with a null first. */
    @Test
    void comboOfNamesFiltersOnlyByANameInTheList() {
        // The Object[] form uses each name both as its key and as its display text.
        TngFilterItemCombo owner = new TngFilterItemCombo("OWNER", "Schéma", new Object[] {null, "O'X", "EKO"});
        owner.setValue("O'X");
        assertEquals("OWNER='O''X'", owner.createFilterExpression());
        // A value that is not in the list gives neither a condition nor a description.
        owner.setValue("NONE");
        assertNull(owner.createFilterExpression());
        assertNull(owner.createFilterDescription());
    }
}
