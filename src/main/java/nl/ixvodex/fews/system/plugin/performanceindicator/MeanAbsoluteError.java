/*
 * Implements mean absolute error as an IndicatorFunction: each pair contributes the absolute
 * difference between its calculated and reference values, and the final value divides the
 * accumulated sum by the count.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MeanAbsoluteError extends IndicatorFunction {

    public static final String NOTIMPLEMENTED = " functionality is not implemented for Mean Absolute Error ";

    @Override
    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue) {

        return Math.abs(calValue - refValue);
    }

    /**
     * additionalValue and additionalObject do not affect the result.
     */
    @Override
    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue, Object additionalObject) {

        return Math.abs(calValue - refValue);
    }

    @Override
    public float getIntermediateIndicatorValue(float[] calValue, float refValue, float additionalValue, Object additionalObject) {

        return 0.0f;
    }


    /**
     * For example, differences of 1, 2 and 3 sum to 6, and a totalCount of 3 gives 2; a totalCount
     * of 0 gives Infinity, or NaN when the sum is also 0.
     */
    @Override
    public float getFinalIndicatorValue(float intermediateValue, int totalCount) {

        return intermediateValue / totalCount;
    }

    @Override
    public long getIntermediateIndicatorValue(long calValue, long refValue) {

        return Math.abs(calValue - refValue);
    }

    /**
     * Integer division truncates, so 7 over 2 gives 3; a divider of 0 throws ArithmeticException.
     */
    @Override
    public long getFinalIndicatorValue(long intermediateValue, long divider) {

        return intermediateValue / divider;
    }

    public TimeSeriesArray evaluatePrecipitationPerformanceFunction(
            TimeSeriesArrays forecastArrays,
            TimeSeriesArray observedArray,
            RelativePeriod accumulationRelPeriod,
            long assessmentInterval,
            long startTime,
            float additionalValue) {

        throw new UnsupportedOperationException("Precipitation Performance  functionality is not implemented for Mean Absolute Error ");
    }
}
