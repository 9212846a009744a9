/*
 * Checks how TngPanelOrder matches a clause to its named orders, ignoring case and spacing and
 * also recognising the reversed clause.
 */
package tangram.swing.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tangram.library.TngOrderNamed;

class TngPanelOrderTest {

    @Test
    void presentOrderSelectsItsNamedOrderAlsoWhenReversed() {
        TngOrderNamed[] orders = {new TngOrderNamed("Vlastník, tabuľka", "OWNER ASC,TABLE_NAME ASC"), new TngOrderNamed("Číslo", "N")};
        TngPanelOrder order = new TngPanelOrder();
        order.setData(orders, "owner, table_name");
        assertEquals("Vlastník, tabuľka", order.getOrderDescription());
        // A reversed match gets ", zostupne" appended, and a clause matching no named order is
        // shown as given.
        order.setData(orders, "n desc");
        assertEquals("Číslo, zostupne", order.getOrderDescription());
        order.setData(orders, "X DESC");
        assertEquals("X DESC", order.getOrderDescription());
        // reverse takes a column with no direction as ascending.
        assertEquals("OWNER DESC,TABLE_NAME ASC", TngPanelOrder.reverse("OWNER,TABLE_NAME DESC"));
    }
}
