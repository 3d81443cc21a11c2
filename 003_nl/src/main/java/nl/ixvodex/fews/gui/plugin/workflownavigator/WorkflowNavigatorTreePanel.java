/*
 * Swing panel that shows a region's workflows as a tree: each workflow expands into its nested
 * parallel, sequence and fallback activities, and each plugin activity into its id maps, unit
 * conversions, module processes, time series sets and output files. load() parses configuration
 * through a ConfigFileParserFactory and fills the tree. It records workflow, plugin activity, id
 * map and unit conversion nodes against the ConfigFile they came from, so later loads, validation
 * and reload marking can find the nodes a file affects. A context menu and keyboard shortcuts turn
 * the current selection into time series sets, locations or config files and hand them to the
 * WorkflowNavigatorContext for display. The disableEvents flag is set while load() runs and makes
 * selection handling and most menu handlers return early, so they never work on a half-built tree.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.KeyStroke;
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
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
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
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

/**
 * Every tree node, the root included, holds a WorkflowNavigatorTreeNode as its user object; the
 * tooltip, selection, search and validation code casts to that type without checks, so any new
 * kind of node must keep that wrapper.
 */
public class WorkflowNavigatorTreePanel extends JPanel {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Set by load(), which requires it to be non-null and not NONE; its time0 and run time are
	 * read when counting locations, resolving id maps and switching thread-local module properties
	 * while the tree is built.
	 */
	private TaskRunDescriptor taskRunDescriptor;

	private JScrollPane scrollPane = new JScrollPane();
	/**
	 * Menu items are stored in the fields below as returned by add, and looked up again through
	 * treeContextMenu.get(item) whenever their enabled state changes.
	 */
	private JPopupMenuPlus treeContextMenu = new JPopupMenuPlus();

	/**
	 * Taken from the tree after initTree; the italic variant marks temporary time series sets.
	 */
	private final Font defaultTreeNodeFont;
	private final Font italicTreeNodeFont;

	private JMenuItem showTimeSeriesMenuItem = null;
	private JMenuItem showFilteredTimeSeriesMenuItem = null;
	private JMenuItem addTimeSeriesToTSDMenuItem = null;
	private JMenuItem openConfigFileWithCustomViewerMenuItem = null;
	private JMenuItem showMessagesMenuItem = null;
	private JMenuItem findUserObjectMenuItem = null;
	private JMenuItem validateConfigFileMenuItem = null;
	private JMenuItem showRatingCurvesMenuItem = null;
	private JMenuItem showGridsMenuItem = null;
	private JMenuItem showLongitudinalProfilesMenuItem = null;
	private JMenuItem showScalarMapMenuItem = null;
	private JMenuItem showIdMapWithResolvedAttributesAndProperties = null;

	private final WorkflowNavigatorContext context;
	private final boolean gridDisplayAvailable;

	/**
	 * True while load() rebuilds the tree; selection events raised by replacing the model, and
	 * most menu actions, are ignored during that time, and a finally block clears it again.
	 */
	private boolean disableEvents = false;
	/**
	 * When true, a complete rebuild expands every workflow row afterwards.
	 */
	private boolean expandWorkflows = false;
	private boolean logLoadingMessages = true;
	/**
	 * True when the region config lists deprecated rating curves; while true the rating curves
	 * item stays disabled when time series are selected.
	 */
	private boolean deprecatedRatingCurves = false;

	private RegionConfig regionConfig = null;
	/**
	 * Recreated on each load() with the current data store and task run descriptor; it parses each
	 * plugin activity's module config into a NavigatorObjectConfig.
	 */
	private ConfigFileParserFactory navigatorObjectConfigFactory = null;
	private RegionModuleInstanceDescriptors moduleInstanceDescriptors = null;
	private ActiveConfigFiles activeConfigFiles = null;
	private	List<Workflow> workflowList = null;

	// all loaded config files with their tree nodes, used to detect and reload changed config files
	private HashMap<ConfigFile, ArrayList<TreeNode>> cachedConfigFiles = new HashMap<ConfigFile, ArrayList<TreeNode>>();
	/**
	 * Per-load cache of id map validation results, replaced at the start of every load() so each
	 * id map file is built at most once per load even when many activities refer to it.
	 */
	private HashMap<ConfigFile, ObjectInfo> cachedIdMapConfigFiles = new HashMap<ConfigFile, ObjectInfo>();

	/**
	 * The overrides give each row a multi-line tooltip whose text comes from that row's
	 * WorkflowNavigatorTreeNode; points outside every row get no tooltip.
	 */
	private JTree tree = new JTree() {
		public JToolTip createToolTip() {
			return new MultiLineToolTip();
		}

		public String getToolTipText(final MouseEvent e) {
			// getRowForLocation is -1 for points that hit no row, for example the empty area below
			// the last row.
			if (getRowForLocation(e.getX(), e.getY()) == -1)
				return null;

			final TreePath path = getPathForLocation(e.getX(), e.getY());

			if (path == null) return null;

			return ((WorkflowNavigatorTreeNode)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject()).getToolTipText();
		}
	};

