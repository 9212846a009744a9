package tangram.swing;

import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import tangram.exception.TngExceptionSql;
import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.swing.component.TngLabel;
import tangram.swing.component.TngListRendererCell;
import tangram.swing.component.TngPicture;
import tangram.swing.icon.TngImageFilterGrayscale;
import tangram.swing.icon.TngImageFilterMonochrome;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanelException;
import tangram.swing.panel.TngPanelExceptionSql;
import tangram.swing.panel.TngPanelHtml;
import tangram.swing.panel.TngPanelText;
import tangram.swing.table.renderer.TngTableRendererCell;

/**
 * Statické ponuky pre produkciu GUI.<br>
 * Je potrebné volať inicializačný blok initialize.
 *
 */
public final class TngSwing {

	/** Farba pre označenie fieldu ktoý nemôže byť null. */
	public static Color			colorNotCanNull			= new Color(181, 255, 181);

	/** Farba pre označenie fieldu ktoý nemôže byť editovaný. */
	public static Color			colorNotEditable		= new Color(235, 235, 235);

	/** Farba pre zvýraznenie panelov vo wizardoch. */
	public static Color			colorWizardHighlight	= new Color(132, 132, 255);

	/** Farba pre označenie labelu s chybovou hodnotou. */
	public static Color			colorErrorMark = new Color(255, 99, 99);

	/** Farba pre označenie popup hlásky s chybou - pozadie. */
	public static Color			colorErrorPopupBackground = new Color(255, 99, 99);
	/** Farba pre označenie popup hlásky s chybou - textu. */
	public static Color			colorErrorPopupForeground = new Color(0, 0, 0);

	/** Farba pre design mode. */
	public static final Color	colorDesignInfo = new Color(158, 33, 255);

	
	/** Závislá farba na LAF - palete. */
	public static Color themeLight = new Color(165, 195,220);
	/** Závislá farba na LAF - fieldov, hlavičky atď. */
	public static Color themeDark = new Color(130, 170,210);

	
	/**
	 * Režim focustranfer.
	 * true - enter sa transferuje na search.
	 * false - enter v editovacích zoznamoch robí back enter.
	 */
	public static boolean enterFocusTransfer = true;

	/**
	 * Hlavné okno pre korektné fungovanie msgbox.
	 */
	public static JFrame mainWindow = null;

	/** Runtime prostredie projektu - false. */
	public static boolean designMode = true;

	/** Variant pre mini field. */
	public static final String VARIANT_SIZE_MINI = "mini";
	/** Variant pre small field. */
	public static final String VARIANT_SIZE_SMALL = "small";
	/** Variant pre default field. */
	public static final String VARIANT_SIZE_REGULAR = "regular";
	/** Variant pre big field. */
	public static final String VARIANT_SIZE_LARGE = "large";

	/**
	 * Priavatny kostruktor.
	 */
	private TngSwing() {
	}

	/**
	 * Inicializácia Nimbus look and feel ...
	 * @param application meno aplikácie
	 * @param applicationArgs argumenty aplikácie
	 */
	public static void initialize(String application, String[] applicationArgs) {
		TngUtilities.initialize(application, applicationArgs);
		try {
			// Cleared before the look and feel is set. If setLookAndFeel throws, the theme colors,
			// variant and properties below are skipped, and only the message is shown.
			designMode = false;
			UIManager.setLookAndFeel(new NimbusLookAndFeel() {

				@Override
				public UIDefaults getDefaults() {
					return super.getDefaults();
				}
			});

			// This must run after the look and feel is installed, because setLafThemeColors reads
			// Table.alternateRowColor from the active UIManager defaults.
			setLafThemeColors(themeDark, themeLight);

			// This runs after Nimbus is installed, so the font taken in changeVariantSize comes
			// from Nimbus. The field initializer for variantDefaultFont ran at class load, under
			// whatever look and feel was active then.
			changeVariantSize(VARIANT_SIZE_REGULAR);

			System.setProperty("swing.aatext", "true"); // Vyhladzovanie pisma
			System.setProperty("sun.awt.noerasebackground", "true"); // Nagenerovanie pozadia
			
			UIManager.put("FileChooser.cancelButtonText", Nat.x("Zrušiť"));
			
		} catch (Exception e) {
			exceptionShow(Nat.x("Look&Feel Nimbus nebol aktivovaný"), e);
		}
	}

