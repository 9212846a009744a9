package tangram.reports;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JViewport;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;

import tangram.library.TngUtilities;
import tangram.swing.component.TngLabel;
import tangram.swing.icon.TngIcon;

/**
 * Komponenta, ktora zobrazi stranu JasperPrint objektu. Strana sa
 * kresli pomocou Graphics2D exportera priamo na canvas komponenty.
 */
public class TngReportComponent extends TngLabel {
    // Stavy tejto komponenty
    private static final int STATUS_OK = 1;
    // Stavy tejto kompoenty
    private static final int STATUS_NO_PAGES = 2;
    // Stavy tejto kompoenty
    private static final int STATUS_ERROR = 3;

    // JasperPrint, z ktoreho zobrazujem stranu
    private JasperPrint jasperPrint;
    // Jasper exporter, pomocou ktoreho zobrazujem stranu
    private JRGraphics2DExporter exporter;
    // Index aktualnej strany
    private int pageIndex;
    // Zoom ratio aktualneho zobrazenia strany
    private float realZoom;
    // True pokial je zapnute roztiahnutie strany do vysky
    private boolean fitPage;
    // True pokial je zapnute roztiahnutie strany do sirky
    private boolean fitWidth;

    // Aktualny stav tejto komponenty
    private int status = STATUS_NO_PAGES;
    // Text s chybou pokial je stav tejto komponenty STATUS_ERROR
    private String pageError;

