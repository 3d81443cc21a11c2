/*
 * Builds a Swing panel that shows the configured topology as a tree, lets the user pick a segment
 * and its run options (time zero, forecast length, state, run period, locations), and starts
 * local, server or secondary workflow runs through the segment selection held by the environment.
 * run wires everything together: it builds the tree, the toolbar and the bottom properties panel,
 * registers data store and task dispatcher listeners, and starts a half-second timer. dispose
 * stops the timer and removes those listeners again. Most run-event callbacks only make segment
 * nodes reload their task run descriptors and mark the icon loader dirty, while the timer polls
 * system time, the topology and a shared dirty flag to rebuild the properties panel. The
 * disableEvents flag silences widget callbacks while the panel is rebuilt or its widgets are
 * changed in code.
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
import java.awt.event.ActionEvent;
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
import nl.ixvodex.fews.gui.plugin.manualforecast.WorkflowDialog;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.ColdStatePanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskPropertiesComponentListener;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskPropertiesComponentPanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.WarmStatePanel;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.WarmStateSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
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
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.geomap.BufferedMapBeanx;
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
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SpringUtilities;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

/**
 * Implements several consumer interfaces so the explorer can push segment, what-if, selection and
 * time zone changes into this panel. The segment and what-if setters only sync fields, the tree
 * and the buttons; rebuilding the properties panel happens through tree selection, the timer or
 * refreshStateSelection.
 */
