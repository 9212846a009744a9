/*
 * Shows a JasperPrint report inside a scrollable viewer with a toolbar for paging, zooming,
 * printing, saving and e-mailing. setJasperPrint stores the report and calls jasperRefresh, which
 * loads it into viewerComp, picks a fit mode and then runs scrollAndRefresh to update the page
 * label and the paging buttons. Navigation and zoom actions all change viewerComp and then repaint
 * it. Save contributors are created once by reflection in the constructor, before the UI is built.
 * The save dialog and the mail path both write the report through a contributor, and the mail path
 * sends the saved file as an attachment on a worker. The last folder and format chosen are kept
 * between saves.
 */
package tangram.reports;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRClassLoader;
import net.sf.jasperreports.view.JRSaveContributor;
import net.sf.jasperreports.view.save.JRPrintSaveContributor;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButtonToolbar;
import tangram.swing.container.TngScrollPane;
import tangram.swing.icon.TngIcon;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngWorker;

/**
 * Tlačový prehliadač, ktorý dokáže pracovať pod Jasperreports.
 */
public class TngReportViewer extends TngPanel {

    /**
     * Holds every toolbar button and the page label in one GridBag row; it is placed into
     * jPanelTop.
     */
    protected JPanel jPanelToolbar = new JPanel();

    /** Tlačidlo filter. */
    protected TngButtonToolbar jFilter = new TngButtonToolbar();
    /** Tlačidlo, ktoré tlačí na predvolenú tlačiareň. */
    protected TngButtonToolbar jPrintNow = new TngButtonToolbar();
    /** Tlačidlo označené, ako "tlačiť". */
    protected TngButtonToolbar jPrint = new TngButtonToolbar();
    /** Tlačidlo pre uloženie. */
    protected TngButtonToolbar jSave = new TngButtonToolbar();
    /** Tlačidlo pre poslanie emailom. */
    protected TngButtonToolbar jMail = new TngButtonToolbar();
    /** Tlačidlo pre predchádzajúcu stranu. */
    protected TngButtonToolbar jPagePrev = new TngButtonToolbar();
    /** Tlačidlo pre nasledujúcu stranu. */
    protected TngButtonToolbar jPageNext = new TngButtonToolbar();
    /** Tlačidlo pre prvú stranu. */
    protected TngButtonToolbar jHome = new TngButtonToolbar();
    /** Tlačidlo pre poslednú stranu. */
    protected TngButtonToolbar jEnd = new TngButtonToolbar();
    /** Tlačidlo pre zobrazenie celej strany. */
    protected TngButtonToolbar jFitPage = new TngButtonToolbar();
    /** Tlačidlo pre úpravu šírky strany. */
    protected TngButtonToolbar jFitWidth = new TngButtonToolbar();
    /** Tlačidlo pre zväčšenie podľa pomeru. */
    protected TngButtonToolbar jZoomIn = new TngButtonToolbar();
    /** Tlačidlo pre zmenšenie podľa pomeru. */
    protected TngButtonToolbar jZoomOut = new TngButtonToolbar();

    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanelTop = new JPanel();
    private JPanel jPanelBottom = new JPanel();
    private BorderLayout borderLayout3 = new BorderLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    /**
     * Shows the position as "current/total" with a 1-based current page, set by scrollAndRefresh.
     */
    private TngLabel jPosition = new TngLabel();
    /**
     * The viewport shows viewerComp; the arrow-key handlers move this pane's scroll bars directly.
     */
    private TngScrollPane jScrollPane1 = new TngScrollPane();
    /**
     * Holds the loaded report, the current page index and the zoom; every navigation, zoom and
     * emptiness check goes through it.
     */
    protected TngReportComponent viewerComp = new TngReportComponent();
    /**
     * Report last passed to setJasperPrint and read by the print, save and mail actions; it is
     * null until a report is set.
     */
    protected JasperPrint jasperPrint;

    /** Posunutie v pixeloch pri scrollovaní klávesnicou. */
    private static final int SCROLL = 48;

