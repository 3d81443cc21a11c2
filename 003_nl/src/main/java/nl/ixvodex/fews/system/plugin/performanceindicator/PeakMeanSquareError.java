/*
 * Provides an IndicatorFunction whose working computation is the mean squared error between an
 * observed and a calculated series. Each reliable observation is paired either with the forecast
 * at the same time or with the nearest not-yet-used forecast within a tolerance given in seconds.
 * The two-argument evaluateFunction passes a tolerance of zero, so only forecasts at exactly the
 * observation time count. The scalar aggregation hooks all return 0.
 * getFinalIndicatorValue(float[]) and the threshold, lead-time, peak and precipitation evaluations
 * throw UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PeakMeanSquareError extends IndicatorFunction {
	public static final String NOTIMPLEMENTED = " functionality is not implemented for Peak Mean Square Error  ";

	/**
	 * Returns 0 without using its arguments; evaluateFunction does not call any of these hooks.
	 */
	public float getIntermediateIndicatorValue(float sumWeighedSquaredDifference, float weigthedSquaredDifference, float dataWeigth) {
		return 0;
	}

	public float getIntermediateIndicatorValue(float calculatedValue, float observedValue, float weigthedSquaredDifference, Object unused) {
		return 0;
	}

	public float getIntermediateIndicatorValue(float[] values, float calculatedValue, float observedValue, Object unused) {
		return 0;
	}

	public float getFinalIndicatorValue(float sumSquaredError, int count) {
		return 0;
	}

	public long getIntermediateIndicatorValue(long evaluatedStatisticMillis, long elemValue) {
		return 0;
	}

	public long getFinalIndicatorValue(long evaluatedStatisticMillis,long validTimeSeriesArrays) {
		return 0;
	}
	public float getFinalIndicatorValue(float[] values) {
		throw new UnsupportedOperationException(NOTIMPLEMENTED);
	}

	public float evaluateFunction(TimeSeriesArray calculatedTimeSeriesArray, TimeSeriesArray observedTimeSeries) {
		return evaluateFunction(calculatedTimeSeriesArray, observedTimeSeries, 0);
	}/**
	 * evaluate the mean square error for 2 time series and a maximum allowable time difference in seconds (tolerance)
	 * The alogorithm will search for a corresponding timeseries value which has not already been used. In case of a shift in time between Forecasting and Observations
	 * it will still find all corresponding forecasted values to the observed values as long a the shift is not more then tolerance.
	 * @param observedTimeSeries
	 * @param calculatedTimeSeriesArray
	 * @param tolerance : in seconds
	 * @return
	 */
	public float evaluateFunction(TimeSeriesArray calculatedTimeSeriesArray, TimeSeriesArray observedTimeSeries, float tolerance) {
		// return 0 instead of throwing an exception so it will not stop the calculation
		if ((observedTimeSeries == null) || (calculatedTimeSeriesArray == null)) {
			// Null input gives 0, whereas input with no matched pairs gives NaN at the end.
			return 0f;
		}
		// The tolerance is truncated to whole seconds, clamped at 0, then converted to
		// milliseconds: 90.7 becomes 90 and then 90000.
		long maxTimeDiff = (long) tolerance;
		if (maxTimeDiff < 0) maxTimeDiff = 0;
		maxTimeDiff = maxTimeDiff * 1000;

		float sumSquaredError = 0;
		int count = 0;
		int times = observedTimeSeries.size();
		// Holds the forecast indices already paired. Only the nearest-neighbour search consults
		// it, so there one forecast cannot serve two observations. The exact-time path adds to it
		// but does not check it.
		ArrayList alReadyUsedForecasts = new ArrayList();
		for (int timeIndex=0; timeIndex < times; timeIndex++) {
			// Unreliable or missing observations are skipped entirely and do not add to count.
			if ((!observedTimeSeries.isValueUnreliable(timeIndex))&& (!observedTimeSeries.isMissingValue(timeIndex))) {
				long time = observedTimeSeries.getTime(timeIndex);
				int index = calculatedTimeSeriesArray.indexOfTime(time);

				if ((index >= 0)&& (!calculatedTimeSeriesArray.isValueUnreliable(index)) && (!calculatedTimeSeriesArray.isMissingValue(index))){
					alReadyUsedForecasts.add(new Integer(index));
					count++;
					float averageForecasted = calculatedTimeSeriesArray.getValue(index);
					float diff = averageForecasted - observedTimeSeries.getValue(timeIndex);
					sumSquaredError += (diff*diff);
				} else {
					// the  time or value is unreliable, find an forecasted element close in time

					int bestFindIndex = -1;
					// find first found after or at time
					int firstIndex = calculatedTimeSeriesArray.firstIndexAfterTime(time);
					// check already used
					if (alReadyUsedForecasts.contains(new Integer(firstIndex))) {
						firstIndex = -1;
					}

					if (firstIndex >= 0) {
						long timeDiff = Math.abs(calculatedTimeSeriesArray.getTime(firstIndex) - time );
						if ((timeDiff > maxTimeDiff) || calculatedTimeSeriesArray.isValueUnreliable(firstIndex) || calculatedTimeSeriesArray.isMissingValue(firstIndex)) {
							firstIndex = -1;
						}
					}
					int lastIndex = calculatedTimeSeriesArray.lastIndexBeforeTime(time);
					// check already used
					if (alReadyUsedForecasts.contains(new Integer(lastIndex))) {
						lastIndex = -1;
					}

					if (lastIndex >= 0) {
						long timeDiff = Math.abs(calculatedTimeSeriesArray.getTime(lastIndex) - time );

						if ((timeDiff > maxTimeDiff) || calculatedTimeSeriesArray.isValueUnreliable(lastIndex) || calculatedTimeSeriesArray.isMissingValue(lastIndex)) {
							lastIndex = -1;
						}
					}
					// check reliable and get the best time difference
					if ((firstIndex >= 0) && (lastIndex >= 0))
					{
						// keep the closest time
						long timeDiffFirst =  Math.abs(calculatedTimeSeriesArray.getTime(lastIndex) - time );
						long timeDiffSecond =  Math.abs(calculatedTimeSeriesArray.getTime(firstIndex) - time );
						// On equal distance the later candidate wins: with a 5-minute tolerance
						// and forecasts 2 minutes before and 2 minutes after, the after-time
						// forecast is used.
						if (timeDiffFirst < timeDiffSecond )
							bestFindIndex = lastIndex;
						else
							bestFindIndex = firstIndex;

					} else {
						// When only one candidate survives, it is taken. When neither survives,
						// bestFindIndex stays -1 and the observation is skipped.
						if (firstIndex >= 0)
							bestFindIndex = firstIndex;
						if (lastIndex >= 0)
							bestFindIndex = lastIndex;
					}
					if ((bestFindIndex >= 0)&& (!calculatedTimeSeriesArray.isValueUnreliable(bestFindIndex))&& (!calculatedTimeSeriesArray.isMissingValue(bestFindIndex))) {
						long timeDiff = Math.abs(calculatedTimeSeriesArray.getTime(bestFindIndex) - time );
						if (timeDiff <= maxTimeDiff) {
							count++;
							alReadyUsedForecasts.add(new Integer(bestFindIndex));
							float averageForecasted = calculatedTimeSeriesArray.getValue(bestFindIndex);

							float diff = averageForecasted - observedTimeSeries.getValue(timeIndex);

							sumSquaredError += (diff*diff);
						}
					}
				}
			}
		}
		// The result is the sum of squared differences divided by the number of pairs: errors of 1
		// and 3 give (1+9)/2 = 5. With no pairs the result is NaN.
		float peakMeanSquareError = Float.NaN;
		if (count > 0)
			peakMeanSquareError = sumSquaredError/ count;

		return peakMeanSquareError;

	}
	/**
	 * Threshold timing is not supported by this function.
	 */
	public Map evaluateThresholdTimingFunction(TimeSeriesArrays observedTimeSeriesArrays,
			TimeSeriesArrays forecastedTimeSeriesArrays,
			ArrayList thresholdValues, long issueTime) {

		throw new UnsupportedOperationException("Threshold Timing Accuracy "+NOTIMPLEMENTED);
	}
	/**
	 * Lead-time accuracy is not supported by this function.
	 */
	public TimeSeriesArrays evaluateLeadTimeAccuracyFunction(TimeSeriesArrays calculatedTimeSeriesArray,
			TimeSeriesArray observedTimeSeriesArray, TimeStep leadTimeStep, ArrayList leadTimes, float timeWindow, Object delta, boolean checkDeltaRange) {
		throw new UnsupportedOperationException("Lead TIme Accuracy "+NOTIMPLEMENTED);
	}
	/**
	 * Peak accuracy is not supported by this function.
	 */
	public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays outputCalculatedTimeSeriesArray,TimeSeriesArray calculatedTimeSeries, TimeSeriesArray referenceTimeSeriesArrays, ArrayList thresholds, float timeWindow) {
		throw new UnsupportedOperationException("Peak Accuracy "+NOTIMPLEMENTED);

	}
	public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays outputCalculatedTimeSeriesArray,TimeSeriesArray calculatedTimeSeries, RelativePeriod relativeLength, long startTime, long endTime, float missingValue) {
		throw new UnsupportedOperationException("Precipitation Performance "+NOTIMPLEMENTED);

	}

}
