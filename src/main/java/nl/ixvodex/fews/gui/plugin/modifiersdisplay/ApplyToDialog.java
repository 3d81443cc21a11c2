/*
 * Shows a modal tree of segments with checkboxes and reports which segments the user ticked. The
 * constructor builds the tree from the given nodes, keeps only children listed in segmentNodes and
 * pre-ticks those in preSelectedNodes. If any top-level node's subtree holds a pre-selected node,
 * only the first such node is shown. OK and Cancel store the choice in option and dispose the
 * dialog, so callers read getOption and then getSelectedSegments after the modal call returns.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.tree.TreeNode;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxTree;

/**
 * Displays a tree consisting of segments with checkable nodes. You can select
 * the nodes to which the modifier should be applied.
 * <br>
 * <b>When canceled</b><br>
 * The option is set to {@link JOptionPane#CANCEL_OPTION}.
 * <br>
 * <b>When OK is pressed</b><br>
 * The option is set to {@link JOptionPane#OK_OPTION} and the selected segments
 * are available through {@link #getSelectedSegments()}.
 */
public class ApplyToDialog extends JDialog {

    private JCheckBoxTree segmentTree = null;

    private ArrayList<SegmentNode> preSelectedNodes = null;
    private ArrayList<SegmentNode> segmentNodes = null;

    /**
     * Stays -1 when the dialog is closed from its window frame, since only the two buttons assign
     * it.
     */
    private int option = -1;

    public ApplyToDialog(final Window owner,
                         final ArrayList<SegmentNode> nodes,
                         final ArrayList<SegmentNode> preSelectedNodes,
                         final ArrayList<SegmentNode> segmentNodes) {
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);

