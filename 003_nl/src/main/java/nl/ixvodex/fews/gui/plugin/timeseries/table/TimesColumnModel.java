/*
 * Supplies the single date/time column of the time series table: it formats each row's time from
 * TimeSeriesTableModel and lets the user edit a time in place. The constructor derives one
 * formatter per view mode from the given date format, and all of them share that format's
 * calendar. getDateFormat picks one of them by the table model's current view mode. An edit first
 * checks all qualifying series, then moves the matching value in each one, records the originals,
 * notifies listeners and finally calls timesChangedActionListener.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.App;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

/**
 * Table model for the date/time column of the time series table.
 * The times are taken from the TimeSeriesTableModel and formatted according to the current view mode.
 */
public class TimesColumnModel extends AbstractTableModel {

    private final TimeSeriesArrays timeSeriesArrays;
    /**
     * Copies of series as they were before their first edit, keyed by header. They are filled
     * together with changedTimeSeriesArrays.
     */
    private final TimeSeriesArrays originalChangedTimeSeriesArrays;
    /**
     * Series edited through this column. A series is added only once, on its first edit.
     */
    private final TimeSeriesArrays changedTimeSeriesArrays;
    private final TimeSeriesTableModel tableModel;

    private Period visiblePeriod;
    private final FastDateFormat dateFormat;
    private final FastDateFormat timeFormat;
    private final FastDateFormat dayOfWeekFormat;
    private final FastDateFormat dayOfMonthFormat;
    private final FastDateFormat dayOfYearFormat;
    private final TableOptions tableOptions;
    private final boolean editable;
    /**
     * Old and new time of the most recent accepted edit. Both are Long.MIN_VALUE until an edit
     * gets past every check.
     */
    private long lastOldTime;
    private long lastNewTime;

    private final Listeners<TimeSeriesArray> changeListeners;
    private ActionListener timesChangedActionListener = null;

