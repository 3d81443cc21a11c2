/*
 * A Swing table model over a two-dimensional Object array of log rows in which some model columns
 * are hidden. View column numbers are turned into model columns by skipping hidden ones in
 * getNumber, and an optional indexes array turns view rows into array rows; setRows and removeRows
 * drop it. sortByColumn hands sorting to a lazily created LogBrowserTableSorter. filterFor and
 * removeFilterFor build per-column value lists, and applyFilters then replaces the rows with those
 * matching every list and, when set, only unacknowledged ones. Column names are translated through
 * one static Messages instance loaded on first use.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.UniqueList;

public class LogBrowserTableModel extends AbstractTableModel {

	private int numCols = 0;
	private int numRows = 0;

	/**
	 * Indexed by model column; getNumber, getColumnCount and the view-facing getters all depend on
	 * it.
	 */
	private boolean[] columnVisibility = null;
	private String[] columnNamesTranslated = null;

	private Object[][] array = null;
	/**
	 * View row to array row; null means identity. Package-visible so the sorter in this package
	 * can use it.
	 */
	int[] indexes;
	LogBrowserTableSorter sorter;

	private static Messages messages = getLanguage();
	private int eventAcknowledgedColumn = -1;
	private Class[] columnClasses;
	/**
	 * Keyed by view column, each holding the cell values a row must equal to stay visible.
	 */
	private final Map<Integer, UniqueList<Object>> filters = new HashMap<Integer, UniqueList<Object>>();
	/**
	 * Replaced in translateNames by the lowercased name of any column ending in creationtime.
	 */
	private String creationTimeColumnName = "creationtime";
	private boolean unacknowledgedFilter = false;

	public LogBrowserTableModel(int numCols, String[] columnNamesNotTranslated, Class[] columnClasses, boolean[] columnVisibility,
								String secondColumnName) {

		this(numCols, columnNamesNotTranslated, columnClasses, columnVisibility);
		// With fewer than two columns the translated names are kept and secondColumnName is
		// ignored.
		if (columnNamesTranslated.length < 2) return;

		// The given text is used as is, replacing the translated header of model column 1.
		columnNamesTranslated[1] = secondColumnName;
	}

	public LogBrowserTableModel(int numCols, String[] columnNamesNotTranslated, Class[] columnClasses, boolean[] columnVisibility)
			throws IllegalArgumentException {
		// Throws IllegalArgumentException unless the names are given and the visibility and class
		// arrays are present and as long as the names; numCols is not checked against them.
		Arguments.require.notNull(columnNamesNotTranslated)
				 .notNullAndLengthOf(columnNamesNotTranslated.length, columnVisibility)
				 .notNullAndLengthOf(columnNamesNotTranslated.length, columnClasses);

		this.numCols = numCols;
		this.columnVisibility = columnVisibility;
		this.columnNamesTranslated = translateNames(columnNamesNotTranslated);
		this.columnClasses = columnClasses;
		// An empty array of the right width, so the model shows no rows until setRows is called.
		array = new Object[0][numCols];
	}

	/**
	 * Maps a view column to a model column by counting the hidden columns before it and then
	 * stepping past hidden ones. Example: visibility {true,false,true,true} and column 1: column 0
	 * is visible so the first loop ends at 1; visibility[1] is false, so number becomes 2, which
	 * is returned.
	 */
	protected int getNumber(int column) {
		int number = column;
		int col = 0;
		do {
			if (!columnVisibility[col]) {
				number++;
			}
		} while (++col < number);

		while (!columnVisibility[number]) {
			number++;
		}
		return number;
	}

	public void setRows(int numRows, Object[][] array) {

		Arguments.require.notNull(numRows);

		// The old ordering refers to positions in the old array, so it must not be applied to the
		// new rows.
		indexes = null;
		this.numRows = numRows;
		this.array = array;
	}

	public void removeRows() {
		indexes = null;
		numRows = 0;
		array = new Object[0][numCols];
	}

	private String[] translateNames(String[] columnNamesNotTranslated) {

		String[] translatedColumnNames = new String[columnNamesNotTranslated.length];

		for (int i = 0; i < columnNamesNotTranslated.length; i++) {

			// Lowercased before building the key, so message keys use lowercase column names.
			String columnName = columnNamesNotTranslated[i].toLowerCase();

			String messageKey = "";

			// Every column ending in creationtime shares one message key; if several match, the
			// last one's name is kept.
			if (columnName.endsWith("creationtime")) {
				creationTimeColumnName = columnName;
				messageKey = "LogBrowserPanel.logcreationtime";
			}
			else {
				messageKey = "LogBrowserPanel." + columnName;
			}

			translatedColumnNames[i] = messages.getString(messageKey);

			// If several columns match, the last one's index wins; -1 stays when none does.
			if (columnName.equalsIgnoreCase("eventAcknowledged")) {
				eventAcknowledgedColumn = i;
			}
		}

		return translatedColumnNames;
	}

	public String getCreationTimeColumnName() {
		return creationTimeColumnName;
	}

	public int getColumnCount() {
		int colNum = 0;

		// Counts visible columns only, which is why view columns need getNumber.
		for (int i = 0; i < columnNamesTranslated.length; i++) {
			if (columnVisibility[i]) {
				colNum++;
			}
		}
		return colNum;
	}

	public int getRowCount() {
		return numRows;
	}

	public Object getValueAt(int row, int column) {

		int nrow = row;

		if (indexes != null) {
			nrow = indexes[row];
		}

		// The row goes through the sort order and the column through the visibility mapping.
		return array[nrow][getNumber(column)];
	}

	public int getUnsortedRowIndex(int row) {
		if (indexes == null) {
			return row;
		}
		return indexes[row];
	}

	public String getColumnName(int column) {
		return columnNamesTranslated[getNumber(column)];
	}


	public boolean isColumnVisible(int column) {
		return this.columnVisibility[column];
	}

	public Class getColumnClass(int column) {
		int number = getNumber(column);
		return columnClasses[number];
	}

	public void sortByColumn(int column, boolean ascending) {

		if (sorter == null) {
			sorter = new LogBrowserTableSorter(this);
		}

		sorter.sort(column, ascending);
		fireTableDataChanged();
	}

	/**
	 * Reuses the current order while its length still fits the row count; otherwise it stores and
	 * returns the identity order {0,1,...}, after which view rows go through it.
	 */
	public int[] getIndexes() {
		int rows = getRowCount();
		if (indexes != null && ( indexes.length == rows ) ) {
			return indexes;
		}

		indexes = new int[rows];

		for (int i = 0; i < rows; i++) {
			indexes[i] = i;
		}

		return indexes;
	}

	public int getRowIndex(int row) {

		int index = row;
		if (indexes != null) {
			index = indexes[row];
		}
		return index;
	}

	/**
	 * Takes an array row and a model column with no mapping; columns at or past numCols give null.
	 */
	public Object getValueAtRowIndex(int row, int column) {

		Object object = null;
		if (column < numCols) {
			object = array[row][column];
		}

		return object;
	}

	/**
	 * Maps the view row but takes a model column; out-of-range rows or columns give null rather
	 * than an exception.
	 */
	public Object getValueAtColumnIndex(int row, int column) {
		if (indexes != null) {
			row = indexes[row];
		}

		if (row >= numRows || column >= numCols) {
			return null;
		}

		return array[row][column];
	}

	private static void initLanguage() {
		//Inits the language
		messages = Messages.initLanguage(SystemMonitorDialog.class.getPackage().getName(), "messages");
	}

	/**
	 * Returns the messages used to translate the column names
	 * @return messages
	 */
	public static Messages getLanguage() {

		if (messages == null) {
			initLanguage();
		}

		return messages;
	}

	/**
	 * Returns the column index in which the info on whether the event is acknowledged is stored
	 * @return column index
	 */
	protected int getEventAcknowledgedColumn() {
		return eventAcknowledgedColumn;
	}

	/**
	 * Returns true if the event in this row has been acknowledged
	 * @param row
	 * @return
	 */
	public boolean isAcknowledged(int row) {
		int nrow = row;

		if (indexes != null) {
			nrow = indexes[nrow];
		}

		// Acknowledged means the model cell equals the Integer 1.
		return ObjectUtils.equals(array[nrow][eventAcknowledgedColumn], 1);
	}

	public boolean isColumnFiltered(int column) {
		return filters.containsKey(column);
	}

	public void removeFilterForColumn(int column) {
		filters.remove(column);
	}

	public void removeFilters() {
		filters.clear();
		unacknowledgedFilter = false;
	}

	/**
	 * Removes items from the filter
	 * @param rows      rows in the view
	 * @param column    column in the view
	 * @throws java.lang.IllegalArgumentException
	 */
	public void removeFilterFor(int[] rows, int column) {
		Arguments.require.notNull(rows);
		UniqueList<Object> filter = filters.get(column);
		if (filter == null) return;
		UniqueList<Object> items = new UniqueList<Object>();

		for (int r = 0; r < rows.length; r++) {
			// Values are read through the view mapping, so rows and column are view positions.
			Object valueAt = getValueAt(rows[r], column);
			if (filter.contains(valueAt)) items.add(valueAt);
		}
		if (items.isEmpty()) return;

		// Works on a copy: matched values are nulled and squeezed out. Example: filter {A,B} and
		// rows showing A give {B}; if nothing is left the filter is dropped.
		Object[] array = Clasz.objects.newArrayFrom(filter);

		for (int i = 0; i < array.length; i++) {
			if (items.contains(array[i])) array[i] = null;
		}

		array = Clasz.objects.removeNull(array);
		if (array.length < 1) {
			filters.remove(column);
			return;
		}

		UniqueList<Object> newFilter = new UniqueList<Object>(array);
		filters.put(column, newFilter);
	}

	public void filterFor(int[] rows, int column) {
		Arguments.require.notNull(rows);
		UniqueList<Object> filter = filters.get(column);

		if (filter == null) {
			filter = new UniqueList<Object>();
		}

		for (int r = 0; r < rows.length; r++) {
			// Adds each selected value to the column's list; the list is stored back even when it
			// was new.
			filter.intern(getValueAt(rows[r], column));
		}

		filters.put(column, filter);
	}

	public void filterUnacknowledged(boolean setFilter) {
		// Checked against the model column in isVisible, whether or not that column is shown.
		unacknowledgedFilter = setFilter;
	}

	public void applyFilters() {
		// Without active filters the rows are left untouched.
		if (filters.isEmpty() && !unacknowledgedFilter)
			return;

		Object[][] visibleRows = getVisibleRows();
		// Filters the current array, so rows removed by an earlier applyFilters are not brought
		// back here.
		setRows(visibleRows.length, visibleRows);
	}

	private Object[][] getVisibleRows() {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int r = 0, length = array.length; r < length; r++) {
			Object[] items = array[r];
			if (isVisible(items)) rows.add(items);
		}

		return rows.toArray(new Object[rows.size()][]);
	}

	private boolean isVisible(Object[] items) {
		// With the unacknowledged filter a row must hold 0 in the acknowledged column; with no
		// such column every row is hidden.
		if (unacknowledgedFilter && (eventAcknowledgedColumn == -1 || !ObjectUtils.equals(items[eventAcknowledgedColumn], 0))) return false;
		int valid = 0;

		for (int i = 0; i < items.length; i++) {
			UniqueList list = filters.get(i);
			if (list == null) continue;

			// i is the filter key, a view column, so it is mapped to the model column whose value
			// is compared.
			int column = getNumber(i);
			for (int j = 0, size = list.size(); j < size; j++) {
				if (ObjectUtils.equals(list.get(j), items[column])) valid++;
			}
		}

		// A row is kept only if every filter scored a match.
		return valid == filters.size();
	}
}
