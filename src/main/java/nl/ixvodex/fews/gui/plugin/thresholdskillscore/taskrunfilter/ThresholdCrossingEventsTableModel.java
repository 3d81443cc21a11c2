/*
 * Swing table model that lists threshold crossing events, one per row, with columns defined by
 * ThresholdCrossingEventsTableColumnType and looked up by index. setEvents swaps in a new array
 * and fires a full data-change event. The only write path is the INCLUDED checkbox, and it takes
 * effect only while the event's owning task run is itself included. Events of an excluded run
 * therefore keep the flag that the run's own toggle gave them.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.thresholdskillscore.SkillScoreTaskRunDescriptor;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreEvent;

public class ThresholdCrossingEventsTableModel extends AbstractTableModel {
    private ThresholdSkillScoreEvent[] events = new ThresholdSkillScoreEvent[0];

    /**
     * Null is rejected so the row count can always be read from the array.
     */
    public void setEvents(ThresholdSkillScoreEvent[] events) {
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

    public String getColumnName(int column) {
        // Unlike the class and editability helpers, this dereferences the lookup directly, so the
        // column must lie between 0 and getColumnCount minus 1.
        return ThresholdCrossingEventsTableColumnType.getByIntId(column).getName();
    }

    public Class<?> getColumnClass(int column) {
        return ThresholdCrossingEventsTableColumnType.getClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return ThresholdCrossingEventsTableColumnType.isEditable(column);
    }

    @Override
    public Object getValueAt(int row, int col) {
        ThresholdCrossingEventsTableColumnType columnType = ThresholdCrossingEventsTableColumnType.getByIntId(col);
        // The row is not range-checked here; JTable only asks for rows below getRowCount.
        ThresholdSkillScoreEvent thresholdSkillScoreEvent = events[row];
        // Each branch maps one column to an event getter. Both time columns wrap millisecond
        // values in a Date. The TYPE column reads the name of the event's time series type. Any
        // other index gives null.
        if (columnType == ThresholdCrossingEventsTableColumnType.INCLUDED)
            return thresholdSkillScoreEvent.isIncluded();
        else if (columnType == ThresholdCrossingEventsTableColumnType.LOCATION)
            return thresholdSkillScoreEvent.getLocationName();
        else if (columnType == ThresholdCrossingEventsTableColumnType.PARAMETER)
            return thresholdSkillScoreEvent.getParameterId();
        else if (columnType == ThresholdCrossingEventsTableColumnType.THRESHOLD)
            return thresholdSkillScoreEvent.getThresholdId();
        else if (columnType == ThresholdCrossingEventsTableColumnType.UP_DOWN_INT_ID)
            return thresholdSkillScoreEvent.getThresholdTypeAndCrossingDirectionText();
        else if (columnType == ThresholdCrossingEventsTableColumnType.TYPE)
            return thresholdSkillScoreEvent.getTimeSeriesType().getName();
        else if (columnType == ThresholdCrossingEventsTableColumnType.EVENT_TIME)
            return new Date(thresholdSkillScoreEvent.getEventTime());
        else if (columnType == ThresholdCrossingEventsTableColumnType.TIME_ZERO)
            return new Date(thresholdSkillScoreEvent.getTaskRunTimeZero());
        else
            return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        //takes care that only one column can be set (INCLUDED), but in case the code
        //changes, we do this.
        ThresholdCrossingEventsTableColumnType columnType = ThresholdCrossingEventsTableColumnType.getByIntId(col);
        if (columnType == ThresholdCrossingEventsTableColumnType.INCLUDED) {
            ThresholdSkillScoreEvent thresholdSkillScoreEvent = events[row];
            SkillScoreTaskRunDescriptor skillScoreTaskRunDescriptor = thresholdSkillScoreEvent.getSkillScoreTaskRunDescriptor();
            // When the owning run is excluded the edit is dropped, so the cell keeps showing the
            // unchanged flag. No change event is fired here in either case. The value is parsed
            // from its string form, and a null value throws.
            if (skillScoreTaskRunDescriptor.isIncluded())
                thresholdSkillScoreEvent.setIncluded(Boolean.valueOf(value.toString()));
        }
    }


}
