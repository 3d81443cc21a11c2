/*
 * Builds a read-only single-column model by asking the listeners for the object behind each series
 * and keeping only TableSeries objects. Each cell scans those series in order and formats the
 * first usable x value for its row.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.api.TableSeries;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Row header model of the object table: one column with the x value (e.g. the chainage) of each
 * row. The x values are taken from the first series that has them for that row.
 */
public class NumberColumnModel extends AbstractTableModel {
	/**
	 * Same indices as timeSeriesArrays; a slot stays null where the object is not a TableSeries.
	 */
	private final TableSeries[] series;
	private final NumberFormat numberFormat;
	private int rowCount = 0;

	public NumberColumnModel(TimeSeriesArrays timeSeriesArrays, TimeSeriesObjectListeners timeSeriesObjectListeners, NumberFormat numberFormat) {
		if (timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays");
		this.numberFormat = numberFormat;
		this.series = new TableSeries[timeSeriesArrays.size()];
		for (int i = 0; i < series.length; i++) {
			TimeSeriesArray array = timeSeriesArrays.get(i);
			Object object = timeSeriesObjectListeners.fireGetSeriesObject(array);
			if (!(object instanceof TableSeries)) continue;
			series[i] = (TableSeries) object;
			// Row count is the longest series, e.g. lengths 5 and 8 give 8, and is fixed after
			// construction.
			rowCount = Math.max(rowCount, series[i].getLength());
		}
	}

	public int getColumnCount() {
		return 1;
	}

	public int getRowCount() {
		return rowCount;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		for (TableSeries tableSeries : series) {
			if (tableSeries == null) continue;
			float[] xValues = tableSeries.getXValues();
			// A series without x values, or too short for this row, is passed over so a later
			// series can supply it.
			if (xValues == null || rowIndex >= xValues.length) continue;
			float x = xValues[rowIndex];
			if (Float.isNaN(x)) continue;
			return numberFormat.format(x);
		}
		// Empty text when no series has a number for this row.
		return "";
	}

	public String getColumnName(int column) {
		return "";
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
}
