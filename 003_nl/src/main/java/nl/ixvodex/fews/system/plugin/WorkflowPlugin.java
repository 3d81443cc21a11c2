package nl.ixvodex.fews.system.plugin;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 * Entry point a workflow calls for each plug-in run. All context arrives as arguments.
 * DeprecatedAbstractWorkflowPlugin implements this interface without defining run, and its init
 * takes the same five arguments.
 */
public interface WorkflowPlugin {

	/**
         * 
         * Executes workflow plug-in.
         * 
         * @param dataStore
         *                the data store to read from and write to.
         * @param taskRunDescriptor
         *                the metadata about the workflow itself.
         * @param moduleInstanceDescriptor
         *                containing the original templates referenced in the
         *                workflow and all the necessary information to create a
         *                module instance.
         * @param ensemble
         *                the {@link Ensemble} the workflow is running for.
         * @param configFile
         *                Configuration file used for running this workflow.
         * @throws Exception
         *                if anything happened.
         *  
         */
	void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception;
}
