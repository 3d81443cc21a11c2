/*
 * Runs the rolling-barrel maintenance task as a workflow plugin. It reads pending expiry-time
 * updates, runs RollingBarrel over the data source, releases expired data from memory and compacts
 * the cache files. It then compacts the database, unless the data source reuses disk space of
 * deleted rows. After compacting, it records the compaction times and sizes in
 * LastDatabaseCompactTable and logs the resulting size. Any exception from the barrel run onward
 * is wrapped in a WorkflowPluginException.
 */
package nl.ixvodex.fews.system.plugin.rollingbarrel;

import java.sql.SQLException;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.LastDatabaseCompactTable;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.rolling.PendingUpdateExpiryTimesTable;
import nl.ixvodex.fews.system.rolling.RollingBarrel;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

/**
 * Controls the RollingBarrel Task
 */
public class RollingBarrelModule implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(RollingBarrelModule.class);

    public RollingBarrelModule() {
    }


    /**
	 * Run the rolling barrel task.
     * @param dataStore data store
	 * @param taskRunDescriptor information about the current task
	 * @param moduleInstanceDescriptor the module descriptor
     * @param ensemble ensemble descriptor
     * @throws WorkflowPluginException wrapped exception
	 */
    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble
    ) throws WorkflowPluginException, DataStoreException
    {
        log.info("RollingBarrel.Info: start performing rolling barrel");

        log.info("Read pending update expiry times");
        UpdatedExpiryTimes updatedExpiryTimes;
        // If reading fails, an empty UpdatedExpiryTimes is used and only an error is logged, so
        // the task still runs instead of stopping here.
        try {
            updatedExpiryTimes = PendingUpdateExpiryTimesTable.getUpdatedExpiryTimes(dataStore.getDataSource());
        } catch (SQLException e) {
            updatedExpiryTimes = new UpdatedExpiryTimes();
            log.error("RollingBarrel.Error: Error reading updated expirty times " + ExceptionUtils.getMessage(e), e);
        }

        // The time is taken before the rolling barrel runs, so removeExpired below gets the moment
        // the task started rather than the moment the barrel finished.
        long currentTime = System.currentTimeMillis();

        try {
            RollingBarrel rollingBarrel = new RollingBarrel(
                    dataStore.getDataSource(),
                    taskRunDescriptor
            );
            rollingBarrel.run();

            log.info("Release expired data from memory");
            dataStore.removeExpired(currentTime, updatedExpiryTimes);

            log.info("RollingBarrel.Info: start compacting the cache files");
            dataStore.compactCacheFiles();

            // This branch returns early, so neither database compaction nor the
            // LastDatabaseCompactTable record happens. The size is in whole MB by integer
            // division, for example 52,953,088 bytes / 1,048,576 = 50 MB.
            if (dataStore.getDataSource().isReusingDiskSpaceDeletedRows()) {
                //compact DB is not always done for firebird DB. try to keep track of the size of local data store 
                long size = dataStore.getDataSource().getSize() / (1024 * 1024);
                log.info("RollingBarrel.Info: Compact local data store not required for firebird, current size is " + size + " MB");
                return;
            }
            
            log.info("RollingBarrel.Info: start compacting the database");
            long startTime = System.currentTimeMillis();
            long startSize = dataStore.getDataSource().getSize();
            // The finally block turns flushing back on even when compact throws, so the appender
            // is never left with flushing disabled.
            LogEntriesTableLogAppender.setFlushDisabled(true);
            try {
                dataStore.getDataSource().compact();
            } finally {
                LogEntriesTableLogAppender.setFlushDisabled(false);
            }
            // The start and end times and sizes cover only the compact call, so the stored record
            // describes that step alone.
            long endTime = System.currentTimeMillis();
            long endSize = dataStore.getDataSource().getSize();
            LastDatabaseCompactTable databaseCompactTable = new LastDatabaseCompactTable(dataStore.getDataSource());
            databaseCompactTable.update(
                    startTime,
                    endTime,
                    startSize,
                    endSize);

            // The size is read again after the compaction record is written and is logged in whole
            // MB.
            long size = dataStore.getDataSource().getSize() / (1024 * 1024);
            log.info("RollingBarrel.LocalDataStoreSize: local Datastore size at forecasting shell "
                    + taskRunDescriptor.getForecastingShellId()
                    + " after completing Rolling Barrel is "
                    + size + " MB");

        } catch (Exception e) {
            // Every failure in the block above, including a DataStoreException, reaches the caller
            // as a WorkflowPluginException that carries the cause's message.
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }
}
