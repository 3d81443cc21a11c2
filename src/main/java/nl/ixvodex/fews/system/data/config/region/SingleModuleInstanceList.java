/*
 * Presents exactly one ModuleInstanceDescriptor through the ModuleInstanceDescriptors interface.
 * Lookups answer from that element alone: the size is 1, only index 0 is accepted, and an id
 * lookup returns the descriptor or null. The simulated historical and forecast lists, the identity
 * key, equality, hash and text are all delegated to the wrapped descriptor.
 */
package nl.ixvodex.fews.system.data.config.region;

public class SingleModuleInstanceList implements ModuleInstanceDescriptors {
	private final ModuleInstanceDescriptor moduleInstanceDescriptor;

	public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
		return moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptors();
	}

	public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
		return moduleInstanceDescriptor.getSimulatedForecastModuleInstanceDescriptors();
	}

	public long getIdentityKey() {
		return moduleInstanceDescriptor.getIdentityKey();
	}

	public long getMemorySize() {
		// Counts only this wrapper's own shallow size, not the size of the wrapped descriptor.
		return nl.ixvodex.util.MemorySizeUtils.getShallowSizeOfInstanceOf(SingleModuleInstanceList.class);
	}

	SingleModuleInstanceList(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
	}

	public ModuleInstanceDescriptor get(final String id) {
		if (moduleInstanceDescriptor.idEquals(id)) return moduleInstanceDescriptor;
		return null;
	}

	public ModuleInstanceDescriptor get(final int index) {
		// Any index other than 0 is rejected, because the list holds a single element.
		if (index != 0) throw new IllegalArgumentException("index != 0");
		return moduleInstanceDescriptor;
	}

	public int size() {
		return 1;
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean contains(final ModuleInstanceDescriptor o) {
		return moduleInstanceDescriptor.equals(o);
	}

	public boolean containsId(final String id) {
		 return moduleInstanceDescriptor.idEquals(id);
	}

	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// The hash is the wrapped descriptor's hash, so a mismatch rules out equality before the
		// class check.
		if (hashCode() != o.hashCode()) return false;
		if (SingleModuleInstanceList.class != o.getClass()) return false;
		return equals((SingleModuleInstanceList) o);
	}

	public boolean equals(final SingleModuleInstanceList o) {
		if (this == o) return true;
		if (o == null) return false;
		return moduleInstanceDescriptor.equals(o.moduleInstanceDescriptor);
	}

	public int hashCode() {
		return moduleInstanceDescriptor.hashCode();
	}

	public String toString() {
		return moduleInstanceDescriptor.toString();
	}
}
