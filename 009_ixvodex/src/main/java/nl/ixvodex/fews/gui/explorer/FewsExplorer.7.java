/*
 * Builds the main explorer window and its left-hand selection panels, map view and task-run list,
 * and wires them to the data store. `initGeneral` uses `environment` throughout, so the field must
 * be set before it runs. It first builds four check-box trees (filter, location, parameter,
 * qualifier) in their scroll panes, then the task-run list, then the buffered map bean inside a
 * map-and-legend split pane. Last, it subscribes listeners to the runs and config of the
 * environment's data store. The location, parameter and qualifier trees share one hyperlink
 * tooltip, and the location tree also shares a remembered tooltip row and tooltip positioning with
 * the helper methods below.
 */
package nl.ixvodex.fews.gui.explorer;
import com.bbn.openmap.Layer;
import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay.TabularConfigFilesUtils;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroupsEvent;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.LayerPanel;
import nl.ixvodex.geomap.MapBeanAndLegendSplitPane;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.BlankIcon;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.FocusOrder;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import org.branofen.xing.mydoggy.plaf.ui.content.MyDoggyTopToolBar;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;
import skt.swing.search.TreeFindAction;

public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
	/**
	 * Holds objects to be disposed with the frame; `add` returns the object it was given, so a
	 * field can be created and registered in one expression.
	 */
	private final Disposables disposables = new Disposables();

	/**
	 * Read by `initGeneral`, `detectScheduledTaskSuspendsSoon` and the parameter and qualifier
	 * tree builders, which dereference it without a null check.
	 */
	private FewsExplorerEnvironment environment;
	/**
	 * Written only by `detectScheduledTaskSuspendsSoon`, which leaves it unchanged when the
	 * warning window is disabled.
	 */
	private boolean scheduledTaskSuspendsSoon = false;
	private JPanel contentPane;

	private final JScrollPane filterScrollPane = new JScrollPane();
	private final JScrollPane locationScrollPane = new JScrollPane();
	private final JScrollPane parameterScrollPane = new JScrollPane();
	private final JScrollPane qualifierScrollPane = new JScrollPane();
	private final JScrollPane taskRunScrollPane = new JScrollPane();
	private JPanel mapPanel;
	private LayerPanel layerPanel = null;
	private MapBeanAndLegendSplitPane mapAndLegend = null;

	/**
	 * A single tooltip instance returned by the tooltip providers of the location, parameter and
	 * qualifier trees.
	 */
	private final HyperlinkToolTip hyperlinkToolTip = (HyperlinkToolTip)disposables.add(new HyperlinkToolTip());
	/**
	 * Row of the last exact hit in the location tree, or -1 for none; `getLocationRow` uses it to
	 * keep an HTML or scrolling tooltip tied to its row while the pointer moves toward it.
	 */
	private int lastLocationToolTipRow = -1;

	final BufferedMapBeanx bufferedMapBean = (BufferedMapBeanx)disposables.add(new BufferedMapBeanx());

	private JCheckBoxTree filterTree = null;
	private JCheckBoxTree locationTree = null;
	private JCheckBoxTree parameterTree = null;
	private JCheckBoxTree qualifierTree = null;
	private JPopupMenuPlus mapContextMenu = null;

	private JList<ExplorerTaskRun> taskRunList = null;
	private final JPopupMenu taskRunPopupMenu = new JPopupMenu();

	/**
	 * Sizes the frame to 90% of the screen and centres it before maximizing, so those bounds apply
	 * when the user restores the window; for example, a 1920x1080 screen gives 1728x972.
	 */
	private void initGeneral() {
		Rectangle bounds = getGraphicsConfiguration().getBounds();
		setSize(new Dimension(bounds.width * 9 / 10, bounds.height * 9 / 10));
		WindowUtils.centerToScreen(this);
		setExtendedState(Frame.MAXIMIZED_BOTH);
		// The close button alone does not close this frame.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setIconImages(FewsIcons.getFewsIcons());
		// F1 from any component in the focused window opens the help topic for the explorer.
		getRootPane().registerKeyboardAction(FewsGuiUtil.createHelpTopicListener(this, "FEWS Explorer"), KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());

		// Each tree is built, which places it in its scroll pane, before its listeners are
		// attached; the builders read `hyperlinkToolTip` and `locationScrollPane`, which are
		// already set by their field initializers.
		filterTree = buildFilterDataViewerTree(filterScrollPane);
		filterTree.addSelectionListener(tree->filterTreeSelectionListener((JCheckBoxTree)tree));

		locationTree = buildLocationDataViewerTree(locationScrollPane);
		locationTree.setName("fewsExplorer.locationTreeCheckBoxTree");
		locationTree.addSelectionListener(tree->locationTreeSelectionListener((JCheckBoxTree)tree));
		locationTree.addMouseListener(new MouseClickedAdapter(event -> locationTreeMouseClickedListener((MouseEvent) event)));
		// Ties the shared hyperlink tooltip to the location tree.
		hyperlinkToolTip.setComponent(locationTree);

		parameterTree = buildParameterDataViewerTree(parameterScrollPane);
		parameterTree.addSelectionListener(tree->parameterTreeSelectionListener((JCheckBoxTree)tree));

		qualifierTree = buildQualifierDataViewerTree(qualifierScrollPane);
		qualifierTree.addSelectionListener(tree->qualifierTreeSelectionListener((JCheckBoxTree)tree));
		qualifierTree.addMouseListener(new MouseClickedAdapter(event -> qualifierTreeMouseClickedListener((MouseEvent) event)));

		taskRunList = new JList<>();
		// Wraps the list's default renderer, so the custom renderer can build on the default look.
		taskRunList.setCellRenderer(new TaskRunListCellRenderer(taskRunList.getCellRenderer()));
		// Typing in the list starts an incremental search over its entries.
		taskRunList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
		taskRunList.addListSelectionListener(this::taskRunListSelectionListener);
		taskRunList.addMouseListener(new MouseClickedAdapter(event -> taskRunListMouseClickedListener((MouseEvent) event)));
		taskRunScrollPane.getViewport().add(taskRunList, null);
		DataTipManager.get().register(taskRunList);
		// The popup is built after `taskRunList` exists, because `initTaskRunListPopupMenu` adds
		// the menu to the list.
		initTaskRunListPopupMenu();

		// Sets up the bean's rendering and mouse listeners before it is put in the scroll pane
		// below.
		initBufferedMapBean();
		mapPanel = new MapPanel();
		mapPanel.setLayout(new BorderLayout());
		JScrollPane pane = new JScrollPane();
		pane.setFont(UIManager.getFont("TextArea.font"));
		pane.getViewport().add(bufferedMapBean, null);
		// The layer panel is registered for disposal with the frame; each edited layer's
		// properties are stored in the user settings.
		layerPanel = (LayerPanel) disposables.add(new LayerPanel(bufferedMapBean, environment));
		layerPanel.addLayerEditedListener(this, layer->UserSettings.storeLayerProperties((Layer)layer));
		layerPanel.addShapeHighlightedListener(this, box->_lambda$initGeneral$32((Box)box));
		mapAndLegend = new MapBeanAndLegendSplitPane(pane, layerPanel, false);
		// On each resize, the stored divider ratio is applied again, so the legend keeps its share
		// of the width; this is skipped while the legend is hidden.
		mapAndLegend.addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent event) {
				if (mapAndLegend.isLegendVisible()) mapAndLegend.setDividerLocation(mapAndLegend.getDividerLocationRatio());
			}
			public void componentMoved(ComponentEvent event) {}
			public void componentShown(ComponentEvent event) {}
			public void componentHidden(ComponentEvent event) {}
		});
		mapPanel.add(mapAndLegend, BorderLayout.CENTER);

		//Context menu for map
		mapContextMenu = new JPopupMenuPlus();
		// The invoker is the scroll pane, while `show` in `mouseClickedHandler` positions the menu
		// relative to the map bean itself.
		mapContextMenu.setInvoker(pane);
		mapContextMenu.setGlobalKeyboardAccelerators(true);
		mapContextMenu.add(Messages.get("Map.CopyToClipboard"), event->ClipboardUtils.copyImageToClipboard(bufferedMapBean));
		// This is a second click listener on the map bean, next to the one added in
		// `initBufferedMapBean`, so each click reaches both handlers.
		bufferedMapBean.addMouseListener(new MouseClickedAdapter(event -> mouseClickedHandler((MouseEvent) event)));

		// Tab order runs down the left panels and ends at the task-run list; the map is left out
		// because it is not focusable.
		setFocusTraversalPolicy(new FocusOrder(new Component[] {filterTree, locationTree, parameterTree, qualifierTree, taskRunList}));

		Runs runs = environment.getDataStore().getRuns();

		// Each listener is registered with this frame as owner.
		runs.getTaskDescriptors().addScheduledTaskChangeListener(this, descriptors -> _lambda$initGeneral$34((TaskDescriptors)descriptors));
		runs.getTimeSeriesBlobs().addChangeListener(this, event -> timeSeriesChangeListener((TimeSeriesGroupsEvent)event));

		Config config = environment.getDataStore().getConfig();
		config.addOnCacheStartedListener(this,file->configCacheStartedListener((ConfigFile)file));
		config.addOnCacheFinishedListener(this,file->configCacheFinishedListener((ConfigFile)file));
	}

