/*
 * Renders the forecast name cells with a background colour that TableOptions picks for the row's
 * series, looked up by row through ForecastNameColumnModel, so each name is coloured like its
 * data.
 */
package nl.ixvodex.fews.gui.plugin.forecastmixer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ForecastNameTableCellRenderer extends DefaultTableCellRenderer {

	private final TableOptions tableOptions;
	private final ForecastNameColumnModel tableModel;

	/**
	 * A table cell renderer for the forecast name table. There will be only one column with the full forecast name.
	 */
	public ForecastNameTableCellRenderer(final TableOptions tableOptions, final ForecastNameColumnModel tableModel) {
		this.tableOptions = tableOptions;
		this.tableModel = tableModel;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
	                                               int row, int column) {
		// The default renderer sets the text and selection colours first. The series colour then
		// replaces the background, including on selected rows.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		final TimeSeriesArray timeSeriesArray = tableModel.getTimeSeriesArray(row);
		setBackground(tableOptions.getColumnHeaderColor(timeSeriesArray));
		// The same renderer component is reused for every cell, so the background must be set
		// again on each call.
		return this;
	}
}
