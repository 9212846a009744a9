package tangram.library;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.Set;

import tangram.interfaces.TngMnemonicable;

/**
 * Mnemoniky komponentov: mnemonicContainer priradí komponentom kontajnera rôzne písmená ich textov.
 */
public final class TngMnemonicController
{
  private TngMnemonicController()
  {
  }

  /**
   * Po zmene textu zruší mnemoniku, ktorej písmeno v novom texte nie je, aby sa priradila znova.
   * Komponent sa nevolá späť cez setText.
   * @param component komponent
   * @param text nový text komponentu
   */
  public static void setText(TngMnemonicable component, String text)
  {
    int mnemonic = component.getDisplayedMnemonic();
    if(mnemonic > 0 && (text == null || text.toUpperCase().indexOf(mnemonic) < 0))
      component.setDisplayedMnemonic(0);
  }

  /**
   * @param text uložený text komponentu
   * @return text, ktorý komponent zobrazuje
   */
  public static String getText(String text)
  {
    return text;
  }

  /**
   * Priradí komponentom kontajnera, ktoré ešte nemajú mnemoniku, každému iné písmeno ich textu.
   * @param container kontajner, ktorý sa prechádza aj s potomkami
   */
  public static void mnemonicContainer(Container container)
  {
    Set<Integer> used = new HashSet<Integer>();
    collectUsed(container, used);
    resolve(container, used);
  }

  private static void collectUsed(Container container, Set<Integer> used)
  {
    for(Component c : container.getComponents())
    {
      if(c instanceof TngMnemonicable && ((TngMnemonicable)c).getDisplayedMnemonic() > 0)
        used.add(((TngMnemonicable)c).getDisplayedMnemonic());
      if(c instanceof Container)
        collectUsed((Container)c, used);
    }
  }

  private static void resolve(Container container, Set<Integer> used)
  {
    for(Component c : container.getComponents())
    {
      if(c instanceof TngMnemonicable && c.isVisible())
      {
        String text = ((TngMnemonicable)c).getTextToResolve();
        for(int i = 0; text != null && i < text.length(); i++)
        {
          char ch = Character.toUpperCase(text.charAt(i));
          if(ch >= 'A' && ch <= 'Z' && used.add((int)ch))
          {
            ((TngMnemonicable)c).setDisplayedMnemonic(ch);
            break;
          }
        }
      }
      if(c instanceof Container)
        resolve((Container)c, used);
    }
  }
}
