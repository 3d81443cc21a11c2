package nl.ixvodex.util.swing;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Helpers for JTrees of DefaultMutableTreeNodes.
 */
public final class JTreeUtils {
    /**
     * Row height used by initRowHeight, taken once from a default JTree (so it follows the look
     * and feel); never less than 16 pixels so 16 pixel icons fit.
     */
    private static int defaultRowHeight = Math.max(16, new JTree().getRowHeight());

    private JTreeUtils() {
    }

    /**
     * Gives all rows the same fixed height; fixed heights make large trees much faster.
     */
    public static void initRowHeight(JTree tree) {
        tree.setRowHeight(defaultRowHeight);
        tree.setLargeModel(true);
    }

    public static int getDefaultRowHeight() {
        return defaultRowHeight;
    }

    public static void expandAll(JTree tree) {
        Object root = tree.getModel().getRoot();
        if (root == null) return;
        expand(tree, new TreePath(root));
    }

    public static void collapseAll(JTree tree) {
        Object root = tree.getModel().getRoot();
        if (root == null) return;
        collapse(tree, new TreePath(root));
    }

    /**
     * Expands the path and every path below it.
     */
    public static void expand(JTree tree, TreePath path) {
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        for (int i = 0, n = model.getChildCount(node); i < n; i++) {
            Object child = model.getChild(node, i);
            if (!model.isLeaf(child)) expand(tree, path.pathByAddingChild(child));
        }
        tree.expandPath(path);
    }

    /**
     * Collapses the path and every path below it, so expanding it later shows one level only.
     */
    public static void collapse(JTree tree, TreePath path) {
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        for (int i = 0, n = model.getChildCount(node); i < n; i++) {
            Object child = model.getChild(node, i);
            if (!model.isLeaf(child)) collapse(tree, path.pathByAddingChild(child));
        }
        tree.collapsePath(path);
    }

    public static boolean containsOnlyLeafs(TreeNode node) {
        for (int i = 0, n = node.getChildCount(); i < n; i++) {
            if (!node.getChildAt(i).isLeaf()) return false;
        }
        return true;
    }

    /**
     * The first node of root and its descendants, in preorder, whose user object equals userObject;
     * null when there is none.
     */
    public static DefaultMutableTreeNode getNodeByUserObject(DefaultMutableTreeNode root, Object userObject) {
        if (root == null || userObject == null) return null;
        for (Enumeration<TreeNode> e = root.preorderEnumeration(); e.hasMoreElements(); ) {
            TreeNode treeNode = e.nextElement();
            if (!(treeNode instanceof DefaultMutableTreeNode)) continue;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeNode;
            if (userObject.equals(node.getUserObject())) return node;
        }
        return null;
    }

    /**
     * Path to the node of the tree whose user object equals userObject, null when there is none.
     */
    public static TreePath getTreePath(JTree tree, Object userObject) {
        Object root = tree.getModel().getRoot();
        if (!(root instanceof DefaultMutableTreeNode)) return null;
        DefaultMutableTreeNode node = getNodeByUserObject((DefaultMutableTreeNode) root, userObject);
        return node == null ? null : new TreePath(node.getPath());
    }

    /**
     * The first node of root and its descendants, in preorder, whose user object is of the given
     * class and passes the predicate; null when there is none.
     */
    public static <T> DefaultMutableTreeNode getNode(DefaultMutableTreeNode root, Class<T> userObjectClass, java.util.function.Predicate<? super T> predicate) {
        if (root == null) return null;
        for (Enumeration<TreeNode> e = root.preorderEnumeration(); e.hasMoreElements(); ) {
            TreeNode treeNode = e.nextElement();
            if (!(treeNode instanceof DefaultMutableTreeNode)) continue;
            Object userObject = ((DefaultMutableTreeNode) treeNode).getUserObject();
            if (!userObjectClass.isInstance(userObject)) continue;
            if (predicate.test(userObjectClass.cast(userObject))) return (DefaultMutableTreeNode) treeNode;
        }
        return null;
    }
}
