/*
 * Repairs, compacts and defragments the embedded local data store, then records how long this took
 * and how the size changed. It does nothing when the system activity type is not FS or when the
 * data source is not embedded. Caches are cleared first, time and size are sampled before and
 * after the repair, and the results are written to LastDatabaseCompactTable.
 */
package nl.ixvodex.fews.system.plugin.repair;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.util.LogEntriesTableLogAppender;
import nl.ixvodex.fews.util.tables.LastDatabaseCompactTable;

import org.apache.log4j.Logger;

public class RepairAndDefragLocalDataStore implements WorkflowPlugin {

    private static final Logger log = Logger.getLogger(RepairAndDefragLocalDataStore.class);

    @Override
    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    ConfigFile moduleConfigFile) throws Exception {

        if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.FS) {
            log.info("RepairAndDefrag.Info: Repair and defrag only enabled on FSS. F12-> database > [repair and defrag local datastore] can be used instead");
            return;
        }

        if (!dataStore.getDataSource().isEmbedded()) {
            log.info("RepairAndDefrag.Info: Repair and defrag not required when using direct database access");
            return;
        }

        log.info("RepairAndDefrag.Info: repair and defrag local data store started");

        // The blob caches are cleared before the start time and size are sampled, so this step is
        // not counted in the measured duration.
        dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
        final long startTime = System.currentTimeMillis();
        final long startSize = dataStore.getDataSource().getSize();
        // Log-table flushing is disabled only while the repair runs; the finally block turns it
        // back on even if the repair throws.
        LogEntriesTableLogAppender.setFlushDisabled(true);
        try {
            dataStore.getDataSource().repairCompactAndDefrag();
        } finally {
            LogEntriesTableLogAppender.setFlushDisabled(false);
        }
        final long endTime = System.currentTimeMillis();
        final long endSize = dataStore.getDataSource().getSize();

        final LastDatabaseCompactTable databaseCompactTable = new LastDatabaseCompactTable(dataStore.getDataSource());
        databaseCompactTable.update(startTime, endTime, startSize, endSize);

        // Integer division by 1,048,576 (bytes per MB) truncates, so a store of 52,428,800 bytes
        // shows 50 MB and one of 1,048,575 bytes shows 0 MB.
        long size = dataStore.getDataSource().getSize() / 1048576L;
        if (log.isInfoEnabled()) {
            log.info("RepairAndDefrag.Info: repair and defrag local data store completed, current size " + size + " MB");
        }
    }
}
