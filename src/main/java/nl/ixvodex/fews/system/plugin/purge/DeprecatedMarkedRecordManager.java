/*
 * Does no work beyond logging that the MarkedRecordManager module is obsolete.
 */
package nl.ixvodex.fews.system.plugin.purge;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

import org.apache.log4j.Logger;

@Deprecated
public class DeprecatedMarkedRecordManager implements WorkflowPlugin {

    private static final Logger log = Logger.getLogger(DeprecatedMarkedRecordManager.class);

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
            throws WorkflowPluginException, DataStoreException {
        // The message includes the task's workflow id so the user knows which workflow file to
        // edit, and it states that pending deletions, expiry updates and the rolling barrel now
        // run at each forecasting shell start.
        log.info("MarkedRecordManager is obsolete. Remove the MarkedRecordManager from moduleDescriptors.xml and " +
                taskRunDescriptor.getTaskDescriptor().getWorkflowId() + ".xml\n" +
                "Pending deletions, update expiry times and rolling barrel is executed every time a forecasting shell starts");
    }
}
