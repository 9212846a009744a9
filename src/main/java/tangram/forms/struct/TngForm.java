package tangram.forms.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Form structure: its name (the template id), pages with their objects, and scripts.
 */
public class TngForm {

	private String name;
	private List<TngFormPage> pages = new ArrayList<>();
	private List<TngFormScript> scripts = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addPage(TngFormPage page) {
		pages.add(page);
	}

	/**
	 * @param index 0-based page index
	 */
	public TngFormPage getPage(int index) {
		return pages.get(index);
	}

	public List<TngFormPage> getPages() {
		return pages;
	}

	/**
	 * @return objects of all pages, page by page
	 */
	public List<TngFormObject> getObjects() {
		List<TngFormObject> objects = new ArrayList<>();
		for (TngFormPage page : pages) {
			objects.addAll(page.getObjects());
		}
		return objects;
	}

	public List<TngFormScript> getScripts() {
		return scripts;
	}
}
