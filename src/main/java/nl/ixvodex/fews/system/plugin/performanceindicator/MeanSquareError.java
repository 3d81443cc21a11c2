/*
 * Implements mean square error as an IndicatorFunction: each calculated and reference pair
 * contributes its squared difference, and the final value is the sum divided by the count.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MeanSquareError extends IndicatorFunction {

    public static final String NOTIMPLEMENTED = " functionality is not implemented for Mean Square Error ";

    /**
     * refValue is a local copy, so reusing it for the difference leaves the caller's value
     * unchanged; for example, calculated 3 and reference 5 give a difference of 2 and a result of
     * 4, and additionalValue is ignored.
     */
    @Override
    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue) {
        refValue -= calValue;
        return refValue * refValue;
    }

    @Override
    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue, Object additionalObject) {
        refValue -= calValue;
        return refValue * refValue;
    }

    @Override
    public float getIntermediateIndicatorValue(float[] calValue, float refValue, float additionalValue, Object additionalObject) {

        return 0.0f;
    }

    /**
     * For example, squared errors of 4 and 0 sum to 4, and a totalCount of 2 gives 2; a count of 0
     * gives Infinity, or NaN when the sum is also 0.
     */
    @Override
    public float getFinalIndicatorValue(float intermediateValue, int totalCount) {

        return intermediateValue / totalCount;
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
    public Map evaluateThresholdTimingFunction(
            TimeSeriesArrays calculatedArrays,
            TimeSeriesArrays observedArrays,
            ArrayList thresholdIds,
            long additionalValue) {

        throw new UnsupportedOperationException("Threshold Timing Accuracy  functionality is not implemented for Mean Square Error ");
    }
}
