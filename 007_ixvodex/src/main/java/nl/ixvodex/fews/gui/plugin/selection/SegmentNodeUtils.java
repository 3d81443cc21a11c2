/*
 * Works out a display status for each node in a segment topology tree from the latest task run
 * stored for that node's workflow. The intended order is to mark nodes dirty with
 * setAllLoadTaskRunDescriptorFlagsToDirty, refresh their task runs with reLoadTaskRunDescriptors,
 * flag queued nodes with identifyQueuedSegmentNodes, and then call determineIconStatus, because
 * determineStatus reads the queued flag and the current task run. determineStatus checks queue
 * state, run status, location selection and time zero, and only for fully successful runs checks
 * upstream nodes, modifiers, state selection and forecast length. verifyPreviousNodes reads the
 * status already stored on upstream nodes, so its result depends on whether those nodes were
 * evaluated earlier in the same pass.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.text.SimpleDateFormat;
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
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public final class SegmentNodeUtils {

    /**
     * Formats epoch milliseconds in the JVM default time zone for the invalid-upstream messages;
     * one instance is shared by every call.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Holds only static helpers and is never instantiated.
     */
    private SegmentNodeUtils() {
    }

    /**
     * The first failing upstream node stores a message on this node and ends the loop with false.
     * Example: the upstream run is scheduled at 10:05 and this node was dispatched at 10:00, so
     * the node fails with the "was started at" message.
     */
    public static boolean verifyPreviousNodes(SegmentNode segmentNode) {
        if (segmentNode.getPreviousNodes().isEmpty()) {
            return true;
        }

        for (SegmentNode previousNode : segmentNode.getPreviousNodes()) {
            // outside the own group the group node of the previous node is checked
            SegmentNode checkedNode = previousNode.getGroupNode() == null || previousNode.getGroupNode().equals(segmentNode.getGroupNode()) ? previousNode : previousNode.getGroupNode();
            if (checkedNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
                continue;
            }
            // Long.MIN_VALUE stands for "no run". An upstream node without a run never exceeds any
            // dispatch time, so it passes this test. If this node has no run, it fails whenever
            // the upstream run has a real schedule.
            long scheduledDispatchTime = Long.MIN_VALUE;
            if (checkedNode.getCurrentTaskRunDescriptor() != null) {
                scheduledDispatchTime = checkedNode.getCurrentTaskRunDescriptor().getScheduledDispatchTime();
            }
            long dispatchTime = Long.MIN_VALUE;
            if (segmentNode.getCurrentTaskRunDescriptor() != null) {
                dispatchTime = segmentNode.getCurrentTaskRunDescriptor().getDispatchTime();
            }
            if (scheduledDispatchTime > dispatchTime) {
                // The message names the direct previous node, even when the group node was the one
                // compared.
                segmentNode.setPreviousNodeInvalidMessage("Previous node " + previousNode.getNode().getName() + " was started at:" + dateFormat.format(scheduledDispatchTime));
                return false;
            }

            // dispatchTime is reused here to hold this node's time zero. Two missing runs both
            // give Long.MIN_VALUE and pass, but a run missing on one side only fails.
            long time0 = Long.MIN_VALUE;
            if (checkedNode.getCurrentTaskRunDescriptor() != null) {
                time0 = checkedNode.getCurrentTaskRunDescriptor().getTime0();
            }
            dispatchTime = Long.MIN_VALUE;
            if (segmentNode.getCurrentTaskRunDescriptor() != null) {
                dispatchTime = segmentNode.getCurrentTaskRunDescriptor().getTime0();
            }
            if (time0 != dispatchTime) {
                segmentNode.setPreviousNodeInvalidMessage("Previous node " + previousNode.getNode().getName() + " has a different time zero " + dateFormat.format(time0));
                return false;
            }
            SegmentNode.Type previousStatus = checkedNode.getCurrentStatus();

            // An outdated but fully successful upstream run is accepted. Every other status,
            // including pending or running, blocks this node.
            if (previousStatus != SegmentNode.Type.FULLY_SUCCESSFUL && previousStatus != SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED) {
                segmentNode.setPreviousNodeInvalidMessage("previous node " + checkedNode.getNode().getName() + " was not finished succesfully or needs to be rerun");
                return false;
            }
        }

        return true;
    }

    /**
     * Despite its name, taskRunLocations receives the locations currently selected in the GUI, and
     * selectedLocations holds the ids stored with the run. They match when both have the same size
     * and each GUI location id occurs among the stored ids, in any order. Example: GUI locations
     * A,B against stored {"B","A"} gives true.
     */
    private static boolean verifySelectedLocations(Locations taskRunLocations, TaskProperties taskProperties, boolean selectionSpecificCalculationAllowed) {

        if (!selectionSpecificCalculationAllowed){
            return true;
        }

        if (taskProperties == null) {
            return true;
        }

        String[] selectedLocations = taskProperties.getLocationSelection();
        // No GUI selection together with no stored selection counts as a match.
        if (taskRunLocations == null && (selectedLocations == null || selectedLocations.length == 0)) {
            return true;
        }

        // Location.NONE is compared by identity, and it never matches, not even an empty stored
        // selection.
        if (taskRunLocations == Location.NONE || taskRunLocations == null) {
            return false;
        }

        if (selectedLocations == null || taskRunLocations.size() != selectedLocations.length) {
            return false;
        }

        for (int i = 0; i < taskRunLocations.size(); i++) {
            boolean found = false;
            for (String selectedLocation : selectedLocations) {
                if (TextUtils.equals(taskRunLocations.get(i).getId(), selectedLocation)) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * The checks run in a fixed order and the first that applies decides the status. Queue state
     * comes first, then the run's own status, then the location selection, and only then time zero
     * and the success checks.
     */
    public static SegmentNode.Type determineStatus(SegmentNode segmentNode, long time0, SegmentSelection segmentSelection, Locations selectedLocations) {
        if (segmentNode.isQueued()) {
            return SegmentNode.Type.PENDING;
        }

        // A node added to the queue within the last ten minute-steps still shows PENDING, even if
        // it is no longer flagged as queued. With a 60 000 ms step, a run added four minutes ago
        // is still pending.
        if (segmentNode.getRunAddedToQueueTime() != Long.MIN_VALUE && System.currentTimeMillis() - segmentNode.getRunAddedToQueueTime() < SimpleEquidistantTimeStep.MINUTE.getMaximumStepMillis() * 10) {
            return SegmentNode.Type.PENDING;
        }
        TaskRunDescriptor currentTaskRunDescriptor = segmentNode.getCurrentTaskRunDescriptor();

        if (currentTaskRunDescriptor == null) {
            return SegmentNode.Type.RERUN;
        }

        if (currentTaskRunDescriptor.getStatus() == TaskRunStatus.RUNNING) {
            return SegmentNode.Type.RUNNING;
        }

        if (currentTaskRunDescriptor.getStatus() == TaskRunStatus.PENDING) {
            return SegmentNode.Type.PENDING;
        }

        // Any status that is not completed, other than RUNNING and PENDING, asks for a rerun.
        if (!currentTaskRunDescriptor.getStatus().isCompleted()) {
            return SegmentNode.Type.RERUN;
        }

        // A location selection that differs from the one the run used makes the result stale, but
        // only for workflows that allow selection-specific calculation.
        if (!verifySelectedLocations(selectedLocations, currentTaskRunDescriptor.getTaskDescriptor().getTaskProperties(), segmentNode.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed())) {
            return SegmentNode.Type.RERUN;
        }

        boolean validTimeZero = validateTimeZero(segmentNode, currentTaskRunDescriptor, time0);

        // A null result means the run is completed but not fully successful, so the code continues
        // to the failure handling below.
        SegmentNode.Type typeState = determineStateSuccessfulRun(validTimeZero, segmentNode, segmentSelection, currentTaskRunDescriptor);
        if (typeState != null) {
            return typeState;
        }
        // A completed non-forecast run with status INVALID is still shown as fully successful.
        // Other unsuccessful runs are shown as failed, or as failed-outdated when the time zero no
        // longer fits.
        if (!currentTaskRunDescriptor.isForecast() && currentTaskRunDescriptor.getStatus() == TaskRunStatus.INVALID) {
            return SegmentNode.Type.FULLY_SUCCESSFUL;
        }
        return validTimeZero ? SegmentNode.Type.FAILED : SegmentNode.Type.FAILED_OUTDATED;
    }

    /**
     * Applies to fully successful runs only. The upstream, modifier, state-selection and
     * forecast-length checks run in that order, and each has an _OUTDATED variant chosen when the
     * time zero is not valid.
     */
    private static SegmentNode.Type determineStateSuccessfulRun(boolean validTimeZero, SegmentNode segmentNode, SegmentSelection segmentSelectionHeaderPanel, TaskRunDescriptor currentTaskRunDescriptor) {
        if (currentTaskRunDescriptor.getStatus().isFullySuccessful()) {
            if (!verifyPreviousNodes(segmentNode)) {
                return validTimeZero ? SegmentNode.Type.UPSTREAM_NODE_INVALID : SegmentNode.Type.UPSTREAM_NODE_INVALID_OUTDATED;
            }

            if (segmentNode.modifiersChangedAfterDispatchTime() || segmentNode.modifiersRemovedAfterDispatchTime()) {
                return validTimeZero ? SegmentNode.Type.MODIFIERS_INVALID : SegmentNode.Type.MODIFIERS_INVALID_OUTDATED;
            }

            if (!validateStateSelection(segmentNode, segmentSelectionHeaderPanel, currentTaskRunDescriptor)) {
                return validTimeZero ? SegmentNode.Type.STATE_SELECTION_INVALID : SegmentNode.Type.STATE_SELECTION_INVALID_OUTDATED;
            }

            if (!validateForecastLength(segmentNode, segmentSelectionHeaderPanel, currentTaskRunDescriptor)) {
                return validTimeZero ? SegmentNode.Type.FORECAST_LENGTH_INVALID : SegmentNode.Type.FORECAST_LENGTH_INVALID_OUTDATED;
            }
            return validTimeZero ? SegmentNode.Type.FULLY_SUCCESSFUL : SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED;
        }
        return null;
    }

    /**
     * The time zero is valid on an exact match or when the run's time zero lies less than the
     * grace time before the requested one. Example: requested 12:00, run 11:30, grace 1 h gives 30
     * min < 60 min, so it is valid. A run time zero later than the requested one gives a negative
     * difference and passes any positive grace time.
     */
    private static boolean validateTimeZero(SegmentNode segmentNode, TaskRunDescriptor taskRunDescriptor, long time0) {
        long taskRunTime0 = taskRunDescriptor.getTime0();
        if (taskRunTime0 == time0) {
            return true;
        }

        if (segmentNode.getGraceTime() != Long.MIN_VALUE) {
            return (time0 - taskRunTime0) < segmentNode.getGraceTime();
        }
        return false;
    }

    private static boolean validateStateSelection(SegmentNode segmentNode, SegmentSelection segmentSelectionHeaderPanel, TaskRunDescriptor currentTaskRunDescriptor) {
        StateSelection selectedState = segmentSelectionHeaderPanel.getSelectedState(segmentNode);

        TaskProperties taskProperties = currentTaskRunDescriptor.getTaskDescriptor().getTaskProperties();
        // A run without task properties has no stored state selection to compare, so it is
        // accepted.
        if(taskProperties == TaskProperties.NONE){
            return true;
        }
        StateSelection taskState = taskProperties.getStateSelection();
        boolean currentStateNone = selectedState.equals(StateSelection.NONE);
        boolean taskStateNone = taskState.equals(StateSelection.NONE);

        // Both sides without a state selection match. If only one side has a state selection, they
        // differ.
        if (currentStateNone && taskStateNone) {
            return true;
        }
        if (currentStateNone != taskStateNone) {
            return false;
        }

        // Each selection is resolved against its own time zero: the run's stored time zero and the
        // time zero the GUI holds for this node. The resulting earliest and latest state times
        // must be equal, and both selections must be warm-state or both not.
        long regionUsedTime0 = currentTaskRunDescriptor.getTime0();
        long guiTime0 = segmentSelectionHeaderPanel.getTimeZeroForNode(segmentNode);

        boolean validStateTimeStart = taskState.getEarliestStateTime(regionUsedTime0) == selectedState.getEarliestStateTime(guiTime0);
        boolean validStateTimeEnd = taskState.getLatestStateTime(regionUsedTime0) == selectedState.getLatestStateTime(guiTime0);
        if (!(validStateTimeStart && validStateTimeEnd && (selectedState instanceof WarmStateSelection == taskState instanceof WarmStateSelection))) {
            return false;
        }
        return true;
    }

    /**
     * The forecast length wanted in the GUI is end of run minus time zero. With no end of run it
     * stays Long.MIN_VALUE, which never exceeds the stored length. Example: GUI wants 48 h and the
     * run covered 72 h, so it is valid; 96 h would be invalid.
     */
    private static boolean validateForecastLength(SegmentNode segmentNode, SegmentSelection segmentSelectionHeaderPanel, TaskRunDescriptor currentTaskRunDescriptor) {
        long time0 = segmentSelectionHeaderPanel.getTimeZeroForNode(segmentNode);
        long endRun = segmentSelectionHeaderPanel.getEndOfRun(segmentNode);
        long currentForecastlength = Long.MIN_VALUE;
        if( endRun != Long.MIN_VALUE) {
            currentForecastlength = endRun - time0;
        }

        TaskProperties taskProperties = currentTaskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if(taskProperties == TaskProperties.NONE){
            return true;
        }

        long forecastLength = taskProperties.getForecastLength();
        // A stored length of Long.MIN_VALUE means the run recorded no forecast length, so any
        // wanted length is accepted.
        if (forecastLength == Long.MIN_VALUE) {
            return true;
        }

        return currentForecastlength <= forecastLength;
    }

    /**
     * Finds the topology nodes a run belongs to, matching its workflow, stored properties and the
     * module instances included in the run. A run without task properties maps to no nodes.
     */
    public static ArrayList<SegmentNode> getSegmentNodesFromTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor, RegionConfig regionConfig) {

        WorkflowDescriptor workflowDescriptorObject = regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());

        Topology topology = regionConfig.getTopology();

        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if(taskProperties == TaskProperties.NONE){
            return new ArrayList<>();
        }
        return topology.getSegmentNodesByWorkflowDescriptor(taskProperties.getProperties(),
                workflowDescriptorObject, getModuleInstanceDescriptors(taskRunDescriptor, regionConfig.getModuleInstanceDescriptors()));
    }

    /**
     * Looks up the latest run for one node from the data store. It gives null when the node has no
     * workflow (NONE on the underlying node, or null on the segment node).
     */
    public static TaskRunDescriptor updateTaskRunDescriptor(SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig) {

        if (segmentNode.getNode().getWorkflowDescriptor() == WorkflowDescriptor.NONE)
            return null;

        WorkflowDescriptor workflow = segmentNode.getWorkflowDescriptor();
        if (workflow == null)
            return null;

        return getTaskRunDescriptor(
                dataStore,
                workflow,
                regionConfig.getModuleInstanceDescriptors(),
                dataStore.getRuns().getTaskRunDescriptors(),
                segmentNode.getProperties(),
                segmentNode.getModuleInstanceDescriptors());
    }

    /**
     * A non-forecast workflow simply uses the latest matching task run. For a forecast workflow,
     * an unfinished or unsuccessful latest run is returned as is, so its state shows. A fully
     * successful one is replaced by the task run of the latest current module run for the same
     * workflow, properties and module instances, when such a module run exists.
     */
    public static TaskRunDescriptor getTaskRunDescriptor(DataStore dataStore, WorkflowDescriptor workflow, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors, TaskRunDescriptors taskRunDescriptors, Properties properties, ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (!workflow.isForecast()) {
            return taskRunDescriptors.getLatestTaskRun(workflow, properties, moduleInstanceDescriptors, regionModuleInstanceDescriptors);
        } else {
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.getLatestTaskRun(workflow, properties, moduleInstanceDescriptors, regionModuleInstanceDescriptors);
            if (taskRunDescriptor == null) {
                return null;
            }
            ModuleRunDescriptors moduleRuns = dataStore.getRuns().getModuleRunDescriptors();
            if (!taskRunDescriptor.getStatus().isFullySuccessful()) {
                return taskRunDescriptor;
            }

            ModuleRunDescriptor moduleRunDescriptor = moduleRuns.getCurrents().getLatest(workflow, properties, regionModuleInstanceDescriptors, moduleInstanceDescriptors);

            if (moduleRunDescriptor != null) {
                return moduleRunDescriptor.getTaskRunDescriptor();
            }
            return taskRunDescriptor;
        }
    }

    /**
     * Returns the group's children that come before this node in child order, with the node itself
     * added last. Example: children [A,B,C] and node B gives [A,B]. Without a group the list holds
     * only the node. If the node is not among the children, all of them come before it.
     */
    public static ArrayList<SegmentNode> getAllPreviousNodeInGroup(SegmentNode segmentNode) {
        ArrayList<SegmentNode> segmentNodes = segmentNode.getGroupNode() != null ? segmentNode.getGroupNode().getChildNodes() : new ArrayList<SegmentNode>();
        ArrayList<SegmentNode> selectedSegmentNodes = new ArrayList<>();
        for (int i = 0; i < segmentNodes.size(); i++) {
            if (segmentNodes.get(i).equals(segmentNode))
                break;
            selectedSegmentNodes.add(segmentNodes.get(i));
        }
        selectedSegmentNodes.add(segmentNode);
        return selectedSegmentNodes;
    }

    /**
     * Recursively sets the queued flag on each node of the subtree from set membership, so nodes
     * missing from the set have their flag cleared.
     */
    public static void identifyQueuedSegmentNodes(SegmentNode segmentNode, Set<SegmentNode> queueSegmentNodes) {
        segmentNode.setQueued(queueSegmentNodes.contains(segmentNode));
        for (int i = 0; i < segmentNode.getChildNodes().size(); i++)
            identifyQueuedSegmentNodes(segmentNode.getChildNodes().get(i), queueSegmentNodes);
    }

    /**
     * Depth first, only nodes whose reload flag is set fetch their run again. Every child is
     * visited even after an earlier reload, and true is returned when any node in the subtree
     * reloaded.
     */
    public static boolean reLoadTaskRunDescriptors(SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig) {
        boolean reload = false;
        if (segmentNode.reloadTaskRunDescriptor()) {
            segmentNode.setTaskRunDescriptor(SegmentNodeUtils.updateTaskRunDescriptor(segmentNode, dataStore, regionConfig));
            reload = true;
        }

        for (int i = 0; i < segmentNode.getChildNodes().size(); i++) {
            if (reLoadTaskRunDescriptors(segmentNode.getChildNodes().get(i), dataStore, regionConfig)) {
                reload = true;
            }
        }
        return reload;
    }

    /**
     * Resolves the module instance ids stored with the run into region descriptors. No properties,
     * or a null or empty id set, gives ModuleInstanceDescriptor.NONE.
     */
    public static ModuleInstanceDescriptors getModuleInstanceDescriptors(TaskRunDescriptor taskRunDescriptor, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if(taskProperties == TaskProperties.NONE){
            return ModuleInstanceDescriptor.NONE;
        }
        Set<String> moduleInstanceIdsIncludedInRun = taskProperties.getModuleInstanceIdsIncludedInRun();
        if (moduleInstanceIdsIncludedInRun == null) {
            return ModuleInstanceDescriptor.NONE;
        }
        if (moduleInstanceIdsIncludedInRun.isEmpty()) {
            return ModuleInstanceDescriptor.NONE;
        }

        String[] moduleInstanceIds = moduleInstanceIdsIncludedInRun.toArray(new String[moduleInstanceIdsIncludedInRun.size()]);
        // Sorting fixes the descriptor order regardless of how the set iterates, so equal id sets
        // always produce the same list.
        Arrays.sort(moduleInstanceIds);

        ModuleInstanceDescriptor[] moduleInstanceDescriptorArray = new ModuleInstanceDescriptor[moduleInstanceIds.length];

        for (int i = 0; i < moduleInstanceDescriptorArray.length; i++)
            moduleInstanceDescriptorArray[i] = regionModuleInstanceDescriptors.get(moduleInstanceIds[i]);

        return ModuleInstanceUtils.asList(moduleInstanceDescriptorArray);
    }

    /**
     * Visits parents before their children and gives every node the same time zero, GUI selection
     * and locations.
     */
    public static void determineIconStatus(SegmentNode segmentNode, long time0, SegmentSelection segmentSelectionHeaderPanel, Locations selectedLocations) {
        segmentNode.setCurrentStatus(SegmentNodeUtils.determineStatus(segmentNode, time0, segmentSelectionHeaderPanel, selectedLocations));
        for (int i = 0; i < segmentNode.getChildNodes().size(); i++) {
            determineIconStatus(segmentNode.getChildNodes().get(i), time0, segmentSelectionHeaderPanel, selectedLocations);
        }
    }

    /**
     * Starts from the level-0 nodes and marks every node below them for a reload. The next
     * reLoadTaskRunDescriptors pass then refetches the whole tree.
     */
    public static void setAllLoadTaskRunDescriptorFlagsToDirty(Topology topology) {
        ArrayList<SegmentNode> rootSegmentNode = topology.getNodesAtLevel(0);
        for (int i = 0; i < rootSegmentNode.size(); i++) {
            rootSegmentNode.get(i).reloadTaskRunDescriptor(true);
            setLoadTaskRunDescriptorFlagToDirty(rootSegmentNode.get(i));
        }
    }

    /**
     * Flags this node and then each descendant through recursion on the child lists.
     */
    private static void setLoadTaskRunDescriptorFlagToDirty(SegmentNode segmentNode) {
        segmentNode.reloadTaskRunDescriptor(true);
        segmentNode.getChildNodes().forEach(SegmentNodeUtils::setLoadTaskRunDescriptorFlagToDirty);
    }
}
