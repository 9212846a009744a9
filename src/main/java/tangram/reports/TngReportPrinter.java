/*
 * Prints a filled JasperReports report to a printer through the AWT print API. Callers build it
 * with a report, call setData with a printer name, a 1-based page range, the number of copies and
 * a dialog flag, may call setWorker, and then call printPages. printPages normalises the range,
 * picks the print service, and builds a Book whose pages all use this object's print callback with
 * one page format sized to the report. It then runs the job. print shifts each requested index by
 * the range offset, draws that report page through a Graphics2D exporter and reports progress to
 * the worker.
 */
package tangram.reports;

import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;

import sun.awt.windows.WPrinterJob;

import tangram.exception.TngException;
import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.swing.panel.TngProgressableWorker;

public class TngReportPrinter implements Printable
{
	private JasperReportsContext jasperReportsContext;
	private JasperPrint jasperPrint;
	private PrintService printService;
	private TngProgressableWorker worker;
	private PrinterJob printerJob;
	private String printerName;
	/**
	 * setData stores a 1-based range; after checkPageRange both values are 0-based report indices.
	 * A value of zero or less stands for the first or last page.
	 */
	private int firstPageIndex, lastPageIndex, copies;
	private boolean showPrintDialog;
	/**
	 * Added to each page index the print system asks for, so book page 0 maps to the first page of
	 * the range; it is set only when no dialog is shown.
	 */
	private int offset;
	/**
	 * From-page, to-page and page count read from the Windows print job after the dialog. A value
	 * of -1 means they were not read, and progress then shows the plain page-number message.
	 */
	private int pagesCountWin = -1, pageFromWin = -1, pageToWin = -1;
	
	public TngReportPrinter(JasperPrint jasperPrint) throws JRException
	{
		this.jasperPrint = jasperPrint;
		jasperReportsContext = DefaultJasperReportsContext.getInstance();
	}
	
	public void setData(String printerName, int firstPageIndex, int lastPageIndex,
						int copies, boolean showPrintDialog)
	{
		this.printerName = printerName;
		this.firstPageIndex = firstPageIndex;
		this.lastPageIndex = lastPageIndex;
		this.copies = copies;
		this.showPrintDialog = showPrintDialog;
	}
	
	public void setWorker(TngProgressableWorker worker)
	{
		this.worker = worker;
	}
	
	private void updateProgress(int pageIndex)
	{
		if (worker != null)
		{
			if (pagesCountWin != -1 && pageFromWin != -1 && pageToWin != -1)
			{
				// Example: pageFromWin 3 and pageIndex 2 give actualPage 2 + 2 - 3 = 1, the first
				// page of the chosen range.
				int actualPage = pageIndex + 2 - pageFromWin;
				worker.setProgressValue(actualPage);
				worker.setProgressStatus(Nat.x("Tla\u010D strany %1/%2", actualPage, pagesCountWin));
			}
			else
				worker.setProgressStatus(Nat.x("Tla\u010D strany %1", pageIndex + 1));
		}
	}
	
	public boolean printPages() throws Exception
	{
		checkPageRange();
		printService = getPrintService(printerName);
		printerJob = PrinterJob.getPrinterJob();
		printerJob.setPrintService((printService == null) ? printerJob.getPrintService() : printService);
		printerJob.setCopies(copies);
		printerJob.setJobName("Tangram - " + jasperPrint.getName());
		PageFormat pageFormat = setPageFormat(printerJob);
		Book book = new Book();
		// Every report page is appended, whatever the range; print cuts off pages outside the
		// range using offset and lastPageIndex.
		book.append(this, pageFormat, jasperPrint.getPages().size());
		printerJob.setPageable(book);
		// A cancelled dialog returns false and nothing is printed.
		if (showPrintDialog && !printerJob.printDialog())
			return false;
		// Only the Windows job exposes the range chosen in the dialog; for example, pages 2 to 4
		// give a progress maximum of 3.
		if (printerJob instanceof WPrinterJob)
		{
			WPrinterJob printerJobW = (WPrinterJob) printerJob;
			pageFromWin = printerJobW.getFromPageAttrib();
			pageToWin = printerJobW.getToPageAttrib();
			pagesCountWin = pageToWin - pageFromWin + 1;
			if (worker != null)
				worker.setProgressMax(pagesCountWin);
		}
		printerJob.print();
		return true;
	}
	
	private void checkPageRange() throws Exception
	{
		int pagesCount = jasperPrint.getPages().size();
		if (showPrintDialog)
		{
			// With the dialog, the whole report is offered and the dialog chooses the range.
			firstPageIndex = 1;
			lastPageIndex = pagesCount;
		}
		if (firstPageIndex <= 0)
			firstPageIndex = 1;
		if (lastPageIndex <= 0)
			lastPageIndex = pagesCount;
		// Example: with 5 pages, a range of 2 and 0 becomes 2 to 5, then indices 1 to 4 with
		// offset 1. Ranges of 4 to 3 or 1 to 6 throw.
		if (firstPageIndex > lastPageIndex || lastPageIndex > pagesCount)
			throw new TngException(Nat.x("Nespr\u00E1vny rozsah str\u00E1n: %1 - %2, po\u010Det str\u00E1n: %3",
										 firstPageIndex, lastPageIndex, pagesCount));
		firstPageIndex--;
		lastPageIndex--;
		if (!showPrintDialog)
			offset = firstPageIndex;
	}
	
