/*
 * Tests how SchemaAccessorXml finds the versions in a data-model zip and reads the tables of one
 * version. The sample model under target/dm is used first. Then small zips made by dm() show which
 * entry names count as versions and what happens when a version is missing.
 */
package tangram.dm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tangram.dm.SchemaAccessorXml.Table;

class SchemaAccessorXmlTest {

  /** Writes a data-model file with the given entries, each holding one empty table T. */
  static File dm(File file, String... entries) throws Exception {
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      for (String entry : entries) {
        zip.putNextEntry(new ZipEntry(entry));
        // Every entry gets the same content: one table T with one DATE column A.
        zip.write("<schema><table name=\"T\"><column name=\"A\" type=\"DATE\"/></table></schema>".getBytes());
      }
    }
    return file;
  }

  @Test
  void sampleDataModel() throws Exception {
    File sample = new File("target/dm/eko.dm");
    assertEquals("[1.00, 1.01]", SchemaAccessorXml.getVersionsFromZipFile(sample, "eko").toString());
    try (ZipFile zip = new ZipFile(sample)) {
      // The type is given here as "EKO" but as "eko" when the versions were listed, and both find
      // the same entries.
      List<Table> tables = SchemaAccessorXml.getTables(zip, "EKO", new Version("1.01"));
      // Tables come back in the order the schema declares them, so index 4 is DOCH and index 3 is
      // TNGVAR.
      assertEquals("VERZIE,TNGUSERS,CIS_KRAJINY,TNGVAR,DOCH,DOCR", String.join(",", tables.stream().map(t -> t.name).toList()));
      Table doch = tables.get(4);
      assertEquals("XX", doch.primaryKey);
      assertEquals("VARCHAR2(40)", doch.getColumn("XX").type);
      assertFalse(doch.getColumn("XX").nullable);
      assertTrue(doch.getColumn("SABLONA").nullable);
      // A table with no primary key gives null rather than an empty name.
      assertNull(tables.get(3).primaryKey);
      // "1.0" matches the entry listed as 1.00, and its DOCH has no SABLONA column, so getColumn
      // returns null.
      assertNull(SchemaAccessorXml.getTables(zip, "eko", new Version("1.0")).get(4).getColumn("SABLONA"));
    }
  }

  @Test
  void versionsAreNumbersOfTheTypesEntries(@TempDir Path dir) throws Exception {
    // Of these entries, other_2.00.xml has another type and crm_3.00.txt is not XML, so neither
    // should count; CRM_1.10.xml counts despite its case.
    File file = dm(dir.resolve("crm.dm").toFile(), "crm_1.9.xml", "CRM_1.10.xml", "crm_1.05.xml", "other_2.00.xml", "crm_3.00.txt");
    // Versions sort as numbers: 1.05 < 1.10 < 1.9.
    assertEquals("[1.05, 1.10, 1.9]", SchemaAccessorXml.getVersionsFromZipFile(file, "crm").toString());
    assertTrue(SchemaAccessorXml.getVersionsFromZipFile(file, "none").isEmpty());
    try (ZipFile zip = new ZipFile(file)) {
      // "1.1" finds the entry named 1.10, because the two are equal as numbers.
      assertEquals("T", SchemaAccessorXml.getTables(zip, "crm", new Version("1.1")).get(0).name);
      // With no entry for version 2, getTables throws, and its message names the version that was
      // asked for.
      Exception e = assertThrows(Exception.class, () -> SchemaAccessorXml.getTables(zip, "crm", new Version("2")));
      assertTrue(e.getMessage().contains("verzii 2"), e.getMessage());
    }
  }
}
