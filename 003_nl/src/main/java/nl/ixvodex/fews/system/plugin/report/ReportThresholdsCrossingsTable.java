/*
 * Builds HTML report tables that count, per warning level, how many time series crossed their
 * thresholds. The static entry point resolves a table configuration by format id through
 * createFromCastor, writes the table frame and walks the configured choices in order. A nested
 * table choice becomes one cell holding a complete sub-table filled by createTableContent, while a
 * time series or table-row choice becomes one counter row from createTableRowContent. Each row
 * keeps only series that carry a threshold value set, reads their stored infos from the time
 * series view and takes a min/max range per series. addValueToWarningLevelArray then increments
 * counters indexed by warning level severity, and writeRow3 renders them as cells.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType;
import nl.ixvodex.fews.castor.TableTimeSeriesComplexType;
import nl.ixvodex.fews.castor.ThresholdTypesComplexType;
import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance holds the settings of one configured table format; the instances made in this code
 * come from createFromCastor, which fills the fields after the constructor has run.
 */
public class ReportThresholdsCrossingsTable {

    private static final Logger log = LogManager.getLogger();
    /**
     * Supplies the value attribute maps and threshold groups consulted while counting.
     */
    private final RegionConfig regionConfig;
    /**
     * Source of the stored time series infos whose forecast extremes or last value give each
     * series its range.
     */
    private final TimeSeriesView timeSeriesView;
    /**
     * Left without the closing bracket so the colspan attribute can be appended before it.
     */
    private static final String TOP_ROW_START = "<th";
    private static final String topRowEnd = "</th>";
    /**
     * Ends in a space so the width and class attributes can follow directly.
     */
    private static final String COLUMN_START_OPEN = "<td ";
    private static final String COLUMN_END = "</td>";
    private static final String COLUMN_START = "<td>";
    /**
     * Shown in a counter cell whose count is zero when the row was computed from data.
     */
    private static final String NO_THRESHOLDS_CROSSED_TEXT = "-";

    /**
     * Default only; createFromCastor always overwrites it with the configured text, which fills
     * every cell of a row for which no time series infos were read.
     */
    private String missingThresholdsText = NO_THRESHOLDS_CROSSED_TEXT;
    private String counterHeaderText = "Total Crossings";
    private String cellFormat = "_data";
    private String topFormat = "_header";
    /**
     * Kept at 50 when the configuration gives 0.
     */
    private int colWidth = 50;
    /**
     * Number of configured threshold types; it sets the cell count of the row written when no
     * infos are found, so with no types that row has no cells.
     */
    private int nrOfThresholdLevels = 0;
    /**
     * Chooses between counting every distinct crossed severity of a series and counting only its
     * highest one; see addValueToWarningLevelArray.
     */
    private boolean countIndividualThresholds = false;

    private TableStyleEnumStringType tableStyle;
    private ThresholdTypesComplexType[] thresholdTypes;
    /**
     * The configuration object itself; the header writer and isScrollableTable read from it
     * directly rather than from the defaulted fields above.
     */
    private ReportThresholdsCrossingsTableComplexType tableComplexType;

    public ReportThresholdsCrossingsTable(RegionConfig regionConfig, TimeSeriesView timeSeriesView) {
        this.regionConfig = regionConfig;
        this.timeSeriesView = timeSeriesView;
    }

