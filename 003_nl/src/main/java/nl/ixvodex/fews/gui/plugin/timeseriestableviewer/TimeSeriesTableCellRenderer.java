/*
 * Renders each cell of the time series table from the model column behind the view column. It sets
 * the alignment from that column's type, and a value that is an Icon is drawn as an icon with no
 * text. The background is chosen in priority order: a percentage colour for non-null interval
 * statistic values of percentage statistics, then filtered, then constant, then selected row, then
 * the default. The foreground shows a warning colour for a few fixed columns when the row's series
 * info meets their condition.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.util.Arguments;

public class TimeSeriesTableCellRenderer extends DefaultTableCellRenderer
{
    private final TimeSeriesInfoModel timeSeriesInfoModel;
    private final Color defaultBackgroundColor;
    private final Color defaultForegroundColor;

    public TimeSeriesTableCellRenderer(final TimeSeriesInfoModel timeSeriesInfoModel)
    {
        Arguments.require.notNull(timeSeriesInfoModel);
        this.timeSeriesInfoModel = timeSeriesInfoModel;
        // The colours are captured at construction so that a reused renderer can return to them
        // after drawing a coloured cell.
        defaultBackgroundColor = getBackground();
        defaultForegroundColor = getForeground();
    }

    @Override public Component getTableCellRendererComponent(
            final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
    {
        // The view column can be moved by the user, so it is converted to a model index before the
        // column definition is looked up.
        final int modelColumn = table.convertColumnIndexToModel(column);
        final Column timeSeriesInfoColumn = timeSeriesInfoModel.getColumn(modelColumn);
        // DefaultTableCellRenderer keeps colours passed to setBackground and setForeground as its
        // unselected colours, so they must be set before the super call, which applies them when
        // the cell is not selected.
        final Color backgroundColor = getBackgroundColor(row, timeSeriesInfoColumn, row == table.getSelectedRow(), value);
        setBackground(backgroundColor);
        setForeground(getForegroundColor(row, timeSeriesInfoColumn));
        setHorizontalAlignment(timeSeriesInfoColumn.getType().getAlignment());
        JLabel component = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The super call has already set the text from the value, so an Icon value needs that text
        // cleared. Any other value clears the icon, because the same label is reused for every
        // cell.
        if (value instanceof Icon)
        {
            component.setText("");
            component.setIcon((Icon)value);
        }
        else
            component.setIcon(null);
        return component;
    }

    private Color getBackgroundColor(final int row, final Column column, final boolean rowIsSelected, final Object object)
    {
        final TimeSeriesInfo info = timeSeriesInfoModel.getInfo(row);
        if (info == null)
            return defaultBackgroundColor;

        if (object != null && column instanceof IntervalStatisticColumn && IntervalStatisticsUtils.isPercentageStatistic(info))
        {
            return IntervalStatisticsUtils.getPercentageColor(object, info);
        }
        else if (timeSeriesInfoModel.isColumnFiltered(column))
            return PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();
        else if (timeSeriesInfoModel.isColumnConstant(column))
            return PredefinedColor.TIME_SERIES_LISTER_CONSTANT_BACKGROUND.getColor();
        else
            return rowIsSelected ? PredefinedColor.TIME_SERIES_SELECTED_BACKGROUND.getColor() : defaultBackgroundColor;
    }

    /**
     * START and END warn when bit 0x400 or bit 0x800 of the info flags is set, respectively.
     * MIN_VALUE and MAX_VALUE warn when the minimum equals the maximum over more than one time, so
     * a series with a single value is never flagged.
     */
    private Color getForegroundColor(final int rowIndex, final Column column)
    {
        final TimeSeriesInfo info = timeSeriesInfoModel.getInfo(rowIndex);
        if (info == null)
            return defaultForegroundColor;
        else if (column == FixedColumn.START)
            return (info.getFlags() & 0x400) != 0 ?
                PredefinedColor.TIME_SERIES_LISTER_WARNING_FOREGROUND.getColor() : defaultForegroundColor;
        else if (column == FixedColumn.END)
            return (info.getFlags() & 0x800) != 0 ?
                PredefinedColor.TIME_SERIES_LISTER_WARNING_FOREGROUND.getColor() : defaultForegroundColor;
        else if (column == FixedColumn.MIN_VALUE || column == FixedColumn.MAX_VALUE)
            return info.getMaxValue() == info.getMinValue() && info.getTimeCount() > 1 ?
                    PredefinedColor.TIME_SERIES_LISTER_WARNING_FOREGROUND.getColor() : defaultForegroundColor;
        else if (column == FixedColumn.VALUE_BITS)
        {
            // VALUE_BITS warns only when the value resolution is NaN, the minimum differs from the
            // maximum, and bit colours apply. For example, 5 times of a scalar type gives
            // scalarOrSmallSample true, so there is no warning, while 11 times of a series set
            // with any value type other than a rating curve can warn.
            boolean scalarOrSmallSample = info.getTimeCount() <= 10 && info.getValueType().isScalarOrSample();
            boolean showBitColors = !scalarOrSmallSample && info.getTimeSeriesSet().getValueType() != TimeSeriesValueType.RATING_CURVE;
            return Float.isNaN(info.getValueResolution()) && showBitColors && info.getMinValue() != info.getMaxValue() ?
                PredefinedColor.TIME_SERIES_LISTER_WARNING_FOREGROUND.getColor() : defaultForegroundColor;
        }
        else
            return defaultForegroundColor;
    }
}
