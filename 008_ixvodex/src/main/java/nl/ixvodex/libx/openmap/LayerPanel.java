/*
 * Builds a legend panel for a BufferedMapBeanx. The top half is a checkbox tree of the map's
 * legend layers, nested under their LayerGroups, with class-break and tile-legend leaves; the
 * bottom half lists the shapes of the selected shape layer, sorted by tooltip. refresh rebuilds
 * the tree and both context menus from the map's components, and a new-layer event only marks the
 * panel dirty so that the next paint does the rebuild. Selecting a tree node fills the shape list;
 * selecting a list row highlights that shape and either flashes it or pans the map to it. A 100 ms
 * timer finishes list refreshes that waited for tooltips to load, and clears the highlight later;
 * dispose stops that timer and stores layer settings.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IconWrapper;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.ListFindAction;

/**
 * Contains all the layers to be displayed in a panel.
 */
public class LayerPanel extends JPanel implements Disposable {
	private static final ImageIcon LAYERS_ICON = IconUtils.getIcon(LayerPanel.class, "icons", "layers.png");

	private static final ResourceBundle BUNDLE =
		ResourceBundle.getBundle(LayerPanel.class.getName(), Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);
	private final BufferedMapBeanx mapBean;

	/**
	 * Replaced by a fresh node on every refresh; ungrouped layers and top-level group nodes hang
	 * directly under it.
	 */
	private CheckBoxGroupTreeNode rootNode = null;
	/**
	 * Keyed by identity, so two distinct LayerGroup objects get separate nodes even if they
	 * compare equal; cleared at the start of each refresh.
	 */
	private final Map<LayerGroup, CheckBoxGroupTreeNode> nodeMap = new IdentityHashMap<LayerGroup, CheckBoxGroupTreeNode>(10);

	/**
	 * Indexed by map component position, so entries for layers that are not shown in the legend
	 * stay null; the timer compares it with the map to detect icon changes.
	 */
	private Icon[] icons = IconUtils.EMPTY_ARRAY;
	private JPopupMenuPlus layerContextMenu = null;
	private JPopupMenuPlus shapeContextMenu = null;
	/**
	 * Long.MIN_VALUE until the first shape selection; after that, the timer clears the map
	 * highlight on every tick once more than 2000 ms have passed since this time.
	 */
	private long selectedShapeTime = Long.MIN_VALUE;
	/**
	 * Null whenever the tree selection is not a ShapeResourceLayer node; ShapeItem.toString and
	 * the fire methods read it.
	 */
	private ShapeResourceLayer selectedShapeLayer;

	/**
	 * Set by new-layer events and cleared by refresh, so several layer additions before one paint
	 * cause a single rebuild.
	 */
	private boolean dirty = false;
	/**
	 * Sorted by tooltip, so a list row number differs from the layer's shape index; always map a
	 * row through shapes[row].index.
	 */
	private ShapeItem[] shapes;

	private Listeners<TripleBox<GeoMultiPoint, ShapeType, String>> toggleShapeFromBackgroundLayerListeners
		= new Listeners<TripleBox<GeoMultiPoint, ShapeType, String>>();
	private Listeners<TripleBox<GeoMultiPoint, ShapeType, String>> addShapeFromBackgroundLayerListeners
		= new Listeners<TripleBox<GeoMultiPoint, ShapeType, String>>();
	private Listeners<Layer> deleteSketchListeners = new Listeners<Layer>();

	// gui components
	private final JScrollPane shapesScrollPane;
	private final JSplitPane splitPane;

	/**
	 * True while the selected layer is still loading tooltips; the timer then rebuilds the list
	 * once loading is done.
	 */
	private boolean refreshShapeListWhenLoadFinished = false;

	/**
	 * Does not rebuild here; paint calls refresh when it finds the dirty flag set.
	 */
	private void newLayerListener(Layer layer) {
		dirty = true;
		repaint();
	}

