/*
 * Builds and dispatches workflow runs for segment nodes, starting from the segment that the
 * environment's segment selection currently holds. Each entry point (gotoSegment, runToSelected,
 * rerun, runApprovedForecast) fills a node list with the node that must run last at index 0, gets
 * a dispatcher from verifyDispatcher and passes both to startRuns. startRuns builds one
 * TaskProperties per node that has a workflow. The approved-forecast path runs on its own thread:
 * it first collects modifiers and flushes them to the local database. Outside stand-alone sessions
 * it also uploads them through the synch manager and waits for events recorded by the shared
 * synchListener before dispatching remotely.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.synch.SynchActivity;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.modifiers.ModifiersUtil;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * <p/>
 * This class is responsible for starting the threads with the runs.
 */
public class SegmentRunner {

    /**
     * Loaded on first use by getLanguage and shared by all instances.
     */
    private static Messages messages = null;
    /**
     * Node list filled by gotoSegment, runToSelected and rerun, each of which starts from an empty
     * list; runApprovedForecast builds its own local list instead.
     */
    private List<SegmentNode> tasksToRun = new ArrayList<SegmentNode>();

    private static final Logger log = Logger.getLogger(SegmentRunner.class);

    /**
     * When not null, startRuns sets this on every TaskProperties it builds, for runs started after
     * it is set.
     */
    private ModuleInstanceDescriptor[] moduleInstancesWithDebugLogLevel = null;

    /**
     * The manager synchListener was last added to; runApprovedForecast compares it with the
     * environment's manager so the listener is added once per manager instance.
     */
    private SynchManager synchManager = null;
    /**
     * Set to null by uploadModifiers before an upload and set by synchListener when a finished or
     * failed synch had MODIFIERS among its outgoing tables; uploadModifiers polls it and
     * synchronizeModifiers reads its event type.
     */
    private SynchEvent lastReceivedModifiersUploadEvent;

    /**
     * Only finish and failure events are recorded; start and progress events are ignored.
     */
    private final SynchListener synchListener = new SynchListener() {
        public void synchStarted(final SynchEvent synchEvent) {
        }

        public void synchProgressed(final SynchEvent synchEvent) {
        }

        public void synchFinished(final SynchEvent synchEvent) {
            // An event for other tables leaves the recorded event unchanged, so only a modifiers
            // synch ends the wait in uploadModifiers.
            if (synchEvent.getOutgoingTableNames().size() > 0
                    && synchEvent.getOutgoingTableNames().contains("MODIFIERS")) {
                lastReceivedModifiersUploadEvent = synchEvent;
            }
        }

        // Failures are recorded as well, so the wait loop ends and synchronizeModifiers sees
        // TYPE_SYNCH_FAILED and reports the upload as failed.
        public void synchFailed(final SynchEvent synchEvent) {
            if (synchEvent.getOutgoingTableNames().size() > 0
                    && synchEvent.getOutgoingTableNames().contains("MODIFIERS")) {
                lastReceivedModifiersUploadEvent = synchEvent;
            }
        }
    };

    public SegmentRunner() {
    }

