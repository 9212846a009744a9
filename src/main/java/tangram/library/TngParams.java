package tangram.library;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Hierarchical parameters: text values and nested parameters by key. A path "a/b/c" reaches the
 * value c of the nested parameters a/b. The root key names the parameters in their store (see
 * {@link TngParamsAccessorSql}).
 */
public class TngParams implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;

  // kluc korena v ulozisku
  private String key;
  // hodnoty (String) a vnorene parametre (TngParams) tejto urovne
  private Hashtable<String, Object> params = new Hashtable<String, Object>();
  private transient TngParamsAccessorSql accessor;

  public TngParams()
  {
  }

  /**
   * @param key key of the parameters in their store
   */
  public TngParams(String key)
  {
    this.key = key;
  }

  public void setAccessor(TngParamsAccessorSql accessor)
  {
    this.accessor = accessor;
  }

  /** Replaces the values by those in the store. */
  public void load() throws Exception
  {
    params.clear();
    accessor.load(key, this);
  }

  /** Replaces the stored values by these. */
  public void save() throws Exception
  {
    accessor.save(key, this);
  }

  /**
   * @return the values (String) and nested parameters (TngParams) of this level by key
   */
  public Hashtable<String, Object> getParams()
  {
    return params;
  }

  /**
   * @return the value at path, null when there is none
   */
  public String getString(String path)
  {
    int i = path.lastIndexOf('/');
    TngParams owner = (i < 0) ? this : find(path.substring(0, i));
    Object value = (owner == null) ? null : owner.params.get(path.substring(i + 1));
    return (value instanceof String) ? (String) value : null;
  }

  public int getInt(String path, int def)
  {
    String value = getString(path);
    return TngUtilities.isEmpty(value) ? def : Integer.parseInt(value.trim());
  }

  public boolean getBoolean(String path, boolean def)
  {
    String value = getString(path);
    return TngUtilities.isEmpty(value) ? def : Boolean.parseBoolean(value.trim());
  }

  /**
   * Sets the value at path, creating the nested parameters on the way; null removes it.
   */
  public void setString(String path, String value)
  {
    put(path, value);
  }

  public void setInt(String path, int value)
  {
    setString(path, String.valueOf(value));
  }

  public void setBoolean(String path, boolean value)
  {
    setString(path, String.valueOf(value));
  }

  /**
   * @return the nested parameters at path, created when missing; what is set in them is set in
   *         these parameters
   */
  public TngParams getSubParams(String path)
  {
    TngParams owner = this;
    for (String name : path.split("/"))
    {
      Object sub = owner.params.get(name);
      if (!(sub instanceof TngParams))
      {
        sub = new TngParams();
        owner.params.put(name, sub);
      }
      owner = (TngParams) sub;
    }
    return owner;
  }

  /**
   * @return a copy of the nested parameters at path (empty parameters when there are none)
   */
  public TngParams getSubParamsAsNew(String path)
  {
    TngParams sub = find(path);
    return (sub == null) ? new TngParams() : sub.copy();
  }

  /**
   * Puts a copy of sub at path; null removes the nested parameters there.
   */
  public void setSubParams(String path, TngParams sub)
  {
    put(path, (sub == null) ? null : sub.copy());
  }

  // hodnota alebo vnorene parametre na ceste; null ich odstrani
  private void put(String path, Object value)
  {
    int i = path.lastIndexOf('/');
    TngParams owner = (i < 0) ? this : getSubParams(path.substring(0, i));
    if (value == null)
      owner.params.remove(path.substring(i + 1));
    else
      owner.params.put(path.substring(i + 1), value);
  }

  /** Deep copy: changes of the copy leave these parameters unchanged. */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    TngParams clone = (TngParams) super.clone();
    clone.params = new Hashtable<String, Object>();
    for (Map.Entry<String, Object> e : params.entrySet())
      clone.params.put(e.getKey(), (e.getValue() instanceof TngParams) ? ((TngParams) e.getValue()).clone() : e.getValue());
    return clone;
  }

  private TngParams copy()
  {
    try
    {
      return (TngParams) clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  // vnorene parametre na ceste, null ak nie su
  private TngParams find(String path)
  {
    TngParams owner = this;
    for (String name : path.split("/"))
    {
      Object sub = owner.params.get(name);
      if (!(sub instanceof TngParams))
        return null;
      owner = (TngParams) sub;
    }
    return owner;
  }
}
