/*
 * Table model with one row per time series and one column per time: column 0 holds the location
 * name and each later column holds that series' value at the column's time, all read-only.
 * setContent stores the arrays and their merged time axis, and every column and cell lookup then
 * indexes into them.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestabledisplay;

import java.util.Locale;
import java.util.TimeZone;

import javax.swing.table.DefaultTableModel;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

@SuppressWarnings("serial")
public class TimeSeriesDataDisplayTableModel extends DefaultTableModel {
	/**
	 * Headers show only the day in the default time zone, so two times on the same day get the
	 * same header.
	 */
	private static final FastDateFormat columnDateFormat = FastDateFormat.getInstance("dd/MM/yyyy", TimeZone.getDefault(), Locale.getDefault(), null);
	private TimeSeriesArrays arrays = null;
	private long[] times = null;

	TimeSeriesDataDisplayTableModel() {
		// nothing
	}

	public void setContent(TimeSeriesArrays arrays) {
		this.arrays = arrays;
		this.times = arrays.toAllTimesArray();
	}

	@Override
	public int getColumnCount() {
		// location column followed by one column per time
		return times == null ? 1 : times.length + 1;
	}

	@Override
	public int getRowCount() {
		return arrays == null ? 0 : arrays.size();
	}

	@Override
	public String getColumnName(final int columnIndex) {
		if (columnIndex == 0) return "Location";
		if (times == null) return "";
		// Column c maps to times[c - 1]; with times {t0, t1, t2} there are 4 columns, and column 2
		// shows t1.
		long columnTime = times[columnIndex - 1];
		return columnDateFormat.format(columnTime);
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		if (arrays == null) return "";
		TimeSeriesArray array = arrays.get(rowIndex);
		if (columnIndex == 0) return array.getHeader().getLocationName();
		int valueIndex = array.indexOfTime(times[columnIndex - 1]);
		// Arrays without a value at the column's time show blank cells.
		if (valueIndex < 0 || valueIndex >= array.size()) return "";
		float value = array.getValue(valueIndex);
		// NaN also shows as a blank cell; other values are returned as a Float, so the cell
		// renderer can tell them apart from the blank String.
		if (Float.isNaN(value)) return "";
		return value;
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		return false;
	}

}