    /**
     * Dispatches tasksToRun from the last element to the first, so callers put the node that must
     * run last at index 0. A failure to dispatch one node is logged and the loop goes on with the
     * next node. The dispatcher is the one that verifyDispatcher returned to the caller.
     */
    public void startRuns(final List<SegmentNode> tasksToRun, final TaskDispatcher dispatcher) {
        //start with last element and end with the first element
        for (int i = tasksToRun.size() - 1; i >= 0; i--) {
            final SegmentNode segmentNode = tasksToRun.get(i);
            // Nodes without a workflow descriptor dispatch nothing and are passed over.
            if (segmentNode.getWorkflowDescriptor() != null) {
                // Fresh properties are built from the node's workflow id; only the state
                // selection, forecast length, what-if scenario and description are taken from the
                // node's own properties.
                final TaskProperties taskProperties = new TaskProperties(segmentNode.getNode().getWorkflowId());
                final TaskProperties segmentProperties = segmentNode.getTaskProperties();
                taskProperties.setStateSelection(segmentProperties.getStateSelection());
                // Long.MIN_VALUE marks an unset forecast length, so in that case the new
                // properties keep their default.
                if (segmentProperties.getForecastLength() != Long.MIN_VALUE) {
                    taskProperties.setForecastLength(segmentProperties.getForecastLength());
                }
                if (segmentProperties.getWhatIfScenarioDescriptor() != null) {
                    taskProperties.setWhatIfScenarioDescriptor(segmentProperties.getWhatIfScenarioDescriptor());
                }
                // Every dispatched task is a single task at the environment's current time zero
                // and is marked to become the current forecast.
                taskProperties.setTaskType(new SingleTask(new Date(FewsInstance.getEnvironment().getTimeZero())));
                taskProperties.setMakeForecastCurrent(true);
                taskProperties.setDescription(segmentProperties.getDescription());

                if (moduleInstancesWithDebugLogLevel != null) {
                    taskProperties.setModuleInstancesWithDebugLogLevel(moduleInstancesWithDebugLogLevel);
                }

                try {
                    final TaskDescriptor taskDescriptor = dispatcher.dispatch(taskProperties);
                    // After a successful dispatch the node's current run is reset to NONE, and
                    // only non-leaf nodes keep the returned task descriptor.
                    segmentNode.setCurrentTaskRunDescriptor(TaskRunDescriptor.NONE);
                    if (!segmentNode.isLeaf()) {
                        segmentNode.setTaskDescriptor(taskDescriptor);
                    }
                } catch (final Exception e) {
                    log.error("Error while trying to run task task for Node" + segmentNode);
                }
            }
        }
    }

    /**
     * Drilling down into segment.
     */
    public void gotoSegment() {
        // There is no null check here; setSelectedSegment only calls this method with a selected
        // segment that is not null.
        final SegmentNode selectedNode = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
        final ArrayList<SegmentNode> list = selectedNode.getAllPreviousNodeInGroup();
        // Reversing cancels the backward walk in startRuns, so nodes are dispatched in the order
        // getAllPreviousNodeInGroup returns them.
        Collections.reverse(list);
        tasksToRun.clear();
        tasksToRun = list;

        // Drilling down always runs on the local dispatcher.
        final TaskDispatcher dispatcher = verifyDispatcher(false);
        if (dispatcher == null) {
            return;
        }
        startRuns(tasksToRun, dispatcher);
    }


    /**
     * Returns the dispatcher for the caller's run, or null when it cannot run. A remote run also
     * needs a logged-in session.
     */
    private static TaskDispatcher verifyDispatcher(final boolean remote) {
        final TaskDispatcher dispatcher;
        if (remote) {
            // The remote dispatcher is fetched before the login check, and a session that is not
            // logged in returns null without logging anything.
            dispatcher = FewsInstance.getEnvironment().getTaskDispatcher();
            if (!FewsInstance.getEnvironment().getSessionManager().getSession().isLoggedIn()) {
                return null;
            }
        } else {
            dispatcher = FewsInstance.getEnvironment().getLocalTaskDispatcher();
        }
        if (dispatcher == null) {
            log.error("Can not run task! Local taskDispatcher == null");
            return null;
        }
        return dispatcher;
    }

    /**
     * Rerun to selected node.
     *
     * @param onlyOutDatedSegments Give true if an 'update' is wanted, in case of false the whole graph will be run.
     */
    public void runToSelected(final boolean onlyOutDatedSegments) {
        // do not allow runs while waiting for initial synch to complete
        if (FewsInstance.getEnvironment().getSegmentSelection().waitForCompletionInitialSynch()) {
            return;
        }
        // Consumers are told that a local run started before nodes are collected or the dispatcher
        // is checked, so they are notified even when nothing is dispatched.
        FewsInstance.getLauncher().updateLocalRunStartedConsumers();

        final SegmentNode selectedNode = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
        tasksToRun.clear();
        // The selected node goes in first, at index 0, so startRuns dispatches it after all its
        // predecessors.
        addToTaskList(onlyOutDatedSegments, selectedNode);

        // Predecessors are appended depth first. For example, with C selected, B before C and A
        // before B, the list is [C, B, A] and the dispatch order is A, B, C. A node reached along
        // two paths is added once per path.
        addPreviousNodesList(selectedNode, onlyOutDatedSegments);
        final TaskDispatcher dispatcher = verifyDispatcher(false);
        if (dispatcher == null) {
            return;
        }
        startRuns(tasksToRun, dispatcher);
    }

