package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Implements the prediction rate function, the indicator counting how often the forecast
 * is higher than the reference (overprediction) or lower than the reference (underprediction).
 */

public class PredictionRate extends IndicatorFunction {
    // indication to perform Overprediction or Underprediction
    protected static final int OVERPREDICTION = 0;
    /**
     * These two values select the comparison. Any other predictionType makes every intermediate
     * value 0.
     */
    protected static final int UNDERPREDICTION = 1;

    private int predictionType;
    public static final String NOTIMPLEMENTED = " functionality is not implemented for Prediction Rate. ";

    // ------------------------------------------------------------------------
    // --------------------------- CONSTRUCTOR --------------------------------
    // ------------------------------------------------------------------------

    /**
     * Creates a PredictionRate
     *
     * @param predictionType int
     */
    public PredictionRate(int predictionType) {
        this.predictionType = predictionType;
    }

    // ------------------------------------------------------------------------
    // --------------------------- METHODS ------------------------------------
    // ------------------------------------------------------------------------

    /**
     * Checks for predictionType Overprediction or Underprediction:
     * <p/>
     * State 0 (Overprediction): value higher than reference -> 1
     * State 1 (Underprediction): value lower than reference -> 1
     * <p/>
     * ===================================================================
     *
     * @param value     float
     * @param reference float
     * @param value3    float
     * @return 1 if cases described, else 0
     */
    @Override
    public float getIntermediateIndicatorValue(float value, float reference, float value3) {
        // Equal values give 0, and so does NaN on either side, since comparisons with NaN are
        // false. For value 5 and reference 3, overprediction gives 1 and underprediction gives 0.
        float result = 0.0f;
        if (predictionType == OVERPREDICTION) {
            if (value > reference) {
                result = 1.0f; // counting the Overpredicted hours
            }
        } else if (predictionType == UNDERPREDICTION) {
            if (value < reference) {
                result = 1.0f; // counting the Underpredicted hours
            }
        }

        return result;
    }

    /**
     * Same as the three argument version; value3 and parameter are ignored.
     * <p/>
     * ===================================================================
     *
     * @param value     float
     * @param reference float
     * @param value3    float
     * @param parameter Object
     * @return the Indicator value
     **/
    @Override
    public float getIntermediateIndicatorValue(float value, float reference, float value3, Object parameter) {
        // Passes NaN as value3, which the three-argument version does not read.
        return getIntermediateIndicatorValue(value, reference, Float.NaN);
    }

    /**
     * no arrays needed for this one
     * <p/>
     * ===================================================================
     *
     * @param values    float[]
     * @param objective float
     * @param limit     float
     * @param parameter Object
     * @return 0.0f
     */
    @Override
    public float getIntermediateIndicatorValue(float[] values, float objective, float limit, Object parameter) {
        return 0.0f;
    }


    /**
     * returns the total sum divided by the number of values
     * <p/>
     * ===================================================================
     *
     * @param totalIndicatorValue float
     * @param numberValues        int
     * @return the total Indicator Value
     */
    @Override
    public float getFinalIndicatorValue(float totalIndicatorValue, int numberValues) {
        // With intermediate values of 0 or 1 this is the rate: 6 overpredicted values out of 24
        // give 0.25. A count of 0 gives NaN for a zero total and Infinity for a positive total.
        return totalIndicatorValue / (float) numberValues;
    }

    /**
     * ===================================================================
     *
     * @param values float[]
     * @return the mean of values, skipping NaN
     */
    @Override
    public float getFinalIndicatorValue(float[] values) {
        // Mean over the whole array, with NaN values left out.
        return StatisticFunctions.get("meanSkipNaN")
                .calc(values, ArraySegmentIteratorUtils.createSingleSegmentIterator(0, values.length));
    }

    // ------------------------------------------------------------------------
    // --------------------------- UNSUPPORTED METHODS ------------------------
    // ------------------------------------------------------------------------

    /**
     * This method is not implemented for time series.
     * <p/>
     * ===================================================================
     *
     * @param t1 long
     * @param t2 long
     * @return 0
     */
    @Override
    public long getIntermediateIndicatorValue(long t1, long t2) {
        // Returns 0 rather than throwing, unlike the evaluate methods below.
        return 0;
    }

    /**
     * This method is not implemented for time series.
     * <p/>
     * ===================================================================
     *
     * @param totalIndicatorValue long
     * @param numberValues        long
     * @return 0
     */
    @Override
    public long getFinalIndicatorValue(long totalIndicatorValue, long numberValues) {
        return 0;
    }

    /**
     * This method is not implemented
     *
     * @param timeSeries        TimeSeriesArrays out
     * @param observedTSArrays  TimeSeriesArrays actual
     * @param thresholdValues   ArrayList
     * @param selectionPeriod   long
     * @return never. throws exception instead
     */
    @Override
    public Map evaluateThresholdTimingFunction(TimeSeriesArrays timeSeries,
                                               TimeSeriesArrays observedTSArrays, ArrayList thresholdValues,
                                               long selectionPeriod) {
        throw new UnsupportedOperationException(
                "Threshold Timing Accuracy  functionality is not implemented for Prediction Rate. ");
    }

    /**
     * This method is not implemented
     *
     * @param timeSeriesArrays  TimeSeriesArrays
     * @param oTimeSeriesArray  TimeSeriesArray out
     * @param rTimeSeriesArray  TimeSeriesArray ref
     * @param distanceRangeOnCC ArrayList
     * @param selectionPeriod   float
     * @return never. throws exception instead
     */
    @Override
    public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays timeSeriesArrays,
                                                        TimeSeriesArray oTimeSeriesArray,
                                                        TimeSeriesArray rTimeSeriesArray, ArrayList distanceRangeOnCC, float selectionPeriod) {
        throw new UnsupportedOperationException("Peak Accuracy  functionality is not implemented for Prediction Rate. ");
    }

    /**
     * This method is not implemented.
     *
     * @param calculatedTimeSeries TimeSeriesArrays
     * @param observedTimeSeries   TimeSeriesArray
     * @param accumulationPeriod   RelativePeriod
     * @param progressiveInterval  long
     * @param selectionPeriod      long
     * @param minimumReferenceValue float
     * @return never. throws exception instead
     */
    public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays calculatedTimeSeries,
                                                                    TimeSeriesArray observedTimeSeries,
                                                                    RelativePeriod accumulationPeriod,
                                                                    long progressiveInterval,
                                                                    long selectionPeriod, float minimumReferenceValue) {

        throw new UnsupportedOperationException(
                "Precipitation Performance  functionality is not implemented for Prediction Rate. ");
    }
}
