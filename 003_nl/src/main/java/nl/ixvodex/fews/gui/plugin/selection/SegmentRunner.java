/*
 * Starts workflow runs for the topology segment selected in the environment, either through a task
 * dispatcher or by handing nodes to IFDServerRuns. The entry points (run, rerun, rerunAll,
 * runApprovedForecast, startSecondaryWorkflow) gather the nodes to run. They pick a dispatcher
 * with verifyDispatcher and pass the nodes to startRuns or startRun. The chosen dispatcher is kept
 * in currentDispatcher, which startRun and startSecondaryWorkflow read, so verifyDispatcher must
 * succeed before any dispatch. The synchronized methods and the synchronized block in the
 * background thread keep that choice and its use together. After each successful dispatch the
 * registered listeners are notified.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.WindowUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SegmentRunner implements Disposable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Null until verifyDispatcher succeeds; afterwards holds the server or local dispatcher chosen
     * by the most recent successful call, which a failed call leaves unchanged.
     */
    private TaskDispatcher            currentDispatcher = null;
    private final FewsEnvironment     environment;
    /**
     * Takes the nodes that run at the server; it gets this runner as a back-reference and is
     * disposed together with it.
     */
    private final IFDServerRuns serverRuns;
    private final ArrayList<Listener> listeners         = new ArrayList<>();

    /**
     * The server-run helper is built once from the topology and workflow descriptors present in
     * the region config at construction time.
     */
    public SegmentRunner(FewsEnvironment environment) {
        this.environment = environment;
        final RegionConfig regionConfig = environment.getRegionConfig();
        this.serverRuns = new IFDServerRuns(this, environment.getDataStore(), regionConfig.getTopology(),regionConfig.getWorkflowDescriptors());
    }

    /**
     * Listeners are kept in insertion order and duplicates are allowed, so a listener added twice
     * is notified twice.
     */
    public void addTaskRunAddedToQueueListener (Listener listener) {
        listeners.add(listener);
    }
    public void removeTaskRunAddedToQueueListener (Listener listener) {
        listeners.remove(listener);
    }
    /**
     * Each listener gets performed(null); this is called after each successful dispatch in
     * startRun and at the start of the background approved-forecast thread.
     */
    public void invokeListeners () {
        for (Listener listener : listeners) {
            listener.performed(null);
        }
    }

    /**
     * Walks the list from last to first and removes each node as it goes, so the list must be
     * modifiable and ends empty. Callers reverse their lists first: children [A,B,C] are reversed
     * to [C,B,A] and then dispatched as A, B, C. Local nodes go through startRun with the current
     * dispatcher, so verifyDispatcher(false) must have succeeded; other nodes go to serverRuns
     * without locations.
     */
    public void startRuns(List<SegmentNode> nodes) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            SegmentNode node = nodes.get(i);
            nodes.remove(i);
            if (node.isRunLocal())  startRun(SystemActivityType.IFD,         node, null, null);
            else                    serverRuns.add(              node, null);
        }
    }

    synchronized void startSecondaryWorkflow() {
        SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
        SecondaryWorkflow secondaryWorkflow = selectedSegment.getNode().getSecondaryWorkflow();
        TaskProperties taskProperties = environment.getSegmentSelection().createTaskPropertiesForSecondaryWorkflow(selectedSegment);
        // With exactly one what-if selected, the id of the primary workflow's last run is passed
        // as overrulingArchiveTaskRunId; without a previous run (NONE) no property is set.
        if (environment.getSegmentSelection().getWhatIfSelection().isSingleWhatIfSelection()) {
            TaskRunDescriptor primaryWorkflowLastTaskRunDescriptor = environment.getSegmentSelection().getWhatIfSelection().getFirst().getLastTaskRunDescriptor(selectedSegment.getWorkflowDescriptor());
            if (primaryWorkflowLastTaskRunDescriptor != TaskRunDescriptor.NONE){
                Properties.Builder propertiesBuilder = new Properties.Builder();
                propertiesBuilder.addString("overrulingArchiveTaskRunId", primaryWorkflowLastTaskRunDescriptor.getId());
                taskProperties.setProperties(propertiesBuilder.build());
            }
        }

        // An explicit run-at-server setting on the secondary workflow wins; otherwise it follows
        // the segment and runs at the server whenever the segment is not a local run.
        boolean runAtServer = (secondaryWorkflow.isRunAtServerConfigured() ? secondaryWorkflow.isServerRun() : !selectedSegment.isRunLocal());
        // Server runs need the modifiers committed first; if committing fails, nothing is
        // dispatched.
        if (runAtServer && !InteractiveForecastingUtil.commitModifiers(environment, selectedSegment)) return;
        if (!verifyDispatcher(runAtServer)) return;

        try {
            // OC clients dispatch server runs as FS, other clients as SO; local runs always use
            // IFD.
            SystemActivityType taskType = (environment.getClientType() == ClientType.OC ? SystemActivityType.FS : SystemActivityType.SO);
            SystemActivityType systemActivityType = runAtServer ? taskType : SystemActivityType.IFD;
            currentDispatcher.dispatch(taskProperties, systemActivityType, environment.getRegionConfig());
        } catch (TaskDispatcherException e) {
            log.error("It was not possible to start the secondary workflow %s", e);
        }
    }

    /**
     * Returns silently for nodes without a workflow or when the user lacks the permission. IFD
     * runs check the run-locally permission and all other types check the run-at-server
     * permission.
     */
    private void startRun(SystemActivityType systemActivityType, SegmentNode node, Locations locations, TaskType taskType) {
        if (node.getWorkflowDescriptor() == WorkflowDescriptor.NONE) return;
        String permissionName = systemActivityType == SystemActivityType.IFD ? node.getNode().getRunWorkflowLocallyPermission():
                                                                               node.getNode().getRunWorkflowAtServerPermission();
        if( !Permissions.getInstance().hasPermission(permissionName)){
            return;
        }

        TaskProperties taskProperties = environment.getSegmentSelection().createTaskPropertiesForPrimaryRun(node);
        // A task type overrides the one in the properties only when one is given.
        if (taskType != null && taskProperties != null) {
          taskProperties.setTaskType(taskType);
        }
        // Null task properties means there is nothing to run; the node's queue time is set to
        // Long.MIN_VALUE, the same value used on a dispatch failure below.
        if (taskProperties == null) {
            node.setRunAddedToQueueTime(Long.MIN_VALUE);
            return;
        }

        String[] locIds = null;
        // Location ids are sent only when the workflow allows selection-specific calculation;
        // otherwise the selection is set to null.
        if (locations != null && node.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed()) {
            locIds = new String[locations.size()];
            for (int i = 0; i < locations.size(); i++) locIds[i] = locations.get(i).getId();
        }
        taskProperties.setLocationSelection(locIds);

        try {
            TaskDescriptor taskDescriptor = currentDispatcher.dispatch(taskProperties, systemActivityType, environment.getRegionConfig());
            // The audit entry is written only when the dispatcher returns a task descriptor.
            if (taskDescriptor != null) {
                String remark = "Added Scheduled Task with task id: '" + taskDescriptor.getId() + "'";
                AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.AddScheduledTask." + taskDescriptor.getWorkflowId(), AuditLoggingUtils.getEventCodeLogMessage(remark));
            }
            // Only non-IFD runs store the returned task descriptor on the node.
            if (systemActivityType != SystemActivityType.IFD) {
                node.setTaskDescriptor(taskDescriptor);
            }
            // The node's run descriptor is refreshed from the data store before listeners are told
            // a run was queued.
            TaskRunDescriptor dTaskRunDescriptor = SegmentNodeUtils.updateTaskRunDescriptor(node, environment.getDataStore(), environment.getRegionConfig());
            node.setTaskRunDescriptor(dTaskRunDescriptor);
            invokeListeners();
        } catch (Exception e) {
            node.setRunAddedToQueueTime(Long.MIN_VALUE);
            log.error("Error while trying to run task task for Node {}", node, e);
        }
    }

    /**
     * Server runs take the environment's task dispatcher. Local runs also require the data store's
     * initial runs refresh to be finished, and return false without touching currentDispatcher
     * until it is.
     */
    private boolean verifyDispatcher(boolean runAtServer) {
        if (runAtServer) {
            currentDispatcher = environment.getTaskDispatcher();
        } else {
            if (!environment.getDataStore().getRuns().isInitialRefreshFinished()) return false;
            currentDispatcher = environment.getLocalTaskDispatcher();
        }
        if (currentDispatcher == null) {
            log.error("Can not run task! Local taskDispatcher == null");
            return false;
        }
        return true;
    }

    /**
     * Does nothing before initial sync or without a selection. A local segment reruns its
     * preceding chain only when it is runnable; a non-local segment reruns all its children.
     */
    public void run() {
        SegmentNode segmentNodeToRun = getSegmentNodeToRun();
        if (segmentNodeToRun == null)  {
            return;
        }

        if (segmentNodeToRun.isRunLocal()) {
            if (InteractiveForecastingUtil.isRunnable(segmentNodeToRun, false)) rerun();
        }
        else {
            rerunAll();
        }
    }

    /**
     * Runs the selected segment's children, skipping those without a workflow and those whose
     * workflow, properties and module instances match an earlier child, so the first of each kind
     * wins.
     */
    public synchronized void rerunAll() {
        SegmentNode segmentNode = getSegmentNodeToRun();
        if (segmentNode == null)  return;


        // Run-started consumers are notified before the dispatcher check, so they are notified
        // even when the method returns at the check below.
        FewsInstance.getLauncher().updateRunStartedConsumers();

        Set<TripleKey> checkSet = new HashSet<>();
        ArrayList<SegmentNode> segmentNodeList = segmentNode.getChildNodes();
        ArrayList<SegmentNode> filterChangesList = new ArrayList<SegmentNode>();
        for (SegmentNode node : segmentNodeList) {
            if (node.getWorkflowDescriptor() == WorkflowDescriptor.NONE) continue;
            // nodes sharing workflow, properties and module instances are run only once
            TripleKey triple = new TripleKey(node.getWorkflowDescriptor(), node.getNode().getProperties(), node.getNode().getModuleInstanceDescriptors());
            if (checkSet.contains(triple)) continue;
            checkSet.add(triple);
            filterChangesList.add(node);
        }
        Collections.reverse(filterChangesList);

        // The local dispatcher is chosen even for a mixed list, because non-local children go to
        // serverRuns inside startRuns and do not need it.
        if (!verifyDispatcher(false)) return;
        startRuns(filterChangesList);
    }

    /**
     * Collects the nodes leading up to the selected one: all previous nodes in its group, or its
     * upstream nodes ordered by sortList. Fully successful ones are dropped, except the selected
     * node. The list is reversed so that startRuns, walking backwards, dispatches [U1,U2,S] as U1,
     * U2, S.
     */
    public synchronized void rerun() {
        SegmentNode segmentNode = getSegmentNodeToRun();
        if (segmentNode == null) return;

        FewsInstance.getLauncher().updateRunStartedConsumers();

        Topology topology = environment.getRegionConfig().getTopology();
        boolean runAllPrevious = topology.isEnableRunAllPreviousNodes();
        boolean crossGroup = topology.isEnableCrossGroupNodeReferencing();
        ArrayList<SegmentNode> previousList = runAllPrevious ? SegmentNodeUtils.getAllPreviousNodeInGroup(segmentNode) :
                                                               sortList(segmentNode.getAllUpstreamNodes(crossGroup, true), segmentNode);
        removeSuccessfulNodesFromList(previousList, segmentNode);
        Collections.reverse(previousList);
        // startRuns empties the list it is given, so it gets this copy.
        ArrayList<SegmentNode> filterChangesList = new ArrayList<>(previousList);

        if (!verifyDispatcher(false)) return;

        startRuns(filterChangesList);
    }

    /**
     * Orders upstream nodes by group: for each group first met in upstreamList, the previous nodes
     * of that group's last child are appended. Then every node not in upstreamList is removed. The
     * selected node is appended last, so it runs after its upstream nodes.
     */
    private static ArrayList<SegmentNode> sortList(ArrayList<SegmentNode> upstreamList, SegmentNode selectedNode) {
        ArrayList<SegmentNode> orderedList = new ArrayList<>();
        Set<SegmentNode> segmentNodes = new HashSet<>();
        for (SegmentNode node : upstreamList) {
            if (segmentNodes.contains(node.getGroupNode())) continue;
            segmentNodes.add(node.getGroupNode());
            // The group's child list is cast to SegmentNode; its last element is taken as the
            // group's end.
            SegmentNode lastNodeInGroup = ((SegmentNode)node.getGroupNode().getChildNodes().get(node.getGroupNode().getChildNodes().size() - 1));
            orderedList.addAll(SegmentNodeUtils.getAllPreviousNodeInGroup(lastNodeInGroup));
        }

        // Walking backwards keeps the index valid while nodes are removed.
        for (int i = orderedList.size() - 1; i >= 0; i--) {
            SegmentNode node = orderedList.get(i);
            if (upstreamList.contains(node)) continue;
            orderedList.remove(node);
        }
        orderedList.add(selectedNode);
        return orderedList;
    }

    /**
     * Only FULLY_SUCCESSFUL nodes are dropped; FULLY_SUCCESSFUL_OUTDATED and all other states
     * stay, and the selected node is always kept.
     */
    private static void removeSuccessfulNodesFromList(ArrayList<SegmentNode> previousList, SegmentNode selectedNode) {
        for (int i = previousList.size() - 1; i >= 0; i--) {
            SegmentNode node = previousList.get(i);
            if (selectedNode != node && node.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL) previousList.remove(node);
        }
    }

    /**
     * Returns null before the initial sync, when there is no segment selection, or when the
     * selection is SegmentNode.NONE.
     */
    private SegmentNode getSegmentNodeToRun() {
        if(!environment.isInitialSynchCompleted()){
            return null;
        }
        SegmentSelection fewsGuiState = environment.getSegmentSelection();
        if (fewsGuiState == null || fewsGuiState.getSelectedSegment() == SegmentNode.NONE) return null;
        return environment.getSegmentSelection().getSelectedSegment();
    }

    public void runApprovedForecast(Locations selectedLocation, boolean forecastMode, TaskType taskType) {
        FewsInstance.getLauncher().updateRunStartedConsumers();

        SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();

        // When this check is configured, every previous node must be fully successful (outdated
        // counts); the first other status shows a warning and cancels the whole run.
        if (selectedSegment.getNode().isCheckStatusBeforeServerRun()) {
            for (SegmentNode previousNode : (ArrayList<SegmentNode>) (ArrayList) selectedSegment.getPreviousNodes()) {
                switch (previousNode.getCurrentStatus()) {
                    case FULLY_SUCCESSFUL:
                    case FULLY_SUCCESSFUL_OUTDATED:
                        continue;
                    default:
                        JOptionPane.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages.get("Warning.statusPreviousServerRun"));
                        return;
                }
            }
        }

        // The modal message dialog blocks until it is dismissed, and then the run continues.
        if (selectedSegment.getPopupMessageServerRun() != null) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), selectedSegment.getPopupMessageServerRun());
        }

        Topology topology = environment.getRegionConfig().getTopology();
        // With upstream server nodes enabled and at least one upstream node, the reversed upstream
        // list plus the selected node (last) is queued on serverRuns.
        if (topology.isEnableRunUpstreamServerNodes()) {
            ArrayList<SegmentNode> allUpstreamNodes = selectedSegment.getAllUpstreamNodes(topology.isEnableCrossGroupNodeReferencing(), true);
            Collections.reverse(allUpstreamNodes);
            allUpstreamNodes.add(selectedSegment);
            if (allUpstreamNodes.size() > 1){
                for (int i = 0; i < allUpstreamNodes.size(); i++) {
                    // In forecast mode every node is queued; otherwise only nodes not fully
                    // successful, plus the selected node in any state.
                    boolean add = (forecastMode || allUpstreamNodes.get(i).getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL || allUpstreamNodes.get(i) == selectedSegment);
                    if(add ) {
                        serverRuns.add(allUpstreamNodes.get(i), selectedLocation);
                    }
                }
            } else {
                // With no upstream nodes the list holds only the selected segment, so it is run
                // directly as a single approved forecast.
                runApprovedForecast(selectedSegment, selectedLocation, taskType);
            }
        } else {
            runApprovedForecast(selectedSegment, selectedLocation, taskType);
        }
    }

    /**
     * The work runs on a new thread, so the caller returns at once. The thread notifies listeners,
     * commits modifiers (stopping if that fails) and makes the what-if selection persistent. Under
     * the runner lock it then picks the server dispatcher for OC clients or the local one
     * otherwise, records the queue time and starts the run. startRun may reset that time to
     * Long.MIN_VALUE.
     */
    protected void runApprovedForecast(final SegmentNode selectedSegment, final Locations selectedLocations, final TaskType taskType) {
        if (!environment.isInitialSynchCompleted()) return;

        Thread thread = ThreadUtils.newThread("_runApprovedForecast", () -> {
            invokeListeners();
            if (!InteractiveForecastingUtil.commitModifiers(environment, selectedSegment)) return;
            InteractiveForecastingUtil.makeWhatIfPersistent(environment.getSegmentSelection().getWhatIfSelection(), environment.getDataStore().getRuns().getWhatIfScenarioDescriptors());
            synchronized (SegmentRunner.this) {
                if (!verifyDispatcher(environment.getClientType() == ClientType.OC)) return;
                selectedSegment.setRunAddedToQueueTime(System.currentTimeMillis());
                startRun(environment.getClientType() == ClientType.OC ? SystemActivityType.FS : SystemActivityType.SO, selectedSegment, selectedLocations, taskType);
            }
        });
        thread.start();
    }

    @Override
    public void dispose() {
        serverRuns.dispose();
    }
}