    private void addToTaskList(final boolean onlyOutDatedSegments, final SegmentNode selectedNode) {
        // With onlyOutDatedSegments false every node is added; with true only nodes whose
        // determineStatus is not FULLY_SUCCESSFUL are added.
        if (!onlyOutDatedSegments || selectedNode.determineStatus() != SegmentNode.Type.FULLY_SUCCESSFUL) {
            tasksToRun.add(selectedNode);
        }
    }

    private void addPreviousNodesList(final SegmentNode selectedNode, final boolean onlyOutDatedSegments) {
        final List<SegmentNode> previousNodes = selectedNode.getPreviousNodes();
        for (int i = 0, n = previousNodes.size(); i < n; i++) {
            final SegmentNode previousNode = previousNodes.get(i);
            // Objects.equals also matches two null group nodes. A predecessor in another group is
            // not added, and the walk does not continue past it.
            if (Objects.equals(previousNode.getGroupNode(), selectedNode.getGroupNode())) {
                addToTaskList(onlyOutDatedSegments, previousNode);
                addPreviousNodesList(previousNode, onlyOutDatedSegments);
            }
        }
    }

    /**
     * Reruns the selected segment together with those of its group's children that are upstream of
     * it and not fully successful.
     */
    public void rerun() {
        // do not allow runs while waiting for initial synch to complete
        if (FewsInstance.getEnvironment().getSegmentSelection().waitForCompletionInitialSynch()) {
            return;
        }
        FewsInstance.getLauncher().updateLocalRunStartedConsumers();
        tasksToRun.clear();
        final SegmentSelection segmentSelection = FewsInstance.getEnvironment().getSegmentSelection();
        // A missing selection stops the run only after consumers have been notified and the list
        // cleared.
        if (segmentSelection == null || segmentSelection.getSelectedSegment() == null) return;
        final SegmentNode selectedSegmentNode = FewsInstance.getEnvironment().getSegmentSelection()
                .getSelectedSegment();
        final ArrayList<SegmentNode> allUpstreamNodes = selectedSegmentNode.getAllUpstreamNodes();
        final ArrayList<SegmentNode> childNodes = selectedSegmentNode.getGroupNode().getChildNodes();
        for (final SegmentNode segmentNode : childNodes) {
            if (allUpstreamNodes.contains(segmentNode)) {
                // Uses getCurrentStatus, whereas addToTaskList asks determineStatus.
                if (segmentNode.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL) {
                    tasksToRun.add(segmentNode);
                }
            }
        }
        // The selected segment is added whatever its status.
        tasksToRun.add(selectedSegmentNode);
        // Children are added in group order, for example [s1, s2, sel]; after reversing, the list
        // is [sel, s2, s1], so startRuns dispatches s1, s2 and then sel.
        Collections.reverse(tasksToRun);
        final TaskDispatcher dispatcher = verifyDispatcher(false);
        if (dispatcher == null) {
            return;
        }
        startRuns(tasksToRun, dispatcher);
    }

