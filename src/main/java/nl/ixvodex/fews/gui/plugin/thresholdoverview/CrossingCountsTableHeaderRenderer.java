/*
 * Renders the column headers of the threshold overview crossing counts table. The background color
 * comes from the column header data that the owning ThresholdOverviewCrossingCountsTab holds for
 * that column, with gray as the fallback, and the text is the header value. The border type works
 * as in the data cell renderer but has only the gray variant, because headers are never drawn as
 * selected. A single label is reused for every header, so each call resets border, background and
 * text.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * TableCellRenderer used in the thresholdoverview for the column headers. Determines the
 * displayed colors and texts.
 */
public class CrossingCountsTableHeaderRenderer implements TableCellRenderer {
	
	private final JLabel label = new JLabel();
	private final Border normalBorder;
	/**
	 * The tab is required at construction because column colors are looked up from it on every
	 * render.
	 */
	private final ThresholdOverviewCrossingCountsTab crossingCountsTab;

	public CrossingCountsTableHeaderRenderer(CrossingCountsTableCellRenderer.BorderType borderType, ThresholdOverviewCrossingCountsTab crossingCountsTab) {
		if (borderType == null) {
			throw new IllegalArgumentException("borderType is null.");
		}
		if (crossingCountsTab == null) {
			throw new IllegalArgumentException("crossingCountsTab is null.");
		}

		this.crossingCountsTab = crossingCountsTab;
		
		final Border standardNormalBorder = LineBorder.createGrayLineBorder();
		
		switch (borderType) {
		case EXTRA_THICK_LEFT_BORDER:
			normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, CrossingCountsTableCellRenderer.EXTRA_BORDER_THICKNESS, 0, 0, Color.GRAY), standardNormalBorder);
			break;
		case EXTRA_THICK_RIGHT_BORDER:
			normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, CrossingCountsTableCellRenderer.EXTRA_BORDER_THICKNESS, Color.GRAY), standardNormalBorder);
			break;
		default:
			normalBorder = standardNormalBorder;
		}
		
        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);
        
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Selection is ignored, so every header gets the same border.
		label.setBorder(normalBorder);
		
        if (value != null) {
			// The column index is passed to the tab unchanged, so the tab must map table column
			// indices to its header data.
			final ThresholdTableColumnHeaderData columnHeaderData = crossingCountsTab.getColumnHeaderData(column);
        	if (columnHeaderData != null) {
        		label.setBackground(columnHeaderData.getColumnHeaderBackgroundColor());
        	} else {
            	label.setBackground(Color.GRAY);
        	}
        	label.setText(String.valueOf(value));
		} else {
        	// A null header value shows an empty gray header without consulting the tab.
        	label.setBackground(Color.GRAY);
   	        label.setText("");
		}
        
        return label;
	}

}
