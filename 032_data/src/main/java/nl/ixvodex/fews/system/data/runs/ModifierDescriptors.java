/*
 * Keeps an in-memory, concurrent set of modifier descriptors in step with a
 * ModifierDescriptorsStorage. refresh pulls scanned descriptors from storage, interns them and
 * merges expiry time, synch level and visibility into instances already held. add and
 * addArchivedIfAbsent write a new descriptor to storage before putting it in the set. delete and
 * detectDeleted mark descriptors deleted and raise deletionsPending, which removeDeletedFromMemory
 * consumes later. Changes reach listeners through changeListeners, usually together with clearing
 * the location-list caches that depend on attribute modifiers; under water coach virtual time,
 * refresh also re-announces modifiers whose creation time the virtual clock has just passed.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableLocationList;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

public final class ModifierDescriptors implements ExtendedIterable<ModifierDescriptor>, CollectionMemorySizeProvider {
    private static final Clasz<ModifierDescriptors> clasz = Clasz.get(ModifierDescriptors.class);

    private final ModifierDescriptorsStorage storage;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final WhatIfScenarioDescriptors whatIfScenarioDescriptors;

    /**
     * Stays null until initTimeSeriesBlobs is called. The water coach path of refresh dereferences
     * it, so it must be set before refresh runs with water coach time active.
     */
    private TimeSeriesBlobs timeSeriesBlobs = null;

    private final ConcurrentEntrySet<ModifierDescriptor> set =
            new ConcurrentEntrySet<ModifierDescriptor>(ModifierDescriptor.clasz);
    /**
     * Next modifier id to hand out, valid only for newIntIdSystemActivityDescriptor. Both fields
     * are read and written only inside the synchronized createId.
     */
    private int newIntId = 0;
    private SystemActivityDescriptor newIntIdSystemActivityDescriptor;

    private final long defaultExpiryTimeSpanMillis;

    private final Listeners<ModifierDescriptor[]> changeListeners;
    private final AutoLock detectDeletedLock = new AutoLock("detectDeleted");

    /**
     * Set by delete and detectDeleted, and cleared by removeDeletedFromMemory. This lets that
     * method skip its scan when nothing was marked.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
    /**
     * Flips to true on the first refresh, which then links every descriptor to its predecessor in
     * one extra pass.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);

    /**
     * Virtual time of the previous water coach check; Long.MIN_VALUE means no check has run yet.
     * The next field holds the earliest creation time after that check, or Long.MAX_VALUE when
     * there is none.
     */
    private final AtomicLong lastRefreshWaterCoachTime = new AtomicLong(Long.MIN_VALUE);
    private final AtomicLong nextWaterCoachModifierCreationTime = new AtomicLong(Long.MIN_VALUE);

    public ModifierDescriptors(
        final ModifierDescriptorsStorage storage,
        final SystemActivityDescriptors systemActivityDescriptors,
        final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
        final long defaultExpiryTimeSpanMillis,
        final ListenersFactory listenersFactory) {
        this.newIntIdSystemActivityDescriptor = SystemActivityDescriptor.NONE;
        Arguments.require.notNull(storage).notNull(systemActivityDescriptors).notNull(whatIfScenarioDescriptors);
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.whatIfScenarioDescriptors = whatIfScenarioDescriptors;
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
        // listenersFactory is not part of the null check above, so a null factory fails here with
        // a NullPointerException.
        this.changeListeners = listenersFactory.get();
    }

    public long getDefaultExpiryTimeSpanMillis() {
        return defaultExpiryTimeSpanMillis;
    }

    /**
     * Marks the modifier descriptor(s) as deleted and removes it from the set.
     * <p>WARNING - does not fire a modifier descriptors change event.</p>
     *
     * @param descriptors the array of descriptors to remove
     */
    void delete(final ModifierDescriptor[] descriptors) throws Exception {
        // An empty array returns before the argument checks, so storage is not touched and
        // deletionsPending stays unchanged.
        if (descriptors.length == 0)
            return;

        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, descriptors)
            .notForEach(ModifierDescriptor::isTemplate, descriptors);

        // Each descriptor is marked and dropped from memory before the storage delete runs. If
        // storage throws, the in-memory removal has already happened.
        for (final ModifierDescriptor modifierDescriptor : descriptors) {
            modifierDescriptor.markDeleted();
            this.set.remove(modifierDescriptor);
        }
        this.deletionsPending.set(true);
        this.storage.delete(descriptors);

        // No change event is fired here; only the dependent location caches are cleared.
        UnmodifiableLocationList.clearAttributeModifierDependentCaches();
    }

    RowIdSet getGlobalRowIds(final ModifierDescriptor[] descriptors) throws SQLException {
        return storage.getGlobalRowIds(descriptors);
    }

    /**
     * A null userId or modifierType means that criterion is not applied; see applies.
     */
    public ModifierDescriptor[] getModifiers(final String userId, final ModifierType modifierType, final boolean mustBeEnabled) {
        return toArrayWhere(f -> applies(f, userId, modifierType, mustBeEnabled));
    }

    public ModifierDescriptor[] getModifiers(final String modType) {
        return toArrayWhere(s -> s.getModType().equals(modType));
    }

    public ModifierDescriptor[] getModifiers(final WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        return toArrayWhere(s -> s.getWhatIfScenarioDescriptor() == whatIfScenarioDescriptor);
    }

    /**
     * All checks must pass. For example, with userId null, modifierType null and mustBeEnabled
     * false, it matches every visible, non-template descriptor at synch level 5.
     */
    private static boolean applies(final ModifierDescriptor descriptor, @Nullable final String userId, @Nullable final ModifierType modifierType, final boolean mustBeEnabled) {
        if (!descriptor.isVisible()) return false;
        if (descriptor.isTemplate()) return false;
        // Descriptors at any other synch level are excluded, including those at 98 until refresh
        // moves them to 5.
        if (descriptor.getSynchLevel() != 5) return false;
        if (userId != null && !TextUtils.equals(userId, descriptor.getUserId())) return false;
        if (mustBeEnabled && !descriptor.isEnabled()) return false;
        if (modifierType != null && !TextUtils.equals(modifierType.getId(), descriptor.getModType())) return false;
        return true;
    }

    public ModifierDescriptor[] getBySynchLevel(final int synchLevel) {
        return toArrayWhere(s -> s.getSynchLevel() == synchLevel);
    }

    /**
     * full is forwarded to continueScan as its discoverArchived argument. intern returns the
     * instance already held for an equal descriptor, or adds and returns the scanned one, so an
     * identical reference means the descriptor is new.
     */
    void refresh(final long timeZero, final boolean full) throws Exception {
        final ModifierDescriptor[] modifierDescriptors =
            storage.continueScan(systemActivityDescriptors, whatIfScenarioDescriptors, timeZero, full);

        set.ensureCapacity(modifierDescriptors.length);

        boolean change = false;
        for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            final ModifierDescriptor inMemory = set.intern(modifierDescriptor);
            // Runs for both new and existing descriptors, so predecessor links are made even when
            // nothing else changed.
            hidePreviousOriginatingCommitted(inMemory);

            if (inMemory == modifierDescriptor) {
                change = true;
            } else {
                // Only the expiry time, the 98-to-5 synch level step and a visible-to-hidden
                // switch are copied onto an existing instance. Other scanned fields are not
                // merged, and a hidden descriptor is never made visible again here.
                if (modifierDescriptor.getExpiryTime() != inMemory.getExpiryTime()) {
                    inMemory.setExpiryTime(modifierDescriptor.getExpiryTime());
                    change = true;
                }
                if (modifierDescriptor.getSynchLevel() == 5 &&
                    inMemory.getSynchLevel() == 98) {
                    ModifierDescriptor.setSynchLevel(new ModifierDescriptor[] {inMemory}, 5);
                    change = true;
                }
                if (!modifierDescriptor.isVisible() && inMemory.isVisible()) {
                    ModifierDescriptor.setVisible(new ModifierDescriptor[] {inMemory}, false);
                    change = true;
                }
                // A descriptor stored as hidden at level 5 that already has a replacement in
                // memory is set to synch level 5.
                if (!modifierDescriptor.isVisible() && modifierDescriptor.getSynchLevel() == 5) {
                    if (!inMemory.getReplacedByModifierDescriptor().isNone()) {
                        ModifierDescriptor.setSynchLevel(new ModifierDescriptor[] {inMemory}, 5);
                        change = true;
                    }
                }
            }
        }

        // On the first refresh, a successor can be processed before its predecessor is interned,
        // and get then returns null. A second pass over the whole set makes those links once
        // everything is loaded.
        if (!initialScanPerformed.getAndSet(true))
            forEach((Consumer<ModifierDescriptor>) this::hidePreviousOriginatingCommitted);

        // Listeners receive the whole scanned array, not just the descriptors that changed.
        if (change) {
            changeListeners.fire(modifierDescriptors);
            UnmodifiableLocationList.clearAttributeModifierDependentCaches();
        }

        // Runs on every refresh, even when nothing changed, because water coach visibility depends
        // on the virtual clock rather than on the scan.
        fireChangeEventsForWaterCoachModifiersThatBecomeVisible();
    }

    // ExtendedIterable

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

    @Nullable
    public ModifierDescriptor get(final SystemActivityDescriptor systemActivityDescriptor, final int modifierId) {
        // The lookup uses the hash of the activity and id, then compares both fields. It returns
        // null when no descriptor matches.
        final int hashCode = ModifierDescriptor.calculateHashCode(systemActivityDescriptor, modifierId);
        return set.get(hashCode,
                       ModifierDescriptor::getSystemActivityDescriptor, systemActivityDescriptor,
                       ModifierDescriptor::getModifierId, modifierId);
    }

    // Modify

    public ModifierDescriptor add(final SystemActivityDescriptor systemActivityDescriptor,
                                  final int previousModifierId,
                                  final ModifierDescriptor template,
                                  final long expiryTimeSpanMillis,
                                  final boolean useWhatIfEnabledEndTimeAsBaseTime) throws DataStoreException {
        // The template must be a real template whose valid time is set and is either
        // Long.MAX_VALUE or inside the maximum database period.
        Arguments.require.notNullAndNotNone(systemActivityDescriptor)
               .notNullAndNotNone(template)
               .isTrue(ModifierDescriptor::isTemplate, template)
               .notEquals(Long.MIN_VALUE, template.getValidTime())
               .isTrue(template.getValidTime() == Long.MAX_VALUE ||
                       Period.MAX_DATABASE_PERIOD.contains(template.getValidTime()));
        // The id comes from createId, while previousModifierId is stored exactly as given.
        final int id = createId(systemActivityDescriptor);
        return privateAdd(systemActivityDescriptor, id, previousModifierId, template, expiryTimeSpanMillis, useWhatIfEnabledEndTimeAsBaseTime);
    }

    /**
     * Returns an already held descriptor with this id under the archive activity without touching
     * storage or firing events. The template checks below still run in that case.
     */
    public ModifierDescriptor addArchivedIfAbsent(final String systemActivityName,
                                                  final int modifierId,
                                                  final int previousModifierId,
                                                  final ModifierDescriptor template,
                                                  final long expiryTimeSpanMillis,
                                                  final boolean useWhatIfEnabledEndTimeAsBaseTime) throws DataStoreException {
        Arguments.require.notNullAndNotEmpty(systemActivityName)
               .notNullAndNotNone(template)
               .isTrue(ModifierDescriptor::isTemplate, template)
               .notEquals(Long.MIN_VALUE, template.getValidTime())
               .isTrue(template.getValidTime() == Long.MAX_VALUE ||
                       Period.MAX_DATABASE_PERIOD.contains(template.getValidTime()));
        // Creates the archive-import system activity if no activity with this name exists yet.
        final SystemActivityDescriptor systemActivityDescriptor =
            systemActivityDescriptors.addArchiveIfAbsent(systemActivityName, SystemActivityType.ARCHIVE_IMPORT);
        final ModifierDescriptor candidate = get(systemActivityDescriptor, modifierId);
        if (candidate != null)
            return candidate;

        return privateAdd(systemActivityDescriptor, modifierId, previousModifierId, template,
                          expiryTimeSpanMillis, useWhatIfEnabledEndTimeAsBaseTime);
    }

    /**
     * Expiry is either the what-if scenario's own expiry, or a base time plus a span. The base is
     * now, raised to the template's enabled end time only when that end time is a real date and
     * the flag is set. For example, with now 1000, end time 5000, flag true and span
     * Long.MIN_VALUE, expiry is 5000 + defaultExpiryTimeSpanMillis.
     */
    private ModifierDescriptor privateAdd(final SystemActivityDescriptor systemActivityDescriptor,
                                          final int modifierId,
                                          final int previousModifierId,
                                          final ModifierDescriptor template,
                                          final long expiryTimeSpanMillis,
                                          final boolean useWhatIfEnabledEndTimeAsBaseTime) throws DataStoreException {
        final long expiryTime;
        if (template.getWhatIfScenarioDescriptor().isNone()) {
            long timeBase = System.currentTimeMillis();
            final Period enabledPeriod = template.getEnabledPeriod();
            final long endTime = enabledPeriod.getEndTime();
            if (endTime != DateUtils.YEAR3000 &&
                endTime != Long.MAX_VALUE &&
                endTime != Long.MIN_VALUE &&
                useWhatIfEnabledEndTimeAsBaseTime) {
                timeBase = Math.max(timeBase, endTime);
            }
            // Long.MIN_VALUE as the span selects the default span given to the constructor.
            if (expiryTimeSpanMillis == Long.MIN_VALUE) {
                expiryTime = timeBase + defaultExpiryTimeSpanMillis;
            } else {
                expiryTime = timeBase + expiryTimeSpanMillis;
            }
        } else {
            expiryTime = template.getWhatIfScenarioDescriptor().getExpiryTime();
        }
        final ModifierDescriptor result =
            new ModifierDescriptor(systemActivityDescriptor, modifierId, previousModifierId, expiryTime, template);
        // Storage is written first. If it fails, the exception is converted, and the descriptor
        // never enters the set and no event fires.
        try {
            storage.addAll(new ModifierDescriptor[] {result});
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
        set.extend(result);

        changeListeners.fire(new ModifierDescriptor[] {result});
        return result;
    }

    /**
     * When the activity matches the cached one, the counter simply increments. Otherwise the set
     * is scanned and the counter is raised to the highest id of that activity plus one; it is
     * never lowered. For example, with a counter of 12 and a new activity whose ids are 0, 3 and
     * 7, it returns 12. With a counter of 2 and the same ids, it returns 8.
     */
    private synchronized int createId(final SystemActivityDescriptor systemActivityDescriptor) {

        if (this.newIntIdSystemActivityDescriptor.fastEquals(systemActivityDescriptor)) {
            return this.newIntId++;
        }

        this.newIntIdSystemActivityDescriptor = systemActivityDescriptor;
        for (final ModifierDescriptor modifierDescriptor : this) {
            if (modifierDescriptor.getSystemActivityDescriptor().fastEquals(systemActivityDescriptor)) {
                if (modifierDescriptor.getModifierId() >= this.newIntId) {
                    this.newIntId = modifierDescriptor.getModifierId() + 1;
                }
            }
        }
        return this.newIntId++;
    }

    // Modify modifier descriptors

    void updateVisible(final ModifierDescriptor[] descriptors, final boolean visible)
        throws DataStoreException {
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, descriptors)
            .notForEach(ModifierDescriptor::isTemplate, descriptors);

        // The in-memory flags change before storage is written. If updateAll throws, memory keeps
        // the new value.
        ModifierDescriptor.setVisible(descriptors, visible);
        updateAll(descriptors);
    }

    /**
     * Same order as updateVisible: memory first, then storage, then an event.
     */
    void updateSynchLevel(final ModifierDescriptor[] descriptors, final int synchLevel)
        throws DataStoreException {
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, descriptors)
            .notForEach(ModifierDescriptor::isTemplate, descriptors);

        ModifierDescriptor.setSynchLevel(descriptors, synchLevel);
        updateAll(descriptors);
    }

    /**
     * Same order as updateVisible: memory first, then storage, then an event.
     */
    void updateExpiryTime(final ModifierDescriptor[] descriptors, final long expiryTime) throws DataStoreException {
        Arguments.require.notNullAndNotSameForEach(ModifierDescriptor.NONE, descriptors)
            .notForEach(ModifierDescriptor::isTemplate, descriptors);

        ModifierDescriptor.setExpiryTime(descriptors, expiryTime);
        updateAll(descriptors);
    }

    private void updateAll(final ModifierDescriptor[] descriptors) throws DataStoreException {
        try {
            // Descriptors are split by system activity, so each storage.updateAll call covers a
            // single activity.
            ModifierDescriptor.clasz.groupBy(descriptors,
                          ModifierDescriptor::getSystemActivityDescriptor,
                          storage::updateAll);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }

        // This fires only after every group is stored. A storage failure throws before any event
        // fires.
        fireChangeEvent(descriptors);
    }

    // listening

    public void addChangeListener(final Object owner, final Listener<ModifierDescriptor[]> listener) {
        changeListeners.add(owner, listener);
    }

    public void fireChangeEvent(final ModifierDescriptor[] modifierDescriptors) {
        // Caches are cleared before listeners run, so listeners do not read stale location data.
        UnmodifiableLocationList.clearAttributeModifierDependentCaches();
        changeListeners.fire(modifierDescriptors);
    }

    // memory

    @Override
    public long getMemorySize() {
        // Returns 0 when this instance was already counted, so shared references are not counted
        // twice.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;

        long mem = clasz.getShallowMemorySize();
        mem += set.getShallowMemUsage();
        for (final ModifierDescriptor modifierDescriptor : this.set) {
            mem += modifierDescriptor.getMemorySize();
        }

        return mem;
    }

    // marking and deleting

    public boolean detectDeleted(final boolean discoverArchived, final boolean discoverTemplates) throws DataStoreException {
        try {
            // The lock serialises detection runs. Every descriptor is marked unavailable, storage
            // marks those it still finds as available, and the rest are marked deleted. Nothing is
            // removed here; removal waits for removeDeletedFromMemory. The result is whatever
            // storage.forEach returned.
            try (final AutoLock ignore = this.detectDeletedLock.lock()) {
                set.forEach(ModifierDescriptor::markUnavailable);
                boolean found = storage.forEach(this, systemActivityDescriptors, d -> d.markAvailable(),
                                                discoverArchived, discoverTemplates);
                if (CollectionUtils.forEachNot(this, ModifierDescriptor::isAvailable, ModifierDescriptor::markDeleted))
                    this.deletionsPending.set(true);
                return found;
            }
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    boolean removeDeletedFromMemory() {
        // The flag is cleared before the scan, so a deletion marked during the scan sets it again
        // and is picked up by the next call.
        if (!this.deletionsPending.getAndSet(false))
            return false;

        boolean fire = false;
        final Set<ModifierDescriptor> deleted = new HashSet<ModifierDescriptor>();
        for (final Iterator<ModifierDescriptor> i = iterator(); i.hasNext(); ) {
            final ModifierDescriptor modifierDescriptor = i.next();
            if (!modifierDescriptor.isDeleted())
                continue;
            deleted.add(modifierDescriptor);
            i.remove();
            fire = true;
        }

        if (!fire)
            return false;

        // Listeners receive only the removed descriptors. The method returns true only when at
        // least one was removed.
        changeListeners.fire(ModifierDescriptor.clasz.newArrayFrom(deleted));
        UnmodifiableLocationList.clearAttributeModifierDependentCaches();
        return true;
    }

    public boolean containsUncommitted() {
        for (final ModifierDescriptor modifierDescriptor : this) {
            if (!modifierDescriptor.isCommitted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the smallest creation time strictly after afterTime, or Long.MAX_VALUE if there is
     * none. For example, creation times 5, 10 and 20 with afterTime 10 give 20.
     */
    private long getFirstCreationTimeAfter(final long afterTime) {
        long creationTime = Long.MAX_VALUE;

        for (final ModifierDescriptor descriptor : this) {
            final long t = descriptor.getCreationTime();
            if (t <= afterTime)
                continue;

            creationTime = Math.min(creationTime, t);
        }
        return creationTime;
    }

    // Previous modifier descriptor
    private void hidePreviousOriginatingCommitted(final ModifierDescriptor modifierDescriptor) {
        // A previous id of -1 means there is no predecessor. If the predecessor is not in memory,
        // nothing is linked. Otherwise the predecessor records its replacement and the successor
        // records its predecessor.
        if (modifierDescriptor.getPreviousModifierId() == -1)
            return;

        final SystemActivityDescriptor previousSystemActivityDescriptor = modifierDescriptor.getPreviousSystemActivityDescriptor();
        final int previousModifierDescriptorId = modifierDescriptor.getPreviousModifierId();
        final ModifierDescriptor previousModifierDescriptor = get(previousSystemActivityDescriptor, previousModifierDescriptorId);
        if (previousModifierDescriptor == null)
            return;

        ModifierDescriptor.saveReplacedByModifierDescriptor(previousModifierDescriptor, modifierDescriptor);

        ModifierDescriptor.savePreviousModifier(modifierDescriptor, previousModifierDescriptor);
    }

    public Clasz<ModifierDescriptor> getElementClasz() {
        return ModifierDescriptor.clasz;
    }

    void initTimeSeriesBlobs(final TimeSeriesBlobs timeSeriesBlobs) {
        this.timeSeriesBlobs = timeSeriesBlobs;
    }

    /**
     * Does nothing unless water coach time is set. It returns early while the next known creation
     * time is still ahead and the clock has not moved back since the last check. Otherwise it
     * records the current time and the next creation time.
     */
    private void fireChangeEventsForWaterCoachModifiersThatBecomeVisible() throws DataStoreException {
        if (!VirtualTime.isWaterCoachTimeSet())
            return;

        final long now = VirtualTime.currentTimeMillis();
        final long lastCoach = lastRefreshWaterCoachTime.get();

        // first check if there is nothing to do, prevents an iteration through the modifier descriptors
        if (nextWaterCoachModifierCreationTime.get() > now && lastCoach <= now)
            return;

        lastRefreshWaterCoachTime.set(now);
        nextWaterCoachModifierCreationTime.set(getFirstCreationTimeAfter(now));

        // The first check only sets the baseline; nothing is announced yet.
        if (lastCoach == Long.MIN_VALUE)
            return;

        final Period period = Period.create(lastCoach, now);
        final TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
        final ArrayBuilder<ModifierDescriptor> modifiers = ModifierDescriptor.clasz.newArrayBuilder();
        // Only visible descriptors created between the previous check and now are announced, along
        // with the time series keys they own.
        for (final ModifierDescriptor modifierDescriptor : this) {
            if (!period.contains(modifierDescriptor.getCreationTime()))
                continue;

            if (!modifierDescriptor.isVisible())
                continue;

            modifiers.add(modifierDescriptor);

            // also collect the time series of the modifier, so a time series change event is fired for them
            timeSeriesBlobs.findModifierTimeSeriesKeys(modifierDescriptor, timeSeriesKeys);
        }

        // Each time series group is added only once, keyed by its index, even when several keys
        // share it.
        final ArrayBuilder<TimeSeriesGroup> groups = TimeSeriesGroup.clasz.newArrayBuilder();
        final IntSet groupIndexes = new IntSet();
        for (int i = 0, size = timeSeriesKeys.size(); i < size; i++) {
            final TimeSeriesGroup group = timeSeriesKeys.getTimeSeriesGroup(i);
            if (groupIndexes.add(group.getIndex()))
                groups.add(group);
        }

        // Modifier listeners run first, then the time series change event, then the cache clear.
        changeListeners.fire(modifiers.build());
        timeSeriesBlobs.fireChangeEvent(groups.build());
        UnmodifiableLocationList.clearAttributeModifierDependentCaches();
    }

}
