package tangram.dm.buffer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import tangram.exception.TngExceptionNoChange;
import tangram.library.Nat;
import tangram.library.TngConnection;

/**
 * Vyrovnávacia pamäť riadku tabuľky dátového modelu: jeden TngDmField na stĺpec. Podmienky where
 * sa zadávajú aj so slovom WHERE. Zápisy nepotvrdzujú transakciu.
 */
public abstract class TngDmBuffer {

	private List<TngDmField> fields = new ArrayList<>();

	/**
	 * @return meno tabuľky
	 */
	public abstract String getTableName();

	/**
	 * Pridá stĺpec; potomok ním vytvára svoje polia.
	 */
	protected TngDmField addField(String name, boolean primary) {
		TngDmField field = new TngDmField(this, name, primary);
		fields.add(field);
		return field;
	}

	/**
	 * @return stĺpce primárneho kľúča v poradí deklarácie
	 */
	public List<TngDmField> getPrimaryFields() {
		List<TngDmField> primaryFields = new ArrayList<>();
		for (TngDmField field : fields) {
			if (field.isPrimary())
				primaryFields.add(field);
		}
		return primaryFields;
	}

	/**
	 * Načíta prvý riadok, ktorý spĺňa podmienku; ak taký nie je, hodnoty nezmení.
	 * @return false ak taký riadok nie je
	 */
	public boolean select(TngConnection conn, String where) throws Exception {
		return select(conn, where, new Object[0]);
	}

	/**
	 * Načíta riadok s hodnotami primárneho kľúča keys.
	 * @return false ak taký riadok nie je
	 */
	public boolean selectByPrimaryKeys(TngConnection conn, Object[] keys) throws Exception {
		return select(conn, " WHERE " + getPrimaryWhere(), keys);
	}

	/**
	 * Vloží riadok so zmenenými stĺpcami.
	 * @throws TngExceptionNoChange žiadny stĺpec nie je zmenený
	 */
	public void insert(TngConnection conn) throws Exception {
		List<TngDmField> changed = new ArrayList<>();
		for (TngDmField field : fields) {
			if (field.isChanged())
				changed.add(field);
		}
		if (changed.isEmpty())
			throw new TngExceptionNoChange(Nat.x("Údaje neboli zmenené"));
		String names = "", marks = "";
		Object[] values = new Object[changed.size()];
		for (int i = 0; i < values.length; i++) {
			names += (i == 0 ? "" : ",") + changed.get(i).getName();
			marks += (i == 0 ? "?" : ",?");
			values[i] = changed.get(i).getValue();
		}
		execute(conn, "INSERT INTO " + getTableName() + "(" + names + ") VALUES (" + marks + ")", values);
		setChanged(false);
	}

	/**
	 * Vloží riadok ako kópiu: všetky stĺpce, primárny kľúč s novými hodnotami.
	 */
	public void copy(TngConnection conn) throws Exception {
		for (TngDmField field : getPrimaryFields()) {
			field.setValue(TngConnection.getNewXx());
		}
		setChanged(true);
		insert(conn);
	}

	/**
	 * Prepíše zmenené stĺpce riadku s hodnotami primárneho kľúča keys.
	 * @throws TngExceptionNoChange žiadny stĺpec nie je zmenený
	 */
	public void updateByPrimaryKeys(TngConnection conn, Object[] keys) throws Exception {
		String set = "";
		List<Object> values = new ArrayList<>();
		for (TngDmField field : fields) {
			if (field.isChanged()) {
				set += (set.isEmpty() ? "" : ",") + field.getName() + "=?";
				values.add(field.getValue());
			}
		}
		if (values.isEmpty())
			throw new TngExceptionNoChange(Nat.x("Údaje neboli zmenené"));
		for (Object key : keys) {
			values.add(key);
		}
		execute(conn, "UPDATE " + getTableName() + " SET " + set + " WHERE " + getPrimaryWhere(), values.toArray());
		setChanged(false);
	}

	/**
	 * Zmaže riadky, ktoré spĺňajú podmienku.
	 */
	public void delete(TngConnection conn, String where) throws Exception {
		execute(conn, "DELETE FROM " + getTableName() + where);
	}

	/**
	 * @return počet riadkov, ktoré spĺňajú podmienku
	 */
	public int count(TngConnection conn, String where) throws Exception {
		return conn.queryInt("SELECT COUNT(*) FROM " + getTableName() + where);
	}

	private boolean select(TngConnection conn, String where, Object[] values) throws Exception {
		PreparedStatement ps = prepare(conn, "SELECT * FROM " + getTableName() + where, values);
		try {
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return false;
			for (TngDmField field : fields) {
				field.setValue(rs.getString(field.getName()));
			}
			setChanged(false);
			return true;
		}
		finally {
			conn.close(ps);
		}
	}

	// XX=? AND ... pre stlpce primarneho kluca
	private String getPrimaryWhere() {
		String where = "";
		for (TngDmField field : getPrimaryFields()) {
			where += (where.isEmpty() ? "" : " AND ") + field.getName() + "=?";
		}
		return where;
	}

	private void setChanged(boolean changed) {
		for (TngDmField field : fields) {
			field.setChanged(changed);
		}
	}

	private static void execute(TngConnection conn, String sql, Object... values) throws Exception {
		PreparedStatement ps = prepare(conn, sql, values);
		try {
			ps.executeUpdate();
		}
		finally {
			conn.close(ps);
		}
	}

	private static PreparedStatement prepare(TngConnection conn, String sql, Object... values) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}
}
