/*
 * Immutable value tying together one Parameter, Location and ModuleInstanceDescriptor, each
 * required non-null. Equality compares the three parts with fastEquals, and the hash combines
 * their hash codes.
 */
package nl.ixvodex.fews.gui.plugin;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.util.Entry;

/**
 * Holds corresponding Parameter, Location and ModuleInstanceDescriptor instance.
 */
public class ParameterLocationModule {

	private final Parameter parameter;
	private final Location location;
	private final ModuleInstanceDescriptor moduleInstanceDescriptor;
	/**
	 * Zero means not yet computed; a combined hash that is truly zero is recomputed on every call.
	 */
	private int cachedHashCode = 0;

	public ParameterLocationModule(Parameter parameter, Location location, ModuleInstanceDescriptor
			moduleInstanceDescriptor) {
		if (parameter == null) {
			throw new IllegalArgumentException("Argument parameter is null !");
		}
		if (location == null) {
			throw new IllegalArgumentException("Argument location is null !");
		}
		if (moduleInstanceDescriptor == null) {
			throw new IllegalArgumentException("Argument moduleInstanceDescriptor is null !");
		}
		this.parameter = parameter;
		this.location = location;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
	}

	public Parameter getParameter() {
		return parameter;
	}

	public Location getLocation() {
		return location;
	}

	public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		return moduleInstanceDescriptor;
	}

	public boolean equals(Object other) {
		if (this == other)
			return true;
		// getClass rather than instanceof, so a subclass instance never equals a base instance.
		if (other == null || getClass() != other.getClass())
			return false;

		ParameterLocationModule that = (ParameterLocationModule) other;

		if (!parameter.fastEquals((Entry) that.parameter))
			return false;
		if (!location.fastEquals((Entry) that.location))
			return false;
		if (!moduleInstanceDescriptor.fastEquals(that.moduleInstanceDescriptor))
			return false;
		return true;
	}

	public int hashCode() {
		if (cachedHashCode != 0)
			return cachedHashCode;
		// Example: part hashes 1, 2 and 3 give 31 * (31 * 1 + 2) + 3 = 1026.
		return cachedHashCode = (31 * (31 * parameter.hashCode() + location.hashCode())) + moduleInstanceDescriptor.hashCode();
	}

	public String toString() {
		return parameter + ":" + location + ":" + moduleInstanceDescriptor;
	}
}
