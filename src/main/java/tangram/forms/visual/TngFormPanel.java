/*
 * Shows one page of a form as a scaled background image with Swing components laid over it by
 * absolute positions. loadForm and loadPage rebuild the components from the page's objects, wire
 * up scripts and feed the focus order. The zoom sets the size of the work place, and refreshPage
 * recomputes it and resizes the image. Each paint then moves every component to its zoomed
 * position. The fit-page and fit-width modes are stored as flags so that componentResized can
 * apply them again.
 */
package tangram.forms.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import tangram.forms.TngForms;
import tangram.forms.struct.TngForm;
import tangram.forms.struct.TngFormObject;
import tangram.forms.struct.TngFormPage;
import tangram.swing.TngSwing;
import tangram.swing.component.TngPicture;
import tangram.swing.panel.TngPanel;

public class TngFormPanel extends TngPanel {

	private TngForm form;
	private TngFormPage formPage;

	/**
	 * Defaults to 0 until a zoom is first accepted.
	 */
	private float realZoom; // ve skutečnosti je to nastavený zoom (pracovní plocha může být menší, pokud není ani to dost velké, aby se daný zoom aplikoval)

	private boolean fitPage;
	private boolean fitWidth;

	/**
	 * Left offset that centres the work place horizontally; components are placed relative to it.
	 */
	private int workPlaceX;
	private int workPlaceImageX;
	private int workPlaceWidth;
	private int workPlaceHeight; // nepočítá se s dolním okrajem
	private BufferedImage workPlaceImage;
	/**
	 * Cached resize of workPlaceImage at the current work-place size; null means it must be
	 * rebuilt.
	 */
	private BufferedImage workPlaceImageActual;

	private List<TngFormComponent> formComponents = new ArrayList<>();
	private TngFormPanelFocusTraversalPolicy focusTraversalPolicy = new TngFormPanelFocusTraversalPolicy();

