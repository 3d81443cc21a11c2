/*
 * Stores a set of long values as a bitmap split into 64-bit buckets: each key in a LongLongMap
 * maps to a word whose set bits mark members, so one map entry covers up to 64 neighbouring
 * values. Negative values live in their own buckets, whose keys carry the sign bit and whose bits
 * count away from zero. Long.MIN_VALUE is held in a separate flag because Math.abs cannot negate
 * it. Single-value calls go through a one-entry hit cache and a one-key miss cache, while min/max
 * and the shift/step table used by range queries are computed lazily. Every mutator must therefore
 * reset whichever of these caches its change can outdate.
 */
package nl.ixvodex.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.LongPredicate;

import org.apache.log4j.Logger;

public class LongSet implements CloneableObject, MemorySizeProvider {
    /**
     * Maps a bucket key to a 64-bit word; bit b of a word marks the member getOffset(key) + b *
     * getMultiplier(key). No stored word is zero, because every path that clears a word's last bit
     * removes the entry.
     */
    protected final LongLongMap map;
    /**
     * Counts every member, Long.MIN_VALUE included; the bulk operations keep it up to date from
     * bit counts rather than by recounting.
     */
    private int size = 0;
    /**
     * Long.MIN_VALUE is kept here instead of in map, because Math.abs(Long.MIN_VALUE) stays
     * negative and would give a wrong key.
     */
    private boolean containsMinValue = false;
    /**
     * Holds the most recently found or created bucket. It must be nulled whenever a bucket can be
     * removed, or getEntry could hand back an entry that is no longer in map.
     */
    private transient LongLongMap.Entry lastEntry = null;
    /**
     * Holds the last key looked up and not found; Long.MIN_VALUE means none. As a result, the
     * bucket with that key (values -1 to -63) is never miss-cached. It must be reset whenever a
     * bucket can be created.
     */
    private transient long lastMissingKey = Long.MIN_VALUE;
    /**
     * Cached bounds, valid only while minMaxDirty is false; the starting values are what
     * calculateMinMax gives for an empty set.
     */
    private transient long min = Long.MAX_VALUE;
    private transient long max = Long.MIN_VALUE;
    private transient boolean minMaxDirty = false;
    /**
     * A value of -1 means shifts and steps must be rebuilt before a range query; otherwise it is
     * the number of valid leading slots in both arrays.
     */
    private transient int shiftsAndStepsCount = -1;
    private transient long[] shifts = Clasz.longs.emptyArray();
    private transient long[] steps = Clasz.longs.emptyArray();

    /**
     * Wraps an existing map as is; used by clone, which then sets size and the flag itself.
     */
    private LongSet(LongLongMap map) {
        this.map = map;
    }

    public LongSet() {
        this.map = new LongLongMap();
    }

    /**
     * Sizes the map from the number of places where a value's key differs from the previous
     * value's key. A sorted array therefore yields its distinct bucket count, while an unsorted
     * one may count a bucket more than once. For example, {1, 2, 65} gives keys 0, 0, 1 and a
     * count of 2.
     */
    public LongSet(long... array) {
        // Long.MIN_VALUE is also the key of values -1 to -63, so a leading run of those values is
        // not counted.
        long lastKey = Long.MIN_VALUE;
        int count = 0;
        for (int i = 0; i < array.length; i++) {
            long key = getKey(array[i]);
            if (key != lastKey) {
                lastKey = key;
                count++;
            }
        }
        // Integer division runs first: a count of 6400 gives 6400 / 64 = 100, then 100 / 0.75 =
        // 133.3, truncated to 133, plus 1 gives 134. Small counts fall back to a capacity of 16.
        this.map = new LongLongMap(Math.max((int)(count / 64 / 0.75f) + 1, 16));
        addAll(array);
    }

    public void addAll(final long[] array) {
        for (final long value : array)
            add(value);
    }

    /**
     * Adds the n elements starting at index i; an out-of-range i or n surfaces as an
     * ArrayIndexOutOfBoundsException from the array access.
     */
    public void addAll(final long[] array, final int i, final int n) {
        final int endIndex = i + n;
        for (int index = i; index < endIndex; ++index)
            add(array[index]);
    }

