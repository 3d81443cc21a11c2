/*
 * Works out, for each segment node in a topology tree, a display status from the node's current
 * task run descriptor and the current selection, and refreshes those descriptors from the data
 * store. determineIconStatus walks the tree and calls determineStatus on each node.
 * determineStatus checks queue state, run status, location selection, time zero, upstream nodes,
 * modifiers, state selection and forecast length, in that order. reLoadTaskRunDescriptors walks
 * the tree and, for each node whose reload flag is set, fetches a new descriptor through
 * updateTaskRunDescriptor and getTaskRunDescriptor. setAllLoadTaskRunDescriptorFlagsToDirty sets
 * that flag on every node, and identifyQueuedSegmentNodes sets the queued flags that
 * determineStatus reads first.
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

/**
 * Static utility methods for segment nodes.
 */
public final class SegmentNodeUtils {
    /**
     * Shared formatter used only to build the messages in verifyPreviousNodes; it is given epoch
     * millis, formats them in the default time zone and adds no zone suffix.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Holds only static helpers, so instances are never needed.
     */
    private SegmentNodeUtils() {}

    /**
     * Returns true only if every upstream node that has a workflow was dispatched no later than
     * this node, has the same time zero and is fully successful, possibly outdated. On the first
     * failing upstream node it stores a reason on this node and returns false, so later upstream
     * nodes are not checked. For example, an upstream dispatch at 1000 ms and this node's dispatch
     * at 900 ms fails the first check.
     */
    public static boolean verifyPreviousNodes(final SegmentNode node) {
        if (node.getPreviousNodes().isEmpty()) return true;
        for (SegmentNode previousNode : node.getPreviousNodes()) {
            // An upstream node in a different group than this node is judged by its group node.
            // One with no group, or in the same group, is judged by itself.
            SegmentNode resolvedNode = previousNode.getGroupNode() == null || previousNode.getGroupNode().equals(node.getGroupNode()) ? previousNode : previousNode.getGroupNode();

            // Upstream nodes without a workflow never block this node.
            if (resolvedNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) continue;

            // A missing descriptor counts as Long.MIN_VALUE. An upstream node that never ran can
            // therefore never look later than this node, while any run upstream looks later than
            // this node if this node never ran.
            long dispatchTime = resolvedNode.getCurrentTaskRunDescriptor() != null ? resolvedNode.getCurrentTaskRunDescriptor().getDispatchTime() : Long.MIN_VALUE;
            if (dispatchTime > (node.getCurrentTaskRunDescriptor() != null ? node.getCurrentTaskRunDescriptor().getDispatchTime() : Long.MIN_VALUE)) {
                node.setPreviousNodeInvalidMessage("Previous node " + previousNode.getNode().getName() + " was started at:"+ dateFormat.format(dispatchTime));
                return false;
            }
            // Time zero must match exactly; two missing descriptors both give Long.MIN_VALUE and
            // so pass.
            long time0 = resolvedNode.getCurrentTaskRunDescriptor() != null ? resolvedNode.getCurrentTaskRunDescriptor().getTime0() : Long.MIN_VALUE;
            if (time0 != (node.getCurrentTaskRunDescriptor() != null ? node.getCurrentTaskRunDescriptor().getTime0() : Long.MIN_VALUE)) {
                node.setPreviousNodeInvalidMessage("Previous node " + previousNode.getNode().getName() + " has a different time zero " + dateFormat.format(time0));
                return false;
            }

            // Reads the status already stored on the resolved node, so the result depends on what
            // determineStatus last computed for that node.
            if (!(resolvedNode.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL || resolvedNode.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED)) {
                node.setPreviousNodeInvalidMessage("previous node " + resolvedNode.getNode().getName() + " was not finished succesfully or needs to be rerun");
                return false;
            }
        }
        return true;
    }

