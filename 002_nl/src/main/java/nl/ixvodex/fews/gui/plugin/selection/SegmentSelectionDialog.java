/*
 * A Swing panel for interactive forecasting. It shows a permission-filtered tree of topology
 * segment nodes, a toolbar of run buttons and a lower options panel for time zero, forecast length
 * or end time, state selection, run period and location restriction. User edits are written into
 * the environment's segment selection, and the run buttons hand off to that selection's segment
 * runner or local run saver. Listeners on task run descriptors and on the local task dispatcher
 * refresh node descriptors, drop queued downstream jobs, delete temporary runs and mark icons
 * dirty. A 500 ms Swing timer polls system time, pause state, topology identity and initial
 * synchronization, rebuilding the options panel when needed. run must be called first because it
 * sets the environment, the region config and every widget; dispose stops the timer and removes
 * the listeners.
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
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.ColdStatePanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskPropertiesComponentListener;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskPropertiesComponentPanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.WarmStatePanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.WarmStateSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.StatusIcons;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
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
import nl.ixvodex.util.IconTreeCellRenderer;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.KeyboardUtils;
import nl.ixvodex.util.swing.SpringUtilities;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

/**
 * Acts as an explorer plugin (run, isAlive, toFront, dispose), as a segment consumer (setSegment,
 * called with the newly selected segment) and as an explorer selection consumer
 * (setFewsExplorerSelection, which supplies the locations used by location-restricted server
 * runs).
 */
public class SegmentSelectionDialog extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, FewsExplorerSelectionConsumer
{
    /**
     * Filled lazily by getLanguage. createRelativePeriodPanel and addSelectionSpecificCheckboxes
     * read this field directly rather than through getLanguage. They depend on run having already
     * called getLanguage for the advanced button, which happens before the first updateStatePanel.
     */
    private static Messages messages = null;
    /**
     * Bundle of the manual forecast package, used only for the scheduled or batch forecast label
     * in the default options panel.
     */
    private static final Messages manualForecastMessages = Messages.initLanguage(ManualForecastDialog.class.getPackage().getName(), "messages");
    /**
     * Single shared renderer that the anonymous renderer inside the tree's IconTreeCellRenderer
     * delegates every cell to.
     */
    private final TreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
    /**
     * Applied by initButton as the minimum, maximum and preferred size, so every toolbar button is
     * fixed at 30 by 30 pixels.
     */
    private static final Dimension BUTTON_DIMENSION = new Dimension(30, 30);

    private static final Logger log = Logger.getLogger(SegmentSelectionDialog.class);

    //fields
    private boolean alive = false;
    /**
     * Built in run. It holds DefaultMutableTreeNode objects whose user objects are SegmentNode
     * instances.
     */
    private JTree topologyTree = null;
    /**
     * Time zero of the node shown in the options panel, recomputed at the start of every
     * updateStatePanel. Forecast lengths are stored as end time minus this value. It stays
     * Long.MIN_VALUE until the first panel build.
     */
    private long currentTimeZero = Long.MIN_VALUE;
    /**
     * System time as last acted on by the timer. Because it starts at Long.MIN_VALUE, the first
     * tick normally counts as a change.
     */
    private long lastLoadedTimeZero = Long.MIN_VALUE;
    /**
     * Pause state seen on the previous timer tick. The server run button is re-evaluated only when
     * this flips.
     */
    private boolean lastSystemTimePaused = false;

    //Debug pop up menu
    private JPopupMenuPlus debugPopupMenu = null;
    /**
     * Starts as SegmentNode.NONE rather than null, so the first updateStatePanel in run and early
     * timer ticks can call methods on it before any tree selection.
     */
    private SegmentNode selectedSegmentNode = SegmentNode.NONE;
    /**
     * Rebuilt from scratch by updateStatePanel. Its one-column grid holds one to three rows,
     * depending on which options layout the node needs.
     */
    private JPanel statesPanel = null;
    private JButton advancedButton = null;
    private JButton rerunButton = null;
    private JButton runAllButton = null;
    private JButton runAtServerButton = null;
    private JLabel timeZeroLabel = null;
    /**
     * Cached by getTopology. verifyTopology compares it by identity with
     * regionConfig.getTopology() on every timer tick and rebuilds the whole panel when a different
     * object is returned.
     */
    private Topology topology = null;
    private JButton saveLocalRunButton = null;
    private JToggleButton startForecastButton = null;
    private Permissions permissions = null;
    private FewsEnvironment environment = null;
    private RegionConfig regionConfig = null;
    /**
     * Not shown as a window here. It is queried for the scheduled-forecast choice, its messages
     * and warm-state panel mode, and it is handed to EditRunOptionsDialog by the advanced button.
     */
    private TaskRunPropertiesDialog stateSelectionPanel = null;

