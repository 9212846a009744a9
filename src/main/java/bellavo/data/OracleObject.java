package bellavo.data;

/**
 * Kinds of Oracle objects the program exports.
 */
public class OracleObject {

  /** typ objektu */
  public enum OracleType {
    ROLE, USER
  }
}
