/*
 * Bundles one in-memory store for each kind of run data behind the RunsStorage interface. Each
 * store is created once, when the MemoryStorage is built, and held in a final field. Each getter
 * therefore returns the same instance on every call, and data written through one reference is
 * visible through later calls. The stores are independent: nothing here passes data from one to
 * another. The two maintenance hooks, checkKeysAndIndices and stopExecutorService, do nothing, so
 * callers may invoke them in any order, repeatedly or not at all.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.runs.AttributeModifiersStorage;
import nl.ixvodex.fews.system.data.runs.ExternalForecastVisibilityStorage;
import nl.ixvodex.fews.system.data.runs.FloodPeriodsStorage;
import nl.ixvodex.fews.system.data.runs.HistoricalEventsStorage;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiersStorage;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ModuleRunTablesStorage;
import nl.ixvodex.fews.system.data.runs.PiClientDataSetsStorage;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.RunsStorage;
import nl.ixvodex.fews.system.data.runs.SamplesStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.WarmStatesStorage;
import nl.ixvodex.fews.system.data.runs.WhatIfScenariosStorage;
import nl.ixvodex.fews.system.data.tables.IndexFilesSnapshotsStorage;

public final class MemoryStorage implements RunsStorage {
	private final SystemActivityDescriptorsStorage systemActivityDescriptorsStorage = new SystemActivitiesMem();
	private final TaskDescriptorsStorage taskDescriptorsStorage = new TasksMem();
	private final WhatIfScenariosStorage whatIfScenariosStorage = new WhatIfsMem();
	private final TaskRunDescriptorsStorage taskRunDescriptorsStorage = new TaskRunsMem();
	private final ModuleRunDescriptorsStorage moduleRunDescriptorsStorage = new ModuleRunsMem();
	private final ModifierDescriptorsStorage modifiersStorage = new ModifiersMem();
	private final ModuleParameterModifiersStorage moduleParameterModifiersStorage = new ModuleParameterModifiersMem();
	/**
	 * Has no initializer here and is assigned in the constructor instead; being final, it must be
	 * set exactly once there, before any getter can read it.
	 */
	private final AttributeModifiersStorage attributeModifiersStorage;
	private final WarmStatesStorage warmStatesStorage = new WarmStatesMem();
	private final HistoricalEventsStorage historicalEventsStorage = new HistoricalEventsMem();
	private final FloodPeriodsStorage floodPeriodsStorage = new FloodPeriodsMem();
	/**
	 * Built with the no-argument constructor, so its data source is null. Its scan therefore
	 * returns at once without reading any rows, and its adds and updates are ignored by that class
	 * as well.
	 */
	private final SamplesStorage samplesStorage = new SamplesMem();
	private final ExternalForecastVisibilityStorage externalForecastProductsVisibilityStorage = new ExternalForecastVisibilityMem();
	private final ModuleRunTablesStorage moduleRunTablesStorage = new ModuleRunTablesMem();
	private final TimeSeriesBlobsStorage timeSeriesBlobsStorage = new TimeSeriesBlobsMem();
	private final ReportsStorage reportsStorage = new ReportsMem();
	private final ThresholdEventsStorage thresholdEventsStorage = new ThresholdEventsMem();
	private final PiClientDataSetsStorage piClientDataSetsStorage = new PiClientsDataSetsMem();
	/**
	 * Like the attribute modifiers store, it is assigned in the constructor rather than at
	 * declaration, and it cannot be replaced afterwards.
	 */
	private final IndexFilesSnapshotsStorage indexFilesSnapshotsStorage;


	/**
	 * Besides the field initializers, the constructor only creates the attribute modifiers store
	 * and the index file snapshots store. Every MemoryStorage thus gets its own set of stores and
	 * shares none with another instance.
	 */
	public MemoryStorage() {
		attributeModifiersStorage = new AttributeModifiersMem();
		indexFilesSnapshotsStorage = new IndexFilesSnapshotsMem();
	}

	/**
	 * Like every getter here, this returns the instance made at construction and never creates a
	 * new store per call.
	 */
	@Override
	public PiClientDataSetsStorage getPiClientsDataSetsStorage() {
		return piClientDataSetsStorage;
	}

	@Override
	public ThresholdEventsStorage getThresholdEventsStorage() {
		return thresholdEventsStorage;
	}

	@Override
	public SystemActivityDescriptorsStorage getSystemActivityDescriptorsStorage() {
		return systemActivityDescriptorsStorage;
	}

	@Override
	public TaskDescriptorsStorage getTaskDescriptorsStorage() {
		return taskDescriptorsStorage;
	}

	@Override
	public WhatIfScenariosStorage getWhatIfScenariosStorage() {
		return whatIfScenariosStorage;
	}

	@Override
	public TaskRunDescriptorsStorage getTaskRunDescriptorsStorage() {
		return taskRunDescriptorsStorage;
	}

	@Override
	public ModuleRunDescriptorsStorage getModuleRunDescriptorsStorage() {
		return moduleRunDescriptorsStorage;
	}

	@Override
	public ModifierDescriptorsStorage getModifierDescriptorsStorage() {
		return modifiersStorage;
	}

	@Override
	public ModuleParameterModifiersStorage getModuleParameterModifiersStorage() {
		return moduleParameterModifiersStorage;
	}

	@Override
	public AttributeModifiersStorage getAttributeModifiersStorage() {
		return attributeModifiersStorage;
	}

	@Override
	public HistoricalEventsStorage getHistoricalEventsStorage() {
		return historicalEventsStorage;
	}

	@Override
	public FloodPeriodsStorage getFloodPeriodsStorage() {
		return floodPeriodsStorage;
	}

	@Override
	public SamplesStorage getSamplesStorage() {
		return samplesStorage;
	}

	@Override
	public ExternalForecastVisibilityStorage getExternalForecastVisibilityStorage() {
		return externalForecastProductsVisibilityStorage;
	}

	@Override
	public ModuleRunTablesStorage getModuleRunTablesStorage() {
		return moduleRunTablesStorage;
	}

	@Override
	public TimeSeriesBlobsStorage getTimeSeriesBlobsStorage() {
		return timeSeriesBlobsStorage;
	}

	@Override
	public ReportsStorage getReportsStorage() {
		return reportsStorage;
	}

	@Override
	public WarmStatesStorage getWarmStatesStorage() {
		return warmStatesStorage;
	}


	@Override
	public IndexFilesSnapshotsStorage getIndexFilesSnapshotsStorage() {
		return indexFilesSnapshotsStorage;
	}

	/**
	 * There are no keys or indices to check for these memory stores, so the method returns without
	 * reading or changing any of them.
	 */
	@Override
	public void checkKeysAndIndices() {
	}

	/**
	 * This class holds no executor, so there is nothing to stop; the call is a no-op and can
	 * safely be made more than once.
	 */
	@Override
	public void stopExecutorService() {
	}
}
