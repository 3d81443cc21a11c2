/*
 * Runs as a workflow step that first purges the records queued for deletion and then applies the
 * queued expiry-time updates, each through a new RecordRemover built on the data store's data
 * source. The two steps sit in separate try blocks, so an exception in the purge is logged and the
 * expiry update still runs, and neither exception reaches the caller.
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
	public void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) throws WorkflowPluginException, DataStoreException {
		// A null in any of the four arguments throws IllegalArgumentException before anything is
		// logged or changed.
		if (dataStore == null) {
			throw new IllegalArgumentException("datastore missing");
		}
		if (taskRunDescriptor == null) {
			throw new IllegalArgumentException("taskRunDescriptor missing");
		}
		if (moduleInstanceDescriptor == null) {
			throw new IllegalArgumentException("moduleInstanceDescriptor missing");
		}
		if (ensemble == null) {
			throw new IllegalArgumentException("ensemble missing");
		}

		// Holds the descriptor of the latest run; each call overwrites it.
		this.taskRunDescriptor = taskRunDescriptor;
		log.info("start purging records in the RecordsPendingDeletion table.");
		try {
			RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(),taskRunDescriptor);
			recordRemover.purgeRecordsMarkedForDeletion();
			// Size is reported in whole megabytes by integer division: 3,670,016 bytes / 1,048,576
			// gives 3 MB, with the half megabyte dropped.
			String[] pars = { taskRunDescriptor.getForecastingShellId(), Long.toString(dataStore.getDataSource().getSize() / (1024L * 1024L)) };
			log.info(MessageFormat.format("Local Datastore size at forecasting shell {0} after completing Record removal is {1} MB", pars));
		} catch (Exception e) {
			log.error("MarkedRecordManager.Error",e);
		}
		log.info("Finished purging records in the RecordsPendingDeletion table.");
		
		log.info("Start updating records marked for update of expiry time in the RecordsPendingUpdateExpiry table.");
		try {
			// A new remover is built because the purge step's variable is scoped to the first try
			// block.
			RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(),taskRunDescriptor);
			recordRemover.updateExpiryTimes();
		} catch (Exception e) {
			log.error("MarkedRecordManager.Error",e);
		}
		log.info("Start updating records marked for update of expiry time.");
	}
}
