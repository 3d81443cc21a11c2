/*
 * Shows a side panel for a map bean: a checkbox tree listing the legend layers, and below it a
 * checkbox list of the shapes of the chosen shape layer. The constructor builds both trees in a
 * vertical split pane, hooks listeners onto the map bean, calls refresh and starts a 100 ms timer.
 * refresh rebuilds the layer tree from the map bean's components, and a new-layer event only sets
 * dirty so that paint rebuilds it later. Selecting a layer rebuilds the shape list, and selecting
 * a shape highlights it on the map. Checked shapes, from checkboxes or a map rectangle or lasso,
 * are sent to the registered listeners as geometry, type and tooltip triples.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.Layer;
import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.ShapeLayerSelectionConsumer;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoOff;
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
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SmallMutableTreeNode;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

public class LayerPanel extends JPanel implements Disposable {

    private final ImageIcon layersIcon = IconUtils.getIcon(LayerPanel.class, "icons", "layers.png");
    private final Clasz<ShapeItem> LIST_ITEM_CLASZ = Clasz.get(ShapeItem.class);
    /**
     * Holds the menu and dialog texts, read with a UTF-8 loader; the keys used here are Labels,
     * PointColor, FillColor, LineColor and ChooseColor.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(LayerPanel.class.getName(), Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);

    private final BufferedMapBeanx mapBean;
    private final FewsEnvironment environment;

    private CheckBoxGroupTreeNode rootNode = null;
    /**
     * Keyed by identity, so two equal but distinct groups get separate nodes; it is cleared at the
     * start of each refresh.
     */
    private final Map<LayerGroup, CheckBoxGroupTreeNode> nodeMap = new IdentityHashMap<>(10);
    /**
     * Indexed like the map bean's components; slots for layers left out of the legend stay null,
     * and the timer compares this array against the map bean to spot icon changes.
     */
    private Icon[] icons = Clasz.icons.emptyArray();

    private JPopupMenuPlus layerContextMenu = null;
    /**
     * INFINITE means no highlight is waiting to be cleared; the shape selection sets a 2000 ms
     * timeout and the timer resets it.
     */
    private Timeout selectedShapeFlashTimeout = Timeout.INFINITE;
    private ShapeResourceLayer selectedShapeLayer = null;
    /**
     * Set by the new-layer listener and consumed by paint, which calls refresh and clears it.
     */
    private boolean dirty = false;

    /**
     * Position i holds the item with index i, so map selection callbacks can look items up by
     * shape index; null while no shape list is shown.
     */
    private ShapeItem[] unsortedShapes = null;
    /**
     * The same item objects as unsortedShapes, ordered by tooltip text, which is the order of the
     * shape tree's nodes.
     */
    private ShapeItem[] sortedShapes = null;
    private final JCheckBoxTree layersTree = new JCheckBoxTree(null);
    /**
     * While empty, the shape checkboxes are hidden and checkbox changes are ignored.
     */
    private Listeners<TripleBox<GeoMultiPoint, ShapeType, String>[]> shapesCheckBoxSelectionChangeListener = new Listeners<>();
    private final JCheckBoxTree shapesTree = new JCheckBoxTree(null);
    private final JScrollPane shapesScrollPane;
    private CheckBoxGroupTreeNode shapesRootNode = null;
    private final JSplitPane splitPane;
    /**
     * True while the selected layer's tooltips are still loading; the timer rebuilds the shape
     * list once the load is done.
     */
    private boolean refreshShapeListWhenLoadFinished = false;
    private final Timer refreshTimer = new Timer(100, this::refreshTimerActionListener);

    private final MouseReleasedAdapter mouseReleasedAdapter;
    /**
     * Set only while setSelectedShapeLayer selects a shape in code, so that the lead-selection
     * listener does not pass the choice back to the displays.
     */
    private final AutoOff disableEvents = new AutoOff();

    /**
     * Only marks the tree as stale; the rebuild waits for the next paint, so several new layers in
     * a row cause one refresh.
     */
    private void newLayerListener(Layer layer) {
        dirty = true;
        repaint();
    }

    /**
     * Runs on the event thread every 100 ms and does three jobs in turn: it finishes a pending
     * shape list reload, ends an expired highlight, and repaints when layer icons changed.
     */
    private void refreshTimerActionListener(ActionEvent event) {
        // The flag is tested first, so the layer's load state is only queried while a reload is
        // pending.
        if (refreshShapeListWhenLoadFinished && ExceptionUtils.uncheck(() -> !selectedShapeLayer.isLoadRequired())) {
            refreshShapeListWhenLoadFinished = false;
            ExceptionUtils.uncheck(this::refreshShapeList);
        }
        // Only the display work below is skipped while hidden; the pending reload above still
        // runs.
        if (!isShowing())
            return;
        if (selectedShapeFlashTimeout.isExpired()) {
            mapBean.setHighlightedShape(null, -1);
            selectedShapeFlashTimeout = Timeout.INFINITE;
        }
        // Without a change in any layer icon, the panel is not repainted.
        if (!MapBeanUtils.isIconDirty(icons, mapBean))
            return;

        icons = MapBeanUtils.getIcons(mapBean);
        repaint();
    }

    public LayerPanel(BufferedMapBeanx mapBean, FewsEnvironment environment) {
        super();
        setLayout(new BorderLayout());
        this.mapBean = mapBean;
        this.environment = environment;

        layersTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        layersTree.addMouseListener(new MouseClickedAdapter(e -> layersTreeMouseClickedListener((MouseEvent) e)));
        layersTree.getSelectionModel().addTreeSelectionListener(this::layersSelectionListener);
        layersTree.setOpenIcon(layersIcon);
        layersTree.setClosedIcon(layersIcon);
        layersTree.setRootVisible(false);
        // A toggle count of 0 stops clicks from expanding or collapsing rows; clicks go to the
        // mouse listener instead.
        layersTree.setToggleClickCount(0);
        layersTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        final JScrollPane layersTreeScrollPane = new JScrollPane();
        layersTreeScrollPane.getViewport().add(layersTree, null);

        shapesTree.setRootVisible(false);
        shapesTree.setToggleClickCount(0);
        shapesScrollPane = new JScrollPane();
        shapesScrollPane.getViewport().add(shapesTree, null);

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setTopComponent(layersTreeScrollPane);
        splitPane.setBottomComponent(shapesScrollPane);

        add(splitPane, BorderLayout.CENTER);
        // Registered with this panel as owner so that dispose can remove it with
        // removeNewLayerListeners(this).
        mapBean.addNewLayerListener(this, layer -> newLayerListener((Layer) layer));
        // Kept in a field so that dispose removes the same adapter instance from the map bean.
        mouseReleasedAdapter = new MouseReleasedAdapter(e -> mapBeanMouseReleasedListener((MouseEvent) e));
        mapBean.addMouseListener(mouseReleasedAdapter);
        shapesTree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        shapesTree.addTreeSelectionListener(this::shapesTreeLeadSelectionListener);
        shapesTree.addSelectionListener(tree -> shapesTreeCheckBoxSelectionListener((JCheckBoxTree) tree));
        DataTipManager.get().register(shapesTree);

        // Builds the layer tree and the context menu before the timer starts, since the layer
        // selection listener and the timer use them.
        refresh();
        refreshTimer.start();
    }


    /**
     * Collects one triple for each checked item, in tooltip order. For example, with sorted items
     * for index 2 (checked) and index 0 (unchecked), one triple is fired, for shape 2. Callers
     * inside the class pass null for source.
     */
    private void shapesTreeCheckBoxSelectionListener(JCheckBoxTree source) {
        if (shapesCheckBoxSelectionChangeListener.isEmpty())
            return;

        assert shapesTree.isCheckBoxesVisible();
        final ArrayBuilder triple = TripleBox.clasz.newArrayBuilder();
        for (ShapeItem sortedShape : sortedShapes) {
            if (sortedShape.selected) {
                GeoMultiPoint shape = selectedShapeLayer.getShape(sortedShape.index);
                ShapeType shapeType = selectedShapeLayer.getShapeType();
                String toolTip = selectedShapeLayer.getToolTip(sortedShape.index);
                triple.add(new TripleBox<>(shape, shapeType, toolTip));
            }
        }
        // The builder is untyped, hence the cast of its result to the triple array.
        shapesCheckBoxSelectionChangeListener.fire((TripleBox[]) triple.build());
    }

    /**
     * The new lead path decides the shape layer, which may be null, and the shape list is rebuilt
     * at once. The context menu is then placed at the bottom-right corner of the changed row; when
     * that row is not shown, getRowBounds gives null and the menu keeps its place.
     */
    private void layersSelectionListener(TreeSelectionEvent event) {
        selectedShapeLayer = getSelectedShapeLayer(event.getNewLeadSelectionPath());
        ExceptionUtils.uncheck(this::refreshShapeList);
        Rectangle rowBounds = layersTree.getRowBounds(layersTree.getRowForPath(event.getPath()));
        if (rowBounds == null)
            return;
        layerContextMenu.setPopupLocation(rowBounds.x + rowBounds.width, rowBounds.y + rowBounds.height);
    }

    /**
     * Always installs a fresh root, so any old shape nodes and their check marks are dropped.
     * Without a layer that offers tooltips, the list is emptied and both arrays are cleared.
     * Otherwise it creates one item per index color of the layer and sorts the items by tooltip.
     */
    private void refreshShapeList() throws Exception {
        shapesRootNode = new CheckBoxGroupTreeNode("invisible text");
        shapesTree.setShowsRootHandles(false);
        shapesTree.setRowHeight(0);
        if (selectedShapeLayer == null || !selectedShapeLayer.isToolTipAvailable()) {
            refreshShapeListWhenLoadFinished = false;
            unsortedShapes = null;
            sortedShapes = null;
            shapesTree.setModel(new DefaultTreeModel(shapesRootNode));
            return;
        }

        // The result of starting the tooltip load becomes the reload flag that the timer polls.
        refreshShapeListWhenLoadFinished = selectedShapeLayer.startLoadingToolTipsWhenNeeded();
        int shapeCount = ExceptionUtils.uncheck(selectedShapeLayer::getIndexColorCount);
        AtomicInteger indexFactory = new AtomicInteger();
        // The counter hands out 0, 1, 2 and so on, one number per supplier call, for the item
        // indices.
        unsortedShapes = LIST_ITEM_CLASZ.withInitial(shapeCount, () -> new ShapeItem(indexFactory.getAndIncrement()));
        sortedShapes = LIST_ITEM_CLASZ.copyOfArray(unsortedShapes);
        // Sorted by tooltip text, so tooltips "B" at index 0 and "A" at index 1 give the order
        // index 1, then index 0.
        Arrays.sort(sortedShapes, Comparator.comparing(LayerPanel.ShapeItem::toString));
        for (ShapeItem shapeItem : sortedShapes) {
            shapesRootNode.add(new CheckBoxTreeNode(shapeItem));
        }

        // A transparent 0 by 0 icon replaces the tree's default leaf icon.
        shapesTree.setLeafIcon(IconUtils.createRectangleIcon(ColorUtils.TRANSPARENT_COLOR,
                ColorUtils.TRANSPARENT_COLOR, 0, 0));
        shapesTree.setModel(new DefaultTreeModel(shapesRootNode));
        // Checkboxes show only when someone listens for checkbox changes.
        shapesTree.setCheckBoxesVisible(!shapesCheckBoxSelectionChangeListener.isEmpty());
    }

    /**
     * Returns null unless the path ends at a checkbox node wrapping a ShapeResourceLayer; group
     * nodes and legend leaves therefore clear the shape list.
     */
    private static ShapeResourceLayer getSelectedShapeLayer(TreePath selectedTreePath) {
        if (selectedTreePath == null)
            return null;

        Object selected = selectedTreePath.getLastPathComponent();
        if (!(selected instanceof CheckBoxTreeNode))
            return null;

        Object userObject = ((CheckBoxTreeNode) selected).getUserObject();
        if (!(userObject instanceof SelectableLayerWrapper))
            return null;

        Layer layer = ((SelectableLayerWrapper) userObject).layer;
        if (!(layer instanceof ShapeResourceLayer))
            return null;

        return (ShapeResourceLayer) layer;
    }

    /**
     * Walks the whole shape tree depth first and returns the first node whose item has this index;
     * it returns null when there is no list or no match.
     */
    private TreePath findTreePathForShapeResourceAttribute(int index) {
        if (shapesRootNode == null)
            return null;
        Enumeration enumeration = shapesRootNode.depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            TreeNode treeNode = (TreeNode) enumeration.nextElement();
            if (treeNode instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) treeNode).getUserObject() instanceof ShapeItem
                    && ((ShapeItem) ((DefaultMutableTreeNode) treeNode).getUserObject()).index == index) {
                return new TreePath(((DefaultMutableTreeNode) treeNode).getPath());
            }
        }
        return null;
    }

    /**
     * Compares layers by reference, and needs rootNode, which the constructor's refresh sets. It
     * returns null when the layer has no node.
     */
    private TreePath findTreePathForShapeResourceLayer(ShapeResourceLayer selectedShapeLayer) {
        Enumeration enumeration = rootNode.depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            TreeNode treeNode = (TreeNode) enumeration.nextElement();
            if (treeNode instanceof CheckBoxTreeNode && ((CheckBoxTreeNode) treeNode).getUserObject() instanceof SelectableLayerWrapper
                    && ((SelectableLayerWrapper) ((CheckBoxTreeNode) treeNode).getUserObject()).layer == selectedShapeLayer) {
                return new TreePath(((CheckBoxTreeNode) treeNode).getPath());
            }
        }
        return null;
    }

    /**
     * Selecting the layer row runs layersSelectionListener, which sets selectedShapeLayer. The
     * explicit rebuild after it still refreshes the list when that row was already selected and no
     * event fired.
     */
    public void setSelectedShapeLayer(ShapeResourceLayer shapeLayer, int selectedShapeIndex) {
        TreePath treePath = findTreePathForShapeResourceLayer(shapeLayer);
        layersTree.setSelectionPath(treePath);

        ExceptionUtils.uncheck(this::refreshShapeList);
        TreePath shapesTreePath = findTreePathForShapeResourceAttribute(selectedShapeIndex);
        if (shapesTreePath == null)
            return;
        // The flag is cleared in finally, so an exception while scrolling or selecting cannot
        // leave display notifications switched off.
        try {
            disableEvents.set();
            shapesTree.scrollPathToVisible(shapesTreePath);
            shapesTree.setSelectionPath(shapesTreePath);
            shapesTree.makeVisible(shapesTreePath);
        } finally {
            disableEvents.close();
        }
    }

    /**
     * A null lead path clears the highlight and stops any pan. Otherwise the shape is passed to
     * every ShapeLayerSelectionConsumer display, unless the selection came from
     * setSelectedShapeLayer, and is then highlighted. It flashes if it is probably visible; if
     * not, the map pans to the centre of its bounds. For bounds with X 4 to 6 and Y 51 to 53, the
     * pan goes to latitude 52, longitude 5.
     */
    private void shapesTreeLeadSelectionListener(TreeSelectionEvent event) {
        TreePath treePath = event.getNewLeadSelectionPath();
        if (treePath == null) {
            mapBean.setHighlightedShape(null, -1);
            mapBean.stopPanAnimation();
            return;
        }
        ShapeItem selectedShape = (ShapeItem) ((DefaultMutableTreeNode) treePath.getLastPathComponent()).getUserObject();
        GeoMultiPoint shape = selectedShapeLayer.getShape(selectedShape.index);
        if (shape == null)
            return;
        List allDisplays = environment.getAllDisplays();
        for (int i = 0; i < allDisplays.size(); i++) {
            if (allDisplays.get(i) instanceof ShapeLayerSelectionConsumer && !disableEvents.isSet()) {
                ((ShapeLayerSelectionConsumer) allDisplays.get(i)).setShapeLayer(selectedShapeLayer, selectedShape.index);
            }
        }
        mapBean.setHighlightedShape(selectedShapeLayer, selectedShape.index);
        if (mapBean.isShapeProbablyVisible(shape))
            mapBean.flashSelection(100);
        else
            mapBean.startPanAnimation(new LatLonPoint((shape.getMaxY() + shape.getMinY()) / 2, (shape.getMaxX() + shape.getMinX()) / 2), 100);
        // The timer clears this highlight once the 2000 ms have passed.
        selectedShapeFlashTimeout = Timeout.start(2000);
    }


    /**
     * Rebuilds the whole layer tree from the map bean's current components, walking them in
     * reverse index order. It also rebuilds the icon array, sets the visibility of the shapes pane
     * and creates a new context menu.
     */
    public void refresh() {
        nodeMap.clear();
        rootNode = new CheckBoxGroupTreeNode("invisible text");
        dirty = false;

        icons = new Icon[mapBean.getComponentCount()];
        // Root handles are shown when the map has groups, or when any layer gets class break or
        // legend leaves below.
        boolean showHandles = mapBean.getGroups().length > 0;
        for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
            Layer layer = (Layer) mapBean.getComponent(i);
            // Layers get a node only if they are LegendLayers marked visible in the legend and are
            // also Selectable; the same filter is used in storeLayerUserSettings.
            if (!(layer instanceof LegendLayer) || !((LegendLayer) layer).isVisibleInLegend() || !(layer instanceof Selectable))
                continue;
            assert layer.getMarker() != null;
            LegendLayer legendLayer = (LegendLayer) layer;
            Icon icon = legendLayer.getIcon();
            icons[i] = icon;

            LayerGroup group = legendLayer.getGroup();
            // Grouped layers hang under group nodes that getNode creates on demand, so empty
            // groups never appear.
            CheckBoxGroupTreeNode parentNode = group == null ? rootNode : getNode(group);
            CheckBoxTreeNode node = new CheckBoxTreeNode(new SelectableLayerWrapper(layer));

            if (layer instanceof ClassBreaksLayer) {
                ClassBreaksLayer classBreaksLayer = (ClassBreaksLayer) layer;
                ClassBreaks classBreaks = classBreaksLayer.getClassBreaks();
                if (classBreaks != null) {
                    // Icons are drawn only for shape resource layers whose breaks have icons; all
                    // other break lists show colored rectangles.
                    addClassBreakLeafs(classBreaks, node, classBreaksLayer instanceof ShapeResourceLayer && classBreaks.hasIcons());
                    showHandles = true;
                }
            }

            if (layer instanceof TileServerLayer) {
                ImageIcon legendImage = ((TileServerLayer) layer).getCachedLegend();
                if (null != legendImage) {
                    addLegendLeaf(legendImage, node);
                    showHandles = true;
                }
            }
            parentNode.add(node);
        }

        boolean optionalToolTipAvailable = mapBean.isOptionalToolTipAvailable();
        // The shapes pane is shown only when the map bean offers optional tooltips; the divider
        // moves to 80% only when the pane becomes visible.
        if (optionalToolTipAvailable != shapesScrollPane.isVisible()) {
            shapesScrollPane.setVisible(optionalToolTipAvailable);
            if (optionalToolTipAvailable)
                splitPane.setDividerLocation(0.8);
        }

        layersTree.setModel(new DefaultTreeModel(rootNode));
        layersTree.setShowsRootHandles(showHandles);
        layersTree.setRowHeight(0); // row height taken from the cell renderer

        // Created empty; its items are filled in on each right-click in
        // layersTreeMouseClickedListener.
        layerContextMenu = new JPopupMenuPlus();
        layerContextMenu.setTextPrefixedWithNumber(false);
        layerContextMenu.setInvoker(layersTree);
        layerContextMenu.registerAsContextMenu();
    }

    private static void addLegendLeaf(ImageIcon legendImage, CheckBoxTreeNode node) {
        IconWrapper iconWrapper = new IconWrapper("", legendImage);
        node.add(new SmallMutableTreeNode(iconWrapper));
    }

    /**
     * Adds one leaf per break. A missing label falls back to ">=" and the lower value, and a
     * visible non-null unit is appended, so lower value 5.0 with unit "m" gives ">=5.0 m".
     */
    private static void addClassBreakLeafs(ClassBreaks classBreaks, CheckBoxTreeNode node, boolean drawWithIcons) {
        assert classBreaks != null;

        int count = classBreaks.size();
        for (int j = 0; j < count; j++) {
            String label = classBreaks.getLabel(j);
            if (label == null)
                label = ">=" + classBreaks.getLowerValue(j);
            if (classBreaks.isUnitVisible() && classBreaks.getUnit() != null)
                label += " " + classBreaks.getUnit();

            if (drawWithIcons) {
                Icon icon = classBreaks.getIcon(j);
                IconWrapper iconWrapper = new IconWrapper(label, icon);
                node.add(new SmallMutableTreeNode(iconWrapper));
            } else {
                Color color = classBreaks.getColor(j);
                node.add(new SmallMutableTreeNode(
                        new IconWrapper(label, IconUtils.createRectangleIcon(color, PredefinedColor.DEFAULT_LINE.getColor(), 20, 15))));
            }
        }
    }

    /**
     * Creates missing ancestor groups first by recursion and caches each node. For group B with
     * parent A, getNode(B) first creates A under the root, then B under A; later calls return the
     * cached nodes.
     */
    private CheckBoxGroupTreeNode getNode(LayerGroup group) {
        CheckBoxGroupTreeNode node = nodeMap.get(group);
        if (node != null)
            return node;

        CheckBoxGroupTreeNode parent = group.getParent() == null ? rootNode : getNode(group.getParent());
        node = new CheckBoxGroupTreeNode(group);
        parent.add(node);
        CollectionUtils.extend(nodeMap, group, node);
        return node;
    }

    /**
     * The event is consumed first. A right-click rebuilds the context menu items for the clicked
     * layer. Any click on a shape layer stores its properties; a click on another node stores the
     * shape layers among its direct children only, not deeper ones.
     */
    private void layersTreeMouseClickedListener(MouseEvent source) {
        source.consume();
        JCheckBoxTree tree = (JCheckBoxTree) source.getSource();

        int row = tree.getRowForLocation(source.getX(), source.getY());
        TreePath path = tree.getPathForRow(row);
        if (path == null)
            return;

        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (source.getButton() == MouseEvent.BUTTON3) {
            layerContextMenu.removeAll();
            Object selectedNodeLayer = unwrapLayer(selectedNode.getUserObject());
            if (selectedNodeLayer instanceof LabelPainter) {
                LabelPainter children = (LabelPainter) selectedNodeLayer;
                // The item's check state is read when the menu is built; choosing it flips the
                // visibility read at that moment.
                layerContextMenu.add(BUNDLE.getString("Labels"), children.isLabelsVisible(), action -> children.setLabelsVisible(!children.isLabelsVisible()));
            }

            if (selectedNodeLayer instanceof ShapeResourceLayer)
                addColorOptions(layerContextMenu, source.getComponent(), (ShapeResourceLayer) selectedNodeLayer);

        }

        if (unwrapLayer(selectedNode.getUserObject()) instanceof ShapeResourceLayer) {
            UserSettings.storeLayerProperties((ShapeResourceLayer) unwrapLayer(selectedNode.getUserObject()));
            return;
        }

        if (selectedNode.getChildCount() < 1)
            return;

        int numberOfChildren = selectedNode.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            DefaultMutableTreeNode childAt = (DefaultMutableTreeNode) selectedNode.getChildAt(i);
            if (unwrapLayer(childAt.getUserObject()) instanceof ShapeResourceLayer)
                UserSettings.storeLayerProperties((ShapeResourceLayer) unwrapLayer(childAt.getUserObject()));
        }
    }

    private static Object unwrapLayer(Object userObject) {
        return userObject instanceof SelectableLayerWrapper ? ((SelectableLayerWrapper) userObject).layer : userObject;
    }

    /**
     * Point layers with a point color get only the point color item; other layers get fill and
     * line items for whichever of the two colors is not null.
     */
    private static void addColorOptions(JPopupMenuPlus layerContextMenu, Component component, ShapeResourceLayer layerResource) {
        if (layerResource.getShapeType() == ShapeType.POINT && layerResource.getPointColor() != null) {
            layerContextMenu.add(BUNDLE.getString("PointColor"), action -> showColorEditDialog(component, layerResource, layerResource.getPointColor()));
            return;
        }

        if (layerResource.getFillColor() != null)
            layerContextMenu.add(BUNDLE.getString("FillColor"), action -> showColorEditDialog(component, layerResource, layerResource.getFillColor()));
        if (layerResource.getLineColor() != null)
            layerContextMenu.add(BUNDLE.getString("LineColor"), action -> showColorEditDialog(component, layerResource, layerResource.getLineColor()));
    }

    /**
     * The chooser returns null on cancel, which leaves the color unchanged. The chosen color takes
     * over the editable color's alpha, and it is then saved to the user settings and every map
     * bean is repainted.
     */
    private static void showColorEditDialog(Component component, ShapeResourceLayer shapeResourceLayer, EditableColor editableColor) {
        if (editableColor == null)
            return;

        Color newColor = JColorChooser.showDialog(component, BUNDLE.getString("ChooseColor"), editableColor.getInitialColor());
        if (newColor == null)
            return;

        newColor = ColorUtils.createAlphaColor(newColor, editableColor.getAlpha());
        editableColor.setRGB(newColor.getRGB());
        UserDefinedColorSettings.saveToUserSettings(shapeResourceLayer);
        component.repaint();
        BufferedMapBeanx.repaintAll();
    }

    /**
     * The rebuild happens here so that queued new-layer events cost one refresh, done just before
     * drawing.
     */
    public void paint(Graphics g) {
        if (dirty)
            refresh();
        super.paint(g);
    }

    /**
     * Stops the timer, stores the settings of the legend layers, and removes both listeners that
     * the constructor put on the map bean.
     */
    public void dispose() {
        if (refreshTimer != null)
            refreshTimer.stop();
        storeLayerUserSettings();
        mapBean.removeNewLayerListeners(this);
        mapBean.removeMouseListener(mouseReleasedAdapter);
    }

    private void storeLayerUserSettings() {
        for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
            Layer layer = (Layer) mapBean.getComponent(i);
            if (!(layer instanceof LegendLayer) || !((LegendLayer) layer).isVisibleInLegend() || !(layer instanceof Selectable))
                continue;
            assert layer.getMarker() != null;
            UserSettings.storeLayerProperties(layer);
        }
    }

    public void addShapesCheckBoxSelectionChangeListener(Object owner, Listener<TripleBox<GeoMultiPoint, ShapeType, String>[]> listener) {
        shapesCheckBoxSelectionChangeListener.add(owner, listener);
    }

    /**
     * Acts on left-button releases that end a rectangle or lasso selection, preferring the
     * rectangle, and clears both from the map bean. Without Ctrl the earlier checks are cleared;
     * with Ctrl the new shapes are added to them. The listeners are then told and the tree is
     * repainted.
     */
    private void mapBeanMouseReleasedListener(MouseEvent event) {
        assert EventQueue.isDispatchThread();
        if (!SwingUtilities.isLeftMouseButton(event))
            return;

        Serializable userSelection = ObjectUtils.defaultIfNull(mapBean.getRectangleSelectionPolygon(), mapBean.getLassoSelectionGeneralPath());
        if (userSelection == null)
            return;

        mapBean.setRectangleSelectionPolygon(null);
        mapBean.setLassoSelectionGeneralPath(null);
        if (sortedShapes == null)
            return;
        if (!event.isControlDown())
            ObjectArrayUtils.forEach(sortedShapes, item -> item.selected = false);

        // The callback's shape index is used directly as an array position, which works because
        // unsortedShapes keeps items at their own index.
        mapBean.findLassoShapes(selectedShapeLayer, (Shape) userSelection, index -> unsortedShapes[index].selected = true);
        shapesTreeCheckBoxSelectionListener(null);
        shapesTree.repaint();
    }

    /**
     * Unchecks every shape, tells the listeners (with an empty selection), and repaints; it does
     * nothing while no shape list is shown.
     */
    public void deselectShapes() {
        if (sortedShapes == null)
            return;
        ObjectArrayUtils.forEach(sortedShapes, item -> item.selected = false);
        shapesTreeCheckBoxSelectionListener(null);
        shapesTree.repaint();
    }

    /**
     * Non-static because toString reads the panel's current selectedShapeLayer, so labels follow
     * whichever layer is selected.
     */
    private final class ShapeItem implements Selectable {
        private final int index;

        private ShapeItem(int index) {
            this.index = index;
        }

        /**
         * Changed by the checkbox tree through setSelected and by map selections directly.
         */
        private boolean selected = false;

        @Override public String toString() {
            return selectedShapeLayer.getToolTip(index);
        }

        @Override public boolean isSelected() {
            return selected;
        }

        @Override public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

    /**
     * Wraps a layer for the layer tree: the label is the layer name, or its toString when the name
     * is null. Check state is read from and written to the layer itself, so ticking a node changes
     * the layer.
     */
    private static final class SelectableLayerWrapper implements Selectable {

        private final Layer layer;
        private final Selectable selectable;

        private SelectableLayerWrapper(Layer layer) {
            this.layer = layer;
            this.selectable = (Selectable) layer;
        }

        @Override public String toString() {
            return TextUtils.defaultIfNull(layer.getName(), layer.toString());
        }

        @Override public boolean isSelected() {
            return selectable.isSelected();
        }

        @Override public void setSelected(boolean selected) {
            selectable.setSelected(selected);
        }

    }

}
