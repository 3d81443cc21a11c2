/*
 * Renders each cell of a crossing-counts table with one reused, opaque, centred JLabel, whose
 * border depends on selection and on the BorderType fixed at construction. Each non-null cell
 * value is expected to be a ThresholdOverviewTabRowData, and table column c reads index c - 1 of
 * its colour, text and tooltip arrays. Column 0, columns past the colour array and null values
 * fall back to the plain table-cell background with no text. Because one label is shared by all
 * cells, every branch sets background, text and tooltip again so nothing carries over from the
 * cell painted before.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class CrossingCountsTableCellRenderer implements TableCellRenderer
{
    /**
     * Used for both the line border and the extra matte edge, so a side with an extra edge is
     * drawn 2 pixels wide (1 matte + 1 line) while the other sides stay at 1.
     */
    public static final int EXTRA_BORDER_THICKNESS = 1;                     // in pixels

    /**
     * Chosen once per renderer instance; the header renderer takes the same values to build
     * matching header borders.
     */
    public enum BorderType
    {
        STANDARD_BORDER,                 // only standard border is shown
        EXTRA_THICK_LEFT_BORDER,         // shows both standard and extra thick left border
        EXTRA_THICK_RIGHT_BORDER         // shows both standard and extra thick right border
    }


    private final JLabel label = new JLabel();
    /**
     * Both borders are built once in the constructor, so painting only swaps references and
     * allocates nothing.
     */
    private final Border selectionBorder;
    private final Border normalBorder;


    public CrossingCountsTableCellRenderer(BorderType borderType)
    {
        if (borderType == null) throw new IllegalArgumentException("borderType is null.");

        // The plain line borders are built first; the switch either uses them as they are or wraps
        // each inside an outer one-sided matte border.
        LineBorder selectionLineBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), EXTRA_BORDER_THICKNESS);
        LineBorder normalLineBorder = new LineBorder(PredefinedColor.BORDER.getColor(), EXTRA_BORDER_THICKNESS);

        switch (borderType)
        {
            case EXTRA_THICK_LEFT_BORDER:
                // The outer matte adds EXTRA_BORDER_THICKNESS on the left only and the inner line
                // border goes round the whole cell, so the left edge ends up 2 pixels and the
                // other edges 1.
                selectionBorder = BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, EXTRA_BORDER_THICKNESS, 0, 0, PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor()),
                        selectionLineBorder);
                normalBorder = BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, EXTRA_BORDER_THICKNESS, 0, 0, PredefinedColor.BORDER.getColor()),
                        normalLineBorder);
                break;

            case EXTRA_THICK_RIGHT_BORDER:
                // Same construction as the left case, with the matte thickness on the right side
                // instead.
                selectionBorder = BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 0, 0, EXTRA_BORDER_THICKNESS, PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor()),
                        selectionLineBorder);
                normalBorder = BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 0, 0, EXTRA_BORDER_THICKNESS, PredefinedColor.BORDER.getColor()),
                        normalLineBorder);
                break;

            // STANDARD_BORDER lands here and uses the plain 1-pixel line borders.
            default:
                selectionBorder = selectionLineBorder;
                normalBorder = normalLineBorder;
                break;
        }

        // A JLabel is transparent by default, so without this setBackground would not be painted.
        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (isSelected)
        {
            label.setBorder(selectionBorder);
        }
        else
        {
            label.setBorder(normalBorder);
        }

        if (value != null)
        {
            // The cast throws ClassCastException if the model puts any other non-null type into a
            // column using this renderer.
            final ThresholdOverviewTabRowData data = (ThresholdOverviewTabRowData) value;
            final Color[] colors = data.getColors();
            final String[] text = data.getText();
            final String[] toolTipTexts = data.getToolTipTexts();

            // Column 0 gives index -1 and is excluded, so the arrays cover columns 1..n; e.g. with
            // 3 colours, columns 1 to 3 use indices 0 to 2 and column 4 falls to the else branch.
            // The text and tooltip arrays are indexed with the same value, so they need at least
            // as many entries as the colour array.
            if (column - 1 < colors.length && column - 1 > -1)
            {
                label.setBackground(colors[column - 1]);

                if (data.isDisplayText())
                {
                    label.setText(text[column - 1]);
                    // A null tooltip array clears the tooltip rather than leaving the one from the
                    // previous cell.
                    if (toolTipTexts != null)
                    {
                        label.setToolTipText(toolTipTexts[column - 1]);
                    }
                    else
                    {
                        label.setToolTipText(null);
                    }
                }
                else
                {
                    // Colour is still shown when text display is off; only text and tooltip are
                    // blanked.
                    label.setText("");
                    label.setToolTipText(null);
                }
            }
            else
            {
                label.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
                label.setText("");
                label.setToolTipText(null);
            }
        }
        else
        {
            label.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
            label.setText("");
            label.setToolTipText(null);
        }

        return label;
    }
}
