/*
 * Static helpers for building reports from time series and report configuration. One group filters
 * and merges maps of TimeSeriesArrays by location, checks that a chart still has data, and trims
 * arrays in place to the span up to their last non-missing value. Another group gathers the input
 * variable ids of charts and HTML tables per season condition and resolves them into
 * VariableComplexType arrays. The rest looks up rating curves at a time and computes a map
 * rectangle around locations whose series hold data. No state is shared between calls beyond the
 * logger, but both trim methods change the arrays they are given.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;

import nl.ixvodex.fews.castor.AnimationComplexType;
import nl.ixvodex.fews.castor.ChartAreaComplexType;
import nl.ixvodex.fews.castor.ChartAxisRatingCurveComplexType;
import nl.ixvodex.fews.castor.ChartFormatComplexType;
import nl.ixvodex.fews.castor.ChartReportChartComplexType;
import nl.ixvodex.fews.castor.EnsembleTableTimeSeriesComplexType;
import nl.ixvodex.fews.castor.ReportComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportsComplexType;
import nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType;
import nl.ixvodex.fews.castor.RowPerLocationHtmlTableGroup;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.GeoMapRectangle;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ReportTimeSeriesUtils {
    private static final Logger log = LogManager.getLogger();

    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private ReportTimeSeriesUtils() {
    }

    /**
     * Keeps every key of the input, even when its filtered TimeSeriesArrays ends up empty, and
     * stores the filtered result in a new map sized like the input, so the input map is not
     * modified.
     */
    public static HashMap<String, TimeSeriesArrays> filterTimeSeriesArrays(Map<String, TimeSeriesArrays> timeSeriesArraysMap, Locations locations) {
        HashMap<String, TimeSeriesArrays> map = new HashMap<String, TimeSeriesArrays>(timeSeriesArraysMap.size());
        for (Entry<String, TimeSeriesArrays> entry : timeSeriesArraysMap.entrySet()) {
            TimeSeriesArrays timeSeriesArrays = entry.getValue();
            map.put(entry.getKey(), filterTimeSeriesArrays(timeSeriesArrays, locations));
        }
        return map;
    }

    /**
     * Applies the per-key location filter to each season's map; a season whose arrays all fall
     * outside the locations keeps its entry, holding empty TimeSeriesArrays values.
     */
    public static Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> filterTimeSeriesArraysPerOverrullingPeriod(Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> seasonMap, Locations locations) {
        Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> map = new HashMap<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>>(seasonMap.size());
        for (Entry<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> entry : seasonMap.entrySet()) {
            HashMap<String, TimeSeriesArrays> mapFiltered = filterTimeSeriesArrays(entry.getValue(), locations);
            map.put(entry.getKey(), mapFiltered);
        }
        return map;
    }

    /**
     * Each header is cast to FewsTimeSeriesHeader, so every array must carry that header type or a
     * ClassCastException is thrown. Kept arrays stay in their original order, and the result uses
     * the same header class as the input.
     */
    private static TimeSeriesArrays filterTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, Locations locations) {
        TimeSeriesArrays result = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
        for (int i = 0, n = timeSeriesArrays.size(); i < n; ++i) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (locations.contains(((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getLocation()))
                result.add(timeSeriesArray);
        }
        return result;
    }

    /**
     * Returns an array of all times containing time information of all TimeSeriesArrays.
     *
     * @return an array of all times containing time information of all TimeSeriesArrays,
     *         or an empty array if there are no non-empty TimeSeriesArrays.
     */
    public static long[] toAllTimesArray(Map<String, TimeSeriesArrays> timeSeriesArraysMap) {
        // asTimeSeriesArrays returns null when the map is empty or every value is empty, so that
        // case is answered with an empty long array instead.
        TimeSeriesArrays ts = asTimeSeriesArrays(timeSeriesArraysMap);
        if (ts == null) {
            return Clasz.longs.emptyArray();
        }
        return ts.toAllTimesArray();
    }

    /**
     * Returns null, not an empty container, when no value is non-empty. The first non-empty value
     * seeds a new TimeSeriesArrays from its arrays, and later non-empty values are appended to it
     * in the map's iteration order. A null value in the map would fail at isEmpty.
     */
    public static TimeSeriesArrays asTimeSeriesArrays(Map<String, TimeSeriesArrays> timeSeriesArraysMap) {
        TimeSeriesArrays ts = null;
        for (Entry<String, TimeSeriesArrays> entry : timeSeriesArraysMap.entrySet()) {
            TimeSeriesArrays timeSeriesArrays = entry.getValue();
            if (timeSeriesArrays.isEmpty()) continue;
            if (ts == null) {
                ts = new TimeSeriesArrays(timeSeriesArrays.toArray());
            } else {
                ts.addAll(timeSeriesArrays);
            }
        }
        return ts;
    }

    /**
     * Throws when the map is empty or every value is null or empty. For example, two variables
     * that both lost all their arrays to the location filter make the chart invalid, and the
     * message lists the filter locations used.
     */
    static void validateChartTimeSeries(Map<String, TimeSeriesArrays> timeSeriesArraysMap, ChartReportChartComplexType chartCas, Locations locations) throws ValidationException {
        boolean allArraysEmpty = true;
        for (TimeSeriesArrays timeSeriesArrays : timeSeriesArraysMap.values()) {
            if (timeSeriesArrays != null && !timeSeriesArrays.isEmpty()) {
                allArraysEmpty = false;
                break;
            }
        }
        if (allArraysEmpty) {
            throw new ValidationException("Invalid configuration: In report chart with id '" + chartCas.getId() + "' " +
                    "none of the configured timeSeries variables contain any data after the locationId filter has been applied. " +
                    "Please adjust configuration. " +
                    "Configured filter locations: " + locations);
        }
    }

    /**
     * Finds the earliest start among the values holding any non-missing value, and the latest time
     * of any non-NaN value. If that data span lies wholly at or after fromT0, or ends before
     * fromT0, nothing changes. Otherwise every value is cut to start through max(fromT0, last) +
     * pastTimeMillis. Example: start 0, fromT0 100, last non-missing 150, pastTimeMillis 10 gives
     * period 0..160; with last at 80 the arrays stay as they are.
     */
    static void trimToLastNonMissingAfterTime(
            long fromT0, long pastTimeMillis, Map<String, TimeSeriesArrays> timeSeriesArraysMap
    ) {
        long undefined = Long.MAX_VALUE;
        long from = undefined, to = Long.MIN_VALUE;
        for (TimeSeriesArrays timeSeriesArrays : timeSeriesArraysMap.values()) {
            if (timeSeriesArrays.isEmpty()) continue;
            if (!timeSeriesArrays.containsArrayWithNonMissingValue()) continue;
            long arrayStart = timeSeriesArrays.getPeriod().getStartTime();
            if (arrayStart < from) from = arrayStart;
            for (int i = 0, n = timeSeriesArrays.size(); i < n; ++i) {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                int lastNonNanIdx = TimeSeriesUtils.indexOfLastNonNaN(timeSeriesArray, 0, timeSeriesArray.size());
                if (lastNonNanIdx >= 0) {
                    long last = timeSeriesArray.getTime(lastNonNanIdx);
                    if (last >= to) to = last;
                }
            }
        }
        // Long.MAX_VALUE and Long.MIN_VALUE serve as "not found" markers for the start and end of
        // the data span.
        if (from == undefined || to == Long.MIN_VALUE) return; // remain unchanged if all arrays are empty
        // Trimming happens only when fromT0 falls inside the data span: the earliest start lies
        // before it and the last non-missing time is at or after it.
        if (from >= fromT0 || to < fromT0) return;
        // Reassigning the parameter is local only; the end of the kept period becomes the later of
        // T0 and the last non-missing time.
        if (to > fromT0) fromT0 = to;
        Period period = new Period(from, fromT0 + pastTimeMillis);
        // Every value is trimmed, including the empty or all-missing ones skipped while the span
        // was measured.
        for (TimeSeriesArrays timeSeriesArrays : timeSeriesArraysMap.values()) {
            timeSeriesArrays.remainPeriod(period);
        }
    }

    /**
     * Single-array variant with no extra past time. A fromT0 of Long.MIN_VALUE means "trim at the
     * last non-missing value". Example: start 0, last non-missing 50, fromT0 Long.MIN_VALUE gives
     * period 0..50. A null argument is rejected, while empty or all-missing arrays are left
     * untouched.
     */
    static void trimToLastNonMissingAfterTime(long fromT0, TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null) throw new IllegalArgumentException("arrays == null");
        if (timeSeriesArrays.isEmpty()) return;
        if (!timeSeriesArrays.containsArrayWithNonMissingValue()) return;
        long undefined = Long.MAX_VALUE;
        long from = undefined, to = Long.MIN_VALUE;
        long arrayStart = timeSeriesArrays.getPeriod().getStartTime();
        // The start of the whole period is taken directly, since from still holds its
        // Long.MAX_VALUE marker at this point.
        if (arrayStart < from) from = arrayStart;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; ++i) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            int lastNonNanIdx = TimeSeriesUtils.indexOfLastNonNaN(timeSeriesArray, 0, timeSeriesArray.size());
            if (lastNonNanIdx >= 0) {
                long last = timeSeriesArray.getTime(lastNonNanIdx);
                if (last >= to) to = last;
            }
        }
        if (from == undefined || to == Long.MIN_VALUE) return; // remain unchanged if all arrays are empty
        // With a real T0, the same straddle rule as the map variant applies: no change unless
        // start < fromT0 <= last.
        if (fromT0 != Long.MIN_VALUE) {
            if (from >= fromT0 || to < fromT0) return;
            if (to > fromT0) fromT0 = to;
        } else {
            fromT0 = to;
        }
        Period period = new Period(from, fromT0);
        timeSeriesArrays.remainPeriod(period);
    }

    /**
     * message acts as an out-parameter: on failure element 0 receives the reason and null is
     * returned, so callers must pass an array of length at least 1. Only the first array read for
     * the headers is used, and the curve returned is the one at the last index whose time is at or
     * before the given time.
     */
    static RatingCurve getRatingCurve(FewsTimeSeriesHeaders requestedHeaders, Location location, TimeSeriesView timeSeriesView, long time, String[] message) throws DataStoreException {

        TimeSeriesArrays ratingCurves = timeSeriesView.read(requestedHeaders);
        if (ratingCurves.isEmpty()) {
            message[0] = "No rating curves for location " + location.getId();
            return null;
        }

        // get the latest rating curve.
        TimeSeriesArray ratingCurve = ratingCurves.get(0);
        // -1 means the first array holds no entry at or before the requested time.
        int index = ratingCurve.lastIndexBeforeOrAtTime(time);
        if (index == -1) {
            message[0] = "No rating curves found for location " + location.getId()
                    + "  and time0 " + new Date(time).toString();
            return null;
        }
        return ratingCurve.getRatingCurve(index);
    }

    /**
     * Returns one id per element, in the same order, taken from the element's content. A
     * configured mapId is only logged as an error; its id is still included.
     */
    public static String[] getEnsembleReportInstanceVariableIds(EnsembleTableTimeSeriesComplexType[] ensembleTableInstances) {

        String[] variableIds = new String[ensembleTableInstances.length];
        for (int i = 0, ensembleTableInstancesLength = ensembleTableInstances.length; i < ensembleTableInstancesLength; i++) {
            EnsembleTableTimeSeriesComplexType ensembleTableInstance = ensembleTableInstances[i];
            variableIds[i] = ensembleTableInstance.getContent();
            if (ensembleTableInstance.getMapId() != null) {
                log.error("ensembleThresholdsTable:  mapId, specified with <timeSeries>, not supported yet. Variable id :  " + ensembleTableInstance.getContent());
            }
        }
        return variableIds;
    }

    /**
     * Resolves each requested id against the group variables first and falls back to the report
     * variables, so a group variable overrides a report variable with the same id. The first match
     * in each array wins. Unknown ids are logged and skipped, so the result can be shorter than
     * variableIds, and a repeated id produces a repeated entry.
     */
    public static VariableComplexType[] getReportInstanceInputVariables(VariableComplexType[] reportVariables, VariableComplexType[] groupVariables, String[] variableIds) {

        ArrayList list = new ArrayList();
        for (int i = 0, variableIdsLength = variableIds.length; i < variableIdsLength; i++) {
            boolean found = false;
            for (int j = 0, groupVariablesLength = groupVariables.length; j < groupVariablesLength; j++) {
                VariableComplexType groupVariable = groupVariables[j];
                if (groupVariable.getVariableId().equals(variableIds[i])) {
                    list.add(groupVariable);
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int j = 0, reportVariablesLength = reportVariables.length; j < reportVariablesLength; j++) {
                    VariableComplexType reportVariable = reportVariables[j];
                    if (reportVariable.getVariableId().equals(variableIds[i])) {
                        list.add(reportVariable);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                log.error("Variable id, specified with <timeSeries>, does not exist: " + variableIds[i]);
            }
        }
        return (VariableComplexType[]) list.toArray(new VariableComplexType[list.size()]);
    }

    /**
     * Gathers season-bound variable ids from every report into one map, then resolves them against
     * the shared variable list. Returns an empty map when no chart or table of any report has a
     * season.
     */
    public static Map<SeasonConditionComplexType, VariableComplexType[]> createInputVariableMapPerOverrulingPeriod(
            ReportsComplexType reportsCas, VariableComplexType[] variablesCas, Map<String, ChartFormatComplexType> chartFormats, Map htmlTableFormats, Map rowPerLocationTableFormats
    ) {
        Map<SeasonConditionComplexType, HashSet<String>> varidPerOverrullingPeriodMap = new HashMap<SeasonConditionComplexType, HashSet<String>>();
        for (int i = 0, n = reportsCas.getReportCount(); i < n; ++i)
            addReportInputVariableIdsToMapPerOverrulingPeriod(
                    reportsCas.getReport(i),
                    varidPerOverrullingPeriodMap,
                    chartFormats,
                    htmlTableFormats,
                    rowPerLocationTableFormats
            );
        if (varidPerOverrullingPeriodMap.size() < 1) return new HashMap<SeasonConditionComplexType, VariableComplexType[]>(0);
        return collectVariableComplexTypesPerOverrulingPeriod(varidPerOverrullingPeriodMap, variablesCas);
    }

    /**
     * Single-report form; ids are resolved against this report's own input variables rather than a
     * shared list.
     */
    public static Map<SeasonConditionComplexType, VariableComplexType[]> createReportInputVariableMapPerOverrulingPeriod(
            ReportComplexType reportCas, Map<String, ChartFormatComplexType> chartFormats, Map htmlTableFormats, Map rowPerLocationTableFormats
    ) {
        Map<SeasonConditionComplexType, HashSet<String>> varidPerOverrullingPeriodMap = new HashMap<SeasonConditionComplexType, HashSet<String>>();
        addReportInputVariableIdsToMapPerOverrulingPeriod(reportCas, varidPerOverrullingPeriodMap, chartFormats, htmlTableFormats, rowPerLocationTableFormats);
        if (varidPerOverrullingPeriodMap.size() < 1) return new HashMap<SeasonConditionComplexType, VariableComplexType[]>(0);
        return collectVariableComplexTypesPerOverrulingPeriod(varidPerOverrullingPeriodMap, reportCas.getInputVariable());
    }

    /**
     * Fills the map from three sources: charts whose format has a season, HTML tables whose format
     * has a season, and row-per-location table groups whose table has a season. Charts with no
     * matching format, no season choice or no season are skipped. A qualifying chart registers its
     * season even before any id is added, so a chart without time series leaves an empty set; the
     * collect step later drops that season.
     */
    private static void addReportInputVariableIdsToMapPerOverrulingPeriod(
            ReportComplexType reportCas,
            Map<SeasonConditionComplexType, HashSet<String>> varidPerOverrullingPeriodMap,
            Map<String, ChartFormatComplexType> chartFormats,
            Map htmlTableFormats,
            Map rowPerLocationTableFormats
    ) {
        for (int i = 0, n = reportCas.getChartCount(); i < n; ++i) {
            ChartReportChartComplexType chartCas = reportCas.getChart(i);
            ChartFormatComplexType chartFormatCas = chartFormats.get(chartCas.getFormatId());
            if (chartFormatCas == null) continue;
            if (chartFormatCas.getChartFormatComplexTypeChoice2() == null) continue;
            SeasonConditionComplexType overrullingPeriodCas = chartFormatCas.getChartFormatComplexTypeChoice2().getSeason();
            if (overrullingPeriodCas == null) continue;
            HashSet<String> ids;
            if (varidPerOverrullingPeriodMap.containsKey(overrullingPeriodCas))
                ids = varidPerOverrullingPeriodMap.get(overrullingPeriodCas);
            else {
                ids = new HashSet<String>();
                varidPerOverrullingPeriodMap.put(overrullingPeriodCas, ids);
            }
            // Ids come from the time series inside each chart area and from the chart's own time
            // series, both under the same season.
            for (int j = 0, na = chartCas.getAreaCount(); j < na; ++j) {
                ChartAreaComplexType areaCas = chartCas.getArea(j);
                for (int k = 0, nv = areaCas.getTimeSeriesCount(); k < nv; ++k) {
                    String varId = areaCas.getTimeSeries(k).getContent();
                    if (!ids.contains(varId)) ids.add(varId);
                }
            }
            for (int j = 0, nv = chartCas.getTimeSeriesCount(); j < nv; ++j) {
                String varId = chartCas.getTimeSeries(j).getContent();
                if (!ids.contains(varId)) ids.add(varId);
            }
        }
        for (int i = 0, n = reportCas.getHtmlTableCount(); i < n; ++i) {
            ReportTableInstanceComplexType htmlInstanceCas = reportCas.getHtmlTable(i);
            // The format is looked up by the table's format id and handed to ReportHtmlTable to
            // read the season; tables whose result is null do not contribute.
            SeasonConditionComplexType overrullingPeriodCas = ReportHtmlTable.getSeasonCastor(htmlTableFormats.get(htmlInstanceCas.getFormatId()));
            if (overrullingPeriodCas == null) continue;
            String[] ids = ReportHtmlTable.getVariableIds(htmlInstanceCas);
            addSeason(overrullingPeriodCas, ids, varidPerOverrullingPeriodMap);
        }
        for (int i = 0, n = reportCas.getRowPerLocationHtmlTableGroupCount(); i < n; ++i) {
            RowPerLocationHtmlTableGroup htmlInstanceGroupCas = reportCas.getRowPerLocationHtmlTableGroup(i);
            // An inline row-per-location table takes precedence; otherwise the table format is
            // looked up by the instance's format id.
            Object reportTableHtmlCas = htmlInstanceGroupCas.getRowPerLocationHtmlTable() != null ?
                    htmlInstanceGroupCas.getRowPerLocationHtmlTable() :
                    rowPerLocationTableFormats.get(htmlInstanceGroupCas.getRowPerLocationHtmlTableInstance().getFormatId());
            // Fails hard when the lookup yields nothing or a different type, so every referenced
            // row-per-location format id must resolve.
            if (!(reportTableHtmlCas instanceof RowPerLocationHtmlTableComplexType)) {
                throw new IllegalStateException("table is not a instance of RowPerLocationHtmlTableComplexType");
            }
            RowPerLocationHtmlTableComplexType htmlTableFormatCas = (RowPerLocationHtmlTableComplexType) reportTableHtmlCas;
            SeasonConditionComplexType overrullingPeriodCas = htmlTableFormatCas.getSeason();
            if (overrullingPeriodCas == null) continue;
            String[] ids = ReportRowPerLocationTable.getVariableIds(htmlTableFormatCas);
            addSeason(overrullingPeriodCas, ids, varidPerOverrullingPeriodMap);
        }
    }

    /**
     * Returns early for an empty id array so no empty set is registered, unlike the chart branch
     * above. Otherwise the ids are merged into the set stored under the season key, creating that
     * set on first use.
     */
    private static void addSeason(SeasonConditionComplexType season, String[] variableIds, Map<SeasonConditionComplexType, HashSet<String>> varidPerOverrullingPeriodMap) {
        if (variableIds.length < 1)
            return;
        HashSet<String> ids;
        if (varidPerOverrullingPeriodMap.containsKey(season))
            ids = varidPerOverrullingPeriodMap.get(season);
        else {
            ids = new HashSet<String>();
            varidPerOverrullingPeriodMap.put(season, ids);
        }
        for (String variableId : variableIds) {
            if (!ids.contains(variableId)) ids.add(variableId);
        }
    }

    /**
     * Ids with no matching variable are silently dropped, and seasons left with no resolved
     * variable are omitted. The order of variables in each array follows HashSet iteration and is
     * therefore unspecified.
     */
    private static Map<SeasonConditionComplexType, VariableComplexType[]> collectVariableComplexTypesPerOverrulingPeriod(Map<SeasonConditionComplexType, HashSet<String>> varidPerOverrullingPeriodMap, VariableComplexType[] vars1) {
        Map<String, VariableComplexType> variableMap = getInputVariableMap(vars1);
        Map<SeasonConditionComplexType, VariableComplexType[]> r = new HashMap<SeasonConditionComplexType, VariableComplexType[]>();
        for (Map.Entry<SeasonConditionComplexType, HashSet<String>> entry : varidPerOverrullingPeriodMap.entrySet()) {
            SeasonConditionComplexType season = entry.getKey();
            HashSet<String> varids = entry.getValue();
            String[] ids = varids.toArray(new String[varids.size()]);
            ArrayList<VariableComplexType> vars = new ArrayList<VariableComplexType>();
            for (String id : ids) {
                VariableComplexType var = variableMap.get(id);
                if (var != null) vars.add(var);
            }
            if (vars.size() < 1) continue;
            r.put(season, vars.toArray(new VariableComplexType[vars.size()]));
        }
        return r;
    }

    /**
     * If two input variables share an id, the later one in the array replaces the earlier one.
     */
    private static Map<String, VariableComplexType> getInputVariableMap(VariableComplexType[] inputVariables) {
        Map<String, VariableComplexType> result = new HashMap<String, VariableComplexType>(inputVariables.length);
        for (VariableComplexType inputVariable : inputVariables) result.put(inputVariable.getVariableId(), inputVariable);
        return result;
    }

    /**
     * Returns null, after logging with the chart id, in three cases: the axis' rating curve id
     * names no location, no rating curve header can be created for that location, or no curve
     * exists at or before the given time. Otherwise it returns the latest curve valid at that
     * time.
     */
    static RatingCurve getRatingCurveAxisTicksConverter(String chartId, ChartAxisRatingCurveComplexType rcAxis, RegionConfig regionConfig, TimeSeriesView timeSeriesView, long time) throws DataStoreException {

        Location rcLocation = regionConfig.getLocations().get(rcAxis.getRatingCurveId());
        if (rcLocation == null) {
            log.error("Configured rating curve location id " + rcAxis.getRatingCurveId() + " does not exist, the rating axis in chart " + chartId + " cannot be displayed");
            return null;
        }
        // create the header
        FewsTimeSeriesHeader header = timeSeriesView.createReadRatingCurvesHeader(rcLocation, QualifierSet.NONE);
        if (header == null) {
            log.error("No rating curve found for rating curve location=" + rcLocation + ", the rating axis in chart " + chartId + "  cannot be displayed");
            return null;
        }
        // read rating curve for that header
        TimeSeriesArray rcs = timeSeriesView.read(header);
        // get the latest rating curve.
        int index = rcs.lastIndexBeforeOrAtTime(time);
        if (index == -1) {
            log.error("No valid rating curve available for rating curve location=" + rcLocation + " and T0=" + new Date(time) + ", the rating ax is in chart " + chartId + "  cannot be displayed");
            return null;
        }
        return rcs.getRatingCurve(index);
    }

    /**
     * Returns NONE when the animation does not request the computed extent or yields no coverage
     * layers. Otherwise the layers' time series sets, built in GMT, are combined into one set.
     * Only the series infos are read, not the full series, and the extent computation is delegated
     * to the overload below.
     */
    public static GeoMapRectangle getMapExtentToShowAllNonMissingTimeSeries(AnimationComplexType animationCas, RegionConfig regionConfig, ConfigFile defaultRegionConfigFile, TimeSeriesView timeSeriesView) throws Exception {
        if (animationCas.getComputeMapExtentToShowAllNonMissingTimeSeries() == null) {
            return GeoMapRectangle.NONE;
        }
        // create the time series sets
        CoverageLayerTimeSeries[] coverageLayers = MapBeanCastorUtils.createCoverageLayerTimeSeries(animationCas, regionConfig, TimeZoneUtils.GMT, defaultRegionConfigFile);
        if (coverageLayers.length < 1) {
            return GeoMapRectangle.NONE;
        }
        TimeSeriesSets[] tss = new TimeSeriesSets[coverageLayers.length];
        for (int i = 0; i < coverageLayers.length; i++) {
            tss[i] = coverageLayers[i].getTimeSeriesSets();
        }
        TimeSeriesSets timeSeriesSets = new TimeSeriesSets(tss);
        TimeSeriesInfos timeSeriesInfos = timeSeriesView.readInfos(timeSeriesSets);
        return getMapExtentToShowAllNonMissingTimeSeries(animationCas, timeSeriesInfos);
    }

    /**
     * A series counts as non-missing when its minimum value is not NaN. A location can appear more
     * than once if several series share it, which does not change the bounding box.
     */
    public static GeoMapRectangle getMapExtentToShowAllNonMissingTimeSeries(AnimationComplexType animationCas, TimeSeriesInfos timeSeriesInfos) {
        if (animationCas.getComputeMapExtentToShowAllNonMissingTimeSeries() == null) {
            return GeoMapRectangle.NONE;
        }
        //filter out nonMissing time series
        ArrayList<Location> nonMissingTimeSeries = new ArrayList<Location>(timeSeriesInfos.size());
        for (int i = 0; i < timeSeriesInfos.size(); i++) {
            if (!Float.isNaN(timeSeriesInfos.get(i).getMinValue())) {
                nonMissingTimeSeries.add(timeSeriesInfos.get(i).getLocation());
            }
        }
        // This check also keeps getGeoMapRectangleByLocations from being called with no locations,
        // where its extremes would stay at their initial values.
        if (nonMissingTimeSeries.isEmpty()) {
            return GeoMapRectangle.NONE;
        }
        double marginMeters = animationCas.getComputeMapExtentToShowAllNonMissingTimeSeries().getMarginMeters();
        // set the map extent
        return getGeoMapRectangleByLocations(marginMeters, LocationUtils.asList(nonMissingTimeSeries));
    }

    /**
     * Builds a bounding box from each location's polygon bounds if it has a polygon, or else from
     * its point's longitude (X) and latitude (Y); both are read with Long.MAX_VALUE as the time
     * argument. The margin in meters is then converted to degrees and added on all four sides.
     */
    public static GeoMapRectangle getGeoMapRectangleByLocations(double marginMeters, Locations locations) {
        // Long.MAX_VALUE and Long.MIN_VALUE, widened to double, start the running minimum and
        // maximum so the first location replaces both.
        double minX = Long.MAX_VALUE, maxX = Long.MIN_VALUE, minY = Long.MAX_VALUE, maxY = Long.MIN_VALUE;

        // calculate the extent of all locations
        for (int i = 0; i < locations.size(); i++) {
            Location location = (Location) locations.get(i);
            GeoMultiPoint polygon = location.getPolygon(Long.MAX_VALUE);
            if (polygon != null) {
                if (polygon.getMinX() < minX) minX = polygon.getMinX();
                if (polygon.getMaxX() > maxX) maxX = polygon.getMaxX();
                if (polygon.getMinY() < minY) minY = polygon.getMinY();
                if (polygon.getMaxY() > maxY) maxY = polygon.getMaxY();
            } else {
                GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
                if (geoPoint.getLongitude() < minX) minX = geoPoint.getLongitude();
                if (geoPoint.getLongitude() > maxX) maxX = geoPoint.getLongitude();
                if (geoPoint.getLatitude() < minY) minY = geoPoint.getLatitude();
                if (geoPoint.getLatitude() > maxY) maxY = geoPoint.getLatitude();
            }
        }

        // add margins
        double metersPerDegLat = 110570.0;
        // Fixed meters-per-degree factors; the longitude factor is not scaled by latitude, so the
        // east-west margin is the same number of degrees everywhere.
        double metersPerDegLon = 111320.0;
        // Worked example: marginMeters=11057 gives latMargin = 11057 / 110570.0 = 0.1.
        double latMargin = marginMeters / metersPerDegLat, lonMargin = marginMeters / metersPerDegLon;
        // Arguments are passed as maxY+latMargin, minX-lonMargin, maxX+lonMargin, minY-latMargin.
        // Example: X 4.0..5.0, Y 52.0..53.0, marginMeters 11057 gives latMargin 0.1 and lonMargin
        // about 0.0993, so the box becomes 53.1, 3.9007, 5.0993, 51.9.
        return new GeoMapRectangle(maxY + latMargin, minX - lonMargin, maxX + lonMargin, minY - latMargin);
    }
}
