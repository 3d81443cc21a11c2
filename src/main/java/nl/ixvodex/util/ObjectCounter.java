package nl.ixvodex.util;

import java.util.HashMap;

/**
 * Counts how often each object (by equals) was seen.
 */
public final class ObjectCounter {
    private final HashMap<Object, int[]> counts;

    public ObjectCounter(int expectedSize) {
        counts = new HashMap<>(Math.max(16, expectedSize * 2));
    }

    /**
     * Counts the object once more and returns its count, 1 the first time.
     */
    public int increment(Object object) {
        final int[] count = counts.computeIfAbsent(object, k -> new int[1]);
        return ++count[0];
    }
}
