/*
 * Paints table cells with the default look, but colours the background of every cell in a column
 * that currently has a double-click filter. Selected cells keep the selection colours.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class FilterTableCellRenderer extends DefaultTableCellRenderer {

	private final DoubleClickRowFilter filter;

	public FilterTableCellRenderer(DoubleClickRowFilter filter) {
		this.filter = filter;
	}

	@Override public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		Component comp = super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);

		// Returning early keeps the selection highlight, which would otherwise be overwritten by
		// the filter colour.
		if (isSelected)
			return comp;

		// Convert view coordinates to model coordinates
		int modelColumn = table.convertColumnIndexToModel( column);

		// Highlight background on filtration
		if( filter.isColumnFiltered(modelColumn))
			comp.setBackground( PredefinedColor.TABLE_CELL_FILTERED_BACKGROUND.getColor() );
		else
			comp.setBackground( PredefinedColor.TABLE_CELL_BACKGROUND.getColor() );

		// The background is set in both branches because the renderer component is reused for
		// every cell.
		return comp;
	}
}
