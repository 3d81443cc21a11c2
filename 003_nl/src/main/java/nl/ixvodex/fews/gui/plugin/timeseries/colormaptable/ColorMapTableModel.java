/*
 * A read-only table model with one row per time-series array and one column per time taken from
 * the arrays' non-deleted times. Each cell is that series' value at the column time. It also gives
 * header renderers the column times, per-row forecast times and a title.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.colormaptable;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ColorMapTableModel extends AbstractTableModel {
	private final char[] buffer = new char[20];
	private final TableOptions tableOptions;
	private final TimeSeriesArrays timeSeriesArrays;
	private final long[] times;

	public ColorMapTableModel(final TimeSeriesArrays timeSeriesArrays, TableOptions tableOptions) {
		this.timeSeriesArrays = timeSeriesArrays;
		this.tableOptions = tableOptions;
		// The column times are fixed at construction, so later changes to the arrays do not add
		// columns.
		this.times = timeSeriesArrays.getNonDeletedTimes(Period.ANY_TIME);
	}

	public int getColumnCount() {
		return times.length;
	}

	public int getRowCount() {
		return timeSeriesArrays.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		final long time = times[column];
		final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(row);
		int index = timeSeriesArray.indexOfTime(time);
		// A series with no value at this column time yields NaN, which the value renderer shows as
		// a blank cell.
		if (index == -1) return Float.NaN;
		return timeSeriesArray.getValue(index);
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public long getTime(int index) {
		return times[index];
	}

	/**
	 * Despite the name, index is a row index. The row-header model treats Long.MIN_VALUE as
	 * meaning there is no forecast time.
	 */
	public long getForecastTime(int index) {
		final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(index);
		return timeSeriesArray.getHeader().getForecastTime();
	}

	/**
	 * Uses the first row only, so the model needs at least one array. ColorMapTableBean only
	 * builds models for groups that hold at least one array.
	 */
	public String getTableTitle() {
		return getTableTitle(timeSeriesArrays.get(0));
	}

	public TimeSeriesHeader getTimeSeriesHeader(int index) {
		final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(index);
		return timeSeriesArray.getHeader();
	}

	/**
	 * Builds three lines: the parameter id with its display unit in parentheses followed by each
	 * qualifier id and three spaces, then the location name, then the module instance id.
	 */
	private static String getTableTitle(TimeSeriesArray arr) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arr.getHeader();
		StringBuilder result = new StringBuilder(10);
		result.append(header.getParameter().getId());
		result.append("   (");
		result.append(header.getParameter().getGroup().getDisplayUnit());
		result.append(")");
		int qualifierCount = header.getQualifierCount();
		for (int i = 0; i < qualifierCount; i++) {
			result.append(header.getQualifierId(i));
			result.append("   ");
		}
		result.append("\n");
		result.append(header.getLocation().getName());
		result.append("\n");
		result.append(header.getModuleInstanceDescriptor().getId());
		return result.toString();
	}
}
