package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.util.timeseries.TimeStep;

/**
 * A span of time from startTime to endTime, both in milliseconds since 1970 and both included.
 * ANY_TIME covers all times; NEVER holds none.
 */
public final class Period implements Comparable<Period> {
    public static final Period ANY_TIME = new Period(Long.MIN_VALUE, Long.MAX_VALUE);
    /**
     * The empty period. Its start lies after its end, so it contains no time.
     */
    public static final Period NEVER = new Period();

    /**
     * The times every database of this program can store as a timestamp: the narrowest of the
     * supported periods of the data sources (year 100 up to the end of year 9999).
     */
    public static final Period MAX_DATABASE_PERIOD = new Period(DateUtils.getTime(100, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);

    private final long startTime;
    private final long endTime;

    private Period() {
        startTime = Long.MAX_VALUE;
        endTime = Long.MIN_VALUE;
    }

    public Period(long startTime, long endTime) {
        if (endTime < startTime)
            throw new IllegalArgumentException("endTime " + new Date(endTime) + " < startTime " + new Date(startTime));
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Period(Date startDate, Date endDate) {
        this(startDate.getTime(), endDate.getTime());
    }

    /**
     * The period of the one time.
     */
    public static Period create(long time) {
        return new Period(time, time);
    }

    /**
     * Like the constructor, but the whole range gives the shared ANY_TIME.
     */
    public static Period create(long startTime, long endTime) {
        if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE) return ANY_TIME;
        return new Period(startTime, endTime);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    // (used by task run state panels, modifiers): this period relative to the given time; ANY_TIME and NEVER stay themselves
    public RelativePeriod toRelativePeriod(long time) {
        if (this == ANY_TIME) return RelativePeriod.ANY_TIME;
        if (this == NEVER) return RelativePeriod.NEVER;
        return new RelativePeriod(startTime - time, endTime - time);
    }

    public Date getStartDate() {
        return new Date(startTime);
    }

    public Date getEndDate() {
        return new Date(endTime);
    }

    // (used by ThresholdCrossingCountsCalculator, TimeSeriesBlob): the period is one moment (start equals end)
    public boolean containsSingleTime() {
        return startTime == endTime;
    }

    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    // (used by explorer: TimeSeriesHeaderFactory): whether one of the periods contains the time
    public static boolean anyContains(Period[] periods, long time) {
        for (Period period : periods) {
            if (period.contains(time)) return true;
        }
        return false;
    }

    /**
     * True when every time of the other period lies in this one. NEVER lies in every period.
     */
    /**
     * True when the two periods share a time.
     */
    public boolean isOverlap(Period period) {
        if (this == NEVER || period == NEVER) return false;
        return isAnyTimeCommon(period.getStartTime(), period.getEndTime());
    }

    /**
     * True when this period and startTime..endTime share a time.
     */
    public boolean isAnyTimeCommon(long startTime, long endTime) {
        return getStartTime() <= endTime && startTime <= getEndTime();
    }

    public boolean contains(Period period) {
        if (period == NEVER) return true;
        if (this == NEVER) return false;
        return startTime <= period.startTime && period.endTime <= endTime;
    }

    // (used by runs.TimeSeriesBlobsMem): shallow memory size of one period
    public static final long SHALLOW_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(Period.class);

    // (used by runs.TimeSeriesBlobsMem): the smallest period that holds all periods; NEVER for none
    public static Period join(UniqueList<Period> periods) {
        Period res = NEVER;
        for (int i = 0, n = periods.size(); i < n; i++) res = res.join(periods.get(i));
        return res;
    }

    /**
     * The smallest period that holds both; joining with NEVER gives the other period.
     */
    public Period join(Period period) {
        if (period == NEVER || period == this) return this;
        if (this == NEVER) return period;
        return create(Math.min(startTime, period.startTime), Math.max(endTime, period.endTime));
    }

    /**
     * The period from the end of the earlier period to the start of the later one, or NEVER when
     * the periods overlap or touch.
     */
    public Period getGap(Period period) {
        if (this == NEVER || period == NEVER) return NEVER;
        if (endTime < period.startTime) return new Period(endTime, period.startTime);
        if (period.endTime < startTime) return new Period(period.endTime, startTime);
        return NEVER;
    }

    /**
     * This period moved millis into the past; an open start or end stays open.
     */
    public Period shiftToPast(long millis) {
        if (millis == 0 || this == NEVER || this == ANY_TIME) return this;
        long start = startTime == Long.MIN_VALUE ? Long.MIN_VALUE : startTime - millis;
        long end = endTime == Long.MAX_VALUE ? Long.MAX_VALUE : endTime - millis;
        return new Period(start, end);
    }

    /**
     * This period stretched so that it holds time.
     */
    public Period extendTo(long time) {
        if (this == NEVER) return new Period(time, time);
        if (contains(time)) return this;
        return create(Math.min(startTime, time), Math.max(endTime, time));
    }

    /**
     * How many whole units fit between the start and the end time, e.g. 24 for one day in hours.
     */
    public long getDuration(long unitMillis) {
        if (this == NEVER) return 0;
        long duration = endTime - startTime;
        // the span of ANY_TIME (or another as wide) does not fit a long: the longest there is
        if (duration < 0) duration = Long.MAX_VALUE;
        return duration / unitMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Period)) return false;
        Period other = (Period) o;
        return startTime == other.startTime && endTime == other.endTime;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(startTime) * 31 + Long.hashCode(endTime);
    }

