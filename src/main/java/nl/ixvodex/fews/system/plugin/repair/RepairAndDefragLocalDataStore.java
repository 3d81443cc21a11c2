/*
 * Compacts the local data store as a workflow step. It clears the time-series blob caches,
 * measures wall-clock time and size around the compaction, and stores these start and end values
 * in the last-compact table. It then logs the resulting size in whole megabytes. Log-entry
 * flushing is off during the compaction and is switched back on in a finally block, so an
 * exception from compact restores it before it propagates.
 */
package nl.ixvodex.fews.system.plugin.repair;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.LastDatabaseCompactTable;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;

import org.apache.log4j.Logger;

public class RepairAndDefragLocalDataStore implements WorkflowPlugin
{
	private static final Logger log = Logger.getLogger(RepairAndDefragLocalDataStore.class);

    @Override
    public void run ( final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor
		            , final ModuleInstanceDescriptor moduleInstanceDescriptor
		            , final Ensemble ensemble ) throws Exception
	{        
		log.info("RepairAndDefrag.Info: repair and defrag local data store started");

		//clear caches before compacting
		dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
		
		// Time and size are read immediately before and after compact, so the stored record covers
		// only the compaction.
		long startTime = System.currentTimeMillis();
		long startSize = dataStore.getDataSource().getSize();
		
		LogEntriesTableLogAppender.setFlushDisabled(true);
		try
		{
			dataStore.getDataSource().compact();
		}
		finally
		{
			LogEntriesTableLogAppender.setFlushDisabled(false);
		}
		
		long endTime = System.currentTimeMillis();
		long endSize = dataStore.getDataSource().getSize();
		
		LastDatabaseCompactTable databaseCompactTable = new LastDatabaseCompactTable(dataStore.getDataSource());
		databaseCompactTable.update(startTime,endTime,startSize,endSize);

		long size = dataStore.getDataSource().getSize ()/(1024L*1024L) ;
		log.info("RepairAndDefrag.Info: repair and defrag local data store completed, current size " + size +" MB");
	}
}
