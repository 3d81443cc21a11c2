/*
 * Runs one clean-up pass over a data store. It reads pending expiry-time updates, flushes the runs
 * and, for embedded sources only, runs the database-level RollingBarrel. It then drops expired
 * data from memory and compacts the cache files. Embedded sources that do not reuse the space of
 * deleted rows also get a database compaction, whose timing and sizes are stored in
 * LastDatabaseCompactTable, and the resulting size is logged in MB.
 */
package nl.ixvodex.fews.system.plugin.rollingbarrel;

import java.sql.SQLException;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.rolling.PendingUpdateExpiryTimesTable;
import nl.ixvodex.fews.system.rolling.RollingBarrel;
import nl.ixvodex.fews.util.LogEntriesTableLogAppender;
import nl.ixvodex.fews.util.tables.LastDatabaseCompactTable;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

/**
 * Module that removes expired time series from the data store.
 * @see RollingBarrel
 *
 */
public class RollingBarrelModule implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(RollingBarrelModule.class);
    
    @Override
    public void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) throws WorkflowPluginException, DataStoreException {
        log.info("RollingBarrel.Info: start performing rolling barrel");
        
		log.info("Read pending update expiry times");
        UpdatedExpiryTimes updatedExpiryTimes;
		try {
		    updatedExpiryTimes = PendingUpdateExpiryTimesTable.getUpdatedExpiryTimes(dataStore.getDataSource());
		} catch (SQLException e) {
			// If the table cannot be read, an empty UpdatedExpiryTimes is used, so in-memory
			// removal still runs, only without pending updates.
			updatedExpiryTimes = new UpdatedExpiryTimes();
		    log.error("RollingBarrel.Error: Error reading updated expiry times " + ExceptionUtils.getMessage(e), e);
		}
		
		// The reference time is taken once, before flushing and the database pass, and is the
		// instant later passed to removeExpired.
		final long currentTime = System.currentTimeMillis();
        
		try  {
            Runs runs = dataStore.getRuns();
            
            // Runs are flushed before the database rolling barrel and before in-memory removal.
            runs.flush();
            if ( dataStore.getDataSource().isEmbedded() ) {
                RollingBarrel rollingBarrel = new RollingBarrel(dataStore.getDataSource(), taskRunDescriptor);
                rollingBarrel.run();
            }
            
		    log.info("Release expired data from memory");
	        runs.removeExpired(currentTime, updatedExpiryTimes);
            log.info("RollingBarrel.Info: start compacting the cache files");
            runs.compactCacheFiles();
            
            // Non-embedded sources stop here, so compaction and size reporting only ever apply to
            // embedded ones.
            if (!dataStore.getDataSource().isEmbedded()) {
                return;
            }
            
            if (dataStore.getDataSource().isReusingDiskSpaceDeletedRows()) {
                // Integer division to whole MB truncates: 5,500,000 bytes is logged as 5 MB.
                long size = dataStore.getDataSource().getSize() / (1024 * 1024);
                if(log.isInfoEnabled()) {
                    log.info("RollingBarrel.Info: Compact local data store not required for firebird, current size is " + size + " MB");
                }
                return;
            }
            
		    log.info("RollingBarrel.Info: start compacting the database");
		    long startTime = System.currentTimeMillis();
		    long startSize = dataStore.getDataSource().getSize();
		    // Log-entry flushing is turned off only for the compact call, and the finally block
		    // turns it back on even when compact throws.
		    LogEntriesTableLogAppender.setFlushDisabled(true);
		    try {
		        dataStore.getDataSource().compact();
		    } finally {
		        LogEntriesTableLogAppender.setFlushDisabled(false);
		    }

	        long endTime = System.currentTimeMillis();
		    long endSize = dataStore.getDataSource().getSize();
		    
		    LastDatabaseCompactTable databaseCompactTable = new LastDatabaseCompactTable(dataStore.getDataSource());
		    // Records how long compaction took and the size before and after, with sizes in bytes
		    // as returned by getSize.
		    databaseCompactTable.update(startTime, endTime, startSize, endSize);
	                    
            long size = dataStore.getDataSource().getSize() / (1024 * 1024);
            if(log.isInfoEnabled()) {
                log.info("RollingBarrel.LocalDataStoreSize: local Datastore size at forecasting shell "
                    + taskRunDescriptor.getForecastingShellId() + " after completing Rolling Barrel is " + size + " MB");
            }

        } catch (Exception e) {
            // Every exception from this block is wrapped, DataStoreException included, so callers
            // see only WorkflowPluginException from here.
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

}
