/*
 * Writes database tables into a ZIP file, one entry per table, in the line-oriented XML layout
 * that XmlTableImport reads back. exportSchema collects the schema's regular tables through
 * getSchemaXmlTables, creates the directory and passes the list to exportTables. exportTables
 * opens one entry per table and lets exportTable write a STRUCTURE block of column names and JDBC
 * types, then one ROW element per record. All text goes through a single writer in windows-1250,
 * and escape turns characters that encoding cannot hold into numeric references.
 */
package tangram.xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tangram.interfaces.TngProgressable;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngSqlUtilities;

/** Exporter XML tabuliek do ZIP v tvare, ktory cita XmlTableImportZip (pozri XmlTableImport) */
public final class XmlTableExportZip
{
	private static final String ENCODING = "windows-1250";

	private XmlTableExportZip()
	{
	}

	//================================================================================================
	/**
	 * Exportuje vsetky tabulky schemy do suboru <code>&lt;schema&gt;.zip</code> v adresari
	 * (adresar sa podla potreby vytvori).
	 */
	public static void exportSchema(
		TngConnection connection,
		String schema,
		String template,
		String version,
		File exportDir,
		TngProgressable progress)
	throws Exception
	{
		List<XmlTable> tables = new ArrayList<XmlTable>();
		getSchemaXmlTables(connection, schema, template, version, tables);
		exportDir.mkdirs();
		exportTables(tables, connection, new File(exportDir, schema + ".zip"), progress);
	}//end()


	/**
	 * Naplni zoznam tabuliek schemy, ktore sa daju exportovat: obycajne tabulky schemy v databaze,
	 * typ (template) a verzia schemy ich neobmedzuju.
	 */
	public static void getSchemaXmlTables(
		TngConnection connection,
		String schema,
		String template,
		String version,
		List<XmlTable> tables)
	throws Exception
	{
		List<String> names = new ArrayList<String>();
		TngSqlUtilities.readRegularTables(connection, schema, names);
		for (String name : names)
		{
			XmlTable table = new XmlTable();
			table.name = name;
			table.schema = schema;
			// Each quote inside a name is doubled, so a name containing a quote still forms one
			// quoted identifier; for example schema A and table B"C give "A"."B""C".
			table.sqlTable = "\"" + schema.replace("\"", "\"\"") + "\".\"" + name.replace("\"", "\"\"") + "\"";
			tables.add(table);
		}
	}//end()


	/**
	 * Exportuje tabulky do jedneho ZIP suboru, kazdu do zaznamu <code>&lt;TABULKA&gt;.XML</code>.
	 * Pri chybe sa neuplny subor zmaze.
	 */
	public static void exportTables(
		List<XmlTable> tables,
		TngConnection connection,
		File fileZip,
		TngProgressable progress)
	throws Exception
	{
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fileZip));
		try
		{
			// One buffered writer wraps the ZIP stream for every entry, so it must be flushed
			// before each closeEntry or a table's last text would spill into the next entry.
			Writer writer = new BufferedWriter(new OutputStreamWriter(zip, ENCODING));
			for (int i=0; i<tables.size(); i++)
			{
				XmlTable table = tables.get(i);
				progress.setProgressStatus(Nat.x("Export tabuľky %1 (%2/%3)", table.name, (i+1), tables.size()));
				// The entry name is the upper-cased table name plus .XML, which is the form
				// XmlTable.name is matched against on import.
				zip.putNextEntry(new ZipEntry(table.name.toUpperCase() + ".XML"));
				exportTable(table, connection, writer, progress);
				writer.flush();
				zip.closeEntry();
			}
			zip.close();
		}
		catch (Exception e)
		{
			// On failure the stream is closed and the incomplete ZIP deleted before the exception
			// is rethrown, so no partial export is left behind.
			zip.close();
			fileZip.delete();
			throw e;
		}
	}//end()


	/** zapise strukturu a zaznamy tabulky */
	private static void exportTable(XmlTable table, TngConnection connection, Writer writer, TngProgressable progress)
	throws Exception
	{
		// The count comes from its own query before the SELECT; it is written as ROWS and also
		// sets the progress maximum.
		int rows = connection.queryInt("SELECT COUNT(*) FROM " + table.sqlTable);
		progress.setProgressMax(rows);
		CharsetEncoder encoder = Charset.forName(ENCODING).newEncoder();
		PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + table.sqlTable);
		try
		{
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			JDBCType[] types = new JDBCType[md.getColumnCount()];
			writer.write("<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>\n");
			writer.write("<TABLE NAME=\"" + escape(table.name.toUpperCase(), encoder) + "\" ROWS=\"" + rows + "\">\n<STRUCTURE>\n");
			for (int i=0; i<types.length; i++)
			{
				// typy mimo JDBCType (napr. BINARY_FLOAT v Oracle) sa prenasaju ako text
				try {types[i] = JDBCType.valueOf(md.getColumnType(i+1));}catch(IllegalArgumentException e){types[i] = JDBCType.OTHER;}
				writer.write("<COLUMN NAME=\"" + escape(md.getColumnName(i+1), encoder) + "\" TYPE=\"" + types[i].getName() + "\"/>\n");
			}
			writer.write("</STRUCTURE>\n");
			while (rs.next())
			{
				writer.write("<ROW");
				for (int i=0; i<types.length; i++)
				{
					String value;
					// Numbers are written with toPlainString and dates with Timestamp.toString,
					// the forms that XmlTableImport.setValue parses back with new BigDecimal and
					// Timestamp.valueOf; other types go as the driver's string.
					if (XmlTableImport.isNumber(types[i])) {BigDecimal b = rs.getBigDecimal(i+1); value = null==b ? null : b.toPlainString();}
					else if (XmlTableImport.isDate(types[i])) {Timestamp t = rs.getTimestamp(i+1); value = null==t ? null : t.toString();}
					else value = rs.getString(i+1);
					// A null value writes no attribute at all; the importer reads a missing Cn
					// attribute as NULL.
					if (null!=value) writer.write(" C" + (i+1) + "=\"" + escape(value, encoder) + "\"");
				}
				writer.write("/>\n");
				progress.addProgressValue(1);
			}
			writer.write("</TABLE>\n");
		}
		finally
		{
			// The statement is closed in finally whether the query or any write fails.
			connection.close(ps);
		}
	}//end()


	/** @return hodnota atributu XML; riadiace znaky a znaky mimo kodovania ako &amp;#N; */
	private static String escape(String s, CharsetEncoder encoder)
	{
		StringBuilder sb = new StringBuilder();
		// Code points, not chars, are walked so a character outside the basic plane yields one
		// reference; control characters below 0x20 are escaped too, which keeps line breaks inside
		// a value from breaking the one-element-per-line layout, e.g. a tab becomes &#9; and a
		// newline &#10;.
		s.codePoints().forEach(c -> {
			String ch = new String(Character.toChars(c));
			if ('&'==c) sb.append("&amp;");
			else if ('<'==c) sb.append("&lt;");
			else if ('>'==c) sb.append("&gt;");
			else if ('"'==c) sb.append("&quot;");
			else if (c<0x20 || !encoder.canEncode(ch)) sb.append("&#").append(c).append(';');
			else sb.append(ch);
		});
		return sb.toString();
	}//end()

}//class
