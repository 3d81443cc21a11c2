package nl.ixvodex.util;

import java.util.HashMap;

/**
 * A map from keys to int values.
 */
public final class IntValueMap<K> {
    private final HashMap<K, Integer> map = new HashMap<>();

    /**
     * Puts value under key; returns the value it replaced, or missingValue when the key is new.
     */
    public int put(K key, int value, int missingValue) {
        Integer previous = map.put(key, value);
        return previous == null ? missingValue : previous;
    }

    /**
     * The value under key, or missingValue.
     */
    public int get(K key, int missingValue) {
        Integer value = map.get(key);
        return value == null ? missingValue : value;
    }

    /**
     * The memory of the map and its entries, not counting keys and values.
     */
    public long getShallowMemUsage() {
        return MemorySizeUtils.getShallowSizeOf(map);
    }
}
