package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import nl.ixvodex.util.Filter;

/**
 * Map whose keys can be found with a {@link Filter} instead of an equal key. The filter's
 * hashCode() must be the hash code of the keys it accepts; only the keys with that hash code are
 * passed to {@link Filter#accept(Object)}.
 */
public class HashCodeSearchableMap<K, V> {
    private final HashMap<K, V> map;
    private final HashMap<Integer, Object> keysByHashCode;
    private boolean multipleKeyFound = false;

    public HashCodeSearchableMap(int initialCapacity) {
        map = new HashMap<>(initialCapacity);
        keysByHashCode = new HashMap<>(initialCapacity);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public V get(K key) {
        return map.get(key);
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public V put(K key, V value) {
        if (!map.containsKey(key)) {
            Integer hash = key.hashCode();
            Object bucket = keysByHashCode.get(hash);
            if (bucket == null) {
                keysByHashCode.put(hash, key);
            } else if (bucket instanceof KeyList) {
                ((KeyList) bucket).add(key);
            } else {
                KeyList list = new KeyList();
                list.add(bucket);
                list.add(key);
                keysByHashCode.put(hash, list);
            }
        }
        return map.put(key, value);
    }

    public V remove(K key) {
        if (!map.containsKey(key)) return null;
        Integer hash = key.hashCode();
        Object bucket = keysByHashCode.get(hash);
        if (bucket instanceof KeyList) {
            KeyList list = (KeyList) bucket;
            list.remove(key);
            if (list.size() == 1) keysByHashCode.put(hash, list.get(0));
        } else {
            keysByHashCode.remove(hash);
        }
        return map.remove(key);
    }

    public void clear() {
        map.clear();
        keysByHashCode.clear();
    }

    /**
     * Returns the stored key that equals the given key, so callers can share one instance.
     */
    @SuppressWarnings("unchecked")
    public K getKeyFromKey(K key) {
        Object bucket = keysByHashCode.get(key.hashCode());
        if (bucket == null) return null;
        if (bucket instanceof KeyList) {
            for (Object o : (KeyList) bucket) {
                if (o.equals(key)) return (K) o;
            }
            return null;
        }
        return bucket.equals(key) ? (K) bucket : null;
    }

    /**
     * Returns the first key accepted by the filter, or null.
     */
    @SuppressWarnings("unchecked")
    public K getKeyFromFilter(Filter<K> filter) {
        Object bucket = keysByHashCode.get(filter.hashCode());
        if (bucket == null) return null;
        if (bucket instanceof KeyList) {
            for (Object o : (KeyList) bucket) {
                if (filter.accept((K) o)) return (K) o;
            }
            return null;
        }
        return filter.accept((K) bucket) ? (K) bucket : null;
    }

    /**
     * Like {@link #getKeyFromFilter(Filter)}, and afterwards {@link #isMultipleKeyFound()} tells
     * whether more than one key was accepted.
     */
    @SuppressWarnings("unchecked")
    public K getKeyFromFilterCheckForMultiple(Filter<K> filter) {
        multipleKeyFound = false;
        Object bucket = keysByHashCode.get(filter.hashCode());
        if (bucket == null) return null;
        if (!(bucket instanceof KeyList)) return filter.accept((K) bucket) ? (K) bucket : null;
        K res = null;
        for (Object o : (KeyList) bucket) {
            if (!filter.accept((K) o)) continue;
            if (res != null) {
                multipleKeyFound = true;
                break;
            }
            res = (K) o;
        }
        return res;
    }

    public boolean isMultipleKeyFound() {
        return multipleKeyFound;
    }

    /**
     * Adds every key accepted by the filter to the given list.
     */
    @SuppressWarnings("unchecked")
    public void getAllKeys(Filter<K> filter, List<K> res) {
        Object bucket = keysByHashCode.get(filter.hashCode());
        if (bucket == null) return;
        if (bucket instanceof KeyList) {
            for (Object o : (KeyList) bucket) {
                if (filter.accept((K) o)) res.add((K) o);
            }
            return;
        }
        if (filter.accept((K) bucket)) res.add((K) bucket);
    }

    /**
     * Estimate of the memory used by the map itself, not counting the keys and values.
     */
    public long getShallowMemUsage() {
        return 16 + 2 * (48 + 32L * Math.max(16, map.size()));
    }

    private static final class KeyList extends ArrayList<Object> {
        KeyList() {
            super(2);
        }
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
