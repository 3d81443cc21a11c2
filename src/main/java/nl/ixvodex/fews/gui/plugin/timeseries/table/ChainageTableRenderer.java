/*
 * Paints chainage cells as black text on light blue. If the supplied selection model holds one
 * index, a selected cell gets a one-pixel blue border. If its selection spans several indices, its
 * selected rows get both colours inverted. getWidth returns a fixed width for the column.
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

public class ChainageTableRenderer extends DefaultTableCellRenderer
{
    private static final Color LIGHT_BLUE = new Color ( 0, 200, 0xFF );

    private final Border selectionBorder = new LineBorder ( Color.BLUE, 1 );
    private final DecimalFormat decimalFormat;
    private final ListSelectionModel selectionModel;

    public ChainageTableRenderer(final DecimalFormat decimalFormat, final ListSelectionModel selectionModel )
    {
        this.decimalFormat = decimalFormat;
        this.selectionModel = selectionModel;
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
    {
        // The superclass sets the cell text from value; the colours it sets are replaced below.
        super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);

        // An empty selection gives -1 for both bounds and counts as single; a selection from 3 to
        // 5 gives 3 != 5 and counts as multiple.
        final boolean multipleSelection = selectionModel.getMinSelectionIndex() != selectionModel.getMaxSelectionIndex();
        if ( !multipleSelection && isSelected )
        {
            setBorder ( selectionBorder );
        }

        Color background = LIGHT_BLUE;
        Color foreground = Color.BLACK;

        // This checks the supplied selection model for this row, not the table's isSelected flag.
        if (multipleSelection && selectionModel.isSelectedIndex(row))
        {
            foreground = ColorUtils.invertColor(foreground);
            background = ColorUtils.invertColor(background);
        }
        setForeground(foreground);
        setBackground(background);

        return this;
    }

    public int getWidth()
    {
        // The width fits the formatted 9999999999.99 plus the left and right insets, whatever the
        // actual cell values are.
        return getFontMetrics ( getFont() ).stringWidth ( decimalFormat.format ( 9999999999.99 ) ) + getInsets().left + getInsets().right;
    }
}
