/*
 * Starts forecast workflows for the segment selected in the segment selection, either through a
 * local task dispatcher or by handing nodes to an IFDServerRuns queue. The public entry points
 * (run, rerun, rerunAll, runApprovedForecast, startSecondaryWorkflow) first pick the nodes to run
 * and their order. Each then calls verifyDispatcher under this object's monitor to set the shared
 * currentDispatcher before anything is dispatched. startRun does the actual dispatch for one node
 * and records the outcome on the node, marking any refusal or failure with a queue time of
 * Long.MIN_VALUE. Registered listeners are notified after a successful dispatch and when an
 * approved forecast starts.
 */
package nl.ixvodex.fews.gui.plugin.selection;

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
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.WindowUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * handles running of workflows for a specific segment, with logic
 * for running the segment locally or at the server, previous segments,
 * with or without location selection from the map, and checking of run status.
 */
public class SegmentRunner implements Disposable  {

    /**
     * The message bundle is looked up under the ModifiersPanel package, so warning keys must exist
     * there.
     */
    private static final Messages MESSAGES = Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages");
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared dispatcher that verifyDispatcher sets and startRun reads; every shown caller does
     * both inside synchronized(this), so one run cannot swap it out under another.
     */
    private TaskDispatcher currentDispatcher = null;
    private final FewsEnvironment environment;
    private final IFDServerRuns serverRuns;
    private final ArrayList<Listener> listeners = new ArrayList<>();

    public SegmentRunner(FewsEnvironment environment) {
        this.environment = environment;
        RegionConfig regionConfig = environment.getRegionConfig();
        // The server queue gets a back reference to this runner plus the topology and workflow
        // descriptors current at construction time.
        this.serverRuns = new IFDServerRuns(this, environment.getDataStore(),regionConfig.getTopology(), regionConfig.getWorkflowDescriptors());
    }

    public void addTaskRunAddedToQueueListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeTaskRunAddedToQueueListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Every listener gets a null argument, so listeners cannot learn which node triggered the
     * call.
     */
    public void invokeListeners() {
        for (Listener listener : listeners) {
            listener.performed(null);
        }
    }

    /**
     * Walks from the last index down and removes each node as it goes, so the caller's list ends
     * up empty and the node at the highest index is started first; currentDispatcher must already
     * be set for local nodes.
     */
    public void startRuns(List<SegmentNode> runs){
        for(int i = runs.size()-1; i>=0; i--) {
            SegmentNode segmentNode = runs.get(i);
            runs.remove(i);
            if(segmentNode.isRunLocal()){
                startRun(SystemActivityType.IFD,segmentNode,null,null);
            }else{
                serverRuns.add(segmentNode, null);
            }
        }
    }

    /**
     * Server versus local is decided by the secondary workflow's explicit setting when present,
     * otherwise it is the opposite of the segment's local-run flag.
     */
    void startSecondaryWorkflow(){
        SegmentNode segmentNode = environment.getSegmentSelection().getSelectedSegment();
        SecondaryWorkflow secondaryWorkflow = segmentNode.getNode().getSecondaryWorkflow();
        TaskProperties taskProperties = environment.getSegmentSelection().createTaskPropertiesForSecondaryWorkflow(segmentNode);
        boolean runAtServer;
        if (secondaryWorkflow.isRunAtServerConfigured()) {
            runAtServer = secondaryWorkflow.isServerRun();
        } else {
            runAtServer = !segmentNode.isRunLocal();
        }
        // Modifiers are committed only for server runs; if the commit fails nothing is dispatched.
        if (runAtServer && !InteractiveForecastingUtil.commitModifiers(environment, segmentNode)) {
            return;
        }
        synchronized (this) {
            if (!verifyDispatcher(runAtServer)) {
                return;
            }
            try {
                // Operator clients (OC) dispatch server runs as FS, all other clients as SO; local
                // runs are always IFD.
                SystemActivityType systemActivityType = environment.getClientType() == ClientType.OC ?
                        SystemActivityType.FS : SystemActivityType.SO;
                SystemActivityType type = runAtServer ? systemActivityType : SystemActivityType.IFD;
                currentDispatcher.dispatch(taskProperties, type, environment.getRegionConfig());
            } catch (TaskDispatcherException e) {
                log.error("It was not possible to start the secondary workflow %s", e);
            }
        }
    }

