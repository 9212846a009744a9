package tangram.swing.table.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import tangram.swing.component.TngListRendererCell;

/**
 * Cell renderer of tables: selection colour by focus of the table, striped odd rows like
 * TngListRendererCell. The colours are set by TngSwing.setLafThemeColors.
 */
public class TngTableRendererCell extends DefaultTableCellRenderer {

	/** Pozadie vybraného riadku, keď má tabuľka focus. */
	public static Color selectionBackground;
	/** Pozadie vybraného riadku, keď tabuľka nemá focus. */
	public static Color selectionBackgroundNoFocus;

	public TngTableRendererCell() {
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// farby sa nastavujú vždy obe: setBackground/setForeground si predok pamätá pre ďalšie bunky
		Color background;
		Color foreground = table.getForeground();
		if (isSelected) {
			background = table.hasFocus() ? selectionBackground : selectionBackgroundNoFocus;
			if (table.hasFocus() || background == null) {
				foreground = table.getSelectionForeground();
			}
			if (background == null) {
				background = table.getSelectionBackground();
			}
		} else if (row % 2 == 1 && TngListRendererCell.selectionBackgroundOdd != null) {
			background = TngListRendererCell.selectionBackgroundOdd;
		} else {
			background = table.getBackground();
		}
		setBackground(background);
		setForeground(foreground);
		return this;
	}
}
