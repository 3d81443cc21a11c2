/*
 * Renders value and percentage cells right-aligned in the predefined table colours. While only one
 * row is selected, a selected cell gets a one pixel border. When the shared selection spans
 * several rows, every selected row is drawn with inverted foreground and background instead.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ColorUtils;

public class MeansTableCellRenderer extends DefaultTableCellRenderer {

	private final Border selectionBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), 1);
	private final ListSelectionModel selectionModel;

	public MeansTableCellRenderer(ListSelectionModel selectionModel) {
		this.selectionModel = selectionModel;
		setHorizontalAlignment(RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Judged from the lowest and highest selected index: rows 4 to 4 give single, rows 4 to 6
		// give multiple. An empty selection gives -1 for both and counts as single, but isSelected
		// is then false, so no border is drawn.
		boolean multiSelection = selectionModel.getMinSelectionIndex() != selectionModel.getMaxSelectionIndex();
		if (!multiSelection && isSelected) {
			setBorder(selectionBorder);
		}

		// The colours are set on every call and replace the selection colours the superclass
		// applied, so a single selected row shows only through its border.
		Color backgroundColor = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
		Color foreground = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();

		if (multiSelection && selectionModel.isSelectedIndex(row)) {
			foreground = ColorUtils.invertColor(foreground);
			backgroundColor = ColorUtils.invertColor(backgroundColor);
		}
		setForeground(foreground);
		setBackground(backgroundColor);

		return this;
	}
}
