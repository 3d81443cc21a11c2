/*
 * Splits a period into day, week, month or year sections and maps sample times from one section
 * onto another, so a table can show sections side by side. The shared time step comes from
 * getTimeStep, extendPeriod snaps periods to its boundaries, and getSectionPeriods cuts the
 * snapped period at each step time. transferTimes and transferTime carry the date fields that
 * matter for the view mode over to a reference section, with hour handling for daylight-saving
 * shifts. The remaining helpers derive shorter date, time, day-of-year and month patterns from a
 * full date-time pattern.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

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

public final class  TimeSeriesTableUtils {
    private TimeSeriesTableUtils(){ }

    /**
     * The period is snapped to step times and cut at every step time, giving one section per step;
     * exclusive sections own their end instant and inclusive sections own their start.
     */
    public static Period[] getSectionPeriods(Period period, TimeZone timeZone, boolean exclusivePeriod, TimeSeriesTableViewMode viewMode){

        TimeStep plonkTimeStep = getTimeStep(timeZone, viewMode);
        Period extendedPeriod = extendPeriod(period, plonkTimeStep, exclusivePeriod);

        long startTime = extendedPeriod.getStartTime();
        long endTime = extendedPeriod.getEndTime();

        // extends start and endtime to make sure we always have at least two times
        if (exclusivePeriod) startTime -= 1L;
        // Together with the line before, this undoes the one-millisecond shift applied by
        // extendPeriod, so both ends lie on step times and createTimesArray returns them as
        // boundaries.
        if (!exclusivePeriod) endTime += 1L;

        long[] times = plonkTimeStep.createTimesArray(Period.create(startTime, endTime));
        assert (times.length >= 1);
        assert LongArrayUtils.isAscending(times);

        // n boundary times give n-1 sections, so a single returned time yields an empty array.
        Period[] periods = new Period[times.length - 1];

        long prevTime = times[0];

        for(int i = 1; i < times.length; i++){
            long currTime = times[i];
            // Example, inclusive DAYS with boundaries at midnight of days 1, 2 and 3: sections are
            // [day1 00:00, day2 00:00 - 1 ms] and [day2 00:00, day3 00:00 - 1 ms]; exclusive mode
            // gives (day1 00:00 + 1 ms, day2 00:00] instead.
            periods[i-1] = exclusivePeriod ? new Period(prevTime + 1, currTime) : new Period(prevTime, currTime - 1);
            prevTime = currTime;
        }

        return periods;
    }

    /**
     * Moves the start back and the end forward to the nearest step times, leaving unbounded ends
     * and ends already on a step untouched. Example, inclusive DAYS for day1 10:00 to day3 14:00:
     * start becomes day1 00:00, end becomes day4 00:00, then day4 00:00 - 1 ms.
     */
    private static Period extendPeriod(Period period, TimeStep step, boolean exclusivePeriod){
        if (period == Period.ANY_TIME) return Period.ANY_TIME;

        long startTime = period.getStartTime();
        if(startTime != Long.MIN_VALUE && !step.isValidTime(startTime)){
            startTime = step.previousTime(startTime);
        }

        long endPeriod = period.getEndTime();
        if(endPeriod != Long.MAX_VALUE && !step.isValidTime(endPeriod)){
            endPeriod = step.nextTime(endPeriod);
        }

        // An exclusive period does not own its start step time, and an inclusive one does not own
        // its end step time.
        if(exclusivePeriod) startTime++;
        if(!exclusivePeriod) endPeriod--;

        return Period.create(startTime, endPeriod);
    }

    public static Period extendPeriod(Period period, TimeZone timeZone, TimeSeriesTableViewMode viewMode, boolean exclusivePeriod){
        if (viewMode == TimeSeriesTableViewMode.NORMAL) return period;
        if(period == Period.NEVER) return Period.NEVER;
        // An unbounded period cannot be cut into sections, so it maps to NEVER rather than passing
        // through.
        if (period == Period.ANY_TIME) return Period.NEVER;

        TimeStep plonkTimeStep = getTimeStep(timeZone, viewMode);
        return extendPeriod(period, plonkTimeStep, exclusivePeriod);
    }

    /**
     * NORMAL yields no step; every other unhandled mode throws.
     */
    private static TimeStep getTimeStep(TimeZone timeZone, TimeSeriesTableViewMode viewMode){
        TimeStep plonkTimeStep ;
        switch (viewMode){
            case DAYS: plonkTimeStep = TimeStepUtils.createEquidistant(TimeSpan.DAY, timeZone);
                break;
            case WEEKS: plonkTimeStep = TimeStepUtils.createTimesOfWeek(new int[]{86400000}, timeZone);
                break;
            case MONTHS: plonkTimeStep = TimeStepUtils.createEquidistant(TimeSpan.MONTH, timeZone);
                break;
            case YEARS: plonkTimeStep = TimeStepUtils.createEquidistant(TimeSpan.YEAR, timeZone);
                break;
            case NORMAL: plonkTimeStep = null;
                break;
            default: throw new RuntimeException();
        }
        return plonkTimeStep;
    }

    /**
     * Later periods replace the current one only when strictly longer, so ties keep the earliest;
     * the array must hold at least one element.
     */
    public static Period getLongestPeriod(Period[] sectionPeriods) {
        Period longestPeriod = sectionPeriods[0];
        for(int i = 1; i < sectionPeriods.length; i++){
            Period period = sectionPeriods[i];
            if(period.getDuration() > longestPeriod.getDuration()) longestPeriod = period;
        }
        return longestPeriod;
    }

    /**
     * Returns the series' times within period, mapped onto plonkPeriod; the two cheap cases below
     * avoid calendar work when the sections are identical or differ only by an offset.
     */
    public static long[] transferTimes(TimeSeriesArray timeSeries, Period period, Period plonkPeriod, TimeZone timeZone, boolean exclusiveStartTime, TimeSeriesTableViewMode viewMode, FastGregorianCalendar calendar, FastGregorianCalendar plonkCalendar) {
        if (period.equals(plonkPeriod)) return timeSeries.toTimesArray(period);
        // Equal lengths mean a pure shift: each time moves by the difference between the two start
        // times.
        if (period.getDuration() == plonkPeriod.getDuration()) {
            long[] transferredTimes = timeSeries.toTimesArray(period);
            LongArrayUtils.increment(transferredTimes,plonkPeriod.getStartTime() - period.getStartTime());
            return transferredTimes;
        }

        int firstInd = timeSeries.firstIndexAfterOrAtTime(period.getStartTime());
        if (firstInd == -1) return Clasz.longs.emptyArray();
        int lastInd = timeSeries.lastIndexBeforeOrAtTime(period.getEndTime());
        // No sample lies inside the period, for example when the only samples are before its start
        // and after its end.
        if (lastInd < firstInd) return Clasz.longs.emptyArray();

        int len = lastInd - firstInd + 1;

        // plonkCalendar starts on the target section so that fields transferTime does not set keep
        // the target's values.
        plonkCalendar.setTimeInMillis(plonkPeriod.getStartTime());
        long[] transferredTimes = new long[len];
        int count = 0;

        for(int i = 0; i < len; i++){
            long transferredTime = transferTime(timeSeries.getTime(i + firstInd), timeZone, exclusiveStartTime, viewMode, period, plonkPeriod, calendar, plonkCalendar);
            // Times that land after the target section are dropped, so the result can be shorter
            // than the number of samples read.
            if(transferredTime != Long.MIN_VALUE) transferredTimes[count++] = transferredTime;
        }

        return count == len ? transferredTimes : Arrays.copyOf(transferredTimes, count);
    }

    /**
     * Rebuilds time inside plonkPeriod by copying the calendar fields that vary within a section
     * for this view mode; returns Long.MIN_VALUE when the result falls after plonkPeriod's end.
     */
    public static long transferTime(long time, TimeZone timeZone, boolean exclusivePeriod, TimeSeriesTableViewMode viewMode, Period period, Period plonkPeriod, FastGregorianCalendar calendar, FastGregorianCalendar plonkCalendar) {
        if(period == plonkPeriod) return time;
        // 25 hours covers a day lengthened by a daylight-saving change, so such equal-length
        // sections are treated as a plain offset.
        if(period.getDuration() == plonkPeriod.getDuration() && plonkPeriod.getDuration() <= 25*3600000)
            return time + plonkPeriod.getStartTime() - period.getStartTime();
        calendar.setTimeInMillis(time);
        // In exclusive mode a midnight ends the previous day, so its fields are read 1 ms earlier
        // and the millisecond is restored below. Example: day2 00:00 reads as day1 23:59:59.999,
        // maps to 23:59:59.999 on the target day, then +1 gives the target's next midnight.
        boolean exclusiveTime = exclusivePeriod && DateUtils.isMidnight(calendar);
        if(exclusiveTime) calendar.setTimeInMillis(time - 1);

        // YEARS keeps the target year, MONTHS the target year and month, WEEKS the target week;
        // DAYS copies no date fields, so only the time of day moves.
        if (viewMode == TimeSeriesTableViewMode.YEARS){
            plonkCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            plonkCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        } else if (viewMode == TimeSeriesTableViewMode.MONTHS) {
            plonkCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        } else if (viewMode == TimeSeriesTableViewMode.WEEKS) {
            plonkCalendar.set(Calendar.DAY_OF_WEEK, calendar.get(Calendar.DAY_OF_WEEK));
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        boolean isHourOfBackwardsDayLightSavings = (hour >= 1 && hour <= 6) && timeZone.useDaylightTime();
        if (isHourOfBackwardsDayLightSavings) {
            //adjust time otherwise the calendar in the day light savings hour will return the second time where hour == x
            try {
                calendar.set(Calendar.HOUR_OF_DAY, hour - 1);
                if (calendar.getTimeInMillis() == time) hour--;
            }
            catch (Exception e) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                hour--;
            }

        }
        plonkCalendar.set(Calendar.HOUR_OF_DAY, hour);
        plonkCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        plonkCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        plonkCalendar.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));

        long plonkTime;
        try
        {
            plonkTime = plonkCalendar.getTimeInMillis();
        }
        catch (Exception e) //jump to time after ambiguous time
        {
            plonkCalendar.set(Calendar.HOUR_OF_DAY, hour-1); //one hour earlier the time is unambiguous
            plonkTime = plonkCalendar.getTimeInMillis() +  3600000L;
        }

        // When the instant one hour earlier shows the same hour, the target hour occurs twice and
        // the earlier occurrence is chosen.
        boolean isHourAfterBackwardsDayLightSavings = hour >= 1 && timeZone.useDaylightTime();
        if(isHourAfterBackwardsDayLightSavings) {
            //adjust time otherwise the calendar in the day light savings hour will return the second time where hour == x
            plonkCalendar.setTimeInMillis(plonkTime - 3600000L);
            if(plonkCalendar.get(Calendar.HOUR_OF_DAY) == hour) plonkTime = plonkCalendar.getTimeInMillis();
        }

        if(exclusiveTime) plonkTime++;

        // The sentinel lets transferTimes skip times that have no place in a shorter target
        // section.
        if(plonkTime > plonkPeriod.getEndTime()) return Long.MIN_VALUE;

        return plonkTime;
    }

    /**
     * Returns everything from the hour field on, so "yyyy-MM-dd HH:mm" gives "HH:mm"; patterns
     * without HH or kk fall back to "HH:mm:ss".
     */
    public static String getTimePattern(String s) {
        int index = s.indexOf("HH");
        if(index != -1) return s.substring(index);
        index = s.indexOf("kk");
        if(index != -1) return s.substring(index);
        return "HH:mm:ss";
    }

    /**
     * Day-of-week letters are removed and the pattern is cut before the single character preceding
     * the hour field, so "yyyy-MM-dd HH:mm" gives "yyyy-MM-dd"; an hour field at position 0 or
     * none at all gives the default.
     */
    public static String getDatePattern(String datePattern) {
        datePattern = datePattern.replace("E", "").trim();
        int index = datePattern.indexOf("HH");
        if(index >= 1) return datePattern.substring(0, index - 1);
        index = datePattern.indexOf("kk");
        if(index >= 1) return datePattern.substring(0, index - 1);
        return "yyyy-MM-dd";
    }

    /**
     * Year letters are removed together with an adjoining dash or slash. Example: "yyyy-MM-dd
     * HH:mm" loses "y-" to become "yyyMM-dd HH:mm", then every remaining y, leaving "MM-dd HH:mm".
     */
    public static String getDayOfYearPattern(String datePattern) {
        datePattern =  datePattern.replace("E", "");
        datePattern =  datePattern.replace("-y", "");
        datePattern =  datePattern.replace("y-", "");
        datePattern =  datePattern.replace("/y", "");
        datePattern =  datePattern.replace("y/", "");
        datePattern =  datePattern.replace("y", "");
        return datePattern.trim();
    }

    /**
     * Removes the run of d letters plus one separator next to it, taken from the left when the run
     * is not at the start. Examples: "yyyy-MM-dd" gives "yyyy-MM" and "dd-MM-yyyy" gives
     * "MM-yyyy".
     */
    public static String getMonthPattern(String dateAndTIme) {
        String s = getDatePattern(dateAndTIme);
        int index = s.indexOf('d');
        if(index == -1) return "yyyy-MM";
        int lastIndex = s.lastIndexOf('d');
        if(lastIndex == -1) return "yyyy-MM";
        if(index > 0) index--;
        else lastIndex++;

        if(index <= 0) return s.substring(lastIndex+1);
        if(lastIndex >= s.length()) return s.substring(0, index);
        return s.substring(0, index) + s.substring(lastIndex + 1);
    }
}
