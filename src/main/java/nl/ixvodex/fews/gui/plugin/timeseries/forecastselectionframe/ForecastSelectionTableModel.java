/*
 * Backs a Swing table that lists candidate forecasts, one row per candidate time series, with a
 * checkbox column and four read-only text columns: workflow, forecast time, task description and
 * dispatch time. Rows are built from the series headers, preselected from the series already
 * shown, and then narrowed by per-column equality filters that set each row's visible flag and
 * rebuild filteredRowIndices. Filter state lives in the filters map and is reapplied every time
 * rows are rebuilt. Visible row positions from the table are mapped back to indices in the full
 * rows array before reads and writes, and callers read the chosen forecasts back through the two
 * getSelected methods.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.forecastselectionframe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ForecastSelectionTableModel extends AbstractTableModel {
    /**
     * Kept in the same order as the candidate array it was built from, so index i in rows and
     * index i in that array describe the same series.
     */
    private ForecastSelectionRow[] rows;
    /**
     * Indices into rows of the rows that pass every filter; it is rebuilt by filterRows and has
     * the same length as rows when no filter excludes anything.
     */
    private int[] filteredRowIndices = Clasz.ints.emptyArray();
    private FastDateFormat simpleDateFormat;

    private ModuleRunDescriptors moduleRunDescriptors;
    private final WorkflowDescriptors workflowDescriptors;
    private final TimeSeriesViewMode viewMode;
    /**
     * Forecast keys that mark a row as hidden; a hidden row only gains a " (hidden)" suffix on its
     * time text and stays listed.
     */
    private final Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> hiddenForecastsSet;
    /**
     * Maps a column index (1 to 4) to the display value a row must equal in that column to stay
     * visible.
     */
    private final Map<Integer, Object> filters = new HashMap<Integer, Object>();

    /**
     * A row is either an external forecast, with taskRunDescriptor NONE and identified by
     * externalForecastTime, or a task run, identified by its descriptor.
     */
    private static class ForecastSelectionRow {
        long externalForecastTime = Long.MIN_VALUE;
        TaskRunDescriptor taskRunDescriptor = null;
        boolean selected = false;
        boolean current = false;
        boolean visible = true;
        boolean hidden = false;
    }

    /**
     * The order of the returned columns follows HashMap key iteration and is not sorted.
     */
    public int[] getColumnsWithFilters() {
        Integer[] integers = new Integer[filters.keySet().size()];
        integers = filters.keySet().toArray(integers);
        int[] columns = new int[integers.length];

        for (int i = 0; i < columns.length; i++) {
            columns[i] = integers[i];
        }

        return columns;
    }

    /**
     * Ignores visibility, so a selected row that a filter currently hides is still returned;
     * task-run rows are left out here and returned by getSelectedTaskRunDescriptors instead.
     */
    public long[] getSelectedExternalForecastTimes() {
        long[] ls = new long[rows.length];
        int count = 0;
        int length = rows.length;

        for (int i = 0; i < length; i++) {
            if (rows[i].selected && rows[i].taskRunDescriptor == TaskRunDescriptor.NONE) {
                ls[count++] = rows[i].externalForecastTime;
            }
        }

        // Trims the oversized buffer down to the count actually filled.
        return LongArrayUtils.resize(ls, count);
    }

    public TaskRunDescriptor[] getSelectedTaskRunDescriptors() {
        ArrayList<TaskRunDescriptor> list = new ArrayList<TaskRunDescriptor>();
        int length = rows.length;

        for (int i = 0; i < length; i++) {
            TaskRunDescriptor taskRunDescriptor = rows[i].taskRunDescriptor;
            if (taskRunDescriptor != TaskRunDescriptor.NONE && rows[i].selected) {
                list.add(taskRunDescriptor);
            }
        }

        return list.toArray(new TaskRunDescriptor[list.size()]);
    }

    /**
     * The row argument is a position among visible rows, so it is translated through
     * filteredRowIndices when any filter hides rows; column 0 values are always Boolean, matching
     * getColumnClass.
     */
    @Override
    public void setValueAt(Object o, int row, int column) {
        if (column > 0) {
            return; // only the first column can be set
        } else if (filteredRowIndices.length == rows.length) { // if no filters are set
            rows[row].selected = (Boolean)o;
        } else {
            assert row < filteredRowIndices.length;

            rows[filteredRowIndices[row]].selected = (Boolean)o;
        }
    }

    /**
     * Starts fresh: filters are dropped before createRows, so every new row is visible, and the
     * selection is rebuilt from the displayed arrays.
     */
    public void reinitModel(TimeSeriesArray[] candidateArrays, TimeSeriesArrays selectedArrays) {
        try {
            filters.clear(); // clear all filters
            filteredRowIndices = Clasz.ints.emptyArray();

            rows =  createRows(candidateArrays, moduleRunDescriptors);
            preSelectDisplayedRows(selectedArrays, candidateArrays);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * If there were data before and not everything was selected,
     * copy the selections to the new data. Without unfiltering.
     */
    void updateModel(TimeSeriesArray[] candidateArrays) {
        // Both counts are taken from the old rows, before they are replaced, and they only count
        // visible rows.
        int unfilteredRowCount = getRowCount();
        int unfilteredSelectedRowCount = getSelectedRowCount();

        ForecastSelectionRow[] newRows = null;
        try {
            // createRows reapplies the current filters to the new rows and also overwrites
            // filteredRowIndices for them.
            newRows = createRows(candidateArrays, moduleRunDescriptors);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }

        // With a filter active, the counts cover only visible rows, so "all selected" here can
        // mean all visible rows are selected, and then every new row, hidden ones too, ends up
        // selected.
        if (unfilteredRowCount == unfilteredSelectedRowCount) { // This works only when nothing (!) as been filtered!
            // select all rows
            for (ForecastSelectionRow row : newRows) {
                row.selected = true;
            }
        } else if (unfilteredSelectedRowCount == 0) { // nothing is preselected
            // do nothing
        } else { // do the preselection checks
            updateAndKeepSelection(newRows);
        }

        // Assigned only after the selection has been copied, because updateAndKeepSelection still
        // reads the old rows.
        rows = newRows;
    }

    /**
     * Every old selected row is compared with every new row, which is O(old × new). External rows
     * match on equal forecast time and task runs on fastEquals. New rows start unselected, and
     * this only ever sets selected to true.
     */
    private void updateAndKeepSelection(ForecastSelectionRow[] newRows) {
        for (int i = 0; i < rows.length; i++) {
            if (!rows[i].selected) {
                continue;
            }
            for (int j = 0; j < newRows.length; j++) {
                ForecastSelectionRow newRow = newRows[j];
                ForecastSelectionRow row = rows[i];
                if (newRow.taskRunDescriptor == TaskRunDescriptor.NONE
                        && row.taskRunDescriptor == TaskRunDescriptor.NONE
                        && newRow.externalForecastTime == row.externalForecastTime) {
                    newRow.selected = true;
                }
                if (newRow.taskRunDescriptor != TaskRunDescriptor.NONE
                        && row.taskRunDescriptor != TaskRunDescriptor.NONE
                        && newRow.taskRunDescriptor.fastEquals(row.taskRunDescriptor)) {
                    newRow.selected = true;
                }
            }
        }
    }

    /**
     * Toggles a filter: the first call for a column stores the value, and the next call for that
     * column removes the filter whatever value it is given. Example: calling (1, "X") and then (1,
     * "Y") leaves column 1 unfiltered.
     */
    public void setPreSelectedColumn(int columnIndex, Object selectedValue) {
        if (columnIndex == 0) {
            return; // the selection column is not filtered
        }

        if (!filters.containsKey(columnIndex)) {
            filters.put(columnIndex, selectedValue);
        } else {
            filters.remove(columnIndex);
        }

        // filterRows changes the same array in place and rebuilds filteredRowIndices; the
        // data-changed event makes the table query row counts and values again.
        rows = filterRows(rows);
        fireTableDataChanged();
    }

    public ForecastSelectionTableModel(TimeSeriesArrays selectedArrays,
                                       TimeSeriesArray[] candidateArrays,
                                       FastDateFormat fastSimpleDateFormat,
                                       ModuleRunDescriptors moduleRunDescriptors,
                                       WorkflowDescriptors workflowDescriptors,
                                       TimeSeriesViewMode viewMode,
                                       Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> hiddenForecastsSet) {
        simpleDateFormat = fastSimpleDateFormat;
        this.moduleRunDescriptors = moduleRunDescriptors;
        this.workflowDescriptors = workflowDescriptors;
        this.viewMode = viewMode;
        this.hiddenForecastsSet = hiddenForecastsSet;

        // Filters are empty at this point, so createRows leaves every row visible and
        // filteredRowIndices covers all rows.
        try {
            rows =  createRows(candidateArrays, moduleRunDescriptors);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }

        preSelectDisplayedRows(selectedArrays, candidateArrays);
    }

    /**
     * Returns one flag per candidate, in candidate order. A task-run candidate matches on
     * TaskRunDescriptor equals through ArrayList.contains, and an external candidate matches on
     * equal forecast time; the boxed Long values are compared with equals, so values are compared,
     * not references.
     */
    private static boolean[] getSelectedForecasts(TimeSeriesArrays selectedArrays, TimeSeriesArray[] candidateArrays) {
        ArrayList<TaskRunDescriptor> selectedTaskRunDescriptors = new ArrayList<TaskRunDescriptor>();
        ArrayList<Long> selectedExternalForecastTimes = new ArrayList<Long>();

        for (int i = 0; i < selectedArrays.size(); i++) {
            TimeSeriesArray timeSeries = selectedArrays.get(i);
            TaskRunDescriptor taskRunDescriptor = ((FewsTimeSeriesHeader) timeSeries.getHeader()).getTaskRunDescriptor();


            if (taskRunDescriptor != TaskRunDescriptor.NONE) {
                selectedTaskRunDescriptors.add(taskRunDescriptor);
            } else {
                selectedExternalForecastTimes.add(timeSeries.getForecastTime());
            }
        }



        boolean[] selectedForecasts = new boolean[candidateArrays.length];
        for (int i = 0; i < candidateArrays.length; i++) {
            TimeSeriesArray timeSeries = candidateArrays[i];
            TaskRunDescriptor taskRunDescriptor = ((FewsTimeSeriesHeader) timeSeries.getHeader()).getTaskRunDescriptor();

            if (taskRunDescriptor != TaskRunDescriptor.NONE) {
                selectedForecasts[i] = selectedTaskRunDescriptors.contains(taskRunDescriptor);
            } else {
                selectedForecasts[i] = selectedExternalForecastTimes.contains(timeSeries.getForecastTime());
            }
        }

        return selectedForecasts;
    }
    /**
     * Requires rows to have been built from the same candidateArrays, so that both arrays have the
     * same length and order.
     */
    private void preSelectDisplayedRows(TimeSeriesArrays selectedArrays, TimeSeriesArray[] candidateArrays) {

        boolean[] selectedForecasts = getSelectedForecasts(selectedArrays, candidateArrays);

        for (int i = 0; i < rows.length; i++) {
            rows[i].selected = selectedForecasts[i];
        }
    }

    private ForecastSelectionRow[] createRows(TimeSeriesArray[] candidateArrays, ModuleRunDescriptors moduleRunDescriptors) throws DataStoreException {
        ForecastSelectionRow[] rows = new ForecastSelectionRow[candidateArrays.length];

        for (int i = 0; i < candidateArrays.length; i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)candidateArrays[i].getHeader();
            rows[i] = new ForecastSelectionRow();
            TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
            rows[i].taskRunDescriptor = taskRunDescriptor;
            if (taskRunDescriptor != TaskRunDescriptor.NONE) {
                // Only task-run rows can be current; external rows keep the default false.
                rows[i].current = moduleRunDescriptors.isForecastCurrent(taskRunDescriptor);
            }
            rows[i].externalForecastTime = candidateArrays[i].getForecastTime();
            // The isEmpty test skips computing the forecast key when nothing is hidden.
            rows[i].hidden = !hiddenForecastsSet.isEmpty() && hiddenForecastsSet.contains(FewsUtils.getForecastKey(header, viewMode, workflowDescriptors));
        }


        return filterRows(rows);
    }

    /**
     * Resets every row to visible first, so only the filters now in the map count. A row stays
     * visible only if each filtered column's display value from getColumnValue equals the stored
     * value. The array passed in is changed in place and returned.
     */
    private ForecastSelectionRow[] filterRows(ForecastSelectionRow[] rows) {
        for (int i = 0; i < rows.length; i++) {
            rows[i].visible = true;
        }

        IntArrayBuilder intArrayBuilder = Clasz.ints.newArrayBuilder();

        for (int row = 0; row < rows.length; row++) {
            // Column 0 is skipped because setPreSelectedColumn never stores a filter for it.
            for (int column = 1; column < getColumnCount(); column++) {
                if (filters.containsKey(column)) {
                    // Filter values must match the display strings exactly, so a task-run row from
                    // workflow "W" whose forecast is current shows "W Current" and does not match
                    // a filter value of "W".
                    if (!getColumnValue(rows[row], column).equals(filters.get(column))) {
                        rows[row].visible = false;
                    }
                }
            }
            if (rows[row].visible) {
                intArrayBuilder.add(row);
            }

        }
        filteredRowIndices = intArrayBuilder.build();
        return rows;
    }

    /**
     * In the common case every row is visible, so this counts every selected row.
     */
    private int getUnfilteredSelectedRowCount() {
        int selectedRows = 0;
        for (ForecastSelectionRow row : rows) {
            if (row.visible && row.selected) {
                selectedRows++;
            }
        }

        return selectedRows;
    }

    private int getFilteredAndSelectedRowCount() {
        int selectedRows = 0;

        for (int row : filteredRowIndices) {
            if (rows[row].selected) {
                selectedRows++;
            }
        }

        return selectedRows;
    }

    /**
     * Compares array lengths to choose between a scan of all rows and a scan of only the filtered
     * indices; both count selected rows that are visible.
     */
    int getSelectedRowCount() {
        if (filteredRowIndices.length == rows.length) {
            return getUnfilteredSelectedRowCount(); // common case
        } else {
            return getFilteredAndSelectedRowCount();
        }
    }

    @Override
    public int getRowCount() {
        int rowsCount = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].visible) {
                rowsCount++;
            }
        }
        return rowsCount;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == 0) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    /**
     * The strings returned here are shown to the user and also compared by filterRows, so any
     * change to their format changes which filter values match.
     */
    private Object getColumnValue(ForecastSelectionRow row, int columnIndex) {
        if (columnIndex == 0) {
            return row.selected;
        }

        TaskRunDescriptor taskRunDescriptor = row.taskRunDescriptor;

        switch (columnIndex) {
            case 1:
                TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
                if (taskDescriptor == TaskDescriptor.NONE) {
                    return Messages.get("TimeSeriesDialog.External");
                } else {
                    String workflowId = taskDescriptor.getWorkflowId();
                    if (row.current) {
                        return workflowId + " Current";
                    } else {
                        return workflowId;
                    }
                }
            case 2:
                if (taskRunDescriptor == TaskRunDescriptor.NONE) {
                    long externalForecastTime = row.externalForecastTime;
                    // External rows show their series forecast time; task-run rows show the run's
                    // time zero.
                    String timeZeroString = simpleDateFormat.format(externalForecastTime);

                    if (!row.hidden) {
                        return timeZeroString;
                    } else {
                        return timeZeroString + " (hidden)";
                    }
                } else {
                    long time0 = taskRunDescriptor.getTime0();
                    String time0String = simpleDateFormat.format(time0);
                    if (!row.hidden) {
                        return time0String;
                    } else {
                        return time0String + " (hidden)";
                    }
                }

            case 3:
                if (taskRunDescriptor == TaskRunDescriptor.NONE) {
                    return "-";
                }

                return taskRunDescriptor.getTaskDescriptor().getDescription();
            case 4:
                if (taskRunDescriptor == TaskRunDescriptor.NONE) {
                    return "-";
                } else {
                    long scheduledDispatchTime = taskRunDescriptor.getScheduledDispatchTime();

                    return simpleDateFormat.format(scheduledDispatchTime);
                }
        }

        // Reached only for a column index outside 0 to 4.
        return null;
    }

    @Override
    public Object getValueAt(int row, int column) {
        int realVisibleRow = -1;
        int row2 = -1;
        inner : for (int i = 0; i < rows.length; i++) {
            if (rows[i].visible) {
                realVisibleRow++;
            }
            if (realVisibleRow == row) {
                row2 = i;
                break inner;
            }

        }

        return getColumnValue(rows[row2], column);
    }

    @Override
    public String getColumnName(int c) {
        if (c == 0) {
            return "";
        } else if (c == 1) {
            return Messages.get("ForecastSearchDialog.workflow");
        } else if (c == 2) {
            return Messages.get("ForecastSearchDialog.time");
        } else if (c == 3) {
            return Messages.get("ForecastSearchDialog.description");
        } else if (c == 4) {
            return Messages.get("ForecastSearchDialog.dispatchtime");
        }
        // Any index past 4 falls through to the user label, although getColumnCount reports only
        // five columns.
        return Messages.get("ForecastSearchDialog.user");
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == 0) {
            return Boolean.class;
        } else {
            return String.class;
        }
    }
}
