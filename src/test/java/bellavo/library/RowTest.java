/*
 * Checks that Row keeps loaded and actual privileges apart: changeActualPriv toggles only the
 * actual set, turning SELECT off and INSERT on while loaded flags stay, and setActualPriv with a
 * boolean sets the flag directly.
 */
package bellavo.library;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RowTest {

  @Test
  void actualPrivilegesToggleApartFromLoadedOnes() {
    Row row = new Row("APP", "T");
    row.setLoadedPriv("SELECT");
    row.setActualPriv("SELECT");
    row.changeActualPriv("SELECT");
    row.changeActualPriv("INSERT");
    assertFalse(row.getActualPriv("SELECT"));
    assertTrue(row.getActualPriv("INSERT"));
    assertTrue(row.getLoadedPriv("SELECT"));
    assertFalse(row.getLoadedPriv("INSERT"));
    row.setActualPriv("INSERT", false);
    row.setActualPriv("UPDATE", true);
    assertFalse(row.getActualPriv("INSERT"));
    assertTrue(row.getActualPriv("UPDATE"));
  }
}
