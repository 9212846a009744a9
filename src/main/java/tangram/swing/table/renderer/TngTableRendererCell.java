package tangram.swing.table.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import tangram.swing.TngSwing;
import tangram.swing.component.TngListRendererCell;
import tangram.swing.table.component.TngTableColumn;
import tangram.swing.table.component.TngTableRow;
import tangram.swing.table.model.TngTableModel;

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
		setFont(table.getFont());
		setHorizontalAlignment(LEADING);
		if (value instanceof TngTableColumn) {
			foreground = renderColumn(table, (TngTableColumn) value, isSelected, row, column, foreground);
		}
		setBackground(background);
		setForeground(foreground);
		return this;
	}

	/**
	 * Text, alignment and colour of a TngTable cell: the column's renderString after prepareRender,
	 * the alignment of its visualizer, the colour of the column or else of the row (unless the row
	 * is selected in a focused table). Rows marked for selection are bold, rows marked for deletion
	 * red, erased rows grey.
	 * @return foreground colour of the cell
	 */
	private Color renderColumn(JTable table, TngTableColumn column, boolean isSelected, int row, int viewColumn, Color foreground) {
		TngTableModel model = (table.getModel() instanceof TngTableModel) ? (TngTableModel) table.getModel() : null;
		TngTableRow tableRow = (model == null) ? null : model.getRow(row);
		Color columnColor;
		// the column carries the value of one cell at a time; an export in another thread renders
		// through the same column under the same lock
		synchronized (column) {
			if (tableRow != null) {
				column.renderValue = tableRow.values[table.convertColumnIndexToModel(viewColumn)];
			}
			column.prepareRender();
			setText(column.renderString == null ? "" : column.renderString);
			columnColor = column.foregroundColor;
		}
		setHorizontalAlignment(column.getVisualizer().getAlignment());
		if (model == null) {
			return columnColor == null ? foreground : columnColor;
		}
		if (model.isRowMarkSelect(row)) {
			setFont(table.getFont().deriveFont(Font.BOLD));
		}
		if (isSelected && table.hasFocus()) {
			return foreground;
		}
		if (tableRow.deleted) {
			return Color.GRAY;
		}
		if (model.isRowMarkDelete(row)) {
			return TngSwing.colorErrorMark;
		}
		if (columnColor != null) {
			return columnColor;
		}
		return tableRow.foregroundColor == null ? foreground : tableRow.foregroundColor;
	}
}