public class SegmentSelectionDialog extends JPanel implements 
		FewsExplorerPlugin, SegmentSelectionConsumer, FewsExplorerSelectionConsumer, TimeZoneConsumer, WhatIfSelectionConsumer {

	/**
	 * Square size given to each button passed through initButton, scaled by SwingUtils so the
	 * buttons keep their size on scaled displays.
	 */
	private Dimension buttonDimension=new Dimension(SwingUtils.scale(30),SwingUtils.scale(30));
	private static final Logger log = LogManager.getLogger();
	/**
	 * Set true only at the very end of run and false in dispose; several action handlers assert it
	 * so a button fired on a disposed or half-built panel is caught when assertions are on.
	 */
	private boolean alive=false;
	private TopologyTree topologyTree=null;
	/**
	 * Time zero of the selected segment as computed in updatePropertiesSelectionPanel;
	 * Long.MIN_VALUE until the first update. It is the base for the default start date, the
	 * forecast length in saveRunPeriod, the time zero label and the cold state panel.
	 */
	private long currentTimeZero =Long.MIN_VALUE;
	/**
	 * System time for which the timer last reloaded the panel; a mismatch with the current system
	 * time is how a clock change is detected.
	 */
	private long lastLoadedTimeZero =Long.MIN_VALUE;
	/**
	 * Last seen paused state of the system time, so the timer recomputes the run buttons only when
	 * that state flips.
	 */
	private boolean lastSystemTimePaused = false;
	private JPopupMenuPlus debugPopupMenu = null;
	/**
	 * Starts as SegmentNode.NONE rather than null, so calls made before the first selection, such
	 * as the timer reading its workflow descriptor, have an object to work on.
	 */
	private SegmentNode selectedSegmentNode =SegmentNode.NONE;
	/**
	 * Current what-if selection; setWhatIfSelection compares against it by identity.
	 */
	private WhatIfSelection whatIfSelection=WhatIfSelection.NONE;
	/**
	 * Bottom panel in a one-column SpringLayout grid; updatePropertiesSelectionPanel empties and
	 * refills it for each selected node.
	 */
	private JPanel propertiesSelectionPanel=null;
	/**
	 * Created once by addAdvancedOptionButton and re-added to each rebuilt properties panel; it
	 * opens the edit run options dialog.
	 */
	private JButton advancedButton = null;
	/**
	 * Toolbar buttons are created by either createOriginalRunButtonPanel or createRunButtonPanel;
	 * runAllButton is only created in the original layout and stays null otherwise, which is why
	 * only the original branch of enableRunButtons touches it.
	 */
	private JButton rerunButton=null;
	private JButton runAllButton =null;
	private JButton runAtServerButton =null;
	private JLabel timeZeroLabel=null;
	private Topology topology=null;
	private JButton saveLocalRunButton = null;
	private JToggleButton showThresholdIcons=null;
	private JToggleButton showModifierIcons=null;
	private JButton runSecondaryWorkflowButton=null;
	private JToggleButton startForecastButton=null;
	/**
	 * Taken from Permissions.getInstance in run and handed to the topology tree.
	 */
	private Permissions permissions = null;
    private FewsEnvironment environment=null;
	private RegionConfig  regionConfig =null;
    /**
     * Created anew in each run; holds the scheduled forecast choice and the time zero that the
     * panel builders read and write.
     */
    private TaskRunPropertiesDialog taskRunPropertiesDialog=null;
    /**
     * Set by the run completed and terminated listeners and consumed by the timer with
     * getAndSet(false), so any number of finished runs between two ticks causes one rebuild of the
     * properties panel.
     */
    private final AtomicBoolean guiDirty=new AtomicBoolean(false);
    /**
     * Starts true so widget listeners do nothing until the first updatePropertiesSelectionPanel
     * clears it. It is also raised around code-driven widget changes such as revertTime and
     * clearRunPeriod, and during tree selection handling.
     */
    private boolean disableEvents=true;
    /**
     * Time zero taken from the written period of a finished run whose workflow auto-sets system
     * time; overruleTimeZero writes it into the runs of the nodes listed in nextNodes when they
     * start.
     */
    private long overRullingTimeZero = Long.MIN_VALUE;
	/**
	 * Downstream segment nodes whose next run start should get overRullingTimeZero. A node leaves
	 * the list when its run starts or its queued job is removed, and a started node's own next
	 * nodes are appended, so the override travels down the chain.
	 */
	private ArrayList<SegmentNode> nextNodes = new ArrayList();
	/**
	 * Created in run after the tree exists; most event handlers call setIconsDirty on it, so it
	 * must not be used before run reaches that point.
	 */
	private IfdIconLoader ifdIconLoader =null;
	private IfdThresholdIconLoader ifdThresholdIconLoader =null;
	/**
	 * The date choosers are recreated with every rebuilt properties panel; these fields point at
	 * the latest instances so listeners and refreshStateSelection reach the widgets on screen.
	 */
	private JDateChooser forecastTimeChooser =null;
	private JDateChooser timeZeroTimeChooser =null;
	private JDateChooser startTimeChooser =null;
	private JDateChooser endTimeChooser =null;
	/**
	 * State editor of the current default panel, set by addStateComponent; tree selection commits
	 * its pending edit before switching nodes.
	 */
	private TaskPropertiesComponentPanel stateComponent =null;
	/**
	 * The three selection-specific checkboxes stay null until a selection-specific panel is first
	 * built; code reading them treats null as unticked.
	 */
	private JCheckBox allowLocationSelection=null;
	private JCheckBox rerunCompletedWorkflows=null;
	private JCheckBox allowPeriodicSelection=null;
	/**
	 * Spinner editors behind the start and end choosers; saveRunPeriod reads their dates directly.
	 */
	private JSpinnerDateEditor endTimeSpinner;
	private JSpinnerDateEditor startTimeSpinner;
	/**
	 * Last selection pushed by the explorer; only its locations are used, for server runs.
	 */
	private FewsExplorerSelection selection=null;
	/**
	 * True when there is no synchronizer or after handleCompletionOfInitialSynch has run; until
	 * then toggleModeForecastButton does nothing.
	 */
	private boolean initialSynchCompleted=false;
	/**
	 * Label created by addOptionalCustomInfoLabel; changeListener rewrites its text when modifiers
	 * change.
	 */
	private JLabel customInfoLabel;
	private JTextField descriptionBox = null;
	private JCheckBox autoApproveCheckBox = null;

    /**
     * Shared by the server run button and the shift+F9 keystroke. When run-for-selected-locations
     * is ticked and enabled, nothing starts unless the explorer selection holds locations. A
     * scheduled task type is built only when the properties dialog has scheduled forecast
     * selected; otherwise null is passed as the type. Icons are marked dirty after the request is
     * handed to the segment runner.
     */
    private final ActionListener runAtServerAction=new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			assert alive;
			if(allowLocationSelection != null && allowLocationSelection.isSelected() && allowLocationSelection.isEnabled())
			{
				if(selection==null|| selection.getLocations()== Location.NONE){
					log.info("No locations selected run will not start");
					return;
				}
			}
			// A missing checkbox, as in panels without selection-specific options, means completed
			// workflows are not rerun.
			boolean includeCompletedWorkflows = rerunCompletedWorkflows!=null && rerunCompletedWorkflows.isSelected();
			TaskType type=null;
			if(taskRunPropertiesDialog.isScheduledForecastSelected())
				type=taskRunPropertiesDialog.createTaskTypeForScheduledRun(selectedSegmentNode.getWorkflowDescriptor());
			// getSelectedLocations returns null when location selection is off, which leaves the
			// run without a location restriction.
			environment.getSegmentSelection().getSegmentRunner().runApprovedForecast(getSelectedLocations(),includeCompletedWorkflows,type);
			ifdIconLoader.setIconsDirty();
        }
    };
    
	/**
	 * Receives edits from the state component currently in the panel. A new state selection is
	 * stored globally on the segment selection and marks icons dirty; a forecast length is stored
	 * for the selected node.
	 */
	private final TaskPropertiesComponentListener taskPropertiesListener =new TaskPropertiesComponentListener(){

        public void setStateSelection(StateSelection stateSelection) {
            environment.getSegmentSelection().setStateSelection(stateSelection);
            ifdIconLoader.setIconsDirty();
        }

        public void setForecastLength(long forecastLength) {
            environment.getSegmentSelection().setSelectedForecastLength(selectedSegmentNode, forecastLength);
        }
	};
	
	/**
	 * javax.swing.Timer fires on the event dispatch thread every 500 ms. Each tick checks, in this
	 * order, the paused state, a system time change, the topology, the dirty flag and finally the
	 * one-time hand-off after the initial synch.
	 */
	private final Timer updateUiTimer =new Timer(500,new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (lastSystemTimePaused !=environment.isSystemTimePaused()) {
				lastSystemTimePaused =environment.isSystemTimePaused();
				enableRunButtons(selectedSegmentNode, whatIfSelection);
			}
			// With a cardinal time step a clock change alone does not reload: the reload is
			// skipped when currentTimeZero already equals the step's previousTime of the new
			// system time, e.g. when both the old and the new system time fall after the same
			// 06:00 boundary.
			boolean needsReload=(lastLoadedTimeZero !=environment.getSystemTime());
			if(needsReload&&selectedSegmentNode.getWorkflowDescriptor().getCardinalTimeStep()!=null )
            	needsReload=!(currentTimeZero ==(selectedSegmentNode.getWorkflowDescriptor().getCardinalTimeStep().previousTime(environment.getSystemTime())));
			if (needsReload) {
				// Stored even when the reload is skipped above, so the same system time is not
				// re-examined on every tick.
				lastLoadedTimeZero =environment.getSystemTime();
                // Only for an OC client with manual system time and at least one temporary local
                // run: the user is asked whether to delete the local runs; answering no keeps them
                // and the reload continues.
                if(environment.getClientType() == ClientType.OC &&
                        environment.getDataStore().getRuns().getTaskRunDescriptors()
                        .anyMatch(taskRunDescriptor -> taskRunDescriptor.isTemporaryIfdRun()) &&
                        !environment.isAdjustSystemTimeAutomatically()){
                        if(JOptionPane.showConfirmDialog(WindowUtils.findTopWindow(),
                                "The system time is changed, but you still have local runs available. " +
                                "Do you want to delete these local runs?", "",
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
                            try {
                                Runs runs = environment.getDataStore().getRuns();
                                runs.deleteTemporaryRuns(runs.getTaskRunDescriptors().getTemporaryIfdRuns());
                            } catch (DataStoreException e){
                                // A data store failure is rethrown unchecked from inside the timer
                                // callback on the event thread.
                                throw new RuntimeException(e);
                            }
                        }
                }
                ifdIconLoader.setIconsDirty();
				if(selectedSegmentNode !=null)
					updatePropertiesSelectionPanel(selectedSegmentNode);
			}
			try{
				// verifyTopology may dispose and rebuild the whole panel; its checked exceptions
				// are wrapped.
				verifyTopology();
			}catch (Exception e) {
				throw new RuntimeException(e);
			}
			// getAndSet clears the flag in the same step it is read, so a request set by a
			// listener after this point is kept for the next tick.
			if(guiDirty.getAndSet(false))
				updatePropertiesSelectionPanel(selectedSegmentNode);

			// handleCompletionOfInitialSynch sets initialSynchCompleted, so the synch hand-off
			// happens at most once per run.
			if(initialSynchCompleted)
				return;
			if(environment.isInitialSynchCompleted())
				handleCompletionOfInitialSynch();
		}
	});

	/**
	 * Called when modifier descriptors change. Only the custom info label text is refreshed, since
	 * modifier values feed its attribute tags; nothing happens without a selected segment, without
	 * a configured label on its node, or when no label widget was created yet.
	 */
	private void changeListener(ModifierDescriptor[] modifierDescriptor) {
		log.debug("descriptor changed");
		if (selectedSegmentNode == null || selectedSegmentNode == SegmentNode.NONE)
			return;
		Node node = selectedSegmentNode.getNode();
		CustomInfoLabel customInfoLabel1 = node.getCustomInfoLabel();
		if (customInfoLabel1 == null || customInfoLabel == null)
			return;
		long timeZero = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
		String text1 = getCustomInfoLabelText(customInfoLabel1, environment.getDateFormat(),
				timeZero);
		customInfoLabel.setText(returnAsHtml(text1));
	}

	/**
	 * A terminated local run changes what the node icons show, so the icon loader is asked to
	 * reload.
	 */
	private void taskTerminatedListener(TaskRunDescriptor taskRunDescriptor) {
		ifdIconLoader.setIconsDirty();
	}

	/**
	 * Dispatcher callback when a local run starts. Runs of workflows unknown to the region config,
	 * or matching no segment node, are ignored. The queued time of each matching node is cleared
	 * to Long.MIN_VALUE, then overruleTimeZero may rewrite the run's time zero before icons are
	 * marked dirty.
	 */
	private void taskRunStartedListener(TaskRun taskRun) {
		assert alive;
		if(regionConfig.getWorkflowDescriptors().get(taskRun.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId())==null)
			return;
    	TaskRunDescriptor taskRunDescriptor=taskRun.getTaskRunDescriptor();
    	ArrayList<SegmentNode> nodes=SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
		if(nodes==null)
			return;
		for (int i = 0; i <nodes.size() ; i++) {
			SegmentNode node=nodes.get(i);
			node.setRunAddedToQueueTime(Long.MIN_VALUE);
		}
		overruleTimeZero(taskRun,taskRunDescriptor, nodes);
		ifdIconLoader.setIconsDirty();
	}
	
	/**
	 * With an empty nextNodes list nothing happens, not even the descriptor assignment. Otherwise
	 * every node of the started run gets its descriptor, and a node found in nextNodes sets the
	 * run's time zero to overRullingTimeZero and is replaced in the list by its own next nodes.
	 * Example: after an auto-set run of A, nextNodes holds B; when B starts it gets the time zero
	 * and C takes B's place, so C's run gets it too.
	 */
	private void overruleTimeZero(TaskRun taskRun,TaskRunDescriptor taskRunDescriptor, ArrayList<SegmentNode> nodes) {
		if(nextNodes.isEmpty())
			return;
		for (int i = 0; i < nodes.size() ; i++) {
			SegmentNode segmentNode = nodes.get(i);
			segmentNode.setTaskRunDescriptor(taskRunDescriptor);
			if(nextNodes.contains(segmentNode)){
				taskRun.getTaskRunDescriptor().getRunTime().setTime0(overRullingTimeZero);
				nextNodes.remove(segmentNode);
				nextNodes.addAll(segmentNode.getNextNodes());
			}
		}
	}

	/**
	 * Deleted runs may be what a node was showing, so each node tied to a deleted run reloads its
	 * descriptor and the panel repaints once at the end. Runs of unknown workflows or without
	 * matching nodes are skipped.
	 */
	private void tasksDeletedListener(TaskRunDescriptor[] taskRunDescriptors) {
    	for (int i = 0; i < taskRunDescriptors.length; i++) {
			TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
			if(regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId())==null)
				continue;
			ArrayList<SegmentNode> nodes=SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
			if(nodes==null)
				continue;
			for (int j = 0; j < nodes.size() ; j++) {
				SegmentNode node= nodes.get(j);
				node.reloadTaskRunDescriptor(true);
			}
		}
    	repaint();
	}

	/**
	 * Assigns the descriptor to every given node; setIconsDirty is called once per node, so an
	 * empty list leaves the icons untouched.
	 */
	private void reloadIcons(TaskRunDescriptor taskRunDescriptor,ArrayList<SegmentNode> nodes) {
		for (int j = 0; j < nodes.size() ; j++) {
				SegmentNode node= nodes.get(j);
				node.setTaskRunDescriptor(taskRunDescriptor);
				ifdIconLoader.setIconsDirty();
			}
	}
    /**
     * Pending and running runs share this handler: the queued time of each matching node is
     * cleared because the run is now known to the data store, then the nodes take the run's
     * descriptor.
     */
    private void taskPendingOrRunningListener(TaskRunDescriptor[] taskRunDescriptors) {
		for (int i = 0; i < taskRunDescriptors.length; i++) {
			TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
			ArrayList<SegmentNode> nodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
			if (nodes == null)
				continue;
			nodes.forEach(node -> node.setRunAddedToQueueTime(Long.MIN_VALUE));
			reloadIcons(taskRunDescriptor, nodes);
		}
	}

	/**
	 * Only stores the selection; it is read later for the locations of a server run.
	 */
	@Override
	public void setFewsExplorerSelection(FewsExplorerSelection fewsExplorerSelection) {
		selection=fewsExplorerSelection;
	}

	/**
	 * Enables forecast mode on the segment selection and switches the toggle to the edit-mode icon
	 * and tooltip, the same state toggleModeForecastButton sets when selected. The run buttons are
	 * then recomputed for the current segment and what-if selection, if any segment is selected.
	 */
	private void handleCompletionOfInitialSynch(){
    	initialSynchCompleted=true;
    	SegmentSelection segmentSelection = environment.getSegmentSelection();
		segmentSelection.enableForecastMode(true);
		log.info("Initial synchronization completed. You can now make modifications");
		startForecastButton.setToolTipText(Messages.get("viewmode"));
		startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "edit_mode.png"));
		if(segmentSelection.getSelectedSegment()!=null)
			enableRunButtons(segmentSelection.getSelectedSegment(),segmentSelection.getWhatIfSelection());
	}

	/**
	 * For each finished run the segment selection is told first. Per matching node a config
	 * refresh is scheduled on the event thread when the node asks for it and the run fully
	 * succeeded, which means several such nodes schedule several refreshes. Then each node's
	 * queued time is cleared, downstream jobs are dropped after a failure and temporary local runs
	 * are deleted, before the nodes take the run's descriptor. Run buttons are recomputed once
	 * after all runs.
	 */
	private void handleTaskRunFinishedEvent(TaskRunDescriptor[] taskRunDescriptors) {
		for (int i = 0; i < taskRunDescriptors.length; i++) {
			TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
			environment.getSegmentSelection().setTaskRunFinished(taskRunDescriptor);
			ArrayList<SegmentNode> nodes=SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
			if(nodes== null)
				continue;
			TaskRunStatus taskRunStatus =taskRunDescriptor.getStatus();
			for (int j = 0; j < nodes.size() ; j++) {
				SegmentNode segmentNode=nodes.get(j);
				if(segmentNode.getNode().getRefreshConfiguration()&&taskRunStatus.isFullySuccessful())
					SwingUtilities.invokeLater(this::refreshConfig);
			}
			for (int j = 0; j < nodes.size() ; j++) {
				SegmentNode segmentNode= nodes.get(j);
				segmentNode.setRunAddedToQueueTime(Long.MIN_VALUE);
				removeJobsFromQueueAfterFailedLocalRun(taskRunDescriptor, segmentNode);
				deleteLocalRunsAfterSuccessfulServerRun(taskRunDescriptor, segmentNode);
			}
			reloadIcons(taskRunDescriptor,nodes);
		}
		enableRunButtons(selectedSegmentNode,whatIfSelection);
	}

	/**
	 * Configuration can only be reloaded in a CF client; other client types only log an error.
	 */
	private void refreshConfig() {
		if(environment.getClientType() == ClientType.CF)
			environment.refreshConfig();
		else
			log.error("Cannot reload the configuration because a Computational Framework (CF) application is not used.");
	}

	/**
	 * A completed run that is not fully successful makes the queued downstream runs pointless: the
	 * workflows of all downstream nodes, except the node itself and nodes without a workflow, are
	 * removed from the local queue and those nodes reload their descriptors. Runs still in
	 * progress or fully successful are left alone.
	 */
	private void removeJobsFromQueueAfterFailedLocalRun(TaskRunDescriptor taskRunDescriptor, SegmentNode segmentNode) {
		if (taskRunDescriptor.getStatus().isCompleted() && !taskRunDescriptor.getStatus().isFullySuccessful()) {
			ArrayList<SegmentNode> allDownstreamNodes = segmentNode.getAllDownstreamNodes();
			ArrayList<WorkflowDescriptor> workflowDescriptorsToRemove=new ArrayList<>();
			for (SegmentNode downStreamNode : allDownstreamNodes) {
				if(downStreamNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE || downStreamNode.equals(segmentNode))
					continue;
				workflowDescriptorsToRemove.add(downStreamNode.getWorkflowDescriptor());
				downStreamNode.reloadTaskRunDescriptor(true);
			}
			removeJobsFromQueue(workflowDescriptorsToRemove);
		}
	}
	
	/**
	 * Acts only when the run is completed and its task descriptor matches the node's own. The
	 * workflow ids of the node and its direct children that run locally or show the approve button
	 * are collected, and the temporary local runs for those ids are deleted. After a deletion the
	 * node, if it qualified, and every direct child reload their descriptors; a NONE lookup result
	 * means there was nothing to delete.
	 */
	private void deleteLocalRunsAfterSuccessfulServerRun(TaskRunDescriptor taskRunDescriptor, SegmentNode segmentNode){
		if(segmentNode.getTaskDescriptor() == null || !taskRunDescriptor.getStatus().isCompleted() || !(segmentNode.getTaskDescriptor().fastEquals(taskRunDescriptor.getTaskDescriptor())))
			return;
		Set<String> workflowsIds = new HashSet<>();
		if(segmentNode.isRunLocal() || segmentNode.getNode().isShowRunApprovedForecastButton())
			workflowsIds.add(segmentNode.getWorkflowDescriptor().getId());
		for(SegmentNode childNode: segmentNode.getChildNodes()){
			WorkflowDescriptor workflowDescriptor = childNode.getWorkflowDescriptor();
			// Because && binds tighter than ||, a child is skipped when it has no workflow, or
			// when it neither runs locally nor shows the approve button.
			if(workflowDescriptor == WorkflowDescriptor.NONE || !childNode.isRunLocal() &&
					!childNode.getNode().isShowRunApprovedForecastButton())
				continue;
			workflowsIds.add(workflowDescriptor.getId());
		}
		try {
			Runs runs = environment.getDataStore().getRuns();
			TaskRunDescriptorSelection temporaryRunDescriptorSelection = runs.getTaskRunDescriptors()
					.getTemporaryIfdRuns(workflowsIds);
			if(temporaryRunDescriptorSelection!=TaskRunDescriptorSelection.NONE){
				runs.deleteTemporaryRuns(temporaryRunDescriptorSelection);
				if(segmentNode.isRunLocal() || segmentNode.getNode().isShowRunApprovedForecastButton())
					segmentNode.reloadTaskRunDescriptor(true);
				for(SegmentNode childNode: segmentNode.getChildNodes())
					childNode.reloadTaskRunDescriptor(true);
			}
		} catch (DataStoreException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Null means no location restriction; it is returned when the checkbox is absent or unticked,
	 * and also when no explorer selection has been received yet.
	 */
	Locations getSelectedLocations() {
		if(allowLocationSelection!=null&&allowLocationSelection.isSelected())
			return selection==null?null:selection.getLocations();
		return null;
	}

	/**
	 * Walks the local dispatcher queue with an explicit iterator so matching runs can be dropped
	 * with iterator.remove. Queued runs whose workflow is not in the region config are kept.
	 * Descriptors are compared by identity, so the list must hold the region config's own
	 * WorkflowDescriptor objects. For each removed run, nextNodes entries with the same workflow
	 * are dropped; that inner loop counts down so removing index j does not shift the entries
	 * still to be checked.
	 */
	private void removeJobsFromQueue(ArrayList<WorkflowDescriptor> workflowDescriptors) {
		BlockingQueue<TaskRun> queue = environment.getLocalTaskDispatcher().getQueue();
		WorkflowDescriptors workflowDescriptors1 = regionConfig.getWorkflowDescriptors();
		for (Iterator<TaskRun> iterator = queue.iterator(); iterator.hasNext(); ) {
			TaskRun run=iterator.next();
			WorkflowDescriptor workflowDescriptor = workflowDescriptors1.get(run.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId());
			if(workflowDescriptor==null)
				continue;
			if(workflowDescriptors.contains(workflowDescriptor)){
				iterator.remove();
				int j =nextNodes.size();
				for (; j > 0; ) {
					j--;
					SegmentNode segmentNode=nextNodes.get(j);
					if(segmentNode.getWorkflowDescriptor()==workflowDescriptor)
						nextNodes.remove(j);
				}
			}
		}
	}

	/**
	 * Handles the finished runs immediately and sets guiDirty so the next timer tick rebuilds the
	 * properties panel.
	 */
	private void taskRunCompletedOrTerminatedListener(TaskRunDescriptor[] taskRunDescriptors) {
		handleTaskRunFinishedEvent(taskRunDescriptors);
		guiDirty.set(true);
	}

	/**
	 * Dispatcher finished-listener; only workflows configured to auto-set system time take part.
	 * overRullingTimeZero is updated for every such run and can become Long.MIN_VALUE when nothing
	 * was written, but nextNodes is replaced only when the run maps to exactly one segment node,
	 * otherwise the previous list stays.
	 */
	private void determineOverrulingTimeZero(TaskRunDescriptor taskRunDescriptor) {
     	WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
     	if(workflowDescriptor==null)
     		return;
		if(!workflowDescriptor.isAutoSetSystemTime())
			return;
		overRullingTimeZero =getNewTimeZero(taskRunDescriptor);
		ArrayList<SegmentNode> segmentNodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, regionConfig);
		assert segmentNodes != null;
		if(segmentNodes.size()==1)
			nextNodes =segmentNodes.get(0).getNextNodes();
	}
	
	/**
	 * Takes the start of the period the run wrote to the time series blobs. A start that is not a
	 * valid time of the environment's equidistant step is moved to that step's nextTime, e.g.
	 * 10:20 becomes 11:00 with an hourly step. Returns Long.MIN_VALUE when nothing was written or
	 * the period is NEVER; any exception is rethrown unchecked.
	 */
	private long getNewTimeZero(TaskRunDescriptor taskRunDescriptor){
		long timeZero= Long.MIN_VALUE;
		try {
			Period writtenPeriod=environment.getDataStore().getRuns().getTimeSeriesBlobs().getWrittenPeriod(taskRunDescriptor.getSystemActivityDescriptor());
			if(writtenPeriod==null||writtenPeriod.equals(Period.NEVER))
				return timeZero;
			timeZero = writtenPeriod.getStartTime();
			if (!environment.getSimpleEquidistantTimeStep().isValidTime(timeZero)) {
				timeZero= environment.getSimpleEquidistantTimeStep().nextTime(timeZero);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return timeZero;
	}

	/**
	 * Caches the region config's topology on first use; verifyTopology replaces the cached value
	 * when the config hands out a different one.
	 */
	Topology getTopology() {
		if(topology==null) {
			topology=regionConfig.getTopology();
			return topology;
		}
		return topology;
	}
	
	/**
	 * Compares by identity: when the region config returns a different Topology object, the panel
	 * removes its listeners, timer and icon loaders, drops all child components, runs run again
	 * and selects the first node at level 0. The new topology must have at least one level-0 node
	 * or get(0) throws.
	 */
	private void verifyTopology() throws Exception {
		Topology newTopology = regionConfig.getTopology();
		if(topology!=newTopology) {
			topology=newTopology;
			dispose();
			removeAll();
			this.run(environment,null);
			List<SegmentNode> rootChildNodes = topology.getNodesAtLevel(0);
			environment.getSegmentSelection().setSelectedSegment(rootChildNodes.get(0), false);
		}
	}
	
	/**
	 * For a node inside a group the panel is shown when any child of the group allows
	 * selection-specific calculation; a node outside a group decides by its own workflow.
	 */
	private static boolean showSelectionSpecificPanel(SegmentNode node) {
		SegmentNode groupNode = node.getGroupNode();
		if (groupNode == null) {
			return node.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed();
		} else {
			boolean showPanel = false;
			for(SegmentNode workflowNode : groupNode.getChildNodes()) {
				if (workflowNode.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed())
					showPanel = true;
			}
			return showPanel;
		}
	}
	
	/**
	 * The start time row is always present; the end time row is added only when the node's
	 * relative start time is Long.MIN_VALUE, i.e. not configured. The checkboxes must be added
	 * first because the start label is anchored below them.
	 */
	private JPanel createRelativePeriodPanel(SegmentNode segmentNode, boolean showSelectionSpecific) {
		SpringLayout layout = new SpringLayout();
		JPanel panel = createEmptyRelativePeriodPanel(segmentNode, layout);

		if (showSelectionSpecific) {
			addSelectionSpecificCheckboxes(segmentNode, panel, layout);
		}

		JLabel startTimeLabel = addStartTimeLabel(showSelectionSpecific, panel, layout);
		addStartTimeChooser(segmentNode, panel, layout, startTimeLabel);
		
		if (segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE) {
			return panel;
		}
		
		JLabel endTimeLabel = addEndTimeLabel(panel, layout, startTimeLabel);
		addEndTimeChooser(segmentNode, panel, layout, endTimeLabel);
		
		return panel;
	}
	
	/**
	 * Preferred height 30 for the start-only layout, 60 for start and end;
	 * addSelectionSpecificCheckboxes later overrides this with 150.
	 */
	private static JPanel createEmptyRelativePeriodPanel(SegmentNode segmentNode, SpringLayout layout) {
		JPanel panel = new JPanel();
		panel.setLayout(layout);
		int preferredHeight = segmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE ? 30 : 60;
		panel.setPreferredSize(new Dimension(200, preferredHeight));
		return panel;
	}

	/**
	 * The spinner steps by the node's cardinal start time step, or 15 minutes without one. The
	 * initial date is the cold state time for a cold state selection, otherwise currentTimeZero
	 * minus one day's maximum step length. The chooser is disabled only when the periodic checkbox
	 * exists and is unticked. The change listener is attached after the initial setDate, and
	 * saveRunPeriod ignores events while disableEvents is set.
	 */
	private void addStartTimeChooser(SegmentNode segmentNode, JPanel panel, SpringLayout layout, JLabel startTimeLabel) {
		StateSelection stateSelection = environment.getSegmentSelection().getSelectedState(segmentNode);
		TimeStep cardinalTimeStepStartTime = segmentNode.getNode().getCardinalTimeStepStartTime();
		TimeStep timeStep = cardinalTimeStepStartTime != null
			? cardinalTimeStepStartTime
			: SimpleEquidistantTimeStep.FIFTEEN_MINUTES;
		startTimeSpinner = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeStep), environment.getDateFormat());
		startTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), startTimeSpinner);
		startTimeChooser.setEnabled(allowPeriodicSelection == null || allowPeriodicSelection.isSelected());
		layout.putConstraint(SpringLayout.WEST, startTimeChooser, 5, SpringLayout.EAST, startTimeLabel);
		layout.putConstraint(SpringLayout.EAST, startTimeChooser, -5, SpringLayout.EAST, panel);
		layout.putConstraint(SpringLayout.NORTH, startTimeChooser, 0, SpringLayout.NORTH, startTimeLabel);
		panel.add(startTimeChooser);
		if(stateSelection instanceof ColdStateSelection) {
			long time = stateSelection.getColdStateTime(environment.getSystemTime());
			startTimeChooser.setDate(new Date(time));
		} else {
			startTimeChooser.setDate(new Date(currentTimeZero - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()));
		}
		startTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
		startTimeSpinner.addChangeListener(event -> saveRunPeriod(segmentNode));
	}

	/**
	 * When the checkboxes exist the label sits five pixels below the periodic checkbox, otherwise
	 * at the top of the panel.
	 */
	private JLabel addStartTimeLabel(boolean showSelectionSpecific, JPanel panel, SpringLayout layout) {
		JLabel startTimeLabel = MnemonicUtils.createLabel(Messages.get("starttime"));
		layout.putConstraint(SpringLayout.WEST, startTimeLabel, 5, SpringLayout.WEST, panel);
		if (showSelectionSpecific) {
			layout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.SOUTH, allowPeriodicSelection);
		} else {
			layout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.NORTH, panel);
		}
		panel.add(startTimeLabel);
		return startTimeLabel;
	}
	
	/**
	 * Placed ten pixels below the start label, left-aligned with the panel.
	 */
	private static JLabel addEndTimeLabel(JPanel panel, SpringLayout layout, JLabel startTimeLabel) {
		JLabel endTimeLabel = MnemonicUtils.createLabel(Messages.get("endtime"));
		layout.putConstraint(SpringLayout.WEST, endTimeLabel, 5, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.NORTH, endTimeLabel, 10, SpringLayout.SOUTH, startTimeLabel);
		panel.add(endTimeLabel);
		return endTimeLabel;
	}

	/**
	 * The spinner steps by the node's cardinal forecast length step, or 15 minutes. When no end of
	 * run is stored the default is the node's time zero plus ten days, e.g. 00:00 on day 1 gives
	 * 00:00 on day 11. Its west edge follows the start chooser, so addStartTimeChooser must run
	 * first.
	 */
	private void addEndTimeChooser(SegmentNode segmentNode, JPanel panel, SpringLayout layout, JLabel endTimeLabel) {
		TimeStep cardinalTimeStepForecastLength = segmentNode.getNode().getCardinalTimeStepForecastLength();
		TimeStep timeStep = cardinalTimeStepForecastLength != null
			? cardinalTimeStepForecastLength
			: SimpleEquidistantTimeStep.FIFTEEN_MINUTES;
		endTimeSpinner = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeStep), environment.getDateFormat());
		endTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), endTimeSpinner);
		endTimeChooser.setEnabled(allowPeriodicSelection == null || allowPeriodicSelection.isSelected());
		layout.putConstraint(SpringLayout.WEST, endTimeChooser, 0, SpringLayout.WEST, startTimeChooser);
		layout.putConstraint(SpringLayout.EAST, endTimeChooser, -5, SpringLayout.EAST, panel);
		layout.putConstraint(SpringLayout.NORTH, endTimeChooser, 0, SpringLayout.NORTH, endTimeLabel);
		panel.add(endTimeChooser);
		long endOfRun = environment.getSegmentSelection().getEndOfRun(segmentNode);
		if (endOfRun == Long.MIN_VALUE) {
			endOfRun = environment.getSegmentSelection().getTimeZeroForNode(segmentNode) + SimpleEquidistantTimeStep.DAY.getStepMillis() * 10L;
		}
		endTimeChooser.setDate(new Date(endOfRun));
		endTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
		endTimeSpinner.addChangeListener(event -> saveRunPeriod(segmentNode));
	}

	/**
	 * Recreates the three checkboxes on every rebuild but reads the old ones' ticks first, so the
	 * user's choices survive a rebuild; missing old boxes count as unticked. Toggling periodic
	 * enables or disables both date choosers and either stores the shown period or resets the node
	 * to its defaults. Each box is stacked 25 pixels below the bottom of the one above.
	 */
	private void addSelectionSpecificCheckboxes(SegmentNode segmentNode, JPanel panel, SpringLayout layout) {
		boolean allowLocationsSelected = allowLocationSelection != null && allowLocationSelection.isSelected();
		boolean allowPeriodicRunSelected = allowPeriodicSelection != null && allowPeriodicSelection.isSelected();
		boolean rerunSelected = rerunCompletedWorkflows != null && rerunCompletedWorkflows.isSelected();
		panel.setPreferredSize(new Dimension(200, 150));
		allowLocationSelection = MnemonicUtils.createCheckBox(Messages.get("runforselectedlocations"));
		allowLocationSelection.setSelected(allowLocationsSelected);
		rerunCompletedWorkflows = MnemonicUtils.createCheckBox(Messages.get("rerunCompletedWorkflows"));
		rerunCompletedWorkflows.setSelected(rerunSelected);
		allowPeriodicSelection = MnemonicUtils.createCheckBox(Messages.get("runforperiod"));
		allowPeriodicSelection.setSelected(allowPeriodicRunSelected);
		allowPeriodicSelection.addActionListener(e -> {
			boolean allowsPeriodic = allowPeriodicSelection.isSelected();
			startTimeChooser.setEnabled(allowsPeriodic);
			endTimeChooser.setEnabled(allowsPeriodic);
			if(allowsPeriodic){
				saveRunPeriod(segmentNode);
			}else{
				clearRunPeriod(segmentNode);
			}
		});
		layout.putConstraint(SpringLayout.WEST, allowLocationSelection, 1, SpringLayout.WEST, panel);
		panel.add(allowLocationSelection);
		layout.putConstraint(SpringLayout.WEST, rerunCompletedWorkflows, 1, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.SOUTH, rerunCompletedWorkflows, 25, SpringLayout.SOUTH, allowLocationSelection);
		panel.add(rerunCompletedWorkflows);
		layout.putConstraint(SpringLayout.WEST, allowPeriodicSelection, 1, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.SOUTH, allowPeriodicSelection, 25, SpringLayout.SOUTH, rerunCompletedWorkflows);
		panel.add(allowPeriodicSelection);
	}

	/**
	 * Ignored while disableEvents is set. The start is always stored as a new cold state selection
	 * at the spinner's date. When the forecast-length node has a relative start time nothing more
	 * is stored. Otherwise the end is stored as an absolute end time when the node has an initial
	 * forecast length step, or as a length from currentTimeZero, e.g. time zero 00:00 and end
	 * 06:00 the same day gives 21,600,000 ms.
	 */
	private void saveRunPeriod(SegmentNode segmentNode) {
		if(disableEvents)
			return;
		long startTime = startTimeSpinner.getDate().getTime();
		ColdStateSelection coldStateSelection = new ColdStateSelection(null, startTime, false);
		environment.getSegmentSelection().setStateSelection(coldStateSelection);
		if (segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getRelativeStartTime() != Long.MIN_VALUE) {
			return;
		}
		long endTime = endTimeSpinner.getDate().getTime();
		if(segmentNode.getNode().getInitialForecastLengthCardinalTimeStep()!=null){
			environment.getSegmentSelection().setSelectedEndTime(endTime, segmentNode);
		}else{
			environment.getSegmentSelection().setSelectedForecastLength(segmentNode,endTime-currentTimeZero);
		}
	}

	/**
	 * Resets the node's stored choices, then puts both choosers back to the same defaults
	 * addStartTimeChooser and addEndTimeChooser compute. disableEvents is saved and forced true
	 * around the setDate calls so the spinner listeners do not save the defaults back, then
	 * restored to its earlier value rather than cleared.
	 */
	private void clearRunPeriod(SegmentNode segmentNode){
		SegmentSelection segmentSelection = environment.getSegmentSelection();
		segmentSelection.resetSegmentNode(segmentNode);
		boolean eventsDisabled = disableEvents;
		disableEvents = true;
		StateSelection stateSelection = segmentSelection.getSelectedState(segmentNode);
		if(stateSelection instanceof ColdStateSelection) {
			long time = stateSelection.getColdStateTime(environment.getSystemTime());
			startTimeChooser.setDate(new Date(time));
		} else {
			startTimeChooser.setDate(new Date(currentTimeZero - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()));
		}
		long endOfRun = segmentSelection.getEndOfRun(segmentNode);
		if (endOfRun == Long.MIN_VALUE) {
			endOfRun = environment.getSegmentSelection().getTimeZeroForNode(segmentNode) + SimpleEquidistantTimeStep.DAY.getStepMillis() * 10L;
		}
		endTimeChooser.setDate(new Date(endOfRun));
		disableEvents = eventsDisabled;
	}

	/**
	 * Walks up through the group nodes until one explicitly configures the flag and returns its
	 * value; returns false when no node up the chain configures it.
	 */
	private static boolean disableAdvancedButtonDefined(SegmentNode selectedSegmentNode) {
		if (selectedSegmentNode.getNode().isDisableAdvancedButtonDefinedInConfiguration()) {
			return selectedSegmentNode.getNode().isDisableAdvancedButton();
		} else if (selectedSegmentNode.getGroupNode() != null && selectedSegmentNode.getGroupNode() != SegmentNode.NONE) {
			return disableAdvancedButtonDefined(selectedSegmentNode.getGroupNode());
		} else {
			return false;
		}
	}

	/**
	 * Rebuilds the bottom panel from scratch for the given node: recomputes currentTimeZero,
	 * initialises the node's choices in the segment selection with it and updates the properties
	 * dialog before any widget is built. The row count given to makeCompactGrid must equal the
	 * number of children added: 2 for the selection-specific panel plus advanced button, 1 for the
	 * relative period panel alone, 3 for the default panel because addStateComponent also inserts
	 * the state component at index 0. Events are re-enabled at the end.
	 */
	void updatePropertiesSelectionPanel(SegmentNode selectedSegmentNode) {
		disableEvents = true;
		currentTimeZero = InteractiveForecastingUtil.getTimeZeroForSegmentNode(selectedSegmentNode, environment.getSystemTime());
		SegmentSelection segmentSelection = environment.getSegmentSelection();
		segmentSelection.initSegmentNode(selectedSegmentNode, currentTimeZero);
		advancedButton.setEnabled(SegmentNode.NONE != selectedSegmentNode && ! disableAdvancedButtonDefined(selectedSegmentNode));
		propertiesSelectionPanel.removeAll();
		// Scheduling is offered for group nodes and for leaves that show the approve button, and
		// only when the workflow allows scheduling.
		boolean scheduledForecastAllowed =
				(!selectedSegmentNode.isLeaf() || selectedSegmentNode.getNode().isShowRunApprovedForecastButton()) &&
				selectedSegmentNode.getWorkflowDescriptor().isSchedulingAllowed();
		taskRunPropertiesDialog.setWorkflowDescriptor(selectedSegmentNode.getWorkflowDescriptor(),
				scheduledForecastAllowed);
		boolean showSelectionSpecific = showSelectionSpecificPanel(selectedSegmentNode);
		boolean nodeDefinedRelativePeriod =
			selectedSegmentNode.getNode().getRelativePeriod() != null ||
			selectedSegmentNode.getNode().getRelativeStartTime() != Long.MIN_VALUE;
		final int rowsInLayout;
        if (showSelectionSpecific) {
			JPanel relativePeriodPanel = createRelativePeriodPanel(selectedSegmentNode, true);
        	propertiesSelectionPanel.add(relativePeriodPanel);
        	propertiesSelectionPanel.add(advancedButton);
        	rowsInLayout = 2;
        } else if (nodeDefinedRelativePeriod) {
			JPanel relativePeriodPanel = createRelativePeriodPanel(selectedSegmentNode, false);
        	propertiesSelectionPanel.add(relativePeriodPanel);
        	rowsInLayout = 1;
		} else {
			JPanel defaultSelectionPanel = createDefaultSelectionPanel(selectedSegmentNode);
			propertiesSelectionPanel.add(defaultSelectionPanel);
			propertiesSelectionPanel.add(advancedButton);
			rowsInLayout = 3;
		}
        SpringUtilities.makeCompactGrid(propertiesSelectionPanel, rowsInLayout, 1, 3, 3, 3, 3);
        propertiesSelectionPanel.updateUI();
       	disableEvents = false;
	}
	
	/**
	 * Reuses the single timeZeroLabel field, updating its text to currentTimeZero in the
	 * environment's date format.
	 */
	private JLabel createTimeZeroLabel() {
		Date date = new Date(currentTimeZero);
		timeZeroLabel.setText(environment.getDateFormat().format(date));
		return timeZeroLabel;
	}

	/**
	 * With scheduled forecast selected, the schedule caption and its interval and shift T0
	 * captions, each with the dialog's message beside it, take the place of the time zero row;
	 * otherwise a time zero row is shown. The forecast length row and the optional rows follow,
	 * and the preferred height is set last.
	 */
	private JPanel createDefaultSelectionPanel(SegmentNode selectedSegmentNode) {
		JPanel panel = new JPanel();
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
		addStateComponent(selectedSegmentNode, environment.getDateFormat());
		JLabel timeZeroCaption = MnemonicUtils.createLabel(Messages.get("timezero") + ": ");
		JLabel forecastLengthCaption = MnemonicUtils.createLabel(Messages.get("forecastlength") + ": ");
		JLabel scheduleForecastLabel = null;
		JLabel scheduleForecastDateLabel = null;

		if(taskRunPropertiesDialog.isScheduledForecastSelected()){
			scheduleForecastLabel = addScheduleForecastLabel(panel, layout);
			JLabel intervalLabel = addIntervalLabelScheduledForecast(panel, layout, scheduleForecastLabel);
			scheduleForecastDateLabel = addShiftT0Label(panel, layout, scheduleForecastLabel, intervalLabel);
			// addScheduledForecastIntervalInfoLabel is evaluated first as the argument, and the
			// interval message it returns becomes the anchor for the shift message.
			addScheduledForecastLabel(panel, layout, scheduleForecastLabel);
			addScheduledForeastIntervalInfoLabel(panel, layout, scheduleForecastLabel,
					addScheduledForecastIntervalInfoLabel(panel, layout, scheduleForecastLabel));
		}else {
			addTimeZeroComponents(selectedSegmentNode, panel, layout, timeZeroCaption, forecastLengthCaption);
		}
		addForecastLengthChooser(selectedSegmentNode, panel, layout, timeZeroCaption, forecastLengthCaption, scheduleForecastLabel, scheduleForecastDateLabel);
		addOptionalComponents(selectedSegmentNode, panel, layout, forecastLengthCaption);
		setPreferredSizeDefaultPanel(panel, selectedSegmentNode);
		return panel;
	}

	/**
	 * Places the shift time zero message one row below the interval message passed as the second
	 * label, to the right of the schedule caption.
	 */
	private void addScheduledForeastIntervalInfoLabel(JPanel panel, SpringLayout layout, JLabel scheduleForecastLabel, JLabel scheduleForecastLabel2) {
		String message = taskRunPropertiesDialog.getScheduledForecastShiftTimeZeroMessage();
		JLabel forecastLengthLabel=new JLabel(message);
		layout.putConstraint(SpringLayout.WEST, forecastLengthLabel, 5, SpringLayout.EAST, scheduleForecastLabel);
		layout.putConstraint(SpringLayout.NORTH, forecastLengthLabel,5,SpringLayout.SOUTH,scheduleForecastLabel2);
		panel.add(forecastLengthLabel);
	}
	/**
	 * Places the interval message below the schedule caption and returns it so the shift message
	 * can hang below it.
	 */
	private JLabel addScheduledForecastIntervalInfoLabel(JPanel panel, SpringLayout layout, JLabel scheduleForecastLabel) {
		String message = taskRunPropertiesDialog.getScheduledForecastIntervalMessage();
		JLabel forecastLengthLabel=new JLabel(message);
		layout.putConstraint(SpringLayout.WEST, forecastLengthLabel, 5, SpringLayout.EAST, scheduleForecastLabel);
		layout.putConstraint(SpringLayout.NORTH, forecastLengthLabel,5,SpringLayout.SOUTH,scheduleForecastLabel);
		panel.add(forecastLengthLabel);
		return forecastLengthLabel;
	}

	/**
	 * Puts the schedule message on the same row as the schedule caption, to its right.
	 */
	private void addScheduledForecastLabel(JPanel panel, SpringLayout layout, JLabel scheduleForecastLabel) {
		String message = taskRunPropertiesDialog.getScheduleForecastMessage();
		JLabel forecastLengthLabel=new JLabel(message);
		layout.putConstraint(SpringLayout.WEST, forecastLengthLabel, 5, SpringLayout.EAST, scheduleForecastLabel);
		layout.putConstraint(SpringLayout.NORTH, forecastLengthLabel, 0, SpringLayout.NORTH, scheduleForecastLabel);
		panel.add(forecastLengthLabel);
	}

	/**
	 * Right-aligned with the schedule caption so the captions line up; placed below the interval
	 * caption.
	 */
	private static JLabel addShiftT0Label(JPanel panel, SpringLayout layout, JLabel scheduleForecastLabel, JLabel intervalLabel) {
		JLabel scheduleForecastDateLabel=new JLabel("shift T0: ");
		layout.putConstraint(SpringLayout.EAST, scheduleForecastDateLabel, 0, SpringLayout.EAST, scheduleForecastLabel);
		layout.putConstraint(SpringLayout.NORTH, scheduleForecastDateLabel,5,SpringLayout.SOUTH,intervalLabel);
		panel.add(scheduleForecastDateLabel);
		return scheduleForecastDateLabel;
	}

	/**
	 * Right-aligned with the schedule caption, one row below it.
	 */
	private static JLabel addIntervalLabelScheduledForecast(JPanel panel, SpringLayout layout, JLabel scheduleForecastLabel) {
		JLabel intervalLabel=new JLabel("interval: ");
		layout.putConstraint(SpringLayout.EAST, intervalLabel, 0, SpringLayout.EAST, scheduleForecastLabel);
		layout.putConstraint(SpringLayout.NORTH, intervalLabel,5,SpringLayout.SOUTH,scheduleForecastLabel);
		panel.add(intervalLabel);
		return intervalLabel;
	}

	/**
	 * SO sessions use the batch forecast caption, other sessions the scheduled forecast caption;
	 * both come from the manual forecast message bundle.
	 */
	private JLabel addScheduleForecastLabel(JPanel panel, SpringLayout layout) {
		String message=environment.getSession().getType()== SystemActivityType.SO?
				nl.ixvodex.fews.gui.plugin.manualforecast.Messages.get("ManualForecastDialog.BatchForecast"):
				nl.ixvodex.fews.gui.plugin.manualforecast.Messages.get("ManualForecastDialog.Scheduledforecast");
		JLabel scheduleForecastLabel=MnemonicUtils.createLabel(String.format("%s: ", message));
		layout.putConstraint(SpringLayout.WEST, scheduleForecastLabel, 0, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.NORTH, scheduleForecastLabel, 5, SpringLayout.NORTH, panel);
		panel.add(scheduleForecastLabel);
		return scheduleForecastLabel;
	}

	/**
	 * The state component goes into the outer properties panel at index 0, not into the default
	 * panel, which is why that layout counts three rows; its listener forwards edits to the
	 * segment selection.
	 */
	private void addStateComponent(SegmentNode selectedSegmentNode, SimpleDateFormat dateFormat) {
		stateComponent = getStateComponent(selectedSegmentNode, dateFormat);
		stateComponent.addTaskPropertiesComponentListener(taskPropertiesListener);
		propertiesSelectionPanel.add(stateComponent, 0);
	}

	/**
	 * The time zero caption is right-aligned with the forecast length caption so both captions end
	 * at the same x; the value component sits to their right.
	 */
	private void addTimeZeroComponents(SegmentNode selectedSegmentNode, JPanel panel, SpringLayout layout,
			JLabel timeZeroCaption, JLabel forecastLengthCaption) {
		addTimeZeroLabelToDefaultPanel(panel, layout, timeZeroCaption, forecastLengthCaption);
		JComponent timeZeroLabel = createTimeZeroComponent(selectedSegmentNode);
		addTimeZeroChooserToDefaultPanel(panel, layout, timeZeroCaption, timeZeroLabel);
	}

	/**
	 * Rows are chained: each optional add returns the component the next row hangs below, so the
	 * custom info label, the description box and the auto-approve checkbox stack only when
	 * present. The checkbox is shown only for nodes that enable it and have a workflow, and it
	 * writes its state to the segment selection on every change event.
	 */
	private void addOptionalComponents(SegmentNode selectedSegmentNode, JPanel panel, SpringLayout layout,
			JLabel forecastLengthCaption) {
		Component component3 = addOptionalCustomInfoLabel(selectedSegmentNode, panel, layout, forecastLengthCaption);
		Component currentComponent = addWorkflowDescriptionBox(selectedSegmentNode, panel, layout, component3);
		boolean enableAutoApproveCheckBox = selectedSegmentNode.isEnableAutoApproveCheckBox();
		if (enableAutoApproveCheckBox && selectedSegmentNode.getWorkflowDescriptor()!=WorkflowDescriptor.NONE) {
			boolean autoApproveEnabled = environment.getSegmentSelection().isAutoApproveEnabled(selectedSegmentNode);
			JLabel autoApproveCheckBoxLabel = MnemonicUtils.createLabel(Messages.get("autoApproveCheckBoxLabel"));
			layout.putConstraint(SpringLayout.EAST, autoApproveCheckBoxLabel, 0, SpringLayout.EAST, currentComponent);
			layout.putConstraint(SpringLayout.NORTH, autoApproveCheckBoxLabel, 5,SpringLayout.SOUTH, currentComponent);
			panel.add(autoApproveCheckBoxLabel);
			autoApproveCheckBox = new JCheckBox();
			autoApproveCheckBox.setSelected(autoApproveEnabled);
			autoApproveCheckBox.addChangeListener(event -> environment.getSegmentSelection().setEnableAutoApprove(selectedSegmentNode, autoApproveCheckBox.isSelected()));
			layout.putConstraint(SpringLayout.WEST, autoApproveCheckBox, 5, SpringLayout.EAST, currentComponent);
			layout.putConstraint(SpringLayout.NORTH, autoApproveCheckBox,5,SpringLayout.SOUTH, currentComponent);
			layout.putConstraint(SpringLayout.EAST, autoApproveCheckBox, -5, SpringLayout.EAST, panel);
			panel.add(autoApproveCheckBox);
		}
	}

	/**
	 * The chooser is always created and kept in forecastTimeChooser, but it is shown only when an
	 * end of run is stored and the forecast-length node uses the forecast length of the display;
	 * otherwise a default-length text takes its place.
	 */
	private void addForecastLengthChooser(SegmentNode selectedSegmentNode, JPanel panel, SpringLayout layout,
			JLabel timeZeroCaption, JLabel forecastLengthCaption, JLabel scheduleForecastLabel, JLabel scheduleForecastDateLabel) {
		addForecastLengthLabelToDefaultPanel(panel, layout, timeZeroCaption, forecastLengthCaption, scheduleForecastLabel, scheduleForecastDateLabel);
		forecastTimeChooser = createForecastTimeChooserForDefaultPanel(selectedSegmentNode);
		boolean useForecastLengthFromInteractiveForecastDisplay =
			selectedSegmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().isUseForecastLengthFromInteractiveForecastDisplay();
		long endOfRun =	environment.getSegmentSelection().getEndOfRun(selectedSegmentNode);
		if((endOfRun != Long.MIN_VALUE) && useForecastLengthFromInteractiveForecastDisplay){
			Date date = new Date(endOfRun);
			forecastTimeChooser.setDate(date);
			addForecastTimeChooserToDefaultPanel(panel, layout, timeZeroCaption, forecastLengthCaption);
		}else{
			addLabelDefaultToDefaultPanel(panel, layout, timeZeroCaption, forecastLengthCaption);
		}
	}

	/**
	 * A read-only label when the node has no time zero selection node; otherwise a chooser
	 * stepping by the workflow's cardinal step, or the environment's step without one, preset to
	 * the node's time zero.
	 */
	private JComponent createTimeZeroComponent(SegmentNode selectedSegmentNode) {
		JComponent component;
		if (selectedSegmentNode.getTimeZeroSelectionNode() == SegmentNode.NONE) {
			component = createTimeZeroLabel();
		} else {
			WorkflowDescriptor workflowDescriptor = selectedSegmentNode.getWorkflowDescriptor();
			TimeStep timeStep = workflowDescriptor.getCardinalTimeStep();
			if (timeStep == null) {
				timeStep = environment.getSimpleEquidistantTimeStep();
			}
			timeZeroTimeChooser =
				createTimeZeroChooser(timeStep, environment.getDateFormat(), environment.getSegmentSelection(), selectedSegmentNode);
			timeZeroTimeChooser.setDate(new Date(environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode)));
			component = timeZeroTimeChooser;
		}
		return component;
	}
	
	/**
	 * The spinner steps by the forecast-length node's cardinal forecast length step, or 15
	 * minutes. The listener is registered for every property change and reads the
	 * forecastTimeChooser field, which holds this chooser once the caller assigns it.
	 */
	private JDateChooser createForecastTimeChooserForDefaultPanel(SegmentNode selectedSegmentNode) {
		TimeStep timeStep =
			selectedSegmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getCardinalTimeStepForecastLength() != null
				? selectedSegmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getCardinalTimeStepForecastLength()
				: SimpleEquidistantTimeStep.FIFTEEN_MINUTES;
		FewsSpinnerDateEditor endTimeSpinner = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeStep), environment.getDateFormat());
		JDateChooser newForecastTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), endTimeSpinner);
		newForecastTimeChooser.addPropertyChangeListener(propertyChangeEvent -> forecastTimeChooserListener(selectedSegmentNode, propertyChangeEvent));
		return newForecastTimeChooser;
	}

	/**
	 * Ignored while disableEvents is set. An end before the node's time zero is rejected by
	 * restoring the old value. With an initial forecast length step the date is stored as end time
	 * of the selected node; otherwise the length from time zero is stored on the forecast-length
	 * node, e.g. time zero 12:00 and a chosen 18:00 stores 21,600,000 ms, while a chosen 11:00 is
	 * reverted.
	 */
	private void forecastTimeChooserListener(SegmentNode selectedSegmentNode, PropertyChangeEvent propertyChangeEvent) {
		if(disableEvents)
			return;
		long newTime = forecastTimeChooser.getDate().getTime();
		if(selectedSegmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialForecastLengthCardinalTimeStep()!=null){
			if(newTime < environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode)){
				revertTime((Date) propertyChangeEvent.getOldValue());
			} else {
				environment.getSegmentSelection().setSelectedEndTime(newTime, selectedSegmentNode);
				ifdIconLoader.setIconsDirty();
			}
		}else{
			long timeZero = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
            long diff=newTime-timeZero;
            if(diff<0)
				revertTime((Date) propertyChangeEvent.getOldValue());
            else {
				environment.getSegmentSelection().setSelectedForecastLength(
					selectedSegmentNode.getForecastLengthNodeOrStateSelectionNode(), diff);
				ifdIconLoader.setIconsDirty();
			}
		}
	}
	
	/**
	 * The time zero value sits five pixels right of its caption at the top of the panel and
	 * stretches to the panel's right edge.
	 */
	private static void addTimeZeroChooserToDefaultPanel(JPanel panel, SpringLayout layout, JLabel timeZeroCaption, JComponent timeZeroLabel) {
		layout.putConstraint(SpringLayout.WEST, timeZeroLabel, 5, SpringLayout.EAST, timeZeroCaption);
		layout.putConstraint(SpringLayout.NORTH, timeZeroLabel, 5, SpringLayout.NORTH, panel);
		layout.putConstraint(SpringLayout.EAST, timeZeroLabel, -5, SpringLayout.EAST, panel);
		panel.add(timeZeroLabel);
	}

	/**
	 * The caption's right edge is tied to the forecast length caption passed as label2.
	 */
	private static void addTimeZeroLabelToDefaultPanel(JPanel panel, SpringLayout layout, JLabel timeZeroCaption, JLabel label2) {
		layout.putConstraint(SpringLayout.EAST, timeZeroCaption, 0, SpringLayout.EAST, label2);
		layout.putConstraint(SpringLayout.NORTH, timeZeroCaption, 5, SpringLayout.NORTH, panel);
		panel.add(timeZeroCaption);
	}

	/**
	 * In the scheduled layout the forecast length caption is right-aligned with the schedule
	 * caption below the shift T0 row; otherwise it starts at the left edge below the time zero
	 * caption.
	 */
	private void addForecastLengthLabelToDefaultPanel(JPanel panel, SpringLayout layout, JLabel timeZeroCaption, JLabel forecastLengthCaption, JLabel scheduleForecastLabel, JLabel shiftT0Label) {
		if(taskRunPropertiesDialog.isScheduledForecastSelected()) {
			layout.putConstraint(SpringLayout.EAST, forecastLengthCaption, 0, SpringLayout.EAST, scheduleForecastLabel);
			layout.putConstraint(SpringLayout.NORTH, forecastLengthCaption, 5, SpringLayout.SOUTH, shiftT0Label);
			panel.add(forecastLengthCaption);
			return;
		}
		layout.putConstraint(SpringLayout.WEST, forecastLengthCaption, 0, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.NORTH, forecastLengthCaption, 5, SpringLayout.SOUTH, timeZeroCaption);
		panel.add(forecastLengthCaption);
	}

	/**
	 * Placed below label1, the time zero caption, and to the right of the forecast length caption.
	 */
	private void addForecastTimeChooserToDefaultPanel(JPanel panel, SpringLayout layout, JLabel label1, JLabel forcastLengthLabel) {
		layout.putConstraint(SpringLayout.WEST, forecastTimeChooser, 5, SpringLayout.EAST, forcastLengthLabel);
		layout.putConstraint(SpringLayout.NORTH, forecastTimeChooser, 5, SpringLayout.SOUTH, label1);
		layout.putConstraint(SpringLayout.EAST, forecastTimeChooser, -5, SpringLayout.EAST, panel);
		panel.add(forecastTimeChooser);
	}

	/**
	 * Shown instead of the forecast chooser, in the same place, when the display's forecast length
	 * is not used.
	 */
	private static void addLabelDefaultToDefaultPanel(JPanel panel, SpringLayout layout, JLabel label1, JLabel forcastLengthLabel) {
		JLabel forecastLengthLabel=MnemonicUtils.createLabel(Messages.get("forecastLengthDefault"));
		layout.putConstraint(SpringLayout.WEST, forecastLengthLabel, 5, SpringLayout.EAST, forcastLengthLabel);
		layout.putConstraint(SpringLayout.NORTH, forecastLengthLabel, 5, SpringLayout.SOUTH, label1);
		layout.putConstraint(SpringLayout.EAST, forecastLengthLabel, -5, SpringLayout.EAST, panel);
		panel.add(forecastLengthLabel);
	}

	/**
	 * Events are switched off so restoring the date does not re-enter forecastTimeChooserListener;
	 * afterwards they are set to false rather than to their earlier value.
	 */
	private void revertTime(Date oldValue) {
		disableEvents=true;
		forecastTimeChooser.setDate(oldValue);
		disableEvents=false;
	}

	/**
	 * A base of 50 pixels scaled by the display percentage, plus unscaled extras: 20 for the
	 * description box, 50 for the schedule rows, 20 for a custom info label and 20 for the
	 * auto-approve checkbox. Example at 150 % with description and custom label: 75 + 20 + 20 =
	 * 115.
	 */
	private void setPreferredSizeDefaultPanel(JPanel panel, SegmentNode selectedSegmentNode) {
		int prefHeight=50* SwingUtils.getDisplayScalingPercentage()/100;
		
		if(selectedSegmentNode.getShowWorkflowDescriptionNode().getNode().isShowWorkflowDescriptionBox())
			prefHeight=prefHeight+20;

		if(taskRunPropertiesDialog.isScheduledForecastSelected())
			prefHeight=prefHeight+50;

		if(selectedSegmentNode.getNode().getCustomInfoLabel()!=null)
			prefHeight=prefHeight+20;

		boolean enableAutoApproveCheckBox = selectedSegmentNode.isEnableAutoApproveCheckBox();
		if(enableAutoApproveCheckBox)
			prefHeight=prefHeight+20;

		panel.setPreferredSize(new Dimension(100,prefHeight));
	}

	/**
	 * Returns the anchor unchanged when the node has no custom label; then the customInfoLabel
	 * field is not cleared. Otherwise the new label goes into that field, so changeListener can
	 * update its text later, and becomes the anchor for the next row.
	 */
	private Component addOptionalCustomInfoLabel(SegmentNode selectedSegmentNode, JPanel panel,
			SpringLayout layout, Component component) {
		
		FastDateFormat dateFormat = environment.getDateFormat();
		CustomInfoLabel customInfoLabel1 = selectedSegmentNode.getNode().getCustomInfoLabel();
		if (customInfoLabel1 == null)
			return component;
		long timeZero = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
		customInfoLabel = new JLabel();
		String text1 = getCustomInfoLabelText(customInfoLabel1, dateFormat, timeZero);
		customInfoLabel.setText(returnAsHtml(text1));
		layout.putConstraint(SpringLayout.WEST, customInfoLabel, 0, SpringLayout.WEST, component);
		layout.putConstraint(SpringLayout.NORTH, customInfoLabel, 5, SpringLayout.SOUTH, component);
		panel.add(customInfoLabel);
		return customInfoLabel;
	}

	/**
	 * Wrapping in html makes the Swing label render the font tags that getCustomInfoLabelText
	 * inserts.
	 */
	private static String returnAsHtml(String text1) {
		return "<html>" + text1 + "</html>";
	}

	/**
	 * Turns a modifier value into text according to the attribute type; date times use the
	 * environment's date format and any other type gives null.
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

	private String getCustomInfoLabelText(CustomInfoLabel customInfoLabel1, FastDateFormat dateFormat, long timeZero) {
		// replaces each @attributeId@ tag by the newest modifier value, an overruling date time or the configured value
		Translator translator = id -> {
			AttributeDef attributeDef = regionConfig.getAttributeDefs().get(id);
			if (attributeDef == null)
				return "@" + id + "@";
			AttributeModifier attributeModifier = environment.getDataStore().getRuns().getAttributeModifiers()
					.getNewest(TaskRunDescriptor.NONE, customInfoLabel1.getLocation(), id, timeZero);
			if (attributeModifier != null)
				return "<font color=\"blue\">" + getFormat(attributeModifier, attributeDef) + "</font>";
			long overulingDateTime = customInfoLabel1.getOverulingDateTime(id, timeZero);
			// The shared date format is used directly only on the event dispatch thread; any other
			// thread formats with a duplicate.
			if (overulingDateTime != Long.MIN_VALUE)
				return (ThreadUtils.isEventDispatchThread() ? dateFormat : dateFormat.duplicate()).format(overulingDateTime);
			return String.valueOf(ModifiersUtil.getValue(customInfoLabel1.getLocation(), attributeDef, false));
		};
		try {
			return TextUtils.replaceTags(customInfoLabel1.getInfoLabel(), '@', '@', translator);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the caption, not the text field, as the anchor for the next row. Every key release
	 * stores the whole text for the node held in the selectedSegmentNode field at that moment, not
	 * the node the box was built for.
	 */
	private Component addWorkflowDescriptionBox(SegmentNode selectedSegmentNode, JPanel panel, SpringLayout layout, Component component) {
		if(!selectedSegmentNode.getShowWorkflowDescriptionNode().getNode().isShowWorkflowDescriptionBox())
			return component;
		JLabel forecastLengthLabel=MnemonicUtils.createLabel(Messages.get("description"));
		layout.putConstraint(SpringLayout.EAST, forecastLengthLabel, 0, SpringLayout.EAST, component);
		layout.putConstraint(SpringLayout.NORTH, forecastLengthLabel,5,SpringLayout.SOUTH,component);
		panel.add(forecastLengthLabel);
		String description = environment.getSegmentSelection().getWorkflowDescription(selectedSegmentNode);
		descriptionBox=new JTextField(description);
		descriptionBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				environment.getSegmentSelection().setWorkflowDescription(descriptionBox.getText(), SegmentSelectionDialog.this.selectedSegmentNode);
			}
		});
		layout.putConstraint(SpringLayout.WEST, descriptionBox, 5, SpringLayout.EAST, component);
		layout.putConstraint(SpringLayout.NORTH, descriptionBox,5,SpringLayout.SOUTH,component);
		layout.putConstraint(SpringLayout.EAST, descriptionBox, -5, SpringLayout.EAST, panel);
		panel.add(descriptionBox);
		return forecastLengthLabel;
	}

	/**
	 * Chooses the state editor by the type of the node's state selection: cold gives a
	 * ColdStatePanel at currentTimeZero; warm with a search period gives a WarmStatePanel over the
	 * earliest and latest state times; warm without one gives a WarmStateSelectionPanel listing
	 * the available warm state times; any other type gives a disabled empty panel. The cold case
	 * passes currentTimeZero to the properties dialog, the warm cases pass the node's time zero.
	 */
	private TaskPropertiesComponentPanel getStateComponent(SegmentNode selectedSegmentNode, SimpleDateFormat dateFormat) {
		StateSelection stateSelection = environment.getSegmentSelection().getSelectedState(selectedSegmentNode);
		TaskPropertiesComponentPanel stateComponent;
		if(stateSelection instanceof ColdStateSelection) {
			ColdStatePanel coldStatePanel = new ColdStatePanel();
			coldStatePanel.setTimeZero(currentTimeZero);
			coldStatePanel.setColdStateGroups(regionConfig.getColdStateGroups());
			coldStatePanel.setColdStateSelection((ColdStateSelection)stateSelection);
			stateComponent = coldStatePanel;
			taskRunPropertiesDialog.setTimeZero(currentTimeZero);
		} else if(stateSelection instanceof WarmStateSelection) {
		    final WarmStateSelection warmStateSelection = (WarmStateSelection)stateSelection;
			try {
				boolean selectWarmStateSearchPeriod = environment.getSegmentSelection().isWarmStateSearchPeriodSelected(selectedSegmentNode);
				long timeZero = environment.getSegmentSelection().getTimeZeroForNode(selectedSegmentNode);
				taskRunPropertiesDialog.setTimeZero(timeZero);
				if(selectWarmStateSearchPeriod) {
					WarmStatePanel warmStatePanel = new WarmStatePanel();
					warmStatePanel.setTimeZero(timeZero);
					warmStatePanel.setSelectedStatePeriod(warmStateSelection.getEarliestStateTime(timeZero), warmStateSelection.getLatestStateTime(timeZero));
					warmStatePanel.setStateSelection(warmStateSelection);
					stateComponent = warmStatePanel;
				} else {
					long[] stateTimes = InteractiveForecastingUtil.getWarmStates(selectedSegmentNode.getProperties(),
							selectedSegmentNode.getWorkflowDescriptor(), selectedSegmentNode.getModuleInstanceDescriptors(),
							environment.getDataStore(), regionConfig);
					WarmStateSelectionPanel warmStatePanel = new WarmStateSelectionPanel();
					warmStatePanel.setTimeZero(timeZero);
					warmStatePanel.setDateFormat(dateFormat);
					warmStatePanel.setStateTimes(stateTimes);
					warmStatePanel.setClosestRelativeStateTime(warmStateSelection.getStateSearchPeriod());
					stateComponent = warmStatePanel;
				}
			} catch(DataStoreException ex) {
				throw new RuntimeException(ex);
			}
		} else {
			stateComponent = new WarmStateSelectionPanel();
			stateComponent.setEnabled(false);
		}
		return stateComponent;
	}

	/**
	 * Entry point from the explorer, also called again by verifyTopology. Order matters:
	 * environment and config come first, the tree before its selection listener, the advanced
	 * button before the first updatePropertiesSelectionPanel, and the toolbar before anything that
	 * enables its buttons; alive is set last. Without a configured topology it logs, disposes and
	 * returns with alive still false.
	 */
	@Override
	public void run(FewsEnvironment environment, String startDefinition) throws Exception {
		this.environment=environment;
		this.regionConfig =environment.getRegionConfig();
		permissions = Permissions.getInstance();
		lastSystemTimePaused =environment.isSystemTimePaused();
		taskRunPropertiesDialog=new TaskRunPropertiesDialog(environment);
		// Without a synchronizer there is no initial synch to wait for.
		initialSynchCompleted=environment.getSynchronizer()==null;
		// The debug menu is built once and kept across rebuilds; it starts disabled until a
		// segment with a workflow is set.
		if(debugPopupMenu==null)
			initDebugPopUpMenu();
		enableDebugPopUpMenu(false);
		setLayout(new BorderLayout());
		Topology topology = regionConfig.getTopology();
		if(!topology.isTopologyConfigured()) {
			log.error("Config:Error: It is not possible to start a SegmentSelectionDialog when there is no topology configured");
			dispose();
			return;
		}
		this.timeZeroLabel=new JLabel("");
		propertiesSelectionPanel=new JPanel(new SpringLayout());
		buildTopologyTree(environment);
		FewsEnvironment environmentForListeners = environment;
		topologyTree.addTreeSelectionListener(e -> treeItemSelectedActionListener(environmentForListeners));
		topologyTree.expandRow(0);
		addAdvancedOptionButton();
		updatePropertiesSelectionPanel(selectedSegmentNode);
		addScrollPane();
		addButtonBar(topology);
		addListeners(environment, environmentForListeners);
		// Marks every node's task run descriptor for reloading so the tree shows the current runs.
		SegmentNodeUtils.setAllLoadTaskRunDescriptorFlagsToDirty(getTopology());
		updateUiTimer.start();
		ifdIconLoader =new IfdIconLoader(environment,topologyTree);
		ifdIconLoader.init();
		ifdThresholdIconLoader=new IfdThresholdIconLoader(regionConfig.getTopology(),regionConfig.getThresholdValueSets(),environment,topologyTree,environment.getDataStore(), environmentForListeners);
		ifdThresholdIconLoader.init();
		// Registered with this as owner so dispose's removeListeners(this) on the data store also
		// drops it.
		environment.getDataStore().getRuns().getModifierDescriptors().addChangeListener(this, this::changeListener);
		environment.unhideSegmentSelectionMenuItems();
		alive = true;
    }

	/**
	 * Starts disabled; updatePropertiesSelectionPanel enables it for a real node whose
	 * configuration does not disable it.
	 */
	private void addAdvancedOptionButton() {
		advancedButton=MnemonicUtils.createButton(Messages.get("advanced"));
		advancedButton.setEnabled(false);
		advancedButton.addActionListener(e -> showEditRunOptionsDialog());
	}

	/**
	 * Tree in the centre, properties panel at the bottom; the toolbar is added to the north by
	 * addButtonBar.
	 */
	private void addScrollPane() {
		JScrollPane scrollPane=new JScrollPane(topologyTree);
		add(scrollPane,BorderLayout.CENTER);
		add(propertiesSelectionPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * The topology decides between the original toolbar layout and the newer one; the toolbar
	 * cannot be dragged out.
	 */
	private void addButtonBar(Topology topology) {
		JToolBar buttonPanel =
			topology.isEnableOriginalButtons() ? createOriginalRunButtonPanel() : createRunButtonPanel(topology);
		buttonPanel.setFloatable(false);
		add(buttonPanel, BorderLayout.NORTH);
	}
	
	/**
	 * Every registration passes this as owner, matching the removeListeners(this) calls in
	 * dispose. Completed and terminated runs share one handler, as do running and pending runs,
	 * and all four what-if events go to updateTreeAfterWhatIfChange.
	 */
	private void addListeners(FewsEnvironment environment, FewsEnvironment environmentForListeners) {
		TaskRunDescriptors taskRunDescriptors = environmentForListeners.getDataStore().getRuns().getTaskRunDescriptors();
		taskRunDescriptors.addTerminatedListener(this, e -> taskRunCompletedOrTerminatedListener(e));
		taskRunDescriptors.addCompletedListener(this, e -> taskRunCompletedOrTerminatedListener(e));
        LocalTaskDispatcher localTaskDispatcher = environment.getLocalTaskDispatcher();
        localTaskDispatcher.addTaskRunFinishedListener(this, event -> determineOverrulingTimeZero(event.getTaskRunDescriptor()));
        taskRunDescriptors.addRunningListener(this, e -> taskPendingOrRunningListener(e));
		taskRunDescriptors.addPendingListener(this, e -> taskPendingOrRunningListener(e));
		taskRunDescriptors.addDeletedListener(this, e -> tasksDeletedListener(e));
		localTaskDispatcher.addTaskRunStartedListener(this,e -> taskRunStartedListener(e));
		localTaskDispatcher.addTaskRunTerminatedListener(this,e -> taskTerminatedListener(e));
		environmentForListeners.getDataStore().getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this, this::dataStoreCurrentsChangeListener);
		environmentForListeners.getDataStore().getRuns().getWhatIfScenarioDescriptors().addWhatIfScenarioUpdateListener(this, e -> updateTreeAfterWhatIfChange(e));
		environmentForListeners.getDataStore().getRuns().getWhatIfScenarioDescriptors().addWhatIfScenarioAddListener(this, e -> updateTreeAfterWhatIfChange(e));
		environmentForListeners.getDataStore().getRuns().getWhatIfScenarioDescriptors().addWhatIfScenarioRefreshListener(this, e -> updateTreeAfterWhatIfChange(e));
		environmentForListeners.getDataStore().getRuns().getWhatIfScenarioDescriptors().addWhatIfScenarioRemovedListener(this, e -> updateTreeAfterWhatIfChange(e));
	}

	/**
	 * A scenario pending deletion is removed from the tree at once; any other change updates or
	 * adds its tree rows.
	 */
	private void updateTreeAfterWhatIfChange(WhatIfScenarioDescriptor whatIfScenarioDescriptor){
		if(whatIfScenarioDescriptor.isPendingDeletion()||whatIfScenarioDescriptor.isDeleted()){
			topologyTree.deleteWhatIf(whatIfScenarioDescriptor);
		}else{
			topologyTree.updateTree(whatIfScenarioDescriptor);
		}
		ifdIconLoader.setIconsDirty();
	}

	/**
	 * The set merges nodes shared by several module runs, so each affected node reloads its
	 * descriptor once.
	 */
	private void dataStoreCurrentsChangeListener(ModuleRunDescriptor[] moduleRunDescriptors) {
		Set<SegmentNode> treeNodes = new HashSet<>();
		for(ModuleRunDescriptor currentModuleRunDescriptor : moduleRunDescriptors) {
			ArrayList<SegmentNode> segmentNodes =
				SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(
					currentModuleRunDescriptor.getTaskRunDescriptor(), regionConfig);
			if(segmentNodes != null)
				treeNodes.addAll(segmentNodes);
		}
		for(SegmentNode segmentNode : treeNodes)
			segmentNode.reloadTaskRunDescriptor(true);
	}

	private void dataStoreWhatIfUpdateListener(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		if(disableEvents)
			return;
		if(whatIfScenarioDescriptor.getWhatIf()==null)
			return;
		topologyTree.updateWhatIfTreeNodeForWhatIfScenarioDescriptor(whatIfScenarioDescriptor);
	}

	/**
	 * Ignored while disableEvents is set, which covers selections made in code. Pending edits of
	 * the current state component are committed first. Several selected rows mapping to different
	 * segments give NONE and disable the run buttons; otherwise buttons, description, map extent
	 * and the properties panel follow the new node. The finally block also clears the
	 * disableEvents left set by refreshStateSelection and covers the early return.
	 */
	private void treeItemSelectedActionListener(FewsEnvironment environment) {
		if(disableEvents)
			return;
		TreePath[] treePaths = topologyTree.getSelectionPaths();
		if(treePaths == null || treePaths.length < 1)
			return;
		if (stateComponent!=null)
			stateComponent.commitEdit();
		try {
			disableEvents=true;
			SegmentNode newSelectedSegmentNode=getSelectedSegmentNodes(treePaths);
			// Must run before selectedSegmentNode is replaced, because it inspects the previously
			// selected node.
			checkForUncommittedDeletedModifiers(newSelectedSegmentNode);
			selectedSegmentNode = newSelectedSegmentNode;
			whatIfSelection = WhatIfNodeUtils.getWhatIfSelection(treePaths,false);
			if(environment.getSegmentSelection().setWhatIfSelection(newSelectedSegmentNode, whatIfSelection)){
				setTaskRunSelectionForWhatIfs();
			}
			if(newSelectedSegmentNode == SegmentNode.NONE) {
				disableRunButtons();
                return;
            }
			enableRunButtons(selectedSegmentNode, whatIfSelection);
			// The workflow description is reset to empty for every newly selected node.
			environment.getSegmentSelection().setWorkflowDescription("",newSelectedSegmentNode);
            setMapExtent(newSelectedSegmentNode, environment);
            refreshStateSelection(newSelectedSegmentNode);
            ifdIconLoader.setIconsDirty();
            // For nodes with a URL the focus reset is deferred with invokeLater, so it runs after
            // the current selection handling and leaves the keyboard focus on the tree.
            if (newSelectedSegmentNode.getNode().getUrl() != null) {
            	SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
						topologyTree.requestFocus(false);
					}
				});
            }
        } finally {
			disableEvents=false;
		}
    }

	private void setTaskRunSelectionForWhatIfs() {
		if(regionConfig.getWhatIfTemplates()==WhatIfTemplates.NONE)
			return;
		environment.updateSelectedTaskRunConsumers();
	}

	/**
	 * Several selected rows count as one segment only when all of them resolve to the same segment
	 * node; any two distinct nodes give NONE.
	 */
	private static SegmentNode getSelectedSegmentNodes(TreePath[] treePaths) {
		Set<SegmentNode> selectedSegmentNodesSet=new HashSet<>();
		Arrays.stream(treePaths).forEach(t -> selectedSegmentNodesSet.add(
				((TopologyTreeNode)(DefaultMutableTreeNode) t.getLastPathComponent()).getSegmentNode()));

		return selectedSegmentNodesSet.size() == 1 ? selectedSegmentNodesSet.iterator().next() : SegmentNode.NONE;
	}

	/**
	 * Row height 0 lets each row take its height from the renderer. A fresh FixedTreeCellRenderer
	 * is made per cell, so colours configured on one node do not carry over to the next row, and
	 * colours a node leaves unset keep the renderer's defaults.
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
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus){
				DefaultTreeCellRenderer defaultTreeCellRenderer=new FixedTreeCellRenderer();
				if(value instanceof TopologyTreeNode) {
					TopologyTreeNode treeNode = (TopologyTreeNode) value;
					if (treeNode.isSegmentNode()) {
						Node node = treeNode.getSegmentNode().getNode();
						if(node.getNonSelectedText()!=null)
							defaultTreeCellRenderer.setTextNonSelectionColor(node.getNonSelectedText());
						if(node.getSelectedText()!=null)
							defaultTreeCellRenderer.setTextSelectionColor(node.getSelectedText());
						if(node.getNonSelectedBackgroud()!=null)
							defaultTreeCellRenderer.setBackgroundNonSelectionColor(node.getNonSelectedBackgroud());
						if(node.getSelectedBackGround()!=null)
							defaultTreeCellRenderer.setBackgroundSelectionColor(node.getSelectedBackGround());
					}
				}
				return defaultTreeCellRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			}
		}));
	}

    /**
     * Only changes of the date property are handled, and the new time zero is stored on the node's
     * time zero selection node, not on the node itself.
     */
    private JDateChooser createTimeZeroChooser(TimeStep timeStep, SimpleDateFormat dateFormat, SegmentSelection segmentSelection, SegmentNode selectedSegmentNode) {
		FewsSpinnerDateEditor endTimeSpinner = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeStep), dateFormat);
		final JDateChooser timeZeroChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(), endTimeSpinner);
		timeZeroChooser.addPropertyChangeListener(evt -> {
			if(disableEvents)
				return;
			if (!evt.getPropertyName().equals("date")) {
				return;
			}
			long newTime = timeZeroChooser.getDate().getTime();
        	segmentSelection.setSelectedTimeZero(selectedSegmentNode.getTimeZeroSelectionNode(), newTime);
		});
		return timeZeroChooser;
	}

    /**
     * Enables the editable controls, rebuilds the panel, which clears disableEvents, and then sets
     * disableEvents back to true; the caller's finally block clears it. For a node without a
     * workflow every editable control, including the state component, is disabled after the
     * rebuild.
     */
    private void refreshStateSelection(SegmentNode segmentNode) {
    	if(advancedButton!=null)
		advancedButton.setEnabled(true);
    	if(forecastTimeChooser!=null)
		forecastTimeChooser.setEnabled(true);
    	if(timeZeroTimeChooser!=null)
    		timeZeroTimeChooser.setEnabled(true);
		updatePropertiesSelectionPanel(segmentNode);
		disableEvents=true;
		if (segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
			advancedButton.setEnabled(false);
			if(forecastTimeChooser!=null)
				forecastTimeChooser.setEnabled(false);
			if(descriptionBox!=null)
				descriptionBox.setEnabled(false);
			if(startTimeChooser!=null)
				startTimeChooser.setEnabled(false);
			if(endTimeChooser!=null)
				endTimeChooser.setEnabled(false);
			if(timeZeroTimeChooser!=null)
				timeZeroTimeChooser.setEnabled(false);
			stateComponent.setEnabled(false);
		}
	}

	/**
	 * Fixes minimum, preferred and maximum size to the same square so the toolbar cannot stretch
	 * the button.
	 */
	private void initButton(AbstractButton button, String tip, Icon icon, ActionListener action) {
		button.setMaximumSize(buttonDimension);
		button.setMinimumSize(buttonDimension);
		button.setPreferredSize(buttonDimension);
		button.addActionListener(action);
		button.setToolTipText(tip);
		button.setIcon(icon);
	}

	/**
	 * Original layout: optional forecast mode toggle, next-segment, rerun, rerun-all and server
	 * run buttons, an optional system time button and the secondary workflow button.
	 */
	private JToolBar createOriginalRunButtonPanel() {
		JToolBar buttonPanel=new JToolBar();
		buttonPanel.setRollover(true);
		boolean enableAutoRun = regionConfig.getTopology().isEnableAutoRun();
		createStartForecastButton(enableAutoRun);
		createRerunButton();
		createRerunAllButton();
		createRunAtServerButton();
		JButton nextSegmentButton = createNextSegmentButton();
		JButton timeZeroButton = createTimeZeroButton();
		createSecondaryWorkflowButton();
		addButtonsToOriginalButtonPanel(buttonPanel, enableAutoRun, nextSegmentButton, timeZeroButton);
		return buttonPanel;
	}

	/**
	 * Threshold and modifier icon modes exclude each other: selecting one disables the other's
	 * button and deselecting it enables it again. The action reads the showThresholdIcons field,
	 * which createRunButtonPanel assigns to this same button.
	 */
	private JToggleButton createShowThresholdIconButton() {
		final JToggleButton thresholdIconsButton=new JToggleButton();
		ActionListener action = e -> {
			if(showThresholdIcons.isSelected()) {
				if (showModifierIcons != null) {
					showModifierIcons.setEnabled(false);
				}
			}
			if(!thresholdIconsButton.isSelected()){
				if(showModifierIcons != null){
					showModifierIcons.setEnabled(true);
				}
			}
			IfdThresholdIconLoaderUtil.setShowThresholdIconsForTopology(topology,showThresholdIcons.isSelected());
			topologyTree.repaint();
		};
		initButton(thresholdIconsButton, Messages.get("showThresholdIcons"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "quality.png"), action);
		return thresholdIconsButton;
	}

	/**
	 * Mirror of the threshold button: the modifier flag is pushed to every node of the topology
	 * before the tree repaints.
	 */
	private JToggleButton createShowModifierIconButton() {
		final JToggleButton showInteractiveForecastingIcons=new JToggleButton();
		ActionListener action = e -> {
				if(showModifierIcons.isSelected()) {
					if(showThresholdIcons!=null)
					showThresholdIcons.setEnabled(false);
				}
				if(!showModifierIcons.isSelected()){
					if(showThresholdIcons!=null)
					showThresholdIcons.setEnabled(true);
				}
				setShowModifiersIconForTopology(showInteractiveForecastingIcons,regionConfig.getTopology().getNodesAtLevel(0));
				topologyTree.repaint();
			};
		initButton(showInteractiveForecastingIcons, Messages.get("showModifierIcons"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "wrench.png"), action);
		return showInteractiveForecastingIcons;
	}

	/**
	 * Depth-first over the whole subtree, so every node below the given list gets the button's
	 * current state.
	 */
	private static void setShowModifiersIconForTopology(JToggleButton button, List<SegmentNode> childNodes) {
		for (SegmentNode childNode: childNodes) {
			childNode.setDisplayModifierIcons(button.isSelected());
			setShowModifiersIconForTopology(button,childNode.getChildNodes());
		}
	}

	/**
	 * With automatic system time the button is returned unconfigured and the caller does not add
	 * it. Otherwise it sets system time to the current virtual time and marks the icons dirty.
	 */
	private JButton createTimeZeroButton() {
		JButton timeZeroButton = new JButton();
		if(!environment.isAdjustSystemTimeAutomatically()) {
			ActionListener action = e -> {
				environment.setSystemTime(VirtualTime.currentTimeMillis());
				ifdIconLoader.setIconsDirty();
			};
			initButton(timeZeroButton,"update current system time and T0 to nearest cardinal time step",
				IconUtils.getIcon(SegmentSelectionDialog.class, "icons","time_go.png"), action);
		}
		return timeZeroButton;
	}

	/**
	 * The forecast mode toggle and its separator appear only with auto run enabled.
	 */
	private void addButtonsToOriginalButtonPanel(JToolBar buttonPanel, boolean enableAutoRun, JButton nextSegmentButton, JButton timeZeroButton) {
		if(enableAutoRun){
			buttonPanel.add(startForecastButton);
			buttonPanel.addSeparator();
		}
		buttonPanel.add(nextSegmentButton);
		buttonPanel.addSeparator();
		buttonPanel.add(rerunButton);
		buttonPanel.add(runAllButton);
		buttonPanel.add(runAtServerButton);
		if(!environment.isAdjustSystemTimeAutomatically())
			buttonPanel.add(timeZeroButton);
		addSecondaryWorkflowButton(buttonPanel);
	}

	/**
	 * Moves the segment selection to its next segment; the tree follows through setSegment.
	 */
	private JButton createNextSegmentButton() {
		ActionListener action = e -> {
			SegmentSelection selectionNode = environment.getSegmentSelection();
			selectionNode.gotoNextSegment();
		};
		JButton nextSegmentButton = new JButton();
		initButton(nextSegmentButton, Messages.get("gotonext"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "nextSegment.png"), action);
		return nextSegmentButton;
	}

	/**
	 * Also creates saveLocalRunButton although this layout never shows it, because the rerun
	 * action and enableRunButtons call it unconditionally. The shift+F9 keystroke is registered on
	 * the panel with the same action as the button.
	 */
	private void createRunAtServerButton() {
		runAtServerButton=new JButton();
		saveLocalRunButton=new JButton();
		runAtServerButton.setEnabled(false);
		initButton(runAtServerButton, Messages.get("runserver")+" (shift+F9)", IconUtils.getIcon(SegmentSelectionDialog.class, "icons","server_go.png"), runAtServerAction);
		KeyboardUtils.registerKeyboardAction(this, KeyStrokes.SHIFT_F9, runAtServerAction, runAtServerButton, false);
	}

	private void createRerunAllButton() {
		ActionListener action = e -> {
			SegmentSelection selectionNode = environment.getSegmentSelection();
			selectionNode.getSegmentRunner().rerunAll();
		};
		runAllButton=new JButton();
		runAllButton.setEnabled(false);
		initButton(runAllButton, Messages.get("rerunforecastgroup"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "rerun_all.png"), action);
	}

	/**
	 * Original rerun: disables saving the local run, reruns the selected segment and marks icons
	 * dirty.
	 */
	private void createRerunButton() {
		ActionListener action = e -> {
			assert alive;
			saveLocalRunButton.setEnabled(false);
			SegmentSelection selectionNode = environment.getSegmentSelection();
			selectionNode.getSegmentRunner().rerun();
			ifdIconLoader.setIconsDirty();
		};
		rerunButton=new JButton();
		rerunButton.setEnabled(false);
		initButton(rerunButton,Messages.get("rerunsegment"),IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "rerun.png"), action);
	}

	/**
	 * The toggle is always created but configured only with auto run. In an OC client that is
	 * still synchronising, forecast mode is switched off and an hourglass is shown until
	 * handleCompletionOfInitialSynch swaps in the edit icon. The toggle starts selected.
	 */
	private void createStartForecastButton(boolean enableAutoRun) {
		startForecastButton =new JToggleButton();
		if(enableAutoRun){
			ActionListener action = e -> toggleModeForecastButton();
			BufferedImageIcon icon;
			if(environment.getClientType() == ClientType.OC && environment.getSynchronizer()!=null){
				icon = StatusIcons.getIcon("hourglass.gif");
				environment.getSegmentSelection().enableForecastMode(false);
			}
			else
				icon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "edit_mode.png");
			initButton(startForecastButton, Messages.get("viewmode"), icon, action);
			startForecastButton.setSelected(true);
		}
	}

	/**
	 * Newer layout. The local run action stops when initialization does not complete, and when
	 * system time is paused and the paused dialog returns true it runs the import status check and
	 * stops unless it allows running. The modifier and threshold buttons are always created but
	 * shown only when the topology does not hide them.
	 */
	private JToolBar createRunButtonPanel(Topology topology) {
		JToolBar buttonPanel=new JToolBar();
		buttonPanel.setRollover(true);
		startForecastButton =new JToggleButton();
		boolean enableAutoRun = regionConfig.getTopology().isEnableAutoRun();
		createStartForecastButton(enableAutoRun);
		createRerunButton(e ->
		{
			if( !FewsUtils.waitForInitializationWithProgressBar(environment,this, true,false) )
				return;
			if(environment.isSystemTimePaused() && ((FewsExplorerEnvironment)environment).showSystemTimePausedDialog()){
				IfdImportStatusController controller = new IfdImportStatusController();
				controller.checkImportStatus(environment);
				if(!controller.isRunForecast())
					return;
			}
			saveLocalRunButton.setEnabled(false);
			SegmentSelection selectionNode = environment.getSegmentSelection();
			selectionNode.getSegmentRunner().run();
			ifdIconLoader.setIconsDirty();
		});
		runAtServerButton=new JButton();
		runAtServerButton.setEnabled(false);
		initButton(runAtServerButton, Messages.get("runSegmentsAtServer")+" (shift+F9)", IconUtils.getIcon(SegmentSelectionDialog.class, "icons","server_go.png"), runAtServerAction);
		KeyboardUtils.registerKeyboardAction(this, KeyStrokes.SHIFT_F9, runAtServerAction, runAtServerButton, false);
		ActionListener action  = createSaveLocalRunButton();
		initButton(saveLocalRunButton, Messages.get("saveLocalRun"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "save.png"), action);
		createSecondaryWorkflowButton();
		if(enableAutoRun){
			buttonPanel.add(startForecastButton);
		}
		buttonPanel.add(rerunButton);
		buttonPanel.add(saveLocalRunButton);
		buttonPanel.add(runAtServerButton);
		showThresholdIcons = createShowThresholdIconButton();
		showModifierIcons = createShowModifierIconButton();
		if(!topology.hideModifiersButton())
			buttonPanel.add(showModifierIcons);
		if(!topology.hideThresholdsButton())
			buttonPanel.add(showThresholdIcons);
		addSecondaryWorkflowButton(buttonPanel);
		return buttonPanel;
	}

	/**
	 * Creates saveLocalRunButton as a side effect and returns its action; the caller applies
	 * initButton. The work runs on a separate thread: modifiers are committed, then only a
	 * temporary run that is fully or partly successful is promoted, by making its what-if
	 * persistent and offering it to the local run saver. A NONE or non-temporary run stops the
	 * thread without a message.
	 */
	private ActionListener createSaveLocalRunButton() {
		ActionListener action = e -> {
			FewsUtils.waitForInitializationWithProgressBar(environment,this, true,false);
            ThreadUtils.newThread(() -> {
				saveLocalRunButton.setEnabled(false);
				InteractiveForecastingUtil.commitModifiers(environment, selectedSegmentNode);
				TaskRunDescriptor taskRunDescriptor =getTaskRunDescriptorForRunToBeSavedAtServer();
				if(taskRunDescriptor == TaskRunDescriptor.NONE)
					return;
				if (!taskRunDescriptor.isTemporary())
					return;
				if (!taskRunDescriptor.getStatus().isFullyOrPartlySuccessful()) {
					log.warn("Local task run " + " " + taskRunDescriptor.getId() + " " + " is not fully resp. partly successful and cannot be promoted to approved server run");
					return;
				}
				InteractiveForecastingUtil.makeWhatIfPersistent(environment.getSegmentSelection().getWhatIfSelection(),
					environment.getDataStore().getRuns().getWhatIfScenarioDescriptors());
				environment.getSegmentSelection().getLocalRunSaver().offer(taskRunDescriptor);
            }, "_Save_Local_Run").start();
		};
		saveLocalRunButton = new JButton();
		saveLocalRunButton.setEnabled(false);
		return action;
	}

	/**
	 * With several what-ifs selected nothing is returned; with one, that what-if's last run for
	 * the segment's workflow; otherwise the segment's current run.
	 */
	private TaskRunDescriptor getTaskRunDescriptorForRunToBeSavedAtServer() {
		WhatIfSelection whatIfSelection = environment.getSegmentSelection().getWhatIfSelection();
		if(whatIfSelection.isMultipleWhatIfSelection()){
			log.warn("Only one task run with what-if can be uploaded to the server");
			return TaskRunDescriptor.NONE;
		} else if(whatIfSelection.isSingleWhatIfSelection()){
			return whatIfSelection.getFirst().getLastTaskRunDescriptor(selectedSegmentNode.getWorkflowDescriptor());
		} else {
			return selectedSegmentNode.getCurrentTaskRunDescriptor();
		}
	}

	/**
	 * Local run button of the newer layout, using the action built by createRunButtonPanel.
	 */
	private void createRerunButton(ActionListener action) {
		rerunButton=new JButton();
		rerunButton.setEnabled(false);
		initButton(rerunButton, Messages.get("runSegmentsLocally"), IconUtils.getIcon(FewsIcons.class, "icons", "run.gif"), action);
	}
	
	/**
	 * Shown only when some topology node defines a secondary workflow; the button itself always
	 * exists so enableRunButtons can use it.
	 */
	private void addSecondaryWorkflowButton(JToolBar buttonPanel) {
		if(regionConfig.getTopology().isAnyNodeWithSecondaryWorkflowAvailable())
			buttonPanel.add(runSecondaryWorkflowButton );
	}

	/**
	 * Starts disabled; enableRunButtons decides later from the segment and what-if selection.
	 */
	private void createSecondaryWorkflowButton() {
		ActionListener action;
		action = e -> runSecondaryWorkflow();
		runSecondaryWorkflowButton = new JButton();
		initButton(runSecondaryWorkflowButton, Messages.get("runSecondaryWorkflow"), IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "secondary_workflow.png"), action);
		runSecondaryWorkflowButton.setEnabled(false);
	}
	
	/**
	 * Waits for initialization and then starts the selected segment's secondary workflow.
	 */
	private void runSecondaryWorkflow() {
		FewsUtils.waitForInitializationWithProgressBar(environment,this, true,false);
		environment.getSegmentSelection().getSegmentRunner().startSecondaryWorkflow();
	}

	/**
	 * Ignored before the initial synch is handled. A selected toggle means forecast mode with the
	 * edit icon; a deselected one switches forecast mode off and shows the view icon.
	 */
	private void toggleModeForecastButton(){
    	if(!initialSynchCompleted)
    		return;
		if(startForecastButton.getModel().isSelected()){
			startForecastButton.setToolTipText(Messages.get("viewmode"));
			startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "edit_mode.png"));
			environment.getSegmentSelection().enableForecastMode(true);
		}else{
			environment.getSegmentSelection().enableForecastMode(false);
			startForecastButton.setToolTipText(Messages.get("forecastmode"));
			startForecastButton.setIcon(IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "view_mode.png"));
		}
	}

	/**
	 * Nodes without a map extent id leave the map as it is; an id the map does not know is logged
	 * and ignored.
	 */
	private static void setMapExtent(SegmentNode selectedSegmentNode, FewsEnvironment environment) {
		String mapExtendId=selectedSegmentNode.getMapExtendId();
		if(mapExtendId !=null) {
			BufferedMapBeanx mapBean = environment.getMapBean();
			int index=mapBean.getExtentIndex(mapExtendId);
			if(index == -1){
				log.error("MapExtendId "+mapExtendId+" is not a valid mapExtendId, please correct this in the topology.xml");
				return;
			}
			mapBean.zoomToExtent(index);
		}
	}

	/**
	 * Hands the icon loader and the properties dialog to the options dialog so its changes can
	 * refresh icons and run settings.
	 */
	private void showEditRunOptionsDialog() {
		EditRunOptionsDialog.openEditRunOptionsDialog(ifdIconLoader, this, taskRunPropertiesDialog,
				selectedSegmentNode, environment);
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	/**
	 * The panel lives inside the explorer, so there is no window to bring forward.
	 */
	@Override
	public void toFront() {}

	/**
	 * Stops the timer first so no tick runs against a half-torn panel, then removes every data
	 * store and dispatcher listener owned by this. Child components are not removed;
	 * verifyTopology calls removeAll itself. Requires run to have set the environment.
	 */
	@Override
	public void dispose() {
		updateUiTimer.stop();
		alive=false;
		environment.getDataStore().removeListeners(this);
		environment.getLocalTaskDispatcher().removeListeners(this);
		if(ifdIconLoader !=null){
			ifdIconLoader.dispose();
		}
		if(ifdThresholdIconLoader !=null){
			ifdThresholdIconLoader.dispose();
		}
	}

	/**
	 * The secondary workflow button is always recomputed. In the newer layout the one run button
	 * means rerun for locally run nodes and rerun-all otherwise, and the server button stays off
	 * while system time is paused. The original layout sets its three run buttons separately and
	 * never touches the save button.
	 */
	private void enableRunButtons(SegmentNode segmentNode, WhatIfSelection selection) {
        runSecondaryWorkflowButton.setEnabled(InteractiveForecastingUtil.enableRunSecondaryWorkflowButton(segmentNode, selection));
		if(!getTopology().isEnableOriginalButtons()){
			boolean enableReRunButton=segmentNode.isRunLocal()?
					InteractiveForecastingUtil.enableReRunButton(segmentNode, selection):
					InteractiveForecastingUtil.enableReRunAllButton(segmentNode);
			rerunButton.setEnabled(enableReRunButton);
			saveLocalRunButton.setEnabled(InteractiveForecastingUtil.isLocalRunButtonEnabled(segmentNode, selection));
			runAtServerButton.setEnabled(InteractiveForecastingUtil.enableApproveForecastButton(segmentNode, selection) && !environment.isSystemTimePaused());
		}else{
			boolean enableReRunButton= InteractiveForecastingUtil.enableReRunButton(segmentNode, selection);
			boolean enableReRunAllButton= InteractiveForecastingUtil.enableReRunAllButton(segmentNode);
			boolean enableApproveForecastButton= InteractiveForecastingUtil.enableApproveForecastButton(segmentNode, selection);
			rerunButton.setEnabled(enableReRunButton);
			runAllButton.setEnabled(enableReRunAllButton);
			runAtServerButton.setEnabled(enableApproveForecastButton);
		}
	}

	/**
	 * Used when the tree selection spans several segments; runAllButton is not touched, as it is
	 * null in the newer layout.
	 */
	private void disableRunButtons(){
		runSecondaryWorkflowButton.setEnabled(false);
		runAtServerButton.setEnabled(false);
		rerunButton.setEnabled(false);
		saveLocalRunButton.setEnabled(false);
		runSecondaryWorkflowButton.setEnabled(false);
	}

	/**
	 * Consumer callback; an identical selection object is ignored. The segment and what-if fields
	 * are updated and the tree selects the what-if rows, without rebuilding the properties panel.
	 */
	@Override
	public void setWhatIfSelection(SegmentNode segmentNode, WhatIfSelection whatIfSelection) {
		if(this.whatIfSelection==whatIfSelection)
			return;
        selectedSegmentNode=segmentNode;
        this.whatIfSelection=whatIfSelection;
		topologyTree.setSelectedWhatIf(whatIfSelection, segmentNode);
	}

	/**
	 * Consumer callback from the segment selection. Warns about uncommitted modifiers of the
	 * previous node before replacing it, updates the buttons and tooltip, and selects the matching
	 * tree row; the debug menu is enabled only for nodes with a workflow.
	 */
	@Override
	public void setSegment(SegmentNode segmentNode) {
		checkForUncommittedDeletedModifiers(segmentNode);
		selectedSegmentNode=segmentNode;
		enableRunButtons(segmentNode,whatIfSelection);
		setTooltipForRunSecondaryWorkflowButton(segmentNode);
		tryToSelectPathForSelectedTopologyNode(segmentNode,topologyTree.getModel().getRoot());
		if(debugPopupMenu!=null)
			enableDebugPopUpMenu(selectedSegmentNode.getWorkflowDescriptor()!= WorkflowDescriptor.NONE);
	}

	/**
	 * Only when switching to a different node whose popup message is configured: the previous
	 * node's modifiable items are loaded and its modifiers counted when they are uncommitted
	 * themselves or replaced by an uncommitted one. A non-zero count shows the message with the
	 * node name filled in; data store errors are logged, not shown.
	 */
	private void checkForUncommittedDeletedModifiers(SegmentNode newSegmentNode){
		if(newSegmentNode==selectedSegmentNode)
			return;
		String message=selectedSegmentNode.getPopupMessageUncommittedModifiers();
		if(message==null)
			return;
		DataStore dataStore = environment.getDataStore();
		ModifiersNodeLoader modifiersNodeLoader = new ModifiersNodeLoader(environment);
		modifiersNodeLoader.load(selectedSegmentNode);
		try {

			long uncommittedModifierCount = Arrays.stream(ModifiersUtil.retrieveModifiersForTopologyNode(selectedSegmentNode,
							dataStore, regionConfig,
							modifiersNodeLoader.getModifiableModuleParameterFiles(),
							modifiersNodeLoader.getModifiableTimeSeriesSets(),
							modifiersNodeLoader.getModifiableLocations(), true, ModifierDescriptor.NONE,
							environment.isDisplayUnitsUsed(),
							modifiersNodeLoader.getTemplateLocations(), environment.getSystemTime(),
							environment.getDateFormat())).
					filter(modifier -> {
						ModifierDescriptor modifierDescriptor = modifier.getDescriptor();
						ModifierDescriptor replacedByModifierDescriptor = modifierDescriptor.getReplacedByModifierDescriptor();
						return modifierDescriptor.isUncommitted() || (replacedByModifierDescriptor!=null && replacedByModifierDescriptor.isUncommitted());
					})
					.count();
			if(uncommittedModifierCount==0)
				return;
			String modifiedMessage=InteractiveForecastingUtil.replaceNodeNameInMessage(message, selectedSegmentNode.getNode().getName());
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), modifiedMessage);
		} catch (DataStoreException e) {
			log.error(e);
		}
	}

    /**
     * The whole sentence including the workflow name is used as the message lookup key; nodes
     * without a secondary workflow get an empty tooltip.
     */
    private void setTooltipForRunSecondaryWorkflowButton(SegmentNode selectedSegmentNode) {
    	WorkflowDescriptor workflowDescriptor=selectedSegmentNode.getNode().getSecondaryWorkflow() !=null
				? selectedSegmentNode.getNode().getSecondaryWorkflow().getWorkflowDescriptor()
				: WorkflowDescriptor.NONE;
        if (workflowDescriptor== WorkflowDescriptor.NONE) {
            runSecondaryWorkflowButton.setToolTipText("");
            return;
        }
        String message="Run the secondary workflow: " + workflowDescriptor.getName();
        String text=Messages.get(message);
        runSecondaryWorkflowButton.setToolTipText(text);
    }

	/**
	 * Does nothing while disableEvents is set. Searches the tree model depth-first, matching by
	 * node id rather than identity and skipping what-if rows and their subtrees. Each match
	 * replaces the selection, so the last match in traversal order stays selected, and each
	 * selection fires the tree selection listener while events are enabled.
	 */
	private void tryToSelectPathForSelectedTopologyNode(SegmentNode segmentNodeToFind,
			Object parent) {
		if(disableEvents)
			return;
        int childNodeCount = topologyTree.getModel().getChildCount(parent);
        for (int i = 0; i < childNodeCount; i++) {
            TopologyTreeNode currentChild = (TopologyTreeNode) topologyTree.getModel().getChild(parent, i);
            if(currentChild.isWhatIfNode())
        			continue;
        	if (currentChild.getSegmentNode().getNode().getId().equals(segmentNodeToFind.getNode().getId())) {
	           topologyTree.setSelectionPath(new TreePath(currentChild.getPath()));
            }
            tryToSelectPathForSelectedTopologyNode(segmentNodeToFind, currentChild);
        }
    }
	
	/**
	 * The config file entry is added only when the configuration is not read from a database.
	 */
	private void initDebugPopUpMenu() {
		debugPopupMenu=new JPopupMenuPlus();
		debugPopupMenu.setInvoker(this);
		debugPopupMenu.registerAsDebugMenu();
		debugPopupMenu.add("Select modules to log debug messages in next run...", KeyStrokes.CTRL_D,
			debugShowSelectDebugModuleInstancesDialog);
		if(!environment.getDataStore().getConfig().isUsedFromDatabase())
			debugPopupMenu.add("Open modules config file...", KeyStrokes.CTRL_O,
				debugShowOpenModuleConfigFileDialog);
	}

	/**
	 * The config file item can be absent, see initDebugPopUpMenu, hence the null check.
	 */
	private void enableDebugPopUpMenu(boolean enable) {
		debugPopupMenu.get(debugShowSelectDebugModuleInstancesDialog).setEnabled(enable);
		JMenuItem debugShowOpenModuleConfigFileDialogItem = debugPopupMenu.get(debugShowOpenModuleConfigFileDialog);
		if(debugShowOpenModuleConfigFileDialogItem == null)
			return;
		debugShowOpenModuleConfigFileDialogItem.setEnabled(enable);
	}


    /**
     * Opens the workflow dialog preselected with the current debug activities and stores whatever
     * selection it returns once setVisible returns; nothing happens without a selected segment.
     * Any failure is rethrown unchecked.
     */
    private final ActionListener debugShowSelectDebugModuleInstancesDialog = e -> {
		SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
		if(selectedSegment == null)
			return;
		try {
			WorkflowDialog workflowDialog = new WorkflowDialog(WindowUtils.getParentFrame(this),
				"Select debug modules instances",
				environment.getDataStore(),
				regionConfig,
				selectedSegment.getProperties(),
				selectedSegment.getWorkflowDescriptor(),
				selectedSegment.getModuleInstanceDescriptors(),
				environment.getSegmentSelection().getWorkflowPluginActivitiesWithDebugLogLevel(),
				false);
			workflowDialog.setVisible(true);
			environment.getSegmentSelection().setWorkflowPluginActivitiesWithDebugLogLevel(workflowDialog.getSelection());
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	};

    /**
     * Lets the user pick workflow activities, then opens each chosen module's config file with the
     * desktop's default application. A null selection does nothing, activities without a config
     * file or file are skipped, and an IOException for one file is logged while the loop
     * continues.
     */
    private final ActionListener debugShowOpenModuleConfigFileDialog = e -> {
		SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
		if(selectedSegment == null)
			return;
		try {
		WorkflowDialog workflowDialog = new WorkflowDialog(
			WindowUtils.getParentFrame(this),
			"Open module config files",
			environment.getDataStore(),
			regionConfig,
			selectedSegment.getProperties(),
			selectedSegment.getWorkflowDescriptor(),
			selectedSegment.getModuleInstanceDescriptors(),
			WorkflowPluginActivity.clasz.emptyArray(),
			false);
		workflowDialog.setVisible(true);
		WorkflowPluginActivity[] selection = workflowDialog.getSelection();
		if(selection == null)
			return;
		Desktop desktop = Desktop.getDesktop();
		for(WorkflowPluginActivity workflowPluginActivity: selection) {
			ConfigFile configFile = workflowPluginActivity.getModuleConfigFile();
			if(configFile != ConfigFile.NONE) {
				final File file = configFile.getFile();
				if (file != null) {
					try {
						desktop.open(file);
					} catch (IOException ex) {
						log.error(ex);
					}
				}
			}
		} } catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	};

	/**
	 * Only repaints; dates already shown in the choosers keep their format until the panel is
	 * rebuilt.
	 */
	@Override
	public void setTimeZone(TimeZone timeZone) {
		repaint();
	}
}
