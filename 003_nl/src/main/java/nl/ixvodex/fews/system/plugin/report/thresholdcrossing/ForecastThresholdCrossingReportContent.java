/*
 * Precomputes, per location, what a forecast threshold-crossing report reads: flood classes, extra
 * thresholds, the current-level series and, for each threshold, the sorted times at which each
 * ensemble member first rises above it. The constructor picks each location's series out of the
 * combined ensemble, current-level and scenario arrays by location match, and builds one Site per
 * location in the order of the given Locations, so every site index used by the accessors follows
 * that order. The accessors turn the stored exceedance lists into counts, first and last times and
 * percentile times through the exceedance settings, returning Long.MIN_VALUE when those settings
 * exclude a threshold. A site whose threshold levels differ across series, or that has no
 * flood-class thresholds, keeps no exceedance lists and reports zero thresholds.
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
	private final Format currentLevelNumberFormat;
	private final AttributeDef locationNameAttributeDef;
	private final AttributeDef externalLocationIdAttributeDef;
	private final SiteFigure[] siteFigures;
	private final ForecastThresholdCrossingExceedance exceedanceSettings;
	private final long ensembleStartTime;
	private final long ensembleEndTime;
	private final List<Site> sites;
	private final ForecastThresholdCrossingScenario[] forecastScenarios;
	private final String ensembleUnit;
	private final TaskRunDescriptor taskRunDescriptor;

	public ForecastThresholdCrossingReportContent(TaskRunDescriptor taskRunDescriptor,
											  	  ForecastThresholdCrossingScenario[] forecastScenarios,
												  TimeSeriesArrays<FewsTimeSeriesHeader> ensembleSeries,
										   	 	  TimeSeriesArrays<FewsTimeSeriesHeader> currentLevelSeries,
										   	 	  Format currentLevelNumberFormat,
										   	 	  AttributeDef locationNameAttributeDef,
										   	 	  AttributeDef externalLocationIdAttributeDef,
										   	 	  String defaultFloodClassName,
										   	 	  Map<String, String> floodClassNamesToExclude,
										   	 	  String[] additionalThresholdValueIdFilter,
										   	 	  SiteFigure[] siteFigures,
										   	 	  ForecastThresholdCrossingExceedance exceedanceSettings,
										   	 	  Locations locations) {

		this.taskRunDescriptor = taskRunDescriptor;
		this.currentLevelNumberFormat = currentLevelNumberFormat;
		this.externalLocationIdAttributeDef = externalLocationIdAttributeDef;
		this.locationNameAttributeDef = locationNameAttributeDef;
		// Array clones are shallow: later changes to the caller's arrays do not reach the report,
		// but the elements are shared.
		this.siteFigures = siteFigures.clone();
		this.exceedanceSettings = exceedanceSettings;
		this.forecastScenarios = forecastScenarios.clone();

		int locationCount = locations.size();
		int scenarioCount = forecastScenarios.length;
		// Exactly one Site per location, so sites.get(i) matches locations.get(i).
		this.sites = new ArrayList<Site>(locationCount);

		for (int siteIdx = 0; siteIdx < locationCount; siteIdx++) {

			Location location = locations.get(siteIdx);
			TimeSeriesArray<FewsTimeSeriesHeader> currentLevelSeriesForLocation = getArrayForLocation(location, currentLevelSeries);
			// The assert checks only when assertions are enabled; every location must have a
			// current-level series, because Site reads its header for the thresholds.
			assert currentLevelSeriesForLocation != null;

			// Requires every location to have the same number of ensemble members in
			// ensembleSeries.
			TimeSeriesArrays<FewsTimeSeriesHeader> locationEnsembleSeries = getEnsembleArraysForLocation(location, ensembleSeries, locationCount);

			List<TimeSeriesArray<FewsTimeSeriesHeader>> forecastSeries = new ArrayList<TimeSeriesArray<FewsTimeSeriesHeader>>(scenarioCount);
			for (ForecastThresholdCrossingScenario forecastScenario : forecastScenarios) {
				TimeSeriesArray<FewsTimeSeriesHeader> forecastSeriesForLocation = getArrayForLocation(location, forecastScenario.getTimeSeriesArrays());
				assert forecastSeriesForLocation != null;
				forecastSeries.add(forecastSeriesForLocation);
			}

			Site site = new Site(location, locationEnsembleSeries, currentLevelSeriesForLocation, forecastSeries,
					defaultFloodClassName, floodClassNamesToExclude, additionalThresholdValueIdFilter);

			sites.add(site);
		}

		// The start of the common ensemble period is hour zero for getEarliestExceedanceHour.
		Period commonEnsemblePeriod = ensembleSeries.getCommonPeriod();
		this.ensembleStartTime = commonEnsemblePeriod.getStartTime();
		this.ensembleEndTime = commonEnsemblePeriod.getEndTime();
		// The unit comes from the first ensemble series, so ensembleSeries must not be empty.
		this.ensembleUnit = ensembleSeries.get(0).getHeader().getUnit();
	}

	public FloodClasses getFloodClassesForLocation(Location location) {
		// Linear search by location; returns null when the location is not one of the sites.
		for (Site site : sites) if (site.location.fastEquals(location)) return site.floodClasses;
		return null;
	}

	public FloodClasses getFloodClasses(int siteIndex) {
		return sites.get(siteIndex).floodClasses;
	}

	public String getEnsembleUnit() {
		return ensembleUnit;
	}

	public AttributeDef getLocationNameAttributeDef() {
		return locationNameAttributeDef;
	}

	// =================================================================================================================
	// Helper classes
	// =================================================================================================================

	private static final class Site {

		private final Location location;
		/**
		 * Not final because the constructor replaces it with FloodClasses.NONE when threshold
		 * levels disagree.
		 */
		private FloodClasses floodClasses;
		/**
		 * Thresholds from the additional id filter that exist for this location; they follow the
		 * flood-class thresholds in the combined threshold index.
		 */
		private final LevelThresholdValue[] additionalThresholds;
		private final TimeSeriesArray<FewsTimeSeriesHeader> currentLevelSeries;
		/**
		 * One list per combined threshold index, each holding the ascending first-exceedance times
		 * of only those members that exceed; null when the site is ignored.
		 */
		private final List<Long>[] earliestExceedanceTimes;
		/**
		 * Number of ensemble members, used as the denominator in getExceedance; zero for ignored
		 * sites.
		 */
		private final int ensembleCount;

		private Site(Location location, 
                 TimeSeriesArrays<FewsTimeSeriesHeader> ensembleSeries,
                 TimeSeriesArray<FewsTimeSeriesHeader> currentLevelSeries, 
                 List<TimeSeriesArray<FewsTimeSeriesHeader>> forecastSeries, 
                 String defaultFloodClassName, 
                 Map<String, String> floodClassNamesToExclude,
                 String[] additionalThresholdIdFilter) {

			this.location = location;
			this.currentLevelSeries = currentLevelSeries;

			ThresholdValueSet thresholdValueSet = currentLevelSeries.getHeader().getThresholdValueSet();

			// Both threshold fields must be set before haveSameThresholdLevels, which reads them
			// through getThresholdCount and getThresholdValue.
			this.floodClasses = new FloodClasses(defaultFloodClassName, floodClassNamesToExclude, thresholdValueSet);
			this.additionalThresholds = initAdditionalThresholds(additionalThresholdIdFilter, thresholdValueSet);

			if (!haveSameThresholdLevels(ensembleSeries, forecastSeries)) {
				log.warn("Config.Error: Different threshold level values found for location " + location + ", ignoring location for threshold crossing report.");
				floodClasses = FloodClasses.NONE;
				this.earliestExceedanceTimes = null;
				this.ensembleCount = 0;
				return;
			}

			if (floodClasses.getSize() == 0) {
				log.info("No threshold values found for location " + location + ", ignoring location for threshold crossing report.");
				this.earliestExceedanceTimes = null;
				this.ensembleCount = 0;
				return;
			}

			// The map keys are threshold ids and the values flood class names; when there are
			// fewer flood classes than entries, every key not matched by a flood-class threshold
			// id is logged.
			if (floodClasses.getSize() < floodClassNamesToExclude.size()) {
				Set<String> missingValueThresholds = new HashSet<String>(floodClassNamesToExclude.keySet());
				for (int floodClassIdx = 0; floodClassIdx < floodClasses.getSize(); floodClassIdx++) {
					missingValueThresholds.remove(floodClasses.getThresholdValue(floodClassIdx).getLevelThresholdId());
				}
				for (String missingValueTreshold : missingValueThresholds) {
					log.info("No threshold value for threshold " + missingValueTreshold + " found for location " + location +
							", this location will never have flood class '" + floodClassNamesToExclude.get(missingValueTreshold) + "'.");
				}
			}

			int thresholdCount = getThresholdCount();
			this.earliestExceedanceTimes = new ArrayList[thresholdCount];

			for (int thresholdIdx = 0; thresholdIdx < thresholdCount; thresholdIdx++) {
				// Levels are read with the time argument Long.MIN_VALUE, the same one used when
				// comparing levels, so the compared and the applied values agree.
				float level = this.getThresholdValue(thresholdIdx).getValue(Long.MIN_VALUE);
				List<Long> exceedanceList = calculateEarliestExceedances(level, ensembleSeries);
				// Ascending order makes index 0 the earliest crossing and the last index the
				// latest, which the first/last accessors rely on. Example: members crossing at 5
				// h, never and 2 h give [2 h, 5 h] with ensembleCount 3.
				Collections.sort(exceedanceList);
				earliestExceedanceTimes[thresholdIdx] = exceedanceList;
			}

			this.ensembleCount = ensembleSeries.size();
		}

		private LevelThresholdValue[] initAdditionalThresholds(String[] additionalThresholdIdFilter,
				ThresholdValueSet thresholdValueSet) {

			// An empty filter gives an empty array; ids not found for this location are logged and
			// skipped.
			if (additionalThresholdIdFilter.length == 0) return LevelThresholdValue.clasz.emptyArray();

			ArrayBuilder<LevelThresholdValue> builder = LevelThresholdValue.clasz.newArrayBuilder();
			for (String thresholdId : additionalThresholdIdFilter) {
				LevelThresholdValue thresholdValue = getLevelThresholdValue(thresholdId, thresholdValueSet);

				if (thresholdValue == null) {
					log.info("No threshold value for threshold " + thresholdId + " found for location " + location + ", additional " +
								"threshold will not be included in report for this location.");
				}
				else {
					builder.add(thresholdValue);
				}
			}
			return builder.build();
		}

		private static LevelThresholdValue getLevelThresholdValue(String thresholdId,
				ThresholdValueSet thresholdValueSet) {
			// The first threshold with a matching id wins; null when none matches.
			for (int i = 0; i < thresholdValueSet.getLevelThresholdValuesCount(); i++) {
				if (thresholdValueSet.getLevelThresholdValue(i).getLevelThresholdId().equals(thresholdId)) {
					return thresholdValueSet.getLevelThresholdValue(i);
				}
			}
			return null;
		}

		private boolean haveSameThresholdLevels(TimeSeriesArrays<FewsTimeSeriesHeader> ensembleSeries, 
				List<TimeSeriesArray<FewsTimeSeriesHeader>> forecastSeries) {

			for (int timeseriesIdx = 0; timeseriesIdx < ensembleSeries.size(); timeseriesIdx++) {
				ThresholdValueSet thresholdValueSet = ensembleSeries.get(timeseriesIdx).getHeader().getThresholdValueSet();
				if (!haveSameThresholdLevels(thresholdValueSet)) return false;
			}

			for (TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray : forecastSeries) {
				ThresholdValueSet thresholdValueSet = timeSeriesArray.getHeader().getThresholdValueSet();
				if (!haveSameThresholdLevels(thresholdValueSet)) return false;
			}

			return true;
		}

		private boolean haveSameThresholdLevels(ThresholdValueSet thresholdValueSet) {
			// A series without a threshold set matches only a site that has no thresholds at all.
			if (thresholdValueSet == null) return getThresholdCount() == 0;

			for (int thresholdIdx = 0; thresholdIdx < getThresholdCount(); thresholdIdx++) {
				LevelThresholdValue existingThreshold = getThresholdValue(thresholdIdx);
				for (int comparingThresholdIdx = 0; comparingThresholdIdx < thresholdValueSet.getLevelThresholdValuesCount(); comparingThresholdIdx++) {
					LevelThresholdValue comparingThreshold = thresholdValueSet.getLevelThresholdValue(comparingThresholdIdx);
					// Only thresholds sharing an id are compared; an id missing from the other set
					// is not a mismatch, but any exact float difference in value fails the whole
					// site.
					if (!comparingThreshold.getLevelThresholdId().equals(existingThreshold.getLevelThresholdId())) continue;
					if (comparingThreshold.getValue(Long.MIN_VALUE) != existingThreshold.getValue(Long.MIN_VALUE)) return false;
				}
			}
			return true;
		}

		/**
		 * Members that never cross are left out, so the list size is the number of members that
		 * exceed the level.
		 */
		private static List<Long> calculateEarliestExceedances(float level, TimeSeriesArrays<FewsTimeSeriesHeader> ensembleSeries) {
			int ensembleCount = ensembleSeries.size();
			List<Long> earliestExceedanceTimes = new ArrayList<Long>();

			for (int ensembleIdx = 0; ensembleIdx < ensembleCount; ensembleIdx++) {

				long earliestExceedanceTime = calculateEarliestExceedance(level, ensembleSeries.get(ensembleIdx));
				if (earliestExceedanceTime != Long.MIN_VALUE) {
					earliestExceedanceTimes.add(earliestExceedanceTime);
				}
			}
			return earliestExceedanceTimes;
		}

		private static long calculateEarliestExceedance(float level, TimeSeriesArray<FewsTimeSeriesHeader> ensembleSeries) {
			for (int timeStampIdx = 0; timeStampIdx < ensembleSeries.size(); timeStampIdx++) {
				// Strictly greater: a value equal to the level does not count, and a NaN value
				// never counts since every comparison with NaN is false.
				if (ensembleSeries.getValue(timeStampIdx) > level) return ensembleSeries.getTime(timeStampIdx);
			}
			// Long.MIN_VALUE marks a member that never exceeds the level.
			return Long.MIN_VALUE;
		}

		public int getThresholdCount() {
			// Combined index space: flood classes first, then additional thresholds. With 3 flood
			// classes and 2 additional thresholds, index 4 maps to additionalThresholds[1].
			return floodClasses.getSize() + additionalThresholds.length;
		}

		public LevelThresholdValue getThresholdValue(int thresholdIndex) {
			int index = floodClasses.getSize();
			if (thresholdIndex < index) return floodClasses.getThresholdValue(thresholdIndex);
			else return additionalThresholds[thresholdIndex - index];
		}
	}

	private static TimeSeriesArrays<FewsTimeSeriesHeader> getEnsembleArraysForLocation(Location location,
			TimeSeriesArrays<FewsTimeSeriesHeader> arrays, int locationCount) {

		// Integer division gives the per-location member count; for example 50 series and 5
		// locations give 10, checked by the assert below.
		int ensembleCount = arrays.size() / locationCount;
		TimeSeriesArrays<FewsTimeSeriesHeader> array = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, ensembleCount);

		for (int timeseriesIdx = 0; timeseriesIdx < arrays.size(); timeseriesIdx++) {
			TimeSeriesArray<FewsTimeSeriesHeader> timeseries = arrays.get(timeseriesIdx);
			// Matching series are kept in their order within arrays.
			if (timeseries.getHeader().getLocation().fastEquals(location))
				array.add(timeseries);
		}

		assert array.size() == ensembleCount;
		return array;
	}

	private static TimeSeriesArray<FewsTimeSeriesHeader> getArrayForLocation(Location location,
			TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {

		for (int timeseriesIdx = 0; timeseriesIdx < arrays.size(); timeseriesIdx++) {
			TimeSeriesArray<FewsTimeSeriesHeader> timeseries = arrays.get(timeseriesIdx);
			// Returns the first series for the location.
			if (timeseries.getHeader().getLocation().fastEquals(location))
				return timeseries;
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

	public ForecastThresholdCrossingScenario getForecastScenario(int forecastScenarioIdx) {
		return forecastScenarios[forecastScenarioIdx];
	}

	public AttributeDef getExternalLocationIdAttributeDef() {
		return externalLocationIdAttributeDef;
	}

	public String getFloodClass(int locationIdx, float level) {
		return sites.get(locationIdx).floodClasses.getFloodClass(level);
	}

	public int getLocationCount() {
		return sites.size();
	}

	public Location getLocation(int siteIndex) {
		return sites.get(siteIndex).location;
	}

	public Format getCurrentLevelFormat() {
		return currentLevelNumberFormat;
	}

	public float getCurrentLevel(int siteIndex) {
		TimeSeriesArray<FewsTimeSeriesHeader> currentLevelSeries = sites.get(siteIndex).currentLevelSeries;
		// Uses the last reliable or doubtful value, giving NaN when the series has none.
		int reliableOrDoubtfulIndex = currentLevelSeries.lastIndexOfReliableOrDoubtful();
		if (reliableOrDoubtfulIndex == -1) return Float.NaN;
		else return currentLevelSeries.getValue(reliableOrDoubtfulIndex);
	}

	public int getFigureCount() {
		return siteFigures.length;
	}

	public SiteFigure getFigure(int figureIdx) {
		return siteFigures[figureIdx];
	}

	public int getThresholdCount(int siteIdx) {
		Site site = sites.get(siteIdx);
		// Ignored sites report zero so callers never index their null exceedance lists.
		return site.earliestExceedanceTimes == null ? 0 : site.getThresholdCount();
	}

	public LevelThresholdValue getThresholdValue(int siteIdx, int thresholdIdx) {
		return sites.get(siteIdx).getThresholdValue(thresholdIdx);
	}

	/**
	 * thresholdIdx must be below getThresholdCount(siteIdx); the settings format the number of
	 * exceeding members against the member count.
	 */
	public String getExceedance(int siteIdx, int thresholdIdx) {
		Site site = sites.get(siteIdx);
		List<Long> dates = site.earliestExceedanceTimes[thresholdIdx];

		return exceedanceSettings.getFormattedExceedance(dates.size(), site.ensembleCount);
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

	public long getFirstEarliestExceedance(int siteIndex, int thresholdValueIdx) {
		Site site = sites.get(siteIndex);
		List<Long> earliestExceedances = site.earliestExceedanceTimes[thresholdValueIdx];
		// The settings decide from the number of exceeding members whether the threshold is shown;
		// Long.MIN_VALUE means not shown.
		if (!exceedanceSettings.includeEarliestExceedance(earliestExceedances.size())) return Long.MIN_VALUE;
		return earliestExceedances.get(0);
	}

	public long getLastEarliestExceedance(int siteIndex, int thresholdValueIdx) {
		Site site = sites.get(siteIndex);
		List<Long> earliestExceedances = site.earliestExceedanceTimes[thresholdValueIdx];
		if (!exceedanceSettings.includeEarliestExceedance(earliestExceedances.size())) return Long.MIN_VALUE;
		// The last element is the latest of the members' first crossings, thanks to the sort in
		// Site.
		return earliestExceedances.get(earliestExceedances.size() - 1);
	}
	
	public long getEarliestExceedancePercentileScenario(int percentileIndex, int siteIndex, int thresholdIndex) {
		Site site = sites.get(siteIndex);
		List<Long> earliestExceedances = site.earliestExceedanceTimes[thresholdIndex];
		if (!exceedanceSettings.includeEarliestExceedance(earliestExceedances.size())) return Long.MIN_VALUE;
		// The percentile is taken from the ascending list under the same inclusion rule as the
		// first and last exceedances.
		return exceedanceSettings.getEarliestExceedancePercentileScenario(earliestExceedances, percentileIndex);
	}

	public int getEarliestExceedanceHour(long earliestExceedanceTime) {
		if (earliestExceedanceTime == Long.MIN_VALUE) return -1;
		// Whole hours since ensemble start, truncated toward zero: 5.5 h after start gives
		// 19,800,000 / 3,600,000 = 5.
		return (int)((earliestExceedanceTime - ensembleStartTime) / 3600000L);
	}

	public String getPercentileScenarioName(int percentileScenarioIndex) {
		return exceedanceSettings.getPercentileScenarioName(percentileScenarioIndex);
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

}
