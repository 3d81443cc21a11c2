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
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The TransformationModule is a generic facility for the execution of user-defined transformations
 * on time series data.<br>
 * <br>
 * A transformation consists of the following steps:<br>
 * <ol>
 * <li>Select a set of time series data using filters on location id, parameter type id, parameter
 * id etc.</li>
 * <li>Generate the required transformation table</li>
 * <li>Execute the mathematical operations on numerical values from the transformation table</li>
 * <li>Put the results back in the database</li>
 * </ol>
 */

public class TransformationModule implements WorkflowPlugin {

    private static final Logger log = LogManager.getLogger();
    /**
     * Both fields are overwritten on every run call, and loadConfiguration reads them rather than
     * taking parameters. One instance therefore carries state from its most recent run.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    private ConfigFile configFile = null;

    public TransformationModule() {
    }

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile)
            throws Exception {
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
        // A missing config file raises a checked Exception naming the module instance, unlike the
        // IllegalArgumentException thrown for the other null arguments.
        if (configFile == null) {
            throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);
        }
        // These must be assigned before loadConfiguration, which unmarshals using these fields.
        this.taskRunDescriptor = taskRunDescriptor;
        this.configFile = configFile;

        // load the configuration
        TransformationModuleComplexType transformationModuleComplexType = loadConfiguration();

        // Create a timeseries view from the datastore
        final TimeSeriesView view = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor,
                ensemble);
        // Synchronous external download is switched on only when the run asks to download data
        // from the archive. Otherwise the view keeps its default mode.
        if (taskRunDescriptor.getRunTime().isDownloadDatafromArchive())
            view.setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode.SYNCHRONOUS_DOWNLOAD);
        run(dataStore, view, taskRunDescriptor, transformationModuleComplexType, false, this.configFile);
    }

    /**
     * Static entry point that needs no module instance. Only dataStore is checked for null. The
     * view and the configuration object are dereferenced directly, so null there fails with a
     * NullPointerException. outputOnlyTemporary is passed through to the variable storage.
     */
    public static void run(DataStore dataStore, TimeSeriesView view, TaskRunDescriptor taskRunDescriptor,
                           TransformationModuleComplexType transformationModuleComplexType, boolean outputOnlyTemporary,
                           ConfigFile configFile) throws Exception {
        if (dataStore == null) {
            throw new IllegalArgumentException("datastore is null.");
        }

        // Configure how the view reads and writes the time series data
        view.setPreservePersistentFlags(true);
        view.setPreservePersistentComments(true);
        view.setLogWarningWhenOverwritingNonMissingWithMissing(true);
        view.setExternalCommentsVisible(true);
        view.setExtendIrregularTimeStepPeriod(true);
        // Deleted values stay visible when reading, instead of being filtered out.
        view.setRemoveDeletedOnRead(false);
        // These two settings are complementary. With preserveManualEdits on, persistent values are
        // kept. With it off, an existing value is kept instead when it would be overwritten by a
        // completed missing value.
        view.setPreservePersistentValues(transformationModuleComplexType.getPreserveManualEdits());
        view.setPreserveExistingValueWhenOverwrittenWithCompletedMissing(
                !transformationModuleComplexType.getPreserveManualEdits());

        // Create the transformation queue. In this queue all tasks are registered and the transformation
        // process is kicked off
        ProcessQueue processQueue = createProcessQueue(dataStore, taskRunDescriptor,
                transformationModuleComplexType, view.getDefaultEnsemble(), configFile);

        if (log.isDebugEnabled()) {
            log.debug("Start creation of the variable storage");
        }
        // All variables are stored in a variable storage.
        final VariableStorage variableStorage = new VariableStorage(
                transformationModuleComplexType.getVariable(), view, dataStore, configFile);
        // Applied before any process runs, so every transformation in the queue writes under the
        // same temporary-output setting.
        variableStorage.setOutputOnlyTemporary(outputOnlyTemporary);

        // get all transformation processes from the process queue and run them one by one.

        TransformationProcess transformationProcess = null;

        while (processQueue.hasNext()) {
            // Memory is logged before each process so growth between transformations can be traced
            // in the debug log.
            log.debug("Memory usage %s", ByteSize.toStringLazy(MemoryManager.getUsedMemoryAfterLastGC()));
            try {
                // Stop when the running thread has been interrupted.
                ThreadUtils.checkInterrupted();

                // get the next transformation process from the queue.
                transformationProcess = processQueue.getNext();
                // getNext may return null even though hasNext was true. Such entries are skipped,
                // and the loop does not end on them.
                if (transformationProcess == null) {
                    continue;
                }
                transformationProcess.setVariableStorage(variableStorage);
                // NONE is compared by identity. The sentinel descriptor is never told which
                // transformation is running.
                if (taskRunDescriptor != TaskRunDescriptor.NONE)
                {
                    taskRunDescriptor.getRunTime().setRunningTransformationProcessId(
                            transformationProcess.getTransformationId());
                }
                // Processes run strictly one after another in queue order, sharing the same
                // variable storage.
                transformationProcess.run();
            } catch (Exception e) {
                // The first failure, including an interruption from checkInterrupted, ends the
                // loop and no later process runs. The id in the message is null only when no
                // process has been fetched yet.
                throw new Exception("Exception occurred in transformation with id '" +
                                    (transformationProcess != null ? transformationProcess.getTransformationId() : null)
                                    + "' " + e.getMessage(), e);
            }
        }
    }

    /**
     * Creates a process queue from the configuration. All processes are registered in the queue.
     */
    private static ProcessQueue createProcessQueue(final DataStore dataStore,
                                                   TaskRunDescriptor taskRunDescriptor,
                                                   TransformationModuleComplexType transformationModuleComplexType, Ensemble defaultEnsemble,
                                                   ConfigFile configFile) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Start creation of the process queue ");
        }
        // The ProcessQueue constructor registers all processes from the configuration. Any
        // configuration error surfaces here, before the variable storage is built.
        final ProcessQueue processQueue = new ProcessQueue(dataStore, transformationModuleComplexType,
                taskRunDescriptor, defaultEnsemble, configFile);

        if (log.isDebugEnabled()) {
            log.debug("Process queue is successfully created with " + processQueue.getNumberOfProcesses()
                      + " processes, start processing");
        }
        if (log.isDebugEnabled()) {
            log.debug(
                    "Process queue is created, queue contains:" + processQueue.getNumberOfProcesses() + " processes");
        }
        return processQueue;
    }

    /**
     * Unmarshal the configuration xml
     */
    private TransformationModuleComplexType loadConfiguration() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Starting unmarshalling of configuration xml");
        }
        // The task run descriptor is passed to unmarshal along with the target class.
        final TransformationModuleComplexType configurationFileComplexType =
                (TransformationModuleComplexType) configFile.unmarshal(TransformationModuleComplexType.class, taskRunDescriptor);
        if (log.isDebugEnabled()) {
            log.debug("Configuration xml is successfully loaded");
        }
        return configurationFileComplexType;
    }
}
