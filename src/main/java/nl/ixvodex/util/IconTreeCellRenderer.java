package nl.ixvodex.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders tree cells with the given renderer, and shows the icon of a node (or of its user object)
 * that is an IconProvider.
 */
public class IconTreeCellRenderer implements TreeCellRenderer {
    private final TreeCellRenderer renderer;

    public IconTreeCellRenderer(TreeCellRenderer renderer) {
        this.renderer = renderer;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component component = renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        Object object = value;
        if (!(object instanceof IconProvider) && value instanceof DefaultMutableTreeNode) object = ((DefaultMutableTreeNode) value).getUserObject();
        if (object instanceof IconProvider && component instanceof JLabel) {
            Icon icon = ((IconProvider) object).getIcon();
            if (icon != null) ((JLabel) component).setIcon(icon);
        }
        return component;
    }
}
