package tangram.forms.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio group of a form, placed at its first button; its value is the on state of the chosen
 * button or "Off".
 */
public class TngFormObjectRadioButton extends TngFormObject {

	private List<Button> buttons = new ArrayList<>();

	public List<Button> getButtons() {
		return buttons;
	}

	/**
	 * Button of the group: its on state and position in PDF points, origin at the top left of the
	 * page.
	 */
	public static class Button {

		private String export;
		private float x;
		private float y;
		private float width;
		private float height;

		public Button(String export, float x, float y, float width, float height) {
			this.export = export;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		public String getExport() {
			return export;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getWidth() {
			return width;
		}

		public float getHeight() {
			return height;
		}
	}
}
