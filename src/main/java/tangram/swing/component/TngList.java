package tangram.swing.component;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JList;

import tangram.swing.TngSwing;

/**
 * JList of the application, drawn by TngListRendererCell.
 */
public class TngList extends JList {

	public TngList() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		TngSwing.setVariantSize(this);
		setCellRenderer(new TngListRendererCell());
		// farba výberu závisí od focusu, preto sa pri jeho zmene prekreslí celý zoznam
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				repaint();
			}
		});
	}
}
