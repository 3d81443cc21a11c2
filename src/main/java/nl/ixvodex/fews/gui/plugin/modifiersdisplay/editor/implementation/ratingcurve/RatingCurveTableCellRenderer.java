/*
 * Colours rating curve cells from the model's per-row flag and validity. For a
 * TableCellFlagProvider model, the background shows doubtful or unreliable flags, else editable or
 * read-only. The foreground shows invalid values in the error colour, else corrected or completed
 * flags. Other models get the default foreground with the read-only background; cells are
 * right-aligned.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableCellFlagProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class RatingCurveTableCellRenderer extends DefaultTableCellRenderer {
    /**
     * Chooses the background only for rows whose flag is neither doubtful nor unreliable.
     */
    private final boolean tableEditable;

    RatingCurveTableCellRenderer(final boolean tableEditable) {
        this.tableEditable = tableEditable;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean selected,
                                                   final boolean focused,
                                                   final int row,
                                                   final int col) {
        Color foreground = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
        Color background = PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();
        if (table.getModel() instanceof TableCellFlagProvider) {
            TableCellFlagProvider flagProvider = (TableCellFlagProvider) table.getModel();
            byte flag = flagProvider.getFlagAt(row, col);
            background = getBackgroundColor(flag, tableEditable);
            foreground = flagProvider.isValidAt(row, col) ?
                    getForegroundColor(flag) :
                    PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor();
        }
        // Set before the super call because DefaultTableCellRenderer uses these as its unselected
        // colours; selected cells still take the table's selection colours.
        setForeground(foreground);
        setBackground(background);
        return super.getTableCellRendererComponent(table, value, selected, focused, row, col);
    }

    /**
     * Corrected takes precedence over completed when both checks hold.
     */
    private static Color getForegroundColor(byte flag) {
        if (TimeSeriesArray.isCorrected(flag)) {
            return PredefinedColor.VALUE_AUTOMATICALLY_CORRECTED_FOREGROUND.getColor();
        }
        if (TimeSeriesArray.isCompleted(flag)) {
            return PredefinedColor.VALUE_AUTOMATICALLY_COMPLETED_FOREGROUND.getColor();
        }
        return PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
    }

    /**
     * Doubtful is checked before unreliable, so a flag matching both shows the doubtful
     * background.
     */
    private static Color getBackgroundColor(byte flag, boolean editable) {
        if (TimeSeriesArray.isDoubtful(flag)) {
            return PredefinedColor.VALUE_DOUBTFUL_BACKGROUND.getColor();
        }
        if (TimeSeriesArray.isUnreliable(flag)) {
            return PredefinedColor.VALUE_UNRELIABLE_BACKGROUND.getColor();
        }
        return editable ?
                PredefinedColor.TABLE_CELL_EDITABLE_BACKGROUND.getColor() :
                PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();
    }
}
