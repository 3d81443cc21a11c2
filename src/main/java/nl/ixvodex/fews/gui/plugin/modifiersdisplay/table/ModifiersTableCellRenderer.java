/*
 * Paints the non-Boolean cells of the modifiers table. It maps the view column to its model column
 * and looks up that column's TableColumnType. A column's icon is shown centered; columns without
 * an icon are left-aligned. Only the "Mod type" cell is colored, by the state of the row's
 * Modifier, which it fetches from the shared ModifiersTableModel.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Modifier;
import nl.ixvodex.fews.system.FewsInstance;

public class ModifiersTableCellRenderer extends DefaultTableCellRenderer {
    private final static Color COLOR_LOCAL = Color.MAGENTA;
    private final static Color COLOR_REMOTE = Color.GREEN;
    private final static Color COLOR_STARTUP = Color.GRAY;
    private final ModifiersTableModel modifiersTableModel;

    public ModifiersTableCellRenderer(final ModifiersTableModel modifiersTableModel) {
        if (modifiersTableModel == null)
            throw new IllegalArgumentException("timeSeriesInfoModel == null");
        this.modifiersTableModel = modifiersTableModel;
    }

    /**
     * One renderer instance paints every cell, so both branches set the background and tooltip
     * explicitly; otherwise the previous cell's color or tooltip would carry over.
     * DefaultTableCellRenderer's setBackground records the unselected background, so the super
     * call at the end still paints selected rows in the table's selection color.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final int colIntId = table.convertColumnIndexToModel(column);
        final ImageIcon icon = TableColumnType.getIcon(colIntId);
        setIcon(icon);
        if (icon != null) {
            setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        TableColumnType colType = TableColumnType.getByIntId(colIntId);
        if (colType == TableColumnType.MOD_TYPE) {
            final Color color = getBackgroundColor(row);
            setBackground(color);
            setToolTipText(getToolTipText(row));
        }
        else {
            setBackground(java.awt.Color.WHITE);
            setToolTipText(null);
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    private String getToolTipText(int row) {
        Modifier modifier = modifiersTableModel.getModifier(row);
        if (modifier.getDescriptor().isChanged())
            return "Modifier contains unsaved changes";
        else
            return "Modifier is saved";
    }

    /**
     * Gray takes precedence while the initial synchronisation is pending. Only after that is the
     * row checked for unsaved changes (magenta) or treated as saved (green).
     */
    private Color getBackgroundColor(int row) {
        Modifier modifier = modifiersTableModel.getModifier(row);
        if (FewsInstance.getEnvironment().getSegmentSelection().waitForCompletionInitialSynch()) {
            return COLOR_STARTUP;
        }
        else if (modifier.getDescriptor().isChanged()) {
            return COLOR_LOCAL;
        } else {
            return COLOR_REMOTE;
        }
    }
}
