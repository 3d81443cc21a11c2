package nl.ixvodex.fews.configmanagement.fileimport;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a cell whose value is a component, such as the diff button of an import candidate, as that
 * component; other values as text.
 */
class ComponentTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value instanceof Component) return (Component) value;
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
