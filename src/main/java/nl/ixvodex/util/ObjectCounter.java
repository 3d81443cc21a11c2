package nl.ixvodex.util;

import java.util.HashMap;

/**
 * Counts how often each object (by equals) was seen.
 */
public final class ObjectCounter<T> {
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

    /**
     * Counts the object amount times.
     */
    public int increment(Object object, int amount) {
        final int[] count = counts.computeIfAbsent(object, k -> new int[1]);
        count[0] += amount;
        return count[0];
    }

    /**
     * The object counted most often; null when nothing was counted.
     */
    @SuppressWarnings("unchecked")
    public T getHighestCounted() {
        T res = null;
        int max = Integer.MIN_VALUE;
        for (java.util.Map.Entry<Object, int[]> entry : counts.entrySet()) {
            if (entry.getValue()[0] > max) {
                max = entry.getValue()[0];
                res = (T) entry.getKey();
            }
        }
        return res;
    }
}
