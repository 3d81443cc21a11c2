/*
 * Colours threshold-event table cells from the events model, choosing a background for each model
 * column and row, and shows Icon values as icons instead of text. The view column is converted to
 * a model column first, so reordering columns in the table does not change which rule applies.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.Arguments;

public class ThresholdEventsTableCellRenderer extends DefaultTableCellRenderer {

	private final ThresholdEventsModel thresholdEventsModel;
	private final Color defaultBackgroundColor;
	private final Color defaultForegroundColor;

	ThresholdEventsTableCellRenderer(ThresholdEventsModel thresholdEventsModel) {
		Arguments.require.notNull(thresholdEventsModel);
		this.thresholdEventsModel = thresholdEventsModel;
		// Read before any setBackground call, so these hold the component's initial colours and
		// serve as fallbacks.
		defaultBackgroundColor = getBackground();
		defaultForegroundColor = getForeground();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		int columnModel = table.convertColumnIndexToModel(column);
		Column modelColumn = thresholdEventsModel.getColumn(columnModel);

		// getSelectedRow returns the lowest selected index, so when several rows are selected only
		// the first gets the selected background.
		Color backgroundColor = getBackgroundColor(modelColumn, row, row == table.getSelectedRow());
		// DefaultTableCellRenderer keeps this as its unselected background and applies it in the
		// super call below; when isSelected is true, the table's selection background is used
		// instead.
		setBackground(backgroundColor);
		setHorizontalAlignment(modelColumn.getType().getAlignment());
		JLabel comp = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof Icon) {
			comp.setText("");
			comp.setIcon((Icon)value);
		} else {
			// The component is reused for every cell, so an icon left over from an earlier cell
			// has to be cleared.
			comp.setIcon(null);
		}
		return comp;
	}

	/**
	 * Rules apply in priority order: filtered column, threshold-id column, constant column,
	 * selected row, then the default background.
	 */
	private Color getBackgroundColor(Column column, int row, boolean selected) {
		//filtered items
		if (thresholdEventsModel.isColumnFiltered(column)) return
			PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();

		if (column == FixedColumn.THRESHOLD_ID) {
			ThresholdEvent thresholdEvent = thresholdEventsModel.getThresholdEvent(row);
			if(thresholdEvent !=null){
				// Threshold-id cells use the event's crossing colour as their background; with no
				// event or no colour, the default foreground colour becomes the background.
				Color thresholdCrossingColor = thresholdEventsModel.getThresholdCrossingColor(thresholdEvent);   if(thresholdCrossingColor==null) thresholdCrossingColor = defaultForegroundColor;
				return thresholdCrossingColor;
			} else {
				return defaultForegroundColor;
			}
		}

		//constant items
		if (thresholdEventsModel.isColumnConstant(column)) return
			PredefinedColor.TIME_SERIES_LISTER_CONSTANT_BACKGROUND.getColor();

		//selected color
		if (selected) return PredefinedColor.TIME_SERIES_SELECTED_BACKGROUND.getColor();

		return defaultBackgroundColor;
	}
}
