package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.ListenersFactory;

/**
 * Holds every run-related collection, all backed by one RunsStorage.
 */
public class Runs
{
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final TaskDescriptors taskDescriptors;
	private final WhatIfScenarioDescriptors whatIfScenarioDescriptors;
	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final WarmStates warmStates;
	private final ModifierDescriptors modifierDescriptors;
	private final ModuleParameterModifiers moduleParameterModifiers;
	private final TimeSeriesBlobs timeSeriesBlobs;
	private final Reports reports;
	private final ModuleRunTables moduleRunTables;
	private final FloodPeriods floodPeriods;
	private final HistoricalEvents historicalEvents;
	private final Samples samples;
	private final DataStore dataStore;
	private final IndexFilesSnapshots indexFilesSnapshots = new IndexFilesSnapshots(new LocalIndexFilesSnapshotsStorage());
	// The run storage of this layer keeps no visibility of external forecasts: it is held in memory
	// (the data layer's memory storage), for the session.
	private final ExternalForecastVisibility externalForecastVisibility = new ExternalForecastVisibility(new nl.ixvodex.fews.system.data.memory.ExternalForecastVisibilityMem(), new ListenersFactory());

	/** The owner-keyed listeners of these runs' collections; removeListeners(owner) drops an owner's from all of them. */
	final ListenersFactory listenersFactory = new ListenersFactory();

	public Runs(final DataStore dataStore, final RunsStorage storage, final Config config,
				final long expiryTimeSpanMillis, final long maxExpiryTimeSpanMillis) throws DataStoreException
	{
		if (storage == null) throw new NullPointerException("argument runsStorage");
		if (config == null) throw new NullPointerException("argument config");
		// The data store that owns these runs; task runs need it for their run time.
		this.dataStore = dataStore;

		// Construction order follows dependencies. Each collection receives the ones built before
		// it, so a collection cannot be moved above anything it is given.
		systemActivityDescriptors = new SystemActivityDescriptors(storage.getSystemActivityDescriptorsStorage());
		whatIfScenarioDescriptors = new WhatIfScenarioDescriptors(storage.getWhatIfScenariosStorage(),
				systemActivityDescriptors, maxExpiryTimeSpanMillis);
		taskDescriptors = new TaskDescriptors(storage.getTaskDescriptorsStorage(),
				systemActivityDescriptors, whatIfScenarioDescriptors, expiryTimeSpanMillis);
		taskRunDescriptors = new TaskRunDescriptors(storage.getTaskRunDescriptorsStorage(), this, config,
				expiryTimeSpanMillis);
		moduleInstanceRunDescriptors = new ModuleInstanceRunDescriptors(storage.getModuleRunDescriptorsStorage(),
				taskRunDescriptors);
		// The module run registry of the task run times (currents, chains), on the same storage.
		Caches caches = new Caches();
		moduleRunDescriptors = new ModuleRunDescriptors(storage.getModuleRunDescriptorsStorage(), taskRunDescriptors,
				caches, listenersFactory);
		warmStates = new WarmStates(storage.getWarmStatesStorage(), moduleRunDescriptors, caches);
		modifierDescriptors = new ModifierDescriptors(storage.getModifierDescriptorsStorage(),
				systemActivityDescriptors, expiryTimeSpanMillis);
		timeSeriesBlobs = new TimeSeriesBlobs(storage.getTimeSeriesBlobsStorage(), taskRunDescriptors,
				systemActivityDescriptors, moduleInstanceRunDescriptors,
				modifierDescriptors, expiryTimeSpanMillis);
		moduleParameterModifiers = new ModuleParameterModifiers(storage.getModuleParameterModifiersStorage(),
				modifierDescriptors, systemActivityDescriptors);
		// reports expire one day after creation
		reports = new Reports(storage.getReportsStorage(), taskRunDescriptors, moduleInstanceRunDescriptors, 86400000L);
		floodPeriods = new FloodPeriods(storage.getFloodPeriodsStorage(), systemActivityDescriptors);
		refreshFloodPeriods();
		historicalEvents = new HistoricalEvents(storage.getHistoricalEventsStorage(), systemActivityDescriptors);
		refreshHistoricalEvents();
		samples = new Samples(storage.getSamplesStorage(), systemActivityDescriptors, dataStore.getExternalTables(), listenersFactory, expiryTimeSpanMillis);
		refreshSamples();
		moduleRunTables = new ModuleRunTables(storage.getModuleRunTablesStorage(), moduleRunDescriptors,
				moduleInstanceRunDescriptors);
		refreshModuleRunTables();
	}

