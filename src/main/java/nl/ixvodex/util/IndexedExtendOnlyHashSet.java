package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A set that only grows, giving each distinct value an index in the order it was added, and
 * handing out the one kept instance of equal values.
 */
public final class IndexedExtendOnlyHashSet<T> {
    private final HashMap<T, Integer> indices = new HashMap<>();
    private final ArrayList<T> values = new ArrayList<>();

    /**
     * The kept value equal to value; value itself is kept when there is none yet.
     */
    public T intern(T value) {
        return values.get(internIndexOf(value));
    }

    /**
     * The index of the kept value equal to value, adding value when there is none yet.
     */
    public int internIndexOf(T value) {
        Integer index = indices.get(value);
        if (index != null) return index;
        index = values.size();
        values.add(value);
        indices.put(value, index);
        return index;
    }

    /**
     * The kept value equal to value, or null.
     */
    public T getEqualValue(T value) {
        Integer index = indices.get(value);
        return index == null ? null : values.get(index);
    }
}