    /**
     * Only selection-specific workflows with task properties are checked. The saved location ids
     * in the properties must equal the given locations as a set of ids, ignoring order. For
     * example, locations [A,B] against saved [B,A] pass, and [A,B] against [A] fails on size.
     */
    private static boolean verifySelectedLocations(Locations locations, TaskProperties properties, boolean isSelectionSpecific) {
        // something other than Selection Specific
        if(!isSelectionSpecific) return true;
        // no task properties specified
        if(properties == null) return true;
        String[] locationSelection = properties.getLocationSelection();
        // Location selection is null if no 'selection' tag present in inputfilter, Locations.size == 0 if no locations selected when the run was completed
        if(locations == null && (locationSelection == null || locationSelection.length == 0)) return true;
        // no locations to compare against
        if (locations == Location.NONE || locations == null) return false;
        // Few locations selected when the locations were last saved, but the selection has changed
        if(locationSelection == null || locations.size() != locationSelection.length) return false;
        // Compare the location ids
        for (int i = 0; i < locations.size(); i++) {
            // Each given location must appear somewhere in the saved ids; one missing id fails the
            // whole check.
            boolean found = false;
            for (String selectedId : locationSelection) {
                if (TextUtils.equals(locations.get(i).getId(), selectedId)) {
                    found = true;
                }
            }
            // a location of the run is not in the current selection
            if (!found) return false;
        }
        return true;
    }

    /**
     * The order of checks decides the result: queue state first, then the run's status and
     * locations, then the successful-run checks, and finally the failure statuses. Time zero only
     * chooses between the plain and the _OUTDATED variant of a status.
     */
    public static SegmentNode.Type determineStatus(final SegmentNode node, final long timeZero, final SegmentSelection selection, Locations locations) {
        if (node.isQueued()) return SegmentNode.Type.PENDING;

        // Long.MIN_VALUE means the run was never added to the queue.
        if (node.getRunAddedToQueueTime() != Long.MIN_VALUE) {
            // a run added to the queue less than 10 minutes ago is still considered pending,
            // even if the current state does not reflect it yet
            if (System.currentTimeMillis() - node.getRunAddedToQueueTime() < 10 * SimpleEquidistantTimeStep.MINUTE.getMaximumStepMillis()) return SegmentNode.Type.PENDING;
        }
        TaskRunDescriptor currentTaskRunDescriptor = node.getCurrentTaskRunDescriptor();

        if (currentTaskRunDescriptor == null) {
            // A node with no run yet must be rerun.
            return SegmentNode.Type.RERUN;
        } else if  (currentTaskRunDescriptor.getStatus() == TaskRunStatus.RUNNING) {
            return SegmentNode.Type.RUNNING;
        } else if (currentTaskRunDescriptor.getStatus() == TaskRunStatus.PENDING) {
            return SegmentNode.Type.PENDING;
        } else if (!currentTaskRunDescriptor.getStatus().isCompleted()) {
            return SegmentNode.Type.RERUN;
        } else if (!verifySelectedLocations(locations, currentTaskRunDescriptor.getTaskDescriptor().getTaskProperties(), node.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed())) {
            return SegmentNode.Type.RERUN;
        }

        boolean validTimeZero = validateTimeZero(node, currentTaskRunDescriptor, timeZero);

        // A null result means the run is not fully successful; a non-null result is final.
        SegmentNode.Type type = determineStateSuccessfulRun(validTimeZero, node, selection, currentTaskRunDescriptor);
        if (type != null) return type;

        // A non-forecast run with INVALID status is shown as fully successful; every other
        // unsuccessful completed run is failed, outdated if time zero no longer matches.
        if (!currentTaskRunDescriptor.isForecast() && currentTaskRunDescriptor.getStatus() == TaskRunStatus.INVALID) {
            return SegmentNode.Type.FULLY_SUCCESSFUL;
        } else {
            return validTimeZero ? SegmentNode.Type.FAILED :
                SegmentNode.Type.FAILED_OUTDATED;
        }
    }

    /**
     * Applies to fully successful runs only. The first failing check wins: upstream nodes, then
     * modifiers, then state selection, then forecast length. State selection and forecast length
     * failures have no outdated variant.
     */
    private static SegmentNode.Type determineStateSuccessfulRun(boolean validTimeZero, SegmentNode node,
                                                           SegmentSelection selection, TaskRunDescriptor currentTaskRunDescriptor) {

        if (currentTaskRunDescriptor.getStatus().isFullySuccessful()) {
            // add message why cannot run
            if (!verifyPreviousNodes(node) && currentTaskRunDescriptor.getStatus().isFullySuccessful()) {
                return validTimeZero ? SegmentNode.Type.UPSTREAM_NODE_INVALID : SegmentNode.Type.UPSTREAM_NODE_INVALID_OUTDATED;
            }

            if (node.isModifiersInvalid()) {
                return validTimeZero ? SegmentNode.Type.MODIFIERS_INVALID : SegmentNode.Type.MODIFIERS_INVALID_OUTDATED;
            }

            if (!validateStateSelection(node, selection, currentTaskRunDescriptor)) {
                return SegmentNode.Type.STATE_SELECTION_INVALID;
            }

            if (!validateForecastLength(node, selection, currentTaskRunDescriptor)) {
                return SegmentNode.Type.FORECAST_LENGTH_INVALID;
            }

            return validTimeZero ? SegmentNode.Type.FULLY_SUCCESSFUL :
                SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED;
        }
        return null;
    }

