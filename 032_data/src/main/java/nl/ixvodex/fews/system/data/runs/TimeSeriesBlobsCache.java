/*
 * Keeps a growable list of saved blobs, each paired with a sub blob index, and a running estimate
 * of the memory they hold. add appends an entry and adds its estimate. remove subtracts the
 * estimate and leaves a null hole, and compact later closes the holes in order. Sub blob indices
 * are stored as shorts and read back unsigned, with 65535 meaning every loaded sub blob. The
 * public constructor also creates a nested cache reachable through getKeepBlobsCache, while
 * duplicate makes a trimmed copy without one.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Duplicable;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ShortArrayUtils;

public final class TimeSeriesBlobsCache implements Duplicable<TimeSeriesBlobsCache> {
    private static final Clasz<TimeSeriesBlobsCache> clasz = Clasz.get(TimeSeriesBlobsCache.class);
    /**
     * Estimated footprint of an instance with no entries; it is the starting value and the value
     * clear resets to.
     */
    private static final long EMPTY_MEMORY_SIZE =
            clasz.getShallowMemorySize() +
                    MemorySizeUtils.getShallowSizeOfObjectArray(0) +// blobs
                    MemorySizeUtils.getSizeOfPrimitiveArray(Short.BYTES, 0); // subBlobIndices
    /**
     * Per-entry cost of one slot in each of the two arrays: a reference plus a short.
     */
    private static final long ELEMENT_SIZE =
            MemorySizeUtils.REFERENCE_SIZE + Short.BYTES;  // subBlobIndices

    private final TimeSeriesBlobsCache keepBlobsCache;  // null for nested and duplicated caches
    private TimeSeriesBlob[] blobs;
    private short[] subBlobIndices;  // -1 for all blobs loaded
    private int capacity;
    private int size;
    private long memorySize;

    public TimeSeriesBlobsCache(int initialCapacity) {
        this(initialCapacity, new TimeSeriesBlobsCache(10, null));
    }

    private TimeSeriesBlobsCache(int initialCapacity, TimeSeriesBlobsCache keepBlobsCache) {
        this.keepBlobsCache = keepBlobsCache;
        this.capacity = initialCapacity;
        this.size = 0;
        this.blobs = TimeSeriesBlob.clasz.newArray(initialCapacity);
        this.subBlobIndices = new short[initialCapacity];
        this.memorySize = EMPTY_MEMORY_SIZE;
    }

    private TimeSeriesBlobsCache(TimeSeriesBlob[] blobs, short[] subBlobIndices, long memorySize) {
        this.keepBlobsCache = null;
        this.blobs = blobs;
        this.subBlobIndices = subBlobIndices;
        this.size = blobs.length;
        this.capacity = this.size;
        this.memorySize = memorySize;
    }

    /**
     * The index must fit an unsigned short; it is stored narrowed, so 65535 is kept as -1 and
     * restored by the 0xFFFF mask on read.
     */
    void add(TimeSeriesBlob blob, int subBlobIndex, AutoLock lock) {
        Arguments.require
                .inRange(0, 65535, subBlobIndex)
                .notNullAnd(TimeSeriesBlob::isSaved, blob);

        ensureCapacity(size + 1);
        blobs[size] = blob;
        subBlobIndices[size] = (short) subBlobIndex;
        memorySize += getMemorySize(blob, subBlobIndex, lock);
        size++;
    }

    /**
     * Estimate for one entry: its slots, holder and blob shallow size, plus either all loaded sub
     * blobs (index 65535) or only the given one; remove subtracts using this same formula.
     */
    private static long getMemorySize(TimeSeriesBlob blob, final int subBlobIndex, AutoLock lock) {
        assert 0 <= subBlobIndex && subBlobIndex <= 65535;
        return ELEMENT_SIZE +
                TimeSeriesBlobsImpl.BLOB_REFERENCE_MEM_SIZE +         // holder
                TimeSeriesBlob.clasz.getShallowMemorySize() +
                blob.getAdditionalLoadShallowMemorySize() +
                (subBlobIndex == 65535 ? blob.getLoadedSubBlobsMemorySize() : // 65535 = all sub blobs
                        blob.getLoadedSubBlobMemorySize(subBlobIndex, lock));
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    /**
     * May return null for an entry that was removed but not yet compacted; unlike getSubBlobIndex,
     * the index is not checked against size.
     */
    TimeSeriesBlob getBlob(int blobIndex) {
        return blobs[blobIndex];
    }

    int getSubBlobIndex(int blobIndex) {
        Arguments.require.validListIndex(size, blobIndex);
        return subBlobIndices[blobIndex] & 0xFFFF; // unsigned short
    }

    public long getMemorySize() {
        return memorySize;
    }

    /**
     * Keeps both arrays and their capacity; only the blob references are cleared.
     */
    void clear() {
        Arrays.fill(blobs, 0, size, null);
        size = 0;
        memorySize = EMPTY_MEMORY_SIZE;
    }

    public long getShallowMemorySize() {
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.getShallowSizeOf(blobs) +
                MemorySizeUtils.sizeOf(subBlobIndices);
    }

    /**
     * Grows to 1.5 times the need plus one, e.g. 11 gives 17; if that overflows below minCapacity,
     * exactly minCapacity is used.
     */
    private void ensureCapacity(int minCapacity) {
        if (capacity >= minCapacity)
            return;
        int newCapacity = minCapacity * 3 / 2 + 1;
        if (newCapacity < minCapacity)
            newCapacity = minCapacity;
        blobs = TimeSeriesBlob.clasz.resizeArray(blobs, newCapacity);
        subBlobIndices = ShortArrayUtils.resize(subBlobIndices, newCapacity);
        capacity = newCapacity;
    }

    /**
     * Compact cache
     */
    public void compact() {
        // Moves the remaining entries forward in order over holes left by remove, then nulls the
        // freed tail; memorySize is left alone because remove already subtracted it.
        int s = 0;
        final TimeSeriesBlob[] blobs = this.blobs;
        final short[] subBlobIndices = this.subBlobIndices;
        for (int i = 0, n = this.size; i < n; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob != null) {
                if (i != s) {
                    blobs[s] = blob;
                    subBlobIndices[s] = subBlobIndices[i];
                }
                s++;
            }
        }
        Arrays.fill(blobs, s, this.size, null);
        this.size = s;
        assert this.size > 0 || this.memorySize == EMPTY_MEMORY_SIZE;
    }

    /**
     * Leaves a null hole without shrinking size; compact must run to drop it.
     */
    public void remove(int index, AutoLock lock) {
        Arguments.require.validListIndex(size, index);
        memorySize -= getMemorySize(blobs[index], subBlobIndices[index] & 0xFFFF, lock); // 0xFFFF=unsigned-short
        blobs[index] = null;
    }

    @Override
    public TimeSeriesBlobsCache duplicate() {
        // The copy is trimmed to size, keeps any null holes and the memory total, and has no
        // keep-blobs cache.
        return new TimeSeriesBlobsCache(
                TimeSeriesBlob.clasz.copyOfArrayRange(blobs, 0, size),
                Clasz.shorts.copyOfArrayRange(subBlobIndices, 0, size),
                memorySize);
    }

    TimeSeriesBlobsCache getKeepBlobsCache() {
        return keepBlobsCache;
    }
}
