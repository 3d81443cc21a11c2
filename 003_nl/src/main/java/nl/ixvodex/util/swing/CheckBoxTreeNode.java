/*
 * Tree node that keeps its checked state in a Selectable user object. Setting it also updates the
 * user object of a CheckBoxGroupTreeNode parent to whether every selectable sibling is now
 * selected.
 */
package nl.ixvodex.util.swing;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import nl.ixvodex.util.Selectable;

public class CheckBoxTreeNode extends DefaultMutableTreeNode implements Selectable
{
	/**
	 * Mirrors the superclass user object, already typed as Selectable so isSelected needs no cast;
	 * setUserObject keeps the two in step.
	 */
	private Selectable userObject;

	public CheckBoxTreeNode(final Selectable userObject)
	{
		super(userObject);
		this.userObject = userObject;
	}

	public CheckBoxTreeNode(final Selectable userObject, final boolean allowsChildren)
	{
		super(userObject, allowsChildren);
		this.userObject = userObject;
	}

	@Override
	public void setSelected(final boolean selected)
	{
		this.userObject.setSelected(selected);
		// Only a CheckBoxGroupTreeNode parent with a Selectable user object is updated; in every
		// other case just this node changes.
		final TreeNode parent = getParent();
		if (!(parent instanceof CheckBoxGroupTreeNode))
		{
			return;
		}

		final CheckBoxGroupTreeNode treeNode = (CheckBoxGroupTreeNode) parent;
		final Object userObject = treeNode.getUserObject();
		if (!(userObject instanceof Selectable))
		{
			return;
		}

		final Selectable selectable = (Selectable) userObject;
		selectable.setSelected(CheckBoxTreeNode.isEveryChildSelected(parent));
	}

	private static boolean isEveryChildSelected(final TreeNode node)
	{
		// Children that are not Selectable are skipped, so a node with none of them counts as all
		// selected.
		final int n = node.getChildCount();
		for (int i = 0; i < n; i++)
		{
			final TreeNode child = node.getChildAt(i);
			if (child instanceof Selectable)
			{
				final Selectable selectable = (Selectable) child;
				if (selectable.isSelected() == false)
				{
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public boolean isSelected()
	{
		return userObject.isSelected();
	}

	@Override
	public void setUserObject(final Object userObject)
	{
		// The check comes before either field is assigned, so a rejected value leaves both
		// unchanged.
		if (!(userObject instanceof Selectable))
		{
			throw new IllegalArgumentException("!(userObject instanceof Selectable)");
		}

		this.userObject = (Selectable) userObject;
		super.setUserObject(userObject);
	}
}