    /**
     * A run is current if its time zero equals the given one, or falls less than the node's grace
     * time before it. For example, a run at 06:00 checked at 07:00 is current with a two-hour
     * grace but not with exactly one hour, because the comparison is strict. A run time zero later
     * than the given one gives a negative difference and so passes whenever a grace time is set.
     */
    private static boolean validateTimeZero(SegmentNode node, TaskRunDescriptor currentTaskRunDescriptor, long timeZero) {
        long time0 = currentTaskRunDescriptor.getTime0();
        if (time0 == timeZero) return true;
        if (node.getGraceTime() != Long.MIN_VALUE) {
            return timeZero - time0 < node.getGraceTime();
        } else {
            return false;
        }
    }

    /**
     * Compares the state selection saved with the run against the one now chosen for the node.
     * Both NONE match, and exactly one NONE fails.
     */
    private static boolean validateStateSelection(SegmentNode node, SegmentSelection selection, TaskRunDescriptor currentTaskRunDescriptor) {
        StateSelection selectedStateSelection = selection.getSelectedTaskProperties(node).getStateSelection();
        TaskProperties taskProperties = currentTaskRunDescriptor.getTaskDescriptor().getTaskProperties();

        // Runs saved without task properties are not checked.
        if (taskProperties == TaskProperties.NONE) return true;

        StateSelection stateSelection = taskProperties.getStateSelection(); // todo: should we check task properties?
        boolean selectionNone = selectedStateSelection.equals(StateSelection.NONE);
        boolean previousSelectionNone = stateSelection.equals(StateSelection.NONE);
        if (selectionNone && previousSelectionNone) return true;
        if (selectionNone != previousSelectionNone) return false;

        long time0 = currentTaskRunDescriptor.getTime0();
        // Earliest and latest state times are each resolved against their own time zero. A
        // selection relative to time zero therefore matches only if both resolve to the same
        // absolute times, for example when both time zeros are equal.
        long currentTimeZero = selection.getTimeZeroForNode(node);

        if (stateSelection.getEarliestStateTime(time0) != selectedStateSelection.getEarliestStateTime(currentTimeZero))
            return false;
        if (stateSelection.getLatestStateTime(time0) != selectedStateSelection.getLatestStateTime(currentTimeZero))
            return false;

        // Both selections must also be warm-state selections, or both not.
        return selectedStateSelection instanceof WarmStateSelection == stateSelection instanceof WarmStateSelection;
    }

    /**
     * The run stays valid while the forecast now requested is no longer than the one it was run
     * with. For example, a 48 h request against a 72 h run passes, and a 96 h request fails.
     */
    private static boolean validateForecastLength(SegmentNode node, SegmentSelection selection, TaskRunDescriptor currentTaskRunDescriptor) {
        long currentTimeZero = selection.getTimeZeroForNode(node);
        long currentEndOfRunTime = selection.getEndOfRun(node, currentTimeZero, false);
        // An unknown end of run gives Long.MIN_VALUE, which is never greater than the saved
        // length, so the check passes.
        long currentForecastDuration = currentEndOfRunTime != Long.MIN_VALUE ? currentEndOfRunTime - currentTimeZero : Long.MIN_VALUE;
        TaskProperties taskProperties = currentTaskRunDescriptor.getTaskDescriptor().getTaskProperties();

        if (taskProperties == TaskProperties.NONE) return true;
        // A run saved without a forecast length is not checked.
        if (taskProperties.getForecastLength() == Long.MIN_VALUE) return true;

        return currentForecastDuration <= taskProperties.getForecastLength();
    }

