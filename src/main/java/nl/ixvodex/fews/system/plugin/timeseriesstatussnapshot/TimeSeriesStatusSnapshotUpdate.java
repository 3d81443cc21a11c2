package nl.ixvodex.fews.system.plugin.timeseriesstatussnapshot;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUtils;

/**
 * Updates the time series status snap shot.
 * 
 */
public class TimeSeriesStatusSnapshotUpdate implements WorkflowPlugin {

    /**
     * Only the run's region config, time zero and master controller id reach the snapshot update.
     * The data store is passed through, and the module instance and ensemble are not used.
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws Exception {
        TimeSeriesStatusSnapshotUtils.updateSnapShot(dataStore, taskRunDescriptor.getRegionConfig(), taskRunDescriptor.getTime0(), taskRunDescriptor.getMasterControllerId());
    }
}
