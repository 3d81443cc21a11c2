/*
 * Swing table model that shows one row per skill-score task run, with each column's name, value
 * class and editability looked up from TaskRunTableColumnType by column index. It keeps a
 * reference to its TaskRunFilterDialog and calls back into it. Replacing the rows clears that
 * dialog's threshold crossing events table. Toggling a run's inclusion copies the flag to all of
 * that run's events and then asks the dialog to refresh the events table. The row array starts
 * empty, so the table can be drawn before any runs are set.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.SkillScoreTaskRunDescriptor;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreEvent;

public class TaskRunTableModel extends AbstractTableModel {
    /**
     * Stored by reference: setTaskRuns keeps the caller's array and getTaskRuns returns that same
     * array, so changes through either one are shared.
     */
    private SkillScoreTaskRunDescriptor[] taskRuns = new SkillScoreTaskRunDescriptor[0];
    private final TaskRunFilterDialog parentTaskRunFilterDialog;

    public TaskRunTableModel(TaskRunFilterDialog parentTaskRunFilterDialog) {
        this.parentTaskRunFilterDialog = parentTaskRunFilterDialog;
    }

    /**
     * Rejects null so that getRowCount and getValueAt can always read the array's length. The
     * dialog's events table is cleared before the change event fires, so events of the previous
     * runs are gone by the time the table repaints.
     */
    public void setTaskRuns(SkillScoreTaskRunDescriptor[] taskRuns) {
        if (taskRuns == null) throw new IllegalArgumentException("taskRuns == null");
        this.taskRuns = taskRuns;
        parentTaskRunFilterDialog.clearThresholdCrossingEventsTable();
        fireTableDataChanged();
    }


    public int getRowCount() {
        return taskRuns.length;
    }

    public int getColumnCount() {
        return TaskRunTableColumnType.getLength();
    }

    public String getColumnName(int column) {
        return TaskRunTableColumnType.getByIntId(column).getName();
    }

    public Class<?> getColumnClass(int column) {
        return TaskRunTableColumnType.getClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return TaskRunTableColumnType.isEditable(column);
    }

    public SkillScoreTaskRunDescriptor getTaskRun(int row) {
        // Only this accessor checks the bounds; getValueAt and setValueAt index the array
        // directly.
        if (row < 0 || row >= taskRuns.length)
            throw new IndexOutOfBoundsException("row index " + row + " out of bounds.");
        return taskRuns[row];
    }

    public SkillScoreTaskRunDescriptor[] getTaskRuns() {
        return taskRuns;
    }

    public Object getValueAt(int row, int col) {
        TaskRunTableColumnType columnType = TaskRunTableColumnType.getByIntId(col);
        SkillScoreTaskRunDescriptor skillScoreTaskRunDescriptor = taskRuns[row];
        // Each branch maps one column constant to a descriptor getter. The time zero, a
        // millisecond value, is wrapped in a Date so it can be shown as a date. A column index
        // matching no branch yields null.
        if (columnType == TaskRunTableColumnType.INCLUDED)
            return skillScoreTaskRunDescriptor.isIncluded();
        else if (columnType == TaskRunTableColumnType.TASKRUNID)
            return skillScoreTaskRunDescriptor.getTaskRunId();
        else if (columnType == TaskRunTableColumnType.TIMEZERO)
            return new Date(skillScoreTaskRunDescriptor.getTaskRunTimeZero());
        else if (columnType == TaskRunTableColumnType.WORKFLOW)
            return skillScoreTaskRunDescriptor.getWorkflowName();
        else if (columnType == TaskRunTableColumnType.WHAT_IF)
            return skillScoreTaskRunDescriptor.getWhatifScenName();
        else if (columnType == TaskRunTableColumnType.DESCRIPTION)
            return skillScoreTaskRunDescriptor.getDescription();
        else if (columnType == TaskRunTableColumnType.FDO)
            return skillScoreTaskRunDescriptor.getFdoName();
        else
            return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        //takes care that only one column can be set (INCLUDED), but in case the code
        //changes, we do this.
        TaskRunTableColumnType columnType = TaskRunTableColumnType.getByIntId(col);
        if (columnType == TaskRunTableColumnType.INCLUDED) {
            // The value is parsed from its string form, so a Boolean true or the text "true" in
            // any case gives true, and anything else gives false. A null value throws.
            boolean included = Boolean.valueOf(value.toString());

            SkillScoreTaskRunDescriptor skillScoreTaskRunDescriptor = taskRuns[row];
            skillScoreTaskRunDescriptor.setIncluded(included);
            // This overwrites each event's own flag, so an event that was excluded on its own is
            // included again when its run is included again.
            for (ThresholdSkillScoreEvent event : skillScoreTaskRunDescriptor.getEvents()) {
                event.setIncluded(included);
            }

            // The events table is refreshed so the flags just copied to the events become visible
            // there.
            parentTaskRunFilterDialog.updateThresholdCrossingEventsTable();
        }
    }

}
