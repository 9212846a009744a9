/*
 * Tests TngConnection's query helpers, errors, transactions and login on a fresh in-memory
 * database with table T for each test.
 */
package tangram.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tangram.exception.TngExceptionSql;

class TngConnectionTest
{
  private TngConnection conn;

  @BeforeEach
  void open() throws Exception
  {
    // The nanoTime suffix gives each test its own database.
    conn = new TngConnection("jdbc:standin:oracle:mem:conn" + System.nanoTime(), "SYSTEM", "manager");
    conn.connect();
    conn.exec("CREATE TABLE T (ID NUMBER PRIMARY KEY, NAME VARCHAR2(20))");
  }

  @AfterEach
  void close()
  {
    conn.close();
  }

  @Test
  void queriesGiveNullOrEmptyWhenNoRow() throws Exception
  {
    // With no row, single-value and row-array queries give null, the list query gives an empty
    // list, and queryInt gives 0.
    assertNull(conn.queryObject("SELECT NAME FROM T"));
    assertNull(conn.queryObjects("SELECT ID, NAME FROM T"));
    assertTrue(conn.queryRows("SELECT NAME FROM T").isEmpty());
    assertEquals(0, conn.queryInt("SELECT ID FROM T"));
    conn.exec("INSERT INTO T VALUES (7, 'A')");
    conn.exec("INSERT INTO T VALUES (8, NULL)");
    // queryRows gives one element per row, here the single column's value.
    assertEquals("[7, 8]", conn.queryRows("SELECT ID FROM T ORDER BY ID").toString());
    assertEquals(2, conn.queryInt("SELECT COUNT(*) FROM T"));
    // queryObjects gives every column of the row, a null NAME included, so the length is 2.
    assertEquals(2, conn.queryObjects("SELECT ID, NAME FROM T WHERE ID=8").length);
  }

  @Test
  void errorsCarryTheSqlOrAreSwallowedByWetQueries()
  {
    // The exception keeps the SQL text that failed.
    TngExceptionSql e = assertThrows(TngExceptionSql.class, () -> conn.exec("SELECT X FROM NOTHING"));
    assertEquals("SELECT X FROM NOTHING", e.getSql());
    assertThrows(TngExceptionSql.class, () -> conn.queryRows("SELECT X FROM NOTHING"));
    // The Wet variants swallow the error and give null.
    assertNull(conn.queryObjectWet("SELECT X FROM NOTHING"));
    assertNull(conn.queryObjectsWet("SELECT X FROM NOTHING"));
  }

  @Test
  void writesWaitForCommitAndUniqueViolationIsRecognised() throws Exception
  {
    conn.exec("INSERT INTO T VALUES (1, 'A')");
    // Writes are not committed until commit, so rollback removes the insert.
    conn.rollback();
    assertEquals(0, conn.queryInt("SELECT COUNT(*) FROM T"));
    conn.exec("INSERT INTO T VALUES (1, 'A')");
    conn.commit();
    // A duplicate primary key throws, and isUniqueViolation recognises it; the committed row is
    // left as it was.
    TngExceptionSql e = assertThrows(TngExceptionSql.class, () -> conn.exec("INSERT INTO T VALUES (1, 'B')"));
    assertTrue(TngConnection.isUniqueViolation(e));
    assertEquals(1, conn.queryInt("SELECT COUNT(*) FROM T"));
  }

  @Test
  void wrongPasswordIsRefused()
  {
    // copy takes over the connection's settings, so only the password differs.
    TngConnection wrong = TngConnection.copy(conn);
    wrong.setPassword("wrong");
    TngExceptionSql e = assertThrows(TngExceptionSql.class, wrong::connect);
    // The refusal carries error code 1017.
    assertEquals(1017, e.getErrorCode());
  }
}
