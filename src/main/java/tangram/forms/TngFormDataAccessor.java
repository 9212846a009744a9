/*
 * Declares loading, saving, and key-based reading and writing of form values.
 */
package tangram.forms;

/**
 * Vrátí/mení hodnoty formulára
 *
 */
public interface TngFormDataAccessor {
  
  boolean loadData() throws Exception;
  
  boolean saveData() throws Exception;
  
  String getValue(String key);
  
  void setValue(String key, String value);
}
