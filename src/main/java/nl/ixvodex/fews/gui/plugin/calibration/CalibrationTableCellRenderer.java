/*
 * Draws calibration table cells with a single shared opaque label. It formats values with three to
 * five decimals, tints cells that isChanged marks and highlights the selected row and editable
 * selected cells. isChanged is read at the row and column Swing passes in, which are view indexes,
 * so it must cover every visible cell.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class CalibrationTableCellRenderer implements TableCellRenderer {

    private NumberFormat numberFormat;
    /**
     * One label serves every cell, so border, colours and text are all reset on each call.
     */
    private JLabel label = new JLabel();
    private Border selectionBorder = BorderFactory.createEtchedBorder(
            Color.black, new Color(134, 134, 134));
    private boolean[][] isChanged;


    public CalibrationTableCellRenderer(final boolean[][] isChanged) {
        if (isChanged == null)
            throw new IllegalArgumentException(
                    "Argument 'isChanged' is null.");
        this.isChanged = isChanged;
        // For example 1.5 shows as 1.500 and 0.1234567 as 0.12346.
        this.numberFormat = new DecimalFormat("0.000##");
        this.label.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        // The etched border appears only on selected cells that the table reports as editable.
        if (isSelected && table.isCellEditable(row, column)) {
            label.setBorder(selectionBorder);
        } else {
            label.setBorder(null);
        }

        // Every cell of the selected row gets blue text, including unselected cells in it.
        if(table.getSelectedRow() == row){
            label.setForeground(Color.blue);
        } else {
            label.setForeground(Color.black);
        }
        // Changed cells get a pale yellow background; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        if(isChanged[row][column]){
            label.setBackground(new Color(255, 255, 164));
        } else {
            label.setBackground(Color.white);
        }

        if (value != null) {
            // DecimalFormat rejects non-numeric values, so for example a String value is shown
            // as-is through String.valueOf.
            try {
                label.setText(numberFormat.format(value));
            } catch (final Exception e) {
                label.setText(String.valueOf(value));
            }
        } else {
            label.setText("");
        }
        return label;
    }
}
