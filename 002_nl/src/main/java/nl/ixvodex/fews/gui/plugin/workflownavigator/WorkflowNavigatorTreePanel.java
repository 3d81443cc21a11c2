/*
 * Builds and maintains a Swing tree of the configured workflows. Workflows, parallel, sequence and
 * fallback groups, and plugin activities form the upper levels, and under each activity sit its id
 * maps, unit conversions, module processes, time series sets and output files. load pulls the
 * active configuration from the data store and region config, then rebuilds the model through a
 * recursive descent that starts in addWorkflowToNode. While it does so, cachedConfigFiles records
 * which nodes came from which config file. Invalid or unsupported flags are written onto node
 * objects and pushed up every ancestor below the root, so one broken leaf marks its whole branch.
 * A context menu, enabled from the current selection, turns selected nodes into time series sets,
 * locations, config files or messages and passes them to the WorkflowNavigatorContext, while
 * validation and highlighting act back on the cached nodes.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableSelection;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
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
import nl.ixvodex.fews.system.workflow.NonExecutableActivity;
import nl.ixvodex.fews.system.workflow.Parallel;
import nl.ixvodex.fews.system.workflow.Sequence;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IconTreeCellRenderer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.KeyPressedAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

import static nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType.FALLBACK;
import static nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType.ID_MAP;
import static nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType.INPUT_TIMESERIES;
import static nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType.OUTPUT_TIMESERIES;
import static nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType.PARALLEL;
import static nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType.SEQUENCE;
import static nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType.TIMESERIES;
import static nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType.UNKNOWN;
import static nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType.WORKFLOW;
import static nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator.MESSAGES;
import static nl.ixvodex.fews.system.data.runs.EnsembleSelection.NONE;
import static nl.ixvodex.fews.system.data.runs.EnsembleSelection.ONLY_MAIN;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.Type.SCALAR;

/**
 * Panel that owns the tree, its context menu and the per-load caches; all tree work runs through
 * the methods below on the Swing thread that delivers the events.
 */
public class WorkflowNavigatorTreePanel extends JPanel {
	private static final Logger log = Logger.getLogger( WorkflowNavigatorTreePanel.class );

	/**
	 * Outcome of the change check: anyConfigFileChanged yields no or completely, and load either
	 * returns early, rebuilds everything, or takes the actualizeTree branch for any other value.
	 */
	private enum Rebuild {
		no, partially, completely
	}

	/**
	 * Passed to ThreadUtils.checkInterrupted before each plugin activity is built and replaced by
	 * the value it returns, so the helper can keep its own timing across calls; it starts at the
	 * smallest long.
	 */
	private long checkInterruptedTime = Long.MIN_VALUE;
	/**
	 * Set by load before anything else is built and read by the menu, location and id map code, so
	 * those paths need a prior successful load to have a descriptor with a time zero.
	 */
	private TaskRunDescriptor taskRunDescriptor;
	private JScrollPane scrollPane = new JScrollPane();
	private JPopupMenuPlus treeContextMenu = new JPopupMenuPlus();
	/**
	 * Both fonts come from the tree after initTree; the italic one marks time series sets whose
	 * series type is temporary.
	 */
	private final Font defaultTreeNodeFont, italicTreeNodeFont;

	/**
	 * References kept to the menu items whose enabled state or text changes with the selection;
	 * they are looked up through treeContextMenu.get before each change.
	 */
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

	/**
	 * Receiver of every user action; the constructor rejects null so actions never need to check
	 * it.
	 */
	private final WorkflowNavigatorContext context;
	/**
	 * When false the grid menu item stays disabled even if grid time series sets are selected.
	 */
	private final boolean gridDisplayAvailable;

	/**
	 * Raised for the whole of load and checked by the selection listener and most actions, so
	 * events fired while the model is swapped are ignored; the finally block in load always lowers
	 * it.
	 */
	private boolean disableEvents = false;
	/**
	 * When true a complete rebuild expands every workflow node afterwards.
	 */
	private boolean expandWorkflows = false;
	private boolean logLoadingMessages = true;
	/**
	 * Recomputed on each load from the region config; when true the rating curve menu item is
	 * disabled even with time series selected.
	 */
	private boolean deprecatedRatingCurves = false;
	/**
	 * The fields from here to workflowList are replaced on every load and describe the
	 * configuration the current tree was built from.
	 */
	private RegionConfig regionConfig = null;
	private ConfigFileParserFactory navigatorObjectConfigFactory = null;
	private RegionModuleInstanceDescriptors moduleInstanceDescriptors = null;
	private ActiveConfigFiles activeConfigFiles = null;
	private ConfigFileSelection<WorkflowDescriptor> workflowConfigFiles = null;
	private List<Workflow> workflowList = null;
	/**
	 * Maps each config file to every tree node built from it; one file can back several nodes,
	 * e.g. an id map used by two activities. Validation, reload marking and the outdated check in
	 * anyConfigFileChanged all read it.
	 */
	private HashMap<ConfigFile, ArrayList<TreeNode>> cachedConfigFiles = new HashMap<ConfigFile, ArrayList<TreeNode>>();
	/**
	 * Memo of id map validation results, created empty at the start of each load, so each id map
	 * file is validated once per load however many activities refer to it.
	 */
	private HashMap<ConfigFile, ObjectInfo> cachedIdMapConfigFiles = new HashMap<ConfigFile, ObjectInfo>();

	/**
	 * Tree whose tooltips come from the WorkflowNavigatorTreeNode behind the hovered row and can
	 * span several lines.
	 */
	private JTree tree = new JTree() {

		@Override
		public JToolTip createToolTip() {
			return new MultiLineToolTip();
		}

		// Swing asks for tooltip text per mouse position; returning null shows no tooltip when the
		// pointer is outside every row.
		@Override
		public String getToolTipText( MouseEvent event ) {
			// getRowForLocation gives -1 when the point is not on any row, e.g. in the empty space
			// below the last node.
			if ( getRowForLocation( event.getX(), event.getY() ) == -1 ) return null;
			TreePath curPath = getPathForLocation( event.getX(), event.getY() );
			if ( curPath == null ) return null;
			// Every node in this tree wraps a WorkflowNavigatorTreeNode, so these casts hold for
			// any row the mouse can hit.
			DefaultMutableTreeNode currentNode = ( DefaultMutableTreeNode ) curPath.getLastPathComponent();
			WorkflowNavigatorTreeNode userObject = ( WorkflowNavigatorTreeNode ) currentNode.getUserObject();
			return userObject.getToolTipText();
		}
	};

