/*
 * Draws cells of the flood location table as labels, reading each row's data from the
 * FloodLocationTableModel that must be the table's own model. Each call maps the view row and
 * column to model indexes and sets the column's icon and alignment. Date values are turned into
 * text through the date format, and DefaultTableCellRenderer then applies text, colours and focus.
 * A strike-through copy of the label font is built once in the constructor.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.locations;

import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Date;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.FloodLocationData;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZeroProvider;

public class FloodLocationTableCellRenderer extends DefaultTableCellRenderer
{

    private final Font defaultFont;
    private final Font strikeThroughFont;
    private final FloodLocationTableModel floodLocationTableModel;
    private final FastDateFormat dateFormat;
    private TimeZeroProvider timeZeroProvider = null;
    private final FloodLocationTableRowFilter floodLocationTableRowFilter;

    public FloodLocationTableCellRenderer(JTable table,
                                          FloodLocationTableRowFilter floodLocationTableRowFilter,
                                          FastDateFormat dateFormat,
                                          TimeZeroProvider timeZeroProvider)
    {
        Arguments.require.notNull(table);
        Arguments.require.notNull(floodLocationTableRowFilter);
        Arguments.require.notNull(timeZeroProvider);

        this.timeZeroProvider = timeZeroProvider;
        this.floodLocationTableRowFilter = floodLocationTableRowFilter;
        this.dateFormat = dateFormat;
        // The cast needs the table's model to be a FloodLocationTableModel; any other model throws
        // ClassCastException at construction.
        this.floodLocationTableModel = (FloodLocationTableModel) table.getModel();
        this.defaultFont = getFont();

        // The strike-through font has the default label font's attributes with STRIKETHROUGH_ON
        // added.
        Map map = defaultFont.getAttributes();
        map.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        strikeThroughFont = new Font ( map );
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Sorting or filtering in the table changes view row numbers, so the row is converted
        // before reading the model; a row with no data returns null.
        int modelRow = table.convertRowIndexToModel(row);
        FloodLocationData floodLocationData = floodLocationTableModel.getFloodLocation(modelRow);
        if(floodLocationData == null)
        {
            return null;
        }

        int modelColumn = table.convertColumnIndexToModel(column);
        ImageIcon icon = floodLocationTableModel.getTableColumnType(modelColumn).getIcon();
        // One renderer instance draws every cell, so icon and alignment are set on each call,
        // otherwise a cell would keep the previous cell's settings; columns with an icon are
        // centred.
        setIcon(icon);

        if (icon != null)
        {
            setHorizontalAlignment(JLabel.CENTER);
        }
        else
        {
            setHorizontalAlignment(JLabel.LEFT);
        }

        floodLocationTableModel.getTableColumnType(modelColumn);

        // Dates become text here, before the superclass sets the label text, which would otherwise
        // come from toString.
        if (value instanceof Date)
        {
            value = formatStartTime(((Date) value).getTime());
        }

        // DefaultTableCellRenderer returns itself, a JLabel, so the cast holds and the icon set
        // above stays.
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        label.setEnabled(true);

        return label;
    }

    private String formatStartTime(long time)
    {
        // Times equal to DateUtils.YEAR1000, YEAR1800 or YEAR3000 show as "--"; every other time
        // goes on to formatTime.
        String text = "--";
        if (time != DateUtils.YEAR1000 && time != DateUtils.YEAR1800 && time != DateUtils.YEAR3000)
        {
            text = formatTime(time);
        }
        return text;
    }

    private String formatTime(long time)
    {
        // Long.MIN_VALUE and Long.MAX_VALUE also show as "--"; other values are formatted by
        // dateFormat.
        String text = "--";
        if (time != Long.MIN_VALUE && time != Long.MAX_VALUE)
        {
            text = dateFormat.format(time);
        }
        return text;
    }

    private String getToolTipText(int row)
    {
        String text = floodLocationTableModel.getFloodLocation(row).toString();

        return text;
    }

    private Font getFont(boolean enabled)
    {
        Font font;
        if (enabled)
        {
            font = defaultFont;
        }
        else
        {
            font = strikeThroughFont;
        }
        return font;
    }
}