    /**
     * Looks up the outer table format by the instance's format id, opens the table and a single
     * row, and appends content for each choice in order. An unknown format id gives a null
     * configuration and so an IllegalArgumentException from createFromCastor.
     */
    public static String createThresholdsCrossingTable(RegionConfig regionConfig, TimeSeriesView timeSeriesView, ReportTableInstanceComplexType reportTableInstanceComplexType, Map<String, ReportThresholdsCrossingsTableComplexType> tables, ReportSettings reportSettings) throws WorkflowPluginException {

        ReportThresholdsCrossingsTable thresholdTable = createFromCastor(regionConfig, timeSeriesView, tables.get(reportTableInstanceComplexType.getFormatId()));
        StringBuffer sb = new StringBuffer();
        sb.append(ReportUtils.writeTableStartTag(thresholdTable.getTableStyle().toString()));
        sb.append("<tr>");
        boolean firstHeader = true;
        boolean scrollableTable = false;

        ReportTableInstanceComplexTypeChoice[] choices = reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoice();
        for (ReportTableInstanceComplexTypeChoice reportTableInstanceComplexTypeChoice : choices) {
            ReportTableInstanceComplexTypeChoiceItem reportTableInstanceComplexTypeChoiceItem = reportTableInstanceComplexTypeChoice.getReportTableInstanceComplexTypeChoiceItem();
            if (reportTableInstanceComplexTypeChoiceItem.getTable() != null) {
                // Nested choice: the sub-table uses its own format, header rows and scroll
                // setting, and all its rows are built by createTableContent inside this one cell.
                ReportThresholdsCrossingsTable subThresholdTable = createFromCastor(regionConfig, timeSeriesView, tables.get(reportTableInstanceComplexTypeChoiceItem.getTable().getFormatId()));
                sb.append("<td>");
                sb.append(ReportUtils.writeTableStart(subThresholdTable.getTableStyle().toString(), subThresholdTable.writeFirstHeaderRow(), subThresholdTable.isScrollableTable()));
                sb.append(subThresholdTable.createTableContent(reportTableInstanceComplexTypeChoiceItem.getTable(), reportSettings, regionConfig.getThresholdWarningLevels()));
                sb.append(ReportUtils.writeTableEnd(subThresholdTable.isScrollableTable()));
                sb.append("</td>");
            } else {
                // Header rows are written once, just before the first non-table choice, so
                // scrollableTable stays false when every choice is a nested table.
                if (firstHeader) {
                    firstHeader = false;
                    StringBuffer headerRow1 = thresholdTable.writeFirstHeaderRow();
                    sb.append(headerRow1);
                    if (thresholdTable.isScrollableTable()) {
                        // The split is inserted right after the header rows, and the flag makes
                        // the closing call at the end match it.
                        sb.append(ReportUtils.splitTable(thresholdTable.getTableStyle().toString()));
                        scrollableTable = true;
                    }
                }

                // These stay null or empty when the choice carries neither time series nor a table
                // row.
                TimeSeriesArrays timeSeriesArrays = null;
                Map<TimeSeriesHeader, String> mapIds = new HashMap<>();
                Map<TimeSeriesHeader, String> thresholdGroupIds = new HashMap<>();
                if (reportTableInstanceComplexTypeChoiceItem.getTimeSeries() != null) {
                    timeSeriesArrays = reportSettings.getTimeSeriesArrays(reportTableInstanceComplexTypeChoiceItem.getTimeSeries().getContent());
                    // Maps every series header of the referenced arrays to the choice's map id.
                    mapIds = thresholdTable.getMapIds(reportSettings, reportTableInstanceComplexTypeChoiceItem, new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 2048));
                    // All series of the choice share its single threshold group id.
                    thresholdGroupIds = thresholdTable.getThresholdGroupIds(reportSettings, reportTableInstanceComplexTypeChoiceItem);
                } else if (reportTableInstanceComplexTypeChoiceItem.getTableRow() != null) {
                    // A table row may reference several arrays; they are concatenated and each
                    // series keeps the map and group id of the element it came from.
                    timeSeriesArrays = thresholdTable.getTimeSeriesArraysFromTableRow(reportTableInstanceComplexTypeChoiceItem, reportSettings);
                    mapIds = thresholdTable.getMapIdsFromTableRow(reportTableInstanceComplexTypeChoiceItem, reportSettings);
                    thresholdGroupIds = thresholdTable.getThresholdGroupIdsFromTableRow(reportTableInstanceComplexTypeChoiceItem, reportSettings);
                }

                // Ids are looked up by header, so both maps must be keyed by headers equal to
                // those in the arrays.
                StringBuffer content = thresholdTable.createTableRowContent(timeSeriesArrays, mapIds, thresholdGroupIds, regionConfig.getThresholdWarningLevels());
                sb.append(content);
            }
        }
        // Closes the single outer row opened before the loop.
        sb.append("</tr>\n");
        sb.append(ReportUtils.writeTableEnd(scrollableTable));
        return sb.toString();
    }

    /**
     * Builds one counter row for a set of series. Series without a threshold value set are dropped
     * first, so they are neither read nor counted. The rest are read as infos in one call, and any
     * read failure is rethrown as WorkflowPluginException with the cause attached.
     */
    private StringBuffer createTableRowContent(TimeSeriesArrays timeSeriesArrays, final Map<TimeSeriesHeader, String> valueAttributeMapIds, final Map<TimeSeriesHeader, String> thresholdGroupIds, ThresholdWarningLevels thresholdWarningLevels) throws WorkflowPluginException {
        TimeSeriesArrays filteredTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
        List<FewsTimeSeriesHeader> headers = new ArrayList<>();
        for (int i = 0, timeSeriesCount = timeSeriesArrays.size(); i < timeSeriesCount; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            //filter time series with threshold
            ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            if (thresholdValueSet != null) {
                filteredTimeSeriesArrays.add(timeSeriesArray);
                headers.add(header);
            }
        }
        FewsTimeSeriesHeaders fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(headers);
        TimeSeriesInfos timeSeriesInfos = null;
        try {
            timeSeriesInfos = timeSeriesView.readInfos(fewsTimeSeriesHeaders);
        } catch (Exception e) {
            throw new WorkflowPluginException("Error reading Time Series Infos from data store " + ExceptionUtils.getMessage(e), e);
        }
        // With no infos every counter is zero, so each of the nrOfThresholdLevels cells shows the
        // configured missing text.
        if (timeSeriesInfos.size() == 0) {
            //no time series infos, generate row with missing text
            return writeRow3(new int[nrOfThresholdLevels], missingThresholdsText);
        }
        int[] warningLevels;
        ValueAttributeMap valueAttributeMap;
        // Only the first filtered header's map id decides the column layout for the whole row; map
        // ids of the other series are not consulted.
        String valueAttributeMapId = valueAttributeMapIds.get(fewsTimeSeriesHeaders.get(0));
        if (valueAttributeMapId != null) {
            valueAttributeMap = regionConfig.getValueAttributeMaps().getValueAttributeMap(valueAttributeMapId);
            // A configured id must resolve; an id missing from the value attribute maps is a
            // configuration error and does not fall back to the warning levels.
            if (valueAttributeMap == null) {
                throw new WorkflowPluginException("Invalid configuration: valueAttributeMap with id '" + valueAttributeMapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file.");
            }
        } else {
            // Without a map id the columns follow the region's threshold warning levels.
            valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();
        }
        // One counter per entry of the chosen map; counter i is incremented for severity i, so
        // only severities from 0 to size minus 1 are counted.
        warningLevels = new int[valueAttributeMap.size()];
        //compute number of thresholds crossed

        for (int i = 0; i < timeSeriesInfos.size(); i++) {
            TimeSeriesInfo info = timeSeriesInfos.get(i);
            FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(i);
            ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            if (thresholdValueSet != null) {
                float max = getMaxValue(header, info);
                // A series without a group id passes null here; which groups that selects is up to
                // ReportUtils.determineSelectedThresholdGroups.
                ThresholdGroupList thresholdGroups = ReportUtils.determineSelectedThresholdGroups(thresholdGroupIds.get(header), regionConfig.getThresholdGroups());
                float min = getMinValue(header, info);
                // A series with NaN at either end of its range is skipped and adds to no counter,
                // not even the none level.
                if (!Float.isNaN(min) && !Float.isNaN(max)) {
                    addValueToWarningLevelArray(warningLevels, min, max, thresholdValueSet, thresholdGroups, countIndividualThresholds, header.getAggregationMillis());
                    if (log.isDebugEnabled()) {
                        log.debug("Counting " + header.getLocationName() + " (" + header.getLocationId() + ") values " + min + " to " + max);
                    }
                }
            }
        }
        if (log.isDebugEnabled()) {
            // Joins the counters with commas, for example 3, 1, 0.
            StringBuilder debugMessage = new StringBuilder();
            for (int index = 0; index < warningLevels.length; index++) {
                if (index > 0) {
                    debugMessage.append(", ");
                }
                debugMessage.append("" + warningLevels[index]);
            }
            log.debug("Warning level counters: " + debugMessage.toString());
        }
        // Zero counters here show the fixed dash, not the configured missing text, which is used
        // only for rows without infos.
        return writeRow3(warningLevels, NO_THRESHOLDS_CROSSED_TEXT);
    }

    /**
     * Upper end of the range: the highest forecast value for forecast series, otherwise the last
     * value.
     */
    private float getMaxValue(FewsTimeSeriesHeader timeSeriesHeader, TimeSeriesInfo timeSeriesInfo) {
        float value = 0;
        TimeSeriesType timeSeriesType = timeSeriesHeader.getTimeSeriesType();
        if (timeSeriesType.isForecast()) {
            value = timeSeriesInfo.getMaxForecastValue();
        } else {
            //observed time series: use the last value
            value = timeSeriesInfo.getLastValue();
        }
        return value;
    }

    /**
     * Lower end: the lowest forecast value for forecast series; other series reuse getMaxValue, so
     * their range collapses to the last value, e.g. a last value of 2.3 gives min = max = 2.3.
     */
    private float getMinValue(FewsTimeSeriesHeader timeSeriesHeader, TimeSeriesInfo timeSeriesInfo) {
        float value = 0;
        TimeSeriesType timeSeriesType = timeSeriesHeader.getTimeSeriesType();
        if (timeSeriesType.isForecast()) {
            value = timeSeriesInfo.getMinForecastValue();
        } else {
            //observed time series: minimum and maximum are both the last value
            value = getMaxValue(timeSeriesHeader, timeSeriesInfo);
        }
        return value;
    }

    /**
     * Fills a nested sub-table with one counter row per choice, in configuration order. Unlike the
     * outer table, each choice here must reference time series or a table row; another nested
     * table raises WorkflowPluginException.
     */
    private StringBuffer createTableContent(ReportTableInstanceComplexType reportTableInstanceComplexType, ReportSettings reportSettings, ThresholdWarningLevels thresholdWarningLevels) throws WorkflowPluginException {
        StringBuffer sb = new StringBuffer();
        int nrChoice = reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoiceCount();
        for (int i = 0; i < nrChoice; i++) {
            ReportTableInstanceComplexTypeChoice reportTableInstanceComplexTypeChoice = reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoice(i);
            ReportTableInstanceComplexTypeChoiceItem choiceItem = reportTableInstanceComplexTypeChoice.getReportTableInstanceComplexTypeChoiceItem();

            TimeSeriesArrays timeSeriesArrays;
            Map<TimeSeriesHeader, String> mapIds;
            Map<TimeSeriesHeader, String> thresholdGroupIds;
            if (choiceItem.getTimeSeries() != null) {
                String timeSeriesArraysId = choiceItem.getTimeSeries().getContent();
                String mapId = choiceItem.getTimeSeries().getMapId();

                // The same map id and threshold group id apply to every series of the referenced
                // arrays.
                timeSeriesArrays = reportSettings.getTimeSeriesArrays(timeSeriesArraysId);
                mapIds = getMapIds(timeSeriesArrays, mapId);
                thresholdGroupIds = getThresholdGroupIds(timeSeriesArrays, choiceItem.getTimeSeries().getThresholdGroupId());
            } else if (choiceItem.getTableRow() != null) {
                timeSeriesArrays = getTimeSeriesArraysFromTableRow(choiceItem, reportSettings);
                mapIds = getMapIdsFromTableRow(choiceItem, reportSettings);
                thresholdGroupIds = getThresholdGroupIdsFromTableRow(choiceItem, reportSettings);
            } else {
                throw new WorkflowPluginException("3 level nested tables not supported");
            }

            StringBuffer row = createTableRowContent(timeSeriesArrays, mapIds, thresholdGroupIds, thresholdWarningLevels);
            sb.append(row);
        }
        return sb;
    }

    /**
     * Assigns the one map id to every header; a null id stays null and later selects the warning
     * level layout.
     */
    private Map<TimeSeriesHeader, String> getMapIds(TimeSeriesArrays timeSeriesArrays, String mapId) {
        Map<TimeSeriesHeader, String> mapIds = new HashMap<>();
        for (int j = 0, nrTimeSeries = timeSeriesArrays.size(); j < nrTimeSeries; j++) {
            mapIds.put(timeSeriesArrays.get(j).getHeader(), mapId);
        }
        return mapIds;
    }

    /**
     * Assigns the same threshold group id to every header of the arrays.
     */
    private Map<TimeSeriesHeader, String> getThresholdGroupIds(TimeSeriesArrays timeSeriesArrays, String thresholdGroupId) {
        Map<TimeSeriesHeader, String> mapIds = new HashMap<>();
        for (int j = 0, nrTimeSeries = timeSeriesArrays.size(); j < nrTimeSeries; j++) {
            mapIds.put(timeSeriesArrays.get(j).getHeader(), thresholdGroupId);
        }
        return mapIds;
    }

    /**
     * For each time series element of the row, maps all headers of the arrays it references to
     * that element's map id; a header referenced by two elements keeps the later element's id,
     * since put overwrites.
     */
    private Map<TimeSeriesHeader, String> getMapIdsFromTableRow(ReportTableInstanceComplexTypeChoiceItem choiceItem, ReportSettings reportSettings) throws WorkflowPluginException {
        Map<TimeSeriesHeader, String> mapIds = new HashMap<>();
        int timeSeriesCount = choiceItem.getTableRow().getTimeSeriesCount();
        for (int j = 0; j < timeSeriesCount; j++) {
            String timeSeriesArrayId = choiceItem.getTableRow().getTimeSeries(j).getContent();
            String mapId = choiceItem.getTableRow().getTimeSeries(j).getMapId();
            TimeSeriesArrays allTimeSeriesArrays = reportSettings.getTimeSeriesArrays(timeSeriesArrayId);
            for (int ts = 0, nrTimeSeries = allTimeSeriesArrays.size(); ts < nrTimeSeries; ts++) {
                mapIds.put(reportSettings.getTimeSeriesArrays(choiceItem.getTableRow().getTimeSeries(j).getContent()).get(ts).getHeader(), mapId);
            }
        }
        return mapIds;
    }

    /**
     * Same scheme for threshold group ids: each element's id goes to every header it references,
     * and the later element wins on a duplicate header.
     */
    private Map<TimeSeriesHeader, String> getThresholdGroupIdsFromTableRow(ReportTableInstanceComplexTypeChoiceItem choiceItem, ReportSettings reportSettings) throws WorkflowPluginException {
        Map<TimeSeriesHeader, String> thresholdGroupIds = new HashMap<>();
        int nrTimeSeries = choiceItem.getTableRow().getTimeSeriesCount();
        for (int j = 0; j < nrTimeSeries; j++) {
            TableTimeSeriesComplexType timeSeriesComplexType = choiceItem.getTableRow().getTimeSeries(j);
            String thresholdGroupId = timeSeriesComplexType.getThresholdGroupId();
            String timeSeriesArrayId = timeSeriesComplexType.getContent();
            TimeSeriesArrays allTimeSeriesArrays = reportSettings.getTimeSeriesArrays(timeSeriesArrayId);
            for (int ts = 0, nrAllTimeSeries = allTimeSeriesArrays.size(); ts < nrAllTimeSeries; ts++) {
                thresholdGroupIds.put(reportSettings.getTimeSeriesArrays(timeSeriesArrayId).get(ts).getHeader(), thresholdGroupId);
            }
        }
        return thresholdGroupIds;
    }

    /**
     * Concatenates the arrays of all row elements in order. The header class and size come from
     * the first element; with zero elements the result is null.
     */
    private TimeSeriesArrays getTimeSeriesArraysFromTableRow(ReportTableInstanceComplexTypeChoiceItem choiceItem, ReportSettings reportSettings) throws WorkflowPluginException {
        TimeSeriesArrays timeSeriesArrays = null;
        int nrTimeSeries = choiceItem.getTableRow().getTimeSeriesCount();
        for (int j = 0; j < nrTimeSeries; j++) {
            String timeSeriesArrayId = choiceItem.getTableRow().getTimeSeries(j).getContent();
            TimeSeriesArrays allTimeSeriesArrays = reportSettings.getTimeSeriesArrays(timeSeriesArrayId);
            if (j == 0) {
                timeSeriesArrays = new TimeSeriesArrays(allTimeSeriesArrays.getHeaderClass(), allTimeSeriesArrays.size());
            }
            timeSeriesArrays.addAll(allTimeSeriesArrays);
        }
        return timeSeriesArrays;
    }


    /**
     * Variant for a single time series choice: it copies the referenced series into the given
     * arrays and maps each of their headers to the choice's map id.
     */
    private Map<TimeSeriesHeader, String> getMapIds(ReportSettings reportSettings, ReportTableInstanceComplexTypeChoiceItem choiceItem, TimeSeriesArrays timeSeriesArrays) throws WorkflowPluginException {

        Map<TimeSeriesHeader, String> mapIds = new HashMap<>();
        String timeSeriesArraysString = choiceItem.getTimeSeries().getContent();
        String mapId = choiceItem.getTimeSeries().getMapId();
        TimeSeriesArrays tempTimeSeriesArrays = reportSettings.getTimeSeriesArrays(timeSeriesArraysString);
        timeSeriesArrays.addAll(tempTimeSeriesArrays);
        for (int j = 0, size = tempTimeSeriesArrays.size(); j < size; j++) {
            mapIds.put(tempTimeSeriesArrays.get(j).getHeader(), mapId);
        }
        return mapIds;
    }

    /**
     * Maps each header of the choice's referenced arrays to the choice's threshold group id, which
     * all of them share.
     */
    private Map<TimeSeriesHeader, String> getThresholdGroupIds(ReportSettings reportSettings, ReportTableInstanceComplexTypeChoiceItem choiceItem) throws WorkflowPluginException {
        Map<TimeSeriesHeader, String> thresholdGroupIds = new HashMap<>();
        String thresholdGroupId = choiceItem.getTimeSeries().getThresholdGroupId();
        TimeSeriesArrays allTimeSeriesArrays = reportSettings.getTimeSeriesArrays(choiceItem.getTimeSeries().getContent());
        for (int j = 0, nrAllTimeSeries = allTimeSeriesArrays.size(); j < nrAllTimeSeries; j++) {
            thresholdGroupIds.put(allTimeSeriesArrays.get(j).getHeader(), thresholdGroupId);
        }
        return thresholdGroupIds;
    }


    /**
     * Counts the warning levels of the thresholds crossed between the minimum and maximum value,
     * or the non-crossing level if none have been crossed.
     * Only thresholds that belong to the selected threshold groups are considered.
     */
    private void addValueToWarningLevelArray(int[] warningLevels, float minValue, float maxValue, ThresholdValueSet thresholdValueSet, ThresholdGroupList thresholdGroups, boolean countIndividualThresholds, long aggregationMillis) {
        // A set, so each distinct severity adds at most one to its counter per series, however
        // many thresholds or seasons share it.
        Set<Integer> maxWarningLevelIndex = new HashSet<>();
        Set<Season> seasons = getSeasons(thresholdValueSet);

        if (countIndividualThresholds) {
            //get all crossed thresholds
            List<LevelThresholdValue> crossedThresholds = new ArrayList<>();
            // Crossings from every season are gathered; a threshold found in two seasons appears
            // twice in the list, but its severity is still counted once.
            for (Season season : seasons) {
                crossedThresholds.addAll(thresholdValueSet.getCrossedLevelThresholdValues(minValue, maxValue, aggregationMillis, thresholdGroups, false, season));
            }
            //collect the severities of the crossed thresholds
            if (crossedThresholds.size() < 1) {
                // A series that crossed nothing counts once under the none severity.
                maxWarningLevelIndex.add(ThresholdWarningLevel.NONE.getSeverity());
            } else {
                for (LevelThresholdValue crossedThreshold : crossedThresholds) {
                    // Severity comes from the level threshold within the selected groups; e.g.
                    // crossed thresholds of severities 2, 2 and 3 add one to counters 2 and 3. A
                    // threshold not found, or neither up- nor down-crossing, adds nothing, so a
                    // series whose crossings all fail to resolve is not counted.
                    LevelThreshold levelThreshold = ThresholdUtils.getLevelThreshold(crossedThreshold.getLevelThresholdId(), thresholdGroups);
                    if (levelThreshold != null) {
                        if (levelThreshold.isUpCrossingThreshold()) {
                            maxWarningLevelIndex.add(levelThreshold.getUpWarningLevel().getSeverity());
                        } else if (levelThreshold.isDownCrossingThreshold()) {
                            maxWarningLevelIndex.add(levelThreshold.getDownWarningLevel().getSeverity());
                        }
                    } else {
                        log.warn("No warning level found for threshold id " + crossedThreshold.getLevelThresholdId());
                    }
                }
            }
        } else {
            //only count max crossed warning level
            ThresholdWarningLevel max = ThresholdWarningLevel.NONE;
            for (Season season : seasons) {
                ThresholdWarningLevel maxWarningLevel = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(minValue, maxValue, aggregationMillis, thresholdGroups, false, season);
                // Strictly greater keeps the earlier season's level on ties; e.g. severity 1 in
                // one season and 3 in another yields 3.
                if (maxWarningLevel.getSeverity() > max.getSeverity()) {
                    max = maxWarningLevel;
                }
            }
            maxWarningLevelIndex.add(max.getSeverity());
        }
        // Severities at or beyond the counter array length are logged and dropped rather than
        // growing the array.
        for (Integer warningLevel : maxWarningLevelIndex) {
            if (warningLevel < warningLevels.length) {
                warningLevels[warningLevel]++;
            } else {
                log.warn("Threshold index " + warningLevel + " not consistent with valueattribute table, configuration of thresholds and valueattributes not consistent");
            }
        }
    }

    /**
     * Asks ThresholdUtils for the seasons to evaluate, starting from a filter that holds only
     * ALL_YEAR.
     */
    private static Set<Season> getSeasons(ThresholdValueSet thresholdValueSet) {
        Set<Season> seasonFilter = new HashSet<>();
        seasonFilter.add(Season.ALL_YEAR);
        Set<Season> seasons = ThresholdUtils.getThresholdSeasons(seasonFilter, thresholdValueSet);
        return seasons;
    }

    /**
     * Copies one configured table format into a new instance. A null configuration raises
     * IllegalArgumentException. The missing text is always taken from the configuration; the other
     * settings replace their defaults only when present, where 0 means no column width and no
     * threshold types.
     */
    private static ReportThresholdsCrossingsTable createFromCastor(RegionConfig regionConfig, TimeSeriesView timeSeriesView, ReportThresholdsCrossingsTableComplexType reportThresholdsCrossingsTable) throws IllegalArgumentException {
        if (reportThresholdsCrossingsTable == null) {
            throw new IllegalArgumentException("No valid Configuration");
        }
        ReportThresholdsCrossingsTable table = new ReportThresholdsCrossingsTable(regionConfig, timeSeriesView);
        table.tableComplexType = reportThresholdsCrossingsTable;
        table.missingThresholdsText = reportThresholdsCrossingsTable.getMissingThresholdsText().toString();
        if (reportThresholdsCrossingsTable.getThresholdsCrossingsTableCounterHeaderText() != null) {
            table.counterHeaderText = reportThresholdsCrossingsTable.getThresholdsCrossingsTableCounterHeaderText();
        }
        if (reportThresholdsCrossingsTable.getTableStyle() != null) {
            table.setTableStyle(reportThresholdsCrossingsTable.getTableStyle());
        }
        if (reportThresholdsCrossingsTable.getCellFormat() != null) {
            table.cellFormat = reportThresholdsCrossingsTable.getCellFormat().toString();
        }
        if (reportThresholdsCrossingsTable.getTopFormat() != null) {
            table.topFormat = reportThresholdsCrossingsTable.getTopFormat().toString();
        }
        if (reportThresholdsCrossingsTable.getColWidth() != 0) {
            table.colWidth = reportThresholdsCrossingsTable.getColWidth();
        }
        // The level count follows the number of threshold types and stays 0 when none are
        // configured.
        if (reportThresholdsCrossingsTable.getThresholdTypesCount() != 0) {
            table.setThresholdTypes(reportThresholdsCrossingsTable.getThresholdTypes());
            table.nrOfThresholdLevels = reportThresholdsCrossingsTable.getThresholdTypesCount();
        }
        table.countIndividualThresholds = reportThresholdsCrossingsTable.getCountIndividualThresholds();
        return table;
    }

    private void setThresholdTypes(ThresholdTypesComplexType[] thresholdTypes) {
        this.thresholdTypes = thresholdTypes;
    }

    /**
     * Returns an empty string when no style was configured, so the callers' toString on the result
     * always has an object.
     */
    private String getTableStyle() {
        return tableStyle == null ? "" : tableStyle.toString();
    }

    private void setTableStyle(TableStyleEnumStringType tableStyle) {
        this.tableStyle = tableStyle;
    }

    /**
     * Read from the configuration on each call; the outer table and each sub-table decide this
     * independently.
     */
    private boolean isScrollableTable() {
        return this.tableComplexType.getScrollableTable();
    }

    /**
     * Writes two header rows: one cell spanning a column per threshold type with the counter
     * header text, then one cell per type with its name. Each type cell's class joins the table
     * style, cell format, an underscore and the type index, e.g. style s, format _data and index 2
     * give s_data_2. Width, style and format come straight from the configuration object, so the
     * field defaults do not apply here.
     */
    private StringBuffer writeFirstHeaderRow() {
        StringBuffer headerBuffer = new StringBuffer();
        headerBuffer.append("<tr>");
        headerBuffer.append(TOP_ROW_START).append(" colspan=").append(this.tableComplexType.getThresholdTypesCount()).append('>').append(this.counterHeaderText).append(topRowEnd);
        headerBuffer.append("</tr>\n");
        headerBuffer.append("<tr>");
        int types = this.tableComplexType.getThresholdTypesCount();
        for (int typeIndex = 0; typeIndex < types; typeIndex++) {
            headerBuffer.append(COLUMN_START_OPEN).append("width=").append(this.tableComplexType.getColWidth()).append(" class=").append(this.tableComplexType.getTableStyle()).append(this.tableComplexType.getCellFormat()).append('_').append(typeIndex).append('>').append(this.tableComplexType.getThresholdTypes(typeIndex).getName()).append(COLUMN_END);
        }
        headerBuffer.append("</tr>\n");
        return headerBuffer;
    }



    /**
     * Renders one counter row with a cell per counter, in severity order. A zero counter shows
     * missingColumnText, any other its number; e.g. counters 0, 4 and 1 with a dash give cells -,
     * 4 and 1.
     */
    private StringBuffer writeRow3(int[] warningLevels, String missingColumnText) {
        StringBuffer rowBuffer = new StringBuffer();
        rowBuffer.append("<tr>");
        int thresholdCount = warningLevels.length;
        for (int i = 0; i < thresholdCount; i++) {
            if (warningLevels[i] == 0) {
                rowBuffer.append(COLUMN_START).append(missingColumnText).append(COLUMN_END);
            } else {
                rowBuffer.append(COLUMN_START).append(warningLevels[i]).append(COLUMN_END);
            }
        }
        rowBuffer.append("</tr>\n");
        return rowBuffer;
    }


}