    public TimesColumnModel(TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays originalChangedTimeSeriesArrays,
                            TimeSeriesArrays changedTimeSeriesArrays, TimeSeriesTableModel tableModel,
                            Period visiblePeriod, FastDateFormat dateFormat,
                            TableOptions tableOptions, ActionListener timesChangedActionListener,
                            Listeners<TimeSeriesArray> changeListeners, boolean editable) {
        this.lastOldTime = Long.MIN_VALUE;
        this.lastNewTime = Long.MIN_VALUE;
        this.timeSeriesArrays = timeSeriesArrays;
        this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
        this.changedTimeSeriesArrays = changedTimeSeriesArrays;
        this.tableModel = tableModel;
        this.visiblePeriod = visiblePeriod;

        // When times are not all on whole seconds, milliseconds are added to a plain
        // FastDateFormat. Example: "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss.SSS".
        // Subclasses are used as given.
        if (!tableModel.isOnlyOnTheSecond() && dateFormat.getClass() == FastDateFormat.class) {
            String pattern = dateFormat.toPattern();
            if (!pattern.contains("SSS")) pattern += ".SSS";
            this.dateFormat = FastDateFormat.getInstance(pattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);
            this.dateFormat.setCalendar(dateFormat.getCalendar()); // share the calendar
        }
        else if (tableModel.isOnlyOnTheMinute() && dateFormat.getClass() == FastDateFormat.class) {
            // When every time is on a whole minute, seconds and milliseconds are dropped. Example:
            // "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm".
            String pattern = dateFormat.toPattern().replace(".SSS", "").replace(":ss", "");
            this.dateFormat = FastDateFormat.getInstance(pattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);
            this.dateFormat.setCalendar(dateFormat.getCalendar()); // share the calendar
        }
        else {
            this.dateFormat = dateFormat;
        }

        // time patterns
        String timePattern = TimeSeriesTableUtils.getTimePattern(dateFormat.toPattern());
        // The time pattern comes from the caller's pattern, not from the adjusted this.dateFormat,
        // so the .SSS added above does not reach the view-mode formats.
        if (tableModel.isOnlyOnTheMinute()) timePattern = timePattern.replace(":ss", "");

        // day of week pattern
        String dayOfWeekPattern = "EEE " + timePattern;
        dayOfWeekFormat = FastDateFormat.getInstance(dayOfWeekPattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);

        // day of month pattern
        String dayOfMonthPattern = "dd " + timePattern;
        dayOfMonthFormat = FastDateFormat.getInstance(dayOfMonthPattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);

        // year pattern
        String dayOfYearPattern = TimeSeriesTableUtils.getDayOfYearPattern(this.dateFormat.toPattern());
        // Unlike the formats above, the year-view pattern is derived from the adjusted
        // this.dateFormat.
        dayOfYearFormat = FastDateFormat.getInstance(dayOfYearPattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);

        // time pattern
        if (tableModel.isOnlyOnTheHour()) timePattern = timePattern.replace(":mm", "");
        timeFormat = FastDateFormat.getInstance(timePattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);

        // Every derived format uses the caller's calendar, so changing that calendar affects all
        // view modes at once.
        FastGregorianCalendar calendar = dateFormat.getCalendar();
        timeFormat.setCalendar(calendar);
        dayOfMonthFormat.setCalendar(calendar);
        dayOfWeekFormat.setCalendar(calendar);
        dayOfYearFormat.setCalendar(calendar);

        this.tableOptions = tableOptions;
        this.changeListeners = changeListeners;
        this.timesChangedActionListener = timesChangedActionListener;
        this.editable = editable;
    }

    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Formats with the view-mode formatter from getDateFormat, so in DAYS mode only the time
        // of day is shown.
        long time = tableModel.getTransferredTime(rowIndex);
        return getDateFormat().format(time);
    }

    /**
     * The edit is applied only when the text parses, the time actually changes, it lies in
     * visiblePeriod and no qualifying series already holds it with a flag other than 10. Any
     * rejection returns before any series is changed.
     */
    public void setValueAt(Object o, int rowIndex, int columnIndex) {
        if (rowIndex >= tableModel.getRowCount()) return;
        long newTime;
        try {
            // Parses with the full date format whatever the view mode, so the edited text must be
            // a complete date and time.
            newTime = dateFormat.parse((String) o).getTime();
        }
        catch (ParseException ex) {
            return; //exit because of invalid user input
        }
        if (rowIndex >= tableModel.getRowCount()) return;
        long oldTime = tableModel.getTransferredTime(rowIndex);
        if (newTime == oldTime) return;
        if(!visiblePeriod.contains(newTime)){
             JOptionPane.showMessageDialog(App.getMainWindow(),
                    nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("TimeSeriesTableModel.timeOutsideViewPeriodMessage"),
                    nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("TimeSeriesTableModel.timeOutsideViewPeriod"),
                    JOptionPane.ERROR_MESSAGE);
             return;
        }

        // Validation pass over irregular series whose TIME column is editable. The new time may
        // not already exist in any of them unless that entry has flag 10.
        int timeSeriesArraysSize = timeSeriesArrays.size();
        for (int i = 0; i < timeSeriesArraysSize; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (!timeSeriesArray.getTimeStep().isRegular() && tableOptions.getColumnEditablePeriod(timeSeriesArray, ColumnType.TIME, -1) != Period.NEVER) {
                int timeIndex = timeSeriesArray.indexOfTime(newTime);
                if (timeIndex != -1) {
                    byte flag = timeSeriesArray.getFlag(timeIndex);
                    // Flag 10 is the flag this method writes at a time it has vacated, so such an
                    // entry can be reused.
                    if (flag != 10) {
                        JOptionPane.showMessageDialog(App.getMainWindow(),
                            nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("TimeSeriesTableModel.timeAlreadyExists"),
                            null, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    else {
                        // a time holding a value with flag 10 may be reused
                        continue;
                    }
                }
            }
        }

        // Recorded only after validation has succeeded, so rejected edits leave the previous pair
        // in place.
        lastOldTime = oldTime;
        lastNewTime = newTime;

        int timeSeriecsArraySize = timeSeriesArrays.size();
        for (int i = 0; i < timeSeriecsArraySize; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (!timeSeriesArray.getTimeStep().isRegular() && tableOptions.getColumnEditablePeriod(timeSeriesArray, ColumnType.TIME, -1) != Period.NEVER) {
                int oldTimeIndex = timeSeriesArray.indexOfTime(oldTime);
                if (oldTimeIndex != -1) {
                    // The copy is taken before setTime, so originalChangedTimeSeriesArrays keeps
                    // the state from before the series was first edited.
                    if (!changedTimeSeriesArrays.containsHeader(timeSeriesArray.getHeader())) {
                        originalChangedTimeSeriesArrays.add(timeSeriesArray.duplicate());
                        changedTimeSeriesArrays.add(timeSeriesArray);
                    }
                    // Moves the value at oldTime to newTime within the same series.
                    TimeSeriesUtils.setTime(timeSeriesArray, oldTimeIndex, newTime);
                    // If the unedited series held oldTime, a NaN entry with flag 10 is put back
                    // there. That keeps the vacated time in the series and makes it reusable by a
                    // later edit.
                    if (originalChangedTimeSeriesArrays.get(timeSeriesArray.getHeader()).containsTime(oldTime)) {
                        timeSeriesArray.putValue(oldTime, Float.NaN, (byte) 10, (byte) 1, (byte) 1, (byte) 0, (byte) 0, null, null, Properties.NONE);
                    }

                    changeListeners.fire(timeSeriesArray);
                }
            }
        }
        // Called once after every series has been updated, with a null event.
        timesChangedActionListener.actionPerformed(null);
    }

    public String getColumnName(int columnIndex) {
        return nl.ixvodex.fews.gui.plugin.timeseries.Messages.get("TimeSeriesTableModel.date/time");
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return editable;
    }

    public long getLastOldTime() {
        return lastOldTime;
    }

    public long getLastNewTime() {
        return lastNewTime;
    }

    public long getTransferredTime(int row) {
        return tableModel.getTransferredTime(row);
    }

    public FastDateFormat getDateFormat() {
        switch (tableModel.getViewMode()) {
            case NORMAL: return dateFormat;
            case DAYS: return timeFormat;
            case WEEKS: return dayOfWeekFormat;
            case MONTHS: return dayOfMonthFormat;
            case YEARS: return dayOfYearFormat;
        }

        // this should not happen
        throw new RuntimeException();
    }

    public TimeSeriesTableViewMode getViewMode() {
        return tableModel.getViewMode();
    }
}
