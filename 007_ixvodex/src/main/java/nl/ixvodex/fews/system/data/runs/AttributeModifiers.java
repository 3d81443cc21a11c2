/*
 * Keeps an in-memory, concurrently readable index of AttributeModifier entries keyed by their
 * location/attribute hash, filled from AttributeModifiersStorage by refresh and by the add
 * overloads, which write to storage before the set. A version counter rises on each change.
 * Lookups compare it with the version an AttributeDef remembers as having no modifiers, so
 * repeated misses for such an attribute stop early. attributeIds records every attribute id ever
 * seen, which lets get(Locations) rebuild hash keys. Per system activity, new integer ids come
 * from getNewIntId.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AttributeModifiers implements CollectionMemorySizeProvider, ExtendedIterable<AttributeModifier> {
	public static final Clasz<AttributeModifiers> clasz = Clasz.get(AttributeModifiers.class);

	private static final Logger log = LogManager.getLogger();

	/**
	 * Has no storage or descriptors; the lookups that test for it return null.
	 */
	public final static AttributeModifiers NONE = new AttributeModifiers();

	private final AttributeModifiersStorage storage;
	private final ModifierDescriptors modifierDescriptors;
	private final SystemActivityDescriptors systemActivityDescriptors;

	/**
	 * Entries are bucketed by AttributeModifier's location/attribute hash.
	 */
	private final ConcurrentEntrySet<AttributeModifier> set = new ConcurrentEntrySet<>(10);
	/**
	 * Only ever grows here; deletes leave ids in place, so a known id does not prove a modifier
	 * still exists.
	 */
	private final Set<String> attributeIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * Maps each system activity to the next id to hand out; it is read and written only inside the
	 * synchronized getNewIntId.
	 */
	private final Map<SystemActivityDescriptor, Integer> newIntIds = new HashMap<>();
	private final AtomicInteger version = new AtomicInteger();

	private AttributeModifiers() {
		storage = null;
		modifierDescriptors = null;
		systemActivityDescriptors = null;
	}

	public AttributeModifiers(AttributeModifiersStorage storage, ModifierDescriptors modifierDescriptors, SystemActivityDescriptors systemActivityDescriptors) {
		Arguments.require.notNull(storage).notNull(modifierDescriptors).notNull(systemActivityDescriptors);
		this.storage = storage;
		this.modifierDescriptors = modifierDescriptors;
		this.systemActivityDescriptors = systemActivityDescriptors;
	}

	/**
	 * Returns every visible modifier for the pair, without the enabled and modifier-type filters
	 * that getNewest applies. Returns null when nothing is known, but can return an empty set when
	 * the hash matches and no modifier passes.
	 */
	public Set<AttributeModifier> get(TaskRunDescriptor taskRunDescriptor, Location location, AttributeDef attributeDef) {
		Arguments.require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor == TaskRunDescriptor.NONE || taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING)
			.notNull(location).notNull(attributeDef);

		if (this == NONE) return null;
		// quick check whether there are modifiers at all
		final int version = getVersion();
		// Any later change bumps the version, so a remembered "no modifiers" never outlives the
		// data it was based on.
		if (version == attributeDef.getModifiersUnavailableVersion()) return null;

		final String id = attributeDef.getId();
		if (!attributeIds.contains(id)) {
			// Remembers the miss on the AttributeDef so the next call at this version returns on
			// the line above.
			attributeDef.setModifiersUnavailableVersion(version);
			return null;
		}

		final int hash = AttributeModifier.calculateHashCode(location, attributeDef);
		if (!set.containsHashCode(hash)) return null;

		final HashSet<AttributeModifier> modifiers = new HashSet<>(); // will contain all modifiers related to attribute

		// Walks the whole set, not only the hash bucket, with the id checks doing the filtering.
		set.forEach((AttributeModifier modifier) -> {
			if (!modifier.getLocationId().equals(location.getId())) return;
			if (!modifier.getAttributeId().equals(id)) return;
			if (!modifier.getModifierDescriptor().isVisible()) return;
			modifiers.add(modifier);
		});
		return modifiers;
	}

	public AttributeModifier getNewest(TaskRunDescriptor taskRunDescriptor, Location location, AttributeDef attributeDef) {
		Arguments.require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor == TaskRunDescriptor.NONE || taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING)
			.notNull(location).notNull(attributeDef);

		if (this == NONE) return null;
		// quick check whether there are modifiers at all
		final int version = getVersion();
		if (version == attributeDef.getModifiersUnavailableVersion()) return null;

		final String id = attributeDef.getId();
		if (!attributeIds.contains(id)) {
			attributeDef.setModifiersUnavailableVersion(version);
			return null;
		}

		// An empty set means no type filter, which is the case for the NONE run.
		final Set<ModifierType> enabledModifierTypes = taskRunDescriptor != TaskRunDescriptor.NONE
			? taskRunDescriptor.getRunTime().getEnabledModifierTypes()
			: new HashSet<ModifierType>();

		final int hash = AttributeModifier.calculateHashCode(location, attributeDef);
		if (!set.containsHashCode(hash)) return null;

		final String locationId = location.getId();
		// The lambda rejects candidates that do not match, are hidden or disabled, or whose type
		// is not enabled; otherwise it returns true for the first one and then whenever
		// newToOldComparator(best, m) is zero or positive.
		final AttributeModifier newest = set.getBest(hash, (AttributeModifier best, AttributeModifier m) -> {
			if (!m.appliesTo(locationId, id)) return false;
			final ModifierDescriptor descriptor = m.getModifierDescriptor();
			if (!descriptor.isVisible()) return false;
			if (!descriptor.isEnabled()) return false;
			if (!enabledModifierTypes.isEmpty() && !enabledModifierTypes.contains(descriptor.getModType())) return false;
			if (best == null) return true;
			return ModifierDescriptor.newToOldComparator(best.getModifierDescriptor(), m.getModifierDescriptor()) >= 0;
		});
		if (newest == null) return null;

		// An empty value for the attribute's type gives null even when a newest modifier exists,
		// and its descriptor is then not recorded in the archive metadata.
		if (newest.isEmpty(attributeDef.getType())) return null;
		addToArchiveMetaData(taskRunDescriptor, newest);
		return newest;
	}

	/**
	 * Compares descriptors by reference, while findModifierLocationIds uses equals.
	 */
	public AttributeModifier[] get(final ModifierDescriptor modifierDescriptor) {
		return toArrayWhere(value -> value.getModifierDescriptor() == modifierDescriptor);
	}

	public void findModifierLocationIds(ModifierDescriptor modifierDescriptor, Set<String> ids) {
		for (AttributeModifier attributeModifier : set) {
			if (!attributeModifier.getModifierDescriptor().equals(modifierDescriptor)) {
				continue;
			}
			ids.add(attributeModifier.getLocationId());
		}
	}

	/**
	 * Within one location/attribute bucket, a modifier is identified by its system activity
	 * (reference match) and its integer id.
	 */
	public AttributeModifier get(final String locationId, final String attributeId, final SystemActivityDescriptor systemActivityDescriptor, final int modifierId) {
		int hash = AttributeModifier.calculateHashCode(locationId, attributeId);
		return set.get(hash, value -> value.getSystemActivityDescriptor() == systemActivityDescriptor &&
					value.getAttributeModifierId() == modifierId);
	}

	/**
	 * Keys on the location's persistent id and takes the attribute id as given. It has no NONE or
	 * version short-cut and no isEmpty check, and it rejects descriptors whose valid time is
	 * earlier than timeStamp.
	 */
	public AttributeModifier getNewest(TaskRunDescriptor taskRunDescriptor, Location location, final String attributeId, final long timeStamp) {

		String locationId = location.getPersistentId();
		int hash = AttributeModifier.calculateHashCode(locationId, attributeId);
		AttributeModifier newest = set.getBest(hash, (best, m) -> {
			if (!m.appliesTo(locationId, attributeId)) return false;
			ModifierDescriptor descriptor = m.getModifierDescriptor();
			if (!descriptor.isVisible()) return false;
			if (descriptor.getValidTime() < timeStamp) return false;
			if (!descriptor.isEnabled()) return false;
			if (best == null) return true;
			return ModifierDescriptor.newToOldComparator(best.getModifierDescriptor(), m.getModifierDescriptor()) >= 0;
		});
		addToArchiveMetaData(taskRunDescriptor, newest);
		return newest;
	}

	private static void addToArchiveMetaData(TaskRunDescriptor taskRunDescriptor, AttributeModifier attributeModifier) {
		if (attributeModifier == null) return;
		// A NONE run records into ArchiveMetaDataBuilder.NONE.
		ArchiveMetaDataBuilder builder = taskRunDescriptor == TaskRunDescriptor.NONE
			? ArchiveMetaDataBuilder.NONE : taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();
		assert builder != null;
		builder.addModifierDescriptor(attributeModifier.getModifierDescriptor());
	}

	public AttributeModifier[] get(final Locations locations) {
		final ArrayList<AttributeModifier> modifiers = new ArrayList<>();
		// Takes a snapshot of the concurrent id set so the loops see a fixed list. For example, 3
		// locations and 4 ids give 12 hash probes.
		final String[] ids = Clasz.strings.newArrayFrom(attributeIds);
		final int count = locations.size();
		for (int l = 0; l < count; l++) {
			final String locationId = locations.get(l).getPersistentId();
			for (final String attributeId : ids) {
				final int hash = AttributeModifier.calculateHashCode(locationId, attributeId);
				if (set.containsHashCode(hash)) set.getAll(hash, m -> m.appliesTo(locationId, attributeId), modifiers);
			}
		}
		final AttributeModifier[] array = AttributeModifier.clasz.newArrayFrom(modifiers);
		// The reverse of newToOldComparator.
		Arrays.sort(array, Collections.<AttributeModifier>reverseOrder(AttributeModifier::newToOldComparator));
		return array;
	}

	/**
	 * Only items the set did not already hold register their attribute id. The version rises once
	 * per refresh, and only if something was new. The change event still lists the descriptors of
	 * every scanned item, new or not.
	 */
	void refresh(long modifiersSynchLevel, boolean fullResync) throws Exception {
		final AttributeModifier[] toAdd = storage.continueScan(systemActivityDescriptors, modifierDescriptors, modifiersSynchLevel, fullResync);
		// Grows the set once before the bulk add.
		set.ensureCapacity(toAdd.length);
		boolean changed = false;
		for (AttributeModifier item : toAdd) {
			if (set.add(item)) {
				attributeIds.add(item.getAttributeId());
				changed = true;
			}
		}
		if (!changed) return;
		version.incrementAndGet();

		// TODO: This can be made more efficient if we add an additional HashSet of distinct changed modifierDescriptors to the continueScan interface.
		final ModifierDescriptor[] changedModifiers = ModifierDescriptor.clasz.newArrayFromMapped(
			toAdd, value -> (value).getModifierDescriptor());
		modifierDescriptors.fireChangeEvent(changedModifiers);
	}

	@Override public int size() {
		return set.size();
	}

	@Override public int getMaxElementsPerBucket() {
		return set.getMaxElementsPerBucket();
	}

	/**
	 * Modifiers are grouped by system activity, with one storage call per group; any failure
	 * surfaces as a DataStoreException.
	 */
	void updateSynchLevel(ModifierDescriptor[] modifiers, final int synchLevel) throws DataStoreException {
		try {
			// store the synch level per system activity descriptor group
			ModifierDescriptor.clasz.groupBy(modifiers,
					input -> input.getSystemActivityDescriptor(),
					group -> storage.updateSynchLevel(group, synchLevel));
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Storage is written before the set, so a storage failure leaves the set untouched. The
	 * attribute id registered by create and the integer id it used stay taken.
	 */
	public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, String text) throws DataStoreException {
		AttributeModifier attributeModifier = create(modifierDescriptor, location, attributeDef);
		attributeModifier.setText(text);
		try {
			storage.addAll(attributeModifier);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		// Unlike the other overloads, this one uses add and asserts that the entry was new.
		boolean added = set.add(attributeModifier);
		assert added;
		version.incrementAndGet();
		return attributeModifier;
	}

	public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, double number) throws DataStoreException {
		AttributeModifier attributeModifier = create(modifierDescriptor, location, attributeDef);
		attributeModifier.setNumber(number);
		try {
			storage.addAll(attributeModifier);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		// The number, date and Boolean overloads insert with extend rather than add.
		set.extend(attributeModifier);
		version.incrementAndGet();
		return attributeModifier;
	}

	public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, long dateTime) throws DataStoreException {
		AttributeModifier attributeModifier = create(modifierDescriptor, location, attributeDef);
		attributeModifier.setDateTime(dateTime);
		try {
			storage.addAll(attributeModifier);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		set.extend(attributeModifier);
		version.incrementAndGet();
		return attributeModifier;
	}

	public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, boolean bool) throws DataStoreException {
		AttributeModifier attributeModifier = create(modifierDescriptor, location, attributeDef);
		attributeModifier.setBoolean(bool);
		try {
			storage.addAll(attributeModifier);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		set.extend(attributeModifier);
		version.incrementAndGet();
		return attributeModifier;
	}

	private AttributeModifier create(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef) {
		// Rejects NONE and template descriptors.
		Arguments.require.notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor).not(modifierDescriptor.isTemplate()).notNull(attributeDef);
		// Registered before the duplicate check, so an id stays recorded even when this call then
		// throws.
		attributeIds.add(attributeDef.getId());

		int newIntId = getNewIntId(modifierDescriptor.getSystemActivityDescriptor());

		AttributeModifier attributeModifier = new AttributeModifier(
			modifierDescriptor,
			location.getPersistentId(),
			98,
			attributeDef.getId(),
			newIntId);

		// Equality is by descriptor, location and attribute, so a second modifier for the same
		// triple is refused before it reaches storage.
		if (set.contains(attributeModifier)) {
			throw new IllegalArgumentException("Attribute modifier already exist for specified descriptor " + modifierDescriptor);
		}
		return attributeModifier;
	}

	/**
	 * Removes matching modifiers from memory first and then from storage, bumping the version once
	 * per removed modifier.
	 */
	void delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
		for (AttributeModifier attributeModifier : set) {
			if (!ObjectArrayUtils.containsReference(modifierDescriptors, attributeModifier.getModifierDescriptor())) {
				continue;
			}
			set.remove(attributeModifier);
			version.incrementAndGet();
		}
		storage.delete(modifierDescriptors);
	}

	/**
	 * On the first call for a descriptor, the set is scanned for its highest id. For example, with
	 * existing ids 0 to 4 it returns 5 and stores 6, and the next call returns 6. With no ids it
	 * returns 0.
	 */
	private synchronized int getNewIntId(final SystemActivityDescriptor descriptor) {
		Integer result = newIntIds.get(descriptor);
		if (result == null) result = getMaxIntId(descriptor) + 1;
		newIntIds.put(descriptor, result + 1);
		return result;
	}

	private int getMaxIntId(SystemActivityDescriptor systemActivityDescriptor) {
		int result = -1;
		for (AttributeModifier attributeModifier : set) {
			// System activities are matched by reference.
			if (attributeModifier.getSystemActivityDescriptor() != systemActivityDescriptor) continue;
			int maxId = attributeModifier.getAttributeModifierId();
			if (maxId < result) continue;
			result = maxId;
		}
		return result;
	}

	public long getMemorySize() {
		if (this == NONE) return 0;
		// Set overhead plus each modifier's own size.
		long memorySize = clasz.getShallowMemorySize() + set.getShallowMemUsage();
		for (AttributeModifier attributeModifier : set) {
			memorySize += attributeModifier.getMemorySize();
		}
		return memorySize;
	}

	public int getVersion() {
		return version.get();
	}

	/**
	 * Drops modifiers whose descriptor is marked deleted. It bumps no version and removes no
	 * attribute ids.
	 */
	void removedOrphansFromMemory() {
		Iterator<AttributeModifier> attributeModifierIterator = set.iterator();
		while (attributeModifierIterator.hasNext()) {
			AttributeModifier item = attributeModifierIterator.next();
			if (!item.getModifierDescriptor().isDeleted()) continue;
			attributeModifierIterator.remove();
		}
	}

	@Override public String toString() {
		if (this == NONE) return "NONE";
		return super.toString();
	}

	public boolean validateIndex(boolean checkSize, boolean checkKeyScanOrder) throws Exception {
		// Hands this index to storage for the consistency check.
		return storage.validateIndex(systemActivityDescriptors, modifierDescriptors, this, checkSize, checkKeyScanOrder);
	}

	public Clasz<AttributeModifier> getElementClasz() {
		return AttributeModifier.clasz;
	}

	public Iterator<AttributeModifier> iterator() {
		// Iterates the live set, not a copy.
		return set.iterator();
	}
}