    /**
     * Normalny konstruktor komponenty
     */
    public TngReportComponent() {
        // A failure in any step is only printed. The component still exists, possibly without
        // status images.
        try {
            jbInit();

            // Inicializuje vnutorne premenne na default hodnoty
            clear();
            // Vytvori ikony statusov ako obrazky
            createStatusImages();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vymaze stranu a nastavi vnutorne parametre do defaultnej podoby
     */
    public void clear() {
        status = STATUS_NO_PAGES;
        jasperPrint = null;
        // 0.1 is also the lowest zoom setRealZoomRatio accepts. A pageIndex of -1 marks that no
        // page is selected.
        realZoom = .1f;
        pageIndex = -1;
        fitPage = false;
        fitWidth = false;
        pageError = null;
    }

    /**
     * Nastavi novy report, ktory sa vykresluje
     */
    public void loadReport(JasperPrint jrPrint) {
        // clear runs first so the status, error text and fit flags of the previous report do not
        // carry over. A null or empty report ends in STATUS_NO_PAGES. Nothing is resized or
        // repainted here.
        clear();
        jasperPrint = jrPrint;
        setPageIndex(0);
    }

    /**
     * Nastavi novy index strany
     */
    public void setPageIndex(int index) {
        // Keby list je prazdny, ukonci metodu s chybou
        if (hasPages()) {
            // An index out of range is ignored, and pageIndex and status keep their previous
            // values.
            if (index >= 0 && index < jasperPrint.getPages().size()) {
                pageIndex = index;
                status = STATUS_OK;
            }
        }
        else {
            // pageIndex is left as it was; only the status changes.
            status = STATUS_NO_PAGES;
        }
    }

    /**
     * Vrati true pokial JasperPrint obsahuje aspon jednu stranu
     */
    public boolean hasPages() {
        return jasperPrint != null && jasperPrint.getPages() != null && jasperPrint.getPages().size() > 0;
    }

    /**
     * Vrati nastaveny pocet stran
     */
    public int getPageCount() {
        return !hasPages() ? 0 : jasperPrint.getPages().size();
    }

    /**
     * Vrati aktualny index strany
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Vykresli stranu alebo chybu
     */
    public void paintComponent(Graphics g) {
        // Painting goes to a copy of the Graphics, so hints and colour set in paintPage do not
        // leak to the caller. The label's own painting is not called.
        Graphics2D grx = (Graphics2D) g.create();
        paintPage(grx);
        grx.dispose();
    }

    /**
     * Vykresli stranu alebo chybu
     */
    protected void paintPage(Graphics2D grx) {
        if (status != STATUS_OK) {
            paintPageError(grx);
            return;
        }

        try {
            // The exporter is created once and reused. reset drops the parameters of the previous
            // paint before the new ones are set.
            if (exporter == null) {
                exporter = getGraphics2DExporter();
            }
            else {
                exporter.reset();
            }

            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            // The exporter receives its own copy of the Graphics, released after the export.
            Graphics2D exportGrx = (Graphics2D) grx.create();
            exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, exportGrx);
            exporter.setParameter(JRExporterParameter.PAGE_INDEX, pageIndex);
            exporter.setParameter(JRGraphics2DExporterParameter.ZOOM_RATIO, new Float(realZoom));
            // The page is drawn 1 px in from the top left corner.
            exporter.setParameter(JRExporterParameter.OFFSET_X, 1);
            exporter.setParameter(JRExporterParameter.OFFSET_Y, 1);
            exporter.setParameter(JRExporterParameter.FILE_RESOLVER, null);

            exporter.exportReport();
            exportGrx.dispose();
        }
        catch (Exception e) {
            // On failure the status becomes STATUS_ERROR, so the next paint draws the error
            // instead of exporting again. refreshPage also resizes the component to the canvas
            // size. An exception without a message shows as "CHYBA: null".
            e.printStackTrace();
            status = STATUS_ERROR;
            pageError = "CHYBA: " + e.getMessage();
            refreshPage();
        }
    }

    /**
     * Vrati graphics2d exporter, ktory sa ma pouzit pri
     * vykresleni strany, napr. moze to byt PrinterGraphics2DExporter
     * pokial sa bude strana tlacit na tlaciaren
     */
    protected JRGraphics2DExporter getGraphics2DExporter() throws JRException {
        return new JRGraphics2DExporter();
    }

    /**
     * Vykresli chybovu stranku
     */
    protected void paintPageError(Graphics2D grx) {
        grx.setColor(Color.BLACK);
        grx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Zobrazi obrazok
        BufferedImage bi = images.get( new Integer(status));
        if (bi != null) {
            // The image is centred. When it is larger than the component the offset goes negative
            // and both sides are clipped. A width of 409 and an image 100 wide give x 154.
            int x = (getWidth() - bi.getWidth()) / 2;
            int y = (getHeight() - bi.getHeight()) / 2;
            grx.drawImage(bi, null,x,y);
        }

        // Pokial je text chyby, zobrazi ho
        if (status == STATUS_ERROR && pageError != null) {
            // The text is drawn at the left edge with baseline 30, independent of the image
            // position.
            grx.drawString(pageError, 0, 30);
        }
    }

    /**
     * Aktualizuje stranu, prekresli ju
     */
    protected void refreshPage() {
        Dimension dim = null;

        // Nastavi velkost
        if (hasPages() && status == STATUS_OK) {
            // The size follows the zoomed page, so 595x842 at zoom 0.5 gives 297x421. Equal
            // minimum, maximum and preferred sizes make a parent viewport use exactly this size.
            dim = new Dimension( (int) (jasperPrint.getPageWidth() * realZoom), (int) (jasperPrint.getPageHeight() * realZoom));
        }
        else {
            dim = new Dimension( (int) getPageCanvasWidth(), (int) getPageCanvasHeight());
        }

        setMaximumSize(dim);
        setMinimumSize(dim);
        setPreferredSize(dim);

        revalidate();
        repaint();
    }

    /**
     * Tato metoda sa vyvola po zmene velkosti komponenty, teda
     * sa to da vyuzit pre overenie zobrazenia strany, ak je v stave fitPage,
     * alebo fitWidth, tak to znamena ze sa ma znova prepocitat scale
     * zoom a vypocitat velkost, ktoru bude mat strana pri tejto podmienke
     */
    protected void componentResized() {
        // Only the zoom is recomputed here. setRealZoomRatio neither resizes nor repaints, so
        // refreshPage must follow for the new size to appear. fitPage wins when both flags are
        // set.
        if (fitPage)
            fitPage();
        else if (fitWidth)
            fitWidth();
    }

    /**
     * Roztiahne stranu tak, aby sa vošla do velkosti okna, zobrazenie strany sa nastavi
     * stavom fitPage
     */
    protected void fitPage() {
        if (status != STATUS_OK) return;

        fitPage = true;
        fitWidth = false;

        // The smaller ratio makes the whole page fit. A canvas of 389x292 and a page of 595x842
        // give 0.654 and 0.347, so the zoom is 0.347.
        float heightRatio = getPageCanvasHeight() / jasperPrint.getPageHeight();
        float widthRatio = getPageCanvasWidth() / jasperPrint.getPageWidth();

        setRealZoomRatio(heightRatio < widthRatio ? heightRatio : widthRatio);
    }

    /**
     * Roztiahne stranu tak, aby sa vošla do šírky okna, zobrazenie strany sa nastavi
     * stavom fitWidth
     */
    protected void fitWidth() {
        if (status != STATUS_OK) return;

        fitPage = false;
        fitWidth = true;

        // Nastavi novy zoom ratio
        setRealZoomRatio(getPageCanvasWidth() / jasperPrint.getPageWidth());
    }

    /**
     * Vrati sirku plochy, na ktoru sa zobrazuje strana
     */
    protected float getPageCanvasWidth() {
        // A 20 px margin is kept. The value comes from the component's own visible rectangle, so
        // it depends on what the parent currently shows.
        return (float) getVisibleRect().getWidth() - 20f;
    }

    /**
     * Vrati vysku plochy, na ktoru sa zobrazuje strana
     */
    protected float getPageCanvasHeight() {
        return (float) getVisibleRect().getHeight() - 20f;
    }

    /**
     * Nastavi novy zoom ratio a nastavi velkost strany podla zoom ratia
     */
    public void setZoomRatio(float newZoom) {
        // An explicit zoom ends both fit modes, so a later resize does not override it.
        fitPage = false;
        fitWidth = false;

        setRealZoomRatio(newZoom);
    }

    /**
     * Prida k aktualnemu zoomu zvolenu hodnotu
     */
    public void addZoomRatio(float addZoom) {
        // A negative value zooms out. Results below 0.1 are raised to 0.1, so 0.15 - 0.1 gives
        // 0.1.
        setZoomRatio(realZoom + addZoom);
    }

    /**
     * Nastavi novy zoom ratio
     */
    protected void setRealZoomRatio(float newZoom) {
        // Doplna hodnoty zoom ratia
        if (newZoom < .1f) newZoom = .1f;

        // Pokial sa novy zoom lisi od aktualneho, nastavi ho
        if (realZoom != newZoom) {
            // There is no upper bound. Only the field changes here, with no resize or repaint.
            realZoom = newZoom;
        }
    }

    /**
     * Inicializuje komponenty komponenty
     */
    private void jbInit() throws Exception {
        this.setSize(new Dimension(409, 312));
        this.setDoubleBuffered(true);
        this.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                compMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                compMouseReleased();
            }
        });
        this.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                compMouseDragged(evt);
            }
        });
    }

    // Pozicie mysi pri stlaceni mysi na komponente
    private int mouseDownX = 0;
    private int mouseDownY = 0;

    /**
     * Obsluzna metoda stlacenia mysi, zapamata si miesto stlacenia mysi
     */
    private void compMousePressed(MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        mouseDownX = evt.getX();
        mouseDownY = evt.getY();
    }

    /**
     * Obsluzna metoda tahania mysi, vypocita o kolko sa ma posunut komponenta a nastavi novu
     * pozicu
     */
    private void compMouseDragged(MouseEvent evt) {
        Container container = getParent();
        // Panning works only when the direct parent is a JViewport, as inside a JScrollPane.
        // Elsewhere a drag only changes the cursor.
        if (container instanceof JViewport) {
            JViewport viewport = (JViewport) container;
            Point point = viewport.getViewPosition();

            // Vypocita novu poziciu
            int newX = point.x - (evt.getX() - mouseDownX);
            int newY = point.y - (evt.getY() - mouseDownY);

            // Vypocita maximalne rozdiely poziccii
            int maxX = getWidth() - viewport.getWidth();
            int maxY = getHeight() - viewport.getHeight();

            // Doplna hodnoty pozicii
            if (newX < 0) {
                newX = 0;
            }
            if (newX > maxX) {
                newX = maxX;
            }
            if (newY < 0) {
                newY = 0;
            }
            if (newY > maxY) {
                newY = maxY;
            }

            // Nastavi novu poziciu
            viewport.setViewPosition(new Point(newX, newY));
        }
    }

    /**
     * Obsluzna metoda vypustenia mysi, nastavi kurzor na default
     */
    private void compMouseReleased() {
        setCursor(Cursor.getDefaultCursor());
    }

    // Mapa, v ktorej su ulozene obrazky statusov ako obrazok BufferedImage objekt
    private String imagesErrorSrc = "report/report_error.png";
    private String imagesNoPagesSrc = "report/report_no_pages.png";
    /**
     * The map is keyed by status. Only STATUS_ERROR and STATUS_NO_PAGES get images, and STATUS_OK
     * is never looked up.
     */
    private HashMap<Integer, BufferedImage> images = new HashMap<Integer, BufferedImage>();

    /**
     * Vytvori obrazky statusov ako BufferedImage objekt
     */
    private void createStatusImages() {
        createImageOne(STATUS_ERROR, imagesErrorSrc);
        createImageOne(STATUS_NO_PAGES, imagesNoPagesSrc);
    }

    /**
     * Vytvori obrazok z file a ulozi ho do images
     */
    private void createImageOne(int status, String imgSrc) {
        BufferedImage bi = null;
        Image img = null;
        try {
            ImageIcon icon = TngIcon.getIcon(imgSrc);
            // A missing icon leaves no map entry, and paintPageError then shows only the text.
            if (icon == null) return;

            img = icon.getImage();
            int w = img.getWidth(null);
            int h = img.getHeight(null);

            // The icon is copied into an ARGB BufferedImage because the map and paintPageError
            // need that type. Any exception is logged and leaves that status without an image.
            bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.getGraphics();
            g.drawImage(img, 0, 0, null);
            g.dispose();

            images.put(new Integer(status), bi);
        }
        catch (Exception e) {
            TngUtilities.exceptionLog(e);
        }
    }

}
