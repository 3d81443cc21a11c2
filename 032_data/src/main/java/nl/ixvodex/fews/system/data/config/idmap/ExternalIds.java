/*
 * Holds a reusable, growable list of external ids that lookups fill in. add() hands out the next
 * slot, recycling an ExternalId left there earlier after clearing it, while clear() only resets
 * the count so those objects stay for later adds. Readers see only the first size entries, and
 * getMemorySize counts the array plus those live entries.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

/**
 * List of external ids to which an internal time series is mapped. This class
 * is used as result in {@link IdMap#toExternal(InternalId, ExternalIds)}. See
 * also: {@link ExternalId} and {@link IdMap}
 */

// TODO: make ExternalIds immutable, more efficient for DataMap, eliminate from location, eliminat copyFrom
public final class ExternalIds implements UnmodifiableList<ExternalId>, MemorySizeProvider {

    public static final Clasz<ExternalIds> clasz = Clasz.get(ExternalIds.class);

    private ExternalId[] array = new ExternalId[1];
    private int size = 0;

    /**
     * Raises size first and relies on ensureCapacity returning an array with at least size slots,
     * so index size - 1 exists; for example, after three adds and a clear(), the next add returns
     * the former first object, emptied.
     */
    public ExternalId add() {
        size++;
        array = ExternalId.clasz.ensureCapacity(array, size);
        final ExternalId id = array[size - 1];
        if (id != null) {
            id.clear();
            return id;
        } else {
            final ExternalId id0 = new ExternalId();
            array[size - 1] = id0;
            return id0;
        }
    }

    @Override
    public ExternalId get(final int index) {
        // Slots at or beyond size can still hold stale recycled objects, so only indexes 0 to size
        // - 1 are accepted.
        Arguments.require.inRange(0, size - 1, index);
        final ExternalId id = array[index];
        assert id != null;
        return id;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean contains(final ExternalId id) {
        // The search stops at size so stale slots never count as a match.
        return ObjectArrayUtils.indexOf(array, 0, size, id) != -1;
    }
    public void clear() {
        size = 0;
    }

    public void copyFrom(final ExternalIds ids) {
        ExternalId.clasz.ensureCapacity(array, ids.size);
        clear();
        // Each slot is filled through add().copyFrom, so this list keeps its own ExternalId
        // objects rather than storing the source's.
        final int size = ids.size;
        for (int i = 0; i < size; i++) {
            add().copyFrom(ids.array[i]);
        }
    }

    @Override
    public String toString() {
        if (size == 0) return "empty external ids";
        return TextUtils.join(array, 0, size);
    }

    
    @Override
    public long getMemorySize() {
        // An instance already counted in the current measurement adds 0, so a shared list is not
        // counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        
        long size = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(array);
        
        final int n = this.size;
        // Only live entries are measured; stale slots beyond size count only through the array's
        // shallow size.
        for (int i = 0; i < n; ++i ) {
            size += array[i].getMemorySize();
        }
        return size;
    }
}
