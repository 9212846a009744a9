package tangram.library;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

/**
 * Prepojenie hodnotových polí s ich popismi.
 */
public final class TngValueController
{
  private TngValueController()
  {
  }

  /**
   * Poliam, ktoré majú popis (JLabel.setLabelFor) a nemajú meno, nastaví ako meno text popisu,
   * aby ich hlásenia mohli pole pomenovať.
   * @param container kontajner, ktorý sa prechádza aj s potomkami
   */
  public static void valueLabelForContainer(Container container)
  {
    for(Component c : container.getComponents())
    {
      if(c instanceof JLabel)
      {
        Component field = ((JLabel)c).getLabelFor();
        String text = ((JLabel)c).getText();
        if(field != null && field.getName() == null && text != null)
          field.setName(text.replaceAll("<[^>]*>", "").replaceAll(":\\s*$", "").trim());
      }
      else if(c instanceof Container)
        valueLabelForContainer((Container)c);
    }
  }
}
