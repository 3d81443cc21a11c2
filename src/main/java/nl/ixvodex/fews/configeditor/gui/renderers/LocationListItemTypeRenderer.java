/*
 * Renders a table cell that holds a LocationListItem.Type as an icon only, with no text. The four
 * icons are loaded once from class-path resources when the class initializes. getMaxIconWidth lets
 * callers size a column to fit the widest of them.
 */
package nl.ixvodex.fews.configeditor.gui.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.configeditor.gui.LocationListItem;

public class LocationListItemTypeRenderer extends DefaultTableCellRenderer {

    static final Icon addedIcon = new ImageIcon(LocationListItemTypeRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/add.png"));
    static final Icon includedIcon = new ImageIcon(LocationListItemTypeRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/nav_right_green.png"));
    static final Icon excludedIcon = new ImageIcon(LocationListItemTypeRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/nav_left_red.png"));
    static final Icon editIcon = new ImageIcon(LocationListItemTypeRenderer.class.getResource("/nl/ixvodex/fews/configeditor/gui/icons/pencil.png"));

    /**
     * Starts at 0 and keeps the larger width at each step, so the result is the widest of the four
     * icons; for example, icons 16, 16, 20 and 16 pixels wide give 20.
     */
    public static int getMaxIconWidth() {
        int max = 0;
        max = Math.max(max, addedIcon.getIconWidth());
        max = Math.max(max, includedIcon.getIconWidth());
        max = Math.max(max, excludedIcon.getIconWidth());
        max = Math.max(max, editIcon.getIconWidth());
        return max;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
           boolean isSelected, boolean hasFocus, int row, int column) {
        // An empty string is passed instead of value, so the superclass never draws text and the
        // enum only picks the icon below.
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        // One renderer instance paints every cell, so the icon left from the previous cell is
        // cleared first; a value that is not a Type stays blank.
        setIcon(null);
        if (value instanceof LocationListItem.Type) {
            switch((LocationListItem.Type)value) {
                case ADDED: setIcon(addedIcon); break;
                case INCLUDED: setIcon(includedIcon); break;
                // EDITED falls through to EDIT_INCLUDED, so both show the pencil icon.
                case EDITED:
                case EDIT_INCLUDED: setIcon(editIcon); break;
                case EXCLUDED: setIcon(excludedIcon); break;
            }
        }
        return label;
    }
}
