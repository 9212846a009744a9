/*
 * Tests how TngLicence2 splits a licence file into keys, reads fields from a key, refuses keys
 * whose signature does not verify, and reads the database id.
 */
package tangram.library;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TngLicence2Test
{
  /** Made-up key: right layout, but its signature was made by no issuer. */
  static final String MADE_UP = "EKO;12345;ABC;0;20301231;1;2;3;1;4;5;6;7;8;9;10;11|"
      + "3q2+7wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA==";

  @Test
  void keysAreTheNonEmptyLinesOfTheFile()
  {
    // Lines are trimmed, and blank lines are dropped.
    assertArrayEquals(new String[] {"A|x", "B|y"}, TngLicence2.splitKeys("\nA|x\n\n  B|y \n"));
    assertArrayEquals(new String[0], TngLicence2.splitKeys("\n\n"));
  }

  @Test
  void fieldsAreReadFromTheKey()
  {
    assertEquals("EKO", TngLicence2.getProjectFromKey(MADE_UP));
    assertEquals("12345", TngLicence2.getIdFromKey(MADE_UP));
    // The project is read from the first ';' field, even when the key has no '|' or signature.
    assertEquals("EDS", TngLicence2.getProjectFromKey("EDS;9;A;0;;1;2;3"));
  }

  @Test
  void keyWhoseSignatureDoesNotVerifyIsRefused()
  {
    // A changed id, a key with no signature, an empty key and a key with an extra '|' and an
    // unreadable signature are all refused.
    for(String key : new String[] {MADE_UP, MADE_UP.replace("EKO;12345", "EKO;12346"), "EKO;12345", "", "a|b|%%"})
      assertFalse(TngLicence2.verifyKey(key), key);

    TngLicence2Eko eko = new TngLicence2Eko();
    // Without a key, getError reports that no licence is registered.
    assertEquals("Licencia nie je zaregistrovaná", eko.getError());
    eko.setKey(MADE_UP);
    // An invalid key gives a different error and leaves id null and eos 0.
    assertEquals("Licenčný kľúč je chybný", eko.getError());
    assertNull(eko.id);
    assertEquals(0, eko.eos);
  }

  @Test
  void databaseIdIsTheDbidOfVDatabase() throws Exception
  {
    TngConnection conn = new TngConnection("jdbc:standin:oracle:mem:licence" + System.nanoTime(), "SYSTEM", "manager");
    conn.connect();
    // createDatabaseId returns the DBID of V$DATABASE as text.
    conn.exec("UPDATE SYS.\"V$DATABASE\" SET DBID=1940076700");
    assertEquals("1940076700", TngLicence2.createDatabaseId(conn));
    conn.close();
  }
}
