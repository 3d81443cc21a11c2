/*
 * Chooses a value cell's background from the flag source columns, scanning them from last to
 * first. The first column whose stored flag source for the value is non-zero and has a configured
 * colour decides. Otherwise, and for an index of -1 or a flag of 10, the inherited colouring
 * applies.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Text renderer that colours the cell background after the flag source columns set for the value.
 */
public class FlagSourceRenderer extends TimeSeriesTextRenderer {

	FlagSourceRenderer(TimeSeriesTableModel model) {
		super(model);
	}

	@Override
	protected Color getBackgroundColor(TimeSeriesArray timeSeries, int index, byte flag, boolean selected, int column) {
		if (index == -1 || flag == 10) {
			return super.getBackgroundColor(timeSeries, index, flag, selected, column);
		}
		TableOptions tableOptions = model.getTableOptions();
		// The reverse scan means that when several columns are set, the later column's colour
		// wins.
		for (int i = tableOptions.getFlagSourceColumnCount(timeSeries) - 1; i >= 0; i--) {
			if (timeSeries.getColumnFlagSource(index,
					tableOptions.getFlagSourceColumnStorageKey(timeSeries, i)) != 0) {
				final Color bgColor = tableOptions.getFlagSourceColumnBackgroundColor(i);
				if (bgColor != null) {
					return bgColor;
				}

			}
		}
		return super.getBackgroundColor(timeSeries, index, flag, selected, column);
	}
}
