/*
 * Renders an HTML table that sets each forecast value beside the observed value at the same event
 * time. createForecastPerformanceTable looks up the configured format and fetches forecasts either
 * by a search period or by a count of recent forecasts. It requires exactly one observed series
 * and sorts the forecasts by forecast time. getColumns turns the format into four or five
 * ReportColumn objects that carry cell formats and units. writeHeaders and writeRow walk that
 * array in the same order, and resolveColumnValue fills each cell according to its column type,
 * giving one row per non-missing forecast step.
 */
package nl.ixvodex.fews.system.plugin.report.performance;

import java.text.DateFormat;
import java.text.Format;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import nl.ixvodex.fews.castor.ForecastPerformanceTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportColumnComplexType;
import nl.ixvodex.fews.castor.ReportForecastPerformanceTableComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.ReportUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a forecast performance table.
 */
public class ReportForecastPerformanceTable {
    /**
     * Debug messages mark the start and end of each table built.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Column kinds that resolveColumnValue uses to choose what a cell shows; getColumns fixes
     * their order as forecast time, event time, forecast value, observed value, then the optional
     * comment.
     */
    private enum ColumnType {forecastTime, forecastEventTime, forecastValue, observedValue, forecastComment}

    /**
     * Placeholder in a column header that resolveHeaderText replaces with the series unit, e.g.
     * 'Level [%UNIT%]' with unit 'm' becomes 'Level [m]'.
     */
    private static final String UNIT_TAG = "%UNIT%";

    private ReportForecastPerformanceTable() {
        // static-only function class
    }

    /**
     * Creates an HTML table perfomance from observed and forecast time series.
     *
     * @param table        html table settings using it's table format
     * @param tableFormats declared table formats
     * @param settings     report settings
     * @param file         config file to resolve castor exception
     * @return HTML table
     * @throws Exception         when error occurs resolving time series, styles
     * or creating html
     */
    public static String createForecastPerformanceTable(final ReportForecastPerformanceTableComplexType table,
                                                        final Map<String, ForecastPerformanceTableFormatComplexType> tableFormats,
                                                        final ReportSettings settings,
                                                        final ConfigFile file) throws Exception {
        if (log.isDebugEnabled()) log.debug("Start creating ForecastPerformanceTable " + table.getId());

        // An undeclared format id fails here with a configuration error, before any series is
        // fetched.
        ForecastPerformanceTableFormatComplexType tableFormat = ReportForecastPerformanceTable.getTableFormat(table, tableFormats);

        // setup forecast time series
        TimeSeriesArrays forecastTimeSeriesArrays;
        // The configuration choice holds either a search period relative to time0 or a count of
        // recent forecasts; the search period is used whenever it is present.
        if (table.getReportForecastPerformanceTableComplexTypeChoice().getSearchPeriod() != null) {
            //search period is used
            final Period searchPeriod = CastorUtils.createPeriodFromCastor(settings.getTime0(),
                    table.getReportForecastPerformanceTableComplexTypeChoice().getSearchPeriod(), "searchPeriod", file);
            forecastTimeSeriesArrays = settings.getTimeSeriesArrays(table.getForecastInputVariableId(), searchPeriod);
        } else {
            //number of forecasts is used
            final int numberOfForecasts = Math.max(0,
                    table.getReportForecastPerformanceTableComplexTypeChoice().getNumberOfRecentForecasts());
            // A negative configured count has already been raised to 0 before this fetch.
            forecastTimeSeriesArrays = settings.getTimeSeriesArrays(table.getForecastInputVariableId(), numberOfForecasts);
        }

        // setup observed
        TimeSeriesArrays observedTimeSeriesArrays = settings.getTimeSeriesArrays(table.getObservedInputVariableId());
        // Exactly one observed series is accepted; zero or several abort the table with a
        // WorkflowPluginException.
        if (observedTimeSeriesArrays.isEmpty()) {
            throw new WorkflowPluginException("No observed series available !");
        }
        if (observedTimeSeriesArrays.size() > 1) {
            throw new WorkflowPluginException("Only one observed timeseries allowed !");
        }

        TimeSeriesArray observed;
        observed = observedTimeSeriesArrays.get(0);
        // Rebuilding the observed series keeps every point except NaN entries flagged 8, so the
        // later exact and closest time lookups cannot land on those points.
        observed = toNonCompletedMissing(observed);
        TimeSeriesUtils.toModifierFlags(observed);

        final StringBuilder text = new StringBuilder(3000);
        text.append(ReportUtils.writeTableStartTag(tableFormat.getTableStyle().toString()));

        // sort forecasts by forecast time.
        forecastTimeSeriesArrays = getSorted(forecastTimeSeriesArrays, true);

        // Header units come from the first sorted forecast and from the observed series; with no
        // forecasts the forecast unit is null and that header is shown as configured.
        ReportColumn[] reportColumns = getColumns(tableFormat, settings,
                forecastTimeSeriesArrays.isEmpty() ? null : forecastTimeSeriesArrays.get(0).getHeader().getUnit(),
                observed.getHeader().getUnit());
        text.append(writeHeaders(reportColumns));

        final StringBuilder tableBody = new StringBuilder(1000);

        // Acts as a flag: it stays 0 until the first row is written and is 1 afterwards, so a
        // closing row tag is written between consecutive rows but not before the first.
        int startTableRowCount = 0;
        for (int i = 0, count = forecastTimeSeriesArrays.size(); i < count; i++) {
            final TimeSeriesArray forecastTSA = forecastTimeSeriesArrays.get(i);
            // Forecasts that are empty or hold only missing values add no rows.
            if (forecastTSA.isEmpty() || !forecastTSA.containsNonMissingValue()) {
                continue;
            }
            for (int j = 0, count2 = forecastTSA.size(); j < count2; j++) {
                // Each non-NaN step becomes one row; e.g. a forecast with values [1.2, NaN, 1.5]
                // yields two rows, for its first and third event times.
                if (Float.isNaN(forecastTSA.getValue(j))) {
                    continue;
                }

                StringBuilder rowText = writeRow(reportColumns, j, forecastTSA, observed, tableFormat.getTableStyle().toString());
                if (rowText == null) {
                    continue;
                }

                if (startTableRowCount != 0) {
                    tableBody.append("</tr>");
                    tableBody.append("\n");
                }
                tableBody.append(rowText);
                startTableRowCount = 1;
            }
        }
        text.append(tableBody);
        text.append("</table>");
        text.append("\n");
        if (log.isDebugEnabled())
            log.debug("ForecastPerformanceTable " + table.getId() + " finished");
        return text.toString();
    }

