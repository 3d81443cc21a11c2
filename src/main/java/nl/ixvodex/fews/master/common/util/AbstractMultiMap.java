/*
 * Supplies most of a multimap on top of two hooks a subclass provides: keySet() and
 * entriesWithKey(key), the live entries for one key. Counts, lookups and iteration walk those keys
 * and entry collections on every call, so results follow the current contents. The values, entries
 * and per-key views write removals and clears through to the entry collections. Adding always goes
 * through put(), which a subclass must override for valuesWithKey(...).add, putAll and
 * putAllMapEntries to work.
 */
package nl.ixvodex.fews.master.common.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Base class for a multiple-value map matching a specified key to zero or more values.
 * The maps are sorted on keys.
 *
 * @param <K> type of the keys
 * @param <V> type of the values
 */
public abstract class AbstractMultiMap<K, V> implements MultiMap<K, V> {

    protected AbstractMultiMap() {
    }

    /**
     * Counts by walking every key and summing its entry count, so the cost grows with the number
     * of keys.
     */
    public int size() {
        return entries().size();
    }

    public boolean isEmpty() {
        return keySet().isEmpty();
    }

    public boolean containsKey(K key) {
        return keySet().contains(key);
    }

    public int numValuesWithKey(K key) {
        return valuesWithKey(key).size();
    }

    public boolean containsValue(V theValue) {
        return values().contains(theValue);
    }

    /**
     * The returned view reads the key's live entries, and adding to it calls put with this key.
     */
    public Collection<V> valuesWithKey(K key) {
        return new ValuesWithKeyCollection(entriesWithKey(key), key);
    }

    /** returns the live collection of map entries related to the given key */
    protected abstract Collection<Entry<K, V>> entriesWithKey(K key);


    /**
     * Unsupported here, so concrete maps override it; every add path in this class ends in this
     * call.
     */
    public void put(K key, V theValue) {
        throw new UnsupportedOperationException();
    }

    /**
     * Removal goes through the key set, so it changes the map only as far as keySet() writes
     * through to the stored entries.
     */
    public void remove(K key) {
        keySet().remove(key);
    }

    /**
     * Copies key by key; each value of theMap reaches this map through ValuesWithKeyCollection.add
     * and therefore put.
     */
    public void putAll(MultiMap<K, V> theMap) {
        for (Iterator<K> eachKey = theMap.keySet().iterator(); eachKey.hasNext(); ) {
            K aKey = eachKey.next();
            valuesWithKey(aKey).addAll(theMap.valuesWithKey(aKey));
        }
    }

    public void putAllMapEntries(Map<K,V>  theMap) {
        for (Iterator<Map.Entry<K,V>> eachKey = theMap.entrySet().iterator(); eachKey.hasNext();) {
            Map.Entry<K,V> aEntry = eachKey.next();
            put(aEntry.getKey(), aEntry.getValue());
        }
    }

    public void clear() {
        keySet().clear();
    }


    public Collection<V> values() {
        return new ValuesCollection(entries());
    }

    public Collection<Entry<K, V>> entries() {
        return new EntriesCollection();
    }

    public K firstKey() {
        return keySet().first();
    }

    public K lastKey() {
        return keySet().last();
    }


