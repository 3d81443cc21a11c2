package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Clasz;

/** Renders appropriately colored and formatted {@link Date} objects in a
 * table cell.
 * Colors and intervals are determined by a {@link TimeThresholds} instance.
 */
public class ImportStatusTableCellRenderer extends DefaultTableCellRenderer
{
    /**
     * The format used to format {@link Date} objects.
     */
    private SimpleDateFormat dateFormat;

    /**
     * The default colored intervals used to visualize {@link Date} objects.
     */
    private TimeThresholds defaultTimeThresholds;

    /**
     * A {@link HashMap} with a {@link String} key (module instance id)
     * and {@link TimeThresholds} value, used to visualize {@link Date} objects.
     */
    private HashMap extraTimeThresholds;

    /**
     * Starts empty so that, until setNeverImported is called, every row fails the length check
     * below and is treated as imported.
     */
    private boolean[] neverImported = Clasz.booleans.emptyArray();


    /**
     * Create an <code>ImportStatusTableCellRenderer</code> instance.
     * @param dateFormat the {@link SimpleDateFormat} to be used to format {@link Date} objects,
     * not null.
     * @param defaultTimeThresholds the {@link TimeThresholds} to be used to search a color for
     * the value of a {@link Date} object, not null, instance.
     * @param extraTimeThresholds a {@link HashMap} with a {@link String} key (module instance id),
     * and a {@link TimeThresholds} value. Default is used is no extra {@link TimeThresholds} was
     * found for a module instance, not null.
     */
    public ImportStatusTableCellRenderer(SimpleDateFormat dateFormat,
                                         TimeThresholds defaultTimeThresholds,
                                         HashMap extraTimeThresholds)
    {
        if (defaultTimeThresholds == null)
        {
            throw new IllegalArgumentException("Argument 'defaultTimeThresholds' is null !");
        }
        if (extraTimeThresholds == null)
        {
            throw new IllegalArgumentException("Argument 'extraTimeThresholds' is null !");
        }
        if (dateFormat == null)
        {
            throw new IllegalArgumentException("Argument 'dateFormat' is null !");
        }
        this.dateFormat = dateFormat;
        this.defaultTimeThresholds = defaultTimeThresholds;
        this.extraTimeThresholds = extraTimeThresholds;

        setHorizontalAlignment(SwingConstants.LEFT);
    }

    /**
     * @param table the {@link JTable} on which to install this renderer.
     * @param value the value of the cell, either a {@link String} or a {@link Date} object, may be null.
     * @param isSelected whether the cell is selected, used when no threshold color applies.
     * @param hasFocus this parameter is only passed on to the super class.
     * @param row the to be rendered row.
     * @param column the to be rendered column.
     * @return this object.
     * @see TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        // The super call runs first for the table's font and foreground. The background and text
        // are then set on every path below, because Swing reuses this one component for every
        // cell.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Anything other than a Date ends up as empty text, because setText below overwrites what
        // the super call set.
        String text = "";
        Color backgroundColor = null;
        // Non-Date cells keep this predefined color. A Date cell replaces it with the last color
        // of its thresholds.
        Color neverImportedColor = PredefinedColor.TABLE_CELL_NEVER_IMPORTED_BACKGROUND.getColor();
        if (value != null && value instanceof Date)
        {
            Date date = (Date) value;
            text = dateFormat.format(date);

            // Age of the date against VirtualTime rather than the system clock. It is negative for
            // a date in the future.
            final long millis = VirtualTime.currentTimeMillis() - date.getTime();

            // Model column 0 is converted to its view index because JTable.getValueAt takes view
            // coordinates, so the id is still found after columns are reordered.
            final String extraKey = table.getValueAt(row, table.convertColumnIndexToView(0)).toString(); // moduleInstanceId
            final TimeThresholds extraTT = (TimeThresholds) extraTimeThresholds.get(extraKey);
            if (extraTT != null)
            {
                backgroundColor = extraTT.getColor(millis);
                neverImportedColor = extraTT.getLastColor();
            }
            else
            {
                backgroundColor = defaultTimeThresholds.getColor(millis);
                neverImportedColor = defaultTimeThresholds.getLastColor();
            }
        }

        // The model must be a SystemMonitorTableModel, or this cast throws. getRowIndex maps the
        // view row to the index used for neverImported.
        final SystemMonitorTableModel model = (SystemMonitorTableModel) table.getModel();
        final int rowIndex = model.getRowIndex(row);
        // Indices beyond the array are treated as imported. A never-imported row overrides the age
        // color.
        if (rowIndex < neverImported.length && neverImported[rowIndex])
        {
            backgroundColor = neverImportedColor;
        }

        // Selection and plain backgrounds apply only when neither a threshold color nor the
        // never-imported color was chosen.
        if (backgroundColor != null)
        {
            setBackground(backgroundColor);
        }
        else
        {
            if (isSelected)
            {
                setBackground(table.getSelectionBackground());
            }
            else
            {
                setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
            }
        }

        setText(text);

        return this;
    }

    /**
     * The array is kept as given and indexed with getRowIndex results. Null is rejected, so the
     * length check above can always run.
     */
    public void setNeverImported(final boolean[] neverImported)
    {
        if (neverImported == null)
            throw new IllegalArgumentException("neverImported == null");
        this.neverImported = neverImported;
    }
}
