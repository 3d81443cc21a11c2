package nl.ixvodex.util;

import java.util.ArrayList;

/**
 * List in which every value stands once.
 */
public class UniqueList<T> {
    private final ArrayList<T> list = new ArrayList<>();

    public T get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    /**
     * The list object and its reference array, without the values.
     */
    public long getShallowMemorySize() {
        return MemorySizeUtils.getShallowSizeOfInstanceOf(UniqueList.class)
                + MemorySizeUtils.getShallowSizeOfInstanceOf(ArrayList.class)
                + MemorySizeUtils.getShallowSizeOfObjectArray(list.size());
    }

    // S4 (AttributedShapes): the value already in the list that equals value, else value after
    // adding it
    public T addIfAbsent(T value) {
        int index = list.indexOf(value);
        if (index != -1) return list.get(index);
        list.add(value);
        return value;
    }
}
