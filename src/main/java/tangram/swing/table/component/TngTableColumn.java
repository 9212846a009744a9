package tangram.swing.table.component;

import java.awt.Color;

import tangram.swing.table.visualizer.TngTableVisualizer;

/**
 * Column of a table. While a cell is drawn it carries the cell's value: the model sets renderValue,
 * prepareRender turns it into renderString (and a colour), and that is drawn.
 */
public class TngTableColumn {

  /** Title of the column. */
  public String title;
  /** Name of the column (unique in the table), looked up by findByName. */
  public String name;
  /** Type of the column's values. */
  public TngTableColumnType type;
  /** Value of the cell being drawn. */
  public Object renderValue;
  /** Text of the cell being drawn, null = empty cell. */
  public String renderString;
  /** Text colour of the cell being drawn, null = the row's. */
  public Color foregroundColor;
  /** The rows may be ordered by this column. */
  public boolean canOrdered = true;

  protected TngTableVisualizer visualizer;

  /** Column named by its title, values shown as text. */
  public TngTableColumn(String title) {
    this(title, title, new TngTableVisualizer());
  }

  public TngTableColumn(String title, String name) {
    this(title, name, new TngTableVisualizer());
  }

  public TngTableColumn(String title, TngTableVisualizer visualizer) {
    this(title, title, visualizer);
  }

  protected TngTableColumn(String title, String name, TngTableVisualizer visualizer) {
    this.title = title;
    this.name = name;
    this.visualizer = visualizer;
    this.type = visualizer.getType();
  }

  public TngTableVisualizer getVisualizer() {
    return visualizer;
  }

  /**
   * Turns renderValue into renderString through the visualizer and resets foregroundColor.
   * Descendants may change both after calling this.
   */
  public void prepareRender() {
    foregroundColor = null;
    renderString = visualizer.render(renderValue);
  }

  /** @return index of the column with the name, -1 when there is none */
  public static int findByName(TngTableColumn[] columns, String name) {
    if (columns == null || name == null)
      return -1;
    for (int i = 0; i < columns.length; i++)
      if (name.equals(columns[i].name))
        return i;
    return -1;
  }
}
