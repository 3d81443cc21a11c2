/*
 * Keeps longs in an array that grows on demand, with size marking the used prefix; the array
 * methods return copies of that prefix.
 */
package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Growable list of primitive longs.
 */
public class LongArrayList {
    private long[] values;
    private int size = 0;

    public LongArrayList() {
        this(10);
    }

    public LongArrayList(int initialCapacity) {
        values = new long[Math.max(0, initialCapacity)];
    }

    public void add(long value) {
        // A zero initial capacity would double to zero, so each growth step gives at least 10.
        if (size == values.length) values = Arrays.copyOf(values, Math.max(10, size * 2));
        values[size++] = value;
    }

    public long get(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        return values[index];
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        // Only resets size; the old values stay in the array until later adds overwrite them.
        size = 0;
    }

    /**
     * A copy of the values in list order.
     */
    public long[] toArray() {
        return Arrays.copyOf(values, size);
    }

    /**
     * A copy of the values, largest first.
     */
    public long[] toReverseSortedArray() {
        long[] res = toArray();
        Arrays.sort(res);
        // Sorting gives ascending order, and swapping from both ends makes it descending, e.g.
        // 3,1,2 becomes 3,2,1.
        for (int i = 0, j = res.length - 1; i < j; i++, j--) {
            long t = res[i];
            res[i] = res[j];
            res[j] = t;
        }
        return res;
    }
}