	/**
	 * Order matters here: the menu is built first, initTree then sets up the tree, and only after
	 * that are the fonts read from the tree, because createRootNode needs defaultTreeNodeFont for
	 * the placeholder root.
	 */
	public WorkflowNavigatorTreePanel( WorkflowNavigatorContext context, boolean gridDisplayAvailable ) {
		// Fails fast so no action handler has to guard against a missing context.
		if ( context == null ) throw new IllegalArgumentException( "context== null" );
		this.context = context;
		this.gridDisplayAvailable = gridDisplayAvailable;

		setLayout( new BorderLayout() );

		initTreeContextMenu();
		initTree();
		defaultTreeNodeFont = tree.getFont();
		italicTreeNodeFont = defaultTreeNodeFont.deriveFont( Font.ITALIC );

		// Placeholder model with an empty root and no config file until the first load replaces
		// it.
		DefaultTreeModel model = new DefaultTreeModel( createRootNode( null, null ) );
		tree.setModel( model );
		scrollPane.getViewport().add( tree );
		add( scrollPane, BorderLayout.CENTER );

		// Escape hides the info display and clears highlights; WHEN_IN_FOCUSED_WINDOW makes it
		// work while any component of the window has focus, not only the tree.
		tree.registerKeyboardAction( event -> resetInfo(), KeyStroke.getKeyStroke(
				KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );

		// Ctrl+Up and Ctrl+Down navigation is handled in keyPressedListener.
		tree.addKeyListener( new KeyPressedAdapter( event -> keyPressedListener( ( KeyEvent ) event ) ) );

		// Focus given to the panel is passed on to the tree so keyboard navigation works at once.
		addFocusListener( new FocusGainedAdapter( event -> tree.requestFocus() ) );
	}

	/**
	 * Moves the selection to the next or previous node that WorkflowNavigatorUtils reports as
	 * bold, expanding and scrolling to it.
	 */
	private void keyPressedListener( KeyEvent event ) {
		// Exact comparison with CTRL_DOWN_MASK: Ctrl alone passes, Ctrl+Shift or Ctrl with a held
		// mouse button does not.
		if ( event.getModifiersEx() != InputEvent.CTRL_DOWN_MASK ) return;
		if ( event.getKeyCode() != KeyEvent.VK_DOWN && event.getKeyCode() != KeyEvent.VK_UP ) return;
		// Consumed so the tree's own Ctrl+arrow handling does not also move the lead selection.
		event.consume();

		// selectedPaths is null when nothing is selected; paths lists the tree paths in row order
		// and is searched from the anchor below.
		final TreePath[] selectedPaths = tree.getSelectionPaths();
		final TreePath[] paths = JTreeUtils.getPaths( tree, false );
		final TreeNode nextOrPreviousBold;
		if ( event.getKeyCode() == KeyEvent.VK_DOWN ) {
			// Downward search starts after the first selected path, or from row 0 when there is no
			// selection.
			nextOrPreviousBold = WorkflowNavigatorUtils.findNextBold( paths,
					selectedPaths == null ? tree.getPathForRow( 0 ) : selectedPaths[ 0 ] );
		}
		else {
			// Upward search starts before the last selected path, or from the last path when there
			// is no selection.
			nextOrPreviousBold = WorkflowNavigatorUtils.findPreviousBold( paths,
					selectedPaths == null ? paths[ paths.length - 1 ] : selectedPaths[ selectedPaths.length - 1 ] );
		}
		// No bold node further in that direction: the selection stays as it is.
		if ( nextOrPreviousBold == null ) return;

		// Expand, select and scroll in this order so the target row exists and is visible before
		// it is scrolled to.
		final TreePath path = JTreeUtils.getPath( nextOrPreviousBold );
		tree.expandPath( path );
		tree.setSelectionPath( path );
		tree.scrollPathToVisible( path );

	}

	/**
	 * Root node labelled workflows; it carries the workflow descriptors config file so opening the
	 * root opens that file.
	 */
	private DefaultMutableTreeNode createRootNode( ConfigFile workflowDescriptors, String hint ) {
		WorkflowNavigatorTreeNode root = new WorkflowNavigatorTreeNode( "workflows",
				"workflows", NavigatorObjectType.WORKFLOWS, workflowDescriptors, defaultTreeNodeFont );
		// The hint passed to load is shown as the root's type name; null leaves it unset.
		root.setTypeName( hint );
		return new DefaultMutableTreeNode( root );
	}

	/**
	 * One-time tree setup called from the constructor; the selection listener added last drives
	 * menu enabling.
	 */
	private void initTree() {
		// The icon renderer wraps the tree's default renderer rather than replacing it.
		tree.setCellRenderer( new IconTreeCellRenderer( tree.getCellRenderer() ) );
		// Typing while the tree has focus starts an incremental search over node labels.
		tree.addKeyListener( new IncrementalSearchKeyListener( new TreeFindAction( true ) ) );
		tree.setToggleClickCount( 10 );
		// Registers the tree with DataTipManager, which shows cell contents that are wider than
		// the view.
		DataTipManager.get().register( tree );
		JTreeUtils.initRowHeight( tree );
		tree.setShowsRootHandles( true );
		tree.setToggleClickCount( 0 ); // disables expand/collapse by double clicking
		tree.expandRow( 0 );
		tree.setToolTipText( "" ); // shows tool tip for tree cell
		// Fires on every selection change and recomputes which context menu items are enabled.
		tree.addTreeSelectionListener( this::treeSelectionAction );
	}

	/**
	 * Enabling rule: time series items depend on what kind of sets lie under the selected nodes,
	 * and the single-node items are disabled for multi-selection.
	 */
	private void treeSelectionAction( TreeSelectionEvent event ) {
		assert event != null;
		// Skipped while load swaps the model, since the selection then points into a tree that is
		// being replaced.
		if ( disableEvents ) return;
		TimeSeriesSets selectedTimeSeriesSets = getSelectedTimeSeriesSets();
		// Nothing with time series is selected: every time series related item is disabled and the
		// label returns to its base text.
		if ( selectedTimeSeriesSets == null || selectedTimeSeriesSets.isEmpty() ) {
			treeContextMenu.get( showTimeSeriesMenuItem ).setEnabled( false );
			treeContextMenu.get( showFilteredTimeSeriesMenuItem ).setEnabled( false );
			treeContextMenu.get( addTimeSeriesToTSDMenuItem ).setEnabled( false );
			treeContextMenu.get( showGridsMenuItem ).setEnabled( false );
			treeContextMenu.get( showLongitudinalProfilesMenuItem ).setEnabled( false );
			treeContextMenu.get( showScalarMapMenuItem ).setEnabled( false );
			treeContextMenu.get( showTimeSeriesMenuItem ).setText(MESSAGES.getString( "WFN.Contextmenu.Timeseries" ) );
			treeContextMenu.get( showRatingCurvesMenuItem ).setEnabled( false );
		}
		else {
			// Only scalar series can go to the plain time series views, so their enabling uses
			// this subset; grid, longitudinal profile and scalar map each use their own subset.
			final TimeSeriesSets scalarTimeSeriesSets = selectedTimeSeriesSets.remain( SCALAR );
			treeContextMenu.get( showTimeSeriesMenuItem ).setEnabled( !scalarTimeSeriesSets.isEmpty() );
			treeContextMenu.get( showFilteredTimeSeriesMenuItem ).setEnabled( !scalarTimeSeriesSets.isEmpty() );
			treeContextMenu.get( addTimeSeriesToTSDMenuItem ).setEnabled( !scalarTimeSeriesSets.isEmpty() );
			// Grids need both a grid display in this context and at least one grid set in the
			// selection.
			treeContextMenu.get( showGridsMenuItem ).setEnabled( gridDisplayAvailable && !selectedTimeSeriesSets.createSubSets( TimeSeriesValueType.GRID ).isEmpty() );
			treeContextMenu.get( showLongitudinalProfilesMenuItem ).setEnabled( !selectedTimeSeriesSets.createSubSets( TimeSeriesValueType.LONGITUDINAL_PROFILE ).isEmpty() );
			treeContextMenu.get( showScalarMapMenuItem ).setEnabled( !selectedTimeSeriesSets.remain( TimeSeriesArray.Type.SCALAR_MAP ).isEmpty() );
			// Rating curves do not depend on the kind of set; any selected time series set enables
			// them unless deprecated rating curves are configured.
			treeContextMenu.get( showRatingCurvesMenuItem ).setEnabled( !deprecatedRatingCurves );
			// Appends a count of scalar locations and parameters to the menu label, e.g. base text
			// plus "  (3 locations, 2 parameters)".
			treeContextMenu.get( showTimeSeriesMenuItem ).setText( MESSAGES.getString( "WFN.Contextmenu.Timeseries" ) +
					getNumberOfLocationsAndParametersInfo( scalarTimeSeriesSets, taskRunDescriptor ) );
		}
		// A multi-selection disables the custom viewer, messages, find and validate items, which
		// all act on one node; a single selection enables them again.
		if ( tree.getSelectionCount() > 1 ) {
			enableAllTreeContextMenuOptions( false );
		}
		else {
			enableAllTreeContextMenuOptions( true );
		}
	}

	/**
	 * Builds the label suffix; locations are resolved at the task run's time zero, so a location
	 * set that depends on time can give a different count for another run.
	 */
	private static String getNumberOfLocationsAndParametersInfo( TimeSeriesSets selectedTimeSeriesSets, TaskRunDescriptor taskRunDescriptor ) {
		final int numberOfLocations = selectedTimeSeriesSets.getLocations( taskRunDescriptor.getTime0() ).size();
		final int numberOfParameters = selectedTimeSeriesSets.getParameters().size();
		// With no parameters the suffix is empty, so the label shows only its base text.
		if ( numberOfParameters < 1 ) return "";
		return "  (" + numberOfLocations + " locations, " + numberOfParameters + " parameters)";
	}

	/**
	 * Returns completely as soon as any cached config file reports itself outdated, otherwise no;
	 * with an empty cache (before the first load) it returns no.
	 */
	public Rebuild anyConfigFileChanged() {
		Rebuild result = Rebuild.no;
		for ( ConfigFile configFile : cachedConfigFiles.keySet() ) {
			// One outdated file is enough, so the remaining files are not checked.
			if ( configFile.isOutdated() ) return Rebuild.completely;
		}
		return result;
	}

	public void setExpandWorkflows( boolean expandWorkflows ) {
		this.expandWorkflows = expandWorkflows;
	}

	public void setLogLoadingMessages( boolean logLoadingMessages ) {
		this.logLoadingMessages = logLoadingMessages;
	}

	/**
	 * Entry point for (re)building the tree. With overrideAnyChangedConfigFile false it returns
	 * without change unless a cached config file is outdated; otherwise it refreshes configuration
	 * state and rebuilds or updates the tree.
	 */
	public void load( boolean overrideAnyChangedConfigFile,
			List<Workflow> workflowList, DataStore dataStore, RegionConfig regionConfig,
			TaskRunDescriptor taskRunDescriptor, String hint ) {
		// Null or NONE descriptors are rejected before any state changes, so a failed call leaves
		// the previous tree and fields untouched.
		if ( dataStore == null ) throw new IllegalArgumentException( "regionConfig == null" );
		if ( taskRunDescriptor == null ) throw new IllegalArgumentException( "taskRunDescriptor == null" );
		if ( taskRunDescriptor == TaskRunDescriptor.NONE )
			throw new IllegalArgumentException( "taskRunDescriptor == TaskRunDescriptor.NONE" );
		// Stored before the early return below, so a skipped reload still updates the descriptor
		// used by the menu and location code.
		this.taskRunDescriptor = taskRunDescriptor;

		final Rebuild rebuild;
		// An explicit override always rebuilds completely without looking at the cache.
		if ( overrideAnyChangedConfigFile ) {
			rebuild = Rebuild.completely;
		}
		else
		{
			// Only outdated files trigger work; e.g. an unchanged configuration logs one line and
			// returns with the tree as it is.
			rebuild = anyConfigFileChanged();
			if ( rebuild == Rebuild.no ) {
				log.info( "No reloading of the Workflow Tree required." );
				return;
			}
		}

		// From here on selection events and actions are ignored until the finally block, even if
		// building throws.
		disableEvents = true;
		try {

		if ( logLoadingMessages ) {
			if ( rebuild == Rebuild.completely ) {
				log.info( "Loading  Workflow Tree ...." );
			}
			else {
				log.info( "Updating  Workflow Tree ...." );
			}
		}

		// All configuration state is refreshed before building, because the add methods read
		// regionConfig, activeConfigFiles, workflowConfigFiles and the factory.
		this.regionConfig = regionConfig;
		moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
		activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
		workflowConfigFiles = activeConfigFiles.getActiveWorkflowFiles();
		this.workflowList = workflowList;
		// The parser factory is bound to this data store and task run, so module config files are
		// parsed for the current run time.
		navigatorObjectConfigFactory = new ConfigFileParserFactory( dataStore, taskRunDescriptor );

		// id map cache is created for each load run
		cachedIdMapConfigFiles = new HashMap<ConfigFile, ObjectInfo>();

		// A complete rebuild starts with an empty node cache, and updateTree refills it while
		// building.
		if ( rebuild == Rebuild.completely ) {
			// Cleared before building so nodes of the previous model do not stay registered for
			// validation or reload.
			cachedConfigFiles = new HashMap<ConfigFile, ArrayList<TreeNode>>();
			updateTree( dataStore, taskRunDescriptor, hint );
			if ( expandWorkflows ) expandWorkflowNodes();
		}
		else
		{
			// The old cache is handed to actualizeTree, which copies entries for unchanged files
			// into the fresh cache and rebuilds nodes of outdated ones.
			HashMap<ConfigFile, ArrayList<TreeNode>> oldCachedConfigFiles = cachedConfigFiles;
			cachedConfigFiles = new HashMap<ConfigFile, ArrayList<TreeNode>>();
			actualizeTree( oldCachedConfigFiles );
		}
		// Computed after the tree is built and read by treeSelectionAction for the rating curve
		// item.
		deprecatedRatingCurves = regionConfig.getDeprecatedRatingCurves().size() > 0;
		if ( logLoadingMessages ) {
			if ( rebuild == Rebuild.completely ) {
				log.info( "Loading  Workflow Tree finished." );
			}
			else {
				log.info( "Updating  Workflow Tree finished" );
			}
		}
		} finally {
			// Always lowered, including when building throws, so the panel never stays deaf to
			// events.
			disableEvents = false;
		}
	}

	/**
	 * Expands every visible WORKFLOW row below the root. getRowCount is re-read on each pass, so
	 * workflows nested inside an expanded workflow become visible rows further down and are
	 * expanded in the same loop.
	 */
	private void expandWorkflowNodes() {
		// Starts at row 1 because row 0 is the root.
		for ( int row = 1; row < tree.getRowCount(); row++ ) {
			DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) tree.getPathForRow( row ).getLastPathComponent();
			WorkflowNavigatorTreeNode wfNode = ( WorkflowNavigatorTreeNode ) node.getUserObject();
			// A node without a user object is skipped rather than cast.
			if ( wfNode != null && wfNode.getType() == WORKFLOW ) tree.expandRow( row );
		}
	}

