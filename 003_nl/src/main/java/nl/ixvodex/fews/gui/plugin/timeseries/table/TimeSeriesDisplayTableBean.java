/*
 * Declares what a time-series table view offers its owner: loading arrays with a time-zone shift,
 * reading back the current, changed and original-changed arrays, editing control, selection, and
 * repaint. Table options, date format, column naming and column-order keeping have empty or
 * null-returning default bodies, so an implementation overrides only what it supports.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.event.ActionListener;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface TimeSeriesDisplayTableBean
{
    void updateTimeSeriesArrays(TimeSeriesArrays arrays, Period timeZoneShift);

    /**
     * By default the second array set is ignored, and the call goes to the two-argument update
     * with the first set and the shift.
     */
    default void updateTimeSeriesArrays(TimeSeriesArrays ts, TimeSeriesArrays ats, Period s)
    {
        updateTimeSeriesArrays(ts, s);
    }

    TimeSeriesArrays getTimeSeriesArrays();

    TimeSeriesArrays getOriginalChangedTimeSeriesArrays();

    TimeSeriesArrays getChangedTimeSeriesArrays();

    void initContextMenu();

    void setStartEditActionListener(ActionListener editListener);

    boolean isEditing();

    boolean stopCellEditing();

    void repaint();

    void setDatumLocal(boolean datumLocal);

    TimeSeriesTableSelection getSelection();

    void setSelection(TimeSeriesTableSelection selection, VerticalAlignment alignment);

    void forgetChanges();

    default void setTableOptions(TableOptions tableOptions)
    {

    }

    default void setDateFormat(FastDateFormat dateFormat)
    {

    }

    /**
     * Returns null unless an implementation overrides it.
     */
    default String getColumnName(FewsTimeSeriesHeader header)
    {
        return null;
    }

    default void disableKeepColumnOrdering(boolean disable)
    {

    }
}
