/*
 * Keeps a fixed sequence of parameters in an array for positional access and in a LinkedHashMap
 * keyed by id for lookups, both filled once in the constructor. Equality and hashing work on the
 * array, and the hash is computed on first use and then cached.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

public final class ImmutableParameterList implements Parameters {
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(ImmutableParameterList.class);
    
    /**
     * Shared empty list, backed by an immutable empty map and a zero-length array.
     */
    public static final ImmutableParameterList NONE = new ImmutableParameterList();

    private final Map<String, Parameter> map;
    private final Parameter[] array;
    
    /**
     * Zero means the hash has not been computed yet; hashCode never stores zero.
     */
    private transient int cachedHashCode = 0;

    private ImmutableParameterList() {
        this.map = Collections.emptyMap();
        this.array = new Parameter[0];
    }

    public ImmutableParameterList(Parameter[] parameters) {
        if (parameters == null) throw new IllegalArgumentException("parameters == null");
        this.map = new LinkedHashMap<String, Parameter>(parameters.length);
        // The caller's array is kept by reference, not copied.
        this.array = parameters;
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            // Ids are not checked for uniqueness. With a repeated id the map keeps the later
            // parameter while the array keeps both, so size() can exceed the number of distinct
            // ids.
            map.put(parameter.getId(), parameter);
        }
    }

    public boolean containsId(String parameterId) {
        if (parameterId == null) throw new NullPointerException("argument parameterId");
        return map.containsKey(parameterId);
    }

    public int size() {
        return array.length;
    }

    public boolean isEmpty() {
        return array.length == 0;
    }

    public Parameter get(int index) {
        return array[index];
    }

    public Parameter get(String id) {
        if (id == null) throw new NullPointerException("argument id");
        return map.get(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Lists with different cached hashes are rejected here, before the class check and the
        // element-by-element comparison.
        if (hashCode() != o.hashCode()) return false;
        if (ImmutableParameterList.class != o.getClass()) return false;
        return equals((ImmutableParameterList)o);
    }

    public boolean equals(ImmutableParameterList o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.hashCode() != o.hashCode()) return false;
        return Arrays.equals(array, o.array);
    }

    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        h = Arrays.hashCode(this.array);
        // A real hash of 0 is mapped to 1 so that it cannot be mistaken for the not-yet-computed
        // marker.
        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }

    public boolean contains(Parameter parameter) {
        return map.containsKey(parameter.getId());
    }
    
    public int indexOf(Parameter parameter) {
        return ObjectArrayUtils.indexOfReference(array, parameter);
    }
    
    public String toString() {
        return TextUtils.join(array, ';');
    }

    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        // Counts only the shallow sizes of this object, the map and the array, not of the
        // parameters they hold.
        res += MemorySizeUtils.getShallowSizeOf(map);
        res += MemorySizeUtils.getShallowSizeOf(array);
        return res;
    }
}
