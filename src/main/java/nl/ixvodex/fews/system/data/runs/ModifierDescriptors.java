/*
 * Caches modifier descriptors in memory, keyed by system activity and modifier id, and fills the
 * cache from a storage scan that refresh repeats. Template-based adds write to storage at once.
 * addCancelableInvisible only puts the new descriptor in the map, where it waits for
 * markPendingForSave and flush or is dropped by cancel. flush splits the queued descriptors into
 * inserts and updates by whether each was ever saved. refresh and cancel notify listeners; lookups
 * read the concurrent map without taking the lock that the mutating methods use.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;

public class ModifierDescriptors implements Iterable<ModifierDescriptor> {
    private final ModifierDescriptorsStorage storage;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * Insertion-ordered queue filled by markPendingForSave and emptied by flush; as a set it holds
     * a descriptor once however often it is marked.
     */
    private Set<ModifierDescriptor> unsaved = new LinkedHashSet<ModifierDescriptor>();

    /**
     * Null until the first refresh; the constructor calls refresh, so every method after
     * construction can use it.
     */
    private ConcurrentMap<CompoundKey<SystemActivityDescriptor, Integer>, ModifierDescriptor> map = null;
    /**
     * Next id handed out by createId, valid for the activity held in the field below; a different
     * activity triggers a rescan.
     */
    private int newIntId = 0;
    private SystemActivityDescriptor newIntIdSystemActivityDescriptor = null;
    /**
     * Default span added to the creation time to get a new descriptor's expiry time.
     */
    private final long expiryTimeSpanMillis;
    private ChangeListeners changeListeners = new ChangeListeners();

    public ModifierDescriptors(ModifierDescriptorsStorage storage, SystemActivityDescriptors systemActivityDescriptors, long expiryTimeSpanMillis) throws DataStoreException {
        if (storage == null) {
            throw new IllegalArgumentException("storage == null");
        }
        if (systemActivityDescriptors == null) {
            throw new IllegalArgumentException("systemActivityDescriptors == null");
        }

        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;

        refresh();
    }


    /**
     * @return true if contains modifiers that are not yet saved or are changed
     */
    public boolean hasUnsavedModifiers() {
        // Looks at the cached descriptors, not at the unsaved queue, so a descriptor counts even
        // if it was never marked pending; canceled ones are out of the map and do not count.
        for (final ModifierDescriptor modifierDescriptor : map.values()) {
            if (!modifierDescriptor.isEverSaved() || modifierDescriptor.isChanged())
                return true;
        }
        return false;
    }

    // -----------------------------------------------------------------------
    // Managing data
    // -----------------------------------------------------------------------

    void refresh() throws DataStoreException {
        // Descriptors already cached under the same key are merged into the cached object rather
        // than replaced, so references held elsewhere keep seeing current values.
        final ModifierDescriptor[] modifierDescriptors = storage.continueScan(systemActivityDescriptors);
        if (map == null)
            map = new ConcurrentHashMap<CompoundKey<SystemActivityDescriptor, Integer>, ModifierDescriptor>();

        boolean changed = false;

        for (final ModifierDescriptor modifier : modifierDescriptors) {
            final int id = modifier.getModifierId();
            CompoundKey<SystemActivityDescriptor, Integer> key = new CompoundKey<SystemActivityDescriptor, Integer>(modifier.getSystemActivityDescriptor(), id);
            final ModifierDescriptor existing = map.putIfAbsent(key, modifier);

            if (existing == null) {
                changed = true;
            } else if (existing.isUpdated(modifier)) {
                // A cached descriptor with unsaved local changes keeps them unless the stored
                // version is invisible, in which case the stored version overwrites the local one.
                if (!existing.isChanged() || !modifier.isVisible()) {
                    existing.updateFromStorage(modifier);
                    assert !existing.isUpdated(modifier);
                    changed = true;
                }
            }
        }

        // At most one event per refresh, and only if something was added or updated.
        if (changed) {
            changeListeners.fireChangeEvent();
        }
    }

    // -----------------------------------------------------------------------
    // Modifier descriptors lookup methods
    // -----------------------------------------------------------------------

    public int size() {
        return map.size();
    }

    @Override
    public Iterator<ModifierDescriptor> iterator() {
        return map.values().iterator();
    }

    public ModifierDescriptor get(SystemActivityDescriptor systemActivityDescriptor, int modifierId) {
        final CompoundKey<SystemActivityDescriptor, Integer> key = new CompoundKey<SystemActivityDescriptor, Integer>(systemActivityDescriptor, modifierId);
        // Null when no descriptor exists for that activity and id.
        return map.get(key);
    }

    // -----------------------------------------------------------------------
    // Updating modifierDescriptors methods
    // -----------------------------------------------------------------------


    public synchronized ModifierDescriptor addCancelableInvisible(SystemActivityDescriptor systemActivityDescriptor, String modType) {
        if (systemActivityDescriptor == null) {
            throw new IllegalArgumentException("systemActivityDescriptor == null");
        }
        if (modType == null) {
            throw new IllegalArgumentException("modType == null");
        }

        // The descriptor goes only into the map and nothing is written here; it becomes persistent
        // through markPendingForSave and flush, or disappears through cancel.
        final int id = createId(systemActivityDescriptor);
        // Creation and second time are both now, expiry is now plus the default span, and the last
        // time is Long.MAX_VALUE; for example now 10,000 ms with span 5,000 gives expiry 15,000.
        final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        final int synchLevel = 5;

        final ModifierDescriptor res = new ModifierDescriptor(
            systemActivityDescriptor,
            id,
            synchLevel,
            1,
            modType,
            now, now, now + expiryTimeSpanMillis, Long.MAX_VALUE);

        final CompoundKey<SystemActivityDescriptor, Integer> key = new CompoundKey<SystemActivityDescriptor, Integer>(systemActivityDescriptor, id);
        // createId gives an id above every cached id of this activity, so no entry is replaced.
        final ModifierDescriptor existing = map.put(key, res);
        assert existing == null;

        return res;
    }

    /**
     * A new descriptor under the given system activity, with an id of its own, from a template (archive modifiers import).
     */
    public synchronized ModifierDescriptor add(SystemActivityDescriptor systemActivityDescriptor, int synchLevel, ModifierDescriptor template, long expiryTimeSpanMillis) throws DataStoreException {
        // The id comes from createId, so it is unique within the activity's cached descriptors.
        return add(systemActivityDescriptor, createId(systemActivityDescriptor), synchLevel, template, expiryTimeSpanMillis);
    }

    /**
     * The descriptor of an archive under its system activity id and modifier id: the one known, else a new one from the
     * template.
     */
    public synchronized ModifierDescriptor addArchivedIfAbsent(String systemActivityDescriptorId, int modifierId, int synchLevel, ModifierDescriptor template, long expiryTimeSpanMillis) throws DataStoreException {
        // Creates or looks up the activity as an archive import before the modifier lookup.
        final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.addArchiveIfAbsent(systemActivityDescriptorId, SystemActivityType.ARCHIVE_IMPORT);
        final ModifierDescriptor candidate = get(systemActivityDescriptor, modifierId);
        // An existing descriptor is returned as is; the template, synch level and span are ignored
        // in that case.
        if (candidate != null) return candidate;
        return add(systemActivityDescriptor, modifierId, synchLevel, template, expiryTimeSpanMillis);
    }

    /**
     * The template's fields and creation time, visible, stored at once; expiry: now + the span (Long.MIN_VALUE: the
     * default span).
     */
    private ModifierDescriptor add(SystemActivityDescriptor systemActivityDescriptor, int modifierId, int synchLevel, ModifierDescriptor template, long expiryTimeSpanMillis) throws DataStoreException {
        // Private and unsynchronized; both callers hold the object lock.
        final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        final ModifierDescriptor res = new ModifierDescriptor(systemActivityDescriptor, modifierId, synchLevel, template.getPriority(),
            template.getModType(), template.getCreationTime(), now, Long.MIN_VALUE, template.getValidTime());
        res.copyPropertiesFrom(template);
        res.setSynchLevel(synchLevel);
        // Long.MIN_VALUE selects the default span; with now 10,000 ms, a passed span of 2,000
        // gives 12,000, and Long.MIN_VALUE with a default of 5,000 gives 15,000.
        res.setExpiryTime(now + (expiryTimeSpanMillis == Long.MIN_VALUE ? this.expiryTimeSpanMillis : expiryTimeSpanMillis));
        res.setVisible(true);
        // The map entry is made before the write, so if addAll throws the descriptor stays cached
        // without markSaved and hasUnsavedModifiers reports it.
        map.put(new CompoundKey<SystemActivityDescriptor, Integer>(systemActivityDescriptor, modifierId), res);
        storage.addAll(new ModifierDescriptor[]{res});
        // Marked saved here so it never needs the unsaved queue.
        res.markSaved();
        return res;
    }

    private synchronized int createId(SystemActivityDescriptor systemActivityDescriptor) {
        // The counter is recomputed only when the activity differs from the last one, and the scan
        // can only raise it; for example activity A with ids 0..4 yields 5 and then 6, and a
        // switch to B whose highest id is 9 yields 10.
        if (newIntIdSystemActivityDescriptor == null || !newIntIdSystemActivityDescriptor.equals(systemActivityDescriptor)) {
            newIntIdSystemActivityDescriptor = systemActivityDescriptor;
            // initialize new int id to next available
            for (ModifierDescriptor modifierDescriptor : this)
                if (modifierDescriptor.getSystemActivityDescriptor().equals(systemActivityDescriptor) && modifierDescriptor.getModifierId() >= newIntId)
                    newIntId = modifierDescriptor.getModifierId() + 1;
        }

        return newIntId++;
    }

    public synchronized void cancel(ModifierDescriptor modifierDescriptor) {
        if (modifierDescriptor == null) {
            throw new IllegalArgumentException("modifierDescriptor == null");
        }
        if (modifierDescriptor == ModifierDescriptor.NONE) {
            throw new IllegalArgumentException("modifierDescriptor == ModifierDescriptor.NONE");
        }
        // Only descriptors that never reached storage can be removed; stored ones must be hidden
        // and given a new expiry instead.
        if (modifierDescriptor.isEverSaved()) {
            throw new IllegalStateException("Can not delete modifier that is already in database, hide this one instead and update expiry time");
        }
        if (modifierDescriptor.isCanceled()) {
            throw new IllegalStateException("Modifier is already canceled");
        }

        final CompoundKey<SystemActivityDescriptor, Integer> key = new CompoundKey<SystemActivityDescriptor, Integer>(modifierDescriptor.getSystemActivityDescriptor(), modifierDescriptor.getModifierId());
        ModifierDescriptor removed = map.remove(key);
        assert removed != null;

        // Removed from the map before being marked canceled; listeners are told afterwards.
        modifierDescriptor.markCanceled();
        changeListeners.fireChangeEvent();
    }

    // -----------------------------------------------------------------------
    // Save flush methods
    // -----------------------------------------------------------------------


    public synchronized void markPendingForSave(ModifierDescriptor[] modifierDescriptors) {
        for (int i = 0; i < modifierDescriptors.length; i++) {
            ModifierDescriptor modifierDescriptor = modifierDescriptors[i];
            // Unchanged descriptors are skipped without error.
            if (modifierDescriptor.isChanged()) {
                // A never-saved invisible descriptor throws, but descriptors earlier in the array
                // remain queued.
                if (!modifierDescriptor.isEverSaved() && !modifierDescriptor.isVisible())
                    throw new IllegalArgumentException("Never saved invisibles should not be saved, call cancel instead");

                unsaved.add(modifierDescriptor);
            }
        }
    }

    public synchronized void flush() throws DataStoreException {
        if (unsaved.isEmpty()) {
            return;
        }

        final List<ModifierDescriptor> newItems = new ArrayList<ModifierDescriptor>();
        final List<ModifierDescriptor> updatedItems = new ArrayList<ModifierDescriptor>();
        for (final ModifierDescriptor modifier : unsaved) {
            if (modifier.isEverSaved()) {
                updatedItems.add(modifier);
            } else {
                newItems.add(modifier);
            }
        }
        // Inserts are written before updates, and each group goes to storage as one array.
        if (!newItems.isEmpty()) {
            final ModifierDescriptor[] newDescriptors = newItems.toArray(new ModifierDescriptor[newItems.size()]);
            storage.addAll(newDescriptors);
        }
        if (!updatedItems.isEmpty()) {
            ModifierDescriptor[] updatedDescriptors = updatedItems.toArray(new ModifierDescriptor[updatedItems.size()]);
            storage.updateAll(updatedDescriptors);
        }

        // Flags are set and the queue cleared only after both storage calls return; if either
        // throws, the queue and flags stay as they were.
        for (final ModifierDescriptor modifier : unsaved)
            modifier.markSaved();

        unsaved.clear();
    }

    public void clear() {
        // Empties only the map; the unsaved queue and the id counter are left as they are.
        map.clear();
    }

    public void removeExpired(long currentTime, UpdatedExpiryTimes updatedExpiryTimes) {
        for (ModifierDescriptor descriptor : this) {
            SystemActivityDescriptor systemActivityDescriptor = descriptor.getSystemActivityDescriptor();
            // The current expiry time is passed in the lookup; a descriptor whose resulting time
            // is at or before currentTime is marked deleted, so with currentTime 1,000 a new
            // expiry of 1,000 is marked and 1,001 is not.
            long newExpiryTime = updatedExpiryTimes.getModifierExpiryTime(systemActivityDescriptor.getId(), descriptor.getModifierId(), descriptor.getExpiryTime());
            if (newExpiryTime <= currentTime)
                descriptor.markDeletedByRollingBarrel();
            // The new expiry is stored whether or not it has passed, before removal from the map
            // is applied with the same currentTime.
            descriptor.setExpiryTime(newExpiryTime);
        }

        CollectionUtils.removeExpired(map.values(), currentTime);
    }

    // -----------------------------------------------------------------------
    // Change listener methods
    // -----------------------------------------------------------------------

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Listeners are told that modifiers changed; they read the descriptors again themselves, so
     * which ones changed is not passed on.
     */
    public void fireChangeEvent(ModifierDescriptor[] changedDescriptors) {
        fireChangeEvent();
    }

    public void fireChangeEvent() {
        changeListeners.fireChangeEvent();
    }


}
