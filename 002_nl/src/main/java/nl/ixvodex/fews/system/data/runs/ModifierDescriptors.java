/*
 * Keeps an in-memory, concurrently accessed set of modifier descriptors in step with a storage
 * backend and fires change listeners with the descriptors it adds, changes or sweeps out of
 * memory. New descriptors are written to storage first and only then added to the set, while
 * refresh merges a storage scan into the set by interning and copies only synch level and
 * visibility onto entries already present. Removal is two-phase: delete or
 * updateExpiryTimesAndDetectDeleted mark descriptors deleted and raise a pending flag, and
 * removeDeletedFromMemory later strips marked entries and notifies listeners. Ids within a system
 * activity come from createId, which caches a counter for the last activity it saw.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.TextUtils;

public final class ModifierDescriptors implements ExtendedIterable<ModifierDescriptor>, CollectionMemorySizeProvider {
    public static final Clasz<ModifierDescriptors> clasz = Clasz.get(ModifierDescriptors[]::new);

    private final ModifierDescriptorsStorage storage;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final WhatIfScenarioDescriptors whatIfScenarioDescriptors;

    /**
     * Entries are located by a hash of parent activity and modifier id, as get shows; refresh
     * relies on intern returning the already stored instance for an equal descriptor.
     */
    private final ConcurrentEntrySet<ModifierDescriptor> set = new ConcurrentEntrySet<>();
    /**
     * Counter and cached activity are read and written only inside synchronized createId; the
     * counter is meaningful only for lastSystemActivityDescriptor.
     */
    private int nextModifierId = 0;
    private SystemActivityDescriptor lastSystemActivityDescriptor = null;
    private final long defaultExpiryTimeSpanMillis;
    private final Listeners<ModifierDescriptor[]> changeListeners;
    private final AutoLock detectDeletedLock = new AutoLock();
    /**
     * Raised whenever descriptors are marked deleted and consumed by removeDeletedFromMemory, so
     * the sweep over the set runs only after new marks.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

    public ModifierDescriptors(final ModifierDescriptorsStorage storage, final SystemActivityDescriptors systemActivityDescriptors,
                               final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                               final long defaultExpiryTimeSpanMillis, ListenersFactory listenersFactory) {
        Arguments.require.notNull(storage).notNull(systemActivityDescriptors).notNull(whatIfScenarioDescriptors);

        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.whatIfScenarioDescriptors = whatIfScenarioDescriptors;
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
        this.changeListeners = listenersFactory.get();
    }

    /**
     * An empty array returns before validation, so storage and the pending flag are untouched; the
     * sentinel NONE and templates are rejected.
     */
    void delete(ModifierDescriptor[] descriptors) throws Exception {
        if (descriptors.length == 0) return;
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, descriptors)
              .notForEach(ModifierDescriptor::isTemplate, descriptors);

        for (ModifierDescriptor descriptor : descriptors) {
            descriptor.markDeleted();
            // Descriptors leave the set before the storage call, so if storage throws they are
            // already marked deleted and gone from memory.
            set.remove(descriptor);
        }
        deletionsPending.set(true);
        storage.delete(descriptors);
    }

    public ModifierDescriptor[] getModifiers(String userId, ModifierType type, boolean enabledOnly) {
        return toArrayWhere(d -> applies(d, userId, type, enabledOnly));
    }

    /**
     * A descriptor passes only if visible, not a template and at synch level exactly 5; a null
     * userId or null type means any user or type. For example, userId null, type null and
     * enabledOnly false accepts every visible non-template descriptor at level 5.
     */
    private static boolean applies(ModifierDescriptor descriptor, String userId, ModifierType type, boolean enabledOnly) {
        if (!descriptor.isVisible()) return false;
        if (descriptor.isTemplate()) return false;
        if (descriptor.getSynchLevel() != 5) return false;
        if (userId != null && !TextUtils.equals(userId, descriptor.getUserId())) return false;
        if (enabledOnly && !descriptor.isEnabled()) return false;
        return type == null || TextUtils.equals(type.getId(), descriptor.getModType());
    }

    public ModifierDescriptor[] getBySynchLevel(int synchLevel) {
        return toArrayWhere(d -> d.getSynchLevel() == synchLevel);
    }

    //checks only if synchLevel or visibility has changed.
    //invoke updateExpiryTimesAndDetectDeleted for deletions and expiringTimes
    void refresh(long start, boolean updateSynchLevels) throws Exception {
        // The scan yields freshly built descriptors that are matched against the stored ones
        // below; start is passed through to storage as the scan position.
        ModifierDescriptor[] fetch = storage.continueScan(systemActivityDescriptors, whatIfScenarioDescriptors, start, updateSynchLevels);
        // Reserving room for the whole batch up front keeps the set from growing repeatedly while
        // each fetched descriptor is interned.
        set.ensureCapacity(fetch.length);

        boolean changed = false;
        for (ModifierDescriptor descriptor : fetch) {
            // intern either inserts the fetched descriptor and returns it, or returns the equal
            // entry already stored; the identity test tells a new insertion apart from a match.
            ModifierDescriptor existing = set.intern(descriptor);
            if (existing == descriptor) {
                changed = true;
                continue;
            }
            // A fetched descriptor at level 97 leaves the matching entry completely unchanged,
            // including its visibility.
            if(descriptor.getSynchLevel() == 97) continue;
            // Only the move from 98 to 5 is copied; any other difference in synch level between
            // fetched and stored entries is ignored here.
            if (descriptor.getSynchLevel() == 5 && existing.getSynchLevel() == 98) {
                ModifierDescriptor.setSynchLevel(new ModifierDescriptor[]{existing}, 5);
                changed = true;
            }
            // Visibility is only ever turned off by a scan; a visible fetched descriptor never
            // makes a hidden entry visible again.
            if (!descriptor.isVisible() && existing.isVisible()) {
                ModifierDescriptor.setVisible(new ModifierDescriptor[]{existing}, false);
                changed = true;
            }
            if (!descriptor.isVisible() && descriptor.getSynchLevel() == 5 && existing.getSynchLevel() == 97) {
                ModifierDescriptor.setSynchLevel(new ModifierDescriptor[]{existing}, 5);
                changed = true;
            }
        }
        if (changed) {
            // Listeners receive the whole fetched batch, including unchanged descriptors, and the
            // fetched objects rather than the stored instances they matched.
            changeListeners.fire(fetch);
        }
    }

    public int size() {
        return set.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    public Iterator<ModifierDescriptor> iterator() {
        return set.iterator();
    }

    /**
     * Uses the same hash function as the descriptor itself, then compares parent and modifier id;
     * returns null when absent, which addArchivedIfAbsent checks for.
     */
    public ModifierDescriptor get(final SystemActivityDescriptor parent, final int key) {
        return set.get(ModifierDescriptor.calculateHashCode(parent, key),
                ModifierDescriptor::getSystemActivityDescriptor, parent,
                d -> d.getModifierId(),  key);
    }

    public ModifierDescriptor add(SystemActivityDescriptor systemActivityDescriptor,
                                  final int synchLevel,
                                  final ModifierDescriptor template,
                                  final long modifierExpiryTimeSpanMillis) throws DataStoreException {
        // The template's valid time may not be Long.MIN_VALUE and must be Long.MAX_VALUE or lie in
        // the storage's supported timestamp period; synch level 97 is refused.
        Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor).notEquals(97, synchLevel)
              .notNullAndNotSame(ModifierDescriptor.NONE, template).isTrue(ModifierDescriptor::isTemplate, template)
              .notEquals(Long.MIN_VALUE, template.getValidTime()).isTrue(template.getValidTime() == Long.MAX_VALUE || storage.getSupportedTimeStampPeriod().contains(template.getValidTime()));
        return privateAdd(systemActivityDescriptor, createId(systemActivityDescriptor),
                synchLevel, template, modifierExpiryTimeSpanMillis);
    }

    public ModifierDescriptor addArchivedIfAbsent(final String activityId,final int modifierId,
                                                  final int synchLevel,
                                                  final ModifierDescriptor template,
                                                  final long modifierExpiryTimeSpanMillis) throws DataStoreException {
        Arguments.require.notNullAndNotEmpty(activityId)
                .notEquals(97, synchLevel)
                .notNullAndNotSame(ModifierDescriptor.NONE, template).isTrue(ModifierDescriptor::isTemplate, template)
                .notEquals(Long.MIN_VALUE, template.getValidTime()).isTrue(template.getValidTime() == Long.MAX_VALUE || storage.getSupportedTimeStampPeriod().contains(template.getValidTime()));

        // An existing descriptor for this activity and id is returned as is; otherwise the
        // activity is created if missing and the caller's modifierId is used instead of createId.
        SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(activityId);
        if(systemActivityDescriptor != null) {
            ModifierDescriptor modifierDescriptor  = get(systemActivityDescriptor, modifierId);
            if(modifierDescriptor != null) return modifierDescriptor;
        }
        if(systemActivityDescriptor == null) {
            systemActivityDescriptor = systemActivityDescriptors.privateAddArchivedIfAbsent(activityId, SystemActivityType.SO);
        }
        return privateAdd(systemActivityDescriptor, modifierId, synchLevel ,template, modifierExpiryTimeSpanMillis);
    }

    private ModifierDescriptor privateAdd(final SystemActivityDescriptor systemActivityDescriptor, int id,
                                          final int synchLevel, final ModifierDescriptor template,
                                          final long timeSpanMillis) throws DataStoreException {
        final long now = System.currentTimeMillis();
        long modiferExpiryTime;
        // Long.MIN_VALUE selects the configured default span; any other value is added to the
        // current time, so 3600000 gives an expiry one hour from now.
        if(timeSpanMillis == Long.MIN_VALUE) modiferExpiryTime = now + defaultExpiryTimeSpanMillis;
        else modiferExpiryTime = now + timeSpanMillis;
        final ModifierDescriptor modifierDescriptor = new ModifierDescriptor(systemActivityDescriptor, id, synchLevel,
                modiferExpiryTime, template);
        try {
            // Storage is written before memory; on failure the exception is converted, the set
            // stays unchanged and no listener fires.
            storage.addAll(new ModifierDescriptor[]{modifierDescriptor});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        set.extend(modifierDescriptor);

        changeListeners.fire(new ModifierDescriptor[] {modifierDescriptor});
        return modifierDescriptor;
    }

    /**
     * For the same activity as the previous call the counter is simply returned and incremented.
     * On a switch the set is scanned and the counter raised past the highest id of that activity,
     * but never lowered: after activity A left it at 7, switching to B whose highest id is 9
     * returns 10, while B with highest id 2 returns 7.
     */
    private synchronized int createId(SystemActivityDescriptor systemActivityDescriptor) {
        if ((lastSystemActivityDescriptor != null) && lastSystemActivityDescriptor.equals(systemActivityDescriptor)) {
            return nextModifierId++;
        }
        lastSystemActivityDescriptor = systemActivityDescriptor;
        for (ModifierDescriptor modifierDescriptor : this) {
            if (modifierDescriptor.getSystemActivityDescriptor().equals(systemActivityDescriptor) && (modifierDescriptor.getModifierId() >= nextModifierId)) {
                nextModifierId = modifierDescriptor.getModifierId() + 1;
            }
        }
        return nextModifierId++;
    }

    void updateSynchLevel(final ModifierDescriptor[] modifierDescriptors, final int synchLevel) throws DataStoreException {
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, modifierDescriptors)
                .notForEach(ModifierDescriptor::isTemplate, modifierDescriptors);

        // Memory is changed before storage, so if updateAll fails the new level stays in memory
        // and listeners are not notified.
        ModifierDescriptor.setSynchLevel(modifierDescriptors, synchLevel);
        try {
            // groupBy splits the array by parent activity and calls updateAll once per group.
            ModifierDescriptor.clasz.groupBy(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor, storage::updateAll);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        changeListeners.fire(modifierDescriptors);
    }

    void updateSynchLevelAndVisible(final ModifierDescriptor[] modifierDescriptors, final int synchLevel,
                                           final boolean visible) throws DataStoreException {
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, modifierDescriptors)
                .notForEach(ModifierDescriptor::isTemplate, modifierDescriptors);

        // Both fields change in memory before the grouped storage write, with the same failure
        // behaviour as updateSynchLevel.
        ModifierDescriptor.setSynchLevel(modifierDescriptors, synchLevel);
        ModifierDescriptor.setVisible(modifierDescriptors, visible);
        try {
            ModifierDescriptor.clasz.groupBy(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor, storage::updateAll);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        changeListeners.fire(modifierDescriptors);
    }

    public void addChangeListener(Object owner, Listener<ModifierDescriptor[]> listener) {
        changeListeners.add(owner, listener);
    }

    /**
     * Lets callers notify listeners about descriptors without any change being made here.
     */
    public void fireChangeEvent(ModifierDescriptor[] modifierDescriptors) {
        changeListeners.fire(modifierDescriptors);
    }

    /**
     * An estimate made from shallow sizes, each descriptor's own size, one compound key per entry
     * and 16 further bytes per entry; 100 entries add 1600 bytes from the last term.
     */
    public long getMemorySize() {
        long total = 0;
        total += clasz.getShallowMemorySize();
        total += set.getShallowMemUsage();
        for (ModifierDescriptor descriptor : set) total += descriptor.getMemorySize();
        total += CompoundKey.clasz.getShallowMemorySize() * set.size();
        total += 8 * 2 * set.size();
        return total;
    }

    public boolean updateExpiryTimesAndDetectDeleted(boolean updateExpiryTime, boolean updateArchived) throws DataStoreException {
        // The lock serialises detection runs; an interrupt while waiting surfaces as a
        // DataStoreException through the catch below.
        try (AutoLock lock = detectDeletedLock.lockInterruptibly()) {
            // Everything is first marked unavailable so that only descriptors the storage scan
            // reports become available again; without this, availability left from an earlier run
            // would hide deletions.
            set.forEach(ModifierDescriptor::markUnavailable);
            boolean scanAborted = storage.forEach(this, systemActivityDescriptors, ModifierDescriptor::markAvailableTill,
                    updateExpiryTime, updateArchived);
            // Descriptors still unavailable are marked deleted but stay in the set until
            // removeDeletedFromMemory; this runs even when the scan reports that it was aborted.
            if(CollectionUtils.forEachNot(this, ModifierDescriptor::isAvailable, ModifierDescriptor::markDeleted)) {
                deletionsPending.set(true);
            }
            return scanAborted;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    boolean removeDeletedFromMemory() {
        // getAndSet clears the flag atomically, so of several concurrent callers only one performs
        // the sweep.
        if(!deletionsPending.getAndSet(false)) return false;
        Set<ModifierDescriptor> deleted = new HashSet<>();
        boolean modified = false;
        Iterator<ModifierDescriptor> iter = iterator();
        while (iter.hasNext()) {
            ModifierDescriptor descriptor = iter.next();
            if(!descriptor.isDeleted()) continue;
            deleted.add(descriptor);
            iter.remove();
            modified = true;
        }
        // The flag can be raised for descriptors that delete already removed, in which case
        // nothing is found and no event fires.
        if(!modified) return false;
        // The array is built from a HashSet, so listeners get the removed descriptors in no
        // particular order.
        changeListeners.fire(ModifierDescriptor.clasz.newArrayFrom(deleted));
        return true;
    }

    public boolean containsUncommitted() {
        // Stops at the first uncommitted descriptor; an empty set yields false.
        for (ModifierDescriptor descriptor : this) {
            if(!descriptor.isCommitted()) return true;
        }
        return false;
    }

    public Clasz<ModifierDescriptor> getElementClasz() {
        return ModifierDescriptor.clasz;
    }

}