    /**
     * Set by the running, completed and terminated task listeners. The timer clears it with
     * getAndSet, so several requests between two ticks cause only one updateStatePanel.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);
    /**
     * True while controls are being filled in by code. The date and spinner listeners return early
     * in that state so they do not write programmatic values back into the segment selection. It
     * starts true and is cleared at the end of each updateStatePanel.
     */
    private boolean disableEvents = true;
    /**
     * Time zero taken from the written period of a finished auto-set-system-time run.
     * overruleTimeZero forces it onto the next started runs of the nodes listed in nextNodes.
     */
    private long overRullingTimeZero = Long.MIN_VALUE;
    /**
     * Downstream nodes still waiting for their started run to receive overRullingTimeZero. It is
     * filled by determineOverrullingTimeZero, advanced node by node in overruleTimeZero and pruned
     * by removeJobsFromQueue.
     */
    private ArrayList<SegmentNode> nextNodes = new ArrayList<SegmentNode>();
    /**
     * Created near the end of run. Every setIconsDirty call asks it to refresh the status icons in
     * the tree.
     */
    private IfdIconLoader ifdIconLoader = null;
    private JDateChooser forecastTimeChooser = null;
    private JDateChooser timeZeroTimeChooser = null;
    private JDateChooser startTimeChooser = null;
    private JDateChooser endTimeChooser = null;
    private TaskPropertiesComponentPanel stateComponent = null;
    /**
     * The three selection checkboxes are recreated on every addSelectionSpecificCheckboxes call.
     * Each new box copies the selected state of the previous one, so the choice survives panel
     * rebuilds.
     */
    private JCheckBox allowLocationSelection = null;
    private JCheckBox rerunCompletedWorkflows = null;
    private JCheckBox allowPeriodicSelection = null;
    private JSpinnerDateEditor endTimeSpinner = null;
    private JSpinnerDateEditor startTimeSpinner = null;
    /**
     * Last selection pushed by the explorer. It supplies the locations for location-restricted
     * runs and may be null until the first push.
     */
    private FewsExplorerSelection selection = null;
    /**
     * Set to true in run when there is no synchronizer. Otherwise the timer sets it through
     * handleCompletionOfInitialSynch. Until then, toggleModeForecastButton ignores clicks.
     */
    private boolean initialSynchCompleted = false;
    /**
     * Shared by the server button and the shift F9 key binding, so both paths apply the same
     * checks.
     */
    private final ActionListener runAtServerAction = event -> {
        assert alive;

        // When location-restricted running is ticked and enabled but the explorer selection is
        // missing or holds Location.NONE, the run is refused instead of silently running for all
        // locations.
        if (allowLocationSelection != null && allowLocationSelection.isSelected() && allowLocationSelection.isEnabled()
                && (selection == null || selection.getLocations() == Location.NONE))
        {
            log.info("No locations selected run will not start");
            return;
        }
        boolean rerunCompleted = rerunCompletedWorkflows != null && rerunCompletedWorkflows.isSelected();
        TaskType type = null;

        // The task type stays null unless a scheduled forecast is chosen. In that case it is built
        // from the selected node's workflow descriptor.
        if (stateSelectionPanel.isScheduledForecastSelected())
            type = stateSelectionPanel.createTaskTypeForScheduledRun(selectedSegmentNode.getWorkflowDescriptor());

        // getSelectedLocations returns null when the location checkbox is absent or unticked, so
        // the runner gets null in that case.
        environment.getSegmentSelection().getSegmentRunner().runApprovedForecast(getSelectedLocations(),
                rerunCompleted, type);
    };
    private JTextField descriptionBox = null;
    private JDialog editRunOptionsDialog = null;
    /**
     * Attached to every state component that createDefaultSelectionPanel builds. It forwards edits
     * made in that component into the segment selection.
     */
    private final TaskPropertiesComponentListener taskPropertiesListener = new TaskPropertiesComponentListener()
    {
        @Override
        public void setStateSelection(StateSelection selection)
        {
            // A new state selection changes the run status, so icons are marked dirty. A forecast
            // length change below does not mark them.
            environment.getSegmentSelection().setStateSelection(selection);
            ifdIconLoader.setIconsDirty();
        }

        @Override
        public void setForecastLength(long forecastLength)
        {
            // Writes straight into the selected task properties without touching the icons or the
            // options panel.
            environment.getSegmentSelection().getSelectedTaskProperties().setForecastLength(forecastLength);
        }
    };
    /**
     * A Swing Timer fires on the event dispatch thread, here every 500 ms. Each tick compares the
     * state it last saw with the environment and rebuilds only when something differs.
     */
    private final Timer updateUiTimer = new Timer(500, event -> {
        // Pausing the system time must disable the server run button in the non-original toolbar,
        // so enableRunButtons is re-evaluated on every flip of the pause state.
        if (lastSystemTimePaused != environment.isSystemTimePaused())
        {
            lastSystemTimePaused = environment.isSystemTimePaused();
            enableRunButtons(selectedSegmentNode);
        }

        // A changed system time normally triggers a rebuild. When the selected workflow has a
        // cardinal time step, only a change of the derived time zero counts. For example, with
        // currentTimeZero 12:00 and previousTime of the new system time still giving 12:00, the
        // tick is ignored and lastLoadedTimeZero is left unchanged, so the same comparison runs
        // again on the next tick.
        boolean changed = lastLoadedTimeZero != environment.getSystemTime();
        if (changed && selectedSegmentNode.getWorkflowDescriptor().getCardinalTimeStep() != null)
            changed = currentTimeZero != selectedSegmentNode.getWorkflowDescriptor().getCardinalTimeStep().previousTime(environment.getSystemTime());

        if (changed)
        {
            lastLoadedTimeZero = environment.getSystemTime();

            // Only an OC client that has temporary local runs and does not adjust system time
            // automatically is asked about them. JOptionPane returns 0 for YES.
            if (environment.getClientType() == ClientType.OC
                    && environment.getDataStore().getRuns().getTaskRunDescriptors().anyMatch(runDescriptor -> ((TaskRunDescriptor) runDescriptor).isTemporaryIfdRun())
                    && !environment.isAdjustSystemTimeAutomatically()
                    && 0 == JOptionPane.showConfirmDialog(WindowUtils.findTopWindow(),
                    "The system time is changed, but you still have local runs available." +
                            " Do you want to delete these local runs?", "", JOptionPane.YES_NO_OPTION))
            {
                try
                {
                    Runs runs = environment.getDataStore().getRuns();
                    runs.deleteTemporaryRuns(runs.getTaskRunDescriptors().getTemporaryIfdRuns());
                }
                catch (DataStoreException e)
                {
                    // Data store failures are rethrown unchecked, so they escape this timer tick
                    // on the event dispatch thread.
                    throw new RuntimeException(e);
                }
            }
            // Icons are refreshed and the options panel is rebuilt against the new time zero
            // whether or not the temporary runs were deleted.
            ifdIconLoader.setIconsDirty();

            if (selectedSegmentNode != null)
                updateStatePanel(selectedSegmentNode);
        }
        try
        {
            // Runs on every tick. When the region config hands out a new topology object, this
            // tears down and rebuilds the whole panel.
            verifyTopology();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        // getAndSet(false) reads and clears the flag in one step, so a flag set by a listener
        // during the rebuild is kept for the next tick.
        if (guiDirty.getAndSet(false))
            updateStatePanel(selectedSegmentNode);


        // After initial synchronization is recorded once, the rest of the tick is skipped.
        if (initialSynchCompleted)
            return;

        if (environment.isInitialSynchCompleted())
            handleCompletionOfInitialSynch();
    });
    /**
     * A terminated local run only needs its icons repainted. Descriptor updates come through the
     * data store listeners.
     */
    private void taskTerminatedListener(final TaskRunDescriptor runDescriptor)
    {
        ifdIconLoader.setIconsDirty();
    }

    /**
     * Runs when the local dispatcher starts a task. It clears the queued time of the run's segment
     * nodes and may impose the overruling time zero, but only for runs whose workflow is in the
     * region config.
     */
    private void taskRunStartedListener(final TaskRun run)
    {
        assert alive;

        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(run.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId());

        if (workflowDescriptor == null)
            return;

        TaskRunDescriptor runDescriptor = run.getTaskRunDescriptor();
        ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(runDescriptor, regionConfig);

        // The run can map to no segment node, for example when its workflow is not placed in the
        // topology, and then nothing is done.
        if (segmentNodesFromTaskRunDescriptor == null)
            return;

        {
            // Long.MIN_VALUE is the same reset value that handleTaskRunFinishedEvent writes once a
            // run has left the queue.
            for(SegmentNode node : segmentNodesFromTaskRunDescriptor)
                node.setRunAddedToQueueTime(Long.MIN_VALUE);
        }

        overruleTimeZero(run, runDescriptor, segmentNodesFromTaskRunDescriptor);
        ifdIconLoader.setIconsDirty();
    }

    /**
     * Moves an imposed time zero down the chain one step per started run. For example, after A
     * finishes, nextNodes is [B]. When B starts, its run gets time0 = overRullingTimeZero and
     * nextNodes becomes B's next nodes, say [C], and the same happens when C starts. Nodes that
     * are not in nextNodes only get the descriptor attached.
     */
    private void overruleTimeZero(final TaskRun run, final TaskRunDescriptor runDescriptor, final ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor)
    {
        // With no pending next nodes the method returns before attaching the descriptor to the
        // nodes; reloadIcons in the completed and pending paths attaches it there.
        if (nextNodes.isEmpty())
            return;

        for (int i = 0; i < segmentNodesFromTaskRunDescriptor.size(); i++)
        {
            SegmentNode segmentNode = segmentNodesFromTaskRunDescriptor.get(i);
            segmentNode.setTaskRunDescriptor(runDescriptor);

            if (!nextNodes.contains(segmentNode))
                continue;

            // run.getTaskRunDescriptor() is the same descriptor as runDescriptor. Its run time is
            // changed in place, after the dispatcher has already started the run.
            run.getTaskRunDescriptor().getRunTime().setTime0(overRullingTimeZero);
            nextNodes.remove(segmentNode);
            nextNodes.addAll(segmentNode.getNextNodes());
        }
    }

    /**
     * Deleted runs leave nodes pointing at stale descriptors. Each affected node reloads its
     * descriptor, passing true, and the panel is repainted once at the end.
     */
    private void tasksDeletedListener(final TaskRunDescriptor[] descriptors)
    {
        for (TaskRunDescriptor runDescriptor : descriptors)
        {
            WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(runDescriptor.getTaskDescriptor().getWorkflowId());

            if (workflowDescriptor == null)
                continue;

            ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(runDescriptor, regionConfig);

            // Unlike the other listeners, this one does not skip a null node list. It relies on
            // the assertion, so with assertions disabled a null here fails in the loop.
            assert segmentNodesFromTaskRunDescriptor != null;

            for (SegmentNode node : segmentNodesFromTaskRunDescriptor)
                node.reloadTaskRunDescriptor(true);
        }

        repaint();
    }

    /**
     * Attaches the new descriptor to every node of the run. Icons are marked dirty inside the
     * loop; repeated calls only repeat the same request.
     */
    private void reloadIcons(TaskRunDescriptor runDescriptor, ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor)
    {
        for (SegmentNode node : segmentNodesFromTaskRunDescriptor)
        {
            node.setTaskRunDescriptor(runDescriptor);
            ifdIconLoader.setIconsDirty();
        }
    }

    /**
     * Pending runs may belong to workflows outside the topology. Those yield no nodes and are
     * skipped.
     */
    private void taskPendingListener(final TaskRunDescriptor[] descriptors)
    {
        for (TaskRunDescriptor runDescriptor : descriptors)
        {
            ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(runDescriptor, regionConfig);

            if (segmentNodesFromTaskRunDescriptor == null)
                continue;

            reloadIcons(runDescriptor, segmentNodesFromTaskRunDescriptor);
        }
    }

    /**
     * A run that goes to running goes through the same node and state handling as a finished one.
     * The options panel is then rebuilt on the next timer tick.
     */
    private void taskRunningListener(final TaskRunDescriptor[] runDescriptors)
    {
        handleTaskRunFinishedEvent(runDescriptors);
        guiDirty.set(true);
    }

    @Override
    public void setFewsExplorerSelection(FewsExplorerSelection selection)
    {
        this.selection = selection;

    }

    /**
     * Called once from the timer. It turns forecast (edit) mode on, which the original toolbar
     * turns off for a synchronizing OC client, and replaces the pending icon with the edit mode
     * icon and tooltip.
     */
    private void handleCompletionOfInitialSynch()
    {
        initialSynchCompleted = true;
        environment.getSegmentSelection().enableForecastMode(true);
        log.info("Initial synchronization completed. You can now make modifications");
        startForecastButton.setToolTipText(getLanguage().getString("viewmode"));
        startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "edit_mode.png"));
        // The buttons are re-evaluated because they may have been disabled while synchronization
        // was pending.
        if (environment.getSegmentSelection() != null && environment.getSegmentSelection().getSelectedSegment() != null)
            enableRunButtons(environment.getSegmentSelection().getSelectedSegment());
    }

    /**
     * For each descriptor whose workflow is known, nodes that take their cold state from the
     * previous run of this workflow get a cold state built from this descriptor. The run's own
     * nodes are then reset, purged or cleaned up and given the new descriptor. Buttons are
     * re-evaluated once for the selected node at the end.
     */
    private void handleTaskRunFinishedEvent(final TaskRunDescriptor[] runDescriptors)
    {
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();

        for (TaskRunDescriptor runDescriptor : runDescriptors)
        {
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(runDescriptor.getTaskDescriptor().getWorkflowId());

            if (workflowDescriptor == null)
                continue;

            ArrayList<SegmentNode> segmentNodesByColdStateFromPreviousRunWorkflowDescriptor = getTopology().getSegmentNodesByColdStateFromPreviousRunWorkflowDescriptor(workflowDescriptor);

            for (int i = 0; i < segmentNodesByColdStateFromPreviousRunWorkflowDescriptor.size(); i++)
            {
                // The same descriptor is used for every such node, but a separate StateSelection
                // object is created for each one.
                StateSelection selection = SegmentNode.createColdStateFromDescriptor(runDescriptor);
                environment.getSegmentSelection().setStateSelection(selection, segmentNodesByColdStateFromPreviousRunWorkflowDescriptor.get(i));
            }

            ArrayList<SegmentNode> segmentNodesFromTaskRunDescriptor = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(runDescriptor, regionConfig);

            // The cold state propagation above still happens for workflows that have no nodes of
            // their own.
            if (segmentNodesFromTaskRunDescriptor == null)
                continue;

            for (int i = 0; i < segmentNodesFromTaskRunDescriptor.size(); i++)
            {
                SegmentNode segmentNode = segmentNodesFromTaskRunDescriptor.get(i);
                segmentNode.setRunAddedToQueueTime(Long.MIN_VALUE);
                // Failure handling and temporary run cleanup each check the run status themselves,
                // so both can be called for every node.
                removeJobsFromQueueAfterFailedLocalRun(runDescriptor, segmentNode);
                deleteLocalRunsAfterSuccessfulServerRun(runDescriptor, segmentNode);
            }

            reloadIcons(runDescriptor, segmentNodesFromTaskRunDescriptor);
        }

        enableRunButtons(selectedSegmentNode);
    }

    /**
     * Acts only on runs that completed without being fully successful. Downstream nodes, excluding
     * the failed node and nodes without a workflow, reload their descriptors, and every queued
     * local run of their workflows is removed so it will not run on failed input.
     */
    private void removeJobsFromQueueAfterFailedLocalRun(final TaskRunDescriptor runDescriptor, final SegmentNode segmentNode)
    {
        if (!runDescriptor.getStatus().isCompleted() || runDescriptor.getStatus().isFullySuccessful())
            return;

        ArrayList<SegmentNode> allDownstreamNodes = segmentNode.getAllDownstreamNodes();
        ArrayList<WorkflowDescriptor> downStreamWorkflowDescriptors = new ArrayList<>();

        for (SegmentNode node : allDownstreamNodes)
        {
            if (node.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
                continue;

            if (node.equals(segmentNode))
                continue;

            downStreamWorkflowDescriptors.add(node.getWorkflowDescriptor());
            node.reloadTaskRunDescriptor(true);
        }
        removeJobsFromQueue(downStreamWorkflowDescriptors);
    }

    /**
     * Requires a completed run whose task descriptor equals the one held by the node. It collects
     * the workflow ids of the node and of its direct children that run locally or show the
     * approved forecast button, then deletes all temporary runs of those workflows.
     */
    private void deleteLocalRunsAfterSuccessfulServerRun(final TaskRunDescriptor runDescriptor, final SegmentNode segmentNode)
    {
        if (segmentNode.getTaskDescriptor() == null
                || !runDescriptor.getStatus().isCompleted()
                || !segmentNode.getTaskDescriptor().equals(runDescriptor.getTaskDescriptor()))
            return;

        Set<String> workflowIds = new HashSet<>();

        if (segmentNode.isRunLocal() || segmentNode.getNode().isShowRunApprovedForecastButton())
            workflowIds.add(segmentNode.getWorkflowDescriptor().getId());

        for (SegmentNode childNode : segmentNode.getChildNodes())
        {
            if (childNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
                continue;

            if (!childNode.isRunLocal() && !childNode.getNode().isShowRunApprovedForecastButton())
                continue;

            workflowIds.add(childNode.getWorkflowDescriptor().getId());
        }

        try
        {

            Runs runs = environment.getDataStore().getRuns();
            TaskRunDescriptorSelection selection = runs.getTaskRunDescriptors().getTemporaryIfdRuns(workflowIds);
            // When no temporary run matches, the method returns before deleting anything or
            // reloading descriptors.
            if (selection == TaskRunDescriptorSelection.NONE)
                return;

            runs.deleteTemporaryRuns(selection);
            // The node and all of its children reload their descriptors, because the deleted
            // temporary runs may have been the ones they held.
            segmentNode.reloadTaskRunDescriptor(true);

            for (SegmentNode childNode : segmentNode.getChildNodes())
                childNode.reloadTaskRunDescriptor(true);
        }
        catch (DataStoreException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the location checkbox is absent or unticked, or when the explorer has not
     * pushed a selection yet. Unlike runAtServerAction, it ignores whether the checkbox is
     * enabled.
     */
    Locations getSelectedLocations()
    {
        if ((allowLocationSelection != null) && (allowLocationSelection.isSelected()))
        {
            if (selection == null)
                return null;

            return selection.getLocations();
        }
        return null;
    }

    /**
     * Walks the dispatcher's live queue with an explicit Iterator, so matching runs can be removed
     * in place with Iterator.remove. Queued runs whose workflow is unknown are left alone.
     */
    private void removeJobsFromQueue(final ArrayList<WorkflowDescriptor> workflowDescriptors)
    {
        BlockingQueue<TaskRun> queue = environment.getLocalTaskDispatcher().getQueue();
        WorkflowDescriptors descriptors = regionConfig.getWorkflowDescriptors();

        for (Iterator<TaskRun> taskRunIterator = queue.iterator(); taskRunIterator.hasNext(); )
        {
            TaskRun run = taskRunIterator.next();
            WorkflowDescriptor workflowDescriptor = descriptors.get(run.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId());

            if (workflowDescriptor == null)
                continue;

            if (!workflowDescriptors.contains(workflowDescriptor))
                continue;

            taskRunIterator.remove();

            // Counts down so that removing an element does not shift an unvisited one. With size
            // 3, the indexes checked are 2, 1 and 0 in that order.
            for (int i = nextNodes.size(); i > 0; i--)
            {
                final int index = i - 1;
                // Workflow descriptors are compared by identity, which works because both come
                // from the same region config collection.
                if (nextNodes.get(index).getWorkflowDescriptor() == workflowDescriptor)
                    nextNodes.remove(index);
            }
        }
    }

    /**
     * Completed and terminated runs take the same path as running ones, followed by a deferred
     * panel rebuild.
     */
    private void taskRunCompletedOrTerminatedListener(final TaskRunDescriptor[] runDescriptors)
    {
        handleTaskRunFinishedEvent(runDescriptors);
        guiDirty.set(true);
    }

    /**
     * Called when the local dispatcher finishes a run. It acts only for workflows flagged to set
     * the system time automatically, and it records the new time zero and the nodes that follow
     * the finished one.
     */
    private void determineOverrullingTimeZero(final TaskRunDescriptor runDescriptor)
    {
        String workflowId = runDescriptor.getTaskDescriptor().getWorkflowId();
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);

        if (workflowDescriptor == null)
            return;

        if (!workflowDescriptor.isAutoSetSystemTime())
            return;

        //shift time0.
        overRullingTimeZero = getNewTimeZero(runDescriptor);

        //determine next nodes.
        ArrayList<SegmentNode> nodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(runDescriptor, regionConfig);
        assert nodes != null;

        // nextNodes is replaced only when the run maps to exactly one node. Otherwise the new time
        // zero is stored but the old next nodes remain.
        if (nodes.size() == 1)
        {
            SegmentNode segmentNode = nodes.get(0);
            nextNodes = segmentNode.getNextNodes();
        }
    }

    /**
     * Takes the start of the period the run wrote and rounds it up to the environment's
     * equidistant time step when it is not on that grid; for an hourly step, nextTime of 10:20
     * would give 11:00. When nothing was written, Long.MIN_VALUE is returned.
     */
    private long getNewTimeZero(TaskRunDescriptor runDescriptor)
    {
        long newTimezero = Long.MIN_VALUE;
        try
        {
            Period writtenPeriod = environment.getDataStore().getRuns().getTimeSeriesBlobs().getWrittenPeriod(runDescriptor.getSystemActivityDescriptor());

            if (writtenPeriod != null && !writtenPeriod.equals(Period.NEVER))
            {
                newTimezero = writtenPeriod.getStartTime();
                if (!environment.getSimpleEquidistantTimeStep().isValidTime(newTimezero))
                    newTimezero = environment.getSimpleEquidistantTimeStep().nextTime(newTimezero);
            }

            return newTimezero;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lazily caches the topology. verifyTopology replaces the cache when the region config hands
     * out a different topology object.
     */
    Topology getTopology()
    {
        if (topology == null)
        {
            topology = regionConfig.getTopology();
            return topology;
        }
        return topology;
    }

    /**
     * A full rebuild runs dispose (which stops the timer and removes listeners), then removeAll
     * and then run, which re-registers listeners and restarts the timer. The first top-level node
     * is then selected so the segment selection points into the new tree.
     */
    private void verifyTopology() throws Exception
    {
        Topology topology = regionConfig.getTopology();

        if (this.topology == topology)
            return;

        this.topology = topology;

        dispose();
        removeAll();
        run(environment, null);
        final SegmentNode root = (SegmentNode) topology.getNodesAtLevel(0).get(0);
        environment.getSegmentSelection().setSelectedSegment(root, false);
    }

    /**
     * Nodes without a group decide from their own workflow. Grouped nodes show the panel when any
     * sibling under the group allows selection-specific calculation.
     */
    private static boolean showSelectionSpecificPanel(SegmentNode segmentNode)
    {
        SegmentNode groupNode = segmentNode.getGroupNode();

        if (groupNode == null)
            return segmentNode.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed();

        //if there is at least one leave node that allows selection specific calculations, show panel.
        boolean hasAtLeastOneNodeThatAllowsSelectionSpecificCalculations = false;

        for (SegmentNode node : groupNode.getChildNodes())
        {
            if (node.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed())
                hasAtLeastOneNodeThatAllowsSelectionSpecificCalculations = true;
        }

        return hasAtLeastOneNodeThatAllowsSelectionSpecificCalculations;
    }

    /**
     * Builds the period panel with a start time chooser and, unless the node has a relative start
     * time, an end time chooser. It is 30 pixels high with only a start row and 60 with both rows,
     * or 150 when the checkboxes are added. Both choosers report changes through saveRunPeriod.
     */
    JPanel createRelativePeriodPanel(final SegmentNode segmentNode, final boolean createSelectionSpecificCheckBox)
    {
        TaskProperties properties = environment.getSegmentSelection().getSelectedTaskProperties(segmentNode);
        StateSelection stateSelection = properties.getStateSelection();
        JPanel jPanel = new JPanel();
        SpringLayout springLayout = new SpringLayout();
        jPanel.setLayout(springLayout);
        jPanel.setPreferredSize(new Dimension(200, segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE ? 30 : 60));

        if (createSelectionSpecificCheckBox)
            addSelectionSpecificCheckboxes(segmentNode, jPanel, springLayout);

        JLabel startTimeLabel = new JLabel(messages.getString("starttime"));
        springLayout.putConstraint(SpringLayout.WEST, startTimeLabel, 5, SpringLayout.WEST, jPanel);

        // With checkboxes present, the start row is placed under the periodic checkbox; otherwise
        // it is placed at the top of the panel.
        if (createSelectionSpecificCheckBox)
            springLayout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.SOUTH, allowPeriodicSelection);
        else
            springLayout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.NORTH, jPanel);

        jPanel.add(startTimeLabel);
        TimeStep startTimeCardinalTimeStep = segmentNode.getNode().getCardinalTimeStepStartTime();
        // Nodes without a start-time cardinal step fall back to fifteen-minute spinner steps.
        TimeStep timeStep = startTimeCardinalTimeStep != null ? startTimeCardinalTimeStep : SimpleEquidistantTimeStep.FIFTEEN_MINUTES;
        SpinnerTimeStepDateModel startTimeSpinnerModel = new SpinnerTimeStepDateModel(timeStep);
        startTimeSpinner = new FewsSpinnerDateEditor(startTimeSpinnerModel, environment.getDateFormat());
        startTimeChooser = new JDateChooser(null, null, FewsInstance.getEnvironment().getDateFormat().toPattern(), startTimeSpinner);
        // The choosers are editable only when period running is ticked, or when no period checkbox
        // exists yet.
        startTimeChooser.setEnabled(allowPeriodicSelection == null || allowPeriodicSelection.isSelected());
        springLayout.putConstraint(SpringLayout.WEST, startTimeChooser, 5, SpringLayout.EAST, startTimeLabel);
        springLayout.putConstraint(SpringLayout.EAST, startTimeChooser, -5, SpringLayout.EAST, jPanel);
        springLayout.putConstraint(SpringLayout.NORTH, startTimeChooser, 0, SpringLayout.NORTH, startTimeLabel);
        jPanel.add(startTimeChooser);

        // A cold state start uses the configured cold state time. Otherwise the start defaults to
        // one day step before the current time zero.
        if (stateSelection instanceof ColdStateSelection)
        {
            ColdStateSelection selection = (ColdStateSelection) stateSelection;
            long startTime = selection.getColdStateTime(environment.getSystemTime());
            startTimeChooser.setDate(new Date(startTime));
        }
        else
        {
            final long t0 = currentTimeZero - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
            startTimeChooser.setDate(new Date(t0));
        }
        startTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());

        startTimeSpinner.addChangeListener(e -> saveRunPeriod(segmentNode));

        // A configured relative start time means only the start is chosen, so the panel is
        // returned without an end row.
        if (segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE)
            return jPanel;

        JLabel endTimeLabel = new JLabel(messages.getString("endtime"));
        springLayout.putConstraint(SpringLayout.WEST, endTimeLabel, 5, SpringLayout.WEST, jPanel);
        springLayout.putConstraint(SpringLayout.NORTH, endTimeLabel, 10, SpringLayout.SOUTH, startTimeLabel);
        jPanel.add(endTimeLabel);
        TimeStep endTimeCardinalTimeStep = segmentNode.getNode().getCardinalTimeStepEndTime();
        TimeStep endTimeTimeStep = endTimeCardinalTimeStep != null ? endTimeCardinalTimeStep : SimpleEquidistantTimeStep.FIFTEEN_MINUTES;
        SpinnerTimeStepDateModel endTimeSpinnerModel = new SpinnerTimeStepDateModel(endTimeTimeStep);
        endTimeSpinner = new FewsSpinnerDateEditor(endTimeSpinnerModel, environment.getDateFormat());
        endTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), endTimeSpinner);
        endTimeChooser.setEnabled(allowPeriodicSelection == null || allowPeriodicSelection.isSelected());
        springLayout.putConstraint(SpringLayout.WEST, endTimeChooser, 0, SpringLayout.WEST, startTimeChooser);
        springLayout.putConstraint(SpringLayout.EAST, endTimeChooser, -5, SpringLayout.EAST, jPanel);
        springLayout.putConstraint(SpringLayout.NORTH, endTimeChooser, 0, SpringLayout.NORTH, endTimeLabel);
        jPanel.add(endTimeChooser);
        long endTime;

        // When the forecast-length node has an initial end-time cardinal step, the stored end time
        // is used. Otherwise end = time zero + forecast length, with ten day steps when none is
        // selected, so T0 00:00 with no length shows an end ten days later.
        if (segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialEndTimeCardinalTimeStep() != null)
            endTime = environment.getSegmentSelection().getSelectedEndTime(segmentNode, currentTimeZero, true);
        else
        {
            long selectedForecastLength = environment.getSegmentSelection().getSelectedForecastLength(segmentNode, true);
            long forecastLength = selectedForecastLength == Long.MIN_VALUE ? SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 10 : selectedForecastLength;
            endTime = currentTimeZero + forecastLength;
        }
        endTimeChooser.setDate(new Date(endTime));
        endTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
        endTimeSpinner.addChangeListener(e -> saveRunPeriod(segmentNode));
        return jPanel;
    }

    /**
     * Recreates the location, rerun-completed and period checkboxes with their previous ticks and
     * stacks them at the top of the panel. Toggling the period checkbox enables both choosers and
     * saves their period, or disables them and restores the configured period.
     */
    private void addSelectionSpecificCheckboxes(final SegmentNode segmentNode, final JPanel jPanel, final SpringLayout springLayout)
    {
        boolean allowSelection = allowLocationSelection != null && allowLocationSelection.isSelected();
        boolean periodicSelection = allowPeriodicSelection != null && allowPeriodicSelection.isSelected();
        boolean rerunCompleted = rerunCompletedWorkflows != null && rerunCompletedWorkflows.isSelected();
        jPanel.setPreferredSize(new Dimension(200, 150));

        JLabel allowLocationSelectionLabel = new JLabel(messages.getString("runforselectedlocations"));
        allowLocationSelection = new JCheckBox();
        allowLocationSelection.setSelected(allowSelection);

        rerunCompletedWorkflows = new JCheckBox();
        rerunCompletedWorkflows.setSelected(rerunCompleted);
        final JLabel rerunCompletedWorkflowsLabel = new JLabel(messages.getString("rerunCompletedWorkflows"));

        JLabel periodicSelectionLabel = new JLabel(messages.getString("runforperiod"));
        allowPeriodicSelection = new JCheckBox();
        allowPeriodicSelection.setSelected(periodicSelection);
        // The listener reads the startTimeChooser and endTimeChooser fields when it fires, so it
        // acts on whatever choosers were built most recently.
        allowPeriodicSelection.addActionListener(e -> {
            boolean checked = allowPeriodicSelection.isSelected();
            startTimeChooser.setEnabled(checked);
            endTimeChooser.setEnabled(checked);

            if (checked)
                saveRunPeriod(segmentNode);
            else
                clearRunPeriod(segmentNode);
        });

        springLayout.putConstraint(SpringLayout.WEST, allowLocationSelection, 5, SpringLayout.WEST, jPanel);
        springLayout.putConstraint(SpringLayout.NORTH, allowLocationSelection, 5, SpringLayout.NORTH, jPanel);
        jPanel.add(allowLocationSelectionLabel);
        springLayout.putConstraint(SpringLayout.WEST, allowLocationSelectionLabel, 5, SpringLayout.EAST, allowLocationSelection);
        springLayout.putConstraint(SpringLayout.NORTH, allowLocationSelectionLabel, 0, SpringLayout.NORTH, allowLocationSelection);
        jPanel.add(allowLocationSelection);

        springLayout.putConstraint(SpringLayout.EAST, rerunCompletedWorkflows, 0, SpringLayout.EAST, allowLocationSelection);
        springLayout.putConstraint(SpringLayout.NORTH, rerunCompletedWorkflows, 5, SpringLayout.SOUTH, allowLocationSelection);
        jPanel.add(rerunCompletedWorkflows);
        springLayout.putConstraint(SpringLayout.WEST, rerunCompletedWorkflowsLabel, 5, SpringLayout.EAST, rerunCompletedWorkflows);
        springLayout.putConstraint(SpringLayout.NORTH, rerunCompletedWorkflowsLabel, 0, SpringLayout.NORTH, rerunCompletedWorkflows);
        jPanel.add(rerunCompletedWorkflowsLabel);

        springLayout.putConstraint(SpringLayout.EAST, allowPeriodicSelection, 0, SpringLayout.EAST, rerunCompletedWorkflows);
        springLayout.putConstraint(SpringLayout.NORTH, allowPeriodicSelection, 5, SpringLayout.SOUTH, rerunCompletedWorkflows);
        jPanel.add(periodicSelectionLabel);
        springLayout.putConstraint(SpringLayout.WEST, periodicSelectionLabel, 5, SpringLayout.EAST, allowPeriodicSelection);
        springLayout.putConstraint(SpringLayout.NORTH, periodicSelectionLabel, 0, SpringLayout.NORTH, allowPeriodicSelection);
        jPanel.add(allowPeriodicSelection);
    }

    /**
     * Ignored while controls are being filled in by code. The start time becomes a new cold state
     * selection. The end time is stored either as an end time or as a length relative to
     * currentTimeZero, depending on the forecast-length node.
     */
    private void saveRunPeriod(final SegmentNode segmentNode)
    {
        if (disableEvents)
            return;

        long startTime = startTimeSpinner.getDate().getTime();
        ColdStateSelection stateSelection = new ColdStateSelection(null, startTime, false);
        environment.getSegmentSelection().setStateSelection(stateSelection);

        // With a relative start time no end chooser was built, so only the start is saved.
        if (segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE)
            return;

        long endTime = endTimeSpinner.getDate().getTime();

        if (segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialEndTimeCardinalTimeStep() != null)
            environment.getSegmentSelection().setSelectedEndTime(endTime, segmentNode);
        else
            environment.getSegmentSelection().setSelectedForecastLength(segmentNode, endTime - currentTimeZero);
    }

    /**
     * Restores the configured task properties and configured end time into the selection, then
     * shows the configured start and end in the choosers. The start is the cold state time, or one
     * day step before time zero.
     */
    private void clearRunPeriod(final SegmentNode segmentNode)
    {
        SegmentSelection selection = environment.getSegmentSelection();
        TaskProperties properties = selection.getConfiguredTaskProperties(segmentNode);
        selection.setTaskProperties(segmentNode, properties);

        long endTime = SegmentSelection.getConfiguredEndTime(currentTimeZero, segmentNode.getForecastLengthNodeOrStateSelectionNode());
        selection.setSelectedEndTime(endTime, segmentNode);

        StateSelection stateSelection = properties.getStateSelection();

        if (stateSelection instanceof ColdStateSelection)
        {
            ColdStateSelection coldStateSelection = (ColdStateSelection) stateSelection;
            long startTime = coldStateSelection.getColdStateTime(environment.getSystemTime());
            startTimeChooser.setDate(new Date(startTime));
        }
        else
            startTimeChooser.setDate(new Date(currentTimeZero - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()));

        endTimeChooser.setDate(new Date(endTime));
    }

    /**
     * Walks up through the group nodes until one defines the disable flag in its configuration.
     * When no ancestor defines it, the advanced button is not disabled.
     */
    private static boolean disableAdvancedButtonDefined(SegmentNode segmentNode)
    {
        if (segmentNode.getNode().isDisableAdvancedButtonDefinedInConfiguration())
            return segmentNode.getNode().isDisableAdvancedButton();

        if (segmentNode.getGroupNode() == null ||
                segmentNode.getGroupNode() == SegmentNode.NONE)
            return false;

        return disableAdvancedButtonDefined(segmentNode.getGroupNode());
    }

    /**
     * Central rebuild of the options panel. Selection-specific nodes get the period panel with
     * checkboxes plus the advanced button (2 rows). Nodes with a relative period or start get the
     * period panel alone (1 row). All others get the state component, the default panel and the
     * advanced button (3 rows). Events stay suppressed until the end.
     */
    void updateStatePanel(SegmentNode segmentNode)
    {
        disableEvents = true;
        // Time zero must be recomputed before any sub-panel is built, because start, end and
        // length defaults are all derived from it.
        currentTimeZero = InteractiveForecastingUtil.getTimeZeroForSegmentNode(segmentNode, environment.getSystemTime());
        advancedButton.setEnabled(SegmentNode.NONE != segmentNode && !disableAdvancedButtonDefined(segmentNode));

        statesPanel.removeAll();
        int rows;

        // Non-leaf nodes and nodes that show the approved forecast button are configured as
        // scheduled runs in the properties panel.
        boolean scheduledRun = !segmentNode.isLeaf() || segmentNode.getNode().isShowRunApprovedForecastButton();
        stateSelectionPanel.setWorkflowDescriptor(segmentNode.getWorkflowDescriptor(), scheduledRun);


        boolean showSelectionSpecificPanel = showSelectionSpecificPanel(segmentNode);
        boolean alwaysRunPeriod = segmentNode.getNode().getRelativePeriod() != null;
        boolean alwaysRunWithDate = segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE;
        boolean hasRelativePeriod = alwaysRunPeriod || alwaysRunWithDate;

        if (showSelectionSpecificPanel)
        {
            JPanel relativePeriodPanel = createRelativePeriodPanel(segmentNode, true);
            statesPanel.add(relativePeriodPanel);
            statesPanel.add(advancedButton);
            rows = 2;
        }
        else if (hasRelativePeriod)
        {
            JPanel relativePeriodPanel = createRelativePeriodPanel(segmentNode, false);
            statesPanel.add(relativePeriodPanel);
            rows = 1;
        }
        else // default
        {
            JPanel relativePeriodPanel = createDefaultSelectionPanel(segmentNode);
            statesPanel.add(relativePeriodPanel);
            statesPanel.add(advancedButton);
            // Three rows because createDefaultSelectionPanel has already inserted the state
            // component at index 0 of statesPanel.
            rows = 3;
        }

        // Lays the panel out as a single column with 3 pixels of padding around and between cells.
        SpringUtilities.makeCompactGrid(statesPanel, rows, 1, 3, 3, 3, 3);
        statesPanel.updateUI();
        disableEvents = false;
    }

    /**
     * Reuses the single label created in run, so only its text changes between rebuilds.
     */
    private JLabel createTimeZeroLabel()
    {
        Date date = new Date(currentTimeZero);
        timeZeroLabel.setText(environment.getDateFormat().format(date));
        return timeZeroLabel;
    }

    /**
     * Builds the state component and the default options panel. The panel shows either the
     * scheduled forecast summary or a time zero label or chooser, then an end-of-run chooser and
     * an optional description box. End-of-run edits that fall before time zero are reverted.
     */
    private JPanel createDefaultSelectionPanel(final SegmentNode segmentNode)
    {
        //add initial state selection
        TaskProperties taskProperties = environment.getSegmentSelection().getSelectedTaskProperties(segmentNode);
        stateComponent = getStateComponent(segmentNode, environment.getDateFormat(), taskProperties);
        stateComponent.addTaskPropertiesComponentListener(taskPropertiesListener);
        // Inserted at index 0 so the state component sits above this panel and the advanced button
        // in the grid.
        statesPanel.add(stateComponent, 0);

        JPanel component = new JPanel();
        SpringLayout layout = new SpringLayout();
        component.setLayout(layout);
        JLabel timeZeroLabel = new JLabel(getLanguage().getString("timezero") + ": ");
        JLabel forecastLengthLabel = new JLabel(getLanguage().getString("forecastlength") + ": ");
        JLabel scheduledForecastLabel = null;
        JLabel shiftTimeZeroLabel = null;

        if (stateSelectionPanel.isScheduledForecastSelected()) //scheduled forecast special case
        {
            // In an SO session the label reads as a batch forecast; otherwise it reads as a
            // scheduled forecast.
            String scheduleForecastText = environment.getSession().getType() == SystemActivityType.SO ?
                    manualForecastMessages.getString("ManualForecastDialog.BatchForecast") :
                    manualForecastMessages.getString("ManualForecastDialog.Scheduledforecast");
            scheduledForecastLabel = new JLabel(scheduleForecastText + ": ");
            layout.putConstraint(SpringLayout.WEST, scheduledForecastLabel, 0, SpringLayout.WEST, component);
            layout.putConstraint(SpringLayout.NORTH, scheduledForecastLabel, 5, SpringLayout.NORTH, component);
            component.add(scheduledForecastLabel);

            JLabel scheduledforecastIntervalLabel = new JLabel("interval: ");
            layout.putConstraint(SpringLayout.EAST, scheduledforecastIntervalLabel, 0, SpringLayout.EAST, scheduledForecastLabel);
            layout.putConstraint(SpringLayout.NORTH, scheduledforecastIntervalLabel, 5, SpringLayout.SOUTH, scheduledForecastLabel);
            component.add(scheduledforecastIntervalLabel);

            shiftTimeZeroLabel = new JLabel("shift T0: ");
            layout.putConstraint(SpringLayout.EAST, shiftTimeZeroLabel, 0, SpringLayout.EAST, scheduledForecastLabel);
            layout.putConstraint(SpringLayout.NORTH, shiftTimeZeroLabel, 5, SpringLayout.SOUTH, scheduledforecastIntervalLabel);
            component.add(shiftTimeZeroLabel);

            JLabel schedulForecastComponent = new JLabel(stateSelectionPanel.getScheduleForecastMessage());
            layout.putConstraint(SpringLayout.WEST, schedulForecastComponent, 5, SpringLayout.EAST, scheduledForecastLabel);
            layout.putConstraint(SpringLayout.NORTH, schedulForecastComponent, 0, SpringLayout.NORTH, scheduledForecastLabel);
            component.add(schedulForecastComponent);

            JLabel scheduledForecastIntervalComponent = new JLabel(stateSelectionPanel.getScheduledForecastIntervalMessage());
            layout.putConstraint(SpringLayout.WEST, scheduledForecastIntervalComponent, 5, SpringLayout.EAST, scheduledForecastLabel);
            layout.putConstraint(SpringLayout.NORTH, scheduledForecastIntervalComponent, 5, SpringLayout.SOUTH, scheduledForecastLabel);
            component.add(scheduledForecastIntervalComponent);

            JLabel scheduledForecastShiftTimeZeroComponent = new JLabel(stateSelectionPanel.getScheduledForecastShiftTimeZeroMessage());
            layout.putConstraint(SpringLayout.WEST, scheduledForecastShiftTimeZeroComponent, 5, SpringLayout.EAST, scheduledForecastLabel);
            layout.putConstraint(SpringLayout.NORTH, scheduledForecastShiftTimeZeroComponent, 5, SpringLayout.SOUTH, scheduledForecastIntervalComponent);
            component.add(scheduledForecastShiftTimeZeroComponent);
        }
        else //normal forecast
        {
            JComponent timeZeroComponent;

            // Without a time-zero selection node, time zero is read-only. Otherwise a chooser
            // writes the chosen value to that node.
            if (segmentNode.getTimeZeroSelectionNode() == SegmentNode.NONE)
                timeZeroComponent = createTimeZeroLabel();
            else
            {
                TimeStep timeZeroTimeStep = segmentNode.getWorkflowDescriptor().getCardinalTimeStep();

                // Workflows without a cardinal time step use the environment's equidistant step
                // for the chooser.
                if (timeZeroTimeStep == null)
                    timeZeroTimeStep = environment.getSimpleEquidistantTimeStep();

                timeZeroTimeChooser = createTimeZeroChooser(timeZeroTimeStep, environment.getDateFormat(), environment.getSegmentSelection(), segmentNode);
                // Set while events are suppressed, so the chooser's listener does not write this
                // initial value back.
                timeZeroTimeChooser.setDate(new Date((environment.getSegmentSelection().getTimeZeroForNode(segmentNode))));
                timeZeroComponent = timeZeroTimeChooser;
            }

            // Right-aligns the time zero label with the forecast length label, so their values
            // start in the same column.
            layout.putConstraint(SpringLayout.EAST, timeZeroLabel, 0, SpringLayout.EAST, forecastLengthLabel);
            layout.putConstraint(SpringLayout.NORTH, timeZeroLabel, 5, SpringLayout.NORTH, component);
            component.add(timeZeroLabel);
            layout.putConstraint(SpringLayout.WEST, timeZeroComponent, 5, SpringLayout.EAST, timeZeroLabel);
            layout.putConstraint(SpringLayout.NORTH, timeZeroComponent, 5, SpringLayout.NORTH, component);
            layout.putConstraint(SpringLayout.EAST, timeZeroComponent, -5, SpringLayout.EAST, component);
            component.add(timeZeroComponent);
        }

        if (stateSelectionPanel.isScheduledForecastSelected())
        {
            layout.putConstraint(SpringLayout.EAST, forecastLengthLabel, 0, SpringLayout.EAST, scheduledForecastLabel);
            layout.putConstraint(SpringLayout.NORTH, forecastLengthLabel, 5, SpringLayout.SOUTH, shiftTimeZeroLabel);
            component.add(forecastLengthLabel);
        }
        else
        {
            layout.putConstraint(SpringLayout.WEST, forecastLengthLabel, 0, SpringLayout.WEST, component);
            layout.putConstraint(SpringLayout.NORTH, forecastLengthLabel, 5, SpringLayout.SOUTH, timeZeroLabel);
            component.add(forecastLengthLabel);
        }

        long endOfRun = environment.getSegmentSelection().getEndOfRun(segmentNode, currentTimeZero);
        TimeStep endTimeCardinalTimeStep = segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getCardinalTimeStepEndTime();
        final TimeStep timeStep = endTimeCardinalTimeStep != null ? endTimeCardinalTimeStep : SimpleEquidistantTimeStep.FIFTEEN_MINUTES;
        SpinnerTimeStepDateModel model = new SpinnerTimeStepDateModel(timeStep);
        FewsSpinnerDateEditor spinner = new FewsSpinnerDateEditor(model, environment.getDateFormat());
        forecastTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), spinner);
        // Only "date" property changes are handled, and not while events are suppressed. In
        // end-time mode the new end is stored as an end time. Otherwise it is stored as a length
        // on the forecast-length node, for example 12:00 - 06:00 = 6 hours.
        forecastTimeChooser.addPropertyChangeListener(event -> {
            if (disableEvents)
                return;

            if (!event.getPropertyName().equals("date"))
                return;

            long newEndOfRun = forecastTimeChooser.getDate().getTime();
            if (segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialEndTimeCardinalTimeStep() != null)
            {
                // End-time mode checks against the node's selected time zero, while length mode
                // checks against currentTimeZero. An end before either one is reverted to the old
                // date.
                if (newEndOfRun < environment.getSegmentSelection().getTimeZeroForNode(segmentNode))
                {
                    revertTime((Date)event.getOldValue());
                    return;
                }

                environment.getSegmentSelection().setSelectedEndTime(newEndOfRun, segmentNode);
                ifdIconLoader.setIconsDirty();
            }
            else
            {
                if (newEndOfRun - currentTimeZero < 0)
                {
                    revertTime((Date)event.getOldValue());
                    return;
                }

                environment.getSegmentSelection().setSelectedForecastLength(segmentNode.getForecastLengthNodeOrStateSelectionNode(), newEndOfRun - currentTimeZero);
                ifdIconLoader.setIconsDirty();
            }
        });

        final boolean display = segmentNode.getForecastLengthNodeOrStateSelectionNode()
                .getNode().isUseForecastLengthFromInteractiveForecastDisplay();
        if (endOfRun != Long.MIN_VALUE && display)
        {
            // The chooser never starts before time zero. An end of run earlier than T0 is shown as
            // T0.
            final long time0OrEndOfRun = endOfRun > currentTimeZero ? endOfRun : currentTimeZero;
            forecastTimeChooser.setDate(new Date(time0OrEndOfRun));
            layout.putConstraint(SpringLayout.WEST, forecastTimeChooser, 5, SpringLayout.EAST, forecastLengthLabel);
            layout.putConstraint(SpringLayout.NORTH, forecastTimeChooser, 5, SpringLayout.SOUTH, timeZeroLabel);
            layout.putConstraint(SpringLayout.EAST, forecastTimeChooser, -5, SpringLayout.EAST, component);
            component.add(forecastTimeChooser);
        }

        boolean hasWorkflowDescription = addWorkflowDescriptionBox(segmentNode, component, layout, forecastLengthLabel);
        setPreferedSizeDefaultPanel(component, hasWorkflowDescription);
        return component;
    }

    /**
     * Restoring the old date would fire the listener again, so events are suppressed while it is
     * set back.
     */
    private void revertTime(final Date date)
    {
        disableEvents = true;
        forecastTimeChooser.setDate(date);
        disableEvents = false;
    }

    /**
     * The scheduled summary takes 100 pixels and a normal panel 50, each 20 more when the
     * description box is shown.
     */
    private void setPreferedSizeDefaultPanel(final JPanel component, final boolean hasWorkflowDescription)
    {
        if (stateSelectionPanel.isScheduledForecastSelected()) //scheduled forecast special case
        {
            int height = hasWorkflowDescription ? 120 : 100;
            component.setPreferredSize(new Dimension(100, height));
        }
        else
        {
            int height = hasWorkflowDescription ? 70 : 50;
            component.setPreferredSize(new Dimension(100, height));
        }
    }

    /**
     * The flag comes from the node returned by getShowWorkflowDescriptionNode. On key release, the
     * text goes to the selectedSegmentNode field as it is at that moment, not to the node the
     * panel was built for. The returned flag tells the caller whether to add height for the extra
     * row.
     */
    private boolean addWorkflowDescriptionBox(final SegmentNode segmentNode, final JPanel component, final SpringLayout layout, final JLabel label)
    {
        final boolean showWorkflowDescriptionBox = segmentNode.getShowWorkflowDescriptionNode().getNode().isShowWorkflowDescriptionBox();

        if (showWorkflowDescriptionBox)
        {
            final JLabel descriptionLabel = new JLabel(getLanguage().getString("description"));
            layout.putConstraint(SpringLayout.EAST, descriptionLabel, 0, SpringLayout.EAST, label);
            layout.putConstraint(SpringLayout.NORTH, descriptionLabel, 5, SpringLayout.SOUTH, label);
            component.add(descriptionLabel);
            final String workflowDescription = environment.getSegmentSelection().getWorkflowDescription(segmentNode);
            descriptionBox = new JTextField(workflowDescription);
            descriptionBox.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(final KeyEvent event)
                {
                    environment.getSegmentSelection().setWorkflowDescription(descriptionBox.getText(), selectedSegmentNode);
                }
            });
            layout.putConstraint(SpringLayout.WEST, descriptionBox, 5, SpringLayout.EAST, label);
            layout.putConstraint(SpringLayout.NORTH, descriptionBox, 5, SpringLayout.SOUTH, label);
            layout.putConstraint(SpringLayout.EAST, descriptionBox, -5, SpringLayout.EAST, component);
            component.add(descriptionBox);

        }
        return showWorkflowDescriptionBox;
    }

    /**
     * A cold state gets a ColdStatePanel at currentTimeZero. A warm state loads the available warm
     * state times and gets either a period panel or a state time list, depending on
     * stateSelectionPanel. Any other state gets a disabled list panel.
     */
    private TaskPropertiesComponentPanel getStateComponent(SegmentNode segmentNode, SimpleDateFormat simpleDateFormat, TaskProperties taskProperties)
    {
        final StateSelection stateSelection = taskProperties.getStateSelection();
        final TaskPropertiesComponentPanel taskPropertiesComponentPanel;

        if (stateSelection instanceof ColdStateSelection)
        {
            ColdStatePanel coldStatePanel = new ColdStatePanel();
            final long timeZero = currentTimeZero;
            coldStatePanel.setTimeZero(timeZero);
            coldStatePanel.setColdStateGroups(regionConfig.getColdStateGroups());
            coldStatePanel.setColdStateSelection((ColdStateSelection) stateSelection);
            taskPropertiesComponentPanel = coldStatePanel;
            stateSelectionPanel.setTimeZero(timeZero);
        }
        else if (stateSelection instanceof WarmStateSelection)
        {
            final WarmStateSelection warmStateSelection = (WarmStateSelection) stateSelection;

            try
            {
                long[] warmStates = InteractiveForecastingUtil.getWarmStates(segmentNode.getProperties(),
                        segmentNode.getWorkflowDescriptor(), segmentNode.getModuleInstanceDescriptors(), environment.getDataStore(), regionConfig);
                WarmStateSelectionPanel warmStatePanel = new WarmStateSelectionPanel();
                // Warm states use the node's selected time zero rather than currentTimeZero.
                final long timeZero = environment.getSegmentSelection().getTimeZeroForNode(segmentNode);
                stateSelectionPanel.setTimeZero(timeZero);
                warmStatePanel.setTimeZero(timeZero);
                warmStatePanel.setDateFormat(simpleDateFormat);
                warmStatePanel.setStateTimes(warmStates);
                warmStatePanel.setClosestRelativeStateTime(warmStateSelection.getStateSearchPeriod());

                if (stateSelectionPanel.warmStatePanelSelected())
                {
                    WarmStatePanel panel = new WarmStatePanel();
                    panel.setTimeZero(timeZero);
                    panel.setSelectedStatePeriod(warmStateSelection.getEarliestStateTime(timeZero),
                            warmStateSelection.getLatestStateTime(timeZero));
                    panel.setStateSelection(warmStateSelection);
                    taskPropertiesComponentPanel = panel;
                }
                else
                {
                    taskPropertiesComponentPanel = warmStatePanel;
                }

                // The list panel may adjust the warm state selection for the loaded state times. A
                // non-null result is written back into the task properties, even when the period
                // panel is the one shown.
                final StateSelection afterStateSelection = warmStatePanel.getWarmStateSelection();

                if (afterStateSelection != null)
                    taskProperties.setStateSelection(afterStateSelection);

            }
            catch (DataStoreException e)
            {
                throw new RuntimeException(e);
            }
        }
        else
        {
            WarmStateSelectionPanel warmStatePanel = new WarmStateSelectionPanel();
            warmStatePanel.setEnabled(false);
            taskPropertiesComponentPanel = warmStatePanel;
        }
        return taskPropertiesComponentPanel;
    }

    /**
     * Initialization order matters. The environment and region config come first, then the tree,
     * the options panel, the toolbar, the listeners, the timer and the icon loader, and finally
     * alive. verifyTopology calls this again on the same instance after dispose.
     */
    @Override
    public void run(FewsEnvironment environment, String arguments) throws Exception
    {
        this.environment = environment;
        this.regionConfig = environment.getRegionConfig();
        permissions = Permissions.getInstance();
        lastSystemTimePaused = environment.isSystemTimePaused();
        stateSelectionPanel = new TaskRunPropertiesDialog(environment);
        // With no synchronizer there is nothing to wait for, so editing is allowed at once.
        initialSynchCompleted = environment.getSynchronizer() == null;

        // The debug menu is built once and kept across rebuilds. It stays disabled until a segment
        // with a workflow is selected.
        if (debugPopupMenu == null)
            initDebugPopUpMenu();

        enableDebugPopUpMenu(false);

        setLayout(new BorderLayout());
        final Topology topology = regionConfig.getTopology();

        // Without a configured topology the panel is disposed right away. That works because
        // environment was assigned above.
        if (!topology.isTopologyConfigured())
        {
            log.error("It is not possible to start a SegmentSelectionDialog when there is no topology configured");
            dispose();
            return;
        }

        timeZeroLabel = new JLabel(" ");
        ArrayList<SegmentNode> segmentNodes = topology.getNodesAtLevel(0);
        // The root wraps the first top-level node but is hidden by setRootVisible(false), so only
        // its children appear.
        DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode(segmentNodes.get(0));
        treeRoot.removeAllChildren();

        for (SegmentNode segmentNode : (ArrayList<SegmentNode>) topology.getNodesAtLevel(0))
        {
            String permission = segmentNode.getNode().getPermission();

            // A top-level node is shown only when the user has its permission and at least one of
            // its children survives filtering.
            if (!permissions.hasPermission(permission))
                continue;

            DefaultMutableTreeNode node = new DefaultMutableTreeNode(segmentNode);
            addChildren(node, segmentNode);

            if (node.getChildCount() < 1)
                continue;

            treeRoot.add(node);
        }

        topologyTree = new TopologyTree(treeRoot, environment);
        // Any non-null tooltip text registers the tree with Swing's ToolTipManager, which is
        // needed before per-cell tooltips can appear.
        topologyTree.setToolTipText("dummy");
        DataTipManager.get().register(topologyTree);
        JTreeUtils.initRowHeight(topologyTree);
        topologyTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        topologyTree.setRootVisible(false);
        topologyTree.setShowsRootHandles(true);
        // A row height of 0 makes JTree ask the renderer for the height of each row.
        topologyTree.setRowHeight(0);
        IconTreeCellRenderer iconTreeCellRenderer = new IconTreeCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
            {
                return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            }
        });
        topologyTree.setCellRenderer(iconTreeCellRenderer);
        add(new JScrollPane(topologyTree), BorderLayout.CENTER);

        FewsEnvironment currentEnvironment = this.environment;

        // Any pending edit in the old state component is committed before the panel is rebuilt for
        // the new node. The map is zoomed and the segment selection is then updated with the new
        // node.
        topologyTree.addTreeSelectionListener(event -> {
            TreePath newLeadSelectionPath = topologyTree.getSelectionPath();

            if (newLeadSelectionPath == null)
                return;

            if (stateComponent != null)
                stateComponent.commitEdit();

            DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode) newLeadSelectionPath.getLastPathComponent();
            SegmentNode segmentNode = (SegmentNode) selectedTreeNode.getUserObject();
            setMapExtent(segmentNode, currentEnvironment);
            refreshStateSelection(segmentNode);
            currentEnvironment.getSegmentSelection().setSelectedSegment(segmentNode, false);
            ifdIconLoader.setIconsDirty();
        });
        topologyTree.expandRow(0);
        statesPanel = new JPanel(new SpringLayout());
        advancedButton = new JButton(getLanguage().getString("advanced"));
        advancedButton.setEnabled(false);
        ActionListener showStateSelection = e -> showStateSelection();
        advancedButton.addActionListener(showStateSelection);

        TimeStep timeStep = environment.getSimpleEquidistantTimeStep();
        // Creates an initial time zero chooser, so refreshStateSelection has a chooser to enable
        // even when the default panel never builds one.
        timeZeroTimeChooser = createTimeZeroChooser(timeStep, environment.getDateFormat(), environment.getSegmentSelection(), environment.getSegmentSelection().getSelectedSegment());

        // The first build uses SegmentNode.NONE, because no tree node has been selected yet.
        updateStatePanel(selectedSegmentNode);
        add(statesPanel, BorderLayout.SOUTH);
        // The topology decides which toolbar is built, and that also decides which branch
        // enableRunButtons takes.
        JToolBar runButtonPanel = topology.isEnableOriginalButtons() ? createOriginalRunButtonPanel() : createRunButtonPanel();
        runButtonPanel.setFloatable(false);
        add(runButtonPanel, BorderLayout.NORTH);
        TaskRunDescriptors taskRunDescriptors = currentEnvironment.getDataStore().getRuns().getTaskRunDescriptors();
        // Every listener is registered with this panel as owner, so dispose can remove them all
        // with removeListeners(this).
        taskRunDescriptors.addTerminatedListener(this, event -> taskRunCompletedOrTerminatedListener((TaskRunDescriptor[]) event));
        taskRunDescriptors.addCompletedListener(this, event -> taskRunCompletedOrTerminatedListener((TaskRunDescriptor[]) event));
        LocalTaskDispatcher localTaskDispatcher = environment.getLocalTaskDispatcher();
        localTaskDispatcher.addTaskRunFinishedListener(this, event -> onTaskRunFinished((TaskRun) event));
        taskRunDescriptors.addRunningListener(this, event -> taskRunningListener((TaskRunDescriptor[]) event));
        taskRunDescriptors.addPendingListener(this, event -> taskPendingListener((TaskRunDescriptor[]) event));
        taskRunDescriptors.addDeletedListener(this, event -> tasksDeletedListener((TaskRunDescriptor[]) event));

        localTaskDispatcher.addTaskRunStartedListener(this, event -> taskRunStartedListener((TaskRun) event));

        localTaskDispatcher.addTaskRunTerminatedListener(this, event -> taskTerminatedListener((TaskRunDescriptor) event));
        // All nodes are marked so their task run descriptors are loaded again.
        SegmentNodeUtils.setAllLoadTaskRunDescriptorFlagsToDirty(getTopology());
        updateUiTimer.start();
        ifdIconLoader = new IfdIconLoader(environment, topologyTree);
        ifdIconLoader.init();
        // From here on, the run and rerun actions pass their alive assertions.
        alive = true;

