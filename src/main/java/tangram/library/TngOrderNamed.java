package tangram.library;

/**
 * Named order: a name for the user and an ORDER BY list, e.g. "A ASC,B DESC".
 */
public class TngOrderNamed {

  private String name;
  private String order;

  /**
   * @param name text shown to the user
   * @param order ORDER BY list
   */
  public TngOrderNamed(String name, String order) {
    this.name = name;
    this.order = order;
  }

  public String getName() {
    return name;
  }

  public String getOrder() {
    return order;
  }

  /** Combo boxes show the name. */
  @Override
  public String toString() {
    return name;
  }

  /**
   * @return index of the first element whose order equals order, -1 when there is none
   */
  public static int find(TngOrderNamed[] orders, String order) {
    if (orders == null || order == null)
      return -1;
    for (int i = 0; i < orders.length; i++)
      if (order.equals(orders[i].order))
        return i;
    return -1;
  }
}
