/*
 * Builds and shows a tree of workflows from the region configuration's workflow descriptors, and
 * lets the user open time series, gridded series, rating curves and configuration files from it.
 * run(...) wires the environment, builds a split pane and starts a one-shot timer that triggers
 * the first loadWorkflowTree. Configuration changes, segment selections, task run selections and
 * preference changes all refresh the cached data store, region config and descriptors, decide
 * through isRebuildCompletely whether the tree must be fully rebuilt, and call loadWorkflowTree
 * again. The tree itself is built on a single background thread; a new load interrupts and joins
 * the previous one first. The loadingTree flag makes the triggers skip input while another trigger
 * is still starting a load. dispose() tears down the thread, timer, listeners, log appender and
 * every window this panel opened.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TaskRunSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesTableSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.LookupTableChartFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableSelection;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesInfoTablePanel;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigatorOptionsDialog.WorkflowsType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeSeriesSelectionDialog;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.ImageIconProvider;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;

/**
 * Acts as an explorer plugin and as a consumer of segment, task run and time series table
 * selections, and passes itself as the WorkflowNavigatorContext to the tree and search panels.
 */
public class WorkflowNavigator extends JPanel
    implements FewsExplorerPlugin, TitleProvider, ImageIconProvider, SegmentSelectionConsumer, TaskRunSelectionConsumer, TimeSeriesTableSelectionConsumer, WorkflowNavigatorContext
{
	public static final Messages MESSAGES = Messages.initLanguage(WorkflowNavigator.class.getPackage().getName(), "messages");
	public static final Icon invalidIcon = IconUtils.getIcon(WorkflowNavigator.class, "icons", "invalid.gif");
	public static final Icon reloadRequiredIcon = IconUtils.getIcon(WorkflowNavigator.class, "icons", "reload_required.gif");
	public static final Icon unsupportedIcon = IconUtils.getIcon(WorkflowNavigator.class, "icons", "unsupported.gif");

	private static final Logger log = LogManager.getLogger();
	
	/**
	 * Set to false only by dispose(); the loader runnable checks it first, so a load that starts
	 * after disposal does nothing.
	 */
	private boolean alive = true;
	/**
	 * Set around each call that starts a tree load. While it is set, the timer, config listener,
	 * reloadConfiguration, setSegment, setTaskRunSelection, setTimeSeriesTableSelection and the
	 * focus listener ignore their input. It is cleared as soon as loadWorkflowTree has started the
	 * loader thread, not when that thread finishes.
	 */
	private boolean loadingTree = false;
	private boolean displayPopups = true; // when false, the message is logged instead of shown in a pop-up

	/**
	 * Reused while isAlive() is true; otherwise a new frame is created on the next request.
	 */
	private FewsExplorerPluginFrame timeSeriesDialog = null;
	private FewsExplorerPluginFrame gridDisplay = null;
	/**
	 * Replaced in run(...) by a descriptor that always reports RUNNING and uses the system time as
	 * time0; it is handed to every tree load.
	 */
	private TaskRunDescriptor taskRunDescriptor = null;
	private TimeSeriesView timeSeriesView = null; // created on first use
	/**
	 * Separate cached view for reads limited to specific task runs, created lazily by
	 * getTimeSeriesViewForSpecificTaskRuns.
	 */
	private TimeSeriesView infosTimeSeriesView = null;

	/**
	 * The top side holds the workflow tree and the bottom side holds tabbedPane. A divider size of
	 * 0 keeps the bottom hidden until a tab is shown.
	 */
	private final JSplitPane workflowSupportSplitPane = new JSplitPane();
	private final JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Disabled while a reload is being set up and re-enabled by the loader after a successful
	 * load.
	 */
	private final JButton optionsButton = new JButton();
	
	private WorkflowNavigatorTreePanel workflowPanel;
	private WorkflowNavigatorSearchResultsPanel findPanel;
	private TimeSeriesInfoTablePanel timeSeriesInfoPanel;
	private String title;
	private SegmentNode segmentNode = null;
	private TaskRunSelection taskRunSelection = null;
	private Timer initializationTimer = null;
	private final List<Window> childWindows = new ArrayList<Window>();
	/**
	 * Timer callback for the first tree load after run(...).
	 */
	private final ActionListener initializationTimerActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Stopping the timer first makes this 1000 ms timer fire only once.
			initializationTimer.stop();
			if (loadingTree)
				return;
			loadingTree = true;
			loadWorkflowTree();
			loadingTree = false;
		}
	};

	/**
	 * Stays null until run(...), which lets setRunFromDebugMenu detect that it is called too late.
	 */
	private FewsEnvironment environment;	

	/**
	 * Any configuration change forces a full rebuild, regardless of what isRebuildCompletely
	 * reports.
	 */
	private void configFilesChangedListener(Config event)
	{
		if (loadingTree)
			return;
		loadingTree = true;
		// Adds the appender only if no appender with this name is registered.
		addWorkflowNavigatorLogAppender();
		rebuildWorkflowTreeAfterExplorerReload(true);
		loadingTree = false;
	}

	/**
	 * Moves focus to the tree panel, but only once it exists and no load is being started.
	 */
	private void gainedFocusListener(FocusEvent event)
	{
		if (workflowPanel == null)
			return;
		if (loadingTree)
			return;
		workflowPanel.requestFocusInWindow();
	}

	private DataStore dataStore = null;
	private RegionConfig regionConfig = null;
	private boolean dockableIfdPanel = false;
	private boolean runFromDebugMenu = false;
	/**
	 * Passed to workflowPanel.load. It starts as true, so the first load is a full rebuild.
	 */
	private boolean rebuildCompletely = true;
	private ConfigFile workflowDescriptorsConfigFile = null;
	/**
	 * These counts are the snapshot from the last isRebuildCompletely call. The initial -1 can
	 * never equal a list size, so the first comparison always asks for a rebuild.
	 */
	private int numActiveWorkflowFiles = -1;
	private int numActiveModuleConfigFiles = -1;
	private int numActiveIdMapFiles = -1;
	private int numActiveUnitConversionsFiles = -1;
	private int numActiveFlagConversionsFiles = -1;
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

	/**
	 * Only changed when dockableIfdPanel is true. When set, the tree shows every workflow instead
	 * of only the selected segment's or task run's workflow.
	 */
	private boolean allRegionWorkflows = false;
	private WorkflowsType workflowsType = WorkflowNavigatorOptionsDialog.WorkflowsType.visible;
	private WorkflowDescriptor[] workflowDesciptors = null;
	private ConfigFileSelection<WorkflowDescriptor> workflowFiles = null;
	/**
	 * At most one loader thread is kept; loadWorkflowTree interrupts and joins it before starting
	 * another.
	 */
	private Thread loadThread = null;
	/**
	 * Holds the value returned by the previous ThreadUtils.checkInterrupted call in
	 * createWorkflows and is fed back in on the next iteration.
	 */
	private long checkInterruptedTime = Long.MIN_VALUE;	
	
	/**
	 * Must be called before run(...); once an environment is set this throws
	 * IllegalStateException.
	 */
	public void setRunFromDebugMenu(boolean runFromDebugMenu)
	{
		if (environment != null)
			throw new IllegalStateException("Use before run(..) method");			
		this.runFromDebugMenu = runFromDebugMenu;
	}

	/**
	 * Sets up state and layout; the tree itself is loaded later by the timer. A null or empty
	 * title falls back to "Workflow Navigator".
	 */
	public void run(FewsEnvironment environment, String title) throws Exception
	{
		if (environment == null)
			throw new IllegalArgumentException("environment == null");

		if (title == null || title.isEmpty())
			this.title = "Workflow Navigator";
		else
			this.title = title;

		WorkflowNavigatorLogAppender.applyDefaultTimeZone();
		addWorkflowNavigatorLogAppender();
		this.environment = environment;	
		dataStore = environment.getDataStore();
		regionConfig = environment.getRegionConfig();
		// The first descriptor list is always the visible-only one, matching the initial
		// workflowsType.
		workflowDesciptors = getWorkflowDescriptors(WorkflowsType.visible);
		workflowFiles = dataStore.getConfig().getWorkflowFiles().getDefaults();
		displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);

		// Docked mode applies only when the panel is not inside a plugin frame and a segment
		// selection plugin is running or configured. When started from the debug menu, docked mode
		// stays false.
		if (!runFromDebugMenu)
		{
			boolean ifdPlugin = !(WindowUtils.getParentFrame(this) instanceof FewsExplorerPluginFrame);
			boolean segmentSelectionConfigured = isSegmentSelectionConfigured();
			dockableIfdPanel =  ifdPlugin && segmentSelectionConfigured;
		}

		timeSeriesInfoPanel = new TimeSeriesInfoTablePanel(environment, "WFN");
		timeSeriesInfoPanel.setFooterVisible(false);		
		// Registered with this panel as owner so that dispose() can remove it through
		// dataStore.removeListeners(this).
		dataStore.getConfig().addChangeListener(this, event -> configFilesChangedListener((Config)event));

		taskRunDescriptor = new TaskRunDescriptor("dummy") 
		{
			public TaskRunStatus getStatus()
			{
				return TaskRunStatus.RUNNING;
			}

			public TaskRunStatus getStatus(int index)
			{
				return TaskRunStatus.RUNNING;
			}

			public long getTime0()
			{
				return environment.getSystemTime();
			}
		};

		// In docked mode the current segment selection seeds segmentNode, so the first load shows
		// that segment's workflow.
		if (dockableIfdPanel)
		{
			SegmentSelection segmentSelection = environment.getSegmentSelection();
			if (segmentSelection != null)
			{
				SegmentNode selectedSegment = segmentSelection.getSelectedSegment();
				if (selectedSegment != null)
					segmentNode = selectedSegment;
			}			
		}

		setLayout(new BorderLayout());
		Dimension dims = Toolkit.getDefaultToolkit().getScreenSize();
		// 80% of the screen in each direction; on 1920x1080 this gives 1536x864.
		// isPreferredSizeSet returning true keeps this size in effect.
		setPreferredSize(new Dimension((int) (dims.getWidth() * 0.80), (int) (dims.getHeight() * 0.8)));

		workflowSupportSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// The divider at 95% and divider size 0 keep the empty bottom tab pane out of view until a
		// tab is shown.
		workflowSupportSplitPane.setDividerLocation(0.95);
		workflowSupportSplitPane.setBorder(null);
		workflowSupportSplitPane.setOneTouchExpandable(true);
		workflowSupportSplitPane.setDividerSize(0); 

		workflowPanel = new WorkflowNavigatorTreePanel(this, isGridDisplayConfigured());

		workflowSupportSplitPane.add(workflowPanel, JSplitPane.TOP);
		findPanel = new WorkflowNavigatorSearchResultsPanel(this);
		// Docked mode expands workflows in both the tree and the search results, and stops the
		// tree from logging loading messages.
		if (dockableIfdPanel)
		{
			workflowPanel.setLogLoadingMessages(false);
			workflowPanel.setExpandWorkflows(true);
			findPanel.setExpandWorkflows(true);
		}		
		tabbedPane.setVisible(false);
		workflowSupportSplitPane.add(tabbedPane, JSplitPane.BOTTOM);
		add(workflowSupportSplitPane, BorderLayout.CENTER);

		addFocusListener(new FocusGainedAdapter((FocusEvent e) -> gainedFocusListener(e)));
		// The first load is deferred: the timer fires once after one second on the event thread,
		// which then starts the loader thread.
		initializationTimer = new Timer(1000, initializationTimerActionListener);
		initializationTimer.start();
		setVisible(true);
	}

	/**
	 * Shows the node's messages in an info dialog titled "type: id". Blank or whitespace-only
	 * messages are trimmed to null and replaced by the localized "no message" text.
	 */
	public void showObjectMessages(WorkflowNavigatorTreeNode wfnTreeNode)
	{
		if (wfnTreeNode == null)
			return;

		FewsInfoDialog infoDialog = new FewsInfoDialog(WindowUtils.getParentFrame(this), wfnTreeNode.getType() + ": " + wfnTreeNode.getId(), true);
		infoDialog.setTextFont(SwingUtils.getScaledFont(new Font("Helvetica", Font.PLAIN, 10)));
		String tr = TextUtils.trimToNull(wfnTreeNode.getMessages());
		String infoText = tr != null ? tr : MESSAGES.getString("WFN.Messages.NoMessage");
		infoDialog.setInfoText(infoText);
		infoDialog.showStandardDialog();
	}

	/**
	 * Removes the single bottom tab and collapses the divider again; does nothing when no tab is
	 * shown.
	 */
	public void hideInfo()
	{
		if (tabbedPane.getTabCount() < 1)
			return;

		tabbedPane.setVisible(false);
		tabbedPane.remove(0);
		workflowSupportSplitPane.setDividerSize(0);
	}


	/**
	 * Puts the search results panel in the single bottom tab. A null result clears the panel and
	 * returns early, so the pane stays as visible or hidden as it already was.
	 */
	public void displaySearchResult(WorkflowNavigatorSearchResult result)
	{
		ensureTabbedPaneTab(findPanel.getClass(), findPanel, MESSAGES.getString("WFN.Tab.Find"));
		// Index 0 is valid because ensureTabbedPaneTab keeps exactly one tab.
		tabbedPane.setSelectedIndex(0); // findPanel

		if (result == null)
		{
			findPanel.clear();
			return;
		}
		
		tabbedPane.setVisible(true);	
		workflowSupportSplitPane.setDividerSize(8);
		workflowSupportSplitPane.setDividerLocation(0.5);
		findPanel.load(result);
	}


	/**
	 * Shows statistics for the time series selected in a table in the bottom tab.
	 * TimeSeriesTableSelection.NONE clears the panel without making the pane visible.
	 */
	private void displayTimeSeriesInfo(TimeSeriesTableSelection timeSeriesTableSelection)
	{
		ensureTabbedPaneTab(timeSeriesInfoPanel.getClass(), timeSeriesInfoPanel, MESSAGES.getString("WFN.Tab.TimeSeriesInfo"));
		tabbedPane.setSelectedIndex(0); // timeSeriesInfoPanel
		if (timeSeriesTableSelection == TimeSeriesTableSelection.NONE)
		{
			timeSeriesInfoPanel.setTimeSeriesInfos(TimeSeriesInfos.NONE, TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS, true);
			return;
		}
		tabbedPane.setVisible(true);
		workflowSupportSplitPane.setDividerSize(8);
		workflowSupportSplitPane.setDividerLocation(0.5);
		try {
			TimeSeriesView timeSeriesView = getTimeSeriesView();
			// The statistics requested by the panel apply only to this read. They are reset to
			// DEFAULT afterwards because the same cached view also serves showGriddedSeries.
			timeSeriesView.setCalculatedStatistics(timeSeriesInfoPanel.getCalculatedStatistics());
			TimeSeriesInfos timeSeriesInfos = timeSeriesView.readInfos(FewsTimeSeriesHeaders.getHeaders(timeSeriesTableSelection.getTimeSeriesArrays()));
			timeSeriesView.setCalculatedStatistics(TimeSeriesInfoStatistics.DEFAULT);
			timeSeriesInfoPanel.setTimeSeriesInfos(timeSeriesInfos, TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS, true);
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Keeps exactly one tab, replacing it only when its exact class differs. Example: with the
	 * search tab shown, a request for the time series info panel removes the search tab and adds
	 * the info panel. A second request for the same class leaves the tab untouched.
	 */
	private void ensureTabbedPaneTab(Class tabClass, Component tab, String tabTitle)
	{
		if (tabbedPane.getTabCount() < 1)
			tabbedPane.add(tab, tabTitle);
		else
		{
			if (!tabbedPane.getComponentAt(0).getClass().equals(tabClass)) // only the first tab is compared
			{
				tabbedPane.remove(0);
				tabbedPane.add(tab, tabTitle);
			}
		}
	}

	/**
	 * Opens each file with the desktop's default application and ignores the map's viewer types.
	 * Files without a local File, or whose open fails, are collected and shown together in one
	 * text viewer dialog.
	 */
	public void openConfigFiles(HashMap<ConfigFile, WorkflowNavigatorContext.CustomViewerType> map)
	{
		Desktop desktop = Desktop.getDesktop();
		ConfigFile[] removedKeys = map.keySet().toArray(new ConfigFile[map.size()]);
		ArrayList<ConfigFile> configFiles = new ArrayList<ConfigFile>();
		for (ConfigFile wfnConfigFile : removedKeys)
		{
			File file = wfnConfigFile.getFile();
			if (file == null)
				configFiles.add(wfnConfigFile); // shown in the text viewer instead
			else 
			{
				try 
				{
					desktop.open(file);
				}
				catch (IOException e)
				{
					configFiles.add(wfnConfigFile); // shown in the text viewer instead
					log.error(e.getMessage(), e);
				}
			}
		}
		if (!configFiles.isEmpty())
			showInCustomViewer(configFiles, WorkflowNavigatorContext.CustomViewerType.TEXT);
	}

	/**
	 * Handles each file on its own. Type NONE with a local File goes to the desktop application.
	 * Any other case, including NONE without a File, opens one custom viewer dialog per file with
	 * that file's type.
	 */
	public void openConfigFilesWithCustomViewer(HashMap<ConfigFile, WorkflowNavigatorContext.CustomViewerType> map)
	{
		Desktop desktop = Desktop.getDesktop();
		ConfigFile[] configfiles = map.keySet().toArray(new ConfigFile[map.size()]);
		for (ConfigFile wfnConfigFile : configfiles)
		{
			CustomViewerType viewerType = map.get(wfnConfigFile);
			File file = wfnConfigFile.getFile();
			if (viewerType == WorkflowNavigatorContext.CustomViewerType.NONE && file != null)
			{
				try
				{
					desktop.open(file);
				}
				catch (IOException e)
				{
					log.error(e.getMessage(), e);
				}
			}
			else 
			{
				ArrayList<ConfigFile> configFiles = new ArrayList<ConfigFile>(1);
				configFiles.add(wfnConfigFile);
				showInCustomViewer(configFiles, viewerType);
			}
		}
	}

	/**
	 * Applies new option values. A full rebuild is requested when the workflow type changes, when
	 * the all-region flag changes in docked mode, or when isRebuildCompletely detects
	 * configuration changes. Only an explorer environment is supported.
	 */
	private void reloadConfiguration(WorkflowsType workflowsType, boolean allRegionWorkflows)
	{
		if (!(environment instanceof FewsExplorerEnvironment))
		{
			log.error("environment NOT instanceof FewsExplorerEnvironment, cannot reload configuration");
			return;
		}		
		FewsExplorerEnvironment fewsExplorerEnvironment = (FewsExplorerEnvironment)environment;
		if (loadingTree)
			return;

		loadingTree = true;
		this.optionsButton.setEnabled(false);
		java.awt.Cursor oldWFNCursor = this.getCursor();
		this.setCursor(Cursors.ARROW_WAIT);

		findPanel.clear();
		rebuildCompletely = false;
		// Outside docked mode an allRegionWorkflows change is neither stored nor counted as a
		// reason to rebuild.
		if (this.workflowsType != workflowsType)
		{
			rebuildCompletely = true;
			this.workflowsType = workflowsType;
		}
		if (this.dockableIfdPanel && this.allRegionWorkflows != allRegionWorkflows)
		{
			rebuildCompletely = true;
			this.allRegionWorkflows = allRegionWorkflows;
		}
		
		this.dataStore = environment.getDataStore();
		this.regionConfig = environment.getRegionConfig();
		this.workflowDesciptors = getWorkflowDescriptors(this.workflowsType);

		// isRebuildCompletely is evaluated on every reload, not only when the earlier checks found
		// nothing, because it also refreshes the stored file counts.
		if (isRebuildCompletely())
			rebuildCompletely = true;

		// The waiting cursor is restored before the load starts; the loader sets its own waiting
		// cursor on the background thread.
		this.setCursor(oldWFNCursor);			
		loadWorkflowTree();
		loadingTree = false;
	}

	/**
	 * Refreshes cached state after an explorer-side change. It takes the region config and
	 * workflow files from the data store's default configuration rather than from
	 * environment.getRegionConfig().
	 */
	private void rebuildWorkflowTreeAfterExplorerReload(boolean force)
	{
		this.optionsButton.setEnabled(false);
		findPanel.clear();

		this.dataStore = environment.getDataStore();

		this.regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		this.workflowFiles = dataStore.getConfig().getWorkflowFiles().getDefaults();
		this.workflowDesciptors = getWorkflowDescriptors(this.workflowsType);
		// Called even when force is true so that the file-count snapshot is updated.
		this.rebuildCompletely = isRebuildCompletely();
		if (force)
			rebuildCompletely = true;
		
		loadWorkflowTree();
	}

	/**
	 * Reports whether the tree needs a full rebuild and updates the snapshot it compares against,
	 * so it has a side effect. A rebuild is needed if there is no stored workflow-descriptors
	 * file, if that file is outdated, or if any of the five active-file counts changed. Example: 3
	 * active workflow files stored and 4 found returns true and stores 4; a second call right
	 * after returns false unless the new descriptors file is outdated.
	 */
	private boolean isRebuildCompletely()
	{
		boolean isRebuild = false;
		if (this.workflowDescriptorsConfigFile == null || this.workflowDescriptorsConfigFile.isOutdated())
			isRebuild = true;

		ActiveConfigFiles activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
		int currentActiveWorkflows = activeConfigFiles.getActiveWorkflowFiles().size();
		int currentActiveModuleConfig = activeConfigFiles.getActiveModuleConfigFiles().size();
		int currentActiveIdMap = activeConfigFiles.getActiveIdMapFiles().size();
		int currentUnitConv = activeConfigFiles.getActiveUnitConversionsFiles().size();
		int currentFlagConv = activeConfigFiles.getActiveFlagConversionsFiles().size();

		if (numActiveWorkflowFiles != currentActiveWorkflows)
			isRebuild = true;
		if (numActiveModuleConfigFiles != currentActiveModuleConfig)
			isRebuild = true;
		if (numActiveIdMapFiles != currentActiveIdMap)
			isRebuild = true;
		if (numActiveUnitConversionsFiles != currentUnitConv)
			isRebuild = true;
		if (numActiveFlagConversionsFiles != currentFlagConv)
			isRebuild = true;

		// Remembers the workflow-descriptors file active now, so the next call checks whether this
		// file has become outdated.
		this.workflowDescriptorsConfigFile = dataStore.getConfig().getDefaultConfigFiles().getActiveRegionConfigFiles().get(RegionConfigType.WORKFLOW_DESCRIPTORS);
		numActiveWorkflowFiles = currentActiveWorkflows;
		numActiveModuleConfigFiles = currentActiveModuleConfig;
		numActiveIdMapFiles = currentActiveIdMap;
		numActiveUnitConversionsFiles = currentUnitConv;
		numActiveFlagConversionsFiles = currentFlagConv;
		
		return isRebuild;
	}

	/**
	 * Sends the sets to the launcher's time series consumers instead of this panel's own dialog.
	 * When more than one location or module instance is involved, the user first picks a subset,
	 * and a cancel ends the call.
	 */
	public void addTimeSeriesToTimeSeriesDialog(TimeSeriesSets selectedTimeSeriesSets, NavigatorTimeSeriesSelection timeSeriesSelection)
	{
		TimeSeriesSets childTimeSeriesSets;
		if (selectedTimeSeriesSets == null)
			return;
		if (selectedTimeSeriesSets.getLocations().size() > 1 || selectedTimeSeriesSets.getModuleInstanceDescriptors().size() > 1 ) 
		{
			childTimeSeriesSets = getUserSelectedSubSets(selectedTimeSeriesSets, timeSeriesSelection);
			if (childTimeSeriesSets == null)
				return;
		}
		else			
			childTimeSeriesSets = selectedTimeSeriesSets;
		childTimeSeriesSets = checkStartIsFilledIn(childTimeSeriesSets);
		FewsInstance.getLauncher().updateTimeSeriesSetsConsumers(childTimeSeriesSets);
		FewsInstance.getLauncher().requestFocusUnlockedTSD();
	}

	/**
	 * Asks the user for a subset only when more than one location or module instance is involved.
	 */
	public void showFilteredTimeSeries(TimeSeriesSets selectedTimeSeriesSets, NavigatorTimeSeriesSelection timeSeriesSelection)
	{
		if (selectedTimeSeriesSets.getLocations().size() > 1 || selectedTimeSeriesSets.getModuleInstanceDescriptors().size() > 1 ) 
			showTimeSeriesInTimeSeriesDialog(selectedTimeSeriesSets, timeSeriesSelection, true);
		else
			showTimeSeriesInTimeSeriesDialog(selectedTimeSeriesSets, timeSeriesSelection, false);
	}
	public void showTimeSeries(TimeSeriesSets selectedTimeSeriesSets)
	{
		showTimeSeriesInTimeSeriesDialog(selectedTimeSeriesSets, NavigatorTimeSeriesSelection.NONE, false);	
	}

	/**
	 * A null selection produces a warning, shown as a pop-up or logged depending on displayPopups.
	 * Each chart frame is tracked in childWindows until it closes.
	 */
	public void showRatingCurves(Locations locations)
	{
		if (locations == null)
		{
			if (displayPopups)
				JOptionPane.showMessageDialog(this, "No locations selected !", getTitle(), JOptionPane.WARNING_MESSAGE);
			else
				log.warn("No locations selected !");
			return;
		}

		LookupTableChartFrame lookupTableChartFrame = 
			new LookupTableChartFrame(environment, locations, displayOptions, "LocalDatum", getGlobalDatumName(), environment.isDisplayUnitsUsed(), true, false);
		lookupTableChartFrame.addWindowListener(new WindowClosedAdapter((WindowEvent event) -> childClosedListener(event)));
		childWindows.add(lookupTableChartFrame);
		lookupTableChartFrame.setVisible(true);
	}
	
	/**
	 * Shows gridded series in a grid display. With a task run selected, headers come from that
	 * run's output; otherwise they come from the cached view. An empty header list ends the call,
	 * and more than one header makes the user pick one. An existing live grid display is reused,
	 * and checked exceptions are rethrown as RuntimeException.
	 */
	public void showGriddedSeries(TimeSeriesSets selectedTimeSeriesSets)
	{
		if (selectedTimeSeriesSets.size() < 1)
			return;
		try {		
			FewsTimeSeriesHeaders timeSeriesHeaders;	
			if (taskRunSelection != null)
				timeSeriesHeaders = getTaskRunTimeSeriesHeaders(selectedTimeSeriesSets, TimeSeriesValueType.GRID);
			else
			{
				TimeSeriesView timeSeriesView = getTimeSeriesView();
				selectedTimeSeriesSets = checkStartIsFilledIn(selectedTimeSeriesSets);
				timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(selectedTimeSeriesSets);
			}
			if (timeSeriesHeaders.isEmpty())
				return;

			FewsTimeSeriesHeader timeSeriesHeader = null;
			if (timeSeriesHeaders.size() > 1)
			{
				timeSeriesHeader = getUserSelectedHeader(timeSeriesHeaders);			
				if (timeSeriesHeader == null)
					return;
				// Replaces the list with a list holding only the picked header.
				timeSeriesHeaders = new FewsTimeSeriesHeaders(timeSeriesHeader);
			}

			if (gridDisplay != null && gridDisplay.isAlive())
			{
				GridDisplay gridDialog = (GridDisplay) gridDisplay.getPluginPanel();
				gridDialog.setSelectedFewsTimeSeriesHeaders(timeSeriesHeaders);
				gridDialog.showSelectedTimeSeriesHeaders();
			}
 			else 
			{			
				GridDisplay gridDialog = new GridDisplay();
				gridDisplay = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), gridDialog);
				gridDialog.setSelectedFewsTimeSeriesHeaders(timeSeriesHeaders);
				// The new display takes its view mode from the cached general view.
				gridDialog.setViewMode(timeSeriesView.getViewMode()); 
				gridDisplay.run(environment, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}

	/**
	 * Either refreshes the live time series dialog or creates one. A null input produces a
	 * warning. When subSelectionRequired is true, a cancelled sub-selection ends the call.
	 */
	private void showTimeSeriesInTimeSeriesDialog(TimeSeriesSets selectedTimeSeriesSets, NavigatorTimeSeriesSelection timeSeriesSelection, boolean subSelectionRequired)
	{
		{
			if (selectedTimeSeriesSets == null)
			{
				String noTimeSeriesTXT = "No timeseries selected, or the selected timeseries do not contain any scalar or longitudinal profile series.";		
				if (displayPopups)
					JOptionPane.showMessageDialog(this, noTimeSeriesTXT, getTitle(), JOptionPane.WARNING_MESSAGE);
				else
					log.warn(noTimeSeriesTXT);
				return;
			}
			TimeSeriesSets childTimeSeriesSets;
			if (subSelectionRequired)
			{
				childTimeSeriesSets = getUserSelectedSubSets(selectedTimeSeriesSets, timeSeriesSelection);
				if (childTimeSeriesSets == null)
					return;
			}	
			else			
				childTimeSeriesSets = selectedTimeSeriesSets;

			childTimeSeriesSets = checkStartIsFilledIn(childTimeSeriesSets);
			String dialogTitle = composeTimeSeriesDialogTitle();
			// Reusing the dialog needs an explicit showSelectedTimeSeriesSets call and toFront. A
			// new dialog gets its sets or task run headers before run(...) opens it.
			if (timeSeriesDialog != null && timeSeriesDialog.isAlive())
			{
				TimeSeriesDialog timeSeriesDialogPlugin = (TimeSeriesDialog) timeSeriesDialog.getPluginPanel();
				timeSeriesDialog.setTitle(dialogTitle);
				if (taskRunSelection != null)
					showTaskRunTimeSeries(timeSeriesDialogPlugin, taskRunSelection, childTimeSeriesSets);
				else
				{
					timeSeriesDialogPlugin.setSelectedTimeSeriesSets(childTimeSeriesSets, false);
					timeSeriesDialogPlugin.showSelectedTimeSeriesSets();
				}
				timeSeriesDialog.toFront();
			}
			else
			{			
				TimeSeriesDialog timeSeriesDialogPlugin = new TimeSeriesDialog("Workflow navigator");
				timeSeriesDialogPlugin.markAsNonDockableDialog();
				timeSeriesDialogPlugin.initTimeDialog(environment);
				
				timeSeriesDialog = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), timeSeriesDialogPlugin);
				timeSeriesDialog.setTitle(dialogTitle);
				if (taskRunSelection != null)
					showTaskRunTimeSeries(timeSeriesDialogPlugin, taskRunSelection, childTimeSeriesSets);
				else
					timeSeriesDialogPlugin.setSelectedTimeSeriesSets(childTimeSeriesSets, false);

				try {
					timeSeriesDialog.run(environment, "chart");
				} catch (Exception e) {
					throw new RuntimeException(e);
				} 			
			}
		}
	}


	/**
	 * Keeps only visible descriptors unless the type is all; a region without workflow descriptors
	 * yields an empty array.
	 */
	private WorkflowDescriptor[] getWorkflowDescriptors(WorkflowsType workflowsType)
	{
		ArrayList<WorkflowDescriptor> workflowDescriptors = new ArrayList<WorkflowDescriptor>();
		WorkflowDescriptors wfDesc = regionConfig.getWorkflowDescriptors();
		if (wfDesc != null)
		{
			for (WorkflowDescriptor wfd : wfDesc)	
			{
				if (wfd.isVisible() || workflowsType == WorkflowsType.all)			
					workflowDescriptors.add(wfd);			
			}
		}
		return workflowDescriptors.toArray(new WorkflowDescriptor[workflowDescriptors.size()]);
	}

	/**
	 * Returns one workflow per descriptor, in the same order. A descriptor whose workflow cannot
	 * be created gets a placeholder Workflow with its id, so the tree still lists it. The
	 * interrupt check lets a newer loadWorkflowTree call stop this loop; the resulting
	 * Interruption is caught by the loader.
	 */
	private List<Workflow> createWorkflows()
	{
		List<Workflow> workflows = new ArrayList<Workflow>();
		for (int i = 0, size = workflowDesciptors.length; i < size; i++)
		{
			Workflow wfnWorkflow = null;
			try
			{
				wfnWorkflow = WorkflowFactory.createWorkflowForWFN(regionConfig, workflowFiles, dataStore.getConfig().getModuleConfigFiles().getDefaults(), 
																					Properties.NONE, workflowDesciptors[i], null, Properties.NONE);
			}
			catch (Exception wfne)
			{
				log.error(wfne.getMessage(), wfne);
			}
			if (wfnWorkflow == null)
				wfnWorkflow = new Workflow(workflowDesciptors[i].getId(), true, EnsembleSelection.NONE, ConfigFile.NONE, false);
			workflows.add(wfnWorkflow);
			checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
		}
		return workflows;
	}
	
	/**
	 * Returns at most one workflow: the segment's own, limited to its properties and module
	 * instances. A segment without a workflow gives an empty list.
	 */
	private List<Workflow> createWorkflows(SegmentNode segmentNode)
	{
		List<Workflow> workflows = new ArrayList<Workflow>(0);
		WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
		if (workflowDescriptor == WorkflowDescriptor.NONE)
			return workflows;

		Workflow workflow =
			createWorkflowFromDescriptor(segmentNode.getProperties(), workflowDescriptor, segmentNode.getModuleInstanceDescriptors());
		workflows.add(workflow);
		return workflows;
	}

	/**
	 * Looks up the task run's workflow by id. A missing id is logged and gives an empty list, and
	 * WorkflowDescriptor.NONE also gives an empty list.
	 */
	private List<Workflow> createWorkflows(TaskRunDescriptor taskRunDescriptor)
	{
		WorkflowDescriptor workflowDescriptor =
			regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());

		if (workflowDescriptor == null) 
		{
			log.error("WorkflowDescriptor '" + taskRunDescriptor.getTaskDescriptor().getWorkflowId() + "' does not exist in the config");
			return new ArrayList<Workflow>(0);
		}
		if (workflowDescriptor == WorkflowDescriptor.NONE)
			return new ArrayList<Workflow>(0);

		Workflow workflow =
			createWorkflowFromDescriptor(Properties.NONE, workflowDescriptor, ModuleInstanceDescriptor.NONE);
		return Collections.singletonList(workflow);
	}
	
	/**
	 * Uses the same fallback as createWorkflows(): any creation failure is logged and replaced by
	 * a placeholder workflow carrying the descriptor id.
	 */
	private Workflow createWorkflowFromDescriptor(Properties properties,
			WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors miDescriptors)
	{
		Workflow workflow = null;
		try {
			workflow = WorkflowFactory.createWorkflowForWFN(regionConfig, workflowFiles, dataStore.getConfig().getModuleConfigFiles().getDefaults(), 
					properties, workflowDescriptor, ModuleInstanceUtils.getIds(miDescriptors), Properties.NONE);
		}
		catch (Exception wfne)
		{
			log.error(wfne.getMessage(), wfne);
		}
		if (workflow == null)
			workflow = new Workflow(workflowDescriptor.getId(), true, EnsembleSelection.NONE, ConfigFile.NONE, false);
		
		return workflow;
	}

	/**
	 * Chooses which workflows to show and builds the tree on a background thread. Outside docked
	 * mode, or in docked mode with allRegionWorkflows set, every descriptor is used. Otherwise the
	 * selected segment takes precedence over a task run, and with neither selected the list is
	 * empty and the root is named "no selections".
	 */
	private void loadWorkflowTree()
	{
		final Runnable loader = new Runnable()
		{
			@Override
			public void run() 
			{
				if (!alive)
					return;
				try 
				{
					// The cursor restored afterwards is the default cursor, not the one in use
					// before.
					java.awt.Cursor oldWFNCursor = Cursor.getDefaultCursor();
					setCursor(Cursors.ARROW_WAIT);
					List<Workflow> workflows; 
					if (!dockableIfdPanel)
					{
						workflowPanel.setExpandWorkflows(false);
						workflows = createWorkflows();
					}
					else if (segmentNode != null && !allRegionWorkflows)
					{
						workflowPanel.setExpandWorkflows(true);
						workflows = createWorkflows(segmentNode);
					}
					else if (taskRunSelection != null && !allRegionWorkflows) 
					{
						workflowPanel.setExpandWorkflows(true);
						workflows = createWorkflows(taskRunSelection.getTaskRunDescriptor());
					}
					else if (allRegionWorkflows) 
					{
						workflowPanel.setExpandWorkflows(false);
						workflows = createWorkflows();
					}	
					else
						workflows = new ArrayList<Workflow>(0);
					
					workflowPanel.load(rebuildCompletely, workflows, dataStore, regionConfig, taskRunDescriptor, getWorkflowTreeRootNodeName());
					setCursor(oldWFNCursor);	
					// An Interruption skips these last steps; the next completed load restores the
					// cursor and re-enables the button.
					optionsButton.setEnabled(true);
				} 
				catch (Interruption e) {}
				
			}};		

		// The previous loader is interrupted and the calling thread waits for it to finish, so two
		// loaders never fill the tree at once. If that wait is interrupted, no new load starts.
		if (loadThread != null)
		{
			loadThread.interrupt();
			try {
				loadThread.join();
			} catch (InterruptedException e) {
				return;
			}
		}
			
		loadThread = new Thread(loader, "_LoadingWorkflowTree");
		// Priority 3 is below Thread.NORM_PRIORITY (5).
		loadThread.setPriority(3);
		loadThread.start();
	}

	@Override
	public String getTitle() 
	{ 
		return title; 
	}
	
	@Override
	public ImageIcon getImageIcon() 
	{
		// The icon is looked up again on every call.
		return IconUtils.getIcon(WorkflowNavigator.class, "icons", "workflow_navigator.png");
	}

	/**
	 * Only makes the panel visible; it does not reorder any window.
	 */
	public void toFront()
	{
		setVisible(true);
	}	

	public boolean isAlive()
	{
		return alive;
	}	
	
	@Override
	public boolean isPreferredSizeSet() 
	{
		return true;
	}

	public void closeWorkflowNavigator()
	{
		dispose();
	}	

	private void childClosedListener(WindowEvent windowEvent)
	{
		Window child = windowEvent.getWindow();
		child.dispose();
		childWindows.remove(child);
	}

	/**
	 * Must follow run(...), because the timer and data store it stops are set there. alive is
	 * cleared first so that a loader that has not started its work returns at once. Owned frames
	 * and any chart windows still open are disposed last.
	 */
	public void dispose()
	{
		this.alive = false;
		ThreadUtils.stop(loadThread);
		initializationTimer.stop();
		dataStore.removeListeners(this);
		removeWorkflowNavigatorLogAppender();
		if (timeSeriesInfoPanel != null)
			timeSeriesInfoPanel.dispose();
		if (timeSeriesDialog != null)
			timeSeriesDialog.dispose();
		if (gridDisplay != null)
			gridDisplay.dispose();
		
		for (int i = 0, size = childWindows.size(); i < size; i++)
			childWindows.get(i).dispose();		
	}

	/**
	 * Rejects null and TaskRunSelection.NONE. The call is ignored in debug mode or while a load is
	 * starting. It clears the segment selection and forces a rebuild, except in all-region mode,
	 * where it only stores the selection because the tree already lists every workflow.
	 */
	public void setTaskRunSelection(TaskRunSelection taskRunSelection) 
	{
		Arguments.require.notNullAndNotSame(TaskRunSelection.NONE, taskRunSelection);
		if (runFromDebugMenu)
			return;
		if (loadingTree)
			return;

		this.taskRunSelection = taskRunSelection;
		this.segmentNode = null;
		if (allRegionWorkflows)
			return;
		loadingTree = true;
		addWorkflowNavigatorLogAppender();
		rebuildWorkflowTreeAfterExplorerReload(true);
		loadingTree = false;
	}

	/**
	 * Works like setTaskRunSelection, but for segments; null is accepted and clears the segment.
	 */
	public void setSegment(SegmentNode segmentNode) 
	{
		if (runFromDebugMenu)
			return;
		if (loadingTree)
			return;
		
		this.segmentNode = segmentNode;
		this.taskRunSelection = null;
		if (allRegionWorkflows)
			return;
		loadingTree = true;
		addWorkflowNavigatorLogAppender();		
		rebuildWorkflowTreeAfterExplorerReload(true);
		loadingTree = false;
	}	

 	/**
 	 * Forwards the table selection to the tree panel and to the time series info tab.
 	 */
 	public void setTimeSeriesTableSelection(TimeSeriesTableSelection TimeSeriesTableSelection) 
	{
 		if (loadingTree)
			return;
		workflowPanel.setTimeSeriesTableSelection(TimeSeriesTableSelection);
		displayTimeSeriesInfo(TimeSeriesTableSelection);
	}
	public void setDisplayPopups(boolean displayPopups)
	{
		this.displayPopups = displayPopups;
	}	
	/**
	 * Returns null when the top window is not a JFrame or when the user makes no selection.
	 * Otherwise the sets are narrowed to the chosen module instances and split into one set per
	 * chosen location, using the system time.
	 */
	private TimeSeriesSets getUserSelectedSubSets(TimeSeriesSets selectedTimeSeriesSets, NavigatorTimeSeriesSelection timeSeriesSelection)
	{
		java.awt.Window mainWindow = WindowUtils.findTopWindow();
		if (!(mainWindow instanceof JFrame))
			return null;		
		boolean displayQualifierIds = false;
		boolean isMapDisplayConfigured = false;
		TimeSeriesSelectionDialog selectionDialog = new TimeSeriesSelectionDialog((JFrame)mainWindow, selectedTimeSeriesSets,
			LocationUtils.asList(timeSeriesSelection.getLocations()), ModuleInstanceUtils.asList(timeSeriesSelection.getModuleInstanceDescriptors()),
			displayQualifierIds, true, isMapDisplayConfigured, environment);
		// The dialog's results are read as soon as setVisible returns.
		selectionDialog.setVisible(true);		
		Locations locationSelection = selectionDialog.getSelectedLocations();
		ModuleInstanceDescriptors timeSeriesSetsSelection = selectionDialog.getModuleInstanceSelection();			
		selectionDialog.dispose();
		
		if (locationSelection == null || timeSeriesSetsSelection == null)
			return null;
	
		selectedTimeSeriesSets = selectedTimeSeriesSets.extractSubSets(timeSeriesSetsSelection);
		selectedTimeSeriesSets = selectedTimeSeriesSets.createTimeSeriesSetPerLocation(locationSelection, environment.getSystemTime());		
		return selectedTimeSeriesSets;			
	}


	/**
	 * Returns the header picked in the dialog, or null when none was picked.
	 */
	private static FewsTimeSeriesHeader getUserSelectedHeader(FewsTimeSeriesHeaders timeSeriesHeaders)
	{
		TimeSeriesHeadersSelectionDialog selectionDialog = new TimeSeriesHeadersSelectionDialog(WindowUtils.findTopWindow(),
				"Select gridded series", timeSeriesHeaders);
		selectionDialog.setVisible(true);
		FewsTimeSeriesHeader selectedTimeSeriesHeader = selectionDialog.getSelectedHeader();			
		if (selectedTimeSeriesHeader != null)
			return selectedTimeSeriesHeader;
		return null;			
	}



	/**
	 * A single file uses setConfigFile and several use setConfigFiles. Both callers pass at least
	 * one file, so get(0) never sees an empty list. The dialog is application-modal.
	 */
	private void showInCustomViewer(ArrayList<ConfigFile> configFiles , CustomViewerType transformerType)
	{
		CustomViewPanel customViewPanel = new CustomViewPanel();
		if (configFiles.size() > 1)
			customViewPanel.setConfigFiles(configFiles);
		else
			customViewPanel.setConfigFile(configFiles.get(0));
		customViewPanel.setCustomViewerType(transformerType);

		customViewPanel.run();

		JDialog customViewDialog = new JDialog(WindowUtils.getParentFrame(this), Dialog.ModalityType.APPLICATION_MODAL);
		customViewDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		customViewDialog.setTitle(customViewPanel.getTitle());
		customViewDialog.add(customViewPanel);
		customViewDialog.pack();
		WindowUtils.centerToOwner(customViewDialog);
		customViewDialog.setVisible(true);
	}

	/**
	 * Reloads only when an option actually changed. Outside docked mode, a changed all-region flag
	 * alone does not trigger a reload.
	 */
	public void showPreferences()
	{
		java.awt.Window mainWindow = WindowUtils.findTopWindow();
		if (!(mainWindow instanceof JFrame))
			return;

		WorkflowNavigatorOptionsDialog optionsDialog = new WorkflowNavigatorOptionsDialog(
			(JFrame)mainWindow, true, workflowsType, dockableIfdPanel, allRegionWorkflows);
		optionsDialog.setVisible(true);
		WorkflowsType newWorkflowsType = optionsDialog.getWorkflowsType();
		boolean newAllRegionWorkflows = optionsDialog.isAllRegionWorkflows();
		if (dockableIfdPanel)
		{
			if (allRegionWorkflows == newAllRegionWorkflows && workflowsType == newWorkflowsType)
				return;
		}
		else 
		{
			if (workflowsType == newWorkflowsType)
				return;
		}
		reloadConfiguration(newWorkflowsType, newAllRegionWorkflows);
	}

	/**
	 * Example: segment "A" with selected objects "X" gives "Workflow Navigator Timeseries:
	 * segment A;    X".
	 */
	private String composeTimeSeriesDialogTitle()
	{
		StringBuffer title = new StringBuffer("Workflow Navigator Timeseries:   ");
		if (segmentNode != null && segmentNode.getNode() != null)
			title.append("segment ").append(segmentNode.getNode().getName()).append(";    ");
		title.append(workflowPanel.getSelectedObjectNames());
		return title.toString();
	}

	/**
	 * The root shows the explorer title when every workflow is listed. Otherwise it shows "segment
	 * <name>" for a named segment, the workflow id of the selected task run, or "no selections".
	 */
	private String getWorkflowTreeRootNodeName()
	{
		if (!dockableIfdPanel || allRegionWorkflows)
			return environment.getExplorerFrame().getTitle();

		if (segmentNode != null && segmentNode.getNode() != null && segmentNode.getNode().getName() != null)
			return "segment " + segmentNode.getNode().getName();
		else if (taskRunSelection != null)
			return taskRunSelection.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId();
		else
			return "no selections";
	}

	/**
	 * An empty global datum name falls back to "GlobalDatum".
	 */
	private String getGlobalDatumName()
	{
		String globalDatumName = environment.getGlobalDatum();
		if (globalDatumName.length() < 1)
			globalDatumName = "GlobalDatum";
		return globalDatumName;
	}

	/**
	 * Returns a new list of the same size and order. Each set whose relative view period is not
	 * NEVER but has no start is copied with READ_COMPLETE_FORECAST; all other sets are kept as
	 * they are.
	 */
	private static TimeSeriesSets checkStartIsFilledIn(TimeSeriesSets timeSeriesSets)
	{
		List<TimeSeriesSet>timeSeriesSetList = new ArrayList<TimeSeriesSet>(timeSeriesSets.size());
		for (int i = 0, size = timeSeriesSets.size(); i < size; i++)
		{
			TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			RelativePeriod viewPeriod = timeSeriesSets.get(i).getRelativeViewPeriod();
			if (viewPeriod != RelativePeriod.NEVER && !viewPeriod.hasStart())
			{
				TimeSeriesReadWriteMode correctedReadWriteMode = TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST;
				timeSeriesSet = timeSeriesSet.createForReadWriteMode(correctedReadWriteMode);
			}
			timeSeriesSetList.add(timeSeriesSet);
		}
		return new TimeSeriesSets(timeSeriesSetList);
	}

	/**
	 * Without a launcher this is false. A running segment selection plugin counts as configured;
	 * otherwise the launcher is asked about a "topology tree" plugin.
	 */
	private boolean isSegmentSelectionConfigured()
	{
		if (FewsInstance.getLauncher() == null)
			return false;
		if (FewsInstance.getLauncher().getRunningPlugin(SegmentSelectionDialog.class) != null)
			return true;		
		return FewsInstance.getLauncher().isPluginConfigured(SegmentSelectionDialog.class, "topology tree");
	}

	/**
	 * The grid display counts as configured when its display config file is found;
	 * FileNotFoundException means it is not.
	 */
	private boolean isGridDisplayConfigured()
	{
		try {
			FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, GridDisplay.class);
			return true;
		} catch (FileNotFoundException e) {}
		return false;
	}


	/**
	 * Created once and then reused. It reads current and selected runs over any time period,
	 * always overruling the configured view period.
	 */
	private TimeSeriesView getTimeSeriesView() throws DataStoreException
	{
		if (timeSeriesView != null)
			return timeSeriesView;			
		TimeSeriesView timeSeriesV = environment.createTimeSeriesView();
		timeSeriesV.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
		timeSeriesV.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
		timeSeriesV.setOverrulingViewPeriod(Period.ANY_TIME);
		timeSeriesV.setOverruleViewPeriodAlways(true);
		timeSeriesView = timeSeriesV;
		return timeSeriesV;
	}
	
	/**
	 * Created once and then reused. It reads only what specific task runs added, with statistics
	 * per time series group, over any time period.
	 */
	private TimeSeriesView getTimeSeriesViewForSpecificTaskRuns() throws DataStoreException
	{
		if (infosTimeSeriesView != null)
			return infosTimeSeriesView;
		
		TimeSeriesView timeSeriesV = environment.createTimeSeriesView();
		timeSeriesV.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
		timeSeriesV.setOverrulingViewPeriod(Period.ANY_TIME);
		timeSeriesV.setOverruleViewPeriodAlways(true);

		timeSeriesV.setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
		timeSeriesV.setCalculatedStatistics(TimeSeriesInfoStatistics.TIME_SERIES_GROUP);
		timeSeriesV.setMaximumViewPeriod(Period.ANY_TIME);
		
		infosTimeSeriesView = timeSeriesV;
		return timeSeriesV;
	}


	/**
	 * Gives the dialog the scalar and sample headers written by the selected task runs and sets
	 * its default period. A read failure is logged and leaves the dialog unchanged. A NEVER period
	 * leaves the default period as it is.
	 */
	private void showTaskRunTimeSeries(TimeSeriesDialog timeSeriesDialogPlugin, TaskRunSelection taskRunSelection, TimeSeriesSets timeSeriesSets)
	{			
		TimeSeriesInfos timeSeriesInfos;
		TimeSeriesView timeSeriesView;
		try 
		{
			timeSeriesView = getTimeSeriesViewForSpecificTaskRuns();
			timeSeriesInfos = createTimeSeriesInfos(taskRunSelection, timeSeriesView, timeSeriesSets, TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE);
			FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesInfos);
			timeSeriesDialogPlugin.setSelectedTimeSeriesHeaders(timeSeriesHeaders);
		}
		catch (DataStoreException e) {
			log.error("Cannot show time series ", e);
			return;
		}
		timeSeriesDialogPlugin.setViewMode(timeSeriesView.getViewMode());
		Period period = timeSeriesInfos.getPeriod();
		if (period == Period.NEVER)
			return;
		// widen a single moment by one hour on both sides
		if (period.getDuration() == 0)
			period = Period.create(period.getStartTime() - 3600000L, period.getEndTime() + 3600000L);

		// The system time is frozen so the dialog keeps the task run's period.
		timeSeriesDialogPlugin.setFreezeSystemTime(true);
		timeSeriesDialogPlugin.updateDefaultPeriod(period);
	}

	/**
	 * Reads the headers of the current taskRunSelection's output, limited to the given value
	 * types. A failure is logged and returns FewsTimeSeriesHeaders.NONE.
	 */
	private FewsTimeSeriesHeaders getTaskRunTimeSeriesHeaders(TimeSeriesSets timeSeriesSets, TimeSeriesValueType... timeSeriesValueTypes)
	{			
		TimeSeriesInfos timeSeriesInfos;
		TimeSeriesView timeSeriesView;
		try {
			timeSeriesView = getTimeSeriesViewForSpecificTaskRuns();
			timeSeriesInfos = createTimeSeriesInfos(taskRunSelection, timeSeriesView, timeSeriesSets, timeSeriesValueTypes);
			FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesInfos);
			return timeSeriesHeaders;
		}
		catch (DataStoreException e) {
			log.error("Cannot show time series ", e);
			return FewsTimeSeriesHeaders.NONE;
		}		
	}	
	/**
	 * Reads infos for the selected system activities, then keeps only those matching the sets and
	 * value types. The finally block ends the reading mark started just before the try, whether or
	 * not the read fails; a failure yields TimeSeriesInfos.NONE.
	 */
	private TimeSeriesInfos createTimeSeriesInfos(TaskRunSelection taskRunSelection, TimeSeriesView timeSeriesView, TimeSeriesSets timeSeriesSets, TimeSeriesValueType... timeSeriesValueTypes)
	{			
		SystemActivityDescriptor[] selectedSystemActivityDescriptors = taskRunSelection.getSystemActivityDescriptors();
		environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
		try 
		{
			TimeSeriesInfos timeSeriesInfos = timeSeriesView.readInfos(selectedSystemActivityDescriptors);
			timeSeriesInfos = WorkflowNavigatorUtils.filterTimeSeriesInfos(timeSeriesInfos, timeSeriesSets, timeSeriesValueTypes);
			return timeSeriesInfos;
		}
		catch (DataStoreException e) {
			log.error("Cannot show time series ", e);
			return TimeSeriesInfos.NONE;
		}	
		finally
		{
			environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
		}
	}	
	/**
	 * Looks up the appender by name and removes it only if present.
	 */
	private static void removeWorkflowNavigatorLogAppender()
	{
		Appender wfnLogAppender = LogUtils.getAppender("WorkflowNavigatorLogAppender");
		if (wfnLogAppender == null)
			return;
		LogUtils.removeAppender(wfnLogAppender);
	}

	/**
	 * Registering happens at most once per name, so repeated calls from the various reload
	 * triggers are harmless.
	 */
	private static void addWorkflowNavigatorLogAppender()
	{
		if (LogUtils.getAppender("WorkflowNavigatorLogAppender") != null)
			return;	
		LogUtils.addAppender(new WorkflowNavigatorLogAppender());
	}
}
