/*
 * Table model for archived forecast runs, with one row per ForecastArchiveTaskRun and seven fixed
 * columns. Sorting does not reorder items; it stores a view-row-to-item permutation in indexes,
 * which getValueAt, getRowIndex and getRow read through. The last sort column and direction are
 * remembered, so setItems re-applies the same order to new data and fires a table change.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

public class ForecastArchiveTableModel extends AbstractTableModel {

    private final String[] columnNames;
    private ForecastArchiveTaskRun[] items;
    private final TaskRunDescriptors taskRunDescriptors;
    private final static int COLUMN_STATUS = 0;
    private final static int COLUMN_T0 = 1;
    
    /**
     * Package-visible, unlike the other column constants, so other classes in this package can
     * refer to the dispatch-time column.
     */
    static final int COLUMN_DISPATCH_TIME = 2;
	private final static int COLUMN_WORKFLOW_ID = 3;
    private final static int COLUMN_USER_ID = 4;
    private final static int COLUMN_AREA_ID = 5;
    
    private final static int COLUMN_SOURCE_ID = 6;
    /**
     * indexes[viewRow] gives the position in items; null means rows appear in stored order.
     */
    private int[] indexes = null;
    
    /**
     * With these initial values, the first setItems sorts by the status column, descending, even
     * if sortByColumn was never called.
     */
    private int lastSortedColumn = 0;
    private boolean lastAscent = false;

    ForecastArchiveTableModel(String[] columnNames, ForecastArchiveTaskRun[] items, TaskRunDescriptors taskRunDescriptors) throws IllegalArgumentException {
        Arguments.require.notNull(columnNames).notNull(items);
        this.columnNames = Clasz.strings.copyOfArray(columnNames);
        this.items = ForecastArchiveTaskRun.clasz.copyOfArray(items);
        this.taskRunDescriptors = taskRunDescriptors;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return items.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * The row is a view row and is mapped through the sort permutation before the item is read.
     */
    public Object getValueAt(int row, int column) {
    	int index = row;
    	if (indexes != null) {
            index = indexes[row];
        }
        return getItemValue(index, column);
    }

    /**
     * SortByColumn.
     *
     * @param columnIndex int
     * @param ascent boolean
     */
    public void sortByColumn(int columnIndex, boolean ascent){
    	// The column and direction are saved so setItems can repeat this sort after the data
    	// changes.
    	this.lastSortedColumn = columnIndex;
    	this.lastAscent = ascent;
    	
    	// Clearing indexes first means any getValueAt call the sorter makes on this model sees
    	// rows in stored order, not through the old permutation.
    	indexes = null;
    	indexes = ForecastTableSorter.sort(columnIndex, ascent, this);
    	// Every row may have moved, so a full data-changed event is fired rather than a row-level
    	// one.
    	fireTableDataChanged();
    }
    
    /**
     * Returns the view row whose run has the same task run id as selectedItem, or -1. Message rows
     * have a null id and are skipped, and a selectedItem with a null id never matches.
     */
    public int getRow(ForecastArchiveTaskRun selectedItem){
    	if (selectedItem.getTaskRunId() == null) {
            return -1;
        }
        for (int i = 0; i < getRowCount(); i++) {
            ForecastArchiveTaskRun archivedTaskRun = (ForecastArchiveTaskRun) getArchivedTaskRun(i);
            if (archivedTaskRun.getTaskRunId() != null && selectedItem.getTaskRunId().equals(archivedTaskRun.getTaskRunId())) {
            	return i;
            }
        }
        return -1;
    }
    
    /**
     * Converts a view row to an index into items, and is the identity mapping when no sort is
     * active.
     */
    public int getRowIndex(int row){
    	int index = row;
        if (indexes != null) {
            index = indexes[row];
        }
        return index;
    }
    /**
     * Reports Date for the two time columns so that JTable picks date-aware renderers and sorters
     * for them.
     */
    public Class getColumnClass(int column) {
        switch (column) {
            case COLUMN_STATUS:
                return String.class;
            case COLUMN_T0:
                return Date.class;
            case COLUMN_DISPATCH_TIME:
                return Date.class;
            case COLUMN_WORKFLOW_ID:
                return String.class;
            case COLUMN_USER_ID:
                return String.class;
            case COLUMN_AREA_ID:
                return String.class;
            case COLUMN_SOURCE_ID:
                return String.class;
            default:
                return Object.class;
        }
    }
    
    /**
     * Takes an index into items that has already been mapped, not a view row. A message row shows
     * its text in the status column and null in every other column, so its Long.MIN_VALUE times
     * are never turned into dates.
     */
    private Object getItemValue(int row, int column) {
        ForecastArchiveTaskRun archivedTaskRun = items[row];
        switch (column) {
            case COLUMN_STATUS:
            	if(archivedTaskRun.isMessage()){
            		return archivedTaskRun.getMessage();
            	}
            	String taskRunId = archivedTaskRun.getTaskRunId();
            	if(taskRunId == null) {
                    return null;
                }
                // The status cell holds the TaskRunDescriptor looked up by id, not a string,
                // despite getColumnClass returning String for this column.
                return taskRunDescriptors.get(taskRunId);
            
            case COLUMN_WORKFLOW_ID:
            	if(archivedTaskRun.isMessage()){
            		return null;
            	}
            	return archivedTaskRun.getWorkflowName();
            case COLUMN_T0:
            	if(archivedTaskRun.isMessage()){
            		return null;
            	}
                return new Date(archivedTaskRun.getTimeZero());
            case COLUMN_DISPATCH_TIME:
            	if(archivedTaskRun.isMessage()){
            		return null;
            	}
            	return new Date(archivedTaskRun.getDispatchTime());
            case COLUMN_USER_ID:
            	if(archivedTaskRun.isMessage()){
            		return null;
            	}
                return archivedTaskRun.getUserId();
            case COLUMN_AREA_ID:
            	if(archivedTaskRun.isMessage()){
            		return null;
            	}
                return archivedTaskRun.getAreaName();
             case COLUMN_SOURCE_ID:
            	 if(archivedTaskRun.isMessage()){
            		 return null;
            	 }
            	 return archivedTaskRun.getSourceIds();
            default:
                return Object.class;
        }
    }

    /**
     * Maps a view row to its item, so getRow's loop index i is a view row.
     */
    private Object getArchivedTaskRun(int row) {
        return items[getRowIndex(row)];
    }

    public void setItems(final ForecastArchiveTaskRun[] items) {
        Arguments.require.notNull(items);
        // The old permutation is dropped because its length and positions refer to the previous
        // array.
        this.items = ForecastArchiveTaskRun.clasz.copyOfArray(items);
        indexes = null;
        sortByColumn(lastSortedColumn, lastAscent);
    }
    
    
}