    public void runApprovedForecast() {
        // do not allow runs while waiting for initial synch to complete
        if (FewsInstance.getEnvironment().getSegmentSelection().waitForCompletionInitialSynch()) {
            return;
        }

        // The flush, the upload wait (which sleeps in a loop) and the dispatch all run on this new
        // thread instead of the caller's.
        final Thread runnable = new Thread() {
            public void run() {
                final FewsEnvironment environment = FewsInstance.getEnvironment();
                // The selection is read when the thread runs, not when the method is called.
                final SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
                final ModifierDescriptor[] modifierDescriptors;
                try {
                    final ArrayList<ModifierDescriptor> descriptorsParentNode = new ArrayList<ModifierDescriptor>();
                    log.info("Retrieving modifiers for this workflow");
                    // Modifiers are collected from the selected segment and its children (a leaf
                    // has none, as the topology panels select), at the current time zero.
                    final ArrayList<SegmentNode> segmentNodes = new ArrayList<SegmentNode>(selectedSegment.getChildNodes());
                    // The selected segment's modifiers come first, followed by those of its
                    // children in order.
                    segmentNodes.add(0, selectedSegment);
                    for (SegmentNode segmentNode : segmentNodes) {
                        final ArrayList<ModifierDescriptor> descriptorsChildNode = ModifiersUtil.getModifiersForSegment(
                                segmentNode,
                                environment.getDataStore(),
                                environment.getTimeZero());
                        descriptorsParentNode.addAll(descriptorsChildNode);
                    }
                    modifierDescriptors = descriptorsParentNode.toArray(new ModifierDescriptor[descriptorsParentNode.size()]);
                } catch (final DataStoreException e) {
                    log.error(e.getMessage(), e);
                    return;
                } catch (final ValidationException e) {
                    log.error(e.getMessage(), e);
                    return;
                }
                if (!flushModifiers(modifierDescriptors)) {
                    log.error("The modifiers could not be saved to the database, the run will not be started");
                    return;
                }
                log.info("Modifers are flushed to the database");

                // The nodes and dispatcher of this thread's run are its own, so a run started
                // meanwhile on the event thread does not change them.
                final List<SegmentNode> nodesToRun = new ArrayList<SegmentNode>();
                // A selected segment without its own workflow runs its children; otherwise only
                // the segment itself runs.
                if (selectedSegment.getWorkflowDescriptor() == null) {
                    nodesToRun.addAll(selectedSegment.getChildNodes());
                } else {
                    nodesToRun.add(selectedSegment);
                }
                // Session type id 2 is treated as stand-alone here, the same test as in
                // SegmentSelection.waitForCompletionInitialSynch; a stand-alone session skips the
                // upload and uses the local dispatcher.
                final boolean isStandAlone = environment.getSessionManager().getSession().getSessionTypeId() == 2;
                if (!isStandAlone) {
                    if (environment.getSynchManager() == null) {
                        return;
                    }
                    // The listener is added to each new manager instance once; a replaced manager
                    // keeps its listener.
                    if (synchManager != environment.getSynchManager()) {
                        synchManager = environment.getSynchManager();
                        synchManager.addSynchListener(synchListener);
                    }
                    if (!synchronizeModifiers()) {
                        log
                                .error("The upload of the modifiers failed! The run will not be started at the server!");
                        return;
                    }
                }
                // The remote dispatcher is used unless the session is stand-alone, and a remote
                // run that is not logged in gets null here.
                final TaskDispatcher dispatcher = verifyDispatcher(!isStandAlone);
                if (dispatcher == null) {
                    return;
                }
                // the displays refresh on the event dispatch thread (their editors build Swing panels)
                SwingUtilities.invokeLater(() -> FewsInstance.getLauncher().updateRefreshGuiConsumers());
                startRuns(nodesToRun, dispatcher);
            }
        };
        runnable.start();
    }

