/*
 * Keeps a growable list of InternalId objects that are reused across fills. clear() only resets
 * size, and add() returns the pooled object in the next slot after clearing it, creating a new one
 * only when that slot is still empty. copyFrom and add(InternalIds) fill slots by copying field
 * references from the other list's ids.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

public final class InternalIds implements MemorySizeProvider {
    public static final Clasz<InternalIds> clasz = Clasz.get(InternalIds.class);

    /**
     * Slots at or past size may still hold old ids kept for reuse; only indexes below size are
     * live.
     */
    private InternalId[] array = new InternalId[1];
    private int size = 0;

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }

    public InternalId add() {
        array = InternalId.clasz.ensureCapacity(array, size, size + 1);
        // Reusing an old slot avoids allocation, but any reference handed out earlier for this
        // slot now sees the new content.
        InternalId newId = array[size++];
        if (newId != null) {
            newId.clear();
        } else {
            newId = new InternalId();
            array[size - 1] = newId;
        }
        return newId;
    }

    public InternalId get(int i) {
        Arguments.require.validListIndex(size, i);
        InternalId id = array[i];
        assert id != null;
        return id;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void copyFrom(InternalIds other) {
        array = InternalId.clasz.ensureCapacity(array, other.size);
        clear();
        int otherSize = other.size;
        for (int i = 0; i < otherSize; i++) {
            add().copyFrom(other.array[i]);
        }
    }

    public void add(InternalIds other) {
        array = InternalId.clasz.ensureCapacity(array, other.size);
        int otherSize = other.size;
        for (int i = 0; i < otherSize; i++) {
            add().copyFrom(other.array[i]);
        }
    }

    public String toString() {
        if (size == 0) {
            return "empty internal ids";
        } else if (size == 1) {
            return array[0].toString();
        }
        return String.format("MULTIPLE %s", TextUtils.join(array, 0, size));
    }

    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long memorySize = clasz.getShallowMemorySize();
        memorySize += MemorySizeUtils.getShallowSizeOf(array);
        // Only live entries are counted; pooled ids past size are left out.
        for (int i = 0; i < size; i++) {
            memorySize += array[i].getMemorySize();
        }
        return memorySize;
    }
}
