/*
 * One-argument JEP function that computes a StatisticFunction for a coverage time series through
 * TimeSeriesUtils.createSpatialStatistics; run pops the argument and pushes the result. Unlike
 * SerialStatistic it rejects both non-time-series values and time series that are not coverages,
 * with a ParseException whose message starts with the function's string form.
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

    public Object calc(Object a) throws ParseException {
        if (!(a instanceof TimeSeriesArray))
          throw new ParseException(statisticFunction + " can only be applied for time series");
        TimeSeriesArray array = (TimeSeriesArray) a;
        if (!array.isCoverage())
          throw new ParseException(statisticFunction + " can only be applied for spatial time series");
        return TimeSeriesUtils.createSpatialStatistics(array, statisticFunction);
    }

  /**
   * A null stack raises IllegalArgumentException; otherwise exactly one argument is popped and one
   * result pushed.
   */
  public void run(Stack stack) throws ParseException {
    if (stack == null) throw new IllegalArgumentException("aStack == null");
    stack.push(calc(stack.pop()));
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
