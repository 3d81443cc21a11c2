/*
 * Declares the operations a time series table component offers to its host. These cover loading
 * arrays with their period, reading back current and changed arrays, and choosing which kinds of
 * editing are allowed and for which series. Further operations move the cursor and selection and
 * discard changes. Only signatures are fixed here; the interface itself imposes no order of calls.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.event.ActionListener;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public interface TimeSeriesDisplayTableBean {
    public void updateTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, Period timeSeriesArraysPeriod);
    public TimeSeriesArrays getTimeSeriesArrays();
    public TimeSeriesArrays getOriginalChangedTimeSeriesArrays();
    public TimeSeriesArrays getChangedTimeSeriesArrays();

    public void initContextMenu();

    public void setRemoveExistingTimesEnabled(boolean enabled);
    public void setEditingEnabled(boolean enabled);
    public void setCommentEditingEnabled(boolean enabled);
    public void setLabelEditingEnabled(boolean enabled);
    public void setValueEditingEnabled(boolean enabled);
    /**
     * Sets which series may be edited; isSeriesEditable is the matching query, with an overload
     * that also takes a time.
     */
    public void setEditableSeries(TimeSeriesArrays timeSeriesArrays);
    public boolean isSeriesEditable(TimeSeriesArray array);
    public boolean isSeriesEditable(TimeSeriesArray array, long time);
    public void setStartEditActionListener(ActionListener listener);

    public boolean isEditing();
    public boolean stopCellEditing();

    public void setCursorAt(long time, TimeSeriesHeader timeSeriesHeader);

    public long getSelectedTime();
    public TimeSeriesArray getSelectedTimeSeriesArray();
    public void repaint();

    public void setDatumLocal(boolean datumLocal);

    public void setSelection(TimeSeriesArrays timeSeriesArrays);

    public void forgetChanges();
}
