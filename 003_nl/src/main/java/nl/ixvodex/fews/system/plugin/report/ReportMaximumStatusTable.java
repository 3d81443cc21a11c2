/*
 * Turns configured report table layouts into an HTML string of threshold warning cells, one
 * coloured cell per shown time step or one cell per series or location. createMaximumStatusTable
 * walks the table instance, loads each table's settings into instance fields through
 * createFromCastor, and sends each row to createSingleRow. That method collects the time series
 * arrays from ReportSettings and the threshold group and value attribute map ids for each header.
 * It then chooses either a forecast row of warning levels per time step, which can take the
 * maximum over several steps, or a single observed cell built from the last value. The row writers
 * read the fields that the most recent createFromCastor call left behind, so settings must be
 * loaded before any header or row is written.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType;
import nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexTypeSequence;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Not stateless: every createFromCastor call and every row write overwrites fields, so the HTML
 * depends on the order of calls on one instance.
 */
public class ReportMaximumStatusTable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Sentinel written into aggregated warning series and warning arrays when a step's inputs are
     * neither complete nor completely missing; writeWarningsInTableRow turns it into a
     * partlyMissingText cell with class suffix PartlyMissing.
     */
    private static final int PARTLY_MISSING = -888;

    /**
     * Joined to tableStyle to form cell CSS classes; with tableStyle "fc" and level 2 a cell gets
     * class=fc_thresholds_2.
     */
    private static final String cellFormat = "_thresholds";
    private static final String rowStart = "<tr>";
    private static final String rowEnd = "</tr>\n";
    /**
     * Has no closing '>' so callers can append attributes such as colspan first.
     */
    private static final String topRowStart = "<th";
    private static final String topRowEnd = "</th>";
    /**
     * Ends with a space so attributes can be appended directly before the closing '>'.
     */
    private static final String columnStart = "<td ";
    private static final String columnEnd = "</td>";

    /**
     * Resolves configured map ids to value attribute maps; see getValueAttributeMap for the
     * fallback when no id is given.
     */
    private final ValueAttributeMaps valueAttributeMaps;
    /**
     * Source of TimeSeriesInfos, whose last values and contents drive the observed cells and the
     * no-data checks.
     */
    private final TimeSeriesView timeSeriesView;
    private final ThresholdGroups thresholdGroups;
    /**
     * Provides the value attribute map used when a series has no map id of its own.
     */
    private final ThresholdWarningLevels thresholdWarningLevels;
    private final Locale locale;
    private final TimeZone timeZone;

    /**
     * The fields from here down to checkOnPartlyMissing are filled by createFromCastor; those set
     * only when present in the configuration keep the value of an earlier call.
     */
    private String mainHeaderText = null;
    private String tableStyle = null;
    /**
     * Number of input time steps merged into one shown cell; it is a divisor in the header,
     * empty-row and warning-row writers, so it must be positive before any of them run.
     */
    private int timeStepsAggregation = 0;
    /**
     * Number of shown columns covered by one time label; it is a divisor in writeTimeHeaderRow
     * whenever times are present.
     */
    private int timeHeaderInterval = 0;
    private int colWidth = 0;
    /**
     * Number of input time steps the table covers; getTimesInTableArray reads the last element of
     * an array of this length, so it must be at least one.
     */
    private int timeStepsInTable = 0;
    private boolean timeHeaderDisplayMinutes = false;
    private String timeHeaderDisplayFormat = null;
    private boolean suppressNameColumn = false;
    private String singleColumnHeader = null;
    private boolean showWarningLevelNames = false;
    private String noThresholdsDefinedText = null;
    private String noDataAvailableText = null;
    private String partlyMissingText = null;
    private boolean checkOnPartlyMissing = false;
    /**
     * Indexed by severity and counted by addValueToWarningLevelArray; it is reallocated to the
     * size of the row's value attribute map at the start of each row.
     */
    private int[] warningLevel = null;  // needed to keep track of the maximum warning of all locations
    /**
     * Reset to false per render and set true once any inner table is closed.
     */
    private boolean createdLastObservedTable = false;
    /**
     * Taken from the current table instance; when true only series with thresholds are kept and
     * all of them collapse into one row or cell.
     */
    private boolean mergedLocations = false;

    /**
     * Built in createMaximumStatusTable and read by createForecastTableHeaders, so forecast
     * headers can only be written within that call.
     */
    private FastDateFormat startTimeDisplayFormat = null;

    /**
     * Stores only collaborators; no rendering settings exist until createFromCastor has run.
     */
    public ReportMaximumStatusTable(
            final ValueAttributeMaps valueAttributeMaps,
            final ThresholdGroups thresholdGroups,
            final ThresholdWarningLevels thresholdWarningLevels,
            final TimeSeriesView timeSeriesView,
            final Locale locale,
            final TimeZone timeZone) {
        this.valueAttributeMaps = valueAttributeMaps;
        this.thresholdGroups = thresholdGroups;
        this.thresholdWarningLevels = thresholdWarningLevels;
        this.timeSeriesView = timeSeriesView;
        this.locale = locale;
        this.timeZone = timeZone;
    }

    /**
     * Copies the configuration into instance fields and returns a new object holding the same
     * settings with defaults filled in ("&nbsp;" texts, partly missing block). ShowAsSingleColumn
     * and ScrollableTable go only into the returned object, so callers must ask that object, not
     * the fields, about layout and scrolling.
     */
    public ReportMaximumStatusTableComplexType createFromCastor(final ReportMaximumStatusTableComplexType config) throws IllegalArgumentException {
        final ReportMaximumStatusTableComplexType complexType = new ReportMaximumStatusTableComplexType();

        // Check Configuration is available
        if (config == null) {
            // Thrown before any field is touched, so a null configuration leaves the previously
            // loaded settings intact.
            throw new IllegalArgumentException("No valid " + "Configuration");
        }

        // Read the MainHeaderText
        if (config.getMainHeaderText() != null) {
            mainHeaderText = config.getMainHeaderText();
            complexType.setMainHeaderText(config.getMainHeaderText());
        }

        // Read the TimeStepsAggregation
        if (config.hasTimeStepsAggregation()) {
            timeStepsAggregation = config.getTimeStepsAggregation();
            complexType.setTimeStepsAggregation(config.getTimeStepsAggregation());
        }

        // Read the TimeStepsInTable
        if (config.hasTimeStepsInTable()) {
            timeStepsInTable = config.getTimeStepsInTable();
            complexType.setTimeStepsInTable(config.getTimeStepsInTable());
        }

        // Read the TimeHeaderInterval
        if (config.hasTimeHeaderInterval()) {
            timeHeaderInterval = config.getTimeHeaderInterval();
            complexType.setTimeHeaderInterval(config.getTimeHeaderInterval());
        }

        // Read the TableStyle
        if (config.getTableStyle() != null) {
            tableStyle = config.getTableStyle().toString();
            complexType.setTableStyle(config.getTableStyle());
        }

        // Read the ColWidth
        if (config.getColWidth() != 0) {
            colWidth = config.getColWidth();
            complexType.setColWidth(config.getColWidth());
        }

        // Read the TimeHeaderDisplayMinutes
        if (config.getReportMaximumStatusTableComplexTypeChoice().hasTimeHeaderDisplayMinutes()) {
            timeHeaderDisplayMinutes = config.getReportMaximumStatusTableComplexTypeChoice().getTimeHeaderDisplayMinutes();
            timeHeaderDisplayFormat = null;
        } else {
            // In this branch the minutes flag is not reset and keeps its earlier value.
            timeHeaderDisplayFormat = config.getReportMaximumStatusTableComplexTypeChoice().getTimeHeaderDisplayFormat();
        }
        complexType.setReportMaximumStatusTableComplexTypeChoice(
                config.getReportMaximumStatusTableComplexTypeChoice());

        // Read the ShowAsSingleColumn
        if (config.hasShowAsSingleColumn()) {
            complexType.setShowAsSingleColumn(config.getShowAsSingleColumn());
        }

        // Read the SingleColumnHeader
        singleColumnHeader = "Obs.";
        if (config.getSingleColumnHeader() != null) {
            singleColumnHeader = config.getSingleColumnHeader();
        }

        // Defaults to true, which makes a single-column table open a new row instead of writing a
        // separate empty inner table first.
        suppressNameColumn = true;
        // Read the SuppressNameColumn
        if (config.hasSuppressNameColumn()) {
            suppressNameColumn = config.getSuppressNameColumn();
        }

        // Read the ShowWarningLevelNames
        showWarningLevelNames = config.getShowWarningLevelNames();
        complexType.setShowWarningLevelNames(config.getShowWarningLevelNames());

        // Read the NoThresholdsDefinedText
        if (config.getNoThresholdsDefinedText() != null) {
            noThresholdsDefinedText = config.getNoThresholdsDefinedText();
            complexType.setNoThresholdsDefinedText(config.getNoThresholdsDefinedText());
        } else {
            // A non-breaking space keeps the cell from collapsing in HTML when no text is
            // configured.
            noThresholdsDefinedText = "&nbsp;";
            complexType.setNoThresholdsDefinedText("&nbsp;");
        }

        // Read the NoDataAvailableText
        if (config.getNoDataAvailableText() != null) {
            noDataAvailableText = config.getNoDataAvailableText();
            complexType.setNoDataAvailableText(config.getNoDataAvailableText());
        } else {
            noDataAvailableText = "&nbsp;";
            complexType.setNoDataAvailableText("&nbsp;");
        }

        // Read the CheckOnPartlyMissing
        if (config.getReportMaximumStatusTableComplexTypeSequence() != null) {
            final ReportMaximumStatusTableComplexTypeSequence reportMaximumStatusTableComplexTypeSequence =
                    config.getReportMaximumStatusTableComplexTypeSequence();

            checkOnPartlyMissing = reportMaximumStatusTableComplexTypeSequence.getCheckOnPartlyMissing();

            // A new sequence is built so the returned object always carries a non-null
            // partlyMissingText whenever a sequence was configured.
            ReportMaximumStatusTableComplexTypeSequence outputConfiguration = new ReportMaximumStatusTableComplexTypeSequence();
            outputConfiguration.setCheckOnPartlyMissing(checkOnPartlyMissing);

            if(reportMaximumStatusTableComplexTypeSequence.getPartlyMissingText() != null) {
                partlyMissingText = reportMaximumStatusTableComplexTypeSequence.getPartlyMissingText();
                outputConfiguration.setPartlyMissingText(partlyMissingText);
            } else {
                partlyMissingText = "&nbsp;";
                outputConfiguration.setPartlyMissingText(partlyMissingText);
            }

            complexType.setReportMaximumStatusTableComplexTypeSequence(outputConfiguration);
        } else {
            checkOnPartlyMissing = false;
            partlyMissingText = "&nbsp;";
        }

        //Read the ScrollableTable
        if(config.hasScrollableTable())
            complexType.setScrollableTable(config.getScrollableTable());


        // Return the new ComplexType
        return complexType;
    }


    /**
     * Builds the whole HTML table. Each child table gets its settings from formatIdStatusTableMap
     * and becomes its own inner table. Consecutive plain rows share one inner table whose headers
     * come from outerTableType. It is closed when the next choice is a table or the list ends.
     */
    public String createMaximumStatusTable(final ReportTableInstanceComplexType inTable, final ReportMaximumStatusTableComplexType outerTableType, final Map<String, ReportMaximumStatusTableComplexType> formatIdStatusTableMap, final ReportSettings settings) throws WorkflowPluginException {
        // Loads the outer settings into the fields; later sub-table loads overwrite them, so plain
        // rows written after a sub-table use the fields that sub-table loaded.
        final ReportMaximumStatusTableComplexType tableType = createFromCastor(outerTableType);

        // With the minutes flag the start date uses a fixed day-date-time pattern; otherwise the
        // configured pattern is used for the header date too.
        if (tableType.getReportMaximumStatusTableComplexTypeChoice().hasTimeHeaderDisplayMinutes())
            startTimeDisplayFormat = FastDateFormat.getInstance("EEE dd/MM/yy HH:mm", timeZone, locale, null);
        else
            startTimeDisplayFormat = FastDateFormat.getInstance(tableType.getReportMaximumStatusTableComplexTypeChoice().getTimeHeaderDisplayFormat(), timeZone, locale, null);

        // The calendar is built from the same time zone and locale, so the start date is shown in
        // the configured zone.
        startTimeDisplayFormat.setCalendar(new FewsCalendar(timeZone, locale));
        // Overwritten per sub-table below; rows are filtered and merged according to whichever
        // instance was read last.
        mergedLocations = inTable.getMergedLocations();

        final StringBuffer buffer = new StringBuffer();
        ReportTableInstanceComplexTypeChoice[] choices = inTable.getReportTableInstanceComplexTypeChoice();

        buffer.append(outerTableInitialisation(" border=0"));

        // True while a single-column sub-table has opened a table row and left it open, so the
        // next multi-column sub-table reuses that row instead of opening another.
        boolean noPrecendingElementTable = false;
        createdLastObservedTable = false;
        // True while an inner table for plain rows is open and waiting to be closed.
        boolean createfirsttable = false;

        for (int i = 0, n = choices.length; i < n; i++) {
            ReportTableInstanceComplexTypeChoiceItem choice = choices[i].getReportTableInstanceComplexTypeChoiceItem();

            if (choice.getTable() != null) {
                ReportTableInstanceComplexType subTable = choice.getTable();
                // Throws IllegalArgumentException when the sub-table's format id has no entry in
                // the map.
                final ReportMaximumStatusTableComplexType tableSettings = getTableSettings(subTable.getFormatId(), formatIdStatusTableMap);
                ReportMaximumStatusTableComplexType currentTableType = createFromCastor(tableSettings);
                mergedLocations = subTable.getMergedLocations();

                if (currentTableType.getShowAsSingleColumn()) {
                    // With the name column shown, an inner table without rows (only its opening,
                    // optional scroll wrapper and closing) is written before the data table; with
                    // it suppressed a new row is opened instead.
                    if (!suppressNameColumn) {
                        buffer.append(innerTableInitialisation(currentTableType));

                        //check if table scrolling is enabled
                        if (currentTableType.getScrollableTable())
                            buffer.append(ReportUtils.splitTable(currentTableType.getTableStyle().toString())).append('\n');

                        buffer.append(innerTableFinalisation(currentTableType));
                    } else {
                        buffer.append(rowStart).append('\n');
                    }

                    buffer.append(innerTableInitialisation(currentTableType));
                    buffer.append(createSingleColumnHeaders(choice, currentTableType, settings));

                    //check if table scrolling is enabled
                    if (currentTableType.getScrollableTable())
                        buffer.append(ReportUtils.splitTable(currentTableType.getTableStyle().toString())).append('\n');
                    // Rows of the sub-table, including those of deeper nested tables, are written
                    // with the sub-table's settings.
                    buffer.append(createTable(subTable, currentTableType, settings));

                    buffer.append(innerTableFinalisation(currentTableType));
                    // The row stays open so a following multi-column sub-table can sit next to
                    // this single column.
                    noPrecendingElementTable = true;
                } else {
                    // Opens a row only when no single-column sub-table left one open.
                    if (!noPrecendingElementTable) {
                        buffer.append(rowStart);
                    }

                    buffer.append(innerTableInitialisation(currentTableType));
                    buffer.append(createSingleMaximumStatusTableHeaders(choice, currentTableType, settings));

                    //check if table scrolling is enabled
                    if (currentTableType.getScrollableTable())
                        buffer.append(ReportUtils.splitTable(currentTableType.getTableStyle().toString())).append('\n');
                    buffer.append(createTable(subTable, currentTableType, settings));

                    buffer.append(innerTableFinalisation(currentTableType));
                    // Closes the row whether it was opened here or by a preceding single-column
                    // sub-table.
                    buffer.append(rowEnd);
                    noPrecendingElementTable = false;
                }
            } else {
                // The first plain row after a sub-table, or at the start, opens an inner table and
                // writes headers from the outer settings before any row.
                if (!createfirsttable) {
                    buffer.append(innerTableInitialisation(outerTableType));
                    if (outerTableType.getShowAsSingleColumn())
                        buffer.append(createSingleColumnHeaders(choice, outerTableType, settings));
                    else
                        buffer.append(createSingleMaximumStatusTableHeaders(choice, outerTableType, settings));

                    //check if table scrolling is enabled
                    if (outerTableType.getScrollableTable())
                        buffer.append(ReportUtils.splitTable(outerTableType.getTableStyle().toString())).append('\n');
                    createfirsttable = true;
                }

                // Passes the normalized outer settings for the empty-row case and the raw outer
                // settings to choose between single-column and forecast layout.
                buffer.append(createSingleRow(choice, tableType, settings, outerTableType));
            }

            // Short-circuiting on the last index keeps choices[i + 1] in bounds; the inner table
            // is closed before a sub-table starts or at the end.
            if (createfirsttable && (i == n - 1 || choices[i + 1].getReportTableInstanceComplexTypeChoiceItem().getTable() != null)) {
                buffer.append(innerTableFinalisation(outerTableType));
                createfirsttable = false;
            }
        }

        // Closes the border-less outer table opened before the loop.
        buffer.append(outerTableFinalisation());
        return buffer.toString();
    }


    /**
     * Flattens nested tables depth-first into rows of the same inner table, using one tableType
     * for all of them and writing no extra headers.
     */
    private StringBuffer createTable(final ReportTableInstanceComplexType inTable, final ReportMaximumStatusTableComplexType tableType, final ReportSettings settings) throws WorkflowPluginException {
        StringBuffer buffer = new StringBuffer();
        ReportTableInstanceComplexTypeChoice[] choices = inTable.getReportTableInstanceComplexTypeChoice();
        for (ReportTableInstanceComplexTypeChoice choice2 : choices) {
            ReportTableInstanceComplexTypeChoiceItem choice = choice2.getReportTableInstanceComplexTypeChoiceItem();
            if (choice.getTable() != null) {
                buffer.append(createTable(choice.getTable(), tableType, settings));
            } else {
                buffer.append(createSingleRow(choice, tableType, settings, tableType));
            }
        }
        return buffer;
    }


    /**
     * Derives the start date and column times from the series of a single choice; for a table
     * choice only its first item is used.
     */
    private StringBuffer createSingleMaximumStatusTableHeaders(final ReportTableInstanceComplexTypeChoiceItem choice, final ReportMaximumStatusTableComplexType tableType, final ReportSettings settings) throws WorkflowPluginException {
        final TimeSeriesArrays inSeries;

        if (choice.getTable() != null)
            inSeries = getInSeries(choice.getTable().getReportTableInstanceComplexTypeChoice(0).getReportTableInstanceComplexTypeChoiceItem(), settings);
        else
            inSeries = getInSeries(choice, settings);

        // A null or empty series gives a null date and null times, and writeTimeHeaderRow then
        // writes no time columns.
        return createForecastTableHeaders(getTimeSeriesStartDate(inSeries), getTimesInTableArray(inSeries, timeStepsInTable));
    }

    //generate a header with text
    private StringBuffer createSingleColumnHeaders(final ReportTableInstanceComplexTypeChoiceItem choice, final ReportMaximumStatusTableComplexType tableType, final ReportSettings settings) {
        //create headers
        final StringBuffer buffer = new StringBuffer();
        buffer.append(createSingleColumnHeaders(tableType));
        return buffer;
    }


    /**
     * Throws IllegalArgumentException instead of returning null for an unknown format id, so
     * callers can use the result directly.
     */
    private static ReportMaximumStatusTableComplexType getTableSettings(final String formatId, final Map<String, ReportMaximumStatusTableComplexType> tableSettings) {
        final ReportMaximumStatusTableComplexType settings = tableSettings.get(formatId);
        if (settings == null)
            throw new IllegalArgumentException("Can not find maximum status table for format id " + formatId);

        return settings;
    }

    /**
     * Builds one table row (or a set of rows) from a timeSeries element or a tableRow of merged
     * locations. The outer table's ShowAsSingleColumn flag picks the observed single-cell layout
     * or the forecast row layout.
     */
    private StringBuffer createSingleRow(final ReportTableInstanceComplexTypeChoiceItem choice, final ReportMaximumStatusTableComplexType tableType, final ReportSettings settings, final ReportMaximumStatusTableComplexType outerTable) throws WorkflowPluginException {
        StringBuffer buffer;
        final TimeSeriesArrays inArrays;

        String mapId = null;

        if (choice.getTimeSeries() != null) {
            // table with TimeSeriesElement
            inArrays = getTimeSeriesArraysFromTimeSeries(choice.getTimeSeries().getContent(), settings);
        } else if (choice.getTableRow().getTimeSeriesCount() == 0) {
            //table with TableRow (mergedlocation) but without forecasts
            return writeEmptyRowInTabeWithSpecialStyle(tableType.getTimeStepsInTable(), tableType.getTimeStepsAggregation(), noDataAvailableText, "NaN");
        } else {
            // table with TableRowElement
            inArrays = getTimeSeriesArraysFromTableRow(choice, settings);

        }

        //time series arrays that contain threshold groups for each time series
        final Map<TimeSeriesHeader, String> thresholdGroupIds = new HashMap<>();
        final Map<TimeSeriesHeader, String> valueAttributeMapIds = new HashMap<>();

        // For a timeSeries element every array stored under its content key gets the element's
        // single map id and threshold group id.
        if (!(choice.getTimeSeries() == null) && !(inArrays == null)) {
            //case time series element
            for (int i = 0, n = inArrays.size(); i < n; i++) {
                mapId = choice.getTimeSeries().getContent();
                final String defaultMapId = choice.getTimeSeries().getMapId();
                final TimeSeriesArray timeSeriesArray = settings.getTimeSeriesArrays(mapId).get(i);
                valueAttributeMapIds.put(timeSeriesArray.getHeader(), defaultMapId);

                final String thresholdGroupId = choice.getTimeSeries().getThresholdGroupId();
                thresholdGroupIds.put(timeSeriesArray.getHeader(), thresholdGroupId);
            }
        } else {
            //case table row element (merge locations)
            for (int i = 0, n = choice.getTableRow().getTimeSeriesCount(); i < n; i++) {
                mapId = choice.getTableRow().getTimeSeries(i).getContent();
                final String defaultMapId = choice.getTableRow().getTimeSeries(i).getMapId();
                final String thresholdGroupId = choice.getTableRow().getTimeSeries(i).getThresholdGroupId();
                //there could be multiple historic time series per location
                for (int j = 0, m = settings.getTimeSeriesArrays(mapId).size(); j < m; j++) {
                    final TimeSeriesArray timeSeriesArray = settings.getTimeSeriesArrays(choice.getTableRow().getTimeSeries(i).getContent()).get(j);
                    valueAttributeMapIds.put(timeSeriesArray.getHeader(), defaultMapId);
                    thresholdGroupIds.put(timeSeriesArray.getHeader(), thresholdGroupId);
                }
            }
        }

        // The layout decision uses the outer table's flag, not tableType's.
        if (outerTable.getShowAsSingleColumn())
            buffer = createTableRowObserved(inArrays, tableType, valueAttributeMapIds, thresholdGroupIds);
        else
            buffer = createTableRow(inArrays, valueAttributeMapIds, thresholdGroupIds);

        return buffer;
    }


    /**
     * Start of the view period of the combined series, or null when no series are given.
     */
    private static Date getTimeSeriesStartDate(final TimeSeriesArrays inSeries) {
        return inSeries != null ? new Date(inSeries.getPeriod().getStartTime()) : null;
    }


    /**
     * Picks the single-element or merged-row source in the same way as createSingleRow.
     */
    private static TimeSeriesArrays getInSeries(final ReportTableInstanceComplexTypeChoiceItem choice, final ReportSettings settings) throws WorkflowPluginException {
        final TimeSeriesArrays inSeries;
        if (choice.getTimeSeries() != null) {
            inSeries = getTimeSeriesArraysFromTimeSeries(choice.getTimeSeries().getContent(), settings);
        } else {
            inSeries = getTimeSeriesArraysFromTableRow(choice, settings);
        }
        return inSeries;
    }

    /**
     * Returns a new container holding the arrays stored under the key, so adding to or removing
     * from the result does not change the collection held by settings.
     */
    private static TimeSeriesArrays getTimeSeriesArraysFromTimeSeries(final String key, final ReportSettings settings) throws WorkflowPluginException {
        // table with TimeSeriesElement
        final TimeSeriesArrays inSeries = settings.getTimeSeriesArrays(key);
        final TimeSeriesArrays seriesCopy = new TimeSeriesArrays(inSeries.getHeaderClass(), inSeries.size());
        seriesCopy.addAll(inSeries);
        return seriesCopy;
    }


    /**
     * Concatenates the arrays of every series element in the row into one container whose header
     * class comes from the first element; with no elements it returns null.
     */
    private static TimeSeriesArrays getTimeSeriesArraysFromTableRow(final ReportTableInstanceComplexTypeChoiceItem choice, final ReportSettings settings) throws WorkflowPluginException {
        TimeSeriesArrays inSeries = null;
        for (int i = 0, n = choice.getTableRow().getTimeSeriesCount(); i < n; i++) {
            TimeSeriesArrays inSeriesAppended = settings.getTimeSeriesArrays(choice.getTableRow().getTimeSeries(i).getContent());
            if (i == 0)
                inSeries = new TimeSeriesArrays(inSeriesAppended.getHeaderClass(), inSeriesAppended.size());
            inSeries.addAll(inSeriesAppended);
        }
        return inSeries;
    }


    /**
     * Fills timeStepsInTable times from the view start using the common time step; with an hourly
     * step and 24 steps the times run from the start to 23 hours later. It returns null when there
     * are no series or no common step.
     */
    private static long[] getTimesInTableArray(final TimeSeriesArrays inSeries, final int timeStepsInTable) {
        if (inSeries == null || inSeries.isEmpty()) {
            log.warn("no timeseries available for determining Times in tableHeader.Solution provide dummy timeseries");
            return null;
        }

        final long startTime = inSeries.getPeriod().getStartTime();
        final TimeStep timeStep = inSeries.getCommonTimeStep();
        if (timeStep == null) {
            log.warn("input time series don't have a common time step.");
            return null;
        }

        long[] timesInTable = new long[timeStepsInTable];
        timeStep.fillTimesArray(timesInTable, 0, timesInTable.length, startTime);

        final Period viewPeriod = inSeries.getPeriod();
        // The period ends at the last filled time, so the warning only reports when the view does
        // not reach that far; the times are returned in any case.
        final Period tablePeriod = new Period(startTime, timesInTable[timesInTable.length - 1]);
        if (viewPeriod != null && !viewPeriod.contains(tablePeriod)) {
            log.warn("Input time series set does not contain full period needed for " + timeStepsInTable + " timeStepsInTable, time series view period should include " + tablePeriod + ". First series: " + inSeries.get(0).getHeader());
        }

        return timesInTable;
    }


    /**
     * Computes the window the warning series are cut to: from the series start to timeStepsInTable
     * steps later, aligned to the common step. Any series set without a common time step fails
     * here.
     */
    private Period getTablePeriod(final TimeSeriesArrays inSeries) {
        // calculate the timestep of the input series that will not be shown in the table
        final long startTimeInSeries = inSeries.getPeriod().getStartTime();
        final TimeStep commonTimeStep = inSeries.getCommonTimeStep();
        // With an hourly step and 24 steps from start T this is T+24h, so the window holds one
        // time more than the shown steps; writeWarningsInTableRow expects that extra leading value
        // and skips it.
        final long timeJustBeyondTable = commonTimeStep.nextTime(startTimeInSeries, timeStepsInTable);
        final Period tablePeriod = new Period(startTimeInSeries, timeJustBeyondTable);
        final Period validTablePeriod = TimeStepUtils.makePeriodValidAccordingToTimeStep(tablePeriod, commonTimeStep);
        // When alignment moves the start before the series start, the start is moved one step
        // forward so no time before the data is included.
        final long newTableStartTime = validTablePeriod.getStartTime() < startTimeInSeries
                ? commonTimeStep.nextTime(startTimeInSeries) : validTablePeriod.getStartTime();
        return new Period(newTableStartTime, validTablePeriod.getEndTime());
    }


    /**
     * Writes two header rows: one cell spanning all shown columns with the main header text and
     * start date, then the row of time labels; 24 steps with aggregation 3 give colspan=8.
     */
    private StringBuffer createForecastTableHeaders(final Date startDate, final long[] times) {
        final StringBuffer buffer = new StringBuffer();

        // headers
        buffer.append(rowStart);
        buffer.append(topRowStart)
                .append(" colspan=").append(timeStepsInTable / timeStepsAggregation)
                .append('>').append(mainHeaderText).append(' ').append(startTimeDisplayFormat.format(startDate)).append(topRowEnd);
        buffer.append(rowEnd);

        buffer.append(rowStart);
        buffer.append(writeTimeHeaderRow(timeStepsAggregation, timeHeaderInterval, times));
        buffer.append(rowEnd);
        return buffer;
    }


    /**
     * Writes the main header from the given tableType, then a fixed-width cell holding
     * singleColumnHeader; unlike other headers it takes the header text from the argument, not the
     * field.
     */
    private StringBuffer createSingleColumnHeaders(final ReportMaximumStatusTableComplexType tableType) {
        final StringBuffer buffer = new StringBuffer();

        // headers

        buffer.append(rowStart)
                .append(topRowStart)
                .append('>').append(tableType.getMainHeaderText()).append(topRowEnd)
                .append("</tr>");

        buffer.append(rowStart)
                .append(columnStart).append("width=20>").append(singleColumnHeader).append(columnEnd)
                .append("</tr>")
                .append('\n');
        return buffer;
    }

    /**
     * Opens a cell of the outer table holding a nested table whose id is the table style;
     * innerTableFinalisation closes both in reverse order.
     */
    private static StringBuffer innerTableInitialisation(final ReportMaximumStatusTableComplexType tableType) {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(columnStart).append("valign=top>").append('\n');
        buffer.append("<table").append(" id=").append(tableType.getTableStyle()).append('>').append('\n');
        return buffer;
    }

    /**
     * Closes the nested table, the scroll wrapper when the settings say scrollable, and then the
     * enclosing cell.
     */
    private StringBuffer innerTableFinalisation(final ReportMaximumStatusTableComplexType tableType) {
        final StringBuffer buffer = new StringBuffer();

        buffer.append("</table>").append('\n');

        // check if it was a scrolling table.
        if (tableType.getScrollableTable())
            buffer.append("</div>" + '\n');

        buffer.append(columnEnd);

        if (createdLastObservedTable == false) {
            createdLastObservedTable = true;
        }

        return buffer;
    }

    /**
     * The border parameter is written as given, so it needs its leading space.
     */
    private static StringBuffer outerTableInitialisation(final String borderParameter) {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("<table").append(borderParameter).append('>').append('\n');
        return buffer;
    }

    private static StringBuffer outerTableFinalisation() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append('\n').append("</table>");
        return buffer;
    }


    /**
     * Writes forecast rows: keeps series (only those with thresholds when merged), reads their
     * infos, cuts each to the table window, turns values into severities, then writes one merged
     * maximum row or one row per series.
     */
    private StringBuffer createTableRow(TimeSeriesArrays inArrays, final Map<TimeSeriesHeader, String> valueAttributeMapIds, final Map<TimeSeriesHeader, String> thresholdGroupIds) throws WorkflowPluginException {
        final StringBuffer buffer = new StringBuffer();

        //rewrite inArrays; for merged locations only time series with thresholds are kept
        TimeSeriesArrays resetarray = new TimeSeriesArrays(inArrays.getHeaderClass(), inArrays.size());
        final List<FewsTimeSeriesHeader> resetheader = new ArrayList<>();
        for (int i = 0, n = inArrays.size(); i < n; i++) {
            TimeSeriesArray timeSeries = inArrays.get(i);
            ThresholdValueSet thresholdValueSet = ((FewsTimeSeriesHeader) timeSeries.getHeader()).getThresholdValueSet();
            if (mergedLocations) {
                //for mergedlocations add only time series with thresholdgroups to table
                if (thresholdValueSet != null) {
                    resetarray.add(timeSeries);
                    resetheader.add((FewsTimeSeriesHeader) timeSeries.getHeader());
                }
            } else {
                resetarray.add(timeSeries);
                resetheader.add((FewsTimeSeriesHeader) timeSeries.getHeader());
            }
        }

        // Headers come from the filtered list, so headers.get(i), resetarray.get(i) and
        // readInfos.get(i) refer to the same series.
        final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(resetheader.toArray(FewsTimeSeriesHeader.clasz.emptyArray()));
        final TimeSeriesInfos readInfos;
        try {
            readInfos = timeSeriesView.readInfos(headers);
        } catch (final Exception e) {
            // Any failure of the data store read is wrapped so the report step fails with a
            // WorkflowPluginException that keeps the cause.
            throw new WorkflowPluginException("Error reading Time Series Infos from data store " + ExceptionUtils.getMessage(e), e);
        }

        // With no infos a merged row becomes one no-data row, otherwise one per entry of
        // valueAttributeMapIds, that is, one per distinct header.
        if (readInfos.isEmpty()) {
            if (mergedLocations)
                buffer.append(writeEmptyRowInTabeWithSpecialStyle(timeStepsInTable, timeStepsAggregation, noDataAvailableText, "NaN"));
            else {
                //more forecasts per location possible, therefore we have to display them all
                for (int i = 0, n = valueAttributeMapIds.size(); i < n; i++)
                    buffer.append(writeEmptyRowInTabeWithSpecialStyle(timeStepsInTable, timeStepsAggregation, noDataAvailableText, "NaN"));
            }
            return buffer;
        }

        // The map of the first kept header sizes warningLevel and labels the merged row.
        final ValueAttributeMap inputMap = getValueAttributeMap(valueAttributeMapIds.get(headers.get(0)));
        //needed to determine the maximum warning level of all locations

        warningLevel = new int[inputMap.size()];

        final TimeSeriesArrays cuttedArray = new TimeSeriesArrays(resetarray.getHeaderClass(), resetarray.size());
        //get forecasts

        // chopped-off time series of the input series that will not be shown in the table are removed

        final Period tablePeriod = getTablePeriod(inArrays);

        for (int i = 0, n = resetarray.size(); i < n; i++) {

            final TimeSeriesArray timeSeries = resetarray.get(i).subArray(tablePeriod);

            final TimeSeriesInfo value = readInfos.get(i);
            final FewsTimeSeriesHeader fewsTimeSeriesHeader = headers.get(i);

            // A fresh series with the same header and time step receives severities instead of
            // measured values.
            final TimeSeriesArray warningSeries = new TimeSeriesArray(fewsTimeSeriesHeader, timeSeries.getTimeStep(), timeSeries.size());
            final ThresholdValueSet thresholdValueSet = fewsTimeSeriesHeader.getThresholdValueSet();

            if (thresholdValueSet == null) {
                //in case that a time series doesn't have a threshold the row is marked as "no thresholds defined"
                generateEmptyWarningArray(timeSeries, warningSeries);
            } else {
                final ThresholdGroupList thresholdGroupList = ReportUtils.determineSelectedThresholdGroups(thresholdGroupIds.get(fewsTimeSeriesHeader), thresholdGroups);
                // Each value becomes the highest severity reached across the selected threshold
                // groups; NaN values stay NaN and later become -999.
                generateWarnings2(thresholdGroupList, thresholdValueSet, timeSeries, warningSeries);
            }

            // Every kept series adds exactly one warning series, so cuttedArray matches resetarray
            // in size and order.
            cuttedArray.add(warningSeries);
        }

        if (!cuttedArray.isEmpty()) {
            if (mergedLocations) {
                // Merged locations show per step the highest severity of all series, or
                // PARTLY_MISSING when that check applies.
                final int[] warningArray = getMaxWarningArray(cuttedArray, timeStepsAggregation, checkOnPartlyMissing);
                buffer.append(writeWarningsInTableRow(warningArray, timeStepsInTable, timeStepsAggregation, inputMap));
            } else {
                final int[] warningArray = null;
                for (int i = 0, m = cuttedArray.size(); i < m; i++) {
                    // Unmerged series each get their own row labelled with their own value
                    // attribute map.
                    final int[] newwarningArray = convertToArray(cuttedArray, i, timeStepsAggregation, checkOnPartlyMissing);
                    final ValueAttributeMap mapLocal = getValueAttributeMap(valueAttributeMapIds.get(headers.get(i)));
                    buffer.append(writeWarningsInTableRow(newwarningArray, timeStepsInTable, timeStepsAggregation, mapLocal));
                }
            }
        } else {
            for (int i = 0, n = resetarray.size(); i < n; i++) {
                buffer.append(writeEmptyRowInTabeWithSpecialStyle(timeStepsInTable, timeStepsAggregation, noThresholdsDefinedText, "NoThresholdDefinition"));
            }
        }

        return buffer;
    }


    // special table for observed values; sets width = colWidth
    private StringBuffer createTableRowObserved(TimeSeriesArrays inArrays, final ReportMaximumStatusTableComplexType tableType, final Map<TimeSeriesHeader, String> valueAttributeMapIds, final Map<TimeSeriesHeader, String> thresholdGroupIds) throws WorkflowPluginException {
        final StringBuffer buffer = new StringBuffer();
        StringBuffer writeRow = new StringBuffer();

        //rewrite inArrays; for merged locations only time series with thresholds are kept
        TimeSeriesArrays resetarray = new TimeSeriesArrays(inArrays.getHeaderClass(), inArrays.size());
        boolean onlyTimeSeriesWithoutThresholdGroups = true;

        final List<FewsTimeSeriesHeader> resetheader = new ArrayList<>();
        for (int i = 0, n = inArrays.size(); i < n; i++) {
            TimeSeriesArray timeSeries = inArrays.get(i);

            final FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) timeSeries.getHeader();
            if (mergedLocations) {
                //for mergedlocations add only time series with thresholdgroups to table
                if (timeSeriesHeader.getThresholdValueSet() != null) {
                    onlyTimeSeriesWithoutThresholdGroups = false;
                    resetarray.add(timeSeries);
                    resetheader.add((FewsTimeSeriesHeader) timeSeries.getHeader());
                }
            } else {
                resetarray.add(timeSeries);
                resetheader.add((FewsTimeSeriesHeader) timeSeries.getHeader());
            }
        }

        // Stays 0 when no merged series is counted; getHighestLastWarningLevel sets it to -1 once
        // it has been called and found no counts.
        int maxwarning = 0;

        // Built from the filtered list so headers.get(i) matches readInfos.get(i) in the loop
        // below.
        final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(resetheader);
        final TimeSeriesInfos readInfos;
        try {
            readInfos = timeSeriesView.readInfos(headers);
        } catch (final Exception e) {
            throw new WorkflowPluginException("Error reading Time Series Infos from data store " + ExceptionUtils.getMessage(e), e);
        }

        // Same no-data rule as createTableRow, but as single cells of width colWidth.
        if (readInfos.isEmpty()) {
            if (mergedLocations) {
                buffer.append(writeSingleColumnContentWithSpecialStyle(colWidth, noDataAvailableText, "NaN"));
            } else {
                //more forecasts per location possible, therefore we have to display them all
                for (int i = 0, n = valueAttributeMapIds.size(); i < n; i++) {
                    buffer.append(writeSingleColumnContentWithSpecialStyle(colWidth, noDataAvailableText, "NaN"));
                }
            }
            return buffer;
        }

        // The first kept header's map sizes the severity counters and labels the merged cell.
        final ValueAttributeMap inputMap = getValueAttributeMap(valueAttributeMapIds.get(headers.get(0)));
        //needed to determine the maximum warning level of all locations
        warningLevel = new int[inputMap.size()];

        //only complete forecasts
        boolean eachForecastComplete = true;
        boolean eachForecastEmpty = true;
        //create warning entry for each  observed series
        for (int i = 0; i < readInfos.size(); i++) {
            final TimeSeriesInfo value = readInfos.get(i);
            final FewsTimeSeriesHeader fewsTimeSeriesHeader = headers.get(i);
            //is this series partly missing
            boolean partlyMissing = false;
            // A series counts as partly missing only when its info contains both 2 and 4.
            if (value.contains(2) && value.contains(4))
                partlyMissing = true;

            final ThresholdValueSet thresholdValueSet = fewsTimeSeriesHeader.getThresholdValueSet();
            // Without thresholds an unmerged series still gets a cell; merged series without
            // thresholds were already filtered out.
            if (thresholdValueSet == null) {
                //in case that a time series doesn't have a threshold return a table empty ("no thresholds defined")
                if (!(mergedLocations)) {
                    // A NaN last value wins over partly missing when picking the class suffix.
                    if (Float.isNaN(value.getLastValue()))
                        writeRow = writeSingleColumnContentWithSpecialStyle(colWidth, noThresholdsDefinedText, "NaN_NoThresholdDefinition");
                    else if (checkOnPartlyMissing && partlyMissing)
                        writeRow = writeSingleColumnContentWithSpecialStyle(colWidth, noThresholdsDefinedText, "PartlyMissing_NoThresholdDefinition");
                    else
                        writeRow = writeSingleColumnContentWithSpecialStyle(colWidth, noThresholdsDefinedText, "NoThresholdDefinition");
                    buffer.append(writeRow);
                }
            } else {
                final ThresholdGroupList thresholdGroupList = ReportUtils.determineSelectedThresholdGroups(thresholdGroupIds.get(fewsTimeSeriesHeader), thresholdGroups);
                if (mergedLocations) {
                    //all time series are joined in one column; only the highest warning level is shown
                    addValueToWarningLevelArray(value, fewsTimeSeriesHeader, thresholdValueSet, thresholdGroupList);
                    // Recomputed after each series, so after the loop it holds the highest counted
                    // severity, or -1 when none was counted.
                    maxwarning = getHighestLastWarningLevel(warningLevel);

                    // With last values of severity 0, severity 2 and NaN, the counts hold level 2,
                    // so maxwarning is 2, the set is neither complete nor empty, and with
                    // checkOnPartlyMissing the cell shows partlyMissingText.
                    if (Float.isNaN(value.getLastValue()) || partlyMissing)
                        eachForecastComplete = false;
                    if (!Float.isNaN(value.getLastValue()) || partlyMissing)
                        eachForecastEmpty = false;
                } else {
                    maxwarning = getWarningLevelBasedOnValue(value, fewsTimeSeriesHeader, thresholdValueSet, thresholdGroupList);
                    // -1 comes only from a NaN last value, so missing data is shown before any
                    // partly missing or level cell.
                    if (maxwarning == -1) { // case NaN
                        writeRow = writeSingleColumnContentWithSpecialStyle(colWidth, noDataAvailableText, "NaN");
                    } else if (checkOnPartlyMissing && partlyMissing) {
                        writeRow = writeSingleColumnContentWithSpecialStyle(colWidth, partlyMissingText, "PartlyMissing");
                    } else {
                        String warningMsg;
                        if (showWarningLevelNames)
                            warningMsg = getValueAttributeMap(valueAttributeMapIds.get(fewsTimeSeriesHeader)).getAttributes(maxwarning).getDescription();
                        else
                            warningMsg = "&nbsp;";
                        writeRow = writeSingleColumnContent(maxwarning, colWidth, warningMsg);
                    }

                    buffer.append(writeRow);
                }
            }
        }

        // Merged locations add one cell after the loop instead of one per series.
        if (mergedLocations) {
            if (maxwarning == -1) { // no warning level counted
                writeRow = writeSingleColumnContentWithSpecialStyle(colWidth, noDataAvailableText, "NaN");
            } else if (checkOnPartlyMissing && !eachForecastComplete && !eachForecastEmpty) {
                writeRow = writeSingleColumnContentWithSpecialStyle(colWidth, partlyMissingText, "PartlyMissing");
            } else {
                String warningMsg;
                if (showWarningLevelNames)
                    warningMsg = inputMap.getAttributes(maxwarning).getDescription();
                else
                    warningMsg = "&nbsp;";

                writeRow = writeSingleColumnContent(maxwarning, colWidth, warningMsg);
            }

            buffer.append(writeRow);
        }
        return buffer;
    }


    // gives the warning level of the last value of the series, or -1 when it is missing
    private static int getWarningLevelBasedOnValue(final TimeSeriesInfo value, final FewsTimeSeriesHeader header, final ThresholdValueSet thresholdValueSet, final ThresholdGroupList thresholdGroupList) {
        // The value is checked together with its time and the header's aggregation length, so
        // thresholds that depend on time apply to the moment of that last value.
        final float valueNow = value.getLastValue();
        if (Float.isNaN(valueNow))
            return -1;
        return ThresholdUtils.getMaxThresholdWarningLevelForAllSeasons(thresholdGroupList, false, header, thresholdValueSet, header.getAggregationMillis(), value.getLastValueTime(), valueNow).getSeverity();
    }

    /**
     * Returns maximum warning level of all displayed locations
     */
    public static int[] getMaxWarningArray(final TimeSeriesArrays arrays, final int timeStepsAggregation, final boolean checkOnPartlyMissing) {
        TimeSeriesArray tmparray1;
        TimeSeriesArray tmparray2;

        tmparray2 = null;
        TimeSeriesArrays tmpforecastSArray;

        //get forecasts
        tmparray1 = arrays.get(0);

        // An aggregation of 1 means the warning series are used as they are.
        if (timeStepsAggregation == 1)
            tmpforecastSArray = new TimeSeriesArrays(tmparray1);
        else {
            tmparray2 = getAggregatedWarningArray(tmparray1, timeStepsAggregation, checkOnPartlyMissing);
            tmpforecastSArray = new TimeSeriesArrays(tmparray2);
        }

        for (int i = 1; i < arrays.size(); i++) {
            tmparray1 = arrays.get(i);
            //get maximum warning level
            if (timeStepsAggregation == 1)
                tmpforecastSArray.add(tmparray1);
            else {
                tmparray2 = getAggregatedWarningArray(tmparray1, timeStepsAggregation, checkOnPartlyMissing);
                tmpforecastSArray.add(tmparray2);
            }

        }

        // check if complete forecast or partly missing
        int[] warningValues = null;
        // Every step starts at -999, so a step where all series are NaN keeps -999 and later shows
        // as no data; a -1 from a series without thresholds outranks it.
        warningValues = new int[tmpforecastSArray.get(0).size()];
        for (int i = 0, len = warningValues.length; i < len; i++)
            warningValues[i] = (int) -999;

        for (int i = 0, len = warningValues.length; i < len; i++) {
            //only complete forecasts
            boolean Forecastcomplete = true;
            boolean Forecastempty = true;
            //check if each Forecast is incomplete
            for (int j = 0, m = tmpforecastSArray.size(); j < m; j++) {
                tmparray1 = tmpforecastSArray.get(j);

                if (i < tmparray1.size()) {
                    // A later series longer than the first cannot be lined up index by index,
                    // hence the exception.
                    if (tmparray1.size() > warningValues.length)
                        throw new IllegalArgumentException("All input time series of ReportMaximumStatusTable should be equidistant and share the same view period");

                    final float valagg = tmparray1.getValue(i);

                    // NaN and PARTLY_MISSING both make the step incomplete; a value or
                    // PARTLY_MISSING makes it non-empty.
                    if (Float.isNaN(valagg) || valagg == PARTLY_MISSING)
                        Forecastcomplete = false;
                    if (!Float.isNaN(valagg) || valagg == PARTLY_MISSING)
                        Forecastempty = false;

                    if (valagg != PARTLY_MISSING) {
                        // A NaN never passes this comparison, so missing values do not change the
                        // maximum.
                        if ((float) tmparray1.getValue(i) > warningValues[i]) {
                            warningValues[i] = (int) tmparray1.getValue(i);
                        }
                    }
                }
            }

            // Overrides the maximum only when some series miss data and others do not.
            if (checkOnPartlyMissing && !Forecastcomplete && !Forecastempty)
                warningValues[i] = (int) PARTLY_MISSING;
        }
        return warningValues;
    }

    /**
     * Returns the warning levels of the time series at the given index, aggregated when needed.
     */
    public static int[] convertToArray(final TimeSeriesArrays arrays, final int index, final int timeStepsAggregation, final boolean checkOnPartlyMissing) {
        int[] warningValues;
        //get forecasts
        TimeSeriesArray tmpforecastSArray = arrays.get(index);
        TimeSeriesArray tmpforecastSArray2;
        // check if complete forecast or partly missing

        if (timeStepsAggregation == 1) {
            warningValues = new int[tmpforecastSArray.size()]; // is already 1 element larger that the timesteps in table, therefore not takin -1
            for (int j = 0, n = tmpforecastSArray.size(); j < n; j++) {
                if (Float.isNaN(tmpforecastSArray.getValue(j)))
                    warningValues[j] = -999;
                else
                    warningValues[j] = (int) tmpforecastSArray.getValue(j);
            }
        } else {
            tmpforecastSArray2 = getAggregatedWarningArray(tmpforecastSArray, timeStepsAggregation, checkOnPartlyMissing);

            warningValues = new int[tmpforecastSArray2.size()]; // not taking -1 to comply with numeric area

            for (int j = 0, n = tmpforecastSArray2.size(); j < n; j++) {
                if (Float.isNaN(tmpforecastSArray2.getValue(j)))
                    warningValues[j] = -999;
                else
                    warningValues[j] = (int) tmpforecastSArray2.getValue(j);
            }
        }

        return warningValues;
    }

    /**
     * Method for 'checkOnPartlyMissing'.
     * After aggregation and calculating of the warning level it will be discovered if all values of the input time series will be included in
     * the corresponding warning level. For example in the input time series two values are missing (between which values lies no aggregation step)
     * it is not suitable to display the warning level computed out of only one input value. So if in such combinations(completelyMissing, invalid)
     * will be discovered, the warning level is set to -888.
     */
    public static TimeSeriesArray getAggregatedWarningArray(final TimeSeriesArray forecastArray, final int timeStepsAggregation, boolean checkOnPartlyMissing) {
        TimeSeriesArray tmparray, ParablonParams;
        if (forecastArray.size() <= 1)
            return new TimeSeriesArray(TimeSeriesHeader.NONE, forecastArray.getTimeStep(), 1);

        TimeStep timeStep = RelativeEquidistantTimeStep.getInstance(
                timeStepsAggregation * forecastArray.getTimeStep().getStepMillis(), forecastArray.getStartTime());
        // The period runs from the aggregated time nearest the input start to the one nearest the
        // input end.
        final Period parabolaPeriod = new Period(timeStep.nearestTime(forecastArray.getStartTime()), timeStep.nearestTime(forecastArray.getEndTime()));
        ParablonParams = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep, 0);
        ParablonParams.ensurePeriod(parabolaPeriod);

        TimeSeriesAggregationUtils.calculateAggregation(forecastArray, TimeSeriesAggregationUtils.AggregationRule.MAX, ParablonParams);
        // calculate maximum of every aggregation step

        // for first value the original value from input is taken
        ParablonParams.putOriginal(forecastArray.getTime(0), forecastArray.getValue(0));

        if (checkOnPartlyMissing) {
            // check for each warning level if all input values are included in this warningLevel.
            for (int i = 1, len = ParablonParams.size(); i < len; i++) {
                // Each later value is checked against the inputs from one input step after the
                // previous aggregated time up to its own time; in the hourly example the value at
                // T+3h covers T+1h to T+3h.
                final long startTimeTmp = forecastArray.getTimeStep().nextTime(ParablonParams.getTime(i - 1));
                final long endTime = ParablonParams.getTime(i);
                final Period tmpTestPeriod = new Period(startTimeTmp, endTime);
                tmparray = forecastArray.subArray(tmpTestPeriod);
                // A window that is fully present or fully absent keeps its value; only a mixed one
                // becomes PARTLY_MISSING.
                if (!tmparray.isComplete() && !tmparray.isCompletelyMissing())
                    ParablonParams.setValue(i, PARTLY_MISSING);
            }
        }
        return ParablonParams;
    }


    /**
     * Every n-th column will be labeled in certain format.
     */
    private StringBuffer writeTimeHeaderRow(final int timeStepsAggregation, final int timeHeaderInterval, final long[] times) {
        StringBuffer buffer = new StringBuffer();
        int i;
        boolean hold;

        int checkpos = 0;

        final int cols = times == null ? 0 : times.length / timeHeaderInterval / timeStepsAggregation;
        hold = false;
        i = 0;
        // Built once per row when an explicit pattern is configured; without one each cell builds
        // an HH or HH:mm formatter.
        FastDateFormat dateformat = timeHeaderDisplayFormat != null ? FastDateFormat.getInstance(timeHeaderDisplayFormat, timeZone, locale, null) : null;
        if (dateformat != null) {
            dateformat.setCalendar(new FewsCalendar(timeZone, locale));
        }


        while (i < cols) {
            String date = new String();

            if (timeHeaderDisplayFormat == null) {
                buffer.append(columnStart).append("colspan=").append(timeHeaderInterval).append(" width=").append(colWidth).append('>');
                // Index i times interval times aggregation converts a label position into the
                // index of its first input time.
                final long time = times[i * timeHeaderInterval * timeStepsAggregation];
                if (timeHeaderDisplayMinutes) {
                    final FastDateFormat minutesTimeZone = FastDateFormat.getInstance("HH:mm", timeZone, locale, null);
                    minutesTimeZone.setCalendar(new FewsCalendar(timeZone, locale));
                    // The time of day is formatted in the configured time zone.
                    date = minutesTimeZone.format(new Date(time));
                } else {
                    final FastDateFormat hoursTimeZone = FastDateFormat.getInstance("HH", timeZone, locale, null);
                    hoursTimeZone.setCalendar(new FewsCalendar(timeZone, locale));
                    date = hoursTimeZone.format(new Date(time));
                }
            } else {
                buffer.append(columnStart).append("colspan=").append(timeHeaderInterval).append(" width=").append(colWidth).append('>');
                final long time = times[i * timeHeaderInterval * timeStepsAggregation];
                date = dateformat != null ? dateformat.format(time) : new Date(time).toString();
            }
            buffer.append(date);
            buffer.append(columnEnd);

            i++;
        }
        return buffer;
    }

    /**
     * Sets the minutes flag when the configured pattern contains "mm" and clears the pattern so
     * default labels are used; a null pattern throws inside the try, leaving the flag false and
     * the pattern null.
     */
    private void recheckFormat() {
        timeHeaderDisplayMinutes = false;
        try {
            final int pos = timeHeaderDisplayFormat.indexOf("mm");
            if (pos >= 0)
                timeHeaderDisplayMinutes = true;
            timeHeaderDisplayFormat = null;
        } catch (final Exception e) {
        }
    }


    /**
     * Writes one cell per shown step from a warning array that carries one extra leading value.
     * When its length does not fit timeStepsInTable / timeStepsAggregation, the whole row is
     * written as cells with class suffix exception.
     */
    private StringBuffer writeWarningsInTableRow(final int[] warningArray, final int timeStepsInTable, final int timeStepsAggregation, final ValueAttributeMap map) {
        final StringBuffer buffer = new StringBuffer();

        buffer.append(rowStart);

        // Integer division, so with 24 steps and aggregation 3 this is 8 and the array must hold 9
        // values.
        final int timeStepsToShow = timeStepsInTable / timeStepsAggregation;
        if (warningArray.length - 1 != timeStepsToShow) {
            if (warningArray.length > 1) {
                String txt = "";
                if (timeStepsAggregation > 1)
                    txt = " (" + timeStepsInTable + "/" + timeStepsAggregation + ")";

                // The warning is logged only when the array holds more than one value; a one-value
                // array from a short input still falls back to the exception row, but without
                // logging.
                log.warn("Unable to generate exact number of warning intervals. Generated: " + (warningArray.length - 1) + ". Required time steps according to the report configuration: " + timeStepsToShow + txt + '.');
            }
            return writeEmptyRowInTabeWithSpecialStyle(timeStepsInTable, timeStepsAggregation, "&nbsp;", "exception");
        }

        int nCols = timeStepsToShow;
        if (timeStepsToShow == timeStepsInTable && timeStepsAggregation == 1 && timeHeaderInterval == 1)
            nCols = warningArray.length - 1;

        for (int i = 0; i < nCols; i++) {
            String tdTagAppendix, warningMsg;

            // -999 gives class suffix 0 with noDataAvailableText, -888 the partly missing cell, -1
            // the no-threshold cell, and any other value is written as the severity number.
            switch (warningArray[i + 1]) {// +1 for the first date entry
                case (int) -999:
                    tdTagAppendix = "0";
                    warningMsg = noDataAvailableText;
                    break;
                case PARTLY_MISSING:
                    tdTagAppendix = "PartlyMissing";
                    warningMsg = partlyMissingText;
                    break;
                case -1:
                    tdTagAppendix = "NoThresholdDefinition";
                    warningMsg = noThresholdsDefinedText;
                    break;
                default:
                    tdTagAppendix = String.valueOf(warningArray[i + 1]);
                    if (showWarningLevelNames) {
                        final ValueAttributeMap.Attributes attributes = map.getAttributes(warningArray[i + 1]);
                        // A severity missing from the map gets a blank label instead of failing.
                        warningMsg = attributes == null ? "&nbsp;" : attributes.getDescription();
                    } else {
                        warningMsg = "&nbsp;";
                    }
            }

            buffer.append(columnStart)
                    .append("class=").append(tableStyle).append(cellFormat).append('_').append(tdTagAppendix).append('>')
                    .append(warningMsg)
                    .append(columnEnd);
        }
        buffer.append(rowEnd);
        return buffer;
    }

    /**
     * If there is no forecast the following will be drawn in table.
     */
    private StringBuffer writeEmptyRowInTabeWithSpecialStyle(final int timeStepsInTable, final int timeStepsAggregation, final String noThresholdsDefinedText, final String extension) {
        final StringBuffer buffer = new StringBuffer();

        buffer.append(rowStart);

        for (int i = 0, len = timeStepsInTable / timeStepsAggregation; i < len; i++)
            buffer.append(columnStart)
                    .append("class=").append(tableStyle).append(cellFormat).append('_').append(extension).append('>')
                    .append(noThresholdsDefinedText)
                    .append(columnEnd);

        buffer.append(rowEnd);

        return buffer;
    }

    /**
     * Fills the warning series with the warning level of each value of the time series.
     */
    private static void generateWarnings2(final ThresholdGroupList thresholdGroupList, final ThresholdValueSet thresholdValueSet, final TimeSeriesArray timeSeries, final TimeSeriesArray warningSeries) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        final long aggregationTimeStep = header.getAggregationMillis();

        for (int i = 0, n = timeSeries.size(); i < n; i++) {
            final long time = timeSeries.getTime(i);
            // Every time gets a slot even when its value is NaN, keeping both series the same
            // length.
            warningSeries.putValue(time, ThresholdWarningLevel.NONE.getSeverity());

            final float value = timeSeries.getValue(i);
            if (Float.isNaN(value))
                warningSeries.setValue(i, Float.NaN);
            else {
                final int maxlevel = ThresholdUtils.getMaxThresholdWarningLevelForAllSeasons(thresholdGroupList, false, header, thresholdValueSet, aggregationTimeStep, time, value).getSeverity();
                warningSeries.setValue(i, maxlevel);
            }
        }
    }

    /**
     * Every time gets -1, which the row writers show as NoThresholdDefinition cells.
     */
    private static void generateEmptyWarningArray(final TimeSeriesArray timeSeries, final TimeSeriesArray warningSeries) {
        for (int i = 0, n = timeSeries.size(); i < n; i++) {
            warningSeries.putValue(timeSeries.getTime(i), 0.0F);
            warningSeries.setValue(i, -1.0F);
        }
    }


    // counts the warning level of the last value of each series
    private void addValueToWarningLevelArray(final TimeSeriesInfo value, final FewsTimeSeriesHeader header, final ThresholdValueSet thresholdValueSet, final ThresholdGroupList thresholdGroupList) {
        final float valueNow = value.getLastValue();
        if (Float.isNaN(valueNow))
            return;
        final int valuewarninglevel = ThresholdUtils.getMaxThresholdWarningLevelForAllSeasons(thresholdGroupList, false, header, thresholdValueSet, header.getAggregationMillis(), value.getLastValueTime(), valueNow).getSeverity();
        // The severity is used as an index, so every severity must be below the size of the map
        // that sized warningLevel.
        warningLevel[valuewarninglevel] = warningLevel[valuewarninglevel] + 1;
    }

    /**
     * Scans from the highest severity down and returns the first with a count; [2, 0, 1, 0] gives
     * 2, and an all-zero or empty array gives -1.
     */
    private static int getHighestLastWarningLevel(final int[] array) {
        for (int i = array.length - 1, n = 0; i >= n; i--)
            if (array[i] > 0)
                return i;
        return -1;
    }

    /**
     * The parameter warningLevel shadows the counter field; the class ends with the given level,
     * for example fc_thresholds_3.
     */
    private StringBuffer writeSingleColumnContent(final int warningLevel, final int colWidth, final String warningMsg) {
        final StringBuffer buffer = new StringBuffer();

        buffer.append(rowStart)
                .append(columnStart)
                .append("width=").append(colWidth).append(" class=").append(tableStyle).append("_thresholds").append('_').append(warningLevel).append('>')
                .append(warningMsg)
                .append(columnEnd)
                .append(rowEnd);

        return buffer;
    }

    /**
     * Like writeSingleColumnContent, but the class suffix is a fixed word such as NaN or
     * PartlyMissing.
     */
    private StringBuffer writeSingleColumnContentWithSpecialStyle(final int colWidth, final String warningMsg, final String extension) {

        final StringBuffer buffer = new StringBuffer();

        buffer.append(rowStart)
                .append(columnStart)
                .append("width=").append(colWidth).append(" class=").append(tableStyle).append(cellFormat).append('_').append(extension).append('>')
                .append(warningMsg)
                .append(columnEnd)
                .append(rowEnd);

        return buffer;
    }

    public static long getRestMinutesMillisFromTime(final long timeVal) {
        // Milliseconds past the whole hour; 90 minutes (5,400,000 ms) gives 1,800,000. The hour
        // length fits an int, so no overflow occurs in the constant.
        return timeVal % (60 * 60 * 1000);
    }


    public static long getRestHoursMilliesFromTime(final long timeVal) {
        // Milliseconds past the whole day; 25 hours gives 3,600,000.
        return timeVal % (24 * 60 * 60 * 1000);
    }


    public static int getRestAggregationPeriod(final int timeStepsInTable, final int timeStepsAggregation) {
        // Steps left over after whole aggregation groups; 24 and 5 give 4, and an aggregation of 0
        // throws ArithmeticException.
        return timeStepsInTable % timeStepsAggregation;
    }

    /**
     * A null id falls back to the threshold warning levels converted to a map; an id that is set
     * but unknown throws instead of falling back.
     */
    private ValueAttributeMap getValueAttributeMap(String valueAttributeMapId) throws WorkflowPluginException {
        ValueAttributeMap inputMap;
        if (valueAttributeMapId != null) {
            inputMap = valueAttributeMaps.getValueAttributeMap(valueAttributeMapId);
            if (inputMap == null)
                throw new WorkflowPluginException("Invalid configuration: "
                        + "valueAttributeMap with id '" + valueAttributeMapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file.");
        } else
            inputMap = thresholdWarningLevels.getAsValueAttributeMap();

        return inputMap;
    }
}
