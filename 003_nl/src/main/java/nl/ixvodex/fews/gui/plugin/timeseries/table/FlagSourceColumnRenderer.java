/*
 * Colors cells of a flag-source column with that column's configured background when the series
 * holds a non-zero flag-source value at the row; every other case falls back to the base text
 * renderer's coloring.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

class FlagSourceColumnRenderer extends TimeSeriesTextRenderer {

	FlagSourceColumnRenderer(TimeSeriesTableModel model) {
		super(model);
	}
	
	protected Color getBackgroundColor(TimeSeriesArray timeSeries, int row, byte flag, boolean isSelected, int column) {
		// Row -1 and flag value 10 always keep the base coloring.
		if (row == -1 || flag == 10) {
			return super.getBackgroundColor(timeSeries, row, flag, isSelected, column);
		}
		byte storageKey = model.getFlagSourceColumnStorageKey(column);
		assert storageKey != -1;
		byte value = timeSeries.getColumnFlagSource(row, storageKey);
		if (value != 0) {
			int flagSourceColumn = model.getFlagSourceColumnIndex(column);
			Color backgroundColor = model.getTableOptions().getFlagSourceColumnBackgroundColor(flagSourceColumn);
			// A column with no configured color (null) also keeps the base coloring.
			if (backgroundColor != null) {
				return backgroundColor;
			}
		}
		return super.getBackgroundColor(timeSeries, row, flag, isSelected, column);
	}
	

}
