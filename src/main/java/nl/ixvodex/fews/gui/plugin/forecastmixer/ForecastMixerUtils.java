/*
 * Static helpers for a forecast mixing view. They turn configured filters into filter objects,
 * keep the headers and output sets that every filter group accepts, and build weights that split
 * 100 evenly among the series with a value at each time. createWeightsTimeSeriesArrays produces
 * those weights; createOutputArrays then multiplies each matching input value by its weight
 * divided by 100, sums the results per time and location, and writes the sums into the given
 * output arrays, which are changed in place. The remaining helpers compute a combined view period,
 * set external forecast times and format times and headers as text.
 */
package nl.ixvodex.fews.gui.plugin.forecastmixer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import nl.ixvodex.fews.castor.TimeSeriesFilterComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ForecastMixerUtils {

	private static final Logger log = LogManager.getLogger();

	private ForecastMixerUtils() {
	}

	/**
	 * Wraps the single filter in a one-element array and delegates, so the result always has
	 * length one.
	 */
	public static TimeSeriesFilter[] createFilters(final TimeSeriesFilterComplexType filter,
	                                               final RegionConfig regionConfig, final ConfigFile file) {
		final TimeSeriesFilterComplexType[] filters = { filter };
		return createFilters(filters, regionConfig, file);
	}

	/**
	 * Returns one slot per input filter in the same order. When a conversion throws, the exception
	 * is logged and that slot stays null, so callers can receive null entries.
	 */
	public static TimeSeriesFilter[] createFilters(final TimeSeriesFilterComplexType[] inputFilters,
	                                               final RegionConfig regionConfig, final ConfigFile file) {
		final TimeSeriesFilter[] filters = new TimeSeriesFilter[inputFilters.length];
		for (int i = 0; i < inputFilters.length; i++) {
			final TimeSeriesFilterComplexType filter = inputFilters[i];
			try {
				filters[i] = TimeSeriesFilter.createFromCastor(filter.getTimeSeriesFilterGroup(), regionConfig, TimeZoneUtils.GMT, file);
			} catch (final Exception e) {
				log.error(e);
			}
		}
		return filters;
	}

	/**
	 * Keeps, in their original order, the headers whose set and location are accepted by every
	 * filter group. An empty filter array yields NONE rather than all headers.
	 */
	public static FewsTimeSeriesHeaders getTimeSeries(final FewsTimeSeriesHeaders allHeaders, final TimeSeriesFilters[] timeSeriesFiltersArray) {
		if (timeSeriesFiltersArray.length == 0) return FewsTimeSeriesHeaders.NONE;
		final List<FewsTimeSeriesHeader> selectedHeaders = new ArrayList<>(allHeaders.size());
		for (int i = 0, templength = allHeaders.size(); i < templength; i++) {
			final FewsTimeSeriesHeader header = allHeaders.get(i);
			if (isHeaderSelected(header, timeSeriesFiltersArray)) {
				selectedHeaders.add(header);
			}
		}

		return new FewsTimeSeriesHeaders(selectedHeaders);
	}

	private static boolean isHeaderSelected(FewsTimeSeriesHeader header, TimeSeriesFilters[] timeSeriesFiltersArray) {
		// No filter groups means no selection, which matches the early return in getTimeSeries.
		if (timeSeriesFiltersArray.length == 0) return false;
		for (TimeSeriesFilters timeSeriesFilters : timeSeriesFiltersArray) {
			if (!timeSeriesFilters.appliesToAny(header.getTimeSeriesSet(), header.getLocation())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rule as getTimeSeries, applied to output sets. Each selected set is rebuilt for the
	 * locations its base set has at the time now.
	 */
	public static TimeSeriesSets filterOutputTimeSeriesSets(TimeSeriesSets outputSets, final TimeSeriesFilters[] fullFilterArray, final long now) {
		if (fullFilterArray.length == 0) return TimeSeriesSets.NONE;
		final List<TimeSeriesSet> selectedSets = new ArrayList<>(outputSets.size());
		for (int i = 0, templength = outputSets.size(); i < templength; i++) {
			final TimeSeriesSet tss = outputSets.get(i);
			if (isSetSelected(tss, fullFilterArray, now)) {
				selectedSets.add(tss.createForLocations(tss.getBaseTimeSeriesSet().getLocations(now)));
			}
		}
		return new TimeSeriesSets(selectedSets);
	}

	private static boolean isSetSelected(TimeSeriesSet set, TimeSeriesFilters[] timeSeriesFiltersArray, long now) {
		if (timeSeriesFiltersArray.length == 0) return false;
		for (TimeSeriesFilters timeSeriesFilters : timeSeriesFiltersArray) {
			// Only the first of the set's original locations is checked against the filters.
			if (!timeSeriesFilters.appliesToAny(set, set.getOriginalLocations().getFirst())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a copy of each header with the new view period, keeping the order.
	 */
	public static FewsTimeSeriesHeaders createHeadersForNewViewPeriod(final FewsTimeSeriesHeaders headers, final Period viewPeriod) {
		final FewsTimeSeriesHeader[] headersWithViewPeriod = new FewsTimeSeriesHeader[headers.size()];
		for (int i = 0, templength = headers.size(); i < templength; i++) {
			final FewsTimeSeriesHeader h = headers.get(i);
			headersWithViewPeriod[i] = h.createCopyNewViewPeriod(viewPeriod);
		}
		return new FewsTimeSeriesHeaders(headersWithViewPeriod);
	}

	public static TimeSeriesSets getBaseTimeSeriesSets(final FewsTimeSeriesHeaders headers) {
		final HashSet<TimeSeriesSet> baseSets = new HashSet<TimeSeriesSet>();
		// baseSets::add is the condition and is true only the first time a base set is met, so
		// each base set appears once, in first-seen order.
		final TimeSeriesSet[] newArrayFromMappedWhere = TimeSeriesSet.clasz.newArrayFromMappedWhere(headers,
		                                                                                            header -> header.getTimeSeriesSet().getBaseTimeSeriesSet(),
		                                                                                            baseSets::add);
		return new TimeSeriesSets(newArrayFromMappedWhere);
	}

	/**
	 * Keeps arrays whose set's read-write mode equals any of the given modes. With no modes the
	 * result is empty.
	 */
	public static TimeSeriesArrays getTimeSeriesArrays(TimeSeriesArrays arrays, final TimeSeriesReadWriteMode... readWriteModes) {
		final TimeSeriesArrays filteredArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
		for (int i = 0, templength = arrays.size(); i < templength; i++) {
			final TimeSeriesArray array = arrays.get(i);
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			// The break stops an array from being added twice when a mode is passed more than
			// once.
			for (TimeSeriesReadWriteMode readWriteMode : readWriteModes) {
				if (header.getTimeSeriesSet().getReadWriteMode() == readWriteMode) {
					filteredArrays.add(array);
					break;
				}
			}
		}

		return filteredArrays;
	}

	/**
	 * For each output array, takes the input arrays at the same location, finds the one matching
	 * each weight series, scales it and sums. For example, inputs 10 and 20 with weights 50 and 50
	 * give 10*50/100 + 20*50/100 = 15. Returns null, not an empty set, when there are no weights.
	 * Output arrays that receive no value are left out of the result.
	 */
	public static TimeSeriesArrays createOutputArrays(final TimeSeriesArrays<FewsTimeSeriesHeader> ensembleArrays,
	                                                  final TimeSeriesArrays weightedArrays,
	                                                  final TimeSeriesArrays outputArrays) {
		if (weightedArrays.isEmpty()) return null;
		final TimeStep timeStep = weightedArrays.getCommonTimeStep();
		final ArrayBuilder<TimeSeriesArray> outputsWithData = TimeSeriesArray.clasz.newArrayBuilder();
		for (int i = 0, outputArraysSize = outputArrays.size(); i < outputArraysSize; i++) {
			final TimeSeriesArray outputTimeSeriesArray = outputArrays.get(i);
			final Location location = ((FewsTimeSeriesHeader) outputTimeSeriesArray.getHeader()).getLocation();
			final TimeSeriesArrays inputTimeSeriesArrays = ensembleArrays.filterIfNeeded(timeSeriesArray -> {
				final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
				// Locations are compared by identity, not by equals.
				return header.getLocation() == location;
			});
			final TimeSeriesArray weightedTimeSeriesArray = new TimeSeriesArray(new TextHeader("mix"), timeStep,
			                                                                    weightedArrays.toAllTimesArray().length);
			for (int j = 0, weightedArraysSize = weightedArrays.size(); j < weightedArraysSize; j++) {
				final TimeSeriesArray weights = weightedArrays.get(j);
				final TimeSeriesArray timeSeriesArray = getTimeSeriesArray(inputTimeSeriesArrays, (FewsTimeSeriesHeader) weights.getHeader());
				if (timeSeriesArray != null) {
					final TimeSeriesArray timeSeriesWeigthedArray = createWeightedArray(timeSeriesArray, weights);
					addTo(weightedTimeSeriesArray, timeSeriesWeigthedArray);
				}
			}
			// An empty mix means no input matched any weight series, so this output is skipped.
			if (!weightedTimeSeriesArray.isEmpty()) {
				final TimeSeriesArray array = fillOutputTimeSeriesArrays(weightedTimeSeriesArray, outputTimeSeriesArray);
				outputsWithData.add(array);
			}
		}
		return new TimeSeriesArrays(outputsWithData.build());
	}

	/**
	 * An input matches when its task run and its series (ignoring location and forecast time)
	 * equal the weight header's. Its forecast time must also either be unset (Long.MIN_VALUE) on
	 * both sides or be set and equal. With several matches a warning is logged and the first one
	 * wins; with none, null is returned.
	 */
	private static TimeSeriesArray getTimeSeriesArray(final TimeSeriesArrays arrays, FewsTimeSeriesHeader timeSeries) {
		final TaskRunDescriptor taskRunDescriptor = timeSeries.getTaskRunDescriptor();
		final long forecastTime = timeSeries.getForecastTime();
		final List<TimeSeriesArray> foundArrays = new ArrayList<>();
		for (int i = 0, templength = arrays.size(); i < templength; i++) {
			final FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
			if ((taskRunDescriptor.fastEquals(h.getTaskRunDescriptor())) && h.timeSeriesEqualsIgnoreLocationAndForecast(timeSeries)) {
				final long forecastTimeH = h.getForecastTime();
				if (((forecastTime == Long.MIN_VALUE) && (forecastTimeH == Long.MIN_VALUE)) ||
						(forecastTime != Long.MIN_VALUE) && (forecastTimeH != Long.MIN_VALUE) && (forecastTime == forecastTimeH)) {
					foundArrays.add(arrays.get(i));
				}
			}
		}
		if (foundArrays.isEmpty()) {
			return null;
		}
		if (foundArrays.size() > 1) {
			log.warn("Multiple time series found for weights '" + timeSeries + "  and forecast time " + new Date(forecastTime));
		}
		return foundArrays.get(0);
	}

	/**
	 * Weights are percentages. A source value of 40 with weight 25 gives 40*25/100 = 10. Times
	 * with a NaN weight, no source value at that time, or a NaN source value are left out.
	 */
	private static TimeSeriesArray createWeightedArray(TimeSeriesArray source, TimeSeriesArray weights) {
		final TimeSeriesArray weightedArray = new TimeSeriesArray(new TextHeader("text"), weights.getTimeStep(), weights.size());
		for (int i = 0, templength = weights.size(); i < templength; i++) {
			final float weight = weights.getValue(i);
			if (Float.isNaN(weight)) {
				continue;
			}
			final long time = weights.getTime(i);
			final int index = source.indexOfTime(time);
			if (index == -1) {
				continue;
			}
			final float value = source.getValue(index);
			if (!Float.isNaN(value)) {
				weightedArray.put(time, (value * weight / 100f));
			}
		}
		return weightedArray;
	}

	/**
	 * Adds each non-NaN value into the running sum at the same time, inserting it when the time is
	 * absent. A NaN already in the sum is replaced rather than kept, so missing values never
	 * spread through the total.
	 */
	private static void addTo(final TimeSeriesArray addTo, final TimeSeriesArray items) {
		for (int i = 0, templength = items.size(); i < templength; i++) {
			final float value = items.getValue(i);
			if (Float.isNaN(value)) continue;
			final long time = items.getTime(i);
			final int index = addTo.indexOfTime(time);
			if (index == -1) {
				addTo.putValue(time, value);
			} else {
				final float oldValue = addTo.getValue(index);
				if (Float.isNaN(oldValue)) {
					addTo.setValue(index, value);
				} else {
					addTo.setValue(index, oldValue + value);
				}
			}
		}
	}

	/**
	 * Every mixed value overwrites or is inserted at its time in the output array. Output times
	 * that the mix lacks keep their old values. The same output array is returned.
	 */
	private static TimeSeriesArray fillOutputTimeSeriesArrays(TimeSeriesArray weightedArray, final TimeSeriesArray outputArray) {
		for (int i = 0, templength = weightedArray.size(); i < templength; i++) {
			float value = weightedArray.getValue(i);
			long time = weightedArray.getTime(i);
			final int index = outputArray.indexOfTime(time);
			if (index == -1) {
				outputArray.putValue(time, value);
			} else {
				outputArray.setValue(index, value);
			}
		}
		return outputArray;
	}

	/**
	 * Only arrays whose series type has an external forecast time get the new value; the others
	 * are left unchanged.
	 */
	public static void setExternalForecastTime(final TimeSeriesArrays outputArrays, final long validForecastTime) {
		for (int i = 0, templength = outputArrays.size(); i < templength; i++) {
			TimeSeriesArray a = outputArrays.get(i);
			if (((FewsTimeSeriesHeader) a.getHeader()).getTimeSeriesType().hasExternalForecastTime()) {
				a.setForecastTime(validForecastTime);
			}
		}
	}

	/**
	 * The order matters: the arrays are first trimmed to their data range, and only then are their
	 * values replaced by weights.
	 */
	public static TimeSeriesArrays createWeightsTimeSeriesArrays(final TimeSeriesArrays availableTimeSeries, final Period historicalPeriod) {
		final TimeSeriesArrays weights = initWeightsTimeSeriesArrays(availableTimeSeries, historicalPeriod);
		fillWeights(weights);
		return weights;
	}

	private static TimeSeriesArrays initWeightsTimeSeriesArrays(final TimeSeriesArrays availableTimeSeries, final Period historicalPeriod) {
		// An empty input is returned as the same object.
		if (availableTimeSeries.isEmpty()) return availableTimeSeries;
		// The result holds one array per input, in the same order. Arrays without usable data
		// become empty arrays with the same header, so positions still line up.
		final TimeSeriesArrays rangedHeaders = new TimeSeriesArrays(availableTimeSeries.get(0).getHeader().getClass(),
		                                                            availableTimeSeries.size());
		for (int i = 0, templength = availableTimeSeries.size(); i < templength; i++) {
			final TimeSeriesArray array = availableTimeSeries.get(i);
			if (array.isEmpty() || !array.containsNonMissingValue()) {
				rangedHeaders.add(new TimeSeriesArray(array.getHeader(), array.getHeader().getTimeStep()));
				continue;
			}
			// Period.NEVER means no historical limit, and the whole array is used.
			final TimeSeriesArray subArray = (historicalPeriod != Period.NEVER) ? array.subArray(historicalPeriod) : array;
			final int firstIndex = TimeSeriesUtils.indexOfFirstNonNaN(subArray, 0, subArray.size());
			if (firstIndex == -1) {
				rangedHeaders.add(new TimeSeriesArray(array.getHeader(), array.getHeader().getTimeStep()));
				continue;
			}
			// The search starts at firstIndex and covers the rest of the array. When nothing is
			// found, the last index of the subarray is used as the end.
			final int lastIndex = TimeSeriesUtils.indexOfLastNonNaN(subArray, firstIndex, subArray.size() - firstIndex);
			final int adjustedLastIndex = (lastIndex != -1) ? lastIndex : subArray.size() - 1;
			final long startTime = subArray.getTime(firstIndex);
			final long endTime = subArray.getTime(adjustedLastIndex);
			rangedHeaders.add(subArray.subArray(subArray.getHeader(), new Period(startTime, endTime)));
		}
		return rangedHeaders;
	}

	/**
	 * At each time found in any array, the weight is 100 divided by the number of arrays with a
	 * value there. Three arrays give 33.33 each, which sums to 100. With a count of zero the
	 * weight is NaN, but fillWeight writes it nowhere because no entry qualifies.
	 */
	private static void fillWeights(final TimeSeriesArrays timeSeriesArrays) {
		final long[] allTimes = timeSeriesArrays.toAllTimesArray();
		for (int i = 0; i < allTimes.length; i++) {
			final float count = getNumberOfNonNaNAtTime(timeSeriesArrays, allTimes[i]);
			final float weight = (count > 0) ? 100f / count : Float.NaN;
			fillWeight(timeSeriesArrays, allTimes[i], weight);
		}
	}

	private static float getNumberOfNonNaNAtTime(final TimeSeriesArrays arrays, final long time) {
		float count = 0;
		for (int j = 0, templength = arrays.size(); j < templength; j++) {
			final TimeSeriesArray array = arrays.get(j);
			final int index = array.indexOfTime(time);
			if ((index != -1) && !Float.isNaN(array.getValue(index))) {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * Only non-missing entries are overwritten, so a series without data at a time gets no weight
	 * there.
	 */
	private static void fillWeight(final TimeSeriesArrays arrays, final long time, final float weight) {
		for (int j = 0, templength = arrays.size(); j < templength; j++) {
			final TimeSeriesArray array = arrays.get(j);
			final int index = array.indexOfTime(time);
			if ((index != -1) && !Float.isNaN(array.getValue(index))) {
				array.setValue(index, weight);
			}
		}
	}


	/**
	 * Merges the view periods of the arrays' sets, taken relative to now, into one span. For
	 * example, [-2d, +1d] and [-1d, +3d] give [-2d, +3d]. Sets without a period are ignored. When
	 * none has one, start stays above end and NEVER is returned.
	 */
	public static Period getViewPeriod(final TimeSeriesArrays timeSeriesArrays, long now) {
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		for (int t = 0, templength = timeSeriesArrays.size(); t < templength; t++) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(t).getHeader();
			final RelativePeriod relativeViewPeriod = header.getTimeSeriesSet().getRelativeViewPeriod();
			final Period viewPeriod = relativeViewPeriod == null ? Period.NEVER : relativeViewPeriod.toPeriod(now);
			if (viewPeriod != Period.NEVER) {
				if (viewPeriod.getStartTime() < startTime) {
					startTime = viewPeriod.getStartTime();
				}
				if (viewPeriod.getEndTime() > endTime) {
					endTime = viewPeriod.getEndTime();
				}
			}
		}
		return (startTime > endTime) ? Period.NEVER : new Period(startTime,endTime);
	}

	/**
	 * Formats the forecast time of a simulated series, or the external forecast time of a forecast series.
	 */
	public static String forecastTimeAsString(final FewsTimeSeriesHeader header, final DateFormat df) {
		if (!header.getTimeSeriesType().isSimulatedOrForecast()) return "";
		if (header.getTimeSeriesType().isSimulated()) {
			// Long.MIN_VALUE marks an unset time, and the text is padded with spaces.
			if (header.getForecastTime() == Long.MIN_VALUE) {
				return " not available ";
			}
			return df.format(header.getForecastTime());
		}
		if (header.getTimeSeriesType().isForecast()) {
			if (header.getExternalForecastTime() == Long.MIN_VALUE) {
				return " not available ";
			}
			return df.format(header.getExternalForecastTime());
		}
		// Reached only for a type that is simulated-or-forecast but is neither one on its own
		// check.
		return "";
	}

	/**
	 * Joins the headers of the given arrays into one string.
	 */
	public static String timeSeriesHeadersToString(final TimeSeriesArrays ensembleArrays) {
		// Every header is followed by a space, and all but the last are also followed by " ,    ".
		// Two headers give "A  ,    B ".
		final StringBuilder sb = new StringBuilder(100);
		int length = ensembleArrays.size();
		for (int i = 0; i < length; i++) {
			FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) ensembleArrays.get(i).getHeader();
			sb.append(h);
			sb.append(" ");
			if (i < length - 1) {
				sb.append(" ,    ");
			}
		}
		return sb.toString();
	}

}
