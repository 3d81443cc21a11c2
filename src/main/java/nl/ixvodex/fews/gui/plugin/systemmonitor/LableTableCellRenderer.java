/*
 * Renders any cell as an opaque label showing String.valueOf the value, so null appears as "null".
 * A selected cell gets an etched border, an editable one a white background and others light grey,
 * with an optional tooltip per row. One label is reused for every cell, so each call resets
 * border, background and tooltip.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class LableTableCellRenderer implements TableCellRenderer
{
	private boolean isToolTips = false;
	private JLabel label=new JLabel();
	private Border selectionBorder = BorderFactory.createEtchedBorder(Color.black,new Color(134,134,134));
	
	// to set the tooltips for the column
	String[] rowToolTips = null;
	
	public LableTableCellRenderer(String[] rowToolTips) {		
		label.setOpaque(true);
		// A null or empty array leaves tooltips off; rows beyond the array get none.
		if(rowToolTips != null && rowToolTips.length > 0)   {
			this.rowToolTips = rowToolTips;
			isToolTips = true;
		}		
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {		
		if(isSelected){
			label.setBorder(selectionBorder);
		}
		else{
			label.setBorder(null);		
		}
		if (table.isCellEditable(row,column))
			label.setBackground(Color.white);
		else 
			label.setBackground(new Color(0xe6e6e6));
		label.setToolTipText(null);
		if(isToolTips && row < rowToolTips.length)
			label.setToolTipText(rowToolTips[row]);	
		
		label.setText(String.valueOf(value));
		
		return label;
	}
}
