package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Collects values in order and builds an unmodifiable list of them. After build the builder can
 * still be used; the built list is not affected.
 */
public final class ListBuilder<T> {
    private final Clasz<T> clasz;
    private T[] values;
    private int size = 0;

    public ListBuilder(Clasz<T> clasz) {
        this(clasz, 10);
    }

    public ListBuilder(Clasz<T> clasz, int initialCapacity) {
        Arguments.require.notNull(clasz);
        this.clasz = clasz;
        this.values = clasz.newArray(Math.max(0, initialCapacity));
    }

    public ListBuilder<T> add(T value) {
        if (size == values.length) values = Arrays.copyOf(values, Math.max(10, size * 2));
        values[size++] = value;
        return this;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public T get(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        return values[index];
    }

    public T[] toArray() {
        if (size == 0) return clasz.emptyArray();
        return Arrays.copyOf(values, size);
    }

    public UnmodifiableList<T> build() {
        if (size == 0) return clasz.emptyList();
        return UnmodifiableList.asList(toArray());
    }
}
