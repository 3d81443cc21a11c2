/*
 * Renders threshold warning levels of time series as HTML. The output is either a grid, with one
 * column per group of aggregated time steps under date or hour headers, or a single column giving
 * each series' level at its last value. createMaximumStatusTable walks the configured items and
 * wraps each nested table in a cell of a border-less outer table; rows read series from the report
 * settings and turn values into levels through threshold value sets and selected threshold groups.
 * Levels are merged by maximum over time and, for merged locations, over series, then written as
 * cells whose class names end in the level. Layout settings sit in static fields that
 * createFromCastor overwrites, so they must be applied before any header or row is written and are
 * shared by every instance.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType;
import nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexTypeChoice;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Logger;

/**
 * Instance fields hold the data sources and time zero for one report; the static fields below hold
 * the layout of whichever table settings createFromCastor last applied.
 */
public class ReportMaximumStatusTable {

    static private final Logger log = Logger.getLogger(ReportMaximumStatusTable.class);
    /**
     * Looked up by map id in getValueAttributeMap to turn a warning level into its cell
     * description.
     */
    private ValueAttributeMaps valueAttributeMaps;
    /**
     * Read only through readInfos, to learn whether stored data exists for the selected headers
     * and, in single-column mode, to get each series' last value.
     */
    private final TimeSeriesView timeSeriesView;
    /**
     * Source from which ReportUtils.determineSelectedThresholdGroups picks the groups a series'
     * thresholds are tested against.
     */
    private ThresholdGroups thresholdGroups;

    /**
     * Supplies the value attribute map for a series whose item has no map id.
     */
    private ThresholdWarningLevels thresholdWarningLevels;
    
    /**
     * Used for the main header date and for a custom time header format; the hour-only headers are
     * formatted without it.
     */
    private Locale locale;
    /**
     * Only its raw offset is read, in the custom-format header path, to shift the first time from
     * UTC into local hours; daylight saving is not included in a raw offset.
     */
    private TimeZone timeZone;
    /**
     * Start of every table period and the time shown in the main header.
     */
    private long timeZero;
    
    /**
     * The static layout fields are written only by createFromCastor and read by the rendering
     * methods; a value that a config leaves unset keeps whatever an earlier call stored.
     */
    private static String mainHeaderText;
    private static String tableStyle;
    /**
     * Number of consecutive time steps merged into one column; the rendering code divides by it,
     * so it must be positive before any header or row is written.
     */
    private static int timeStepsAggregation;
    /**
     * Number of aggregated columns one time header cell spans; it is also a divisor in
     * writeTimeHeaderRow.
     */
    private static int timeHeaderInterval;
    /**
     * Written as the width attribute of header and single-column cells; a config value of 0 leaves
     * the previous width in place.
     */
    private static int colWidth;
    /**
     * Count of underlying time steps the table covers from timeZero; the column count is
     * timeStepsInTable / timeStepsAggregation, for example 24 / 3 = 8.
     */
    private static int timeStepsInTable;
    /**
     * When timeHeaderDisplayFormat is null, the headers show hours, with minutes added when this
     * flag is true.
     */
    private static boolean timeHeaderDisplayMinutes;
    /**
     * A non-null pattern selects date headers in writeTimeHeaderRow; null selects the hour
     * headers.
     */
    private static String timeHeaderDisplayFormat;
    /**
     * Defaults to true on every createFromCastor call; when false, a single-column table is
     * preceded by an empty inner table instead of a new outer row.
     */
    private static boolean suppressNameColumn;
    private static String singleColumnHeader;
    /**
     * When true, level cells show the level's description from the value attribute map, otherwise
     * a non-breaking space.
     */
    private static boolean showWarningLevelNames;
    /**
     * Cell texts for series without thresholds and for missing values; both fall back to a
     * non-breaking space so the cells keep their height in HTML.
     */
    private static String noThresholdsDefinedText;
    private static String noDataAvailableText;
    /**
     * Per-level counts of last values, used to merge locations in single-column mode; it is
     * reallocated for every row with one slot per level of the first series' value attribute map.
     */
    private int[] warningLevel;

    /**
     * Reset at the start of each createMaximumStatusTable call and set to true by
     * tableFinalisation.
     */
    private boolean createdLastObservedTable;

    /**
     * When true, only series with a threshold value set are used and all of them collapse into one
     * row; it is taken from the outer instance and then from each nested table in turn.
     */
    private boolean mergedLocations;
    /**
     * Tells a grid table that the outer row is already open because a single-column table came
     * just before it.
     */
    private boolean previousShownAsSingleColumn;

    /**
     * Inserted between the table style and the level in cell class names, so style "st" and level
     * 2 give class "st_thresholds_2".
     */
    private String cellFormat = "_thresholds";

    private String rowStart = "<tr>";
    private String rowEnd = "</tr>\n";
    /**
     * Left without '>' so colspan attributes can be appended before the tag is closed.
     */
    private String topRowStart = "<th";
    private String topRowEnd = "</th>";


    /**
     * Ends in a space so class, colspan or width attributes can follow directly.
     */
    private String columnStart = "<td ";
    private String columnEnd = "</td>";


    /**
     * Stores the data sources, locale, default time zone and time zero; nothing is rendered until
     * createMaximumStatusTable is called.
     */
    public ReportMaximumStatusTable(ValueAttributeMaps valueAttributeMaps,
                                    ThresholdGroups thresholdGroups,
                                    ThresholdWarningLevels thresholdWarningLevels,
                                    TimeSeriesView timeSeriesView,
                                    Locale locale,
                                    TimeZone defaultTimeZone,
                                    long timeZero) {
        this.valueAttributeMaps = valueAttributeMaps;
        this.thresholdGroups = thresholdGroups;
        this.thresholdWarningLevels = thresholdWarningLevels;
        this.timeSeriesView = timeSeriesView;
        this.locale = locale;
        this.timeZone = defaultTimeZone;
        this.timeZero = timeZero;
    }

