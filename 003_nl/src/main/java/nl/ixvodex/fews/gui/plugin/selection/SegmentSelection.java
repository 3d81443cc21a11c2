/*
 * Keeps the choices a user makes for topology segment nodes and turns them into TaskProperties for
 * a primary or secondary workflow run. These choices are state selection, time zero, end of run or
 * forecast length, description, what-if scenario, ensemble parts and auto-approve. Most choices
 * are stored in maps keyed by the node a segment delegates to (its state selection, time zero
 * selection or forecast length node), so segments sharing a delegate share the choice. Lookups
 * fall back to the delegate's configured values when nothing is stored; initSegmentNode and
 * resetSegmentNode fill the maps with those values. Changes to the selected segment, state
 * selection and what-if selection are pushed to the launcher's consumers, and warm state
 * selections are moved to the closest warm state time returned by the injected function.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.WhatIfSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction.FunctionType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SecondaryWorkflow;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Real instances come from the public constructor and own a runner and a local run saver, both
 * released in dispose; the NONE stub has neither.
 */
public class SegmentSelection implements Disposable, None {

    private static final Logger log = LogManager.getLogger();

    /**
     * Workflow plug-in activities for which debug loglevel is set.
     */
    private WorkflowPluginActivity[] workflowPluginActivitiesWithDebugLogLevel = null;

    /**
     * Shared placeholder built through the protected constructor, so it has no runner or saver and
     * starts with forecast mode off; isNone tests for it by identity.
     */
    public static final SegmentSelection NONE = new SegmentSelectionStub();

    /**
     * Starts as the NONE node, for which getTimeZeroForNode returns system time and
     * getSelectedState returns no state; the methods that take no node argument act on this field.
     */
    private SegmentNode selectedSegment = SegmentNode.NONE;
    /**
     * When not NONE, createTaskProperties appends the first scenario's name to the run
     * description, and a selection holding a single scenario also supplies that scenario's
     * descriptor.
     */
    private WhatIfSelection whatIfSelection = WhatIfSelection.NONE;

    /**
     * Null in the stub, so callers of getSegmentRunner there get null; setSelectedSegment checks
     * for null before an automatic rerun.
     */
    private final SegmentRunner segmentRunner;
    private final LocalRunSaver localRunSaver;

    private final FewsEnvironment environment;
    /**
     * Null until setEnsembleMemberIndexRanges is called; only non-null ranges are copied into the
     * task properties.
     */
    private IntRange[] ensembleMemberIndexRanges;

    /**
     * True for instances from the public constructor and false for the stub; isInForecastingMode
     * also requires initial sync to be complete and auto calibration to be off.
     */
    private boolean forecastMode = true;

    /**
     * Volatile so that a change made on one thread is seen by isInForecastingMode on another.
     */
    private volatile boolean autoCalibrationMode = false;

    /**
     * Keyed by state selection node; when a node has no entry, getSelectedState falls back to the
     * node's configured default state selection.
     */
    private final Map<SegmentNode, StateSelectionProperties> stateSelectionPropertiesMap = new HashMap<SegmentNode, StateSelectionProperties>();

    /**
     * Keyed by state selection node; an entry here overrides the scenario taken from a single
     * what-if selection when task properties are built.
     */
    private final Map<SegmentNode, WhatIfScenarioDescriptor> whatIfScenarioDescriptorMap = new HashMap<SegmentNode, WhatIfScenarioDescriptor>();
    /**
     * Keyed by the node exactly as passed, not by a delegate; getMaxEnsembleParts reports -1 for a
     * missing entry, which becomes one ensemble part in a run.
     */
    private final Map<SegmentNode, Integer> maxEnsemblePartsMap = new HashMap<SegmentNode, Integer>();
    /**
     * Absolute time zero per time zero selection node, for nodes with a predefined time zero;
     * getTimeZeroForNode checks it before timeZeroShiftMap.
     */
    private final Map<SegmentNode, Long> timeZeroMap = new HashMap<SegmentNode, Long>();
    /**
     * Offset from system time per time zero selection node, for nodes without a predefined time
     * zero; for example a shift of -3600000 gives a time zero one hour before the current system
     * time, moving with the clock.
     */
    private final Map<SegmentNode, Long> timeZeroShiftMap = new HashMap<SegmentNode, Long>();
    /**
     * Latest advise per workflow and statistical function pair; a later save for the same pair
     * replaces the earlier value and its time.
     */
    private final Map<CompoundKey<WorkflowDescriptor, FunctionType>, TimeValuePair> statisticalFunctionAdviseValues =
            new HashMap<>();
    /**
     * Mostly keyed by state selection node, but setDescription(String, SegmentNode) stores under
     * the node exactly as given.
     */
    private final Map<SegmentNode, String> descriptionMap = new HashMap<SegmentNode, String>();
    /**
     * Keyed by forecast length node (or state selection node); each entry holds either a chosen
     * end time, a chosen length or the use-default flag.
     */
    private final Map<SegmentNode, EndOfRunProperties> endOfRunPropertiesMap = new HashMap<SegmentNode, EndOfRunProperties>();
    /**
     * Auto-approve flag per auto-approve checkbox node, filled from configuration on first read by
     * isAutoApproveEnabled and overwritten by setEnableAutoApprove.
     */
    private final Map<SegmentNode, Boolean> showEnableAutoApproveCheckBoxMap = new HashMap<SegmentNode, Boolean>();
    /**
     * Returns the available warm state times for a node; shiftStateSelectionToClosestWarmState
     * calls it for warm state selections. It stays null in the stub.
     */
    private Function<SegmentNode, long[], DataStoreException> warmStatesFunction = null;

    /**
     * Used only for the NONE stub: no runner or saver, an adapter environment, and forecast mode
     * off.
     */
    protected SegmentSelection() {
        forecastMode = false;
        segmentRunner = null;
        localRunSaver = null;
        environment = new FewsEnvironmentAdapter();
    }

    public WorkflowPluginActivity[] getWorkflowPluginActivitiesWithDebugLogLevel() {
        return workflowPluginActivitiesWithDebugLogLevel;
    }

    public void setWorkflowPluginActivitiesWithDebugLogLevel(WorkflowPluginActivity[] workflowPluginActivitiesWithDebugLogLevel) {
        this.workflowPluginActivitiesWithDebugLogLevel = workflowPluginActivitiesWithDebugLogLevel;
    }

