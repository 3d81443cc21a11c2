package nl.ixvodex.util;

/**
 * The longs from min to max, both included. Ranges sort on min, then on max.
 */
public final class LongRange implements Comparable<LongRange> {
    public static final Clasz<LongRange> clasz = Clasz.get(LongRange.class);

    private final long min;
    private final long max;

    private LongRange(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public static LongRange create(long min, long max) {
        if (min > max) throw new IllegalArgumentException("min > max: " + min + " > " + max);
        return new LongRange(min, max);
    }

    /**
     * Joins each range that overlaps the range before it into that range; the ranges must be
     * sorted. For example [1,5] [3,8] [10,12] gives [1,8] [10,12].
     */
    public static LongRange[] joinOverlapping(LongRange[] ranges) {
        if (ranges.length <= 1) return ranges;
        final LongRange[] res = clasz.newArray(ranges.length);
        int size = 0;
        LongRange current = ranges[0];
        for (int i = 1; i < ranges.length; i++) {
            final LongRange next = ranges[i];
            if (next.min <= current.max) {
                if (next.max > current.max) current = new LongRange(current.min, next.max);
                continue;
            }
            res[size++] = current;
            current = next;
        }
        res[size++] = current;
        return size == ranges.length ? ranges : clasz.copyOfArrayRange(res, 0, size);
    }

    /** The smallest value, included. */
    public long getMinInt() {
        return min;
    }

    /** The largest value, included. */
    public long getMaxInt() {
        return max;
    }

    /** The number of longs in the range, e.g. 1 for [5,5]. */
    public long size() {
        return max - min + 1;
    }

    public boolean contains(LongRange other) {
        return min <= other.min && other.max <= max;
    }

    @Override
    public int compareTo(LongRange o) {
        if (min != o.min) return Long.compare(min, o.min);
        return Long.compare(max, o.max);
    }
}
