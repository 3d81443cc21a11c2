/*
 * Turns a set of time series arrays into a resulting set.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface MultipleTimeSeriesBasedStatisticalFunction {
    TimeSeriesArrays calculate(TimeSeriesArrays tsArrays);
}
