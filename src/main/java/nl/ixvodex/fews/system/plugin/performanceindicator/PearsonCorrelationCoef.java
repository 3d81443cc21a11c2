/*
 * Produces squared correlation values by delegating to a CorrelationCoef instance and squaring
 * what it returns. The scalar evaluateFunction overloads square the single value. The lead time
 * and peak methods copy each reliable value of the delegate's series into a new series, squared,
 * skip unreliable ones, and return null when the delegate does. Intermediate and final methods
 * return zero, and threshold timing and precipitation evaluation throw
 * UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PearsonCorrelationCoef extends IndicatorFunction
{

    public static final String NOTIMPLEMENTED = " functionality is not implemented for Pearson Correlation Coefficient ";

    /**
     * Holds the delegate that supplies the unsquared values; each instance of this class creates
     * its own.
     */
    CorrelationCoef correlationCoef = new CorrelationCoef();


	public float getIntermediateIndicatorValue(float calValue, float refValue,float additionalValue) {
		return 0.0f;
	}

	public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue, Object additionalObject) {
		return 0.0f;
	}

	public float getIntermediateIndicatorValue(float[] calValue, float refValue,float additionalValue, Object additionalObject) {
		return 0.0f;
	}

	public float getFinalIndicatorValue(float intermediateValue, int totalCount) {
		return 0.0f;
	}

	public long getIntermediateIndicatorValue(long calValue, long refValue) {
		return 0L;
	}

	public long getFinalIndicatorValue(long intermediateValue, long divider) {
		return 0L;
	}


	public float evaluateFunction(TimeSeriesArray calculatedArray, TimeSeriesArray observedArray,float additionalCriteria) {
		float value = correlationCoef.evaluateFunction(calculatedArray,observedArray,additionalCriteria);
		// Squaring drops the sign: -0.8 and 0.8 both give 0.64, and a NaN from the delegate stays
		// NaN.
		return value*value;
	}

	public float evaluateFunction(TimeSeriesArray calculatedArray, TimeSeriesArray observedArray) {
		float value = correlationCoef.evaluateFunction(calculatedArray,observedArray);
		return value*value;
	}

	@Override
	public Map evaluateThresholdTimingFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArrays observedArrays, ArrayList thresholdIds, long additionalValue)
    {
        throw new UnsupportedOperationException("Threshold Timing Accuracy " + NOTIMPLEMENTED);
	}

	@Override
	public TimeSeriesArray evaluateLeadTimeAccuracyFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArray observedArray, TimeStep timeStep, ArrayList times,
			float additionalCriteria, Object classBreaks, boolean isEnsemble) {
		// Every argument is passed through unchanged, so the delegate alone decides which times
		// are evaluated.
		TimeSeriesArray timeSeriesFloatArray = correlationCoef.evaluateLeadTimeAccuracyFunction(calculatedArrays, observedArray, timeStep,times,additionalCriteria,classBreaks,isEnsemble);
		if (timeSeriesFloatArray == null)
		{
			return null; //can happen if not valid
		}
		int length = timeSeriesFloatArray.size();
		// The copy uses the timeStep argument and a header named "output", sized to the delegate's
		// result. Values that are not reliable are not copied.
		TimeSeriesArray outputArray = new TimeSeriesArray(new TextHeader("output"), timeStep, length);
		for (int iTimes = 0; iTimes < length; iTimes++) { 
			if (timeSeriesFloatArray.isValueReliable(iTimes))
			{
				float value = timeSeriesFloatArray.getValue(iTimes);
				value *= value;
				outputArray.putValue(timeSeriesFloatArray.getTime(iTimes), value);
			}
		}
		return outputArray;
	}
	
	public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArray observedArray, TimeSeriesArray referenceArray,ArrayList intIds, float additionalValue) {
		TimeSeriesArray timeSeriesFloatArray = correlationCoef.evaluatePeakAccuracyFunction(calculatedArrays,observedArray,referenceArray,intIds,additionalValue);
		if (timeSeriesFloatArray == null)
		{
			return null; //can happen if not valid
		}
		int length = timeSeriesFloatArray.size();
		// Unlike the lead time method, the time step is taken from the delegate's result, since no
		// time step is passed in.
		TimeSeriesArray outputArray = new TimeSeriesArray(new TextHeader("output"), timeSeriesFloatArray.getTimeStep(), length);
		for (int iTimes = 0; iTimes < length; iTimes++) { 
			if (timeSeriesFloatArray.isValueReliable(iTimes))
			{
				float value = timeSeriesFloatArray.getValue(iTimes);
				value *= value;
				outputArray.putValue(timeSeriesFloatArray.getTime(iTimes), value);
			}
		}
		return outputArray;	}

	public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays forecastArrays, TimeSeriesArray observedArray, RelativePeriod accumulationRelPeriod,
																	long assessmentInterval, long startTime, float additionalValue)
    {
        throw new UnsupportedOperationException("Precipitation Performance " + NOTIMPLEMENTED);
    }

}
