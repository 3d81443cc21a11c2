/*
 * Shows the configured display groups as a Swing tree and decorates each group and plot with an
 * icon and an optional time-of-validity label built from per-node time series summaries. The node
 * structure comes from DisplayGroups.getInstance and createRootNode, and a one-second Swing timer
 * rebuilds it on the event thread when the display-group config files, the region config or the
 * nodesDirty flag change. A background loader calls clearTimeSeriesInfos and loadTimeSeriesInfos,
 * which fill nodeTimeSeriesInfos by node index: plots are read first, then each ancestor group
 * receives a combination of its plots. getFolderIcon, getPlotIcon and getTimeOfValidityDate turn
 * those infos into what a node shows, and repaintIfNeeded repaints only when the atomic dirty
 * flags allow it.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import com.xduke.xswing.DataTipManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JScrollBar;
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
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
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
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.SmallMutableTreeNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class DisplayGroupsTreePanel extends JScrollPane implements Disposable
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Label of the root tree node; the root itself is hidden because the constructor calls
     * setRootVisible(false).
     */
    private static final String ROOT_NODE_NAME = "Shortcuts";

    private final FewsEnvironment environment;
    /**
     * Fires updateNodesTimerActionListener every 1000 ms from the constructor on; dispose stops
     * it.
     */
    private final Timer updateLocationVisibilityTimer;
    private final DisplayGroupsTreeRenderer treeRenderer;

    private JTree tree = null;
    private DefaultMutableTreeNode rootNode = null;
    /**
     * Maps a topology node id to the display group configured for it; rebuilt by createNodes and
     * read by getTimeSeriesInfosForTopologyGroup to find the infos for child segments.
     */
    private Map<String,DisplayGroups.GroupNode> topologyGroupNodeMap = new HashMap();
    /**
     * Set by selectionListener and setSelectedPlotNode, null when the selection is not a plot;
     * loadTimeSeriesInfos reads it first so the selected plot and its siblings get their infos
     * before the rest.
     */
    private DisplayGroups.PlotNode selectedPlotNode = null;
    /**
     * Set by getPlotIcon the first time a plot is rendered; the full loading pass consumes it to
     * read the newly visible plots before going on with hidden ones.
     */
    private final AtomicBoolean treeNodeVisibilityChanged = new AtomicBoolean();
    private ActionListener actionListener = null;
    /**
     * Starts true so the first loadTimeSeriesInfos clears and rereads every info; markDirty sets
     * it again. While it is set, repaintIfNeeded does nothing and getFolderIcon shows the fallback
     * for completely missing groups.
     */
    private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
    /**
     * Request to rebuild the nodes, consumed by the timer; while it is set loadTimeSeriesInfos
     * returns at once, because node indexes may change on rebuild.
     */
    private final AtomicBoolean nodesDirty = new AtomicBoolean(false);
    /**
     * Written by the background loader (clearTimeSeriesInfos refuses the event thread) and read by
     * icon and repaint code, hence volatile. True means no info is waiting to be read; every place
     * that nulls an info sets it false.
     */
    private volatile boolean loadTimeSeriesFinished = true;
    /**
     * Set after any info change so the next repaintIfNeeded repaints the tree once.
     */
    private final AtomicBoolean uiIconsDirty = new AtomicBoolean(true);
    /**
     * True after a clear pass that kept no info; a further clear then returns false at once. Any
     * stored info resets it to false.
     */
    private boolean timeSeriesInfosClear = false;
    private DisplayGroups displayGroups = DisplayGroups.NONE;
    /**
     * Per node index, TRUE once the plot's icon has been requested; the visible-only loading
     * passes read only those plots. Grown to the node count in createNodes.
     */
    private final AtomicSparseArray<Boolean> nodeVisibles = Clasz.boxedBooleans.newAtomicSparseArray(0);
    /**
     * Per node index, null while not yet read; a group entry holds the combination of the infos of
     * the plots below it.
     */
    private final AtomicSparseArray<TimeSeriesInfo> nodeTimeSeriesInfos = TimeSeriesInfo.clasz.newAtomicSparseArray(0);
    /**
     * Suppresses the listeners while selection or expansion is changed by this class itself, so
     * those changes do not count as user actions.
     */
    private boolean disableEvents = false;
    private boolean thresholdIconsVisible = true;
    private boolean topologyPanelNotified = false;
    private boolean timeOfValidityEnabled = false;

    private RelativePeriod defaultRelativePeriod = RelativePeriod.NEVER;
    private ConfigFile[] configFiles;
    private RegionConfig regionConfig = null;

    /**
     * Time at which location visibility is judged when nodes are built; a change only forces a
     * rebuild when it leaves the valid period of the display groups.
     */
    private long displayTime = Long.MIN_VALUE;
    /**
     * Last topology group seen by checkTopologyPanel, compared by reference to detect a change.
     */
    private SegmentNode selectedTopologyGroup = null;
    /**
     * Lets a timer tick run while the panel is not showing, until the first such hidden tick
     * clears it.
     */
    private final AtomicBoolean initializing = new AtomicBoolean(true);
    /**
     * Index of the node the loader is examining, or null when no pass is running.
     */
    private Integer readTimeSeriesInfosProgress = null;

    /**
     * Passed to getTimeSeriesSets when reading and checking plots; null when no visibility group
     * is active.
     */
    private String activeVisibilityGroup = null;

    private void expandAllActionListener(ActionEvent e)
    {
        if(disableEvents) return;
        JTreeUtils.expandAll(tree);
    }

    private void collapseAllActionListener(ActionEvent e)
    {
        if(disableEvents) return;
        JTreeUtils.collapseAll(tree);
        // Collapsing all also collapses the hidden root; expanding it again keeps the top-level
        // groups on screen, since a collapsed hidden root would leave the tree blank.
        tree.expandPath(new TreePath(rootNode));
    }

    private void timeOfValidityPositionActionListener(ActionEvent e)
    {
        if(disableEvents) return;
        // Moves the time-of-validity label to the other side of the node and marks the infos dirty
        // so they are reread and the icons repainted.
        treeRenderer.setTimeOfValidityPositionBefore(!treeRenderer.isTimeOfValidityPositionBefore());
        markDirty();
    }

    private void expandActionListener(ActionEvent e)
    {
        if(disableEvents) return;
        TreePath[] treePaths = tree.getSelectionPaths();
        // The tree allows a single selection, so only the first path is used; nothing happens
        // without a selection.
        if(treePaths == null || treePaths.length < 1) return;
        JTreeUtils.expand(tree, treePaths[0]);
    }

    private void collapseActionListener(ActionEvent e)
    {
        if(disableEvents) return;
        TreePath[] treePaths = tree.getSelectionPaths();
        if(treePaths == null || treePaths.length < 1) return;
        JTreeUtils.collapse(tree, treePaths[0]);
        TreeNode treeNode = (TreeNode) treePaths[0].getLastPathComponent();
        // Collapsing the root would hide every row because the root is invisible, so it is
        // expanded again.
        if(treeNode.equals(rootNode)) tree.expandPath(new TreePath(rootNode));
    }

    public void setDefaultRelativePeriod(RelativePeriod defaultRelativePeriod)
    {
        // A null period is rejected; RelativePeriod.NEVER stays the default until this is called.
        Arguments.require.notNull(defaultRelativePeriod);
        this.defaultRelativePeriod = defaultRelativePeriod;
    }

    public void setTopologyPanelNotified(boolean topologyPanelNotified)
    {
        this.topologyPanelNotified = topologyPanelNotified;
    }

    public void setThresholdIconsVisible(boolean thresholdIconsVisible)
    {
        this.thresholdIconsVisible = thresholdIconsVisible;
        markDirty(); // trigger refresh of icons in tree nodes
    }

    /**
     * The warning icons of the tree are the threshold icons (the "warnings" button of the display).
     */
    public void setWarningIconsVisible(boolean warningIconsVisible)
    {
        setThresholdIconsVisible(warningIconsVisible);
    }

    /**
     * The edit permission of the plot, else of its nearest group that has one.
     */
    public String getEditPermission(DisplayGroups.PlotNode plotNode)
    {
        return displayGroups.getEditPermission(plotNode);
    }

    private final JPopupMenuPlus treeContextMenu = new JPopupMenuPlus();

    public DisplayGroupsTreePanel(FewsEnvironment environment, long displayTime)
    {
        // The tree is built and changed here, so construction must run on the event thread.
        if(!EventQueue.isDispatchThread()) throw new IllegalStateException("!EventQueue.isDispatchThread()");

        this.environment = environment;
        this.displayTime = displayTime;
        // Kept so the timer can detect a change of the display-group config files and rebuild.
        this.configFiles = environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().getAll(SystemConfigType.DISPLAY_GROUPS);
        // Builds rootNode and the display groups before the JTree, which is created around
        // rootNode.
        createNodes();
        tree = new JTree(rootNode)
        {
            @Override
            public void scrollPathToVisible(TreePath path)
            {
                // Remembers the horizontal scroll position and restores it after the inherited
                // scroll, so selecting a deep node scrolls only vertically: a bar at 120 is back
                // at 120 afterwards.
                JScrollBar bar = DisplayGroupsTreePanel.this.getHorizontalScrollBar();
                int x = bar == null ? 0 : bar.getValue();
                super.scrollPathToVisible(path);
                if(bar != null) bar.setValue(x);
            }
        };
        tree.setLargeModel(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // Ctrl with '+' expands every node, and the key is consumed so no other listener
                // handles it.
                if(e.getKeyChar() == '+' && e.isControlDown())
                {
                    JTreeUtils.expandAll(tree);
                    e.consume();
                    return;
                }
            }
        });
        treeRenderer = new DisplayGroupsTreeRenderer(this);
        // The label side is read from user settings, true when unset, and dispose writes it back.
        treeRenderer.setTimeOfValidityPositionBefore(UserSettings.getBoolean("DisplayGroupsTreePanel", "TimeOfValidityBeforeNode", true));
        tree.setCellRenderer(treeRenderer);
        // The root is hidden, and root handles let the top-level groups still be expanded and
        // collapsed.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setBorder(null);
        this.setViewportView(tree);
        tree.addTreeSelectionListener(this::selectionListener);
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        DataTipManager.get().register(tree);
        JTreeUtils.initRowHeight(tree);
        // Expanding the root here is setup, so the event-handling listeners are switched off
        // around it and switched back on even if the expand throws.
        disableEvents = true;
        try
        {
            tree.expandPath(new TreePath(tree.getModel().getRoot()));
        }
        finally
        {
            disableEvents = false;
        }

        initTreeContextMenu();

        setMinimumSize(new Dimension(100, 50));
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Node rebuilds and visibility checks run from this timer on the event thread, once a
        // second.
        updateLocationVisibilityTimer = new Timer(1000, this::updateNodesTimerActionListener);
        updateLocationVisibilityTimer.start();
    }

    private void initTreeContextMenu()
    {
        // Clearing first lets this method be called again without doubling the menu items.
        treeContextMenu.removeAll();
        treeContextMenu.setTextPrefixedWithNumber(false);

        treeContextMenu.setInvoker(tree);
        treeContextMenu.registerAsContextMenu();

        treeContextMenu.add(Messages.get("Global.Expand"), null, this::expandActionListener);
        treeContextMenu.add(Messages.get("Global.Collapse"), null, this::collapseActionListener);
        treeContextMenu.addSeparator();
        treeContextMenu.add(Messages.get("Global.ExpandAll"), null, this::expandAllActionListener);
        treeContextMenu.add(Messages.get("Global.CollapseAll"), null, this::collapseAllActionListener);
        // The time-of-validity position item is only offered when the region config defines a
        // time-of-validity flag source column.
        if(environment.getRegionConfig().getFlagSourceColumns().getTimeOfValidityColumn() != FlagSourceColumn.NONE)
        {
            treeContextMenu.addSeparator();
            treeContextMenu.add(
                Messages.get("DisplayGroupsTreePanel.TimeOfValidityPosition"),
                null,
                this::timeOfValidityPositionActionListener
            );
        }
    }

    public void markNodesDirty()
    {
        nodesDirty.set(true);
    }

    /**
     * Counts every node in depth-first order, including the hidden root: a root with two groups of
     * one plot each gives 5.
     */
    public int getNumberOfNodes()
    {
        int count = 0;
        Enumeration enumerator = rootNode.depthFirstEnumeration();
        while(enumerator.hasMoreElements())
        {
            enumerator.nextElement();
            count++;
        }
        return count;
    }

    private void updateNodesTimerActionListener(ActionEvent event)
    {
        // Runs while the panel is showing; while hidden, a tick only proceeds if initializing is
        // still true, and that tick clears it, so the nodes are built once even for a panel that
        // has never been shown.
        if(!isShowing() && !initializing.getAndSet(false))
        {
            return;
        }

        ConfigFile[] newConfigFiles = environment.getDataStore().getConfig().getSystemConfigFiles().getDefaults().getAll(SystemConfigType.DISPLAY_GROUPS);
        // Arrays.equals compares the file arrays element by element, so a changed, added or
        // removed display-group file triggers a rebuild.
        if(!Arrays.equals(newConfigFiles, configFiles))
        {
            configFiles = newConfigFiles;
            nodesDirty.set(true);
        }

        RegionConfig newRegionConfig = environment.getRegionConfig();
        // Compared by reference: any new region config object triggers a rebuild.
        if(newRegionConfig != regionConfig)
        {
            regionConfig = newRegionConfig;
            nodesDirty.set(true);
        }

        // Reads and clears the request in one step, so a request made during the rebuild is kept
        // for the next tick.
        if(!nodesDirty.getAndSet(false)) return;
        createNodes();

        // When time of validity is on, the new tree is sorted using the infos loaded so far.
        if(timeOfValidityEnabled) DisplayGroupsTreePanelTimeOfValiditySorter.sortTree(rootNode, nodeTimeSeriesInfos);

        try
        {
            disableEvents = true;
            // The selection is read before the root is replaced, because the old tree path does
            // not belong to the new tree.
            Node selectedNode = getSelectedNode();
            ((DefaultTreeModel)tree.getModel()).setRoot(rootNode);
            // The previous node is looked up by its user object in the new tree; without a match
            // the selection is cleared and the root expanded.
            DefaultMutableTreeNode node = selectedNode == null ? null : JTreeUtils.getNodeByUserObject(rootNode, selectedNode);
            if(node == null)
            {
                setSelectedPlotNode(null);
                if(rootNode != null) tree.expandPath(new TreePath(tree.getModel().getRoot()));
            }
            else if(node.getUserObject() instanceof PlotNode)
            {
                setSelectedPlotNode(node);
            }
            else if(node.getUserObject() instanceof GroupNode)
            {
                // A selected group stays selected and scrolled into view, but no plot is selected.
                setSelectedPlotNode(null);
                TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
            }
        }
        finally
        {
            disableEvents = false;
        }

        // The rebuilt tree needs its infos reread and its icons repainted.
        markDirty();
        uiIconsDirty.set(true);
    }

    /**
     * Changing the visibility group clears the infos of plots whose time series sets may depend on
     * it, plus their direct parent group, so the loader reads them again. Plots with no visibility
     * groups keep their infos. When neither group is null, containsReference compares by reference
     * and a plot is cleared only if it lists the old or the new group: going from A to B leaves a
     * plot listing only C untouched and clears one listing A.
     */
    public void setActiveVisibilityGroup(String group)
    {
        final String prevGroup = activeVisibilityGroup;
        if(TextUtils.internEquals(prevGroup, group)) return;
        activeVisibilityGroup= group;

        boolean changed = false;
        int nrNodes = displayGroups.getNodeCount();
        for(int i = 0; i < nrNodes; i++)
        {
            Node node = displayGroups.getNode(i);
            if(!(node instanceof PlotNode)) continue;
            final String[] visibilityGroups = ((PlotNode) node).getVisibilityGroups();
            if(visibilityGroups.length != 0
                && ( prevGroup == null || group == null
                 || ObjectArrayUtils.containsReference(visibilityGroups, group)
                 || ObjectArrayUtils.containsReference(visibilityGroups, prevGroup)
                )
            )
            {
                nodeTimeSeriesInfos.set(node.getIndex(), null);
                GroupNode parent = node.getParent();
                if(parent != null) nodeTimeSeriesInfos.set(parent.getIndex(), null);
                loadTimeSeriesFinished = false;
                changed = true;
            }
        }
        if(changed) uiIconsDirty.set(true); // trigger refresh of icons in tree nodes
    }

    /**
     * Returns null without a selection or when the selected tree node carries no
     * DisplayGroups.Node, as for the root whose user object is its label.
     */
    private DisplayGroups.Node getSelectedNode()
    {
        TreePath path = tree.getSelectionPath();
        if(path == null) return null;
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        if(treeNode == null) return null;
        if(!(treeNode.getUserObject() instanceof DisplayGroups.Node)) return null;
        return (DisplayGroups.Node) treeNode.getUserObject();
    }

    private void createNodes()
    {
        // Off the event thread only the first build, started by the constructor, is allowed; later
        // rebuilds replace a tree that may be on screen.
        if(rootNode != null)
        {
            if(!EventQueue.isDispatchThread())
            {
                throw new IllegalStateException("!EventQueue.isDispatchThread()");
            }
        }
        // Tells DisplayGroups.getInstance whether the environment's id/name/description setting is
        // non-empty.
        boolean hasIds = !environment.getIdNameDescription("id", "", "description").isEmpty();

        DisplayGroups newDisplayGroups = DisplayGroups.getInstance(
            environment.getDataStore(),
            environment.getRegionConfig(),
            hasIds,
            displayTime,
            environment.isShowLocationsOutsideVisibilityPeriod()
        );
        DefaultMutableTreeNode newRootNode = createRootNode(
            newDisplayGroups,
            displayTime,
            environment.isShowLocationsOutsideVisibilityPeriod()
        );
        // The new structure is built in locals and assigned to the fields only at the end, so an
        // exception during the build leaves the previous groups, tree and map in place.
        Map /* String, GroupNode */ newTopologyGroupNodeMap = new HashMap();

        int count = newDisplayGroups.getNodeCount();
        for(int i = 0; i < count; i++)
        {
            Node node = newDisplayGroups.getNode(i);
            if(!(node instanceof GroupNode)) continue;
            GroupNode groupNode = (GroupNode) node;
            // Only groups with a topology node id are mapped; when two groups share one id, the
            // later one in node order wins.
            if(groupNode.getTopologyNodeId() != null) newTopologyGroupNodeMap.put(groupNode.getTopologyNodeId(), groupNode);
        }

        // Grows both per-index arrays so every node index of the new groups can be stored.
        nodeVisibles.ensureLength(newDisplayGroups.getNodeCount());
        nodeTimeSeriesInfos.ensureLength(newDisplayGroups.getNodeCount());

        displayGroups = newDisplayGroups;
        rootNode = newRootNode;
        topologyGroupNodeMap = newTopologyGroupNodeMap;
    }

    public ActionListener getActionListener()
    {
        return actionListener;
    }

    public void setActionListener(ActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    /**
     * Reacts to user selection changes and tells the action listener with a null event.
     */
    private void selectionListener(TreeSelectionEvent event)
    {
        if(disableEvents) return;
        Node node = getSelectedNode();
        // If an editor in another panel cannot be stopped, the selection is put back to the
        // previous lead path with events off, so this listener does not react to its own revert.
        if(!environment.stopEditingInAllPanels())
        {
            disableEvents = true;
            tree.setSelectionPath(event.getOldLeadSelectionPath());
            disableEvents = false;
            return;
        }
        selectedPlotNode = (node instanceof DisplayGroups.PlotNode) ? (DisplayGroups.PlotNode) node : null;
        if(actionListener != null) actionListener.actionPerformed(null);
    }

    /**
     * Long.MIN_VALUE when nothing is selected or the selected node has no info yet.
     */
    public long getTimeOfValidityOfSelectedTreeNode()
    {
        Node node = getSelectedNode();
        if (node == null) return Long.MIN_VALUE;
        TimeSeriesInfo info = nodeTimeSeriesInfos.get(node.getIndex());
        if (info == null) return Long.MIN_VALUE;
        return info.getTimeOfValidity();
    }

    /**
     * Returns an empty string when the node has no info or its time of validity is Long.MIN_VALUE.
     */
    protected String getTimeOfValidityDate(Node node)
    {
        TimeSeriesInfo info = nodeTimeSeriesInfos.get(node.getIndex());
        if(info == null) return "";
        if(info.getTimeOfValidity() == Long.MIN_VALUE) return "";
        long timeOfValidity = info.getTimeOfValidity();
        // For a SimpleDateFormat pattern ending in ":ss", the last three characters of the
        // formatted text are removed, so "12:30:45" is shown as "12:30".
        if(environment.getDateFormat() instanceof java.text.SimpleDateFormat && ((java.text.SimpleDateFormat) environment.getDateFormat()).toPattern().endsWith(":ss"))
        {
            // don't show seconds, but show minutes
            String label = environment.getDateFormat().format(timeOfValidity);
            return label.substring(0, label.length() - 3);
        }
        else
        {
            return environment.getDateFormat().format(timeOfValidity);
        }
    }

    /**
     * Returns the fallback when the group has no info yet. Otherwise the icon levels are built
     * from bit flags: completely missing always, thresholds only when threshold icons are visible,
     * the default icon as background, and some-series-missing when the environment asks for it.
     */
    protected Icon getFolderIcon(Node node, Icon fallback)
    {
        final TimeSeriesInfo info = nodeTimeSeriesInfos.get(node.getIndex());
        if(info == null) return fallback;
        // Without values (contains(2) in the flag design), the fallback icon is shown while a reload is pending or still
        // running.
        if(info.isCompletelyMissing()
            && (timeSeriesDirty.get() || !loadTimeSeriesFinished)
        )
        {
            return fallback;
        }
        int minimumVisibleLevels = FewsIcons.COMPLETELY_MISSING_VISIBLE;
        if(thresholdIconsVisible) minimumVisibleLevels |= FewsIcons.THRESHOLDS_VISIBLE;
        minimumVisibleLevels |= FewsIcons.DEFAULT_ICON_AS_BACKGROUND_VISIBLE;
        if(environment.isSomeSeriesCompletelyMissingIconVisible())
        {
            minimumVisibleLevels |= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
        }
        return FewsIcons.getTimeSeriesIcon(
            fallback,
            info,
            minimumVisibleLevels,
            16,
            16
        );
    }

    /**
     * Until the runs' initial refresh has finished, and while the plot has no info, a wait icon
     * over an invisible one is shown. Unlike folders, plots never get the default icon as
     * background.
     */
    protected Icon getPlotIcon(Node node, Icon fallback)
    {
        if(!environment.getDataStore().getRuns().isInitialRefreshFinished())
        {
            return new IconStack(new Icon[]{
                FewsIcons.getIcon(FewsIcons.INVISIBLE),
                FewsIcons.getIcon(FewsIcons.WAIT)
            });
        }
        final TimeSeriesInfo info = nodeTimeSeriesInfos.get(node.getIndex());
        // The first render of a plot marks it visible and flags the change, so the loader's
        // visible-only passes include it and the full pass reads it early.
        if(nodeVisibles.getAndSet(node.getIndex(), Boolean.TRUE) != Boolean.TRUE) treeNodeVisibilityChanged.set(true);
        if(info == null)
        {
            return new IconStack(new Icon[]{
                FewsIcons.getIcon(FewsIcons.INVISIBLE),
                FewsIcons.getIcon(FewsIcons.WAIT)
            });
        }
        int minimumVisibleLevels = FewsIcons.COMPLETELY_MISSING_VISIBLE;
        if(thresholdIconsVisible) minimumVisibleLevels |= FewsIcons.THRESHOLDS_VISIBLE;
        if(environment.isSomeSeriesCompletelyMissingIconVisible())
        {
            minimumVisibleLevels |= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
        }
        return FewsIcons.getTimeSeriesIcon(
            fallback,
            info,
            minimumVisibleLevels,
            16,
            16
        );
    }


    /**
     * The startup display given by group and display (names or ids, e.g. from the command line);
     * the location selection is not used to choose one.
     */
    public DefaultMutableTreeNode getStartupNode(String groupId, String displayId)
    {
        return getStartupNodeWithNamesOrIds(groupId, displayId, false);
    }

    /**
     * Tries the display by name within its group, then by id, then the fallback choice; returns
     * null when the built tree has no groups or plots.
     */
    public DefaultMutableTreeNode getStartupNodeWithNamesOrIds(String groupId, String displayId, boolean hasSegmentSelection)
    {
        if(isEmpty()) return null;
        // Without a display id the choice comes from the location or segment selection.
        if(displayId == null) return getStartupNode(hasSegmentSelection);

        DisplayGroups.Node node = displayGroups.getNodeByName(groupId, displayId);
        if(node == null && log.isDebugEnabled()) log.debug("Can not find start up display " + displayId + " in group " + groupId + "  with display name");
        if(node != null) return JTreeUtils.getNodeByUserObject(rootNode, node);

        node = getNodeById(groupId, displayId);
        if(node == null && log.isDebugEnabled()) log.debug("Can not find start up display " + displayId + " in group " + groupId + "  with display Id");
        if(node != null) return JTreeUtils.getNodeByUserObject(rootNode, node);
        return getStartupNode(hasSegmentSelection);
    }

    /**
     * Like getStartupNodeWithNamesOrIds, but only names are matched before falling back.
     */
    public DefaultMutableTreeNode getStartupNodeWithNames(String displayGroupId, String displayId, boolean hasSegmentSelection)
    {
        if(isEmpty()) return null;
        if(displayId != null)
        {
            DisplayGroups.Node node = displayGroups.getNodeByName(displayGroupId, displayId);
            if(node == null && log.isDebugEnabled()) log.debug("Can not find start up display " + displayId + " in group " + displayGroupId);
            if(node != null) return JTreeUtils.getNodeByUserObject(rootNode, node);
        }
        return getStartupNode(hasSegmentSelection);
    }

    /**
     * Like getStartupNodeWithNamesOrIds, but only ids (or names where no id is set) are matched
     * before falling back.
     */
    public DefaultMutableTreeNode getStartupNodeWithIds(String displayGroupId, String displayId, boolean hasSegmentSelection)
    {
        if(isEmpty()) return null;
        if(displayId != null)
        {
            DisplayGroups.Node node = getNodeById(displayGroupId, displayId);
            if(node == null && log.isDebugEnabled()) log.debug("Can not find start up display " + displayId + " in group " + displayGroupId);
            if(node != null) return JTreeUtils.getNodeByUserObject(rootNode, node);
        }
        return getStartupNode(hasSegmentSelection);
    }

    /**
     * Falls back in order: the first selected location that maps to a plot (only when
     * hasSegmentSelection is true), then the plot for the selected segment and thumbnail, then the
     * root.
     */
    private DefaultMutableTreeNode getStartupNode(boolean hasSegmentSelection)
    {
        // plotnode from location selection
        if(hasSegmentSelection)
        {
            Locations locations = environment.getSelection().getLocations();
            int count = locations.size();
            for(int i = 0; i < count; i++)
            {
                DisplayGroups.PlotNode node = getPlotNode(locations.get(i));
                if(node != null) return JTreeUtils.getNodeByUserObject(rootNode, node);
            }
        }

        // plotnodes from thumbnail selection
        SegmentNode topologyNode = environment.getSegmentSelection().getSelectedSegment();
        ThumbnailsDialog dialog = (ThumbnailsDialog) environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
        // The thumbnail index picks the plot within the segment's groups; it is 0 when no
        // thumbnails dialog is docked.
        DefaultMutableTreeNode node = getSegmentPlotNode(topologyNode, dialog == null ? 0 : dialog.getIndexSelectedComponent());
        if(node != null) return node;
        return rootNode;
    }

    /**
     * A node matches when its id, or its name where the id is null, equals displayId and its
     * parent's id or name equals groupId. Nodes without a parent never match.
     */
    private Node getNodeById(String groupId, String displayId)
    {
        if(groupId == null) return null;
        // Identical group and display ids are rejected with a warning, so the startup choice falls
        // back.
        if(groupId.equals(displayId))
        {
            log.warn("could not select displayGroup with groupId:" + groupId + " and displayId:" + displayId+ ". These IDs in the user_settings.ini should be different in order to select them at the startup.");
            return null;
        }

        int count = displayGroups.getNodeCount();
        for(int i = 0; i < count; i++)
        {
            Node node = displayGroups.getNode(i);
            if(!TextUtils.equals(node.getId() == null ? node.getName() : node.getId(), displayId)) continue;
            if(node.getParent() == null) continue;
            if(!TextUtils.equals(node.getParent().getId() == null ? node.getParent().getName() : node.getParent().getId(), groupId)) continue;
            return node;
        }
        return null;
    }

    /**
     * A plot whose explorer location equals the location wins at once; otherwise the first plot
     * whose first location shares the location or its parent is returned, or null.
     */
    private PlotNode getPlotNode(Location location)
    {
        PlotNode backupNode = null;
        int count = displayGroups.getNodeCount();
        for(int i = 0; i < count; i++)
        {
            Node node = displayGroups.getNode(i);
            if(!(node instanceof PlotNode)) continue;
            PlotNode plotNode = (PlotNode) node;
            if(plotNode.getExplorerLocation() != null && plotNode.getExplorerLocation().fastEquals(location))
            {
                return plotNode;
            }
            else if(backupNode == null
                && locationOrParentEquals(
                    location,
                    plotNode.getFirstLocation(displayTime, environment.isShowLocationsOutsideVisibilityPeriod())
                )
            )
            {
                backupNode = plotNode;
            }
        }
        return backupNode;
    }

    /**
     * Each of these lookups asks DisplayGroups for a node and returns the tree node holding it.
     */
    public DefaultMutableTreeNode getNode(String displayId)
    {
        DisplayGroups.Node node = displayGroups.getNode(displayId);
        return JTreeUtils.getNodeByUserObject(rootNode, node);
    }

    public DefaultMutableTreeNode getPlotNode(String displayId, Location location)
    {
        DisplayGroups.PlotNode node = displayGroups.getPlotNode(displayId, location);
        return JTreeUtils.getNodeByUserObject(rootNode, node);
    }

    public DefaultMutableTreeNode getNodeByPath(String[] nodePath)
    {
        DisplayGroups.Node node = displayGroups.getNodeByPath(nodePath);
        return JTreeUtils.getNodeByUserObject(rootNode, node);
    }

    /**
     * Finds the plot for a segment and thumbnail index. A segment with a display id or a plot id
     * and locations maps to one plot, so only index 0 gives a result.
     */
    public DefaultMutableTreeNode getSegmentPlotNode(SegmentNode segmentNode, int index)
    {
        if(segmentNode == null) return null;
        if(segmentNode.getNode().getDisplayId() != null)
        {
            if(index > 0) return null;
            PlotNode plotNode = displayGroups.getDisplay(segmentNode.getNode().getDisplayId());
            return JTreeUtils.getNodeByUserObject(rootNode, plotNode);
        }
        if(segmentNode.getNode().getPlotId() != null && segmentNode.getLocations() != Location.NONE)
        {
            if(index > 0) return null;
            String plotId = segmentNode.getNode().getPlotId();
            PlotNode plotNode = displayGroups.getPlotNode(plotId, segmentNode.getLocations());
            return JTreeUtils.getNodeByUserObject(rootNode, plotNode);
        }
        // Without display group ids the group comes from the segment itself; otherwise the index
        // runs on over the listed groups' tree children.
        GroupNode displayGroup = null;
        int size = segmentNode.getNode().getDisplayGroupIds() != null ? segmentNode.getNode().getDisplayGroupIds().length : 0;
        if(segmentNode.getNode().getDisplayGroupIds() == null || size <= 0)
        {
            displayGroup = displayGroups.getDisplayGroup(segmentNode);
        }
        else
        {
            int i = 0;
            while(i < size)
            {
                Node groupNode = displayGroups.getNode(segmentNode.getNode().getDisplayGroupIds()[i]);
                if(groupNode == null)
                {
                    log.error("display group id :" + segmentNode.getNode().getDisplayGroupIds()[i] + " is not defined or empty");
                    return null;
                }
                if(groupNode instanceof GroupNode) displayGroup = (GroupNode) groupNode;

                DefaultMutableTreeNode node = JTreeUtils.getNodeByUserObject(rootNode, displayGroup);
                if(node == null || !hasViewPermission(displayGroup))
                {
                    log.error("User does not have permission to view display group (or one of its parents) with id: " + segmentNode.getNode().getDisplayGroupIds()[i]);
                    return null;
                }

                // Moves past a group whose children the index exceeds, unless it is the last
                // listed group: with groups of 3 and 4 children, index 5 skips the first and gives
                // index 2 in the second.
                if(index >= node.getChildCount() && i != size - 1)
                {
                    index = index - node.getChildCount();
                    i++;
                    continue;
                }

                break;
            }
        }

        if(displayGroup == null) return null;
        PlotNode plotNode = displayGroups.getPlotNode(displayGroup, index);
        return JTreeUtils.getNodeByUserObject(rootNode, plotNode);
    }

    /**
     * A leaf segment is replaced by its group, so callers always see a segment that has children.
     */
    private SegmentNode getSelectedTopologyGroup()
    {
        SegmentNode topologyNode = environment.getSegmentSelection().getSelectedSegment();
        if(topologyNode == null) return null;
        return topologyNode.isLeaf() ? topologyNode.getGroupNode() : topologyNode;
    }

    /**
     * Reads the combined info of all time series of a plot. Plots the user may not view get
     * TimeSeriesInfo.NONE, as do, while the panel is hidden and the topology panel is notified,
     * plots whose parent group's topology id is not a child of the selected topology group.
     */
    private TimeSeriesInfo getTimeSeriesInfo(
        PlotNode plotNode,
        TimeSeriesView timeSeriesView,
        boolean forceUpdate
    ) throws DataStoreException
    {
        if(!hasViewPermission(plotNode)) return TimeSeriesInfo.NONE;

        if(topologyPanelNotified && !isShowing())
        {
            SegmentNode selectedTopology = getSelectedTopologyGroup();
            if(selectedTopology == null) return TimeSeriesInfo.NONE;
            DisplayGroups.GroupNode parent = plotNode.getParent();
            if(parent == null) return TimeSeriesInfo.NONE;
            String topologyId = parent.getTopologyNodeId();
            if(topologyId == null) return TimeSeriesInfo.NONE;
            if(selectedTopology.getChildNode(topologyId) == null) return TimeSeriesInfo.NONE;
        }
        // On a forced update the view period is the plot's season period, else its relative period
        // or the default one, resolved against the view's system time.
        if(forceUpdate)
        {
            RelativePeriod relativePeriod = plotNode.getRelativeViewPeriod() == null ? defaultRelativePeriod : plotNode.getRelativeViewPeriod();
            Period viewPeriod = plotNode.hasSeason() ?
                plotNode.getSeasonPeriod(environment.getSystemTime(), environment.getTimeZone()) :
                relativePeriod.getPeriod(timeSeriesView.getSystemTime());
            timeSeriesView.setOverrulingViewPeriod(viewPeriod);
        }
        if(timeOfValidityEnabled)
        {
            timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(true);
            timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(true);
        }
        ArrayBuilder builder = TimeSeriesSet.clasz.newArrayBuilder();
        FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(plotNode.getTimeSeriesSets(activeVisibilityGroup, builder));
        // Caps the time steps read per series so all headers together stay near 100000: 4 headers
        // give 25000 each.
        if(!timeSeriesHeaders.isEmpty()) timeSeriesView.setMaxNrOfTimeSteps(100000 / timeSeriesHeaders.size());
        TimeSeriesInfo timeSeriesInfo = timeSeriesView.readInfos(timeSeriesHeaders).combine();
        // The shift settings are turned off again after the read so later reads with the same view
        // are not affected.
        if(timeOfValidityEnabled)
        {
            timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(false);
            timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(false);
        }
        return timeSeriesInfo;
    }

    public DefaultMutableTreeNode getSelectedTreeNode()
    {
        TreePath treePath = tree.getSelectionPath();
        if(treePath != null) return (DefaultMutableTreeNode) treePath.getLastPathComponent();
        else return null;
    }

    /**
     * With null the selection is cleared, the plot is forgotten and the action listener told.
     * Selecting the path that is already selected, compared element by element by reference, does
     * nothing.
     */
    public void setSelectedPlotNode(DefaultMutableTreeNode treeNode)
    {
        if(treeNode == null)
        {
            disableEvents = true;
            try
            {
                tree.setSelectionPath(null);
            }
            finally
            {
                disableEvents = false;
            }
            selectedPlotNode = null;
            actionListener.actionPerformed(null);
            return;
        }

        TreePath selectionPath = tree.getSelectionPath();
        if(selectionPath != null && ObjectArrayUtils.referencesEquals(treeNode.getPath(), selectionPath.getPath())) return;

        TreePath treePath = new TreePath(treeNode.getPath());
        // The selection is set with events off, so selectionListener and its stop-editing check do
        // not run; the listener is told directly below.
        disableEvents = true;
        try
        {
            tree.setSelectionPath(treePath);
        }
        finally
        {
            disableEvents = false;
        }
        tree.scrollPathToVisible(treePath);
        selectedPlotNode = treeNode.getUserObject() instanceof DisplayGroups.PlotNode ? (DisplayGroups.PlotNode) treeNode.getUserObject() : null;
        actionListener.actionPerformed(null);
    }

    public DisplayGroups.PlotNode getSelectedPlotNode()
    {
        return selectedPlotNode;
    }

    /**
     * True only when the tree has been built and has no visible groups or plots; false while
     * rootNode is still null.
     */
    public boolean isEmpty()
    {
        return rootNode != null && rootNode.getChildCount() == 0;
    }

    /**
     * Nulls infos so they are reread and returns whether any node was cleared. With null dirty
     * groups every node that has an info is cleared; otherwise only plots whose time series sets
     * are dirty, together with all their ancestors. Nodes already without info only mark loading
     * as unfinished.
     */
    public boolean clearTimeSeriesInfos(
        Set<TimeSeriesGroup> dirtyTimeSeriesGroups,
        Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds,
        TimeSeriesView timeSeriesView
    )
    {
        // A previous pass kept no info, so there is nothing to clear; loading is just marked
        // unfinished.
        if(timeSeriesInfosClear)
        {
            loadTimeSeriesFinished = false;
            return false;
        }

        if(EventQueue.isDispatchThread()) throw new IllegalStateException("clearTimeSeriesInfos should be called from TSD background load thread");
        SegmentNode selectedTopology = environment.getSegmentSelection().getSelectedSegment();
        String selectedTopologyId = selectedTopology == null ? null : selectedTopology.getNode().getId();
        boolean clearedNode = false;
        // Local flag, copied to the field after the loop: it stays true only if no plot kept its
        // info because it was not dirty.
        boolean timeSeriesInfosClear = true;
        ArrayBuilder builder = TimeSeriesSet.clasz.newArrayBuilder();
        int count = displayGroups.getNodeCount();
        for(int i = 0; i < count; i++)
        {
            Node node = displayGroups.getNode(i);
            if(nodeTimeSeriesInfos.get(node.getIndex()) == null)
            {
                loadTimeSeriesFinished = false;
                continue;
            }
            if(dirtyTimeSeriesGroups != null)
            {
                // With a dirty set only plots are checked; groups are cleared through the ancestor
                // loop of a dirty plot.
                if(!(node instanceof PlotNode)) continue;
                if (!timeSeriesView.isDirty(((PlotNode) node).getTimeSeriesSets(activeVisibilityGroup, builder), dirtyTimeSeriesGroups, dirtyModuleInstanceIdsOrPrefixedGroupIds))
                {
                    timeSeriesInfosClear = false;
                    continue;
                }
            }
            nodeTimeSeriesInfos.set(node.getIndex(), null);
            GroupNode parent = node.getParent();
            String nodeTopologyId = parent == null ? null : parent.getTopologyNodeId();
            // A cleared plot counts as visible again only when the topology panel is notified and
            // its parent's topology id equals the selected segment's id; others must be rendered
            // again before the visible-only passes read them.
            nodeVisibles.set(node.getIndex(), topologyPanelNotified && selectedTopologyId != null && nodeTopologyId != null && TextUtils.equals(nodeTopologyId, selectedTopologyId));
            // The parent and all higher ancestors are cleared here. They receive the new info
            // later through updateParentsTimeSeriesInfo.
            for(GroupNode ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) nodeTimeSeriesInfos.set(ancestor.getIndex(), null);
            loadTimeSeriesFinished = false;
            clearedNode = true;
        }
        this.timeSeriesInfosClear = timeSeriesInfosClear;
        if(clearedNode) uiIconsDirty.set(true); // trigger refresh of icons in tree nodes
        return clearedNode;
    }

    /**
     * Reads missing infos in priority order: the selected plot, then visible plots in its group,
     * then all visible plots, then the rest of its group, then everything. Does nothing while the
     * panel is hidden and the topology panel is not notified, or while a node rebuild is pending.
     */
    public void loadTimeSeriesInfos(TimeSeriesView timeSeriesView, boolean forceUpdate)
        throws DataStoreException, ValidationException
    {
        if(!isShowing() && !topologyPanelNotified) return;
        if(nodesDirty.get()) return;
        assert timeSeriesView.isOverruleViewPeriodAlways();
        if(timeSeriesDirty.getAndSet(false)) clearTimeSeriesInfos(null, null, timeSeriesView);
        // The view must use local datum and no display units, otherwise this throws.
        if(!timeSeriesView.isLocalDatum()) throw new IllegalStateException("!timeSeriesView.isLocalDatum(), this is needless slow");
        if(timeSeriesView.isDisplayUnitsUsed()) throw new IllegalStateException("timeSeriesView.isDisplayUnitsUsed(), this is needless slow");
        // Nothing is waiting to be read, so the passes are skipped.
        if(loadTimeSeriesFinished) return;

        if(environment.isShowLocationsOutsideVisibilityPeriod())
        {
            timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
        }
        // Copied once, so a selection change on the event thread does not alter which plot is
        // handled during this call.
        PlotNode selectedPlotNode = this.selectedPlotNode;

        if(selectedPlotNode != null && nodeTimeSeriesInfos.get(selectedPlotNode.getIndex())==null)
        {
            TimeSeriesInfo timeSeriesInfo = getTimeSeriesInfo(selectedPlotNode, timeSeriesView, forceUpdate);
            // A null info ends this call with loading still unfinished.
            if(timeSeriesInfo == null) return;
            nodeTimeSeriesInfos.set(selectedPlotNode.getIndex(), timeSeriesInfo);
            timeSeriesInfosClear = false;
            uiIconsDirty.set(true); // trigger refresh of icons in tree nodes
        }
        if(selectedPlotNode != null) loadTimeSeriesInfos(timeSeriesView, selectedPlotNode.getParent(), true, forceUpdate);
        loadTimeSeriesInfos(timeSeriesView, null, true, forceUpdate);

        if(selectedPlotNode != null) loadTimeSeriesInfos(timeSeriesView, selectedPlotNode.getParent(), false, forceUpdate);
        loadTimeSeriesInfos(timeSeriesView, null, false, forceUpdate);
        // An interrupted thread leaves loading unfinished, so the next call resumes with the nodes
        // still lacking infos.
        loadTimeSeriesFinished = !Thread.currentThread().isInterrupted();
        if(loadTimeSeriesFinished)
        {
            this.readTimeSeriesInfosProgress = null;
            // The topology panel is updated on the event thread once every info is loaded.
            if(topologyPanelNotified) EventQueue.invokeLater(this::notifyTopologyPanelRunnable);
            uiIconsDirty.set(true); // trigger refresh of icons in tree nodes
        }
   }

    /**
     * One loading pass over the plots, limited to a parent group when parentNode is set and to
     * rendered plots when onlyVisibleNodes is true. The first loop reads plots that still lack an
     * info; the second pushes every matching plot info into its ancestor groups.
     */
    private void loadTimeSeriesInfos(
        TimeSeriesView timeSeriesView,
        GroupNode parentNode,
        boolean onlyVisibleNodes,
        boolean forceUpdateTimespan
    ) throws ValidationException, DataStoreException
    {
        if(!topologyPanelNotified)
        {
            // Without the topology panel there is no use for infos while the tree is hidden.
            if(!isShowing()) return;
        }

        // Copied once, so a rebuild on the event thread does not swap the groups during the pass.
        DisplayGroups displayGroups = this.displayGroups;

        int count = displayGroups.getNodeCount();
        for(int i = 0; i < count; i++)
        {
            Node node = displayGroups.getNode(i);
            readTimeSeriesInfosProgress = node.getIndex();
            if(!(node instanceof PlotNode)) continue;
            PlotNode plotNode = (PlotNode) node;
            if(parentNode != null && plotNode.getParent() != parentNode) continue;
            if(nodeTimeSeriesInfos.get(node.getIndex()) != null) continue;
            if(onlyVisibleNodes && nodeVisibles.get(node.getIndex()) != Boolean.TRUE) continue;
            // load newly visible nodes first
            if(!onlyVisibleNodes && treeNodeVisibilityChanged.getAndSet(false)) loadTimeSeriesInfos(timeSeriesView, parentNode, true, forceUpdateTimespan);

            TimeSeriesInfo timeSeriesInfo = getTimeSeriesInfo(plotNode, timeSeriesView, forceUpdateTimespan);
            nodeTimeSeriesInfos.set(node.getIndex(), timeSeriesInfo);
            uiIconsDirty.set(true); // trigger refresh of icons in tree nodes
            timeSeriesInfosClear = false;
        }

        count = displayGroups.getNodeCount();
        for(int i = 0; i < count; i++)
        {
            Node node = displayGroups.getNode(i);
            if(!(node instanceof PlotNode)) continue;
            PlotNode plotNode = (PlotNode) node;
            if(parentNode != null && plotNode.getParent() != parentNode) continue;
            if(onlyVisibleNodes && nodeVisibles.get(node.getIndex()) != Boolean.TRUE) continue;
            if(nodeTimeSeriesInfos.get(node.getIndex()) == null) continue;
            updateParentsTimeSeriesInfo(plotNode);
            uiIconsDirty.set(true); // trigger refresh of icons in tree nodes
            timeSeriesInfosClear = false;
        }

        readTimeSeriesInfosProgress = null;
    }

    /**
     * Walks up from the plot, combining at each level the group's current info with the
     * combination passed up from below: for plot P in G1 in G2, G1 becomes combine(G1, P) and G2
     * becomes combine(G2, new G1). The plot must already have an info.
     */
    private void updateParentsTimeSeriesInfo(PlotNode plotNode)
    {
        TimeSeriesInfo timeSeriesInfo = nodeTimeSeriesInfos.get(plotNode.getIndex());
        assert timeSeriesInfo != null;
        DisplayGroups.GroupNode displayGroup = plotNode.getParent();
        while(displayGroup != null)
        {
            TimeSeriesInfo combinedTimeSeriesInfo = nodeTimeSeriesInfos.get(displayGroup.getIndex());
            TimeSeriesInfo newCombinedTimeSeriesInfo = TimeSeriesInfo.combine(combinedTimeSeriesInfo, timeSeriesInfo);
            nodeTimeSeriesInfos.set(displayGroup.getIndex(), newCombinedTimeSeriesInfo);
            timeSeriesInfosClear = false;
            timeSeriesInfo = newCombinedTimeSeriesInfo;
            displayGroup = displayGroup.getParent();
        }
    }

    /**
     * Sends the infos of the selected topology group's child segments to the launcher's consumers;
     * nothing is sent when the list is empty.
     */
    private void notifyTopologyPanelRunnable()
    {
        SegmentNode selectedTopologyNode = getSelectedTopologyGroup();
        if(selectedTopologyNode == null) return;
        ArrayList list = getTimeSeriesInfosForTopologyGroup(selectedTopologyNode);
        if(list.isEmpty()) return;
        FewsInstance.getLauncher().updateTimeSeriesInfosConsumers(list);
    }

    /**
     * Child segments without a mapped display group are skipped; a mapped group without an info
     * yet adds TimeSeriesInfo.NONE.
     */
    private ArrayList<TimeSeriesInfo> getTimeSeriesInfosForTopologyGroup(SegmentNode selectedTopologyNode)
    {
        ArrayList list = selectedTopologyNode.getChildNodes();
        ArrayList infos = new ArrayList(list.size());
        int count = list.size();
        for(int i = 0; i < count; i++)
        {
            SegmentNode segmentNode = (SegmentNode) list.get(i);
            DisplayGroups.GroupNode displayGroup = topologyGroupNodeMap.get(segmentNode.getNode().getId());
            if(displayGroup == null) continue;
            TimeSeriesInfo timeSeriesInfo = nodeTimeSeriesInfos.get(displayGroup.getIndex());
            infos.add(timeSeriesInfo == null ? TimeSeriesInfo.NONE : timeSeriesInfo);
        }
        return infos;
    }

    /**
     * The next loadTimeSeriesInfos clears every info and reads them all again.
     */
    public void markDirty()
    {
        timeSeriesDirty.set(true);
    }

    /**
     * Called when only the download state of series may have changed. The infos are not kept per
     * download state here, so all are read again (as markDirty).
     */
    public void markOnlyDownloadRequiredDirty()
    {
        markDirty();
    }

    /**
     * When the selected topology group changes, by reference, the infos are marked dirty so the
     * hidden-panel filter in getTimeSeriesInfo is applied to the new group.
     */
    public void checkTopologyPanel()
    {
        if(!topologyPanelNotified) return;
        SegmentNode selectedTopologyNode = getSelectedTopologyGroup();
        if(selectedTopologyGroup == selectedTopologyNode) return;
        selectedTopologyGroup = selectedTopologyNode;
        timeSeriesDirty.set(true);
    }

    /**
     * No repaint while a full reread is pending; with waitTillDone also none until loading has
     * finished. Otherwise repaints once per uiIconsDirty request.
     */
    public void repaintIfNeeded(boolean waitTillDone)
    {
        if(timeSeriesDirty.get()) return;
        if(!loadTimeSeriesFinished && waitTillDone) return;
        if(uiIconsDirty.getAndSet(false)) tree.repaint();
    }

    public boolean isDirty()
    {
        return timeSeriesDirty.get();
    }

    /**
     * Collects all plots below the selected group in tree order; empty when nothing or a leaf is
     * selected. Must run on the event thread.
     */
    public List<PlotNode> getSelectedGroupPlotNodes()
    {
        if(!EventQueue.isDispatchThread()) throw new IllegalStateException("!EventQueue.isDispatchThread()");
        ArrayList<PlotNode> list = new ArrayList<PlotNode>();
        TreePath treePath = tree.getSelectionPath();
        if(treePath == null) return list;
        DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        if(lastPathComponent.isLeaf()) return list;
        addPlotNodes(list, lastPathComponent);
        return list;
    }

    /**
     * Recurses depth first, so a group's plots come before those of its next sibling group.
     */
    private static void addPlotNodes(List<PlotNode> list, DefaultMutableTreeNode treeNode)
    {
        int count = treeNode.getChildCount();
        for(int i = 0; i < count; i++)
        {
            final DefaultMutableTreeNode child = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            if(child.getUserObject() instanceof DisplayGroups.PlotNode)
            {
                list.add((DisplayGroups.PlotNode) child.getUserObject());
            }
            if(child.getChildCount() > 0) addPlotNodes(list, child);
        }
    }

    /**
     * Compares parents where a location has one, so two child locations of the same parent are
     * equal. A null location is never equal.
     */
    private static boolean locationOrParentEquals(Location location1, Location location2)
    {
        if(location1 == null || location2 == null) return false;
        if(location1.getParentLocation() != Location.NONE) location1 = location1.getParentLocation();
        if(location2.getParentLocation() != Location.NONE) location2 = location2.getParentLocation();
        return location1.fastEquals(location2);
    }

    /**
     * A period the user chose (overruled differs from configured) applies to every plot; otherwise
     * the plot's own relative period, else the configured one.
     */
    public static RelativePeriod getUnzoomedPlotPeriod(DisplayGroups.PlotNode plotNode, RelativePeriod configuredPeriod, RelativePeriod overruledPeriod)
    {
        if (overruledPeriod != null && !overruledPeriod.equals(configuredPeriod)) return overruledPeriod;
        return getUnzoomedPlotPeriod(plotNode, configuredPeriod);
    }

    /**
     * The plot's own relative view period, or defaultPeriod when it has none.
     */
    public static RelativePeriod getUnzoomedPlotPeriod(DisplayGroups.PlotNode plotNode, RelativePeriod defaultPeriod)
    {
        if(plotNode.getRelativeViewPeriod() == null) return defaultPeriod;
        else return plotNode.getRelativeViewPeriod();
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Showing or hiding the panel makes the infos reread, since loading is skipped while
        // hidden.
        markDirty();
        super.setVisible(visible);
    }

    public void setDisplayTime(long displayTime)
    {
        if(this.displayTime == displayTime) return;
        this.displayTime = displayTime;
        // A new time only forces a rebuild when it falls outside the period for which the current
        // groups are valid.
        if(displayGroups.getValidPeriod().contains(displayTime)) return;
        nodesDirty.set(true);
    }

    @Override
    public void dispose()
    {
        // Saves the label position for the next session and stops the rebuild timer.
        UserSettings.setBoolean("DisplayGroupsTreePanel", "TimeOfValidityBeforeNode", treeRenderer.isTimeOfValidityPositionBefore());
        updateLocationVisibilityTimer.stop();
    }

    /**
     * Builds a new tree from the display groups in node order. A node is left out when the user
     * may not view it, when it is an empty plot, or when it is a plot with no visible location at
     * displayTime while the groups' valid period is limited and locations outside it are hidden.
     */
    public static DefaultMutableTreeNode createRootNode(DisplayGroups displayGroups, long displayTime, boolean showLocationsOutsideVisibilityPeriod)
    {
        Period viewPeriod = new Period(displayTime, displayTime);
        DefaultMutableTreeNode newRootNode = new SmallMutableTreeNode(ROOT_NODE_NAME);
        DefaultMutableTreeNode[] treeNodes = Clasz.defaultMutableTreeNodes.emptyArray();
        int treeNodeCount = 0;
        treeNodes = Clasz.defaultMutableTreeNodes.ensureCapacity(treeNodes, treeNodeCount + 1);
        treeNodes[treeNodeCount++] = newRootNode;
        int count = displayGroups.getNodeCount();
        for(int i = 0; i < count; i++)
        {
            Node node = displayGroups.getNode(i);
            if(!hasViewPermission(node)) continue;
            if(node instanceof PlotNode && ((PlotNode) node).isEmpty())continue;
            boolean allowsChildren = node instanceof GroupNode;
            DefaultMutableTreeNode groupNode = new SmallMutableTreeNode(node, allowsChildren);
            if(displayGroups.getValidPeriod() != Period.ANY_TIME
                && node instanceof PlotNode
            )
            {
                PlotNode plotNode = (PlotNode) node;
                if(!showLocationsOutsideVisibilityPeriod
                    && !plotNode.containsVisibleLocation(viewPeriod)
                )
                {
                    continue;
                }
            }
            // The parent is looked up among the group nodes added so far; a node whose parent was
            // not added earlier in node order is placed under the root.
            DefaultMutableTreeNode parentTreeNode = getParentNode(treeNodes, treeNodeCount, node.getParent());
            if(parentTreeNode == null) parentTreeNode = newRootNode;
            parentTreeNode.add(groupNode);
            if(allowsChildren)
            {
                treeNodes = Clasz.defaultMutableTreeNodes.ensureCapacity(treeNodes, treeNodeCount + 1);
                treeNodes[treeNodeCount++] = groupNode;
            }
        }
        // remove empty groups, deepest first
        for(int i = treeNodeCount - 1; i >= 0; i--)
        {
            DefaultMutableTreeNode treeNode = treeNodes[i];
            if(treeNode.getChildCount() == 0) treeNode.removeFromParent();
        }
        return newRootNode;
    }

    /**
     * A plot needs its own view permission plus that of every ancestor group; a group needs its
     * own and its ancestors'. Other nodes, and null, pass.
     */
    public static boolean hasViewPermission(DisplayGroups.Node node)
    {
        DisplayGroups.GroupNode displayGroup = null;
        if(node instanceof DisplayGroups.PlotNode)
        {
            // check plot permissions
            DisplayGroups.PlotNode plotNode = (DisplayGroups.PlotNode) node;
            if(!Permissions.getInstance().hasPermission(plotNode.getViewPermission())) return false;
            displayGroup = node.getParent();
        }
        else if(node instanceof DisplayGroups.GroupNode)
        {
            displayGroup = (DisplayGroups.GroupNode) node;
        }
        while(displayGroup != null)
        {
            // check display group permissions
            if(!Permissions.getInstance().hasPermission(displayGroup.getViewPermission())) return false;
            displayGroup = displayGroup.getParent();
        }
        return true;
    }

    /**
     * Matches the user object by reference among the first n entries; null when the parent is null
     * or was not added.
     */
    private static DefaultMutableTreeNode getParentNode(DefaultMutableTreeNode[] nodes, int n, DisplayGroups.GroupNode parent)
    {
        if(parent == null) return null;
        for(int i = 0; i < n; i++)
        {
            DefaultMutableTreeNode node = nodes[i];
            if(node.getUserObject() == parent) return node;
        }
        return null;
    }

    /**
     * Null while the node's info has not been read.
     */
    public TimeSeriesInfo getTimeSeriesInfo(Node node) {
        return nodeTimeSeriesInfos.get(node.getIndex());
    }

    /**
     * The tree fills the viewport, so mouse listeners are attached to the tree rather than to this
     * scroll pane.
     */
    @Override
    public void addMouseListener(MouseListener listener)
    {
        tree.addMouseListener(listener);
    }

    @Override
    public void removeMouseListener(MouseListener listener)
    {
        tree.removeMouseListener(listener);
    }

    /**
     * Also decides whether the timer sorts the tree by time of validity and whether reads shift
     * invalid start and end times.
     */
    public void setTimeOfValidityEnabled(boolean timeOfValidityEnabled)
    {
        this.timeOfValidityEnabled = timeOfValidityEnabled;
        treeRenderer.setTimeOfValidityEnabled(timeOfValidityEnabled);
    }

    public Integer getReadTimeSeriesInfosProgress()
    {
        return readTimeSeriesInfosProgress;
    }

    public void setTimeOfValidityColor(Color timeOfValidityColor)
    {
        treeRenderer.setTimeOfValidityColor(timeOfValidityColor);
    }

    public DisplayGroups getDisplayGroups()
    {
        return displayGroups;
    }

    /**
     * Builds a separate DisplayGroups, not the one shown, and logs the id and config file of every
     * viewable plot that is empty.
     */
    public void logEmptyPlotNodes()
    {
        DisplayGroups displayGroups = DisplayGroups.getInstance(
            environment.getDataStore(),
            environment.getRegionConfig(),
            false,
            displayTime,
            environment.isShowLocationsOutsideVisibilityPeriod()
        );
        log.info("start searching empty plot nodes");
        int count = displayGroups.getNodeCount();
        for(int i = 0; i < count; i++)
        {
            Node node = displayGroups.getNode(i);
            if(!hasViewPermission(node) || !(node instanceof PlotNode)) continue;
            PlotNode plotNode = (PlotNode) node;
            if(plotNode.isEmpty())
            {
                log.info("plot node {} is empty{}{}", plotNode.getId(), System.lineSeparator(), plotNode.getConfigFile());
            }
        }
        log.info("finished searching empty plot nodes");
    }
}
