/*
 * Stores report variants in the tngvar table, one row per key made of KEY_PREFIX plus the caller's
 * prefix, with all variants packed into one text value of nested KEY{value} pairs. save serializes
 * through toString, variantToString and variantWhereToString, then replaces the row by delete,
 * insert and commit. load reads the row back and rebuilds the variants through parse, fromString
 * and whereFromString. A separate per-user row, keyed with KEY_PREFIX_USER and limited to the
 * database's current user, holds only the name of that user's default variant. Errors are shown
 * through TngSwing and reported as false or null rather than thrown.
 */
package tangram.reports;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngParams;
import tangram.swing.TngSwing;

/**
 * Implementacia operatora varianty pre databazovu tabulku TNGVAR (STRING).
 */
public class TngReportVariantOperatorString implements TngReportVariantOperator {

	/** Prefix pre standardne varianty. */
	public static final String KEY_PREFIX = "Report_Variant_";

	/** Prefix pre ulozene nastavenie varianty podla uzivatela. */
	public static final String KEY_PREFIX_USER = "Report_Variant_Default_";

	/** Databazove pripojenie. */
	private TngConnection conn;

	/**
	 * Vytvorenie operatora pre zadane databazove pripojenie.
	 */
	public TngReportVariantOperatorString(TngConnection conn) {
		super();
		this.conn = conn;
	}

	// API operatora.

	@Override
	public boolean load(String prefix, ArrayList<TngReportVariant> variants) {
		try {
			// Prepare.
			String key = KEY_PREFIX + prefix;
			// Quotes are doubled so the key stays a valid SQL literal; a missing row gives null,
			// which becomes an empty string, so no variants are added.
			Object hodnota = conn.queryObject("SELECT hodnota FROM tngvar WHERE kluc='" + key.replace("'", "''") + "'");
			String s = hodnota == null ? "" : hodnota.toString();

			// Fill result.
			fromString(s, variants);
		} catch (Exception e) {
			// Any failure, including malformed stored text, is shown to the user and reported as
			// false.
			TngSwing.exceptionShow(Nat.x("Chyba pri načítavaní uložených parametrov"), e);
			return false;
		}
		return true;
	}

	@Override
	public boolean save(String prefix, ArrayList<TngReportVariant> variants) {
		// Check.
		if (variants == null) {
			return false;
		}

		// Save.
		PreparedStatement st = null;
		boolean rollback = false;
		try {
			// Prepare.
			String hodnota = toString(variants);

			// Delete previous values.
			String key = KEY_PREFIX + prefix;
			conn.exec("DELETE tngvar WHERE kluc='" + key.replace("'", "''") + "'");
			// The flag is raised only after the delete, so a failed insert or commit undoes the
			// delete in finally and keeps the old row; it is cleared once commit succeeds.
			rollback = true;

			// Insert.
			String sql = "INSERT INTO tngvar(kluc,hodnota) VALUES(?,?)";
			st = conn.prepareStatement(sql);
			st.setString(1, key);
			st.setString(2, hodnota);
			st.execute();

			// Ok.
			conn.commit();
			rollback = false;
		} catch (Exception e) {
			// Error.
			TngSwing.exceptionShow(Nat.x("Chyba pri ukladaní uložených parametrov"), e);
			// The finally block still runs first, rolling back if needed and closing the
			// statement.
			return false;
		} finally {
			if (rollback) {
				conn.rollback();
			}
			conn.close(st);
		}
		return true;
	}

	/** Spracuje zadany retazec variant. */
	private void fromString(String s, ArrayList<TngReportVariant> variants) throws Exception {
		if (s == null || s.length() == 0) {
			return;
		}

		// Variants are collected apart and appended only after all of them parsed, so a parse
		// error leaves the caller's list untouched; existing entries are kept, not cleared.
		ArrayList<TngReportVariant> back = new ArrayList<TngReportVariant>();
		LinkedHashMap<String, String> all = parse(s);
		int count = Integer.parseInt(all.get("COUNT").trim());
		for (int pc = 1; pc <= count; pc++) {
			LinkedHashMap<String, String> v = parse(all.get("VARIANT" + pc));
			TngReportVariant variant = new TngReportVariant();
			// The name does not go through emptyToNull, so a null name saved as empty comes back
			// as an empty string.
			variant.name = v.get("NAME");
			variant.reportFileName = emptyToNull(v.get("REPORT"));
			variant.copies = Integer.parseInt(v.get("COPIES").trim());
			variant.orderBy = emptyToNull(v.get("ORDER_BY"));
			// Any value other than T reads as false.
			variant.orderByReversed = "T".equals(v.get("ORDER_BY_REVERSED"));
			variant.groupBy = emptyToNull(v.get("GROUP_BY"));
			variant.where = whereFromString(v.get("WHERE"));
			variant.note = emptyToNull(v.get("NOTE"));
			back.add(variant);
		}
		if (back != null) {
			variants.addAll(back);
		}
	}

	/** Spracuje parametre where zapisane vo variantWhereToString; bez poloziek vrati null. */
	private TngParams whereFromString(String s) {
		// An empty WHERE{} block parses to an empty map, so a variant saved without conditions
		// gets null back.
		LinkedHashMap<String, String> all = parse(s);
		if (!all.containsKey("COUNT")) {
			return null;
		}
		TngParams where = new TngParams();
		int count = Integer.parseInt(all.get("COUNT").trim());
		for (int pc = 1; pc <= count; pc++) {
			// Each W entry holds a single k{v} pair, so its parsed map has one entry.
			for (Map.Entry<String, String> e : parse(all.get("W" + pc)).entrySet()) {
				where.setString(e.getKey(), e.getValue());
			}
		}
		return where;
	}