    private static ForecastPerformanceTableFormatComplexType getTableFormat(final ReportForecastPerformanceTableComplexType table,
                                                                            final Map<String, ForecastPerformanceTableFormatComplexType> tableFormats) throws Exception {
        final String formatId = table.getFormatId();
        final ForecastPerformanceTableFormatComplexType tableFormat = tableFormats.get(formatId);
        if (tableFormat == null) {
            throw new WorkflowPluginException("Invalid configuration: table format with id '" + formatId
                    + "' is used in performanceTable with id '"
                    + table.getId() + "' but is not defined in declaration section");
        }
        return tableFormat;
    }

    /**
     * One table column: its kind, its configuration (header, width and format class), the
     * formatter for its cells and the unit put into its header.
     */
    private static class ReportColumn {
        private final ColumnType columnType;
        private final ReportColumnComplexType castor;
        /**
         * Holds a DateFormat for the two time columns and a number Format for the two value
         * columns. It is null for the comment column or when no cell format id is configured.
         */
        private final Format valueFormat;
        /**
         * Only the forecast and observed value columns receive a unit, and that unit may be null.
         */
        private final String unit;

        ReportColumn(final ColumnType columnType,
                     final ReportColumnComplexType castor,
                     final Format valueFormat,
                     final String unit) {
            this.columnType = columnType;
            this.castor = castor;
            this.valueFormat = valueFormat;
            this.unit = unit;
        }
    }

    private static ReportColumn[] getColumns(ForecastPerformanceTableFormatComplexType tableFormat,
                                             ReportSettings settings,
                                             String forecastValueUnit,
                                             String observedValueUnit) throws Exception {
        // Five columns when a comment column is configured, otherwise four; the first four are
        // always created.
        ReportColumn[] columns = new ReportColumn[tableFormat.getCommentColumn() != null ? 5 : 4];
        DateFormat dateFormat;
        // Formatters are looked up in the report settings by cell format id; without an id the
        // cell falls back to the defaults in formatTime and formatValue.
        dateFormat = tableFormat.getForecastTimeColumn().getCellFormatId() != null ? settings.getDateFormat(tableFormat.getForecastTimeColumn().getCellFormatId()) : null;
        columns[0] = new ReportColumn(ColumnType.forecastTime, tableFormat.getForecastTimeColumn(), dateFormat, null);
        dateFormat = tableFormat.getForecastEventTimeColumn().getCellFormatId() != null ? settings.getDateFormat(tableFormat.getForecastEventTimeColumn().getCellFormatId()) : null;
        columns[1] = new ReportColumn(ColumnType.forecastEventTime, tableFormat.getForecastEventTimeColumn(), dateFormat, null);
        Format numberFormat;
        numberFormat = tableFormat.getForecastValueColumn().getCellFormatId() != null ? settings.getNumberFormat(tableFormat.getForecastValueColumn().getCellFormatId()) : null;
        columns[2] = new ReportColumn(ColumnType.forecastValue, tableFormat.getForecastValueColumn(), numberFormat, forecastValueUnit);
        numberFormat = tableFormat.getObservedValueColumn().getCellFormatId() != null ? settings.getNumberFormat(tableFormat.getObservedValueColumn().getCellFormatId()) : null;
        columns[3] = new ReportColumn(ColumnType.observedValue, tableFormat.getObservedValueColumn(), numberFormat, observedValueUnit);
        if (tableFormat.getCommentColumn() != null) {
            columns[4] = new ReportColumn(ColumnType.forecastComment, tableFormat.getCommentColumn(), null, null);
        }
        return columns;
    }

