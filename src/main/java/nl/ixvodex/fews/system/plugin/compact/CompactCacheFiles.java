/*
 * Workflow plugin that compacts the run cache files. It flushes pending run data, compacts the
 * cache files, then cleans the warm state blob directory for this task's master controller.
 */
package nl.ixvodex.fews.system.plugin.compact;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;

import org.apache.log4j.Logger;

public class CompactCacheFiles implements WorkflowPlugin
{
	private static final Logger log = Logger.getLogger(CompactCacheFiles.class);

	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
		Ensemble ensemble) throws Exception {

		Runs runs = dataStore.getRuns();
		// Flushing first makes sure pending changes are written before the files are compacted.
		runs.flush();
		runs.compactCacheFiles();
		runs.getWarmStates().cleanUpBlobDir(taskRunDescriptor.getMasterControllerId());
	}

}
