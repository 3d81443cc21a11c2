/*
 * Header renderer that returns one shared JCheckBox for every header cell, ticked from the model's
 * per-column header flag. The table's model must be an AttributesAtHorizontalAxisTableModel.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CheckBoxHeaderRenderer extends DefaultTableCellRenderer {
	private JCheckBox checkBox;

	public CheckBoxHeaderRenderer(final JCheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		boolean isSelect = ((AttributesAtHorizontalAxisTableModel) table.getModel()).isHeaderCheckBoxSelected(column);
		checkBox.setSelected(isSelect);
		return checkBox;
	}
}