    private static StringBuffer writeHeaders(ReportColumn[] reportColumns) {
        String headerText;
        String columnWidth;
        int nrOfColumns = reportColumns.length;
        final StringBuffer text = new StringBuffer(1000);
        text.append("<tr>");
        for (int i = 0; i < nrOfColumns; i++) {
            // prepare the header string
            headerText = resolveHeaderText(reportColumns[i]);
            // A configured width becomes a width attribute on the header cell, e.g. width=120.
            if (reportColumns[i].castor.hasWidth()) {
                columnWidth = String.valueOf(reportColumns[i].castor.getWidth());
                text.append("<th").append(" width=").append(columnWidth).append('>').append(headerText).append("</th>");
            } else {
                text.append("<th>").append(headerText).append("</th>");
            }
        }
        text.append("</tr>").append("\n");
        return text;
    }

    private static StringBuilder writeRow(ReportColumn[] reportColumns,
                                          int row,
                                          TimeSeriesArray forecastTSA,
                                          TimeSeriesArray observedTSA,
                                          String tableStyleName) {
        StringBuilder tableRowText = new StringBuilder(200);
        tableRowText.append("<tr>");
        String columnValue;
        String htmlClassName;
        int nrOfColumns = reportColumns.length;
        for (int i = 0; i < nrOfColumns; i++) {
            columnValue = resolveColumnValue(reportColumns[i], row, forecastTSA, observedTSA);
            // With a table style, each cell gets a class built from the style and the column
            // format, or a bare cell when the column has no format. Without a style, values are
            // instead left-padded to the column width.
            if (tableStyleName != null) {
                if (reportColumns[i].castor.getFormat() == null) {
                    htmlClassName = "<td>";
                } else {
                    htmlClassName = composeColumnStartWithHtmlClassName(reportColumns[i].castor.getFormat(), tableStyleName);
                }
                tableRowText.append(htmlClassName).append(columnValue).append("</td>");
            } else {
                if (reportColumns[i].castor.hasWidth()) {
                    columnValue = TextUtils.padLeft(columnValue, reportColumns[i].castor.getWidth());
                }
                if (i < reportColumns.length - 1) {
                    tableRowText.append("<td ").append(columnValue).append("</td>");
                } else {
                    tableRowText.append("<td ").append(columnValue);
                }
            }
        }
        return tableRowText;
    }

    private static String composeColumnStartWithHtmlClassName(String reportFormatName, String tableStyleName) {
        // Style and format names are joined with no separator, e.g. style 'perf' and format 'Odd'
        // give '<td  class=perfOdd>'.
        return "<td " + " class=" + tableStyleName + reportFormatName + ">";
    }

    private static String resolveColumnValue(ReportColumn reportColumn, int row, TimeSeriesArray forecastTSA, TimeSeriesArray observedTSA) {

        String columnValue;
        // The forecast time comes from the series header, so it repeats on every row of one
        // forecast; the other columns read step 'row'.
        if (reportColumn.columnType == ColumnType.forecastTime) {
            columnValue = formatTime(forecastTSA.getHeader().getForecastTime(), (DateFormat) reportColumn.valueFormat);
        } else if (reportColumn.columnType == ColumnType.forecastEventTime) {
            columnValue = formatTime(forecastTSA.getTime(row), (DateFormat) reportColumn.valueFormat);
        } else if (reportColumn.columnType == ColumnType.forecastValue) {
            columnValue = formatValue(forecastTSA.getValue(row), reportColumn.valueFormat);
        } else if (reportColumn.columnType == ColumnType.observedValue) {
            // An exact time match is tried first, and failing that the closest observed time is
            // used, so an observation at another time can appear beside a forecast value. The cell
            // reads 'missing' only when no closest index exists (-1).
            int index = observedTSA.indexOfTime(forecastTSA.getTime(row));
            if (index != -1) {
                columnValue = formatValue(observedTSA.getValue(index), reportColumn.valueFormat);
            } else {
                index = observedTSA.closestIndexOfTime(forecastTSA.getTime(row));
                if (index == -1) {
                    columnValue = "missing";
                } else {
                    columnValue = formatValue(observedTSA.getValue(index), reportColumn.valueFormat);
                }
            }
        } else if (reportColumn.columnType == ColumnType.forecastComment) {
            String comment = forecastTSA.getComment(row);
            // Steps without a comment give an empty cell.
            columnValue = comment == null ? "" : comment;
        } else {
            columnValue = "";
        }
        return columnValue;
    }