	/**
	 * Builds the menu and the tree, then shows a model holding only a root. The context must be
	 * non-null because every menu action forwards to it; enableGridDisplay only decides whether
	 * the grids item can ever be enabled.
	 */
	public WorkflowNavigatorTreePanel(WorkflowNavigatorContext context, boolean enableGridDisplay) {

		if (context == null) {
			throw new IllegalArgumentException("context== null");
		}
		this.context = context;
		this.gridDisplayAvailable = enableGridDisplay;

		setLayout(new BorderLayout());
		initTreeContextMenu();
		initTree();
		// The fonts are read after initTree has installed the renderer and row height, and before
		// createRootNode runs, because the root node needs defaultTreeNodeFont.
		defaultTreeNodeFont = tree.getFont();
		italicTreeNodeFont = defaultTreeNodeFont.deriveFont(Font.ITALIC);

		final DefaultTreeModel treeModel = new DefaultTreeModel(createRootNode(null, null));
		tree.setModel(treeModel);
		scrollPane.getViewport().add(tree);
		add(scrollPane, BorderLayout.CENTER);
		// Escape anywhere in the window hides the info view and clears highlighting through
		// resetInfo.
		tree.registerKeyboardAction(e -> resetInfo(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_IN_FOCUSED_WINDOW);
		tree.addKeyListener(new KeyPressedAdapter(this::keyPressedListener));
		// Focus given to the panel is passed on to the tree, so its shortcuts and incremental
		// search work at once.
		addFocusListener(new FocusGainedAdapter(e -> tree.requestFocusInWindow()));
	}

	/**
	 * Ctrl+Down and Ctrl+Up jump to the next or previous bold node among all tree paths. The
	 * modifier mask must equal CTRL_DOWN_MASK exactly, so Ctrl+Shift+arrow is ignored; the event
	 * is consumed so the tree's own Ctrl+arrow handling does not also move the lead row.
	 */
	private void keyPressedListener(final KeyEvent e)
	{
		if (e.getModifiersEx() != InputEvent.CTRL_DOWN_MASK)
			return;
		if (e.getKeyCode() != KeyEvent.VK_DOWN && e.getKeyCode() != KeyEvent.VK_UP)
			return;

		e.consume();

		final TreePath[] selectionPaths = tree.getSelectionPaths();
		final TreePath[] allPaths = JTreeUtils.getPaths(tree,false);
		final TreeNode node;
		if (e.getKeyCode() == KeyEvent.VK_DOWN)
			node = WorkflowNavigatorUtils.findNextBold(allPaths, selectionPaths == null ? tree.getPathForRow(0) : selectionPaths[0]);
		else
			node = WorkflowNavigatorUtils.findPreviousBold(allPaths, selectionPaths == null ? allPaths[allPaths.length-1] : selectionPaths[selectionPaths.length-1]);
		// No bold node in that direction: the selection stays as it is.
		if (node == null)
			return;
		final TreePath path = JTreeUtils.getPath(node);
		// Expanding the path first makes the found node visible even when its parents were
		// collapsed; it is then selected and scrolled into view.
		tree.expandPath(path);
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	/**
	 * The root wraps the string workflows and, when built by updateTree or getSearchResult, the
	 * workflow descriptors config file; sla is stored as its type name. Both are null for the
	 * placeholder model built in the constructor.
	 */
	private DefaultMutableTreeNode createRootNode(ConfigFile configFile, String sla) {
		WorkflowNavigatorTreeNode wfut = new WorkflowNavigatorTreeNode("workflows", "workflows",NavigatorObjectType.WORKFLOWS,configFile, defaultTreeNodeFont);
		wfut.setTypeName(sla);
		return new SmallMutableTreeNode(wfut);
	}

	private void initTree() {

		tree.setCellRenderer(new IconTreeCellRenderer(new FixedTreeCellRenderer()));

		tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		// The later setToggleClickCount(0) overrides this 10, so no click count toggles a row;
		// rows open through the root handles, the keyboard or code.
		tree.setToggleClickCount(10);
		DataTipManager.get().register(tree);

		// Row height is set through JTreeUtils before any model is installed.
		JTreeUtils.initRowHeight(tree);

		tree.setShowsRootHandles(true);
		tree.setToggleClickCount(0);
		tree.expandRow(0);
		// A non-null tooltip text registers the tree with Swing's ToolTipManager, which is what
		// makes the getToolTipText override above get called.
		tree.setToolTipText("");
		tree.addTreeSelectionListener(this::treeSelectionAction);

	}

	/**
	 * Recomputes which context menu items apply to the new selection. Time series items need at
	 * least one scalar set below the selection, the grids item also needs gridDisplayAvailable,
	 * and the time series label gets a count of locations and parameters appended.
	 */
	private void treeSelectionAction(TreeSelectionEvent e) {

		assert e != null;
		if (disableEvents) return;

		final TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets();

		// No time series below the selection: the label goes back to its plain text and every item
		// that works on series is switched off.
		if (timeSeriesSets == null || timeSeriesSets.isEmpty()) {
			treeContextMenu.get(showTimeSeriesMenuItem).setEnabled(false);
			treeContextMenu.get(showFilteredTimeSeriesMenuItem).setEnabled(false);
			treeContextMenu.get(addTimeSeriesToTSDMenuItem).setEnabled(false);
			treeContextMenu.get(showGridsMenuItem).setEnabled(false);
			treeContextMenu.get(showLongitudinalProfilesMenuItem).setEnabled(false);
			treeContextMenu.get(showScalarMapMenuItem).setEnabled(false);
			MnemonicUtils.setTextAndMnemonic(treeContextMenu.get(showTimeSeriesMenuItem), Messages.get("WFN.Contextmenu.Timeseries"));
			treeContextMenu.get(showRatingCurvesMenuItem).setEnabled(false);
			// The resolved id map item is the only one that can be on without time series; it
			// needs exactly one selected node of type ID_MAP.
			treeContextMenu.get(showIdMapWithResolvedAttributesAndProperties).setEnabled(isIdMapTreeNode());
		}
		else {

			// Only scalar sets count for the plain time series items; grids and longitudinal
			// profiles are picked by value type and scalar maps by array type.
			final TimeSeriesSets ts = timeSeriesSets.remain(TimeSeriesArray.Type.SCALAR);

			treeContextMenu.get(showTimeSeriesMenuItem).setEnabled(!ts.isEmpty());
			treeContextMenu.get(showFilteredTimeSeriesMenuItem).setEnabled(!ts.isEmpty());
			treeContextMenu.get(addTimeSeriesToTSDMenuItem).setEnabled(!ts.isEmpty());
			treeContextMenu.get(showGridsMenuItem).setEnabled(gridDisplayAvailable && !timeSeriesSets.createSubSets(TimeSeriesValueType.GRID).isEmpty());
			treeContextMenu.get(showLongitudinalProfilesMenuItem).setEnabled(!timeSeriesSets.createSubSets(TimeSeriesValueType.LONGITUDINAL_PROFILE).isEmpty());
			treeContextMenu.get(showScalarMapMenuItem).setEnabled(!timeSeriesSets.remain(TimeSeriesArray.Type.SCALAR_MAP).isEmpty());
			// Rating curves work on locations rather than series, so they are on for any selection
			// with series unless deprecated rating curves are configured.
			treeContextMenu.get(showRatingCurvesMenuItem).setEnabled(!deprecatedRatingCurves);
			treeContextMenu.get(showIdMapWithResolvedAttributesAndProperties).setEnabled(false);
			MnemonicUtils.setTextAndMnemonic(treeContextMenu.get(showTimeSeriesMenuItem),
			                                 Messages.get("WFN.Contextmenu.Timeseries") + getNumberOfLocationsAndParametersInfo(ts, taskRunDescriptor));
		}

		// With more than one node selected, messages, find, validate and the custom viewer are
		// disabled; with one, the custom viewer depends on the node's type.
		if (tree.getSelectionCount() > 1)
			enableAllTreeContextMenuOptions(false);
		else
			enableAllTreeContextMenuOptions(true);
	}

	/**
	 * Builds the suffix of the time series menu label, counting locations at the task run's time0.
	 * For example 3 locations and 2 parameters give "  (3 locations, 2 parameters)"; with no
	 * parameters the suffix is empty.
	 */
	private static String getNumberOfLocationsAndParametersInfo(TimeSeriesSets ts, TaskRunDescriptor taskRunDescriptor) {
		final int numberOfLocations = ts.getLocations(taskRunDescriptor.getTime0()).size();
		final int nParameters = ts.getParameters().size();
		return nParameters < 1 ? "" : "  (" + numberOfLocations + " locations, " + nParameters + " parameters)";
	}

	/**
	 * How much of the tree load() has to rebuild: nothing, only the nodes of outdated config
	 * files, or everything.
	 */
	private enum Rebuild {
		no,
		partially,
		completely
	}

	/**
	 * Scans the config files recorded during the last build and returns completely on the first
	 * outdated one, otherwise no. An empty cache, as before any build, also gives no.
	 */
	public Rebuild anyConfigFileChanged() {

		Rebuild b = Rebuild.no;

		final Set<ConfigFile> configFileSet = cachedConfigFiles.keySet();
		for (final ConfigFile configFile : configFileSet) {
			if (configFile.isOutdated())
				return Rebuild.completely;
		}

		return b;
	}

	public void setExpandWorkflows(boolean expandWorkflows) {
		this.expandWorkflows = expandWorkflows;
	}

	public void setLogLoadingMessages(boolean logLoadingMessages) {
		this.logLoadingMessages = logLoadingMessages;
	}

	/**
	 * Fills or refreshes the tree for the given workflows. Without forceRebuild it first asks
	 * anyConfigFileChanged and returns at once when nothing is outdated, keeping the current tree,
	 * region config and parser factory. dataStore and taskRunDescriptor must be set and the
	 * descriptor cannot be NONE; regionConfig is dereferenced further down, so it must be non-null
	 * too.
	 */
	public void load(
			boolean forceRebuild,
			List<Workflow> workflowList, DataStore dataStore,
			RegionConfig regionConfig,
			TaskRunDescriptor taskRunDescriptor,
			String typeName) {

		if (dataStore == null)
			throw new IllegalArgumentException("regionConfig == null");

		if (taskRunDescriptor == null)
			throw new IllegalArgumentException("taskRunDescriptor == null");
		if (taskRunDescriptor == TaskRunDescriptor.NONE)
			throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
		// Stored before the early return so later menu actions use the latest run descriptor even
		// when the tree is kept.
		this.taskRunDescriptor = taskRunDescriptor;

		Rebuild level;
		if (!forceRebuild) {
			level = anyConfigFileChanged();
			if (level == Rebuild.no){
				log.info("No reloading of the Workflow Tree required.");
				return;
			}
		}
		else {
			level = Rebuild.completely;
		}

		// From here until the finally block, selection events from swapping or reloading the model
		// are ignored.
		disableEvents = true;
		try {

		if (logLoadingMessages)
		{
			if (level == Rebuild.completely)
				log.info("Loading  Workflow Tree ....");
			else
				log.info("Updating  Workflow Tree ....");
		}

		// The state below is replaced on every rebuild, and the tree-building methods read it from
		// fields rather than parameters, so it must be assigned before updateTree or actualizeTree
		// runs.
		this.regionConfig = regionConfig;
		moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
		activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
		this.workflowList = workflowList;
		navigatorObjectConfigFactory = new ConfigFileParserFactory(dataStore, taskRunDescriptor);
		// Id map results are recomputed against the new region config.
		cachedIdMapConfigFiles = new HashMap<ConfigFile, ObjectInfo>();

		if (level == Rebuild.completely){
			// Fresh cache: updateTree registers every node it creates again.
			cachedConfigFiles = new HashMap<ConfigFile, ArrayList<TreeNode>>();
			updateTree(dataStore, taskRunDescriptor , typeName);
			if (expandWorkflows)
				expandWorkflowNodes();
		}
		else {
			// Incremental path: the old map is kept aside so actualizeTree can copy unchanged
			// entries into the new map and rebuild the outdated ones, which register themselves
			// again as they are built.
			final HashMap<ConfigFile, ArrayList<TreeNode>> before = cachedConfigFiles;
			cachedConfigFiles = new HashMap<ConfigFile, ArrayList<TreeNode>>();
			actualizeTree(before);
		}

		// Read after building, so the menu state set on the next selection reflects the new
		// configuration.
		deprecatedRatingCurves = regionConfig.getDeprecatedRatingCurves().size() > 0;

		if (logLoadingMessages)
		{
			if (level == Rebuild.completely)
				log.info("Loading  Workflow Tree finished.");
			else
				log.info("Updating  Workflow Tree finished");
		}
		} finally {
			// Cleared even when building throws, otherwise the panel would ignore all later
			// selections.
			disableEvents = false;
		}
	}

	/**
	 * Walks the visible rows top-down starting below the root; getRowCount is re-read on each
	 * pass, so rows revealed by expanding a workflow are visited too and nested workflows open as
	 * well.
	 */
	private void expandWorkflowNodes(){

		for (int i = 1; i < tree.getRowCount(); i++){

			final TreePath treepath = tree.getPathForRow(i);
			final WorkflowNavigatorTreeNode dtn = (WorkflowNavigatorTreeNode)((DefaultMutableTreeNode)treepath.getLastPathComponent()).getUserObject();
			if (dtn == null) continue;
			if (dtn.getType() == NavigatorObjectType.WORKFLOW)
				tree.expandRow(i);
		}
	}

	/**
	 * Walks from the last row upward so collapsing a row never shifts rows still to be visited;
	 * rows 0 and 1 are left as they are.
	 */
	private void collapseTreeNodes(){

		for (int i = tree.getRowCount()-1; i > 1; i--){
			final TreePath treepath = tree.getPathForRow(i);
			final WorkflowNavigatorTreeNode dtn = (WorkflowNavigatorTreeNode)((DefaultMutableTreeNode)treepath.getLastPathComponent()).getUserObject();
			if (dtn == null) continue;
			if (dtn.getType() == NavigatorObjectType.WORKFLOW)
				tree.collapseRow(i);
		}

	}


	/**
	 * Rebuilds the tree from the workflow list
	 */
	private void updateTree(DataStore dataStore, TaskRunDescriptor taskRunDescriptor , String sla) {

		// Builds a whole new root and installs a new model only at the end, so the old tree stays
		// on screen until the new one is complete; selection and expansion state go with the old
		// model.
		final DefaultMutableTreeNode root = createRootNode(activeConfigFiles.getActiveRegionConfigFiles().get(RegionConfigType.WORKFLOW_DESCRIPTORS),sla);

		for ( int i = 0, length = workflowList.size(); i < length; i++){
			final Workflow workflow = workflowList.get(i);
			final WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflow.getId());
			if (workflowDescriptor == null) continue; // skip workflows without a workflow descriptor
			// The navigator run time is set per workflow before its subtree is built, because
			// parsing below reads taskRunDescriptor's run time for that workflow descriptor.
			taskRunDescriptor.setWorkflowNavigatorRunTime(new TaskRunTime(dataStore.getConfig(),dataStore.getRuns().getModuleRunDescriptors().getCurrents(),taskRunDescriptor,workflowDescriptor));
			addWorkflowToNode(root, workflow);
		}

		final DefaultTreeModel treeModel = new DefaultTreeModel(root);
		tree.setModel(treeModel);
	}

	private void initTreeContextMenu(){

		// removeAll clears any earlier items first; the order of the adds below is the menu order,
		// with separators between the groups, and the shortcut strokes act on the tree as invoker.
		treeContextMenu.removeAll();
		treeContextMenu.setTextPrefixedWithNumber(false);
		treeContextMenu.setInvoker(tree);
		treeContextMenu.registerAsContextMenu();

		treeContextMenu.add(Messages.get("WFN.Contextmenu.Open"), KeyStrokes.CTRL_O, this::openConfigFileAction);
		openConfigFileWithCustomViewerMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.CustomOpen"), KeyStrokes.CTRL_V, this::openConfigFileWithCustomViewerAction);
		treeContextMenu.add("Open properties", null, this::openPropertiesAction);
		showIdMapWithResolvedAttributesAndProperties = treeContextMenu.add("Open id map with resolved attributes and properties", null, this::openResolvedIdMap);
		showMessagesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Messages"), KeyStrokes.CTRL_M, this::showMessagesAction);
		treeContextMenu.addSeparator();
		showTimeSeriesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Timeseries"), KeyStrokes.CTRL_6, this::showTimeseriesAction);
		showFilteredTimeSeriesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Filter"), KeyStrokes.CTRL_7, this::showFilteredTimeseriesAction);
		addTimeSeriesToTSDMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.AddToPlots"), KeyStrokes.CTRL_SHIFT_7, this::addTimeSeriesToTsdAction);
		treeContextMenu.addSeparator();
		showRatingCurvesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Rating"), KeyStrokes.CTRL_8, this::showRatingCurvesAction);
		showGridsMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Grids"), KeyStrokes.CTRL_9, this::showGridsAction);
		showLongitudinalProfilesMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.LongitudinalProfiles"), null, this::showLongitudinalProfilesAction);
		showScalarMapMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.ScalarMap"), null, this::showScalarMapAction);
		treeContextMenu.addSeparator();
		findUserObjectMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Find"), KeyStrokes.F3, this::findUserObjectAction);
		treeContextMenu.add(Messages.get("WFN.Contextmenu.Highlight"), KeyStrokes.CTRL_F3, this::highlightUserObjectAction);
		validateConfigFileMenuItem = treeContextMenu.add(Messages.get("WFN.Contextmenu.Validate"), KeyStrokes.F4, this::validateConfigFileAction);
		treeContextMenu.addSeparator();
		treeContextMenu.add(Messages.get("WFN.Contextmenu.Options"), KeyStrokes.F11, this::showOptionsAction);

	}

	private void enableAllTreeContextMenuOptions(boolean value){

		if (value){
			// Enabling still checks the custom viewer item against the selected node's type
			// instead of switching it on outright.
			treeContextMenu.get(openConfigFileWithCustomViewerMenuItem).setEnabled(hasCustomVieuwer());
		}
		else {
			treeContextMenu.get(openConfigFileWithCustomViewerMenuItem).setEnabled(false);
		}
		treeContextMenu.get(showMessagesMenuItem).setEnabled(value);
		treeContextMenu.get(findUserObjectMenuItem).setEnabled(value);
		treeContextMenu.get(validateConfigFileMenuItem ).setEnabled(value);

	}

	/**
	 * Returns null for a missing or NONE config file, otherwise the file's own validation error,
	 * which is null when the file validated; callers treat any non-null result as invalid and add
	 * no children under that node.
	 */
	private String getValidationErrorOfModifiedConfigFile(ConfigFile configFile){

		if (configFile == null) return null;
		if (configFile.isNone()) return null;

		return configFile.getValidationError();
	}

	/**
	 * Adds one workflow node and, recursively, its activities. The node is invalid when the
	 * workflow reports itself invalid, has no config file, or its config file carries a validation
	 * error; an invalid mark is also pushed onto every ancestor below the root.
	 */
	private void addWorkflowToNode(final DefaultMutableTreeNode node, final Workflow workflow) {

		ConfigFile configFile = workflow.getConfigFile();
		boolean isValid = workflow.isValid();

		if (configFile == null) {
			log.error("Workflow " + workflow.getId() + ": cannot find config file !");
			isValid = false;
		}
		else if (!isValid && workflow.getActivities().size() > 0) {
			log.error("Workflow " + workflow.getId() + ": not all configured activities are valid and/or one of the activity config files does not exist");
		}
		// An empty activity list sets a message here, but it is only attached when isValid ends up
		// false.
		String message = null;
		if (workflow.getActivities().size() < 1) {
			message = "The workflow config file " + workflow.getId() + " has no valid activities (activity config file does not exist)";
		}

		boolean workflowHasErrorInConfigFile = false;
		final String validationError =  getValidationErrorOfModifiedConfigFile(configFile);
		if (validationError != null){
			isValid = false;
			workflowHasErrorInConfigFile = true;
			// A validation error replaces the earlier message instead of being added to it.
			message = validationError;
		}

		final NavigatorWorkflow nwf = new NavigatorWorkflow(workflow, workflow.getToolTip()); // nwf = navigator workflow
		final WorkflowNavigatorTreeNode man = new WorkflowNavigatorTreeNode(nwf, workflow.getId(), NavigatorObjectType.WORKFLOW, configFile,workflow.getEnsembleSelection(), defaultTreeNodeFont); // man = my activity node
		man.setEnsembleSelectionVisibleInToString(true);
		final SmallMutableTreeNode dmtn = new SmallMutableTreeNode(man,true);
		node.add(dmtn);
		if (!isValid) {
			setNodeIcon(dmtn,false,true);
			man.addMessage(message);
		}
		// Registered even when invalid, so a later validate or reload can find this node; a null
		// config file is ignored by the cache.
		addToCachedConfigFiles(configFile, dmtn);
		// With a broken workflow file the activities are not added and the node stays childless.
		if (workflowHasErrorInConfigFile) return;

		addActivities(dmtn,workflow.getActivities());
	}

	/**
	 * Dispatches each activity to the matching builder. Workflow is tested first, so an activity
	 * of both types takes the workflow path; anything not matched by an earlier test is cast to
	 * WorkflowPluginActivity.
	 */
	private void addActivities(final DefaultMutableTreeNode node, final List<Activity> activities)
	{
		for (final Activity activity : activities)
		{
			if (activity instanceof Workflow)
				addWorkflowToNode(node, (Workflow)activity);
			else if (activity instanceof Parallel)
				addParallelActivitiesToNode(node, (Parallel)activity);
			else if (activity instanceof Sequence)
				addSequenceActivitiesToNode(node, (Sequence)activity);
			else if (activity instanceof ActivityWithFallback)
				addFallbackActivitiesToNode(node, (ActivityWithFallback)activity);
			else if (activity instanceof CompletedActivity)
				addCompletedToNode(node, (CompletedActivity)activity);
			else if (activity instanceof DeleteTemporaryActivity)
				addDeleteTemporaryToNode(node, (DeleteTemporaryActivity)activity);
			else if (activity instanceof NonExecutableActivity)
			{
				// Non-executable activities are shown as invalid leaves with no config file.
				final DefaultMutableTreeNode leafNode = createLeafNode(activity.getId(), activity.getId(), NavigatorObjectType.INVALID_ACTIVITY,
						ConfigFile.NONE, null, EnsembleSelection.NONE, defaultTreeNodeFont);
				node.add(leafNode);
				setNodeIcon(leafNode,false,true);
			}
			else
			{
				final WorkflowPluginActivity child = (WorkflowPluginActivity)activity;
				// The activity's local module config properties are set as thread-local info while
				// its subtree is built and reset to NONE afterwards, so property lookups during
				// parsing see only this activity's values.
				taskRunDescriptor.getRunTime().setThreadLocalInfo(child.getFirstLocalModuleConfigProperties(), ConfigFile.NONE, (byte) 0, FlagSourceColumn.NONE);
				addWorkflowPluginActivitiesToNode(node, child);
				taskRunDescriptor.getRunTime().setThreadLocalInfo(Properties.NONE, ConfigFile.NONE, (byte) 0, FlagSourceColumn.NONE);
			}
		}
	}

	private void addParallelActivitiesToNode(final DefaultMutableTreeNode node, final Parallel parallel)
	{
		// Parallel and sequence nodes are containers without a config file; their activities are
		// added below them in order.
		final WorkflowNavigatorTreeNode wntn = new WorkflowNavigatorTreeNode(parallel, parallel.getId(), NavigatorObjectType.PARALLEL, null, defaultTreeNodeFont);
		SmallMutableTreeNode dmtn = new SmallMutableTreeNode(wntn, true);
		node.add(dmtn);
		addActivities(dmtn, parallel.getActivities());
	}

	private void addSequenceActivitiesToNode(final DefaultMutableTreeNode node, final Sequence sequence)
	{
		final WorkflowNavigatorTreeNode cntn = new WorkflowNavigatorTreeNode(sequence, sequence.getId(), NavigatorObjectType.SEQUENCE, null, defaultTreeNodeFont);
		SmallMutableTreeNode dmtn = new SmallMutableTreeNode(cntn, true);
		node.add(dmtn);
		addActivities(dmtn, sequence.getActivities());
	}

	private void addFallbackActivitiesToNode(final DefaultMutableTreeNode node, final ActivityWithFallback fallback)
	{
		// The primary and then the fallback activity become the two children; addActivity accepts
		// only a Workflow or a WorkflowPluginActivity and casts anything else.
		final WorkflowNavigatorTreeNode ftn = new WorkflowNavigatorTreeNode(fallback, fallback.getId(), NavigatorObjectType.FALLBACK, null, defaultTreeNodeFont);
		SmallMutableTreeNode dmtn = new SmallMutableTreeNode(ftn, true);
		node.add(dmtn);
		addActivity(dmtn, fallback.getPrimaryActivity());
		addActivity(dmtn, fallback.getFallbackActivity());
	}

	private void addCompletedToNode(final DefaultMutableTreeNode node, final CompletedActivity ca)
	{
		// Completed and delete-temporary activities become leaves that do not allow children.
		final WorkflowNavigatorTreeNode wntn = new WorkflowNavigatorTreeNode(ca, ca.getId(), NavigatorObjectType.COMPLETED, null, defaultTreeNodeFont);
		node.add(new SmallMutableTreeNode(wntn, false));
	}

	private void addDeleteTemporaryToNode(final DefaultMutableTreeNode node, final DeleteTemporaryActivity da)
	{
		final WorkflowNavigatorTreeNode dntn = new WorkflowNavigatorTreeNode(da, da.getId(), NavigatorObjectType.DELETE_TEMPORARY, null, defaultTreeNodeFont);
		node.add(new SmallMutableTreeNode(dntn, false));
	}

	private void addActivity(final DefaultMutableTreeNode node, final Activity activity)
	{
		if (activity instanceof Workflow)
			addWorkflowToNode(node, (Workflow)activity);
		else
			addWorkflowPluginActivitiesToNode(node, (WorkflowPluginActivity)activity);
	}

	/**
	 * Builds the node of one plugin activity. Log output produced while parsing is captured
	 * through the navigator log appender and becomes the node's message; type and validity come
	 * from the parsed NavigatorObjectConfig, and an UNKNOWN type marks the node unsupported and
	 * shows the activity's class name as type.
	 */
	private void addWorkflowPluginActivitiesToNode(final DefaultMutableTreeNode node, final WorkflowPluginActivity pluginActivity) {

		ThreadUtils.checkInterrupted();
		boolean valid = false;
		boolean isSupported = true;
		String message = "";
		final ModuleInstanceDescriptor moduleInstanceDescriptor = pluginActivity.getModuleInstanceDescriptor();
		ConfigFile configFile = pluginActivity.getModuleConfigFile();
		String sla = TextUtils.rightFrom(pluginActivity.getClass().getName(), '.');

		NavigatorObjectType type = NavigatorObjectType.UNKNOWN;
		ObjectInfo info = null;

		final WorkflowNavigatorLogAppender logAppender = WorkflowNavigator.getWorkflowNavigatorLogAppender();
		// A fresh buffer means this node's message holds only what is logged while this activity
		// is parsed.
		logAppender.setStringBufferTarget(new StringBuffer());

		taskRunDescriptor.getRunTime().setThreadLocalInfo(pluginActivity.getFirstLocalModuleConfigProperties(), ConfigFile.NONE, (byte) 0, FlagSourceColumn.NONE);

		// null means the activity does not loop over locations; an empty set means it loops over
		// nothing, in which case no config is parsed.
		final Locations locations = pluginActivity.getLoopLocationSet();
		final NavigatorObjectConfig objectConfig = locations != null && locations.isEmpty() ? // empty loop location set: no config is parsed
			null : navigatorObjectConfigFactory.getObjectConfig(moduleInstanceDescriptor, configFile, pluginActivity.getPluginClass());

		if (objectConfig != null) {
			valid = objectConfig.isValid();
			type = objectConfig.getType();
			// The parser may report a different config file than the module config; that one is
			// used for the node and the cache.
			configFile = objectConfig.getConfigFile();
			if (type == NavigatorObjectType.UNKNOWN)
				isSupported = false; // not supported
		}

		if (locations != null && locations.isEmpty()) { // activity or loop locationSetId is empty and consequently an empty loop locationSet is being used
			valid = true;
			type = NavigatorObjectType.EMPTY_LOOP_LOCATION_SET;
		}

		final EnsembleSelection ensembleSelection = pluginActivity.getEnsembleSelection();
		final NavigatorWorkflowPluginActivity nwpa = new NavigatorWorkflowPluginActivity(pluginActivity);
		final String typeId = pluginActivity.getId() != null ? pluginActivity.getId() : pluginActivity.getPluginClass().getSimpleName();
		final WorkflowNavigatorTreeNode man = new WorkflowNavigatorTreeNode(nwpa,typeId,type,configFile,ensembleSelection, defaultTreeNodeFont);
		man.setEnsembleSelectionVisibleInToString(true);
		if (type == NavigatorObjectType.UNKNOWN){
			man.setTypeName(sla);
		}
		// Flushing after parsing moves everything logged so far into the node's messages.
		man.addMessage(logAppender.flushStringBufferTarget());

		boolean workflowHasErrorInConfigFile = false;
		final String validationError = getValidationErrorOfModifiedConfigFile(configFile);
		if (validationError != null){
			valid = false;
			workflowHasErrorInConfigFile = true;
			man.setMessage(validationError);
		}

		final SmallMutableTreeNode childNode = new SmallMutableTreeNode(man, true);
		node.add(childNode);

		// Unsupported takes priority over invalid: an unsupported node only gets its supported
		// flag cleared along its path.
		if (!isSupported) {
			setNodeIcon(childNode,false,false);
		}
		else {
			if (!valid){
				setNodeIcon(childNode,false,true);
			}
		}
		// Nodes without parsed config, as with an empty loop location set, or of unknown type get
		// no children and no cache entry.
		if (objectConfig == null || !isSupported) return;

		addToCachedConfigFiles(configFile, childNode);
		if (workflowHasErrorInConfigFile) return;

		// Child order is id maps, unit conversions, module processes, then the activity's own time
		// series sets.
		addIdMapsToNode(childNode, objectConfig, ensembleSelection);
		addUnitConversionsToNode(childNode, objectConfig, ensembleSelection);
		addModuleProcessToNode(childNode, objectConfig, ensembleSelection, locations);
		addTimeSeriesSetsToNode(childNode, objectConfig, ensembleSelection);

		taskRunDescriptor.getRunTime().setThreadLocalInfo(Properties.NONE, ConfigFile.NONE, (byte) 0, FlagSourceColumn.NONE);
	}

	/*
	 *   ADD THE OBJECTS STORED IN THE REGIONCONFIGOBJECT MAP TO THE TREE
	 */

	private void addUnitConversionsToNode(DefaultMutableTreeNode node, NavigatorObjectConfig nco, EnsembleSelection ensembleSelection) {
		// Export unit conversion ids are appended after the import ones, and each id gets its own
		// leaf.
		final ArrayList<String> importUnitConversions = nco.getImportUnitConversions();
		importUnitConversions.addAll(nco.getExportUnitConversions());
		addUnitConversionsToNode(node, importUnitConversions, ensembleSelection);
	}

	private void addUnitConversionsToNode(DefaultMutableTreeNode parentNode, ArrayList<String> unitConversionsIds, EnsembleSelection ensembleSelection) {

		final WorkflowNavigatorLogAppender logAppender = WorkflowNavigator.getWorkflowNavigatorLogAppender();
		for (final String unitConversionId : unitConversionsIds) {
			logAppender.setStringBufferTarget(new StringBuffer());
			boolean isValid = true;
			// Each id is looked up among the active unit conversion files; a missing file leaves
			// the leaf invalid and without a cache entry, as the cache skips null files.
			ConfigFile configFile = activeConfigFiles.getActiveUnitConversionsFiles().get(unitConversionId);
			if (configFile == null) {
				isValid = false;
				log.error("cannot find unit conversion config file for " + unitConversionId);
			}

			// Log output for this id, such as the missing-file error above, becomes the leaf's
			// message.
			final String message = logAppender.flushStringBufferTarget();
			final DefaultMutableTreeNode node = createLeafNode(unitConversionId, unitConversionId, NavigatorObjectType.UNIT_CONVERSION, configFile, message,ensembleSelection, defaultTreeNodeFont);
			parentNode.add(node);
			if (!isValid){
				setNodeIcon(node,false,true);
			}
			addToCachedConfigFiles(configFile, node);
		}
	}

	private void addIdMapsToNode(final DefaultMutableTreeNode parentNode, final NavigatorObjectConfig objectConfig, final EnsembleSelection ensembleSelection) {

		final ArrayList<String> importIdMaps = objectConfig.getImportIdMaps();
		// Export id maps follow the import ones under the same parent.
		importIdMaps.addAll(objectConfig.getExportIdMaps());
		addIdMapsToNode(parentNode, importIdMaps, ensembleSelection);
	}

	/**
	 * Adds one leaf per id map id. Validity comes from getIdMapInfo, so each file is built at most
	 * once per load; a missing file logs an error and leaves the leaf invalid.
	 */
	private void addIdMapsToNode(final DefaultMutableTreeNode parentNode, final ArrayList<String> idMapIds, EnsembleSelection ensembleSelection) {

		final WorkflowNavigatorLogAppender logAppender = WorkflowNavigator.getWorkflowNavigatorLogAppender();
		for (final String idMapId : idMapIds) {
			logAppender.setStringBufferTarget(new StringBuffer());
			ObjectInfo objectInfo = null;
			boolean isValid = false;
			final ConfigFile configFile = activeConfigFiles.getActiveIdMapFiles().get(idMapId);
			if (configFile == null) {
				log.error("cannot find id map config file for " + idMapId);
			}
			else {
				objectInfo = getIdMapInfo(configFile);
				if (objectInfo.valid)
					isValid = true;
			}

			String message = logAppender.flushStringBufferTarget();
			// objectInfo is the cached instance, so the log text is appended to it and the node
			// receives its whole message buffer, including text added while building earlier nodes
			// for the same file.
			if (objectInfo != null) {
				objectInfo.addMessage(message);
				message = objectInfo.messages.toString();
			}

			final DefaultMutableTreeNode node = createLeafNode(idMapId, idMapId, NavigatorObjectType.ID_MAP, configFile, message, ensembleSelection,defaultTreeNodeFont);
			parentNode.add(node);
			if (!isValid){
				setNodeIcon(node, false, true);
			}
			addToCachedConfigFiles(configFile, node);
		}
	}

	public ObjectInfo getIdMapInfo(ConfigFile configFile) {

		// containsKey is used rather than a null check, so each file keeps one ObjectInfo per load
		// once it has been built.
		if (cachedIdMapConfigFiles.containsKey(configFile))
			return cachedIdMapConfigFiles.get(configFile);

		ObjectInfo objectInfo = validateIdMapConfigFile(configFile);
		cachedIdMapConfigFiles.put(configFile, objectInfo);
		return objectInfo;
	}

	/**
	 * Validation beyond the schema check, run from validateConfigFile: only id map files get it,
	 * by building the id map afresh outside the cache; every other type returns null, meaning
	 * nothing to report.
	 */
	private ObjectInfo doAdditionalValidation(ConfigFile configFile, NavigatorObjectType type) {

		if (type == NavigatorObjectType.ID_MAP){
			return validateIdMapConfigFile(configFile);
		}

		return null;
	}

	private ObjectInfo validateIdMapConfigFile(ConfigFile configFile) {

		// Starts valid; the flag is cleared when building the id map throws, with the file name
		// and the exception message added.
		ObjectInfo objectInfo = new ObjectInfo();
		try {
			// The built map itself is discarded; only whether building throws matters here.
			IdMapFactory.createFromConfigFile(configFile, regionConfig, false, taskRunDescriptor );
		} catch (Exception e)
		{
			objectInfo.setValid(false);
			objectInfo.addMessage("Error in " + configFile.getOriginalFileName() + ". Message was: " + ExceptionUtils.getMessage(e));
		}

		final String validationError = getValidationErrorOfModifiedConfigFile(configFile);
		if (validationError != null){
			objectInfo.setValid(false);
			// A config file validation error replaces all earlier messages.
			objectInfo.setMessage(validationError);
		}

		return objectInfo;
	}

	/**
	 * One leaf per module process, all using the activity's config file. Under each go its id map
	 * and unit conversion when set, its input and output time series sets with the loop location
	 * set attached, and its output files; a process carrying a message is marked invalid along its
	 * path.
	 */
	private void addModuleProcessToNode(final DefaultMutableTreeNode parentNode, final NavigatorObjectConfig objectConfig, final EnsembleSelection ensembleSelection,final Locations loopLocationSet)
	{
		final ArrayList<ModuleProcess> moduleProcesses = objectConfig.getModuleProcesses();
		final ConfigFile configFile = objectConfig.getConfigFile();
		for (final ModuleProcess moduleProcess : moduleProcesses)
		{
			final String id = moduleProcess.getId();
			final DefaultMutableTreeNode node = createLeafNode(id, moduleProcess, NavigatorObjectType.PROCESS, configFile, moduleProcess.getMessage(), ensembleSelection, defaultTreeNodeFont);
			parentNode.add(node);

			if (moduleProcess.getIdMap() != null) {
				final ArrayList<String> idMaps = new ArrayList<String>(1);
				idMaps.add(moduleProcess.getIdMap());
				addIdMapsToNode(node, idMaps, ensembleSelection);
			}

			if (moduleProcess.getUnitConversion() != null) {
				final ArrayList<String> unitConversions = new ArrayList<String>(1);
				unitConversions.add(moduleProcess.getUnitConversion());
				addUnitConversionsToNode(node, unitConversions, ensembleSelection);
			}

			addTimeSeriesSetsToNode(node, moduleProcess.getInput(), configFile, ensembleSelection, loopLocationSet);
			addTimeSeriesSetsToNode(node, moduleProcess.getOutput(), configFile, ensembleSelection, loopLocationSet);
			addFilesToNode(node, moduleProcess.getOutputFiles(),ensembleSelection);

			if (moduleProcess.getMessage() != null) {
				setNodeIcon(node,false,true);
			}
		}
	}

	/**
	 * Attaches the loop location set to each set before building its leaf; getTimeSeriesSet later
	 * uses it to expand the set over the loop locations. Temporary time series types are shown in
	 * italics, and the node type comes from the set itself, for example input or output time
	 * series.
	 */
	private void addTimeSeriesSetsToNode(DefaultMutableTreeNode parentNode, ArrayList<NavigatorTimeSeriesSet> timeSeriesSets, ConfigFile configFile, EnsembleSelection ensembleSelection, Locations loopLocationSet) {

		for (NavigatorTimeSeriesSet navigatorTimeseriesSet : timeSeriesSets) {
			// the loop location set is used to create the time series set for the loop locations
			navigatorTimeseriesSet.setLoopLocationSet(loopLocationSet);
			final Font font = navigatorTimeseriesSet.getTimeSeriesSet().getTimeSeriesType().isTemporary() ? italicTreeNodeFont : defaultTreeNodeFont;
			final DefaultMutableTreeNode node2 = createLeafNode(navigatorTimeseriesSet,navigatorTimeseriesSet,navigatorTimeseriesSet.getTimeseriesType(), configFile, null, ensembleSelection, font);
			parentNode.add(node2);
		}
	}

	private void addFilesToNode(DefaultMutableTreeNode parentNode, ArrayList<NavigatorFile> navigatorFiles, EnsembleSelection ensembleSelection) {

		for (NavigatorFile navigatorFile : navigatorFiles) {
			final DefaultMutableTreeNode node2 = createLeafNode(navigatorFile,navigatorFile,navigatorFile.getFileType(), navigatorFile.getConfigFile(), null, ensembleSelection, defaultTreeNodeFont);
			parentNode.add(node2);
		}
	}

	/**
	 * Same as the process variant but for the activity's own sets, with no loop location set
	 * attached.
	 */
	private void addTimeSeriesSetsToNode(final DefaultMutableTreeNode parentNode, final NavigatorObjectConfig objectConfig,final EnsembleSelection ensembleSelection){

		final ArrayList<NavigatorTimeSeriesSet> timeSeriesSets = objectConfig.getTimeSeriesSets();
		final ConfigFile configFile = objectConfig.getConfigFile();
		for (NavigatorTimeSeriesSet navigatorTimeseriesSet : timeSeriesSets) {
			final Font font = navigatorTimeseriesSet.getTimeSeriesSet().getTimeSeriesType().isTemporary() ? italicTreeNodeFont : defaultTreeNodeFont;
			final DefaultMutableTreeNode node = createLeafNode(navigatorTimeseriesSet,navigatorTimeseriesSet,navigatorTimeseriesSet.getTimeseriesType(), configFile, null,ensembleSelection, font);
			parentNode.add(node);

		}
	}

	/**
	 * The userObject argument is passed first to WorkflowNavigatorTreeNode, where the direct
	 * constructor calls put the wrapped object, and object goes second, where they put the id; so
	 * a module process leaf wraps the ModuleProcess and is labeled with its id. Leaves still allow
	 * children, so process nodes can hold id maps and series.
	 */
	private DefaultMutableTreeNode createLeafNode(Object object, Object userObject, NavigatorObjectType type, ConfigFile configFile, String message, EnsembleSelection ensembleSelection, Font font) {

		final WorkflowNavigatorTreeNode tn = new WorkflowNavigatorTreeNode(userObject,object,type,configFile,ensembleSelection, font);
		tn.addMessage(message);
		tn.setSelected(false);
		final DefaultMutableTreeNode childNode = new SmallMutableTreeNode(tn,true);
		return childNode;
	}


	private boolean hasCustomVieuwer() {

		// Only the first selected node decides; with no selection the result is false.
		final TreePath[] selections = tree.getSelectionPaths();
		if (selections == null) return false;
		if (selections.length < 1) return false;
		if (((WorkflowNavigatorTreeNode)((DefaultMutableTreeNode)selections[0].getLastPathComponent()).getUserObject()).getType().getCustomViewerType() == CustomViewerType.NONE) return false;
		return true;
	}

	/**
	 * Copy of the first selected node with its own messages, plus, when that node is invalid, the
	 * messages of its invalid descendants. Returns null for no selection or for the root.
	 */
	private WorkflowNavigatorTreeNode getObjectWithCollectedMessages() {

		final TreePath[] selections = tree.getSelectionPaths();

		if (selections == null) return null;
		if (selections.length < 1) return null;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)(selections[0].getLastPathComponent());
		if(node.isRoot()) return null;
		WorkflowNavigatorTreeNode objectNode = (WorkflowNavigatorTreeNode)(node.getUserObject());
		final WorkflowNavigatorTreeNode nodeWithCollectedMessages = new WorkflowNavigatorTreeNode(objectNode.getObject(), objectNode.getId(), objectNode.getType(),objectNode.getConfigFile(), defaultTreeNodeFont);
		StringBuffer allMessages = new StringBuffer(objectNode.getMessages());
		if (!objectNode.isValid())
			allMessages.append(collectMessages(node));
		nodeWithCollectedMessages.addMessage(allMessages.toString());

		return nodeWithCollectedMessages;
	}

