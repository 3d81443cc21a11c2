/*
 * Converts collections, lists and arrays of descriptors into ModuleInstanceDescriptors. Zero
 * elements give the shared NONE list, and one element gives that descriptor's own cached
 * single-element list. More elements are wrapped in an ImmutableModuleInstanceList.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.List;

import nl.ixvodex.util.ObjectArrayUtils;

/**
 * Utilities for ModuleInstances implementations
 */
public class ModuleInstanceUtils {

	private ModuleInstanceUtils() {
	}

	public static ModuleInstanceDescriptors asList(final Collection<ModuleInstanceDescriptor> collection) {
		final int length = collection.size();
		if (length == 0) return ModuleInstanceDescriptors.NONE;
		if (length == 1) return collection.iterator().next().asList();
		return asList(collection.toArray(new ModuleInstanceDescriptor[length]));
	}

	public static ModuleInstanceDescriptors asList(final List<ModuleInstanceDescriptor> list) {
		final int length = list.size();
		if (length == 0) return ModuleInstanceDescriptors.NONE;
		if (length == 1) return list.get(0).asList();
		return asList(list.toArray(new ModuleInstanceDescriptor[length]));
	}

	public static ModuleInstanceDescriptors asList(final ModuleInstanceDescriptor[] locations) {
		final int length = locations.length;
		if (length == 0) return ModuleInstanceDescriptors.NONE;
		if (length == 1) return locations[0].asList();
		return new ImmutableModuleInstanceList(locations);
	}

	/**
	 * length is the number of elements starting at pos. When the range covers the whole array from
	 * zero, the array itself is passed on rather than a range copy.
	 */
	public static ModuleInstanceDescriptors asList(final ModuleInstanceDescriptor[] locations, final int pos, final int length) {
		if (length == 0) return ModuleInstanceDescriptors.NONE;
		if (length == 1) return locations[pos].asList();
		if (pos == 0 && locations.length == length) return new ImmutableModuleInstanceList(locations);
		return new ImmutableModuleInstanceList(ObjectArrayUtils.copyOfRange(locations, pos, length));
	}
}