    /**
     * Prefers the state selection recorded in the node's current run; otherwise returns the
     * workflow's configured selection, but only when the general adapter configuration does not
     * configure one itself. If the scan throws, the error is logged and the general adapter is
     * treated as not configured, so the workflow's selection can still be returned. Returns NONE
     * when neither source applies.
     */
    public StateSelection getUsedStateSelection(SegmentNode node){
        TaskRunDescriptor currentTaskRunDescriptor = node.getCurrentTaskRunDescriptor();
        // A node without a current run is treated as having no recorded selection, so the method
        // falls through to the configuration checks.
        StateSelection stateSelectionTaskProperties = currentTaskRunDescriptor != null ? currentTaskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection() : StateSelection.NONE;
        if (stateSelectionTaskProperties != StateSelection.NONE) {
            return stateSelectionTaskProperties;
        }
        ModuleConfigQuickScanner moduleConfigQuickScanner = environment.getDataStore().getConfig().getModuleConfigQuickScanner();
        boolean isStateSelectionConfiguredInGeneralAdapter = false;
        try {
            isStateSelectionConfiguredInGeneralAdapter = moduleConfigQuickScanner.isStateSelectionConfiguredInGeneralAdapter(node.getProperties(),node.getWorkflowDescriptor(),node.getModuleInstanceDescriptors(),environment.getRegionConfig());
        } catch (DataStoreException e) {
            String message = String.format("It was not possible to determine if a state selection was configured for node %s",node);
            log.error(message);
            log.error(e);
        }
        if (!isStateSelectionConfiguredInGeneralAdapter && node.getWorkflowDescriptor().getStateSelection() != StateSelection.NONE){
            return node.getWorkflowDescriptor().getStateSelection();
        }
        return  StateSelection.NONE;
    }

    public boolean isAutoCalibrationMode() {
        return autoCalibrationMode;
    }

    public void setAutoCalibrationMode(boolean autoCalibrationMode) {
        this.autoCalibrationMode = autoCalibrationMode;
    }

    /**
     * The period runs from the start derived from the selected state to the end of run. If the
     * start would come after the end, the unbounded ANY_TIME period is returned instead of an
     * inverted one.
     */
    public Period getModifiersDisplayPeriod() {
        long selectedTimeZero = getTimeZeroForNode(selectedSegment);
        long startModifierDisplayPeriod = getStartModifierDisplayPeriod();
        long endModifierDisplayPeriod = getEndModifierDisplayPeriod(selectedTimeZero);
        return startModifierDisplayPeriod > endModifierDisplayPeriod   ? Period.ANY_TIME : new Period(startModifierDisplayPeriod,endModifierDisplayPeriod);
    }

