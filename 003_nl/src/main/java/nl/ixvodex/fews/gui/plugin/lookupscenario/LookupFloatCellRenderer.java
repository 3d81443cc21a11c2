/*
 * Renders numeric table cells right-aligned with three to five decimals, using the same editable
 * and read-only shading and selection border as the plain lookup renderer.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;

public class LookupFloatCellRenderer implements TableCellRenderer {
    private final NumberFormat numberFormat;
    /**
     * Single label reused for every cell, so border, background and text are reset on each call.
     */
    private final JLabel label = new JLabel();
    private final Border selectionBorder;

    public LookupFloatCellRenderer() {
        // Pattern keeps at least three and at most five fraction digits: 1.5 shows as 1.500 and
        // 1.234567 as 1.23457.
        numberFormat = new DecimalFormat("0.000##");
        selectionBorder = BorderFactory.createEtchedBorder(
                PredefinedColor.ETCHED_SELECTION_BORDER_HIGHLIGHT.getColor(),
                PredefinedColor.ETCHED_SELECTION_BORDER_SHADOW.getColor());
        label.setOpaque(true);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected && table.isCellEditable(row, column)) label.setBorder(selectionBorder);
        else label.setBorder(null);
        if (table.isCellEditable(row, column))
            label.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
        else label.setBackground(PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        if (value != null) {
            // DecimalFormat.format only takes numbers; a non-numeric value makes it throw
            // IllegalArgumentException.
            label.setText(numberFormat.format(value));
        } else
            label.setText(numberFormat.format(-9999d));
        return label;
    }
}
