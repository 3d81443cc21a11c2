/*
 * Keeps a region's module instance descriptors as a fixed configured part plus an additional part
 * that grows at runtime, and resolves them by id, by persistent id or by a single index range
 * spanning both parts. Configured descriptors live in an id-keyed EntrySet and in a list ordered
 * by each descriptor's own index. Added descriptors get the next index after every existing one
 * and go into both a concurrent set and an array. A lookup by id tries a one-entry cache first,
 * then the configured set, and reaches the additional set only once something has been added.
 * Adding is serialized on this object.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.concurrent.atomic.AtomicReferenceArray;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.system.ModuleDescriptor;
import nl.ixvodex.fews.system.data.runs.ConcurrentEntrySet;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TextUtils;

public class RegionModuleInstanceDescriptors implements CollectionMemorySizeProvider, ModuleInstanceDescriptors {
	public static final Clasz<RegionModuleInstanceDescriptors> clasz = Clasz.get(RegionModuleInstanceDescriptors.class);
	private final long identityKey = IdentityKey.next();

	private final EntrySet<ModuleInstanceDescriptor> configuredSet;
	private final ModuleInstanceDescriptors configuredModuleInstanceDescriptors;
	private final ReadOnlyHashSet<ModuleInstanceDescriptor> persistentIds;
	private final int configuredSize;

	private final ConcurrentEntrySet<ModuleInstanceDescriptor> additionalSet = new ConcurrentEntrySet<>();
	/**
	 * Readers use only the first additionalSize slots; the array's capacity can be larger than
	 * that.
	 */
	private volatile AtomicReferenceArray<ModuleInstanceDescriptor> additionalArray = new AtomicReferenceArray<>(0);
	private volatile int additionalSize = 0;

	/**
	 * Caches the last descriptor found in the configured set, so repeated lookups of the same id
	 * skip the set; descriptors found in the additional set are never stored here.
	 */
	private ModuleInstanceDescriptor last = null;

	public RegionModuleInstanceDescriptors(EntrySet<ModuleInstanceDescriptor> configuredSet) {
		this.configuredSet = configuredSet;
		this.configuredModuleInstanceDescriptors = asList(configuredSet);
		this.persistentIds = getPersistentIds(configuredModuleInstanceDescriptors);
		this.configuredSize = configuredModuleInstanceDescriptors.size();
	}

	private static ReadOnlyHashSet<ModuleInstanceDescriptor> getPersistentIds(ModuleInstanceDescriptors descriptors) {
		// Ids and persistent ids are compared by reference, so only descriptors whose two values
		// are different objects get into the set; when none exist the method returns null and
		// getByPersistentId goes straight to get(id).
		if (!descriptors.anyMatch((descriptor) -> descriptor.getId() != descriptor.getPersistentId())) return null;
		// Entries are hashed by their persistent id, which lets getByPersistentId probe with the
		// hash of the string it is asked for.
		return new ReadOnlyHashSet<>(ModuleInstanceDescriptor.clasz.newArrayFromWhere(descriptors, (id) -> id.getId() != id.getPersistentId()), (id) -> id.getPersistentId().hashCode());
	}

	private static ModuleInstanceDescriptors asList(EntrySet<ModuleInstanceDescriptor> set) {
		ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[set.size()];
		for (ModuleInstanceDescriptor descriptor : set) {
			// Each descriptor is placed in the slot named by its own index, so indexes must be
			// 0..size-1 with no duplicates; an index outside that range throws, and a duplicate
			// trips this assertion when assertions are enabled.
			assert descriptors[descriptor.getIndex()] == null;
			descriptors[descriptor.getIndex()] = descriptor;
		}
		return ModuleInstanceUtils.asList(descriptors);
	}

	public ModuleInstanceDescriptor get(final String id) {
		ModuleInstanceDescriptor last = this.last;
		if (last != null && TextUtils.equals(last.getId(), id)) {
			return last;
		}
		// The cache is checked before this validation, so an id that matches the cached descriptor
		// returns without being validated; other null ids and ids starting with "GROUP_" are
		// rejected.
		Arguments.require.notNull(id).not(id.startsWith("GROUP_"));
		ModuleInstanceDescriptor result = this.configuredSet.get(id);
		if (result != null) {
			this.last = result;
			return result;
		} else if (this.additionalSize == 0) {
			return null;
		} else {
			return this.additionalSet.get(id);
		}
	}

	public ModuleInstanceDescriptor getByPersistentId(String id) {
		if (persistentIds == null) return get(id);
		// A descriptor found by persistent id wins; otherwise the string is treated as an ordinary
		// id.
		ModuleInstanceDescriptor result = persistentIds.get(id.hashCode(), id, ModuleInstanceDescriptor::persistentIdEquals);
		if (result != null) return result;
		return get(id);
	}

	public ModuleInstanceDescriptor get(String id, boolean checkPersistentIds) {
		return checkPersistentIds ? getByPersistentId(id) : get(id);
	}

	@Override
	public ModuleInstanceDescriptors getSimulatedHistoricalModuleInstanceDescriptors() {
		return this.configuredModuleInstanceDescriptors.getSimulatedHistoricalModuleInstanceDescriptors();
	}

	@Override
	public ModuleInstanceDescriptors getSimulatedForecastModuleInstanceDescriptors() {
		return this.configuredModuleInstanceDescriptors.getSimulatedForecastModuleInstanceDescriptors();
	}

	@Override
	public boolean containsAnyIndex(IntSet indexes) {
		return true;
	}

	@Override
	public long getMemorySize() {
		long size = clasz.getShallowMemorySize();
		size += this.configuredModuleInstanceDescriptors.getMemorySize();
		// Counts the array's capacity, not only its filled slots.
		size += MemorySizeUtils.getShallowSizeOfObjectArray(this.additionalArray.length());
		size += this.additionalSet.getShallowMemUsage();
		for (int i = 0, configuredSize = this.configuredModuleInstanceDescriptors.size(); i < configuredSize; i++) {
			size += this.configuredModuleInstanceDescriptors.get(i).getMemorySize();
		}
		// The size is read before the array reference; because adding stores the element before
		// incrementing the size, the loop only reaches filled slots.
		int additionalSize = this.additionalSize;
		AtomicReferenceArray<ModuleInstanceDescriptor> array = this.additionalArray;
		for (int i = 0; i < additionalSize; i++) {
			size += array.get(i).getMemorySize();
		}
		return size;
	}

	@Override
	public int size() {
		return this.configuredSize + this.additionalSize;
	}

	public int getConfiguredSize() {
		return this.configuredSize;
	}

	public int getMaxElementsPerBucket() {
		return this.configuredSet.getMaxElementsPerBucket();
	}

	@Override
	public boolean contains(ModuleInstanceDescriptor moduleInstance) {
		return moduleInstance != ModuleInstanceDescriptor.NONE;
	}

	@Override
	public ModuleInstanceDescriptor get(int index) {
		if (index < this.configuredSize) {
			// Example: with 5 configured and 2 added descriptors, index 3 comes from the
			// configured list, 6 maps to additionalArray slot 1, and 7 throws.
			return this.configuredModuleInstanceDescriptors.get(index);
		} else if (index < this.configuredSize + this.additionalSize) {
			return this.additionalArray.get(index - this.configuredSize);
		} else {
			throw new IllegalArgumentException("index >= size()");
		}
	}

	/**
	 * ** This method should only be used for unit test and temporary module instances started interactively by a user**.
	 * <p/>
	 * Add module instance with given id.
	 * <p/>
	 * In case module instance with specified id already exists it is simply returned. If does not exist then newly created instance is added to the additional module instances map with empty moduleDescriptor and the id as workflowId.
	 * <p/>
	 * Newly created instances are marked as temporary.
	 *
	 * @param id to use for additional module instance
	 * @return existing or newly created module instance
	 */
	public ModuleInstanceDescriptor addTemporaryIfAbsent(String id) {
		// The id doubles as workflow id and description; the group is NONE, the stacktrace value
		// is 0 and the result is marked temporary.
		return privateAddIfAbsent(id, id, id, ModuleDescriptor.NONE, ModuleInstanceGroup.NONE, 0, true);
	}

	public ModuleInstanceDescriptor addTemporaryIfAbsent(String id, String workflowId) {
		// Here the workflow id doubles as the description.
		return privateAddIfAbsent(id, workflowId, workflowId, ModuleDescriptor.NONE, ModuleInstanceGroup.NONE, 0, true);
	}

	/**
	 * ** This method should only be used for unit test. **
	 * <p/>
	 * If module instance with specified id already exists then exception is thrown.
	 * <p/>
	 * Newly created instances are not marked as temporary.
	 *
	 * @param id             to use for specific module instance
	 * @param workflowId     workflow id
	 * @param description    module instance long name
	 * @param moduleDescriptor that module instance uses
	 * @return newly created module instance
	 */
	ModuleInstanceDescriptor addForUnitTest(String id, String workflowId, String description, ModuleDescriptor moduleDescriptor, ModuleInstanceGroup group, long stacktrace) {
		if (get(id) != null) throw new IllegalStateException("ModuleInstance with id " + id + " already exists");
		return privateAddIfAbsent(id, workflowId, description, moduleDescriptor, group, stacktrace, false);
	}

	/**
	 * Checks for the id without the lock first, so lookups of existing ids don't contend; the set
	 * is checked again under the lock because another thread may have added the id between the two
	 * checks.
	 */
	private ModuleInstanceDescriptor privateAddIfAbsent(String id, String workflowId, String description, ModuleDescriptor moduleDescriptor, ModuleInstanceGroup group, long _new, boolean temporary) {
		Arguments.require.notNull(id);
		ModuleInstanceDescriptor existing = get(id);
		if (existing != null) return existing;

		id = TextUtils.intern(id);
		workflowId = TextUtils.intern(workflowId);

		synchronized (this) {
			existing = additionalSet.get(id);
			if (existing != null) return existing;
			// The new index is configuredSize + additionalSize, which keeps the index equal to the
			// position that get(int) uses; the id is passed for both id arguments and both config
			// files are NONE.
			ModuleInstanceDescriptor result = new ModuleInstanceDescriptor(configuredSize + additionalSize, id, id, workflowId, description, moduleDescriptor, group, null, _new, temporary, ConfigFile.NONE, ConfigFile.NONE);
			result.initSimulatedHistoricalAndSimulatedForecastModuleInstanceDescriptor(new EntrySet<>(0));
			result.initSimulatedForecastModuleInstanceDescriptor();
			// The element is stored before additionalSize is incremented, so a reader that sees
			// the larger size also finds the element in the array.
			additionalSet.extend(result);
			additionalArray = ObjectArrayUtils.ensureCapacity(additionalArray, additionalSize + 1);
			additionalArray.set(additionalSize, result);
			additionalSize++;
			return result;
		}
	}

	@Override
	public long getIdentityKey() {
		return this.identityKey;
	}
}
