package nl.ixvodex.util;

import java.util.HashMap;

/**
 * A map from long keys to values.
 */
public final class LongMap<V> {
    private final HashMap<Long, V> map = new HashMap<>();

    public LongMap() {
    }

    /** initialCapacity is only a size hint. */
    public LongMap(int initialCapacity) {
    }

    /**
     * null when the key is not present.
     */
    public V get(long key) {
        return map.get(key);
    }

    /**
     * Returns the previous value of the key, null when there was none.
     */
    public V put(long key, V value) {
        return map.put(key, value);
    }

    /** The present value, or null after putting value. */
    public V putIfAbsent(long key, V value) {
        return map.putIfAbsent(key, value);
    }

    /** Adds the entry only when the key is new; an existing non-null value raises DuplicateException. */
    public void extend(long key, V value) throws DuplicateException {
        final V existing = map.putIfAbsent(key, value);
        if (existing != null) throw new DuplicateException(key, existing, value);
    }

    public V remove(long key) {
        return map.remove(key);
    }

    public boolean containsKey(long key) {
        return map.containsKey(key);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void clear() {
        map.clear();
    }
}
