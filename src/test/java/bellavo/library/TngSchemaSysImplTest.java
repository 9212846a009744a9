package bellavo.library;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tangram.library.TngConnection;

/** The TNGSYS bookkeeping on a fresh stand-in database. */
class TngSchemaSysImplTest {

  @Test
  void synchronizeAddsMissingDatabaseUsersAndAfterDropRemovesTheirRows() throws Exception {
    TngConnection conn = new TngConnection("jdbc:standin:oracle:mem:sys" + System.nanoTime(), "SYSTEM", "manager");
    conn.connect();
    conn.exec("CREATE USER \"U1\" IDENTIFIED BY \"pw\"");
    conn.exec("INSERT INTO TNGSYS.TNGLOGINS(LOGINNAME, FULLNAME, WORK) VALUES ('U1', 'Ú1', 'T'), ('ERP_ONLY', NULL, 'T')");
    conn.exec("INSERT INTO TNGSYS.TNGSCHEMAS(SCHEMA) VALUES ('U1')");
    conn.exec("INSERT INTO TNGSYS.TNGACCESS VALUES ('U1', 'APP'), ('U2', 'U1'), ('U2', 'APP')");
    conn.exec("INSERT INTO TNGSYS.TNGLICENCE VALUES ('U1', 'EKO')");
    TngSchemaSysImpl sys = new TngSchemaSysImpl(conn);

    sys.synchronizeTnglogins();
    assertEquals("[ERP_ONLY/T, SYS/S, SYSTEM/S, TNGSYS/S, U1/T]",
        conn.queryRows("select loginname||'/'||work from TNGSYS.tnglogins order by 1").toString());

    sys.afterDrop("U1");
    conn.rollback();
    assertEquals("[ERP_ONLY, SYS, SYSTEM, TNGSYS]", conn.queryRows("select loginname from TNGSYS.tnglogins order by 1").toString());
    assertEquals("[U2/APP]", conn.queryRows("select loginname||'/'||schema from TNGSYS.tngaccess").toString());
    assertEquals(0, conn.queryInt("select count(*) from TNGSYS.tnglicence") + conn.queryInt("select count(*) from TNGSYS.tngschemas"));
    conn.close();
  }
}
