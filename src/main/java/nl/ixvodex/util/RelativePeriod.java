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
}
