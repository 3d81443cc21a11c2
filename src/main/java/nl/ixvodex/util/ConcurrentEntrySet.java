package nl.ixvodex.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Set of entries found by their fixed hash code, like EntrySet, that can be read without a lock
 * while another thread adds. Entries with the same hash share one array that is replaced, never
 * changed, on an add; adds are serialized on this set. An entry is not linked, so it may also be
 * in other sets.
 */
public final class ConcurrentEntrySet<V extends Entry> implements ExtendedIterable<V> {
    private final Clasz<V> elementClasz;
    private final ConcurrentHashMap<Integer, V[]> map = new ConcurrentHashMap<>();

    public ConcurrentEntrySet(Clasz<V> elementClasz) {
        Arguments.require.notNull(elementClasz);
        this.elementClasz = elementClasz;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        int res = 0;
        for (V[] entries : map.values()) res += entries.length;
        return res;
    }

    /**
     * The largest number of entries that share one hash code.
     */
    public int getMaxElementsPerBucket() {
        int res = 0;
        for (V[] entries : map.values()) res = Math.max(res, entries.length);
        return res;
    }

    /**
     * The map and its buckets, not the entries.
     */
    public long getShallowMemUsage() {
        long res = MemorySizeUtils.getShallowSizeOfInstanceOf(ConcurrentEntrySet.class) + MemorySizeUtils.getShallowSizeOfMap(map.size());
        for (V[] entries : map.values()) res += MemorySizeUtils.ceilToEightBytes(MemorySizeUtils.OBJECT_HEADER_SIZE + MemorySizeUtils.INT_SIZE) + MemorySizeUtils.getShallowSizeOf(entries);
        return res;
    }

    /**
     * The entry with this hash code whose key (keyOf(entry)) has the same characters as key, or
     * null.
     */
    public V get(int hashCode, java.util.function.Function<? super V, ? extends CharSequence> keyOf, CharSequence key) {
        return get(hashCode, key, (e, k) -> TextUtils.equals(keyOf.apply(e), k));
    }

    /**
     * The entry with this hash code for which equals(entry, key) holds, or null.
     */
    public <K, E extends Throwable> V get(int hashCode, K key, nl.ixvodex.util.function.BiPredicate<? super V, ? super K, E> equals) throws E {
        V[] entries = map.get(hashCode);
        if (entries == null) return null;
        for (V e : entries) {
            if (equals.test(e, key)) return e;
        }
        return null;
    }

    /**
     * The entry with this hash code whose two keys (keyOf1(entry), keyOf2(entry)) equal key1 and
     * key2, or null.
     */
    public <K1, K2> V get(int hashCode, java.util.function.Function<? super V, ? extends K1> keyOf1, K1 key1,
                          java.util.function.Function<? super V, ? extends K2> keyOf2, K2 key2) {
        return get(hashCode, e -> java.util.Objects.equals(keyOf1.apply(e), key1) && java.util.Objects.equals(keyOf2.apply(e), key2));
    }

