package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * List in which every value stands once.
 */
public class UniqueList<T> {
    private final ArrayList<T> list;
    // Position of each value in list
    private final HashMap<T, Integer> indices;

    public UniqueList() {
        this(10);
    }

    public UniqueList(int initialCapacity) {
        list = new ArrayList<>(initialCapacity);
        indices = new HashMap<>(Math.max(16, initialCapacity * 4 / 3 + 1));
    }

    /**
     * Throws DuplicateException when a value stands in the array twice.
     */
    public UniqueList(T[] values) {
        this(values.length);
        for (T value : values) extend(value);
    }

    public UniqueList(Collection<? extends T> values) {
        this(values.size());
        for (T value : values) extend(value);
    }

    public T get(int index) {
        return list.get(index);
    }

    // (used by runs.Ensembles): the value in the list that equals value, or null
    public T get(T value) {
        Integer index = indices.get(value);
        return index == null ? null : list.get(index);
    }

    public int size() {
        return list.size();
    }

    /**
     * Equal when both hold equal values in the same order (HighLowSurgeSeriesLoader compares its location lists).
     */
    @Override
    public boolean equals(Object that) {
        return that instanceof UniqueList && list.equals(((UniqueList<?>) that).list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    /**
     * The list object and its reference array, without the values.
     */
    public long getShallowMemorySize() {
        return MemorySizeUtils.getShallowSizeOfInstanceOf(UniqueList.class)
                + MemorySizeUtils.getShallowSizeOfInstanceOf(ArrayList.class)
                + MemorySizeUtils.getShallowSizeOfObjectArray(list.size());
    }

    // (used by AttributedShapes): the value already in the list that equals value, else value after
    // adding it
    public T addIfAbsent(T value) {
        Integer index = indices.get(value);
        if (index != null) return list.get(index);
        indices.put(value, list.size());
        list.add(value);
        return value;
    }

    public T intern(T value) {
        return addIfAbsent(value);
    }

    /**
     * The position of the value equal to value, after adding value at the end when absent.
     */
    public int addIfAbsentIndexOf(T value) {
        Integer index = indices.get(value);
        if (index != null) return index;
        indices.put(value, list.size());
        list.add(value);
        return list.size() - 1;
    }

    public int internIndexOf(T value) {
        return addIfAbsentIndexOf(value);
    }

    /**
     * Adds value at the end; returns false (and leaves the list) when an equal value is present.
     */
    public boolean add(T value) {
        if (indices.containsKey(value)) return false;
        indices.put(value, list.size());
        list.add(value);
        return true;
    }

    /**
     * Adds value at the end; throws DuplicateException when an equal value is present.
     */
    public void extend(T value) {
        Integer index = indices.get(value);
        if (index != null) throw new DuplicateException(value, list.get(index), value);
        indices.put(value, list.size());
        list.add(value);
    }

    public int indexOf(Object value) {
        Integer index = indices.get(value);
        return index == null ? -1 : index;
    }

    public boolean contains(Object value) {
        return indices.containsKey(value);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void clear() {
        list.clear();
        indices.clear();
    }

    /**
     * Sorts the values in their natural order; positions change.
     */
    @SuppressWarnings("unchecked")
    public void sort() {
        list.sort((a, b) -> ((Comparable<Object>) a).compareTo(b));
        indices.clear();
        for (int i = 0; i < list.size(); i++) indices.put(list.get(i), i);
    }

    public void forEach(Consumer<? super T> consumer) {
        list.forEach(consumer);
    }

    public T[] toArray(T[] array) {
        return list.toArray(array);
    }

    /**
     * The list with its index, without the values.
     */
    public long getMemorySize() {
        return getShallowMemorySize() + MemorySizeUtils.getShallowSizeOfMap(indices.size());
    }
}
