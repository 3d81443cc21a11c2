/*
 * A Swing plugin panel that shows a tree of workflows and lets the user open the time series,
 * grids, rating curves and config files those workflows refer to. run(..) wires the panel to the
 * environment and starts a one-second timer, and the first loadWorkflowTree call comes only once
 * the data store reports it is initialized. Loading runs on background threads that build Workflow
 * objects from the visible region workflows, the selected segment or the selected task run, then
 * hand them to the tree panel on the event thread. Config change events, segment and task run
 * selections, highlighted headers and preference changes all lead back to loadWorkflowTree, and
 * isRebuildCompletely decides between building new workflows and updating the existing tree nodes
 * in place. dispose stops the timer and loader thread, removes listeners and the log appender, and
 * disposes the panels and windows this class opened.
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
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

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
import nl.ixvodex.fews.gui.plugin.timeserieslister.TimeSeriesInfoTablePanel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.Type;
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
import nl.ixvodex.fews.util.swing.DiffDialog;
import nl.ixvodex.fews.util.swing.TimeSeriesSelectionDialog;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExtendedThread;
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
 * Implements several consumer interfaces so the launcher can push segment, task run and time
 * series table selections into the panel; a segment or task run push rebuilds the tree, while a
 * table selection only updates the tree selection and the info tab.
 */
