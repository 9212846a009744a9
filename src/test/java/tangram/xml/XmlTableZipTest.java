/*
 * Carries schema tables through XML files in a ZIP from one schema to another within one in-memory
 * database. createSchemas builds schemas A and B, each with a table DOCH, plus A.VERZIE and a
 * view. The export writes one XML entry per table into a ZIP. tablesForB reads the table list back
 * and points each table at schema B, and importTables loads the tables. After each failed record
 * it asks the Answers listener how to go on. The tests check that values survive the round trip,
 * and what abort, skip-record, skip-all and overwrite each do to the target.
 */
package tangram.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tangram.exception.TngExceptionAbort;
import tangram.interfaces.TngProgressable;
import tangram.library.TngConnection;

/** XML export of a schema's tables into ZIP files and their import into another schema. */
public class XmlTableZipTest
{
  /**
   * Every call is ignored; export and import take a progress sink, but the tests do not watch it.
   */
  static final TngProgressable progress = new TngProgressable()
  {
    public void setProgressMax(int max) {}
    public void setProgressValue(int value) {}
    public void addProgressValue(int value) {}
    public void setProgressStatus(String status) {}
  };

  /** answers the questions from a list and keeps them */
  static class Answers extends XmlTableImportListenerImpl
  {
    /**
     * Answers are used in order; LinkedList.remove throws once the list is empty, so an unexpected
     * question fails the import.
     */
    LinkedList<Choose> answers = new LinkedList<Choose>();
    List<String> asked = new ArrayList<String>();

    @Override
    protected Choose showError(String message)
    {
      asked.add(message);
      return answers.remove();
    }
  }

  @TempDir
  File dir;
  TngConnection conn;

  @BeforeEach
  void open() throws Exception
  {
    // System.nanoTime gives each test its own database, so the schemas can be created anew.
    conn = new TngConnection("jdbc:standin:oracle:mem:xml" + System.nanoTime(), "SYSTEM", "manager");
    conn.connect();
    createSchemas(conn);
  }

  /** schemas A and B with a table DOCH, A with rows of every column type and a table VERZIE */
  public static void createSchemas(TngConnection conn) throws Exception
  {
    for (String s : new String[] {"A", "B"})
    {
      conn.exec("CREATE USER " + s + " PASSWORD 'p' ADMIN");
      conn.exec("CREATE SCHEMA " + s + " AUTHORIZATION " + s);
      conn.exec("INSERT INTO STANDIN.USERS(USERNAME, PASSWORD) VALUES ('" + s + "', 'p')");
      // DOCH covers number, decimal, date and CLOB columns. A's row 1 holds diacritics, XML
      // special characters, a newline, a tab and a Greek letter, and row 2 is null except for its
      // key. B's row 1 shares key 1 with A, so adding A's rows to B collides on it.
      conn.exec("CREATE TABLE " + s + ".DOCH(XX NUMBER(10) PRIMARY KEY, NAZOV VARCHAR2(100), SUMA NUMBER(12,2), DATUM DATE, POZN CLOB)");
    }
    conn.exec("CREATE TABLE A.VERZIE(VERZIA NUMBER, XO DATE)");
    conn.exec("INSERT INTO A.VERZIE VALUES (1.05, SYSDATE)");
    // The export test expects only DOCH.XML and VERZIE.XML in the ZIP, so the view must not be
    // exported.
    conn.exec("CREATE VIEW A.V AS SELECT * FROM A.DOCH");
    conn.exec("INSERT INTO A.DOCH VALUES (1, 'Žltý kôň úpel ďábelské ódy', 1234.5, TIMESTAMP '2024-02-29 13:45:07', 'a<b & \"c\"\n\tΩ')");
    conn.exec("INSERT INTO A.DOCH VALUES (2, NULL, -0.01, NULL, NULL)");
    conn.exec("INSERT INTO A.DOCH VALUES (3, 'Ďateľ', NULL, DATE '1999-12-31', 'ľščťžýáíé')");
    conn.exec("INSERT INTO B.DOCH VALUES (1, 'iný', 0, NULL, NULL)");
    conn.commit();
  }

  @AfterEach
  void close()
  {
    conn.close();
  }

