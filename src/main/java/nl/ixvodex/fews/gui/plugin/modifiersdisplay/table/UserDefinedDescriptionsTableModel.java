/*
 * Table model for picking user-defined columns with checkboxes. Column 0 shows a Boolean from the
 * selected array, and column 1 shows the first key of the matching CompoundKey. The array and the
 * list are parallel by index, and only the checkbox column is editable, so setValueAt writes
 * straight into that array. getSelectedUserDefinedColumns then walks both in order and returns the
 * keys whose flag is set.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.CompoundKey;

public class UserDefinedDescriptionsTableModel extends AbstractTableModel {
	private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(),
			"messages");

	private List<CompoundKey<String, String>> userDefinedColumns = new ArrayList<CompoundKey<String, String>>();
	private boolean[] selected = new boolean[0];

	public UserDefinedDescriptionsTableModel(List<CompoundKey<String, String>> userDefinedColumns,
			boolean[] selected) {
		// Both references are kept as given, so ticking a checkbox changes the caller's array. The
		// selected array needs at least as many entries as the list has keys.
		this.userDefinedColumns = userDefinedColumns;
		this.selected = selected;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		selected[rowIndex] = ((Boolean) aValue).booleanValue();
	}

	public int getRowCount() {
		return userDefinedColumns.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public java.lang.Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return selected[rowIndex];
		else
			return userDefinedColumns.get(rowIndex).getKey1();
	}

	@Override
	public String getColumnName(int column) {
		// Headers come from the messages bundle of ModifiersPanel's package, and any column other
		// than 1 gets the selection header.
		if (column == 1)
			return MESSAGES.getString("UserDefinedColumns.descriptionColumn");
		else
			return MESSAGES.getString("UserDefinedColumns.selectionColumn");
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0)
			return Boolean.class;
		else
			return String.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (columnIndex == 0 ? true : false);
	}

	public List<CompoundKey<String, String>> getSelectedUserDefinedColumns() {
		// Builds a new list in table order; for example, keys A, B, C with flags false, true, true
		// give B, C.
		ArrayList<CompoundKey<String, String>> selectedUserDefinedDescriptions = new ArrayList<CompoundKey<String, String>>();

		for (int i = 0; i < userDefinedColumns.size(); i++)
			if (selected[i])
				selectedUserDefinedDescriptions.add(userDefinedColumns.get(i));

		return selectedUserDefinedDescriptions;
	}
}
