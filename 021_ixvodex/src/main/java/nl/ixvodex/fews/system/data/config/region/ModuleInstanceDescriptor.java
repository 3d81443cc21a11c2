/*
 * Builds and links the configuration descriptors of module instances. The static factory turns a
 * parsed castor element into a descriptor, logging and returning null when its id or module id is
 * unusable. Once every descriptor exists,
 * initSimulatedHistoricalAndSimulatedForecastModuleInstanceDescriptor must be called on each one
 * with a map keyed by id. That call resolves the configured simulated historical instance and
 * links the pair in both directions. Until it has run,
 * getSimulatedHistoricalModuleInstanceDescriptor throws. The shared NONE instance stands for "no
 * descriptor" and is handled separately in hashCode and toString.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Map;

import nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.system.ModuleDescriptor;
import nl.ixvodex.fews.system.data.config.system.ModuleDescriptors;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * Descriptor for a module instance. A module instance descriptor holds only configuration data.
 */
public final class ModuleInstanceDescriptor implements Identifiable {
	/**
	 * Receives the Config.Error messages that the factory and the init step write when
	 * configuration is invalid.
	 */
	private static final Logger log = Logger.getLogger(ModuleInstanceDescriptor.class);

	/** Used to indicate that there is no explicit module instance descriptor. */
	public static final ModuleInstanceDescriptor NONE = new ModuleInstanceDescriptor();

	/**
	 * Free text description; the main constructor rejects null.
	 */
	private final String description;

	/** Unique descriptor id which refers to this module run instance descriptor. */
	private final String id;

	/** Name for this descriptor. */
	private final String name;

	/** Associated module descriptor. */
	private final ModuleDescriptor moduleDescriptor;

	/** Group parent for this module run instance descriptor. */
	private final ModuleInstanceGroup group;

	/** Id of the simulated historical module instance for this simulated forecast. */
	private final String simulatedHistoricalModuleInstanceId;

	/** Module instance descriptor of the simulated historical module instance for this simulated forecast. */
	private ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = null;

	/** Module instance descriptor of the simulated forecast module instance linked to this historical simulated module instance. */
	private ModuleInstanceDescriptor simulatedForecastModuleInstanceDescriptor = NONE;

	/**
	 * Set to true on the historical side of a pair when some forecast descriptor names this one as
	 * its simulated historical instance.
	 */
	private boolean referencedBySimulatedForecastModuleInstance = false;

	/**
	 * Equals the id when the group is ModuleInstanceGroup.NONE. Otherwise it is "GROUP_" followed
	 * by the group id, so every member of one group shares a single value.
	 */
	private final String idOrPrefixedGroupId;

	/**
	 * Returns null rather than throwing for configuration errors, after logging them with the
	 * config file. Callers must therefore check the result. Null arguments are programming errors
	 * and throw IllegalArgumentException.
	 */
	public static ModuleInstanceDescriptor createModuleInstanceDescriptor(final ModuleInstanceDescriptorComplexType castor,
                                                                          final ModuleInstanceGroup group,
                                                                          final ModuleDescriptors moduleDescriptors,
                                                                          final ConfigFile configFile) {
		if (castor == null) throw new IllegalArgumentException("castor == null");
		if (moduleDescriptors == null) throw new IllegalArgumentException("moduleDescriptors == null");
		if (group == null) throw new IllegalArgumentException("group == null");

		final String description = TextUtils.intern(castor.getDescription(), "");
		final String id = TextUtils.intern(castor.getId());
		assert id != null;

		// Ids starting with GROUP_ are rejected because that prefix is reserved for
		// idOrPrefixedGroupId of grouped descriptors; group "north" yields "GROUP_north", which a
		// plain id could otherwise clash with.
		if (id.startsWith("GROUP_")) {
			log.error("Config.Error:Invalid moduleInstanceId " + id + '\n' + configFile);
			return null;
		}

		final String name = TextUtils.intern(castor.getName(), id);
		// The referenced module must already be loaded into moduleDescriptors; an unknown module
		// id drops this instance.
		final ModuleDescriptor moduleDescriptor = moduleDescriptors.get(castor.getModuleId());
		if (moduleDescriptor == null) {
			log.error("Config.Error:Module id does not exist:" + castor.getModuleId() + '\n' + configFile);
			return null;
		}
		return new ModuleInstanceDescriptor(
			description,
			id,
			name,
			moduleDescriptor,
			group,
			TextUtils.intern(castor.getSimulatedHistoricalModuleInstanceId())
		);
	}

	/**
	 * The simulated historical id may be null, meaning this is not a simulated forecast; every
	 * other argument is required.
	 */
	public ModuleInstanceDescriptor(final String description,
					final String id,
					final String name,
					final ModuleDescriptor moduleDescriptor,
					final ModuleInstanceGroup group,
					final String simulatedHistoricalModuleInstanceId) {

		if (description == null) throw new IllegalArgumentException("description == null");
		if (id == null) throw new IllegalArgumentException("id == null");
		if (name == null) throw new IllegalArgumentException("name == null");
		if (moduleDescriptor == null) throw new IllegalArgumentException("moduleDescriptor == null");
		if (group == null) throw new IllegalArgumentException("group == null");

		this.description = description;
		this.id = id;
		this.name = name;
		this.moduleDescriptor = moduleDescriptor;
		this.group = group;
		this.simulatedHistoricalModuleInstanceId = simulatedHistoricalModuleInstanceId;
		// For example id "A" in group "north" gives "GROUP_north", while id "A" with no group
		// gives "A". The string is interned, so equal values share one instance.
		this.idOrPrefixedGroupId = group == ModuleInstanceGroup.NONE ? id : ("GROUP_" + group.getId()).intern();
	}

