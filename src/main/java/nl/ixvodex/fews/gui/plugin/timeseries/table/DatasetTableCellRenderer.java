/*
 * Paints dataset cells with fixed non-editable colors, inverting both colors for selected cells
 * that do not have focus, so the focused cell keeps the normal colors.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ColorUtils;

public class DatasetTableCellRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, 
			Object value,
			boolean isSelected, 
			boolean hasFocus, 
			int row,
			int column) {
		Color foregroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
		Color backgroundColor = PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();

		if (!hasFocus && isSelected) {
			foregroundColor = ColorUtils.invertColor(foregroundColor);
			backgroundColor = ColorUtils.invertColor(backgroundColor);
		}
		// The base method is not called, so only the text and the two colors are set for each
		// cell.
		setValue(value);
		setForeground(foregroundColor);
		setBackground(backgroundColor);
		return this;
	}
}
