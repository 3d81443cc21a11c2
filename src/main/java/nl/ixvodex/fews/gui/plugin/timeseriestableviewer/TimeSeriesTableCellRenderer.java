/*
 * Colors each cell of the time series info table from the model's state. Filtered columns get
 * light blue, columns whose values are all equal get goldenrod, and the first selected row gets
 * light yellow. A red foreground flags per-column oddities such as a data start that differs from
 * the header start. Interval statistic columns past Column.ALL always use the default colors.
 * Because one renderer component draws every cell, each call sets both colors before delegating to
 * DefaultTableCellRenderer, which uses the table's selection colors for selected cells.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesInfoModel.Column;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.util.HtmlColor;

import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.RATING_CURVE;

public class TimeSeriesTableCellRenderer extends DefaultTableCellRenderer {
    public static final Color LIGHTER_BLUE = new Color(0xff3333ff, true);
    public static final Color LIGHT_YELLOW = new Color(0xffffffd8, true);
    private final TimeSeriesInfoModel timeSeriesInfoModel;
    private final Color defaultBackgroundColor, defaultForegroundColor;

    public TimeSeriesTableCellRenderer(final TimeSeriesInfoModel timeSeriesInfoModel) {
        if (timeSeriesInfoModel == null) throw new IllegalArgumentException("timeSeriesInfoModel == null");
        this.timeSeriesInfoModel = timeSeriesInfoModel;
        // Saved before any setBackground or setForeground call, so they are the component's own
        // defaults.
        defaultBackgroundColor = getBackground();
        defaultForegroundColor = getForeground();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // determine colors
        // the interval statistic columns (after Column.ALL) are drawn plain
        if (table.convertColumnIndexToModel(column) >= Column.ALL.length) {
            setBackground(defaultBackgroundColor);
            setForeground(defaultForegroundColor);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        final Column col = Column.ALL[table.convertColumnIndexToModel(column)];
        // getSelectedRow gives the lowest selected row, so in a multi-row selection only that row
        // is tinted.
        setBackground(getBackgroundColor(col, row == table.getSelectedRow()));
        setForeground(getForegroundColor(row, col));

        // do the default rendering stuff
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    private Color getBackgroundColor(final Column column, final boolean rowSelected) {
        // A filter takes precedence over a constant column.
        if (timeSeriesInfoModel.isColumnFiltered(column)) {
            return HtmlColor.LIGHT_BLUE;  // filtered column
        } else if (timeSeriesInfoModel.isColumnConstant(column)) {
            return HtmlColor.LIGHT_GOLDENROD; // all values are equal
        } else {
            return rowSelected ? HtmlColor.LIGHT_YELLOW2 : defaultBackgroundColor;
        }
    }

    private Color getForegroundColor(final int row, final Column column) {
        // A row without an info is drawn in the default color.
        final TimeSeriesInfo info = timeSeriesInfoModel.getInfo(row);
        if (info == null) {
            return defaultForegroundColor;
        } else if (column == Column.start) {
            // Red when the data starts later than the header start, e.g. a start of 00:00 with the
            // first value at 06:00; time count 0 excludes empty series.
            return info.getTimeCount() > 0 && info.getStartTime() != info.getFirstValueTime() ? Color.RED : defaultForegroundColor;
        } else if (column == Column.end) {
            return info.getTimeCount() > 0 && info.getEndTime() != info.getLastValueTime() ? Color.RED : defaultForegroundColor;
        } else if (column == Column.minValue || column == Column.maxValue) {
            // Red when the minimum equals the maximum.
            return info.getMaxValue() == info.getMinValue() ? Color.RED : defaultForegroundColor;
        } else if (column == Column.timeStepDiskSpace || column == Column.gridCellDiskSpace || column == Column.group || column == Column.valueBits) {
            // Red when neither the parameter group nor the info has a value resolution (both NaN),
            // except for rating curve groups.
            return Float.isNaN(info.getTimeSeriesSet().getParameter().getGroup().getValueResolution())
                && Float.isNaN(info.getValueResolution()) && info.getTimeSeriesGroup().getValueType() != RATING_CURVE ? Color.RED : defaultForegroundColor;
        }
        return defaultForegroundColor;
    }

}
