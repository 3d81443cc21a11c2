package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ColorUtils;

/**
 * Cell renderer for numeric cells in the value table.
 */
public class NumberTableCellRenderer extends DefaultTableCellRenderer {
    private final Border selectionBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), 1);
    private String cellWidthFormattingString;

    private final ListSelectionModel selectionModel;

    private boolean includeInsets;

    /**
     * Constructs a new number table cell renderer.
     *
     * @param cellWidthFormattingString the string whose rendered width is used as the width of the cell
     * @param selectionModel            the selection model to use
     * @param includeInsets             whether the insets are taken into account for the width
     */
    public NumberTableCellRenderer(String cellWidthFormattingString, ListSelectionModel selectionModel, boolean includeInsets) {
        this.cellWidthFormattingString = cellWidthFormattingString;
        this.selectionModel = selectionModel;
        this.includeInsets = includeInsets;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // A single selected row has equal min and max indices, and an empty selection has -1 for
        // both. So only a selection spanning more than one index counts as multiple.
        boolean multipleSelected = selectionModel.getMinSelectionIndex() != selectionModel.getMaxSelectionIndex();
        // Only a single selected cell gets the border. A multiple selection is shown by inverting
        // colors instead.
        if (!multipleSelected && isSelected)
            setBorder(selectionBorder);

        // get the default background color
        Color background = PredefinedColor.TABLE_CELL_DATE_BEFORE_TZERO_BACKGROUND.getColor();
        Color foreground = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();

        // invert the colors of the selected rows when multiple rows are selected
        if (multipleSelected && selectionModel.isSelectedIndex(row)) {
            foreground = ColorUtils.invertColor(foreground);
            background = ColorUtils.invertColor(background);
        }

        setForeground(foreground);
        setBackground(background);

        return this;
    }

    /**
     * Returns the column width that the formatting string needs; painting uses the cell's own width.
     */
    public int getCellWidth() {
        // With insets, the left and right inset pixels are added to the measured text width. For example,
        // "0000.00" with left 1 and right 1 measures the width of "0000.00" plus 2 pixels.
        int width = getFontMetrics(getFont()).stringWidth(cellWidthFormattingString);
        return includeInsets ? width + getInsets().left + getInsets().right :
                width;
    }
}
