/*
 * Holds a fixed array of two or more module instance descriptors and answers membership and
 * overlap questions by each descriptor's integer index. The constructor records the smallest and
 * largest index. Every query first rejects values outside that range, then answers true outright
 * when the span is exactly as wide as the array, scans the array directly when it has fewer than
 * 10 entries, and otherwise tests a bit set of index offsets. That bit set is built once per list
 * and shared through the static cache under the list's identity key. The simulated historical and
 * forecast lists are derived on first request and then kept in fields.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityCache;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.UnmodifiableList;

final class UnmodifiableModuleInstanceList extends CachedHashCode<UnmodifiableModuleInstanceList> implements ModuleInstanceDescriptors {
    public static final Clasz<UnmodifiableModuleInstanceList> clasz = Clasz.get(UnmodifiableModuleInstanceList.class);
    /**
     * Bit sets for every list of this class, kept outside the instances and keyed by each list's
     * identity key; an entry is built by computeBitSet on a miss and sized with
     * MemorySizeUtils.sizeOf.
     */
    private static final IdentityCache<long[]> BIT_SETS = new IdentityCache<>();

    /**
     * Drawn fresh for each instance, so two lists with equal contents still get separate cache
     * entries.
     */
    private final long identityKey = IdentityKey.next();
    private final int minIndex;
    private final int maxIndex;
    private final ModuleInstanceDescriptor[] array;
    private @Nullable ModuleInstanceDescriptors cachedSimulatedHistoricalModuleInstanceDescriptors = null;
    private @Nullable ModuleInstanceDescriptors cachedSimulatedForecastModuleInstanceDescriptors = null;

    UnmodifiableModuleInstanceList(final ModuleInstanceDescriptor[] array) {
        // Rejects null, empty, null elements and the NONE descriptor, so every element has a real
        // index for the range and bit-set logic below.
        Arguments.require.notNullAndNotEmpty(array)
                .notContainsNull(array)
                .notContainsReference(ModuleInstanceDescriptor.NONE, array);
        assert array.length > 1;
        this.array = ObjectUtils.unsafe(array);
        // Starts from the opposite extremes so the first element sets both bounds; with at least
        // one element neither starting value survives.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (final ModuleInstanceDescriptor moduleInstance : this.array) {
            final int index = moduleInstance.getIndex();
            min = Math.min(min, index);
            max = Math.max(max, index);
        }
        this.minIndex = min;
        this.maxIndex = max;
    }

    public int size() {
        return array.length;
    }

    public ModuleInstanceDescriptor get(final int index) {
        return array[index];
    }

    public boolean contains(final ModuleInstanceDescriptor moduleInstance) {
        final int index = moduleInstance.getIndex();
        if (index < minIndex) return false;
        if (index > maxIndex) return false;

        // When the indices run without gaps, e.g. indices 4 to 8 held by 5 entries, any index that
        // passed the range check is present; this relies on each index appearing only once in the
        // array.
        if (maxIndex - minIndex + 1 == array.length) return true;

        // Below 10 entries a reference scan is cheaper than fetching the bit set; it compares
        // object identity, not index.
        if (array.length < 10) return ObjectArrayUtils.containsReference(array, moduleInstance);

        // A plain get is tried first so the usual hit skips the computeIfAbsent call and its
        // method references.
        long[] bitSet = BIT_SETS.get(this.identityKey);
        if (bitSet == null) {
            bitSet = BIT_SETS.computeIfAbsent(this.identityKey, UnmodifiableModuleInstanceList::computeBitSet, this, MemorySizeUtils::sizeOf);
        }

        // The bit position is the offset from minIndex, e.g. index 167 with minIndex 100 tests
        // offset 67, which is bit 3 of the second word.
        return BinaryUtils.isBitSet(bitSet, moduleInstance.getIndex() - minIndex);
    }

    /**
     * True when any index in the set belongs to an element; the set's own min and max give the
     * same quick range rejection as contains.
     */
    public boolean containsAnyIndex(final IntSet indices) {
        if (indices.getMax() < minIndex) return false;
        if (indices.getMin() > maxIndex) return false;

        if (array.length < 10) {
            for (final ModuleInstanceDescriptor moduleInstance : array) {
                if (indices.contains(moduleInstance.getIndex())) return true;
            }
            return false;
        }

        long[] bitSet = BIT_SETS.get(this.identityKey);
        if (bitSet == null) {
            bitSet = BIT_SETS.computeIfAbsent(this.identityKey, UnmodifiableModuleInstanceList::computeBitSet, this, MemorySizeUtils::sizeOf);
        }

        // Walks every set bit and rebuilds its index as minIndex + word * 64 + bit, e.g. word 1,
        // bit 3 with minIndex 100 gives 167, then asks the set; all-zero words are skipped whole.
        for (int i = 0; i < bitSet.length; i++) {
            final long word = bitSet[i];
            if (word != 0) {
                for (int j = 0; j < Long.SIZE; j++) {
                    if ((word & (1L << j)) != 0) {
                        final int index = minIndex + i * Long.SIZE + j;
                        if (indices.contains(index)) return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * One bit per index offset from minIndex; subtraction binds tighter than the shift, so the
     * word count is (maxIndex - minIndex) / 64 + 1, e.g. indices 100 to 230 need 130 / 64 + 1 = 3
     * words covering offsets 0 to 130.
     */
    private long[] computeBitSet() {
        final long[] bitSet = new long[(this.maxIndex - this.minIndex >> 6) + 1];
        for (final ModuleInstanceDescriptor moduleInstance : this.array) {
            final int index = moduleInstance.getIndex();
            BinaryUtils.setBit(bitSet, index - this.minIndex);
        }
        return bitSet;
    }

    /**
     * Maps each element to its simulated historical descriptor and drops NONE results; the working
     * array is sized for the case where none are dropped, and only the first n slots are passed
     * on, so n can be anything from 0 to size().
     */
    public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
        ModuleInstanceDescriptors simulatedHistoricalModuleInstanceDescriptors = cachedSimulatedHistoricalModuleInstanceDescriptors;
        if (simulatedHistoricalModuleInstanceDescriptors != null) return simulatedHistoricalModuleInstanceDescriptors;

        final ModuleInstanceDescriptor[] moduleInstances = new ModuleInstanceDescriptor[size()];
        int n = 0;
        for (final ModuleInstanceDescriptor moduleInstance : array) {
            final ModuleInstanceDescriptor simulatedModuleInstance = moduleInstance.getSimulatedHistoricalModuleInstanceDescriptor();
            if (!simulatedModuleInstance.isNone()) {
                moduleInstances[n++] = simulatedModuleInstance;
            }
        }
        simulatedHistoricalModuleInstanceDescriptors = ModuleInstanceUtils.asList(moduleInstances, 0, n);
        // Stored so later calls return the same list without rebuilding it; getMemorySize counts
        // this field.
        cachedSimulatedHistoricalModuleInstanceDescriptors = simulatedHistoricalModuleInstanceDescriptors;
        return simulatedHistoricalModuleInstanceDescriptors;
    }

    /**
     * Same steps as the historical variant, using each element's simulated forecast descriptor.
     */
    public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
        ModuleInstanceDescriptors simulatedForecastModuleInstanceDescriptors = cachedSimulatedForecastModuleInstanceDescriptors;
        if (simulatedForecastModuleInstanceDescriptors != null) return simulatedForecastModuleInstanceDescriptors;

        final ModuleInstanceDescriptor[] moduleInstances = new ModuleInstanceDescriptor[size()];
        int n = 0;
        for (final ModuleInstanceDescriptor moduleInstance : array) {
            final ModuleInstanceDescriptor simulatedModuleInstance = moduleInstance.getSimulatedForecastModuleInstanceDescriptor();
            if (!simulatedModuleInstance.isNone()) {
                moduleInstances[n++] = simulatedModuleInstance;
            }
        }
        simulatedForecastModuleInstanceDescriptors = ModuleInstanceUtils.asList(moduleInstances, 0, n);
        cachedSimulatedForecastModuleInstanceDescriptors = simulatedForecastModuleInstanceDescriptors;
        return simulatedForecastModuleInstanceDescriptors;
    }

    /**
     * Compares cached hash codes first so most unequal lists are rejected without walking both
     * arrays; Arrays.equals then checks the elements pairwise in order.
     */
    public boolean fastEquals(final @Nullable UnmodifiableModuleInstanceList moduleInstances) {
        if (this == moduleInstances) return true;
        if (moduleInstances == null) return false;
        return hashCode() == moduleInstances.hashCode()
                && Arrays.equals(array, moduleInstances.array);
    }

    protected int calculateHashCode() {
        return Arrays.hashCode(array);
    }

    /**
     * Returns 0 when this instance was already counted, so a list shared by several owners is
     * summed once; the bit set is not added here because it lives in the static cache, which is
     * given its own sizer.
     */
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.getShallowSizeOf(array)
                + MemorySizeUtils.sizeOf(cachedSimulatedHistoricalModuleInstanceDescriptors)
                + MemorySizeUtils.sizeOf(cachedSimulatedForecastModuleInstanceDescriptors);
    }

    public long getIdentityKey() {
        return identityKey;
    }

    /**
     * Uses the specialised overlap test when the other list is of this class, otherwise asks the
     * other list about each of this list's elements in turn.
     */
    public boolean containsAny(final UnmodifiableList<ModuleInstanceDescriptor> list) {
        if (list instanceof UnmodifiableModuleInstanceList) return containsAny((UnmodifiableModuleInstanceList) list);

        for (final ModuleInstanceDescriptor moduleInstance : array) {
            if (list.contains(moduleInstance)) return true;
        }
        return false;
    }

    private boolean containsAny(final UnmodifiableModuleInstanceList other) {
        // Disjoint ranges, e.g. 3 to 5 and 7 to 9, cannot share an index.
        if (!(this.minIndex <= other.maxIndex && other.minIndex <= this.maxIndex)) return false;

        // Two gap-free ranges that overlap share at least one index, e.g. 3 to 5 with 3 entries
        // and 5 to 9 with 5 entries both hold 5.
        if (maxIndex - minIndex + 1 == array.length //
                && other.maxIndex - other.minIndex + 1 == other.array.length) return true;
        // Swaps roles so the bit set or array probed belongs to the larger list and the loops
        // below run over the smaller one.
        if (other.array.length > this.array.length) return other.containsAny(this);

        // With a small other list, each of its in-range elements is looked up by reference in this
        // array.
        if (other.array.length < 10) {
            for (final ModuleInstanceDescriptor moduleInstance : other.array) {
                final int index = moduleInstance.getIndex();
                if (index >= minIndex && index <= maxIndex) {
                    if (ObjectArrayUtils.containsReference(this.array, moduleInstance)) return true;
                }
            }
            return false;
        }

        long[] bitSet = BIT_SETS.get(this.identityKey);
        if (bitSet == null) {
            bitSet = BIT_SETS.computeIfAbsent(this.identityKey, UnmodifiableModuleInstanceList::computeBitSet, this, MemorySizeUtils::sizeOf);
        }

        // Out-of-range indices are skipped before the bit test, so the offset is never negative or
        // past the last word.
        for (final ModuleInstanceDescriptor moduleInstance : other.array) {
            final int index = moduleInstance.getIndex();
            if (index >= minIndex && index <= maxIndex) {
                // intersection possible
                if (BinaryUtils.isBitSet(bitSet, index - minIndex)) return true;
            }
        }

        return false;
    }

    public boolean containsAny(final ModuleInstanceDescriptors moduleInstances) {
        // The same list overlaps itself, since the constructor guarantees at least one element.
        if (this == moduleInstances) return true;
        if (moduleInstances instanceof UnmodifiableModuleInstanceList) return containsAny((UnmodifiableModuleInstanceList) moduleInstances);

        // If the other list is smaller, then "flip" the operation
        if (moduleInstances.size() < array.length) return moduleInstances.containsAny(this);

        // From here on the other collection has at least as many entries as this array.
        final int minIndex = this.minIndex;
        final int maxIndex = this.maxIndex;

        if (array.length < 10) {
            // In case we have less than 10 elements we are better off enumerating every of the moduleInstances from
            // the other list and directly comparing them
            for (int i = 0, length = moduleInstances.size(); i < length; i++) {
                // Get hold of the next module instance
                final ModuleInstanceDescriptor moduleInstance = moduleInstances.get(i);

                // if the next module instance is contained in this list, we have found our intersection
                if (ObjectArrayUtils.containsReference(array, moduleInstance)) return true;
            }

            // if we have passed the whole other list, we haven't found an intersection
            return false;
        }

        // When we have a large list, construct a bit set
        long[] bitSet = BIT_SETS.get(this.identityKey);
        if (bitSet == null) {
            bitSet = BIT_SETS.computeIfAbsent(this.identityKey, UnmodifiableModuleInstanceList::computeBitSet, this, MemorySizeUtils::sizeOf);
        }

        // Each element of the other collection is range-checked and tested against this list's bit
        // set, stopping at the first hit.
        for (int i = 0, length = moduleInstances.size(); i < length; i++) {
            final ModuleInstanceDescriptor moduleInstance = moduleInstances.get(i);
            final int index = moduleInstance.getIndex();

            if (index >= minIndex) {
                if (index <= maxIndex) {
                    // intersection possible because of limits
                    if (BinaryUtils.isBitSet(bitSet, index - minIndex)) return true;
                }
                // otherwise no intersection needed as index is larger then the maximum value of this list
            }
        }

        // after looping all remaining indices, no intersection
        return false;
    }
}
