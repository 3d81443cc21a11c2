/*
 * Builds one database-backed table object for each kind of run data over a shared data source and
 * returns them through the RunsStorage getters, each typed as its storage interface. The
 * constructor first creates a three-thread pool, which the task-run and time-series tables
 * receive. It then records every table that implements IndexFileSupporter, so the index-file
 * snapshot table, built last, receives the full list. checkKeysAndIndices runs the schema checks
 * table by table in a fixed order, and stopExecutorService shuts down the shared pool.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.AttributeModifiersStorage;
import nl.ixvodex.fews.system.data.runs.FloodPeriodsStorage;
import nl.ixvodex.fews.system.data.runs.HistoricalEventsStorage;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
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
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TablesStorage implements RunsStorage {
    private static final Logger log = LogManager.getLogger();

    /**
     * Each table field is assigned once in the constructor and then returned unchanged by its
     * getter, so every caller shares the same instance.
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
    private final ModuleRunTablesTable moduleRunTablesTable;
    private final TimeSeriesTable timeSeriesTable;
    private final ThresholdEventsTable thresholdEventsTable;
    private final ImportStatusTable importStatusTable;
    private final PiClientDataSetsTable piClientDataSetsTable;
    private final AttributeModifiersTable attributeModifiersTable;
    private final ReportsTable reportsTable;
    /**
     * Built from indexFileSupporters instead of through add, so it is never placed in that list
     * itself.
     */
    private final IndexFilesSnapshotsTable indexFilesSnapshotsTable;

    /**
     * Shared by the task-run and time-series tables for background work; it lives as long as this
     * object until stopExecutorService is called.
     */
    private final ThreadPoolExecutor executorService;
    private final ExtendedDataSource dataSource;
    /**
     * Filled only by add while the constructor runs. This same list instance is then handed to the
     * snapshot table.
     */
    private final List<IndexFileSupporter> indexFileSupporters = new ArrayList<IndexFileSupporter>();

    public TablesStorage(
            final ExtendedDataSource dataSource,
            final File directory,
            final File storageDirectory,
            final File warmStatesDirectory,
            final Caches caches) throws Exception {

        // Core and maximum size are both three, so the pool never grows past three threads. The
        // queue is unbounded, so extra tasks wait instead of being rejected. Threads go into
        // DataStore.THREAD_GROUP with names starting "_datastore-tables-". The pool must exist
        // before the tables that take it are constructed.
        executorService = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                ThreadUtils.createThreadFactory(DataStore.THREAD_GROUP, 4, "_datastore-tables-"));

        this.dataSource = dataSource;
        // Each table passes through add in this order, and that order is the order of the
        // supporter list.
        systemActivitiesTable = add(new SystemActivitiesTable(dataSource, storageDirectory));
        tasksTable = add(new TasksTable(dataSource));
        whatIfScenariosTable = add(new WhatIfScenariosTable(dataSource));
        // Receives the shared executor along with the storage directory.
        taskRunsTable = add(new TaskRunsTable(dataSource, storageDirectory, executorService));
        moduleRunTable = add(new ModuleRunsTable(dataSource, storageDirectory));
        modifiersStorage = add(new ModifiersTable(dataSource));
        parameterModifiersTable = add(new ModuleParameterModifiersTable(dataSource));
        warmStatesTable = add(new WarmStatesTable(dataSource, storageDirectory, warmStatesDirectory));
        historicalEventsTable = add(new HistoricalEventsTable(dataSource));
        floodPeriodsTable = add(new FloodPeriodsTable(dataSource));
        samplesTable = add(new SamplesTable(dataSource, storageDirectory));
        moduleRunTablesTable = add(new ModuleRunTablesTable(dataSource));
        // The only table given both directories, the shared executor and the caches.
        timeSeriesTable = add(new TimeSeriesTable(dataSource, directory, storageDirectory, executorService, caches));
        reportsTable = add(new ReportsTable(dataSource));
        thresholdEventsTable = add(new ThresholdEventsTable(dataSource));
        importStatusTable = add(new ImportStatusTable(dataSource));
        piClientDataSetsTable = add(new PiClientDataSetsTable(dataSource));
        attributeModifiersTable = add(new AttributeModifiersTable(dataSource));

        // Add all other tables before this table.
        indexFilesSnapshotsTable = new IndexFilesSnapshotsTable(dataSource, storageDirectory, indexFileSupporters);
    }

    /**
     * Returns its argument unchanged, so a table can be registered and stored in its typed field
     * in a single expression. It only appends tables that are IndexFileSupporter instances, and
     * adding the same instance twice would list it twice.
     */
    private <T> T add(T table) {
        if (table instanceof IndexFileSupporter) indexFileSupporters.add((IndexFileSupporter) table);
        return table;
    }

	/**
	 * This and the getters below only expose the instances created in the constructor; none of
	 * them creates anything or checks state.
	 */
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
    public ImportStatusStorage getImportStatusStorage() {
        return importStatusTable;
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
    public ModuleRunTablesStorage getModuleRunTablesStorage() {
        return moduleRunTablesTable;
    }

    /**
     * Returns the snapshot table that holds the supporter list gathered during construction.
     */
    @Override
    public IndexFilesSnapshotsStorage getIndexFilesSnapshotsStorage() {
        return indexFilesSnapshotsTable;
    }

    @Override
    public void stopExecutorService() {
        // Stops the pool from accepting new tasks, while tasks already queued still run. It
        // returns without waiting for them, and tables that submit work after this call would have
        // their tasks rejected by the executor.
        executorService.shutdown();
    }

    @Override
    public void checkKeysAndIndices() {
        // When the data source is a VjdbcExtendedDataSource, no table is checked at all.
        if (dataSource instanceof VjdbcExtendedDataSource) return;
        // The checks run one after another. The first SQLException skips every table after the
        // failing one.
        try {
            long start = System.nanoTime();
            // The order follows construction, except that the reports table is checked before the
            // threshold-events table, matching the order of the add calls.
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
        } catch (SQLException e) {
            // The failure is logged with its stack trace and the method returns normally, so
            // callers cannot tell that the checks stopped early.
            log.error(e.getMessage(), e);
        } catch (Interruption interruption) {
        }
    }
}
