/*
 * Draws numeric table cells right-aligned in black, on white when the cell is editable and light
 * grey otherwise. A selected cell without focus gets both colours inverted, while the focused cell
 * keeps the normal ones.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.ColorUtils;

public class FloatTableCellRenderer extends DefaultTableCellRenderer
{
	private static final Color EXTRA_LIGHT_GRAY = new Color(0xE6E6E6);

    public FloatTableCellRenderer()
	{
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Only the value is set, and the superclass's rendering method is not called, so colours
		// come solely from this method.
		setValue(value);
        final Color foreground = Color.black;
        final Color background;
		if (table.isCellEditable(row, column)) background = Color.white;
		else background = EXTRA_LIGHT_GRAY;
        if (!hasFocus && isSelected)
        {
    		setForeground(ColorUtils.invertColor(foreground));
    		setBackground(ColorUtils.invertColor(background));
    		return this;
        }
		setForeground(foreground);
		setBackground(background);
		return this;
	}
}
