package nl.ixvodex.fews.master.common.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedSet;

/**
 * This class contains a collection of key-value pairs,
 * where the keys and values can repeat.
 */
public interface MultiMap<K, V>
{
    /**
     * Return the number of entries in the map
     */
    public int size();

    /**
     * Return whether the map is empty
     */
    public boolean isEmpty();

    /**
     * Return whether the map contains the key
     */
    public boolean containsKey(K key);

    /**
     * Return the number of values associated with the given key
     */
    public int numValuesWithKey(K key);

    /**
     * Return whether the value is known within the values of the map
     */
    public boolean containsValue(V value);

    /**
     * Return a collection of values with the given key.
     * This collection can be immutable and/or an on-the-fly view of the underlying dataset.
     */
    public Collection<V> valuesWithKey(K key);

    /**
     * Put a value with the given key
     * @param key               key to add the value for
     * @param value             value to add
     */
    public void put(K key, V value);

    /**
     * Remove all values with the given key
     * @param key               to select values for removal
     */
    public void remove(K key);

    /**
     * Put all key,value pairs from the given MultiMap into this MultiMap
     * @param multiMap           contains the data to be copied into this MultiMap
     */
    public void putAll(MultiMap<K, V> multiMap);

    /**
     * Put all key,value pairs from the given Map into this MultiMap
     * @param map               contains the data to be copied into this MultiMap
     */
    public void putAllMapEntries(Map<K, V> map);

    /**
     * Clear all entries in this multimap
     */
    public void clear();

    /**
     * Return a set of keys in this MultiMap
     */
    public SortedSet<K> keySet();

    /**
     * Return a collection of values for the keys in this MultiMap
     */
    public Collection<V> values();

    /**
     * Return a collection of entries in this MultiMap
     * The entries can be immutable and are an on-the-fly view of the underlying dataset.
     */
    public Collection<Entry<K, V>> entries();

    /**
     * Return the comparator of the multimap; null when natural ordering is used
     */
    public Comparator<? super K> comparator();

    /**
     * Return a view of this MultiMap that represents a submap of the given range.
     * These entries can be immutable and are an on-the-fly view of the underlying dataset.
     */
    public MultiMap<K, V> subMap(K keyFrom, K keyTo);

    /**
     * Return a view of this MultiMap that represents a submap of all key-values pairs having keys up to the given key.
     * These entries can be immutable and are an on-the-fly view of the underlying dataset.
     */
    public MultiMap<K, V> headMap(K keyTo);

    /**
     * Return a view of this MultiMap that represents a submap of all key-values pairs having keys from the given key.
     * These entries can be immutable and are an on-the-fly view of the underlying dataset.
     */
    public MultiMap<K, V> tailMap(K keyFrom);

    /**
     * Return the first (lowest) key currently in this sorted map
     */
    public K firstKey();

    /**
     * Return the last (highest) key currently in this sorted map
     */
    public K lastKey();

    /**
     * An entry in a MultiMap
     */
    public interface Entry<K, V>
    {
        /**
         * Keys may repeat, so several entries can share this key.
         */
        public K getKey();

        public V getValue();

        /**
         * Entries returned by entries() may be immutable, so callers cannot count on this
         * succeeding.
         */
        public void setValue(V value);
    }
}
