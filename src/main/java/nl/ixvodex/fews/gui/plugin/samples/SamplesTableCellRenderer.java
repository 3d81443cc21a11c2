/*
 * Paints cells of the samples table. Selected cells keep the default look. Any other cell gets the
 * filtered colour if its column has an active filter in the filter dialog. Otherwise it is
 * highlighted if it lies in the lead selection row, and failing both it takes the table's own
 * background.
 */
package nl.ixvodex.fews.gui.plugin.samples;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

public class SamplesTableCellRenderer extends DefaultTableCellRenderer {

    private final TableFilterTreeDialog filterTreeDialog;

    public SamplesTableCellRenderer(final TableFilterTreeDialog filterTreeDialog) {
        this.filterTreeDialog = filterTreeDialog;
    }


    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column) {

        // The default renderer reuses one component for every cell. The background must therefore
        // be set on each call, or colours from one cell would carry over to the next.
        final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (isSelected) return c;

        c.setBackground(getBackgroundColor(table, row, column));

        return c;
    }

    private Color getBackgroundColor(final JTable table, final int row, final int column) {
        // Filters are kept per model column, so a view index must be converted to the model index
        // once columns have been reordered.
        final int modelIndex = table.convertColumnIndexToModel(column);

        if (filterTreeDialog.isColumnFiltered(modelIndex)) {
            return PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();
        }

        if (row == table.getSelectionModel().getLeadSelectionIndex())
            return PredefinedColor.TIME_SERIES_SELECTED_BACKGROUND.getColor();

        return table.getBackground();
    }

}
