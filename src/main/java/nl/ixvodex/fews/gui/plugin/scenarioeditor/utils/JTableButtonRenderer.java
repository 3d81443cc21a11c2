package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * JTableButtonRenderer is a renderer that allows the buttons specified to show up in a
 * JTable instead of a string represented by the Object toString() function.
 */
public final class JTableButtonRenderer implements TableCellRenderer {
    private final TableCellRenderer defaultRenderer;

    public JTableButtonRenderer(TableCellRenderer defaultRenderer) {
        this.defaultRenderer = defaultRenderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Component values are shown as the component itself, without selection or focus styling.
        // All other values go to the wrapped renderer.
        if(value instanceof Component) {
            return (Component)value;
        }
        return defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
} // JTableButtonRenderer
