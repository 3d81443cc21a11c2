/*
 * Builds one table object for each kind of run data, all on the same data source, and hands them
 * out through the RunsStorage getters. The constructor creates every table up front and routes
 * most of them through add, which collects the ones that support index files. That collection is
 * then given to the index-files snapshots table, which is built last. Three of the tables share
 * one small executor, and it is stopped separately through stopExecutorService.
 * checkKeysAndIndices runs the schema checks table by table on non-VJDBC data sources.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.system.data.DataStore;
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
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TablesStorage implements RunsStorage {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Each table field is assigned once in the constructor, and the matching getter returns that
	 * same instance for the object's lifetime.
	 */
	private final SystemActivitiesTable systemActivitiesTable;
	private final TasksTable tasksTable;
	private final WhatIfScenariosTable whatIfScenariosTable;
	private final TaskRunsTable taskRunsTable;
	private final ModuleRunsTable moduleRunTable;
	private final ModifiersTable modifiersStorage;
	private final ModuleParameterModifiersTable parameterModifiersTable;
	private final WarmStatesTable warmStatesTable;
	private final HistoricalEventsTable historicalEventsTable;
	private final FloodPeriodsTable floodPeriodsTable;
	private final SamplesTable samplesTable;
	private final ExternalForecastVisibilityTable externalForecastProductsVisibilityTable;
	private final ModuleRunTablesTable moduleRunTablesTable;
	private final TimeSeriesTable timeSeriesTable;
	private final ThresholdEventsTable thresholdEventsTable;
	private final PiClientDataSetsTable piClientDataSetsTable;
	private final AttributeModifiersTable attributeModifiersTable;
	private final ReportsTable reportsTable;
	private final IndexFilesSnapshotsTable indexFilesSnapshotsTable;

	/**
	 * Fixed pool of three threads with an unbounded queue, so extra submissions wait rather than
	 * being rejected; it is shared by the task-runs, historical-events and time-series tables.
	 */
	private final ThreadPoolExecutor executorService = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
			ThreadUtils.newExecutorThreadFactory(DataStore.THREAD_GROUP, 4, "_datastore-tables-"));

	private final ExtendedDataSource dataSource;
	/**
	 * Filled by add while the constructor runs and passed to the index-files snapshots table; only
	 * tables created through add can appear here.
	 */
	private final List<IndexFileSupporter> indexFileSupporters = new ArrayList<IndexFileSupporter>();

	/**
	 * Construction order matters: every add call must run before the snapshots table is created so
	 * the list it receives already holds all supporters; an exception from any table constructor
	 * aborts the whole object.
	 */
	public TablesStorage(ExtendedDataSource dataSource, File timeSeriesDirectory, File dataDirectory, File warmStatesFolder, Caches caches) throws Exception {
		this.dataSource = dataSource;
		systemActivitiesTable = add(new SystemActivitiesTable(dataSource, dataDirectory));
		tasksTable = add(new TasksTable(dataSource));
		whatIfScenariosTable = add(new WhatIfScenariosTable(dataSource));
		taskRunsTable = add(new TaskRunsTable(dataSource, dataDirectory, executorService));
		moduleRunTable = add(new ModuleRunsTable(dataSource, dataDirectory));
		modifiersStorage = add(new ModifiersTable(dataSource));
		parameterModifiersTable = add(new ModuleParameterModifiersTable(dataSource));
		warmStatesTable = add(new WarmStatesTable(dataSource, dataDirectory, warmStatesFolder));
		historicalEventsTable = add(new HistoricalEventsTable(dataSource, executorService));
		floodPeriodsTable = add(new FloodPeriodsTable(dataSource));
		samplesTable = add(new SamplesTable(dataSource, dataDirectory));
		// Created without add, so this table is never registered as an index-file supporter even
		// if its type would qualify.
		externalForecastProductsVisibilityTable = new ExternalForecastVisibilityTable(dataSource);
		moduleRunTablesTable = add(new ModuleRunTablesTable(dataSource));
		timeSeriesTable = add(new TimeSeriesTable(dataSource, timeSeriesDirectory, dataDirectory, executorService, caches));
		reportsTable = add(new ReportsTable(dataSource));
		thresholdEventsTable = add(new ThresholdEventsTable(dataSource));
		piClientDataSetsTable = add(new PiClientDataSetsTable(dataSource));
		attributeModifiersTable = add(new AttributeModifiersTable(dataSource));
		// Created last and not through add, so it does not register itself in the list it is
		// given.
		indexFilesSnapshotsTable = new IndexFilesSnapshotsTable(dataSource, dataDirectory, indexFileSupporters);
	}

	/**
	 * Registers obj only when it implements IndexFileSupporter, then returns it unchanged so field
	 * assignment and registration fit in one expression.
	 */
	private <T> T add(T obj) {
		if (obj instanceof IndexFileSupporter) indexFileSupporters.add((IndexFileSupporter) obj);
		return obj;
	}

	@Override
	public PiClientDataSetsStorage getPiClientsDataSetsStorage() {
		return piClientDataSetsTable;
	}

	@Override
	public SystemActivityDescriptorsStorage getSystemActivityDescriptorsStorage() {
		return systemActivitiesTable;
	}

	@Override
	public TaskDescriptorsStorage getTaskDescriptorsStorage() {
		return tasksTable;
	}

	@Override
	public WhatIfScenariosStorage getWhatIfScenariosStorage() {
		return whatIfScenariosTable;
	}

	@Override
	public TaskRunDescriptorsStorage getTaskRunDescriptorsStorage() {
		return taskRunsTable;
	}

	@Override
	public ModuleRunDescriptorsStorage getModuleRunDescriptorsStorage() {
		return moduleRunTable;
	}

	@Override
	public ModifierDescriptorsStorage getModifierDescriptorsStorage() {
		return modifiersStorage;
	}

	@Override
	public ModuleParameterModifiersStorage getModuleParameterModifiersStorage() {
		return parameterModifiersTable;
	}

	@Override
	public TimeSeriesBlobsStorage getTimeSeriesBlobsStorage() {
		return timeSeriesTable;
	}

	@Override
	public ReportsStorage getReportsStorage() {
		return reportsTable;
	}

	@Override
	public WarmStatesStorage getWarmStatesStorage() {
		return warmStatesTable;
	}

	@Override
	public ThresholdEventsStorage getThresholdEventsStorage() {
		return thresholdEventsTable;
	}

	@Override
	public AttributeModifiersStorage getAttributeModifiersStorage() {
		return attributeModifiersTable;
	}

	@Override
	public HistoricalEventsStorage getHistoricalEventsStorage() {
		return historicalEventsTable;
	}

	@Override
	public FloodPeriodsStorage getFloodPeriodsStorage() {
		return floodPeriodsTable;
	}

	@Override
	public SamplesStorage getSamplesStorage() {
		return samplesTable;
	}

	@Override
	public ExternalForecastVisibilityStorage getExternalForecastVisibilityStorage() {
		return externalForecastProductsVisibilityTable;
	}

	@Override
	public ModuleRunTablesStorage getModuleRunTablesStorage() {
		return moduleRunTablesTable;
	}

	@Override
	public IndexFilesSnapshotsStorage getIndexFilesSnapshotsStorage() {
		return indexFilesSnapshotsTable;
	}

	@Override
	public void stopExecutorService() {
		// Stops the pool shared by three tables; those tables should not be given new background
		// work after this call.
		ThreadUtils.stop(executorService);
	}

	@Override
	public void checkKeysAndIndices() {
		// On a VJDBC data source no table is checked at all.
		if (dataSource instanceof VjdbcExtendedDataSource) return;
		// The tables are checked in sequence inside one try, so the first exception skips every
		// later table; the external-forecast-visibility and index-files-snapshots tables are not
		// checked here.
		try {
			systemActivitiesTable.checkKeysAndIndices();
			tasksTable.checkKeysAndIndices();
			whatIfScenariosTable.checkKeysAndIndices();
			taskRunsTable.checkKeysAndIndices();
			moduleRunTable.checkKeysAndIndices();
			modifiersStorage.checkKeysAndIndices();
			parameterModifiersTable.checkKeysAndIndices();
			warmStatesTable.checkKeysAndIndices();
			historicalEventsTable.checkKeysAndIndices();
			floodPeriodsTable.checkKeysAndIndices();
			samplesTable.checkKeysAndIndices();
			moduleRunTablesTable.checkKeysAndIndices();
			timeSeriesTable.checkKeysAndIndices();
			reportsTable.checkKeysAndIndices();
			thresholdEventsTable.checkKeysAndIndices();
			piClientDataSetsTable.checkKeysAndIndices();
			attributeModifiersTable.checkKeysAndIndices();
		} catch (Exception ex) {
			// The failure is only logged and not rethrown, so callers cannot tell that some tables
			// went unchecked.
			log.error(ex);
		}
	}
}
