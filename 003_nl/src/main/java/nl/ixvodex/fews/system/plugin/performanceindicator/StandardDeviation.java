package nl.ixvodex.fews.system.plugin.performanceindicator;

import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.StatisticFunctions;

/**
 * In statistics, the standard deviation (represented by the Greek letter sigma, s) measures
 * the amount of variation or dispersion from the average.
 * " The various calculations and their purpose deviates. This one is backward compatible"
 *
 */
public class StandardDeviation extends IndicatorFunction {

    public static final String NOTIMPLEMENTED = " functionality is not implemented for Standard Deviation ";

    /**
     * The intermediate value is the signed error, not its square, so the final step measures the
     * spread of the errors.
     */
    @Override
    public float getIntermediateIndicatorValue(final float forecastValue, final float observedValue,
                                               final float undefined) {
        return forecastValue - observedValue;
    }


    /**
     * This functionality is not implemented for this Indicator Function
     *
     * @param forecastValue
     * @param observedValue
     * @param undefined
     * @param param2
     */
    @Override
    public float getIntermediateIndicatorValue(final float forecastValue, final float observedValue,
                                               final float undefined, final Object param2) {
        // Only the three-argument intermediate form and the array final form are supported. Every
        // other form throws.
        throw new UnsupportedOperationException(NOTIMPLEMENTED);
    }


    /**
     * This functionality is not implemented for this Indicator Function
     *
     * @param values
     * @param undefined
     * @param param2
     */
    @Override
    public float getIntermediateIndicatorValue(final float[] values, final float observationValue, final float undefined,
                                               final Object param2) {
        throw new UnsupportedOperationException(NOTIMPLEMENTED);
    }


    /**
     * This functionality is not implemented for this Indicator Function
     *
     * @param indicatorValue
     * @param count
     */
    @Override
    public float getFinalIndicatorValue(final float indicatorValue, final int count) {
        throw new UnsupportedOperationException(NOTIMPLEMENTED);
    }

    @Override
    public float getFinalIndicatorValue(final float[] indicatorValues)  {
        // This is the standard deviation of the collected errors, skipping NaN.
        return StatisticFunctions.get("standardDeviationSkipNaN").calc(indicatorValues, ArraySegmentIteratorUtils.createSingleSegmentIterator(0,indicatorValues.length));
    }


    /**
     * This functionality is not implemented for this Indicator Function
     */
    @Override
    public long getIntermediateIndicatorValue(final long value1, final long value2) {
        throw new UnsupportedOperationException(NOTIMPLEMENTED);
    }


    /**
     * This functionality is not implemented for this Indicator Function
     */
    @Override
    public long getFinalIndicatorValue(final long indicatorValue, final long count) {
        throw new UnsupportedOperationException(NOTIMPLEMENTED);
    }
}
