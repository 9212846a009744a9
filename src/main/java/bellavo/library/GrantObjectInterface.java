package bellavo.library;

/**
 * A panel with a grid of SEL/INS/UPD/DEL privilege columns that ToolbarGrantObject drives.
 */
public interface GrantObjectInterface {

  /**
   * Sets or clears the privilege of the given grid column on all marked rows.
   * @param column grid column of the privilege
   */
  void clickColPriv(int column);

  /**
   * @return grid column of the SELECT privilege; INSERT, UPDATE and DELETE follow it
   */
  int getPrivsMove();

  /**
   * Sets all privileges on all marked rows.
   */
  void clickRowPrivMultiple();
}