        // Both lists must be assigned before createTreeNodes runs, because addChildren reads them
        // while building the tree.
        this.preSelectedNodes = preSelectedNodes;
        this.segmentNodes = segmentNodes;

        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        final JButtonPanel buttonPanel = new JButtonPanel(rootPane);
        buttonPanel.addOkButton(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                option = JOptionPane.OK_OPTION;
                dispose();
            }
        });
        buttonPanel.addCancelButton(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                option = JOptionPane.CANCEL_OPTION;
                dispose();
            }
        });

        final TreeNode rootTreeNode = createTreeNodes(nodes, preSelectedNodes);

        segmentTree = new JCheckBoxTree(rootTreeNode);
        segmentTree.setRootVisible(false);
        // A toggle click count of zero means no number of clicks expands or collapses a node.
        segmentTree.setToggleClickCount(0);
        // With the root hidden, row 0 is the root's first child, so only that branch starts
        // expanded.
        segmentTree.expandRow(0);

        contentPane.add(segmentTree, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        WindowUtils.changeToToolWindow(this);
        pack();

        final String dialogTitle = "Apply modifier to ...";
        setTitle(dialogTitle);

        WindowUtils.centerToOwner(this);
    }

    public int getOption() {
        return option;
    }

    /**
     * Builds the tree of only the first top-level node whose subtree contains a pre-selected node.
     * For example, with nodes [A, B] and a grandchild of B pre-selected, only B is shown; when
     * nothing matches, every node goes under one common root.
     */
    private CheckBoxTreeNode createTreeNodes(ArrayList<SegmentNode> nodes, final ArrayList<SegmentNode> searchedNode) {
        for (int i = 0; i < nodes.size(); i++) {
            final SegmentNode node = nodes.get(i);
            if (hasNode(node, searchedNode)) {
                return createTreeNodes(node);
            }
        }
        return createTreeNodes(nodes);
    }

    /**
     * Depth-first test of whether parentNode or any descendant is in searchedNode, stopping at the
     * first hit; a null list matches nothing.
     */
    private static boolean hasNode(final SegmentNode parentNode, ArrayList<SegmentNode> searchedNode) {
        if (searchedNode == null) { return false; }
        if (searchedNode.contains(parentNode)) { return true; }
        final ArrayList<SegmentNode> childNodes = parentNode.getChildNodes();
        for (int i = 0; i < childNodes.size(); i++) {
            final SegmentNode childNode = childNodes.get(i);
            if (searchedNode.contains(childNode)) { return true; }
            // search in children
            if (hasNode(childNode, searchedNode)) { return true; }
        }
        return false;
    }

    /**
     * Hangs the subtree of each node, in list order, under a root that wraps the label
     * "ForecastGroup".
     */
    private CheckBoxTreeNode createTreeNodes(ArrayList<SegmentNode> nodes) {
        final SelectableWrapper<String> selectable = new SelectableWrapper("ForecastGroup");
        final CheckBoxTreeNode rootTreeNode = new CheckBoxTreeNode(selectable, true, false);

        for (int i = 0; i < nodes.size(); i++) {
            SegmentNode node = nodes.get(i);
            final CheckBoxTreeNode treeNode = createTreeNodes(node);
            rootTreeNode.add(treeNode);
        }

        return rootTreeNode;
    }

    /**
     * Builds a two-level head for one segment: the returned node carries the segment as its user
     * object, and its only child wraps the segment in a SelectableWrapper and receives the
     * filtered descendants.
     */
    private CheckBoxTreeNode createTreeNodes(SegmentNode node) {

        final SelectableWrapper<String> selectableRoot = new SelectableWrapper("ForecastGroup");
        final CheckBoxTreeNode rootTreeNode = new CheckBoxTreeNode(selectableRoot, true, false);
        final SelectableWrapper<SegmentNode> selectable = new SelectableWrapper(node);
        final CheckBoxTreeNode defaultMutableTreeNode = new CheckBoxTreeNode(selectable, true, false);

        rootTreeNode.add(defaultMutableTreeNode);
        // This replaces the "ForecastGroup" wrapper given to the constructor, so the returned node
        // holds the bare segment, not a wrapper.
        rootTreeNode.setUserObject(node);
        addChildren(defaultMutableTreeNode, node);

        return rootTreeNode;
    }

    /**
     * Both segmentNodes and preSelectedNodes are queried for each child, so they must be non-null
     * whenever parentNode has children.
     */
    private void addChildren(CheckBoxTreeNode treeNode, final SegmentNode parentNode) {

        final ArrayList<SegmentNode> childNodes = parentNode.getChildNodes();
        for (int i = 0; i < childNodes.size(); i++) {
            final SegmentNode childNode = childNodes.get(i);
            // only segments contained in segmentNodes are shown
            if (!segmentNodes.contains(childNode)) { continue; }
            final SelectableWrapper<SegmentNode> selectable = new SelectableWrapper(childNode);
            final CheckBoxTreeNode defaultMutableTreeNode = new CheckBoxTreeNode(selectable, true, false);

            treeNode.add(defaultMutableTreeNode);
            // A pre-selected child is only ticked if it also passed the segmentNodes filter, since
            // filtered children are never created.
            if (preSelectedNodes.contains(childNode)) {
                defaultMutableTreeNode.setSelected(true);
            }
            // Recursion only goes below children that passed the filter, so a descendant listed in
            // segmentNodes stays hidden when its parent is not listed.
            addChildren(defaultMutableTreeNode, childNode);
        }
    }

    /**
     * Unwraps each selected user object from its SelectableWrapper into a segment, in the order
     * getSelectedUserObjects gives; with nothing ticked it returns an empty array.
     */
    public SegmentNode[] getSelectedSegments() {
        final ArrayList<Object> objects = segmentTree.getSelectedUserObjects();
        final SegmentNode[] segmentNodes = new SegmentNode[objects.size()];

        for (int i = 0; i < segmentNodes.length; i++) {
            final SelectableWrapper selectableWrapper = (SelectableWrapper) objects.get(i);
            segmentNodes[i] = (SegmentNode) selectableWrapper.get();
        }

        return segmentNodes;
    }

}
