/*
 * Keeps an in-memory, hash-bucketed set of attribute modifiers that is filled by scanning a
 * storage backend and answers lookups by location and attribute. The storage's continueScan calls
 * back into the inner scan callback, which adds new modifiers, updates their values and records
 * which descriptors changed. refresh then trims the touched modifiers, bumps the version counter
 * and clears dependent location caches. The add methods validate and allocate an id per system
 * activity, persist through storage and then update the set. The version and attribute-id set let
 * attribute definition parents decide whether any modifier can apply before a lookup is made.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableLocationList;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.IntValueMap;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;

public final class AttributeModifiers implements CollectionMemorySizeProvider, ExtendedIterable<AttributeModifier>, None {

    /**
     * Supplies the shallow size used by getMemorySize.
     */
    private static final Clasz<AttributeModifiers> clasz = Clasz.get(AttributeModifiers.class);
    /**
     * Shared empty instance whose storage and descriptor fields are null; public lookups check
     * isNone first and return null, or use the empty set.
     */
    public static final AttributeModifiers NONE = new AttributeModifiers();

    private final AttributeModifiersStorage storage;
    private final ModifierDescriptors modifierDescriptors;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * Modifiers bucketed by AttributeModifier.calculateHashCode of location and attribute id, so
     * lookups scan one bucket and must still compare the ids because different pairs can share a
     * hash.
     */
    private final ConcurrentEntrySet<AttributeModifier> set = new ConcurrentEntrySet<>(AttributeModifier.clasz, 10);
    /**
     * Attribute ids of every modifier found by a scan or created here; used by get(Locations) and
     * passed to updateModifiersAvailable.
     */
    private final Set<String> attributeIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Next modifier id to hand out per system activity, filled lazily by getNewIntId.
     */
    private final IntValueMap<SystemActivityDescriptor> newIntIds = new IntValueMap<>();
    /**
     * Incremented whenever the set changes, so that holders of an older value know their cached
     * results are stale.
     */
    private final AtomicInteger version = new AtomicInteger();
    /**
     * True until the first refresh completes; while true, found or updated modifiers are not
     * recorded as changed, so the initial load fires no change event.
     */
    private boolean initialRefresh = true;
    /**
     * Descriptors whose modifiers were added or changed during the current refresh; passed to
     * fireChangeEvent at its end.
     */
    private final Set<ModifierDescriptor> changedDescriptors = new HashSet<>();
    /**
     * Modifiers that got a value at an index above 0 during a scan; refresh trims each of them
     * once after the scan instead of after every single value.
     */
    private final Set<AttributeModifier> trimRequiredModifiers = new HashSet<>();
    /**
     * Receives the results of storage.continueScan; storage uses get to find an existing modifier
     * before creating a new one or setting its values.
     */
    private final AttributeModifiersStorage.ScanCallBack scanCallBack = new AttributeModifiersStorage.ScanCallBack() {
        @Nullable
        @Override
        public AttributeModifier get(String locationId, String attributeId, SystemActivityDescriptor systemActivityDescriptor, int modifierId) {
            return AttributeModifiers.this.get(locationId, attributeId, systemActivityDescriptor, modifierId);
        }

        @Override
        public void foundNew(AttributeModifier attributeModifier) {
            set.extend(attributeModifier);
            attributeIds.add(attributeModifier.getAttributeId());
            if (!initialRefresh)
                changedDescriptors.add(attributeModifier.getModifierDescriptor());
        }

        @Override
        public void setNumber(AttributeModifier attributeModifier, int valueId, double number) {
            // The value is stored first and the modifier then marked; the same pattern repeats in
            // the other three setters below.
            attributeModifier.setNumber(valueId, number);
            if (!initialRefresh)
                changedDescriptors.add(attributeModifier.getModifierDescriptor());
            if (valueId > 0)
                trimRequiredModifiers.add(attributeModifier);
        }

        @Override
        public void setDateTime(AttributeModifier attributeModifier, int valueId, long dateTime) {
            attributeModifier.setDateTime(valueId, dateTime);
            if (!initialRefresh)
                changedDescriptors.add(attributeModifier.getModifierDescriptor());
            if (valueId > 0)
                trimRequiredModifiers.add(attributeModifier);
        }

        @Override
        public void setText(AttributeModifier attributeModifier, int valueId, String text) {
            attributeModifier.setText(valueId, text);
            if (!initialRefresh)
                changedDescriptors.add(attributeModifier.getModifierDescriptor());
            if (valueId > 0)
                trimRequiredModifiers.add(attributeModifier);
        }

        @Override
        public void setBoolean(AttributeModifier attributeModifier, int valueId, boolean bool) {
            attributeModifier.setBoolean(valueId, bool);
            if (!initialRefresh)
                changedDescriptors.add(attributeModifier.getModifierDescriptor());
            if (valueId > 0)
                trimRequiredModifiers.add(attributeModifier);
        }

        @Override
        public void valueAdded(AttributeModifier attributeModifier) {
            // Recorded even during the initial refresh, unlike the other callbacks.
            changedDescriptors.add(attributeModifier.getModifierDescriptor());
        }
    };

    @NoneConstructor(ReferencesOtherNones.YES)
    private AttributeModifiers() {
        storage = null;
        modifierDescriptors = null;
        systemActivityDescriptors = null;
    }

    public AttributeModifiers(AttributeModifiersStorage storage, ModifierDescriptors modifierDescriptors, SystemActivityDescriptors systemActivityDescriptors) {
        Arguments.require.notNull(storage)
                .notNull(modifierDescriptors)
                .notNull(systemActivityDescriptors);
        this.storage = storage;
        this.modifierDescriptors = modifierDescriptors;
        this.systemActivityDescriptors = systemActivityDescriptors;
    }

    @Nullable
    public UnmodifiableList<AttributeModifier> get(TaskRunDescriptor taskRunDescriptor, Location location, final AttributeDef attributeDef) {
        Arguments.require.notNull(taskRunDescriptor)
                .isTrue(taskRunDescriptor.isNone() || taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING)
                .notNull(location)
                .notNull(attributeDef);
        if (isNone() || attributeDef.isNone() || attributeDef.isPredefined())
            return null;

        // Lets the parent refresh its availability flags from the current version and attribute
        // ids before isModifierAvailable is read.
        attributeDef.getParent().updateModifiersAvailable(version.get(), attributeIds);
        if (!attributeDef.isModifierAvailable()) return AttributeModifier.clasz.emptyList();

        String attributeId = attributeDef.getId();
        int hashCode = AttributeModifier.calculateHashCode(location, attributeDef);
        // An empty bucket proves that no modifier exists for this pair, so the scan below is
        // skipped.
        if (!set.containsHashCode(hashCode))
            return AttributeModifier.clasz.emptyList();

        final ListBuilder<AttributeModifier> listBuilder = AttributeModifier.clasz.newListBuilder();
        set.forEach(modifier -> {
            // The bucket can hold other location/attribute pairs with the same hash.
            if (!TextUtils.equals(modifier.getLocationId(), location.getId()))
                return;
            if (!TextUtils.equals(modifier.getAttributeId(), attributeId))
                return;
            if (!modifier.getModifierDescriptor().isVisible())
                return;

            listBuilder.add(modifier);
        });

        return listBuilder.build();
    }

    @Nullable
    public AttributeModifier getNewest(TaskRunDescriptor taskRunDescriptor, Location location, final AttributeDef attributeDef) {
        Arguments.require.notNull(taskRunDescriptor)
                .isTrue(taskRunDescriptor.isNone() || taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING)
                .notNull(location)
                .notNull(attributeDef);
        if (isNone() || attributeDef.isNone() || attributeDef.isPredefined())
            return null;

        attributeDef.getParent().updateModifiersAvailable(version.get(), attributeIds);
        if (!attributeDef.isModifierAvailable()) return null;

        String attributeId = attributeDef.getId();
        int hashCode = AttributeModifier.calculateHashCode(location, attributeDef);
        if (!set.containsHashCode(hashCode))
            return null;

        final String locationId = location.getId();
        // getBest offers each bucket entry to isNewer together with the current best, which is
        // null at the start.
        AttributeModifier best = set.getBest(hashCode, (best1, request) -> isNewer(taskRunDescriptor, attributeId, locationId, best1, request));

        if (best == null) return null;
        // An empty newest modifier hides older ones: the result is null, with no fallback to an
        // older modifier.
        if (best.isEmpty()) return null;

        addToArchiveMetaData(taskRunDescriptor, best);
        return best;
    }

    /**
     * Returns true when request should replace best: it must match the ids, be visible and
     * enabled, have a modifier type that the task enables and pass the task's what-if check; with
     * no task (NONE) the last two checks are skipped.
     */
    private static boolean isNewer(TaskRunDescriptor taskRunDescriptor, String attributeId, String locationId, @Nullable AttributeModifier best, AttributeModifier request) {
        if (!request.appliesTo(locationId, attributeId)) return false;

        ModifierDescriptor descriptor = request.getModifierDescriptor();
        if (!descriptor.isVisible()) return false;
        if (!descriptor.isEnabled()) return false;
        if (!taskRunDescriptor.isNone()) {
            UnmodifiableSet<ModifierType> enabledModifierTypes = taskRunDescriptor.getRunTime().getEnabledModifierTypes();
            String modType = descriptor.getModType();
            // A null set of enabled types means that types are not restricted.
            if (enabledModifierTypes != null) {
                if (enabledModifierTypes.get(modType.hashCode(), modType, (item, key) -> TextUtils.equals(modType, item.getId())) == null)
                    return false;
            }
        }

        if (!taskRunDescriptor.isNone() && !taskRunDescriptor.getRunTime().getRegionConfig().getModifierTypes().verifyWhatIfSettingsForModifierType(descriptor, taskRunDescriptor))
            return false;

        if (best == null) return true;
        // request wins when newToOldComparator does not put best before it; a tie also lets
        // request replace best.
        return ModifierDescriptor.newToOldComparator(best.getModifierDescriptor(), request.getModifierDescriptor()) >= 0;
    }

    /**
     * The modifiers the predicate accepts, in iteration order.
     */
    public AttributeModifier[] toArrayWhere(java.util.function.Predicate<AttributeModifier> predicate) {
        final java.util.List<AttributeModifier> res = new java.util.ArrayList<>();
        for (AttributeModifier modifier : this) {
            if (predicate.test(modifier)) res.add(modifier);
        }
        return res.toArray(AttributeModifier.clasz.emptyArray());
    }

    public AttributeModifier[] get(ModifierDescriptor modifierDescriptor) {
        // Compares the descriptor by reference, not with equals.
        return toArrayWhere(candidate -> candidate.getModifierDescriptor() == modifierDescriptor);
    }

    /**
     * Adds to found the location id of each modifier whose descriptor fastEquals the edited one;
     * found is not cleared first, so callers can gather results over several calls.
     */
    public void findModifierLocationIds(ModifierDescriptor edited, Set<String> found) {
        for (AttributeModifier candidate : set) {
            if (!candidate.getModifierDescriptor().fastEquals(edited))
                continue;

            found.add(candidate.getLocationId());
        }
    }

    public RowIdSet getGlobalRowIds(ModifierDescriptor[] modifierDescriptors) throws SQLException {
        return storage.getGlobalRowIds(modifierDescriptors);
    }

    @Nullable
    public AttributeModifier get(String locationId, String attributeId, SystemActivityDescriptor source, int modifierId) {
        int hashCode = AttributeModifier.calculateHashCode(locationId, attributeId);
        // Matches on source by reference and on the numeric modifier id; locationId and
        // attributeId only choose the bucket and are not compared.
        return set.get(hashCode, candidate -> candidate.getSystemActivityDescriptor() == source && candidate.getAttributeModifierId() == modifierId);
    }

    /**
     * Unlike the other getNewest, this one uses the location's persistent id, skips descriptors
     * whose valid time is before forecastTime and does not filter by the task's modifier types; it
     * can return null.
     */
    public AttributeModifier getNewest(TaskRunDescriptor taskRunDescriptor, Location location, String attributeId, final long forecastTime) {
        final String persistentId = location.getPersistentId();
        int hashCode = AttributeModifier.calculateHashCode(persistentId, attributeId);
        AttributeModifier best = set.getBest(hashCode, (best1, request) -> {
            if (!request.appliesTo(persistentId, attributeId)) return false;
            ModifierDescriptor modifierDescriptor = request.getModifierDescriptor();
            if (!modifierDescriptor.isVisible()) return false;
            if (modifierDescriptor.getValidTime() < forecastTime) return false;
            if (!modifierDescriptor.isEnabled()) return false;
            if (best1 == null) return true;
            return ModifierDescriptor.newToOldComparator(best1.getModifierDescriptor(), request.getModifierDescriptor()) >= 0;
        });
        addToArchiveMetaData(taskRunDescriptor, best);
        return best;
    }

    /**
     * Does nothing for null; a NONE task writes to ArchiveMetaDataBuilder.NONE rather than to a
     * run time builder.
     */
    private static void addToArchiveMetaData(TaskRunDescriptor taskRunDescriptor, @Nullable AttributeModifier best) {
        if (best == null)
            return;

        ArchiveMetaDataBuilder archiveMetaDataBuilder = taskRunDescriptor.isNone() ? ArchiveMetaDataBuilder.NONE :
                taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();
        assert archiveMetaDataBuilder != null;
        archiveMetaDataBuilder.addModifierDescriptor(best.getModifierDescriptor());
    }

    /**
     * For each location, tries every known attribute id, collects all matching modifiers from
     * non-empty buckets and sorts the result in the reverse of newToOldComparator order.
     */
    public AttributeModifier[] get(Locations locations) {
        ArrayBuilder<AttributeModifier> builder = AttributeModifier.clasz.newArrayBuilder();
        // Copies the concurrent set once so that every location uses the same attribute ids.
        final String[] attributeIds = Clasz.strings.newArrayFrom(this.attributeIds);
        locations.forEach(location -> {
            String persistentId = location.getPersistentId();
            for (String attributeId : attributeIds) {
                int hashCode = AttributeModifier.calculateHashCode(persistentId, attributeId);
                if (set.containsHashCode(hashCode)) {
                    set.getAll(hashCode, candidate -> candidate.appliesTo(persistentId, attributeId), builder);
                }
            }
        });

        AttributeModifier[] modifiers = builder.build();
        Arrays.sort(modifiers, Collections.reverseOrder(AttributeModifier::newToOldComparator));
        return modifiers;
    }

    /**
     * Scans storage for new and changed modifiers since the last scan, then bumps the version and
     * clears location caches; from the second call on, it does so only when something changed, and
     * fires one change event for all changed descriptors.
     */
    void refresh(long currentTime, boolean isBackup) throws Exception {
        // Clears what is left from a previous call, so that only this scan's changes are reported.
        changedDescriptors.clear();
        storage.continueScan(systemActivityDescriptors, modifierDescriptors, currentTime, isBackup, scanCallBack);
        trimRequiredModifiers.forEach(AttributeModifier::trimToSize);
        trimRequiredModifiers.clear();

        // The first load always counts as a change, but fires no change event because
        // changedDescriptors was not filled.
        if (initialRefresh) {
            assert changedDescriptors.isEmpty();
            version.incrementAndGet();
            UnmodifiableLocationList.clearAttributeModifierDependentCaches();
            initialRefresh = false;
            return;
        }

        if (changedDescriptors.isEmpty())
            return;

        version.incrementAndGet();
        UnmodifiableLocationList.clearAttributeModifierDependentCaches();
        modifierDescriptors.fireChangeEvent(ModifierDescriptor.clasz.newArrayFrom(changedDescriptors));
        changedDescriptors.clear();
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    /**
     * Groups the descriptors by system activity and calls storage once per group; any failure is
     * rethrown as DataStoreException.
     */
    void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, final int synchLevel) throws DataStoreException {
        try {
            ModifierDescriptor.clasz.groupBy(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor,
                                             array -> storage.updateSynchLevel(array, synchLevel));
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

    }

    void updateExpiryTime(ModifierDescriptor[] modifierDescriptors, long expiryTime) throws DataStoreException {
        try {
            ModifierDescriptor.clasz.groupBy(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor,
                                             array -> storage.updateExpiryTime(array, expiryTime));
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

    }

    /**
     * Creates a modifier with text values, persists it and only then adds it to the set, so a
     * storage failure leaves the set unchanged; the number, date-time and boolean variants below
     * follow the same order.
     */
    public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, String... texts) throws DataStoreException {
        AttributeModifier modifier = create(modifierDescriptor, location, attributeDef);
        modifier.setText(texts);

        try {
            storage.addAll(new AttributeModifier[]{modifier});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

        // create has already rejected a modifier that is in the set, so the add is expected to
        // succeed.
        boolean success = set.add(modifier);
        assert success;
        version.incrementAndGet();
        UnmodifiableLocationList.clearAttributeModifierDependentCaches();
        return modifier;
    }

    public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, double... numbers) throws DataStoreException {
        AttributeModifier modifier = create(modifierDescriptor, location, attributeDef);
        modifier.setNumber(numbers);
        try {
            storage.addAll(new AttributeModifier[]{modifier});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        set.extend(modifier);
        version.incrementAndGet();
        UnmodifiableLocationList.clearAttributeModifierDependentCaches();
        return modifier;
    }

    public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, long... dateTimes) throws DataStoreException {
        AttributeModifier modifier = create(modifierDescriptor, location, attributeDef);
        modifier.setDateTime(dateTimes);

        try {
            storage.addAll(new AttributeModifier[]{modifier});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

        set.extend(modifier);
        version.incrementAndGet();
        UnmodifiableLocationList.clearAttributeModifierDependentCaches();
        return modifier;
    }

    public AttributeModifier add(ModifierDescriptor modifierDescriptor, Location location, AttributeDef attributeDef, boolean... bools) throws DataStoreException {
        AttributeModifier modifier = create(modifierDescriptor, location, attributeDef);
        modifier.setBoolean(bools);
        try {
            storage.addAll(new AttributeModifier[]{modifier});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        set.extend(modifier);
        version.incrementAndGet();
        UnmodifiableLocationList.clearAttributeModifierDependentCaches();
        return modifier;
    }

    /**
     * Requires a real, non-template descriptor; registers the attribute id, allocates the next id
     * for the descriptor's system activity and throws IllegalArgumentException when an equal
     * modifier is already in the set.
     */
    private AttributeModifier create(ModifierDescriptor modifierDescriptor, Location modifierLocation, AttributeDef attributeDef) {
        Arguments.require.notNullAndNotNone(modifierDescriptor).not(modifierDescriptor.isTemplate()).notNull(modifierLocation).notNull(attributeDef);
        attributeIds.add(attributeDef.getId());
        SystemActivityDescriptor systemActivityDescriptor = modifierDescriptor.getSystemActivityDescriptor();
        int newIntId = getNewIntId(systemActivityDescriptor);
        AttributeModifier result = new AttributeModifier(modifierDescriptor, modifierLocation.getPersistentId(), 98, attributeDef.getId(), newIntId);
        if (set.contains(result))
            throw new IllegalArgumentException(String.format("Attribute modifier already exist for specified descriptor %s", modifierDescriptor));
        return result;
    }

    /**
     * Removes the matching modifiers from memory, comparing descriptors by reference, then deletes
     * them from storage; the version moves only when something was removed from memory.
     */
    void delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
        boolean hasChanged = false;
        for (AttributeModifier attributeModifier : set) {
            if (!ObjectArrayUtils.containsReference(modifierDescriptors, attributeModifier.getModifierDescriptor()))
                continue;
            hasChanged = true;
            set.remove(attributeModifier);
        }
        if (hasChanged) {
            version.incrementAndGet();
            UnmodifiableLocationList.clearAttributeModifierDependentCaches();
        }
        storage.delete(modifierDescriptors);
    }

    /**
     * Hands out ids per system activity in increasing order: the first call scans the set, for
     * example finding ids 0 and 3, returns 4 and keeps 5 for the next call; with no modifiers, the
     * max is -1 and the first id is 0.
     */
    private synchronized int getNewIntId(SystemActivityDescriptor descriptor) {
        int newId = newIntIds.get(descriptor, -1);
        if (newId == -1)
            newId = getMaxIntId(descriptor) + 1;

        newIntIds.put(descriptor, newId + 1, -1);
        return newId;
    }

    /**
     * Returns the highest modifier id for this system activity, or -1 when it has none.
     */
    private int getMaxIntId(SystemActivityDescriptor descriptor) {
        int maxId = -1;
        for (AttributeModifier modifier : set) {
            if (modifier.getSystemActivityDescriptor() != descriptor)
                continue;

            int modifierId = modifier.getAttributeModifierId();
            if (modifierId < maxId)
                continue;
            maxId = modifierId;
        }
        return maxId;
    }

    @Override
    public long getMemorySize() {
        // Counts this object only once when several owners reach it during the same memory
        // measurement.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;

        long memUsage = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (AttributeModifier attributeModifier : set) {
            memUsage += attributeModifier.getMemorySize();

        }
        return memUsage;
    }

    public int getVersion() {
        return version.get();
    }

    /**
     * Drops modifiers whose descriptor is marked deleted, using the iterator's remove while
     * iterating.
     */
    void removedOrphansFromMemory() {
        for (Iterator<AttributeModifier> i = set.iterator(); i.hasNext(); ) {
            AttributeModifier modifier = i.next();
            if (!modifier.getModifierDescriptor().isDeleted())
                continue;
            i.remove();
        }
    }

    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";

        return super.toString();
    }

    /**
     * Passes this instance to storage so that it can compare its index with the modifiers held in
     * memory.
     */
    public boolean validateIndex(boolean isBackUp, boolean report) throws Exception {
        return storage.validateIndex(systemActivityDescriptors, modifierDescriptors, this, isBackUp, report);
    }

    public Clasz<AttributeModifier> getElementClasz() {
        return AttributeModifier.clasz;
    }

    @Override
    public Iterator<AttributeModifier> iterator() {
        return set.iterator();
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}
