/*
 * SegmentRunner starts workflow runs for the segment node selected in the segment selection. run,
 * rerun and rerunAll gather a chain of nodes: upstream or earlier nodes in the group, or the
 * selected node's children. They drop duplicates or fully successful nodes and check that the
 * local dispatcher is ready. They then hand the list to startRuns, which runs local nodes at once
 * and queues the rest with IFDServerRuns. runApprovedForecast starts server or forecast runs,
 * either through that queue or directly on a background thread after committing modifiers. Every
 * run goes through copyTaskProperties; when it or dispatch fails, the node's queued time is reset
 * to Long.MIN_VALUE.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JOptionPanePlus;

import org.apache.log4j.Logger;

public class SegmentRunner implements Disposable {
    /**
     * Message texts are loaded from the "messages" bundle in ModifiersPanel's package, not this
     * class's package.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");
    private final static Logger log = Logger.getLogger(SegmentRunner.class);
    /**
     * Set as a side effect of verifyDispatcher; startRun does not read it and picks its dispatcher
     * from the environment instead.
     */
    private TaskDispatcher currentDispatcher = null;
    /**
     * When non-null, copyTaskProperties marks the module instances of these activities to run with
     * debug log level.
     */
    private WorkflowPluginActivity[] workflowPluginActivitiesWithDebugLogLevel = null;
    private FewsEnvironment environment;
    /**
     * Receives every node that is not run locally, from startRuns and from the upstream branch of
     * runApprovedForecast; it is disposed together with this runner.
     */
    private IFDServerRuns serverRuns;
    /**
     * Notified after each successful dispatch and when a background approved-forecast run starts.
     */
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    public SegmentRunner(FewsEnvironment environment) {
        this.environment = environment;
        RegionConfig regionConfig = environment.getRegionConfig();
        // The server queue gets this runner plus the data store, topology and workflow descriptors
        // from the region config read here.
        serverRuns = new IFDServerRuns(this, environment.getDataStore(), regionConfig.getTopology(), regionConfig.getWorkflowDescriptors());
    }

    public void addTaskRunAddedToQueueListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeTaskRunAddedToQueueListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners get a null argument, so they must not rely on an event object.
     */
    public void invokeListeners() {
        for (Listener listener : listeners) {
            listener.performed(null);
        }
    }

    /**
     * Consumes the list from its end and removes each node, so the caller's list is empty
     * afterwards. Local nodes are dispatched at once as IFD runs with no location selection; other
     * nodes go to the server queue with null locations.
     */
    public void startRuns(List<SegmentNode> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            SegmentNode node = list.get(i);
            list.remove(i);
            if (node.isRunLocal()) {
                startRun(SystemActivityType.IFD, node, null, null);
            } else {
                serverRuns.add(node, null);
            }
        }
    }

    /**
     * Does nothing for a node without a workflow. When the user lacks the permission for this
     * activity type, only the node's queued marker is reset. IFD checks the local-run permission; any other type checks the server-run
     * permission.
     */
    private void startRun(SystemActivityType type, SegmentNode node, Locations locations, TaskType taskType) {
        if (node.getWorkflowDescriptor() == WorkflowDescriptor.NONE) return;

        String permission = type == SystemActivityType.IFD ? node.getNode().getRunWorkflowLocallyPermission() : node.getNode().getRunWorkflowAtServerPermission();
        if(!Permissions.getInstance().hasPermission(permission)){
            // Long.MIN_VALUE is the value every failure path in this method writes back as the
            // queued time.
            node.setRunAddedToQueueTime(Long.MIN_VALUE);
            return;
        }

        TaskProperties properties = copyTaskProperties(node);
        // A task type passed in overrides the SingleTask that copyTaskProperties sets, but only
        // when properties were built.
        if(taskType != null && properties != null){
            properties.setTaskType(taskType);
        }
        // Null means copyTaskProperties rejected the times or forecast length, and it has already
        // shown a dialog where the check required one.
        if (null == properties) {
            node.setRunAddedToQueueTime(Long.MIN_VALUE);
            return;
        }

        String[] locationIds = null;
        // Location ids are sent only when locations are given and the workflow allows a
        // selection-specific calculation; otherwise null is set, so no selection is applied.
        if (null != locations && node.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed()) {
            locationIds = new String[locations.size()];
            for (int i = 0; i < locations.size(); i++) {
                locationIds[i] = ((Location) locations.get(i)).getId();
            }
        }
        properties.setLocationSelection(locationIds);

        try {
            // The dispatcher follows the activity type, as checked by verifyDispatcher beforehand.
            TaskDispatcher dispatcher = type == SystemActivityType.FS ? environment.getTaskDispatcher() : environment.getLocalTaskDispatcher();
            TaskDescriptor descriptor = dispatcher.dispatch(properties, type, environment.getRegionConfig());
            // The returned descriptor is stored on the node only for non-IFD runs; local IFD runs
            // keep their previous descriptor.
            if (type != SystemActivityType.IFD){
                node.setTaskDescriptor(descriptor);
            }
            // The run descriptor is rebuilt from the data store, so the node's displayed state
            // reflects the newly dispatched task.
            node.setTaskRunDescriptor(SegmentNodeUtils.updateTaskRunDescriptor(node, environment.getDataStore(), environment.getRegionConfig()));
            invokeListeners();
        } catch (Exception e) {
            node.setRunAddedToQueueTime(Long.MIN_VALUE);
            log.error("Error while trying to run task task for Node " + node, e);
        }
    }

    /**
     * Builds the run settings from the node and from the segment selection. It returns null, after
     * showing a dialog, when the state start lies after the run end or the forecast length is
     * outside the workflow's limits.
     */
    protected TaskProperties copyTaskProperties(SegmentNode node) {
        WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();
        long timeZero = environment.getSegmentSelection().getTimeZeroForNode(node);
        TaskProperties properties = new TaskProperties(workflowDescriptor);
        properties.setProperties(node.getProperties());
        properties.setModuleInstanceIdsIncludedInRun(node.getModuleInstanceDescriptors());

        TaskProperties selectedTaskProperties = environment.getSegmentSelection().getSelectedTaskProperties(node);
        int maxEnsembleParts = environment.getSegmentSelection().getMaxEnsembleParts(node);
        // A maximum of -1 from the selection is turned into a single ensemble part.
        properties.setEnsembleParts(maxEnsembleParts == -1 ? 1 : maxEnsembleParts);
        properties.setStateSelection(selectedTaskProperties.getStateSelection());
        properties.setDescription(selectedTaskProperties.getDescription());

        long end = environment.getSegmentSelection().getEndOfRun(node, timeZero);
        // Long.MIN_VALUE means no end of run is known; all later length checks are skipped in that
        // case.
        long forecastLength = end != Long.MIN_VALUE ? end - timeZero : Long.MIN_VALUE;
        // An end before time zero moves time zero to the end with length 0; for example, time zero
        // 1000 and end 400 give time zero 400 and length 0.
        if (forecastLength < 0 && forecastLength != Long.MIN_VALUE) {
            timeZero = end;
            forecastLength = 0L;
        }
        // getStartTimeRun returns Long.MIN_VALUE for state selections other than cold or warm, so
        // this check only stops runs whose latest state time lies after the known end.
        if (getStartTimeRun(selectedTaskProperties, timeZero) > timeZero + forecastLength && forecastLength != Long.MIN_VALUE) {
            String message = "The start time should be earlier than the end time";
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), message, "ModifiersDisplay", JOptionPane.ERROR_MESSAGE);
            log.error(message);
            return null;
        }

        // Use the forecast length chosen in the display, aligned to the cardinal time step
        // and checked against the workflow's minimum and maximum forecast length.
        boolean useForecastLengthFromInteractiveForecastDisplay = node.getForecastLengthNodeOrStateSelectionNode().getNode().isUseForecastLengthFromInteractiveForecastDisplay();
        if (forecastLength != Long.MIN_VALUE && useForecastLengthFromInteractiveForecastDisplay) {
            long forecastEnd = timeZero + forecastLength;

            // An end that is not valid for the cardinal time step is moved to previousTime of that
            // end, and the length is shortened to match.
            if (workflowDescriptor.getCardinalTimeStep() != null && !workflowDescriptor.getCardinalTimeStep().isValidTime(forecastEnd)) {
                forecastLength = workflowDescriptor.getCardinalTimeStep().previousTime(forecastEnd) - timeZero;
            }

            // The minimum and maximum lengths are compared after snapping to the time step, so
            // snapping alone can push a length below the minimum.
            if (forecastLength < workflowDescriptor.getMinForecastLength()) {
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), TextUtils.format("Minimum forecast length is {0}", DateUtils.formatTimeSpanMillis(workflowDescriptor.getMinForecastLength())), "IFD", JOptionPane.ERROR_MESSAGE);
                return null;
            } else if (forecastLength > workflowDescriptor.getMaxForecastLength()) {
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), TextUtils.format("Maximum forecast length is {0}", DateUtils.formatTimeSpanMillis(workflowDescriptor.getMaxForecastLength())), "IFD", JOptionPane.ERROR_MESSAGE);
                return null;
            }

            // Without a known end, or when the display's length is not to be used, no forecast
            // length is set here.
            properties.setForecastLength(forecastLength);
        }

        // The what-if scenario is copied only when one is selected, leaving the default otherwise.
        if (selectedTaskProperties.getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) {
            properties.setWhatIfScenarioDescriptor(selectedTaskProperties.getWhatIfScenarioDescriptor());
        }
        // The task runs once at time zero, which may have been moved to the end of run above.
        properties.setTaskType(new SingleTask(new Date(timeZero)));

        // Approval holds when the workflow does not define auto-approve, or defines it as true;
        // the run is made current only for forecast workflows that are approved.
        boolean approved = !workflowDescriptor.isAutoApprovedIsDefined() || workflowDescriptor.isAutoApprove();
        properties.setMakeForecastCurrent(workflowDescriptor.isForecast() && approved);

        // This overwrites the description copied from the selected properties earlier.
        setDescription(node, properties, selectedTaskProperties);

        if (workflowPluginActivitiesWithDebugLogLevel != null) {
            properties.setModuleInstancesWithDebugLogLevel(FewsUtils.getModuleInstanceDescriptors(workflowPluginActivitiesWithDebugLogLevel));
        }

        return properties;
    }

    /**
     * A workflow description from the selection wins; otherwise the selected description is used
     * after trimToNull, falling back to the node name when that gives null.
     */
    private void setDescription(SegmentNode node, TaskProperties properties, TaskProperties selectedTaskProperties) {
        String workflowDescription = environment.getSegmentSelection().getWorkflowDescription(node);
        if (workflowDescription != null) {
            properties.setDescription(workflowDescription);
        } else {
            properties.setDescription(TextUtils.defaultIfNull(TextUtils.trimToNull(selectedTaskProperties.getDescription()), node.getNode().getName()));
        }
    }

    /**
     * Both state selection types ask for the latest state time at time zero; any other selection
     * yields Long.MIN_VALUE, which never fails the start-time check.
     */
    private static long getStartTimeRun(TaskProperties properties, long timeZero) {
        StateSelection stateSelection = properties.getStateSelection();
        if (stateSelection instanceof ColdStateSelection) {
            return stateSelection.getLatestStateTime(timeZero);
        } else if (stateSelection instanceof WarmStateSelection) {
            return stateSelection.getLatestStateTime(timeZero);
        }
        return Long.MIN_VALUE;
    }

    /**
     * For local runs, false is returned without logging while the initial refresh of runs has not
     * finished. For server runs, only a null server dispatcher gives false.
     */
    private boolean verifyDispatcher(boolean serverDispatcher) {
        if (serverDispatcher) {
            currentDispatcher = environment.getTaskDispatcher();
        } else {
            if (!environment.getDataStore().getRuns().isInitialRefreshFinished()) {
                return false;
            }
            currentDispatcher = environment.getLocalTaskDispatcher();
        }
        if (currentDispatcher == null) {
            log.error("Can not run task! Local taskDispatcher == null");
            return false;
        }
        return true;
    }

    /**
     * A local node is run with its upstream chain only when it is runnable; any other selected
     * node reruns all of its children.
     */
    public void run() {
        SegmentNode segmentNodeToRun = getSegmentNodeToRun();
        if (segmentNodeToRun == null) return;

        if (segmentNodeToRun.isRunLocal()) {
            if (InteractiveForecastingUtil.isRunnable(segmentNodeToRun, false)) {
                rerun();
            }
        } else {
            rerunAll();
        }
    }

    /**
     * Runs the children of the selected node, skipping those without a workflow. A child whose
     * workflow, properties and module instances match an earlier child is also skipped, so the
     * first one wins.
     */
    public void rerunAll() {
        SegmentNode segmentNodeToRun = getSegmentNodeToRun();
        if (segmentNodeToRun == null) return;

        FewsInstance.getLauncher().updateRunStartedConsumers();
        Set keys = new HashSet();
        ArrayList childNodes = segmentNodeToRun.getChildNodes();
        ArrayList nodesToRun = new ArrayList();
        for (SegmentNode node : (ArrayList<SegmentNode>) childNodes) {
            if (node.getWorkflowDescriptor() == WorkflowDescriptor.NONE) continue;

            TripleKey key = new TripleKey(node.getWorkflowDescriptor(), node.getNode().getProperties(), node.getNode().getModuleInstanceDescriptors());
            if (keys.contains(key)) continue;

            keys.add(key);
            nodesToRun.add(node);
        }
        // Reversing here and then walking from the end in startRuns dispatches children in their
        // original order; for example, children x, y, z become z, y, x and are started as x, y, z.
        Collections.reverse(nodesToRun);

        // The dispatcher is checked only after the run-started consumers have been updated, so a
        // failed check still leaves that update in place.
        if (!verifyDispatcher(false)) return;

        startRuns(nodesToRun);
    }

    /**
     * Runs the selected node together with the nodes before it that are not yet fully successful,
     * earliest first.
     */
    public void rerun() {
        SegmentNode segmentNodeToRun = getSegmentNodeToRun();
        if (segmentNodeToRun == null) return;

        FewsInstance.getLauncher().updateRunStartedConsumers();

        Topology topology = environment.getRegionConfig().getTopology();
        boolean enableRunAllPreviousNodes = topology.isEnableRunAllPreviousNodes();
        boolean enableCrossGroupNodeReferencing = topology.isEnableCrossGroupNodeReferencing();

        ArrayList allPreviousNodeInGroup;
        // With run-all-previous enabled, every earlier node in the group is taken; otherwise only
        // the upstream nodes are taken, ordered by sortList with the selected node appended.
        if (enableRunAllPreviousNodes) {
            allPreviousNodeInGroup = SegmentNodeUtils.getAllPreviousNodeInGroup(segmentNodeToRun);
        } else {
            ArrayList upStreamNodes = segmentNodeToRun.getAllUpstreamNodes(enableCrossGroupNodeReferencing, true);
            allPreviousNodeInGroup = sortList(upStreamNodes, segmentNodeToRun);
        }

        // The selected node is always kept, even when it is fully successful.
        removeSuccessfulNodesFromList(allPreviousNodeInGroup, segmentNodeToRun);

        ArrayList list = new ArrayList();
        // For example, a, b, c, node reversed becomes node, c, b, a, which startRuns walks from
        // its end as a, b, c, node, so upstream nodes start first.
        Collections.reverse(allPreviousNodeInGroup);
        list.addAll(allPreviousNodeInGroup);

        if (!verifyDispatcher(false)) return;

        startRuns(list);
    }

    /**
     * Orders the upstream nodes by their group's node order. For each group, first seen in list
     * order, it takes the previous nodes of the group's last child. It then drops any node not in
     * the upstream list and appends the given node last.
     */
    private static ArrayList<SegmentNode> sortList(ArrayList<SegmentNode> list, SegmentNode node) {
        ArrayList result = new ArrayList();
        Set groupNodes = new HashSet();
        for (SegmentNode node1 : list) {
            if (groupNodes.contains(node1.getGroupNode())) continue;

            groupNodes.add(node1.getGroupNode());
            result.addAll(SegmentNodeUtils.getAllPreviousNodeInGroup((SegmentNode) node1.getGroupNode().getChildNodes().get(node1.getGroupNode().getChildNodes().size() - 1)));
        }

        // Walking backwards keeps removals from shifting entries that have not been visited yet.
        for (int i = result.size() - 1; i >= 0; i--) {
            SegmentNode node1 = (SegmentNode) result.get(i);
            if (!list.contains(node1)) {
                result.remove(node1);
            }
        }
        result.add(node);
        return result;
    }

    /**
     * Iterates from the end so removing an entry does not skip the next one; the given node is
     * never removed.
     */
    private static void removeSuccessfulNodesFromList(ArrayList<SegmentNode> list, SegmentNode node) {
        for (int i = list.size() - 1; i >= 0; i--) {
            SegmentNode node1 = list.get(i);
            if (node == node1) continue;
            if (node1.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL) {
                list.remove(node1);
            }
        }
    }

    /**
     * Returns null until the initial synchronisation is done, when there is no segment selection,
     * or when the selected segment is NONE.
     */
    private SegmentNode getSegmentNodeToRun() {
        if (!environment.isInitialSynchCompleted()) return null;
        SegmentSelection segmentSelection = environment.getSegmentSelection();
        if (segmentSelection != null && segmentSelection.getSelectedSegment() != SegmentNode.NONE)
            return environment.getSegmentSelection().getSelectedSegment();
        return null;
    }

    public void runApprovedForecast(Locations locations, boolean runAll, TaskType taskType) {
        FewsInstance.getLauncher().updateRunStartedConsumers();
        SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
        // check if the server nodes directly before the selected node are in the correct state
        if (selectedSegment.getNode().isCheckStatusBeforeServerRun()) {
            for (SegmentNode node : selectedSegment.getPreviousNodes()) {
                if (node.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL || node.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED) {
                    continue;
                } else {
                    JOptionPanePlus.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), MESSAGES.getString("Warning.statusPreviousServerRun"));
                    return;
                }
            }
        }

        Topology topology = environment.getRegionConfig().getTopology();
        // With upstream server runs enabled, every upstream node is queued when runAll is set;
        // otherwise only those not fully successful are queued. The selected node is always queued
        // with the locations. The task type is not passed on in this branch.
        if (topology.isEnableRunUpstreamServerNodes()) {
            ArrayList allUpstreamNodes = selectedSegment.getAllUpstreamNodes(topology.isEnableCrossGroupNodeReferencing(), true);
            Collections.reverse(allUpstreamNodes);
            allUpstreamNodes.add(selectedSegment);
            // A size of 1 means there are no upstream nodes, so the selected node is run directly
            // instead of being queued.
            if (allUpstreamNodes.size() > 1) {
                for (int i = 0; i < allUpstreamNodes.size(); i++) {
                    if (runAll || ((SegmentNode) allUpstreamNodes.get(i)).getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL || allUpstreamNodes.get(i) == selectedSegment)
                        serverRuns.add((SegmentNode) allUpstreamNodes.get(i), locations);
                }
            } else {
                runApprovedForecast(selectedSegment, locations, taskType);
            }
        } else {
            runApprovedForecast(selectedSegment, locations, taskType);
        }
    }

    /**
     * Does nothing before the initial synchronisation. The work runs on a new thread, so callers
     * return before the run is dispatched, and failed steps leave no message here.
     */
    protected void runApprovedForecast(final SegmentNode selectedSegment, final Locations selectedLocations, final TaskType taskType) {
        if (!environment.isInitialSynchCompleted()) {
            return;
        }
        new Thread("_runApprovedForecast") {
            public void run() {
                invokeListeners();

                // When committing the modifiers fails, the run stops before a dispatcher is
                // checked or a queued time is set.
                if (!InteractiveForecastingUtil.commitModifiers(environment, selectedSegment))
                    return;

                // An OC client verifies the server dispatcher; any other client verifies the local
                // one.
                if (!verifyDispatcher(environment.getClientType() == ClientType.OC)) {
                    return;
                }

                selectedSegment.setRunAddedToQueueTime(System.currentTimeMillis());
                // FS makes startRun use the server dispatcher, while SO uses the local dispatcher;
                // both check the server-run permission, since neither is IFD.
                SystemActivityType type = environment.getClientType() == ClientType.OC ? SystemActivityType.FS : SystemActivityType.SO;
                startRun(type, selectedSegment, selectedLocations, taskType);
            }
        }.start();
    }

    public WorkflowPluginActivity[] getModuleInstancesWithDebugLogLevel() {
        return workflowPluginActivitiesWithDebugLogLevel;
    }

    public void setModuleInstancesWithDebugLogLevel(WorkflowPluginActivity[] workflowPluginActivitiesWithDebugLogLevel) {
        this.workflowPluginActivitiesWithDebugLogLevel = workflowPluginActivitiesWithDebugLogLevel;
    }

    /**
     * Only the server queue holds resources; listeners and dispatcher references are left as they
     * are.
     */
    public void dispose() {
        serverRuns.dispose();
    }
}
