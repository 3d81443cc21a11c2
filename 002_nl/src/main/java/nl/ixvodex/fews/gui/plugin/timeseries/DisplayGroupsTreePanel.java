/*
 * Shows the configured display groups as a Swing tree of group and plot nodes and keeps a time
 * series summary for every node, which feeds the node icons. On the event thread, a one-second
 * timer rebuilds the tree when the display group config files or the region config change, or when
 * a rebuild was requested, and keeps the selection where it can. A background thread calls
 * clearTimeSeriesInfos and loadTimeSeriesInfos to fill two arrays indexed by node index: one holds
 * the per-node summaries and the other marks nodes as visible. Plot summaries are merged up into
 * every ancestor group. Atomic flags link the two threads: markDirty forces a full reload of the
 * summaries, markNodesDirty forces a tree rebuild, and repaintIfNeeded repaints only after icons
 * have changed.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import com.xduke.xswing.DataTipManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ShortcutsThumbnailModel;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.DisplayGroups.GroupNode;
import nl.ixvodex.fews.util.display.DisplayGroups.Node;
import nl.ixvodex.fews.util.display.DisplayGroups.PlotNode;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class DisplayGroupsTreePanel extends JScrollPane implements Disposable {
	private static final Logger log = Logger.getLogger(DisplayGroupsTreePanel.class);

	/**
	 * Label of the tree's root node, which stays hidden because the constructor calls
	 * setRootVisible(false).
	 */
	private static final String ROOT_NODE_NAME = "Shortcuts";

	/**
	 * Runs updateNodesTimerActionListener once a second on the event thread; dispose stops it.
	 */
	private final Timer updateLocationVisibilityTimer;
	private final DisplayGroupsTreeRenderer treeRenderer;

	private JTree tree = null;
	private DefaultMutableTreeNode rootNode = null;
	/**
	 * Maps a topology node id to the group node that carries it. createNodes rebuilds it, and the
	 * topology methods use it to find the summary for each child segment.
	 */
	private Map<String, DisplayGroups.GroupNode> topologyGroupNodeMap = new HashMap<>();
	private PlotNode selectedPlotNode = null;
	/**
	 * Set by getPlotIcon the first time a plot is marked visible. The background load reads and
	 * clears it, so newly drawn plots are loaded before the remaining hidden ones.
	 */
	private final AtomicBoolean treeNodeVisibilityChanged = new AtomicBoolean();
	/**
	 * Called with a null event on each user selection change and from setSelectedPlotNode.
	 * setSelectedPlotNode calls it without a null check, so it has to be set before a selection is
	 * pushed through that method.
	 */
	private ActionListener actionListener = null;

	/**
	 * True means every summary is stale. loadTimeSeriesInfos clears the flag and wipes the
	 * summaries before loading again. It starts true so that the first load fills everything.
	 */
	private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
	/**
	 * True means the tree must be rebuilt. The timer clears it when it rebuilds, and
	 * loadTimeSeriesInfos does nothing while it is set.
	 */
	private final AtomicBoolean nodesDirty = new AtomicBoolean(false);
	/**
	 * False while some summaries are still missing. It is volatile because the background loader
	 * writes it and the event thread reads it in getFolderIcon and repaintIfNeeded.
	 */
	private volatile boolean loadTimeSeriesFinished = true;
	/**
	 * Set whenever a summary changes; repaintIfNeeded clears it when it repaints.
	 */
	private final AtomicBoolean uiIconsDirty = new AtomicBoolean(true);
	/**
	 * Set by clearTimeSeriesInfos when no node was skipped as still valid. A later clear then
	 * returns false at once without walking the nodes, until a load stores a summary again.
	 */
	private boolean timeSeriesInfosClear = false;
	private DisplayGroups displayGroups = DisplayGroups.NONE;
	/**
	 * Indexed by Node.getIndex(). An entry is TRUE once the icon for that plot has been requested,
	 * and null or FALSE otherwise. The field is volatile so that other threads see the larger
	 * array after createNodes replaces it.
	 */
	private volatile AtomicReferenceArray<Boolean> nodeVisibles = new AtomicReferenceArray<Boolean>(0);
	/**
	 * Indexed by Node.getIndex(); null means not loaded yet. A group entry holds the summaries of
	 * the plots below it, combined.
	 */
	private volatile AtomicReferenceArray<TimeSeriesInfo> nodeTimeSeriesInfos = new AtomicReferenceArray<TimeSeriesInfo>(0);
	/**
	 * While true, the listener methods return at once, so selection or expansion changes made by
	 * this code do not fire actions.
	 */
	private boolean disableEvents = false;
	private boolean thresholdIconsVisible = true;
	private final FewsEnvironment environment;
	private boolean topologyPanelNotified = false;
	private boolean timeOfValidityEnabled = false;
	private RelativePeriod defaultRelativePeriod = RelativePeriod.NEVER;
	private ConfigFile[] configFiles;
	private RegionConfig regionConfig = null;
	/**
	 * Time used to drop plots without a visible location. The constructor and setDisplayTime set
	 * it.
	 */
	private long displayTime = Long.MIN_VALUE;
	/**
	 * Topology group seen by the last checkTopologyPanel call; a different group makes the
	 * summaries stale.
	 */
	private SegmentNode selectedTopologyGroup = null;

	/**
	 * Lets the first timer tick run even while the panel is hidden. After that, ticks are skipped
	 * while it is not showing.
	 */
	private final AtomicBoolean initializing = new AtomicBoolean(true);
	private final JPopupMenuPlus treeContextMenu = new JPopupMenuPlus();
	/**
	 * Index of the node the background loop is reading, or null when idle;
	 * getReadTimeSeriesInfosProgress exposes it.
	 */
	private Integer readTimeSeriesInfosProgress = null;

	private void expandAllActionListener(ActionEvent e) {
		if (disableEvents) return;
		// Menu action; expands every row of the tree.
		JTreeUtils.expandAll(tree);
	}

	private void collapseAllActionListener(ActionEvent e) {
		if (disableEvents) return;
		JTreeUtils.collapseAll(tree);
		tree.expandPath(new TreePath(rootNode));//the root node does not collapse
	}

	private void timeOfValidityPositionActionListener(ActionEvent e) {
		if (disableEvents) return;
		// Flips whether the time of validity is drawn before or after the node. It also marks all
		// summaries stale, so the next load cycle reloads them and the tree is repainted.
		treeRenderer.setTimeOfValidityPositionBefore(!treeRenderer.isTimeOfValidityPositionBefore());
		markDirty();
	}

	private void expandActionListener(ActionEvent e) {
		if (disableEvents) return;
		// Only the first selected path is used; the selection mode set in the constructor allows a
		// single path.
		final TreePath[] paths = tree.getSelectionPaths();
		if (paths == null || paths.length < 1)
			return;
		JTreeUtils.expand(tree, paths[0]);
	}

	private void collapseActionListener(ActionEvent e) {
		if (disableEvents) return;
		final TreePath[] paths = tree.getSelectionPaths();
		if (paths == null || paths.length < 1)
			return;
		JTreeUtils.collapse(tree, paths[0]);
		if (paths[0].getLastPathComponent().equals(rootNode))//the root node does not collapse
			tree.expandPath(new TreePath(rootNode));
	}

	public void setDefaultRelativePeriod(final RelativePeriod defaultRelativePeriod) {
		// Null is rejected; this period is used for plots that have no relative view period of
		// their own.
		Arguments.require.notNull(defaultRelativePeriod);
		this.defaultRelativePeriod = defaultRelativePeriod;
	}

	public void setTopologyPanelNotified(final boolean topologyPanelNotified) {
		// When true, summaries are loaded even while the panel is hidden, but then only for plots
		// under the selected topology group. Each completed load also sends the topology group's
		// summaries to the launcher.
		this.topologyPanelNotified = topologyPanelNotified;
	}

	public void setThresholdIconsVisible(final boolean thresholdIconsVisible) {
		// Threshold overlays change the icons, so the summaries are marked stale to reload and
		// repaint.
		this.thresholdIconsVisible = thresholdIconsVisible;
		markDirty();
	}

	/**
	 * Must run on the event thread. this.regionConfig still starts null here, so the first timer
	 * tick sees a non-null region config as new and rebuilds the tree once more.
	 */
	public DisplayGroupsTreePanel(final FewsEnvironment environment, final long displayTime) {
		if (!EventQueue.isDispatchThread())
			throw new IllegalStateException("!EventQueue.isDispatchThread()");

		this.environment = environment;
		this.displayTime = displayTime;

		configFiles = environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().getAll(SystemConfigType.DISPLAY_GROUPS);

		// Builds rootNode before the JTree that uses it as model root. rootNode is still null
		// here, so createNodes skips its own thread check.
		createNodes();
		tree = new JTree(rootNode) {
			@Override
			public String getToolTipText(final MouseEvent event) {
				Point location = event.getPoint();
				final TreePath path = tree.getPathForLocation(location.x, location.y);
				if (path != null) {
					//super is invoked to set tool tip to true
					super.getToolTipText();
					Rectangle rectangle = getPathBounds(path);
					if (rectangle != null && location.x >= rectangle.getX() && location.x <= rectangle.getX() + DisplayGroupsTreePanel.this.getViewport().getViewSize().width) {
						final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
						final Object userObject = selectedNode.getUserObject();
						if (userObject instanceof DisplayGroups.GroupNode)
							return null;
						if (rectangle.contains(location))
							return ((DisplayGroups.PlotNode) userObject).getToolTipText();
					}
				}
				return null;
			}
		};
		tree.setLargeModel(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// F5 with no modifier keys reloads the model, which collapses it, and then expands the
		// group rows top to bottom. Each expandRow adds rows that the loop still reaches, so
		// nested groups also open: if group A holds group B, row 0 (A) is expanded, B becomes row
		// 1 and is expanded next. A tree rebuild is then requested for the next timer tick.
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F5 && !e.isControlDown() && !e.isAltDown() && !e.isShiftDown()) {
					final Object source = e.getSource();
					if (source instanceof JTree) {
						final JTree tree = (JTree) source;
						final DefaultTreeModel defaultTreeModel = (DefaultTreeModel) tree.getModel();
						defaultTreeModel.reload((TreeNode) defaultTreeModel.getRoot());
						int i;
						for (i = 0; i < tree.getRowCount(); i++) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getPathForRow(i).getLastPathComponent();
							if (node != null && node.getUserObject() instanceof DisplayGroups.GroupNode) {
								tree.expandRow(i);
							}
						}
						markNodesDirty();
					}
				}
			}
		});
		treeRenderer = new DisplayGroupsTreeRenderer(this);
		// Restores the position that dispose saves; it defaults to before the node.
		treeRenderer.setTimeOfValidityPositionBefore(UserSettings.getBoolean("DisplayGroupsTreePanel", "TimeOfValidityBeforeNode", true));
		tree.setCellRenderer(treeRenderer);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setBorder(null);
		setViewportView(tree);
		// Selection changes made by the user go to selectionListener; changes made by this code
		// are muted through disableEvents.
		tree.addTreeSelectionListener(this::selectionListener);

		tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		DataTipManager.get().register(tree);
		JTreeUtils.initRowHeight(tree);

		// Expands the root so its children show, with events muted so no action fires during
		// construction.
		disableEvents = true;
		try {
			tree.expandPath(new TreePath(tree.getModel().getRoot()));
		}
		finally {
			disableEvents = false;
		}

		initTreeContextMenu();

		setMinimumSize(new Dimension(100, 50));
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// 1000 ms period; the first tick runs even if the panel is not yet showing.
		updateLocationVisibilityTimer = new Timer(1000, this::updateNodesTimerActionListener);
		updateLocationVisibilityTimer.start();

	}

	private void initTreeContextMenu() {
		// Builds the context menu. Each item runs one of the listener methods above, and each of
		// them does nothing while disableEvents is set.
		treeContextMenu.removeAll();
		treeContextMenu.setTextPrefixedWithNumber(false);
		treeContextMenu.setInvoker(tree);
		treeContextMenu.registerAsContextMenu();
		treeContextMenu.add(Application.getLanguage().getString("Global.Expand"), null, this::expandActionListener);
		treeContextMenu.add(Application.getLanguage().getString("Global.Collapse"), null, this::collapseActionListener);
		treeContextMenu.addSeparator();
		treeContextMenu.add(Application.getLanguage().getString("Global.ExpandAll"), null, this::expandAllActionListener);
		treeContextMenu.add(Application.getLanguage().getString("Global.CollapseAll"), null, this::collapseAllActionListener);
		treeContextMenu.addSeparator();
		treeContextMenu.add(Application.getLanguage().getString("DisplayGroupsTreePanel.TimeOfValidityPosition"), null, this::timeOfValidityPositionActionListener);
	}

	public void markNodesDirty() {
		nodesDirty.set(true);
	}

	public int getNumberOfNodes(){
		// Counts every node depth first, including the hidden root. A root with one group holding
		// two plots gives 4.
		int nrOfNod = 0;
		final Enumeration root = rootNode.depthFirstEnumeration();
		while (root.hasMoreElements()) {
			root.nextElement();
			nrOfNod++;
		}
		return nrOfNod;
	}

	@SuppressWarnings({"unused"})
	private void updateNodesTimerActionListener(final ActionEvent A) {
		// When the panel is showing, the flag is not touched. When it is hidden, only the first
		// tick gets past this check.
		if (!isShowing() && !initializing.getAndSet(false))
			return;
		final ConfigFile[] newConfigFiles = environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().getAll(SystemConfigType.DISPLAY_GROUPS);
		// Element-wise comparison; any change in the display group config files requests a
		// rebuild.
		if (!Arrays.equals(newConfigFiles, configFiles)) {
			configFiles = newConfigFiles;
			nodesDirty.set(true);
		}

		final RegionConfig regionConfig = environment.getRegionConfig();
		// Compared by reference, so any new RegionConfig instance requests a rebuild.
		if (regionConfig != this.regionConfig) {
			this.regionConfig = regionConfig;
			nodesDirty.set(true);
		}

		// getAndSet clears the flag atomically, so a request that arrives after this point causes
		// another rebuild on the next tick.
		if (!nodesDirty.getAndSet(false))
			return;
		createNodes();
		if (timeOfValidityEnabled)
			DisplayGroupsTreePanelTimeOfValiditySorter.sortTree(rootNode,nodeTimeSeriesInfos);
		try {
			disableEvents = true;
			// The selected node is read before the root is replaced, so the new tree can be
			// searched for the same node object.
			DisplayGroups.Node selectedNode = getSelectedNode();
			((DefaultTreeModel) tree.getModel()).setRoot(rootNode);
			DefaultMutableTreeNode node = selectedNode == null ? null : JTreeUtils.getNodeByUserObject(rootNode, selectedNode);
			// Not found: the selection is cleared and the new root is expanded again so its
			// children stay visible.
			if (node == null) {
				setSelectedPlotNode(null);
				if (rootNode != null) tree.expandPath(new TreePath(tree.getModel().getRoot()));
				}
			else if (node.getUserObject() instanceof PlotNode)
				setSelectedPlotNode(node);
			else if (node.getUserObject() instanceof GroupNode) {
				setSelectedPlotNode(null);
				TreePath treePath = new TreePath(node.getPath());
				tree.setSelectionPath(treePath);
				tree.scrollPathToVisible(treePath);
			}
		} finally {
			disableEvents = false;
		}
		// The tree changed, so summaries are marked stale and icons are flagged for repainting.
		markDirty();
		uiIconsDirty.set(true);
	}

	private DisplayGroups.Node getSelectedNode() {
		final TreePath selectionPath = tree.getSelectionPath();
		if (selectionPath == null) return null;
		final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
		if (treeNode == null) return null;
		if (!(treeNode.getUserObject() instanceof Node)) return null;
		return (Node) treeNode.getUserObject();
	}

	private void createNodes() {
		// Only the first call, when rootNode is still null, may run off the event thread.
		if (rootNode != null && !EventQueue.isDispatchThread())
			throw new IllegalStateException("!EventQueue.isDispatchThread()");

		final boolean useIds = !environment.getIdNameDescription("id", "", "description").isEmpty();
		final DisplayGroups displayGroups;
		final DefaultMutableTreeNode rootNode;
		final Map<String, DisplayGroups.GroupNode> topologyGroupNodeMap;
		// The new model is built in local variables, and the fields are replaced only at the end,
		// after the new tree is complete.
		displayGroups = DisplayGroups.getInstance(environment.getDataStore(), environment.getRegionConfig(), useIds, displayTime, environment.isShowLocationsOutsideVisibilityPeriod());
		rootNode = createRootNode(displayGroups, displayTime, environment.isShowLocationsOutsideVisibilityPeriod());
		topologyGroupNodeMap = new HashMap<>();

		// Records every group that has a topology node id. If two groups share an id, the later
		// one wins.
		for (int i = 0, nodeCount = displayGroups.getNodeCount(); i < nodeCount; i++) {
			DisplayGroups.Node node = displayGroups.getNode(i);
			if (node instanceof DisplayGroups.GroupNode) {
				DisplayGroups.GroupNode groupNode = (DisplayGroups.GroupNode) node;
				if (groupNode.getTopologyNodeId() != null)
					topologyGroupNodeMap.put(groupNode.getTopologyNodeId(), groupNode);
			}
		}

		// The arrays are replaced only when the new model has more nodes; the new arrays start
		// empty, so all summaries are dropped. Otherwise the old arrays and their entries are
		// kept. For example, going from 50 to 60 nodes creates arrays of 60, while going from 60
		// to 40 keeps the arrays of 60.
		if (this.displayGroups.getNodeCount() < displayGroups.getNodeCount()) {
			this.nodeVisibles = new AtomicReferenceArray<Boolean>(displayGroups.getNodeCount());
			this.nodeTimeSeriesInfos = new AtomicReferenceArray<TimeSeriesInfo>(displayGroups.getNodeCount());
		}
		this.displayGroups = displayGroups;
		this.rootNode = rootNode;
		this.topologyGroupNodeMap = topologyGroupNodeMap;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	private void selectionListener(final TreeSelectionEvent e) {
		// Ignores changes made by this code.
		if (disableEvents)
			return;
		Node selectedNode = getSelectedNode();
		// If another panel refuses to stop editing, the previous selection is put back with events
		// muted and no action fires.
		if (!environment.stopEditingInAllPanels()) {
			disableEvents = true;
			tree.setSelectionPath(e.getOldLeadSelectionPath());
			disableEvents = false;
			return;
		}
		// Selecting a group clears the selected plot.
		selectedPlotNode = selectedNode instanceof DisplayGroups.PlotNode ? (DisplayGroups.PlotNode) selectedNode : null;

		if (actionListener != null)
			actionListener.actionPerformed(null);
	}

	public long getTimeOfValidityOfSelectedTreeNode() {
		// Returns Long.MIN_VALUE when nothing is selected or its summary is not loaded yet.
		Node node = getSelectedNode();
		if (node == null) {
			return Long.MIN_VALUE;
		}
		TimeSeriesInfo timeSeriesInfo = nodeTimeSeriesInfos.get(node.getIndex());
		if (timeSeriesInfo == null) {
			return Long.MIN_VALUE;
		}
		return timeSeriesInfo.getTimeOfValidity();
	}

	protected String getTimeOfValidityDate(Node node) {
		// Returns an empty string when there is no summary or the time of validity is
		// Long.MIN_VALUE.
		TimeSeriesInfo timeSeriesInfo = nodeTimeSeriesInfos.get(node.getIndex());
		if (timeSeriesInfo == null)
			return "";
		if (timeSeriesInfo.getTimeOfValidity() == Long.MIN_VALUE)
			return "";
		long timeOfValidity = timeSeriesInfo.getTimeOfValidity();
		// When the date pattern ends with ":ss", the last three characters are cut to hide
		// seconds: "12:30:45" becomes "12:30".
		if (environment.getDateFormat().toPattern().endsWith(":ss")) {
			String lastModDate = environment.getDateFormat().format(timeOfValidity);
			return lastModDate.substring(0, lastModDate.length() - 3);
		}
		else
			return environment.getDateFormat().format(timeOfValidity);
	}

	protected Icon getFolderIcon(final Node node, Icon defaultIcon) {
		// Groups keep the default icon until the summary contains 2, or until no reload is pending
		// and the load has finished. Until then, group summaries may still be partly combined.
		final TimeSeriesInfo info = nodeTimeSeriesInfos.get(node.getIndex());
		if (info == null)
			return defaultIcon;
		if (info.contains(2) || !timeSeriesDirty.get() && loadTimeSeriesFinished) {
			int iconVisibility = FewsIcons.COMPLETELY_MISSING_VISIBLE;
			if (thresholdIconsVisible)
				iconVisibility |= FewsIcons.THRESHOLDS_VISIBLE;
			iconVisibility|= FewsIcons.DEFAULT_ICON_AS_BACKGROUND_VISIBLE;
			if (environment.isSomeSeriesCompletelyMissingIconVisible()){
				iconVisibility|= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
			}
			return FewsIcons.getTimeSeriesIcon(defaultIcon, info, iconVisibility, 16, 16);
		}
		return defaultIcon;
	}

	protected Icon getPlotIcon(final Node node, Icon defaultIcon) {
		// Until the runs in the data store finish their first refresh, every plot shows a wait
		// icon. This return comes before the visibility marking, so those plots are marked visible
		// only when they are drawn again later.
		if (!environment.getDataStore().getRuns().isInitialRefreshFinished())
			return new IconStack(new Icon[]{FewsIcons.INVISIBLE, FewsIcons.WAIT});
		final TimeSeriesInfo info = nodeTimeSeriesInfos.get(node.getIndex());
		// Requesting a plot's icon marks it visible. The first time, this also raises
		// treeNodeVisibilityChanged so the loader picks the plot up early.
		Boolean oldVisible = nodeVisibles.getAndSet(node.getIndex(), Boolean.TRUE);
		if (oldVisible != Boolean.TRUE)
			treeNodeVisibilityChanged.set(true);
		// Not loaded yet, so the plot keeps a wait icon until its summary arrives.
		if (info == null)
			return new IconStack(new Icon[]{FewsIcons.INVISIBLE, FewsIcons.WAIT});

		int iconVisibility = FewsIcons.COMPLETELY_MISSING_VISIBLE;
		if (thresholdIconsVisible)
			iconVisibility |= FewsIcons.THRESHOLDS_VISIBLE;
		if (environment.isSomeSeriesCompletelyMissingIconVisible()){
			iconVisibility|= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
		}
		return FewsIcons.getTimeSeriesIcon(defaultIcon, info, iconVisibility, 16, 16);
	}

	public DefaultMutableTreeNode getStartupNodeWithNamesOrIds(final String groupId, final String plotId, boolean showCombinedInitialPropertiesDisplay) {
		// Returns null when the tree exists but holds no nodes. It tries a match by display name,
		// then a match by id, and otherwise falls back to getStartupNode. A null plotId goes
		// straight to the fallback.
		if (isEmpty())
			return null;
		if (plotId == null) {
			return getStartupNode(showCombinedInitialPropertiesDisplay);
		}

		Node node = displayGroups.getNodeByName(groupId, plotId);
		if (node == null && log.isDebugEnabled())
			log.debug("Can not find start up display " + plotId + " in group " + groupId + "  with display name");
		if (node != null) {
			return JTreeUtils.getNodeByUserObject(rootNode, node);
		}

		Node idNode = getNodeById(groupId, plotId);
		if (idNode == null && log.isDebugEnabled())
			log.debug("Can not find start up display " + plotId + " in group " + groupId + "  with display Id");
		if (idNode != null) {
			return JTreeUtils.getNodeByUserObject(rootNode, idNode);
		}
		return getStartupNode(showCombinedInitialPropertiesDisplay);
	}

	public DefaultMutableTreeNode getStartupNodeWithNames(final String groupId, final String plotId, boolean showCombinedInitialPropertiesDisplay) {
		// Like the method above, but it matches by display name only.
		if (isEmpty())
			return null;
		if (plotId != null) {
			Node node = displayGroups.getNodeByName(groupId, plotId);
			if (node == null && log.isDebugEnabled())
				log.debug("Can not find start up display " + plotId + " in group " + groupId);
			if (node != null) {
				return JTreeUtils.getNodeByUserObject(rootNode, node);
			}
		}
		return getStartupNode(showCombinedInitialPropertiesDisplay);
	}

	public DefaultMutableTreeNode getStartupNodeWithIds(final String groupId, final String plotId, boolean showCombinedInitialPropertiesDisplay) {
		// Like the method above, but it matches by id only.
		if (isEmpty())
			return null;
		if (plotId != null) {
			Node idNode = getNodeById(groupId, plotId);
			if (idNode == null && log.isDebugEnabled())
				log.debug("Can not find start up display " + plotId + " in group " + groupId);
			if (idNode != null) {
				return JTreeUtils.getNodeByUserObject(rootNode, idNode);
			}
		}
		return getStartupNode(showCombinedInitialPropertiesDisplay);
	}

	private DefaultMutableTreeNode getStartupNode(final boolean showCombinedInitialPropertiesDisplay) {
		// select first location and plot in it
		PlotNode plotNode;
		// With the combined display, the first selected location that has a matching plot is
		// chosen. The parent filter passed is null, so only a plot's explorer location can match.
		if (showCombinedInitialPropertiesDisplay) {
			final Locations locations = environment.getSelection().getLocations();
			for (int i = 0, n = locations.size(); i < n; i++) {
				plotNode = getPlotNode((Location) locations.get(i), null);
				if (plotNode != null) {
					return JTreeUtils.getNodeByUserObject(rootNode, plotNode);
				}
			}
		}

		// select the last selected segment plot
		final SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
		// The thumbnails display is looked up by its simple class name. When it is absent, index 0
		// is used.
		final ThumbnailsDialog thumbnailsDialog = (ThumbnailsDialog) (Object) environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
		final ShortcutsThumbnailModel thumbnailModel = thumbnailsDialog == null ? null : thumbnailsDialog.getModel();

		final DefaultMutableTreeNode segmentPlotNode = getSegmentPlotNode(selectedSegment, thumbnailModel == null ? 0 : thumbnailModel.getIndexSelectedComponent());
		if (segmentPlotNode != null) {
			return segmentPlotNode;
		} else {
			// No segment plot was found, so the root is returned.
			return rootNode;
		}
	}

	private Node getNodeById(String groupIdParam, String idParam) {

		// Equal group and display ids are rejected with a warning. Otherwise, the first node in
		// index order whose id matches is returned, provided its parent group's id also matches.
		// For either node, the name is used when the id is null.
		if (groupIdParam.equals(idParam)) {
			log.warn("could not select displayGroup with groupId:" + groupIdParam + " and displayId:" + idParam + ". These IDs should be different");
			return null;
		}
		for (int i = 0, n = displayGroups.getNodeCount(); i < n; i++) {
			Node node = displayGroups.getNode(i);

			if (TextUtils.equals(node.getId() == null ? node.getName() : node.getId(), idParam)) {
				// A node that matches the id is expected to have a parent group.
				assert node.getParent() != null;
				if (TextUtils.equals(node.getParent().getId() == null ? node.getParent().getName() : node.getParent().getId(), groupIdParam)) {
					return node;
				}
			}
		}
		return null;
	}

	private PlotNode getPlotNode(final Location location, final Location locationParentFilter) {
		// Returns the first plot in index order whose explorer location equals the location.
		// Failing that, the plot's first location is compared by parent location with the filter.
		for (int i = 0, n = displayGroups.getNodeCount(); i < n; i++) {
			Node node = displayGroups.getNode(i);

			if (node instanceof PlotNode) {
				final PlotNode plotNode = (PlotNode) node;
				if (plotNode.getExplorerLocation() != null && plotNode.getExplorerLocation().equals(location)) {
					return plotNode;
				} else if (locationOrParentEquals(plotNode.getFirstLocation(displayTime, environment.isShowLocationsOutsideVisibilityPeriod()), locationParentFilter)) {
					return plotNode;
				}
			}
		}
		return null;
	}

	public DefaultMutableTreeNode getNode(final String uniqueId) {
		// Looks up the node by its unique id and returns the tree node that holds it.
		Node node = displayGroups.getNode(uniqueId);
		return JTreeUtils.getNodeByUserObject(rootNode, node);
	}

	public DefaultMutableTreeNode getSegmentPlotNode(final SegmentNode segment, int thumbnailIndex) {
		// Walks the segment's display group ids and subtracts each group's tree child count from
		// thumbnailIndex until the index falls inside a group or the last group is reached. With
		// groups of 3 and 4 children and index 5, the first group is skipped, the index becomes 2,
		// and the third child of the second group is picked. Without ids, DisplayGroups supplies
		// the segment's group.
		if (segment == null)
			return null;

		GroupNode plotGroupNode = null;
		final String[] displayGroupIds = segment.getNode().getDisplayGroupIds();
		final int displayGroupIdsLenght = segment.getNode().getDisplayGroupIds() != null ? displayGroupIds.length : 0;
		if (segment.getNode().getDisplayGroupIds() != null && displayGroupIdsLenght > 0) {
			for (int i = 0; i < displayGroupIdsLenght; i++) {
				final Node displayNode = displayGroups.getNode(segment.getNode().getDisplayGroupIds()[i]);
				if (displayNode == null) {
					log.error("display group id :" + segment.getNode().getDisplayGroupIds()[i] + " is not defined or empty");
					return null;
				}
				if (displayNode instanceof GroupNode)
					plotGroupNode = (GroupNode) displayNode;
				final DefaultMutableTreeNode currentNode = JTreeUtils.getNodeByUserObject(rootNode, plotGroupNode);
				// A group that is missing from the tree and fails the view permission check ends
				// the search with an error.
				if (currentNode == null && !hasViewPermission(plotGroupNode)) {
					log.error("User does not have permission to view display group (or one of its parents) with id: " + segment.getNode().getDisplayGroupIds()[i]);
					return null;
				}
				else if (currentNode == null && displayNode instanceof PlotNode) {
					log.error("Config.Error: display id '" + displayNode.getId()
						+ "' was configured where a display group id should be configured.");
					return null;
				}
				else {
					assert currentNode != null;
					// stop at the group containing the index, otherwise continue with the next group
					if (thumbnailIndex < currentNode.getChildCount() || i == displayGroupIdsLenght -1)
						break;
					thumbnailIndex -= currentNode.getChildCount();
				}
			}
		}
		else {
			plotGroupNode = displayGroups.getDisplayGroup(segment);
		}
		if (plotGroupNode == null)
			return null;
		// Picks the plot at the remaining index within the chosen group.
		final PlotNode plotNode = displayGroups.getPlotNode(plotGroupNode, thumbnailIndex);
		return JTreeUtils.getNodeByUserObject(rootNode, plotNode);
	}

	private SegmentNode getSelectedTopologyGroup() {
		final SegmentNode segmentNode = environment.getSegmentSelection().getSelectedSegment();
		if (segmentNode == null)
			return null;
		// A leaf segment is replaced by the group that holds it.
		return segmentNode.isLeaf() ? segmentNode.getGroupNode() : segmentNode;
	}

	private TimeSeriesInfo getTimeSeriesInfo(final PlotNode selectedNode, final TimeSeriesView timeSeriesView, final boolean setViewPeriod) throws DataStoreException {
		// Returns NONE for plots the user may not view. When the panel is hidden but feeds the
		// topology panel, it also returns NONE for plots whose parent group's topology node is not
		// a child of the selected topology group.
		if (!hasViewPermission(selectedNode))
			return TimeSeriesInfo.NONE;
		if (topologyPanelNotified && !isShowing()) {
			final SegmentNode selectedGroup = getSelectedTopologyGroup();
			if (selectedGroup == null)
				return TimeSeriesInfo.NONE;
			final DisplayGroups.GroupNode parent = selectedNode.getParent();
			if (parent == null)
				return TimeSeriesInfo.NONE;
			final String topNodeId = parent.getTopologyNodeId();
			if (topNodeId == null)
				return TimeSeriesInfo.NONE;
			if (selectedGroup.getChildNode(topNodeId) == null)
				return TimeSeriesInfo.NONE;
		}

		if (setViewPeriod) {
			// A seasonal plot uses its season period. Otherwise the plot's own relative period is
			// used, or the default, taken relative to the view's system time.
			final RelativePeriod relativePeriod = (selectedNode.getRelativeViewPeriod() == null) ? defaultRelativePeriod : selectedNode.getRelativeViewPeriod();
			final Period period = selectedNode.hasSeason() ? selectedNode.getSeasonPeriod(environment.getSystemTime(), environment.getTimeZone()) : relativePeriod.getPeriod(timeSeriesView.getSystemTime());
			timeSeriesView.setOverrulingViewPeriod(period);
		}

		// The shift flags are switched on only for this read and then switched off again, because
		// the same view serves every plot.
		if (timeOfValidityEnabled) {
			timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(true);
			timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(true);
		}
		final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(selectedNode.getTimeSeriesSets());
		if (!headers.isEmpty())
			timeSeriesView.setMaxNrOfTimeSteps(100000 / headers.size());
		// The per-series summaries are merged into one summary for the plot.
		final TimeSeriesInfo info = timeSeriesView.readInfos(headers).combine();
		if (timeOfValidityEnabled) {
			timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(false);
			timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(false);
		}
		return info;
	}

	public DefaultMutableTreeNode getSelectedTreeNode() {
		// Returns the raw selected tree node, which may be a group.
		final TreePath newSelection = tree.getSelectionPath();
		if (newSelection != null)
			return (DefaultMutableTreeNode) newSelection.getLastPathComponent();
		return null;
	}

	public void setSelectedPlotNode(final DefaultMutableTreeNode node) {
		// Null clears the selection. The selection is changed with events muted so
		// selectionListener stays silent, and the listener is then called once directly. A node is
		// also scrolled into view.
		if (node == null) {
			disableEvents = true;
			try {
				tree.setSelectionPath(null);
			} finally {
				disableEvents = false;
			}
			selectedPlotNode = null;
			actionListener.actionPerformed(null);
			return;
		}
		final TreePath treePath = new TreePath(node.getPath());
		disableEvents = true;
		try {
			tree.setSelectionPath(treePath);
		} finally {
			disableEvents = false;
		}
		tree.scrollPathToVisible(treePath);
		selectedPlotNode = node.getUserObject() instanceof PlotNode ? (PlotNode) node.getUserObject() : null;
		actionListener.actionPerformed(null);
	}

	private ArrayList<TimeSeriesInfo> getTimeSeriesInfosForTopologyGroup(final SegmentNode selectedTopologyNode) {
		// Returns one summary per child segment that has a group node, using NONE when that group
		// has no summary yet. Children without a group are skipped, so the list can be shorter
		// than the list of children.
		final ArrayList<SegmentNode> childNodes = selectedTopologyNode.getChildNodes();
		final ArrayList<TimeSeriesInfo> timeSerieInfos = new ArrayList<TimeSeriesInfo>(childNodes.size());
		for (SegmentNode childNode : childNodes) {
			final String topologyNodeId = childNode.getNode().getId();
			final GroupNode groupNode = topologyGroupNodeMap.get(topologyNodeId);
			if (groupNode == null)
				continue;
			final TimeSeriesInfo timeSeriesInfo = nodeTimeSeriesInfos.get(groupNode.getIndex());
			timeSerieInfos.add(timeSeriesInfo == null ? TimeSeriesInfo.NONE : timeSeriesInfo);
		}
		return timeSerieInfos;
	}

	public PlotNode getSelectedPlotNode() {
		return selectedPlotNode;
	}

	public boolean isEmpty() {
		// True only when the tree exists and the hidden root has no children.
		return rootNode != null && rootNode.getChildCount() == 0;
	}

	public boolean clearTimeSeriesInfos(final Set<TimeSeriesGroup> timeSeriesGroups, final Set<String> zoomedLocationIds, final TimeSeriesView timeSeriesView) {
		// If the previous call cleared everything, this only marks the load unfinished and returns
		// false.
		if (timeSeriesInfosClear) {
			loadTimeSeriesFinished = false;
			return false;
		}

		// Past the early return, this must run on the background load thread.
		if (EventQueue.isDispatchThread())
			throw new IllegalStateException("clearTimeSeriesInfos should be called from TSD background load thread");

		final SegmentNode selectedGroup = environment.getSegmentSelection().getSelectedSegment();
		final String selectedGroupId = selectedGroup == null ? null : selectedGroup.getNode().getId();

		boolean cleared = false;
		boolean allCleared = true;
		for (int i = 0, nodeCount = displayGroups.getNodeCount(); i < nodeCount; i++) {
			Node node = displayGroups.getNode(i);
			TimeSeriesInfo oldInfo = nodeTimeSeriesInfos.get(node.getIndex());
			// A node with no summary only marks the load unfinished; there is nothing to clear.
			if (oldInfo == null) {
				loadTimeSeriesFinished = false;
				continue;
			}
			// When groups are given and their shallow size is under 1 MiB, only plots whose series
			// the view reports dirty are cleared. Groups are cleared here only as ancestors of a
			// cleared plot. Otherwise every loaded node is cleared.
			if (timeSeriesGroups != null && MemorySizeUtils.getShallowSizeOf(timeSeriesGroups) < 1024 * 1024) {
				// only plot nodes whose time series are affected are cleared
				if (!(node instanceof PlotNode))
					continue;
				PlotNode plotNode = (PlotNode) node;
				if (!timeSeriesView.isDirty(plotNode.getTimeSeriesSets(), timeSeriesGroups, zoomedLocationIds)) {
					allCleared = false;
					continue;
				}
			}

			nodeTimeSeriesInfos.set(node.getIndex(), null);
			final GroupNode parent = node.getParent();
			final String topologyNodeId = parent == null ? null : parent.getTopologyNodeId();
			// The visible flag is reset. It stays true only in topology mode for plots whose
			// parent matches the selected segment, so those plots load in the visible pass; the
			// rest wait until they are drawn again.
			final boolean visible = topologyPanelNotified
					&& selectedGroupId != null
					&& topologyNodeId != null
					&& TextUtils.equals(topologyNodeId, selectedGroupId);
			nodeVisibles.set(node.getIndex(), visible);
			// The parent and all higher ancestors are cleared here. They are recombined when plots
			// are loaded again.
			for (GroupNode ancestor = parent; ancestor != null; ancestor = ancestor.getParent())
				nodeTimeSeriesInfos.set(ancestor.getIndex(), null);
			loadTimeSeriesFinished = false;
			cleared = true;
		}
		// allCleared stays true only if no plot was skipped as still valid.
		timeSeriesInfosClear = allCleared;
		if (cleared)
			uiIconsDirty.set(true);
		return cleared;
	}

	public void loadTimeSeriesInfos(final TimeSeriesView timeSeriesView, final boolean setViewPeriod) throws DataStoreException, ValidationException, InterruptedException {
		// Does nothing while hidden (unless feeding the topology panel) or while a tree rebuild is
		// pending. A stale flag wipes all summaries first.
		if (!isShowing() && !topologyPanelNotified)
			return;
		if (nodesDirty.get())
			return;
		assert timeSeriesView.isOverruleViewPeriodAlways();
		if (timeSeriesDirty.getAndSet(false))
			clearTimeSeriesInfos(null, null, timeSeriesView);
		// The view must use local datum and no display units, otherwise this throws.
		if (!timeSeriesView.isLocalDatum())
			throw new IllegalStateException("!timeSeriesView.isLocalDatum(), this is needless slow");
		if (timeSeriesView.isDisplayUnitsUsed())
			throw new IllegalStateException("timeSeriesView.isDisplayUnitsUsed(), this is needless slow");

		// Returns once every summary is loaded and none was cleared.
		if (loadTimeSeriesFinished)
			return;
		if (environment.isShowLocationsOutsideVisibilityPeriod()) {
			timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
		}

		//calculate the timeserie for the selected node
		PlotNode selectedPlotNode = this.selectedPlotNode;
		if (selectedPlotNode != null && nodeTimeSeriesInfos.get(selectedPlotNode.getIndex()) == null) {
			final TimeSeriesInfo selectedNodeInfo = getTimeSeriesInfo(selectedPlotNode, timeSeriesView, setViewPeriod);
			if (selectedNodeInfo == null)
				return;
			nodeTimeSeriesInfos.set(selectedPlotNode.getIndex(), selectedNodeInfo);
			timeSeriesInfosClear = false;
			uiIconsDirty.set(true);
		}
		// calculate all visible timeSerieinfos, start with the selected node
		//most first the node of the selected node to have them ready when you switch from time period
		if (selectedPlotNode != null)
			loadTimeSeriesInfos(timeSeriesView, selectedPlotNode.getParent(), true, setViewPeriod);
		loadTimeSeriesInfos(timeSeriesView, null, true, setViewPeriod);

		// calculate the timeserie for the other node expect the visible node which have already been calculated

		if (selectedPlotNode != null)
			loadTimeSeriesInfos(timeSeriesView, selectedPlotNode.getParent(), false, setViewPeriod);
		loadTimeSeriesInfos(timeSeriesView, null, false, setViewPeriod);

		// An interrupt leaves the load unfinished, so the next call resumes with the summaries
		// that are still missing. Only a completed load resets progress and schedules the topology
		// update on the event thread.
		loadTimeSeriesFinished = !Thread.currentThread().isInterrupted();
		if (loadTimeSeriesFinished) {
			readTimeSeriesInfosProgress = null;
			if (topologyPanelNotified)
				EventQueue.invokeLater(this::notifyTopologyPanelRunnable);
			uiIconsDirty.set(true);
		}
	}

	private void loadTimeSeriesInfos(TimeSeriesView timeSeriesView, DisplayGroups.GroupNode parent, boolean visibleNodes, final boolean setViewPeriod) throws ValidationException,
			DataStoreException {
		if (!topologyPanelNotified && !isShowing())
			return;
		final DisplayGroups displayGroups = this.displayGroups;
		for (int i = 0, nodeCount = displayGroups.getNodeCount(); i < nodeCount; i++) {
			final Node node = displayGroups.getNode(i);
			readTimeSeriesInfosProgress = node.getIndex();
			if (node instanceof GroupNode)
				continue;
			final PlotNode plotNode = (PlotNode) node;
			if (parent != null && plotNode.getParent() != parent)
				continue;
			if (nodeTimeSeriesInfos.get(node.getIndex()) != null)
				continue;
			if (visibleNodes && nodeVisibles.get(node.getIndex()) != Boolean.TRUE) {
				continue;
			}
			// In the hidden pass, plots drawn in the meantime are loaded first. That nested call
			// passes true, so it cannot recurse again.
			if (!visibleNodes && treeNodeVisibilityChanged.getAndSet(false)) {
				loadTimeSeriesInfos(timeSeriesView, parent, true, setViewPeriod);
			}
			// Each summary is stored as soon as it is read, so icons fill in one by one.
			nodeTimeSeriesInfos.set(node.getIndex(), getTimeSeriesInfo(plotNode, timeSeriesView, setViewPeriod));
			uiIconsDirty.set(true);
			timeSeriesInfosClear = false;
		}
		for (int i = 0, nodeCount = displayGroups.getNodeCount(); i < nodeCount; i++) {
			// update the groupnodes
			Node node = displayGroups.getNode(i);
			if (node instanceof GroupNode)
				continue;
			PlotNode plotNode = (PlotNode) node;
			if (parent != null && plotNode.getParent() != parent)
				continue;
			if (visibleNodes && nodeVisibles.get(node.getIndex()) != Boolean.TRUE)
				continue;
			TimeSeriesInfo timeSeriesInfo = nodeTimeSeriesInfos.get(node.getIndex());
			if (timeSeriesInfo == null) {
				continue;
			}
			updateParentsTimeSeriesInfo(plotNode);
			uiIconsDirty.set(true);
			timeSeriesInfosClear = false;

		}
		readTimeSeriesInfosProgress = null;

	}

	private void updateParentsTimeSeriesInfo(PlotNode node) {
		// Walks up the ancestors. Each ancestor's summary is combined with the running value, and
		// the result becomes both that ancestor's summary and the value passed to the next one up.
		TimeSeriesInfo nodeInfo = nodeTimeSeriesInfos.get(node.getIndex());
		assert nodeInfo != null;
		GroupNode parent = node.getParent();
		while (parent != null) {
			TimeSeriesInfo timeSeriesInfo = nodeTimeSeriesInfos.get(parent.getIndex());
			timeSeriesInfo = TimeSeriesInfo.combine(timeSeriesInfo, nodeInfo);
			nodeTimeSeriesInfos.set(parent.getIndex(), timeSeriesInfo);
			nodeInfo = timeSeriesInfo;
			parent = parent.getParent();
			timeSeriesInfosClear = false;
		}
	}

	private void notifyTopologyPanelRunnable() {

		final SegmentNode selectedTopologyNode = getSelectedTopologyGroup();
		if (selectedTopologyNode == null)
			return;

		ArrayList<TimeSeriesInfo> timeSeriesInfos = getTimeSeriesInfosForTopologyGroup(selectedTopologyNode);
		if (timeSeriesInfos.isEmpty())
			return;
		FewsInstance.getLauncher().updateTimeSeriesInfosConsumers(timeSeriesInfos);

	}

	public void markDirty() {
		timeSeriesDirty.set(true);
	}

	public void checkTopologyPanel() {
		// Compares the selected topology group by reference with the last one seen. A change marks
		// the summaries stale so they reload for the new group.
		if (!topologyPanelNotified)
			return;
		final SegmentNode selectedTopologyNode = getSelectedTopologyGroup();
		if (selectedTopologyGroup == selectedTopologyNode)
			return;
		selectedTopologyGroup = selectedTopologyNode;
		timeSeriesDirty.set(true);
	}

	public void repaintIfNeeded(boolean waitForLoadFinished) {
		// No repaint while a reload is pending. With waitForLoadFinished, there is also no repaint
		// while loading. The icon flag is cleared only when a repaint happens.
		if (timeSeriesDirty.get())
			return;
		if (!loadTimeSeriesFinished && waitForLoadFinished)
			return;
		if (uiIconsDirty.getAndSet(false))
			tree.repaint();
	}

	public boolean isDirty() {
		return timeSeriesDirty.get();
	}

	public List<PlotNode> getSelectedGroupPlotNodes() {
		// Event thread only. Returns the plots at any depth under the selected node, and an empty
		// list when nothing is selected or the selected node has no children.
		if (!EventQueue.isDispatchThread()) {
			throw new IllegalStateException("!EventQueue.isDispatchThread()");
		}
		ArrayList<PlotNode> plotNodes = new ArrayList<PlotNode>();
		final TreePath newSelection = tree.getSelectionPath();
		if (newSelection == null) {
			return plotNodes;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) newSelection.getLastPathComponent();
		if (node.isLeaf()) {
			return plotNodes;
		}
		else {
			addPlotNodes(plotNodes, node);
		}
		return plotNodes;
	}

	private static void addPlotNodes(List<PlotNode> plotNodes, DefaultMutableTreeNode parentNode) {
		// Recurses depth first and adds plots in tree order.
		for (int c = 0, childCount = parentNode.getChildCount(); c < childCount; c++) {
			final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) parentNode.getChildAt(c);
			Object nodeObject = treeNode.getUserObject();
			if (nodeObject instanceof PlotNode) {
				plotNodes.add((PlotNode) nodeObject);
			}
			if (treeNode.getChildCount() > 0) {
				addPlotNodes(plotNodes, treeNode);
			}
		}
	}

	private static boolean locationOrParentEquals(Location location1, Location location2) {
		// Compares each location's parent, or the location itself when it has no parent. Two
		// children of the same parent therefore match. Null on either side gives false.
		if (location1 == null || location2 == null) {
			return false;
		}
		location1 = location1.getParentLocation() == Location.NONE ? location1 : location1.getParentLocation();
		location2 = location2.getParentLocation() == Location.NONE ? location2 : location2.getParentLocation();
		return location1.equals(location2);
	}

	public static RelativePeriod getUnzoomedPlotPeriod(final PlotNode plot, final RelativePeriod defaultPeriod) {
		// Returns the plot's own relative view period, or the given default when it has none.
		return plot.getRelativeViewPeriod() == null ? defaultPeriod : plot.getRelativeViewPeriod();
	}

	@Override
	public void setVisible(boolean aFlag) {
		// Showing or hiding the panel marks the summaries stale.
		markDirty();
		super.setVisible(aFlag);
	}

	public void setDisplayTime(long displayTime) {
		// A rebuild is requested only when the new time falls outside the current groups' valid
		// period.
		if (this.displayTime == displayTime)
			return;
		this.displayTime = displayTime;
		if (displayGroups.getValidPeriod().contains(displayTime))
			return;
		markNodesDirty();
	}

	@Override
	public void dispose() {
		// Saves the renderer's position for the next constructor and stops the timer.
		UserSettings.setBoolean("DisplayGroupsTreePanel", "TimeOfValidityBeforeNode", treeRenderer.isTimeOfValidityPositionBefore());
		updateLocationVisibilityTimer.stop();
	}

	public static DefaultMutableTreeNode createRootNode(final DisplayGroups displayGroups, final long displayTime, final boolean showLocationsOutsideVisibilityPeriod) {
		// Adds nodes in index order. A node is attached to the group holding its parent, but only
		// if that group was already added; otherwise it goes directly under the root. Plots
		// without a visible location at displayTime are dropped unless the valid period is
		// ANY_TIME or locations outside it are shown.
		final Period validPeriod = new Period(displayTime, displayTime);
		final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(ROOT_NODE_NAME);
		final ArrayList<DefaultMutableTreeNode> parentNodes = new ArrayList<DefaultMutableTreeNode>();
		parentNodes.add(rootNode);
		for (int i = 0, nodeCount = displayGroups.getNodeCount(); i < nodeCount; i++) {
			final Node node = displayGroups.getNode(i);
			if (!hasViewPermission(node))
				continue;

			final boolean group = node instanceof GroupNode;
			final DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node, group);

			if (displayGroups.getValidPeriod() != Period.ANY_TIME && node instanceof PlotNode) {
				PlotNode plotNode = (PlotNode) node;
				if (!showLocationsOutsideVisibilityPeriod) {
					if (!plotNode.containsVisibleLocation(validPeriod)) {
						continue;
					}
				}
			}

			final DefaultMutableTreeNode parentNode = getParentNode(parentNodes, node.getParent());
			if (parentNode == null) {
				rootNode.add(treeNode);
			}
			else {
				parentNode.add(treeNode);
			}
			if (group) parentNodes.add(treeNode);
		}

		// Empty groups are removed from the most recently added group back to the first. If group
		// A holds only group B and B has no plots, B is removed first, which leaves A empty so it
		// is removed too. An empty root stays.
		while (!parentNodes.isEmpty()) {
			DefaultMutableTreeNode parentNode = parentNodes.get(parentNodes.size() - 1);
			if (parentNode.getChildCount() == 0)
				parentNode.removeFromParent();
			parentNodes.remove(parentNodes.size() - 1);
		}
		return rootNode;
	}

	private static boolean hasViewPermission(Node node) {
		// A plot needs its own view permission and that of every ancestor group. A group needs its
		// own and its ancestors'.
		GroupNode group = null;
		if (node instanceof PlotNode) {
			if (!Permissions.getInstance().hasPermission(((PlotNode) node).getViewPermission()))
				return false;
			group = node.getParent();
		} else if (node instanceof GroupNode) {
			group = (GroupNode) node;
		}

		while (group != null) {
			if (!Permissions.getInstance().hasPermission(group.getViewPermission()))
				return false;
			group = group.getParent();
		}
		return true;
	}

	private static DefaultMutableTreeNode getParentNode(final ArrayList<DefaultMutableTreeNode> parentNodes, final GroupNode searchNode) {
		// Linear scan by identity. Returns null when searchNode is null or was not added.
		if (searchNode == null)
			return null;
		for (int i = 0, n = parentNodes.size(); i < n; i++) {
			final DefaultMutableTreeNode parentNode = parentNodes.get(i);
			if (parentNode.getUserObject() == searchNode)
				return parentNode;
		}
		return null;
	}

	public TimeSeriesInfo getTimeSeriesInfo(final Node plotNode) {
		// Returns null when the node is not loaded yet.
		return nodeTimeSeriesInfos.get(plotNode.getIndex());
	}

	@Override
	public void addMouseListener(MouseListener l) {
		tree.addMouseListener(l);
	}

	@Override
	public void removeMouseListener(MouseListener l) {
		tree.removeMouseListener(l);
	}

	public void setTimeOfValidityEnabled(boolean timeOfValidityEnabled) {
		// Also decides whether tree rebuilds sort by time of validity and whether reads shift
		// invalid start and end times.
		this.timeOfValidityEnabled = timeOfValidityEnabled;
		treeRenderer.setTimeOfValidityEnabled(timeOfValidityEnabled);
	}

	public Integer getReadTimeSeriesInfosProgress() {
		// Returns the index of the node being read, or null when idle.
		return readTimeSeriesInfosProgress;
	}

	public void setTimeOfValidityColor(Color timeOfValidityColor) {
		treeRenderer.setTimeOfValidityColor(timeOfValidityColor);
	}

	public DisplayGroups getDisplayGroups() {
		return displayGroups;
	}
}
