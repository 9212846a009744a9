/*
 * One form page: its 0-based index, its width and height in PDF points, and the objects placed on
 * it in the order they were added. TngForms.loadStates reads the page height to turn radio-button
 * rectangles into top-left coordinates.
 */
package tangram.forms.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Form page: 0-based index, size in PDF points and its objects.
 */
public class TngFormPage {

	private int pageIndex;
	private float width;
	private float height;
	private List<TngFormObject> objects = new ArrayList<>();

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void addObject(TngFormObject object) {
		objects.add(object);
	}

	public List<TngFormObject> getObjects() {
		return objects;
	}
}