	/**
	 * Nastavenie farieb dark, light theme. Dark je napr. Color(158, 197,242), Light Color(165, 195,220)
	 * @param dark tmavšia farba
	 * @param light svetlejšia farba
	 */
	public static void setLafThemeColors(Color dark, Color light) {
		themeDark = dark;
		themeLight = light;

		UIManager.put("Tree.selectionBackground", themeLight);

		// Nastavenie farby pre riadky tabuliek
		TngTableRendererCell.selectionBackground = themeDark;
		TngTableRendererCell.selectionBackgroundNoFocus = themeLight;

		// Nastavenie farby pre riadky lookup tabuliek
		TngListRendererCell.selectionBackground = themeDark;
		TngListRendererCell.selectionBackgroundNoFocus = themeLight;
		TngListRendererCell.selectionBackgroundOdd = UIManager.getColor("Table.alternateRowColor");
	}


	/** Aktuálna zvolená veľkosť pre NIMBUS. Default regular. */
	public static String variantSize = VARIANT_SIZE_REGULAR;

	/** Default variant font podľa použitého LAF. */
	public static Font variantDefaultFont = new JPasswordField().getFont();


	/**
	 * Zmena masky pre všetky komponenty a veľkosti písma. 
	 * @param variantSize variant veľkosti. :mini small large atď.
	 */
	public static void changeVariantSize(String variantSize) {
		// Only components passed to setVariantSize later pick up the new variant. Existing
		// components keep theirs.
		TngSwing.variantSize = variantSize;
		JPasswordField field = new JPasswordField();
		variantDefaultFont = field.getFont();
	}

	/**
	 * Nastavenie varianty pre komponent na veľkosť (small, large atď.)
	 * @param component komponent na ktorý sa aplikuje.
	 */
	public static void setVariantSize(JComponent component) {
		// Nimbus reads sizeVariant when the UI is installed. The component tree has to be updated,
		// or the new variant has no visible effect.
		component.putClientProperty("JComponent.sizeVariant", variantSize);
		SwingUtilities.updateComponentTreeUI(component);
	}

	/**
	 * Nastavenie defaultného fontu pre komponent.
	 * @param component komponent na ktorý sa aplikuje.
	 */
	public static void setVariantFontSize(JComponent component) {
		component.setFont(variantDefaultFont);
	}


