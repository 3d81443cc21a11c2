/*
 * Renders the data cells of the tab-1 table: column c takes its background and, when text display
 * is on, its text from index c - 1 of the row's arrays. Selected cells get a line border in the
 * selection colour and other cells a grey line border. A null value gives the label background
 * colour and no text.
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

public class TableCellRendererTab1 implements TableCellRenderer
{
    private JLabel label = new JLabel();

    private Border selectionBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), 1);
    private Border normalBorder = LineBorder.createGrayLineBorder();

    public TableCellRendererTab1()
    {
        // Opaque is needed for the background colour to be painted.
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

        if (value != null)
        {
            // The cast requires non-null values in these columns to be
            // ThresholdOverviewTabRowData.
            ThresholdOverviewTabRowData data = (ThresholdOverviewTabRowData) value;
            Color[] colors = data.getColors();
            String[] text = data.getText();

            // e.g. with 4 colours, columns 1 to 4 map to indices 0 to 3; when text display is on,
            // the text array needs at least as many entries as the colour array.
            if (column - 1 < colors.length && column - 1 > -1)
            {
                label.setBackground(colors[column - 1]);

                if (data.isDisplayText())
                {
                    label.setText(text[column - 1]);
                }
                else
                {
                    label.setText("");
                }
            }
        }
        else
        {
            label.setBackground(PredefinedColor.LABEL_BACKGROUND.getColor());
            label.setText("");
        }

        return label;
    }
}
