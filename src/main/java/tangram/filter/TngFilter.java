package tangram.filter;

/**
 * Helpers that build the SQL conditions of filter items and their descriptions.
 */
public final class TngFilter {

  private TngFilter() {
  }

  /**
   * Condition on a string column. Without wildcards it is {@code name='value'}; with * (any text)
   * or ? (one character) it is {@code name LIKE 'pattern' ESCAPE '\'}, where % and _ typed by the
   * user stay plain characters. Quotes in the value are doubled.
   * @param name SQL column or expression
   * @param value value typed by the user
   * @param ignoreCase compare UPPER(name) with the upper-cased value
   * @return the condition, or null for an empty value
   */
  public static String filterXstring(String name, String value, boolean ignoreCase) {
    if (value == null || value.length() == 0)
      return null;
    if (ignoreCase) {
      name = "UPPER(" + name + ")";
      value = value.toUpperCase();
    }
    value = value.replace("'", "''");
    if (value.indexOf('*') < 0 && value.indexOf('?') < 0)
      return name + "='" + value + "'";
    // % a _ zadane pouzivatelom su obycajne znaky, zastupne znaky su * a ?
    String pattern = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")
        .replace('*', '%').replace('?', '_');
    return name + " LIKE '" + pattern + "' ESCAPE '\\'";
  }

  /**
   * @param label text of the filter item
   * @param value value as shown to the user
   * @param ignoreCase as for filterXstring; the text is the same either way
   * @return "label: value", or null for an empty value
   */
  public static String filterDescriptionString(String label, String value, boolean ignoreCase) {
    if (value == null || value.length() == 0)
      return null;
    return label + ": " + value;
  }
}
