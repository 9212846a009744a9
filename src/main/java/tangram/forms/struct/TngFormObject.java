package tangram.forms.struct;

/**
 * Object of a form page: name (the key of its value), description, tab order and position in PDF
 * points with the origin at the top left corner of the page.
 */
public abstract class TngFormObject {

	private String name;
	private String description;
	private int tabOrder;
	private float x;
	private float y;
	private float width;
	private float height;
	// objekt je vysledkom skriptu (lava strana) / vstupom skriptu (prava strana)
	private boolean scriptLeft;
	private boolean scriptRight;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return XFA path of the object's data "a.b"; null, objects read from an AcroForm have none
	 */
	public String getPath() {
		// struktura z XFA sa nenacitava (TngFormPdfConverter.structFromXfa)
		return null;
	}

	public void setTabOrder(int tabOrder) {
		this.tabOrder = tabOrder;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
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

	public boolean isScriptLeft() {
		return scriptLeft;
	}

	public void setScriptLeft(boolean scriptLeft) {
		this.scriptLeft = scriptLeft;
	}

	public boolean isScriptRight() {
		return scriptRight;
	}

	public void setScriptRight(boolean scriptRight) {
		this.scriptRight = scriptRight;
	}
}
