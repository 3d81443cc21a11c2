/*
 * Delegates rendering to the wrapped tree renderer and, when showIcons is false, removes the icon
 * from each rendered row.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import nl.ixvodex.util.IconTreeCellRenderer;

public class WorkflowIconTreeCellRenderer extends IconTreeCellRenderer
{

	private final boolean showIcons;

	public WorkflowIconTreeCellRenderer(TreeCellRenderer renderer, boolean showIcons)
	{
		super(renderer);
		this.showIcons = showIcons;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (showIcons) return component;
		// This cast expects the delegated renderer to return a JLabel whenever icons are hidden.
		JLabel label = (JLabel) component;
		label.setIcon(null);
		return label;
	}
}
