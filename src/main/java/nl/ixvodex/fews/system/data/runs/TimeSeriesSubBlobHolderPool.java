/*
 * Holds a stack of sub-blob holders, each a pair made of a short load-counter array and a byte[][]
 * array, both of length subBlobCount. The constructor and ensureAtLeastOne keep at least one entry
 * available. add pushes a fresh pair, getLastLoadCounters and getLastBytes peek at the top, and
 * removeLast pops it. getMemorySize estimates the pool's footprint without the sub-blob contents.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ShortArrayUtils;

@SuppressWarnings("ArrayEquality")
class TimeSeriesSubBlobHolderPool implements MemorySizeProvider {


    public static final Clasz<TimeSeriesSubBlobHolderPool> clasz = Clasz.get(TimeSeriesSubBlobHolderPool.class);
    private final int subBlobCount;
    private int size = 0;

    /**
     * Parallel arrays indexed together: slot i of loadCounters and bytes belong to the same
     * holder, and only slots below size are in use.
     */
    private short[][] loadCounters = new short[1][];
    private byte[][][] bytes = new byte[1][][];

    TimeSeriesSubBlobHolderPool(final int subBlobCount) {
        // Only pools for more than one sub blob are expected, which the assert checks when
        // assertions are enabled.
        assert subBlobCount > 1;
        
        this.subBlobCount = subBlobCount;
        this.ensureAtLeastOne();
    }

    public void ensureAtLeastOne() {
        if (size > 0) return;
        this.add(new short[subBlobCount], new byte[subBlobCount][]);
    }

    public void add(final short[] subBlobLoadCounters, final byte[][] subBlobBytes) {
        // Only unused holders may be added: every counter must be zero and every byte slot null,
        // checked by assert only.
        assert ShortArrayUtils.count(subBlobLoadCounters, (short) 0) == subBlobCount;
        assert ObjectArrayUtils.countNull(subBlobBytes, 0, subBlobBytes.length) == subBlobCount;
        
        // Both arrays are grown together so slot size exists in each before the pair is stored.
        ensureCapacity(size + 1);
        
        loadCounters[size] = subBlobLoadCounters;
        bytes[size] = subBlobBytes;
        size++;
    }

    public void ensureCapacity(int minCapacity) {
        loadCounters = Clasz.shortArrays.ensureCapacity(loadCounters, minCapacity);
        bytes = Clasz.jaggedByteArrays.ensureCapacity(bytes, minCapacity);
    }

    /**
     * Requires size > 0; after removeLast empties the pool, ensureAtLeastOne must run before
     * peeking again.
     */
    short[] getLastLoadCounters() {
        return loadCounters[size - 1];
    }

    byte[][] getLastBytes() {
        return bytes[size - 1];
    }

    void removeLast() {
        assert size > 0;
        size--;
        // The popped slots are nulled so the stack keeps no reference to the removed arrays.
        loadCounters[size] = null;
        bytes[size] = null;
    }

    public int getSubBlobCount() {
        return subBlobCount;
    }

    @Override
    public long getMemorySize() {
        // Each held entry is counted as a short array of subBlobCount elements at 2 bytes each
        // plus an object array of subBlobCount references. The byte arrays those references point
        // to are not included.
        return clasz.getShallowMemorySize() +
            MemorySizeUtils.getShallowSizeOf(loadCounters) +
            MemorySizeUtils.getShallowSizeOf(bytes) +
            size * MemorySizeUtils.getSizeOfPrimitiveArray(subBlobCount, 2) + // loadCounters[][]
            size * MemorySizeUtils.getShallowSizeOfObjectArray(subBlobCount); // bytes[][] not the bytes themselves
    }
}