	/**
	 * Runs on the Swing event thread every 100 ms. The deferred list refresh runs even while the
	 * panel is hidden; the highlight and icon checks run only when it is showing.
	 */
	private void refreshTimerActionListener(ActionEvent event) {
		// The flag is tested first, so selectedShapeLayer is dereferenced only when
		// refreshShapeList set the flag, which it does only for a non-null layer.
		if (refreshShapeListWhenLoadFinished && (Boolean) ExceptionUtils.uncheck((Supplier) () -> !selectedShapeLayer.isLoadRequired())) {
			// Cleared before the call because refreshShapeList may set it again if the layer still
			// needs loading.
			refreshShapeListWhenLoadFinished = false;
			ExceptionUtils.uncheck((nl.ixvodex.util.function.Runnable) this::refreshShapeList);
		}
		if (!isShowing()) return;

		// Example: a shape selected at time t stays highlighted until the first tick after t +
		// 2000 ms.
		if (selectedShapeTime != Long.MIN_VALUE && (System.currentTimeMillis() - selectedShapeTime) > 2000)
			mapBean.setHighlightedShape(null, -1);
		if (MapBeanUtils.isIconDirty(icons, mapBean)) {
			icons = MapBeanUtils.getIcons(mapBean);
			repaint();
		}
	}

	private final Timer refreshTimer = new Timer(100, this::refreshTimerActionListener);

	private final JCheckBoxTree tree = new JCheckBoxTree(null);
	private final JList<ShapeItem> shapesToolTipsList = new JList<ShapeItem>();

	/**
	 * refresh must run before any selection event fires, since layersSelectionListener and
	 * shapeSelectionListener position the context menus it creates; the timer starts last.
	 */
	public LayerPanel (BufferedMapBeanx mapBean) {
		super(new BorderLayout());

		this.mapBean = mapBean;
		this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.tree.addMouseListener(new MouseClickedAdapter(event -> mouseClickedListener((MouseEvent) event)));
		this.tree.getSelectionModel().addTreeSelectionListener(this::layersSelectionListener);
		ImageIcon icon = LAYERS_ICON;
		tree.setOpenIcon(icon);
		tree.setClosedIcon(icon);
		tree.setRootVisible(false);
		// A toggle click count of zero stops JTree from expanding or collapsing nodes on clicks.
		tree.setToggleClickCount(0);

		JScrollPane treeScrollPane = new JScrollPane();
		treeScrollPane.getViewport().add(tree, null);

		shapesScrollPane = new JScrollPane();
		shapesScrollPane.getViewport().add(shapesToolTipsList, null);

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(treeScrollPane);
		splitPane.setBottomComponent(shapesScrollPane);
		add(splitPane, BorderLayout.CENTER);

		// Registered with this panel as key, which dispose uses to remove it again.
		mapBean.addNewLayerListener(this, layer -> newLayerListener((Layer) layer));
		// Typing while the list has focus jumps to a matching item.
		this.shapesToolTipsList.addKeyListener(new IncrementalSearchKeyListener(new ListFindAction(true)));
		this.shapesToolTipsList.addListSelectionListener(this::shapeSelectionListener);
		this.shapesToolTipsList.addMouseListener(new MouseClickedAdapter(event -> shapesToolTipsListMouseClickedListener((MouseEvent) event)));
		DataTipManager.get().register(shapesToolTipsList);
		refresh();
		refreshTimer.start();
	}

	/**
	 * Left double-click only: fires the clear-sketch listeners for the selected layer, then adds
	 * the clicked shape; the clicked row is mapped to the layer's shape index through shapes.
	 */
	private void shapesToolTipsListMouseClickedListener(MouseEvent event) {
		if (event.getClickCount() != 2) return;
		if (event.getButton() != MouseEvent.BUTTON1) return;
		int index1 = shapesToolTipsList.locationToIndex(event.getPoint());
		if (index1 == -1) return;
		int index = shapes[index1].index;
		deleteSketchListeners.fire(selectedShapeLayer);
		fireAddShapeListeners(index);
	}

	/**
	 * Used by the Add menu item; each selected row's shape is fired separately, in row order.
	 */
	private void addSelectedShapesListener() {
		for (int i : shapesToolTipsList.getSelectedIndices()) {
			fireAddShapeListeners(shapes[i].index);
		}
	}

	/**
	 * Bundles the shape's geometry, the layer's shape type and the shape's tooltip into one
	 * TripleBox for each add listener.
	 */
	private void fireAddShapeListeners(int index) {
		GeoMultiPoint shape = selectedShapeLayer.getShape(index);
		ShapeType shapeType = selectedShapeLayer.getShapeType();
		String toolTip = selectedShapeLayer.getToolTip(index);
		addShapeFromBackgroundLayerListeners.fire(new TripleBox<GeoMultiPoint, ShapeType, String>(shape, shapeType, toolTip));
	}