	/** Rozlozi retazec "KLUC{hodnota} KLUC{hodnota} " na kluce a hodnoty; hodnota moze mat vnorene zatvorky. */
	private static LinkedHashMap<String, String> parse(String s) {
		LinkedHashMap<String, String> back = new LinkedHashMap<String, String>();
		int i = 0;
		// Keys are the trimmed text before each opening brace, and a depth counter finds the
		// matching close so nested blocks stay in one value; for "COUNT{2} VARIANT1{NAME{a} }",
		// COUNT maps to 2 and VARIANT1 to "NAME{a} ".
		int open = s.indexOf('{');
		while (open >= 0) {
			int depth = 0;
			int close = open;
			for (; close < s.length(); close++) {
				if (s.charAt(close) == '{') {
					depth++;
				} else if (s.charAt(close) == '}' && --depth == 0) {
					break;
				}
			}
			// Without a matching brace, close stops at the string length and the value runs to the
			// end.
			back.put(s.substring(i, open).trim(), s.substring(open + 1, Math.min(close, s.length())));
			i = close + 1;
			open = s.indexOf('{', i);
		}
		return back;
	}

	/** Prazdny retazec (zapisany za null) vrati ako null. */
	private static String emptyToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	/** Konvertuje zadany zoznam variant na retazec. */
	private String toString(ArrayList<TngReportVariant> variants) throws Exception {
		// Check.
		if (variants == null || variants.size() == 0) {
			// The null goes on to the insert; a row whose value reads as null loads as no
			// variants.
			return null;
		}

		// Convert.
		StringBuilder sb = new StringBuilder();
		sb.append("COUNT{" + variants.size() + "} ");
		// Add all variants.
		int pc = 1;
		for (TngReportVariant variant : variants) {
			// Numbering starts at 1 to match the loop in fromString.
			sb.append("VARIANT" + pc++ + "{");
			variantToString(variant, sb);
			sb.append("} ");
		}
		return sb.toString();
	}

	/** Konvertuje zadanu variantu na retazec. */
	private void variantToString(TngReportVariant variant, StringBuilder sb) {
		sb.append("NAME{" + (variant.name == null ? "" : variant.name) + "} ");
		sb.append("REPORT{" + (variant.reportFileName == null ? "" : variant.reportFileName) + "} ");
		// Negative copy counts are written as 1.
		sb.append("COPIES{" + (variant.copies < 0 ? 1 : variant.copies) + "} ");
		sb.append("ORDER_BY{" + (variant.orderBy == null ? "" : variant.orderBy) + "} ");
		sb.append("ORDER_BY_REVERSED{" + (variant.orderByReversed ? "T" : "F") + "} ");
		sb.append("GROUP_BY{" + (variant.groupBy == null ? "" : variant.groupBy) + "} ");
		sb.append("WHERE{");
		variantWhereToString(variant.where, sb);
		sb.append("} ");
		sb.append("NOTE{" + (variant.note == null ? "" : variant.note) + "} ");
	}

	/** Konvertuje zadane parametre where na retazec. */
	private void variantWhereToString(TngParams where, StringBuilder sb) {
		// With no parameters nothing is written, leaving an empty WHERE{} block.
		if (where == null || where.getParams() == null || where.getParams().size() == 0) {
			return;
		}

		// A single parameter A with value 1 is written as "COUNT{1} W1{A{1}} ".
		sb.append("COUNT{" + where.getParams().size() + "} ");
		Enumeration<String> keys = where.getParams().keys();
		int pc = 1;
		while (keys.hasMoreElements()) {
			sb.append("W" + pc++ + "{");
			String k = keys.nextElement();
			// Values are cast to String, so a parameter of another type throws here.
			String v = (String) where.getParams().get(k);
			sb.append(k + "{" + v + "}");
			sb.append("} ");
		}

	}

	@Override
	public String loadUserDefault(String prefix) {
		try {
			String key = KEY_PREFIX_USER + prefix;
			// The user keyword limits the row to the database's current user, so each user keeps a
			// separate default.
			String sql = "SELECT hodnota FROM tngvar WHERE uzivatel=user AND kluc='" + key.replace("'", "''") + "'";
			Object hodnota = conn.queryObject(sql);
			// Returns the stored variant name, or null when there is no row or the query fails.
			return hodnota == null ? null : hodnota.toString();
		} catch (Exception e) {
			TngSwing.exceptionShow(Nat.x("Chyba pri načítavaní uložených parametrov používateľa"), e);
			return null;
		}
	}

	/**
	 * Same delete, insert and commit replacement as save, but the row carries the current user, a
	 * null name leaves the stored default unchanged, and failures are only shown, with no result
	 * for the caller.
	 */
	@Override
	public void saveUserDefault(String prefix, String variantName) {
		// Check.
		if (variantName == null) {
			return;
		}

		// Save.
		PreparedStatement st = null;
		boolean rollback = false;
		try {
			// Delete previous values.
			String key = KEY_PREFIX_USER + prefix;
			conn.exec("DELETE tngvar WHERE uzivatel=user AND kluc='" + key.replace("'", "''") + "'");
			rollback = true;

			// Insert.
			String sql = "INSERT INTO tngvar(kluc,hodnota,uzivatel) VALUES(?,?,user)";
			st = conn.prepareStatement(sql);
			st.setString(1, key);
			st.setString(2, variantName);
			st.execute();

			// Ok.
			conn.commit();
			rollback = false;
		} catch (Exception e) {
			// Error.
			TngSwing.exceptionShow(Nat.x("Chyba pri ukladaní uložených parametrov používateľa"), e);
		} finally {
			if (rollback) {
				conn.rollback();
			}
			conn.close(st);
		}
	}

}
