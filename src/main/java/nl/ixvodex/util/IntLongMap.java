package nl.ixvodex.util;

import java.util.HashMap;

/**
 * Map from int keys to long values. Absent keys are answered with the default value the caller
 * passes.
 */
public final class IntLongMap {
    private final HashMap<Integer, Long> map = new HashMap<>();

    public IntLongMap() {
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized boolean containsKey(int key) {
        return map.containsKey(key);
    }

    public synchronized long get(int key, long defaultValue) {
        Long res = map.get(key);
        return res == null ? defaultValue : res;
    }

    /**
     * Returns the previous value, or defaultValue when the key was absent.
     */
    public synchronized long put(int key, long value, long defaultValue) {
        Long res = map.put(key, value);
        return res == null ? defaultValue : res;
    }

    /**
     * Stores value only when the key is absent. Returns the value already stored, or defaultValue
     * when the key was absent.
     */
    public synchronized long putIfAbsent(int key, long value, long defaultValue) {
        Long res = map.putIfAbsent(key, value);
        return res == null ? defaultValue : res;
    }

    public synchronized void clear() {
        map.clear();
    }
}
