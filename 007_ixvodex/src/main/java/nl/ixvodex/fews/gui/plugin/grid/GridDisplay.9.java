/*
 * Shows configured grid plots as a tree next to a map, with aggregation controls, a class-break
 * legend, a layer reference slider and a location attribute filter around them. createNodes builds
 * Node objects and a tree model from the config, keeping only plot groups the user may view.
 * initTree wraps that model in a JTree, and updateTree swaps in a rebuilt model while keeping the
 * selection. A change of task runs raises the dirty flags so time series and tree icons reload.
 * The split-pane divider methods size the tree area from the space the legend and aggregation
 * controls need below it.
 */
package nl.ixvodex.fews.gui.plugin.grid;
import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicSliderUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import nl.ixvodex.fews.castor.GridDisplayComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.castor.GridPlotGroupComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.AttributeTree;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreakLegendBean;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import org.exolab.castor.xml.ValidationException;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider, FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {
	/**
	 * Starts as NONE so the first real selection from setFewsExplorerSelection differs from it and
	 * triggers a reload.
	 */
	private volatile TaskRunDescriptorSelection selectedTaskRunDescriptors = TaskRunDescriptorSelection.NONE;
	private JTree tree = null;
	private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
	private final JSplitPane horizontalSplitPane = new JSplitPane();
	private final JSplitPane verticalSplitPane = new JSplitPane();
	private JPanel aggregationPanel = null;
	private final JLabel aggregationLabel = new JLabel();
	private final JLabel aggregationTimeSpanLabel = new JLabel();
	private final JCheckBox movingAggregationCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.moving"));
	private final JCheckBox ignoreMissingsCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.ignoreMissings"));
	private final JCheckBox lastValueCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.lastValue"));
	private final JComboBox<ClassBreaks> classBreaksComboBox = new JComboBox<>();
	private boolean currentUseLastValue = false;
	private final JSlider aggregationSlider = new JSlider();
	private final JLabel layerReferenceLabel = new JLabel();
	private final JSlider layerReferenceSlider = new JSlider(JSlider.VERTICAL);
	private final ClassBreakLegendBean legendBean = new ClassBreakLegendBean();
	private JScrollPane locationAttributePanel = new JScrollPane();
	private AttributeTree<Location> locationAttributeTree = null;
	private final JScrollPane tableLegendScrollPane = new JScrollPane(legendBean);
	private final JPanel aggregationAndLegendPanel = new JPanel();
	private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();
	private boolean showSpatialThumbnailsPanelConfigured = false;
	/**
	 * While this switch is on, programmatic changes to trees and check boxes are made with event
	 * handling suppressed.
	 */
	private final AutoOff disableEvents = new AutoOff();
	private GridDisplayComplexType config = null;
	/**
	 * Empty means no aggregation is offered, and the aggregation panel's height is then left out
	 * of the legend area height.
	 */
	private TimeStep[] aggregationTimeSteps = TimeStep.clasz.emptyArray();
	private boolean currentIgnoreMissings = false;
	private boolean currentMovingAggregation = false;
	/**
	 * Built once, by the first createNodes call, and never rebuilt after that;
	 * usedLocationsVisibilities is indexed in parallel with it.
	 */
	private Location[] usedLocations = null;
	private boolean[] usedLocationsVisibilities = null;
	private FewsEnvironment environment = null;

	private String title = null;
	private boolean paintScaleLegend = false;
	/**
	 * Both flags start true so the first load pass fetches time series and tree icons.
	 */
	private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
	private final AtomicBoolean timeSeriesIconsDirty = new AtomicBoolean(true);
	private volatile boolean loadIconsFinished = false;
	private GridPlot firstGridPlot = null;
	/**
	 * Last divider location set by updateVerticalSplitPaneDividerLocation; -1 means none was set
	 * yet, so the first calculated value always differs from it.
	 */
	private int calculatedDividerLocation = -1;
	private SetTimesDialog timeDialog = null;
	/**
	 * The empty scrollDueToClickInTrack stops a click on the slider track from stepping the
	 * slider, so only dragging the knob changes the aggregation.
	 */
	private final BasicSliderUI aggregationSliderUI = new BasicSliderUI(aggregationSlider) {
		@Override
		protected void scrollDueToClickInTrack(int i) {
		}
	};
	private JScrollPane treeScrollPane = null;
	private ConfigFile displayConfigFile = null;
	private boolean alive = true;
	private DefaultMutableTreeNode rootNode = null;
	private boolean anyContourPlotAvailable = false;
	/**
	 * Replaced as a whole by createNodes rather than edited in place.
	 */
	private List<Node> nodes = new ArrayList<>();

	/**
	 * Common base for tree entries; getParent returns the enclosing Group, which is null for a
	 * top-level entry.
	 */
	static abstract class Node {
		Group parent = null;
		boolean bold = false;
		volatile boolean visible = false;
		volatile TimeSeriesInfo timeSeriesInfo = null;
		/**
		 * Nodes start visible false, with no timeSeriesInfo, and with containsOnlyWmsLayers true
		 * until other code clears it; getFolderIcon shows the completely-missing marker only once
		 * that flag is false.
		 */
		boolean timeInfoAppliedToParents = false;
		boolean containsOnlyWmsLayers = true;

		public abstract String getName();

		public Group getParent() {
			return parent;
		}

		/**
		 * Two nodes are equal when they have the same concrete class and name and their parent
		 * chains are equal all the way up. updateTree relies on this to find the selected entry
		 * again in a freshly built tree.
		 */
		@Override
		public boolean equals(final Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			final Node node = (Node) o;

			if (!TextUtils.equals(getName(), node.getName())) {
				return false;
			}
			return parent != null ? parent.equals(node.parent) : node.parent == null;
		}
	}

	/**
	 * Tree leaf wrapping one configured grid plot together with the time series sets resolved for
	 * it.
	 */
	class GridPlot extends Node {
		GridPlotComplexType castor = null;
		Set parentPlotGroupIds = null;
		TimeSeriesSets timeSeriesSets = null;

		public String getId() {
			return castor.getId();
		}

		@Override
		public String getName() {
			// Falls back to the id when the config gives no name, so getName, equals and the tree
			// labels still have a value.
			return castor.getName() != null ? castor.getName() : castor.getId();
		}

		@Override
		public String toString() {
			return environment.getIdNameDescription(castor.getId(), getName(), null);
		}

		/**
		 * Takes the parameter group of the first time series set only; a plot without sets reports
		 * ParameterGroup.NONE.
		 */
		public ParameterGroup getParameterGroup() {
			if (timeSeriesSets.isEmpty()) {
				return ParameterGroup.NONE;
			}
			return timeSeriesSets.get(0).getParameter().getGroup();
		}
	}

	/**
	 * Restores the plot last shown from the SpatialDisplay user settings. It returns null when the
	 * group name or plot name is empty or when no node matches both, and firstGridPlot is left
	 * unchanged in those cases. On a match, the node's user object must be a GridPlot.
	 */
	private DefaultMutableTreeNode setInitialPlotFromUserSettings() {
		String groupName = UserSettings.getString("SpatialDisplay", "groupName", ""); // default empty
		if (groupName.isEmpty()) {
			return null;
		}
		String plotName = UserSettings.getString("SpatialDisplay", "plotName", ""); // default empty
		if (plotName.isEmpty()) {
			return null;
		}
		DefaultMutableTreeNode nodeByName = GridDisplayUtils.getNodeByName(rootNode, groupName, plotName);
		if (nodeByName == null) {
			return null;
		}
		firstGridPlot = (GridPlot) nodeByName.getUserObject();
		return nodeByName;
	}

	/**
	 * Expands every row so the preferred viewport size covers the whole tree. validate lays the
	 * panel out before its sizes are read.
	 */
	private void autoExpandTree() {
		JTreeUtils.expandAll(tree);
		tree.setVisibleRowCount(tree.getRowCount());

		validate();

		Dimension dimension = tree.getPreferredScrollableViewportSize();
		// Tree width plus 30 pixels, clamped to 200..300: a tree 120 wide gives max(150,200)=200,
		// and one 400 wide gives min(430,300)=300.
		horizontalSplitPane.setDividerLocation(
				Math.min(
						Math.max(dimension.width + 30, 200),
						300)
		);

		// When the fully expanded tree is taller than the space left above the legend, the tree
		// falls back to showing only the top-level groups.
		double existSpaceForTree = verticalSplitPane.getHeight() - getPreferredVerticalScrollPaneSouthHeight();
		if (dimension.height <= existSpaceForTree) {
			return;
		}
		// Collapsing with events suppressed keeps expansion listeners from reacting to this
		// programmatic change.
		try (AutoOff off = disableEvents.set()) {
			JTreeUtils.collapseAll(tree);
			tree.expandPath(new TreePath(rootNode));
		}
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	/**
	 * The attribute tree starts hidden. While it stays hidden,
	 * updateVerticalSplitPaneDividerLocation positions the divider; once it is shown, that method
	 * leaves the divider alone.
	 */
	private void initLocationAttributePanel() {
		locationAttributeTree = new AttributeTree<>();
		locationAttributePanel.getViewport().add(locationAttributeTree);
		locationAttributePanel.setVisible(false);
		locationAttributePanel.setSize(10, 0);
		locationAttributeTree.addChangeListener(locationFilter -> locationAttributePanelChangeListener(locationFilter));
	}

	/**
	 * Puts the divider so the lower pane gets its preferred height plus 10 pixels, but never above
	 * half the split pane. With a height of 800 and a south height of 300 the divider goes to 490;
	 * with a south height of 500 the result is 290, which is below 400, so the divider goes to
	 * 400.
	 */
	private void updateVerticalSplitPaneDividerLocation() {
		if (locationAttributePanel.isVisible()) {
			return;
		}
		// this is the amount of space needed for the bottom panel
		double preferredVerticalScrollPaneSouthHeight = getPreferredVerticalScrollPaneSouthHeight();

		//calculate the new divider location
		// note that the 10 is arbitrary
		int newDividerLocation = (int) (verticalSplitPane.getHeight() - preferredVerticalScrollPaneSouthHeight - 10d);

		//if the new divider location is less than half of the absolute height, we set it at half of the absolute height
		if (newDividerLocation < verticalSplitPane.getHeight() / 2) {
			newDividerLocation = verticalSplitPane.getHeight() / 2;
		}

		// no update when the divider location has not changed
		if (calculatedDividerLocation == newDividerLocation) {
			// Returning here when nothing changed avoids relayout and repeated scrolling of the
			// tree.
			return;
		}
		// fall back to the preferred height of the split pane when no positive location was calculated
		if (newDividerLocation < 1) {
			// A height of 0 before the first layout yields a negative value, which the half-height
			// rule raises to 0; the preferred height is then used instead.
			newDividerLocation = verticalSplitPane.getPreferredSize().height;
		}

		calculatedDividerLocation = newDividerLocation;
		verticalSplitPane.setDividerLocation(newDividerLocation);
		verticalSplitPane.validate();

		// Moving the divider can push the selected row out of view, so it is scrolled back into
		// sight.
		TreePath selectionPath = tree.getSelectionPath();
		tree.scrollPathToVisible(selectionPath);
	}

	/**
	 * Adds up the height the lower pane wants: the legend and divider unless a scale legend
	 * without flags is painted, plus the last-value box and class-break combo while visible, plus
	 * the aggregation panel when aggregation steps exist. The last case needs initAggregation to
	 * have created aggregationPanel.
	 */
	private double getPreferredVerticalScrollPaneSouthHeight() {
		double height;
		if (paintScaleLegend
				&& getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE) {
			height = 0;
		} else {
			height = legendBean.getPreferredSize().getHeight() + verticalSplitPane.getDividerSize();
		}
		if (lastValueCheckBox.isVisible()) {
			height += lastValueCheckBox.getPreferredSize().getHeight();
		}
		if (classBreaksComboBox.isVisible()) {
			height += classBreaksComboBox.getPreferredSize().getHeight();
		}

		if (aggregationTimeSteps.length > 0) {
			height += aggregationPanel.getPreferredSize().getHeight();
		}
		return height;
	}

	/**
	 * Must run before any code reads aggregationPanel. It restores ignore-missings and last-value
	 * from the SpatialDisplay user settings, installs listeners and builds the aggregation and
	 * legend layout.
	 */
	private void initAggregation() {
		currentIgnoreMissings = UserSettings.getBoolean("SpatialDisplay", "ignoreMissings", false); // default false
		try (AutoOff off = disableEvents.set()) {
			ignoreMissingsCheckBox.setSelected(currentIgnoreMissings);
			movingAggregationCheckBox.setSelected(currentMovingAggregation);
		}

		aggregationSlider.setUI(aggregationSliderUI);

		movingAggregationCheckBox.addActionListener(new ActionListenerDecorator(this::movingCheckBoxActionListener));
		movingAggregationCheckBox.setFocusPainted(false);
		movingAggregationCheckBox.setBorder(new EmptyBorder(2, 2, 1, 0));

		ignoreMissingsCheckBox.addActionListener(new ActionListenerDecorator(this::ignoreMissingsCheckBoxActionListener));
		ignoreMissingsCheckBox.setFocusPainted(false);
		ignoreMissingsCheckBox.setBorder(new EmptyBorder(1, 2, 0, 0));

		lastValueCheckBox.addActionListener(new ActionListenerDecorator(this::lastValueCheckBoxActionListener));
		currentUseLastValue = UserSettings.getBoolean("SpatialDisplay", "lastValueCheckBox", false); // default false
		// setSelected fires no ActionEvent, so restoring the saved value does not reach
		// lastValueCheckBoxActionListener.
		lastValueCheckBox.setSelected(currentUseLastValue);
		lastValueCheckBox.setFocusPainted(false);

		aggregationSlider.addChangeListener(this::aggregationSliderChangeListener);
		aggregationSlider.addMouseListener(new MouseReleasedAdapter(e -> aggregationSliderMouseReleasedListener(e)));
		aggregationSlider.setMajorTickSpacing(1);
		aggregationSlider.setPaintTicks(true);
		aggregationSlider.setPaintTrack(true);
		aggregationSlider.setSnapToTicks(true);

		aggregationAndLegendPanel.setLayout(new BorderLayout());
		aggregationLabel.setBorder(new EmptyBorder(0, 0, 0, 4));
		aggregationLabel.setHorizontalAlignment(SwingUtilities.RIGHT);
		aggregationTimeSpanLabel.setBorder(new EmptyBorder(0, 0, 0, 4));
		aggregationTimeSpanLabel.setHorizontalAlignment(SwingUtilities.RIGHT);

		JPanel ignoreMissingsLabelPanel = new JPanel(new BorderLayout());
		ignoreMissingsLabelPanel.add(aggregationTimeSpanLabel, BorderLayout.WEST);
		ignoreMissingsLabelPanel.add(ignoreMissingsCheckBox, BorderLayout.EAST);

		aggregationPanel = SwingUtils.alignVertical(
				SwingUtils.alignHorizontal(movingAggregationCheckBox, aggregationLabel),
				SwingUtils.alignHorizontal(ignoreMissingsCheckBox, aggregationTimeSpanLabel),
				aggregationSlider);
		JPanel legendPanel = SwingUtils.alignVertical(lastValueCheckBox, classBreaksComboBox);
		JPanel aggregationAndLegendNorthPanel = SwingUtils.alignVertical(aggregationPanel, legendPanel);
		aggregationAndLegendPanel.add(aggregationAndLegendNorthPanel,
				BorderLayout.NORTH);
		aggregationAndLegendPanel.add(tableLegendScrollPane,
				BorderLayout.CENTER);

		// Two separate listeners are registered on the legend's internal table, so one click
		// reaches both handlers.
		legendBean.registerMouseListenerWithInternalTable(new MouseClickedAdapter(e -> aggregationAndLegendPanelMouseClickedListener(e)));
		legendBean.registerMouseListenerWithInternalTable(new MouseClickedAdapter(e -> colourChooserMouseClickedListener(e)));
		aggregationAndLegendPanel.addMouseListener(new MouseClickedAdapter(e -> aggregationAndLegendPanelMouseClickedListener(e)));
	}

	/**
	 * Range 0..10000 with a major tick every 100 gives 100 tick intervals. Because the slider is
	 * vertical and inverted, 0 sits at the top.
	 */
	private void initLayerReferenceSlider() {
		layerReferenceLabel.setPreferredSize(new Dimension(70, 50));
		layerReferenceLabel.setHorizontalAlignment(SwingUtilities.RIGHT);
		layerReferenceSlider.setMinimum(0);
		layerReferenceSlider.setMaximum(10000);
		layerReferenceSlider.setPaintTicks(true);
		layerReferenceSlider.setMajorTickSpacing(100);
		layerReferenceSlider.setInverted(true);
		layerReferenceSlider.addChangeListener(this::layerReferenceSliderChangeListener);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setFewsExplorerSelection(final FewsExplorerSelection selection) {
		final TaskRunDescriptorSelection taskRunDescriptors = selection.getTaskRunDescriptors();
		if (selectedTaskRunDescriptors.equals(taskRunDescriptors)) {
			return;
		}
		selectedTaskRunDescriptors = taskRunDescriptors;
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		timeSeriesIconsDirty.set(true);
		resumeLoadingTimeSeries();
	}

	@Override
	public void setConfigFile(ConfigFile displayConfigFile) {
		this.displayConfigFile = displayConfigFile;
	}

	@Override
	public void setTimeZone(final TimeZone zone) {
		timeNavigatorToolbar.setDateFormat(environment.getDateFormat());
		timeDialog.updateTimeZone();
		updateMapFooter();
		updateTimeLabelsLayer();
		updateCommentLayer();
		mapBean.markDirty();
		mapBean.repaint();
	}

	/**
	 * Builds nodes, the tree model and the contour flag in locals and assigns them to the fields
	 * only at the end, so a failed build leaves the previous tree in place. Once a tree exists,
	 * rebuilding is allowed only on the event dispatch thread.
	 */
	private void createNodes() throws ValidationException {
		if (rootNode != null && !EventQueue.isDispatchThread()) {
			throw new IllegalStateException("!EventQueue.isDispatchThread()");
		}
		final List<Node> nodes = new ArrayList<>();
		final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("invisible");
		// A one-element array lets createGroupNode set the flag from inside the call.
		boolean[] anyContourPlotAvailable = {false};

		final HashSet usedLocationSet = new HashSet<>();
		// One ordered id set is shared by every group built in this call.
		final LinkedHashSet plotGroupIds = new LinkedHashSet();

		for (int i = 0, n = config.getGridPlotGroupCount(); i < n; i++) {
			final GridPlotGroupComplexType plotGroup = config.getGridPlotGroup(i);
			// Groups the user may not view are skipped together with all their plots.
			if (!Permissions.getInstance().hasPermission(plotGroup.getViewPermission())) {
				continue;
			}
			final MutableTreeNode groupNode = createGroupNode(plotGroup, plotGroupIds, null, nodes, anyContourPlotAvailable, usedLocationSet);
			if (groupNode != null) {
				rootNode.add(groupNode);
			}
		}
		if (usedLocations == null) {
			usedLocations = Location.clasz.newArrayFrom(usedLocationSet);
			usedLocationsVisibilities = new boolean[usedLocations.length];
		}
		// Visibility is re-evaluated against the current display time on every call, even when the
		// location list is kept from an earlier call.
		for (int i = 0; i < usedLocations.length; i++) {
			this.usedLocationsVisibilities[i] = usedLocations[i].isVisible(timeDialog.getDisplayTime());
		}
		this.nodes = nodes;
		this.rootNode = rootNode;
		this.anyContourPlotAvailable = anyContourPlotAvailable[0];

		// Fails when no plot was picked as firstGridPlot during the build, for example when every
		// group lacked view permission.
		if (firstGridPlot == null)
			throw new ValidationException("Config Error: No plots defined or no plots found with view permission or other config error. see log file\n" + displayConfigFile);
	}

	/**
	 * Builds the tree from scratch on the event dispatch thread. Because createNodes runs first, a
	 * ValidationException leaves no tree created.
	 */
	private void initTree() throws ValidationException {
		assert EventQueue.isDispatchThread();
		showSpatialThumbnailsPanelConfigured = false;
		createNodes();

		tree = new JTree(rootNode) {
			@Override
			public void scrollPathToVisible(TreePath nPath) {
				final JScrollBar horizontalScrollBar = treeScrollPane.getHorizontalScrollBar();
				final int oldValue = horizontalScrollBar == null ? 0 : horizontalScrollBar.getValue();
				super.scrollPathToVisible(nPath);
				if (horizontalScrollBar != null) {
					horizontalScrollBar.setValue(oldValue);
				}
			}
		};

		// Nodes marked bold are rendered in a bold font
		final Font defaultFont = tree.getFont();
		final Font boldFont = defaultFont.deriveFont(Font.BOLD);
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				// Plot rows get an icon from getPlotIcon and group rows one from getFolderIcon,
				// each derived from the default icon; rows with no Node keep the default look.
				final JLabel renderer = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				Node node = GridDisplayUtils.getNode(value);
				if (node == null) {
					return renderer;
				}
				renderer.setFont(node.bold ? boldFont : defaultFont);
				renderer.setIcon(leaf ?
						getPlotIcon(node, renderer.getIcon()) :
						getFolderIcon(node, renderer.getIcon()));
				return renderer;
			}
		};
		tree.setCellRenderer(renderer);
		// Expand start path if node was selected
		tree.setExpandsSelectedPaths(true);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addTreeSelectionListener(this::treeSelectionListener);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		tree.addMouseListener(new MouseClickedAdapter(
				e -> treeMouseClickedListener(e)));
		DataTipManager.get().register(tree);

		JTreeUtils.initRowHeight(tree);
	}

	/**
	 * Installs the rebuilt rootNode in the existing model and looks up the previous selection in
	 * it by Node equality, meaning same class, name and parent chain. If found, it is selected,
	 * scrolled to and displayed again; otherwise only the root is expanded.
	 */
	private void updateTree() {
		assert EventQueue.isDispatchThread();
		final Node selectedNode = GridDisplayUtils.getSelectedNode(tree);
		((DefaultTreeModel) tree.getModel()).setRoot(rootNode);
		final DefaultMutableTreeNode selectedTreeNode = selectedNode == null ? null : JTreeUtils.getNodeByUserObject(rootNode, selectedNode);

		if (selectedTreeNode == null) {
			if (rootNode != null)
				tree.expandPath(new TreePath(tree.getModel().getRoot()));
		} else {
			final TreePath selectedPath = new TreePath(selectedTreeNode.getPath());
			tree.setSelectionPath(selectedPath);
			tree.scrollPathToVisible(selectedPath);
			displayGridPlotForNode(selectedTreeNode);
		}
	}

	/**
	 * The default folder icon is used when there is no time series info, or when
	 * timeSeriesInfo.contains(2) is false while icons are dirty or still loading.
	 */
	private Icon getFolderIcon(Node node, Icon defaultIcon) {
		TimeSeriesInfo timeSeriesInfo = node.timeSeriesInfo;
		if (timeSeriesInfo == null) {
			return defaultIcon;
		}
		if (!timeSeriesInfo.contains(2) && (timeSeriesIconsDirty.get() || !loadIconsFinished)) {
			return defaultIcon;
		}
		// Threshold markers, threshold overlay and default-icon background are always on. The
		// completely-missing marker is added only for groups that hold more than WMS layers, and
		// the some-series-missing marker only when the environment enables it.
		int showMissings = FewsIcons.THRESHOLDS_VISIBLE;
		if (!node.containsOnlyWmsLayers) {
			showMissings |= FewsIcons.COMPLETELY_MISSING_VISIBLE;
		}
		showMissings |= FewsIcons.THRESHOLD_OVERLAY_VISIBLE | FewsIcons.DEFAULT_ICON_AS_BACKGROUND_VISIBLE;
		if (environment.isSomeSeriesCompletelyMissingIconVisible()) {
			showMissings |= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
		}
		return FewsIcons.getTimeSeriesIcon(defaultIcon, timeSeriesInfo, showMissings, 16, 16);
	}

}
