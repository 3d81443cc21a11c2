package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.UnmodifiableList;

/**
 * The default methods of ModuleInstanceDescriptors. They live here so that
 * ModuleInstanceDescriptors declares none: a class is initialised together with its
 * superinterfaces that declare default methods, and ModuleInstanceDescriptors.NONE, which is
 * ModuleInstanceDescriptor.NONE, would then be read while ModuleInstanceDescriptor is still being
 * initialised and stay null.
 */
public interface ModuleInstanceDescriptorsDefaults extends UnmodifiableList<ModuleInstanceDescriptor> {

    default boolean containsId(String id) {
        return get(id) != null;
    }

    /**
     * The descriptor with this id, null when there is none. RegionModuleInstanceDescriptors finds it
     * by hash.
     */
    default ModuleInstanceDescriptor get(String id) {
        for (int i = 0, n = size(); i < n; i++) {
            ModuleInstanceDescriptor descriptor = get(i);
            if (descriptor.getId().equals(id)) return descriptor;
        }
        return null;
    }

    default boolean containsAnyIndex(IntSet descriptorIndices) {
        for (int i = 0, n = size(); i < n; i++) {
            if (descriptorIndices.contains(get(i).getIndex())) return true;
        }
        return false;
    }

    default boolean containsAny(ModuleInstanceDescriptors other) {
        for (int i = 0, n = other.size(); i < n; i++) {
            if (contains(other.get(i))) return true;
        }
        return false;
    }
}