	private static final Clasz<ShapeItem> listItemClasz = Clasz.get(ShapeItem.class);

	/**
	 * Wraps a shape index of the layer; its text is looked up on each toString call from whichever
	 * layer is currently selected.
	 */
	private final class ShapeItem {
		private final int index;

		private ShapeItem(int index) {
			this.index = index;
		}

		@Override
		public String toString() {
			return selectedShapeLayer.getToolTip(index);
		}
	}

	/**
	 * A null new lead path, such as after a deselect, leaves selectedShapeLayer null and empties
	 * the list.
	 */
	private void layersSelectionListener(TreeSelectionEvent event) {
		selectedShapeLayer = getSelectedShapeLayer(event.getNewLeadSelectionPath());
		ExceptionUtils.uncheck((nl.ixvodex.util.function.Runnable) this::refreshShapeList);
		// getRowBounds returns null when the changed path is not shown as a row, so the menu
		// position is then left unchanged.
		Rectangle rowBounds = tree.getRowBounds(tree.getRowForPath(event.getPath()));
		if (rowBounds == null) return;
		layerContextMenu.setPopupLocation(rowBounds.x + rowBounds.width, rowBounds.y + rowBounds.height);
	}

	private void refreshShapeList() throws Exception {

		// Layers without tooltips get an empty list and cancel any pending deferred refresh.
		if (selectedShapeLayer == null || !selectedShapeLayer.isToolTipAvailable()) {
			shapesToolTipsList.setListData(listItemClasz.emptyArray());
			refreshShapeListWhenLoadFinished = false;
			return;
		}
		// A true result means the tooltips are still loading, so the timer calls this method again
		// once isLoadRequired turns false.
		refreshShapeListWhenLoadFinished = selectedShapeLayer.startLoadingToolTipsWhenNeeded();

		int shapeCount = (Integer) ExceptionUtils.uncheck((Supplier) selectedShapeLayer::getIndexColorCount);
		AtomicInteger indexCounter = new AtomicInteger();
		// Items are numbered 0 through shapeCount - 1 in creation order; a count of 3 gives 0, 1, 2.
		shapes = listItemClasz.withInitial(shapeCount, () -> new ShapeItem(indexCounter.getAndIncrement()));
		// Example: tooltips "B" for index 0 and "A" for index 1 give shapes [item 1, item 0], so
		// row 0 shows index 1.
		Arrays.sort(shapes, Comparator.comparing(ShapeItem::toString));
		shapesToolTipsList.setListData(shapes);
	}

	/**
	 * Group nodes carry a LayerGroup and class-break or legend leaves carry an IconWrapper, so
	 * every one of them yields null.
	 */
	private static ShapeResourceLayer getSelectedShapeLayer(TreePath path) {
		if (path == null) return null;
		Object lastPathComponent = path.getLastPathComponent();
		if (!(lastPathComponent instanceof CheckBoxTreeNode)) return null;
		final Object userObject = ((CheckBoxTreeNode) lastPathComponent).getUserObject();
		if (!(userObject instanceof ShapeResourceLayer)) return null;
		ShapeResourceLayer selectedShapeLayer = (ShapeResourceLayer) userObject;
		return selectedShapeLayer;
	}

