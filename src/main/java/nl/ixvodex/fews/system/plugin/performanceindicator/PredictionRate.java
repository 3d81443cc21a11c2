/*
 * Scores how often a forecast lies on one side of the reference: each pair gives 1 when the
 * forecast is above the reference (over-prediction) or below it (under-prediction), else 0. The
 * final value divides the summed counts by the number of pairs. The long-based, ensemble-array and
 * threshold-timing hooks return 0, and the peak accuracy and precipitation evaluations throw
 * UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class PredictionRate extends IndicatorFunction {

    /**
     * The two accepted prediction types; any other value makes every intermediate value 0.
     */
    protected static final int OVERPREDICTION = 0;
    protected static final int UNDERPREDICTION = 1;
    private int predictionType;
    public static final String NOTIMPLEMENTED =  " functionality is not implemented for Prediction Rate. ";

    public PredictionRate(int predictionType) {
        this.predictionType = predictionType;
    }

    /**
     * Example: over-prediction with forecast 5 and reference 3 gives 1, with 3 and 3 gives 0; any
     * NaN makes the comparison false and gives 0.
     */
    @Override
    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue) {
        float value = 0;
        if (predictionType == OVERPREDICTION) {
            if (calValue > refValue) {
                value = 1;
            }
        } else if (predictionType == UNDERPREDICTION) {
            if (calValue < refValue) {
                value = 1;
            }
        }
        return value;
    }

    @Override
    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue, Object additionalObject) {
        // The extra value and object are dropped, since the comparison only needs the two values.
        return getIntermediateIndicatorValue(calValue, refValue, Float.NaN);
    }

    @Override
    public float getIntermediateIndicatorValue(float[] calValue, float refValue, float additionalValue, Object additionalObject) {
        return 0f;
    }

    @Override
    public float getFinalIndicatorValue(float intermediateValue, int totalCount) {
        // Example: 3 over-predictions among 4 pairs give 0.75; a totalCount of 0 gives Infinity or
        // NaN by float division.
        return intermediateValue / (float) totalCount;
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
        throw new UnsupportedOperationException("Threshold Timing Accuracy " + NOTIMPLEMENTED);
    }
    
    @Override
    public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArray observedArray, TimeSeriesArray referenceArray, ArrayList intIds, float additionalCriteria) {
        throw new UnsupportedOperationException("Peak Accuracy " + NOTIMPLEMENTED);
    }
    
    /**
     * Takes a long start time, so a call passing a Period, as the precipitation indicator makes,
     * resolves to the inherited Period overload rather than to this method.
     */
    public  TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays forecastArrays, 
                                                                     TimeSeriesArray observedArray,
                                                                     RelativePeriod accumulationRelPeriod,
                                                                     long assessmentInterval, 
                                                                     long startTime, float additionalValue) {
        throw new UnsupportedOperationException("Precipitation Performance " + NOTIMPLEMENTED);
    }
}
