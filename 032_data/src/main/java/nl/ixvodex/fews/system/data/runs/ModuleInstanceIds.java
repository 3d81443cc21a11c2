package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntValueMap;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;

/**
 * Maintains a map from moduleInstanceId to its index.
 * Using this class as an intermediate to obtaining a moduleInstanceId index
 * ensures that all unique moduleInstanceIds get the same index.
 */
final class ModuleInstanceIds implements MemorySizeProvider {

    private int size;
    private String[] elements;
    private byte[] timeSeriesTypeFlags;

    /**
     * Entries are moduleInstanceId -> elementIndex
     */
    @Nullable
    private IntValueMap<String> map = null;

    /**
     * The map capacity is initialSize / 0.75 rounded up, so 100 gives 134 and initialSize ids fill
     * at most three quarters of it.
     */
    ModuleInstanceIds(final int initialSize) {
        this.elements = Clasz.strings.newArray(initialSize);
        this.timeSeriesTypeFlags = Clasz.bytes.newArray(initialSize);
        this.map = new IntValueMap<String>(MathUtils.ceil(initialSize / 0.75));
        this.size = 0;
    }

    /**
     * Gets index for moduleInstanceId. Unlike {@link #internIndexOf(String, TimeSeriesType)}, returns -1 of moduleInstanceId is not present.
     *
     * @param moduleInstanceId moduleInstanceId to obtain the index of.
     * @return element index of moduleInstanceId
     */
    int indexOf(final String moduleInstanceId) {
        assert moduleInstanceId != null;
        return map.get(moduleInstanceId, -1);
    }

    /**
     * Gets moduleInstanceId with specified index.
     *
     * @param index index to obtain the moduleInstanceId of. Must be less than {@link #size()}.
     * @return moduleInstanceId with specified index.
     * @throws IndexOutOfBoundsException if index >= size
     */
    String get(final int index) {
        // A negative index is not checked here and fails at the array access instead.
        if (index >= size) throw new IndexOutOfBoundsException("index " + index + " >= size " + size);
        return elements[index];
    }

    /**
     * Gets or assigns index for moduleInstanceId. If moduleInstanceId is new, assigns next available index to it.
     *
     * @param id moduleInstanceId to obtain the index of.
     * @param timeSeriesType type that is flagged as present for the moduleInstanceId
     * @return element index of  moduleInstanceId
     */
    int internIndexOf(final String id, final TimeSeriesType timeSeriesType) {
        assert id != null;
        // Offers size as the new index. It returns the existing index, or -1 when id was just
        // inserted under index size.
        int index = map.putIfAbsent(id, size, -1);
        if (index != -1) {
            // The flags are one byte per id, so only type ids 0 to 7 keep their bit after the
            // narrowing |=.
            timeSeriesTypeFlags[index] |= 1 << timeSeriesType.getIntId();
            return index;
        }
        // The map already points at index size, so both arrays must grow before the store. They
        // always grow together, keeping their lengths equal.
        if (size == this.elements.length) ensureCapacity(size + 1);
        this.elements[size] = id;
        timeSeriesTypeFlags[size] |= 1 << timeSeriesType.getIntId();
        return size++;
    }

    boolean containsType(final int moduleInstanceIdIndex, final TimeSeriesType timeSeriesType) {
        // 0xff widens the byte without sign extension, so bit 7 tests like the others.
        return (timeSeriesTypeFlags[moduleInstanceIdIndex] & 0xff & (1 << timeSeriesType.getIntId())) != 0;
    }

    int size() {
        return size;
    }

    private void ensureCapacity(final int capacity) {
        elements = Clasz.strings.ensureCapacity(elements, capacity);
        timeSeriesTypeFlags = Clasz.bytes.ensureCapacity(timeSeriesTypeFlags, capacity);
    }

    long getShallowMemorySize() {
        return
                Clasz.strings.getShallowMemorySize() // this
                        + (map != null ? map.getShallowMemUsage() : 0) // map
                        + MemorySizeUtils.getShallowSizeOf(elements);  // ids array
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long size = getShallowMemorySize();
        for (String id : elements) size += MemorySizeUtils.sizeOf(id);
        return size;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        return other instanceof ModuleInstanceIds && fastEquals((ModuleInstanceIds) other);
    }

    private boolean fastEquals(@Nullable final ModuleInstanceIds that) {
        if (this == that) return true;
        if (that == null) return false;
        // Unequal hashes reject the pair before the element comparison.
        if (this.hashCode() != that.hashCode()) return false;
        return ObjectArrayUtils.equals(this.elements, 0, this.size, that.elements, 0, that.size);
    }

    @Override
    public int hashCode() {
        // Covers only the first size ids. Flags and spare capacity take no part in equals or the
        // hash.
        return 31 * this.size + ObjectArrayUtils.hashCode(this.elements, 0, this.size);
    }
}
