/*
 * Paints the header cells of the crossing-counts tab with one reused opaque label. The border
 * mirrors the cell renderer's BorderType layout, but in grid-line colour with fixed 1-pixel
 * widths. The background comes from the tab's per-column header data, looked up on every paint by
 * the column index Swing passes in, and the text is the header value's string form. A null value
 * or missing header data falls back to the disabled-cell background.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class CrossingCountsTableHeaderRenderer implements TableCellRenderer
{
    private final JLabel label = new JLabel();
    private final Border normalBorder;
    /**
     * Queried on every paint, so header colours follow whatever the tab returns at repaint time.
     */
    private final ThresholdOverviewCrossingCountsTab crossingCountsTab;


    public CrossingCountsTableHeaderRenderer(CrossingCountsTableCellRenderer.BorderType borderType,
                                             ThresholdOverviewCrossingCountsTab crossingCountsTab)
    {
        if (borderType == null) throw new IllegalArgumentException("borderType is null.");
        if (crossingCountsTab == null) throw new IllegalArgumentException("crossingCountsTab is null.");

        this.crossingCountsTab = crossingCountsTab;

        // Widths here are literal 1s, not EXTRA_BORDER_THICKNESS, so changing that constant does
        // not change the header borders.
        LineBorder lineBorder = new LineBorder(PredefinedColor.GRID_LINES.getColor(), 1);

        switch (borderType)
        {
            case EXTRA_THICK_LEFT_BORDER:
                normalBorder = BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 1, 0, 0, PredefinedColor.GRID_LINES.getColor()),
                        lineBorder);
                break;

            case EXTRA_THICK_RIGHT_BORDER:
                normalBorder = BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 0, 0, 1, PredefinedColor.GRID_LINES.getColor()),
                        lineBorder);
                break;

            default:
                normalBorder = lineBorder;
                break;
        }


        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The same border is used whatever the selection and focus flags are.
        label.setBorder(normalBorder);

        if (value != null)
        {
            final ThresholdTableColumnHeaderData columnHeaderData = crossingCountsTab.getColumnHeaderData(column);

            // Missing header data only changes the background; the header text is still shown
            // below.
            if (columnHeaderData != null)
            {
                label.setBackground(columnHeaderData.getColumnHeaderBackgroundColor());
            }
            else
            {
                label.setBackground(PredefinedColor.TABLE_CELL_DISABLED_BACKGROUND.getColor());
            }

            // String.valueOf gives the text form of any header value object.
            label.setText(String.valueOf(value));
        }
        else
        {
            label.setBackground(PredefinedColor.TABLE_CELL_DISABLED_BACKGROUND.getColor());
            label.setText("");
        }

        return label;
    }
}
