/*
 * Draws a table cell as a plain label. Editable cells get a pale yellow background and other cells
 * light gray. A selected editable cell also gets an etched border. Any non-null value is shown
 * through String.valueOf.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer for cells with String values, but that doesn't display the number
 * when the value is empty.
 */
public class LookupCellRenderer implements TableCellRenderer {
    /**
     * One label is reused for every cell, so each call must reset the border, background and text,
     * or the previous cell's look would carry over.
     */
    private JLabel label;
    private Border selectionBorder;

    public LookupCellRenderer() {
        label = new JLabel();
        label.setOpaque(true);
        selectionBorder = BorderFactory.createEtchedBorder(Color.black, new Color(134, 134, 134));
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {

        if ((isSelected && table.isCellEditable(row, column))) {
            label.setBorder(selectionBorder);
        }
        else {
            label.setBorder(null);
        }

        // different color for editable cell
        if (table.isCellEditable(row, column)) {
            label.setBackground(new Color(255, 255, 210));
        }
        else {
            label.setBackground(Color.lightGray);
        }
        if (value != null) {
            label.setText(String.valueOf(value));
        }
        else {
            // A null value shows as a blank cell rather than as the text "null".
            label.setText("");
        }
        return label;
    }
}