    /**
     * Each early exit sets the queue time to Long.MIN_VALUE, which flags the node as not queued.
     */
    private void startRun(SystemActivityType taskType, SegmentNode segmentNode, Locations locations, TaskType xmlTaskType) {
        if(segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            segmentNode.setRunAddedToQueueTime(Long.MIN_VALUE);
            return;
        }
        // The permission checked follows the activity type: IFD needs the run-locally permission,
        // any other type the run-at-server permission.
        String runWorkflowPermission = (taskType == SystemActivityType.IFD) ?
                segmentNode.getNode().getRunWorkflowLocallyPermission() : segmentNode.getNode().getRunWorkflowAtServerPermission();
        if(!Permissions.getInstance().hasPermission(runWorkflowPermission)){
            segmentNode.setRunAddedToQueueTime(Long.MIN_VALUE);
            return;
        }

        TaskProperties taskProperties = environment.getSegmentSelection().createTaskPropertiesForPrimaryRun(segmentNode);
        if (taskProperties == null) {
            segmentNode.setRunAddedToQueueTime(Long.MIN_VALUE);
            return;
        }
        if (xmlTaskType != null) {
            taskProperties.setTaskType(xmlTaskType);
        }
        String[] selectedLocationIds = null;
        // A location list is passed on only when the workflow allows selection-specific
        // calculation; otherwise the selection is set to null, covering the whole workflow.
        if (locations != null && segmentNode.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed()) {
            selectedLocationIds = new String[locations.size()];
            for (int i = 0; i < locations.size(); i++) {
                selectedLocationIds[i] = locations.get(i).getId();
            }
        }
        taskProperties.setLocationSelection(selectedLocationIds);

        try {
            TaskDescriptor taskDescriptor = currentDispatcher.dispatch(taskProperties, taskType, environment.getRegionConfig());
            if (taskDescriptor != null) {
                AuditLoggingUtils.logAuditMessage(environment,
                        "SYSLOG.OC.AddScheduledTask." + taskDescriptor.getWorkflowId(),
                        AuditLoggingUtils.getEventCodeLogMessage("Added Scheduled Task with task id: '" + taskDescriptor.getId() + "'"));
            }
            // Only non-local runs keep the returned task descriptor on the node, so local runs
            // never overwrite a server descriptor.
            if(taskType != SystemActivityType.IFD) {
                segmentNode.setTaskDescriptor(taskDescriptor);
            }
            segmentNode.setTaskRunDescriptor(SegmentNodeUtils.updateTaskRunDescriptor(segmentNode,environment.getDataStore(), environment.getRegionConfig()));
            invokeListeners();
        } catch (Exception e) {
            segmentNode.setRunAddedToQueueTime(Long.MIN_VALUE);
            log.error("Error while trying to run task task for Node %s %s", segmentNode, e);
        }
    }