    /**
     * Builds the run settings from the node's stored or configured choices. Long.MIN_VALUE marks
     * an unknown end of run or forecast length throughout. Returns null after showing an error
     * dialog when the state start lies after the end, or when the forecast length falls outside
     * the workflow's minimum and maximum.
     */
    private TaskProperties createTaskProperties(WorkflowDescriptor workflowDescriptor, SegmentNode segmentNode) {

        // Kept in a local because an end of run earlier than time zero moves it further down.
        long selectedTimeZero = getTimeZeroForNode(segmentNode);
        TaskProperties taskProperties = new TaskProperties(workflowDescriptor);
        // This scenario is set first; a descriptor stored for the node's state selection node
        // later replaces it.
        if (whatIfSelection != WhatIfSelection.NONE && whatIfSelection.isSingleWhatIfSelection()){
            taskProperties.setWhatIfScenarioDescriptor(whatIfSelection.getFirst());
        }
        // set poperties
        taskProperties.setProperties(segmentNode.getProperties());

        //set module instances included in run
        taskProperties.setModuleInstanceIdsIncludedInRun(segmentNode.getModuleInstanceDescriptors());
        // set state selection
        StateSelection selectedState = getSelectedState(segmentNode);
        taskProperties.setStateSelection(selectedState != null ? selectedState : StateSelection.NONE);
        // set description
        setDescription(segmentNode, taskProperties, whatIfSelection);
        // set ensembleMemberIndexRanges
        if (ensembleMemberIndexRanges != null) {
            taskProperties.setEnsembleMemberIndexRanges(ensembleMemberIndexRanges);
        }
        // set ensemble parts for ensemble run, 1 otherwise
        int maxEnsembleParts = getMaxEnsembleParts(segmentNode);
        // -1 means no part count was set for this exact node, which gives a single ensemble part.
        taskProperties.setEnsembleParts(maxEnsembleParts == -1 ? 1 : maxEnsembleParts);
        // set forecast length
        final long endOfRun = getEndOfRun(segmentNode);
        // Example: end of run 10:00 with time zero 06:00 gives four hours in milliseconds; an
        // unknown end keeps MIN_VALUE.
        long forecastLength = endOfRun != Long.MIN_VALUE ? endOfRun - selectedTimeZero : Long.MIN_VALUE;

        // an end of run before time zero moves time zero to the end of run
        if (forecastLength < 0 && forecastLength != Long.MIN_VALUE){
            // Example: end of run 04:00 with time zero 06:00 gives -2h, so time zero becomes 04:00
            // and the length becomes 0.
            selectedTimeZero = endOfRun;
            forecastLength = 0;
        }

        // getStartTimeRun gives MIN_VALUE without a cold or warm state, which is never greater
        // than the end. With an unknown length the sum is far below any start time, so the inner
        // check is what keeps that case from being reported.
        if (getStartTimeRun(selectedState, selectedTimeZero) > selectedTimeZero + forecastLength) {
            if (forecastLength != Long.MIN_VALUE) {
                final String errorMessage = "The start time should be earlier than the end time";
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), errorMessage, "ModifiersDisplay", JOptionPane.ERROR_MESSAGE);
                log.error(errorMessage);
                return null;
            }
        }

        // A forecast length is written to the properties only when the forecast length node asks
        // to take it from this display; otherwise none is set here.
        boolean useForecastLengthFromInteractiveForecastDisplay = segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().isUseForecastLengthFromInteractiveForecastDisplay();
        if (forecastLength != Long.MIN_VALUE && useForecastLengthFromInteractiveForecastDisplay){
            long minForecastLength = workflowDescriptor.getMinForecastLength();
            long maxForecastLength = workflowDescriptor.getMaxForecastLength();
            long realForecastedEndTime = selectedTimeZero + forecastLength;
            // Example: with an hourly cardinal step, an end of 10:30 moves back to 10:00 and the
            // length shrinks by 30 minutes before the bounds are checked.
            if (workflowDescriptor.getCardinalTimeStep() != null &&
                    !workflowDescriptor.getCardinalTimeStep().isValidTime(realForecastedEndTime)) {
                forecastLength = workflowDescriptor.getCardinalTimeStep().previousTime(realForecastedEndTime) - selectedTimeZero;
            }
            if (forecastLength < minForecastLength){
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), TextUtils.format("Minimum forecast length is {0}",DateUtils.formatTimeSpanMillis(minForecastLength)), "IFD", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            if (forecastLength > maxForecastLength){
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), TextUtils.format("Maximum forecast length is {0}",DateUtils.formatTimeSpanMillis(maxForecastLength)), "IFD", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            taskProperties.setForecastLength(forecastLength);
        }

        // set what if scenario descriptor
        if (whatIfScenarioDescriptorMap.containsKey(segmentNode.getStateSelectionNode())){
            taskProperties.setWhatIfScenarioDescriptor(whatIfScenarioDescriptorMap.get(segmentNode.getStateSelectionNode()));
        }

        // set time of run
        taskProperties.setTaskType(new SingleTask(new Date(selectedTimeZero)));

        // Auto-approve comes from configuration or from the checkbox state, depending on whether
        // the node has an auto-approve checkbox node.
        boolean autoApprove = getAutoApprove(workflowDescriptor,segmentNode);

        // set forecast
        taskProperties.setMakeForecastCurrent(workflowDescriptor.isForecast() && autoApprove);

        // set workflow plugin activities with debug log level
        if (workflowPluginActivitiesWithDebugLogLevel != null){
            // The activities are turned into the module instance descriptors that run with debug
            // logging.
            taskProperties.setModuleInstancesWithDebugLogLevel(FewsUtils.getModuleInstanceDescriptors(workflowPluginActivitiesWithDebugLogLevel));
        }
        return taskProperties;
    }

    /**
     * The same array is used for every task built afterwards, until it is replaced.
     */
    public void setEnsembleMemberIndexRanges(IntRange[] ranges) {
        ensembleMemberIndexRanges = ranges;
    }

    /**
     * Uses this display's choices only when the secondary workflow asks for the properties of the
     * interactive forecast display, and in that case it can return null like the primary run.
     * Otherwise the properties are built from the descriptor and the current system time alone.
     */
    public TaskProperties createTaskPropertiesForSecondaryWorkflow(SegmentNode segmentNode){
        SecondaryWorkflow secondaryWorkflow = segmentNode.getNode().getSecondaryWorkflow();
        if (secondaryWorkflow.isUseTaskRunPropertiesFromIFD()) {
            return createTaskProperties(segmentNode.getNode().getSecondaryWorkflow().getWorkflowDescriptor(),segmentNode);
        }else{
            return new TaskProperties(secondaryWorkflow.getWorkflowDescriptor(), environment.getSystemTime());
        }
    }

    /**
     * Can return null when createTaskProperties rejects the chosen period or forecast length.
     */
    public TaskProperties createTaskPropertiesForPrimaryRun(SegmentNode segmentNode) {
        WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
        return createTaskProperties(workflowDescriptor,segmentNode);
    }

    /**
     * Without a checkbox node, configuration decides: auto-approve is on unless the workflow
     * defines it and sets it off. With a checkbox node, the cached or user-set checkbox value
     * decides.
     */
    private boolean getAutoApprove(WorkflowDescriptor workflowDescriptor,SegmentNode segmentNode) {
        if (segmentNode.getAutoApproveCheckBoxNode() == SegmentNode.NONE){
            return !workflowDescriptor.isAutoApprovedIsDefined() || workflowDescriptor.isAutoApprove();
        }
        return isAutoApproveEnabled(segmentNode);
    }

    /**
     * Cold and warm selections both give their latest state time for the run time; any other
     * selection, including NONE, gives MIN_VALUE so the start check in createTaskProperties cannot
     * fail.
     */
    private static long getStartTimeRun(StateSelection stateSelection,long timeOfRun){
        if (stateSelection instanceof ColdStateSelection) {
            return  stateSelection.getLatestStateTime(timeOfRun);
        }
        else if (stateSelection instanceof WarmStateSelection) {
            return  stateSelection.getLatestStateTime(timeOfRun);
        }
        return Long.MIN_VALUE;
    }

    /**
     * Uses the stored description, or the node name when the stored one is null or empty. With a
     * what-if selection the first scenario's name is appended in brackets, for example "Main run
     * (Dry year)".
     */
    private void setDescription(SegmentNode segmentNode,TaskProperties taskProperties,WhatIfSelection whatIfSelection){
        String workflowDescription = getWorkflowDescription(segmentNode);
        String description = workflowDescription != null && !workflowDescription.isEmpty() ? workflowDescription : segmentNode.getNode().getName();
        taskProperties.setDescription(whatIfSelection != WhatIfSelection.NONE ? description + " ("+whatIfSelection.getFirst().getName()+")" : description);
     }

    /**
     * Looked up by the state selection node; returns an empty string when nothing was stored.
     */
    public String getWorkflowDescription(SegmentNode node) {
        node = node.getStateSelectionNode();
        return descriptionMap.getOrDefault(node, "");
    }

    public void setWorkflowDescription(String description,SegmentNode node){
        node = node.getStateSelectionNode();
        descriptionMap.put(node, description);
    }

    /**
     * Estimates the length from the node's current run as its maximum overruling end time minus
     * its time zero. Returns MIN_VALUE when there is no run or that end time is unbounded in
     * either direction.
     */
    private static long getEstimatedForecastLength(SegmentNode segmentNode){
        TaskRunDescriptor taskRunDescriptor = segmentNode.getCurrentTaskRunDescriptor();
        if (taskRunDescriptor == null) {
            return Long.MIN_VALUE;
        }
        long time0 = taskRunDescriptor.getTime0();
        long maxOverrulingEndTime = taskRunDescriptor.getMaxOverrulingEndTime();
        return maxOverrulingEndTime != Long.MAX_VALUE && maxOverrulingEndTime != Long.MIN_VALUE ? maxOverrulingEndTime - time0 : Long.MIN_VALUE;
    }

    /**
     * Returns the end of run if known; otherwise time zero plus the length estimated from the
     * current run, moved back to the cardinal step. If neither is available, it returns time zero
     * plus one day's maximum step.
     */
    private long getEndModifierDisplayPeriod(long selectedTimeZero) {
        long selectedEndTime = getEndOfRun(selectedSegment);
        if (selectedEndTime != Long.MIN_VALUE){
            return selectedEndTime;
        }
        long estimatedForecastLength = getEstimatedForecastLength(selectedSegment);
        if (estimatedForecastLength != Long.MIN_VALUE){
            return getValidForecastLengthDateTime(selectedSegment, estimatedForecastLength, selectedTimeZero);
        }
        return selectedTimeZero + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
    }

    private void setStateSelectionProperties(StateSelectionProperties stateSelectionProperties,SegmentNode segmentNode){
        stateSelectionPropertiesMap.put(segmentNode, stateSelectionProperties);
    }

    /**
     * Creates an entry with a NONE selection when none exists, so the flag can be stored before
     * any state is chosen. Consumers are then sent the entry's selection, which may be NONE.
     */
    public void setWarmStateSearchPeriodSelected(SegmentNode segmentNode,boolean warmStateSearchPeriodSelected){
        SegmentNode stateSelectionNode = segmentNode.getStateSelectionNode();
        stateSelectionPropertiesMap.putIfAbsent(stateSelectionNode, new StateSelectionProperties(StateSelection.NONE));
        StateSelectionProperties properties = stateSelectionPropertiesMap.get(stateSelectionNode);
        properties.setWarmStateSearchPeriodSelected(warmStateSearchPeriodSelected);
        stateSelectionPropertiesMap.put(segmentNode.getStateSelectionNode(), properties);
        updateStateSelectionConsumers(properties.getStateSelection());
    }

    /**
     * When a run finishes, each node that takes its cold state from a previous run of the same
     * workflow gets a cold state built from that run. Runs whose workflow is not in the region
     * configuration are ignored.
     */
    public void setTaskRunFinished(TaskRunDescriptor taskRunDescriptor) {
        WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        if (workflowDescriptor == null) {
            return;
        }
        ArrayList<SegmentNode> segmentNodes = environment.getRegionConfig().getTopology().getSegmentNodesByColdStateFromPreviousRunWorkflowDescriptor(workflowDescriptor);
        // to retrieve the cold state selection for nodes using the cold state from a run with a particular descriptor
        for (SegmentNode segmentNode : segmentNodes) {
            StateSelection coldStateSelection = SegmentNode.createColdStateFromDescriptor(taskRunDescriptor);
            setStateSelection(coldStateSelection, segmentNode);
        }

    }

    /**
     * A node with no state entry is first initialised, so its end of run and time zero entries
     * exist too. The given selection then overwrites whatever default was stored, and consumers
     * are notified.
     */
    public void setStateSelection(StateSelection stateSelection, SegmentNode segmentNode) {
        SegmentNode stateSelectionNode = segmentNode.getStateSelectionNode();
        if (!stateSelectionPropertiesMap.containsKey(stateSelectionNode)) {
            initSegmentNode(segmentNode, environment.getSystemTime());
        }
        // initSegmentNode adds no entry when the configured default is NONE, so one is created
        // here in that case.
        stateSelectionPropertiesMap.putIfAbsent(stateSelectionNode, new StateSelectionProperties(stateSelection));
        StateSelectionProperties properties = stateSelectionPropertiesMap.get(stateSelectionNode);
        properties.setStateSelection(stateSelection);
        stateSelectionPropertiesMap.put(segmentNode.getStateSelectionNode(), properties);
        updateStateSelectionConsumers(properties.getStateSelection());
    }

    public void setStateSelection(StateSelection stateSelection){
        setStateSelection(stateSelection, selectedSegment);
    }

    /**
     * Posts the update to the Swing event thread, and does nothing when no launcher is running.
     */
    private static void updateStateSelectionConsumers(final StateSelection stateSelection) {
        if (FewsInstance.getLauncher() == null) {
            return;
        }
        SwingUtilities.invokeLater(() -> FewsInstance.getLauncher().setStateSelection(stateSelection));
    }

    /**
     * Without a state it returns one day before time zero. For a cold state it returns the cold
     * state time, or one day before time zero when that time lies after time zero. For a warm
     * state it returns the stored warm state time inside the search window that is closest to the
     * window's end, or one day before time zero when none falls inside. Example: a window from -2d
     * to -1d with stored states at -1.5d and -3d gives -1.5d.
     */
    private long getStartModifierDisplayPeriod() {
        long selectedTimeZero = getTimeZeroForNode(selectedSegment);
        StateSelection stateSelection = getSelectedState(selectedSegment);
        if (stateSelection.equals(StateSelection.NONE)) {
            return selectedTimeZero + SimpleEquidistantTimeStep.DAY.getStepMillis() * -1;
        }
        if (stateSelection instanceof ColdStateSelection) {
            long coldStateTimeAsTimezero = stateSelection.getColdStateTime(selectedTimeZero);
            if (coldStateTimeAsTimezero > selectedTimeZero){
                return  selectedTimeZero - SimpleEquidistantTimeStep.DAY.getStepMillis();
            }
            return coldStateTimeAsTimezero;
        }
        long startModifierDisplayPeriod = selectedTimeZero + stateSelection.getWarmStateRelativeSearchPeriod().getRelativeStartTime();
        long selectedWarmStateTime = selectedTimeZero + stateSelection.getWarmStateRelativeSearchPeriod().getRelativeEndTime();

        Period period = new Period(startModifierDisplayPeriod, selectedWarmStateTime);
        long valueMostProbable = selectedWarmStateTime;
        long smallesDistance = Long.MAX_VALUE;
        try {
            long[] warmStates = InteractiveForecastingUtil.getWarmStates(selectedSegment.getProperties(),
                    selectedSegment.getWorkflowDescriptor(), selectedSegment.getModuleInstanceDescriptors(),
                    environment.getDataStore(), environment.getRegionConfig());
            for (long warmStateTime : warmStates) {
                if (!period.contains(warmStateTime)) {
                    continue;
                }
                long distance = Math.abs(warmStateTime - selectedWarmStateTime);
                if (smallesDistance > distance) {
                    smallesDistance = distance;
                    valueMostProbable = warmStateTime;
                }
            }
        } catch (DataStoreException e) {
            // Data store failures are rethrown unchecked, so callers of getModifiersDisplayPeriod
            // see a RuntimeException.
            throw new RuntimeException(e);
        }
        if (smallesDistance == Long.MAX_VALUE) {
            return selectedTimeZero - SimpleEquidistantTimeStep.DAY.getStepMillis();
        }
        return valueMostProbable;
    }

    /**
     * The advise is stored under the NONE workflow when no segment, or no workflow for it, is
     * selected.
     */
    public void saveStatisticalAdviseValue(long timeZero, float advise, FunctionType functionType) {
        TimeValuePair timeValuePair = new TimeValuePair(timeZero, advise);
        WorkflowDescriptor workflowDescriptor = selectedSegment != SegmentNode.NONE && selectedSegment.getWorkflowDescriptor() != WorkflowDescriptor.NONE ? selectedSegment.getWorkflowDescriptor() : WorkflowDescriptor.NONE;
        CompoundKey<WorkflowDescriptor, FunctionType> key = new CompoundKey<>(workflowDescriptor, functionType);
        statisticalFunctionAdviseValues.put(key, timeValuePair);
    }

    /**
     * Returns the advise with the latest saved time for the selected workflow among the listed
     * functions, or NaN when none is stored. Example: A saved at t=100 and B at t=200 gives B's
     * value. On equal times the function listed first wins, because only a strictly later time
     * replaces the result.
     */
    public float getMostRecentStatisticalFunctionAdviseValue(
            FunctionType[] functionStatistical
    ) {
        long mostRecentTime = Long.MIN_VALUE;
        float mostRecentValue = Float.NaN;
        for (FunctionType functionType : functionStatistical) {
            WorkflowDescriptor workflowDescriptor = selectedSegment.getWorkflowDescriptor();
            CompoundKey<WorkflowDescriptor, FunctionType> key = new CompoundKey<>(workflowDescriptor, functionType);
            TimeValuePair adviseWithTime = statisticalFunctionAdviseValues.get(key);
            if (adviseWithTime != null && adviseWithTime.time > mostRecentTime) {
                mostRecentValue = adviseWithTime.value;
                mostRecentTime = adviseWithTime.time;
            }
        }
        return mostRecentValue;
    }

    /**
     * Returns MIN_VALUE (unknown) for a null node, when the forecast length node has a relative
     * start time, or when the default length was chosen. With an initial forecast length cardinal
     * step, the stored or configured end time is used, but an end at or before time zero becomes
     * one day after time zero. Otherwise the chosen or configured length is used, then the
     * estimate from runs, each moved back to the workflow's cardinal step.
     */
    public long getEndOfRun(SegmentNode segmentNode) {
        if (segmentNode == null) {
            return Long.MIN_VALUE;
        }
        long selectedTimeZero = getTimeZeroForNode(segmentNode);
        SegmentNode forecastLengthNodeOrStateSelectionNode = segmentNode.getForecastLengthNodeOrStateSelectionNode();

        if (forecastLengthNodeOrStateSelectionNode.getNode().getRelativeStartTime() != Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        if (useDefaultForecastLength(forecastLengthNodeOrStateSelectionNode)) {
            return Long.MIN_VALUE;
        }
        if (forecastLengthNodeOrStateSelectionNode.getNode().getInitialForecastLengthCardinalTimeStep() != null) {
            long selectedEndTime = getSelectedEndTime(segmentNode, selectedTimeZero);
            if (selectedEndTime > selectedTimeZero) {
                return selectedEndTime;
            }
            else
                return selectedTimeZero + SimpleEquidistantTimeStep.DAY.getStepMillis();
        }

        long selectedForecastLength = getSelectedForecastLength(segmentNode);
        if (selectedForecastLength != Long.MIN_VALUE) {
            return getValidForecastLengthDateTime(segmentNode, selectedForecastLength, selectedTimeZero);
        }
        long estimatedLength = getEstimatedLength(segmentNode, selectedTimeZero);
        if (estimatedLength != Long.MIN_VALUE) {
            return getValidForecastLengthDateTime(segmentNode, estimatedLength, selectedTimeZero);
        }
        return Long.MIN_VALUE;
    }

    /**
     * Example: time zero 06:00 and a length of 5h30 with a three-hourly step give 11:30, which is
     * not a step time, so 09:00 is returned.
     */
    private static long getValidForecastLengthDateTime(SegmentNode segmentNode, long selectedForecastLength, long selectedTimeZero) {
        long realForecastedEndTime = selectedTimeZero + selectedForecastLength;
        TimeStep cardinalTimeStep = segmentNode.getWorkflowDescriptor().getCardinalTimeStep();
        if (cardinalTimeStep != null &&
                !cardinalTimeStep.isValidTime(realForecastedEndTime)) {
            return cardinalTimeStep.previousTime(realForecastedEndTime);
        }
        return realForecastedEndTime;
    }

    /**
     * For a node with children only the children's estimates count, and the first known one wins;
     * if none is known the result is MIN_VALUE. A leaf uses its own estimate.
     */
    private static long getEstimatedLength(
            SegmentNode segmentNode,
            long selectedTimeZero
    ) {
        long estimatedForecastLength = getEstimatedForecastLength(segmentNode);
        if (!segmentNode.isLeaf()) {
            // the first child with a known estimate is used
            for (SegmentNode childNode : segmentNode.getChildNodes()) {
                estimatedForecastLength = getEstimatedForecastLength(childNode);
                if (estimatedForecastLength != Long.MIN_VALUE) {
                    return estimatedForecastLength;
                }
            }
        }
        return estimatedForecastLength;
    }

    public void setMaxEnsembleParts(SegmentNode segmentNode, int maxEnsembleParts) {
        maxEnsemblePartsMap.put(segmentNode, maxEnsembleParts);
    }

    /**
     * -1 means no value was stored for this exact node.
     */
    public int getMaxEnsembleParts(SegmentNode segmentNode) {
        if (!maxEnsemblePartsMap.containsKey(segmentNode)) {
            return -1;
        }
        return maxEnsemblePartsMap.get(segmentNode);

    }

    /**
     * Returns the length stored for the forecast length node, or its configured length when
     * nothing is stored. Returns MIN_VALUE when there is no such node or the segment has no
     * workflow.
     */
    private long getSelectedForecastLength(final SegmentNode segmentNode) {
        SegmentNode node = segmentNode.getForecastLengthNodeOrStateSelectionNode();
        if (node == SegmentNode.NONE || segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return Long.MIN_VALUE;
        }
        if (!endOfRunPropertiesMap.containsKey(node)) {
            return node.getConfiguredForecastLength();
        }
        return endOfRunPropertiesMap.get(node).getForecastLength();
    }

    /**
     * Nodes without a predefined time zero store the choice as an offset from system time, so it
     * follows the clock; for example, picking 08:00 at system time 06:00 stores +2h. Nodes with a
     * predefined time zero store the absolute time.
     */
    public void setSelectedTimeZero(SegmentNode segmentNode, long newTimezero) {
        SegmentNode timeZeroSelectionNode = segmentNode.getTimeZeroSelectionNode();
        if (timeZeroSelectionNode.getNode().getPredefinedTimeZero() == Long.MIN_VALUE) {
            long currentTime = environment.getSystemTime();
            long timezeroRelation = newTimezero - currentTime;
            timeZeroShiftMap.put(timeZeroSelectionNode, timezeroRelation);
        } else {
            timeZeroMap.put(timeZeroSelectionNode, newTimezero);
        }
    }

    /**
     * True only when the user explicitly chose the default length for the forecast length node.
     */
    private boolean useDefaultForecastLength(SegmentNode segmentNode) {
        EndOfRunProperties endOfRunProperties = endOfRunPropertiesMap.get(segmentNode.getForecastLengthNodeOrStateSelectionNode());
        return endOfRunProperties != null && endOfRunProperties.isDefaultForecastLength();
    }

    /* This method allows to reset the states of a graph node to its original configuration. */
    public void resetSegmentNode(SegmentNode selectedSegment) {
        // Entries are removed before initialisation so it refills them from configuration;
        // descriptions, what-if scenarios, ensemble parts and auto-approve choices are kept.
        endOfRunPropertiesMap.remove(selectedSegment.getForecastLengthNodeOrStateSelectionNode());
        timeZeroMap.remove(selectedSegment.getTimeZeroSelectionNode());
        timeZeroShiftMap.remove(selectedSegment.getTimeZeroSelectionNode());
        stateSelectionPropertiesMap.remove(selectedSegment.getStateSelectionNode());
        initSegmentNode(selectedSegment, environment.getSystemTime());
    }

    /* This method is necessary to have the GraphNode initalised with the configured values. */
    public void initSegmentNode(SegmentNode segmentNode, long time0) {
        // Each setting is filled only when absent, so choices already made survive repeated calls.
        if (!endOfRunPropertiesMap.containsKey(segmentNode.getForecastLengthNodeOrStateSelectionNode())) {
            SegmentNode segmentNodeWithEndTime = segmentNode.getForecastLengthNodeOrStateSelectionNode();
            EndOfRunProperties endOfRunProperties = new EndOfRunProperties();
            // Nodes with an initial forecast length cardinal step get an absolute end time
            // computed from time0; others get the configured length.
            if (segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialForecastLengthCardinalTimeStep() != null) {
                endOfRunProperties.setEndTime(getConfiguredEndTime(time0, segmentNodeWithEndTime));
            } else {
                endOfRunProperties.setForecastLength(segmentNodeWithEndTime.getConfiguredForecastLength());
            }
            endOfRunPropertiesMap.put(segmentNodeWithEndTime,endOfRunProperties);
        }
        SegmentNode segmentNodeWithState = segmentNode.getStateSelectionNode();
        if (!stateSelectionPropertiesMap.containsKey(segmentNodeWithState)) {
            // A configured NONE leaves no entry, so getSelectedState keeps reading the
            // configuration for that node.
            final StateSelection configuredStateSelection = segmentNodeWithState.getConfiguredDefaultStateSelection(environment.getRegionConfig().getTopology(), environment.getSystemTime());
            if (configuredStateSelection != StateSelection.NONE) {
                StateSelection shiftStateSelectionToClosestWarmState = shiftStateSelectionToClosestWarmState(segmentNode, configuredStateSelection);
                setStateSelectionProperties(new StateSelectionProperties(shiftStateSelectionToClosestWarmState), segmentNodeWithState);
            }
        }
        // Only one of the two time zero maps gets an entry for a node, depending on whether it has
        // a predefined time zero.
        final boolean hasPredefinedTimeZero = segmentNode.getTimeZeroSelectionNode().getNode().getPredefinedTimeZero() != Long.MIN_VALUE;
        final SegmentNode segmentNodeWithTimeZero = segmentNode.getTimeZeroSelectionNode();
        if (!timeZeroMap.containsKey(segmentNodeWithTimeZero) && hasPredefinedTimeZero) {
            long pretimeZero = segmentNodeWithTimeZero.getNode().getPredefinedTimeZero();
            timeZeroMap.put(segmentNodeWithTimeZero, pretimeZero);
        }
        if (!timeZeroShiftMap.containsKey(segmentNodeWithTimeZero) && !hasPredefinedTimeZero) {
            long timezeroShift = segmentNodeWithTimeZero.getNode().getTimeZeroShift();
            timeZeroShiftMap.put(segmentNodeWithTimeZero, timezeroShift);
        }
    }

    /**
     * Returns the end time stored for the forecast length node, or one computed from configuration
     * and the given time zero when nothing is stored.
     */
    private long getSelectedEndTime(SegmentNode segmentNodeOrForecastLengthNodeOrStateSelectionNode, long selectedTimeZero) {
        SegmentNode segmentNode = segmentNodeOrForecastLengthNodeOrStateSelectionNode;
        if (segmentNode == SegmentNode.NONE || segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return Long.MIN_VALUE;
        }
        if (!endOfRunPropertiesMap.containsKey(segmentNode.getForecastLengthNodeOrStateSelectionNode())) {
            return getConfiguredEndTime(selectedTimeZero, segmentNode.getForecastLengthNodeOrStateSelectionNode());
        }
        return endOfRunPropertiesMap.get(segmentNode.getForecastLengthNodeOrStateSelectionNode()).getEndTime();
    }

    /**
     * The end is taken from the relative period's end, else from the configured length, else from
     * ten times the maximum daily step; it is then moved back to the cardinal step when needed.
     * Example: time 06:00 with no period, no configured length and no step gives 06:00 plus ten
     * maximum days.
     */
    private static long getConfiguredEndTime(long currentTime, SegmentNode segmentNodeOrForecastLengthNodeOrStateSelectionNode) {
        long endTime;
        SegmentNode segmentNode = segmentNodeOrForecastLengthNodeOrStateSelectionNode;
        RelativePeriod relativePeriod = segmentNode.getNode().getRelativePeriod();
        if (relativePeriod != null) {
            endTime = currentTime + relativePeriod.getRelativeEndTime();
        } else {
            long configuredForecastLength = segmentNode.getConfiguredForecastLength();
            if (configuredForecastLength == Long.MIN_VALUE) {
                configuredForecastLength = SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 10;
            }
            endTime = currentTime + configuredForecastLength;
        }
        final TimeStep cardinalTimeStep = segmentNode.getNode().getInitialForecastLengthCardinalTimeStep();
        if (cardinalTimeStep != null) {
            endTime = cardinalTimeStep.isValidTime(endTime) ? endTime : cardinalTimeStep.previousTime(endTime);
        }
        return endTime;
    }

    /**
     * Returns the cached checkbox value, reading it from configuration on first request. Returns
     * false, with an error logged, when the node has no checkbox node.
     */
    public boolean isAutoApproveEnabled(SegmentNode segmentNode) {
        SegmentNode selectedSegment = segmentNode.getAutoApproveCheckBoxNode();
        if (selectedSegment == SegmentNode.NONE) {
            log.error("it is not possible to execute this request for node {}",selectedSegment);
            return false;
        }
        if (!showEnableAutoApproveCheckBoxMap.containsKey(selectedSegment)){
            boolean showEnableAutoApproveCheckBox = selectedSegment.getNode().isShowEnableAutoApproveCheckBox();
            showEnableAutoApproveCheckBoxMap.put(selectedSegment,showEnableAutoApproveCheckBox);
        }
        return showEnableAutoApproveCheckBoxMap.get(selectedSegment);
    }

    /**
     * Marks the forecast length node as using the default, which makes getEndOfRun report an
     * unknown end.
     */
    public void setUseDefaultForecastLength(SegmentNode segmentNode){
        segmentNode = segmentNode.getForecastLengthNodeOrStateSelectionNode();
        endOfRunPropertiesMap.putIfAbsent(segmentNode,new EndOfRunProperties());
        endOfRunPropertiesMap.get(segmentNode).setUseDefaultForecastLength();
    }

    /**
     * Nodes without a checkbox node are logged and left unchanged.
     */
    public void setEnableAutoApprove(SegmentNode selectedSegment,boolean enableAutoApprove){
        SegmentNode autoApproveCheckBoxNode = selectedSegment.getAutoApproveCheckBoxNode();
        if (autoApproveCheckBoxNode == SegmentNode.NONE){
            log.error("it is not possible to set the enable auto approve checkbox option for node {}",selectedSegment.getNode().getId());
            return;
        }
        showEnableAutoApproveCheckBoxMap.put(autoApproveCheckBoxNode, enableAutoApprove);
    }


    /**
     * An entry created here starts from a new EndOfRunProperties, with only the end time set.
     */
    public void setSelectedEndTime(long endtime, SegmentNode segmentNode) {
        SegmentNode node = segmentNode.getForecastLengthNodeOrStateSelectionNode();

        if (!endOfRunPropertiesMap.containsKey(node)) {
            EndOfRunProperties endOfRunProperties = new EndOfRunProperties();
            endOfRunPropertiesMap.put(node, endOfRunProperties);
        }
        endOfRunPropertiesMap.get(node).setEndTime(endtime);
    }

    /**
     * Checks sources in this order: system time for a NONE node or workflow, system time when
     * there is no selection node, the stored absolute time, the stored offset, the predefined time
     * zero, and finally the configured shift. Each candidate is passed through
     * InteractiveForecastingUtil for the node.
     */
    public long getTimeZeroForNode(SegmentNode segmentNode) {
        if (segmentNode == SegmentNode.NONE || segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return environment.getSystemTime();
        }
        SegmentNode node = segmentNode.getTimeZeroSelectionNode();

        if (node == SegmentNode.NONE) {
            return InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode,environment.getSystemTime());
        }
        if (timeZeroMap.containsKey(node)) {
            return InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode, timeZeroMap.get(node));
        }
        if (timeZeroShiftMap.containsKey(node)) {
            return InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode,environment.getSystemTime() + timeZeroShiftMap.get(node));
        }
        boolean hasPredefineTimezero = node.getNode().getPredefinedTimeZero() != Long.MIN_VALUE;
        if (hasPredefineTimezero) {
            long predefinedTimeZeroNode = node.getNode().getPredefinedTimeZero();
            return InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode, predefinedTimeZeroNode);
        }
        return InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode,environment.getSystemTime() + node.getNode().getTimeZeroShift());
    }

    public void setSelectedForecastLength(SegmentNode segmentNode, long forecastLength) {
        SegmentNode segmentNodeOrForecastLengthNodeOrStateSelectionNode = segmentNode.getForecastLengthNodeOrStateSelectionNode();
        if (!endOfRunPropertiesMap.containsKey(segmentNodeOrForecastLengthNodeOrStateSelectionNode)) {
            endOfRunPropertiesMap.put(segmentNodeOrForecastLengthNodeOrStateSelectionNode,new EndOfRunProperties());
        }
        endOfRunPropertiesMap.get(segmentNodeOrForecastLengthNodeOrStateSelectionNode).setForecastLength(forecastLength);

    }

    /**
     * Stored under the selected segment's state selection node, where getWorkflowDescription
     * looks.
     */
    public void setDescription(String description) {
        descriptionMap.put(selectedSegment.getStateSelectionNode(),description);
    }

    /**
     * Stored under the node exactly as given; getWorkflowDescription reads by state selection
     * node, so the value is found there only when that is the node passed.
     */
    public void setDescription(String description,SegmentNode segmentNode) {
        descriptionMap.put(segmentNode, description);
    }

    public void setWhatIfScenario(WhatIfScenarioDescriptor whatIfScenarioDescriptor){
        setWhatIfScenario(whatIfScenarioDescriptor, selectedSegment);
    }

    public void setWhatIfScenario(WhatIfScenarioDescriptor whatIfScenarioDescriptor,SegmentNode segmentNode) {
        // All segments sharing this state selection node share the scenario.
        whatIfScenarioDescriptorMap.put(segmentNode.getStateSelectionNode(),whatIfScenarioDescriptor);
    }

    public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor(SegmentNode segmentNode) {
        // Returns null when no scenario was stored for the node's state selection node.
        return whatIfScenarioDescriptorMap.get(segmentNode.getStateSelectionNode());
    }

    public WhatIfScenarioDescriptor  getWhatIfScenarioDescriptor(){
        return getWhatIfScenarioDescriptor(selectedSegment);
    }

    public StateSelection getSelectedState() {
        return getSelectedState(selectedSegment);
    }

    /**
     * False when no state entry exists for the node's state selection node.
     */
    public boolean isWarmStateSearchPeriodSelected(SegmentNode segmentNode) {
        segmentNode = segmentNode.getStateSelectionNode();
        StateSelectionProperties stateSelectionProperties = stateSelectionPropertiesMap.get(segmentNode);
        if (stateSelectionProperties == null) {
            return false;
        }
        return stateSelectionProperties.isWarmStateSearchPeriodSelected();
    }

    /**
     * Without a stored entry, returns the configured default, moved to the closest warm state only
     * when the node defines a relative warm state time span. A stored selection is always passed
     * through the warm state adjustment.
     */
    public StateSelection getSelectedState(SegmentNode segmentNode) {
        if (segmentNode == SegmentNode.NONE || segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return StateSelection.NONE;
        }
        SegmentNode stateSelectionNode = segmentNode.getStateSelectionNode();
        if (!stateSelectionPropertiesMap.containsKey(stateSelectionNode)) {
            StateSelection configuredDefaultStateSelection = segmentNode.getStateSelectionNode().getConfiguredDefaultStateSelection(environment.getRegionConfig().getTopology(), environment.getSystemTime());
            boolean useWarmStateSetting = segmentNode.getStateSelectionNode().getNode().getRelativeWarmStateTimeSpanMillis() != Long.MIN_VALUE;
            if (!useWarmStateSetting) {
                return configuredDefaultStateSelection;
            }
            return shiftStateSelectionToClosestWarmState(segmentNode,configuredDefaultStateSelection);
        }
        StateSelection stateSelection = stateSelectionPropertiesMap.get(stateSelectionNode).getStateSelection();
        return shiftStateSelectionToClosestWarmState(segmentNode,stateSelection);
    }

    /**
     * Replaces a warm state selection with a one-day window ending at the available warm state
     * closest to the selection's latest state time within its search period. Time zero comes from
     * system time here, not from a stored choice. Example: time zero 12:00 and latest state 06:00,
     * with states at 05:00 and 09:00 both inside: 05:00 wins at 1h, giving a relative end of -7h
     * and a start of -31h. Other selections, and cases with no match, are returned unchanged.
     */
    private StateSelection shiftStateSelectionToClosestWarmState(SegmentNode segmentNode, StateSelection stateSelection) {
        if (segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return stateSelection;
        }

        if (!(stateSelection instanceof WarmStateSelection)) {
            return stateSelection;
        }

        try {
            long timeZeroForNode = InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode,environment.getSystemTime());
            long[] warmStateTimes = warmStatesFunction.apply(segmentNode);
            if (warmStateTimes.length == 0) {
                return stateSelection;
            }

            if (stateSelection == StateSelection.NONE) {
                return stateSelection;
            }
            Period period = ((WarmStateSelection) stateSelection).getStateSearchPeriod().getPeriod(timeZeroForNode);
            long distanceSmallestDistance = Long.MAX_VALUE;
            long valueMostProbable = Long.MIN_VALUE;
            long selectedWarmStateTime = stateSelection.getLatestStateTime(timeZeroForNode);
            for (long warmState : warmStateTimes) {
                if (!period.contains(warmState)) {
                    continue;
                }
                long distance = Math.abs(warmState - selectedWarmStateTime);
                if (distance < distanceSmallestDistance) {
                    valueMostProbable = warmState;
                    distanceSmallestDistance = distance;
                }
            }
            if (valueMostProbable == Long.MIN_VALUE) {
                return stateSelection;
            }
            long relativeEndTime = valueMostProbable - timeZeroForNode;
            long relativeStartTime = relativeEndTime - SimpleEquidistantTimeStep.DAY.getStepMillis();
            return new WarmStateSelection(new RelativePeriod(relativeStartTime, relativeEndTime));
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The runner and saver created here are released in dispose.
     */
    public SegmentSelection(FewsEnvironment environment, Function<SegmentNode, long[], DataStoreException> warmStatesFunction) {
        this.environment = environment;
        selectedSegment = SegmentNode.NONE;
        segmentRunner = new SegmentRunner(environment);
        localRunSaver = new LocalRunSaver(environment);
        this.warmStatesFunction = warmStatesFunction;
    }

    /**
     * @return true if forecasting mode is on, or false if edit mode is on
     */
    public boolean isInForecastingMode() {

        // Before the initial sync is complete the display is never in forecast mode, whatever the
        // stored flag says.
        if (!environment.isInitialSynchCompleted()) {
            return false;
        }

        return !autoCalibrationMode && forecastMode;
    }

    /**
     * @param forecastMode true: switch to forecast mode; false: switch to edit mode
     */
    public void enableForecastMode(boolean forecastMode) {
        // Consumers receive the effective mode, which can be off even when true is requested,
        // during auto calibration or before sync.
        this.forecastMode = forecastMode;
        FewsInstance.getLauncher().updateForecastingModeConsumers(isInForecastingMode());
    }

    public SegmentNode getSelectedSegment() {
        return selectedSegment;
    }

    public WhatIfSelection getWhatIfSelection() {
        return whatIfSelection;
    }

    /**
     * Collects the last run of each selected what-if scenario that has one. Returns NONE when
     * nothing is selected or none of the scenarios has run.
     */
    public TaskRunDescriptorSelection getTaskRunDescriptorSelectionForSelectedWhatIfs() {
        // called for its side effect only, the result is not used
        environment.getDataStore().getRuns().getTaskRunDescriptors();
        if (whatIfSelection == WhatIfSelection.NONE){
            return TaskRunDescriptorSelection.NONE;
        }
        ArrayBuilder<TaskRunDescriptor> builder = TaskRunDescriptor.clasz.newArrayBuilder();
        whatIfSelection.forEachWhere(
                t -> !t.getLastTaskRunDescriptor().isNone(),
                s -> builder.add(s.getLastTaskRunDescriptor())
        );
        if (builder.isEmpty()){
            return TaskRunDescriptorSelection.NONE;
        }
        return TaskRunDescriptorSelection.asSelection(builder.build());
    }

    /**
     * Moves to the previous sibling in the group; does nothing for no selection, a top-level node
     * or the first child.
     */
    public void gotoPreviousSegment() {
        if (selectedSegment == SegmentNode.NONE || selectedSegment.getNode().getLevel() == 0) {
            return;
        }
        int currentSegmentIndex = selectedSegment.getGroupNode().getNode().getChildIndex(selectedSegment.getNode().getId());
        if (currentSegmentIndex > 0) {
            setSelectedSegment((SegmentNode) selectedSegment.getGroupNode().getChildNodes().get(--currentSegmentIndex), false);
        }
    }

    /**
     * A leaf that is not the last sibling moves to the next sibling; any other node moves to its
     * first child.
     */
    public void gotoNextSegment() {
        if (selectedSegment == SegmentNode.NONE || selectedSegment.getNode().getLevel() == 0) {
            return;
        }
        int currentSegmentIndex = selectedSegment.getGroupNode().getNode().getChildIndex(selectedSegment.getNode().getId());
        boolean isLeaf = !(selectedSegment.getChildNodes() != null && !selectedSegment.getChildNodes().isEmpty());
        if (currentSegmentIndex < selectedSegment.getGroupNode()
                .getChildNodes().size() - 1 && isLeaf) {
            setSelectedSegment((SegmentNode) selectedSegment.getGroupNode().getChildNodes().get(++currentSegmentIndex), false);
        } else {
            setSelectedSegment(selectedSegment.getFirstChildNode(), false);
        }
    }

    /**
     * Selection from the map works only when the topology allows it and a segment matches the
     * location or filter.
     */
    public void setSelectedSegment(Location location, Filter filter) {
        if (location == null && filter == null){
            return;
        }
        if (!environment.getRegionConfig().getTopology().isEnableSelectLocationsFromMap()) {
            return;
        }
        SegmentNode segmentNode = environment.getRegionConfig().getTopology().getSegmentNode(location, filter);
        if (segmentNode == null) {
            return;
        }
        setSelectedSegment(segmentNode,true);
    }

    /**
     * Selects the segment, replaces the what-if selection and informs consumers. Returns true only
     * when the new selection is a different object and a launcher exists.
     */
    public boolean setWhatIfSelection(SegmentNode selectedSegment, WhatIfSelection whatIfSelection){
        setSelectedSegment(selectedSegment, false);
        boolean different = this.whatIfSelection != whatIfSelection;
        this.whatIfSelection = whatIfSelection;
        ExplorerPluginLauncher pluginLauncher = FewsInstance.getLauncher();
        if (pluginLauncher == null) {
            return false;
        }
        pluginLauncher.updateWhatIfSelectionConsumers(selectedSegment,whatIfSelection);
        return different;
    }

    /**
     * Returns false for null or an equal node, or when an open editor refuses to stop. It also
     * returns false when no topology is configured; in that case the node is already stored as
     * selected but consumers are not told.
     */
    public boolean setSelectedSegment(SegmentNode segmentNode,boolean flush) {

        if (segmentNode == null || segmentNode.equals(selectedSegment)){
            return false;
        }
        if (!environment.stopEditingInAllPanels()) {
            return false;
        }
        selectedSegment = segmentNode;
        final RegionConfig regionConfig = environment.getRegionConfig();
        if (!regionConfig.getTopology().isTopologyConfigured()) {
            return false;
        }
        boolean enableAutoRun = regionConfig.getTopology().isEnableAutoRun();

        updateSegmentSelectionConsumers(selectedSegment);

        // An automatic rerun needs all of these: auto run enabled, a local-run node, forecast
        // mode, a status other than fully successful, completed sync and a runner.
        if (enableAutoRun &&
                segmentNode.getNode().isLocalRun() &&
                forecastMode &&
                segmentNode.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL &&
                environment.isInitialSynchCompleted() &&
                segmentRunner != null) {
            segmentRunner.rerun();
        }

        // The explorer selection follows the node's filters only when the node has no plot or
        // display groups of its own.
        if (selectedSegment.getFilters().length > 0 && selectedSegment.getNode().getPlotId() == null && selectedSegment.getDisplayGroupIds() == null) {

            FewsExplorerSelection explorerSelection = environment.getSelection();
            Filters filters = new Filters(selectedSegment.getFilters());
            Parameters parameters;
            if (regionConfig.getTopology().isEnableAutoSelectParameters()) {
                // One bit per parameter packed in 64-bit words; for example, 130 parameters need
                // 130/64+1 = 3 longs.
                long[] relatedFilters = new long[regionConfig.getParameters().size() / 64 + 1];
                explorerSelection.getFilters().addParametersTo(relatedFilters);
                parameters = regionConfig.getParameters().get(relatedFilters);
            } else if (regionConfig.getTopology().isEnableAutoClearParameters()) {
                // An empty parameter set clears the parameters; with neither option, null is
                // passed on.
                parameters = Parameter.NONE;
            } else {
                parameters = null;
            }
            explorerSelection.setSelection(filters, selectedSegment.getLocations(), parameters, null);
        }
        return true;
    }

    /**
     * Does nothing when no launcher is running.
     */
    private static void updateSegmentSelectionConsumers(final SegmentNode selectedSegment){
        if (FewsInstance.getLauncher() == null){
            return;
        }
        FewsInstance.getLauncher().updateSegmentsSelectionConsumers(selectedSegment);
    }

    public SegmentRunner getSegmentRunner() {
        return segmentRunner;
    }

    public LocalRunSaver getLocalRunSaver() {
        return localRunSaver;
    }

    @Override
    public void dispose() {
        // Both are null only in the stub.
        if (segmentRunner != null) {
            segmentRunner.dispose();
        }
        if (localRunSaver != null){
            localRunSaver.dispose();
        }
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * An advise value with the time zero it was saved for;
     * getMostRecentStatisticalFunctionAdviseValue compares the times.
     */
    private static final class TimeValuePair {
        long time;
        float value;

        private TimeValuePair(long time, float value) {
            this.time = time;
            this.value = value;
        }
    }
}
