/*
 * Builds a Swing panel that shows the region topology as a tree of segment nodes, with a
 * run-button toolbar above it and a task-properties panel below it that starts hidden. run must be
 * called first: it builds the tree and panels, registers listeners on the data store's task run
 * descriptors and on the local task dispatcher, loads task run descriptors and starts a
 * four-second timer; dispose stops the timer and removes those listeners. Selecting a tree node
 * pushes it into the environment's segment selection, zooms the map and loads its task properties
 * into the state selection component. Edits made there are written back to the segment or its
 * group node through storeSelection. Run events and the timer refresh status icons, reset pending
 * downstream segments after a failed run and rebuild the whole panel when the topology object is
 * replaced.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.manualforecast.WorkflowDialog;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskPropertiesComponentListener;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskPropertiesComponentPanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.batch.BatchTask;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.StatusIcons;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.scheduler.Job;
import nl.ixvodex.fews.system.scheduler.JobQueue;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.App;
import nl.ixvodex.util.EventListener;
import nl.ixvodex.util.IconTreeCellRenderer;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.SpringUtilities;

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

/**
 * This panel is used to select a segment from the topology tree.
 */

public class SegmentSelectionDialog extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer {

    /**
     * Static, so one message bundle is shared by all instances; getLanguage loads it on first use.
     */
    private static Messages messages = null;
    /**
     * Every tree cell is rendered by this single instance, reached through the delegating renderer
     * that run wraps in an IconTreeCellRenderer.
     */
    private final TreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
    /**
     * initButton applies this as minimum, maximum and preferred size, so toolbar buttons keep a
     * fixed 30 by 30 pixel size.
     */
    private static final Dimension BUTTON_DIMENSION = new Dimension(30,30);

    private static final Logger log = Logger.getLogger(SegmentSelectionDialog.class);

    /**
     * Set true at the end of run and false in dispose; isAlive reports it.
     */
    private boolean alive = false;
    private JTree segmentTree = null;
    /**
     * Created in run, so setStateSelectionWorkflow, updateStatePanel and initDialog can only be
     * used after run. It holds the task properties of the current selection and is also the
     * content of the modal dialog.
     */
    private TaskRunPropertiesDialog stateSelection = null;
    /**
     * Written by getTimeZeroComponent. The timer compares it with the environment's time zero to
     * detect a change, and getForecastLengthComponent adds forecast lengths to it.
     */
    private long currentTimeZero = Long.MIN_VALUE;
    private JPopupMenuPlus debugPopupMenu = null;

    /**
     * When the local dispatcher starts a run, every segment node bound to the run's workflow gets
     * the run's descriptor and status RUNNING, and the icons are refreshed. runFinished does
     * nothing here, because completion is handled by the descriptor listeners.
     */
    private TaskRun.TaskRunListener taskRunListener = new TaskRun.TaskRunListener() {
        public void runStarted(TaskRun taskRun) {
            final WorkflowDescriptor workflowDescriptor = taskRun.getTaskRunDescriptor().getWorkflowDescriptor();
            TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
            // Null means no segment uses this workflow, so there is nothing to mark and the icons
            // are left as they are.
            ArrayList<SegmentNode> segmentNodes = getTopology().getSegmentNodesByWorkflowDescriptor(workflowDescriptor);
            if (segmentNodes == null) {
                return;
            }
            for (int i = 0; i < segmentNodes.size(); i++) {
                segmentNodes.get(i).setCurrentTaskRunDescriptor(taskRunDescriptor);
            }
            try {
                // The status is set after the nodes hold the descriptor, so the updateIcons call
                // below sees the node as running. A DataStoreException is rethrown unchecked.
                taskRunDescriptor.setStatus(TaskRunStatus.RUNNING);
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
            updateIcons();
        }

        public void runFinished(TaskRun taskRun) {
        }

    };



    /**
     * Fired with the descriptors that entered the running state; they go through the same handling
     * as completed runs.
     */
    private EventListener<TaskRunDescriptor[]> taskRunningListener = new EventListener<TaskRunDescriptor[]>() {
        public void performed(TaskRunDescriptor[] taskRunDescriptors) {
            updateIconsWithTaskRunDescriptors(taskRunDescriptors);
        }
    };

    /**
     * Binds each descriptor to the segment nodes of its workflow. Two extra steps follow for
     * completed runs: cleanup downstream after a failure, and removal of local child runs.
     * Descriptors whose workflow has no segment are skipped.
     */
    private void updateIconsWithTaskRunDescriptors(TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            WorkflowDescriptor workflowDescriptor = taskRunDescriptor.getWorkflowDescriptor();
            ArrayList<SegmentNode> segmentNodes = getTopology().getSegmentNodesByWorkflowDescriptor(workflowDescriptor);

            if (segmentNodes != null) {
                for (int i = 0; i < segmentNodes.size(); i++) {
                    SegmentNode segmentNode = segmentNodes.get(i);
                    segmentNode.setCurrentTaskRunDescriptor(taskRunDescriptor);

                    // if a workflow has failed or was terminated, cancel pending tasks and reset level PENDING segments
                    if (taskRunDescriptor.getStatus().isCompleted() && (!taskRunDescriptor.getStatus().isFullySuccessFul())) {
                        ArrayList<SegmentNode> downStreamNodes = segmentNode.getAllDownstreamNodes();
                        ArrayList<WorkflowDescriptor> workflowDescriptors = new ArrayList<WorkflowDescriptor>();
                        for (SegmentNode downStreamNode : downStreamNodes) {
                            if (downStreamNode.getWorkflowDescriptor() != null && !downStreamNode.equals(segmentNode)) {
                                workflowDescriptors.add(downStreamNode.getWorkflowDescriptor());
                                if (downStreamNode.getCurrentStatus().equals(SegmentNode.Type.PENDING)) {
                                    downStreamNode.resetTaskRunDescriptor();
                                }
                            }
                        }
                        removeJobsFromQueue(workflowDescriptors);

                    }
                    // when the task of this segment has completed, delete the local runs of its child workflows
                    if (segmentNode.getTaskDescriptor() != null && taskRunDescriptor.getStatus().isCompleted() && segmentNodes.get(i).getTaskDescriptor().equals(taskRunDescriptor.getTaskDescriptor())) {
                        ArrayList<WorkflowDescriptor> workflowDescriptors = new ArrayList<WorkflowDescriptor>();
                        for (SegmentNode localSegmentNode : segmentNode.getChildNodes()) {
                            if (localSegmentNode.getWorkflowDescriptor() != null) {
                                workflowDescriptors.add(localSegmentNode.getWorkflowDescriptor());
                            }
                        }
                        try {
                            FewsInstance.getDataStore().deleteLocalOcRuns(workflowDescriptors);
                            for (SegmentNode childNode : segmentNode.getChildNodes()) {
                                childNode.loadTaskRunDescriptor();
                            }
                            updateIcons();

                        } catch (DataStoreException e) {
                            throw new RuntimeException(e);
                        }

                    }
                }
            }

        }
        // Runs even when no descriptor matched a segment, so the status icons always reflect the
        // latest descriptor states.
        updateIcons();

    }

