/*
 * Renders table date cells as an opaque white label whose text comes from a supplied date format,
 * with a one-pixel blue border on selected cells.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for date cells.
 */
public class ThresholdOverviewDateTableCellRenderer implements TableCellRenderer {
    /**
     * One label is reused for every cell, so each call must reset both its border and its text.
     */
    private JLabel label = new JLabel();

    private SimpleDateFormat dateFormat = null;

    private Border selectionBorder = new LineBorder(Color.blue, 1);

    public ThresholdOverviewDateTableCellRenderer(SimpleDateFormat dateFormat)
        throws IllegalArgumentException {

        if (dateFormat == null )
            throw new IllegalArgumentException("Argument 'dateFormat' is null.");

        this.dateFormat = dateFormat;

        label.setOpaque(true);
        label.setBackground(Color.white);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {

        if (isSelected)
            label.setBorder(selectionBorder);
        else label.setBorder(null);

        // A null value shows the literal text null rather than reaching the formatter.
        if (value != null)
            label.setText(dateFormat.format(value));
        else label.setText("null");

        return label;
    }
}
