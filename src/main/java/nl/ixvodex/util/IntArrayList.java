/*
 * Keeps ints in an array that doubles when full; size counts the used slots, get and remove reject
 * an index at or past size, and toArray copies just those slots.
 */
package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Growing list of ints without boxing.
 */
public final class IntArrayList {
    private int[] elements;
    private int size = 0;

    public IntArrayList() {
        this(10);
    }

    public IntArrayList(int initialCapacity) {
        // At least one slot, since doubling a zero capacity would stay zero.
        elements = new int[Math.max(initialCapacity, 1)];
    }

    public void add(int value) {
        if (size == elements.length) elements = Arrays.copyOf(elements, size * 2);
        elements[size++] = value;
    }

    public void addAll(int[] values) {
        // Doubles, or grows to exactly what is needed when that is more: size 4 plus 10 values
        // gives 14.
        if (size + values.length > elements.length) elements = Arrays.copyOf(elements, Math.max(size * 2, size + values.length));
        System.arraycopy(values, 0, elements, size, values.length);
        size += values.length;
    }

    public int get(int index) {
        if (index >= size) throw new IndexOutOfBoundsException("index " + index + " >= size " + size);
        return elements[index];
    }

    /**
     * Removes the element at index; the ones after it move one place down.
     */
    public void remove(int index) {
        if (index >= size) throw new IndexOutOfBoundsException("index " + index + " >= size " + size);
        // Moves the later elements down one place.
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        size--;
    }

    public int size() {
        return size;
    }

    public int[] toArray() {
        return Arrays.copyOf(elements, size);
    }
}
