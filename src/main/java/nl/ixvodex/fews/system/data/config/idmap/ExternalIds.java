/*
 * A growable list of ExternalId objects that id maps fill in, built so its objects can be reused.
 * clear only resets the size, and add hands out the next slot, either clearing an object left from
 * earlier use or creating a new one. Repeated lookups therefore reuse the same ExternalId
 * instances instead of allocating new ones.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

public class ExternalIds {

    private ExternalId[] array = new ExternalId[1];
    private int size = 0;

    public ExternalId add() {
        size++;
        if (size > array.length) array = ObjectArrayUtils.ensureCapacity(array, size);
        ExternalId res = array[size - 1];
        if (res != null) {
            // A reused ExternalId that was locked makes clear throw IllegalStateException.
            res.clear();
            return res;
        }
        res = new ExternalId();
        array[size - 1] = res;
        return res;
    }

    public ExternalId get(int index) {
        // Only the upper bound is checked here; a negative index fails on the array access
        // instead.
        if (index >= size) throw new IllegalArgumentException("index >= size");
        ExternalId res = array[index];
        assert res != null;
        return res;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        size = 0;
    }

    /**
     * Field values are copied into this list's own ExternalId objects rather than sharing the
     * source's objects.
     */
    public void copyFrom(ExternalIds externalIds) {
        ObjectArrayUtils.ensureCapacity(array, externalIds.size);
        clear();
        int n = externalIds.size;
        for (int i = 0; i < n; i++)
            add().copyFrom(externalIds.array[i]);
    }

    public String toString() {
        if (size == 0) return "empty external ids";
        return TextUtils.join(array, 0, size);
    }
}
