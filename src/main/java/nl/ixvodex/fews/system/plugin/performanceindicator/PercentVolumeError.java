/*
 * Computes a percent volume indicator by summing calculated values and observed values over pairs
 * of consecutive calculated time steps that exist and are usable in both series, and returning the
 * sums' ratio as a percentage. The two-array evaluateFunction holds the calculation, and the
 * overload with an extra criterion hands straight to it. The threshold timing, lead time, peak and
 * precipitation evaluations throw UnsupportedOperationException with messages ending in
 * NOTIMPLEMENTED.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PercentVolumeError extends IndicatorFunction {

    /**
     * Appended to the name of each unsupported evaluation to form the
     * UnsupportedOperationException messages thrown below.
     */
    public static final String NOTIMPLEMENTED = " functionality is not implemented for Percentage Volume Error ";

    @Override
    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue) {
        return 0;
    }

    @Override
    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue, Object additionalObject) {
        return 0;
    }

    @Override
    public float getIntermediateIndicatorValue(float[] calValue, float refValue, float additionalValue, Object additionalObject) {
        return 0;
    }

    @Override
    public float getFinalIndicatorValue(float intermediateValue, int totalCount) {
        return 0;
    }

    @Override
    public long getIntermediateIndicatorValue(long calValue, long refValue) {
        return 0;
    }

    @Override
    public long getFinalIndicatorValue(long intermediateValue, long divider) {
        return 0;
    }


    /**
     * A null array gives 0, but arrays that leave no usable pair give NaN, so the two no-data
     * cases return different results. Each usable step adds the calculated values at i-1 and i to
     * the numerator and the observed values at the same two timestamps to the denominator.
     * Example: calculated 1, 2, 3 and observed 2, 2, 2 at the same times give (1+2)+(2+3) = 8 over
     * (2+2)+(2+2) = 8, so 8/8*100 = 100.
     */
    @Override
    public float evaluateFunction(TimeSeriesArray calculatedArray, TimeSeriesArray observedArray) {

        if ((observedArray == null) || (calculatedArray == null)) {
            return 0;
        }

        float numerator = 0.0F;
        float denominator = 0.0F;

        int iLength = calculatedArray.size();
        // Starts at 1 because each step uses the value at iTimeCalc and the one before it; a
        // series with fewer than two values skips the loop, leaving the denominator at 0.
        for (int iTimeCalc = 1; iTimeCalc < iLength; iTimeCalc++) {

            // One unreliable or missing calculated value drops both pairs it belongs to, the one
            // ending at it and the one starting at it.
            if (calculatedArray.isValueUnreliable(iTimeCalc) || calculatedArray.isMissingValue(iTimeCalc)) {
                continue;
            }

            if (calculatedArray.isValueUnreliable(iTimeCalc - 1) || calculatedArray.isMissingValue(iTimeCalc - 1)) {
                continue;
            }

            long previoustime = calculatedArray.getTime(iTimeCalc - 1);
            long currenttime = calculatedArray.getTime(iTimeCalc);

            // Observed values are matched by exact timestamp, not by index, so the two series may
            // differ in length or step; a negative index is treated as not found and the step is
            // skipped.
            int ipreviousTimeObs = observedArray.indexOfTime(previoustime);
            int icurrentTimeObs = observedArray.indexOfTime(currenttime);

            if ((ipreviousTimeObs < 0) || (icurrentTimeObs < 0)) {
                continue;
            }

            // The observed pair passes the same checks as the calculated pair, so numerator and
            // denominator are always built from the same steps.
            if (observedArray.isValueUnreliable(ipreviousTimeObs) || observedArray.isMissingValue(ipreviousTimeObs)) {
                continue;
            }

            if (observedArray.isValueUnreliable(icurrentTimeObs) || observedArray.isMissingValue(icurrentTimeObs)) {
                continue;
            }

            // The halving of a trapezoid would cancel in the ratio, so plain pair sums are used;
            // steps are not weighted by their duration.
            numerator += (calculatedArray.getValue(iTimeCalc) + calculatedArray.getValue(iTimeCalc - 1));
            denominator += (observedArray.getValue(icurrentTimeObs) + observedArray.getValue(ipreviousTimeObs));

        }

        // NaN stays when the observed sum is zero or negative, which also keeps the division from
        // running with a zero denominator.
        float value = Float.NaN;
        if (denominator > 0) {
            value = (numerator / denominator) * 100F;
        }

        return value;
    }

    /**
     * additionalCriteria is ignored; the result is identical to the two-argument form.
     */
    @Override
    public float evaluateFunction(TimeSeriesArray calculatedArray, TimeSeriesArray observedArray, float additionalCriteria) {
        return evaluateFunction(calculatedArray, observedArray);
    }


    @Override
    public Map evaluateThresholdTimingFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArrays observedArrays, ArrayList thresholdIds, long additionalValue) {
        throw new UnsupportedOperationException("Threshold Timing Accuracy " + NOTIMPLEMENTED);
    }

    @Override
    public TimeSeriesArray evaluateLeadTimeAccuracyFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArray observedArray,
                                                            TimeStep timeStep, ArrayList times, float additionalCriteria, Object classBreaks, boolean isEnsemble) {
        throw new UnsupportedOperationException("Lead TIme Accuracy " + NOTIMPLEMENTED);
    }

    @Override
    public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArray observedArray, TimeSeriesArray referenceArray, ArrayList intIds, float additionalCriteria) {
        throw new UnsupportedOperationException("Peak Accuracy " + NOTIMPLEMENTED);
    }

    public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays forecastArrays, TimeSeriesArray observedArray, RelativePeriod accumulationRelPeriod, long assessmentInterval, long startTime, float additionalValue) {
        throw new UnsupportedOperationException("Precipitation Performance " + NOTIMPLEMENTED);
    }
}
