package bellavo.library;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import tangram.dm.Difference;
import tangram.dm.SchemaAccessorXml;
import tangram.dm.SchemaAccessorXml.Column;
import tangram.dm.SchemaAccessorXml.Table;
import tangram.dm.Version;
import tangram.interfaces.TngProgressable;
import tangram.library.Nat;
import tangram.library.TngConnection;

/**
 * Creates a schema's tables from its data-model file, upgrades a schema to a newer version of the
 * data model or repairs it at its present version. The tables are made in the schema the connection
 * works in (its user or its current schema); each version reached is recorded in the table VERZIE.
 * Call close() at the end: it closes the data-model file.
 */
public class SchemaConverterImpl {

  private TngProgressable progress;
  private ZipFile dm;
  /** zmeny sa len zistia, nevykonajú */
  private boolean compareOnly;
  private ArrayList<Difference> differences = new ArrayList<Difference>();

  public SchemaConverterImpl(TngProgressable progress) {
    this.progress = progress;
  }

  /**
   * @param compareOnly true = the differences are found but not carried out
   */
  public void setCompareOnly(boolean compareOnly) {
    this.compareOnly = compareOnly;
  }

  /**
   * Creates every table of the version's template and records the version.
   * @param project schema type, the data-model file is dmDir/&lt;project&gt;.dm
   */
  public void create(TngConnection conn, String dmDir, String project, Version version) throws Exception {
    List<Table> tables = SchemaAccessorXml.getTables(open(dmDir, project), project, version);
    progress.setProgressMax(tables.size());
    for (Table table : tables) {
      progress.setProgressStatus(Nat.x("Vytváranie tabuľky %1", table.name));
      conn.exec(createTableSql(table));
      progress.addProgressValue(1);
    }
    insertVersion(conn, version);
  }

  /**
   * @return versions of the type in the data-model file, ascending
   */
  public List<Version> getVersions(String dmDir, String project) throws Exception {
    return SchemaAccessorXml.getVersions(open(dmDir, project), project);
  }

  /**
   * Brings the schema to the template of version "to": creates the tables and columns it lacks,
   * drops the tables and columns that the template of "from" had and "to" has not, and records "to"
   * when it is newer than "from". With from = to it is a repair.
   * @param schema owner of the tables as the dictionary names it
   * @return the changes made
   */
  public ArrayList<Difference> convert(TngConnection conn, String schema, String dmDir, String project, Version from, Version to)
      throws Exception {
    open(dmDir, project);
    List<Table> tablesFrom = SchemaAccessorXml.getTables(dm, project, from);
    List<Table> tablesTo = SchemaAccessorXml.getTables(dm, project, to);
    Map<String, Set<String>> actual = readColumns(conn, schema);
    progress.setProgressMax(tablesTo.size() + tablesFrom.size());
    for (Table table : tablesTo) {
      progress.setProgressStatus(Nat.x("Kontrola tabuľky %1", table.name));
      Set<String> columns = actual.get(table.name);
      if (columns == null)
        change(conn, Difference.CREATE_TABLE, table.name, createTableSql(table));
      else
        for (Column column : table.columns)
          if (!columns.contains(column.name))
            change(conn, Difference.ADD_COLUMN, table.name + "." + column.name,
                "ALTER TABLE \"" + table.name + "\" ADD (" + columnSql(column) + ")");
      progress.addProgressValue(1);
    }
    // co predchadzajuca verzia mala a nova uz nema
    for (Table table : tablesFrom) {
      Table tableTo = find(tablesTo, table.name);
      Set<String> columns = actual.get(table.name);
      if (columns != null && tableTo == null)
        change(conn, Difference.DROP_TABLE, table.name, "DROP TABLE \"" + table.name + "\"");
      else if (columns != null)
        for (Column column : table.columns)
          if (columns.contains(column.name) && tableTo.getColumn(column.name) == null)
            change(conn, Difference.DROP_COLUMN, table.name + "." + column.name,
                "ALTER TABLE \"" + table.name + "\" DROP COLUMN \"" + column.name + "\"");
      progress.addProgressValue(1);
    }
    if (to.compareTo(from) > 0 && !compareOnly)
      insertVersion(conn, to);
    return differences;
  }

  public void close() {
    try {
      if (dm != null)
        dm.close();
    }
    catch (Exception e) {
      // subor bol len citany
    }
    dm = null;
  }

  /** Opens the data-model file of the type once. */
  private ZipFile open(String dmDir, String project) throws Exception {
    if (dm == null) {
      File[] files = new File(dmDir).listFiles(new DmFileFilter(project, false));
      if (files == null || files.length == 0)
        throw new Exception(Nat.x("Adresár '%1' neobsahuje súbor štruktúry typu schémy %2", dmDir, project));
      dm = new ZipFile(files[0]);
    }
    return dm;
  }

  private void change(TngConnection conn, int action, String object, String sql) throws Exception {
    if (!compareOnly)
      conn.exec(sql);
    Difference d = new Difference();
    d.action = action;
    d.object = object;
    d.infoText = sql;
    differences.add(d);
  }

  private void insertVersion(TngConnection conn, Version version) throws Exception {
    PreparedStatement ps = conn.prepareStatement("INSERT INTO VERZIE (VERZIA,XO,XD) VALUES (?,USER,SYSDATE)");
    try {
      ps.setBigDecimal(1, version.getNumber());
      ps.executeUpdate();
    }
    finally {
      conn.close(ps);
    }
    conn.commit();
  }

  /** Tables of the schema with their columns, from the dictionary. */
  private static Map<String, Set<String>> readColumns(TngConnection conn, String schema) throws Exception {
    Map<String, Set<String>> tables = new HashMap<String, Set<String>>();
    PreparedStatement ps = conn.prepareStatement("SELECT TABLE_NAME,COLUMN_NAME FROM ALL_TAB_COLUMNS WHERE OWNER=?");
    try {
      ps.setString(1, schema);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        tables.computeIfAbsent(rs.getString(1), t -> new HashSet<String>()).add(rs.getString(2));
    }
    finally {
      conn.close(ps);
    }
    return tables;
  }

  private static Table find(List<Table> tables, String name) {
    for (Table table : tables)
      if (table.name.equals(name))
        return table;
    return null;
  }

  private static String createTableSql(Table table) {
    StringBuilder sql = new StringBuilder("CREATE TABLE \"" + table.name + "\" (");
    for (Column column : table.columns)
      sql.append(column == table.columns.get(0) ? "" : ", ").append(columnSql(column));
    if (table.primaryKey != null)
      sql.append(", PRIMARY KEY (\"").append(table.primaryKey.replaceAll("\\s*,\\s*", "\",\"")).append("\")");
    return sql.append(")").toString();
  }

  private static String columnSql(Column column) {
    return "\"" + column.name + "\" " + column.type + (column.nullable ? "" : " NOT NULL");
  }
}
