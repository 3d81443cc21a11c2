/*
 * Measures root mean square error: each pair contributes its squared difference, and the final
 * value is the mean of those squares. The evaluateFunction overrides take the square root of the
 * superclass result. The lead time, peak accuracy and precipitation evaluations pass the
 * superclass's per-time series through assessPerformance, which takes the square root of each
 * reliable value. Threshold timing throws UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * This class is for Root mean Square value
 * 
 */
public class RootMeanSquareError extends IndicatorFunction {
    
	public static final String NOTIMPLEMENTED =  " functionality is not implemented for Root Mean Square Error ";

	// ------------------------------------------------------------------------
	/**
	* This function calculates the squared difference
	*/
    @Override
    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue) {
        // Example: forecast 5 and reference 2 give 9.
        float difference = calValue - refValue;
        return difference * difference;
    }

    @Override
    public float getIntermediateIndicatorValue(float calValue,
            float refValue, float additionalValue, Object additionalObject) {
        // Same squared difference; the extra value and object do not affect it.
        float difference = calValue - refValue;
        return difference * difference;
    }
    
    @Override
    public float getIntermediateIndicatorValue(float[] calValue,
            float refValue, float additionalValue, Object additionalObject) {
        // The ensemble-array form is not used for this error and returns 0.
        return 0f;
    }
    
    @Override
    public float getFinalIndicatorValue(float intermediateValue, int totalCount) {
        // Gives the mean squared error; the root is taken afterwards in evaluateFunction, not
        // here.
        return intermediateValue/totalCount;
    }
    
    @Override
    public long getIntermediateIndicatorValue(long calValue, long refValue) {
		return 0;
    }

    @Override
    public long getFinalIndicatorValue(long intermediateValue, long divider) {
		return 0;
    }

    @Override
    public float evaluateFunction(TimeSeriesArray calculatedArray, TimeSeriesArray observedArray) {
        // Zero and negative results are returned unchanged, so Math.sqrt never sees a negative
        // value here; example: a mean square of 9 becomes 3.
        float value = super.evaluateFunction(calculatedArray, observedArray);
        if(value <= 0) {
            return value;
        }
        return (float)Math.sqrt(value);
    }
    
    @Override
    public float evaluateFunction(TimeSeriesArray calculatedArray, TimeSeriesArray observedArray, float additionalCriteria) {
        // Same root step for the overload that takes an extra criterion.
        float value = super.evaluateFunction(calculatedArray, observedArray, additionalCriteria);
        if(value <= 0) {
            return value;
        }
        return (float)Math.sqrt(value);
    }
    
    @Override
    public Map evaluateThresholdTimingFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArrays observedArrays,
            ArrayList thresholdIds, long additionalValue) {
        throw new UnsupportedOperationException("Threshold Timing Accuracy " + NOTIMPLEMENTED);
    }

    /**
     * This method calculates the lead time accuracy.
     * The observed Array is compared against multiple calculated arrays
     * @param calculatedArrays 
     * @param observedArray 
     * @param timeStep 
     * @param times 
     * @param additionalCriteria 
     * @param classBreaks 
     * @param isEnsemble 
     * @return TimeSeriesArray with the root mean square error per time, or null
     */
    @Override
    public TimeSeriesArray evaluateLeadTimeAccuracyFunction(TimeSeriesArrays calculatedArrays,
            TimeSeriesArray observedArray, 
            TimeStep timeStep, 
            ArrayList times,
            float additionalCriteria,
            Object classBreaks, boolean isEnsemble) {
        // calculate SquareValue..
        TimeSeriesArray timeSeriesFloatArray = super.evaluateLeadTimeAccuracyFunction(calculatedArrays, 
                observedArray, 
                timeStep, 
                times,
                additionalCriteria, classBreaks, isEnsemble);
        // get Square root of the value
        return assessPerformance(timeSeriesFloatArray);
    }

    /**
     * This method calculates the peak accuracy and value..
     * @param calculatedArrays 
     * @param observedArray 
     * @param referenceArray 
     * @param intIds 
     * @param additionalCriteria 
     */
    @Override
    public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays calculatedArrays, 
            TimeSeriesArray observedArray, 
            TimeSeriesArray referenceArray, 
            ArrayList intIds, float additionalCriteria) {
        //calculate Square value...
        TimeSeriesArray timeSeriesFloatArray = super.evaluatePeakAccuracyFunction(calculatedArrays,
                observedArray, referenceArray, intIds, additionalCriteria);
        //get Square root of the value
        return assessPerformance(timeSeriesFloatArray);
    }
        
    /**
     * Passes null straight through; otherwise builds a new series with the same time step and
     * roots each reliable value, so 16 becomes 4. Unreliable times are never put into the result,
     * and a negative reliable value would become NaN.
     */
    private TimeSeriesArray assessPerformance(TimeSeriesArray timeSeriesFloatArray) {
        if(timeSeriesFloatArray == null) {
            return null;
        }
        
        float value;
        
        int iTimes;
        int length = timeSeriesFloatArray.size();

        // The length is only the initial size; the array holds just the times actually put below.
        TimeSeriesArray outputArray = new TimeSeriesArray(new TextHeader("output"),timeSeriesFloatArray.getTimeStep(),length);
        
        for(iTimes=0; iTimes < length; iTimes++) {
            // Skipping unreliable entries leaves those times out of the output instead of carrying
            // a value forward.
            if(timeSeriesFloatArray.isValueReliable(iTimes)) {
                value = timeSeriesFloatArray.getValue(iTimes);
                value = (float)Math.sqrt(value);
                outputArray.putValue(timeSeriesFloatArray.getTime(iTimes), value);
            }
        }
        return outputArray;
    }
    
    /**
     * Matches the Period-based signature the precipitation indicator calls, so for this indicator
     * type it is the method that runs.
     */
    @Override
    public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays forecastArrays, 
                TimeSeriesArray observedArray,
                RelativePeriod accumulationRelPeriod,
                long assessmentInterval, 
                Period forecastPeriod, float additionalValue) {
        // The superclass result holds the mean squared error per assessment time, or null, which
        // assessPerformance passes through.
        TimeSeriesArray timeSeriesFloatArray = super.evaluatePrecipitationPerformanceFunction(forecastArrays, 
                                        observedArray, accumulationRelPeriod, 
                                        assessmentInterval, forecastPeriod, additionalValue);
        return assessPerformance(timeSeriesFloatArray);
        
    }
}
