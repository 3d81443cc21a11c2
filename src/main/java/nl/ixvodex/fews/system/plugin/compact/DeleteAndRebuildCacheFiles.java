/*
 * Workflow plugin that compacts the cache, then discards and rebuilds the time series cache. It
 * performs the same flush, compaction and warm state cleanup as the plain compaction step. The
 * rebuild runs only when no time series blobs are still referenced; otherwise it logs an error and
 * returns after the compaction.
 */
package nl.ixvodex.fews.system.plugin.compact;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;

import org.apache.log4j.Logger;

public class DeleteAndRebuildCacheFiles implements WorkflowPlugin
{
	private static final Logger log = Logger.getLogger(DeleteAndRebuildCacheFiles.class);

	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
		Ensemble ensemble) throws Exception {

		log.info("DeleteAndRebuildCacheFiles.Info: start performing delete and rebuild cache files");

		Runs runs = dataStore.getRuns();
		runs.flush();
		runs.compactCacheFiles();
		runs.getWarmStates().cleanUpBlobDir(taskRunDescriptor.getMasterControllerId());
		// Clearing the in-memory caches comes before the reference check, so references held only
		// by those caches do not block the rebuild.
		runs.getTimeSeriesBlobs().clearCaches();

		// Any remaining referenced blob stops the method here, after compaction and cleanup but
		// before the cache is discarded.
		if(runs.getTimeSeriesBlobs().getReferencedBlobsCount() > 0)
		{
			log.error("DeleteAndRebuildCacheFiles.Info: Can not delete cache files when blobs are still referenced");
			return;
		}

		log.info("DeleteAndRebuildCacheFiles.Info: Time series groups before deleting time series cache file " + runs.getTimeSeriesBlobs().getTimeSeriesGroups().pluralCount());
		// The group counts logged before and after the rebuild let the log show whether the
		// rebuild restored the same number of groups.
		runs.getTimeSeriesBlobs().afterStorageReplaced();

		// The data store refresh is what rebuilds the time series cache after storage has been
		// replaced.
		dataStore.refresh();

		log.info("DeleteAndRebuildCacheFiles.Info: Time series groups after rebuilding time series cache file " + runs.getTimeSeriesBlobs().getTimeSeriesGroups().pluralCount());
	}

}
