package tangram.swing.mdi;

/**
 * Okno (dieťa) hlavného MDI okna {@link TngMdiMain}.
 */
public class TngMdiChild extends javax.swing.JInternalFrame
{
  public TngMdiChild()
  {
    // meniteľná veľkosť, zatvárateľné, maximalizovateľné, minimalizovateľné
    super("", true, true, true, true);
  }

  /**
   * Zatvorí okno tak ako tlačidlo zatvorenia v jeho titulku.
   */
  public void close()
  {
    doDefaultCloseAction();
  }
}
