package tangram.dm;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tangram.library.Nat;

/**
 * Reads the XML templates of a data-model file.
 * <p>
 * Format of a data-model file {@code <type>.dm}: a ZIP archive with one XML template per version of
 * the schema type, named {@code <type>_<version>.xml} (the type and the name's case are not
 * significant, the version is a decimal number such as {@code 1.01}). Each template describes the
 * whole schema at that version: its tables, each with its columns (name, Oracle type, nullability)
 * and its primary key (a comma-separated list of columns, optional):
 * <pre>
 * &lt;schema&gt;
 *   &lt;table name="DOCH" primaryKey="XX"&gt;
 *     &lt;column name="XX" type="VARCHAR2(40)" nullable="false"/&gt;
 *     &lt;column name="SABLONA" type="VARCHAR2(100)"/&gt;
 *   &lt;/table&gt;
 * &lt;/schema&gt;
 * </pre>
 * A column is nullable unless it says {@code nullable="false"}. Names are written as the database
 * keeps them (upper case for Oracle).
 */
public class SchemaAccessorXml
{
  /** Table of a template. */
  public static class Table
  {
    public String name;
    /** columns of the primary key separated by commas, null = none */
    public String primaryKey;
    public List<Column> columns = new ArrayList<Column>();

    /** @return the column of this name, null when there is none */
    public Column getColumn(String name)
    {
      for(Column c : columns)
        if(c.name.equals(name))
          return c;
      return null;
    }
  }

  /** Column of a template table. */
  public static class Column
  {
    public String name;
    /** Oracle type, e.g. VARCHAR2(30), NUMBER(6,2), DATE */
    public String type;
    public boolean nullable;
  }

  /**
   * @param dmZip data-model file
   * @param schemaType schema type (the file's name without ".dm")
   * @return versions of the type's templates in ascending order, empty when there are none
   */
  public static List<Version> getVersionsFromZipFile(File dmZip, String schemaType) throws Exception
  {
    try(ZipFile zip = new ZipFile(dmZip))
    {
      return getVersions(zip, schemaType);
    }
  }

  /**
   * @return versions of the type's templates in ascending order
   */
  public static List<Version> getVersions(ZipFile zip, String schemaType)
  {
    return new ArrayList<Version>(getEntries(zip, schemaType).keySet());
  }

  /**
   * Reads the template of one version.
   * @return tables in the template's order
   * @throws Exception the file has no template of that version or it cannot be read
   */
  public static List<Table> getTables(ZipFile zip, String schemaType, Version version) throws Exception
  {
    ZipEntry entry = getEntries(zip, schemaType).get(version);
    if(entry == null)
      throw new Exception(Nat.x("Súbor štruktúry %1 neobsahuje XML šablónu typu schémy %2 vo verzii %3", zip.getName(), schemaType, version));
    List<Table> tables = new ArrayList<Table>();
    try(InputStream in = zip.getInputStream(entry))
    {
      NodeList tableNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("table");
      for(int i = 0; i < tableNodes.getLength(); i++)
      {
        Element tableElement = (Element)tableNodes.item(i);
        Table table = new Table();
        table.name = tableElement.getAttribute("name");
        table.primaryKey = tableElement.hasAttribute("primaryKey") ? tableElement.getAttribute("primaryKey") : null;
        NodeList columnNodes = tableElement.getElementsByTagName("column");
        for(int j = 0; j < columnNodes.getLength(); j++)
        {
          Element columnElement = (Element)columnNodes.item(j);
          Column column = new Column();
          column.name = columnElement.getAttribute("name");
          column.type = columnElement.getAttribute("type");
          column.nullable = !"false".equals(columnElement.getAttribute("nullable"));
          table.columns.add(column);
        }
        tables.add(table);
      }
    }
    return tables;
  }

  /** Templates of the type by version. */
  private static TreeMap<Version, ZipEntry> getEntries(ZipFile zip, String schemaType)
  {
    Pattern namePattern = Pattern.compile(Pattern.quote(schemaType) + "_(.+)\\.xml", Pattern.CASE_INSENSITIVE);
    TreeMap<Version, ZipEntry> entries = new TreeMap<Version, ZipEntry>();
    for(Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
    {
      ZipEntry entry = e.nextElement();
      Matcher m = namePattern.matcher(entry.getName());
      if(m.matches())
        entries.put(new Version(m.group(1)), entry);
    }
    return entries;
  }
}
