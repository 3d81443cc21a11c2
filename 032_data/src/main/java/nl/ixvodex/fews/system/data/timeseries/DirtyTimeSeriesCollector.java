/*
 * Collects which time series need refreshing by listening to three data store feeds, registered
 * under the owner in the constructor: time series blob changes, current module run changes and
 * external forecast visibility changes. Each listener callback, markAllDirty and clear lock the
 * instance and update three pending sets, then raise the atomic dirty flag. collectAndClear turns
 * the pending state into a DirtyTimeSeries, returning NONE without locking when nothing was
 * recorded. While allDirty is set, every listener drops its event, because ALL already covers it.
 * dispose removes the listeners again through the same owner.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.ProductUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroupsEvent;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IntSet;

public final class DirtyTimeSeriesCollector implements Disposable
{
	private final Object owner;
	private final DataStore dataStore;
	private final RegionConfig regionConfig;

	/**
	 * Raised after every recorded change and read or reset without the lock, so isDirty and the
	 * fast path of collectAndClear never block on a listener.
	 */
	private final AtomicBoolean dirty = new AtomicBoolean(false);
	/**
	 * While true, the three pending sets are kept empty and every listener returns at once; only
	 * collectAndClear and clear reset it.
	 */
	private volatile boolean allDirty = false;
	/**
	 * Only the three listeners check this, so markAllDirty and clear still work while events are
	 * being ignored.
	 */
	private volatile boolean ignoreDataStoreEvents = false;

	private final IntSet dirtySingularTimeSeries = new IntSet(); // note: for updated time series, or for time series for all time series under newly visible module instances
	/**
	 * Holds raw ids from current module run changes; they are resolved to time series indices only
	 * in collectAndClear, against the region config of that moment.
	 */
	private final HashSet<String> dirtyModuleInstanceIdsOrPrefixedGroupIds = new HashSet<>();
	private final HashSet<String> dirtyExternalForecastProductIds = new HashSet<>();

	public DirtyTimeSeriesCollector(final Object owner, final DataStore dataStore, final RegionConfig regionConfig)
	{
		this.owner = owner;
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;

		final Runs runs = dataStore.getRuns();

		// All three listeners are registered with owner as key, which is what lets dispose remove
		// them with one removeListeners(owner) call; each lambda casts the untyped payload to its
		// concrete type.
		runs.getTimeSeriesBlobs().addChangeListener(owner,
			event -> timeSeriesChangeListener((TimeSeriesGroupsEvent)event));

		runs.getModuleRunDescriptors().addCurrentsChangeListener(owner,
			moduleRunDescriptors -> dataStoreCurrentsChangeListener((ModuleRunDescriptor[])moduleRunDescriptors));

		runs.getExternalForecastVisibility().addChangeListener(owner,
			externalForecastProductIds -> dataStoreExternalForecastVisibilityChangeListener((String[])externalForecastProductIds));
	}

	@Override
	public String toString()
	{
		return String.format("DirtyTimeSeriesCollector for %s", owner);
	}

	@Override
	public void dispose()
	{
		dataStore.removeListeners(owner);
	}

	public boolean isDirty()
	{
		return dirty.get();
	}

	public void setIgnoreDataStoreEvents(final boolean ignore)
	{
		ignoreDataStoreEvents = ignore;
	}

	public DirtyTimeSeries collectAndClear()
	{
		// The flag is reset before the lock is taken. A listener that raises it in between has its
		// entries consumed below and leaves the flag up, so a later call may return empty sets but
		// no change is lost.
		if(!dirty.getAndSet(false))
			return DirtyTimeSeries.NONE;

		synchronized(this)
		{
			// markAllDirty already emptied the sets, so ALL is returned without reading them.
			if(allDirty)
			{
				allDirty = false;
				return DirtyTimeSeries.ALL;
			}

			// The copy is handed out and the live set cleared, so the returned object shares no
			// state with later listener updates.
			final IntSet singularIndices = dirtySingularTimeSeries.duplicate();
			dirtySingularTimeSeries.clear();

			// Ids are resolved only here, so module instances that later events added to the set
			// are looked up in the current descriptors.
			final IntSet moduleInstancedIndices = ModuleInstanceUtils.getIndices(
				dirtyModuleInstanceIdsOrPrefixedGroupIds, regionConfig.getModuleInstanceDescriptors());
			dirtyModuleInstanceIdsOrPrefixedGroupIds.clear();

			final IntSet externalForecastIndices = ProductUtils.getIndices(
				dirtyExternalForecastProductIds, regionConfig.getProducts());
			dirtyExternalForecastProductIds.clear();

			return new DirtyTimeSeries(singularIndices, moduleInstancedIndices, externalForecastIndices);
		}
	}

	/**
	 * The detailed sets are dropped because ALL supersedes them. The flag is raised last, after
	 * the state it announces is complete.
	 */
	public synchronized void markAllDirty()
	{
		allDirty = true;
		dirtySingularTimeSeries.clear();
		dirtyModuleInstanceIdsOrPrefixedGroupIds.clear();
		dirtyExternalForecastProductIds.clear();
		dirty.set(true);
	}

	/**
	 * Discards all pending changes without reporting them, including a pending all-dirty mark.
	 */
	public synchronized void clear()
	{
		allDirty = false;
		dirtySingularTimeSeries.clear();
		dirtyModuleInstanceIdsOrPrefixedGroupIds.clear();
		dirtyExternalForecastProductIds.clear();
		dirty.set(false);
	}

	private synchronized void timeSeriesChangeListener(final TimeSeriesGroupsEvent event)
	{
		if(allDirty)
			return;
		if(ignoreDataStoreEvents)
			return;
		// The event can no longer list individual indices, so the only correct report is
		// everything.
		if(event.isMaxChangedExceeded())
		{
			// we don't know which time series changed anymore
			markAllDirty();
			return;
		}
		event.collectChangedSingularIndices(dirtySingularTimeSeries);
		dirty.set(true);
		// Caps the set: once its reported memory size reaches 1048576 (2^20), it is replaced by an
		// all-dirty mark, which also empties it.
		if(dirtySingularTimeSeries.getMemorySize() >= 1048576L)
			markAllDirty();
	}

	/**
	 * Public, unlike the other two listeners, so it can also be called directly with runs; each
	 * run adds its module instance id or prefixed group id.
	 */
	public synchronized void dataStoreCurrentsChangeListener(final ModuleRunDescriptor[] runs)
	{
		if(allDirty)
			return;
		if(ignoreDataStoreEvents)
			return;

		for(final ModuleRunDescriptor run : runs)
			dirtyModuleInstanceIdsOrPrefixedGroupIds.add(run.getModuleInstanceIdOrPrefixedGroupId());
		dirty.set(true);
	}

	private synchronized void dataStoreExternalForecastVisibilityChangeListener(final String[] productIds)
	{
		if(allDirty)
			return;
		if(ignoreDataStoreEvents)
			return;
		CollectionUtils.addAll(dirtyExternalForecastProductIds, productIds);
		dirty.set(true);
	}
}
