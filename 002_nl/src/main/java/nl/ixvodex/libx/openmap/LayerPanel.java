/*
 * Shows the layers of a map bean as a check-box tree legend inside a scroll pane. Layer groups
 * become group nodes, and class breaks or cached legend images become child leaves. refresh
 * rebuilds the whole tree from the map bean's components, while the new-layer listener only marks
 * the panel dirty so that the next paint rebuilds it. A 100 ms timer compares the stored icons
 * with the map bean's and repaints when they differ. Right-clicks fill a context menu for label
 * visibility and colors, clicks store the clicked shape layers' properties, and dispose stops the
 * timer, stores settings and removes the listener.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IconWrapper;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;

public class LayerPanel extends JPanel implements Disposable
{
	private static final ImageIcon LAYERS_ICON = IconUtils.getIcon(LayerPanel.class, "icons", "layers.png");
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(LayerPanel.class.getName(), Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);

	private final BufferedMapBeanx mapBean;
	private CheckBoxGroupTreeNode rootNode = null;
	/**
	 * Identity map from layer group to its tree node, filled on demand by getNode and cleared by
	 * each refresh; identity keys mean two equal but distinct groups get separate nodes.
	 */
	private final Map<LayerGroup, CheckBoxGroupTreeNode> nodeMap = new IdentityHashMap<LayerGroup, CheckBoxGroupTreeNode>(10);
	/**
	 * Icons indexed like the map bean's components, taken at the last refresh or timer tick;
	 * entries for layers left out of the legend stay null.
	 */
	private Icon icons[] = IconUtils.EMPTY_ARRAY;
	private JPopupMenuPlus contextMenu = null;
	/**
	 * Set by the new-layer listener and cleared by refresh; paint checks it to rebuild lazily.
	 */
	private boolean dirty = false;

	private void newLayerListener(Layer layer)
	{
		// Only marks the tree stale, so several layers added in a row cause a single rebuild at
		// the next paint.
		dirty = true;
		repaint(); // refresh() is done on first paint
	}

	private void refreshTimerActionListener(ActionEvent ev)
	{
		// Skips work while the panel is off screen, and repaints only when the map bean's icons
		// differ from the stored ones.
		if (!isShowing()) return;
		if (!MapBeanUtils.isIconDirty(icons, mapBean)) return;
		icons = MapBeanUtils.getIcons(mapBean);
		repaint();
	}

	/**
	 * A Swing timer, so the listener runs on the event dispatch thread; it is started by the
	 * constructor and stopped by dispose.
	 */
	private final Timer refreshTimer = new Timer(100, this::refreshTimerActionListener);

	private final JCheckBoxTree tree = new JCheckBoxTree(null);

	public LayerPanel(BufferedMapBeanx mapBean)
	{
		super.setLayout(new BorderLayout());
		this.mapBean = mapBean;
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addMouseListener(new MouseClickedAdapter(ev -> mouseClickedListener((MouseEvent) ev)));
		ImageIcon layersIcon = LAYERS_ICON;
		tree.setOpenIcon(layersIcon);
		tree.setClosedIcon(layersIcon);
		tree.setRootVisible(false);
		// A toggle count of zero means clicks never expand or collapse a node, leaving clicks to
		// the mouse listener.
		tree.setToggleClickCount(0);
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(tree, null);
		super.add(scrollPane, BorderLayout.CENTER);
		// Registered under this panel as key so dispose can remove it again with
		// removeNewLayerListeners(this).
		mapBean.addNewLayerListener(this, ly -> newLayerListener((Layer) ly));
		refresh();
		refreshTimer.start();
	}

	public void refresh()
	{
		nodeMap.clear();
		// Each refresh starts from a fresh root and model; the root text is never shown because
		// the root is hidden.
		this.rootNode = new CheckBoxGroupTreeNode("invisible text");
		dirty = false;
		// Sized to the component count so that icons[i] lines up with getComponent(i).
		icons = new Icon[mapBean.getComponentCount()];
		// Root handles are shown when the map bean has groups or when any layer below gets child
		// leaves.
		boolean hasGroups = mapBean.getGroups().length > 0;
		// Walks from the last component down, so the tree lists layers in reverse component order.
		for(int i = mapBean.getComponentCount() - 1; i >= 0; i--)
		{
			Layer layer = (Layer) mapBean.getComponent(i);
			// Only Selectable legend layers that are visible in the legend get a node; skipped
			// layers leave their icon slot null.
			if(!(layer instanceof LegendLayer)) continue;
			if(!((LegendLayer) layer).isVisibleInLegend()) continue;
			if(!(layer instanceof Selectable)) continue;
			assert layer.getMarker() != null;
			Selectable selectable = (Selectable) layer;
			LegendLayer legendLayer = (LegendLayer) layer;
			icons[i] = legendLayer.getIcon();
			LayerGroup group = legendLayer.getGroup();
			// Ungrouped layers hang off the root; grouped ones go under their group's node, which
			// getNode creates with its ancestors if needed.
			CheckBoxGroupTreeNode parentNode = group == null ? rootNode : getNode(group);
			CheckBoxTreeNode groupNode = new CheckBoxTreeNode(selectable);
			if(layer instanceof ClassBreaksLayer)
			{
				ClassBreaksLayer classBreaksLayer = (ClassBreaksLayer) layer;
				ClassBreaks classBreaks = classBreaksLayer.getClassBreaks();
				if(classBreaks != null)
				{
					// Break icons are used only for shape resource layers whose class breaks have
					// icons; all others get colored rectangles.
					addClassBreakLeafs(classBreaks, groupNode, classBreaksLayer instanceof ShapeResourceLayer && classBreaks.hasIcons());
					hasGroups = true;
				}
			}

			if(layer instanceof TileServerLayer)
			{
				ImageIcon legendImage = ((TileServerLayer) layer).getCachedLegend();
				if(legendImage != null)
				{
					addLegendLeaf(legendImage, groupNode);
					hasGroups = true;
				}
			}
			parentNode.add(groupNode);
		}
		tree.setModel(new DefaultTreeModel(rootNode));
		tree.setShowsRootHandles(hasGroups);
		// A row height of zero lets each row take its renderer's preferred height, so legend
		// images taller than text still fit.
		tree.setRowHeight(0);
		// A new context menu is created for each rebuilt tree and filled by mouseClickedListener
		// on right-clicks.
		contextMenu = new JPopupMenuPlus();
		contextMenu.setTextPrefixedWithNumber(false);
		contextMenu.setInvoker(tree);
		contextMenu.registerAsContextMenu();
	}

	private static void addLegendLeaf(ImageIcon legendImage, CheckBoxTreeNode groupNode)
	{
		// Empty label so only the legend image shows in the row.
		IconWrapper iconWrapper = new IconWrapper("", legendImage);
		groupNode.add(new DefaultMutableTreeNode(iconWrapper));
	}

	private static void addClassBreakLeafs(ClassBreaks classBreaks, CheckBoxTreeNode groupNode, boolean useIconIfAny)
	{
		assert classBreaks != null;
		int count = classBreaks.size();
		for(int i = 0; i < count; i++)
		{
			String label = classBreaks.getLabel(i);
			// Without a label the lower bound is used: lower value 5.0 gives ">=5.0", and with a
			// visible unit "m" it becomes ">=5.0 m".
			if(label == null) label = ">=" + classBreaks.getLowerValue(i);
			if(classBreaks.isUnitVisible() && classBreaks.getUnit() != null) label = label + ' ' + classBreaks.getUnit();
			if(useIconIfAny)
			{
				Icon icon = classBreaks.getIcon(i);
				IconWrapper iconWrapper = new IconWrapper(label, icon);
				groupNode.add(new DefaultMutableTreeNode(iconWrapper));
			}
			else
			{
				Color fillColor = classBreaks.getColor(i);
				Color legendColor = PredefinedColor.DEFAULT_LINE.getColor();
				// A 20 by 15 rectangle filled with the break's color and outlined in the default
				// line color.
				Icon legendIcon = IconUtils.createRectangleIcon(fillColor, legendColor, 20, 15);
				groupNode.add(new DefaultMutableTreeNode(new IconWrapper(label, legendIcon)));
			}
		}
	}

	/**
	 * Returns the cached node for a group, or creates it under its parent's node, recursing up the
	 * parent chain until a group without a parent, which hangs off the root.
	 */
	private CheckBoxGroupTreeNode getNode(LayerGroup group)
	{
		CheckBoxGroupTreeNode node = nodeMap.get(group);
		if(node != null) return node;
		CheckBoxGroupTreeNode parentNode = group.getParent() == null ? rootNode : getNode(group.getParent());
		node = new CheckBoxGroupTreeNode(group);
		parentNode.add(node);
		CollectionUtils.extend(nodeMap, group, node);
		return node;
	}

	private void mouseClickedListener(MouseEvent event)
	{
		event.consume();
		JCheckBoxTree tree = (JCheckBoxTree) event.getSource();
		// A click outside any row gives row -1, for which no path is found, so the handler
		// returns.
		TreePath treePath = tree.getPathForRow(tree.getRowForLocation(event.getX(), event.getY()));
		if(treePath == null) return;
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
		if(event.getButton() == MouseEvent.BUTTON3)
		{
			// The menu is emptied and refilled on every right-click, so its entries always match
			// the clicked node.
			contextMenu.removeAll();
			Object wrapped = selectedNode.getUserObject();
			if(wrapped instanceof LabelPainter)
			{
				LabelPainter painter = (LabelPainter) wrapped;
				// The item shows the current label state and flips it when chosen.
				contextMenu.add(BUNDLE.getString("Labels"), painter.isLabelsVisible(), l -> painter.setLabelsVisible(!painter.isLabelsVisible()));
			}
			if(wrapped instanceof ShapeResourceLayer)
			{
				addColorOptions(contextMenu, event.getComponent(), (ShapeResourceLayer) wrapped);
			}
		}
		// Runs after any button: the clicked shape layer's properties are stored, and for a parent
		// node only its direct shape-layer children, not deeper ones.
		if(selectedNode.getUserObject() instanceof ShapeResourceLayer)
		{
			UserSettings.storeLayerProperties((ShapeResourceLayer) selectedNode.getUserObject());
		}
		else if(selectedNode.getChildCount() >= 1)
		{
			int childCount = selectedNode.getChildCount();
			for(int i = 0; i < childCount; i++)
			{
				DefaultMutableTreeNode childAt = (DefaultMutableTreeNode) selectedNode.getChildAt(i);
				if(childAt.getUserObject() instanceof ShapeResourceLayer)
				{
					UserSettings.storeLayerProperties((ShapeResourceLayer) childAt.getUserObject());
				}
			}
		}
	}

	private static void addColorOptions(JPopupMenuPlus contextMenu, Component component, ShapeResourceLayer shapeResourceLayer)
	{
		// Point layers with a point color offer only that color; other layers offer fill and line
		// color for whichever is present.
		if(shapeResourceLayer.getShapeType() == ShapeType.POINT && shapeResourceLayer.getPointColor() != null)
		{
			contextMenu.add(BUNDLE.getString("PointColor"), l -> showColorEditDialog(component, shapeResourceLayer, shapeResourceLayer.getPointColor()));
			return;
		}
		if(shapeResourceLayer.getFillColor() != null)
		{
			contextMenu.add(BUNDLE.getString("FillColor"), l -> showColorEditDialog(component, shapeResourceLayer, shapeResourceLayer.getFillColor()));
		}
		if(shapeResourceLayer.getLineColor() != null)
		{
			contextMenu.add(BUNDLE.getString("LineColor"), l -> showColorEditDialog(component, shapeResourceLayer, shapeResourceLayer.getLineColor()));
		}
	}

	private static void showColorEditDialog(Component component, ShapeResourceLayer layer, EditableColor editableColor)
	{
		// Cancelling the chooser returns null and leaves the color unchanged; otherwise the new
		// RGB keeps the old alpha, so alpha 128 with a chosen red gives a half-transparent red.
		// The color is then saved and all map beans are repainted.
		if(editableColor == null) return;
		Color newColor = JColorChooser.showDialog(component, BUNDLE.getString("ChooseColor"), editableColor.getInitialColor());
		if(newColor == null) return;
		editableColor.setRGB(ColorUtils.createAlphaColor(newColor, editableColor.getAlpha()).getRGB());
		UserDefinedColorSettings.saveToUserSettings(layer);
		component.repaint();
		BufferedMapBeanx.repaintAll();
	}

	@Override
	public void paint(Graphics g)
	{
		// the tree is rebuilt lazily after new layers were added
		if(dirty) refresh();
		super.paint(g);
	}

	@Override
	public void dispose()
	{
		// Stops polling, saves every legend layer's properties, then detaches from the map bean.
		if(refreshTimer != null) refreshTimer.stop();
		storeLayerUserSettings();
		mapBean.removeNewLayerListeners(this);
	}

	private void storeLayerUserSettings()
	{
		// Same filter as refresh, so the stored layers match those shown in the legend.
		for(int i = mapBean.getComponentCount() - 1; i >= 0; i--)
		{
			Layer layer = (Layer) mapBean.getComponent(i);
			if(!(layer instanceof LegendLayer)) continue;
			if(!((LegendLayer) layer).isVisibleInLegend()) continue;
			if(!(layer instanceof Selectable)) continue;
			assert layer.getMarker() != null;
			UserSettings.storeLayerProperties(layer);
		}
	}
}
