package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that draws the border set for its column (e.g. a {@link LinesBorder} giving a
 * left margin) around each cell; without one the cell keeps the renderer's own border.
 */
public class BorderCellRenderer extends DefaultTableCellRenderer {

	private Border columnBorder;

	public void setColumnBorder(Border columnBorder) {
		this.columnBorder = columnBorder;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (columnBorder != null) setBorder(columnBorder);
		return this;
	}
}
