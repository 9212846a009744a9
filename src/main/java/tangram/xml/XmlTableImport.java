package tangram.xml;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tangram.interfaces.TngProgressable;
import tangram.library.Nat;
import tangram.library.TngConnection;

/**
 * Import XML tabulky. Zaznam tabulky v ZIP subore (kodovanie windows-1250) ma po riadkoch:
 * <pre>
 * &lt;?xml version="1.0" encoding="windows-1250"?&gt;
 * &lt;TABLE NAME="ADR" ROWS="2"&gt;
 * &lt;STRUCTURE&gt;
 * &lt;COLUMN NAME="XX" TYPE="NUMERIC"/&gt;          typ podla java.sql.JDBCType
 * &lt;/STRUCTURE&gt;
 * &lt;ROW C1="1"/&gt;                                 C1.. = hodnota n-teho stlpca, chybajuci atribut = NULL
 * &lt;/TABLE&gt;
 * </pre>
 * Cisla su v tvare BigDecimal.toPlainString, datumy v tvare Timestamp.toString.
 */
public final class XmlTableImport
{
	private static final Pattern ELEMENT = Pattern.compile("^\\s*<(/?\\w+)");
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern ENTITY = Pattern.compile("&(#x?)?(\\w+);");

	private XmlTableImport()
	{
	}

	//================================================================================================
	/**
	 * Nacita strukturu tabulky a necha citac na prvom zazname.
	 */
	public static XmlTable readXmlTable(BufferedReader reader)
	throws Exception
	{
		XmlTable table = new XmlTable();
		String line;
		while (null!=(line = reader.readLine()))
		{
			String element = element(line);
			Map<String, String> attributes = attributes(line);
			if ("TABLE".equals(element))
			{
				table.name = attributes.get("NAME");
				table.rows = Integer.parseInt(attributes.get("ROWS"));
			}
			else if ("COLUMN".equals(element))
			{
				table.columns.add(attributes.get("NAME"));
				table.types.add(JDBCType.valueOf(attributes.get("TYPE")));
			}
			else if ("/STRUCTURE".equals(element)) return table;
		}
		throw new Exception(Nat.x("XML tabuľka %1 nemá úplnú štruktúru", table.name));
	}//end()


	/**
	 * Vlozi zaznamy tabulky z citaca do <code>table.sqlTable</code> a potvrdi ich.
	 * Pri chybe zaznamu rozhodne listener; pri preruseni sa zmeny tabulky odvolaju.
	 * @param overwrite true = najskor zmaze vsetky zaznamy tabulky
	 */
	public static void importTable(
		BufferedReader reader,
		XmlTable table,
		boolean overwrite,
		TngConnection connection,
		XmlTableImportListener listener,
		TngProgressable progress)
	throws Exception
	{
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		for (int i=0; i<table.columns.size(); i++)
		{
			names.append(i==0 ? "\"" : ",\"").append(table.columns.get(i).replace("\"", "\"\"")).append('"');
			marks.append(i==0 ? "?" : ",?");
		}
		progress.setProgressMax(table.rows);
		try
		{
			if (overwrite) connection.exec("DELETE FROM " + table.sqlTable);
			PreparedStatement ps = connection.prepareStatement("INSERT INTO " + table.sqlTable + " (" + names + ") VALUES (" + marks + ")");
			try
			{
				int record = 0;
				String line;
				while (null!=(line = reader.readLine()) && !"/TABLE".equals(element(line)))
				{
					if (!"ROW".equals(element(line))) continue;
					record++;
					try
					{
						Map<String, String> values = attributes(line);
						for (int i=0; i<table.columns.size(); i++)
							setValue(ps, i+1, table.types.get(i), values.get("C" + (i+1)));
						ps.executeUpdate();
					}
					catch (SQLException | IllegalArgumentException e)
					{
						listener.recordError(table, record, e);
					}
					progress.addProgressValue(1);
				}
			}
			finally
			{
				connection.close(ps);
			}
			connection.commit();
		}
		catch (Exception e)
		{
			connection.rollback();
			throw e;
		}
	}//end()


	//================================================================================================
	/** @return true pre ciselny typ, hodnota ako BigDecimal */
	static boolean isNumber(JDBCType type)
	{
		switch (type)
		{
			case TINYINT: case SMALLINT: case INTEGER: case BIGINT: case FLOAT: case REAL: case DOUBLE: case NUMERIC: case DECIMAL:
				return true;
			default:
				return false;
		}
	}//end()


	/** @return true pre datum alebo cas, hodnota ako Timestamp */
	static boolean isDate(JDBCType type)
	{
		switch (type)
		{
			case DATE: case TIME: case TIMESTAMP: case TIME_WITH_TIMEZONE: case TIMESTAMP_WITH_TIMEZONE:
				return true;
			default:
				return false;
		}
	}//end()


	/** nastavi parameter z textu hodnoty, null = NULL */
	private static void setValue(PreparedStatement ps, int index, JDBCType type, String value)
	throws SQLException
	{
		if (null==value) ps.setNull(index, type.getVendorTypeNumber());
		else if (isNumber(type)) ps.setBigDecimal(index, new BigDecimal(value));
		else if (isDate(type)) ps.setTimestamp(index, Timestamp.valueOf(value));
		else ps.setString(index, value);
	}//end()


	/** @return meno elementu na zaciatku riadku, "/X" pre koncovy, inak null */
	private static String element(String line)
	{
		Matcher m = ELEMENT.matcher(line);
		return m.find() ? m.group(1) : null;
	}//end()


	private static Map<String, String> attributes(String line)
	{
		Map<String, String> attributes = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(line);
		while (m.find()) attributes.put(m.group(1), unescape(m.group(2)));
		return attributes;
	}//end()


	/** nahradi entity XML znakmi */
	private static String unescape(String s)
	{
		Matcher m = ENTITY.matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find())
		{
			String e = m.group(2);
			int c = null==m.group(1) ? "amp".equals(e) ? '&' : "lt".equals(e) ? '<' : "gt".equals(e) ? '>' : "quot".equals(e) ? '"' : '\''
				: Integer.parseInt(e, m.group(1).length()==2 ? 16 : 10);
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(c))));
		}
		m.appendTail(sb);
		return sb.toString();
	}//end()

}//class
