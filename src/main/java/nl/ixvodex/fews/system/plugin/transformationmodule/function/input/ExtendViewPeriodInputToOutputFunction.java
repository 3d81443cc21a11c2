package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Enable extending the view period of an input time series to result in the same
 * number of observations (when the time series is equidistant) as in the output.
 *
 */
public interface ExtendViewPeriodInputToOutputFunction extends ExtendViewPeriodInputFunction { }