    /**
     * Copies the set values of config into the static layout fields and into a new settings
     * object, which is returned. Settings absent from config keep the static values of the
     * previous call, except the single-column header, suppressNameColumn, showWarningLevelNames
     * and the two cell texts, which are reassigned on every call. A null config raises
     * IllegalArgumentException, which is how an unknown nested table format id surfaces.
     */
    public static ReportMaximumStatusTableComplexType createFromCastor(ReportMaximumStatusTableComplexType config) throws IllegalArgumentException {
        ReportMaximumStatusTableComplexType reportMaximumStatusTableComplexType = new ReportMaximumStatusTableComplexType();
        if (config == null)
            throw new IllegalArgumentException("No valid Configuration");
        if (config.getMainHeaderText() != null) {
            mainHeaderText = config.getMainHeaderText();
            reportMaximumStatusTableComplexType.setMainHeaderText(config.getMainHeaderText());
        }

        if (config.hasTimeStepsAggregation()) {
            timeStepsAggregation = config.getTimeStepsAggregation();
            reportMaximumStatusTableComplexType.setTimeStepsAggregation(config.getTimeStepsAggregation());
        }



        if (config.hasTimeStepsInTable()) {
            timeStepsInTable = config.getTimeStepsInTable();
            reportMaximumStatusTableComplexType.setTimeStepsInTable(config.getTimeStepsInTable());
        }
        if (config.hasTimeHeaderInterval()) {
            timeHeaderInterval = config.getTimeHeaderInterval();
            reportMaximumStatusTableComplexType.setTimeHeaderInterval(config.getTimeHeaderInterval());
        }
        if (config.getTableStyle() != null) {
            tableStyle = config.getTableStyle().toString();
            reportMaximumStatusTableComplexType.setTableStyle(config.getTableStyle());
        }
        // A width of 0 counts as unset, so the earlier static width stays.
        if (config.getColWidth() != 0) {
            colWidth = config.getColWidth();
            reportMaximumStatusTableComplexType.setColWidth(config.getColWidth());
        }
        // Exactly one of minutes flag or display format is expected; with the flag the format is
        // cleared, while without it the format is read and the minutes flag keeps its earlier
        // value.
        if (config.getReportMaximumStatusTableComplexTypeChoice().hasTimeHeaderDisplayMinutes()) {
            timeHeaderDisplayMinutes = config.getReportMaximumStatusTableComplexTypeChoice().getTimeHeaderDisplayMinutes();
            timeHeaderDisplayFormat = null;
        }
        else
            timeHeaderDisplayFormat = config.getReportMaximumStatusTableComplexTypeChoice().getTimeHeaderDisplayFormat();

        ReportMaximumStatusTableComplexTypeChoice timeHeaderDisplayChoice =
                config.getReportMaximumStatusTableComplexTypeChoice();
        reportMaximumStatusTableComplexType.setReportMaximumStatusTableComplexTypeChoice(timeHeaderDisplayChoice);
        if (config.hasShowAsSingleColumn()) {
            reportMaximumStatusTableComplexType.setShowAsSingleColumn(config.getShowAsSingleColumn());
        }
        // Reset to its default before the optional override, so a header from a previous config
        // does not carry over.
        singleColumnHeader = "Obs.";
        if (config.getSingleColumnHeader() != null)
            singleColumnHeader = config.getSingleColumnHeader();
        suppressNameColumn = true;
        if (config.hasSuppressNameColumn())
            suppressNameColumn = config.getSuppressNameColumn();
        // Read without a presence check, so the returned object always gets a value for this
        // setting.
        showWarningLevelNames = config.getShowWarningLevelNames();
        reportMaximumStatusTableComplexType.setShowWarningLevelNames(config.getShowWarningLevelNames());
        if (config.getNoThresholdsDefinedText() != null) {
            noThresholdsDefinedText = config.getNoThresholdsDefinedText();
            reportMaximumStatusTableComplexType.setNoThresholdsDefinedText(config.getNoThresholdsDefinedText());
        } else {
            noThresholdsDefinedText = "&nbsp;";
            reportMaximumStatusTableComplexType.setNoThresholdsDefinedText("&nbsp;");
        }
        if (config.getNoDataAvailableText() != null) {
            noDataAvailableText = config.getNoDataAvailableText();
            reportMaximumStatusTableComplexType.setNoDataAvailableText(config.getNoDataAvailableText());
        } else {
            noDataAvailableText = "&nbsp;";
            reportMaximumStatusTableComplexType.setNoDataAvailableText("&nbsp;");
        }
        return reportMaximumStatusTableComplexType;
    }


    /**
     * Builds the complete HTML. The outer config is applied first and used for top-level rows;
     * each nested table then applies its own format, looked up by format id, which replaces the
     * static layout for everything written after it. A nested table becomes one inner table inside
     * a cell of the outer table, and top-level rows share one inner table whose headers come from
     * the first item.
     */
    public String createMaximumStatusTable(ReportTableInstanceComplexType maximumStatusTable,
                                           ReportMaximumStatusTableComplexType config,
                                           Map maximumStatusTableFormats,
                                           ReportController.ReportSettings settings) throws WorkflowPluginException {
        // The returned copy is the layout source for top-level rows, while config itself decides
        // whether those rows use the single-column form.
        ReportMaximumStatusTableComplexType mainMaximumStatusTable = createFromCastor(config);
        // Overwritten by each nested table and not restored, so top-level rows after a nested
        // table use that table's merged-locations flag.
        mergedLocations = maximumStatusTable.getMergedLocations();
        StringBuffer mainStringBuffer = new StringBuffer();
        ReportTableInstanceComplexTypeChoice[] reportTableChoices =
                maximumStatusTable.getReportTableInstanceComplexTypeChoice();
        // The leading space is needed because mainTableInitialisation appends the text directly
        // after "<table".
        StringBuffer strBuffer = mainTableInitialisation(" border=0");
        mainStringBuffer.append(strBuffer);
        previousShownAsSingleColumn = false;
        createdLastObservedTable = false;
        boolean finaliseSingleTable = false;
        int n = reportTableChoices.length;
        for (int i = 0; i < n; i++) {
            ReportTableInstanceComplexTypeChoiceItem item =
                    reportTableChoices[i].getReportTableInstanceComplexTypeChoiceItem();
            if (item.getTable() != null) {
                ReportTableInstanceComplexType table = item.getTable();
                // An unknown format id yields null from the map, and createFromCastor then throws
                // IllegalArgumentException.
                ReportMaximumStatusTableComplexType tableSettings =
                        createFromCastor(getTableSettings(table.getFormatId(), maximumStatusTableFormats));
                mergedLocations = table.getMergedLocations();
                // A single-column table starts a new outer row, or writes an empty inner table
                // first when the name column is not suppressed, and leaves the row open so a
                // following grid table can join it.
                if (tableSettings.getShowAsSingleColumn()) {
                    if (suppressNameColumn == false) {
                        mainStringBuffer.append(tableInitialisation(tableSettings));
                        mainStringBuffer.append(tableFinalisation());
                    } else {
                        mainStringBuffer.append(rowStart).append('\n');
                    }
                    strBuffer = tableInitialisation(tableSettings);
                    mainStringBuffer.append(strBuffer);
                    strBuffer = createSingleColumnHeaders(item, tableSettings, settings);
                    mainStringBuffer.append(strBuffer);
                    strBuffer = createTable(table, tableSettings, settings);
                    mainStringBuffer.append(strBuffer);
                    strBuffer = tableFinalisation();
                    mainStringBuffer.append(strBuffer);
                    previousShownAsSingleColumn = true;
                } else {
                    // After a single-column table the outer row is still open, so the grid table
                    // is placed in it and its rowEnd closes that shared row.
                    if (!previousShownAsSingleColumn)
                        mainStringBuffer.append(rowStart);
                    strBuffer = tableInitialisation(tableSettings);
                    mainStringBuffer.append(strBuffer);
                    strBuffer = createSingleMaximumStatusTableHeaders(item, tableSettings, settings);
                    mainStringBuffer.append(strBuffer);
                    strBuffer = createTable(table, tableSettings, settings);
                    mainStringBuffer.append(strBuffer);
                    strBuffer = tableFinalisation();
                    mainStringBuffer.append(strBuffer);
                    mainStringBuffer.append(rowEnd);
                    previousShownAsSingleColumn = false;
                }
            } else {
                // Headers for top-level rows are written only when the first item is itself a row;
                // later rows are appended under them.
                if (i == 0) {
                    strBuffer = tableInitialisation(config);
                    mainStringBuffer.append(strBuffer);
                    if (config.getShowAsSingleColumn()) {
                        strBuffer = createSingleColumnHeaders(item, config, settings);
                        mainStringBuffer.append(strBuffer);
                    } else {
                        strBuffer = createSingleMaximumStatusTableHeaders(item, config, settings);
                        mainStringBuffer.append(strBuffer);
                    }
                }
                strBuffer = createSingleRow(item, mainMaximumStatusTable, settings, config);
                mainStringBuffer.append(strBuffer);
            }
            if (finaliseSingleTable == true) {
                strBuffer = tableFinalisation();
                mainStringBuffer.append(strBuffer);
            }

        }
        strBuffer = mainTableFinalisation();
        mainStringBuffer.append(strBuffer);

        return mainStringBuffer.toString();
    }

