/*
 * Computes mean square error as an indicator function: each matched pair of values contributes its
 * squared difference, and the final value divides the accumulated sum by the number of valid
 * pairs. The array form of the final value instead takes a mean over the whole array that skips
 * NaN entries. The long-based and slope-based hooks return 0, and threshold timing throws
 * UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MeanSquareError extends IndicatorFunction {

	public static final String NOTIMPLEMENTED = " functionality is not implemented for Mean Square Error ";

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.performanceindicator.IndicatorFunction#getIntermediateIndicatorValue(float, float, float)
	 */
	@Override
	public float getIntermediateIndicatorValue(float value1, float value2,
			float threshold) {
		// The threshold is ignored; for example 3 and 1.5 give a delta of 1.5, squared to 2.25.
		float tmpDelta = value1 - value2;
		return tmpDelta * tmpDelta;
	}
	
	@Override
	public float getIntermediateIndicatorValue(float value1, float value2,
			float threshold, Object Conditions) {
		float tmpDelta = value1 - value2;
		return tmpDelta * tmpDelta;
	}

	@Override
	public float getIntermediateIndicatorValue(float[] outputValues,
			float threshold, float tmpSlope, Object Conditions) {
		
		return 0;
	}
	
	@Override
	public float getFinalIndicatorValue(float indicatorValue, int validCount) {
		// With a validCount of zero the float division yields NaN for a zero sum and infinity
		// otherwise.
		return indicatorValue / (float) validCount; 
	}
	
	@Override
	public float getFinalIndicatorValue(float[] outputValues) {
		
		// The single segment spans index 0 up to the array length, so every element takes part in
		// the NaN-skipping mean.
		return (float) StatisticFunctions.get("meanSkipNaN").calc(outputValues, ArraySegmentIteratorUtils.createSingleSegmentIterator(0,outputValues.length));
	}

	@Override
	public long getIntermediateIndicatorValue(long value1, long value2){
		
		return 0;
	}

	@Override
	public long getFinalIndicatorValue(long indicatorValue, long validCount){
		
		return 0;
	}


	@Override
	public Map evaluateThresholdTimingFunction(TimeSeriesArrays calculatedTimeSeries,
			TimeSeriesArrays observedTimeSeries, ArrayList forecastLeadTimes, long timeWindowInSeconds) {
		throw new UnsupportedOperationException("Threshold Timing Accuracy " + NOTIMPLEMENTED);
	}

}
