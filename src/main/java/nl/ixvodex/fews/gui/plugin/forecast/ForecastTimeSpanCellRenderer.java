/*
 * Shows a cell's value as a formatted time span, or as empty text for null; a non-null value must
 * be a Long or the cast throws ClassCastException.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.TimeSpan;

public class ForecastTimeSpanCellRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText(value == null ? "" : TimeSpan.formatTimeSpan( ((Long) value).longValue()));
		return component;
	}

}