    /**
     * Iterates a snapshot from toArray, so removing jobs does not disturb the loop. Every queued
     * job's task must be a BatchTask, or the cast throws ClassCastException. Matching uses
     * contains, which relies on WorkflowDescriptor equality.
     */
    private void removeJobsFromQueue(ArrayList<WorkflowDescriptor> workflowDescriptors) {
        JobQueue queue = FewsInstance.getEnvironment().getLocalTaskDispatcher().getBatch().getJobQueue();
        Object[] jobs = queue.toArray();
        for (Object jobObject : jobs) {
            Job job = (Job) jobObject;
            BatchTask batchTask = (BatchTask) job.getTask();
            WorkflowDescriptor workflowDescriptorJob = batchTask.getTaskRun().getTaskRunDescriptor().getWorkflowDescriptor();
            if (workflowDescriptors.contains(workflowDescriptorJob)) {
                queue.remove(job);
            }
        }
    }


    /**
     * Shared by the completed and terminated events. The forecast length label is refreshed first;
     * the returned component is not needed, only the label text update.
     */
    private EventListener<TaskRunDescriptor[]> taskRunCompletedOrTerminatedListener = new EventListener<TaskRunDescriptor[]>() {
        public void performed(TaskRunDescriptor[] taskRunDescriptors) {
            getForecastLengthComponent();
            updateIconsWithTaskRunDescriptors(taskRunDescriptors);
        }
    } ;
    /**
     * Assigned in run; most handlers dereference it, so none of them may fire before run.
     */
    private FewsExplorerEnvironment environment = null;

    /**
     * Registered on the TaskPropertiesComponentPanel by updateStatePanel. Each edit is written
     * into the selected segment's TaskProperties and then copied to its group node or its children
     * through storeSelection.
     */
    private TaskPropertiesComponentListener taskPropertiesListener = new TaskPropertiesComponentListener(){

        public void setStateSelection(ModuleInstanceStateSelection selection) {
            TaskProperties taskProperties = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment().getTaskProperties();
            taskProperties.setStateSelection(selection);
            storeSelection(FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment(), taskProperties);
        }


        public void setForecastLength(long forecastLength) {
            TaskProperties taskProperties = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment().getTaskProperties();
            taskProperties.setForecastLength(forecastLength);
            storeSelection(FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment(), taskProperties);
        }
    };

    /**
     * Picks the workflow whose states are offered. The order is: the node's own state workflow,
     * then the group node's state workflow, then the node's own workflow, which may be null.
     * Example: a leaf without a state workflow under a group that has one gets the group's.
     */
    private void setStateSelectionWorkflow(SegmentNode currentNode) {
        WorkflowDescriptor stateWorkflowDescriptor;
        SegmentNode parentSegmentNode = currentNode.getGroupNode();
        if (currentNode.getWorkflowDescriptor() != null && currentNode.getWorkflowDescriptor().getStateWorkflowDescriptor() != null) {
            stateWorkflowDescriptor = currentNode.getWorkflowDescriptor().getStateWorkflowDescriptor();
        } else if (parentSegmentNode != null && parentSegmentNode.getWorkflowDescriptor() != null && parentSegmentNode.getWorkflowDescriptor().getStateWorkflowDescriptor() != null) {
            stateWorkflowDescriptor = parentSegmentNode.getWorkflowDescriptor().getStateWorkflowDescriptor();
        } else {
            stateWorkflowDescriptor = currentNode.getWorkflowDescriptor();
        }
        stateSelection.setStateWorkflowDescriptor(stateWorkflowDescriptor);

    }

