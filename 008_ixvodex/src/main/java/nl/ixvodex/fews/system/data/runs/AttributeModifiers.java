/*
 * Keeps an in-memory index of attribute modifiers, each tying a modifier descriptor to a location
 * and an attribute, and keeps it in step with an AttributeModifiersStorage. refresh pulls rows
 * added after a synch id, each add writes to storage before the set, and delete clears the set
 * before storage. Lookups hash the location id and attribute id to test for candidates, then
 * filter on visibility, enablement and modifier type, and pick the newest through
 * ModifierDescriptor.newToOldComparator. Every change bumps a version counter, so an AttributeDef
 * can remember the version at which it had no modifiers, and attributeIds lets lookups skip
 * attributes that were never seen.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.Clasz.strings;

public final class AttributeModifiers implements CollectionMemorySizeProvider, ExtendedIterable<AttributeModifier> {
    public static final Clasz<AttributeModifiers> clasz = Clasz.get(AttributeModifiers.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Sentinel built by the private constructor with no storage or descriptors; the run-based get
     * and getNewest, getMemorySize and toString test for it by identity.
     */
    public static final AttributeModifiers NONE = new AttributeModifiers();

    private final AttributeModifiersStorage storage;
    private final ModifierDescriptors modifierDescriptors;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * Bucketed by AttributeModifier.calculateHashCode of location and attribute, so one bucket
     * holds every modifier for a location/attribute pair, plus any that collide on the hash.
     */
    private final ConcurrentEntrySet<AttributeModifier> set = new ConcurrentEntrySet<AttributeModifier>(10);
    /**
     * Every attribute id seen through refresh or create, used as a fast negative check; delete and
     * removedOrphansFromMemory never remove ids from it.
     */
    private final Set<String> attributeIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Next modifier id to hand out per system activity; a plain HashMap, so it is only touched
     * inside the synchronized getNewIntId.
     */
    private final Map<SystemActivityDescriptor, Integer> newIntIds = new HashMap<SystemActivityDescriptor, Integer>();
    /**
     * Bumped after every change to the set; readers compare it with
     * AttributeDef.getModifiersUnavailableVersion.
     */
    private final AtomicInteger version = new AtomicInteger();

    private AttributeModifiers() {
        storage = null;
        modifierDescriptors = null;
        systemActivityDescriptors = null;
    }

    public AttributeModifiers(AttributeModifiersStorage storage,
                              ModifierDescriptors modifierDescriptors,
                              SystemActivityDescriptors systemActivityDescriptors) {
        require.notNull(storage).notNull(modifierDescriptors).notNull(systemActivityDescriptors);
        this.storage = storage;
        this.modifierDescriptors = modifierDescriptors;
        this.systemActivityDescriptors = systemActivityDescriptors;
    }

    /**
     * Only a run that is NONE or RUNNING is accepted. Returns null when the cached version,
     * attributeIds or the hash bucket shows nothing can match, but may return an empty set when
     * the bucket exists and no visible modifier matches. Disabled modifiers are included, unlike
     * in getNewest.
     */
    public Set<AttributeModifier> get(final TaskRunDescriptor taskRunDescriptor, final Location location, final AttributeDef attributeDef) {
        require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor == TaskRunDescriptor.NONE || taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING).notNull(location).notNull(attributeDef);
        if (this == NONE) return null;
        final int version = getVersion();
        // the attribute def remembers the version at which it was known to have no modifiers
        if (version == attributeDef.getModifiersUnavailableVersion()) return null;
        final String attributeId = attributeDef.getId();
        // Records the current version in the def so the next call returns early; any later change
        // bumps the version and makes the mark stale.
        if (!attributeIds.contains(attributeId)) {
            attributeDef.setModifiersUnavailableVersion(version);
            return null;
        }

        final int hashCode = AttributeModifier.calculateHashCode(location, attributeDef);
        if (!set.containsHashCode(hashCode)) return null;

        final HashSet<AttributeModifier> modifiers = new HashSet<AttributeModifier>();
        // forEach walks the whole set rather than one bucket, so the hash test above only serves
        // to skip this scan.
        set.forEach(attributeModifier -> {
            if (!attributeModifier.getLocationId().equals(location.getId())) return;
            if (!attributeModifier.getAttributeId().equals(attributeId)) return;
            if (!attributeModifier.getModifierDescriptor().isVisible()) return;

            modifiers.add(attributeModifier);
        });
        return modifiers;
    }

    /**
     * Picks the newest modifier for a location and attribute that is visible, enabled and, for a
     * real run, of a type the run enables. Returns null when nothing qualifies or the winner holds
     * no value for the attribute's type; a found modifier is recorded in the run's archive
     * metadata.
     */
    public AttributeModifier getNewest(final TaskRunDescriptor taskRunDescriptor, Location location, AttributeDef attributeDef) {
        require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor == TaskRunDescriptor.NONE || taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING).notNull(location).notNull(attributeDef);
        if (this == NONE) return null;
        final int version = getVersion();
        if (version == attributeDef.getModifiersUnavailableVersion()) return null;
        final String attributeId = attributeDef.getId();
        if (!attributeIds.contains(attributeId)) {
            attributeDef.setModifiersUnavailableVersion(version);
            return null;
        }

        // An empty set means every modifier type is allowed; a NONE run always gets an empty set
        // and so sees all types.
        final Set<String> enabledModTypes = taskRunDescriptor != TaskRunDescriptor.NONE
                ? taskRunDescriptor.getRunTime().getEnabledModifierTypes() : new HashSet<String>();
        final int hashCode = AttributeModifier.calculateHashCode(location, attributeDef);
        if (!set.containsHashCode(hashCode)) return null;
        final String locationId = location.getId();

        // The predicate accepts an entry when nothing is held yet, or when
        // newToOldComparator(best, entry) is zero or positive.
        AttributeModifier attributeModifier = set.getBest(hashCode, (bestAttributeModifier, entry) -> {
            if (!entry.appliesTo(locationId, attributeId)) return false;
            final ModifierDescriptor modifierDescriptor = entry.getModifierDescriptor();
            if (!modifierDescriptor.isVisible()) return false;
            if (!modifierDescriptor.isEnabled()) return false;
            if (!enabledModTypes.isEmpty() && !enabledModTypes.contains(modifierDescriptor.getModType()))
                return false;
            final AttributeModifier best = bestAttributeModifier;
            if (best == null) return true;
            return ModifierDescriptor.newToOldComparator(best.getModifierDescriptor(), modifierDescriptor) >= 0;
        });
        if (attributeModifier == null) return null;
        // A winner with no value for this attribute type counts as no modifier at all, and it is
        // then not recorded in the archive metadata.
        if (attributeModifier.isEmpty(attributeDef.getType())) return null;
        addToArchiveMetaData(taskRunDescriptor, attributeModifier);
        return attributeModifier;
    }

    /**
     * Matches descriptors by reference, not by equals.
     */
    public AttributeModifier[] get(final ModifierDescriptor modifierDescriptor) {
        return toArrayWhere(attributeModifier -> attributeModifier.getModifierDescriptor() == modifierDescriptor);
    }

    /**
     * Uses equals on the descriptor and adds into the caller's set, so repeated calls accumulate
     * location ids.
     */
    public void findModifierLocationIds(ModifierDescriptor modifierDescriptor, Set<String> modifierLocationIds) {
        for (AttributeModifier am : set) if (am.getModifierDescriptor().equals(modifierDescriptor)) {
            modifierLocationIds.add(am.getLocationId());
        }
    }

    public RowIdSet getGlobalRowIds(ModifierDescriptor[] modifierDescriptors) throws SQLException {
        return storage.getGlobalRowIds(modifierDescriptors);
    }

    /**
     * Probes the single bucket for the location/attribute pair and matches the system activity by
     * reference together with its numeric modifier id.
     */
    public AttributeModifier get(String locationId, final String attributeId, final SystemActivityDescriptor systemActivityDescriptor, final int attributeModifierId) {
        int hashCode = AttributeModifier.calculateHashCode(locationId, attributeId);
        return set.get(hashCode, attributeModifier -> attributeModifier.getSystemActivityDescriptor() == systemActivityDescriptor && attributeModifier.getAttributeModifierId() == attributeModifierId);
    }

    /**
     * Keys on the location's persistent id and also requires the descriptor's valid time to be at
     * least minValidTime. Compared with the other getNewest it has no run status check, version
     * cache, modifier type filter or empty-value check.
     */
    public AttributeModifier getNewest(final TaskRunDescriptor taskRunDescriptor, final Location simulatedLocation,
                                       final String attributeId,
                                       final long minValidTime) {
        final String locationId = simulatedLocation.getPersistentId();
        int hashCode = AttributeModifier.calculateHashCode(locationId, attributeId);
        AttributeModifier modifier = set.getBest(hashCode, (best, entry) -> {
            if (!entry.appliesTo(locationId, attributeId)) return false;
            final ModifierDescriptor modifierDescriptor = entry.getModifierDescriptor();
            if (!modifierDescriptor.isVisible()) return false;
            final long modifiedTime = modifierDescriptor.getValidTime();
            if (modifiedTime < minValidTime) return false;
            if (!modifierDescriptor.isEnabled()) return false;
            AttributeModifier last = best;
            if (last == null) return true;
            return ModifierDescriptor.newToOldComparator(last.getModifierDescriptor(), modifierDescriptor) >= 0;
        });

        addToArchiveMetaData(taskRunDescriptor, modifier);
        return modifier;
    }

    /**
     * A null modifier is ignored; for a NONE run the metadata goes to ArchiveMetaDataBuilder.NONE.
     */
    private static void addToArchiveMetaData(TaskRunDescriptor taskRunDescriptor, AttributeModifier modifier) {
        if (modifier == null) return;

        final ArchiveMetaDataBuilder archiveMetaDataBuilder =
                taskRunDescriptor == TaskRunDescriptor.NONE ? ArchiveMetaDataBuilder.NONE
                        : taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();

        assert archiveMetaDataBuilder != null;
        archiveMetaDataBuilder.addModifierDescriptor(modifier.getModifierDescriptor());
    }

    public AttributeModifier[] get(Locations simulatedLocations) {
        List<AttributeModifier> list = new ArrayList<AttributeModifier>();
        // Takes a snapshot of the known attribute ids so that concurrent additions do not change
        // the loop; the work is locations times attributes bucket probes.
        final String[] attributes = strings.newArrayFrom(attributeIds);
        int locationCount = simulatedLocations.size();
        for (int j = 0; j < locationCount; j++) {
            final String locationId = simulatedLocations.get(j).getPersistentId();
            for (final String attr : attributes) {
                int hashCode = AttributeModifier.calculateHashCode(locationId, attr);
                if (set.containsHashCode(hashCode))
                    set.getAll(hashCode, attributeModifier -> attributeModifier.appliesTo(locationId, attr), list);
            }
        }

        final AttributeModifier[] result = AttributeModifier.clasz.newArrayFrom(list);
        // Sorts in the reverse of AttributeModifier.newToOldComparator.
        Arrays.sort(result, Collections.reverseOrder(AttributeModifier::newToOldComparator));
        return result;
    }

    /**
     * Loads rows after lastSynchId and adds those not yet present. Only when at least one was new
     * is the version bumped once and a change event fired, and the event then lists the
     * descriptors of all scanned modifiers, including ones already held.
     */
    void refresh(long lastSynchId, boolean includeHidden) throws Exception {
        final AttributeModifier[] attributeModifiers = storage.continueScan(systemActivityDescriptors, modifierDescriptors, lastSynchId, includeHidden);
        set.ensureCapacity(attributeModifiers.length);
        boolean firedChangeEvent = false;
        for (AttributeModifier attributeModifier : attributeModifiers)
            if (set.add(attributeModifier)) {
                attributeIds.add(attributeModifier.getAttributeId());
                firedChangeEvent = true;
            }

        if (!firedChangeEvent) return;
        version.incrementAndGet();
        final ModifierDescriptor[] changedModifierDescriptors = ModifierDescriptor.clasz.newArrayFromMapped(attributeModifiers, given -> given.getModifierDescriptor());

        modifierDescriptors.fireChangeEvent(changedModifierDescriptors);
    }

    public int size() {
        return set.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    /**
     * Groups descriptors by system activity so storage gets one call per activity; any failure is
     * rethrown as a DataStoreException.
     */
    void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, final int synchLevel) throws DataStoreException {
        try {
            ModifierDescriptor.clasz.groupBy(modifierDescriptors,
                    given0 -> given0.getSystemActivityDescriptor(),
                    descriptors -> storage.updateSynchLevel(descriptors, synchLevel));
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * create checks for duplicates and assigns the id, storage is written next, and the set and
     * version change only after the write succeeds. The same flow serves all four typed add
     * overloads.
     */
    public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, String value) throws DataStoreException {
        AttributeModifier attributeModifier = create(modifierDescriptor, location, attributeDef);
        attributeModifier.setText(value);
        try {
            storage.addAll(new AttributeModifier[]{attributeModifier});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        boolean result = set.add(attributeModifier);
        assert result;
        version.incrementAndGet();
        return attributeModifier;
    }

    public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, double value) throws DataStoreException {
        AttributeModifier attributeModifier = create(modifierDescriptor, location, attributeDef);
        attributeModifier.setNumber(value);
        try {
            storage.addAll(new AttributeModifier[]{attributeModifier});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        set.extend(attributeModifier);
        version.incrementAndGet();
        return attributeModifier;
    }

    public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, long value) throws DataStoreException {
        AttributeModifier attributeModifier = create(modifierDescriptor, location, attributeDef);
        attributeModifier.setDateTime(value);
        try {
            storage.addAll(new AttributeModifier[]{attributeModifier});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        set.extend(attributeModifier);
        version.incrementAndGet();
        return attributeModifier;
    }

    public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, boolean value) throws DataStoreException {
        AttributeModifier attributeModifier = create(modifierDescriptor, location, attributeDef);
        attributeModifier.setBoolean(value);
        try {
            storage.addAll(new AttributeModifier[]{attributeModifier});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        set.extend(attributeModifier);
        version.incrementAndGet();
        return attributeModifier;
    }

    private AttributeModifier create(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef) {
        // Rejects a null or NONE descriptor and template descriptors.
        require.notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor).not(modifierDescriptor.isTemplate()).notNull(attributeDef);
        // Registered before the duplicate check below, so the id stays in attributeIds even when
        // that check throws.
        attributeIds.add(attributeDef.getId());
        final int simulationModifierId = getNewIntId(modifierDescriptor.getSystemActivityDescriptor());
        AttributeModifier attributeModifier = new AttributeModifier(modifierDescriptor, location.getPersistentId(), 98, attributeDef.getId(), simulationModifierId);
        // Uses the set's equality on the new modifier; a match throws before anything reaches
        // storage.
        if (set.contains(attributeModifier))
            throw new IllegalArgumentException("Attribute modifier already exist for specified descriptor " + modifierDescriptor);
        return attributeModifier;
    }

    /**
     * Removes every modifier whose descriptor is in the array by reference, bumping the version
     * once per removed modifier, and only then deletes the descriptors from storage.
     */
    void delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
        for (AttributeModifier att : set)
            if (ObjectArrayUtils.containsReference(modifierDescriptors, att.getModifierDescriptor())) {
                set.remove(att);
                version.incrementAndGet();
            }
        storage.delete(modifierDescriptors);
    }

    /**
     * On the first call for an activity, scans the set for the highest id and starts one above it;
     * later calls continue from the stored counter. Example: held ids 0 to 4 give 5 and store 6,
     * and the next call gives 6.
     */
    private synchronized int getNewIntId(SystemActivityDescriptor systemActivityDescriptor) {
        Integer newIntId = newIntIds.get(systemActivityDescriptor);
        if (newIntId == null) newIntId = getMaxIntId(systemActivityDescriptor) + 1;
        newIntIds.put(systemActivityDescriptor, newIntId + 1);
        return newIntId;
    }

    private int getMaxIntId(SystemActivityDescriptor systemActivityDescriptor) {
        // -1 when the activity has no modifiers yet, so its first id becomes 0.
        int maxIntId = -1;
        for (AttributeModifier attributeModifier : set)
            if (attributeModifier.getSystemActivityDescriptor() == systemActivityDescriptor) {
                int attributeModifierIntId = attributeModifier.getAttributeModifierId();
                if (attributeModifierIntId >= maxIntId) {
                    maxIntId = attributeModifierIntId;
                }
            }
        return maxIntId;
    }


    @Override
    public long getMemorySize() {
        // Counts the container's shallow size plus each modifier's own size.
        if (this == NONE) return 0;
        long size = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (AttributeModifier attributeModifier : set) size += attributeModifier.getMemorySize();
        return size;
    }

    public int getVersion() {
        return version.get();
    }

    /**
     * Drops, from memory only, the modifiers whose descriptor is marked deleted; storage and the
     * version counter are not touched.
     */
    void removedOrphansFromMemory() {
        for (Iterator<AttributeModifier> iterator = set.iterator(); iterator.hasNext(); ) {
            AttributeModifier attributeModifier = iterator.next();
            if (attributeModifier.getModifierDescriptor().isDeleted()) {
                iterator.remove();
            }
        }
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return super.toString();
    }

    /**
     * Passes this index to storage, which compares it with the stored index and repairs or lists
     * differences as the flags request.
     */
    public boolean validateIndex(boolean repairIndex, boolean listInconsistencies) throws Exception {
        return storage.validateIndex(systemActivityDescriptors, modifierDescriptors, this, repairIndex, listInconsistencies);
    }

    @Override
    public Clasz<AttributeModifier> getElementClasz() {
        return AttributeModifier.clasz;
    }

    @Override
    public Iterator<AttributeModifier> iterator() {
        return set.iterator();
    }

}
