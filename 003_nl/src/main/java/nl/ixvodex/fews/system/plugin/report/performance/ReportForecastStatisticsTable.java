/*
 * Builds a two-column HTML table of statistics over all forecast steps paired with observations.
 * Forecasts are fetched by search period or by recent count, stripped of NaN steps, filtered and
 * sorted. Every remaining step is then put, with its exact or closest observed value, into two
 * working arrays keyed by synthetic times. These arrays are registered under the table's variable
 * ids in a new settings object. A Template over those settings evaluates each configured row
 * function, and writeRow writes the row header and result as one table row.
 */
package nl.ixvodex.fews.system.plugin.report.performance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import nl.ixvodex.fews.castor.ForecastStatisticsTableFormatComplexType;
import nl.ixvodex.fews.castor.FunctionRowComplexType;
import nl.ixvodex.fews.castor.ReportForecastStatisticsTableComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.ReportUtils;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a forecast statistics table.
 */
public class ReportForecastStatisticsTable {
    private static final Logger log = LogManager.getLogger();

    private ReportForecastStatisticsTable() {
        // static-only function class
    }

    /**
     * Creates an HTML statistics table from observed and forecast time series.
     *
     * @param table        html table settings using it's table format
     * @param tableFormats declared table formats
     * @param settings     report settings
     * @param file         config file to resolve castor exception
     * @return HTML table
     * @throws Exception         when error occurs resolving time series, styles
     * or creating html
     */
    public static String createForecastStatisticsTable(final ReportForecastStatisticsTableComplexType table,
                                                       final Map<String, ForecastStatisticsTableFormatComplexType> tableFormats,
                                                       final ReportSettings settings,
                                                       final ConfigFile file) throws Exception {

        if (log.isDebugEnabled()) log.debug("Start creating ForecastStatisticsTable " + table.getId());

        // The format is resolved first, so an undeclared format id fails before any series is
        // fetched.
        ForecastStatisticsTableFormatComplexType tableFormat = ReportForecastStatisticsTable.getTableFormat(table, tableFormats);

        TimeSeriesArrays forecastTimeSeriesArrays;
        // setup forecast time series
        if (table.getReportForecastStatisticsTableComplexTypeChoice().getSearchPeriod() != null) {
            //search period is used
            final Period searchPeriod = CastorUtils.createPeriodFromCastor(settings.getTime0(),
                    table.getReportForecastStatisticsTableComplexTypeChoice().getSearchPeriod(), "searchPeriod", file);
            forecastTimeSeriesArrays = settings.getTimeSeriesArrays(table.getForecastInputVariableId(), searchPeriod);
        } else {
            //number of forecasts is used
            int numberOfForecasts = Math.max(0,
                    table.getReportForecastStatisticsTableComplexTypeChoice().getNumberOfRecentForecasts());
            // A negative recent-forecast count has already been raised to 0 before this fetch.
            forecastTimeSeriesArrays = settings.getTimeSeriesArrays(table.getForecastInputVariableId(), numberOfForecasts);
        }

        // setup observed
        final TimeSeriesArrays observedTimeSeriesArrays = settings.getTimeSeriesArrays(table.getObservedInputVariableId());
        // As in the performance table, exactly one observed series is required.
        if (observedTimeSeriesArrays.isEmpty()) {
            throw new WorkflowPluginException("No observed series available !");
        }
        if (observedTimeSeriesArrays.size() > 1) {
            throw new WorkflowPluginException("Only one observed timeseries allowed !");
        }

        TimeSeriesArray observed = observedTimeSeriesArrays.get(0);
        // Here every NaN observed point is dropped, whatever its flag.
        observed = toNonCompletedMissing(observed);

        // Empty or all-missing forecasts are dropped and the rest lose their NaN steps before
        // being sorted by forecast time.
        forecastTimeSeriesArrays = getSorted(totNonMissingArrays(forecastTimeSeriesArrays), true);

        // The working arrays pool all forecast steps and their matched observations into one pair
        // of series, so statistics span every forecast at once.
        TimeSeriesArray workForecast = new TimeSeriesArray(new TextHeader("workForecast"), IrregularTimeStep.INSTANCE);
        TimeSeriesArray workObserved = new TimeSeriesArray(new TextHeader(" workObserved"), IrregularTimeStep.INSTANCE);
        // Synthetic times start at 3600000 and grow by 3600000 per pair, giving each pair its own
        // key in both working arrays; e.g. two forecasts of three steps each fill times 3600000
        // through 21600000.
        long time = 3600000;
        for (int i = 0, count = forecastTimeSeriesArrays.size(); i < count; i++) {
            final TimeSeriesArray forecastTSA = forecastTimeSeriesArrays.get(i);
            for (int j = 0, count2 = forecastTSA.size(); j < count2; j++) {
                // put the forecast value in the working array
                workForecast.put(time, forecastTSA.getValue(j));
                // look for the observed value for the considered forecast and put it in the corresponding working array
                workObserved.put(time, getObservedValue(forecastTSA, observed, j));
                time = time + 3600000;
            }
        }

        // The working arrays are stored under the table's observed and forecast variable ids in
        // the settings returned by createNew, so row functions naming those ids see the pooled
        // pairs.
        ReportSettings workReportSettings = settings.createNew();
        workReportSettings.putArray(table.getObservedInputVariableId(), workObserved);
        workReportSettings.putArray(table.getForecastInputVariableId(), workForecast);

        // prepare a Template to resolve functions like max in to resolve and marshal rules
        final Template template = new Template("", null, IOUtils.LINE_SEPARATOR, workReportSettings, '%');

        final StringBuilder text = new StringBuilder(3000);
        text.append(ReportUtils.writeTableStartTag(tableFormat.getTableStyle().toString()));

        FunctionRowComplexType functionRow;
        Object functionResult;

        // Flag set after the first row; each later row gets a closing row tag appended after its
        // cells.
        int startTableRowCount = 0;
        for (int i = 0, count = tableFormat.getRowCount(); i < count; i++) {
            functionRow = tableFormat.getRow(i);

            // A TimeSeriesArray result is reported as its count of non-zero values. Any other
            // result, including the raw text returned on a parse failure, is printed with
            // String.valueOf.
            functionResult = resolveFunction(functionRow.getFunction(), template);
            String value = functionResult instanceof TimeSeriesArray ?
                    countNumberOfNonZeroValues((TimeSeriesArray) functionResult) : String.valueOf(functionResult);

            StringBuilder rowText = writeRow(functionRow, value, tableFormat.getTableStyle().toString());
            if (startTableRowCount != 0) {
                rowText.append("</tr>");
                rowText.append("\n");
            }
            text.append(rowText);
            startTableRowCount = 1;
        }
        text.append("</table>");
        text.append("\n");
        if (log.isDebugEnabled()) log.debug("ForecastPerformanceTable " + table.getId() + " finished");
        return text.toString();
    }

