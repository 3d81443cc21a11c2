/*
 * Fills a target time series with values aggregated from a raw series over each interval between
 * consecutive target times. resample() picks the regular or irregular path from the raw series'
 * time step. It then maps the chosen Method to a Resampler. The resampler reduces each half-open
 * interval (previous target time, target time] to one float, either through a window aggregator
 * (ExtremeValueProvider) or through the time-weighted sum and mean helpers. Those helpers prorate
 * the samples that straddle the interval edges. The target series is written in place, and its
 * times must already be set, because only its existing times are visited.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.commons.math3.stat.StatUtils;

/**
 * Util class to perform timeseries resampling.
 *
 * The main entry point is the static method resample(), which takes a timeseries to resample
 * and a timeseries to resample to.
 */
public final class TimeSeriesResamplingUtils {

	/**
	 * Utility class should not be instantiated.
	 */
	private TimeSeriesResamplingUtils(){

	}

	/**
	 * Resampling choices offered for selection, each carrying a display name looked up in Messages
	 * under a "TimeSeriesResampling.*" key when the enum class is initialised.
	 */
	public enum Method{
		MINIMUM(Messages.get("TimeSeriesResampling.minimum")),
		MAXIMUM(Messages.get("TimeSeriesResampling.maximum")),
		MEAN(Messages.get("TimeSeriesResampling.mean")),
		MEAN_OVER_TIME(Messages.get("TimeSeriesResampling.meanOverTime")),
		SUM(Messages.get("TimeSeriesResampling.sum")),
		INSTANTANEOUS(Messages.get("TimeSeriesResampling.instantaneous")),
		AUTOMATIC(Messages.get("TimeSeriesResampling.automatic")),

		// Percentile, computed with org.apache.commons.math3.stat.StatUtils.percentile()
		PERCENTILE(Messages.get("TimeSeriesResampling.percentile"));

		private final String localName;

		Method(String localName) {
			this.localName = localName;
		}

		public String getLocalName() {
			return localName;
		}

	}

	/**
	 * Common shape of every per-interval reducer, so the dispatch switches can pass method
	 * references and lambdas to the two loop drivers. Implementations may ignore any argument; for
	 * example, the irregular and last-value reducers never read the two boolean flags or the time
	 * step.
	 */
	private interface Resampler{
		/**
		 * @param processedTimeSeries time series that is processed and resampled
		 * @param ignoreUnreliable only process samples which are reliable when true.
		 * @param resampledTime resampled times, this is the time that should be in resampledTimeSeries.
		 * @param previousResampledTime resampled time that precedes resampledTime.
		 * @param includeFirstSample true when resampledTime is a time of processedTimeSeries.
		 * @param cutLeftEdge true when previousResampledTime is a time of processedTimeSeries.
		 * @param resampledTimeStep time step of the resampled time series
		 * @param numOfSamples value of the resampling method, e.g. the percentile
		 * @return value of the resampled time series at resampledTime.
		 */
		float getResampledValue(TimeSeriesArray processedTimeSeries, boolean ignoreUnreliable,
								long resampledTime, long previousResampledTime, boolean includeFirstSample, boolean cutLeftEdge,
								TimeStep resampledTimeStep, int numOfSamples);
	}

	/**
	 * Reduces a contiguous window of samples, starting at timeIndex and numOfSamples long, to one
	 * value. The trailing int is forwarded from the method object; only the percentile provider
	 * reads it, as the percentage.
	 */
	private interface ExtremeValueProvider{
		float getExtremeValue(TimeSeriesArray timeSeries, int timeIndex, int numOfSamples, boolean ignoreMissing, int value);
	}

	/**
	 * Writes into timeSeriesResampled and returns that same object. The raw series' time step
	 * alone decides the path; the target series' own step is read only by the regular path and is
	 * passed on to the resamplers.
	 */
	public static TimeSeriesArray resample(
			TimeSeriesArray timeSeriesRaw,
			TimeSeriesArray timeSeriesResampled,
			TimeSeriesResamplingDialog.ResamplingMethodObject methodObject,
			boolean ignoreUnreliableValues){

		if(timeSeriesRaw.getTimeStep().isRegular()){
			resampleEquidistantAccordingToMethod(timeSeriesRaw, methodObject, ignoreUnreliableValues, timeSeriesResampled);
		} else {
			resampleNonEquisdistantAccordingToMethod(timeSeriesRaw, methodObject, ignoreUnreliableValues, timeSeriesResampled);
		}
		return timeSeriesResampled;
	}

