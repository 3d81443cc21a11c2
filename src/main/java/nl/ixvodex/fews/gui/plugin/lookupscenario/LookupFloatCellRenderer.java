package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer for cells that should display a float number.
 * <p/>
 * When the value of the cell is null the number -9999 will be shown.
 */

public class LookupFloatCellRenderer implements TableCellRenderer {
    /**
     * One label is reused for every cell, so border, background and text are set on every call.
     */
    private JLabel label;
    private NumberFormat numberFormat;
    private Border selectionBorder;

    /**
     * Shows three to five decimals: 1.5 becomes "1.500" and 1.234567 becomes "1.23457".
     */
    public LookupFloatCellRenderer() {
        // format that should be used to display the float
        this.numberFormat = new DecimalFormat("0.000##");

        label = new JLabel();
        label.setOpaque(true);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        selectionBorder = BorderFactory.createEtchedBorder(Color.black, new Color(134, 134, 134));
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        if ((isSelected && table.isCellEditable(row, column))) {
            label.setBorder(selectionBorder);
        } else {
            label.setBorder(null);
        }

        // different color for editable cell
        if (table.isCellEditable(row, column))
            label.setBackground(new Color(255, 255, 210));
        else
            label.setBackground(Color.lightGray);

        if (value != null) {
            // The value must be a Number; DecimalFormat rejects other types with
            // IllegalArgumentException.
            label.setText(numberFormat.format(value));
        } else {
            // Null is shown as "-9999.000".
            label.setText(numberFormat.format(-9999.0));
        }
        return label;
    }

}
