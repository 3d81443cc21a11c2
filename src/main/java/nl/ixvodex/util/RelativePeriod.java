package nl.ixvodex.util;

/**
 * A period given relative to a time: from startMillis to endMillis after it (negative values lie
 * before it), e.g. the aggregation period of a time series value.
 */
public final class RelativePeriod {
    private final long startMillis;
    private final long endMillis;

    public RelativePeriod(long startMillis, long endMillis) {
        if (startMillis > endMillis) throw new IllegalArgumentException("startMillis > endMillis");
        this.startMillis = startMillis;
        this.endMillis = endMillis;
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

    // S5a (StateSelection family): all times relative to the time; callers test it by identity
    public static final RelativePeriod ANY_TIME = new RelativePeriod(Long.MIN_VALUE, Long.MAX_VALUE);

    // S5a (StateSelection family): no period; as Period.NEVER its start lies after its end, callers test it by identity
    public static final RelativePeriod NEVER = new RelativePeriod();

    // S5a (NEVER)
    private RelativePeriod() {
        startMillis = Long.MAX_VALUE;
        endMillis = Long.MIN_VALUE;
    }

    // S5a (WarmStateSelection, InvalidAggregationPeriodIdFixer): the start relative to the time
    public long getRelativeStartTime() {
        return startMillis;
    }

    // S5a (WarmStateSelection, InvalidAggregationPeriodIdFixer): the end relative to the time
    public long getRelativeEndTime() {
        return endMillis;
    }

    // S5a (WarmStateSelection): same start and end
    public boolean fastEquals(RelativePeriod other) {
        return this == other || startMillis == other.startMillis && endMillis == other.endMillis;
    }
}
