/*
 * Builds tab-separated text from the selected rows of a means table and its date column, and puts
 * it on the system clipboard. The header line holds the corner text, then for each series its
 * location name and a "%" cell. Each data line holds the row's date and then every column's value
 * in that row. Lines are joined with the platform line separator; an empty selection copies an
 * empty string.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.TextUtils;

public class MeansTableClipboard {

	private final JTable timesTable;
	private final JTable table;
	private final MeansTableModel tableModel;
	private final String cornerText;

	/**
	 * Holds one line at a time; each row builder clears it first, so lines have to be built one
	 * after the other.
	 */
	private final List<String> lineBuffer = new ArrayList<String>();

	MeansTableClipboard(JTable timesTable, JTable table, String cornerText) {
		// The model must be a MeansTableModel because the header line asks it for the location
		// names.
		Arguments.require.notNull(timesTable).notNull(table).isTrue(table.getModel() instanceof MeansTableModel);
		this.timesTable = timesTable;
		this.table = table;
		this.tableModel = (MeansTableModel) table.getModel();
		this.cornerText = cornerText;
	}

	public void copy() {
		// A pending edit is committed first; if the editor refuses the value, the copy is dropped
		// with a beep.
		if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
			Toolkit.getDefaultToolkit().beep();
			return; // value not allowed
		}
		try {
			ClipboardUtils.setText(getCopyText());
		} catch (OutOfMemoryError e) {
			JOptionPane.showMessageDialog(table, "Too many data selected to fit on clipboard");
		}
	}

	private String getCopyText() {
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows.length < 1)
			return "";

		ArrayList<String> lines = new ArrayList<String>(selectedRows.length);
		lines.add(getHeaderRow(table.getColumnCount()));
		for (int selectedRow : selectedRows) {
			lines.add(getDataRow(selectedRow, table.getColumnCount()));
		}

		return TextUtils.join(lines.toArray(), TextUtils.LINE_SEPARATOR);
	}

	private String getHeaderRow(int columnCount) {
		lineBuffer.clear();
		lineBuffer.add(cornerText);

		// With 4 columns this yields the corner text, location 0, "%", location 1, "%".
		for (int column = 0; column < columnCount; column += 2) {
			lineBuffer.add(tableModel.getColumnGroupName(column));
			lineBuffer.add("%");
		}
		return TextUtils.join(lineBuffer, '\t');
	}

	private String getDataRow(int row, int columnCount) {
		lineBuffer.clear();
		// The same row index works in the date table because its model has the same row count and
		// the same row order.
		Object date = timesTable.getValueAt(row, 0);
		lineBuffer.add(String.valueOf(date));

		for (int column = 0; column < columnCount; column++) {
			lineBuffer.add(getValueAt(row, column));
		}

		return TextUtils.join(lineBuffer, '\t');
	}

	private String getValueAt(int row, int column) {
		Object value = table.getValueAt(row, column);
		// The model already returns an empty string for missing values; this check only catches a
		// null.
		if (value == null)
			return "";
		return String.valueOf(value);
	}
}
