package nl.ixvodex.util;

import java.util.HashMap;

/**
 * Map from int keys to values; a missing key gives null.
 */
public class IntMap<T> {
    private final HashMap<Integer, T> map = new HashMap<>();

    public T get(int key) {
        return map.get(key);
    }

    /**
     * Returns the value the key had before, null when none.
     */
    public T put(int key, T value) {
        return map.put(key, value);
    }

    public int size() {
        return map.size();
    }

    /**
     * A copy of the keys at the time of the call.
     */
    public IntSet keySet() {
        IntSet res = new IntSet();
        for (Integer key : map.keySet()) res.add(key);
        return res;
    }
}
