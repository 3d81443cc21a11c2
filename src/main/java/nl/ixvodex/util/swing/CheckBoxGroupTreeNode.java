/*
 * Group node whose selection comes from its children. Setting it sets its own Selectable user
 * object and then each Selectable child. isSelected reports whether any child is selected.
 * isEveryChildSelectedOrDeselected tells the renderer whether the group's checkbox is drawn
 * enabled.
 */
package nl.ixvodex.util.swing;

import javax.swing.tree.TreeNode;

import nl.ixvodex.util.Selectable;

public class CheckBoxGroupTreeNode extends CheckBoxTreeNode implements Selectable
{
	public CheckBoxGroupTreeNode(final Object userObject)
	{
		super(userObject, true, false);
	}

	@Override
	public void setSelected(final boolean selected)
	{
		if (userObject instanceof Selectable)
		{
			final Selectable selectable = (Selectable) userObject;
			selectable.setSelected(selected);
		}

		final int n = getChildCount();
		for (int i = 0; i < n; i++)
		{
			final TreeNode child = getChildAt(i);
			if (child instanceof Selectable)
			{
				final Selectable selectable = (Selectable) child;
				// A CheckBoxTreeNode child also resets this group's user object to whether all
				// children are selected, so after the loop it matches the children.
				selectable.setSelected(selected);
			}
		}
	}

	@Override
	public boolean isSelected()
	{
		// Children {false, true} give true. With no Selectable children it returns false whatever
		// the own user object holds.
		final int n = getChildCount();
		for (int i = 0; i < n; i++)
		{
			final TreeNode child = getChildAt(i);
			if (child instanceof Selectable)
			{
				final Selectable selectable = (Selectable) child;
				if (selectable.isSelected())
				{
					return true;
				}
			}
		}

		return false;
	}

	public boolean isEveryChildSelectedOrDeselected()
	{
		// Each Selectable child is compared with the first one, so {true, true} and {false, false}
		// give true, {true, false} gives false, and no Selectable children gives true.
		Selectable firstSelectable = null;
		final int n = getChildCount();
		for (int i = 0; i < n; i++)
		{
			final TreeNode child = getChildAt(i);
			if (child instanceof Selectable)
			{
				final Selectable selectable = (Selectable) child;
				if (firstSelectable == null)
				{
					firstSelectable = selectable;
				}
				if (selectable.isSelected() != firstSelectable.isSelected())
				{
					return false;
				}
			}
		}

		return true;
	}
}
