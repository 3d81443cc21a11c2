package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;

import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.ColumnType;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Options for the time series table.
 */
@SuppressWarnings("unused")
public interface TableOptions {

    /**
     * Returns the caption for the column containing the specified time series.
     *
     * @return the caption for the column containing the specified time series
     */
    String getColumnCaption(TimeSeriesArray tsa );

    /**
     * Returns the text color for the column header containing the specified time series.
     *
     * @return the text color for the column header containing the specified time series or <code>null</code> when the
     *         default text color should be used
     */
    default Color getColumnHeaderColor(TimeSeriesArray tsa) {
        return null;
    }

    /**
     * Returns the background color for the column header containing the specified time series.
     *
     * @return the background color for the column header containing the specified time series or <code>null</code> when the
     *         default background color should be used
     */
    default Color getColumnHeaderBackgroundColor(TimeSeriesArray tsa) {
        return null;
    }

    /**
     * Returns the precision with which the values should be displayed.
     *
     * @param tsa the time series
     * @return the precision with which the values should be displayed
     */
    default int getPrecision(TimeSeriesArray tsa) {
        // Integer.MAX_VALUE is the default when an implementation sets no precision.
        return Integer.MAX_VALUE;
    }

    /**
     * By default only value columns are visible; the column index is ignored.
     */
    default boolean isColumnVisible(TimeSeriesArray tsa, ColumnType type, int column) {
        return type == ColumnType.VALUE;
    }

    /**
     * Returns the time span during which this time series is editable. When the current time is inside the period the
     * time series is editable. By default, this method returns the <i>never period</i>.
     *
     * @param tsa      the time series
     * @param type     the column type
     * @param index    the column index
     * @return the period during which the time series is editable
     */
    default Period getColumnEditablePeriod(TimeSeriesArray tsa, ColumnType type, int index) {
        // Period.NEVER by default, so no column is editable unless this is overridden.
        return Period.NEVER;
    }

    /**
     * Returns an overruling global datum setting for the specified time series.
     *
     * @return the overruling datum setting or <code>null</code> when it is not overruled
     */
    default Boolean getOverrulingGlobalDatum(TimeSeriesArray tsa) {
        return null;
    }

    /**
     * Returns the label to use for the custom user flag with the specified source.
     *
     * @param flagSource the custom user flag source
     * @return the label to use for the custom user flag with the specified source or the default label for the source
     *         when <code>flagSource</code> represents a predefined flag source and <code>null</code> otherwise
     */
    default String getFlagSourceLabel(byte flagSource) {
        // Predefined sources are labelled with their id; any other byte gives null.
        FlagSource predefinedFlagSource = FlagSource.get(flagSource);
        return predefinedFlagSource != null ? predefinedFlagSource.getId() : null;
    }

    /**
     * Returns the tooltip to use for the custom user flag with the specified source.
     *
     * @param flagSource the custom user flag source
     * @return the tooltip to use for the custom user flag with the specified source or the default tooltip for the source
     *         when <code>flagSource</code> represents a predefined flag source and <code>null</code> otherwise
     */
    default String getFlagSourceToolTip(byte flagSource) {
        // By default returns null for every source, predefined or not.
        return null;
    }

    default Color getFlagSourceColumnBackgroundColor(int column) {
        return null;
    }

    // optional interface for particular named flag source saving to column header
    default byte getFlagSource(String col) {
        // By default returns Byte.MIN_VALUE for every column name.
        return -128;
    }

    /**
     * Returns the number of additional columns that are present for the specified time series.
     *
     * @param tsa the time series
     * @return the number of additional columns
     */
    default int getFlagSourceColumnCount(TimeSeriesArray tsa) {
        // With the default of zero extra columns, the column-indexed methods below are never
        // reached; they throw for any index.
        return 0;
    }

    /**
     * Returns the custom user flag source that is stored in the specified column.
     *
     * @param tsa    the time series
     * @param column the index of the additional column
     * @return the custom user flag source that can be stored in the specified column
     */
    default byte getFlagSourceColumnStorageKey(TimeSeriesArray tsa, int column) {
        // Must be overridden together with getFlagSourceColumnCount whenever that returns more
        // than zero.
        throw new IllegalArgumentException("index  > 0");
    }

    /**
     * Returns the caption to use for the specified column.
     *
     * @param tsa        the time series
     * @param column the index of the additional column
     * @return the caption to use for the value column
     */
    default String getFlagSourceColumnCaption(TimeSeriesArray tsa, int column) {
        throw new IllegalArgumentException("index  > 0");
    }

    /**
     * Returns the tooltip to use for the specified column.
     *
     * @param tsa        the time series
     * @param column the index of the additional column
     * @return the tooltip to use for the value column
     */
    default String getFlagSourceColumnToolTip(TimeSeriesArray tsa, int column) {
        throw new IllegalArgumentException("index  > 0");
    }
    
    /**
     * Returns the color to be used for exceeding a threshold.
     *
     * @param tsa       the time series
     * @param timeStamp the time stamp
     * @return the color for exceeding a threshold
     */
    default Color getThresholdColor(TimeSeriesArray tsa, long timeStamp) {
        return null;
    }

    /**
     * Returns <code>true</code> when labels should be displayed for this time series.
     *
     * @param tsa the time series
     * @return <code>true</code> when labels should be displayed
     */
    default boolean isLabelsVisible(TimeSeriesArray tsa) {
        return false;
    }

    /**
     * Returns the label for the specified time stamp.
     *
     * @param tsa       the time series
     * @param timeStamp the time stamp
     * @return the label for the specified time stamp
     */
    default String getLabel(TimeSeriesArray tsa, long timeStamp) {
        return null;
    }

    /**
     * Returns the labels for the specified time stamp.
     *
     * @param tsa       the time series
     * @param timeStamp the time stamp
     * @return the labels for the specified time stamp
     */
    default String[] getLabels(TimeSeriesArray tsa, long timeStamp) {
        // Returns an empty array rather than null, so callers can iterate without a check.
        return Clasz.strings.emptyArray();
    }

    /**
     * Returns the value for the specified label and time stamp.
     *
     * @param tsa       the time series
     * @param timeStamp the time stamp
     * @param label     the label
     * @return the value for the specified label and time stamp
     */
    default float getLabelValue(TimeSeriesArray tsa, long timeStamp, String label) {
        // NaN when there is no value for the label.
        return Float.NaN;
    }
    
    default ClassBreaks getClassBreaks() {
        return null;
    }

    /**
     * Returns the number format for the specified time series.
     *
     * @param tsa the time series
     * @return the number format for the specified time series
     */
    @SuppressWarnings("UnusedDeclaration")
    default FloatFormat getNumberFormat(TimeSeriesArray tsa) {
        // null by default.
        return null;
    }

    /**
     * Represents the interface for floating point formatting
     */
    interface FloatFormat {

        /**
         * Converts a float value to a string.
         *
         * @param value the float value to format
         * @return the formatted string representation of the specified value
         */
        String format(float value);

        /**
         * Converts the string provided into a float.
         *
         * @param text the string to parse
         * @return the float value represented by the string
         */
        float parse(String text);
    }
}
