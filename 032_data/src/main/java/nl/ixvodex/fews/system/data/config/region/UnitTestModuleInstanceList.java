/*
 * Stores module instance descriptors by id in insertion order, and lets tests add them through
 * addForUnitTest. Id lookups and counts come from the map. Index access, the simulated historical
 * and forecast subsets, equality and hashing use a list built lazily by ModuleInstanceUtils.asList
 * and cached until the next add clears it.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.system.ModuleDescriptor;
import nl.ixvodex.util.MemorySizeUtils;

public class UnitTestModuleInstanceList implements ModuleInstanceDescriptors {
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(UnitTestModuleInstanceList.class);
    /**
     * Insertion order here sets the index order seen through get(int) and the derived subsets.
     */
    private final Map<String, ModuleInstanceDescriptor> map = new LinkedHashMap<>();
    private ModuleInstanceDescriptors cachedList = null;

    public String toString() {
        return getList().toString();
    }

    public ModuleInstanceDescriptor get(final String id) {
        return map.get(id);
    }

    public ModuleInstanceDescriptor get(final int index) {
        return getList().get(index);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Tests by id only, so any descriptor with a matching id counts as contained.
     */
    public boolean contains(final ModuleInstanceDescriptor parameter) {
        return map.containsKey(parameter.getId());
    }

    public boolean containsId(final String id) {
        return map.containsKey(id);
    }

    public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
        return getList().getSimulatedHistoricalModuleInstanceDescriptors();
    }

    public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors(){
        return getList().getSimulatedForecastModuleInstanceDescriptors();
    }

    public boolean equals(final Object o) {
        if(this == o) return true;
        if(o == null) return false;
        // Only an object of exactly this class can be equal.
        if(UnitTestModuleInstanceList.class != o.getClass()) return false;
        return equals((UnitTestModuleInstanceList) o);
    }

    public boolean equals(final UnitTestModuleInstanceList o) {
        if(this == o) return true;
        if(o == null) return false;
        // Equality and hashCode both come from the cached list, so they depend on the order of
        // adds as well as the contents.
        return getList().equals(o.getList());
    }

    public int hashCode() {
        return getList().hashCode();
    }

    /**
     * Built on the first query after a change, then reused until addForUnitTest resets cachedList.
     */
    private ModuleInstanceDescriptors getList() {
        ModuleInstanceDescriptors res = cachedList;
        if(res != null) return res;
        res = ModuleInstanceUtils.asList(map.values());
        cachedList = res;
        return res;
    }


    public ModuleInstanceDescriptor addForUnitTest(final String description, final String id, final String name,
                                                   final ModuleDescriptor moduleDescriptor, final ModuleInstanceGroup group) {
        // Cleared before the put, so the cache is rebuilt on the next query whether the add
        // succeeds or fails.
        cachedList = null;
        // Passes null as the last constructor argument.
        ModuleInstanceDescriptor res = new ModuleInstanceDescriptor(description, id, name,  moduleDescriptor, group, null);
        ModuleInstanceDescriptor existing = map.put(id, res);
        if(existing == null) return res;
        // revert
        map.put(id, existing);
        throw new IllegalArgumentException("ModuleInstanceDescriptor " + id + " already exists");
    }

    public long getMemorySize() {
        // Counts this object and the map shallowly, plus the cached list only while one exists.
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.getShallowSizeOf(map);
        if (cachedList!= null) res += cachedList.getMemorySize();
        return res;
    }
}
