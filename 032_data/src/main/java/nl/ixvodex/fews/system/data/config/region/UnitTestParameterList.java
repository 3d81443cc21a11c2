/*
 * Stores parameters by id in insertion order, and lets tests add them through addForUnitTest. Id
 * lookups and counts use the map. Index lookups, indexOf, equality and hashing use an
 * ImmutableParameterList built from the map values on first need. That list is cached until the
 * next add clears it.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;

public class UnitTestParameterList implements Parameters {
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(UnitTestParameterList.class);
    /**
     * Insertion order sets the positions used by get(int) and indexOf: the third parameter added
     * has index 2.
     */
    private final Map<String, Parameter> map = new LinkedHashMap<String, Parameter>();
    private Parameters cachedList = null;

    public String toString() {
        return getList().toString();
    }

    public Parameter get(final String id) {
        return map.get(id);
    }

    public Parameter get(int index) {
        return getList().get(index);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Tests by id only; a null parameter fails on getId().
     */
    public boolean contains(final Parameter parameter) {
        return map.containsKey(parameter.getId());
    }

    public boolean containsId(final String id) {
        return map.containsKey(id);
    }

    public int indexOf(final Parameter parameter) {
        return getList().indexOf(parameter);
    }

    public boolean equals(final Object o) {
        if(this == o) return true;
        if(o == null) return false;
        // Requires the exact class, so other Parameters implementations with the same contents
        // compare unequal.
        if(UnitTestParameterList.class != o.getClass()) return false;
        return equals((UnitTestParameterList) o);
    }

    public boolean equals(final UnitTestParameterList o) {
        if(this == o) return true;
        if(o == null) return false;
        // Delegates to the derived lists, so two lists holding the same parameters in a different
        // order are not equal.
        return getList().equals(o.getList());
    }

    public int hashCode() {
        return getList().hashCode();
    }

    private Parameters getList() {
        Parameters res = cachedList;
        if(res != null) return res;
        // Copies the values into an array sized to the map, in insertion order, and wraps it; the
        // wrapper is reused until the next add.
        res = new ImmutableParameterList(map.values().toArray(new Parameter[map.size()]));
        cachedList = res;
        return res;
    }

    public Parameter addForUnitTest(final String id, final String name, final String shortName, final String description,
                                    final ParameterGroup parameterGroup, final String simulatedHistoricalParameterId,
                                    final float valueResolution, final boolean allowMissing,
                                    final StandardName standardName, final StandardNameModifier standardNameModifier,
                                    final Attributes attributes) {
        // Cleared before the put so a later query rebuilds the list from the current map,
        // including after a rejected duplicate.
        cachedList = null;
        Parameter res = new Parameter(id, name, shortName, description, parameterGroup, simulatedHistoricalParameterId, valueResolution, allowMissing, standardName, standardNameModifier, attributes);
        // The map's put both stores the new parameter and returns any earlier one with the same
        // id.
        Parameter existing = map.put(id, res);
        if(existing == null) return res;
        // revert
        map.put(id, existing);
        throw new IllegalArgumentException("Parameter " + id + " already exists");
    }

    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        // The cached list's size is counted only while it exists, so the total changes after each
        // add.
        res += MemorySizeUtils.getShallowSizeOf(map);
        if (cachedList!= null) {
            res += cachedList.getMemorySize();
        }
        return res;
    }
}
