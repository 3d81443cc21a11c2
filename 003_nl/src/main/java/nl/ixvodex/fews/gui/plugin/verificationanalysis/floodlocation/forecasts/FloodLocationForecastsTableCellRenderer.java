/*
 * Renders cells of the flood location forecasts table. Each call maps the view row and column to
 * model indices, asks the table's model for that row's forecasts and the column type, shows the
 * column's icon (centred when there is one), and turns Date values into text through the given
 * date format. The last displayed column is drawn as a combo box holding the value, and every
 * other cell uses the inherited label. The model is read once in the constructor, so the table
 * must already hold a FloodLocationForecastsTableModel by then.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.forecasts;

import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Date;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZeroProvider;

/**
 * Cell renderer for the verification analysis flood prediction table.
 */
public class FloodLocationForecastsTableCellRenderer
        extends DefaultTableCellRenderer {
    private final Font defaultFont;
    private final Font strikeThroughFont;
    private final FloodLocationForecastsTableModel floodLocationTableModel;
    private final FastDateFormat dateFormat;
    private TimeZeroProvider timeZeroProvider = null;
    private final FloodLocationForecastsTableRowFilter floodLocationTableRowFilter;

    public FloodLocationForecastsTableCellRenderer(JTable table,
            FloodLocationForecastsTableRowFilter floodLocationTableRowFilter,
            FastDateFormat dateFormat, TimeZeroProvider timeZeroProvider) {
        Arguments.require.notNull(table);
        Arguments.require.notNull(floodLocationTableRowFilter);
        Arguments.require.notNull(timeZeroProvider);
        this.timeZeroProvider = timeZeroProvider;
        this.floodLocationTableRowFilter = floodLocationTableRowFilter;
        this.dateFormat = dateFormat;
        // The cast throws ClassCastException for any other model type, and a model set on the
        // table later is not picked up.
        floodLocationTableModel = (FloodLocationForecastsTableModel) table.getModel();
        // The plain font is taken from the label at construction, and a second font with
        // strikethrough is built from its attributes.
        defaultFont = getFont();
        Map attributes = defaultFont.getAttributes();
        attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        strikeThroughFont = new Font(attributes);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus, int row,
                                                   int column) {
        // Sorting or filtering can reorder the view, so the row is converted to a model index
        // before the model is queried.
        int viewRow = table.convertRowIndexToModel(row);
        FloodLocationForecasts locationForecasts = floodLocationTableModel.getFloodLocationForecasts(viewRow);
        // When the model has no forecasts for the row, no component is returned.
        if (locationForecasts == null) {
            return null;
        }
        int modelColumn = table.convertColumnIndexToModel(column);
        FloodLocationForecastsTableColumnType tableColumnType
                = floodLocationTableModel.getTableColumnType(modelColumn);
        // Icon columns are centred and text columns left aligned; the alignment is reset on every
        // call because the same label is reused across cells.
        ImageIcon imageIcon = tableColumnType.getIcon();
        setIcon(imageIcon);
        if (imageIcon != null) {
            setHorizontalAlignment(JLabel.CENTER);
        } else {
            setHorizontalAlignment(JLabel.LEFT);
        }

        FloodLocationForecastsTableColumnType columnType
                = floodLocationTableModel.getTableColumnType(modelColumn);
        // The text replaces the Date, so the label or combo box shows the formatted string; for
        // example, a date equal to DateUtils.YEAR3000 is shown as "--".
        if (value instanceof Date) {
            Date date = (Date) value;
            value = formatStartTime(date.getTime());
        }

        // This compares the view column index, so the combo box goes on whichever column is
        // displayed last, even after the columns are reordered.
        if (column == table.getColumnCount() - 1) {
            // A new combo box holding only this value is built for each painted cell.
            JComboBox comboBox = new JComboBox();
            comboBox.addItem(value);
            comboBox.setEnabled(true);
            return comboBox;
         }
        // The superclass sets the text and the selection and focus colours on this renderer's own
        // label.
        JLabel textField = (JLabel) super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);
        textField.setEnabled(true);
        return textField;
    }

    /*
    * Formats time. Replaces extremes with '--'.
    */
    private String formatStartTime(long time) {
        // Any of the three year sentinels gives "--"; every other time goes on to formatTime,
        // which also maps Long.MIN_VALUE and Long.MAX_VALUE to "--".
        return time != DateUtils.YEAR1000 && time != DateUtils.YEAR1800 && time != DateUtils.YEAR3000 ?
                formatTime(time) : "--";
    }

    /**
    * Formats time. Replaces extremes with '--'.
    */
    private String formatTime(long time) {
        return time == Long.MIN_VALUE || time == Long.MAX_VALUE ? "--" : dateFormat.format(time);
    }

    /**
     * The row is passed straight to the model, so it must already be a model index.
     */
    private String getToolTipText(int row) {
        FloodLocationForecasts floodLocationForecasts =
                floodLocationTableModel.getFloodLocationForecasts(row);
        return floodLocationForecasts.toString();
    }

    /**
     * true selects the plain font and false the strikethrough font.
     */
    private Font getFont(boolean isDefault) {
        if (isDefault) {
            return defaultFont;
        } else {
            return strikeThroughFont;
        }
    }
}
