/*
 * Builds one table object per run-related storage over a single data source and hands them out
 * through the RunsStorage getters, each of which returns the table created in the constructor. The
 * task runs and time series tables share one four-thread executor owned here. For a non-embedded
 * local data source, the constructor also starts a background thread that verifies keys and
 * indices table by table. stopExecutorService interrupts that thread, shuts the executor down and
 * then passes the thread to ThreadUtils.stop.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.sql.SQLException;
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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.Logger;

public class TablesStorage implements RunsStorage {
	private static final Logger log = Logger.getLogger(TablesStorage.class);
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
     * Fixed pool of four threads with an unbounded queue, so work beyond four tasks waits instead
     * of being rejected. The keep-alive of 0 has no effect because the core and maximum sizes are
     * equal. Only the task runs and time series tables receive this executor.
     */
    private final ThreadPoolExecutor executorService = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<>(), ThreadUtils.createThreadFactory(DataStore.THREAD_GROUP, 4, "_datastore-tables-"));
    /**
     * Holds either the running verification thread or ThreadUtils.DEAD_THREAD and is never null,
     * so stopExecutorService can interrupt and stop it without a null check.
     */
    private final Thread checkKeysAndIndicesThread;
    private final ExtendedDataSource dataSource;

    /**
     * If any table constructor throws, construction aborts before the verification thread is
     * started, so no thread is left running for a half-built storage.
     */
    public TablesStorage(final ExtendedDataSource dataSource, final File directory, final File warmStatesDirectory,
                         final Caches caches, final boolean isTimeSeriesCacheAllowed) throws Exception {
        this.dataSource = dataSource;
        systemActivitiesTable = new SystemActivitiesTable(dataSource, directory);
        tasksTable = new TasksTable(dataSource);
        whatIfScenariosTable = new WhatIfScenariosTable(dataSource);
        taskRunsTable = new TaskRunsTable(dataSource, directory, executorService);
        moduleRunTable = new ModuleRunsTable(dataSource, directory);
        modifiersStorage = new ModifiersTable(dataSource);
        parameterModifiersTable = new ModuleParameterModifiersTable(dataSource);
        warmStatesTable = new WarmStatesTable(dataSource, directory, warmStatesDirectory);
        historicalEventsTable = new HistoricalEventsTable(dataSource);
        floodPeriodsTable = new FloodPeriodsTable(dataSource);
        samplesTable = new SamplesTable(dataSource, directory);
        moduleRunTablesTable = new ModuleRunTablesTable(dataSource);
        timeSeriesTable = new TimeSeriesTable(dataSource, directory, executorService, caches, isTimeSeriesCacheAllowed);
        reportsTable = new ReportsTable(dataSource);
        thresholdEventsTable = new ThresholdEventsTable(dataSource);
        importStatusTable = new ImportStatusTable(dataSource);
        piClientDataSetsTable = new PiClientDataSetsTable(dataSource);
        attributeModifiersTable = new AttributeModifiersTable(dataSource);
        // An embedded local database skips verification entirely, and the field gets the
        // placeholder thread instead.
        if (dataSource.getLocal().isEmbedded()) {
            checkKeysAndIndicesThread = ThreadUtils.DEAD_THREAD;
        } else {
            // The thread is started only after every table field is assigned, because
            // checkKeysAndIndices reads those fields from the new thread.
            checkKeysAndIndicesThread = new Thread(DataStore.THREAD_GROUP, this::checkKeysAndIndices, "_runs_checkKeysAndIndices");
            checkKeysAndIndicesThread.start();
        }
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
	 * Interrupts the verification thread first, then calls shutdown on the executor, which refuses
	 * new tasks but lets queued ones finish, and finally passes the thread to ThreadUtils.stop.
	 */
	public void stopExecutorService() {
        checkKeysAndIndicesThread.interrupt();
		executorService.shutdown();
        ThreadUtils.stop(checkKeysAndIndicesThread);
    }

    /**
     * Runs on the background thread; a data source of type VjdbcExtendedDataSource is not verified
     * at all.
     */
    private void checkKeysAndIndices() {
        if (dataSource instanceof VjdbcExtendedDataSource)
            return;
        // SQLException is logged and Interruption is swallowed, so neither escapes the thread, and
        // either one ends the run early.
        try {
            final long start = System.nanoTime();
            // Tables are checked one after another; an SQLException from one table stops the run
            // there, and the tables after it are not checked.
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

            // Elapsed nanoseconds divided by 1e9 give seconds as a double, so 12,500,000,000 ns
            // becomes 12.5 and triggers the warning while exactly 10 s does not. The logged
            // duration is measured again and may be slightly larger.
            if (((System.nanoTime() - start) / 1e9) > 10)
                log.warn("Verification keys and indices exceeded 10 seconds, was " + DateUtils.formatDurationNanos(System.nanoTime() - start));

        } catch (SQLException e) {
            // The failure is logged with its stack trace and not rethrown, and the thread then
            // ends.
            log.error(e.getMessage(), e);
        } catch (Interruption ignored) {
        }
    }

}