	private void shapeSelectionListener(ListSelectionEvent event) {
		ShapeItem shapeItem = shapesToolTipsList.getSelectedValue();
		// A null value, for example after setListData empties the list, clears the highlight and
		// stops any running pan.
		if (shapeItem == null) {
			mapBean.setHighlightedShape(null, -1);
			mapBean.stopPanAnimation();
			return;
		}
		GeoMultiPoint geoMultiPoint = selectedShapeLayer.getShape(shapeItem.index);
		mapBean.setHighlightedShape(selectedShapeLayer, shapeItem.index);
		if (mapBean.isShapeProbablyVisible(geoMultiPoint)) {
			mapBean.flashSelection(100);
		}
		else {
			// Pans to the centre of the bounding box, with Y as latitude and X as longitude: X
			// from 4 to 6 and Y from 51 to 53 give latitude 52, longitude 5.
			LatLonPoint target = new LatLonPoint((geoMultiPoint.getMaxY() + geoMultiPoint.getMinY()) / 2, (geoMultiPoint.getMaxX() + geoMultiPoint.getMinX()) / 2);
			mapBean.startPanAnimation(target, 100);
		}

		final Rectangle rectangle = shapesToolTipsList.getCellBounds(shapesToolTipsList.getSelectedIndex(), shapesToolTipsList.getSelectedIndex());
		shapeContextMenu.setPopupLocation(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
		// Starts the two-second window after which the timer removes the highlight.
		selectedShapeTime = System.currentTimeMillis();
	}

	public void refresh() {
		//rebuild tree from current layer list
		nodeMap.clear();
		rootNode = new CheckBoxGroupTreeNode("invisible text");
		dirty = false;
		// Sized to the current component count, so a layer added later makes the array shorter
		// than the map and the icons are checked again.
		icons = new Icon[mapBean.getComponentCount()];
		// Root handles are shown if the map has groups, or if any layer below gets class-break or
		// legend leaves.
		boolean treeRootVisible = mapBean.getGroups().length > 0;

		// Walks the components from last to first, so the last map component is the first child
		// added to the tree.
		for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
			Layer layer = (Layer) mapBean.getComponent(i);
			if (!(layer instanceof LegendLayer)) continue;
			if (!((LegendLayer) layer).isVisibleInLegend()) continue;
			if (!(layer instanceof Selectable)) continue;

			assert layer.getMarker() != null;
			Selectable selectable = (Selectable) layer;
			LegendLayer legendLayer = (LegendLayer) layer;

			Icon icon = legendLayer.getIcon();
			icons[i] = icon;

			LayerGroup group = legendLayer.getGroup();
			// getNode creates any missing group nodes, including their ancestors, under rootNode.
			CheckBoxGroupTreeNode parentNode = group == null ? rootNode : getNode(group);
			CheckBoxTreeNode childNode = new CheckBoxTreeNode(selectable);
			if (layer instanceof ClassBreaksLayer) {
				ClassBreaksLayer classBreaksLayer = (ClassBreaksLayer) layer;
				ClassBreaks classBreaks = classBreaksLayer.getClassBreaks();
				if (classBreaks != null) {
					// Class-break icons are used only for shape layers whose class breaks have
					// icons; all other layers get colour rectangles.
					addClassBreakLeafs(classBreaks, childNode, classBreaksLayer instanceof ShapeResourceLayer && classBreaks.hasIcons());
					treeRootVisible = true;
				}
			}
			if (layer instanceof TileServerLayer) {
				TileServerLayer tileServerLayer = (TileServerLayer) layer;
				ImageIcon legendImageIcon = tileServerLayer.getCachedLegend();
				if (legendImageIcon != null) {
					addLegendLeaf(legendImageIcon, childNode);
					treeRootVisible = true;
				}
			}
			parentNode.add(childNode);
		}

		boolean shapeToolTipsVisible = mapBean.isOptionalToolTipAvailable();
		// Visibility changes only when tooltip availability changes; on becoming visible, the
		// divider gives the tree 80 percent of the height.
		if (shapeToolTipsVisible != shapesScrollPane.isVisible()) {
			shapesScrollPane.setVisible(shapeToolTipsVisible);
			if (shapeToolTipsVisible)splitPane.setDividerLocation(0.8);
		}
		
		tree.setModel(new DefaultTreeModel(rootNode));
		tree.setShowsRootHandles(treeRootVisible);
		// A row height of zero lets the renderer size each row, so legend images taller than text
		// fit.
		tree.setRowHeight(0);
		
 
		// Both menus are recreated on every refresh, so their items always reflect the listeners
		// registered at that moment.
		layerContextMenu = new JPopupMenuPlus();
		layerContextMenu.setTextPrefixedWithNumber(false);
		layerContextMenu.setInvoker(tree);
		layerContextMenu.registerAsContextMenu();
 
		shapeContextMenu = new JPopupMenuPlus();
		shapeContextMenu.setTextPrefixedWithNumber(false);
		shapeContextMenu.setInvoker(shapesToolTipsList);
		shapeContextMenu.registerAsContextMenu();
		
		// Listeners registered after the last refresh get no menu item until refresh runs again.
		if (!addShapeFromBackgroundLayerListeners.isEmpty()) {
			shapeContextMenu.add(BUNDLE.getString("Add"), "ENTER", event -> addSelectedShapesListener());
		}
		
		if (!deleteSketchListeners.isEmpty()) {
			shapeContextMenu.add(BUNDLE.getString("Clear"), "DELETE", event-> deleteSketchListeners.fire(selectedShapeLayer));
		}
		
	}

