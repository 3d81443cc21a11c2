/*
 * Table model over a set of time series that gives two columns per series for each time found in
 * any of them. Column 2i holds series i's value at its display precision, and column 2i+1 the
 * integer "percentage" property of that time step. Row r stands for times[r], the merged time
 * array built once in the constructor, which MeansTimesColumnModel reads through getTime. A
 * missing (NaN) value leaves both columns of that series empty in that row.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MeansTableModel extends AbstractTableModel {

	private static final String percentageColumnHeaderText = "%";

	/**
	 * Passed to every TextUtils.format call, so all cells of one model share this one buffer.
	 */
	private final char[] buffer = new char[20];

	private final TimeSeriesArrays arrays;
	private final long[] times;
	private final TimeSeriesDisplayOptions displayOptions;


	MeansTableModel(TimeSeriesArrays arrays, TimeSeriesDisplayOptions displayOptions) {
		this.arrays = arrays;
		this.displayOptions = displayOptions;
		this.times = this.arrays.toAllTimesArray();
	}

	public int getColumnCount() {
		return arrays.size() * 2;
	}

	public int getRowCount() {
		return times.length;
	}

	/**
	 * Column 3 gives "%"; column 2 gives the parameter ID of series 1.
	 */
	public String getColumnName(int column) {
		if (isPropertyColumn(column))
			return percentageColumnHeaderText;

		int columnIndex = getTimeSeriesArrayIndex(column);
		return arrays.get(columnIndex).getHeader().getParameterId();
	}

	public Object getValueAt(int row, int column) {
		int arrayIndex = getTimeSeriesArrayIndex(column);
		TimeSeriesArray array = arrays.get(arrayIndex);

		float value = array.getValue(row);

		// This test comes before the percentage branch, so a missing value also hides its
		// percentage.
		if (Float.isNaN(value)) {
			return "";
		}

		if (isPropertyColumn(column)) {
			// A time step without a "percentage" property shows 0.
			return array.getProperties(row).getInt("percentage", 0);
		}

		int precision = getPrecision(array);
		return TextUtils.format(value, TextUtils.getDecimalSeparator(), precision, precision, buffer);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Both columns of a pair return the same location name, so callers may pass either one.
	 */
	String getColumnGroupName(int column) {
		int arrayIndex = getTimeSeriesArrayIndex(column);
		return arrays.get(arrayIndex).getHeader().getLocationName();
	}

	TimeSeriesArray getTimeSeriesArray(int column) {
		int arrayIndex = getTimeSeriesArrayIndex(column);
		return arrays.get(arrayIndex);
	}

	long getTime(int row) {
		return times[row];
	}

	int getPercentageColumnHeaderLength() {
		return percentageColumnHeaderText.length();
	}

	/**
	 * Longest location name length over all series, at least 5; with names of 3 and 8 characters
	 * it returns 8.
	 */
	int getValueColumnHeaderLength() {
		int maxLength = 5;
		FewsTimeSeriesHeaders headers = FewsTimeSeriesHeaders.getHeaders(arrays);
		for (int i = 0, n = headers.size(); i < n; i++) {
			int length = headers.get(i).getLocation().getName().length();
			if (length >= maxLength)
				maxLength = length;
		}
		return maxLength;
	}

	private int getPrecision(TimeSeriesArray array) {

		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();

		return displayOptions.getPrecision(
				header.getParameter(),
				header.getQualifierSet(),
				array.getTimeStep().isRegular(),
				header.getEnsembleMember());
	}

	/**
	 * Column 5 maps to series 2 and, being odd, is a percentage column.
	 */
	private static int getTimeSeriesArrayIndex(int column) {
		return column / 2;
	}

	private static boolean isPropertyColumn(int column) {
		return column%2 != 0;
	}
}
