/*
 * Computes a percent-volume score between a forecast series and a reference ("slave") series.
 * `evaluateFunction` walks consecutive forecast points, keeps only pairs whose two timestamps are
 * also present in the reference, and requires all four values to be neither missing nor
 * unreliable. For each kept pair it adds the two endpoint values to a running forecast total and a
 * running reference total. The result is 100 times the forecast total divided by the reference
 * total. The threshold-timing, lead-time, peak and precipitation evaluations all throw
 * `UnsupportedOperationException`.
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
     * Suffix for the exception messages below. It starts with a space so that a prefix such as
     * "Peak Accuracy" joins cleanly.
     */
    public static final String NOTIMPLEMENTED = " functionality is not implemented for Percentage Volume Error ";

    @Override
    public float getIntermediateIndicatorValue(float intermediateValue1, float newValue, float weight) {
        return 0;
    }

    @Override
    public float getIntermediateIndicatorValue(float intermediateValue1, float newValue, float missingValue, Object weight) {
        return 0;
    }

    @Override
    public float getIntermediateIndicatorValue(float[] newValue, float missingValue, float weight, Object functionNumber) {
        return 0;
    }

    @Override
    public float getFinalIndicatorValue(float intermediateValue, int count) {
        return 0;
    }

    /**
     * Array-based finalisation is not offered, so a caller reaching this gets an
     * `UnsupportedOperationException`.
     */
    @Override
    public float getFinalIndicatorValue(float[] vals) {
        throw new UnsupportedOperationException(NOTIMPLEMENTED);
    }

    @Override
    public long getIntermediateIndicatorValue(long intermediateValue1, long newValue) {
        return 0;
    }

    @Override
    public long getFinalIndicatorValue(long intermediateValue, long count) {
        return 0;
    }

    @Override
    public float evaluateFunction(TimeSeriesArray fcstTimeSeries, TimeSeriesArray slaveTimeSeries) {
        // A null input gives 0 rather than NaN, so callers cannot tell "no input" apart from a
        // genuine zero score by the value alone.
        if (slaveTimeSeries == null || fcstTimeSeries == null)
            return 0f;
        float sumK = 0;
        float sumK1 = 0;
        int len = fcstTimeSeries.size();
        // Starts at 1 because each step pairs point i with point i-1. A forecast with fewer than
        // two points adds nothing, and the result is NaN.
        for (int i = 1; i < len; ++i) {
            if (fcstTimeSeries.isValueUnreliable(i) || fcstTimeSeries.isMissingValue(i) ||
                    fcstTimeSeries.isValueUnreliable(i - 1) || fcstTimeSeries.isMissingValue(i - 1))
                continue;

            // The reference is matched by the exact forecast timestamps. A reference series on a
            // different time grid finds no match and the pair is skipped.
            long kM1 = fcstTimeSeries.getTime(i - 1);
            long kM0 = fcstTimeSeries.getTime(i);

            int id2kM1 = slaveTimeSeries.indexOfTime(kM1);
            int id2kM0 = slaveTimeSeries.indexOfTime(kM0);
            // A negative index means the reference has no value at that time. The index check
            // comes first so the flag lookups are never given -1.
            if (id2kM1 < 0 || id2kM0 < 0 || slaveTimeSeries.isValueUnreliable(id2kM1) || slaveTimeSeries.isMissingValue(id2kM1) ||
                    slaveTimeSeries.isValueUnreliable(id2kM0) || slaveTimeSeries.isMissingValue(id2kM0))
                continue;
            // Both endpoints are added for every kept pair, so interior points count twice, like a
            // trapezoid sum without the halving or time spacing. The same weighting applies to
            // both totals, so it cancels in the ratio. Example: forecast 2,4,6 and reference 1,2,3
            // at the same times give sumK=(4+2)+(6+4)=16, sumK1=(2+1)+(3+2)=8 and pve=200.
            sumK += fcstTimeSeries.getValue(i) + fcstTimeSeries.getValue(i - 1);
            sumK1 += slaveTimeSeries.getValue(id2kM0) + slaveTimeSeries.getValue(id2kM1);
        }

        float pve = Float.NaN;
        // A reference total of zero or less (including when no pair was kept) leaves NaN, which
        // avoids dividing by zero.
        if (sumK1 > 0)
            pve = 100 * (sumK / sumK1);

        return pve;
    }

    @Override
    public float evaluateFunction(TimeSeriesArray fcstTimeSeries, TimeSeriesArray slaveTimeSeries, float intervalMissingValue) {
        // The interval missing value plays no part here; the two-series version does the work.
        return evaluateFunction(fcstTimeSeries, slaveTimeSeries);
    }


    @Override
    public Map evaluateThresholdTimingFunction(TimeSeriesArrays fcstTimeSeries,
                                               TimeSeriesArrays slaveTimeSeries,
                                               ArrayList thresholdValues,
                                               long overrideForecastTime) {
        throw new UnsupportedOperationException("Threshold Timing Accuracy " + NOTIMPLEMENTED);
    }

    @Override
    public TimeSeriesArrays evaluateLeadTimeAccuracyFunction(TimeSeriesArrays modelResultTimeSeries,
                                                             TimeSeriesArray actualTimeSeries,
                                                             TimeStep pertubationMaxTimeStep,
                                                             ArrayList pertubationValues,
                                                             float pertubationPercent,
                                                             Object calcMAE,
                                                             boolean isEnsemble
                                                             ) {
        throw new UnsupportedOperationException("Lead TIme Accuracy " + NOTIMPLEMENTED);
    }

    @Override
    public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays fcstTimeSeriesArray,
                                                        TimeSeriesArray actualTimeSeries,
                                                        TimeSeriesArray eventSeries,
                                                        ArrayList pertubationValues,
                                                        float peakThresholdLevel) {

        throw new UnsupportedOperationException("Peak Accuracy " + NOTIMPLEMENTED);
    }

    public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays fcstTimeSeriesArray,
                                                                    TimeSeriesArray rainfallTimeSeries,
                                                                    RelativePeriod runPeriod,
                                                                    long endTime,
                                                                    long reportTimesStep,
                                                                    float threshold) {
        throw new UnsupportedOperationException("Precipitation Performance " + NOTIMPLEMENTED);
    }

}
