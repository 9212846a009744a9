/*
 * Shows a form page by page inside a scroll pane, under a toolbar for paging, zoom, saving, export
 * and closing, and moves field values between the page's components and a data accessor. setData
 * only stores the form and the accessor, and loadForm then hands the form to formPanel and shows
 * its first page, so setData must come first. Every page change goes through loadPage: the shown
 * page's values are written into the accessor, formPanel switches page, and scrollAndRefresh
 * updates the paginator and position label, scrolls to the top, reloads values into the new
 * components, runs the form scripts and repaints. Saving writes the page values and then persists
 * them through the accessor. Exit and export can ask whether to save first.
 */
package tangram.forms.visual;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import tangram.forms.TngFormDataAccessor;
import tangram.forms.TngFormDataAccessorDoch;
import tangram.forms.TngFormPdfOperator;
import tangram.forms.TngFormScriptOperator;
import tangram.forms.struct.TngForm;
import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButtonToolbar;
import tangram.swing.container.TngScrollPane;
import tangram.swing.icon.TngIcon;
import tangram.swing.mdi.TngMdiChild;
import tangram.swing.mdi.TngMdiMain;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;

/**
 * Generalizovany nahlad.
 * 
 */
public class TngFormViewer extends TngPanel
{
	// komponenty
	protected JPanel jPanelToolbar = new JPanel();
	/**
	 * Toolbar buttons; jbInit gives each of them an icon, tooltip, action listener and hit key,
	 * and hides jMail, jFilter, jPrintNow and jPrint.
	 */
	protected TngButtonToolbar jFilter = new TngButtonToolbar();
	protected TngButtonToolbar jPrintNow = new TngButtonToolbar();
	protected TngButtonToolbar jPrint = new TngButtonToolbar();
	protected TngButtonToolbar jSave = new TngButtonToolbar();
	protected TngButtonToolbar jExport = new TngButtonToolbar();
	protected TngButtonToolbar jMail = new TngButtonToolbar();
	protected TngButtonToolbar jPagePrev = new TngButtonToolbar();
	protected TngButtonToolbar jPageNext = new TngButtonToolbar();
	protected TngButtonToolbar jHome = new TngButtonToolbar();
	protected TngButtonToolbar jEnd = new TngButtonToolbar();
	protected TngButtonToolbar jFitOriginal = new TngButtonToolbar();
	protected TngButtonToolbar jFitPage = new TngButtonToolbar();
	protected TngButtonToolbar jFitWidth = new TngButtonToolbar();
	protected TngButtonToolbar jZoomIn = new TngButtonToolbar();
	protected TngButtonToolbar jZoomOut = new TngButtonToolbar();
	protected TngButtonToolbar jExit = new TngButtonToolbar();

	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelTop = new JPanel();
	private JPanel jPanelBottom = new JPanel();
	private BorderLayout borderLayout3 = new BorderLayout();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private GridBagLayout gridBagLayout4 = new GridBagLayout();
	/**
	 * Shows the page as one-based "current/total", e.g. page index 2 of 5 pages reads "3/5"; it
	 * starts at "0/0" until scrollAndRefresh first sets it.
	 */
	private TngLabel jPosition = new TngLabel();

	private TngScrollPane jScrollPane1 = new TngScrollPane();
	/**
	 * Renders the current page and owns the page index, page count, zoom ratio and the components
	 * whose values are exchanged with formData.
	 */
	protected TngFormPanel formPanel = new TngFormPanel();

	// data
	protected TngForm form;
	/**
	 * Values are read and written under each component's form object name; must be set through
	 * setData before loadForm, loadData or saveData use it.
	 */
	protected TngFormDataAccessor formData;

