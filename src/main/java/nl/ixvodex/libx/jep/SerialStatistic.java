/*
 * One-argument JEP function that reduces a time series over all of its time steps: run pops the
 * argument, calc computes, and the result is pushed back. Scalar series reduce to one value with
 * the StatisticFunction. Coverage series are combined step by step with the pairwise function into
 * a new series holding the result at the end time. Arguments that are not time series pass through
 * unchanged.
 */
package nl.ixvodex.libx.jep;

import java.util.Stack;

import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommandI;

public class SerialStatistic implements PostfixMathCommandI {
    private final StatisticFunction statisticFunction;
    private final TwoArgFloatMathFunction twoArgFloatMathFunction;

    public SerialStatistic(StatisticFunction statisticFunction, TwoArgFloatMathFunction twoArgFloatMathFunction) {
        this.statisticFunction = statisticFunction;
        this.twoArgFloatMathFunction = twoArgFloatMathFunction;
    }


    /**
     * Pops exactly one argument, matching getNumberOfParameters; a null stack raises
     * IllegalArgumentException rather than a ParseException.
     */
    public void run(Stack s) throws ParseException {
        if(s==null)
            throw new IllegalArgumentException("s == null");

        s.push(calc(s.pop()));
    }

    /**
     * Example: a scalar series of 3 steps goes to getScalarStatistic with the range 0 to 3,
     * covering every step. The assert is checked only when assertions are enabled; otherwise any
     * non-scalar array takes the coverage path.
     */
    private Object calc(Object param) {
        if(! (param instanceof TimeSeriesArray))
            return param;

        TimeSeriesArray array = (TimeSeriesArray)param;
        if (array.isScalar())
            return TimeSeriesUtils.getScalarStatistic(array, 0, array.size(), statisticFunction);
        else {
            assert array.isCoverage();
            if (twoArgFloatMathFunction==null)
                return Double.NaN; // MEAN serial can't be used for spatial time-series

            // The result keeps the input's type, header and time step, and holds the aggregated
            // coverage at the input's end time.
            TimeSeriesArray res = new TimeSeriesArray(array.getType(), array.getHeader(), array.getTimeStep(), 1);
            Coverage value = TimeSeriesUtils.getAggregatedValue(array, 0, array.size(), twoArgFloatMathFunction);
            res.putValue(array.getEndTime(), value);
            return res;
        }
    }

    public int getNumberOfParameters() {
        return 1;
    }

    /**
     * Ignored because the argument count is fixed at one.
     */
    public void setCurNumberOfParameters(int n) {
        // ignore
    }

    // JEP 2.4 asks every function whether it takes n arguments
    public boolean checkNumberOfParameters(int n) {
        return n == 1;
    }
}
