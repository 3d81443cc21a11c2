/*
 * Keeps the in-memory set of what-if scenario descriptors in step with WhatIfScenariosStorage and
 * tells registered listeners about additions, updates, refreshes and removals. refresh pulls
 * changed descriptors from a storage scan and either interns them or merges them into the existing
 * instances. add, update and the expiry-extending methods write to storage first and change memory
 * and fire listeners only after that succeeds. Deletion happens in two phases: detectDeleted marks
 * descriptors that storage no longer reports, and a later removeDeletedFromMemory removes them and
 * fires the removed listeners. Lookups by user-defined id ignore case and rely on the
 * case-insensitive hash from WhatIfScenarioDescriptor.calculateHashCode.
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

public final class WhatIfScenarioDescriptors implements Iterable<WhatIfScenarioDescriptor>, CollectionMemorySizeProvider
{
	public static final Clasz<WhatIfScenarioDescriptors> clasz = Clasz.get(WhatIfScenarioDescriptors.class);

	private final WhatIfScenariosStorage storage;
	/**
	 * Sequence number appended to the system activity id to build unique generated ids within this
	 * instance.
	 */
	private final AtomicInteger autoIncrement = new AtomicInteger();
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final long expiryTimeSpanMillis;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioRemovedListener;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioRefreshListener;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioAddListeners;
	private final Listeners<WhatIfScenarioDescriptor> whatIfScenarioUpdateListeners;
	private final AutoLock detectDeletedLock = new AutoLock();
	/**
	 * Set by detectDeleted when it marks at least one descriptor deleted, and cleared by
	 * removeDeletedFromMemory. This lets the removal pass skip iterating when nothing is pending.
	 */
	private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
	private final ConcurrentEntrySet<WhatIfScenarioDescriptor> set = new ConcurrentEntrySet<>();

	/**
	 * False until the first refresh ends. The first scan fills the set without firing refresh
	 * listeners.
	 */
	private boolean refreshed = false;

	public WhatIfScenarioDescriptors(
		final WhatIfScenariosStorage storage,
		final SystemActivityDescriptors systemActivityDescriptors,
		final long expiryTimeSpanMillis,
		final ListenersFactory listenersFactory)
	{
		this.storage = storage;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;

		whatIfScenarioRemovedListener = listenersFactory.get();
		whatIfScenarioAddListeners = listenersFactory.get();
		whatIfScenarioRefreshListener = listenersFactory.get();
		whatIfScenarioUpdateListeners = listenersFactory.get();
	}

	void refresh(final long stamp, boolean detectDeleted) throws DataStoreException
	{
		WhatIfScenarioDescriptor[] descriptors;
		try
		{
			// Storage failures of any kind are rethrown as DataStoreException, and the set is left
			// untouched.
			descriptors = storage.continueScan(systemActivityDescriptors, stamp, detectDeleted);
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}

		set.ensureCapacity(descriptors.length);
		for (final WhatIfScenarioDescriptor descriptor : descriptors)
		{
			// intern returns the scanned instance when it was added, or the instance already held
			// when a descriptor with the same hash and generated id exists. Listeners always
			// receive the instance that stays in the set.
			final WhatIfScenarioDescriptor internalizedDescriptor = set.intern(descriptor);
			if (internalizedDescriptor == descriptor) // newly added
			{
				if (refreshed)
					whatIfScenarioRefreshListener.fire(descriptor);
			}
			else // already in the set
			{
				// Loads the scanned descriptor's visibility end from its XML, because its
				// constructor left the default Long.MAX_VALUE, which would otherwise always
				// differ.
				descriptor.initVisibilityEndTime();
				if (internalizedDescriptor.isModified(descriptor))
				{
					internalizedDescriptor.updateWith(descriptor);
					assert !internalizedDescriptor.isModified(descriptor);
					if (refreshed)
						whatIfScenarioRefreshListener.fire(internalizedDescriptor);
				}
			}
		}
		refreshed = true;
	}

	public int size()
	{
		return set.size();
	}

	public boolean isEmpty()
	{
		return set.isEmpty();
	}

	public int getMaxElementsPerBucket()
	{
		return set.getMaxElementsPerBucket();
	}

	/**
	 * The hash narrows the search and the generated id picks the match. Descriptors here are
	 * hashed by their user-defined id, not by the generated id.
	 */
	public WhatIfScenarioDescriptor get(int hash, final String whatIfScenarioGeneratedId)
	{
		Arguments.require.notNull(whatIfScenarioGeneratedId);
		return set.get(hash, o -> TextUtils.equals(o.getGeneratedId(), whatIfScenarioGeneratedId));
	}

	public WhatIfScenarioDescriptor getByUserDefinedIdIgnoreCase(final String id)
	{
		Arguments.require.notNull(id);

		// Every case variant of the id hashes alike, so a single hash narrows the search to every
		// candidate.
		return set.getBest(WhatIfScenarioDescriptor.calculateHashCode(id, 0),
			(current, candidate) -> {
			if (!TextUtils.equalsIgnoreCase(candidate.getUserDefinedId(), id))
				return false;
			if (current == null)
				return true;
			// of the candidates with the same id return the one with the most recent creation time.
			return candidate.getCreationTime() > current.getCreationTime();
		});
	}

	public WhatIfScenarioDescriptor add(final SystemActivityDescriptor systemActivityDescriptor, final WhatIfScenario whatIfScenario, boolean userDefined)
		throws DataStoreException
	{
		Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
			.notNull(whatIfScenario)
			.notNull(whatIfScenario.getCastorObject().getId());
		// Rejects an id that already exists, whatever its case.
		if (getByUserDefinedIdIgnoreCase(whatIfScenario.getCastorObject().getId()) != null)
			throw new IllegalArgumentException(whatIfScenario.getCastorObject().getId() + " already exists");
		// Persistent scenarios and non-user-defined ones expire in 2100. Others expire
		// expiryTimeSpanMillis after the current wall-clock time, which here is
		// System.currentTimeMillis and not virtual time.
		final long expiryTime = whatIfScenario.isPersistent() || !userDefined ? DateUtils.YEAR2100 : System.currentTimeMillis() + expiryTimeSpanMillis;
		// For example, activity id "A" gives "A:0", then "A:1".
		final String generatedId = systemActivityDescriptor.getId() +
			":" + autoIncrement.getAndIncrement();
		final WhatIfScenarioDescriptor descriptor = new WhatIfScenarioDescriptor(generatedId, whatIfScenario, expiryTime);
		try
		{
			storage.addAll(new WhatIfScenarioDescriptor[]{descriptor});
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
		// Added to memory only after the storage write succeeds, so a failed add leaves neither
		// the set nor the listeners touched.
		set.extend(descriptor);
		whatIfScenarioAddListeners.fire(descriptor);
		return descriptor;
	}

	public void update(final WhatIfScenarioDescriptor descriptor, final WhatIfScenario whatIfScenario)
		throws DataStoreException
	{
		// The new scenario must keep the descriptor's user-defined id, ignoring case, so the
		// descriptor's hash stays valid.
		Arguments.require.notNull(descriptor).notNull(whatIfScenario).notNull(whatIfScenario.getCastorObject().getId()).isTrue(String::equalsIgnoreCase, descriptor.getUserDefinedId(), whatIfScenario.getCastorObject().getId()).notNull(whatIfScenario.getCastorObject().getDescription());

		// Changes the in-memory descriptor before the write. If storage fails, those changes
		// remain, while markSaved and the listeners are skipped.
		descriptor.setWhatIfScenario(whatIfScenario);
		try
		{
			storage.updateAll(new WhatIfScenarioDescriptor[]{descriptor});
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
		descriptor.markSaved();
		whatIfScenarioUpdateListeners.fire(descriptor);
	}

	public WhatIfScenarioDescriptor updateOneOffWhatIfScenarioDescriptor(final WhatIfScenarioDescriptor descriptor)
		throws DataStoreException
	{
		Arguments.require.notNull(descriptor);
		final long expiryTimeIncrease = 950400000L; // 11 days
		// Always resets expiry to now plus the fixed span, even when that shortens a later expiry.
		// touchWhatIfScenarioDescriptor never shortens it.
		descriptor.setExpiryTime(VirtualTime.currentTimeMillis() + expiryTimeIncrease);
		// Puts back a descriptor that is no longer in the set, for example one removed earlier,
		// before it is saved.
		if (!set.contains(descriptor))
			set.add(descriptor);

		try
		{
			storage.updateAll(new WhatIfScenarioDescriptor[]{descriptor});
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
		descriptor.markSaved();
		whatIfScenarioUpdateListeners.fire(descriptor);
		return descriptor;
	}

	public void touchWhatIfScenarioDescriptor(final WhatIfScenarioDescriptor whatIfScenarioDescriptor)
		throws DataStoreException
	{
		Arguments.require.notNull(whatIfScenarioDescriptor);
		final long now = VirtualTime.currentTimeMillis();
		final long expiryTimeIncrease = 950400000L; // 11 days
		// Extends expiry only. An expiry later than now plus the span is kept.
		whatIfScenarioDescriptor.setExpiryTime(Math.max(whatIfScenarioDescriptor.getExpiryTime(), now + expiryTimeIncrease));
		if (!set.contains(whatIfScenarioDescriptor))
			set.add(whatIfScenarioDescriptor);
		try
		{
			storage.updateAll(new WhatIfScenarioDescriptor[]{whatIfScenarioDescriptor});
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
		whatIfScenarioDescriptor.markSaved();
		whatIfScenarioUpdateListeners.fire(whatIfScenarioDescriptor);
	}

	public boolean containsUserDefinedIdIgnoreCase(String id)
	{
		return getByUserDefinedIdIgnoreCase(id) != null;
	}

	public boolean detectDeleted(boolean entryPoint, boolean continuousEntryPoint) throws DataStoreException
	{
		// The lock keeps two detections from interleaving their mark-unavailable and
		// mark-available passes, which would otherwise mark live scenarios deleted.
		try (AutoLock ignored = detectDeletedLock.lockInterruptibly())
		{
			set.forEach(WhatIfScenarioDescriptor::markUnavailable);
			// Storage marks each descriptor it still holds as available. The returned value is
			// passed back to the caller unchanged.
			boolean hasScenariosToDetectDeleted = storage.forEach(
				this, WhatIfScenarioDescriptor::markAvailable, entryPoint, continuousEntryPoint);

			// mark scenarios which are no longer available as deleted
			if (CollectionUtils.forEachNot(this, WhatIfScenarioDescriptor::isAvailable, WhatIfScenarioDescriptor::markDeleted))
				deletionsPending.set(true);

			return hasScenariosToDetectDeleted;
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
	}

	void removeDeletedFromMemory()
	{
		if (!deletionsPending.getAndSet(false))
			return;

		// Removes through the set's own iterator while iterating, and fires the removed listener
		// for each descriptor taken out.
		for (final Iterator<WhatIfScenarioDescriptor> iterator = iterator(); iterator.hasNext(); )
		{
			final WhatIfScenarioDescriptor descriptor = iterator.next();
			if (descriptor.isDeleted())
			{
				iterator.remove();
				whatIfScenarioRemovedListener.fire(descriptor);
			}
		}
	}

	public void removeByUserDefinedIdIgnoreCase(final String whatIfScenarioId)
	{
		final List<WhatIfScenarioDescriptor> removed = new ArrayList<>();
		// Collects matches first and removes them afterwards, so the set is not changed while
		// getAll walks it. This removes every case variant of the id from memory only; storage is
		// not called.
		set.getAll(WhatIfScenarioDescriptor.calculateHashCode(whatIfScenarioId, 0),
			d -> d.getUserDefinedId().equalsIgnoreCase(whatIfScenarioId),
			removed);
		for (final WhatIfScenarioDescriptor descriptor : removed)
		{
			set.remove(descriptor);
			whatIfScenarioRemovedListener.fire(descriptor);
		}
	}

	@Override
	public Iterator<WhatIfScenarioDescriptor> iterator()
	{
		return set.iterator();
	}

	public WhatIfScenarioDescriptor[] getSorted()
	{
		// Sorting uses the descriptors' compareTo, so the result is ordered by display name or by
		// user-defined id, without loading any XML.
		WhatIfScenarioDescriptor[] whatIfSenarioDescriptors = WhatIfScenarioDescriptor.clasz.newArrayFrom(set); // is a defensive copy
		Arrays.sort(whatIfSenarioDescriptors);
		return whatIfSenarioDescriptors;
	}

	public void addWhatIfScenarioRemovedListener(Object listeningObject, Listener<WhatIfScenarioDescriptor> listener)
	{
		whatIfScenarioRemovedListener.add(listeningObject, listener);
	}

	public void addWhatIfScenarioRefreshListener(Object listeningObject, Listener<WhatIfScenarioDescriptor> listener)
	{
		whatIfScenarioRefreshListener.add(listeningObject, listener);
	}

	public void addWhatIfScenarioAddListener(Object listeningObject, Listener<WhatIfScenarioDescriptor> listener)
	{
		whatIfScenarioAddListeners.add(listeningObject, listener);
	}

	public void addWhatIfScenarioUpdateListener(Object listeningObject, Listener<WhatIfScenarioDescriptor> listener)
	{
		whatIfScenarioUpdateListeners.add(listeningObject, listener);
	}

	@Override
	public long getMemorySize()
	{
		// The set's own overhead plus each descriptor's size, which covers only the scenarios
		// already loaded.
		long size = clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(set);
		for (final WhatIfScenarioDescriptor descriptor : set)
			size += descriptor.getMemorySize();
		return size;
	}
}
