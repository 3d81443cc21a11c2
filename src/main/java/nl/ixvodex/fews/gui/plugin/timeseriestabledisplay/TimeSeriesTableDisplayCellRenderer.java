/*
 * Table cell renderer that paints every cell opaque and, when showValues is false, blanks the text
 * of cells whose value is a String, leaving other values as the default renderer shows them.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestabledisplay;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class TimeSeriesTableDisplayCellRenderer extends DefaultTableCellRenderer {
	private final boolean showValues;
	TimeSeriesTableDisplayCellRenderer(boolean showValues) {
		this.showValues = showValues;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

		final Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// DefaultTableCellRenderer returns itself, so this check passes for this class; any other
		// component is returned untouched.
		if (!(tableCellRendererComponent instanceof TimeSeriesTableDisplayCellRenderer)) return tableCellRendererComponent;
		final TimeSeriesTableDisplayCellRenderer defaultTableCellRenderer = (TimeSeriesTableDisplayCellRenderer) tableCellRendererComponent;

		defaultTableCellRenderer.setOpaque(true);
		if (!(value instanceof String)) return defaultTableCellRenderer;


		if (!showValues) defaultTableCellRenderer.setText("");
		return defaultTableCellRenderer;
	}
}
