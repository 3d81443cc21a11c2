/*
 * Renders read-only cells with the default renderer, except Long values, which are shown as dates
 * formatted with the supplied format.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.FastDateFormat;

public class FloodLocationNonEditablePropertyCellRenderer extends DefaultTableCellRenderer {

    private final FastDateFormat dateFormat;

    public FloodLocationNonEditablePropertyCellRenderer(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Non-Long values keep the default renderer's look. A Long is drawn on a new label rather
        // than the reused default component.
        if (!(value instanceof Long)){
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        String text = dateFormat.format(value);
        return new JLabel(text);
    }
}
