/*
 * Computes the Nash–Sutcliffe efficiency between two series matched by timestamp. findMean first
 * averages the second series over the pairs where both values are present and reliable.
 * evaluateFunction then sums, over the same pairs, the squared errors and the squared deviations
 * of the second series from that mean, and returns 1 minus their ratio. The threshold overload
 * ignores the threshold and delegates. The intermediate and final hooks return 0, and the other
 * evaluation kinds throw UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class NashSutcliffeEfficiency extends IndicatorFunction {

	public static final String NOTIMPLEMENTED = " functionality is not implemented for Nash Sutcliff Efficiency";

	@Override
	public float getIntermediateIndicatorValue(float value1, float value2,
			float threshold) {
		
		return 0;
	}
	@Override
	public float getIntermediateIndicatorValue(float value1, float value2,
			float threshold, Object conditions) {
		
		return 0;
	}
	@Override
	public float getIntermediateIndicatorValue(float[] outputValues,
			float threshold, float tmpSlope, Object conditions) {
		
		return 0;
	}
	@Override
	public float getFinalIndicatorValue(float tmpSum, int validCount) {
		
		return 0;
	}

	@Override
	public float getFinalIndicatorValue(float[] outputValues) {
		throw new UnsupportedOperationException(NOTIMPLEMENTED);
	}

	@Override
	public long getIntermediateIndicatorValue(long value1, long value2) {
		
		return 0;
	}
	@Override
	public long getFinalIndicatorValue(long tmpSum, long validCount) {
		
		return 0;
	}


	/**
	 * A null series on either side gives NaN before any pairing is attempted.
	 */
	public float evaluateFunction(TimeSeriesArray timeSeries1, TimeSeriesArray timeSeries2) {
		float nsMean;
		if (timeSeries2 == null || timeSeries1 == null) return Float.NaN;
		float error = 0;
		float deviation = 0;
		float errorSum = 0;
		float deviationSum = 0;
		int validCount = 0;
		nsMean = findMean(timeSeries1, timeSeries2);
		
		// findMean returns NaN only when no valid pair exists, so this also covers series with no
		// overlapping reliable values.
		if (Float.isNaN(nsMean)) return Float.NaN;

		for (int i = 0, size = timeSeries1.size(); i < size; i++) {
			if (!timeSeries1.isValueUnreliable(i) && !timeSeries1.isMissingValue(i)) {
				// Pairing relies on an exact time lookup; a negative index means series2 has no
				// value at that time and the pair is skipped.
				int timeIndex2 = timeSeries2.indexOfTime(timeSeries1.getTime(i));
				if (timeIndex2 >= 0 && !timeSeries2.isValueUnreliable(timeIndex2) && !timeSeries2.isMissingValue(timeIndex2)) {
					validCount++;
					error = timeSeries1.getValue(i) - timeSeries2.getValue(timeIndex2);
					deviation = timeSeries2.getValue(timeIndex2) - nsMean;
					errorSum += error * error;
					// A pair whose reference value equals the mean exactly adds nothing to deviationSum.
					if (deviation != 0) {
						deviationSum += deviation * deviation;
					}
				}
			}
		}
		// Example: series1 {2,4} against series2 {1,3} gives mean 2, errorSum 1+1=2 and
		// deviationSum 1+1=2, so the result is 0. If every reference value equals the mean,
		// deviationSum stays 0 and the float division yields -Infinity, or NaN when errorSum is
		// also 0.
		if (validCount > 0)
			return 1 - (errorSum / deviationSum);
		else 
			return Float.NaN;
	}
	
	
	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.performanceindicator.IndicatorFunction#evaluateFunction(nl.ixvodex.util.timeseries.TimeSeriesArray, nl.ixvodex.util.timeseries.TimeSeriesArray, float)
	 */
	public float evaluateFunction(TimeSeriesArray series1,TimeSeriesArray series2, float threshold) {
	
		// The threshold plays no part in the efficiency.
		return evaluateFunction(series1,series2);
	}

	@Override
	public Map evaluateThresholdTimingFunction(TimeSeriesArrays calculatedTimeSeries,
			TimeSeriesArrays observedTimeSeries, ArrayList forecastLeadTimes, long timeWindowInSeconds){
		throw new UnsupportedOperationException("Threshold Timing Accuracy " + NOTIMPLEMENTED);
	}

	@Override
	public TimeSeriesArrays evaluateLeadTimeAccuracyFunction(TimeSeriesArrays calculatedTimeSeries,
			TimeSeriesArray observedTimeSeries, TimeStep outputTimeStep, ArrayList thresholdValues,float timeInterval, 
			Object operatorType, boolean decreasingFlag){
		throw new UnsupportedOperationException("Lead Time Accuracy " + NOTIMPLEMENTED);
	}

	@Override
	public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays forecastLeadTimeSeries, TimeSeriesArray calculatedTimeSeries,
			TimeSeriesArray observedTimeSeries, ArrayList thresholdValues, float timeInterval){
		throw new UnsupportedOperationException("Peak Accuracy " + NOTIMPLEMENTED);
	}


	public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays input, TimeSeriesArray output,
			RelativePeriod relativeTimeShift , long startTime, long endTime, float threshold){
		
		throw new UnsupportedOperationException("Precipitation Performance " + NOTIMPLEMENTED);
	}

	/**
	 * Only series2 values are averaged, but only at times where series1 also has a present,
	 * reliable value, so the mean uses exactly the pairs that evaluateFunction later uses.
	 */
	private float findMean(TimeSeriesArray series1, TimeSeriesArray series2) {
		float meanSum = 0;
		float mean = Float.NaN;
		int validCount = 0;
		for (int i = 0, size = series1.size(); i < size; i++) {
			if (!series1.isValueUnreliable(i) && !series1.isMissingValue(i)) {
				int timeIndex2 = series2.indexOfTime(series1.getTime(i));
				if (timeIndex2 >= 0 && !series2.isValueUnreliable(timeIndex2) && !series2.isMissingValue(timeIndex2)) {
					validCount++;
					meanSum = meanSum + (float) series2.getValue(timeIndex2);
				}
			}
		}
		if (validCount > 0) mean = meanSum / (float) validCount;

		return mean;
	}

}
