/*
 * Runs a configured sub workflow once per time period found by scanning trigger time series. run
 * reads the plugin configuration and builds the sub workflow. It then asks each trigger option for
 * periods: a value trigger collects stretches where reliable values pass a threshold, and a step
 * value trigger picks the maximum or minimum in each fixed-length window, with each hit widened by
 * a relative run window. Periods from all triggers are merged where they share time, and the
 * workflow runs once per merged period. Unless the full run period is forced, each run first
 * rewrites the shared task run time, setting time zero to the period end and overruling the state
 * selection with a cold state selection.
 */
package nl.ixvodex.fews.system.plugin.workflowlooprunner;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.RunPeriodOptionsComplexType;
import nl.ixvodex.fews.castor.StepValueTriggerComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TriggerOptionsComplexType;
import nl.ixvodex.fews.castor.ValueTriggerComplexType;
import nl.ixvodex.fews.castor.WorkflowLoopRunnerComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Runs a sub workflow once for each run period found by the configured triggers.
 */
public class WorkflowLoopRunner extends DeprecatedAbstractWorkflowPlugin implements WorkflowPlugin {
    private static final Logger log = LogManager.getLogger();

    /**
     * Created in run for this task, module instance and ensemble; readTimeSeriesArray reads
     * through it, so trigger periods can only be computed after it is set.
     */
    private TimeSeriesView timeSeriesView;

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception {
        // Without a config file there is nothing to unmarshal, so the plugin fails before logging
        // or initialising anything.
        if (configFile == null)
            throw new WorkflowPluginException("Could not get configuration for " + moduleInstanceDescriptor);
        if (log.isDebugEnabled()) log.debug("Workflow loop runner started for ensemble " + ensemble);
        // init plugin
        init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, configFile);
        final WorkflowLoopRunnerComplexType pluginConfig = (WorkflowLoopRunnerComplexType) configFile.unmarshal(WorkflowLoopRunnerComplexType.class, taskRunDescriptor);
        // create workflow
        final TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();

        // Stays false when runPeriodOptions or its alwaysFullPeriod setting is absent; when true,
        // time zero and state selection are left untouched for every loop run.
        boolean alwaysUseFullRunPeriod = false;
        final RunPeriodOptionsComplexType runPeriodOptions = pluginConfig.getRunPeriodOptions();
        if (null != runPeriodOptions && runPeriodOptions.hasAlwaysFullPeriod())  {
            alwaysUseFullRunPeriod = runPeriodOptions.getAlwaysFullPeriod();
        }

