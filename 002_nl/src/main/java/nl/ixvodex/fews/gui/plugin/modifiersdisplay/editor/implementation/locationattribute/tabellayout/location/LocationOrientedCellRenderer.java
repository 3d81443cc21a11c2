/*
 * Draws the cells of the attribute-per-row table. Column 0 and cells that cannot be edited get the
 * given background color, and editable cells are colored by comparing them with a neighbouring
 * column. The cell is drawn as a check box for BOOLEAN attributes, as a one-item combo box for
 * attributes with fixed options, and otherwise as a label with formatted numbers, a custom focus
 * border, an id and description tooltip, and alignment set by type. Row and column indexes are
 * converted to model indexes before the model is queried.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location;

import com.sun.java.swing.plaf.windows.WindowsBorders;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.CompoundBorder;

public class LocationOrientedCellRenderer extends DefaultTableCellRenderer {
    private final Color color;
    private Border focusCellHighlightBorder = null;
    private final SingleModifiableLocationAttributeConfig[] attributeConfigs;
    private final boolean showOriginalValues;

    public LocationOrientedCellRenderer(Color color, SingleModifiableLocationAttributeConfig[] attributeConfigs, boolean showOriginalValues) {
        this.color = color;
        this.attributeConfigs = attributeConfigs;
        this.showOriginalValues = showOriginalValues;
        // The focus border combines a solid line with a dashed line, both colored from predefined
        // table colors.
        LineBorder lb = new LineBorder(PredefinedColor.TABLE_CELL_LINE_BORDER.getColor(), 1);
        WindowsBorders.DashedBorder ab = new WindowsBorders.DashedBorder(PredefinedColor.TABLE_CELL_DASHED_BORDER.getColor(), 1);
        Border[] sb = new Border[]{lb, ab};
        focusCellHighlightBorder = new CompoundBorder(sb);
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        int rowIndex = table.convertRowIndexToModel(row);
        LocationOrientedTableModel model = (LocationOrientedTableModel) table.getModel();
        int columnIndex = table.convertColumnIndexToModel(column);
        boolean cellEditable = model.isCellEditable(rowIndex, columnIndex);
        Color bgnd = null;
        Color frgnd = null;
        if (column == 0) {
            bgnd = color;
            frgnd = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
        } else if (cellEditable && value != null) {
            // (column + 2) % 2 equals column % 2. For example, view column 2 gives 0 and is drawn
            // as an original-value column when showOriginalValues is set, while column 3 gives 1
            // and is compared with model column 4.
            int pair = (column + 2) % 2;
            if (pair == 0 && showOriginalValues) {
                frgnd = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
                // The background is set on the renderer itself and bgnd stays null, so this color
                // only reaches the component when the label branch returns this renderer.
                setBackground(color);
            } else {
                boolean equals = false;
                try {
                    bgnd = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
                    // A cell whose value differs from the cell to its right gets the changed
                    // foreground color. If that lookup throws, as it can past the last column, the
                    // normal background is kept and the foreground stays null.
                    Object valueAt = table.getModel().getValueAt(rowIndex, columnIndex + 1);
                    equals = valueAt != null && valueAt.equals(value);
                    if (equals) {
                        frgnd = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
                    } else {
                        frgnd = PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            bgnd = color;
            frgnd = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
        }
        // The config is looked up by the model row, because each row is one attribute.
        SingleModifiableLocationAttributeConfig config = attributeConfigs[rowIndex];
        AttributeDef attributeDef = config.getAttributeDef();
        if (attributeDef.getType() == AttributeDef.Type.BOOLEAN && column != 0) {
            JCheckBox comp = new JCheckBox();
            if (bgnd != null) {
                comp.setBackground(bgnd);
            }
            if (frgnd != null) {
                comp.setForeground(frgnd);
            }
            if (value instanceof Boolean && (boolean) value) {
                comp.setSelected(true);
            }
            comp.setHorizontalAlignment(SwingConstants.CENTER);
            return comp;
        } else if (config.getSelectionOptions() != null && column != 0) {
            JComboBox comp = new JComboBox();
            // Only the current value is added, so the closed combo box shows it without building
            // the full option list.
            comp.addItem(value);
            return comp;
        } else {

            // The superclass returns this renderer as the label, so the later alignment calls on
            // this affect the returned label.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof Float && Float.isNaN((Float) value) || value instanceof Double && Double.isNaN((Double) value)) {
                label.setText("");
            } else if (value instanceof Float) {
                String text = TextUtils.format((float) value, TextUtils.getDecimalSeparator(), 0, 10, new char[20]);
                label.setText(text);
            } else if (value instanceof Double) {
                String text = TextUtils.format((double) value, TextUtils.getDecimalSeparator(), 0, 10, new char[20]);
                label.setText(text);
            }
            label.setBorder(getCustomBorder(hasFocus));
            // In a selected column without focus, both colors are inverted to mark the selection.
            // A color that is still null is passed to invertColor as it is.
            if (!hasFocus && isSelected && table.isColumnSelected(column)) {
                frgnd = ColorUtils.invertColor(frgnd);
                bgnd = ColorUtils.invertColor(bgnd);
            }
            if (bgnd != null) {
                label.setBackground(bgnd);
            }
            if (frgnd != null) {
                label.setForeground(frgnd);
            }
            // The id goes in front of the description unless the description already contains it,
            // so it never shows twice.
            if (attributeDef.getDescription().contains(attributeDef.getId())) {
                label.setToolTipText(attributeDef.getDescription());
            } else {
                label.setToolTipText(attributeDef.getId() + ' ' + attributeDef.getDescription());
            }
            if (attributeDef.getType() == AttributeDef.Type.NUMBER && column != 0) {
                setHorizontalAlignment(JLabel.TRAILING);
            } else {
                setHorizontalAlignment(JLabel.LEADING);
            }
            return label;
        }
    }

    private Border getCustomBorder(boolean focus) {
        return (focus) ? focusCellHighlightBorder : noFocusBorder;
    }
}
