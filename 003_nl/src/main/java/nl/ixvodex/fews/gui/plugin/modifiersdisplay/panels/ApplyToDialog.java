/*
 * Shows a modal checkbox tree of segment nodes so the user can pick which segments a modifier is
 * applied to, then reports the choice. The constructor builds the tree from the modifier node's
 * group node, or from the node itself when it has no group. It keeps only children found in the
 * given segment list and pre-checks listed leaves. Every node shown is backed by a wrapper kept in
 * selectableWrappers. After the dialog closes, callers read getOption, getSelectedSegments and
 * createUniqueModifiers.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.util.SelectableWrapper;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.CheckBoxTreeNode;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableDialog;

import org.jdesktop.swingx.VerticalLayout;

public class ApplyToDialog extends JDisposableDialog {

    /**
     * Shown only when the caller allows unique modifiers; nothing in this class checks it, so
     * while hidden it stays unchecked and createUniqueModifiers returns false.
     */
    private final JCheckBox createUniqueModifiersCheckBox = new JCheckBox("create unique modifiers for each time series");
    private final ArrayList<SegmentNode> preSelectedNodes;
    private final ArrayList<SegmentNode> segmentNodes;
    /**
     * Wrappers of every node placed in the tree, in depth-first creation order; the tree nodes are
     * built on these same objects, and getSelectedSegments reads their selected flags.
     */
    private final ArrayList<SelectableWrapper<SegmentNode>> selectableWrappers = new ArrayList<>();
    /**
     * Stays -1, the JOptionPane.CLOSED_OPTION value, when the window is closed without OK or
     * Cancel.
     */
    private int option = -1;
    /**
     * Shift state from the most recent key press or release on the tree, read by the selection
     * listener.
     */
    private boolean shiftDown = false;

    public ApplyToDialog(final Window owner, final ArrayList<SegmentNode> preSelectedNodes, final ArrayList<SegmentNode> segmentNodes, final SegmentNode modifiersForNode, final boolean isCreateUniqueModifiersAllowed) {
        super(owner, ModalityType.APPLICATION_MODAL);
        // Both lists are copied, so later changes by the caller do not alter which nodes are shown
        // or pre-checked.
        this.preSelectedNodes = new ArrayList<>(preSelectedNodes);
        this.segmentNodes = new ArrayList<>(segmentNodes);

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());

        final JButtonPanel buttonPanel = new JButtonPanel(rootPane);

        buttonPanel.addOkButton(event -> {
            option = JOptionPane.OK_OPTION;
            dispose();
        });
        buttonPanel.addCancelButton(event -> {
            option = JOptionPane.CANCEL_OPTION;
            dispose();
        });

        final SegmentNode parentNode;
        // The tree starts at the modifier node's group when it has one, so the other members of
        // that group can be chosen too; a node without a group shows itself and its own children.
        if (modifiersForNode.getGroupNode() != SegmentNode.NONE) {
            parentNode = modifiersForNode.getGroupNode();
        } else {
            parentNode = modifiersForNode;
        }

        final CheckBoxGroupTreeNode root = createTreeNodes(parentNode);

        final JScrollPane scrollPane = new JScrollPane();
        final JCheckBoxTree tree = new JCheckBoxTree(root);
        scrollPane.getViewport().add(tree, null);

        tree.setRootVisible(false);
        // A toggle click count of 0 stops double clicks from expanding or collapsing rows.
        tree.setToggleClickCount(0);
        // With the root hidden, row 0 is the parent node, so this opens its first level of
        // children.
        tree.expandRow(0);

        // with shift held, check the nodes of the selected range as well
        tree.addTreeSelectionListener(event -> {
            if (shiftDown) {
                final TreePath[] paths = event.getPaths();
                // Every path in the event except the last one is checked, because the bound is
                // length - 1; with three paths, the first two are checked.
                for (int i = 0; i < paths.length - 1; i++) {
                    ((CheckBoxTreeNode) paths[i].getLastPathComponent()).setSelected(true);
                }
            }
        });
        tree.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(final KeyEvent e) {
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                shiftDown = e.isShiftDown();
            }

            @Override
            public void keyReleased(final KeyEvent e) {
                shiftDown = e.isShiftDown();
            }
        });

        final JPanel buttonsPanel = new JPanel(new VerticalLayout());
        createUniqueModifiersCheckBox.setVisible(isCreateUniqueModifiersAllowed);
        buttonsPanel.add(createUniqueModifiersCheckBox);
        buttonsPanel.add(buttonPanel);

        cp.add(scrollPane, BorderLayout.CENTER);
        cp.add(buttonsPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Packing, titling and centring happen only when an owner is given.
        if (owner != null) {
            pack();
            setTitle(Messages.get("ApplyToDialog.ApplyModifierTo"));
            WindowUtils.centerToOwner(this);
        }
    }


    public int getOption() {
        return option;
    }

    public boolean createUniqueModifiers() {
        return createUniqueModifiersCheckBox.isSelected();
    }

    /**
     * Builds a hidden root with a single visible child for parentNode, whose wrapper is recorded
     * even when parentNode is not in segmentNodes. The root's user object is then replaced by
     * parentNode itself before the children are added.
     */
    private CheckBoxGroupTreeNode createTreeNodes(final SegmentNode parentNode) {
        final SelectableWrapper<String> wrapper = new SelectableWrapper("ForecastGroup");
        final CheckBoxGroupTreeNode root = new CheckBoxGroupTreeNode(wrapper);

        final SelectableWrapper<SegmentNode> selectableWrapper = new SelectableWrapper<>(parentNode);
        selectableWrappers.add(selectableWrapper);
        final CheckBoxGroupTreeNode nodeNode = new CheckBoxGroupTreeNode(selectableWrapper);
        root.add(nodeNode);
        root.setUserObject(parentNode);

        addChildren(nodeNode, parentNode);
        return root;
    }

    /**
     * Recursively adds the children of parentNode that appear in segmentNodes, skipping the others
     * together with their subtrees. A child with children of its own becomes a group node and is
     * descended into. A leaf becomes a plain checkbox node, checked at once when it is in
     * preSelectedNodes; group nodes are never pre-checked here.
     */
    private void addChildren(final CheckBoxGroupTreeNode node, final SegmentNode parentNode) {
        final ArrayList childNodes = parentNode.getChildNodes();
        for (int i = 0; i < childNodes.size(); i++) {
            final SegmentNode child = (SegmentNode) childNodes.get(i);
            if (segmentNodes.contains(child)) {
                final SelectableWrapper<SegmentNode> selectableWrapper = new SelectableWrapper<>(child);
                selectableWrappers.add(selectableWrapper);
                if (!child.getChildNodes().isEmpty()) {
                    final CheckBoxGroupTreeNode groupTreeNode = new CheckBoxGroupTreeNode(selectableWrapper);
                    node.add(groupTreeNode);
                    addChildren(groupTreeNode, child);
                } else {
                    final CheckBoxTreeNode checkBoxTreeNode = new CheckBoxTreeNode(selectableWrapper);
                    node.add(checkBoxTreeNode);
                    if (preSelectedNodes.contains(child)) {
                        checkBoxTreeNode.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Returns the wrapped nodes whose wrapper is selected, in tree pre-order, including the parent
     * and group nodes when selected; the list is empty when nothing is checked.
     */
    public ArrayList<SegmentNode> getSelectedSegments() {
        final ArrayList<SegmentNode> segmentNodes = new ArrayList();

        for (int i = 0, size = selectableWrappers.size(); i < size; i++) {
            final SelectableWrapper<SegmentNode> wrapper = selectableWrappers.get(i);

            if (wrapper.isSelected()) {
                segmentNodes.add(wrapper.get());
            }
        }
        return segmentNodes;
    }
}
