/*
 * Shows the region topology as a Swing tree, lets the user pick one segment node and edit that
 * node's run properties, and starts local, server, rerun and secondary-workflow runs through the
 * environment's segment selection and its segment runner. run() builds the tree, the properties
 * panel and one of two toolbars, then registers listeners on the data store's run descriptors and
 * on the local task dispatcher; dispose() stops the timer and removes those listeners, and
 * verifyTopology() chains the two to rebuild. A 500 ms Swing timer polls system time, pause state,
 * topology identity, a dirty flag and initial synchronization. Rebuilding the properties panel
 * raises disableEvents so that programmatic component updates are not written back into the
 * segment selection. The fields selectedSegmentNode, whatIfSelection, currentTimeZero, nextNodes
 * and overRullingTimeZero are shared between the tree, the panel builders and the task listeners.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;
import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.Icon;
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
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.IfdImportStatusController;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.explorer.WhatIfSelection;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.WhatIfSelectionConsumer;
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
import nl.ixvodex.fews.system.data.config.region.Node;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.StatusIcons;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplates;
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
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconTreeCellRenderer;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FixedTreeCellRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.KeyboardUtils;
import nl.ixvodex.util.swing.SpringUtilities;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class SegmentSelectionDialog
    extends JPanel
    implements FewsExplorerPlugin, SegmentSelectionConsumer, FewsExplorerSelectionConsumer, TimeZoneConsumer, WhatIfSelectionConsumer {
    /**
     * Loaded lazily by getLanguage(). The static label builders read this field directly, so they
     * depend on getLanguage() having run first; run() calls it through addAdvancedOptionButton()
     * before updatePropertiesSelectionPanel() builds any panel.
     */
    private static Messages messages = null;
    /**
     * Message bundle of the manual forecast dialog's package, used only for the scheduled or batch
     * forecast caption in addScheduleForecastLabel().
     */
    private static final Messages manualForecastMessages = Messages.initLanguage(ManualForecastDialog.class.getPackage().getName(), "messages");

    /**
     * Toolbar buttons get this size as minimum, preferred and maximum in initButton(), so every
     * toolbar button is the same scaled square.
     */
    private Dimension buttonDimension = new Dimension(SwingUtils.scale(30), SwingUtils.scale(30));
    private static final Logger log = LogManager.getLogger();

    /**
     * Set to true as the last step of run() and back to false by dispose(); the run action and the
     * started-run listener assert it.
     */
    private boolean alive = false;
    private TopologyTree topologyTree = null;
    /**
     * Time zero of the node currently shown in the properties panel, recomputed by each
     * updatePropertiesSelectionPanel(); Long.MIN_VALUE until the first rebuild.
     */
    private long currentTimeZero = Long.MIN_VALUE;
    /**
     * System time at the last reload triggered by the timer; the timer compares it with the
     * environment's system time to detect a change.
     */
    private long lastLoadedTimeZero = Long.MIN_VALUE;
    /**
     * Pause state seen on the last timer tick; a change re-evaluates the run buttons because the
     * server run button depends on it.
     */
    private boolean lastSystemTimePaused = false;
    private JPopupMenuPlus debugPopupMenu = null;
    /**
     * Starts as the NONE sentinel rather than null and is replaced on tree selection, setSegment()
     * or setWhatIfSelection().
     */
    private SegmentNode selectedSegmentNode = SegmentNode.NONE;
    private WhatIfSelection whatIfSelection = WhatIfSelection.NONE;

    private JPanel propertiesSelectionPanel = null;
    private JButton advancedButton = null;
    private JButton rerunButton = null;
    private JButton runAllButton = null;
    private JButton runAtServerButton = null;
    private JLabel timeZeroLabel = null;
    private Topology topology = null;
    private JButton saveLocalRunButton = null;
    private JToggleButton showThresholdIcons = null;
    private JToggleButton showModifierIcons = null;
    private JButton runSecondaryWorkflowButton = null;
    private JToggleButton startForecastButton = null;
    private Permissions permissions = null;
    private FewsEnvironment environment = null;
    private RegionConfig regionConfig = null;
    private TaskRunPropertiesDialog taskRunPropertiesDialog = null;
    /**
     * Set by the completed or terminated task listener and consumed by the timer with
     * getAndSet(false), so any number of events between two ticks causes a single panel rebuild.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);
    /**
     * Starts true so nothing is written back while the first panel is built;
     * updatePropertiesSelectionPanel() clears it at its end, and revertTime(),
     * refreshStateSelection() and the tree listener raise it around programmatic changes.
     */
    private boolean disableEvents = true;
    /**
     * Time zero forced onto downstream runs after a finished run of a workflow that sets system
     * time automatically; written by determineOverrulingTimeZero() and applied by
     * overruleTimeZero().
     */
    private long overRullingTimeZero = Long.MIN_VALUE;
    /**
     * Segment nodes whose next started run should receive overRullingTimeZero; overruleTimeZero()
     * replaces each matched node by its successors and removeJobsFromQueue() prunes nodes whose
     * jobs were dropped.
     */
    private ArrayList<SegmentNode> nextNodes = new ArrayList<SegmentNode>();
    private IfdIconLoader ifdIconLoader = null;
    private IfdThresholdIconLoader ifdThresholdIconLoader = null;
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
     * True once forecast mode has been enabled after synchronization, or from the start when the
     * environment has no synchronizer; until then the timer keeps checking and the forecast toggle
     * is ignored.
     */
    private boolean initialSynchCompleted = false;
    private JLabel customInfoLabel;
    private JTextField descriptionBox = null;
    private JCheckBox autoApproveCheckBox = null;

    /**
     * Shared by the run-at-server button and the shift F9 key binding. It refuses to start when
     * location selection is ticked and enabled but the explorer selection holds no locations.
     */
    private final ActionListener runAtServerAction = event -> {
        assert alive;
        if (allowLocationSelection != null && allowLocationSelection.isSelected() &&
            allowLocationSelection.isEnabled() && (selection == null || selection.getLocations() == Location.NONE)) {
            log.info("No locations selected run will not start");
            return;
        }
        // The rerun checkbox only exists after a selection-specific panel has been built, so a
        // missing checkbox counts as unticked.
        boolean rerunCompleted = rerunCompletedWorkflows != null && rerunCompletedWorkflows.isSelected();
        // A task type is passed only for a scheduled forecast; otherwise the runner receives null.
        TaskType type = null;
        if (taskRunPropertiesDialog.isScheduledForecastSelected()) {
            type = taskRunPropertiesDialog.createTaskTypeForScheduledRun(selectedSegmentNode.getWorkflowDescriptor());
        }
        // getSelectedLocations() returns null unless location selection is ticked, so an unticked
        // box runs without a location restriction.
        environment.getSegmentSelection().getSegmentRunner().runApprovedForecast(getSelectedLocations(), rerunCompleted, type);
        // Marks the tree icons for reloading so the node's run status is redrawn.
        ifdIconLoader.setIconsDirty();
    };

    /**
     * Attached to every new state component in addStateComponent(), so state and forecast length
     * edits in that component go straight to the segment selection.
     */
    private final TaskPropertiesComponentListener taskPropertiesListener = new TaskPropertiesComponentListener() {

        @Override
        public void setStateSelection(StateSelection stateSelection) {
            // A new state selection changes how a run would start, so icons are marked dirty as
            // well.
            environment.getSegmentSelection().setStateSelection(stateSelection);
            ifdIconLoader.setIconsDirty();
        }

        @Override
        public void setForecastLength(long forecastLength) {
            // The length is stored for the node held in selectedSegmentNode when the edit happens.
            environment.getSegmentSelection().setSelectedForecastLength(selectedSegmentNode, forecastLength);
        }
    };

    /**
     * Runs every 500 ms on the Swing event thread. Each tick re-evaluates buttons on a pause
     * change, reloads on a time zero change, rebuilds after topology change, consumes guiDirty,
     * and finally checks whether initial synchronization has finished.
     */
    private final Timer updateUiTimer = new Timer(500,
        event -> {
            // The server run button is disabled while system time is paused, so a pause change
            // must refresh the button states.
            if (lastSystemTimePaused != environment.isSystemTimePaused()) {
                lastSystemTimePaused = environment.isSystemTimePaused();
                enableRunButtons(selectedSegmentNode, whatIfSelection);
            }

            // With a cardinal time step the reload only happens when the step before system time
            // moves. Example: step one hour, currentTimeZero 12:00, system time 12:10 to 12:40
            // keeps 12:00, so nothing reloads; at 13:10 the step becomes 13:00 and the panel is
            // rebuilt. lastLoadedTimeZero is not updated when no reload happens, so the check
            // repeats on each tick.
            boolean timeZeroChanged = lastLoadedTimeZero != environment.getSystemTime();
            if (timeZeroChanged && selectedSegmentNode.getWorkflowDescriptor().getCardinalTimeStep() != null) {
                timeZeroChanged = (currentTimeZero != selectedSegmentNode.getWorkflowDescriptor().getCardinalTimeStep().previousTime(environment.getSystemTime()));
            }
            if (timeZeroChanged) {
                lastLoadedTimeZero = environment.getSystemTime();
                // Only asked for the OC client type when temporary IFD runs exist and system time
                // is not adjusted automatically; a confirmed delete removes all temporary IFD
                // runs.
                if (environment.getClientType() == ClientType.OC && environment.getDataStore().getRuns().getTaskRunDescriptors().anyMatch(TaskRunDescriptor::isTemporaryIfdRun)
                    && !environment.isAdjustSystemTimeAutomatically()) {
                    if (JOptionPane.showConfirmDialog(WindowUtils.findTopWindow(), "The system time is changed, but you still have local runs available. Do you want to delete these local runs?", "", JOptionPane.OK_OPTION) == JOptionPane.OK_OPTION) {
                        try {
                            Runs runs = environment.getDataStore().getRuns();
                            runs.deleteTemporaryRuns(runs.getTaskRunDescriptors().getTemporaryIfdRuns());
                        } catch (DataStoreException e) {
                            // Data store failures are rethrown unchecked from the timer callback.
                            throw new RuntimeException(e);
                        }
                    }
                }
                // A new time zero changes which runs are current, so icons and the properties
                // panel are refreshed.
                ifdIconLoader.setIconsDirty();
                if (selectedSegmentNode != null) {
                    updatePropertiesSelectionPanel(selectedSegmentNode);
                }
            }

            // Compares the config's topology object with the cached one and rebuilds the whole
            // panel when they differ.
            try {
                verifyTopology();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Rebuild requested by the completed or terminated task listener; getAndSet clears the
            // request in the same step.
            if (guiDirty.getAndSet(false)){
                updatePropertiesSelectionPanel(selectedSegmentNode);
            }
            // After initial synchronization is handled once, the tick ends here.
            if (initialSynchCompleted){
                return;
            }
            if (environment.isInitialSynchCompleted()){
                handleCompletionOfInitialSynch();
            }
        });

    /**
     * Termination reported by the local dispatcher only changes run status, so icons are marked
     * dirty and nothing else.
     */
    private void taskTerminatedListener(TaskRunDescriptor taskRunDescriptor) {
        ifdIconLoader.setIconsDirty();
    }

    /**
     * Runs of workflows that are not in the region config, or that match no segment node, are
     * ignored. For matched nodes the queued mark is cleared, the overruling time zero is applied,
     * and icons are marked dirty.
     */
    private void taskRunStartedListener(TaskRun taskRun) {
        assert alive;
        if (regionConfig.getWorkflowDescriptors().get(taskRun.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId()) == null) {
            return;
        }
        TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
        ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
        if (segmentNodesFromTaskRunDescriptor == null) {
            return;
        }
        for (SegmentNode segmentNode : segmentNodesFromTaskRunDescriptor) {
            // Long.MIN_VALUE clears the time at which the node's run was put into the queue, since
            // the run has now started.
            segmentNode.setRunAddedToQueueTime(Long.MIN_VALUE);
        }
        overruleTimeZero(taskRun, taskRunDescriptor, segmentNodesFromTaskRunDescriptor);
        ifdIconLoader.setIconsDirty();
    }

    // Runs of queued downstream nodes get the overruling time zero; their successors are queued for the same treatment.
    private void overruleTimeZero(TaskRun taskRun, TaskRunDescriptor taskRunDescriptor, ArrayList<SegmentNode> segmentNodes) {
        // An empty list means no chain of downstream runs is waiting for an overruling time zero.
        if (nextNodes.isEmpty()) {
            return;
        }
        // Every matched node gets the started run's descriptor. Example: A finishes with nextNodes
        // [B]; when B starts its time zero is overruled and nextNodes becomes B's next nodes, say
        // [C]; C is treated the same way when it starts, until a node has no successors.
        for (int i = 0; i < segmentNodes.size(); i++) {
            SegmentNode segmentNode = segmentNodes.get(i);
            segmentNode.setTaskRunDescriptor(taskRunDescriptor);
            if (nextNodes.contains(segmentNode)) {
                // Changes the time zero of the run that is starting, before it executes.
                taskRun.getTaskRunDescriptor().getRunTime().setTime0(overRullingTimeZero);
                nextNodes.remove(segmentNode);
                nextNodes.addAll(segmentNode.getNextNodes());
            }
        }
    }

    /**
     * Deleted runs leave nodes pointing at stale descriptors, so each affected node reloads its
     * descriptor from the data store and the tree is repainted.
     */
    private void tasksDeletedListener(TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId()) == null) {
                continue;
            }
            ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
            if (segmentNodesFromTaskRunDescriptor == null) {
                continue;
            }
            for (SegmentNode segmentNode : segmentNodesFromTaskRunDescriptor) {
                segmentNode.reloadTaskRunDescriptor(true);
            }
        }
        repaint();
    }

    /**
     * Gives each node the new descriptor; marking icons dirty only sets a flag, so repeating it
     * per node costs nothing extra.
     */
    private void reloadIcons(TaskRunDescriptor taskRunDescriptor, ArrayList<SegmentNode> segmentNodes) {
        for (SegmentNode segmentNode : segmentNodes) {
            segmentNode.setTaskRunDescriptor(taskRunDescriptor);
            ifdIconLoader.setIconsDirty();
        }
    }

    /**
     * Shared by the pending and running events: clears the queued mark and shows the new status
     * through the node icons.
     */
    private void taskPendingOrRunningListener(TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
            if (segmentNodesFromTaskRunDescriptor == null) {
                continue;
            }
            segmentNodesFromTaskRunDescriptor.forEach(segmentNode -> segmentNode.setRunAddedToQueueTime(Long.MIN_VALUE));
            reloadIcons(taskRunDescriptor, segmentNodesFromTaskRunDescriptor);
        }
    }

    /**
     * Stored for getSelectedLocations() and for the location check in the server run action.
     */
    @Override
    public void setFewsExplorerSelection(FewsExplorerSelection selection) {
        this.selection = selection;
    }

    /**
     * Called once by the timer. It turns forecast mode on and switches the toggle to the edit
     * icon; the run buttons are re-evaluated only when the segment selection already has a
     * selected segment.
     */
    private void handleCompletionOfInitialSynch() {
        initialSynchCompleted = true;
        SegmentSelection segmentSelection = environment.getSegmentSelection();
        segmentSelection.enableForecastMode(true);
        log.info("Initial synchronization completed. You can now make modifications");
        startForecastButton.setToolTipText(getLanguage().getString("viewmode"));
        startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "edit_mode.png"));
        if (segmentSelection.getSelectedSegment() != null) {
            enableRunButtons(segmentSelection.getSelectedSegment(), segmentSelection.getWhatIfSelection());
        }
    }

    /**
     * For each finished run the segment selection is told first; then every matched node clears
     * its queued mark, drops queued downstream jobs after a failed run and deletes local runs
     * after a matching server run; icons reload last. Run buttons are re-evaluated once after all
     * descriptors are handled.
     */
    private void handleTaskRunFinishedEvent(TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            environment.getSegmentSelection().setTaskRunFinished(taskRunDescriptor);
            ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
            if (segmentNodesFromTaskRunDescriptor == null) {
                continue;
            }
            for (SegmentNode segmentNode : segmentNodesFromTaskRunDescriptor) {
                segmentNode.setRunAddedToQueueTime(Long.MIN_VALUE);
                removeJobsFromQueueAfterFailedLocalRun(taskRunDescriptor, segmentNode);
                deleteLocalRunsAfterSuccessfulServerRun(taskRunDescriptor, segmentNode);
            }
            reloadIcons(taskRunDescriptor, segmentNodesFromTaskRunDescriptor);
        }
        enableRunButtons(selectedSegmentNode, whatIfSelection);
    }

    /**
     * Acts only on a run that completed without full success. Downstream nodes that have a
     * workflow, excluding the node itself, reload their descriptors, and their queued jobs are
     * removed from the local dispatcher.
     */
    private void removeJobsFromQueueAfterFailedLocalRun(TaskRunDescriptor taskRunDescriptor, SegmentNode segmentNode) {
        if (!taskRunDescriptor.getStatus().isCompleted() || taskRunDescriptor.getStatus().isFullySuccessful()) {
            return;
        }
        ArrayList<SegmentNode> downstreamNodes = segmentNode.getAllDownstreamNodes();
        ArrayList<WorkflowDescriptor> workflowDescriptorsToRemove = new ArrayList<>();
        for (SegmentNode downstreamNode : downstreamNodes) {
            if (downstreamNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE && !downstreamNode.equals(segmentNode)) {
                workflowDescriptorsToRemove.add(downstreamNode.getWorkflowDescriptor());
                downstreamNode.reloadTaskRunDescriptor(true);
            }
        }
        removeJobsFromQueue(workflowDescriptorsToRemove);
    }

    /**
     * Acts only when the run completed and its task descriptor matches the node's own. Workflow
     * ids of the node and its direct children that run locally or show the approved-forecast
     * button are collected in a set, so a repeated id is deleted once.
     */
    private void deleteLocalRunsAfterSuccessfulServerRun(TaskRunDescriptor taskRunDescriptor, SegmentNode segmentNode) {
        if (segmentNode.getTaskDescriptor() == null || !taskRunDescriptor.getStatus().isCompleted()
            || !segmentNode.getTaskDescriptor().fastEquals(taskRunDescriptor.getTaskDescriptor())) {
            return;
        }
        Set<String> workflowIds = new HashSet<>();
        if (segmentNode.isRunLocal() || segmentNode.getNode().isShowRunApprovedForecastButton()) {
            workflowIds.add(segmentNode.getWorkflowDescriptor().getId());
        }
        for (SegmentNode child : segmentNode.getChildNodes()) {
            if (child.getWorkflowDescriptor() != WorkflowDescriptor.NONE
                && (child.isRunLocal() || child.getNode().isShowRunApprovedForecastButton())) {
                workflowIds.add(child.getWorkflowDescriptor().getId());
            }
        }
        try {
            Runs runs = environment.getDataStore().getRuns();
            TaskRunDescriptorSelection temporaryIfdRuns = runs.getTaskRunDescriptors().getTemporaryIfdRuns(workflowIds);
            // Nothing to delete, so the reloads below are skipped as well.
            if (temporaryIfdRuns == TaskRunDescriptorSelection.NONE) {
                return;
            }
            runs.deleteTemporaryRuns(temporaryIfdRuns);
            // Only nodes whose runs may have been deleted reload; every direct child reloads
            // regardless of its workflow.
            if (segmentNode.isRunLocal() || segmentNode.getNode().isShowRunApprovedForecastButton()) {
                segmentNode.reloadTaskRunDescriptor(true);
            }
            for (SegmentNode child : segmentNode.getChildNodes()) {
                child.reloadTaskRunDescriptor(true);
            }
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when location selection is missing or unticked, or when no explorer selection
     * has been received.
     */
    Locations getSelectedLocations() {
        if (allowLocationSelection == null || !allowLocationSelection.isSelected()) {
            return null;
        }
        if (selection == null) {
            return null;
        }
        return selection.getLocations();
    }

    /**
     * Walks the dispatcher's queue with its iterator so matching runs can be removed during the
     * walk. Runs whose workflow is not in the region config are kept.
     */
    private void removeJobsFromQueue(ArrayList<WorkflowDescriptor> workflowDescriptorsToRemove) {
        BlockingQueue<?> queue = environment.getLocalTaskDispatcher().getQueue();
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        Iterator<?> iterator = queue.iterator();
        while (iterator.hasNext()) {
            TaskRun taskRun = (TaskRun) iterator.next();
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRun.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId());
            if (workflowDescriptor == null || !workflowDescriptorsToRemove.contains(workflowDescriptor)) {
                continue;
            }
            iterator.remove();
            // Iterates backwards so that removing an entry does not shift entries still to be
            // checked; nodes of a removed workflow would otherwise receive an overruling time zero
            // for a run that never starts.
            for (int i = nextNodes.size() - 1; i >= 0; i--) {
                if (nextNodes.get(i).getWorkflowDescriptor() == workflowDescriptor) {
                    nextNodes.remove(i);
                }
            }
        }
    }

    /**
     * The dirty flag defers the panel rebuild to the next timer tick instead of doing it inside
     * the event.
     */
    private void taskRunCompletedOrTerminatedListener(TaskRunDescriptor[] taskRunDescriptors) {
        handleTaskRunFinishedEvent(taskRunDescriptors);
        guiDirty.set(true);
    }

    /**
     * Called when the local dispatcher reports a finished run. Only workflows configured to set
     * system time automatically set a new overruling time zero; nextNodes is replaced only when
     * the run maps to exactly one segment node, otherwise the previous chain stays.
     */
    private void determineOverrulingTimeZero(TaskRunDescriptor taskRunDescriptor) {
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        if (workflowDescriptor == null) {
            return;
        }
        if (!workflowDescriptor.isAutoSetSystemTime()) {
            return;
        }
        overRullingTimeZero = getNewTimeZero(taskRunDescriptor);
        ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
        assert segmentNodesFromTaskRunDescriptor != null;
        if (segmentNodesFromTaskRunDescriptor.size() == 1) {
            nextNodes = segmentNodesFromTaskRunDescriptor.get(0).getNextNodes();
        }
    }

    // Start of the period written by the run, moved to the next valid time step when needed.
    private long getNewTimeZero(TaskRunDescriptor taskRunDescriptor) {
        // Stays Long.MIN_VALUE when the run wrote nothing or its written period is NEVER. Example:
        // environment step 15 minutes and a written period starting at 10:07 gives 10:15 through
        // nextTime.
        long newTimeZero = Long.MIN_VALUE;
        try {
            Period writtenPeriod = environment.getDataStore().getRuns().getTimeSeriesBlobs().getWrittenPeriod(taskRunDescriptor.getSystemActivityDescriptor());
            if (writtenPeriod != null && !writtenPeriod.equals(Period.NEVER)) {
                newTimeZero = writtenPeriod.getStartTime();
                if (!environment.getSimpleEquidistantTimeStep().isValidTime(newTimeZero)) {
                    newTimeZero = environment.getSimpleEquidistantTimeStep().nextTime(newTimeZero);
                }
            }
            return newTimeZero;
        } catch (Exception e) {
            // Any failure while reading the written period is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Caches the topology on first use; verifyTopology() replaces the cache when the config
     * changes.
     */
    Topology getTopology() {
        if (topology == null) {
            topology = regionConfig.getTopology();
        }
        return topology;
    }

    // Rebuilds the panel when the region config provides a new topology.
    private void verifyTopology() throws Exception {
        // Identity comparison: only a new topology object triggers the rebuild. dispose() removes
        // listeners and stops the timer, removeAll() clears the components, run() rebuilds and
        // re-registers, and the first level-0 node is then selected.
        Topology currentTopology = regionConfig.getTopology();
        if (topology == currentTopology) {
            return;
        }
        topology = currentTopology;
        dispose();
        removeAll();
        run(environment, null);
        environment.getSegmentSelection().setSelectedSegment(currentTopology.getNodesAtLevel(0).get(0), false);
    }

    /**
     * A node without a group decides by its own workflow; a grouped node shows the
     * selection-specific panel when any child of its group allows selection-specific calculation.
     */
    private static boolean showSelectionSpecificPanel(SegmentNode segmentNode) {
        SegmentNode groupNode = segmentNode.getGroupNode();
        if (groupNode == null) {
            return segmentNode.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed();
        } else {
            boolean selectionSpecificCalculationAllowed = false;
            for (SegmentNode child : groupNode.getChildNodes()) {
                if (child.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed()) {
                    selectionSpecificCalculationAllowed = true;
                }
            }
            return selectionSpecificCalculationAllowed;
        }
    }

    /**
     * Order matters: the checkboxes must exist before the start label, which is anchored below
     * allowPeriodicSelection, and the start chooser must exist before the end chooser, which
     * aligns with it. A node with a relative start time gets only the start row.
     */
    private JPanel createRelativePeriodPanel(SegmentNode segmentNode, boolean showSelectionSpecificCalculation) {
        SpringLayout layout = new SpringLayout();
        final JPanel panel = createEmptyRelativePeriodPanel(segmentNode, layout);

        if (showSelectionSpecificCalculation) {
            addSelectionSpecificCheckboxes(segmentNode, panel, layout);
        }
        JLabel startLabel = addStartTimeLabel(showSelectionSpecificCalculation, panel, layout);
        addStartTimeChooser(segmentNode, panel, layout, startLabel);

        if (segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE) {
           return  panel;
        }
        JLabel endLabel = addEndtimeLabel(panel, layout, startLabel);
        addEndTimeChooser(segmentNode, panel, layout, endLabel);
        return panel;
    }

    /**
     * Height 30 fits the single start row used with a relative start time, 60 fits start and end
     * rows; addSelectionSpecificCheckboxes() overrides this with 150.
     */
    private static JPanel createEmptyRelativePeriodPanel(SegmentNode segmentNode, SpringLayout layout) {
        JPanel panel = new JPanel();
        panel.setLayout(layout);
        panel.setPreferredSize(new Dimension(200, segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE ? 30 : 60));
        return panel;
    }

    /**
     * The spinner steps by the node's cardinal start time step, or 15 minutes when none is
     * configured. The chooser is disabled only when a periodic checkbox exists and is unticked.
     */
    private void addStartTimeChooser(final SegmentNode segmentNode, JPanel panel, SpringLayout absLayout, JLabel startLabel) {
        final StateSelection selectedState = environment.getSegmentSelection().getSelectedState(segmentNode);
        TimeStep module_startStepTime = segmentNode.getNode().getCardinalTimeStepStartTime();
        TimeStep startStepTime = module_startStepTime != null ? module_startStepTime : SimpleEquidistantTimeStep.FIFTEEN_MINUTES;

        startTimeSpinner = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(startStepTime), environment.getDateFormat());
        startTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), startTimeSpinner);
        startTimeChooser.setEnabled(allowPeriodicSelection == null || allowPeriodicSelection.isSelected());
        absLayout.putConstraint(SpringLayout.WEST, startTimeChooser, 5, SpringLayout.EAST, startLabel);
        absLayout.putConstraint(SpringLayout.EAST, startTimeChooser, -5, SpringLayout.EAST, panel);
        absLayout.putConstraint(SpringLayout.NORTH, startTimeChooser, 0, SpringLayout.NORTH, startLabel);
        panel.add(startTimeChooser);
        // A cold state selection starts at its cold state time; otherwise the start is
        // currentTimeZero minus the maximum length of a day step.
        if (selectedState instanceof ColdStateSelection) {
            long coldStateTime = selectedState.getColdStateTime(environment.getSystemTime());
            startTimeChooser.setDate(new Date(coldStateTime));
        } else {
            startTimeChooser.setDate(new Date(currentTimeZero - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()));
        }
        startTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
        // The listener is added after the initial date is set, so filling the chooser does not
        // save a run period.
        startTimeSpinner.addChangeListener(e -> saveRunPeriod(segmentNode));
    }

    /**
     * With checkboxes shown the label sits 5 px below the periodic checkbox, otherwise 5 px below
     * the panel top.
     */
    private JLabel addStartTimeLabel(boolean showSelectionSpecificCalculation, JPanel panel, SpringLayout absLayout) {
        JLabel startLabel = new JLabel(messages.getString("starttime"));
        absLayout.putConstraint(SpringLayout.WEST, startLabel, 5, SpringLayout.WEST, panel);
        if (showSelectionSpecificCalculation) {
            absLayout.putConstraint(SpringLayout.NORTH, startLabel, 5, SpringLayout.SOUTH, allowPeriodicSelection);
        } else {
            absLayout.putConstraint(SpringLayout.NORTH, startLabel, 5, SpringLayout.NORTH, panel);
        }
        panel.add(startLabel);
        return startLabel;
    }

    /**
     * Static, so it reads the messages field directly; getLanguage() must already have loaded it.
     */
    private static JLabel addEndtimeLabel(JPanel panel, SpringLayout absLayout, JLabel startLabel) {
        JLabel endLabel = new JLabel(messages.getString("endtime"));
        absLayout.putConstraint(SpringLayout.WEST, endLabel, 5, SpringLayout.WEST, panel);
        absLayout.putConstraint(SpringLayout.NORTH, endLabel, 10, SpringLayout.SOUTH, startLabel);
        panel.add(endLabel);
        return endLabel;
    }

    /**
     * Aligned to the start chooser's west edge, which must already exist. Without a stored end of
     * run the end defaults to the node's time zero plus ten day steps, for example T0 plus 10 ×
     * the day step in milliseconds.
     */
    private void addEndTimeChooser(final SegmentNode segmentNode, JPanel panel, SpringLayout absLayout, JLabel endLabel) {
        TimeStep module_endStepTime = segmentNode.getNode().getCardinalTimeStepForecastLength();
        TimeStep endStepTime = (module_endStepTime != null ? module_endStepTime : SimpleEquidistantTimeStep.FIFTEEN_MINUTES);

        endTimeSpinner = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(endStepTime), environment.getDateFormat());
        endTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), endTimeSpinner);
        endTimeChooser.setEnabled(allowPeriodicSelection == null || allowPeriodicSelection.isSelected());
        absLayout.putConstraint(SpringLayout.WEST, endTimeChooser, 0, SpringLayout.WEST, startTimeChooser);
        absLayout.putConstraint(SpringLayout.EAST, endTimeChooser, -5, SpringLayout.EAST, panel);
        absLayout.putConstraint(SpringLayout.NORTH, endTimeChooser, 0, SpringLayout.NORTH, endLabel);
        panel.add(endTimeChooser);
        long endOfRun = environment.getSegmentSelection().getEndOfRun(segmentNode);

        if (endOfRun == Long.MIN_VALUE) {
            endOfRun = environment.getSegmentSelection().getTimeZeroForNode(segmentNode) + SimpleEquidistantTimeStep.DAY.getStepMillis() * 10;
        }
        endTimeChooser.setDate(new Date(endOfRun));
        endTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
        endTimeSpinner.addChangeListener(e -> saveRunPeriod(segmentNode));
    }

    /**
     * The checkbox fields are recreated on every rebuild, so their previous ticks are read first
     * and copied onto the new boxes to survive the rebuild.
     */
    private void addSelectionSpecificCheckboxes(final SegmentNode segmentNode, JPanel panel, SpringLayout absLayout) {
        boolean allowLocationSelected = allowLocationSelection != null && allowLocationSelection.isSelected();
        boolean allowPeriodicSelected = allowPeriodicSelection != null && allowPeriodicSelection.isSelected();
        boolean rerunCompletedWorkflowsSelected = rerunCompletedWorkflows != null && rerunCompletedWorkflows.isSelected();

        panel.setPreferredSize(new Dimension(200, 150));
        allowLocationSelection = new JCheckBox(messages.getString("runforselectedlocations"));
        allowLocationSelection.setSelected(allowLocationSelected);

        rerunCompletedWorkflows = new JCheckBox(messages.getString("rerunCompletedWorkflows"));
        rerunCompletedWorkflows.setSelected(rerunCompletedWorkflowsSelected);

        allowPeriodicSelection = new JCheckBox(messages.getString("runforperiod"));
        allowPeriodicSelection.setSelected(allowPeriodicSelected);
        // Ticking enables both choosers and saves their current period; unticking disables them
        // and resets the node to its defaults.
        allowPeriodicSelection.addActionListener(e -> {
            boolean enable = allowPeriodicSelection.isSelected();
            startTimeChooser.setEnabled(enable);
            endTimeChooser.setEnabled(enable);
            if (enable) {
                saveRunPeriod(segmentNode);
            } else {
                clearRunPeriod(segmentNode);
            }
        });
        absLayout.putConstraint(SpringLayout.WEST, allowLocationSelection, 1, SpringLayout.WEST, panel);
        panel.add(allowLocationSelection);

        absLayout.putConstraint(SpringLayout.WEST, rerunCompletedWorkflows, 1, SpringLayout.WEST, panel);
        // Each checkbox's bottom edge sits 25 px below the previous one's bottom, stacking the
        // three boxes.
        absLayout.putConstraint(SpringLayout.SOUTH, rerunCompletedWorkflows, 25, SpringLayout.SOUTH, allowLocationSelection);
        panel.add(rerunCompletedWorkflows);

        absLayout.putConstraint(SpringLayout.WEST, allowPeriodicSelection, 1, SpringLayout.WEST, panel);
        absLayout.putConstraint(SpringLayout.SOUTH, allowPeriodicSelection, 25, SpringLayout.SOUTH, rerunCompletedWorkflows);
        panel.add(allowPeriodicSelection);
    }

    /**
     * Ignored while events are disabled. The start time is always stored as a cold state
     * selection; the end is stored only when the controlling node has no relative start time.
     */
    private void saveRunPeriod(SegmentNode segmentNode) {
        if (disableEvents) {
            return;
        }
        long startTime = startTimeSpinner.getDate().getTime();
        ColdStateSelection stateSelection = new ColdStateSelection(null, startTime, false);
        environment.getSegmentSelection().setStateSelection(stateSelection);
        if (segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getRelativeStartTime() != Long.MIN_VALUE) {
            return;
        }
        long endTime = endTimeSpinner.getDate().getTime();
        // With an initial forecast length cardinal step the end is stored as an absolute end time;
        // otherwise as a length from currentTimeZero. Example: time zero 12:00 and end 18:00 store
        // 21,600,000 ms.
        if (segmentNode.getNode().getInitialForecastLengthCardinalTimeStep() != null) {
            environment.getSegmentSelection().setSelectedEndTime(endTime, segmentNode);
        } else{
            environment.getSegmentSelection().setSelectedForecastLength(segmentNode, endTime - currentTimeZero);
        }
    }

    /**
     * Resets the node in the segment selection, then puts both choosers back to the same defaults
     * addStartTimeChooser() and addEndTimeChooser() use.
     */
    private void clearRunPeriod(SegmentNode segmentNode) {
        SegmentSelection segmentSelection = environment.getSegmentSelection();
        segmentSelection.resetSegmentNode(segmentNode);

        StateSelection selectedState = segmentSelection.getSelectedState(segmentNode);
        if (selectedState instanceof ColdStateSelection) {
            long coldStateTime = selectedState.getColdStateTime(environment.getSystemTime());
            startTimeChooser.setDate(new Date(coldStateTime));
        } else {
            startTimeChooser.setDate(new Date(currentTimeZero - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()));
        }

        long endOfRun = segmentSelection.getEndOfRun(segmentNode);
        if (endOfRun == Long.MIN_VALUE) {
            endOfRun = environment.getSegmentSelection().getTimeZeroForNode(segmentNode) + SimpleEquidistantTimeStep.DAY.getStepMillis() * 10;
        }
        endTimeChooser.setDate(new Date(endOfRun));
    }

    /**
     * Walks up the group chain until a node configures the setting; returns false when no node in
     * the chain configures it.
     */
    private static boolean disableAdvancedButtonDefined(SegmentNode segmentNode) {
        Node node = segmentNode.getNode();
        if (node.isDisableAdvancedButtonDefinedInConfiguration()) {
            return node.isDisableAdvancedButton();
        }
        if (segmentNode.getGroupNode() != null && segmentNode.getGroupNode() != SegmentNode.NONE) {
            return disableAdvancedButtonDefined(segmentNode.getGroupNode());
        }
        return false;
    }

    /**
     * Rebuilds the properties panel for one node with events disabled, after computing the node's
     * time zero and initializing it in the segment selection. One of three layouts is chosen:
     * selection-specific period panel plus advanced button, relative period panel alone, or state
     * component, default panel and advanced button.
     */
    void updatePropertiesSelectionPanel(SegmentNode segmentNode) {
        disableEvents = true;
        currentTimeZero = InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode, environment.getSystemTime());
        environment.getSegmentSelection().initSegmentNode(segmentNode, currentTimeZero);
        advancedButton.setEnabled(SegmentNode.NONE != segmentNode &&
            !disableAdvancedButtonDefined(segmentNode));
        propertiesSelectionPanel.removeAll();
        // Cleared so a modifier change cannot update a label that is no longer shown;
        // addOptionalCustomInfoLabel() sets it again when the new panel has one.
        customInfoLabel = null;
        // Scheduling needs a workflow that allows it, on a non-leaf node or on a leaf that shows
        // the approved-forecast button.
        boolean scheduledForecastAllowed = (!segmentNode.isLeaf() || segmentNode.getNode().isShowRunApprovedForecastButton())
            && segmentNode.getWorkflowDescriptor().isSchedulingAllowed();
        taskRunPropertiesDialog.setWorkflowDescriptor(segmentNode.getWorkflowDescriptor(), scheduledForecastAllowed);
        int rowcount;
        boolean selectionSpecificPanelVisible = showSelectionSpecificPanel(segmentNode);
        boolean relativeStartTimeSet = segmentNode.getNode().getRelativePeriod() != null || segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE;
        if (selectionSpecificPanelVisible) {
            JPanel panel = createRelativePeriodPanel(segmentNode, true);
            propertiesSelectionPanel.add(panel);
            propertiesSelectionPanel.add(advancedButton);
            rowcount = 2;
        } else {
            if (relativeStartTimeSet) {
                JPanel panel = createRelativePeriodPanel(segmentNode, false);
                propertiesSelectionPanel.add(panel);
                rowcount = 1;
            } else {
                JPanel panel = createDefaultSelectionPanel(segmentNode);
                propertiesSelectionPanel.add(panel);
                propertiesSelectionPanel.add(advancedButton);
                rowcount = 3;
            }
        }
        // rowcount must equal the number of children added, since the grid has one column; the
        // default layout has three because addStateComponent() inserts the state component at
        // index 0.
        SpringUtilities.makeCompactGrid(propertiesSelectionPanel, rowcount, 1, 3, 3, 3, 3);
        // Re-lays out and repaints the panel after its children were replaced.
        propertiesSelectionPanel.updateUI();
        disableEvents = false;
    }

    /**
     * Reuses the single label created in run() and only changes its text to the formatted
     * currentTimeZero.
     */
    private JLabel createTimeZeroLabel() {
        Date date = new Date(currentTimeZero);
        timeZeroLabel.setText(environment.getDateFormat().format(date));
        return timeZeroLabel;
    }

    /**
     * The state component is added to propertiesSelectionPanel, not to this panel. In scheduled
     * mode the schedule, interval and shift rows replace the time zero row; the forecast length
     * row and optional rows follow in both modes.
     */
    private JPanel createDefaultSelectionPanel(SegmentNode segmentNode) {
        JPanel panel = new JPanel();
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);
        addStateComponent(segmentNode, environment.getDateFormat());

        JLabel timeZeroCaption = new JLabel(getLanguage().getString("timezero") + ": ");
        JLabel forecastLengthCaption = new JLabel(getLanguage().getString("forecastlength") + ": ");
        JLabel scheduleForecastLabel = null;
        JLabel shiftTimeZeroLabel = null;

        if (taskRunPropertiesDialog.isScheduledForecastSelected()) {
            scheduleForecastLabel = addScheduleForecastLabel(panel, layout);
            JLabel label = addIntervalLabelScheduledForecast(panel, layout, scheduleForecastLabel);
            shiftTimeZeroLabel = addShiftT0Label(panel, layout, scheduleForecastLabel, label);
            addScheduledForecastLabel(panel, layout, scheduleForecastLabel);
            JLabel intervalLabel = addScheduledForecastIntervalInfoLabel(panel, layout, scheduleForecastLabel);
            addScheduledForeastIntervalInfoLabel(panel, layout, scheduleForecastLabel, intervalLabel);
        } else {
            addTimeZeroComponents(segmentNode, panel, layout, timeZeroCaption, forecastLengthCaption);
        }

        addForecastLengthChooser(segmentNode, panel, layout, timeZeroCaption, forecastLengthCaption,
            scheduleForecastLabel, shiftTimeZeroLabel);
        addOptionalComponents(segmentNode, panel, layout, forecastLengthCaption);

        setPreferredSizeDefaultPanel(panel, segmentNode);
        return panel;
    }

    /**
     * Third row of the scheduled layout: the shift time zero message sits right of the schedule
     * caption and below the interval message.
     */
    private void addScheduledForeastIntervalInfoLabel(JPanel panel, SpringLayout layout, JLabel scheduleForecastLabel, JLabel scheduledForecastIntervalMessage) {
        JLabel scheduledForecastIntervalInfo = new JLabel(taskRunPropertiesDialog.getScheduledForecastShiftTimeZeroMessage());
        layout.putConstraint(SpringLayout.WEST, scheduledForecastIntervalInfo, 5, SpringLayout.EAST, scheduleForecastLabel);
        layout.putConstraint(SpringLayout.NORTH, scheduledForecastIntervalInfo, 5, SpringLayout.SOUTH, scheduledForecastIntervalMessage);
        panel.add(scheduledForecastIntervalInfo);
    }

    /**
     * Second row: the interval message sits right of, and 5 px below, the label passed in, which
     * the caller gives as the schedule caption.
     */
    private JLabel addScheduledForecastIntervalInfoLabel(JPanel panel, SpringLayout layout, JLabel shiftTimeZeroLabel) {
        JLabel scheduledForecastIntervalMessage = new JLabel(taskRunPropertiesDialog.getScheduledForecastIntervalMessage());
        layout.putConstraint(SpringLayout.WEST, scheduledForecastIntervalMessage, 5, SpringLayout.EAST, shiftTimeZeroLabel);
        layout.putConstraint(SpringLayout.NORTH, scheduledForecastIntervalMessage, 5, SpringLayout.SOUTH, shiftTimeZeroLabel);
        panel.add(scheduledForecastIntervalMessage);
        return scheduledForecastIntervalMessage;
    }

    /**
     * First row: the schedule message shares its top with the schedule caption.
     */
    private void addScheduledForecastLabel(JPanel panel, SpringLayout layout, JLabel scheduleForecastLabel) {
        JLabel scheduledForecastLabel = new JLabel(taskRunPropertiesDialog.getScheduleForecastMessage());
        layout.putConstraint(SpringLayout.WEST, scheduledForecastLabel, 5, SpringLayout.EAST, scheduleForecastLabel);
        layout.putConstraint(SpringLayout.NORTH, scheduledForecastLabel, 0, SpringLayout.NORTH, scheduleForecastLabel);
        panel.add(scheduledForecastLabel);
    }

    /**
     * Right-aligned with the schedule caption so the captions form one column.
     */
    private static JLabel addShiftT0Label(JPanel panel, SpringLayout layout, JLabel scheduleForecastLabel, JLabel startLabel) {
        JLabel shiftTimeZeroLabel = new JLabel("shift T0: ");
        layout.putConstraint(SpringLayout.EAST, shiftTimeZeroLabel, 0, SpringLayout.EAST, scheduleForecastLabel);
        layout.putConstraint(SpringLayout.NORTH, shiftTimeZeroLabel, 5, SpringLayout.SOUTH, startLabel);
        panel.add(shiftTimeZeroLabel);
        return shiftTimeZeroLabel;
    }

    private static JLabel addIntervalLabelScheduledForecast(JPanel panel, SpringLayout layout, JLabel scheduleForecastLabel) {
        JLabel scheduledForecastIntervalLabel = new JLabel("interval: ");
        layout.putConstraint(SpringLayout.EAST, scheduledForecastIntervalLabel, 0, SpringLayout.EAST, scheduleForecastLabel);
        layout.putConstraint(SpringLayout.NORTH, scheduledForecastIntervalLabel, 5, SpringLayout.SOUTH, scheduleForecastLabel);
        panel.add(scheduledForecastIntervalLabel);
        return scheduledForecastIntervalLabel;
    }

    /**
     * Sessions of type SO show the batch forecast caption, all others the scheduled forecast
     * caption.
     */
    private JLabel addScheduleForecastLabel(JPanel panel, SpringLayout layout) {
        String scheduledForecastText = environment.getSession().getType() == SystemActivityType.SO ?
                manualForecastMessages.getString("ManualForecastDialog.BatchForecast") :
                manualForecastMessages.getString("ManualForecastDialog.Scheduledforecast");
        JLabel scheduleForecastLabel = new JLabel(scheduledForecastText + ": ");
        layout.putConstraint(SpringLayout.WEST, scheduleForecastLabel, 0, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, scheduleForecastLabel, 5, SpringLayout.NORTH, panel);
        panel.add(scheduleForecastLabel);
        return scheduleForecastLabel;
    }

    /**
     * A new state component is made on every rebuild and gets the shared listener; index 0 puts it
     * above the default panel.
     */
    private void addStateComponent(SegmentNode segmentNode, SimpleDateFormat dateFormat) {
        stateComponent = getStateComponent(segmentNode, dateFormat);
        stateComponent.addTaskPropertiesComponentListener(taskPropertiesListener);
        propertiesSelectionPanel.add(stateComponent, 0);
    }

    private void addTimeZeroComponents(SegmentNode segmentNode, JPanel panel, SpringLayout layout, JLabel
        timeZeroCaption, JLabel forecastLengthCaption) {
        addTimeZeroLabelToDefaultPanel(panel, layout, timeZeroCaption, forecastLengthCaption);
        JComponent timeZeroComponent = createTimeZeroComponent(segmentNode);
        addTimeZeroChooserToDefaultPanel(panel, layout, timeZeroCaption, timeZeroComponent);
    }

    /**
     * Rows are chained: the custom info label goes below the forecast length caption, the
     * description row below that, and the auto-approve row below the last row added; absent rows
     * leave the chain unchanged.
     */
    private void addOptionalComponents(SegmentNode segmentNode, JPanel panel, SpringLayout layout, JLabel
        forecastLengthCaption) {
        Component infoLabel = addOptionalCustomInfoLabel(segmentNode, panel, layout, forecastLengthCaption);
        Component lastComponent = addWorkflowDescriptionBox(segmentNode, panel, layout, infoLabel);

        // Auto-approve is offered only when the node enables it and has a workflow.
        if (segmentNode.isEnableAutoApproveCheckBox() && segmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE){
            boolean selected = environment.getSegmentSelection().isAutoApproveEnabled(segmentNode);

            JLabel autoApproveLabel = new JLabel(getLanguage().getString("autoApproveCheckBoxLabel"));
            layout.putConstraint(SpringLayout.EAST, autoApproveLabel, 0, SpringLayout.EAST, lastComponent);
            layout.putConstraint(SpringLayout.NORTH, autoApproveLabel, 5, SpringLayout.SOUTH, lastComponent);
            panel.add(autoApproveLabel);

            autoApproveCheckBox = new JCheckBox();
            autoApproveCheckBox.setSelected(selected);
            // Every change event, not only a click, writes the tick state for the node this panel
            // was built for.
            autoApproveCheckBox.addChangeListener(e -> {
                environment.getSegmentSelection().setEnableAutoApprove(segmentNode, autoApproveCheckBox.isSelected());
            });

            layout.putConstraint(SpringLayout.WEST, autoApproveCheckBox, 5, SpringLayout.EAST, lastComponent);
            layout.putConstraint(SpringLayout.NORTH, autoApproveCheckBox, 5, SpringLayout.SOUTH, lastComponent);
            layout.putConstraint(SpringLayout.EAST, autoApproveCheckBox, -5, SpringLayout.EAST, panel);
            panel.add(autoApproveCheckBox);
        }
    }

    /**
     * The chooser field is always created, but shown only when the node has a stored end of run
     * and its controlling node uses the forecast length from the interactive forecast display;
     * otherwise a default text is shown.
     */
    private void addForecastLengthChooser(SegmentNode segmentNode, JPanel panel, SpringLayout layout, JLabel
        timeZeroCaption, JLabel forecastLengthCaption, JLabel scheduleForecastLabel, JLabel shiftTimeZeroLabel) {
        addForecastLengthLabelToDefaultPanel(panel, layout, timeZeroCaption, forecastLengthCaption,
            scheduleForecastLabel, shiftTimeZeroLabel);
        forecastTimeChooser = createForecastTimeChooserForDefaultPanel(segmentNode);
        boolean useForecastLengthFromInteractiveForecastDisplay = segmentNode
            .getForecastLengthNodeOrStateSelectionNode().getNode().isUseForecastLengthFromInteractiveForecastDisplay();
        long endOfRun = environment.getSegmentSelection().getEndOfRun(segmentNode);
        if (endOfRun != Long.MIN_VALUE && useForecastLengthFromInteractiveForecastDisplay) {
            forecastTimeChooser.setDate(new Date(endOfRun));
            addForecastTimeChooserToDefaultPanel(panel, layout, timeZeroCaption, forecastLengthCaption);
        } else{
            addLabelDefaultToDefaultPanel(panel, layout, timeZeroCaption, forecastLengthCaption);
        }
    }

    /**
     * Without a time zero selection node the time zero is read-only text. Otherwise the chooser
     * steps by the workflow's cardinal step, falling back to the environment step; its initial
     * date is written while events are disabled, so the listener does not store it back.
     */
    private JComponent createTimeZeroComponent(SegmentNode segmentNode) {
        JComponent timeZeroComponent;
        if (segmentNode.getTimeZeroSelectionNode() == SegmentNode.NONE) {
            timeZeroComponent = createTimeZeroLabel();
        } else {
            TimeStep timeZeroTimeStep = segmentNode.getWorkflowDescriptor().getCardinalTimeStep();
            if (timeZeroTimeStep == null){
                timeZeroTimeStep = environment.getSimpleEquidistantTimeStep();
            }
            timeZeroTimeChooser = createTimeZeroChooser(timeZeroTimeStep, environment.getDateFormat(), environment.getSegmentSelection(), segmentNode);
            timeZeroTimeChooser.setDate(new Date(environment.getSegmentSelection().getTimeZeroForNode(segmentNode)));
            timeZeroComponent = timeZeroTimeChooser;
        }
        return timeZeroComponent;
    }

    /**
     * The step comes from the node that controls forecast length or state selection, 15 minutes
     * when none is configured.
     */
    private JDateChooser createForecastTimeChooserForDefaultPanel(final SegmentNode segmentnode) {
        TimeStep module_forecastLengthStep = segmentnode.getForecastLengthNodeOrStateSelectionNode().getNode(). getCardinalTimeStepForecastLength();
        TimeStep forecastLengthStep =  ( module_forecastLengthStep != null ?
                                         segmentnode.getForecastLengthNodeOrStateSelectionNode().getNode().getCardinalTimeStepForecastLength() :
                                         SimpleEquidistantTimeStep.FIFTEEN_MINUTES);

        FewsSpinnerDateEditor editor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(forecastLengthStep), environment.getDateFormat());
        JDateChooser chooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), editor);
        chooser.addPropertyChangeListener(propertyChangeEvent -> forecastTimeChooserListener(segmentnode, propertyChangeEvent));
        return chooser;
    }

    /**
     * Ignored while events are disabled. In end time mode the end is stored on this node; in
     * length mode the length is stored on the controlling node. Either way a time before the
     * node's time zero is undone. Example: time zero 12:00 and 11:00 picked gives −1 h and
     * reverts; 18:00 stores 6 h.
     */
    private void forecastTimeChooserListener(final SegmentNode segmentnode, PropertyChangeEvent propertyChangeEvent) {
        if (disableEvents) {
            return;
        }
        long newValue = forecastTimeChooser.getDate().getTime();
        if (segmentnode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialForecastLengthCardinalTimeStep() != null) {
            if (newValue < environment.getSegmentSelection().getTimeZeroForNode(segmentnode)) {
                revertTime((Date) propertyChangeEvent.getOldValue());
                return;
            }
            environment.getSegmentSelection().setSelectedEndTime(newValue, segmentnode);
            ifdIconLoader.setIconsDirty();
        } else {
            long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode(segmentnode);
            long forecastLength = newValue - timeZeroForNode;
            if (forecastLength < 0) {
                revertTime((Date) propertyChangeEvent.getOldValue());
                return;
            }
            environment.getSegmentSelection().setSelectedForecastLength(segmentnode.getForecastLengthNodeOrStateSelectionNode(), forecastLength);
            ifdIconLoader.setIconsDirty();
        }
    }

    /**
     * Fills the width from the time zero caption to 5 px before the panel's right edge.
     */
    private static void addTimeZeroChooserToDefaultPanel(JPanel panel, SpringLayout layout, JLabel timeZeroCaption, JComponent timeZeroChooser) {
        layout.putConstraint(SpringLayout.WEST, timeZeroChooser, 5, SpringLayout.EAST, timeZeroCaption);
        layout.putConstraint(SpringLayout.NORTH, timeZeroChooser, 5, SpringLayout.NORTH, panel);
        layout.putConstraint(SpringLayout.EAST, timeZeroChooser, -5, SpringLayout.EAST, panel);
        panel.add(timeZeroChooser);
    }

    /**
     * The time zero caption's right edge follows the forecast length caption, so both captions end
     * at the same x.
     */
    private static void addTimeZeroLabelToDefaultPanel(JPanel panel, SpringLayout layout, JLabel timeZeroCaption, JLabel forecastLengthCaption) {
        layout.putConstraint(SpringLayout.EAST, timeZeroCaption, 0, SpringLayout.EAST, forecastLengthCaption);
        layout.putConstraint(SpringLayout.NORTH, timeZeroCaption, 5, SpringLayout.NORTH, panel);
        panel.add(timeZeroCaption);
    }

    /**
     * In scheduled mode the caption goes below the shift row and aligns with the schedule caption;
     * otherwise it sits at the left edge below the time zero caption.
     */
    private void addForecastLengthLabelToDefaultPanel(JPanel panel, SpringLayout layout, JLabel timeZeroCaption,
        JLabel forecastLengthCaption, JLabel scheduleForecastLabel, JLabel shiftTimeZero) {
        if (taskRunPropertiesDialog.isScheduledForecastSelected()) {
            layout.putConstraint(SpringLayout.EAST, forecastLengthCaption, 0, SpringLayout.EAST, scheduleForecastLabel);
            layout.putConstraint(SpringLayout.NORTH, forecastLengthCaption, 5, SpringLayout.SOUTH, shiftTimeZero);
            panel.add(forecastLengthCaption);
        } else{
            layout.putConstraint(SpringLayout.WEST, forecastLengthCaption, 0, SpringLayout.WEST, panel);
            layout.putConstraint(SpringLayout.NORTH, forecastLengthCaption, 5, SpringLayout.SOUTH, timeZeroCaption);
            panel.add(forecastLengthCaption);
        }
    }

    /**
     * Same row and width rules as the default text label it replaces.
     */
    private void addForecastTimeChooserToDefaultPanel(JPanel panel, SpringLayout layout, JLabel timeZeroCaption, JLabel forecastLengthCaption) {
        layout.putConstraint(SpringLayout.WEST, forecastTimeChooser, 5, SpringLayout.EAST, forecastLengthCaption);
        layout.putConstraint(SpringLayout.NORTH, forecastTimeChooser, 5, SpringLayout.SOUTH, timeZeroCaption);
        layout.putConstraint(SpringLayout.EAST, forecastTimeChooser, -5, SpringLayout.EAST, panel);
        panel.add(forecastTimeChooser);
    }

    /**
     * Static and reads the messages field directly, like the other static label builders.
     */
    private static void addLabelDefaultToDefaultPanel(JPanel panel, SpringLayout layout, JLabel timeZeroCaption, JLabel forecastLengthCaption) {
        JLabel forecastLengthLabel = new JLabel(messages.getString("forecastLengthDefault"));
        layout.putConstraint(SpringLayout.WEST, forecastLengthLabel, 5, SpringLayout.EAST, forecastLengthCaption);
        layout.putConstraint(SpringLayout.NORTH, forecastLengthLabel, 5, SpringLayout.SOUTH, timeZeroCaption);
        layout.putConstraint(SpringLayout.EAST, forecastLengthLabel, -5, SpringLayout.EAST, panel);
        panel.add(forecastLengthLabel);
    }

    /**
     * Events are disabled around the reset so restoring the old date does not re-enter
     * forecastTimeChooserListener.
     */
    private void revertTime(Date oldValue) {
        disableEvents = true;
        forecastTimeChooser.setDate(oldValue);
        disableEvents = false;
    }

    /**
     * Starts at 50 px scaled by the display percentage, then adds 20 for each optional row and 50
     * for the scheduled rows. Example: 150 percent scaling gives 75, plus description and
     * auto-approve gives 115.
     */
    private void setPreferredSizeDefaultPanel(JPanel panel, SegmentNode node) {
        int panelHeight = 50 * SwingUtils.getDisplayScalingPercentage() / 100;
        if (node.getShowWorkflowDescriptionNode().getNode().isShowWorkflowDescriptionBox()) {
            panelHeight = panelHeight + 20;
        }
        if (taskRunPropertiesDialog.isScheduledForecastSelected()) {
            panelHeight = panelHeight + 50;
        }
        if (node.getNode().getCustomInfoLabel() != null) {
            panelHeight = panelHeight + 20;
        }
        if (node.isEnableAutoApproveCheckBox()){
            panelHeight = panelHeight + 20;
        }
        panel.setPreferredSize(new Dimension(100, panelHeight));
    }

    /**
     * Keeps the label in the customInfoLabel field so changeListener() can refresh its text later;
     * returns the previous component when the node has no custom info label.
     */
    private Component addOptionalCustomInfoLabel(SegmentNode segmentNode, JPanel panel, SpringLayout layout, Component lastComponent) {
        FastDateFormat dateFormat = environment.getDateFormat();
        CustomInfoLabel customInfoLabelNode = segmentNode.getNode().getCustomInfoLabel();
        if (customInfoLabelNode == null) {
            return lastComponent;
        }
        long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode(segmentNode);
        customInfoLabel = new JLabel();
        customInfoLabel.setText(returnAsHtml(getCustomInfoLabelText(customInfoLabelNode, dateFormat, timeZeroForNode)));
        layout.putConstraint(SpringLayout.WEST, customInfoLabel, 0, SpringLayout.WEST, lastComponent);
        layout.putConstraint(SpringLayout.NORTH, customInfoLabel, 5, SpringLayout.SOUTH, lastComponent);
        panel.add(customInfoLabel);
        return customInfoLabel;
    }

    /**
     * Wrapping in html lets the Swing label render the font colour tags produced by the
     * translator.
     */
    private static String returnAsHtml(String text) {
        return "<html>" + text + "</html>";
    }

    /**
     * Modifier descriptors changed, so the placeholder values may have changed; the label text is
     * rebuilt only when a node is selected, it configures a custom label and a label is currently
     * shown.
     */
    private void changeListener(final ModifierDescriptor[] changedEvents) {
        log.debug("descriptor changed");
        if (selectedSegmentNode == null || selectedSegmentNode == SegmentNode.NONE) {
            return;
        }
        CustomInfoLabel customInfoLabel = selectedSegmentNode.getNode().getCustomInfoLabel();
        if (customInfoLabel == null || this.customInfoLabel == null) {
            return;
        }
        long timeZeroForNode = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
        String infoLabel = getCustomInfoLabelText(selectedSegmentNode.getNode().getCustomInfoLabel(), environment.getDateFormat(), timeZeroForNode);
        this.customInfoLabel.setText(returnAsHtml(infoLabel));
    }

    /**
     * Converts the modifier value by the attribute's declared type; types not listed give null.
     */
    private String getFormat(AttributeModifier attributeModifier, AttributeDef attributeDef) {
        switch (attributeDef.getType()) {
            case TEXT:
                return attributeModifier.getText();
            case NUMBER:
                return String.valueOf(attributeModifier.getNumber());
            case BOOLEAN:
                return String.valueOf(attributeModifier.getBoolean());
            case DATETIME:
                return environment.getDateFormat().format(attributeModifier.getDateTime());
        }
        return null;
    }

    private String getCustomInfoLabelText(final CustomInfoLabel customInfoLabel, final FastDateFormat dateFormat, final long timeZeroForNode) {
        Translator translator = (String tag) -> {
            AttributeDef attributeDef = regionConfig.getAttributeDefs().get(tag);

            if (attributeDef == null) {
                return "@" + tag + "@";
            }

            AttributeModifier attributeModifier = environment.getDataStore().getRuns().getAttributeModifiers().getNewest(
                    TaskRunDescriptor.NONE, customInfoLabel.getLocation(), tag, timeZeroForNode);
            if (attributeModifier != null) {
                return "<font color=\"blue\">" + getFormat(attributeModifier, attributeDef) + "</font>";
            }
            long overulingDateTime = customInfoLabel.getOverulingDateTime(tag, timeZeroForNode);
            if (overulingDateTime != Long.MIN_VALUE) {
                // The shared format instance is used directly only on the event dispatch thread;
                // any other thread formats with a duplicate.
                return (ThreadUtils.isEventDispatchThread() ? dateFormat : dateFormat.duplicate()).format(overulingDateTime);
            }
            return String.valueOf(ModifiersUtil.getValue(customInfoLabel.getLocation(), attributeDef, false));
        };
        try {
            return TextUtils.replaceTags(customInfoLabel.getInfoLabel(), '@', '@', translator);
        } catch (ParseException e) {
            // A parse failure in the label template is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Shown only when the node that controls the description enables it. Returns the caption
     * rather than the text field, so the next row aligns with the caption column.
     */
    private Component addWorkflowDescriptionBox(SegmentNode segmentNode, JPanel panel, SpringLayout layout, Component lastComponent) {
        if (!segmentNode.getShowWorkflowDescriptionNode().getNode().isShowWorkflowDescriptionBox()) {
            return lastComponent;
        }
        JLabel descriptionLabel = new JLabel(getLanguage().getString("description"));
        layout.putConstraint(SpringLayout.EAST, descriptionLabel, 0, SpringLayout.EAST, lastComponent);
        layout.putConstraint(SpringLayout.NORTH, descriptionLabel, 5, SpringLayout.SOUTH, lastComponent);
        panel.add(descriptionLabel);
        String workflowDescription = environment.getSegmentSelection().getWorkflowDescription(segmentNode);
        descriptionBox = new JTextField(workflowDescription);

        descriptionBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Each key release stores the whole text for the node selected at that moment.
                environment.getSegmentSelection().setWorkflowDescription(descriptionBox.getText(), selectedSegmentNode);
            }
        });
        layout.putConstraint(SpringLayout.WEST, descriptionBox, 5, SpringLayout.EAST, lastComponent);
        layout.putConstraint(SpringLayout.NORTH, descriptionBox, 5, SpringLayout.SOUTH, lastComponent);
        layout.putConstraint(SpringLayout.EAST, descriptionBox, -5, SpringLayout.EAST, panel);
        panel.add(descriptionBox);
        return descriptionLabel;
    }

    /**
     * Picks the component from the node's state selection: a cold state panel, a warm state period
     * panel, or a list of stored warm state times. Cold states use currentTimeZero while warm
     * states use the node's time zero from the segment selection; both pass it to the properties
     * dialog. Without a selection a disabled empty list panel is returned.
     */
    private TaskPropertiesComponentPanel getStateComponent(SegmentNode segmentNode, SimpleDateFormat dateFormat) {
        StateSelection stateSelection = environment.getSegmentSelection().getSelectedState(segmentNode);
        TaskPropertiesComponentPanel statePanel;
        if (stateSelection instanceof ColdStateSelection) {
            ColdStatePanel coldStatePanel = new ColdStatePanel();
            coldStatePanel.setTimeZero(currentTimeZero);
            coldStatePanel.setColdStateGroups(regionConfig.getColdStateGroups());
            coldStatePanel.setColdStateSelection((ColdStateSelection) stateSelection);
            statePanel = coldStatePanel;
            taskRunPropertiesDialog.setTimeZero(currentTimeZero);
        } else if (stateSelection instanceof WarmStateSelection) {
            WarmStateSelection warmStateSelection = (WarmStateSelection) stateSelection;
            try {
                boolean warmStateSearchPeriodSelected = environment.getSegmentSelection().isWarmStateSearchPeriodSelected(segmentNode);
                long timeZero = environment.getSegmentSelection().getTimeZeroForNode(segmentNode);
                taskRunPropertiesDialog.setTimeZero(timeZero);
                if (warmStateSearchPeriodSelected) {
                    WarmStatePanel warmStatePanel = new WarmStatePanel();
                    warmStatePanel.setTimeZero(timeZero);
                    warmStatePanel.setSelectedStatePeriod(warmStateSelection.getEarliestStateTime(timeZero),
                        warmStateSelection.getLatestStateTime(timeZero));
                    warmStatePanel.setStateSelection(warmStateSelection);
                    statePanel = warmStatePanel;
                } else {
                    // Without a search period the available warm state times are looked up in the
                    // data store and the stored search period picks the closest one.
                    long[] stateTimes = InteractiveForecastingUtil.getWarmStates(segmentNode.getProperties(),
                        segmentNode.getWorkflowDescriptor(), segmentNode.getModuleInstanceDescriptors(), environment.getDataStore(), regionConfig);
                    WarmStateSelectionPanel warmStateSelectionPanel = new WarmStateSelectionPanel();
                    warmStateSelectionPanel.setTimeZero(timeZero);
                    warmStateSelectionPanel.setDateFormat(dateFormat);
                    warmStateSelectionPanel.setStateTimes(stateTimes);
                    warmStateSelectionPanel.setClosestRelativeStateTime(warmStateSelection.getStateSearchPeriod());
                    statePanel = warmStateSelectionPanel;
                }
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        } else {
            statePanel = new WarmStateSelectionPanel();
            statePanel.setEnabled(false);
        }
        return statePanel;
    }

    /**
     * Entry point, also called again by verifyTopology() to rebuild. The order matters: buttons
     * and the properties panel exist before listeners are added, and alive is set only at the end.
     */
    public void run(final FewsEnvironment environment, String arg)
        throws Exception {
        this.environment = environment;
        final RegionConfig regionConfig = environment.getRegionConfig();
        this.regionConfig = regionConfig;
        permissions = Permissions.getInstance();
        lastSystemTimePaused = environment.isSystemTimePaused();
        taskRunPropertiesDialog = new TaskRunPropertiesDialog(environment);
        // No synchronizer means nothing to wait for, so editing starts enabled.
        initialSynchCompleted = environment.getSynchronizer() == null;

        // The debug menu survives rebuilds and is created only once; it stays disabled until a
        // segment with a workflow is set.
        if (debugPopupMenu == null) {
            initDebugPopUpMenu();
        }
        enableDebugPopUpMenu(false);

        //Sets the layout for the main panel.
        setLayout(new BorderLayout());
        Topology topology = regionConfig.getTopology();

        //Logs an error and disposes the plugin if there is no topology configured.

        if (!topology.isTopologyConfigured()) {
            log.error("Config:Error: It is not possible to start a SegmentSelectionDialog " +
                "when there is no topology configured");
            // Without a topology the panel stays empty and its listeners are removed.
            dispose();
            return;
        }
        // Initializes the time zero label.
        timeZeroLabel = new JLabel("");

        // Initializes the propertiesSelectionPanel.
        propertiesSelectionPanel = new JPanel(new SpringLayout());

        // Initializes the topologyTree.
        buildTopologyTree(environment);
        // The environment is passed on to the tree listener for map extent and segment selection
        // calls.
        topologyTree.addTreeSelectionListener(event -> treeItemSelectedActionListener(environment));
        // Expands the first visible row, since the root itself is hidden.
        topologyTree.expandRow(0);

        // Initializes the advancedButton.
        addAdvancedOptionButton();

        // Fills the propertiesSelectionPanel.
        updatePropertiesSelectionPanel(selectedSegmentNode);

        // Initializes the scrollpane.
        addScrollPane();
        addButtonBar(topology);
        addListeners(environment, environment);
        // Every node reloads its run descriptor on first use after a build.
        SegmentNodeUtils.setAllLoadTaskRunDescriptorFlagsToDirty(getTopology());
        // Restarts polling; dispose() stopped it during a rebuild.
        updateUiTimer.start();

        ifdIconLoader = new IfdIconLoader(environment, topologyTree);
        ifdIconLoader.init();

        ifdThresholdIconLoader = new IfdThresholdIconLoader(regionConfig.getTopology(), regionConfig.getThresholdValueSets(), environment, topologyTree, environment.getDataStore(), environment);
        ifdThresholdIconLoader.init();

        // Registered with this panel as owner key, like the other data store listeners.
        environment.getDataStore().getRuns().getModifierDescriptors().addChangeListener(this, event -> changeListener((ModifierDescriptor[]) event));
        environment.unhideSegmentSelectionMenuItems();
        alive = true;
    }

    /**
     * Starts disabled; updatePropertiesSelectionPanel() enables it for a real node unless the
     * configuration disables it.
     */
    private void addAdvancedOptionButton() {
        advancedButton = new JButton(getLanguage().getString("advanced"));
        advancedButton.setEnabled(false);
        advancedButton.addActionListener(event -> showEditRunOptionsDialog());
    }

    /**
     * Tree in the centre and properties below; addButtonBar() adds the toolbar at the top.
     */
    private void addScrollPane() {
        add(new JScrollPane(topologyTree), BorderLayout.CENTER);
        add(propertiesSelectionPanel, BorderLayout.SOUTH);
    }

    /**
     * The topology chooses between the original toolbar with a separate rerun-all button and the
     * newer one with save-local-run and icon toggles.
     */
    private void addButtonBar(Topology topology) {
        JToolBar buttonPanel;
        if (topology.isEnableOriginalButtons()) {
            buttonPanel = createOriginalRunButtonPanel();
        } else {
            buttonPanel = createRunButtonPanel();
        }
        buttonPanel.setFloatable(false);
        add(buttonPanel, BorderLayout.NORTH);
    }

    /**
     * Completed and terminated runs share one handler. The dispatcher's finished event sets the
     * overruling time zero before downstream runs start, and the started event applies it.
     */
    private void addListeners(FewsEnvironment environment, FewsEnvironment sourceEnvironment) {
        TaskRunDescriptors taskRunDescriptors = sourceEnvironment.getDataStore().getRuns().getTaskRunDescriptors();
        taskRunDescriptors.addTerminatedListener(this, event -> taskRunCompletedOrTerminatedListener((TaskRunDescriptor[]) event));
        taskRunDescriptors.addCompletedListener(this, event -> taskRunCompletedOrTerminatedListener((TaskRunDescriptor[]) event));


          LocalTaskDispatcher localTaskDispatcher = environment.getLocalTaskDispatcher();
          localTaskDispatcher.addTaskRunFinishedListener(this, event -> determineOverrulingTimeZero(((TaskRun) event).getTaskRunDescriptor()));
          taskRunDescriptors.addRunningListener(this, event -> taskPendingOrRunningListener((TaskRunDescriptor[]) event));
          taskRunDescriptors.addPendingListener(this, event -> taskPendingOrRunningListener((TaskRunDescriptor[]) event));
          taskRunDescriptors.addDeletedListener(this, event -> tasksDeletedListener((TaskRunDescriptor[]) event));

        localTaskDispatcher.addTaskRunStartedListener(this, event -> taskRunStartedListener((TaskRun) event));
        localTaskDispatcher.addTaskRunTerminatedListener(this, event -> taskTerminatedListener((TaskRunDescriptor) event));

        //Adds the DataStoreChangeListeners.
        sourceEnvironment.getDataStore().getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this, (event -> dataStoreCurrentsChangeListener((ModuleRunDescriptor[]) event)));
        sourceEnvironment.getDataStore().getRuns().getWhatIfScenarioDescriptors().addWhatIfScenarioAddListener(this, (event -> dataStoreWhatIfAddListener((WhatIfScenarioDescriptor) event)));
        sourceEnvironment.getDataStore().getRuns().getWhatIfScenarioDescriptors().addWhatIfScenarioUpdateListener(this, (event -> dataStoreWhatIfUpdateListener((WhatIfScenarioDescriptor) event)));
    }

    /**
     * Collecting into a set reloads each node once even when several module runs of one batch
     * point at it.
     */
    private void dataStoreCurrentsChangeListener(ModuleRunDescriptor[] moduleRunDescriptors) {
        Set<SegmentNode> segmentNodes = new HashSet<>();
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
            ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
            if (segmentNodesFromTaskRunDescriptor == null) {
                continue;
            }
             segmentNodes.addAll(segmentNodesFromTaskRunDescriptor);
        }
        for (SegmentNode node : segmentNodes) {
            node.reloadTaskRunDescriptor(true);
        }
    }

    /**
     * Ignored while events are disabled; otherwise the tree gains a node for the new what-if
     * scenario.
     */
    private void dataStoreWhatIfAddListener(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        if (disableEvents) {
            return;
        }
        topologyTree.addWhatIfTreeNodeForWhatIfScenarioDescriptor(whatIfScenarioDescriptor);
    }

    /**
     * Ignored while events are disabled or when the descriptor carries no what-if.
     */
    private void dataStoreWhatIfUpdateListener(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        if (disableEvents) {
            return;
        }
        if (whatIfScenarioDescriptor.getWhatIf() == null) {
            return;
        }
        topologyTree.updateWhatIfTreeNodeForWhatIfScenarioDescriptor(whatIfScenarioDescriptor);
    }

     /**
      * Ignored during programmatic changes. A pending edit in the state component is committed
      * first so it reaches the previously shown node. Events stay disabled for the whole body and
      * are restored in finally, also on the early returns.
      */
     private void treeItemSelectedActionListener(FewsEnvironment environment) {
        if (disableEvents) {
            return;
        }
        TreePath[] selectedPaths = topologyTree.getSelectionPaths();
        if (selectedPaths == null || selectedPaths.length < 1 ) {
            return;
        }
        if (stateComponent != null) {
            stateComponent.commitEdit();
        }
        try {
            disableEvents = true;
            Set<SegmentNode> selectedSegmentNodes = getSelectedSegmentNodes(selectedPaths);
            // Several distinct segment nodes disable the run buttons and keep the previous
            // selection; several what-if paths under one node still count as one node.
            if (selectedSegmentNodes.size() != 1){
                disableRunButtons();
                return;
            }
            whatIfSelection = WhatIfNodeUtils.getWhatIfSelection(selectedPaths, false);
            selectedSegmentNode = selectedSegmentNodes.iterator().next();
            enableRunButtons(selectedSegmentNode, whatIfSelection);
            SegmentNode segmentNode = selectedSegmentNode;
            environment.getSegmentSelection().setWorkflowDescription("", segmentNode);
            setMapExtent(segmentNode, environment);
            refreshStateSelection(segmentNode);
            // Task-run consumers are updated only when the segment selection reports true for the
            // new what-if selection.
            if (environment.getSegmentSelection().setWhatIfSelection(segmentNode, whatIfSelection)) {
                setTaskRunSelectionForWhatIfs();
            }
            ifdIconLoader.setIconsDirty();
            // For nodes with a URL, focus is returned to the tree after the pending events have
            // been handled.
            if (segmentNode.getNode().getUrl() != null) {
                SwingUtilities.invokeLater(() -> {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                    topologyTree.requestFocus(false);
                });
            }
        } finally {
            disableEvents = false;
        }
    }

    /**
     * Without what-if templates there are no what-if task runs to pass on.
     */
    private void setTaskRunSelectionForWhatIfs() {
        if (regionConfig.getWhatIfTemplates() == WhatIfTemplates.NONE) {
            return;
        }
        environment.updateSelectedTaskRunConsumers();
    }

    /**
     * Every path's last component is a topology tree node; the set collapses paths that resolve to
     * the same segment node.
     */
    private static Set<SegmentNode> getSelectedSegmentNodes(TreePath[] selectedPaths) {
        HashSet<SegmentNode> selectedSegmentNodes = new HashSet<>();
        Arrays.stream(selectedPaths).forEach(selectedPath -> {
            DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
            TopologyTreeNode topologyTreeNode = ((TopologyTreeNode) lastPathComponent);
            SegmentNode segmentNode = topologyTreeNode.getSegmentNode();
            selectedSegmentNodes.add(segmentNode);
        });
        return selectedSegmentNodes;
    }

    /**
     * Row height is first initialized, then set to 0 so the renderer decides each row's height.
     * Each cell gets a fresh renderer carrying that node's configured colours, so colours of one
     * row never carry over to another.
     */
    private void buildTopologyTree(FewsEnvironment environment) throws Exception {
        topologyTree = new TopologyTree(environment, permissions);

        DataTipManager.get().register(topologyTree);
        JTreeUtils.initRowHeight(topologyTree);
        topologyTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        topologyTree.setRootVisible(false);
        topologyTree.setShowsRootHandles(true);
        topologyTree.setRowHeight(0);
        topologyTree.setCellRenderer(new IconTreeCellRenderer(new FixedTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                DefaultTreeCellRenderer defaultTreeCellRenderer = new FixedTreeCellRenderer();
                if (value instanceof TopologyTreeNode) {
                    TopologyTreeNode topologyTreeNode = (TopologyTreeNode) value;
                    if (topologyTreeNode.isSegmentNode()) {
                        Node node = topologyTreeNode.getSegmentNode().getNode();
                        if (node.getNonSelectedText() != null) {
                            defaultTreeCellRenderer.setTextNonSelectionColor(node.getNonSelectedText());
                        }
                        if (node.getSelectedText() != null) {
                            defaultTreeCellRenderer.setTextSelectionColor(node.getSelectedText());
                        }
                        if (node.getNonSelectedBackgroud() != null) {
                            defaultTreeCellRenderer.setBackgroundNonSelectionColor(node.getNonSelectedBackgroud());
                        }
                        if (node.getSelectedBackGround() != null) {
                            defaultTreeCellRenderer.setBackgroundSelectionColor(node.getSelectedBackGround());
                        }
                    }
                }
                return defaultTreeCellRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            }
        }));
    }

    /**
     * Only "date" property changes are stored, and they are stored on the node that controls time
     * zero selection.
     */
    private JDateChooser createTimeZeroChooser(TimeStep timeZeroTimeStep, SimpleDateFormat dateFormat, final SegmentSelection segmentSelection, final SegmentNode segmentNode) {
        FewsSpinnerDateEditor editor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeZeroTimeStep), dateFormat);
        JDateChooser chooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), editor);

        chooser.addPropertyChangeListener(propertyChangeEvent -> {
            if (disableEvents) {
                return;
            }
            if (!propertyChangeEvent.getPropertyName().equals("date")) {
                return;
            }
            long newval = chooser.getDate().getTime();
            segmentSelection.setSelectedTimeZero(segmentNode.getTimeZeroSelectionNode(), newval);
        });
        return chooser;
    }

    /**
     * Enables the editors, rebuilds the panel, and then disables every editor and the advanced
     * button when the node has no workflow. Events are left disabled here; the tree listener's
     * finally clears them.
     */
    private void refreshStateSelection(SegmentNode segmentNode) {
        if (advancedButton != null) {
            advancedButton.setEnabled(true);
        }
        if (forecastTimeChooser != null) {
            forecastTimeChooser.setEnabled(true);
        }
        if (timeZeroTimeChooser != null) {
            timeZeroTimeChooser.setEnabled(true);
        }
        updatePropertiesSelectionPanel(segmentNode);
        disableEvents = true;
        if (segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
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
    }

    /**
     * Fixed size for all three size hints keeps the toolbar buttons from stretching.
     */
    private void initButton(AbstractButton button, String toolTipText, Icon icon, ActionListener listener) {
        button.setMaximumSize(buttonDimension);
        button.setMinimumSize(buttonDimension);
        button.setPreferredSize(buttonDimension);

        button.addActionListener(listener);
        button.setToolTipText(toolTipText);
        button.setIcon(icon);
    }

    /**
     * createRunAtServerButton() also creates saveLocalRunButton, which this toolbar never shows
     * but which the rerun listener and disableRunButtons() use.
     */
    private JToolBar createOriginalRunButtonPanel() {
        JToolBar buttonPanel = new JToolBar();
        buttonPanel.setRollover(true);

        final boolean enableAutoRun = regionConfig.getTopology().isEnableAutoRun();
        createStartForecastButton(enableAutoRun);
        createRerunButton();
        createRerunAllButton();
        createRunAtServerButton();
        JButton nextSegmentButton = createNextSegmentButton();
        JButton timeZeroButton = createTimeZeroButton();
        createSecondaryWorkflowButton();

        // The time zero button is added only when system time is not adjusted automatically.
        addButtonsToOriginalButtonPanel(buttonPanel, enableAutoRun, nextSegmentButton, timeZeroButton);
        return buttonPanel;
    }

    /**
     * Threshold and modifier icons exclude each other: selecting one disables the other toggle,
     * deselecting enables it again.
     */
    private JToggleButton createShowThresholdIconButton() {
        final JToggleButton button = new JToggleButton();
        final ActionListener l = event -> {
            if (showThresholdIcons.isSelected() && showModifierIcons != null) {
                showModifierIcons.setEnabled(false);
            }
            if (!button.isSelected() && showModifierIcons != null) {
                showModifierIcons.setEnabled(true);
            }
            IfdThresholdIconLoaderUtil.setShowThresholdIconsForTopology(topology, showThresholdIcons.isSelected());
            topologyTree.repaint();
        };
        initButton(button, getLanguage().getString("showThresholdIcons"),
            IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "quality.png"), l);
        return button;
    }

    /**
     * Applies the toggle to every node of the topology, starting from level 0.
     */
    private JToggleButton createShowModifierIconButton() {
        final JToggleButton button = new JToggleButton();
        final ActionListener l = event -> {
            if (showModifierIcons.isSelected() && showThresholdIcons != null) {
                showThresholdIcons.setEnabled(false);
            }
            if (!showModifierIcons.isSelected() && showThresholdIcons != null) {
                showThresholdIcons.setEnabled(true);
            }
            setShowModifiersIconForTopology(button, regionConfig.getTopology().getNodesAtLevel(0));
            topologyTree.repaint();
        };
        initButton(button, getLanguage().getString("showModifierIcons"),
            IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "wrench.png"), l);
        return button;
    }

    /**
     * Recurses into child nodes, so its depth follows the topology depth.
     */
    private static void setShowModifiersIconForTopology(JToggleButton button, List<SegmentNode> nodes) {
        for (SegmentNode s : nodes) {
            s.setDisplayModifierIcons(button.isSelected());
            setShowModifiersIconForTopology(button, s.getChildNodes());
        }
    }

    /**
     * Gets a listener and icon only when system time is not adjusted automatically; in that case
     * the toolbar never adds it.
     */
    private JButton createTimeZeroButton() {
        final JButton button = new JButton();
        if (!environment.isAdjustSystemTimeAutomatically()) {
            final ActionListener l = event -> {
                environment.setSystemTime(VirtualTime.currentTimeMillis());
                ifdIconLoader.setIconsDirty();
            };
            initButton(button, "update current system time and T0 to nearest cardinal time step",
                IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "time_go.png"), l);
        }
        return button;
    }

    private void addButtonsToOriginalButtonPanel(JToolBar buttonPanel, boolean enableAutoRun, JButton nextSegmentButton, JButton timeZeroButton) {
        if (enableAutoRun) {
            buttonPanel.add(startForecastButton);
            buttonPanel.addSeparator();
        }
        buttonPanel.add(nextSegmentButton);
        buttonPanel.addSeparator();
        buttonPanel.add(rerunButton);
        buttonPanel.add(runAllButton);
        buttonPanel.add(runAtServerButton);
        if (!environment.isAdjustSystemTimeAutomatically()) {
            buttonPanel.add(timeZeroButton);
        }
        addSecondaryWorkflowButton(buttonPanel);
    }

    /**
     * Moving to the next segment is delegated to the segment selection.
     */
    private JButton createNextSegmentButton() {
        final ActionListener l = event -> environment.getSegmentSelection().gotoNextSegment();
        JButton button = new JButton();
        initButton(button, getLanguage().getString("gotonext"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "nextSegment.png"), l);
        return button;
    }

    private void createRunAtServerButton() {
        runAtServerButton = (new JButton());
        saveLocalRunButton = (new JButton());
        runAtServerButton.setEnabled(false);
        initButton(runAtServerButton, getLanguage().getString("runserver") + " (shift+F9)",
            IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "server_go.png"), runAtServerAction);
        // Shift F9 triggers the same action as the button.
        KeyboardUtils.registerKeyboardAction(this, KeyStroke.getKeyStroke("shift F9"), runAtServerAction, runAtServerButton, false);
    }

    private void createRerunAllButton() {
        final ActionListener l = event -> environment.getSegmentSelection().getSegmentRunner().rerunAll();
        runAllButton = (new JButton());
        runAllButton.setEnabled(false);
        initButton(runAllButton, getLanguage().getString("rerunforecastgroup"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "rerun_all.png"), l);
    }

    /**
     * Rerun for the original toolbar: disables saving a local run before starting, since the
     * current run is about to be replaced.
     */
    private void createRerunButton() {
        ActionListener l = event -> {
            assert alive;
            saveLocalRunButton.setEnabled(false);
            environment.getSegmentSelection().getSegmentRunner().rerun();
            ifdIconLoader.setIconsDirty();
        };
        rerunButton = (new JButton());
        rerunButton.setEnabled(false);
        initButton(rerunButton, getLanguage().getString("rerunsegment"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "rerun.png"), l);
    }

    /**
     * The field is always replaced by a new toggle but configured only when auto run is enabled.
     * For the OC client with a synchronizer it shows the hourglass and forecast mode stays off
     * until synchronization completes. It starts selected.
     */
    private void createStartForecastButton(boolean enableAutoRun) {
        startForecastButton = (new JToggleButton());
        if (enableAutoRun) {
            ActionListener l = event -> toggleModeForecastButton();
            BufferedImageIcon icon;
            if (environment.getClientType() == ClientType.OC && environment.getSynchronizer() != null) {
                icon = StatusIcons.getIcon("hourglass.gif");
                environment.getSegmentSelection().enableForecastMode(false);
            } else{
                icon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "edit_mode.png");
            }
            initButton(startForecastButton, getLanguage().getString("viewmode"), icon, l);
            startForecastButton.setSelected(true);
        }
    }

    /**
     * Builds the newer toolbar; the run listener waits for initialization and, when system time is
     * paused and the pause dialog returns true, lets the import status check decide whether to
     * run.
     */
    private JToolBar createRunButtonPanel() {
        JToolBar buttonPanel = new JToolBar();
        buttonPanel.setRollover(true);
        startForecastButton = (new JToggleButton());
         boolean enableAutoRun = regionConfig.getTopology().isEnableAutoRun();

        createStartForecastButton(enableAutoRun);
        createRerunButton(event -> {
            if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false)) {
                return;
            }
            if (environment.isSystemTimePaused() && ((FewsExplorerEnvironment) environment).showSystemTimePausedDialog()) {
                IfdImportStatusController ifdImportStatusController = new IfdImportStatusController();
                ifdImportStatusController.checkImportStatus(environment);
                if (!ifdImportStatusController.isRunForecast()) {
                    return;
                }
            }
            saveLocalRunButton.setEnabled(false);
            environment.getSegmentSelection().getSegmentRunner().run();
            ifdIconLoader.setIconsDirty();
        });

        runAtServerButton = (new JButton());
        runAtServerButton.setEnabled(false);
        initButton(runAtServerButton, getLanguage().getString("runSegmentsAtServer") + " (shift+F9)",
            IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "server_go.png"), runAtServerAction);
        KeyboardUtils.registerKeyboardAction(this, KeyStroke.getKeyStroke("shift F9"), runAtServerAction, runAtServerButton, false);

        // Must come before the initButton() below, because it creates the button that call
        // configures.
        ActionListener l = createSaveLocalRunButton();
        initButton(saveLocalRunButton, getLanguage().getString("saveLocalRun"),
            IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "save.png"), l);
        createSecondaryWorkflowButton();

        if (enableAutoRun) {
            buttonPanel.add(startForecastButton);
        }
        buttonPanel.add(rerunButton);
        buttonPanel.add(saveLocalRunButton);
        buttonPanel.add(runAtServerButton);
        // Only this toolbar has the threshold and modifier toggles; their listeners null-check
        // each other for that reason.
        showThresholdIcons = createShowThresholdIconButton();
        showModifierIcons = createShowModifierIconButton();
        buttonPanel.add(showThresholdIcons);
        buttonPanel.add(showModifierIcons);
        addSecondaryWorkflowButton(buttonPanel);
        return buttonPanel;
    }

    /**
     * On a click it waits for initialization, then works on a separate named thread: modifiers are
     * committed, and only a temporary run that is fully or partly successful has its what-if made
     * persistent and is queued for saving to the server.
     */
    private ActionListener createSaveLocalRunButton() {
        ActionListener l = event -> {
            FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false);
            ThreadUtils.newThread(() -> {
                saveLocalRunButton.setEnabled(false);
                InteractiveForecastingUtil.commitModifiers(environment, selectedSegmentNode);
                TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptorForRunToBeSavedAtServer();
                if (taskRunDescriptor == TaskRunDescriptor.NONE) {
                    return;
                }
                if (!taskRunDescriptor.isTemporary()) {
                    return;
                }
                if (!taskRunDescriptor.getStatus().isFullyOrPartlySuccessful()) {
                    log.warn("Local task run  " + taskRunDescriptor.getId() + "  is not fully resp. partly successful and cannot be promoted to approved server run");
                    return;
                }
                InteractiveForecastingUtil.makeWhatIfPersistent(environment.getSegmentSelection().getWhatIfSelection(), environment.getDataStore().getRuns().getWhatIfScenarioDescriptors());

                environment.getSegmentSelection().getLocalRunSaver().offer(taskRunDescriptor);
            }, "_Save_Local_Run").start();
        };
        saveLocalRunButton = (new JButton());
        saveLocalRunButton.setEnabled(false);
        return l;
    }

    /**
     * Several what-ifs give NONE with a warning; one what-if gives its last run for the node's
     * workflow; no what-if gives the node's current run.
     */
    private TaskRunDescriptor getTaskRunDescriptorForRunToBeSavedAtServer() {
        WhatIfSelection whatIfselection = environment.getSegmentSelection().getWhatIfSelection();
        if (whatIfselection.isMultipleWhatIfSelection()) {
            log.warn("Only one task run with what-if can be uploaded to the server");
            return TaskRunDescriptor.NONE;
        } else if (whatIfselection.isSingleWhatIfSelection()) {
            return whatIfselection.getFirst().getLastTaskRunDescriptor(selectedSegmentNode.getWorkflowDescriptor());
        } else{
            return selectedSegmentNode.getCurrentTaskRunDescriptor();
        }
    }

    /**
     * Rerun button of the newer toolbar, labelled as a local run and using the listener supplied
     * by the caller.
     */
    private void createRerunButton(ActionListener l) {
        rerunButton = (new JButton());
        rerunButton.setEnabled(false);
        initButton(rerunButton, getLanguage().getString("runSegmentsLocally"), IconUtils.getIcon(FewsIcons.class, "icons", "run.gif"), l);
    }

    /**
     * Added only when some node has a secondary workflow; the button is always created because
     * enableRunButtons() and the tooltip code use it.
     */
    private void addSecondaryWorkflowButton(JToolBar buttonPanel) {
        if (regionConfig.getTopology().isAnyNodeWithSecondaryWorkflowAvailable()) {
            buttonPanel.add(runSecondaryWorkflowButton);
        }
    }

    private void createSecondaryWorkflowButton() {
        runSecondaryWorkflowButton = (new JButton());
        initButton(runSecondaryWorkflowButton, getLanguage().getString("runSecondaryWorkflow"),
            IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "secondary_workflow.png"), event -> runSecondaryWorkflow());
        runSecondaryWorkflowButton.setEnabled(false);
    }

    /**
     * Waits for initialization before starting the node's secondary workflow.
     */
    private void runSecondaryWorkflow() {
        FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false);
        environment.getSegmentSelection().getSegmentRunner().startSecondaryWorkflow();
    }

    /**
     * Ignored until initial synchronization completes. A selected toggle turns forecast mode on,
     * an unselected toggle turns it off; the icon and tooltip change with it.
     */
    private void toggleModeForecastButton() {
        if (!initialSynchCompleted) {
            return;
        }
        if (startForecastButton.getModel().isSelected()) {
            startForecastButton.setToolTipText(getLanguage().getString("viewmode"));
            startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "edit_mode.png"));
            environment.getSegmentSelection().enableForecastMode(true);
        } else {
            environment.getSegmentSelection().enableForecastMode(false);
            startForecastButton.setToolTipText(getLanguage().getString("forecastmode"));
            startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "view_mode.png"));
        }
    }

    /**
     * An extent index of −1 means the id is unknown to the map, which is logged instead of
     * zooming.
     */
    private static void setMapExtent(SegmentNode segmentNode, FewsEnvironment environment) {
        String mapExtendId = segmentNode.getMapExtendId();
        if (mapExtendId != null) {
            BufferedMapBeanx mapBeanx = environment.getMapBean();
            int extend = mapBeanx.getExtentIndex(mapExtendId);
            if (extend == -1) {
                log.error("MapExtendId " + mapExtendId + " is not a valid mapExtendId, " +
                    "please correct this in the topology.xml");
                return;
            }
            mapBeanx.zoomToExtent(extend);
        }
    }

    private void showEditRunOptionsDialog() {
        EditRunOptionsDialog.openEditRunOptionsDialog(ifdIconLoader, this, taskRunPropertiesDialog, selectedSegmentNode, environment);
    }

    /**
     * Reports whether run() completed and dispose() has not been called since.
     */
    public boolean isAlive() {
        return alive;
    }

    public void toFront() {}

    /**
     * Also called by verifyTopology() before a rebuild. Listeners registered with this panel as
     * owner are removed from the data store and the local dispatcher; the icon loaders are
     * disposed only when they were created.
     */
    public void dispose() {
        updateUiTimer.stop();
        alive = false;
        environment.getDataStore().removeListeners(this);
        environment.getLocalTaskDispatcher().removeListeners(this);
        if (ifdIconLoader != null) {
            ifdIconLoader.dispose();
        }
        if (ifdThresholdIconLoader != null) {
            ifdThresholdIconLoader.dispose();
        }
    }

    /**
     * In the newer toolbar, local nodes use the rerun rule and other nodes the rerun-all rule, and
     * the server button also requires unpaused system time. The original toolbar sets its three
     * buttons without the pause check.
     */
    private void enableRunButtons(SegmentNode segmentNode, WhatIfSelection whatIfSelection) {
        runSecondaryWorkflowButton.setEnabled(InteractiveForecastingUtil.enableRunSecondaryWorkflowButton(segmentNode));

        if (!getTopology().isEnableOriginalButtons()) {
            boolean rerunEnabled = segmentNode.isRunLocal() ? InteractiveForecastingUtil.enableReRunButton(segmentNode, whatIfSelection) : InteractiveForecastingUtil.enableReRunAllButton(segmentNode);
            rerunButton.setEnabled(rerunEnabled);
            saveLocalRunButton.setEnabled(InteractiveForecastingUtil.isLocalRunButtonEnabled(segmentNode, whatIfSelection));
            runAtServerButton.setEnabled(InteractiveForecastingUtil.enableApproveForecastButton(segmentNode, whatIfSelection) && !environment.isSystemTimePaused());
            return;
        }
        boolean rerunEnabled = InteractiveForecastingUtil.enableReRunButton(segmentNode, whatIfSelection);
        boolean rerunAllEnabled = InteractiveForecastingUtil.enableReRunAllButton(segmentNode);
        boolean approveForecastEnabled = InteractiveForecastingUtil.enableApproveForecastButton(segmentNode, whatIfSelection);
        rerunButton.setEnabled(rerunEnabled);
        runAllButton.setEnabled(rerunAllEnabled);
        runAtServerButton.setEnabled(approveForecastEnabled);
    }

    /**
     * runAllButton exists only in the original toolbar, hence the null check.
     */
    private void disableRunButtons() {
        runSecondaryWorkflowButton.setEnabled(false);
        runAtServerButton.setEnabled(false);
        rerunButton.setEnabled(false);
        saveLocalRunButton.setEnabled(false);
        if (runAllButton != null) {
            runAllButton.setEnabled(false);
        }
    }

    /**
     * Called through the consumer interface. The identity check makes a repeated notification with
     * the same object leave the tree selection alone.
     */
    public void setWhatIfSelection(SegmentNode segmentNode, WhatIfSelection whatIfSelection) {
        if (this.whatIfSelection == whatIfSelection) {
            return;
        }
        this.selectedSegmentNode = segmentNode;
        this.whatIfSelection = whatIfSelection;
        topologyTree.setSelectedWhatIf(this.whatIfSelection);
    }

    /**
     * Called through the consumer interface: refreshes buttons and tooltip, selects the matching
     * tree row, and enables the debug menu only for a node with a workflow.
     */
    public void setSegment(SegmentNode segmentNode) {
        this.selectedSegmentNode = segmentNode;
        enableRunButtons(segmentNode, whatIfSelection);
        setTooltipForRunSecondaryWorkflowButton(segmentNode);
        tryToSelectPathForSelectedTopologyNode(segmentNode, topologyTree.getModel().getRoot());
        if (debugPopupMenu != null) {
            enableDebugPopUpMenu(this.selectedSegmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE);
        }
    }

    /**
     * An empty tooltip is set when the node has no secondary workflow.
     */
    private void setTooltipForRunSecondaryWorkflowButton(SegmentNode segmentNode) {
        WorkflowDescriptor secondaryWorkflow = segmentNode.getNode().getSecondaryWorkflow() != null ? segmentNode.getNode().getSecondaryWorkflow().getWorkflowDescriptor() : WorkflowDescriptor.NONE;
        if (secondaryWorkflow == WorkflowDescriptor.NONE) {
            runSecondaryWorkflowButton.setToolTipText("");
            return;
        }
        String secondaryWorkflowAvailable = getLanguage().getString("Run the secondary workflow: " + secondaryWorkflow.getName());
        runSecondaryWorkflowButton.setToolTipText(secondaryWorkflowAvailable);
    }

    /**
     * Skipped while events are disabled, so a selection made by the tree listener itself is not
     * reselected. Depth first over the model, skipping what-if nodes and their subtrees; nodes
     * match by id, and when several match the last one visited stays selected.
     */
    private void tryToSelectPathForSelectedTopologyNode(SegmentNode selectedSegmentNode, Object parent) {
        if (disableEvents) {
            return;
        }
        int count = topologyTree.getModel().getChildCount(parent);
        for (int i = 0; i < count; i++) {
            TopologyTreeNode child = (TopologyTreeNode) topologyTree.getModel().getChild(parent, i);
            if (child.isWhatIfNode()) {
                continue;
            }

            if (child.getSegmentNode().getNode().getId().equals(selectedSegmentNode.getNode().getId())) {
                topologyTree.setSelectionPath(new TreePath(child.getPath()));
            }
            tryToSelectPathForSelectedTopologyNode(selectedSegmentNode, child);
        }
    }

    private static void initLanguage() {
        messages = Messages.initLanguage(SegmentSelectionDialog.class.getPackage().getName(), "messages");
    }

    /**
     * Loads the bundle on first call; the static label builders rely on this.
     */
    public static Messages getLanguage() {
        if (messages == null) {
            initLanguage();
        }
        return messages;
    }

    /**
     * Ctrl D opens the debug module selection. The config file item is offered only when
     * configuration is not read from the database.
     */
    private void initDebugPopUpMenu() {
        debugPopupMenu = new JPopupMenuPlus();
        debugPopupMenu.setInvoker(this);
        debugPopupMenu.registerAsDebugMenu();
        debugPopupMenu.add("Select modules to log debug messages in next run...", "ctrl D",
            debugShowSelectDebugModuleInstancesDialog);
        if (!environment.getDataStore().getConfig().isUsedFromDatabase()) {
            debugPopupMenu.add("Open modules config file...", "ctrl O",
                debugShowOpenModuleConfigFileDialog);
        }
    }

    /**
     * The config file item may be absent, so only the first item is updated unconditionally.
     */
    private void enableDebugPopUpMenu(boolean enable) {
        debugPopupMenu.get(debugShowSelectDebugModuleInstancesDialog).setEnabled(enable);
        JMenuItem menuItem = debugPopupMenu.get(debugShowOpenModuleConfigFileDialog);
        if (menuItem == null) {
            return;
        }

        menuItem.setEnabled(enable);
    }

    /**
     * Opens the workflow dialog preset with the current debug module selection and stores whatever
     * the dialog returns.
     */
    private final ActionListener debugShowSelectDebugModuleInstancesDialog = e -> {
        SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
        if (selectedSegment == null) {
            return;
        }
        try {
            WorkflowDialog workflowDialog = new WorkflowDialog(WindowUtils.getParentFrame(this),
                "Select debug modules instances",
                environment.getDataStore(),
                regionConfig,
                selectedSegment.getProperties(),
                selectedSegment.getWorkflowDescriptor(),
                selectedSegment.getModuleInstanceDescriptors(),
                environment.getSegmentSelection().getWorkflowPluginActivitiesWithDebugLogLevel(), false);

            workflowDialog.setVisible(true);
            environment.getSegmentSelection().setWorkflowPluginActivitiesWithDebugLogLevel(workflowDialog.getSelection());
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
    };

    /**
     * Opens each chosen module's config file with the platform's default application. Modules
     * without a config file or file are skipped, and an error opening one file is logged so the
     * rest still open; a null selection ends the action.
     */
    private final ActionListener debugShowOpenModuleConfigFileDialog = e -> {
        SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
        if (selectedSegment == null) {
            return;
        }
        try {
            WorkflowDialog dialog = new WorkflowDialog(WindowUtils.getParentFrame(this),
                "Open module config files",
                environment.getDataStore(),
                regionConfig,
                selectedSegment.getProperties(),
                selectedSegment.getWorkflowDescriptor(),
                selectedSegment.getModuleInstanceDescriptors(),
                (WorkflowPluginActivity[]) WorkflowPluginActivity.clasz.emptyArray(), false);
            dialog.setVisible(true);
            WorkflowPluginActivity[] selection = dialog.getSelection();
            if (selection == null) {
                return;
            }
            Desktop desktop = Desktop.getDesktop();
            for (WorkflowPluginActivity workflowPluginActivity : selection) {
                ConfigFile moduleConfigFile = workflowPluginActivity.getModuleConfigFile();
                if (moduleConfigFile == ConfigFile.NONE) {
                    continue;
                }
                File file = moduleConfigFile.getFile();
                if (file == null) {
                    continue;
                }

                try {
                    desktop.open(file);
                } catch (IOException ioException) {
                    log.error(ioException);
                }
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    };

    /**
     * Only repaints; the panel reads the date format from the environment when it is next rebuilt.
     */
    public void setTimeZone(TimeZone timeZone) {
        repaint();
    }
}
