package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a log level cell as the coloured icon of that level, with the level as tool tip. Values
 * without an icon are shown as text.
 */
class IconTableCellRenderer extends DefaultTableCellRenderer {

    IconTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Icon icon = LogBrowserUtil.getLOGLEVELIcon(value);
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, icon == null ? value : null, isSelected, hasFocus, row, column);
        label.setIcon(icon);
        label.setToolTipText(value == null ? null : String.valueOf(value));
        return label;
    }
}
