/*
 * Measures forecast error as a ratio: each pair is floored at a minimum value, and its
 * intermediate value is the squared base-10 logarithm of forecast over reference. The final value
 * is ten to the power of the root of the mean of those squares, so perfect forecasts give 1 and
 * larger ratios give larger factors. The precipitation indicator supplies the floor from the
 * MINIMUMVALUE criterion, defaulting to 0.01. The long-based and ensemble-array hooks return 0,
 * and threshold timing throws.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class RootMeanSquareFactor extends IndicatorFunction {
    
	public static final String NOTIMPLEMENTED =  " functionality is not implemented for Root Mean Square Factor";

	// ------------------------------------------------------------------------
	/**
	* This function calculates Root Mean Square Factor
	*/
    @Override
    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue) {
        // Stays NaN when the floored reference is not positive, for example with a floor of 0 and
        // a reference of 0.
        float value = Float.NaN;
        // Example: forecast 0, reference 10 and floor 0.01 give 0.01/10, whose base-10 log is -3
        // and whose square is 9.
        calValue = Math.max(calValue, additionalValue);
        refValue = Math.max(refValue, additionalValue);
        if(refValue > 0) {
            float v = (float)Math.log(calValue/ refValue);
            if(!Float.isNaN(v)) {
                // natural logarithm to base-10 logarithm
                v = (float)(v/2.30258);
                value = v * v;
            }
        }
        return value;
    }

    @Override
    public float getIntermediateIndicatorValue(float calValue,
            float refValue, float additionalValue, Object additionalObject) {
        // A numeric object replaces the float argument as the floor; anything else, including
        // null, throws.
        if(additionalObject instanceof Number) {
            float floatAdditionalValue = ((Number)additionalObject).floatValue();
            return getIntermediateIndicatorValue(calValue, refValue, floatAdditionalValue);
        }
        throw new UnsupportedOperationException("getIntermediateIndicatorValue " + NOTIMPLEMENTED);
    }

    @Override
    public float getIntermediateIndicatorValue(float[] calValue,
            float refValue, float additionalValue, Object additionalObject) {
        // The ensemble-array form returns 0 and plays no part in this factor.
        return 0f;
    }
    
    /**
     * Example: a single pair with intermediate value 9 gives root 3 and a factor of 1000; pairs
     * with equal forecast and reference give 0 and a factor of 1.
     */
    @Override
    public float getFinalIndicatorValue(float intermediateValue, int totalCount) {
        // Takes the mean of the intermediate values, then its root, then ten to that power. A mean
        // of 1 gives 10.
        return (float) Math.pow(10.0, Math.sqrt(intermediateValue/totalCount));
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
    public Map evaluateThresholdTimingFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArrays observedArrays,
            ArrayList thresholdIds, long additionalValue) {
        // Threshold timing is not supported for this factor and always throws.
        throw new UnsupportedOperationException("Threshold Timing Accuracy " + NOTIMPLEMENTED);
    }
}
