/*
 * Builds a Swing tree of the configured workflows and everything beneath them: nested workflows,
 * parallel, sequence and fallback groups, plugin activities, and their id maps, unit conversions,
 * module processes, time-series sets and files. The tree also turns the user's selection into
 * context-menu actions that it hands to a WorkflowNavigatorContext. load() captures the region
 * configuration and rebuilds the model through the recursive add*ToNode methods. While building,
 * every node made from a config file is recorded in cachedConfigFiles; validation, invalidation
 * and partial reload later work through that map. The disableEvents flag is set for the whole load
 * so that selection and action handlers do nothing while the model is being replaced. Highlighting
 * and search mark or copy tree paths whose wrapped objects match the selected or supplied objects.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableSelection;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.PropertyResolver;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.idmap.CompactIdMap;
import nl.ixvodex.fews.system.data.config.idmap.FullIdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.workflow.Activity;
import nl.ixvodex.fews.system.workflow.ActivityWithFallback;
import nl.ixvodex.fews.system.workflow.CompletedActivity;
import nl.ixvodex.fews.system.workflow.DeleteTemporaryActivity;
import nl.ixvodex.fews.system.workflow.NonExecutableActivity;
import nl.ixvodex.fews.system.workflow.Parallel;
import nl.ixvodex.fews.system.workflow.Sequence;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IconTreeCellRenderer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.swing.FixedTreeCellRenderer;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.KeyPressedAdapter;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SmallMutableTreeNode;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

/**
 * Panel that holds the navigator JTree in a scroll pane and keeps the configuration and caches
 * from the most recent load().
 */
public final class WorkflowNavigatorTreePanel extends JPanel {
    private static final Logger log = LogManager.getLogger();
    /**
     * Run descriptor from the last load(). It is null until then. It supplies time0 for location
     * counts, the run time that holds the thread-local module properties used while parsing, and
     * the workflow descriptor used for property resolution.
     */
    private TaskRunDescriptor taskRunDescriptor;
    /**
     * Headers that updateTree highlights again after a full rebuild.
     * setHighlightedTimeSeriesHeaders stores them, and setTimeSeriesTableSelection clears them
     * back to NONE.
     */
    private FewsTimeSeriesHeaders highLightedHeaders = FewsTimeSeriesHeaders.NONE;
    private JScrollPane scrollPane = new JScrollPane();
    /**
     * Items are added once in initTreeContextMenu. The item fields below keep the returned
     * references so that the selection handler can look each item up with treeContextMenu.get()
     * and switch it on or off.
     */
    private JPopupMenuPlus treeContextMenu = new JPopupMenuPlus();
    /**
     * Read from the tree after initTree, so any font changes made there are included. Tree nodes
     * pass it to WorkflowNavigatorTreeNode for rendering.
     */
    private final Font defaultTreeNodeFont;
    /**
     * Italic variant, used for time-series sets whose type is temporary.
     */
    private final Font italicTreeNodeFont;
    /**
     * All menu item fields stay null until initTreeContextMenu runs in the constructor, which
     * happens before any listener can read them.
     */
    private JMenuItem openPropertiesMenuItem = null;
    private JMenuItem showTimeSeriesMenuItem = null;
    private JMenuItem showFilteredTimeSeriesMenuItem = null;
    private JMenuItem addTimeSeriesToTSDMenuItem = null;
    private JMenuItem openConfigFileWithCustomViewerMenuItem = null;
    private JMenuItem openConfigFileWithResolvedPropertiesMenuItem = null;
    private JMenuItem showMessagesMenuItem = null;
    private JMenuItem findUserObjectMenuItem = null;
    private JMenuItem validateConfigFileMenuItem = null;
    private JMenuItem showRatingCurvesMenuItem = null;
    private JMenuItem showGridsMenuItem = null;
    private JMenuItem showLongitudinalProfilesMenuItem = null;
    private JMenuItem showScalarMapMenuItem = null;
    private JMenuItem showIdMapWithResolvedAttributesAndProperties = null;

    /**
     * Receives every user action (showing series, opening files, messages, search results). It
     * must not be null.
     */
    private final WorkflowNavigatorContext context;
    /**
     * When false, the Grids menu item stays disabled whatever the selection contains.
     */
    private final boolean gridDisplayAvailable;

    /**
     * Set to true for the whole of load(). The selection handler and most action handlers return
     * immediately while it is set, so half-built models are never acted on.
     */
    private boolean disableEvents = false;
    /**
     * When true, a full rebuild expands every WORKFLOW row after the new model is installed.
     */
    private boolean expandWorkflows = false;
    private boolean logLoadingMessages = true;
    /**
     * Recomputed at the end of each load. When true, the rating-curves item stays disabled even
     * when the selection contains time series.
     */
    private boolean deprecatedRatingCurves = false;

    private RegionConfig regionConfig = null;
    /**
     * Created anew in every load() for the current data store and run descriptor. It parses plugin
     * activity config files into NavigatorObjectConfig.
     */
    private ConfigFileParserFactory navigatorObjectConfigFactory = null;
    private RegionModuleInstanceDescriptors moduleInstanceDescriptors = null;
    private ActiveConfigFiles activeConfigFiles = null;
    private List<Workflow> workflowList = null;

    /**
     * Each config file maps to every tree node built from it. It is filled by
     * addToCachedConfigFiles during building. anyConfigFileChanged reads it to detect outdated
     * files, validation uses it to flag sibling nodes of the same file, and actualizeTree uses it
     * for partial reloads. load() replaces it with a new map.
     */
    private HashMap<ConfigFile, ArrayList<TreeNode>> cachedConfigFiles = new HashMap(); // tree nodes per config file
    /**
     * Memoizes id map validation results by config file. It is reset in each load() so that
     * changed id maps are validated again.
     */
    private HashMap<ConfigFile, ObjectInfo> cachedIdMapConfigFiles = new HashMap(); // validate each idMap only once
    /**
     * The instance initializer installs a placeholder model. The fonts are still null at that
     * point, so the constructor replaces this model once they are set.
     */
    private JTree tree = new JTree() {
        {
            setModel(new DefaultTreeModel(createRootNode(null, null)));
        }

        // Tab key events are dropped here and never reach the JTree's own key handling or its key
        // listeners.
        @Override
        protected void processKeyEvent(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() != KeyEvent.VK_TAB) super.processKeyEvent(keyEvent);
        }

