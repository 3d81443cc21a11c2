/*
 * Collects parameters without duplicates, keyed by parameter index, in the order first added, and
 * turns them into a Parameters list.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;

public final class ParameterSetBuilder {

    private final IntSet set = new IntSet();
    private Parameter[] array = Parameter.EMPTY_ARRAY;
    private int size = 0;

    public ParameterSetBuilder() {
    }

    public ParameterSetBuilder add(Parameter parameter) {
        // A parameter whose index is already in the set is ignored, so adding it twice keeps one
        // copy.
        if (!set.add(parameter.getIndex()))
            return this;
        if (size == array.length)
            array = ObjectArrayUtils.resize(array, new Parameter[ObjectArrayUtils.newCapacity(size + 1)]);
        array[size++] = parameter;
        return this;
    }

    public Parameters build() {
        return ParameterUtils.asList(array, 0, size);
    }

}
