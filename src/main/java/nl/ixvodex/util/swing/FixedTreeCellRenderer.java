package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer whose colors follow the tree: background and foreground of a cell that is
 * not selected are those of the tree, so a tree with another background (or a disabled tree) has
 * no stripes of the look and feel colors.
 */
public class FixedTreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (!selected) {
            Color background = tree.getBackground();
            setBackgroundNonSelectionColor(background);
            if (!tree.isEnabled()) setForeground(Color.GRAY);
        }
        setEnabled(tree.isEnabled());
        return this;
    }
}
