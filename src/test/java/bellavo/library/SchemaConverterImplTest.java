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
import tangram.interfaces.TngProgressable;
import tangram.library.TngConnection;

/** Create, upgrade and repair of a schema from the sample data model on the stand-in. */
class SchemaConverterImplTest {

  static final String DM = "target/dm";
  final TngConnection admin = App.getApp().getResources().getConn();
  final List<String> status = new ArrayList<String>();
  final TngProgressable progress = new TngProgressable() {
    public void setProgressMax(int max) {}
    public void setProgressValue(int value) {}
    public void addProgressValue(int value) {}
    public void setProgressStatus(String s) { status.add(s); }
  };

  TngConnection connect(String schema) throws Exception {
    TngConnection conn = TngConnection.copy(admin);
    conn.setSchema(schema);
    conn.connect();
    return conn;
  }

  /** "action object" of each change */
  List<String> convert(String schema, String dmDir, String type, String from, String to, boolean compareOnly) throws Exception {
    TngConnection conn = connect(schema);
    SchemaConverterImpl converter = new SchemaConverterImpl(progress);
    try {
      converter.setCompareOnly(compareOnly);
      List<String> changes = new ArrayList<String>();
      for (Difference d : converter.convert(conn, schema, dmDir, type, new Version(from), new Version(to)))
        changes.add(d.action + " " + d.object);
      return changes;
    } finally {
      converter.close();
      conn.close();
    }
  }

  String versions(String schema) throws Exception {
    return admin.queryRows("SELECT verzia||' '||xo FROM \"" + schema + "\".verzie ORDER BY verzia").toString();
  }

  @Test
  void createUpgradeRepair() throws Exception {
    admin.exec("CREATE SCHEMA S1");
    TngConnection conn = connect("S1");
    SchemaConverterImpl converter = new SchemaConverterImpl(progress);
    converter.create(conn, DM, "eko", new Version("1.00"));
    converter.close();
    conn.close();
    assertEquals("[CIS_KRAJINY, DOCH, TNGUSERS, TNGVAR, VERZIE]",
        admin.queryRows("select table_name from all_tables where owner='S1' order by table_name").toString());
    assertEquals("Vytváranie tabuľky VERZIE", status.get(0));
    assertEquals("[1.00 SYSTEM]", versions("S1"));

    // upgrade: first only compared, then carried out and recorded
    assertEquals("[3 DOCH.SABLONA, 1 DOCR]", convert("S1", DM, "EKO", "1.00", "1.01", true).toString());
    assertEquals(0, admin.queryInt("select count(*) from all_tables where owner='S1' and table_name='DOCR'"));
    assertEquals("[3 DOCH.SABLONA, 1 DOCR]", convert("S1", DM, "EKO", "1.00", "1.01", false).toString());
    admin.exec("INSERT INTO S1.DOCR(XX,XH,KLUC) VALUES ('1','1','k')");
    assertEquals("[1.00 SYSTEM, 1.01 SYSTEM]", versions("S1"));

    // repair brings back a column dropped by hand, records no version; an intact schema has no changes
    admin.exec("ALTER TABLE S1.CIS_KRAJINY DROP COLUMN NAZOV");
    assertEquals("[3 CIS_KRAJINY.NAZOV]", convert("S1", DM, "EKO", "1.01", "1.01", false).toString());
    assertEquals("[]", convert("S1", DM, "EKO", "1.01", "1.01", false).toString());
    assertEquals("[1.00 SYSTEM, 1.01 SYSTEM]", versions("S1"));
  }

  @Test
  void upgradeDropsWhatTheNewerModelLeftOut(@TempDir Path dir) throws Exception {
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir.resolve("T.DM").toFile()))) {
      String verzie = "<table name=\"VERZIE\"><column name=\"VERZIA\" type=\"NUMBER\"/><column name=\"XO\" type=\"VARCHAR2(30)\"/>"
          + "<column name=\"XD\" type=\"DATE\"/></table>";
      zip.putNextEntry(new ZipEntry("t_1.xml"));
      zip.write(("<schema>" + verzie + "<table name=\"A\"><column name=\"X\" type=\"NUMBER\"/><column name=\"Y\" type=\"NUMBER\"/></table>"
          + "<table name=\"B\"><column name=\"X\" type=\"NUMBER\"/></table></schema>").getBytes());
      zip.putNextEntry(new ZipEntry("t_2.xml"));
      zip.write(("<schema>" + verzie + "<table name=\"A\"><column name=\"X\" type=\"NUMBER\"/></table></schema>").getBytes());
    }
    admin.exec("CREATE SCHEMA S2");
    admin.exec("CREATE TABLE S2.VERZIE(VERZIA NUMBER, XO VARCHAR2(30), XD DATE)");
    admin.exec("CREATE TABLE S2.A(X NUMBER, Y NUMBER, Z NUMBER)");
    admin.exec("CREATE TABLE S2.B(X NUMBER)");
    assertEquals("[4 A.Y, 2 B]", convert("S2", dir.toString(), "t", "1", "2", false).toString());
    assertEquals("[X, Z]", admin.queryRows("select column_name from all_tab_columns where owner='S2' and table_name='A' order by 1").toString());
  }
}
