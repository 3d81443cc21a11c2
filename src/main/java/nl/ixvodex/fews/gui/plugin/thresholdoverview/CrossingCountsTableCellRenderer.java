/*
 * Renders the data cells of the threshold overview crossing counts table. It reads each cell value
 * as a ThresholdOverviewTabRowData and takes the background color, text and tooltip from that
 * row's arrays. A border type chosen at construction can add an extra line on the left or right
 * edge, which keeps both the selected and the unselected border. A single label is reused for
 * every cell, so each call resets border, background, text and tooltip.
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
 * TableCellRenderer used in the thresholdoverview for the data cells. Determines the
 * displayed colors, values and tooltip texts.
 */
public class CrossingCountsTableCellRenderer implements TableCellRenderer {
	
	/**
	 * Width in pixels of the extra edge line, also used by the header renderer so header and data
	 * borders line up.
	 */
	public static final int EXTRA_BORDER_THICKNESS = 1;
	
	public static enum BorderType {
		STANDARD_BORDER, EXTRA_THICK_LEFT_BORDER, EXTRA_THICK_RIGHT_BORDER;
	};
	
	private final JLabel label = new JLabel();
	private final Border selectionBorder;
	private final Border normalBorder;

	public CrossingCountsTableCellRenderer(BorderType borderType) {
		if (borderType == null) {
			throw new IllegalArgumentException("borderType is null.");
		}
		
		final LineBorder standardSelectionBorder = new LineBorder(Color.BLUE, EXTRA_BORDER_THICKNESS);
		final Border standardNormalBorder = LineBorder.createGrayLineBorder();
		
		switch (borderType) {
		case EXTRA_THICK_LEFT_BORDER:
			// The compound border places a one-sided matte line outside the normal line border, so
			// the chosen edge looks thicker. The blue version is used when the cell is selected
			// and the gray version when it is not.
			selectionBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, EXTRA_BORDER_THICKNESS, 0, 0, Color.BLUE), standardSelectionBorder);
			normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, EXTRA_BORDER_THICKNESS, 0, 0, Color.GRAY), standardNormalBorder);
			break;
		case EXTRA_THICK_RIGHT_BORDER:
			selectionBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, EXTRA_BORDER_THICKNESS, Color.BLUE), standardSelectionBorder);
			normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, EXTRA_BORDER_THICKNESS, Color.GRAY), standardNormalBorder);
			break;
		default:
			selectionBorder = standardSelectionBorder;
			normalBorder = standardNormalBorder;
		}
		
        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);
        
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
				label.setBorder(selectionBorder);
		} else {
			label.setBorder(normalBorder);
		}
        if (value != null) {
        	
        	ThresholdOverviewTabRowData crossing = (ThresholdOverviewTabRowData) value;
			Color[] colors = crossing.getColors();
			String[] text = crossing.getText();
			String[] toolTipTexts = crossing.getToolTipTexts();
        	
    		// The arrays are indexed by column minus one, so column 0 never reads them; for
    		// example column 3 uses colors[2] and is shown only when colors has at least three
    		// entries. The text and tooltip arrays are read at the same index, so they need at
    		// least as many entries as colors.
    		if (column -1 < colors.length && column -1 > -1) {
    			
    			label.setBackground(colors[column -1]);
    			// When the row hides its text, the color is still shown but the text and tooltip
    			// are cleared.
    			if ( crossing.isDisplayText() ) {
    				label.setText(text[column -1]);
    				
    				if (toolTipTexts != null) {
    					label.setToolTipText(toolTipTexts[column -1]);
    				} else {
    					label.setToolTipText(null);
    				}
    				
    			} else {
    				label.setText("");
    				label.setToolTipText(null);
    			}
    		} else {
            	// Out of range columns and null values both fall back to a blank white cell, so
            	// nothing from the previously rendered cell remains.
            	label.setBackground(Color.white);
       	        label.setText("");
        		label.setToolTipText(null);
    		}
		} else {
        	label.setBackground(Color.white);
   	        label.setText("");
    		label.setToolTipText(null);
		}
        
        return label;
	}

}
