/*
 * Hosts a Swing panel for the explorer that builds Workflow objects from the region's workflow
 * descriptors and shows them in a tree panel, with a Messages tab fed by a log4j appender and a
 * Find tab for search results. run wires everything up and starts a one-shot timer. That timer,
 * configuration change notifications, segment selection and the options dialog all lead to
 * loadWorkflowTree, which builds workflows on a new thread and hands them to the tree panel. The
 * loadingTree flag makes these entry points drop calls that arrive while another is in progress.
 * rebuildCompletely, derived from cached counts of active config files, tells the tree panel
 * whether to rebuild fully.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.RatingCurveChartFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigatorOptionsDialog.WorkflowsType;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.TimeSeriesSelectionDialog;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.ImageIconProvider;
import nl.ixvodex.util.swing.JButtonPanel;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;

public class WorkflowNavigator extends JPanel implements FewsExplorerPlugin, TitleProvider, ImageIconProvider, SegmentSelectionConsumer, WorkflowNavigatorContext {

	private static final Logger log = Logger.getLogger(WorkflowNavigator.class);
	
	//ImageIcons from this plugin, make this public, so any other plugin can use these ones 
	public static final Icon invalidIcon = new ImageIcon(WorkflowNavigator.class.getResource("icons/invalid.gif"));
	public static final Icon reloadRequiredIcon = new ImageIcon(WorkflowNavigator.class.getResource("icons/reload_required.gif"));
	public static final Icon unsupportedIcon = new ImageIcon(WorkflowNavigator.class.getResource("icons/unsupported.gif"));
	
	/**
	 * Set to false only by dispose; the loader thread checks it before doing any work, so a closed
	 * navigator never loads its tree.
	 */
	private boolean alive = true;
	/**
	 * Set by each entry point that triggers a load and cleared when that entry point returns; a
	 * second trigger arriving while it is set is ignored. loadWorkflowTree returns as soon as its
	 * thread has started, so the flag is cleared at that point.
	 */
	boolean loadingTree = false;
	
	/**
	 * These statics are shared by every navigator instance. logAppender holds whatever
	 * createLogAppender returned; workflowNavigatorLogAppender is set only when that appender is
	 * the plugin's own type, and it is the field the static logging helpers check.
	 */
	private static Appender logAppender = null;
	private static WorkflowNavigatorLogAppender workflowNavigatorLogAppender = null;
	private static StringBuffer logBuffer = new StringBuffer(16);
	
	/**
	 * Kept so that repeated time series requests update one window while it is alive, instead of
	 * opening a new one each time.
	 */
	private FewsExplorerPluginFrame timeSeriesDialog = null;
	/**
	 * Built in run and passed to WorkflowBuilder and to the tree panel for every load.
	 */
	private TaskRunDescriptor taskRunDescriptor = null;
	
	private JSplitPane workflowSupportSplitPane = new JSplitPane();
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JButton optionsButton = new JButton();

	private WorkflowNavigatorLoggingPanel loggingPanel = new WorkflowNavigatorLoggingPanel();
	private WorkflowNavigatorTreePanel workflowPanel;
	private WorkflowNavigatorSearchResultsPanel findPanel;
	
	private String title;
	/**
	 * The set last handed to the time series window; reset to null at the start of each request.
	 */
	private TimeSeriesSets selectedSets = null;
	/**
	 * Consulted only when dockableIfdPanel is true, where the tree shows just this segment's
	 * workflow.
	 */
	private SegmentNode segmentNode = null;
	
	private Timer initializationTimer = null;
	/**
	 * Stopping the timer first makes it fire once, because a Swing Timer repeats by default.
	 */
	private ActionListener initializationTimerActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			initializationTimer.stop();
			if (WorkflowNavigator.this.loadingTree) {
				return;
			}
			WorkflowNavigator.this.loadingTree = true;
			WorkflowNavigator.this.loadWorkflowTree();
			WorkflowNavigator.this.loadingTree = false;
		}
	};

	/**
	 * Used by the Close button: brings the main window forward, then releases this panel's
	 * listeners and appender target.
	 */
	WindowAdapter windowListener = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			App.getMainWindow().toFront();
			dispose();
		}
	};
	/**
	 * Registered on the configuration in run. It passes false, so whether the tree is rebuilt
	 * fully depends on isRebuildCompletely.
	 */
	private ChangeListener configFilesChangedListener = new ChangeListener() {
		public void changed() {
			if (loadingTree) {
				return;
			}
			loadingTree = true;
			rebuildWorkflowTreeAfterExplorerReload(false);
			loadingTree = false;
		}
	};

	private FewsExplorerEnvironment environment;
	private DataStore dataStore = null;
	private RegionConfig regionConfig = null;
	/**
	 * True when the panel is not hosted in a FewsExplorerPluginFrame and the topology has nodes at
	 * level 1. In that mode there is no button bar, and only the selected segment's workflow is
	 * loaded.
	 */
	private boolean dockableIfdPanel = false;
	/**
	 * Passed to the tree panel's load call; false lets the panel keep its existing tree structure.
	 */
	private boolean rebuildCompletely = true;
	/**
	 * The workflow descriptors file seen by the last isRebuildCompletely call; null means no call
	 * has happened yet.
	 */
	private ConfigFile workflowDescriptorsConfigFile = null;
	/**
	 * These start at -1, which no list size can equal, so the first isRebuildCompletely call
	 * always reports a rebuild.
	 */
	private int numActiveWorkflowFiles = -1;
	private int numActiveModuleConfigFiles = -1;
	private int numActiveIdMapFiles = -1;
	private int numActiveUnitConversionsFiles = -1;
	private int numActiveFlagConversionsFiles = -1;
	TimeSeriesDisplayOptions displayOptions = null;
	/**
	 * visible loads only descriptors flagged visible; all also includes hidden ones. Changed only
	 * through the options dialog.
	 */
	WorkflowsType workflowsType = WorkflowsType.visible;
	/**
	 * The filtered descriptor array that createWorkflows iterates; recomputed on every reload.
	 */
	private WorkflowDescriptor[] workflowDesciptors = null;

	
	public void run(FewsEnvironment environment, String arguments) {
		// The environment must be a non-null FewsExplorerEnvironment, because its segment
		// selection and config checks are used later.
		if (environment == null) {
			throw new IllegalArgumentException("environment == null");
		}
		if (!(environment instanceof FewsExplorerEnvironment)) {
			throw new IllegalArgumentException("context must be instanceof FewsExplorerEnvironment");
		}

		// A non-empty argument string becomes the title; null or "" falls back to the default
		// title.
		if (arguments != null && arguments.length() > 0) {
			this.title = arguments;
		} else {
			this.title = "Workflow Navigator";
		}

		WorkflowNavigator.logAppender = this.createLogAppender();
		// A null result is also covered here. When the appender is not the plugin's own type,
		// messages go only to the other log outputs.
		if (WorkflowNavigator.logAppender == null || !(WorkflowNavigator.logAppender instanceof WorkflowNavigatorLogAppender)) {
			JOptionPane.showMessageDialog(this, "There is NO WorkflowNavigatorLogAppender configured in your Log4jConfig.xml. You wil be not able to see the messages in the WorkflowNavigator, but only in log.txt and explorer log.panel.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
		} else {
			WorkflowNavigator.workflowNavigatorLogAppender = (WorkflowNavigatorLogAppender)WorkflowNavigator.logAppender;
			WorkflowNavigator.workflowNavigatorLogAppender.setTarget(this.loggingPanel);
		}

		this.environment = (FewsExplorerEnvironment)environment;
		this.dataStore = environment.getDataStore();
		this.regionConfig = this.dataStore.getConfig().getDefaultRegionConfig();
		// The first load always uses visible descriptors, which matches the initial workflowsType.
		this.workflowDesciptors = this.getWorkflowDescriptors(WorkflowsType.visible);

		try {
			this.displayOptions = new TimeSeriesDisplayOptions(this.dataStore);
		} catch (Exception e) {
			log.error("Cannot create TimeSeriesDisplayOptions", e);
		}

		// Checked before this panel is placed in a frame of its own, so the result depends on
		// where the explorer has put it at this moment.
		boolean dockable = !(WindowUtils.getParentFrame(this) instanceof FewsExplorerPluginFrame);
		boolean ifd = !dataStore.getConfig().getDefaultRegionConfig().getTopology().getNodesAtLevel(1).isEmpty();
		this.dockableIfdPanel = dockable && ifd;
		
		//tree will be rebuilded after explorer reload
		this.dataStore.getConfig().addChangeListener(this.configFilesChangedListener);
		
		// Create taskRunDescriptor object
		this.taskRunDescriptor = new TaskRunDescriptor("dummy", dataStore.getConfig()) {
			public ActiveConfigFiles getActiveConfigFiles() throws DataStoreException {
				return WorkflowNavigator.this.dataStore.getConfig().getDefaultConfigFiles();
			}
		};

		// time0 is set to the moment the navigator starts.
		this.taskRunDescriptor.setTime0(System.currentTimeMillis());

		this.taskRunDescriptor.getRegionConfig();
		
		// In dockable mode the segment already selected in the explorer is used for the first
		// load; otherwise the tree stays empty until setSegment is called.
		if (this.dockableIfdPanel) {
			SegmentSelection segmentSelection = this.environment.getSegmentSelection();
			if (segmentSelection != null) {
				SegmentNode node = segmentSelection.getSelectedSegment();
				if (node != null) {
					this.segmentNode = node; 
				}
			}
		}

        this.setLayout(new BorderLayout());
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The preferred size is 80% of the screen in each direction; for example, a 1920x1080
		// screen gives 1536x864.
		Dimension dimension = new Dimension((int) (screenSize.getWidth() * 0.80), (int) (screenSize.getHeight() * 0.80));
        this.setPreferredSize(dimension);
		
        this.workflowSupportSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A proportional divider location only takes effect once the split pane has been laid out
		// on screen.
		this.workflowSupportSplitPane.setDividerLocation(0.95d);
		this.workflowSupportSplitPane.setBorder(null);
		this.workflowSupportSplitPane.setOneTouchExpandable(true);
		this.workflowSupportSplitPane.setDividerSize(10);

		this.workflowPanel = new WorkflowNavigatorTreePanel(this);
        this.workflowSupportSplitPane.add(this.workflowPanel,JSplitPane.TOP);
        this.findPanel = new WorkflowNavigatorSearchResultsPanel(this);
		// The docked tree shows one workflow, so loading messages are suppressed and workflows are
		// expanded both in the tree and in search results.
		if (this.dockableIfdPanel) {
			this.workflowPanel.setLogLoadingMessages(false);
			this.workflowPanel.setExpandWorkflows(true);
			this.findPanel.setExpandWorkflows(true);
		}
        
		// Messages is tab 0. displaySearchResult adds the Find tab as tab 1 only when the first
		// search result arrives.
		this.tabbedPane.add(this.loggingPanel, "Messages");
        this.workflowSupportSplitPane.add(this.tabbedPane,JSplitPane.BOTTOM);

        // add tree + messages
        this.add(this.workflowSupportSplitPane, BorderLayout.CENTER);

		ActionListener optionsActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					WorkflowNavigator.this.doPreferences();
				}
		};

		// The button bar exists only outside dockable mode. Options stays disabled until the
		// loader thread finishes and enables it. In dockable mode the optionsButton field keeps
		// its initial button, which is never displayed.
		if (!this.dockableIfdPanel) {
	        JButtonPanel buttonPanel = new JButtonPanel(this.getRootPane());
			this.optionsButton = buttonPanel.addButton(optionsActionListener, "Options", 'O', null);
			this.optionsButton.setEnabled(false);
	        buttonPanel.addCloseButton(windowListener);
	        this.add(buttonPanel,BorderLayout.SOUTH);
		}

		// Loading waits one second after the panel is set up; the listener stops the timer and
		// performs the first load.
		this.initializationTimer = new Timer(1000, this.initializationTimerActionListener);  //wait one second before loading
		this.initializationTimer.start();
		
        this.setVisible(true);       
	}

	public void searchConfigFile() {
	}

	public void showObjectMessages(WorkflowNavigatorTreeNode treeObject) {
		// A null node is ignored. Otherwise a modal dialog titled "type: id" lists the node's
		// messages.
		if (treeObject == null) {
			return;
		}
		FewsInfoDialog dlg = new FewsInfoDialog(WindowUtils.getParentFrame(this), treeObject.getType() + ": " + treeObject.getId(), true);
		dlg.setTextFont(new Font("Helvetica", Font.PLAIN, 10));
		dlg.setInfoLabel(true, "info");
		dlg.setInfoText(treeObject.getMessages());
		dlg.showStandardDialog();
	}

	public void displaySearchResult(WorkflowNavigatorSearchResult searchResult) {
		// A null result clears the Find panel but leaves the tabs as they are.
		if (searchResult == null) {
			this.findPanel.clear();
			return;
		}
		this.findPanel.load(searchResult);
		
		// A count below 2 means only Messages is present, so the Find tab is added once and then
		// reused.
		if ( this.tabbedPane.getTabCount() < 2 ) {
			this.tabbedPane.add(this.findPanel, "Find");
		} 
		this.tabbedPane.setSelectedIndex(1);
	}

	/**
	 * Each file is opened with the system's associated application; the map's viewer types are
	 * ignored here. Files without a File object, or whose open fails, are collected and shown
	 * together in one plain-text viewer. An empty map does nothing.
	 */
	public void openConfigFiles(HashMap<ConfigFile, CustomViewerType> fileMap) {
		Desktop desktop = Desktop.getDesktop();
        ConfigFile[] configFiles = fileMap.keySet().toArray(new ConfigFile[fileMap.size()]);
		ArrayList<ConfigFile> notLaunchedConfigFiles = new ArrayList<ConfigFile>();
		for (int i=0,n=configFiles.length; i<n; i++) {
			ConfigFile configFile = configFiles[i];
			File file = configFile.getFile();
			if (file == null) {
				notLaunchedConfigFiles.add(configFile);
				continue;
			}
			try {
				desktop.open(file);
			} catch (IOException e) {
				notLaunchedConfigFiles.add(configFile);
				log.error(e.getMessage(), e);
			}
		}
		if (notLaunchedConfigFiles.size() > 0) {
			//if associated editor cannot launch (not found), show the remaining config files in custom viewer as plain text
			this.showInCustomViewer(notLaunchedConfigFiles, CustomViewerType.TEXT);
		}
    }

	/**
	 * Files mapped to NONE that have a File go to the desktop application, and a failure there is
	 * only logged, with no fallback. Every other file gets its own modal custom viewer of the
	 * mapped type, so viewers appear one after another.
	 */
	public void openConfigFilesWithCustomViewer(HashMap<ConfigFile, CustomViewerType> fileMap) {
		Desktop desktop = Desktop.getDesktop();
        ConfigFile[] files = fileMap.keySet().toArray(new ConfigFile[fileMap.size()]);
		for (int i=0,n=files.length; i<n; i++) {
			ConfigFile configFile = files[i];
			CustomViewerType customViewerType = fileMap.get(configFile);
			File file = configFile.getFile();
			if (customViewerType == CustomViewerType.NONE && file != null) {
				try {
					desktop.open(file);
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
				continue;
			}
			ArrayList<ConfigFile> fileList = new ArrayList<ConfigFile>(1);
			fileList.add(configFile);
			this.showInCustomViewer(fileList, customViewerType);
		}
    }

	/**
	 * Called from the options dialog. It refreshes the configuration, reruns the rating curve
	 * import and rechecks the explorer config before reloading the tree.
	 */
	private void reloadConfiguration(WorkflowsType wType) {
		if (this.loadingTree) {
			return;
		}
		this.loadingTree = true;
		this.optionsButton.setEnabled(false);
		Cursor cursor = this.getCursor();
		this.setCursor(Cursors.ARROW_WAIT);

		this.tabbedPane.setSelectedIndex(0);
		this.findPanel.clear();
		this.rebuildCompletely = false;
		// Switching between visible and all changes the set of workflows, so it forces a full
		// rebuild whatever the config files say.
		if (this.workflowsType != wType) {
			this.rebuildCompletely = true;
			this.workflowsType = wType;
		}

		try {
			this.environment.getDataStore().getConfig().refresh(null);
			this.environment.getDataStore().getRegionConfigRatingCurveImport().run();
			this.environment.checkExplorerConfig();

			this.dataStore = this.environment.getDataStore();
			this.regionConfig = this.dataStore.getConfig().getDefaultRegionConfig();
			this.workflowDesciptors = this.getWorkflowDescriptors(this.workflowsType);

			// isRebuildCompletely is always called so that its cached file counts are refreshed;
			// it can only raise the flag, not clear a rebuild forced by a type change.
			if (this.isRebuildCompletely()) {
				this.rebuildCompletely = true;
			}

		} catch (DataStoreException e1) {
			this.setCursor(cursor);
			this.optionsButton.setEnabled(true);
			this.loadingTree = false;
			throw new RuntimeException(e1);
		}

		this.setCursor(cursor);
		// When checkRootConfig reports an update, the user is asked to restart, and the tree is
		// still reloaded afterwards.
		boolean updated = this.environment.checkRootConfig();
		if (updated) {
			this.environment.askUserToRestart();
		}

		this.loadWorkflowTree();
		this.loadingTree = false;
	}

	/**
	 * Explorer auto refresh listener
	 */
	private void rebuildWorkflowTreeAfterExplorerReload(boolean rebuildAlways) {
		// Also used by setSegment with rebuildAlways true. Callers set and clear loadingTree
		// around this call.
		this.optionsButton.setEnabled(false);
		this.tabbedPane.setSelectedIndex(0);
		this.findPanel.clear();

		this.dataStore = this.environment.getDataStore();
		this.regionConfig = this.dataStore.getConfig().getDefaultRegionConfig();
		this.workflowDesciptors = this.getWorkflowDescriptors(this.workflowsType);

		// Called even when rebuildAlways is true, so that the cached counts stay current for the
		// next comparison.
		this.rebuildCompletely = this.isRebuildCompletely();
		if (rebuildAlways) {
			this.rebuildCompletely = true;
		}
		
		this.loadWorkflowTree();
	}

	/**
	 * Compares the workflow descriptors file, which counts as changed when it is null or outdated,
	 * and the counts of five kinds of active config files with the values cached by the previous
	 * call, then caches the current ones. For example, 3 cached workflow files and 4 now returns
	 * true and caches 4, so an immediate second call returns false.
	 */
	private boolean isRebuildCompletely() {
		boolean rebuild = false;
		
		if (this.workflowDescriptorsConfigFile == null || this.workflowDescriptorsConfigFile.isOutdated()) {
			rebuild = true;
		}

		ActiveConfigFiles activeConfigFiles = this.dataStore.getConfig().getDefaultConfigFiles();
		int numWrkConfigFiles = activeConfigFiles.getActiveWorkflowFiles().size();
		int numModConfigFiles = activeConfigFiles.getActiveModuleConfigFiles().size();
		int numMapConfigFiles = activeConfigFiles.getActiveIdMapFiles().size();
		int numUnitConfigFiles = activeConfigFiles.getActiveUnitConversionsFiles().size();
		int numFlagConfigFiles = activeConfigFiles.getActiveFlagConversionsFiles().size();

		if (this.numActiveWorkflowFiles != numWrkConfigFiles) {
			rebuild = true;
		}
		if (this.numActiveModuleConfigFiles != numModConfigFiles) {
			rebuild = true;
		}
		if (this.numActiveIdMapFiles != numMapConfigFiles) {
			rebuild = true;
		}
		if (this.numActiveUnitConversionsFiles != numUnitConfigFiles) {
			rebuild = true;
		}
		if (this.numActiveFlagConversionsFiles != numFlagConfigFiles) {
			rebuild = true;
		}
		// Caches the current descriptors file so that the next isOutdated check refers to it.
		this.workflowDescriptorsConfigFile = this.dataStore.getConfig().getDefaultConfigFiles().getActiveRegionConfigFiles().get(RegionConfigType.WORKFLOW_DESCRIPTORS);
		this.numActiveWorkflowFiles = numWrkConfigFiles;
		this.numActiveModuleConfigFiles = numModConfigFiles;
		this.numActiveIdMapFiles = numMapConfigFiles;
		this.numActiveUnitConversionsFiles = numUnitConfigFiles;
		this.numActiveFlagConversionsFiles = numFlagConfigFiles;

		return rebuild;
	}

	
	public void showFilteredTimeSeries(TimeSeriesSets timeSeriesSets) {
		// No filter dialog is shown when there is at most one location and at most one module
		// instance. For example, 2 locations and 1 module instance open the selection dialog
		// first.
		if (timeSeriesSets.getLocations().size() <=1 && timeSeriesSets.getModuleInstanceDescriptors().size() <=1) {
			this.showTimeSeriesInTimeSeriesDialog(timeSeriesSets, false);
		} else {
			this.showTimeSeriesInTimeSeriesDialog(timeSeriesSets, true);
		}
	}
	
	public void showTimeSeries(TimeSeriesSets timeSeriesSets) {
		this.showTimeSeriesInTimeSeriesDialog(timeSeriesSets, false);
	}

	public void showRatingCurves(Locations locations) {
		// The local datum name is fixed, and the global one comes from the environment.
		if (locations == null) {
			JOptionPane.showMessageDialog(this, "No locations selected !", this.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		RatingCurveChartFrame chartFrame = new RatingCurveChartFrame(this.environment, locations, this.displayOptions, "LocalDatum", this.getGlobalDatumName());
		chartFrame.setVisible(true);
	}

	private void showTimeSeriesInTimeSeriesDialog(TimeSeriesSets timeSeriesSets, boolean filter) {

		// Cleared first so that a missing or cancelled request leaves no stale selection.
		this.selectedSets = null;
		if (timeSeriesSets == null) {
			JOptionPane.showMessageDialog(this, "No timeseries selected, or the selected timeseries do not contain any scalar or longitudinal profile series.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		TimeSeriesSets selectedSets = null;
		if (filter) {
			selectedSets = this.getUserSelectedSubSets(timeSeriesSets);
			// A cancelled or incomplete user selection shows nothing.
			if (selectedSets == null) {
				return;
			}
		} else {
			selectedSets = timeSeriesSets;
		}
	
		this.selectedSets = selectedSets;
		String timeSeriesDialogTitle = this.composeTimeSeriesDialogTitle();

		// A live window is reused: its selection and title are replaced and it is brought to the
		// front.
		if (this.timeSeriesDialog != null && this.timeSeriesDialog.isAlive()) {
			TimeSeriesDialog timeSeriesPanel = (TimeSeriesDialog)this.timeSeriesDialog.getPluginPanel();
			timeSeriesPanel.setSelection(selectedSets, null, null, null);
			
			this.timeSeriesDialog.setTitle(timeSeriesDialogTitle);
			this.timeSeriesDialog.toFront();
			timeSeriesPanel.showSelectedTimeSeriesSets();
		} else {
			// A new window gets its selection before run, so the chart opens with these sets.
			TimeSeriesDialog timeSeriesPanel = new TimeSeriesDialog("Workflow navigator");
	        timeSeriesPanel.markAsNonDockableDialog(); //flag as undockable in explorer
	
			this.timeSeriesDialog = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), timeSeriesPanel);
	        this.timeSeriesDialog.setTitle(timeSeriesDialogTitle);
			timeSeriesPanel.setSelection(selectedSets, null, null, null);
	        timeSeriesDialog.run(this.environment, "chart");
		}
	}
	
	/**
	 * Iterates the current regionConfig, so callers refresh regionConfig first. Missing
	 * descriptors give an empty array, and descriptor order is kept.
	 */
	private WorkflowDescriptor[] getWorkflowDescriptors(WorkflowsType wType) {
		ArrayList tdArray = new ArrayList();

		WorkflowDescriptors descriptors = this.regionConfig.getWorkflowDescriptors();
		if (descriptors != null) {
			Iterator i = descriptors.iterator();
			while (i.hasNext()) {
				WorkflowDescriptor wDesc = (WorkflowDescriptor) i.next();
				if (wDesc.isVisible() || wType == WorkflowsType.all) {
					tdArray.add(wDesc);
				}
			}
		}

        return (WorkflowDescriptor[])tdArray.toArray(new WorkflowDescriptor[tdArray.size()]);
	}

	/**
	 * One workflow per filtered descriptor, in the same order. A build failure is logged and
	 * replaced with a plain Workflow made from the descriptor, so the tree still lists it;
	 * createWorkflowFromDescriptor does the same for a single descriptor.
	 */
	private List<Workflow> createWorkflows() {
		List<Workflow> workflows = new ArrayList<Workflow>();
		for (int i=0, n=this.workflowDesciptors.length; i<n; i++ ) {

			Workflow workflow = null;
			try {
				workflow = WorkflowBuilder.createWorkflow(this.dataStore, this.taskRunDescriptor, this.workflowDesciptors[i]);
			} catch (WorkflowException e) {
				log.error(e.getMessage(), e);
			}
			
			if (workflow == null) {
				workflow = new Workflow(this.workflowDesciptors[i], this.workflowDesciptors[i].getWorkflowFile(), true, EnsembleSelection.NONE, false, null);
			}
			
			workflows.add(workflow);
		}
		return workflows;
	}

	private List<Workflow> createWorkflows(SegmentNode segmentNode) {
		// A segment without a workflow descriptor gives an empty list, so the docked tree is
		// emptied.
		List<Workflow> workflows =  new ArrayList<Workflow>(0);
		
		WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
		if (workflowDescriptor == null) {
			return workflows;
		}
		
		Workflow workflow = this.createWorkflowFromDescriptor(workflowDescriptor);
		workflows.add(workflow);
		
		return workflows;
	}
	
	private Workflow createWorkflowFromDescriptor(WorkflowDescriptor workflowDescriptor) {
		Workflow workflow = null;
		try {
			workflow = WorkflowBuilder.createWorkflow(this.dataStore, this.taskRunDescriptor, workflowDescriptor);
		} catch (WorkflowException e) {
			log.error(e.getMessage(), e);
		}
		
		if (workflow == null) {
			workflow = new Workflow(workflowDescriptor, workflowDescriptor.getWorkflowFile(), true, EnsembleSelection.NONE, false, null);
		}
		return workflow;
	}
	
	/**
	 * Each call starts a new thread and returns at once. The thread reads dockableIfdPanel,
	 * segmentNode, rebuildCompletely and the descriptors when it runs, not when it is started.
	 */
	private void loadWorkflowTree() {
		Runnable runnable = new Runnable() {
			public void run() {
				if (!WorkflowNavigator.this.alive) {
					return;
				}
				Cursor defaultCursor = Cursor.getDefaultCursor();
				WorkflowNavigator.this.setCursor(Cursors.ARROW_WAIT);
				
				List<Workflow> workflows = null;
				if (!WorkflowNavigator.this.dockableIfdPanel) {
					workflows = WorkflowNavigator.this.createWorkflows();
				} else {
					if (WorkflowNavigator.this.segmentNode != null) {
						workflows = WorkflowNavigator.this.createWorkflows(WorkflowNavigator.this.segmentNode);
					} else {
						workflows = new ArrayList<Workflow>(0);
					}
				}
				
				// The tree panel receives the full or per-segment workflow list together with the
				// rebuild flag.
				WorkflowNavigator.this.workflowPanel.load(WorkflowNavigator.this.rebuildCompletely, workflows, WorkflowNavigator.this.dataStore, WorkflowNavigator.this.taskRunDescriptor);
	
				WorkflowNavigator.this.setCursor(defaultCursor);
				// Re-enables Options only after the load completes; it was disabled when the
				// reload began.
				WorkflowNavigator.this.optionsButton.setEnabled(true);
			}
		}; 
		Thread thread = new Thread(runnable ,"LoadingWorkflowTree");
		
		thread.start();
	}
	
	public String getTitle() {
		return this.title;
	}

	public ImageIcon getImageIcon() {
		return new ImageIcon(WorkflowNavigator.class.getResource("icons/workflow_navigator.png"));
	}

	/**
	 * Only makes the panel visible again; it does not raise any window.
	 */
	public void toFront() {
		this.setVisible(true);
	}

	public boolean isAlive() {
		return this.alive;
	}

	public void closeWorkflowNavigator() {
		this.dispose();
	}
	
	public void dispose() {
		// Assumes run has completed, because the timer and the data store are set there. Stopping
		// the timer prevents the delayed first load if the navigator is closed within the first
		// second.
		this.alive = false;
		this.initializationTimer.stop();
		this.loggingPanel.dispose();
		this.dataStore.getConfig().removeChangeListener(this.configFilesChangedListener);
		if (WorkflowNavigator.workflowNavigatorLogAppender != null) {
			// Detaches the logging panel so that the shared appender no longer writes into a
			// disposed panel.
			WorkflowNavigator.workflowNavigatorLogAppender.setTarget(null);
		}
	}
	
	public void setSegment(SegmentNode node) {
		// A new segment is ignored while a load is starting. Otherwise it forces a full rebuild
		// for that segment.
		if (this.loadingTree) {
			return;
		}
		this.loadingTree = true;
		this.segmentNode = node;
		this.rebuildWorkflowTreeAfterExplorerReload(true);
		this.loadingTree = false;
	}

	/**
	 * Looks up the named appender on this package's logger. If it is absent, an error is logged
	 * and the first root appender, or null, is returned, which run then reports to the user. A
	 * named appender of another type also gives null.
	 */
	private Appender createLogAppender() {
		String appenderName = "workflowNavigatorLogPanel";
		Appender appender = Logger.getLogger("nl.ixvodex.fews.gui.plugin.workflownavigator").getAppender(appenderName);
		if (appender == null) {
			log.error("No LogAppender found with name " + appenderName); // no detailed log in logging panel can be done.
			Enumeration enumeration = Logger.getRootLogger().getAllAppenders();
			return enumeration.hasMoreElements() ? (Appender)enumeration.nextElement() : null;
		}
		if (appender instanceof WorkflowNavigatorLogAppender) {
			return appender;
		}
		log.warn("Appender with name " + appenderName + " should be of type " + WorkflowNavigatorLoggingPanel.class.getName());
		return null;
	}

	/**
	 * Clears the shared buffer and has the appender copy messages into it, so a caller can collect
	 * the logging of one operation with getLoggingFromStringBuffer. Both do nothing when there is
	 * no plugin appender, and the getter then returns "".
	 */
	public static void startLoggingToStringBuffer() {
		if (WorkflowNavigator.workflowNavigatorLogAppender == null) {
			return;
		}
		WorkflowNavigator.logBuffer.setLength(0);
		WorkflowNavigator.workflowNavigatorLogAppender.setStringBufferTarget(WorkflowNavigator.logBuffer);
	}

	public static String getLoggingFromStringBuffer() {
		if (WorkflowNavigator.workflowNavigatorLogAppender == null) {
			return "";
		}
		return WorkflowNavigator.workflowNavigatorLogAppender.flushStringBufferTarget();
	}

	/**
	 * Returns null when the top window is not a JFrame or when the dialog yields no locations or
	 * no module instances. The result is restricted first by module instances and then by
	 * locations, leaving only the sets that match both.
	 */
	private TimeSeriesSets getUserSelectedSubSets(TimeSeriesSets timeSeriesSets) {
		Window topWindow = WindowUtils.findTopWindow();
		if (!(topWindow instanceof JFrame )) {
			return null;
		}
		TimeSeriesSelectionDialog selectionDialog = new TimeSeriesSelectionDialog((JFrame)topWindow, "select", timeSeriesSets, false, true, false);
		selectionDialog.setVisible(true);
		Locations locations = selectionDialog.getSelectedLocations();
		ModuleInstanceDescriptors moduleInstanceList = selectionDialog.getModuleInstanceSelection();

		if (locations != null && moduleInstanceList != null) {
			TimeSeriesSets selectedSets = timeSeriesSets.extractSubSets(moduleInstanceList);
			selectedSets = selectedSets.extractSubSets(locations);
			return selectedSets;
		}
		return null;
	}

	/**
	 * The list must be non-empty because of get(0). The modal dialog blocks until it is closed.
	 */
	private void showInCustomViewer(ArrayList<ConfigFile> configFiles, CustomViewerType customViewerType) {
		CustomViewPanel customViewPanel = new CustomViewPanel();
		if (configFiles.size() > 1) {
			customViewPanel.setConfigFiles(configFiles);
		} else {
			customViewPanel.setConfigFile(configFiles.get(0));
		}
		customViewPanel.setCustomViewerType(customViewerType);
		customViewPanel.run();

		JDialog dlg = new JDialog(WindowUtils.getParentFrame(this), Dialog.ModalityType.APPLICATION_MODAL);
		dlg.setTitle(customViewPanel.getTitle());
		dlg.add(customViewPanel);
		dlg.pack();
		WindowUtils.centerToOwner(dlg);
		dlg.setVisible(true);
	}

	/**
	 * Returns null when reading the text fails, after logging the error.
	 */
	private String getFileText(ConfigFile configFile) {
		String text = null;
		try {
			text = configFile.getText();
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			text = null;
		}
		return text;
	}

	private void doPreferences() {
        Window topWindow = WindowUtils.findTopWindow();
        if (!(topWindow instanceof JFrame)) {
            return;
        }
		WorkflowNavigatorOptionsDialog dlg = new WorkflowNavigatorOptionsDialog((JFrame) topWindow, true, this.workflowsType);
		dlg.setVisible(true);

		// The tree is reloaded only when the chosen workflows type differs from the current one.
		WorkflowsType type = dlg.getWorkflowsType();
		if (this.workflowsType == type) {
			return;
		}
		this.reloadConfiguration(type);
	}

	/**
	 * For example, segment S with tree selection "A" gives "Workflow Navigator Timeseries:
	 * segment S;    A". The segment part is left out when there is no segment node.
	 */
	private String composeTimeSeriesDialogTitle() {
		StringBuffer buffer = new StringBuffer("Workflow Navigator Timeseries:   ");
		
		if (this.segmentNode != null && this.segmentNode.getNode() != null) {
			buffer.append("segment ");
			buffer.append(this.segmentNode.getNode().getName());
			buffer.append(";    ");
		}
		buffer.append(this.workflowPanel.getSelectedObjectNames());
		return buffer.toString();
	}

	private String getGlobalDatumName() {
		String datumName = this.environment.getGlobalDatum();
		// An empty global datum name falls back to "GlobalDatum".
		if (datumName.length() < 1) {
			datumName = "GlobalDatum";
		}
		return datumName;
	}
	
}
