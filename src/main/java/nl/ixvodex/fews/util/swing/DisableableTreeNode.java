/*
 * Defines a tree node with its own enabled flag, plus a renderer that greys out cells whose node
 * or user object reports itself disabled through the Enabled interface. The renderer registers a
 * focus listener on its tree that repaints it on each focus gain and loss. Disabled cells show the
 * look and feel's disabled form of the leaf, open or closed icon. A user object that is an
 * IconProvider supplies its own icon for both the normal and disabled states instead.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconProvider;

public class DisableableTreeNode extends DefaultMutableTreeNode implements Enabled {

    /**
     * True from every constructor except the four-argument one, where the caller chooses.
     */
    protected boolean enabled;

    public DisableableTreeNode() {
        this(null, true);
    }

    public DisableableTreeNode(Object userObject) {
        this(userObject, true);
    }

    public DisableableTreeNode(Object userObject, boolean allowsChildren) {
        this(userObject, allowsChildren, true);
    }

    public DisableableTreeNode(Object userObject, boolean allowsChildren, boolean enabled) {
        super(userObject, allowsChildren);
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public static class DisableableTreeNodeRenderer extends DefaultTreeCellRenderer {

        /**
         * Each new renderer adds another focus listener to the tree; the renderer is still
         * installed separately with setCellRenderer.
         */
        public DisableableTreeNodeRenderer(JTree tree) {
            tree.addFocusListener(new DisableableTreeFocusListener(tree));
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int index, boolean cellHasFocus) {
            boolean treeEnabled = tree.isEnabled();
            // Assumes every tree value is a DefaultMutableTreeNode; other node types throw
            // ClassCastException.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object userObject = node.getUserObject();
            // Objects that do not implement Enabled count as enabled; a cell is enabled only when
            // both the node and its user object are.
            boolean userObjectEnabled = !(userObject instanceof Enabled) || ((Enabled) userObject).isEnabled();
            boolean nodeEnabled = !(node instanceof Enabled) || ((Enabled) node).isEnabled();
            boolean enabled = nodeEnabled && userObjectEnabled;
            // The real expanded state is passed, so super picks the open or closed icon to match.
            JLabel result = (JLabel) super.getTreeCellRendererComponent(
                    tree, value, selected, expanded, leaf, index, cellHasFocus);
            if (!enabled && !(userObject instanceof IconProvider)) {

                Icon icon = null;
                if (leaf) {
                    icon = getLeafIcon();
                } else if (expanded) {
                    icon = getOpenIcon();
                } else {
                    icon = getClosedIcon();
                }
                result.setEnabled(false);
                LookAndFeel laf = UIManager.getLookAndFeel();
                // The look and feel may return null, in which case the normal icon is kept as the
                // disabled icon.
                Icon disabledIcon = laf.getDisabledIcon(tree, icon);
                if (disabledIcon != null) {
                    icon = disabledIcon;
                }
                result.setDisabledIcon(icon);
            } else if (userObject instanceof IconProvider) { //use the icon provider's icon, falling back to the default one
                IconProvider item = ((IconProvider) userObject);
                Icon icon = item.getIcon();
                // A null provider icon falls back to the default icon the super call set.
                if (icon == null) icon = result.getIcon();
                result.setIcon(icon);
                result.setDisabledIcon(icon);
            }
            // A disabled tree also greys every cell, including IconProvider cells, which show the
            // same icon when disabled.
            result.setEnabled(enabled && treeEnabled);
            return result;
        }

        private static class DisableableTreeFocusListener implements FocusListener {

            private final JTree tree;

            public DisableableTreeFocusListener(JTree tree) {
                this.tree = tree;
            }

            @Override
            public void focusGained(FocusEvent e) {
                tree.repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                tree.repaint();
            }
        }
    }
}
