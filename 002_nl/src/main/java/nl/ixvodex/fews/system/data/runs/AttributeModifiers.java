/*
 * Holds in memory the attribute modifiers of locations, backed by an AttributeModifiersStorage,
 * and answers lookups by location and attribute. Entries arrive through refresh, which pulls newly
 * scanned modifiers from storage, or through the add methods, which write to storage first and
 * then to memory. An AtomicInteger version is bumped on every change to the in-memory content by
 * those methods or by delete. An attribute definition records the version at which it was found to
 * have no modifiers, so repeated lookups for it return null quickly until the next change. The set
 * of known attribute ids and the per-hash-code check on the entry set serve as cheap filters
 * before the entries are scanned.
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

import org.apache.log4j.Logger;

public final class AttributeModifiers implements CollectionMemorySizeProvider, ExtendedIterable<AttributeModifier> {
    public static final Clasz<AttributeModifiers> clasz = Clasz.get(AttributeModifiers[]::new);

    private static final Logger log = Logger.getLogger(AttributeModifiers.class);

    /**
     * Empty instance with no storage behind it; the lookups by task run return null for it
     * straight away.
     */
    public static final AttributeModifiers NONE = new AttributeModifiers();

    private final AttributeModifiersStorage storage;
    private final ModifierDescriptors modifierDescriptors;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * Entry set keyed by a hash code of location and attribute, so lookups for one pair can test
     * for and fetch its bucket without scanning everything.
     */
    private final ConcurrentEntrySet<AttributeModifier> set = new ConcurrentEntrySet<>(10);

    /**
     * Every attribute id added by refresh or create; an id missing here means no modifier for that
     * attribute is held in memory.
     */
    private final Set<String> attributeIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Next free modifier number per system activity descriptor. It is filled lazily from the
     * in-memory maximum and accessed only inside the synchronized getNewIntId.
     */
    private final Map<SystemActivityDescriptor, Integer> newIntIds = new HashMap<SystemActivityDescriptor, Integer>();

    private final AtomicInteger version = new AtomicInteger();

    private AttributeModifiers() {
        storage = null;
        modifierDescriptors = null;
        systemActivityDescriptors = null;
    }

    public AttributeModifiers(
        AttributeModifiersStorage storage,
        ModifierDescriptors modifierDescriptors,
        SystemActivityDescriptors systemActivityDescriptors
    ) {
        Arguments.require.notNull(storage).
            notNull(modifierDescriptors).
            notNull(systemActivityDescriptors);

        this.storage = storage;
        this.modifierDescriptors = modifierDescriptors;
        this.systemActivityDescriptors = systemActivityDescriptors;
    }

    /**
     * Requires the task run to be NONE or RUNNING. Returns null when nothing can match. Otherwise
     * it returns every visible modifier for the location id and attribute id, whether enabled or
     * not, found by a scan of the whole set after the hash code pre-check.
     */
    public Set<AttributeModifier> get(final TaskRunDescriptor taskRunDescriptor, final Location location, final AttributeDef def) {
        Arguments.require.notNull(taskRunDescriptor).
            isTrue(taskRunDescriptor == TaskRunDescriptor.NONE || taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING).
            notNull(location).
            notNull(def);

        if (this == NONE)
            return null;

        int v = getVersion();
        if (v == def.getModifiersUnavailableVersion())
            return null;

        final String attributeId = def.getId();
        if (!attributeIds.contains(attributeId)) {
            // The current version is stored on the definition so later calls at the same version
            // stop at the check above; any change bumps the version and reopens the lookup.
            def.setModifiersUnavailableVersion(v);
            return null;
        }

        int hashCode = AttributeModifier.calculateHashCode(location, def);
        if (!set.containsHashCode(hashCode)) return null;

        final HashSet<AttributeModifier> result = new HashSet<AttributeModifier>();
        set.forEach(attributeModifier -> {
            if (!attributeModifier.getLocationId().equals(location.getId()))
                return;
            if (!attributeModifier.getAttributeId().equals(attributeId))
                return;
            if (!attributeModifier.getModifierDescriptor().isVisible())
                return;
            result.add(attributeModifier);
        });
        return result;
    }

    /**
     * Same preconditions and early exits as get. From the bucket it picks one modifier that is
     * visible and enabled and, when the task run limits modifier types, of an allowed type. The
     * choice is ordered by newToOldComparator. The chosen modifier's descriptor is recorded with
     * the task run's archive metadata builder.
     */
    public AttributeModifier getNewest(
        final TaskRunDescriptor taskRunDescriptor,
        final Location location, final AttributeDef def
    ) {
        Arguments.require.notNull(taskRunDescriptor).
            isTrue(taskRunDescriptor == TaskRunDescriptor.NONE || taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING).
            notNull(location).
            notNull(def);

        if (this == NONE)
            return null;

        final int v = getVersion();
        if (v == def.getModifiersUnavailableVersion())
            return null;

        final String attributeId = def.getId();
        if (!attributeIds.contains(attributeId)) {
            def.setModifiersUnavailableVersion(v);
            return null;
        }

        final Set<String> enabledModifierTypes;
        // Without a real task run the type set stays empty, and an empty set means every modifier
        // type is allowed.
        if (taskRunDescriptor != TaskRunDescriptor.NONE)
            enabledModifierTypes = taskRunDescriptor.getRunTime().getEnabledModifierTypes();
        else
            enabledModifierTypes = new HashSet<String>();

        int hashCode = AttributeModifier.calculateHashCode(location, def);
        if (!set.containsHashCode(hashCode)) return null;
        
        final String locationId = location.getId();
        final AttributeModifier best = set.getBest(hashCode, (current, candidate) -> {
            if (!candidate.appliesTo(locationId,attributeId))
                return false;
            ModifierDescriptor descriptor = candidate.getModifierDescriptor();
            if (!descriptor.isVisible())
                return false;
            if (!descriptor.isEnabled())
                return false;
            if (!enabledModifierTypes.isEmpty() && !enabledModifierTypes.contains(descriptor.getModType()))
                return false;
            // The first acceptable candidate is always taken. A later one is accepted when
            // newToOldComparator(current, candidate) is zero or more.
            if (current == null)
                return true;
            return ModifierDescriptor.newToOldComparator(
                current.getModifierDescriptor(),
                candidate.getModifierDescriptor()) >= 0;
        });
        if (best == null)
            return null;

        // A chosen modifier that holds no value for the definition's type yields null, and no
        // descriptor is recorded.
        if (best.isEmpty(def.getType()))
            return null;
        
        ArchiveMetaDataBuilder archiveMetaDataBuilder =
            taskRunDescriptor == TaskRunDescriptor.NONE
                ? ArchiveMetaDataBuilder.NONE
                : taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();
        assert archiveMetaDataBuilder != null;
        archiveMetaDataBuilder.addModifierDescriptor(best.getModifierDescriptor());
        
        return best;
    }

    /**
     * Compares descriptors by reference, unlike findModifierLocationIds, which uses equals.
     */
    public AttributeModifier[] get(final ModifierDescriptor modifierDescriptor) {
        return toArrayWhere(given -> given.getModifierDescriptor() == modifierDescriptor);
    }

    /**
     * Adds the location id of each modifier of the descriptor to the caller's set, so results
     * build up across calls.
     */
    public void findModifierLocationIds(final ModifierDescriptor modifierDescriptor, final Set<String> result) {
        for (AttributeModifier attributeModifier : set) {
            if (!attributeModifier.getModifierDescriptor().equals(modifierDescriptor))
                continue;
            result.add(attributeModifier.getLocationId());
        }
    }

    /**
     * Exact lookup by persistent location id, attribute id, activity descriptor (by reference) and
     * modifier number within that descriptor.
     */
    public AttributeModifier get(
        final String locationPersistentId, final String attributeId,
        final SystemActivityDescriptor systemActivityDescriptor, final int attributeModifierId
    ) {
        int hashCode = AttributeModifier.calculateHashCode(locationPersistentId, attributeId);
        return set.get(hashCode,
            given -> given.getSystemActivityDescriptor() == systemActivityDescriptor &&
                given.getAttributeModifierId() == attributeModifierId
        );
    }

    /**
     * Tries every known attribute id for each location's persistent id and collects the matches.
     * It sorts the result in the reverse of newToOldComparator order.
     */
    public AttributeModifier[] get(final Locations locations) {
        final ArrayList<AttributeModifier> result = new ArrayList<AttributeModifier>();
        // Takes a snapshot of the attribute ids so the nested loop works on a fixed array.
        final String[] attIDS = Clasz.strings.newArrayFrom(attributeIds);
        for (int i = 0, size = locations.size(); i < size; i++) {
            final String locationId = locations.get(i).getPersistentId();
            for (final String attributeId : attIDS) {
                int hashCode = AttributeModifier.calculateHashCode(locationId, attributeId);
                if (set.containsHashCode(hashCode)) {
                    set.getAll(hashCode,
                        given -> given.appliesTo(locationId, attributeId), result
                    );
                }
            }
        }
        AttributeModifier[] modifiers = AttributeModifier.clasz.newArrayFrom(result);
        Arrays.sort(modifiers, Collections.reverseOrder(AttributeModifier::newToOldComparator));
        return modifiers;
    }

    /**
     * Pulls modifiers from storage from the given synch level on and adds only those not yet held.
     * It bumps the version once and fires a change event only if at least one was new. The event
     * lists the descriptor of every scanned modifier, not only the newly added ones.
     */
    void refresh(final long versionHighestSynchLevel, final boolean newSynchLevels) throws Exception {
        final AttributeModifier[] continueScan = storage.continueScan(
            systemActivityDescriptors, modifierDescriptors, versionHighestSynchLevel, newSynchLevels
        );

        set.ensureCapacity(continueScan.length);

        boolean changed = false;
        for (final AttributeModifier am : continueScan) {
            if (set.add(am)) {
                attributeIds.add(am.getAttributeId());
                changed = true;
            }
        }

        if (!changed)
            return;

        version.incrementAndGet();

        // fire content changed event
        final ModifierDescriptor[] affectedModifiers = ModifierDescriptor.clasz.newArrayFromMapped(continueScan, given -> given.getModifierDescriptor());
        modifierDescriptors.fireChangeEvent(affectedModifiers);
    }

    public int size() {
        return set.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    /**
     * Groups the descriptors by system activity descriptor and updates storage once per group; any
     * failure surfaces as a DataStoreException.
     */
    void updateSynchLevel(final ModifierDescriptor[] descriptorsToUndelete, final int newSynchValue) throws DataStoreException {
        try {
            ModifierDescriptor.clasz.groupBy(descriptorsToUndelete,
                given -> given.getSystemActivityDescriptor(),
                arg -> storage.updateSynchLevel(arg, newSynchValue));
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * The modifier is stored before it enters memory, so a storage failure leaves it out of the
     * set. Its attribute id and its modifier number were already taken by create.
     */
    public AttributeModifier add(final ModifierDescriptor modifierDescriptor, final Location location, final AttributeDef def, final String value)
        throws DataStoreException
    {
        final AttributeModifier newAttributeModifier = create(modifierDescriptor, location, def);
        newAttributeModifier.setText(value);
        try {
            storage.addAll(new AttributeModifier[]{newAttributeModifier});
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }

        boolean added = set.add(newAttributeModifier);
        assert added;
        version.incrementAndGet();
        return newAttributeModifier;
    }

    public AttributeModifier add(final ModifierDescriptor modifierDescriptor, final Location location, final AttributeDef def, final double value)
        throws DataStoreException
    {
        final AttributeModifier newAttributeModifier = create(modifierDescriptor, location, def);
        newAttributeModifier.setNumber(value);
        try {
            storage.addAll(new AttributeModifier[]{newAttributeModifier});
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }

        // Numeric and boolean adds put the entry in with extend, while the text add uses add and
        // asserts it was new.
        set.extend(newAttributeModifier);
        version.incrementAndGet();
        return newAttributeModifier;
    }

    public AttributeModifier add(final ModifierDescriptor modifierDescriptor, final Location location, final AttributeDef def, final boolean value)
        throws DataStoreException
    {
        final AttributeModifier newAttributeModifier = create(modifierDescriptor, location, def);
        newAttributeModifier.setBoolean(value);
        try {
            storage.addAll(new AttributeModifier[]{newAttributeModifier});
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }

        set.extend(newAttributeModifier);
        version.incrementAndGet();
        return newAttributeModifier;
    }

    /**
     * Requires a real, non-template descriptor and a definition. Numbers the new modifier within
     * its descriptor's system activity. It throws IllegalArgumentException if an equal modifier is
     * already held.
     */
    private AttributeModifier create(final ModifierDescriptor modifierDescriptor, final Location location, final AttributeDef def) {
        Arguments.require.notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor).
            not(modifierDescriptor.isTemplate()).
            notNull(def);

        attributeIds.add(def.getId());

        final SystemActivityDescriptor systemActivityDescriptor = modifierDescriptor.getSystemActivityDescriptor();
        int newIntId = getNewIntId(systemActivityDescriptor);
        final AttributeModifier newAttributeModifier = new AttributeModifier(
            modifierDescriptor, location.getPersistentId(),
            98,
            def.getId(), newIntId);

        if (set.contains(newAttributeModifier))
            throw new IllegalArgumentException("Attribute modifier already exist for specified descriptor " + modifierDescriptor);
        return newAttributeModifier;
    }

    void delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
        // delete old modifier descriptors from memory
        for (AttributeModifier m : set) {
            if (ObjectArrayUtils.containsReference(modifierDescriptors, m.getModifierDescriptor())) {
                set.remove(m);
                version.incrementAndGet();
            }
        }

        // delete old modifier descriptors from storage
        storage.delete(modifierDescriptors);
    }

    /**
     * Example: if the highest number held for a descriptor is 4, the first call returns 5 and
     * stores 6, and the next returns 6. With none held the first number is 0.
     */
    private synchronized int getNewIntId(final SystemActivityDescriptor systemActivityDescriptor) {
        Integer nextIntId = newIntIds.get(systemActivityDescriptor);
        if (nextIntId == null)
            nextIntId = getMaxIntId(systemActivityDescriptor) + 1;
        newIntIds.put(systemActivityDescriptor, nextIntId + 1);
        return nextIntId;
    }

    private int getMaxIntId(final SystemActivityDescriptor systemActivityDescriptor) {
        int maxId = -1;
        for (AttributeModifier attributeModifier : set) {
            if (attributeModifier.getSystemActivityDescriptor() != systemActivityDescriptor)
                continue;
            int id = attributeModifier.getAttributeModifierId();
            // Equal ids still pass, so maxId stays correct; it starts at -1 so an empty result
            // gives 0 as the first new number.
            if (id < maxId)
                continue;
            maxId = id;
        }
        return maxId;
    }

    @Override
    public long getMemorySize() {
        // Sums the shallow size of this object and the set with the full size of each modifier.
        long result = clasz.getShallowMemorySize();
        result += set.getShallowMemUsage();
        for (AttributeModifier a : set) {
            result += a.getMemorySize();
        }
        return result;
    }

    public int getVersion() {
        return version.get();
    }

    /**
     * Drops from memory every modifier whose descriptor is marked deleted; storage is not touched
     * here.
     */
    void removedOrphansFromMemory() {
        for (Iterator iterator = set.iterator(); iterator.hasNext();) {
            AttributeModifier attributeModifier = (AttributeModifier) iterator.next();
            if (!attributeModifier.getModifierDescriptor().isDeleted()) continue;
            iterator.remove();
        }
    }

    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";
        return super.toString();
    }

    /**
     * Hands this instance to storage so its index can be checked against the in-memory content,
     * and optionally rebuilt or repaired.
     */
    public boolean validateIndex(boolean rebuild, boolean repair) throws Exception {
        return storage.validateIndex(systemActivityDescriptors, modifierDescriptors, this, rebuild, repair);
    }

    public Clasz<AttributeModifier> getElementClasz() {
        return AttributeModifier.clasz;
    }

    @Override
    public Iterator<AttributeModifier> iterator() {
        return set.iterator();
    }
}
