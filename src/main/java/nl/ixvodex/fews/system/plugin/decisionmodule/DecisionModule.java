/*
 * Workflow plugin entry point that turns the decision module configuration into a
 * DecisionEvaluation and runs it. run validates its arguments, stores the task run and config file
 * in fields, unmarshals the configuration and builds a DecisionVariableStorage for the module's
 * variables. createDecisionEvaluation then builds, in this order, a Barriers object from each
 * referenced barriers file, the rules, the decision trees on top of those rules and finally the
 * evaluation. The load methods and createBarriers read the stored fields, so they work only after
 * run has set them, and each call of run overwrites them.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule;

import nl.ixvodex.fews.castor.BarriersComplexType;
import nl.ixvodex.fews.castor.DecisionModuleComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.barrier.Barriers;
import nl.ixvodex.fews.system.plugin.decisionmodule.decision.DecisionTrees;
import nl.ixvodex.fews.system.plugin.decisionmodule.rules.DecisionModuleRules;
import nl.ixvodex.fews.system.plugin.decisionmodule.utils.DecisionModuleUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class DecisionModule implements WorkflowPlugin {
    private static final Logger log = LogManager.getLogger();

    /**
     * Set at the start of run and used as the context when unmarshalling both the module and the
     * barriers configuration.
     */
    private TaskRunDescriptor taskRunDescriptor;
    /**
     * Set at the start of run; it is also handed to every barrier's variable storage.
     */
    private ConfigFile decisionModuleConfigFile;

    @Override
    public void run(
            final DataStore originalDataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble) throws Exception {
        // the module instance's active config file, as the other built modules take it (null when there is none)
        final ConfigFile configFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
        if (originalDataStore == null) throw new IllegalArgumentException("datastore is null.");
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor is null.");
        if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceDescriptor is null.");
        if (ensemble == null) throw new IllegalArgumentException("ensemble is null.");
        // A module instance with no active config file stops the run with a plain Exception, not a
        // WorkflowPluginException.
        if (configFile == null) throw new Exception("Could not get configuration for " + moduleInstanceDescriptor);

        // These fields must be set before loadDecisionModuleConfiguration and createBarriers are
        // called, because both read them.
        this.taskRunDescriptor = taskRunDescriptor;
        this.decisionModuleConfigFile = configFile;

        DecisionModuleComplexType decisionModuleComplexType = null;
        decisionModuleComplexType = loadDecisionModuleConfiguration();
        // Creates a time series view for this task run, module instance and ensemble and turns on
        // extending of irregular time step periods on it.
        originalDataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble).setExtendIrregularTimeStepPeriod(true);

        // The module's own variables; this one storage is used by the evaluation for seeding,
        // reading and writing.
        DecisionVariableStorage variableStorage = new DecisionVariableStorage(decisionModuleComplexType.getVariable(),
                originalDataStore,
                taskRunDescriptor,
                moduleInstanceDescriptor,
                ensemble, configFile);

        DecisionEvaluation decisionEvaluation = createDecisionEvaluation(originalDataStore, taskRunDescriptor, decisionModuleComplexType, configFile, moduleInstanceDescriptor, ensemble, variableStorage);

        // Only a WorkflowPluginException is rewrapped with the module prefix and its message;
        // other exceptions leave run unchanged.
        try {
            decisionEvaluation.runDecisionEvaluation();
        } catch (WorkflowPluginException e) {
            throw new WorkflowPluginException("Error in DecisionModule: running ConditionalWorkflow \n"+ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Builds the barriers first, then the rules, then the trees, which take the rules as input.
     * The evaluation receives the trees, the barriers and the module's variable storage. A
     * DataStoreException while creating the rules is rethrown as a WorkflowPluginException that
     * names the config file.
     */
    private DecisionEvaluation createDecisionEvaluation(final DataStore originalDataStore,
                                                        final TaskRunDescriptor taskRunDescriptor,
                                                        final DecisionModuleComplexType decisionModuleComplexType,
                                                        final ConfigFile configFile,
                                                        final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                        final Ensemble ensemble,
                                                        final DecisionVariableStorage decisionVariableStorage) throws Exception {
        Barriers[] barriers = createBarriers(originalDataStore,
                taskRunDescriptor,
                moduleInstanceDescriptor,
                ensemble,
                decisionModuleComplexType.getBarrierConfiguration());

        DecisionModuleRules decisionModuleRules;
        try {
            decisionModuleRules = DecisionModuleRules.createFromCastor(decisionModuleComplexType,
                    configFile,
                    originalDataStore,
                    taskRunDescriptor,
                    moduleInstanceDescriptor,
                    ensemble);
        } catch (DataStoreException ex) {
            throw new WorkflowPluginException("DecisionModule: problem creating rules: "+ExceptionUtils.getMessage(ex) + "\n" + configFile, ex);
        }

        DecisionTrees decisionTrees = DecisionTrees.createFromCastor(decisionModuleComplexType, configFile, decisionModuleRules);

        if (log.isDebugEnabled()) {
            log.debug("Start creation of the decision evaluation");
        }

        DecisionEvaluation decisionEvaluation = new DecisionEvaluation(originalDataStore,
                decisionModuleComplexType.getDecisionEvaluation(),
                taskRunDescriptor,
                decisionTrees,
                barriers,
                decisionVariableStorage,
                ensemble);
        return decisionEvaluation;
    }

    /**
     * Builds one Barriers per id, in the same order as barrierFileIds, so an empty id array gives
     * an empty result. Each id is resolved to a config file, unmarshalled, given its own variable
     * storage built from the barrier file's variables, and converted with createFromCastor. The
     * first failure stops the loop, and the error messages list all configured ids, not only the
     * one that failed.
     */
    private Barriers[] createBarriers(final DataStore originalDataStore,
                                      final TaskRunDescriptor taskRunDescriptor,
                                      final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                      final Ensemble ensemble,
                                      final String[] barrierFileIds) throws Exception {

        Barriers[] barriers = new Barriers[barrierFileIds.length];

        int index = 0;

        for (int i = 0, barrierFileIdsLength = barrierFileIds.length; i < barrierFileIdsLength; ++i) {
            String barrierFileId = barrierFileIds[i];
            ConfigFile barriersConfigFile = null;
            try {
                barriersConfigFile = DecisionModuleUtils.getBarriersConfigFile(originalDataStore, taskRunDescriptor, moduleInstanceDescriptor, barrierFileId);
            } catch (WorkflowPluginException e) {
                throw new WorkflowPluginException("Barriers config file " + TextUtils.join(barrierFileIds, ",") + " error: " + e.getMessage(), e);
            }
            // A lookup that returns null instead of throwing is treated as an error too.
            if (barriersConfigFile == null)
                throw new WorkflowPluginException("Barriers config file not found " + TextUtils.join(barrierFileIds,','));


            BarriersComplexType barriersComplexType = null;
            try {
                barriersComplexType = loadBarriersConfiguration(barriersConfigFile);
            } catch (DataStoreException ex) {
                throw new WorkflowPluginException("DecisionModule: problem loading Barriers config: "+ExceptionUtils.getMessage(ex)+ "\n" + TextUtils.join(barrierFileIds,','), ex);
            }

            if (log.isDebugEnabled()) {
                log.debug("Start creation of the variable storage for barriers");
            }

            DecisionVariableStorage barriersVariableStorage = null;
            try {
                // The storage gets the decision module's config file, not the barriers file, so a
                // null or empty id list passed to its readTimeSeriesArrays is reported against the
                // module config. A duplicate variable id in the barriers file raises a
                // WorkflowPluginException in this constructor, which is not caught here and
                // propagates unchanged.
                barriersVariableStorage = new DecisionVariableStorage(barriersComplexType.getVariable(),
                        originalDataStore,
                        taskRunDescriptor,
                        moduleInstanceDescriptor,
                        ensemble, decisionModuleConfigFile);
            } catch (ValidationException ex) {
                throw new WorkflowPluginException("DecisionModule: problem validating Barrier variables: "+ExceptionUtils.getMessage(ex)+ "\n" + TextUtils.join(barrierFileIds, ", "), ex);
            } catch (DataStoreException ex) {
                throw new WorkflowPluginException("DecisionModule: problem reading Barrier variables: "+ExceptionUtils.getMessage(ex)+ "\n" + TextUtils.join(barrierFileIds, ", "), ex);
            }

            barriers[index] = Barriers.createFromCastor(barriersComplexType, barriersConfigFile, barriersVariableStorage);
            ++index;
        }

        return barriers;
    }

    /**
     * Reads the decisionModuleConfigFile and taskRunDescriptor fields, so it works only after run
     * has set them.
     */
    private DecisionModuleComplexType loadDecisionModuleConfiguration() throws DataStoreException {
        if (log.isDebugEnabled()) {
            log.debug("Starting unmarshalling of decisionModule configuration xml");
        }
        DecisionModuleComplexType moduleComplexType = decisionModuleConfigFile.unmarshal(DecisionModuleComplexType.class, taskRunDescriptor);
        if (log.isDebugEnabled()) {
            log.debug("Configuration of decisionModule xml is successfully loaded");
        }
        return moduleComplexType;
    }

    /**
     * Unmarshals the given barriers file with the taskRunDescriptor field as context.
     */
    private BarriersComplexType loadBarriersConfiguration(ConfigFile barriersConfigFile) throws DataStoreException {
        if (log.isDebugEnabled()) {
            log.debug("Starting unmarshalling of barriers configuration xml");
        }
        BarriersComplexType barriersComplexType = barriersConfigFile.unmarshal(BarriersComplexType.class, taskRunDescriptor);
        if (log.isDebugEnabled()) {
            log.debug("Configuration of barriers xml is successfully loaded");
        }
        return barriersComplexType;
    }
}
