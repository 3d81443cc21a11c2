/*
 * Workflow plugin entry point that runs one transformation task: run checks its four arguments,
 * resolves the module's config file, unmarshals it into the transformation configuration and
 * builds a time series view for the task run and ensemble. From that configuration it creates one
 * VariableStorage, then a ProcessQueue, and drains the queue in order, handing the same storage to
 * every process before running it, so variables are shared across all processes of one run. The
 * dataStore, taskRunDescriptor and configFile fields are per-run state set at the start of run and
 * read by the private helpers.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule;

import nl.ixvodex.fews.castor.TransformationModuleComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.ProcessQueue;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationProcess;

import org.apache.log4j.Logger;

public class TransformationModule implements WorkflowPlugin {
	private static final Logger log = Logger.getLogger(TransformationModule.class);

	private DataStore dataStore;
	private TaskRunDescriptor taskRunDescriptor;
	private ConfigFile configFile;

	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws Exception {
		// Any null argument is rejected with IllegalArgumentException before any field is
		// assigned, so a rejected call leaves the fields as the previous run set them.
		if (dataStore == null){
			throw new IllegalArgumentException("datastore is null.");
		}
		if (taskRunDescriptor == null){
			throw new IllegalArgumentException("taskRunDescriptor is null.");
		}
		if (moduleInstanceDescriptor == null) {
			throw new IllegalArgumentException("moduleInstanceDescriptor is null.");
		}
		if (ensemble == null) {
			throw new IllegalArgumentException("ensemble is null.");
		}

		// Order matters: getConfigFile reads this.dataStore, and loadConfiguration reads
		// this.configFile and this.taskRunDescriptor, so these assignments must come before both
		// calls.
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		this.configFile = this.getConfigFile(taskRunDescriptor, moduleInstanceDescriptor);
		final ProcessQueue processQueue;
		VariableStorage variableStorage = null;
		
		TransformationModuleComplexType transformationModuleComplexType = this.loadConfiguration();

		// Create time series view.
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		timeSeriesView.setExtendIrregularTimeStepPeriod(true);


		// Create variable storage before creating the process queue.
		if (log.isDebugEnabled()) {
			log.debug("Start creation oddf the variable storage");
		}

		// The storage is built from the configured variables and must exist before any process
		// runs, since each process receives it through setVariableStorage.
		variableStorage = new VariableStorage(transformationModuleComplexType.getVariable(), timeSeriesView, dataStore, this.configFile);
		
		// Ensemble mode is on for any ensemble whose id differs from the id of Ensemble.ONLY_MAIN;
		// the main-only ensemble runs in plain mode.
		processQueue = createProcessQueue(dataStore, taskRunDescriptor, transformationModuleComplexType, !ensemble.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()));

		// Run process.
		while (processQueue.hasNext()) {
			final TransformationProcess transformationProcess;
			transformationProcess = processQueue.getNext();
			transformationProcess.setVariableStorage(variableStorage);
			transformationProcess.run();
		}
	}

	private ConfigFile getConfigFile(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor) throws WorkflowPluginException {
		//reading of the configuration
		final ConfigFile configFile;
		// A NONE task run, compared by identity, takes the module's default config file; any other
		// task run takes the file selected as active for it and fails with WorkflowPluginException
		// when none is selected.
		if (taskRunDescriptor == TaskRunDescriptor.NONE) {
			configFile = this.dataStore.getConfig().getModuleConfigFiles().getDefaults().get(moduleInstanceDescriptor);
		} else {
			ConfigFileSelection<ModuleInstanceDescriptor> activeModuleConfigFiles = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles();
			 configFile = activeModuleConfigFiles.get(moduleInstanceDescriptor);
			if (configFile == null) {
				throw new WorkflowPluginException("No configuration file found for moduleInstanceDescriptor with id '" + moduleInstanceDescriptor.getId() + "'.");
			}
		}
		return configFile;
	}

	private ProcessQueue createProcessQueue(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
            TransformationModuleComplexType transformationModuleComplexType, boolean ensembleMode) 
            throws Exception {	
		if (log.isDebugEnabled()) {
			log.debug("Start creation of the process queue ");
		}
		
		// The queue is built from the parsed configuration, with ensembleMode passed straight
		// through.
		ProcessQueue processQueue = new ProcessQueue(dataStore, transformationModuleComplexType, taskRunDescriptor, ensembleMode);
		if (log.isDebugEnabled()) {
			log.debug("Process queue is successfully created with " + processQueue.getNumberOfProcesses() + " processes, start processing");
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Process queue is created, queue contains:" + processQueue.getNumberOfProcesses() + " processes");
		}
		
		return processQueue;
	}

	//load configuration file
	private TransformationModuleComplexType loadConfiguration() throws DataStoreException {
		if (log.isDebugEnabled()) {
			log.debug("Starting unmarshalling of configuration xml");
		}
		
		TransformationModuleComplexType transformationModuleComplexType;
		transformationModuleComplexType = this.configFile.unmarshal(TransformationModuleComplexType.class, this.taskRunDescriptor);
		
		if (log.isDebugEnabled()) {
			log.debug("Configuration xml is successfully loaded");
		}
		return transformationModuleComplexType;
	}
}
