/*
 * Renders table cells with a fixed light blue background and black text. When more than one row is
 * selected, every cell of a selected row gets the inverted colours. When the selection spans a
 * single row, a selected cell gets a blue border instead. Row highlighting follows the selection
 * model passed in, not the table's per-cell flag, and getCellWidth gives a width for sizing
 * numeric columns.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.ColorUtils;

public class NumberTableCellRenderer extends DefaultTableCellRenderer {
    private static final Color LIGHT_BLUE = new Color(0, 200, 255);

    private final Border selectionBorder = new LineBorder(Color.BLUE, 1);
    private final DecimalFormat decimalFormat;
    private final ListSelectionModel selectionModel;

    public NumberTableCellRenderer(DecimalFormat decimalFormat, ListSelectionModel selectionModel) {
        this.decimalFormat = decimalFormat;
        this.selectionModel = selectionModel;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // one line selected
        boolean multipleSelection = selectionModel.getMinSelectionIndex() != selectionModel.getMaxSelectionIndex();
        // Min and max are both -1 when nothing is selected, so an empty selection counts as single
        // and no row is inverted.
        if (!multipleSelection && isSelected) {
            setBorder(selectionBorder);
        }

        // These replace the selection colours the default renderer just set, so a lone selected
        // cell is marked only by its border.
        Color background = LIGHT_BLUE;
        Color foreground = Color.BLACK;

        if (multipleSelection && selectionModel.isSelectedIndex(row)) {
            foreground = ColorUtils.invertColor(foreground);
            background = ColorUtils.invertColor(background);
        }

        setForeground(foreground);
        setBackground(background);

        return this;
    }

    /**
     * Reports the width needed for the widest expected number, 9.99999999999E09 in decimalFormat
     * plus the left and right insets; painting uses the cell's own width.
     */
    public int getCellWidth() {
        return getFontMetrics(getFont()).stringWidth(decimalFormat.format(9.99999999999E09)) + getInsets().left + getInsets().right;
    }
}
