/*
 * Checks that Nat.x and Nat.nox put their arguments in place of %1, %2 and so on, by position.
 */
package tangram.library;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NatTest
{
  @Test
  void placeholdersAreFilledByPosition()
  {
    assertEquals("Tlač strán 2 - 5, počet strán: 10", Nat.x("Tlač strán %1 - %2, počet strán: %3", 2, 5, 10));
    assertEquals("Rok 2026", Nat.nox("Rok %1", 2026));
    assertEquals("Schéma null", Nat.x("Schéma %1", (Object)null));
    // A % that is not followed by the number of a given argument, including %4 when only one
    // argument is given, stays as written.
    assertEquals("100% a %4", Nat.x("100% a %4", "x"));
    assertEquals("Look&Feel %1", Nat.x("Look&Feel %1"));
  }
}