    /**
     * Computes the union word by word: each of the other set's buckets is OR-ed into this set's
     * bucket with the same key, which is created empty when absent.
     */
    public void addAll(LongSet set) {
        int newSize = size;
        for (LongLongMap.Entry setEntry : set.map.entrySet()) {
            long keyMask = setEntry.key;
            LongLongMap.Entry entry = this.map.addEntryIfAbsent(keyMask, 0);
            long setValue = setEntry.value;
            // Counts only the bits that are new to this word. With this word 0b0110 and the other
            // 0b0011, setValue & ~entry.value is 0b0001, so size grows by 1.
            newSize += Long.bitCount(setValue & ~entry.value);
            entry.value |= setValue;
        }
        if (!containsMinValue && set.containsMinValue) {
            containsMinValue = true;
            newSize++;
        }
        size = newSize;
        // New buckets may now exist, so a cached miss could be stale. lastEntry can stay, because
        // no bucket is removed.
        lastMissingKey = Long.MIN_VALUE;
        minMaxDirty = true;
        shiftsAndStepsCount = -1;
    }

    /**
     * Subtracts the other set: clears its bits in matching buckets and drops any bucket left
     * empty. Bucket keys are matched directly between the two maps, and the two sets must be of
     * exactly the same class.
     */
    public void removeAll(LongSet set) {
        Arguments.require.same(getClass(), set.getClass());
        int newSize = size;
        for (LongLongMap.Entry setEntry : set.map.entrySet()) {
            long keyMask = setEntry.key;
            LongLongMap.Entry entry = this.map.getEntry(keyMask);
            if (entry == null)
                continue;
            long setValue = setEntry.value;
            // Size is adjusted by taking off the word's old bit count and adding back its new one.
            newSize -= Long.bitCount(entry.value);
            entry.value &= ~setValue;
            int entrySize = Long.bitCount(entry.value);
            if (entrySize == 0) {
                map.remove(keyMask, Long.MIN_VALUE);
            }
            newSize += entrySize;
        }
        if (containsMinValue && set.containsMinValue) {
            containsMinValue = false;
            newSize--;
        }
        size = newSize;
        // Buckets may have been removed, so the hit cache is dropped.
        lastEntry = null;
        lastMissingKey = Long.MIN_VALUE;
        minMaxDirty = true;
        shiftsAndStepsCount = -1;
    }

