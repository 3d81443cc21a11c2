/*
 * Shows the map bean's layers as a checkbox tree legend, with layer groups as nested nodes and
 * class-break colours as leaf rows under their layer. The constructor builds the tree, subscribes
 * to new-layer events and starts a 100 ms timer. A new layer only sets a dirty flag, and the tree
 * is rebuilt in the next paint. The timer compares cached layer icons with current ones and
 * repaints while the panel is showing. Clicks store layer properties in user settings, a double
 * click on a shape layer edits its colour, and dispose undoes the constructor's setup.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.IconWrapper;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.MouseClickedAdapter;

public class LayerPanel extends JPanel implements Disposable {
	private static final ImageIcon LAYERS_ICON = IconUtils.getIcon(LayerPanel.class, "icons", "layers.png");
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(LayerPanel.class.getName(), Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);
	private final BufferedMapBeanx mapBean;
	private CheckBoxGroupTreeNode rootNode = null;
	/**
	 * Keyed by object identity so each LayerGroup instance gets exactly one tree node per rebuild;
	 * refresh clears it before building a new root.
	 */
	private final Map<LayerGroup, CheckBoxGroupTreeNode> nodeMap = new IdentityHashMap<LayerGroup, CheckBoxGroupTreeNode>(10);
	/**
	 * Indexed by component position in the map bean; slots for components without an icon stay
	 * null.
	 */
	private Icon[] icons = new Icon[0];
	/**
	 * Set by the new-layer listener and cleared by refresh; paint reads it to decide whether to
	 * rebuild.
	 */
	private boolean dirty = false;
	private final Listeners<LayerPanel> colorChangedListeners = new Listeners<LayerPanel>();
	
	public void addColorChangedListener(Listener<LayerPanel> listener) { colorChangedListeners.add(listener); }
	public void removeColorChangedListener(Listener<LayerPanel> listener) { colorChangedListeners.remove(listener); }

	/**
	 * Used to decide on root handles: true if any coverage layer is shown in the legend or any
	 * shape resource layer has class breaks, because only then can a top-level layer row be
	 * expanded.
	 */
	private static boolean hasClassBreaks(BufferedMapBeanx mapBean) {
		for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
			Layer layer = (Layer) mapBean.getComponent(i);
			if (layer instanceof CoverageLayer && ((CoverageLayer) layer).isVisibleInLegend()) return true;
			if (layer instanceof ShapeResourceLayer && ((ShapeResourceLayer) layer).getClassBreaks() != null) return true;
		}
		return false;
	}

	/**
	 * Does not rebuild here; it marks the tree dirty and requests a repaint so the rebuild runs
	 * inside paint.
	 */
	private final transient Listener<Layer>newLayerListener = new Listener<Layer>() {
		public void handleEvent(Layer event) {
			dirty = true;
			repaint();
		}
	};

	/**
	 * Polls for icon changes only; it never rebuilds the tree, and it skips work while the panel
	 * is hidden or nothing changed, so most ticks do nothing.
	 */
	private final ActionListener refreshTimerActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (!isShowing()) return;
			if (!isIconDirty()) return;
			icons = getIcons();
			repaint();
		}
	};
	private final Timer refreshTimer = new Timer(100, refreshTimerActionListener);

	public LayerPanel(BufferedMapBeanx mapBean) {
		this.setLayout(new BorderLayout());
		this.mapBean = mapBean;

		// The tree field is declared further down, but as an instance field initializer it is
		// already built before this body runs.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addMouseListener(new MouseClickedAdapter(new Listener<MouseEvent>() {
			public void handleEvent(MouseEvent event) {
				mouseClickedListener(event);
			}
		}));

		final ImageIcon layerIcon = LAYERS_ICON;
		tree.setOpenIcon(layerIcon);
		tree.setClosedIcon(layerIcon);
		tree.setRootVisible(false);
		// A toggle click count of 0 stops double clicks from expanding or collapsing rows, leaving
		// double click for colour editing.
		tree.setToggleClickCount(0);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(tree, null);
		this.add(scrollPane, BorderLayout.CENTER);

		// Subscribing before the first refresh means a layer added afterwards marks the tree
		// dirty.
		mapBean.addNewLayerListener(newLayerListener);

		refresh();

		refreshTimer.start();
	}
	/**
	 * Components are walked from the highest index down, so tree order is the reverse of component
	 * order. Only layers that are legend layers, visible in the legend and selectable get a row;
	 * group nodes are created lazily, so a group appears where its first layer is met.
	 */
	public void refresh() {
		nodeMap.clear();
		rootNode = new CheckBoxGroupTreeNode("invisible text");
		dirty = false;
		// Sized to the component count so the timer's length check passes; only legend layers get
		// an icon here, and the timer's getIcons later fills any other IconProvider slots.
		icons = new Icon[mapBean.getComponentCount()];
		for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
			Layer layer = (Layer) mapBean.getComponent(i);
			if (!(layer instanceof LegendLayer && ((LegendLayer) layer).isVisibleInLegend() && layer instanceof Selectable)) continue;
			assert layer.getMarker() != null;
			final Selectable selectable = (Selectable) layer;
			final LegendLayer legendLayer = (LegendLayer) layer;
			icons[i] = legendLayer.getIcon();

			final LayerGroup group = legendLayer.getGroup();
			final CheckBoxGroupTreeNode node = group == null ? rootNode : getNode(group);
			final CheckBoxTreeNode layerNode = new CheckBoxTreeNode(selectable);
			if(layer instanceof ClassBreaksLayer) {
				ClassBreaksLayer classBreakLayer = (ClassBreaksLayer) layer;
				ClassBreaks classBreaks = classBreakLayer.getClassBreaks();
				if(classBreaks != null)
					addClassBreakLeafs(classBreaks, layerNode);
			}
			node.add(layerNode);
		}
		tree.setModel(new DefaultTreeModel(rootNode));
		// Without groups or class breaks every row is a flat leaf, so root handles would only
		// waste space.
		final boolean showRootHandles = mapBean.getGroups().length > 0 || hasClassBreaks(mapBean);
		tree.setShowsRootHandles(showRootHandles);
	}

	/**
	 * Icons are compared by reference, so a new Icon object counts as a change even if it looks
	 * the same; a different component count also counts as dirty.
	 */
	private boolean isIconDirty() {
		if (mapBean.getComponentCount() != icons.length) return true;
		for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
			Component component = mapBean.getComponent(i);
			if (!(component instanceof IconProvider)) continue;
			final IconProvider iconProvider = (IconProvider) component;
			if (icons[i] != iconProvider.getIcon()) return true;
		}
		return false;
	}

	private Icon[] getIcons() {
		final Icon[] res = new Icon[mapBean.getComponentCount()];
		for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
			Component component = mapBean.getComponent(i);
			if (!(component instanceof IconProvider)) continue;
			final IconProvider iconProvider = (IconProvider) component;
			res[i]=iconProvider.getIcon();
		}
		return res;
	}

	/**
	 * For each break the label defaults to ">=" followed by the lower value, then a space and the
	 * unit when the unit is visible and non-null; a lower value printed as 10 with unit "mm" gives
	 * ">=10 mm". Each leaf carries a fixed-size colour swatch.
	 */
	private static void addClassBreakLeafs(ClassBreaks classBreaks, CheckBoxTreeNode layerNode) {
		assert classBreaks != null;
		int n = classBreaks.size();
		for (int i = 0; i < n; i++) {
			String label = classBreaks.getLabel(i);
			if (label == null) label = ">=" + classBreaks.getLowerValue(i);
			if (classBreaks.isUnitVisible() && (classBreaks.getUnit() != null)) label = label + ' ' + classBreaks.getUnit();
			Color color = classBreaks.getColor(i);
			DefaultMutableTreeNode colorNode = new DefaultMutableTreeNode(new IconWrapper(label, createIcon(color)));
			layerNode.add(colorNode);
		}
	}

	/**
	 * Memoised and recursive: a group's parent node is resolved, and created if needed, before the
	 * group's own node, so nested groups hang under their parent's node and top-level groups hang
	 * under the root.
	 */
	private CheckBoxGroupTreeNode getNode(LayerGroup group) {
		CheckBoxGroupTreeNode node = nodeMap.get(group);
		if (node != null) return node;
		final CheckBoxGroupTreeNode parent = group.getParent() == null ? rootNode : getNode(group.getParent());
		node = new CheckBoxGroupTreeNode(group);
		parent.add(node);
		nodeMap.put(group, node);
		return node;
	}

	/**
	 * Returns a fixed 20 by 15 swatch filled with the given colour.
	 */
	private static Icon createIcon(final Color fillColor) {
		final int width = 20;
		final int height = 15;
		return new Icon() {
			public int getIconHeight() {
				return height;
			}
			public int getIconWidth() {
				return width;
			}
			public void paintIcon(Component c, Graphics g, int x, int y) {
				UniformValueIcon.paintColor(g, x, y, width, height, fillColor);
			}
		};
	}
	/**
	 * The click is consumed and resolved to the row under the pointer; clicks outside any row do
	 * nothing. A double click on a shape layer edits a colour first and then falls through, so its
	 * properties are also stored. A click on a group node stores only its direct shape layer
	 * children; class-break leaves have no children and stop early.
	 */
	private void mouseClickedListener(MouseEvent e) {
		e.consume();
		JCheckBoxTree tree = (JCheckBoxTree) e.getSource();
		int x = e.getX();
		int y = e.getY();
		int row = tree.getRowForLocation(x, y);
		TreePath path = tree.getPathForRow(row);
		if (path == null) return;
		DefaultMutableTreeNode checkBoxTreeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (e.getClickCount() == 2) {
			// changing color show the standard color chooser dialog
			if(!(checkBoxTreeNode.getUserObject() instanceof ShapeResourceLayer)) return;
			ShapeResourceLayer layer=(ShapeResourceLayer) checkBoxTreeNode.getUserObject();
			EditableColor color = askColorToChange(layer, e.getComponent());
			if (color == null) return;
			Component component = e.getComponent();
			Color newColor = JColorChooser.showDialog(component, BUNDLE.getString("ChooseColor"), color.getInitialColor());
			if (newColor == null) return;
			// The chooser's result is given the original alpha so transparency survives the edit.
			newColor = ColorUtils.createAlphaColor(newColor, color.getAlpha());
			color.setRGB(newColor.getRGB());
			UserDefinedColorSettings.saveToUserSettings(layer);
			component.repaint();
			// Both this tree, for the swatch, and every map bean are repainted so the new colour
			// shows everywhere.
			BufferedMapBeanx.repaintAll();
		}
		 if (checkBoxTreeNode.getUserObject() instanceof ShapeResourceLayer) {
			 ShapeResourceLayer layer= (ShapeResourceLayer) checkBoxTreeNode.getUserObject();
			 UserSettings.storeLayerProperties(layer);
			 return;
		    }
		if (checkBoxTreeNode.getChildCount()<1) return;
	    int n = checkBoxTreeNode.getChildCount();
		for (int i = 0; i < n; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) checkBoxTreeNode.getChildAt(i);
			if (childNode.getUserObject() instanceof ShapeResourceLayer) {
				ShapeResourceLayer layer = (ShapeResourceLayer) childNode.getUserObject();
				UserSettings.storeLayerProperties(layer);
			}
		}
	}
	/**
	 * Decision order: a line shape with a line colour gives the line colour, a point shape with a
	 * point colour gives the point colour. With no fill colour it gives the line colour, which may
	 * be null and ends the edit; with no line colour it gives the fill colour. Only when both
	 * exist is the user asked, and Cancel or closing the dialog returns null.
	 */
	private static EditableColor askColorToChange(ShapeResourceLayer layer, Component component) {
		if(layer.getShapeType()==ShapeType.LINE && layer.getLineColor()!=null) return layer.getLineColor();
		if(layer.getShapeType()==ShapeType.POINT && layer.getPointColor()!=null) return layer.getPointColor();
		if (layer.getFillColor() == null) return layer.getLineColor();
		if (layer.getLineColor() == null) return layer.getFillColor();
		final Object[] options = { BUNDLE.getString("FillColor"), BUNDLE.getString("LineColor"), BUNDLE.getString("Cancel")};
		final int choice = JOptionPane.showOptionDialog(component, BUNDLE.getString("Question"), BUNDLE.getString("ChooseColor"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
		if (choice==0) return layer.getFillColor();
		if (choice==1) return layer.getLineColor();
		return null;
	}

	/**
	 * Rebuilding here means several new-layer events before one paint cause a single refresh.
	 */
	public void paint(Graphics g) {
		if (dirty) refresh();
		super.paint(g);
	}

	private final JCheckBoxTree tree = new JCheckBoxTree(null);

	/**
	 * The timer stops first so no tick runs during teardown; layer settings are then stored and
	 * the listener removed.
	 */
	public void dispose() {
		if(refreshTimer != null) refreshTimer.stop();
		storeLayerUserSettings();
		mapBean.removeNewLayerListeners(newLayerListener);
	}
	
	//stores the user settings of the layers shown in the legend
	private void storeLayerUserSettings() {
		// Uses the same filter as refresh, so exactly the layers that have legend rows get stored.
		for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
			Layer layer = (Layer) mapBean.getComponent(i);
			if (!(layer instanceof LegendLayer && ((LegendLayer) layer).isVisibleInLegend() && layer instanceof Selectable)) continue;
			assert layer.getMarker() != null;

			UserSettings.storeLayerProperties(layer);
		}
	}
}