    private static ForecastStatisticsTableFormatComplexType getTableFormat(final ReportForecastStatisticsTableComplexType table,
                                                                           final Map<String, ForecastStatisticsTableFormatComplexType> tableFormats) throws Exception {
        final String formatId = table.getFormatId();
        final ForecastStatisticsTableFormatComplexType tableFormat = tableFormats.get(formatId);
        // An undeclared format id is a configuration error naming both the format id and the table
        // id.
        if (tableFormat == null)
            throw new WorkflowPluginException("Invalid configuration: table format with id '" + formatId
                    + "' is used in table with id '"
                    + table.getId() + "' but is not defined in declaration section");
        return tableFormat;
    }

    private static StringBuilder writeRow(FunctionRowComplexType functionRow, String value, String tableStyleName) {
        StringBuilder tableRowText = new StringBuilder(200);
        tableRowText.append("<tr>");
        String columnValue;
        String htmlClassName;
        // Each row has exactly two cells: the row header and the function value.
        int nrOfColumns = 2;
        // The row's format names the class of both cells in the row.
        String columnFormat = functionRow.getFormat();
        for (int i = 0; i < nrOfColumns; i++) {
            if (i == 0) {
                // first column
                columnValue = ReportUtils.replaceComparisonSymbols(functionRow.getHeader());
            } else {
                //second column
                columnValue = value;
            }
            // With a table style both cells carry the same class, or none when the row has no
            // format.
            if (tableStyleName != null) {
                if (columnFormat == null) {
                    htmlClassName = "<td>";
                } else {
                    htmlClassName = composeColumnStartWithHtmlClassName(columnFormat, tableStyleName);
                }
                tableRowText.append(htmlClassName).append(columnValue).append("</td>");
            } else {
                if (i < nrOfColumns - 1) {
                    tableRowText.append("<td ").append(columnValue).append("</td>");
                } else {
                    tableRowText.append("<td ").append(columnValue);
                }
            }
        }
        return tableRowText;
    }

