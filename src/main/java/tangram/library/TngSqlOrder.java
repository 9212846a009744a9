package tangram.library;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of an SQL ORDER BY list: its SQL expression, a name for the user and the direction.
 */
public class TngSqlOrder
{
  public String sqlName;
  public String userName;
  public boolean asc = true;

  public TngSqlOrder()
  {
  }

  public TngSqlOrder(String sqlName, String userName, boolean asc)
  {
    this.sqlName = sqlName;
    this.userName = userName;
    this.asc = asc;
  }

  /**
   * Splits an ORDER BY list such as "A ASC,NVL(B,0) DESC,C" into its columns; a column without
   * direction is ascending. The user name of each column is its SQL expression.
   */
  public static TngSqlOrder[] analyzeOrder(String order)
  {
    List<TngSqlOrder> orders = new ArrayList<TngSqlOrder>();
    if (TngUtilities.isEmpty(order))
      return new TngSqlOrder[0];
    int depth = 0, start = 0;
    for (int i = 0; i <= order.length(); i++)
    {
      char c = (i == order.length()) ? ',' : order.charAt(i);
      if (c == '(')
        depth++;
      else if (c == ')')
        depth--;
      else if (c == ',' && depth == 0)
      {
        String column = order.substring(start, i).trim();
        start = i + 1;
        if (column.length() == 0)
          continue;
        String upper = column.toUpperCase();
        boolean asc = !upper.endsWith(" DESC");
        if (!asc || upper.endsWith(" ASC"))
          column = column.substring(0, column.lastIndexOf(' ')).trim();
        orders.add(new TngSqlOrder(column, column, asc));
      }
    }
    return orders.toArray(new TngSqlOrder[orders.size()]);
  }

  /**
   * @return the ORDER BY list of the columns, e.g. "A ASC,B DESC"
   */
  public static String syntetizeOrder(TngSqlOrder[] orders)
  {
    StringBuilder sb = new StringBuilder();
    for (TngSqlOrder o : orders)
    {
      if (sb.length() > 0)
        sb.append(',');
      sb.append(o.sqlName).append(o.asc ? " ASC" : " DESC");
    }
    return sb.toString();
  }
}
