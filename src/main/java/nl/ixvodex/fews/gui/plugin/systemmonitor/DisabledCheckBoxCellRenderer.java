package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renderes a JCheckBox in a JTable cell - disabled so it can't be clicked
 */
public class DisabledCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
{

    /**
     * UIManager keys, so the colours follow the current look and feel.
     */
    private static final String DEFAULT_BACKGROUND_COLOR = "Table.background";
    private static final String SELECTED_BACKGROUND_COLOR = "Table.selectionBackground";

    /**
     * Creates a new DisabledCheckBoxCellRenderer object.
     */
    public DisabledCheckBoxCellRenderer()
    {
        super();
    }

    /**
     * Renders the contents of this object into the JTable cell
     *
     * @param table      The JTable
     * @param value      The current value which should be placed into the check box cell
     * @param isSelected True if this row is selected in the JTable
     * @param hasFocus   True if the cell has focus
     * @param row        The row of the JTable
     * @param column     The column of the JTable
     * @return The JCheckBox for use in the JTable cell
     */
    @Override
    public final Component getTableCellRendererComponent(final JTable table,
                                                         final Object value,
                                                         final boolean isSelected,
                                                         final boolean hasFocus,
                                                         final int row,
                                                         final int column)
    {
        // set the value (should be a String representing a boolean (true or false)
        this.setSelected(Boolean.parseBoolean(value.toString()));
        // disable our reference
        this.setEnabled(false);
        // One instance renders every cell of the column, so each property is set on every call;
        // anything left unset would carry over from the previously rendered cell.
        this.setHorizontalAlignment(SwingConstants.CENTER);
        // set the background
        if (isSelected)
        {
            // The background follows row selection so a selected row stays highlighted across this
            // disabled box.
            this.setBackground(UIManager.getColor(SELECTED_BACKGROUND_COLOR));
        }
        else
        {
            this.setBackground(UIManager.getColor(DEFAULT_BACKGROUND_COLOR));
        }
        // return our renderer
        return this;
    }
}
