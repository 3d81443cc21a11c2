/*
 * Backs the task-run table of a TaskRunFilterDialog with an array of SkillScoreTaskRunDescriptor,
 * one row per run, and takes column names, classes and editability from TaskRunTableColumnType by
 * column index. setTaskRuns swaps in a new array, clears the dialog's threshold crossings table
 * and then fires a full data change. Ticking the INCLUDED cell sets the flag on the run and on
 * every event of that run, then asks the dialog to refresh the crossings table. The array is held
 * by reference, so getTaskRuns and the table see the same descriptors that setValueAt changes in
 * place.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.SkillScoreTaskRunDescriptor;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreEvent;

/**
 * A TableModel for the task run table.
 */
public class TaskRunTableModel extends AbstractTableModel {
    /**
     * Starts as an empty array so the table has zero rows before setTaskRuns is called; it can
     * never become null because setTaskRuns rejects null.
     */
    private SkillScoreTaskRunDescriptor[] taskRuns = SkillScoreTaskRunDescriptor.clasz.emptyArray();
    /**
     * Dialog that owns the threshold crossings table; it is called back when the runs are replaced
     * and when a run's inclusion changes.
     */
    private final TaskRunFilterDialog parentTaskRunFilterDialog;

    public TaskRunTableModel(TaskRunFilterDialog taskRunFilterDialog) {
        this.parentTaskRunFilterDialog = taskRunFilterDialog;
    }

    public void setTaskRuns(SkillScoreTaskRunDescriptor[] taskRuns) {
        // An empty array is accepted and simply gives zero rows.
        if (taskRuns == null) throw new IllegalArgumentException("taskRuns == null");
        this.taskRuns = taskRuns;
        // Clears the crossings table before the new rows are announced, so it no longer shows
        // events that belong to the replaced runs.
        parentTaskRunFilterDialog.clearThresholdCrossingEventsTable();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return taskRuns.length;
    }

    public int getColumnCount() {
        return TaskRunTableColumnType.getLength();
    }

    public String getColumnName(int col) {
        return TaskRunTableColumnType.getByIntId(col).getName();
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return TaskRunTableColumnType.getClass(col);
    }

    public boolean isCellEditable(int row, int col) {
        return TaskRunTableColumnType.isEditable(col);
    }

    /**
     * Checks bounds explicitly, while getValueAt and setValueAt index the array directly.
     */
    public SkillScoreTaskRunDescriptor getTaskRun(int row) {
        if (row < 0 || row >= taskRuns.length)
            throw new IndexOutOfBoundsException("row index " + row + " out of bounds.");
        return taskRuns[row];
    }

    /**
     * Returns the internal array itself, so element changes made through it show up in the table.
     */
    public SkillScoreTaskRunDescriptor[] getTaskRuns() {
        return taskRuns;
    }

    public Object getValueAt(int row, int col) {
        // Each branch reads one descriptor property for the column type; a type that matches no
        // branch yields null.
        TaskRunTableColumnType type = TaskRunTableColumnType.getByIntId(col);
        SkillScoreTaskRunDescriptor taskRun = taskRuns[row];
        if (type == TaskRunTableColumnType.INCLUDED) {
            return taskRun.isIncluded();
        } else if (type == TaskRunTableColumnType.TASKRUNID) {
            return taskRun.getSystemActivityDescriptor();
        } else if (type == TaskRunTableColumnType.TIMEZERO) {
            // The run's time zero is a millisecond value and is wrapped in a Date for display.
            return new Date(taskRun.getTaskRunTimeZero());
        } else if (type == TaskRunTableColumnType.WORKFLOW)
            return taskRun.getWorkflowName();
        else if (type == TaskRunTableColumnType.WHAT_IF) {
            return taskRun.getWhatifScenName();
        } else if (type == TaskRunTableColumnType.DESCRIPTION) {
            return taskRun.getDescription();
        } else if (type == TaskRunTableColumnType.FDO) {
            return taskRun.getFdoName();
        }
        return null;
    }

    public void setValueAt(Object value, int row, int col) {
        if (TaskRunTableColumnType.getByIntId(col) == TaskRunTableColumnType.INCLUDED) {
            // parseBoolean on toString turns Boolean.TRUE or any case of "true" into true and
            // everything else into false; value must not be null.
            boolean include = Boolean.parseBoolean(value.toString());
            SkillScoreTaskRunDescriptor taskRun = taskRuns[row];
            // Edits to any column other than INCLUDED are ignored without error.
            taskRun.setIncluded(include);
            //Set all events for this task run to the same inclusion flag
            for (ThresholdSkillScoreEvent event : taskRun.getEvents()) event.setIncluded(include);
            //Refresh threshold crossings table in parent gui
            parentTaskRunFilterDialog.updateThresholdCrossingEventsTable();
        }
    }
}
