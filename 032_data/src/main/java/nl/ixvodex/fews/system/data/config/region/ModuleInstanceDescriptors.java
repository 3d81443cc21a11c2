package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.UnmodifiableList;

/**
 * A set of module instance descriptors. A single descriptor is itself a one-element set, and
 * ModuleInstanceDescriptor.NONE is the empty set.
 */
public interface ModuleInstanceDescriptors extends MemorySizeProvider, UnmodifiableList<ModuleInstanceDescriptor>, IdentityKeyProvider, NotNone {

	public static final Clasz<ModuleInstanceDescriptors> clasz = Clasz.get(ModuleInstanceDescriptors.class);

	/**
	 * The empty list: ModuleInstanceDescriptor.NONE, which holds no descriptor.
	 */
	ModuleInstanceDescriptors NONE = ModuleInstanceDescriptor.NONE;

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

	ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors();

	ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors();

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
