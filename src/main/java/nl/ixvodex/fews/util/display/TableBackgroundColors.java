/*
 * Maps a moment in time to a table background color using a weekly schedule of colored intervals.
 * Intervals are stored as millisecond offsets from the start of the week in parallel arrays, which
 * createFromCastor sorts by start time. getColor(long) splits a timestamp into calendar fields in
 * the configured zone and turns them into a week offset. It then binary-searches the start times,
 * passing the previous result as a hint. The shared NONE instance has no intervals and returns
 * null for any time.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TableBackgroundColorComplexType;
import nl.ixvodex.fews.castor.TableBackgroundColorsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TableBackgroundColors implements None {
    private static final Logger log = LogManager.getLogger();

    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long MILLIS_PER_MINUTE = 60000L;
    private static final long MILLIS_PER_HOUR = 3600000L;
    private static final long MILLIS_PER_DAY = 86400000L;

    // Constants
    public static final TableBackgroundColors NONE = new TableBackgroundColors(TimeZoneUtils.GMT, Clasz.ints.emptyArray(), Clasz.ints.emptyArray(), Clasz.colors.emptyArray());

    // Configuration
    private final FastGregorianCalendar calendar;
    /**
     * Parallel arrays: startTimes is ascending, and endTimes[i] and colors[i] belong to the same
     * interval. Each end is exclusive.
     */
    private final int[] startTimes;
    private final int[] endTimes;
    private final Color[] colors;

    // Performance
    private int hint = 0;

    /**
     * Returns the color for the specified time or null if no color applies to that time.
     *
     * @param time time in milliseconds
     * @return the background color, or null
     */
    public Color getColor(final long time) {
        if (this == NONE) return null; else {
            // The single calendar instance is reset on every call, so the fields read next reflect
            // this time in the configured zone.
            calendar.setTimeInMillis(time);
            return getColor(calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND));
        }
    }

    /**
     * Only the interval with the greatest start at or before the time is checked. An earlier
     * interval that overlaps it and still covers the time is never returned.
     */
    public Color getColor(final int dayOfWeek, final int hour, final int minute, final int second, final int millis) {
        if (this == NONE) return null; else {
            final int time = toWeekTime(dayOfWeek, hour, minute, second, millis);
            final int m = IntArrayUtils.binarySearch(startTimes, 0, startTimes.length, time, hint);
            // when not found, use the last interval starting before the time
            final int n = m >= 0 ? (hint = m) : (hint = -(m + 1)) - 1;
            // n is negative when the time is before the first start. The color applies only when
            // startTimes[n] <= time < endTimes[n].
            return n < 0 || time < startTimes[n] || time >= endTimes[n] ? null : colors[n];
        }
    }

    /**
     * Calendar.SUNDAY (1) maps to offset 0. For example, Monday (2) at 08:30 gives 86,400,000 +
     * 28,800,000 + 1,800,000 = 117,000,000. The largest value, Saturday 23:59:59.999, is
     * 604,799,999, which fits in an int.
     */
    private static int toWeekTime(final int dayOfWeek, final int hour, final int minute, final int second, final int millis) {
        return (int) ((dayOfWeek - 1) * MILLIS_PER_DAY + hour * MILLIS_PER_HOUR + minute * MILLIS_PER_MINUTE + second * MILLIS_PER_SECOND + millis);
    }

    public TableBackgroundColors(final TimeZone timeZone, final int[] startTimes, final int[] endTimes, final Color[] colors) {
        calendar = new FastGregorianCalendar(timeZone, Locale.US);
        this.startTimes = startTimes;
        this.endTimes = endTimes;
        this.colors = colors;
    }

    public static TableBackgroundColors createFromCastor(final TableBackgroundColorsComplexType tableBackgroundColors, final ConfigFile file) throws Exception {
        // A null configuration returns the shared NONE, so isNone is true, rather than an empty
        // new instance.
        if (tableBackgroundColors == null) return NONE;
        else {
            final int length = tableBackgroundColors.getBackgroundCount();
            final TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(tableBackgroundColors.getTimeZone(), TimeZoneUtils.GMT, file);
            final int[] startTimes = new int[length];
            final int[] endTimes = new int[length];
            final Color[] colors = new Color[length];
            for (int i = 0; i < colors.length; i++) {
                final TableBackgroundColorComplexType tableBackgroundColor = tableBackgroundColors.getBackground(i);
                // The configured day index is multiplied by one day so that starts and ends use
                // the same week-offset scale that getColor searches.
                final int dayStartTime = (int) (tableBackgroundColor.getDayOfWeek().getType() * MILLIS_PER_DAY);
                final int startTime = dayStartTime + CastorUtils.parseTime(tableBackgroundColor.getStartTime());
                int endTime = dayStartTime + CastorUtils.parseTime(tableBackgroundColor.getEndTime());
                // An end before the start is logged and clamped to the start. This leaves an empty
                // interval that getColor never returns, because time >= end always holds for it.
                if (endTime < startTime) {
                    log.error("Config.Error: table background colors: Specified end time " + tableBackgroundColor.getEndTime() +
                            " should be after specified start time " + tableBackgroundColor.getStartTime() + "\n" + file);
                    endTime = startTime;
                }
                startTimes[i] = startTime;
                endTimes[i] = endTime;
                try {
                    colors[i] = CastorUtils.createColorFromCastor(tableBackgroundColor.getColor(), file);
                } catch (final Exception e) {
                    log.error(e);
                    // A color that cannot be read falls back to red, so the interval still shows.
                    colors[i] = Color.RED;
                }
            }
            // sort by start time
            final int[] indices = IntArrayUtils.create(0, colors.length - 1);
            SortUtils.sort(startTimes, indices);
            final int[] resortedEndTimes = new int[colors.length];
            final Color[] resortedColors = new Color[colors.length];
            for (int i = 0; i < indices.length; i++) {
                final int index = indices[i];
                resortedEndTimes[i] = endTimes[index];
                resortedColors[i] = colors[index];
            }
            return new TableBackgroundColors(timeZone, startTimes, resortedEndTimes, resortedColors);
        }
    }

    public String toString() { return this == NONE ? "NONE" : "size=" + startTimes.length; }
    public boolean isNone() { return this == NONE; }
}