	/**
	 * Centrovanie okna na obrazovku.
	 * @param frame okno
	 */
	public static void windowCenter(JDialog frame) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		// This uses the window's current size, so call it after pack or setSize. A window larger
		// than the screen gets a negative position. Example: screen 1920x1080 and window 800x600
		// give (560, 240).
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	/**
	 * Centrovanie okna na obrazovku.
	 * @param frame okno
	 */
	public static void windowCenter(JFrame frame) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}


	/**
	 * Zapnutie wait cursor.
	 * @param c komponent ktorý by mal byť zmenený
	 */
	public static void waitCursorOn(Component c) {
		if (c != null) {
			c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	/**
	 * Zapnutie WaitCursor pre hlavné okno a všetky jeho recursívne komponenty.
	 * Vráti zoznam pôvodných kurzorov vnorených komponentov.
	 * @param w komponent ktorý by mal byť zmenený
	 * @return zoznam pôvodných kurzorov
	 */
	public static HashMap<Component, Cursor> waitCursorOnRecursive(Container w) {
		// Uchovanie defaultných kurzorov pre opätovné použitie
		HashMap<Component, Cursor> cursors = new HashMap<Component, Cursor>();
		if (w != null) {
			// Zoznam komponets
			List<Component> all = getAllComponents(w);
			for (Component comp : all) {
				cursors.put(comp, comp.getCursor());
				// Each child's cursor is cleared so it shows the container's wait cursor. The
				// value it had before is kept in the map for waitCursorOffRecursive.
				if (comp.getCursor() != null) comp.setCursor(null);
			}
			// Zapnutie kurzora
			w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		// If w is null, the map is empty.
		return cursors;
	}

	/**
	 * Pomocná metóda. Vráti zoznam všetkých komponets okna.
	 */
	public static List<Component> getAllComponents(final Container c) {
		// Depth-first, with each parent before its children. The container itself is not included.
		// Every Swing JComponent is a Container, so the recursion reaches all nested Swing
		// components.
		Component[] comps = c.getComponents();
		List<Component> compList = new ArrayList<Component>();
		for (Component comp : comps) {
			compList.add(comp);
			if (comp instanceof Container) {
				compList.addAll(getAllComponents((Container) comp));
			}
		}
		return compList;
	}

	/**
	 * Vypnutie wait cursor. Zoznam kurzorov vráti do pôvodného stavu.
	 * @param w okno ktorý by mal byť zmenené
	 * @param cursors zoznam pôvodných kurzorov. 
	 * 			Null je akceptovateľný a vypne iba kurzor hlavnéko okna.
	 */
	public static void waitCursorOffRecursive(Container w, HashMap<Component, Cursor> cursors) {
		if (w != null) {
			w.setCursor(Cursor.getDefaultCursor());
		}
		// A null or empty map only resets the cursor of w.
		if (cursors != null && cursors.size() != 0) {
			Set keySet = cursors.keySet();
			// The keys are copied to an array before the loop, so setting cursors does not iterate
			// over the live key set.
			Component[] comps = new Component[keySet.size()];
			keySet.toArray(comps);
			for (Component c : comps) {
				c.setCursor(cursors.get(c));
			}
		}
	}

	/**
	 * Vypnutie wait cursor.
	 * @param c komponent ktorý by mal byť zmenený.
	 */
	public static void waitCursorOff(Component c) {
		if (c != null) {
			c.setCursor(Cursor.getDefaultCursor());
		}
	}


	/**
	 * Vypísanie výnimky do logu a ak je to možnéaj do dialógového okna.
	 * Pozri exceptionLog a JDialog.
	 * @param e výnimka
	 */
	public static void exceptionShow(Throwable e) {
		exceptionShow(null, e);
	}

	/**
	 * Vypísanie výnimky do logu a ak je to možnéaj do dialógového okna.
	 * Pozri exceptionLog a JDialog. 
	 * @param title Titulek dialogu.
	 * @param e výnimka
	 */
	public static void exceptionShow(String title, Throwable e) {
		// A null exception is ignored, with no log and no dialog.
		if (e == null) {
			return;
		}
		// The exception is logged before the modal dialog opens, so it is recorded even if the
		// dialog cannot be shown.
		TngUtilities.exceptionLog(e);
		if (e instanceof TngExceptionSql) {
			TngPanelExceptionSql p = new TngPanelExceptionSql();
			p.setData(title, (TngExceptionSql) e);
			TngDlg.runModal(p, TngDlg.BUTTON_CANCEL | TngDlg.BUTTON_CUSTOM);
		} else {
			TngPanelException p = new TngPanelException();
			p.setData(title, e);
			TngDlg.runModal(p, TngDlg.BUTTON_CANCEL | TngDlg.BUTTON_CUSTOM);
		}
	}

	/**
	 * Vypísanie MessageBox.
	 * @param text Text chybovej hlásky
	 */
	public static void msgError(String text) {
		JOptionPane.showMessageDialog(mainWindow, text, Nat.x("Chyba"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Výpis message pri warning.
	 * @param text warning text.
	 */
	public static void msgWarning(String text) {
		JOptionPane.showMessageDialog(mainWindow, text, Nat.x("Pozor"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * MsgBox OK pri warning.
	 * @param text warning text.
	 */
	public static void msgOK(String text) {
		JOptionPane.showMessageDialog(mainWindow, text, Nat.x("OK"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Novalid messag pri editoch.
	 * @param text warning text.
	 * @return vždy false.
	 */
	public static boolean msgNovalid(String text) {
		return msgNovalid(text, null);
	}

	/**
	 * Novalid messag pri editoch.
	 * @param text warning text.
	 * @param focus komponent ktorý by sa mal focusnúť po zavaní msgbox
	 * @return vždy false.
	 */
	public static boolean msgNovalid(String text, Component focus) {
		JOptionPane.showMessageDialog(mainWindow, text, Nat.x("Nesprávna hodnota"), JOptionPane.WARNING_MESSAGE);
		if (focus != null) {
			focus.requestFocus();
		}
		// Always false, so validators can write return msgNovalid(...).
		return false;
	}

	/**
	 * Vypísanie otázku (MessageBox) áno/nie.
	 * @param text Text otázky.
	 * @return true - Áno.
	 */
	public static boolean msgAsk(String text) {
		return msgAsk(TngUtilities.application, text);
	}

	/**
	 * Vypísanie otázku (MessageBox) áno/nie.
	 * @param title Titulek dialogu.
	 * @param ask Text otázky.
	 * @return true - Áno.
	 */
	public static boolean msgAsk(String title, String ask) {
		String[] options = {
			Nat.x("Áno"),
			Nat.x("Nie")
		};
		// The options sit in the order Yes, No, so index 0 equals JOptionPane.YES_OPTION (0).
		// Swapping them would invert the answer. Closing the dialog returns CLOSED_OPTION (-1),
		// which counts as No.
		int r = JOptionPane.showOptionDialog(mainWindow, ask, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		return r == JOptionPane.YES_OPTION;
	}

	/**
	 * Vypísanie otázku (MessageBox) s možnosťami.
	 * @param text Text otázky.
	 * @param options pre napr. OK, Storno a Ignorovať.
	 * @param defOption default tlačítko
	 * @return index vybraného optionu
	 */
	public static int msgAsk(String text, Object[] options, int defOption) {
		// defOption must be a valid index into options. The return value is the chosen index, or
		// CLOSED_OPTION (-1) if the dialog was closed.
		return JOptionPane.showOptionDialog(mainWindow, text, TngUtilities.application, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[defOption]);
	}

	/**
	 * Vypísanie warningu (MessageBox) s možnosťami.
	 * @param text Text otázky.
	 * @param options pre napr. OK, Storno a Ignorovať.
	 * @param defOption default tlačítko
	 * @return index vybraného optionu
	 */
	public static int msgWarning(String text, Object[] options, int defOption) {
		return JOptionPane.showOptionDialog(mainWindow, text, TngUtilities.application, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[defOption]);
	}

	/**
	 * Zobrazenie dialogu s textom.
	 * @param title titulek dialogu
	 * @param text samotný text
	 */
	public static void textShow(String title, String text) {
		// A null text opens no dialog.
		if (text == null) {
			return;
		}
		TngPanelText p = new TngPanelText();
		p.setTitle(title);
		p.setData(text);
		TngDlg.runModal(p, TngDlg.BUTTON_CANCEL);
	}

	/**
	 * Zobrazenie dialogu s HTML textom.
	 * @param title titulek dialogu
	 * @param html samotný text
	 */
	public static void htmlShow(String title, String html) {
		// A null html opens no dialog.
		if (html == null) {
			return;
		}
		TngPanelHtml p = new TngPanelHtml();
		p.setTitle(title);
		p.setData(html);
		TngDlg.runModal(p, TngDlg.BUTTON_CANCEL);
	}

	/**
	 * Výpis MessageBox chyby bez hlavného okna.
	 * @param text text chyby
	 */
	public static void msgErrorSys(String text) {
		TngUtilities.errorLog(text);
		// A null parent centers the box on the screen, so it also works before mainWindow is set.
		JOptionPane.showMessageDialog(null, text, Nat.x("Chyba"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Výpis MessageBox chyby bez hlavného okna.
	 * @param e Výnimka
	 */
	public static void msgErrorSys(Throwable e) {
		e.printStackTrace();
		TngUtilities.exceptionLog(e);
		JOptionPane.showMessageDialog(null, e.toString(), Nat.x("Chyba"), JOptionPane.ERROR_MESSAGE);
	}

	/** Margin na screene 1/2 zo 400.*/
	private static final int MARGIN = 200; 
	
	/**
	 * Vypočítanie najoptimálnejšej velkosti výšky panela
	 * podla layoutu pre aktuálnu šírku panela.
	 * @param panel panel ktorý bude zmenený
	 * @param maxHeight maximálna výška pre panel. V prípade, že je morá, panel sa scrolluje.
	 */
	public static void setOptimalHeightMax(JPanel panel, int maxHeight) {
		if (panel.getLayout() == null) {
			return;
		}
		Dimension sizeW = panel.getSize();
		// The current width is kept and the height is left open before asking the layout. A layout
		// that reads the panel's size then computes the height for this width.
		panel.setSize(new Dimension(sizeW.width, -1));
		Dimension sizeH = panel.getLayout().preferredLayoutSize(panel);
		// The height is the smaller of the preferred height and maxHeight. setOptimalSize can
		// still raise it to the minimum height.
		setOptimalSize(panel, new Dimension(sizeW.width, maxHeight > sizeH.height ? sizeH.height : maxHeight));
	}
	
	/**
	 * Vypočítanie najoptimálnejšej velkosti výšky panela
	 * podla layoutu pre aktuálnu šírku panela.
	 * @param panel panel ktorý bude zmenený
	 */
	public static void setOptimalHeight(JPanel panel) {
		if (panel.getLayout() == null) {
			return;
		}
		Dimension sizeW = panel.getSize();
		panel.setSize(new Dimension(sizeW.width, -1));
		Dimension sizeH = panel.getLayout().preferredLayoutSize(panel);
		setOptimalSize(panel, new Dimension(sizeW.width, sizeH.height));
	}
	
	/**
	 * Vypočítanie najoptimálnejšej velkosti panela podla layoutu.
	 * @param panel panel ktorý bude zmenený
	 */
	public static void setOptimalSize(JPanel panel) {
		if (panel.getLayout() == null) {
			return;
		}
		// Both dimensions are reset, so the layout computes its preferred size without the old
		// size.
		panel.setSize(new Dimension(-1, -1));
		Dimension size = panel.getLayout().preferredLayoutSize(panel);
		setOptimalSize(panel, new Dimension(size));
	}
	
	/**
	 * Vypočítanie najoptimálnejšej velkosti panela podla layoutu.
	 * Kontroluje max, min šírku pre :> screen a 0 
	 * @param panel panel ktorý bude zmenený
	 * @param size požadovaná veľkosť
	 */
	private static void setOptimalSize(JPanel panel, Dimension size) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension minSize = panel.getMinimumSize();

		// The screen limit is applied first and the minimum size second, so the panel's minimum
		// size wins over the screen. Example: screen 1920x1080, requested 2000x500, minimum
		// 300x200 gives 1720x500.
		size.width = Math.min(size.width, screenSize.width - MARGIN);
		size.width = Math.max(size.width, minSize.width);

		size.height = Math.min(size.height, screenSize.height - MARGIN);
		size.height = Math.max(size.height, minSize.height);

		panel.setSize(size);
	}

	
	/**
	 * Konverzia ikonky na odtieňiky šedi.
	 * @param icon pôvodne ikonka
	 * @return vytvorenána ikonka typu ImageIcon
	 */
	public static Icon iconToGrayscale(Icon icon) {
		return iconCreate(icon, new TngImageFilterGrayscale());
	}
	
	/**
	 * Konverzia ikonky na odtieňiky jednej farby.
	 * @param icon pôvodne ikonka
	 * @param base farba odtieňov
	 * @return vytvorenána ikonka typu ImageIcon
	 */
	public static Icon iconToMonochrome(Icon icon, Color base) {
		return iconCreate(icon, new TngImageFilterMonochrome(base));
	}
	
	/**
	 * Vytvorenie ImageIcon podľa filtra.
	 * @param icon pôvodne ikonka
	 * @param filter daný filter
	 * @return vytvorenána ikonka typu ImageIcon
	 */
	public static Icon iconCreate(Icon icon, ImageFilter filter) {
		// Zdĺedené
		Icon gray = icon;
		// Obrázok ozdedený od imageIcon
		if (icon instanceof ImageIcon) {
			Image image = ((ImageIcon) icon).getImage();
			ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
			image = Toolkit.getDefaultToolkit().createImage(producer);
			gray = new ImageIcon(image);
		}
		return gray;
	}
	
	/**
	 * Konverzia obrázku na odtieňiky šedi.
	 * @param image pôvodná ikonka
	 * @return nová ikonka
	 */
	public static Image imageToGrayscale(Image image) {
		return imageCreate(image, new TngImageFilterGrayscale());
	}
	
	/**
	 * Konvertuje obrázok na jednofarebný.
	 * @param image pôvodná ikonka
	 * @param base farba, ktorou je zafarblená
	 * @return nová ikonka
	 */
	public static Image imageToMonochrome(Image image, Color base) {
		return imageCreate(image, new TngImageFilterMonochrome(base));
	}
	
	/**
	 * Vytvorenie obrázka so zadaním filtra.
	 * @param image pôvodný obrázok
	 * @param filter filter
	 * @return konvertovaný obrázok
	 */
	public static Image imageCreate(Image image, ImageFilter filter) {
		// Create
		ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(producer);
	}
	
	
	/**
	 * Proporcionálna zmena veľkosti ikonky cez BufferedImage.
	 * @param helpImage pôvodná ikonka
	 * @param helpDim nový rozmer ikonky
	 * @return výsledná ikonka
	 */
	public static ImageIcon imageResize(ImageIcon helpImage, Dimension helpDim) {
		Image img = helpImage.getImage();
		// The image is drawn into an ARGB buffer so that resizeProportional receives a
		// BufferedImage and transparency is preserved.
		BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics g = bi.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		BufferedImage helpBuff = TngPicture.resizeProportional(bi, helpDim.width, helpDim.height);
		return new ImageIcon(helpBuff);
	}
	
	
	/**
	 * Metóda umožnujúca v Containery vrátiť predchádzajúci komponent.
	 *  @param component aktuálny komponent
	 *  @return predchádzajúci komponent
	 */
	public static Component getPreviousComponent(Component component) {
		// The component must have a parent. Matching is by identity. The result is null for the
		// first child or when the component is not found among the children.
		Container container = component.getParent();
		Component[] comps = container.getComponents();
		for (int i = 0; i < comps.length; i++) {
			Component c = comps[i];
			if (c == component) {
				if (i == 0) {
					return null;
				} else {
					return comps[i - 1];
				}
			}
		}
		return null;
	}
	
	
	/** Default font celej aplikácie. */
	private static Font fontBase;

	/**
	 * Vráti základný font aplikácie.
	 * @return default font celej aplikácie.
	 */
	public static Font getBaseFont() {
		// The font is created on first use and then cached. Later look and feel or variant changes
		// do not refresh it, so the first call should come after initialize.
		if (fontBase == null) {
			fontBase = new TngLabel().getFont();
		}
		return fontBase;
	}

	/**
	 * Vytvorenie fontu s absolútnou veľkosťou.
	 * @param style štýl fontu podľa štandardného zapĺsania. -1 ak nechceme meniť.
	 * @param size požadovaná výška fontu -1 ak nechceme meniť.
	 * @return vrátený font
	 */
	public static Font createFontAbsolute(int style, int size) {
		return createFontAbsolute(getBaseFont(), style, size);
	}

	/**
	 * Vytvorenie fontu s relatívou veľkosťou k bázovému.
	 * @param style štýl fontu podľa štandardného.
	 * @param factor faktor zväčšenia ak chceme zmenšiť použite číslo meňšie ako 1.
	 * @return vrátený font
	 */
	public static Font createFontRelative(int style, float factor) {
		return createFontRelative(getBaseFont(), style, factor);
	}
	
	/**
	 * Vytvorenie fontu s absolútnou veľkosťou.
	 * @param font font ktorý bude použitý ako základ pre nový.
	 * @param style štýl fontu podľa štandardného zapĺsania. -1 ak nechceme meniť.
	 * @param size požadovaná výška fontu -1 ak nechceme meniť.
	 * @return vrátený font
	 */
	public static Font createFontAbsolute(Font font, int style, int size) {
		int styleNew = style;
		int sizeNew = size;
		// A negative style or size keeps the base font's value. Zero is passed through unchanged.
		if (styleNew < 0) {
			styleNew = font.getStyle();
		}
		if (sizeNew < 0) {
			sizeNew = font.getSize();
		}
		return new Font(font.getFamily(), styleNew, sizeNew);
	}
	
	/**
	 * Vytvorenie fontu s relatívou veľkosťou k bázovému.
	 * @param font font ktorý bude použitý ako základ pre nový.
	 * @param style štýl fontu podľa štandardného.
	 * @param factor faktor zväčšenia ak chceme zmenšiť použite číslo meňšie ako 1.
	 * @return vrátený font
	 */
	public static Font createFontRelative(Font font, int style, float factor) {
		int styleNew = style;
		int sizeNew = font.getSize();
		if (styleNew < 0) {
			styleNew = font.getStyle();
		}
		// A negative factor keeps the base size. The product is truncated, so size 12 with factor
		// 1.5 gives 18, and with factor 0.9 gives 10. A factor of 0 gives size 0.
		if (factor >= 0.0f) {
			sizeNew = (int) (sizeNew * factor);
		}
		return new Font(font.getFamily(), styleNew, sizeNew);
	}

	/**
	 * Hľadanie optimálnej veľkosti textu pre požadovaný rozmer.
	 * @param g grafika
	 * @param font základný font ktoré je potrebné prispôsobiť
	 * @param string text ktorý bude vpísaný
	 * @param width šírka priestoru
	 * @param height výška priestoru
	 * @return font ktorý sa vojde do daného priestoru
	 */
	public static Font calcMaxFittingFont(Graphics g, Font font, String string, int width, int height) {
		Font curFont = font;
		float minSize = 0;
		float maxSize = 288;
		float curSize = font.getSize();
		// Bisection between 0 and 288 points, starting from the font's own size. Example for size
		// 12: if it fits, min becomes 12 and the next try is 150; if 150 is too big, max becomes
		// 150 and the next try is 81. The loop stops once the range is 2 points or less, and the
		// font returned has the largest size measured to fit (0 when none fits).
		while (maxSize - minSize > 2) {
			curFont = font.deriveFont(curSize);
			FontMetrics fm = g.getFontMetrics(curFont);
			int fontWidth = fm.stringWidth(string);
			// The height counts leading plus max ascent plus max descent, so it is the full line
			// height, not only the glyph height.
			int fontHeight = fm.getLeading() + fm.getMaxAscent() + fm.getMaxDescent();
			if (fontWidth > width || fontHeight > height) {
				maxSize = curSize;
				curSize = (maxSize + minSize) / 2;
			} else {
				minSize = curSize;
				curSize = (minSize + maxSize) / 2;
			}
		}
		return font.deriveFont(minSize);
	}

}
