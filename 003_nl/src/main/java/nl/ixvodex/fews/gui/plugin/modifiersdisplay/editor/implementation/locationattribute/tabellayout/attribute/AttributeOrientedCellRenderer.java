/*
 * Renders the cells of an attribute table. Column 0 is drawn in a fixed color. Editable, non-null
 * values get a normal background, and their foreground switches to a changed color when they
 * differ from the model's original value. Boolean attributes are drawn with a fresh check box.
 * Other attributes use the inherited label, with a tooltip built from the attribute definition,
 * NaN numbers blanked and numbers aligned trailing. A selected, unfocused cell in a selected
 * column has both colors inverted, and the focused cell gets a compound line-and-dashed border.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute;

import com.sun.java.swing.plaf.windows.WindowsBorders;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.swing.CompoundBorder;

public class AttributeOrientedCellRenderer extends DefaultTableCellRenderer {
    /**
     * Background for column 0 and for cells that are read-only or null.
     */
    private Color color = null;
    private Border focusCellHighlightBorder = null;
    private SingleModifiableLocationAttributeConfig[] attributeConfigs;

    public AttributeOrientedCellRenderer(Color color, SingleModifiableLocationAttributeConfig[] attributeConfigs) {
        super();
        this.color = color;
        this.attributeConfigs = attributeConfigs;
        // The focus border is built once here and reused for every focused cell.
        LineBorder lineBorder = new LineBorder(PredefinedColor.TABLE_CELL_LINE_BORDER.getColor(), 1);
        WindowsBorders.DashedBorder dashedBorder = new WindowsBorders.DashedBorder(PredefinedColor.TABLE_CELL_DASHED_BORDER.getColor(), 1);
        focusCellHighlightBorder = new CompoundBorder(new Border[]{lineBorder, dashedBorder});
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Requires the table's model to be an AttributeOrientedTableModel.
        AttributeOrientedTableModel attributeOrientedTableModel = (AttributeOrientedTableModel)table.getModel();
        // Only the original-value lookup below uses this model index; the editability check and
        // the config lookup use the view index column.
        int modelColumn = table.convertColumnIndexToModel(column);

        // The superclass sets the text, selection colors and its own border; the setters below
        // override them.
        JLabel res = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        Color backGroundColor = null;
        Color foreGroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();

        if (column == 0) {
            backGroundColor = color;
            foreGroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
        } else if (attributeOrientedTableModel.isCellEditable(row, column) && value != null) {
            try {
                // If looking up the original value throws, the colors set
                // so far are kept.
                Object originalValue = attributeOrientedTableModel.getOriginalValueAt(row, modelColumn);
                backGroundColor = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
                if (!value.equals(originalValue)) {
                    foreGroundColor = PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor();
                } else {
                    foreGroundColor = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
                }
            } catch (Exception e) {
                //do nothing
            }
        } else {
            // Read-only or null cells keep the default foreground with the fixed background.
            backGroundColor = color;
        }

        setBorder(getCustomBorder(hasFocus));

        if (column > 0) {
            // attributeConfigs has no entry for the location column, so column n maps to config n
            // - 1.
            AttributeDef def = attributeConfigs[column-1].getAttributeDef();

            if (def.getType() == AttributeDef.Type.BOOLEAN) {
                // A new check box is returned instead of res, so the border, the color inversion
                // and the colors set further down do not reach boolean cells.
                JCheckBox checkBox = new JCheckBox();
                if (backGroundColor != null) {
                    checkBox.setBackground(backGroundColor);
                }
                if (foreGroundColor != null) {
                    checkBox.setForeground(foreGroundColor);
                }
                if (value != null && (Boolean)value) {
                    checkBox.setSelected(true);
                }
                checkBox.setHorizontalAlignment(JCheckBox.CENTER);
                return checkBox;
            } else {
                // Avoids repeating the id. For example, id "lvl" with description "Level" gives
                // "lvl Level", while the description "lvl in m" is shown as it is.
                if (def.getDescription().contains(def.getId())) {
                    res.setToolTipText(def.getDescription());
                } else {
                    res.setToolTipText(def.getId() + ' ' + def.getDescription());
                }
                // The model stores blank or unparsable number input as NaN, so NaN is shown as an
                // empty cell.
                if ((value instanceof Float && ((Float)value).isNaN()) ||
                        (value instanceof Double && ((Double)value).isNaN())) {
                    res.setText("");
                }
                if (def.getType() == AttributeDef.Type.NUMBER) {
                    setHorizontalAlignment(TRAILING);
                } else {
                    setHorizontalAlignment(LEADING);
                }
            }

        } else {
            setHorizontalAlignment(LEADING);
        }

        // Inversion applies only to a selected, unfocused cell whose column is also selected.
        if (!hasFocus && isSelected &&  table.isColumnSelected(column)) {
           foreGroundColor = ColorUtils.invertColor(foreGroundColor);
           backGroundColor = ColorUtils.invertColor(backGroundColor);
        }

        // The background is still null only when the original-value lookup threw; the superclass
        // color is then kept.
        if (backGroundColor != null) {
            res.setBackground(backGroundColor);
        }

        if (foreGroundColor!=null) {
            res.setForeground(foreGroundColor);
        }
        return res;
    }

    /**
     * Focused cells get the compound border built in the constructor; all other cells get the
     * inherited noFocusBorder.
     */
    private Border getCustomBorder(boolean hasFocus) {
        if (hasFocus) {
            return focusCellHighlightBorder;
        }

        return noFocusBorder;
    }
}
