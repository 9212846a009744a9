package tangram.library;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Základ vyrovnávacích pamätí riadkov databázových tabuliek: verejné polia potomka sú stĺpce
 * tabuľky getTableName() (pole defaultTablespace je stĺpec DEFAULT_TABLESPACE), stĺpec
 * getPrimaryKey() je jej primárny kľúč. Zápisy nepotvrdzujú transakciu.
 */
public abstract class TngBuffer
{
  /** @return meno tabuľky aj so schémou */
  public abstract String getTableName();

  /** @return stĺpec primárneho kľúča */
  protected abstract String getPrimaryKey();

  /**
   * Načíta všetky riadky tabuľky vzoru.
   * @param where podmienka aj so slovom WHERE alebo ""
   * @param orderBy triedenie aj so slovom ORDER BY alebo ""
   * @return nové vyrovnávacie pamäte triedy vzoru
   */
  @SuppressWarnings("unchecked")
  public static <T extends TngBuffer> List<T> loadAll(TngConnection conn, T template, String where, String orderBy) throws Exception
  {
    List<T> list = new ArrayList<T>();
    PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + template.getTableName() + " " + where + " " + orderBy);
    try
    {
      ResultSet rs = ps.executeQuery();
      while(rs.next())
      {
        TngBuffer record = template.getClass().getDeclaredConstructor().newInstance();
        record.read(rs);
        list.add((T)record);
      }
    }
    finally
    {
      conn.close(ps);
    }
    return list;
  }

  /**
   * Načíta riadok s daným primárnym kľúčom.
   * @return false ak taký riadok nie je
   */
  public boolean loadOneByPrimaryKey(TngConnection conn, String key) throws Exception
  {
    return load(conn, "WHERE " + getPrimaryKey() + "=?", key);
  }

  /**
   * Načíta prvý riadok, ktorý spĺňa podmienku s parametrami.
   * @return false ak taký riadok nie je
   */
  protected boolean load(TngConnection conn, String where, Object... values) throws Exception
  {
    PreparedStatement ps = prepare(conn, "SELECT * FROM " + getTableName() + " " + where, values);
    try
    {
      ResultSet rs = ps.executeQuery();
      if(!rs.next())
        return false;
      read(rs);
      return true;
    }
    finally
    {
      conn.close(ps);
    }
  }

  public boolean insert(TngConnection conn) throws Exception
  {
    List<Field> fields = getColumns();
    StringBuilder names = new StringBuilder(), marks = new StringBuilder();
    Object[] values = new Object[fields.size()];
    for(int i = 0; i < values.length; i++)
    {
      names.append(i == 0 ? "" : ",").append(column(fields.get(i)));
      marks.append(i == 0 ? "?" : ",?");
      values[i] = fields.get(i).get(this);
    }
    return execute(conn, "INSERT INTO " + getTableName() + "(" + names + ") VALUES (" + marks + ")", values) == 1;
  }

  /**
   * Prepíše riadok s primárnym kľúčom primaryKeyValues[0] hodnotami polí.
   */
  public boolean update(TngConnection conn, String[] primaryKeyValues) throws Exception
  {
    List<Field> fields = getColumns();
    StringBuilder set = new StringBuilder();
    Object[] values = new Object[fields.size() + 1];
    for(int i = 0; i < fields.size(); i++)
    {
      set.append(i == 0 ? "" : ",").append(column(fields.get(i))).append("=?");
      values[i] = fields.get(i).get(this);
    }
    values[fields.size()] = primaryKeyValues[0];
    return execute(conn, "UPDATE " + getTableName() + " SET " + set + " WHERE " + getPrimaryKey() + "=?", values) == 1;
  }

  public void deleteOneByPrimaryKey(TngConnection conn, String key) throws Exception
  {
    execute(conn, "DELETE FROM " + getTableName() + " WHERE " + getPrimaryKey() + "=?", key);
  }

  /**
   * Zmaže riadky podľa podmienky.
   * @param where podmienka aj so slovom WHERE
   */
  public void delete(TngConnection conn, String where) throws Exception
  {
    execute(conn, "DELETE FROM " + getTableName() + " " + where);
  }

  private static int execute(TngConnection conn, String sql, Object... values) throws Exception
  {
    PreparedStatement ps = prepare(conn, sql, values);
    try
    {
      return ps.executeUpdate();
    }
    finally
    {
      conn.close(ps);
    }
  }

  private static PreparedStatement prepare(TngConnection conn, String sql, Object... values) throws Exception
  {
    PreparedStatement ps = conn.prepareStatement(sql);
    for(int i = 0; i < values.length; i++)
      ps.setObject(i + 1, values[i]);
    return ps;
  }

  private void read(ResultSet rs) throws Exception
  {
    for(Field f : getColumns())
      f.set(this, rs.getObject(column(f), f.getType()));
  }

  // stlpec pola: defaultTablespace -> default_Tablespace (mena stlpcov nezavisia od velkosti pismen)
  private static String column(Field f)
  {
    return f.getName().replaceAll("([a-z])([A-Z])", "$1_$2");
  }

  private List<Field> getColumns()
  {
    List<Field> fields = new ArrayList<Field>();
    for(Field f : getClass().getFields())
      if(!Modifier.isStatic(f.getModifiers()))
        fields.add(f);
    return fields;
  }
}
