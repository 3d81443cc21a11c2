/*
 * Shows any non-null table value as the fixed text "Table ..." and null as an empty cell.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import javax.swing.table.DefaultTableCellRenderer;

class ParameterPropertiesTableCellRenderer extends DefaultTableCellRenderer {
	@Override
	protected void setValue(final Object value) {
		setText(value == null ? "" : "Table ...");
	}
}
