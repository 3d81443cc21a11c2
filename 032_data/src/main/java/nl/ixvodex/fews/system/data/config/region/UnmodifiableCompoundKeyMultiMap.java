/*
 * Stores read-only lists of values keyed by a pair of keys, built once from a map of pair keys to
 * collections. The constructor copies each collection into an array and wraps it, with its two
 * keys, in a List entry held by an EntrySet. getList finds an entry through the same pair hash,
 * and getShallowMemUsage counts each shared array once.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.MemorySizeUtils;

public class UnmodifiableCompoundKeyMultiMap<K0, K1, V> {
    public static final Clasz<UnmodifiableCompoundKeyMultiMap<?, ?, ?>> clasz = Clasz.get(UnmodifiableCompoundKeyMultiMap.class);

    public static final class List<K0, K1, V> extends Entry<List<K0, K1, V>> {
        public static final Clasz<List<?, ?, ?>> clasz = Clasz.get(List.class);

        private final K0 key0;
        private final K1 key1;
        private final V[] array;

        @SuppressWarnings({"rawtypes", "unchecked"})
        private List(K0 key0, K1 key1, V[] array) {
            // The hash must match the one getList computes from the two keys, or lookups would
            // miss this entry. A null key fails here on hashCode.
            super(Entry.hash(31 * key0.hashCode() + key1.hashCode()));
            this.key0 = key0;
            this.key1 = key1;
            this.array = array;
        }

        public K0 getKey0() {
            return key0;
        }

        public K1 getKey1() {
            return key1;
        }

        public int size() {
            return array.length;
        }

        @Override
        public V get(int index) {
            return array[index];
        }
    }

    private final EntrySet<List<K0, K1, V>> entrySet;

    @SuppressWarnings("unchecked")
    public List<K0, K1, V> getList(K0 key0, K1 key1) {
        return entrySet.get(Entry.hash(31 * key0.hashCode() + key1.hashCode()),
                List::getKey0, key0, List::getKey1, key1);
    }

    UnmodifiableCompoundKeyMultiMap(Map<CompoundKey<K0, K1>, ? extends Collection<V>> map, Clasz<V> valueClasz) {
        this.entrySet = new EntrySet<List<K0, K1, V>>(List.clasz.clasz(), map.size());

        // equal collections share one array
        Map<Collection<V>, V[]> buffer = new HashMap<Collection<V>, V[]>();
        for (Map.Entry<CompoundKey<K0, K1>, ? extends Collection<V>> entry : map.entrySet()) {
            CompoundKey<K0, K1> compoundKey = entry.getKey();
            Collection<V> collection = entry.getValue();
            // The caller's map is consumed: each value is cleared right after it is read. The map
            // must therefore allow setValue, and afterwards it holds only null values.
            entry.setValue(null);

            // Equality is by the collections' equals. For example, two pairs mapped to equal lists
            // [a, b] end up pointing at one array.
            V[] array = buffer.computeIfAbsent(collection, valueClasz::newArrayFrom);
            List<K0, K1, V> list = new List<K0, K1, V>(compoundKey.getKey0(), compoundKey.getKey1(), array);
            entrySet.extend(list);
        }
    }

    public long getShallowMemUsage() {
        long bytes = clasz.getShallowMemorySize() + entrySet.getShallowMemUsage();
        IdentityHashMap<Object, Object> buffer = new IdentityHashMap<Object, Object>();
        for (List<K0, K1, V> list : entrySet) {
            bytes += List.clasz.getShallowMemorySize();
            // Shared arrays are detected by identity. In the example above, both entries add their
            // own List size, but the array size is added only once.
            if (buffer.putIfAbsent(list.array, list.array) != null) continue;
            bytes += MemorySizeUtils.getShallowSizeOf(list.array);
        }
        return bytes;
    }
}
