/*
 * Swing table model that lists forecasts, one row per array passed in, where each row is either a
 * task run or an external forecast (task run descriptor NONE). Column 0 is an editable selection
 * check box, and columns 1 to 4 show workflow, time, description and dispatch time, with times
 * formatted by the given SimpleDateFormat. All rows stay in one array, and a per-row visible flag,
 * recomputed from the column filters, hides rows. Because of that, getRowCount, getValueAt and
 * setValueAt translate visible indices into array indices. Selection is first taken from the
 * arrays already shown and carried over when updateModel rebuilds the rows, and the two
 * getSelected methods read it back.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.forecastselectionframe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ForecastSelectionTableModel extends AbstractTableModel {
    /**
     * Column headers and the external label come from the language resources of TimeSeriesDialog's
     * package, not from this package.
     */
    private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

    /**
     * Holds every row, hidden ones included; until filtering changes visibility, index i
     * corresponds to index i of the arrays the rows were built from.
     */
    private ForecastSelectionRow[] rows;
    private SimpleDateFormat simpleDateFormat;
    private ModuleRunDescriptors moduleRunDescriptors;
    /**
     * Maps a column index to the value a row must show in that column to stay visible; column 0 is
     * never stored here.
     */
    private final Map<Integer, Object> filters = new HashMap<Integer, Object>();

    /**
     * Key order is whatever the map's key set iterates, so callers should not rely on it being
     * sorted.
     */
    public int[] getColumnsWithFilters() {
        final int[] columns = new int[filters.size()];
        final Integer[] integers = filters.keySet().toArray(new Integer[filters.size()]);
        for (int i = 0; i < columns.length; i++) {
            columns[i] = integers[i];
        }
        return columns;
    }

    /**
     * Visibility is not checked, so a selected external row that a filter hides is still returned;
     * the array is sized for all rows and then resized to the number actually found.
     */
    public long[] getSelectedExternalForecastTimes() {
        long[] times = new long[rows.length];
        int count = 0;
        for (int i = 0, rowsLength = rows.length; i < rowsLength; i++) {
            if (rows[i].selected && rows[i].taskRunDescriptor == TaskRunDescriptor.NONE) {
                times[count++] = rows[i].externalForecastTime;
            }
        }
        return LongArrayUtils.resize(times, count);
    }

    /**
     * As with the external times, hidden but selected task-run rows are included.
     */
    public TaskRunDescriptor[] getSelectedTaskRunDescriptors() {
        ArrayList<TaskRunDescriptor> list = new ArrayList<TaskRunDescriptor>();
        for (int i = 0, rowsLength = rows.length; i < rowsLength; i++) {
            TaskRunDescriptor taskRunDescriptor = rows[i].taskRunDescriptor;
            if ((taskRunDescriptor != TaskRunDescriptor.NONE) && rows[i].selected) {
                list.add(taskRunDescriptor);
            }
        }
        return list.toArray(new TaskRunDescriptor[list.size()]);
    }

    /**
     * Only column 0 is stored; edits to any other column are dropped silently.
     */
    public void setValueAt(Object object, int row, int column) {
        switch (column) {
            case 0: {
                // map the visible row index to the index in the full rows array
                int nextRow = -1;
                for (int i = 0; i < rows.length; i++) {
                    // The visible check comes first so hidden rows do not advance the counter;
                    // with visibility [true, false, true] and row 1, the counter reaches 0 at i=0
                    // and 1 at i=2, so rows[2] is updated.
                    if (rows[i].visible && ++nextRow == row) {
                        rows[i].selected = (Boolean) object;
                        break;
                    }
                }
                break;
            }
            default: {
            }
        }
    }

    /**
     * Filters are cleared before createRows so that every rebuilt row starts visible; this method
     * fires no table event itself. A data store failure is rethrown unchecked.
     */
    public void reinitModel(TimeSeriesArray[] availableArrays, TimeSeriesArrays allArrays) {
        try {
            filters.clear();
            rows = createRows(availableArrays, moduleRunDescriptors);
            preSelectDisplayedRows(allArrays, availableArrays);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike reinitModel, the existing filters are kept and applied to the new rows, and selection
     * is carried over rather than recomputed from the displayed arrays.
     */
    public void updateModel(TimeSeriesArray[] availableArrays) {
        try {
            ForecastSelectionRow[] newRows = createRows(availableArrays, moduleRunDescriptors);
            for (int i = 0; i < rows.length; i++) {
                if (rows[i].selected) {
                    for (int j = 0; j < newRows.length; j++) {
                        // A new external row is selected when any previously selected external row
                        // has the same forecast time, so two external forecasts sharing a time are
                        // selected together; task runs are matched with equals instead.
                        if ((newRows[j].taskRunDescriptor == TaskRunDescriptor.NONE) && (rows[i].taskRunDescriptor == TaskRunDescriptor.NONE) && (newRows[j].externalForecastTime == rows[i].externalForecastTime)) {
                            newRows[j].selected = true;
                        }
                        if ((newRows[j].taskRunDescriptor != TaskRunDescriptor.NONE) && (rows[i].taskRunDescriptor != TaskRunDescriptor.NONE) && (newRows[j].taskRunDescriptor.equals(rows[i].taskRunDescriptor))) {
                            newRows[j].selected = true;
                        }
                    }
                }
            }
            // New rows that match no previously selected row stay unselected.
            rows = newRows;
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        } 
    }

    /**
     * Acts as a toggle: a second call on a filtered column removes its filter whatever value is
     * passed, and clicks on the check box column are ignored.
     */
    public void setPreSelectedColumn(int column, Object selectedValue) {
        if (column == 0) {
            return;
        }
        if (!filters.containsKey(column)) {
            filters.put(column, selectedValue);
        } else {
            filters.remove(column);
        }
        rows = filterRows(rows);
        fireTableDataChanged();
    }

    public ForecastSelectionTableModel(TimeSeriesArrays allArrays, TimeSeriesArray[] availableArrays,
                                       SimpleDateFormat simpleDateFormat, ModuleRunDescriptors moduleRunDescriptors) {
        this.simpleDateFormat = simpleDateFormat;
        this.moduleRunDescriptors = moduleRunDescriptors;

        try {
            // createRows applies the filter map, which is still empty here, so all rows start
            // visible.
            rows = createRows(availableArrays, moduleRunDescriptors);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        preSelectDisplayedRows(allArrays, availableArrays);
    }

    /**
     * Returns one flag per displayed array, true when its task run, or for external forecasts its
     * forecast time, also appears in dataArrays; the lookups are linear list searches.
     */
    private static boolean[] getSelectedForecasts(final TimeSeriesArrays dataArrays, final TimeSeriesArray[] displayedArrays) {
        ArrayList<TaskRunDescriptor> selectedTaskRuns = new ArrayList<TaskRunDescriptor>();
        ArrayList<Long> selectedExternal = new ArrayList<Long>();
        for (int i = 0; i < dataArrays.size(); i++) {
            TimeSeriesArray array = dataArrays.get(i);
            FewsTimeSeriesHeader header = ((FewsTimeSeriesHeader) array.getHeader());
            TaskRunDescriptor task = header.getTaskRunDescriptor();
            if (task != TaskRunDescriptor.NONE) {
                selectedTaskRuns.add(task);
            } else {
                selectedExternal.add(array.getForecastTime());
            }
        }

        boolean[] preSelect = new boolean[displayedArrays.length];
        for (int i = 0; i < displayedArrays.length; i++) {
            TimeSeriesArray array = displayedArrays[i];
            FewsTimeSeriesHeader header = ((FewsTimeSeriesHeader) array.getHeader());
            TaskRunDescriptor task = header.getTaskRunDescriptor();

            if (task != TaskRunDescriptor.NONE) {
                preSelect[i] = selectedTaskRuns.contains(task);
            } else {
                preSelect[i] = selectedExternal.contains(array.getForecastTime());
            }
        }
        return preSelect;
    }

    /**
     * Relies on rows having the same length and order as displayedArrays, which holds because
     * createRows makes one row per array and filtering only hides rows.
     */
    private void preSelectDisplayedRows(final TimeSeriesArrays dataArrays, final TimeSeriesArray[] displayedArrays) {
        boolean[] preSelect = getSelectedForecasts(dataArrays, displayedArrays);

        for (int i = 0; i < rows.length; i++) {
            rows[i].selected = preSelect[i];
        }
    }

    /**
     * The current flag is queried only for task runs and is left unset for external rows; the
     * forecast time is stored for every row, though column 2 shows it only for external ones.
     */
    private ForecastSelectionRow[] createRows(final TimeSeriesArray[] displayedArrays, ModuleRunDescriptors moduleRunDescriptors) throws DataStoreException {
        ForecastSelectionRow[] newRows = new ForecastSelectionRow[displayedArrays.length];
        for (int i = 0; i < displayedArrays.length; i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) displayedArrays[i].getHeader();
            newRows[i] = new ForecastSelectionRow();
            TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
            newRows[i].taskRunDescriptor = taskRunDescriptor;
            if (taskRunDescriptor != TaskRunDescriptor.NONE) {
                newRows[i].current = moduleRunDescriptors.isForecastCurrent(taskRunDescriptor);
            }
            newRows[i].externalForecastTime = displayedArrays[i].getForecastTime();
        }

        newRows = filterRows(newRows);
        return newRows;
    }

    /**
     * Works on the given array in place and returns it; every row is first made visible again so
     * that a removed filter stops hiding rows.
     */
    private ForecastSelectionRow[] filterRows(ForecastSelectionRow[] newRows) {
        for (int i = 0; i < newRows.length; i++) {
            newRows[i].visible = true;
        }

        for (int i = 0; i < newRows.length; i++) {
            // Filter values are compared with the displayed cell values, so a time filter must
            // equal the formatted string, for example the workflow text with its " Current"
            // suffix.
            for (int j = 1; j < getColumnCount(); j++) {
                if (filters.containsKey(j)) {
                    if (!getColumnValue(newRows[i], j).equals(filters.get(j))) {
                        newRows[i].visible = false;
                    }
                }
            }
        }
        return newRows;
    }

    public int getRowCount() {
        int j = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].visible) {
                j++;
            }
        }
        return j;
    }

    public boolean isCellEditable(int row, int column) {
        switch (column) {
            case (0): {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Fixed at five, so getColumnName's last fallback is not reached through this model's column
     * count.
     */
    public int getColumnCount() {
        return 5;
    }

    /**
     * Builds the display value of one cell; filterRows uses it too, so changing the text shown
     * here also changes which filter values match.
     */
    private Object getColumnValue(final ForecastSelectionRow row, final int columnIndex) {
        if (columnIndex == 0) {
            return row.selected;
        }
        TaskRunDescriptor task = row.taskRunDescriptor;

        switch (columnIndex) {
            case 1: {
                TaskDescriptor taskDescriptor = task.getTaskDescriptor();
                // External forecasts carry a task run descriptor whose task descriptor is NONE,
                // which this branch shows with the localized external label.
                if (taskDescriptor == TaskDescriptor.NONE) {
                    return MESSAGES.getString("TimeSeriesDialog.External");
                } else {
                    String worlflowId = taskDescriptor.getWorkflowId();
                    if (row.current) {
                        return worlflowId + " Current";
                    } else {
                        return worlflowId;
                    }
                }
            }
            case 2: {
                // External rows show their forecast time, task runs show their time0.
                if (task == TaskRunDescriptor.NONE) {
                    long externalForecastTime = row.externalForecastTime;
                    return simpleDateFormat.format(new Date(externalForecastTime));
                }
                long time0 = task.getTime0();
                return simpleDateFormat.format(new Date(time0));
            }
            case 3: {
                // External rows have no task, so description and dispatch time show a dash.
                if (task == TaskRunDescriptor.NONE) {
                    return "-";
                }
                return task.getTaskDescriptor().getDescription();
            }
            case 4: {
                if (task == TaskRunDescriptor.NONE) {
                    return "-";
                }
                long scheduledDispatchTime = task.getScheduledDispatchTime();
                return simpleDateFormat.format(new Date(scheduledDispatchTime));
            }
        }
        return null;
    }

    /**
     * Returns the value for the row as the table sees it, after hidden rows are skipped.
     */
    public Object getValueAt(int row, int column) {
        // map the visible row index to the index in the full rows array
        int nextRow = -1;
        int r = -1;
        // Here the counter is advanced before the comparison, so a hidden row never matches; with
        // visibility [false, true] and row 0, the counter stays -1 at i=0 and becomes 0 at i=1,
        // giving r=1.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].visible) {
                nextRow++;
            }
            if (nextRow == row) {
                r = i;
                break;
            }
        }

        return getColumnValue(rows[r], column);
    }

    public String getColumnName(int i) {
        if (i == 0) {
            // The check box column has an empty header.
            return "";
        } else if (i == 1) {
            return MESSAGES.getString("ForecastSearchDialog.workflow");
        } else if (i == 2) {
            return MESSAGES.getString("ForecastSearchDialog.time");
        } else if (i == 3) {
            return MESSAGES.getString("ForecastSearchDialog.description");
        } else if (i == 4) {
            return MESSAGES.getString("ForecastSearchDialog.dispatchtime");
        }
        return MESSAGES.getString("ForecastSearchDialog.user");
    }
}
