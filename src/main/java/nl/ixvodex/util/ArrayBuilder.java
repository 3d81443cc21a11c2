package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects elements and builds an array of the element class.
 */
public class ArrayBuilder<T> {
    private final Clasz<T> clasz;
    private final List<T> list = new ArrayList<>();

    public ArrayBuilder(Clasz<T> clasz) {
        this.clasz = clasz;
    }

    public void add(T element) {
        list.add(element);
    }

    public T[] build() {
        return clasz.newArrayFrom(list);
    }

    // (used by region.ModifiableLocationAttributeTableConfig): nothing added yet
    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    public void addAll(T[] elements) {
        java.util.Collections.addAll(list, elements);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