	private PageFormat setPageFormat(PrinterJob printerJob)
	{
		PageFormat pageFormat = printerJob.defaultPage();
		Paper paper = pageFormat.getPaper();
		int pageWidth = jasperPrint.getPageWidth();
		int pageHeight = jasperPrint.getPageHeight();
		switch (jasperPrint.getOrientationValue())
		{
			case LANDSCAPE:
				pageFormat.setOrientation(PageFormat.LANDSCAPE);
				// Paper is sized in portrait terms, so landscape swaps width and height. The
				// imageable area covers the whole sheet with no margins, which leaves the layout
				// to the report.
				paper.setSize(pageHeight, pageWidth);
				paper.setImageableArea(0, 0, pageHeight, pageWidth);
				break;
			default:
				pageFormat.setOrientation(PageFormat.PORTRAIT);
				paper.setSize(pageWidth, pageHeight);
				paper.setImageableArea(0, 0, pageWidth, pageHeight);
				break;
		}
		pageFormat.setPaper(paper);
		return pageFormat;
	}

	@Override
	@SuppressWarnings("deprecation")
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		// Thread.interrupted clears the flag and aborts the job with an exception, so an interrupt
		// of the printing thread stops printing between pages.
		if (Thread.interrupted())
			throw new PrinterException("Current thread interrupted.");
		pageIndex += offset;
		if (pageIndex >= 0 && pageIndex < jasperPrint.getPages().size())
		{
			// Without the dialog, the job ends after the last page of the range, because the book
			// holds all report pages.
			if (!showPrintDialog && pageIndex > lastPageIndex)
				return NO_SUCH_PAGE;
			// Progress gets the unshifted book index.
			updateProgress(pageIndex - offset);
			try
			{
				JRGraphics2DExporter exporter = new JRGraphics2DExporter(jasperReportsContext);
				
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, graphics);
				// The exporter draws only this one page onto the printer's graphics.
				exporter.setParameter(JRExporterParameter.PAGE_INDEX, pageIndex);
				exporter.exportReport();
			}
			catch (JRException e)
			{
				throw new PrinterException(e.getMessage());
			}
			return PAGE_EXISTS;
		}
		return NO_SUCH_PAGE;
	}
	
	
	/*
	 * Ziskaj danu alebo predvolenu tlaciaren.
	 * 
	 * @param printerName Meno zoznamu tlaciarni v OS (alebo null ziskania defaultnej)
	 * @return Objekt tlaciarni alebo vynimka ak nebola najdena
	 */
	public static PrintService getPrintService(String printerName) throws Exception
	{
		// Unlike findPrintService, a missing printer raises an exception whose message either
		// names the printer or says no default was found.
		PrintService printService = TngReportPrinter.findPrintService(printerName);
		if (printService == null)
			if (TngUtilities.isEmpty(printerName))
				throw new Exception(Nat.x("Nebola zisten\u00E1 \u017Eiadna predvolen\u00E1 tla\u010Diare\u0148"));
			else
				throw new Exception(Nat.x("Tla\u010Diare\u0148 %1 nebola n\u00E1jden\u00E1", printerName));
		return printService;
	}
	
	/*
	 * Ziskaj danu alebo predvolenu tlaciaren
	 * 
	 * @param printerName Meno zoznamu tlaciarni v OS (alebo null ziskania defaultnej)
	 * @return Objekt tlaciarni alebo null, ak nebola najdena
	 */
	public static PrintService findPrintService(String printerName)
	{
		// An empty or null name asks for the system default, which may be null.
		if (TngUtilities.isEmpty(printerName))
			return PrintServiceLookup.lookupDefaultPrintService();
		else
		{
			PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
			// Names match ignoring case, and the first match wins.
			for(int i = 0; i < services.length; i++)
				if (services[i].getName().equalsIgnoreCase(printerName))
					return services[i];
		}
		return null;
	}
	
	/*
	 * Ziskaj pole tlaciarni z OS. Prva polozka oznacuje predvolenu tlaciaren v systeme.
	 * 
	 * @return Pole stringov tlaciarni
	 */
	public static String[] getPrinters()
	{
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		String[] printers = new String[services.length + 1];
		// Slot 0 is a localized label, not a service name, so lookup entry i sits at i + 1.
		printers[0] = Nat.x("Predvolen\u00E1 v syst\u00E9me");
		for(int i = 0; i < services.length; i++)
			printers[i + 1] = services[i].getName();
		return printers;
	}
}
