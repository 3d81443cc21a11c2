/*
 * Holds the per-location data a threshold crossing report is rendered from and answers index-based
 * queries about it. The constructor splits the flat ensemble, current-level and scenario series by
 * location into one Site per location, in the order of locations. Every siteIndex argument is
 * therefore a position in that order. Each Site takes its flood classes and extra thresholds from
 * the current-level series and checks that the ensemble and scenario series agree on them. It then
 * precomputes, for each threshold, the sorted times at which ensemble members first exceed it. The
 * remaining getters combine those lists with exceedanceSettings to give exceedance text, scenario
 * times and hour offsets from the ensemble start.
 */
package nl.ixvodex.fews.system.plugin.report.thresholdcrossing;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastThresholdCrossingReportContent {
    private static final Logger log = LogManager.getLogger();

    private final TaskRunDescriptor taskRunDescriptor;
    private final Format currentLevelNumberFormat;
    private final AttributeDef locationNameAttributeDef;
    private final AttributeDef externalLocationIdAttributeDef;
    private final SiteFigure[] siteFigures;
    private final ForecastThresholdCrossingExceedance exceedanceSettings;

    /**
     * Bounds of the period shared by all ensemble series, taken from ensembles.getCommonPeriod;
     * getEarliestExceedanceHour counts hours from the start value.
     */
    private final long ensembleStartTime;
    private final long ensembleEndTime;
    private final List<Site> sites;
    private final ForecastThresholdCrossingScenario[] forecastScenarios;
    /**
     * Unit of the first ensemble series, used for the whole report; the constructor does not check
     * that the other series share it.
     */
    private final String ensembleUnit;

    public ForecastThresholdCrossingReportContent(TaskRunDescriptor taskRunDescriptor,
                                                  ForecastThresholdCrossingScenario[] forecastScenarios,
                                                  TimeSeriesArrays<FewsTimeSeriesHeader> ensembles,
                                                  TimeSeriesArrays<FewsTimeSeriesHeader> currentLevels,
                                                  Format currentLevelNumberFormat,
                                                  AttributeDef locationNameAttributeDef,
                                                  AttributeDef externalLocationIdAttributeDef,
                                                  String defaultFloodClass,
                                                  Map<String, String> floodClassNames,
                                                  String[] additionalThresholdIds,
                                                  SiteFigure[] siteFigures,
                                                  ForecastThresholdCrossingExceedance exceedanceSettings,
                                                  Locations locations) {

        this.taskRunDescriptor = taskRunDescriptor;
        this.currentLevelNumberFormat = currentLevelNumberFormat;
        this.externalLocationIdAttributeDef = externalLocationIdAttributeDef;
        this.locationNameAttributeDef = locationNameAttributeDef;
        // Both arrays are cloned, so later changes to the caller's arrays do not change the
        // report; the elements themselves are shared.
        this.siteFigures = siteFigures.clone();
        this.exceedanceSettings = exceedanceSettings;
        this.forecastScenarios = forecastScenarios.clone();

        int siteCount = locations.size();
        int forecastScenarioCount = forecastScenarios.length;

        // create data holders.
        this.sites = new ArrayList<>(siteCount);
        // Every location must have a current-level series and a series in every scenario. The
        // asserts check this only when assertions are enabled.
        for (int i = 0; i < siteCount; i++) {
            Location location = locations.get(i);
            TimeSeriesArray<FewsTimeSeriesHeader> currentLevelArray = getArrayForLocation(location, currentLevels);
            assert currentLevelArray != null;
            // siteCount is passed so the helper can work out how many members each location is
            // expected to have.
            TimeSeriesArrays<FewsTimeSeriesHeader> siteEnsembles = getEnsembleArraysForLocation(location, ensembles, siteCount);

            List<TimeSeriesArray<FewsTimeSeriesHeader>> scenarios = new ArrayList<>(forecastScenarioCount);
            for (ForecastThresholdCrossingScenario scenario : forecastScenarios) {
                TimeSeriesArray<FewsTimeSeriesHeader> array = getArrayForLocation(location, scenario.getTimeSeriesArrays());
                assert array != null;
                scenarios.add(array);
            }
            Site site = new Site(location,
                    siteEnsembles,
                    currentLevelArray,
                    scenarios,
                    defaultFloodClass,
                    floodClassNames,
                    additionalThresholdIds);

            this.sites.add(site);
        }
        Period commonPeriod = ensembles.getCommonPeriod();
        this.ensembleStartTime = commonPeriod.getStartTime();
        this.ensembleEndTime = commonPeriod.getEndTime();

        // Assumes ensembles holds at least one series.
        this.ensembleUnit = ensembles.get(0).getHeader().getUnit();
    }

    /**
     * Linear search by location equality; returns null when the location has no Site.
     */
    public FloodClasses getFloodClassesForLocation(Location location) {
        for (Site site : sites) {
            if (site.location.equals(location)) {
                return site.floodClasses;
            }
        }
        return null;
    }

    public FloodClasses getFloodClasses(int i) {
        return sites.get(i).floodClasses;
    }

    public String getEnsembleUnit() {
        return ensembleUnit;
    }

    public AttributeDef getLocationNameAttributeDef() {
        return locationNameAttributeDef;
    }

    /**
     * Per-location state. earliestExceedanceTimes is indexed like getThresholdValue: flood class
     * thresholds first, then additional thresholds. It stays null, with ensembleCount 0, when the
     * location is ignored.
     */
    private static final class Site {
        private final Location location;
        private FloodClasses floodClasses;
        private LevelThresholdValue[] additionalThresholds;
        private final TimeSeriesArray<FewsTimeSeriesHeader> currentLevelSeries;
        private final List<Long>[] earliestExceedanceTimes;
        private final int ensembleCount;

        private Site(Location location,
                     TimeSeriesArrays<FewsTimeSeriesHeader> ensemble,
                     TimeSeriesArray<FewsTimeSeriesHeader> currentLevelSeries,
                     List<TimeSeriesArray<FewsTimeSeriesHeader>> forecastScenarios,
                     String defaultFloodClass,
                     Map<String, String> floodClassNames,
                     String[] additionalThresholdIds) {

            this.location = location;
            this.currentLevelSeries = currentLevelSeries;

            // Flood classes and additional thresholds must be assigned before
            // haveSameThresholdLevels runs, because that check reads them through
            // getThresholdCount and getThresholdValue.
            ThresholdValueSet thresholdValueSet = currentLevelSeries.getHeader().getThresholdValueSet();
            this.floodClasses = new FloodClasses(defaultFloodClass, floodClassNames, thresholdValueSet);
            this.additionalThresholds = initAdditionalThresholds(additionalThresholdIds, thresholdValueSet);

            // A mismatch in any ensemble member or scenario series disables the whole location:
            // its flood classes become NONE and it keeps no additional thresholds.
            if (!haveSameThresholdLevels(ensemble, forecastScenarios)) {
                log.warn("Config.Error: Different threshold level values found for location " + location + ", ignoring location for threshold crossing report.");
                floodClasses = FloodClasses.NONE;
                additionalThresholds = LevelThresholdValue.clasz.emptyArray();
                earliestExceedanceTimes = null;
                ensembleCount = 0;
                return;
            }
            // A location without flood class thresholds is skipped even if additional thresholds
            // were found. Those are dropped, so getThresholdCount returns 0 and loops bounded by
            // it never reach the null exceedance array.
            if (floodClasses.getSize() == 0) {
                log.info("No threshold values found for location " + location + ", ignoring location for threshold crossing report.");
                additionalThresholds = LevelThresholdValue.clasz.emptyArray();
                earliestExceedanceTimes = null;
                ensembleCount = 0;
                return;
            }
            // floodClassNames is keyed by threshold id, and each id with no value at this location
            // is logged. For example, names for ids A, B and C with values only for A and C log B.
            if (floodClasses.getSize() < floodClassNames.size()) {
                Set<String> floodClassesLeft = new HashSet<>(floodClassNames.keySet());
                for (int i = 0; i < floodClasses.getSize(); i++) {
                    String levelThresholdId = floodClasses.getThresholdValue(i).getLevelThresholdId();
                    floodClassesLeft.remove(levelThresholdId);
                }
                for (String missingClass : floodClassesLeft) {
                    log.info("No threshold value for threshold " + missingClass + " found for location " + location + ", this location will never have flood class '" + floodClassNames.get(missingClass) + "'.");
                }
            }

            // calculate earliest exceedances
            int thresholdCount = getThresholdCount();
            earliestExceedanceTimes = new List[thresholdCount];
            for (int i = 0; i < thresholdCount; i++) {
                LevelThresholdValue levelThresholdValue = getThresholdValue(i);
                // Each threshold is evaluated at time Long.MIN_VALUE, the same way
                // haveSameThresholdLevels compares thresholds.
                float threshold = levelThresholdValue.getValue(Long.MIN_VALUE);
                List<Long> exceedanceTimes = calculateEarliestExceedances(threshold, ensemble);
                // Sorting puts the earliest crossing at index 0 and the latest at the end, which
                // getFirstEarliestExceedance and getLastEarliestExceedance rely on. The list size
                // is the number of members that cross at all. Example: members first crossing at
                // 05:00 and 02:00, plus one that never crosses, give [02:00, 05:00] with
                // ensembleCount 3.
                Collections.sort(exceedanceTimes);
                earliestExceedanceTimes[i] = exceedanceTimes;
            }
            ensembleCount = ensemble.size();
        }

        /**
         * Keeps the found thresholds in the order of the given ids and skips ids with no value in
         * the set; an empty id array returns at once.
         */
        private LevelThresholdValue[] initAdditionalThresholds(String[] additionalThresholdIds, ThresholdValueSet thresholdValueSet) {
            if (additionalThresholdIds.length == 0) {
                return LevelThresholdValue.clasz.emptyArray();
            }
            ArrayBuilder<LevelThresholdValue> foundIds = LevelThresholdValue.clasz.newArrayBuilder();
            for (String thresholdId : additionalThresholdIds) {
                LevelThresholdValue levelThresholdValue = getLevelThresholdValue(thresholdId, thresholdValueSet);
                if (levelThresholdValue == null) {
                    log.info("No threshold value for threshold " + thresholdId + " found for location " + location + ", additional threshold will not be included in report for this location.");
                    continue;
                }
                foundIds.add(levelThresholdValue);
            }
            return foundIds.build();
        }

        /**
         * Returns the first value whose id equals thresholdId, or null when none does.
         */
        private static LevelThresholdValue getLevelThresholdValue(String thresholdId, ThresholdValueSet thresholdValueSet) {
            for (int j = 0; j < thresholdValueSet.getLevelThresholdValuesCount(); j++) {
                if (thresholdValueSet.getLevelThresholdValue(j).getLevelThresholdId().equals(thresholdId)) {
                    return thresholdValueSet.getLevelThresholdValue(j);
                }
            }
            return null;
        }

        /**
         * True only when every ensemble member and every scenario series passes the per-set check.
         */
        private boolean haveSameThresholdLevels(TimeSeriesArrays<FewsTimeSeriesHeader> ensembleMembers, List<TimeSeriesArray<FewsTimeSeriesHeader>> scenarios) {
            for (int i = 0; i < ensembleMembers.size(); i++) {
                TimeSeriesArray<FewsTimeSeriesHeader> array = ensembleMembers.get(i);
                if (!haveSameThresholdLevels(array.getHeader().getThresholdValueSet())) {
                    return false;
                }
            }
            for (TimeSeriesArray<FewsTimeSeriesHeader> array : scenarios) {
                if (!haveSameThresholdLevels(array.getHeader().getThresholdValueSet())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A null set matches only a site with no thresholds. Otherwise only ids present in both
         * sets are compared, so a threshold missing from the other set is not a mismatch. Values
         * are compared as exact floats.
         */
        private boolean haveSameThresholdLevels(ThresholdValueSet thresholdValueSet) {
            if (thresholdValueSet == null) {
                return getThresholdCount() == 0;
            }
            for (int i = 0; i < getThresholdCount(); i++) {
                LevelThresholdValue idLevel = getThresholdValue(i);
                for (int j = 0; j < thresholdValueSet.getLevelThresholdValuesCount(); j++) {
                    LevelThresholdValue thresholdValue = thresholdValueSet.getLevelThresholdValue(j);
                    if (thresholdValue.getLevelThresholdId().equals(idLevel.getLevelThresholdId())
                            && thresholdValue.getValue(Long.MIN_VALUE) != idLevel.getValue(Long.MIN_VALUE)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Each member contributes at most one time, and members that never cross are left out, so
         * the list can be shorter than the ensemble.
         */
        private static List<Long> calculateEarliestExceedances(float threshold, TimeSeriesArrays<FewsTimeSeriesHeader> ensembles) {
            int ensembleCount = ensembles.size();
            List<Long> exceedances = new ArrayList<>();
            for (int i = 0; i < ensembleCount; i++) {
                TimeSeriesArray<FewsTimeSeriesHeader> member = ensembles.get(i);
                long time = calculateEarliestExceedance(threshold, member);
                if (time != Long.MIN_VALUE) {
                    exceedances.add(time);
                }
            }
            return exceedances;
        }

        /**
         * Returns the time of the first value strictly above threshold, or Long.MIN_VALUE when
         * there is none. A value equal to the threshold does not count, and NaN never exceeds
         * because every comparison with NaN is false.
         */
        private static long calculateEarliestExceedance(float threshold, TimeSeriesArray<FewsTimeSeriesHeader> member) {
            for (int i = 0; i < member.size(); i++) {
                float value = member.getValue(i);
                if (value > threshold) {
                    return member.getTime(i);
                }
            }
            return Long.MIN_VALUE;
        }

        public int getThresholdCount() {
            return floodClasses.getSize() + additionalThresholds.length;
        }

        /**
         * Maps a combined index to flood class thresholds first, then to additional ones. With 3
         * flood class thresholds, for example, index 4 gives additionalThresholds[1].
         */
        public LevelThresholdValue getThresholdValue(int i) {
            int floodClassCount = floodClasses.getSize();
            if (i < floodClassCount) {
                return floodClasses.getThresholdValue(i);
            }
            return additionalThresholds[i - floodClassCount];
        }
    }

    /**
     * Collects every series at this location. memberCount assumes all locations have the same
     * number of members: 60 series over 3 locations gives 20 per location, which the assert
     * checks.
     */
    private static TimeSeriesArrays<FewsTimeSeriesHeader> getEnsembleArraysForLocation(Location location,
                                                                                       TimeSeriesArrays<FewsTimeSeriesHeader> ensembles,
                                                                                       int siteCount) {
        int memberCount = ensembles.size() / siteCount;
        TimeSeriesArrays<FewsTimeSeriesHeader> siteEnsemble = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, memberCount);
        for (int i = 0; i < ensembles.size(); i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> array = ensembles.get(i);
            FewsTimeSeriesHeader header = array.getHeader();
            if (header.getLocation().equals(location)) {
                siteEnsemble.add(array);
            }
        }
        assert siteEnsemble.size() == memberCount;
        return siteEnsemble;
    }

    /**
     * Returns the first series at the location. The assert fires when none matches; with
     * assertions off, null is returned.
     */
    private static TimeSeriesArray<FewsTimeSeriesHeader> getArrayForLocation(Location location, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = array.getHeader();
            if (header.getLocation().equals(location)) {
                return array;
            }
        }
        assert false;
        return null;
    }

    public long getEnsembleStartTime() {
        return ensembleStartTime;
    }

    public long getEnsembleEndTime() {
        return ensembleEndTime;
    }

    public int getForecastScenarioCount() {
        return forecastScenarios.length;
    }

    public ForecastThresholdCrossingScenario getForecastScenario(int i) {
        return forecastScenarios[i];
    }

    public AttributeDef getExternalLocationIdAttributeDef() {
        return externalLocationIdAttributeDef;
    }

    /**
     * A site disabled by a threshold mismatch answers through FloodClasses.NONE.
     */
    public String getFloodClass(int siteIndex, float value) {
        Site site = sites.get(siteIndex);
        return site.floodClasses.getFloodClass(value);
    }

    public int getLocationCount() {
        return sites.size();
    }

    public Location getLocation(int i) {
        return sites.get(i).location;
    }

    public Format getCurrentLevelFormat() {
        return currentLevelNumberFormat;
    }

    /**
     * Uses the last reliable-or-doubtful value of the current-level series, or NaN when it has
     * none.
     */
    public float getCurrentLevel(int siteIndex) {
        TimeSeriesArray<FewsTimeSeriesHeader> currentLevelSeries = sites.get(siteIndex).currentLevelSeries;
        int lastIndexOfReliableOrDoubtful = currentLevelSeries.lastIndexOfReliableOrDoubtful();
        return lastIndexOfReliableOrDoubtful == -1 ? Float.NaN : currentLevelSeries.getValue(lastIndexOfReliableOrDoubtful);
    }

    public int getFigureCount() {
        return siteFigures.length;
    }

    public SiteFigure getFigure(int i) {
        return siteFigures[i];
    }

    public int getThresholdCount(int siteIndex) {
        return sites.get(siteIndex).getThresholdCount();
    }

    public LevelThresholdValue getThresholdValue(int siteIndex, int j) {
        return sites.get(siteIndex).getThresholdValue(j);
    }

    /**
     * Formats the number of members crossing this threshold against the site's member count;
     * levelIndex follows the getThresholdValue order.
     */
    public String getExceedance(int siteIndex, int levelIndex) {
        Site site = sites.get(siteIndex);
        List<Long> exceedances = site.earliestExceedanceTimes[levelIndex];
        return exceedanceSettings.getFormattedExceedance(exceedances.size(), site.ensembleCount);
    }

    public boolean hasEarliestScenario() {
        return exceedanceSettings.hasEarliestScenario();
    }

    public boolean hasLatestScenario() {
        return exceedanceSettings.hasLatestScenario();
    }

    public String getEarliestScenarioName() {
        return exceedanceSettings.getEarliestScenarioName();
    }

    public String getLatestScenarioName() {
        return exceedanceSettings.getLatestScenarioName();
    }

    public int getPercentileScenarioCount() {
        return exceedanceSettings.getPercentileScenarioCount();
    }

    /**
     * includeEarliestExceedance decides from the crossing count whether a time is reported. When
     * it declines, Long.MIN_VALUE marks that there is no time, and getEarliestExceedanceHour maps
     * that to -1.
     */
    public long getFirstEarliestExceedance(int siteIndex, int levelIndex) {
        List<Long> exceedances = sites.get(siteIndex).earliestExceedanceTimes[levelIndex];
        if (!exceedanceSettings.includeEarliestExceedance(exceedances.size())) {
            return Long.MIN_VALUE;
        }
        return exceedances.get(0);
    }

    /**
     * The last element of the sorted list is the latest of the members' first crossings.
     */
    public long getLastEarliestExceedance(int siteIndex, int levelIndex) {
        List<Long> exceedances = sites.get(siteIndex).earliestExceedanceTimes[levelIndex];
        if (!exceedanceSettings.includeEarliestExceedance(exceedances.size())) {
            return Long.MIN_VALUE;
        }
        return exceedances.get(exceedances.size() - 1);
    }

    /**
     * Passes the sorted list to exceedanceSettings, which picks the time for the requested
     * percentile scenario.
     */
    public long getEarliestExceedancePercentileScenario(int percentileScenario, int siteIndex, int levelIndex) {
        List<Long> exceedances = sites.get(siteIndex).earliestExceedanceTimes[levelIndex];
        if (!exceedanceSettings.includeEarliestExceedance(exceedances.size())) {
            return Long.MIN_VALUE;
        }
        return exceedanceSettings.getEarliestExceedancePercentileScenario(exceedances, percentileScenario);
    }

    /**
     * Integer division truncates toward zero: a crossing 150 minutes after ensembleStartTime gives
     * 2, and one 30 minutes before it gives 0.
     */
    public int getEarliestExceedanceHour(long time) {
        if (time == Long.MIN_VALUE) {
            return -1;
        }
        // hours since the start of the ensemble
        return (int) ((time - ensembleStartTime) / 3600000L);
    }

    public String getPercentileScenarioName(int percentileScenario) {
        return exceedanceSettings.getPercentileScenarioName(percentileScenario);
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }
}