//----------------------------------------------------------
//----------------------------------------------------------
//-----------------Local classes----------------------------
//----------------------------------------------------------

	private final class MapPanel extends JPanel implements MyDoggyTopToolBar {
		/**
		 * Removes the outer frame's map toolbar from this panel and hands it back to the caller.
		 */
		public JComponent detachTopToolbar() {
			remove(FewsExplorer.this.mapToolBar);
			return mapToolBar;
		}

		/**
		 * Puts the toolbar back above the map, at the north position of this panel's border
		 * layout.
		 */
		public JComponent attachTopToolbar() {
			add(FewsExplorer.this.mapToolBar, BorderLayout.NORTH);
			return FewsExplorer.this.mapToolBar;
		}
	}

//----------------------------------------------------------
//---------Mouse Clicked Handler

	private void mouseClickedHandler(MouseEvent event) {
		// The left-button and right-button checks are independent, so neither branch excludes the
		// other.
		if (SwingUtilities.isLeftMouseButton(event)){
			// Check if we clicked on shape layer and if so select it
			Box box = TabularConfigFilesUtils.selectShapeLayerFromMouseClick(event, bufferedMapBean, environment);
			// The returned box carries the shape layer as its first object and an integer as its
			// second; a null box means nothing was hit.
			if (box != null && layerPanel != null)
				layerPanel.setSelectedShapeLayer((ShapeResourceLayer)box.getObject0(), (Integer)box.getObject1());
		}
		if (SwingUtilities.isRightMouseButton(event)) {
			mapContextMenu.show(bufferedMapBean, event.getX(), event.getY());
		}
	}

