/*
 * A JTree whose nodes carry check boxes that mirror the selected flag of Selectable user objects.
 * It has two modes: in check-box mode a mouse listener toggles a node when the click lands inside
 * the check box, and in tree-selection mode a selection listener copies the JTree selection into
 * the user objects. The user objects stay the source of truth, and setLeadSelectionAndUpdateTreeUI
 * pushes their state back into expansion, selection and scrolling. Every change is announced to
 * the check-box listeners, and the disableEvents guard silences the handlers while the model or
 * selection is being set programmatically.
 */
package nl.ixvodex.util.swing;

import java.awt.AWTEventMulticaster;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Selectable;

public class JCheckBoxTree extends JTree {
    /**
     * The renderer the look and feel installed at construction; each CheckBoxTreeCellRenderer this
     * class creates wraps it.
     */
    protected final DefaultTreeCellRenderer defaultTreeCellRenderer;
    /**
     * Whichever CheckBoxTreeCellRenderer was passed to setCellRenderer last, used by the icon
     * getters and setters.
     */
    private CheckBoxTreeCellRenderer checkBoxTreeCellRenderer = null;
    protected final Listeners<JCheckBoxTree> checkBoxListeners = new Listeners<JCheckBoxTree>();
    /**
     * Every listener registered through addKeyListener, merged by AWTEventMulticaster and run
     * before the built-in key handling.
     */
    private KeyListener externalKeyListener = null;
    /**
     * Checked by the mouse, selection, scroll and tooltip handlers so they do nothing while the
     * model or selection is being set programmatically.
     */
    private AutoOff disableEvents = new AutoOff();
    private ToolTipTextProvider toolTipTextProvider = null;
    private ToolTipProvider toolTipProvider = null;
    private ToolTipLocationProvider toolTipLocationProvider = null;

