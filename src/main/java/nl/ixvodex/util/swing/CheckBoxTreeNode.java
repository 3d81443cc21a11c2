/*
 * Tree node with its own checked flag, copied onto a Selectable user object when there is one. In
 * DIG_IN_SELECTION mode, the default, setting a node's selection cascades to every descendant.
 * SINGLE_SELECTION affects only the node itself. synchronizeSelection works the other way and
 * marks each inner node selected when any descendant is selected.
 */
package nl.ixvodex.util.swing;

import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.util.Selectable;

public class CheckBoxTreeNode extends DefaultMutableTreeNode {
	public static final int SINGLE_SELECTION = 0;
	public static final int DIG_IN_SELECTION = 4;
	private int selectionMode = DIG_IN_SELECTION;
	private boolean selected = false;

	public CheckBoxTreeNode(Object userObject) {
		this(userObject, true, false);
	}

	public CheckBoxTreeNode(Object userObject, boolean allowsChildren, boolean isSelected) {
		super(userObject, allowsChildren);
		this.selected = isSelected;
		selectionMode = DIG_IN_SELECTION;
	}

	public void setSelectionMode(int mode) {
		selectionMode = mode;
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	public void setSelected(boolean isSelected) {
		if (getUserObject() instanceof Selectable) {
			Selectable selectable = (Selectable) getUserObject();
			selectable.setSelected(isSelected);
		}
		this.selected = isSelected;
		// Any mode value other than the two constants also stops after the node itself.
		if (selectionMode == SINGLE_SELECTION) {
			return;
		}
		if (selectionMode == DIG_IN_SELECTION) {
			int n = getChildCount();
			for (int i = 0; i < n; i++) {
				// Children must be CheckBoxTreeNodes, and each child recurses using its own
				// selection mode.
				CheckBoxTreeNode child = (CheckBoxTreeNode) getChildAt(i);
				child.setSelected(isSelected);
			}
		}
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Synchronizes selection
	 */
	public void synchronizeSelection() {
		// Leaves keep their own flag, and only inner nodes are recomputed.
		if (getChildCount() == 0)
			return;
		// Sets only this node's flag, not its Selectable user object. Example: a parent whose only
		// selected descendant is a grandchild becomes selected.
		this.selected = isChildSelected();
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			CheckBoxTreeNode child = (CheckBoxTreeNode) getChildAt(i);
			child.synchronizeSelection();
		}
	}

	/**
	 * Depth-first search that returns true at the first selected descendant at any depth, and
	 * false for a leaf.
	 */
	public boolean isChildSelected() {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			CheckBoxTreeNode child = (CheckBoxTreeNode) getChildAt(i);
			if (child.selected) {
				return true;
			}
			if (child.isChildSelected()) {
				return true;
			}
		}
		return false;
	}
}
