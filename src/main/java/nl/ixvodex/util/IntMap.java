package nl.ixvodex.util;

import java.util.Set;
import java.util.Iterator;
import java.util.AbstractSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from int keys to values. Keys keep the order in which they were first put.
 */
public class IntMap<V> {
    private final Map<Integer, V> map;

    // (used by TimeSeriesValueEnumeration): a new empty map
    public static <V> IntMap<V> empty() {
        return new IntMap<>(0);
    }

    public IntMap() {
        map = new LinkedHashMap<>();
    }

    public IntMap(int initialCapacity) {
        map = new LinkedHashMap<>(Math.max(16, initialCapacity * 4 / 3 + 1));
    }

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

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsKey(int key) {
        return map.containsKey(key);
    }

    /**
     * The values in the order their keys were first put.
     */
    public java.util.Collection<V> values() {
        return map.values();
    }

    /**
     * The map and its entries, not the values.
     */
    public long getShallowMemUsage() {
        return MemorySizeUtils.getShallowSizeOfInstanceOf(IntMap.class) + MemorySizeUtils.getShallowSizeOfMap(map.size());
    }

    // (used by TimeSeriesImportContentHandler): removes every key
    public void clear() {
        map.clear();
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

    // S5a (IdKeyMap): a key and its value
    public interface Entry<V> {
        int getKey();

        V getValue();
    }

    // S5a (IdKeyMap): the entries, in key order; removing through the iterator removes from the map
    public Set<Entry<V>> entrySet() {
        return new AbstractSet<Entry<V>>() {
            @Override
            public Iterator<Entry<V>> iterator() {
                final Iterator<Map.Entry<Integer, V>> it = map.entrySet().iterator();
                return new Iterator<Entry<V>>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Entry<V> next() {
                        final Map.Entry<Integer, V> e = it.next();
                        return new Entry<V>() {
                            @Override
                            public int getKey() {
                                return e.getKey();
                            }

                            @Override
                            public V getValue() {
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

    /**
     * Adds a new key; a key that is already present throws DuplicateException and leaves the map
     * unchanged.
     */
    public void extend(int key, V value) {
        V existing = map.putIfAbsent(key, value);
        if (existing != null) throw new DuplicateException(key, existing, value);
    }

    // S5a (IdKeyMap): puts the value only when the key is new; returns the value already there, or null
    /** (used by FssEnv): the value of the key, made by the function and put when absent. */
    public V computeIfAbsent(int key, java.util.function.IntFunction<V> function) {
        return map.computeIfAbsent(key, function::apply);
    }

    /** (used by FssEnv): each value, in key order of first put. */
    public <E extends Throwable> void forEachValue(nl.ixvodex.util.function.Consumer<V, E> consumer) throws E {
        for (V value : map.values())
            consumer.accept(value);
    }

    public V putIfAbsent(int key, V value) {
        return map.putIfAbsent(key, value);
    }

    // S5a (IdKeyMap): returns the removed value, or null
    public V remove(int key) {
        return map.remove(key);
    }
}
