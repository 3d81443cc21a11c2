/*
 * Holds the scenario dialog's rows as two-element arrays, with the name in cell 0 and an Integer
 * flag in cell 1: 1 for rows added in the dialog, 0 otherwise. Adding and deleting replace the
 * whole array with a resized copy and then tell the table that all data changed.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.scenario;

import javax.swing.table.AbstractTableModel;

public class ScenarioTableModel extends AbstractTableModel {
	Object[][] values = null;

	public void deleteRow(int row) {
		// Copies every row except the given one, so deleting row 1 from rows A, B, C leaves A, C.
		Object[][] newValues = new Object[values.length - 1][];
		int pos = 0;
		for (int i = 0; i < values.length; i++) {
			if (i == row) {
				continue;
			}
			newValues[pos++] = values[i];
		}
		values = newValues;
		fireTableDataChanged();
	}

	public boolean isNewRow(int row) {
		return ((Integer) (values[row][1])).intValue() == 1;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (aValue instanceof String) {
			String stringValue = (String) aValue;
			// An empty string leaves the old value in place, so clearing a name cell does not
			// blank it.
			if (stringValue.isEmpty()) {
				return;
			}
		}
		values[rowIndex][columnIndex] = aValue;
	}

	public void addEmptyRow() {
		Object[][] newValues = new Object[values.length + 1][];
		for (int i = 0; i < values.length; i++) {
			newValues[i] = values[i];
		}
		newValues[newValues.length - 1] = new Object[2];
		// The name stays null until it is edited, and flag 1 makes isNewRow true so the OK handler
		// stores the row.
		newValues[newValues.length - 1][1] = 1;
		this.values = newValues;
		this.fireTableDataChanged();
	}

	public ScenarioTableModel(Object[][] values) {
		super();
		this.values = values;
	}

	@Override
	public int getRowCount() {
		return values.length;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return values[rowIndex][columnIndex];
		} else {
			// The Delete column reports no value; the renderer supplies its icon instead.
			return null;
		}
	}

	@Override
	public String getColumnName(int column) {
		if (column == 0) {
			return "Name";
		}
		return "Delete";
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}
}
