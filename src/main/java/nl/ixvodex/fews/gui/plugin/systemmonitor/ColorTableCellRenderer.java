/*
 * Paints a table cell's text over a background color picked from its status text: green for
 * Running, light gray for Pending, magenta for Unknown and white otherwise.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.util.HtmlColor;

/**
 * Custom table cell renderer which allows to define background color for known task status.
 */
public class ColorTableCellRenderer implements TableCellRenderer {

    public static final String TEXT_1 = "Running";

    public static final String TEXT_2 = "Pending";

    public static final String TEXT_3 = "Unknown";

    /**
     * One label is reused for every cell the renderer paints, so its state must be reset on each
     * call.
     */
    private JLabel label = new JLabel();

    public ColorTableCellRenderer() {
        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.LEFT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Resetting the background and text first keeps the color and text of the previous cell
        // from showing on a null or unmatched value.
        label.setBackground(Color.white);
        label.setText("");

        if (value != null) {
            String text = value.toString();
            // Display Text
            label.setText(text);

            // Color the background
            if (text.compareToIgnoreCase(TEXT_1) == 0) {
                label.setBackground(HtmlColor.GREEN);
            } else if (text.compareToIgnoreCase(TEXT_2) == 0) {
                label.setBackground(HtmlColor.LIGHT_GRAY);
            } else if (text.compareToIgnoreCase(TEXT_3) == 0) {
                label.setBackground(HtmlColor.MAGENTA);
            }
        }

        return label;

    }

}
