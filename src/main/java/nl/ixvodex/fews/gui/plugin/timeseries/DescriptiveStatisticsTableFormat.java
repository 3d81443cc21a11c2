/*
 * Maps each configured statistical function to one table row with four columns: the function
 * description, then its result for the whole series, before time zero and after time zero. The
 * three result maps are held by reference and read each time a cell is drawn, so the owning panel
 * can refill them and a repaint shows the new values. Result objects of several kinds are turned
 * into display text.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import ca.odell.glazedlists.gui.TableFormat;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.fews.system.data.config.region.FewsStatisticHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions.ConfiguredDescriptiveStatisticalFunction;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class DescriptiveStatisticsTableFormat implements TableFormat {

    private static Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

    /**
     * Same instances as the panel's maps, not copies. Lookups use the underlying function returned
     * by getFunction().
     */
    private final Map<DescriptiveStatisticalFunction, Object> descriptiveStatisticsResultsMap;
    private final Map<DescriptiveStatisticalFunction, Object> descriptiveStatisticsResultsBeforeT0Map;
    private final Map<DescriptiveStatisticalFunction, Object> descriptiveStatisticsResultsAfterT0Map;

    public DescriptiveStatisticsTableFormat(Map<DescriptiveStatisticalFunction, Object> descriptiveStatisticsResultsMap,
                                            Map<DescriptiveStatisticalFunction, Object> descriptiveStatisticsResultsBeforeT0Map,
                                            Map<DescriptiveStatisticalFunction, Object> descriptiveStatisticsResultsAfterT0Map) {
        this.descriptiveStatisticsResultsMap = descriptiveStatisticsResultsMap;
        this.descriptiveStatisticsResultsBeforeT0Map = descriptiveStatisticsResultsBeforeT0Map;
        this.descriptiveStatisticsResultsAfterT0Map = descriptiveStatisticsResultsAfterT0Map;
    }

    public Map<DescriptiveStatisticalFunction, Object> getDescriptiveStatisticsResultsMap() {
        return descriptiveStatisticsResultsMap;
    }

    public int getColumnCount() {
        return 4;
    }

    /**
     * The description column has no header text. Unknown indices also get an empty header.
     */
    public String getColumnName(int column) {
        switch (column) {
            case 0: {
                return "";
            } case 1: {
                return messages.getString("DescriptiveStatistics.TableHeader.StatisticsEntireTimeSeries");
            } case 2: {
                return messages.getString("DescriptiveStatistics.TableHeader.StatisticsBeforeTimeZero");
            } case 3: {
                return messages.getString("DescriptiveStatistics.TableHeader.StatisticsAfterTimeZero");
            } default: {
                return "";
            }
        }
    }

    /**
     * A row that is not a configured function, or a column outside 0 to 3, yields null, which the
     * panel's renderer shows as an empty label.
     */
    public Object getColumnValue(Object object, int columnIndex) {
        if (object != null && object instanceof ConfiguredDescriptiveStatisticalFunction) {
            ConfiguredDescriptiveStatisticalFunction function = (ConfiguredDescriptiveStatisticalFunction) object;
            Object result;
            switch (columnIndex) {
                case 0: {
                    return function.getDescription();
                }
                case 1: {
                    result = descriptiveStatisticsResultsMap.get(function.getFunction());
                    return createColumnValue(result);
                }
                case 2: {
                    result = descriptiveStatisticsResultsBeforeT0Map.get(function.getFunction());
                    return createColumnValue(result);
                }
                case 3: {
                    result = descriptiveStatisticsResultsAfterT0Map.get(function.getFunction());
                    return createColumnValue(result);
                }
                default: {

                }
            }
        }
        return null;
    }

    /**
     * A top-level list becomes each element's text followed by " \t", including after the last
     * one. For example, [1.5, 2.0] gives "1.5 \t2 \t".
     */
    private static Object createColumnValue(Object result) {
        String columnValue = "";
        if (result instanceof List) {
            for (Object resultObject : (List) result) {
                String resultString = convertResultToString(resultObject);
                columnValue = columnValue + resultString + " \t";
            }
        } else {
            columnValue = convertResultToString(result);
        }
        return columnValue;
    }

    /**
     * Converts one result to text by recursion. Nested lists join their elements with a single tab
     * and no trailing separator; a null result gives empty text.
     */
    private static String convertResultToString(Object result) {
        if (result == null) {
            return "";
        }
        if (result instanceof List) {
            String columnValue = "";
            boolean isFirstResult = true;
            for (Object resultObject : (List) result) {
                if (isFirstResult) {
                    isFirstResult = false;
                } else {
                    columnValue = columnValue + "\t";
                }
                String resultString = convertResultToString(resultObject);
                columnValue = columnValue + resultString;
            }
            return columnValue;
        } else if (result instanceof Double || result instanceof Float) {
            Double value;
            if(result instanceof Double) {
                value = (Double) result;
            } else {
                value = ((Float) result).doubleValue();
            }
            // NaN shows as a blank cell, which is how the panel's initial NaN seeds appear empty.
            if (value.isNaN()) {
                return "";
            } else {
                return doubleString(value);
            }
        } else if (result instanceof Date) {
            return dateString((Date) result);
        } else if (result instanceof TimeSeriesArray) {
            TimeSeriesArray array = (TimeSeriesArray) result;
            // A series result is shown by its header rather than its values, as
            // "parameter:location", with the statistics tooltip text appended for statistic
            // headers.
            if( array.getHeader() instanceof FewsTimeSeriesHeader ) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
                String info = fewsTimeSeriesHeader.getParameter() + ":" + fewsTimeSeriesHeader.getLocation();
                if( fewsTimeSeriesHeader instanceof FewsStatisticHeader ) {
                    info += ' ' + messages.getString("Statistics.Tooltip");
                }
                return info;
            } else {
                return array.getHeader().toString();
            }
        } else {
            return result.toString();
        }
    }

    /**
     * Creates a new formatter on each call, using day-month-year with 24-hour time in the JVM's
     * default time zone.
     */
    private static String dateString(Date date) {
        DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return format.format(date);
    }

    /**
     * Uses the default locale with at most three fraction digits. For example, 3.14159 gives
     * "3.142", and 2.0 gives "2".
     */
    private static String doubleString(Double value) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(3);
        return format.format(value);
    }
}
