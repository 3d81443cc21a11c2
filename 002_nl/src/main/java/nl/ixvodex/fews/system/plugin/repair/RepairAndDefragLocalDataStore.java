/*
 * Compacts and defragments the embedded local database as a workflow step, but only when the
 * task's system activity type is FS and the data source's local part is embedded; otherwise it
 * logs why and returns. It clears the time series blob caches, flushes pending log entries and
 * suspends further flushing, then closes the synchronization connection. It runs
 * repairCompactAndDefrag on a separate thread while this thread logs progress about once a minute.
 * Flushing is re-enabled in a finally block, the resulting size is logged, and an interrupt seen
 * while waiting is rethrown as Interruption only after the repair thread has ended.
 */
package nl.ixvodex.fews.system.plugin.repair;

import java.sql.SQLException;

import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.MathUtils;

import org.apache.log4j.Logger;

public class RepairAndDefragLocalDataStore implements WorkflowPlugin {
	private static final Logger log = Logger.getLogger(RepairAndDefragLocalDataStore.class);

	public void run(DataStore dataStore, TaskRunDescriptor taskDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile triggerFile) throws Exception {
		if (taskDescriptor.getSystemActivityDescriptor().getType()!=SystemActivityType.FS) {
			log.info("RepairAndDefrag.Info: Repair and defrag only enabled on FSS. F12-> database > [repair and defrag local datastore] can be used instead");
			return;
		} else if (!dataStore.getDataSource().getLocal().isEmbedded()) {
			log.info("RepairAndDefrag.Info: Repair and defrag not required when using direct database access");
			return;
		}
		log.info("RepairAndDefrag.Info: repair and defrag local data store started");
		dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
		// Pending log entries are written out first, and flushing stays disabled until the finally
		// block, so no log entries are flushed while the repair runs.
		LogEntriesTableLogAppender.flush();
		LogEntriesTableLogAppender.setFlushDisabled(true);
		boolean interrupted = false;
		try {
			// The cast requires a DefaultExtendedDataSource; any other implementation fails here
			// with a ClassCastException before the synchronization connection is touched.
			DefaultExtendedDataSource dataSource = (DefaultExtendedDataSource)dataStore.getDataSource();
			log.info("RepairAndDefrag.Info: Close synchronization connection");
			dataSource.applySynchManagerRepairAndDefragLocalDataStoreHack();
			log.info("RepairAndDefrag.Info: Synchronization connection closed");
			final Thread thread = new Thread(() -> {
				try {
					// An SQLException is only logged on the repair thread, so run still logs
					// completion and returns normally afterwards.
					dataSource.repairCompactAndDefrag();
				} catch (SQLException e) {
					log.error(e.getMessage(), e);
				}
			}, "Repair and defrag");
			thread.start();
			// log progress every minute until the repair thread has finished
			do {
				try {
					// join returns when the thread ends or after at most 60000 ms, so one progress
					// line is logged per minute plus a final one; a progress of 0.374 is logged as
					// 37%.
					thread.join(60000);
					log.info("Repair and defrag progress " + MathUtils.round(dataSource.getRepairCompactAndDefragProgress()*100D) +"%");
				} catch (InterruptedException e) {
					// continue jumps to the isAlive check, so waiting goes on after an interrupt
					// and the flag only triggers the Interruption at the end.
					interrupted = true;
					continue;
				}
			} while (thread.isAlive());
		} finally {
			LogEntriesTableLogAppender.setFlushDisabled(false);
		}
		// Integer division by 1048576 truncates, e.g. 1,572,864,500 bytes is reported as 1500 MB.
		long size = dataStore.getDataSource().getSize()/(1024*1024);
		if (log.isInfoEnabled()) log.info("RepairAndDefrag.Info: repair and defrag local data store completed, current size "+size+" MB");
		if (interrupted) throw new Interruption();
	}
}
