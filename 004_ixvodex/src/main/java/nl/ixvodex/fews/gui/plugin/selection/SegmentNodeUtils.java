/*
 * Static helpers that work out the display status of segment nodes in a topology tree and keep
 * each node's task run descriptor current. setAllLoadTaskRunDescriptorFlagsToDirty marks nodes for
 * reload, and reLoadTaskRunDescriptors then fetches the latest run for each marked node through
 * updateTaskRunDescriptor and getTaskRunDescriptor. determineIconStatus walks a node and its
 * children, storing the Type from determineStatus. That method checks queue state and recent queue
 * timestamps first, then the run's TaskRunStatus. For fully successful runs it then checks
 * upstream nodes, modifiers, state selection and forecast length, each with an outdated variant
 * when the time zero no longer matches. Statuses are only meaningful after descriptors have been
 * loaded.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.SegmentNode.Type;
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
import nl.ixvodex.util.TextUtils;

import static nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep.MINUTE;

public final class SegmentNodeUtils {

    private SegmentNodeUtils() {}

    /**
     * Returns false and stores a message on the node at the first predecessor that was dispatched
     * later than this node, has a different time zero, or is not fully successful. Predecessors
     * without a workflow are skipped. A missing descriptor counts as Long.MIN_VALUE, so two nodes
     * without runs pass the time checks.
     */
    public static boolean verifyPreviousNodes(SegmentNode segmentNode) {
        if (segmentNode.getPreviousNodes().isEmpty()) return true;
        for (SegmentNode previousNode1 : segmentNode.getPreviousNodes()) {
            SegmentNode previousNode;
            // A predecessor in another group is judged by its group node, not by the predecessor
            // itself.
            if (previousNode1.getGroupNode().equals(segmentNode.getGroupNode())) {
                previousNode = previousNode1;
            } else {
                previousNode = previousNode1.getGroupNode();
            }
            if (previousNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
                continue;
            }
            // The predecessor's scheduled dispatch time is compared with this node's actual
            // dispatch time; e.g. predecessor at 10:05 and this node at 10:00 fails.
            long previousDispatchTime = previousNode.getCurrentTaskRunDescriptor() != null ? previousNode.getCurrentTaskRunDescriptor().getScheduledDispatchTime() : Long.MIN_VALUE;
            long segmentNodeDispatchTime = segmentNode.getCurrentTaskRunDescriptor() != null ? segmentNode.getCurrentTaskRunDescriptor().getDispatchTime() : Long.MIN_VALUE;
            if (previousDispatchTime > segmentNodeDispatchTime) {
                segmentNode.setPreviousNodeInvalidMessage(String.format("Previous node %s was started at:%tc", previousNode1.getNode().getName(), previousDispatchTime));
                return false;
            }
            long previousTime0 = previousNode.getCurrentTaskRunDescriptor() != null ? previousNode.getCurrentTaskRunDescriptor().getTime0() : Long.MIN_VALUE;
            if (previousTime0 != (segmentNode.getCurrentTaskRunDescriptor() != null ? segmentNode.getCurrentTaskRunDescriptor().getTime0() : Long.MIN_VALUE)) {
                segmentNode.setPreviousNodeInvalidMessage(String.format("Previous node %s has a different time zero %tc", previousNode1.getNode().getName(), previousTime0));
                return false;
            }
            // Both current and outdated full success are accepted for the predecessor.
            if (!(previousNode.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL || previousNode.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED)) {
                segmentNode.setPreviousNodeInvalidMessage("previous node " + previousNode.getNode().getName() + " was not finished succesfully or needs to be rerun");
                return false;
            }
        }
        return true;
    }

    /**
     * Passes when no selection is required, the task has no properties, or both selections are
     * empty. Otherwise both must be the same size and every selected id must appear in the run's
     * list: selected [A,B] against run [B,A] passes, and so does [A,A] against [A,B], because only
     * containment of selected ids is checked.
     */
    private static boolean verifySelectedLocations(Locations selectedLocations, TaskRunDescriptor descriptor, boolean selectionRequired) {
        if (!selectionRequired) {
            return true;
        }

        TaskProperties properties = descriptor.getTaskDescriptor().getTaskProperties();
        if (properties == null) {
            return true;
        }

        String[] locationSelection = properties.getLocationSelection();
        if (selectedLocations == null && (locationSelection == null || locationSelection.length == 0)) {
            return true;
        }

        // From here on a null or NONE selection fails, because the run did record locations.
        if (selectedLocations == Location.NONE || selectedLocations == null) {
            return false;
        }

        if (locationSelection != null && selectedLocations.size() == locationSelection.length) {
            for (int i = 0; i < selectedLocations.size(); i++) {
                boolean contained = false;

                for (String aLocationSelection : locationSelection) {
                    if (TextUtils.equals(selectedLocations.get(i).getId(), aLocationSelection)) {
                        contained = true;
                    }
                }
                if (!contained) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first match wins, so a queued node shows PENDING even if
     * its last run failed.
     */
    public static Type determineStatus(SegmentNode segmentNode, long timeZero, SegmentSelection segmentSelection, Locations locations) {
        if (segmentNode.isQueued()) {
            return Type.PENDING;
        }
        // Long.MIN_VALUE means no timestamp. A run added less than ten minute-steps ago stays
        // PENDING, e.g. one added three minutes ago.
        if (segmentNode.getRunAddedToQueueTime() != Long.MIN_VALUE) {
            if (System.currentTimeMillis() - segmentNode.getRunAddedToQueueTime() < MINUTE.getMaximumStepMillis() * 10) {
                return Type.PENDING;
            }
        }
        // The server-queue timestamp uses the same ten minute-step window but yields
        // PENDING_LOCAL.
        if (segmentNode.getRunAddedToServerQueueTime() != Long.MIN_VALUE) {
            if (System.currentTimeMillis() - segmentNode.getRunAddedToServerQueueTime() < MINUTE.getMaximumStepMillis() * 10) {
                return Type.PENDING_LOCAL;
            }
        }

        TaskRunDescriptor taskRunDescriptor = segmentNode.getCurrentTaskRunDescriptor();

        if (taskRunDescriptor == null) {
            return Type.RERUN;
        }

        if (taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING) {
            return Type.RUNNING;
        }

        if (taskRunDescriptor.getStatus() == TaskRunStatus.PENDING) {
            return Type.PENDING;
        }

        if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) {
            return Type.TERMINATED;
        }

        // Any other status that is not completed asks for a rerun.
        if (!taskRunDescriptor.getStatus().isCompleted()) {
            return Type.RERUN;
        }

        boolean validTimeZero = validateTimeZero(segmentNode, taskRunDescriptor, timeZero);

        // Gives a status only for fully successful runs; null means the run must be judged by the
        // failure branches below.
        Type run = determineStateSuccessfulRun(validTimeZero, segmentNode, segmentSelection);
        if (run != null) {
            return run;
        }

        // An INVALID non-forecast run is shown as fully successful, with no time-zero or upstream
        // checks.
        if (!taskRunDescriptor.isForecast() && taskRunDescriptor.getStatus() == TaskRunStatus.INVALID) {
            return Type.FULLY_SUCCESSFUL;
        }

        return validTimeZero ? Type.FAILED : Type.FAILED_OUTDATED;
    }

    /**
     * Applies the checks in order (upstream, modifiers, state selection, forecast length), picking
     * the outdated variant of each result when the time zero is not valid.
     */
    private static Type determineStateSuccessfulRun(boolean validTimeZero, SegmentNode segmentNode, SegmentSelection segmentSelection) {
        TaskRunDescriptor taskRunDescriptor = segmentNode.getCurrentTaskRunDescriptor();
        if (taskRunDescriptor.getStatus().isFullySuccessful()) {
            if (!verifyPreviousNodes(segmentNode)) {
                return validTimeZero ? Type.UPSTREAM_NODE_INVALID : Type.UPSTREAM_NODE_INVALID_OUTDATED;
            }
            if (segmentNode.modifiersChangedAfterDispatchTime() || segmentNode.modifiersRemovedAfterDispatchTime()) {
                return validTimeZero ? Type.MODIFIERS_INVALID : Type.MODIFIERS_INVALID_OUTDATED;
            }
            if (!validateStateSelection(segmentNode, segmentSelection)) {
                return validTimeZero ? Type.STATE_SELECTION_INVALID : Type.STATE_SELECTION_INVALID_OUTDATED;
            }
            if (!validateForecastLength(segmentNode, segmentSelection, taskRunDescriptor)) {
                return validTimeZero ? Type.FORECAST_LENGTH_INVALID : Type.FORECAST_LENGTH_INVALID_OUTDATED;
            }
            return validTimeZero ? Type.FULLY_SUCCESSFUL : Type.FULLY_SUCCESSFUL_OUTDATED;
        }
        return null;
    }

    /**
     * Valid when the run's time zero equals the node's expected time zero, or when a grace time is
     * set and the gap is below it. Example: grace 1 h with time zero 12:00 accepts a run at 11:30
     * but not one at 10:30. A run later than timeZero gives a negative gap and passes whenever
     * grace is set.
     */
    private static boolean validateTimeZero(SegmentNode segmentNode, TaskRunDescriptor taskRunDescriptor, long timeZero) {
        long taskRunTimeZero = taskRunDescriptor.getTime0();
        if (taskRunTimeZero == InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode, timeZero)) {
            return true;
        }
        return segmentNode.getGraceTime() != Long.MIN_VALUE && timeZero - taskRunTimeZero < segmentNode.getGraceTime();
    }

    private static boolean validateStateSelection(SegmentNode segmentNode, SegmentSelection segmentSelection) {
        TaskRunDescriptor taskRunDescriptor = segmentNode.getCurrentTaskRunDescriptor();
        StateSelection currentStateSelection = segmentSelection.getSelectedState(segmentNode);
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties == TaskProperties.NONE) {
            return true;
        }
        StateSelection selectionRun = segmentSelection.getUsedStateSelection(segmentNode);
        // StateSelection.NONE stands for no explicit selection, either in the current GUI choice
        // or in the one used by the run.
        boolean currentNoSelection = currentStateSelection.equals(StateSelection.NONE);
        boolean runNoSelection = selectionRun.equals(StateSelection.NONE);
        if (currentNoSelection && runNoSelection) {
            return true;
        }
        // With no current choice, a task configured without a state selection also matches.
        if (currentNoSelection && taskProperties.getStateSelection() == StateSelection.NONE) {
            return true;
        }
        // Exactly one side having a selection is a mismatch.
        if (currentNoSelection != runNoSelection) {
            return false;
        }
        long runTime0 = taskRunDescriptor.getTime0();
        long currentTime0 = segmentSelection.getTimeZeroForNode(segmentNode);
        // Earliest and latest state times are resolved against each side's own time zero, so the
        // absolute state windows must be identical.
        if (selectionRun.getEarliestStateTime(runTime0) != currentStateSelection.getEarliestStateTime(currentTime0)
                || selectionRun.getLatestStateTime(runTime0) != currentStateSelection.getLatestStateTime(currentTime0)) {
            return false;
        }
        // Both must be warm-state selections, or neither may be.
        return (currentStateSelection instanceof WarmStateSelection) == (selectionRun instanceof WarmStateSelection);
    }

    /**
     * Invalid only when the currently chosen length, end of run minus the node's time zero,
     * exceeds the run's configured length. E.g. a 48 h run is invalid for a 72 h choice but valid
     * for 24 h. An unset end gives Long.MIN_VALUE, which always passes.
     */
    private static boolean validateForecastLength(SegmentNode segmentNode, SegmentSelection segmentSelection, TaskRunDescriptor taskRunDescriptor) {
        long taskRunTimeZero = segmentSelection.getTimeZeroForNode(segmentNode);
        long startOfRun = segmentSelection.getEndOfRun(segmentNode);
        long currentForecastLength = startOfRun != Long.MIN_VALUE ? startOfRun - taskRunTimeZero : Long.MIN_VALUE;

        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties == TaskProperties.NONE) {
            return true;
        }
        if (taskProperties.getForecastLength() == Long.MIN_VALUE) {
            return true;
        }
        return !(currentForecastLength > taskProperties.getForecastLength());
    }

    /**
     * Looks up the segment nodes matching the run's workflow, task properties and included module
     * instances; runs without task properties match no nodes.
     */
    public static ArrayList<SegmentNode> getSegmentNodesFromTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor, RegionConfig regionConfig) {
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        Topology topology = regionConfig.getTopology();
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties == TaskProperties.NONE) {
            return new ArrayList<>();
        }
        return topology.getSegmentNodesByWorkflowDescriptor(taskProperties.getProperties(), workflowDescriptor, getModuleInstanceDescriptors(taskRunDescriptor, regionConfig.getModuleInstanceDescriptors()));
    }

    /**
     * Returns null when the node has no workflow, so the node ends up with no run and
     * determineStatus reports RERUN.
     */
    public static TaskRunDescriptor updateTaskRunDescriptor(SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig) {
        if (segmentNode.getNode().getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            return null;
        }
        WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
        if (workflowDescriptor == null) {
            return null;
        }
        return getTaskRunDescriptor(dataStore, workflowDescriptor, regionConfig.getModuleInstanceDescriptors(), dataStore.getRuns().getTaskRunDescriptors(), segmentNode.getProperties(), segmentNode.getModuleInstanceDescriptors());
    }

    /**
     * Non-forecast workflows use the latest task run as is. For forecast workflows, a fully
     * successful latest run is replaced by the task run of the latest current module run, when one
     * exists.
     */
    public static TaskRunDescriptor getTaskRunDescriptor(DataStore dataStore, WorkflowDescriptor workflowDescriptor, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors, TaskRunDescriptors taskRunDescriptors, Properties properties, ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (!workflowDescriptor.isForecast()) {
            return taskRunDescriptors.getLatestTaskRun(workflowDescriptor, properties, moduleInstanceDescriptors, regionModuleInstanceDescriptors);
        }

        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.getLatestTaskRun(workflowDescriptor, properties, moduleInstanceDescriptors, regionModuleInstanceDescriptors);
        if (taskRunDescriptor == null) return null;

        ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();

        if (taskRunDescriptor.getStatus().isFullySuccessful()) {
            ModuleRunDescriptor currentModuleRunDescriptor = moduleRunDescriptors.getCurrents().getLatest(workflowDescriptor, properties, regionModuleInstanceDescriptors, moduleInstanceDescriptors);
            if (currentModuleRunDescriptor != null) {
                taskRunDescriptor = currentModuleRunDescriptor.getTaskRunDescriptor();
            }
        }
        return taskRunDescriptor;
    }

    /**
     * Returns the siblings that come before the node in group order, followed by the node itself;
     * e.g. children [A,B,C] for node B gives [A,B]. With no group, the result is just the node.
     */
    public static ArrayList<SegmentNode> getAllPreviousNodeInGroup(SegmentNode segmentNode) {
        ArrayList<SegmentNode> childNodes = segmentNode.getGroupNode() != null ? segmentNode.getGroupNode().getChildNodes() : new ArrayList<SegmentNode>();
        ArrayList<SegmentNode> previousNodes = new ArrayList<SegmentNode>();
        for (int i = 0; i < childNodes.size(); i++) {
            SegmentNode node2 = childNodes.get(i);
            if (node2.equals(segmentNode)) {
                break;
            }
            previousNodes.add(node2);
        }
        previousNodes.add(segmentNode);
        return previousNodes;
    }

    /**
     * Recursively sets each node's queued flag from set membership; determineStatus reads that
     * flag first.
     */
    public static void identifyQueuedSegmentNodes(SegmentNode segmentNode, Set<SegmentNode> taskDescriptorSet) {
        segmentNode.setQueued(taskDescriptorSet.contains(segmentNode));
        for (int i = 0; i < segmentNode.getChildNodes().size(); i++) {
            identifyQueuedSegmentNodes(segmentNode.getChildNodes().get(i), taskDescriptorSet);
        }
    }

    /**
     * Visits every child even after a change has been found, so all dirty nodes in the subtree are
     * reloaded; returns true if any node was.
     */
    public static boolean reLoadTaskRunDescriptors(SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig) {
        boolean changes = false;
        if (segmentNode.reloadTaskRunDescriptor()) {
            segmentNode.setTaskRunDescriptor(updateTaskRunDescriptor(segmentNode, dataStore, regionConfig));
            changes = true;
        }
        for (int i = 0; i < segmentNode.getChildNodes().size(); i++) {
            if (reLoadTaskRunDescriptors(segmentNode.getChildNodes().get(i), dataStore, regionConfig)) {
                changes = true;
            }
        }
        return changes;
    }

    /**
     * Resolves the run's included module instance ids against the region, returning NONE when the
     * run has no properties or no ids.
     */
    public static ModuleInstanceDescriptors getModuleInstanceDescriptors(TaskRunDescriptor taskRunDescriptor, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        TaskProperties properties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();

        if (properties == TaskProperties.NONE) {
            return ModuleInstanceDescriptor.NONE;
        }

        Set<String> ids = properties.getModuleInstanceIdsIncludedInRun();
        if (ids == null) {
            return ModuleInstanceDescriptor.NONE;
        }

        if (ids.isEmpty()) {
            return ModuleInstanceDescriptor.NONE;
        }

        // Sorting gives a fixed order regardless of set iteration, e.g. {b,a} becomes [a,b], so
        // the list for equal id sets is built in the same order.
        String[] strings = ids.toArray(new String[ids.size()]);
        Arrays.sort(strings);
        ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[strings.length];
        for (int i = 0; i < descriptors.length; i++) {
            descriptors[i] = regionModuleInstanceDescriptors.get(strings[i]);
        }
        return ModuleInstanceUtils.asList(descriptors);
    }

    /**
     * Recomputes statuses top-down. Each node's status is set before its children are visited, and
     * the same time zero and selection are used for the whole subtree.
     */
    public static void determineIconStatus(SegmentNode segmentNode, long timeZeroMillis, SegmentSelection segmentSelection, Locations locations) {
        segmentNode.setCurrentStatus(determineStatus(segmentNode, timeZeroMillis, segmentSelection, locations));
        for (int i = 0; i < segmentNode.getChildNodes().size(); i++) {
            determineIconStatus(segmentNode.getChildNodes().get(i), timeZeroMillis, segmentSelection, locations);
        }
    }

    /**
     * Marks every node reachable from level 0 for reload; the next reLoadTaskRunDescriptors call
     * then refetches all of them.
     */
    public static void setAllLoadTaskRunDescriptorFlagsToDirty(Topology topology) {
        ArrayList<SegmentNode> segmentNodes = topology.getNodesAtLevel(0);
        for (int i = 0; i < segmentNodes.size(); i++) {
            segmentNodes.get(i).reloadTaskRunDescriptor(true);
            setLoadTaskRunDescriptorFlagToDirty(segmentNodes.get(i));
        }
    }

    private static void setLoadTaskRunDescriptorFlagToDirty(SegmentNode groupNode) {
        groupNode.reloadTaskRunDescriptor(true);
        groupNode.getChildNodes().forEach(SegmentNodeUtils::setLoadTaskRunDescriptorFlagToDirty);
    }
}
