/*
 * Immutable list of parameters that keeps array order and also offers lookup by id through a
 * `LinkedHashMap` built from the same array. If two entries share an id, the array keeps both and
 * `size` counts both, but the map returns the later one. Equality and hash code depend on the
 * array contents in order. `contains` and `containsId` match by id.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Parameters {

    /**
     * Shared empty instance backed by an immutable empty map.
     */
    public static final Parameters NONE = new Parameters();

    private final Map<String, Parameter> map;
    private final Parameter[] array;

    /**
     * Zero means "not yet computed"; `hashCode` never stores 0, so a computed value is never
     * mistaken for this state.
     */
    private transient int cachedHashCode = 0;

    private Parameters() {
        map = Collections.emptyMap();
        array = new Parameter[0];
    }

    public Parameters(final Parameter[] parameters) {
        if (parameters == null) {throw new IllegalArgumentException("parameters == null"); }

        map = new LinkedHashMap<String, Parameter>(parameters.length);
        // Keeps the caller's array without copying, so `get(int)` and `size` reflect that array.
        array = parameters;

        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            map.put(parameter.getId(), parameter);
        }
    }

    public boolean containsId(final String parameterId) {
        if (parameterId == null) {throw new NullPointerException("argument parameterId"); }
        return map.containsKey(parameterId);
    }

    public int size() { return array.length; }

    public Parameter get(final int index){
        return array[index];
    }

    public Parameter get(final String id) {
        if (id == null) {throw new NullPointerException("argument id"); }
        return map.get(id);
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Compares the cached hash codes first, so most unequal lists are rejected without an
        // element-by-element comparison.
        if (hashCode() != o.hashCode()) return false;
        if (Parameters.class != o.getClass()) return false;
        return equals((Parameters)o);
    }

    public boolean equals(final Parameters o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        // Order matters: the same parameters in a different order are not equal.
        return Arrays.equals(array, o.array);
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;

        h = Arrays.hashCode(array);
        // A real hash of 0 is replaced by 1 so that it can be cached; otherwise it would be
        // recomputed on every call.
        if (h == 0) h = 1;
        //noinspection NonFinalFieldReferencedInHashCode
        cachedHashCode = h;
        return h;
    }

    /**
     * Matches by id only, so another `Parameter` object with the same id also counts as contained.
     */
    public boolean contains(final Parameter parameter) { return map.containsKey(parameter.getId()); }

    public String toString() {
        StringBuilder s = new StringBuilder(100);
        if (array.length > 0)
            for (int i = 0; i < array.length; i++) {
                Parameter parameter = array[i];
                s.append(parameter + " ; ");
            }
        return s.toString();
    }
}