	/**
	 * Dispatch for raw series with an irregular time step. Each case pairs a method with a reducer
	 * that works on sample indices only and has no boundary prorating. MEAN averages the samples
	 * plainly, while MEAN_OVER_TIME weights them by time.
	 */
	private static void resampleNonEquisdistantAccordingToMethod(TimeSeriesArray timeSeriesRaw,
																 TimeSeriesResamplingDialog.ResamplingMethodObject methodObject,
																 boolean ignoreUnreliableValues,
																 TimeSeriesArray timeSeriesResampled){
		Method method = methodObject.getMethod();
		int numberOfSources = methodObject.getValue();
		switch(method){
			case MINIMUM:
				resampleNonEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledNonEquidistantMinValue, ignoreUnreliableValues, numberOfSources);
				break;
			case MAXIMUM:
				resampleNonEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledNonEquidistantMaxValue, ignoreUnreliableValues, numberOfSources);
				break;
			case MEAN:
				resampleNonEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledNonEquidistantMeanValue, ignoreUnreliableValues, numberOfSources);
				break;
			case MEAN_OVER_TIME:
				resampleNonEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledNonEquidistantMeanValueOverTime, ignoreUnreliableValues, numberOfSources);
				break;
			case SUM:
				resampleNonEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledNonEquidistantAccumulatedValue, ignoreUnreliableValues, numberOfSources);
				break;
			case INSTANTANEOUS:
				resampleNonEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledLastValue, ignoreUnreliableValues, numberOfSources);
				break;
			case PERCENTILE:
				// The lambda adapts the window-based percentile helper to the Resampler shape by
				// dropping the boundary flags and the time step.
				resampleNonEquidistant(timeSeriesRaw, timeSeriesResampled, (timeSeries, ignoreUnreliable, time1, time2, includeStartTime, includeEndTime, duration, value)
						-> getResampledNonEquidistantValue(timeSeries, ignoreUnreliable, time1, time2, TimeSeriesResamplingUtils::getPercentileFloatValue, value), ignoreUnreliableValues, numberOfSources);
				break;
			case AUTOMATIC:
				// AUTOMATIC has no reducer here. With assertions enabled it fails; without them
				// the target series is left unchanged.
				assert(false);
				break;
		}
	}

	/**
	 * Dispatch for regular raw series. MEAN and MEAN_OVER_TIME share one reducer, which is already
	 * time-weighted unless both interval edges are raw sample times.
	 */
	private static void resampleEquidistantAccordingToMethod(TimeSeriesArray timeSeriesRaw,
															 TimeSeriesResamplingDialog.ResamplingMethodObject methodObject,
															 boolean ignoreUnreliableValues,
															 TimeSeriesArray timeSeriesResampled){
		Method method = methodObject.getMethod();
		int numberOfSources = methodObject.getValue();
		switch(method){
			case MINIMUM:
				resampleEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledMinValue, ignoreUnreliableValues, numberOfSources);
				break;
			case MAXIMUM:
				resampleEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledMaxValue, ignoreUnreliableValues, numberOfSources);
				break;
			case MEAN:
			case MEAN_OVER_TIME:
				resampleEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledMeanValue, ignoreUnreliableValues, numberOfSources);
				break;
			case SUM:
				resampleEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledAccumulatedValue, ignoreUnreliableValues, numberOfSources);
				break;
			case INSTANTANEOUS:
				resampleEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledLastValue, ignoreUnreliableValues, numberOfSources);
				break;
			case PERCENTILE:
				resampleEquidistant(timeSeriesRaw, timeSeriesResampled, TimeSeriesResamplingUtils::getResampledPercentileValue, ignoreUnreliableValues, numberOfSources);
				break;
			case AUTOMATIC:
				assert(false);
				break;
		}
	}

	/**
	 * Loop driver for irregular raw series. Index 0 of the target is never written, because each
	 * value needs a preceding target time to bound its interval. Target times earlier than the
	 * first raw sample are skipped, so they keep whatever value they had.
	 */
	private static void resampleNonEquidistant(TimeSeriesArray timeSeriesRaw,
											   TimeSeriesArray timeSeriesResampled,
											   Resampler resampler,
											   boolean ignoreUnreliableValues,
											   int numberOfSources){
		int resampledTimeSeriesLength = timeSeriesResampled.size();
		for (int resampledTimeIndex = 1; resampledTimeIndex < resampledTimeSeriesLength; ++resampledTimeIndex) {// resampled time series length may be zero
			long resampledTime = timeSeriesResampled.getTime(resampledTimeIndex);
			int dataIndexOfResampledTime = timeSeriesRaw.lastIndexBeforeOrAtTime(resampledTime);// last data equal or before resampled time
			if (dataIndexOfResampledTime == -1) {// nothing to resample
				continue;
			}
			long previousResampledTime = timeSeriesResampled.getTime(resampledTimeIndex - 1);
			// When only one raw sample lies in (previous, current], both indices point at it and
			// the reducer is bypassed. For example, with raw times 0, 10, 20 and target times 5,
			// 15, the indices are 1 and 1, so the value at time 10 is taken.
			int dataIndexOfPreviousResampledTime = timeSeriesRaw.firstIndexAfterTime(previousResampledTime); // first data after previous resampled time
			// Both boundary flags are passed as true. None of the irregular resamplers read
			// them.
			float value = dataIndexOfResampledTime == dataIndexOfPreviousResampledTime ? // single sample in the interval,
					          timeSeriesRaw.getValue(dataIndexOfResampledTime) : // take its value,
					          resampler.getResampledValue(timeSeriesRaw, ignoreUnreliableValues, resampledTime, previousResampledTime, true, true, IrregularTimeStep.INSTANCE, numberOfSources);
			timeSeriesResampled.put(resampledTime, value);
		}
	}

	/**
	 * Loop driver for regular raw series. For each target time from index 1 on, it tells the
	 * reducer whether the current and previous target times are themselves raw sample times. The
	 * reducers use these flags to choose between exact windows and prorated edges.
	 */
	private static void resampleEquidistant(TimeSeriesArray timeSeriesRaw,
											TimeSeriesArray timeSeriesResampled, Resampler resampler,
											boolean ignoreUnreliableValues, int numberOfSources){
		int resampledTimeSeriesLength = timeSeriesResampled.size();
		for (int resampledTimeIndex = 1; resampledTimeIndex < resampledTimeSeriesLength; ++resampledTimeIndex) {// resampled time series length may be zero
			long resampledTime = timeSeriesResampled.getTime(resampledTimeIndex);
			boolean isTrackTimeSeries = timeSeriesRaw.containsTime(resampledTime);
			long previousResampledTime = timeSeriesResampled.getTime(resampledTimeIndex - 1);
			boolean includeFirstSample = isTrackTimeSeries;
			// The first flag is true when the current target time is a raw sample time, and the
			// second when the previous one is. Together they select the cutting branch inside the
			// reducers.
			float value = resampler.getResampledValue(timeSeriesRaw, ignoreUnreliableValues, resampledTime, previousResampledTime, includeFirstSample, timeSeriesRaw.containsTime(previousResampledTime), timeSeriesResampled.getTimeStep(), numberOfSources);
			timeSeriesResampled.put(resampledTime, value);
		}
	}

	/**
	 * Minimum over the interval, built on the shared window logic in getResampledValue. The
	 * percentile argument is accepted and ignored.
	 */
	private static float getResampledMinValue(TimeSeriesArray timeSeries,
											  boolean ignoreUnreliable,
											  long time1,
											  long time2,
											  boolean includeStartTime,
											  boolean includeEndTime,
											  TimeStep duration,
											  int numberOfSources){

		return getResampledValue( timeSeries, ignoreUnreliable, time1, time2, includeStartTime, includeEndTime
								, (timeSeries1,  startTimeIndexInclusive, numberOfTimesteps, ignoreUnreliable1, value)
										-> TimeSeriesAggregationUtils.getMinFloatValue(timeSeries1, startTimeIndexInclusive, numberOfTimesteps, ignoreUnreliable1), numberOfSources
								);
	}

	// Percentile, computed with org.apache.commons.math3.stat.StatUtils.percentile()
	private static float getResampledPercentileValue(TimeSeriesArray timeSeries,
											  boolean ignoreUnreliable,
											  long time1,
											  long time2,
											  boolean includeStartTime,
											  boolean includeEndTime,
											  TimeStep duration,
											  int numberOfSources){

		return getResampledValue( timeSeries, ignoreUnreliable, time1, time2, includeStartTime, includeEndTime
				, (timeSeries1,  startTimeIndexInclusive, numberOfTimesteps, ignoreUnreliable1, value)
						-> getPercentileFloatValue(timeSeries1, startTimeIndexInclusive, numberOfTimesteps, ignoreUnreliable1, value), numberOfSources
				);
	}

	/**
	 * Collects the window's values into a double array, either skipping unreliable samples or
	 * returning NaN at the first one, depending on ignoreUnreliable. An empty window yields NaN.
	 * The array is sized for the full window, but only the count filled entries are used.
	 */
	public static float getPercentileFloatValue(TimeSeriesArray timeSeries, int startTimeIndexInclusive, int numberOfTimesteps, boolean ignoreUnreliable, int percentage) {
		if(numberOfTimesteps < 1){
			return Float.NaN;
		}
		double[] valArray = new double[numberOfTimesteps];
		int count = 0;
		for(int i=startTimeIndexInclusive, endTimeIndexExclusive=startTimeIndexInclusive+numberOfTimesteps; i<endTimeIndexExclusive; ++i){
			if(timeSeries.isValueUnreliable(i)){
				if(ignoreUnreliable){
					continue;
				}else{
					return Float.NaN;
				}
			}else{
				valArray[count++] = timeSeries.getValue(i);
			}
		}
		// only the filled part of the array takes part in the percentile
		return (float) StatUtils.percentile(valArray, 0, count, percentage);
	}

	/**
	 * Shared window selection for the regular min, max and percentile reducers. resampledTimeIndex
	 * holds the current target time, not an index. cutRight is true when that time is a raw sample
	 * and cutLeft when the previous target time is. Each branch turns the interval into a start
	 * index and a count for the provider. Only the no-cut branch can return NaN on its own, when
	 * no raw data precedes the target time.
	 */
	private static float getResampledValue(
			TimeSeriesArray processedTimeSeries,
			boolean ignoreUnreliableValues,
			long resampledTimeIndex,
			long previousResampledTime,
			boolean cutRight,
			boolean cutLeft,
			ExtremeValueProvider extremeValueProvider,
			int numberOfSources){

		// The first index is exact and is -1 when the time is not a raw sample. The second is the
		// first sample strictly after the previous target time.
		int iRightBound = processedTimeSeries.indexOfTime(resampledTimeIndex);
		int iLeftBound  = processedTimeSeries.firstIndexAfterTime(previousResampledTime);

		// In this branch the window is [first sample after previous, sample at current time]. For
		// example, with raw times 0, 10, 20, 30, previous 10 and current 30, the window is indices
		// 2 to 3, a count of 2.
		if(cutRight){
			switch(iLeftBound){
				case -1: return processedTimeSeries.getValue(iRightBound); // only iRightBound has a value
				default: if(iRightBound == iLeftBound) {// only iRightBound has a value
							return processedTimeSeries.getValue(iRightBound);
						 } else {
							return extremeValueProvider.getExtremeValue(processedTimeSeries, iLeftBound, (iRightBound-iLeftBound)+1, ignoreUnreliableValues, numberOfSources);
						 }
			}
		}
		// Last data strictly before the resampled time
		int iLastBefore = processedTimeSeries.lastIndexBeforeTime(resampledTimeIndex);

		// Reached only when the current target time is not a raw sample. The window starts just
		// after the sample at the previous target time and runs through the first sample beyond
		// the current time. For example, with raw times 0, 10, 20, 30, previous 10 and current 25,
		// iLastBefore is 2, so the count is 2 and the window holds indices 2 and 3.
		if (cutLeft) {
			int iLeftBoundInclusive = processedTimeSeries.indexOfTime(previousResampledTime);
			switch (iLeftBoundInclusive) {
				case -1:
					return processedTimeSeries.getValue(iLastBefore);
				default:
					if (iLeftBound > iLastBefore) {// no data between previous resampled time and resampled time
						return processedTimeSeries.getValue(iLastBefore);
					}
					// Leave out left boundary, drop the last sample when iLastBefore is the last record
					int numberOfSamples = (iLastBefore - iLeftBoundInclusive) + 1;
					// iLastBefore + 2 > size holds exactly when iLastBefore is the last index.
					// There is then no later sample to include, so the count shrinks by one.
					if (iLastBefore + 2 > processedTimeSeries.size()) {
						numberOfSamples--;
					}
					return extremeValueProvider.getExtremeValue(processedTimeSeries, iLeftBoundInclusive + 1,
							numberOfSamples, ignoreUnreliableValues, numberOfSources);
			}
		}

		// Don't cut at boundary at all
		if(iLastBefore == -1){// no data in time series
			return Float.NaN;
		}

		// Neither edge is a raw sample. The window starts after the last sample strictly before
		// the previous time.
		int iOldLeftBound = processedTimeSeries.lastIndexBeforeTime(previousResampledTime);
		if(iOldLeftBound == -1 && iLeftBound == iLastBefore) {// only one sample has a value
			return processedTimeSeries.getValue(iLeftBound);
		}
		if(iLastBefore == iOldLeftBound){// no data between previous resampled time and resampled time
			return processedTimeSeries.getValue(iLastBefore);
		}

		// Leave out left bound and include the first sample at or after the resampled time, unless iLastBefore is the last record
		int numberOfSamples = (iLastBefore - iOldLeftBound) + 1;
		if (iLastBefore + 2 > processedTimeSeries.size()) {
			numberOfSamples--;
		}
		// Covers indices iOldLeftBound+1 to iLastBefore+1. For example, with raw times 5, 15, 25,
		// 35, previous 10 and current 30, iOldLeftBound is 0 and iLastBefore is 2, so the window
		// holds indices 1, 2 and 3. When iOldLeftBound is -1, the window starts at index 0.
		return extremeValueProvider.getExtremeValue(processedTimeSeries, iOldLeftBound + 1, numberOfSamples, ignoreUnreliableValues, numberOfSources);
	}

	private static float getResampledNonEquidistantMinValue(TimeSeriesArray timeSeries,
					   boolean ignoreUnreliable,
					   long time1,
					   long time2,
					   boolean includeStartTime,
					   boolean includeEndTime,
					   TimeStep duration,
					   int numberOfSources){
		return getResampledNonEquidistantValue(timeSeries, ignoreUnreliable, time1, time2
				, (timeSeries1,  startTimeIndexInclusive, numberOfTimesteps, ignoreUnreliable1, value)
						-> TimeSeriesAggregationUtils.getMinFloatValue(timeSeries1, startTimeIndexInclusive, numberOfTimesteps, ignoreUnreliable1), numberOfSources
		);
	}

	/**
	 * Window over the samples in (previousTime, time] for irregular series. If no sample falls
	 * there, leftIndex is rightIndex + 1 and the count passed on is zero; the percentile provider
	 * returns NaN for that. A leftIndex of -1 means nothing lies after previousTime, so the
	 * prevailing value at rightIndex is returned.
	 */
	private static float getResampledNonEquidistantValue(TimeSeriesArray timeSeries,
														 boolean ignoreUnreliable,
														 long time,
														 long previousTime,
														 ExtremeValueProvider minFloatValueProvider, int numberOfSources){

		int rightIndex = timeSeries.lastIndexBeforeOrAtTime(time);
		int leftIndex = timeSeries.firstIndexAfterTime(previousTime);
		if (rightIndex == leftIndex) {
			return timeSeries.getValue(rightIndex);
		}
		if(leftIndex == -1){
			return timeSeries.getValue(rightIndex);
		}
		return minFloatValueProvider.getExtremeValue(timeSeries, leftIndex, (rightIndex-leftIndex)+1, ignoreUnreliable, numberOfSources);
	}

	/**
	 * Maximum over the interval, built on the same window rules as the minimum. The percentile
	 * argument is ignored.
	 */
	private static float getResampledMaxValue(TimeSeriesArray timeSeries,
											boolean ignoreUnreliable,
											long time1,
											long time2,
											boolean includeStartTime,
											boolean includeEndTime,
											TimeStep duration,
											int numberOfSources){
		return getResampledValue( timeSeries, ignoreUnreliable, time1, time2, includeStartTime, includeEndTime
				, (timeSeries1,  startTimeIndexInclusive, numberOfTimesteps, ignoreUnreliable1, value)
						-> TimeSeriesAggregationUtils.getMaxFloatValue(timeSeries1, startTimeIndexInclusive, numberOfTimesteps, ignoreUnreliable1), numberOfSources
		);
	}

	private static float getResampledNonEquidistantMaxValue(TimeSeriesArray timeSeries,
													 boolean ignoreUnreliable,
													 long time1,
													 long time2,
													 boolean includeStartTime,
													 boolean includeEndTime,
													 TimeStep duration,
													 int numberOfSources){
		return getResampledNonEquidistantValue(timeSeries, ignoreUnreliable, time1, time2
				, (timeSeries1,  startTimeIndexInclusive, numberOfTimesteps, ignoreUnreliable1, value)
						-> TimeSeriesAggregationUtils.getMaxFloatValue(timeSeries1, startTimeIndexInclusive, numberOfTimesteps, ignoreUnreliable1), numberOfSources
		);
	}

	/**
	 * Sum over the interval for regular series. Each sample is treated as the amount accumulated
	 * over the span ending at its own time. A sample that straddles an edge that is not a raw time
	 * contributes pro rata. time1 is the current target time and time2 the previous one.
	 */
	private static float getResampledAccumulatedValue(TimeSeriesArray timeSeries,
												boolean ignoreUnreliable,
												long time1,
												long time2,
												boolean includeStartTime,
												boolean includeEndTime,
												TimeStep duration,
												int numberOfSources){

		int iRightBound = timeSeries.indexOfTime(time1);
		int iLeftBound  = timeSeries.firstIndexAfterTime(time2);

		if(includeStartTime){// Cut left boundary
			if(iRightBound == iLeftBound){// only RightBound has a value
				return timeSeries.getValue(iRightBound);
			}
			// With both edges on raw times, the samples after time2 up to and including time1 are
			// summed whole through TimeSeriesAggregationUtils.
			if(includeEndTime) {// force complete left boundary cut
				return TimeSeriesAggregationUtils.getAccumulatedFloatValue(timeSeries, iLeftBound, (iRightBound - iLeftBound) + 1, ignoreUnreliable);
			}
			// cut left boundary based on time to right boundary
			return getAccumulatedValueWithPartialBegin( timeSeries, iRightBound, iLeftBound, ignoreUnreliable, time2);
		}

		// From here on time1 is not a raw time, so the right window edge becomes the last sample
		// strictly before it. The sample after that edge is prorated in the helpers.
		iRightBound = timeSeries.lastIndexBeforeTime(time1);
		if(includeEndTime){// Cut right boundary
			if(iLeftBound > iRightBound){// only iRightBound has a value
				return timeSeries.getValue(iRightBound);
			}
			int iLeftBoundTimeIndex = timeSeries.indexOfTime(time2);
			return getAccumulatedValueWithPartialEnd(timeSeries, iRightBound, iLeftBoundTimeIndex, ignoreUnreliable, time1);
		}

		// Don't cut boundaries
		if(iRightBound == -1){// no data yet accumulation is NaN
			return Float.NaN;
		}
		// With neither edge on a raw time, both edge samples are prorated. The left anchor is the
		// last sample strictly before time2.
		int iOldLeftBound = timeSeries.lastIndexBeforeTime(time2);
		if( iOldLeftBound == -1 && iLeftBound == iRightBound) {// only iRightBound has a value
			return timeSeries.getValue(iLeftBound);
		}
		if(iRightBound == iOldLeftBound){// No data between RightBound and OldLeftBound
			return timeSeries.getValue(iRightBound);
		}
		// The anchor is clamped to 0 when no sample precedes time2, so that anchor + 1 indexes a
		// real sample in the helper.
		if(iOldLeftBound == -1){
			iOldLeftBound=0;
		}

		return getAccumulatedValueWithPartialBeginAndEnd(timeSeries, iRightBound, iOldLeftBound, ignoreUnreliable, time1, time2);
	}

	/**
	 * Sum for an interval whose left edge leftBound is a raw sample and whose right edge time
	 * falls after sample rightBoundExclusive. The samples after leftBound up to
	 * rightBoundExclusive count whole, and the next sample counts pro rata. For example, with
	 * times 0, 10, 20, 30, values a, b, c, d and interval (0, 25], the sum is b + c + d*5/10.
	 */
	private static float getAccumulatedValueWithPartialEnd(TimeSeriesArray timeSeries, int rightBoundExclusive, int leftBound, boolean ignoreUnreliable, long rightBoundTime){
		int ts_len = timeSeries.size();
		if(rightBoundExclusive+1 > ts_len){
			return Float.NaN;
		}
		float accumulationValue = getPartialEnd(timeSeries, rightBoundExclusive, rightBoundTime, ts_len);
		boolean rightBoundPartialIsNaN = Float.isNaN(accumulationValue);

		if(rightBoundPartialIsNaN && !ignoreUnreliable){
			return Float.NaN;
		}
		// A missing partial still gives a result when unreliable values are ignored. isEmpty then
		// stays true until some whole sample is added, so an interval with no usable data returns
		// NaN rather than 0.
		boolean isEmpty = rightBoundPartialIsNaN;
		accumulationValue = rightBoundPartialIsNaN ? 0f : accumulationValue;
		for (int i = leftBound; i < rightBoundExclusive && i < ts_len; ++i) {
			if (timeSeries.isValueUnreliable(i+1)) {
				if (ignoreUnreliable) {
					continue;
				} else {
					return Float.NaN;
				}
			}
			isEmpty = false;
			accumulationValue += timeSeries.getValue(i+1);
		}
		if(isEmpty){
			return Float.NaN;
		}
		return accumulationValue;
	}

	/**
	 * Returns the share of the sample after rightBoundExclusive that falls before rightBoundTime,
	 * assuming the amount is spread evenly over that sample's span. It returns NaN when no such
	 * sample exists or it is unreliable. For example, with samples at 20 and 30, a value of 8 and
	 * a rightBoundTime of 25, the share is (25-20)*8/10 = 4.
	 */
	private static float getPartialEnd(TimeSeriesArray timeSeries, int rightBoundExclusive, long rightBoundTime, int ts_len) {
		if (rightBoundExclusive + 1 == ts_len) {
			return Float.NaN;
		}
		float rightBoundPartial = timeSeries.getValue(rightBoundExclusive + 1);
		if(timeSeries.isValueUnreliable(rightBoundExclusive+1)){// NaN if unreliable
			return Float.NaN;
		}
		long rightTime = timeSeries.getTime(rightBoundExclusive);
		rightBoundPartial = (rightBoundTime - rightTime) * rightBoundPartial / (timeSeries.getTime(rightBoundExclusive + 1) - rightTime);
		return rightBoundPartial;
	}


	/**
	 * Sum for an interval whose right edge rightBound is a raw sample and whose left edge
	 * leftBoundTime falls inside the span of sample leftBound. That sample counts pro rata, and
	 * the samples after it through rightBound count whole.
	 */
	private static float getAccumulatedValueWithPartialBegin(TimeSeriesArray timeSeries, int rightBound, int leftBound, boolean ignoreUnreliable, long leftBoundTime){
		float leftBoundPartial = getPartialBegin(timeSeries, leftBound, leftBoundTime);
		boolean leftBoundPartialIsNaN = Float.isNaN(leftBoundPartial);
		if(leftBoundPartialIsNaN && !ignoreUnreliable){
			return Float.NaN;
		}
		leftBoundPartial = leftBoundPartialIsNaN ? 0f : leftBoundPartial;

		boolean isEmpty = leftBoundPartialIsNaN;
		for(int i = leftBound+1 ; i <= rightBound; ++i){
			if(timeSeries.isValueUnreliable(i)){
				if(ignoreUnreliable){
					continue;
				}else{
					return Float.NaN;
				}
			}
			isEmpty = false;
			leftBoundPartial += timeSeries.getValue(i);
		}
		if(isEmpty){
			return Float.NaN;
		}
		return leftBoundPartial;
	}

	/**
	 * Share of the sample at index that lies after timeInSeries, sized by the span from the
	 * preceding sample. For example, with samples at 0 and 10, a value of 6 at 10 and a
	 * timeInSeries of 5, the share is (10-5)*6/10 = 3. Index 0 has no preceding sample and so
	 * gives NaN.
	 */
	private static float getPartialBegin(TimeSeriesArray timeSeries, int index, long timeInSeries){
		if(index == 0) {
			return Float.NaN;
		}
		float previousPartial = timeSeries.getValue(index);
		if(timeSeries.isValueUnreliable(index)){// NaN if unreliable
			return Float.NaN;
		}
		long leftTime = timeSeries.getTime(index);
		long previousTime = timeSeries.getTime(index-1);
		return (leftTime-timeInSeries)*previousPartial/(leftTime-previousTime);
	}

	/**
	 * Sum when neither edge is a raw time. leftBound and rightBound are the last samples strictly
	 * before leftTime and rightTime. The first sample after leftTime and the first after rightTime
	 * are prorated, and the samples strictly between count whole. For example, with times 0, 10,
	 * 20, 30, values a, b, c, d and interval (5, 25], the result is b/2 + c + d/2.
	 */
	private static float getAccumulatedValueWithPartialBeginAndEnd(TimeSeriesArray timeSeries, int rightBound, int leftBound, boolean ignoreUnreliable, long rightTime, long leftTime){
		float partialLeftBound = getPartialBegin(timeSeries, leftBound + 1, leftTime);

		boolean leftPartialIsNaN = Float.isNaN(partialLeftBound);
		if(leftPartialIsNaN && !ignoreUnreliable){
			return Float.NaN;
		}
		partialLeftBound = leftPartialIsNaN ? 0f : partialLeftBound;
		// isEmpty starts true when either prorated edge is unusable. Only a reliable inner sample
		// clears it, so with no inner samples one missing edge makes the result NaN.
		boolean isEmpty = leftPartialIsNaN;
		long right = timeSeries.getTime(rightBound);
		int len = timeSeries.size();
		float partialRightBound = getNextValue(timeSeries, rightBound, len);
		// The next value is NaN if unreliable
		boolean rightPartialIsNaN = Float.isNaN(partialRightBound);

		if(rightPartialIsNaN && !ignoreUnreliable){
			return Float.NaN;
		}

		isEmpty |= rightPartialIsNaN;

		// A missing right partial contributes zero. This only matters when unreliable values are
		// ignored; otherwise NaN was already returned.
		partialRightBound = rightBound + 1 < len && !rightPartialIsNaN ?
				(rightTime-right)*partialRightBound/(timeSeries.getTime(rightBound+1)-timeSeries.getTime(rightBound)) : 0f;
		float total = partialLeftBound + partialRightBound;
		for(int i = leftBound + 1; i < rightBound && i < len; ++i){
			if(timeSeries.isValueUnreliable(i+1)){
				if(ignoreUnreliable){
					continue;
				}else {
					return Float.NaN;
				}
			}
			isEmpty = false;
			total += timeSeries.getValue(i+1);
		}
		if(isEmpty){
			return Float.NaN;
		}
		return total;
	}

	/**
	 * Plain sum of the samples in (time2, time1] for irregular series, with no prorating. A
	 * time2Index of -1 means no sample follows time2, so the prevailing value at or before time1
	 * is returned.
	 */
	private static float getResampledNonEquidistantAccumulatedValue(TimeSeriesArray timeSeries,
														   boolean ignoreUnreliable,
														   long time1,
														   long time2,
														   boolean includeStartTime,
														   boolean includeEndTime,
														   TimeStep duration,
														   int numberOfSources){

		int time1Index = timeSeries.lastIndexBeforeOrAtTime(time1);
		int time2Index = timeSeries.firstIndexAfterTime(time2);
		if(time2Index == -1){
			return timeSeries.getValue(time1Index);
		}
		return TimeSeriesAggregationUtils.getAccumulatedFloatValue(timeSeries, time2Index, (time1Index-time2Index)+1, ignoreUnreliable);
	}


	/**
	 * Mean over the interval for regular series, with the same branch structure as
	 * getResampledAccumulatedValue. When both edges are raw times it delegates to an unweighted
	 * window mean. Otherwise each sample is weighted by the time span ending at it, clipped to the
	 * interval. Unreliable spans that are skipped are removed from the divisor.
	 */
	private static float getResampledMeanValue(TimeSeriesArray timeSeries,
												  boolean ignoreUnreliable,
												  long time1,
												  long time2,
												  boolean includeStartTime,
												  boolean includeEndTime,
												  TimeStep duration,
											  int numberOfSources){

		int iRightBound = timeSeries.indexOfTime(time1);
		int iLeftBound  = timeSeries.firstIndexAfterTime(time2);

		if(includeStartTime){// Cut left boundary
			if(iRightBound == iLeftBound){// only RightBound has a value
				return timeSeries.getValue(iRightBound);
			}
			if(includeEndTime) {// force complete left boundary cut
				return TimeSeriesAggregationUtils.getMeanFloatValue(timeSeries, iLeftBound, (iRightBound - iLeftBound) + 1, ignoreUnreliable);
			}
			// cut left boundary based on time to right boundary
			return getMeanValueWithPartialBegin( timeSeries, iRightBound, iLeftBound, ignoreUnreliable, time1, time2);
		}

		// The right edge becomes the last sample strictly before time1, because time1 is not a raw
		// time in the remaining branches.
		iRightBound = timeSeries.lastIndexBeforeTime(time1);
		if(includeEndTime){// Cut right boundary
			if(iLeftBound > iRightBound){// only iRightBound has a value
				return timeSeries.getValue(iRightBound);
			}
			int iLeftBoundTimeIndex = timeSeries.indexOfTime(time2);
			return getMeanValueWithPartialEnd(timeSeries, iRightBound, iLeftBoundTimeIndex, ignoreUnreliable, time1, time2);
		}

		// Don't cut boundaries
		if(iRightBound == -1){// no data yet mean is NaN
			return Float.NaN;
		}
		int iOldLeftBound = timeSeries.lastIndexBeforeTime(time2);
		if( iOldLeftBound == -1 && iLeftBound == iRightBound) {// only iRightBound has a value
			return timeSeries.getValue(iLeftBound);
		}
		if(iRightBound == iOldLeftBound){// No data between RightBound and OldLeftBound
			return timeSeries.getValue(iRightBound);
		}
		if(iOldLeftBound == -1){
			iOldLeftBound=0;
		}

		// iOldLeftBound is the last sample strictly before time2, clamped to 0 above so that index
		// + 1 is valid in the helper.
		return getMeanValueWithPartialBeginAndEnd(timeSeries, iRightBound, iOldLeftBound, ignoreUnreliable, time1, time2);
	}

	/**
	 * Time-weighted mean over (time2, time1], where time2 is the raw sample iLeftBound and time1
	 * falls after sample iRightBound. The next sample's value is weighted by time1 minus the time
	 * of iRightBound. For example, with times 0, 10, 20, values a, b, c and interval (0, 15], the
	 * result is (10b + 5c)/15.
	 */
	private static float getMeanValueWithPartialEnd(TimeSeriesArray timeSeries, int iRightBound, int iLeftBound, boolean ignoreUnreliable, long time1, long time2){
		long start = timeSeries.getTime(iRightBound);
		long end = time1 - start;
		float partialMean = 0f;
		long missingTime = 0L;
		int ts_len = timeSeries.size();
		if(iRightBound+1 > ts_len){
			return Float.NaN;
		}
		float next = getNextValue(timeSeries, iRightBound, ts_len);
		boolean nextIsNaN = Float.isNaN(next);
		if(nextIsNaN && !ignoreUnreliable){// NaN if unreliable
			return Float.NaN;
		}
		// An unusable next sample, either absent or unreliable, has its clipped span counted as
		// missing time, so that span is left out of the divisor instead of diluting the mean.
		missingTime = nextIsNaN ? end : missingTime;
		boolean isEmpty = nextIsNaN;
		partialMean = nextIsNaN ? partialMean : end * next;
		for (int i = iLeftBound; i < iRightBound && i < ts_len; ++i) {
			if (timeSeries.isValueUnreliable(i+1)) {
				if (ignoreUnreliable) {
					missingTime += timeSeries.getTime(i+1) - timeSeries.getTime(i);
				} else {
					return Float.NaN;
				}
			} else {
				isEmpty = false;
				partialMean += (timeSeries.getTime(i + 1) - timeSeries.getTime(i)) * timeSeries.getValue(i+1);
			}
		}
		if(isEmpty){
			return Float.NaN;
		}
		return partialMean/(time1-time2 - missingTime);
	}

	/**
	 * Value of the sample just after rightBound, or NaN when rightBound is the last index or that
	 * sample is unreliable.
	 */
	private static float getNextValue(TimeSeriesArray timeSeries, int rightBound, int len) {
		if(rightBound+1 == len){
			return Float.NaN;
		}
		if(timeSeries.isValueUnreliable(rightBound+1)){// NaN if unreliable
			return Float.NaN;
		}
		return timeSeries.getValue(rightBound+1);
	}

	/**
	 * Time-weighted mean where time1 is the raw sample iRightBound and time2 falls before sample
	 * iLeftBound. That first sample is weighted only by its part after time2. For example, with
	 * samples at 10 and 20, values 4 and 8 and interval (5, 20], the result is (5*4 + 10*8)/15,
	 * about 6.67.
	 */
	private static float getMeanValueWithPartialBegin(TimeSeriesArray timeSeries, int iRightBound, int iLeftBound, boolean ignoreUnreliable, long time1, long time2){
		long leftTime = timeSeries.getTime(iLeftBound);
		long end = leftTime - time2;
		float previous = timeSeries.getValue(iLeftBound);
		boolean prevIsNaN = timeSeries.isValueUnreliable(iLeftBound);
		if(prevIsNaN && !ignoreUnreliable){// NaN if unreliable
			return Float.NaN;
		}
		long missingTime = prevIsNaN ? end : 0;
		float partialMean = prevIsNaN ? 0f : end * previous;
		boolean isEmpty = prevIsNaN;
		for(int i = iLeftBound+1 ; i <= iRightBound; ++i){
			if(timeSeries.isValueUnreliable(i)){
				if(ignoreUnreliable){
					missingTime += timeSeries.getTime(i) - timeSeries.getTime(i-1);
				}else {
					return Float.NaN;
				}
			}else{
				isEmpty = false;
				partialMean += (timeSeries.getTime(i) - timeSeries.getTime(i-1)) * timeSeries.getValue(i);
			}
		}
		if(isEmpty){
			return  Float.NaN;
		}
		return partialMean / (time1-time2 - missingTime);
	}

	/**
	 * Time-weighted mean where neither edge is a raw time. The first sample after leftTime is
	 * weighted by its part after leftTime, and the first sample after rightTime by its part before
	 * rightTime. For example, with times 0, 10, 20, 30, values a, b, c, d and interval (5, 25],
	 * the result is (5b + 10c + 5d)/20.
	 */
	private static float getMeanValueWithPartialBeginAndEnd(TimeSeriesArray timeSeries, int rightBound, int leftBound, boolean ignoreUnreliable, long rightTime, long leftTime){
		long begin = timeSeries.getTime(leftBound + 1) - leftTime;
		float partialLeftBound = timeSeries.getValue(leftBound + 1);
		boolean leftPartialIsNaN = timeSeries.isValueUnreliable(leftBound+1);
		if(leftPartialIsNaN && !ignoreUnreliable){// NaN if unreliable
			return Float.NaN;
		}
		long missingTime = leftPartialIsNaN ? begin : 0;
		float partialMean = leftPartialIsNaN ? 0f : begin * partialLeftBound;
		boolean isEmpty = leftPartialIsNaN;

		long end = rightTime - timeSeries.getTime(rightBound);
		int len = timeSeries.size();
		float partialRightBound = getNextValue(timeSeries, rightBound, len);
		boolean rightPartialIsNaN = Float.isNaN(partialRightBound);
		if(rightPartialIsNaN && !ignoreUnreliable){
			return Float.NaN;
		}
		missingTime = rightPartialIsNaN ? missingTime + end : missingTime;
		isEmpty |= rightPartialIsNaN;
		partialRightBound = rightPartialIsNaN ? 0f : end * partialRightBound;
		partialMean +=  partialRightBound;

		// Inner samples leftBound+2 to rightBound carry full span weights. partialRightBound is
		// reused here only as a scratch variable for each value.
		for(int i = leftBound + 1; i < rightBound && i < len; ++i){
			partialRightBound = timeSeries.getValue(i+1);
			if(timeSeries.isValueUnreliable(i+1)){
				if(ignoreUnreliable){
					missingTime += timeSeries.getTime(i+1)-timeSeries.getTime(i);
				}else{
					return Float.NaN;
				}
			}else{
				isEmpty = false;
				partialMean += (timeSeries.getTime(i+1)-timeSeries.getTime(i)) * partialRightBound;
			}
		}
		if(isEmpty){
			return Float.NaN;
		}
		return partialMean/(rightTime-leftTime - missingTime);
	}

	/**
	 * Unweighted mean of the samples in (time2, time1] for irregular series. The prevailing value
	 * is returned when no sample follows time2.
	 */
	private static float getResampledNonEquidistantMeanValue(TimeSeriesArray timeSeries,
															 boolean ignoreUnreliable,
															 long time1,
															 long time2,
															 boolean includeStartTime,
															 boolean includeEndTime,
															 TimeStep duration,
															 int numberOfSources){

		int time1Index = timeSeries.lastIndexBeforeOrAtTime(time1);
		int time2Index = timeSeries.firstIndexAfterTime(time2);
		if(time2Index == -1){
			return timeSeries.getValue(time1Index);
		}
		return TimeSeriesAggregationUtils.getMeanFloatValue(timeSeries, time2Index, (time1Index-time2Index)+1, ignoreUnreliable);
	}

	/**
	 * Time-weighted mean for irregular series, delegated to TimeSeriesAggregationUtils with the
	 * interval times. A zero count means no sample lies in (time2, time1]. For example, with
	 * samples at 0 and 100 and interval (10, 20], the value at time 0 is returned.
	 */
	private static float getResampledNonEquidistantMeanValueOverTime(TimeSeriesArray timeSeries,
															 boolean ignoreUnreliable,
															 long time1,
															 long time2,
															 boolean includeStartTime,
															 boolean includeEndTime,
															 TimeStep duration,
															 int numberOfSources) {
		// Get time index for  (time2 time1]
		int eNonEquidistantL = timeSeries.lastIndexBeforeOrAtTime(time1);
		int sNonEquidistantL = timeSeries.firstIndexAfterTime(time2);// non-inclusive
		int numberOfObservations = eNonEquidistantL - sNonEquidistantL + 1;
		if ((sNonEquidistantL == -1) || (numberOfObservations == 0)) {
			return timeSeries.getValue(eNonEquidistantL);// take the last value at or before time1
		} else if (sNonEquidistantL == 0) {
			// When the window begins at the series' first sample, that sample is left out and the
			// count drops by one before delegating.
			sNonEquidistantL++;// skip the first sample
			numberOfObservations--;
		}
		return TimeSeriesAggregationUtils.getMeanFloatValueOverTime(timeSeries, sNonEquidistantL, numberOfObservations, time1, time2, ignoreUnreliable);
	}

	/**
	 * Prevailing value at time1, used by both dispatch paths because it reads neither the previous
	 * time nor the flags. When unreliable values are ignored, the index moves back to an earlier
	 * sample through lastIndexOfNonMissing, and a result of -1 gives NaN.
	 */
	private static float getResampledLastValue(TimeSeriesArray timeSeries,
									  boolean ignoreUnreliable,
									  long time1,
									  long time2,
									  boolean includeStartTime,
									  boolean includeEndTime,
									  TimeStep duration,
									  int numberOfSources){
		int dataIndex = timeSeries.lastIndexBeforeOrAtTime(time1);

		if(dataIndex == -1){// no data in time series
			return Float.NaN;
		}

		// use the last non-missing value instead
		if(ignoreUnreliable){
				dataIndex = timeSeries.lastIndexOfNonMissing(timeSeries.lastIndexBeforeOrAtTime(time1));
		}

		// return prevailing
		return dataIndex == -1 ? Float.NaN : timeSeries.getValue(dataIndex);
	}
}
