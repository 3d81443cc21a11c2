/*
 * Edits boolean table cells with one supplied check box that is centred and reused for every cell.
 * Each edit loads the cell's Boolean into the box, and the box's state becomes the edited value.
 */
package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

public class CheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor {
	private JCheckBox checkBox;

	public CheckBoxCellEditor(JCheckBox checkBox) {
		if (checkBox == null)
			throw new IllegalArgumentException("checkBox");
		this.checkBox = checkBox;
		this.checkBox.setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Object getCellEditorValue() {
		return checkBox.isSelected();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Null or empty-string cells leave the box as the previous edit left it. Any other value
		// is cast to Boolean.
		if (value != null && !value.equals("")) {
			boolean selected = (Boolean) value;
			checkBox.setSelected(selected);
		}
		// The box's background follows the row's selection colour, and unselected rows get plain
		// white.
		if (isSelected)
			checkBox.setBackground(table.getSelectionBackground());
		else
			checkBox.setBackground(Color.WHITE);
		return checkBox;
	}

}
