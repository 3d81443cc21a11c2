package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;

/**
 * Table model holding the threshold crossing rows of the third tab.
 */
public class TableModelTab3 extends AbstractTableModel {

	/**
	 * Maps a displayed row to its index in items. Null means rows are shown in item order.
	 */
	int[] indexes = null;
	JTableSorterTab3 sorter = null;
	private String[] columnNames = null; //Titles of the columnnames
	private int[] columnWidths = null; //Widths of all columns
	private Object[] items = null; //Actual data of the table
	private boolean[] columnVisibility = null; //Boolean wether a column is visible or not
	private ThresholdGroups thresholdGroups; //Tresholdgroups object
	/**
	 * Remembered so setItems can repeat the last sort. Before any sort this is column 0 with
	 * ascent false.
	 */
	private int lastSortedColumn = 0; //Which column was sorted last
	private boolean lastAscent = false; //Was last sort ascending


	  /**
		 * Table constructor which sets the columnNames, ColumnWidths, and columnVisibility.
		 * Throws an IllegalArgumentException if one of the arguments is null
		 * or if the column arrays differ in length.
		 *
		 * @param columnNames String[] with names of all columns
		 * @param columnWidths int[] with widths of all columns
		 * @param columnVisibility boolean[] with the visible columns
		 * @param items Object[] The data of the table
		 * @param thresholdGroups ThresholdGroups
		 */
	public TableModelTab3(String[] columnNames,
	        int[] columnWidths,
			boolean[] columnVisibility,
			Object[] items,
			ThresholdGroups thresholdGroups) throws IllegalArgumentException {

		if (columnNames == null) {
            throw new IllegalArgumentException(
                "Argument 'columnNames' is null.");
        }

        if (columnWidths == null) {
            throw new IllegalArgumentException(
                "Argument 'columnWidths' is null.");
        }

        if (columnVisibility == null) {
            throw new IllegalArgumentException(
                "Argument 'columnVisibility' is null.");
        }

        if (items == null) {
            throw new IllegalArgumentException(
                "Argument 'items' is null.");
        }

        if (thresholdGroups== null) {
            throw new IllegalArgumentException(
                "Argument 'thresholdGroups' is null.");
        }

        // All three column arrays are indexed by the same underlying column number, so their
        // lengths must match.
        if (columnNames.length != columnVisibility.length) {
            throw new IllegalArgumentException(
					"Arguments 'columnNames' and 'columnVisibility' must have the same length !");
        }

        if (columnNames.length != columnWidths.length) {
            throw new IllegalArgumentException(
                    "Arguments 'columnNames' and 'columnWidths' must have the same length !");
          }

		this.columnNames = columnNames;
		this.columnWidths = columnWidths;
		this.columnVisibility = columnVisibility;
		this.items = items;
		this.thresholdGroups = thresholdGroups;

	}

	/**
	 * For internal use only. Maps the index of a visible column to the
	 * index of that column among all columns, skipping hidden ones.
	 *
	 * @param column int
	 */
	protected int getNumber(int column) {
		// Example: visibility {true, false, true, true} maps visible column 1 to 2 and visible
		// column 2 to 3. The column must be below getColumnCount(), or the lookup runs off the end
		// of columnVisibility.
		int nr = column;
		int i = 0;
		do {
			if (!columnVisibility[i])nr++;
		}
		while (++i < nr);
		while (!columnVisibility[nr])nr++;
		return nr;
	}


	/**
	 * Get the number of visible columns.
	 *
	 * @return The number of columns.
	 */
	public int getColumnCount() {
		int count = 0;
		for (int i = 0; i < columnNames.length; i++) {
			if (columnVisibility[i])count++;
		}
		return count;
	}


	/**
	 * Get the number of rows of the table
	 *
	 * @return The number of rows.
	 */
	public int getRowCount() {
		return items.length;
	}


	/**
	 * Get the names of the visible columns.
	 *
	 * @param column The column for which the name is wanted
	 * @see {@link #getNumber(int)}
	 *
	 * @return The name
	 */
	public String getColumnName(int column) {
		return columnNames[getNumber(column)];
	}


	/**
	 * Return the width of the visible columns.
	 *
	 * @param column The column of which the width is wanted
	 * @see {@link #getNumber(int)}
	 *
	 * @return The width
	 */
	public int getColumnWidth(int column) {
		return columnWidths[getNumber(column)];

	}


	/**
	 * Get the Object of the requested cell.
	 *
	 * @param row Row of the table
	 * @param column Column of the table
	 * @see {@link #getNumber(int)}
	 *
	 * @return The Object
	 */
	public Object getValueAt(int row, int column) {

		// Indexes is null as long as there is no sorting done
		// so we work without an index
		int index = row;
		if (indexes!=null) {
			index = indexes[row];
		}
		// The row goes through the sort order and the column through the visibility mapping.
		return getItemValue(index,getNumber(column));
	}


