/*
 * A list of at least one, and by assertion at least two, module instance descriptors, with fast
 * membership tests based on each descriptor's integer index. The constructor records the lowest
 * and highest index. contains and containsAny first reject by range, then accept outright when the
 * range is fully populated, and otherwise test a bit set indexed by index - minIndex. That bit set
 * is built on demand and kept in a static IdentityCache keyed by this list's identity key, not in
 * a field. The simulated historical and forecast views map each descriptor, drop NONE results and
 * cache the outcome; equality compares arrays element by element, with the cached hash code as a
 * quick reject.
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
import nl.ixvodex.util.UnmodifiableList;

final class UnmodifiableModuleInstanceList implements ModuleInstanceDescriptors {
    public static final Clasz<UnmodifiableModuleInstanceList> clasz = Clasz.get(UnmodifiableModuleInstanceList.class);

    /**
     * Bit sets live outside the instances, keyed by identityKey, so the list itself holds no
     * reference to them and getMemorySize does not count them.
     */
    private static final IdentityCache<long[]> BIT_SETS = new IdentityCache<long[]>();

    private final long identityKey = IdentityKey.next();
    private final int minIndex;
    private final int maxIndex;
    private final ModuleInstanceDescriptor[] array;
    /**
     * Zero means not yet computed; hashCode turns a real hash of 0 into 1 so the cache still works
     * for such lists.
     */
    private int cachedHashCode = 0;
    private ModuleInstanceDescriptors cachedSimulatedHistoricalModuleInstanceDescriptors = null;
    private ModuleInstanceDescriptors cachedSimulatedForecastModuleInstanceDescriptors = null;

    UnmodifiableModuleInstanceList(final ModuleInstanceDescriptor[] array) {
        // Requires a non-null, non-empty array with no nulls and no NONE reference; the length
        // check on the next line runs only with assertions enabled. The array is stored without
        // copying, so callers must not change it afterwards.
        Arguments.require.notNullAndNotEmpty(array)
                .notContainsNull(array)
                .notContainsReference(ModuleInstanceDescriptor.NONE, array);
        assert array.length > 1;

        this.array = array;
        int minIndex = Integer.MAX_VALUE;
        int maxIndex = Integer.MIN_VALUE;
        for (ModuleInstanceDescriptor descriptor : this.array) {
            final int index = descriptor.getIndex();
            minIndex = Math.min(minIndex, index);
            maxIndex = Math.max(maxIndex, index);
        }
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
    }

    public int size() {
        return array.length;
    }

    public ModuleInstanceDescriptor get(final int index) {
        return array[index];
    }

    public boolean contains(final ModuleInstanceDescriptor descriptor) {
        final int index = descriptor.getIndex();
        if (index < minIndex) return false;
        if (index > maxIndex) return false;
        // This shortcut relies on distinct indices: for indices {4, 5, 6}, 6 - 4 + 1 = 3 equals
        // the length, so every index from 4 to 6 is present.
        if (maxIndex - minIndex + 1 == array.length) return true;
        // Short lists use a linear reference scan, and no bit set is created for them.
        if (array.length < 10) return ObjectArrayUtils.containsReference(array, descriptor);

        long[] bitSet = BIT_SETS.get(identityKey);
        // The plain get avoids the computeIfAbsent path once the bit set exists; computeBitSet is
        // run against this instance.
        if (bitSet == null) bitSet = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableModuleInstanceList::computeBitSet, this, MemorySizeUtils::sizeOf);
        return BinaryUtils.isBitSet(bitSet, descriptor.getIndex() - minIndex);
    }

    public boolean containsAnyIndex(final IntSet set) {
        // Disjoint ranges are rejected before any descriptor is scanned.
        if (set.getMax() < minIndex) return false;
        if (set.getMin() > maxIndex) return false;
        for (ModuleInstanceDescriptor descriptor : array)
            if (set.contains(descriptor.getIndex())) return true;
        return false;
    }

    private long[] computeBitSet() {
        // Subtraction binds tighter than the shift, so there is one long per 64 index slots. For
        // minIndex 10 and maxIndex 200 this gives (190 >> 6) + 1 = 3 longs, and their 192 bits
        // cover offsets 0 to 190.
        final long[] bits = new long[(maxIndex - minIndex >> 6) + 1];
        for (ModuleInstanceDescriptor descriptor : array)
            BinaryUtils.setBit(bits, descriptor.getIndex() - minIndex);
        return bits;
    }

    public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
        final ModuleInstanceDescriptors cachedSimulatedHistoricalModuleInstanceDescriptors = this.cachedSimulatedHistoricalModuleInstanceDescriptors;
        if (cachedSimulatedHistoricalModuleInstanceDescriptors != null) return cachedSimulatedHistoricalModuleInstanceDescriptors;

        // Sized for the case where no descriptor maps to NONE; only the first i slots are filled,
        // and asList takes just that prefix, which may be empty.
        final ModuleInstanceDescriptor[] array = new ModuleInstanceDescriptor[size()];
        int i = 0;
        for (ModuleInstanceDescriptor descriptor : this.array) {
            final ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = descriptor.getSimulatedHistoricalModuleInstanceDescriptor();
            if (simulatedHistoricalModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE)
                array[i++] = simulatedHistoricalModuleInstanceDescriptor;
        }
        final ModuleInstanceDescriptors result = ModuleInstanceUtils.asList(array, 0, i);
        this.cachedSimulatedHistoricalModuleInstanceDescriptors = result;
        return result;
    }

    public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
        final ModuleInstanceDescriptors cachedSimulatedForecastModuleInstanceDescriptors = this.cachedSimulatedForecastModuleInstanceDescriptors;
        if (cachedSimulatedForecastModuleInstanceDescriptors != null) return cachedSimulatedForecastModuleInstanceDescriptors;

        // Same scheme as the historical view, using each descriptor's simulated forecast
        // counterpart.
        final ModuleInstanceDescriptor[] array = new ModuleInstanceDescriptor[size()];
        int i = 0;
        for (ModuleInstanceDescriptor descriptor : this.array) {
            final ModuleInstanceDescriptor simulatedForecastModuleInstanceDescriptor = descriptor.getSimulatedForecastModuleInstanceDescriptor();
            if (simulatedForecastModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE)
                array[i++] = simulatedForecastModuleInstanceDescriptor;
        }
        final ModuleInstanceDescriptors result = ModuleInstanceUtils.asList(array, 0, i);
        this.cachedSimulatedForecastModuleInstanceDescriptors = result;
        return result;
    }

    public boolean equals(final Object object) {
        if (this == object) return true;
        if (object == null) return false;
        // Comparing hash codes first is cheap once both are cached and rejects most unequal lists
        // before the class check and array comparison.
        if (this.hashCode() != object.hashCode()) return false;
        if (UnmodifiableModuleInstanceList.class != object.getClass()) return false;
        return equals((UnmodifiableModuleInstanceList) object);
    }

    public boolean equals(final UnmodifiableModuleInstanceList anotherList) {
        if (this == anotherList) return true;
        if (anotherList == null) return false;
        if (this.hashCode() != anotherList.hashCode()) return false;
        return Arrays.equals(this.array, anotherList.array);
    }

    public int hashCode() {
        int result = cachedHashCode;
        if (result != 0) return result;
        // Arrays.hashCode combines the element hashes in order, so two lists holding equal
        // descriptors in a different order usually hash differently and are never equal.
        if ((result = Arrays.hashCode(array)) == 0) result = 1;
        cachedHashCode = result;
        return result;
    }

    @Override
    public long getMemorySize() {
        // Only the array and the two cached views are counted; the shared bit set is not.
        return clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(array) +
                MemorySizeUtils.sizeOf(cachedSimulatedHistoricalModuleInstanceDescriptors) +
                MemorySizeUtils.sizeOf(cachedSimulatedForecastModuleInstanceDescriptors);
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    @Override
    public boolean containsAny(final UnmodifiableList<ModuleInstanceDescriptor> moduleInstanceDescriptors) {
        // When the other list is also of this class, the range and bit-set version below is used
        // instead of calling contains on every element.
        if (moduleInstanceDescriptors instanceof UnmodifiableModuleInstanceList)
            return containsAny((UnmodifiableModuleInstanceList)moduleInstanceDescriptors);
        for (ModuleInstanceDescriptor descriptor : array)
            if (moduleInstanceDescriptors.contains(descriptor)) return true;
        return false;
    }

    public boolean containsAny(final UnmodifiableModuleInstanceList that) {
        // Is there any range overlap?
        if (!(this.minIndex <= that.maxIndex) || !(that.minIndex <= this.maxIndex))
            return false;

        // Are both index ranges fully populated?
        if (this.maxIndex - this.minIndex + 1 == this.array.length && that.maxIndex - that.minIndex + 1 == that.array.length)
            return true;

        // Compute / retrieve bit set
        long[] bitSet = BIT_SETS.get(identityKey);
        // Unlike contains, this builds the bit set even for lists shorter than 10.
        if (bitSet == null) bitSet = BIT_SETS.computeIfAbsent(identityKey, UnmodifiableModuleInstanceList::computeBitSet, this, MemorySizeUtils::sizeOf);

        // Lookup indices
        for (ModuleInstanceDescriptor descriptor : that.array) {
            final int index = descriptor.getIndex();
            // Indices outside this list's range are skipped so the offset passed to the bit set
            // stays between 0 and maxIndex - minIndex.
            if (index < this.minIndex) continue;
            if (index > this.maxIndex) continue;
            if (BinaryUtils.isBitSet(bitSet, index - this.minIndex)) return true;
        }
        return false;
    }
}