        final RegionConfig regionConfig = taskRunTime.getRegionConfig();
        // The main-only ensemble is passed on as no ensemble selection; any other ensemble is
        // converted with toSelection.
        final EnsembleSelection ensembleSelection = ensemble == Ensemble.ONLY_MAIN ? EnsembleSelection.NONE : ensemble.toSelection();
        final ActiveConfigFiles configFiles = taskRunTime.getActiveConfigFiles();
        final WorkflowDescriptor parentWorkflowDescriptor = taskRunTime.getWorkflowDescriptor();
        final WorkflowFactory workflowFactory = new WorkflowFactory(parentWorkflowDescriptor, regionConfig, ensembleSelection, null, Properties.NONE,
                taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getProperties(), configFiles.getActiveWorkflowFiles(), configFiles.getActiveModuleConfigFiles(), taskRunTime.getTaskProperties());
        // The sub workflow is looked up among the active workflow files by the configured
        // workflowId; the message covers the case where no file has that id.
        final Workflow workflow = workflowFactory.createSubWorkflow(ObjectUtils.requireNonNull(configFiles.getActiveWorkflowFiles().get(pluginConfig.getWorkflowId()), configFile.message("Workflow xml config file id %s does not exist.", pluginConfig.getWorkflowId())), false);
        timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor,moduleInstanceDescriptor,ensemble);
        //find the periods for which to run the workflow
        ArrayList<Period> runPeriods = new ArrayList<Period>();
        // Each option contributes through one trigger: if both triggers are set only the value
        // trigger is used, and an option with neither adds nothing.
        for (TriggerOptionsComplexType option : pluginConfig.getTriggerOptions()) {
            if (option.getValueTrigger() != null) {
                runPeriods.addAll(getRunPeriods(option.getValueTrigger()));
            } else  if (option.getStepValueTrigger() != null){
                runPeriods.addAll(getRunPeriods(option.getStepValueTrigger()));
            }
        }
        // With no periods the workflow is not run at all; the plugin logs a warning and returns
        // normally.
        if (runPeriods.size() == 0) {
            log.warn("No run periods found for WorkflowRepeater of module instance descriptor: " + moduleInstanceDescriptor.getId());
            return;
        }

        // Each trigger already merged its own periods, so this second merge joins overlaps between
        // periods from different triggers.
        runPeriods = mergeOverlappingRunPeriods(runPeriods);
        final StateSelection stateSelection = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
        // With no state selection the earliest state time is Long.MIN_VALUE, so no period start
        // can be below it and every loop run takes the relative branch below.
        final long earliestStateTime = stateSelection == StateSelection.NONE ? Long.MIN_VALUE : stateSelection.getEarliestStateTime(taskRunDescriptor.getTime0());

        //run the workflow the found number of times
        for (Period period : runPeriods) {
            // todo Filter out specific attributes for which a different ColdStateSelection is requested

            try {
                if (!alwaysUseFullRunPeriod) {
                    final ColdStateSelection coldStateSelection;
                    // A period starting before the earliest state time gets a cold state at that
                    // fixed time; otherwise the offset is minus the period duration, e.g. minus 2
                    // days for a 2-day period, with the flag true.
                    if (period.getStartTime() < earliestStateTime) {
                        coldStateSelection = new ColdStateSelection(null, earliestStateTime, false);
                    } else {
                        coldStateSelection = new ColdStateSelection(null, -period.getDuration(), true);
                    }
                    // taskRunTime is shared by all iterations, so each run overwrites the previous
                    // time zero and state selection with values for its own period.
                    taskRunTime.setTime0(period.getEndTime());
                    taskRunTime.setStateSelectionOverruledByWorkflowLoopRunner(coldStateSelection);
                }
                // Runs happen one after another in merged-period order; a WorkflowException is
                // wrapped and ends the loop, so later periods are not run.
                workflow.run(dataStore, taskRunDescriptor);
            } catch (WorkflowException e) {
                throw new WorkflowPluginException(e);
            }
        }
    }

    /**
     * Picks one candidate time per step window of the trigger series, the maximum or minimum
     * reliable-or-doubtful value per the step value option, turns each into a period with the
     * relative run window and merges overlaps.
     */
    private ArrayList<Period> getRunPeriods(StepValueTriggerComplexType stepValueTrigger) throws Exception {
        TimeSeriesArray tsArray = readTimeSeriesArray(stepValueTrigger.getTimeSeriesSet());
        final TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(
                stepValueTrigger.getStepSize(), getRegionConfig().getTimeSteps(), TimeZoneUtils.GMT, getConfigFile());

        long timeStepMillis = 0L;
        // A regular step gives fixed-length windows; an irregular one falls back to the whole
        // series duration, giving a single window from the first value to the one at start plus
        // that duration.
        if (timeStep.isRegular()) {
            timeStepMillis = timeStep.getStepMillis();
        } else {
            // log that timeStep is irregular
            log.warn("Irregular timestep defined for StepValue trigger in ModuleInstance: " + getModuleInstanceDescriptor().getId());
            timeStepMillis = tsArray.getPeriod().getDuration();
        }

        final RelativePeriod relativeRunPeriod = CastorUtils.createRelativePeriodFromCastor(
                stepValueTrigger.getRelativeRunWindow(), "relativeRunWindow",getConfigFile());

        ArrayList<Period> tempRunPeriods = new ArrayList<Period>();

        int index = tsArray.indexOfTime(tsArray.getStartTime() + timeStepMillis);

        // Windows share their boundary value, since the next one starts at the previous end index.
        // Example: hourly values with a 6 hour step give windows 0..6, then 6..12. The loop stops
        // once the next end index is not after the start or not below the series size.
        for (int i = 0; i < index && index < tsArray.size(); i = index, index = tsArray.indexOfTime(tsArray.getTime(i) +timeStepMillis)) {
            int candidateIndex = -1;
            switch(stepValueTrigger.getStepValueOption().getType()) {
                case 0: // MAXIMUM
                    // The count index - i + 1 includes both boundaries; for window 0..6 that is 7
                    // values.
                    candidateIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(tsArray, i, index - i + 1);
                    break;
                case 1: // MINIMUM
                    candidateIndex = TimeSeriesUtils.indexOfMinReliableOrDoubtful(tsArray, i, index - i + 1);
                    break;
            }
            // An option type other than 0 or 1 leaves candidateIndex at -1; any negative result
            // adds no period.
            if( candidateIndex > -1) {
                tempRunPeriods.add(relativeRunPeriod.getPeriod(tsArray.getTime(candidateIndex)));
            }
        }

        tempRunPeriods = mergeOverlappingRunPeriods(tempRunPeriods);

        return tempRunPeriods;
    }

    /**
     * Collects each run of consecutive matching reliable values, from its first to its last
     * matching time, shifts both ends by the relative run window and merges overlaps.
     */
    private ArrayList<Period> getRunPeriods(ValueTriggerComplexType valueTrigger) throws Exception {
        TimeSeriesArray tsArray = readTimeSeriesArray(valueTrigger.getTimeSeriesSet());
        final float triggerValue = valueTrigger.getValue();

        final RelativePeriod relativeRunPeriod = CastorUtils.createRelativePeriodFromCastor(valueTrigger.getRelativeRunWindow(), "relativeRunWindow", getConfigFile());

        ArrayList<Period> tempRunPeriods = new ArrayList<Period>();

        boolean isTriggerValue;
        int startIndex = -1;
        int endIndex = -1;

        for (int i = 0; i < tsArray.size(); i++) {
            // Unreliable values neither extend nor close a run, so matches on both sides of an
            // unreliable value form one period.
            if ( tsArray.isValueReliable(i)){
                isTriggerValue = false;
                // An option type other than 0 or 1 leaves isTriggerValue false, so every reliable
                // value closes the current run.
                switch (valueTrigger.getValueOption().getType()) {
                    case 0 : //greater than or equal to the trigger value
                        isTriggerValue = tsArray.getValue(i) >= triggerValue;
                        break;
                    case 1 : //smaller than or equal to the trigger value
                        isTriggerValue = tsArray.getValue(i) <= triggerValue;
                        break;
                }
                if (isTriggerValue) {
                    if (startIndex < 0) {
                        startIndex = i;
                    }
                    endIndex = i;
                } else {
                    // Example: reliable values 1, 5, 6, 2 with trigger 4 and option 0 match at
                    // positions 1 and 2; position 3 closes the run, giving time(1) plus the
                    // relative start to time(2) plus the relative end.
                    if (startIndex >= 0) {
                        Period runPeriod = new Period(tsArray.getTime(startIndex), tsArray.getTime(endIndex));
                        runPeriod = new Period(runPeriod.getStartTime() + relativeRunPeriod.getRelativeStartTime(), runPeriod.getEndTime() + relativeRunPeriod.getRelativeEndTime());
                        tempRunPeriods.add(runPeriod);
                    }
                    startIndex = -1;
                    endIndex = -1;
                }
            }
        }
        // A run still open after the last value, as when the series ends above the threshold, is
        // closed here at its last matching time.
        if (startIndex >= 0) {
            // add last needed run period
            Period runPeriod = new Period(tsArray.getTime(startIndex), tsArray.getTime(endIndex));
            runPeriod = new Period(runPeriod.getStartTime() + relativeRunPeriod.getRelativeStartTime(), runPeriod.getEndTime() + relativeRunPeriod.getRelativeEndTime());
            tempRunPeriods.add(runPeriod);
        }
        tempRunPeriods = mergeOverlappingRunPeriods(tempRunPeriods);
        return tempRunPeriods;
    }

    /**
     * Requires exactly one array; zero or several, validation errors and data store errors all
     * surface as WorkflowPluginException, while other exceptions pass through unchanged.
     */
    private TimeSeriesArray readTimeSeriesArray(TimeSeriesSetComplexType tsSetXml) throws Exception{
        try{
            final TimeSeriesSet tsSetInfo = TimeSeriesSet.createFromCastor(tsSetXml, getTaskRunDescriptor(), getConfigFile());
            TimeSeriesArrays tsArrays = readTimeSeriesArrays(tsSetInfo, timeSeriesView, false );
            if (tsArrays.size() == 0) {
                throw new WorkflowPluginException("No timeseries arrays returned for timeSeriesSet: " + tsSetXml);
            }
            if (tsArrays.size() > 1) {
                throw new WorkflowPluginException(String.format("Single timeseries expected found %1$s for timeSeriesSet %2$s ", tsArrays.size(), tsSetInfo));
            }
            return tsArrays.get(0);
        } catch (ValidationException e) {
            throw new WorkflowPluginException(e);
        } catch (DataStoreException e) {
            throw new WorkflowPluginException(e);
        }
    }

    /**
     * Lists of fewer than two periods are returned as they are; otherwise a new list is built from
     * the periods in order.
     */
    private ArrayList<Period> mergeOverlappingRunPeriods(ArrayList<Period> tempRunPeriods) {
        if (tempRunPeriods.size() < 2) {
            return tempRunPeriods;
        }
        ArrayList<Period> mergedPeriods = new ArrayList<Period>();
        for (Period newPeriod : tempRunPeriods) {
            boolean found = false;
            ArrayList<Period> toRemovePeriods = new ArrayList<Period>();
            for (Period existingPeriod : mergedPeriods) {
                // An exact duplicate of a period already kept stops the scan and is not added
                // again.
                found = newPeriod.equals(existingPeriod);
                if (found) {
                    break;
                }
                // Each kept period sharing time with the incoming one, as isAnyTimeCommon reports,
                // is joined into it, so the incoming period grows as the scan goes on.
                if (existingPeriod.isAnyTimeCommon(newPeriod)) {
                    newPeriod = newPeriod.join(existingPeriod);
                    toRemovePeriods.add(existingPeriod);
                }
            }
            // Removal waits until the scan ends, because removing from mergedPeriods while
            // iterating it would throw ConcurrentModificationException.
            if (toRemovePeriods.size() > 0) {
                mergedPeriods.removeAll(toRemovePeriods);
            }
            // The joined period replaces the ones it absorbed and is appended at the end.
            if (!found) {
                mergedPeriods.add(newPeriod);
            }
        }
        return mergedPeriods;
    }
}
