package tangram.swing.table.component;

import tangram.swing.table.visualizer.TngTableVisualizer;

/**
 * Table column filled from the SELECT of TngTableModelSql.
 */
public class TngTableColumnSql extends TngTableColumn {

  /** SQL column or expression, e.g. "ALL_USERS.USER_ID". */
  public String sqlName;
  /** Alias of the expression in the SELECT, null = none. */
  public String sqlAlias;

  public TngTableColumnSql(String title, String sqlName) {
    this(title, null, sqlName, new TngTableVisualizer());
  }

  public TngTableColumnSql(String title, String sqlName, TngTableVisualizer visualizer) {
    this(title, null, sqlName, visualizer);
  }

  /**
   * @param alias name of the expression in the SELECT list
   * @param sqlExpression SQL expression, e.g. a function call
   */
  public TngTableColumnSql(String title, String alias, String sqlExpression, TngTableVisualizer visualizer) {
    super(title, (alias != null) ? alias : sqlExpression, visualizer);
    this.sqlName = sqlExpression;
    this.sqlAlias = alias;
  }

  /** @return item of the SELECT list: the expression with its alias */
  public String getSqlSelectItem() {
    return (sqlAlias == null) ? sqlName : sqlName + " " + sqlAlias;
  }

  /** @return name to order by: the alias, else the expression */
  public String getSqlOrderName() {
    return (sqlAlias == null) ? sqlName : sqlAlias;
  }
}
