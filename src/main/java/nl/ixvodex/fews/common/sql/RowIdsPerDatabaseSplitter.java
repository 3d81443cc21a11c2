/*
 * Groups row ids by their value modulo 100, keeping the lowest and highest id per group, then
 * returns one range per non-empty group, sorted and with overlapping ranges joined.
 */
package nl.ixvodex.fews.common.sql;

import java.util.Arrays;

import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongRange;

/**
 * Class used to split row ids based on their value in separate per database chunks
 */
public final class RowIdsPerDatabaseSplitter {
    private final long[] mins = new long[100];
    private final long[] maxs = new long[100];

    /**
     * Must run before adding and again to reuse the instance; Long.MAX_VALUE in mins marks an
     * empty group.
     */
    public void init() {
        Arrays.fill(mins, Long.MAX_VALUE);
        Arrays.fill(maxs, Long.MIN_VALUE);
    }

    public void addAll(long[] source) {
        for (long l : source) {
            add(l);
        }
    }

    public void add(long rowId) {
        // Example: ids 205, 305 and 112 give group 5 the range 205 to 305 and group 12 the range
        // 112 to 112.
        int i = (int) (rowId % 100);
        mins[i] = Math.min(mins[i], rowId);
        maxs[i] = Math.max(maxs[i], rowId);
    }

    public LongRange[] toRanges() {
        int count = 100 - LongArrayUtils.count(mins, Long.MAX_VALUE);
        LongRange[] res = LongRange.clasz.newArray(count);
        int ix = 0;
        for (int i = 0; i < mins.length; i++) {
            long min = mins[i];
            if (min != Long.MAX_VALUE) {
                res[ix++] = LongRange.create(min, maxs[i]);
            }
        }
        assert ix == count;
        Arrays.sort(res);
        return LongRange.joinOverlapping(res);
    }
}
