/*
 * Shows the map bean's layers as a checkbox tree. refresh walks the bean's components from the
 * last index down and adds a node for each LegendLayer, leaving out a CoverageLayer whose
 * isShowInLeged is false. Each node goes under its LayerGroup's node, which getNode builds on
 * demand together with its parent chain and keeps in nodeMap. Layers with class breaks get one
 * color swatch leaf per break. Double-clicking a GeoDatumShapeLayer node asks which of its colors
 * to edit, opens a color chooser, saves the user settings and repaints every map.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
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
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.IconWrapper;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JCheckBoxTree;

public class LayerPanel extends JPanel {
	private static final ImageIcon LAYERS_ICON = new ImageIcon(LayerPanel.class.getResource("icons/layers.gif"));
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(LayerPanel.class.getName(), Locale.getDefault(),
			Utf8EncodedPropertiesResourceLoader.INSTANCE);

	private final BufferedMapBeanx mapBean;
	private final CheckBoxTreeNode rootNode;
	/**
	 * Keyed by identity, so two distinct group objects always get separate nodes even when they
	 * compare equal; cleared at the start of each refresh.
	 */
	private final Map<LayerGroup, CheckBoxTreeNode> nodeMap = new IdentityHashMap<LayerGroup, CheckBoxTreeNode>(10);

	/**
	 * True when some layer will get expandable legend leaves, which is used to decide whether root
	 * handles are worth showing.
	 */
	private static boolean hasClassBreaks(final BufferedMapBeanx mapBean) {
		for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
			final Layer layer = (Layer) mapBean.getComponent(i);
			if (layer instanceof CoverageLayer && ((CoverageLayer) layer).isShowInLeged()) return true;
			if (layer instanceof GeoDatumShapeLayer && ((GeoDatumShapeLayer) layer).getClassBreaks() != null) return true;
		}
		return false;
	}

	public LayerPanel(final BufferedMapBeanx mapBean) {
		setLayout(new BorderLayout());
		this.mapBean = mapBean;
		this.rootNode = new CheckBoxTreeNode("invisible text");

		// The root is filled before the tree is built, so the tree's model already holds all layer
		// nodes.
		refresh();

		final JCheckBoxTree tree = new JCheckBoxTree(rootNode);

		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addMouseListener(mouseListener);
		final ImageIcon layerIcon = LAYERS_ICON;
		tree.setOpenIcon(layerIcon);
		tree.setClosedIcon(layerIcon);
		tree.setRootVisible(false);

		// Handles are only useful when some node can be expanded: a group node, or a layer with
		// class-break leaves.
		final boolean showRootHandles = mapBean.getGroups().length > 0 || hasClassBreaks(mapBean);
		tree.setShowsRootHandles(showRootHandles);
		// Double clicks are reserved for the color editor in mouseListener, so they must not also
		// expand or collapse nodes.
		tree.setToggleClickCount(0); // no double click toggle

		final JScrollPane scrollPane = new JScrollPane(tree);
		add(scrollPane, BorderLayout.CENTER);
	}

	public void refresh() {
		nodeMap.clear();
		rootNode.removeAllChildren();
		for (int i = mapBean.getComponentCount() - 1; i >= 0; i--) {
			final Layer layer = (Layer) mapBean.getComponent(i);
			// nodig voor o.a. classbreaklayers
			if (layer instanceof LegendLayer && (!(layer instanceof CoverageLayer) || ((CoverageLayer) layer).isShowInLeged())) {
				final LegendLayer legendLayer = (LegendLayer) layer;
				final LayerGroup group = legendLayer.getGroup();
				// A layer without a group sits directly under the hidden root.
				final CheckBoxTreeNode node = group == null ? rootNode : getNode(group);
				final CheckBoxTreeNode layerNode = new CheckBoxTreeNode(layer, true, layer.isVisible());
				if (layer instanceof ClassBreaksLayer) {
					final ClassBreaksLayer classBreakLayer = (ClassBreaksLayer) layer;
					final ClassBreaks classBreaks = classBreakLayer.getClassBreaks();
					if (classBreaks != null) addClassBreakLeafs(classBreaks, layerNode);
				}

				node.add(layerNode);
				layerNode.setSelected(layerNode.isSelected()); // sync tree en layer
			}
		}
		// Runs after every layer has been added, so each group node syncs its checkbox with its
		// complete set of children.
		for (final CheckBoxTreeNode checkBoxTreeNode : nodeMap.values())
			checkBoxTreeNode.synchronizeSelection();
	}

	private static void addClassBreakLeafs(final ClassBreaks classBreaks, final CheckBoxTreeNode layerNode) {
		assert classBreaks != null;
		for (int i = 0, n = classBreaks.size(); i < n; i++) {
			String label = classBreaks.getLabel(i);
			// Unlabelled breaks show their lower bound: a lower value of 5.0 gives ">=5.0", and
			// with a visible display unit "m" it becomes ">=5.0 m".
			if (label == null) label = ">=" + classBreaks.getLowerValue(i);
			if (classBreaks.isUnitVisible() && classBreaks.getDisplayUnit() != null) label += ' ' + classBreaks.getDisplayUnit();
			final Color color = classBreaks.getColor(i);
			final CheckBoxTreeNode colorNode = new CheckBoxTreeNode(new IconWrapper(label, createIcon(color)), false, false);
			layerNode.add(colorNode);
		}
	}

	private CheckBoxTreeNode getNode(final LayerGroup group) {
		CheckBoxTreeNode node = nodeMap.get(group);
		if (node != null) return node;
		// Recursion creates ancestors first: for group B with parent A, getNode(B) creates A under
		// the root, then B under A.
		final CheckBoxTreeNode parent = group.getParent() == null ? rootNode : getNode(group.getParent());
		node = new CheckBoxTreeNode(group, true, false);
		parent.add(node);
		// Cached so later layers of the same group, and its child groups, reuse this node instead
		// of creating a duplicate.
		nodeMap.put(group, node);
		return node;
	}

	private static Icon createIcon(final Color fillColor) {
		final int width = 20, height = 15;
		return new Icon() {
			public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
				g.setColor(fillColor);
				g.fillRect(x, y, width, height);
				g.setColor(Color.BLACK);
				// The border is drawn one pixel smaller so it stays inside the 20x15 area that was
				// filled.
				g.drawRect(x, y, width - 1, height - 1);
			}

			public int getIconWidth() {
				return width;
			}

			public int getIconHeight() {
				return height;
			}
		};
	}

	private final MouseAdapter mouseListener = new MouseAdapter() {
		public void mouseClicked(final MouseEvent e) {
			if (e.getClickCount() != 2) return;

			e.consume();
			final JCheckBoxTree tree = (JCheckBoxTree) e.getSource();
			final int x = e.getX(), y = e.getY();
			// A click outside every row gives -1, for which getPathForRow returns null and the
			// handler stops.
			final int row = tree.getRowForLocation(x, y);
			final TreePath path = tree.getPathForRow(row);
			if (path == null) return;
			final CheckBoxTreeNode checkBoxTreeNode = (CheckBoxTreeNode) path.getLastPathComponent();
			if (!(checkBoxTreeNode.getUserObject() instanceof GeoDatumShapeLayer)) return;
			final GeoDatumShapeLayer layer = (GeoDatumShapeLayer) checkBoxTreeNode.getUserObject();

			final EditableColor color = askColorToChange(layer, e.getComponent());
			if (color == null) return; // cancel
			final Component component = e.getComponent();
			Color newColor = JColorChooser.showDialog(component, BUNDLE.getString("ChooseColor"), color.getInitialColor());
			if (newColor == null) return; // cancel
			// The chooser's result is combined with the alpha of the color being edited, so
			// editing keeps that color's alpha.
			newColor = ColorUtils.createAlphaColor(newColor, color.getAlpha());
			color.setRGB(newColor.getRGB());
			color.setRGB(newColor.getRGB());
			// Saved before repainting, and then every map bean is repainted so all views show the
			// new color.
			UserDefinedColorSettings.saveToUserSettings(layer);
			component.repaint();
			BufferedMapBeanx.repaintAll();
		}
	};

	private static EditableColor askColorToChange(final GeoDatumShapeLayer layer, final Component component) {
		// When a layer has only one color there is no question; if both are null this returns null
		// and the edit is cancelled.
		if (layer.getFillColor() == null) return layer.getLineColor();
		if (layer.getLineColor() == null) return layer.getFillColor();
		final Object[] options = {BUNDLE.getString("FillColor"), BUNDLE.getString("LineColor"), BUNDLE.getString("Cancel")};
		// Cancel is the default button; closing the dialog returns -1, which like Cancel falls
		// through to null.
		final int choice = JOptionPane.showOptionDialog(component, BUNDLE.getString("Question"), BUNDLE.getString("ChooseColor"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
		if (choice == 0) return layer.getFillColor();
		if (choice == 1) return layer.getLineColor();
		return null;
	}

	/**
	 * Lets go of the layers: the tree nodes that hold them are removed.
	 */
	public void dispose() {
		nodeMap.clear();
		rootNode.removeAllChildren();
		removeAll();
	}
}
