/*
 * Static helpers for a time series table that can fold time into day, week, month or year
 * sections. getSectionPeriods widens a period outward to the section time step through
 * extendPeriod and cuts it into consecutive sections. transferTimes and transferTime move times
 * from one section onto another by copying calendar fields onto a calendar already set inside the
 * target section. The pattern methods cut a date-time format pattern into its time, date,
 * day-of-year and month parts. The includeStart flag decides which boundary of each section the
 * section owns.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.time.Year;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

public final class TimeSeriesTableUtils
{
    private TimeSeriesTableUtils()
    {
    }

    public static Period[] getSectionPeriods(Period period, TimeZone tz, boolean includeStart,
        TimeSeriesTableViewMode viewMode)
    {
        TimeStep timeStep = getTimeStep(tz, viewMode);
        period = extendPeriod(period, timeStep, includeStart);

        long start = period.getStartTime();
        long end = period.getEndTime();
        if(includeStart) start--; // undo the start shift so the first section boundary is a valid time
        if(!includeStart) end++; // add end to include full last interval in times array
        long[] times = timeStep.createTimesArray(Period.create(start, end));

        // A single boundary is allowed and yields an empty array, because n boundaries make n-1
        // sections.
        assert times.length >= 1;
        assert LongArrayUtils.isAscending(times);

        Period[] periods = new Period[times.length - 1];
        long periodStart = times[0];
        for(int i = 1; i < times.length; i++)
        {
            long periodEnd = times[i];
            // Each section ends exactly where the next one starts, minus the 1 ms that the
            // includeStart side excludes, so adjacent sections never overlap.
            periods[i - 1] = includeStart ? new Period(periodStart + 1, periodEnd) : new Period(periodStart, periodEnd - 1);
            periodStart = periodEnd;
        }
        return periods;
    }

    /**
     * Moves a start that is not a step time back to the previous step time, and an end that is not
     * a step time forward to the next one. Open bounds Long.MIN_VALUE and Long.MAX_VALUE are left
     * as they are. It then shifts one side by 1 ms to match the section ownership used in
     * getSectionPeriods.
     */
    private static Period extendPeriod(Period period, TimeStep timeStep, boolean includeStart)
    {
        if(period == Period.ANY_TIME) return Period.ANY_TIME;

        long start = period.getStartTime();
        if(start != Long.MIN_VALUE && !timeStep.isValidTime(start))  start = timeStep.previousTime(start);
        long end = period.getEndTime();
        if(end != Long.MAX_VALUE && !timeStep.isValidTime(end)) end = timeStep.nextTime(end);
        if(includeStart) start++;  // strip overlapping end in case of period start and end
        if(!includeStart) end--;
        return Period.create(start, end);
    }

    /**
     * Unlike the private overload, this one maps ANY_TIME to NEVER. NORMAL is returned untouched
     * before a time step is requested, which matters because getTimeStep gives null for NORMAL.
     */
    public static Period extendPeriod(Period period, TimeZone tz, TimeSeriesTableViewMode viewMode,
        boolean includeStart)
    {
        if(viewMode == TimeSeriesTableViewMode.NORMAL) return period;
        if(period == Period.NEVER) return Period.NEVER;
        if(period == Period.ANY_TIME) return Period.NEVER;
        TimeStep timeStep = getTimeStep(tz, viewMode);
        return extendPeriod(period, timeStep, includeStart);
    }

    /**
     * Builds the step whose step times are the section boundaries in the given time zone. NORMAL
     * yields null, so callers must handle NORMAL themselves before using the step.
     */
    private static TimeStep getTimeStep(TimeZone tz, TimeSeriesTableViewMode viewMode)
    {
        switch(viewMode)
        {
            case NORMAL:
                return null;
            case DAYS:
                return TimeStepUtils.createEquidistant(TimeSpan.DAY, tz);
            case WEEKS:
                return TimeStepUtils.createTimesOfWeek(new int[]{86400000}, tz);
            case MONTHS:
                return TimeStepUtils.createEquidistant(TimeSpan.MONTH, tz);
            case YEARS:
                return TimeStepUtils.createEquidistant(TimeSpan.YEAR, tz);
        }
        throw new RuntimeException();
    }

    /**
     * Ties keep the earlier period, because only a strictly longer duration replaces the current
     * choice. An empty array fails on the first access.
     */
    public static Period getLongestPeriod(Period[] displayedPeriods)
    {
        Period longestPeriod = displayedPeriods[0];
        for(int i = 1; i < displayedPeriods.length; i++)
        {
            Period displayedPeriod = displayedPeriods[i];
            if(displayedPeriod.getDuration() > longestPeriod.getDuration()) longestPeriod = displayedPeriod;
        }
        return longestPeriod;
    }

    /**
     * Returns the series times inside fromPeriod, mapped into toPeriod. Equal periods return the
     * times unchanged. Equal durations add the start difference: from a section starting at 1000
     * to one starting at 5000, every time gets 4000 added. Any other pair goes through
     * transferTime one time at a time.
     */
    public static long[] transferTimes(TimeSeriesArray timeSeriesArray, Period fromPeriod, Period toPeriod,
        TimeZone tz, boolean includeStart, TimeSeriesTableViewMode viewMode, FastGregorianCalendar fastCalendar1,
        FastGregorianCalendar fastCalendar2)
    {
        if(fromPeriod.equals(toPeriod)) return timeSeriesArray.toTimesArray(fromPeriod);
        if(fromPeriod.getDuration() == toPeriod.getDuration())
        {
            long[] times = timeSeriesArray.toTimesArray(fromPeriod);
            LongArrayUtils.increment(times, toPeriod.getStartTime() - fromPeriod.getStartTime());
            return times;
        }
        // A result of -1 means no time at or after the start, so nothing can be transferred.
        int minIndex = timeSeriesArray.firstIndexAfterOrAtTime(fromPeriod.getStartTime());
        if(minIndex == -1) return Clasz.longs.emptyArray();
        int maxIndex = timeSeriesArray.lastIndexBeforeOrAtTime(fromPeriod.getEndTime());
        if(maxIndex < minIndex) return Clasz.longs.emptyArray();

        // transfer times
        int size = maxIndex - minIndex + 1;
        // The target calendar is seeded once with the target start, so transferTime keeps the
        // target's year (and month, unless viewMode is YEARS) and overwrites only the fields it
        // copies.
        fastCalendar2.setTimeInMillis(toPeriod.getStartTime());
        long[] times = new long[size];
        int count = 0;
        for(int i = 0; i < size; i++)
        {
            long time = timeSeriesArray.getTime(minIndex + i);
            time = transferTime(time, tz, includeStart, viewMode, fromPeriod, toPeriod, fastCalendar1, fastCalendar2);
            if(time != Long.MIN_VALUE) times[count++] = time;
        }
        return count == size ? times : Arrays.copyOf(times, count);
    }

    /**
     * Reads calendar fields of time through fastCalendar1 and writes them onto fastCalendar2,
     * which must already hold a time inside the target section. YEARS copies the day and month,
     * MONTHS the day of month, and WEEKS the day of week; every mode then copies hour, minute,
     * second and millisecond. Both calendars are modified by the call.
     */
    public static long transferTime(long time, TimeZone tz, boolean includeStart, TimeSeriesTableViewMode viewMode,
        Period fromPeriod, Period toPeriod, FastGregorianCalendar fastCalendar1, FastGregorianCalendar fastCalendar2)
    {
        // This is a reference comparison, unlike the equals check in transferTimes.
        if(fromPeriod == toPeriod) return time;
        // Only short equal-length sections, up to 90000000 ms, are shifted directly; longer
        // equal-length sections still go through the calendar fields.
        if(fromPeriod.getDuration() == toPeriod.getDuration() && toPeriod.getDuration() <= 90000000L)
            return time + toPeriod.getStartTime() - fromPeriod.getStartTime();

        fastCalendar1.setTimeInMillis(time);
        boolean midnight = includeStart && DateUtils.isMidnight(fastCalendar1);
        if(midnight) fastCalendar1.setTimeInMillis(time - 1); // midnight belongs to the previous day

        if(viewMode == TimeSeriesTableViewMode.YEARS)
        {
            if(!Year.isLeap(fastCalendar2.get(Calendar.YEAR)) && fastCalendar1.get(Calendar.MONTH) == Calendar.FEBRUARY
                && fastCalendar1.get(Calendar.DAY_OF_MONTH) == 29) // for years: map 29 feb onto 28 feb
                fastCalendar2.set(Calendar.DAY_OF_MONTH, 28);
            else
                fastCalendar2.set(Calendar.DAY_OF_MONTH, fastCalendar1.get(Calendar.DAY_OF_MONTH));
            fastCalendar2.set(Calendar.MONTH, fastCalendar1.get(Calendar.MONTH));
        }
        else if(viewMode == TimeSeriesTableViewMode.MONTHS)
            fastCalendar2.set(Calendar.DAY_OF_MONTH, fastCalendar1.get(Calendar.DAY_OF_MONTH));
        else if(viewMode == TimeSeriesTableViewMode.WEEKS)
            fastCalendar2.set(Calendar.DAY_OF_WEEK, fastCalendar1.get(Calendar.DAY_OF_WEEK));

        // The hour is held in a local variable rather than copied directly, so the daylight saving
        // adjustments below can lower it.
        int hour = fastCalendar1.get(Calendar.HOUR_OF_DAY);
        if(1 <= hour && hour <= 6 && tz.useDaylightTime())
        {
            // in case of dst switch 1 am to 0 am transfer to 0 am
            try
            {
                fastCalendar1.set(Calendar.HOUR_OF_DAY, hour - 1);
                // If setting the hour one lower still gives the original instant, the lower hour
                // is transferred.
                if(fastCalendar1.getTimeInMillis() == time) hour--;
            }
            catch(Exception e)
            {
                // the previous hour does not exist due to the dst switch
                fastCalendar1.set(Calendar.HOUR_OF_DAY, hour);
                hour--;
            }
        }
        fastCalendar2.set(Calendar.HOUR_OF_DAY, hour);
        fastCalendar2.set(Calendar.MINUTE, fastCalendar1.get(Calendar.MINUTE));
        fastCalendar2.set(Calendar.SECOND, fastCalendar1.get(Calendar.SECOND));
        fastCalendar2.set(Calendar.MILLISECOND, fastCalendar1.get(Calendar.MILLISECOND));
        long newTime;
        try
        {
            // The hour just set may not exist in the target day. In that case the catch sets one
            // hour less and adds 3600000 ms to the result.
            newTime = fastCalendar2.getTimeInMillis();
        }
        catch(Exception e)
        {
            fastCalendar2.set(Calendar.HOUR_OF_DAY, hour - 1);
            newTime = fastCalendar2.getTimeInMillis() + 3600000L;
        }

        if(hour >= 1 && tz.useDaylightTime())
        {
            // check double occurrence of the hour at the dst switch
            fastCalendar2.setTimeInMillis(newTime - 3600000L);
            // An equal hour 3600000 ms earlier means the hour occurs twice that day, and the
            // earlier instant is kept.
            if(fastCalendar2.get(Calendar.HOUR_OF_DAY) == hour)
            {
                // this is the first occurrence of the hour, select it
                newTime = fastCalendar2.getTimeInMillis();
            }
        }

        if(midnight) newTime++;
        // Past the target end, the time is rejected with Long.MIN_VALUE, which transferTimes
        // drops.
        if(newTime > toPeriod.getEndTime()) return Long.MIN_VALUE;
        return newTime;
    }

    /**
     * Returns the rest of the pattern from the first hour field onward: "yyyy-MM-dd HH:mm" gives
     * "HH:mm". A pattern without "HH" or "kk" gets "HH:mm:ss".
     */
    public static String getTimePattern(String dateTimePattern)
    {
        int i = dateTimePattern.indexOf("HH");
        if(i != -1) return dateTimePattern.substring(i);
        i = dateTimePattern.indexOf("kk");
        if(i != -1) return dateTimePattern.substring(i);
        return "HH:mm:ss";
    }

    /**
     * Removes every 'E', trims, and keeps the text before the hour field minus one separator
     * character. "EEE dd-MM-yyyy HH:mm" becomes "dd-MM-yyyy HH:mm", the hour field is at index 11,
     * and the result is "dd-MM-yyyy". A pattern starting with the hour field gets "yyyy-MM-dd".
     */
    public static String getDatePattern(String dateTimePattern)
    {
        String pattern = dateTimePattern.replace("E", "").trim();
        int i = pattern.indexOf("HH");
        if(i >= 1) return pattern.substring(0, i - 1);
        i = pattern.indexOf("kk");
        if(i >= 1) return pattern.substring(0, i - 1);
        return "yyyy-MM-dd";
    }

    /**
     * Removes every 'E' and every 'y', together with one adjacent '-' or '/' where present, and
     * keeps any time part. "dd-MM-yyyy HH:mm" becomes "dd-MMyyy HH:mm" after the first replace,
     * and then "dd-MM HH:mm".
     */
    public static String getDayOfYearPattern(String dateTimePattern)
    {
        String pattern = dateTimePattern.replace("E", "");
        pattern = pattern.replace("-y", "");
        pattern = pattern.replace("y-", "");
        pattern = pattern.replace("/y", "");
        pattern = pattern.replace("y/", "");
        pattern = pattern.replace("y", "");
        return pattern.trim();
    }

    /**
     * Cuts the run from the first to the last 'd' out of the date pattern, together with the
     * separator before it, or the separator after it when the run starts the pattern. "yyyy-MM-dd"
     * gives "yyyy-MM", and "dd-MM-yyyy" gives "MM-yyyy". A date pattern without 'd' gets
     * "yyyy-MM".
     */
    public static String getMonthPattern(String dateTimePattern)
    {
        String datePattern = getDatePattern(dateTimePattern);
        int i = datePattern.indexOf('d');
        if(i == -1) return "yyyy-MM";
        int j = datePattern.lastIndexOf('d');
        if(j == -1) return "yyyy-MM";
        if(i > 0) i--; else j++;
        if(i <= 0) return datePattern.substring(j + 1);
        if(j >= datePattern.length()) return datePattern.substring(0, i);
        return datePattern.substring(0, i) + datePattern.substring(j + 1);
    }
}
