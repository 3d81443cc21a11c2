package nl.ixvodex.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe hash set that can only be extended. New values are first put in a pending buffer. When the pending buffer
 * gets large it is compacted into a read-only sub-hash-set, so that memory usage stays limited and a lookup
 * mostly only has to search a small sub-hash-set.
 */
public class ConcurrentExtendOnlyHashSet<V> implements MemorySizeProvider {

    public static final Clasz<ConcurrentExtendOnlyHashSet> clasz = Clasz.get(ConcurrentExtendOnlyHashSet.class);

    // ===== State variables are updated at once in compacting using this volatile instance

    private volatile TripleBox<ReadOnlyHashSet<V>[], int[], int[]> boxes =
            new TripleBox<>(ReadOnlyHashSet.clasz.emptyArray(), Clasz.ints.emptyArray(), Clasz.ints.emptyArray());
    /**
     * Holds the values added since the last compaction, with key and value being the same
     * instance.
     */
    private final ConcurrentHashMap<V, V> pending = new ConcurrentHashMap<>();

    /**
     * Read without the lock as a hint; a change means pending may have moved into boxes since a
     * lookup.
     */
    private int compactCount = 0;

    public ConcurrentExtendOnlyHashSet() {
    }

    /**
     * elementClasz names the element type; the set itself needs no more than the values.
     */
    public ConcurrentExtendOnlyHashSet(Clasz<V> elementClasz) {
    }

    /**
     * The stored value for which equals(value, key) holds, or null. hashCode is not used to narrow
     * the search, so the values may be hashed on another property than the key.
     */
    public <K, E extends Throwable> V getEqualValue(int hashCode, K key, nl.ixvodex.util.function.BiPredicate<? super V, ? super K, E> equals) throws E {
        for (V value : pending.values()) {
            if (equals.test(value, key)) return value;
        }
        for (ReadOnlyHashSet<V> set : boxes.getValue0()) {
            for (int i = 0, n = set.size(); i < n; i++) {
                V value = set.get(i);
                if (equals.test(value, key)) return value;
            }
        }
        return null;
    }

    /**
     * Returns the stored instance equal to value, or stores value and returns it when none exists.
     * A null value gives null.
     */
    public V intern(final V value) {
        if (value == null) return null;
        final int originalCompactCount = compactCount;
        final V foundValue = getEqualValue(value);
        if (foundValue != null) return foundValue;
        return intern(value, originalCompactCount);
    }

    /**
     * Unlike intern, null is not handled here, and ConcurrentHashMap.get throws
     * NullPointerException on it.
     */
    public boolean contains(final V value) {
        return getEqualValue(value) != null;
    }

    public void extend(final V value) throws DuplicateException {
        final int originalCompactCount = compactCount;
        final V equalValue = getEqualValue(value);
        if (equalValue != null) throw new DuplicateException(value, value, value);
        intern(value, originalCompactCount);
    }

    private V getEqualValue(final V value) {
        final V foundInPending = pending.get(value); // read needs no lock on ConcurrentHashMap
        if (foundInPending != null) return foundInPending;
        // The volatile is read once so that all three arrays come from the same compaction.
        final TripleBox<ReadOnlyHashSet<V>[], int[], int[]> boxes = this.boxes;
        final ReadOnlyHashSet<V>[] hashSets = boxes.getValue0();
        final int[] minHashCodes = boxes.getValue1();
        final int[] maxHashCodes = boxes.getValue2();

        final int hashCode = value.hashCode();
        // -1 means no sub-set range can hold this hash code.
        int idx = ReadOnlyHashSet.getFirstIndex(minHashCodes, maxHashCodes, hashCode);
        if (idx == -1) return null;

        while (idx < hashSets.length) {
            // minHashCodes is sorted, so once the hash code is below a set's minimum, no later set
            // can hold it.
            if (hashCode < minHashCodes[idx]) return null;
            final V foundValue = hashSets[idx].getEqualValue(hashCode, value);
            if (foundValue != null) return foundValue;
            idx++;
        }
        return null;
    }

    private V intern(final V value, final int originalCompactCount) {
        synchronized (this) {

            // double-check if doesn't contain element is needed since compacting may have happened while waiting on lock
            if (originalCompactCount != compactCount) {
                final V foundValue = getEqualValue(value);
                if (foundValue != null) return foundValue;
            }

            // Catches values that another thread added between the unlocked lookup and taking the
            // lock.
            final V foundValue = pending.putIfAbsent(value, value);
            if (foundValue != null) return foundValue;

            // throttle memory usage of the pending buffer
            final short minCompactSize = 0x3ff0;
            if (pending.size() >= minCompactSize) compact();

            return value;
        }
    }

    /**
     * Only called while intern holds the lock. Turns pending into one new sub-set, adds it to the
     * existing ones and publishes all three arrays at once. Sets are never merged, so each
     * compaction adds one.
     */
    private void compact() {
        final Object[] newValues = pending.values().toArray();
        pending.clear();
        final ReadOnlyHashSet<V> newValueHashSet = new ReadOnlyHashSet<>((V[]) newValues);

        final ReadOnlyHashSet<V>[] hashSets = ReadOnlyHashSet.sort(ReadOnlyHashSet.clasz.join(boxes.getValue0(), new ReadOnlyHashSet[]{newValueHashSet}));
        final int[] minHashCodes = Clasz.ints.newArrayFromMapped(hashSets, ReadOnlyHashSet::getMinHashCode);
        final int[] maxHashCodes = Clasz.ints.newArrayFromMapped(hashSets, ReadOnlyHashSet::getMaxHashCode);
        assert IntArrayUtils.isSorted(minHashCodes);
        assert IntArrayUtils.isSorted(maxHashCodes);

        boxes = new TripleBox<>(hashSets, minHashCodes, maxHashCodes);
        // Incremented after the new boxes are published.
        compactCount++;
    }

    public long getShallowMemorySize() {
        long size = ConcurrentExtendOnlyHashSet.clasz.getShallowMemorySize();
        size += TripleBox.clasz.getShallowMemorySize();
        final ReadOnlyHashSet<V>[] hashSets = boxes.getValue0();
        size += MemorySizeUtils.getShallowSizeOf(hashSets);
        for (final ReadOnlyHashSet hashSet : hashSets) {
            size += hashSet.getShallowMemUsage();
        }
        // Covers the min and max hash-code arrays: 4 bytes per int, one entry per sub-set.
        size += 2L * MemorySizeUtils.getSizeOfPrimitiveArray(4, hashSets.length);
        size += MemorySizeUtils.getShallowSizeOf(pending);
        return size;
    }

    @Override
    public long getMemorySize() {
        long size = ConcurrentExtendOnlyHashSet.clasz.getShallowMemorySize();
        size += TripleBox.clasz.getShallowMemorySize();
        final ReadOnlyHashSet<V>[] hashSets = boxes.getValue0();
        size += MemorySizeUtils.sizeOf(hashSets);
        size += 2L * MemorySizeUtils.getSizeOfPrimitiveArray(4, hashSets.length);
        size += MemorySizeUtils.getShallowSizeOf(pending);
        return size;
    }

    /**
     * Sums the sub-set sizes and pending separately, without the lock.
     */
    public int size() {
        int size = 0;
        final ReadOnlyHashSet<V>[] hashSets = boxes.getValue0();
        for (final ReadOnlyHashSet hashSet : hashSets) size += hashSet.size();
        size += pending.size();
        return size;
    }

}
