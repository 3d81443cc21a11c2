/*
 * Renders property cells. Null shows as an empty label, Long values show as dates via the shared
 * format, and other values show as a plain label or as a disabled single-item combo box when
 * useComboBox is set.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.FastDateFormat;

public class FloodLocationForecastValuePropertyCellRenderer extends DefaultTableCellRenderer {

    private final boolean useComboBox;
    private final FastDateFormat dateFormat;

    public FloodLocationForecastValuePropertyCellRenderer(boolean useComboBox, FastDateFormat dateFormat) {
        this.useComboBox = useComboBox;
        this.dateFormat = dateFormat;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value == null){
            return new JLabel("");
        }
        // Any Long is treated as a date, matching the Long class the time-series model reports for
        // date columns.
        if (value instanceof Long){
            return new JLabel(dateFormat.format(value));
        }
        if (!useComboBox) {
            return new JLabel(String.valueOf(value));
        }
        // Disabled, so it only displays the value and takes no input from this renderer.
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(value);
        comboBox.setEnabled(false);
        return comboBox;
    }
}
