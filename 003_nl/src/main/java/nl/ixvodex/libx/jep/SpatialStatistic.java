/*
 * Computes a spatial statistic of a coverage time series, as a one-operand JEP function. run pops
 * the operand, calc checks it and hands it to TimeSeriesUtils.createSpatialStatistics, and the
 * result is pushed back.
 */
package nl.ixvodex.libx.jep;

import java.util.Stack;

import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommandI;

public class SpatialStatistic implements PostfixMathCommandI {
    private final StatisticFunction statisticFunction;

    public SpatialStatistic(StatisticFunction statisticFunction) {
        this.statisticFunction = statisticFunction;
    }

    public Object calc(Object param) throws ParseException {
        // Unlike the serial statistic, a non-series operand is an error, not passed through; the
        // message names the statistic function.
        if (!(param instanceof TimeSeriesArray)) throw new ParseException(statisticFunction + " can only be applied for time series");
        TimeSeriesArray timeSeries = (TimeSeriesArray) param;
        // A scalar series fails here too, since only coverage series carry a spatial dimension.
        if (!timeSeries.isCoverage()) throw new ParseException(statisticFunction + " can only be applied for spatial time series");
        return TimeSeriesUtils.createSpatialStatistics(timeSeries, statisticFunction);
    }

    @Override
    public void run(Stack s) throws ParseException {
        if (s == null) throw new IllegalArgumentException("aStack == null");
        s.push(calc(s.pop()));
    }

    @Override
    public int getNumberOfParameters() {
        return 1;
    }

    @Override
    public void setCurNumberOfParameters(int n) {
    }
}