    /**
     * Intersects with the other set: keeps in each bucket only the bits also set in the other
     * set's bucket. It removes buckets the other set lacks or that end up empty, going through the
     * iterator so the walk over map stays valid.
     */
    public void remainAll(LongSet set) {
        Arguments.require.same(getClass(), set.getClass());
        int newSize = size;
        Iterator<LongLongMap.Entry> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            LongLongMap.Entry entry = iterator.next();
            long keyMask = entry.key;
            LongLongMap.Entry setEntry = set.map.getEntry(keyMask);
            // The old count is taken off first and added back only for a bucket that survives.
            newSize -= Long.bitCount(entry.value);
            if (setEntry == null) {
                iterator.remove();
                continue;
            }
            long setValue = setEntry.value;
            entry.value &= setValue;
            int entrySize = Long.bitCount(entry.value);
            if (entrySize == 0) {
                iterator.remove();
                continue;
            }
            newSize += entrySize;
        }
        // Long.MIN_VALUE survives only if both sets hold it.
        if (containsMinValue && !set.containsMinValue) {
            containsMinValue = false;
            newSize--;
        }
        size = newSize;
        lastEntry = null;
        lastMissingKey = Long.MIN_VALUE;
        minMaxDirty = true;
        shiftsAndStepsCount = -1;
    }

    /**
     * Removes every member the filter accepts and returns whether any was removed. The filter sees
     * Long.MIN_VALUE first, then the members bucket by bucket in map order.
     */
    public <E extends Throwable> boolean removeAll(LongPredicate<E> filter) throws E {
        if (size == 0)
            return false;
        boolean changed = false;
        int newSize = size;
        if (containsMinValue && filter.test(Long.MIN_VALUE)) {
            containsMinValue = false;
            changed = true;
            newSize--;
        }
        Iterator<LongLongMap.Entry> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            LongLongMap.Entry entry = iterator.next();
            long keyMask = entry.key;
            long offset = getOffset(keyMask);
            long multiplier = getMultiplier(keyMask);
            long value = entry.value;
            // Each pass tests a whole byte of the word and skips 8 bits when it is empty, testing
            // single bits only inside a non-empty byte. from advances inside the inner loop, so
            // the outer loop needs no increment of its own.
            for (int from = 0; from < Long.SIZE; ) {
                long mask = 0xffL << from;
                if ((value & mask) == 0)
                    from += 8;
                else {
                    int to = from + 8;
                    for (; from < to; from++) {
                        long mask2 = 1L << from;
                        if ((value & mask2) != 0) {
                            // offset + from * multiplier rebuilds the member. For example, the
                            // bucket of -70 has offset -64 and multiplier -1, so bit 6 gives -70.
                            if (filter.test(offset + from * multiplier)) {
                                value &= ~mask2;
                                newSize--;
                                changed = true;
                            }
                        }
                    }
                }
            }
            entry.value = value;
            if (value == 0)
                iterator.remove();
        }
        // When nothing matched, the caches are still valid and are left alone.
        if (!changed)
            return false;
        size = newSize;
        lastEntry = null;
        lastMissingKey = Long.MIN_VALUE;
        minMaxDirty = true;
        shiftsAndStepsCount = -1;
        return true;
    }

    public LongSet(int capacity, float loadFactor) {
        map = new LongLongMap(capacity, loadFactor);
    }

    public LongSet(int capacity) {
        map = new LongLongMap(capacity);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Uses the cached getEntry, so repeated lookups in one bucket, or of one missing bucket, skip
     * the map.
     */
    public boolean contains(final long value) {
        if (value == Long.MIN_VALUE && containsMinValue)
            return true;
        final long key = getKey(value);
        final LongLongMap.Entry entry = getEntry(key);
        if (entry == null)
            return false;
        // Dividing by the multiplier makes a negative value positive before the bit index is
        // taken: -70 / -1 = 70, and 70 % 64 = 6.
        final long bitIdx = getBitIndex(value / getMultiplier(key));
        return (entry.value & (1L << (int) bitIdx)) != 0;
    }

    /**
     * The positive value 130 maps to key 2, while -130 maps to the sign bit OR 2, so a value and
     * its negation share a number but not a bucket.
     */
    protected long getKey(long value) {
        if (value >= 0)
            return value >> 6; // value / 64
        return 0x8000000000000000L | Math.abs(value) >> 6; // sign bit marks keys of negative values
    }

    /**
     * The result is always 0 to 63; even Math.abs(Long.MIN_VALUE), which stays negative, leaves a
     * remainder of 0.
     */
    private static long getBitIndex(long value) {
        return Math.abs(value) % 64L;
    }

    /**
     * Reverses the bucket part of getKey: key 2 gives 128, and the sign-bit key with low part 2
     * gives -128. Bit b then lies b steps from this offset in the direction of getMultiplier.
     */
    protected long getOffset(long key) {
        return (key & 0x8000000000000000L) == 0 ? (key & 0x7fffffffffffffffL) * 64 : -(key & 0x7fffffffffffffffL) * 64;
    }

    /**
     * Negative buckets count bits away from zero, so -128 is bit 0 and -129 is bit 1 of the same
     * bucket.
     */
    protected long getMultiplier(long key) {
        return (key & 0x8000000000000000L) == 0 ? 1L : -1L;
    }

    /**
     * Always 0 here. Together with the multiplier magnitude of 1, it makes every bucket contribute
     * the same pair (shift 0, step 1) to calculateShiftsAndSteps.
     */
    protected long getShift(long key) {
        return 0L;
    }

    public boolean add(long value) {
        // Long.MIN_VALUE is not stored in map, so adding it leaves the shift/step table valid.
        if (value == Long.MIN_VALUE) {
            if (containsMinValue)
                return false;
            containsMinValue = true;
            size++;
            minMaxDirty = true;
            return true;
        }
        final long key = getKey(value);
        final long bitIdx = getBitIndex(value / getMultiplier(key));
        // Creates an empty bucket when needed; the bit set just below keeps the rule that no word
        // is zero.
        final LongLongMap.Entry entry = addEntryIfAbsent(key);
        long entryValue = entry.value;
        if ((entryValue & (1L << (int) bitIdx)) != 0)
            return false;

        entry.value = entryValue | (1L << (int) bitIdx);
        size++;
        minMaxDirty = true;
        shiftsAndStepsCount = -1;
        return true;
    }

    /**
     * Works like add, but reports a member that is already present by throwing DuplicateException
     * instead of returning false.
     */
    public void extend(long value) throws DuplicateException {
        if (add(value))
            return;
        throw new DuplicateException(null, value, value);
    }

    /**
     * Checks the hit cache first, then the miss cache, and only then map. A miss is remembered,
     * and a hit replaces lastEntry.
     */
    private LongLongMap.Entry getEntry(long key) {
        LongLongMap.Entry entry = lastEntry;
        if (entry != null && entry.key == key)
            return entry;
        long lastMissingKey = this.lastMissingKey;
        if (lastMissingKey != Long.MIN_VALUE && lastMissingKey == key)
            return null;
        entry = map.getEntry(key);
        if (entry == null) {
            this.lastMissingKey = key;
            return null;
        }
        lastEntry = entry;
        return entry;
    }

    /**
     * The bucket exists afterwards, so the remembered miss is cleared in case it was this key.
     */
    private LongLongMap.Entry addEntryIfAbsent(long key) {
        LongLongMap.Entry entry = lastEntry;
        if (entry != null && entry.key == key)
            return entry;
        entry = map.addEntryIfAbsent(key, 0L);
        lastMissingKey = Long.MIN_VALUE;
        lastEntry = entry;
        return entry;
    }

    public boolean remove(long value) {
        if (value == Long.MIN_VALUE) {
            if (!containsMinValue)
                return false;
            containsMinValue = false;
            size--;
            minMaxDirty = true;
            return true;
        }
        final long key = getKey(value);
        final LongLongMap.Entry entry = getEntry(key);
        if (entry == null)
            return false;
        final long bitIdx = getBitIndex(value / getMultiplier(key));
        long entryValue = entry.value;
        if ((entryValue & (1L << (int) bitIdx)) == 0)
            return false;
        size--;
        minMaxDirty = true;
        shiftsAndStepsCount = -1;
        entryValue = (entryValue & ~(1L << (int) bitIdx));
        // Clearing the last bit removes the bucket and drops the hit cache, which would otherwise
        // still point at it; lastMissingKey needs no change.
        if (entryValue == 0) {
            map.remove(key, Long.MIN_VALUE); // don't retrieve the entry again
            lastEntry = null;
        }
        else entry.value = entryValue;
        return true;
    }

    /**
     * Resets every cache along with the contents, since nothing cached about the old buckets can
     * still hold.
     */
    public void clear() {
        map.clear();
        size = 0;
        containsMinValue = false;
        minMaxDirty = true;
        shiftsAndStepsCount = -1;
        lastEntry = null;
        lastMissingKey = Long.MIN_VALUE;
    }

    @Override
    public LongSet clone() {
        // The clone starts with fresh hit and miss caches and an uncomputed shift/step table from
        // the field initializers; its min and max are recomputed on first use.
        LongSet result = new LongSet(map.clone());
        result.size = size;
        result.containsMinValue = containsMinValue;
        result.minMaxDirty = true;
        return result;
    }

    /**
     * Members come out in map bucket order, not sorted, with Long.MIN_VALUE first. Within a
     * bucket, a positive key yields ascending values and a negative key descending ones.
     */
    public long[] toArray() {
        if (size == 0)
            return Clasz.longs.emptyArray();
        long[] result = new long[size];
        int i = 0;
        if (containsMinValue)
            result[i++] = Long.MIN_VALUE;
        for (LongLongMap.Entry entry : map.entrySet()) {
            long key = entry.key;
            long value = getOffset(key);  // optimization, initial offset is the same for the whole bucket
            long multiplier = getMultiplier(key);
            long bucketValue = entry.value;
            for (int from = 0; from < 64; ) { // search through the bucket in different bytes
                long mask = 0xffL << from;
                if ((bucketValue & mask) == 0) {
                    from += 8;
                    continue;
                }
                int to = from + 8;
                for (; from < to; from++) {
                    long mask2 = 1L << from;
                    if ((bucketValue & mask2) != 0) {
                        // Grows the array if more bits are found than size promised.
                        if (i == result.length)
                            result = Clasz.longs.ensureCapacity(result, i + 1);
                        result[i++] = value + from * multiplier;
                    }
                }
            }
        }
        // If the number of members found differs from size, an error is logged, the array is
        // trimmed to what was found, and size is corrected to match.
        if (i != result.length) {
            if (i == size)
                log.error("LongSet concurrent modification exception" + Thread.currentThread().getName());
            else
                log.error("LongSet.size()" + size + " incorrect " + i + Thread.currentThread().getName());
            result = Clasz.longs.resizeArray(result, i);
            size = i;
        }
        assert i == result.length;
        return result;
    }

    /**
     * Visits members in the same order as toArray, without building an array.
     */
    public <E extends Throwable> void forEach(LongConsumer<E> consumer) throws E {
        if (size == 0)
            return;
        if (containsMinValue)
            consumer.accept(Long.MIN_VALUE);
        for (LongLongMap.Entry entry : map.entrySet()) {
            long key = entry.key;
            long value = getOffset(key);  // optimization, initial offset is the same for the whole bucket
            long multiplier = getMultiplier(key);
            long bucketValue = entry.value;
            for (int from = 0; from < 64; ) { // search through the bucket in different bytes
                long mask = 0xffL << from;
                if ((bucketValue & mask) == 0) {
                    from += 8;
                    continue;
                }
                int to = from + 8;
                for (; from < to; from++) {
                    long mask2 = 1L << from;
                    if ((bucketValue & mask2) != 0) {
                        consumer.accept(value + from * multiplier);
                    }
                }
            }
        }
    }

    /**
     * Hands members to the consumer in groups of chunkSize, in toArray order. The same array is
     * refilled for every full chunk, so a consumer that keeps it will see it overwritten; only the
     * last partial chunk goes through resizeArray. chunkSize must be at least 1, or the first
     * write fails.
     */
    public <E extends Throwable> void forEachChunk(int chunkSize, Consumer<long[], E> consumer) throws E {
        if (size == 0)
            return;
        long[] chunk = new long[chunkSize];
        int index = 0;
        if (containsMinValue) {
            chunk[index++] = Long.MIN_VALUE;
            if (index >= chunk.length) {
                consumer.accept(chunk);
                index = 0;
            }
        }
        for (LongLongMap.Entry entry : map.entrySet()) {
            long key = entry.key;
            long value = getOffset(key);  // optimization, initial offset is the same for the whole bucket
            long multiplier = getMultiplier(key);
            long bucketValue = entry.value;
            for (int from = 0; from < 64; ) { // search through the bucket in different bytes
                long mask = 0xffL << from;
                if ((bucketValue & mask) == 0) {
                    from += 8;
                    continue;
                }
                int to = from + 8;
                for (; from < to; from++) {
                    long mask2 = 1L << from;
                    if ((bucketValue & mask2) != 0) {
                        chunk[index++] = value + from * multiplier;
                        if (index >= chunk.length) {
                            consumer.accept(chunk);
                            index = 0;
                        }
                    }
                }
            }
        }
        // An index of 0 here means the members filled whole chunks exactly, so nothing is left to
        // pass on.
        if (index == 0)
            return;
        consumer.accept(Clasz.longs.resizeArray(chunk, index));
    }

    /**
     * After any change the value is recomputed by a full scan, then served from the cache until
     * the next change.
     */
    public long getMin() {
        if (minMaxDirty)
            calculateMinMax();
        return min;
    }

    public long getMax() {
        if (minMaxDirty)
            calculateMinMax();
        return max;
    }

    /**
     * An empty set leaves min at Long.MAX_VALUE and max at Long.MIN_VALUE.
     */
    private void calculateMinMax() {
        minMaxDirty = false;
        if (map.isEmpty()) {
            min = containsMinValue ? Long.MIN_VALUE : Long.MAX_VALUE;
            max = Long.MIN_VALUE;
            return;
        }
        Long localMin = Long.MAX_VALUE;
        Long localMax = Long.MIN_VALUE;
        for (LongLongMap.Entry entry : map.entrySet()) {
            long key = entry.key;
            long bucketOffset = getOffset(key);  // optimization, initial offset is the same for the whole bucket
            long multiplier = getMultiplier(key);
            long bucketValue = entry.value;
            for (int from = 0; from < 64; ) { // search through the bucket in different bytes
                long mask = 0xffL << from;
                if ((bucketValue & mask) == 0) {
                    from += 8;
                    continue;
                }
                int to = from + 8;
                for (; from < to; from++) {
                    long mask2 = 1L << from;
                    if ((bucketValue & mask2) != 0) {
                        long e = bucketOffset + from * multiplier;
                        if (e < localMin)
                            localMin = e;
                        if (e > localMax)
                            localMax = e;
                    }
                }
            }
        }
        // Long.MIN_VALUE never affects max: whenever there are other members, it lies below them
        // all.
        min = containsMinValue ? Long.MIN_VALUE : localMin;
        max = localMax;
    }

    /**
     * Gathers the distinct (shift, step) pairs of all buckets, as judged by Box equality, into
     * shifts and steps; range queries then walk one arithmetic progression per pair. The arrays
     * only grow, so shiftsAndStepsCount, not their length, marks the valid entries.
     */
    private void calculateShiftsAndSteps() {
        if (map.isEmpty()) {
            shiftsAndStepsCount = 0;
            return;
        }
        Set<Box> set = new HashSet<Box>();
        int count = 0;
        for (LongLongMap.Entry entry : map.entrySet()) {
            long key = entry.key;
            long multiplier0 = getMultiplier(key);
            long step = Math.abs(multiplier0);
            long shift = getShift(key);
            // For a negative bucket with a step above 1, the shift is measured from the other
            // side. With the hooks defined here the step is always 1, so this branch is not taken.
            if (multiplier0 < 0 && step != 1 && shift != 0)
                shift = step - shift;
            Box box = new Box(shift, step);
            if (!set.add(box))
                continue;
            shifts = Clasz.longs.ensureCapacity(shifts, count + 1);
            steps = Clasz.longs.ensureCapacity(steps, count + 1);
            shifts[count] = shift;
            steps[count] = step;
            count++;
        }
        shiftsAndStepsCount = count;
    }

    @Override
    public long getMemorySize() {
        // Adds the map's reported size to this object's shallow size, as given by clasz.
        return clasz.getShallowMemorySize() + map.getMemorySize();
    }

    /**
     * Removes and returns some member: Long.MIN_VALUE first if present, else the lowest set bit of
     * whichever bucket getAnyEntry gives. When the set is empty it returns ifEmpty, which a caller
     * cannot tell apart from a member with the same value.
     */
    public long poll(long ifEmpty) {
        if (containsMinValue) {
            containsMinValue = false;
            size--;
            minMaxDirty = true;
            return Long.MIN_VALUE;
        }
        final LongLongMap.Entry entry = map.getAnyEntry();
        if (entry == null)
            return ifEmpty;
        long key = entry.key;
        long value = getOffset(key);  // optimization, initial offset is the same for the whole bucket
        long multiplier = getMultiplier(key);
        long bucketValue = entry.value;
        for (int from = 0; from < 64; ) { // search through the bucket in different bytes
            long mask = 0xffL << from;
            if ((bucketValue & mask) == 0) {
                from += 8;
                continue;
            }
            int to = from + 8;
            for (; from < to; from++) {
                long mask2 = 1L << from;
                if ((bucketValue & mask2) != 0) {
                    long item = value + from * multiplier;
                    // remove takes care of the size, the caches and the empty-bucket bookkeeping.
                    remove(item);
                    return item;
                }
            }
        }
        return ifEmpty;
    }

    private static final Logger log = Logger.getLogger(LongSet.class);

    public long[] toSortedArray() {
        long[] array = toArray();
        Arrays.sort(array);
        assert LongArrayUtils.isAscending(array);
        return array;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        return equals((LongSet) obj);
    }

    @Override
    public int hashCode() {
        // Sums the per-bucket hashes, so the result does not depend on map iteration order; this
        // matches equals, which compares the maps as a whole.
        int hash = containsMinValue ? 1 : 0;
        for (LongLongMap.Entry entry : map.entrySet())
            hash += Long.hashCode(entry.key) ^ Long.hashCode(entry.value);
        return hash;
    }

    /**
     * size is not compared, because equal maps and equal flags already imply equal sizes.
     */
    public boolean equals(LongSet other) {
        if (containsMinValue != other.containsMinValue)
            return false;
        return map.equals(other.map);
    }

    /**
     * Tests candidates rather than members: for each (shift, step) pair it walks t from
     * DateUtils.ceilTime(min, shift, step) up to max in step increments, checks t's bit, and stops
     * at the first hit. With a step of 1 this visits every number in the walk, so the time taken
     * grows with the width of the range, not with size.
     */
    public boolean containsAnyInRange(long min, long max) {
        // Long.MIN_VALUE sits outside map and can only fall inside a range that starts there.
        if (min == Long.MIN_VALUE && containsMinValue)
            return true;
        if (shiftsAndStepsCount == -1)
            calculateShiftsAndSteps();

        long lastKey = 0;
        long lastMultiplier = Long.MIN_VALUE;
        LongLongMap.Entry lastEntry = null;
        int count = shiftsAndStepsCount;
        for (int i = 0; i < count; i++) {
            long shift = shifts[i];
            long step = steps[i];
            for (long t = DateUtils.ceilTime(min, shift, step); t <= max; t += step) {
                long key = getKey(t);
                // The i == 0 test keeps the first pair from trusting lastKey's starting value of
                // 0, which is itself a real bucket key. Lookups go to map directly and leave the
                // getEntry caches untouched.
                if (i == 0 || key != lastKey) {
                    lastKey = key;
                    lastEntry = map.getEntry(key);
                    lastMultiplier = getMultiplier(key);
                }
                if (lastEntry == null)
                    continue;
                long value = t / lastMultiplier;
                long bitIdx = getBitIndex(value);
                if ((lastEntry.value & (1L << (int) bitIdx)) != 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Counts the members in the range with the same candidate walk as containsAnyInRange, but
     * without stopping early.
     */
    public int count(long min, long max) {
        int result = 0;
        if (min == Long.MIN_VALUE && containsMinValue) {
            result++;
        }
        if (shiftsAndStepsCount == -1)
            calculateShiftsAndSteps();

        long lastKey = 0;
        long lastMultiplier = Long.MIN_VALUE;
        LongLongMap.Entry lastEntry = null;
        int count = shiftsAndStepsCount;
        for (int i = 0; i < count; i++) {
            long shift = shifts[i];
            long step = steps[i];
            for (long t = DateUtils.ceilTime(min, shift, step); t <= max; t += step) {
                long key = getKey(t);
                if (i == 0 || key != lastKey) {
                    lastKey = key;
                    lastEntry = map.getEntry(key);
                    lastMultiplier = getMultiplier(key);
                }
                if (lastEntry == null)
                    continue;
                long value = t / lastMultiplier;
                long bitIdx = getBitIndex(value);
                if ((lastEntry.value & (1L << (int) bitIdx)) != 0)
                    result++;
            }
        }
        return result;
    }

    /**
     * Writes the members in the range into a, starting at index 0 in walk order, and returns how
     * many were written. The array a must have room for all of them, since only the array access
     * itself bounds the writes.
     */
    public int copyTo(long min, long max, long[] a) {
        int index = 0;
        if (min == Long.MIN_VALUE && containsMinValue) {
            a[index++] = Long.MIN_VALUE;
        }
        if (shiftsAndStepsCount == -1)
            calculateShiftsAndSteps();

        long lastKey = 0;
        long lastMultiplier = Long.MIN_VALUE;
        long lastOffset = Long.MIN_VALUE;
        LongLongMap.Entry lastEntry = null;
        int count = shiftsAndStepsCount;
        for (int i = 0; i < count; i++) {
            long shift = shifts[i];
            long step = steps[i];
            for (long t = DateUtils.ceilTime(min, shift, step); t <= max; t += step) {
                long key = getKey(t);
                if (i == 0 || key != lastKey) {
                    lastKey = key;
                    lastEntry = map.getEntry(key);
                    lastMultiplier = getMultiplier(key);
                    lastOffset = getOffset(key);
                }
                if (lastEntry == null)
                    continue;
                long value = t / lastMultiplier;
                long bitIdx = getBitIndex(value);
                if ((lastEntry.value & (1L << (int) bitIdx)) != 0)
                    a[index++] = lastOffset + bitIdx * lastMultiplier;
            }
        }
        return index;
    }

    /**
     * Returns the number of non-empty 64-bit buckets, not the number of members.
     */
    public int getBucketCount() {
        return map.size();
    }

    @Override
    public String toString() {
        // Lists the members, in toArray order, only for sets of at most five.
        if (size == 0)
            return "empty";
        if (size > 5)
            return "size=" + size;
        return TextUtils.join(LongArrayUtils.box(toArray()), ' ');
    }

    public static final Clasz<LongSet> clasz = Clasz.get(LongSet[]::new);
}
