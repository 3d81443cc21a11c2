/*
 * Table model for the threshold skill score match table, where each row is a ThresholdPair whose
 * observed and/or forecast event is spread over eight fixed columns. The panel hands over rows
 * with setRows or clears them with removeRows, and must then fire a change event itself because
 * neither method does. Sorting goes through a JTableSorterMatchTable created on first use, and the
 * optional indexes array maps each view row to a position in items. Both row-replacing methods
 * drop that mapping, so rows show in array order until the next sort.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.Clasz;

/**
 * TableModel to be used for threshold skill score matching tab.
 */
public class ThresholdSkillScoreMatchTableModel extends AbstractTableModel {
	/**
	 * View-to-model row mapping; null means row i shows items[i]. Package-visible and reset to
	 * null whenever the rows are replaced, so it can never index into a differently sized array.
	 */
	int[] indexes;
	JTableSorterMatchTable sorter;
	private boolean forecastAvailableMatching;
	private int numCols;
	private int numRows;
	private String[] columnNames;
	private Object[] items;
	/**
	 * Remembered sort column and direction; the default sorts by observed event time (column 3),
	 * newest first, and sort() reapplies them after new data is set.
	 */
	private int sortedColumn = 3;
	private boolean sortAscent = false;

	public ThresholdSkillScoreMatchTableModel(boolean forecastAvailableMatching, String[] columnNames)
		throws IllegalArgumentException {
		if (columnNames == null) {
			throw new IllegalArgumentException("Argument 'columnNames' is null.");
		}
		this.forecastAvailableMatching = forecastAvailableMatching;
		this.numRows = 0;
		this.numCols = columnNames.length;
		this.columnNames = columnNames;
		items = Clasz.objects.emptyArray();
	}

	/**
	 * Sets the object rows.
	 *
	 * @param items : the rows to be set
	 */
	public void setRows(Object[] items) {
		if (items == null) {
			throw new IllegalArgumentException("Argument 'items' is null.");
		}
		// Clears the old mapping before swapping arrays; no change event is fired here, so the
		// caller must fire one.
		indexes = null;
		this.numRows = items.length;
		this.items = items;
	}

	/**
	 * Removes all rows from table model.
	 */
	public void removeRows() {
		indexes = null;
		this.numRows = 0;
		items = Clasz.objects.emptyArray();
	}

	public int getColumnCount() {
		return numCols;
	}

	public int getRowCount() {
		return numRows;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		final int index = indexes != null ? indexes[row] : row;
		return getItemValue(index, column);
	}

	public void sort() {
		// A negative column means no sort has been chosen, so sort() does nothing.
		if (sortedColumn > -1) {
			sortByColumn(sortedColumn, sortAscent);
		}
	}

	public void sortByColumn(int sortedColumn, boolean sortAscent) {
		this.sortedColumn = sortedColumn;
		this.sortAscent = sortAscent;
		if (sorter == null) {
			sorter = new JTableSorterMatchTable(this);
		}
		sorter.sort(sortedColumn, sortAscent);
		// Fired after sorting so the view repaints in the new row order.
		fireTableDataChanged();
	}

	public int[] getIndexes() {
		final int numRows = getRowCount();
		// Reuses the current mapping only while its length still matches the row count; otherwise
		// it is rebuilt as the identity order 0..n-1.
		if (indexes != null && indexes.length == numRows) {
			return indexes;
		}
		indexes = new int[numRows];
		for (int i = 0; i < numRows; i++) {
			indexes[i] = i;
		}
		return indexes;
	}

	public int getRowIndex(int row) {
		return indexes != null ? indexes[row] : row;
	}

	/**
	 * These classes follow the value types returned by getItemValue for the same column index.
	 */
	public Class getColumnClass(int column) {
		switch (column) {
			case 0:
				return (String.class);
			case 1:
				return (String.class);
			case 2:
				return (String.class);
			case 3:
				return (Date.class);
			case 4:
				return (String.class);
			case 5:
				return (Date.class);
			case 6:
				return (Long.class);
			case 7:
				return (Date.class);
			default:
				return (Object.class);
		}
	}

	private Object getItemValue(int index, int column) {
		final ThresholdPair thresholdPair = (ThresholdPair)items[index];
		final ThresholdSkillScoreEvent observed = thresholdPair.getObserved();
		final ThresholdSkillScoreEvent forecast = thresholdPair.getForecast();

		// default values must be set null, since default value in decision tree is not null (and type String)
		String locationName = null;
		String thresholdName = null;
		String observedParameter = null;
		Date observedTime = null;
		String forecastParameter = null;
		Date forecastTime = null;
		Long difference = null;
		Date taskRunTimeZero = null;

		// Only the observed side supplies the threshold name in forecast-available matching; the
		// forecast side overrides location and, in the other mode, the threshold name.
		if (observed != null) {
			locationName = observed.getLocationName();
			thresholdName = observed.getThresholdName();
			observedParameter = observed.getParameterId();
			observedTime = new Date(observed.getEventTime());
		}
		if (forecast != null) {
			locationName = forecast.getLocationName();
			if (!forecastAvailableMatching)
				thresholdName = forecast.getThresholdName();
			forecastParameter = forecast.getParameterId();
			forecastTime = new Date(forecast.getEventTime());
			taskRunTimeZero = new Date(forecast.getTaskRunTimeZero());
		}
		if (observed != null && forecast != null) {
			// Signed gap in milliseconds between event times; for example, observed 7,200,000 and
			// forecast 3,600,000 give 3,600,000. It stays null for unmatched pairs.
			difference = new Long(observed.getEventTime() - forecast.getEventTime());
		}

		switch (column) {
			case 0:
				return locationName;
			case 1:
				return thresholdName;
			case 2:
				return observedParameter;
			case 3:
				return observedTime;
			case 4:
				return forecastParameter;
			case 5:
				return forecastTime;
			case 6:
				return difference;
			case 7:
				return taskRunTimeZero;
			default:
				return "";
		}
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public ThresholdPair getTableRowData(int row) {
		return (ThresholdPair)getObjectAtRow(row);
	}

	private Object getObjectAtRow(int row) {
		// Goes through the row mapping, so the pair returned is the one shown at that view row.
		return items[getRowIndex(row)];
	}
}
