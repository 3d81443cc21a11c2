/*
 * Declares the read-only list of module instance descriptors, with id and index lookups inherited
 * from ModuleInstanceDescriptorsDefaults and two queries that each return another such list for
 * simulated historical and simulated forecast runs; NONE is ModuleInstanceDescriptor.NONE and
 * holds no descriptor.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.UnmodifiableList;

public interface ModuleInstanceDescriptors extends MemorySizeProvider, ModuleInstanceDescriptorsDefaults, IdentityKeyProvider, NotNone {

	public static final Clasz<ModuleInstanceDescriptors> clasz = Clasz.get(ModuleInstanceDescriptors.class);

	/**
	 * The empty list: ModuleInstanceDescriptor.NONE, which holds no descriptor.
	 */
	ModuleInstanceDescriptors NONE = ModuleInstanceDescriptor.NONE;

	ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors();

	ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors();

}
