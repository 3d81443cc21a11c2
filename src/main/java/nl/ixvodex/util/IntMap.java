package nl.ixvodex.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from int keys to values. Keys keep the order in which they were first put.
 */
public class IntMap<V> {
    private final Map<Integer, V> map = new LinkedHashMap<>();

    /**
     * The value of this key, or null.
     */
    public V get(int key) {
        return map.get(key);
    }

    /**
     * Returns the value the key had before, or null.
     */
    public V put(int key, V value) {
        return map.put(key, value);
    }

    public int size() {
        return map.size();
    }

    /**
     * The keys in the order they were first put.
     */
    public IntArrayList keySet() {
        IntArrayList res = new IntArrayList(map.size());
        for (Integer key : map.keySet())
            res.add(key);
        return res;
    }
}