public final class WorkflowNavigator extends JPanel implements FewsExplorerPlugin,
    TitleProvider,
    SegmentSelectionConsumer,
    TaskRunSelectionConsumer,
    TimeSeriesTableSelectionConsumer,
    WorkflowNavigatorContext
{
    private static final Logger log = LogManager.getLogger();

    /**
     * True while no tree load is in progress. The loader in loadWorkflowTree sets it false before
     * starting the processing thread, and the event-thread action sets it back to true, so a load
     * requested in between finds it false and does nothing. dispose sets it false as well. It is
     * volatile because loader, processing and event threads all read or write it.
     */
    private volatile boolean alive = true;
    /**
     * Set once by dispose; the processing thread checks it before running the tree update on the
     * event thread, so a disposed panel is not updated afterwards.
     */
    private volatile boolean disposed = false;
    /**
     * Guard against re-entrant reloads from the event handlers. It covers only the synchronous
     * part of a reload: loadWorkflowTree returns as soon as the loader thread has started, so the
     * flag is already false again while the tree is still being built.
     */
    private boolean loadingTree = false;
    private boolean displayPopups = true;
    /**
     * Reused while its frame is alive: new selections are sent to the open frame, and a new frame
     * is created only when there is none or it has been closed.
     */
    private FewsExplorerPluginFrame timeSeriesDialog = null;
    /**
     * Same reuse rule as timeSeriesDialog, for gridded series shown by showGriddedSeries.
     */
    private FewsExplorerPluginFrame gridDisplay = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Lazily created by getTimeSeriesView and kept for the life of the panel; its statistics
     * setting is changed and reset around each info read in displayTimeSeriesInfo.
     */
    private TimeSeriesView timeSeriesView = null;
    /**
     * Lazily created by getTimeSeriesViewForSpecificTaskRuns; despite the name it serves every
     * task run read, for charts, grids and infos alike.
     */
    private TimeSeriesView infosTimeSeriesView = null;

    /**
     * Top side holds the workflow tree, bottom side the tabbed pane; a divider size of 0 hides the
     * divider while the tabbed pane is hidden.
     */
    private final JSplitPane workflowSupportSplitPane = new JSplitPane();
    /**
     * Holds at most one tab: ensureTabbedPaneTab swaps the component at index 0 and hideInfo
     * removes it, so the find results and the time series info never show side by side.
     */
    private final JTabbedPane tabbedPane = new JTabbedPane();

    private final JButton optionsButton = new JButton();

    private WorkflowNavigatorTreePanel workflowPanel;
    private WorkflowNavigatorSearchResultsPanel findPanel;
    private TimeSeriesInfoTablePanel timeSeriesInfoPanel;
    private String title;

    /**
     * Mutually exclusive with taskRunSelection: setSegment clears the task run and
     * setTaskRunSelection clears the segment. When both are null, a full rebuild loads all
     * descriptors in workflowDesciptors instead of a single workflow.
     */
    private SegmentNode segmentNode = null;
    /**
     * When set, it takes precedence over segmentNode in loadWorkflowTree and switches time series
     * and grid reads to the task run view.
     */
    private TaskRunSelection taskRunSelection = null;

    /**
     * Created and started in run(..); dispose stops it, so dispose expects run(..) to have been
     * called.
     */
    private Timer initializationTimer = null;
    /**
     * Rating curve frames opened by showRatingCurves; each one removes itself when closed and
     * dispose disposes the rest.
     */
    private final List<Window> childWindows = new ArrayList<Window>();
    /**
     * Polls once per tick. When the data store is initialized it stops the timer first, so the
     * tree is loaded only once from here, then reapplies the log appender's time zone, clears the
     * wait message and loads the tree; until then it shows the store's progress message.
     */
    private final ActionListener initializationTimerActionListener = new ActionListener()
    {
        public void actionPerformed(final ActionEvent e)
        {
            if (dataStore.isInitialized())
            {
                initializationTimer.stop();
                getWorkflowNavigatorLogAppender().applyDefaultTimeZone();
                FewsInstance.setWaitMessage(null);
                loadWorkflowTree();
            }
            else
            {
                FewsInstance.setWaitMessage(dataStore.getInitializationMessage());
            }
        }
    };

    // FewsExplorerPlugin env fields
    private FewsEnvironment environment;
    /**
     * Refreshed from the environment on every reload, since the data store and region config may
     * change after a configuration reload.
     */
    private DataStore dataStore = null;
    private RegionConfig regionConfig = null;

    // the panel is set to dockable if it is not in a plugin frame and segment selection is configured
    private boolean dockableIfdPanel = false;
    /**
     * Must be set before run(..). When true, the segment and task run pushes are ignored and
     * dockable detection in run(..) is skipped, so dockableIfdPanel stays false.
     */
    private boolean runFromDebugMenu = false;

    /**
     * Read by the processing thread: true builds new Workflow objects, false updates the workflows
     * held by the existing tree nodes. Each reload path sets it before calling loadWorkflowTree.
     */
    private boolean rebuildCompletely = true;
    /**
     * The region config file the workflow descriptors came from at the last isRebuildCompletely
     * call; null or outdated forces a full rebuild.
     */
    private ConfigFile workflowDescriptorsConfigFile = null;

    /**
     * These counts start at -1, which no list size can equal, so the first isRebuildCompletely
     * call always asks for a full rebuild.
     */
    private int numActiveWorkflowFiles = -1;
    private int numActiveModuleConfigFiles = -1;
    private int numActiveIdMapFiles = -1;
    private int numActiveUnitConversionsFiles = -1;
    private int numActiveFlagConversionsFiles = -1;

    /**
     * Replaced in run(..) by the options for this data store and region config; used by
     * showRatingCurves.
     */
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

    // preferences
    private boolean allRegionWorkflows = false; // tells that all defined workflows are displayed, not only the ones of the topology
    /**
     * visible keeps only descriptors marked visible, all adds the invisible ones (see
     * getWorkflowDescriptors).
     */
    private WorkflowNavigatorOptionsDialog.WorkflowsType workflowsType = WorkflowNavigatorOptionsDialog.WorkflowsType.visible;

    /**
     * The filtered descriptor array that createWorkflows() iterates during a full rebuild without
     * a segment or task run.
     */
    private WorkflowDescriptor[] workflowDesciptors = null;
    private ConfigFileSelection<Type.Workflows> workflowFiles = null;
    /**
     * The current loader thread; loadWorkflowTree stops the previous one before starting a new
     * one, and dispose stops it too.
     */
    private ExtendedThread loadThread = null;

    /**
     * Registered in run(..). Ignores events that arrive during a reload; otherwise it forces a
     * full rebuild with fresh data store, region config and workflow files.
     */
    private void configFilesChangedListener(final Config event)
    {
        if (loadingTree) return;
        loadingTree = true;
        getWorkflowNavigatorLogAppender(); // to install the appender
        rebuildWorkflowTreeAfterExplorerReload(true);
        loadingTree = false;
    }

    /**
     * Forwards keyboard focus to the tree, except before run(..) has built it or during a reload.
     */
    private void gainedFocusListener(final FocusEvent event)
    {
        if (workflowPanel == null) return;

        if (loadingTree) return;

        workflowPanel.requestFocusInWindow();
    }

    /**
     * environment is set only by run(..), so this throws once run(..) has been called.
     */
    public void setRunFromDebugMenu(final boolean runFromDebugMenu)
    {
        if (environment != null) throw new IllegalStateException("Use before run(..) method");
        this.runFromDebugMenu = runFromDebugMenu;
    }

    public boolean runsFromDebugMenu()
    {
        return runFromDebugMenu;
    }

    /**
     * The order of steps matters: environment, data store and region config must be set before
     * getWorkflowDescriptors and the display options read them, and dockableIfdPanel must be known
     * before the tree and find panels are configured. The tree itself is not loaded here; the
     * initialization timer does that.
     */
    public void run(FewsEnvironment environment, final String title) throws Exception
    {
        if (environment == null) throw new IllegalArgumentException("environment == null");

        // A null or empty title falls back to the default name.
        if (title == null || title.isEmpty())
        {
            this.title = "Workflow Navigator";
        }
        else
        {
            this.title = title;
        }

        // Installs the log appender, or reuses the one already installed, before anything else
        // logs; the timer applies the time zone again once the data store is ready.
        getWorkflowNavigatorLogAppender().applyDefaultTimeZone();

        this.environment = environment;
        dataStore = environment.getDataStore();
        regionConfig = environment.getRegionConfig();
        // The first load always uses the visible type, matching the field's default value.
        workflowDesciptors = getWorkflowDescriptors(WorkflowNavigatorOptionsDialog.WorkflowsType.visible);

        workflowFiles = dataStore.getConfig().getWorkflowFiles().getDefaults();
        displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);

        if (!runFromDebugMenu)
        {
            // The panel counts as a separate frame when its parent is not a plugin frame; only
            // then, and only with segment selection configured, does it follow the segment
            // selection.
            final boolean isSeparateFrame = !(WindowUtils.getParentFrame(this) instanceof FewsExplorerPluginFrame);
            final boolean segmentSelectionConfigured = isSegmentSelectionConfigured();
            dockableIfdPanel = isSeparateFrame && segmentSelectionConfigured;
        }

        timeSeriesInfoPanel = new TimeSeriesInfoTablePanel(environment, "WFN");
        timeSeriesInfoPanel.setFooterVisible(false);

        // Config changes after this point trigger configFilesChangedListener, which is ignored
        // while loadingTree is set.
        dataStore.getConfig().addChangeListener(this, (final Config event) -> configFilesChangedListener(event));

        // task RunSelection
        final TaskRunDescriptorSelection taskRunDescriptors = environment.getSelection().getTaskRunDescriptors();
        // The task descriptor comes from the current selection only when exactly one task run is
        // selected; with zero or two selected it is NONE.
        final TaskDescriptor taskDescriptor = (taskRunDescriptors.size() == 1) ? taskRunDescriptors.iterator().next().getTaskDescriptor() : TaskDescriptor.NONE;
        taskRunDescriptor = new TaskRunDescriptor(
            "dummy",
            taskDescriptor,
            TaskRunStatus.RUNNING,
            this.environment.getSystemTime());

        // OverviewSelection
        if (dockableIfdPanel)
        {
            // In dockable mode the initial segment is taken from the environment; a missing
            // selection or selected segment leaves segmentNode null, meaning all workflows.
            final SegmentSelection segmentSelection = this.environment.getSegmentSelection();
            if (segmentSelection != null)
            {
                final SegmentNode tempSegmentNode = segmentSelection.getSelectedSegment();
                if (tempSegmentNode != null) segmentNode = tempSegmentNode;
            }
        }

        ////////////////////////
        // gui stuff
        setLayout(new BorderLayout());
        // The preferred size is 80% of the screen in each direction, e.g. 1920x1080 gives
        // 1536x864; isPreferredSizeSet reports it as set.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension preferredSize = new Dimension((int) (screenSize.getWidth() * 0.8), (int) (screenSize.getHeight() * 0.8));
        setPreferredSize(preferredSize);

        workflowSupportSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        workflowSupportSplitPane.setDividerLocation(0.95);
        workflowSupportSplitPane.setBorder(null);
        workflowSupportSplitPane.setOneTouchExpandable(true);
        // A divider size of 0 hides the divider while only the tree is shown; displaySearchResult
        // and displayTimeSeriesInfo restore the look-and-feel size.
        workflowSupportSplitPane.setDividerSize(0);

        // Tells the tree whether a grid display config exists, checked by the existence of its
        // display config file.
        workflowPanel = new WorkflowNavigatorTreePanel(this, isGridDisplayConfigured());
        workflowSupportSplitPane.add(workflowPanel, JSplitPane.TOP);

        findPanel = new WorkflowNavigatorSearchResultsPanel(this);

        // In dockable mode the tree does not log loading messages and both the tree and the find
        // panel expand workflows.
        if (dockableIfdPanel)
        {
            workflowPanel.setLogLoadingMessages(false);
            workflowPanel.setExpandWorkflows(true);
            findPanel.setExpandWorkflows(true);
        }

        // The bottom pane stays hidden until a search result or time series info is shown.
        tabbedPane.setVisible(false);
        workflowSupportSplitPane.add(tabbedPane, JSplitPane.BOTTOM);
        add(workflowSupportSplitPane, BorderLayout.CENTER);
        addFocusListener(new FocusGainedAdapter((FocusEvent event) -> gainedFocusListener(event)));

        // The timer ticks every 1000 ms, so the first load happens at the first tick that finds
        // the data store initialized, at the earliest one second after run(..).
        initializationTimer = new Timer(1000, initializationTimerActionListener);
        initializationTimer.start();

        setVisible(true);
    }

    /**
     * Opens an info dialog titled "type: id" with the node's messages; messages that trim to
     * nothing show the localized no-message text instead.
     */
    public void showObjectMessages(final WorkflowNavigatorTreeNode selectedNode)
    {
        if (selectedNode == null) return; // it should never happen

        final FewsInfoDialog dialog = new FewsInfoDialog(
            WindowUtils.getParentFrame(this),
            selectedNode.getType() + ": " + selectedNode.getId(),
            true);
        dialog.setTextFont(SwingUtils.getScaledFont(new Font("Helvetica", Font.PLAIN, 10)));
        final String infoText = TextUtils.trimToNull(selectedNode.getMessages());
        dialog.setInfoText((infoText != null) ? infoText : Messages.get("WFN.Messages.NoMessage"));
        dialog.showDialog();
    }

    /**
     * Removes the single tab and hides the bottom pane again; does nothing when no tab is present.
     */
    public void hideInfo()
    {
        if (tabbedPane.getTabCount() < 1) return;

        tabbedPane.setVisible(false);
        tabbedPane.remove(0);
        workflowSupportSplitPane.setDividerSize(0);
    }

    /**
     * Switches the tab to the find panel even for a null result; null clears the find panel and
     * leaves the pane's visibility unchanged.
     */
    public void displaySearchResult(final WorkflowNavigatorSearchResult searchResult)
    {
        ensureTabbedPaneTab(findPanel.getClass(), findPanel, Messages.get("WFN.Tab.Find"));
        tabbedPane.setSelectedIndex(0);

        if (searchResult == null)
        {
            findPanel.clear();
            return;
        }
        tabbedPane.setVisible(true);
        workflowSupportSplitPane.setDividerSize(UIManager.getInt("SplitPane.dividerSize"));
        workflowSupportSplitPane.setDividerLocation(0.5);
        findPanel.load(searchResult);
    }

    /**
     * A selection identical to NONE clears the info table without making the pane visible; any
     * other selection opens the pane at half height and reads infos for the selected series
     * headers.
     */
    private void displayTimeSeriesInfo(final TimeSeriesTableSelection timeSeriesArrays)
    {
        ensureTabbedPaneTab(timeSeriesInfoPanel.getClass(), timeSeriesInfoPanel, Messages.get("WFN.Tab.TimeSeriesInfo"));
        tabbedPane.setSelectedIndex(0);

        if (timeSeriesArrays == TimeSeriesTableSelection.NONE)
        {
            timeSeriesInfoPanel.setTimeSeriesInfos(
                TimeSeriesInfos.NONE,
                TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS,
                true);
            return;
        }
        tabbedPane.setVisible(true);
        workflowSupportSplitPane.setDividerSize(UIManager.getInt("SplitPane.dividerSize"));
        workflowSupportSplitPane.setDividerLocation(0.5);

        try
        {
            // fewstimeseriesinfos for selected timeseries
            final TimeSeriesView timeSeriesView = getTimeSeriesView();
            // The shared view gets the statistics the panel asks for only for this read and is
            // reset to DEFAULT afterwards, since the same cached view serves the grid and chart
            // paths.
            timeSeriesView.setCalculatedStatistics(timeSeriesInfoPanel.getCalculatedStatistics());
            final TimeSeriesInfos timeSeriesInfos = timeSeriesView.readInfos(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays.getTimeSeriesArrays()));
            // If readInfos throws, this reset is skipped and the error is only logged, so the view
            // keeps the panel's statistics and the table keeps its previous content.
            timeSeriesView.setCalculatedStatistics(TimeSeriesInfoStatistics.DEFAULT);
            timeSeriesInfoPanel.setTimeSeriesInfos(timeSeriesInfos, TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS, true);
        }
        catch (DataStoreException e)
        {
            log.error(e);
        }
    }

    /**
     * Compares classes, not instances: a tab of the same class is kept as it is, title included.
     * Each class here maps to one panel field, so the same class means the same component.
     */
    private void ensureTabbedPaneTab(final Class<? extends Component> clazz, final Component component, final String title)
    {
        if (tabbedPane.getTabCount() < 1)
        {
            tabbedPane.add(component, title);
        }
        else if (!tabbedPane.getComponentAt(0).getClass().equals(clazz))
        {
            // Index 0 is the only tab position used, so removing it leaves the pane empty before
            // the new component is added.
            tabbedPane.remove(0);
            tabbedPane.add(component, title);
        }
    }

    /**
     * Each file gets its own difference dialog, so n files open n dialogs.
     */
    public void openConfigFileWithResolvedProperties(final ConfigFileInfo[] configFileInfos)
    {
        for (final ConfigFileInfo configFileInfo : configFileInfos)
        {
            openConfigFileInDifferenceDialog(configFileInfo);
        }
    }

    /**
     * Files are first opened in the platform's default application. Files with no local File, or
     * whose open fails, are collected and shown together in one text viewer, e.g. two files
     * without a File and one failed open give a single viewer with three files.
     */
    public void openConfigFiles(final ConfigFileInfo[] configFileInfos)
    {
        final Desktop desktop = Desktop.getDesktop();
        final ArrayList<ConfigFile> remainingConfigFiles = new ArrayList<ConfigFile>(); // The configfiles that do not have a file.
        for (final ConfigFileInfo configFileInfo : configFileInfos)
        {
            final ConfigFile configFile = configFileInfo.getConfigFile();
            final File file = configFile.getFile();
            if (file == null)
            {
                remainingConfigFiles.add(configFile);
                continue;
            }

            try
            {
                desktop.open(file);
            }
            catch (final IOException e)
            {
                remainingConfigFiles.add(configFile);
                log.error(e);
            }
        }
        // Nothing is shown when every file opened externally, which also keeps showInCustomViewer
        // from receiving an empty list.
        if (!remainingConfigFiles.isEmpty()) showInCustomViewer(remainingConfigFiles, CustomViewerType.TEXT);
    }

    /**
     * Handles each file on its own: a file with viewer type NONE and a local File opens
     * externally, and any other file gets its own modal viewer, so several files open one viewer
     * after another.
     */
    public void openConfigFilesWithCustomViewer(final ConfigFileInfo[] configFileInfos)
    {
        final Desktop desktop = Desktop.getDesktop();
        for (final ConfigFileInfo configFileInfo : configFileInfos )
        {
            final ConfigFile configFile = configFileInfo.getConfigFile();
            final CustomViewerType customViewerType = configFileInfo.getCustomViewerType();

            final File file = configFile.getFile();
            // Unlike openConfigFiles, a failed external open here is only logged and the file is
            // not shown in a viewer.
            if (customViewerType == CustomViewerType.NONE && file != null)
            {
                try
                {
                    desktop.open(file);
                }
                catch (final IOException e)
                {
                    log.error(e);
                }
            }
            else
            {
                final ArrayList<ConfigFile> configFiles = new ArrayList<ConfigFile>(1);
                configFiles.add(configFile);
                showInCustomViewer(configFiles, customViewerType);
            }
        }
    }

    /**
     * Shows the configured text on the left and the text with property tags replaced on the right.
     * Unreadable text shows nothing, and a failing replacement is logged with no dialog shown.
     */
    private void openConfigFileInDifferenceDialog(final ConfigFileInfo configFileInfo)
    {
        String rawConfigFileText = WorkflowNavigatorUtils.getTextFromConfigFile(configFileInfo.getConfigFile());
        if (rawConfigFileText == null) return;

        // With no properties, a banner is put on top and the right side becomes a clone of the
        // left, so both sides show the same lines, banner included.
        if (configFileInfo.getProperties().isEmpty())
        {
            rawConfigFileText = "\nNO PROPERTIES CAN BE RESOLVED\n\n" + rawConfigFileText;
        }

        final String[] unresolvedLines = TextUtils.split(rawConfigFileText, '\n');
        String[] replacedLines = null;
        try
        {
            replacedLines = configFileInfo.getProperties().isEmpty()
                ? unresolvedLines.clone()
                : WorkflowNavigatorUtils.replaceTags(unresolvedLines, configFileInfo.getProperties());
        }
        catch (final Exception e)
        {
            log.error(e.getMessage());
            return;
        }

        // The dialog is 110% of the panel's width and 90% of its height, e.g. a 1000x800 panel
        // gives 1100x720.
        final DiffDialog dialog = new DiffDialog(
            WindowUtils.getParentFrame(this),
            configFileInfo.getConfigFile().getUrl(),
            new String[] { "Configured", "Resolved" },
            unresolvedLines,
            replacedLines,
            new Dimension(getWidth() * 11 / 10, getHeight() * 9 / 10));

        // Made visible later on the event thread, after the current event has been handled.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Reloads after a preference change, and only for an explorer environment. A changed workflows
     * type always forces a full rebuild; a changed all-region choice forces one only in dockable
     * mode, because only there is it stored.
     */
    private void reloadConfiguration(final WorkflowNavigatorOptionsDialog.WorkflowsType invisibleWorkflows, final boolean isAllRegionWorkflows)
    {

        if (!(environment instanceof FewsExplorerEnvironment))
        {
            log.error("environment NOT instanceof FewsExplorerEnvironment, cannot reload configuration");
            return;
        }

        final FewsExplorerEnvironment fewsExplorerEnvironment = (FewsExplorerEnvironment) environment;

        // Checked after the environment test, so a non-explorer environment logs an error even
        // during a reload.
        if (loadingTree) return;

        loadingTree = true; // to not react to fewsexplorerreload event

        optionsButton.setEnabled(false);

        final Cursor cursor = getCursor();
        setCursor(Cursors.ARROW_WAIT);

        //clear search result
        findPanel.clear();

        // Starts from an in-place update, and each of the following checks can switch to a full
        // rebuild.
        rebuildCompletely = false;
        if (workflowsType != invisibleWorkflows)
        {
            rebuildCompletely = true;
            workflowsType = invisibleWorkflows;
        }
        if (dockableIfdPanel && allRegionWorkflows != isAllRegionWorkflows)
        {
            rebuildCompletely = true;
            allRegionWorkflows = isAllRegionWorkflows;
        }

        dataStore = environment.getDataStore();
        regionConfig = environment.getRegionConfig();
        workflowDesciptors = getWorkflowDescriptors(workflowsType);

        // Called even when a rebuild is already decided, because isRebuildCompletely also stores
        // the new config snapshot for later comparisons.
        if (isRebuildCompletely()) rebuildCompletely = true;

        // The cursor is restored before the load starts, so the wait cursor covers only the
        // preparation, not the background tree build.
        setCursor(cursor);
        loadWorkflowTree();

        loadingTree = false;
    }

    /**
     * Reload path used for config changes and for segment and task run pushes. The region config
     * and workflow files come from the data store's defaults, not from the environment as in
     * reloadConfiguration.
     */
    private void rebuildWorkflowTreeAfterExplorerReload(final boolean forceRebuild)
    {
        optionsButton.setEnabled(false);

        findPanel.clear();

        dataStore = environment.getDataStore();
        regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        workflowFiles = dataStore.getConfig().getWorkflowFiles().getDefaults();
        workflowDesciptors = getWorkflowDescriptors(workflowsType);

        // Evaluated before forceRebuild so the snapshot in isRebuildCompletely is updated even
        // when the rebuild is forced; every caller in this class passes true.
        rebuildCompletely = isRebuildCompletely();
        if (forceRebuild) rebuildCompletely = true;

        loadWorkflowTree();
    }

    /**
     * @return true if a full rebuild (everything) is needed,
     * otherwise only the updated WorkflowDescriptors and Workflows need to be reloaded.
     */
    private boolean isRebuildCompletely()
    {
        // A full rebuild is needed when the descriptor config file is unknown or outdated, or when
        // the number of active workflow, module config, id map, unit conversion or flag conversion
        // files has changed.
        boolean reloadCompletely = false;
        if (workflowDescriptorsConfigFile == null || workflowDescriptorsConfigFile.isOutdated()) reloadCompletely = true;

        final ActiveConfigFiles activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
        final int newNumActiveWorkflowFiles = activeConfigFiles.getActiveWorkflowFiles().size();
        final int newNumActiveModuleConfigFiles = activeConfigFiles.getActiveModuleConfigFiles().size();
        final int newNumActiveIdMapFiles = activeConfigFiles.getActiveIdMapFiles().size();
        final int newNumActiveUnitConversionsFiles = activeConfigFiles.getActiveUnitConversionsFiles().size();
        final int newNumActiveFlagConversionsFiles = activeConfigFiles.getActiveFlagConversionsFiles().size();

        // Only counts are compared, e.g. three active workflow files before and after give no
        // rebuild from this check even if a different set of files is now active.
        if (numActiveWorkflowFiles != newNumActiveWorkflowFiles) reloadCompletely = true;
        if (numActiveModuleConfigFiles != newNumActiveModuleConfigFiles) reloadCompletely = true;
        if (numActiveIdMapFiles != newNumActiveIdMapFiles) reloadCompletely = true;
        if (numActiveUnitConversionsFiles != newNumActiveUnitConversionsFiles) reloadCompletely = true;
        if (numActiveFlagConversionsFiles != newNumActiveFlagConversionsFiles) reloadCompletely = true;

        // The new state is stored after the comparison, so every call consumes the change it sees:
        // a second call right after the first returns false unless something changed again.
        workflowDescriptorsConfigFile = dataStore.getConfig().getDefaultConfigFiles().getActiveRegionConfigFiles().get(RegionConfigType.WORKFLOW_DESCRIPTORS);
        numActiveWorkflowFiles = newNumActiveWorkflowFiles;
        numActiveModuleConfigFiles = newNumActiveModuleConfigFiles;
        numActiveIdMapFiles = newNumActiveIdMapFiles;
        numActiveUnitConversionsFiles = newNumActiveUnitConversionsFiles;
        numActiveFlagConversionsFiles = newNumActiveFlagConversionsFiles;

        return reloadCompletely;
    }

    /**
     * Sends the sets to the launcher's time series consumers instead of opening this panel's own
     * dialog. With more than one location the user first picks a subset, and cancelling that
     * dialog sends nothing.
     */
    public void addTimeSeriesToTimeSeriesDialog(final TimeSeriesSets timeSeriesSets, final NavigatorTimeSeriesSelection selection)
    {
        if (timeSeriesSets == null) return;

        final TimeSeriesSets filteredTimeSeriesSets;
        if (timeSeriesSets.getLocations().size() > 1)
            filteredTimeSeriesSets = getUserSelectedSubSets(timeSeriesSets, selection);
        else
            filteredTimeSeriesSets = timeSeriesSets;

        // Null means the subset dialog was cancelled or could not be shown.
        if (filteredTimeSeriesSets == null) return;

        final TimeSeriesSets startAwareTimeSeriesSets = checkStartIsFilledIn(filteredTimeSeriesSets);
        // Sets without a view period start are switched to complete forecast reading before they
        // are handed on, as in the other time series paths.
        FewsInstance.getLauncher().updateTimeSeriesSetsConsumers(startAwareTimeSeriesSets);
        FewsInstance.getLauncher().requestFocusUnlockedTSD();
    }

    public void showFilteredTimeSeries(final TimeSeriesSets timeSeriesSets, final NavigatorTimeSeriesSelection selection)
    {
        // with more than one location the user selects a subset first
        if (timeSeriesSets.getLocations().size() > 1)
            showTimeSeriesInTimeSeriesDialog(timeSeriesSets, selection, true);
        else
            showTimeSeriesInTimeSeriesDialog(timeSeriesSets, selection, false);
    }

    /**
     * Shows all given sets without asking the user for a subset.
     */
    public void showTimeSeries(final TimeSeriesSets timeSeriesSets)
    {
        showTimeSeriesInTimeSeriesDialog(timeSeriesSets, NavigatorTimeSeriesSelection.NONE, false);
    }

    /**
     * A null list gives a warning, as a popup or in the log depending on displayPopups. Otherwise
     * every call opens a new rating curve frame with the environment's datum names and display
     * unit setting.
     */
    public void showRatingCurves(final Locations locations)
    {
        if (locations == null)
        {
            if (displayPopups)
                JOptionPane.showMessageDialog(this, "No locations selected !", getTitle(), JOptionPane.WARNING_MESSAGE);
            else
                log.warn("No locations selected !");
            return;
        }

        final LookupTableChartFrame ratingFrame = new LookupTableChartFrame(
            environment,
            locations,
            displayOptions,
            getLocalDatumName(),
            getGlobalDatumName(),
            environment.isDisplayUnitsUsed(),
            true,
            false,
            true);

        // The close listener disposes the frame and removes it from childWindows, so dispose only
        // handles frames still open.
        ratingFrame.addWindowListener(new WindowClosedAdapter(event -> childClosedListener(event)));
        childWindows.add(ratingFrame);
        ratingFrame.setVisible(true);
    }

    /**
     * Shows one gridded series: with more than one candidate the user picks one, and an empty set
     * or no choice shows nothing.
     */
    public void showGriddedSeries(final TimeSeriesSets timeSeriesSets)
    {
        if (timeSeriesSets.size() < 1) return;

        FewsTimeSeriesHeaders timeSeriesHeaders;
        try
        {
            // With a task run selected, headers come from the task run's own infos filtered to
            // grid series; otherwise they are created from the current-and-selected-runs view.
            if (taskRunSelection != null)
            {
                timeSeriesHeaders = getTaskRunTimeSeriesHeaders(timeSeriesSets, TimeSeriesValueType.GRID);
            }
            else
            {
                final TimeSeriesSets startAwareTimeSeriesSets = checkStartIsFilledIn(timeSeriesSets);
                timeSeriesHeaders = getTimeSeriesView().createTimeSeriesHeaders(startAwareTimeSeriesSets);
            }

            // Also reached when task run reading failed, since getTaskRunTimeSeriesHeaders then
            // returns an empty header set.
            if (timeSeriesHeaders.isEmpty()) return;

            // e.g. three headers open a selection dialog; a cancelled choice returns without
            // showing anything, and a chosen header replaces the set with that single header.
            if (timeSeriesHeaders.size() > 1)
            {
                final FewsTimeSeriesHeader selectedHeader = getUserSelectedHeader(timeSeriesHeaders);
                if (selectedHeader == null) return;
                timeSeriesHeaders = new FewsTimeSeriesHeaders(selectedHeader);
            }

            // A grid frame that is still alive gets the new headers; otherwise a new frame is
            // created.
            if (gridDisplay != null && gridDisplay.isAlive())
            {
                final GridDisplay panel = (GridDisplay) gridDisplay.getPluginPanel();
                panel.setSelectedFewsTimeSeriesHeaders(timeSeriesHeaders);
                panel.showSelectedTimeSeriesHeaders();
            }
            else
            {
                final GridDisplay panel = new GridDisplay();
                gridDisplay = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), panel);
                panel.setSelectedFewsTimeSeriesHeaders(timeSeriesHeaders);
                // according to viewmode too
                final TimeSeriesView headersView = (taskRunSelection != null) ? getTimeSeriesViewForSpecificTaskRuns() : getTimeSeriesView();
                // The new grid panel takes the view mode of the view that produced its headers:
                // task run mode or current-and-selected-runs mode.
                panel.setViewMode(headersView.getHeaderFactory().getViewMode());
                gridDisplay.run(environment, null);
            }
        }
        catch (final Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Common path for the chart: null sets give an explanation popup or log line, the optional
     * subset dialog can cancel the whole call, and then an open chart frame is reused and raised,
     * or a new one is created and started.
     */
    private void showTimeSeriesInTimeSeriesDialog(
        final TimeSeriesSets timeSeriesSets,
        final NavigatorTimeSeriesSelection selection,
        final boolean getUserSelectedSubsets)
    {
        if (timeSeriesSets == null)
        {
            final String explanation = "No timeseries selected, or "
                + "the selected timeseries do not contain any scalar or longitudinal profile series.";

            if (displayPopups)
                JOptionPane.showMessageDialog(this, explanation, getTitle(), JOptionPane.WARNING_MESSAGE);
            else
                log.warn(explanation);

            return;
        }

        // Set to the user's chosen subsets when getUserSelectedSubsets is true, otherwise to the
        // given sets unchanged.
        final TimeSeriesSets filteredTimeSeriesSets;
        if (getUserSelectedSubsets)
        {
            // check selected modulinstances for selected time series types
            filteredTimeSeriesSets = getUserSelectedSubSets(timeSeriesSets, selection);
            if (filteredTimeSeriesSets == null) return;
        }
        else
        {
            filteredTimeSeriesSets = timeSeriesSets;
        }

        // The title reflects the current segment and the tree's selected object names at the time
        // of the call.
        final TimeSeriesSets startAwareTimeSeriesSets = checkStartIsFilledIn(filteredTimeSeriesSets);

        final String dialogTitle = composeTimeSeriesDialogTitle();
        // With a task run selected, the chart gets headers read for that task run instead of the
        // plain sets.
        if (timeSeriesDialog != null && timeSeriesDialog.isAlive())
        {
            final TimeSeriesDialog panel = (TimeSeriesDialog) timeSeriesDialog.getPluginPanel();

            timeSeriesDialog.setTitle(dialogTitle);
            if (taskRunSelection != null)
                showTaskRunTimeSeries(panel, taskRunSelection, startAwareTimeSeriesSets);
            else
            {
                panel.setSelectedTimeSeriesSets(startAwareTimeSeriesSets, false);
                panel.showSelectedTimeSeriesSets();
            }
            timeSeriesDialog.toFront();
        }
        else
        {
            // A new chart panel is marked non-dockable and initialized with the environment before
            // it is placed in a frame.
            final TimeSeriesDialog timeSeriesDialogPanel = new TimeSeriesDialog("Workflow navigator");
            timeSeriesDialogPanel.markAsNonDockableDialog();
            timeSeriesDialogPanel.initTimeDialog(environment);
            timeSeriesDialog = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), timeSeriesDialogPanel);
            timeSeriesDialog.setTitle(dialogTitle);
            if (taskRunSelection != null)
                showTaskRunTimeSeries(timeSeriesDialogPanel, taskRunSelection, startAwareTimeSeriesSets);
            else
                timeSeriesDialogPanel.setSelectedTimeSeriesSets(startAwareTimeSeriesSets, false);

            try
            {
                // Checked exceptions from starting the frame are rethrown unchecked, so they reach
                // the caller of show.
                timeSeriesDialog.run(environment, "chart");
            }
            catch (final Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Keeps descriptors marked visible, or every descriptor when the type is all; a region config
     * without descriptors gives an empty array.
     */
    private WorkflowDescriptor[] getWorkflowDescriptors(final WorkflowNavigatorOptionsDialog.WorkflowsType invisibleWorkflows)
    {
        final ArrayList<WorkflowDescriptor> workflowDescriptorList = new ArrayList<WorkflowDescriptor>();
        final WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        if (workflowDescriptors != null)
        {
            workflowDescriptors.forEach(workflowDescriptor ->
            {
                // With type visible an invisible descriptor is skipped, e.g. four descriptors with
                // one invisible give three.
                if (workflowDescriptor.isVisible() || invisibleWorkflows == WorkflowNavigatorOptionsDialog.WorkflowsType.all)
                {
                    workflowDescriptorList.add(workflowDescriptor);
                }
            });
        }
        return workflowDescriptorList.toArray(new WorkflowDescriptor[workflowDescriptorList.size()]);
    }

    /**
     * Builds one Workflow per filtered descriptor, so the tree gets one entry per descriptor even
     * when creation fails.
     */
    private List<Workflow> createWorkflows()
    {
        final List<Workflow> workflowList = new ArrayList<Workflow>();
        for (final WorkflowDescriptor workflowDescriptor : workflowDesciptors)
        {
            Workflow workflow = null;
            try
            {
                workflow = WorkflowFactory.createWorkflowForWFN(
                    regionConfig,
                    workflowFiles,
                    dataStore.getConfig().getModuleConfigFiles().getDefaults(),
                    Properties.NONE,
                    workflowDescriptor,
                    ModuleInstanceDescriptor.NONE,
                    Properties.NONE);
            }
            catch (final Exception e)
            {
                log.error(e);
            }

            // A failed creation is logged and replaced by a Workflow built directly from the
            // descriptor, so the descriptor still appears in the tree.
            if (workflow == null)
            {
                workflow = new Workflow(workflowDescriptor, workflowDescriptor.getWorkflowFile(), true, EnsembleSelection.NONE, false, null);
            }
            workflowList.add(workflow);

            // Checks the thread's interrupt state after each workflow, which is how a load stopped
            // through ThreadUtils can end between descriptors.
            ThreadUtils.checkInterrupted();
        }

        return workflowList;
    }

    /**
     * A segment yields at most one workflow, built with the segment's properties and module
     * instances.
     */
    private List<Workflow> createWorkflows(final SegmentNode segmentNode)
    {
        final List<Workflow> workflowList = new ArrayList<Workflow>(0);
        final WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
        // A segment without a workflow gives an empty list, so the tree shows nothing for it.
        if (workflowDescriptor == WorkflowDescriptor.NONE) return workflowList;

        workflowList.add(
            createWorkflowFromDescriptor(
                segmentNode.getProperties(),
                workflowDescriptor,
                segmentNode.getModuleInstanceDescriptors()));

        return workflowList;
    }

    /**
     * A task run yields at most one workflow, found by the task's workflow id in the current
     * region config.
     */
    private List<Workflow> createWorkflows(final TaskRunDescriptor taskRunDescriptor)
    {
        final WorkflowDescriptor workflowDescriptor =
            regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        // An unknown id is logged and gives an empty list rather than an exception.
        if (workflowDescriptor == null)
        {
            log.error("WorkflowDescriptor '" + taskRunDescriptor.getTaskDescriptor().getWorkflowId() + "' does not exist in the config");
            return new ArrayList<Workflow>(0);
        }
        // The NONE check comes after the null check, so a NONE descriptor returns quietly without
        // an error log.
        if (workflowDescriptor == WorkflowDescriptor.NONE) return new ArrayList<Workflow>(0);

        // The returned list is an immutable single-element list.
        return Collections.singletonList(
            createWorkflowFromDescriptor(
                Properties.NONE,
                workflowDescriptor,
                ModuleInstanceDescriptor.NONE));
    }

    /**
     * Same fallback as createWorkflows(): a failure is logged and a Workflow made directly from
     * the descriptor is returned, so the result is never null.
     */
    private Workflow createWorkflowFromDescriptor(
        final Properties segmentProperties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors)
    {
        Workflow workflow = null;
        try
        {
            workflow = WorkflowFactory.createWorkflowForWFN(
                regionConfig,
                workflowFiles,
                dataStore.getConfig().getModuleConfigFiles().getDefaults(),
                segmentProperties,
                workflowDescriptor,
                moduleInstanceDescriptors,
                Properties.NONE);
        }
        catch (final Exception e)
        {
            log.error(e);
        }

        // The placeholder uses the descriptor's own workflow file and no ensemble selection.
        if (workflow == null)
        {
            workflow = new Workflow(workflowDescriptor, workflowDescriptor.getWorkflowFile(), true, EnsembleSelection.NONE, false, null);
        }
        return workflow;
    }

    /**
     * Runs in three stages: a loader thread that replaces any earlier loader, a processing thread
     * that builds the workflow list, and an action on the event thread that updates the tree. The
     * processing thread is separate from loadThread, so stopping the loader does not stop a
     * processing thread it already started.
     */
    private void loadWorkflowTree()
    {
        final Runnable loader = new Runnable()
        {
            public void run()
            {
                final Runnable processor = new Runnable()
                {
                    public void run()
                    {
                        final List<Workflow> workflows;
                        // Full rebuild: no segment and no task run loads every filtered
                        // descriptor, a task run loads its own workflow and otherwise the
                        // segment's workflow is loaded.
                        if (rebuildCompletely)
                        {
                            if (segmentNode == null && taskRunSelection == null)
                            {
                                workflows = createWorkflows();
                            }
                            else
                            {
                                if (taskRunSelection != null)
                                    workflows = createWorkflows(taskRunSelection.getTaskRunDescriptor());
                                else
                                    workflows = createWorkflows(segmentNode);
                            }
                        }
                        else
                        {
                            //only workflowdescriptors and workflows need to be updated
                            final List<WorkflowNode> workflowNodes = workflowPanel.getWorkflowNodes();
                            // In-place update: each existing tree node refreshes its workflow from
                            // the current descriptors, so the set of workflows in the tree stays
                            // the same.
                            final int numWorkflows = workflowNodes.size();
                            workflows = new ArrayList<Workflow>(numWorkflows);
                            for (final WorkflowNode workflowNode : workflowNodes)
                            {
                                workflowNode.updateWorkflow(regionConfig.getWorkflowDescriptors());
                                workflows.add(workflowNode.getWorkflow());
                            }
                        }

                        final Runnable action = new Runnable()
                        {
                            public void run()
                            {
                                final String syncMessage = Messages.get("WFN.RebuildingTree");
                                final String prefsMessage = Messages.get("WFN.ApplyingWFNPreferences");
                                // The update overload depends on the selection; with a segment or
                                // task run, its module instance descriptors are passed as well.
                                // The third argument is true only in the first branch, where both
                                // selections are null.
                                if (taskRunSelection == null)
                                {
                                    if (segmentNode == null)
                                    {
                                        workflowPanel.update(
                                            workflows,
                                            rebuildCompletely,
                                            (segmentNode == null && taskRunSelection == null),
                                            syncMessage,
                                            prefsMessage);
                                    }
                                    else
                                    {
                                        workflowPanel.update(
                                            workflows,
                                            rebuildCompletely,
                                            (segmentNode == null && taskRunSelection == null),
                                            segmentNode.getModuleInstanceDescriptors(),
                                            syncMessage,
                                            prefsMessage);
                                    }
                                }
                                else
                                {
                                    workflowPanel.update(
                                        workflows,
                                        rebuildCompletely,
                                        (segmentNode == null && taskRunSelection == null),
                                        taskRunSelection.getModuleInstanceDescriptors(),
                                        syncMessage,
                                        prefsMessage);
                                }

                                // The root name is set after the update, so it matches the
                                // selection that was loaded.
                                final String workflowTreeRootNodeName = getWorkflowTreeRootNodeName();
                                workflowPanel.setRootName(workflowTreeRootNodeName);

                                // Only here does a load count as finished; until this line runs,
                                // further loader runs skip their work.
                                alive = true;
                            }
                        };
                        // invokeAndWait makes the processing thread wait until the tree update is
                        // done; after dispose the update is skipped and alive stays false.
                        if (!disposed) SwingUtils.invokeAndWait(action);
                    }
                };
                // Skipped when a load is still in progress or the panel is disposed, which keeps
                // at most one processing thread building workflows at a time.
                if (isAlive())
                {
                    // Marked busy before the loading message is shown and the processing thread
                    // starts, so a loader started in between sees the panel as busy.
                    alive = false;
                    final String processingMessage = (taskRunSelection == null)
                        ? Messages.get("WFN.CreatingWorkflows")
                        :  Messages.get("WFN.CreatingWorkflowsForTaskRun");
                    // The find panel gets a fresh filter tree for the workflows about to be
                    // loaded.
                    WorkflowNavigator.this.workflowPanel.startLoading(processingMessage);
                    WorkflowNavigator.this.findPanel.newFilterTree();

                    final Thread processingThread = ThreadUtils.newThread(processor::run, "_PanelInitiator");
                    if (processingThread != null) processingThread.start();
                }
            }
        };
        // The previous loader is stopped before the new one starts, so at most one loader thread
        // runs at a time.
        if (loadThread != null) ThreadUtils.stop(loadThread);
        loadThread = ThreadUtils.newThread(loader::run, "_LoadingWorkflowTree");
        loadThread.start();
    }

    public String getTitle()
    {
        return title;
    }

    public static Icon getIcon()
    {
        return FewsExplorerPluginRepository.getDefaultIcon(WorkflowNavigator.class);
    }


    /**
     * Only makes the panel visible; it does not reorder windows.
     */
    public void toFront()
    {
        setVisible(true);
    }

    /**
     * False while a tree load is in progress and after dispose.
     */
    public boolean isAlive()
    {
        return alive;
    }


    public boolean isLoadingTree()
    {
        return loadingTree;
    }

    /**
     * Same as dispose(); the window that holds the panel is not closed here.
     */
    public void closeWorkflowNavigator()
    {
        dispose();
    }

    /**
     * Disposes the closed child window and drops it from the list, so dispose does not handle it
     * again.
     */
    private void childClosedListener(final WindowEvent event)
    {
        final Window source = event.getWindow();
        source.dispose();
        childWindows.remove(source);
    }

    /**
     * The flags are set first so a running loader or processing thread skips its tree update, then
     * threads, timer, listeners and appender are released, then panels and windows. It expects
     * run(..) to have been called, since it stops the timer and uses the data store set up there.
     */
    public void dispose()
    {
        disposed = true;
        alive = false;
        // Only the loader thread is stopped; a processing thread that is already running finishes,
        // but its tree update is skipped because disposed is set.
        ThreadUtils.stop(loadThread);

        initializationTimer.stop();
        dataStore.removeListeners(this);

        removeWorkflowNavigatorLogAppender();

        if (timeSeriesInfoPanel != null) timeSeriesInfoPanel.dispose();

        if (timeSeriesDialog != null) timeSeriesDialog.dispose();
        if (gridDisplay != null) gridDisplay.dispose();

        // The count is taken once before the loop, and the list is walked by index.
        final int childWindowCount = childWindows.size();
        for (int i = 0; i < childWindowCount; i++)
            childWindows.get(i).dispose();
    }


    // consumer
    public void setTaskRunSelection(final TaskRunSelection taskRunSelection)
    {
        // A null or NONE selection is rejected before anything else is checked.
        Arguments.require.notNullAndNotNone(taskRunSelection);

        // In debug mode task run selections are ignored completely, so the stored selection does
        // not change.
        if (runFromDebugMenu) return;

        if (loadingTree) return;
        // The selection is stored and the segment cleared even when the all-region option stops
        // the rebuild below; it then takes effect at the next reload.
        this.taskRunSelection = taskRunSelection;
        segmentNode = null;

        // With all region workflows shown, the tree does not follow selections.
        if (allRegionWorkflows) return;

        loadingTree = true;
        getWorkflowNavigatorLogAppender();
        rebuildWorkflowTreeAfterExplorerReload(true);
        loadingTree = false;
    }

    /**
     * Same flow as setTaskRunSelection, but without an argument check: a null segment with the
     * task run cleared makes the next full rebuild load every filtered descriptor.
     */
    public void setSegment(final SegmentNode segmentNode)
    {
        // In debug mode segment selections are ignored completely.
        if (runFromDebugMenu) return;

        if (loadingTree) return;
        this.segmentNode = segmentNode;
        taskRunSelection = null;

        // The segment stays stored while all region workflows are shown, so it applies at the next
        // reload.
        if (allRegionWorkflows) return;

        loadingTree = true;
        getWorkflowNavigatorLogAppender();
        rebuildWorkflowTreeAfterExplorerReload(true);
        loadingTree = false;
    }

    /**
     * Forwards the table selection to the tree and the info tab; it expects run(..) to have built
     * the tree panel.
     */
    public void setTimeSeriesTableSelection(final TimeSeriesTableSelection timeSeriesTableSelection)
    {
        if (loadingTree) return;
        workflowPanel.setTimeSeriesTableSelection(timeSeriesTableSelection);
        displayTimeSeriesInfo(timeSeriesTableSelection);
    }

    /**
     * Highlights the headers in the tree and reloads it using the current rebuildCompletely value.
     */
    public void setHighlightedTimeSeriesHeaders(final FewsTimeSeriesHeaders timeSeriesHeaders)
    {
        if (loadingTree) return;

        loadingTree = true;
        // Switches dockable mode off for the rest of the panel's life: the root name becomes the
        // explorer title, and preference changes to the all-region option are no longer applied.
        dockableIfdPanel = false;

        workflowPanel.setHighlightedTimeSeriesHeaders(timeSeriesHeaders);
        loadWorkflowTree();

        loadingTree = false;
    }

    // when false, warnings are logged instead of shown in a popup
    public void setDisplayPopups(final boolean displayPopups)
    {
        // Affects the warnings in showRatingCurves and showTimeSeriesInTimeSeriesDialog.
        this.displayPopups = displayPopups;
    }

    /**
     * Returns null when the top window is not a JFrame or when the user leaves the location or
     * module instance choice empty; callers treat null as cancel.
     */
    private TimeSeriesSets getUserSelectedSubSets(final TimeSeriesSets timeSeriesSets, final NavigatorTimeSeriesSelection selection)
    {
        final Window window = WindowUtils.findTopWindow();
        // The selection dialog needs a JFrame owner, so any other top window cancels the
        // selection.
        if (!(window instanceof JFrame)) return null;

        final TimeSeriesSelectionDialog dialog = new TimeSeriesSelectionDialog(
            (JFrame) window,
            timeSeriesSets,
            LocationUtils.asList(selection.getLocations()),
            ModuleInstanceUtils.asList(selection.getModuleInstanceDescriptors()),
            false, true, false,
            environment);
        dialog.setVisible(true);

        final Locations selectedLocations = dialog.getSelectedLocations();
        final ModuleInstanceDescriptors moduleInstanceDescriptors = dialog.getModuleInstanceSelection();
        dialog.dispose();

        // The sets are first limited to the chosen module instances and then split into one set
        // per chosen location at the current system time, e.g. two locations give two sets per
        // matching module instance.
        if (selectedLocations != null && moduleInstanceDescriptors != null)
        {
            return timeSeriesSets
                .extractSubSets(moduleInstanceDescriptors)
                .createTimeSeriesSetPerLocation(selectedLocations, environment.getSystemTime());
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the header the user picked, or null when the dialog closed without a choice.
     */
    private static FewsTimeSeriesHeader getUserSelectedHeader(final FewsTimeSeriesHeaders timeSeriesHeaders)
    {
        final TimeSeriesHeadersSelectionDialog dialog = new TimeSeriesHeadersSelectionDialog(
            WindowUtils.findTopWindow(), "Select gridded series", timeSeriesHeaders);
        dialog.setVisible(true);
        final FewsTimeSeriesHeader selectedHeader = dialog.getSelectedHeader();
        if (selectedHeader != null) return selectedHeader;

        return null;
    }

    /**
     * Expects a non-empty list: a single file uses setConfigFile, more files use setConfigFiles.
     * The application-modal dialog blocks until the user closes it and is disposed on close.
     */
    private void showInCustomViewer(final ArrayList<ConfigFile> configFiles, final CustomViewerType customViewerType)
    {
        final CustomViewPanel customViewer = new CustomViewPanel();
        // A single file goes through setConfigFile; an empty list would fail at get(0).
        if (configFiles.size() > 1)
        {
            customViewer.setConfigFiles(configFiles);
        }
        else
        {
            customViewer.setConfigFile(configFiles.get(0));
        }
        customViewer.setCustomViewerType(customViewerType);
        customViewer.run();
        // Owned by the panel's parent frame and centred on it before being shown.
        final JDialog dialog = new JDialog(WindowUtils.getParentFrame(this), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setTitle(customViewer.getTitle());
        dialog.add(customViewer);
        dialog.pack();
        WindowUtils.centerToOwner(dialog);
        dialog.setVisible(true);
    }

    /**
     * Shows the options dialog and reloads only when a relevant option changed.
     */
    public void showPreferences()
    {
        final Window topWindow = WindowUtils.findTopWindow();
        // Nothing happens when the top window is not a JFrame.
        if (!(topWindow instanceof JFrame)) return;

        final WorkflowNavigatorOptionsDialog wfnPreferencesDialog = new WorkflowNavigatorOptionsDialog(
            (JFrame) topWindow, true, workflowsType, dockableIfdPanel, allRegionWorkflows);
        wfnPreferencesDialog.setVisible(true);

        final WorkflowNavigatorOptionsDialog.WorkflowsType invisibleWorkflows = wfnPreferencesDialog.getWorkflowsType();
        final boolean isAllRegionWorkflows = wfnPreferencesDialog.isAllRegionWorkflows();

        // set preferences
        if (dockableIfdPanel)
        {
            // In dockable mode either option counts, e.g. toggling only the all-region option
            // reloads.
            if (allRegionWorkflows != isAllRegionWorkflows || workflowsType != invisibleWorkflows)
                reloadConfiguration(invisibleWorkflows, isAllRegionWorkflows);
        }
        else
        {
            // Outside dockable mode only the workflows type counts, so toggling the all-region
            // option alone does nothing.
            if (workflowsType != invisibleWorkflows)
                reloadConfiguration(invisibleWorkflows, isAllRegionWorkflows);
        }
    }

    /**
     * e.g. segment "A" and selected names "W1" give "Workflow Navigator Timeseries:   segment A;
     * W1"; without a named segment only the selected names follow the prefix.
     */
    private String composeTimeSeriesDialogTitle()
    {
        final StringBuffer title = new StringBuffer("Workflow Navigator Timeseries:   ");
        if (segmentNode != null && segmentNode.getNode() != null)
        {
            title.append("segment ");
            title.append(segmentNode.getNode().getName());
            title.append(";    ");
        }
        title.append(workflowPanel.getSelectedObjectNames());
        return title.toString();
    }

    /**
     * Outside dockable mode, or with all region workflows shown, the root carries the explorer
     * frame's title; otherwise it names the task run's workflow id or the segment.
     */
    private String getWorkflowTreeRootNodeName()
    {
        // This branch also covers panels whose dockable mode was switched off by
        // setHighlightedTimeSeriesHeaders.
        if (!dockableIfdPanel || allRegionWorkflows)
            return environment.getExplorerFrame().getTitle();

        String wfnPrefix;
        // The task run selection is checked before the segment. Because the two are mutually
        // exclusive, only one can apply.
        if (taskRunSelection != null)
            wfnPrefix = taskRunSelection.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId();
        else if ((segmentNode == null) || (segmentNode == SegmentNode.NONE))
            wfnPrefix = "(no segment selected)";
        else if ((segmentNode.getNode() != null) && (segmentNode.getNode().getName() != null))
            wfnPrefix = "segment " + segmentNode.getNode().getName();
        else
            wfnPrefix = "no selections";

        // e.g. a segment node named "North" gives "segment North", and a segment whose node or
        // name is missing gives "no selections".
        return wfnPrefix;
    }

    /**
     * An empty global datum from the environment is shown as "GlobalDatum".
     */
    private String getGlobalDatumName()
    {
        String globalDatum = environment.getGlobalDatum();
        if (globalDatum.length() < 1) globalDatum = "GlobalDatum";
        return globalDatum;
    }

    /**
     * A null or empty local datum is shown as "LocalDatum".
     */
    private String getLocalDatumName()
    {
        String localDatum = environment.getLocalDatum();
        if (localDatum == null || localDatum.isEmpty()) localDatum = "LocalDatum";
        return localDatum;
    }

    /**
     * Returns a new TimeSeriesSets with the same order and count. Only sets whose relative view
     * period is neither NEVER nor has a start are recreated in READ_COMPLETE_FORECAST mode; all
     * others are kept as they are.
     */
    private static TimeSeriesSets checkStartIsFilledIn(final TimeSeriesSets timeSeriesSets)
    {
        final ArrayList<TimeSeriesSet> startAwareTimeSeriesSets = new ArrayList<TimeSeriesSet>(timeSeriesSets.size());
        final int size = timeSeriesSets.size();
        for (int i = 0; i < size; i++)
        {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            final RelativePeriod relativeViewPeriod = timeSeriesSets.get(i).getRelativeViewPeriod();
            // e.g. a view period with no start becomes a complete forecast read, while a set with
            // view period NEVER passes unchanged.
            if (relativeViewPeriod != RelativePeriod.NEVER && !relativeViewPeriod.hasStart())
                timeSeriesSet = timeSeriesSet.createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
            startAwareTimeSeriesSets.add(timeSeriesSet);
        }
        // A new collection is returned even when no set was changed.
        return new TimeSeriesSets(startAwareTimeSeriesSets);
    }

    /**
     * Without a launcher there is no segment selection; otherwise a running segment selection
     * plugin or one configured as "topology tree" counts.
     */
    private boolean isSegmentSelectionConfigured()
    {
        if (FewsInstance.getLauncher() == null) return false;

        // A running plugin is accepted before the configuration is checked.
        if (FewsInstance.getLauncher().getRunningPlugin(SegmentSelectionDialog.class) != null) return true;
        return FewsInstance.getLauncher().isPluginConfigured(SegmentSelectionDialog.class, "topology tree");
    }

    /**
     * The grid display counts as configured when its display config file can be found; only
     * FileNotFoundException means not configured.
     */
    private boolean isGridDisplayConfigured()
    {
        try
        {
            FewsGuiUtil.getObsoleteDisplayConfigFile(
                environment, null, GridDisplay.class);
            return true;
        }
        catch (final FileNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Created once and then cached, showing current and selected runs with display units as the
     * environment sets them and the view period always overruled with any time.
     */
    private TimeSeriesView getTimeSeriesView() throws DataStoreException
    {
        if (timeSeriesView != null) return timeSeriesView;

        final TimeSeriesView tempTsView = environment.createTimeSeriesView();
        tempTsView.getHeaderFactory().setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        // This mode is what the grid frame copies from the view when no task run is selected.
        tempTsView.getHeaderFactory().setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
        tempTsView.getHeaderFactory().setOverrulingViewPeriod(Period.ANY_TIME);
        tempTsView.getHeaderFactory().setOverruleViewPeriodAlways(true);
        timeSeriesView = tempTsView;
        return tempTsView;
    }

    /**
     * Created once and then cached for task run reads: series added by specific task runs,
     * statistics per time series group and no limit on the view period.
     */
    private TimeSeriesView getTimeSeriesViewForSpecificTaskRuns() throws DataStoreException
    {
        if (infosTimeSeriesView != null) return infosTimeSeriesView;

        final TimeSeriesView tempTsView = environment.createTimeSeriesView();
        tempTsView.getHeaderFactory().setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        tempTsView.getHeaderFactory().setOverrulingViewPeriod(Period.ANY_TIME);
        tempTsView.getHeaderFactory().setOverruleViewPeriodAlways(true);
        // This mode is copied into the chart and grid panels so they show the same task run view.
        tempTsView.getHeaderFactory().setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
        tempTsView.setCalculatedStatistics(TimeSeriesInfoStatistics.TIME_SERIES_GROUP);
        tempTsView.getHeaderFactory().setMaximumViewPeriod(Period.ANY_TIME);
        infosTimeSeriesView = tempTsView;
        return tempTsView;
    }

    /**
     * Reports the preferred size as set, which matches the size run(..) sets explicitly.
     */
    public boolean isPreferredSizeSet()
    {
        return true;
    }

    /**
     * Sets the chart's headers from the task run's scalar and sample infos and, when the infos
     * cover a period, makes it the default period of the chart.
     */
    private void showTaskRunTimeSeries(
        final TimeSeriesDialog timeSeriesDialogPanel,
        final TaskRunSelection taskRunSelection,
        final TimeSeriesSets timeSeriesSets)
    {
        final TimeSeriesView timeSeriesView;
        final TimeSeriesInfos timeSeriesInfos;
        try
        {
            // Any read failure is logged and the dialog is left without new headers or view mode.
            timeSeriesView = getTimeSeriesViewForSpecificTaskRuns();
            timeSeriesInfos = createTimeSeriesInfos(taskRunSelection, timeSeriesView, timeSeriesSets, TimeSeriesValueType.SCALAR, TimeSeriesValueType.SAMPLE);
            timeSeriesDialogPanel.setSelectedTimeSeriesHeaders(timeSeriesView.createTimeSeriesHeaders(timeSeriesInfos));
        }
        catch (final DataStoreException e)
        {
            log.error("Cannot show time series %s", e);
            return;
        }
        // The view mode is set before the period check, so it is applied even when no period is
        // found.
        timeSeriesDialogPanel.setViewMode(timeSeriesView.getHeaderFactory().getViewMode());

        // use the period covered by the time series infos
        Period period = timeSeriesInfos.getPeriod();

        // NEVER means the infos cover no period, so the dialog keeps its own default period.
        if (period == Period.NEVER) return;

        // widen an empty period by one hour on both sides
        if (period.getDuration() == 0)
            period = Period.create(period.getStartTime() - 3600000L, period.getEndTime() + 3600000L);

        // Reached only with a real period; e.g. infos at a single instant t give a two-hour period
        // from t minus one hour to t plus one hour, and the system time is frozen before that
        // period becomes the default.
        timeSeriesDialogPanel.setFreezeSystemTime(true);
        timeSeriesDialogPanel.updateDefaultPeriod(period);
    }

    /**
     * Uses the taskRunSelection field; returns the NONE headers when the read fails, which callers
     * treat as nothing to show.
     */
    private FewsTimeSeriesHeaders getTaskRunTimeSeriesHeaders(final TimeSeriesSets timeSeriesSets, final TimeSeriesValueType... valueTypes)
    {
        final FewsTimeSeriesHeaders timeSeriesHeaders;
        try
        {
            final TimeSeriesView timeSeriesView = getTimeSeriesViewForSpecificTaskRuns();
            final TimeSeriesInfos timeSeriesInfos = createTimeSeriesInfos(taskRunSelection, timeSeriesView, timeSeriesSets, valueTypes);
            timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesInfos);
        }
        catch (final DataStoreException e)
        {
            log.error("Cannot show time series %s", e);
            // Returning NONE lets showGriddedSeries stop at its empty check instead of failing.
            return FewsTimeSeriesHeaders.NONE;
        }
        return timeSeriesHeaders;
    }

    /**
     * Reads the infos of every system activity of the task run and keeps only those matching the
     * given sets and value types.
     */
    private TimeSeriesInfos createTimeSeriesInfos(
        final TaskRunSelection taskRunSelection,
        final TimeSeriesView timeSeriesView,
        final TimeSeriesSets timeSeriesSets,
        final TimeSeriesValueType... valueTypes)
    {
        final SystemActivityDescriptor[] systemActivityDescriptors = taskRunSelection.getSystemActivityDescriptors();
        // The reading mark is placed before the try, and the finally block clears it whether the
        // read succeeds or fails.
        environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();

        // read infos for all existing system activity descriptors of the current taskRun
        try
        {
            // All activities of the task run are read in one call, before the filter is applied.
            final TimeSeriesInfos allSysTaskRunsTimeSeriesInfos = timeSeriesView.readInfos(systemActivityDescriptors);
            return WorkflowNavigatorUtils.filterTimeSeriesInfos(allSysTaskRunsTimeSeriesInfos, timeSeriesSets, valueTypes);
        }
        catch (DataStoreException e)
        {
            log.error("Cannot show time series %s", e);
            return TimeSeriesInfos.NONE;
        }
        finally
        {
            // Runs after both the normal return and the NONE return, so the mark never stays set
            // after this method.
            environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
        }
    }

    /**
     * Removes the installed appender of this type, or does nothing when none is installed.
     */
    private static void removeWorkflowNavigatorLogAppender()
    {
        final WorkflowNavigatorLogAppender appender = LogUtils.getAppender(WorkflowNavigatorLogAppender.class);
        if (appender == null)
            return;
        LogUtils.removeAppender(appender);
    }

    /**
     * Returns the installed appender or installs a new one, so repeated calls from the reload
     * paths reuse one appender instead of stacking new ones.
     */
    static WorkflowNavigatorLogAppender getWorkflowNavigatorLogAppender()
    {
        final WorkflowNavigatorLogAppender appender = LogUtils.getAppender(WorkflowNavigatorLogAppender.class);
        if (appender != null)
            return appender;
        return LogUtils.addAppender(new WorkflowNavigatorLogAppender());
    }
}
