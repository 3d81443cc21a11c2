/*
 * Keeps all known what-if scenario descriptors in a concurrent set and keeps it in step with the
 * storage. refresh merges scanned descriptors into the set, firing refresh listeners only after
 * the first refresh. The add and update methods write to storage first, then change the set and
 * fire the add or update listeners. updateExpiryTimesAndRemoveDeletedFromMemory copies expiry
 * times from storage and drops descriptors that storage no longer has. afterStorageReplaced
 * empties the set, so the next refresh acts as the first one.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

public final class WhatIfScenarioDescriptors implements Iterable<WhatIfScenarioDescriptor>,
	CollectionMemorySizeProvider, nl.ixvodex.fews.openapi.WhatIfScenarioDescriptors {
	public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(WhatIfScenarioDescriptors.class);

	private final WhatIfScenariosStorage storage;
	/**
	 * Counter for generated ids; every read and increment happens inside synchronized(this).
	 */
	private int autoIncrement = 0;
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final long expiryTimeSpanMillis;

	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioRemovedListener;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioRefreshListener;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioAddListeners;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioUpdateListeners;
	
	private final ConcurrentEntrySet<WhatIfScenarioDescriptor> set = new ConcurrentEntrySet<>();
	/**
	 * False until the first refresh completes, so loading the initial set fires no refresh events.
	 */
	private boolean refreshed = false;

	public WhatIfScenarioDescriptors(final WhatIfScenariosStorage storage,
	                                 final SystemActivityDescriptors systemActivityDescriptors,
	                                 final long expiryTimeSpanMillis,
	                                 ListenersFactory listenersFactory) {
		this.storage = storage;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;
		whatIfScenarioRemovedListener = listenersFactory.create();
		whatIfScenarioAddListeners = listenersFactory.create();
		whatIfScenarioRefreshListener = listenersFactory.create();
		whatIfScenarioUpdateListeners = listenersFactory.create();
	}

	void refresh() throws DataStoreException {
		final WhatIfScenarioDescriptor[] descriptors = storage.continueScan(systemActivityDescriptors);
		set.ensureCapacity(descriptors.length);
		for (final WhatIfScenarioDescriptor descriptor : descriptors) {
			// addValue returns the argument itself when it was inserted, or the instance already
			// stored under an equal id.
			final WhatIfScenarioDescriptor existing = set.addValue(descriptor);
			if (existing == descriptor) {
				if (refreshed)
					whatIfScenarioRefreshListener.fire(descriptor);
			} else if (existing.isModified(descriptor)) {
				// The existing instance is updated in place, so holders of that object see the
				// changes.
				existing.updateWith(descriptor);
				assert !existing.isModified(descriptor);
				if (refreshed)
					whatIfScenarioRefreshListener.fire(existing);
			}
		}
		refreshed = true;
	}
	
	public int size() {
		return set.size();
	}

	@Override
	public WhatIfScenarioDescriptor get(final String id) {
	if (id == null)
			throw new IllegalArgumentException("id == null");
		// Searches the bucket for the case-insensitive hash, then needs an exact, case-sensitive
		// id match.
		return set.get(WhatIfScenarioDescriptor.calculateHashCode(id), value -> TextUtils.equals(value.getId(), id));
	}

	public WhatIfScenarioDescriptor getIgnoreCase(final String id) {
	if (id == null)
			throw new IllegalArgumentException("id == null");
		// Same bucket as get, because the hash ignores case; any id that matches ignoring case is
		// accepted.
		return set.get(WhatIfScenarioDescriptor.calculateHashCode(id), value -> TextUtils.equalsIgnoreCase(value.getId(), id));
	}

	public WhatIfScenarioDescriptor add(String description, SystemActivityDescriptor systemActivityDescriptor, WhatIfScenario whatIfScenario) throws DataStoreException {
		final String id;
		synchronized (this) {
			// The id is the activity id plus a sequence number, such as "act1:0" and then
			// "act1:1". There is no duplicate check here, unlike the other add.
			id = systemActivityDescriptor.getId() + ':' + autoIncrement++;
		}
		final WhatIfScenarioDescriptor res = new WhatIfScenarioDescriptor(id, description, whatIfScenario, DateUtils.YEAR2100);
		synchronized (this) {
			// Storage is written before the set, so a DataStoreException leaves the set and
			// listeners untouched.
			storage.addAll(new WhatIfScenarioDescriptor[]{res});
		}
		set.addNew(res);
		whatIfScenarioAddListeners.fire(res);
		return res;
	}

	public WhatIfScenarioDescriptor add(final String id, final String description, final WhatIfScenario whatIfScenario,
	                                    final boolean setExpiryTime) throws DataStoreException {
		if (id == null)
			throw new IllegalArgumentException("argument id is null.");
		if (description == null)
			throw new IllegalArgumentException("argument description is null.");
		if (whatIfScenario == null)
			throw new IllegalArgumentException("argument WhatIfScenarioProperties is null.");

		// Rejects ids that clash regardless of case, so adding "Run1" fails while "run1" exists.
		final WhatIfScenarioDescriptor existing = getIgnoreCase(id);
		if (existing != null)
			throw new IllegalArgumentException(id + " already exists");
		final long expiryTime;
		// Persistent scenarios, or callers passing setExpiryTime false, get the fixed far expiry
		// YEAR2100. Otherwise the expiry is now plus the configured span, rounded to whole
		// seconds.
		if (whatIfScenario.isPersistent() || !setExpiryTime)
			expiryTime = DateUtils.YEAR2100;
		else
			expiryTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis() + expiryTimeSpanMillis);
		final WhatIfScenarioDescriptor res = new WhatIfScenarioDescriptor(id, description, whatIfScenario, expiryTime);

		synchronized (this) {
			storage.addAll(new WhatIfScenarioDescriptor[]{res});
		}
		set.addNew(res);
		whatIfScenarioAddListeners.fire(res);
		return res;
	}

	public WhatIfScenarioDescriptor update(final String id, final String description, final WhatIfScenario whatIfScenario) throws DataStoreException {
		return update(id, description, whatIfScenario, true);
	}

	public WhatIfScenarioDescriptor update(final String id, final String description, final WhatIfScenario whatIfScenario,
		final boolean updateExpiry) throws DataStoreException {
		if (id == null)
			throw new IllegalArgumentException("argument id is null.");
		if (description == null)
			throw new IllegalArgumentException("argument description is null.");
		if (whatIfScenario == null)
			throw new IllegalArgumentException("argument WhatIfScenarioProperties is null.");

		// Uses the case-sensitive lookup, so the id must match exactly.
		final WhatIfScenarioDescriptor res = get(id);
		if (res == null)
			throw new IllegalArgumentException("specified what-ifScenario " + id + " does not exist ");

		res.setDescription(description);
		res.setWhatIfScenario(whatIfScenario);
		// Applies the same expiry rule as add, except that setExpiryTime cannot opt out.
		if (updateExpiry)
			res.setExpiryTime(whatIfScenario.isPersistent() ? DateUtils.YEAR2100
				: DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis() + expiryTimeSpanMillis));
		storage.updateAll(new WhatIfScenarioDescriptor[]{res});
		// Marked saved only after storage accepts the update; a failure leaves it as is.
		res.markSaved();
		whatIfScenarioUpdateListeners.fire(res);
		return res;
	}

	public WhatIfScenarioDescriptor updateOneOffWhatIfScenarioDescriptor(WhatIfScenarioDescriptor descriptor) throws DataStoreException {
		if (descriptor == null)
			throw new IllegalArgumentException("argument descriptor is null.");

		final long now = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
		// 950400000 ms is 11 × 86400000 ms, that is 11 days. This replaces the expiry even if it
		// was later, and even for persistent scenarios.
		long expiryTime = now + 950400000L; // 11 days
		descriptor.setExpiryTime(expiryTime);

		// contains goes by id, so a descriptor already present under the same id is not added
		// again.
		if (!set.contains(descriptor))
			set.add(descriptor);

		storage.updateAll(new WhatIfScenarioDescriptor[]{descriptor});

		descriptor.markSaved();
		whatIfScenarioUpdateListeners.fire(descriptor);
		return descriptor;
	}

	public void touchWhatIfScenarioDescriptor(WhatIfScenarioDescriptor descriptor) throws DataStoreException {
		if (descriptor == null)
			throw new IllegalArgumentException("argument descriptor is null.");

		final long now = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());
		long expiryTime = descriptor.getExpiryTime();
		// This only extends the expiry: one already 30 days away is kept, while one due tomorrow
		// moves to 11 days from now.
		expiryTime = Math.max(expiryTime, now + 950400000L); // at least 11 days from now
		descriptor.setExpiryTime(expiryTime);

		if (!set.contains(descriptor))
			set.add(descriptor);

		storage.updateAll(new WhatIfScenarioDescriptor[]{descriptor});
		descriptor.markSaved();
		whatIfScenarioUpdateListeners.fire(descriptor);
	}

	public boolean contains(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		if (whatIfScenarioDescriptor == null)
			throw new IllegalArgumentException("argument WhatIfScenarioDescriptor is null.");
		return get(whatIfScenarioDescriptor.getId()) != null;
	}

	public boolean contains(String whatIfScenarioDescriptorId) {
		return get(whatIfScenarioDescriptorId) != null;
	}

	public void updateExpiryTimesAndRemoveDeletedFromMemory() throws DataStoreException {
		// Clearing the marks before reading storage means any descriptor added during the read
		// still has isNew set, so it is skipped below rather than removed.
		set.forEach(WhatIfScenarioDescriptor::clearNewMark);
		final Map<WhatIfScenarioDescriptor, Long> expiryTimes = storage.getExpiryTimes(this);
		final Iterator<WhatIfScenarioDescriptor> iterator = iterator();
		while (iterator.hasNext()) {
			final WhatIfScenarioDescriptor descriptor = iterator.next();
			final Long expiryTime = expiryTimes.get(descriptor);
			if (expiryTime == null) {
				if (descriptor.isNew()) // added while the expiry times were being read
					continue;
				// Missing from storage means it was deleted elsewhere, so it is dropped from
				// memory and removal listeners are notified.
				iterator.remove();
				whatIfScenarioRemovedListener.fire(descriptor);
			} else
				descriptor.setExpiryTime(expiryTime);
		}
	}

	/**
	 * Removes the descriptor from memory only; storage is not called. An unknown id is ignored.
	 */
	public void remove(final String descriptorId) {
		final WhatIfScenarioDescriptor descriptor = get(descriptorId);
		if (descriptor == null)
			return;
		set.remove(descriptor);
		whatIfScenarioRemovedListener.fire(descriptor);
	}

	/**
	 * Resetting refreshed makes the next refresh reload silently, as on first use.
	 */
	void afterStorageReplaced() {
		refreshed = false;
		set.clear();
		storage.afterStorageReplaced();
	}

	@Override
	public Iterator<WhatIfScenarioDescriptor> iterator() {
		return set.iterator();
	}

	/**
	 * Copies the set into an array and sorts it with compareTo, that is by name or else id.
	 */
	public WhatIfScenarioDescriptor[] getSorted() {
		final List<WhatIfScenarioDescriptor> list = new ArrayList<WhatIfScenarioDescriptor>();
		for (final WhatIfScenarioDescriptor whatIfScenarioDescriptor : set)
			list.add(whatIfScenarioDescriptor);
		final WhatIfScenarioDescriptor[] res = list.toArray(new WhatIfScenarioDescriptor[list.size()]);
		Arrays.sort(res);
		return res;
	}

	public void addWhatIfScenarioRemovedListener(final Object owner, final Listener<WhatIfScenarioDescriptor> listener) {
		whatIfScenarioRemovedListener.add(owner, listener);
	}

	public void addWhatIfScenarioRefreshListener(final Object owner, final Listener<WhatIfScenarioDescriptor> listener) {
		whatIfScenarioRefreshListener.add(owner, listener);
	}

	public void addWhatIfScenarioAddListener(Object owner, Listener<WhatIfScenarioDescriptor> listener) {
		whatIfScenarioAddListeners.add(owner, listener);
	}

	public void addWhatIfScenarioUpdateListener(Object owner, Listener<WhatIfScenarioDescriptor> listener) {
		whatIfScenarioUpdateListeners.add(owner, listener);
	}

	public long getMemorySize() {
		long res = SHALLOW_MEMORY_SIZE;
		// The set's own overhead plus each descriptor's size, which includes any loaded content.
		res += MemorySizeUtils.sizeOf(set);
		for (final WhatIfScenarioDescriptor whatIfScenarioDescriptor : set)
			res += whatIfScenarioDescriptor.getMemorySize();
		return res;
	}

	public nl.ixvodex.fews.openapi.WhatIfScenarioDescriptor add(String id, String description, nl.ixvodex.fews.openapi.WhatIfScenario whatIfScenario, boolean setExpiryTime) throws DataStoreException {
		// The double cast compiles for any argument, but a ClassCastException follows unless the
		// object is this package's WhatIfScenario.
		return add(id, description, (WhatIfScenario) (Object) whatIfScenario, setExpiryTime);
	}

	public nl.ixvodex.fews.openapi.WhatIfScenarioDescriptor update(String id, String description, nl.ixvodex.fews.openapi.WhatIfScenario whatIfScenario, boolean updateExpiry) throws DataStoreException  {
		// Same cast as in add: the argument must be this package's WhatIfScenario.
		return update(id, description, (WhatIfScenario) (Object) whatIfScenario, updateExpiry);
	}
}
