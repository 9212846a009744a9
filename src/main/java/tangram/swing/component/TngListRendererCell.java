package tangram.swing.component;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Cell renderer of lists: selection colour by focus of the list, striped odd rows.
 * The colours are set by TngSwing.setLafThemeColors.
 */
public class TngListRendererCell extends DefaultListCellRenderer {

	/** Pozadie vybraného riadku, keď má zoznam focus. */
	public static Color selectionBackground;
	/** Pozadie vybraného riadku, keď zoznam nemá focus. */
	public static Color selectionBackgroundNoFocus;
	/** Pozadie nepárnych riadkov. */
	public static Color selectionBackgroundOdd;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (isSelected) {
			Color background = list.hasFocus() ? selectionBackground : selectionBackgroundNoFocus;
			if (background != null) {
				setBackground(background);
			}
			if (!list.hasFocus()) {
				setForeground(list.getForeground());
			}
		} else if (index % 2 == 1 && selectionBackgroundOdd != null) {
			setBackground(selectionBackgroundOdd);
		}
		return this;
	}
}
