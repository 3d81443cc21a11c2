/*
 * Swing panel that shows the configured topology as a tree of segment nodes, lets the user pick
 * one, and shows a properties panel plus a toolbar of run buttons for it. run() must be called
 * first: it builds the tree, the properties panel and the toolbar, and registers data store and
 * local dispatcher listeners. A half-second Swing timer starts there and keeps polling until
 * dispose(), which stops it and removes the listeners. Task events reload the nodes' task run
 * descriptors, prune queued jobs after a failed local run, delete temporary runs after a completed
 * one, and flag the tree icons for reloading. The timer reacts to system time, pause state and
 * topology changes. The disableEvents flag stops chooser and tree listeners from writing back
 * values the code sets itself.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;
import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.IfdImportStatusController;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog;
import nl.ixvodex.fews.gui.plugin.manualforecast.WorkflowDialog;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.ColdStatePanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskPropertiesComponentListener;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskPropertiesComponentPanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.WarmStatePanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.WarmStateSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.CustomInfoLabel;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.StatusIcons;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconTreeCellRenderer;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.KeyboardUtils;
import nl.ixvodex.util.swing.SpringUtilities;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class SegmentSelectionDialog extends JPanel
        implements FewsExplorerPlugin, SegmentSelectionConsumer, FewsExplorerSelectionConsumer, TimeZoneConsumer {

    /**
     * Loaded lazily by getLanguage. The static label helpers read this field directly, so
     * getLanguage must already have run; run() does that through addAdvancedOptionButton before it
     * first builds the properties panel.
     */
    private static Messages messages = null;
    /**
     * Separate message bundle from the manual forecast package, used only for the scheduled or
     * batch forecast label text.
     */
    private static final Messages manualForecastMessages = Messages.initLanguage(
            ManualForecastDialog.class.getPackage().getName(), "messages");

    /**
     * Plain renderer that the tree's cell renderer hands every call to. IconTreeCellRenderer wraps
     * it to add the node icons.
     */
    private final TreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
    /**
     * Fixed size that initButton applies as minimum, maximum and preferred size, so every toolbar
     * button is laid out the same.
     */
    private static final Dimension BUTTON_DIMENSION = new Dimension(30, 30);
    private static final Logger log = LogManager.getLogger();

    /**
     * Set to true as the last step of run() and back to false in dispose(). The task-started
     * listener and the run actions assert it.
     */
    private boolean alive = false;

    private JTree topologyTree = null;

    /**
     * Time zero of the segment shown in the properties panel, recomputed on each panel rebuild.
     * The start time default, the cold state panel and the forecast length that saveRunPeriod
     * stores are all measured from it.
     */
    private long currentTimeZero = Long.MIN_VALUE;
    /**
     * System time seen at the last timer-driven rebuild. Long.MIN_VALUE makes the first timer tick
     * see a difference from any real system time.
     */
    private long lastLoadedTimeZero = Long.MIN_VALUE;
    /**
     * Pause state seen at the previous timer tick. The timer refreshes the run buttons only when
     * the live state differs from this value.
     */
    private boolean lastSystemTimePaused = false;

    private JPopupMenuPlus debugPopupMenu = null;
    /**
     * Starts as NONE, so the first panel build in run() is done for the empty node until a segment
     * is chosen.
     */
    private SegmentNode selectedSegmentNode = SegmentNode.NONE;
    private JPanel propertiesSelectionPanel = null;
    private JButton advancedButton = null;
    private JButton rerunButton = null;
    private JButton runAllButton = null;

    private JButton runAtServerButton = null;
    private JLabel timeZeroLabel = null;
    private Topology topology = null;
    private JButton saveLocalRunButton = null;
    private JButton runSecondaryWorkflowButton = null;

    private JToggleButton startForecastButton = null;
    private Permissions permissions = null;
    private FewsEnvironment environment = null;
    private RegionConfig regionConfig = null;
    private TaskRunPropertiesDialog taskRunPropertiesDialog = null;

    /**
     * Set by the completed and terminated listeners and cleared by the timer with getAndSet. A
     * burst of events therefore causes one panel rebuild on the next tick.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);
    /**
     * Starts true, so chooser and tree listeners ignore events until the first panel build in
     * run() clears it.
     */
    private boolean disableEvents = true;
    /**
     * Time zero that determineOverrulingTimeZero takes from a finished auto-set-system-time run.
     * overruleTimeZero writes it into the next runs started for the nodes listed in nextNodes.
     */
    private long overRullingTimeZero = Long.MIN_VALUE;
    /**
     * Nodes whose next started run gets overRullingTimeZero. Each matched node is replaced by its
     * own successors, so the value moves down the chain of nodes run after run.
     */
    private ArrayList<SegmentNode> nextNodes = new ArrayList<>();
    /**
     * Created near the end of run(). Most listeners only call setIconsDirty on it, so the tree
     * icons are reloaded later rather than at once.
     */
    private IfdIconLoader ifdIconLoader = null;
    private JDateChooser forecastTimeChooser = null;
    private JDateChooser timeZeroTimeChooser = null;
    private JDateChooser startTimeChooser = null;
    private JDateChooser endTimeChooser = null;
    private TaskPropertiesComponentPanel stateComponent = null;
    private JCheckBox allowLocationSelection = null;
    private JCheckBox rerunCompletedWorkflows = null;
    private JCheckBox allowPeriodicSelection = null;
    private JSpinnerDateEditor endTimeSpinner = null;
    private JSpinnerDateEditor startTimeSpinner = null;
    private FewsExplorerSelection selection = null;
    /**
     * True when there is no synchronizer, or once the timer has seen the environment report that
     * the initial synchronization is done. Until then the forecast mode toggle does nothing.
     */
    private boolean initialSynchCompleted = false;
    private JLabel customInfoLabel;

    /**
     * Runs when modifier descriptors change. The custom info label can show attribute modifiers,
     * so its text is rebuilt for the selected node at that node's time zero. Nodes without a
     * configured custom info label are skipped.
     */
    private void changeListener(ModifierDescriptor[] object) {
        log.debug("descriptor changed");

        if (selectedSegmentNode.getNode().getCustomInfoLabel() == null) {
            return;
        }
        if (selectedSegmentNode == null || selectedSegmentNode == SegmentNode.NONE) {
            return;
        }
        long timeZero = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
        String infoLabel = getCustomInfoLabelText(selectedSegmentNode.getNode().getCustomInfoLabel(),
                environment.getDateFormat(), timeZero);
        customInfoLabel.setText(returnAsHtml(infoLabel));
    }

    /**
     * A terminated local run only changes how its node looks, so the icons are just marked for
     * reloading.
     */
    private void taskTerminatedListener(TaskRunDescriptor taskRunDescriptor) {
        ifdIconLoader.setIconsDirty();
    }

    /**
     * Runs when the local dispatcher starts a run. Runs whose workflow is not among the region's
     * workflow descriptors, or that map to no segment node, are ignored. For the others the queued
     * time is cleared, so the node no longer shows as waiting, before the overruling time zero is
     * applied.
     */
    private void taskRunStartedListener(TaskRun taskRun) {
        assert alive;

        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(
                taskRun.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId());
        if (workflowDescriptor == null) {
            return;
        }
        TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
        ArrayList<SegmentNode> nodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor,
                regionConfig);
        if (nodes == null) {
            return;
        }
        for (SegmentNode node : nodes) {
            node.setRunAddedToQueueTime(Long.MIN_VALUE);
        }
        overruleTimeZero(taskRun, taskRunDescriptor, nodes);
        ifdIconLoader.setIconsDirty();
    }

    /**
     * Attaches the started descriptor to each of its nodes. For nodes listed in nextNodes it also
     * sets the run's time0 to overRullingTimeZero and swaps the node for its successors. Example:
     * A finished with nextNodes = [B]; when B starts, its time0 is overruled and nextNodes becomes
     * B's next nodes. With an empty nextNodes the method returns before attaching descriptors.
     */
    private void overruleTimeZero(final TaskRun taskRun, final TaskRunDescriptor taskRunDescriptor,
                    final ArrayList<SegmentNode> nodes) {
        if (nextNodes.isEmpty()) {
            return;
        }
        for (int i = 0; i < nodes.size(); i++) {
            SegmentNode segmentNode = nodes.get(i);
            segmentNode.setTaskRunDescriptor(taskRunDescriptor);
            if (nextNodes.contains(segmentNode)) {
                taskRun.getTaskRunDescriptor().getRunTime().setTime0(overRullingTimeZero);
                nextNodes.remove(segmentNode);
                nextNodes.addAll(segmentNode.getNextNodes());
            }
        }
    }

    /**
     * Deleted runs leave their nodes showing stale state, so every affected node reloads its
     * descriptor from the data store. Runs of workflows unknown to the region config are skipped.
     */
    private void tasksDeletedListener(final TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(
                    taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            if (workflowDescriptor == null) {
                continue;
            }
            final ArrayList<SegmentNode> nodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
            if (nodes != null) {
                for (SegmentNode segmentNode : nodes) {
                    segmentNode.reloadTaskRunDescriptor(true);
                }
            }
        }
        repaint();
    }

    /**
     * Gives each node the latest descriptor and flags the icons for reloading. With an empty list
     * nothing is flagged.
     */
    private void reloadIcons(TaskRunDescriptor taskRunDescriptor, final ArrayList<SegmentNode> nodes) {
        for (SegmentNode segmentNode : nodes) {
            segmentNode.setTaskRunDescriptor(taskRunDescriptor);
            ifdIconLoader.setIconsDirty();
        }
    }

    /**
     * Pending and running events both clear the queued time on the affected nodes and push the new
     * descriptor to them, so the icons move from queued to pending or running.
     */
    private void taskPendingOrRunningListener(final TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            final ArrayList<SegmentNode> nodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
            if (nodes != null) {
                nodes.forEach((SegmentNode node) -> {
                    node.setRunAddedToQueueTime(Long.MIN_VALUE);
                });
                reloadIcons(taskRunDescriptor, nodes);
            }
        }
    }

    /**
     * Kept so that a server run can be limited to the locations selected in the explorer.
     */
    @Override
    public void setFewsExplorerSelection(FewsExplorerSelection selection) {
        this.selection = selection;
    }

    /**
     * Called once from the timer when the environment reports the initial synchronization done. It
     * turns forecast mode on, swaps the toggle to the edit-mode icon and tooltip, and refreshes
     * the run buttons if a segment is already selected.
     */
    private void handleCompletionOfInitialSynch() {
        initialSynchCompleted = true;
        environment.getSegmentSelection().enableForecastMode(true);
        log.info("Initial synchronization completed. You can now make modifications");
        startForecastButton.setToolTipText(getLanguage().getString("viewmode"));
        startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class,
                "icons",
                "edit_mode.png"));

        if (environment.getSegmentSelection() != null && environment.getSegmentSelection().getSelectedSegment() != null) {
            enableRunButtons(environment.getSegmentSelection().getSelectedSegment());
        }
    }

    /**
     * Shared handler for completed and terminated descriptors. Each descriptor is reported to the
     * segment selection. Then, node by node, the queued time is cleared, queued downstream jobs
     * are dropped after a failed local run, and temporary runs are deleted after a completed one.
     * Icons are reloaded per descriptor, and the run buttons for the current node are refreshed
     * once at the end.
     */
    private void handleTaskRunFinishedEvent(final TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            environment.getSegmentSelection().setTaskRunFinished(taskRunDescriptor);
            final ArrayList<SegmentNode> nodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
            if (nodes != null) {
                for (int i = 0; i < nodes.size(); i++) {
                    SegmentNode node = nodes.get(i);
                    node.setRunAddedToQueueTime(Long.MIN_VALUE);
                    removeJobsFromQueueAfterFailedLocalRun(taskRunDescriptor, node);
                    deleteLocalRunsAfterSuccessfulServerRun(taskRunDescriptor, node);
                }
                reloadIcons(taskRunDescriptor, nodes);
            }
        }
        enableRunButtons(selectedSegmentNode);
    }

    /**
     * Acts only for a run that completed without full success. A run still in progress or a fully
     * successful one returns here. The downstream workflows of the failed node, excluding the node
     * itself and nodes without a workflow, lose their queued jobs and reload their descriptors.
     */
    private void removeJobsFromQueueAfterFailedLocalRun(TaskRunDescriptor taskRunDescriptor, SegmentNode node) {
        if (!taskRunDescriptor.getStatus().isCompleted() || taskRunDescriptor.getStatus().isFullySuccessful()) {
            return;
        }

        ArrayList<SegmentNode> downstreamNodes = node.getAllDownstreamNodes();
        ArrayList<WorkflowDescriptor> downstreamWorkflows = new ArrayList<>();
        for (SegmentNode downstreamNode : downstreamNodes) {
            if (downstreamNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE && !downstreamNode.equals(node)) {
                downstreamWorkflows.add(downstreamNode.getWorkflowDescriptor());
                downstreamNode.reloadTaskRunDescriptor(true);
            }
        }
        removeJobsFromQueue(downstreamWorkflows);
    }

    /**
     * Acts only when the finished descriptor belongs to this node's own task and its status counts
     * as completed. Workflow ids are gathered from the node and its direct children that run
     * locally or show the approved-forecast button. The temporary runs of those workflows are then
     * deleted and the nodes reload their descriptors.
     */
    private void deleteLocalRunsAfterSuccessfulServerRun(TaskRunDescriptor taskRunDescriptor, SegmentNode node) {
        if (node.getTaskDescriptor() == null || !taskRunDescriptor.getStatus().isCompleted()
                || !node.getTaskDescriptor().equals(taskRunDescriptor.getTaskDescriptor())) {
            return;
        }
        Set<String> workflowIds = new HashSet<>();

        if (node.isRunLocal() || node.getNode().isShowRunApprovedForecastButton()) {
            workflowIds.add(node.getWorkflowDescriptor().getId());
        }

        for (SegmentNode childNode : node.getChildNodes()) {
            if (childNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
                continue;
            }
            if (!childNode.isRunLocal() && !childNode.getNode().isShowRunApprovedForecastButton()) {
                continue;
            }
            workflowIds.add(childNode.getWorkflowDescriptor().getId());
        }
        try {
            Runs runs = environment.getDataStore().getRuns();
            TaskRunDescriptorSelection ifdRuns = runs.getTaskRunDescriptors().getTemporaryIfdRuns(workflowIds);
            // NONE means there are no temporary runs for these workflows, so nothing is deleted
            // and nothing is reloaded.
            if (ifdRuns == TaskRunDescriptorSelection.NONE) {
                return;
            }
            runs.deleteTemporaryRuns(ifdRuns);
            if (node.isRunLocal() || node.getNode().isShowRunApprovedForecastButton()) {
                node.reloadTaskRunDescriptor(true);
            }
            for (SegmentNode childNode : node.getChildNodes()) {
                childNode.reloadTaskRunDescriptor(true);
            }
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives the explorer's selected locations only when the location checkbox exists and is
     * ticked. It gives null otherwise, or when no explorer selection was ever set, and
     * runAtServerAction passes that null on.
     */
    Locations getSelectedLocations() {
        if (allowLocationSelection != null && allowLocationSelection.isSelected()) {
            if (selection == null) {
                return null;
            }
            return selection.getLocations();
        }
        return null;
    }

    /**
     * Walks the local dispatcher's queue and removes every queued run whose workflow is in the
     * list. Entries of nextNodes with the same workflow are dropped as well, so no overruling time
     * zero stays pending for a run that will not start. Queued runs of workflows unknown to the
     * region config are kept.
     */
    private void removeJobsFromQueue(ArrayList<WorkflowDescriptor> workflowDescriptors) {
        BlockingQueue<TaskRun> queue = environment.getLocalTaskDispatcher().getQueue();
        WorkflowDescriptors descriptors = regionConfig.getWorkflowDescriptors();
        Iterator<TaskRun> iterator = queue.iterator();
        while (iterator.hasNext()) {
            TaskRun taskRun = iterator.next();
            final TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
            WorkflowDescriptor workflowDescriptor = descriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            if (workflowDescriptor == null) {
                continue;
            }
            if (workflowDescriptors.contains(workflowDescriptor)) {
                iterator.remove();
                int size = nextNodes.size();
                // Walks the list from the end, so removing an index does not shift the entries
                // still to be visited. With size 3 the indices visited are 2, 1 and 0.
                for (int i = size; i > 0; i--) {
                    int i1 = i - 1;
                    SegmentNode node = nextNodes.get(i1);
                    if (node.getWorkflowDescriptor() == workflowDescriptor) {
                        nextNodes.remove(i1);
                    }
                }
            }
        }
    }

    /**
     * Both completion and termination end in the same handling. Marking the GUI dirty makes the
     * timer rebuild the properties panel on its next tick.
     */
    private void taskRunCompletedOrTerminatedListener(final TaskRunDescriptor[] taskRunDescriptors) {
        handleTaskRunFinishedEvent(taskRunDescriptors);
        guiDirty.set(true);
    }

    /**
     * Called when the local dispatcher finishes a run. Only workflows configured to set the system
     * time automatically are handled. The new time zero is always stored, but nextNodes is
     * replaced only when the run maps to exactly one segment node.
     */
    private void determineOverrulingTimeZero(TaskRunDescriptor taskRunDescriptor) {
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(
                taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        if (workflowDescriptor == null) {
            return;
        }
        if (!workflowDescriptor.isAutoSetSystemTime()) {
            return;
        }
        overRullingTimeZero = getNewTimeZero(taskRunDescriptor);
        final ArrayList<SegmentNode> nodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
        assert nodes != null;
        if (nodes.size() == 1) {
            nextNodes = nodes.get(0).getNextNodes();
        }
    }

    /**
     * Takes the start of the period the run wrote its time series for. If that start is not a
     * valid time of the environment's equidistant step, it is moved to that step's nextTime.
     * Example: with a 15-minute step, a start of 10:07 is not valid and is replaced by nextTime's
     * result. It returns Long.MIN_VALUE when no period or NEVER is found. Any failure is rethrown
     * unchecked.
     */
    private long getNewTimeZero(TaskRunDescriptor taskRunDescriptor) {
        long time0;
        time0 = Long.MIN_VALUE;
        try {
            Period period = environment.getDataStore().getRuns().getTimeSeriesBlobs().getWrittenPeriod(
                    taskRunDescriptor.getSystemActivityDescriptor());
            if (period != null && !period.equals(Period.NEVER)) {
                time0 = period.getStartTime();
                if (!environment.getSimpleEquidistantTimeStep().isValidTime(time0)) {
                    time0 = environment.getSimpleEquidistantTimeStep().nextTime(time0);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return time0;
    }

    /**
     * Caches the region's topology after the first call. verifyTopology replaces the cached value
     * when the region config returns a different one.
     */
    Topology getTopology() {
        if (topology != null) {
            return topology;
        }
        topology = regionConfig.getTopology();
        return topology;
    }

    /**
     * Called on every timer tick. The topology is compared by identity, so any new Topology
     * object, even an equal one, clears the panel, runs the whole setup again and selects the
     * first level-0 node.
     */
    private void verifyTopology() throws Exception {
        Topology newTopology = regionConfig.getTopology();
        if (topology == newTopology) {
            return;
        }
        topology = newTopology;
        removeAll();
        run(environment, null);
        SegmentNode firstSegment = topology.getNodesAtLevel(0).get(0);
        environment.getSegmentSelection().setSelectedSegment(firstSegment, false);
    }

    /**
     * A node outside a group uses its own workflow's flag. A node in a group gets the
     * selection-specific panel when any child of the group allows selection-specific calculation.
     */
    private static boolean showSelectionSpecificPanel(SegmentNode parent) {
        SegmentNode groupNode = parent.getGroupNode();
        if (groupNode == null) {
            return parent.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed();
        }

        boolean selectionSpecific = false;
        for (SegmentNode node : groupNode.getChildNodes()) {
            if (node.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed()) {
                selectionSpecific = true;
            }
        }
        return selectionSpecific;
    }

    /**
     * The checkboxes must be added first, because the start time label is anchored below the
     * periodic checkbox. When the node has a relative start time only the start row is shown, and
     * the end label and chooser are added only when no relative start time is configured.
     */
    private JPanel createRelativePeriodPanel(SegmentNode segmentNode,
                                             boolean selectionSpecific) {
        SpringLayout layout = new SpringLayout();
        JPanel panel = createEmptyRelativePeriodPanel(segmentNode, layout);

        if (selectionSpecific) {
            addSelectionSpecificCheckboxes(segmentNode,
                    panel, layout);
        }
        JLabel startTimeLabel = addStartTimeLabel(selectionSpecific, panel, layout);
        addStartTimeChooser(segmentNode, panel, layout, startTimeLabel);
        if (segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE) {
            return panel;
        }
        JLabel endTimeLabel = addEndTimeLabel(panel, layout, startTimeLabel);
        addEndTimeChooser(segmentNode, panel, layout, endTimeLabel);
        return panel;
    }

    /**
     * A height of 30 fits the single start row and 60 fits start and end rows.
     * addSelectionSpecificCheckboxes raises it to 150 when the checkboxes are added.
     */
    private static JPanel createEmptyRelativePeriodPanel(SegmentNode segmentNode,
                                              SpringLayout layout) {
        final JPanel panel = new JPanel();
        panel.setLayout(layout);
        panel.setPreferredSize(new Dimension(200, segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE ? 30 : 60));
        return panel;
    }

    /**
     * The spinner steps by the node's cardinal start time step, or by 15 minutes when none is
     * configured. The chooser is enabled unless a periodic checkbox exists and is not ticked. It
     * opens at the cold state time for a cold state selection, and otherwise one maximum day step
     * before currentTimeZero.
     */
    private void addStartTimeChooser(final SegmentNode segmentNode,
                                     final JPanel panel, final SpringLayout layout,
                                     final JLabel startTimeLabel) {
        final SegmentSelection segmentSelection = environment.getSegmentSelection();

        StateSelection selectedState = segmentSelection.getSelectedState(segmentNode);

        TimeStep cardinalTimeStepStartTime = segmentNode.getNode().getCardinalTimeStepStartTime();
        final TimeStep timeStep = cardinalTimeStepStartTime != null ? cardinalTimeStepStartTime
                : SimpleEquidistantTimeStep.FIFTEEN_MINUTES;

        final SpinnerTimeStepDateModel spinnerTimeStepDateModel = new SpinnerTimeStepDateModel(timeStep);
        this.startTimeSpinner = new FewsSpinnerDateEditor(spinnerTimeStepDateModel, environment.getDateFormat());
        this.startTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(),
                startTimeSpinner);
        this.startTimeChooser.setEnabled(this.allowPeriodicSelection == null || this.allowPeriodicSelection.isSelected());
        layout.putConstraint(SpringLayout.WEST, startTimeChooser, 5, SpringLayout.EAST, startTimeLabel);
        layout.putConstraint(SpringLayout.EAST, startTimeChooser, -5, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.NORTH, startTimeChooser, 0, SpringLayout.NORTH, startTimeLabel);
        panel.add(startTimeChooser);
        if (selectedState instanceof ColdStateSelection) {
            final long coldStateTime = selectedState.getColdStateTime(environment.getSystemTime());
            startTimeChooser.setDate(new Date(coldStateTime));
        } else {
            startTimeChooser.setDate(new Date(currentTimeZero - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()));
        }
        startTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
        // The listener is attached after the initial date is set. Later changes during a rebuild
        // are ignored by saveRunPeriod while disableEvents is true.
        startTimeSpinner.addChangeListener(event -> saveRunPeriod(segmentNode));
    }

    /**
     * In selection-specific mode the label goes below allowPeriodicSelection, so that checkbox
     * must already exist; otherwise it sits at the top of the panel.
     */
    private JLabel addStartTimeLabel(boolean selectionSpecific,
                                     JPanel panel, SpringLayout layout) {
        final JLabel startTimeLabel = new JLabel(messages.getString("starttime"));
        layout.putConstraint(SpringLayout.WEST, startTimeLabel, 5, SpringLayout.WEST, panel);
        if (selectionSpecific) {
            layout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.SOUTH, allowPeriodicSelection);
        } else {
            layout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.NORTH, panel);
        }
        panel.add(startTimeLabel);
        return startTimeLabel;
    }

    /**
     * Reads messages directly, which relies on getLanguage having loaded the bundle earlier.
     */
    private static JLabel addEndTimeLabel(JPanel panel, SpringLayout layout, JLabel startTimeLabel) {
        final JLabel endTimeLabel = new JLabel(messages.getString("endtime"));
        layout.putConstraint(SpringLayout.WEST, endTimeLabel, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, endTimeLabel, 10, SpringLayout.SOUTH, startTimeLabel);
        panel.add(endTimeLabel);
        return endTimeLabel;
    }

    /**
     * The spinner steps by the node's cardinal forecast length step, or by 15 minutes when none is
     * configured. Without a stored end of run it opens at the node's time zero plus ten day steps.
     */
    private void addEndTimeChooser(final SegmentNode segmentNode,
                                   final JPanel panel, final SpringLayout layout,
                                   final JLabel endTimeLabel) {
        final TimeStep timeStep;
        final TimeStep cardinalTimeStepForecastLength = segmentNode.getNode().getCardinalTimeStepForecastLength();
        timeStep = cardinalTimeStepForecastLength != null ? cardinalTimeStepForecastLength
                : SimpleEquidistantTimeStep.FIFTEEN_MINUTES;

        SpinnerTimeStepDateModel spinnerTimeStepDateModel = new SpinnerTimeStepDateModel(timeStep);
        this.endTimeSpinner = new FewsSpinnerDateEditor(spinnerTimeStepDateModel, environment.getDateFormat());
        this.endTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(),
                endTimeSpinner);
        this.endTimeChooser.setEnabled(this.allowPeriodicSelection == null || this.allowPeriodicSelection.isSelected());
        // Aligned with the start chooser's west edge, so addStartTimeChooser must have run first
        // to set startTimeChooser.
        layout.putConstraint(SpringLayout.WEST, endTimeChooser, 0, SpringLayout.WEST, startTimeChooser);
        layout.putConstraint(SpringLayout.EAST, endTimeChooser, -5, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.NORTH, endTimeChooser, 0, SpringLayout.NORTH, endTimeLabel);
        panel.add(endTimeChooser);
        long endOfRun = environment.getSegmentSelection().getEndOfRun(segmentNode);
        if (endOfRun == Long.MIN_VALUE) {
            endOfRun = environment.getSegmentSelection().getTimeZeroForNode(segmentNode) + SimpleEquidistantTimeStep.DAY.getStepMillis() * 10;
        }
        endTimeChooser.setDate(new Date(endOfRun));
        endTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
        endTimeSpinner.addChangeListener(event -> saveRunPeriod(segmentNode));
    }

    /**
     * The checkbox states are read from the previous instances before those are replaced, so
     * rebuilding the panel keeps the user's choices. A field that is still null counts as
     * unticked. The periodic checkbox enables or disables both choosers. It stores the shown
     * period when ticked and resets it when cleared; its listener refers to choosers created later
     * in createRelativePeriodPanel, which exist by the time a user can click.
     */
    private void addSelectionSpecificCheckboxes(final SegmentNode segmentNode,
                                                final JPanel panel, SpringLayout layout) {
        boolean allowLocationSelection = this.allowLocationSelection != null && this.allowLocationSelection.isSelected();
        boolean allowPeriodicSelection = this.allowPeriodicSelection != null && this.allowPeriodicSelection.isSelected();
        boolean rerunCompletedWorkflows = this.rerunCompletedWorkflows != null && this.rerunCompletedWorkflows.isSelected();

        panel.setPreferredSize(new Dimension(200, 150));

        final JLabel allowLocationSelectionLabel = new JLabel(messages.getString("runforselectedlocations"));
        this.allowLocationSelection = new JCheckBox();
        this.allowLocationSelection.setSelected(allowLocationSelection);
        this.rerunCompletedWorkflows = new JCheckBox();
        this.rerunCompletedWorkflows.setSelected(rerunCompletedWorkflows);
        final JLabel rerunCompletedWorkflowsLabel = new JLabel(messages.getString("rerunCompletedWorkflows"));
        final JLabel allowPeriodicSelectionLabel = new JLabel(messages.getString("runforperiod"));
        this.allowPeriodicSelection = new JCheckBox();
        this.allowPeriodicSelection.setSelected(allowPeriodicSelection);
        this.allowPeriodicSelection.addActionListener(event -> {
            boolean isSelected = this.allowPeriodicSelection.isSelected();
            this.startTimeChooser.setEnabled(isSelected);
            this.endTimeChooser.setEnabled(isSelected);
            if (isSelected) {
                saveRunPeriod(segmentNode);
            } else {
                clearRunPeriod(segmentNode);
            }
        });

        layout.putConstraint(SpringLayout.WEST, this.allowLocationSelection, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, this.allowLocationSelection, 5, SpringLayout.NORTH, panel);
        panel.add(allowLocationSelectionLabel);
        layout.putConstraint(SpringLayout.WEST, allowLocationSelectionLabel, 5, SpringLayout.EAST, this.allowLocationSelection);
        layout.putConstraint(SpringLayout.NORTH, allowLocationSelectionLabel, 0, SpringLayout.NORTH, this.allowLocationSelection);
        panel.add(this.allowLocationSelection);

        layout.putConstraint(SpringLayout.EAST, this.rerunCompletedWorkflows, 0, SpringLayout.EAST, this.allowLocationSelection);
        layout.putConstraint(SpringLayout.NORTH, this.rerunCompletedWorkflows, 5, SpringLayout.SOUTH, this.allowLocationSelection);
        panel.add(this.rerunCompletedWorkflows);
        layout.putConstraint(SpringLayout.WEST, rerunCompletedWorkflowsLabel, 5, SpringLayout.EAST, this.rerunCompletedWorkflows);
        layout.putConstraint(SpringLayout.NORTH, rerunCompletedWorkflowsLabel, 0, SpringLayout.NORTH, this.rerunCompletedWorkflows);
        panel.add(rerunCompletedWorkflowsLabel);


        layout.putConstraint(SpringLayout.EAST, this.allowPeriodicSelection, 0, SpringLayout.EAST, this.rerunCompletedWorkflows);
        layout.putConstraint(SpringLayout.NORTH, this.allowPeriodicSelection, 5, SpringLayout.SOUTH, this.rerunCompletedWorkflows);
        panel.add(allowPeriodicSelectionLabel);
        layout.putConstraint(SpringLayout.WEST, allowPeriodicSelectionLabel, 5, SpringLayout.EAST, this.allowPeriodicSelection);
        layout.putConstraint(SpringLayout.NORTH, allowPeriodicSelectionLabel, 0, SpringLayout.NORTH, this.allowPeriodicSelection);
        panel.add(this.allowPeriodicSelection);
    }

    /**
     * Ignored while the panel is being rebuilt. The start spinner's time becomes a new cold state
     * selection. Nothing more is stored when the forecast length node has a relative start time.
     * Otherwise the end is stored as an absolute end time if an initial forecast length step is
     * configured, or else as a length from currentTimeZero: an end of 18:00 with T0 12:00 gives
     * 21,600,000 ms.
     */
    private void saveRunPeriod(SegmentNode segmentNode) {
        if (disableEvents) {
            return;
        }

        final long startTime = startTimeSpinner.getDate().getTime();
        ColdStateSelection coldStateSelection = new ColdStateSelection(null, startTime, false);
        environment.getSegmentSelection().setStateSelection(coldStateSelection);

        if (segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getRelativeStartTime() != Long.MIN_VALUE) {
            return;
        }
        final long endTime = endTimeSpinner.getDate().getTime();
        if (segmentNode.getNode().getInitialForecastLengthCardinalTimeStep() != null) {
            environment.getSegmentSelection().setSelectedEndTime(endTime, segmentNode);
        } else { // getInitialForecastLengthCardinalTimeStep == null
            environment.getSegmentSelection().setSelectedForecastLength(segmentNode, endTime - currentTimeZero);
        }
    }

    /**
     * Resets the node in the segment selection, then puts both choosers back to the defaults the
     * reset selection gives: the cold state time or one day before T0, and the stored end of run.
     */
    private void clearRunPeriod(SegmentNode segmentNode) {
        SegmentSelection segmentSelection = environment.getSegmentSelection();
        segmentSelection.resetSegmentNode(segmentNode);
        StateSelection selectedState = segmentSelection.getSelectedState(segmentNode);
        if (selectedState instanceof ColdStateSelection) {
            final long coldStateTime = selectedState.getColdStateTime(environment.getSystemTime());
            startTimeChooser.setDate(new Date(coldStateTime));
        } else {
            startTimeChooser.setDate(new Date(currentTimeZero - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()));
        }
        final long endOfRun = segmentSelection.getEndOfRun(segmentNode);
        endTimeChooser.setDate(new Date(endOfRun));
    }

    /**
     * Walks up through group nodes until one defines the disable flag in its configuration and
     * returns that flag. It returns false when no node on the way defines it.
     */
    private static boolean disableAdvancedButtonDefined(SegmentNode segmentNode){
        if(segmentNode.getNode().isDisableAdvancedButtonDefinedInConfiguration()) {
            return segmentNode.getNode().isDisableAdvancedButton();
        }

        if (segmentNode.getGroupNode() != null && segmentNode.getGroupNode() != SegmentNode.NONE) {
            return disableAdvancedButtonDefined(segmentNode.getGroupNode());
        } else {
            return false;
        }

    }

    /**
     * Central rebuild of the properties panel, run from run(), from tree selection, from the timer
     * and after run events. Events are muted throughout. Time zero is computed and the node is
     * initialised in the segment selection before any component reads them.
     */
    void updatePropertiesSelectionPanel(final SegmentNode segmentNode) {

        disableEvents = true;
        currentTimeZero = InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode, environment.getSystemTime());
        environment.getSegmentSelection().initSegmentNode(segmentNode, currentTimeZero);
        advancedButton.setEnabled(
                SegmentNode.NONE != segmentNode && !disableAdvancedButtonDefined(segmentNode));
        propertiesSelectionPanel.removeAll();
        // Non-leaf nodes always get the run button; leaves get it only when configured to show the
        // approved-forecast button.
        final boolean showRunButton = !segmentNode.isLeaf() || segmentNode.getNode().isShowRunApprovedForecastButton();
        taskRunPropertiesDialog.setWorkflowDescriptor(segmentNode.getWorkflowDescriptor(), showRunButton);
        int gridSize;
        boolean selectionSpecific = showSelectionSpecificPanel(segmentNode);
        boolean hasPeriod = segmentNode.getNode().getRelativePeriod() != null
                || segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE;

        // The row count passed to makeCompactGrid must equal the number of children. The
        // selection-specific and period cases add two and one. The default case has three because
        // createDefaultSelectionPanel also inserts the state component at index 0.
        if (selectionSpecific) {
            JPanel panel = createRelativePeriodPanel(segmentNode, true);
            propertiesSelectionPanel.add(panel);
            propertiesSelectionPanel.add(advancedButton);
            gridSize = 2;
        } else if (hasPeriod) {
            JPanel panel = createRelativePeriodPanel(segmentNode, false);
            propertiesSelectionPanel.add(panel);
            gridSize = 1;
        } else {
            JPanel panel = createDefaultSelectionPanel(segmentNode);
            propertiesSelectionPanel.add(panel);
            propertiesSelectionPanel.add(advancedButton);
            gridSize = 3;
        }
        SpringUtilities.makeCompactGrid(propertiesSelectionPanel, gridSize, 1, 3, 3, 3, 3);
        propertiesSelectionPanel.updateUI();
        // Cleared only at the very end, so every setDate made while building the choosers is
        // ignored by their listeners.
        disableEvents = false;
    }

    /**
     * Reuses the single timeZeroLabel field, showing currentTimeZero in the environment's date
     * format.
     */
    private JLabel createTimeZeroLabel() {
        final Date date = new Date(currentTimeZero);
        timeZeroLabel.setText(environment.getDateFormat().format(date));
        return timeZeroLabel;
    }

    /**
     * The state component is added to the outer panel, not this one. If a scheduled forecast is
     * selected in the run properties dialog, the rows show the scheduled, interval and shift-T0
     * texts; otherwise they show the time zero label and a chooser or label. The forecast length
     * row, the optional custom info label and the description box follow, and the height is set
     * last from what was added.
     */
    private JPanel createDefaultSelectionPanel(SegmentNode segmentNode) {
        JPanel panel = new JPanel();
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);

        addStateComponent(segmentNode, environment.getDateFormat());

        // This local label shadows the timeZeroLabel field, which createTimeZeroComponent may
        // place as the value next to it.
        JLabel timeZeroLabel = new JLabel(getLanguage().getString("timezero") + ": ");
        JLabel forecastLengthLabel = new JLabel(getLanguage().getString("forecastlength") + ": ");

        JLabel scheduledLabel = null;
        JLabel shiftT0Label = null;


        if (taskRunPropertiesDialog.isScheduledForecastSelected()) {
            scheduledLabel = addScheduleForecastLabel(panel, layout);
            shiftT0Label = addShiftT0Label(panel, layout, scheduledLabel,
                    addIntervalLabelScheduledForecast(panel, layout, scheduledLabel));
            addScheduledForecastLabel(panel, layout, scheduledLabel);
            JLabel intervalLabel = addScheduledForecastIntervalInfoLabel(panel, layout, scheduledLabel);
            addScheduledForeastIntervalInfoLabel(panel, layout, scheduledLabel, intervalLabel);
        } else {
            addTimeZeroComponents(segmentNode, panel, layout, timeZeroLabel, forecastLengthLabel);
        }
        addForecastLengthChooser(segmentNode, panel, layout, timeZeroLabel, forecastLengthLabel, scheduledLabel, shiftT0Label);
        addOptionalComponents(segmentNode, panel, layout, forecastLengthLabel);
        setPreferredSizeDefaultPanel(panel, segmentNode);
        return panel;
    }

    /**
     * Placed right of the scheduled label and one row below the interval info text.
     */
    private void addScheduledForeastIntervalInfoLabel(JPanel panel, SpringLayout layout, JLabel scheduledLabel, JLabel intervalLabel) {
        JLabel intervalInfoLabel = new JLabel(taskRunPropertiesDialog.getScheduledForecastShiftTimeZeroMessage());
        layout.putConstraint(SpringLayout.WEST, intervalInfoLabel, 5, SpringLayout.EAST, scheduledLabel);
        layout.putConstraint(SpringLayout.NORTH, intervalInfoLabel, 5, SpringLayout.SOUTH, intervalLabel);
        panel.add(intervalInfoLabel);
    }

    /**
     * Placed right of the scheduled label and one row below it, so it lines up with the interval
     * label.
     */
    private JLabel addScheduledForecastIntervalInfoLabel(JPanel panel, SpringLayout layout, JLabel scheduledLabel) {
        JLabel infoLabel;
        infoLabel = new JLabel(taskRunPropertiesDialog.getScheduledForecastIntervalMessage());
        layout.putConstraint(SpringLayout.WEST, infoLabel, 5, SpringLayout.EAST, scheduledLabel);
        layout.putConstraint(SpringLayout.NORTH, infoLabel, 5, SpringLayout.SOUTH, scheduledLabel);
        panel.add(infoLabel);

        return infoLabel;
    }

    private void addScheduledForecastLabel(JPanel panel, SpringLayout layout, JLabel scheduledLabel) {
        JLabel scheduledInfoLabel = new JLabel(taskRunPropertiesDialog.getScheduleForecastMessage());
        layout.putConstraint(SpringLayout.WEST, scheduledInfoLabel, 5, SpringLayout.EAST, scheduledLabel);
        layout.putConstraint(SpringLayout.NORTH, scheduledInfoLabel, 0, SpringLayout.NORTH, scheduledLabel);
        panel.add(scheduledInfoLabel);
    }

    /**
     * Right-aligned with the scheduled label, one row below the interval label.
     */
    private static JLabel addShiftT0Label(JPanel panel, SpringLayout layout, JLabel scheduledLabel, final JLabel intervalLabel) {
        final JLabel shiftT0Label = new JLabel("shift T0: ");
        layout.putConstraint(SpringLayout.EAST, shiftT0Label, 0, SpringLayout.EAST, scheduledLabel);
        layout.putConstraint(SpringLayout.NORTH, shiftT0Label, 5, SpringLayout.SOUTH, intervalLabel);
        panel.add(shiftT0Label);
        return shiftT0Label;
    }

    private static JLabel addIntervalLabelScheduledForecast(JPanel panel, SpringLayout layout, JLabel scheduledLabel) {
        JLabel intervalLabel;
        intervalLabel = new JLabel("interval: ");
        layout.putConstraint(SpringLayout.EAST, intervalLabel, 0, SpringLayout.EAST, scheduledLabel);
        layout.putConstraint(SpringLayout.NORTH, intervalLabel, 5, SpringLayout.SOUTH, scheduledLabel);
        panel.add(intervalLabel);
        return intervalLabel;
    }

    /**
     * Sessions of type SO are labelled as batch forecasts; every other type as scheduled
     * forecasts.
     */
    private JLabel addScheduleForecastLabel(final JPanel panel, final SpringLayout layout) {
        final JLabel scheduledLabel;
        final String text;
        if (environment.getSession().getType() == SystemActivityType.SO) {
            text = manualForecastMessages.getString("ManualForecastDialog.BatchForecast");
        } else {
            text = manualForecastMessages.getString("ManualForecastDialog.Scheduledforecast");
        }
        scheduledLabel = new JLabel(text + ": ");
        layout.putConstraint(SpringLayout.WEST, scheduledLabel, 0, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, scheduledLabel, 5, SpringLayout.NORTH, panel);
        panel.add(scheduledLabel);
        return scheduledLabel;
    }

    /**
     * The state panel listens through taskPropertiesListener and is inserted at index 0, above the
     * panel built after it. It is kept in a field so tree selection can commit its edits and
     * refreshStateSelection can disable it.
     */
    private void addStateComponent(final SegmentNode segmentNode,
                                   final SimpleDateFormat dateFormat) {
        stateComponent = getStateComponent(segmentNode, dateFormat);
        stateComponent.addTaskPropertiesComponentListener(taskPropertiesListener);
        propertiesSelectionPanel.add(stateComponent, 0);
    }

    /**
     * The label is placed before the value component, because the component's constraints refer to
     * it.
     */
    private void addTimeZeroComponents(SegmentNode segmentNode, JPanel panel,
                                       SpringLayout layout, JLabel timeZeroLabel,
                                       JLabel forecastLengthLabel) {
        addTimeZeroLabelToDefaultPanel(panel, layout, timeZeroLabel, forecastLengthLabel);
        JComponent timeZeroComponent = createTimeZeroComponent(segmentNode);
        addTimeZeroChooserToDefaultPanel(panel, layout, timeZeroLabel, timeZeroComponent);
    }

    /**
     * When there is no custom info label, the description box anchors to the forecast length label
     * instead.
     */
    private void addOptionalComponents(SegmentNode segmentNode, JPanel panel,
                                       SpringLayout layout, JLabel forecastLengthLabel) {
        Component customInfoLabelComponent = addOptionalCustomInfoLabel(segmentNode, panel, layout, forecastLengthLabel);
        addWorkflowDescriptionBox(segmentNode, panel, layout, customInfoLabelComponent);
    }

    /**
     * The chooser is always created and stored in the field, but is added to the panel only when
     * an end of run is known and the node takes its forecast length from this display.
     */
    private void addForecastLengthChooser(SegmentNode segmentNode, JPanel panel,
                                          SpringLayout layout, JLabel timeZeroLabel,
                                          JLabel forecastLengthLabel, JLabel scheduledLabel, JLabel shiftT0Label) {
        addForecastLengthLabelToDefaultPanel(panel, layout, timeZeroLabel, forecastLengthLabel, scheduledLabel, shiftT0Label);

        forecastTimeChooser = createForecastTimeChooserForDefaultPanel(segmentNode);
        boolean useForecastLengthDisplay = segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().isUseForecastLengthFromInteractiveForecastDisplay();
        long endOfRun = environment.getSegmentSelection().getEndOfRun(segmentNode);
        if (endOfRun != Long.MIN_VALUE && useForecastLengthDisplay) {
            forecastTimeChooser.setDate(new Date(endOfRun));
            addForecastTimeChooserToDefaultPanel(panel, layout, timeZeroLabel, forecastLengthLabel);
        }
    }

    /**
     * Nodes without a time zero selection node get a read-only label of currentTimeZero. Other
     * nodes get a chooser that steps by the workflow's cardinal step, or by the environment step
     * when the workflow has none.
     */
    private JComponent createTimeZeroComponent(SegmentNode segmentNode) {
        JComponent timeZeroComponent;
        if (segmentNode.getTimeZeroSelectionNode() == SegmentNode.NONE) {
            timeZeroComponent = createTimeZeroLabel();
        } else {
            TimeStep cardinalTimeStep = segmentNode.getWorkflowDescriptor().getCardinalTimeStep();
            if (cardinalTimeStep == null) {
                cardinalTimeStep = environment.getSimpleEquidistantTimeStep();
            }
            timeZeroTimeChooser = createTimeZeroChooser(cardinalTimeStep, environment.getDateFormat(),
                    environment.getSegmentSelection(), segmentNode);
            timeZeroTimeChooser.setDate(new Date(environment.getSegmentSelection().getTimeZeroForNode(segmentNode)));
            timeZeroComponent = timeZeroTimeChooser;
        }
        return timeZeroComponent;
    }

    /**
     * The step comes from the forecast length node's cardinal forecast length step, with 15
     * minutes as the fallback.
     */
    private JDateChooser createForecastTimeChooserForDefaultPanel(final SegmentNode segmentNode) {
        final TimeStep timeStep = segmentNode.getForecastLengthNodeOrStateSelectionNode().
                getNode().getCardinalTimeStepForecastLength() != null ?
                segmentNode.getForecastLengthNodeOrStateSelectionNode().
                        getNode().getCardinalTimeStepForecastLength()
                : SimpleEquidistantTimeStep.FIFTEEN_MINUTES;
        final FewsSpinnerDateEditor spinner = new FewsSpinnerDateEditor(
                new SpinnerTimeStepDateModel(timeStep), environment.getDateFormat());
        final JDateChooser forecastTimeChooser =
                new JDateChooser(null, null, environment.getDateFormat().toPattern(), spinner);
        // Receives every property change of the chooser, not only date changes.
        forecastTimeChooser.addPropertyChangeListener(event -> forecastTimeChooserListener(segmentNode, event));
        return forecastTimeChooser;
    }

    /**
     * With an initial forecast length step the pick is stored as an end time; otherwise it is
     * stored as a length from the node's time zero on the forecast length node. A pick earlier
     * than time zero is undone: with T0 12:00, picking 11:00 reverts, while picking 15:00 in
     * length mode stores 10,800,000 ms.
     */
    private void forecastTimeChooserListener(SegmentNode segmentNode, PropertyChangeEvent event) {
        if (disableEvents) {
            return;
        }
        final long selectedTime = forecastTimeChooser.getDate().getTime();

        // user select end time
        if (segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialForecastLengthCardinalTimeStep() != null) {
            if (selectedTime < environment.getSegmentSelection().getTimeZeroForNode(segmentNode)) {
                revertTime((Date) event.getOldValue());
                return;
            }
            environment.getSegmentSelection().setSelectedEndTime(selectedTime, segmentNode);
            ifdIconLoader.setIconsDirty();
        } else {
            // user select forecast length.
            long timeZero = environment.getSegmentSelection().getTimeZeroForNode(segmentNode);
            if (selectedTime - timeZero < 0) {
                revertTime((Date) event.getOldValue());
                return;
            }
            environment.getSegmentSelection().setSelectedForecastLength(
                    segmentNode.getForecastLengthNodeOrStateSelectionNode(), selectedTime - timeZero);
            ifdIconLoader.setIconsDirty();
        }
    }

    /**
     * Stretched between the label and the panel's east edge at the top row.
     */
    private static void addTimeZeroChooserToDefaultPanel(final JPanel panel, final SpringLayout layout,
                                                  final JLabel timeZeroLabel,
                                                  final JComponent timeZeroComponent) {
        layout.putConstraint(SpringLayout.WEST, timeZeroComponent, 5, SpringLayout.EAST, timeZeroLabel);
        layout.putConstraint(SpringLayout.NORTH, timeZeroComponent, 5, SpringLayout.NORTH, panel);
        layout.putConstraint(SpringLayout.EAST, timeZeroComponent, -5, SpringLayout.EAST, panel);
        panel.add(timeZeroComponent);
    }

    /**
     * Right-aligned with the forecast length label, so the two colons line up.
     */
    private static void addTimeZeroLabelToDefaultPanel(JPanel panel, SpringLayout layout,
                                                JLabel timeZeroLabel,
                                                JLabel forecastLengthLabel) {
        layout.putConstraint(SpringLayout.EAST, timeZeroLabel, 0, SpringLayout.EAST, forecastLengthLabel);
        layout.putConstraint(SpringLayout.NORTH, timeZeroLabel, 5, SpringLayout.NORTH, panel);
        panel.add(timeZeroLabel);
    }

    /**
     * With a scheduled forecast the label sits under the shift-T0 row and aligns with the
     * scheduled label; otherwise it sits at the panel's west edge under the time zero label.
     */
    private void addForecastLengthLabelToDefaultPanel(final JPanel panel,
                                                      final SpringLayout layout,
                                                      final JLabel timeZeroLabel,
                                                      final JLabel forecastLengthLabel,
                                                      final JLabel scheduledLabel, final JLabel shiftT0Label) {
        if (taskRunPropertiesDialog.isScheduledForecastSelected()) {
            layout.putConstraint(SpringLayout.EAST, forecastLengthLabel, 0, SpringLayout.EAST, scheduledLabel);
            layout.putConstraint(SpringLayout.NORTH, forecastLengthLabel, 5, SpringLayout.SOUTH, shiftT0Label);
            panel.add(forecastLengthLabel);
        } else {
            layout.putConstraint(SpringLayout.WEST, forecastLengthLabel, 0, SpringLayout.WEST, panel);
            layout.putConstraint(SpringLayout.NORTH, forecastLengthLabel, 5, SpringLayout.SOUTH, timeZeroLabel);
            panel.add(forecastLengthLabel);
        }
    }

    private void addForecastTimeChooserToDefaultPanel(JPanel panel, SpringLayout layout,
                                               JLabel timeZeroLabel,
                                               JLabel forecastLengthLabel) {
        layout.putConstraint(SpringLayout.WEST, forecastTimeChooser, 5, SpringLayout.EAST, forecastLengthLabel);
        layout.putConstraint(SpringLayout.NORTH, forecastTimeChooser, 5, SpringLayout.SOUTH, timeZeroLabel);
        layout.putConstraint(SpringLayout.EAST, forecastTimeChooser, -5, SpringLayout.EAST, panel);
        panel.add(forecastTimeChooser);
    }

    /**
     * Mutes events around setDate so restoring the old value does not re-enter
     * forecastTimeChooserListener.
     */
    private void revertTime(Date oldValue) {
        disableEvents = true;
        forecastTimeChooser.setDate(oldValue);
        disableEvents = false;
    }

    /**
     * Height starts at 50, with 20 added for the description box, 50 for the scheduled forecast
     * rows and 20 for a custom info label. Example: scheduled plus custom label gives 120.
     */
    private void setPreferredSizeDefaultPanel(final JPanel panel, final SegmentNode segmentNode) {
        int h = 50;
        if (segmentNode.getShowWorkflowDescriptionNode().getNode().isShowWorkflowDescriptionBox()) {
            h = h + 20;
        }
        if (taskRunPropertiesDialog.isScheduledForecastSelected()) {
            h = h + 50;
        }

        if (segmentNode.getNode().getCustomInfoLabel() != null) {
            h = h + 20;
        }
        
        panel.setPreferredSize(new Dimension(100, h));
    }

    /**
     * Without a configured label, firstComponent is returned so the next component anchors to it.
     * The created label is kept in the field so changeListener can refresh its text when modifiers
     * change.
     */
    private Component addOptionalCustomInfoLabel(final SegmentNode segmentNode, final JPanel panel,
                                                 final SpringLayout layout, final Component firstComponent) {
        final FastDateFormat dateFormat = environment.getDateFormat();
        final CustomInfoLabel customInfoLabel = segmentNode.getNode().getCustomInfoLabel();
        if (customInfoLabel == null) {
            return firstComponent;
        }
        long timeZero = environment.getSegmentSelection().getTimeZeroForNode(segmentNode);
        this.customInfoLabel = new JLabel();
        this.customInfoLabel.setText(returnAsHtml(getCustomInfoLabelText(customInfoLabel, dateFormat, timeZero)));

        layout.putConstraint(SpringLayout.WEST, panel, 0, SpringLayout.WEST, firstComponent);
        layout.putConstraint(SpringLayout.NORTH, this.customInfoLabel, 5, SpringLayout.SOUTH, firstComponent);
        panel.add(this.customInfoLabel);
        return this.customInfoLabel;
    }

    /**
     * Wrapping in html tags lets the JLabel render the font markup that getCustomInfoLabelText
     * inserts.
     */
    private static String returnAsHtml(String text) {
        return "<html>" + text + "</html>";
    }

    /**
     * Turns a modifier's value into text according to the attribute type, with datetimes in the
     * environment's format. Unknown types give null.
     */
    private String getFormat(AttributeModifier modifier, AttributeDef def) {
        switch (def.getType()) {
            case TEXT:
                return modifier.getText();
            case NUMBER:
                return String.valueOf(modifier.getNumber());
            case BOOLEAN:
                return String.valueOf(modifier.getBoolean());
            case DATETIME:
                return environment.getDateFormat().format(modifier.getDateTime());
            default:
                return null;
        }
    }

    private String getCustomInfoLabelText(final CustomInfoLabel customInfoLabel, final FastDateFormat dateFormat,
                                          long timeZero) {
        Translator translator = id -> {
            final AttributeDef attributeRef = regionConfig.getAttributeDefs().get(id);

            if (attributeRef == null) {
                return "@" + id + "@";
            }
            AttributeModifier newest = environment.getDataStore().getRuns().getAttributeModifiers().getNewest(
                    TaskRunDescriptor.NONE, customInfoLabel.getLocation(), id, timeZero);
            if (newest != null) {
                return "<font color=\"blue\">" + getFormat(newest, attributeRef) + "</font>";
            }
            final long overulingDateTime = customInfoLabel.getOverulingDateTime(id, timeZero);
            if (overulingDateTime != Long.MIN_VALUE) {
                return dateFormat.format(overulingDateTime);
            }
            return String.valueOf(ModifiersUtil.getValue(customInfoLabel.getLocation(), attributeRef, false));
        };
        try {
            return TextUtils.replaceTags(customInfoLabel.getInfoLabel(), '@', '@', translator);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing unless the description node enables the box. The text is written to the segment
     * selection on every key release, for the node selected at that moment rather than the node
     * the box was built for.
     */
    private void addWorkflowDescriptionBox(final SegmentNode segmentNode, final JPanel panel,
                                           final SpringLayout layout, final Component component) {
        if (!segmentNode.getShowWorkflowDescriptionNode().getNode().isShowWorkflowDescriptionBox()) {
            return;
        }
        JLabel desctiptionLabel = new JLabel(getLanguage().getString("description"));
        layout.putConstraint(SpringLayout.EAST, desctiptionLabel, 0, SpringLayout.EAST, component);
        layout.putConstraint(SpringLayout.NORTH, desctiptionLabel, 5, SpringLayout.SOUTH, component);
        panel.add(desctiptionLabel);

        final String description = environment.getSegmentSelection().getWorkflowDescription(segmentNode);
        descriptionBox = new JTextField(description);
        descriptionBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                environment.getSegmentSelection().setWorkflowDescription(
                        descriptionBox.getText(), selectedSegmentNode);
            }
        });
        layout.putConstraint(SpringLayout.WEST, descriptionBox, 5, SpringLayout.EAST, component);
        layout.putConstraint(SpringLayout.NORTH, descriptionBox, 5, SpringLayout.SOUTH, component);
        layout.putConstraint(SpringLayout.EAST, descriptionBox, -5, SpringLayout.EAST, panel);
        panel.add(descriptionBox);
    }

    /**
     * A cold state gives a ColdStatePanel at currentTimeZero. A warm state gives a WarmStatePanel
     * when a search period is selected, or else a list of available warm state times. Any other
     * selection gives a disabled empty list panel. The run properties dialog gets the matching
     * time zero, and data store failures are rethrown unchecked.
     */
    private TaskPropertiesComponentPanel getStateComponent(final SegmentNode segmentNode,
                                                           final SimpleDateFormat dateFormat) {
        StateSelection selectedState = environment.getSegmentSelection().getSelectedState(segmentNode);
        final TaskPropertiesComponentPanel component;
        if (selectedState instanceof ColdStateSelection) {
            final ColdStatePanel coldStatePanel = new ColdStatePanel();
            coldStatePanel.setTimeZero(currentTimeZero);
            coldStatePanel.setColdStateGroups(regionConfig.getColdStateGroups());
            coldStatePanel.setColdStateSelection((ColdStateSelection) selectedState);
            component = coldStatePanel;
            taskRunPropertiesDialog.setTimeZero(currentTimeZero);
        }
        else if (selectedState instanceof WarmStateSelection) {
            final WarmStateSelection warmStateSelection = (WarmStateSelection) selectedState;
            try {
                final boolean selected = environment.getSegmentSelection().isWarmStateSearchPeriodSelected(segmentNode);
                final long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode(segmentNode);
                taskRunPropertiesDialog.setTimeZero(timeZeroForNode);
                if (selected) {
                    final WarmStatePanel warmStatePanel = new WarmStatePanel();
                    warmStatePanel.setTimeZero(timeZeroForNode);
                    warmStatePanel.setSelectedStatePeriod(
                                warmStateSelection.getEarliestStateTime(timeZeroForNode),
                                warmStateSelection.getLatestStateTime(timeZeroForNode));
                    warmStatePanel.setStateSelection(warmStateSelection);
                    component = warmStatePanel;
                } else {
                    final long[] warmStates = InteractiveForecastingUtil.getWarmStates(
                            segmentNode.getProperties(), segmentNode.getWorkflowDescriptor(),
                            segmentNode.getModuleInstanceDescriptors(),
                            environment.getDataStore(), regionConfig);
                    WarmStateSelectionPanel warmStateSelectionPanel = new WarmStateSelectionPanel();

                    warmStateSelectionPanel.setTimeZero(timeZeroForNode);
                    warmStateSelectionPanel.setDateFormat(dateFormat);
                    warmStateSelectionPanel.setStateTimes(warmStates);
                    warmStateSelectionPanel.setClosestRelativeStateTime(warmStateSelection.getStateSearchPeriod());
                    component = warmStateSelectionPanel;
                }
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        } else {
            component = new WarmStateSelectionPanel();
            component.setEnabled(false);
        }
        return component;
    }

    /**
     * Also re-entered by verifyTopology after a topology change. The order matters: environment
     * and region config are set first, and the properties panel is built only after the tree and
     * the advanced button exist. Icon loader and modifier listener come last, and alive is set
     * true at the very end.
     */
    @Override
    public void run(final FewsEnvironment environment, final String args) throws Exception {        
    	this.environment = environment;
        regionConfig = environment.getRegionConfig();
        permissions = Permissions.getInstance();
        lastSystemTimePaused = environment.isSystemTimePaused();
        taskRunPropertiesDialog = new TaskRunPropertiesDialog(environment);
        // Without a synchronizer there is nothing to wait for, so editing is allowed at once.
        initialSynchCompleted = environment.getSynchronizer() == null;
        // The debug menu is created only once and so survives the rebuilds done by verifyTopology.
        if (debugPopupMenu == null) {
            initDebugPopUpMenu();
        }
        enableDebugPopUpMenu(false);
        setLayout(new BorderLayout());
        Topology topology = regionConfig.getTopology();
        if (!topology.isTopologyConfigured()) {
            log.error("It is not possible to start a SegmentSelectionDialog " +
                    "when there is no topology configured");
            // The panel is disposed before the icon loader or timer are set up, which is why
            // dispose checks the loader for null.
            dispose();
            return;
        }

        timeZeroLabel = new JLabel("");

        propertiesSelectionPanel = new JPanel(new SpringLayout());
        buildTopologyTree(environment, topology);
        // Effectively final copy for the tree listener lambda; it is the same object as the
        // environment parameter.
        FewsEnvironment finalEnvironment = this.environment;
        topologyTree.addTreeSelectionListener(event -> treeItemSelectedActionListener(finalEnvironment));
        topologyTree.expandRow(0);

        addAdvancedOptionButton();
        updatePropertiesSelectionPanel(selectedSegmentNode);
        addScrollPane();

        /*
         * Add buttons/Toolbar.
         */

        addButtonBar(topology);

        /*
         * Add listeners.
         */
        addListeners(environment, finalEnvironment);
        // Flags every node so its task run descriptor is loaded fresh before the icons are drawn.
        SegmentNodeUtils.setAllLoadTaskRunDescriptorFlagsToDirty(getTopology());
        updateUiTimer.start();
        ifdIconLoader = new IfdIconLoader(environment, topologyTree);
        ifdIconLoader.init();
        this.environment.getDataStore().getRuns().getModifierDescriptors().addChangeListener(this, modifierDescriptors -> changeListener((ModifierDescriptor[]) modifierDescriptors));
        this.environment.unhideSegmentSelectionMenuItems();
        alive = true;
    }

    private void addAdvancedOptionButton() {
        advancedButton = new JButton(getLanguage().getString("advanced"));
        advancedButton.setEnabled(false);
        advancedButton.addActionListener(e -> showEditRunOptionsDialog());
    }

    private void addScrollPane() {
        final JScrollPane scrollPanel = new JScrollPane(topologyTree);
        add(scrollPanel, BorderLayout.CENTER);
        add(propertiesSelectionPanel, BorderLayout.SOUTH);
    }

    /**
     * The topology flag chooses between the original toolbar with rerun, rerun-all and
     * next-segment buttons and the newer one with run, save and server buttons.
     */
    private void addButtonBar(Topology topology) {
        JToolBar toolBar = topology.isEnableOriginalButtons() ? createOriginalRunButtonPanel() : createRunButtonPanel();
        toolBar.setFloatable(false);
        add(toolBar, BorderLayout.NORTH);
    }

    /**
     * Each listener is registered with this panel as owner, which lets dispose remove them all
     * with removeListeners(this). Completed and terminated descriptors share one handler. Pending
     * and running share another. The dispatcher's finish event only fixes the overruling time
     * zero.
     */
    private void addListeners(FewsEnvironment environment, FewsEnvironment finalEnvironment) {
        final TaskRunDescriptors taskRunDescriptors = finalEnvironment.getDataStore().getRuns().getTaskRunDescriptors();
        taskRunDescriptors.addTerminatedListener(this, taskRunDescriptors1
                -> taskRunCompletedOrTerminatedListener((TaskRunDescriptor[]) taskRunDescriptors1));
        taskRunDescriptors.addCompletedListener(this, taskRunDescriptors2
                -> taskRunCompletedOrTerminatedListener((TaskRunDescriptor[]) taskRunDescriptors2));

        final LocalTaskDispatcher localTaskDispatcher = environment.getLocalTaskDispatcher();
        localTaskDispatcher.addTaskRunFinishedListener(this, taskRun
                -> determineOverrulingTimeZero(((TaskRun) taskRun).getTaskRunDescriptor()));

        taskRunDescriptors.addRunningListener(this, taskRunDescriptors4
                -> taskPendingOrRunningListener((TaskRunDescriptor[]) taskRunDescriptors4));
        taskRunDescriptors.addPendingListener(this, taskRunDescriptors3
                -> taskPendingOrRunningListener((TaskRunDescriptor[]) taskRunDescriptors3));
        taskRunDescriptors.addDeletedListener(this, taskRunDescriptors5
                -> tasksDeletedListener((TaskRunDescriptor[]) taskRunDescriptors5));

        localTaskDispatcher.addTaskRunStartedListener(this, taskRun
                -> taskRunStartedListener((TaskRun) taskRun));
        localTaskDispatcher.addTaskRunTerminatedListener(this, taskRunDescriptor
                -> taskTerminatedListener((TaskRunDescriptor) taskRunDescriptor));

        finalEnvironment.getDataStore().getRuns().getModuleRunDescriptors()
                .addCurrentsChangeListener(this, moduleRunDescriptors
                        -> dataStoreCurrentsChangeListener(
                        (ModuleRunDescriptor[]) moduleRunDescriptors));
    }

    /**
     * A set collects the nodes, so a node reached through several module runs reloads its
     * descriptor only once.
     */
    private void dataStoreCurrentsChangeListener(final ModuleRunDescriptor[] moduleRunDescriptors) {
        final Set<SegmentNode> segmentNodes = new HashSet<>();
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            final TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
            final ArrayList<SegmentNode> segmentNode = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
            if (segmentNode != null) {
                segmentNodes.addAll(segmentNode);
            }
        }
        for (SegmentNode segmentNode : segmentNodes) {
            segmentNode.reloadTaskRunDescriptor(true);
        }
    }

    /**
     * Ignored during programmatic updates or when nothing is selected. Open edits in the state
     * panel are committed first, so a typed value is not lost when the panel is rebuilt. Then the
     * map zooms to the node's extent, the panel is rebuilt and the segment selection is told about
     * the new node.
     */
    private void treeItemSelectedActionListener(final FewsEnvironment environment) {
        if (disableEvents) {
            return;
        }
        final TreePath selectionPath = topologyTree.getSelectionPath();
        if (selectionPath == null) {
            return;
        }

        /*
         * Commit any open edits.
         */
        if (stateComponent != null) {
            stateComponent.commitEdit();
        }

        final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
        final SegmentNode segmentNode = (SegmentNode) treeNode.getUserObject();        
        
        setMapExtent(segmentNode, environment);
        refreshStateSelection(segmentNode);
        environment.getSegmentSelection().setSelectedSegment(segmentNode, false);
        ifdIconLoader.setIconsDirty();
     }

    /**
     * The hidden root wraps the first level-0 node. A level-0 node is added only if the user has
     * its permission and at least one child survives filtering. Row height 0 lets the renderer
     * decide each row's height. Incremental search is bound to typing in the tree.
     */
    private void buildTopologyTree(final FewsEnvironment environment, final Topology topology) {
        ArrayList<SegmentNode> nodes = topology.getNodesAtLevel(0);
        final DefaultMutableTreeNode top = new DefaultMutableTreeNode(nodes.get(0));
        for (SegmentNode segmentNode : topology.getNodesAtLevel(0)) {
            String permission = segmentNode.getNode().getPermission();
            if (!permissions.hasPermission(permission)) {
                continue;
            }
            final DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(segmentNode);
            addChildren(treeNode, segmentNode);
            if (treeNode.getChildCount() < 1) {
                continue;
            }
            top.add(treeNode);
        }
        topologyTree = new TopologyTree(top, environment);
        DataTipManager.get().register(topologyTree);
        JTreeUtils.initRowHeight(topologyTree);
        topologyTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        topologyTree.setRootVisible(false);
        topologyTree.setShowsRootHandles(true);
        topologyTree.setRowHeight(0);
        topologyTree.setCellRenderer(new IconTreeCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                          boolean sel, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                return defaultRenderer.getTreeCellRendererComponent(tree, value, sel,
                        expanded, leaf, row, hasFocus);
            }
        }));
    }

    /**
     * Reacts only to date property changes outside rebuilds, storing the new time zero on the
     * node's time zero selection node.
     */
    private JDateChooser createTimeZeroChooser(final TimeStep timeStep,
                                               final SimpleDateFormat dateFormat,
                                               final SegmentSelection segmentSelection,
                                               final SegmentNode segmentNode) {
        final SpinnerTimeStepDateModel model = new SpinnerTimeStepDateModel(timeStep);
        final FewsSpinnerDateEditor spinner = new FewsSpinnerDateEditor(model, dateFormat);
        final JDateChooser timeZeroChooser = new JDateChooser(null, null,
                environment.getDateFormat().toPattern(), spinner);
        timeZeroChooser.addPropertyChangeListener(event -> {
            if (disableEvents) {
                return;
            }
            if (!event.getPropertyName().equals("date")) {
                return;
            }
            final long time = timeZeroChooser.getDate().getTime();
            segmentSelection.setSelectedTimeZero(segmentNode.getTimeZeroSelectionNode(), time);
        });
        return timeZeroChooser;
    }

    /**
     * Enables the controls, rebuilds the panel, then mutes events again, because the rebuild
     * clears the flag at its end. When the node has no workflow, every input is disabled so
     * nothing can be edited for it.
     */
    private void refreshStateSelection(final SegmentNode selectedNode) {
        disableEvents = true;
        if (advancedButton != null) {
            advancedButton.setEnabled(true);
        }
        if (forecastTimeChooser != null) {
            forecastTimeChooser.setEnabled(true);
        }
        if (timeZeroTimeChooser != null) {
            timeZeroTimeChooser.setEnabled(true);
        }

        updatePropertiesSelectionPanel(selectedNode);
        disableEvents = true;
        if (selectedNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            advancedButton.setEnabled(false);
            if (forecastTimeChooser != null) {
                forecastTimeChooser.setEnabled(false);
            }
            if (descriptionBox != null) {
                descriptionBox.setEnabled(false);
            }

            if (startTimeChooser != null) {
                startTimeChooser.setEnabled(false);
            }

            if (endTimeChooser != null) {
                endTimeChooser.setEnabled(false);
            }

            if (timeZeroTimeChooser != null) {
                timeZeroTimeChooser.setEnabled(false);
            }
            stateComponent.setEnabled(false);
        }

        disableEvents = false;
    }

    /**
     * Applies the fixed button size, tooltip, icon and action in one place for every toolbar
     * button.
     */
    private static void initButton(final AbstractButton button, final String tooltip,
                                        final Icon icon,
                                        final ActionListener actionListener) {
        button.setMaximumSize(BUTTON_DIMENSION);
        button.setMinimumSize(BUTTON_DIMENSION);
        button.setPreferredSize(BUTTON_DIMENSION);
        button.addActionListener(actionListener);
        button.setToolTipText(tooltip);
        button.setIcon(icon);
    }

    /**
     * Creation order matters: createRunAtServerButton also creates saveLocalRunButton, which the
     * rerun action disables.
     */
    private JToolBar createOriginalRunButtonPanel() {
        final JToolBar originalRunButtonPanel = new JToolBar();
        originalRunButtonPanel.setRollover(true);
        boolean autoRun = regionConfig.getTopology().isEnableAutoRun();
        createStartForecastButton(autoRun);
        createRerunButton();
        createRerunAllButton();
        createRunAtServerButton();
        final JButton nextSegmentButton = createNextSegmentButton();
        final JButton timeZeroButton = createTimeZeroButton();
        createSecondaryWorkflowButton();
        addButtonsToOriginalButtonPanel(originalRunButtonPanel, autoRun, nextSegmentButton, timeZeroButton);
        return originalRunButtonPanel;
    }

    /**
     * The button is configured only when the system time is not adjusted automatically; otherwise
     * a bare button is returned and never added. Clicking sets the system time to the current
     * virtual time and flags the icons.
     */
    private JButton createTimeZeroButton() {
        final JButton timeZeroButton = new JButton();
        if (!environment.isAdjustSystemTimeAutomatically()) {
            final ActionListener actionListener = event -> {
                environment.setSystemTime(VirtualTime.currentTimeMillis());
                ifdIconLoader.setIconsDirty();
            };
            initButton(timeZeroButton, "update current system time and T0 to nearest cardinal time step",
                    IconUtils.getIcon(SegmentSelectionDialog.class,
                            "icons",
                            "time_go.png"),
                    actionListener);
        }
        return timeZeroButton;
    }

    /**
     * The forecast mode toggle appears only with auto run, and the time zero button only when the
     * system time is set by hand.
     */
    private void addButtonsToOriginalButtonPanel(JToolBar originalRunButtonPanel, boolean autoRun, JButton nextSegmentButton, JButton timeZeroButton) {
        if(autoRun) {
            originalRunButtonPanel.add(startForecastButton);
            originalRunButtonPanel.addSeparator();
        }
        originalRunButtonPanel.add(nextSegmentButton);
        originalRunButtonPanel.addSeparator();
        originalRunButtonPanel.add(rerunButton);
        originalRunButtonPanel.add(runAllButton);
        originalRunButtonPanel.add(runAtServerButton);
        if(!environment.isAdjustSystemTimeAutomatically()) {
            originalRunButtonPanel.add(timeZeroButton);
        }
        addSecondaryWorkflowButton(originalRunButtonPanel);
    }

    private JButton createNextSegmentButton() {
        final ActionListener actionListener = event -> environment.getSegmentSelection().gotoNextSegment();
        final JButton nextSegmentButton = new JButton();
        initButton(nextSegmentButton, getLanguage().getString("gotonext"),
                IconUtils.getIcon(SegmentSelectionDialog.class,
                        "icons",
                        "nextSegment.png"),
                actionListener);
        return nextSegmentButton;
    }

    /**
     * saveLocalRunButton is created here even though this toolbar does not show it, because the
     * rerun action calls setEnabled on it.
     */
    private void createRunAtServerButton() {
        runAtServerButton = new JButton();
        saveLocalRunButton = new JButton();
        runAtServerButton.setEnabled(false);
        initButton(this.runAtServerButton,
                getLanguage().getString("runserver") + " (shift+F9)",
                IconUtils.getIcon(SegmentSelectionDialog.class,
                        "icons",
                        "server_go.png"),
                this.runAtServerAction);
        // Shift+F9 triggers the same action as clicking the server button.
        KeyboardUtils.registerKeyboardAction(this, KeyStroke.getKeyStroke("shift F9"), this.runAtServerAction, this.runAtServerButton, false);
    }


    private void createRerunAllButton() {
        final ActionListener actionListener = event -> environment.getSegmentSelection().getSegmentRunner().rerunAll();
        runAllButton = new JButton();
        runAllButton.setEnabled(false);
        initButton(runAllButton, getLanguage().getString("rerunforecastgroup"),
                IconUtils.getIcon(SegmentSelectionDialog.class,
                        "icons",
                        "rerun_all.png"),
                actionListener);
    }

    /**
     * Disables saving while the rerun starts, then flags the icons so the node's new state shows.
     */
    private void createRerunButton() {
        final ActionListener actionListener = event -> {
            assert alive;
            saveLocalRunButton.setEnabled(false);
            environment.getSegmentSelection().getSegmentRunner().rerun();
            ifdIconLoader.setIconsDirty();
        };
        rerunButton = new JButton();
        rerunButton.setEnabled(false);
        initButton(rerunButton, getLanguage().getString("rerunsegment"),
                IconUtils.getIcon(SegmentSelectionDialog.class,
                        "icons",
                        "rerun.png"),
                actionListener);
    }

    /**
     * The toggle is configured only with auto run. On an OC client with a synchronizer it starts
     * with the pending icon and forecast mode off until the initial synchronization completes;
     * otherwise it starts in edit mode. It starts selected, which toggleModeForecastButton reads
     * as forecast mode.
     */
    private void createStartForecastButton(boolean autoRun) {
        startForecastButton = new JToggleButton();
        if (autoRun) {
            final ActionListener actionListener = event -> toggleModeForecastButton();
            final ImageIcon startForecastIcon;
            if (environment.getClientType() == ClientType.OC && environment.getSynchronizer() != null) {
                startForecastIcon = StatusIcons.PENDING;
                environment.getSegmentSelection().enableForecastMode(false);
            } else {
                startForecastIcon = IconUtils.getIcon(SegmentSelectionDialog.class,
                        "icons",
                        "edit_mode.png");
            }
            initButton(startForecastButton,
                    getLanguage().getString("viewmode"),
                    startForecastIcon,
                    actionListener);
            startForecastButton.setSelected(true);
        }
    }

    /**
     * The local run action first waits for initialization and stops if that fails. When the system
     * time is paused and the paused dialog asks to check, the import status decides whether to go
     * on. Only then is saving disabled and the segment run started.
     */
    private JToolBar createRunButtonPanel() {
        final JToolBar runButtonPanel = new JToolBar();
        runButtonPanel.setRollover(true);
        startForecastButton = new JToggleButton();
        boolean autoRun = regionConfig.getTopology().isEnableAutoRun();
        createStartForecastButton(autoRun);
        createRerunButton(event -> {
            if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false)) {
                return;
            }
            if (environment.isSystemTimePaused()
                    && ((FewsExplorerEnvironment) environment).showSystemTimePausedDialog()) {
                IfdImportStatusController controller = new IfdImportStatusController();
                controller.checkImportStatus(environment);
                if (!controller.isRunForecast()) {
                    return;
                }
            }
            saveLocalRunButton.setEnabled(false);
            environment.getSegmentSelection().getSegmentRunner().run();
            ifdIconLoader.setIconsDirty();
        });
        this.runAtServerButton = new JButton();
        this.runAtServerButton.setEnabled(false);
        initButton(this.runAtServerButton,
                getLanguage().getString("runSegmentsAtServer") + " (shift+F9)",
                IconUtils.getIcon(SegmentSelectionDialog.class,
                        "icons",
                        "server_go.png"),
                this.runAtServerAction);
        KeyboardUtils.registerKeyboardAction(this, KeyStroke.getKeyStroke("shift F9"),
                this.runAtServerAction, this.runAtServerButton, false);
        // Must run before the following initButton call, because it is what creates
        // saveLocalRunButton.
        final ActionListener saveLocalRunListener = createSaveLocalRunButton();
        initButton(saveLocalRunButton,
                getLanguage().getString("saveLocalRun"),
                IconUtils.getIcon(SegmentSelectionDialog.class,
                        "icons",
                        "save.png"),
                saveLocalRunListener);
        createSecondaryWorkflowButton();
        if (autoRun) {
            runButtonPanel.add(startForecastButton);
        }
        runButtonPanel.add(rerunButton);
        runButtonPanel.add(saveLocalRunButton);
        runButtonPanel.add(runAtServerButton);
        addSecondaryWorkflowButton(runButtonPanel);
        return runButtonPanel;
    }

    /**
     * Saving runs on a new thread, so committing modifiers and offering the descriptor do not
     * block the Swing thread. Only a temporary current descriptor is offered to the local run
     * saver. The button is disabled inside that thread.
     */
    private ActionListener createSaveLocalRunButton() {
        final ActionListener saveLocalRunListener = event -> {
            FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false);
            final Runnable saveLocalRun = () -> {
                saveLocalRunButton.setEnabled(false);
                InteractiveForecastingUtil.commitModifiers(environment, selectedSegmentNode);
                final TaskRunDescriptor taskRunDescriptor = selectedSegmentNode.getCurrentTaskRunDescriptor();
                if (!taskRunDescriptor.isTemporary()) {
                    return;
                }
                environment.getSegmentSelection().getLocalRunSaver().offer(taskRunDescriptor);
            };
            final Thread saveLocalRunThread = new Thread(saveLocalRun);
            saveLocalRunThread.start();
        };
        saveLocalRunButton = new JButton();
        saveLocalRunButton.setEnabled(false);
        return saveLocalRunListener;
    }

    /**
     * Newer toolbar's run button, using the shared run icon and the given action.
     */
    private void createRerunButton(ActionListener actionListener) {
        rerunButton = new JButton();
        rerunButton.setEnabled(false);
        initButton(rerunButton,
                getLanguage().getString("runSegmentsLocally"),
                IconUtils.getIcon(FewsIcons.class, "icons", "run.gif"),
                actionListener);
    }

    /**
     * The button appears only when some node in the topology has a secondary workflow.
     */
    private void addSecondaryWorkflowButton(JToolBar runButtonPanel) {
        if (regionConfig.getTopology().isAnyNodeWithSecondaryWorkflowAvailable()) {
            runButtonPanel.add(runSecondaryWorkflowButton);
        }
    }

    /**
     * Starts disabled; enableRunButtons turns it on per selected node.
     */
    private void createSecondaryWorkflowButton() {
        runSecondaryWorkflowButton = new JButton();
        initButton(runSecondaryWorkflowButton,
                getLanguage().getString("runSecondaryWorkflow"),
                IconUtils.getIcon(SegmentSelectionDialog.class,
                        "icons",
                        "secondary_workflow.png"),
                event -> runSecondaryWorkflow());
        runSecondaryWorkflowButton.setEnabled(false);
    }

    /**
     * Waits for initialization before starting the selected node's secondary workflow.
     */
    private void runSecondaryWorkflow() {
        FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false);
        environment.getSegmentSelection().getSegmentRunner().startSecondaryWorkflow();
    }

    /**
     * Does nothing until the initial synchronization is done. A selected toggle means forecast
     * mode with the edit icon; an unselected toggle means view mode.
     */
    private void toggleModeForecastButton() {

        if (!initialSynchCompleted) {
            return; //do nothing
        }
        if (startForecastButton.getModel().isSelected()) {
            startForecastButton.setToolTipText(getLanguage().getString("viewmode"));
            startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class,
                    "icons",
                    "edit_mode.png"));
            environment.getSegmentSelection().enableForecastMode(true);
        } else {
            environment.getSegmentSelection().enableForecastMode(false);
            startForecastButton.setToolTipText(getLanguage().getString("forecastmode"));
            startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class,
                    "icons",
                    "view_mode.png"));
        }
    }

    /**
     * Zooms the map to the node's configured extent. Nodes without an extent id are left alone,
     * and an id the map does not know is logged and ignored.
     */
    private static void setMapExtent(final SegmentNode segmentNode,
                              final FewsEnvironment environment) {
        final String mapExtendId = segmentNode.getMapExtendId();
        if (mapExtendId == null) {
            return;
        }

        final BufferedMapBeanx mapBeanx = environment.getMapBean();
        final int index = mapBeanx.getExtentIndex(mapExtendId);
        if (index == -1) {
            log.error("MapExtendId " + mapExtendId + " is not a valid mapExtendId, " +
                    "please correct this in the topology.xml");
            return;
        }
        mapBeanx.zoomToExtent(index);
    }

    /**
     * Opens the advanced run options dialog for the selected node, passing the icon loader and the
     * properties panel so the dialog can update them.
     */
    private void showEditRunOptionsDialog() {
        EditRunOptionsDialog.openEditRunOptionsDialog(ifdIconLoader, this, taskRunPropertiesDialog, selectedSegmentNode, propertiesSelectionPanel, environment);
    }

    /**
     * Builds the subtree recursively with the same permission filter. A child is dropped when it
     * is not permitted, or when it has children in the topology but none survived filtering. Real
     * leaves are always kept, so a group whose members are all forbidden disappears.
     */
    private void addChildren(final DefaultMutableTreeNode parent,
                             final SegmentNode segmentNode) {
        for (SegmentNode child : segmentNode.getChildNodes()) {
            String permission = child.getNode().getPermission();
            if (!permissions.hasPermission(permission)) {
                continue;
            }
            final DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
            addChildren(childNode, child);
            if (childNode.getChildCount() < 1 && !child.getChildNodes().isEmpty()) {
                continue;
            }
            parent.add(childNode);
        }
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    /**
     * Left empty; bringing this panel to the front needs no action.
     */
    @Override
    public void toFront() {
    }

    /**
     * The timer is stopped first so no tick runs against a panel whose listeners are gone. The
     * loader may be null when run() disposed early because no topology was configured.
     */
    @Override
    public void dispose() {
        updateUiTimer.stop();
        alive = false;
        environment.getDataStore().removeListeners(this);
        environment.getLocalTaskDispatcher().removeListeners(this);
        if(ifdIconLoader != null) {
            ifdIconLoader.dispose();
        }
    }

    /**
     * The secondary workflow button always follows the node. In the newer layout one run button
     * covers both cases, using the rerun condition for local nodes and the rerun-all condition
     * otherwise. There the server button is also disabled while the system time is paused.
     */
    private void enableRunButtons(SegmentNode segmentNode) {
        runSecondaryWorkflowButton.setEnabled(InteractiveForecastingUtil.enableRunSecondaryWorkflowButton(segmentNode));
        if (!getTopology().isEnableOriginalButtons()) {
            final boolean reRuns = segmentNode.isRunLocal() ? InteractiveForecastingUtil.enableReRunButton(segmentNode, true)
                    : InteractiveForecastingUtil.enableReRunAllButton(segmentNode, true);
            rerunButton.setEnabled(reRuns);
            saveLocalRunButton.setEnabled(InteractiveForecastingUtil.isLocalRunButtonEnabled(segmentNode, true));
            runAtServerButton.setEnabled(InteractiveForecastingUtil.enableApproveForecastButton(segmentNode, true) && !environment.isSystemTimePaused());
            return;
        }
        final boolean enableReRunButton = InteractiveForecastingUtil.enableReRunButton(segmentNode, true);
        final boolean enableReRunAllButton = InteractiveForecastingUtil.enableReRunAllButton(segmentNode, true);
        final boolean enableApproveForecast = InteractiveForecastingUtil.enableApproveForecastButton(segmentNode, true);
        rerunButton.setEnabled(enableReRunButton);
        runAllButton.setEnabled(enableReRunAllButton);
        runAtServerButton.setEnabled(enableApproveForecast);
    }

    /**
     * Callback from the segment selection when the selected segment changes. It updates the run
     * buttons and secondary workflow tooltip, selects the matching tree row, and enables the debug
     * items only for nodes with a workflow.
     */
    @Override
    public void setSegment(SegmentNode segment) {
        selectedSegmentNode = segment;
        enableRunButtons(segment);
        setTooltipForRunSecondaryWorkflowButton(segment);
        tryToSelectPathForSelectedTopologyNode(segment, topologyTree.getModel().getRoot());
        if (debugPopupMenu != null) {
            enableDebugPopUpMenu(selectedSegmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE);
        }
    }

    /**
     * Nodes without a secondary workflow get an empty tooltip; the others get the workflow name.
     */
    private void setTooltipForRunSecondaryWorkflowButton(SegmentNode segmentNode) {

        final WorkflowDescriptor workflowDescriptor = segmentNode.getNode().getSecondaryWorkflow() != null ? segmentNode
                .getNode().getSecondaryWorkflow().getWorkflowDescriptor() : WorkflowDescriptor.NONE;
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            runSecondaryWorkflowButton.setToolTipText("");
            return;
        }
        String message = getLanguage().getString("Run the secondary workflow: " + workflowDescriptor.getName());
        runSecondaryWorkflowButton.setToolTipText(message);
    }

    /**
     * Depth-first search of the whole tree model, matching on node id. The search goes on after a
     * match, so when several rows share an id the last one visited stays selected.
     */
    private void tryToSelectPathForSelectedTopologyNode(SegmentNode segmentNode, final Object root) {
        for (int i = 0, n = topologyTree.getModel().getChildCount(root); i < n; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) topologyTree.getModel().getChild(root, i);
            SegmentNode segmentNodeFromTree =(SegmentNode) node.getUserObject();
            if (segmentNodeFromTree.getNode().getId().equals(segmentNode.getNode().getId())) {
                topologyTree.setSelectionPath(new TreePath(node.getPath()));
            }
            tryToSelectPathForSelectedTopologyNode(segmentNode, node);
        }
    }

    private static void initLanguage() {
        messages = Messages.initLanguage(SegmentSelectionDialog.class.getPackage().getName(), "messages");
    }

    /**
     * Loads the bundle on first use. Static helpers reading messages directly depend on this
     * having run.
     */
    public static Messages getLanguage() {
        if (messages == null) {
            initLanguage();
        }
        return messages;
    }

    /**
     * The config file item is added only when the configuration is not read from a database, so
     * that item may be missing later.
     */
    private void initDebugPopUpMenu() {
        debugPopupMenu = new JPopupMenuPlus();
        debugPopupMenu.setInvoker(this);
        debugPopupMenu.registerAsDebugMenu();
        debugPopupMenu.add("Select modules to log debug messages in next run...", "ctrl D",
                debugShowSelectDebugModuleInstancesDialog);
        if (!environment.getDataStore().getConfig().isUsedFromDatabase()) {
            debugPopupMenu.add("Open modules config file...", "ctrl O", debugShowOpenModuleConfigFileDialog);
        }
    }

    /**
     * The select-modules item always exists; the config file item may not, hence the null check.
     */
    private void enableDebugPopUpMenu(boolean enable) {
        debugPopupMenu.get(debugShowSelectDebugModuleInstancesDialog).setEnabled(enable);
        final JMenuItem menuItem = debugPopupMenu.get(debugShowOpenModuleConfigFileDialog);
        if (menuItem == null) {
            return;
        }
        menuItem.setEnabled(enable);
    }

    /**
     * With the location checkbox ticked and enabled, the run needs at least one selected location,
     * or it is only logged and skipped. A scheduled forecast selection supplies a task type;
     * otherwise the task type is null.
     */
    private final ActionListener runAtServerAction = event -> {
        assert alive;
        if (allowLocationSelection != null) {
            if (allowLocationSelection.isSelected() && allowLocationSelection.isEnabled()) {
                if (selection == null || selection.getLocations() == Location.NONE) {
                    log.info("No locations selected run will not start");
                    return;
                }
            }
        }
        final boolean rerunCompletedWorkflows = this.rerunCompletedWorkflows != null
                && this.rerunCompletedWorkflows.isSelected();
        TaskType taskType = null;
        if (taskRunPropertiesDialog.isScheduledForecastSelected()) {
            taskType = taskRunPropertiesDialog.createTaskTypeForScheduledRun(selectedSegmentNode.getWorkflowDescriptor());
        }
        environment.getSegmentSelection().getSegmentRunner().runApprovedForecast(
                getSelectedLocations(), rerunCompletedWorkflows, taskType);
    };

    /**
     * Set by addWorkflowDescriptionBox and disabled by refreshStateSelection for nodes without a
     * workflow.
     */
    private JTextField descriptionBox = null;

    /**
     * Forwards edits from the state panel to the segment selection. A new state selection also
     * flags the icons; a forecast length is stored for the selected node.
     */
    private final TaskPropertiesComponentListener taskPropertiesListener = new TaskPropertiesComponentListener() {
        @Override
        public void setStateSelection(StateSelection stateSelection) {
            environment.getSegmentSelection().setStateSelection(stateSelection);
            ifdIconLoader.setIconsDirty();
        }

        @Override
        public void setForecastLength(long forecastLength) {
            environment.getSegmentSelection().setSelectedForecastLength(selectedSegmentNode, forecastLength);
        }
    };

    /**
     * Fires every 500 ms on the Swing event thread. A pause change refreshes the run buttons. A
     * system time change rebuilds the panel unless the node's cardinal step maps the new time to
     * the current T0. Example: with an hourly step and T0 10:00, moving from 10:20 to 10:40 keeps
     * previousTime at 10:00, so nothing is rebuilt.
     */
    private final Timer updateUiTimer = new Timer(500, event -> {
        if (lastSystemTimePaused != environment.isSystemTimePaused()) {
            lastSystemTimePaused = environment.isSystemTimePaused();
            enableRunButtons(selectedSegmentNode);
        }
        boolean updateGui = lastLoadedTimeZero != environment.getSystemTime();
        if (updateGui && selectedSegmentNode.getWorkflowDescriptor().getCardinalTimeStep() != null) {
            updateGui = currentTimeZero != selectedSegmentNode.getWorkflowDescriptor().
                    getCardinalTimeStep().previousTime(environment.getSystemTime());
        }
        if(updateGui) {
            lastLoadedTimeZero = environment.getSystemTime();
            // Only OC clients that set the system time by hand are asked whether to delete
            // leftover temporary runs after a time change.
            if (environment.getClientType() == ClientType.OC && environment.getDataStore().getRuns().getTaskRunDescriptors().
                    anyMatch((TaskRunDescriptor taskRunDescriptor) -> taskRunDescriptor.isTemporaryIfdRun()) &&
                    !environment.isAdjustSystemTimeAutomatically()) {
                int confirm = JOptionPane.showConfirmDialog(
                        WindowUtils.findTopWindow(),
                        "The system time is changed, but you still have local runs available. " +
                                "Do you want to delete these local runs?", "", JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    try {
                        final Runs runs = environment.getDataStore().getRuns();
                        runs.deleteTemporaryRuns(runs.getTaskRunDescriptors().getTemporaryIfdRuns());
                    } catch (DataStoreException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            ifdIconLoader.setIconsDirty();
            if(selectedSegmentNode != null) {
                updatePropertiesSelectionPanel(selectedSegmentNode);
            }
        }

        // Checked on every tick, so a reloaded topology rebuilds the panel within about half a
        // second.
        try {
            verifyTopology();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (guiDirty.getAndSet(false)) {
            updatePropertiesSelectionPanel(selectedSegmentNode);
        }
        // Once the initial synchronization has been handled this tick ends here; before that, each
        // tick asks the environment whether it has finished.
        if (initialSynchCompleted) {
            return;
        }
        if (environment.isInitialSynchCompleted()) {
            handleCompletionOfInitialSynch();
        }
    });

    /**
     * The time zone is not stored; the panel is only repainted.
     */
    @Override
    public void setTimeZone(TimeZone timeZone) {
        repaint();
    }

    /**
     * Opens a dialog for the selected node's workflow, starting from the activities already set to
     * debug logging, and stores the new selection for the next run.
     */
    private final ActionListener debugShowSelectDebugModuleInstancesDialog = event -> {
        final SegmentNode selectedSegmentNode = environment.getSegmentSelection().getSelectedSegment();
        if (selectedSegmentNode == null) {
            return;
        }
        try {
            WorkflowDialog workflowDialog = new WorkflowDialog(
                    WindowUtils.getParentFrame(this), "Select debug modules instances", environment.getDataStore(),
                    regionConfig, selectedSegmentNode.getProperties(), selectedSegmentNode.getWorkflowDescriptor(),
                    selectedSegmentNode.getModuleInstanceDescriptors(),
                    environment.getSegmentSelection().getWorkflowPluginActivitiesWithDebugLogLevel(), false);
            workflowDialog.setVisible(true);
            environment.getSegmentSelection().setWorkflowPluginActivitiesWithDebugLogLevel(workflowDialog.getSelection());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    };

    /**
     * Lets the user pick module activities and opens each one's config file with the desktop's
     * default application. Activities without a config file or file are skipped, and an
     * IOException on one file is logged without stopping the others.
     */
    private final ActionListener debugShowOpenModuleConfigFileDialog = event -> {
        final SegmentNode selectedSegmentNode = environment.getSegmentSelection().getSelectedSegment();
        if (selectedSegmentNode == null) {
            return;
        }
        try {
            WorkflowDialog workflowDialog = new WorkflowDialog(
                    WindowUtils.getParentFrame(this), "Open module config files", environment.getDataStore(),
                    regionConfig, selectedSegmentNode.getProperties(), selectedSegmentNode.getWorkflowDescriptor(),
                    selectedSegmentNode.getModuleInstanceDescriptors(),
                    WorkflowPluginActivity.clasz.emptyArray(), false);
            workflowDialog.setVisible(true);
            final WorkflowPluginActivity[] selection = workflowDialog.getSelection();
            if (selection == null) {
                return;
            }
            final Desktop d = Desktop.getDesktop();
            for (WorkflowPluginActivity workflowPluginActivity : selection) {
                ConfigFile configFile = workflowPluginActivity.getModuleConfigFile();
                if (configFile == null) {
                    continue;
                }
                File file = configFile.getFile();
                if (file != null) {
                    try {
                        d.open(file);
                    } catch (IOException e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    };
}
