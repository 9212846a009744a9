package tangram.swing.component.button;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.KeyStroke;

/**
 * Toolbar button: takes no focus, small margin, and may be pressed by a key anywhere in its window.
 */
public class TngButtonToolbar extends TngButton {

	public TngButtonToolbar() {
		setFocusable(false);
		setMargin(new Insets(2, 2, 2, 2));
	}

	/**
	 * Binds a key so that pressing it anywhere in the window clicks the button.
	 * @param keyCode key code, e.g. KeyEvent.VK_PAGE_UP
	 * @param modifiers modifiers, e.g. KeyEvent.CTRL_MASK + KeyEvent.SHIFT_MASK, 0 for none
	 */
	public void setHitKey(int keyCode, int modifiers) {
		registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// doClick nerobí nič, keď je tlačidlo zakázané
				doClick();
			}
		}, KeyStroke.getKeyStroke(keyCode, modifiers), WHEN_IN_FOCUSED_WINDOW);
	}
}
