/*
 * Stores read-only lists of values under a single key, built once from a map of keys to
 * collections. Each collection becomes an array inside a List entry in an EntrySet, and equal
 * collections reuse one array. getList looks entries up by the key's hash, and getShallowMemUsage
 * counts each shared array once.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.MemorySizeUtils;

public class UnmodifiableMultiMap<K, V> {
    public static final Clasz<UnmodifiableMultiMap<?, ?>> clasz = Clasz.get(UnmodifiableMultiMap.class);

    public static final class List<K, V> extends Entry<List<K, V>> {
        public static final Clasz<List<?, ?>> clasz = Clasz.get(List.class);

        private final K key;
        private final V[] array;

        @SuppressWarnings({"rawtypes", "unchecked"})
        private List(K key, V[] array) {
            // The key's hashCode goes through Entry.hash, exactly as in getList; a null key fails
            // here.
            super(Entry.hash(key.hashCode()));
            this.key = key;
            this.array = array;
        }

        public K getKey() {
            return key;
        }

        public int size() {
            return array.length;
        }

        @Override
        public V get(int index) {
            return array[index];
        }
    }

    private final EntrySet<List<K, V>> entrySet;

    @SuppressWarnings("unchecked")
    public List<K, V> getList(K key) {
        return entrySet.get(Entry.hash(key.hashCode()), List::getKey, key);
    }

    public UnmodifiableMultiMap(Map<K, ? extends Collection<V>> map, Clasz<V> valueClasz) {
        this.entrySet = new EntrySet<List<K, V>>(List.clasz.clasz(), map.size());

        // equal collections share one array
        Map<Collection<V>, V[]> buffer = new HashMap<Collection<V>, V[]>();
        for (Map.Entry<K, ? extends Collection<V>> entry : map.entrySet()) {
            K key = entry.getKey();
            Collection<V> collection = entry.getValue();
            // The caller's map is consumed. Each value is set to null once read, so its entries
            // must support setValue.
            entry.setValue(null);

            // Two keys mapped to equal collections, say [a, b] twice, share one array.
            V[] array = buffer.computeIfAbsent(collection, valueClasz::newArrayFrom);
            List<K, V> list = new List<K, V>(key, array);
            entrySet.extend(list);
        }
    }

    public long getShallowMemUsage() {
        long bytes = clasz.getShallowMemorySize() + entrySet.getShallowMemUsage();
        IdentityHashMap<Object, Object> buffer = new IdentityHashMap<Object, Object>();
        for (List<K, V> list : entrySet) {
            bytes += List.clasz.getShallowMemorySize();
            // An identity check means a shared array's size is added only for the first entry that
            // holds it.
            if (buffer.putIfAbsent(list.array, list.array) != null) continue;
            bytes += MemorySizeUtils.getShallowSizeOf(list.array);
        }
        return bytes;
    }
}
