/*
 * Renders history table cells with the default look but colours the text of manually corrected
 * cells differently, asking the history model for each row and column.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class HistoryCellRenderer extends DefaultTableCellRenderer {
	private final HistoryModel historyModel;

	public HistoryCellRenderer(final HistoryModel historyModel) {
		this.historyModel = historyModel;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Row and column are the view indices passed by the table and go to the model unconverted.
		component.setForeground(historyModel.isManualCorrected(row, column) ? PredefinedColor.VALUE_MANUAL_CORRECTED_FOREGROUND.getColor() : PredefinedColor.TABLE_CELL_FOREGROUND.getColor());
		return component;
	}
}
