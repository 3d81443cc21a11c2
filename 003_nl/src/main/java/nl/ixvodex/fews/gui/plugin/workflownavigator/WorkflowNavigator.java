/*
 * Builds a Swing panel that shows a tree of the configured workflows, loads that tree on a
 * background thread, and opens time series, grid, rating curve and config file viewers for what
 * the user picks in it. run(...) must be called first: it stores the environment, data store and
 * region config, builds a split pane with the tree panel on top and a one-tab info pane below, and
 * starts a timer whose single tick starts the first load. Segment, task run and config-file
 * changes, and the options dialog, all lead to loadWorkflowTree, which stops any earlier load
 * thread and starts a new one. The loadingTree flag guards only the synchronous part of a reload.
 * Events that arrive while it is set are dropped. rebuildCompletely, derived from counts of active
 * config files, tells the tree panel whether to rebuild fully. dispose stops the thread and timer
 * and closes every viewer window opened from here.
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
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
import nl.ixvodex.fews.system.data.config.region.WorkflowFile;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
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
import nl.ixvodex.fews.util.swing.TimeSeriesSelectionDialog;
import nl.ixvodex.util.Arguments;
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
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The workflow navigator plugin shows a tree of the configured workflows.
 */
public class WorkflowNavigator extends JPanel implements FewsExplorerPlugin, TitleProvider, SegmentSelectionConsumer,
    TaskRunSelectionConsumer, TimeSeriesTableSelectionConsumer, WorkflowNavigatorContext {

    private static final Logger log = LogManager.getLogger();

    /**
     * Cleared only by dispose. A load runnable checks it before doing any work, so a load that
     * starts after disposal does nothing.
     */
    private boolean alive = true;

    private FewsEnvironment environment;
    /**
     * True while a reload is being started on the calling thread. Every entry point that would
     * start a load returns early while it is set, so a selection or config change arriving then is
     * dropped, not queued.
     */
    private boolean loadingTree = false;
    /**
     * When false, warnings for empty selections go to the log instead of a modal JOptionPane.
     */
    private boolean displayPopups = true;
    /**
     * Frames opened from this panel. Each is reused while isAlive() reports true; otherwise a new
     * frame replaces it.
     */
    private FewsExplorerPluginFrame timeSeriesDialog = null;
    private FewsExplorerPluginFrame gridDisplay = null;
    /**
     * Synthetic task run built in run(...) and handed to the tree panel on every load.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Both views are created lazily on first use and then cached for the life of this panel; see
     * getTimeSeriesView and getTimeSeriesViewForSpecificTaskRuns.
     */
    private TimeSeriesView timeSeriesView = null;
    private TimeSeriesView infosTimeSeriesView = null;

    private final JSplitPane workflowSupportSplitPane = new JSplitPane();
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final JButton optionsButton = new JButton();
    private WorkflowNavigatorTreePanel workflowPanel;
    private WorkflowNavigatorSearchResultsPanel findPanel;
    private TimeSeriesInfoTablePanel timeSeriesInfoPanel;

    private String title;
    /**
     * segmentNode and taskRunSelection are kept mutually exclusive: setSegment clears the task run
     * selection and setTaskRunSelection clears the segment.
     */
    private SegmentNode segmentNode = null;
    private TaskRunSelection taskRunSelection = null;
    /**
     * Created in run(...); dispose stops it, so dispose expects run to have happened.
     */
    private javax.swing.Timer initializationTimer = null;
    /**
     * Rating curve frames. Each removes itself through childClosedListener when closed, and
     * dispose closes the rest.
     */
    private final List<Window> childWindows = new ArrayList<>();

    /**
     * Stops the timer on its first tick, because a Swing Timer repeats by default, so the tree is
     * loaded once. If a reload has already started by then, this tick does nothing.
     */
    private final ActionListener initializationTimerActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            initializationTimer.stop();
            if (loadingTree) {
                return;
            }
            loadingTree = true;
            loadWorkflowTree();
            loadingTree = false;
        }
    };

    /**
     * Registered on the config in run(...). Any config change forces a complete rebuild. The
     * appender is fetched first so that it exists again if another instance removed it.
     */
    private void configFilesChangedListener(Config config) {
        if (loadingTree) {
            return;
        }
        loadingTree = true;
        getWorkflowNavigatorLogAppender();
        rebuildWorkflowTreeAfterExplorerReload(true);
        loadingTree = false;
    }

    /**
     * Passes keyboard focus on to the tree. Nothing happens before run(...) has created the tree
     * panel, or while a reload is being started.
     */
    private void gainedFocusListener(FocusEvent event) {
        if (workflowPanel == null) {
            return; // window is not yet fully visible
        }
        if (loadingTree) {
            return; // do not select anything if the tree is loading
        }
        workflowPanel.requestFocusInWindow();
    }

    /**
     * Must be called before run(...): environment is set only there, so a non-null value means run
     * already happened. When true, the dockable mode is never enabled and segment or task run
     * selections are ignored.
     */
    public void setRunFromDebugMenu(boolean runFromDebugMenu) {
        if (environment != null){
            throw new IllegalStateException("Use before run(..) method");
        }
        this.runFromDebugMenu = runFromDebugMenu;
    }

    public boolean runsFromDebugMenu() {
        return runFromDebugMenu;
    }

    /**
     * dataStore and regionConfig are re-read from the environment on every reload, so code running
     * later uses the state of the last reload.
     */
    private DataStore dataStore = null;
    private RegionConfig regionConfig = null;
    /**
     * True only when not run from the debug menu, the parent frame is not a
     * FewsExplorerPluginFrame, and a segment selection plugin is running or configured. In that
     * mode the tree follows the selected segment or task run instead of listing all workflows.
     */
    private boolean dockableIfdPanel = false;
    private boolean runFromDebugMenu = false;
    private boolean rebuildCompletely = true;
    /**
     * Snapshot from the last isRebuildCompletely call. The counts start at -1, which no size can
     * equal, so the first call always reports a change.
     */
    private ConfigFile workflowDescriptorsConfigFile = null;
    private int numActiveWorkflowFiles = -1;
    private int numActiveModuleConfigFiles = -1;
    private int numActiveIdMapFiles = -1;
    private int numActiveUnitConversionsFiles = -1;
    private int numActiveFlagConversionsFiles = -1;

    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

    /**
     * Toggled only through the options dialog, and honoured only in the dockable mode. When true,
     * the tree lists all region workflows whatever segment or task run is selected.
     */
    private boolean allRegionWorkflows = false;
    private WorkflowNavigatorOptionsDialog.WorkflowsType workflowsType = WorkflowNavigatorOptionsDialog.WorkflowsType.visible;
    /**
     * Visible descriptors only, unless workflowsType is all; recomputed on each reload.
     */
    private WorkflowDescriptor[] workflowDesciptors = null;
    private ConfigFileSelection<WorkflowFile> workflowFiles = null;
    /**
     * Thread of the most recent load. It is stopped before a new one starts and on dispose.
     */
    private Thread loadThread = null;

    /**
     * All setup is deferred to run(...), because it needs the environment.
     */
    public WorkflowNavigator() {
    }

    /**
     * Initialises state from the environment, builds the layout and schedules the first tree load
     * one second later. An empty or null extraParameter gives the default title.
     */
    public void run(FewsEnvironment environment, String extraParameter) throws Exception {
        if (environment == null) {
            throw new IllegalArgumentException("environment == null");
        }
        if (extraParameter == null || extraParameter.isEmpty()) {
            title = "Workflow Navigator";
        }
        else {
            this.title = extraParameter;
        }
        WorkflowNavigatorLogAppender.applyDefaultTimeZone();
        getWorkflowNavigatorLogAppender();
        this.environment = environment;
        dataStore = environment.getDataStore();
        regionConfig = environment.getRegionConfig();

        // The first load always uses visible workflows; this matches the initial value of
        // workflowsType.
        workflowDesciptors = getWorkflowDescriptors(WorkflowNavigatorOptionsDialog.WorkflowsType.visible);
        workflowFiles = dataStore.getConfig().getWorkflowFiles().getDefaults();
        displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
        // Dockable detection depends on the parent frame at the moment run is called.
        if (!runFromDebugMenu) {
            boolean parentNotExplorerWindow = !(WindowUtils.getParentFrame(this) instanceof FewsExplorerPluginFrame);
            boolean segmentSelectionPluginPresent = isSegmentSelectionConfigured();
            dockableIfdPanel = parentNotExplorerWindow && segmentSelectionPluginPresent;
        }

        timeSeriesInfoPanel = new TimeSeriesInfoTablePanel(environment, "WFN");
        timeSeriesInfoPanel.setFooterVisible(false);
        dataStore.getConfig().addChangeListener(this, this::configFilesChangedListener);
        // If exactly one task run is selected in the environment, its task descriptor is reused by
        // the synthetic run below. Zero or several selected runs give TaskDescriptor.NONE.
        TaskRunDescriptorSelection taskRunDescriptors = environment.getSelection().getTaskRunDescriptors();
        final TaskDescriptor taskDescriptor =
            taskRunDescriptors.size() == 1 ? taskRunDescriptors.iterator().next().getTaskDescriptor() : TaskDescriptor.NONE;
        // Always reports RUNNING for the whole run and for every partition. getTime0 reads the
        // environment's system time on each call, so it follows later changes of that time instead
        // of fixing it now.
        taskRunDescriptor = new TaskRunDescriptor("dummy") {
            @Override public TaskRunStatus getStatus() {
                return TaskRunStatus.RUNNING;
            }

            @Override public TaskRunStatus getStatus(int partitionNr) {
                return TaskRunStatus.RUNNING;
            }

            @Override public long getTime0() {
                return WorkflowNavigator.this.environment.getSystemTime();
            }

            @Override public TaskDescriptor getTaskDescriptor() {
                return taskDescriptor;
            }

        };
        // Only the dockable mode picks up the segment already selected elsewhere. A null selection
        // or a null segment leaves segmentNode null.
        if (dockableIfdPanel) {
            SegmentSelection segmentSelection = this.environment.getSegmentSelection();
            if (segmentSelection != null) {
                SegmentNode tempSegmentNode = segmentSelection.getSelectedSegment();
                if (tempSegmentNode != null) {
                    segmentNode = tempSegmentNode;
                }
            }
        }
        setLayout(new BorderLayout());
        // Preferred size is 80% of the screen in each direction, truncated to int: for example, a
        // 1920x1080 screen gives 1536x864. isPreferredSizeSet returns true so layouts take it.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setPreferredSize(new Dimension((int)(screenSize.getWidth() * 0.8), (int)(screenSize.getHeight() * 0.8)));
        // The bottom pane starts hidden with a zero-width divider, so the tree fills the panel.
        // Showing a tab widens the divider to 8 and moves it to the middle, and hideInfo reverses
        // this.
        workflowSupportSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        workflowSupportSplitPane.setDividerLocation(0.95);
        workflowSupportSplitPane.setBorder(null);
        workflowSupportSplitPane.setOneTouchExpandable(true);
        workflowSupportSplitPane.setDividerSize(0);
        // The tree panel is told whether a grid display config exists, as checked by
        // isGridDisplayConfigured.
        workflowPanel = new WorkflowNavigatorTreePanel(this, isGridDisplayConfigured());
        workflowSupportSplitPane.add(workflowPanel, JSplitPane.TOP);
        findPanel = new WorkflowNavigatorSearchResultsPanel(this);
        // In the dockable mode the tree shows a single segment or task run workflow, so it is
        // expanded and loading messages are not logged.
        if (dockableIfdPanel) {
            workflowPanel.setLogLoadingMessages(false);
            workflowPanel.setExpandWorkflows(true);
            findPanel.setExpandWorkflows(true);
        }
        tabbedPane.setVisible(false);
        workflowSupportSplitPane.add(tabbedPane, JSplitPane.BOTTOM);
        add(workflowSupportSplitPane, BorderLayout.CENTER);
        addFocusListener(new FocusGainedAdapter(this::gainedFocusListener));

        // load the tree after a short delay
        initializationTimer = new javax.swing.Timer(1000, initializationTimerActionListener);
        initializationTimer.start();
        setVisible(true);
    }

    /**
     * Opens a modal info dialog titled "type: id" with the node's messages. Blank or
     * whitespace-only messages are replaced by the localized no-message text. A null node does
     * nothing.
     */
    @Override
    public void showObjectMessages(WorkflowNavigatorTreeNode selectedObjectNode) {
        if (selectedObjectNode == null) {
            return;
        }
        FewsInfoDialog dialog = new FewsInfoDialog(WindowUtils.getParentFrame(this),
            selectedObjectNode.getType() + ": " + selectedObjectNode.getId(), true);
        dialog.setTextFont(SwingUtils.getScaledFont(new Font("Helvetica", Font.PLAIN, 10)));
        String log = TextUtils.trimToNull(selectedObjectNode.getMessages());
        dialog.setInfoText(log != null ? log : Messages.get("WFN.Messages.NoMessage"));
        dialog.showDialog();
    }

    /**
     * Removes the single tab at index 0 and collapses the info pane again. It does nothing when no
     * tab is present.
     */
    @Override public void hideInfo() {
        if (tabbedPane.getTabCount() < 1) {
            return;
        }
        tabbedPane.setVisible(false);
        tabbedPane.remove(0);
        workflowSupportSplitPane.setDividerSize(0);
    }

    /**
     * Puts the search results panel in the single tab slot. A null result clears it without
     * revealing the pane; a result opens the pane at half height and loads the panel.
     */
    @Override public void displaySearchResult(WorkflowNavigatorSearchResult result) {
        ensureTabbedPaneTab(findPanel.getClass(), findPanel, Messages.get("WFN.Tab.Find"));
        tabbedPane.setSelectedIndex(0);

        if (result == null) {
            findPanel.clear();
        }
        else {
            tabbedPane.setVisible(true);
            workflowSupportSplitPane.setDividerSize(8);
            workflowSupportSplitPane.setDividerLocation(0.5);
            findPanel.load(result);
        }
    }

    /**
     * Same tab pattern for time series info. The panel's statistics setting is applied to the
     * shared cached view only for this read and then reset to DEFAULT, so later header creation
     * through getTimeSeriesView uses default statistics. A read failure is logged and the panel
     * keeps its previous content.
     */
    private void displayTimeSeriesInfo(TimeSeriesTableSelection timeSeriesTableSelection) {
        ensureTabbedPaneTab(timeSeriesInfoPanel.getClass(), timeSeriesInfoPanel, Messages.get("WFN.Tab.TimeSeriesInfo"));
        tabbedPane.setSelectedIndex(0);

        if (timeSeriesTableSelection == TimeSeriesTableSelection.NONE) {
            timeSeriesInfoPanel.setTimeSeriesInfos(TimeSeriesInfos.NONE, TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS, true);
        }
        else {
            tabbedPane.setVisible(true);
            workflowSupportSplitPane.setDividerSize(8);
            workflowSupportSplitPane.setDividerLocation(0.5);
            try {
                TimeSeriesView timeSeriesView = getTimeSeriesView();
                timeSeriesView.setCalculatedStatistics(timeSeriesInfoPanel.getCalculatedStatistics());
                TimeSeriesInfos timeSeriesInfos = timeSeriesView.readInfos(FewsTimeSeriesHeaders.getHeaders(
                    timeSeriesTableSelection.getTimeSeriesArrays()));
                timeSeriesView.setCalculatedStatistics(TimeSeriesInfoStatistics.DEFAULT);
                timeSeriesInfoPanel.setTimeSeriesInfos(timeSeriesInfos, TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS, true);
            }
            catch (DataStoreException e) {
                log.error(e);
            }
        }
    }

    /**
     * Keeps at most one tab. The tab is replaced only when the panel at index 0 is of a different
     * class, so showing the same panel twice keeps its existing component and state.
     */
    private void ensureTabbedPaneTab(Class clazz, Component panel, String panelName) {
        if (tabbedPane.getTabCount() < 1) {
            tabbedPane.add(panel, panelName);
        }
        else if (!tabbedPane.getComponentAt(0).getClass().equals(clazz)) {
            tabbedPane.remove(0);
            tabbedPane.add(panel, panelName);
        }
    }

    /**
     * The viewer types in the map are ignored here. Each file is opened with the desktop's default
     * application. Entries with no file, or whose open fails, are collected and shown together in
     * one TEXT custom viewer.
     */
    public void openConfigFiles(HashMap<ConfigFile, CustomViewerType> configFiles) {
        Desktop desktop = Desktop.getDesktop();
        ConfigFile[] filesToOpen = configFiles.keySet().toArray(new ConfigFile[configFiles.size()]);
        ArrayList<ConfigFile> filesNeedingCustomViewer = new ArrayList<>();
        for (ConfigFile configFile : filesToOpen) {
            File file = configFile.getFile();
            if (file == null) {
                filesNeedingCustomViewer.add(configFile);
                continue;
            }
            try {
                desktop.open(file);
            }
            catch (IOException ioe) {
                filesNeedingCustomViewer.add(configFile);
                log.error(ioe);
            }
        }

        if (!filesNeedingCustomViewer.isEmpty()) {
            showInCustomViewer(filesNeedingCustomViewer, CustomViewerType.TEXT);
        }
    }

    /**
     * Handles each entry separately. Type NONE with a real file opens it with the desktop
     * application; anything else, including NONE without a file, opens its own modal custom
     * viewer. Several such entries therefore appear one after another.
     */
    public void openConfigFilesWithCustomViewer(HashMap<ConfigFile, CustomViewerType> configFiles) {
        Desktop desktop = Desktop.getDesktop();
        ConfigFile[] filesToOpen = configFiles.keySet().toArray(new ConfigFile[configFiles.size()]);
        for (ConfigFile configFile : filesToOpen) {
            CustomViewerType customViewerType = configFiles.get(configFile);
            File file = configFile.getFile();
            if (customViewerType == CustomViewerType.NONE && file != null) {
                try {
                    desktop.open(file);
                }
                catch (IOException ioe) {
                    log.error(ioe);
                }
            }
            else {
                ArrayList<ConfigFile> list = new ArrayList<>(1);
                list.add(configFile);
                showInCustomViewer(list, customViewerType);
            }
        }
    }

    /**
     * Reload triggered by changed options; it works only in an explorer environment. The rebuild
     * is complete when the workflow type changed, when the all-region flag changed in the dockable
     * mode, or when isRebuildCompletely reports changed config files.
     */
    private void reloadConfiguration(WorkflowsType workflowsType, boolean allRegionWorkflows) {
        if (!(environment instanceof FewsExplorerEnvironment)) {
            log.error("environment NOT instanceof FewsExplorerEnvironment, cannot reload configuration");
            return;
        }
        FewsExplorerEnvironment environment = (FewsExplorerEnvironment) this.environment;
        if (loadingTree) {
            return;
        }
        loadingTree = true;
        optionsButton.setEnabled(false);
        Cursor previousCursor = this.getCursor();
        setCursor(Cursors.ARROW_WAIT);
        findPanel.clear();
        // Reset first, so that a reload where nothing changed lets the tree panel update in place.
        rebuildCompletely = false;
        if (this.workflowsType != workflowsType) {
            rebuildCompletely = true;
            this.workflowsType = workflowsType;
        }
        if (dockableIfdPanel && this.allRegionWorkflows != allRegionWorkflows) {
            rebuildCompletely = true;
            this.allRegionWorkflows = allRegionWorkflows;
        }
        dataStore = this.environment.getDataStore();
        regionConfig = this.environment.getRegionConfig();
        workflowDesciptors = getWorkflowDescriptors(this.workflowsType);
        // Called on every reload, not only when the flags are false, because the call also stores
        // the current file counts for the next comparison.
        if (isRebuildCompletely()) {
            rebuildCompletely = true;
        }
        // The wait cursor covers only the synchronous part. The load thread sets its own cursor
        // and re-enables the options button when it finishes.
        setCursor(previousCursor);
        loadWorkflowTree();
        loadingTree = false;
    }

    /**
     * Reload after a selection or config change. Unlike reloadConfiguration it also re-reads the
     * workflow files, and takes the region config from the data store's default rather than from
     * the environment.
     */
    private void rebuildWorkflowTreeAfterExplorerReload(boolean completely) {
        optionsButton.setEnabled(false);
        findPanel.clear();
        dataStore = environment.getDataStore();
        regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        workflowFiles = dataStore.getConfig().getWorkflowFiles().getDefaults();
        workflowDesciptors = getWorkflowDescriptors(workflowsType);
        // Evaluated even when completely is true, so that the stored snapshot of file counts stays
        // current.
        rebuildCompletely = isRebuildCompletely();
        if (completely) {
            rebuildCompletely = true;
        }
        loadWorkflowTree();
    }

    /**
     * Reports true when the workflow descriptors file is unknown or outdated, or when any of the
     * five active-file counts differs from the previous call. It always overwrites the snapshot,
     * so calling it twice with nothing changed returns true and then false. For example, 12
     * workflow files last time and 13 now gives true and stores 13.
     */
    private boolean isRebuildCompletely() {
        boolean rebuild = false;
        if (workflowDescriptorsConfigFile == null || workflowDescriptorsConfigFile.isOutdated()) {
            rebuild = true;
        }
        ActiveConfigFiles defaultConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
        int numberOfActiveWorkflowFiles = defaultConfigFiles.getActiveWorkflowFiles().size();
        int numberOfActiveModuleConfigFiles = defaultConfigFiles.getActiveModuleConfigFiles().size();
        int numberOfActiveIdMapFiles = defaultConfigFiles.getActiveIdMapFiles().size();
        int numberOfActiveUnitConversionsFiles = defaultConfigFiles.getActiveUnitConversionsFiles().size();
        int numberOfActiveFlagConversionsFiles = defaultConfigFiles.getActiveFlagConversionsFiles().size();

        if (numActiveWorkflowFiles != numberOfActiveWorkflowFiles) {
            rebuild = true;
        }
        if (numActiveModuleConfigFiles != numberOfActiveModuleConfigFiles) {
            rebuild = true;
        }
        if (numActiveIdMapFiles != numberOfActiveIdMapFiles) {
            rebuild = true;
        }
        if (numActiveUnitConversionsFiles != numberOfActiveUnitConversionsFiles) {
            rebuild = true;
        }
        if (numActiveFlagConversionsFiles != numberOfActiveFlagConversionsFiles) {
            rebuild = true;
        }

        // update the numbers for next time
        workflowDescriptorsConfigFile = dataStore.getConfig().getDefaultConfigFiles().getActiveRegionConfigFiles().get(
            RegionConfigType.WORKFLOW_DESCRIPTORS);
        numActiveWorkflowFiles = numberOfActiveWorkflowFiles;
        numActiveModuleConfigFiles = numberOfActiveModuleConfigFiles;
        numActiveIdMapFiles = numberOfActiveIdMapFiles;
        numActiveUnitConversionsFiles = numberOfActiveUnitConversionsFiles;
        numActiveFlagConversionsFiles = numberOfActiveFlagConversionsFiles;
        return rebuild;
    }

    /**
     * More than one location asks the user for a subset, and a cancel yields null and stops here.
     * Sets without a view start are then switched to complete-forecast reading before being pushed
     * to the launcher's consumers.
     */
    @Override public void addTimeSeriesToTimeSeriesDialog(TimeSeriesSets timeSeriesSets,
        NavigatorTimeSeriesSelection navigatorTimeSeriesSelection) {
        if (timeSeriesSets == null) {
            return;
        }
        if (timeSeriesSets.getLocations().size() > 1) {
            timeSeriesSets = getUserSelectedSubSets(timeSeriesSets, navigatorTimeSeriesSelection);
        }
        if (timeSeriesSets == null) {
            return;
        }
        timeSeriesSets = checkStartIsFilledIn(timeSeriesSets);
        FewsInstance.getLauncher().updateTimeSeriesSetsConsumers(timeSeriesSets);
        FewsInstance.getLauncher().requestFocusUnlockedTSD();
    }

    /**
     * Opens the user subset dialog only when the sets span more than one location.
     */
    @Override public void showFilteredTimeSeries(TimeSeriesSets timeSeriesSets,
        NavigatorTimeSeriesSelection navigatorTimeSeriesSelection) {
        if (timeSeriesSets.getLocations().size() > 1) {
            showTimeSeriesInTimeSeriesDialog(timeSeriesSets, navigatorTimeSeriesSelection, true);
        }
        else {
            showTimeSeriesInTimeSeriesDialog(timeSeriesSets, navigatorTimeSeriesSelection, false);
        }
    }

    @Override public void showTimeSeries(TimeSeriesSets timeSeriesSets) {
        showTimeSeriesInTimeSeriesDialog(timeSeriesSets, NavigatorTimeSeriesSelection.NONE, false);
    }

    /**
     * A null location set only warns, by popup or log depending on displayPopups. Each call opens
     * a new rating curve frame and tracks it in childWindows so dispose can close it.
     */
    @Override public void showRatingCurves(Locations locations) {
        if (locations == null) {
            if (displayPopups) {
                JOptionPane.showMessageDialog(this, "No locations selected !", getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            else {
                log.warn("No locations selected !");
            }
            return;
        }
        LookupTableChartFrame lookupTableDialog =
            new LookupTableChartFrame(environment, locations, displayOptions, getLocalDatumName(), getGlobalDatumName(),
                environment.isDisplayUnitsUsed(), true, false, true);
        lookupTableDialog.addWindowListener(new WindowClosedAdapter(this::childClosedListener));
        childWindows.add(lookupTableDialog);
        lookupTableDialog.setVisible(true);
    }

    /**
     * With a task run selected, headers come from that run's GRID infos; otherwise they come from
     * the cached view. No headers ends quietly. Several headers ask the user to pick one, and a
     * cancel ends too. A live grid display is reused, otherwise a new frame is run. Any exception
     * is rethrown unchecked.
     */
    public void showGriddedSeries(TimeSeriesSets timeSeriesSets) {
        if (timeSeriesSets.size() < 1) {
            return;
        }
        try {
            FewsTimeSeriesHeaders allHeaders;
            if (taskRunSelection != null) {
                allHeaders = getTaskRunTimeSeriesHeaders(timeSeriesSets, TimeSeriesValueType.GRID);
            }
            else {
                TimeSeriesSets timeSeriesSetsWithStart = checkStartIsFilledIn(timeSeriesSets);
                allHeaders = getTimeSeriesView().createTimeSeriesHeaders(timeSeriesSetsWithStart);
            }
            if (allHeaders.isEmpty()) {
                return;
            }
            FewsTimeSeriesHeaders selectedHeaders;
            if (allHeaders.size() > 1) {
                FewsTimeSeriesHeader selectedHeader = getUserSelectedHeader(allHeaders);
                if (selectedHeader == null) {
                    return;
                }
                selectedHeaders = new FewsTimeSeriesHeaders(selectedHeader);
            }
            else {
                selectedHeaders = allHeaders;
            }

            if (gridDisplay != null && gridDisplay.isAlive()) {
                GridDisplay displayPanel = (GridDisplay) gridDisplay.getPluginPanel();
                displayPanel.setSelectedFewsTimeSeriesHeaders(selectedHeaders);
                displayPanel.showSelectedTimeSeriesHeaders();
            }
            else {
                GridDisplay displayPanel = new GridDisplay();
                gridDisplay = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), displayPanel);
                displayPanel.setSelectedFewsTimeSeriesHeaders(selectedHeaders);
                // A new display takes its view mode from the task run view when a task run is
                // selected, otherwise from the cached current-and-selected-runs view.
                displayPanel.setViewMode((taskRunSelection != null ? getTimeSeriesViewForSpecificTaskRuns() : getTimeSeriesView()).getViewMode());
                gridDisplay.run(environment, null);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null sets only produce a warning. When requested, the user narrows the sets, and a cancel
     * ends here. An open dialog gets a new title, content and is brought to front; otherwise a new
     * dialog frame is built and run in chart mode.
     */
    private void showTimeSeriesInTimeSeriesDialog(TimeSeriesSets timeSeriesSets,
        NavigatorTimeSeriesSelection navigatorTimeSeriesSelection, boolean doUserSelectSubSets) {
        if (timeSeriesSets == null) {
            String message =
                "No timeseries selected, or the selected timeseries do not contain any scalar or longitudinal profile series.";
            if (displayPopups) {
                JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            else {
                log.warn(message);
            }
            return;
        }

        if (doUserSelectSubSets) {
            timeSeriesSets = getUserSelectedSubSets(timeSeriesSets, navigatorTimeSeriesSelection);
            if (timeSeriesSets == null) {
                return;
            }
        }
        timeSeriesSets = checkStartIsFilledIn(timeSeriesSets);
        final String timeSeriesDialogtitle = composeTimeSeriesDialogTitle();
        if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) {
            final TimeSeriesDialog displayPanel = (TimeSeriesDialog) timeSeriesDialog.getPluginPanel();
            timeSeriesDialog.setTitle(timeSeriesDialogtitle);
            // With a task run selected, the dialog shows that run's infos instead of the plain
            // sets; see showTaskRunTimeSeries.
            if (taskRunSelection != null) {
                showTaskRunTimeSeries(displayPanel, taskRunSelection, timeSeriesSets);
            }
            else {
                displayPanel.setSelectedTimeSeriesSets(timeSeriesSets, false);
                displayPanel.showSelectedTimeSeriesSets();
            }
            timeSeriesDialog.toFront();
        }
        else {
            final TimeSeriesDialog displayPanel = new TimeSeriesDialog("Workflow navigator");
            displayPanel.markAsNonDockableDialog();
            displayPanel.initTimeDialog(environment);
            timeSeriesDialog = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), displayPanel);
            timeSeriesDialog.setTitle(timeSeriesDialogtitle);
            if (taskRunSelection != null) {
                showTaskRunTimeSeries(displayPanel, taskRunSelection, timeSeriesSets);
            }
            else {
                displayPanel.setSelectedTimeSeriesSets(timeSeriesSets, false);
            }
            try {
                timeSeriesDialog.run(environment, "chart");
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Hidden descriptors are kept only for WorkflowsType.all. A region config without descriptors
     * gives an empty array, and the result keeps the config's order.
     */
    private WorkflowDescriptor[] getWorkflowDescriptors(WorkflowsType workflowsType) {
        ArrayList<WorkflowDescriptor> workflows = new ArrayList<>();
        WorkflowDescriptors regionConfigWorkflowDescriptors = regionConfig.getWorkflowDescriptors();
        if (regionConfigWorkflowDescriptors != null) {
            for (WorkflowDescriptor descriptor : regionConfigWorkflowDescriptors) {
                if (!descriptor.isVisible() && workflowsType != WorkflowsType.all) {
                    continue;
                }
                workflows.add(descriptor);
            }
        }
        return workflows.toArray(new WorkflowDescriptor[workflows.size()]);
    }

    /**
     * Builds one workflow per current descriptor. When the factory throws or returns null, a bare
     * workflow made from the descriptor and its file is used instead, so every descriptor still
     * gets a tree node.
     */
    private List<Workflow> createWorkflows() {
        List<Workflow> workflows = new ArrayList<>();
        for (WorkflowDescriptor workflowDescriptor : workflowDesciptors) {
            Workflow workflow = null;
            try {
                workflow = WorkflowFactory.createWorkflowForWFN(regionConfig, workflowFiles,
                    dataStore.getConfig().getModuleConfigFiles().getDefaults(), Properties.NONE, workflowDescriptor, null,
                    Properties.NONE);
            }
            catch (Exception e) {
                log.error(e);
            }
            if (workflow == null) {
                workflow = new Workflow(workflowDescriptor, workflowDescriptor.getWorkflowFile(), true, EnsembleSelection.NONE, false, null);
            }
            workflows.add(workflow);
            // Checked between workflows so that stopping a superseded load thread can end this
            // loop early; the load runnable catches Interruption.
            ThreadUtils.checkInterrupted();
        }
        return workflows;
    }

    /**
     * Returns an empty list when the segment has no workflow. Otherwise it returns one workflow
     * built with the segment's properties and module instances.
     */
    private List<Workflow> createWorkflows(SegmentNode segmentNode) {
        List<Workflow> workflows = new ArrayList<>(0);
        WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return workflows;
        }
        Workflow workflow = createWorkflowFromDescriptor(segmentNode.getProperties(), workflowDescriptor,
            segmentNode.getModuleInstanceDescriptors());
        workflows.add(workflow);
        return workflows;
    }

    /**
     * Looks up the workflow of the task run's task. An unknown id is logged and, like NONE, gives
     * an empty list; otherwise the list holds one workflow with no properties or module instance
     * filter.
     */
    private List<Workflow> createWorkflows(TaskRunDescriptor taskRunDescriptor) {
        WorkflowDescriptor workflowDescriptor;
        workflowDescriptor = regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        if (workflowDescriptor == null) {
            log.error("WorkflowDescriptor '" + taskRunDescriptor.getTaskDescriptor().getWorkflowId() + "' does not exist in the config");
            return new ArrayList<>(0);
        }
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return new ArrayList<>(0);
        }
        return Collections.singletonList(createWorkflowFromDescriptor(Properties.NONE, workflowDescriptor, ModuleInstanceDescriptor.NONE));
    }

    /**
     * Shared by the segment and task run variants. It uses the same fallback to a bare workflow
     * when the factory fails or returns null.
     */
    private Workflow createWorkflowFromDescriptor(Properties properties, WorkflowDescriptor workflowDescriptor,
        ModuleInstanceDescriptors moduleInstanceDescriptors) {
        Workflow workflow = null;
        try {
            workflow = WorkflowFactory.createWorkflowForWFN(regionConfig, workflowFiles,
                dataStore.getConfig().getModuleConfigFiles().getDefaults(), properties, workflowDescriptor,
                ModuleInstanceUtils.getIds(moduleInstanceDescriptors), Properties.NONE);
        }
        catch (Exception e) {
            log.error(e);
        }
        if (workflow == null) {
            workflow = new Workflow(workflowDescriptor, workflowDescriptor.getWorkflowFile(), true, EnsembleSelection.NONE, false, null);
        }
        return workflow;
    }

    /**
     * Chooses which workflows the tree shows. Outside the dockable mode, or with all region
     * workflows, it shows all of them, collapsed. In the dockable mode it shows the selected
     * segment's workflow if any, else the selected task run's, expanded. With neither, the tree is
     * empty. Building happens on a new thread.
     */
    private void loadWorkflowTree() {
        Runnable loadTreeRunnable = new Runnable() {
            @Override public void run() {
                if (!alive) {
                    return;
                }
                try {
                    final Cursor cursor = Cursor.getDefaultCursor();
                    setCursor(Cursors.ARROW_WAIT);
                    List<Workflow> workflows;
                    if (!dockableIfdPanel) {
                        workflowPanel.setExpandWorkflows(false);
                        workflows = createWorkflows();
                    }
                    else if (segmentNode != null && !allRegionWorkflows) {
                        workflowPanel.setExpandWorkflows(true);
                        workflows = createWorkflows(segmentNode);
                    }
                    else if (taskRunSelection != null && !allRegionWorkflows) {
                        workflowPanel.setExpandWorkflows(true);
                        workflows = createWorkflows(taskRunSelection.getTaskRunDescriptor());
                    }
                    else if (allRegionWorkflows) {
                        workflowPanel.setExpandWorkflows(false);
                        workflows = createWorkflows();
                    }
                    else {
                        workflows = new ArrayList<>(0);
                    }
                    workflowPanel.load(rebuildCompletely, workflows, dataStore, regionConfig, taskRunDescriptor, getWorkflowTreeRootNodeName());
                    // Resets to the default cursor, not to the cursor that was set before the
                    // load.
                    setCursor(cursor);
                    optionsButton.setEnabled(true);
                }
                catch (Interruption i) {
                    // thread is stopped, finish loading
                }
            }
        };
        // Only the newest load continues; the earlier one is stopped so two loads don't write to
        // the tree panel.
        if (loadThread != null) {
            ThreadUtils.stop(loadThread);
        }
        loadThread = ThreadUtils.newThread(loadTreeRunnable, "_LoadingWorkflowTree");
        loadThread.start();
    }

    public String getTitle() {
        return title;
    }

    @SuppressWarnings("SameReturnValue")
    public static Icon getIcon() {
        return FewsExplorerPluginRepository.getDefaultIcon(WorkflowNavigator.class);
    }

    /**
     * Only makes the panel visible; it doesn't raise its window.
     */
    public void toFront() {
        setVisible(true);
    }

    public boolean isAlive() {
        return alive;
    }

    public void closeWorkflowNavigator() {
        dispose();
    }

    /**
     * Disposes the closed frame and drops it from the tracked list so dispose does not close it
     * again.
     */
    private void childClosedListener(WindowEvent windowEvent) {
        Window window = windowEvent.getWindow();
        window.dispose();
        childWindows.remove(window);
    }

    /**
     * Marks the panel dead before stopping the thread, so a load that has not started yet returns
     * at once. It then unregisters this panel's data store listeners, removes the shared log
     * appender and closes all viewers opened from here.
     */
    public void dispose() {
        alive = false;
        ThreadUtils.stop(loadThread);
        initializationTimer.stop();
        dataStore.removeListeners(this);
        removeWorkflowNavigatorLogAppender();
        if (timeSeriesInfoPanel != null) {
            timeSeriesInfoPanel.dispose();
        }
        if (timeSeriesDialog != null) {
            timeSeriesDialog.dispose();
        }
        if (gridDisplay != null) {
            gridDisplay.dispose();
        }
        // The count is taken before the loop.
        int numberOfChildWindows = childWindows.size();
        for (int i = 0; i < numberOfChildWindows; i++) {
            childWindows.get(i).dispose();
        }
    }

    /**
     * Requires a non-null, non-NONE selection. It is ignored when run from the debug menu or while
     * a reload is starting. The selection replaces any segment; with all region workflows shown it
     * is stored but the tree is not reloaded, because that tree ignores selections.
     */
    @Override public void setTaskRunSelection(TaskRunSelection taskRunSelection) {
        Arguments.require.notNullAndNotNone(taskRunSelection);
        if (runFromDebugMenu) {
            return;
        }

        if (loadingTree) {
            return;
        }
        this.taskRunSelection = taskRunSelection;
        segmentNode = null;
        if (allRegionWorkflows) {
            return;
        }
        loadingTree = true;
        getWorkflowNavigatorLogAppender();
        rebuildWorkflowTreeAfterExplorerReload(true);
        loadingTree = false;
    }

    /**
     * Same rules as setTaskRunSelection for segments, except that null is accepted and leads to an
     * empty tree in the dockable mode.
     */
    @Override public void setSegment(SegmentNode segmentNode) {
        if (runFromDebugMenu) {
            return;
        }

        if (loadingTree) {
            return;
        }
        this.segmentNode = segmentNode;
        taskRunSelection = null;
        if (allRegionWorkflows) {
            return;
        }
        loadingTree = true;
        getWorkflowNavigatorLogAppender();
        rebuildWorkflowTreeAfterExplorerReload(true);
        loadingTree = false;
    }

    /**
     * Dropped while a reload is starting. Otherwise it goes both to the tree and to the time
     * series info tab.
     */
    @Override public void setTimeSeriesTableSelection(TimeSeriesTableSelection timeSeriesTableSelection) {
        if (loadingTree) {
            return;
        }
        workflowPanel.setTimeSeriesTableSelection(timeSeriesTableSelection);
        displayTimeSeriesInfo(timeSeriesTableSelection);
    }

    public void setDisplayPopups(boolean displayPopups) {
        this.displayPopups = displayPopups;
    }

    /**
     * Returns null, which callers treat as a cancel, when the top window is not a JFrame or when
     * the dialog yields no locations or no module instances. Otherwise it keeps only the picked
     * module instances and splits the sets per picked location at the current system time.
     */
    private TimeSeriesSets getUserSelectedSubSets(TimeSeriesSets timeSeriesSets,
        NavigatorTimeSeriesSelection navigatorTimeSeriesSelection) {
        Window currentWindow = WindowUtils.findTopWindow();
        if (!(currentWindow instanceof JFrame)) {
            return null;
        }
        TimeSeriesSelectionDialog timeSeriesSelectionDialog = new TimeSeriesSelectionDialog(
            (JFrame) currentWindow, timeSeriesSets, LocationUtils.asList(navigatorTimeSeriesSelection.getLocations()),
            ModuleInstanceUtils.asList(navigatorTimeSeriesSelection.getModuleInstanceDescriptors()), false, true, false, environment);
        timeSeriesSelectionDialog.setVisible(true);
        Locations selectedLocations = timeSeriesSelectionDialog.getSelectedLocations();
        ModuleInstanceDescriptors timeSeriesSetSelection = timeSeriesSelectionDialog.getModuleInstanceSelection();
        timeSeriesSelectionDialog.dispose();
        if (selectedLocations != null && timeSeriesSetSelection != null) {
            timeSeriesSets = timeSeriesSets.extractSubSets(timeSeriesSetSelection).createTimeSeriesSetPerLocation(selectedLocations,
                environment.getSystemTime());
        }
        else {
            timeSeriesSets = null;
        }
        return timeSeriesSets;
    }

    /**
     * Returns the header chosen in the dialog, or null when none was chosen.
     */
    private static FewsTimeSeriesHeader getUserSelectedHeader(FewsTimeSeriesHeaders headersSet) {
        final TimeSeriesHeadersSelectionDialog selectionDialog =
            new TimeSeriesHeadersSelectionDialog(WindowUtils.findTopWindow(), "Select gridded series", headersSet);
        selectionDialog.setVisible(true);
        FewsTimeSeriesHeader selectedHeader = selectionDialog.getSelectedHeader();
        if (selectedHeader != null) {
            return selectedHeader;
        }
        return null;
    }

    /**
     * Callers always pass at least one file, which get(0) needs. Several files share one panel.
     * The dialog is application-modal, so setVisible blocks until the user closes it.
     */
    @SuppressWarnings("unchecked")
    private void showInCustomViewer(ArrayList<ConfigFile> configFilesNeedingCustomViewer, CustomViewerType defaultCustomViewerType) {
        CustomViewPanel customViewPanel = new CustomViewPanel();
        if (configFilesNeedingCustomViewer.size() > 1) {
            customViewPanel.setConfigFiles(configFilesNeedingCustomViewer);
        }
        else {
            customViewPanel.setConfigFile(configFilesNeedingCustomViewer.get(0));
        }
        customViewPanel.setCustomViewerType(defaultCustomViewerType);
        customViewPanel.run();
        final JDialog dialog = new JDialog(WindowUtils.getParentFrame(this), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setTitle(customViewPanel.getTitle());
        dialog.add(customViewPanel);
        dialog.pack();
        WindowUtils.centerToOwner(dialog);
        dialog.setVisible(true);
    }

    /**
     * Reloads only when a relevant option changed. In the dockable mode that is the workflow type
     * or the all-region flag; otherwise only the type counts.
     */
    public void showPreferences() {
        Window currentWindow = WindowUtils.findTopWindow();
        if (!(currentWindow instanceof JFrame)) {
            return;
        }
        WorkflowNavigatorOptionsDialog optionsDialog =
            new WorkflowNavigatorOptionsDialog((JFrame) currentWindow, true, this.workflowsType, dockableIfdPanel, this.allRegionWorkflows);
        optionsDialog.setVisible(true);
        WorkflowsType newWorkflowsType = optionsDialog.getWorkflowsType();
        boolean newAllRegionWorkflows = optionsDialog.isAllRegionWorkflows();
        if (dockableIfdPanel) {
            if (this.allRegionWorkflows == newAllRegionWorkflows && this.workflowsType == newWorkflowsType) {
                return;
            }
        }
        else if (this.workflowsType == newWorkflowsType) {
            return;
        }
        reloadConfiguration(newWorkflowsType, newAllRegionWorkflows);
    }

    /**
     * For example, a segment named X gives "Workflow Navigator Timeseries:   segment X;    "
     * followed by the names selected in the tree.
     */
    private String composeTimeSeriesDialogTitle() {
        StringBuffer stringBuffer = new StringBuffer("Workflow Navigator Timeseries:   ");
        if (segmentNode != null && segmentNode.getNode() != null) {
            stringBuffer.append("segment ");
            stringBuffer.append(segmentNode.getNode().getName());
            stringBuffer.append(";    ");
        }
        stringBuffer.append(workflowPanel.getSelectedObjectNames());
        return stringBuffer.toString();
    }

    /**
     * In the dockable mode with a single workflow shown, the root is named after the segment, or
     * gets a placeholder text; otherwise it takes the explorer frame's title.
     */
    private String getWorkflowTreeRootNodeName() {
        if (dockableIfdPanel && !allRegionWorkflows) {
            if (segmentNode == null || segmentNode == SegmentNode.NONE) {
                return "(no segment selected)";
            }
            else if (segmentNode.getNode() == null || segmentNode.getNode().getName() == null) {
                if (taskRunSelection != null) {
                    return taskRunSelection.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId();
                }
                return "no selections";
            }
            else {
                return "segment " + segmentNode.getNode().getName();
            }
        }
        return environment.getExplorerFrame().getTitle();
    }

    /**
     * An empty datum name falls back to "GlobalDatum".
     */
    private String getGlobalDatumName() {
        String globalDatum = environment.getGlobalDatum();
        if (globalDatum.length() < 1) {
            globalDatum = "GlobalDatum";
        }
        return globalDatum;
    }

    /**
     * A null or empty datum name falls back to "LocalDatum".
     */
    private String getLocalDatumName() {
        String localDatum = environment.getLocalDatum();
        if (localDatum == null || localDatum.isEmpty()) {
            localDatum = "LocalDatum";
        }
        return localDatum;
    }

    /**
     * Returns a new collection in the same order. Each set whose relative view period exists but
     * has no start is switched to complete-forecast reading, so it still gets data without a start
     * time; the other sets are unchanged.
     */
    private static TimeSeriesSets checkStartIsFilledIn(TimeSeriesSets timeSeriesSets) {
        ArrayList<TimeSeriesSet> changedSets = new ArrayList<>(timeSeriesSets.size());
        int numberOfSets = timeSeriesSets.size();
        for (int index = 0; index < numberOfSets; index++) {
            TimeSeriesSet changedSet = timeSeriesSets.get(index);
            RelativePeriod displayPeriod = timeSeriesSets.get(index).getRelativeViewPeriod();
            if (displayPeriod != RelativePeriod.NEVER && !displayPeriod.hasStart()) {
                changedSet = changedSet.createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
            }
            changedSets.add(changedSet);
        }
        return new TimeSeriesSets(changedSets);
    }

    /**
     * Without a launcher this is false. A running segment selection plugin makes it true;
     * otherwise it depends on whether that plugin is configured under "topology tree".
     */
    private boolean isSegmentSelectionConfigured() {
        if (FewsInstance.getLauncher() == null) {
            return false;
        }
        if (FewsInstance.getLauncher().getRunningPlugin(SegmentSelectionDialog.class) != null) {
            return true;
        }
        // See if the plugin is configured.
        return FewsInstance.getLauncher().isPluginConfigured(SegmentSelectionDialog.class, "topology tree");
    }

    /**
     * True unless looking up the grid display config file throws FileNotFoundException.
     */
    private boolean isGridDisplayConfigured() {
        try {
            FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, GridDisplay.class);
        }
        catch (FileNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Lazily created and cached. It shows current and selected runs, and always overrules the view
     * period with any time, so reads are not limited by the display period.
     */
    private TimeSeriesView getTimeSeriesView() throws DataStoreException {
        TimeSeriesView internalTimeSeriesView = this.timeSeriesView;
        if (internalTimeSeriesView != null) {
            return internalTimeSeriesView;
        }
        internalTimeSeriesView = environment.createTimeSeriesView();
        internalTimeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        internalTimeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
        internalTimeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);
        internalTimeSeriesView.setOverruleViewPeriodAlways(true);
        timeSeriesView = internalTimeSeriesView;
        return timeSeriesView;
    }

    /**
     * Separate cached view for task run data. It shows only series added by specific task runs,
     * with group statistics and an unlimited maximum view period.
     */
    private TimeSeriesView getTimeSeriesViewForSpecificTaskRuns() throws DataStoreException {
        TimeSeriesView internalInfosTimeSeriesView = this.infosTimeSeriesView;
        if (internalInfosTimeSeriesView != null) {
            return internalInfosTimeSeriesView;
        }
        internalInfosTimeSeriesView = environment.createTimeSeriesView();
        internalInfosTimeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        internalInfosTimeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);
        internalInfosTimeSeriesView.setOverruleViewPeriodAlways(true);
        internalInfosTimeSeriesView.setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
        internalInfosTimeSeriesView.setCalculatedStatistics(TimeSeriesInfoStatistics.TIME_SERIES_GROUP);
        internalInfosTimeSeriesView.setMaximumViewPeriod(Period.ANY_TIME);
        infosTimeSeriesView = internalInfosTimeSeriesView;
        return internalInfosTimeSeriesView;
    }

    @Override public boolean isPreferredSizeSet() {
        return true;
    }

    /**
     * Shows the selected run's scalar and sample series. A read failure is logged and leaves the
     * dialog as it was. When the infos have no period, the default period is left unchanged. A
     * zero-length period is widened by one hour each side, so a single value at 12:00 gives 11:00
     * to 13:00. System time is frozen so that period stays in view.
     */
    private void showTaskRunTimeSeries(TimeSeriesDialog displayPanel, final TaskRunSelection taskRunSelection, TimeSeriesSets timeSeriesSets) {
        TimeSeriesInfos infos;
        TimeSeriesView timeSeriesView;
        try {
            timeSeriesView = getTimeSeriesViewForSpecificTaskRuns();
            infos = createTimeSeriesInfos(taskRunSelection, timeSeriesView, timeSeriesSets, TimeSeriesValueType.SCALAR,
                TimeSeriesValueType.SAMPLE);
            displayPanel.setSelectedTimeSeriesHeaders(timeSeriesView.createTimeSeriesHeaders(infos));
        }
        catch (DataStoreException e) {
            log.error("Cannot show time series %s", e);
            return;
        }
        displayPanel.setViewMode(timeSeriesView.getViewMode());
        Period period = infos.getPeriod();
        if (period == Period.NEVER) {
            return;
        }

        if (period.getDuration() == 0) {
            period = Period.create(period.getStartTime() - 3600000, period.getEndTime() + 3600000);
        }
        displayPanel.setFreezeSystemTime(true);
        displayPanel.updateDefaultPeriod(period);
    }

    /**
     * A failure is logged and yields an empty header set; showGriddedSeries then returns without
     * opening anything.
     */
    private FewsTimeSeriesHeaders getTaskRunTimeSeriesHeaders(TimeSeriesSets timeSeriesSets, TimeSeriesValueType... valueTypes) {
        TimeSeriesView timeSeriesView;
        try {
            timeSeriesView = getTimeSeriesViewForSpecificTaskRuns();
            return timeSeriesView.createTimeSeriesHeaders(
                createTimeSeriesInfos(taskRunSelection, timeSeriesView, timeSeriesSets, valueTypes));
        }
        catch (DataStoreException e) {
            log.error("Cannot show time series %s", e);
            return FewsTimeSeriesHeaders.NONE;
        }
    }

    /**
     * Reads the infos of all system activities of the selection, then keeps only those matching
     * the given sets and value types. The finally block closes the database-reading mark even when
     * the read throws. A DataStoreException gives an empty result.
     */
    private TimeSeriesInfos createTimeSeriesInfos(TaskRunSelection taskRunSelection, TimeSeriesView timeSeriesView,
        TimeSeriesSets timeSeriesSets, TimeSeriesValueType... valueTypes) {
        TimeSeriesInfos infos;
        SystemActivityDescriptor[] systemActivityDescriptors = taskRunSelection.getSystemActivityDescriptors();
        environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
        try {
            infos = timeSeriesView.readInfos(systemActivityDescriptors);
            infos = WorkflowNavigatorUtils.filterTimeSeriesInfos(infos, timeSeriesSets, valueTypes);
        }
        catch (DataStoreException e) {
            log.error("Cannot show time series %s", e);
            return TimeSeriesInfos.NONE;
        }
        finally {
            environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
        }
        return infos;
    }

    /**
     * Finds the appender by class, so any instance removes the one appender that all instances
     * share.
     */
    private static void removeWorkflowNavigatorLogAppender() {
        WorkflowNavigatorLogAppender wfnAppender =
            (WorkflowNavigatorLogAppender)LogUtils.getAppender(WorkflowNavigatorLogAppender.class);
        if (wfnAppender == null) {
            return;
        }
        LogUtils.removeAppender(wfnAppender);
    }

    /**
     * Get-or-add by class, so at most one appender is added through this method. It is called
     * before every reload so the appender is present again after another instance's dispose
     * removed it.
     */
    static WorkflowNavigatorLogAppender getWorkflowNavigatorLogAppender() {
        WorkflowNavigatorLogAppender appender =
            (WorkflowNavigatorLogAppender)LogUtils.getAppender(WorkflowNavigatorLogAppender.class);
        if (appender != null) {
            return appender;
        }
        return LogUtils.addAppender(new WorkflowNavigatorLogAppender());
    }
}
