/*
 * Keeps the interactive forecasting choices for the GUI: the selected segment node and, per group
 * node, the chosen task properties (state selection), forecast length or end time, time zero,
 * ensemble part limit and workflow description, all held in in-memory maps. Getters such as
 * getSelectedTaskProperties and getTimeZeroForNode fill a map entry from the node's configured
 * values the first time a group node is asked for, and the setters overwrite entries, so later
 * reads return the user's choice. getCurrentForecastPeriod combines getStartRun (state-based
 * start) with getEndRun (end-of-run, estimated or ten-day fallback). setSelectedSegment is the
 * entry point for changing the selection: it stops editing in all panels, notifies the launcher's
 * consumers, may rerun the segment, and pushes filters, locations and parameters into the explorer
 * selection.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction.FunctionType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public class SegmentSelection implements Disposable {

    public static final SegmentSelection NONE = new SegmentSelectionStub();

    /**
     * Starts as SegmentNode.NONE, which the getters treat as "nothing selected" and answer with
     * system time, TaskProperties.NONE or Long.MIN_VALUE.
     */
    private SegmentNode selectedSegment = SegmentNode.NONE;

    private final SegmentRunner segmentRunner;
    private final LocalRunSaver localRunSaver;
    private final FewsEnvironment fewsEnvironment;
    private boolean forecastingMode = true;
    /**
     * Keyed by the node returned from getStateSelectionNode(), not by the segment itself, so
     * segments that share that node share one TaskProperties object.
     */
    private final Map<SegmentNode, TaskProperties > stateSelectionMap = new HashMap<>();
    private final Map<SegmentNode, Integer > maxEnsemblePartsMap = new HashMap<>();


    /**
     * Absolute time zeros, only for group nodes whose configuration has a predefined time zero.
     */
    private final Map<SegmentNode, Long> timeZeroMap = new HashMap<>();
    /**
     * Offsets from system time for group nodes without a predefined time zero, so the chosen time
     * zero moves along with the clock.
     */
    private final Map<SegmentNode, Long> timeZeroShiftMap = new HashMap<>();
    /**
     * Last advise value saved per workflow and statistical function type, with the time it refers
     * to, read back by getMostRecentStatisticalFunctionAdviseValue.
     */
    private final Map<CompoundKey<WorkflowDescriptor, FunctionType>,TimeValuePair> statisticalFunctionAdviseValues = new HashMap<>();

    private final Map<SegmentNode, String> descriptionMap = new HashMap<>();

    private static final class TimeValuePair {
        long time;
        float value;

        private TimeValuePair(long time, float value) {
            this.time = time;
            this.value = value;
        }
    }

    /**
     * Keyed by getForecastLengthNodeOrStateSelectionNode(); holds either a forecast length, an end
     * time or the default-forecast-length flag for that group.
     */
    private final Map<SegmentNode, EndOfRunProperties> endOfRunPropertiesMap = new HashMap<>();

    /**
     * Builds an instance with no runner or saver, forecasting mode off and an adapter environment;
     * dispose checks for the null members this leaves.
     */
    protected SegmentSelection() {
        forecastingMode = false;
        segmentRunner = null;
        localRunSaver = null;
        fewsEnvironment = new FewsEnvironmentAdapter();
    }

    public Period getCurrentForecastPeriod() {
        // The time zero is derived from system time here, not from getTimeZeroForNode, so a
        // user-shifted time zero does not affect the end computed below.
        long timeZero = InteractiveForecastingUtil.getTimeZeroForSegmentNode(selectedSegment, fewsEnvironment.getSystemTime());
        long start = getStartRun();
        long end = getEndRun(timeZero);
        // When the start lies after the end (for example a cold state time later than the
        // estimated end), the period is widened to ANY_TIME instead of being built inverted.
        if (start > end) return Period.ANY_TIME;
        return new Period(start, end);
    }

    public String getWorkflowDescription(SegmentNode selectedSegment) {
        return descriptionMap.get(selectedSegment);
    }

    public void setWorkflowDescription(String description, SegmentNode selectedSegment ) {
        descriptionMap.put(selectedSegment, description);
    }

    /**
     * Returns the distance from the descriptor's own time0 to its maximum overruling end time,
     * ignoring the passed timeZero; e.g. time0 00:00 and end two days later gives two days in
     * millis. Long.MIN_VALUE means no estimate, either because there is no current task run
     * descriptor or the end time is an unbounded sentinel.
     */
    public static long getEstimatedForecastLength(SegmentNode segment, long timeZero) {
        TaskRunDescriptor taskRunDescriptor = segment.getCurrentTaskRunDescriptor();
        if (taskRunDescriptor == null) return Long.MIN_VALUE;
        timeZero = taskRunDescriptor.getTime0();
        long latestForecastTime = taskRunDescriptor.getMaxOverrulingEndTime();
        if (latestForecastTime == Long.MAX_VALUE || latestForecastTime == Long.MIN_VALUE)
            return Long.MIN_VALUE;
        return latestForecastTime - timeZero;
    }

    /**
     * Tries three sources in order: the selected or configured end of run, then an estimate from
     * the last task run snapped to the cardinal time step, then timeZero plus ten times the day
     * step's maximum length.
     */
    public long getEndRun(long timeZero) {
        long endOfRun = getEndOfRun(selectedSegment, timeZero);
        if ( endOfRun != Long.MIN_VALUE)
            return endOfRun;
        long estimatedForecastLength = getEstimatedForecastLength(selectedSegment, timeZero);
        if (estimatedForecastLength != Long.MIN_VALUE)
            return getValidForecastLengthDateTime(selectedSegment, estimatedForecastLength, timeZero);
        return timeZero + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 10L;
    }

    /**
     * Works on a copy so the stored properties object is only replaced, via setTaskProperties,
     * after the new state selection is set on it; a DataStoreException is rethrown unchecked.
     */
    public void setStateSelection(StateSelection newSelection, SegmentNode segmentNode) {
        TaskProperties oldTaskProperties;
        try {
            oldTaskProperties = getSelectedTaskProperties(segmentNode).copy();
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        if (oldTaskProperties == TaskProperties.NONE) return;
        oldTaskProperties.setStateSelection(newSelection);
        setTaskProperties(segmentNode, oldTaskProperties);



    }

    /**
     * Unlike the overload above, this changes the stored TaskProperties of the selected segment in
     * place, since getSelectedTaskProperties returns the object held in stateSelectionMap.
     */
    public void setStateSelection(StateSelection newSelection) {

        TaskProperties oldTaskProperties =  getSelectedTaskProperties();
        if (oldTaskProperties == TaskProperties.NONE) return;
        oldTaskProperties.setStateSelection(newSelection);

        // The launcher is told on the Swing event thread, so listeners see the new selection after
        // this method has returned.
        SwingUtilities.invokeLater(() -> FewsInstance.getLauncher().setStateSelection(newSelection));


    }



    /**
     * Chooses the run start from the selected segment's state selection: one day before system
     * time when there is none, the cold state time when warm states are never searched, or
     * otherwise the best warm state found in the relative search period.
     */
    public long getStartRun() {

        long currentTime = fewsEnvironment.getSystemTime();
        TaskProperties taskproperties = getSelectedTaskProperties();

        if (taskproperties.getStateSelection().equals(StateSelection.NONE)) {
            // no state selected, so we start one day before the current time
            return currentTime + SimpleEquidistantTimeStep.DAY.getStepMillis()  * -1L;
        } else if (taskproperties.getStateSelection().getWarmStateRelativeSearchPeriod().equals(RelativePeriod.NEVER)) {
            // A cold state time later than the current time is replaced by one day before the
            // current time.
            long coldStateTime = taskproperties.getStateSelection().getColdStateTime(currentTime);
            // we should not return a time in the future
           if (coldStateTime > currentTime)
               return currentTime - SimpleEquidistantTimeStep.DAY.getStepMillis();

            return coldStateTime;
        } else {
            // The search window is relative to system time; e.g. a relative period of -3 to -1
            // days at time T gives the window T-3d to T-1d.
            long startTime = currentTime + taskproperties.getStateSelection().getWarmStateRelativeSearchPeriod().getRelativeStartTime();
            long endTime = currentTime + taskproperties.getStateSelection().getWarmStateRelativeSearchPeriod().getRelativeEndTime();
            Period relativeSearchPeriod = new Period(startTime, endTime);
            // Defaults to the window end, but is only returned when a warm state was found, since
            // selectedDistance stays Long.MAX_VALUE otherwise.
            long selectedState = endTime;
            long selectedDistance = Long.MAX_VALUE;

            try {
                // get a list of the available warm states, and select the one that fits best in the search range
                for (long warmState : InteractiveForecastingUtil.getWarmStates(
                          selectedSegment.getProperties(),
                          selectedSegment.getWorkflowDescriptor(),
                          selectedSegment.getModuleInstanceDescriptors(),
                          fewsEnvironment.getDataStore(),
                          fewsEnvironment.getRegionConfig())) {

                    // With the window T-3d to T-1d and warm states at T-2.5d, T-1.5d and T-0.5d,
                    // the last is outside, and T-1.5d wins with a distance of half a day to the
                    // window end.
                    if (relativeSearchPeriod.contains(warmState)) {
                        // the shorter the distance to endTime, the better
                        long currentDistance = Math.abs(warmState - endTime);
                        // Strict comparison keeps the first state found when two are equally
                        // close.
                        if (selectedDistance > currentDistance) {
                            selectedDistance = currentDistance;
                            selectedState = warmState;
                        }
                    }
                }
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }


            // Long.MAX_VALUE still present means no warm state fell inside the window.
            if(selectedDistance == Long.MAX_VALUE) {
                // we did not find a warm state in the search period, so we start one day before the current time
               return  currentTime - SimpleEquidistantTimeStep.DAY.getStepMillis();
            } else {
                // we found a warm state, so we return that time
                return selectedState;
            }
        }
    }



    /**
     * Stores the value under the selected segment's workflow, or under WorkflowDescriptor.NONE
     * when no segment or workflow is selected; a later save for the same workflow and type
     * replaces the earlier one.
     */
    public void saveStatisticalAdviseValue(long time, float value, FunctionType type) {

        TimeValuePair timeValuePair = new TimeValuePair(time, value);

        WorkflowDescriptor workflowDescriptor = (selectedSegment == SegmentNode.NONE || selectedSegment.getWorkflowDescriptor() == WorkflowDescriptor.NONE)? WorkflowDescriptor.NONE:selectedSegment.getWorkflowDescriptor();
        CompoundKey<WorkflowDescriptor, FunctionType> changedAdviseValueKey =new CompoundKey<>(workflowDescriptor, type);
        statisticalFunctionAdviseValues.put( changedAdviseValueKey , timeValuePair );
    }

    /**
     * Among the given function types, returns the value whose saved time is latest for the
     * selected segment's workflow; e.g. type A saved at time 100 with 2.5 and type B at 200 with
     * 3.0 yields 3.0. Returns Float.NaN when none of the types has a saved value.
     */
    public float  getMostRecentStatisticalFunctionAdviseValue(FunctionType[] types) {


        long mostRecentTime = Long.MIN_VALUE;
        float mostRecentValue = Float.NaN;


        for (FunctionType type : types) {
            WorkflowDescriptor workflowDescriptor = (selectedSegment.getWorkflowDescriptor() );

            CompoundKey<WorkflowDescriptor, FunctionType> changedAdviseValueKey =new CompoundKey<>(workflowDescriptor, type);
            TimeValuePair timeValuePair = statisticalFunctionAdviseValues.get(changedAdviseValueKey);

            if (timeValuePair != null) {
                // Strictly greater, so on equal times the type listed first keeps its value.
                if (timeValuePair.time > mostRecentTime) {
                    mostRecentValue = timeValuePair.value;
                    mostRecentTime = timeValuePair.time;
                }
            }

        }
        return mostRecentValue;
    }
    /**
     * Same as the three-argument form with storeNewSelection true, so a first lookup also records
     * the configured value as the group's selection.
     */
    public long getEndOfRun(final SegmentNode dataTreeNode, final long time0) {
        return getEndOfRun(dataTreeNode, time0, true);
    }

    /**
     * Returns Long.MIN_VALUE when the node is null, when the group node has a relative start time,
     * or when the default forecast length was chosen; callers such as getEndRun take that as "fall
     * back".
     */
    public long getEndOfRun(final SegmentNode dataTreeNode, final long time0, boolean storeNewSelection)  {
        if (dataTreeNode == null) return Long.MIN_VALUE;
        SegmentNode groupNode = dataTreeNode.getForecastLengthNodeOrStateSelectionNode();
        if ( groupNode.getNode().getRelativeStartTime() != Long.MIN_VALUE) return Long.MIN_VALUE;
        if (useDefaultForecastLength(groupNode))
            return Long.MIN_VALUE;

        // A group node configured with an initial end time cardinal step is driven by an end time,
        // handled by the environment's segment selection, rather than by a forecast length.
        if (dataTreeNode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialEndTimeCardinalTimeStep()!= null) {
            return fewsEnvironment.getSegmentSelection().getSelectedEndTime(dataTreeNode, time0, storeNewSelection);
        }
        // Next comes the selected or configured forecast length, then an estimate from task run
        // descriptors; both are added to time0 and snapped to the workflow's cardinal time step.
        long selectedForecastLength = getSelectedForecastLength(dataTreeNode, storeNewSelection);
        if (selectedForecastLength != Long.MIN_VALUE)
            return getValidForecastLengthDateTime(dataTreeNode, selectedForecastLength, time0);
        long estimatedLength = getEstimatedLength(dataTreeNode, time0);
        if (estimatedLength != Long.MIN_VALUE)
            return getValidForecastLengthDateTime(dataTreeNode, estimatedLength, time0);
        return Long.MIN_VALUE;
    }

    /**
     * Adds the length to time0 and, when the workflow has a cardinal time step and the sum is not
     * on it, moves back to the step's previous valid time, so the end never lands after time0 plus
     * the length.
     */
    private static long getValidForecastLengthDateTime(SegmentNode dataTreeNode, long forecastLength, long time0) {
        long time= time0+forecastLength;
        TimeStep cardinalTimeStep = dataTreeNode.getWorkflowDescriptor().getCardinalTimeStep();
        return cardinalTimeStep == null || cardinalTimeStep.isValidTime(time) ? time
            : cardinalTimeStep.previousTime(time);
    }

    /**
     * For a leaf the node's own estimate is returned; otherwise the child nodes are tried in order
     * and the first estimate that is not Long.MIN_VALUE is returned.
     */
    private static long getEstimatedLength(SegmentNode dataTreeNode, long time0) {
        long forecastLength = getEstimatedForecastLength(dataTreeNode, time0);
        if (!dataTreeNode.isLeaf()) for (SegmentNode childDataTreeNode : dataTreeNode.getChildNodes()) {
            forecastLength = getEstimatedForecastLength(childDataTreeNode, time0);
            if (forecastLength != Long.MIN_VALUE) return forecastLength;
        }
        return forecastLength;
    }

    public void setMaxEnsembleParts(SegmentNode dataTreeNode, int maxParts) {
        maxEnsemblePartsMap.put(dataTreeNode, maxParts);
    }

    /**
     * Returns -1 when no limit was set for this node.
     */
    public int getMaxEnsembleParts(SegmentNode dataTreeNode) {
        if (maxEnsemblePartsMap.containsKey(dataTreeNode)) {
            return maxEnsemblePartsMap.get(dataTreeNode);
        }

        return -1;
    }

    /**
     * Long.MIN_VALUE when there is no group node or workflow. On the first call for a group the
     * configured length is returned and, only when storeNewSelection is true, recorded; with false
     * nothing is stored, so the next call reads configuration again.
     */
    public  long getSelectedForecastLength(SegmentNode dataTreeNode, boolean storeNewSelection) {
        SegmentNode groupNode = dataTreeNode.getForecastLengthNodeOrStateSelectionNode();

        if (groupNode== SegmentNode.NONE || dataTreeNode.getWorkflowDescriptor()== WorkflowDescriptor.NONE) return Long.MIN_VALUE;
        EndOfRunProperties properties;
        if (!endOfRunPropertiesMap.containsKey(groupNode)) {
            long configuredForecastLength = groupNode.getConfiguredForecastLength();
            properties = new EndOfRunProperties();
            properties.setForecastLength(configuredForecastLength);
            if (storeNewSelection) {
                endOfRunPropertiesMap.put(groupNode, properties);
            }
            return configuredForecastLength;
        } else {
            properties = endOfRunPropertiesMap.get(groupNode);
            return properties.getForecastLength();
        }
    }

    /**
     * Without a predefined time zero the choice is kept as an offset from system time; e.g. system
     * time 12:00 and a chosen 09:00 store -3 hours, which getTimeZeroForNode later turns into
     * 11:00 when system time is 14:00. With a predefined time zero the absolute time is stored.
     */
    public void setSelectedTimeZero(SegmentNode dataTreeNode, long time) {

        SegmentNode groupNode = dataTreeNode.getTimeZeroSelectionNode();
       if (groupNode.getNode().getPredefinedTimeZero() == Long.MIN_VALUE)  {
           long timeZeroOffset = time - fewsEnvironment.getSystemTime();
           timeZeroShiftMap.put(groupNode, timeZeroOffset);
       } else {
           timeZeroMap.put(groupNode, time);

       }
    }

    /**
     * True only after setUseDefaultForecastLength was called for the node's group.
     */
    private boolean useDefaultForecastLength(SegmentNode segmentNode) {
        EndOfRunProperties properties = endOfRunPropertiesMap.get(segmentNode.getForecastLengthNodeOrStateSelectionNode());
        return properties != null && properties.isDefaultForecastLength();

    }

    /**
     * Mirrors getSelectedForecastLength but for an end time: the first call for a group returns
     * the configured end time and stores it only when storeNewSelection is true; later calls
     * return the stored end time.
     */
    public long getSelectedEndTime(SegmentNode dataTreeNode, long timeZero, boolean storeNewSelection) {

        if (dataTreeNode == SegmentNode.NONE || dataTreeNode.getWorkflowDescriptor()== WorkflowDescriptor.NONE) return Long.MIN_VALUE;

        SegmentNode groupNode = dataTreeNode.getForecastLengthNodeOrStateSelectionNode();

        if (!endOfRunPropertiesMap.containsKey(groupNode)) {
            long configuredEndTime = getConfiguredEndTime(timeZero, groupNode);

            EndOfRunProperties properties = new EndOfRunProperties();
            properties.setEndTime(configuredEndTime);
            if (storeNewSelection) {
                endOfRunPropertiesMap.put(groupNode, properties);
            }
            return configuredEndTime;
        } else {
            EndOfRunProperties properties = endOfRunPropertiesMap.get(groupNode);
            return properties.getEndTime();
        }
    }

    /**
     * Uses the relative period's end when the node has one, otherwise the configured forecast
     * length, or ten times the day step's maximum length when that is Long.MIN_VALUE; the result
     * is moved back onto the initial end time cardinal step when one is configured.
     */
    protected static long getConfiguredEndTime(final long time0, final SegmentNode dataTreeNode) {
        long endTime;
        RelativePeriod relativePeriod = dataTreeNode.getNode().getRelativePeriod();
        if (relativePeriod != null) {
            endTime = time0 + relativePeriod.getRelativeEndTime();
        } else {
            long relativeEndTime = dataTreeNode.getConfiguredForecastLength();
            if (relativeEndTime == Long.MIN_VALUE) {
                relativeEndTime = SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 10L;
            }
            endTime = time0 + relativeEndTime;
        }
        TimeStep cardinalTimeStep = dataTreeNode.getNode().getInitialEndTimeCardinalTimeStep();
        if (cardinalTimeStep != null) {
            endTime = cardinalTimeStep.isValidTime(endTime) ? endTime : cardinalTimeStep.previousTime(endTime);
        }
        return endTime;
    }

    /**
     * Creates the group's entry if needed before setting the flag, so getEndOfRun afterwards
     * returns Long.MIN_VALUE for every segment in the group.
     */
    public void setUseDefaultForecastLength(SegmentNode dataTreeNode) {
        SegmentNode groupNode = dataTreeNode.getForecastLengthNodeOrStateSelectionNode();
        if (!endOfRunPropertiesMap.containsKey( groupNode)) {
            EndOfRunProperties properties = new EndOfRunProperties();
            endOfRunPropertiesMap.put(groupNode, properties);
        }
        endOfRunPropertiesMap.get(groupNode).setUseDefaultForecastLength();
    }

    /**
     * Creates the group's entry if needed, then records the end time, which getSelectedEndTime
     * returns from then on.
     */
    public void setSelectedEndTime(long time, SegmentNode dataTreeNode) {

        SegmentNode forecastLengthNode = dataTreeNode.getForecastLengthNodeOrStateSelectionNode();
        if ( !endOfRunPropertiesMap.containsKey(forecastLengthNode)) {

            EndOfRunProperties properties = new EndOfRunProperties();
            endOfRunPropertiesMap.put(forecastLengthNode, properties);
        }
        endOfRunPropertiesMap.get(forecastLengthNode).setEndTime(time);


    }

    /**
     * Returns system time when nothing is selected. For a time zero group node, the first call
     * stores either the predefined time zero or the configured shift, so later setSelectedTimeZero
     * calls override configuration; the resulting time0 is then passed to
     * InteractiveForecastingUtil for the segment-specific time zero.
     */
    public long getTimeZeroForNode(SegmentNode segmentNode) {
        if (segmentNode == SegmentNode.NONE || segmentNode.getWorkflowDescriptor()== WorkflowDescriptor.NONE) return fewsEnvironment.getSystemTime();

        SegmentNode groupNode = segmentNode.getTimeZeroSelectionNode();
        if (groupNode != null && groupNode != SegmentNode.NONE) {
            boolean hasPredefinedTimeZero = groupNode.getNode().getPredefinedTimeZero() != Long.MIN_VALUE;
            if (!timeZeroMap.containsKey(groupNode) && hasPredefinedTimeZero) {
                long predefinedTimeZero = groupNode.getNode().getPredefinedTimeZero();
                timeZeroMap.put(groupNode,predefinedTimeZero);
            }

            if (! timeZeroShiftMap.containsKey(groupNode) && !hasPredefinedTimeZero) {

                long timeZeroOffset = groupNode.getNode().getTimeZeroShift();
                timeZeroShiftMap.put(groupNode, timeZeroOffset);
            }

            long time0;
            if (hasPredefinedTimeZero) {
                time0 = timeZeroMap.get(groupNode);
            } else{
                time0 = fewsEnvironment.getSystemTime() + timeZeroShiftMap.get(groupNode);
            }
            return InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode, time0);
        }
        return InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode, fewsEnvironment.getSystemTime());
    }

    /**
     * Creates the group's entry if needed, then stores the length that getSelectedForecastLength
     * returns on later calls.
     */
    public void setSelectedForecastLength(SegmentNode dataTreeNode, long forecastLength) {
        SegmentNode groupNode = dataTreeNode.getForecastLengthNodeOrStateSelectionNode();
        if ( !endOfRunPropertiesMap.containsKey(groupNode)) {
            EndOfRunProperties properties = new EndOfRunProperties();
            endOfRunPropertiesMap.put(groupNode, properties);
        }

        endOfRunPropertiesMap.get(groupNode).setForecastLength(forecastLength);
    }

    /**
     * Returns TaskProperties.NONE when nothing is selected; otherwise the first call builds
     * configured properties and stores them, and the returned object is the stored one that later
     * changes act on.
     */
    public TaskProperties getSelectedTaskProperties(SegmentNode dataTreeNode) {

        if (dataTreeNode == SegmentNode.NONE || dataTreeNode.getWorkflowDescriptor()== WorkflowDescriptor.NONE) return TaskProperties.NONE;

        if (!stateSelectionMap.containsKey(dataTreeNode.getStateSelectionNode())) {
            TaskProperties configuredProperties = getConfiguredTaskProperties(dataTreeNode);
            saveStateSelectionForNode(dataTreeNode, configuredProperties);
        }

        return stateSelectionMap.get(dataTreeNode.getStateSelectionNode());
    }
    /**
     * Starts from the workflow descriptor, then sets the default state selection configured for
     * the topology at the current system time and the configured forecast length, each only when
     * one is configured.
     */
    protected  TaskProperties getConfiguredTaskProperties(SegmentNode dataTreeNode) {

        TaskProperties stateSelection = new TaskProperties(dataTreeNode.getWorkflowDescriptor());
        StateSelection taskRunDescriptorStateSelection =  dataTreeNode.getStateSelectionNode().getConfiguredDefaultStateSelection(fewsEnvironment.getRegionConfig().getTopology(), fewsEnvironment.getSystemTime());
        if (taskRunDescriptorStateSelection != null) {

            stateSelection.setStateSelection(taskRunDescriptorStateSelection);
        }

        long forecastLength =  dataTreeNode.getStateSelectionNode().getConfiguredForecastLength();

        if (forecastLength != Long.MIN_VALUE) {
            stateSelection.setForecastLength(forecastLength);
        }
        return stateSelection;
    }

    private void saveStateSelectionForNode(SegmentNode segmentNode, TaskProperties properties) {
        stateSelectionMap.put(segmentNode.getStateSelectionNode(), properties);
    }

    public TaskProperties getSelectedTaskProperties() {
        return  getSelectedTaskProperties(selectedSegment);
    }


    public void setTaskProperties(SegmentNode segmentNode, TaskProperties properties) {
        saveStateSelectionForNode(segmentNode, properties);
    }
    /**
     * The runner and saver created here are owned by this instance and released in dispose.
     */
    public SegmentSelection(FewsEnvironment fewsEnvironment) {

        this.fewsEnvironment = fewsEnvironment;
        this.selectedSegment = SegmentNode.NONE;
        this.segmentRunner = new SegmentRunner(fewsEnvironment);
        this.localRunSaver = new LocalRunSaver(fewsEnvironment);
    }

    public boolean isInForecastingMode() {
        // Reports false until the environment's initial synchronisation is done, whatever
        // forecastingMode holds.
        if (!fewsEnvironment.isInitialSynchCompleted()) return false;
        return forecastingMode;
    }

    public void enableForecastMode(boolean forecastMode) {
        this.forecastingMode = forecastMode;
        // Consumers receive the effective mode, so enabling before the initial sync still sends
        // false.
        FewsInstance.getLauncher().updateForecastingModeConsumers(isInForecastingMode());
    }

    public SegmentNode getSelectedSegment() {
        return selectedSegment;

    }

    /**
     * Does nothing at the root level (level 0) or for the first child; otherwise selects the
     * previous sibling within the same group node.
     */
    public void gotoPreviousSegment() {
        if (selectedSegment == SegmentNode.NONE|| selectedSegment.getNode().getLevel() == 0) return;
        int indexChild = selectedSegment.getGroupNode().getNode().getChildIndex(selectedSegment.getNode().getId());
        if (indexChild > 0) {
            indexChild--;
            SegmentNode segment = selectedSegment.getGroupNode().getChildNodes().get(indexChild);
            setSelectedSegment( segment, false);
        }
    }

    /**
     * Moves to the next sibling only when there is one and the current segment has no
     * sub-segments; in every other case, including the last sibling, it selects the current
     * segment's first child node.
     */
    public void gotoNextSegment() {
        if (selectedSegment == SegmentNode.NONE || selectedSegment.getNode().getLevel() == 0) return;
        int indexChild = selectedSegment.getGroupNode().getNode().getChildIndex(selectedSegment.getNode().getId());
        boolean segmentHasSubSegments = selectedSegment.getChildNodes() != null && !selectedSegment.getChildNodes().isEmpty();
        if ((indexChild < selectedSegment.getGroupNode().getChildNodes().size()-1) && !segmentHasSubSegments ) {
            SegmentNode segment = selectedSegment.getGroupNode().getChildNodes().get(++indexChild);
            setSelectedSegment(segment, false);
        } else {
            setSelectedSegment(selectedSegment.getFirstChildNode(), false);
        }
    }

    /**
     * Selection from a map click happens only when the topology enables it and a segment node
     * exists for the location and filter pair.
     */
    public void setSelectedSegment(Location location, Filter filter) {

        if (location == null || filter == null) return;
        if (!fewsEnvironment.getRegionConfig().getTopology().isEnableSelectLocationsFromMap()) return;
        SegmentNode segmentNode = fewsEnvironment.getRegionConfig().getTopology().getSegmentNode(location, filter);
        if (segmentNode == null) return;
        setSelectedSegment(segmentNode, true);
    }

    /**
     * Returns false with no change when the node is null or already selected, or when panels
     * refuse to stop editing. The selection is assigned before the topology check, so an
     * unconfigured topology returns false with the new segment already selected.
     */
    public boolean setSelectedSegment( SegmentNode newSelectedSegment, boolean stoppedEditing) {
        if (newSelectedSegment == null) return false;
        if (!newSelectedSegment.equals(this.selectedSegment)) {
            if (!fewsEnvironment.stopEditingInAllPanels()) return false;

            this.selectedSegment = newSelectedSegment;
            RegionConfig config = fewsEnvironment.getRegionConfig();
            if (!config.getTopology().isTopologyConfigured())  return false;
            boolean enableAutoRun = config.getTopology().isEnableAutoRun();

            FewsInstance.getLauncher().updateSegmentsSelectionConsumers(newSelectedSegment);

            // An auto rerun needs auto-run enabled, a local-run node, runWhenSelected agreeing and
            // a completed initial sync.
            if (enableAutoRun && newSelectedSegment.getNode().isLocalRun() && SegmentNodeUtils.runWhenSelected(newSelectedSegment, fewsEnvironment.getSegmentSelection())) {
                if (fewsEnvironment.isInitialSynchCompleted() && segmentRunner != null) {
                	segmentRunner.rerun();
                }
            }

            if (newSelectedSegment.getFilters().length > 0) {
                FewsExplorerSelection selection = fewsEnvironment.getSelection();
                Filters filters = new Filters(newSelectedSegment.getFilters());
                Parameters parameters;
                if (config.getTopology().isEnableAutoSelectParameters()) {
                    // The mask holds size/64 + 1 longs, e.g. 130 parameters give 3 longs or 192
                    // bits; the parameters set by the segment's filters are then read back through
                    // that mask.
                    long[] mask = new long[config.getParameters().size() / 64 + 1];
                    filters.addParametersTo(mask);
                    parameters = config.getParameters().get(mask);

                } else {
                    // With auto-select disabled, null parameters are passed to the explorer
                    // selection.
                    parameters = null;
                }
                selection.setSelection(filters, newSelectedSegment.getLocations(), parameters, null );
            }
            return true;
        }
        return false;

    }

    public SegmentRunner getSegmentRunner() {
        return segmentRunner;
    }

    public LocalRunSaver getLocalRunSaver() {
        return localRunSaver;
    }

    /**
     * Null checks are needed because the protected constructor leaves the runner and saver null.
     */
    @Override
    public void dispose() {
        if (segmentRunner != null) segmentRunner.dispose();
        if (localRunSaver != null) localRunSaver.dispose();

    }
}
