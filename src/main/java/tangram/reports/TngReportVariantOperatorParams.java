/*
 * Stores a report's variants as nested database parameters in table TNGVAR under KEY_PREFIX plus
 * the report file name. Variant i is kept under sub-key vars/i next to a count entry. The current
 * user's default variant name is kept as a separate row. Read and write failures are shown to the
 * user and returned as false or null rather than thrown.
 */
package tangram.reports;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngParams;
import tangram.library.TngParamsAccessorSql;
import tangram.swing.TngSwing;

/**
 * Objekt manipulácie s uloženými variantami reportov,
 * je reprezentované ako vnorené parametre databázy v tabuľke TNGVAR.
 */
public class TngReportVariantOperatorParams implements TngReportVariantOperator
{
	public static final String KEY_PREFIX = "Report_Variant_";					// prefix parametra ulozenych variant
	public static final String KEY_PREFIX_USER = "Report_Variant_Default_";		// prefix parametra defaultnej varianty
	
	private TngConnection conn;
	
	public TngReportVariantOperatorParams(TngConnection conn)
	{
		this.conn = conn;
	}
	
	// zdvojí apostrofy, aby hodnota bola bezpečná v SQL reťazcovom literáli
	private static String quote(String s)
	{
		return (s == null) ? null : s.replace("'", "''");
	}
	
	/**
	 * A new parameter set is built on each call, so load and save keep no state besides the
	 * connection.
	 */
	private TngParams createParams(String reportFileName)
	{
		TngParamsAccessorSql accessor = new TngParamsAccessorSql();
		accessor.setTable("TNGVAR");
		accessor.setConnection(conn);
		TngParams params = new TngParams(KEY_PREFIX + reportFileName);
		params.setAccessor(accessor);
		return params;
	}
	
	public boolean load(String reportFileName, ArrayList<TngReportVariant> variants)
	{
		try
		{
			// The list is emptied first; if reading fails midway, it keeps the variants read so
			// far and false is returned.
			variants.clear();
			TngParams params = createParams(reportFileName);
			params.load();
			// With no stored count nothing is read, so a report without saved variants loads as an
			// empty list and returns true.
			int count = params.getInt("count", 0);
			for(int i = 0; i < count; i++)
			{
				// Sub-keys are 1-based: a count of 2 reads vars/1 and vars/2.
				TngParams variantParams = params.getSubParams("vars/" + (i + 1));
				TngReportVariant variant = new TngReportVariant();
				variant.name = variantParams.getString("name");
				variant.reportFileName = variantParams.getString("report");
				variant.copies = variantParams.getInt("copies", 1);
				variant.orderBy = variantParams.getString("orderBy");
				variant.orderByReversed = variantParams.getBoolean("orderByRev", false);
				variant.groupBy = variantParams.getString("groupBy");
				variant.where = variantParams.getSubParamsAsNew("where");
				variant.note = variantParams.getString("note");
				variants.add(variant);
			}
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(Nat.x("Chyba pri načítavaní uložených parametrov"), e);
			return false;
		}
		return true;
	}
	
	public boolean save(String reportFileName, ArrayList<TngReportVariant> variants)
	{
		// A null list returns false without touching the database.
		if (variants == null)
			return false;
		try
		{
			TngParams params = createParams(reportFileName);
			for(int i = 0; i < variants.size(); i++)
			{
				TngReportVariant variant = variants.get(i);
				// Entry i of the list goes to vars/i+1, matching load; only the first count
				// entries are read back.
				TngParams variantParams = params.getSubParams("vars/" + (i + 1));
				variantParams.setString("name", variant.name);
				variantParams.setString("report", variant.reportFileName);
				variantParams.setInt("copies", variant.copies);
				variantParams.setString("orderBy", variant.orderBy);
				variantParams.setBoolean("orderByRev", variant.orderByReversed);
				variantParams.setString("groupBy", variant.groupBy);
				variantParams.setSubParams("where", variant.where);
				variantParams.setString("note", variant.note);
			}
			// The count is written after the entries, so it equals the size of the list just
			// stored.
			params.setInt("count", variants.size());
			params.save();
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(Nat.x("Chyba pri ukladaní uložených parametrov"), e);
			return false;
		}
		return true;
	}
	
	public String loadUserDefault(String reportFileName)
	{
		try
		{
			// The row is matched by key and by the database session user, so each user has one
			// default per report; no row gives null.
			Object hodnota = conn.queryObject("SELECT hodnota FROM tngvar " +
					"WHERE uzivatel=user AND kluc='" + KEY_PREFIX_USER + quote(reportFileName) + "'");
			return (hodnota == null) ? null : hodnota.toString();
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(Nat.x("Chyba pri načítavaní uložených parametrov používateľa"), e);
			return null;
		}
	}
	
	public void saveUserDefault(String reportFileName, String variantName)
	{
		// A null name leaves any stored default unchanged.
		if (variantName == null)
			return;
		
		PreparedStatement st = null;
		boolean rollback = false;
		try
		{
			conn.exec("DELETE tngvar WHERE uzivatel=user AND kluc='" + KEY_PREFIX_USER + quote(reportFileName) + "'");
			// Set after the delete so that a failed insert or commit rolls the delete back and
			// keeps the old default. It is cleared after commit so the finally block does nothing.
			rollback = true;
			st = conn.prepareStatement("INSERT INTO tngvar(kluc,hodnota,uzivatel) VALUES(?,?,user)");
			// The bound parameter takes the raw name, while the delete above needs the name quoted
			// inside its literal.
			st.setString(1, KEY_PREFIX_USER + reportFileName);
			st.setString(2, variantName);
			st.execute();
			conn.commit();
			rollback = false;
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(Nat.x("Chyba pri ukladaní uložených parametrov používateľa"), e);
		}
		finally
		{
			if (rollback)
				conn.rollback();
			conn.close(st);
		}
	}
}
