/*
 * Computes bias as the signed error of calculated against reference values. Each pair contributes
 * calculated minus reference, and the final step divides the summed differences by the count,
 * which gives the mean error.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

public class Bias extends IndicatorFunction {
    public float getIntermediateIndicatorValue(float calValue, float refValue, float doNothingToFloatFilter) {
        return calValue - refValue;
    }

    public float getIntermediateIndicatorValue(float calValue, float refValue, float doNothingToFloatFilter, Object doNothingToObject) {
        return calValue - refValue;
    }

    public float getIntermediateIndicatorValue(float[] calValue, float refValue, float doNothingToFloatFilter, Object thresholdValue) {
        return 0;
    }

    /**
     * Example: differences of 1, 2 and 3 sum to 6, and 6 over a count of 3 gives 2. A count of
     * zero gives infinity or NaN under float division.
     */
    public float getFinalIndicatorValue(float intermediateValue, int totalCount) {
        return (intermediateValue / totalCount);
    }

    public long getIntermediateIndicatorValue(long calValue, long refValue) {
        return calValue - refValue;
    }

    /**
     * Integer division truncates toward zero, so 7 over 2 days gives 3. A divisor of zero throws
     * ArithmeticException.
     */
    public long getFinalIndicatorValue(long intermediateValue, long numDaysInCalStats) {
        return intermediateValue / numDaysInCalStats;
    }
}