    private static String resolveHeaderText(ReportColumn reportColumn) {
        String columnHeader;
        final String unit = reportColumn.unit;
        // With no unit, or with a header lacking the placeholder, the header is used exactly as
        // configured.
        if (unit == null) {
            columnHeader = reportColumn.castor.getHeader();
        } else {
            if (!reportColumn.castor.getHeader().contains(UNIT_TAG)) {
                columnHeader = reportColumn.castor.getHeader();
            } else {
                columnHeader = TextUtils.replace(reportColumn.castor.getHeader(), UNIT_TAG, unit, 1);
            }
        }
        return columnHeader;
    }

    private static String formatTime(final long date, final DateFormat dateFormat) {
        // Long.MIN_VALUE is shown as '-' instead of being formatted as a date.
        if (date == Long.MIN_VALUE) {
            return "-";
        }
        // Without a configured DateFormat the default Date.toString form is written.
        return dateFormat == null ? new Date(date).toString() : dateFormat.format(new Date(date));
    }

    private static String formatValue(final float value, final Format valueFormat) {
        // NaN values, e.g. an observed point that holds no value, print as 'missing'.
        if (Float.isNaN(value)) {
            return "missing";
        }
        // Without a format the plain float text is used, e.g. 1.5f gives '1.5'. Otherwise the
        // value is converted to double through TextUtils and wrapped in a one-element array for
        // the Format, and the formatted text goes through TextUtils.removeRedundantMinusSign.
        return valueFormat == null ? String.valueOf(value) :
                TextUtils.removeRedundantMinusSign(valueFormat.format(new Object[]{TextUtils.toDoublePreserveStringPresentation(value)}));
    }

    /**
     * Returns the arrays sorted by their {@code TextHeader.getForecastTime()} field.
     *
     * @param ts                 The time series
     * @param sortByForecastTime Whether or not to sort
     * @return The sorted time series
     */
    public static TimeSeriesArrays getSorted(final TimeSeriesArrays ts, final boolean sortByForecastTime) {
        if (!sortByForecastTime) {
            return ts;
        }
        // The long times are compared with explicit branches, because subtracting them and casting
        // the result to int could overflow and misorder forecasts.
        Comparator comparator = new Comparator<TimeSeriesArray>() {
            public int compare(TimeSeriesArray ts1, TimeSeriesArray ts2) {
                final long t1 = ts1.getHeader().getForecastTime();
                final long t2 = ts2.getHeader().getForecastTime();
                return t1 == t2 ? 0 : t1 < t2 ? -1 : 1;
            }
        };
        TimeSeriesArray[] tsArray = ts.toArray();
        // Arrays.sort on objects is stable, so forecasts with equal forecast times keep their
        // fetched order.
        Arrays.sort(tsArray, comparator);
        return new TimeSeriesArrays(tsArray);
    }

    /**
     * Returns a non compacted version of {@code TimeSeriesArray} that is always irregular; NaN values with flag 8 are left out.
     *
     * @param data The time series to convert.
     * @return The converted time series
     */
    private static TimeSeriesArray toNonCompletedMissing(final TimeSeriesArray data) {
        final IrregularTimeStep timeStep = IrregularTimeStep.INSTANCE;
        // The output always uses the irregular time step, so the kept times need not lie on a
        // regular grid once points are removed; its capacity is the input size.
        final TimeSeriesArray dataOut = new TimeSeriesArray(data.getHeader(), timeStep, data.size());
        for (int i = 0, count = data.size(); i < count; i++) {
            final float value = data.getValue(i);
            // A point is dropped only when it is both NaN and flagged 8; NaN with any other flag
            // stays and later prints as 'missing'.
            if (!(Float.isNaN(value) && data.getFlag(i) == 8)) {
                dataOut.put(data.getTime(i), value);
            }
        }
        return dataOut;
    }
}
