/*
 * Builds an HTML fragment of precipitation report tables, one per configured sub-table, placed
 * side by side as cells of a one-row outer table. createMergedPrecipitationTable walks the
 * sub-tables, looks up each one's format settings, gathers its time series through getInSeries and
 * renders it with singleTable. createFromCastor copies the header texts, column count, widths and
 * name-column settings into static fields. The header-row and row-writing helpers read those
 * fields, so each sub-table's settings must be loaded just before it is rendered. Each series
 * gives one row, and its data cells hold sums over periods relative to time0, or a single value,
 * formatted with the instance locale.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.DataColumnChoice;
import nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportMergedPrecipitationTable {
    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesView timeSeriesView;
    private final Locale locale;
    /**
     * These fields are static, so all instances and threads share them. createFromCastor writes
     * them, and singleTable, the header-row methods and writeEmptyTableRow read them.
     */
    private static String headerRow1Text;
    private static String headerRow2Text;
    private static int dataColumns;
    private static boolean suppressNameColumn;
    private static int dataColumnWidth;
    private static int nameColumnWidth;
    private static String nameColumnText;
    private static String historicalSerieName = null;
    private static String forecastSerieName = null;
    private static String smdSerieName = null;
    private String cellFormat = "_thresholds";
    private String topRowStart = "<th";
    private String topRowEnd = "</th>";
    private String columnStart = "<td ";
    private String columnStartNoSpace = "<td";
    private String columnEnd = "</td>";
    private String leftColumnStart = "<td ";
    private String leftColumnEnd = "</td>";
    private String columnStart2 = "<td>";
    /**
     * This text goes into any cell whose value is NaN and into every data cell of an empty row.
     */
    private String noDataString = "-";

    /**
     * The locale only sets the decimal separator of the values formatted in singleTable.
     */
    public ReportMergedPrecipitationTable(TimeSeriesView timeSeriesView, Locale locale) {
        this.timeSeriesView = timeSeriesView;
        this.locale = locale;
    }

    /**
     * Besides returning a copy, this overwrites the static header, column-count, width and
     * name-column fields that singleTable and the header-row methods read. The last call wins for
     * every instance. Fields absent from the config keep their previous static value, except
     * nameColumnText, which falls back to "Time (hours)", and suppressNameColumn, which falls
     * back to false. A null config throws
     * IllegalArgumentException.
     */
    public static ReportMergedPrecipitationTableComplexType createFromCastor(ReportMergedPrecipitationTableComplexType castorObject, ReportTableInstanceComplexType tableInstance) throws IllegalArgumentException {
        // singleTable reads the table style, the data column definitions and the scrollable flag
        // from this copy. The static fields carry the other settings.
        ReportMergedPrecipitationTableComplexType configObject = new ReportMergedPrecipitationTableComplexType();
        if (castorObject == null) {
            throw new IllegalArgumentException("No valid Configuration");
        }

        if (castorObject.getHeaderRow1Text() != null) {
            headerRow1Text = castorObject.getHeaderRow1Text();
            configObject.setHeaderRow1Text(headerRow1Text);
        }
        if (castorObject.getHeaderRow2Text() != null) {
            headerRow2Text = castorObject.getHeaderRow2Text();
            configObject.setHeaderRow2Text(headerRow2Text);
        }
        if (castorObject.getDataColumnsCount() != 0) {
            dataColumns = castorObject.getDataColumnsCount();
            for (int i=0; i<castorObject.getDataColumnsCount(); i++) {
                configObject.setDataColumns(castorObject.getDataColumns());
            }
        }
        if (castorObject.getTableStyle() != null) {
            configObject.setTableStyle(castorObject.getTableStyle());
        }
        if (castorObject.hasDataColumnWidth()) {
            dataColumnWidth = castorObject.getDataColumnWidth();
            configObject.setDataColumnWidth(dataColumnWidth);
        }
        if (castorObject.hasNameColumnWidth()) {
            nameColumnWidth = castorObject.getNameColumnWidth();
            configObject.setNameColumnWidth(nameColumnWidth);
        }
        if (castorObject.hasSuppressNameColumn()) {
            suppressNameColumn = castorObject.getSuppressNameColumn();
        } else {
            suppressNameColumn = false;
        }
        if (castorObject.getNameColumnText() != null) {
            nameColumnText = castorObject.getNameColumnText();
        }
        else
        {
            nameColumnText = "Time (hours)";
        }

        if (castorObject.hasScrollableTable()) {
            configObject.setScrollableTable(castorObject.getScrollableTable());
        }
        return configObject;
    }


    public String createMergedPrecipitationTable(ReportTableInstanceComplexType tableInstance, ReportMergedPrecipitationTableComplexType mergedPrecipitationTableSettings,
                                                 Map tableSettings, ReportSettings settings, LocationSets locationSets, String locReportSetId, boolean isHistorical,
                                                 ZipOutputStream zipStream, String outputType) throws Exception {
        StringBuffer outputBuffer = new StringBuffer();
        StringBuffer bodyBuffer = new StringBuffer();
        // Loads the top-level settings into the static fields first. Each sub-table then
        // overwrites them again in the loop below.
        createFromCastor(mergedPrecipitationTableSettings, tableInstance);
        locationSets.get(locReportSetId);

        // Each choice becomes one cell of the single outer row, in configuration order.
        ReportTableInstanceComplexTypeChoice[] subTables = tableInstance.getReportTableInstanceComplexTypeChoice();
        outputBuffer.append("<table border=0>").append("<tr>");
        for (ReportTableInstanceComplexTypeChoice subTable : subTables) {
            ReportTableInstanceComplexTypeChoiceItem tableChoice = subTable.getReportTableInstanceComplexTypeChoiceItem();
            // Only nested table entries are handled at this level. Any other kind of entry stops
            // the whole report with an exception.
            if (tableChoice.getTable() == null) {
                throw new WorkflowPluginException("not implemented");
            } else {
                tableInstance = tableChoice.getTable();
                // tableSettings maps a format id to a config. This call must run before
                // singleTable because it sets the static column count, widths and header texts
                // that singleTable reads.
                ReportMergedPrecipitationTableComplexType tableSetting = createFromCastor(getTableSettings(tableInstance.getFormatId(), tableSettings), tableInstance);
                TimeSeriesArrays subSeries = getInSeries(tableChoice, settings);
                // Opens the sub-table's cell. columnEnd closes it after the if, so each sub-table
                // sits in its own td.
                outputBuffer.append(columnStart2);
                outputBuffer.append(singleTable(subSeries, tableSetting, settings));
            }
            outputBuffer.append(columnEnd);
        }
        outputBuffer.append("</tr>\n");
        outputBuffer.append("</table>\n");
        bodyBuffer = outputBuffer;
        return bodyBuffer.toString();
    }

    /**
     * An unknown format id returns null, which createFromCastor then rejects with
     * IllegalArgumentException.
     */
    private ReportMergedPrecipitationTableComplexType getTableSettings(String formatId, Map tableSettings) {
        return (ReportMergedPrecipitationTableComplexType) tableSettings.get(formatId);
    }

    /**
     * Renders one sub-table: two spanning header rows, a column-header row and a unit row, then
     * one row per series in the order of inSeries.
     */
    private StringBuffer singleTable(TimeSeriesArrays inSeries, ReportMergedPrecipitationTableComplexType tableSetting, ReportSettings settings) throws Exception {
        StringBuffer outputBuffer = new StringBuffer();
        // The pattern "#.#" keeps at most one decimal and drops a trailing zero, using the
        // locale's separator. For example, 12.34 becomes "12.3" and 5.0 becomes "5", and in a
        // German locale 12.34 becomes "12,3".
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(this.locale));

        outputBuffer.append(ReportUtils.writeTableStartTag(tableSetting.getTableStyle().toString())).append('\n');
        outputBuffer.append(addFirstHeaderRow(suppressNameColumn));
        outputBuffer.append(addSecondHeaderRow(suppressNameColumn));

        // nameOffset shifts the data columns one place right when the name column is shown. With 3
        // data columns the arrays then have 4 slots, and index 0 holds the name.
        int nameOffset = 0;
        int colNumber = dataColumns;
        if (!ReportMergedPrecipitationTable.suppressNameColumn) {
            nameOffset = 1;
        }
        String[] colBeginRow = new String[dataColumns+nameOffset];
        String[] colUnitRow = new String[dataColumns+nameOffset];

        if (!ReportMergedPrecipitationTable.suppressNameColumn) {
            colBeginRow[0] = nameColumnText;
            colUnitRow[0] = "&nbsp;";
        }

        for (int i=0; i < dataColumns; i++ ) {
            colBeginRow[i+nameOffset] = tableSetting.getDataColumns(i).getColumnHeader();
            colUnitRow[i+nameOffset] = tableSetting.getDataColumns(i).getUnitHeader();
        }

        // Writes the column headers as td cells, with the name column at nameColumnWidth and the
        // data columns at dataColumnWidth. A width of 0 leaves the width attribute out.
        outputBuffer.append("<tr>");
        for (int i = 0, n = colBeginRow.length; i < n; i++) {
            StringBuffer tempBuffer = new StringBuffer();
            if (i==0 && !ReportMergedPrecipitationTable.suppressNameColumn)  {
                addTableDefinition(colBeginRow[i], 0, 0, nameColumnWidth, tempBuffer, false);
            } else {
                addTableDefinition(colBeginRow[i], 0, 0, dataColumnWidth, tempBuffer, false);
            }
            outputBuffer.append(tempBuffer);
        }
        outputBuffer.append("</tr>\n");

        outputBuffer.append("<tr>");
        for (int i = 0, n = colUnitRow.length; i < n; i++) {
            StringBuffer tempBuffer = new StringBuffer();
            if (i==0 && !ReportMergedPrecipitationTable.suppressNameColumn)  {
                addTableDefinition(colUnitRow[i], 0, 0, nameColumnWidth, tempBuffer, false);
            } else {
                addTableDefinition(colUnitRow[i], 0, 0, dataColumnWidth, tempBuffer, false);
            }
            outputBuffer.append(tempBuffer);
        }
        outputBuffer.append("</tr>\n");

         // The split marker goes after all four header rows, so only data rows follow it.
         if (tableSetting.getScrollableTable()) {
            outputBuffer.append(ReportUtils.splitTable(tableSetting.getTableStyle().toString())).append('\n');
        }

        // One array is reused for all rows. The split branch rewrites every slot on each row and
        // writeEmptyTableRow refills it, so no value carries over from the previous row.
        String[] colArray = new String[dataColumns+nameOffset];
        for (int i=0, n=inSeries.size(); i<n; i++) {
            TimeSeriesArray series = inSeries.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
            TimeStep timeStep = series.getTimeStep();
            // An empty series still gets a row with its location name and "-" in every data cell.
            if (series.isEmpty()) {
                outputBuffer.append(writeEmptyTableRow(header.getLocationName(), colUnitRow, colArray));
                continue;
            }
            long seriesStart = series.getStartTime();
            long seriesEnd = series.getEndTime();
            // Both bounds are inclusive, so a series that starts or ends exactly at time0 is still
            // split and computed.
            if (seriesStart <= settings.getTime0() && seriesEnd >= settings.getTime0()) {
                // split the series at time0 into a historical and a forecast part
                Period beforePeriod = new Period(seriesStart, settings.getTime0());
                Period afterPeriod = new Period(settings.getTime0(), seriesEnd);
                TimeSeriesArray beforeSeries = series.subArray(beforePeriod);
                TimeSeriesArray afterSeries = series.subArray(afterPeriod);
                if (!ReportMergedPrecipitationTable.suppressNameColumn) {
                    colArray[0] = header.getLocationName();
                }
                // Each data column is computed from its own DataColumnChoice. retrievedValue stays
                // NaN when no branch assigns it, and the cell then shows "-".
                for(int j=0; j<dataColumns; j++) {
                    float retrievedValue = Float.NaN;
                    DataColumnChoice dataColumnChoice = tableSetting.getDataColumns(j).getDataColumnChoice();
                    if (dataColumnChoice == null) {
                        throw new WorkflowPluginException("mergedPrecipitationTable: dataColumns must contain relativeViewPeriod or singleValue !");
                    } else if (dataColumnChoice.getRelativeViewPeriod() != null) {
                        int startPeriod = CastorUtils.parseInt( dataColumnChoice.getRelativeViewPeriod().getStart(), 0, "start", ConfigFile.NONE);
                        int endPeriod = CastorUtils.parseInt( dataColumnChoice.getRelativeViewPeriod().getEnd(), 0,  "end", ConfigFile.NONE);
                        // Gives the milliseconds per configured unit, so the period counts can be
                        // added to time0.
                        long unitMultiplier = getTimeUnitMultiplier(dataColumnChoice.getRelativeViewPeriod().getUnit());
                        long intervalStart;
                        long intervalEnd;
                        intervalStart = 0;
                        intervalEnd = 0;
                        // Example: start -24, end 0 and unit HOUR give startTime = time0 -
                        // 86,400,000 ms and endTime = time0. That window takes the first branch
                        // and is summed from beforeSeries.
                        long startTime = settings.getTime0()+ startPeriod*unitMultiplier;
                        long endTime = settings.getTime0()+ endPeriod*unitMultiplier;
                        // Only windows wholly before or wholly after time0 are summed. A window
                        // that straddles time0, such as -6 to 6, or the window 0 to 0, matches
                        // neither branch and shows "-".
                        if (endPeriod <= 0 && startPeriod < 0) {
                            // The accumulation window starts at timeStep.nextTime(startTime)
                            // rather than at startTime itself.
                            retrievedValue = calculateMergedPrecipitation(beforeSeries, timeStep.nextTime(startTime),
                                    endTime);

                        } else if (startPeriod >= 0 && endPeriod > 0) {
                            retrievedValue = calculateMergedPrecipitation(afterSeries, timeStep.nextTime(startTime),
                                    endTime);
                        }
                    }
                    else if(dataColumnChoice.getSingleValue().getType() == 0) {
                        retrievedValue = series.getValue(series.indexOfTime(seriesStart));
                    } else {
                        // Any other singleValue type takes the last value flagged reliable or
                        // doubtful. An index of -1 means there is none, so the cell shows "-".
                        int index = series.lastIndexOfReliableOrDoubtful();
                        if (index != -1) {
                            retrievedValue = series.getValue(index);
                        }
                    }
                    if (Float.isNaN(retrievedValue)) {
                        colArray[j+nameOffset] = noDataString;
                    } else {
                        colArray[j+nameOffset] = String.valueOf(df.format(retrievedValue));
                    }
                }
                outputBuffer.append(writeTableRow (colUnitRow, colArray));
            } else {
                // A series that lies entirely before or after time0 cannot be split. It is logged
                // and rendered as an empty row.
                log.warn(header.toString() + ": time series period does not include time0, no computation possible! Period=" + series.getPeriod().toString() +
                        "  time0=" + new Date(settings.getTime0()).toString());
                outputBuffer.append(writeEmptyTableRow(header.getLocationName(), colUnitRow, colArray));
            }

        }
        // writeTableEnd gets the same scrollable flag that decided whether splitTable was written
        // above.
        outputBuffer.append(ReportUtils.writeTableEnd(tableSetting.getScrollableTable()));
        outputBuffer.append("<br>");
        return outputBuffer;
    }

    /**
     * Fills every slot with "-", then puts the location name in slot 0 unless the name column is
     * suppressed. With the name column suppressed, the location does not appear in the row at all.
     */
    private String writeEmptyTableRow(String locId, String[] dataArr, String[] colArray) {
        Arrays.fill(colArray,noDataString);
        if (!ReportMergedPrecipitationTable.suppressNameColumn) {
            colArray[0] = locId;
        }
        return writeTableRow (dataArr, colArray);

    }

    /**
     * dataArr only supplies the cell count. The cells come from colArray in order and carry no
     * width attribute.
     */
    private String writeTableRow(String[] dataArr,String[] colArray) {
        StringBuilder outputBuffer = new StringBuilder("<tr>");
        StringBuffer tempBuffer;
        for (int j = 0, n = dataArr.length; j < n; j++) {
            tempBuffer = new StringBuffer();
            addTableDefinition(colArray[j], 0, 0, 0, tempBuffer, false);
            outputBuffer.append(tempBuffer);
        }
        outputBuffer.append("</tr>\n");
        return outputBuffer.toString();
    }

    /**
     * Converts a unit into milliseconds; for example, HOUR gives 3,600,000 and WEEK gives
     * 604,800,000, both within int range. Any other unit returns -1.
     */
    private long getTimeUnitMultiplier(TimeUnitEnumStringType unit) {
        if (unit.equals(TimeUnitEnumStringType.SECOND))
            return 1000;
        if (unit.equals(TimeUnitEnumStringType.MINUTE))
            return 60*1000;
        if (unit.equals(TimeUnitEnumStringType.HOUR))
            return 60*60*1000;
        if (unit.equals(TimeUnitEnumStringType.DAY))
            return 24*60*60*1000;
        if (unit.equals(TimeUnitEnumStringType.WEEK))
            return 7*24*60*60*1000;
        return -1;
    }

    /**
     * Builds the first header row of th cells: a blank cell over the name column unless it is
     * suppressed, then headerRow1Text spanning all dataColumns columns. With dataColumns at 0, the
     * colspan attribute is left out.
     */
    private StringBuffer addFirstHeaderRow(boolean suppressNameColumn) {
        StringBuffer result = new StringBuffer();
        StringBuffer tempBuffer = new StringBuffer();
        tempBuffer.append("<tr>");
        if (!suppressNameColumn) {
            addTableDefinition("&nbsp;", 0, 0, nameColumnWidth, tempBuffer, true);
        }
        addTableDefinition(headerRow1Text,dataColumns, 0, 0, tempBuffer, true);
        tempBuffer.append("</tr>\n");
        result.append(tempBuffer);
        return result;
    }

    /**
     * Uses the same layout as the first header row, with headerRow2Text as the spanning text.
     */
    private StringBuffer addSecondHeaderRow(boolean suppressNameColumn) {
        StringBuffer result = new StringBuffer();
        StringBuffer tempBuffer = new StringBuffer();
        tempBuffer.append("<tr>");
        if (!suppressNameColumn) {
            addTableDefinition("&nbsp;", 0, 0, nameColumnWidth, tempBuffer, true);
        }
        addTableDefinition(headerRow2Text,dataColumns, 0, 0, tempBuffer, true);
        tempBuffer.append("</tr>\n");
        result.append(tempBuffer);
        return result;
    }

    /**
     * Appends one th or td cell to tempBuffer and returns that same buffer. colspan and rowspan
     * are written only when nonzero, so colspan 3 with rowspan 0 gives "<td colspan=3>". value is
     * inserted as given, so header text can carry markup such as "&nbsp;".
     */
    private StringBuffer addTableDefinition(String value, int colspan, int rowspan, int width,
                                            StringBuffer tempBuffer, boolean isTH) {
        if (isTH)
            tempBuffer.append(topRowStart);
        else
            tempBuffer.append(columnStartNoSpace);

        if (colspan != 0 || rowspan != 0) {
            if (colspan > 0 && rowspan == 0) {
                tempBuffer.append(" colspan=").append(colspan);
            } else if (colspan == 0 && rowspan > 0) {
                tempBuffer.append(" rowspan=").append(rowspan);
            } else {
                tempBuffer.append(" colspan=").append(colspan).append(" rowspan=").append(rowspan);
            }
        }
        if (width != 0) {
            tempBuffer.append(" width=").append(width);
        }
        tempBuffer.append('>');

        tempBuffer.append(value);
        if (isTH)
            tempBuffer.append(topRowEnd);
        else
            tempBuffer.append(columnEnd);

        return tempBuffer;
    }

    /**
     * Cuts series to the period from startTime to endTime and sums all values of that sub-array,
     * over indices 0 up to its size.
     */
    private float calculateMergedPrecipitation(TimeSeriesArray series, long startTime, long endTime)
    {
        TimeSeriesArray subSeries = series.subArray(new Period(startTime, endTime));
        return subSeries.getAccumulatedFloatValue(0, subSeries.size());
    }

    /**
     * Resolves a choice item to its series: a single timeSeries id, the ids of a tableRow, or the
     * timeSeries of each entry of a nested table. For a list, the result for the first id becomes
     * the collection, and the arrays for later ids are added to it in order. An empty list returns
     * null.
     */
    private TimeSeriesArrays getInSeries(ReportTableInstanceComplexTypeChoiceItem tableChoice, ReportSettings settings) throws WorkflowPluginException {
        TimeSeriesArrays inSeries = null;
        if (tableChoice.getTimeSeries() != null) {
            inSeries = settings.getTimeSeriesArrays(tableChoice.getTimeSeries().getContent());

        } else if (tableChoice.getTableRow() != null) {
            for (int j=0, m=tableChoice.getTableRow().getTimeSeriesCount(); j<m; j++) {
                String seriesId = tableChoice.getTableRow().getTimeSeries(j).getContent();
                if (j == 0) {
                    inSeries = settings.getTimeSeriesArrays(seriesId);
                } else {
                    inSeries.addAll(settings.getTimeSeriesArrays(seriesId));
                }
            }
        } else {
            for (int j = 0, m = tableChoice.getTable().getReportTableInstanceComplexTypeChoiceCount(); j < m; j++) {
                // Each entry of the nested table must carry a timeSeries element for this lookup.
                String seriesId = tableChoice.getTable().getReportTableInstanceComplexTypeChoice(j).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().getContent();
                if (j == 0) {
                    inSeries = settings.getTimeSeriesArrays(seriesId);
                } else {
                    inSeries.addAll(settings.getTimeSeriesArrays(seriesId));
                }
            }
        }
        return inSeries;
    }
}
