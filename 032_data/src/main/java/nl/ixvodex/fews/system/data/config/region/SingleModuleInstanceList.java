/*
 * Holds exactly one module instance descriptor behind the ModuleInstanceDescriptors list
 * interface. Lookups by id or index, containment, and the simulated historical and forecast lists
 * all answer from that one element. Equality, hash code and text come straight from it.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.MemorySizeUtils;

final class SingleModuleInstanceList implements ModuleInstanceDescriptors {

    /**
     * Shallow size of one instance, computed once for the class.
     */
    final static long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(SingleModuleInstanceList.class);

    private final ModuleInstanceDescriptor moduleInstanceDescriptor;

    SingleModuleInstanceList(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    @Override
    public ModuleInstanceDescriptor get(String id) {
        // Returns null when the id does not match the single descriptor.
        if (moduleInstanceDescriptor.idEquals(id))
            return moduleInstanceDescriptor;
        return null;
    }

    @Override
    public ModuleInstanceDescriptor get(int index) {
        // Only index 0 exists; any other value, including a negative one, throws.
        if (index == 0)
            return moduleInstanceDescriptor;
        else
            throw new IllegalArgumentException("index != 0");
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean contains(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        return this.moduleInstanceDescriptor.equals(moduleInstanceDescriptor);
    }

    @Override
    public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
        // Wraps the descriptor's simulated historical counterpart as a list through its asList.
        return moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor().asList();
    }

    @Override
    public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
        return moduleInstanceDescriptor.getSimulatedForecastModuleInstanceDescriptor().asList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // Unequal hash codes rule out equality cheaply, before the class check and the cast.
        if (hashCode() != o.hashCode())
            return false;
        if (SingleModuleInstanceList.class != o.getClass())
            return false;
        return equals((SingleModuleInstanceList) o);
    }

    public boolean equals(SingleModuleInstanceList o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        return moduleInstanceDescriptor.equals(o.moduleInstanceDescriptor);
    }

    @Override
    public int hashCode() {
        return moduleInstanceDescriptor.hashCode();
    }

    @Override
    public String toString() {
        return moduleInstanceDescriptor.toString();
    }

    @Override
    public long getMemorySize() {
        // Counts only this wrapper, not the descriptor it holds.
        return SHALLOW_MEMORY_SIZE;
    }

}