	/**
	 * Sorting the table on function sortByColumn of JTableSorterTab3.
	 *
	 * @param column int of the table to be sorted on
	 * @param ascent boolean if the sort should be ascent
	 */
	public void sortByColumn(int column,boolean ascent) {
		// The sorter is created on first use and then kept.
		if (sorter==null) {
			sorter = new JTableSorterTab3(this);
		}
		lastSortedColumn = column;
		lastAscent = ascent;
		sorter.sort(column,ascent);
		fireTableDataChanged(); //Notify listeners that data has changed
	}


	/**
	 * Get the indexes of the data items.
	 *
	 * @return int[] with indexes of the data objects.
	 */
	public int[] getIndexes() {
		int numberRows = getRowCount();
		//Indexes already set?
		if(indexes!=null && indexes.length == numberRows)
			return indexes;
		indexes = new int[numberRows];
		for(int i = 0; i < numberRows; ++i) {
			indexes[i] = i;
		}
		return indexes;
	}


	/**
	 * Get the corresponding row for a given Object.
	 *
	 * @param object The corresponding Object.
	 *
	 * @return int The row on which the Object is found, or -1.
	 */
	public int getRow(Object object) {

		for(int row = 0; row < getRowCount(); row++) {
			// Returns the first displayed row whose item equals the object.
			if(getObjectAtRow(row).equals(object))return row;
		}
		return -1;
	}


  /**
   * Get the object contained in a row of the table.
   *
   * @param row int
   *
   * @return The value of the row.
   */
	public Object getObjectAtRow(int row) {
		return items[getRowIndex(row)];
	}


 /**
  * Get the index of the line.
  *
  * @param row int
  *
  * @return The index
  */
	public int getRowIndex(int row) {
		int index = row;

		if(indexes!=null)
			index = indexes[row];
		return index;
	}


	/**
	 * Get the specific class property of the object contained in the indicated cell.
	 *
	 * @param column int
	 *
	 * @return Object
	 */
	public Class getColumnClass(int column) {

		// The class follows the underlying column, not the visible position.
		switch (getNumber(column)) {
		    case 0: return String.class; 		//location id
		    case 1: return String.class; 		//location name
		    case 2: return Date.class; 			//Time
            case 3: return String.class;				//Parameter
            case 4: return Float.class;		//Value
            case 5: return Float.class;		//Threshold value
            case 6: return String.class;
            case 7: return String.class;
            default: return Object.class;
		}
	}

	/**
	 * Get the actual data value.
	 *
	 * @param itemIndex int
	 * @param column int
	 *
	 * @return Object The actual data of the specific column and row
	 */
	private Object getItemValue(int itemIndex, int column) {
		// Every item must be a TableRowTab3, or this cast fails.
		TableRowTab3 tableRowData = (TableRowTab3)items[itemIndex];
		Crossing crossing;

		switch (column) {
		case 0:
			return tableRowData.getLocationId();
		case 1:
			return tableRowData.getLocationName();
		case 2:
			// Example: a time of 1000 with an offset of 3600000 gives a Date 3601000 ms after the
			// epoch.
			return new Date(tableRowData.getTime() + tableRowData.getTimeOffset());
		case 3:
			return tableRowData.getParameterName();
		case 4:
      // The value and the threshold in column 5 get the same datum offset, so they can be compared
      // directly. Example: value 2.5 with offset 1.0 shows 3.5.
      return new Float(tableRowData.getValue()+tableRowData.getDatumOffset());
		case 5:
			return new Float(tableRowData.getCrossing().getValue()+tableRowData.getDatumOffset());
		case 6:
			crossing = tableRowData.getCrossing();
	        // The constructor requires thresholdGroups because this name lookup uses it.
	        return this.thresholdGroups.getLevelThreshold(crossing.getThresholdId()).getName();
		case 7:
			return "";
        default: return "";
		}
	}


	/**
	 * Check if the cell is editable by the user.
	 *
	 * @param row int
	 * @param column int
	 *
	 * @return true if the user can edit
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}


	 /**
	  * Set new items into the table.
		*
		* @param items Object[] The items to be set
    * Throws an IllegalArgumentException if the data is null
	  */
	public void setItems(Object[] items) {
		if (items == null) {
            throw new IllegalArgumentException(
                "Argument 'items' is null.");
        }
		this.items = items;
		// The old index array refers to the previous items, so it is dropped. The last sort is
		// then repeated, and that also notifies listeners.
		this.indexes = null;
		sortByColumn(lastSortedColumn,lastAscent);
	}


	/**
	 * Get the TableRowTab3 of a row.
	 * Same as getObjectAtRow, but with the TableRowTab3 cast
	 *
	 * @param row int Table row number
	 *
	 * @see #getObjectAtRow(int)
	 *
	 * @return TableRowTab3
	 */
	public TableRowTab3 getTableRowData(int row) {
		return (TableRowTab3)getObjectAtRow(row);
	}
}
