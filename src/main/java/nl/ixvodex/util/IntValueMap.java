package nl.ixvodex.util;

import java.util.Set;
import java.util.Map;
import java.util.Iterator;
import java.util.AbstractSet;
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
     * Puts value under a key that is not there yet.
     */
    public void extend(K key, int value) throws DuplicateException {
        Integer previous = map.putIfAbsent(key, value);
        if (previous != null) throw new DuplicateException(key, previous, value);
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

    // S5a (IdKeyMap): a key and its value
    public interface Entry<K> {
        K getKey();

        int getValue();
    }

    // S5a (IdKeyMap)
    public int size() {
        return map.size();
    }

    // S5a (IdKeyMap): the entries; removing through the iterator removes from the map
    public Set<Entry<K>> entrySet() {
        return new AbstractSet<Entry<K>>() {
            @Override
            public Iterator<Entry<K>> iterator() {
                final Iterator<Map.Entry<K, Integer>> it = map.entrySet().iterator();
                return new Iterator<Entry<K>>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Entry<K> next() {
                        final Map.Entry<K, Integer> e = it.next();
                        return new Entry<K>() {
                            @Override
                            public K getKey() {
                                return e.getKey();
                            }

                            @Override
                            public int getValue() {
                                return e.getValue();
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        it.remove();
                    }
                };
            }

            @Override
            public int size() {
                return map.size();
            }
        };
    }

    // S5a (IdKeyMap): puts the value only when the key is new; returns the value already there, or missingValue
    public int putIfAbsent(K key, int value, int missingValue) {
        Integer previous = map.putIfAbsent(key, value);
        return previous == null ? missingValue : previous;
    }

    // S5a (IdKeyMap): returns the removed value, or missingValue
    public int remove(K key, int missingValue) {
        Integer previous = map.remove(key);
        return previous == null ? missingValue : previous;
    }

    // S5a (IdKeyMap): the keys, a view of the map
    public Set<K> keySet() {
        return map.keySet();
    }
}