//----------------------------------------------------------
//---------Relevant schedule task

	/// To verify if a schedule task falls within showWarningWhenTaskSuspendsWithinMillis
	private void detectScheduledTaskSuspendsSoon() {
		// Checks whether any scheduled task suspends in the window from now to now plus the
		// configured warning span; for example, time T with a span of 3600000 gives the period [T,
		// T+3600000].
		TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();
		long showWarningWhenTaskSuspendsWithinMillis = environment.getShowWarningWhenTaskSuspendsWithinMillis();
		// Long.MAX_VALUE turns the check off and also keeps the sum below from overflowing.
		if (showWarningWhenTaskSuspendsWithinMillis == Long.MAX_VALUE)
			return;
		long systemTime = environment.getSystemTime();
		scheduledTaskSuspendsSoon = taskDescriptors.anyScheduledTaskSuspendsInPeriod(Period.create(
			systemTime,
			(systemTime + showWarningWhenTaskSuspendsWithinMillis)));
	}

//----------------------------------------------------------
//----------------------------------------------------------
//------------Tree creation methods for left panel----------
//----------------------------------------------------------
//----------------------------------------------------------

	private static JCheckBoxTree buildFilterDataViewerTree(JScrollPane pane) {
		// The filter tree is a plain tree with no check boxes; 2-pixel transparent icons take the
		// place of the open and closed folder icons.
		JCheckBoxTree tree = new JCheckBoxTree();
		tree.setCheckBoxesVisible(false);
		addDataViewerTreeSettings(tree, pane);
		tree.setOpenIcon(new BlankIcon(ColorUtils.TRANSPARENT_COLOR, 2));
		tree.setClosedIcon(new BlankIcon(ColorUtils.TRANSPARENT_COLOR, 2));
		return tree;
	}

	private JCheckBoxTree buildLocationDataViewerTree(JScrollPane pane) {
		JCheckBoxTree tree = new JCheckBoxTree(new CheckBoxGroupTreeNode(null));
		// Places the tooltip at the bottom of the hovered row when that row is wider than the
		// visible viewport, otherwise at its top; the x position comes from
		// `calculateTooltipXPosition`.
		tree.setToolTipLocationProvider(event->{
			int row = getLocationRow(event);
			if (row == -1)
				return null;
			Rectangle bounds = tree.getPathBounds(tree.getPathForRow(row));
			if (bounds == null)
				return null;
			int y = bounds.getWidth() > locationScrollPane.getViewportBorderBounds().getWidth() ?
				bounds.y + bounds.height : bounds.y;
			int xPosition = calculateTooltipXPosition();
			return new Point(xPosition, y);
		});
		tree.setToolTipProvider(() -> hyperlinkToolTip);
		// Each location node's user object is expected to be an `ExplorerLocation`; its location
		// and first parameter time-series info build the tooltip text.
		tree.setToolTipTextProvider(event->{
			int row = getLocationRow(event);
			if (row == -1)
				return null;
			TreePath path = tree.getPathForRow(row);
			assert path != null;
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			assert node != null;
			ExplorerLocation explorerLocation = (ExplorerLocation)node.getUserObject();
			assert explorerLocation != null;
			return getLocationToolTipText(explorerLocation.getLocation(), explorerLocation.getFirstParameterTimeSeriesInfo());
		});
		// Any non-null text enables Swing tooltips on the tree; the text shown comes from the
		// provider above.
		tree.setToolTipText("dummy");
		// Check-box visibility is restored from user settings and defaults to hidden.
		tree.setCheckBoxesVisible(UserSettings.getBoolean("CheckBoxSelection", "locationTree", false));
		addDataViewerTreeSettings(tree,pane);
		return tree;
	}

	/**
	 * Returns the row under the pointer, or -1. It returns the last tooltip row instead when the
	 * tooltip shows a scrollbar or HTML, the closest row is within four rows below it, and the
	 * pointer is between rows or within 25 pixels of the viewport's right edge. For example, with
	 * last row 10 and closest row 12, it keeps returning 10 so the tooltip stays on that row.
	 */
	private int getLocationRow(MouseEvent event) {
		Point point = event.getPoint();
		int closestRow = locationTree.getClosestRowForLocation(point.x, point.y);
		if (closestRow == -1) return -1;
		int exactRow = locationTree.getRowForLocation(point.x, point.y);
		if (//For hyperlinks, check if tooltip is full size and use last finded row as tooltip row if a little less then displayed tooltip
			hyperlinkToolTip.isScrollBarVisibleOrContainsHtml() &&
			lastLocationToolTipRow != -1 && lastLocationToolTipRow <= closestRow && closestRow <= lastLocationToolTipRow + 4 &&
			(exactRow == -1 || point.x > locationScrollPane.getViewportBorderBounds().width - 25))
			return lastLocationToolTipRow;
		// Otherwise it records the exact hit, and -1 clears the remembered row.
		lastLocationToolTipRow = exactRow;
		return exactRow;
	}

	private JCheckBoxTree buildParameterDataViewerTree(JScrollPane pane) {
		JCheckBoxTree tree = new JCheckBoxTree(new CheckBoxGroupTreeNode(null));
		// By default, check boxes are shown only when the region config defines parameter nodes; a
		// stored user setting overrides this.
		boolean initialCheckBoxVisible = UserSettings.getBoolean("CheckBoxSelection","parameterTree",
			!environment.getRegionConfig().getParameters().getNodes().isNone());
		tree.setToolTipText("toolTip");
		tree.setToolTipProvider(() -> hyperlinkToolTip);
		tree.setToolTipTextProvider(event->{
			Point point = event.getPoint();
			int row = tree.getRowForLocation(point.x, point.y);
			if (row == -1) return null;
			TreePath path = tree.getPathForRow(row);
			assert path != null;
			DefaultMutableTreeNode node  = (DefaultMutableTreeNode)path.getLastPathComponent();
			assert node != null;
			Object userObject = node.getUserObject();
			// Group nodes get no tooltip; any other user object is cast to `ExplorerParameter`.
			if (userObject instanceof ExplorerParameterNode) return null;
			ExplorerParameter explorerParameter = (ExplorerParameter)userObject;
			assert explorerParameter != null;
			return getParameterToolTipText(explorerParameter.getParameter());
		});
		tree.setCheckBoxesVisible(initialCheckBoxVisible);
		addDataViewerTreeSettings(tree,pane);
		return tree;
	}

	private JCheckBoxTree buildQualifierDataViewerTree(JScrollPane pane) {
		JCheckBoxTree tree = new JCheckBoxTree(new CheckBoxGroupTreeNode(null));
		tree.setToolTipText("toolTip");
		tree.setToolTipProvider(() -> hyperlinkToolTip);
		tree.setToolTipTextProvider(event->{
			Point point = event.getPoint();
			int row = tree.getRowForLocation(point.x, point.y);
			if (row == -1) return null;
			TreePath path = tree.getPathForRow(row);
			assert path != null;
			DefaultMutableTreeNode node  = (DefaultMutableTreeNode)path.getLastPathComponent();
			assert node != null;
			Object userObject = node.getUserObject();
			// As in the parameter tree, group nodes get no tooltip.
			if (userObject instanceof ExplorerQualifierNode) return null;
			ExplorerQualifier explorerQualifier = (ExplorerQualifier)userObject;
			assert explorerQualifier != null;
			return getQualifierToolTipText(explorerQualifier.getQualifier());
		});
		// The default follows whether the region config defines qualifier nodes.
		tree.setCheckBoxesVisible(UserSettings.getBoolean("CheckBoxSelection","qualifierTree",
			!environment.getRegionConfig().getQualifiers().getNodes().isNone()));
		addDataViewerTreeSettings(tree,pane);
		return tree;
	}

	/**
	 * Settings shared by all four trees: a hidden root with handles, selected paths expanded,
	 * incremental search, data tips, an 8-pixel child indent and a set row height.
	 */
	private static void addDataViewerTreeSettings(JTree tree, JScrollPane pane) {
		pane.getViewport().add(tree, null);
		tree.setExpandsSelectedPaths(true);
		tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// The cast needs the installed look and feel to give the tree a `BasicTreeUI` subclass.
		BasicTreeUI treeUI = (BasicTreeUI) tree.getUI();
		treeUI.setRightChildIndent(8);
		DataTipManager.get().register(tree);
		JTreeUtils.initRowHeight(tree);
	}

