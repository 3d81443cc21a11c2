package nl.ixvodex.fews.system.plugin.compact;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @deprecated Rolling barrel is executed every time a forecasting shell starts and not from workflow anymore.
 * Running this plugin only logs a message telling to remove it from the configuration.
 */
@Deprecated
public class DeprecatedCompactCacheFiles implements WorkflowPlugin {
    private static final Logger log = LogManager.getLogger();
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws WorkflowPluginException, DataStoreException {
        // The run never fails and does nothing but log, so workflows still configured with this
        // module keep running. The workflow id is put into the message to name the workflow file
        // from which the entry must be removed.
        log.info("RollingBarrelModule is obsolete. Remove the RollingBarrel from moduleDescriptors.xml and " + taskRunDescriptor.getTaskDescriptor().getWorkflowId() + ".xml\nPending deletions, update expiry times and rolling barrel is executed every time a forecasting shell starts");
    }
}
