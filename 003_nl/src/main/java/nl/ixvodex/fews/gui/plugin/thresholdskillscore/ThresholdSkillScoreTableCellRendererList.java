/*
 * Renders every cell of the events list table with one shared, centred, opaque label whose text,
 * border and tooltip are rewritten on each call. Floats are shown with three fraction digits, or
 * blank for NaN. Dates go through the given SimpleDateFormat, null shows as blank and anything
 * else goes through String.valueOf. Every cell of a row carries the tooltip of that row's
 * ThresholdSkillScoreEvent, fetched from the table's ThresholdSkillScoreListTableModel.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

/**
 * Renderer for a table cell in the events list.
 *
 */
public class ThresholdSkillScoreTableCellRendererList implements TableCellRenderer
{
    /**
     * The same label is returned for every cell, and Swing paints it before asking for the next
     * one. Any property that varies between cells therefore has to be set on every call.
     */
    private JLabel label = new JLabel();
    private SimpleDateFormat dateFormat;
    private NumberFormat numberFormat;

    private Border selectionBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), 1);

    public ThresholdSkillScoreTableCellRendererList(SimpleDateFormat in_dateFormat, NumberFormat in_numberFormat)
    {
        label.setOpaque(true);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBackground(PredefinedColor.LABEL_BACKGROUND.getColor());
        label.setBorder(BorderFactory.createEmptyBorder());
        this.dateFormat = in_dateFormat;
        this.numberFormat = in_numberFormat;
    }

    public Component getTableCellRendererComponent(JTable in_table, Object value, boolean isSelected, boolean in_hasFocus, int in_row, int in_column)
    {
        // Selection is shown only by the border. The background stays the colour set in the
        // constructor.
        if (isSelected)
            label.setBorder(selectionBorder);
        else
            label.setBorder(null);

        // The cast means this renderer only works on tables whose model is a
        // ThresholdSkillScoreListTableModel. The row index is passed to it as given.
        ThresholdSkillScoreListTableModel model = (ThresholdSkillScoreListTableModel) in_table.getModel();
        ThresholdSkillScoreEvent tableRowData = (ThresholdSkillScoreEvent) model.getObjectAtRow(in_row);

        if (value != null)
        {
            if (value instanceof Float)
            {
                float floatValue = (Float) value;
                if (Float.isNaN(floatValue))
                    label.setText("");
                else
                {
                    int numberDigits = 3;
                    // The digits are set on the NumberFormat passed in, so the caller's format
                    // keeps three fraction digits afterwards. For example, 2.5 becomes 2.500 in a
                    // locale with a dot separator.
                    numberFormat.setMinimumFractionDigits(numberDigits);
                    numberFormat.setMaximumFractionDigits(numberDigits);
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
            label.setText("");

        // Set for null values as well, so every cell of a row shows the row's tooltip.
        label.setToolTipText(tableRowData.getToolTipText());
        return label;
    }
}
