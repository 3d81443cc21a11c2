/*
 * Holds a fixed array of at least two module instance descriptors and answers membership and
 * overlap queries using the smallest and largest descriptor index found at construction. Each
 * query first rejects indices outside that range. Some queries then answer true at once when the
 * range width equals the array length. Arrays with fewer than ten entries are scanned directly.
 * Otherwise the query uses a bit set over the range, built on first need and kept in a cache
 * shared by all instances under this list's identity key. The hash code and the derived simulated
 * historical and forecast lists are also computed on first use and stored in fields.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.UnmodifiableList;

final class UnmodifiableModuleInstanceList implements ModuleInstanceDescriptors {
    public static final Clasz<UnmodifiableModuleInstanceList> clasz = Clasz.get(UnmodifiableModuleInstanceList.class);

    /**
     * Shared by every instance and keyed by each list's identityKey. Entries are built by
     * computeBitSet and sized with MemorySizeUtils::sizeOf, so the bit set lives outside the
     * object.
     */
    private static final IdentityCache<long[]> BIT_SETS = new IdentityCache<>();

    /**
     * Key of this list's entry in BIT_SETS, also returned by getIdentityKey.
     */
    private final long identityKey = IdentityKey.next();

    private final int minIndex;
    private final int maxIndex;
    private final ModuleInstanceDescriptor[] array;
    /**
     * Zero means not yet computed; hashCode never stores zero, so a computed value is always
     * reused.
     */
    private int cachedHashCode = 0;
    /**
     * Null until the matching getter first runs, then holds its result.
     */
    private ModuleInstanceDescriptors cachedSimulatedHistoricalModuleInstanceDescriptors = null;
    private ModuleInstanceDescriptors cachedSimulatedForecastModuleInstanceDescriptors = null;

    UnmodifiableModuleInstanceList(final ModuleInstanceDescriptor[] array) {
        Arguments.require
            .notNullAndNotEmpty(array)
            .notContainsNull(array)
            .notContainsReference(ModuleInstanceDescriptor.NONE, array);

        // Together with the non-empty check, this assumes callers pass two or more descriptors.
        assert array.length > 1;

        this.array = ObjectUtils.unsafe(array);

        // Single pass for the index range, e.g. indices {5, 9, 7} give minIndex 5 and maxIndex 9.
        int minIdx = Integer.MAX_VALUE;
        int maxIdx = Integer.MIN_VALUE;
        for (final ModuleInstanceDescriptor descriptor : this.array) {
            final int index = descriptor.getIndex();
            minIdx = Math.min(minIdx, index);
            maxIdx = Math.max(maxIdx, index);
        }

        this.minIndex = minIdx;
        this.maxIndex = maxIdx;
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public ModuleInstanceDescriptor get(final int i) {
        return array[i];
    }

    @Override
    public boolean contains(final ModuleInstanceDescriptor descriptor) {
        final int index = descriptor.getIndex();
        if (index < minIndex) {
            return false;
        }
        if (index > maxIndex) {
            return false;
        }

        // Are there no gaps?
        if (maxIndex - minIndex + 1 == array.length) {
            // Range width matches the entry count, e.g. min 5, max 9 and five entries, so an
            // in-range index is taken as present.
            return true;
        }

        // Small arrays are scanned by reference rather than building a bit set.
        if (array.length < 10) {
            return ObjectArrayUtils.containsReference(array, descriptor);
        }

        // A plain lookup first; computeIfAbsent runs only on a miss.
        long[] bitSet = BIT_SETS.get(identityKey);
        if (bitSet == null) {
            bitSet = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableModuleInstanceList::computeBitSet, this, MemorySizeUtils::sizeOf);
        }
        // Bits are offsets from minIndex, e.g. index 12 with minIndex 5 tests bit 7; the range
        // checks above keep the offset inside the set.
        return BinaryUtils.isBitSet(bitSet, descriptor.getIndex() - minIndex);
    }

    @Override
    public boolean containsAnyIndex(final IntSet indices) {
        // all indices below this range?
        if (indices.getMax() < minIndex) {
            return false;
        }

        // all indices above this range?
        if (indices.getMin() > maxIndex) {
            return false;
        }

        // Simply check each entry
        if (array.length < 10) {
            for (final ModuleInstanceDescriptor descriptor : array) {
                if (indices.contains(descriptor.getIndex())) {
                    return true;
                }
            }
            return false;
        }


        long[] bitSet = BIT_SETS.get(identityKey);
        if (bitSet == null) {
            bitSet = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableModuleInstanceList::computeBitSet, this, MemorySizeUtils::sizeOf);
        }
        // Each word is walked bit by bit, skipping zero words, and each set bit is mapped back to
        // an index: word 1, bit 3 with minIndex 5 gives 5 + 64 + 3 = 72.
        for (int wordIndex = 0; wordIndex < bitSet.length; wordIndex++) {
            long word = bitSet[wordIndex];
            if (word != 0) {
                for (int bitIndex = 0; bitIndex < 64; bitIndex++) {
                    if ((word & 1L  << bitIndex) != 0L) {
                        if (indices.contains(minIndex + wordIndex * 64 + bitIndex)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private long[] computeBitSet() {
        // Subtraction binds before the shift, so e.g. min 5 and max 200 give (195 >> 6) + 1 = 4
        // words, covering offsets 0 to 255.
        final long[] bitSet = new long[(maxIndex - minIndex >> 6) + 1];
        for (final ModuleInstanceDescriptor descriptor : array) {
            BinaryUtils.setBit(bitSet, descriptor.getIndex() - minIndex);
        }
        return bitSet;
    }

    @Override
    public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
        final ModuleInstanceDescriptors cached = cachedSimulatedHistoricalModuleInstanceDescriptors;
        if (cached != null) {
            return cached;
        }

        // Sized for the worst case of one result per descriptor; NONE results are skipped, and
        // index counts the filled prefix passed to asList.
        final ModuleInstanceDescriptor[] simulatedHistoricalModuleInstanceDescriptors = new ModuleInstanceDescriptor[size()];
        int index = 0;
        for (ModuleInstanceDescriptor descriptor : array) {
            final ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = descriptor.getSimulatedHistoricalModuleInstanceDescriptor();
            if (!simulatedHistoricalModuleInstanceDescriptor.isNone()) {
                simulatedHistoricalModuleInstanceDescriptors[index++] = simulatedHistoricalModuleInstanceDescriptor;
            }
        }

        final ModuleInstanceDescriptors result = ModuleInstanceUtils.asList(simulatedHistoricalModuleInstanceDescriptors, 0, index);
        // Stored so later calls return the same list without rebuilding it.
        cachedSimulatedHistoricalModuleInstanceDescriptors = result;
        return result;
    }

    @Override
    public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
        final ModuleInstanceDescriptors cached = cachedSimulatedForecastModuleInstanceDescriptors;
        if (cached != null) {
            return cached;
        }

        final ModuleInstanceDescriptor[] simulatedForecastModuleInstanceDescriptors = new ModuleInstanceDescriptor[size()];
        int index = 0;
        for (ModuleInstanceDescriptor descriptor : array) {
            final ModuleInstanceDescriptor simulatedForecastModuleInstanceDescriptor =
                descriptor.getSimulatedForecastModuleInstanceDescriptor();
            if (!simulatedForecastModuleInstanceDescriptor.isNone()) {
                simulatedForecastModuleInstanceDescriptors[index++] = simulatedForecastModuleInstanceDescriptor;
            }
        }

        final ModuleInstanceDescriptors result = ModuleInstanceUtils.asList(simulatedForecastModuleInstanceDescriptors, 0, index);
        cachedSimulatedForecastModuleInstanceDescriptors = result;
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // The cached hash makes this cheap, and different hashes rule out equality before the
        // class check and array comparison.
        if (hashCode() != o.hashCode()) {
            return false;
        }
        if (UnmodifiableModuleInstanceList.class != o.getClass()) {
            return false;
        }
        return equals((UnmodifiableModuleInstanceList) o);
    }

    public boolean equals(final UnmodifiableModuleInstanceList other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (hashCode() != other.hashCode()) {
            return false;
        }
        // Compares elements pairwise in order with their own equals, so the same descriptors in
        // another order are unequal.
        return Arrays.equals(array, other.array);
    }

    @Override
    public int hashCode() {
        int cached = cachedHashCode;
        if (cached != 0) {
            return cached;
        }

        // see java.util.Arrays.hashCode()
        cached = Arrays.hashCode(array);
        // A real hash of zero is replaced by 1 so that zero can keep meaning not computed.
        if (cached == 0) {
            cached = 1;
        }
        cachedHashCode = cached;
        return cached;
    }

    @Override
    public long getMemorySize() {
        // Counts only the shallow size of the array, not the descriptors in it, plus any cached
        // derived lists; the bit set in BIT_SETS is not added here.
        return clasz.getShallowMemorySize()
            + MemorySizeUtils.getShallowSizeOf(array)
            + MemorySizeUtils.sizeOf(cachedSimulatedHistoricalModuleInstanceDescriptors)
            + MemorySizeUtils.sizeOf(cachedSimulatedForecastModuleInstanceDescriptors);
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    public boolean containsAny(final UnmodifiableList<ModuleInstanceDescriptor> other) {
        // Instances of this class get the range and bit-set logic; otherwise other.contains is
        // asked for each descriptor here.
        if (other instanceof UnmodifiableModuleInstanceList) {
            return containsAny((UnmodifiableModuleInstanceList) other);
        }

        // Simply look for each descriptor in other about this module instance list
        for (final ModuleInstanceDescriptor descriptor : array) {
            if (other.contains(descriptor)) {
                return true;
            }
        }

        return false;
    }

    public boolean containsAny(final UnmodifiableModuleInstanceList other) {
        // Disjoint index ranges cannot share a descriptor.
        if (minIndex > other.maxIndex) {
            return false;
        }
        if (other.minIndex > maxIndex) {
            return false;
        }

        // Are there no gaps in both?
        if (maxIndex - minIndex + 1 == array.length &&
            other.maxIndex - other.minIndex + 1 == other.array.length) {
            // Both ranges are gapless and overlap, which is treated as a shared entry, matching
            // the shortcut in contains.
            return true;
        }

        // Delegate to the smaller list
        if (other.array.length < array.length) {
            // After this swap, other is at least as long as this, so the call recurses at most
            // once and the bit set is built for the shorter list.
            return other.containsAny(this);
        }

        // other array is small
        if (other.array.length < 10) {
            // Since other is at least as long as this, both lists have fewer than ten entries
            // here.
            for (final ModuleInstanceDescriptor otherRun : other.array) {
                final int otherIndex = otherRun.getIndex();
                if (otherIndex < minIndex) {
                    continue;
                }
                if (otherIndex > maxIndex) {
                    continue;
                }
                // Indices outside this range are skipped above, before the reference scan.
                if (ObjectArrayUtils.containsReference(array, otherRun)) {
                    return true;
                }
            }
            return false;
        }

        // Builds or fetches this list's bit set and probes each of other's entries.
        long[] bitSet = BIT_SETS.get(identityKey);
        if (bitSet == null) {
            bitSet = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableModuleInstanceList::computeBitSet, this, MemorySizeUtils::sizeOf);
        }
        for (final ModuleInstanceDescriptor otherRun : other.array) {
            final int otherIndex = otherRun.getIndex();
            // The range checks keep the offset within the bits the set covers.
            if (otherIndex < minIndex) {
                continue;
            }
            if (otherIndex > maxIndex) {
                continue;
            }
            if (BinaryUtils.isBitSet(bitSet, otherIndex - minIndex)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean containsAny(final ModuleInstanceDescriptors other) {
        // The same instance always overlaps itself, because the constructor requires a non-empty
        // array.
        if (this == other) {
            return true;
        }

        if (other instanceof UnmodifiableModuleInstanceList) {
            return containsAny((UnmodifiableModuleInstanceList) other);
        }

        // Delegate to the smaller list
        if (other.size() < array.length) {
            return other.containsAny(this);
        }

        // Locals copied for the loops below.
        final int min = minIndex;
        final int max = maxIndex;
        final ModuleInstanceDescriptor[] array = this.array;

        // Here other has at least as many entries as this, so each of them is checked against this
        // short array by reference.
        if (array.length < 10) {
            for (int i = 0, arrayLength = other.size(); i < arrayLength; i++) {
                final ModuleInstanceDescriptor moduleInstance = other.get(i);
                if (ObjectArrayUtils.containsReference(array, moduleInstance)) {
                    return true;
                }
            }
            return false;
        }

        long[] bitSet = BIT_SETS.get(identityKey);
        if (bitSet == null) {
            bitSet = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableModuleInstanceList::computeBitSet, this, MemorySizeUtils::sizeOf);
        }

        for (int i = 0, arrayLength = other.size(); i < arrayLength; i++) {
            final ModuleInstanceDescriptor moduleInstance = other.get(i);
            final int index = moduleInstance.getIndex();
            // Indices outside minIndex to maxIndex are skipped before the bit lookup, which keeps
            // the offset non-negative and within the set.
            if (index < min) {
                continue;
            }
            if (index > max) {
                continue;
            }
            if (BinaryUtils.isBitSet(bitSet, index - min)) {
                return true;
            }
        }

        return false;
    }
}
