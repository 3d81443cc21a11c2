/*
 * Renders table cells as a centred check box for Boolean values and as a plain opaque label for
 * null values, so null cells show only their background. This one instance is reused for every
 * cell, so its state is reset on each call.
 */
package nl.ixvodex.fews.gui.plugin.product;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {
    /**
     * Returned in place of the check box for null values; opaque so the background set below is
     * painted.
     */
    private final JLabel invisible = new JLabel();

    public CheckBoxTableCellRenderer() {
        this(null, false);
    }

    public CheckBoxTableCellRenderer(String text, boolean selected) {
        super(text, selected);
        setHorizontalAlignment(SwingConstants.CENTER);
        invisible.setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // The background goes on whichever component is returned: the table's selection colour
        // when selected, otherwise the predefined cell colour.
        final JComponent renderer = value == null ? invisible : this;
        if (isSelected)
            renderer.setBackground(table.getSelectionBackground());
        else
            renderer.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
        // The check state is reset even when the label is returned; null gives unchecked, and a
        // non-Boolean value throws ClassCastException.
        setSelected(value != null && (Boolean) value);
        return renderer;
    }
}
