/*
 * Keeps an in-memory set of what-if scenario descriptors in step with a `WhatIfScenariosStorage`.
 * `refresh` merges each incremental storage scan into the set and notifies refresh listeners only
 * after the first load. `add`, `update` and the one-off/touch methods write to storage first and
 * only then change the set and fire listeners. Removal is two steps:
 * `updateExpiryTimesAndDetectDeleted` marks descriptors that storage no longer reports, and
 * `removeDeletedFromMemory` later drops them and fires removed listeners. Lookups by user-defined
 * id ignore case and search only the bucket for the id's hash.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

public final class WhatIfScenarioDescriptors implements Iterable<WhatIfScenarioDescriptor>, CollectionMemorySizeProvider {
	public static final Clasz<WhatIfScenarioDescriptors> clasz = Clasz.get(WhatIfScenarioDescriptors[]::new);

	private final WhatIfScenariosStorage storage;
	/**
	 * Starts at 0 for each instance and forms the generated id suffix in `add`; activity id "A"
	 * gives "A:0", then "A:1".
	 */
	private final AtomicInteger autoIncrement = new AtomicInteger();
	private final SystemActivityDescriptors systemActivityDescriptors;
	/**
	 * Added to wall-clock time only for non-persistent scenarios added with `settable` true.
	 */
	private final long expiryTimeSpanMillis;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioRemovedListener;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioRefreshListener;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioAddListeners;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioUpdateListeners;
	/**
	 * Serialises the mark-unavailable/mark-available/mark-deleted passes so two detection runs
	 * cannot interleave their marks.
	 */
	private final AutoLock detectDeletedLock = new AutoLock();
	/**
	 * Lets `removeDeletedFromMemory` skip iterating when the last detection marked nothing as
	 * deleted.
	 */
	private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

	private final ConcurrentEntrySet<WhatIfScenarioDescriptor> set;
	/**
	 * False until the first `refresh` finishes, so the initial load fires no refresh events.
	 */
	private boolean refreshed = false;
	//-------------------------------------------------------------------------
	public WhatIfScenarioDescriptors(WhatIfScenariosStorage storage,
								   SystemActivityDescriptors systemActivityDescriptors,
								   long expiryTimeSpanMillis,
								   ListenersFactory factory) {
		this.set = new ConcurrentEntrySet<>();
		this.storage = storage;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;
		this.whatIfScenarioRemovedListener = factory.get();
		this.whatIfScenarioAddListeners = factory.get();
		this.whatIfScenarioRefreshListener = factory.get();
		this.whatIfScenarioUpdateListeners = factory.get();
	}

	@SuppressWarnings({ "ResultOfMethodCallIgnored" })
	void refresh(long archiveDatabaseDifference, boolean replay) throws DataStoreException {
		WhatIfScenarioDescriptor[] list;
		try {
			list = storage.continueScan(systemActivityDescriptors, archiveDatabaseDifference, replay);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		// Any scan exception has already been converted, so the set is resized only for a list
		// that was actually read.
		set.ensureCapacity(list.length);
		for (WhatIfScenarioDescriptor item : list) {
			WhatIfScenarioDescriptor found = set.intern(item);
			if (found == item) {
				if (refreshed) {
					whatIfScenarioRefreshListener.fire(item);
				}
			}
			else if (found.isModified(item)) {
				found.updateWith(item);
				assert !found.isModified(item);
				if (refreshed) {
					whatIfScenarioRefreshListener.fire(found);
				}
			}
		}
		refreshed = true;
	}

	public int size() {
		return set.size();
	}

	@Override
	public boolean isEmpty() {
		return set.isEmpty();
	}

	public int getMaxElementsPerBucket() {
		return set.getMaxElementsPerBucket();
	}

	/**
	 * The caller must supply the same hash the set filed the descriptor under; only that bucket is
	 * searched for the generated id.
	 */
	public WhatIfScenarioDescriptor get(int hashCode, String generatedId) {
		Arguments.require.notNull(generatedId);
		return set.get(hashCode, descriptor -> TextUtils.equals(descriptor.getGeneratedId(), generatedId));
	}

	public WhatIfScenarioDescriptor getByUserDefinedIdIgnoreCase(String id) {
		Arguments.require.notNull(id);
		// The predicate tells `getBest` when to replace the current best, so the newest match
		// wins: matches created at 100 and 200 yield the one from 200.
		return set.getBest(WhatIfScenarioDescriptor.calculateHashCode(id, 0), (best, descriptor) -> {
			if (!TextUtils.equalsIgnoreCase(descriptor.getUserDefinedId(), id)) return false;
			return best == null || descriptor.getCreationTime() > best.getCreationTime();
		});
	}

	public WhatIfScenarioDescriptor add(SystemActivityDescriptor systemActivityDescriptor, WhatIfScenario whatIScenario, boolean settable) throws DataStoreException {
		Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
			.notNull(whatIScenario)
			.notNull(whatIScenario.getCastorObject().getId());
		// The duplicate check ignores case and fails with `IllegalArgumentException`, not
		// `DataStoreException`.
		if (getByUserDefinedIdIgnoreCase(whatIScenario.getCastorObject().getId()) != null) throw new IllegalArgumentException(whatIScenario.getCastorObject().getId() + " already exists");
		final long expiryTime;
		// Only non-persistent settable scenarios expire; they use wall-clock time, while the
		// one-off methods use `VirtualTime`. Every other scenario gets `YEAR2100`.
		if (!whatIScenario.isPersistent() && settable) {
			expiryTime = System.currentTimeMillis() + expiryTimeSpanMillis;
		}
		else {
			expiryTime = DateUtils.YEAR2100;
		}
		String id = systemActivityDescriptor.getId() + ':' + autoIncrement.getAndIncrement();
		WhatIfScenarioDescriptor scenarioDescriptor = new WhatIfScenarioDescriptor(id, whatIScenario, expiryTime);
		try {
			// Storage is written first, so if it fails the set is unchanged and no add listener
			// fires.
			storage.addAll(new WhatIfScenarioDescriptor[] {scenarioDescriptor});
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		set.extend(scenarioDescriptor);
		whatIfScenarioAddListeners.fire(scenarioDescriptor);
		return scenarioDescriptor;
	}

	public void update(WhatIfScenarioDescriptor whatIScenarioDescriptor, WhatIfScenario whatIfScenario) throws DataStoreException {
		// The new scenario must keep the descriptor's user-defined id, case aside. The descriptor
		// is changed before the storage write, so on failure it holds the new scenario but is not
		// marked saved.
		Arguments.require
			.notNull(whatIScenarioDescriptor)
			.notNull(whatIfScenario)
			.notNull(whatIfScenario.getCastorObject().getId())
			.isTrue(String::equalsIgnoreCase, whatIScenarioDescriptor.getUserDefinedId(), whatIfScenario.getCastorObject().getId())
			.notNull(whatIfScenario.getCastorObject().getDescription());
		whatIScenarioDescriptor.setWhatIfScenario(whatIfScenario);
		try {
			storage.updateAll(new WhatIfScenarioDescriptor[] {whatIScenarioDescriptor});
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		whatIScenarioDescriptor.markSaved();
		whatIfScenarioUpdateListeners.fire(whatIScenarioDescriptor);
	}

	/**
	 * Called when One-Off task runs have their what-if scenario updated by other restart modules.
	 * Creates, updates and touches one-off runs
	 * @param whatIScenarioDescriptor
	 * @throws DataStoreException
	 */
	public WhatIfScenarioDescriptor updateOneOffWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIScenarioDescriptor) throws DataStoreException {
		Arguments.require
				.notNull(whatIScenarioDescriptor);

		// 11 days (264 hours) from virtual time. The expiry is overwritten even when it is later,
		// unlike `touchWhatIfScenarioDescriptor`.
		long expiryTime = VirtualTime.currentTimeMillis() + DateUtils.MILLIS_PER_HOUR * 11 * 24L;
		whatIScenarioDescriptor.setExpiryTime(expiryTime);
		// Add to list if running one of restart and at that time adding to list was skipped as this descriptor
		// did not exist at that time as this descriptor used to be saved after runs completion the first time
		if (!set.contains(whatIScenarioDescriptor)) {
			set.add(whatIScenarioDescriptor);
		}
		// the update will trigger storage to add run to buffer, and will thus create specified descriptor
		try {
			storage.updateAll(new WhatIfScenarioDescriptor[] {whatIScenarioDescriptor});
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		whatIScenarioDescriptor.markSaved();
		whatIfScenarioUpdateListeners.fire(whatIScenarioDescriptor);
		return whatIScenarioDescriptor;
	}

	/**
	 * Method for enlarging the expiry time of a one-off run to at least +11 days, tests if the descriptor exists in memory (with potentially different expiry time...)
	 * @param whatIScenarioDescriptor
	 * @throws DataStoreException
	 */
	public void touchWhatIfScenarioDescriptor(WhatIfScenarioDescriptor whatIScenarioDescriptor) throws DataStoreException {
		Arguments.require.notNull(whatIScenarioDescriptor);

		final long now = VirtualTime.currentTimeMillis();
		final long expiryTime = now + DateUtils.MILLIS_PER_HOUR * 11 * 24L;
		// `max` means touching never shortens expiry: a descriptor due in 20 days keeps that time.
		whatIScenarioDescriptor.setExpiryTime(Math.max(whatIScenarioDescriptor.getExpiryTime(), expiryTime));
		// Add to list if user opens existing what-if scenario and at that time adding to list was skipped as this descriptor
		// did not exist at that time as this descriptor used to be saved after runs completion the first time
		if (!set.contains(whatIScenarioDescriptor)) {
			set.add(whatIScenarioDescriptor);
		}
		// the update will trigger storage to add run to buffer, and will thus create specified descriptor
		try {
			storage.updateAll(new WhatIfScenarioDescriptor[] {whatIScenarioDescriptor});
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		whatIScenarioDescriptor.markSaved();
		whatIfScenarioUpdateListeners.fire(whatIScenarioDescriptor);
	}

	public boolean containsUserDefinedIdIgnoreCase(String id) {
		return getByUserDefinedIdIgnoreCase(id) != null;
	}

	public boolean updateExpiryTimesAndDetectDeleted(boolean includeArchive, boolean includeTemporary) throws DataStoreException {
		// An interrupt while waiting for the lock surfaces as a `DataStoreException`.
		try (AutoLock ignored = detectDeletedLock.lockInterruptibly()) {
			// Every descriptor is first marked unavailable, storage then marks the ones it still
			// holds, and any left unavailable are marked deleted. The method returns storage's own
			// boolean, not whether anything was deleted.
			set.forEach(WhatIfScenarioDescriptor::markUnavailable);
			boolean detect = storage.forEach(this, WhatIfScenarioDescriptor::markAvailableTill, includeArchive, includeTemporary);
			if (CollectionUtils.forEachNot(this, WhatIfScenarioDescriptor::isAvailable, WhatIfScenarioDescriptor::markDeleted)) {
				deletionsPending.set(true);
			}
			return detect;
		}
		catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	void removeDeletedFromMemory() {
		// The flag is cleared before scanning, and removal goes through the iterator so the set is
		// changed while it is walked.
		if (!deletionsPending.getAndSet(false)) {
			return;
		}
		for (Iterator<WhatIfScenarioDescriptor> iterator = iterator(); iterator.hasNext(); ) {
			WhatIfScenarioDescriptor descriptor = iterator.next();
			if (!descriptor.isDeleted()) continue;
			iterator.remove();
			whatIfScenarioRemovedListener.fire(descriptor);
		}
	}

	public void removeByUserDefinedIdIgnoreCase(String id) {
		// Matches are gathered first and removed afterwards. Only memory is changed; storage is
		// not called.
		List<WhatIfScenarioDescriptor> list = new ArrayList<>();
		set.getAll(WhatIfScenarioDescriptor.calculateHashCode(id, 0),
				descriptor -> descriptor.getUserDefinedId().equalsIgnoreCase(id), list);
		for (WhatIfScenarioDescriptor descriptor : list) {
			set.remove(descriptor);
			whatIfScenarioRemovedListener.fire(descriptor);
		}
	}

	@Override
	public Iterator<WhatIfScenarioDescriptor> iterator() {
		return set.iterator();
	}

	public WhatIfScenarioDescriptor[] getSorted() {
		// Sorts a copy by the descriptors' natural order, leaving the set's iteration order as it
		// is.
		WhatIfScenarioDescriptor[] array = WhatIfScenarioDescriptor.clasz.newArrayFrom(set);
		Arrays.sort(array);
		return array;
	}

	public void addWhatIfScenarioRemovedListener(Object ref, Listener<WhatIfScenarioDescriptor> listener) {
		whatIfScenarioRemovedListener.add(ref, listener);
	}

	public void addWhatIfScenarioRefreshListener(Object ref, Listener<WhatIfScenarioDescriptor> listener) {
		whatIfScenarioRefreshListener.add(ref, listener);
	}

	public void addWhatIfScenarioAddListener(Object ref, Listener<WhatIfScenarioDescriptor> listener) {
		whatIfScenarioAddListeners.add(ref, listener);
	}

	public void addWhatIfScenarioUpdateListener(Object ref, Listener<WhatIfScenarioDescriptor> listener) {
		whatIfScenarioUpdateListeners.add(ref, listener);
	}

	@Override
	public long getMemorySize() {
		// Counts this object's shallow size, the set's structure and each descriptor's own
		// reported size.
		long memory = clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(set);
		for (WhatIfScenarioDescriptor descriptor : set) {
			memory += descriptor.getMemorySize();
		}
		return memory;
	}
	//-------------------------------------------------------------------------
}
