/*
 * Holds the time condition of a transformation as either an absolute period or a yearly season,
 * plus the time zone used to read it. It answers containment, overlap, adjacency and run-period
 * questions against times and other conditions. The single-argument constructors set exactly one
 * of the two and use GMT. The configuration constructor can set both, and contains,
 * getEndTimePeriod, getRunPeriods and toString check the period first.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.PeriodConditionComplexType;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TimeZoneUtils;

public class TransformationPeriodCondition implements MemorySizeProvider
{
    public static final Clasz<TransformationPeriodCondition> clasz = Clasz.get(TransformationPeriodCondition.class);

    private Period period = null;
    private Season season = null;
    private TimeZone timeZone = null;

    public boolean isSeason()
    {
        return season != null;
    }

    public boolean isPeriod()
    {
        return period != null;
    }

    public Period getPeriod()
    {
        return period;
    }

    public Season getSeason()
    {
        return season;
    }

    public TransformationPeriodCondition(Period period)
    {
        if (period == null)
        {
            throw new IllegalArgumentException("TransformationPeriodCondition: period is null.");
        }
        this.period = period;
        this.timeZone = TimeZoneUtils.GMT;
    }

    public TransformationPeriodCondition(Season season)
    {
        if (season == null)
        {
            throw new IllegalArgumentException("TransformationPeriodCondition: season is null.");
        }
        this.season = season;
        this.timeZone = TimeZoneUtils.GMT;
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    /**
     * The period branches run in order, and each one found replaces the previous period, so the
     * valid-before value wins over valid-after and over a start/end pair. A configured season is
     * stored alongside any period.
     */
    public TransformationPeriodCondition(PeriodConditionComplexType periodConditionComplexType, TimeZone timeZone)
    {
        if (periodConditionComplexType == null)
            throw new IllegalArgumentException("TransformationPeriodCondition: periodConditionComplexType is null.");
        if (timeZone == null)
            throw new IllegalArgumentException("TransformationPeriodCondition: timeZone is null.");
        this.timeZone = timeZone;

        if (periodConditionComplexType.getPeriodConditionComplexTypeSequence() != null)
        {
            DateTimeComplexType startDateTime = (periodConditionComplexType.getPeriodConditionComplexTypeSequence().getStartDateTime());
            DateTimeComplexType endDateTime = (periodConditionComplexType.getPeriodConditionComplexTypeSequence().getEndDateTime());
            period = new Period(CastorUtils.getDateTime(startDateTime, timeZone), CastorUtils.getDateTime(endDateTime, timeZone));
        }
        if (periodConditionComplexType.getValidAfterDateTime() != null)
            period = new Period(CastorUtils.getDateTime(periodConditionComplexType.getValidAfterDateTime(), timeZone), Long.MAX_VALUE);
        if (periodConditionComplexType.getValidBeforeDateTime() != null)
            period = new Period(Long.MIN_VALUE, CastorUtils.getDateTime(periodConditionComplexType.getValidBeforeDateTime(), timeZone));
        if (periodConditionComplexType.getSeason() != null)
        {
            SeasonConditionComplexType c = periodConditionComplexType.getSeason();
            short startDay = c.getStartMonthDay().getDay();
            short startMonth = c.getStartMonthDay().getMonth();
            short endDay = c.getEndMonthDay().getDay();
            short endMonth = c.getEndMonthDay().getMonth();
            season = Season.getInstance("id", timeZone, startMonth, startDay, endMonth, endDay);
        }
    }

    /**
     * Tests whether this condition starts exactly at the end of pc, an equality check rather than
     * an overlap check. A period pc is tested against its end time. A season pc combined with a
     * period this yields false. For two seasons, this condition's start and pc's end are compared
     * within one fixed year.
     */
    public boolean hasAnyStartTimeOverlappingWithAnyEndTime(TransformationPeriodCondition pc)
    {
        if (pc.isPeriod())
        {
            return hasStartTimeAt(pc.period.getEndTime());
        }
        else if (isPeriod())
        {
            return false;
        }
        else
        {
            int someYear = 2008;
            return season.getStartTime(someYear) == pc.season.getEndTime(someYear);
        }
    }

    /**
     * For a season, it takes the season year that endTime falls in and checks whether that year's
     * start equals endTime exactly.
     */
    private boolean hasStartTimeAt(long endTime)
    {
        if (isPeriod())
        {
            return period.getStartTime() == endTime;
        }
        else
        {
            int seasonYear = season.getYear(endTime);
            return season.getStartTime(seasonYear) == endTime;
        }
    }

    /**
     * For a season, the result is the end of the season year that contains time, so it depends on
     * the argument. For a period, the argument is ignored.
     */
    public long getEndTimePeriod(long time)
    {
        if (period != null)
        {
            return period.getEndTime();
        }
        else
        {
            return season.getEndTime(season.getYear(time));
        }
    }

    public boolean contains(long time)
    {
        if (period != null)
        {
            return period.contains(time);
        }
        else
        {
            return season.contains(time);
        }
    }

    /**
     * Two seasons are both placed in the same fixed year and compared as plain periods. A season
     * and a period overlap when the season has at least one crossing period within the period.
     */
    public boolean isOverLap(TransformationPeriodCondition pc)
    {
        if (isPeriod() && pc.isPeriod())
        {
            return period.isOverlap(pc.period);
        }
        else if (isSeason() && pc.isSeason())
        {
            Date start1 = season.getStartDate(2007);
            Date end1 = season.getEndDate(2007);
            Date start2 = pc.season.getStartDate(2007);
            Date end2 = pc.season.getEndDate(2007);
            return new Period(start1, end1).isOverlap(new Period(start2, end2));
        }
        else if (isSeason() && pc.isPeriod())
        {
            return hasOverlap(season, pc.period);
        }
        else if (isPeriod() && pc.isSeason())
        {
            return hasOverlap(pc.season, this.period);
        }
        return false;
    }

    private static boolean hasOverlap(Season s, Period p)
    {
        return s.getCrossingPeriods(p) != null && s.getCrossingPeriods(p).length > 0;
    }

    public boolean hasPeriod()
    {
        return period != null;
    }
    /**
     * A period gives one element, its common part with the argument. A season can give several,
     * one per stretch of the argument that lies in the season.
     */
    public Period[] getRunPeriods(Period period)
    {
        return hasPeriod() ? new Period[]{this.period.getCommon(period)} : season.getCommonPeriods(period);
    }

    @Override
    public String toString()
    {
        return hasPeriod() ? period.toString() : season.toString();
    }

    /**
     * Adds the shallow size of a Period when one is held, plus the season's own reported size when
     * a season is held.
     */
    public long getMemorySize()
    {
        long size = clasz.getShallowMemorySize();
        if (period != null)
            size += Period.clasz.getShallowMemorySize();
        if (season != null)
            size += season.getMemorySize();

        return size;
    }
}
