/*
 * Builds one storage object per kind of run data on a single data source and hands them out
 * through the RunsStorage getters. Most parts share the data source itself, but the time series
 * table gets a dedicated connection. On a Derby store, flood periods, historical events and
 * samples use a second data source of the newer SQL layer on the same database directory. That
 * second source must exist before those three parts are built, which fixes their place in the
 * constructor. close ends the module run descriptors, the time series blobs and the warm states.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource;
import nl.ixvodex.fews.system.data.memory.FloodPeriodsMem;
import nl.ixvodex.fews.system.data.memory.HistoricalEventsMem;
import nl.ixvodex.fews.system.data.memory.SamplesMem;
import nl.ixvodex.fews.system.data.runs.FloodPeriodsStorage;
import nl.ixvodex.fews.system.data.runs.HistoricalEventsStorage;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiersStorage;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ModuleRunTablesStorage;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.RunsStorage;
import nl.ixvodex.fews.system.data.runs.SamplesStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.WhatIfScenariosStorage;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStatesStorage;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionStoreStorage;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionStoreTable;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionsStorage;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionsTable;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public class TablesStorage implements RunsStorage {
	private static final Logger log = Logger.getLogger(TablesStorage.class);
	private final SystemActivityDescriptorsStorage systemActivityDescriptorsStorage;
	private final TaskDescriptorsStorage taskDescriptorsStorage;
	private final WhatIfScenariosTable whatIfScenariosStorage;
	private final TaskRunDescriptorsStorage taskRunDescriptorsStorage;
	private final ModuleRunDescriptorsStorage moduleRunDescriptorsStorage;
	private final ModifierDescriptorsStorage modifiersStorage;
	private final ModuleParameterModifiersStorage moduleParameterModifiersStorage;
	private final WarmModuleInstanceStatesStorage warmModuleInstanceStatesStorage;
	private final TimeSeriesBlobsStorage timeSeriesBlobsStorage;
	private final ThresholdEventsStorage thresholdEventsStorage;
	private final ImportStatusStorage importStatusStorage;
	private final ConfigRevisionsStorage configRevisionsStorage;
	private final ConfigRevisionStoreStorage configRevisionStoreStorage;
	private ReportsStorage reportsStorage;
	private final FloodPeriodsStorage floodPeriodsStorage;
	private final HistoricalEventsStorage historicalEventsStorage;
	private final SamplesStorage samplesStorage;
	private final ModuleRunTablesTable moduleRunTablesStorage;

	/**
	 * Any failure while building is reported as DataStoreException: SQLExceptions are wrapped, and
	 * other exceptions from the newer-layer parts go through DataStoreException.convert.
	 */
	public TablesStorage(ExtendedDataSource dataSource, long databaseCreationTime, File cacheDir, LocalIntIdManager localIntIdManager) throws DataStoreException {
		systemActivityDescriptorsStorage = new SystemActivitiesTable(dataSource);
		taskDescriptorsStorage = new TasksTable(dataSource);
		whatIfScenariosStorage = new WhatIfScenariosTable(dataSource);
		taskRunDescriptorsStorage = new TaskRunsTable(dataSource);
		// The module run and warm state tables also get the creation time and cache directory;
		// together with the time series table they are the parts that close() shuts down.
		moduleRunDescriptorsStorage = new ModuleInstanceRunsTable(dataSource, databaseCreationTime, cacheDir);
		modifiersStorage = new ModifiersTable(dataSource);
		moduleParameterModifiersStorage = new ModuleParameterModifiersTable(dataSource);
		warmModuleInstanceStatesStorage = new WarmModuleInstanceStatesTable(dataSource, databaseCreationTime, cacheDir);
		// TimeSeriesTable prepares its statements on one connection that it keeps for its lifetime;
		// its close() closes it.
		try {
			timeSeriesBlobsStorage = new TimeSeriesTable(dataSource.getConnection(), cacheDir, localIntIdManager);
		} catch (SQLException e) {
			throw new DataStoreException(e);
		}
		reportsStorage = new ReportsTable(dataSource);
		thresholdEventsStorage = new ThresholdEventsTable(dataSource);
		importStatusStorage = new ImportStatusTable(dataSource);
		// Null unless the data source is a Derby one; see createNewerLayerDataSource.
		nl.ixvodex.sql.ExtendedDataSource newerLayerDataSource = createNewerLayerDataSource(dataSource);
		try {
			// Both fall back to in-memory stores when there is no newer-layer source, so their
			// getters never return null.
			floodPeriodsStorage = newerLayerDataSource == null ? new FloodPeriodsMem() : new FloodPeriodsTable(newerLayerDataSource);
			historicalEventsStorage = newerLayerDataSource == null ? new HistoricalEventsMem() : new HistoricalEventsTable(newerLayerDataSource);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		// Unlike the two above, SamplesMem is always used and is given the newer-layer source as
		// is, which is null on stores other than Derby.
		samplesStorage = new SamplesMem(newerLayerDataSource);
		moduleRunTablesStorage = new ModuleRunTablesTable(dataSource);
		configRevisionsStorage = new ConfigRevisionsTable(dataSource);
		try {
			// This constructor can throw SQLException, wrapped the same way as a failure to open
			// the time series connection.
			configRevisionStoreStorage = new ConfigRevisionStoreTable(dataSource);
		} catch (SQLException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * The getters below return the instances built in the constructor and create nothing.
	 */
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
	public TimeSeriesBlobsStorage getTimeSeriesBlobsStorage() {
		return timeSeriesBlobsStorage;
	}

	/**
	 * The flood periods table is written for the newer SQL layer (nl.ixvodex.sql); on a Derby store
	 * it gets a data source of that layer on the same database (embedded Derby serves both in one
	 * JVM), and so do the samples, which read the sample time series rows of the store, and the
	 * historical events table. Other stores keep the flood periods, the samples and the historical
	 * events in memory (null).
	 */
	private static nl.ixvodex.sql.ExtendedDataSource createNewerLayerDataSource(ExtendedDataSource dataSource) throws DataStoreException {
		// Only the Derby wrapper exposes the database directory that the second source must open.
		if (!(dataSource instanceof DerbyExtendedDataSource)) return null;
		try {
			nl.ixvodex.sql.derby.DerbyExtendedDataSource floodPeriodsDataSource = new nl.ixvodex.sql.derby.DerbyExtendedDataSource.Builder()
					.setDir(((DerbyExtendedDataSource) dataSource).getDir())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					// the explorer refreshes its runs on the event dispatch thread, as the local store allows
					// (one of the two connections is kept for that thread)
					.setConnectionCount(2)
					.setAllowEventDispatchThreadConnection(true)
					.create();
			// the preprocessor writes the updates of a period (edited in the verification analysis display) with the
			// Derby function ENSURE_LATER, registered on the local store
			floodPeriodsDataSource.execute(FewsSqlPreprocessor::registerDerbyEnsureLaterFunction);
			// The source is returned only after the function is registered, so no storage gets it
			// before ENSURE_LATER exists.
			return floodPeriodsDataSource;
		} catch (Exception e) {
			// Failures while building the source or registering the function are rethrown as
			// DataStoreException through convert.
			throw DataStoreException.convert(e);
		}
	}

	@Override
	public FloodPeriodsStorage getFloodPeriodsStorage() {
		return floodPeriodsStorage;
	}

	@Override
	public HistoricalEventsStorage getHistoricalEventsStorage() {
		return historicalEventsStorage;
	}

	@Override
	public SamplesStorage getSamplesStorage() {
		return samplesStorage;
	}

	@Override
	public ModuleRunTablesStorage getModuleRunTablesStorage() {
		return moduleRunTablesStorage;
	}

	@Override
	public ReportsStorage getReportsStorage() {
		return reportsStorage;
	}

	@Override
	public WarmModuleInstanceStatesStorage getWarmModuleInstanceStatesStorage() {
		return warmModuleInstanceStatesStorage;
	}

	@Override
	public ThresholdEventsStorage getThresholdEventsStorage() {
		return thresholdEventsStorage;
	}

	@Override
	public ImportStatusStorage getImportStatusStorage() {
		return importStatusStorage;
	}

	@Override
	public ConfigRevisionsStorage getConfigRevisionsStorage() {
		return configRevisionsStorage;
	}

	@Override
	public ConfigRevisionStoreStorage getConfigRevisionStoreStorage() {
		return configRevisionStoreStorage;
	}

	/**
	 * Logs one error when the region directory holds entries spelled like ColdStates in another
	 * case. The filter matches case-insensitively but excludes the exact name, so a correctly
	 * named directory never triggers the message. Example: entries coldstates and COLDSTATES
	 * produce "LocalDataStore.Error: Could not find directory ColdStates, but found directories:
	 * coldstates, COLDSTATES Please check or correct upper/lower case!". Without a region
	 * directory nothing is checked.
	 */
	private static void checkWrongCaseColdStatesDirectory() {
		if (FewsInstance.getRegionDir() == null) {
			return;
		}
		// Search for wrong cases (not "ColdStates")
		final FilenameFilter aFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.equalsIgnoreCase("coldStates") && !name.equals("ColdStates");
			}
		};
		final String[] wrongCaseList = FewsInstance.getRegionDir().list(aFilter);
		// Create error message when a wrong dir is found
		if (wrongCaseList.length > 0) {
			// The initial capacity of 10 is only a hint; the builder grows as text is appended.
			final StringBuilder aMsgBuffer = new StringBuilder(10);
			aMsgBuffer.append("Could not find directory ColdStates, but found ");
			// Singular wording for exactly one match, plural otherwise.
			if (wrongCaseList.length == 1) {
				aMsgBuffer.append("directory: ");
			} else {
				aMsgBuffer.append("directories: ");
			}
			// The first name is appended alone so that ", " appears only between names.
			aMsgBuffer.append(wrongCaseList[0]);
			for (int i = 1; i < wrongCaseList.length; i++) {
				aMsgBuffer.append(", ");
				aMsgBuffer.append(wrongCaseList[i]);
			}
			aMsgBuffer.append(" Please check or correct upper/lower case!");
			log.error("LocalDataStore.Error: " + aMsgBuffer);
		}
	}

	/**
	 * Closes the three parts that hold resources in a fixed order, passing the task run
	 * descriptors to the time series store. These calls are not wrapped, so if one throws, the
	 * later ones are not reached.
	 */
	@Override
	public void close(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
		moduleRunDescriptorsStorage.close();
		timeSeriesBlobsStorage.close(taskRunDescriptors);
		warmModuleInstanceStatesStorage.close();
	}
}