    @Override
    public String toString() {
        if (this == NEVER) return "NEVER";
        if (this == ANY_TIME) return "ANY_TIME";
        return DateUtils.toString(startTime) + " - " + DateUtils.toString(endTime);
    }

    /** (used by DefaultExtendedStatement for timestamp parameters): whether the date's time lies in this period. */
    public boolean contains(Date date) {
        return contains(date.getTime());
    }

    /** S5a (region.Transformation): whether the time lies in this period, the end time excluded. */
    public boolean containsUntill(long time) {
        return startTime <= time && time < endTime;
    }

    /** S5a (region.Transformation): whether this period and the other share a time. */
    public boolean isAnyTimeCommon(Period period) {
        return isAnyTimeCommon(period.getStartTime(), period.getEndTime());
    }

    // S5a (ModuleRunInfo): true when this period runs from startTime to endTime
    public static final Clasz<Period> clasz = Clasz.get(Period[]::new);

    /** (used by the amalgamate module) No periods. */
    public static final Period[] EMPTY_ARRAY = clasz.emptyArray();

    /**
     * False for an open start (Long.MIN_VALUE).
     */
    public boolean hasStart() {
        return startTime != Long.MIN_VALUE;
    }

    /**
     * False for an open end (Long.MAX_VALUE).
     */
    public boolean hasEnd() {
        return endTime != Long.MAX_VALUE;
    }

    /**
     * equals for a non-null period of this class.
     */
    public boolean fastEquals(Period period) {
        return this == period || startTime == period.startTime && endTime == period.endTime;
    }

    /**
     * (used by the barrier decision support to sort periods) Earlier start first; with equal starts the earlier end.
     */
    public int compareTo(Period other) {
        if (startTime != other.startTime) return Long.compare(startTime, other.startTime);
        return Long.compare(endTime, other.endTime);
    }

    public boolean equals(long startTime, long endTime) {
        return this.startTime == startTime && this.endTime == endTime;
    }

    // (timeseries statistics TimeLengthFunction): the time between the start and the end time
    // in milliseconds
    public long getDuration() {
        return getDuration(1);
    }

    // (used by TimeSeriesView, archive and report plug-ins): the times this period and period have in
    // common; NEVER when they have none
    public Period getCommon(Period period) {
        if (this == NEVER || period == NEVER) return NEVER;
        long start = Math.max(startTime, period.startTime);
        long end = Math.min(endTime, period.endTime);
        if (start > end) return NEVER;
        return create(start, end);
    }

    /**
     * (used by the Tahmo server parser, requests per four weeks) This period cut at the valid times
     * of the time step after the start time; a piece ends where the next begins. A period without a
     * start or an end is not cut.
     */
    public Period[] split(TimeStep timeStep) {
        if (!hasStart() || !hasEnd()) return new Period[]{this};
        ArrayList<Period> res = new ArrayList<>();
        long time = startTime;
        while (true) {
            long next = timeStep.nextTime(time);
            if (next >= endTime) break;
            res.add(new Period(time, next));
            time = next;
        }
        res.add(new Period(time, endTime));
        return res.toArray(EMPTY_ARRAY);
    }
}
