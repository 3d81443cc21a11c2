/*
 * Runs the transformation module as a workflow plugin. The instance run checks its arguments,
 * keeps the task run descriptor and config file in fields, unmarshals the module configuration and
 * builds a time series view, then hands off to the static run. The static run sets how the view
 * reads and writes, builds a process queue and one variable storage, and runs each queued process
 * in turn. The fields must be set before loadConfiguration, which reads them. The static run is
 * public, so it can also be called with a view the caller already has, and it can limit output to
 * temporary variables.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule;

import nl.ixvodex.fews.castor.TransformationModuleComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.ProcessQueue;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationProcess;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.MemoryManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransformationModule implements WorkflowPlugin {
	private static final Logger log = LogManager.getLogger();
	public static final int HASH = 0;

    /**
     * Null until the instance run sets them; loadConfiguration reads both, so it only works after
     * that assignment.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
	private ConfigFile configFile = null;

	/**
	 * A null data store, descriptor, module instance or ensemble throws IllegalArgumentException,
	 * while a null config file throws a plain Exception naming the module instance. The view is
	 * created for the given ensemble, and when the run time asks for archive data the view
	 * downloads external data synchronously.
	 */
	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception {
		if (dataStore == null) {
			throw new IllegalArgumentException("datastore is null.");
		}
		if (taskRunDescriptor == null) {
			throw new IllegalArgumentException("taskRunDescriptor is null.");
		}
		if (moduleInstanceDescriptor == null) {
			throw new IllegalArgumentException("moduleInstanceDescriptor is null.");
		}
		if (ensemble == null) {
			throw new IllegalArgumentException("ensemble is null.");
		}
		if (configFile == null) {
			throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);
		}

        // These assignments must come before loadConfiguration, which unmarshals through both
        // fields.
        this.taskRunDescriptor = taskRunDescriptor;
        this.configFile = configFile;
        TransformationModuleComplexType transformationModuleComplexType = loadConfiguration();

		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		if (taskRunDescriptor.getRunTime().isDownloadDatafromArchive()) {
			timeSeriesView.setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode.SYNCHRONOUS_DOWNLOAD);
		}

		// Passing false means the variable storage does not limit output to temporary variables.
		run(dataStore, timeSeriesView, taskRunDescriptor, transformationModuleComplexType, false, this.configFile);
	}

	/**
	 * Only the data store is checked for null here; the view and the configuration are used right
	 * away, so callers must pass both non-null.
	 */
	public static void run(DataStore dataStore, TimeSeriesView timeSeriesView, TaskRunDescriptor taskRunDescriptor, TransformationModuleComplexType transformatioModuleComplexType, boolean onlyWorkOnTemporaryVariables, ConfigFile configFile) throws Exception {
		if (dataStore == null) {
			throw new IllegalArgumentException("datastore is null.");
		}

		// The view is configured before the queue and storage are built, because every process
		// reads and writes through this one view.
		timeSeriesView.setPreservePersistentFlagsAndComments(true);
		timeSeriesView.setLogWarningWhenOverwritingNonMissingWithMissing(true);
		timeSeriesView.setExternalCommentsVisible(true);
		// PERIOD for irregular time series gets lengthened instead of left shifted
		timeSeriesView.setExtendIrregularTimeStepPeriod(true);

		// don't remove deleted values
		timeSeriesView.setRemoveDeletedOnRead(false);

		// processing preserves manual edits only if also preservePersistentValues.
		timeSeriesView.setPreservePersistentValues(transformatioModuleComplexType.getPreserveManualEdits());

		// if the values are completed as part of the processing loop and the
		// is being stopped, preserve existing value(s)
		timeSeriesView.setPreserveExistingValueWhenOverwrittenWithCompletedMissing(!transformatioModuleComplexType.getPreserveManualEdits());

		// The queue gets the view's default ensemble rather than an ensemble passed in by the
		// caller.
		ProcessQueue processQueue = createProcessQueue(dataStore, taskRunDescriptor, transformatioModuleComplexType, timeSeriesView.getDefaultEnsemble());

		if (log.isDebugEnabled()) {
	        log.debug("Start creation of the variable storage");
	    }
		// A single storage is handed to every process in the loop, so all processes work on the
		// same variables object.
		VariableStorage variableStorage = new VariableStorage(transformatioModuleComplexType.getVariable(), timeSeriesView, dataStore, configFile);
		variableStorage.setOutputOnlyTemporary(onlyWorkOnTemporaryVariables);

		TransformationProcess transformationProcess = null;
		while (processQueue.hasNext()) {	// be aware that this loop is stopped on exception
           if (log.isDebugEnabled()) {
	           log.debug("Memory usage " + ByteSize.toString(MemoryManager.getUsedMemoryAfterLastGC()));
	       }
	       try {
	           transformationProcess = processQueue.getNext();
	           // A null entry from the queue is skipped and the loop goes back to hasNext.
	           if(transformationProcess == null) {
	               continue;
	           }
	           transformationProcess.setVariableStorage(variableStorage);

	           // TaskRunDescriptor.NONE is compared by identity; for it no running process id is
	           // recorded.
	           if (taskRunDescriptor != TaskRunDescriptor.NONE) {
                  // set Running Transformation Id
                  taskRunDescriptor.getRunTime().setRunningTransformationProcessId(transformationProcess.getTransformationId());
	           }

	           transformationProcess.run();
	       }
	       catch (Exception e) {
            // The first failure ends the whole run. The message carries the id of the last process
            // taken from the queue, or null if none was taken yet.
            throw new Exception("Exception occurred in transformation with id '" + (transformationProcess != null ? transformationProcess.getTransformationId() : null) + "' " + e.getMessage(), e);
	       }
	    }
	}
    /**
     * Builds the queue and logs its process count at debug level; which processes it holds and in
     * what order is decided inside ProcessQueue.
     */
    private static ProcessQueue createProcessQueue(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, TransformationModuleComplexType transformationModuleComplexType, Ensemble ensemble)
        throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Start creation of the process queue ");
        }
        ProcessQueue processQueue = new ProcessQueue(dataStore, transformationModuleComplexType, taskRunDescriptor, ensemble);
        if (log.isDebugEnabled()) {
            log.debug("Process queue is successfully created with " + processQueue.getNumberOfProcesses() + " processes, start processing");
        }
        if (log.isDebugEnabled()) {
            log.debug("Process queue is created, queue contains:" + processQueue.getNumberOfProcesses() + " processes");
        }
        return processQueue;
    }

	/**
	 * Unmarshals the configuration XML into the castor type for the current task run, using the
	 * configFile and taskRunDescriptor fields set by the instance run.
	 */
	private TransformationModuleComplexType loadConfiguration() throws Exception {
	    TransformationModuleComplexType transformatioModuleComplexType;
		if (log.isDebugEnabled()) {
            log.debug("Starting unmarshalling of configuration xml");
        }

	    transformatioModuleComplexType = (TransformationModuleComplexType) configFile.unmarshal(TransformationModuleComplexType.class,taskRunDescriptor);
        if (log.isDebugEnabled()) {
            log.debug("Configuration xml is successfully loaded");
        }
		return transformatioModuleComplexType;
	}

}
