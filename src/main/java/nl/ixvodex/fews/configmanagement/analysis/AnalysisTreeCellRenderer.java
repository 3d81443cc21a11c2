package nl.ixvodex.fews.configmanagement.analysis;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import nl.ixvodex.fews.configmanagement.ValidationEnum;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

/**
 * The class <code>AnalysisTreeCellRenderer</code> sets the icon and the font
 * for the each objects in the tree.
 */

public class AnalysisTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * Icons are supplied once and reused for every cell.
	 */
	Icon mWorkflowIcon;
	Icon mTimeSeriesIcon;
	Icon mModuleInstanceIcon;
	Icon mFailIcon;

	/**
	 * Constructor which takes the icons.
	 * @param workflowIcon The icon for workflow node.
	 * @param moduleInstanceIcon The icon for module instance node.
	 * @param timeSeriesIcon The icon for timeseries node.
	 * @param failIcon The icon for 'match not found/not good' node.
	 */
	public AnalysisTreeCellRenderer(Icon workflowIcon,
	        Icon moduleInstanceIcon, Icon timeSeriesIcon, Icon failIcon) {
		super();
		this.mWorkflowIcon = workflowIcon;
		this.mModuleInstanceIcon = moduleInstanceIcon;
		this.mTimeSeriesIcon = timeSeriesIcon;
		this.mFailIcon = failIcon;
	}

	/* (non Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
	        boolean sel, boolean expanded, boolean leaf, int row,
	        boolean hasFocus) {
		// The super call sets text, selection colours and default icons. The code below then
		// overrides icon, font and tooltip.
		super
		        .getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
		                row, hasFocus);
		AnalysisNodeTypeEnum analysisType;
		Font normal;
		Font italic;
		AnalysisNode node;
		TimeSeriesSet timeSeries;
		LocationSet locationSet;
		Font normalFont = tree.getFont();

		// Only the font family comes from the tree. The size is always 11 points.
		int fontSize = 11;

		analysisType = getAnalysisType(value);

		// This component is reused for every cell, so each branch resets the font to avoid
		// carrying over the previous cell's style.
		if (analysisType == AnalysisNodeTypeEnum.WORKFLOW) {
			this.setIcon(mWorkflowIcon);
			this.setToolTipText("Workflow");
			normal = new Font(normalFont.getName(), Font.PLAIN, fontSize);
			this.setFont(normal);
		}
		else if (analysisType == AnalysisNodeTypeEnum.MODULEINSTANCE) {
			this.setIcon(mModuleInstanceIcon);
			this.setToolTipText(((AnalysisNode) value).getConfigType() + " Module");
			normal = new Font(normalFont.getName(), Font.PLAIN, fontSize);
			this.setFont(normal);
		}
		else if (analysisType == AnalysisNodeTypeEnum.TIMESERIES) {
			this.setIcon(mTimeSeriesIcon);
			this.setToolTipText("TimeSeries");
			node = (AnalysisNode) value;
			// The data object of a time series node must be a TimeSeriesSet or null, else
			// ClassCastException.
			timeSeries = (TimeSeriesSet) node.getDataObject();
			if (timeSeries != null) {
				locationSet = timeSeries.getLocationSet();

				// Italic marks a time series set that has a location set.
				if (locationSet != null) {
					italic = new Font(normalFont.getName(), Font.ITALIC,
									  fontSize);
					this.setFont(italic);
				}
				else {
					normal = new Font(normalFont.getName(), Font.PLAIN, fontSize);
					this.setFont(normal);
				}

				// Failure replaces the icon and tooltip, but only when a data object is present.
				if (((AnalysisNode) value).getValidationState() ==  ValidationEnum.FAILURE) {
					this.setIcon(mFailIcon);
					this.setToolTipText("TimeSeries - match not found");
				}
			}
			else {
				normal = new Font(normalFont.getName(), Font.PLAIN, fontSize);
				this.setFont(normal);
			}
		}

		else {
			normal = new Font(normalFont.getName(), Font.PLAIN, fontSize);
			this.setFont(normal);
			this.setToolTipText(null);
		}

		return this;
	}

	/**
	 * <code>getAnalysisType</code> analysis type of the nodes.
	 * @param value
	 * @return the analysis type.
	 */
	protected AnalysisNodeTypeEnum getAnalysisType(Object value) {
		// Every tree value must be an AnalysisNode, or this throws ClassCastException.
		AnalysisNode node = (AnalysisNode) value;
		return node.getAnalysisNodeTypeEnum();
	}
}
