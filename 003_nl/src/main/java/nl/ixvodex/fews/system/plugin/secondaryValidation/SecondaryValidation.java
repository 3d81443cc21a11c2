/*
 * Runs a secondary validation task inside one storage transaction. It checks its arguments,
 * unmarshals the configuration, and builds a variable storage and a queue of validation processes
 * from it. Each process in the queue is validated in turn, and the first failure message any of
 * them reports is kept. When the queue is empty, the transaction is committed if the queue asks
 * for flag updates and rolled back otherwise. The kept message is then thrown as a
 * WorkflowPluginException, and the finally block rolls back only if an exception escaped before
 * the transaction was closed.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.castor.SecondaryValidationComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.secondaryValidation.process.SecondaryValidationProcess;
import nl.ixvodex.fews.system.plugin.secondaryValidation.process.SecondaryValidatorQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecondaryValidation implements WorkflowPlugin {
    private static final Logger log;

    public SecondaryValidation() {
    }

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble, ConfigFile configFile) throws Exception {
        // The first four arguments are rejected with IllegalArgumentException, but a missing
        // configuration throws a plain Exception naming the module instance.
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
            throw new Exception("No configuration found for " + moduleInstanceDescriptor);
        }
        if (log.isDebugEnabled()) {
            log.debug("Starting unmarshalling of configuration xml.");
        }
        // The cast relies on unmarshal returning an instance of the requested
        // SecondaryValidationComplexType class.
        SecondaryValidationComplexType config = (SecondaryValidationComplexType) configFile.unmarshal(SecondaryValidationComplexType.class, taskRunDescriptor);
        if (log.isDebugEnabled()) {
            log.debug("Configuration xml has been loaded successfully.");
        }

        // The storage has to be created and its transaction started before any process runs,
        // because processes read and write through it.
        SecondaryValidationVariableStorage storage = new SecondaryValidationVariableStorage(config.getVariableDefinition(), dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, configFile);
        storage.startTransaction();
        // first reported validation failure, thrown once the transaction has been closed
        String exceptionMessage = null;
        // Stays true until the loop has finished, so any exception from key lookup, queue
        // construction or a validate call leads to a rollback in finally.
        boolean rollbackOnExit = true;

        try {
            TimeSeriesKeys[] lastUpdaterKeys = storage.determineLastUpdaterPerTimeSeriesGroups(config);
            SecondaryValidatorQueue queue = new SecondaryValidatorQueue(config, storage, lastUpdaterKeys, taskRunDescriptor.getTime0());
            // The queue decides whether flags are written, and the storage is told before the
            // first process runs.
            boolean updateFlags = queue.isUpdateFlags();
            storage.setUpdateFlags(updateFlags);

            while (queue.hasNext()) {
                SecondaryValidationProcess process = queue.getNext();
                process.validate();
                // Only the first non-null message is kept; later processes still run, but their
                // messages are dropped.
                if (exceptionMessage == null) {
                    exceptionMessage = process.getExceptionMessage();
                }
            }

            // Cleared before closing the transaction, so finally never rolls back a transaction
            // that commit or rollback has already handled, even if that call throws.
            rollbackOnExit = false;
            if (updateFlags) {
                storage.commitTransaction();
            }
            else {
                // Without flag updates, everything the processes changed is discarded, and only
                // their messages remain.
                storage.rollbackTransaction();
            }

            // Thrown after the commit, so flags already written stay stored even though the run is
            // reported as failed.
            if (exceptionMessage != null) {
                throw new WorkflowPluginException(exceptionMessage);
            }
        }
        finally {
            if (rollbackOnExit) {
                storage.rollbackTransaction();
            }

        }

    }

    static {
        // A class-level logger, shared by all instances.
        log = LogManager.getLogger();
    }
}