        // Finds the row under the mouse and returns the tooltip of its WorkflowNavigatorTreeNode.
        // Returning null outside any row shows no tooltip. Swing only asks this method because
        // initTree calls setToolTipText, which registers the tree with the ToolTipManager.
        public String getToolTipText(MouseEvent e) {
            TreePath path = WorkflowNavigatorUtils.getTreePath(tree, e);
            if (path == null) {
                return null;
            }
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            WorkflowNavigatorTreeNode workflowNavigatorTreeNode = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
            return workflowNavigatorTreeNode.getToolTipText();
        }
    };

    /**
     * The order of steps matters. The menu must exist before initTree adds the selection listener
     * that reads its items, and the fonts can only be derived after initTree has configured the
     * tree.
     */
    public WorkflowNavigatorTreePanel(final WorkflowNavigatorContext context, boolean gridDisplayAvailable) {
        if (context == null) throw new IllegalArgumentException("context== null");
        this.context = context;
        this.gridDisplayAvailable = gridDisplayAvailable;
        this.setLayout(new BorderLayout());
        initTreeContextMenu();
        initTree();
        defaultTreeNodeFont = tree.getFont();
        italicTreeNodeFont = defaultTreeNodeFont.deriveFont(Font.ITALIC);

        // Replaces the placeholder model with a root node that now has a real font.
        DefaultTreeModel dt = new DefaultTreeModel(createRootNode(null, null));
        tree.setModel(dt);
        scrollPane.getViewport().add(tree);
        add(scrollPane, BorderLayout.CENTER);

        // Escape anywhere in the focused window hides the info view and clears the highlighting
        // via resetInfo.
        tree.registerKeyboardAction(event -> resetInfo(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Handles the Ctrl+Up and Ctrl+Down jump between bold nodes.
        tree.addKeyListener(new KeyPressedAdapter(event -> keyPressedListener((KeyEvent) event)));

        // Forwards focus from the panel to the tree so that keyboard shortcuts work right after
        // the panel is activated.
        addFocusListener(new FocusGainedAdapter(focusEvent -> tree.requestFocusInWindow()));
    }

    private void keyPressedListener(KeyEvent event) {
        //shortcut to check next activity (user object) with same id, only bold nodes taken into account
        if (event.getModifiersEx() != InputEvent.CTRL_DOWN_MASK) return;
        if (event.getKeyCode() != KeyEvent.VK_DOWN && event.getKeyCode() != KeyEvent.VK_UP) return;

        // Consuming the event stops the default JTree Up/Down selection move from running as well.
        event.consume();

        TreePath[] treePaths = tree.getSelectionPaths();
        TreePath[] boldPaths = JTreeUtils.getPaths(tree, false);

        TreeNode node;
        if (event.getKeyCode() == KeyEvent.VK_DOWN) {
            // Down searches forward from the first selected path, or from row 0 when nothing is
            // selected.
            node = WorkflowNavigatorUtils.findNextBold(boldPaths, treePaths == null ? tree.getPathForRow(0) : treePaths[0]);
        } else {
            // Up searches backwards from the last selected path, or from the last bold path when
            // nothing is selected.
            node = WorkflowNavigatorUtils.findPreviousBold(boldPaths, treePaths == null ? boldPaths[boldPaths.length - 1] : treePaths[treePaths.length - 1]);
        }
        if (node == null) return;
        TreePath path = JTreeUtils.getPath(node);
        // The node is expanded, selected and scrolled to, so it becomes visible even when it lay
        // inside a collapsed branch.
        tree.expandPath(path);
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    /**
     * Creates the root node with the fixed id "workflows" and type WORKFLOWS. configFile is the
     * workflow descriptors file, so the root can be opened and validated like any other node. type
     * becomes the displayed type name; updateTree passes the region config name.
     */
    private DefaultMutableTreeNode createRootNode(ConfigFile configFile, String type) {
        WorkflowNavigatorTreeNode treeNode = new WorkflowNavigatorTreeNode("workflows", "workflows", NavigatorObjectType.WORKFLOWS, configFile, defaultTreeNodeFont);
        treeNode.setTypeName(type);
        DefaultMutableTreeNode rootNode = new SmallMutableTreeNode(treeNode);
        return rootNode;
    }

    /**
     * Configures the renderer, incremental type-to-search and data tips, and attaches the
     * selection listener that drives the context menu.
     */
    private void initTree() {
        tree.setCellRenderer(new IconTreeCellRenderer(new FixedTreeCellRenderer()));
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        tree.setToggleClickCount(10);
        DataTipManager dataTipManager = DataTipManager.get();
        dataTipManager.register(tree);
        tree.setRowHeight(SwingUtils.scale(20));
        tree.setShowsRootHandles(true);
        // This later call overrides the value 10 set above. With a toggle click count of 0, mouse
        // clicks on a row never toggle expansion; the handles and keys still do.
        tree.setToggleClickCount(0);
        tree.expandRow(0);
        // A non-null tooltip text registers the tree with the ToolTipManager, which then calls the
        // overridden getToolTipText for each row.
        tree.setToolTipText("");
        tree.addTreeSelectionListener(this::treeSelectionAction);
    }

    /**
     * Recomputes which context-menu items are enabled each time the selection changes.
     * getSelectedTimeSeriesSets collects recursively, so selecting a workflow counts every series
     * set beneath it.
     */
    private void treeSelectionAction(TreeSelectionEvent e) {
        assert e != null;
        if (disableEvents) return;

        TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets();
        // No series under the selection: all series-based items are disabled and the label loses
        // its count. The id map item is enabled only when exactly one ID_MAP node is selected.
        if (timeSeriesSets == null || timeSeriesSets.isEmpty()) {
            treeContextMenu.get(showTimeSeriesMenuItem).setEnabled(false);
            treeContextMenu.get(showFilteredTimeSeriesMenuItem).setEnabled(false);
            treeContextMenu.get(addTimeSeriesToTSDMenuItem).setEnabled(false);
            treeContextMenu.get(showGridsMenuItem).setEnabled(false);
            treeContextMenu.get(showLongitudinalProfilesMenuItem).setEnabled(false);
            treeContextMenu.get(showScalarMapMenuItem).setEnabled(false);
            MnemonicUtils.setTextAndMnemonic(treeContextMenu.get(showTimeSeriesMenuItem), Messages.get("WFN.Contextmenu.Timeseries"));
            treeContextMenu.get(showRatingCurvesMenuItem).setEnabled(false);
            treeContextMenu.get(showIdMapWithResolvedAttributesAndProperties).setEnabled(isIdMapTreeNode());

        } else {
            // Scalar series gate the three time-series items. Grids also need
            // gridDisplayAvailable. Longitudinal profiles and scalar maps are checked against
            // their own subsets.
            TimeSeriesSets remain = timeSeriesSets.remain(TimeSeriesArray.Type.SCALAR);
            treeContextMenu.get(showTimeSeriesMenuItem).setEnabled(!remain.isEmpty());
            treeContextMenu.get(showFilteredTimeSeriesMenuItem).setEnabled(!remain.isEmpty());
            treeContextMenu.get(addTimeSeriesToTSDMenuItem).setEnabled(!remain.isEmpty());
            treeContextMenu.get(showGridsMenuItem).setEnabled(
                    gridDisplayAvailable && !timeSeriesSets.createSubSets(TimeSeriesValueType.GRID).isEmpty());
            treeContextMenu.get(showLongitudinalProfilesMenuItem).setEnabled(
                    !timeSeriesSets.createSubSets(TimeSeriesValueType.LONGITUDINAL_PROFILE).isEmpty());
            treeContextMenu.get(showScalarMapMenuItem).setEnabled(!timeSeriesSets.remain(TimeSeriesArray.Type.SCALAR_MAP).isEmpty());
            treeContextMenu.get(showRatingCurvesMenuItem).setEnabled(!deprecatedRatingCurves);
            treeContextMenu.get(showIdMapWithResolvedAttributesAndProperties).setEnabled(false);
            // The label gets the counts appended. For example, with 3 locations and 2 parameters
            // it reads the localized text followed by "  (3 locations, 2 parameters)".
            MnemonicUtils.setTextAndMnemonic(treeContextMenu.get(showTimeSeriesMenuItem),
                    Messages.get("WFN.Contextmenu.Timeseries") + getNumberOfLocationsAndParametersInfo(remain, taskRunDescriptor));
        }
        // Runs after the branches above, so a multi-selection disables the single-node items no
        // matter what the series logic decided.
        if (tree.getSelectionCount() > 1) enableAllTreeContextMenuOptions(false);
        else enableAllTreeContextMenuOptions(true);
    }

    /**
     * Locations are counted at the descriptor's time0. When there are no parameters, nothing is
     * appended, even if locations were found.
     */
    private static String getNumberOfLocationsAndParametersInfo(TimeSeriesSets timeSeriesSets, TaskRunDescriptor descriptor) {
        int locations = timeSeriesSets.getLocations(descriptor.getTime0()).size();
        int parameters = timeSeriesSets.getParameters().size();
        if (parameters < 1) return "";
        else return "  (" + locations + " locations, " + parameters + " parameters)";
    }

    /**
     * Returns completely as soon as any cached config file is outdated, otherwise no. Before the
     * first load the cache is empty, so the answer is no. A first load() must therefore pass
     * forceFullReload=true or nothing is built.
     */
    public Rebuild anyConfigFileChanged() {
        Rebuild rebuild = Rebuild.no;
        Set<ConfigFile> keys = cachedConfigFiles.keySet();
        for (ConfigFile configFile : keys) {
            if (configFile.isOutdated())
                return Rebuild.completely;
        }
        return rebuild;
    }

    public void setExpandWorkflows(boolean expandWorkflows) {
        this.expandWorkflows = expandWorkflows;
    }

    public void setLogLoadingMessages(boolean logLoadingMessages) {
        this.logLoadingMessages = logLoadingMessages;
    }

    /**
     * Preconditions: dataStore and taskRunDescriptor must be non-null, and the descriptor must not
     * be NONE. regionConfig is used without a check, so it must be non-null too.
     */
    public void load(boolean forceFullReload, List<Workflow> workflowList, DataStore dataStore, RegionConfig regionConfig,
                     TaskRunDescriptor taskRunDescriptor, String regionConfigName) {
        if (dataStore == null) throw new IllegalArgumentException("regionConfig == null");
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
        this.taskRunDescriptor = taskRunDescriptor;

        Rebuild rebuild;
        // Without forceFullReload the method returns early, leaving the current tree untouched,
        // when no cached config file is outdated.
        if (!forceFullReload) {
            rebuild = anyConfigFileChanged();
            if (rebuild == Rebuild.no) {
                log.info("No reloading of the Workflow Tree required.");
                return;
            }
        } else {
            rebuild = Rebuild.completely;
        }

        // disable all events
        disableEvents = true;
        if (logLoadingMessages) {
            if (rebuild == Rebuild.completely)
                log.info("Loading  Workflow Tree ....");
            else
                log.info("Updating  Workflow Tree ....");
        }
        // This state is kept for later use by the action handlers, validation and partial reloads.
        this.regionConfig = regionConfig;
        moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
        this.workflowList = workflowList;
        navigatorObjectConfigFactory = new ConfigFileParserFactory(dataStore, taskRunDescriptor);
        // The id map validation cache is reset on every load, even when no rebuild follows, so
        // edited id maps get validated again.
        cachedIdMapConfigFiles = new HashMap();
        // A full rebuild starts a new cache, because updateTree registers every node again.
        if (rebuild == Rebuild.completely) { // build a new model
            cachedConfigFiles = new HashMap();
            updateTree(dataStore, taskRunDescriptor, regionConfigName);
            if (expandWorkflows) expandWorkflowNodes();
        } else {
            // Any other Rebuild value keeps the current model. The old cache moves to a temporary
            // map, and actualizeTree refills the new one: unchanged files are carried over, while
            // outdated files are rebuilt and registered again through addToCachedConfigFiles.
            HashMap<ConfigFile, ArrayList<TreeNode>> cachedConfigFilesTmp = cachedConfigFiles;
            cachedConfigFiles = new HashMap();
            actualizeTree(cachedConfigFilesTmp);
        }
        // Computed after the tree is built; the selection handler reads it for the rating-curves
        // item.
        deprecatedRatingCurves = regionConfig.getDeprecatedRatingCurves().size() > 0;
        if (logLoadingMessages) {
            if (rebuild == Rebuild.completely)
                log.info("Loading  Workflow Tree finished.");
            else
                log.info("Updating  Workflow Tree finished");
        }
        disableEvents = false;
    }

    private void expandWorkflowNodes() {
        // getRowCount() is read again on each pass, so rows revealed by an expansion are visited
        // too, and workflows nested in expanded workflows also expand. Row 0, the root, is
        // skipped.
        for (int i = 1; i < tree.getRowCount(); i++) { // exclude root node
            TreePath treePath = tree.getPathForRow(i);
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
            WorkflowNavigatorTreeNode userObject = ((WorkflowNavigatorTreeNode) treeNode.getUserObject());
            if (userObject == null) continue;
            if (userObject.getType() == NavigatorObjectType.WORKFLOW)
                tree.expandRow(i);
        }
    }

    private void collapseTreeNodes() {
        // Walks upward from the last row, so collapsing a row never shifts the rows still to be
        // visited. Rows 0 and 1 are never collapsed, and inner workflows close before the
        // workflows that contain them.
        for (int i = tree.getRowCount() - 1; i > 1; i--) {
            TreePath treePath = tree.getPathForRow(i);
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
            WorkflowNavigatorTreeNode userObject = ((WorkflowNavigatorTreeNode) treeNode.getUserObject());
            if (userObject == null) continue;
            if (userObject.getType() == NavigatorObjectType.WORKFLOW)
                tree.collapseRow(i);
        }
    }

    /**
     * Builds a complete new root and installs it with one setModel call, so the tree never shows a
     * half-filled model.
     */
    private void updateTree(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, String regionConfigName) {
        ConfigFile configFile = activeConfigFiles.getActiveRegionConfigFiles().get(RegionConfigType.WORKFLOW_DESCRIPTORS);
        DefaultMutableTreeNode newRootNode = createRootNode(configFile, regionConfigName);

        //add new model
        int nWorkflows = workflowList.size();
        for (int i = 0; i < nWorkflows; i++) {
            Workflow workflow = workflowList.get(i);
            // A workflow without a descriptor in the region config is silently left out of the
            // tree.
            WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflow.getId());
            if (workflowDescriptor != null) {
                // The navigator run time is set on the shared descriptor before each workflow is
                // added. Configuration parsed while building that workflow's nodes therefore sees
                // that workflow's run time.
                taskRunDescriptor.setWorkflowNavigatorRunTime(new TaskRunTime(dataStore.getConfig(), dataStore.getRuns().getModuleRunDescriptors().getCurrents(), taskRunDescriptor, workflowDescriptor));
                addWorkflowToNode(newRootNode, workflow);
            }
        }
        DefaultTreeModel treeModel = new DefaultTreeModel(newRootNode);
        tree.setModel(treeModel);

        //highlight the previously set time series headers
        FewsTimeSeriesHeaders highLightedHeaders = this.highLightedHeaders;
        if (highLightedHeaders.isEmpty()) return;
        WorkflowNavigatorTreeNode[] userObjects = new WorkflowNavigatorTreeNode[highLightedHeaders.size()];
        for (int i = 0; i < highLightedHeaders.size(); i++) {
            NavigatorTimeSeriesHeader navigatorTimeSeriesHeader = new NavigatorTimeSeriesHeader(highLightedHeaders.get(i));
            userObjects[i] = new WorkflowNavigatorTreeNode(navigatorTimeSeriesHeader, navigatorTimeSeriesHeader.getId(), NavigatorObjectType.UNKNOWN, null, defaultTreeNodeFont);
        }
        highlightUserObjects(userObjects);
    }

    /**
     * removeAll makes it safe to run again. The order of the add calls sets the menu layout. The
     * Open, Highlight and Options items are not kept in fields, so the enable/disable logic never
     * touches them.
     */
    private void initTreeContextMenu() {
        treeContextMenu.removeAll();
        treeContextMenu.setTextPrefixedWithNumber(false);
        treeContextMenu.setInvoker(tree);
        treeContextMenu.registerAsContextMenu();
        treeContextMenu.add(Messages.get("WFN.Contextmenu.Open"), KeyStrokes.CTRL_O, this::openConfigFileAction);
        openConfigFileWithResolvedPropertiesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.ResolvePropertiesOpen"),
                null, this::openConfigFileWithResolvedPropertiesAction);
        openConfigFileWithCustomViewerMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.CustomOpen"),
                KeyStrokes.CTRL_V, this::openConfigFileWithCustomViewerAction);
        openPropertiesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Properties"), null, this::openPropertiesAction);
        showIdMapWithResolvedAttributesAndProperties = treeContextMenu.add("Open id map with resolved attributes and properties", null, this::openResolvedIdMap);
        showMessagesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Messages"), KeyStrokes.CTRL_M, this::showMessagesAction);
        treeContextMenu.addSeparator();
        showTimeSeriesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Timeseries"), KeyStrokes.F10, this::showTimeseriesAction);
        showFilteredTimeSeriesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Filter"), KeyStrokes.CTRL_7, this::showFilteredTimeseriesAction);
        addTimeSeriesToTSDMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.AddToPlots"), KeyStrokes.CTRL_SHIFT_7, this::addTimeSeriesToTsdAction);
        treeContextMenu.addSeparator();
        showRatingCurvesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Rating"), KeyStrokes.SHIFT_F12, this::showRatingCurvesAction);
        showGridsMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Grids"), KeyStrokes.F11, this::showGridsAction);
        showLongitudinalProfilesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.LongitudinalProfiles"), null, this::showLongitudinalProfilesAction);
        showScalarMapMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.ScalarMap"), null, this::showScalarMapAction);
        treeContextMenu.addSeparator();
        findUserObjectMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Find"), KeyStrokes.F3, this::findUserObjectAction);
        treeContextMenu.add(Messages.get("WFN.Contextmenu.Highlight"), KeyStrokes.CTRL_F3, this::highlightUserObjectAction);
        validateConfigFileMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Validate"), KeyStrokes.F4, this::validateConfigFileAction);
        treeContextMenu.addSeparator();
        treeContextMenu.add(Messages.get("WFN.Contextmenu.Options"), KeyStrokes.CTRL_ALT_S, this::showOptionsAction);
    }

    /**
     * Switches the items that only make sense for one node. For a single selection (or none), the
     * custom-viewer and resolved-properties items depend on the first selected node. A
     * multi-selection disables all six items handled here. The time-series items are left as the
     * caller set them.
     */
    private void enableAllTreeContextMenuOptions(boolean enabled) {
        if (enabled) {
            treeContextMenu.get(openConfigFileWithCustomViewerMenuItem).setEnabled(hasCustomVieuwer());
            treeContextMenu.get(openConfigFileWithResolvedPropertiesMenuItem).setEnabled(isWorkflowPluginActivity());
        } else {
            treeContextMenu.get(openConfigFileWithCustomViewerMenuItem).setEnabled(false);
            treeContextMenu.get(openConfigFileWithResolvedPropertiesMenuItem).setEnabled(false);
        }
        treeContextMenu.get(openPropertiesMenuItem).setEnabled(enabled);
        treeContextMenu.get(showMessagesMenuItem).setEnabled(enabled);
        treeContextMenu.get(findUserObjectMenuItem).setEnabled(enabled);
        treeContextMenu.get(validateConfigFileMenuItem).setEnabled(enabled);
    }

    /**
     * Returns null for a null or NONE file; otherwise it returns what the file reports. Callers
     * treat a non-null result as making the node invalid and as a reason to build no children
     * under it.
     */
    private String getValidationErrorOfModifiedConfigFile(ConfigFile configFile) {
        if (configFile == null || configFile.isNone()) return null;
        return configFile.getValidationError();
    }

    private void addWorkflowToNode(DefaultMutableTreeNode parent, Workflow workflow) {
        ConfigFile workflowConfigFile = workflow.getConfigFile();

        // The node is invalid when the workflow reports itself invalid or has no config file. The
        // error for invalid activities is logged only when the workflow has activities; an empty
        // workflow gets the node message below instead.
        boolean valid = workflow.isValid();
        if (workflowConfigFile == null) {
            log.error("Workflow " + workflow.getId() + ": cannot find config file !");
            valid = false;
        } else if (!valid && workflow.getActivities().size() > 0)
            log.error("Workflow " + workflow.getId() + ": not all configured activities are valid and/or one of the activity config files does not exist");

        String message = null;
        if (workflow.getActivities().size() < 1) {
            message = "The workflow config file " + workflow.getId() + " has no valid activities (activity config file does not exist)";
        }

        boolean noChildren = false;

        // A validation error from the config file overrides both the validity and the message, and
        // stops children from being built under this node.
        String modifiedConfigFileError = getValidationErrorOfModifiedConfigFile(workflowConfigFile);
        if (modifiedConfigFileError != null) {
            valid = false;
            noChildren = true;
            message = modifiedConfigFileError;
        }

        NavigatorWorkflow workflowUserObject = new NavigatorWorkflow(workflow, workflow.getToolTip());
        WorkflowNavigatorTreeNode treeNode = new WorkflowNavigatorTreeNode(workflowUserObject, workflow.getId(), NavigatorObjectType.WORKFLOW, workflowConfigFile, workflow.getEnsembleSelection(), defaultTreeNodeFont);
        treeNode.setEnsembleSelectionVisibleInToString(true);
        DefaultMutableTreeNode workflowTreeNode = new SmallMutableTreeNode(treeNode, true);
        // The node is attached to its parent before setNodeIcon runs. setNodeIcon walks the
        // user-object path to the root, so attaching first lets the invalid flag reach every
        // ancestor workflow.
        parent.add(workflowTreeNode);
        if (!valid) {
            setNodeIcon(workflowTreeNode, false, true);
            treeNode.addMessage(message);
        }
        // The node is registered even when invalid, so that revalidating its file can update it
        // later. A null file is ignored by addToCachedConfigFiles.
        addToCachedConfigFiles(workflowConfigFile, workflowTreeNode);
        if (noChildren) return; //in case of modified configfile, do not add children
        addActivities(workflowTreeNode, workflow.getActivities());
    }

    /**
     * Dispatches each activity to its builder by runtime type. Anything not matched earlier is
     * cast to WorkflowPluginActivity, so every remaining activity must be a plugin activity.
     */
    private void addActivities(DefaultMutableTreeNode parent, List<Activity> activities) {
        for (Activity activity : activities) {
            if (activity instanceof Workflow) {
                addWorkflowToNode(parent, (Workflow) activity);
            } else if (activity instanceof Parallel) {
                addParallelActivitiesToNode(parent, (Parallel) activity);
            } else if (activity instanceof Sequence) {
                addSequenceActivitiesToNode(parent, (Sequence) activity);
            } else if (activity instanceof ActivityWithFallback) {
                addFallbackActivitiesToNode(parent, (ActivityWithFallback) activity);
            } else if (activity instanceof CompletedActivity) {
                addCompletedToNode(parent, (CompletedActivity) activity);
            } else if (activity instanceof DeleteTemporaryActivity) {
                addDeleteTemporaryToNode(parent, (DeleteTemporaryActivity) activity);
            } else if (activity instanceof NonExecutableActivity) {
                // A non-executable activity becomes a bare leaf of type INVALID_ACTIVITY with
                // ConfigFile.NONE. setNodeIcon then marks it and its ancestors invalid.
                DefaultMutableTreeNode defaultMutableTreeNode = createLeafNode(activity.getId(), activity.getId(), NavigatorObjectType.INVALID_ACTIVITY, ConfigFile.NONE, null, EnsembleSelection.NONE, defaultTreeNodeFont);
                parent.add(defaultMutableTreeNode);
                setNodeIcon(defaultMutableTreeNode, false, true);
            } else {
                WorkflowPluginActivity workflowPluginActivity = (WorkflowPluginActivity) activity;
                // The activity's local module properties are put into thread-local run time info
                // while its node is built, then reset to NONE. Property lookups made during
                // parsing thus see only this activity's properties.
                taskRunDescriptor.getRunTime().setThreadLocalInfo(workflowPluginActivity.getFirstLocalModuleConfigProperties(), ConfigFile.NONE, FlagSource.Bytes.NONE, FlagSourceColumn.NONE);
                addWorkflowPluginActivitiesToNode(parent, workflowPluginActivity);
                taskRunDescriptor.getRunTime().setThreadLocalInfo(Properties.NONE, ConfigFile.NONE, FlagSource.Bytes.NONE, FlagSourceColumn.NONE);
            }
        }
    }

    /**
     * A parallel group gets a container node with no config file, and its activities are built
     * beneath it by recursion.
     */
    private void addParallelActivitiesToNode(DefaultMutableTreeNode parallelActivityNode, Parallel parallel) {
        WorkflowNavigatorTreeNode parallelUserObject = new WorkflowNavigatorTreeNode(parallel, parallel.getId(), NavigatorObjectType.PARALLEL,
                null, defaultTreeNodeFont);
        SmallMutableTreeNode newNode = new SmallMutableTreeNode(parallelUserObject, true);
        parallelActivityNode.add(newNode);
        addActivities(newNode, parallel.getActivities());
    }

    /**
     * A sequence gets a container node with no config file, and its activities are built beneath
     * it by recursion.
     */
    private void addSequenceActivitiesToNode(DefaultMutableTreeNode workflowTreeNode, Sequence parallel) {
        WorkflowNavigatorTreeNode userObjectSequence = new WorkflowNavigatorTreeNode(parallel, parallel.getId(), NavigatorObjectType.SEQUENCE,
                null, defaultTreeNodeFont);
        SmallMutableTreeNode newNode = new SmallMutableTreeNode(userObjectSequence, true);
        workflowTreeNode.add(newNode);
        addActivities(newNode, parallel.getActivities());
    }

    /**
     * The fallback node always gets two children: the primary activity first, then the fallback
     * activity.
     */
    private void addFallbackActivitiesToNode(DefaultMutableTreeNode parent, ActivityWithFallback activity) {
        WorkflowNavigatorTreeNode treeNode = new WorkflowNavigatorTreeNode(activity, activity.getId(), NavigatorObjectType.FALLBACK,
                null, defaultTreeNodeFont);
        SmallMutableTreeNode newNode = new SmallMutableTreeNode(treeNode, true);
        parent.add(newNode);
        addActivity(newNode, activity.getPrimaryActivity());
        addActivity(newNode, activity.getFallbackActivity());
    }

    /**
     * A completed-activity marker is a leaf that does not allow children.
     */
    private void addCompletedToNode(DefaultMutableTreeNode parent, CompletedActivity activity) {
        WorkflowNavigatorTreeNode treeNode = new WorkflowNavigatorTreeNode(activity, activity.getId(), NavigatorObjectType.COMPLETED, null, defaultTreeNodeFont);
        DefaultMutableTreeNode newNode = new SmallMutableTreeNode(treeNode, false);
        parent.add(newNode);
    }

    /**
     * A delete-temporary marker is a leaf that does not allow children.
     */
    private void addDeleteTemporaryToNode(DefaultMutableTreeNode parent, DeleteTemporaryActivity activity) {
        WorkflowNavigatorTreeNode treeNode = new WorkflowNavigatorTreeNode(activity, activity.getId(), NavigatorObjectType.DELETE_TEMPORARY, null, defaultTreeNodeFont);
        DefaultMutableTreeNode newNode = new SmallMutableTreeNode(treeNode, false);
        parent.add(newNode);
    }

    /**
     * Only handles a nested workflow or a plugin activity; any other type fails on the cast.
     */
    private void addActivity(DefaultMutableTreeNode parent, Activity activity) {
        if (activity instanceof Workflow) {
            addWorkflowToNode(parent, (Workflow) activity);
        } else {
            WorkflowPluginActivity workflowPluginActivity = (WorkflowPluginActivity) activity;
            addWorkflowPluginActivitiesToNode(parent, workflowPluginActivity);
        }
    }

    /**
     * Builds the node for one plugin activity and, for supported and valid configs, its id maps,
     * unit conversions, module processes and series sets. Log output produced during parsing is
     * captured by the navigator appender into a fresh buffer and becomes the node's message.
     */
    private void addWorkflowPluginActivitiesToNode(DefaultMutableTreeNode parent, WorkflowPluginActivity workflowPluginActivity) {
        // Lets an interrupted loading thread stop between activities.
        ThreadUtils.checkInterrupted();
        boolean valid = false;
        boolean supported = true;
        String message = "";
        ModuleInstanceDescriptor moduleInstanceDescriptor = workflowPluginActivity.getModuleInstanceDescriptor();
        ConfigFile configFile = workflowPluginActivity.getModuleConfigFile();
        String nameOfPlugin = TextUtils.rightFrom(workflowPluginActivity.getClass().getName(), '.');
        NavigatorObjectConfig objectConfig;
        NavigatorObjectType type = NavigatorObjectType.UNKNOWN;
        WorkflowNavigatorLogAppender appender = WorkflowNavigator.getWorkflowNavigatorLogAppender();
        appender.setStringBufferTarget(new StringBuffer());
        taskRunDescriptor.getRunTime().setThreadLocalInfo(workflowPluginActivity.getFirstLocalModuleConfigProperties(), ConfigFile.NONE, FlagSource.Bytes.NONE, FlagSourceColumn.NONE);
        Locations loopLocationSet = workflowPluginActivity.getLoopLocationSet();
        // An empty loop location set means nothing is parsed. A null set means the activity does
        // not loop, so its config is parsed normally.
        if (loopLocationSet == null || !loopLocationSet.isEmpty()) { // do not try to open config files for an empty loop location set
            objectConfig = navigatorObjectConfigFactory.getObjectConfig(moduleInstanceDescriptor, configFile, workflowPluginActivity.getPluginClass());
        } else objectConfig = null;
        // The parsed config supplies the type, validity and the config file that is actually used.
        // A type of UNKNOWN means the plugin is not supported by the navigator.
        if (objectConfig != null) {
            valid = objectConfig.isValid();
            type = objectConfig.getType();
            configFile = objectConfig.getConfigFile();
            supported = type != NavigatorObjectType.UNKNOWN;
        }
        // An empty loop location set is shown as valid with type EMPTY_LOOP_LOCATION_SET. Because
        // objectConfig is null, no children are built.
        if (loopLocationSet != null && loopLocationSet.isEmpty()) {
            valid = true;
            type = NavigatorObjectType.EMPTY_LOOP_LOCATION_SET;
        }
        EnsembleSelection ensembleSelection = workflowPluginActivity.getEnsembleSelection();
        NavigatorWorkflowPluginActivity workflowUserObject = new NavigatorWorkflowPluginActivity(workflowPluginActivity);
        // Falls back to the plugin class's simple name when the activity has no id.
        final String workflowPluginActivityId = workflowPluginActivity.getId() != null ? workflowPluginActivity.getId() :
                workflowPluginActivity.getPluginClass().getSimpleName();
        WorkflowNavigatorTreeNode treeNode = new WorkflowNavigatorTreeNode(workflowUserObject, workflowPluginActivityId, type, configFile, ensembleSelection, defaultTreeNodeFont);
        treeNode.setEnsembleSelectionVisibleInToString(true);
        // For unsupported plugins the type name becomes the class name after its last dot. For
        // example, "a.b.SomePlugin" becomes "SomePlugin".
        if (type == NavigatorObjectType.UNKNOWN) treeNode.setTypeName(nameOfPlugin);
        message = appender.flushStringBufferTarget();
        treeNode.addMessage(message);

        boolean noChildren = false;

        // A validation error from the config file replaces all captured messages (setMessage
        // rather than addMessage) and suppresses children.
        String modifiedConfigFileError = getValidationErrorOfModifiedConfigFile(configFile);
        if (modifiedConfigFileError != null) {
            valid = false;
            noChildren = true;
            treeNode.setMessage(modifiedConfigFileError);
        }
        SmallMutableTreeNode newNode = new SmallMutableTreeNode(treeNode, true);
        parent.add(newNode);

        // Unsupported nodes clear the supported flag up the path, while supported but invalid
        // nodes clear the valid flag.
        if (!supported) setNodeIcon(newNode, false, false);
        else if (!valid) setNodeIcon(newNode, false, true);

        // Unparsed or unsupported activities are neither cached nor expanded, so a change to their
        // file does not trigger anyConfigFileChanged.
        if (objectConfig == null || !supported) return;
        addToCachedConfigFiles(configFile, newNode);

        if (noChildren) return; //in case of modified configfile, do not add children
        // Children are added in a fixed order: id maps, unit conversions, module processes, then
        // the activity-level series sets.
        addIdMapsToNode(newNode, objectConfig, ensembleSelection);
        addUnitConversionsToNode(newNode, objectConfig, ensembleSelection);
        addModuleProcessToNode(newNode, objectConfig, ensembleSelection, loopLocationSet);
        addTimeSeriesSetsToNode(newNode, objectConfig, ensembleSelection);
        taskRunDescriptor.getRunTime().setThreadLocalInfo(Properties.NONE, ConfigFile.NONE, FlagSource.Bytes.NONE, FlagSourceColumn.NONE);
    }

    /**
     * Import conversions come first, then export conversions. Duplicates are kept, so each entry
     * gets its own leaf.
     */
    private void addUnitConversionsToNode(DefaultMutableTreeNode workflowPluginActivityNode, NavigatorObjectConfig objectConfig, EnsembleSelection ensembleSelection) {
        ArrayList<String> unitConversions = objectConfig.getImportUnitConversions();
        unitConversions.addAll(objectConfig.getExportUnitConversions());
        addUnitConversionsToNode(workflowPluginActivityNode, unitConversions, ensembleSelection);
    }

    /**
     * Adds one UNIT_CONVERSION leaf per id. The appender gets a fresh buffer per id, so a
     * missing-file error logged here ends up on that leaf only.
     */
    private void addUnitConversionsToNode(DefaultMutableTreeNode moduleProcessNode, ArrayList<String> unitConversionIds, EnsembleSelection ensembleSelection) {
        WorkflowNavigatorLogAppender appender = WorkflowNavigator.getWorkflowNavigatorLogAppender();
        for (String unitConversionId : unitConversionIds) {
            appender.setStringBufferTarget(new StringBuffer());
            ConfigFile configFile = activeConfigFiles.getActiveUnitConversionsFiles().get(unitConversionId);
            // An id without an active unit conversion file gives an invalid leaf with a null
            // config file, which the cache then ignores.
            boolean valid = (configFile != null);
            if (configFile == null)
                log.error("cannot find unit conversion config file for " + unitConversionId);
            String message = appender.flushStringBufferTarget();
            DefaultMutableTreeNode newNode = createLeafNode(unitConversionId, unitConversionId, NavigatorObjectType.UNIT_CONVERSION, configFile, message,
                    ensembleSelection, defaultTreeNodeFont);
            moduleProcessNode.add(newNode);
            if (!valid)
                setNodeIcon(newNode, false, true);
            addToCachedConfigFiles(configFile, newNode);
        }
    }

    /**
     * Import id maps come first, then export id maps, and each becomes an ID_MAP leaf.
     */
    private void addIdMapsToNode(DefaultMutableTreeNode workflowPluginActivityNode, NavigatorObjectConfig objectConfig, EnsembleSelection ensembleSelection) {
        ArrayList<String> idMaps = objectConfig.getImportIdMaps();
        idMaps.addAll(objectConfig.getExportIdMaps());
        addIdMapsToNode(workflowPluginActivityNode, idMaps, ensembleSelection);
    }

    /**
     * For each id, finds the active file, validates it through the per-load cache, and merges
     * captured log text into the validation messages shown on the leaf.
     */
    private void addIdMapsToNode(DefaultMutableTreeNode moduleProcessNode, ArrayList<String> idMapIds, EnsembleSelection ensembleSelection) {
        WorkflowNavigatorLogAppender appender = WorkflowNavigator.getWorkflowNavigatorLogAppender();
        for (String idMapId : idMapIds) {
            appender.setStringBufferTarget(new StringBuffer());
            ObjectInfo objectInfo = null;
            boolean valid = false;
            ConfigFile configFile = activeConfigFiles.getActiveIdMapFiles().get(idMapId);
            if (configFile == null)
                log.error("cannot find id map config file for " + idMapId);
            else {
                objectInfo = getIdMapInfo(configFile);
                valid = objectInfo.valid;
            }
            String message = appender.flushStringBufferTarget();
            // The ObjectInfo comes from the shared cache, so text appended here stays on it. Later
            // leaves for the same file in this load show that text too.
            if (objectInfo != null) {
                objectInfo.addMessage(message);
                message = objectInfo.messages.toString();
            }
            DefaultMutableTreeNode newNode = createLeafNode(idMapId, idMapId, NavigatorObjectType.ID_MAP, configFile, message,
                    ensembleSelection, defaultTreeNodeFont);
            moduleProcessNode.add(newNode);
            if (!valid)
                setNodeIcon(newNode, false, true);
            addToCachedConfigFiles(configFile, newNode);
        }
    }

    /**
     * Validates each id map file at most once per load(). Later calls return the same ObjectInfo
     * instance.
     */
    public ObjectInfo getIdMapInfo(ConfigFile configFile) {
        if (cachedIdMapConfigFiles.containsKey(configFile)) return cachedIdMapConfigFiles.get(configFile);
        ObjectInfo objectInfo = validateIdMapConfigFile(configFile);
        cachedIdMapConfigFiles.put(configFile, objectInfo);
        return objectInfo;
    }

    /**
     * Only ID_MAP nodes get extra validation beyond the XML schema check. It bypasses the cache,
     * so an explicit validate reflects the file as it is now.
     */
    private ObjectInfo doAdditionalValidation(ConfigFile configFile, NavigatorObjectType nType) {
        if (nType == NavigatorObjectType.ID_MAP) {
            return validateIdMapConfigFile(configFile);
        }
        return null;
    }

    /**
     * Building the id map proves that it can be parsed against the region config. Any exception
     * makes the result invalid, with a message naming the file. A validation error from the config
     * file then replaces that message.
     */
    private ObjectInfo validateIdMapConfigFile(ConfigFile configFile) {
        ObjectInfo objectInfo = new ObjectInfo(this);
        try {
            IdMapFactory.createFromConfigFile(configFile, regionConfig, false, taskRunDescriptor);
        } catch (Exception e) {
            objectInfo.setValid(false);
            objectInfo.addMessage("Error in " + configFile.getOriginalFileName() + ". Message was: " + ExceptionUtils.getMessage(e));
        }
        String modifiedConfigFileError = getValidationErrorOfModifiedConfigFile(configFile);
        if (modifiedConfigFileError != null) {
            objectInfo.setValid(false);
            objectInfo.setMessage(modifiedConfigFileError);
        }
        return objectInfo;
    }

    /**
     * Each module process becomes a PROCESS node. Beneath it go its optional id map, optional unit
     * conversion, inputs, outputs and output files. All share the activity's config file and
     * ensemble selection.
     */
    private void addModuleProcessToNode(DefaultMutableTreeNode workflowPluginActivityNode, NavigatorObjectConfig objectConfig, EnsembleSelection ensembleSelection, Locations loopLocationSet) {
        ArrayList<ModuleProcess> moduleProcesses = objectConfig.getModuleProcesses();
        ConfigFile configFile = objectConfig.getConfigFile();
        for (ModuleProcess moduleProcess : moduleProcesses) {
            DefaultMutableTreeNode newNode = createLeafNode(moduleProcess.getId(), moduleProcess, NavigatorObjectType.PROCESS, configFile, moduleProcess.getMessage(), ensembleSelection, defaultTreeNodeFont);
            workflowPluginActivityNode.add(newNode);
            if (moduleProcess.getIdMap() != null) {
                ArrayList<String> idMaps = new ArrayList<>(1);
                idMaps.add(moduleProcess.getIdMap());
                addIdMapsToNode(newNode, idMaps, ensembleSelection);
            }
            if (moduleProcess.getUnitConversion() != null) {
                ArrayList<String> unitConversions = new ArrayList<>(1);
                unitConversions.add(moduleProcess.getUnitConversion());
                addUnitConversionsToNode(newNode, unitConversions, ensembleSelection);
            }
            addTimeSeriesSetsToNode(newNode, moduleProcess.getInput(), configFile, ensembleSelection, loopLocationSet);
            addTimeSeriesSetsToNode(newNode, moduleProcess.getOutput(), configFile, ensembleSelection, loopLocationSet);
            addFilesToNode(newNode, moduleProcess.getOutputFiles(), ensembleSelection);
            // A process that carries a message is marked invalid, together with its ancestors,
            // after its children are built.
            if (moduleProcess.getMessage() != null) setNodeIcon(newNode, false, true);
        }
    }

    /**
     * Stores the loop location set on each series set; getTimeSeriesSet later uses it to expand to
     * the loop locations. Temporary series types are shown in italics.
     */
    private void addTimeSeriesSetsToNode(DefaultMutableTreeNode workflowPluginActivityNode, ArrayList<NavigatorTimeSeriesSet> timeSeriesSets, ConfigFile configFile, EnsembleSelection ensembleSelection, Locations loopLocationSet) {
        for (NavigatorTimeSeriesSet navigatorTimeSeriesSet : timeSeriesSets) {
            navigatorTimeSeriesSet.setLoopLocationSet(loopLocationSet);
            Font font = navigatorTimeSeriesSet.getTimeSeriesSet().getTimeSeriesType().isTemporary() ? italicTreeNodeFont : defaultTreeNodeFont;
            DefaultMutableTreeNode newNode = createLeafNode(navigatorTimeSeriesSet, navigatorTimeSeriesSet, navigatorTimeSeriesSet.getTimeseriesType(),
                    configFile, null, ensembleSelection, font);
            workflowPluginActivityNode.add(newNode);
        }
    }

    /**
     * Each output file becomes a node with its own config file and type.
     */
    private void addFilesToNode(DefaultMutableTreeNode workflowPluginActivityNode, ArrayList<NavigatorFile> files, EnsembleSelection ensembleSelection) {
        for (NavigatorFile file : files) {
            DefaultMutableTreeNode newNode = createLeafNode(file, file, file.getFileType(), file.getConfigFile(), null, ensembleSelection, defaultTreeNodeFont);
            workflowPluginActivityNode.add(newNode);
        }
    }

    /**
     * Adds series sets declared directly on the activity. Unlike process series, no loop location
     * set is applied to them.
     */
    private void addTimeSeriesSetsToNode(DefaultMutableTreeNode workflowPluginActivityNode, NavigatorObjectConfig objectConfig,
                                         EnsembleSelection ensembleSelection) {
        ArrayList<NavigatorTimeSeriesSet> timeSeriesSets = objectConfig.getTimeSeriesSets();
        ConfigFile configFile = objectConfig.getConfigFile();
        for (NavigatorTimeSeriesSet navigatorTimeSeriesSet : timeSeriesSets) {
            Font font = navigatorTimeSeriesSet.getTimeSeriesSet().getTimeSeriesType().isTemporary() ? italicTreeNodeFont : defaultTreeNodeFont;
            DefaultMutableTreeNode newNode = createLeafNode(navigatorTimeSeriesSet, navigatorTimeSeriesSet, navigatorTimeSeriesSet.getTimeseriesType(),
                    configFile, null, ensembleSelection, font);
            workflowPluginActivityNode.add(newNode);
        }
    }

    /**
     * Despite its name, the node allows children; process nodes built with it get id maps and
     * series beneath them. The font parameter hides the field, so callers can pass the italic
     * font.
     */
    private DefaultMutableTreeNode createLeafNode(Object id, Object object, NavigatorObjectType type, ConfigFile configFile, String message,
                                                  EnsembleSelection ensembleSelection, Font defaultTreeNodeFont) {
        WorkflowNavigatorTreeNode userObject = new WorkflowNavigatorTreeNode(object, id, type, configFile, ensembleSelection, defaultTreeNodeFont);
        userObject.addMessage(message);
        userObject.setSelected(false);
        return new SmallMutableTreeNode(userObject, true);
    }

    /**
     * True when the type of the first selected node has a custom viewer other than NONE. False
     * when nothing is selected.
     */
    private boolean hasCustomVieuwer() {
        TreePath[] treePaths = tree.getSelectionPaths();
        if (treePaths == null || treePaths.length < 1) return false;
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePaths[0].getLastPathComponent();
        WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
        if (navigatorTreeNode.getType().getCustomViewerType() == CustomViewerType.NONE)
            return false;
        else return true;
    }

    /**
     * The resolved-properties item is only for plugin activity nodes, judged by the first selected
     * node.
     */
    private boolean isWorkflowPluginActivity() {
        TreePath[] treePaths = tree.getSelectionPaths();
        if (treePaths == null || treePaths.length < 1) return false;
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePaths[0].getLastPathComponent();
        WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
        return navigatorTreeNode.getObject() instanceof NavigatorWorkflowPluginActivity;
    }

    /**
     * Returns a detached copy of the first selected node, so that appending messages collected
     * from its descendants never changes the tree node itself. Returns null for no selection or
     * the root. Only invalid nodes collect descendant messages.
     */
    private WorkflowNavigatorTreeNode getObjectWithCollectedMessages() {
        TreePath[] treePaths = tree.getSelectionPaths();
        if (treePaths == null) return null;
        if (treePaths.length < 1) return null;
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePaths[0].getLastPathComponent();
        if (treeNode.isRoot()) return null;
        WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) treeNode.getUserObject();

        WorkflowNavigatorTreeNode newNavigatorTreeNode = new WorkflowNavigatorTreeNode(navigatorTreeNode.getObject(),
                navigatorTreeNode.getId(),
                navigatorTreeNode.getType(), navigatorTreeNode.getConfigFile(), defaultTreeNodeFont);
        StringBuffer messages = new StringBuffer(navigatorTreeNode.getMessages());
        if (!navigatorTreeNode.isValid()) messages.append(collectMessages(treeNode));
        newNavigatorTreeNode.addMessage(messages.toString());
        return newNavigatorTreeNode;
    }

    /**
     * Merges the locations of the selected series sets at time0 with locations that other selected
     * nodes report. The set removes duplicates, and the resulting order follows the set, not the
     * tree.
     */
    private Locations getSelectedLocations() {
        Locations locations = getSelectedTimeSeriesSets().getLocations(taskRunDescriptor.getTime0());
        Set<Location> set = getLocationsOutsideTimeSeriesSets();
        int size = locations.size();
        for (int i = 0; i < size; i++) set.add(locations.get(i));
        return LocationUtils.asList(set);
    }

    /**
     * Walks each selected subtree except the root and collects locations from nodes that provide
     * them.
     */
    private Set<Location> getLocationsOutsideTimeSeriesSets() {
        TreePath[] treePaths = tree.getSelectionPaths();
        if (treePaths == null || treePaths.length < 1) return new HashSet<>(0);
        Set<Location> locationSet = new HashSet<>();
        for (int i = 0; i < treePaths.length; i++) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
            if (treeNode.isRoot()) continue;
            collectLocationsOutsideTimeSeriesSets(treeNode, locationSet);
        }
        return locationSet;
    }

    private void collectLocationsOutsideTimeSeriesSets(DefaultMutableTreeNode treeNode, Set<Location> locations) {
        Set<Location> nodeLocations = getNodeLocationsOutsideTimeSeriesSets(treeNode);
        if (nodeLocations != null) locations.addAll(nodeLocations);
        int nChildren = treeNode.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            collectLocationsOutsideTimeSeriesSets(childTreeNode, locations);
        }
    }

    /**
     * Series nodes return null here because their locations already come from
     * getSelectedTimeSeriesSets. Other nodes contribute only when their object is an
     * AdditionalDataProvider.
     */
    private Set<Location> getNodeLocationsOutsideTimeSeriesSets(DefaultMutableTreeNode treeNode) {
        WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
        if (navigatorTreeNode.getType() == NavigatorObjectType.INPUT_TIMESERIES ||
                navigatorTreeNode.getType() == NavigatorObjectType.OUTPUT_TIMESERIES ||
                navigatorTreeNode.getType() == NavigatorObjectType.TIMESERIES)
            return null;
        Object userObject = navigatorTreeNode.getObject();
        if (!(userObject instanceof AdditionalDataProvider)) return null;
        return ((AdditionalDataProvider) userObject).getLocationsOutsideTimeSeriesSets();
    }

    /**
     * Collects every series set in the selected subtrees. The map removes equal sets, so selecting
     * a workflow together with one of its series still counts that series once. Selecting only the
     * root gives an empty result.
     */
    private TimeSeriesSets getSelectedTimeSeriesSets() {
        TreePath[] treePaths = tree.getSelectionPaths();
        if (treePaths == null || treePaths.length < 1) return TimeSeriesSets.NONE;
        HashMap<TimeSeriesSet, TimeSeriesSet> timeSeriesSetMap = new HashMap();
        for (int i = 0; i < treePaths.length; i++) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
            if (treeNode.isRoot()) continue;
            collectTimeSeriesSets(treeNode, timeSeriesSetMap);
        }
        return new TimeSeriesSets(timeSeriesSetMap.values());
    }

    private void collectTimeSeriesSets(DefaultMutableTreeNode treeNode, HashMap<TimeSeriesSet, TimeSeriesSet> timeSeriesSetMap) {
        TimeSeriesSet timeSeriesSet = getTimeSeriesSet(treeNode);
        if (timeSeriesSet != null) storeTimeSeriesSet(timeSeriesSetMap, timeSeriesSet);
        int nChildren = treeNode.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            collectTimeSeriesSets(childTreeNode, timeSeriesSetMap);
        }
    }

    /**
     * Returns the set for an INPUT, OUTPUT or plain TIMESERIES node, expanded to loop locations
     * when one was attached. Its ensemble selection is resolved against the selection the node
     * inherited from its activity.
     */
    private TimeSeriesSet getTimeSeriesSet(DefaultMutableTreeNode treeNode) {
        WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
        if (!(navigatorTreeNode.getType() == NavigatorObjectType.INPUT_TIMESERIES ||
                navigatorTreeNode.getType() == NavigatorObjectType.OUTPUT_TIMESERIES ||
                navigatorTreeNode.getType() == NavigatorObjectType.TIMESERIES))
            return null;
        Object userObject = navigatorTreeNode.getObject();
        if (!(userObject instanceof NavigatorTimeSeriesSet)) return null;
        NavigatorTimeSeriesSet navigatorTimeSeriesSet = (NavigatorTimeSeriesSet) userObject;
        TimeSeriesSet timeSeriesSet;
        if (navigatorTimeSeriesSet.hasLoopLocationSet())
            timeSeriesSet = navigatorTimeSeriesSet.getTimeSeriesSetForLoopLocations();
        else
            timeSeriesSet = navigatorTimeSeriesSet.getTimeSeriesSet();
        EnsembleSelection ensembleSelection = getEnsembleSelection(timeSeriesSet.getEnsembleSelection(), navigatorTreeNode.getEnsembleSelection());
        assert !ensembleSelection.isRunInLoop();
        return timeSeriesSet.createForEnsembleSelection(ensembleSelection);
    }


    /**
     * Combines a series set's own ensemble selection with its process's selection. NONE on the set
     * yields the parent's selection, not run in loop; NONE on the parent keeps the set's. For
     * example, a set with ensemble id E and no member selection under a parent that selects
     * members of ensemble P yields P's member selection retargeted to E, not run in loop.
     */
    private static EnsembleSelection getEnsembleSelection(EnsembleSelection timeSeriesSetEnsembleSelection, EnsembleSelection parentProcessEnsembleSelection) {
        if (timeSeriesSetEnsembleSelection == EnsembleSelection.NONE) {
            return parentProcessEnsembleSelection.createForRunInLoop(false);
        }
        if (parentProcessEnsembleSelection == EnsembleSelection.NONE) {
            return timeSeriesSetEnsembleSelection;
        }
        // ONLY_MAIN on the set always wins. ONLY_MAIN on the parent wins only when the set names
        // no ensemble.
        if (timeSeriesSetEnsembleSelection == EnsembleSelection.ONLY_MAIN) {
            return EnsembleSelection.ONLY_MAIN;
        }
        if (parentProcessEnsembleSelection == EnsembleSelection.ONLY_MAIN) {
            if (timeSeriesSetEnsembleSelection.getEnsembleId() == null) return EnsembleSelection.ONLY_MAIN;
        }
        // A set that already has both a member selection and an ensemble id is used as it is.
        if (timeSeriesSetEnsembleSelection.hasMemberSelection()) {
            if (timeSeriesSetEnsembleSelection.getEnsembleId() != null) return timeSeriesSetEnsembleSelection;
            // fall through
        }
        assert timeSeriesSetEnsembleSelection.getEnsembleId() != null || timeSeriesSetEnsembleSelection.hasMemberSelection();

        // The set's ensemble id takes precedence over the parent's. A set with a member selection
        // keeps its members under that id; otherwise the parent's selection is retargeted to that
        // id.
        String id = timeSeriesSetEnsembleSelection.getEnsembleId() != null ? timeSeriesSetEnsembleSelection.getEnsembleId() : parentProcessEnsembleSelection.getEnsembleId();
        if (timeSeriesSetEnsembleSelection.hasMemberSelection()) return timeSeriesSetEnsembleSelection.createForEnsembleId(id);
        else {
            return parentProcessEnsembleSelection.createForEnsembleId(id).createForRunInLoop(false);
        }
    }

    /**
     * Keeps the first instance stored for an equal set.
     */
    private void storeTimeSeriesSet(HashMap<TimeSeriesSet, TimeSeriesSet> timeSeriesSetMap, TimeSeriesSet timeSeriesSet) {
        if (timeSeriesSetMap.containsKey(timeSeriesSet)) return;
        timeSeriesSetMap.put(timeSeriesSet, timeSeriesSet);
    }

    /**
     * Depth-first over the children. Only invalid children are visited, and each non-empty message
     * is preceded by a line like "Message from  ID_MAP 'x':". Valid branches are skipped entirely,
     * so their messages are left out.
     */
    private StringBuffer collectMessages(DefaultMutableTreeNode treeNode) {
        StringBuffer messages = new StringBuffer();
        for (int i = 0; i < treeNode.getChildCount(); i++) {
            DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) childTreeNode.getUserObject();
            if (!navigatorTreeNode.isValid()) {
                if (navigatorTreeNode.getMessages().length() > 0) {
                    messages.append("Message from  " + navigatorTreeNode.getType() + " '" + navigatorTreeNode.getId() + "':\n");
                    messages.append(navigatorTreeNode.getMessages());
                }
                messages.append(collectMessages(childTreeNode));
            }
        }
        return messages;
    }

    private void showMessagesAction(ActionEvent e) {
        if (disableEvents) return;
        context.showObjectMessages(getObjectWithCollectedMessages());
    }

    private void showTimeseriesAction(ActionEvent e) {
        if (disableEvents) return;
        // Only the scalar part of the selection goes to the time-series display.
        context.showTimeSeries(getSelectedTimeSeriesSets().remain(TimeSeriesArray.Type.SCALAR));
    }

    private void showFilteredTimeseriesAction(ActionEvent e) {
        if (disableEvents) return;
        context.showFilteredTimeSeries(getSelectedTimeSeriesSets().remain(TimeSeriesArray.Type.SCALAR),
                WorkflowNavigatorUtils.getTimeSeriesPreferences(tree));
    }

    private void addTimeSeriesToTsdAction(ActionEvent e) {
        if (disableEvents) return;
        context.addTimeSeriesToTimeSeriesDialog(getSelectedTimeSeriesSets().remain(TimeSeriesArray.Type.SCALAR),
                WorkflowNavigatorUtils.getTimeSeriesPreferences(tree));
    }

    private void showRatingCurvesAction(ActionEvent e) {
        if (disableEvents) return;
        context.showRatingCurves(getSelectedLocations());
    }

    private void showGridsAction(ActionEvent e) {
        if (disableEvents) return;
        // Grids are selected by value type, while scalar maps below are selected by array type.
        context.showGriddedSeries(getSelectedTimeSeriesSets().createSubSets(TimeSeriesValueType.GRID));
    }

    private void showLongitudinalProfilesAction(ActionEvent event) {
        if (disableEvents) return;
        context.showTimeSeries(getSelectedTimeSeriesSets().createSubSets(TimeSeriesValueType.LONGITUDINAL_PROFILE));
    }

    private void showScalarMapAction(ActionEvent event) {
        if (disableEvents) return;
        context.showTimeSeries(getSelectedTimeSeriesSets().remain(TimeSeriesArray.Type.SCALAR_MAP));
    }

    /**
     * Opens the config files of the selected nodes as they are, without resolved properties.
     */
    private void openConfigFileAction(ActionEvent e) {
        if (disableEvents) return;
        context.openConfigFiles(getSelectedConfigFileNames(false));
    }

    private void openConfigFileWithCustomViewerAction(ActionEvent e) {
        if (disableEvents) return;
        context.openConfigFilesWithCustomViewer(getSelectedConfigFileNames(false));
    }

    private void openConfigFileWithResolvedPropertiesAction(ActionEvent e) {
        if (disableEvents) return;
        // Only this open action resolves properties, so the property maps are computed only here.
        context.openConfigFileWithResolvedProperties(getSelectedConfigFileNames(true));
    }

    /**
     * Shows the resolved module properties of the first selected node as key=value lines in a
     * modal dialog, which blocks until it is closed. Non-plugin nodes and failed resolution both
     * show "No properties found". Unlike most handlers, it does not check disableEvents.
     */
    private void openPropertiesAction(ActionEvent e) {
        WorkflowNavigatorTreeNode[] selection = WorkflowNavigatorUtils.getSelection(tree, false);
        if (selection.length == 0) return;
        Map<String, String> properties = getProperties(selection[0]);
        List<String> propertiesList = new ArrayList<>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            propertiesList.add(entry.getKey() + '=' + entry.getValue());
        }
        JDialog propsDialog = new JDialog(WindowUtils.getParentFrame(this), Dialog.ModalityType.APPLICATION_MODAL);
        JTextArea textArea = propertiesList.isEmpty() ? new JTextArea("\nNo properties found\n") : new JTextArea(TextUtils.join(propertiesList, '\n'));
        propsDialog.add(new JScrollPane(textArea));
        propsDialog.setTitle("Properties");
        propsDialog.pack();
        WindowUtils.centerToOwner(propsDialog);
        propsDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        propsDialog.setVisible(true);
    }

    /**
     * True only for a selection of exactly one node whose type is ID_MAP.
     */
    private boolean isIdMapTreeNode() {
        WorkflowNavigatorTreeNode[] selection = WorkflowNavigatorUtils.getSelection(tree, false);
        if (selection.length != 1) return false;
        if (selection[0].getType() != NavigatorObjectType.ID_MAP) return false;
        return true;
    }

    /**
     * Shows an id map with properties substituted. The properties come from the nearest plugin
     * activity above the selection, the workflow descriptor and the region config. The file is
     * unmarshalled with those properties, built into an id map at the current time without caches,
     * and serialized back to XML. Any failure is only logged as a warning, and no dialog appears.
     */
    private void openResolvedIdMap(ActionEvent e) {
        try {
            WorkflowNavigatorTreeNode[] selectedTreeNodes = WorkflowNavigatorUtils.getSelection(tree, false);
            if (selectedTreeNodes.length == 0) return;
            WorkflowNavigatorTreeNode selectedTreeNode = selectedTreeNodes[0];
            ConfigFile configFile = selectedTreeNode.getConfigFile();
            // Only files declared with the idMap.xsd schema are handled.
            if (!configFile.getSchemaName().equals("idMap.xsd")) return;
            WorkflowPluginActivity parentProcess = getFirstParentWorkflowPluginActivity(selectedTreeNode);
            if (parentProcess == null) return;
            Properties localModuleProperties = parentProcess.getFirstLocalModuleConfigProperties();
            PropertyResolver propertyResolver = new PropertyResolver(Properties.NONE, Properties.NONE, localModuleProperties, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getModuleConfigProperties(), regionConfig.getModuleConfigProperties());
            IdMapComplexType idMapCastor = configFile.unmarshal(IdMapComplexType.class, propertyResolver);
            IdMap idMap = IdMapFactory.createFromConfigFile(idMapCastor, configFile, regionConfig, false, System.currentTimeMillis(), Caches.NONE);
            String xml;
            // Only the compact and full id map kinds can be shown as XML; other kinds are logged
            // and skipped.
            if (idMap instanceof CompactIdMap) {
                xml = ((CompactIdMap) idMap).toXml();
            } else if (idMap instanceof FullIdMap) {
                xml = ((FullIdMap) idMap).toXml();
            } else {
                log.warn("WFN does not support IdMap type  {}", idMap.getClass().getName());
                return;
            }
            FewsInfoDialog informationDialog = new FewsInfoDialog((JFrame) WindowUtils.getContainingWindow(this), "Resolved id map " +
                    configFile.getName(), false);
            informationDialog.setInfoText(xml);
            informationDialog.setInfoLabel("resolved id map");
            informationDialog.showDialog(true, true, true);
        } catch (Exception e1) {
            log.warn(e1);
        }
    }

    /**
     * Searches the ancestors of the tree's lead selection path, from the nearest parent up to the
     * root. Returns the first plugin activity found, or null when there is none.
     */
    private WorkflowPluginActivity getFirstParentWorkflowPluginActivity(WorkflowNavigatorTreeNode selectedTreeNode) {
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) return null;
        TreePath parentPath = selectionPath.getParentPath();
        if (parentPath == null) return null;
        int pathCount = parentPath.getPathCount();
        if (pathCount < 1) return null;
        for (int i = pathCount - 1; i >= 0; i--) {
            DefaultMutableTreeNode mutableTreeNode = (DefaultMutableTreeNode) parentPath.getPathComponent(i);
            WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) mutableTreeNode.getUserObject();
            Object object = navigatorTreeNode.getObject();
            if (object instanceof NavigatorWorkflowPluginActivity) {
                NavigatorWorkflowPluginActivity workflowPluginActivityUserObject = (NavigatorWorkflowPluginActivity) object;
                WorkflowPluginActivity workflowPluginActivity = workflowPluginActivityUserObject.getActivity();
                return workflowPluginActivity;
            }
        }
        return null;
    }

    /**
     * Highlights every node whose wrapped object matches a header of the rows selected in the
     * series table. A NONE selection clears the highlighting. Either way, the stored headers are
     * cleared, so a later full rebuild highlights nothing.
     */
    public void setTimeSeriesTableSelection(TimeSeriesTableSelection timeSeriesTableSelection) {
        if (disableEvents) return;
        highLightedHeaders = FewsTimeSeriesHeaders.NONE;
        if (timeSeriesTableSelection == TimeSeriesTableSelection.NONE) {
            resetTree();
            return;
        }
        TimeSeriesArray[] timeSeriesArrays = timeSeriesTableSelection.getTimeSeriesArrays().toArray();
        WorkflowNavigatorTreeNode[] userObjects = new WorkflowNavigatorTreeNode[timeSeriesArrays.length];
        for (int i = 0; i < timeSeriesArrays.length; i++) {
            // The header is cast to FewsTimeSeriesHeader, so table rows must carry FEWS headers.
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays[i].getHeader();
            NavigatorTimeSeriesHeader navigatorHeader = new NavigatorTimeSeriesHeader(header);
            userObjects[i] = new WorkflowNavigatorTreeNode(navigatorHeader, navigatorHeader.getId(), NavigatorObjectType.UNKNOWN, null, defaultTreeNodeFont);
        }
        highlightUserObjects(userObjects);
    }

    /**
     * Only stores the headers. They take effect at the next full rebuild in updateTree, not
     * immediately.
     */
    public void setHighlightedTimeSeriesHeaders(FewsTimeSeriesHeaders headers) {
        this.highLightedHeaders = headers;
    }

    private void resetInfo() {
        context.hideInfo();
        resetTree();
    }

    /**
     * Clears per-set preferences and restores node fonts over the whole tree. Does nothing while
     * loading.
     */
    private void resetTree() {
        if (disableEvents) return;
        WorkflowNavigatorUtils.clearNavigatorTimeSeriesSetPreferences((DefaultMutableTreeNode) tree.getModel().getRoot());
        WorkflowNavigatorUtils.setTreeFont((DefaultMutableTreeNode) tree.getModel().getRoot(), true, false);
        tree.repaint();
    }

    /**
     * Clears highlighting first, then sends a new search result built from the current selection.
     * It does not check disableEvents.
     */
    private void findUserObjectAction(ActionEvent e) {
        resetTree();
        context.displaySearchResult(getSearchResult());
    }

    private void highlightUserObjectAction(ActionEvent event) {
        if (disableEvents) return;
        WorkflowNavigatorTreeNode[] selection = WorkflowNavigatorUtils.getSelection(tree, true);
        highlightUserObjects(selection);
        context.hideInfo();
    }

    /**
     * An empty array changes nothing, so the existing highlighting stays. Otherwise it clears the
     * old marks, marks every path to a node whose object matches, collapses the workflow rows, and
     * calls updateUI to lay out again for the changed fonts.
     */
    private void highlightUserObjects(WorkflowNavigatorTreeNode[] selection) {
        if (selection.length < 1) return;
        WorkflowNavigatorUtils.clearNavigatorTimeSeriesSetPreferences((DefaultMutableTreeNode) tree.getModel().getRoot());
        WorkflowNavigatorUtils.setTreeFont((DefaultMutableTreeNode) tree.getModel().getRoot(), false, false);
        DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
        for (WorkflowNavigatorTreeNode userObject : selection)
            WorkflowNavigatorUtils.markPathWithUserObject((DefaultMutableTreeNode) treeModel.getRoot(), userObject.getObject());
        collapseTreeNodes();
        tree.updateUI();
        // Passing null clears any search result the context is currently showing.
        context.displaySearchResult(null);
    }

    private void validateConfigFileAction(ActionEvent e) {
        if (disableEvents) return;
        validateConfigFile();
    }

    private void showOptionsAction(ActionEvent e) {
        if (disableEvents) return;
        context.showPreferences();
    }

    /**
     * When valid is true, it sets the validity flag to ok; otherwise it sets the supported flag.
     * The same flag goes on every ancestor except the root, which is index 0 of the user-object
     * path. In this class every call passes ok=false, so a failure always spreads up to the
     * top-level workflow.
     */
    private void setNodeIcon(DefaultMutableTreeNode node, boolean ok, boolean valid) {
        WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) node.getUserObject();
        if (valid)
            navigatorTreeNode.setIsValid(ok);
        else
            navigatorTreeNode.setIsSupported(ok);
        Object[] pathToRoot = node.getUserObjectPath();
        if (pathToRoot.length < 2) return;
        int n = pathToRoot.length;
        for (int i = 1; i < n; i++) {
            navigatorTreeNode = (WorkflowNavigatorTreeNode) pathToRoot[i];
            if (valid)
                navigatorTreeNode.setIsValid(ok);
            else
                navigatorTreeNode.setIsSupported(ok);
        }
    }

    /**
     * Checks only the direct children. A node without children counts as all valid.
     */
    private boolean allChildrenValid(TreeNode treeNode) {
        int childCount = treeNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) childTreeNode.getUserObject();
            if (!navigatorTreeNode.isValid()) return false;
        }
        return true;
    }

    /**
     * Joins the display names of the selected nodes with ", ". Once the third name is reached with
     * more than three selected, it appends " and more ..." and stops. For example, five selections
     * give "A, B, C,  and more ...". The root is skipped, but separators follow the selection
     * index.
     */
    public String getSelectedObjectNames() {
        StringBuffer names = new StringBuffer("");
        TreePath[] treePaths = tree.getSelectionPaths();
        if (treePaths == null || treePaths.length < 1) return names.toString();
        int nSelected = treePaths.length;
        for (int i = 0; i < nSelected; i++) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
            if (treeNode.isRoot()) continue;
            names.append(((WorkflowNavigatorTreeNode) treeNode.getUserObject()).toString());
            if (i < nSelected - 1) names.append(", ");
            if (i > 1 && nSelected > 3) {
                names.append(" and more ...");
                break;
            }
        }
        return names.toString();
    }

    /**
     * Collects openable files for the selected nodes, skipping nodes without a file and external
     * files. A file with neither a local file nor readable text is logged and left out. Properties
     * are resolved only when asked for.
     */
    private ConfigFileInfo[] getSelectedConfigFileNames(boolean resolveProperties) {
        WorkflowNavigatorTreeNode[] selection = WorkflowNavigatorUtils.getSelection(tree, false);
        List<ConfigFileInfo> filesToOpen = new ArrayList<>(selection.length);
        for (WorkflowNavigatorTreeNode node : selection) {
            final ConfigFile configFile = node.getConfigFile();
            if (configFile == null || configFile.isExternalFile()) continue;
            if (configFile.getFile() == null && getFileText(configFile) == null) {
                log.error("Getting config.files of the selected nodes: file=null or filetext=null for  " + configFile.getOriginalFileName());
            } else {
                Map<String, String> properties = resolveProperties ? getProperties(node) : Collections.emptyMap();
                filesToOpen.add(new ConfigFileInfo(configFile, node.getType().getCustomViewerType(), properties));
            }
        }
        return ConfigFileInfo.clasz.newArrayFrom(filesToOpen);
    }


    /**
     * Resolves the module config properties of a plugin activity node. The local module properties
     * are combined with the workflow descriptor's and region's properties. Non-plugin nodes and
     * resolution failures give an empty map.
     */
    private Map<String, String> getProperties(WorkflowNavigatorTreeNode selection) {
        if (!(selection.getObject() instanceof NavigatorWorkflowPluginActivity)) {
            return Collections.emptyMap();
        }
        final NavigatorWorkflowPluginActivity navigatorWorkflowPluginActivity = (NavigatorWorkflowPluginActivity) selection.getObject();
        WorkflowPluginActivity activity = navigatorWorkflowPluginActivity.getActivity();
        final Properties localModuleProperties = activity.getFirstLocalModuleConfigProperties();
        ConfigFile moduleConfigFile = activity.getModuleConfigFile();
        PropertyResolver propertyResolver = new PropertyResolver(Properties.NONE, Properties.NONE, localModuleProperties, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getModuleConfigProperties(), regionConfig.getModuleConfigProperties());
        Map<String, String> properties = null;
        try {
            properties = moduleConfigFile.getProperties(propertyResolver);
        } catch (Exception e) {
            log.error(e);
            return Collections.emptyMap();
        }
        return properties;
    }

    /**
     * For each selected node with a config file: a schema failure records the message and
     * invalidates every node of that file and their descendants. A node that passes the schema
     * check but is an invalid id map is treated the same way. A node that passes but is currently
     * shown as invalid gets a reload-required message instead, since its subtree is only rebuilt
     * by a reload.
     */
    public void validateConfigFile() {
        TreePath[] treePaths = tree.getSelectionPaths();
        if (treePaths == null) return;
        for (int i = 0; i < treePaths.length; i++) {
            DefaultMutableTreeNode mutableTreeNode = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
            WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) mutableTreeNode.getUserObject();
            ConfigFile configFile = navigatorTreeNode.getConfigFile();
            if (configFile == null) continue;
            try {
                validateXml(configFile);
            } catch (Exception e) {
                log.error(e.getMessage());
                navigatorTreeNode.setMessage(e.getMessage());
                invalidateAssociatedTreeNodes(configFile);
                continue;
            }
            ObjectInfo info = doAdditionalValidation(configFile, navigatorTreeNode.getType());
            if (info != null && !info.valid) {
                log.info(TextUtils.format(Messages.get("WFN.ValidateExtra.Invalid"), configFile.getOriginalFileName()));
                navigatorTreeNode.setMessage(info.messages.toString());
                invalidateAssociatedTreeNodes(configFile);
                continue;
            }
            log.info(TextUtils.format(Messages.get("WFN.ValidateXML.Valid"), configFile.getOriginalFileName()));
            if (!navigatorTreeNode.isValid()) {
                log.info(TextUtils.format(Messages.get("WFN.ValidateXML.Reload"), configFile.getOriginalFileName()));
                navigatorTreeNode.setMessage(TextUtils.format(Messages.get("WFN.ValidateXML.Reload"), configFile.getOriginalFileName()));
                setReloadRequiredForAssociatedTreeNodes(configFile);
            }
        }
    }

    /**
     * Finds every node whose wrapped object equals userObject. The array is typed
     * SmallMutableTreeNode, which holds because every node this class builds is one.
     */
    private DefaultMutableTreeNode[] getNodesWithObject(JTree tree, Object userObject) {
        ArrayList<TreeNode> nodes = new ArrayList<>();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel()).getRoot();
        searchNodes(rootNode, userObject, nodes);
        return (DefaultMutableTreeNode[]) nodes.toArray(new SmallMutableTreeNode[nodes.size()]);
    }

    private void searchNodes(DefaultMutableTreeNode rootNode, Object userObject, ArrayList<TreeNode> nodes) {
        int nChildren = rootNode.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
            WorkflowNavigatorTreeNode childUserObject = (WorkflowNavigatorTreeNode) childNode.getUserObject();
            // Descent stops at a match, so a matching node nested under another matching node is
            // not returned.
            if (childUserObject.getObject().equals(userObject))
                nodes.add(childNode);
            else
                searchNodes(childNode, userObject, nodes);
        }
    }

    /**
     * Builds a separate model holding only the root-to-node paths for nodes that wrap the first
     * selected object, with shared prefixes merged. Returns null when nothing is selected and an
     * empty root when nothing matches. The copied nodes reuse the original user objects.
     */
    private WorkflowNavigatorSearchResult getSearchResult() {
        // copy default model and make search result
        ConfigFile configFile = activeConfigFiles.getActiveRegionConfigFiles().get(RegionConfigType.WORKFLOW_DESCRIPTORS);
        DefaultMutableTreeNode newModelRootNode = createRootNode(configFile, null);

        WorkflowNavigatorTreeNode[] userObjects = WorkflowNavigatorUtils.getSelection(tree, true);
        if (userObjects.length < 1) return null;
        WorkflowNavigatorTreeNode userObject = userObjects[0];

        DefaultMutableTreeNode[] targetNodes = getNodesWithObject(tree, userObject.getObject());
        if (targetNodes.length < 1) {
            DefaultTreeModel treeModel = new DefaultTreeModel(newModelRootNode);
            return new WorkflowNavigatorSearchResult(userObjects, treeModel);
        }

        // For example, with paths [root, W, A, X] and [root, W, B, X], the first is copied in
        // full. For the second, getJoinNode stops at the copied W with depth 2, so only B and X
        // are appended under it.
        for (DefaultMutableTreeNode targetNode : targetNodes) {
            TreeNode[] targetPath = targetNode.getPath();
            assert targetPath.length > 1;
            JoinInfo joinInfo = getJoinNode(targetPath, newModelRootNode, 1);
            int treeDepthTarget = joinInfo.depth;
            DefaultMutableTreeNode joinTreeNode = joinInfo.parentNode;
            int sizeTarget = targetPath.length;
            for (int i = treeDepthTarget; i < sizeTarget; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) targetPath[i];
                DefaultMutableTreeNode newNode = new SmallMutableTreeNode(node.getUserObject(), true);
                joinTreeNode.add(newNode);
                joinTreeNode = newNode;
            }
        }
        DefaultTreeModel treeModel = new DefaultTreeModel(newModelRootNode);
        return new WorkflowNavigatorSearchResult(userObjects, treeModel);
    }

    /**
     * Descends the partial tree for as long as a child's user object equals the path element at
     * depth. It returns the deepest matching node and the index of the first path element still to
     * copy.
     */
    private JoinInfo getJoinNode(TreeNode[] target, DefaultMutableTreeNode newModelRootNode, int depth) {
        JoinInfo joinInfo = new JoinInfo(this, depth, newModelRootNode);
        Object targetValue = ((DefaultMutableTreeNode) target[depth]).getUserObject();
        int nChildren = newModelRootNode.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) newModelRootNode.getChildAt(i);
            if (childNode.getUserObject().equals(targetValue)) {
                depth++;
                joinInfo = getJoinNode(target, childNode, depth);
                break;
            }
        }
        return joinInfo;
    }

    /**
     * Appends the node to the list kept for its file, creating the list on first use. A null file
     * is ignored.
     */
    private void addToCachedConfigFiles(ConfigFile configFile, TreeNode treeNode) {
        if (configFile == null) return;
        if (cachedConfigFiles.containsKey(configFile)) {
            ArrayList<TreeNode> nodes = cachedConfigFiles.get(configFile);
            nodes.add(treeNode);
        } else {
            ArrayList<TreeNode> nodes = new ArrayList<>();
            nodes.add(treeNode);
            cachedConfigFiles.put(configFile, nodes);
        }
    }

    /**
     * Marks every node built from the file invalid, along with its ancestors (through setNodeIcon)
     * and all its descendants.
     */
    private void invalidateAssociatedTreeNodes(ConfigFile configFile) {
        if (!cachedConfigFiles.containsKey(configFile)) return;
        ArrayList<TreeNode> nodes = cachedConfigFiles.get(configFile);
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) nodes.get(i);
            setNodeIcon(treeNode, false, true);
            invalidateChildNodes(treeNode);
        }
    }

    /**
     * Flags the whole subtree of each node built from the file as needing a reload. Then it flags
     * the node and its ancestors whose direct children are all valid.
     */
    private void setReloadRequiredForAssociatedTreeNodes(ConfigFile configFile) {
        if (!cachedConfigFiles.containsKey(configFile)) return;
        ArrayList<TreeNode> nodes = cachedConfigFiles.get(configFile);
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) nodes.get(i);
            setReloadRequiredChildNodes(treeNode);
            setReloadRequired(treeNode);
        }
    }

    private void invalidateChildNodes(DefaultMutableTreeNode treeNode) {
        int nChildren = treeNode.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) childTreeNode.getUserObject();
            navigatorTreeNode.setIsValid(false);
            invalidateChildNodes(childTreeNode);
        }
    }

    private void setReloadRequiredChildNodes(DefaultMutableTreeNode treeNode) {
        int nChildren = treeNode.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) childTreeNode.getUserObject();
            navigatorTreeNode.setReloadRequired();
            setReloadRequiredChildNodes(childTreeNode);
        }
    }

    /**
     * Walks from the node itself up to, but not including, the root (i > 0). It flags only those
     * nodes whose direct children are all valid.
     */
    private void setReloadRequired(DefaultMutableTreeNode treeNode) {
        Object[] pathToRoot = treeNode.getPath();
        if (pathToRoot.length < 2) return;
        for (int i = pathToRoot.length - 1, n = 0; i > n; i--) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) pathToRoot[i];
            if (allChildrenValid(node)) {
                WorkflowNavigatorTreeNode navigatorTreeNode = (WorkflowNavigatorTreeNode) node.getUserObject();
                navigatorTreeNode.setReloadRequired();
            }
        }
    }

    /**
     * Rebuilds the nodes of outdated files and copies the entries of unchanged files into the new
     * cache. Rebuilt nodes register themselves again while they are built.
     */
    private void actualizeTree(HashMap<ConfigFile, ArrayList<TreeNode>> modifiedTree) {
        Set<ConfigFile> keys = modifiedTree.keySet();
        for (ConfigFile configFile : keys) {
            ArrayList<TreeNode> nodes = modifiedTree.get(configFile);
            if (configFile.isOutdated()) reloadConfigFile(configFile, nodes);
            else cachedConfigFiles.put(configFile, nodes);
        }
    }

    /**
     * Rebuilds each cached node whose object is a WorkflowPluginActivity: its subtree is removed,
     * it is built again under the same parent, and the parent is reloaded in the model. The
     * rebuilt node is appended after its former siblings. A module instance missing from the new
     * configuration is logged, and that node is left as it is.
     */
    private void reloadConfigFile(ConfigFile configFile, ArrayList<TreeNode> nodes) {
        DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
        int n = nodes.size();
        for (int i = 0; i < n; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.get(i);
            Object object = ((WorkflowNavigatorTreeNode) node.getUserObject()).getObject();
            if (object instanceof WorkflowPluginActivity) {
                WorkflowPluginActivity activity = (WorkflowPluginActivity) object;
                String moduleInstanceId = activity.getModuleInstanceDescriptor().getId();
                if (moduleInstanceDescriptors.get(moduleInstanceId) == null)
                    log.error("Program error, contact developer : ModuleInstanceDescriptor " + moduleInstanceId + " does not exist in the actualized configuration ! ");
                else {
                    TreeNode parentTreeNode = node.getParent();
                    node.removeAllChildren();
                    node.removeFromParent();
                    addWorkflowPluginActivitiesToNode((DefaultMutableTreeNode) parentTreeNode, activity);
                    treeModel.reload(parentTreeNode);
                }
            }
        }
    }

    /**
     * A null text, whether unreadable or missing, becomes an exception naming the file. Otherwise
     * the text is checked against its schema, with the file's URL given to the validator.
     */
    private void validateXml(ConfigFile configFile) throws Exception {
        String fileText = getFileText(configFile);
        if (fileText == null)
            throw new Exception(configFile.getName() + " does not exist (anymore)");
        XmlUtils.validate(configFile.getUrl(), fileText, CastorUtils.SCHEMA_FACTORY);
    }

    /**
     * A DataStoreException is logged and turned into null, which callers treat as a missing file.
     */
    private static String getFileText(ConfigFile configFile) {
        String fileText = null;
        try {
            fileText = configFile.getText();
        } catch (DataStoreException e) {
            log.error(e);
        }
        return fileText;
    }
}
