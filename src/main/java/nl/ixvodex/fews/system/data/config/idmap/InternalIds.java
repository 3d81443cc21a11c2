/*
 * Growable list of InternalId objects that reuses its element instances: clear() only resets the
 * size, and add() returns the next slot cleared, or a new id when that slot was never filled.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

public class InternalIds {
    private InternalId[] array = new InternalId[1];
    private int size = 0;

    public InternalIds() {
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }

    public InternalId add() {
        size++;
        // Capacity grows only when the size passes the array length; starting at one slot, the
        // second add grows it.
        if (size > array.length) {
            array = ObjectArrayUtils.ensureCapacity(array, size);
        }
        InternalId res = array[size - 1];
        if (res != null) {
            // Clearing a reused slot throws IllegalStateException if the id there was locked.
            res.clear();
            return res;
        }
        res = new InternalId();
        array[size - 1] = res;
        return res;
    }

    public InternalId get(int index) {
        if (index >= size) throw new IllegalArgumentException("index >= size");
        InternalId res = array[index];
        assert res != null;
        return res;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void copyFrom(InternalIds internalIds) {
        ObjectArrayUtils.ensureCapacity(array, internalIds.size);
        clear();
        for (int i = 0, n = internalIds.size; i < n; i++) {
            // add() supplies each element and copyFrom fills its fields, so elements are separate
            // objects from those in the source list.
            add().copyFrom(internalIds.array[i]);
        }
    }

    public String toString() {
        if (size == 0) return "empty internal ids";
        return TextUtils.join(array, 0, size);
    }


}
