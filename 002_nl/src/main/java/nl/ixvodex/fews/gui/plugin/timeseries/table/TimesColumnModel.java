/*
 * Serves a single-column Swing table model whose cells show the row times held by a
 * TimeSeriesTableModel, formatted according to the table's view mode. The constructor derives the
 * per-mode formats from one date format, and all of them share its calendar. An edit parses the
 * typed time, checks it against the visible period and existing times, and moves the old time in
 * every irregular, time-editable series. On the first change to a series, a clone is stored as its
 * original and the live array is registered as changed. The last old and new times are kept for
 * callers, and listeners are notified per series and once per edit.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class TimesColumnModel extends AbstractTableModel {

    private final TimeSeriesArrays timeSeriesArrays;
    /**
     * Holds clones taken before a series' first time edit, matched by header to the live arrays in
     * changedTimeSeriesArrays.
     */
    private final TimeSeriesArrays originalChangedTimeSeriesArrays;
    private final TimeSeriesArrays changedTimeSeriesArrays;
    private final TimeSeriesTableModel tableModel;
    private Period visiblePeriod;
    private final FastDateFormat dateFormat;
    private final FastDateFormat timeFormat;
    private final FastDateFormat dayOfWeekFormat;
    private final FastDateFormat dayOfMonthFormat;
    private final FastDateFormat dayOfYearFormat;
    private final TableOptions tableOptions;
    private final Listeners<TimeSeriesArray> changeListeners;
    private final boolean editable;
    private ActionListener timesChangedActionListener = null;

    private static Messages messages = getLanguage();
    /**
     * Both start at Long.MIN_VALUE and are updated only by an accepted edit.
     */
    private long lastOldTime = Long.MIN_VALUE;
    private long lastNewTime = Long.MIN_VALUE;

    public TimesColumnModel
            (TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays originalChangedTimeSeriesArrays, TimeSeriesArrays changedTimeSeriesArrays,
                TimeSeriesTableModel tableModel,
                Period visiblePeriod,
                FastDateFormat dateFormat,
                TableOptions tableOptions,
                ActionListener timesChangedActionListener,
                Listeners<TimeSeriesArray> changeListeners,
                boolean editable) {
        this.timeSeriesArrays = timeSeriesArrays;
        this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
        this.changedTimeSeriesArrays = changedTimeSeriesArrays;
        this.tableModel = tableModel;
        this.visiblePeriod = visiblePeriod;

        // The exact class check leaves subclasses untouched; for plain formats, milliseconds are
        // added unless times are whole seconds, e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd
        // HH:mm:ss.SSS".
        if(!tableModel.isOnlyOnTheSecond() && dateFormat.getClass() == FastDateFormat.class) {
            String s = dateFormat.toPattern();
            if(!s.contains("SSS")) s = s + ".SSS";
            this.dateFormat = FastDateFormat.getInstance(s, dateFormat.getTimeZone(), dateFormat.getLocale(), null);
            this.dateFormat.setCalendar(dateFormat.getCalendar());
        }
        else if(tableModel.isOnlyOnTheMinute() && dateFormat.getClass() == FastDateFormat.class) {
            // Whole-minute tables drop milliseconds and seconds from the pattern.
            this.dateFormat = FastDateFormat.getInstance(dateFormat.toPattern().replace(".SSS", "").replace(":ss", ""), dateFormat.getTimeZone(), dateFormat.getLocale(), null);
            this.dateFormat.setCalendar(dateFormat.getCalendar());
        }
        else this.dateFormat = dateFormat;

        // The time part comes from the caller's pattern, not the millisecond-extended one, while
        // the day-of-year format below is derived from this.dateFormat.
        String timePattern = TimeSeriesTableUtils.getTimePattern(dateFormat.toPattern());
        if (tableModel.isOnlyOnTheMinute()) timePattern = timePattern.replace(":ss", "");
        this.dayOfWeekFormat = FastDateFormat.getInstance("EEE " + timePattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);
        this.dayOfMonthFormat = FastDateFormat.getInstance("dd " + timePattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);

        String yearPattern = TimeSeriesTableUtils.getDayOfYearPattern(this.dateFormat.toPattern());
        this.dayOfYearFormat = FastDateFormat.getInstance(yearPattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);

        // Minutes are removed only after the week and month formats are built, so only the DAYS
        // format loses them.
        if (tableModel.isOnlyOnTheHour()) timePattern = timePattern.replace(":mm", "");
        this.timeFormat = FastDateFormat.getInstance(timePattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);

        // Sharing the caller's calendar keeps every derived format on the same time zone rules as
        // the given format.
        Calendar calendar = dateFormat.getCalendar();
        this.timeFormat.setCalendar(calendar);
        this.dayOfMonthFormat.setCalendar(calendar);
        this.dayOfWeekFormat.setCalendar(calendar);
        this.dayOfYearFormat.setCalendar(calendar);

        this.tableOptions = tableOptions;
        this.changeListeners = changeListeners;
        this.timesChangedActionListener = timesChangedActionListener;
        this.editable = editable;
    }

    public int getColumnCount() { return 1; }

    public int getRowCount() { return  tableModel.getRowCount();  }

    public Object getValueAt(int rowIndex, int columnIndex) { return getDateFormat().format(tableModel.getTransferredTime(rowIndex)); }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (rowIndex >= tableModel.getRowCount()) return;
        long newTime;

        // Unparsable input is ignored without a message, leaving the cell unchanged.
        try { newTime = dateFormat.parse((String) aValue).getTime(); }
        catch (ParseException e) { return; }

        if(rowIndex >= tableModel.getRowCount()) return;

        long oldTime = tableModel.getTransferredTime(rowIndex);
        if(newTime == oldTime) return;

        // A time outside the visible period is rejected with an error dialog and nothing is
        // changed.
        if (!visiblePeriod.contains(newTime)) {
            JOptionPane.showMessageDialog(App.getMainWindow(), messages.getString("TimeSeriesTableModel.timeOutsideViewPeriodMessage"), messages.getString("TimeSeriesTableModel.timeOutsideViewPeriod"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        //find if new time already exists
        int n = timeSeriesArrays.size();
        // Only irregular series whose time column is editable are checked; a match flagged 10 is a
        // placeholder left by an earlier edit, so it does not block the new time.
        for (int i = 0; i < n; i++) {
            TimeSeriesArray ts = timeSeriesArrays.get(i);
            if(ts.getTimeStep().isRegular()) continue;
            if (!tableOptions.isColumnEditable(ts, ColumnType.TIME, -1)) continue;
            int j = ts.indexOfTime(newTime);
            if (j == -1) continue;
            if (ts.getFlag(j) == 10) continue;

            JOptionPane.showMessageDialog(App.getMainWindow(),
                    messages.getString("TimeSeriesTableModel.timeAlreadyExists"), null, JOptionPane.ERROR_MESSAGE);
            return;
        }

        lastOldTime = oldTime;
        lastNewTime = newTime;

        int numTimeSeries = timeSeriesArrays.size();
        for (int i = 0; i < numTimeSeries; i++) {
            TimeSeriesArray ts = timeSeriesArrays.get(i);
            if (ts.getTimeStep().isRegular()) continue;
            if (!tableOptions.isColumnEditable(ts, ColumnType.TIME, -1)) continue;

            int indexOfTime = ts.indexOfTime(oldTime);
            if (indexOfTime != -1) {
                // The first edit of a series stores a clone of its state before any change and
                // registers the live array, so later edits keep that first snapshot.
                if (!changedTimeSeriesArrays.containsHeader(ts.getHeader())) {
                    originalChangedTimeSeriesArrays.add(ts.clone());
                    changedTimeSeriesArrays.add(ts);
                }

                TimeSeriesUtils.setTime(ts, indexOfTime, newTime);
                // The original snapshot decides whether the old time belongs to stored data; if
                // so, a NaN with flag 10 marks it as removed.
                if (originalChangedTimeSeriesArrays.get(ts.getHeader()).containsTime(oldTime)) {
                    //put a missing value at the old time
                   ts.putValue(oldTime, Float.NaN, (byte) 10, (byte) 1, (byte) 1, (byte) 0, (byte) 0, null, null, Properties.NONE);
                }

                changeListeners.fire(ts);
            }
        }

        // Fired with a null event after every accepted edit, even when no series held the old
        // time.
        timesChangedActionListener.actionPerformed(null);
    }

    public String getColumnName(int columnIndex) {
        return messages.getString("TimeSeriesTableModel.date/time");
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return editable;
    }

    /**
     * The static field initialiser calls this while messages is still null, so the bundle is
     * loaded once at class initialisation.
     */
    public static Messages getLanguage() {
        if (messages == null) initLanguage();
        return messages;
    }

    private static void initLanguage() {
        messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    }

    public long getLastOldTime() {
        return lastOldTime;
    }

    public long getLastNewTime() {
        return lastNewTime;
    }

    public long getTransferredTime(int i) {
        return tableModel.getTransferredTime(i);
    }

    /**
     * Picks the format for the current view mode: time only for DAYS, day of week or month plus
     * time for WEEKS and MONTHS, the year-free pattern for YEARS and the full pattern for NORMAL.
     */
    public FastDateFormat getDateFormat() {
        switch (tableModel.getViewMode()){
            case DAYS: return timeFormat;
            case WEEKS: return dayOfWeekFormat;
            case MONTHS: return dayOfMonthFormat;
            case YEARS: return dayOfYearFormat;
            case NORMAL: return dateFormat;
            default: throw new RuntimeException();
        }
    }

    public TimeSeriesTableViewMode getViewMode() {
        return tableModel.getViewMode();
    }
}
