/*
 * Reports, as text under key THRESHOLDCROSSINGCOUNT, how many non-NaN values of one time series
 * cross either a named level threshold or any threshold applicable to the series. parse first
 * decides which arguments are the threshold id and the series id, depending on whether the
 * settings provider is a TemplateTimeSeriesProvider. countCrossings then loads the series and its
 * threshold value set, and the static overload walks the values one by one. A missing or empty
 * series, a missing value set or an unknown threshold id gives 0 instead of an error.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.system.plugin.report.TemplateTimeSeriesProvider;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Counts the number of values of a time series that cross a level threshold
 */
public final class ThresholdCrossingCountFunction implements TemplateFunction, VariableIdProvider {
    private final static Logger log = LogManager.getLogger();
    private final Template template;

    ThresholdCrossingCountFunction(Template template) {
        this.template = template;
    }

    /**
     * The last argument is taken as the variable id, which is the series id in the two-argument
     * form; with no arguments this returns null.
     */
    public String getVariableId(String[] arguments) {
        return arguments.length > 0 ? arguments[arguments.length - 1] : null;
    }

    public String getKey() {
        return "THRESHOLDCROSSINGCOUNT";
    }

    public int minArgCount() {
        return 0;
    }

    public int maxArgCount() {
        return 2;
    }

    public String parse(String[] arguments) throws Exception {
        final String levelThresholdId;
        final String timeSeriesId;
        // With a TemplateTimeSeriesProvider the series id is passed as an empty string and only
        // the optional threshold id is read. An absent or empty first argument means all
        // applicable thresholds, so zero arguments is accepted here.
        if (template.getSettingsProvider() instanceof TemplateTimeSeriesProvider) {
            levelThresholdId = arguments.length > 0 && !arguments[0].isEmpty() ? arguments[0] : null;
            timeSeriesId = "";
        } else {
            // In the other case, two arguments are threshold id then series id, and one argument
            // is the series id alone.
            if (arguments.length > 1) {
                levelThresholdId = arguments[0];
                timeSeriesId = arguments[1];
            } else {
                levelThresholdId = null;           //all level thresholds that are applicable to this time series
                timeSeriesId = arguments[0];
            }
        }

        return String.valueOf(countCrossings(levelThresholdId, timeSeriesId));
    }

    private int countCrossings(String levelThresholdId, String timeSeriesId) throws Exception {
        TimeSeriesArray timeSeries = FunctionUtils.getTimeSeriesArray(template, timeSeriesId);
        // Both a missing series and an empty series count as zero crossings.
        if (timeSeries == null || timeSeries.isEmpty())
            return 0;
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        if (thresholdValueSet == null) {
            if (log.isDebugEnabled())
                log.debug("No applicable thresholdValueSet found for time series " + header + ". This time series will be ignored.");
            return 0;
        }

        ThresholdGroups thresholdGroups = template.getSettingsProvider().getThresholdGroups();
        // A null threshold id means all thresholds, so the per-season search in the static
        // overload is used.
        if (levelThresholdId == null)
            return countCrossings(thresholdValueSet, thresholdGroups, null, timeSeries);

        LevelThreshold levelThreshold = thresholdGroups.getLevelThreshold(levelThresholdId);
        // An unknown threshold id is logged as an error and gives 0, so the report still renders.
        if (levelThreshold == null) {
            log.error("Level threshold '" + levelThresholdId + "' does not exist or is not applicable to the time series " + timeSeriesId);
            return 0;
        }

        return countCrossings(thresholdValueSet, thresholdGroups, levelThreshold, timeSeries);
    }

    /**
     * The count is per time step, so one value counts once for each threshold check that it passes
     * rather than once per distinct threshold.
     */
    private static int countCrossings(ThresholdValueSet thresholdValueSet, ThresholdGroups thresholdGroups, LevelThreshold levelThreshold, TimeSeriesArray timeSeries) throws Exception {
        int result = 0;
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        for (int i = 0, n = timeSeries.size(); i < n; i++) {
            float value = timeSeries.getValue(i);
            // NaN values are treated as missing and never count.
            if (Float.isNaN(value))
                continue;

            long time = timeSeries.getTime(i);
            if (levelThreshold == null) {
                // A value is checked once for each threshold season that contains its time. If two
                // seasons both contain time t and a threshold is crossed in each, that value adds
                // 2 to the result.
                Set<Season> seasons = ThresholdUtils.getThresholdSeasons(header);
                for (Season season : seasons) {
                    if (season.contains(time)) {
                        LevelThreshold crossedLevelThreshold = thresholdValueSet.getCrossedLevelThresholdWithMaxWarningLevel(value, header.getAggregationMillis(), thresholdGroups, season);
                        if (crossedLevelThreshold != null)
                            result++;
                    }
                }
            } else {
                // A threshold without a season applies at every time; otherwise only values inside
                // its season are tested.
                if (levelThreshold.getSeason() == null || levelThreshold.getSeason().contains(time)) {
                    if (thresholdValueSet.isLevelThresholdCrossed(value, header.getAggregationMillis(), levelThreshold))
                        result++;
                }
            }
        }
        return result;
    }
}