    /**
     * Flattens nested tables recursively into rows that all use the settings of the outermost
     * table; the nested tables' own format ids and merged-locations flags are not read here.
     */
    private StringBuffer createTable(ReportTableInstanceComplexType table,
                                     ReportMaximumStatusTableComplexType tableSettings,
                                     ReportController.ReportSettings settings) throws WorkflowPluginException {
        StringBuffer strBufferSingleRow = new StringBuffer();
        ReportTableInstanceComplexTypeChoice[] tableItems = table.getReportTableInstanceComplexTypeChoice();
        int n = tableItems.length;
        for (int i = 0; i < n; i++) {
            ReportTableInstanceComplexTypeChoiceItem tableItem =
                    tableItems[i].getReportTableInstanceComplexTypeChoiceItem();
            if (tableItem.getTable() != null) {
                strBufferSingleRow.append(createTable(tableItem.getTable(), tableSettings, settings));
            } else {
                StringBuffer strBuffer = createSingleRow(tableItem, tableSettings, settings, tableSettings);
                strBufferSingleRow.append(strBuffer);
            }
        }
        return strBufferSingleRow;
    }

    /**
     * Derives the grid headers from the series of the first row, taking the first row inside a
     * nested table, which supplies both the time step and the header times over the table period.
     */
    private StringBuffer createSingleMaximumStatusTableHeaders(ReportTableInstanceComplexTypeChoiceItem item,
                                                               ReportMaximumStatusTableComplexType config,
                                                               ReportController.ReportSettings settings) throws WorkflowPluginException {
        TimeSeriesArrays series;
        if (item.getTable() != null) {
            series = (getInSeries(item.getTable().getReportTableInstanceComplexTypeChoice(0).getReportTableInstanceComplexTypeChoiceItem(), settings));
        } else {
            series = getInSeries(item, settings);
        }
        Date timeZeroDate = getTimeZeroDate(series);
        int firstTimeStepsGroup = 0;
        firstTimeStepsGroup = getFirstTimeStepsGroup(series);
        TimeSeriesArray timesInTableArray = getTimesInTableArray(series, timeStepsInTable);
        StringBuffer strSingleMaximumStatusTable = createForecastTableHeaders(timeZeroDate, firstTimeStepsGroup,
                timesInTableArray);
        return strSingleMaximumStatusTable;

    }

    /**
     * Writes the two header rows of a single-column table through the one-argument overload.
     */
    private StringBuffer createSingleColumnHeaders(ReportTableInstanceComplexTypeChoiceItem item,
                                                   ReportMaximumStatusTableComplexType config,
                                                   ReportController.ReportSettings settings) {
        StringBuffer strSingleColumnBuffer = new StringBuffer();
        StringBuffer strBuffer = new StringBuffer();
        strBuffer = createSingleColumnHeaders(config);
        strSingleColumnBuffer.append(strBuffer);
        return strSingleColumnBuffer;
    }

    /**
     * Returns null for an unknown key, which createFromCastor rejects.
     */
    private ReportMaximumStatusTableComplexType getTableSettings(String key, Map maximumStatusTableFormats) {
        return (ReportMaximumStatusTableComplexType) maximumStatusTableFormats.get(key);

    }

    /**
     * Resolves the series of one item, either a single time series reference or a table row of
     * several, and records each header's map id and threshold group id. It then writes either a
     * grid row or single-column rows, chosen by the fourth argument. A table row without series
     * yields a row of no-data cells whose column count comes from the first settings argument, not
     * from the static fields.
     */
    private StringBuffer createSingleRow(ReportTableInstanceComplexTypeChoiceItem item,
                                         ReportMaximumStatusTableComplexType maximumStatusTableComplexType,
                                         ReportController.ReportSettings settings,
                                         ReportMaximumStatusTableComplexType config) throws WorkflowPluginException {

        StringBuffer strBufferSingleRow;
        // Keyed by header so the row writers can find the value attribute map of each series they
        // iterate; a header listed twice keeps the last map id.
        Map mapIds = new HashMap();
        TimeSeriesArrays inSeries = null;

        if (item.getTimeSeries() != null) {
            String variableId = null;
            variableId = item.getTimeSeries().getContent();
            inSeries = getTimeSeriesArraysFromTimeSeries(variableId, settings);
        } else {
            // Checked before any lookup, because getTimeSeriesArraysFromTableRow returns null for
            // a row with no series.
            if (item.getTableRow().getTimeSeriesCount() == 0) {
                strBufferSingleRow = writeEmptyRowInTabeWithSpecialStyle(maximumStatusTableComplexType.getTimeStepsInTable(),
                        maximumStatusTableComplexType.getTimeStepsAggregation(),
                        noDataAvailableText, "NaN");
                return strBufferSingleRow;
            } else
                inSeries = getTimeSeriesArraysFromTableRow(item, settings);
        }
        Map<TimeSeriesHeader, String> thresholdGroupIds = new HashMap<TimeSeriesHeader, String>();

        // The loop bound comes from the copied set, which holds the same arrays as the settings
        // lookup for this variable, so the indices correspond.
        if (item.getTimeSeries() != null) {
            int n = inSeries.size();
            for (int i = 0; i < n; i++) {
                String variableId = item.getTimeSeries().getContent();
                String mapId = item.getTimeSeries().getMapId();
                TimeSeriesArray inSerie = settings.getTimeSeriesArrays(variableId).get(i);
                mapIds.put(inSerie.getHeader(), mapId);
                String thresholdGroupId = item.getTimeSeries().getThresholdGroupId();
                thresholdGroupIds.put(inSerie.getHeader(), thresholdGroupId);
            }
        } else {
            int n = item.getTableRow().getTimeSeriesCount();
            for (int i = 0; i < n; i++) {
                String variableId = item.getTableRow().getTimeSeries(i).getContent();
                String mapId = item.getTableRow().getTimeSeries(i).getMapId();
                String thresholdGroupId = item.getTableRow().getTimeSeries(i).getThresholdGroupId();
                TimeSeriesArrays subSetSeries = settings.getTimeSeriesArrays(variableId);
                int m = subSetSeries.size();
                // Every array of one variable shares that variable's map id and threshold group
                // id.
                for (int j = 0; j < m; j++) {
                    variableId = item.getTableRow().getTimeSeries(i).getContent();
                    TimeSeriesArray inSerie = settings.getTimeSeriesArrays(variableId).get(j);
                    mapIds.put(inSerie.getHeader(), mapId);
                    thresholdGroupIds.put(inSerie.getHeader(), thresholdGroupId);
                }
            }
        }
        if (config.getShowAsSingleColumn())
            strBufferSingleRow = createTableRowObserved(inSeries, maximumStatusTableComplexType, mapIds, thresholdGroupIds);
        else
            strBufferSingleRow = createTableRow(inSeries, mapIds, thresholdGroupIds);
        return strBufferSingleRow;
    }

    
    /**
     * Returns timeZero; the series argument does not affect the result.
     */
    private Date getTimeZeroDate(TimeSeriesArrays inSeries) {
        return new Date(timeZero);
    }

    /**
     * Resolves an item's series the same way createSingleRow does, without the empty-row check, so
     * a row with no series gives null.
     */
    private TimeSeriesArrays getInSeries(ReportTableInstanceComplexTypeChoiceItem tableItem,
                                         ReportController.ReportSettings settings) throws WorkflowPluginException {
        TimeSeriesArrays inSeries = null;
        if (tableItem.getTimeSeries() != null) {
            String variableId = null;
            variableId = tableItem.getTimeSeries().getContent();
            inSeries = getTimeSeriesArraysFromTimeSeries(variableId, settings);
        } else {
            inSeries = getTimeSeriesArraysFromTableRow(tableItem, settings);
        }
        return inSeries;
    }

    /**
     * Adds the settings' arrays for this variable to a new container with the same header class,
     * so later additions do not alter the settings container.
     */
    TimeSeriesArrays getTimeSeriesArraysFromTimeSeries(String variableId,
                                                               ReportController.ReportSettings settings)
            throws WorkflowPluginException {
        TimeSeriesArrays seriesToAdd;
        TimeSeriesArrays inSeries;

        seriesToAdd = settings.getTimeSeriesArrays(variableId);

        inSeries = new TimeSeriesArrays(seriesToAdd.getHeaderClass(), seriesToAdd.size());

        inSeries.addAll(seriesToAdd);
        return inSeries;
    }