    /**
     * The entry already in the set that fastEquals value (same hash code), else value after adding
     * it.
     */
    @SuppressWarnings("unchecked")
    public synchronized V intern(V value) {
        Arguments.require.notNull(value);
        int hash = value.hashCode();
        V[] entries = map.get(hash);
        if (entries != null) {
            for (V e : entries) {
                if (e == value || e.fastEquals(value)) return e;
            }
        }
        V[] added = elementClasz.newArray(entries == null ? 1 : entries.length + 1);
        if (entries != null) System.arraycopy(entries, 0, added, 0, entries.length);
        added[added.length - 1] = value;
        map.put(hash, added);
        return value;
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
     * The capacity is only a hint for the expected number of hash codes.
     */
    public ConcurrentEntrySet(Clasz<V> elementClasz, int initialCapacity) {
        this(elementClasz);
    }

    /**
     * Adding is lock free for readers anyway, so there is nothing to reserve.
     */
    public void ensureCapacity(int capacity) {
    }

    public boolean containsHashCode(int hashCode) {
        return map.containsKey(hashCode);
    }

    /**
     * The first entry with this hash code that the filter accepts, or null.
     */
    public V get(int hashCode, java.util.function.Predicate<? super V> filter) {
        V[] entries = map.get(hashCode);
        if (entries == null) return null;
        for (V e : entries) {
            if (filter.test(e)) return e;
        }
        return null;
    }

    /**
     * The entry in the set that fastEquals value (same hash code), or null.
     */
    @SuppressWarnings("unchecked")
    public V getEqualValue(V value) {
        V[] entries = map.get(value.hashCode());
        if (entries == null) return null;
        for (V e : entries) {
            if (e == value || e.fastEquals(value)) return e;
        }
        return null;
    }

    public boolean contains(V value) {
        return getEqualValue(value) != null;
    }

    /**
     * Adds value unless an entry that fastEquals it is present; returns whether it was added.
     */
    public synchronized boolean add(V value) {
        if (getEqualValue(value) != null) return false;
        intern(value);
        return true;
    }

    /**
     * Removes the entry that fastEquals value; returns whether one was removed.
     */
    @SuppressWarnings("unchecked")
    public synchronized boolean remove(V value) {
        int hash = value.hashCode();
        V[] entries = map.get(hash);
        if (entries == null) return false;
        for (int i = 0; i < entries.length; i++) {
            V e = entries[i];
            if (e != value && !e.fastEquals(value)) continue;
            if (entries.length == 1) {
                map.remove(hash);
            } else {
                V[] left = elementClasz.newArray(entries.length - 1);
                System.arraycopy(entries, 0, left, 0, i);
                System.arraycopy(entries, i + 1, left, i, entries.length - i - 1);
                map.put(hash, left);
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the entries that the filter accepts.
     */
    public synchronized void removeIf(java.util.function.Predicate<? super V> filter) {
        java.util.ArrayList<V> removed = new java.util.ArrayList<>();
        forEach(e -> { if (filter.test(e)) removed.add(e); });
        removeAll(removed);
    }

    public synchronized void removeAll(java.util.Collection<? extends V> values) {
        for (V value : values) remove(value);
    }

    public synchronized void clear() {
        map.clear();
    }

    public void forEach(java.util.function.Consumer<? super V> consumer) {
        for (V[] entries : map.values()) {
            for (V e : entries) consumer.accept(e);
        }
    }

    /**
     * Walks the entries with this hash code; a candidate replaces the best so far (null at the
     * start) when isBetter(best, candidate) holds. Returns the last best, or null.
     */
    public V getBest(int hashCode, java.util.function.BiPredicate<? super V, ? super V> isBetter) {
        V[] entries = map.get(hashCode);
        if (entries == null) return null;
        V best = null;
        for (V e : entries) {
            if (isBetter.test(best, e)) best = e;
        }
        return best;
    }

    /**
     * Adds the entries with this hash code that the filter accepts to res.
     */
    public void getAll(int hashCode, java.util.function.Predicate<? super V> filter, ArrayBuilder<? super V> res) {
        V[] entries = map.get(hashCode);
        if (entries == null) return;
        for (V e : entries) {
            if (filter.test(e)) res.add(e);
        }
    }

    /**
     * Iterates over a snapshot; remove() takes the last returned entry out of this set.
     */
    @Override
    public java.util.Iterator<V> iterator() {
        final java.util.ArrayList<V> snapshot = new java.util.ArrayList<>();
        forEach(snapshot::add);
        final java.util.Iterator<V> it = snapshot.iterator();
        return new java.util.Iterator<V>() {
            private V last = null;

            public boolean hasNext() {
                return it.hasNext();
            }

            public V next() {
                last = it.next();
                return last;
            }

            public void remove() {
                if (last == null) throw new IllegalStateException();
                ConcurrentEntrySet.this.remove(last);
                last = null;
            }
        };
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
