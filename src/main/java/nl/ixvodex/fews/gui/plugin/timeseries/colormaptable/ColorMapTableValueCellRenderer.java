/*
 * Renders value cells right-aligned, with a background colour from the class-breaks paint scale
 * and blank text for NaN. Without class breaks, or for NaN values, the cell uses the predefined
 * table-cell background.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.colormaptable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.ClassBreaksPaintScale;
import nl.ixvodex.libx.openmap.ClassBreaks;

import org.jfree.chart.renderer.PaintScale;

public class ColorMapTableValueCellRenderer extends DefaultTableCellRenderer {
	private final PaintScale paintScale;

    public ColorMapTableValueCellRenderer(ClassBreaks classBreaks) {
        // A null ClassBreaks leaves the paint scale null, which turns colouring off.
        this.paintScale = classBreaks != null ? new ClassBreaksPaintScale(classBreaks) : null;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The background is reset before the default rendering so the previous cell's colour does
		// not carry over to the next cell, including non-Float cells.
		setBackground(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Values that are not Float keep only the default rendering.
        if (value != null && value instanceof Float) {
        	final float v = (Float) value;
            Color color = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
			if (paintScale != null && !Float.isNaN(v)) {
				color = (Color) paintScale.getPaint(v);
			}
			setBackground(color);
			setText(formatNumber(v));
			return this;
        }
		return this;
	}

	private static String formatNumber(float v) {
		if (Float.isNaN(v)) return "";
        // String.valueOf shows the full float value, so 1.5f becomes "1.5" and 2f becomes "2.0".
        return String.valueOf(v);
	}
}
