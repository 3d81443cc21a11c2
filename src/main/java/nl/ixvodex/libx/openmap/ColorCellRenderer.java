/*
 * Renders a table cell as a solid colour swatch, reusing one label for every cell.
 */
package nl.ixvodex.libx.openmap;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer implements TableCellRenderer
{
	private JLabel label = new JLabel();

	public ColorCellRenderer()
	{
		// The label must be opaque, or its background colour is not painted.
		label.setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Color c;
		// A non-Color value must be an Integer holding packed RGB, for example 0xFF0000 for red;
		// null fails at intValue.
		if (value instanceof Color)
			c = (Color) value;
		else
			c = new Color(((Integer) value).intValue());
		label.setBackground(c);
		label.setForeground(c);
		return label;
	}
}