    private static String composeColumnStartWithHtmlClassName(String reportFormatName, String tableStyleName) {
        // Same class naming as the performance table, e.g. style 'stat' and format 'Bold' give
        // '<td  class=statBold>'.
        return "<td " + " class=" + tableStyleName + reportFormatName + ">";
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
        // The long forecast times are compared with explicit branches, avoiding the overflow that
        // subtraction cast to int could cause.
        final Comparator comparator = new Comparator<TimeSeriesArray>() {
            public int compare(TimeSeriesArray ts1, TimeSeriesArray ts2) {
                final long t1 = ts1.getHeader().getForecastTime();
                final long t2 = ts2.getHeader().getForecastTime();
                return t1 == t2 ? 0 : t1 < t2 ? -1 : 1;
            }
        };
        final TimeSeriesArray[] tsArray = ts.toArray();
        // The sort is stable, so forecasts with equal forecast times keep their input order.
        Arrays.sort(tsArray, comparator);
        return new TimeSeriesArrays(tsArray);
    }

    private static TimeSeriesArrays totNonMissingArrays(final TimeSeriesArrays totSet) {
        ArrayList<TimeSeriesArray> nonMissing = new ArrayList<TimeSeriesArray>(totSet.size());
        TimeSeriesArray tot;
        for (int i = 0, arraysNr = totSet.size(); i < arraysNr; i++) {
            tot = totSet.get(i);
            // Only series that are non-empty and hold at least one non-missing value are kept,
            // each stripped of its NaN steps.
            if (!tot.isEmpty() && tot.containsNonMissingValue()) {
                nonMissing.add(toNonCompletedMissing(tot));
            }
        }
        return new TimeSeriesArrays(nonMissing.toArray(new TimeSeriesArray[nonMissing.size()]));
    }

    /**
     * Returns a non compacted version of {@code TimeSeriesArray} that is always irregular; NaN values are left out.
     *
     * @param data The time series to convert.
     * @return The converted time series
     */
    private static TimeSeriesArray toNonCompletedMissing(final TimeSeriesArray data) {
        final IrregularTimeStep timeStep = IrregularTimeStep.INSTANCE;
        // The irregular output keeps the original times of the retained points; its capacity is
        // the input size.
        final TimeSeriesArray dataOut = new TimeSeriesArray(data.getHeader(), timeStep, data.size());
        for (int i = 0, count = data.size(); i < count; i++) {
            final float value = data.getValue(i);
            if (!Float.isNaN(value)) {
                dataOut.put(data.getTime(i), value);
            }
        }
        return dataOut;
    }

    private static float getObservedValue(TimeSeriesArray workForecastTRA, TimeSeriesArray observedTRA, int i) {
        // The forecast step time is matched exactly first, then against the closest observed time.
        // NaN is returned only when no closest index exists, and that NaN then sits in
        // workObserved.
        int index = observedTRA.indexOfTime(workForecastTRA.getTime(i));
        if (index != -1) {
            return observedTRA.getValue(index);
        } else {
            index = observedTRA.closestIndexOfTime(workForecastTRA.getTime(i));
            if (index == -1) {
                return Float.NaN;
            } else {
                return observedTRA.getValue(index);
            }
        }
    }

    private static String countNumberOfNonZeroValues(TimeSeriesArray ta) {
        int count = 0;
        for (int i = 0, nr = ta.size(); i < nr; i++) {
            // NaN compares unequal to 0 and is therefore counted; e.g. values [0, 1.2, NaN, 0]
            // give '2'.
            if (ta.getValue(i) != 0) {
                count++;
            }
        }
        return String.valueOf(count);
    }

    /**
     * This method uses a {@link nl.ixvodex.fews.system.plugin.report.Template}
     * to resolve the function.
     *
     * @param functionText function to resolve
     * @param template     template used to parse the function
     * @return function result
     */

    private static Object resolveFunction(final String functionText, final Template template)
    {
        Object tagObject;
        try
        {
            // A parse failure is not rethrown: after it is logged, the function text itself
            // becomes the result, so the table still renders with the raw text in the value cell.
            tagObject = template.parseTag(functionText);
        }
        catch (Exception e)
        {
            tagObject = functionText;
            log.error("Exception while trying to parse configured text '%s Table id=....., column  ......'. Message was: %s", functionText, e);
        }
        return tagObject;
    }
}
