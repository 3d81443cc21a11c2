/*
 * Reduces a time series along its time axis to one statistic, as a one-operand function in a JEP
 * expression. run pops the operand, calc reduces it and the result is pushed back. Scalar series
 * are reduced over their whole index range with the statistic function. Coverage series are folded
 * with the two-argument function into one coverage value, stored at the input's end time.
 */
package nl.ixvodex.libx.jep;

import java.util.Stack;

import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommandI;

public class SerialStatistic implements PostfixMathCommandI {
    /**
     * Used only for scalar series.
     */
    private final StatisticFunction statisticFunction;
    /**
     * Used only for coverage series; when null, a coverage operand yields NaN instead of a series.
     */
    private final TwoArgFloatMathFunction twoArgFloatMathFunction;

    public SerialStatistic(StatisticFunction statisticFunction, TwoArgFloatMathFunction twoArgFloatMathFunction) {
        this.statisticFunction = statisticFunction;
        this.twoArgFloatMathFunction = twoArgFloatMathFunction;
    }

    @Override
    public void run(Stack s) throws ParseException {
        if (s == null) throw new IllegalArgumentException("s == null");
        // Consumes exactly one operand and pushes exactly one result, leaving the rest of the
        // stack as it was.
        s.push(calc(s.pop()));
    }

    // Note: no checks for time-step consistency
    private Object calc(Object param) {
        if (!(param instanceof TimeSeriesArray)) return param;  // non time series values are returned unchanged

        TimeSeriesArray timeSeries = (TimeSeriesArray) param;
        // The range 0 to size() covers every step, so the whole series is reduced.
        if (timeSeries.isScalar())
            return TimeSeriesUtils.getScalarStatistic(timeSeries, 0, timeSeries.size(), statisticFunction);

        // coverage time series
        assert timeSeries.isCoverage();
        // The result is a plain Double here, not a time series.
        if (twoArgFloatMathFunction == null) return Double.NaN;

        // The result copies the input's type, header and time step, and is given 1 as its last
        // argument for the single value put below.
        TimeSeriesArray result = new TimeSeriesArray(timeSeries.getType(),
                timeSeries.getHeader(),
                timeSeries.getTimeStep(),
                1);

        final Coverage aggregatedValue = TimeSeriesAggregationUtils.getAggregatedValue(timeSeries, 0, timeSeries.size(), twoArgFloatMathFunction);
        // Keyed at the input's end time, so the aggregate is stamped at the last step it covers.
        result.putValue(timeSeries.getEndTime(), aggregatedValue);
        return result;
    }

    @Override
    public int getNumberOfParameters() {
        return 1;
    }

    @Override
    public void setCurNumberOfParameters(int n) {
    }
}
