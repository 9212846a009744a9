// Stand-in for a printer and the system's print spooler, which these machines lack: a javax.print print
// service, the default one, registered through META-INF/services/javax.print.PrintServiceLookup. The JDK's
// PrinterJob hands it the job's pages; it draws each printed page (each copy) into a PNG file in the folder
// named by the system property "standin.printer.dir" (default target/printer).
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Lookup of the stand-in printer: one print service, which is also the default.
 */
public class PrinterStandin extends PrintServiceLookup {

  static final PrintService SERVICE = new Service();
  /** Resolution of the PNG pages (a PageFormat unit is 1/72 inch). */
  private static final int DPI = 144;
  private static final DocFlavor[] FLAVORS = { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };
  private static final AtomicInteger JOBS = new AtomicInteger();

  @Override
  public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
    // The attribute set is ignored here; only the flavor filters, so a lookup that also names
    // attributes still gets this one service.
    return flavor == null || SERVICE.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
  }

  @Override
  public PrintService[] getPrintServices() {
    return new PrintService[] { SERVICE };
  }

  @Override
  public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
    return new MultiDocPrintService[0];
  }

  @Override
  public PrintService getDefaultPrintService() {
    return SERVICE;
  }

  /** The printer: it takes Pageable and Printable documents, copies and page ranges. */
  private static final class Service implements PrintService {

    @Override
    public String getName() {
      return "Standin PNG printer";
    }

    @Override
    public DocPrintJob createPrintJob() {
      return new Job();
    }

    @Override
    public PrintServiceAttributeSet getAttributes() {
      PrintServiceAttributeSet set = new HashPrintServiceAttributeSet();
      set.add(new PrinterName(getName(), null));
      set.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
      return set;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
      return (T) getAttributes().get(category);
    }

    @Override
    public DocFlavor[] getSupportedDocFlavors() {
      return FLAVORS.clone();
    }

    @Override
    public boolean isDocFlavorSupported(DocFlavor flavor) {
      return FLAVORS[0].equals(flavor) || FLAVORS[1].equals(flavor);
    }

    @Override
    public Class<?>[] getSupportedAttributeCategories() {
      return new Class<?>[] { Copies.class, JobName.class, PageRanges.class };
    }

    @Override
    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
      return category == Copies.class || category == JobName.class || category == PageRanges.class;
    }

    @Override
    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
      if (category == Copies.class)
        return new Copies(1);
      if (category == JobName.class)
        return new JobName("job", null);
      if (category == PageRanges.class)
        return new PageRanges(1, Integer.MAX_VALUE);
      return null;
    }

    @Override
    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
      if (category == Copies.class)
        return new CopiesSupported(1, 999);
      if (category == PageRanges.class)
        return new PageRanges[] { new PageRanges(1, Integer.MAX_VALUE) };
      return null;
    }

    @Override
    public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
      // Only the category is checked, not the value: Copies(5000) counts as supported here,
      // although getSupportedAttributeValues offers 1 to 999.
      return isAttributeCategorySupported(attribute.getCategory());
    }

    @Override
    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
      return null;
    }

    @Override
    public ServiceUIFactory getServiceUIFactory() {
      return null;
    }

    @Override
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    @Override
    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }
  }

  /** One print job: its pages become PNG files "<job>-<n>-c<copy>-p<page>.png". */
  private static final class Job implements DocPrintJob {

    @Override
    public PrintService getPrintService() {
      return SERVICE;
    }

    @Override
    public PrintJobAttributeSet getAttributes() {
      // A new empty set on each call; unlike a job of a real service, it never reports the job's
      // name or state back.
      return new HashPrintJobAttributeSet();
    }

    @Override
    public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
      try {
        Pageable pageable;
        if (doc.getPrintData() instanceof Pageable p) {
          pageable = p;
        } else {
          Book book = new Book();
          book.append((Printable) doc.getPrintData(), new PageFormat(), Integer.MAX_VALUE);
          pageable = book;
        }
        Copies copies = (Copies) attributes.get(Copies.class);
        PageRanges ranges = (PageRanges) attributes.get(PageRanges.class);
        JobName name = (JobName) attributes.get(JobName.class);
        File dir = new File(System.getProperty("standin.printer.dir", "target/printer"));
        dir.mkdirs();
        String prefix = (name == null ? "job" : name.getValue().replaceAll("(?U)[^\\w.-]+", "_")) + "-" + System.currentTimeMillis() + "-"
            + JOBS.incrementAndGet();
        for (int copy = 1; copy <= (copies == null ? 1 : copies.getValue()); copy++) {
          for (int page = 0; page < pageable.getNumberOfPages() || pageable.getNumberOfPages() == Pageable.UNKNOWN_NUMBER_OF_PAGES; page++) {
            if (ranges != null && !ranges.contains(page + 1))
              continue;
            PageFormat format = pageable.getPageFormat(page);
            BufferedImage image = new BufferedImage((int) Math.ceil(format.getWidth() * DPI / 72), (int) Math.ceil(format.getHeight() * DPI / 72),
                BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.scale(DPI / 72.0, DPI / 72.0);
            boolean printed = pageable.getPrintable(page).print(g, format, page) == Printable.PAGE_EXISTS;
            g.dispose();
            if (!printed)
              break;
            ImageIO.write(image, "png", new File(dir, prefix + "-c" + copy + "-p" + (page + 1) + ".png"));
          }
        }
      } catch (Exception e) {
        throw new PrintException(e);
      }
    }

    @Override
    public void addPrintJobListener(PrintJobListener listener) {
    }

    @Override
    public void removePrintJobListener(PrintJobListener listener) {
    }

    @Override
    public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
    }

    @Override
    public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
    }
  }
}
