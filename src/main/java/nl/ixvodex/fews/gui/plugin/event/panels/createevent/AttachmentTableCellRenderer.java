package nl.ixvodex.fews.gui.plugin.event.panels.createevent;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.util.IconUtils;

/**
 * Renders the attachment table: the attachment name in column 0 and, in the narrow column 1 that
 * deletes the row when clicked, the delete icon.
 */
public class AttachmentTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setIcon(column == 1 ? IconUtils.getIcon(ArchiveModulePanel.class, "icons", "delete.png") : null);
        return this;
    }
}
