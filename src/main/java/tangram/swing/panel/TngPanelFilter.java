package tangram.swing.panel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;

import tangram.filter.TngFilterSet;
import tangram.filter.item.TngFilterItem;
import tangram.filter.visualizer.TngFilterVisualizer;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;

/**
 * Panel with the editors of a filter set: one row (label, editor) per item.
 * The values go into the items only through save().
 */
public class TngPanelFilter extends TngPanel
{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  private TngFilterSet filterSet;
  // editory v poradi poloziek filtra
  private List<TngFilterVisualizer> visualizers = new ArrayList<TngFilterVisualizer>();

  public TngPanelFilter()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
  }

  public void setFilterSet(TngFilterSet filterSet)
  {
    this.filterSet = filterSet;
  }

  public TngFilterSet getFilterSet()
  {
    return filterSet;
  }

  /**
   * Builds one row per filter item, showing the item's present value.
   */
  @SuppressWarnings("unchecked")
  public void populate()
  {
    removeAll();
    visualizers.clear();
    setTitle(filterSet.getLabel());
    int n = filterSet.size();
    for(int i = 0; i < n; i++)
    {
      TngFilterItem item = filterSet.get(i);
      TngFilterVisualizer visualizer = item.createFilterVisualizer();
      visualizer.setEditable(!item.isReadOnly());
      visualizer.setValue(item.getValue());
      visualizers.add(visualizer);

      JComponent component = visualizer.getComponent();
      TngLabel label = new TngLabel();
      label.setText(item.getLabel());
      label.setLabelFor(component);
      add(label, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
      add(component, new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    }
    // prazdny riadok na konci dostane zvysnu vysku, aby riadky ostali hore
    add(Box.createVerticalGlue(), new GridBagConstraints(0, n, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    TngSwing.setOptimalSize(this);
  }

  /** Copies the editors' values into the filter items. */
  @SuppressWarnings("unchecked")
  public void save()
  {
    for(int i = 0; i < visualizers.size(); i++)
      ((TngFilterItem) filterSet.get(i)).setValue(visualizers.get(i).getValue());
  }

  /** Shows the filter items' present values in the editors. */
  @SuppressWarnings("unchecked")
  public void refreshVizualizers()
  {
    for(int i = 0; i < visualizers.size(); i++)
      visualizers.get(i).setValue(filterSet.get(i).getValue());
  }
}
