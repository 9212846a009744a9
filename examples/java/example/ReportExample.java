package example;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.reports.TngReportViewerCis;
import tangram.swing.TngSwing;
import tangram.swing.mdi.TngMdiMain;

/**
 * Príklad zostáv frameworku: zostava číselníka v okne.
 * Spustenie: java -cp target/bellavo.jar example.ReportExample url používateľ heslo tabuľka popis
 * (tabuľka číselníka so stĺpcami XX a NAZOV; uložené parametre v tabuľke TNGVAR; zostavy v reports/).
 */
public class ReportExample
{
  public static void main(final String[] args)
  {
    TngSwing.initialize("ReportExample", args);
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          TngConnection conn = new TngConnection(args[0], args[1], args[2]);
          conn.connect();
          TngMdiMain main = new TngMdiMain();
          TngSwing.mainWindow = main;
          main.setTitle(Nat.x("Tlačová zostava"));
          main.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          main.setSize(1024, 720);
          TngSwing.windowCenter(main);
          main.setVisible(true);

          TngReportViewerCis viewer = new TngReportViewerCis(true);
          viewer.setData(conn, args[3], args[4]);
          viewer.setTitle(args[4]);
          main.openChild(viewer);
        }
        catch(Exception e)
        {
          TngSwing.exceptionShow(e);
          System.exit(1);
        }
      }
    });
  }
}
