/*
 * Keeps the region's qualifier groups in an array where each group sits at its own index, so
 * get(int) is a direct array read. NONE holds an empty array, which gives size 0 and a maximum
 * index of -1.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.function.Consumer;

public final class RegionQualifierGroups implements QualifierGroups, MemorySizeProvider {
    public static final Clasz<RegionQualifierGroups> clasz = Clasz.get(RegionQualifierGroups.class);
    /**
     * Shared empty instance; isNone and toString identify it by reference.
     */
    public static final RegionQualifierGroups NONE = new RegionQualifierGroups();

    private final QualifierGroup[] array;

    @NoneConstructor(ReferencesOtherNones.NO)
    private RegionQualifierGroups() {
        array = Clasz.get(QualifierGroup.class).emptyArray();
    }

    /**
     * Each group is stored at its getIndex, so indexes must lie in 0 to size-1; a repeated index
     * overwrites the earlier group and leaves a null slot.
     */
    RegionQualifierGroups(EntrySet<QualifierGroup> configuredGroups) {
        array = new QualifierGroup[configuredGroups.size()];
        for (QualifierGroup group : configuredGroups) {
            array[group.getIndex()] = group;
        }
    }

    @Override public int size() {
        return array.length;
    }

    @Override public boolean contains(QualifierGroup e) {
        // Reports true for every group other than NONE, without looking in the array.
        return !e.isNone();
    }

    @Override public QualifierGroup get(int index) {
        return array[index];
    }

    @Override public String toString() {
        if (this == NONE)
            return "NONE";
        else
            return String.format("size=%d", array.length);
    }

    @Override public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(array);
    }

    @Override
    public int getMaxIndex() {
        return array.length - 1;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    @Override
    public <E extends Throwable> void forEach(Consumer<? super QualifierGroup, E> consumer) throws E {
        for (QualifierGroup group : array)
            consumer.accept(group);
    }
}
