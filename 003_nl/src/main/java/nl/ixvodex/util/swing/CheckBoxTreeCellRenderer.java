/*
 * Wraps a DefaultTreeCellRenderer and, when checkboxes are shown, puts a checkbox image in front
 * of each Selectable node's icon. The wrapped renderer builds and configures the label first. The
 * node icon comes from an IconProvider user object or from that renderer, and it is joined with
 * the checkbox icon. The result is set as both the normal and the disabled icon. The label is
 * enabled only when the tree and any Enabled user object both are.
 */
package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import nl.ixvodex.util.Enabled;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.LeftAndRightIcons;
import nl.ixvodex.util.Selectable;

public class CheckBoxTreeCellRenderer implements TreeCellRenderer
{
	/**
	 * A marker compared by identity: a provider returning it, or null, falls back to the default
	 * renderer's icon, and it is also used when that renderer has none.
	 */
	public static final Icon USE_DEFAULT_ICON = new BlankIcon(Color.BLACK, 1);

	private final boolean showCheckbox;

	private final DefaultTreeCellRenderer defaultRenderer;

	/**
	 * One model is shared by every row; both flags are set before each getIcon call, so the
	 * previous row's state does not carry over.
	 */
	private final CheckBoxIconModel checkBox = new CheckBoxIconModel();

	public CheckBoxTreeCellRenderer(final DefaultTreeCellRenderer defaultRenderer, final boolean showCheckbox)
	{
		this.defaultRenderer = defaultRenderer;
		this.showCheckbox = showCheckbox;
	}

	@Override
	public Component getTreeCellRendererComponent(final JTree tree,
												  final Object value,
												  final boolean isSelected,
												  final boolean expanded,
												  final boolean leaf,
												  final int row,
												  final boolean hasFocus) {

		Icon checkBoxIcon = null;
		if (showCheckbox && value instanceof Selectable)
		{
			checkBox.setSelected(((Selectable) value).isSelected());
			// A group's checkbox is drawn enabled only when all its Selectable children agree, so
			// a mixed group shows greyed.
			if (value instanceof CheckBoxGroupTreeNode)
			{
				final CheckBoxGroupTreeNode groupTreeNode = (CheckBoxGroupTreeNode) value;
				checkBox.setEnabled(groupTreeNode.isEveryChildSelectedOrDeselected());
			}
			else
			{
				checkBox.setEnabled(true);
			}
			checkBoxIcon = checkBox.getIcon();
		}

		final JLabel label = (JLabel) defaultRenderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);

		// Every value is assumed to be a DefaultMutableTreeNode; any other node type fails here
		// with ClassCastException.
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		final Icon defaultRendererIcon = getIcon(node);

		final Icon icon = checkBoxIcon == null ? defaultRendererIcon : new LeftAndRightIcons(checkBoxIcon, defaultRendererIcon);
		label.setIcon(icon);
		// The disabled icon is set as well, so a disabled label still shows this composed icon.
		label.setDisabledIcon(icon);

		boolean enabled = tree.isEnabled();
		if (node.getUserObject() instanceof Enabled) {
			enabled &= ((Enabled) node.getUserObject()).isEnabled();
		}
		if (enabled != label.isEnabled()) {
			label.setEnabled(enabled);
		}
		return label;
	}

	private Icon getIcon(final DefaultMutableTreeNode node)
	{
		// This must run after the wrapped renderer's getTreeCellRendererComponent, which picks the
		// leaf, open or closed icon for this row.
		final Icon defaultRendererIcon = defaultRenderer.getIcon();
		if (node.getUserObject() instanceof IconProvider)
		{
			final IconProvider iconListItem = (IconProvider) node.getUserObject();
			final Icon icon = iconListItem.getIcon();
			if (icon != null && icon != USE_DEFAULT_ICON)
			{
				return icon;
			}
		}

		return defaultRendererIcon == null ? USE_DEFAULT_ICON : defaultRendererIcon;
	}

	public Icon getLeafIcon()
	{
		return defaultRenderer.getLeafIcon();
	}

	public Icon getOpenIcon()
	{
		return defaultRenderer.getOpenIcon();
	}

	public void setClosedIcon(final Icon newIcon)
	{
		defaultRenderer.setClosedIcon(newIcon);
	}

	public void setLeafIcon(final Icon newIcon)
	{
		defaultRenderer.setLeafIcon(newIcon);
	}

	public void setOpenIcon(final Icon newIcon)
	{
		defaultRenderer.setOpenIcon(newIcon);
	}

	public static int getCheckBoxWidth()
	{
		// 21 - 5 gives 16.
		return CheckBoxIconModel.getSize().width - 5;
	}
}
