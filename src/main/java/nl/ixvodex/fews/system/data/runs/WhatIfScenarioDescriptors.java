/*
 * Keeps an in-memory registry of what-if scenario descriptors, shared between threads, that is
 * loaded from and written to a WhatIfScenariosStorage. The constructor fills it through refresh,
 * which merges scanned descriptors into an id map and a case-insensitive id index. Both add
 * overloads and update write a single new descriptor through to storage before returning it.
 * removeExpired and remove keep the upper-case index in step with the map and notify removed
 * listeners, while refresh notifies refresh listeners for every scanned descriptor. The maps are
 * created by the first refresh, so that call must come before any other method is used.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EventListener;
import nl.ixvodex.util.EventListeners;

/**
 * Repository for WhatIf scenarios.
 * <p/>
 * Implementation note 1: we maintain two indices, one by id and one by upper case id. New descriptors are
 * written to the storage synchronously ('force write').
 */
public class WhatIfScenarioDescriptors implements Iterable<WhatIfScenarioDescriptor> {
    private final WhatIfScenariosStorage storage;
    /**
     * Default lifetime in milliseconds for non-persistent scenarios that are added or updated
     * without an explicit span.
     */
    private final long expiryTimeSpanMillis;

    /**
     * Notified with each descriptor removed by remove or removeExpired; the refresh listeners
     * below receive each descriptor scanned by refresh.
     */
    private EventListeners<WhatIfScenarioDescriptor> whatIfScenarioRemovedListener = new EventListeners<WhatIfScenarioDescriptor>();
    private EventListeners<WhatIfScenarioDescriptor> whatIfScenarioRefreshListener = new EventListeners<WhatIfScenarioDescriptor>();

    // Map<whatIfId, WhatIfScenarioDescriptor> . See implementation note 1
    private ConcurrentMap<String, WhatIfScenarioDescriptor> map = null;

    /**
     * Upper-case ids of the descriptors in map, used as a set (every value is an empty string) so
     * that ids differing from an existing one only in letter case can be rejected.
     */
    private ConcurrentMap<String, String> upperCaseIds= null;

    public WhatIfScenarioDescriptors(final WhatIfScenariosStorage storage, final SystemActivityDescriptors systemActivityDescriptors, final long expiryTimeSpanMillis) throws DataStoreException {
        this.storage = storage;
        this.expiryTimeSpanMillis= expiryTimeSpanMillis;
        // Must run before any other call, because map and upperCaseIds are only created inside
        // refresh.
        refresh(systemActivityDescriptors);
    }

    /**
     * Merges the descriptors returned by the storage scan into both indices; on later calls the
     * existing maps are kept and extended.
     */
    void refresh(final SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
        final WhatIfScenarioDescriptor[] descriptors = storage.continueScan(systemActivityDescriptors);
        if (map == null) {
            map = new ConcurrentHashMap<String, WhatIfScenarioDescriptor>(descriptors.length);
            upperCaseIds = new ConcurrentHashMap<String, String>(descriptors.length);
        }
        for (int i = 0; i < descriptors.length; i++) {
            WhatIfScenarioDescriptor descriptor = descriptors[i];
            // putIfAbsent keeps the instance already in the map, so holders of that object see
            // later changes; only saved instances take over the scanned values, so a descriptor
            // that add has put in the map but not yet marked saved is left as it is.
            WhatIfScenarioDescriptor existing = map.putIfAbsent(descriptor.getId(), descriptor);
            if (existing != null) {
                if (existing.isSaved()) {
                    existing.updateWith(descriptor);
                }
            } else {
                // Only ids new to the map enter the case-insensitive index, and putIfAbsent leaves
                // an existing entry untouched.
                upperCaseIds.putIfAbsent(descriptor.getId().toUpperCase(), "");
            }
            // Fired for every scanned descriptor, including ids that were already present, and
            // always with the scanned object rather than the one kept in the map.
            whatIfScenarioRefreshListener.fire(descriptor);
        }
    }

    public int size() {
        return map.size();
    }

    @Deprecated
    public WhatIfScenarioDescriptor[] toArray() {
        Collection<WhatIfScenarioDescriptor> values = map.values();
        // The map size may change between these two calls; Collection.toArray then returns a new
        // array when the given one is too small.
        return values.toArray(new WhatIfScenarioDescriptor[values.size()]);
    }

