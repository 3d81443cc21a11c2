package nl.ixvodex.util;

import java.util.Collection;
import java.util.HashMap;

/**
 * Map of long keys to long values whose entries can be changed in place: an entry found or added
 * stays the map's entry until it is removed, so entry.value may be set directly.
 */
public class LongLongMap implements Cloneable, MemorySizeProvider {
    public static final Clasz<LongLongMap> clasz = Clasz.get(LongLongMap.class);

    public static final class Entry {
        public static final Clasz<Entry> clasz = Clasz.get(Entry.class);

        public final long key;
        public long value;

        Entry(long key, long value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        // (used by RowIdSet.chunk)
        public long getKey() {
            return key;
        }

        // (used by RowIdSet.chunk)
        public long getValue() {
            return value;
        }
    }

    private HashMap<Long, Entry> entries;

    public LongLongMap() {
        this(16);
    }

    public LongLongMap(int capacity) {
        entries = new HashMap<>(capacity);
    }

    public LongLongMap(int capacity, float loadFactor) {
        entries = new HashMap<>(capacity, loadFactor);
    }

    /**
     * The entry of key, or null.
     */
    public Entry getEntry(long key) {
        return entries.get(key);
    }

    /**
     * The entry of key; a new entry with value when the key was missing.
     */
    public Entry addEntryIfAbsent(long key, long value) {
        Entry entry = entries.get(key);
        if (entry != null) return entry;
        entry = new Entry(key, value);
        entries.put(key, entry);
        return entry;
    }

    /**
     * Removes the key and returns its value, or missingValue when the key was missing.
     */
    public long remove(long key, long missingValue) {
        Entry entry = entries.remove(key);
        return entry == null ? missingValue : entry.value;
    }

    /**
     * Some entry of the map, or null when empty.
     */
    public Entry getAnyEntry() {
        if (entries.isEmpty()) return null;
        return entries.values().iterator().next();
    }

    /**
     * The entries; removing through the iterator removes from the map.
     */
    public Collection<Entry> entrySet() {
        return entries.values();
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void clear() {
        entries.clear();
    }

    /**
     * A copy with copies of the entries.
     */
    @Override
    public LongLongMap clone() {
        LongLongMap res = new LongLongMap(Math.max(entries.size(), 16));
        for (Entry entry : entries.values()) res.entries.put(entry.key, new Entry(entry.key, entry.value));
        return res;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LongLongMap)) return false;
        LongLongMap other = (LongLongMap) obj;
        if (entries.size() != other.entries.size()) return false;
        for (Entry entry : entries.values()) {
            Entry otherEntry = other.entries.get(entry.key);
            if (otherEntry == null || otherEntry.value != entry.value) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int res = 0;
        for (Entry entry : entries.values()) res += Long.hashCode(entry.key) ^ Long.hashCode(entry.value);
        return res;
    }

    @Override
    public long getMemorySize() {
        long perEntry = MemorySizeUtils.SHALLOW_SIZE_OF_HASH_MAP_ENTRY + MemorySizeUtils.BOXED_LONG_SIZE + Entry.clasz.getShallowMemorySize() + MemorySizeUtils.REFERENCE_SIZE;
        return clasz.getShallowMemorySize() + MemorySizeUtils.SHALLOW_SIZE_OF_HASH_MAP + entries.size() * perEntry;
    }

    @Override
    public String toString() {
        return entries.values().toString();
    }
}
