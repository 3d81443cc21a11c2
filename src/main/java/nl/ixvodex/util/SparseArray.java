package nl.ixvodex.util;

import java.util.Arrays;

/**
 * An array of elements by index that grows when an element is set beyond its length; indexes
 * that were never set hold null. Not thread safe.
 */
public final class SparseArray<T> {
    private Object[] array;

    public SparseArray(int initialCapacity) {
        this.array = new Object[Math.max(0, initialCapacity)];
    }

    /**
     * null for an index beyond the length.
     */
    @SuppressWarnings("unchecked")
    public T get(int index) {
        if (index < 0) throw new IndexOutOfBoundsException("index " + index);
        return index < array.length ? (T) array[index] : null;
    }

    public void set(int index, T element) {
        if (index < 0) throw new IndexOutOfBoundsException("index " + index);
        if (index >= array.length) {
            if (element == null) return;
            array = Arrays.copyOf(array, Math.max(index + 1, array.length + (array.length >> 1) + 1));
        }
        array[index] = element;
    }

    /**
     * Sets the indexes from fromIndex (inclusive) to toIndex (exclusive) to value.
     */
    public void fill(int fromIndex, int toIndex, T value) {
        if (toIndex > array.length) {
            if (value == null) toIndex = array.length;
            else array = Arrays.copyOf(array, toIndex);
        }
        if (fromIndex < toIndex) Arrays.fill(array, fromIndex, toIndex, value);
    }

    /**
     * The number of indexes with room for an element.
     */
    public int length() {
        return array.length;
    }

    public long getShallowMemorySize() {
        return 16L + MemorySizeUtils.getShallowSizeOfInstanceOf(getClass()) + 4L * array.length;
    }
}
