/*
 * Single-column, read-only model for the date row header. It has as many rows as the given
 * MeansTableModel and, for each row, formats that model's time with the supplied date format,
 * whatever column is asked for.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.FastDateFormat;

public class MeansTimesColumnModel extends AbstractTableModel {

	private final MeansTableModel tableModel;
	private final FastDateFormat dateFormat;

	MeansTimesColumnModel(MeansTableModel tableModel, FastDateFormat dateFormat) {
		this.tableModel = tableModel;
		this.dateFormat = dateFormat;
	}

	public int getColumnCount() {
		return 1;
	}

	public int getRowCount() {
		// Row count is read from the table model on each call, so both tables stay the same
		// length.
		return tableModel.getRowCount();
	}

	public Object getValueAt(int row, int column) {
		return dateFormat.format(tableModel.getTime(row));
	}

	public String getColumnName(int column) {
		return "Date";
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
