/*
 * Contract for a plugin the workflow runs: run gets the data store, task run descriptor, module
 * instance descriptor and ensemble member, and may throw any exception.
 */
package nl.ixvodex.fews.system.plugin;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public interface WorkflowPlugin
{
   /**
    * run the workflow plugin
    */   
   public void run(DataStore dataStore, TaskRunDescriptor trd, ModuleInstanceDescriptor mid, Ensemble ensembleMember) throws  Exception;
}