	public TngFormPanel() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			TngSwing.exceptionShow(e);
		}
	}

	private void jbInit() throws Exception {
		// A null layout is needed because component bounds come from translate, not from a layout
		// manager.
		setLayout(null);
		setBackground(Color.GRAY);
		setFocusTraversalPolicyProvider(true);
		setFocusTraversalPolicy(focusTraversalPolicy);
	}

	public List<TngFormComponent> getFormComponents() {
		return formComponents;
	}

	// PUBLIC INTERFACE METHODS
	public void loadForm(TngForm form) {
		this.form = form;
		// The page must be loaded before the zoom is set, because setRealZoomRatio reads the page
		// size and the page image.
		loadPage(0);
		setZoomRatio(2); // 200%
	}

	public void loadPage(int pageIndex) {
		formPage = form.getPage(pageIndex);
		// Page images are numbered from 1, while page indexes start at 0.
		workPlaceImage = loadImage(pageIndex + 1);
		workPlaceImageActual = null; // obrázek nové stránky se znovu přepočítá
		addFormObjects(formPage.getObjects());
		setScripts();
		// This must come after setScripts, because scriptLeft disables components and setData
		// leaves disabled ones out of the tab order.
		focusTraversalPolicy.setData(formComponents);
	}

	private void addFormObjects(List<TngFormObject> formObjects) {
		// Clearing comes first, so a page with no object list ends up empty rather than keeping
		// the previous page's components.
		clearFormComponents();
		if (isNull(formObjects))
			return;
		for (TngFormObject formObject : formObjects) {
			addFormObject(formObject);
		}
		for (TngFormComponent formComponent : formComponents) {
			if (formComponent.getFormObject().isScriptLeft()) {
				formComponent.scriptLeft();
			}
			if (formComponent.getFormObject().isScriptRight()) {
				formComponent.scriptRight(form.getScripts(), formComponents);
			}
		}
	}

	private void setScripts() {
		for (TngFormComponent formComponent : formComponents) {
			if (formComponent.getFormObject().isScriptLeft()) {
				formComponent.scriptLeft();
			}
			if (formComponent.getFormObject().isScriptRight()) {
				formComponent.scriptRight(form.getScripts(), formComponents);
			}
		}
	}

	private void clearFormComponents() {
		removeAll();
		formComponents.clear();
		repaint();
	}

	private void addFormObject(TngFormObject formObject) {
		TngFormComponent formComponent = TngFormComponent.createFromFormObject(formObject);
		// objekty bez vizuální komponenty se přeskočí
		if (formComponent == null)
			return;
		formComponents.add(formComponent);
		addFormComponent(formComponent);
	}

	protected void addFormComponent(TngFormComponent formComponent) {
		// Index 0 puts each new component in front in Swing's z-order, so objects added later are
		// drawn over earlier ones.
		add(formComponent.getComponent(), 0);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintBackground(g);
		paintWorkPlaceImage(g);
		paintFormComponents(g);
		paintCustom(g);
	}

	private void paintBackground(Graphics g) {
		Graphics2D g2;
		g2 = (Graphics2D) g;
		if (isBackgroundSet() && isOpaque()) {
			g2.setBackground(getBackground());
			g2.clearRect(0, 0, getWidth(), getHeight());
		}
	}

	private void paintWorkPlaceImage(Graphics g) {
		if (workPlaceImageActual != null)
			g.drawImage(workPlaceImageActual, workPlaceImageX, 0, null);
	}

	private void paintFormComponents(Graphics g) {
		for (TngFormComponent formComponent : formComponents) {
			// Positions are refreshed during painting, so any zoom or width change takes effect on
			// the next repaint.
			formComponent.translate(workPlaceX, 0, realZoom);
		}
	}

	protected void paintCustom(Graphics g) {
	}

	public int getPageIndex() {
		return (formPage == null) ? -1 : formPage.getPageIndex();
	}

	public boolean hasPages() {
		return (((form != null) && (form.getPages() != null) && (form.getPages().size() > 0)));
	}

	public int getPageCount() {
		return (!hasPages() ? 0 : form.getPages().size());
	}

	/**
	 * Only the height is fixed; a width of 0 leaves the horizontal size to the parent container.
	 */
	public void refreshPage() {
		actualizeWorkPlace();

		Dimension dim = new Dimension(0, workPlaceHeight);
		setMaximumSize(dim);
		setMinimumSize(dim);
		setPreferredSize(dim);

		revalidate();
		repaint();
	}

	private void actualizeWorkPlace() {
		int fullWidth = getWidth();
		// If no page is loaded the form size is -1, which gives a negative work place.
		workPlaceWidth = (int) (getFormWidth() * realZoom);
		workPlaceHeight = (int) (getFormHeight() * realZoom);
		workPlaceX = (fullWidth - workPlaceWidth) / 2;
		if (workPlaceImage == null) {
			workPlaceImageActual = null;
			return;
		}
		// Resizing is skipped when the cached image already matches, so repeated refreshes at the
		// same zoom reuse it.
		if ((workPlaceImageActual == null) || (workPlaceImageActual.getWidth() != workPlaceWidth) || (workPlaceImageActual.getHeight() != workPlaceHeight)) {
			workPlaceImageActual = TngPicture.resize(workPlaceImage, workPlaceWidth, workPlaceHeight, true, false);
		}
		// The image is centred by its own width rather than by workPlaceWidth.
		workPlaceImageX = (fullWidth - workPlaceImageActual.getWidth()) / 2;
	}

	private float getFormWidth() {
		return (formPage == null) ? -1 : formPage.getWidth();
	}

	private float getFormHeight() {
		return (formPage == null) ? -1 : formPage.getHeight();
	}

	private float getWorkPlaceWidth() {
		return workPlaceWidth;
	}

	private float getWorkplaceHeight() {
		return workPlaceHeight;
	}

	private boolean isNull(Object object) {
		return (object == null);
	}

	// PUBLICAL INTERFACE //////////////////////////////////////
	public void componentResized() {
		if (fitPage)
			fitPage();
		else if (fitWidth)
			fitWidth();
	}

	public void fitPage() {
		fitPage = true;
		fitWidth = false;
		// Uses the smaller ratio so the whole page fits. With a visible height of 800 and a page
		// height of 400, the height ratio is 2; with a panel width of 600 and a page width of 500,
		// the width ratio is 1.2; so 1.2 is requested.
		float heightRatio = getVisibleRect().height / getFormHeight(); // panel je vysoký jako stránka, vejít se má do viditelné části
		float widthRatio = getWidth() / getFormWidth();
		setRealZoomRatio((heightRatio < widthRatio) ? heightRatio : widthRatio);
	}

	public void fitWidth() {
		fitPage = false;
		fitWidth = true;
		setRealZoomRatio(getWidth() / getFormWidth());
	}

	public void setZoomRatio(float newZoom) {
		fitPage = false;
		fitWidth = false;
		setRealZoomRatio(newZoom);
	}

	public void addZoomRatio(float addZoom) {
		// Going through setZoomRatio turns both fit modes off.
		setZoomRatio(realZoom + addZoom);
	}

	/**
	 * A smaller zoom is always accepted, down to 0.1. A larger one is accepted only if the page
	 * image is bigger in both dimensions than the work place at the current zoom. For example,
	 * with a page of 500 by 700 at zoom 2 the work place is 1000 by 1400: a 1200 by 1600 image
	 * lets the zoom grow, but a 900-wide image does not. With no image, the zoom never grows.
	 */
	private void setRealZoomRatio(float newZoom) {
		if (realZoom > newZoom) { // zmenším po minimum (10%)
			realZoom = newZoom;
			if (realZoom < .1f)
				realZoom = .1f;
		} else if (realZoom < newZoom) { // zvětším jen tehdy, když je obrázek v obou rozměrech větší než současná pracovní plocha
			int workPlaceWidth = (int) (getFormWidth() * realZoom);
			int workPlaceHeight = (int) (getFormHeight() * realZoom);
			if ((workPlaceImage != null) && (workPlaceImage.getWidth() > workPlaceWidth) && (workPlaceImage.getHeight() > workPlaceHeight))
				realZoom = newZoom;
		}
	}

	private BufferedImage loadImage(int pageNumber) {
		try {
			// Any loading failure is shown to the user and leaves the page with no background
			// image.
			return TngForms.loadPage(form.getName(), pageNumber);
		} catch (Exception e) {
			TngSwing.exceptionShow(e);
			return null;
		}
	}

}