//----------------------------------------------------------
//----------------------------------------------------------
//------------Map initialization-----------------------------
//----------------------------------------------------------
//----------------------------------------------------------

	private void initBufferedMapBean() {
		// Double buffering and focus are both turned off on the map bean, which therefore never
		// takes keyboard focus.
		bufferedMapBean.setDoubleBuffered(false);
		bufferedMapBean.setAutoscrolls(true);
		bufferedMapBean.setOpaque(true);
		bufferedMapBean.addMouseMotionListener(new MouseMovedAdapter(event->bufferedMapBeanMouseMovedListener((MouseEvent)event)));
		bufferedMapBean.addMouseListener(new MouseClickedAdapter(event -> bufferedMapBeanMouseClickedListener((MouseEvent) event)));
		bufferedMapBean.addMouseListener(new MouseReleasedAdapter(event->bufferedMapBeanMouseReleasedListener((MouseEvent)event)));
		bufferedMapBean.setFocusable(false);
	}

//----------------------------------------------------------
//----------------------------------------------------------
//-------Task List initialization---------------------------
//----------------------------------------------------------
//----------------------------------------------------------

	private void initTaskRunListPopupMenu() {
		JMenuItem removeAllItem = new JMenuItem();
		MnemonicUtils.setTextAndMnemonic(removeAllItem, Messages.get("FewsExplorer.32"));
		removeAllItem.setMnemonic('r');
		// Each action is wrapped in an `ActionListenerDecorator` rather than added as a bare
		// method reference.
		removeAllItem.addActionListener(new ActionListenerDecorator(this::removeAllTaskRuns));

		JMenuItem removeSelectedItem = new JMenuItem();
		MnemonicUtils.setTextAndMnemonic(removeSelectedItem, Messages.get("FewsExplorer.RemoveSelected"));
		removeSelectedItem.setMnemonic('s');
		removeSelectedItem.addActionListener(new ActionListenerDecorator(this::removeSelectedTaskRuns));

		// "Remove selected" comes first in the menu, then "Remove all".
		taskRunPopupMenu.add(removeSelectedItem);
		taskRunPopupMenu.add(removeAllItem);
		taskRunList.add(taskRunPopupMenu);
	}

	/**
	 * By default, the tooltip starts at the right edge of the location viewport. When the scroll
	 * pane's origin, converted to the root component's coordinates, lies in the right half of the
	 * content pane, a negative offset is used instead: minus the tooltip's width once it has one,
	 * otherwise minus 1.5 times the viewport width. For example, with a 1600-pixel content pane,
	 * an origin at x 900 and a 300-pixel tooltip, the result is -300.
	 */
	private int calculateTooltipXPosition(){
		int xPosition = locationScrollPane.getX() + locationScrollPane.getViewportBorderBounds().width;
		Point tooltipStartPoint = SwingUtilities.convertPoint(locationScrollPane, 0, 0, null);
		double maxContentWidth = getContentPane().getWidth();
		if (tooltipStartPoint.getX() > maxContentWidth/2){
			if(hyperlinkToolTip.getWidth() > 0)
				xPosition = -1 * hyperlinkToolTip.getWidth();
			else
				xPosition = (int) (-1.5 * locationScrollPane.getViewportBorderBounds().getWidth());
		}
		return xPosition;
	}


}
