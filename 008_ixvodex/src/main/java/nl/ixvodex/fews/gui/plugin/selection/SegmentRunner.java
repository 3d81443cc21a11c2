/*
 * Queues workflow runs for the segment nodes selected in the forecasting GUI, either straight to a
 * task dispatcher or through an IFDServerRuns helper for nodes that do not run locally. run()
 * picks rerun() or rerunAll() from the selected node. Both build an ordered node list, take the
 * lock on this, check the local dispatcher and pass the list to startRuns(), which sends local
 * nodes to startRun() and all other nodes to serverRuns. runApprovedForecast() either queues the
 * upstream chain on serverRuns or starts a thread that commits modifiers and dispatches the
 * selected node. startRun() uses whatever dispatcher verifyDispatcher() last stored, so
 * verifyDispatcher() must succeed before any dispatch.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SecondaryWorkflow;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JOptionPanePlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SegmentRunner implements Disposable {
    /**
     * Message texts are looked up in the package of ModifiersPanel, not in this class's package.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");
    private static final Logger log = LogManager.getLogger();

    /**
     * Set by each successful verifyDispatcher() call and read by startRun() and
     * startSecondaryWorkflow(). The rerun paths and the approved-forecast thread change it while
     * holding the lock on this.
     */
    private TaskDispatcher currentDispatcher = null;
    private final FewsEnvironment environment;
    /**
     * Receives every segment that does not run locally, with an optional location selection, and
     * is disposed together with this runner.
     */
    private final IFDServerRuns serverRuns;

    /**
     * Notified with a null argument after each successful dispatch in startRun() and when an
     * approved-forecast thread starts.
     */
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    public SegmentRunner(FewsEnvironment environment) {
        this.environment = environment;
        RegionConfig regionConfig = environment.getRegionConfig();
        serverRuns = new IFDServerRuns(this, environment.getDataStore(), regionConfig.getTopology(), regionConfig.getWorkflowDescriptors());
    }

    public void addTaskRunAddedToQueueListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeTaskRunAddedToQueueListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run on the calling thread, which may be the background thread created by
     * runApprovedForecast().
     */
    public void invokeListeners() {
        for (Listener listener : listeners) {
            listener.performed(null);
        }
    }

    /**
     * Start workflow for all passed segment nodes.
     *
     * @param segments nodes to start
     */
    public void startRuns(@SuppressWarnings("TypeMayBeWeakened") List<SegmentNode> segments) {
        // Walks backwards and removes each node, so the caller's list ends up empty and must be
        // mutable. Callers reverse their list first, which keeps the original order: [A, B, S]
        // becomes [S, B, A], and A, then B, then S are started.
        for (int i = segments.size() - 1; i >= 0; i--) {
            SegmentNode current = segments.get(i);
            segments.remove(i);
            // Local nodes are dispatched at once as IFD with no location selection or task type.
            // Other nodes are queued on serverRuns with no location selection.
            if (current.isRunLocal())
                startRun(SystemActivityType.IFD, current, null, null);
            else
                serverRuns.add(current, null);
        }
    }

    void startSecondaryWorkflow() {
        SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
        SecondaryWorkflow secondaryWorkflow = selectedSegment.getNode().getSecondaryWorkflow();
        TaskProperties selectedTaskProperties = environment.getSegmentSelection().createTaskPropertiesForSecondaryWorkflow(selectedSegment);
        // An explicit run-at-server setting on the secondary workflow wins. Without one, the run
        // goes to the server exactly when the node is not set to run locally.
        boolean runAtServer = secondaryWorkflow.isRunAtServerConfigured() ? secondaryWorkflow.isServerRun() : !selectedSegment.isRunLocal();
        // A server run first commits the modifiers, and a failed commit cancels the start.
        if (runAtServer && !InteractiveForecastingUtil.commitModifiers(environment, selectedSegment))
            return;
        if (!verifyDispatcher(runAtServer))
            return;
        try {
            boolean isOperatorClient = environment.getClientType() == ClientType.OC;
            // A local run is IFD. A server run is FS from the operator client and IFD from any
            // other client type.
            SystemActivityType activityType = !runAtServer ? SystemActivityType.IFD :
                    isOperatorClient ? SystemActivityType.FS :
                            SystemActivityType.IFD;
            currentDispatcher.dispatch(selectedTaskProperties, activityType, environment.getRegionConfig());
        } catch (TaskDispatcherException e) {
            log.error("It was not possible to start the secondary workflow", e);
        }
    }

    /**
     * Each rejection path sets the node's queued time to Long.MIN_VALUE and returns without
     * dispatching: no workflow, missing permission, or no task properties.
     */
    private void startRun(SystemActivityType activityType, SegmentNode current, Locations selectedLocations, TaskType taskType) {
        if (current.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            current.setRunAddedToQueueTime(Long.MIN_VALUE);
            return;
        }
        // IFD checks the permission for running the workflow locally. Any other activity type
        // checks the permission for running it at the server.
        String permission = activityType == SystemActivityType.IFD ?
                current.getNode().getRunWorkflowLocallyPermission() : current.getNode().getRunWorkflowAtServerPermission();
        if (!Permissions.getInstance().hasPermission(permission)) {
            current.setRunAddedToQueueTime(Long.MIN_VALUE);
            return;
        }
        TaskProperties properties = environment.getSegmentSelection().createTaskPropertiesForPrimaryRun(current);
        // The task type override is applied only when task properties were created.
        if (taskType != null && properties != null) {
            properties.setTaskType(taskType);
        }
        if (properties == null) {
            current.setRunAddedToQueueTime(Long.MIN_VALUE);
            return;
        }

        String[] selection = null;
        // Location ids are passed on only if the workflow allows selection-specific calculation.
        // Otherwise the selection is set to null.
        if (selectedLocations != null && current.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed()) {
            selection = new String[selectedLocations.size()];
            for (int j = 0; j < selectedLocations.size(); j++) {
                Location o = selectedLocations.get(j);
                selection[j] = o.getId();
            }
        }
        properties.setLocationSelection(selection);
        try {
            TaskDescriptor taskDescriptor = currentDispatcher.dispatch(properties, activityType, environment.getRegionConfig());
            if (taskDescriptor != null) {
                // An audit message is written only when the dispatcher returns a descriptor.
                AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.AddScheduledTask." + taskDescriptor.getWorkflowId(),
                        AuditLoggingUtils.getEventCodeLogMessage("Added Scheduled Task with task id: '" + taskDescriptor.getId() + "'"));
            }

            if (activityType != SystemActivityType.IFD) {
                // The task descriptor of a local run is not stored in the node
                current.setTaskDescriptor(taskDescriptor);
            }
            // After dispatch, the node's run descriptor is rebuilt from the data store.
            current.setTaskRunDescriptor(SegmentNodeUtils.updateTaskRunDescriptor(current,
                    environment.getDataStore(), environment.getRegionConfig()));
            invokeListeners();
        } catch (Exception e) {
            current.setRunAddedToQueueTime(Long.MIN_VALUE);
            log.error("Error while trying to run task task for Node " + current, e);
        }
    }

    /**
     * A local run needs the initial runs refresh to be finished. If it is not, the method returns
     * false and leaves currentDispatcher unchanged.
     */
    private boolean verifyDispatcher(boolean serverRun) {
        if (serverRun) {
            currentDispatcher = environment.getTaskDispatcher();
        } else {
            if (!environment.getDataStore().getRuns().isInitialRefreshFinished())
                return false;
            currentDispatcher = environment.getLocalTaskDispatcher();
        }
        if (currentDispatcher == null) {
            log.error("Can not run task! Local taskDispatcher == null");
            return false;
        } else
            return true;
    }

    /**
     * Does nothing before the initial sync or when nothing is selected. A local node is rerun only
     * if it is runnable, and a non-local node reruns all its child nodes.
     */
    public void run() {
        SegmentNode segment = getSegmentNodeToRun();
        if (segment == null) return;
        if (segment.isRunLocal()) {
            if (InteractiveForecastingUtil.isRunnable(segment, false))
                rerun();
        } else
            rerunAll();
    }

    /**
     * Collects the selected segment's child nodes and skips nodes that have no workflow. Among
     * children with the same workflow descriptor, properties and module instance descriptors, only
     * the first is kept.
     */
    public void rerunAll() {
        SegmentNode segment = getSegmentNodeToRun();
        if (segment == null) return;

        FewsInstance.getLauncher().updateRunStartedConsumers();
        Set<Object> runsFound = new HashSet<Object>();
        ArrayList<SegmentNode> allConnectedNodes = segment.getChildNodes();
        ArrayList<SegmentNode> list = new ArrayList<SegmentNode>();
        for (SegmentNode n : allConnectedNodes) {
            if (n.getWorkflowDescriptor() == WorkflowDescriptor.NONE) continue;
            TripleKey key = new TripleKey(n.getWorkflowDescriptor(), n.getNode().getProperties(), n.getNode().getModuleInstanceDescriptors());
            if (runsFound.contains(key))
                continue;
            runsFound.add(key);
            list.add(n);
        }
        // Reversing here means startRuns() processes the children in their original order.
        Collections.reverse(list);
        synchronized (this) {
            // The local dispatcher is checked even when every child goes to serverRuns. If that
            // check fails, no child is started.
            if (verifyDispatcher(false))
                startRuns(list);
        }
    }

    public void rerun() {
        SegmentNode segment = getSegmentNodeToRun();
        if (segment == null) return;

        FewsInstance.getLauncher().updateRunStartedConsumers();
        Topology topology = environment.getRegionConfig().getTopology();
        boolean runAllPreviousSubGraph = topology.isEnableRunAllPreviousNodes();
        boolean crossGroupNodeDependencies = topology.isEnableCrossGroupNodeReferencing();
        // Either all earlier nodes in the group, or the upstream nodes (across groups when
        // enabled) sorted into group order with the selected node last.
        ArrayList<SegmentNode> list = runAllPreviousSubGraph ? SegmentNodeUtils.getAllPreviousNodeInGroup(segment)
                : sortList(segment.getAllUpstreamNodes(crossGroupNodeDependencies, true), segment);
        // The selected node stays in the list even if it is fully successful.
        removeSuccessfulNodesFromList(list, segment);
        Collections.reverse(list);
        // startRuns() empties the list it receives, so it is given this copy.
        ArrayList<SegmentNode> list2 = new ArrayList<SegmentNode>(list);
        synchronized (this) {
            if (verifyDispatcher(false))
                startRuns(list2);
        }
    }

    /**
     * For each distinct group among the upstream nodes, takes the earlier nodes of the group's
     * last child. It then drops anything not in the upstream set and appends the selected node.
     * Each group is read only once, because the set is keyed by group node.
     */
    private static ArrayList<SegmentNode> sortList(ArrayList<SegmentNode> allConnectedSegmentNodes, SegmentNode selectedNode) {
        ArrayList<SegmentNode> result = new ArrayList<SegmentNode>();
        Set<SegmentNode> runsFound = new HashSet<SegmentNode>();
        for (SegmentNode startNode : allConnectedSegmentNodes) {
            if (runsFound.contains(startNode.getGroupNode()))
                continue;
            runsFound.add(startNode.getGroupNode());
            SegmentNode lastNode = startNode.getGroupNode().getChildNodes().get(startNode.getGroupNode().getChildNodes().size() - 1);
            result.addAll(SegmentNodeUtils.getAllPreviousNodeInGroup(lastNode));
        }
        // Iterating backwards keeps indices valid while nodes are removed.
        for (int i = result.size() - 1; i >= 0; i--) {
            SegmentNode segmentNode = result.get(i);
            if (!allConnectedSegmentNodes.contains(segmentNode))
                result.remove(segmentNode);
        }
        result.add(selectedNode);
        return result;
    }

    /**
     * Removes fully successful nodes, walking backwards, and always keeps the passed segment.
     * Nodes that are only outdated-successful stay in the list.
     */
    private static void removeSuccessfulNodesFromList(ArrayList<SegmentNode> segments, SegmentNode segment) {
        for (int i = segments.size() - 1; i >= 0; i--) {
            SegmentNode seg = segments.get(i);
            if (segment != seg && seg.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL)
                segments.remove(seg);
        }
    }

    /**
     * Returns null before the initial sync, when there is no selection, or when the selection is
     * SegmentNode.NONE.
     */
    private SegmentNode getSegmentNodeToRun() {
        if (!environment.isInitialSynchCompleted()) return null;
        SegmentSelection selection = environment.getSegmentSelection();
        if (selection == null || selection.getSelectedSegment() == SegmentNode.NONE) return null;
        return environment.getSegmentSelection().getSelectedSegment();
    }


    /**
     * When the node asks for a status check, any previous node that is neither fully successful
     * nor outdated-successful shows a warning and stops the run.
     */
    public void runApprovedForecast(Locations selectedLocations, boolean ignoreCurrentStatus, TaskType taskType) {
        FewsInstance.getLauncher().updateRunStartedConsumers();
        SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();

        if (selectedSegment.getNode().isCheckStatusBeforeServerRun()) {
            for (SegmentNode segmentNode : selectedSegment.getPreviousNodes()) {
                if (segmentNode.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL
                        && segmentNode.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED) {
                    JOptionPanePlus.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), MESSAGES.getString("Warning.statusPreviousServerRun"));
                    return;
                }
            }
        }
        Topology topology = environment.getRegionConfig().getTopology();
        // With upstream server runs enabled, the list holds the upstream nodes reversed, with the
        // selected node last. If the list holds only the selected node, the threaded single-node
        // path is used. Otherwise each node that is not fully successful, or every node when
        // ignoreCurrentStatus is set, plus always the selected node, is queued on serverRuns with
        // the locations.
        if (topology.isEnableRunUpstreamServerNodes()) {
            boolean crossGroupNodeDependencies = topology.isEnableCrossGroupNodeReferencing();
            ArrayList<SegmentNode> list = selectedSegment.getAllUpstreamNodes(crossGroupNodeDependencies, true);
            Collections.reverse(list);
            list.add(selectedSegment);
            if (list.size() > 1) {
                for (int i = 0; i < list.size(); i++) {
                    if (ignoreCurrentStatus || list.get(i).getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL || list.get(i) == selectedSegment)
                        serverRuns.add(list.get(i), selectedLocations);
                }
            } else
                runApprovedForecast(selectedSegment, selectedLocations, taskType);
        } else
            runApprovedForecast(selectedSegment, selectedLocations, taskType);

    }

    /**
     * Returns at once before the initial sync. The thread notifies listeners, then commits
     * modifiers, and only then takes the lock. The operator client checks the server dispatcher,
     * and other clients check the local one.
     */
    protected void runApprovedForecast(final SegmentNode selectedSegment, final Locations selectedLocations, final TaskType taskType) {
        if (!environment.isInitialSynchCompleted()) return;
        Thread thread = new Thread("_runApprovedForecast") {
            @Override
            public void run() {
                invokeListeners();
                if (!InteractiveForecastingUtil.commitModifiers(environment, selectedSegment)) return;
                synchronized (SegmentRunner.this) {
                    if (!verifyDispatcher(environment.getClientType() == ClientType.OC)) return;
                    // The queued time is set to now before startRun(), which resets it to
                    // Long.MIN_VALUE if the run is rejected or fails. The activity type is FS for
                    // the operator client and SO otherwise.
                    selectedSegment.setRunAddedToQueueTime(System.currentTimeMillis());
                    selectedSegment.setRunAddedToServerQueueTime(Long.MIN_VALUE);
                    SystemActivityType activityType = environment.getClientType() == ClientType.OC ? SystemActivityType.FS : SystemActivityType.SO;
                    startRun(activityType, selectedSegment, selectedLocations, taskType);
                }
            }
        };
        // Runs one step below normal priority.
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        thread.start();
    }

    @Override
    public void dispose() {
        serverRuns.dispose();
    }
}
