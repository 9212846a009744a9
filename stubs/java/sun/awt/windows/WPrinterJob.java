// Stand-in for the Windows-only JDK class sun.awt.windows.WPrinterJob, which this JDK lacks: only the two
// getters TngReportPrinter calls. No printer job is one, so TngReportPrinter's Windows branch is never taken.
package sun.awt.windows;

/** The page range chosen in the Windows print dialog. */
public interface WPrinterJob {

  int getFromPageAttrib();

  int getToPageAttrib();
}
