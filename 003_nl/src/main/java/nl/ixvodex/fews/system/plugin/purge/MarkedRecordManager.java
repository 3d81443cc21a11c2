/*
 * Workflow plugin that runs two maintenance passes on the data store's data source through
 * RecordRemover. The first pass removes records marked for deletion and logs the store size
 * afterwards. The second pass updates expiry times of records marked for that. Each pass builds
 * its own RecordRemover inside its own try block, so a failure in the first is logged and the
 * second still runs.
 */
package nl.ixvodex.fews.system.plugin.purge;

import java.text.MessageFormat;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.purge.RecordRemover;

import org.apache.log4j.Logger;

public class MarkedRecordManager implements WorkflowPlugin {

    private static final Logger log = Logger.getLogger(MarkedRecordManager.class);

    private TaskRunDescriptor taskRunDescriptor;

    @Override
    public void run(final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble) throws WorkflowPluginException,
            DataStoreException {

        // All four arguments are checked before any work is done, though only dataStore and
        // taskRunDescriptor are used below.
        if (dataStore == null) throw new IllegalArgumentException("datastore missing");
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor missing");
        if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceDescriptor missing");
        if (ensemble == null) throw new IllegalArgumentException("ensemble missing");
        this.taskRunDescriptor = taskRunDescriptor;

        log.info("start purging records in the RecordsPendingDeletion table.");

        try {
            RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), taskRunDescriptor);
            recordRemover.purgeRecordsMarkedForDeletion(  );

            // Dividing the size by 1048576 (2^20) gives whole megabytes with the fraction dropped,
            // so a size of 3,670,016 is reported as 3.
            String[] pars = {taskRunDescriptor.getForecastingShellId(), Long.toString(dataStore.getDataSource().getSize() / 1048576L)};
            if (log.isInfoEnabled()) log.info(MessageFormat.format("Local Datastore size at forecasting shell {0} after completing Record removal is {1} MB", pars));
        } catch (Exception e) {
            // Any exception, checked or not, is logged and swallowed here, so run returns normally
            // and the expiry pass below still runs.
            log.error("MarkedRecordManager.Error", e);
        }

        log.info("Finished purging records in the RecordsPendingDeletion table.");

        log.info("Start updating records marked for update of expiry time in the RecordsPendingUpdateExpiry table.");

        try {
            // A new RecordRemover is built because the one from the first pass only exists inside
            // that try block.
            RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), taskRunDescriptor);
            recordRemover.updateExpiryTimes();
        } catch (Exception e) {
            log.error("MarkedRecordManager.Error", e);
        }
        log.info("Start updating records marked for update of expiry time.");
    }

}