	/**
	 * Union of the locations of all selected time series sets, taken at time0, and the locations
	 * other selected nodes provide. The HashSet drops duplicates, so the returned list follows no
	 * particular order.
	 */
	private Locations getSelectedLocations(){
		// get the locations from the timeSeriesSets
		final Locations tsLocations = getSelectedTimeSeriesSets().getLocations(taskRunDescriptor.getTime0());
		// add the other locations
		Set<Location> hash = getLocationsOutsideTimeSeriesSets();
		final int i = tsLocations.size();
		for (int j =0; j < i; j++) {
			Location location = (Location) tsLocations.get(j);
			hash.add(location);
		}

		return LocationUtils.asList(hash);
	}

	/** Get the locations for nodes other than the timeSeries set nodes and descendants */
	private Set<Location> getLocationsOutsideTimeSeriesSets(){

		// Selecting the root yields no locations because it is skipped; otherwise the whole
		// subtree of every selected node is searched.
		final TreePath[] selectedPaths = tree.getSelectionPaths();

		if (selectedPaths == null) return new HashSet<Location>(0);
		if (selectedPaths.length < 1) return new HashSet<Location>(0);

		HashSet<Location> result = new HashSet<Location>();

		for (int i = 0; i<selectedPaths.length; i++){

			TreePath path = selectedPaths[i];
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)path.getLastPathComponent();

			if(root.isRoot()) continue;

			collectLocationsOutsideTimeSeriesSets(root,result);

		}