    /**
     * Saves changed modifiers through the data store and then updates expiry times of hidden ones
     * that were saved before; any exception is logged and gives false.
     */
    private static boolean flushModifiers(final ModifierDescriptor[] modifierDescriptors) {
        // save the modifiers to the database
        final FewsEnvironment environment = FewsInstance.getEnvironment();
        final DataStore dataStore = environment.getDataStore();
        // All expiries in one call share this single current timestamp.
        final Date expiryDate = new Date(System.currentTimeMillis());
        try {
            // Save modifiers to the database first, update expiry time later
            final RecordRemover recordRemover = new RecordRemover(FewsInstance.getLocalDatabase(),
                    TaskRunDescriptor.NONE);
            // Sized for the case where every modifier is kept, then trimmed to the j entries
            // actually filled.
            final ModifierDescriptor[] pending = new ModifierDescriptor[modifierDescriptors.length];
            int j = 0;
            for (int i = 0; i < modifierDescriptors.length; i++) {
                ModifierDescriptor modifierDescriptor = modifierDescriptors[i];
                // Unchanged modifiers are skipped. A changed hidden modifier that was never saved
                // is dropped, since it has nothing to expire. A changed hidden modifier that was
                // saved is both marked for expiry and saved. For example, [changed visible,
                // changed hidden unsaved, changed hidden saved, unchanged] gives two pending
                // entries and one expiry mark.
                if (modifierDescriptor.isChanged()) {
                    if (!modifierDescriptor.isVisible()) {
                        if (!modifierDescriptor.isEverSaved())
                            continue;
                        recordRemover.markModifierForExpiryUpdate(expiryDate,
                                modifierDescriptor.getSystemActivityDescriptor().getId(),
                                String.valueOf(modifierDescriptor.getModifierId()));
                    }
                    pending[j++] = modifierDescriptor;
                }
            }
            dataStore.getRuns().getModifierDescriptors()
                    .markPendingForSave(ObjectArrayUtils.resize(pending, j));
            dataStore.flush();
            // Modifiers are written to the database now, update expiry time
            recordRemover.updateExpiryTimes();
            return true;
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns true only when a started manager finished the modifiers upload with an event that is
     * not a failure. A manager that is not started gives false without a prompt, and with no
     * manager the user is asked to log in but false is still returned.
     */
    private boolean synchronizeModifiers() {
        final FewsEnvironment environment = FewsInstance.getEnvironment();
        // This local manager shadows the field of the same name.
        final SynchManager synchManager = environment.getSynchManager();
        if (synchManager != null && synchManager.isStarted()) {
            try {

                uploadModifiers(synchManager);

                if (lastReceivedModifiersUploadEvent == null
                        || lastReceivedModifiersUploadEvent.getEventType() == SynchEvent.EventType.TYPE_SYNCH_FAILED) {
                    return false;
                }
                log.info("Finished task Activity.Out.Modifiers");
            } catch (final SynchException e) {
                log.warn(e.getMessage(), e);
                return false;
            }
            try {
                // A failure to schedule the expiry upload is only logged; the modifiers upload
                // still counts as successful.
                synchManager.scheduleRecordsPendingUpdateExpiryUpload();
            } catch (final SynchException e) {
                log.warn(e.getMessage(), e);
            }
            return true;
        } else if (environment.getSynchManager() == null) {
            int answer = JOptionPane
                    .showConfirmDialog(environment.getExplorerFrame(), getLanguage().getString("segmentrunner.login"),
                            "", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                // The login path casts the environment to FewsExplorerEnvironment.
                final FewsExplorerEnvironment explorer = (FewsExplorerEnvironment) environment;
                try {
                    explorer.login(false);
                } catch (final Exception e) {
                    log.warn("Warning: login error: " + e.getMessage(), e);
                }
            }
        }
        return false;
    }

    /**
     * Blocks the calling thread until the listener has recorded a modifiers synch event and the
     * activity is no longer queued.
     */
    private void uploadModifiers(final SynchManager synchManager)
            throws SynchException {
        // Cleared before scheduling so that an event from an earlier upload cannot end the wait.
        lastReceivedModifiersUploadEvent = null;
        synchManager.scheduleModifiersUpload(null);
        log.info("Scheduled task Activity.Out.Modifiers");

        final SynchActivity synchActivity = (SynchActivity) synchManager.getCurrentProfile().getSynchActivities().get(
                "Activity.Out.Modifiers");
        SynchManager.ActivityStatus activityStatus = synchManager.getStatus(synchActivity);
        // Polls every 500 ms with no time limit; an interrupt does not end the wait.
        while (lastReceivedModifiersUploadEvent == null || activityStatus == SynchManager.ActivityStatus.QUEUED) {
            try {
                Thread.sleep(500);
                activityStatus = synchManager.getStatus(synchActivity);
            } catch (final InterruptedException e) {
                // do nothing
            }
        }
    }

    private static void initLanguage() {
        messages = Messages.initLanguage(SegmentRunner.class.getPackage().getName(), "messages");
    }

    /**
     * Loads the package's "messages" bundle on the first call and returns the same instance
     * afterwards.
     */
    public static Messages getLanguage() {
        if (messages == null) {
            initLanguage();
        }
        return messages;
    }

    public ModuleInstanceDescriptor[] getModuleInstancesWithDebugLogLevel() {
        return moduleInstancesWithDebugLogLevel;
    }

    public void setModuleInstancesWithDebugLogLevel(
            final ModuleInstanceDescriptor[] moduleInstancesWithDebugLogLevel) {
        this.moduleInstancesWithDebugLogLevel = moduleInstancesWithDebugLogLevel;
    }
}
