package nl.ixvodex.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Set of entries found by their fixed hash code, like EntrySet, that can be read without a lock
 * while another thread adds. Entries with the same hash share one array that is replaced, never
 * changed, on an add; adds are serialized on this set. An entry is not linked, so it may also be
 * in other sets.
 */
public final class ConcurrentEntrySet<V extends Entry> {
    private final Clasz<V> elementClasz;
    private final ConcurrentHashMap<Integer, V[]> map = new ConcurrentHashMap<>();

    public ConcurrentEntrySet(Clasz<V> elementClasz) {
        Arguments.require.notNull(elementClasz);
        this.elementClasz = elementClasz;
    }

    /**
     * This finds only entries whose hash was built as Entry.hash of their id. Elements must be
     * Identifiable, or the cast fails.
     */
    @SuppressWarnings("unchecked")
    public V get(String id) {
        V[] entries = map.get(Entry.hash(id));
        if (entries == null) return null;
        for (V e : entries) {
            if (TextUtils.equals(((Identifiable) e).getId(), id))
                return e;
        }
        return null;
    }

    /**
     * Adds value, or throws when an equal entry is present: for Identifiable values one with the
     * same hash and id, else one with the same hash that fastEquals accepts. The exception carries
     * both the existing and the rejected value; an id is given only for Identifiable values.
     */
    @SuppressWarnings("unchecked")
    public synchronized void extend(V value) throws DuplicateException {
        Arguments.require.notNull(value);
        int hash = value.hashCode();
        // A hash of 0 is reserved for NULL_ENTRY and for entries whose hash has not been set.
        if (hash == 0) throw new IllegalStateException("hashCode not initialized");
        V[] entries = map.get(hash);
        if (entries == null) {
            V[] added = elementClasz.newArray(1);
            added[0] = value;
            map.put(hash, added);
            return;
        }
        for (V e : entries) {
            if (value instanceof Identifiable) {
                String id = ((Identifiable) value).getId();
                if (TextUtils.equals(((Identifiable) e).getId(), id))
                    throw new DuplicateException(id, e, value);
            } else if (e == value || e.fastEquals(value)) {
                throw new DuplicateException(null, e, value);
            }
        }
        V[] added = elementClasz.newArray(entries.length + 1);
        System.arraycopy(entries, 0, added, 0, entries.length);
        added[entries.length] = value;
        map.put(hash, added);
    }
}
