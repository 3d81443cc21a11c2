/*
 * Keeps a stack of pairs of parallel arrays: a short[] of load counters and a byte[][] of sub-blob
 * bytes, each subBlobCount long. add pushes a pair that must be all zeros and all nulls.
 * getLastLoadCounters and getLastBytes peek at the top pair, and removeLast pops it. The
 * constructor leaves one pair in place, and ensureAtLeastOne restores one after removeLast has
 * emptied the pool.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ShortArrayUtils;

final class TimeSeriesSubBlobHolderPool implements MemorySizeProvider {
    private static final Clasz<TimeSeriesSubBlobHolderPool> clasz = Clasz.get(TimeSeriesSubBlobHolderPool.class);

    private final int subBlobCount;

    private int size = 0;

    /**
     * Both slot arrays start with capacity 1 and grow together through ensureCapacity; size counts
     * the filled slots.
     */
    private short[][] loadCounters = new short[1][];
    private byte[][][] bytes = new byte[1][][];

    TimeSeriesSubBlobHolderPool(int subBlobCount) {
        assert subBlobCount > 1;
        this.subBlobCount = subBlobCount;
        ensureAtLeastOne();
    }

    void ensureAtLeastOne() {
        if (size > 0) return;
        add(new short[subBlobCount], new byte[subBlobCount][]);
    }

    public void add(short[] loadCounters, byte[][] bytes) {
        assert ShortArrayUtils.count(loadCounters, (short)0) == subBlobCount;
        assert ObjectArrayUtils.countNull(bytes, 0, bytes.length) == subBlobCount;

        ensureCapacity(size + 1);
        this.loadCounters[size] = loadCounters;
        this.bytes[size] = bytes;
        size++;
    }

    private void ensureCapacity(int capacity) {
        loadCounters = Clasz.shortArrays.ensureCapacity(loadCounters, capacity);
        bytes = Clasz.jaggedByteArrays.ensureCapacity(bytes, capacity);
    }

    /**
     * Requires size > 0; on an empty pool the index -1 throws ArrayIndexOutOfBoundsException.
     */
    short[] getLastLoadCounters() {
        return loadCounters[size -1];
    }

    byte[][] getLastBytes() {
        return bytes[size -1];
    }

    /**
     * Clearing the freed slot drops the pool's references to the popped arrays.
     */
    void removeLast() {
        assert size > 0;
        size--;
        loadCounters[size] = null;
        bytes[size] = null;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long size = clasz.getShallowMemorySize();
        size += MemorySizeUtils.getShallowSizeOf(loadCounters);
        size += MemorySizeUtils.getShallowSizeOf(bytes);
        size += this.size * MemorySizeUtils.getSizeOfPrimitiveArray(subBlobCount, Short.BYTES);
        size += this.size * MemorySizeUtils.getShallowSizeOfObjectArray(subBlobCount);
        return size;
    }
}
