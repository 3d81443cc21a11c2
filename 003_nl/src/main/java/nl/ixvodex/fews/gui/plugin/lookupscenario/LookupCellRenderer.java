/*
 * Swing table cell renderer that shows any value as text on a background that tells editable cells
 * from read-only ones, asking the table for editability on each call.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;

/**
 * renderer used to mark the cells that are editable.
 */
public class LookupCellRenderer implements TableCellRenderer {
    /**
     * One label is reused for every cell, so each call must reset border, background and text.
     */
    private final JLabel label = new JLabel();
    private final Border selectionBorder;

    public LookupCellRenderer() {
        selectionBorder = BorderFactory.createEtchedBorder(
                PredefinedColor.ETCHED_SELECTION_BORDER_HIGHLIGHT.getColor(),
                PredefinedColor.ETCHED_SELECTION_BORDER_SHADOW.getColor());
        // Opaque so the background colour is actually painted.
        label.setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The etched border marks only a selected cell that is also editable; focus is ignored.
        if(isSelected && table.isCellEditable(row, column)) label.setBorder(selectionBorder);
        else label.setBorder(null);
        if(table.isCellEditable(row, column))
            label.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
        else label.setBackground(PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
        // Null becomes an empty string.
        if(value != null) label.setText(value + "");
        else label.setText("");
        return label;
    }

}