	private static void addLegendLeaf(ImageIcon legendImageIcon, CheckBoxTreeNode parentNode) {
		IconWrapper iconWrapper = new IconWrapper("", legendImageIcon);
		parentNode.add(new DefaultMutableTreeNode(iconWrapper));
	}

	/**
	 * When treeRootVisible is true, each break shows its own icon; otherwise it shows a 20 by 15
	 * rectangle of its colour with the default line colour as border. A break with no label and
	 * lower value 2.5, whose unit "m" is visible, is labelled ">=2.5 m".
	 */
	private static void addClassBreakLeafs(ClassBreaks classBreaks, CheckBoxTreeNode parentNode, boolean treeRootVisible) {
		assert classBreaks != null;
		int count = classBreaks.size();
		for (int i = 0; i < count; i++) {
			String label = classBreaks.getLabel(i);
			if (label == null) label = ">=" + classBreaks.getLowerValue(i);
			if (classBreaks.isUnitVisible() && classBreaks.getUnit() != null) label = label + " " + classBreaks.getUnit();
			if (treeRootVisible) {
				Icon icon = classBreaks.getIcon(i);
				final IconWrapper iconWrapper = new IconWrapper(label, icon);
				parentNode.add(new DefaultMutableTreeNode(iconWrapper));
			}
			else {
				Color color = classBreaks.getColor(i);
				parentNode.add(new DefaultMutableTreeNode(new IconWrapper(label, IconUtils.createRectangleIcon(color, PredefinedColor.DEFAULT_LINE.getColor(), 20, 15))));
			}
		}
	}

	/**
	 * Example: for group B whose parent A has no node yet, A's node is created under rootNode and
	 * B's under A, and both are remembered in nodeMap.
	 */
	private CheckBoxGroupTreeNode getNode(LayerGroup group) {
		CheckBoxGroupTreeNode newNode = nodeMap.get(group);
		if (newNode != null) return newNode;
		CheckBoxGroupTreeNode parentNode = group.getParent() == null ? rootNode : getNode(group.getParent());
		newNode = new CheckBoxGroupTreeNode(group);
		parentNode.add(newNode);
		CollectionUtils.extend(nodeMap, group, newNode);
		return newNode;

	}