		return result;
	}

	 /**
	  * Depth-first over the node and all its descendants, adding whatever each node contributes.
	  */
	 private void collectLocationsOutsideTimeSeriesSets(DefaultMutableTreeNode node,Set<Location> hashSet){

		final Set<Location> ols = getNodeLocationsOutsideTimeSeriesSets(node);
		if (ols != null) hashSet.addAll(ols);

		final int num = node.getChildCount();
		for (int j = 0; j < num; j ++){
			collectLocationsOutsideTimeSeriesSets((DefaultMutableTreeNode) node.getChildAt(j),hashSet);
		}
	}

	/**
	 * Time series set nodes return null, since their locations come through
	 * getSelectedTimeSeriesSets; other nodes contribute only when their object is an
	 * AdditionalDataProvider.
	 */
	private Set<Location> getNodeLocationsOutsideTimeSeriesSets(DefaultMutableTreeNode node){

		WorkflowNavigatorTreeNode objectNode = (WorkflowNavigatorTreeNode)(node.getUserObject());
		if (objectNode.getType() == NavigatorObjectType.INPUT_TIMESERIES || objectNode.getType() == NavigatorObjectType.OUTPUT_TIMESERIES || objectNode.getType() == NavigatorObjectType.TIMESERIES)
			return null;

		Object obj = objectNode.getObject();

		if (!(obj instanceof AdditionalDataProvider)) return null;

		AdditionalDataProvider adp = (AdditionalDataProvider)obj;

		return adp.getLocationsOutsideTimeSeriesSets();
	}

	/**
	 * Collects the time series sets in the subtrees of all selected nodes except the root, so
	 * selecting a workflow gathers every set below it. Equal sets found under several nodes are
	 * kept once; no selection gives TimeSeriesSets.NONE.
	 */
	private TimeSeriesSets getSelectedTimeSeriesSets(){

		final TreePath[] selectedPaths = tree.getSelectionPaths();

		if (selectedPaths == null) return TimeSeriesSets.NONE;
		if (selectedPaths.length < 1) return TimeSeriesSets.NONE;

		HashMap<TimeSeriesSet, TimeSeriesSet> hash = new HashMap<TimeSeriesSet, TimeSeriesSet>();

		for (int i = 0; i<selectedPaths.length; i++){

			TreePath path = selectedPaths[i];
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)path.getLastPathComponent();

			if(root.isRoot()) continue;

			collectTimeSeriesSets(root,hash);
		}

		return new TimeSeriesSets(hash.values());
	}

	private void collectTimeSeriesSets(DefaultMutableTreeNode node,HashMap<TimeSeriesSet, TimeSeriesSet> hash){

		final TimeSeriesSet set = getTimeSeriesSet(node);
		if (set != null) storeTimeSeriesSet(hash,set);

		final int num = node.getChildCount();
		for (int i = 0; i < num; i++){
			collectTimeSeriesSets((DefaultMutableTreeNode)node.getChildAt(i),hash);
		}
	}



	/**
	 * Only input, output and plain time series nodes carry a set. When a loop location set was
	 * attached, the set expanded over those locations is used; the result is then narrowed to the
	 * ensemble selection combined from the set's config and the node's own selection.
	 */
	private TimeSeriesSet getTimeSeriesSet(DefaultMutableTreeNode node){

		WorkflowNavigatorTreeNode objectNode = (WorkflowNavigatorTreeNode)(node.getUserObject());
		if (objectNode.getType() != NavigatorObjectType.INPUT_TIMESERIES && objectNode.getType() != NavigatorObjectType.OUTPUT_TIMESERIES && objectNode.getType() != NavigatorObjectType.TIMESERIES)	return null;

		Object obj = objectNode.getObject();

		if (!(obj instanceof NavigatorTimeSeriesSet)) return null;
		NavigatorTimeSeriesSet nts = (NavigatorTimeSeriesSet)obj;

		TimeSeriesSet timeSeriesSet;
		if (nts.hasLoopLocationSet()){
			timeSeriesSet = nts.getTimeSeriesSetForLoopLocations();
		}
		else {
			timeSeriesSet = nts.getTimeSeriesSet();
		}

		final EnsembleSelection ensembleSelection = getEnsembleSelection(timeSeriesSet.getEnsembleSelection(),objectNode.getEnsembleSelection());

		assert !ensembleSelection.isRunInLoop();
		return timeSeriesSet.createForEnsembleSelection(ensembleSelection);
	}


	/**
	 * Combines the ensemble selection of the time series set with that of the activity. In order:
	 * config NONE takes the activity's with run-in-loop off; activity NONE takes the config;
	 * ONLY_MAIN in the config, or in the activity when the config names no ensemble, gives
	 * ONLY_MAIN; a config with both members and an ensemble id is returned as is.
	 */
	private static EnsembleSelection getEnsembleSelection(final EnsembleSelection configEnsembleSelection,final EnsembleSelection processEnsembleSelection){

		if (configEnsembleSelection == EnsembleSelection.NONE) return processEnsembleSelection.createForRunInLoop(false);

		if (processEnsembleSelection == EnsembleSelection.NONE) return configEnsembleSelection;

		if (configEnsembleSelection == EnsembleSelection.ONLY_MAIN) return EnsembleSelection.ONLY_MAIN;
		if (processEnsembleSelection == EnsembleSelection.ONLY_MAIN && configEnsembleSelection.getEnsembleId() == null) return EnsembleSelection.ONLY_MAIN;

		if (configEnsembleSelection.hasMemberSelection() && configEnsembleSelection.getEnsembleId() != null) return configEnsembleSelection;

		assert configEnsembleSelection.getEnsembleId() != null || configEnsembleSelection.hasMemberSelection();

		// The ensemble id comes from the config if set, else from the activity; for example a
		// config with members but no id and an activity with id E gives the config's members under
		// E.
		final String ensembleId = configEnsembleSelection.getEnsembleId() != null?  configEnsembleSelection.getEnsembleId() : processEnsembleSelection.getEnsembleId();

		if (configEnsembleSelection.hasMemberSelection())
			return configEnsembleSelection.createForEnsembleId(ensembleId);
		else
			return processEnsembleSelection.createForEnsembleId(ensembleId).createForRunInLoop(false);
	}

	private void storeTimeSeriesSet(HashMap<TimeSeriesSet, TimeSeriesSet> hash, TimeSeriesSet set){

		// Keeps the first-seen instance among equal sets.
		if (hash.containsKey(set)) return;
		hash.put(set,set);
	}

	/**
	 * Depth-first; valid children are skipped together with their whole subtree, so messages below
	 * a valid node never show. Each invalid child with text adds a header naming its type and id,
	 * then its messages, followed by its own invalid descendants.
	 */
	private StringBuffer collectMessages(DefaultMutableTreeNode parentNode) {

		StringBuffer result = new StringBuffer();
		final int num = parentNode.getChildCount();
		for (int i = 0; i < num; i++){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)parentNode.getChildAt(i);
			WorkflowNavigatorTreeNode objectNode = (WorkflowNavigatorTreeNode)(node.getUserObject());
			if (objectNode.isValid()) continue;
			if (objectNode.getMessages().length() > 0) {
				result.append("Message from  " + objectNode.getType() + " '" + objectNode.getId() + "':\n");
				result.append(objectNode.getMessages());
			}
			result.append(collectMessages(node));
		}
		return result;
	}


	private void showMessagesAction(ActionEvent event) {
		// The action handlers return at once while load() runs and otherwise pass a value derived
		// from the selection to the context.
		if (disableEvents) return;
		context.showObjectMessages(getObjectWithCollectedMessages());
	}

	private void showTimeseriesAction(ActionEvent event) {
		if (disableEvents) return;
		// Only scalar sets are shown, matching how the menu item was enabled.
		context.showTimeSeries(getSelectedTimeSeriesSets().remain(TimeSeriesArray.Type.SCALAR));
	}

	private void showFilteredTimeseriesAction(ActionEvent event) {
		if (disableEvents) return;
		context.showFilteredTimeSeries(getSelectedTimeSeriesSets().remain(TimeSeriesArray.Type.SCALAR), WorkflowNavigatorUtils.getTimeSeriesPreferences(tree));
	}

	private void addTimeSeriesToTsdAction(ActionEvent event) {
		if (disableEvents) return;
		context.addTimeSeriesToTimeSeriesDialog(getSelectedTimeSeriesSets().remain(TimeSeriesArray.Type.SCALAR), WorkflowNavigatorUtils.getTimeSeriesPreferences(tree));
	}

	private void showRatingCurvesAction(ActionEvent event) {
		if (disableEvents) return;
		context.showRatingCurves(getSelectedLocations());
	}

	private void showGridsAction(ActionEvent event) {
		if (disableEvents) return;
		context.showGriddedSeries(getSelectedTimeSeriesSets().createSubSets(TimeSeriesValueType.GRID));
	}

	private void showLongitudinalProfilesAction(final ActionEvent event){
		if (disableEvents) return;
		context.showTimeSeries(getSelectedTimeSeriesSets().createSubSets(TimeSeriesValueType.LONGITUDINAL_PROFILE));
	}

	private void showScalarMapAction(final ActionEvent event){
		if (disableEvents) return;
		context.showTimeSeries(getSelectedTimeSeriesSets().remain(TimeSeriesArray.Type.SCALAR_MAP));
	}

	private void openConfigFileAction(ActionEvent event) {
		if (disableEvents) return;
		context.openConfigFiles(getSelectedConfigFileNames());
	}
	private void openConfigFileWithCustomViewerAction(ActionEvent event) {
		if (disableEvents) return;
		context.openConfigFilesWithCustomViewer(getSelectedConfigFileNames());
	}

	/**
	 * Shows the resolved module config properties of the first selected plugin activity node in a
	 * modal dialog, one key=value per line in the map's iteration order; other selected nodes are
	 * ignored, and a DataStoreException while resolving is rethrown unchecked.
	 */
	private void openPropertiesAction(final ActionEvent event) {
		try {
			for (WorkflowNavigatorTreeNode node : WorkflowNavigatorUtils.getSelection(tree,false)) {
				final Object object = node.getObject();
				if (!(object instanceof NavigatorWorkflowPluginActivity))	continue;
				final WorkflowPluginActivity activity = ((NavigatorWorkflowPluginActivity)object).getActivity();
				final Properties localProperties = activity.getFirstLocalModuleConfigProperties();
				final Map<String, String> properties = activity.getModuleConfigFile().getProperties(regionConfig, WorkflowDescriptor.NONE, localProperties, Properties.NONE);
				final List<String> keyValues = new ArrayList<String>();
				for (final Map.Entry<String,String> entry : properties.entrySet()) // do not sort
					keyValues.add(entry.getKey() + '=' + entry.getValue());

				final JDialog dialog = new JDialog(WindowUtils.getParentFrame(this), Dialog.ModalityType.APPLICATION_MODAL);
				dialog.add(new JScrollPane(new JTextArea(TextUtils.join(keyValues, '\n'))));
				dialog.setTitle("Properties");
				dialog.pack();
				WindowUtils.centerToOwner(dialog);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.setVisible(true);
				return;
			}
		}
		catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True only for exactly one selected node of type ID_MAP.
	 */
	private boolean isIdMapTreeNode() {

		WorkflowNavigatorTreeNode[] nodes = WorkflowNavigatorUtils.getSelection(tree, false);

		if (nodes.length != 1) return false;

		WorkflowNavigatorTreeNode node = nodes[0];

		if (node.getType() != NavigatorObjectType.ID_MAP) return false;

		return true;
	}

	/**
	 * Shows the first selected node's id map file as XML with attributes and properties resolved.
	 * Resolution needs the local module config properties of the plugin activity above the node,
	 * so nothing happens without one, and files whose schema is not idMap.xsd are ignored; any
	 * exception is only logged as a warning.
	 */
	private void openResolvedIdMap(final ActionEvent event){
		try {
			WorkflowNavigatorTreeNode[] nodes = WorkflowNavigatorUtils.getSelection(tree, false);

			if (nodes.length == 0) return;

			WorkflowNavigatorTreeNode node = nodes[0];

			ConfigFile configFile = node.getConfigFile();

			if (!configFile.getSchemaName().equals("idMap.xsd")) return; // not an id map file, so unable resolve

			WorkflowPluginActivity activity = getFirstParentWorkflowPluginActivity(node);
			if (activity == null) return;

			Properties localProperties = activity.getFirstLocalModuleConfigProperties();
			IdMapComplexType idMapComplexType = (IdMapComplexType)configFile.unmarshal(IdMapComplexType.class,taskRunDescriptor.getRunTime().getWorkflowDescriptor(), regionConfig, localProperties);
			// Built from the unmarshalled content without caches and at the current clock time, so
			// the dialog reflects the file as it reads now.
			IdMap idMap = IdMapFactory.createFromConfigFile(idMapComplexType, configFile, regionConfig, false, System.currentTimeMillis(), Caches.NONE);

			String xml;
			// Only compact and full id maps can be rendered as XML; any other kind logs a warning.
			if (idMap instanceof CompactIdMap)
				xml = ((CompactIdMap)idMap).toXml();
			else if (idMap instanceof FullIdMap)
				xml = ((FullIdMap)idMap).toXml();
			else {
				log.warn("WFN does not support IdMap type  {}", idMap.getClass().getName());
				return;
			}

			// The containing window must be a JFrame; otherwise the cast throws and the catch
			// below only logs it.
			JFrame parentFrame = (JFrame)WindowUtils.getContainingWindow(this);
			FewsInfoDialog dialog = new FewsInfoDialog(parentFrame, "Resolved id map " + configFile.getName(), false);
			dialog.setInfoText(xml);
			dialog.setInfoLabel("resolved id map");
			dialog.showDialog(true, true, true);

		} catch (Exception e) {
			log.warn(e);
		}
	}

	/** Searches upwards from the parent of the selected tree path for the first workflow plugin activity */
	private WorkflowPluginActivity getFirstParentWorkflowPluginActivity(WorkflowNavigatorTreeNode treeNode){

		// Works from the tree's lead selection path rather than from the treeNode argument;
		// starting at the parent path, it walks toward the root and returns the nearest plugin
		// activity.
		TreePath treePath = tree.getSelectionPath();
		if (treePath == null)	return null;
		treePath = treePath.getParentPath();
		if (treePath == null)	return null;

		int pathCount = treePath.getPathCount();

		if (pathCount < 1) return null;
		for (int i = pathCount -1; i >= 0; i-- ){
			Object object = ((WorkflowNavigatorTreeNode)((DefaultMutableTreeNode)treePath.getPathComponent(i)).getUserObject()).getObject();
			if (object instanceof NavigatorWorkflowPluginActivity) return ((NavigatorWorkflowPluginActivity)object).getActivity();
		}

		return null;
	}

	/**
	 * Mirrors a selection made in the time series table: NONE clears highlighting, otherwise each
	 * selected series header is wrapped in a NavigatorTimeSeriesHeader and nodes whose object
	 * matches are highlighted. Ignored while load() runs.
	 */
	public void setTimeSeriesTableSelection(final TimeSeriesTableSelection timeSeriesTableSelection) {
		if (disableEvents) return;
		if (timeSeriesTableSelection == TimeSeriesTableSelection.NONE){
			resetTree();
			return;
		}
		TimeSeriesArray[] timeSeriesArrays = timeSeriesTableSelection.getTimeSeriesArrays().toArray();
		WorkflowNavigatorTreeNode[] userObjects = new WorkflowNavigatorTreeNode[timeSeriesArrays.length];
		for (int i=0; i<timeSeriesArrays.length; i++){
			NavigatorTimeSeriesHeader navigatorTimeSeriesHeader = new NavigatorTimeSeriesHeader((FewsTimeSeriesHeader)timeSeriesArrays[i].getHeader());
			userObjects[i] = new WorkflowNavigatorTreeNode(navigatorTimeSeriesHeader,navigatorTimeSeriesHeader.getId(), NavigatorObjectType.UNKNOWN, null, defaultTreeNodeFont);
		}
		highlightUserObjects(userObjects);
	}

	private void resetInfo() {
		// Escape handler: hides the info view, then clears highlighting in the tree.
		context.hideInfo();
		resetTree();
	}

	/**
	 * Clears the time series set preferences on every node and resets the fonts from the root
	 * down; repaint shows the change without a new layout.
	 */
	private void resetTree() {
		if (disableEvents) return;
		WorkflowNavigatorUtils.clearNavigatorTimeSeriesSetPreferences((DefaultMutableTreeNode)tree.getModel().getRoot());
		WorkflowNavigatorUtils.setTreeFont((DefaultMutableTreeNode)tree.getModel().getRoot(), true, false);
		tree.repaint();
	}

	private void findUserObjectAction(ActionEvent event) {
		// Highlighting is cleared first so the search result is not mixed with an older highlight.
		resetTree();
		context.displaySearchResult(getSearchResult());
	}

	private void highlightUserObjectAction(ActionEvent event) {
		if (disableEvents) return;
		highlightUserObjects(WorkflowNavigatorUtils.getSelection(tree, true));
		context.hideInfo();
	}

	/**
	 * Clears earlier highlighting, marks the path to each node whose object matches one of the
	 * given objects, and collapses workflow rows below the top two; updateUI then redraws the
	 * changed fonts and row layout, and the search result view is cleared with null. An empty
	 * array leaves the tree untouched.
	 */
	private void highlightUserObjects(WorkflowNavigatorTreeNode[] userObjects) {

		if (userObjects.length < 1) return;

		WorkflowNavigatorUtils.clearNavigatorTimeSeriesSetPreferences((DefaultMutableTreeNode)tree.getModel().getRoot());
		WorkflowNavigatorUtils.setTreeFont((DefaultMutableTreeNode)tree.getModel().getRoot(), false, false);

		final DefaultTreeModel treeModel = ((DefaultTreeModel)tree.getModel());
		for (WorkflowNavigatorTreeNode userObject : userObjects)
			WorkflowNavigatorUtils.markPathWithUserObject((DefaultMutableTreeNode)treeModel.getRoot(), userObject.getObject());

		collapseTreeNodes();
		tree.updateUI();
		context.displaySearchResult(null);
	}

	private void validateConfigFileAction(ActionEvent event) {
		if (disableEvents) return;
		validateConfigFile();
	}

	private void showOptionsAction(ActionEvent event) {
		if (disableEvents) return;
		context.showPreferences();
	}

	/**
	 * Writes isSupportAction into the valid flag when isValidityAction is true, or into the
	 * supported flag otherwise, for the node and every ancestor except the root. getUserObjectPath
	 * runs from root to node, so for root, W, A, P the flag lands on P, then on W, A and P again.
	 */
	private void setNodeIcon(DefaultMutableTreeNode node, boolean isSupportAction, boolean isValidityAction){

		WorkflowNavigatorTreeNode wntn = (WorkflowNavigatorTreeNode)node.getUserObject();
		if (isValidityAction)
			wntn.setIsValid(isSupportAction);
		else
			wntn.setIsSupported(isSupportAction);

		final Object[] path = node.getUserObjectPath();

		if (path.length < 2) return; // parent of  root = null, hence not required

		int num = path.length;
		for (int i = 1; i < num; i++){
			wntn = (WorkflowNavigatorTreeNode)path[i];
			if (isValidityAction)
				wntn.setIsValid(isSupportAction);
			else
				wntn.setIsSupported(isSupportAction);
		}
	}


	/**
	 * Checks only direct children; a node without children counts as all valid.
	 */
	private boolean allChildrenValid(TreeNode node) {

		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
			WorkflowNavigatorTreeNode childUserObject = (WorkflowNavigatorTreeNode) childNode.getUserObject();
			if (!childUserObject.isValid()) return false;
		}
		return true;
	}

	/**
	 * Joins the display names of the selected nodes, skipping the root. With more than three
	 * selections it stops after the third: five selections a to e give "a, b, c,  and more ...",
	 * and no selection gives an empty string.
	 */
	public String getSelectedObjectNames() {
		StringBuffer sb = new StringBuffer("");
		final TreePath[] selections = tree.getSelectionPaths();
		if ((selections == null) || (selections.length < 1)) return sb.toString();

		int lng = selections.length;
		TreePath path;
		DefaultMutableTreeNode node;

		for (int i = 0; i < lng; i++) {
			path = selections[i];
			node = (DefaultMutableTreeNode) (path.getLastPathComponent());
			if (node.isRoot()) continue;
			sb.append(((WorkflowNavigatorTreeNode) node.getUserObject()).toString());
			if (i < lng - 1) sb.append(", ");
			if ((i > 1) && (lng > 3)) {
				sb.append(" and more ...");
				break;
			}
		}

		return sb.toString();
	}

	/**
	 * Distinct config files of the selected nodes, each mapped to the custom viewer type of the
	 * first node that had it. Nodes without a file and external files are skipped.
	 */
	private HashMap<ConfigFile, CustomViewerType> getSelectedConfigFileNames() {

		/*
		 *  Return a list of config files of the selected nodes,
		 *  for opening these files in the configviewer or customviewer
		 */

		WorkflowNavigatorTreeNode[] nodes = WorkflowNavigatorUtils.getSelection(tree, false);

		HashMap<ConfigFile, CustomViewerType> configFiles = new HashMap<ConfigFile, CustomViewerType>();

		int length = nodes.length;
		for (int i = 0; i < length; i++) {
			ConfigFile configFile = nodes[i].getConfigFile();
			if (configFile == null) continue;
			if (configFiles.containsKey(configFile)) continue;
			if (configFile.isExternalFile()) continue;
			// getFileText is only called when getFile is null; a file with neither a File nor
			// readable text is skipped with an error logged.
			if (configFile.getFile() == null && getFileText(configFile) == null) {
				log.error("Getting config.files of the selected nodes: file=null or filetext=null for  " + configFile.getOriginalFileName());
				continue;
			}

			configFiles.put(configFile, nodes[i].getType().getCustomViewerType());
		}
		return configFiles;
	}

	/**
	 * For each selected node with a config file: schema-validate its text, then run any extra
	 * check for its type. Either failure puts the message on the node and marks every node built
	 * from the same file, and all their descendants, invalid.
	 */
	public void validateConfigFile() {
		final TreePath[] selectedPaths = tree.getSelectionPaths();

		if (selectedPaths == null) return;

		for (int i = 0; i < selectedPaths.length; i++) {
			final TreePath path = selectedPaths[i];
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) (path.getLastPathComponent());

			final WorkflowNavigatorTreeNode objectNode = (WorkflowNavigatorTreeNode) (node.getUserObject());
			final ConfigFile configFile = objectNode.getConfigFile();

			if (configFile == null) continue;

			try {
				validateXml(configFile);
			} catch (Exception ex) {
				log.error(ex.getMessage());
				objectNode.setMessage(ex.getMessage());
				invalidateAssociatedTreeNodes(configFile);
				continue;
			}

			final ObjectInfo objectInfo = doAdditionalValidation(configFile, objectNode.getType());
			if (objectInfo != null && !objectInfo.valid) {
				log.info(TextUtils.format(Messages.get("WFN.ValidateExtra.Invalid"), new Object[]{configFile.getOriginalFileName()}));
				objectNode.setMessage(objectInfo.messages.toString());
				invalidateAssociatedTreeNodes(configFile);
				continue;
			}

			log.info(TextUtils.format(Messages.get("WFN.ValidateXML.Valid"), new Object[]{configFile.getOriginalFileName()}));
			// The file is valid and the node already was: nothing else to update.
			if (objectNode.isValid()) continue;

			// The file is valid but the node was marked invalid: it gets a reload message and the
			// nodes built from the file are flagged as needing reload.
			log.info(TextUtils.format(Messages.get("WFN.ValidateXML.Reload"), new Object[]{configFile.getOriginalFileName()}));
			objectNode.setMessage(TextUtils.format(Messages.get("WFN.ValidateXML.Reload"), new Object[]{configFile.getOriginalFileName()}));
			setReloadRequiredForAssociatedTreeNodes(configFile);
		}
	}

	/**
	 * Collects every node whose wrapped object equals the given one, starting below the root.
	 */
	private DefaultMutableTreeNode[] getNodesWithObject(final JTree tree, final Object object){
		final DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.getModel().getRoot();
		final ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
		searchNodes(rootNode, object, nodes);
		return (DefaultMutableTreeNode[]) nodes.toArray (new SmallMutableTreeNode[nodes.size()]);
	}

	/**
	 * Compares each child's wrapped object with equals; once a child matches, its subtree is not
	 * searched further, and the root itself is never compared.
	 */
	private void searchNodes(DefaultMutableTreeNode parentNode,Object object, ArrayList<TreeNode> nodes){

		int num = parentNode.getChildCount();
		for (int i = 0; i < num; i++){
			final DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)parentNode.getChildAt(i);
			final Object userObject = ((WorkflowNavigatorTreeNode)childNode.getUserObject()).getObject();
			if ((userObject).equals(object)){
				nodes.add(childNode);
			}
			else {
				searchNodes(childNode,object,nodes);
			}
		}
	}

	/**
	 * Builds a separate tree for the search view that holds only the paths from the root to every
	 * node wrapping the same object as the first selected node. Returns null when nothing is
	 * selected.
	 */
	private WorkflowNavigatorSearchResult getSearchResult(){

		// Search the tree for the object of the first selected tree node and
		// construct a new tree node structure, which ends up at the found objects

		final DefaultMutableTreeNode root = createRootNode(activeConfigFiles.getActiveRegionConfigFiles().get(RegionConfigType.WORKFLOW_DESCRIPTORS),null);

		final WorkflowNavigatorTreeNode[] objectsToSearch = WorkflowNavigatorUtils.getSelection(tree, true);
		if (objectsToSearch.length < 1) return null;

		final WorkflowNavigatorTreeNode nodeToSearch = objectsToSearch[0];

		DefaultMutableTreeNode[] foundNodes = getNodesWithObject(tree, nodeToSearch.getObject());

		// Nothing found: the result holds only an empty root.
		if (foundNodes.length < 1) {
			final DefaultTreeModel searchTreeModel = new DefaultTreeModel(root);
			return new WorkflowNavigatorSearchResult(objectsToSearch, searchTreeModel);
		}


		// the lowest shared parent node is not necessary the root node, so search for the lowest shared parent node
		// and start building providing the tree model from this node.

		for (DefaultMutableTreeNode node : foundNodes){

			final TreeNode[] pathRoot2foundNode = node.getPath(); // found nodes always have the 'workflows' node as ancestor
			assert pathRoot2foundNode.length > 1;

			final JoinInfo joinInfo = getJoinNode(pathRoot2foundNode, root, 1); // index = 1, dont use the 'workflows' node itself
			// depth is the path index of the first node not yet present in the search tree and
			// parentNode its deepest matching copy. For example with root>W>A>ts then root>W>B>ts,
			// the second path gives depth 2 under the copy of W, so B and its series are added
			// there and W appears once.
			int pathIndex = joinInfo.depth;
			DefaultMutableTreeNode parentNode = joinInfo.parentNode;

			int length = pathRoot2foundNode.length; // do NOT omit the object, we may want to show the timeseries set later on.
			for (int i = pathIndex; i < length; i++){
				DefaultMutableTreeNode iNode = (DefaultMutableTreeNode) pathRoot2foundNode[i];
				// Copies share the original user objects, which lets getJoinNode match them by
				// equals for later paths.
				DefaultMutableTreeNode node2 = new SmallMutableTreeNode(iNode.getUserObject(), true);
				parentNode.add(node2);
				parentNode = node2;
			}
		}

		final DefaultTreeModel searchTreeModel = new DefaultTreeModel(root);

		return new WorkflowNavigatorSearchResult(objectsToSearch, searchTreeModel);
	}

	/**
	 * Recursively follows path[index] down the search tree while a child with an equal user object
	 * exists, and returns the first index and parent that have no match.
	 */
	private JoinInfo getJoinNode(TreeNode[] path, DefaultMutableTreeNode parentNode, int index){
		JoinInfo res = new JoinInfo(index,parentNode);
		final Object obj = ((DefaultMutableTreeNode)path[index]).getUserObject();
		final int num = parentNode.getChildCount();
		for (int i = 0; i < num; i++){
			final DefaultMutableTreeNode iNode = (DefaultMutableTreeNode)parentNode.getChildAt(i);
			if (((iNode).getUserObject()).equals(obj)){
				index++;
				res = getJoinNode(path, iNode,index);
				break;
			}
		}
		return res;
	}

	/**
	 * Multimap from a config file to every node built from it; one file, such as a shared id map,
	 * can list many nodes.
	 */
	private void addToCachedConfigFiles(ConfigFile configFile, TreeNode node) {

		if (configFile == null) return;

		if (cachedConfigFiles.containsKey(configFile)) {
			cachedConfigFiles.get(configFile).add(node);
		}
		else {
			ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();
			nodeList.add(node);
			cachedConfigFiles.put(configFile, nodeList);
		}
	}

	/**
	 * Marks every node built from the file invalid, along with its ancestors below the root and
	 * all its descendants.
	 */
	private void invalidateAssociatedTreeNodes(ConfigFile configFile) {

		if (!cachedConfigFiles.containsKey(configFile))	return;

		final ArrayList<TreeNode> nodeList = cachedConfigFiles.get(configFile);
		int nodeListSize = nodeList.size();
		for (int i = 0; i < nodeListSize; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeList.get(i);
			setNodeIcon(node,false,true);
			invalidateChildNodes(node);
		}
	}

	/**
	 * Flags the descendants of every node built from the file as needing reload, then the node and
	 * those ancestors whose children are all valid.
	 */
	private void setReloadRequiredForAssociatedTreeNodes(ConfigFile configFile) {

		if (!cachedConfigFiles.containsKey(configFile))	return;

		final ArrayList<TreeNode> nodeList = cachedConfigFiles.get(configFile);
		int nodeListSize = nodeList.size();
		for (int i = 0; i < nodeListSize; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeList.get(i);
			setReloadRequiredChildNodes(node);
			setReloadRequired(node);
		}
	}

	private void invalidateChildNodes(DefaultMutableTreeNode parentNode) {

		final int childCount = parentNode.getChildCount();
		for (int i = 0; i < childCount; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)parentNode.getChildAt(i);
			WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) childNode.getUserObject();
			userObject.setIsValid(false);
			invalidateChildNodes(childNode);
		}
	}

	private void setReloadRequiredChildNodes(DefaultMutableTreeNode parentNode) {

		final int childCount = parentNode.getChildCount();
		for (int i = 0; i < childCount; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)parentNode.getChildAt(i);
			WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) childNode.getUserObject();
			userObject.setReloadRequired();
			setReloadRequiredChildNodes(childNode);
		}
	}
	/**
	 * Walks from the node up to, but not including, the root and flags each node whose direct
	 * children are all valid, the node itself included. For a path root, W, A, P, r is 3 and the
	 * loop visits P, A and W.
	 */
	private void setReloadRequired(DefaultMutableTreeNode node) {

		final TreeNode[] nodePath = node.getPath();
		if (nodePath.length < 2 ) return;
		final int r = nodePath.length - 1;
		final int k=0; // leave first element out, since that is the root , which does not have a parent.
		for (int j = r; j > k; j--) {
			DefaultMutableTreeNode jNode =  (DefaultMutableTreeNode)nodePath[j];
			if (allChildrenValid(jNode)){
				WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) jNode.getUserObject();
				userObject.setReloadRequired();
			}
		}
	}

	/**
	 Renews the workflow navigator tree.
	 Reloads the outdated config files and keeps the others in the cache.
	*/
	private void actualizeTree( HashMap<ConfigFile, ArrayList<TreeNode>> before){

		// Unchanged files keep their node lists in the new cache; outdated ones go to
		// reloadConfigFile, whose rebuilding adds entries for the nodes it recreates.
		final Set<ConfigFile> configFileSet = before.keySet();
		for (ConfigFile configFile : configFileSet) {
			final ArrayList<TreeNode> nodeList = before.get(configFile);
			if (configFile.isOutdated())
				reloadConfigFile(configFile,nodeList);
			else
				cachedConfigFiles.put(configFile,nodeList);
		}
	}

	/**
	 *   Reload only module plugin activities
	 */
	private void reloadConfigFile(ConfigFile configFile, ArrayList<TreeNode> arrayList ){

		// For each cached node whose wrapped object is a WorkflowPluginActivity, checks that its
		// module instance still exists in the new config, logging and skipping it otherwise, then
		// removes the node with its subtree and builds it again under the same parent;
		// reload(parent) tells the tree the parent's structure changed.
		final DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();

		int nodeListSize = arrayList.size();
		for (int i = 0; i < nodeListSize; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) arrayList.get(i);
			Object object = ((WorkflowNavigatorTreeNode)node.getUserObject()).getObject();
			if (object instanceof WorkflowPluginActivity ){
				final WorkflowPluginActivity pluginActivity = (WorkflowPluginActivity)object;
				final String id = pluginActivity.getModuleInstanceDescriptor().getId();
				if (moduleInstanceDescriptors.get(id) == null){
					log.error("Program error, contact developer : ModuleInstanceDescriptor " + id + " does not exist in the actualized configuration ! ");
					continue;
				}
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
				node.removeAllChildren();
				node.removeFromParent();
				addWorkflowPluginActivitiesToNode(parent,pluginActivity);
				treeModel.reload(parent);
			}
		}
	}

	private void validateXml(ConfigFile configFile) throws Exception {
		// Text that cannot be read counts as a missing file; otherwise the text is validated
		// against schemas from CastorUtils.SCHEMA_FACTORY and any failure propagates as an
		// exception.
		final String xml = getFileText(configFile);
		if (xml == null)
			throw new Exception(configFile.getName() + " does not exist (anymore)");
		XmlUtils.validate(configFile.getShortUrl(), xml, CastorUtils.SCHEMA_FACTORY);
	}

	private String getFileText(ConfigFile configFile) {
		try {
			// Returns null instead of throwing when the data store cannot read the file; the error
			// is logged.
			return configFile.getText();
		}catch (DataStoreException e){
			log.error(e);
			return null;
		}
	}

	/*
	 * Data objects
	 */

	private class JoinInfo{

		/**
		 * Result of getJoinNode: the path index where copying starts and the search tree node
		 * under which the copies are added.
		 */
		private int depth = 0;
		private DefaultMutableTreeNode parentNode = null;

		JoinInfo(int depth,DefaultMutableTreeNode parentNode){
			this.depth = depth;
			this.parentNode = parentNode;
		}
	}

	/**
	 * Validity and messages for one config file. It starts valid; addMessage appends and
	 * setMessage replaces, and both ignore null.
	 */
	private class ObjectInfo{

		private boolean valid = true;
		private StringBuffer messages = new StringBuffer();

		ObjectInfo(){
		}

		void setValid(boolean b){
			valid = b;
		}

		void addMessage(String message){
			if (message != null)
				messages.append(message);
		}

		void setMessage(String message){
			if (message != null)
				messages = new StringBuffer(message);
		}
	}
}
