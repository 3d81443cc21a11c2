/*
 * Works out the display status of segment nodes and what-if nodes by comparing each node's current
 * task run descriptor with the selected time zero, its upstream nodes, modifier edits, the state
 * selection and the forecast length. For segment nodes, determineStatus checks queue flags first,
 * then the raw run status. For completed runs it computes time-zero validity and hands it to
 * determineStateSuccessfulRun, which runs verifyPreviousNodes, the modifier check,
 * validateStateSelection and validateForecastLength in turn, picking the _OUTDATED variant of the
 * result when time zero is invalid. Other helpers find a node's latest task run in the DataStore,
 * mark queued nodes, and set or consume per-node reload flags so reLoadTaskRunDescriptors
 * refreshes only flagged nodes.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public final class SegmentNodeUtils
{
    /**
     * Not instantiable; every member is static.
     */
    private SegmentNodeUtils()
    {

    }


    /**
     * Returns true when there are no previous nodes or every previous node passes three checks in
     * order: it was not scheduled after this node was dispatched, it has the same time zero, and
     * it finished fully successful (possibly outdated). The first failure writes a message onto
     * node and returns false, so callers may read that message afterwards.
     */
    public static boolean verifyPreviousNodes(final SegmentNode node)
    {
        if (node.getPreviousNodes().isEmpty())
            return true;
        for (final SegmentNode previousNode : node.getPreviousNodes())
        {
            // A previous node in another group is judged through its group node, so the whole
            // upstream group counts as one unit.
            SegmentNode sameNode = previousNode.getGroupNode().equals(node.getGroupNode()) ? previousNode : previousNode.getGroupNode();
            if (sameNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
                continue; //skip.. can't check for nothing
            // A missing descriptor yields Long.MIN_VALUE on either side; when both are missing,
            // MIN_VALUE is not greater than MIN_VALUE and the check passes. Example: upstream
            // scheduled at 10:05 and this node dispatched at 10:00 gives 10:05 > 10:00, so this
            // run predates its input and fails.
            long sd = sameNode.getCurrentTaskRunDescriptor() != null ? sameNode.getCurrentTaskRunDescriptor().getScheduledDispatchTime() : Long.MIN_VALUE;
            if (sd > (node.getCurrentTaskRunDescriptor() != null ? node.getCurrentTaskRunDescriptor().getDispatchTime() : Long.MIN_VALUE))
            {
                node.setPreviousNodeInvalidMessage(String.format("Previous node %s was started at:%tc", previousNode.getNode().getName(), sd));
                return false;
            }
            long time0 = sameNode.getCurrentTaskRunDescriptor() != null ? sameNode.getCurrentTaskRunDescriptor().getTime0() : Long.MIN_VALUE;
            // Time zeros must match exactly; a descriptor present on only one side gives a real
            // value against Long.MIN_VALUE and fails.
            if (time0 != (node.getCurrentTaskRunDescriptor() != null ? node.getCurrentTaskRunDescriptor().getTime0() : Long.MIN_VALUE))
            {
                node.setPreviousNodeInvalidMessage(String.format("Previous node %s has a different time zero %tc", previousNode.getNode().getName(), time0));
                return false;
            }
            // Only FULLY_SUCCESSFUL and FULLY_SUCCESSFUL_OUTDATED upstream statuses are accepted;
            // every other status, including running or pending, fails.
            if (sameNode.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL && sameNode.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED)
            {
                node.setPreviousNodeInvalidMessage("previous node " + sameNode.getNode().getName() + " was not finished succesfully or needs to be rerun");
                return false;
            }
        }
        return true;
    }

    /**
     * Status of a what-if node, decided by the first matching check. Pending or queued wins over
     * running, running over failed, failed over the two staleness checks, and those over success.
     * Anything left, such as a completed but not fully successful run, becomes RERUN.
     */
    public static SegmentNode.Type determineStatus(final WhatIfNode whatIfNode)
    {
        final TaskRunDescriptor runDescriptors = whatIfNode.getCurrentTaskRunDescriptor();
        // No run yet, or the NONE descriptor, means the node still has to be run.
        if (runDescriptors == null || runDescriptors == TaskRunDescriptor.NONE)
            return SegmentNode.Type.RERUN;
        if (runDescriptors.getStatus() == TaskRunStatus.PENDING || whatIfNode.isQueued())
        {
            return SegmentNode.Type.PENDING;
        }
        if (runDescriptors.isRunning())
        {
            return SegmentNode.Type.RUNNING;
        }
        else if (runDescriptors.getStatus().isFailed())
        {
            return SegmentNode.Type.FAILED;
        }
        else if (((whatIfNode.getWhatIfScenarioDescriptor().getWhatIf().getCreationTime() != Long.MIN_VALUE ? whatIfNode.getWhatIfScenarioDescriptor().getWhatIf().getCreationTime() : whatIfNode.getWhatIfScenarioDescriptor().getModificationTime()) > runDescriptors.getDispatchTime()))
        {
            return SegmentNode.Type.WHAT_IF_INVALID;
        }
        else if (whatIfNode.getModifierModificationTime() > runDescriptors.getDispatchTime())
        {
            return SegmentNode.Type.MODIFIERS_INVALID;
        }
        else if (runDescriptors.getStatus().isFullySuccessful())
        {
            return SegmentNode.Type.FULLY_SUCCESSFUL;
        }
        else
        {
            return SegmentNode.Type.RERUN;
        }
    }

    /**
     * Status of a segment node against the selected timeZero, decided by the first matching check.
     * The order is queue flags, then raw run status, then the criteria for completed runs.
     */
    public static SegmentNode.Type determineStatus(final SegmentNode segmentNode, final long timeZero, final SegmentSelection segmentSelection)
    {
        if (segmentNode.isQueued())
        {
            return SegmentNode.Type.PENDING;
        }
        // A run added to the local queue less than ten minute-steps ago still shows as PENDING,
        // even before the queue or the data store reflects it. Example: added 4 minutes ago gives
        // 4 < 10, so PENDING; 11 minutes ago falls through.
        if ((segmentNode.getRunAddedToQueueTime() != Long.MIN_VALUE && System.currentTimeMillis() - segmentNode.getRunAddedToQueueTime() < 10 * SimpleEquidistantTimeStep.MINUTE.getMaximumStepMillis()))
        {
            return SegmentNode.Type.PENDING;
        }
        // Same ten-minute window for the server queue, which reports PENDING_LOCAL. The local
        // queue is checked first, so it wins when both times are recent.
        if ((segmentNode.getRunAddedToServerQueueTime() != Long.MIN_VALUE && System.currentTimeMillis() - segmentNode.getRunAddedToServerQueueTime() < 10 * SimpleEquidistantTimeStep.MINUTE.getMaximumStepMillis()))
        {
            return SegmentNode.Type.PENDING_LOCAL;
        }
        TaskRunDescriptor runDescriptors = segmentNode.getCurrentTaskRunDescriptor();
        if (runDescriptors == null)
        {
            return SegmentNode.Type.RERUN;
        }
        else if (runDescriptors.getStatus() == TaskRunStatus.RUNNING)
        {
            return SegmentNode.Type.RUNNING;
        }
        else if (runDescriptors.getStatus() == TaskRunStatus.PENDING)
        {
            return SegmentNode.Type.PENDING;
        }
        else if (runDescriptors.getStatus() == TaskRunStatus.TERMINATED)
        {
            return SegmentNode.Type.TERMINATED;
        }
        else if (!runDescriptors.getStatus().isCompleted())
        {
            return SegmentNode.Type.RERUN;
        }

        //completed task; check some more criteria..
        boolean validTimeZero = validateTimeZero(segmentNode, runDescriptors, timeZero);
        SegmentNode.Type stateRun = determineStateSuccessfulRun(validTimeZero, segmentNode, segmentSelection);
        // A non-null result means the run was fully successful and has been fully classified.
        if (stateRun != null)
            return stateRun;
        else if (!runDescriptors.isForecast() && runDescriptors.getStatus() == TaskRunStatus.INVALID)
            return SegmentNode.Type.FULLY_SUCCESSFUL;
        // Remaining completed runs count as failed, outdated when time zero does not validate.
        return validTimeZero ? SegmentNode.Type.FAILED : SegmentNode.Type.FAILED_OUTDATED;
    }

    /**
     * Returns null unless the current run is fully successful. Otherwise it returns the first
     * failing check in this order: upstream nodes, modifiers, state selection, forecast length.
     * Each result is paired with its _OUTDATED variant through validTimeZero. Calling
     * verifyPreviousNodes may also store an invalid-node message on segmentNode.
     */
    private static SegmentNode.Type determineStateSuccessfulRun(boolean validTimeZero, SegmentNode segmentNode, SegmentSelection segmentSelection)
    {
        final TaskRunDescriptor runDescriptors = segmentNode.getCurrentTaskRunDescriptor();
        if (!runDescriptors.getStatus().isFullySuccessful())
        {
            return null; //state handled in calling method
        }
        else
        {
            if (!verifyPreviousNodes(segmentNode))
                return validTimeZero ? SegmentNode.Type.UPSTREAM_NODE_INVALID : SegmentNode.Type.UPSTREAM_NODE_INVALID_OUTDATED;
            if (segmentNode.modifiersChangedAfterDispatchTime() || segmentNode.modifiersRemovedAfterDispatchTime())
                return validTimeZero ? SegmentNode.Type.MODIFIERS_INVALID : SegmentNode.Type.MODIFIERS_INVALID_OUTDATED;
            else if (!validateStateSelection(segmentNode, segmentSelection))
                return validTimeZero ? SegmentNode.Type.STATE_SELECTION_INVALID : SegmentNode.Type.STATE_SELECTION_INVALID_OUTDATED;
            else if (!validateForecastLength(segmentNode, segmentSelection, runDescriptors))
                return validTimeZero ? SegmentNode.Type.FORECAST_LENGTH_INVALID : SegmentNode.Type.FORECAST_LENGTH_INVALID_OUTDATED;
            else
                return validTimeZero ? SegmentNode.Type.FULLY_SUCCESSFUL : SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED;
        }
    }

    /**
     * True when the run's time zero equals the node's expected time zero. Otherwise, when a grace
     * time is set, true if the gap from the given timeZero back to the run is below it. Example:
     * timeZero 12:00, run 11:30, grace one hour gives 30 minutes < 60, so valid. A run after
     * timeZero gives a negative gap, which is below any positive grace.
     */
    private static boolean validateTimeZero(final SegmentNode segmentNode, final TaskRunDescriptor runDescriptor, final long timeZero)
    {
        long timeZeroRun = runDescriptor.getTime0();
        if (timeZeroRun == InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode, timeZero))
        {
            return true;
        }
        else if (segmentNode.getGraceTime() != Long.MIN_VALUE)
        {
            long time0 = timeZero - timeZeroRun;
            return time0 < segmentNode.getGraceTime();
        }
        else
        {
            return false;
        }
    }

    /**
     * Compares the state chosen in segmentSelection for this node with the used state selection
     * from getUsedStateSelection. Runs without task properties always pass. When both are NONE, or
     * the chosen one is NONE and the run itself had no state selection, the check passes. When
     * exactly one is NONE, it fails.
     */
    private static boolean validateStateSelection(final SegmentNode segmentNode, final SegmentSelection segmentSelection)
    {
        TaskRunDescriptor runDescriptor = segmentNode.getCurrentTaskRunDescriptor();
        StateSelection stateSelection = segmentSelection.getSelectedState(segmentNode);
        TaskProperties taskProperties = runDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties == TaskProperties.NONE)
            return true;
        StateSelection selectedStateSelection = segmentSelection.getUsedStateSelection(segmentNode);
        boolean selectedStateNone = stateSelection.equals(StateSelection.NONE);
        boolean usedStateNone = selectedStateSelection.equals(StateSelection.NONE);

        if (selectedStateNone && usedStateNone)
        {
            return true;
        }
        if (selectedStateNone && taskProperties.getStateSelection() == StateSelection.NONE)
        {
            return true;
        }
        if (selectedStateNone != usedStateNone)
        {
            return false;
        }

        // Each side is evaluated against its own time zero (the stored run's and the selection's),
        // so the earliest and latest state times are compared as absolute times.
        long timeZeroDb = runDescriptor.getTime0();
        long timeZeroSelection = segmentSelection.getTimeZeroForNode(segmentNode);

        if (selectedStateSelection.getEarliestStateTime(timeZeroDb) != stateSelection.getEarliestStateTime(timeZeroSelection))
        {
            return false;
        }
        else if (selectedStateSelection.getLatestStateTime(timeZeroDb) != stateSelection.getLatestStateTime(timeZeroSelection))
        {
            return false;
        }
        else
        {
            // With matching windows, the two must also agree on being warm state selections or
            // not.
            return stateSelection instanceof WarmStateSelection == selectedStateSelection instanceof WarmStateSelection;
        }
    }

    /**
     * The selected run length is the end of run minus the node's time zero. It passes when no end
     * is selected (length stays Long.MIN_VALUE, which is at most any limit), when the task has no
     * properties or no forecast length, or when the length fits. Example: end 48h after time zero
     * and a 72h forecast length gives 48 <= 72, valid; a 96h end is invalid.
     */
    private static boolean validateForecastLength(final SegmentNode segmentNode, final SegmentSelection segmentSelection, TaskRunDescriptor taskRunDescriptor)
    {
        long timeZero = segmentSelection.getTimeZeroForNode(segmentNode);
        long endSelected = segmentSelection.getEndOfRun(segmentNode);
        long endSelectedLength = endSelected != Long.MIN_VALUE ? endSelected - timeZero : Long.MIN_VALUE;
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties == TaskProperties.NONE)
            return true;
        if (taskProperties.getForecastLength() == Long.MIN_VALUE)
            return true;
        if (endSelectedLength <= taskProperties.getForecastLength())
            return true;
        return false;
    }

    /**
     *  get the segment nodes that have the same workflow then the suplied task run descriptor and contain all the same modules
     */
    public static ArrayList<SegmentNode> getSegmentNodesFromTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor, final RegionConfig regionConfig)
    {
        // The workflow is looked up by the id stored in the run's task descriptor.
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        Topology topology = regionConfig.getTopology();
        TaskProperties runProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (runProperties == TaskProperties.NONE)
            return new ArrayList<>();
        // Nodes are matched on the run's properties, its workflow and the module instances
        // included in the run.
        return topology.getSegmentNodesByWorkflowDescriptor(runProperties.getProperties(), workflowDescriptor, getModuleInstanceDescriptors(taskRunDescriptor, regionConfig.getModuleInstanceDescriptors()));
    }

    /**
     * Returns null when the underlying node has no workflow or the segment node's workflow is
     * null. Otherwise it looks up the latest matching run in the DataStore.
     */
    public static TaskRunDescriptor updateTaskRunDescriptor(final SegmentNode segmentNode, final DataStore dataStore, final RegionConfig regionConfig)
    {
        if (segmentNode.getNode().getWorkflowDescriptor() == WorkflowDescriptor.NONE)
            return null;

        final WorkflowDescriptor workFlowDescriptor = segmentNode.getWorkflowDescriptor();
        if (workFlowDescriptor == null)
        {
            return null;
        }
        return getTaskRunDescriptor(dataStore, workFlowDescriptor, regionConfig.getModuleInstanceDescriptors(), dataStore.getRuns().getTaskRunDescriptors(), segmentNode.getProperties(), segmentNode.getModuleInstanceDescriptors());
    }

    /**
     * For non-forecast workflows this is simply the latest task run. For forecasts, a fully
     * successful latest run is swapped for the task run of the latest current module run matching
     * the same workflow, properties and modules, if one exists. Otherwise the latest task run
     * itself is returned, or null when there is none.
     */
    public static TaskRunDescriptor getTaskRunDescriptor(final DataStore dataStore,
                                                         final WorkflowDescriptor workflowDescriptor,
                                                         final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                         final TaskRunDescriptors taskRunDescriptors,
                                                         final Properties properties,
                                                         final ModuleInstanceDescriptors moduleInstanceDescriptors)
    {
        if (!workflowDescriptor.isForecast())
        {
            return taskRunDescriptors.getLatestTaskRun(workflowDescriptor, properties, moduleInstanceDescriptors, regionModuleInstanceDescriptors);
        }
        else
        {
            TaskRunDescriptor possibleRun = taskRunDescriptors.getLatestTaskRun(workflowDescriptor, properties, moduleInstanceDescriptors, regionModuleInstanceDescriptors);
            if (possibleRun == null)
                return null;
            ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
            if (possibleRun.getStatus().isFullySuccessful())
            {
                ModuleRunDescriptor latest = moduleRunDescriptors.getCurrents().getLatest(workflowDescriptor, properties, regionModuleInstanceDescriptors, moduleInstanceDescriptors);
                if (latest != null)
                {
                    return latest.getTaskRunDescriptor();
                }
            }
            return possibleRun;
        }
    }


    /**
     * Gets all the nodes before this node in the same group node, followed by the node itself
     */
    public static ArrayList<SegmentNode> getAllPreviousNodeInGroup(final SegmentNode segmentNode)
    {
        // Without a group node the list is empty, so the result holds only segmentNode. If the
        // node is not among the group's children, all children are returned, followed by the node.
        ArrayList<SegmentNode> nodes = segmentNode.getGroupNode() != null ? segmentNode.getGroupNode().getChildNodes() : new ArrayList<SegmentNode>();
        ArrayList<SegmentNode> previousNodes = new ArrayList<>();
        for(int i = 0; i<nodes.size(); i++){
            SegmentNode current = nodes.get(i);
            if(current.equals(segmentNode))
                break;
            else
                previousNodes.add(current);
        }
        previousNodes.add(segmentNode);
        return previousNodes;
    }

    /**
     * Recursively marks the segment node and its children as queued when they are in the given set of queued runs.
     */
    public static void identifyQueuedSegmentNodes(SegmentNode segmentNode, Set<SegmentNode> queuedRuns)
    {
        // Nodes missing from the set get false, so queued flags left from an earlier pass are
        // cleared.
        segmentNode.setQueued(queuedRuns.contains(segmentNode));
        for(int i = 0; i<segmentNode.getChildNodes().size(); i++)
            identifyQueuedSegmentNodes(segmentNode.getChildNodes().get(i), queuedRuns);
    }

    /** Recursively reloads the task run descriptors of flagged nodes; returns true if any node was updated */
    public static boolean reLoadTaskRunDescriptors(final SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig)
    {
        boolean isSegmentNodesUpdated = false;
        if (segmentNode.reloadTaskRunDescriptor())
        {
            segmentNode.setTaskRunDescriptor(updateTaskRunDescriptor(segmentNode, dataStore, regionConfig));
            isSegmentNodesUpdated = true;
        }
        for (int i = 0; i < segmentNode.getChildNodes().size(); i++)
        {
            // Every child subtree is visited even after an update has been found, so no flagged
            // node is skipped.
            if (reLoadTaskRunDescriptors(segmentNode.getChildNodes().get(i), dataStore, regionConfig))
                isSegmentNodesUpdated = true;
        }
        return isSegmentNodesUpdated;
    }

    /**
     * Builds the module instance list recorded in the run's task properties. It returns
     * ModuleInstanceDescriptor.NONE when there are no properties or the id set is null or empty.
     */
    public static ModuleInstanceDescriptors getModuleInstanceDescriptors(final TaskRunDescriptor taskRunDescriptor, final RegionModuleInstanceDescriptors moduleInstanceDescriptors)
    {
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties == TaskProperties.NONE)
            return ModuleInstanceDescriptor.NONE;
        Set<String> moduleInstanceIdsIncludedInRun = taskProperties.getModuleInstanceIdsIncludedInRun();
        if (moduleInstanceIdsIncludedInRun == null)
            return ModuleInstanceDescriptor.NONE;
        if (moduleInstanceIdsIncludedInRun.isEmpty())
            return ModuleInstanceDescriptor.NONE;
        String[] moduleInstanceIds = moduleInstanceIdsIncludedInRun.toArray(new String[moduleInstanceIdsIncludedInRun.size()]);
        // Ids are sorted so the list order does not depend on the set's iteration order.
        Arrays.sort(moduleInstanceIds);
        ModuleInstanceDescriptor[] moduleInstanceDescriptor = new ModuleInstanceDescriptor[moduleInstanceIds.length];
        for (int j = 0; j < moduleInstanceDescriptor.length; j++)
        {
            moduleInstanceDescriptor[j] = moduleInstanceDescriptors.get(moduleInstanceIds[j]);
        }
        return ModuleInstanceUtils.asList(moduleInstanceDescriptor);
    }

    /**
     * Sets the reload flag on every node of the topology, starting from the level-0 nodes and
     * recursing through their children. The next reLoadTaskRunDescriptors call then refreshes all
     * nodes.
     */
    public static void setAllLoadTaskRunDescriptorFlagsToDirty(Topology top)
    {
        ArrayList<SegmentNode> segments = top.getNodesAtLevel(0);
        for(int i = 0; i<segments.size(); i++)
        {
            segments.get(i).reloadTaskRunDescriptor(true);
            setLoadTaskRunDescriptorFlagToDirty(segments.get(i));
        }
    }

    private static void setLoadTaskRunDescriptorFlagToDirty(SegmentNode node)
    {
        node.reloadTaskRunDescriptor(true);
        node.getChildNodes().forEach(SegmentNodeUtils::setLoadTaskRunDescriptorFlagToDirty);
    }
}
