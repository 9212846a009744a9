package tangram.library;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Store of {@link TngParams} in a database table with the columns KLUC, HODNOTA and UZIVATEL
 * (e.g. TNGVAR): one row per value, KLUC = root key + "/" + path of the value, kept per database
 * user (UZIVATEL = USER).
 */
public class TngParamsAccessorSql
{
  private String table;
  private TngConnection conn;

  public void setTable(String table)
  {
    this.table = table;
  }

  public void setConnection(TngConnection conn)
  {
    this.conn = conn;
  }

  // podmienka na riadky parametrov s danym korenom (parametre nastavi setWhere)
  private static final String WHERE = " WHERE uzivatel=user AND (kluc=? OR SUBSTR(kluc,1,?)=?)";

  private void setWhere(PreparedStatement st, String key) throws Exception
  {
    st.setString(1, key);
    st.setInt(2, key.length() + 1);
    st.setString(3, key + "/");
  }

  /**
   * Sets into params the values stored under key.
   */
  void load(String key, TngParams params) throws Exception
  {
    PreparedStatement st = null;
    try
    {
      st = conn.prepareStatement("SELECT kluc,hodnota FROM " + table + WHERE);
      setWhere(st, key);
      ResultSet rs = st.executeQuery();
      while (rs.next())
      {
        String kluc = rs.getString(1);
        if (kluc.length() > key.length())
          params.setString(kluc.substring(key.length() + 1), rs.getString(2));
      }
    }
    finally
    {
      conn.close(st);
    }
  }

  /**
   * Replaces the rows stored under key by the values of params, in one transaction.
   */
  void save(String key, TngParams params) throws Exception
  {
    PreparedStatement st = null;
    try
    {
      st = conn.prepareStatement("DELETE FROM " + table + WHERE);
      setWhere(st, key);
      st.execute();
      conn.close(st);
      st = conn.prepareStatement("INSERT INTO " + table + "(kluc,hodnota,uzivatel) VALUES(?,?,user)");
      insert(st, key, params);
      conn.commit();
    }
    catch (Exception e)
    {
      conn.rollback();
      throw e;
    }
    finally
    {
      conn.close(st);
    }
  }

  private void insert(PreparedStatement st, String path, TngParams params) throws Exception
  {
    for (Map.Entry<String, Object> e : params.getParams().entrySet())
    {
      if (e.getValue() instanceof TngParams)
        insert(st, path + "/" + e.getKey(), (TngParams) e.getValue());
      else
      {
        st.setString(1, path + "/" + e.getKey());
        st.setString(2, (String) e.getValue());
        st.execute();
      }
    }
  }
}
