/*
 * Keeps an in-memory, concurrently accessible set of modifier descriptors in step with a backing
 * storage and passes changes to registered listeners. refresh pulls newly scanned descriptors from
 * storage and merges them by interning, copying changed expiry time, synch level and visibility
 * onto the instance already held. add and addArchivedIfAbsent write a new descriptor to storage
 * before putting it in the set. Deletion has two phases: delete and detectDeleted mark descriptors
 * deleted and raise a pending flag, and removeDeletedFromMemory later drops marked entries and
 * fires one event for them. Links between a descriptor and the one it replaces are recorded by
 * hidePreviousOriginatingCommitted.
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
    public static final Clasz<ModifierDescriptors> clasz = Clasz.get(ModifierDescriptors.class);

    private final ModifierDescriptorsStorage storage;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final WhatIfScenarioDescriptors whatIfScenarioDescriptors;
    /**
     * Holds each descriptor once, located by a hash of its system activity and modifier id; intern
     * and get both depend on that hash.
     */
    private final ConcurrentEntrySet<ModifierDescriptor> set = new ConcurrentEntrySet<>();
    /**
     * Next id handed out by createId, valid only for newIntIdSystemActivityDescriptor; asking for
     * another activity triggers a rescan.
     */
    private int newIntId = 0;
    private SystemActivityDescriptor newIntIdSystemActivityDescriptor = null;
    /**
     * Used by privateAdd when the caller passes Long.MIN_VALUE as the expiry span.
     */
    private final long defaultExpiryTimeSpanMillis;
    private final Listeners<ModifierDescriptor[]> changeListeners;

    /**
     * Serialises detectDeleted so two mark-unavailable/mark-available sweeps cannot interleave and
     * wrongly mark entries deleted.
     */
    private final AutoLock detectDeletedLock = new AutoLock();
    /**
     * Raised by delete and detectDeleted and cleared by removeDeletedFromMemory, which skips its
     * full scan while this is false.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
    /**
     * Makes the whole-set linking pass in refresh run on the first refresh only.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);

    public ModifierDescriptors(final ModifierDescriptorsStorage storage,
                               final SystemActivityDescriptors systemActivityDescriptors,
                               final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                               final long defaultExpiryTimeSpanMillis,
                               final ListenersFactory listenersFactory) {
        // listenersFactory is not checked here; it is dereferenced on the last line of the
        // constructor.
        Arguments.require.notNull(storage)
                .notNull(systemActivityDescriptors)
                .notNull(whatIfScenarioDescriptors);
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.whatIfScenarioDescriptors = whatIfScenarioDescriptors;
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
        this.changeListeners = listenersFactory.get();
    }

    /**
     * An empty array returns before any argument check or storage call. Entries leave the set and
     * are marked before storage is touched, so a failing storage.delete leaves them gone from
     * memory; no change event is fired here.
     */
    void delete(final ModifierDescriptor[] modifiers) throws Exception {
        if (modifiers.length == 0) return;
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, modifiers)
                .notForEach(ModifierDescriptor::isTemplate, modifiers);
        for (final ModifierDescriptor modifier : modifiers) {
            modifier.markDeleted();
            set.remove(modifier);
        }
        // Raised even though the entries are already out of the set, so the next
        // removeDeletedFromMemory still scans for other marked entries.
        deletionsPending.set(true);
        storage.delete(modifiers);
    }

    public ModifierDescriptor[] getModifiers(final String userId,
                                             final ModifierType modifierType,
                                             final boolean enabledOnly) {
        // A null userId or null modifierType disables that filter, so getModifiers(null, null,
        // false) returns every visible, non-template descriptor at synch level 5.
        return toArrayWhere(modifierDescriptor -> applies(modifierDescriptor, userId, modifierType, enabledOnly));
    }

    private static boolean applies(final ModifierDescriptor modifierDescriptor,
                                   final String userId,
                                   final ModifierType modifierType,
                                   final boolean enabledOnly) {
        // The visibility, template and synch-level tests apply regardless of the caller's filters.
        if (!modifierDescriptor.isVisible()) return false;
        if (modifierDescriptor.isTemplate()) return false;
        if (modifierDescriptor.getSynchLevel() != 5) return false;
        if (userId != null && !TextUtils.equals(userId, modifierDescriptor.getUserId())) return false;
        if (enabledOnly && !modifierDescriptor.isEnabled()) return false;
        return modifierType == null || TextUtils.equals(modifierType.getId(), modifierDescriptor.getModType());
    }

    public ModifierDescriptor[] getBySynchLevel(final int synchLevel) {
        // Linear scan of the whole set; an unused level yields an empty array.
        return toArrayWhere(modifierDescriptor -> modifierDescriptor.getSynchLevel() == synchLevel);
    }

    @SuppressWarnings("AssignmentToForLoopParameter")
    void refresh(final long maxTimeSpanMillis, final boolean recursive) throws Exception {
        // Only descriptors the storage scan has newly reported come back here; maxTimeSpanMillis
        // and recursive are passed through unchanged.
        final ModifierDescriptor[] newModifiers = storage.continueScan(systemActivityDescriptors, whatIfScenarioDescriptors, maxTimeSpanMillis, recursive);
        // Sizes the set for the case where every scanned descriptor is new.
        set.ensureCapacity(newModifiers.length);
        boolean fireEvent = false;
        for (ModifierDescriptor newModifier : newModifiers) {
            // intern returns the instance already held for an equal descriptor, or inserts and
            // returns the new one, so the identity test below tells new from known.
            ModifierDescriptor existingModifier = set.intern(newModifier);
            // Runs before the continue so that both new and known descriptors get linked to their
            // predecessor.
            hidePreviousOriginatingCommitted(existingModifier);
            if (existingModifier == newModifier) {
                fireEvent = true;
                continue;
            }
            // The held instance is updated in place rather than replaced, so anyone already
            // holding it sees the new value.
            if (newModifier.getExpiryTime() != existingModifier.getExpiryTime()) {
                existingModifier.setExpiryTime(newModifier.getExpiryTime());
                fireEvent = true;
            }
            // Synch level is only moved from 98 to 5 here; other transitions reported by the scan
            // are ignored.
            if (newModifier.getSynchLevel() == 5 &&
                    existingModifier.getSynchLevel() == 98) {
                ModifierDescriptor.setSynchLevel(new ModifierDescriptor[]{existingModifier}, 5);
                fireEvent = true;
            }
            // A scan can hide a held descriptor but never makes one visible again.
            if (!newModifier.isVisible() &&
                    existingModifier.isVisible()) {
                ModifierDescriptor.setVisible(new ModifierDescriptor[]{existingModifier}, false);
                fireEvent = true;
            }
            // A hidden level-5 scan result for a descriptor that already has a replacement forces
            // the held one to level 5 whatever its current level.
            if (!newModifier.isVisible() &&
                    newModifier.getSynchLevel() == 5 &&
                    existingModifier.getReplacedByModifierDescriptor() != null) {
                ModifierDescriptor.setSynchLevel(new ModifierDescriptor[]{existingModifier}, 5);
                fireEvent = true;
            }
        }

        // A descriptor scanned before its predecessor found nothing to link at the per-item step,
        // so the first refresh relinks the whole set once all are present.
        if (!initialScanPerformed.getAndSet(true)) {
            forEach(this::hidePreviousOriginatingCommitted);
        }

        // Listeners receive the full scanned array, unchanged entries included.
        if (fireEvent) changeListeners.fire(newModifiers);
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override
    public Iterator<ModifierDescriptor> iterator() {
        return set.iterator();
    }

    public ModifierDescriptor get(final SystemActivityDescriptor systemActivityDescriptor,
                                  final int modifierId) {
        // Returns null when no descriptor with this activity and id is held; callers below depend
        // on that.
        return set.get(ModifierDescriptor.calculateHashCode(systemActivityDescriptor, modifierId),
                ModifierDescriptor::getSystemActivityDescriptor, systemActivityDescriptor,
                ModifierDescriptor::getModifierId, modifierId);
    }

    /**
     * A new modifier id is always generated for the given system activity.
     *
     * @return created ModifierDescriptor
     */
    public ModifierDescriptor add(final SystemActivityDescriptor systemActivityDescriptor,
                                  final int previousModifierId,
                                  final ModifierDescriptor referenceToTemplate,
                                  final long expiryTimeSpanMillis)
            throws DataStoreException {
        // The template's valid time must not be Long.MIN_VALUE and must be either Long.MAX_VALUE
        // or inside the storage's supported period.
        Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
                .notNullAndNotSame(ModifierDescriptor.NONE, referenceToTemplate)
                .isTrue(ModifierDescriptor::isTemplate, referenceToTemplate)
                .notEquals(Long.MIN_VALUE, referenceToTemplate.getValidTime())
                .isTrue(referenceToTemplate.getValidTime() == Long.MAX_VALUE ||
                        storage.getSupportedTimeStampPeriod().contains(referenceToTemplate.getValidTime()));
        // The id is only drawn after all checks pass, so a rejected call consumes no id.
        return privateAdd(systemActivityDescriptor, createId(systemActivityDescriptor), previousModifierId, referenceToTemplate, expiryTimeSpanMillis);
    }

    public ModifierDescriptor addArchivedIfAbsent(final String systemActivityDescriptorId,
                                                  final int modifierId,
                                                  final int previousModifierId,
                                                  final ModifierDescriptor referenceToTemplate,
                                                  final long expiryTimeSpanMillis)
            throws DataStoreException {
        // Unlike add, the caller supplies the modifier id, and an existing descriptor with that
        // activity and id is returned without storing anything.
        Arguments.require.notNullAndNotEmpty(systemActivityDescriptorId)
                .notNullAndNotSame(ModifierDescriptor.NONE, referenceToTemplate)
                .isTrue(ModifierDescriptor::isTemplate, referenceToTemplate)
                .notEquals(Long.MIN_VALUE, referenceToTemplate.getValidTime())
                .isTrue(referenceToTemplate.getValidTime() == Long.MAX_VALUE ||
                        storage.getSupportedTimeStampPeriod().contains(referenceToTemplate.getValidTime()));
        SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(systemActivityDescriptorId);
        if (systemActivityDescriptor != null) {
            ModifierDescriptor modifier = get(systemActivityDescriptor, modifierId);
            if (modifier != null) return modifier;
        }
        // The lookup above is skipped for an unknown activity because a freshly created activity
        // cannot have descriptors in the set yet.
        if (systemActivityDescriptor == null)
            systemActivityDescriptor = systemActivityDescriptors.privateAddArchivedIfAbsent(systemActivityDescriptorId, SystemActivityType.SO);
        return privateAdd(systemActivityDescriptor, modifierId, previousModifierId, referenceToTemplate, expiryTimeSpanMillis);
    }

    private ModifierDescriptor privateAdd(final SystemActivityDescriptor systemActivityDescriptor,
                                          final int modifierId,
                                          final int previousModifierId,
                                          final ModifierDescriptor referenceToTemplate,
                                          final long expiryTimeSpanMillis) throws DataStoreException {
        final long now = System.currentTimeMillis();
        // With now = 1,000,000 and a default span of 3,600,000, passing Long.MIN_VALUE gives
        // expiry 4,600,000; any other span is added as given, negatives included.
        final long expiryTime = expiryTimeSpanMillis == Long.MIN_VALUE ?
                now + defaultExpiryTimeSpanMillis : now + expiryTimeSpanMillis;
        final ModifierDescriptor modifier = new ModifierDescriptor(systemActivityDescriptor, modifierId, previousModifierId, expiryTime, referenceToTemplate);
        try {
            // Storage is written first; on failure a DataStoreException is thrown and neither the
            // set nor the listeners are touched.
            storage.addAll(new ModifierDescriptor[]{modifier});
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        set.extend(modifier);
        changeListeners.fire(new ModifierDescriptor[]{modifier});
        return modifier;
    }

    /**
     * Synchronized so concurrent adds get distinct ids. If activity A holds ids 0 and 3, the first
     * call scans, sets the counter to 4 and returns 4; the next call for A returns 5 without a
     * scan. The counter is not reset when the activity changes, so a switch to B holding id 1 with
     * counter 6 returns 6.
     */
    private synchronized int createId(final SystemActivityDescriptor systemActivityDescriptor) {
        if (newIntIdSystemActivityDescriptor != null &&
                newIntIdSystemActivityDescriptor.equals(systemActivityDescriptor))
            return newIntId++;
        newIntIdSystemActivityDescriptor = systemActivityDescriptor;
        // The scan only raises the counter, to one past the highest id found for this activity.
        for (final ModifierDescriptor modifier : this)
            if (modifier.getSystemActivityDescriptor().equals(systemActivityDescriptor) &&
                    modifier.getModifierId() >= newIntId)
                newIntId = modifier.getModifierId() + 1;
        return newIntId++;
    }

    /**
     * Memory is changed before storage; if storage fails, the new visibility stays in memory and
     * no event is fired.
     */
    void updateVisible(final ModifierDescriptor[] modifierDescriptors,
                       final boolean visible) throws DataStoreException {
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, modifierDescriptors)
                .notForEach(ModifierDescriptor::isTemplate, modifierDescriptors);
        ModifierDescriptor.setVisible(modifierDescriptors, visible);
        try {
            storage.updateVisible(modifierDescriptors, visible);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        changeListeners.fire(modifierDescriptors);
    }

    void updateSynchLevel(final ModifierDescriptor[] modifierDescriptors,
                          final int synchLevel) throws DataStoreException {
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, modifierDescriptors)
                .notForEach(ModifierDescriptor::isTemplate, modifierDescriptors);
        // As with visibility, the level is set in memory before storage is written.
        ModifierDescriptor.setSynchLevel(modifierDescriptors, synchLevel);
        try {
            // Descriptors are grouped by system activity and storage.updateAll is called once per
            // group.
            ModifierDescriptor.clasz.groupBy(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor,
                    storage::updateAll);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        changeListeners.fire(modifierDescriptors);
    }

    public void addChangeListener(final Object identifier,
                                  final Listener<ModifierDescriptor[]> listener) {
        changeListeners.add(identifier, listener);
    }

    public void fireChangeEvent(final ModifierDescriptor[] modifierDescriptors) {
        changeListeners.fire(modifierDescriptors);
    }

    @Override
    public long getMemorySize() {
        // Counts the set's own overhead plus each descriptor's reported size.
        long size = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (final ModifierDescriptor modifierDescriptor : set) size += modifierDescriptor.getMemorySize();
        // Adds a CompoundKey shallow size and 16 bytes per entry, so 100 entries add 100 ×
        // (CompoundKey size + 16).
        return size + CompoundKey.clasz.getShallowMemorySize() * set.size() + 16 * set.size();
    }

    // ---------------------------------------------------------------------
    // Detect (and mark) deleted ModifierDescriptors
    // ---------------------------------------------------------------------

    public boolean detectDeleted(final boolean includeCompletedButNotStorable,
                                 final boolean includeUncommitted) throws DataStoreException {
        // An interrupt while waiting for the lock throws, and is converted to DataStoreException
        // by the catch below.
        try (AutoLock ignored = detectDeletedLock.lockInterruptibly()) {
            // Every entry is marked unavailable first so that only those the storage pass reports
            // end up available again.
            set.forEach(ModifierDescriptor::markUnavailable);
            // The boolean from storage.forEach is returned unchanged as the result of
            // detectDeleted.
            final boolean runsRemain = storage.forEach(this, systemActivityDescriptors, ModifierDescriptor::markAvailable,
                    includeCompletedButNotStorable, includeUncommitted);
            // Entries the storage pass did not report are marked deleted; the pending flag is
            // raised only when forEachNot returns true.
            if (CollectionUtils.forEachNot(this, ModifierDescriptor::isAvailable, ModifierDescriptor::markDeleted))
                deletionsPending.set(true);
            return runsRemain;
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    boolean removeDeletedFromMemory() {
        // Clearing the flag before scanning means a deletion marked after the iterator has passed
        // its entry raises the flag again for the next call.
        if (!deletionsPending.getAndSet(false)) return false;
        final Set<ModifierDescriptor> deletedModifierDescriptors = new HashSet<>();
        boolean anyDeleted = false;
        for (final Iterator<ModifierDescriptor> it = this.iterator(); it.hasNext(); ) {
            final ModifierDescriptor modifierDescriptor = it.next();
            if (modifierDescriptor.isDeleted()) {
                deletedModifierDescriptors.add(modifierDescriptor);
                // Removal goes through the set's own iterator while iterating.
                it.remove();
                anyDeleted = true;
            }
        }
        // The flag can be set with nothing left to remove, for example after delete already took
        // its entries out; then no event fires.
        if (!anyDeleted) return false;
        changeListeners.fire(ModifierDescriptor.clasz.newArrayFrom(deletedModifierDescriptors));
        return true;
    }

    public boolean containsUncommitted() {
        // Linear scan that stops at the first uncommitted descriptor; an empty set gives false.
        for (final ModifierDescriptor modifierDescriptor : this)
            if (!modifierDescriptor.isCommitted()) return true;
        return false;
    }

    private void hidePreviousOriginatingCommitted(final ModifierDescriptor newModifier) {
        // A previous modifier id of -1 means there is no predecessor.
        if (newModifier.getPreviousModifierId() == -1) return;
        final ModifierDescriptor previousModifier = get(newModifier.getPreviousSystemActivityDescriptor(), newModifier.getPreviousModifierId());
        // A predecessor not held in the set leaves both descriptors unlinked; the first-refresh
        // pass retries this.
        if (previousModifier == null) return;
        // The link is recorded in both directions: predecessor to replacement and replacement to
        // predecessor.
        ModifierDescriptor.saveReplacedByModifierDescriptor(previousModifier, newModifier);
        ModifierDescriptor.savePreviousModifier(newModifier, previousModifier);
    }

    public Clasz<ModifierDescriptor> getElementClasz() {
        return ModifierDescriptor.clasz;
    }
}
