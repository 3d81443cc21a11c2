/*
 * Highlights the version column of a versions table, painting a version yellow when it matches,
 * ignoring case, the active version of the node selected in the configuration tree. Other columns
 * and calls with no tree selection get default rendering.
 */
package nl.ixvodex.fews.configmanagement.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.configmanagement.ConfigurationNode;
import nl.ixvodex.fews.configmanagement.ThreadSafeDynamicConfigTree;

public final class ActiveVersionTableCellRenderer extends DefaultTableCellRenderer {

    private final ThreadSafeDynamicConfigTree configTree;

    public ActiveVersionTableCellRenderer(ThreadSafeDynamicConfigTree configTree) {
        this.configTree = configTree;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);

        // only color active version column
        if (column != 0) return component;

        // get active version
        TreePath selectionPath = configTree.getSelectionPath();
        if (selectionPath == null) return component;
        // The selected tree element is assumed to be a ConfigurationNode, and the cell value a
        // String.
        ConfigurationNode configNode = (ConfigurationNode)selectionPath.getLastPathComponent();
        String activeVersion = configNode.getActiveVersion();

        String version = (String)value;
        // A null version never matches; for example "v2" matches an active version of "V2".
        if (version != null && version.equalsIgnoreCase(activeVersion)) {
            component.setForeground(Color.BLACK);
            component.setBackground(Color.YELLOW);
        } else if (!selected) {
            component.setBackground(Color.WHITE);
            component.setForeground(Color.BLACK);
        }

        return component;
    }
}