    /**
     * Maps a task run back to the topology nodes it covers, using its workflow, property values
     * and the module instances included in the run.
     */
    public static ArrayList<SegmentNode> getSegmentNodesFromTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor, RegionConfig regionConfig) {
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        Topology topology = regionConfig.getTopology();
        TaskProperties properties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();

        // Without task properties there is nothing to match on, so null is returned.
        if (properties == TaskProperties.NONE) return null;

        return topology.getSegmentNodesByWorkflowDescriptor(properties.getProperties(), workflowDescriptor, getModuleInstanceDescriptors(taskRunDescriptor, regionConfig.getModuleInstanceDescriptors()));
    }


    /**
     * Returns null for nodes without a workflow. Otherwise it looks up the node's latest run with
     * the node's own properties and module instances.
     */
    public static TaskRunDescriptor updateTaskRunDescriptor(SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig) {
        if (segmentNode.getNode().getWorkflowDescriptor() == WorkflowDescriptor.NONE) return null;
        WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
        if (workflowDescriptor == null) return null;

        // todo: one exception is that  equivalent task are allowed => handle (might) needed? for now yes !
        return SegmentNodeUtils.getTaskRunDescriptor(dataStore, workflowDescriptor, regionConfig.getModuleInstanceDescriptors(),
            dataStore.getRuns().getTaskRunDescriptors(), segmentNode.getProperties(), segmentNode.getModuleInstanceDescriptors());
    }

    /**
     * For non-forecast workflows the latest task run is used directly. For forecast workflows a
     * fully successful latest run is replaced by the task run of the latest current module run
     * matching the same workflow, properties and module instances, if there is one. Otherwise the
     * latest task run itself is returned.
     */
    public static TaskRunDescriptor getTaskRunDescriptor(DataStore dataStore, WorkflowDescriptor workflowDescriptor,
                                                     RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                     TaskRunDescriptors taskRunDescriptors, Properties properties,
                                                     ModuleInstanceDescriptors moduleInstanceDescriptors) {

        if (!workflowDescriptor.isForecast()) {
            return taskRunDescriptors.getLatestTaskRun(workflowDescriptor, properties, moduleInstanceDescriptors, regionModuleInstanceDescriptors);
        }

        TaskRunDescriptor currentTaskRunDescriptor = taskRunDescriptors.getLatestTaskRun(workflowDescriptor, properties, moduleInstanceDescriptors, regionModuleInstanceDescriptors);

        if (currentTaskRunDescriptor == null) {
            return null;
        } else {
            ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
            // Unsuccessful forecast runs are returned as they are, so their failure stays visible.
            if (!currentTaskRunDescriptor.getStatus().isFullySuccessful()) return currentTaskRunDescriptor;
            ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors
                .getCurrents()
                .getLatest(workflowDescriptor, properties, regionModuleInstanceDescriptors, moduleInstanceDescriptors);

            if (moduleRunDescriptor != null) {
                return moduleRunDescriptor.getTaskRunDescriptor();
            } else {
                return currentTaskRunDescriptor;
            }
        }
    }

    /**
     * Collects the siblings in the node's group that come before it, followed by the node itself.
     * For example, group children [A,B,C] and node B give [A,B]. A node with no group gives
     * [node], and a node missing from its group's children gives all the children plus the node.
     */
    public static ArrayList<SegmentNode> getAllPreviousNodeInGroup(final SegmentNode firstSelectedNode) {
        final ArrayList<SegmentNode> groupNodes = firstSelectedNode.getGroupNode() != null ? firstSelectedNode.getGroupNode().getChildNodes() : new ArrayList<>();
        final ArrayList<SegmentNode> previousNodes = new ArrayList<>();
        for (int i = 0; i < groupNodes.size(); i++) {
            SegmentNode n = groupNodes.get(i);
            if (n.equals(firstSelectedNode)) break;
            previousNodes.add(n);
        }
        previousNodes.add(firstSelectedNode);

        return previousNodes;
    }

    /**
     * Sets the queued flag on this node and its whole subtree, parent first. It also clears the
     * flag on nodes not in the set, so stale flags from an earlier selection do not remain.
     */
    public static void identifyQueuedSegmentNodes(final SegmentNode firstNode, final Set<SegmentNode> selectedNodes) {
        firstNode.setQueued(selectedNodes.contains(firstNode));

        for (int i = 0; i < firstNode.getChildNodes().size(); i++) {
            identifyQueuedSegmentNodes(firstNode.getChildNodes().get(i), selectedNodes);
        }
    }

    /**
     * recursive function that return true if it reloaded a taskRunDescriptor
     * * may need to reload because of forecast or status need to change to pending after job has added to the queue
     * @param selectedNode
     * @param dataStore
     * @param regionConfig
     */
    public static boolean reLoadTaskRunDescriptors(SegmentNode selectedNode, DataStore dataStore, RegionConfig regionConfig) {
        // todo: or not forecast but something has changed (retrievd data for example?)
        if (selectedNode.getCurrentTaskRunDescriptor() != null &&
                 selectedNode.getCurrentTaskRunDescriptor().getStatus().isFullySuccessful() &&
                 selectedNode.getCurrentTaskRunDescriptor().isForecast() &&
                 !selectedNode.isRunLocal() &&
                 !dataStore.getRuns().getModuleRunDescriptors().isForecastCurrent(selectedNode.getCurrentTaskRunDescriptor())) {
            // A fully successful, non-local forecast run that is no longer the current forecast is
            // marked for reload, so a newer current forecast can replace it.
            selectedNode.reloadTaskRunDescriptor(true);
        }

        boolean reLoaded = false;
        if (selectedNode.reloadTaskRunDescriptor()) {
            // The new descriptor may be null if no run is found or the node has no workflow.
            selectedNode.setTaskRunDescriptor(updateTaskRunDescriptor(selectedNode, dataStore, regionConfig));
            reLoaded = true;
        }
        // Children are always visited, even when this node was not reloaded. The result is true if
        // any node in the subtree was reloaded.
        for (int i = 0; i < selectedNode.getChildNodes().size(); i++) {
            if (reLoadTaskRunDescriptors(selectedNode.getChildNodes().get(i), dataStore, regionConfig)) {
                reLoaded = true;
            }
        }
        return reLoaded;
    }
    
    /**
     * Returns the descriptors for the module instance ids saved in the run's task properties. NONE
     * is returned when there are no properties or the id set is null or empty.
     */
    public static ModuleInstanceDescriptors getModuleInstanceDescriptors(TaskRunDescriptor taskRunDescriptor, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        Set<String> moduleInstanceIds;
        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        if (taskProperties == TaskProperties.NONE) return ModuleInstanceDescriptor.NONE;

        moduleInstanceIds = taskProperties.getModuleInstanceIdsIncludedInRun();
        if(moduleInstanceIds == null) return ModuleInstanceDescriptor.NONE;
        if(moduleInstanceIds.isEmpty()) return ModuleInstanceDescriptor.NONE;

        final String[] ids = new String[moduleInstanceIds.size()];
        moduleInstanceIds.toArray(ids);
        // Sorting makes the list order independent of the set's iteration order; for example
        // {"b","a"} always gives [a,b].
        Arrays.sort(ids);

        ModuleInstanceDescriptor[] moduleInstanceDescriptors = new ModuleInstanceDescriptor[ids.length];
        for (int i = 0; i < moduleInstanceDescriptors.length; i++) {
            moduleInstanceDescriptors[i] = regionModuleInstanceDescriptors.get(ids[i]);
        }

        return ModuleInstanceUtils.asList(moduleInstanceDescriptors);

    }

    /**
     * Sets each node's status before its children's, recursing through the whole subtree.
     */
    public static void determineIconStatus(SegmentNode node, long timeZero, SegmentSelection selection, Locations locations) {
        node.setCurrentStatus(SegmentNodeUtils.determineStatus(node, timeZero, selection, locations));

        for (int i = 0; i < node.getChildNodes().size(); i++) {
            determineIconStatus(node.getChildNodes().get(i), timeZero, selection, locations);
        }
    }

    public static void setAllLoadTaskRunDescriptorFlagsToDirty(Topology topology) {
        // Starts from the level-0 nodes and marks them and all their descendants for reload, so
        // the next reLoadTaskRunDescriptors pass refreshes every descriptor.
        final ArrayList<SegmentNode> topLevelNodes = topology.getNodesAtLevel(0);
        for (int i = 0; i < topLevelNodes.size(); i++) {
            topLevelNodes.get(i).reloadTaskRunDescriptor(true);
            setLoadTaskRunDescriptorFlagToDirty(topLevelNodes.get(i));
        }
    }

    private static void setLoadTaskRunDescriptorFlagToDirty(SegmentNode node) {
        node.reloadTaskRunDescriptor(true);
        node.getChildNodes().forEach(SegmentNodeUtils::setLoadTaskRunDescriptorFlagToDirty);
    }

    /**
     * Outside forecasting mode this is always false. In forecasting mode, any status other than
     * FULLY_SUCCESSFUL, including FULLY_SUCCESSFUL_OUTDATED, makes the node run when selected.
     */
    public static boolean runWhenSelected(SegmentNode firstSelectedNode, SegmentSelection selection) {
        if (!selection.isInForecastingMode()) return false;

        return firstSelectedNode.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL;
    }
}
