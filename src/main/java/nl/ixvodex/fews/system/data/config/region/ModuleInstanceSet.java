/*
 * Named, fixed collection of module instance descriptors built from configuration. It answers
 * size, lookup and contains calls by delegating each of them to the list it wraps. The factory
 * resolves each configured id against the known descriptors and keeps only the ids that resolve
 * and are not repeated. The resulting list comes from ModuleInstanceUtils. Two sets are equal when
 * their ids match, and toString is computed once and cached.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.ModuleInstanceSetComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class ModuleInstanceSet implements ModuleInstanceDescriptors {
	private static final Logger  log = Logger.getLogger(ModuleInstanceSet.class);

	private final String id;
	private final String name;
	private final String  description;

	private final ModuleInstanceDescriptors list;

	public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
		return list.getSimulatedHistoricalModuleInstanceDescriptors();
	}

	public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
		return list.getSimulatedForecastModuleInstanceDescriptors();
	}

	public long getIdentityKey() {
		return list.getIdentityKey();
	}

	public long getMemorySize() {
		return nl.ixvodex.util.MemorySizeUtils.getShallowSizeOfInstanceOf(ModuleInstanceSet.class) + list.getMemorySize();
	}

	/**
	 * Lazily filled by toString; the fields it is built from are final, so the cached text stays
	 * correct.
	 */
	private String toString = null;

	/**
	 * Unknown ids and repeated ids are logged and skipped rather than failing the whole set. For
	 * example, ids A, B, A and X, where X is unknown, give a set of A then B, in configuration
	 * order.
	 */
	public static ModuleInstanceSet createModuleInstanceSetFromCastor(final ModuleInstanceSetComplexType castor,
																	  final ModuleInstanceDescriptors moduleInstanceDescriptors,
																	  final ConfigFile configFile)
		throws ValidationException {

		if (castor == null) throw new NullPointerException("argument castorLocationSet");
		if (moduleInstanceDescriptors == null) throw new NullPointerException("argument moduleInstanceDescriptors");

		final String id = castor.getId();
		final String name = castor.getName();

		String description = castor.getDescription();
		if (description == null) description = "";

		// Build list of ModuleInstanceDescriptor and check if all ids exist
		final ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[castor.getModuleInstanceIdCount()];
		// Catches repeats through ModuleInstanceDescriptor.equals, which compares ids, so the same
		// id listed twice is reported once.
		final Set<ModuleInstanceDescriptor> set = new HashSet<ModuleInstanceDescriptor>(castor.getModuleInstanceIdCount());
		int j = 0;
		for (int i = 0, n = castor.getModuleInstanceIdCount(); i < n; i++) {
			final String moduleInstanceDescriptorId = castor.getModuleInstanceId(i);
			final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(moduleInstanceDescriptorId);
			if (moduleInstanceDescriptor == null)
				log.error("Config.Error: ModuleInstanceDescriptor Id " + moduleInstanceDescriptorId + " in ModuleInstanceSet " + name + " does not exist\n" + configFile);
			else {
				boolean successful = set.add(moduleInstanceDescriptor);
				if (!successful)
					log.error("Config.Error: Duplicate moduleInstance id " + moduleInstanceDescriptorId + " in ModuleInstanceSet " + name + '\n' + configFile);
				else
					descriptors[j++] = moduleInstanceDescriptor;
			}
		}
		// Only the first j slots were filled, so the list is built from that prefix; j of zero
		// gives the shared empty list.
		final ModuleInstanceDescriptors list = ModuleInstanceUtils.asList(descriptors, 0, j);

		return new ModuleInstanceSet(id, name, description, list);
	}

	/**
	 * The name may be null, in which case toString falls back to the id; id, description and list
	 * are required.
	 */
	public ModuleInstanceSet(
			final String id,
			final String name,
			final String description,
			final ModuleInstanceDescriptors moduleInstanceDescriptors) {

		if (id == null) throw new NullPointerException("argument id");
		if (description == null) throw new NullPointerException("argument description");
		if (moduleInstanceDescriptors == null) throw new NullPointerException("argument moduleInstanceDescriptors");
		this.id = id;
		this.name = name;
		this.description = description;
		this.list = moduleInstanceDescriptors;
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public ModuleInstanceDescriptor get(final int index) {
		return list.get(index);
	}

	public ModuleInstanceDescriptor get(final String id) {
		return list.get(id);
	}

	public boolean containsId(final String moduleInstanceId) {
		return list.containsId(moduleInstanceId);
	}

	public boolean contains(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
		return list.contains(moduleInstanceDescriptor);
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Cheap hash check first, then an exact class match, then comparison by id.
		if (hashCode() != o.hashCode()) return false;

		if (ModuleInstanceSet.class != o.getClass()) return false;
		return equals((ModuleInstanceSet) o);
	}

	public boolean equals(final ModuleInstanceSet o) {
		if (this == o) return true;
		if (o == null) return false;

		return TextUtils.equals(id, o.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * For name "Rivers" and id "R" this gives "Rivers (R)". A null name, or one equal to the id,
	 * gives just "R".
	 */
	@Override
	public String toString() {
		if (toString == null)
			if (name != null && !name.equals(id))
				toString = name + " (" + id + ')';
			else
				toString = id;
		return toString;
	}
}