	/**
	 * Collapses WORKFLOW rows walking from the bottom up, so collapsing a row never shifts the
	 * indices of rows still to be visited; rows 0 and 1 are not visited.
	 */
	private void collapseTreeNodes() {
		// E.g. with 6 rows it checks rows 5, 4, 3 and 2.
		for ( int row = tree.getRowCount() - 1; row > 1; row-- ) {
			DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) tree.getPathForRow( row ).getLastPathComponent();
			WorkflowNavigatorTreeNode wfNode = ( WorkflowNavigatorTreeNode ) node.getUserObject();
			if ( wfNode != null && wfNode.getType() == WORKFLOW ) tree.collapseRow( row );
		}
	}

	/**
	 * Builds a fresh model from workflowList and installs it in one step; the previous model and
	 * its expansion state are discarded.
	 */
	private void updateTree( DataStore dataStore, TaskRunDescriptor taskRunDescriptor, String hint ) {
		// The root carries the active workflow descriptors file so it can be opened from the menu.
		DefaultMutableTreeNode rootNode = createRootNode( activeConfigFiles.getActiveRegionConfigFiles()
				.get( RegionConfigType.WORKFLOW_DESCRIPTORS ), hint );
		// Workflows are added in list order, which becomes the order of the root's children.
		int i = 0, n = workflowList.size();
		while ( i < n ) {
			Workflow item = workflowList.get( i++ );
			// A workflow without a descriptor in the region config is left out of the tree without
			// a log entry.
			WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get( item.getId() );
			if ( workflowDescriptor != null ) {
				// The navigator run time is set per workflow from its descriptor before its
				// subtree is built, so every module config parsed for that workflow sees that
				// workflow's run time.
				taskRunDescriptor.setWorkflowNavigatorRunTime( new TaskRunTime( dataStore.getConfig(),
						dataStore.getRuns().getModuleRunDescriptors().getCurrents(), taskRunDescriptor, workflowDescriptor ) );
				addWorkflowToNode( rootNode, item );
			}
		}
		// The model is installed only after the whole tree is built, so the view never shows a
		// half-built tree.
		DefaultTreeModel model = new DefaultTreeModel( rootNode );
		tree.setModel( model );
	}

	//*************************************************************
	// *************** Popup Menu *********************************
	//*************************************************************
	private void initTreeContextMenu() {
		// Clears any items first, so calling this again does not duplicate entries.
		treeContextMenu.removeAll();
		treeContextMenu.setTextPrefixedWithNumber( false );
		treeContextMenu.setInvoker( tree );
		// The menu opens on the tree's context click via JPopupMenuPlus; the strings passed with
		// each item are its key stroke text.
		treeContextMenu.registerAsContextMenu();
		// Items whose enabled state never changes are not kept in fields.
		treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.Open" ), "ctrl O",
				this::openConfigFileAction );

		// Enabled only for a single selection whose node type has a custom viewer; see
		// enableAllTreeContextMenuOptions.
		openConfigFileWithCustomViewerMenuItem = treeContextMenu.add(
				MESSAGES.getString( "WFN.Contextmenu.CustomOpen" ), "ctrl V",
				this::openConfigFileWithCustomViewerAction );

		treeContextMenu.add( "Open properties", "", this::openPropertiesAction );

		showMessagesMenuItem = treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.Messages" ),
				"ctrl M", this::showMessagesAction );

		treeContextMenu.addSeparator();

		// Its label gets the location and parameter count appended on each selection change.
		showTimeSeriesMenuItem = treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.Timeseries" ),
				"ctrl 6", this::showTimeseriesAction );

		showFilteredTimeSeriesMenuItem = treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.Filter" ),
				"ctrl 7", this::showFilteredTimeseriesAction );

		addTimeSeriesToTSDMenuItem = treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.AddToPlots" ),
				"ctrl shift 7", this::addTimeSeriesToTsdAction );

		treeContextMenu.addSeparator();

		showRatingCurvesMenuItem = treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.Rating" ),
				"ctrl 8", this::showRatingCurvesAction );

		showGridsMenuItem = treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.Grids" ),
				"ctrl 9", this::showGridsAction );

		showLongitudinalProfilesMenuItem = treeContextMenu.add(
				MESSAGES.getString( "WFN.Contextmenu.LongitudinalProfiles" ), "ctrl 10",
				this::showLongitudinalProfilesAction );

		showScalarMapMenuItem = treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.ScalarMap" ),
				"ctrl 11", this::showScalarMapAction );

		treeContextMenu.addSeparator();

		findUserObjectMenuItem = treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.Find" ),
				"F3", this::findUserObjectAction );
		treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.Highlight" ), "ctrl F3",
				this::highlightUserObjectAction );
		validateConfigFileMenuItem = treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.Validate" ),
				"F4", this::validateConfigFileAction );

		treeContextMenu.addSeparator();
		// The key stroke text for this item starts with a space.
		treeContextMenu.add( MESSAGES.getString( "WFN.Contextmenu.Options" ), " F11",
				this::showOptionsAction );
	}

	/**
	 * Applies the single-node rule: disabled items for multi-selection; enabling the custom viewer
	 * also requires hasCustomVieuwer.
	 */
	private void enableAllTreeContextMenuOptions( boolean enable ) {
		if ( enable ) {
			// Checks only the first selected node's type.
			treeContextMenu.get( openConfigFileWithCustomViewerMenuItem ).setEnabled( hasCustomVieuwer() );
		}
		else {
			treeContextMenu.get( openConfigFileWithCustomViewerMenuItem ).setEnabled( false );
		}

		// These three act on one node, so they follow the enable flag directly.
		treeContextMenu.get( showMessagesMenuItem ).setEnabled( enable );
		treeContextMenu.get( findUserObjectMenuItem ).setEnabled( enable );
		treeContextMenu.get( validateConfigFileMenuItem ).setEnabled( enable );
	}

	/**
	 * Returns the validation error a config file reports, or null when there is no file or no
	 * error.
	 */
	private String getValidationErrorOfModifiedConfigFile( ConfigFile modifiedConfigFile ) {
		if ( modifiedConfigFile == null ) return null;
		return modifiedConfigFile.getValidationError();
	}

	/**
	 * Adds one workflow node under node, then recurses into its activities; an invalid workflow
	 * still gets a node so the problem is visible, but a config file validation error stops the
	 * descent at that node.
	 */
	private void addWorkflowToNode( DefaultMutableTreeNode node, Workflow workflow ) {
		// Config files are looked up by workflow id among the active workflow files; null means
		// the id has no active file.
		ConfigFile configFile = workflowConfigFiles.get( workflow.getId() );
		boolean isValid = workflow.isValid();
		// A missing file makes the node invalid and is logged; the second branch only logs for a
		// workflow that has activities but reports itself invalid.
		if ( configFile == null ) {
			log.error( "Workflow " + workflow.getId() + ": cannot find config file !" );
			isValid = false;
		}
		else if ( !isValid && workflow.getActivities().size() > 0 ) {
			log.error( "Workflow " + workflow.getId() + ": not all configured activities are valid and/or one of "
					+ "the activity config files does not exist" );
		}

		String msg = null;
		// An empty workflow gets an explanatory message; it is shown only if the workflow is also
		// invalid.
		if ( workflow.getActivities().size() < 1 ) {
			msg = "The workflow config file " + workflow.getId() + " has no valid activities "
					+ "(activity config file does not exist)";
		}

		boolean configFileIsValid = true;
		// A validation error replaces any earlier message and blocks the child activities from
		// being added.
		String validationError = getValidationErrorOfModifiedConfigFile( configFile );

		if ( validationError != null ) {
			isValid = false;
			configFileIsValid = false;
			msg = validationError;
		}

		// add workflowId
		NavigatorWorkflow navigatorworkflow = new NavigatorWorkflow( workflow );
		// The node keeps the workflow's ensemble selection; getTimeSeriesSet later combines it
		// with the selection of each time series set below.
		WorkflowNavigatorTreeNode navigatorWorkflow = new WorkflowNavigatorTreeNode( navigatorworkflow,
				workflow.getId(), WORKFLOW, configFile, workflow.getEnsembleSelection(), defaultTreeNodeFont );
		// The ensemble selection becomes part of the node's label.
		navigatorWorkflow.setEnsembleSelectionVisibleInToString( true );
		DefaultMutableTreeNode currentNode = new DefaultMutableTreeNode( navigatorWorkflow, true );
		// The node is attached before setNodeIcon, because setNodeIcon walks the user object path
		// to the root and marks every ancestor; a detached node would mark only itself.
		node.add( currentNode );
		// Invalid workflows are flagged on the node and on all ancestors below the root, and the
		// message explains why.
		if ( !isValid ) {
			setNodeIcon( currentNode, false, true );
			navigatorWorkflow.addMessage( msg );
		}
		// Registered even when invalid, so validation and reload marking can reach this node
		// later; a null config file is ignored by addToCachedConfigFiles.
		addToCachedConfigFiles( configFile, currentNode );
		// With a broken config file its activities cannot be trusted, so the node stays without
		// children.
		if ( !configFileIsValid ) return;

		// add child activities
		for ( Activity activity : workflow.getActivities() ) {
			// Dispatches on activity kind; anything not matched by the earlier checks is cast to
			// WorkflowPluginActivity, and a different type would throw ClassCastException there.
			if ( activity instanceof Workflow )
				addWorkflowToNode( currentNode, ( Workflow ) activity );
			else if ( activity instanceof Parallel )
				addParallelActivitiesToNode( currentNode, ( Parallel ) activity );
			else if ( activity instanceof Sequence )
				addSequenceActivitiesToNode( currentNode, ( Sequence ) activity );
			else if ( activity instanceof ActivityWithFallback )
				addFallbackActivitiesToNode( currentNode, ( ActivityWithFallback ) activity );
			else if ( activity instanceof NonExecutableActivity ) {
				// Non-executable activities become invalid leaves with no config file, so they
				// cannot be opened or validated.
				DefaultMutableTreeNode invalidActivityNode = createLeafNode( activity
						.getId(), activity.getId(), NavigatorObjectType.INVALID_ACTIVITY, ConfigFile.NONE, null,
						EnsembleSelection.NONE, defaultTreeNodeFont );
				currentNode.add( invalidActivityNode );
				setNodeIcon( invalidActivityNode, false, true );
			}
			else {
				// The activity's first local module config properties are put into the run time's
				// thread-local info before building its subtree and reset to NONE after, so
				// parsing sees only this activity's properties.
				WorkflowPluginActivity wpActivity = ( WorkflowPluginActivity ) activity;
				//get first local properties for process iterator
				taskRunDescriptor.getRunTime().setThreadLocalInfo( wpActivity
						.getFirstLocalModuleConfigProperties(), ConfigFile.NONE, ( byte ) 0, FlagSourceColumn.NONE );
				addWorkflowPluginActivitiesToNode( currentNode, wpActivity );
				//reset thread local variable again
				taskRunDescriptor.getRunTime().setThreadLocalInfo( Properties.NONE, ConfigFile.NONE, ( byte ) 0, FlagSourceColumn.NONE );
			}
		}
	}

	/**
	 * add for parallel activities
	 *
	 * @param node     parent node
	 * @param parallel par activities
	 */
	private void addParallelActivitiesToNode( DefaultMutableTreeNode node, Parallel parallel ) {
		// add parallelId (no workflow id)
		WorkflowNavigatorTreeNode parallelWorkflow = new WorkflowNavigatorTreeNode( parallel,
				parallel.getId(), PARALLEL, null, defaultTreeNodeFont );
		// Group node for a parallel block; it has no config file and is not cached, so validating
		// it does nothing.
		DefaultMutableTreeNode currentNode = new DefaultMutableTreeNode( parallelWorkflow, true );
		node.add( currentNode );

		// add child activities
		for ( Activity activity : parallel.getActivities() ) {
			// Nested workflows, sequences and non-executable activities are handled explicitly;
			// every other activity is cast to WorkflowPluginActivity.
			if ( activity instanceof Workflow )
				addWorkflowToNode( currentNode, ( Workflow ) activity );
			else if ( activity instanceof Sequence )
				addSequenceActivitiesToNode( currentNode, ( Sequence ) activity );
			else if ( activity instanceof NonExecutableActivity ) {
				DefaultMutableTreeNode invalidActivityNode = createLeafNode( activity
						.getId(), activity.getId(), NavigatorObjectType.INVALID_ACTIVITY, ConfigFile.NONE, null,
						EnsembleSelection.NONE, defaultTreeNodeFont );
				currentNode.add( invalidActivityNode );
				setNodeIcon( invalidActivityNode, false, true );
			}
			else
				addWorkflowPluginActivitiesToNode( currentNode, ( WorkflowPluginActivity ) activity );
		}
	}

	/**
	 * add for sequence activities
	 *
	 * @param node     parent node
	 * @param sequence sequence activities
	 */
	private void addSequenceActivitiesToNode( DefaultMutableTreeNode node, Sequence sequence ) {
		// add sequenceId (no workflow id)
		WorkflowNavigatorTreeNode seqWorkflow = new WorkflowNavigatorTreeNode( sequence,
				sequence.getId(), SEQUENCE, null, defaultTreeNodeFont );
		// Group node for a sequence block; like the parallel node it has no config file and is not
		// cached.
		DefaultMutableTreeNode currentNode = new DefaultMutableTreeNode( seqWorkflow, true );
		node.add( currentNode );

		// add child activities
		for ( Activity activity : sequence.getActivities() ) {
			// Only nested workflows and non-executable activities get special handling; every
			// other activity is treated as a plugin activity.
			if ( activity instanceof Workflow )
				addWorkflowToNode( currentNode, ( Workflow ) activity );
			else if ( activity instanceof NonExecutableActivity ) {
				DefaultMutableTreeNode invalidActivityNode = createLeafNode( activity
						.getId(), activity.getId(), NavigatorObjectType.INVALID_ACTIVITY, ConfigFile.NONE, null,
						EnsembleSelection.NONE, defaultTreeNodeFont );
				currentNode.add( invalidActivityNode );
				setNodeIcon( invalidActivityNode, false, true );
			}
			else
				addWorkflowPluginActivitiesToNode( currentNode, ( WorkflowPluginActivity ) activity );
		}
	}

	/**
	 * add for FalbackActivity activities
	 *
	 * @param node            parent node
	 * @param fallbackWrapper FalbackActivity activities
	 */
	private void addFallbackActivitiesToNode( DefaultMutableTreeNode node, ActivityWithFallback fallbackWrapper ) {
		// add fallback id (no workflow id)
		WorkflowNavigatorTreeNode fallbackWorkflow = new WorkflowNavigatorTreeNode( fallbackWrapper,
				fallbackWrapper.getId(), FALLBACK, null, defaultTreeNodeFont );
		// Group node for an activity with a fallback; its two children appear in execution order.
		DefaultMutableTreeNode currentNode = new DefaultMutableTreeNode( fallbackWorkflow, true );
		node.add( currentNode );

		// add child activity: can be either WorkflowPluginActivity or Workflow
		addActivity( currentNode, fallbackWrapper.getPrimaryActivity() );
		// Added after the primary activity, so it shows as the second child.
		addActivity( currentNode, fallbackWrapper.getFallbackActivity() );
	}

	/**
	 * add a WorkflowPluginActivity or Workflow to Tree node
	 *
	 * @param node     parent node
	 * @param activity an WorkflowPluginActivity or Workflow
	 */
	private void addActivity( DefaultMutableTreeNode node, Activity activity ) {
		// Workflows recurse through addWorkflowToNode; every other activity is cast to
		// WorkflowPluginActivity.
		if ( activity instanceof Workflow ) {
			addWorkflowToNode( node, ( Workflow ) activity );
		}
		else {
			addWorkflowPluginActivitiesToNode( node, ( WorkflowPluginActivity ) activity );
		}
	}

	/**
	 * add WorkflowPluginActivity:
	 * - add id maps, unit conversions, module processes and time series sets
	 *
	 * @param node     parent node
	 * @param activity WorkflowPluginActivity
	 */
	private void addWorkflowPluginActivitiesToNode( DefaultMutableTreeNode node, WorkflowPluginActivity activity ) {
		// Lets a long load be interrupted between activities; the returned time is kept for the
		// next call.
		checkInterruptedTime = ThreadUtils.checkInterrupted( checkInterruptedTime );

		// An activity starts out invalid and becomes valid only if its object config is found and
		// reports itself valid.
		boolean activityIsValid = false;            // by default
		boolean activityIsImplemented = true;       // by default
		String message = "";                        // by default

		// get Navigator module instance descriptor and activity
		ModuleInstanceDescriptor moduleInstanceDescriptor = activity.getModuleInstanceDescriptor();
		ConfigFile configFile = activity.getModuleConfigFile();

		// Simple class name, e.g. "a.b.SomeActivity" gives "SomeActivity", shown as type name for
		// activities whose type is UNKNOWN.
		String className = TextUtils.rightFrom( activity.getClass().getName(), '.' );
		NavigatorObjectType navigatorType = UNKNOWN;
		NavigatorObjectConfig navigatorObjectConfig = null;

		// Logging from here until getLoggingFromStringBuffer is captured and becomes the node's
		// message, so parse problems show up on this node.
		WorkflowNavigator.startLoggingToStringBuffer();

		// set local properties to navigator for module config file parsing
		taskRunDescriptor.getRunTime().setThreadLocalInfo( activity.getFirstLocalModuleConfigProperties(),
				ConfigFile.NONE, ( byte ) 0, FlagSourceColumn.NONE );

		// get correct object configuration
		navigatorObjectConfig = navigatorObjectConfigFactory.getObjectConfig( moduleInstanceDescriptor,
				configFile, activity.getPluginClass() );

		// A null config leaves the type UNKNOWN and the activity invalid but still counted as
		// implemented.
		if ( navigatorObjectConfig != null ) {
			activityIsValid = navigatorObjectConfig.isValid();
			navigatorType = navigatorObjectConfig.getType();
			configFile = navigatorObjectConfig.getConfigFile();

			// UNKNOWN from the factory means the activity type is not supported in the navigator.
			if ( navigatorType == UNKNOWN ) {
				activityIsImplemented = false;
			}
		}

		// get ensemble selection
		EnsembleSelection ensembleSelection = activity.getEnsembleSelection();

		// add activity
		NavigatorWorkflowPluginActivity navigatorActivity = new NavigatorWorkflowPluginActivity( activity );
		// Falls back to the plugin class's simple name when the activity has no id.
		String id = ( activity.getId() != null ) ? activity.getId() : activity.getPluginClass().getSimpleName();
		WorkflowNavigatorTreeNode navigatorWorkflow = new WorkflowNavigatorTreeNode( navigatorActivity,
				id, navigatorType, configFile, ensembleSelection, defaultTreeNodeFont );
		navigatorWorkflow.setEnsembleSelectionVisibleInToString( true );
		// Unknown activities show their class name so the user can see what was not recognised.
		if ( navigatorType == UNKNOWN ) navigatorWorkflow.setTypeName( className );
		// Attaches whatever was logged while the object config was built.
		navigatorWorkflow.addMessage( WorkflowNavigator.getLoggingFromStringBuffer() );

		// check if modified xml file has a vaiidation error
		boolean isXMLValid = true;
		String validationError = getValidationErrorOfModifiedConfigFile( configFile );
		// A validation error of the module config file replaces the captured log as the message
		// and makes the activity invalid.
		if ( validationError != null ) {
			isXMLValid = false;
			activityIsValid = false;
			navigatorWorkflow.setMessage( validationError );
		}

		// Attached before setNodeIcon so the flag propagates to the ancestors.
		DefaultMutableTreeNode currentNode = new DefaultMutableTreeNode( navigatorWorkflow, true );
		node.add( currentNode );

		// Unsupported activities are marked not supported instead of invalid; e.g. an UNKNOWN type
		// sets isSupported false on the node and its ancestors.
		if ( !activityIsImplemented ) {
			this.setNodeIcon( currentNode, false, false );
		}
		else {
			if ( !activityIsValid ) this.setNodeIcon( currentNode, false, true );
		}

		// Without a config, or for an unsupported type, the node stays a leaf and is not
		// registered in the cache.
		if ( navigatorObjectConfig == null || !activityIsImplemented ) { return; }

		// Registered so validation and reload can find this activity node through its config file.
		addToCachedConfigFiles( configFile, currentNode );
		// With an XML validation error the parsed contents are not shown, only the activity node.
		if ( !isXMLValid ) { return; }

		// *********************************************
		// add id maps

		addIdMapsToNode( currentNode, navigatorObjectConfig, ensembleSelection );

		// *********************************************
		// add unit conversion

		addUnitConversionsToNode( currentNode, navigatorObjectConfig, ensembleSelection );

		// *********************************************
		// add module process config

		addModuleProcessToNode( currentNode, navigatorObjectConfig, ensembleSelection, activity.getLoopLocationSet() );

		// *********************************************
		// add time series config

		addTimeSeriesSetsToNode( currentNode, navigatorObjectConfig, ensembleSelection );

		// reset local properties for navigator
		taskRunDescriptor.getRunTime().setThreadLocalInfo( Properties.NONE, ConfigFile.NONE, ( byte ) 0, FlagSourceColumn.NONE );
	}

	/**
	 * Adds unit conversions to node
	 *
	 * @param node             parent node of unit conversions
	 * @param selection        used to override timeseries ensemble selection
	 * @param objectConfig NavigatorObjectConfig
	 */
	private void addUnitConversionsToNode( DefaultMutableTreeNode node,
			NavigatorObjectConfig objectConfig, EnsembleSelection selection ) {
		// Import unit conversions come first and export ones are appended to that list, so an id
		// used for both shows up twice.
		ArrayList<String> configFileList = objectConfig.getImportUnitConversions();
		// Export ids go after the import ids, so the node order follows the list order.
		configFileList.addAll( objectConfig.getExportUnitConversions() );
		addUnitConversionsToNode( node, configFileList, selection );
	}

	/**
	 * Adds unit conversions to Navigator Tree.
	 *
	 * @param node                to add unit conversions to
	 * @param unitConversionNames list of unit conversion config files names
	 * @param selection           used to override timeseries ensemble selection
	 */
	private void addUnitConversionsToNode( DefaultMutableTreeNode node,
			ArrayList<String> unitConversionNames, EnsembleSelection selection ) {
		// Each id becomes one leaf; the log captured while resolving it becomes the leaf's
		// message.
		Iterator<String> iterator = unitConversionNames.iterator();
		String unitConversionId;
		while ( iterator.hasNext() ) {
			unitConversionId = iterator.next();
			boolean activityIsValid = false;

			WorkflowNavigator.startLoggingToStringBuffer();
			ConfigFile configFile = activeConfigFiles.getActiveUnitConversionsFiles().get( unitConversionId );
			// A missing active file leaves the leaf invalid with a null config file, which
			// addToCachedConfigFiles then ignores.
			if ( configFile != null ) activityIsValid = true;
			if ( configFile == null ) log.error( "cannot find unit conversion config file for " + unitConversionId );

			// Whatever was logged since startLoggingToStringBuffer for this id becomes the leaf's
			// message.
			String message = WorkflowNavigator.getLoggingFromStringBuffer();
			// The id doubles as label and user object, so highlighting and find match unit
			// conversions by id string.
			DefaultMutableTreeNode unitConversionNode = createLeafNode( unitConversionId,
					unitConversionId, NavigatorObjectType.UNIT_CONVERSION, configFile, message, selection,
					defaultTreeNodeFont );
			node.add( unitConversionNode );
			if ( !activityIsValid ) this.setNodeIcon( unitConversionNode, false, true );
			// A null configFile here is a no-op, so unresolved conversions are not cached.
			addToCachedConfigFiles( configFile, unitConversionNode );
		}
	}

	/**
	 * Adds id maps to node.
	 *
	 * @param node             parent node of id maps
	 * @param objectConfig NavigatorObjectConfig
	 * @param selection        used to override timeseries ensemble selection
	 */
	private void addIdMapsToNode( DefaultMutableTreeNode node, NavigatorObjectConfig objectConfig,
			EnsembleSelection selection ) {
		// Import id maps first, then export id maps appended, giving one leaf per entry in that
		// order.
		ArrayList<String> configFileList = objectConfig.getImportIdMaps();
		configFileList.addAll( objectConfig.getExportIdMaps() );
		addIdMapsToNode( node, configFileList, selection );
	}

	/**
	 * Adds id maps to Navigator Tree.
	 *
	 * @param node         to add ID maps to
	 * @param idMapIdsList id maps IDs to add
	 * @param selection    used to override timeseries ensemble selection
	 */
	private void addIdMapsToNode( DefaultMutableTreeNode node,
			ArrayList<String> idMapIdsList, EnsembleSelection selection ) {
		// Each id map id becomes one leaf, validated through the per-load memo in getIdMapInfo.
		for ( String idMapId : idMapIdsList ) {
			boolean activityIsValid = false;
			WorkflowNavigator.startLoggingToStringBuffer();
			ObjectInfo idMapConfig = null;

			// The id map file is resolved among the active id map files; null means none is active
			// for that id.
			ConfigFile configFile = activeConfigFiles.getActiveIdMapFiles().get( idMapId );
			if ( configFile == null ) {
				log.error( "cannot find id map config file for " + idMapId );
			}
			else {
				// The first reference validates the file and later references in the same load
				// reuse the result.
				idMapConfig = getIdMapInfo( configFile );
				if ( idMapConfig.valid ) activityIsValid = true;
			}

			// Messages logged while resolving are combined with the stored validation messages for
			// the leaf.
			String message = WorkflowNavigator.getLoggingFromStringBuffer();
			// idMapConfig stays null when the file was not found, and then only the captured log
			// is used.
			if ( idMapConfig != null ) {
				idMapConfig.addMessage( message );
				message = idMapConfig.messages.toString();
			}
			// The id string is label and user object, so all leaves for the same id map compare
			// equal when searching.
			DefaultMutableTreeNode idMapNode = createLeafNode( idMapId, idMapId, NavigatorObjectType.ID_MAP,
					configFile, message, selection, defaultTreeNodeFont );
			node.add( idMapNode );
			if ( !activityIsValid ) this.setNodeIcon( idMapNode, false, true );
			addToCachedConfigFiles( configFile, idMapNode );
		}
	}

	/**
	 * Memoises validateIdMapConfigFile per config file for the current load; load replaces the
	 * map, so each load validates again.
	 */
	public ObjectInfo getIdMapInfo( ConfigFile configFile ) {
		if ( cachedIdMapConfigFiles.containsKey( configFile ) ) {
			return cachedIdMapConfigFiles.get( configFile );
		}
		else {
			ObjectInfo idMapConfig = validateIdMapConfigFile( configFile );
			cachedIdMapConfigFiles.put( configFile, idMapConfig );
			return idMapConfig;
		}
	}

	/**
	 * Extra validation beyond the schema check; returns null for every type but ID_MAP, which
	 * validateConfigFile treats as nothing to report.
	 */
	private ObjectInfo doAdditionalValidation( ConfigFile configFile, NavigatorObjectType objectType ) {
		// Runs a fresh validation and does not use or update the per-load memo.
		if ( objectType == ID_MAP ) return validateIdMapConfigFile( configFile );
		// implement in case other additional validation using configFilePath are needed
		return null;
	}

	/**
	 * Reports whether an id map file can be turned into an id map: valid starts true and turns
	 * false on any exception from building it or on a config file validation error.
	 */
	private ObjectInfo validateIdMapConfigFile( ConfigFile configFile ) {
		ObjectInfo idMapInfo = new ObjectInfo();

		// create Idmap to check errors ...
		try {
			// The built id map is discarded; only whether building throws matters.
			IdMapFactory.createFromConfigFile( configFile, regionConfig, false, taskRunDescriptor );
		}
		catch ( Exception e ) {
			idMapInfo.setValid( false );
			idMapInfo.addMessage( "Error in " + configFile.getOriginalFileName() + ". Message was: " + ExceptionUtils
					.getMessage( e ) );
		}

		// check if modified xml file has a vaiidation error
		String validationError = getValidationErrorOfModifiedConfigFile( configFile );
		// A config file validation error replaces the build message, so only the validation error
		// is shown.
		if ( validationError != null ) {
			idMapInfo.setValid( false );
			idMapInfo.setMessage( validationError );
		}
		// Never null, so callers can read valid and messages directly.
		return idMapInfo;
	}

	/**
	 * Adds ModuleProcess to node.
	 *
	 * @param node                    parent node of ModuleProcess
	 * @param navigatorObjectConfig NavigatorObjectConfig descriptor
	 * @param ensembleSelection    used to override timeseries ensemble selection
	 * @param loopLocationSet     loop location set of the activity
	 */
	private void addModuleProcessToNode( DefaultMutableTreeNode node,
			NavigatorObjectConfig navigatorObjectConfig,
			EnsembleSelection ensembleSelection, LocationSet loopLocationSet ) {
		// Each module process becomes a leaf under the activity, labelled by its id and holding
		// the process object for matching.
		ArrayList<ModuleProcess> processListList = navigatorObjectConfig.getModuleProcesses();
		ConfigFile configFile = navigatorObjectConfig.getConfigFile();
		// Per process, its id map, unit conversion, inputs, outputs and output files are attached
		// under it in that order.
		for ( ModuleProcess moduleProcess : processListList ) {

			// add all process to node

			DefaultMutableTreeNode modProcessNode = createLeafNode( moduleProcess.getId(), moduleProcess,
					NavigatorObjectType.PROCESS, configFile, moduleProcess.getMessage(),
					ensembleSelection, defaultTreeNodeFont );
			// The leaf is attached before its children and before setNodeIcon, so invalid flags
			// reach the activity and workflow above.
			node.add( modProcessNode );

			// add associate id maps to module process
			if ( moduleProcess.getIdMap() != null ) {
				// Wrapped in a one-element list so the list version of addIdMapsToNode can be
				// reused.
				ArrayList<String> idMapIds = new ArrayList<String>( 1 );
				idMapIds.add( moduleProcess.getIdMap() );
				addIdMapsToNode( modProcessNode, idMapIds, ensembleSelection );
			}

			// add associate unit conversions to module process
			if ( moduleProcess.getUnitConversion() != null ) {
				// Same single-element wrapping as for the id map above.
				ArrayList<String> unitConversionIds = new ArrayList<String>( 1 );
				unitConversionIds.add( moduleProcess.getUnitConversion() );
				addUnitConversionsToNode( modProcessNode, unitConversionIds, ensembleSelection );
			}


			//add time series sets (input, output)
			addTimeSeriesSetsToNode( modProcessNode, moduleProcess.getInput(), configFile, ensembleSelection, loopLocationSet );
			// Output sets follow input sets; both get the activity's loop location set so their
			// locations can be narrowed to the loop.
			addTimeSeriesSetsToNode( modProcessNode, moduleProcess.getOutput(), configFile, ensembleSelection, loopLocationSet );

			//add output files
			addFilesToNode( modProcessNode, moduleProcess.getOutputFiles(), ensembleSelection );

			// a module process with a message is invalid
			if ( moduleProcess.getMessage() != null )
				this.setNodeIcon( modProcessNode, false, true );
		}
	}

	/**
	 * Adds timeseries sets (input data, output data, data to delete) to current node.
	 *
	 * @param node                 parent node
	 * @param timeSeriesSets   list of ModuleProcessTimeSeriesSet
	 * @param configFile           config file of the time series sets
	 * @param ensembleSelection override ensemble run, if defined
	 * @param loopLocationSet      loop location set of the activity
	 */
	private void addTimeSeriesSetsToNode( DefaultMutableTreeNode node, ArrayList<NavigatorTimeSeriesSet> timeSeriesSets,
			ConfigFile configFile, EnsembleSelection ensembleSelection, LocationSet loopLocationSet ) {
		// Creates one leaf per set, typed by the set's own time series type, so input and output
		// sets get their own node types.
		for ( NavigatorTimeSeriesSet timeSeriesSet : timeSeriesSets ) {
			// Mutates the set in place; getTimeSeriesSet later checks hasLoopLocationSet to choose
			// between the loop-limited and the full set.
			timeSeriesSet.setLoopLocationSet( loopLocationSet );
			// Temporary time series types are shown in italics.
			Font font = timeSeriesSet.getTimeSeriesSet().getTimeSeriesType().isTemporary() ?
					italicTreeNodeFont : defaultTreeNodeFont;
			// The set is both id and user object, so find and highlight match equal sets anywhere
			// in the tree.
			node.add( createLeafNode( timeSeriesSet, timeSeriesSet, timeSeriesSet.getTimeseriesType(), configFile,
					null, ensembleSelection, font ) );
		}
	}

	/**
	 * Adds element of file list to node
	 *
	 * @param node             parent node
	 * @param files        files to add
	 * @param ensembleSelection override ensemble run, if defined
	 */
	private void addFilesToNode( DefaultMutableTreeNode node, ArrayList<NavigatorFile> files,
			EnsembleSelection ensembleSelection ) {
		// Each output file becomes a leaf with its own config file and type, so it can be opened
		// from the menu.
		for ( NavigatorFile navigatorFile : files ) {
			node.add( createLeafNode( navigatorFile, navigatorFile, navigatorFile.getFileType(),
					navigatorFile.getConfigFile(), null, ensembleSelection, defaultTreeNodeFont ) );
		}
	}

	/**
	 * Add a list of timeseries sets to current Tree node.
	 *
	 * @param node                    current node
	 * @param navigatorObjectConfig NavigatorObjectConfig descriptor
	 * @param ensembleSelection    override ensemble run, if defined
	 */
	private void addTimeSeriesSetsToNode( DefaultMutableTreeNode node, NavigatorObjectConfig navigatorObjectConfig,
			EnsembleSelection ensembleSelection ) {
		// Activity-level sets; unlike process sets no loop location set is applied here.
		ArrayList<NavigatorTimeSeriesSet> timeSeriesSetList = navigatorObjectConfig.getTimeSeriesSets();
		ConfigFile configFile = navigatorObjectConfig.getConfigFile();
		// Same italic rule for temporary series as in the process level method.
		for ( NavigatorTimeSeriesSet navIt : timeSeriesSetList ) {
			Font font = navIt.getTimeSeriesSet().getTimeSeriesType().isTemporary() ?
					italicTreeNodeFont : defaultTreeNodeFont;
			node.add( createLeafNode( navIt, navIt, navIt.getTimeseriesType(), configFile, null, ensembleSelection,
					font ) );
		}
	}

	// ************************ tool methods **********************************

	private DefaultMutableTreeNode createLeafNode( Object id, Object userObject, NavigatorObjectType type,
			ConfigFile configFile, String message, EnsembleSelection selection, Font font ) {
		// Despite the name the node allows children, since module process leaves later get id
		// maps, conversions and time series sets below them.
		WorkflowNavigatorTreeNode navigatorObject = new WorkflowNavigatorTreeNode( userObject,
				id, type, configFile, selection, font );
		// A null message is passed on unchanged; addMessage on the node decides what to do with
		// it.
		navigatorObject.addMessage( message );
		// Leaves start unselected for the workflow viewer.
		navigatorObject.setSelected( false ); // no selection in panel (Workflow viewer)
		return new DefaultMutableTreeNode( navigatorObject, true );
	}

	/**
	 * True when exactly the first selected node's type maps to a custom viewer; false with no
	 * selection.
	 */
	private boolean hasCustomVieuwer() {
		TreePath[] paths = tree.getSelectionPaths();
		if ( paths == null || paths.length < 1 ) return false;

		// Only the first selected path counts; treeSelectionAction disables the item for
		// multi-selections anyway.
		DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) paths[ 0 ].getLastPathComponent();
		WorkflowNavigatorTreeNode navObject = ( WorkflowNavigatorTreeNode ) node.getUserObject();
		return navObject.getType().getCustomViewerType() != CustomViewerType.NONE;
	}

	/** create new NavigatorTreeObject ( invisible to original selected node )
	 * with all messages of current node (user object) and all its children ...
	 **/
	private WorkflowNavigatorTreeNode getObjectWithCollectedMessages() {
		// Returns a detached copy of the first selected node whose messages include those of its
		// invalid descendants, or null for no selection or the root.
		TreePath[] paths = tree.getSelectionPaths();
		if ( paths == null || paths.length < 1 ) return null;

		DefaultMutableTreeNode treeNode = ( DefaultMutableTreeNode ) paths[ 0 ].getLastPathComponent();
		// The root carries no messages of its own.
		if ( treeNode.isRoot() ) return null;   // no messages for root

		// A copy is returned so appending child messages does not change the node shown in the
		// tree.
		WorkflowNavigatorTreeNode navObject = ( WorkflowNavigatorTreeNode ) treeNode.getUserObject();

		// create new object to show concatenated information
		WorkflowNavigatorTreeNode objectWithCollectedMessages = new WorkflowNavigatorTreeNode(
				navObject.getObject(), navObject.getId(), navObject.getType(), navObject.getConfigFile(), defaultTreeNodeFont );

		// add current messages an concatenated message of child leaves.
		StringBuffer text = new StringBuffer( navObject.getMessages() );
		// Child messages are gathered only when this node is invalid; a valid node shows just its
		// own text.
		if ( !navObject.isValid() ) {
			text.append( collectMessages( treeNode ) );
		}
		objectWithCollectedMessages.addMessage( text.toString() );
		return objectWithCollectedMessages;
	}

	/**
	 * Union of the locations of the selected time series sets at time zero and the locations that
	 * non-time-series nodes report; a HashSet removes duplicates, so order is lost.
	 */
	private Locations getSelectedLocations() {
		// Needs a prior load, since taskRunDescriptor supplies time zero.
		final Locations spatialLocations = getSelectedTimeSeriesSets().getLocations( taskRunDescriptor.getTime0() );
		// Starts from the extra locations and then adds the time series locations into the same
		// set.
		final Set<Location> unboundTimeLocations = getLocationsOutsideTimeSeriesSets();
		final int spatialLocationsCount = spatialLocations.size();
		// Indexed loop over the Locations collection; duplicates of extra locations collapse in
		// the set.
		for ( int i = 0; i < spatialLocationsCount; i++ ) {
			unboundTimeLocations.add( spatialLocations.get( i ) );
		}
		// Converted back to a Locations list for the rating curve display.
		return LocationUtils.asList( unboundTimeLocations );
	}

	/**
	 * Collects, from every selected non-root subtree, the locations that node objects report
	 * outside time series sets; empty for no selection.
	 */
	private Set<Location> getLocationsOutsideTimeSeriesSets() {
		TreePath[] paths = tree.getSelectionPaths();

		// no node selected: return empty set
		if ( paths == null || paths.length < 1 ) {
			// Returns a new mutable set so callers can add to it.
			return new HashSet<Location>( 0 );
		}
		Set<Location> locations = new HashSet<Location>();
		// Each selected path is walked separately; a parent and its selected child both
		// contribute, and the set absorbs the duplicates.
		for ( int i = 0; i < paths.length; i++ ) {
			DefaultMutableTreeNode treeNode = ( DefaultMutableTreeNode ) paths[ i ].getLastPathComponent();
			// Selecting the root alone gives nothing, since the root is skipped.
			if ( !treeNode.isRoot() ) {
				collectLocationsOutsideTimeSeriesSets( treeNode, locations );
			}
		}
		return locations;
	}

	/** collect all locations outside time series sets of current node and its child nodes
	 *
	 * @param node              to start from (may have child nodes)
	 * @param locationIdsList to add locations to
	 */
	private void collectLocationsOutsideTimeSeriesSets( DefaultMutableTreeNode node,
			Set<Location> locationIdsList ) {

		// add locations outside time series sets of current node
		Set<Location> currentNodeLocationIds = getNodeLocationsOutsideTimeSeriesSets( node );
		// Null means the node contributes nothing, e.g. a time series node or an object that is
		// not an AdditionalDataProvider.
		if ( currentNodeLocationIds != null ) {
			locationIdsList.addAll( currentNodeLocationIds );
		}

		// add locations of all child nodes
		for ( int j = 0; j < node.getChildCount(); j++ ) {
			// Recurses into every child, so selecting a workflow gathers locations from all its
			// activities and processes.
			collectLocationsOutsideTimeSeriesSets( ( DefaultMutableTreeNode ) node.getChildAt( j ),
					locationIdsList );
		}
	}

	/**
	 * Time series nodes are excluded, because their locations come through
	 * getSelectedTimeSeriesSets instead.
	 */
	private Set<Location> getNodeLocationsOutsideTimeSeriesSets( DefaultMutableTreeNode currentNode ) {
		WorkflowNavigatorTreeNode userObjectNode = ( WorkflowNavigatorTreeNode ) currentNode.getUserObject();
		if ( userObjectNode.getType() == INPUT_TIMESERIES || userObjectNode.getType() == OUTPUT_TIMESERIES
				|| userObjectNode.getType() == TIMESERIES ) {
			return null;
		}

		Object objectToDisplay = userObjectNode.getObject();
		// Only objects implementing AdditionalDataProvider can report extra locations.
		if ( objectToDisplay instanceof AdditionalDataProvider ) {
			return ( ( AdditionalDataProvider ) objectToDisplay ).getLocationsOutsideTimeSeriesSets();
		}
		else {
			return null;
		}
	}

	/** Collect all time series sets
	 * Call this method if multiple selections are allowed, to go through all nodes and get the selected info ...
	 *
	 * @return TimeSeriesSets
	 */
	private TimeSeriesSets getSelectedTimeSeriesSets() {
		// Gathers the time series sets under all selected non-root nodes, with equal sets merged;
		// returns TimeSeriesSets.NONE for no selection.
		TreePath[] paths = tree.getSelectionPaths();

		// no node selected: return empty set
		if ( paths == null || paths.length < 1 ) return TimeSeriesSets.NONE;

		// TODO check if cloning by hashmap is really required
		HashMap<TimeSeriesSet, TimeSeriesSet> timeSeriesMap = new HashMap<TimeSeriesSet, TimeSeriesSet>();
		// Selecting a workflow or activity node collects every set in its subtree, so one click
		// can yield many sets.
		for ( int i = 0; i < paths.length; i++ ) {
			DefaultMutableTreeNode treeNode = ( DefaultMutableTreeNode ) paths[ i ].getLastPathComponent();
			// The root is skipped, so selecting it yields an empty collection.
			if ( !treeNode.isRoot() ) collectTimeSeriesSets( treeNode, timeSeriesMap );
		}

		// Built from the map values; after merging, each distinct set appears once.
		return new TimeSeriesSets( timeSeriesMap.values() );
	}

	/**
	 * collect all time series sets of current node and its child nodes
	 *
	 * @param node to start from
	 */
	private void collectTimeSeriesSets( DefaultMutableTreeNode node, HashMap<TimeSeriesSet, TimeSeriesSet> timeSeriesMap ) {
		// Recursive walk: the current node's set first, then every child, depth first.
		TimeSeriesSet timeSeriesSet = getTimeSeriesSet( node );
		if ( timeSeriesSet != null ) storeTimeSeriesSet( timeSeriesMap, timeSeriesSet );

		// walkthrough child node(s)
		for ( int j = 0; j < node.getChildCount(); j++ ) {
			// Descends into every child whether or not the current node had a set.
			collectTimeSeriesSets( ( DefaultMutableTreeNode ) node.getChildAt( j ), timeSeriesMap );
		}
	}

	/**
	 * Returns the effective set of a time series node: the loop-limited or full set, re-created
	 * for the ensemble selection from combining object and node; null for other nodes.
	 */
	private TimeSeriesSet getTimeSeriesSet( DefaultMutableTreeNode currentNode ) {
		WorkflowNavigatorTreeNode userObjectNode = ( WorkflowNavigatorTreeNode ) currentNode.getUserObject();
		// Only the three time series node types can carry a set.
		if ( userObjectNode.getType() != INPUT_TIMESERIES && userObjectNode.getType() != OUTPUT_TIMESERIES
				&& userObjectNode.getType() != TIMESERIES ) return null;

		Object objectToDisplay = userObjectNode.getObject();
		// Guards nodes of those types whose object is something other than a
		// NavigatorTimeSeriesSet.
		if ( !( objectToDisplay instanceof NavigatorTimeSeriesSet ) ) return null;

		NavigatorTimeSeriesSet navigatorTimeSeriesSet = ( NavigatorTimeSeriesSet ) objectToDisplay;

		//Note: objectToDisplay is either static set or clone with limited location loop set
		final TimeSeriesSet timeSeriesSet = navigatorTimeSeriesSet.hasLoopLocationSet() ?
				navigatorTimeSeriesSet.getTimeSeriesSetForLoopLocations() : navigatorTimeSeriesSet.getTimeSeriesSet();

		// node selection overrides object selection
		final EnsembleSelection objectEnsembleSelection = timeSeriesSet.getEnsembleSelection();
		// The node's selection is the one inherited from its workflow or activity.
		final EnsembleSelection nodeEnsembleSelection = userObjectNode.getEnsembleSelection();
		// See getEnsembleSelection for the precedence between the two selections.
		final EnsembleSelection ensembleSelection = getEnsembleSelection( objectEnsembleSelection,
				nodeEnsembleSelection );
		// The result is expected not to run in a loop, since each branch that builds a selection
		// turns run-in-loop off.
		assert ( !ensembleSelection.isRunInLoop() );

		// create time series set for the combined ensemble selection
		return timeSeriesSet.createForEnsembleSelection( ensembleSelection );
	}

	/**
	 * Combines a set's own ensemble selection with the one of the node that holds it; the branches
	 * are checked in order and the first match wins.
	 */
	private static EnsembleSelection getEnsembleSelection( EnsembleSelection objectEnsembleSelection,
			EnsembleSelection nodeEnsembleSelection ) {

		// A set without its own selection takes the node's, with run-in-loop turned off.
		if ( objectEnsembleSelection == NONE ) {
			// the Ensemble is derived from the node, but not run in loop, because it is copied
			// from the individual members
			return nodeEnsembleSelection.createForRunInLoop( false );
		}
		// The node imposes nothing, so the set's own selection is kept as it is.
		if ( nodeEnsembleSelection == NONE ) {
			return objectEnsembleSelection;
		}

		// objectEnsembleSelection != NONE && nodeEnsembleSelection != NONE
		if ( objectEnsembleSelection == ONLY_MAIN ) {
			// A set restricted to the main member stays restricted whatever the node says.
			return ONLY_MAIN;
		}
		// E.g. a node restricted to the main member over a set that names no ensemble gives the
		// main member only.
		if ( nodeEnsembleSelection == ONLY_MAIN && objectEnsembleSelection.getEnsembleId() == null ) {
			return ONLY_MAIN;
		}
		// A set that names both its ensemble and its members is complete and wins.
		if ( objectEnsembleSelection.hasMemberSelection() && objectEnsembleSelection.getEnsembleId() != null ) {
			return objectEnsembleSelection;
		}

		// Beyond this point the set's selection either names an ensemble or selects members, but
		// not both.
		assert ( objectEnsembleSelection.getEnsembleId() != null || objectEnsembleSelection.hasMemberSelection() );
		// The ensemble id comes from the set when present, else from the node.
		final String ensembleId = objectEnsembleSelection.getEnsembleId() != null ?
				objectEnsembleSelection.getEnsembleId() : nodeEnsembleSelection.getEnsembleId();
		// The set's own member selection is kept and only its ensemble id is filled in from the
		// node.
		if ( objectEnsembleSelection.hasMemberSelection() ) {
			return objectEnsembleSelection.createForEnsembleId( ensembleId );
		}
		else {
			// E.g. a set naming an ensemble but no members, under a node with a member selection,
			// gets the node's members applied to the set's ensemble, not run in loop.
			return nodeEnsembleSelection.createForEnsembleId( ensembleId ).createForRunInLoop( false );
		}
	}

	/**
	 * Keeps the first of several equal sets, relying on TimeSeriesSet equality, so the same set
	 * reached through two nodes counts once.
	 */
	private void storeTimeSeriesSet( HashMap<TimeSeriesSet, TimeSeriesSet> timeSeriesMap, TimeSeriesSet timeSeriesSet ) {

		// check if TimeSeriesSet is identical (duplicate calibrations or modifications), and do nothing
		if ( timeSeriesMap.containsKey( timeSeriesSet ) ) return;

		// save TimeSeriesSet and selected options ...
		timeSeriesMap.put( timeSeriesSet, timeSeriesSet );
	}

	/** collect the messages of all invalid child nodes of this node
	 *
	 * @param node to collect the messages from
	 */
	private StringBuffer collectMessages( DefaultMutableTreeNode node ) {
		// Gathers messages depth first, but only through invalid children; since invalid flags
		// propagate upward, every invalid leaf lies on such a path.
		StringBuffer messageBuffer = new StringBuffer();

		// walkthrough child(s)
		for ( int i = 0; i < node.getChildCount(); i++ ) {
			DefaultMutableTreeNode currentNode = ( DefaultMutableTreeNode ) node.getChildAt( i );
			WorkflowNavigatorTreeNode userObject = ( WorkflowNavigatorTreeNode ) currentNode.getUserObject();
			// Valid children and their subtrees are skipped entirely.
			if ( !userObject.isValid() ) {
				if ( userObject.getMessages().length() > 0 ) {
					// Header per node with a message, e.g. "Message from  PROCESS 'id':" followed
					// by its text.
					messageBuffer.append( "Message from  " + userObject.getType() + " '" + userObject.getId() + "':\n" );
					messageBuffer.append( userObject.getMessages() );
				}
				// Recurses even when this child has no message of its own, to reach invalid
				// descendants.
				messageBuffer.append( collectMessages( currentNode ) );
			}
		}
		return messageBuffer;
	}

	// ****************** action handling **********************************

	private void showMessagesAction( ActionEvent e ) {
		// Each action handler returns at once while load is rebuilding.
		if ( disableEvents ) return;
		context.showObjectMessages( getObjectWithCollectedMessages() );
	}

	private void showTimeseriesAction( ActionEvent e ) {
		if ( disableEvents ) return;
		// Only scalar sets are sent to the time series view.
		context.showTimeSeries( getSelectedTimeSeriesSets().remain( SCALAR ) );
	}

	private void showFilteredTimeseriesAction( ActionEvent e ) {
		if ( disableEvents ) return;
		final TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets().remain( SCALAR );
		// The time series preferences read from the tree go along with the sets to filter the
		// display.
		context.showFilteredTimeSeries( timeSeriesSets, WorkflowNavigatorUtils.getTimeSeriesPreferences( tree ) );
	}

	private void addTimeSeriesToTsdAction( ActionEvent e ) {
		if ( disableEvents ) return;
		final TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets().remain( SCALAR );
		context.addTimeSeriesToTimeSeriesDialog( timeSeriesSets, WorkflowNavigatorUtils.getTimeSeriesPreferences( tree ) );
	}

	private void showRatingCurvesAction( ActionEvent e ) {
		if ( disableEvents ) return;
		// Rating curves are chosen by location, not by set, so non-time-series locations count as
		// well.
		context.showRatingCurves( getSelectedLocations() );
	}

	private void showGridsAction( ActionEvent e ) {
		if ( disableEvents ) return;
		// Only sets whose value type is GRID are sent to the grid display.
		context.showGriddedSeries( getSelectedTimeSeriesSets().createSubSets( TimeSeriesValueType.GRID ) );
	}

	private void showLongitudinalProfilesAction( ActionEvent e ) {
		if ( disableEvents ) return;
		context.showTimeSeries( getSelectedTimeSeriesSets().createSubSets( TimeSeriesValueType.LONGITUDINAL_PROFILE ) );
	}

	private void showScalarMapAction( ActionEvent e ) {
		if ( disableEvents ) return;
		context.showTimeSeries( getSelectedTimeSeriesSets().remain( TimeSeriesArray.Type.SCALAR_MAP ) );
	}

	/**
	 * Opens the distinct config files behind the selected nodes; see getSelectedConfigFileNames
	 * for which are skipped.
	 */
	private void openConfigFileAction( ActionEvent e ) {
		if ( disableEvents ) return;
		context.openConfigFiles( getSelectedConfigFileNames() );
	}

	private void openConfigFileWithCustomViewerAction( ActionEvent e ) {
		if ( disableEvents ) return;
		context.openConfigFilesWithCustomViewer( getSelectedConfigFileNames() );
	}

	/**
	 * Shows the resolved module config properties of the first selected plugin activity in a modal
	 * dialog, one key=value per line; other node kinds are skipped.
	 */
	private void openPropertiesAction( final ActionEvent actionEvent ) {
		try {
			// The false flag is passed to getSelection; the loop below ignores every object that
			// is not a NavigatorWorkflowPluginActivity.
			final WorkflowNavigatorTreeNode[] selection = WorkflowNavigatorUtils.getSelection( tree, false );
			for ( final WorkflowNavigatorTreeNode node : selection ) {
				final Object object = node.getObject();
				if ( !( object instanceof NavigatorWorkflowPluginActivity ) ) continue;
				final WorkflowPluginActivity activity = ( ( NavigatorWorkflowPluginActivity ) object ).getActivity();
				Properties localProperties = activity.getFirstLocalModuleConfigProperties();
				// Properties are resolved from the region config together with the activity's
				// first local properties, with no workflow descriptor and no extra properties.
				final Map<String, String> properties = activity.getModuleConfigFile().getProperties( regionConfig, WorkflowDescriptor.NONE, localProperties, Properties.NONE );
				final List<String> values = new ArrayList<>();
				for ( final Map.Entry<String, String> entry : properties.entrySet() ) {
					values.add( entry.getKey() + '=' + entry.getValue() );
				}
				// Application modal, so setVisible below blocks until the dialog is closed.
				final JDialog dialog = new JDialog( WindowUtils.getParentFrame( this ), Dialog.ModalityType.APPLICATION_MODAL );
				dialog.add( new JScrollPane( new JTextArea( TextUtils.join( values, '\n' ) ) ) );
				dialog.setTitle( "Properties" );
				dialog.pack();
				WindowUtils.centerToOwner( dialog );
				dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
				dialog.setVisible( true );
				// Only one dialog is shown, for the first matching activity.
				break;
			}
		}
		catch ( DataStoreException e ) {
			// Resolution failures are rethrown unchecked, so they surface as an error on the event
			// thread rather than being logged here.
			throw new RuntimeException( e );
		}

	}

	/**
	 * Mirrors a selection made in a time series table: NONE clears highlighting, otherwise the
	 * nodes matching each selected series header are highlighted.
	 */
	public void setTimeSeriesTableSelection( TimeSeriesTableSelection selection ) {
		if ( disableEvents ) return;
		// NONE is compared by identity, as a sentinel.
		if ( selection == TimeSeriesTableSelection.NONE ) {
			resetTree();
			return;
		}
		final TimeSeriesArray[] series = selection.getTimeSeriesArrays().toArray();
		final WorkflowNavigatorTreeNode[] selectedObjects = new WorkflowNavigatorTreeNode[ series.length ];
		for ( int i = 0; i < series.length; i++ ) {
			// Each header is wrapped in a NavigatorTimeSeriesHeader; highlighting matches tree
			// nodes against these objects.
			final NavigatorTimeSeriesHeader navigatorObject = new NavigatorTimeSeriesHeader(
					( FewsTimeSeriesHeader ) series[ i ].getHeader() );
			// Type UNKNOWN and no config file: these are match keys only, never added to the tree.
			selectedObjects[ i ] = new WorkflowNavigatorTreeNode( navigatorObject, navigatorObject.getId(), UNKNOWN, null, defaultTreeNodeFont );
		}
		// An empty table selection makes highlightUserObjects return without changes.
		highlightUserObjects( selectedObjects );
	}

	/**
	 * Bound to Escape: hides the info display and clears highlighting and preferences.
	 */
	private void resetInfo() {
		context.hideInfo();
		resetTree();
	}

	/**
	 * Clears time series preferences and resets the font over the whole tree; ignored during load.
	 */
	private void resetTree() {
		if ( disableEvents ) return;
		WorkflowNavigatorUtils.clearNavigatorTimeSeriesSetPreferences( ( DefaultMutableTreeNode ) tree.getModel()
				.getRoot() );
		// The flag arguments are passed through to setTreeFont as given, applied from the root
		// down.
		WorkflowNavigatorUtils.setTreeFont( ( DefaultMutableTreeNode ) tree.getModel().getRoot(), true, false );
		tree.repaint();
	}

	/**
	 * Clears earlier highlights, then builds a filtered copy of the tree that contains only paths
	 * to nodes holding the first selected object.
	 */
	private void findUserObjectAction( ActionEvent e ) {
		resetTree();
		WorkflowNavigatorSearchResult searchResult = getSearchResult();
		context.displaySearchResult( searchResult );
	}

	/**
	 * Highlights every node holding any selected object, then hides the info display.
	 */
	private void highlightUserObjectAction( ActionEvent e ) {
		if ( disableEvents ) return;
		// The true flag is passed to getSelection for the objects to highlight.
		WorkflowNavigatorTreeNode[] allobjects = WorkflowNavigatorUtils.getSelection( tree, true );
		highlightUserObjects( allobjects );
		context.hideInfo();
	}

	/**
	 * Marks every path to a node holding one of the given objects after clearing earlier marks; an
	 * object can appear in several places, e.g. a shared id map.
	 */
	private void highlightUserObjects( WorkflowNavigatorTreeNode[] allobjects ) {
		// Nothing to mark: leaves the current highlighting untouched.
		if ( allobjects.length < 1 ) return;

		// Marks are cleared before new ones are set, so highlights do not pile up across calls.
		WorkflowNavigatorUtils.clearNavigatorTimeSeriesSetPreferences( ( DefaultMutableTreeNode ) tree.getModel()
				.getRoot() ); // clear before mark

		WorkflowNavigatorUtils.setTreeFont( ( DefaultMutableTreeNode ) tree.getModel().getRoot(), false, false );

		// mark all selected user objects on tree (could be on multiple locations)
		DefaultTreeModel model = ( DefaultTreeModel ) tree.getModel();
		for ( WorkflowNavigatorTreeNode it : allobjects ) {

			// mark tree nodes for preferences
			WorkflowNavigatorUtils.markPathWithUserObject( ( DefaultMutableTreeNode ) model.getRoot(),
					it.getObject() );
		}
		// Workflow rows are collapsed after marking.
		collapseTreeNodes();
		// updateUI rather than repaint, so the renderer picks up changed fonts and row sizes.
		tree.updateUI();
		// null tells the context there is no filtered search result to show.
		context.displaySearchResult( null );
	}

	/**
	 * Menu entry for validateConfigFile; skipped during load.
	 */
	private void validateConfigFileAction( ActionEvent e ) {
		if ( disableEvents ) return;
		validateConfigFile();
	}

	private void showOptionsAction( ActionEvent e ) {
		if ( disableEvents ) return;
		context.showPreferences();
	}

	// ****************** has/get informations **********************************

	/**
	 * Sets valid or implemented icon for current node (current node and all parent nodes)
	 *
	 * @param node    icon will be set
	 * @param valid   value of the status to set
	 * @param isValid if TRUE status is valid else status is supported
	 */
	private void setNodeIcon( DefaultMutableTreeNode node, boolean valid, boolean isValid ) {
		// valid is the value written, and isValid chooses which flag gets it: true sets validity,
		// false sets supported. Every call in this class passes false, so failures are spread
		// upward.
		WorkflowNavigatorTreeNode userObject = ( WorkflowNavigatorTreeNode ) node.getUserObject();
		if ( isValid ) {
			userObject.setIsValid( valid );
		}
		else {
			userObject.setIsSupported( valid );
		}

		// getUserObjectPath returns the user objects from the root down to this node, so index 0
		// is the root.
		Object[] tempNodes = node.getUserObjectPath();
		// A node with no parent, or the root itself, stops here; the root is never flagged.
		if ( tempNodes.length < 2 ) return; // root always isValid

		int nrNodes = tempNodes.length;
		// Marks every path element below the root, the node itself included again; e.g. for root,
		// workflow, activity, leaf it flags workflow, activity and leaf.
		for ( int i = 1; i < nrNodes; i++ ) { // walk the path below the root
			WorkflowNavigatorTreeNode parentUserObject = ( WorkflowNavigatorTreeNode ) tempNodes[ i ];
			if ( isValid ) {
				parentUserObject.setIsValid( valid );
			}
			else {
				parentUserObject.setIsSupported( valid );
			}
		}
	}

	/**
	 * True when every direct child is valid; only one level is checked, and a node without
	 * children counts as all valid.
	 */
	private boolean allChildrenValid( TreeNode currentNode ) {
		int childNrWithoutMetaData = currentNode.getChildCount();
		for ( int i = 0; i < childNrWithoutMetaData; i++ ) {
			DefaultMutableTreeNode tempNode = ( DefaultMutableTreeNode ) currentNode.getChildAt( i );
			WorkflowNavigatorTreeNode userObject = ( WorkflowNavigatorTreeNode ) tempNode.getUserObject();
			if ( !userObject.isValid() ) return false;
		}
		return true;
	}

	/**
	 * Comma-separated labels of the selected nodes, cut short for long selections and never null.
	 */
	public String getSelectedObjectNames() {
		StringBuffer selectedObjects = new StringBuffer( "" ); // return non-null
		TreePath[] paths = tree.getSelectionPaths();
		if ( paths == null || paths.length < 1 ) return selectedObjects.toString();
		//limit output string to avoid flow out
		int length = paths.length;
		// E.g. with 5 selected non-root nodes it yields "a, b, c,  and more ..." and stops after
		// the third; with 3 it yields "a, b, c".
		for ( int i = 0; i < length; i++ ) {

			DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) paths[ i ].getLastPathComponent();
			// The root is skipped, but the separator and cut-off still count its index.
			if ( !node.isRoot() ) {
				WorkflowNavigatorTreeNode userObject = ( WorkflowNavigatorTreeNode ) node.getUserObject();
				selectedObjects.append( userObject.toString() );
				// A separator is added after every entry but the last.
				if ( i < length - 1 ) selectedObjects.append( ", " ); // add separator
				// From the third entry on, with more than 3 selected, the text is cut short here.
				if ( i > 1 && length > 3 ) {
					selectedObjects.append( " and more ..." );
					break;
				}
			}
		}
		return selectedObjects.toString();
	}

	/**
	 * Maps each distinct config file behind the selection to the custom viewer type of the first
	 * node that referred to it.
	 */
	private HashMap<ConfigFile, CustomViewerType> getSelectedConfigFileNames() {
		WorkflowNavigatorTreeNode[] allobjects = WorkflowNavigatorUtils.getSelection( tree, false );
		HashMap<ConfigFile, CustomViewerType> selectedConfigFileNames = new HashMap<ConfigFile, CustomViewerType>();
		ConfigFile configFile;
		int length = allobjects.length;

		for ( int i = 0; i < length; i++ ) {
			configFile = allobjects[ i ].getConfigFile();

			// Null config files (group nodes) and files already collected are skipped.
			if ( configFile != null && !selectedConfigFileNames.containsKey( configFile ) ) {

				// A file is kept if it has a file on disk or its text can be read; the text is
				// read only when getFile returns null.
				if ( configFile.getFile() == null && getFileText( configFile ) == null ) {
					log.error( "Getting config.files of the selected nodes: file=null or filetext=null for  "
							+ configFile.getOriginalFileName() );
					continue;
				}
				// The viewer type comes from this node's type, so later nodes with the same file
				// do not change it.
				selectedConfigFileNames.put( configFile, allobjects[ i ].getType().getCustomViewerType() );
			}
		}
		return selectedConfigFileNames;
	}

	/**
	 * Validates the config file of each selected node: a schema failure or failed extra check
	 * invalidates every cached node of that file, and a pass on a node that was invalid marks its
	 * nodes as needing a reload.
	 */
	public void validateConfigFile() {
		TreePath[] paths = tree.getSelectionPaths();
		// Nothing selected: nothing to validate.
		if ( paths == null ) return;

		for ( int i = 0; i < paths.length; i++ ) { // walkthrough all selected configNodes ...
			WorkflowNavigatorTreeNode navigatorObject = ( WorkflowNavigatorTreeNode )
					( ( DefaultMutableTreeNode ) paths[ i ].getLastPathComponent() ).getUserObject();

			ConfigFile configFile = navigatorObject.getConfigFile();
			// Group nodes without a config file are skipped.
			if ( configFile == null ) {
				continue;
			}

			try {
				// Schema validation comes first; a file that cannot be read counts as a failure.
				validateXml( configFile );
			}
			catch ( Exception ex ) {
				log.error( ex.getMessage() );
				navigatorObject.setMessage( ex.getMessage() );
				// Every node built from this file is flagged, together with its ancestors and
				// descendants, not only the selected node.
				invalidateAssociatedTreeNodes( configFile );
				continue;
			}

			// Extra checks, currently only for id maps; null means no extra check applies.
			ObjectInfo xmlInfo = doAdditionalValidation( configFile, navigatorObject.getType() );
			// Files that pass the schema but fail the extra check are treated as invalid, like a
			// schema failure.
			if ( xmlInfo != null && !xmlInfo.valid ) {
				log.info( TextUtils.format( MESSAGES.getString( "WFN.ValidateExtra.Invalid" ), configFile
						.getOriginalFileName() ) );
				navigatorObject.setMessage( xmlInfo.messages.toString() );
				invalidateAssociatedTreeNodes( configFile );
			}
			else {
				log.info( TextUtils.format( MESSAGES.getString( "WFN.ValidateXML.Valid" ), configFile
						.getOriginalFileName() ) );
				// A previously invalid node whose file now passes gets a reload notice, since its
				// children were built from the old contents.
				if ( !navigatorObject.isValid() ) {
					log.info( TextUtils
							.format( MESSAGES.getString( "WFN.ValidateXML.Reload" ), configFile.getOriginalFileName() ) );
					navigatorObject.setMessage( TextUtils.format( MESSAGES.getString( "WFN.ValidateXML.Reload" ),
							configFile.getOriginalFileName() ) );
					// Marks the associated nodes and their subtrees so the user sees which parts
					// need reloading.
					setReloadRequiredForAssociatedTreeNodes( configFile );
				}
			}
		}
	}

	/**
	 * Obtaines all nodes where object is included
	 *
	 * @param tree   using for identification
	 * @param object will be searched
	 * @return list of nodes with object
	 */
	private DefaultMutableTreeNode[] getNodesWithObject( JTree tree, Object object ) {
		// Collects every node below the root whose object equals object.
		ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();
		DefaultMutableTreeNode rootNode = ( DefaultMutableTreeNode ) ( ( DefaultTreeModel ) tree.getModel() )
				.getRoot();
		// The root itself is not tested, only its descendants.
		searchNodes( rootNode, object, nodeList );
		return nodeList.toArray( new DefaultMutableTreeNode[ nodeList.size() ] );
	}

	/**
	 * Search all nodes where object is included
	 *
	 * @param node     current
	 * @param nodeList will be filled with all found nodes
	 */
	private void searchNodes( DefaultMutableTreeNode node, Object userObject, ArrayList<TreeNode> nodeList ) {
		// Depth-first search comparing node objects by equals.
		int childNr = node.getChildCount();
		for ( int i = 0; i < childNr; i++ ) {

			DefaultMutableTreeNode nodeChild = ( DefaultMutableTreeNode ) node.getChildAt( i );
			Object nodeObject = ( ( WorkflowNavigatorTreeNode ) nodeChild.getUserObject() ).getObject();

			// A matching node is collected and its subtree is not searched, so a match nested
			// inside another match is not found.
			if ( nodeObject.equals( userObject ) ) {
				nodeList.add( nodeChild );
			}
			else {
				// Only non-matching nodes are searched deeper.
				searchNodes( nodeChild, userObject, nodeList );
			}
		}
	}

	/**
	 * Builds a new tree holding only the paths from the root to nodes that hold the first selected
	 * object; shared path prefixes are merged. The real tree is not modified.
	 */
	private WorkflowNavigatorSearchResult getSearchResult() {
		// Fresh root for the result tree, with no hint.
		DefaultMutableTreeNode rootTreeNode = createRootNode( activeConfigFiles.getActiveRegionConfigFiles()
				.get( RegionConfigType.WORKFLOW_DESCRIPTORS ), null );
		// Returns null when nothing is selected.
		WorkflowNavigatorTreeNode[] allobjects = WorkflowNavigatorUtils.getSelection( tree, true );
		if ( allobjects.length < 1 ) return null;

		// use only first user object for find
		WorkflowNavigatorTreeNode userObject = allobjects[ 0 ];
		// Matches are searched in the current tree by object equality.
		DefaultMutableTreeNode[] selectedPathNodes = getNodesWithObject( tree, userObject.getObject() );

		// handle not found result
		if ( selectedPathNodes.length < 1 ) {
			// No match still gives a result, with just an empty root.
			DefaultTreeModel emptyModel = new DefaultTreeModel( rootTreeNode );
			return new WorkflowNavigatorSearchResult( allobjects, emptyModel );
		}

		// Each matching node's path is merged into the result tree one by one.
		for ( DefaultMutableTreeNode currentNode : selectedPathNodes ) {
			TreeNode[] path = currentNode.getPath();
			assert ( path.length > 1 );

			// find last parent in size (but before last)
			JoinInfo joinInfo = getJoinNode( path, rootTreeNode, 1 ); // begin after level 1
			// depth is the index in the path of the first element not yet in the result tree, and
			// joinNode the copy under which it goes.
			int currentDepth = joinInfo.depth;
			DefaultMutableTreeNode joinNode = joinInfo.parentNode;

			// add only missing childs from joined node (no copy of existing childs)
			int nodeDepth = path.length;
			// E.g. path root, wfA, act1, ts1 with wfA already copied: depth is 2, so act1 then ts1
			// are copied under wfA.
			for ( int i = currentDepth; i < nodeDepth; i++ ) {

				DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) path[ i ];
				// The copy shares the user object but not the node, so the real tree keeps its
				// structure.
				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode( node.getUserObject(), true );
				joinNode.add( newNode );
				joinNode = newNode;
			}
		}

		// create tree model and filer tree
		DefaultTreeModel model = new DefaultTreeModel( rootTreeNode );
		// The result holds the searched objects and the filtered model.
		return new WorkflowNavigatorSearchResult( allobjects, model );
	}

	/**
	 * Result of getJoinNode: the first path index still to be copied and the result-tree node to
	 * attach it under.
	 */
	private class JoinInfo {
		private int depth;
		private DefaultMutableTreeNode parentNode;

		JoinInfo( int depth, DefaultMutableTreeNode parent ) {
			this.depth = depth;
			this.parentNode = parent;
		}
	}

	/** Get rootTreeNode recursive if child has user objects
	 *
	 * @param path             in tree
	 * @param currentRootNode on last tree level
	 * @param levelIndex        store current level index
	 * @return JoinInfo object with levelIndex and last rootTreeNode from tree-item intersection
	 */
	private JoinInfo getJoinNode( TreeNode[] path, DefaultMutableTreeNode currentRootNode, int levelIndex ) {

		// Defaults to attaching at levelIndex under currentRootNode when no child matches.
		JoinInfo nodeIntersection = new JoinInfo( levelIndex, currentRootNode );
		// path[0] is the real root, so callers start at level 1 to match against the result root's
		// children.
		Object currentObject = ( ( DefaultMutableTreeNode ) path[ levelIndex ] ).getUserObject();

		int childNodeCount = currentRootNode.getChildCount();

		// search identical user objects, mark first tree item intersection
		for ( int childIndex = 0; childIndex < childNodeCount; childIndex++ ) {
			DefaultMutableTreeNode childNode = ( DefaultMutableTreeNode ) currentRootNode.getChildAt( childIndex );
			Object childObject = childNode.getUserObject();

			// is identical ?
			if ( childObject.equals( currentObject ) ) {
				// On a match the search continues one level deeper from the matching child; the
				// first equal child is used.
				nodeIntersection = getJoinNode( path, childNode, ++levelIndex );
				break;
			}
		}
		return nodeIntersection;
	}

	/**
	 * Adds node to the list kept for configFile; null files are ignored, so group nodes are never
	 * cached.
	 */
	private void addToCachedConfigFiles( ConfigFile configFile, TreeNode node ) {
		if ( configFile == null ) return;

		// Several nodes per file are normal, e.g. one id map used by many activities.
		if ( cachedConfigFiles.containsKey( configFile ) ) {
			cachedConfigFiles.get( configFile ).add( node );
		}
		else {
			ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();
			nodeList.add( node );
			cachedConfigFiles.put( configFile, nodeList );
		}
	}

	/**
	 * Flags every node built from configFile invalid: setNodeIcon spreads the flag up to the
	 * ancestors and invalidateChildNodes down the subtree.
	 */
	private void invalidateAssociatedTreeNodes( ConfigFile configFile ) {
		if ( !cachedConfigFiles.containsKey( configFile ) ) return;

		ArrayList<TreeNode> associatedNodes = cachedConfigFiles.get( configFile );
		int totalNodes = associatedNodes.size();
		for ( int i = 0; i < totalNodes; i++ ) {
			DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) associatedNodes.get( i );
			// Marks the node and every ancestor below the root.
			setNodeIcon( node, false, true );
			// Then the whole subtree below the node.
			invalidateChildNodes( node );
		}
	}

	/**
	 * Marks every node built from configFile, and the nodes below it, as needing a reload;
	 * ancestors are marked only where all their direct children are valid.
	 */
	private void setReloadRequiredForAssociatedTreeNodes( ConfigFile configFile ) {
		if ( !cachedConfigFiles.containsKey( configFile ) ) return;

		ArrayList<TreeNode> associatedNodes = cachedConfigFiles.get( configFile );
		int totalNodes = associatedNodes.size();
		for ( int i = 0; i < totalNodes; i++ ) {
			DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) associatedNodes.get( i );
			// Descendants are marked first, then the path up from the node.
			setReloadRequiredChildNodes( node );
			// Walks from the node up to the root's children.
			setReloadRequired( node );
		}
	}

	/**
	 * Sets every descendant invalid directly, without setNodeIcon, since the ancestors are already
	 * handled by the caller.
	 */
	private void invalidateChildNodes( DefaultMutableTreeNode invalidatedNode ) {
		int childCount = invalidatedNode.getChildCount();
		for ( int i = 0; i < childCount; i++ ) {
			DefaultMutableTreeNode childNode = ( DefaultMutableTreeNode ) invalidatedNode.getChildAt( i );
			WorkflowNavigatorTreeNode navigatorNode = ( WorkflowNavigatorTreeNode ) childNode.getUserObject();
			// Each child is flagged, then its subtree, depth first.
			navigatorNode.setIsValid( false );
			invalidateChildNodes( childNode );
		}
	}

	/**
	 * Marks every descendant as needing a reload, depth first.
	 */
	private void setReloadRequiredChildNodes( DefaultMutableTreeNode invalidatedNode ) {
		int childCount = invalidatedNode.getChildCount();
		for ( int i = 0; i < childCount; i++ ) {
			DefaultMutableTreeNode childNode = ( DefaultMutableTreeNode ) invalidatedNode.getChildAt( i );
			WorkflowNavigatorTreeNode navigatorNode = ( WorkflowNavigatorTreeNode ) childNode.getUserObject();
			navigatorNode.setReloadRequired();
			setReloadRequiredChildNodes( childNode );
		}
	}

	/**
	 * Walks the path from the node up to the level just below the root and marks each node whose
	 * direct children are all valid; paths shorter than 2 (the root) are skipped.
	 */
	private void setReloadRequired( DefaultMutableTreeNode invalidatedNode ) {
		TreeNode[] nodePath = invalidatedNode.getPath();
		if ( nodePath.length < 2 ) return;

		int totalLevels = nodePath.length - 1;
		int maxLevel = totalLevels;
		int minLevel = 0; // exclude root level
		// E.g. for root, workflow, activity, leaf it checks leaf, activity and workflow, in that
		// order.
		for ( int i = maxLevel; i > minLevel; i-- ) { // start from lowest level to highest level
			DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) nodePath[ i ];
			// A level with any invalid child keeps its invalid state and is not marked.
			if ( allChildrenValid( node ) ) {
				WorkflowNavigatorTreeNode navigatorNode = ( WorkflowNavigatorTreeNode ) node.getUserObject();
				navigatorNode.setReloadRequired();
			}
		}
	}

	/**
	 * check cached config files for changes. Outdated config files are reloaded, the others are cached again.
	 */
	private void actualizeTree( HashMap<ConfigFile, ArrayList<TreeNode>> oldCachedConfigFiles ) {

		// Rebuilds the nodes of every outdated cached file and carries the entries of unchanged
		// files over into the new cache.
		for ( ConfigFile configFile : oldCachedConfigFiles.keySet() ) { // check all cached config files for changes
			ArrayList<TreeNode> associatedNodes = oldCachedConfigFiles.get( configFile );

			// Nodes of outdated files are rebuilt by reloadConfigFile, which registers the new
			// nodes again through addToCachedConfigFiles.
			if ( configFile.isOutdated() ) { // has a change
				reloadConfigFile( configFile, associatedNodes );
			}
			else {
				// Unchanged files keep their node lists as they are.
				cachedConfigFiles.put( configFile, associatedNodes );
			}
		}
	}

	/**
	 * Re-loads the nodes of a config file.
	 *
	 * @param configFile      config file that has changed
	 * @param associatedNodes nodes associated with the config file
	 */
	private void reloadConfigFile( ConfigFile configFile, ArrayList<TreeNode> associatedNodes ) {
		// The model is needed to signal structural changes to the view after each rebuild.
		DefaultTreeModel model = ( DefaultTreeModel ) tree.getModel();

		int nodeNumber = associatedNodes.size();
		for ( int i = 0; i < nodeNumber; i++ ) {

			DefaultMutableTreeNode invalidatedNode = ( DefaultMutableTreeNode ) associatedNodes.get( i );
			Object userObject = ( ( WorkflowNavigatorTreeNode ) invalidatedNode.getUserObject() ).getObject();

			// Only nodes whose object is a WorkflowPluginActivity are rebuilt; other nodes stay as
			// they were and are not added to the new cache here.
			if ( userObject instanceof WorkflowPluginActivity ) {
				WorkflowPluginActivity wpActivity = ( WorkflowPluginActivity ) userObject;

				String objectId = wpActivity.getModuleInstanceDescriptor().getId();

				// The activity's module instance must still exist in the updated configuration; if
				// not, the error is logged and the old node is left in place.
				if ( moduleInstanceDescriptors.get( objectId ) == null ) {
					log.error( "Program error, contact developer : ModuleInstanceDescriptor " + objectId
							+ " does not exist in the actualized configuration ! " );
				}
				else {
					// The parent is saved before the node is detached, since detaching clears it.
					DefaultMutableTreeNode parentNode = ( DefaultMutableTreeNode ) invalidatedNode.getParent();
					// The old subtree is removed and the node detached from its parent before the
					// replacement is built.
					invalidatedNode.removeAllChildren();
					invalidatedNode.removeFromParent();

					// The rebuilt activity is appended as the parent's last child, so its position
					// among its siblings can change.
					addWorkflowPluginActivitiesToNode( parentNode, wpActivity );
					// Reloads the view from the parent down so the structural change appears.
					model.reload( parentNode );
				}
			}
		}
	}

	// ***** XML validation ************************************************************

	private class ObjectInfo {
		/**
		 * Result of an id map check; it starts valid and collects messages until a failure sets
		 * valid false.
		 */
		private boolean valid = true;
		/**
		 * Read directly by the panel through the field, not through a getter.
		 */
		private StringBuffer messages = new StringBuffer();

		void setValid( boolean valid ) {
			this.valid = valid;
		}

		/**
		 * Appends, ignoring null, so several messages can build up.
		 */
		void addMessage( String message ) {
			if ( message != null ) this.messages.append( message );
		}

		/**
		 * Replaces all earlier messages; null leaves them unchanged.
		 */
		void setMessage( String message ) {
			if ( message != null ) this.messages = new StringBuffer( message );
		}
	}

	/** load XML file
	 *
	 * @throws Exception
	 */
	private void validateXml( ConfigFile configFile ) throws Exception {

		// Reads the file text; null means it could not be read.
		String xmlText = getFileText( configFile );
		// A missing or unreadable file is reported as an exception, so the caller treats it like a
		// schema failure.
		if ( xmlText == null )
			throw new Exception( configFile.getName() + " does not exist (anymore)" );

		// validate XML file
		XmlUtils.validate( configFile.getShortUrl(), xmlText, CastorUtils.SCHEMA_FACTORY );
	}

	/**
	 * Returns the config file's text, or null after logging when the data store cannot supply it.
	 */
	private String getFileText( ConfigFile configFile ) {
		String xmlText;
		try {
			xmlText = configFile.getText();
		}
		catch ( DataStoreException e ) {
			// The error is logged with its stack trace and null returned; callers handle null as
			// missing text.
			log.error( e.getMessage(), e );
			xmlText = null; // signal error.
		}
		return xmlText;
	}
}
