package nl.ixvodex.util;

/**
 * A period given relative to a time: from startMillis to endMillis after it (negative values lie
 * before it), e.g. the aggregation period of a time series value.
 */
public final class RelativePeriod {
    public static final Clasz<RelativePeriod> clasz = Clasz.get(RelativePeriod.class);
    private final long startMillis;
    private final long endMillis;

    public RelativePeriod(long startMillis, long endMillis) {
        if (startMillis > endMillis) throw new IllegalArgumentException("startMillis > endMillis");
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    /**
     * Like the constructor, but the whole range gives the shared ANY_TIME.
     */
    public static RelativePeriod create(long startMillis, long endMillis) {
        if (startMillis == Long.MIN_VALUE && endMillis == Long.MAX_VALUE) return ANY_TIME;
        return new RelativePeriod(startMillis, endMillis);
    }

    // (used by explorer: InteractiveTimeSeriesExporter): the absolute period relative to the time;
    // an unbounded start or end stays unbounded
    public static RelativePeriod toRelativePeriod(Period period, long time) {
        long start = period.getStartTime() == Long.MIN_VALUE ? Long.MIN_VALUE : period.getStartTime() - time;
        long end = period.getEndTime() == Long.MAX_VALUE ? Long.MAX_VALUE : period.getEndTime() - time;
        return create(start, end);
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RelativePeriod)) return false;
        RelativePeriod other = (RelativePeriod) o;
        return startMillis == other.startMillis && endMillis == other.endMillis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(startMillis) * 31 + Long.hashCode(endMillis);
    }

    @Override
    public String toString() {
        return "relative period " + startMillis / 1000 + "s.." + endMillis / 1000 + "s";
    }

    /**
     * Id that getInstance turns back into an equal period: start and end millis joined by '_',
     * for example "-86400000_0" for the day before the time; null for NEVER.
     */
    public String getId() {
        if (this == NEVER) return null;
        return startMillis + "_" + endMillis;
    }

    /**
     * The period of an id made by getId; null or an empty id gives NEVER.
     */
    public static RelativePeriod getInstance(String id) {
        if (id == null || id.isEmpty()) return NEVER;
        int i = id.indexOf('_', 1);
        if (i == -1) throw new IllegalArgumentException("Invalid relative period id " + id);
        return create(Long.parseLong(id.substring(0, i)), Long.parseLong(id.substring(i + 1)));
    }

    // S5a (StateSelection family): all times relative to the time; callers test it by identity
    public static final RelativePeriod ANY_TIME = new RelativePeriod(Long.MIN_VALUE, Long.MAX_VALUE);

    // S5a (StateSelection family): no period; as Period.NEVER its start lies after its end, callers test it by identity
    public static final RelativePeriod NEVER = new RelativePeriod();

    /**
     * Everything up to the time itself, e.g. the default search period of external forecasts:
     * those made at or before time zero.
     */
    public static final RelativePeriod TO_ZERO = new RelativePeriod(Long.MIN_VALUE, 0L);

    /**
     * Only the time itself.
     */
    public static final RelativePeriod ZERO_TO_ZERO = new RelativePeriod(0L, 0L);

    // S5a (NEVER)
    private RelativePeriod() {
        startMillis = Long.MAX_VALUE;
        endMillis = Long.MIN_VALUE;
    }

    // (used by TimeSeriesViewUtils): the start and end of this period relative to time
    public long getStartTime(long time) {
        return time + startMillis;
    }

    public long getEndTime(long time) {
        return endMillis == Long.MAX_VALUE ? Long.MAX_VALUE : time + endMillis;
    }

    // S5a (WarmStateSelection, InvalidAggregationPeriodIdFixer): the start relative to the time
    public long getRelativeStartTime() {
        return startMillis;
    }

    // S5a (WarmStateSelection, InvalidAggregationPeriodIdFixer): the end relative to the time
    public long getRelativeEndTime() {
        return endMillis;
    }

    // (used by task run state panels, modifiers): the period at the given time; ANY_TIME and NEVER stay themselves
    public Period getPeriod(long time) {
        if (this == ANY_TIME) return Period.ANY_TIME;
        if (this == NEVER) return Period.NEVER;
        // an open start or end (Long.MIN_VALUE, Long.MAX_VALUE) stays open
        return new Period(startMillis == Long.MIN_VALUE ? Long.MIN_VALUE : time + startMillis, endMillis == Long.MAX_VALUE ? Long.MAX_VALUE : time + endMillis);
    }

    // S5a (WarmStateSelection): same start and end
    public boolean fastEquals(RelativePeriod other) {
        return this == other || startMillis == other.startMillis && endMillis == other.endMillis;
    }

    // (used by TimeSeriesImport): this period stretched so that it holds the time relative to time
    // zero, e.g. the cold state time or the forecast length
    public RelativePeriod extendTo(long relativeTime) {
        if (this == NEVER) return new RelativePeriod(relativeTime, relativeTime);
        if (startMillis <= relativeTime && relativeTime <= endMillis) return this;
        return create(Math.min(startMillis, relativeTime), Math.max(endMillis, relativeTime));
    }

    // (used by SampleForecastValues): whether the start and the end are bounded
    public boolean hasStart() {
        return startMillis != Long.MIN_VALUE;
    }

    public boolean hasEnd() {
        return endMillis != Long.MAX_VALUE;
    }

    /**
     * The length of the period in milliseconds.
     */
    public long getDuration() {
        if (!hasStart() || !hasEnd()) return Long.MAX_VALUE;
        return getEndMillis() - getStartMillis();
    }

    // (used by error model): how many whole units fit between the start and the end, e.g. 10 for a
    // window of 10 hours in hours
    public long getDuration(long unitMillis) {
        if (this == NEVER) return 0;
        return (endMillis - startMillis) / unitMillis;
    }

    // (used by SetTimesPanel): the period at the given time, as getPeriod
    public Period toPeriod(long time) {
        return getPeriod(time);
    }

    // (used by SetTimesPanel): true when the relative start and end are the given milliseconds
    public boolean equals(long relativeStartMillis, long relativeEndMillis) {
        return startMillis == relativeStartMillis && endMillis == relativeEndMillis;
    }
}