    private boolean verifyDispatcher(boolean runAtServer) {
        // Run forecast at server
        if (runAtServer) {
            currentDispatcher = environment.getTaskDispatcher();
        }else{
            // Run forecast in local module instances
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
     * run the selected segment, local or server
     */
    public void run() {
        SegmentNode selectedNode = getSegmentNodeToRun();
        if(selectedNode == null) {
            return;
        }
        // A local segment reruns itself with its upstream chain only when it is runnable; a server
        // segment reruns all of its children instead.
        if(selectedNode.isRunLocal()) {
            if(InteractiveForecastingUtil.isRunnable(selectedNode,false)) {
                rerun();
            }
        }else{
            rerunAll();
        }
    }
    /**
     * run the child nodes of the selected segment, skipping nodes with a duplicated workflow configuration
     */
    public void rerunAll() {
        SegmentNode selectedNode = getSegmentNodeToRun();
        if(selectedNode == null) {
            return;
        }
        FewsInstance.getLauncher().updateRunStartedConsumers();
        // Children count as duplicates when their workflow descriptor, node properties and module
        // instance descriptors form equal TripleKeys; only the first such child is kept.
        Set<TripleKey> preventDublicatedRuns = new HashSet<>();
        ArrayList<SegmentNode> childNodes =  selectedNode.getChildNodes();
        ArrayList<SegmentNode> nodeForRun = new ArrayList<>();
        for (SegmentNode  currentNode :childNodes) {
            if( currentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
                continue;
            }
            TripleKey key =
                    new TripleKey( currentNode.getWorkflowDescriptor(),  currentNode.getNode().getProperties(),  currentNode.getNode().getModuleInstanceDescriptors());
            if(preventDublicatedRuns.contains(key)) {
                continue;
            }
            preventDublicatedRuns.add(key);
            nodeForRun.add( currentNode);
        }
        // Reversing here cancels the backward walk in startRuns, so children start in their
        // original order; with children A, B, C the list becomes C, B, A and startRuns takes A
        // first.
        Collections.reverse(nodeForRun);
        synchronized (this) {
            if(!verifyDispatcher(false)) {
                return;
            }

            startRuns(nodeForRun);
        }
    }

    /**
     * rerun the current segment node and all previous nodes as part of the segment run
     */
    public void rerun() {
        SegmentNode selectedSegment = getSegmentNodeToRun();
        if(selectedSegment == null) {
            return;
        }
        FewsInstance.getLauncher().updateRunStartedConsumers();
        Topology topology = environment.getRegionConfig().getTopology();
        boolean isRunAllPreviousNodes = topology.isEnableRunAllPreviousNodes();
        boolean isCrossGroupNodeReferencing = topology.isEnableCrossGroupNodeReferencing();
        ArrayList<SegmentNode> nodeForRun;
        if(isRunAllPreviousNodes) {
            // With run-all-previous enabled the whole preceding chain in the group runs; otherwise
            // only the upstream nodes, ordered by sortList with the selected node last.
            nodeForRun = SegmentNodeUtils.getAllPreviousNodeInGroup(selectedSegment);
        }else {
            ArrayList<SegmentNode> upstreamNodes = selectedSegment.getAllUpstreamNodes(isCrossGroupNodeReferencing, true);
            nodeForRun = sortList(upstreamNodes, selectedSegment);
        }
        // Already fully successful nodes are dropped before the order is reversed, so the selected
        // node still runs even when it has succeeded.
        removeSuccessfulNodesFromList(nodeForRun, selectedSegment);
        Collections.reverse(nodeForRun);
        // startRuns empties the list it receives, so it gets a copy rather than nodeForRun itself.
        ArrayList<SegmentNode> runs = new ArrayList<>(nodeForRun);
        synchronized (this) {
            if(!verifyDispatcher(false)) {
                return;
            }
            startRuns(runs);
        }
    }

    /**
     * Orders the upstream nodes by their group's chain: for each group seen once, the
     * previous-node list of the group's last child is appended, then entries not in the input are
     * removed and the selected node is appended last.
     */
    private static ArrayList<SegmentNode> sortList(ArrayList<SegmentNode> nodes, SegmentNode segmentNode) {
        ArrayList<SegmentNode> newList = new ArrayList<>();
        Set<SegmentNode> groupNodes = new HashSet<>();
        for(SegmentNode node : nodes) {
            //hack is to add the complete tree of each group node
            //even the nodes that are not part of the resulting selection
            if(groupNodes.contains(node.getGroupNode())) {
                continue;
            }
            groupNodes.add(node.getGroupNode());
            // Using the group's last child means the group's complete chain is taken, even nodes
            // that were not selected, so relative order inside the group is kept; for a group X1,
            // X2, X3 with only X2 upstream, the filter keeps just X2.
            ArrayList<SegmentNode> previousNodeInGroup = SegmentNodeUtils.getAllPreviousNodeInGroup(node.getGroupNode().getChildNodes().get(node.getGroupNode().getChildNodes().size() - 1));
            newList.addAll(previousNodeInGroup);
        }
        // Filtering runs backwards so removals never shift entries still to be checked.
        for(int i = newList.size()-1; i >=0; i--) {
            SegmentNode s = newList.get(i);
            if(!nodes.contains(s)) {
                newList.remove(s);
            }
        }
        newList.add(segmentNode);
        return newList;
    }

    /**
     * remove the nodes that already ran successfully, except the selected segment
     * @param nodes list of nodes to filter
     */
    private static void removeSuccessfulNodesFromList(ArrayList<SegmentNode> nodes, SegmentNode selectedSegment) {
        // Iterating from the end keeps the remaining indexes valid while nodes are removed.
        for(int i = nodes.size()-1; i >=0; i-- ) {
            SegmentNode s = nodes.get(i);
            if(selectedSegment == s) {
                continue;
            }
            // Only FULLY_SUCCESSFUL nodes are skipped; FULLY_SUCCESSFUL_OUTDATED and all other
            // states are run again.
            if(s.getCurrentStatus() == SegmentNode.Type.FULLY_SUCCESSFUL) {
                nodes.remove(s);
            }
        }
    }

    private SegmentNode getSegmentNodeToRun() {
        if(!environment.isInitialSynchCompleted()) {
            //we can run forecasts only if we know about the current status of forecast queue
            //to prevent duplicating forecasts on each start
            return null;
        }
        SegmentSelection segmentSelection = environment.getSegmentSelection();
        // A missing selection object and the SegmentNode.NONE placeholder both mean there is
        // nothing to run.
        if(segmentSelection == null || segmentSelection.getSelectedSegment() == SegmentNode.NONE) {
            return null;
        }
        return environment.getSegmentSelection().getSelectedSegment();
    }

    public void runApprovedForecast(Locations locations, boolean forceRun, TaskType xmlTaskType) {
        FewsInstance.getLauncher().updateRunStartedConsumers();
        SegmentNode runNode = environment.getSegmentSelection().getSelectedSegment();
        // check server run segments for this node
        if(runNode.getNode().isCheckStatusBeforeServerRun()) {
            for (SegmentNode n : runNode.getPreviousNodes()) {
                if (n.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL &&
                        n.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED) {
                    JOptionPane.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), MESSAGES.getString("Warning.statusPreviousServerRun"));
                    return; // stop running the server runs here
                }
            }
        }
        // check for upstream server nodes
        Topology topology = environment.getRegionConfig().getTopology();
        if(topology.isEnableRunUpstreamServerNodes()) {
            ArrayList<SegmentNode> allUpstreamNodes = runNode.getAllUpstreamNodes(topology.isEnableCrossGroupNodeReferencing(), true);
            // After reversing, the upstream nodes come before runNode, which is appended last, and
            // serverRuns receives them in that order.
            Collections.reverse(allUpstreamNodes);
            allUpstreamNodes.add(runNode);
            // A size of one means there is no upstream node, so the selected node is run directly
            // instead of queued.
            if(allUpstreamNodes.size() > 1) {
                for( int i =0; i < allUpstreamNodes.size(); i++) {
                    // Upstream nodes are queued when forced or not fully successful, and the
                    // selected node is always queued; for example, with forceRun false and
                    // upstream nodes U1 (FULLY_SUCCESSFUL) and U2 (failed), only U2 and runNode
                    // are added.
                    if(forceRun || allUpstreamNodes.get(i).getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL  || allUpstreamNodes.get(i) == runNode) {
                        serverRuns.add(allUpstreamNodes.get(i), locations);
                    }
                }
            }else{
                runApprovedForecast(runNode, locations,xmlTaskType);
            }
        } else {
            runApprovedForecast(runNode, locations,xmlTaskType);
        }
    }

