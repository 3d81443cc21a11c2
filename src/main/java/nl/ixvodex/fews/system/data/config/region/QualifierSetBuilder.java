/*
 * Collects qualifiers without duplicates, keyed by qualifier index, in the order first added, and
 * turns them into a Qualifiers list.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;

public final class QualifierSetBuilder {

    private final IntSet set = new IntSet();
    private Qualifier[] array = Qualifier.EMPTY_ARRAY;
    private int size = 0;

    public QualifierSetBuilder() {
    }

    public QualifierSetBuilder add(Qualifier qualifier) {
        // A qualifier whose index is already in the set is ignored, so adding it twice keeps one
        // copy.
        if (!set.add(qualifier.getIndex()))
            return this;
        if (size == array.length)
            array = ObjectArrayUtils.resize(array, new Qualifier[ObjectArrayUtils.newCapacity(size + 1)]);
        array[size++] = qualifier;
        return this;
    }

    public Qualifiers build() {
        return QualifierUtils.asList(array, 0, size);
    }

}
