package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;

/**
 * Cell renderer to check if the value is changed. If yes it changes the text color of the edited value.
 * Cells of the first column and of read-only attributes get the given background colour.
 * Used in the JTable in the Location Attribute Editor.
 *
 */
public class LocationAttributeEditorCellRenderer extends DefaultTableCellRenderer {

    private Color color;
    private SingleModifiableLocationAttributeConfig[] attributeConfigs;

    public LocationAttributeEditorCellRenderer(Color color,
            SingleModifiableLocationAttributeConfig[] attributeConfigs) {
        this.color = color;
        this.attributeConfigs = attributeConfigs;
    }

    /**
     * Depending on the conditions, the colour of the cells are changed.
     * The first column and read-only attributes get the given background colour.
     * If an edited value differs from the original value, its text is set to blue. The rest is set to black.
     * Boolean attributes are rendered as a checkbox.
     */

    @Override public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        // Null means the colour is left as the previous call set it, because this one renderer
        // component is reused for every cell.
        Color backGroundColor = null;
        Color foreGroundColor = null;

        //     Cell (row, column) on the table
        //     modified cell -> blue text, white background
        //     neutral (1st) column -> given background colour
        //     read-only attribute -> given background colour

        if (column == 0) {
            backGroundColor = color;
            foreGroundColor = Color.BLACK;
        } else if (attributeConfigs[row].isReadOnly()) {
            backGroundColor = color;
            foreGroundColor = Color.BLACK;
        } else {
            // (column + 2) % 2 equals column % 2. Even columns hold original values and odd ones
            // hold edited values; for example, column 3 gives 1 and is compared with column 4.
            int mod = (column + 2) % 2;

            //if the column is 'edited value' column then check if this differs from the original
            //value, on that case colour the cell text blue and set the background white
            if (mod == 0) {
                foreGroundColor = Color.BLACK;
                setBackground(color);
            } else {
                try {
                    backGroundColor = Color.WHITE;

                    // The original value sits right of the edited value. Any exception here is
                    // swallowed and leaves the foreground as it was.
                    Object originalValue = table.getValueAt(row, column + 1);
                    // The text turns blue when the two values differ, including when only one side
                    // is null. Both null counts as unchanged.
                    if ((value != null && originalValue == null) || (originalValue != null
                            && !originalValue.equals(value))) {
                        foreGroundColor = Color.BLUE;
                    } else {
                        foreGroundColor = Color.BLACK;
                    }
                } catch (Exception exc) {
                    // nothing
                }
            }
            setBorder(BorderFactory.createEmptyBorder());
        }

        // Boolean cells outside the name column get a fresh checkbox with the colours chosen
        // above, and the label path below is skipped.
        if (attributeConfigs[row].getAttributeDef().getType() == AttributeDef.Type.BOOLEAN && column != 0) {
            JCheckBox checkBox = new JCheckBox();
            if (backGroundColor != null) {
                checkBox.setBackground(backGroundColor);
            }

            if (foreGroundColor != null) {
                checkBox.setForeground(foreGroundColor);
            }

            if (value != null && (Boolean) value) {
                checkBox.setSelected(true);
            }

            return checkBox;
        }

        if (backGroundColor != null) {
            setBackground(backGroundColor);
        }

        if (foreGroundColor != null) {
            setForeground(foreGroundColor);
        }

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