    /**
     * @return descriptor with specified whatIfId or null if not present.
     */
    public WhatIfScenarioDescriptor get(String id) {
        return map.get(id);
    }

    /**
     * Rejects null arguments, then reserves the id case-insensitively before creating the
     * descriptor and writing it to storage.
     */
    public WhatIfScenarioDescriptor add(String id, String description, WhatIfScenario whatIfScenario) throws DataStoreException {
        if (id == null) {
            throw new IllegalArgumentException("argument id is null.");
        }
        if (description == null) {
            throw new IllegalArgumentException("argument description is null.");
        }
        if (whatIfScenario == null) {
            throw new IllegalArgumentException("argument WhatIfScenarioProperties is null.");
        }
        // See implementation note 1
        String existing = upperCaseIds.put(id.toUpperCase(), "");
        // The single put above both checks and reserves the upper-case id, so two concurrent adds
        // of "Run1" and "RUN1" cannot both pass; the reservation stays in place even if the later
        // storage write throws.
        if (existing != null) {
            throw new IllegalArgumentException(id + " already exists");
        }
        long now = System.currentTimeMillis();
        long expiryTime;
        // Persistent scenarios get the fixed YEAR2100 expiry; others expire expiryTimeSpanMillis
        // after now, rounded through DateUtils.roundTimeToWholeSeconds.
        if (whatIfScenario.isPersistent()) {
            expiryTime = DateUtils.YEAR2100;
        } else {
            expiryTime = DateUtils.roundTimeToWholeSeconds(now + expiryTimeSpanMillis);
        }
        WhatIfScenarioDescriptor res = new WhatIfScenarioDescriptor(id, description, whatIfScenario, expiryTime);
        map.put(res.getId(), res);
        // force write . See implementation note 1
        synchronized (this) {
            // Storage writes from both add overloads are serialised on this instance; markSaved
            // runs only after addAll returns, so if addAll throws, the descriptor stays in the map
            // unsaved and the exception reaches the caller.
            storage.addAll(new WhatIfScenarioDescriptor[]{res});
            res.markSaved();
        }
        return res;
    }

    /**
     * Expiry is always now plus the given span, whatever isPersistent says; unlike the
     * three-argument add, this overload neither checks nor records the upper-case index, and an id
     * already in the map is caught only by the assertion when assertions are enabled, otherwise
     * the old descriptor is replaced.
     */
    public WhatIfScenarioDescriptor add(String id, String description, WhatIfScenario whatIfScenario, long expiryTimeSpanMillis) throws DataStoreException {
        if (id == null) {
            throw new IllegalArgumentException("argument id is null.");
        }
        if (description == null) {
            throw new IllegalArgumentException("argument description is null.");
        }
        if (whatIfScenario == null) {
            throw new IllegalArgumentException("argument WhatIfScenarioProperties is null.");
        }

        long now = System.currentTimeMillis();
        long expiryTime = DateUtils.roundTimeToWholeSeconds(now + expiryTimeSpanMillis);
        WhatIfScenarioDescriptor res = new WhatIfScenarioDescriptor(id, description, whatIfScenario, expiryTime);
        WhatIfScenarioDescriptor existing = map.put(res.getId(), res);
        assert (existing == null);
        // force write . See implementation note 1
        synchronized (this) {
            storage.addAll(new WhatIfScenarioDescriptor[]{res});
            res.markSaved();
        }
        return res;
    }

    /**
     * Replaces the descriptor of an existing what-if scenario; an update basically is a 'put' operation.
     */
    public WhatIfScenarioDescriptor update(final String id, final String description, final WhatIfScenario whatIfScenario) throws DataStoreException {
        if (id == null) {
            throw new IllegalArgumentException("argument id is null.");
        }
        if (description == null) {
            throw new IllegalArgumentException("argument description is null.");
        }
        if (whatIfScenario == null) {
            throw new IllegalArgumentException("argument WhatIfScenarioProperties is null.");
        }
        // The old descriptor only proves that the id exists; a new object replaces it, so holders
        // of the old object do not see the new description or expiry.
        final WhatIfScenarioDescriptor oldDescriptor = get(id);
        if (oldDescriptor == null) {
            throw new IllegalArgumentException("specified what-ifScenario " + id + " does not exist ");
        }
        long newExpiryTime;
        if (whatIfScenario.isPersistent()) {
            newExpiryTime = DateUtils.YEAR2100;
        } else {
            // Unlike in add, this expiry is not rounded to whole seconds.
            newExpiryTime = System.currentTimeMillis() + expiryTimeSpanMillis;
        }
        WhatIfScenarioDescriptor res = new WhatIfScenarioDescriptor(id, description, whatIfScenario, newExpiryTime);
        map.put(res.getId(), res);
        // Written without the lock that add uses, and marked saved only after updateAll returns;
        // if the write throws, the new unsaved descriptor is already in the map.
        storage.updateAll(new WhatIfScenarioDescriptor[]{res});
        res.markSaved();
        return res;
    }