    /** Konštruktor.
     */
    public TngReportViewer() {
        // initSaveContributors catches failures for each class itself, so this catch mainly
        // receives exceptions from jbInit; they are shown to the user instead of thrown, and the
        // panel may then be only partly laid out.
        try {
            initSaveContributors();
            jbInit();
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
    }
    
    /**
     * The field is assigned before jasperRefresh because that method and the later print, save and
     * mail actions read it.
     */
    public void setJasperPrint(JasperPrint theJasperPrint) {
	jasperPrint = theJasperPrint;
	jasperRefresh();
    }
    
    private void jbInit() throws Exception {
        
	// this
        setLayout(borderLayout1);
        setSize(new Dimension(1024, 600));
        // On every resize the component recomputes its layout and repaints the current page, so a
        // fitted zoom follows the new panel size.
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                if (viewerComp != null) {
                    viewerComp.componentResized();
                    viewerComp.refreshPage();
                }
            }
        });

        // The arrow keys are bound WHEN_IN_FOCUSED_WINDOW, so they scroll the page even while
        // another component in the same window has focus; each press moves SCROLL pixels.
        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollLeftRight(-1);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollLeftRight(1);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollUpDown(-1);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        this.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollUpDown(1);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

	// jPanelToolbar
	jPanelToolbar.setLayout(gridBagLayout4);

        // Each button gets the same setup: an icon, a tooltip, an action that delegates to a
        // private jasper method, and a shortcut key set through setHitKey.
        jPagePrev.setIcon(TngIcon.getIcon("report/arrow_pgup.png"));
        jPagePrev.setToolTipText(Nat.x("Predchádzajúca strana"));
        jPagePrev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jasperPreviousPage();
            }
        });
        jPagePrev.setHitKey(KeyEvent.VK_PAGE_UP, 0);

        jPageNext.setIcon(TngIcon.getIcon("report/arrow_pgdown.png"));
        jPageNext.setToolTipText(Nat.x("Nasledujúca strana"));
        jPageNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jasperNextPage();
            }
        });
        jPageNext.setHitKey(KeyEvent.VK_PAGE_DOWN, 0);

        jHome.setIcon(TngIcon.getIcon("report/arrow_home.png"));
        jHome.setToolTipText(Nat.x("Prvá strana"));
        jHome.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jasperHome();
            }
        });
        jHome.setHitKey(KeyEvent.VK_HOME, 0);

        jEnd.setIcon(TngIcon.getIcon("report/arrow_end.png"));
        jEnd.setToolTipText(Nat.x("Posledná strana"));
        jEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jasperEnd();
            }
        });
        jEnd.setHitKey(KeyEvent.VK_END, 0);

        jFitPage.setIcon(TngIcon.getIcon("report/arrow_resize_both.png"));
        jFitPage.setToolTipText(Nat.x("Prispôsobiť na celú stranu"));
        jFitPage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jasperFitPage();
            }
        });
        // F7 fits the whole page and F8 fits the page width.
        jFitPage.setHitKey(KeyEvent.VK_F7, 0);

        jFitWidth.setIcon(TngIcon.getIcon("report/arrow_resize.png"));
        jFitWidth.setToolTipText(Nat.x("Prispôsobiť na šírku strany"));
        jFitWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jasperFitWidth();
            }
        });
        jFitWidth.setHitKey(KeyEvent.VK_F8, 0);

        jZoomIn.setIcon(TngIcon.getIcon("report/arrow_plus.png"));
        jZoomIn.setToolTipText(Nat.x("Priblížiť"));
        jZoomIn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jasperZoomIn();
            }
        });
        // The numeric keypad plus and minus keys zoom in and out.
        jZoomIn.setHitKey(KeyEvent.VK_ADD, 0);

        jZoomOut.setIcon(TngIcon.getIcon("report/arrow_minus.png"));
        jZoomOut.setToolTipText(Nat.x("Oddialiť"));
        jZoomOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jasperZoomOut();
            }
        });
        jZoomOut.setHitKey(KeyEvent.VK_SUBTRACT, 0);

        jPrintNow.setIcon(TngIcon.getIcon("report/print_default.png"));
        jPrintNow.setToolTipText(Nat.x("Vytlačiť na predvolenú tlačiareň"));
        jPrintNow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonPrintNowPressed();
            }
        });
        // Ctrl+P and Ctrl+Shift+P are told apart by the modifier mask; the two masks are separate
        // bits, so CTRL_MASK (2) + SHIFT_MASK (1) gives 3, the same value as a bitwise OR.
        jPrintNow.setHitKey(KeyEvent.VK_P, KeyEvent.CTRL_MASK);

        jPrint.setIcon(TngIcon.getIcon("report/print.png"));
        jPrint.setToolTipText(Nat.x("Vytlačiť s výberom tlačiarne"));
        jPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonPrintPressed();
            }
        });
        jPrint.setHitKey(KeyEvent.VK_P, KeyEvent.CTRL_MASK + KeyEvent.SHIFT_MASK);

        jSave.setIcon(TngIcon.getIcon("report/arrow_save.png"));
        jSave.setToolTipText(Nat.x("Uložiť"));
        jSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonSavePressed();
            }
        });
        jSave.setHitKey(KeyEvent.VK_S, KeyEvent.CTRL_MASK);

        jMail.setIcon(TngIcon.getIcon("report/arrow_email.png"));
        jMail.setToolTipText(Nat.x("Odoslať e-mailom"));
        jMail.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonMailPressed();
            }
        });
        jMail.setHitKey(KeyEvent.VK_M, KeyEvent.CTRL_MASK);

	// The filter action delegates to buttonFilterPressed, which subclasses can override.
	jFilter.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		buttonFilterPressed();
	    }
	});
	jFilter.setToolTipText(Nat.x("Zobraziť filter"));
	jFilter.setHitKey(KeyEvent.VK_F5, 0);
	jFilter.setIcon(TngIcon.getIcon("report/open.png"));

	
	// jPanelTop
	jPanelTop.setLayout(gridBagLayout3);
	jPanelBottom.setLayout(borderLayout3);
	// The label reads "0/0" until the first report is loaded and scrollAndRefresh rewrites it.
	jPosition.setText(Nat.nox("0/0"));
	jPosition.setHorizontalAlignment(SwingConstants.LEFT);

	// The columns run 0 to 13 in this order: filter, save, print now, print, mail, previous, next,
	// first, last, position, fit page, fit width, zoom out, zoom in. An ipad of 15 enlarges each
	// cell, and a left inset of 10 at columns 5, 9 and 10 separates the groups.
	jPanelToolbar.add(jFilter,     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
	jPanelToolbar.add(jSave,     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
	jPanelToolbar.add(jPrintNow,    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
	jPanelToolbar.add(jPrint,    new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
	jPanelToolbar.add(jMail,    new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
	jPanelToolbar.add(jPagePrev,    new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 15, 15));
	jPanelToolbar.add(jPageNext,    new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
	jPanelToolbar.add(jHome,    new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
	jPanelToolbar.add(jEnd,    new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
	jPanelToolbar.add(jPosition, new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 15, 15));
	jPanelToolbar.add(jFitPage,     new GridBagConstraints(10, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 15, 15));
	jPanelToolbar.add(jFitWidth, new GridBagConstraints(11, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
	jPanelToolbar.add(jZoomOut,  new GridBagConstraints(12, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
	// Only this last cell has weightx 1.0, so it absorbs all spare width and the whole row stays
	// packed to the left.
	jPanelToolbar.add(jZoomIn,   new GridBagConstraints(13, 0, 1, 1, 1.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));

	// The toolbar stretches horizontally in jPanelTop and leaves a 10-pixel gap above the report.
	jPanelTop.add(jPanelToolbar, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
		,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));

	add(jPanelTop,    BorderLayout.NORTH);
	add(jScrollPane1,  BorderLayout.CENTER);
	add(jPanelBottom,    BorderLayout.SOUTH);
        // A null background makes these panels take their parent's background instead of painting
        // their own.
        jPanelTop.setBackground(null);
	jPanelBottom.setBackground(null);
        jPanelToolbar.setBackground(null);
        jScrollPane1.setOpaque(false);
        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Keeping the vertical bar always visible keeps the viewport width the same whether or not
        // a page is taller than the view.
        jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // Scroll-bar and wheel steps are 16 pixels, finer than the 48-pixel step of the arrow
        // keys.
        jScrollPane1.getVerticalScrollBar().setUnitIncrement(16);

        // The filter and print-now buttons start hidden; they are protected, so a subclass can
        // show them and override their handlers.
        jFilter.setVisible(false);
        jPrintNow.setVisible(false);
        
        // viewerComp becomes the scrolled view; the resize listener and the scroll helpers rely on
        // this.
        jScrollPane1.setViewportView(viewerComp);


    }


    /** Tlačidlo pre filtrovanie.
     */
    protected void buttonFilterPressed() {
    }

    /** Tlačidlo pre tlač na predvolenú tlačiareň.
     */
    protected void buttonPrintNowPressed() {
    }

    /** Tlačidlo pre tlačenie. */
        protected void buttonPrintPressed() {
        // isJasperEmpty shows its own warning, so an empty report simply ends the action here.
        if (isJasperEmpty()) {
            return;
        }

        // Printing runs on a separate thread so the UI stays responsive, and the print button
        // stays disabled for that time. The finally block re-enables it even when printing fails.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    jPrint.setEnabled(false);

                    TngReportPrinter reportPrinter = new TngReportPrinter(jasperPrint);
                    reportPrinter.setData(null, 0, 0, 1, true);
                    reportPrinter.printPages();
                } catch (Exception ex) {
                    TngSwing.exceptionShow(Nat.x("Chyba pri vytlačení tlačovej zostavy"), ex);
                } finally {
                    jPrint.setEnabled(true);
                }
            }
        });
        thread.start();
    }


    /** Tlačidlo pre uloženie. */
    protected void buttonSavePressed() {
        if (isJasperEmpty()) {
            return;
        }

        JFileChooser fileChooser = new JFileChooser();

        // Each contributor is also a FileFilter, so the file type choices in the chooser come
        // straight from the list.
        for (int i = 0; i < saveContributors.size(); i++) {
            fileChooser.addChoosableFileFilter((JRSaveContributor) saveContributors.get(i));
        }

        // The format used last is preselected if it is still in the list; otherwise the first
        // contributor is preselected. On the first save lastSaveContributor is null and the list
        // does not contain it, so the first entry is chosen.
        if (saveContributors.contains(lastSaveContributor)) {
            fileChooser.setFileFilter(lastSaveContributor);
        } else if (saveContributors.size() > 0) {
            fileChooser.setFileFilter((JRSaveContributor) saveContributors.get(0));
        }

        if (lastFolder != null) {
            fileChooser.setCurrentDirectory(lastFolder);
        }

        int retValue = fileChooser.showDialog(this, Nat.x("Uložiť..."));

        if (retValue == JFileChooser.APPROVE_OPTION) {
            FileFilter fileFilter = fileChooser.getFileFilter();
            File file = fileChooser.getSelectedFile();
            // The folder of the chosen file is remembered so the next save opens there.
            lastFolder = file.getParentFile();

            JRSaveContributor contributor = null;
            // A format filter picked in the chooser takes priority. Otherwise, for example with
            // the generic all-files filter, the first contributor whose accept accepts the file is
            // used. If none accepts it, a new JRPrintSaveContributor is used.
            if (fileFilter instanceof JRSaveContributor) {
                contributor = (JRSaveContributor) fileFilter;
            } else {
                int i = 0;
                while (contributor == null && i < saveContributors.size()) {
                    contributor = (JRSaveContributor) saveContributors.get(i++);
                    if (!contributor.accept(file)) {
                        contributor = null;
                    }
                }

                if (contributor == null) {
                    contributor = new JRPrintSaveContributor(null, null);
                }
            }

            // The contributor is remembered, including the fallback one; because the fallback is a
            // new instance outside the list, the next dialog preselects the first entry.
            lastSaveContributor = contributor;

            jasperSaveFile(file, contributor);
        }

    }

    
    /** Uloží do súboru s danou prispievačskou komponentou. 
     * @param theFile súbor
     * @param contributor prispievačská komponenta
     * @return true uložené OK.
     */
    protected boolean jasperSaveFile(final File theFile, final JRSaveContributor contributor) {
        // The worker's start waits until the save has ended and rethrows its exception, so a
        // failed save gives false.
        try {
            // The HTML text is the message the worker shows while the save runs.
            TngWorker w = new TngWorker("<HTML><CENTER>" + Nat.x("Čakajte, prosím,<BR>prebieha ukladanie tlačovej zostavy")) {
                public void compute() throws Exception {
                    contributor.save(jasperPrint, theFile);
                }
            };
            w.start();
            return true;
        } catch (Exception e) {
            TngSwing.exceptionShow(Nat.x("Chyba pri ukladaní tlačovej zostavy do súboru"), e);
            return false;
        }
    }

    /** Tlačidlo pre odoslanie mailom. */
    protected void buttonMailPressed() {
        if (isJasperEmpty()) {
            return;
        }

        // This opens the mail dialog with no receivers, default subject and body text, and no
        // preset file name or type.
        sendMail(null, Nat.x("Bez predmetu"), Nat.x("Viď príloha"), null, null);
    }
    
    /**
     * The receivers, subject, message and file name and type only prefill the modal panel. When
     * the dialog is cancelled nothing is saved or sent.
     */
    protected void sendMail(String theReceivers, String theSubject, String theMessage, String theJasperFileName, String theJasperFileType) {
	TngReportPanelMail panel = new TngReportPanelMail();
	panel.setData(theReceivers, theSubject, theMessage, theJasperFileName, theJasperFileType);

	if (!TngDlg.runModal(panel)) {
	    return;
	}
	
	// The panel's values are copied into final locals so the anonymous worker below can read them.
	final String[] paramReceivers = panel.getReceivers();
	final String paramSubject = panel.getSubject();
	final String paramMessage = panel.getMessage();
	final String paramContributor = panel.getContributor();
	final File paramAttachment = panel.getAttachment();
	
        try {
            // The panel returns the contributor as a class name, which is created like the default
            // ones, so that class needs a public (Locale, ResourceBundle) constructor.
            JRSaveContributor contributor = createSaveContributor(paramContributor);
	    // The mail worker is started only after the attachment was saved, and the mail
	    // sends the file written to the same attachment path.
	    if (jasperSaveFile(paramAttachment, contributor)) {
                TngWorker w = new TngWorker("<HTML><CENTER>" + Nat.x("Čakajte, prosím,<BR>prebieha odosielanie tlačovej zostavy e-mailom")) {
                    public void compute() throws Exception {
                        sendMail(paramReceivers, paramSubject, paramMessage, paramAttachment);
                    }
                };
		w.start();
            }
        } catch (Throwable er) {
            TngSwing.exceptionShow(Nat.x("Chyba pri odosielaní tlačovej zostavy e-mailom"), er);
        }
    }

    /**
     * Builds one MIME message with a UTF-8 text part followed by the file as an attachment part,
     * and sends it synchronously. Any failure is thrown to the calling worker.
     */
    protected void sendMail(String[] theReceivers, String theSubject, String theMessage, File theAttachment) throws Exception {
	// server a odosielatel z nastaveni JVM: mail.smtp.host, mail.smtp.port, mail.from
	MimeMessage mail = new MimeMessage(Session.getInstance(System.getProperties()));
	mail.setFrom();
	// addRecipients with a String parses it as an address list, so one entry may itself hold
	// several comma-separated addresses.
	for (String receiver : theReceivers)
	    mail.addRecipients(Message.RecipientType.TO, receiver);
	mail.setSubject(theSubject, "UTF-8");
	MimeBodyPart text = new MimeBodyPart();
	text.setText(theMessage, "UTF-8");
	MimeBodyPart attachment = new MimeBodyPart();
	attachment.attachFile(theAttachment);
	mail.setContent(new MimeMultipart(text, attachment));
	// Transport.send connects, sends and closes using the properties of the session the message
	// was created with.
	Transport.send(mail);
    }
 
    
    /**
     * Kontrola prázdnosti Jasperu.
     */
    protected boolean isJasperEmpty() {
        // The warning is shown here as a side effect, so callers only need to return when this
        // gives true.
        if (!viewerComp.hasPages()) {
            TngSwing.msgWarning(Nat.x("Tlačová zostava je prázdna"));
            return true;
        }
        return false;
    }
    
    /**
     * The default scroll bar model clamps the value to its range; for example, at value 20 a left
     * press gives 20 - 48 = -28, which is stored as 0.
     */
    private void scrollLeftRight(int direction) {
        int val = jScrollPane1.getHorizontalScrollBar().getModel().getValue();
        val += direction * SCROLL;
        jScrollPane1.getHorizontalScrollBar().getModel().setValue(val);
    }


    private void scrollUpDown(int direction) {
        int val = jScrollPane1.getVerticalScrollBar().getModel().getValue();
        val += direction * SCROLL;
        jScrollPane1.getVerticalScrollBar().getModel().setValue(val);
    }

    /**
     * A zero-size rectangle at the origin; scrolling it into view brings the top-left corner of
     * the page into sight after a page change.
     */
    private final Rectangle topLeftRect = new Rectangle(0, 0);


    private void refresh() {
        viewerComp.refreshPage();
    }

    /**
     * The order is: update the buttons, write the label, scroll to the top-left corner, then
     * repaint. For example, page index 2 of 5 pages shows "3/5".
     */
    private void scrollAndRefresh() {
        resolvePaginator();
        jPosition.setText((viewerComp.getPageIndex() + 1) + "/" + viewerComp.getPageCount());

        viewerComp.scrollRectToVisible(topLeftRect);
    
        refresh();
    }

    /**
     * Nastaví dostupnosť tlačidiel stránkovania.
     */
    private void resolvePaginator() {
        // With no pages all four buttons stay enabled. Otherwise first and previous are disabled
        // on index 0, and next and last on index count - 1. For a one-page report, index 0 equals
        // count - 1 (0), so all four are disabled.
        jPagePrev.setEnabled(!viewerComp.hasPages() || viewerComp.getPageIndex() != 0);
        jHome.setEnabled(!viewerComp.hasPages() || viewerComp.getPageIndex() != 0);
        jPageNext.setEnabled(!viewerComp.hasPages() || viewerComp.getPageIndex() != viewerComp.getPageCount() - 1);
        jEnd.setEnabled(!viewerComp.hasPages() || viewerComp.getPageIndex() != viewerComp.getPageCount() - 1);
    }

    private void jasperHome() {
        viewerComp.setPageIndex(0);
        scrollAndRefresh();
    }

    private void jasperEnd() {
        viewerComp.setPageIndex(viewerComp.getPageCount() - 1);
        scrollAndRefresh();
    }

    /**
     * The index is changed by one without a check here; at the ends resolvePaginator has already
     * disabled the previous or next button.
     */
    private void jasperPreviousPage() {
        viewerComp.setPageIndex(viewerComp.getPageIndex() - 1);
        scrollAndRefresh();
    }

    private void jasperNextPage() {
        viewerComp.setPageIndex(viewerComp.getPageIndex() + 1);
        scrollAndRefresh();
    }

    /**
     * Sets the zoom ratio to 1.0, the same as any other ratio change, and repaints.
     */
    private void jasperActualSize() {
        if (!canZoom()) {
            return;
        }

        viewerComp.setZoomRatio(1.0f);
        refresh();
    }

    private void jasperFitPage() {
        if (!canZoom()) {
            return;
        }

        viewerComp.fitPage();
        refresh();
    }

    private void jasperFitWidth() {
        if (!canZoom()) {
            return;
        }

        viewerComp.fitWidth();
        refresh();
    }

    private void jasperZoomOut() {
        if (!canZoom()) {
            return;
        }

        // Zoom out and zoom in pass a fixed step of -0.15 or +0.15 to viewerComp and repaint.
        viewerComp.addZoomRatio(-0.15f);
        refresh();
    }

    private void jasperZoomIn() {
        if (!canZoom()) {
            return;
        }

        viewerComp.addZoomRatio(0.15f);
        refresh();
    }

    /**
     * Zoom actions silently do nothing when the report has no pages; unlike isJasperEmpty, no
     * warning is shown.
     */
    private boolean canZoom() {
        return viewerComp.hasPages();
    }

    /**
     * The scroll pane is validated after loading and before the fit call, so its layout is
     * current. A report with pages opens fitted to width; an empty one uses fit page.
     * scrollAndRefresh then resets the label, the buttons and the scroll position.
     */
    private void jasperRefresh() {
        this.viewerComp.loadReport(jasperPrint);
        this.jScrollPane1.validate();
        if (viewerComp.hasPages()) {
            viewerComp.fitWidth();
        } else {
            viewerComp.fitPage();
        }
        scrollAndRefresh();
    }

    /**
     * Predvolené triedy save contributorov.
     */
    private static final String[] DEFAULT_CONTRIBUTORS =
        {
            "net.sf.jasperreports.view.save.JRPdfSaveContributor",
	    "net.sf.jasperreports.view.save.JROdtSaveContributor",
	    "net.sf.jasperreports.view.save.JRDocxSaveContributor",
            "net.sf.jasperreports.view.save.JRHtmlSaveContributor",
            "net.sf.jasperreports.view.save.JRPrintSaveContributor",
            "net.sf.jasperreports.view.save.JRXmlSaveContributor"
        };
	 
    /**
     * Filled once in the constructor in the order of DEFAULT_CONTRIBUTORS; this order is the order
     * of the chooser's filters, and the first entry is the default format.
     */
    private List saveContributors = new ArrayList();
    /**
     * Null until the first approved save, so the first dialog opens in the chooser's default
     * folder.
     */
    private File lastFolder;
    /**
     * Null until the first approved save; it is also set when the fallback contributor is used.
     */
    private JRSaveContributor lastSaveContributor;


    /**
     * A class that cannot be loaded or created is printed and skipped, so the list can hold fewer
     * than six entries. If all fail, the chooser offers no format filter and every save goes
     * through the accept search to the fallback.
     */
    private void initSaveContributors() {
        for (int i = 0; i < DEFAULT_CONTRIBUTORS.length; i++) {
            try {
                saveContributors.add(createSaveContributor(DEFAULT_CONTRIBUTORS[i]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Vytvorí save contributor podľa názvu triedy.
     * @param contributorName plný názov triedy
     * @return vytvorený save contributor
     * @throws Exception ak sa triedu nepodarí načítať alebo vytvoriť
     */
    private JRSaveContributor createSaveContributor(String contributorName)
        throws Exception {
        // The class is loaded by its full name through JRClassLoader. It must have a public
        // constructor taking Locale and ResourceBundle, and it is called with null for both. Load,
        // lookup and constructor failures are thrown to the caller: the constructor loop skips
        // them, and sendMail shows them.
        Class saveContribClass =
            JRClassLoader.loadClassForName(contributorName);

        Constructor constructor =
            saveContribClass.getConstructor(
                new Class[] { Locale.class, ResourceBundle.class });

        return (JRSaveContributor) constructor.newInstance(
                new Object[] { null, null });
    }

}
