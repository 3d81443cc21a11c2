/*
 * Converts Date cell values to text before the default label renderer sees them, so selection and
 * focus colours keep working; values of any other type reach DefaultTableCellRenderer as they
 * came.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.Arguments;

/**
 * Renders flood period cells, showing dates in the explorer's format and a dash for unbounded
 * times.
 */
class FloodPeriodTableCellRenderer extends DefaultTableCellRenderer {
	private final DateFormat dateFormat;

	FloodPeriodTableCellRenderer(JTable table, FloodPeriodTableRowFilter filter, DateFormat dateFormat) {
		Arguments.require.notNull(table);
		Arguments.require.notNull(filter);
		this.dateFormat = dateFormat;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
												   boolean hasFocus, int row, int column) {
		if (value instanceof Date) {
			long time = ((Date) value).getTime();
			// Long.MIN_VALUE and Long.MAX_VALUE are the open ends, so a start of Long.MIN_VALUE
			// shows "--"; any other time is formatted with dateFormat.
			value = (time == Long.MIN_VALUE || time == Long.MAX_VALUE) ? "--" : dateFormat.format(time);
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