    /**
     * Fires every 4000 ms on the Swing event thread. Outside stand-alone sessions it also polls
     * for the end of the initial synchronization, and it stops polling once that has been seen.
     */
    private Timer updateUiTimer = new Timer(4000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // getTimeZeroComponent updates both the label and currentTimeZero, so the descriptor
            // reload happens once per time zero change.
            if (currentTimeZero != FewsInstance.getEnvironment().getTimeZero()) {
                getTimeZeroComponent();
                getTopology().loadTaskRunDescriptors();

            }
            updateIcons();
            // May rebuild the whole panel, including stopping this timer in dispose and starting
            // it again in run.
            verifyTopology();
            if (isStandAlone()) {
                return;
            }


            if (initialSynchCompleted) {
                return;
            }


            // False means the synchronization is over. The flag is set once, so later ticks return
            // early above. Forecast mode is enabled, the user is told, the toggle shows the edit
            // icon, GUI consumers are refreshed and the run buttons are enabled for the current
            // selection.
            boolean waitForInitialSynch = FewsInstance.getEnvironment().getSegmentSelection().waitForCompletionInitialSynch();
            if (!waitForInitialSynch) {
                initialSynchCompleted = true;
                FewsInstance.getEnvironment().getSegmentSelection().enableForecastMode(true);
                JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),"Initial synchronization completed. You can now make modifications.","ModifiersDisplay",JOptionPane.WARNING_MESSAGE);
                startForecastButton.setToolTipText(getLanguage().getString("viewmode"));
                startForecastButton.setIcon(new ImageIcon(SegmentSelectionDialog.class.getResource("icons/edit_mode.png")));
                FewsInstance.getEnvironment().getSegmentSelection().enableForecastMode(true);
                FewsInstance.getLauncher().updateRefreshGuiConsumers();
                if (environment.getSegmentSelection().getSelectedSegment() != null) {
                    enableRunButtons(environment.getSegmentSelection().getSelectedSegment());
                }

            }

        }
    });


    /**
     * True when the session's type id equals 2; such sessions skip every initial-synchronization
     * gate in this class.
     */
    private boolean isStandAlone(){
        return environment.getSessionManager().getSession().getSessionTypeId() == 2;
    }

    private Topology topology;

    /**
     * Caches the topology on first use. verifyTopology replaces the cache when the configuration
     * yields a different object.
     */
    private Topology getTopology() {
        if (topology == null) {
            topology = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig().getTopology();
            return topology;
        }
        return topology;
    }

    /**
     * Compares by identity. A new Topology object triggers dispose, then removeAll, then run, then
     * selection of the first level-0 node. dispose goes before run so the listeners and timer are
     * not registered twice; removeAll clears the old components before run adds new ones.
     */
    private void verifyTopology() {
        Topology topology = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig().getTopology();
        if (this.topology != topology){

            this.topology = topology;
            // run registers the run listeners and starts the timer again.
            dispose();
            removeAll();
            run(FewsInstance.getEnvironment(), null);
            // Fails with IndexOutOfBoundsException if the new topology has no level-0 nodes. The
            // flag false matches the call in the tree selection handler.
            environment.getSegmentSelection().setSelectedSegment(topology.getNodesAtLevel(0).get(0),false);

        }



    }

    /**
     * Reads the topology from the environment instead of the cache, lets it recompute segment
     * statuses, and repaints only when some segment is marked dirty.
     */
    private void updateIcons() {
        Topology topology = environment.getDataStore().getConfig().getDefaultRegionConfig().getTopology();
        topology.updateStatus();
        if (topology.isAnySegmentDirty()) {
            repaint();
        }
    }
    private JToggleButton startForecastButton;

    /**
     * Gates the forecast toggle and run buttons outside stand-alone sessions. run does not reset
     * it, so a rebuilt panel keeps the completed state and shows the edit icon at once.
     */
    private boolean initialSynchCompleted = false;
    private JPanel statesPanel = null;
    private JButton advancedButton = null;
    private JButton rerunButton = null;
    private JButton runAtServerButton = null;
    private JLabel timeZeroLabel;
    private JLabel forecastLengthLabel;

    /**
     * Only the two labels are built here, with localized titled borders; everything that needs the
     * environment waits for run.
     */
    public SegmentSelectionDialog() {
        timeZeroLabel = new JLabel(" ");
        timeZeroLabel.setBorder(BorderFactory.createTitledBorder(getLanguage().getString("timezero")));
        forecastLengthLabel = new JLabel();
        forecastLengthLabel.setBorder(BorderFactory.createTitledBorder(getLanguage().getString("forecastlength")));
    }

    private JDialog dialog = null;
    /**
     * Built lazily on the first showStateSelection and reused afterwards. It is modal, hides on
     * close and is sized to the state selection component's preferred size.
     */
    private void initDialog() {
        dialog = new JDialog(App.getMainWindow());
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        dialog.setModal(true);
        dialog.setTitle(getLanguage().getString("title"));
        dialog.setSize(stateSelection.getPreferredSize());

        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(stateSelection, BorderLayout.CENTER);

        JToolBar buttons = new JToolBar();
        // Right-to-left orientation puts the first added button, Cancel, at the far right and OK
        // to its left.
        buttons.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        JButton cancelButton = new JButton(getLanguage().getString("cancel"));
        cancelButton.setMaximumSize(FewsDialogUtil.STANDARD_BUTTON_DIMENSION);
        cancelButton.setMinimumSize(FewsDialogUtil.STANDARD_BUTTON_DIMENSION);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        JButton okButton = new JButton(getLanguage().getString("ok"));
        okButton.setMaximumSize(FewsDialogUtil.STANDARD_BUTTON_DIMENSION);
        okButton.setMinimumSize(FewsDialogUtil.STANDARD_BUTTON_DIMENSION);
        // OK closes the dialog, then stores the dialog's task properties on the selected segment
        // and refreshes the states panel. Cancel only closes, so nothing is stored.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
                storeSelection(FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment(), stateSelection.getTaskProperties());
                updateStatePanel();
                }
        });
        buttons.add(cancelButton);
        buttons.add(okButton);

        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        WindowUtils.centerToOwner(dialog);
    }

    /**
     * Slot 0 holds the state selection component and is replaced on every call. The time zero
     * label, forecast length label and advanced button are added only on the first call, which
     * keeps exactly four rows. The forecast length text is recomputed on every call.
     */
    private void updateStatePanel() {
        statesPanel.setIgnoreRepaint(true);
        boolean isFirstTime = (statesPanel.getComponentCount() == 0);

        Component stateComponent = stateSelection.getStateSelectionComponent();

        if (stateComponent instanceof TaskPropertiesComponentPanel) {
            TaskPropertiesComponentPanel selectionComponent = (TaskPropertiesComponentPanel) stateComponent;
            selectionComponent.addTaskPropertiesComponentListener(taskPropertiesListener);
        }

        if (!isFirstTime) {
            statesPanel.remove(0);
        }
        statesPanel.add(stateComponent,0);
        if (isFirstTime) {
            statesPanel.add(getTimeZeroComponent());
        }
        Component forecastLengthComponent = getForecastLengthComponent();
        if (isFirstTime) {
            statesPanel.add(forecastLengthComponent);
        }
        if (isFirstTime) {
            statesPanel.add(advancedButton);
        }
        statesPanel.setIgnoreRepaint(false);
        // Lays the panel out as 4 rows by 1 column with 3-pixel offsets and padding. The component
        // count must stay at four, or the grid call fails.
        SpringUtilities.makeCompactGrid(statesPanel, 4, 1, 3, 3, 3, 3);
    }

    /**
     * Also called from verifyTopology after dispose and removeAll to rebuild the panel. Order
     * matters here: statesPanel, stateSelection and advancedButton must exist before
     * updateStatePanel, and listeners are attached only after the widgets exist.
     */
    public void run(FewsEnvironment environment, String arguments) {
        this.environment = (FewsExplorerEnvironment)environment;
        // Created once per instance, so a rebuild does not register a second debug menu.
        if (debugPopupMenu == null) {
            initDebugPopUpMenu();
        }
        setLayout(new BorderLayout());

        // Final copy so the anonymous tree listener can use the environment.
        final FewsEnvironment fewsEnvironment = this.environment;


        Topology topology = this.environment.getDataStore().getConfig().getDefaultRegionConfig().getTopology();

        // The tree root wraps only the first level-0 node, with its children cleared. The level-1
        // nodes and their subtrees hang below it. An empty level-0 list throws
        // IndexOutOfBoundsException.
        ArrayList<SegmentNode> rootSegmentNodes = topology.getNodesAtLevel(0);
        DefaultMutableTreeNode dummyRootNode = new DefaultMutableTreeNode(rootSegmentNodes.get(0));
        dummyRootNode.removeAllChildren();
        ArrayList<SegmentNode> node = topology.getNodesAtLevel(1);
        for (SegmentNode aNode : node) {
            DefaultMutableTreeNode defaultMutableTreeNode = new DefaultMutableTreeNode(aNode);
            dummyRootNode.add(defaultMutableTreeNode);
            addChildren(defaultMutableTreeNode, aNode);
        }

        segmentTree = new JTree(dummyRootNode);

        DataTipManager.get().register(segmentTree);
        segmentTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        segmentTree.setRootVisible(true);
        segmentTree.setShowsRootHandles(true);
        segmentTree.setCellRenderer(new IconTreeCellRenderer(
        new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int index, boolean cellHasFocus) {
                return defaultRenderer.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, index, cellHasFocus);
            }
        }));

         JScrollPane jScrollPane = new JScrollPane(segmentTree);
         add(jScrollPane, BorderLayout.CENTER);

        // Pushes the clicked segment into the global selection and zooms the map. The state panel
        // is reloaded only when the click leaves the previous forecast group.
        segmentTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent e) {
                TreePath treePath = segmentTree.getSelectionPath();
                // A null path means the selection was cleared; only the advanced button is
                // disabled.
                if (treePath == null) {
                    advancedButton.setEnabled(false);
                } else {
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
                    final SegmentNode segmentNode = (SegmentNode)treeNode.getUserObject();

                    // Evaluated before setSelectedSegment changes the selection, so it compares
                    // the new node with the previous one.
                    boolean isSameForecastGroup = isSameForecastGroup(segmentNode, fewsEnvironment.getSegmentSelection().getSelectedSegment());


                    fewsEnvironment.getSegmentSelection().setSelectedSegment(segmentNode,false);
                    repaint();
                    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)treeNode.getParent();
                    // The root has no parent, so it serves as its own fallback for the map extent.
                    SegmentNode parentSegmentNode = parentNode != null ? (SegmentNode)parentNode.getUserObject() : segmentNode;

                    setMapExtent(segmentNode, parentSegmentNode, fewsEnvironment);

                    // Inside the same forecast group the state panel settings are kept as they
                    // are.
                    if (isSameForecastGroup) {
                        return;
                    }

                    setStateSelectionWorkflow(segmentNode);

                    // Loads the new segment's properties into the component and immediately writes
                    // them back, so the group or child nodes match the shown values.
                    stateSelection.setTaskProperties(segmentNode.getTaskProperties());
                    storeSelection(segmentNode, stateSelection.getTaskProperties());

                    advancedButton.setEnabled(true);
                    updateStatePanel();

                }
            }
        });

        statesPanel = new JPanel(new SpringLayout());
        statesPanel.setBorder(BorderFactory.createTitledBorder(getLanguage().getString("advanced")));

        stateSelection = new TaskRunPropertiesDialog();
        stateSelection.selectWarmState();

        advancedButton = new JButton(getLanguage().getString("advanced"));
        advancedButton.setEnabled(false);

        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               showStateSelection();
            }
        };

        advancedButton.addActionListener(actionListener);
        // The first call fills all four rows of the states panel.
        updateStatePanel();

        add(statesPanel, BorderLayout.SOUTH);

        JToolBar buttonBar = createRunButtonPanel();
        buttonBar.setFloatable(false);
        add(buttonBar , BorderLayout.NORTH);

        // Kept in a field so dispose can remove the same listeners.
        taskRunDescriptors = fewsEnvironment.getDataStore().getRuns().getTaskRunDescriptors();
        taskRunDescriptors.addTerminatedListener(taskRunCompletedOrTerminatedListener);

        taskRunDescriptors.addCompletedListener(taskRunCompletedOrTerminatedListener);
        taskRunDescriptors.addRunningListener(taskRunningListener);
        taskRunDescriptors.addChangeListener(new ChangeListener() {
            public void changed() {
            }
        });

        FewsInstance.getEnvironment().getLocalTaskDispatcher().addTaskRunListener(taskRunListener);

        getTopology().loadTaskRunDescriptors();


        // Hidden until setSegment sees a forecast workflow after synchronization.
        statesPanel.setVisible(false);

        // Started last, after every field it reads is set.
        updateUiTimer.start();



        alive = true;

    }

    /**
     * True for the same node, or when one node is the other's group node, or when both share a
     * group node that has a workflow. It is false as soon as either node has a group node without
     * a workflow. Example: leaves L1 and L2 under group G give true if G has a workflow and false
     * otherwise. Two nodes that both lack a group node give false.
     */
    private static boolean isSameForecastGroup(final SegmentNode segmentNode, final SegmentNode selectedSegment) {
        if (segmentNode == selectedSegment) return true;
        if (segmentNode == null || selectedSegment == null) return false;
        SegmentNode groupNode = segmentNode.getGroupNode();
        if (groupNode != null && groupNode.getWorkflowDescriptor() == null) return false;
        if (groupNode == selectedSegment) return true;
        SegmentNode segmentGroupNode = selectedSegment.getGroupNode();
        if (segmentGroupNode != null && segmentGroupNode.getWorkflowDescriptor() == null) return false;
        if (segmentGroupNode == segmentNode) return true;
        return groupNode == segmentGroupNode && groupNode != null && groupNode.getWorkflowDescriptor() != null;
    }


    /**
     * Applies the fixed button size, the listener, the tooltip and the icon in one place for all
     * toolbar buttons.
     */
    private static void initButton(AbstractButton button, String toolTipText, Icon icon, ActionListener actionListener) {
        button.setMaximumSize(BUTTON_DIMENSION);
        button.setMinimumSize(BUTTON_DIMENSION);
        button.setPreferredSize(BUTTON_DIMENSION);
        button.addActionListener(actionListener);
        button.setToolTipText(toolTipText);
        button.setIcon(icon);
    }


    /**
     * The forecast toggle is built and added only when the topology enables auto-run. The rerun
     * and server buttons start disabled until enableRunButtons runs. The time zero button is added
     * only when system time is not adjusted automatically.
     */
    private JToolBar createRunButtonPanel() {
        final JToolBar runButtonPanel = new JToolBar();
        boolean showForecastButton = FewsInstance.getEnvironment().getDataStore().getConfig().getDefaultRegionConfig().getTopology().isEnableAutoRun();
        startForecastButton = new JToggleButton();

        if (showForecastButton) {
            ActionListener startForecastActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Outside stand-alone sessions, clicks are ignored until the initial
                    // synchronization completes.
                    if (!initialSynchCompleted && !isStandAlone()) {
                        return;
                    }
                    toggleModeForecastButton();
                }
            };
            Icon icon;
            // Stand-alone sessions never wait for synchronization, and a rebuilt panel may already
            // have completed it; both show the edit icon. Any other case shows the pending status
            // icon.
            if (isStandAlone() || initialSynchCompleted){// stand alone does not wait for an initial synchronization, a rebuilt panel not for a completed one
                icon = new ImageIcon(SegmentSelectionDialog.class.getResource("icons/edit_mode.png"));
            } else {
                icon = StatusIcons.PENDING;
            }

            initButton(startForecastButton, getLanguage().getString("viewmode"), icon, startForecastActionListener);

            // Starts selected, matching forecast mode, which toggleModeForecastButton reads from
            // the button model.
            startForecastButton.setSelected(true);
        }

        ActionListener rerunActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                environment.getSegmentSelection().getSegmentRunner().rerun();
            }
        };

        rerunButton = new JButton();
        rerunButton.setEnabled(false);
        initButton(rerunButton, getLanguage().getString("rerunsegment"), new ImageIcon(ModifiersPanel.class.getResource("icons/rerun.png")), rerunActionListener);


        runAtServerButton = new JButton();
        runAtServerButton.setEnabled(false);
        ActionListener runAtServerActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                environment.getSegmentSelection().getSegmentRunner().runApprovedForecast();
            }
        };

        initButton(runAtServerButton, getLanguage().getString("runserver"), new ImageIcon(ModifiersPanel.class.getResource("icons/server_go.png")), runAtServerActionListener);


        ActionListener previoustSegmentActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FewsInstance.getEnvironment().getSegmentSelection().gotoPrevioustSegment();
            }
        };
        JButton previousSegmentButton = new JButton();
        initButton(previousSegmentButton, getLanguage().getString("gotoprevious"),new ImageIcon(SegmentSelectionDialog.class.getResource("icons/previousSegment.png")), previoustSegmentActionListener);


        ActionListener nextSegmentActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FewsInstance.getEnvironment().getSegmentSelection().gotoNextSegment();
            }
        };
        JButton nextSegment = new JButton();

        initButton(nextSegment, getLanguage().getString("gotonext"), new ImageIcon(SegmentSelectionDialog.class.getResource("icons/nextSegment.png")), nextSegmentActionListener);


        if (showForecastButton) {
            runButtonPanel.add(startForecastButton);
            runButtonPanel.addSeparator();
        }
        runButtonPanel.add(nextSegment);

        runButtonPanel.addSeparator();

        runButtonPanel.add(rerunButton);
        runButtonPanel.add(runAtServerButton);

        if (!environment.isAdjustSystemTimeAutomatically()) {

            ActionListener timeZeroActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Sets time zero to the current wall clock and reloads descriptors. The timer
                    // notices the changed time zero on its next tick and updates the label.
                    environment.setTimeZero(System.currentTimeMillis());
                    environment.getDataStore().getConfig().getDefaultRegionConfig().getTopology().loadTaskRunDescriptors();
                }
            };

            JButton timeZeroButton = new JButton();
            initButton(timeZeroButton, "update current system time and T0 to nearest cardinal time step", new ImageIcon(SegmentSelectionDialog.class.getResource("icons/time_go.png")), timeZeroActionListener);

            runButtonPanel.add(timeZeroButton);
        }
        return runButtonPanel;
    }


    /**
     * Reads the selection state after the click. Selected turns forecast mode on and offers view
     * mode in the tooltip; deselected turns it off and offers forecast mode.
     */
    private void toggleModeForecastButton() {
        if (startForecastButton.getModel().isSelected()) {
            startForecastButton.setToolTipText(getLanguage().getString("viewmode"));
            startForecastButton.setIcon(new ImageIcon(SegmentSelectionDialog.class.getResource("icons/edit_mode.png")));
            FewsInstance.getEnvironment().getSegmentSelection().enableForecastMode(true);


        } else {
            FewsInstance.getEnvironment().getSegmentSelection().enableForecastMode(false);
            startForecastButton.setToolTipText(getLanguage().getString("forecastmode"));
            startForecastButton.setIcon(new ImageIcon(SegmentSelectionDialog.class.getResource("icons/view_mode.png")));
        }
    }


    /**
     * Uses the segment's own map extent id, falling back to the parent's. With no id the map stays
     * as it is. An id unknown to the map bean (index -1) is logged at debug level and ignored.
     */
    private static void setMapExtent(SegmentNode segmentNode, SegmentNode parentSegmentNode, FewsEnvironment fewsEnvironment) {
        String mapExtendId = segmentNode.getNode().getMapExtendId() != null ? segmentNode.getNode().getMapExtendId() : parentSegmentNode.getNode().getMapExtendId();
        if (mapExtendId != null) {
            BufferedMapBeanx bufferedMapBeanx = fewsEnvironment.getMapBean();
            int index = bufferedMapBeanx.getExtentIndex(mapExtendId);
            if (index == -1) {
                log.debug("MapExtendId" + mapExtendId + " is not a valid mapExtendId");
                return;
            }
            bufferedMapBeanx.zoomToExtent(index);
        }
    }

    /**
     * The target is the group node's properties for a leaf inside a group, else the node's own. If
     * either side is null, nothing is stored. State selection, what-if scenario and task type are
     * copied only when set, so null never clears them; forecast length, description and
     * make-current are always copied. The node whose properties changed then pushes them to its
     * children.
     */
    private static void storeSelection(SegmentNode segmentNode, TaskProperties guiTaskProperties) {
        TaskProperties taskProperties;
        if (segmentNode.isLeaf() && segmentNode.getGroupNode() != null) {
            // leaf segments store their properties in the group node

            taskProperties = segmentNode.getGroupNode().getTaskProperties();

        } else {
            taskProperties = segmentNode.getTaskProperties();
        }
        if (taskProperties == null || guiTaskProperties == null){
            return;
        }
        if (guiTaskProperties.getStateSelection() != null) {
            taskProperties.setOverrulingStateSelection(guiTaskProperties.getStateSelection());
        }
        taskProperties.setForecastLength(guiTaskProperties.getForecastLength());
        taskProperties.setDescription(guiTaskProperties.getDescription());
        if (guiTaskProperties.getWhatIfScenarioDescriptor() != null) {
            taskProperties.setWhatIfScenarioDescriptor(guiTaskProperties.getWhatIfScenarioDescriptor());
        }
        taskProperties.setMakeForecastCurrent(guiTaskProperties.isMakeForecastCurrent());
        if (guiTaskProperties.getTaskType() != null) {
            taskProperties.setTaskType(guiTaskProperties.getTaskType());
        }

        if (segmentNode.isLeaf() && segmentNode.getGroupNode() != null) {
            segmentNode.getGroupNode().updateChildTaskProperties();
        } else {
            segmentNode.updateChildTaskProperties();
        }
    }

    /**
     * Needs a selected segment; the advanced button that calls it is enabled only after a tree
     * selection. Because the dialog is modal, setVisible blocks until OK or Cancel.
     */
    private void showStateSelection() {
        if (dialog == null) {
           initDialog();
        }
        final SegmentNode selectedSegment = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
        setStateSelectionWorkflow(selectedSegment);
        stateSelection.setTaskProperties(selectedSegment.getTaskProperties());
        dialog.setVisible(true);
    }


    /**
     * Depth-first recursion that mirrors the segment child order in the tree.
     */
    private static void addChildren(DefaultMutableTreeNode treeNode, SegmentNode parentNode) {
        ArrayList<SegmentNode> segmentNodes = parentNode.getChildNodes();
        for (SegmentNode segmentNode : segmentNodes) {
            DefaultMutableTreeNode defaultMutableTreeNode = new DefaultMutableTreeNode(segmentNode);
            treeNode.add(defaultMutableTreeNode);
            addChildren(defaultMutableTreeNode, segmentNode);
        }
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
    }

    /**
     * Stops the timer and detaches the listeners, but leaves the components in place;
     * verifyTopology calls removeAll afterwards. Listener removal is skipped when run never set
     * taskRunDescriptors.
     */
    public void dispose() {
        if (updateUiTimer != null) {
            updateUiTimer.stop();
        }
        alive = false;
        if (taskRunDescriptors != null) {
            taskRunDescriptors.removeTerminatedListener(taskRunCompletedOrTerminatedListener);
            taskRunDescriptors.removeRunningListener(taskRunningListener);
            taskRunDescriptors.removeCompletedListener(taskRunCompletedOrTerminatedListener);
            FewsInstance.getEnvironment().getLocalTaskDispatcher().removeTaskRunListener(taskRunListener);
        }
    }

    private TaskRunDescriptors taskRunDescriptors = null;

    /**
     * Outside stand-alone sessions, both buttons stay disabled until synchronization completes.
     * After that, rerun is enabled for local nodes and the server button for non-local nodes whose
     * workflow id is not NONE. Example: a non-local node with workflow NONE disables both.
     */
    private void enableRunButtons(SegmentNode segmentNode) {
        if (!initialSynchCompleted && !isStandAlone()) {
            rerunButton.setEnabled(false);
            runAtServerButton.setEnabled(false);
            return;
        }

        rerunButton.setEnabled(segmentNode.getNode().isRunLocal());
        runAtServerButton.setEnabled(!segmentNode.getNode().isRunLocal() && !segmentNode.getNode().getWorkflowId().equals(WorkflowDescriptor.NONE.getId()));

    }

    /**
     * Looks only at the children of the currently visible rows, so nodes in collapsed subtrees and
     * the root itself are never matched. Workflow descriptors are compared by identity, and the
     * first match wins; with no match it returns null.
     */
    protected SegmentNode getSegment(WorkflowDescriptor workflowDescriptor) {
        int rowCount = segmentTree.getRowCount();

        for (int i = 0; i < rowCount; i++) {
            TreePath path = segmentTree.getPathForRow(i);
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) path.getLastPathComponent();
            for (int j = 0; j < parent.getChildCount(); j++) {
                DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode) parent.getChildAt(j);
                SegmentNode childNodeStatus = (SegmentNode) childTreeNode.getUserObject();
                if (childNodeStatus.getWorkflowDescriptor() == workflowDescriptor) {
                    return childNodeStatus;
                }
            }
        }
        return null;
    }

    /**
     * Updates the run buttons, then selects every visible-row child whose node id matches.
     * setSelectionPath fires the tree selection listener, which updates the global selection and
     * the map.
     */
    public void setSegment(SegmentNode selectedNode) {
        enableRunButtons(selectedNode);


        int rowCount = segmentTree.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            TreePath path = segmentTree.getPathForRow(i);
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)path.getLastPathComponent();
            for (int j = 0; j < parent.getChildCount(); j++) {
                DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode)parent.getChildAt(j);
                SegmentNode childNodeStatus = (SegmentNode)childTreeNode.getUserObject();
                if (childNodeStatus.getNode().getId().equals(selectedNode.getNode().getId())) {
                    segmentTree.setSelectionPath(new TreePath(childTreeNode.getPath()));
                }
            }
        }
        // The states panel is shown only for a forecast workflow, and only after the initial
        // synchronization has finished.
        boolean runOptionsVisible = selectedNode.getWorkflowDescriptor() != null &&
                                    selectedNode.getWorkflowDescriptor().isForecast() &&
                                    !FewsInstance.getEnvironment().getSegmentSelection().waitForCompletionInitialSynch();
        statesPanel.setVisible(runOptionsVisible);
    }

    private static void initLanguage() {
        messages = Messages.initLanguage(SegmentSelectionDialog.class.getPackage().getName(), "messages");
    }

    /**
     * Loads the bundle lazily; later calls reuse the static instance.
     */
    public static Messages getLanguage() {
        if (messages == null) {
            initLanguage();
        }
        return messages;
    }

    /**
     * Side effect: stores the time zero it formats into currentTimeZero, which the timer and the
     * forecast length label rely on.
     */
    public Component getTimeZeroComponent() {
        currentTimeZero = FewsInstance.getEnvironment().getTimeZero();
        Date date = new Date(currentTimeZero);
        timeZeroLabel.setText(FewsInstance.getEnvironment().getDateFormat().format(date));

        return timeZeroLabel;
    }

    /**
     * Shows the forecast end as time zero plus the forecast length. Long.MIN_VALUE marks an unset
     * length, and then an estimate is used. The label is blank when nothing is selected or no
     * estimate is set. Example: time zero 06:00 and a 48-hour length show the date two days later
     * at 06:00.
     */
    public Component getForecastLengthComponent() {
        forecastLengthLabel.setText(" ");
        SegmentNode selectedSegment = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
        if (selectedSegment == null) return forecastLengthLabel;

        TaskProperties taskProperties = selectedSegment.getTaskProperties();
        long forecastLength = taskProperties.getForecastLength();
        if (forecastLength == Long.MIN_VALUE) {
            // no forecast length set, use the estimated length added to t0
            long estimatedLength = selectedSegment.getEstimatedForecastLength();
            // For a non-leaf node the children's estimates replace its own: the first child
            // estimate that is set wins, and if no child has one the label stays blank.
            if (!selectedSegment.isLeaf()) {
                for (SegmentNode segmentNode : selectedSegment.getChildNodes()) {
                    estimatedLength = segmentNode.getEstimatedForecastLength();
                    if (estimatedLength != Long.MIN_VALUE) {
                        break;
                    }
                }
            }
            if (estimatedLength != Long.MIN_VALUE) {
                Date date = new Date(currentTimeZero + estimatedLength);
                String lengthText = FewsInstance.getEnvironment().getDateFormat().format(date);
                lengthText += ' ' + getLanguage().getString("estimate");
                forecastLengthLabel.setText(lengthText);
            }
        } else {
            Date date = new Date(currentTimeZero + forecastLength);
            forecastLengthLabel.setText(FewsInstance.getEnvironment().getDateFormat().format(date));
        }

        return forecastLengthLabel;
    }

    /**
     * Debug action that lets the user choose, for the selected segment's workflow, which module
     * instances log at debug level in the segment runner's next run. It starts from the current
     * choice; a WorkflowException is rethrown unchecked.
     */
    private ActionListener debugShowSelectDebugModuleInstancesDialog = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            SegmentNode selectedNode = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
            if (selectedNode == null) return;
            try {
                SegmentRunner segmentRunner = environment.getSegmentSelection().getSegmentRunner();
                WorkflowDialog workflowDialog = new WorkflowDialog(
                    WindowUtils.getParentFrame(SegmentSelectionDialog.this),
                    "Select debug modules intances",
                    FewsInstance.getDataStore(),
                    selectedNode.getWorkflowDescriptor(),
                    segmentRunner.getModuleInstancesWithDebugLogLevel(),
                    false);
                workflowDialog.setVisible(true);
                segmentRunner.setModuleInstancesWithDebugLogLevel(workflowDialog.getSelection());
            } catch (WorkflowException e1) {
                throw new RuntimeException(e1);
            }
        }
    };
    /**
     * Debug action that opens the chosen modules' active config files with the desktop's default
     * application. A module without a config file or a file object is skipped, and an IOException
     * on one file is logged without stopping the rest.
     */
    private ActionListener debugShowOpenModuleConfigFileDialog = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            SegmentNode selectedNode = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
            if (selectedNode == null) return;
            try {
                WorkflowDialog workflowDialog = new WorkflowDialog(
                    WindowUtils.getParentFrame(SegmentSelectionDialog.this),
                    "Open module config files",
                    FewsInstance.getDataStore(),
                    selectedNode.getWorkflowDescriptor(),
                    new ModuleInstanceDescriptor[0],
                    false);
                workflowDialog.setVisible(true);
                ModuleInstanceDescriptor[] moduleInstanceDescriptors = workflowDialog.getSelection();
                if (moduleInstanceDescriptors == null) return;
                Desktop desktop = Desktop.getDesktop();
                for (final ModuleInstanceDescriptor moduleInstanceDescriptor : moduleInstanceDescriptors) {
                    final ConfigFile configFile = FewsInstance.getDataStore().getConfig().getDefaultConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
                    if (configFile == null) continue;
                    final File file = configFile.getFile();
                    if (file == null) continue;
                    try {
                        desktop.open(file);
                    } catch (IOException e1) {
                        log.error(e1.getMessage(), e1);
                    }
                }
            } catch (WorkflowException e1) {
                throw new RuntimeException(e1);
            }
        }
    };


    /**
     * The ctrl D entry is always added. The ctrl O config-file entry is added only when the
     * configuration is not used from a database.
     */
    private void initDebugPopUpMenu() {
        debugPopupMenu = new JPopupMenuPlus();
        debugPopupMenu.setInvoker(this);
        debugPopupMenu.registerAsDebugMenu();
        debugPopupMenu.add("Select modules to log debug messages in next run...", "ctrl D", debugShowSelectDebugModuleInstancesDialog);
        if (!environment.getDataStore().getConfig().isUsedFromDatabase()) {
            debugPopupMenu.add("Open modules config file...", "ctrl O", debugShowOpenModuleConfigFileDialog);
        }
    }
}