	/**
	 * Resolves the configured simulated historical id through the map. A second call throws,
	 * because the field is no longer null after the first. A missing id, or an id not found in the
	 * map, leaves the field as NONE; the not-found case also logs an error.
	 */
	void initSimulatedHistoricalAndSimulatedForecastModuleInstanceDescriptor(final Map<String, ModuleInstanceDescriptor> moduleInstanceDescriptors,
                                                                             final ConfigFile configFile) {
		if (moduleInstanceDescriptors == null) throw new IllegalArgumentException("moduleInstanceDescriptors == null");
		if (this == NONE) throw new IllegalStateException("this == NONE");
		if (simulatedHistoricalModuleInstanceDescriptor != null) throw new IllegalStateException("this.simulatedHistoricalModuleInstanceDescriptor != null");

		if (simulatedHistoricalModuleInstanceId == null) {
			simulatedHistoricalModuleInstanceDescriptor = NONE;
			return;
		}

		final ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = moduleInstanceDescriptors.get(simulatedHistoricalModuleInstanceId);
		if (simulatedHistoricalModuleInstanceDescriptor == null) {
			log.error("Config.Error: Configured simulated historical module instance " + simulatedHistoricalModuleInstanceId + " for module instance " + id + "not found\n" + configFile);
			this.simulatedHistoricalModuleInstanceDescriptor = NONE;
			return;
		}

		// register this descriptor as the first simulated forecast of its group if none is set yet
		if (group != null) {
			final ModuleInstanceDescriptor firstSimulatedForecastModuleInstanceDescriptor = group.getFirstSimulatedForecastModuleInstanceDescriptor();
			if (firstSimulatedForecastModuleInstanceDescriptor == null)
				group.setFirstSimulatedForecastModuleInstanceDescriptor(this);
		}

		// Links the pair in both directions: the historical descriptor learns which forecast uses
		// it, and this descriptor keeps its historical one.
		simulatedHistoricalModuleInstanceDescriptor.referencedBySimulatedForecastModuleInstance = true;
		simulatedHistoricalModuleInstanceDescriptor.simulatedForecastModuleInstanceDescriptor = this;
		this.simulatedHistoricalModuleInstanceDescriptor = simulatedHistoricalModuleInstanceDescriptor;
	}

	/**
	 * Lightweight descriptor built from an id alone. It has no module descriptor and no group, and
	 * it counts as already initialized with no simulated historical instance.
	 */
	public ModuleInstanceDescriptor(final String id) {
		this.id = id;
		this.name = id;
		description = "";
		moduleDescriptor = null;
		group = ModuleInstanceGroup.NONE;
		idOrPrefixedGroupId = id; // group == NONE -> no GROUP_ prefix!
		simulatedHistoricalModuleInstanceId = null;
		simulatedHistoricalModuleInstanceDescriptor = NONE;
	}

	/**
	 * Only used for NONE. Its id is null, so hashCode and toString treat NONE explicitly. The
	 * historical link points to itself, so the init guard refuses it.
	 */
	private ModuleInstanceDescriptor() {
		id = null;
		name = "none";
		description = "";
		moduleDescriptor = ModuleDescriptor.NONE;
		group = ModuleInstanceGroup.NONE;
		idOrPrefixedGroupId = null;
		simulatedHistoricalModuleInstanceId = null;
		simulatedHistoricalModuleInstanceDescriptor = this;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ModuleDescriptor getModuleDescriptor() {
		return moduleDescriptor;
	}

	public ModuleInstanceGroup getGroup() {
		return group;
	}

	public String getIdOrPrefixedGroupId() {
		return idOrPrefixedGroupId;
	}

	public ModuleInstanceDescriptor getSimulatedForecastModuleInstanceDescriptor() {
		return simulatedForecastModuleInstanceDescriptor;
	}

	public ModuleInstanceDescriptor getSimulatedHistoricalModuleInstanceDescriptor() {
		if (simulatedHistoricalModuleInstanceDescriptor == null) throw new IllegalStateException("First call initSimulatedHistoricalModuleInstanceDescriptor");
		return simulatedHistoricalModuleInstanceDescriptor;
	}

	public boolean isReferencedBySimulatedForecastModuleInstance() {
		return referencedBySimulatedForecastModuleInstance;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;

		if (ModuleInstanceDescriptor.class != o.getClass()) return false;
		return equals((ModuleInstanceDescriptor) o);
	}

	public boolean equals(final ModuleInstanceDescriptor o) {
		if (this == o) return true;
		if (o == null) return false;

		return TextUtils.equals(id, o.id);
	}

	@Override
	public int hashCode() {
		// NONE has a null id, so it gets a fixed hash of zero instead of dereferencing id.
		if (this == NONE) return 0;
		return id.hashCode();
	}

	@Override
	public String toString() {
		// Prints just the id when the name equals it, otherwise name(id), for example "Upper
		// Basin(UB)".
		if (this == NONE) return "none";
		if (this.id.equals(this.name))
			return id;
		else
			return name + '(' + id + ')';
	}

	public boolean idEquals(final String id) {
		return TextUtils.equals(this.id, id);
	}

	private ModuleInstanceDescriptors asList;

	/**
	 * Built on first call as a one-element list and cached, so later calls return the same object.
	 */
	public ModuleInstanceDescriptors asList() {
		ModuleInstanceDescriptors res = asList;
		if (res != null) return res;
		res = new SingleModuleInstanceList(this);
		asList = res;
		return res;
	}
}
