/*
 * Renders display-group tree nodes with plot or folder icons from the panel. When enabled, it also
 * adds each node's time-of-validity text before or after the label in colored HTML. Nodes whose
 * user object is a String are shown plain.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.swing.FixedTreeCellRenderer;

public class DisplayGroupsTreeRenderer extends FixedTreeCellRenderer implements TreeCellRenderer
{
	private final DisplayGroupsTreePanel displayGroupsPanel;
	/**
	 * Null means the date uses the label's own foreground color.
	 */
	private Color timeOfValidityColor = null;
	private boolean timeOfValidityEnabled = false;
	private boolean timeOfValidityPositionBefore = true; //false means ending
	/**
	 * Width of a space in the label font, measured on the first render and then cached.
	 */
	private int charWidth = 0;

	public DisplayGroupsTreeRenderer(DisplayGroupsTreePanel displayGroupsPanel)
	{
		this.displayGroupsPanel = displayGroupsPanel;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean isLeaf, int row, boolean hasFocus)
	{
		JLabel nodeLabel = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, expanded, isLeaf , row, hasFocus);
		if(charWidth == 0)
		{
			final Font font = nodeLabel.getFont();
			// Later font changes are not measured again, because the width is no longer zero.
			charWidth = nodeLabel.getFontMetrics(font).charWidth(' ');
		}

		DisplayGroups.Node displayGroupNode = getDisplayNode(value);
		// String and null user objects both return here, with no icon and no date.
		if(displayGroupNode == null)
		{
			return nodeLabel; // this node has a String user object
		}

		// Place the icon on the label
		nodeLabel.setIcon(isLeaf ? displayGroupsPanel.getPlotIcon(displayGroupNode, nodeLabel.getIcon())
		                         : displayGroupsPanel.getFolderIcon(displayGroupNode, nodeLabel.getIcon()));

		// place time of validity string before or after the node text
 		if(timeOfValidityEnabled)
		{
			String validityDate = displayGroupsPanel.getTimeOfValidityDate(displayGroupNode);
			int	validityDateLen = validityDate.length();
			// An empty date string leaves the label as plain text.
			if(validityDateLen > 0)
			{
				// Selected rows and a null color both use the label foreground.
				String timeColorStr = ColorUtils.toHexStringWithoutAlpha(timeOfValidityColor == null ? nodeLabel.getForeground(): selected ? nodeLabel.getForeground() : timeOfValidityColor);
				String html;
				// Minimum width is estimated as space width times combined characters: 7 px times
				// (10 + 20) gives 210 px.
				String nodeTxt = nodeLabel.getText();
				if(timeOfValidityPositionBefore){
 					html = String.format("<html><font color='%s'>%s</font> %s</html>", timeColorStr, validityDate, nodeTxt);
				}
				else{
					html = String.format("<html>%s <font color='%s'>%s</font></html>", nodeTxt, timeColorStr, validityDate);
				}
				// place the node label as a string
				nodeLabel.setText(html);
				// set the minimum size for the combined text
				nodeLabel.setMinimumSize(new Dimension(charWidth * (validityDateLen + nodeTxt.length()), nodeLabel.getHeight()));
			}
 		}
		return nodeLabel;
	}

	private static DisplayGroups.Node getDisplayNode(Object node)
	{
 		// Assumes a DefaultMutableTreeNode; any user object other than a String or null is cast to
 		// a display-group node.
 		DefaultMutableTreeNode nodeCasted = (DefaultMutableTreeNode)node;
		Object userObject = nodeCasted.getUserObject();
		if(userObject instanceof String)
		{
			return null;
		}

		return (DisplayGroups.Node)userObject;
	}

 	public void setTimeOfValidityColor(final  Color newTimeOfValidityColor)
	{
		this.timeOfValidityColor = newTimeOfValidityColor;
 	}

	public void setTimeOfValidityEnabled(final  boolean enabled)
	{
		this.timeOfValidityEnabled = enabled;
	}

	public boolean isTimeOfValidityPositionBefore()
	{
		return timeOfValidityPositionBefore;
	}

	public void setTimeOfValidityPositionBefore(final  boolean positionBefore)
	{
		this.timeOfValidityPositionBefore = positionBefore;
	}


}