    /**
     * The only key listener registered with the component; it forwards each event to the external
     * listeners first.
     */
    protected final KeyListener keyListener = new KeyListener() {
        public void keyTyped(KeyEvent e) {
            if (externalKeyListener != null) {
                externalKeyListener.keyTyped(e);
            }
        }

        public void keyReleased(KeyEvent e) {
            if (externalKeyListener != null) {
                externalKeyListener.keyReleased(e);
            }
        }

        // Only key presses get built-in handling: space toggles, left and right collapse or
        // expand, and up and down move among siblings.
        public void keyPressed(KeyEvent e) {
            if (externalKeyListener != null) {
                externalKeyListener.keyPressed(e);
            }
            // An external listener can consume the event to turn off all built-in handling for
            // that key.
            if (e.isConsumed()) {
                return;
            }

            // With no lead yet, the first row becomes the lead and the event is consumed, but the
            // key still runs on that row below.
            TreePath selectionPath = getLeadSelectionPath();
            if (selectionPath == null) { // Auto select first
                selectionPath = getPathForRow(0);
                setLeadSelectionPath(selectionPath);
                e.consume();
            }

            // Space flips the user object and notifies listeners; on a node without a Selectable
            // user object the method returns and ignores the other keys.
            if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
                if (treeNode.getUserObject() instanceof Selectable) {
                    Selectable selectable = (Selectable)treeNode.getUserObject();
                    selectable.setSelected(!selectable.isSelected());
                    checkBoxListeners.fire(JCheckBoxTree.this);
                    e.consume();
                } else {
                    return;
                }
            }
            // A negative row, such as a lead not currently viewable, falls back to row 0.
            int row = 0;
            row = getRowForPath(selectionPath);
            if (row < 0) {
                row = 0;
            }
            int morph;
            // Right only expands and left only collapses; neither moves the lead.
            if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                if (!isExpanded(row)) {
                    expandRow(row);
                    e.consume();
                }
            } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                if (isExpanded(row)) {
                    collapseRow(row);
                    e.consume();
                }
            } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                // Up moves one row only when the node is not its parent's first child, so the lead
                // never leaves its sibling group; a root lead, having no parent path, does
                // nothing.
                morph = -1;
                e.consume();
                TreePath parentPath = selectionPath.getParentPath();

                if (parentPath == null) return;
                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)parentPath.getLastPathComponent();
                if (parentNode == null) return;

                DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
                if (currentNode == null) return;
                int currentIndex = parentNode.getIndex(currentNode);
                // For example, the child at index 2 on row 5 moves to row 4, while the child at
                // index 0 stays on its row.
                if (currentIndex > 0) morph = -1; else morph = 0;
                row = row + morph;
                // The new lead is passed as a user object, so the call also resyncs the selection
                // with the user objects and fires the listeners.
                selectionPath = getPathForRow(row);
                setLeadSelectionAndUpdateTreeUI(JTreeUtils.getUserObject(selectionPath));
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                e.consume();
                TreePath parentPath = selectionPath.getParentPath();

                if (parentPath == null) return;
                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)parentPath.getLastPathComponent();
                if (parentNode == null) return;

                DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
                if (currentNode == null) return;
                int currentIndex = parentNode.getIndex(currentNode);
                // Down moves one row only when a later sibling exists: with three children, index
                // 1 moves and index 2 stays.
                if (parentNode.getChildCount() > currentIndex+1) morph = 1; else morph = 0;
                row = row + morph;
                selectionPath = getPathForRow(row);
                setLeadSelectionAndUpdateTreeUI(JTreeUtils.getUserObject(selectionPath));
            }
        }

    };

    /**
     * Active only in check-box mode; setCheckBoxSelection adds or removes it.
     */
    protected final MouseListener mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (disableEvents.isSet()) return;
            if (SwingUtilities.isRightMouseButton(e)) return;

            int x = e.getX();
            int y = e.getY();

            // A click outside any row gives row -1, so the path is null and the click is ignored.
            int row = getRowForLocation(x, y);
            TreePath path = getPathForRow(row);
            if (path == null) return;
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();

            Rectangle rowBounds = getRowBounds(row);
            // Only clicks within the check-box width from the row's left edge count: with the row
            // at x=40 and a 16-pixel box, x up to 56 toggles.
            if (x > rowBounds.getMinX() + CheckBoxTreeCellRenderer.getCheckBoxWidth())
                return; // outside check box
            if (!(treeNode instanceof Selectable)) return;

            Selectable selectable = (Selectable)treeNode;
            boolean selected = !selectable.isSelected();
            selectable.setSelected(selected);
            checkBoxListeners.fire(JCheckBoxTree.this);
            repaint();
        }
    };
    /**
     * Registered only in tree-selection mode, and its presence is what
     * isCurrentlyUsingCheckBoxSelection tests.
     */
    private final TreeSelectionListener selectionListener = new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent e) {
            if (disableEvents.isSet()) return;
            // All user objects are cleared and the selected ones set again, so each change of
            // JTree selection replaces the check-box state completely.
            JCheckBoxTree.this.applyTreeSelectionToUserObjects();
            setLeadSelectionPath(e.getNewLeadSelectionPath());
            checkBoxListeners.fire(JCheckBoxTree.this);
        }
    };

    public JCheckBoxTree() {
        // The cast expects the look and feel to have installed a DefaultTreeCellRenderer.
        defaultTreeCellRenderer = (DefaultTreeCellRenderer)getCellRenderer();
        init();
    }

    public JCheckBoxTree(TreeNode root) {
        super(root);
        defaultTreeCellRenderer = (DefaultTreeCellRenderer)getCellRenderer();
        init();
    }

    /**
     * Starts in check-box mode: the mouse listener is added and the selection listener is not.
     */
    protected void init() {
        addMouseListener(mouseListener);
        // super is called because the overridden addKeyListener would only put the listener into
        // the external chain.
        super.addKeyListener(keyListener);
        setShowsRootHandles(true);
        setCellRenderer(new CheckBoxTreeCellRenderer(defaultTreeCellRenderer, true));
    }

    /**
     * A renderer of another type is installed but leaves the last check-box renderer in place for
     * the icon methods.
     */
    @Override public void setCellRenderer(TreeCellRenderer treeCellRenderer) {
        if (treeCellRenderer instanceof CheckBoxTreeCellRenderer)
            this.checkBoxTreeCellRenderer = (CheckBoxTreeCellRenderer)treeCellRenderer;
        super.setCellRenderer(treeCellRenderer);
    }

    public Icon getLeafIcon() {
        return checkBoxTreeCellRenderer.getLeafIcon();
    }

    public Icon getOpenIcon() {
        return checkBoxTreeCellRenderer.getOpenIcon();
    }

    public void setClosedIcon(Icon newIcon) {
        checkBoxTreeCellRenderer.setClosedIcon(newIcon);
    }

    public void setLeafIcon(Icon newIcon) {
        checkBoxTreeCellRenderer.setLeafIcon(newIcon);
    }

    public void setOpenIcon(Icon newIcon) {
        checkBoxTreeCellRenderer.setOpenIcon(newIcon);
    }

    public void addCheckBoxListener(Listener<JCheckBoxTree> listener) {
        checkBoxListeners.add(listener);
    }

    public void removeCheckBoxListener(Listener<JCheckBoxTree> listener) {
        checkBoxListeners.remove(listener);
    }

    /**
     * External listeners go into the chain run from keyListener, so they get events before the
     * built-in handling; null is ignored.
     */
    @Override
    public synchronized void addKeyListener(KeyListener l) {
        if (l == null) return;
        externalKeyListener = AWTEventMulticaster.add(externalKeyListener, l);
    }

    public double getCheckBoxWidth() {
        return CheckBoxTreeCellRenderer.getCheckBoxWidth();
    }

    /**
     * Swaps the listeners and installs a new check-box renderer for the mode, then syncs the
     * selection with the user objects again.
     */
    public void setCheckBoxSelection(boolean usingCheckBoxSelection) {
        if (isCurrentlyUsingCheckBoxSelection() == usingCheckBoxSelection) return;
        if (usingCheckBoxSelection) {
            addMouseListener(mouseListener);
            removeTreeSelectionListener(selectionListener);
            setCellRenderer(new CheckBoxTreeCellRenderer(defaultTreeCellRenderer, true));
        } else {
            removeMouseListener(mouseListener);
            addTreeSelectionListener(selectionListener);
            setCellRenderer(new CheckBoxTreeCellRenderer(defaultTreeCellRenderer, false));
        }
        updateTreeUI();
    }

    /**
     * The mode is derived rather than stored: check-box mode means the selection listener is not
     * registered.
     */
    public boolean isCurrentlyUsingCheckBoxSelection() {
        return !Arrays.asList(getTreeSelectionListeners()).contains(selectionListener);
    }

    /**
     * Only whether the old selection path was expanded is kept; that path is expanded again after
     * the model is replaced.
     */
    public void loadTree(DefaultMutableTreeNode rootNode) {
        TreePath selectionPath = getSelectionPath();
        boolean expanded = isExpanded(selectionPath);

        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        setModel(model);
        // Root handles are shown only when some direct child of the root has children of its own.
        setShowsRootHandles(!containsOnlyLeafs(rootNode));
        updateTreeUI();
        if (expanded)
            expandPath(selectionPath);
    }

    public void updateTreeUI() {
        setLeadSelectionAndUpdateTreeUI(null);
    }

    /**
     * The selection comes from the user objects, not from the JTree: every node whose Selectable
     * is selected is expanded into view, and the listeners fire even if nothing changed.
     */
    public void setLeadSelectionAndUpdateTreeUI(Object leadUserObject) {
        final TreePath[] userObjectSelectionPaths = getUserObjectSelectionPaths();
        // With no lead object, the lead is the first selected path; a lead object not found in the
        // tree gives a null lead.
        final TreePath leadSelectionPath = leadUserObject == null && userObjectSelectionPaths.length > 0 ? userObjectSelectionPaths[0] : getTreePath(leadUserObject);
        setSelectionPaths(userObjectSelectionPaths, leadSelectionPath);
        checkBoxListeners.fire(this);
    }

    public void expandSelectionPaths() {
        final TreePath[] userObjectSelectionPaths = getUserObjectSelectionPaths();
        for (TreePath selectionPath : userObjectSelectionPaths)
            expandPath(selectionPath);
    }

    /**
     * Used only by the selection listener to make the user objects match the JTree selection.
     */
    private void applyTreeSelectionToUserObjects() {
        deselectUserObjects((DefaultMutableTreeNode)getModel().getRoot());
        TreePath[] selectionPaths = getSelectionPaths();
        if (selectionPaths == null) return;

        for (TreePath selectionPath : selectionPaths) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
            if (treeNode.getUserObject() instanceof Selectable) {
                Selectable selectable = (Selectable)treeNode.getUserObject();
                selectable.setSelected(true);
            }
        }
    }

    /**
     * Recurses through all descendants but never touches the root's own user object.
     */
    private void deselectUserObjects(DefaultMutableTreeNode node) {
        int n = node.getChildCount();
        for (int i = 0; i < n; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            deselectUserObjects(child);
            if (child.getUserObject() instanceof Selectable) {
                Selectable selectable = (Selectable)child.getUserObject();
                selectable.setSelected(false);
            }
        }
    }

    /**
     * An empty model root gives an empty array, so the callers skip selection.
     */
    private TreePath[] getUserObjectSelectionPaths() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)getModel().getRoot();
        if (node == null) return new TreePath[0];
        final List<TreePath> res = new ArrayList<TreePath>();
        findUserObjectSelectionPaths(node, res);
        return res.toArray(new TreePath[res.size()]);
    }

    /**
     * The walk is post-order, so descendants come before their parent: root, then A selected, then
     * its child B selected, gives [root/A/B, root/A], and the default lead is B. The root is never
     * included.
     */
    private void findUserObjectSelectionPaths(DefaultMutableTreeNode node, List<TreePath> res) {
        int n = node.getChildCount();
        for (int i = 0; i < n; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            findUserObjectSelectionPaths(child, res);
            if (child.getUserObject() instanceof Selectable) {
                Selectable selectable = (Selectable)child.getUserObject();
                if (selectable.isSelected())
                    res.add(new TreePath(child.getPath()));
            }
        }
    }

    /**
     * JTree's constructor calls setModel before this class's field initializers have run, which is
     * why disableEvents can still be null here.
     */
    @Override public void setModel(TreeModel model) {
        // The model swap runs under the guard, so a selection event it causes does not reach the
        // selection listener.
        if (disableEvents == null) disableEvents = new AutoOff();
        try (AutoOff ignored = disableEvents.set()) {
            super.setModel(model);
        }
    }

    /**
     * Expands parents of the given paths, sets the JTree selection only in tree-selection mode,
     * and scrolls to the lead.
     */
    private void setSelectionPaths(final TreePath[] selectionPaths, TreePath leadSelectionPath) {
        if (selectionPaths.length == 0) return;

        // A single selected path becomes the lead when none was given.
        if (leadSelectionPath == null && selectionPaths.length == 1)
            leadSelectionPath = selectionPaths[0];

        // Expanding each parent, rather than the path itself, makes the selected node visible
        // without opening it.
        for (final TreePath selectionPath : selectionPaths)
            expandPath(selectionPath.getParentPath());
        // In check-box mode the JTree selection is left alone, because the check boxes show the
        // state; the guard keeps the selection listener from writing this selection back to the
        // user objects.
        if (!isCurrentlyUsingCheckBoxSelection()) {
            try (AutoOff ignored = disableEvents.set()) {
                setSelectionPaths(selectionPaths);
                // Returning inside the block also skips the scroll below.
                if (leadSelectionPath == null) return;
                setLeadSelectionPath(leadSelectionPath);
            }
        }
        scrollPathToVisible(leadSelectionPath);
    }

    public TreePath getTreePath(Object userObject) {
        if (userObject == null) return null;
        DefaultMutableTreeNode node = getNode(userObject);
        if (node == null) return null;
        return new TreePath(node.getPath());
    }

    public DefaultMutableTreeNode getNode(Object userObject) {
        DefaultTreeModel model = (DefaultTreeModel)getModel();
        return JTreeUtils.getNodeByUserObject((DefaultMutableTreeNode)model.getRoot(), userObject);
    }

    /**
     * Checks only the root's direct children, not deeper levels.
     */
    public static boolean containsOnlyLeafs(MutableTreeNode rootNode) {
        int n = rootNode.getChildCount();
        for (int i = 0; i < n; i++)
            if (!rootNode.getChildAt(i).isLeaf()) return false;
        return true;
    }

    // Tool tip providers

    public void setToolTipTextProvider(ToolTipTextProvider toolTipTextProvider) {
        this.toolTipTextProvider = toolTipTextProvider;
    }

    /**
     * Does nothing while the guard is set, so scrolling done inside a guarded block is dropped.
     */
    @Override public void scrollPathToVisible(TreePath path) {
        if (disableEvents.isSet()) return;

        final Container parent = getParent();
        if (parent == null || !(parent.getParent() instanceof JScrollPane)) {
            super.scrollPathToVisible(path);
            return;
        }

        // Preserve the horizontal scroll position
        final JScrollBar horizontalScrollBar = ((JScrollPane)parent.getParent()).getHorizontalScrollBar();
        // The horizontal position is read before the scroll and restored after it, so only the
        // vertical position changes.
        int value = horizontalScrollBar == null ? 0 : horizontalScrollBar.getValue();
        super.scrollPathToVisible(path);
        if (horizontalScrollBar != null) horizontalScrollBar.setValue(value);
    }

    /**
     * While the guard is set this gives an empty string; otherwise a set text provider replaces
     * the default text.
     */
    @Override public String getToolTipText(MouseEvent event) {
        if (disableEvents.isSet()) return "";
        if (toolTipTextProvider != null) return toolTipTextProvider.getToolTipLocation(event);
        return super.getToolTipText(event);
    }

    public void setToolTipLocationProvider(ToolTipLocationProvider toolTipLocationProvider) {
        this.toolTipLocationProvider = toolTipLocationProvider;
    }

    /**
     * While the guard is set no tooltip is created; otherwise a set provider replaces the default.
     */
    @Override public JToolTip createToolTip() {
        if (disableEvents.isSet()) return null;
        if (toolTipProvider != null) return toolTipProvider.createToolTip();
        return super.createToolTip();
    }

    @Override public Point getToolTipLocation(MouseEvent event) {
        if (disableEvents.isSet()) return null;
        if (toolTipLocationProvider != null) return toolTipLocationProvider.getToolTipLocation(event);
        return super.getToolTipLocation(event);
    }

    public void setToolTipProvider(ToolTipProvider toolTipProvider) {
        this.toolTipProvider = toolTipProvider;
    }

}
