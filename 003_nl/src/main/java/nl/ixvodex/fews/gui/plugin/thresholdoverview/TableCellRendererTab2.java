/*
 * Renders the cells of the tab-2 table as plain colour swatches. A Color value becomes the
 * background, and any other value, null included, uses the colour given at construction. The text
 * is always blank, and the border follows selection as in the other tab renderers.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class TableCellRendererTab2 implements TableCellRenderer
{
    private JLabel label = new JLabel();

    private Border selectionBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), 1);
    private Border normalBorder = LineBorder.createGrayLineBorder();
    private Color colorNoCrossing;

    public TableCellRendererTab2(Color colorNoCrossing)
    {
        // The fallback colour is required because every non-Color value is painted with it.
        if (colorNoCrossing == null) throw new IllegalArgumentException(
                "Argument 'colorNoCrossing' is null !");

        this.colorNoCrossing = colorNoCrossing;

        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        if (isSelected)
        {
            label.setBorder(selectionBorder);
        }
        else
        {
            label.setBorder(normalBorder);
        }

        // instanceof is already false for null, so the null test does not change which branch
        // runs.
        if (value != null &&
            value instanceof Color)
        {
            Color color = (Color) value;

            label.setBackground(color);
        }
        else
        {
            label.setBackground(colorNoCrossing);
        }

        // Cleared on every call because the shared label must never show text in this table.
        label.setText("");

        return label;
    }
}
