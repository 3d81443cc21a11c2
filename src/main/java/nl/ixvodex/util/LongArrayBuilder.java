/*
 * Collects longs in a growing array; build copies out only the filled part, so later adds leave an
 * already built array unchanged.
 */
package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Collects longs and builds a long array, like IntArrayBuilder for ints.
 */
public final class LongArrayBuilder {
    private long[] elements = new long[10];
    private int size = 0;

    public LongArrayBuilder() {
    }

    public void add(long element) {
        // Capacity starts at 10, so doubling never gets stuck at zero.
        if (size == elements.length) elements = Arrays.copyOf(elements, size * 2);
        elements[size++] = element;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public long[] build() {
        return Arrays.copyOf(elements, size);
    }
}
