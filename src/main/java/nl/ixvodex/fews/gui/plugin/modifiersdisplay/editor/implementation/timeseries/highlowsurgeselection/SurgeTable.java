package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JTableUtils;

/**
 * The value table of one astronomical number, beside the locations table: its rows line up with the locations
 * table's (the date/time rows as high as its spacer rows), its columns with the labels of the surge selection panel
 * above it.
 */
public class SurgeTable extends JTablePlus {

	static final int COLUMN_WIDTH = 110;

	private static final int dateTimeRowHeight = JTableUtils.getDefaultRowHeight() * 2;

	public SurgeTable(final SurgeTableModel surgeTableModel, final Color backgroundColor) {
		super();
		setModel(surgeTableModel);
		setBackground(backgroundColor);
		setShowGrid(false);
		setRowHeight((int) (JTableUtils.getDefaultRowHeight() * 1.5));
		setRowMargin(getRowMargin() * 3);
		for (int row = 0; row < surgeTableModel.getRowCount(); row += 2)
			setRowHeight(row, dateTimeRowHeight);

		final DateTimeCellEditor cellEditor = new DateTimeCellEditor(getFont());
		final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			                                               final boolean hasFocus, final int row, final int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setHorizontalAlignment(SwingConstants.CENTER);
				setForeground(PredefinedColor.TABLE_CELL_FOREGROUND.getColor());
				// the modified series is the only editable column
				setBackground(column == 0 ? Color.WHITE : backgroundColor);
				return this;
			}
		};
		for (int column = 0; column < getColumnCount(); column++) {
			getColumnModel().getColumn(column).setPreferredWidth(COLUMN_WIDTH);
			getColumnModel().getColumn(column).setCellRenderer(renderer);
			getColumnModel().getColumn(column).setCellEditor(cellEditor);
		}
	}
}
