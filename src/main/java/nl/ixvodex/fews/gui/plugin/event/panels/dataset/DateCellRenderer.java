/*
 * Renders dataset table cells, shading columns that have an active filter in the shared
 * DataSetTableFilter and formatting the time columns as dates.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.FastDateFormat;

public class DateCellRenderer extends DefaultTableCellRenderer {

	private final FastDateFormat fastDateFormat;
	private final DataSetTableFilter dataSetTableFilter;

	public DateCellRenderer(FastDateFormat fastDateFormat, DataSetTableFilter dataSetTableFilter) {
		this.fastDateFormat = fastDateFormat;
		this.dataSetTableFilter = dataSetTableFilter;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Filters are indexed by model column, so the view index is converted first; otherwise
		// reordered columns would be shaded or formatted wrongly.
		final int modelColumn = table.convertColumnIndexToModel(column);
		if (dataSetTableFilter.columnHasFilter(modelColumn)) {
			setBackground(PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor());
		} else {
			setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
		}
		// Model columns 3 to 6 hold long times, so their values must be non-null Longs.
		// Long.MIN_VALUE or Long.MAX_VALUE, the absent-time markers, show as "--".
		if (modelColumn > 2 && modelColumn < 7) {
			long longValue = (Long) value;
			if (longValue != Long.MIN_VALUE && longValue != Long.MAX_VALUE)
				return super.getTableCellRendererComponent(table, fastDateFormat.format(longValue), isSelected, hasFocus, row,
						column);
			else
				return super.getTableCellRendererComponent(table, "--", isSelected, hasFocus, row, column);
		} else
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

}
