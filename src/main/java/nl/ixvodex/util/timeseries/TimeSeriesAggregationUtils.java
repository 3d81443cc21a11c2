package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Period;

/**
 * Aggregation of a scalar time series to a coarser time step. The value at a target time t is
 * made from the source values in the interval (t - step, t].
 */
public final class TimeSeriesAggregationUtils {

    public enum AggregationType {
        NONE, ACCUMULATION, AVERAGE, MAXIMUM
    }

    private TimeSeriesAggregationUtils() {
    }

    /**
     * One value per time of timeStep within the source period. Without allowPartialAggregation an
     * interval with a missing value or without values gives a missing value; with it missing values
     * are skipped and only an interval without any value gives a missing value. When useSetTimeStep
     * is true the result gets the time step of the given header, otherwise timeStep.
     */
    public static <H extends TimeSeriesHeader> TimeSeriesArray<H> createAggregated(TimeSeriesArray<?> source, TimeStep timeStep,
                                                                                   AggregationType aggregationType, boolean allowPartialAggregation,
                                                                                   boolean useSetTimeStep, H header) {
        if (aggregationType == null || aggregationType == AggregationType.NONE)
            throw new IllegalArgumentException("aggregationType " + aggregationType);
        if (source.getType() != TimeSeriesArray.Type.SCALAR)
            throw new IllegalArgumentException("Only scalar time series can be aggregated");
        TimeStep resultTimeStep = useSetTimeStep && header.getTimeStep() != null ? header.getTimeStep() : timeStep;
        if (source.isEmpty()) return new TimeSeriesArray<>(header, resultTimeStep, 0);

        Period period = source.getPeriod();
        long firstTime = timeStep.isValidTime(period.getStartTime()) ? period.getStartTime() : timeStep.nextTime(period.getStartTime());
        long lastTime = timeStep.isValidTime(period.getEndTime()) ? period.getEndTime() : timeStep.nextTime(period.getEndTime());
        TimeSeriesArray<H> res = new TimeSeriesArray<>(header, resultTimeStep, 10);
        int index = 0;
        int n = source.size();
        for (long time = firstTime; time <= lastTime; time = timeStep.nextTime(time)) {
            long intervalStart = timeStep.previousTime(time);
            // skip values at or before the start of the interval
            while (index < n && source.getTime(index) <= intervalStart) index++;
            double sum = 0d;
            float max = Float.NEGATIVE_INFINITY;
            int count = 0;
            boolean missing = false;
            for (; index < n && source.getTime(index) <= time; index++) {
                float value = source.getValue(index);
                if (Float.isNaN(value)) {
                    missing = true;
                    continue;
                }
                sum += value;
                if (value > max) max = value;
                count++;
            }
            if (count == 0 || (missing && !allowPartialAggregation)) {
                res.putValue(time, Float.NaN);
                continue;
            }
            switch (aggregationType) {
                case ACCUMULATION:
                    res.putValue(time, (float) sum);
                    break;
                case AVERAGE:
                    res.putValue(time, (float) (sum / count));
                    break;
                case MAXIMUM:
                    res.putValue(time, max);
                    break;
                default:
                    throw new IllegalArgumentException("aggregationType " + aggregationType);
            }
        }
        return res;
    }
}