	/**
	 * Consumes the event, rebuilds the layer menu on a right-click, and on any click stores
	 * settings for the clicked shape layer or for the shape layers among its direct children;
	 * deeper descendants are not stored.
	 */
	private void mouseClickedListener(MouseEvent event) {
		event.consume();
		JCheckBoxTree tree = (JCheckBoxTree) event.getSource();
		int row = tree.getRowForLocation(event.getX(), event.getY());
		TreePath treePath = tree.getPathForRow(row);
		if (treePath == null) return;
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();

		if (event.getButton() == MouseEvent.BUTTON3) {
			layerContextMenu.removeAll();
			final Object userObject = treeNode.getUserObject();
			if (userObject instanceof LabelPainter) {
				final LabelPainter labelPainter = (LabelPainter) userObject;
				layerContextMenu.add(BUNDLE.getString("Labels"), labelPainter.isLabelsVisible(), action -> labelPainter.setLabelsVisible(!labelPainter.isLabelsVisible()));
			}
			if (userObject instanceof ShapeResourceLayer) {
				addColorOptions(layerContextMenu, event.getComponent(), (ShapeResourceLayer) userObject);
			}
		}

		if (treeNode.getUserObject() instanceof ShapeResourceLayer) {
			UserSettings.storeLayerProperties((ShapeResourceLayer) treeNode.getUserObject());
		}
		else if (treeNode.getChildCount() >= 1) {
			int childCount = treeNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				DefaultMutableTreeNode childAt = (DefaultMutableTreeNode) treeNode.getChildAt(i);
				if (childAt.getUserObject() instanceof ShapeResourceLayer) {
					UserSettings.storeLayerProperties((ShapeResourceLayer) childAt.getUserObject());
				}
			}
		}
	}

	/**
	 * A point layer with a point colour gets only a point colour item; any other layer, including
	 * a point layer without a point colour, gets fill and line items for whichever of those
	 * colours is non-null.
	 */
	private static void addColorOptions(final JPopupMenuPlus contextMenu,  final Component treeComponent, final ShapeResourceLayer shapeResourceLayer) {
		if (shapeResourceLayer.getShapeType() == ShapeType.POINT && shapeResourceLayer.getPointColor() != null) {
			contextMenu.add(BUNDLE.getString("PointColor"), event -> showColorEditDialog(treeComponent, shapeResourceLayer, shapeResourceLayer.getPointColor()));
		}
		else {
			if (shapeResourceLayer.getFillColor() != null)
				contextMenu.add(BUNDLE.getString("FillColor"), event -> showColorEditDialog(treeComponent, shapeResourceLayer, shapeResourceLayer.getFillColor()));
			if (shapeResourceLayer.getLineColor() != null)
				contextMenu.add(BUNDLE.getString("LineColor"), event -> showColorEditDialog(treeComponent, shapeResourceLayer, shapeResourceLayer.getLineColor()));
		}
	}

	/**
	 * Cancelling the chooser exits the labelled block without changes; a chosen colour keeps the
	 * original alpha, is written into the shared EditableColor, saved to user settings, and every
	 * map bean is repainted.
	 */
	private static void showColorEditDialog(final Component treeComponent, final ShapeResourceLayer shapeResourceLayer, final EditableColor shapeColor) {
		if (shapeColor == null) return;
		foreach:
		{
			Color selectedColor = JColorChooser.showDialog(treeComponent, BUNDLE.getString("ChooseColor"), shapeColor.getInitialColor());
			if (selectedColor == null) break foreach;
			selectedColor = ColorUtils.createAlphaColor(selectedColor, shapeColor.getAlpha());
			shapeColor.setRGB(selectedColor.getRGB());
			UserDefinedColorSettings.saveToUserSettings(shapeResourceLayer);
			treeComponent.repaint();
			BufferedMapBeanx.repaintAll();
		}
	}

	@Override
	public void paint(Graphics g) {
		// The tree is rebuilt here, on the paint after a new-layer event, rather than when the
		// event arrives.
		if (dirty) refresh();
		super.paint(g);
	}

	/**
	 * Stops the timer first, so no tick runs against a disposed panel, then saves settings and
	 * unregisters from the map bean.
	 */
	@Override
	public void dispose() {
		if (refreshTimer != null) refreshTimer.stop();

		storeLayerUserSettings();

		mapBean.removeNewLayerListeners(this);
	}

	/**
	 * Uses the same layer filter as refresh, so settings are stored for exactly the layers that
	 * the legend shows.
	 */
	private void storeLayerUserSettings() {
		for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
			Layer layer = (Layer) mapBean.getComponent(i);
			if (!(layer instanceof LegendLayer)) continue;
			if (!((LegendLayer) layer).isVisibleInLegend()) continue;
			if (!(layer instanceof Selectable)) continue;

			assert layer.getMarker() != null;
			UserSettings.storeLayerProperties(layer);
		}
	}

	/**
	 * Registered under the given key; the Clear menu item appears only after the next refresh.
	 */
	public void addClearSketchListener(Object key, Listener<Layer> sketchGeometry) {
		this.deleteSketchListeners.add(key, sketchGeometry);
	}

	/**
	 * Fired by a double-click and by the Add menu item, which appears only after the next refresh.
	 */
	public void addShapeFromBackgroundLayerListener(Object key, Listener<TripleBox<GeoMultiPoint, ShapeType, String>> listener) {
		this.addShapeFromBackgroundLayerListeners.add(key, listener);
	}

	public void addToggleShapeFromBackgroundLayerListener(Object key, Listener<TripleBox<GeoMultiPoint, ShapeType, String>> listener) {
		this.toggleShapeFromBackgroundLayerListeners.add(key, listener);
	}
}
