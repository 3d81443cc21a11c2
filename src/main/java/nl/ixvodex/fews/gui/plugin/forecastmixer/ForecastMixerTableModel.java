package nl.ixvodex.fews.gui.plugin.forecastmixer;

import java.text.DateFormat;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * The weights of one mixing: one row per input series (its weights array), one column per time of
 * the period. A cell holds the weight in percent, empty where the series has no weight.
 */
public class ForecastMixerTableModel extends AbstractTableModel {

	private final TimeSeriesArrays weights;
	private final long[] times;
	private final boolean editable;
	private final DateFormat dateFormat;

	public ForecastMixerTableModel(final TimeSeriesArrays weights, final Period period, final boolean editable,
	                               final DateFormat dateFormat) {
		this.weights = weights;
		// The columns are the times at which any series has a weight, within the period.
		final long[] allTimes = weights.toAllTimesArray();
		int n = 0;
		for (long time : allTimes) if (period.contains(time)) allTimes[n++] = time;
		this.times = java.util.Arrays.copyOf(allTimes, n);
		this.editable = editable;
		this.dateFormat = dateFormat;
	}

	public int getRowCount() {
		return weights.size();
	}

	public int getColumnCount() {
		return times.length;
	}

	public String getColumnName(final int columnIndex) {
		return dateFormat.format(times[columnIndex]);
	}

	public Class<?> getColumnClass(final int columnIndex) {
		return Float.class;
	}

	public Object getValueAt(final int rowIndex, final int columnIndex) {
		final TimeSeriesArray array = weights.get(rowIndex);
		final int index = array.indexOfTime(times[columnIndex]);
		if (index == -1) return null;
		final float weight = array.getValue(index);
		return Float.isNaN(weight) ? null : weight;
	}

	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Only a time at which the series has a weight can be edited; it keeps no weight elsewhere.
		return editable && getValueAt(rowIndex, columnIndex) != null;
	}

	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		if (value == null) return;
		final TimeSeriesArray array = weights.get(rowIndex);
		final int index = array.indexOfTime(times[columnIndex]);
		if (index == -1) return;
		array.setValue(index, ((Number) value).floatValue());
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	public TimeSeriesArray getTimeSeriesArray(final int index) {
		return weights.get(index);
	}
}