	public int removeListeners(Object owner)
	{
		return listenersFactory.removeListeners(owner);
	}

	/**
	 * All collections are read in the constructor, so the initial refresh is finished as soon as
	 * this exists.
	 */
	public boolean isInitialRefreshFinished()
	{
		return true;
	}

	public void waitForInitialRefresh()
	{
	}

	public DataStore getDataStore()
	{
		return dataStore;
	}

	public SystemActivityDescriptors getSystemActivityDescriptors()
	{
		return systemActivityDescriptors;
	}

	public TaskDescriptors getTaskDescriptors()
	{
		return taskDescriptors;
	}

	public Reports getReports()
	{
		return reports;
	}

	public ModuleRunTables getModuleRunTables()
	{
		return moduleRunTables;
	}

	/**
	 * Module run tables are scanned from their storage like the flood periods; the scan time is
	 * the current time.
	 */
	private void refreshModuleRunTables() throws DataStoreException
	{
		try
		{
			moduleRunTables.refresh(VirtualTime.currentTimeMillis(), false);
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
	}

	public Samples getSamples()
	{
		return samples;
	}

	/**
	 * Samples are scanned from their storage after the flood periods; the scan time is the current
	 * time.
	 */
	private void refreshSamples() throws DataStoreException
	{
		try
		{
			samples.refresh(VirtualTime.currentTimeMillis(), false);
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
	}

	public FloodPeriods getFloodPeriods()
	{
		return floodPeriods;
	}

	/**
	 * Flood periods are scanned from their storage like the other collections; the scan time is
	 * the current time.
	 */
	private void refreshFloodPeriods() throws DataStoreException
	{
		try
		{
			floodPeriods.refresh(VirtualTime.currentTimeMillis(), false);
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
	}

	public HistoricalEvents getHistoricalEvents()
	{
		return historicalEvents;
	}

	/**
	 * Historical events are scanned from their storage like the flood periods; the scan time is
	 * the current time.
	 */
	private void refreshHistoricalEvents() throws DataStoreException
	{
		try
		{
			historicalEvents.refresh(VirtualTime.currentTimeMillis(), false);
		}
		catch (Exception e)
		{
			throw DataStoreException.convert(e);
		}
	}

	public WhatIfScenarioDescriptors getWhatIfScenarioDescriptors()
	{
		return whatIfScenarioDescriptors;
	}

	public TaskRunDescriptors getTaskRunDescriptors()
	{
		return taskRunDescriptors;
	}

	public ModuleInstanceRunDescriptors getModuleInstanceRunDescriptors()
	{
		return moduleInstanceRunDescriptors;
	}

	public ModuleRunDescriptors getModuleRunDescriptors()
	{
		return moduleRunDescriptors;
	}

	public WarmStates getWarmStates()
	{
		return warmStates;
	}

	public ModifierDescriptors getModifierDescriptors()
	{
		return modifierDescriptors;
	}

	/**
	 * Deletes the modifiers as this store deletes them (the display's Delete): hidden and saved invisible at the next
	 * flush (archive modifiers import).
	 */
	public void delete(ModifierDescriptor[] descriptors)
	{
		for (ModifierDescriptor descriptor : descriptors)
			descriptor.setVisible(false);
		modifierDescriptors.markPendingForSave(descriptors);
	}

	public ModuleParameterModifiers getModuleParameterModifiers()
	{
		return moduleParameterModifiers;
	}

	public TimeSeriesBlobs getTimeSeriesBlobs()
	{
		return timeSeriesBlobs;
	}

	/**
	 * Reports refresh after task runs and module instance runs, because their scan is handed those
	 * descriptors.
	 */
	public void refresh() throws DataStoreException
	{
		systemActivityDescriptors.refresh();
		whatIfScenarioDescriptors.refresh(getSystemActivityDescriptors());
		taskDescriptors.refresh();
		taskRunDescriptors.refresh();
		moduleInstanceRunDescriptors.refresh();
		timeSeriesBlobs.refresh();
		reports.refresh();
		refreshFloodPeriods();
		refreshHistoricalEvents();
		refreshSamples();
		refreshModuleRunTables();
		modifierDescriptors.refresh();
		moduleParameterModifiers.refresh();
	}

	public void clear() throws DataStoreException
	{
		systemActivityDescriptors.clear();
		whatIfScenarioDescriptors.clear();
		taskDescriptors.clear();
		taskRunDescriptors.clear();
		moduleInstanceRunDescriptors.clear();
		timeSeriesBlobs.clear();
		reports.clear();
		modifierDescriptors.clear();
		moduleParameterModifiers.clear();
	}

	/**
	 * Runs the module instance run flush before reports, although Reports.flush repeats it. Time
	 * series blobs and task run completions are flushed together while holding the lock on
	 * timeSeriesBlobs, so other code that synchronizes on it sees both or neither.
	 */
	public void flush() throws DataStoreException
	{
		modifierDescriptors.flush();
		moduleParameterModifiers.flush();
		moduleInstanceRunDescriptors.flush();
		moduleRunDescriptors.flush();
		reports.flush();
		moduleRunTables.flush();
		samples.flush();
		synchronized (timeSeriesBlobs)
		{
			timeSeriesBlobs.flush();
			taskRunDescriptors.flushCompletionsAndArchiveMetaData();
		}
	}

	/**
	 * Task runs are processed before reports, and reports recompute their expiry using the same
	 * UpdatedExpiryTimes.
	 */
	public void removeExpired(final long currentTime, final UpdatedExpiryTimes updatedExpiryTimes)
			throws DataStoreException
	{
		whatIfScenarioDescriptors.removeExpired(currentTime, updatedExpiryTimes);
		taskDescriptors.removeExpired(currentTime, updatedExpiryTimes);
		taskRunDescriptors.removeExpired(currentTime, updatedExpiryTimes);
		moduleInstanceRunDescriptors.removeExpired(currentTime);
		reports.removeExpired(currentTime, updatedExpiryTimes);
		moduleParameterModifiers.removeExpired(currentTime);
		modifierDescriptors.removeExpired(currentTime, updatedExpiryTimes);
		timeSeriesBlobs.removeExpired(currentTime);
	}

	public boolean isCompactCacheFilesRequired() throws DataStoreException
	{
		return timeSeriesBlobs.isCompactCacheFilesRequired();
	}

	/**
	 * Deleted system activities leave memory first, then the cache files are compacted.
	 */
	public void compactCacheFiles() throws DataStoreException
	{
		systemActivityDescriptors.removeDeletedFromMemory();
		moduleInstanceRunDescriptors.compactCacheFiles();
		timeSeriesBlobs.compactCacheFiles();
	}


	/**
	 * (used by the forecasting shell) The snapshots of the index files. A shell of the central
	 * data store shares them with the other shells through the database; the local store builds
	 * its index from its own tables, so its index files are always current and valid and there is
	 * no snapshot to create, download or rebuild.
	 */
	public IndexFilesSnapshots getIndexFilesSnapshots()
	{
		return indexFilesSnapshots;
	}

	private static final class LocalIndexFilesSnapshotsStorage implements nl.ixvodex.fews.system.data.tables.IndexFilesSnapshotsStorage
	{
		@Override
		public boolean validateUnzippedSnapshot() { return true; }

		@Override
		public long getCompatibleSnapshotCreationTime() { return System.currentTimeMillis(); }

		@Override
		public long getLastSnapshotCreationTimeIncludingIncompatible() { return System.currentTimeMillis(); }

		@Override
		public boolean isSnapshotInProgress() { return false; }

		@Override
		public boolean tryStartCreateSnapshot() { return false; }

		@Override
		public void cancelCreateSnapshot() { }

		@Override
		public void doCreateSnapshotHeartbeat() { }

		@Override
		public void unzipSnapshot() { }

		@Override
		public void createSnapshot() { }

		@Override
		public boolean isFullRebuildRequested() { return false; }

		@Override
		public void requestFullRebuildSnapshots() { }

		@Override
		public void deleteAll() { }

		@Override
		public void deleteLocalIndexFiles() { }
	}

	public ExternalForecastVisibility getExternalForecastVisibility()
	{
		return externalForecastVisibility;
	}
}
