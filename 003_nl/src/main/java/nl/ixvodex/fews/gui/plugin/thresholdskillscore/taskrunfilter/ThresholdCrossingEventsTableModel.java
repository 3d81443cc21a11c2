/*
 * Backs the threshold crossings table of TaskRunFilterDialog with an array of
 * ThresholdSkillScoreEvent, one row per event. Columns, classes and editability come from
 * ThresholdCrossingEventsTableColumnType by column index. setEvents replaces the array and fires a
 * full data change. Only the INCLUDED cell can be edited, and an edit is applied only while the
 * event's own task run is included. So an event cannot be switched on while its run is excluded,
 * and TaskRunTableModel.setValueAt is what sets all events of a run at once.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreEvent;

/**
 * TableModel for the threshold crossings table.
 */
public class ThresholdCrossingEventsTableModel extends AbstractTableModel {
    /**
     * Starts as an empty array so the table has zero rows before setEvents; setEvents keeps it
     * non-null.
     */
    private ThresholdSkillScoreEvent[] events = ThresholdSkillScoreEvent.clasz.emptyArray();

    public ThresholdCrossingEventsTableModel() {
    }

    public void setEvents(ThresholdSkillScoreEvent[] events) {
        // An empty array is accepted and gives zero rows.
        if (events == null) throw new IllegalArgumentException("events == null");
        this.events = events;
        fireTableDataChanged();
    }

    public int getRowCount() {
        return events.length;
    }

    public int getColumnCount() {
        return ThresholdCrossingEventsTableColumnType.getLength();
    }

    public String getColumnName(int col) {
        return ThresholdCrossingEventsTableColumnType.getByIntId(col).getName();
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return ThresholdCrossingEventsTableColumnType.getClass(col);
    }

    public boolean isCellEditable(int row, int col) {
        return ThresholdCrossingEventsTableColumnType.isEditable(col);
    }

    public Object getValueAt(int row, int col) {
        ThresholdCrossingEventsTableColumnType type = ThresholdCrossingEventsTableColumnType.getByIntId(col);
        // The row is used to index the array without a bounds check; each branch below reads one
        // event property for the column type.
        ThresholdSkillScoreEvent event = events[row];
        if (type == ThresholdCrossingEventsTableColumnType.INCLUDED) {
            return event.isIncluded();
        } else if (type == ThresholdCrossingEventsTableColumnType.LOCATION) {
            return event.getLocationName();
        } else if (type == ThresholdCrossingEventsTableColumnType.PARAMETER) {
            return event.getParameterId();
        } else if (type == ThresholdCrossingEventsTableColumnType.THRESHOLD) {
            return event.getThresholdId();
        } else if (type == ThresholdCrossingEventsTableColumnType.UP_DOWN_INT_ID)
            return event.getThresholdTypeAndCrossingDirectionText();
        else if (type == ThresholdCrossingEventsTableColumnType.TYPE) {
            return event.getTimeSeriesType().getName();
        } else if (type == ThresholdCrossingEventsTableColumnType.EVENT_TIME) {
            // The event time and the run's time zero are millisecond values wrapped in a Date.
            return new Date(event.getEventTime());
        } else if (type == ThresholdCrossingEventsTableColumnType.TIME_ZERO) {
            return new Date(event.getTaskRunTimeZero());
        }
        return null;
    }

    public void setValueAt(Object value, int row, int col) {
        if (ThresholdCrossingEventsTableColumnType.getByIntId(col) == ThresholdCrossingEventsTableColumnType.INCLUDED) {
            // When the run is excluded, the edit is dropped and the checkbox keeps the event's old
            // value.
            ThresholdSkillScoreEvent event = events[row];
            //Only change flag if corresponding task run is included !
            if (event.getSkillScoreTaskRunDescriptor().isIncluded())
                event.setIncluded(Boolean.parseBoolean(value.toString()));
        }
    }
}
