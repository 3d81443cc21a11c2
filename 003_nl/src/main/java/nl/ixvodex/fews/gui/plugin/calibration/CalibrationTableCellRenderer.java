/*
 * Renders calibration table cells as formatted numbers on a single reused label. It also marks
 * changed cells, the selected row and the selected editable cell. Colors come from predefined
 * entries, and the changed state is read from a boolean grid owned by the caller.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class CalibrationTableCellRenderer implements TableCellRenderer {
    private NumberFormat numberFormat;
    private JLabel label = new JLabel();
    private Border selectionBorder = BorderFactory.createLineBorder(PredefinedColor.ETCHED_SELECTION_BORDER_HIGHLIGHT.getColor());

    /**
     * The caller keeps ownership of this grid, indexed [row][column] with the row and column
     * passed by the table. It must cover every cell the table draws, or rendering throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean[][] isChanged;

    public CalibrationTableCellRenderer(boolean[][] isChanged) {
        if (isChanged == null) {
            throw new IllegalArgumentException("Argument 'isChanged' is null.");
        }
        this.isChanged = isChanged;
        // The pattern always shows three decimals and at most five, for example 1.5 becomes
        // "1.500" and 0.123456 becomes "0.12346".
        this.numberFormat = new DecimalFormat("0.000##");
        // The label must be opaque or the background colors set per cell are not painted.
        label.setOpaque(true);
    }

    public Component getTableCellRendererComponent(
            JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column){

        if (isSelected && table.isCellEditable(row, column)) {
            label.setBorder(selectionBorder);
        } else {
            label.setBorder(null);
        }

        // Foreground follows the table's selected row, not the isSelected flag, so every cell in
        // that row gets the selected color.
        if  (table.getSelectedRow() == row) {
            label.setForeground(PredefinedColor.TABLE_CELL_CALIBRATION_FOREGROUND_SELECTED.getColor());
        } else {
            label.setForeground(PredefinedColor.TABLE_CELL_CALIBRATION_FOREGROUND.getColor());
        }

        if (isChanged[row][column]) {
            label.setBackground(PredefinedColor.TABLE_CELL_CALIBRATION_BACKGROUND_CHANGED.getColor());
        } else {
            label.setBackground(PredefinedColor.TABLE_CELL_CALIBRATION_BACKGROUND.getColor());
        }

        if (object != null) {
            try {
                // NumberFormat.format throws IllegalArgumentException for non-numbers, so
                // non-numeric values fall back to their plain string form.
                label.setText(numberFormat.format(object));
            } catch (Exception e) {
                label.setText(String.valueOf(object));
            }
        } else {
            label.setText("");
        }
        return label;
    }
}
