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

    // S5a (IdKeyMap): puts the value only when the key is new; returns the value already there, or null
    public V putIfAbsent(int key, V value) {
        return map.putIfAbsent(key, value);
    }

    // S5a (IdKeyMap): returns the removed value, or null
    public V remove(int key) {
        return map.remove(key);
    }
}
