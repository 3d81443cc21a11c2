/*
 * Renders each tree node as a panel with a check box next to the label and icon drawn by a wrapped
 * DefaultTreeCellRenderer. One panel, one box and one default renderer are reused for every row.
 * So each call must reset their state from the node being painted. The icon getters and setters
 * forward to the wrapped renderer.
 */
package nl.ixvodex.util.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.Selectable;

public class CheckBoxTreeCellRenderer implements TreeCellRenderer {
	private JPanel panel = new JPanel();
	private JCheckBox checkBox = new JCheckBox();
	private DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

	public CheckBoxTreeCellRenderer() {
		// Uses the look-and-feel tree background so the panel and box match unselected rows.
		Color backgroundColor = UIManager.getColor("Tree.textBackground");
		panel.setBackground(backgroundColor);
		checkBox.setBackground(backgroundColor);
		panel.setLayout(new BorderLayout());
		panel.add(checkBox, BorderLayout.CENTER);
		// The default renderer takes the east edge at its preferred width, to the right of the
		// check box in the centre.
		panel.add(defaultRenderer, BorderLayout.EAST);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Every value rendered here must be a CheckBoxTreeNode, or the cast throws.
		CheckBoxTreeNode checkBoxTreeNode = (CheckBoxTreeNode) value;
		// The box shows only for Selectable user objects. On a JCheckBoxTree it shows only while
		// that tree has check boxes visible, and other trees show it for every Selectable object.
		checkBox.setVisible(checkBoxTreeNode.getUserObject() instanceof Selectable && (!(tree instanceof JCheckBoxTree) || ((JCheckBoxTree) tree).isCheckBoxesVisible()));
		checkBox.setSelected(((CheckBoxTreeNode) value).isSelected());
		checkBox.setMinimumSize(new Dimension(20, 20));

		defaultRenderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
		CheckBoxTreeNode node = (CheckBoxTreeNode) value;
		// A user object that supplies its own icon replaces the open, closed or leaf icon the
		// default renderer just chose. That is why this step must come after that call.
		if (node.getUserObject() instanceof IconProvider) {
			IconProvider iconListItem = (IconProvider) node.getUserObject();
			Icon icon = iconListItem.getIcon();
			defaultRenderer.setIcon(icon);
		}

		// Invalidates so the panel lays itself out again for the new label width.
		panel.invalidate();
		return panel;
	}

	public Icon getLeafIcon() {
		return defaultRenderer.getLeafIcon();
	}

	public Icon getOpenIcon() {
		return defaultRenderer.getOpenIcon();
	}

	public void setClosedIcon(Icon newIcon) {
		defaultRenderer.setClosedIcon(newIcon);
	}

	public void setLeafIcon(Icon newIcon) {
		defaultRenderer.setLeafIcon(newIcon);
	}

	public void setOpenIcon(Icon newIcon) {
		defaultRenderer.setOpenIcon(newIcon);
	}
}