//forecast length changer
        TimeStep simpleEquidistantTimeStep = environment.getSimpleEquidistantTimeStep();
        SpinnerTimeStepDateModel forecastTimeSpinnerModel = new SpinnerTimeStepDateModel(simpleEquidistantTimeStep);
        FewsSpinnerDateEditor forecastTimeSpinner = new FewsSpinnerDateEditor(forecastTimeSpinnerModel, environment.getDateFormat());
        forecastTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), forecastTimeSpinner);
        forecastTimeChooser.addPropertyChangeListener(event -> {
            if (disableEvents)
                return;

            if (!event.getPropertyName().equals("date"))
                return;

            environment.getSegmentSelection().setSelectedForecastLength(selectedSegmentNode.getForecastLengthNodeOrStateSelectionNode(), forecastTimeChooser.getDate().getTime() - currentTimeZero);
        });
    }

    /**
     * The listener captures the segmentNode passed in here. Later date changes always write to
     * that node's time-zero selection node, even if another node is selected by then.
     */
    private JDateChooser createTimeZeroChooser(final TimeStep timeStep, final SimpleDateFormat dateFormat, final SegmentSelection selection, final SegmentNode segmentNode)
    {
        SpinnerTimeStepDateModel model = new SpinnerTimeStepDateModel(timeStep);
        FewsSpinnerDateEditor spinner = new FewsSpinnerDateEditor(model, dateFormat);
        JDateChooser timeZeroChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), spinner);
        timeZeroChooser.addPropertyChangeListener(event -> {
            if (disableEvents)
                return;

            if (!event.getPropertyName().equals("date"))
                return;

            long time0 = timeZeroChooser.getDate().getTime();
            selection.setSelectedTimeZero(segmentNode.getTimeZeroSelectionNode(), time0);
        });
        return timeZeroChooser;
    }

    /**
     * Enables the inputs, rebuilds the panel, then disables every input for nodes without a
     * workflow. disableEvents is set again after updateStatePanel because that method clears it,
     * and setEnabled must not trigger write-backs.
     */
    private void refreshStateSelection(final SegmentNode segmentNode)
    {
        disableEvents = true;
        advancedButton.setEnabled(true);
        forecastTimeChooser.setEnabled(true);
        timeZeroTimeChooser.setEnabled(true);
        updateStatePanel(segmentNode);
        disableEvents = true;

        if (segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
        {
            advancedButton.setEnabled(false);

            if (forecastTimeChooser != null)
                forecastTimeChooser.setEnabled(false);

            if (descriptionBox != null)
                descriptionBox.setEnabled(false);

            if (startTimeChooser != null)
                startTimeChooser.setEnabled(false);

            if (endTimeChooser != null)
                endTimeChooser.setEnabled(false);

            if (timeZeroTimeChooser != null)
                timeZeroTimeChooser.setEnabled(false);

            stateComponent.setEnabled(false);
        }
        disableEvents = false;
    }

    /**
     * Gives every toolbar button the fixed 30 by 30 size, its tooltip, its icon and one action.
     */
    private static void initButton(final AbstractButton button, final String toolTipText, final Icon icon, final ActionListener actionListener)
    {
        button.setMaximumSize(BUTTON_DIMENSION);
        button.setMinimumSize(BUTTON_DIMENSION);
        button.setPreferredSize(BUTTON_DIMENSION);
        button.addActionListener(actionListener);
        button.setToolTipText(toolTipText);
        button.setIcon(icon);
    }

    /**
     * Builds the original toolbar: an optional mode toggle, a next-segment button, rerun,
     * rerun-all and server run buttons, and an update-time button when system time is not adjusted
     * automatically.
     */
    private JToolBar createOriginalRunButtonPanel()
    {
        final JToolBar runButtonPanel = new JToolBar();
        runButtonPanel.setRollover(true);
        boolean enableAutoRun = regionConfig.getTopology().isEnableAutoRun();
        startForecastButton = new JToggleButton();

        if (enableAutoRun)
        {
            ActionListener autoRunAction = event -> toggleModeForecastButton();
            final ImageIcon startForecastIcon;

            if (environment.getClientType() == ClientType.OC && environment.getSynchronizer() != null)
            {
                startForecastIcon = StatusIcons.PENDING;
                // A synchronizing OC client starts in view mode with the pending icon.
                // handleCompletionOfInitialSynch turns forecast mode on once synchronization is
                // done.
                environment.getSegmentSelection().enableForecastMode(false); //disable forecast mode for editing, will be enabled after the initial synchronization
            }
            else
                startForecastIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "edit_mode.png");

            initButton(startForecastButton, getLanguage().getString("viewmode"), startForecastIcon, autoRunAction);
            startForecastButton.setSelected(true);
        }

        final ActionListener rerunAction = event -> {
            assert alive;
            saveLocalRunButton.setEnabled(false);
            environment.getSegmentSelection().getSegmentRunner().rerun();
            ifdIconLoader.setIconsDirty();
        };
        rerunButton = new JButton();
        rerunButton.setEnabled(false);
        initButton(rerunButton, getLanguage().getString("rerunsegment"), IconUtils.getIcon(ModifiersPanel.class, "icons", "rerun.png"), rerunAction);

        final ActionListener rerunAllAction = event -> environment.getSegmentSelection().getSegmentRunner().rerunAll();
        runAllButton = new JButton();
        runAllButton.setEnabled(false);
        initButton(runAllButton, getLanguage().getString("rerunforecastgroup"), IconUtils.getIcon(ModifiersPanel.class, "icons", "rerun_all.png"), rerunAllAction);

        runAtServerButton = new JButton();
        // Created even though this toolbar never shows it, because rerunAction calls setEnabled on
        // it.
        saveLocalRunButton = new JButton();
        runAtServerButton.setEnabled(false);
        initButton(runAtServerButton, getLanguage().getString("runserver") + " (shift+F9)",
                IconUtils.getIcon(ModifiersPanel.class, "icons", "server_go.png"), runAtServerAction);
        // Shift F9 is bound to the same action as the server button.
        KeyboardUtils.registerKeyboardAction(this, KeyStroke.getKeyStroke("shift F9"), runAtServerAction, runAtServerButton, false);

        ActionListener gotoPrevious = stateChangeEvent -> environment.getSegmentSelection().gotoPreviousSegment();
        JButton previousSegmentButton = new JButton();
        initButton(previousSegmentButton, getLanguage().getString("gotoprevious"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "previousSegment.png"), gotoPrevious);
        ActionListener gotoNext = stateChangeEvent -> environment.getSegmentSelection().gotoNextSegment();
        JButton nextSegmentButton = new JButton();
        initButton(nextSegmentButton, getLanguage().getString("gotonext"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "nextSegment.png"), gotoNext);

        if (enableAutoRun)
        {
            runButtonPanel.add(startForecastButton);
            runButtonPanel.addSeparator();
        }
        runButtonPanel.add(nextSegmentButton);
        runButtonPanel.addSeparator();
        runButtonPanel.add(rerunButton);
        runButtonPanel.add(runAllButton);
        runButtonPanel.add(runAtServerButton);

        if (!environment.isAdjustSystemTimeAutomatically())
        {
            // Sets the system time to the current virtual time. The timer then notices the change
            // and rebuilds the panel against the new time zero.
            final ActionListener adjustCurrentTimeListener = event -> {
                environment.setSystemTime(VirtualTime.currentTimeMillis());
                ifdIconLoader.setIconsDirty();
            };
            JButton updateCurrentTimeButton = new JButton();
            initButton(updateCurrentTimeButton, "update current system time and T0 to nearest cardinal time step", IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "time_go.png"), adjustCurrentTimeListener);
            runButtonPanel.add(updateCurrentTimeButton);
        }
        return runButtonPanel;
    }

    /**
     * Builds the newer toolbar with an optional mode toggle, a local run button, a save local run
     * button and a server run button.
     */
    private JToolBar createRunButtonPanel()
    {
        final JToolBar runButtonPanel = new JToolBar();
        runButtonPanel.setRollover(true);
        startForecastButton = new JToggleButton();

        if (regionConfig.getTopology().isEnableAutoRun())
        {
            ActionListener autoRunAction = event -> toggleModeForecastButton();
            final ImageIcon startForecastIcon;

            if (environment.getClientType() == ClientType.OC && environment.getSynchronizer() != null)
                startForecastIcon = StatusIcons.PENDING;
            else
                startForecastIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "edit_mode.png");

            initButton(startForecastButton, getLanguage().getString("viewmode"), startForecastIcon, autoRunAction);
            startForecastButton.setSelected(true);
            runButtonPanel.add(startForecastButton);
            runButtonPanel.addSeparator();
        }

        // Waits for initialization, and returns if that wait returns false. When the system time
        // is paused and the paused dialog returns true, the import status check decides whether
        // the local run still starts.
        final ActionListener runAction = event -> {
            if (!FewsUtils.waitForInitializationWithProgressBar(environment, SegmentSelectionDialog.this, true, false))
                return;

            if (environment.isSystemTimePaused() && ((FewsExplorerEnvironment) environment).showSystemTimePausedDialog())
            {
                IfdImportStatusController controller = new IfdImportStatusController();
                controller.checkImportStatus(environment);
                if (!controller.isRunForecast())
                    return;
            }
            saveLocalRunButton.setEnabled(false);
            environment.getSegmentSelection().getSegmentRunner().run();
            ifdIconLoader.setIconsDirty();
        };
        rerunButton = new JButton();
        rerunButton.setEnabled(false);
        initButton(rerunButton, getLanguage().getString("runSegmentsLocally"), IconUtils.getIcon(FewsIcons.class, "icons", "run.gif"), runAction);
        runAtServerButton = new JButton();
        runAtServerButton.setEnabled(false);
        initButton(runAtServerButton, getLanguage().getString("runSegmentsAtServer") + " (shift+F9)",
                IconUtils.getIcon(ModifiersPanel.class, "icons", "server_go.png"), runAtServerAction);
        KeyboardUtils.registerKeyboardAction(this, KeyStroke.getKeyStroke("shift F9"), runAtServerAction, runAtServerButton, false);

        final ActionListener saveAction = event -> {
            if (!FewsUtils.waitForInitializationWithProgressBar(environment, SegmentSelectionDialog.this, true, false))
                return;
            // The work runs on a new thread. It commits the modifiers of the selected node and
            // then offers that node's current descriptor to the local run saver, but only when the
            // descriptor is temporary.
            Runnable runnable = () -> {
                saveLocalRunButton.setEnabled(false);
                InteractiveForecastingUtil.commitModifiers(environment, selectedSegmentNode);
                TaskRunDescriptor runDescriptor = selectedSegmentNode.getCurrentTaskRunDescriptor();

                if (!runDescriptor.isTemporary())
                    return;

                environment.getSegmentSelection().getLocalRunSaver().offer(runDescriptor);
            };
            new Thread(runnable).start();
        };
        saveLocalRunButton = new JButton();
        saveLocalRunButton.setEnabled(false);
        initButton(saveLocalRunButton, getLanguage().getString("saveLocalRun"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "save.png"), saveAction);
        runButtonPanel.add(rerunButton);
        runButtonPanel.add(saveLocalRunButton);
        runButtonPanel.add(runAtServerButton);
        return runButtonPanel;
    }

    /**
     * Ignored until initial synchronization is done. A selected toggle means forecast mode with
     * the edit icon; an unselected one means view mode with the view icon.
     */
    private void toggleModeForecastButton()
    {
        if (!initialSynchCompleted)
            return;

        if (startForecastButton.getModel().isSelected())
        {
            startForecastButton.setToolTipText(getLanguage().getString("viewmode"));
            startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "edit_mode.png"));
            environment.getSegmentSelection().enableForecastMode(true);
        }
        else
        {
            environment.getSegmentSelection().enableForecastMode(false);
            startForecastButton.setToolTipText(getLanguage().getString("forecastmode"));
            startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "view_mode.png"));
        }
    }

    private static void setMapExtent(final SegmentNode segmentNode, FewsEnvironment environment)
    {
        final String mapExtendId = segmentNode.getMapExtendId();

        if (mapExtendId != null)
        {
            final BufferedMapBeanx mapBean = environment.getMapBean();
            final int extentIndex = mapBean.getExtentIndex(mapExtendId);

            // An extent id unknown to the map bean is logged and ignored, leaving the map where it
            // is.
            if (extentIndex == -1)
            {
                log.error("MapExtendId " + mapExtendId +
                        " is not a valid mapExtendId, please correct this in the topology.xml");
                return;
            }
            mapBean.zoomToExtent(extentIndex);
        }
    }

    private void showStateSelection()
    {

        // At most one edit-run-options dialog stays open. The previous one is disposed before a
        // new one is opened for the selected node.
        if (editRunOptionsDialog != null)
            editRunOptionsDialog.dispose();

        editRunOptionsDialog = EditRunOptionsDialog.openEditRunOptionsDialog(ifdIconLoader, this, stateSelectionPanel, selectedSegmentNode, statesPanel, environment);
    }

    /**
     * Adds the children the user has permission for, recursively. A child that has children of its
     * own but none of them survive filtering is dropped, while a true leaf is always kept. For
     * example, a group whose two children are both denied disappears.
     */
    private void addChildren(final DefaultMutableTreeNode treeNode, final SegmentNode segmentNode)
    {
        for (SegmentNode child : segmentNode.getChildNodes())
        {
            String permission = child.getNode().getPermission();

            if (!permissions.hasPermission(permission))
                continue;

            DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(child);
            addChildren(childTreeNode, child);

            if (childTreeNode.getChildCount() < 1 && !child.getChildNodes().isEmpty())
                continue;

            treeNode.add(childTreeNode);
        }
    }

    @Override
    public boolean isAlive()
    {
        return alive;
    }

    @Override
    public void toFront()
    {

    }

    /**
     * Stops the timer, clears alive, closes the options dialog and removes every listener
     * registered in run. The widgets stay in place; verifyTopology calls removeAll itself.
     */
    @Override
    public void dispose()
    {
        updateUiTimer.stop();
        alive = false;

        if (editRunOptionsDialog != null)
            editRunOptionsDialog.dispose();

        environment.getDataStore().removeListeners(this);
        environment.getLocalTaskDispatcher().removeListeners(this);

        if (ifdIconLoader != null)
            ifdIconLoader.dispose();
    }

    /**
     * The newer toolbar puts local rerun or rerun-all onto one button, depending on whether the
     * node runs locally, and it disables the server button while the system time is paused. The
     * original toolbar enables its three run buttons independently.
     */
    private void enableRunButtons(SegmentNode segmentNode)
    {
        if (!getTopology().isEnableOriginalButtons())
        {
            boolean enableReRunButton = segmentNode.isRunLocal() ? InteractiveForecastingUtil.enableReRunButton(segmentNode, true) :
                    InteractiveForecastingUtil.enableReRunAllButton(segmentNode, true);
            rerunButton.setEnabled(enableReRunButton);
            saveLocalRunButton.setEnabled(InteractiveForecastingUtil.isLocalRunButtonEnabled(segmentNode, true));
            runAtServerButton.setEnabled(InteractiveForecastingUtil.enableApproveForecastButton(segmentNode, true) && !environment.isSystemTimePaused());
            return;
        }

        boolean showRerunButton = InteractiveForecastingUtil.enableReRunButton(segmentNode, true);
        boolean showRerunAllButton = InteractiveForecastingUtil.enableReRunAllButton(segmentNode, true);
        boolean showRunAtServer = InteractiveForecastingUtil.enableApproveForecastButton(segmentNode, true);
        rerunButton.setEnabled(showRerunButton);
        runAllButton.setEnabled(showRerunAllButton);
        runAtServerButton.setEnabled(showRunAtServer);
    }

    /**
     * Called with the segment chosen in the segment selection. The tree selection is synchronized
     * by node id, and the debug menu is enabled only for nodes with a workflow.
     */
    @Override
    public void setSegment(SegmentNode segmentNode)
    {
        selectedSegmentNode = segmentNode;
        enableRunButtons(segmentNode);
        tryToSelectPathForSelectedTopologyNode(segmentNode, topologyTree.getModel().getRoot());

        //enable debug pop up menu only for segments that have a workflow.
        if (debugPopupMenu != null)
            enableDebugPopUpMenu(this.selectedSegmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE);
    }

    /**
     * Searches the whole tree depth-first without stopping early. Every node with a matching id is
     * selected in turn, so the last match in traversal order ends up selected.
     */
    private void tryToSelectPathForSelectedTopologyNode(SegmentNode segmentNode, final Object rootPath)
    {
        int childCount = topologyTree.getModel().getChildCount(rootPath);

        for (int i = 0; i < childCount; i++)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) topologyTree.getModel().getChild(rootPath, i);
            SegmentNode userObject = (SegmentNode) child.getUserObject();
            String latestId = userObject.getNode().getId();
            String selectedId = segmentNode.getNode().getId();

            if (latestId.equals(selectedId))
                topologyTree.setSelectionPath(new TreePath(child.getPath()));

            tryToSelectPathForSelectedTopologyNode(segmentNode, child);
        }
    }

    private static void initLanguage()
    {
        messages = Messages.initLanguage(SegmentSelectionDialog.class.getPackage().getName(), "messages");
    }

    /**
     * The bundle is loaded the first time it is needed and reused after that.
     */
    public static Messages getLanguage()
    {
        if (messages == null)
            initLanguage();
        return messages;
    }

    /**
     * The config-file entry is added only when the config does not come from the database.
     * enableDebugPopUpMenu copes with it being absent.
     */
    private void initDebugPopUpMenu()
    {
        debugPopupMenu = new JPopupMenuPlus();
        debugPopupMenu.setInvoker(this);
        debugPopupMenu.registerAsDebugMenu();
        debugPopupMenu.add("Select modules to log debug messages in next run...", "ctrl D", debugShowSelectDebugModuleInstancesDialog);

        if (!environment.getDataStore().getConfig().isUsedFromDatabase())
            debugPopupMenu.add("Open modules config file...", "ctrl O", debugShowOpenModuleConfigFileDialog);

    }

    private void enableDebugPopUpMenu(boolean enable)
    {
        JMenuItem menuItem = debugPopupMenu.get(debugShowSelectDebugModuleInstancesDialog);
        menuItem.setEnabled(enable);
        menuItem = debugPopupMenu.get(debugShowOpenModuleConfigFileDialog);

        if (menuItem == null)
            return;

        menuItem.setEnabled(enable);
    }

    /**
     * Opens a workflow dialog preselected with the runner's current debug modules, then stores
     * whatever selection the dialog reports after setVisible returns.
     */
    private final ActionListener debugShowSelectDebugModuleInstancesDialog = event -> {
        final SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();

        if (selectedSegment == null)
            return;

        try
        {
            final SegmentRunner segmentRunner = environment.getSegmentSelection().getSegmentRunner();
            final WorkflowDialog dialog = new WorkflowDialog(
                    WindowUtils.getParentFrame(SegmentSelectionDialog.this),
                    "Select debug modules instances",
                    environment.getDataStore(),
                    regionConfig,
                    selectedSegment.getProperties(),
                    selectedSegment.getWorkflowDescriptor(),
                    selectedSegment.getModuleInstanceDescriptors(),
                    segmentRunner.getModuleInstancesWithDebugLogLevel(),
                    false
            );
            dialog.setVisible(true);
            segmentRunner.setModuleInstancesWithDebugLogLevel(dialog.getSelection());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    };
    /**
     * A finished local run may set a new time zero for the nodes after it.
     */
    private void onTaskRunFinished(final TaskRun run)
    {
        determineOverrullingTimeZero(run.getTaskRunDescriptor());
    }

    /**
     * Lets the user pick workflow activities and opens each one's module config file with the
     * desktop's default application. Activities without a config file or file are skipped, and an
     * IOException on one file is logged so the remaining files still open.
     */
    private final ActionListener debugShowOpenModuleConfigFileDialog = event -> {
        final SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();

        if (selectedSegment == null)
            return;

        try
        {
            WorkflowDialog dialog = new WorkflowDialog(
                    WindowUtils.getParentFrame(SegmentSelectionDialog.this),
                    "Open module config files",
                    environment.getDataStore(),
                    regionConfig,
                    selectedSegment.getProperties(),
                    selectedSegment.getWorkflowDescriptor(),
                    selectedSegment.getModuleInstanceDescriptors(),
                    WorkflowPluginActivity.clasz.emptyArray(),
                    false
            );
            dialog.setVisible(true);
            WorkflowPluginActivity[] plugins = dialog.getSelection();

            if (plugins == null)
                return;

            final Desktop desktop = Desktop.getDesktop();

            for (WorkflowPluginActivity plugin : plugins)
            {
                ConfigFile configFile = plugin.getModuleConfigFile();

                if (configFile == null)
                    continue;

                File file = configFile.getFile();

                if (file == null)
                    continue;

                try
                {
                    desktop.open(file);
                }
                catch (IOException e)
                {
                    log.error(e.getMessage(), e);
                }
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    };
}
