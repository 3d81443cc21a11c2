/*
 * Flushes the data store's runs and tries to compact their index files. On success it only cleans
 * up the warm state blob directory for the task run's master controller. If compacting returns
 * false or throws a DataStoreException, it refreshes the runs with repair enabled and then cleans
 * up the same blob directory.
 */
package nl.ixvodex.fews.system.plugin.compact;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;

import org.apache.log4j.Logger;

/**
 * Compacts the FEWS cache index files and repairs them when compacting fails.
 */
public class CompactCacheFiles implements WorkflowPlugin {
	private static final Logger log = Logger.getLogger(CompactCacheFiles.class);

	@Override
	public void run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble parameterEnsemble, final ConfigFile parametersFile) throws Exception {
		final Runs runs = dataStore.getRuns();
		// Flushing happens before compacting, so the compaction works on the runs as they stand
		// after the flush.
		runs.flush();
		try {
			if (runs.compactIndexFiles(false, false)) {
				// compacting succeeded, only clean up the warm state blob directory
				runs.getWarmStates().cleanUpBlobDir(taskRunDescriptor.getMasterControllerId());
				return;
			}
		}
		catch (final DataStoreException e) {
			// Only the message is logged and the exception is not rethrown, so control falls
			// through to the repair path below.
			log.error(e.getMessage());
		}

        // fail > repair
        log.info("Repair datastore index files");
        // Reached when compactIndexFiles returned false or threw; refresh(true) is the repair
        // step, and it is followed by the same blob dir cleanup that the success path does.
        runs.refresh(true);
        runs.getWarmStates().cleanUpBlobDir(taskRunDescriptor.getMasterControllerId());
    }
}