    /**
     * Two multimaps are equal when their key sets are equal and, key by key, their values match in
     * the same order; copying into LinkedList makes this order-sensitive, so values [a, b] and [b,
     * a] under one key differ.
     */
    public boolean equals(Object theOther) {
        if (!(theOther instanceof MultiMap)) {
            return false;
        }
        MultiMap<K, V> theMap = (MultiMap<K, V>) theOther;
        if (!keySet().equals(theMap.keySet())) {
            return false;
        }

        for (Iterator<K> eachKey = keySet().iterator(); eachKey.hasNext(); ) {
            K aKey = eachKey.next();
            if (!new LinkedList<V>(valuesWithKey(aKey)).equals(new LinkedList<V>(theMap.valuesWithKey(aKey)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums, per key, the key hash (0 for a null key) XOR the hash of its ordered value list,
     * mirroring equals so equal maps get equal hashes whatever order the keys are visited in.
     */
    public int hashCode() {
        int aHashCode = 0;
        for (Iterator<K> eachKey = keySet().iterator(); eachKey.hasNext(); ) {
            K aKey = eachKey.next();
            aHashCode += (aKey == null ? 0 : aKey.hashCode()) ^ new LinkedList<V>(valuesWithKey(aKey)).hashCode();
        }
        return aHashCode;
    }

    public String toString() {
        return entries().toString();
    }


    private class EntriesCollection extends AbstractCollection<Entry<K, V>> {

        public Iterator<Entry<K, V>> iterator() {
            return new EntriesIterator();
        }

        public int size() {
            int theSize = 0;
            for (Iterator<K> eachKey = keySet().iterator(); eachKey.hasNext(); ) {
                K aKey = eachKey.next();
                theSize += entriesWithKey(aKey).size();
            }
            return theSize;
        }

        public boolean isEmpty() {
            return AbstractMultiMap.this.isEmpty();
        }

        public void clear() {
            AbstractMultiMap.this.clear();
        }


        /**
         * Holds one entry iterator at a time and moves to the next key when it runs dry, skipping
         * keys with no entries; with keys A[a1], B[], C[c1] it returns a1, steps past B, returns
         * c1 and then ends.
         */
        private class EntriesIterator implements Iterator<Entry<K, V>> {

            private final Iterator<K> myKeyIterator;
            private boolean amAtKey;
            private Iterator<Entry<K, V>> myEntryIterator;
            /**
             * The iterator that produced the most recent entry; next() may already have moved
             * myEntryIterator on to a later key, so remove() must use this one.
             */
            private Iterator<Entry<K, V>> myLastKeyEntryIterator;


            public EntriesIterator() {
                myKeyIterator = keySet().iterator();
                amAtKey = false;
                myEntryIterator = null;
                myLastKeyEntryIterator = null;

                enterNextKey();
                // Positions on the first key that has entries, so hasNext() is correct before the
                // first next().
                skipFinishedKeys();
            }


            public boolean hasNext() {
                return amAtKey;
            }


            public Entry<K, V> next() {
                Entry<K, V> theEntry = myEntryIterator.next();
                skipFinishedKeys();
                return theEntry;
            }


            public void remove() {
                myLastKeyEntryIterator.remove();
            }


            /**
             * Saves the current iterator before advancing, so it still points at the one that just
             * returned an entry.
             */
            private void skipFinishedKeys() {
                myLastKeyEntryIterator = myEntryIterator;
                while (amAtKey && !myEntryIterator.hasNext()) {
                    enterNextKey();
                }
            }

            private void enterNextKey() {
                amAtKey = myKeyIterator.hasNext();
                if (amAtKey) {
                    K aKey = myKeyIterator.next();
                    myEntryIterator = entriesWithKey(aKey).iterator();
                }
            }
        }
    }


    private class ValuesCollection extends AbstractCollection<V> {

        private final Collection<Entry<K, V>> myEntries;

        public ValuesCollection(Collection<Entry<K, V>> theEntries) {
            myEntries = theEntries;
        }

        public Iterator<V> iterator() {
            return new ValuesIterator();
        }

        public int size() {
            return myEntries.size();
        }

        public boolean isEmpty() {
            return myEntries.isEmpty();
        }

        public void clear() {
            myEntries.clear();
        }


        /**
         * remove() deletes the underlying entry, so removing a value removes its key-value pair.
         */
        private class ValuesIterator implements Iterator<V> {

            private final Iterator<Entry<K, V>> entriesIterator;

            public ValuesIterator() {
                entriesIterator = myEntries.iterator();
            }

            public boolean hasNext() {
                return entriesIterator.hasNext();
            }

            public V next() {
                return entriesIterator.next().getValue();
            }

            public void remove() {
                entriesIterator.remove();
            }
        }
    }


    private class ValuesWithKeyCollection extends ValuesCollection {

        private final K key;

        public ValuesWithKeyCollection(Collection<Entry<K, V>> entries, K key) {
            super(entries);
            this.key = key;
        }

        public boolean add(V theValue) {
            put(key, theValue);
            return true;
        }
    }
}