    /**
     * Concatenates the arrays of every variable in the row in order, using the first variable's
     * header class for the container; with zero variables it returns null.
     */
    TimeSeriesArrays getTimeSeriesArraysFromTableRow(ReportTableInstanceComplexTypeChoiceItem row,
                                                             ReportController.ReportSettings settings)
            throws WorkflowPluginException {
        TimeSeriesArrays inSeries = null;
        TimeSeriesArrays seriesToAdd;

        int n = row.getTableRow().getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            String variableId = row.getTableRow().getTimeSeries(i).getContent();
            seriesToAdd = settings.getTimeSeriesArrays(variableId);
            if (i == 0) {
                inSeries = new TimeSeriesArrays(seriesToAdd.getHeaderClass(), seriesToAdd.size());
            }
            inSeries.addAll(seriesToAdd);
        }
        return inSeries;
    }

    /**
     * Takes the first series' time step and cuts that series to the period from timeZero to
     * timeStepsInTable steps later; for hourly data, 24 steps from 06:00 end at 06:00 the next
     * day.
     */
    private TimeSeriesArray getTimesInTableArray(TimeSeriesArrays inSeries, int timeStepsInTable)
            throws WorkflowPluginException {
        if (inSeries.size() == 0) {
            log.warn("no timeseries available for determining Times in tableHeader." +
                    "Solution provide dummy timeseries");
        }
        long startTime = timeZero;
        TimeStep timeStep = inSeries.get(0).getTimeStep();
        long endTime = timeStep.nextTime(startTime, timeStepsInTable);
        Period tablePeriod = new Period(startTime, endTime);
        if (inSeries.size() > 0) {
            return inSeries.get(0).subArray(tablePeriod);
        } else {
            return null;
        }
    }

    /**
     * Uses the step length of the first series; the result depends on where timeZero falls within
     * its hour.
     */
    private int getFirstTimeStepsGroup(TimeSeriesArrays inSeries) {
        long startTime = timeZero;
        long timeStepInMillies = getTimeStepInMillies(inSeries);
        return getFirstTimeStepsGroup(startTime, timeStepsAggregation, timeStepInMillies);
    }

    /**
     * Ends timeStepsInTable steps of the first series after timeZero and aligns the period to the
     * common time step of all series.
     */
    private Period getTablePeriod(TimeSeriesArrays inSeries) {
        long startTime = timeZero;
        long timeStepInMillies = getTimeStepInMillies(inSeries);
        long endTime = timeStepsInTable * timeStepInMillies + startTime;
        Period validPeriod = TimeStepUtils.makePeriodValidAccordingToTimeStep(new Period(
                        startTime,
                        endTime),
                inSeries.getCommonTimeStep());
        long newStartTime = validPeriod.getStartTime();

        // If alignment moved the start before timeZero, the first step time after timeZero is
        // used, so no value from before timeZero enters the table.
        if (newStartTime < timeZero)
            newStartTime = inSeries.getCommonTimeStep().nextTime(startTime);
        return new Period(newStartTime, validPeriod.getEndTime());
    }

    /**
     * Writes two header rows: the main header text with time zero, spanning all columns, then the
     * time header row. With 24 steps and aggregation 3 the main header spans 8 columns. The date
     * pattern uses the locale, and SimpleDateFormat formats in the JVM default time zone.
     */
    private StringBuffer createForecastTableHeaders(Date timeZeroDate,
                                                    int firstTimeStepsGroup,
                                                    TimeSeriesArray timesInTableArray) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(rowStart);
        SimpleDateFormat timeZeroString = new SimpleDateFormat("EEE dd/MM/yy HH:mm",
                locale);
        strBuffer.append(topRowStart).
                append(" colspan=").append(timeStepsInTable / timeStepsAggregation).
                append('>').
                append(mainHeaderText).append(' ').
                append(timeZeroString.format(timeZeroDate)).append(topRowEnd);
        strBuffer.append(rowEnd);
        strBuffer.append(rowStart);
        StringBuffer strBufferHeaderRow = writeTimeHeaderRow(timeStepsAggregation, timeHeaderInterval,
                timesInTableArray);
        strBuffer.append(strBufferHeaderRow);
        strBuffer.append(rowEnd);
        return strBuffer;
    }

    /**
     * Uses the main header text of the given settings object rather than the static field, and a
     * fixed width of 20 for the column header cell.
     */
    private StringBuffer createSingleColumnHeaders(
            ReportMaximumStatusTableComplexType config) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer
                .append("<tr><th>")
                .append(config.getMainHeaderText())
                .append("</th></tr>")
                .append("<tr><td width=20>")
                .append(singleColumnHeader)
                .append("</td></tr>")
                .append('\n');
        return strBuffer;
    }

    /**
     * Opens a top-aligned cell of the outer row and an inner table whose id is the settings' table
     * style; tableFinalisation closes both.
     */
    private StringBuffer tableInitialisation(ReportMaximumStatusTableComplexType tableSettings) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("<td valign=top>")
                .append('\n')
                .append("<table")
                .append(" id=")
                .append(tableSettings.getTableStyle())
                .append('>')
                .append('\n');
        return strBuffer;
    }

    /**
     * Closes the inner table and the cell that tableInitialisation opened.
     */
    private StringBuffer tableFinalisation() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("</table>").append('\n')
                .append("</td>");
        if (createdLastObservedTable == false)
            createdLastObservedTable = true;
        return strBuffer;
    }

    private StringBuffer mainTableInitialisation(String message) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("<table").append(message).append('>').append('\n');
        return strBuffer;
    }

    private StringBuffer mainTableFinalisation() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append('\n')
                .append("</table>");
        return strBuffer;
    }

    /**
     * Builds grid rows for a set of series. Each selected series is cut to the table period and
     * turned into a per-step array of levels: NaN for a missing value, -1 where no thresholds
     * exist, otherwise the highest level crossed. With merged locations the arrays are combined by
     * maximum into one row, otherwise each series gets its own row with its own value attribute
     * map. When the store has no infos for the selected headers, no-data rows are written instead.
     */
    private StringBuffer createTableRow(TimeSeriesArrays inSeries, Map mapIds,
                                        Map<TimeSeriesHeader, String> thresholdGroupIds) throws WorkflowPluginException {
        StringBuffer strBuffer = new StringBuffer();
        TimeSeriesArrays warningArrays = null;
        TimeSeriesArrays selectedTimeSeriesArrays =
                new TimeSeriesArrays(inSeries.getHeaderClass(), inSeries.size());
        List selectedDescriptorsList = new ArrayList();

        int n = inSeries.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray inSeriesFloatArray = inSeries.get(i);
            FewsTimeSeriesHeader inHeader = (FewsTimeSeriesHeader) inSeriesFloatArray.getHeader();
            ThresholdValueSet thresholdValueSet = inHeader.getThresholdValueSet();

            // Series without thresholds are left out of a merged row, so they cannot raise or hide
            // its levels.
            if (mergedLocations) {
                if (thresholdValueSet != null) {
                    selectedTimeSeriesArrays.add(inSeriesFloatArray);
                    selectedDescriptorsList.add(inSeriesFloatArray.getHeader());
                }
            } else {
                selectedTimeSeriesArrays.add(inSeriesFloatArray);
                selectedDescriptorsList.add(inSeriesFloatArray.getHeader());
            }
        }

        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(
                (FewsTimeSeriesHeader[]) selectedDescriptorsList.toArray(new FewsTimeSeriesHeader[0]));

        TimeSeriesInfos infos = null;

        try {
            infos = timeSeriesView.readInfos(headers);
        } catch (DataStoreException e) {
            throw new WorkflowPluginException("Error reading Time Series Infos from data store "
                    + ExceptionUtils.getMessage(e), e);
        }

        // With no stored infos, one no-data row is written for a merged table, and otherwise one
        // per distinct header in mapIds.
        if (infos.size() == 0) {
            if (mergedLocations) {
                StringBuffer strBufferRow = writeEmptyRowInTabeWithSpecialStyle(timeStepsInTable,
                        timeStepsAggregation,
                        noDataAvailableText,
                        "NaN");
                strBuffer.append(strBufferRow);
            } else {
                int n1 = mapIds.size();
                for (int i = 0; i < n1; i++) {
                    StringBuffer strBufferRow = writeEmptyRowInTabeWithSpecialStyle(timeStepsInTable,
                            timeStepsAggregation,
                            noDataAvailableText,
                            "NaN");
                    strBuffer.append(strBufferRow);
                }
            }
            return strBuffer;
        }
        // The first selected series decides the value attribute map of a merged row and the size
        // of warningLevel.
        FewsTimeSeriesHeader firstHeader = headers.get(0);
        String firstMapId = (String) mapIds.get(firstHeader);
        ValueAttributeMap firstValueAttributeMap =
                getValueAttributeMap(firstMapId);
        warningLevel = new int[firstValueAttributeMap.size()];
        warningArrays = new TimeSeriesArrays(selectedTimeSeriesArrays.getHeaderClass(),
                selectedTimeSeriesArrays.size());
        // The period is computed from all input series, including those that merged locations left
        // out.
        Period tablePeriod = getTablePeriod(inSeries);

        int j = selectedTimeSeriesArrays.size();
        // Selected arrays and headers were filled in the same loop, so index i refers to the same
        // series in both.
        for (int i = 0; i < j; i++) {
            TimeSeriesArray selectedTimeSeriesFloatArray = selectedTimeSeriesArrays.get(i).subArray(tablePeriod);
            infos.get(i);
            FewsTimeSeriesHeader header = headers.get(i);

            // Same header and time step as the cut series, so the level array lines up with its
            // values step for step.
            TimeSeriesArray warningArray = new TimeSeriesArray(header,
                    selectedTimeSeriesFloatArray.getTimeStep(), (selectedTimeSeriesFloatArray.size()));
            ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            if (thresholdValueSet == null) {
                generateEmptyWarningArray(selectedTimeSeriesFloatArray, warningArray);
            } else {
                String thresholdGroupId = thresholdGroupIds.get(header);

                ThresholdGroupList selectedThresholdGroups =
                        ReportUtils.determineSelectedThresholdGroups(thresholdGroupId, thresholdGroups);
                generateWarnings2(selectedThresholdGroups, thresholdValueSet,
                        selectedTimeSeriesFloatArray, warningArray);
            }
            warningArrays.add(warningArray);
        }

        int firstTimeStepsGroup = getFirstTimeStepsGroup(inSeries);

        // warningArrays holds one entry per selected series, so this test fails only when no
        // series was selected.
        if (warningArrays.size() > 0) {
            int[] currentWarningArray = null;
            ValueAttributeMap valueAttributeMap;
            if (mergedLocations) {
                // All series must have the same number of aggregated steps, or getMaxWarningArray
                // throws IllegalArgumentException.
                int[] maxWarningArray = getMaxWarningArray(warningArrays, timeStepsAggregation);
                StringBuffer strBufferRow = writeWarningsInTableRow(maxWarningArray,
                        timeStepsInTable,
                        timeStepsAggregation,
                        firstValueAttributeMap);
                strBuffer.append(strBufferRow);
            } else {
                int n1 = warningArrays.size();
                for (int i = 0; i < n1; i++) {
                    currentWarningArray = convertToArray(warningArrays, i, timeStepsAggregation, firstTimeStepsGroup);
                    valueAttributeMap = getValueAttributeMap((String) mapIds.get(headers.get(i)));
                    StringBuffer strBufferRow =
                            writeWarningsInTableRow(currentWarningArray, timeStepsInTable, timeStepsAggregation,
                                    valueAttributeMap);
                    strBuffer.append(strBufferRow);
                }
            }
        } else {
            int n1 = selectedTimeSeriesArrays.size();
            for (int i = 0; i < n1; i++) {
                StringBuffer strBufferRow =
                        writeEmptyRowInTabeWithSpecialStyle(timeStepsInTable, timeStepsAggregation,
                                noThresholdsDefinedText, "NoThresholdDefinition");
                strBuffer.append(strBufferRow);
            }
        }
        return strBuffer;
    }

    /**
     * Builds single-column rows from each series' last stored value. Without merged locations one
     * row is written per info: the level, no data for NaN, or the no-threshold style, with a NaN
     * variant when the last value is missing. With merged locations, levels are counted in
     * warningLevel and one row shows the highest level counted, or no data when no last value was
     * usable.
     */
    private StringBuffer createTableRowObserved(TimeSeriesArrays inSeries,
                                                ReportMaximumStatusTableComplexType maximumStatusTableComplexType,
                                                Map mapIds, Map<TimeSeriesHeader, String> thresholdGroupIds)
            throws WorkflowPluginException {
        StringBuffer mainStrBuffer = new StringBuffer();
        StringBuffer strBuffer = new StringBuffer();
        boolean tvsPresent = false;
        TimeSeriesArrays selectedTimeSeriesArrays = new TimeSeriesArrays(inSeries.getHeaderClass(), inSeries.size());
        List selectedDescriptorsList = new ArrayList();

        int n = inSeries.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray inSeriesFloatArray = inSeries.get(i);
            FewsTimeSeriesHeader inHeader = (FewsTimeSeriesHeader) inSeriesFloatArray.getHeader();
            if (mergedLocations) {
                ThresholdValueSet thresholdValueSet = inHeader.getThresholdValueSet();
                if (thresholdValueSet != null) {
                    tvsPresent = true;
                    selectedTimeSeriesArrays.add(inSeriesFloatArray);
                    selectedDescriptorsList.add(inSeriesFloatArray.getHeader());
                }
            } else {
                selectedTimeSeriesArrays.add(inSeriesFloatArray);
                selectedDescriptorsList.add(inSeriesFloatArray.getHeader());
            }
        }

        // In the merged path this is reassigned after every info, so the final value reflects all
        // counts accumulated so far.
        int highestWarningLevel = 0;

        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(
                (FewsTimeSeriesHeader[]) selectedDescriptorsList.toArray(new FewsTimeSeriesHeader[0]));

        TimeSeriesInfos infos = null;

        try {
            infos = timeSeriesView.readInfos(headers);
        } catch (DataStoreException e) {
            throw new WorkflowPluginException("Error reading Time Series Infos from data store "
                    + ExceptionUtils.getMessage(e), e);
        }

        if (infos.size() == 0) {
            if (mergedLocations) {
                StringBuffer strBufferRow = writeSingleColumnContentWithSpecialStyle(colWidth, 
                        noDataAvailableText, "NaN");
                mainStrBuffer.append(strBufferRow);
            } else {
                int n1 = mapIds.size();
                for (int i = 0; i < n1; i++) {
                    StringBuffer strBufferRow = writeSingleColumnContentWithSpecialStyle(colWidth,  
                            noDataAvailableText , "NaN");
                    mainStrBuffer.append(strBufferRow);
                }
            }
            return mainStrBuffer;
        }
        FewsTimeSeriesHeader firstHeader = headers.get(0);
        String firstMapId = (String) mapIds.get(firstHeader);
        ValueAttributeMap firstValueAttributeMap = getValueAttributeMap(firstMapId);
        warningLevel = new int[firstValueAttributeMap.size()];

        // Infos and headers are read by the same index, so both lists follow the order of the
        // selected series.
        for (int i = 0; i < infos.size(); i++) {
            TimeSeriesInfo info = infos.get(i);
            FewsTimeSeriesHeader header = headers.get(i);
            ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            if (thresholdValueSet != null) {
                String thresholdGroupId = thresholdGroupIds.get(header);
                ThresholdGroupList selectedThresholdGroups =
                        ReportUtils.determineSelectedThresholdGroups(thresholdGroupId, thresholdGroups);
                if (!mergedLocations) {
                    highestWarningLevel = getWarningLevelBasedOnValue(info.getLastValue(),
                            thresholdValueSet,
                            selectedThresholdGroups);

                    // -1 comes from a NaN last value and is shown as no data.
                    if (highestWarningLevel == -1)
                        strBuffer = writeSingleColumnContentWithSpecialStyle(colWidth, noDataAvailableText, "NaN");
                    else {
                        String cellText;
                        if (showWarningLevelNames) {
                            ValueAttributeMap valueAttributeMap =
                                    getValueAttributeMap((String) mapIds.get(header));
                            cellText = valueAttributeMap.getAttributes(highestWarningLevel).getDescription();
                        } else {
                            cellText = "&nbsp;";
                        }
                        strBuffer = writeSingleColumnContent(highestWarningLevel,colWidth, cellText);
                    }
                    mainStrBuffer.append(strBuffer);
                } else {
                    // Adds one count at the level of this last value; NaN values add nothing.
                    addValueToWarningLevelArray(info.getLastValue(), thresholdValueSet, selectedThresholdGroups);
                    highestWarningLevel = getHighestLastWarningLevel(warningLevel);
                }
            } else {
                if (!mergedLocations) {
                    if (Float.isNaN(info.getLastValue()) == true)
                        strBuffer = writeSingleColumnContentWithSpecialStyle(colWidth, noThresholdsDefinedText, "NaN_NoThresholdDefinition");
                    else
                        strBuffer = writeSingleColumnContentWithSpecialStyle(colWidth,noThresholdsDefinedText, "NoThresholdDefinition");
                    mainStrBuffer.append(strBuffer);
                }
            }
        }
        if (mergedLocations) {
            String cellText;
            // -1 means no series contributed a count; the cell class then ends in "_-1" with the
            // no-data text.
            if (highestWarningLevel == -1)
                cellText = noDataAvailableText;
            else {
                if (showWarningLevelNames)
                    cellText = firstValueAttributeMap.getAttributes(highestWarningLevel).getDescription();
                else
                    cellText = "&nbsp;";
            }

            strBuffer = writeSingleColumnContent(highestWarningLevel, colWidth, cellText);
            mainStrBuffer.append(strBuffer);
        }
        return mainStrBuffer;
    }

    /**
     * Returns -1 for a missing value, otherwise the highest level whose threshold the value
     * crosses within the selected groups.
     */
    private int getWarningLevelBasedOnValue(float value, ThresholdValueSet thresholdValueSet,
                                            ThresholdGroupList selectedThresholdGroups) {
        if (Float.isNaN(value) == true)
            return -1;
        else {
            return thresholdValueSet.getMaxWarningLevelForCrossedThresholds(value, selectedThresholdGroups);
        }
    }

    /**
     * Aggregates each level array by maximum when timeStepsAggregation is above 1, then takes the
     * maximum per column across all arrays. Slots start at -999, -1 (no thresholds) ranks above
     * that, and any level above both. A NaN step never raises a slot because NaN comparisons are
     * false. For example [0,2,NaN] and [1,-1,NaN] give [1,2,-999].
     */
    private int[] getMaxWarningArray(TimeSeriesArrays warningArrays, int timeStepsAggregation) {

        TimeSeriesArray firstWarningArray = warningArrays.get(0);
        TimeSeriesArray aggregatedFirstWarningArray = null;
        TimeSeriesArrays aggregatedWarningArrays = null;
        if (timeStepsAggregation == 1)
            aggregatedWarningArrays =
                    new TimeSeriesArrays(firstWarningArray);
        else {
            aggregatedFirstWarningArray = getAggregatedWarningArray(firstWarningArray, timeStepsAggregation);
            aggregatedWarningArrays = new TimeSeriesArrays(aggregatedFirstWarningArray);
        }
        int n = warningArrays.size();
        for (int i = 1; i < n; i++) {

            TimeSeriesArray warningArray = warningArrays.get(i);
            if (timeStepsAggregation == 1)
                aggregatedWarningArrays.add(warningArray);
            else {
                TimeSeriesArray aggregatedWarningArray = null;
                aggregatedWarningArray = getAggregatedWarningArray(warningArray, timeStepsAggregation);
                aggregatedWarningArrays.add(aggregatedWarningArray);
            }
        }
        // The first array fixes the column count; a longer array later in the set raises
        // IllegalArgumentException, while a shorter one leaves the remaining slots to the others.
        int[] maxWarningArray = new int[aggregatedWarningArrays.get(0).size()];

        // Every slot starts at the -999 no-data marker.
        int n1 = maxWarningArray.length;
        for (int i = 0; i < n1; i++) {
            maxWarningArray[i] = -999;
        }
        int n2 = aggregatedWarningArrays.size();
        for (int i = 0; i < n2; i++) {
            TimeSeriesArray aggregatedWarningArray = aggregatedWarningArrays.get(i);
            int m = aggregatedWarningArray.size();
            for (int j = 0; j < m; j++) {
                if(j >= maxWarningArray.length)
                    throw new IllegalArgumentException("All input time series of ReportMaximumStatusTable should be equidistant and share the same view period");
                if (aggregatedWarningArray.getValue(j) > maxWarningArray[j])
                    maxWarningArray[j] = (int) aggregatedWarningArray.getValue(j);
            }
        }
        return maxWarningArray;

    }

    /**
     * Converts one level array, aggregated by maximum when timeStepsAggregation is above 1, to
     * ints, mapping NaN to the -999 no-data marker that writeWarningsInTableRow expects.
     */
    private int[] convertToArray(TimeSeriesArrays warningArrays, int index, int timeStepsAggregation,
                                 int firstTimeStepsGroup) {
        TimeSeriesArray warningFloatArray = warningArrays.get(index);
        TimeSeriesArray aggregatedWarningFloatArray;
        int[] array;
        if (timeStepsAggregation == 1) {
            array = new int[warningFloatArray.size()];
            int n = warningFloatArray.size();
            for (int i = 0; i < n; i++) {
                float v = warningFloatArray.getValue(i);
                if (Float.isNaN(v))
                    array[i] = -999;
                else
                    array[i] = (int) warningFloatArray.getValue(i);
            }
        } else {
            aggregatedWarningFloatArray = getAggregatedWarningArray(warningFloatArray, timeStepsAggregation);
            array = new int[aggregatedWarningFloatArray.size()];
            int n = aggregatedWarningFloatArray.size();
            for (int i = 0; i < n; i++) {
                if (Float.isNaN(aggregatedWarningFloatArray.getValue(i)))
                    array[i] = -999;
                else
                    array[i] = (int) aggregatedWarningFloatArray.getValue(i);
            }
        }
        return array;
    }

    /**
     * Re-samples a level array onto a step of timeStepsAggregation times the original step,
     * anchored at its start time. The maximum rule is applied over the span between the nearest
     * aggregated times to the start and the end, and the first input value is then written at the
     * first input time. For example, seven hourly values from 00:00 with aggregation 3 map onto
     * the times 00:00, 03:00 and 06:00.
     */
    private TimeSeriesArray getAggregatedWarningArray(TimeSeriesArray warningArray, int timeStepsAggregation) {
        // Arrays with zero or one value get a one-element result, since no aggregated step can be
        // formed from them.
        if (warningArray.size() <= 1) {
            return new TimeSeriesArray(TimeSeriesHeader.NONE, warningArray.getTimeStep(), 1);
        }

        TimeStep destinationTimeStep = RelativeEquidistantTimeStep.getInstance(timeStepsAggregation * warningArray.getTimeStep().getStepMillis(),
                warningArray.getStartTime());
        TimeSeriesArray result = new TimeSeriesArray(TimeSeriesHeader.NONE, destinationTimeStep, 0);
        result.ensurePeriod(new Period(destinationTimeStep.nearestTime(warningArray.getStartTime()),
                destinationTimeStep.nearestTime(warningArray.getEndTime())));
        TimeSeriesUtils.calculateAggregation(warningArray, TimeSeriesUtils.AggregationRule.MAX, result);

        result.putOriginal(warningArray.getTime(0), warningArray.getValue(0));

        return result;

    }

    /**
     * Writes the time header cells, counter of them, each normally spanning timeHeaderInterval
     * columns; 25 times with interval 2 and aggregation 3 give 25 / 2 / 3 = 4 cells. Without a
     * display format each cell shows the hour, or hour and minute, of the time at index i *
     * interval * aggregation, taken modulo one day. With a format, cells show dates, and the first
     * and last cells are shortened so day boundaries fall between columns.
     */
    private StringBuffer writeTimeHeaderRow(int timeStepsAggregation, int timeHeaderInterval,
                                            TimeSeriesArray timeSeriesArraysForecast) {
        StringBuffer timeHeaderRow = new StringBuffer();
        int counter = timeSeriesArraysForecast.size() / timeHeaderInterval / timeStepsAggregation;
        long[] times = timeSeriesArraysForecast.toTimesArray();
        int firstColspan = 0;
        int correctedHours = 0;
        boolean extraDayNeeded = true;
        // The duration is divided into whole days, so a period shorter than two days (36 hours
        // gives 1) switches to hour headers.
        if (timeHeaderDisplayFormat != null && (timeSeriesArraysForecast.getPeriod().getDuration() /
                86400000L) <= 1L) {
            recheckFormat();
        }
        for (int i = 0; i < counter; i++) {
            long time;
            String timeHeader = new String();
            if (timeHeaderDisplayFormat == null) {
                timeHeaderRow.append(columnStart).append("colspan=").append(timeHeaderInterval).
                        append(" width=").append(colWidth).append('>');
                time = times[i * timeHeaderInterval * timeStepsAggregation];
                if (timeHeaderDisplayMinutes) {
                    SimpleDateFormat hrsAndMinutes = new SimpleDateFormat("HH:mm");
                    // Only the time of day is formatted, in the JVM default time zone, since the
                    // date part has been removed.
                    timeHeader = hrsAndMinutes.format(new Date(getRestHoursMilliesFromTime(time)));
                } else {
                    SimpleDateFormat hrsOnly = new SimpleDateFormat("HH");
                    timeHeader = hrsOnly.format(new Date(getRestHoursMilliesFromTime(time)));
                }
            } else {
                time = 0L;
                int totalRestHours = 0;
                if (i == 0) {
                    time = times[0];
                    // Converts the first time to a local hour from 0 to 23; the double modulo
                    // keeps negative offsets in range, so 02 UTC with offset -5 gives 21.
                    int restHoursInGMTDay = (int) (getRestHoursMilliesFromTime(time) / 3600000L);
                    int gmtHours = (int) (timeZone.getRawOffset() / 3600000L);
                    totalRestHours = ((restHoursInGMTDay + gmtHours) % 24 + 24) % 24;

                    correctedHours = getRestAggregationPeriod(totalRestHours, timeStepsAggregation);

                    // A first time within one column of midnight counts as a full day, so the
                    // first cell gets the full interval and no extra closing cell is added.
                    if (totalRestHours < timeStepsAggregation)
                        totalRestHours = 24;
                    if (totalRestHours == 24) {
                        firstColspan = timeHeaderInterval;
                        extraDayNeeded = false;
                    } else {
                        // Counts the columns left in the first day; with interval 8, aggregation 3
                        // and local hour 07, correctedHours is 1 and the first cell spans (24 - 6)
                        // / 3 = 6 columns.
                        firstColspan = (timeHeaderInterval * timeStepsAggregation -
                                (totalRestHours - correctedHours)) / timeStepsAggregation;
                        extraDayNeeded = true;
                    }
                    timeHeaderRow.append(columnStart).append("colspan=").append(firstColspan).append(" width=")
                            .append(colWidth).append('>');
                } else if (i == (counter - 1)) {
                    // Continuing that example, the index for cell i is ((i * 8 - 2) * 3) - 1, so
                    // cell 1 reads times[17], the step at the next local midnight.
                    time = times[((i * timeHeaderInterval - (timeHeaderInterval - firstColspan)) *
                            timeStepsAggregation) - correctedHours];
                    timeHeaderRow.append(columnStart).append("colspan=").append(timeHeaderInterval).
                            append(" width=").append(colWidth).
                            append('>');
                    SimpleDateFormat dateFormat = new SimpleDateFormat(timeHeaderDisplayFormat, locale);
                    timeHeader = dateFormat.format(new Date(time));
                    // When the first day was partial, the last day needs a further cell of
                    // interval minus firstColspan columns to reach the table's end.
                    if (extraDayNeeded == true) {
                        timeHeaderRow.append(timeHeader);
                        timeHeaderRow.append(columnEnd);
                        time = times[((counter * timeHeaderInterval -
                                (timeHeaderInterval - firstColspan)) * timeStepsAggregation) -
                                correctedHours];
                        timeHeaderRow.append(columnStart).append("colspan=").
                                append(timeHeaderInterval - firstColspan).
                                          append(" width=").
                                          append(colWidth).append('>');
                    }
                } else {
                    timeHeaderRow.append(columnStart).
                            append("colspan=").append(timeHeaderInterval).append(" width=").
                            append(colWidth).append('>');
                    time = times[((i * timeHeaderInterval -
                            (timeHeaderInterval - firstColspan)) *
                            timeStepsAggregation) - correctedHours];
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat(timeHeaderDisplayFormat, locale);
                timeHeader = dateFormat.format(new Date(time));
            }
            timeHeaderRow.append(timeHeader);
            timeHeaderRow.append(columnEnd);
        }
        return timeHeaderRow;
    }

    /**
     * Switches the static settings to hour headers: minutes are shown when the pattern contains
     * "mm", and the pattern is cleared, so later tables stay in hour mode until createFromCastor
     * reads a format again.
     */
    private void recheckFormat() {
        timeHeaderDisplayMinutes = false;
        try {
            int res = timeHeaderDisplayFormat.indexOf("mm");
            if (res >= 0)
                timeHeaderDisplayMinutes = true;
            timeHeaderDisplayFormat = null;
        } catch (Exception e) {
        }
    }

    /**
     * Counts how many steps are left until the first aggregation boundary. With aggregation 1 this
     * is 1. With 15-minute steps, aggregation 4 and a start at 06:30 it gives (3,600,000 -
     * 1,800,000) / 900,000 = 2.
     */
    private int getFirstTimeStepsGroup(long startTime, int timeStepsAggregation, long timeStepInMillies) {

        if (timeStepsAggregation == 1)
            return 1;
        long minutesInMillies = getRestMinutesMillisFromTime(startTime);
        long aggregationInMillies = timeStepsAggregation * timeStepInMillies;
        return (int) ((aggregationInMillies - minutesInMillies) / timeStepInMillies);
    }

    /**
     * Writes one grid row of level cells. The array must hold exactly one value more than the
     * column count (for example 9 aggregated slots for 8 columns, or 25 hourly values for 24);
     * otherwise a row of exception-styled blank cells is returned. The warning is logged only when
     * the array holds more than one value. Cells use the class suffix NaN for -999,
     * NoThresholdDefinition for -1, and the level number otherwise.
     */
    private StringBuffer writeWarningsInTableRow(int[] maxWarningArray,
                                                 int timeStepsInTable,
                                                 int timeStepsAggregation,
                                                 ValueAttributeMap valueAttributeMap) {
        StringBuffer strBufferTableRow = new StringBuffer();

        strBufferTableRow.append(rowStart);
        int counter = timeStepsInTable / timeStepsAggregation;

        if ((maxWarningArray.length - 1) != (counter)) {
            if (maxWarningArray.length > 1){
                String extraInfo = "";
                if (timeStepsAggregation > 1 ) {
                    extraInfo = " (" + timeStepsInTable + "/" + timeStepsAggregation +")";
                }
                log.warn("Unable to generate exact number of warning intervals. Generated: "
                    + (maxWarningArray.length - 1) + ". Required time steps according to the report configuration: "
                    + counter + extraInfo + ".");
            }
            return writeEmptyRowInTabeWithSpecialStyle(timeStepsInTable,
                    timeStepsAggregation,
                    "&nbsp;", "exception");
        }

        String cellText;
        int i;
        String valueString = "";

        int loopCounter = counter;
        // Without aggregation and with one-column header cells, every array slot is written, so 25
        // values give 25 cells; in all other cases the extra trailing slot is not written.
        if (counter == timeStepsInTable && timeStepsAggregation == 1 && timeHeaderInterval == 1)
            loopCounter = maxWarningArray.length;
        for (i = 0; i < loopCounter; i++) {
            valueString = "";
            switch (maxWarningArray[i]) {
                case (-999):
                    valueString = "NaN";
                    cellText = noDataAvailableText;
                    break;
                case (-1):
                    valueString = "NoThresholdDefinition";
                    cellText = noThresholdsDefinedText;
                    break;
                default:
                    valueString += maxWarningArray[i];
                    if(showWarningLevelNames)
                        cellText = valueAttributeMap.getAttributes(maxWarningArray[i]).getDescription();
                    else
                        cellText = "&nbsp;";
            }
            strBufferTableRow.append(columnStart).append("class=").append(tableStyle).append(cellFormat + "_").
                    append(valueString).append('>').append(
                    cellText).
                    append(columnEnd);
        }
        strBufferTableRow.append(rowEnd);

        return strBufferTableRow;
    }

    /**
     * Fills a row with timeStepsInTable / timeStepsAggregation cells carrying the same text and
     * class suffix, matching the column count of level rows.
     */
    private StringBuffer writeEmptyRowInTabeWithSpecialStyle(int timeStepsInTable,
                                                             int timeStepsAggregation,
                                                             String cellText,
                                                             String cellStyle) {
        StringBuffer strBufferTableRow = new StringBuffer();

        strBufferTableRow.append(rowStart);
        int counter = timeStepsInTable / timeStepsAggregation;
        for (int i = 0; i < counter; i++) {
            strBufferTableRow.append(columnStart).append("class=").append(tableStyle).
                    append(cellFormat + "_").append(cellStyle).append('>').
                    append(cellText).
                    append(columnEnd);
        }
        strBufferTableRow.append(rowEnd);

        return strBufferTableRow;
    }

    /**
     * Returns the first series' step in milliseconds, or -1 when the set is null or the step is
     * not equidistant.
     */
    private long getTimeStepInMillies(TimeSeriesArrays selectedTimeSeriesArrays) {
        long timeStepInMillies = -1L;
        if (selectedTimeSeriesArrays == null) {
            log.warn("no timeseries available to determine timeStep");
            return -1L;
        }
        TimeSeriesArray timeSeriesArray = selectedTimeSeriesArrays.get(0);
        if (timeSeriesArray.getTimeStep().isEquidistantMillis())
            return timeSeriesArray.getTimeStep().getStepMillis();

        return timeStepInMillies;
    }

    /**
     * Fills the output with one level per input step. A placeholder is written at each input time
     * first, so that output index i refers to the same time as input index i; that slot is then
     * set to NaN for a missing value or to the highest level crossed.
     */
    private void generateWarnings2(ThresholdGroupList selectedThresholdGroups,
                                   ThresholdValueSet thresholdValueSet, TimeSeriesArray serieIn,
                                   TimeSeriesArray serieOut) {

        int n = serieIn.size();
        for (int i = 0; i < n; i++) {
            serieOut.putValue(serieIn.getTime(i), 0f);
            float value = serieIn.getValue(i);
            if (Float.isNaN(value))
                serieOut.setValue(i, Float.NaN);
            else {
                int maxWarningLevelSeverity =
                        thresholdValueSet.getMaxWarningLevelForCrossedThresholds(value, selectedThresholdGroups);
                serieOut.setValue(i, maxWarningLevelSeverity);
            }
        }
    }

    /**
     * Marks every step with -1, which the row writers show as no thresholds and which
     * getMaxWarningArray ranks above no data but below any level.
     */
    private void generateEmptyWarningArray(TimeSeriesArray serieIn,
                                           TimeSeriesArray serieOut) {

        int n = serieIn.size();
        for (int i = 0; i < n; i++) {
            serieOut.putValue(serieIn.getTime(i), 0f);
            serieOut.setValue(i, -1f);
        }
    }

    /**
     * Adds one count at the level crossed; the level must be below the length of warningLevel, the
     * size of the first series' value attribute map, or the array index is out of range.
     */
    private void addValueToWarningLevelArray(float value, ThresholdValueSet thresholdValueSet,
                                             ThresholdGroupList selectedThresholdGroups) {


        if (Float.isNaN(value))
            return;
        else {
            int index = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(value, selectedThresholdGroups);
            int currentWarningLevels = warningLevel[index];
            currentWarningLevels++;
            warningLevel[index] = currentWarningLevels;
        }
    }

    /**
     * Scans the counts from the highest level down and returns the first level with a count above
     * zero, or -1 when all counts are zero; counts [2,0,1,0] give 2.
     */
    private int getHighestLastWarningLevel(int[] warningLevel) {
        int j = (warningLevel.length - 1);
        int i = 0;
        while (i <= j) {
            if (warningLevel[j] > 0) {
                return j;
            }
            j--;
        }
        return -1;

    }

    /**
     * The cell class joins the table style, cellFormat and the level, for example
     * "st_thresholds_3".
     */
    private StringBuffer writeSingleColumnContent(int warningLevel, int colWidth, String cellText) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(rowStart);
        strBuffer.append(columnStart).append("width=").append(colWidth).
                append(" class=").
                append(tableStyle).append(cellFormat).append('_').append(warningLevel).
                append('>').
                append(cellText).
                append(columnEnd);
        strBuffer.append(rowEnd);
        return strBuffer;

    }

    private StringBuffer writeSingleColumnContentWithSpecialStyle(int colWidth, String cellText, String styleClass) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(rowStart);
        strBuffer.append(columnStart).append("width=").append(colWidth).
                append(" class=").
                append(tableStyle).append(cellFormat).append('_').
                append(styleClass).
                append('>').append(cellText).
                append(columnEnd);
        strBuffer.append(rowEnd);
        return strBuffer;
    }

    /**
     * Milliseconds past the last full hour of epoch time, for example 1,800,000 at half past;
     * Java's remainder is negative for times before the epoch.
     */
    public static long getRestMinutesMillisFromTime(long time) {
        long minuts = (3600 * 1000);
        long mod = time % minuts;
        return mod;
    }

    /**
     * Milliseconds since UTC midnight, for example 26,100,000 at 07:15 UTC.
     */
    public static long getRestHoursMilliesFromTime(long time) {
        long hours = (24 * 3600 * 1000);
        long mod = time % hours;
        return mod;

    }

    /**
     * Remainder of the hour count by the aggregation, for example 7 % 3 = 1; an interval of 0
     * throws ArithmeticException.
     */
    public static int getRestAggregationPeriod(int time, int aggregationInterval) {
        int mod = time % aggregationInterval;
        return mod;

    }

    /**
     * A null id falls back to the threshold warning levels as a map; an id that is not configured
     * raises WorkflowPluginException.
     */
    private ValueAttributeMap getValueAttributeMap(String mapId) throws WorkflowPluginException {
        ValueAttributeMap valueAttributeMap;
        if (mapId != null) {
            valueAttributeMap = valueAttributeMaps.getValueAttributeMap(mapId);
            if (valueAttributeMap == null) {
                throw new WorkflowPluginException("Invalid configuration: valueAttributeMap with id '" + mapId
                        + "' configured in reports configuration file is not defined in valueAttributeMaps " +
                        "configuration file.");
            }
        } else {
            valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();
        }
        return valueAttributeMap;
    }
    
}
