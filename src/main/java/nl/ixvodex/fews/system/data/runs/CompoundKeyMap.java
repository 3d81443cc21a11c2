/*
 * Maps a pair of keys to one value by storing each pair and its value as one entry in an EntrySet,
 * hashed from both keys. extend adds an entry and get finds it again by that hash plus equality of
 * each key; the value takes no part in equality.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;

public class CompoundKeyMap<K1, K2, V> {
    private final EntrySet<CompoundKeyEntry<K1, K2, V>> set = new EntrySet<CompoundKeyEntry<K1, K2, V>>();

    public void extend(K1 k1, K2 k2, V v) {
        try {
            set.extend(new CompoundKeyEntry<K1, K2, V>(k1, k2, v));
        } catch (DuplicateException e) {
            // The set's exception holds the entry already stored; it is rethrown with both keys as
            // one CompoundKey, the stored value and the new value.
            @SuppressWarnings("unchecked")
            final CompoundKeyEntry<K1,K2,V> existing = (CompoundKeyEntry<K1, K2, V>) e.getExistingValue();
            throw new DuplicateException(new CompoundKey(k1, k2),existing.value,v);
        }
    }

    public V get(K1 k1, K2 k2) {
        // Passes the same Entry.hash(k1, k2) the entry constructor uses, then matches key1 and
        // key2 through the getters.
        final CompoundKeyEntry<K1, K2, V> entry = set.get(Entry.hash(k1, k2),
                CompoundKeyEntry::getKey1, k1,
                CompoundKeyEntry::getKey2, k2);
        // Null also comes back when the pair was stored with a null value.
        if (entry == null) return null;
        return entry.value;
    }

    private static final class CompoundKeyEntry<K1, K2, V> extends Entry<CompoundKeyEntry<K1, K2, V>> {
        private final K1 key1;
        private final K2 key2;
        private final V value;

        private CompoundKeyEntry(K1 k1, K2 k2, V v) {
            super(Entry.hash(k1, k2));
            this.key1 = k1;
            this.key2 = k2;
            this.value = v;
        }

        private K1 getKey1() {
            return key1;
        }

        private K2 getKey2() {
            return key2;
        }

        @Override
        public boolean fastEquals(CompoundKeyEntry<K1, K2, V> that) {
            if (that == null) return false;
            if (!this.key1.equals(that.key1)) return false;
            return this.key2.equals(that.key2);
        }
    }
}
