/*
 * Renders the date cells of the row header in the predefined date colours, using the same rules as
 * MeansTableCellRenderer: a border on the selected cell while one row is selected, and inverted
 * colours on every selected row when several are selected. It also stores a pixel width, worked
 * out in the constructor as the widest string the date format can produce in this renderer's font
 * plus its left and right insets. MeansTableBean can widen that value with setWidth and uses it to
 * size the date column's viewport.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.DateFormatUtils;
import nl.ixvodex.util.FastDateFormat;

public class MeansTimesColumnCellRenderer extends DefaultTableCellRenderer {

	private final Border selectionBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), 1);
	private final ListSelectionModel selectionModel;

	/**
	 * Read and written through getWidth and setWidth, which replace the component's own width
	 * accessor, so any caller of getWidth on this renderer receives this stored value.
	 */
	private int width;

	MeansTimesColumnCellRenderer(FastDateFormat dateFormat, ListSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
		// The insets come from the renderer's default border at construction time.
		Insets tableCellInsets = getInsets();
		width = DateFormatUtils.calculateMaxStringWidth(dateFormat, getFontMetrics(getFont())) + tableCellInsets.left + tableCellInsets.right;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// A single selected row shows a border on its date cell; a selection of several rows
		// inverts the colours instead.
		boolean multiSelection = selectionModel.getMinSelectionIndex() != selectionModel.getMaxSelectionIndex();
		if (!multiSelection && isSelected) {
			setBorder(selectionBorder);
		}

		// Date colours, set on every call so they replace the selection colours the superclass
		// applied.
		Color backgroundColor = PredefinedColor.TABLE_CELL_DATE_BACKGROUND.getColor();
		Color foreground = PredefinedColor.TABLE_CELL_DATE_TEXT.getColor();
		if (multiSelection && selectionModel.isSelectedIndex(row)) {
			foreground = ColorUtils.invertColor(foreground);
			backgroundColor = ColorUtils.invertColor(backgroundColor);
		}
		setForeground(foreground);
		setBackground(backgroundColor);

		return this;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
