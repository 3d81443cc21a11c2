package nl.ixvodex.util;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.Map;
import java.util.RandomAccess;

/**
 * Unmodifiable list that finds the index of an element through a hash map instead of a scan. When
 * an element occurs more than once indexOf gives the first position.
 */
public final class IndexedList<T> extends AbstractList<T> implements RandomAccess {
    private final T[] elements;
    private final Map<T, Integer> indices;

    public IndexedList(T[] elements) {
        if (elements == null) throw new IllegalArgumentException("elements == null");
        this.elements = elements.clone();
        this.indices = new HashMap<T, Integer>(elements.length * 2);
        for (int i = elements.length - 1; i >= 0; i--) {
            indices.put(elements[i], i);
        }
    }

    @Override
    public T get(int index) {
        return elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }

    @Override
    public int indexOf(Object o) {
        Integer res = indices.get(o);
        return res == null ? -1 : res;
    }

    @Override
    public boolean contains(Object o) {
        return indices.containsKey(o);
    }
}