    public boolean contains(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        if (whatIfScenarioDescriptor == null) {
            throw new IllegalArgumentException("argument WhatIfScenarioDescriptor is null.");
        }
        return map.containsKey(whatIfScenarioDescriptor.getId());
    }

    public boolean contains(String whatIfScenarioDescriptorId) {
        // Returns false for an unknown id; a null id makes ConcurrentHashMap.get throw
        // NullPointerException.
        return map.get(whatIfScenarioDescriptorId) != null;
    }


    /**
     * First lets updatedExpiryTimes override each descriptor's expiry (the current expiry is
     * passed as the default), then removes the expired descriptors and cleans up after them.
     */
    public void removeExpired(long currentTime, UpdatedExpiryTimes updatedExpiryTimes) {
        // Pick up any changes to the expiry time.  (See the class 'UpdatedExpiryTimes' for details)
        for (WhatIfScenarioDescriptor descriptor : this) {
            descriptor.setExpiryTime(updatedExpiryTimes.getWhatIfExpiryTime(descriptor.getId(), descriptor.getExpiryTime()));
        }
        // And now actually delete everything that needs to be deleted
        List<WhatIfScenarioDescriptor> before = new ArrayList<WhatIfScenarioDescriptor>(map.values());
        // Comparing against the snapshot taken just before finds the descriptors that
        // CollectionUtils.removeExpired took out of the map through this iterable, so their
        // upper-case ids can be released and removed listeners fired for each.
        CollectionUtils.removeExpired(this, currentTime);
        for (WhatIfScenarioDescriptor descriptor : before) {
            if (!map.containsKey(descriptor.getId())) {
                upperCaseIds.remove(descriptor.getId().toUpperCase());
                whatIfScenarioRemovedListener.fire(descriptor);
            }
        }
    }

    /**
     * Removes the WhatIfScenarioDescriptor from the list and notifies the removed listeners.
     */

    public void remove(String descriptorId) {
        // The containsKey test is only an early exit; the null check below still covers a
        // concurrent remove between the two calls, and since only one remover gets a non-null
        // result, listeners fire at most once per descriptor.
        if (!map.containsKey(descriptorId)) {
            return;
        }
        WhatIfScenarioDescriptor descriptor = map.remove(descriptorId);
        if (descriptor != null) {
            upperCaseIds.remove(descriptorId.toUpperCase());
            whatIfScenarioRemovedListener.fire(descriptor);
        }
    }

    /**
     * Package-private; empties both indices without firing removed listeners and without touching
     * storage.
     */
    void clear() {
        map.clear();
        upperCaseIds.clear();
    }

    @Override
    public Iterator<WhatIfScenarioDescriptor> iterator() {
        // Iterates the live map values; ConcurrentHashMap iterators are weakly consistent and do
        // not throw ConcurrentModificationException when the map changes during iteration.
        return map.values().iterator();
    }

    public void addWhatIfScenarioRemovedListener(EventListener<WhatIfScenarioDescriptor> listener) {
        whatIfScenarioRemovedListener.add(listener);
    }

    public void removeWhatIfScenarioRemovedListener(EventListener<WhatIfScenarioDescriptor> listener) {
        whatIfScenarioRemovedListener.remove(listener);
    }

    public void addWhatIfScenarioRefreshListener(EventListener<WhatIfScenarioDescriptor> listener) {
        whatIfScenarioRefreshListener.add(listener);
    }

    public void removeWhatIfScenarioRefreshListener(EventListener<WhatIfScenarioDescriptor> listener) {
        whatIfScenarioRefreshListener.remove(listener);
    }
}
