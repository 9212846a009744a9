/*
 * Tests the DOCH and DOCR buffers and the way DochExt keeps DOCR values per key in a cache. Values
 * added with addDocr or read with getDocr stay in the cache, and saveDocr writes it out with XH
 * set to the DOCH key. Each test opens its own database with the two tables.
 */
package tangram.dm.buffer.eko.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tangram.dm.buffer.eko.Doch;
import tangram.dm.buffer.eko.Docr;
import tangram.exception.TngExceptionNoChange;
import tangram.library.TngConnection;

/** The document buffers DOCH and DOCR and DochExt's cache of DOCR values. */
class DochExtTest {

  private TngConnection conn;

  @BeforeEach
  void open() throws Exception {
    // The nanoTime suffix gives each test its own in-memory database, so rows do not leak from one
    // test to another.
    conn = new TngConnection("jdbc:standin:oracle:mem:doch" + System.nanoTime(), "SYSTEM", "manager");
    conn.connect();
    conn.exec("CREATE TABLE DOCH (XX VARCHAR2(32) PRIMARY KEY, SABLONA VARCHAR2(30))");
    conn.exec("CREATE TABLE DOCR (XX VARCHAR2(32) PRIMARY KEY, XH VARCHAR2(32), KLUC VARCHAR2(30), HODNOTA VARCHAR2(2000))");
  }

  @Test
  void cacheIsSavedAsOneRowPerKey() throws Exception {
    DochExt doch = new DochExt();
    doch.xx.setValue("D1");
    // Adding the same key twice keeps only the last value in the cache, and a quote in a key must
    // survive the SQL.
    doch.addDocr("a", "1");
    doch.addDocr("a", "2");
    doch.addDocr("O'K", "x");
    assertEquals("2", doch.getDocrCached("a").hodnota.getValue());
    doch.saveDocr(conn);
    // Saving gives each cached row a 32-character XX key.
    String xx = doch.getDocrCached("a").xx.getValue();
    assertEquals(32, xx.length());

    // a second save replaces the rows and keeps their keys
    doch.addDocr("a", "3");
    // The second save still leaves two rows, a and O'K, and a keeps its old XX key, so saveDocr
    // does not insert the row again under a new key.
    doch.saveDocr(conn);
    assertEquals(2, new Docr().count(conn, " WHERE DOCR.XH='D1'"));
    assertEquals(xx, conn.queryObject("SELECT XX FROM DOCR WHERE KLUC='a'"));

    DochExt again = new DochExt();
    again.xx.setValue("D1");
    // A fresh DochExt with the same XX reads the saved values from the database.
    assertEquals("3", again.getDocr(conn, "a").hodnota.getValue());
    assertEquals("x", again.getDocr(conn, "O'K").hodnota.getValue());
    // A key with no row still gives a Docr, whose value is null.
    assertNull(again.getDocr(conn, "none").hodnota.getValue());
    // read values stay cached
    conn.exec("DELETE FROM DOCR");
    // After every row is deleted, the values read before are still returned from the cache, and
    // the missing key was cached with its key set.
    assertEquals("3", again.getDocr(conn, "a").hodnota.getValue());
    assertEquals("none", again.getDocrCached("none").kluc.getValue());
  }

  @Test
  void removedKeyIsDeletedOnSave() throws Exception {
    DochExt doch = new DochExt();
    doch.xx.setValue("D1");
    doch.addDocr("a", "1");
    doch.addDocr("b", "2");
    doch.saveDocr(conn);

    DochExt again = new DochExt();
    again.xx.setValue("D1");
    assertEquals("1", again.getDocr(conn, "a").hodnota.getValue());
    // A key that was read and then removed is deleted from the table at the next save.
    again.removeDocr("a");
    again.saveDocr(conn);
    assertEquals(0, new Docr().count(conn, " WHERE DOCR.KLUC='a'"));
    assertEquals("2", conn.queryObject("SELECT HODNOTA FROM DOCR WHERE KLUC='b'"));
    // a key removed and added again keeps its new value
    again.removeDocr("b");
    // Removing a key and adding it again before saving leaves the new value saved, not a deletion.
    again.addDocr("b", "3");
    again.saveDocr(conn);
    assertEquals("3", conn.queryObject("SELECT HODNOTA FROM DOCR WHERE KLUC='b'"));
  }

  @Test
  void buffersWriteChangedColumnsAndCopyUnderNewKey() throws Exception {
    Doch doch = new Doch();
    doch.xx.setValue("H1");
    doch.sablona.setValue("vzor");
    // setValue alone does not mark a column as changed, so insert finds nothing to write;
    // propertyChange marks only XX.
    assertThrows(TngExceptionNoChange.class, () -> doch.insert(conn));
    doch.xx.propertyChange(null);
    doch.insert(conn);
    // Only changed columns are written, so SABLONA stays null even though the buffer holds "vzor".
    assertNull(conn.queryObject("SELECT SABLONA FROM DOCH WHERE XX='H1'"));

    Doch read = new Doch();
    read.sablona.setValue("kept");
    // A select that finds no row returns false and leaves the buffer's values as they were.
    assertFalse(read.selectByPrimaryKeys(conn, new Object[] {"H2"}));
    assertEquals("kept", read.sablona.getValue());
    assertTrue(read.selectByPrimaryKeys(conn, new Object[] {"H1"}));
    // A row that is found overwrites every column, including one that was set before.
    assertNull(read.sablona.getValue());
    assertThrows(TngExceptionNoChange.class, () -> read.updateByPrimaryKeys(conn, new Object[] {"H1"}));
    read.sablona.setValue("vzor");
    read.sablona.propertyChange(null);
    // Once SABLONA is marked as changed, the update writes it.
    read.updateByPrimaryKeys(conn, new Object[] {"H1"});
    assertEquals("vzor", conn.queryObject("SELECT SABLONA FROM DOCH WHERE XX='H1'"));

    // copy inserts the current values under a new primary key and leaves that key in xx.
    read.copy(conn);
    assertNotEquals("H1", read.xx.getValue());
    assertEquals(2, read.count(conn, " WHERE DOCH.SABLONA='vzor'"));
    assertEquals("DOCH.XX", read.getPrimaryFields().get(0).getFullName());
    assertEquals(1, read.getPrimaryFields().size());
    // delete takes a WHERE clause with table-qualified names, as count does.
    read.delete(conn, " WHERE DOCH.XX='H1'");
    assertEquals(1, read.count(conn, ""));
  }
}
