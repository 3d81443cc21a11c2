/*
 * Read-only, single-column Swing table model showing a caption per row of a
 * ForecastMixerTableModel. It takes its row count and series lookup from that model, so both
 * tables stay aligned row by row.
 */
package nl.ixvodex.fews.gui.plugin.forecastmixer;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ForecastNameColumnModel extends AbstractTableModel {

	private final TableOptions tableOptions;
	private final ForecastMixerTableModel tableModel;

	public ForecastNameColumnModel(final ForecastMixerTableModel tableModel, final TableOptions tableOptions) {
		this.tableModel = tableModel;
		this.tableOptions = tableOptions;
	}

	public int getColumnCount() {
		return 1;
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	/**
	 * The caption depends only on the row's series; columnIndex is not used.
	 */
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		final TimeSeriesArray timeSeriesArray = tableModel.getTimeSeriesArray(rowIndex);
		return tableOptions.getColumnCaption(timeSeriesArray);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public TimeSeriesArray getTimeSeriesArray(final int index) {
		return tableModel.getTimeSeriesArray(index);
	}
}
