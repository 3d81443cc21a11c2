/*
 * Presents an array of forecast task runs as a table, one row per run and one column per COLUMN_
 * constant, with header names supplied by the caller. The names array must follow the same order
 * as the constants, because getColumnName indexes it by the same column number that getItemValue
 * switches on. Sorting never reorders the array. Instead, indexes maps each display row to an
 * array position, is built by ForecastTableSorter, and is rebuilt by setItems using the last
 * column and direction. getValueAt, getTaskRun, getRow and getIsCurrent go through this mapping,
 * while getForecastTaskRun indexes the array directly.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;

public class ForecastTableModel extends AbstractTableModel {
    public final static int COLUMN_APPROVED_STATUS = 0;
    public final static int COLUMN_SUCCESS_STATUS = 1;
    public final static int COLUMN_USED_STATE_TYPE = 2;
    public final static int COLUMN_SOURCE_FORECAST = 3;
    public final static int COLUMN_T0 = 4;
    public final static int COLUMN_DISPATCH_TIME = 5;
    public final static int COLUMN_WORKFLOW = 6;
    public final static int COLUMN_WHAT_IF_SCENARIO = 7;
    public final static int COLUMN_DESCRIPTION = 8;
    public final static int COLUMN_FDO = 9;
    public final static int COLUMN_FSS = 10;
    public final static int COLUMN_FSS_GROUP_ID = 11;
    public final static int COLUMN_RUN_TIME = 12;
    public final static int COLUMN_OUTPUT_TIME_SPAN = 13;
    public final static int COLUMN_TIME_SERIES_BLOB_COUNT = 14;
    public final static int COLUMN_TASK_RUN_ID = 15;
    public final static int COLUMN_TASK_ID = 16;
    private String[] columnNames = null;
    private ForecastTaskRun[] items = null;
    /**
     * A null value means display order equals array order. Otherwise indexes[r] is the array
     * position shown in display row r.
     */
    int[] indexes;
    /**
     * These start as column 0 and descending until sortByColumn or resetDefaultSortingOptions sets
     * them.
     */
    private int lastSortedColumn;
    private boolean lastAscent;
    private boolean cellsEditable = false;

    public ForecastTableModel(String[] columnNames, ForecastTaskRun[] table, boolean cellsEditable) throws IllegalArgumentException {
        Arguments.require
                .notNull(columnNames)
                .notNull(table);

        this.columnNames = columnNames;
        this.items = table;
        this.cellsEditable = cellsEditable;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return items.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        int index = row;
        if (indexes != null) {
            index = indexes[row];
        }
        return getItemValue(index, col);
    }

    /**
     * Clearing indexes before sorting means that any read of this model during the sort sees the
     * runs in array order.
     */
    public void sortByColumn(int columnIndex, boolean ascent) {
        lastSortedColumn = columnIndex;
        lastAscent = ascent;
        indexes = null;
        indexes = ForecastTableSorter.sort(columnIndex, ascent, this);
        fireTableDataChanged();
    }

    /**
     * Runs are matched by descriptor identity (==), not equals. The result is a display row, or -1
     * if no row holds that descriptor.
     */
    public int getRow(ForecastTaskRun task) {
        for (int r = 0; r < getRowCount(); r++) {
            ForecastTaskRun newTaskRun = (ForecastTaskRun) getTaskRun(r);
            if (task.getTaskRunDescriptor() == newTaskRun.getTaskRunDescriptor()) {
                return r;
            }
        }
        return -1;
    }

    public int getRowIndex(int row) {
        if (indexes != null) {
            return indexes[row];
        } else {
            return row;
        }
    }

    /**
     * JTable uses these classes to choose default renderers and editors. The three status columns
     * report Integer, which is also why the cell editor right-aligns them.
     */
    public Class getColumnClass(int c) {
        switch (c) {
            case COLUMN_APPROVED_STATUS:
                return Integer.class;
            case COLUMN_SUCCESS_STATUS:
                return Integer.class;
            case COLUMN_USED_STATE_TYPE:
                return Integer.class;
            case COLUMN_SOURCE_FORECAST:
                return Object.class;
            case COLUMN_T0:
                return Date.class;
            case COLUMN_DISPATCH_TIME:
                return Date.class;
            case COLUMN_WORKFLOW:
                return String.class;
            case COLUMN_WHAT_IF_SCENARIO:
                return String.class;
            case COLUMN_DESCRIPTION:
                return String.class;
            case COLUMN_FDO:
                return String.class;
            case COLUMN_FSS:
                return String.class;
            case COLUMN_FSS_GROUP_ID:
                return String.class;
            case COLUMN_RUN_TIME:
                return Long.class;
            case COLUMN_OUTPUT_TIME_SPAN:
                return Long.class;
            case COLUMN_TIME_SERIES_BLOB_COUNT:
                return Integer.class;
            case COLUMN_TASK_RUN_ID:
                return String.class;
            case COLUMN_TASK_ID:
                return String.class;
            default:
                return Object.class;
        }
    }

    private Object getItemValue(int row, int col) {
        ForecastTaskRun item = items[row];
        TaskRunDescriptor desc = item.getTaskRunDescriptor();
        switch (col) {
            case COLUMN_APPROVED_STATUS:
                // The three status columns return each display object's numeric code, for example
                // SUCCESS_STATUS_FAILED gives 2.
                return new Integer(item.getForecastApprovedStatusDisplay().getStatus());
            case COLUMN_SUCCESS_STATUS:
                return new Integer(item.getForecastSuccessStatusDisplay().getStatus());
            case COLUMN_USED_STATE_TYPE:
                return new Integer(item.getForecastUsedStateDisplay().getStatus());
            case COLUMN_SOURCE_FORECAST:
                return desc.getId();
            case COLUMN_T0:
                return new Date(desc.getTime0());
            case COLUMN_DISPATCH_TIME:
                // When the dispatch time equals Long.MIN_VALUE, the scheduled dispatch time is
                // shown instead.
                long dispatchTime = desc.getDispatchTime();
                if (dispatchTime == Long.MIN_VALUE) {
                    dispatchTime = desc.getScheduledDispatchTime();
                }
                return new Date(dispatchTime);
            case COLUMN_WORKFLOW:
                return item.getWorkflowName();
            case COLUMN_WHAT_IF_SCENARIO:
                return item.getWhatIfScenarioName();
            case COLUMN_DESCRIPTION:
                return item.getDescription();
            case COLUMN_FDO:
                return item.getFdoName();
            case COLUMN_FSS:
                return desc.getConcatenatedForecastingShellIds();
            case COLUMN_FSS_GROUP_ID:
                return item.getFssGroupId();
            case COLUMN_RUN_TIME:
                // The run time is completion minus dispatch in milliseconds; for example, dispatch
                // 1000 and completion 61000 give 60000. It is null while the completion time
                // equals Long.MIN_VALUE. Unlike the dispatch column, this uses getDispatchTime
                // with no scheduled-time fallback.
                long completionTime = desc.getCompletionTime();
                if (completionTime == Long.MIN_VALUE) {
                    return null;
                } else {
                    return completionTime - desc.getDispatchTime();
                }
            case COLUMN_OUTPUT_TIME_SPAN:
                // The output span is passed through as it is, except that Long.MIN_VALUE becomes
                // null.
                long timeSeriesOutputTimeSpanMilis = desc.getTimeSeriesOutputTimeSpanMillis();
                if( timeSeriesOutputTimeSpanMilis == Long.MIN_VALUE) {
                    return null;
                }
                return timeSeriesOutputTimeSpanMilis;
            case COLUMN_TIME_SERIES_BLOB_COUNT:
                return desc.getTimeSeriesBlobCount();
            case COLUMN_TASK_RUN_ID:
                return desc.getId();
            case COLUMN_TASK_ID:
                return desc.getTaskDescriptor().getId();
            default:
                // A column number outside the constants yields the string "null".
                return "null";
        }
    }

    /**
     * The three status columns are never editable, whatever the flag says; all other columns
     * follow cellsEditable.
     */
    public boolean isCellEditable(int row, int col) {
        if (col == COLUMN_APPROVED_STATUS || col == COLUMN_SUCCESS_STATUS || col == COLUMN_USED_STATE_TYPE) {
            return false;
        }
        return this.cellsEditable;
    }


    /**
     * rowIndex is a display row, mapped through the sort order before the array is read.
     */
    public Object getTaskRun(int rowIndex) {
        return items[getRowIndex(rowIndex)];
    }

    /**
     * The parameter shadows the field; each entry is a display row, and the result keeps the order
     * of the given rows.
     */
    public Object[] getTaskRuns(int[] indexes) {
        Object[] taskRuns = new Object[indexes.length];
        for (int i = 0; i < taskRuns.length; i++) {
            taskRuns[i] = getTaskRun(indexes[i]);
        }
        return taskRuns;
    }

    /**
     * A row counts as current when its run has more than zero current module runs.
     */
    public boolean getIsCurrent(int rowIndex) {
        return items[getRowIndex(rowIndex)].getCurrentModuleRunCount() > 0;
    }


    /**
     * Replaces the runs and reapplies the last sort, which rebuilds indexes and fires a
     * data-changed event.
     */
    public void setItems(ForecastTaskRun[] items) {
        Arguments.require. notNull(items);
        this.items = items;
        indexes = null;
        sortByColumn(lastSortedColumn, lastAscent);
    }

    /**
     * Only stores the dispatch-time column in descending order; the order is applied at the next
     * setItems, since sortByColumn takes its column and direction as arguments.
     */
    public void resetDefaultSortingOptions() {
        lastSortedColumn = COLUMN_DISPATCH_TIME;
        lastAscent = false;    // descent
    }

    /**
     * Reads the array directly, bypassing the sort mapping, so i is an array position, not a
     * display row.
     */
    public ForecastTaskRun getForecastTaskRun(int i) {
        return items[i];
    }
}
