/*
 * Stores the whole list of a report's variants as one Java-serialized, Base64-encoded string in
 * table TNGVAR, in the row keyed by KEY_PREFIX plus the report file name. save encodes the list
 * and replaces that row in one transaction. load reads it back through a stream that resolves only
 * classes from a few listed packages. The current user's default variant name is kept in a
 * separate row per user. Failures are shown to the user and reported as false or null.
 */
package tangram.reports;

import com.lowagie.text.pdf.codec.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;

/**
 * Objekt manipulácie s uloženými variantami reportov,
 * je reprezentované ako string so serializáciou Base64 do tabuľky TNGVAR v DB.
 */
public class TngReportVariantOperatorSerialize implements TngReportVariantOperator
{
	public static final String KEY_PREFIX = "Report_Variant_";					// prefix parametra ulozenych variant
	public static final String KEY_PREFIX_USER = "Report_Variant_Default_";		// prefix parametra defaultnej varianty
	
	private TngConnection conn;
	
	public TngReportVariantOperatorSerialize(TngConnection conn)
	{
		this.conn = conn;
	}
	
	// zdvojí apostrofy, aby hodnota bola bezpečná v SQL reťazcovom literáli
	private static String quote(String s)
	{
		return (s == null) ? null : s.replace("'", "''");
	}
	
	public boolean load(String reportFileName, ArrayList<TngReportVariant> variants)
	{
		try
		{
			Object hodnota = conn.queryObject("SELECT hodnota FROM tngvar " +
					"WHERE kluc='" + KEY_PREFIX + quote(reportFileName) + "'");
			// A missing row becomes an empty string, so nothing is added and true is returned.
			// Decoded variants are appended to whatever the list already holds.
			fromString((hodnota == null) ? "" : hodnota.toString(), variants);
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
		if (variants == null)
			return false;
		
		PreparedStatement st = null;
		boolean rollback = false;
		try
		{
			// Encoding happens before the delete, so an encoding failure leaves the stored row
			// intact. An empty list encodes to null and is stored as a null value, which load
			// reads as no variants.
			String value = toString(variants);
			conn.exec("DELETE tngvar WHERE kluc='" + KEY_PREFIX + quote(reportFileName) + "'");
			// Set once the delete has run, so a failed insert or commit rolls the delete back; it
			// is cleared after commit so finally skips the rollback.
			rollback = true;
			st = conn.prepareStatement("INSERT INTO tngvar(kluc,hodnota) VALUES(?,?)");
			st.setString(1, KEY_PREFIX + reportFileName);
			st.setString(2, value);
			st.execute();
			conn.commit();
			rollback = false;
			return true;
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(Nat.x("Chyba pri ukladaní uložených parametrov"), e);
			return false;
		}
		finally
		{
			if (rollback)
				conn.rollback();
			conn.close(st);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void fromString(String s, ArrayList<TngReportVariant> variants) throws Exception
	{
		if (s == null || s.length() == 0)
			return;
		// decodeObject gives null for unreadable or rejected data, which adds nothing. A decoded
		// object that is not an ArrayList throws ClassCastException, which load turns into false.
		// The elements are not checked here.
		ArrayList<TngReportVariant> toAdd = (ArrayList<TngReportVariant>) decodeObject(s);
		if (toAdd != null)
			variants.addAll(toAdd);
	}
	
	private static Object decodeObject(String s)
	{
		ObjectInputStream in = null;
		try
		{
			in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s)))
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					checkClassName(desc.getName());
					return super.resolveClass(desc);
				}
				
				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
				{
					for (String name : interfaces)
						checkClassName(name);
					return super.resolveProxyClass(interfaces);
				}
			};
			return in.readObject();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (in != null)
				try { in.close(); } catch (IOException e) { }
		}
	}
	
	private static void checkClassName(String name) throws InvalidClassException
	{
		String n = name;
		int i = 0;
		// Array descriptors start with one '[' per dimension. For example, "[[Ljava.util.Date;"
		// gives i = 2, and the text between the 'L' and the trailing ';' is java.util.Date. A
		// primitive array such as "[I" returns at once.
		while (i < n.length() && n.charAt(i) == '[')
			i++;
		if (i > 0)
		{
			if (i >= n.length() || n.charAt(i) != 'L')
				return;
			n = n.substring(i + 1, n.length() - 1);
		}
		// Only names under these package prefixes pass.
		if (n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith("java.math.")
				|| n.startsWith("java.sql.") || n.startsWith("java.text.") || n.startsWith("tangram."))
			return;
		throw new InvalidClassException(name, "Unsupported class");
	}
	
	private String toString(ArrayList<TngReportVariant> variants) throws Exception
	{
		// An empty or null list gives null rather than an encoded empty list.
		if (variants == null || variants.size() == 0)
			return null;
		return Base64.encodeObject(variants);
	}
	
	public String loadUserDefault(String reportFileName)
	{
		try
		{
			// The row is matched by key and by the database session user; no row gives null.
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
		// A null name leaves the stored default unchanged.
		if (variantName == null)
			return;
		
		PreparedStatement st = null;
		boolean rollback = false;
		try
		{
			conn.exec("DELETE tngvar WHERE uzivatel=user AND kluc='" + KEY_PREFIX_USER + quote(reportFileName) + "'");
			// Set after the delete so that a failed insert or commit restores the old default; it
			// is cleared after commit.
			rollback = true;
			st = conn.prepareStatement("INSERT INTO tngvar(kluc,hodnota,uzivatel) VALUES(?,?,user)");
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
