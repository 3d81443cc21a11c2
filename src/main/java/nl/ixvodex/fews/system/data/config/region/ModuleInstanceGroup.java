/*
 * Named group of module instances. It remembers the first member registered as a simulated
 * forecast. The shared NONE instance stands for "no group"; isNone tests identity with it.
 */
package nl.ixvodex.fews.system.data.config.region;

public class ModuleInstanceGroup {
	public static final ModuleInstanceGroup NONE = new ModuleInstanceGroup();

	public boolean isNone() {
		return this == NONE;
	}

	private String id;

	/**
	 * Starts as ModuleInstanceDescriptor.NONE; the setter accepts only a descriptor that has a
	 * real simulated historical instance.
	 */
	private ModuleInstanceDescriptor firstSimulatedForecastModuleInstanceDescriptor = ModuleInstanceDescriptor.NONE;

	// used by NONE
	private ModuleInstanceGroup() {
		id = "none";
	}

	/**
	 * Package-private, so groups are created only inside this package, and a null id is rejected.
	 */
	ModuleInstanceGroup(final String id) {
		if (id == null) throw new IllegalArgumentException("id == null");
		this.id = id;
	}

	public ModuleInstanceDescriptor getFirstSimulatedForecastModuleInstanceDescriptor() {
		return firstSimulatedForecastModuleInstanceDescriptor;
	}

	/**
	 * Throws IllegalArgumentException for null, or when the descriptor's simulated historical
	 * instance is NONE. The check calls a getter that throws if that descriptor has not yet been
	 * initialized.
	 */
	public void setFirstSimulatedForecastModuleInstanceDescriptor(final ModuleInstanceDescriptor firstSimulatedForecastModuleInstanceDescriptor) {
		if (firstSimulatedForecastModuleInstanceDescriptor == null) throw new IllegalArgumentException("firstSimulatedForecastModuleInstanceDescriptor == null");
		if (firstSimulatedForecastModuleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
			throw new IllegalArgumentException("firstSimulatedForecastModuleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE");
		this.firstSimulatedForecastModuleInstanceDescriptor = firstSimulatedForecastModuleInstanceDescriptor;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
