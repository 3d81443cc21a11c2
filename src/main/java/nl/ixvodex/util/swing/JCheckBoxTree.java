/*
 * A JTree whose nodes carry check boxes: a mouse listener toggles the node under each left or
 * middle click, asks the root node to synchronize the selection, refreshes the display and then
 * fires the check box listeners. The model must be a DefaultTreeModel of CheckBoxTreeNode objects,
 * because the click handler and getSelectedUserObjects cast to those types. getSelectedUserObjects
 * walks the tree below the root and collects the user objects of the selected leaves. Tool tips
 * can come from a pluggable provider, and the check boxes can be switched off, after which clicks
 * leave them alone.
 */
package nl.ixvodex.util.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class JCheckBoxTree extends JTree {
    /**
     * The icon getters and setters of this tree delegate to this renderer.
     */
    private CheckBoxTreeCellRenderer treeCellRenderer = new CheckBoxTreeCellRenderer();
    protected final nl.ixvodex.util.Listeners<JCheckBoxTree> checkBoxListeners = new nl.ixvodex.util.Listeners<JCheckBoxTree>();

    public JCheckBoxTree() {
        super((TreeModel) null);
        init();
    }

    public JCheckBoxTree(Object[] value) {
        super(value);
        init();
    }

    public JCheckBoxTree(Hashtable value) {
        super(value);
        init();
    }

    public JCheckBoxTree(Vector value) {
        super(value);
        init();
    }

    public JCheckBoxTree(TreeModel newModel) {
        super(newModel);
        init();
    }

    public JCheckBoxTree(TreeNode root) {
        super(root);
        init();
    }

    public JCheckBoxTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
        init();
    }

    /**
     * Field initializers run before any constructor body, so the renderer and mouseListener
     * already exist here. Every constructor calls this method.
     */
    private void init() {
        addMouseListener(mouseListener);
        setShowsRootHandles(true);
        setCellRenderer(treeCellRenderer);
    }

    private MouseListener mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e)) return;
            if (!checkBoxesVisible) return;
            int x = e.getX();
            int y = e.getY();
            // A click anywhere on a row's bounds toggles it, not only on the box; outside every
            // row getRowForLocation gives -1, getPathForRow then gives null and the click is
            // ignored.
            int row = getRowForLocation(x, y);
            TreePath path = getPathForRow(row);
            if (path == null) return;
            CheckBoxTreeNode checkBoxTreeNode = (CheckBoxTreeNode) path.getLastPathComponent();
            boolean isSelected = !(checkBoxTreeNode.isSelected());
            checkBoxTreeNode.setSelected(isSelected);
            CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getModel().getRoot();
            rootNode.synchronizeSelection();
            DefaultTreeModel treeModel = (DefaultTreeModel) getModel();
            treeModel.nodeChanged(checkBoxTreeNode);

            // nodeChanged refreshes only the clicked node, so after a click on the root row the
            // whole tree is laid out and drawn again.
            if (row == 0) {
                revalidate();
                repaint();
            }
            // Fires after the model is updated, so listeners read the new check states.
            checkBoxListeners.fire(JCheckBoxTree.this);
        }
    };

    public ArrayList<Object> getSelectedUserObjects() {
        ArrayList<Object> selectedObjects = new ArrayList<Object>();
        CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getModel().getRoot();
        // The root itself is never tested, only its descendants, in depth-first order.
        inspectChildren(selectedObjects, rootNode);
        return selectedObjects;
    }

    private void inspectChildren(ArrayList<Object> selectedObjects, CheckBoxTreeNode treeNode) {
        for (int i = 0; i < treeNode.getChildCount(); i++) {
            CheckBoxTreeNode checkBoxTreeNode = (CheckBoxTreeNode) treeNode.getChildAt(i);
            addSelectedToList(selectedObjects, checkBoxTreeNode);
            if (!checkBoxTreeNode.isLeaf()) inspectChildren(selectedObjects, checkBoxTreeNode);
        }
    }

    private static void addSelectedToList(ArrayList<Object> selectedObjects, CheckBoxTreeNode checkBoxTreeNode) {
        // Only leaves count, so a selected inner node adds nothing. Example: a root with selected
        // leaf A and inner node B holding selected leaf B1 gives A's object, then B1's.
        if (checkBoxTreeNode.isLeaf() && checkBoxTreeNode.isSelected())
            selectedObjects.add(checkBoxTreeNode.getUserObject());
    }


    // (used by AttributeTree): tool tips from a provider, selection listeners and check boxes that can
    // be hidden (then clicks do not toggle them)
    public interface ToolTipTextProvider {
        String getToolTipText(MouseEvent event);
    }

    /**
     * When null, tool tips come from JTree as usual.
     */
    private ToolTipTextProvider toolTipTextProvider = null;
    /**
     * Read by the click handler; while false, clicks don't toggle check boxes.
     */
    private boolean checkBoxesVisible = true;

    public void setToolTipTextProvider(ToolTipTextProvider toolTipTextProvider) {
        this.toolTipTextProvider = toolTipTextProvider;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        return toolTipTextProvider == null ? super.getToolTipText(event) : toolTipTextProvider.getToolTipText(event);
    }

    /**
     * The listener gets this tree after every change of the (row) selection and after every
     * check box toggle (the click selects the row before it toggles the box).
     */
    public void addSelectionListener(nl.ixvodex.util.Listener<? super JCheckBoxTree> listener) {
        addTreeSelectionListener(e -> listener.performed(this));
        checkBoxListeners.add(listener::performed);
    }

    public void addCheckBoxListener(nl.ixvodex.util.Listener<JCheckBoxTree> listener) {
        // Unlike addSelectionListener, this listener fires only on check box toggles.
        checkBoxListeners.add(listener);
    }

    public boolean isCheckBoxesVisible() {
        return checkBoxesVisible;
    }

    public void setCheckBoxesVisible(boolean checkBoxesVisible) {
        this.checkBoxesVisible = checkBoxesVisible;
        // Repaints so the tree is drawn again with the new setting.
        repaint();
    }

    public Icon getLeafIcon() {
        return treeCellRenderer.getLeafIcon();
    }

    public Icon getOpenIcon() {
        return treeCellRenderer.getOpenIcon();
    }

    public void setClosedIcon(Icon newIcon) {
        treeCellRenderer.setClosedIcon(newIcon);
    }

    public void setLeafIcon(Icon newIcon) {
        treeCellRenderer.setLeafIcon(newIcon);
    }

    public void setOpenIcon(Icon newIcon) {
        treeCellRenderer.setOpenIcon(newIcon);
    }
}
