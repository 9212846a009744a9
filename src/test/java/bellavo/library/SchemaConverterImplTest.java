/*
 * Checks that upgrading a schema from model version 1 to 2 drops what the newer model left out and
 * records the new version. A two-entry ZIP model is written where version 2 loses column A.Y and
 * table B, the database gets matching tables plus a column Z known to neither version, and
 * SchemaConverterImpl runs inside a progress worker.
 */
package bellavo.library;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bellavo.App;
import tangram.dm.Difference;
import tangram.dm.Version;
import tangram.library.TngConnection;
import tangram.swing.panel.TngProgressableWorker;

/** The upgrade rules of the converter beyond the sample data model (runs under a display). */
class SchemaConverterImplTest {

  @Test
  void upgradeDropsWhatTheNewerModelLeftOutAndRecordsTheVersion(@TempDir Path dir) throws Exception {
    // Entries are named after the template t and a version, t_1.xml and t_2.xml, matching the
    // arguments "t", 1 and 2 given to convert.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir.resolve("T.DM").toFile()))) {
      String verzie = "<table name=\"VERZIE\"><column name=\"VERZIA\" type=\"NUMBER\"/><column name=\"XO\" type=\"VARCHAR2(30)\"/>"
          + "<column name=\"XD\" type=\"DATE\"/></table>";
      zip.putNextEntry(new ZipEntry("t_1.xml"));
      zip.write(("<schema>" + verzie + "<table name=\"A\"><column name=\"X\" type=\"NUMBER\"/><column name=\"Y\" type=\"NUMBER\"/></table>"
          + "<table name=\"B\"><column name=\"X\" type=\"NUMBER\"/></table></schema>").getBytes());
      zip.putNextEntry(new ZipEntry("t_2.xml"));
      zip.write(("<schema>" + verzie + "<table name=\"A\"><column name=\"X\" type=\"NUMBER\"/></table></schema>").getBytes());
    }
    TngConnection admin = App.getApp().getResources().getConn();
    admin.exec("CREATE SCHEMA S2");
    admin.exec("CREATE TABLE S2.VERZIE(VERZIA NUMBER, XO VARCHAR2(30), XD DATE)");
    // Z is in the database but in neither model version.
    admin.exec("CREATE TABLE S2.A(X NUMBER, Y NUMBER, Z NUMBER)");
    admin.exec("CREATE TABLE S2.B(X NUMBER)");
    TngConnection conn = TngConnection.copy(admin);
    conn.setSchema("S2");
    conn.connect();
    List<String> changes = new ArrayList<String>();
    TngProgressableWorker worker = new TngProgressableWorker("Upgrade") {
      public void compute() throws Exception {
        SchemaConverterImpl converter = new SchemaConverterImpl(this);
        // Each difference is recorded as its action code and object name for the assertion below.
        for (Difference d : converter.convert(conn, "S2", dir.toString(), "t", new Version("1"), new Version("2")))
          changes.add(d.action + " " + d.object);
        converter.close();
      }
    };
    worker.start();
    conn.close();
    // Z is in no template: it stays
    assertEquals("[4 A.Y, 2 B]", changes.toString());
    assertEquals("[X, Z]", admin.queryRows("select column_name from all_tab_columns where owner='S2' and table_name='A' order by 1").toString());
    // VERZIE must then hold one row with version 2 and XO set to SYSTEM.
    assertEquals("[2 SYSTEM]", admin.queryRows("select verzia||' '||xo from S2.verzie").toString());
  }
}
