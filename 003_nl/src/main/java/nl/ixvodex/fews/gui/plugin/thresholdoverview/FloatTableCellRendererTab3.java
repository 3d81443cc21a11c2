/*
 * Renders the cells of the tab-3 table, taking background colour, numeric transformation and
 * decimal precision from the row object that the table model returns for the row. Float values are
 * optionally rescaled as value / divider * multiplier + incrementer and then formatted with
 * exactly the row's precision. NaN and null show blank, Date values use the supplied date format,
 * and any other value shows its string form. The supplied NumberFormat is modified on every Float
 * cell, so each call sets the precision again before formatting.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class FloatTableCellRendererTab3 implements TableCellRenderer
{
    private JLabel label = new JLabel();
    /**
     * Both formats are kept as the caller passed them; the fraction-digit settings written below
     * change that same NumberFormat instance.
     */
    private SimpleDateFormat dateFormat;
    private NumberFormat numberFormat;

    private Border selectionBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), 1);

    public FloatTableCellRendererTab3(SimpleDateFormat dateFormat, NumberFormat numberFormat)
    {
        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);

        this.dateFormat = dateFormat;
        this.numberFormat = numberFormat;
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
            // Unselected cells get no border at all, unlike the tab 1 and tab 2 renderers.
            label.setBorder(null);
        }

        // Requires the table's model to be a TableModelTab3; the row index Swing passes in is
        // given to the model as it is.
        TableRowTab3 tableRowData = ((TableModelTab3)table.getModel()).getTableRowData(row);
        Color color = tableRowData.getColor();
        label.setBackground(color);

        if (value != null)
        {
            if (value instanceof Float)
            {
                float floatValue = (Float)value;
                if (Float.isNaN(floatValue))
                {
                    label.setText("");
                }
                else
                {
                    if(tableRowData.isTransformationDefined())
                    {
                        // Division comes first, e.g. value 250, divider 100, multiplier 2,
                        // incrementer 1 gives 250 / 100 * 2 + 1 = 6.0. Under float rules a divider
                        // of 0 yields an infinite or NaN result.
                        floatValue = (floatValue / tableRowData.getDivider()) * tableRowData.getMultiplier() + tableRowData.getIncrementer();
                    }

                    int precision = tableRowData.getPrecision();

                    // Setting minimum and maximum to the same value fixes the decimals, e.g.
                    // precision 2 shows 6.0 as 6.00 and precision 0 shows it as 6.
                    numberFormat.setMinimumFractionDigits(precision);
                    numberFormat.setMaximumFractionDigits(precision);

                    label.setText(numberFormat.format(floatValue));
                }
            }
            else if (value instanceof Date)
            {
                label.setText(dateFormat.format(value));
            }
            else
            {
                label.setText(String.valueOf(value));
            }
        }
        else
        {
            label.setText("");
        }

        return label;
    }
}