    /**
     * The work runs on a new thread so that the modifier commit and dispatch do not block the
     * caller; nothing is started before the initial sync is done.
     */
    protected void runApprovedForecast(final SegmentNode segmentNode, final Locations locations, final TaskType xmlTaskType) {
        if (!environment.isInitialSynchCompleted()) {
            //we can run forecasts only if we know about the current status of forecast queue
            //to prevent duplicating forecasts on each start
            return;
        }
        ThreadUtils.newThread("_runApprovedForecast", () -> {
            invokeListeners();
            if (!InteractiveForecastingUtil.commitModifiers(environment, segmentNode)) {
                return;
            }
            synchronized (SegmentRunner.this) {
                // Operator clients use the server dispatcher and FS type; other clients use the
                // local dispatcher with the SO type.
                if(!verifyDispatcher(environment.getClientType() == ClientType.OC)) {
                    return;
                }
                // The queue time is set to now before dispatch; startRun replaces it with
                // Long.MIN_VALUE if the run is refused or fails.
                segmentNode.setRunAddedToQueueTime(System.currentTimeMillis());
                startRun((environment.getClientType() == ClientType.OC) ? SystemActivityType.FS : SystemActivityType.SO, segmentNode , locations,xmlTaskType);
            }
        }).start();
    }

    @Override
    public void dispose() {
        // Only the server run queue holds resources to release here; listeners are not cleared.
        serverRuns.dispose();
    }
}
