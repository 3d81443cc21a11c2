/*
 * Appends ints to an array that starts at ten slots and doubles when full; build returns a copy
 * cut to size, so later adds leave a built array as it was.
 */
package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Collects ints and builds an int array, like ArrayBuilder for objects.
 */
public final class IntArrayBuilder {
    private int[] elements = new int[10];
    private int size = 0;

    public IntArrayBuilder() {
    }

    public void add(int element) {
        if (size == elements.length) elements = Arrays.copyOf(elements, size * 2);
        elements[size++] = element;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int[] build() {
        return Arrays.copyOf(elements, size);
    }
}
