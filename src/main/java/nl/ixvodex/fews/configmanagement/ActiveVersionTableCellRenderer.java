/*
 * Renders cells of a version table so that the column-0 entry equal to the active version of the
 * node selected in the configuration tree stands out in yellow. Other column-0 cells that are not
 * selected are set back to white, and other columns keep the default look.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

public class ActiveVersionTableCellRenderer extends DefaultTableCellRenderer {

    private ThreadSafeDynamicConfigTree mConfigTreePanel;

    public ActiveVersionTableCellRenderer(ThreadSafeDynamicConfigTree configTreePanel) {
        mConfigTreePanel = configTreePanel;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if(column == 0) {
            final TreePath selPath = mConfigTreePanel.getSelectionPath();
            // Without a selected tree node there is no active version to compare, so the default
            // colours are kept.
            if(selPath != null) {
                ConfigurationNode node = (ConfigurationNode)selPath.getLastPathComponent();
                final String activeVersion = node.getActiveVersion();
                // The comparison ignores case, so a version "v1" matches an active version "V1".
                final String version = (String)value;
                if(version.equalsIgnoreCase(activeVersion)) {
                    cell.setForeground(Color.black);
                    cell.setBackground(Color.yellow);
                }
                else if(!isSelected || version.equalsIgnoreCase(activeVersion)) {
                    cell.setBackground(Color.white);
                    cell.setForeground(Color.black);
                }
            }
        }
        return cell;
    }
}
