/*
 * A one-column read-only model that labels each row of a ColorMapTableModel with that series'
 * forecast time. The row count is read from the value model, so both tables always have the same
 * number of rows.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.colormaptable;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.FastDateFormat;

public class ColorMapTableRowHeaderModel extends AbstractTableModel {
	private final FastDateFormat dateFormat;
	private final ColorMapTableModel tableModel;

	public ColorMapTableRowHeaderModel(final ColorMapTableModel tableModel, final FastDateFormat dateFormat) {
		this.tableModel = tableModel;
		this.dateFormat = dateFormat;
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getRowCount() {
		return tableModel.getRowCount();
	}

	@Override
	public String getColumnName(int index) {
		return "Column " + index;
	}

	@Override
	public Object getValueAt(int row, int column) {
		final long forecastTime = tableModel.getForecastTime(row);
		// An unset forecast time shows as an empty label rather than a formatted date.
		if (forecastTime == Long.MIN_VALUE) return "";
		return dateFormat.format(forecastTime);
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public FastDateFormat getDateFormat() {
		return dateFormat;
	}
}