  List<String> rows(String table) throws Exception
  {
    List<String> rows = new ArrayList<String>();
    // ORDER BY 1 sorts by the first column, so two tables compare row by row; each row becomes the
    // Arrays.toString of its getString values.
    PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table + " ORDER BY 1");
    ResultSet rs = ps.executeQuery();
    while (rs.next())
    {
      String[] row = new String[rs.getMetaData().getColumnCount()];
      for (int i = 0; i < row.length; i++)
        row[i] = rs.getString(i + 1);
      rows.add(Arrays.toString(row));
    }
    conn.close(ps);
    return rows;
  }

  /** the tables of the ZIP, to be imported into schema B */
  List<XmlTable> tablesForB(File zip) throws Exception
  {
    List<XmlTable> tables = new ArrayList<XmlTable>();
    XmlTableImportZip.getXmlTables(zip, tables);
    for (XmlTable t : tables)
      t.sqlTable = "\"B\".\"" + t.name + "\"";
    return tables;
  }

  @Test
  void schemaExportImportsIntoAnotherSchemaWithEveryValue() throws Exception
  {
    XmlTableExportZip.exportSchema(conn, "A", "EKO", "1.05", dir, progress);
    File zip = new File(dir, "A.zip");
    try (ZipFile z = new ZipFile(zip))
    {
      assertEquals("[DOCH.XML, VERZIE.XML]", z.stream().map(e -> e.getName()).sorted().toList().toString());
      // The entry is decoded as windows-1250; finding "Žltý kôň" shows that the diacritics are
      // stored in that encoding.
      String doch = new String(z.getInputStream(z.getEntry("DOCH.XML")).readAllBytes(), "windows-1250");
      assertTrue(doch.contains("Žltý kôň"), doch);
    }
    List<XmlTable> tables = tablesForB(zip);
    assertEquals(3, tables.get(0).rows);
    // B has no VERZIE table, so one is created before the import; overwrite true replaces B's row
    // 1 of DOCH.
    conn.exec("CREATE TABLE B.VERZIE(VERZIA NUMBER, XO DATE)");
    XmlTableImportZip.importTables(zip, tables, true, conn, new Answers(), progress);
    assertEquals(rows("A.DOCH"), rows("B.DOCH"));
    // The date comes back with its time to the second, and the CLOB with its quote, ampersand,
    // newline, tab and Ω.
    assertEquals("[1, Žltý kôň úpel ďábelské ódy, 1234.5, 2024-02-29 13:45:07, a<b & \"c\"\n\tΩ]", rows("B.DOCH").get(0));
    assertEquals(rows("A.VERZIE"), rows("B.VERZIE"));
  }

  @Test
  void addOrOverwriteAsTheListenerChooses() throws Exception
  {
    File zip = new File(dir, "t.zip");
    List<XmlTable> schemaTables = new ArrayList<XmlTable>();
    XmlTableExportZip.getSchemaXmlTables(conn, "A", null, null, schemaTables);
    // Only the first schema table is exported; the later checks on B.DOCH show that it is DOCH.
    XmlTableExportZip.exportTables(schemaTables.subList(0, 1), conn, zip, progress);
    List<XmlTable> tables = tablesForB(zip);
    String before = rows("B.DOCH").toString();

    // adding breaks the key of record 1: abort leaves the table as it was
    Answers abort = new Answers();
    abort.answers.add(XmlTableImportListenerImpl.Choose.ABORT_ALL);
    assertThrows(TngExceptionAbort.class, () -> XmlTableImportZip.importTables(zip, tables, false, conn, abort, progress));
    assertTrue(abort.asked.get(0).contains("ORA-00001"), abort.asked.get(0));
    assertEquals(before, rows("B.DOCH").toString());

    // skipping the record adds the others
    Answers skip = new Answers();
    // SKIP_RECORD keeps B's own record 1 and adds A's records 2 and 3.
    skip.answers.add(XmlTableImportListenerImpl.Choose.SKIP_RECORD);
    XmlTableImportZip.importTables(zip, tables, false, conn, skip, progress);
    assertEquals("[1, iný, 0, null, null]", rows("B.DOCH").get(0));
    assertEquals(rows("A.DOCH").subList(1, 3), rows("B.DOCH").subList(1, 3));

    // three similar errors: one question
    Answers skipAll = new Answers();
    // Now all three records collide, yet SKIP_ALL is asked for only once and the remaining errors
    // pass without a question.
    skipAll.answers.add(XmlTableImportListenerImpl.Choose.SKIP_ALL);
    XmlTableImportZip.importTables(zip, tables, false, conn, skipAll, progress);
    assertEquals(1, skipAll.asked.size());

    // overwriting replaces the rows without a question
    XmlTableImportZip.importTables(zip, tables, true, conn, new Answers(), progress);
    assertEquals(rows("A.DOCH"), rows("B.DOCH"));

    // A table name that is not in the ZIP makes the import fail with a message naming that table.
    tables.get(0).name = "NIC";
    Exception e = assertThrows(Exception.class, () -> XmlTableImportZip.importTables(zip, tables, true, conn, new Answers(), progress));
    assertTrue(e.getMessage().contains("neobsahuje tabuľku NIC"), e.getMessage());
  }
}