	/**
	 * Konstruktor.
	 */
	public TngFormViewer()
	{
		// Any exception from jbInit is shown instead of thrown, so the constructor always returns,
		// possibly with a partly built panel.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(e);
		}
	}

	/**
	 * Inicializacia komponentov.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		this.setSize(new Dimension(1024, 600));

		// On every resize formPanel recomputes its layout for the new size and repaints the
		// current page.
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent evt)
			{
				if (formPanel != null)
				{
					formPanel.componentResized();
					formPanel.refreshPage();
				}
			}
		});

		// navigacne klavesy
		formPanel.registerKeyboardAction(new ActionListener()
		{
			// The four arrow keys are bound WHEN_IN_FOCUSED_WINDOW, so they scroll the view by
			// SCROLL pixels wherever the focus is inside the window.
			public void actionPerformed(ActionEvent e)
			{
				scrollLeftRight(-1);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		formPanel.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				scrollLeftRight(+1);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		formPanel.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				scrollUpDown(-1);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		formPanel.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				scrollUpDown(+1);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
		// Each button below gets an icon, a tooltip, a listener that calls its handler method and
		// a hit key.
		jPanelToolbar.setLayout(gridBagLayout4);
		jPagePrev.setIcon(TngIcon.getIcon("report/arrow_pgup.png"));
		jPagePrev.setToolTipText(Nat.x("Predchádzajúca strana"));
		jPagePrev.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonPreviousPage();
			}
		});
		jPagePrev.setHitKey(KeyEvent.VK_PAGE_UP, 0);
		jPageNext.setIcon(TngIcon.getIcon("report/arrow_pgdown.png"));
		jPageNext.setToolTipText(Nat.x("Nasledujúca strana"));
		jPageNext.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonNextPage();
			}
		});
		jPageNext.setHitKey(KeyEvent.VK_PAGE_DOWN, 0);
		jHome.setIcon(TngIcon.getIcon("report/arrow_home.png"));
		jHome.setToolTipText(Nat.x("Prvá strana"));
		jHome.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonHome();
			}
		});
		jHome.setHitKey(KeyEvent.VK_HOME, 0);
		jEnd.setIcon(TngIcon.getIcon("report/arrow_end.png"));
		jEnd.setToolTipText(Nat.x("Posledná strana"));
		jEnd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonEnd();
			}
		});
		jEnd.setHitKey(KeyEvent.VK_END, 0);
		jFitOriginal.setIcon(TngIcon.getIcon("report/arrow_resize_original.png"));
		jFitOriginal.setToolTipText(Nat.x("Pôvodná veľkosť"));
		jFitOriginal.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonOriginalSize();
			}
		});
		jFitOriginal.setHitKey(KeyEvent.VK_F7, 0);
		jFitPage.setIcon(TngIcon.getIcon("report/arrow_resize_both.png"));
		jFitPage.setToolTipText(Nat.x("Prispôsobiť na celú stranu"));
		jFitPage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonFitPage();
			}
		});
		jFitPage.setHitKey(KeyEvent.VK_F8, 0);
		jFitWidth.setIcon(TngIcon.getIcon("report/arrow_resize.png"));
		jFitWidth.setToolTipText(Nat.x("Prispôsobiť na šírku strany"));
		jFitWidth.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonFitWidth();
			}
		});
		jFitWidth.setHitKey(KeyEvent.VK_F9, 0);
		jZoomIn.setIcon(TngIcon.getIcon("report/arrow_plus.png"));
		jZoomIn.setToolTipText(Nat.x("Priblížiť"));
		jZoomIn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonZoomIn();
			}
		});
		// VK_ADD and VK_SUBTRACT are the numeric keypad plus and minus keys.
		jZoomIn.setHitKey(KeyEvent.VK_ADD, 0);
		jZoomOut.setIcon(TngIcon.getIcon("report/arrow_minus.png"));
		jZoomOut.setToolTipText(Nat.x("Oddialiť"));
		jZoomOut.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonZoomOut();
			}
		});
		jZoomOut.setHitKey(KeyEvent.VK_SUBTRACT, 0);
		jExit.setIcon(TngIcon.getIcon("report/exit.png"));
		jExit.setToolTipText(Nat.x("Zatvoriť"));
		jExit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonExit();
			}
		});
		jExit.setHitKey(KeyEvent.VK_ESCAPE, 0);
		jPrintNow.setIcon(TngIcon.getIcon("report/print_default.png"));
		jPrintNow.setToolTipText(Nat.x("Vytlačiť na predvolenú tlačiareň"));
		jPrintNow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonPrintNowPressed();
			}
		});
		// Ctrl+P is for the default printer, while jPrint below uses Ctrl+Shift+P for printing
		// with a printer choice.
		jPrintNow.setHitKey(KeyEvent.VK_P, InputEvent.CTRL_MASK);
		jPrint.setIcon(TngIcon.getIcon("report/print.png"));
		jPrint.setToolTipText(Nat.x("Vytlačiť s výberom tlačiarne"));
		jPrint.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonPrintPressed();
			}
		});
		jPrint.setHitKey(KeyEvent.VK_P, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK);
		jSave.setIcon(TngIcon.getIcon("report/arrow_save.png"));
		jSave.setToolTipText(Nat.x("Uložiť"));
		jSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonSavePressed();
			}
		});
		jSave.setHitKey(KeyEvent.VK_S, InputEvent.CTRL_MASK);
		jExport.setIcon(TngIcon.getIcon("report/export.png"));
		jExport.setToolTipText(Nat.x("Exportovať"));
		jExport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonExportPressed();
			}
		});
		jExport.setHitKey(KeyEvent.VK_E, InputEvent.CTRL_MASK);
		jMail.setIcon(TngIcon.getIcon("report/arrow_email.png"));
		jMail.setToolTipText(Nat.x("Odoslať e-mailom"));
		jMail.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonMailPressed();
			}
		});
		jMail.setHitKey(KeyEvent.VK_M, InputEvent.CTRL_MASK);
		jFilter.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonFilterPressed();
			}
		});
		jFilter.setToolTipText(Nat.x("Zobraziť filter"));
		jFilter.setHitKey(KeyEvent.VK_F5, 0);
		jFilter.setIcon(TngIcon.getIcon("report/open.png"));
		jPanelTop.setLayout(gridBagLayout3);
		jPanelBottom.setLayout(borderLayout3);
		jPosition.setText(Nat.nox("0/0"));
		jPosition.setHorizontalAlignment(SwingConstants.LEFT);
		// All parts sit in one row, columns 0 to 16; a left inset of 10 starts each group: file
		// actions from column 0, paging from 6, the position label at 10, zoom from 11 and exit at
		// 16. An ipadx and ipady of 15 enlarge each part.
		jPanelToolbar.add(jFilter, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jSave, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jPrintNow, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jPrint, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jExport, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jMail, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jPagePrev, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 15, 15));
		jPanelToolbar.add(jPageNext, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jHome, new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jEnd, new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jPosition, new GridBagConstraints(10, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 15, 15));
		jPanelToolbar.add(jFitOriginal, new GridBagConstraints(11, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 15, 15));
		jPanelToolbar.add(jFitPage, new GridBagConstraints(12, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jFitWidth, new GridBagConstraints(13, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jZoomOut, new GridBagConstraints(14, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		jPanelToolbar.add(jZoomIn, new GridBagConstraints(15, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 15));
		// Only this last cell has weightx 1.0, so it takes all spare width and, anchored WEST,
		// keeps the whole row packed to the left.
		jPanelToolbar.add(jExit, new GridBagConstraints(16, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 15, 15));
		jPanelTop.add(jPanelToolbar, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.add(jPanelTop, BorderLayout.NORTH);
		this.add(jScrollPane1, BorderLayout.CENTER);
		this.add(jPanelBottom, BorderLayout.SOUTH);

		// A null background makes these panels take the background of their parent.
		jPanelTop.setBackground(null);
		jPanelBottom.setBackground(null);
		jPanelToolbar.setBackground(null);

		jScrollPane1.setOpaque(false);
		jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The vertical bar is always shown, so the viewport width stays the same whatever the page
		// height, which keeps fit-to-width results steady.
		jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// One scroll bar unit step moves 16 pixels.
		jScrollPane1.getVerticalScrollBar().setUnitIncrement(16);
		// PgUp a PgDn listuju strany aj ked je fokus v poli formulara
		jScrollPane1.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "none");
		jScrollPane1.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "none");

		// nedefinovane
		jMail.setVisible(false);
		jFilter.setVisible(false);
		jPrintNow.setVisible(false);
		jPrint.setVisible(false);

		// formPanel becomes the viewport view, so scrollRectToVisible and the scroll bar models
		// act on it.
		jScrollPane1.setViewportView(formPanel);
	}

	/**
	 * Filter.
	 */
	protected void buttonFilterPressed()
	{
	}

	/**
	 * Tlacit na predvolenu tlacaren.
	 */
	protected void buttonPrintNowPressed()
	{
	}

	/**
	 * Tlacit zo zobrazenim okna na vyber tlacarne a nastavenie.
	 */
	protected void buttonPrintPressed()
	{
	}

	/**
	 * Ulozit.
	 */
	protected void buttonSavePressed()
	{
		// saveData shows its own error, so only success needs a message here.
		if (saveData())
		{
			TngSwing.msgOK(Nat.x("Údaje boli úspešne uložené"));
		}
	}

	/**
	 * Exportovat.
	 */
	protected void buttonExportPressed()
	{
		// Export runs only after a successful save; exportData then asks through saveOnDemand once
		// more before exporting.
		if (saveData())
		{
			exportData();
		}
	}

	/**
	 * Odoslanie e-mailom.
	 */
	protected void buttonMailPressed()
	{
		// isFormEmpty has already warned when there are no pages, so nothing else is needed on
		// that path.
		if (!isFormEmpty())
		{
			sendMail(null, Nat.x("Bez predmetu"), Nat.x("Viď príloha"), null, null);
		}
	}

	/**
	 * Odoslanie e-mailom.
	 */
	protected void sendMail(String receivers, String subject, String message, String fileName, String fileType)
	{
	}

	/**
	 * Odoslanie e-mailom.
	 */
	protected void sendMail(String[] receivers, String subject, String message, File attachment) throws Exception
	{
		throw new Exception(Nat.x("Operácia nie je implementovaná"));
	}

	/**
	 * Test na prazdnost zostavy.
	 */
	protected boolean isFormEmpty()
	{
		// Returns true and shows a warning when formPanel has no pages; callers go on only when it
		// returns false.
		if (!formPanel.hasPages())
		{
			TngSwing.msgWarning(Nat.x("Tlačová zostava je prázdna"));
			return true;
		}
		return false;
	}

	// ///////////////////////////////////////////////
	// lokalne metody
	// ///////////////////////////////////////////////

	private static final int SCROLL = 48;

	/**
	 * Adds direction * SCROLL to the horizontal value, e.g. value 100 with direction -1 becomes
	 * 52. A standard BoundedRangeModel keeps the value within its range, so repeated presses stop
	 * at the edge.
	 */
	private void scrollLeftRight(int direction)
	{
		int val = jScrollPane1.getHorizontalScrollBar().getModel().getValue();
		val += direction * SCROLL;
		jScrollPane1.getHorizontalScrollBar().getModel().setValue(val);
	}

	/**
	 * Same as scrollLeftRight on the vertical bar: direction +1 from value 0 gives 48.
	 */
	private void scrollUpDown(int direction)
	{
		int val = jScrollPane1.getVerticalScrollBar().getModel().getValue();
		val += direction * SCROLL;
		jScrollPane1.getVerticalScrollBar().getModel().setValue(val);
	}

	/**
	 * An empty rectangle at the origin; scrollRectToVisible with it brings the top left corner of
	 * the page into view.
	 */
	private final Rectangle topLeftRect = new Rectangle(0, 0);

	private void refresh()
	{
		formPanel.refreshPage();
	}

	/**
	 * Must run after formPanel has loaded a form or page, because each step reads its state. The
	 * paginator and label follow the new index, the view goes back to the top, loadData fills the
	 * new components and runs scripts, and refresh repaints only after that.
	 */
	private void scrollAndRefresh()
	{
		resolvePaginator();
		// The page index is zero-based and the label is one-based, e.g. index 0 of 3 pages gives
		// "1/3".
		jPosition.setText("" + (formPanel.getPageIndex() + 1) + "/" + formPanel.getPageCount());
		formPanel.scrollRectToVisible(topLeftRect);
		loadData();
		refresh();
	}

	private void resolvePaginator()
	{
		// With no pages all four buttons stay enabled. Otherwise previous and home turn off on the
		// first page, and next and end turn off on the last page, e.g. index 4 of a 5-page form.
		jPagePrev.setEnabled(!formPanel.hasPages() || (formPanel.getPageIndex() != 0));
		jHome.setEnabled(!formPanel.hasPages() || (formPanel.getPageIndex() != 0));
		jPageNext.setEnabled(!formPanel.hasPages() || (formPanel.getPageIndex() != formPanel.getPageCount() - 1));
		jEnd.setEnabled(!formPanel.hasPages() || (formPanel.getPageIndex() != formPanel.getPageCount() - 1));
	}

	// ///////////////////////////////////////////////
	// event methods
	// ///////////////////////////////////////////////

	private void buttonHome()
	{
		loadPage(0);
	}

	private void buttonEnd()
	{
		// The last index is one less than the count, e.g. 5 pages load index 4.
		loadPage(formPanel.getPageCount() - 1);
	}

	private void buttonPreviousPage()
	{
		loadPage(formPanel.getPageIndex() - 1);
	}

	private void buttonNextPage()
	{
		loadPage(formPanel.getPageIndex() + 1);
	}

	/**
	 * savePageData runs before formPanel.loadPage so values are read from the components of the
	 * page shown before the switch, and scrollAndRefresh then fills the components of the new
	 * page.
	 */
	private void loadPage(int pageIndex)
	{
		savePageData();
		formPanel.loadPage(pageIndex);
		scrollAndRefresh();
	}

	private void buttonOriginalSize()
	{
		// Without pages canZoom is false and every zoom action does nothing.
		if (!canZoom())
		{
			return;
		}

		// A ratio of 1 is the original size; refresh repaints at the new ratio.
		formPanel.setZoomRatio(1f);
		refresh();
	}

	private void buttonFitPage()
	{
		if (!canZoom())
		{
			return;
		}

		formPanel.fitPage();
		refresh();
	}

	private void buttonFitWidth()
	{
		if (!canZoom())
		{
			return;
		}

		formPanel.fitWidth();
		refresh();
	}

	private void buttonZoomOut()
	{
		if (!canZoom())
		{
			return;
		}

		// Each step changes the ratio by 0.15, e.g. 1.0 becomes 0.85 and then 0.70; any lower or
		// upper limit is left to formPanel.
		formPanel.addZoomRatio(-0.15f);
		refresh();
	}

	private void buttonZoomIn()
	{
		if (!canZoom())
		{
			return;
		}

		formPanel.addZoomRatio(+0.15f);
		refresh();
	}

	private boolean canZoom()
	{
		return formPanel.hasPages();
	}

	/**
	 * Ponuka ulozenia udajov pred vykonanim operacie.
	 */
	private boolean saveOnDemand()
	{
		// Three choices with the first one as default. The checks compare the returned value with
		// JOptionPane constants: 0 is YES, 2 is CANCEL and -1 is CLOSED. Cancel or closing the
		// dialog returns false, yes returns false only if saving fails, and no (1) falls through
		// to true without saving.
		int ask = TngSwing.msgAsk(Nat.x("Želáte si pred vykonaním operácie uložiť údaje?"), new String[] { Nat.x("Áno"), Nat.x("Nie"), Nat.x("Zrušiť") }, 0);
		if (ask == JOptionPane.CLOSED_OPTION || ask == JOptionPane.CANCEL_OPTION)
		{
			return false;
		}

		if (ask == JOptionPane.YES_OPTION && !saveData()) // ano
		{
			return false;
		}

		return true;
	}

	/**
	 * Exit
	 */
	private void buttonExit()
	{
		// pred zatvorenim ulozit ak chce
		if (!saveOnDemand())
		{
			return;
		}

		// zavriet majuci kontainer
		Container topLevelAncestor = getTopLevelAncestor();
		// How the viewer closes depends on its top-level container. In an MDI main window the
		// active child is closed, through its own close() when it is a TngMdiChild and through
		// closeChild otherwise. A JFrame is disposed and a TngDlg runs its cancel action. Any
		// other ancestor, or none, leaves the viewer open.
		if (topLevelAncestor instanceof TngMdiMain)
		{
			TngMdiMain mdiMain = (TngMdiMain) topLevelAncestor;
			JInternalFrame child = mdiMain.getActiveChild();
			if (child instanceof TngMdiChild)
			{
				((TngMdiChild) child).close();
			}
			else
			{
				mdiMain.closeChild(child);
			}
		}
		else if (topLevelAncestor instanceof JFrame)
		{
			((JFrame) topLevelAncestor).dispose();
		}
		else if (topLevelAncestor instanceof TngDlg)
		{
			((TngDlg) topLevelAncestor).buttonCancelAction();
		}
	}

	// ///////////////////////////////////////////////
	// data transfer
	// ///////////////////////////////////////////////

	/**
	 * Nastavenie formulara a pristupu k datam.
	 */
	public void setData(TngForm form, TngFormDataAccessor formData)
	{
		// Only stores the references; nothing is shown or loaded until loadForm is called.
		this.form = form;
		this.formData = formData;
	}

	/**
	 * Nacitanie formulara.
	 */
	public void loadForm()
	{
		// validate lays out the scroll pane with the newly loaded panel before scrollAndRefresh
		// scrolls it and fills its components.
		formPanel.loadForm(form);
		jScrollPane1.validate();

		// zobrazit prvu stranu
		scrollAndRefresh();
	}

	/**
	 * Nacitanie dat zo zdroja.
	 */
	private void loadData()
	{
		try
		{
			// The accessor reloads first, then each component of the current page gets the value
			// stored under its form object's name, and only then do the form scripts run on the
			// filled components. Any exception is shown and the remaining steps are skipped.
			formData.loadData();

			// rozmiestnit na komponenty
			for (TngFormComponent formComponent : formPanel.getFormComponents())
			{
				formComponent.setValue(formData.getValue(formComponent.getFormObject().getName()));
			}

			// vykonanie skriptov formulara
			TngFormScriptOperator.execute(form.getScripts(), formPanel.getFormComponents());
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(e);
		}
	}

	/**
	 * Ulozenie dat do zdroja.
	 */
	private void savePageData()
	{
		// Copies only the current page's component values into the accessor, keyed by form object
		// name; nothing is persisted until formData.saveData.
		for (TngFormComponent formComponent : formPanel.getFormComponents())
		{
			formData.setValue(formComponent.getFormObject().getName(), formComponent.getValue());
		}
	}

	/**
	 * Ulozenie dat do zdroja.
	 */
	private boolean saveData()
	{
		// Becomes true only if both steps finish. Any exception, including one from savePageData,
		// is shown and false is returned, and callers stop on false.
		boolean saved = false;
		try
		{
			savePageData();
			formData.saveData();
			saved = true;
		}
		catch (Exception e)
		{
			TngSwing.exceptionShow(e);
		}
		return saved;
	}

	/**
	 * Export do PDF.
	 */
	private void exportData()
	{
		if (!saveOnDemand())
		{
			return;
		}

		// Only a TngFormDataAccessorDoch supplies the connection and object the PDF export needs.
		// With any other accessor nothing happens after the prompt.
		if (formData instanceof TngFormDataAccessorDoch)
		{
			try
			{
				TngFormPdfOperator.exportFinalPdf(((TngFormDataAccessorDoch) formData).getConnection(), ((TngFormDataAccessorDoch) formData).getDochExt());
			}
			catch (Exception e)
			{
				TngSwing.exceptionShow(e);
			}
		}
	}

	// ///////////////////////////////////////////////
	// construction
	// ///////////////////////////////////////////////

	public static TngFormViewer createViewer(TngForm form, TngFormDataAccessor formData)
	{
		// setData must come before loadForm, because loadForm reads the stored form and, through
		// loadData, the accessor.
		TngFormViewer formViewer = new TngFormViewer();
		formViewer.setData(form, formData);
		formViewer.loadForm();
		return formViewer;
	}

	public static TngMdiChild createViewerAsMdiChild(TngForm form, TngFormDataAccessor formData)
	{
		TngFormViewer formViewer = createViewer(form, formData);

		// Wraps a fully loaded viewer in an MDI child; showing it is left to the caller.
		TngMdiChild mdiChild = new TngMdiChild();
		mdiChild.add(formViewer);
		return mdiChild;
	}

	public static JFrame createViewerAsFrame(TngForm form, TngFormDataAccessor formData)
	{
		TngFormViewer formViewer = createViewer(form, formData);

		// The frame is neither sized nor made visible here, so the caller must do both.
		JFrame frame = new JFrame();
		frame.add(formViewer);
		return frame;
	}
}
