/*
 * Renders table cells left-aligned and colours their background by the cell's text. Matching
 * ignores case and checks RUNNING, NOT AVAILABLE, PENDING and UNKNOWN in that order, so the first
 * match wins; any other non-null value gets the plain table background.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class ColorTableCellRenderer extends DefaultTableCellRenderer
{
    ColorTableCellRenderer()
    {
        super();
        setHorizontalAlignment(SwingConstants.LEFT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
        // Clear the stored unselected background so the table background applies by default.
        this.setBackground(null);
        // The superclass applies text and selection colours first; the background set below
        // replaces them, so a cell with a value shows its status colour even when selected.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        if (value != null)
        {
            String text = value.toString();
            setText(text);

            // Order matters: "NOT RUNNING" contains RUNNING and takes the running colour.
            if (text.toUpperCase().contains("RUNNING"))
                this.setBackground(PredefinedColor.TABLE_CELL_RUNNING_BACKGROUND.getColor());
            else if (text.toUpperCase().contains("NOT AVAILABLE"))
                this.setBackground(PredefinedColor.TABLE_CELL_CATALOGUE_NOT_AVAILABLE_BACKGROUND.getColor());
            else if (text.toUpperCase().contains("PENDING"))
                this.setBackground(PredefinedColor.TABLE_CELL_COLOR_PENDING_BACKGROUND.getColor());
            else if (text.toUpperCase().contains("UNKNOWN"))
                this.setBackground(PredefinedColor.TABLE_CELL_COLOR_UNKNOWN_BACKGROUND.getColor());
            else
                this.setBackground(PredefinedColor.TABLE_BACKGROUND.getColor());

        }
        return this;
    }
}
